package com.galriren.fragments;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.AccionesAdapter;
import com.galriren.adapters.DocumentosAdapter;
import com.galriren.adapters.MovimientoCarteraAdapter;
import com.galriren.adapters.ObjetosReparacionExportAdapter;
import com.galriren.adapters.OrdenesReparacionExportAdapter;
import com.galriren.adapters.PartesAlmacenAdapter;
import com.galriren.adapters.PartesFabricacionAdapter;
import com.galriren.adapters.PosiblesClientesAdapter;
import com.galriren.clases.TAccion;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.erp.R;
import com.galriren.notifications.TNotification;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OnlineExportFragment extends Fragment{

	public boolean exportando;
	
	private CheckBox cb_clientes_todos;
	private CheckBox cb_posibles_clientes_todos;
	private CheckBox cb_documentos_todos;
	private CheckBox cb_cobros_todos;
	private CheckBox cb_partes_almacen_todos;
	private CheckBox cb_acciones_todos;
	private CheckBox cb_objetos_reparacion_todos;
	private CheckBox cb_ordenes_reparacion_todos;
	private CheckBox cb_partes_fabricacion_todos;
	private CheckBox cb_exportar_todos;
	
	private ImageView iv_expan_clientes;
	private ImageView iv_expan_posibles_clientes;
	private ImageView iv_expan_documentos;
	private ImageView iv_expan_cobros;
	private ImageView iv_expan_partes_almacen;
	private ImageView iv_expan_acciones;
	private ImageView iv_expan_objetos_reparacion;
	private ImageView iv_expan_ordenes_reparacion;
	private ImageView iv_expan_partes_fabricacion;
	
	private LinearLayout layout_aviso;
	private LinearLayout layout_header_documentos;
	private LinearLayout layout_header_clientes;
	private LinearLayout layout_header_cobros;
	private LinearLayout layout_header_partes_almacen;
	private LinearLayout layout_header_acciones;
	private LinearLayout layout_header_objetos_reparacion;
	private LinearLayout layout_header_ordenes_reparacion;
	private LinearLayout layout_header_partes_fabricacion;
	
	private PosiblesClientesAdapter posiblesclientesAdapter;
	private DocumentosAdapter documentosAdapter;
	private MovimientoCarteraAdapter cobrosAdapter;
	private PartesAlmacenAdapter partesAlmacenAdapter;
	private AccionesAdapter accionesAdapter;
	private ObjetosReparacionExportAdapter objetosReparacionAdapter;
	private OrdenesReparacionExportAdapter ordenesReparacionAdapter;
	private PartesFabricacionAdapter partesFabricacionAdapter;
	
	private PowerManager.WakeLock mWakeLock;
	public TNotification Notificacion;
	
	ArrayList<HashMap<String, String>> listaPosiblesClientes;
	ArrayList<HashMap<String, String>> listaDocumentos;
	ArrayList<TMovimientoCartera> listaCobros;
	ArrayList<HashMap<String, String>> listaPartesAlmacen;
	ArrayList<TAccion> listaAcciones;
	ArrayList<TObjetoReparacion> listaObjetosReparacion;
	ArrayList<HashMap<String, String>> listaOrdenesReparacion;
	ArrayList<HashMap<String, String>> listaPartesFabricacion;
	
	/**
	 * Background export task; only onPostExecute is shown. It runs on the UI thread and returns
	 * every control locked for the export to its idle state.
	 */
	public class ExportarAERP extends AsyncTask<Void, String, Boolean>{

		@Override
		protected void onPostExecute(Boolean importacionOk) {
			try
			{
				// Cleared first so the flag is already false even if a later step throws and the
				// rest of the reset is skipped.
				exportando=false;
				
				// getActivity() is null once the fragment is detached; the resulting exception
				// lands in the catch below, which returns early and skips the screen and wake lock
				// release at the end.
				TabLayout indicator = (TabLayout) getActivity().findViewById(R.id.importexport_tabpageindicator);
				indicator.setEnabled(true);
				
				iv_expan_clientes.setClickable(true);
				iv_expan_posibles_clientes.setClickable(true);
				iv_expan_documentos.setClickable(true);
				iv_expan_cobros.setClickable(true);
				iv_expan_partes_almacen.setClickable(true);
				iv_expan_acciones.setClickable(true);
				iv_expan_objetos_reparacion.setClickable(true);
				iv_expan_ordenes_reparacion.setClickable(true);
				iv_expan_partes_fabricacion.setClickable(true);
				
				layout_header_documentos.setClickable(true);
				layout_header_clientes.setClickable(true);
				layout_header_cobros.setClickable(true);
				layout_header_partes_almacen.setClickable(true);
				layout_header_acciones.setClickable(true);
				layout_header_objetos_reparacion.setClickable(true);
				layout_header_ordenes_reparacion.setClickable(true);
				layout_header_partes_fabricacion.setClickable(true);
				
				// Hides the notice shown while the export was in progress.
				layout_aviso.setVisibility(View.GONE);
				
				// Each "select all" box is re-enabled and unchecked, so after an export nothing
				// stays marked for the next one.
				cb_clientes_todos.setEnabled(true);
				cb_clientes_todos.setChecked(false);
				cb_posibles_clientes_todos.setEnabled(true);
				cb_posibles_clientes_todos.setChecked(false);
				cb_documentos_todos.setEnabled(true);
				cb_documentos_todos.setChecked(false);
				cb_cobros_todos.setEnabled(true);
				cb_cobros_todos.setChecked(false);
				cb_partes_almacen_todos.setEnabled(true);
				cb_partes_almacen_todos.setChecked(false);
				cb_acciones_todos.setEnabled(true);
				cb_acciones_todos.setChecked(false);
				cb_objetos_reparacion_todos.setEnabled(true);
				cb_objetos_reparacion_todos.setChecked(false);
				cb_ordenes_reparacion_todos.setEnabled(true);
				cb_ordenes_reparacion_todos.setChecked(false);
				cb_partes_fabricacion_todos.setEnabled(true);
				cb_partes_fabricacion_todos.setChecked(false);
				
				cb_exportar_todos.setEnabled(true);
				cb_exportar_todos.setChecked(false);
				
				// Map-based rows keep their selection as the string "false" under the
				// "seleccionado" key, while object rows use setSeleccionado(false). Each list is
				// cleared before its adapter is told the data changed, so the rows redraw
				// unticked.
				Iterator<HashMap<String, String>> listaPosClisIter = listaPosiblesClientes.iterator();
					while(listaPosClisIter.hasNext()){
					HashMap<String, String> mapIter = listaPosClisIter.next();
					mapIter.put("seleccionado", "false");
				}
				posiblesclientesAdapter.notifyDataSetChanged();
			
				Iterator<HashMap<String, String>> listaDocsIter = listaDocumentos.iterator();
					while(listaDocsIter.hasNext()){
					HashMap<String, String> mapIter = listaDocsIter.next();
					mapIter.put("seleccionado", "false");
				}
				documentosAdapter.notifyDataSetChanged();
				
				Iterator<TMovimientoCartera> listaCobrosIter = listaCobros.iterator();
					while(listaCobrosIter.hasNext()){
					TMovimientoCartera movIter = listaCobrosIter.next();
					movIter.setSeleccionado(false);
				}
				cobrosAdapter.notifyDataSetChanged();
				
				Iterator<HashMap<String, String>> listaInvIter = listaPartesAlmacen.iterator();
					while(listaInvIter.hasNext()){
					HashMap<String, String> mapIter = listaInvIter.next();
					mapIter.put("seleccionado", "false");
				}
				partesAlmacenAdapter.notifyDataSetChanged();
				
				Iterator<TAccion> listaAccionesIter = listaAcciones.iterator();
					while(listaAccionesIter.hasNext()){
					TAccion AccionIter = listaAccionesIter.next();
					AccionIter.setSeleccionado(false);
				}
				accionesAdapter.notifyDataSetChanged();
				
				Iterator<TObjetoReparacion> listaObjetosIter = listaObjetosReparacion.iterator();
					while(listaObjetosIter.hasNext()){
					TObjetoReparacion ObjetosIter = listaObjetosIter.next();
					ObjetosIter.setSeleccionado(false);
				}
				objetosReparacionAdapter.notifyDataSetChanged();
				
				Iterator<HashMap<String, String>> listaOrdenesIter = listaOrdenesReparacion.iterator();
					while(listaOrdenesIter.hasNext()){
					HashMap<String, String> OrdenIter = listaOrdenesIter.next();
					OrdenIter.put("seleccionado", "false");
				}
				ordenesReparacionAdapter.notifyDataSetChanged();
				
				Iterator<HashMap<String, String>> listaPartesFabricacionIter = listaPartesFabricacion.iterator();
					while(listaPartesFabricacionIter.hasNext()){
					HashMap<String, String> ParteIter = listaPartesFabricacionIter.next();
					ParteIter.put("seleccionado", "false");
				}
				partesFabricacionAdapter.notifyDataSetChanged();
					
				// Reuses the notification that was already shown and replaces its text with the
				// finished message. Setting the progress to not indeterminate stops its busy
				// animation.
				Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
				Notificacion.setBigTextoLinea1(getString(R.string.exportacion_finalizada));
				Notificacion.setTicker(getString(R.string.exportacion_finalizada));
				Notificacion.setAutoCancel(true);
				Notificacion.setProgressIndeterminate(false);
				Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
				Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
				Notificacion.updateNotification();  

				// A Handler created here belongs to the main looper, because onPostExecute runs on
				// the UI thread, so the cancel also runs on that thread.
				final Handler handler=new Handler();
				// The finished notification stays 10000 ms (10 s) and is then removed. Auto-cancel
				// also removes it sooner if the user taps it.
				handler.postDelayed(new Runnable() {
					public void run() {
						Notificacion.cancelNotification();
					}
				}, 10000);
				
				// Rebuilds the options menu so its items can reflect that exportando is now false.
				getActivity().invalidateOptionsMenu();
			} 
			catch (Exception e) 
			{Log.e("ERPMobile", "Error en OnlineExportFragment:ExportarAERP", e);
			return;}
			
			//Esto es para reactivar la funcion de apagar la pantalla.
			try{
				// Kept separate from the block above so that, once the reset has succeeded, an
				// error here cannot undo it. Errors are ignored on purpose.
				getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// From API 27 the turn-screen-on behaviour is set on the Activity; older versions
				// use the window flag instead.
				if (Build.VERSION.SDK_INT >= 27){getActivity().setTurnScreenOn(false);}
				else{getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);}
				// Released last. If this point is reached more than once, or the lock is not held,
				// the exception is swallowed.
				mWakeLock.release();
			} catch (Exception e){}
		}	
	}
}

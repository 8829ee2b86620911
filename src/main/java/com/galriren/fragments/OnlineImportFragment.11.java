package com.galriren.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.notifications.TNotification;

/**
 * Import tab that lets the user pick which data groups to pull from the ERP. Each group has a
 * checkbox, a tip text and an expand arrow, toggled by the paired mostrar/ocultar methods.
 */
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface
{
	private CheckBox cb_series_almacenes;
	private CheckBox cb_articulos;
	private CheckBox cb_clientes;
	private CheckBox cb_documentos;
	private CheckBox cb_contratos_acciones;
	private CheckBox cb_cobros;
	private CheckBox cb_reparaciones;
	private CheckBox cb_fabricacion;

	private TextView tv_series_almacenes_tip;
	private TextView tv_articulos_tip;
	private TextView tv_clientes_tip;
	private TextView tv_documentos_tip;
	private TextView tv_contratos_acciones_tip;
	private TextView tv_cobros_tip;
	private TextView tv_reparaciones_tip;
	private TextView tv_fabricacion_tip;

	private ImageView iv_expan_series_almacenes;
	private ImageView iv_expan_articulos;
	private ImageView iv_expan_clientes;
	private ImageView iv_expan_documentos;
	private ImageView iv_expan_contratos_acciones;
	private ImageView iv_expan_cobros;
	private ImageView iv_expan_reparaciones;
	private ImageView iv_expan_fabricacion;

	/**
	 * Snapshot of the checkbox states taken in onPreExecute on the UI thread, so the background
	 * work reads these fields instead of touching views.
	 */
	private boolean importar_series_almacenes;
	private boolean importar_articulos;
	private boolean importar_clientes;
	private boolean importar_documentos;
	private boolean importar_acciones;
	private boolean importar_contratos;
	private boolean importar_cobros;
	private boolean importar_reparaciones;
	private boolean importar_fabricacion;

	public TNotification Notificacion;
	public boolean importando;
	/**
	 * Static, so only the most recently assigned task can be stopped through PararImportacion.
	 */
	public static CargarDesdeERP cargandoThread;


	public void forzarImportarArticulosTrasVaciado(String almacen, String parte)
	{
		// Clears every section except articles so the follow-up import only refreshes article
		// stock after the warehouse was emptied. Contracts/actions, payments and manufacturing are
		// left as they are, so they run again if still ticked.
		log("El almacén "+almacen+" se ha vaciado correctamente generando el parte de transferecia " + parte + " en GesLan ERP.");

		cb_reparaciones.setChecked(false);
		cb_series_almacenes.setChecked(false);
		cb_documentos.setChecked(false);
		cb_clientes.setChecked(false);
		cb_articulos.setChecked(true);
		log("Iniciando importación de artículos para actualizar stock...");
		importar();
	}

	public static void PararImportacion()
	{
		 // Static entry point: throws a NullPointerException if no import task has been created
		 // yet. cancel(true) may interrupt the worker thread; the task must check isCancelled()
		 // itself to stop early.
		 cargandoThread.cancel(true);;
	}

	/**
	 * MOSTRAR LOS DATOS DE SERIES ALMACENES
	 */
	private void mostrarSeriesAlmacenes()
	{
		// The try/catch only logs, so a missing view leaves the section unchanged instead of
		// crashing the tab.
		try
		{
			tv_series_almacenes_tip.setVisibility(View.VISIBLE);
			iv_expan_series_almacenes.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarClientes", e);
		}
	}

	/**
	 * OCULTAR LOS DATOS DE SERIES ALMACENES
	 */
	private void ocultarSeriesAlmacenes()
	{
		try
		{
			tv_series_almacenes_tip.setVisibility(View.GONE);
			iv_expan_series_almacenes.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarClientes", e);
		}
	}

	/**
	 * MOSTRAR LOS DATOS DE ARTICULOS
	 */
	private void mostrarArticulos()
	{
		try
		{
			tv_articulos_tip.setVisibility(View.VISIBLE);
			iv_expan_articulos.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarArticulos", e);
		}
	}

	/**
	 * OCULTAR LOS DATOS DE ARTICULOS
	 */
	private void ocultarArticulos()
	{
		try
		{
			tv_articulos_tip.setVisibility(View.GONE);
			iv_expan_articulos.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarArticulos", e);
		}
	}

	/**
	 * MOSTRAR LOS DATOS DE CLIENTES
	 */
	private void mostrarClientes()
	{
		try
		{
			tv_clientes_tip.setVisibility(View.VISIBLE);
			iv_expan_clientes.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarClientes", e);
		}
	}

	/**
	 * OCULTAR LOS DATOS DE CLIENTES
	 */
	private void ocultarClientes()
	{
		try
		{
			tv_clientes_tip.setVisibility(View.GONE);
			iv_expan_clientes.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarClientes", e);
		}
	}

	private void mostrarDocumentos()
	{
		try
		{
			tv_documentos_tip.setVisibility(View.VISIBLE);
			iv_expan_documentos.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarDocumentos", e);
		}
	}

	private void ocultarDocumentos()
	{
		try
		{
			tv_documentos_tip.setVisibility(View.GONE);
			iv_expan_documentos.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarDocumentos", e);
		}
	}

	private void mostrarContratosAcciones()
	{
		try
		{
			tv_contratos_acciones_tip.setVisibility(View.VISIBLE);
			iv_expan_contratos_acciones.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarContratos", e);
		}
	}

	private void ocultarContratosAcciones()
	{
		try
		{
			tv_contratos_acciones_tip.setVisibility(View.GONE);
			iv_expan_contratos_acciones.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarContratos", e);
		}
	}

	private void mostrarCobros()
	{
		try
		{
			tv_cobros_tip.setVisibility(View.VISIBLE);
			iv_expan_cobros.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarCobros", e);
		}
	}

	private void ocultarCobros()
	{
		try
		{
			tv_cobros_tip.setVisibility(View.GONE);
			iv_expan_cobros.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarCobros", e);
		}
	}

	private void mostrarReparaciones()
	{
		try
		{
			tv_reparaciones_tip.setVisibility(View.VISIBLE);
			iv_expan_reparaciones.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarReparaciones", e);
		}
	}

	private void ocultarReparaciones()
	{
		try
		{
			tv_reparaciones_tip.setVisibility(View.GONE);
			iv_expan_reparaciones.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarReparaciones", e);
		}
	}

	private void mostrarFabricacion()
	{
		try
		{
			tv_fabricacion_tip.setVisibility(View.VISIBLE);
			iv_expan_fabricacion.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFabricacion", e);
		}
	}

	private void ocultarFabricacion()
	{
		try
		{
			tv_fabricacion_tip.setVisibility(View.GONE);
			iv_expan_fabricacion.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarFabricacion", e);
		}
	}

	/**
	 * Background import task. onPreExecute runs on the UI thread before the work starts: it marks
	 * the import as running, locks the tabs, shows the progress notification and records which
	 * groups were selected.
	 */
	public class CargarDesdeERP extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				// Set first so that importando is already true when invalidateOptionsMenu rebuilds
				// the menu at the end of this method.
				importando = true;

				// Keeps the screen awake and shows the activity over the lock screen only when the
				// user preference is on; the default is off.
				boolean bMantenerPantallaOn = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_mantener_pantalla_encendida), false);
				if(bMantenerPantallaOn)
				{
					// A failure applying the window flags is only logged, so the import still
					// starts with the screen behaving normally.
					try
					{
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);                                            
						// From API 27 setTurnScreenOn replaces the deprecated FLAG_TURN_SCREEN_ON
						// window flag.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) 
							getActivity().setTurnScreenOn(true);
						else
							getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					}
					catch(Exception evt)
					{
						Log.e("ERPMobile", "Error ImportExport::bMantenerPantallaOn", evt);
					}
				}

				// Disables the tab strip so the user cannot switch tabs while the import runs.
				TabLayout mPagerSlidingTabStrip = (TabLayout) getActivity().findViewById(R.id.importexport_tabpageindicator);
				mPagerSlidingTabStrip.setEnabled(false);

				///MANTENER NOTIFICACION
				Notificacion.setContentTitulo(getString(R.string.notificacion_titulo));
				Notificacion.setContentTexto(getString(R.string.notificacion_texto));
				Notificacion.setContentInfo(getString(R.string.notificacion_acceder));
				Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
				// Overwrites the big title set on the previous line, so the expanded notification
				// shows the starting-import text.
				Notificacion.setBigTitulo(getString(R.string.importacion_iniciando));		
				Notificacion.setBigTextoLinea1(getString(R.string.notificacion_acceder));
				Notificacion.setTicker(getString(R.string.importacion_iniciando));
				Notificacion.setAutoCancel(true);
				Notificacion.setProgressIndeterminate(false);
				Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
				Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
				Notificacion.showNotification();

				log(getString(R.string.importacion_iniciando));

				// Runs before the checkbox states are read below.
				initImport();

				importar_series_almacenes = cb_series_almacenes.isChecked();
				importar_articulos        = cb_articulos.isChecked();
				importar_clientes         = cb_clientes.isChecked();
				importar_documentos       = cb_documentos.isChecked();
				importar_cobros           = cb_cobros.isChecked();
				importar_reparaciones     = cb_reparaciones.isChecked();
				importar_fabricacion      = cb_fabricacion.isChecked();
				// Contracts and actions share one checkbox; each part is also gated by its own
				// preference, and both default to true when the preference is missing.
				importar_acciones         = cb_contratos_acciones.isChecked() && ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES", true);
				importar_contratos        = cb_contratos_acciones.isChecked() && ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_CONTRATOS", true) ? true : false;

				// Rebuilds the options menu so it reflects the importando state set above.
				getActivity().invalidateOptionsMenu();
			}
			catch (Exception e) 
			{
				// Any exception here is only logged; the remaining setup steps after the failing
				// one are skipped, but the task still proceeds to its background work.
				Log.e("ERPMobile", "Error en OnlineImportFragment:CargarDesdeERP", e);
			}
		}
	}


}

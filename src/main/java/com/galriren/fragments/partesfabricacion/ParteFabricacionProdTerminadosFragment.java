/*
 * Shows the finished-product lines of the production report held by the hosting ParteFabricacion
 * activity, and passes row taps, long-press menu choices and the new-line action back to that
 * activity. onCreateView casts the activity, copies its tParteFabricacion into a static field,
 * finds the views and then calls lineasToInterface, which builds the adapter over that report's
 * line list. The long-press menu stores the chosen line on the activity before the item handlers
 * call activity methods that take no line argument. The activity calls notifyAdapterChanges and
 * scrollEnd after it changes the lines; both guard against running before the view exists, and
 * both catch and log any exception.
 */
package com.galriren.fragments.partesfabricacion;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.LineaProdTerminadoAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TParteFabricacion;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.ParteFabricacion;
import com.galriren.erp.R;

public class ParteFabricacionProdTerminadosFragment extends Fragment {
	
	/**
	 * Hosting activity, cast once in onCreateView; every permission check and every line action
	 * below is delegated to it.
	 */
	private ParteFabricacion mParteFabricacion;
	
	private ListView lv_prodterminados;
	private LinearLayout layout_nueva_linea;
	private TextView tv_nueva_linea;
	
	private LineaProdTerminadoAdapter lineaProdTerminadoAdapter;
	
	/**
	 * Kept from onCreateView so that onCreateContextMenu can inflate its header view later.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * Static, so it is shared by all instances of this fragment and outlives any one of them; it
	 * is reassigned from the activity each time a view is created.
	 */
	public static TParteFabricacion ParteFabricacion;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		
		View view = mInflater.inflate(R.layout.parte_fabricacion_fg_lineas_prod_terminado, container, false);
		
        setHasOptionsMenu(true);
		TableLayout.LayoutParams parametros;
		
		
		try{
			// Throws ClassCastException if another activity hosts the fragment; the catch below
			// logs it and returns the view with nothing bound.
			mParteFabricacion = (ParteFabricacion)getActivity();
			 ParteFabricacion = ((ParteFabricacion)getActivity()).tParteFabricacion;

			lv_prodterminados = (ListView) view.findViewById(R.id.parte_fabricacion_prod_terminado_lv_lineasdocumento);
			// Full width, WRAP_CONTENT height and weight 0 inside the table layout.
			parametros = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 0);
			lv_prodterminados.setLayoutParams(parametros);
			
			layout_nueva_linea = (LinearLayout) view.findViewById(R.id.parte_fabricacion_prod_terminado_layout_nueva_linea);
			parametros = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0);
			layout_nueva_linea.setLayoutParams(parametros);
			
			tv_nueva_linea = (TextView) view.findViewById(R.id.parte_fabricacion_prod_terminado_tv_nueva_linea);

			// Must run after the three views above are found, because it sets the adapter and
			// listeners on them.
			lineasToInterface(view);

		}catch(Exception ex){
			Log.e("ERPMobile", "Error en ProdTerminadosLineasFragment::onCreateView", ex);
		}
		return view;	
	}
	
	private void lineasToInterface(View view){
		String keyMostrarCajas;
		boolean mostrarCajas;
		
		try{
			keyMostrarCajas= getResources().getString(R.string.key_mostrar_cajas);
			mostrarCajas= ERPMobile.bdPrefs.getBoolean(keyMostrarCajas, false);

			
			lineaProdTerminadoAdapter = new LineaProdTerminadoAdapter(getActivity(), ParteFabricacion.getLineasProductosTerminados());
			// Row taps go to the activity's listener; this fragment does not handle them itself.
			lv_prodterminados.setOnItemClickListener(mParteFabricacion.lineaProdTerminadoClickListener);
			
			lv_prodterminados.setAdapter(lineaProdTerminadoAdapter);
			

			layout_nueva_linea.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Permission is checked again at tap time; when it is refused, an AvisoDialog
					// with request code 14 says that lines cannot be added.
					if(mParteFabricacion.permisoModificarParte()) mParteFabricacion.nuevaLineaProductoTerminado();
					else{
						int Request=14;
						String sTitulo = getResources().getString(R.string.error_seguridad);
						String sTexto = getResources().getString(R.string.no_lineas_a_parte);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");						
					}
				}
			});
			
			lv_prodterminados.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			registerForContextMenu(lv_prodterminados);
			
			
			// Without edit permission the new-line label is blanked and both click listeners are
			// removed, so the listener above only stays reachable if permission was held when the
			// view was built.
			if (!mParteFabricacion.permisoModificarParte()){
				tv_nueva_linea.setText(R.string.vacio);
				tv_nueva_linea.setOnClickListener(null);
				layout_nueva_linea.setOnClickListener(null);				
			}
		}catch(Exception ex){
			Log.e("ERPMobile", "Error en ProdTerminadosLineasFragment::lineasToInterface", ex);
		}				
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		View headerView;
		TextView titulo;
		
		AdapterView.AdapterContextMenuInfo info;

		
		try{
			headerView = mInflater.inflate(R.layout.header_context_menu, null);
	
			titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
			titulo.setText(R.string.menu_linea);
	
			menu.setHeaderView(headerView);
		
			MenuInflater menuInflater = getActivity().getMenuInflater();
			menuInflater.inflate(R.menu.linea_documento_menu_context , menu);

			// The shared line-document menu has a 'ver oferta' entry that is hidden for this list.
			menu.findItem(R.id.linea_documento_menu_ver_oferta).setVisible(false);
	
			// info.position is the long-pressed row; both its line number and the line object go
			// onto the activity because the delete and item-card calls below receive no line.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			mParteFabricacion.iLineaProdTerminadoSeleccionada = lineaProdTerminadoAdapter.getItem(info.position).getNum_linea_();
			mParteFabricacion.LineaProdTerminadoSeleccionada = lineaProdTerminadoAdapter.getItem(info.position);
		}catch(Exception ex){
			Log.e("ERPMobile", "Error en ParteFabricaionProdTerminadosFragment::onCreateContextMenu", ex);
		}			
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
 		try{
	        int itemId = item.getItemId();
	        
	    	if (itemId == R.id.linea_documento_menu_eliminar) {
	    		mParteFabricacion.eliminarLineaProductoTerminado();
	    		return true;
	    	}
	    		
	    	if (itemId == R.id.linea_documento_menu_ver_ficha) {
	    		mParteFabricacion.abrirFichaArticulo();
	    		return true;
	    	}
 		}catch(Exception ex){
			Log.e("ERPMobile", "Error en ParteFabricaionProdTerminadosFragment::onContextItemSelected", ex);
		}   
		
		// Reached for any other item id and after a caught exception, so the event is always
		// reported as handled and is never passed on.
		return true;	
	}
	
	public void notifyAdapterChanges(){
		try{
			// The adapter is only created in lineasToInterface, so it stays null until the view
			// has been built.
			if (lineaProdTerminadoAdapter!=null){
				lineaProdTerminadoAdapter .notifyDataSetChanged();
			}
		}catch(Exception ex){
			Log.e("ERPMobile", "Error en ParteFabricaionProdTerminadosFragment::notifyAdapterChanges", ex);
		}   
	}
	
	public void scrollEnd(){
		try{
			if (lv_prodterminados!=null){
				// Selects the last row, for example position 2 when there are 3 lines; if the
				// adapter is still null, the exception is caught and logged.
				lv_prodterminados.setSelection(lineaProdTerminadoAdapter.getCount()-1);
			}
		}catch(Exception ex){
			Log.e("ERPMobile", "Error en ParteFabricaionProdTerminadosFragment::scrollEnd", ex);
		}
	}

}

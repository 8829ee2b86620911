/*
 * Hosts an article's sales screen: two spinners pick a view (by customer or by line) and a
 * document type, and the content area shows the matching list fragment. onCreateView loads both
 * spinners and copies the article from the host activity into a static field. Later, each
 * selection maps the document-type label to a numeric code. It passes that code and the article
 * code as arguments and replaces the content container with a new list fragment. A flag on the
 * document spinner skips its setup callback.
 */
package com.galriren.fragments.articulos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.erp.Articulo;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.List;

public class ArticuloVentasFragment extends Fragment {

	/**
	 * Holds the two view labels. The selection listener compares against this adapter's items.
	 */
	ArrayAdapter<String> tipoVistaAdapter;
    private Spinner spTipoVista;
	ArrayAdapter<String> tipoDocsAdapter;
    private Spinner spTipoDocs;
    /**
     * These flags are meant to swallow the first selection callback a spinner fires when it is set
     * up. Only the document-type flag is set, so the view spinner's first callback shows the list.
     */
    private boolean bTipoVistaInit;
    private boolean bTipoDocsInit;
    
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public ArticuloVentasFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.articulo_ventas, container, false);

		// Registers this fragment for options-menu callbacks such as onPrepareOptionsMenu.
		setHasOptionsMenu(true);
		
		try {
			barra_estado = (LinearLayout)rootView.findViewById(R.id.barra_estado);
			// Hands the status-bar layout to ERPMobile to fill in.
			ERPMobile.actualizarBarraEstado(barra_estado);
			
			layout_contenido = (LinearLayout)rootView.findViewById(R.id.articulo_ventas_layout_ultimas_ventas);
			
			/************		HEADERS LISTAS		******************/
			layout_header_lineas = (LinearLayout)rootView.findViewById(R.id.articulo_ventas_lineas_header_listview_ventas);
			layout_header_clientes = (LinearLayout)rootView.findViewById(R.id.articulo_ventas_cliente_header_listview_ventas);
			
			spTipoVista = (Spinner)rootView.findViewById(R.id.articulo_ventas_sp_tipo_vista);
			spTipoDocs = (Spinner)rootView.findViewById(R.id.articulo_ventas_sp_tipo_doc);
			
	    	cargarTipoVista();
	    	cargarTipoDocumentos();
		
			// Assumes the host activity is Articulo. Any other host throws a ClassCastException,
			// which ends in the toast below.
			Articulo = ((Articulo)getActivity()).Articulo_;
		}catch(Exception ex){
			Toast.makeText(getActivity(), "Error creando ArticuloVentasFragment: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return rootView;
	}	

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

    //Se completa el combobox con los tipos de vista
    private void cargarTipoVista(){
        try {
        	List<String> tipos = new ArrayList<String>();

        	tipos.add("Ventas por clientes");
    		tipos.add("Ventas por lineas");

    		tipoVistaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_small, tipos);
    		tipoVistaAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
    		spTipoVista.setAdapter(tipoVistaAdapter);
    		
            spTipoVista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    				
    			@Override
    			public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
    				if (bTipoVistaInit==true){
    					bTipoVistaInit = false;
    					return;
    				}
						
					// Chooses the view by comparing label text, so the literals here, when the
					// list is built and in the document spinner's listener must stay identical.
					if (tipoVistaAdapter.getItem(pos).equals("Ventas por clientes")){
						mostrarVentasClientes();
					}else{
						mostrarVentasLineas();
					}
    			}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
        }catch(Exception ex){
        	Log.e("ERPMobile", "Error en Documentos::cargarTipoDocumentos", ex);
        }
    }
    

    //Se completa el combobox con los tipos de documento
    private void cargarTipoDocumentos(){
        try {
        	List<String> tipos = new ArrayList<String>();

        	tipos.add(getResources().getString(R.string.todos));
    		tipos.add(getResources().getString(R.string.presupuestos));
    		tipos.add(getResources().getString(R.string.pedidos));
    		tipos.add(getResources().getString(R.string.albaranes));
    		tipos.add(getResources().getString(R.string.facturas));

    		tipoDocsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_small, tipos);
    		tipoDocsAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
    		spTipoDocs.setAdapter(tipoDocsAdapter);
    		// Selecting index 0 makes "all types" the starting document filter.
    		spTipoDocs.setSelection(0);
    		// Set after setSelection, so the document spinner's setup callback returns without
    		// replacing the list the view spinner's first callback shows.
    		bTipoDocsInit = true;
    		
            spTipoDocs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
					if (bTipoDocsInit==true){
						bTipoDocsInit = false;
						return;
					}
					
					// A new document type reloads whichever view the other spinner currently
					// shows.
					if (spTipoVista.getSelectedItem().toString().equals("Ventas por clientes")){
						mostrarVentasClientes();
					}else{
						mostrarVentasLineas();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
        }catch(Exception ex){
        	Log.e("ERPMobile", "Error en Documentos::cargarTipoDocumentos", ex);
        }
    }
        
	
    //Se muestran las ventas agrupadas por cliente
    private void mostrarVentasClientes(){
        try {
	        //mostrar la cabecera de clientes y ocultar la de lineas
			layout_header_clientes.setVisibility(View.VISIBLE);
			layout_header_lineas.setVisibility(View.GONE);
			
	        // Maps the document-type label to a code. For example, "facturas" becomes 92 and
	        // "pedidos" becomes 90; any other label keeps the default.
	        String sTipoVista = spTipoDocs.getSelectedItem().toString();
	        // 100 is the code passed when "all types" is selected in the customer view.
	        int iTipo_ = 100;
	        if (sTipoVista.equals(getResources().getString(R.string.presupuestos)))
	        	iTipo_ = 95;
	        else if (sTipoVista.equals(getResources().getString(R.string.pedidos)))
	        	iTipo_ = 90;
	        else if (sTipoVista.equals(getResources().getString(R.string.albaranes)))
	        	iTipo_ = 91;
	        else if (sTipoVista.equals(getResources().getString(R.string.facturas)))
	        	iTipo_ = 92;
	        
			Bundle args = new Bundle();	        
	    	args.putString("KEY_ARTICULO", Articulo.getArticulo_());
	    	args.putInt("KEY_TIPO", iTipo_);

	    	// Each selection replaces the content and, once a list is shown, adds a back-stack
	    	// entry, so Back returns to the previous selection's list.
	    	FragmentTransaction ft = getFragmentManager().beginTransaction();
	    	ArticuloVentasClientesFragment articuloVentasClientesFrag = new ArticuloVentasClientesFragment();
	    	articuloVentasClientesFrag.setArguments(args);
	    	if (getFragmentManager().findFragmentById(layout_contenido.getId()) != null)
	    		ft.addToBackStack(null);
	    	ft.replace(layout_contenido.getId(), articuloVentasClientesFrag);
	    	ft.commit();
			
			// The tag records which view is on screen.
			layout_contenido.setTag("Ventas por clientes");
			// Asks the activity to rebuild its options menu after the content changes.
			getActivity().invalidateOptionsMenu();
        }catch(Exception ex){
        }
    }
	

    //Se muestran las ventas por lineas
    private void mostrarVentasLineas(){
        try {
        	//ocultar headers de todas las otras listas de ventas
			layout_header_lineas.setVisibility(View.VISIBLE);
			layout_header_clientes.setVisibility(View.GONE);

	        String sTipoVista = spTipoDocs.getSelectedItem().toString();
	        // In the line view the "all types" selection falls back to 91, the same code used for
	        // delivery notes.
	        int iTipo_ = 91;
			if (sTipoVista.equals(getResources().getString(R.string.presupuestos)))
				iTipo_ = 95;
			else if (sTipoVista.equals(getResources().getString(R.string.pedidos)))
				iTipo_ = 90;
			else if (sTipoVista.equals(getResources().getString(R.string.albaranes)))
				iTipo_ = 91;
			else if (sTipoVista.equals(getResources().getString(R.string.facturas)))
				iTipo_ = 92;
			
			Bundle args = new Bundle();
	    	args.putString("KEY_ARTICULO", Articulo.getArticulo_());
	    	args.putInt("KEY_TIPO", iTipo_);

	    	FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Each call builds a new list fragment, so it reloads its rows from the database.
			ArticuloVentasLineasFragment articuloVentasLineasFrag = new ArticuloVentasLineasFragment();
	    	articuloVentasLineasFrag.setArguments(args);
	    	if (getFragmentManager().findFragmentById(layout_contenido.getId()) != null)
	    		ft.addToBackStack(null);
	    	ft.replace(layout_contenido.getId(), articuloVentasLineasFrag);
	    	ft.commit();

			layout_contenido.setTag("Ventas por lineas");
			getActivity().invalidateOptionsMenu();
    	}catch(Exception ex){
        }
	}
	
	/********    ATTRS     **********/
	private LinearLayout layout_header_lineas;
	private LinearLayout layout_header_clientes;
	private LinearLayout 	barra_estado;
	private LinearLayout	layout_contenido;
	
	/**
	 * Static, so every instance shares it. onCreateView overwrites it with the host activity's
	 * article, and both display methods read the article code from it.
	 */
	public static TArticulo Articulo = new TArticulo();
}

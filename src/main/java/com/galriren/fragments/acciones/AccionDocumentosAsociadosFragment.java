/*
 * Shows the documents linked to the action held by the host Accion activity. It lets the user sort
 * them by tapping column headers, open one, unlink one from a context menu, link an existing one,
 * or start a new one. onResume reloads the rows through DSDocumento into documentosAsociados and a
 * fresh AccionDocumentosAdapter, and each header click sorts that same list in place and flips the
 * shared orderASC flag. Linking and unlinking go through DSAccion, mark the action as modified,
 * then reload the list. The host must be an Accion, since it supplies both the action and the edit
 * permission check.
 */
package com.galriren.fragments.acciones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.AccionDocumentosAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSDocumento;
import com.galriren.erp.Accion;
import com.galriren.erp.Documento;
import com.galriren.erp.DocumentoCabecera;
import com.galriren.erp.Documentos;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class AccionDocumentosAsociadosFragment extends Fragment{

	/**
	 * Column header views; each one gets a click listener in onCreateView that sorts
	 * documentosAsociados by that column.
	 */
	private TextView 	header_documento;
	private TextView 	header_fecha;
	private TextView 	header_base;
	private TextView 	header_iva;
	private TextView 	header_dto;
	private TextView 	header_total;
	private ListView 	listview_documentos;
	
	private AccionDocumentosAdapter documentosAsociadosAdapter;
	/**
	 * One string map per document row; the comparators read the keys serie_, documento_, fecha,
	 * base, iva, dto and total, so rows must carry them as text.
	 */
	private ArrayList<HashMap<String, String>> documentosAsociados;

	/**
	 * Taken from the host activity in onCreateView; while it is null, onResume does not load any
	 * rows.
	 */
	private TAccion accion;
	/**
	 * Set in onCreateView to null and in onCreateContextMenu to the long-pressed row, then read by
	 * eliminarDocumentoAsociado, so the menu must be built before delete runs.
	 */
	private TDocumento documentoSeleccionado;
	
	/**
	 * Built once in onCreateView but attached to the list only by mostrarDocumentosAsociados, and
	 * only when rows exist.
	 */
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * One direction flag shared by all six headers: a click sorts with the current value and then
	 * flips it, so the first click sorts ascending and the next click on any header sorts
	 * descending.
	 */
	private boolean	orderASC = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.accion_documentos, container, false);
		documentoSeleccionado = null;
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		
		try
		{
			// If the host is not an Accion this cast throws, the catch below logs it, and the view
			// is returned with no header listeners set.
			accion = ((Accion)getActivity()).Accion;

			listview_documentos = (ListView) view.findViewById(R.id.lv_accion_listadocumentos);

			//	ListView con vista vacía personalizada
			View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
			((TextView)emptyView).setText(getResources().getString(R.string.nodocumentosasociados));
			((ViewGroup)listview_documentos.getParent()).addView(emptyView);
			// The empty view must be inside the layout hierarchy, hence it is added to the list's
			// parent first; setEmptyView then shows it while the list has no adapter or no rows.
			listview_documentos.setEmptyView(emptyView);

			//	ListView Header
			header_documento = (TextView) view.findViewById(R.id.accion_docs_tv_documento);
			header_fecha = (TextView) view.findViewById(R.id.accion_docs_tv_fecha);
			header_base = (TextView) view.findViewById(R.id.accion_docs_tv_base);
			header_iva = (TextView) view.findViewById(R.id.accion_docs_tv_iva);
			header_dto = (TextView) view.findViewById(R.id.accion_docs_tv_dto);
			header_total = (TextView) view.findViewById(R.id.accion_docs_tv_total);

			// Orders by a key made of the trimmed series and the number zero-padded to five
			// digits. For example, serie "A " and documento_ "7" give "A-00007", which sorts
			// before "A-00010". Longer numbers keep all their digits, so "A-123456" sorts before
			// "A-99999" as a string. Every row needs a serie_ and a numeric documento_ for
			// Integer.valueOf.
			final Comparator<HashMap<String, String>> comparator = new Comparator<HashMap<String, String>>(){
	        	@Override
	        	public int compare(HashMap<String, String> item1, HashMap<String, String> item2){
	        		String dc1, dc2;
	        		
	        		int compare = 0;

	        		dc1 = item1.get("serie_").trim() + "-" + String.format("%05d", Integer.valueOf(item1.get("documento_")));
	        		dc2 = item2.get("serie_").trim() + "-" + String.format("%05d", Integer.valueOf(item2.get("documento_")));

	        		if (orderASC)
	        			compare = dc1.compareTo(dc2);
	        		else
	        			compare = dc2.compareTo(dc1);

	        	    return compare;
	        	}
			};
			
			header_documento.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//	Ordenar por Documento
					Collections.sort(documentosAsociados, comparator);
					// Flipped only after sorting, so the next click reverses the order just
					// applied.
					orderASC = !orderASC;
					documentosAsociadosAdapter.notifyDataSetChanged();
				}
			});

			header_fecha.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//	Ordenar por Fecha
					Collections.sort(documentosAsociados, new Comparator<HashMap<String, String>>(){
			        	@Override
			        	public int compare(HashMap<String, String> item1, HashMap<String, String> item2){	        		
			        		int compare = 0;
			        		
			        		try
			        		{
				        		// Both dates are parsed with the shared ERPMobile.dateFormat; if
				        		// either fecha is missing or unparsable, the empty catch leaves
				        		// compare at 0, so that pair counts as equal.
				        		Date dt1 = ERPMobile.dateFormat.parse(item1.get("fecha"));
				        		Date dt2 = ERPMobile.dateFormat.parse(item2.get("fecha"));

				        		if (orderASC)
				        			compare = dt1.compareTo(dt2);
				        		else
				        			compare = dt2.compareTo(dt1);
			        		}
			        		catch (Exception e)
			        		{}
			        		
		        		    return compare;
			        	}
					});

					orderASC = !orderASC;
					documentosAsociadosAdapter.notifyDataSetChanged();
				}
			});

			header_base.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//	Ordenar por BASE
					Collections.sort(documentosAsociados, new Comparator<HashMap<String, String>>(){
			        	@Override
			        	public int compare(HashMap<String, String> item1, HashMap<String, String> item2){	        		
			        		int compare = 0;
			        		
			        		try
			        		{
				        		// Base, IVA, discount and total are compared as doubles parsed
				        		// from the row strings; a null or non-numeric value leaves compare
				        		// at 0 for that pair instead of stopping the sort.
				        		if (orderASC)
				        			compare = Double.valueOf(item1.get("base")).compareTo(Double.valueOf(item2.get("base")));
				        		else
				        			compare = Double.valueOf(item2.get("base")).compareTo(Double.valueOf(item1.get("base")));
			        		}
			        		catch (Exception e)
			        		{}

		        		    return compare;
			        	}
					});

					orderASC = !orderASC;
					documentosAsociadosAdapter.notifyDataSetChanged();
				}
			});
			
			header_iva.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//	Ordenar por IVA
					Collections.sort(documentosAsociados, new Comparator<HashMap<String, String>>(){
			        	@Override
			        	public int compare(HashMap<String, String> item1, HashMap<String, String> item2){	        		
			        		int compare = 0;
			        		
			        		try
			        		{
				        		if (orderASC)
				        			compare = Double.valueOf(item1.get("iva")).compareTo(Double.valueOf(item2.get("iva")));
				        		else
				        			compare = Double.valueOf(item2.get("iva")).compareTo(Double.valueOf(item1.get("iva")));
			        		}
			        		catch (Exception e)
			        		{}

		        		    return compare;
			        	}
					});

					orderASC = !orderASC;
					documentosAsociadosAdapter.notifyDataSetChanged();
				}
			});
			
			header_dto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//	Ordenar por DTO
					Collections.sort(documentosAsociados, new Comparator<HashMap<String, String>>(){
			        	@Override
			        	public int compare(HashMap<String, String> item1, HashMap<String, String> item2){	        		
			        		int compare = 0;
			        		
			        		try
			        		{
				        		if (orderASC)
				        			compare = Double.valueOf(item1.get("dto")).compareTo(Double.valueOf(item2.get("dto")));
				        		else
				        			compare = Double.valueOf(item2.get("dto")).compareTo(Double.valueOf(item1.get("dto")));
			        		}
			        		catch (Exception e)
			        		{}

		        		    return compare;
			        	}
					});

					orderASC = !orderASC;
					documentosAsociadosAdapter.notifyDataSetChanged();
				}
			});
			
			header_total.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//	Ordenar por Total
					Collections.sort(documentosAsociados, new Comparator<HashMap<String, String>>(){
			        	@Override
			        	public int compare(HashMap<String, String> item1, HashMap<String, String> item2){	        		
			        		int compare = 0;
			        		
			        		try
			        		{
				        		if (orderASC)
				        			compare = Double.valueOf(item1.get("total")).compareTo(Double.valueOf(item2.get("total")));
				        		else
				        			compare = Double.valueOf(item2.get("total")).compareTo(Double.valueOf(item1.get("total")));
			        		}
			        		catch (Exception e)
			        		{}

		        		    return compare;
			        	}
					});

					orderASC = !orderASC;
					documentosAsociadosAdapter.notifyDataSetChanged();
				}
			});

			// getItemLigero gives the document for the tapped position; a null result, or any
			// exception from abrirDocumento, is reported with a short toast.
			itemClickListener = new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		        	
					TDocumento documento = ((AccionDocumentosAdapter)l.getAdapter()).getItemLigero(position);

		        	try
		        	{
	        			if (documento != null)
	        			{
	        				abrirDocumento(documento);
	        			}
	        			else
	        			{
	            			Toast.makeText(getActivity(), "No se pudo recuperar el documento", Toast.LENGTH_SHORT).show();		        		
	        			}
		        	}
		        	catch (Exception ex)
		        	{
		    			Toast.makeText(getActivity(), "No se pudo recuperar el documento: " + ex.getMessage(), Toast.LENGTH_SHORT).show();		        		
		        	}
		        }
		    };

	    	// Long presses on rows then build the menu in onCreateContextMenu.
	    	registerForContextMenu(listview_documentos);	    		
		}
		catch (Exception e)
		{
			// Any setup failure is only logged; the view is still returned, possibly without
			// accion or listeners.
			Log.e("ERPMobile", e.getMessage());
		}

		return view;
	}

	@Override
	public void onResume(){
		
		super.onResume();

		// accion stays null when onCreateView failed before reading it; the list is then left
		// untouched.
		if (accion != null)
		{
			// Reloading on every resume shows links changed in screens opened from here and
			// reattaches the item listener that abrirDocumento removes.
			mostrarDocumentosAsociados();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		
	    inflater.inflate(R.menu.accion_documentos_menu, menu);

	    // The menu resource must define all five ids, because each item is used without a null
	    // check.
	    MenuItem item_anadir_doc = menu.findItem(R.id.accion_documentos_anadir);
	    MenuItem item_presupuesto = menu.findItem(R.id.accion_documentos_nuevo_presupuesto);
	    MenuItem item_pedido = menu.findItem(R.id.accion_documentos_nuevo_pedido);
	    MenuItem item_albaran = menu.findItem(R.id.accion_documentos_nuevo_albaran);
	    MenuItem item_factura = menu.findItem(R.id.accion_documentos_nueva_factura);
	    
	    // The host activity decides edit permission for this action; it gates all adding options.
	    boolean permisoEditar = ((Accion)getActivity()).permisoEditar(accion);
	    boolean bOcultarPresupuestos = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_presupuestos), false);
	    boolean bOcultarPedidos = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_pedidos), false);
	    boolean bOcultarAlbaranes = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_albaranes), false);
	    boolean bOcultarFacturas = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_facturas), false);
	    
	    // Without permission, the add item stays visible but is disabled with the greyed icon, and
	    // all four creation items are hidden. With permission, each preference (default false)
	    // hides only its own item.
	    if (!permisoEditar)
	    {
	    	//	Deshabilitar Nuevo
	    	item_anadir_doc.setIcon(R.drawable.ic_actionbar_new_disabled);
	    	item_anadir_doc.setEnabled(false);
	    	
	    	item_presupuesto.setVisible(false);	    	
	    	item_presupuesto.setEnabled(false);
	    	item_pedido.setVisible(false);	    	
	    	item_pedido.setEnabled(false);
	    	item_albaran.setVisible(false);	    	
	    	item_albaran.setEnabled(false);
	    	item_factura.setVisible(false);	    	
	    	item_factura.setEnabled(false);
	    }
	    else
	    {
	    	if (bOcultarPresupuestos)
	    	{
	    		item_presupuesto.setVisible(false);	    	
		    	item_presupuesto.setEnabled(false);
	    	}
	    	
	    	if (bOcultarPedidos)
	    	{
	    		item_pedido.setVisible(false);	    	
		    	item_pedido.setEnabled(false);
	    	}
	    	
	    	if (bOcultarAlbaranes)
	    	{
	    		item_albaran.setVisible(false);	    	
		    	item_albaran.setEnabled(false);
	    	}
	    	
	    	if (bOcultarFacturas)
	    	{
	    		item_factura.setVisible(false);	    	
		    	item_factura.setEnabled(false);
	    	}
	    }
	    
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item){

		switch (item.getItemId()) {
	        case R.id.accion_documentos_anadir:
	        	
	        	// The same request code is matched in onActivityResult to accept the picked
	        	// document.
	        	int requestCode = 24;
        		Intent intentAddDocumento = new Intent(getActivity(), Documentos.class);
	            // Opens the document list in selection mode with type 100, series -1 and empty
	            // warehouse, shipping method and route values; the pick comes back as KEY_TIPO,
	            // KEY_SERIE and KEY_DOCUMENTO extras.
	            intentAddDocumento.putExtra("KEY_SELECCIONAR_DOCUMENTO", true);
	        	intentAddDocumento.putExtra("KEY_TIPO", 100);
	            intentAddDocumento.putExtra("KEY_SERIE", -1);
	            intentAddDocumento.putExtra("KEY_ALMACEN", "");
	            intentAddDocumento.putExtra("KEY_FORMAENVIO", "");
	            intentAddDocumento.putExtra("KEY_RUTA", "");
	            startActivityForResult(intentAddDocumento, requestCode);
	            
	            return true;
	            
	        case R.id.accion_documentos_nuevo_presupuesto:

        		// The four creation cases build the same DocumentoCabecera intent with the action
        		// number and differ only in the KEY_TIPO code: 79, 80, 81 or 82.
        		Intent intentNuevoPresupuesto = new Intent(getActivity(), DocumentoCabecera.class);
        		intentNuevoPresupuesto.putExtra("KEY_ACCION", accion.getAccion_());
        		intentNuevoPresupuesto.putExtra("KEY_TIPO", 79);
        		
        		// The client is passed only when the action has one with a positive id; otherwise
        		// the intent carries no KEY_CLIENTE.
        		if (accion.getCliente() != null && accion.getCliente().getCliente_() > 0)
        				intentNuevoPresupuesto.putExtra("KEY_CLIENTE", accion.getCliente().getCliente_());

            	intentNuevoPresupuesto.putExtra("KEY_ACTIVITY_RETURN", true);
        		startActivity(intentNuevoPresupuesto);
        		
				// The host activity is finished right after launching, so Back from the new screen
				// does not return to it.
				getActivity().finish();
				
	        	return true;
	        
	        case R.id.accion_documentos_nuevo_pedido:

        		Intent intentNuevoPedido = new Intent(getActivity(), DocumentoCabecera.class);
        		intentNuevoPedido.putExtra("KEY_ACCION", accion.getAccion_());
        		intentNuevoPedido.putExtra("KEY_TIPO", 80);
        		
        		if (accion.getCliente() != null && accion.getCliente().getCliente_() > 0)
					intentNuevoPedido.putExtra("KEY_CLIENTE", accion.getCliente().getCliente_());

        		intentNuevoPedido.putExtra("KEY_ACTIVITY_RETURN", true);
        		startActivity(intentNuevoPedido);
        		
				getActivity().finish();
				
	        	return true;

	        case R.id.accion_documentos_nuevo_albaran:

        		Intent intentNuevoAlbaran = new Intent(getActivity(), DocumentoCabecera.class);
        		intentNuevoAlbaran.putExtra("KEY_ACCION", accion.getAccion_());
        		intentNuevoAlbaran.putExtra("KEY_TIPO", 81);
        		
        		if (accion.getCliente() != null && accion.getCliente().getCliente_() > 0)
					intentNuevoAlbaran.putExtra("KEY_CLIENTE", accion.getCliente().getCliente_());

        		intentNuevoAlbaran.putExtra("KEY_ACTIVITY_RETURN", true);
        		startActivity(intentNuevoAlbaran);
        		
				getActivity().finish();
				
	        	return true;

	        case R.id.accion_documentos_nueva_factura:

        		Intent intentNuevaFactura = new Intent(getActivity(), DocumentoCabecera.class);
        		intentNuevaFactura.putExtra("KEY_ACCION", accion.getAccion_());
        		intentNuevaFactura.putExtra("KEY_TIPO", 82);
        		
        		if (accion.getCliente() != null && accion.getCliente().getCliente_() > 0)
					intentNuevaFactura.putExtra("KEY_CLIENTE", accion.getCliente().getCliente_());

        		intentNuevaFactura.putExtra("KEY_ACTIVITY_RETURN", true);
        		startActivity(intentNuevaFactura);

				getActivity().finish();

				return true;

	        default:
	        	
	            return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		
	    // Header personalizado del menu contextual
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated with the application context's inflater and a null root, as a custom title
	    // above the menu items.
	    View headerView = inflater.inflate(R.layout.header_context_menu, null);
	    
	    TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
	    titulo.setText(R.string.menu_documentos_asociados);

	    menu.setHeaderView(headerView);
	    
	    MenuInflater m = getActivity().getMenuInflater();
        m.inflate(R.menu.accion_documentos_menu_context, menu);
        
        MenuItem item_eliminar = menu.findItem(R.id.accion_documentos_menu_eliminar);
        
	    boolean permisoEditar = ((Accion)getActivity()).permisoEditar(accion);
	    
	    // Delete stays in the menu but is disabled, with the greyed icon, when the action cannot
	    // be edited.
	    if (!permisoEditar)
	    {
	    	//	Deshabilitar Eliminar
	    	item_eliminar.setIcon(R.drawable.ic_actionbar_new_disabled);
	    	item_eliminar.setEnabled(false);	    	
	    }
	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // Uses the fragment's own adapter, which is the one attached to the list whenever rows
	    // exist; the position is that of the long-pressed row.
	    documentoSeleccionado = documentosAsociadosAdapter.getItemLigero(info.position);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	        case R.id.accion_documentos_menu_eliminar:
	        	
	        	// Acts on documentoSeleccionado as stored when this menu was built.
	        	eliminarDocumentoAsociado();
	            
	            return true;
	            
	        default:
	            return super.onContextItemSelected(item);
	    }
	}

	public void mostrarDocumentosAsociados(){
		
		try
		{
			// The read is bracketed by openDBRead and closeDB on the ERPMobile database.
			ERPMobile.openDBRead();
	
			DSDocumento dsDocumento = new DSDocumento();
			// Loads the light rows linked to this action number.
			documentosAsociados = dsDocumento.loadDocumentosAccionLigero(accion.getAccion_());
			
			ERPMobile.closeDB();
			
			// When the list is empty, an empty adapter that is not attached is kept and the
			// ListView's adapter is cleared. After that, a header click sorts an empty list.
			if (documentosAsociados != null && documentosAsociados.size() > 0)
			{
				// A new adapter is built on each load, so any earlier sort is replaced by load
				// order, while orderASC keeps its last value.
				documentosAsociadosAdapter = new AccionDocumentosAdapter(getActivity(), documentosAsociados);

				// Reattached on every non-empty load, which undoes the null set in abrirDocumento.
				listview_documentos.setOnItemClickListener(itemClickListener);
				listview_documentos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listview_documentos.setAdapter(documentosAsociadosAdapter);
			}
			else
			{
				documentosAsociados = new ArrayList<HashMap<String, String>>();
				documentosAsociadosAdapter = new AccionDocumentosAdapter(getActivity(), documentosAsociados);
				listview_documentos.setAdapter(null);
				((TextView)listview_documentos.getEmptyView()).setText(R.string.nodocumentosasociados);
			}

		}
		catch (Exception e)
		{
			Log.e("ERPMobile", e.getMessage());
		}
	}
	
	/**
	 * Looks up the document and its invoice in the local database. It then opens the repair order
	 * screen for types 24, 73 and 74 whatever the lookups found; otherwise it opens the Documento
	 * screen when either lookup succeeds, or logs and toasts a not-imported message.
	 */
	private void abrirDocumento(TDocumento documento){

		ERPMobile.openDBRead();

		DSDocumento dsDocumento = new DSDocumento();
		// Both lookups run before the type test, so the series and invoice series objects are
		// dereferenced even for repair order types.
		boolean existeDoc = dsDocumento.existeDocumento(documento.getTipo_(), documento.getSerie().getSerie_(), documento.getDocumento_());
		boolean existeFac = dsDocumento.existeFactura(documento.getTipo_(), documento.getSerieFac().getSerie_(), documento.getDocumento_fac());

		ERPMobile.closeDB();
		
		//	Abrir documento si existe
		if (documento.getTipo_() == 24 ||
			documento.getTipo_() == 73 ||
			documento.getTipo_() == 74)
		{
			Intent abrirOrdenReparacion = new Intent(getActivity(), OrdenReparacion.class);
			abrirOrdenReparacion.putExtra("KEY_TIPO", documento.getTipo_());
			abrirOrdenReparacion.putExtra("KEY_SERIE", documento.getSerie().getSerie_());
			abrirOrdenReparacion.putExtra("KEY_DOCUMENTO", documento.getDocumento_());
			abrirOrdenReparacion.putExtra("KEY_ACTIVITY_RETURN", true);
			startActivity(abrirOrdenReparacion);	
		}
		else
		{
			if (existeDoc || existeFac)
			{
				// Detached so further taps do nothing until onResume reloads the list and attaches
				// the listener again.
				listview_documentos.setOnItemClickListener(null);

				Intent abrirDocumento = new Intent(getActivity() , Documento.class);
				
				abrirDocumento.putExtra("KEY_TIPO", documento.getTipo_());
				abrirDocumento.putExtra("KEY_SERIE", documento.getSerie().getSerie_());
				abrirDocumento.putExtra("KEY_DOCUMENTO", documento.getDocumento_());
				// Besides the document key, the invoice series and number, warehouse, shipping
				// method and invoiced flag are passed on.
				abrirDocumento.putExtra("KEY_SERIE_FAC", documento.getSerieFac().getSerie_());
				abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", documento.getDocumento_fac());
				abrirDocumento.putExtra("KEY_ALMACEN", documento.getAlmacen().getAlmacen_());
				abrirDocumento.putExtra("KEY_FORMAENVIO", documento.getFormaEnvio().getFormaenvio_());
				abrirDocumento.putExtra("KEY_FACTURADO", documento.isFacturado());
				
				abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
				startActivity(abrirDocumento);
			}
			else
			{
				Log.e("ERPMobile",getResources().getString(R.string.documento_no_importado));
				Toast.makeText(getActivity(), getResources().getString(R.string.documento_no_importado), Toast.LENGTH_SHORT).show();
			}
		}	
	}

	/**
	 * Unlinks documentoSeleccionado from the action, marks the action modified and reloads the
	 * list; any exception, including a null selection, is only logged.
	 */
	private void eliminarDocumentoAsociado(){

		try
		{
			int iTipo_;
			int iSerie_;
			int iNumero_;
			int iAccion_;
			
			iTipo_ = documentoSeleccionado.getTipo_();
			iSerie_ = documentoSeleccionado.getSerie().getSerie_();
			iNumero_ = documentoSeleccionado.getDocumento_();
			iAccion_ = accion.getAccion_();

			// For types 11 and 82 the link is keyed by the invoice series and number instead. For
			// example, a type 82 row with serie 3, number 15, invoice serie 5 and invoice number
			// 40 deletes the link (accion, 82, 5, 40).
			if (iTipo_ == 11 || iTipo_ == 82)
			{
				iSerie_ = documentoSeleccionado.getSerieFac().getSerie_();
				iNumero_ = documentoSeleccionado.getDocumento_fac();
			}

			ERPMobile.openDBWrite();
			
			DSAccion dsAccion = new DSAccion();
			
			dsAccion.deleteDocAsociado(iAccion_, iTipo_, iSerie_, iNumero_);

			//	Accion modificada
			if (accion.getModificada() != 1)
			{
				// A modified value of 1 is kept. Any other value becomes 2 and is written back
				// through DSAccion while the write connection is still open.
				accion.setModificada(2);
				dsAccion.updateModificada(accion.getAccion_(), accion.getModificada());
			}
			
			ERPMobile.closeDB();

			// Runs after closeDB, since mostrarDocumentosAsociados opens its own read connection.
			mostrarDocumentosAsociados();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", e.getMessage());
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resultado desde la selección de documento
		if (requestCode == 24)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				int iTipo_;
				int iSerie_;
				int iNumero_;
				int iAccion_;
				
				// Missing extras default to -1, which the check below treats as absent.
				iTipo_ = data.getIntExtra("KEY_TIPO", -1);
				iSerie_ = data.getIntExtra("KEY_SERIE", -1);
				iNumero_ = data.getIntExtra("KEY_DOCUMENTO", -1);
				iAccion_ = accion.getAccion_();

				// The link is saved only when the action number is nonzero and all three document
				// values came back; if KEY_SERIE is missing it reads as -1 and nothing is written.
				if (iAccion_ != 0 && iTipo_ != -1 && iSerie_ != -1 && iNumero_ != -1)
				{
					ERPMobile.openDBWrite();
					
					DSAccion dsAccion = new DSAccion();
					
					dsAccion.saveDocAsociado(iAccion_, iTipo_, iSerie_, iNumero_);
					
					//	Accion modificada
					if (accion.getModificada() != 1)
					{
						accion.setModificada(2);
						dsAccion.updateModificada(accion.getAccion_(), accion.getModificada());
					}
					
					ERPMobile.closeDB();

					mostrarDocumentosAsociados();
					// Sets KEY_ACTIVITY_RETURN to true on the host activity's own launch intent
					// once a link has been added.
					getActivity().getIntent().putExtra("KEY_ACTIVITY_RETURN", true);
				}
			}
		}

		// Called for every request code, so the base Fragment handling still runs.
		super.onActivityResult(requestCode, resultCode, data);
	}

}

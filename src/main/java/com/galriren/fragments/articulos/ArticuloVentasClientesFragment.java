/*
 * Shows one article's sales grouped by customer as a sortable list, with optional totals, inside a
 * layout owned by the host. When the activity is ready it reads the article code and document type
 * from the arguments, loads the rows from the database and hands them to a VentasAdapter. It then
 * wires the column headers found in the activity's view tree. Each header sorts the shared row
 * list in place and refreshes the adapter. The customer header cycles through four criteria; the
 * numeric headers flip a direction flag that all four share.
 */
package com.galriren.fragments.articulos;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.galriren.adapters.VentasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class ArticuloVentasClientesFragment extends ListFragment {

	private VentasAdapter ventasAdapter;

	private TextView	header_cliente;
	private TextView	header_cantidad;
	private TextView	header_dto;
	private TextView	header_total;
	
	//Total
	private TextView	total_cant;
	private TextView	total_dto;
	private TextView	total_total;
	
	private LinearLayout ll_totales;
	
	String articulo_;
	int iTipoDoc;
	
	/**
	 * Each row maps column names to string values. The keys read here are cliente_,
	 * nombre_cliente, fecha, serie_, documento_, cantidad, imp_dto and base. The adapter displays
	 * this same list, so sorting it in place and calling notifyDataSetChanged is enough to reorder
	 * the screen.
	 */
	private ArrayList<HashMap<String,String>> listaVentas;

	private final int ORDEN_DOCUMENTO = 0;
	private final int ORDEN_FECHA = 1;
	private final int ORDEN_CODIGO = 2;
	private final int ORDEN_NOMBRE = 3;	
	/**
	 * Counts clicks on the customer header. orderArt % 4 picks the criterion, so it starts with
	 * document-number order.
	 */
	private int orderArt = ORDEN_DOCUMENTO;
	/**
	 * Starts false, so the first sort of any column is descending. Only the quantity, discount and
	 * total headers flip it.
	 */
	private boolean orderASC = false; 
	
	private TextView header_listado;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try{
			super.onActivityCreated(savedInstanceState);
	
			// KEY_TIPO carries a document-type code such as 100 for all types or 92 for invoices.
			// The parent fragment sets both keys before adding this fragment.
			articulo_ = getArguments().getString("KEY_ARTICULO");
			iTipoDoc = getArguments().getInt("KEY_TIPO");
			
			// The database is open for reading only while the rows load. The adapter then works on
			// the list already in memory.
			ERPMobile.openDBRead();
		    DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
		    listaVentas = dsLineaDocumento.loadVentasArticuloPorClientes(articulo_, iTipoDoc);
		    ERPMobile.closeDB();
		    
			ventasAdapter = new VentasAdapter(getActivity(), listaVentas);
			setListAdapter(ventasAdapter);

			getListView().setDivider(getResources().getDrawable(R.drawable.divider));
	
	        //Se establece el layout para la lista cuando no hay datos
			View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
	        ((ViewGroup)getListView().getParent()).addView(emptyView);
	        ((TextView)emptyView).setText(getResources().getString(R.string.noventas));
	        // The empty view is added to the list's parent so it is part of the layout. The
	        // ListView shows it instead of the list whenever the adapter has no rows.
	        getListView().setEmptyView(emptyView);
	
	        /*************** HEADERS LISTAS ****************/
	        //Se capturan los header de alternativa lista
			header_cliente = (TextView) getActivity().findViewById(R.id.articulo_ventas_cliente_tv_cliente);
			header_cantidad = (TextView) getActivity().findViewById(R.id.articulo_ventas_cliente_tv_cantidad);
			header_dto = (TextView) getActivity().findViewById(R.id.articulo_ventas_cliente_tv_dto);
			header_total = (TextView) getActivity().findViewById(R.id.articulo_ventas_cliente_tv_total);
			
			// The header, title and total views belong to the host's layout rather than this
			// fragment's view, so they are looked up through the activity.
			header_listado = (TextView) getActivity().findViewById(R.id.articulo_ventas_tv_cabecera_titulo);
			header_listado.setText("Ventas agrupadas por cliente");

			/*		ORDENACION		*/
			//Evento click en el cliente: cada click cambia el criterio de ordenacion
			header_cliente.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					
			        //Se usa esta clase para customizar la comparacion y ordenar ASC o DESC
			        java.util.Collections.sort(listaVentas, new Comparator<HashMap<String,String>>() {
					@Override
					public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
						// The -1 is always overwritten, because a non-negative orderArt % 4 is 0
						// to 3 and each value has a case.
						int compare = -1;
						switch(orderArt % 4){
							case ORDEN_CODIGO:
								if (orderASC) {
									compare = i1.get("cliente_").compareTo(i2.get("cliente_"));
								}else {
									compare = i2.get("cliente_").compareTo(i1.get("cliente_"));
								}
								// The header label is set inside compare, so it only changes when
								// the sort actually compares rows, which needs at least two rows.
								header_cliente.setText(getResources().getString(R.string.cliente) + "  " + "(Ord: Cod. Cli.)" );
								break;
							case ORDEN_NOMBRE:
								if (orderASC) {
									compare = i1.get("nombre_cliente").compareTo(i2.get("nombre_cliente"));
								}else {
									compare = i2.get("nombre_cliente").compareTo(i1.get("nombre_cliente"));
								}
								header_cliente.setText(getResources().getString(R.string.cliente) + "  " + "(Ord: Nombre)" );
								// Like the other three customer-header criteria, the name criterion
								// leaves orderASC unchanged during the sort.
								break;
							case ORDEN_FECHA:
								Date dt1;
								Date dt2;
								// If either date fails to parse, compare stays 0 and the two rows
								// are treated as equal.
								compare = 0;
								try {
									dt1 = ERPMobile.dateFormat.parse(i1.get("fecha"));
									dt2 = ERPMobile.dateFormat.parse(i2.get("fecha"));
									if (orderASC) {
										compare = dt1.compareTo(dt2);
									}else {
										compare = dt2.compareTo(dt1);
									}
								}catch(Exception ex){
									
								}
								header_cliente.setText(getResources().getString(R.string.cliente)  + "  " + "(Ord: Fecha)" );
								break;
							case ORDEN_DOCUMENTO:
								// Builds a key of trimmed series, a dash and the number padded to
								// five digits. For example, series "A " and number "42" give
								// "A-00042", which sorts below "A-00100" when the keys are
								// compared as strings.
								String s = i1.get("serie_").trim() + "-" + String.format("%05d", Integer.valueOf(i1.get("documento_")));
								String s2 = i2.get("serie_").trim() + "-" + String.format("%05d", Integer.valueOf(i2.get("documento_")));
								if (orderASC) {
									compare = s.compareTo(s2); 										
								}else {
									compare = s2.compareTo(s);
								}
								header_cliente.setText(getResources().getString(R.string.cliente)  + "  " + "(Ord: NºDoc.)" );
								break;
						}
						return compare;
						}
					});
					// Incremented after sorting, so clicks run Document, Date, Code, Name and then
					// wrap. On the fifth click orderArt is 4, and 4 % 4 = 0 selects document order
					// again.
					orderArt++;
					ventasAdapter.notifyDataSetChanged();
				}
			});
		
			//Cantidad
	        header_cantidad.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			        //Se usa esta clase para customizar la comparacion y ordenar ASC o DESC
			        java.util.Collections.sort(listaVentas, new Comparator<HashMap<String,String>>() {
					@Override
					public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
						if (orderASC) {
							// Quantities are parsed as doubles, so "9" sorts below "10", which
							// plain string comparison would reverse.
							return Double.valueOf(i1.get("cantidad")).compareTo(Double.valueOf(i2.get("cantidad"))); 										
						}else {
							return Double.valueOf(i2.get("cantidad")).compareTo(Double.valueOf(i1.get("cantidad")));
						}
					}
				});
				// Resets the customer header to the plain article label, dropping any "(Ord: ...)"
				// suffix from a customer sort.
				header_cliente.setText(getResources().getString(R.string.articulo));
				// The flag flips after the sort. The first click on a numeric header sorts
				// descending, the next ascending, and the new direction also applies to the next
				// customer-header sort.
				orderASC = !orderASC;
				ventasAdapter.notifyDataSetChanged();
				}
			});
        
	        //DTO
	        header_dto.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			        //Se usa esta clase para customizar la comparacion y ordenar ASC o DESC
			        java.util.Collections.sort(listaVentas, new Comparator<HashMap<String,String>>() {
					@Override
					public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
						if (orderASC) {
							return Double.valueOf(i1.get("imp_dto")).compareTo(Double.valueOf(i2.get("imp_dto"))); 										
						}else {
							return Double.valueOf(i2.get("imp_dto")).compareTo(Double.valueOf(i1.get("imp_dto")));
						}
					}
				});
				header_cliente.setText(getResources().getString(R.string.articulo));
				orderASC = !orderASC;
				ventasAdapter.notifyDataSetChanged();
				}
			});
        
	        //Total
	        header_total.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			        //Se usa esta clase para customizar la comparacion y ordenar ASC o DESC
			        java.util.Collections.sort(listaVentas, new Comparator<HashMap<String,String>>() {
					@Override
					public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
						if (orderASC) {
							return Double.valueOf(i1.get("base")).compareTo(Double.valueOf(i2.get("base"))); 										
						}else {
							return Double.valueOf(i2.get("base")).compareTo(Double.valueOf(i1.get("base")));
						}
					}
				});
				header_cliente.setText(getResources().getString(R.string.articulo));
				orderASC = !orderASC;
				ventasAdapter.notifyDataSetChanged();
				}
			});
	        
	        /**************		TOTALES	******************/
	        total_cant = (TextView)getActivity().findViewById(R.id.articulo_ventas_tv_total_cantidad);
	        total_dto = (TextView)getActivity().findViewById(R.id.articulo_ventas_tv_total_dto);
	        total_total = (TextView)getActivity().findViewById(R.id.articulo_ventas_tv_total_total);
	        
	        DecimalFormat df2 = ERPMobile.doble2dec;
	        ll_totales = (LinearLayout)getActivity().findViewById(R.id.articulo_ventas_totales);
	        String keyOcultarTotales = getResources().getString(R.string.key_ocultar_totales_listas_docs);
	        // The preference is read from ERPMobile.bdPrefs and defaults to false, so totals are
	        // shown unless the user turns them off.
	        boolean bOcultarLayoutTotales = ERPMobile.bdPrefs.getBoolean(keyOcultarTotales, false);
	       
	        // ocultar barra de totales x preferencias
	        if (bOcultarLayoutTotales)
	        	ll_totales.setVisibility(View.GONE);
	        
	        // When the totals bar is hidden, the method returns here and the total fields are
	        // never filled.
	        if (bOcultarLayoutTotales)
	        	return;
	        
		    // The adapter supplies the sums under the keys cantidad, dto and base. They are
		    // formatted with two decimals.
		    HashMap<String, Double> totales = ventasAdapter.getTotales();  
		    try {
				// DecimalFormat.format throws on a null value, so a missing key jumps to the empty
				// catch and leaves the remaining total fields unchanged.
				total_cant.setText(df2.format(totales.get("cantidad")));
				total_dto.setText(df2.format(totales.get("dto")));
				total_total.setText(df2.format(totales.get("base")));
		    }catch(Exception ex){}
			
			
		}catch(Exception ex){
			// Any failure during setup is only logged, and every step after the failing one is
			// skipped.
			Log.e("ERPMobile", "Error en ArticuloVentasClientesFragment::onCreate", ex);
		}
	}
	
	/**
	 * Row clicks are deliberately ignored.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
	
}

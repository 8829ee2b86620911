/*
 * Shows the sales document lines for one article as a list, loaded once from the local database
 * when the hosting activity is created, using the article code and document type passed in the
 * fragment arguments. Header views found in the activity layout sort that same list in place and
 * then refresh the adapter. The client header cycles through four orderings, while the numeric
 * headers reverse a shared direction flag after each sort. A footer shows totals taken from the
 * adapter unless a stored preference hides it.
 */
package com.galriren.fragments.articulos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

public class ArticuloVentasLineasFragment extends ListFragment {

	private VentasAdapter ventasAdapter;
	String articulo_;
	int iTipoDoc;
	/**
	 * The adapter and every comparator use this one list; each header sort reorders it in place
	 * and then calls notifyDataSetChanged on the adapter built from it.
	 */
	private ArrayList<HashMap<String,String>> listaVentas;
	
	/**
	 * These are the values orderArt%4 can take, so their order fixes the client header cycle:
	 * document number, date, client code, client name, then document number again.
	 */
	private final int ORDEN_DOCUMENTO=0, ORDEN_FECHA=1, ORDEN_CODIGO=2, ORDEN_NOMBRE=3;

	/**
	 * Counts client header clicks and is incremented after each sort, so the first click sorts by
	 * document and the fifth by document again.
	 */
	private int orderArt=0;
	/**
	 * One direction for all headers. Starting false makes the first numeric header click sort
	 * descending. Each numeric click then reverses it, so the next numeric sort, on any column,
	 * runs ascending.
	 */
	private boolean orderASC=false;

	private TextView total_cant, total_dto, total_total;
	private TextView header_cliente, header_cantidad, header_pvp, header_dto, header_total, header_listado;
	private LinearLayout ll_totales;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DecimalFormat df2;
		HashMap<String, Double> totales;
		
		try {
			super.onActivityCreated(savedInstanceState);

			// A missing KEY_TIPO reads as 0 from the Bundle, and a missing KEY_ARTICULO reads as
			// null.
			articulo_=this.getArguments().getString("KEY_ARTICULO");
			iTipoDoc = this.getArguments().getInt("KEY_TIPO");

			// The database is open only for the load; all later sorting and totals work on the
			// list held in memory.
			ERPMobile.openDBRead();
			DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
			listaVentas = dsLineaDocumento.loadLineasVentaArticulo(articulo_, iTipoDoc);
			ERPMobile.closeDB();

			ventasAdapter = new VentasAdapter(getActivity(), listaVentas);
			setListAdapter(ventasAdapter);
			
			getListView().setDivider(getResources().getDrawable(R.drawable.divider)); 
			
			// meter el empty layout
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Inflated without a parent, then added to the ListView's parent so that setEmptyView
			// can show it in place of the list when the load returns no rows.
			View emptyview = inflater.inflate(R.layout.item_empty, null);
			((ViewGroup)getListView().getParent()).addView(emptyview);
			// The cast requires the root of item_empty to be a TextView.
			TextView tv_empty= (TextView) emptyview;
			tv_empty.setText(getResources().getString(R.string.noventas));
			getListView().setEmptyView(emptyview);
			
			// cabeceras
			// estas cabeceras implementan opciones de ordenacion de la lista
			// al hacer click en ellas se reordena el array y se llama a notifydatachange
			header_cliente   =(TextView) getActivity().findViewById(R.id.articulo_ventas_tv_cliente);
			// These headers are looked up in the activity rather than in the fragment view, so the
			// activity layout must already contain them when this runs.
			header_cantidad=(TextView) getActivity().findViewById(R.id.articulo_ventas_tv_cantidad);
			header_pvp=(TextView) getActivity().findViewById(R.id.articulo_ventas_tv_pvp);
			header_dto=(TextView) getActivity().findViewById(R.id.articulo_ventas_tv_dto);
			header_total=(TextView) getActivity().findViewById(R.id.articulo_ventas_tv_base);
			
			header_listado = (TextView) getActivity().findViewById(R.id.articulo_ventas_tv_cabecera_titulo);
			header_listado.setText(getResources().getString(R.string.lineas_venta));
			
			header_listado.setText(getResources().getString(R.string.lineas_venta));

			/***************************************************************************************
			 * ORDENACION POR CLIENTE
			 * 
			 ***************************************************************************************/			
			header_cliente.setOnClickListener(new View.OnClickListener() {
				public void onClick (View arg0) {

					// Collections.sort is stable, so rows that compare equal keep the order left
					// by the previous sort.
					java.util.Collections.sort(listaVentas,
							new Comparator<HashMap<String, String>>() {
								public int compare(HashMap<String, String> i1,
										HashMap<String, String> i2) {

									int ret=-1;

									// The mode is read before orderArt is incremented after the
									// sort, and the header label is set inside compare. With fewer
									// than two rows compare is never called, so the label does not
									// change even though the mode still advances.
									switch (orderArt%4){

									
									/**************************************************************************************
									 * Ordenacion por NUMERO DE DOCUMENTO
									 *
									 * ************************************************************************************/
									case ORDEN_DOCUMENTO:
										
										// Zero padding makes string order follow the number up to
										// five digits. For example, serie "A " with documento 42
										// gives "A-00042", which sorts before "A-00100".
										String num_item1 = i1.get("serie_").trim()+"-"+String.format("%05d",Integer.valueOf(i1.get("documento_")));
										String num_item2 = i2.get("serie_").trim()+"-"+String.format("%05d",Integer.valueOf(i2.get("documento_")));
										
										if (orderASC)
											ret = num_item1.compareTo(num_item2);
										else
											ret = num_item2.compareTo(num_item1);

										header_cliente.setText(getResources().getString(R.string.cliente)+"  (Ord: N\u00baDoc.)");
										
										break;

					    
									/**************************************************************************************
									 * Ordenacion por FECHA
									 *
									 * ************************************************************************************/
									case ORDEN_FECHA:
										
										// Reset to 0 so that a date that fails to parse makes the
										// pair compare equal instead of returning -1.
										ret=0;
										try{

											Date dt1= ERPMobile.dateFormat.parse(i1.get("fecha"));
											Date dt2= ERPMobile.dateFormat.parse(i2.get("fecha"));

											if (orderASC) ret = dt1.compareTo(dt2);
											else 	          ret = dt2.compareTo(dt1);
										}
										catch(Exception p_e){;}

										header_cliente.setText(getResources().getString(R.string.cliente)+"  (Ord: Fecha)");
										
										break;


									/******************************************************************************
									 * Ordenar por CÓDIGO DE CLIENTE
									 * 
									 ******************************************************************************/
									case ORDEN_CODIGO:

										if (orderASC) ret = i1.get("cliente_").compareTo( i2.get("cliente_"));
										else 	          ret = i2.get("cliente_").compareTo( i1.get("cliente_"));

										header_cliente.setText(getResources().getString(R.string.cliente)+"  (Ord: Cod. Cli.)");

										break;

									/******************************************************************************
									 * Ordenar por NOMBRE CLIENTE
									 * 
									 ******************************************************************************/
									case ORDEN_NOMBRE:		

										if (orderASC) ret = i1.get("nombre_cliente").compareTo( i2.get("nombre_cliente"));
										else 	      ret = i2.get("nombre_cliente").compareTo( i1.get("nombre_cliente"));

										header_cliente.setText(getResources().getString(R.string.cliente)+"  (Ord: Nombre)");
										// orderASC is not changed inside compare, so one sort keeps
										// one direction. The four client modes use whatever the
										// last numeric header click left.

										break;
									} 

									return ret;
								}; 
							});
					orderArt += 1;
					//actualizar y salir
					ventasAdapter.notifyDataSetChanged();
				}
			});


			/***************************************************************************************
			 *  ORDENACION POR CANTIDAD
			 * 
			 ***************************************************************************************/
			header_cantidad.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					java.util.Collections.sort(listaVentas,
							new Comparator<HashMap<String, String>>() {
								public int compare(HashMap<String, String> i1,
										HashMap<String, String> i2) {

									int ret=-1;
									
									// With orderASC false, rows with cantidad 5 and 2 end up as 5
									// then 2; the reversal after the sort makes the next click put
									// 2 first.
									if (orderASC) 
										ret = Double.valueOf(i1.get("cantidad")).compareTo(
												Double.valueOf(i2.get("cantidad")));
									else      
										ret = Double.valueOf(i2.get("cantidad")).compareTo(
												Double.valueOf(i1.get("cantidad")));
									
									return ret;
								};
							});
					// Writing the article label back removes the "(Ord: ...)" suffix left by a
					// client sort mode.
					header_cliente.setText(getResources().getString(R.string.articulo));
					
					// The flag is reversed only after sorting, so this click used the old
					// direction.
					orderASC=!orderASC;

					//actualizar y salir
					ventasAdapter.notifyDataSetChanged();
				}
			});


			/***************************************************************************************
			 * ORDENACION POR PRECIO
			 * 
			 ***************************************************************************************/
			header_pvp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					java.util.Collections.sort(listaVentas,
							new Comparator<HashMap<String, String>>() {
								public int compare(HashMap<String, String> i1,
										HashMap<String, String> i2) {

									int ret=-1;

									if (orderASC) 
										ret = Double.valueOf(i1.get("precio")).compareTo(
												Double.valueOf(i2.get("precio")));
									else      
										ret = Double.valueOf(i2.get("precio")).compareTo(
												Double.valueOf(i1.get("precio")));
									
									return ret;
								};
							});

					header_cliente.setText(getResources().getString(R.string.articulo));
					
					// Because the flag is shared, clicking cantidad and then pvp sorts pvp
					// ascending on its first click.
					orderASC=!orderASC;

					//actualizar y salir
					ventasAdapter.notifyDataSetChanged();
				}
			});

			/***************************************************************************************
			 * ORDENACION POR DTO
			 * 
			 ***************************************************************************************/
			header_dto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					java.util.Collections.sort(listaVentas,
							new Comparator<HashMap<String, String>>() {
								public int compare(HashMap<String, String> i1,
										HashMap<String, String> i2) {

									int ret=-1;

									// Sorts on the imp_dto key, while the footer below reads the
									// adapter total under the dto key.
									if (orderASC) 
										ret = Double.valueOf(i1.get("imp_dto")).compareTo(
												Double.valueOf(i2.get("imp_dto")));
									else      
										ret = Double.valueOf(i2.get("imp_dto")).compareTo(
												Double.valueOf(i1.get("imp_dto")));
									
									return ret;
								};
							});
					header_cliente.setText(getResources().getString(R.string.articulo));
					
					orderASC=!orderASC;

					//actualizar y salir
					ventasAdapter.notifyDataSetChanged();
				}
			});
			
			/***************************************************************************************
			 * ORDENACION POR TOTAL
			 * 
			 ***************************************************************************************/
			header_total.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {

					java.util.Collections.sort(listaVentas,
							new Comparator<HashMap<String, String>>() {
								public int compare(HashMap<String, String> i1,
										HashMap<String, String> i2) {

									int ret=-1;

									// Sorts on the same base key that the footer total reads.
									if (orderASC) 
										ret = Double.valueOf(i1.get("base")).compareTo(
												Double.valueOf(i2.get("base")));
									else      
										ret = Double.valueOf(i2.get("base")).compareTo(
												Double.valueOf(i1.get("base")));
									
									return ret;
								};
							});
					header_cliente.setText(getResources().getString(R.string.articulo));
					
					orderASC=!orderASC;

					//actualizar y salir
					ventasAdapter.notifyDataSetChanged();
				}
			});
			
			/****************************************************************************************
			 * CÁLCULO DE TOTALES
			 * 
			 ****************************************************************************************/
			//totales
			total_cant   = (TextView) getActivity().findViewById(R.id.articulo_ventas_tv_total_cantidad);
			total_dto   = (TextView) getActivity().findViewById(R.id.articulo_ventas_tv_total_dto);
			total_total   = (TextView) getActivity().findViewById(R.id.articulo_ventas_tv_total_total);
			
			// The same two-decimal formatter is used for all three footer values.
			df2 = ERPMobile.doble2dec;
			
			ll_totales = (LinearLayout) getActivity().findViewById(R.id.articulo_ventas_totales);
			String keyOcultarTotales = getResources().getString(R.string.key_ocultar_totales_listas_docs);
			// Defaults to false, so the totals show unless the preference has been set.
			boolean bOcultarLayoutTotales = ERPMobile.bdPrefs.getBoolean(keyOcultarTotales, false);
			if (bOcultarLayoutTotales) ll_totales.setVisibility(View.GONE);

			// Returning here skips getTotales and the footer text whenever the footer is hidden.
			if (bOcultarLayoutTotales) {return;}
			
			totales = ventasAdapter.getTotales();
			// DecimalFormat throws on a null value, such as a missing key; that exception is
			// swallowed here and leaves the footer text as laid out.
			try{
				total_cant.setText(df2.format(totales.get("cantidad")));
				total_dto.setText(df2.format(totales.get("dto")));
				total_total.setText(df2.format(totales.get("base")));				
			}catch(Exception e){}

		} catch (Exception p_e) {
			// Any exception during setup ends here and is only logged, so the steps after the
			// failing one are skipped.
			android.util.Log.e("ERPMobile", "Error en ArticuloVentasLineasFragment::onCreate", p_e);
		}
	}

	/**
	 * Row taps are received and ignored; the only interaction with the list is header sorting.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

	}
}

/*
 * Shows one customer's past sale lines for a single article in a list. The lines are loaded once
 * from the local database, using the customer and article given in the fragment arguments. The
 * header labels belong to the hosting activity's layout. Clicking a header re-sorts the loaded
 * list in place and notifies the adapter, and one orderASC flag is shared by all headers. The
 * article header cycles through four sort keys, while each other header sorts by one numeric
 * field. Totals are filled from the adapter only when KEY_TOTALIZAR is true, and tapping a line
 * opens its document in the Documento activity.
 */
package com.galriren.fragments.clientes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.galriren.adapters.VentasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.erp.Documento;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class UltimasVentasClientePorArticuloFragment extends ListFragment {
	private TextView header_articulo, header_cantidad, header_pvp, header_dto, header_total;
	private TextView total_cant, total_dto, total_total;
	private VentasAdapter lineasVentasAdapter;
	/**
	 * Passed to the adapter and re-sorted in place by every header click handler, each of which
	 * then calls notifyDataSetChanged so the list redraws in the new order.
	 */
	private ArrayList<HashMap<String, String>> listaLineasVenta;

	/**
	 * Sort modes of the article header, chosen by orderArt % 4; they must stay 0 to 3 and match
	 * the cases in its comparator switch.
	 */
	private final int ORDEN_DOCUMENTO=0;
	private final int ORDEN_FECHA=1;
	private final int ORDEN_CODIGO=2;
	private final int ORDEN_NOMBRE=3;

	int cliente_;
	String articulo_, concepto;
	/**
	 * Set from KEY_TOTALIZAR; when false the total views are never looked up or filled.
	 */
	private boolean totalizar = false;
	// Variable auxiliar para el orden de  los artículos
	private int orderArt = 0;
    // Variable auxiliar para el order ascendente-descendente de  los artículos
    private boolean orderASC = false;

	/**
	 * Runs once the activity's views exist, which this fragment relies on because every header and
	 * total view is found with getActivity().findViewById and not in the fragment's own view.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Estilo diferente para las cabeceras de lineas-albaranes
        try {
			// Of the two header rows in the activity layout, this screen shows the per-line one; a
			// failure here is swallowed so loading still goes ahead.
			LinearLayout layout_header_lineas = (LinearLayout) getActivity().findViewById(R.id.cliente_ventaslin_header_listview_ventas);
			LinearLayout layout_header_albaranes = (LinearLayout) getActivity().findViewById(R.id.cliente_ventasagr_header_listview_ventas);
			layout_header_albaranes.setVisibility(View.GONE);
			layout_header_lineas.setVisibility(View.VISIBLE);
		}catch(Exception e){}

		try {
			cliente_ = getArguments().getInt("KEY_CLIENTE");
			articulo_ = getArguments().getString("KEY_ARTICULO");
			concepto = getArguments().getString("KEY_CONCEPTO");
			totalizar = getArguments().getBoolean("KEY_TOTALIZAR");
			// The database is opened for reading before DSLineaDocumento queries it.
			ERPMobile.openDBRead();
			DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();

			listaLineasVenta = dsLineaDocumento.loadLineasVentaArticuloCliente(articulo_,cliente_);
			lineasVentasAdapter = new VentasAdapter(getActivity(), listaLineasVenta);
			setListAdapter(lineasVentasAdapter);
			getListView().setDivider(getResources().getDrawable(R.drawable.divider));
			setEmptyText(getResources().getString(R.string.no_ultimas_ventas));

			TextView titulo = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_cabecera_titulo);
			// Only the title is null-checked; a missing header view throws on its first use and
			// jumps to the outer catch, which skips the rest of the setup.
			if (titulo!=null) {

				titulo.setText(getResources().getString(R.string.ultimas_ventas_articulo) + " " + articulo_ + " - " + concepto);
			}
			header_articulo = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_articulo);
			header_articulo.setText(getResources().getString(R.string.articulo));
			header_cantidad = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_cantidad);
			header_pvp = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_pvp);
			header_dto = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_dto);
			header_total = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_base);


			header_articulo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>() {

						public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {
							int result = -1;
							Date dt1, dt2;
							// The mode comes from orderArt, which is incremented only after the
							// sort returns, so every comparison in one sort uses the same key; the
							// article header label is rewritten during the comparisons to name
							// that key.
							switch (orderArt % 4) {
								case ORDEN_DOCUMENTO://Documento
									// The series is trimmed and the number zero-padded to five
									// digits so that string order follows numeric order within a
									// series: documents 7 and 42 of series A give A-00007 and
									// A-00042, which sort correctly, where A-7 would sort after
									// A-42. documento_ must parse as an int.
									String doc_a = item1.get("serie_").trim() + "-" + String.format("%05d",Integer.valueOf(item1.get("documento_")));
									String doc_b = item2.get("serie_").trim() + "-" + String.format("%05d",Integer.valueOf(item2.get("documento_")));
									if (orderASC)
										result = doc_a.compareTo(doc_b);
									else
										result = doc_b.compareTo(doc_a);
									header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: N" + "\u00ba"+"Doc.)");
									break;
								case ORDEN_FECHA://Fecha
									// When either date fails to parse the pair counts as equal,
									// and since Collections.sort is stable those lines keep their
									// relative order.
									result=0;
									try {
										dt1 = ERPMobile.dateFormat.parse(item1.get("fecha"));
										dt2 = ERPMobile.dateFormat.parse(item2.get("fecha"));
								if (orderASC) {
									result = (dt1.compareTo(dt2));
								} else {
									result = (dt2.compareTo(dt1));
								}
									}catch(Exception e){

									}
									header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: Fecha)");
									break;
								case ORDEN_CODIGO://Código artículo
									if (orderASC) {
										result = (item1.get("articulo_").compareTo(item2.get("articulo_")));
									} else
										result = (item2.get("articulo_").compareTo(item1.get("articulo_")));
									header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: Cod.)");
									break;
								// Only this mode flips orderASC, once per click after the sort.
								case ORDEN_NOMBRE://Nombre artículo
									if (orderASC) {
										result = (item1.get("concepto").compareTo(item2.get("concepto")));
									} else {
										result = (item2.get("concepto").compareTo(item1.get("concepto")));
									}
									header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: Nombre)");
									break;
							}
							return result;
						}
					});
					// Worked cycle from orderASC false with no other header clicked: clicks one to
					// four sort by document, date, code and name descending, the fourth click sets
					// orderASC true, and clicks five to eight repeat the cycle ascending. The
					// other headers flip the same flag, which shifts the direction of this cycle.
					if (orderArt % 4 == ORDEN_NOMBRE) orderASC = !orderASC;
					orderArt++;
					lineasVentasAdapter.notifyDataSetChanged();
				}
			});

			header_cantidad.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>() {

						public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {

							// orderASC is shared by all headers, so the direction depends on
							// earlier clicks on any header, and it flips after each sort here;
							// each cantidad must parse as a double.
							if (orderASC) {
								return (Double.valueOf(item1.get("cantidad")).compareTo(Double.valueOf(item2.get("cantidad"))));
							} else {

								return Double.valueOf(item2.get("cantidad")).compareTo(Double.valueOf(item1.get("cantidad")));
							}
						}
					});
					// Resets the article header label, dropping any sort-mode suffix the article
					// header left there.
					header_articulo.setText(getResources().getString(R.string.articulo));
					orderASC = !orderASC;
					lineasVentasAdapter.notifyDataSetChanged();
				}
			});

			header_pvp.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>() {

						public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {

							if (orderASC) {
								// Same pattern as the quantity header, applied to precio.
								return (Double.valueOf(item1.get("precio")).compareTo(Double.valueOf(item2.get("precio"))));
							} else {

								return Double.valueOf(item2.get("precio")).compareTo(Double.valueOf(item1.get("precio")));

							}
						}
					});

					header_articulo.setText(getResources().getString(R.string.articulo));
					orderASC = !orderASC;
					lineasVentasAdapter.notifyDataSetChanged();
				}
			});


			header_dto.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>() {

						public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {
							if (orderASC) {
								return (Double.valueOf(item1.get("imp_dto")).compareTo(Double.valueOf(item2.get("imp_dto"))));
							} else {

								return Double.valueOf(item2.get("imp_dto")).compareTo(Double.valueOf(item1.get("imp_dto")));

							}
						}
					});

					header_articulo.setText(getResources().getString(R.string.articulo));
					orderASC = !orderASC;
					lineasVentasAdapter.notifyDataSetChanged();
				}
			});

			header_total.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>() {

						public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {

							if (orderASC) {
								// This header is bound to the view with the base id and sorts by
								// the base field.
								return (Double.valueOf(item1.get("base")).compareTo(Double.valueOf(item2.get("base"))));
							} else {

								return Double.valueOf(item2.get("base")).compareTo(Double.valueOf(item1.get("base")));
							}
						}
					});
					header_articulo.setText(getResources().getString(R.string.articulo));
					orderASC = !orderASC;
					lineasVentasAdapter.notifyDataSetChanged();
				}
			});
			//Mostramos los totales de la lista
			try {
				// Returning here skips only the totals; the header click handlers are already in
				// place.
				if (!totalizar)
					return;

				total_cant = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_total_cantidad);
				total_dto = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_total_dto);
				total_total = (TextView) getActivity().findViewById(R.id.cliente_ventas_tv_total_total);

				DecimalFormat df2 = ERPMobile.doble2dec;
				// Totals come from the adapter under cantidad, dto and base, and each is rounded
				// to two decimals before formatting. A missing key throws at that view, and the
				// inner catch leaves that view and the ones after it unset.
				HashMap<String, Double> totales = lineasVentasAdapter.getTotales();
				//Redondeamos el total
				try {
					total_cant.setText(df2.format(ERPMobile.Redondear(totales.get("cantidad").doubleValue(), 2)));
					total_dto.setText(df2.format(ERPMobile.Redondear(totales.get("dto").doubleValue(), 2)));
					total_total.setText(df2.format(ERPMobile.Redondear(totales.get("base").doubleValue(), 2)));

				} catch (Exception e) {
				}

			} catch (Exception e) {
				Log.e("ERPMobile", e.getMessage());
			}
		}catch(Exception e) {
			Log.e("ERPMobile",e.getMessage());
		}
	}

	 /**
	  * getItemDoc turns the row at this position into a TDocumento. Its type, series, number,
	  * invoice series and number, and invoiced flag go to Documento as extras, with
	  * KEY_ACTIVITY_RETURN set true. Any failure, such as a null series, is logged and nothing
	  * opens.
	  */
	 @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// Obtenemos el objeto en la posición por la que se ha clicado
		try{

			TDocumento Documento1 = lineasVentasAdapter.getItemDoc(position);
			
			Intent abrirDocumento = new Intent(getActivity(), Documento.class);
			abrirDocumento.putExtra("KEY_TIPO", Documento1.getTipo_());
			abrirDocumento.putExtra("KEY_SERIE", Documento1.getSerie().getSerie_());
			abrirDocumento.putExtra("KEY_DOCUMENTO", Documento1.getDocumento_());
			abrirDocumento.putExtra("KEY_SERIE_FAC", Documento1.getSerieFac().getSerie_());
			abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", Documento1.getDocumento_fac());
			abrirDocumento.putExtra("KEY_FACTURADO", Documento1.isFacturado());
			abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
			startActivity(abrirDocumento);
			
			
		}catch(Exception e)
		{
			Log.e("ERPMobile", "Error en UltimasVentasClientePorArticuloFragment::onListItemClick ",e);
		}
	}
}

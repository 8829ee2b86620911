/*
 * Lists a customer's past sales grouped by article, loading the rows on a background executor and
 * handing them to the UI thread through a main-looper Handler. onActivityCreated reads the
 * customer id, switches the activity to the grouped header row, adds an empty view and caches the
 * header and total TextViews. onResume shows a loader, starts cargarVentas and wires header clicks
 * that sort the shared row list in place. cargarVentas replaces the list and adapter off the main
 * thread, then posts the adapter, the totals and the loader hiding to the UI thread. Tapping a row
 * opens the per-article sales fragment for that article in the lower container and adds it to the
 * back stack.
 */
package com.galriren.fragments.clientes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.galriren.adapters.VentasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.erp.Cliente;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UltimasVentasClienteAgrupadasArticuloFragment extends ListFragment {

	/**
	 * Set from getActivity in onActivityCreated, so it stays null until then; the background load
	 * and all click handlers use it.
	 */
	private Activity mActivity;

	private VentasAdapter lineasVentasAdapter;
	/**
	 * Rows as string maps; the keys read here are serie_, documento_, fecha, articulo_, concepto,
	 * cantidad, imp_dto and base. The adapter is built over this same list, so sorting it in place
	 * and calling notifyDataSetChanged reorders the visible rows. It is null until the first load
	 * assigns it.
	 */
	private ArrayList<HashMap<String, String>> listaLineasVenta;
	
	/**
	 * Replaced by a new single-thread executor in onActivityCreated, so one set earlier through
	 * setExecutor is overwritten.
	 */
	private Executor executorService;
    private Handler mainHandler;
	
	private TextView header_articulo;
	private TextView header_cantidad;
	private TextView header_dto;
	private TextView header_total;

	private TextView total_cant;
	private TextView total_cant_titulo;
	private TextView total_dto;
	private TextView total_total;

	String articulo_;
	/**
	 * Comes from the KEY_CLIENTE argument; it is used for the query and passed on to the
	 * per-article fragment.
	 */
	int cliente_;
    
    /**
     * Sort keys for the article header; orderArt % 4 picks one, so repeated clicks cycle document,
     * date, code, name.
     */
    private final int ORDEN_DOCUMENTO = 0;
    private final int ORDEN_FECHA = 1;
    private final int ORDEN_CODIGO = 2;
    private final int ORDEN_NOMBRE = 3;
    /**
     * Only orderArt % 4 is read, so the counter just keeps growing with each click.
     */
    private int orderArt = ORDEN_DOCUMENTO;
    /**
     * Shared by all four header handlers. Quantity, discount and total flip it on every click,
     * while the article header flips it only after a name sort. Starting from false, article
     * clicks give document, date, code and name in descending order, and the fifth click gives
     * document ascending.
     */
    private boolean orderASC = false;

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
		mActivity = getActivity();
		// One try covers the whole setup, so the first failure logs and leaves every field after
		// it unassigned.
		try {
			// Bundle.getInt gives 0 when the key is absent; missing arguments throw and reach the
			// catch below.
			cliente_ = getArguments().getInt("KEY_CLIENTE");

			// The activity layout holds both header rows: this view shows the grouped one and
			// hides the per-line one.
			LinearLayout layout_header_lineas = (LinearLayout) mActivity.findViewById(R.id.cliente_ventaslin_header_listview_ventas);
			LinearLayout layout_header_agr = (LinearLayout) mActivity.findViewById(R.id.cliente_ventasagr_header_listview_ventas);
			layout_header_agr.setVisibility(View.VISIBLE);
			layout_header_lineas.setVisibility(View.GONE);
			
			/*
			 * Vacio
			 */
            View emptyView = mActivity.getLayoutInflater().inflate(R.layout.item_empty, null);
            ((TextView) emptyView).setText(getResources().getString(R.string.no_ultimas_ventas));
            ((ViewGroup) getListView().getParent()).addView(emptyView);
            // The empty view is added to the list's parent so the ListView can show it in place of
            // the list when the adapter has no rows.
            getListView().setEmptyView(emptyView);

			// poner títulos
			try {
				TextView titulo=(TextView) mActivity.findViewById(R.id.cliente_ventas_tv_cabecera_titulo);
				titulo.setText(getResources().getString(R.string.ultimas_ventas_agrupadas_articulo));
			} catch (Exception e) {}
			try {
				TextView tv_titulo_listado=(TextView) mActivity.findViewById(R.id.cliente_ventas_tv_listado_titulo);
				tv_titulo_listado.setText(getResources().getString(R.string.ultimas_ventas_agrupadas_articulo));
			} catch (Exception e) {}

			header_articulo = (TextView) mActivity.findViewById(R.id.cliente_ventasagr_tv_articulo);
			// The article sort handler appends the current order to this label, and the other
			// handlers reset it to this text.
			header_articulo.setText(getResources().getString(R.string.articulo));
			header_cantidad = (TextView) mActivity.findViewById(R.id.cliente_ventasagr_tv_cantidad);
			header_dto = (TextView) mActivity.findViewById(R.id.cliente_ventasagr_tv_dto);
			header_total = (TextView) mActivity.findViewById(R.id.cliente_ventasagr_tv_base);

			// tv de totales
			total_cant_titulo = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_cantidad_titulo);
			total_cant = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_cantidad);
			// The quantity total and its title are made visible here for the grouped view.
			total_cant_titulo.setVisibility(View.VISIBLE);
			total_cant.setVisibility(View.VISIBLE);
			total_cant = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_cantidad);
			total_dto = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_dto);
			total_total = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_total);

		} catch (Exception e) {
			Log.e("ERPMobile","Error en UltimasVentasClienteAgrupadasArticuloFragment::onActivityCreated " ,e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Hidden only by the runnable that cargarVentas posts once loading ends.
		ERPMobile.mostrarLoader(mActivity, R.string.cargando_datos);

		cargarVentas();
	
		header_articulo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			        	
				 Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>()
			        {
			                @Override
			                public int compare(HashMap<String, String> i1, HashMap<String, String> i2)
			                {
	                            	int retval = -1;
	    							// The label is set inside compare, so it changes only when the
	    							// sort compares something; with fewer than two rows it keeps
	    							// its old text.
	    							switch (orderArt % 4) {
	    							case ORDEN_DOCUMENTO:
	                                    // The number is zero-padded to five digits so string order
	                                    // matches numeric order within a series: "A-00009" sorts
	                                    // before "A-00010", whereas "A-9" would sort after "A-10".
	                                    String a = i1.get("serie_").trim() + "-" + String.format("%05d", Integer.valueOf(i1.get("documento_")));
	                                    String b = i2.get("serie_").trim() + "-" + String.format("%05d", Integer.valueOf(i2.get("documento_")));
	                                    if(orderASC){
			                            retval = a.compareTo(b);	                                    	
			                        }else{
			                            retval = b.compareTo(a);	                                    	
			                        }    
	                                header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: N\u00baDoc.)");
	                                break;
	    							case ORDEN_FECHA:
	    								// Starts at 0, so a pair whose dates fail to parse counts
	    								// as equal and keeps its relative place.
	    								retval=0;
		                            	try {
		                                    Date dt1 = ERPMobile.dateFormat.parse(i1.get("fecha"));
		                                    Date dt2 = ERPMobile.dateFormat.parse(i2.get("fecha"));
			                                if(orderASC){
			                                    retval = dt1.compareTo(dt2);	                                    	
			                                }else{
			                                    retval = dt2.compareTo(dt1);	                                    	
			                                }	                            			
		                            	} catch (Exception e) {}

	                                header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: Fecha)");
		                        break;
	    							case ORDEN_CODIGO:
			                        if(orderASC){
			                        	// Plain String order, so codes compare character by
			                        	// character: "10" sorts before "9".
			                        	retval = i1.get("articulo_").compareTo(i2.get("articulo_"));
			                        }else{
			                         	retval = i2.get("articulo_").compareTo(i1.get("articulo_"));
			                        }
	                                header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: Cod.)");
			                        break;
	    							case ORDEN_NOMBRE:
			                        if(orderASC){
			                            retval = i1.get("concepto").compareTo(i2.get("concepto"));	                            	
			                        }else{
			                            retval = i2.get("concepto").compareTo(i1.get("concepto"));	                            	
			                        }
	                                header_articulo.setText(getResources().getString(R.string.articulo) + "  (Ord: Nombre)");
			                        break;
			                    }
			                	return retval;
			                }
			        });
					// Advanced after sorting, so the order used on this click is the one chosen by
					// the previous value and the next click moves on to the next order. The name
					// order flips orderASC once, after its sort.
					if (orderArt % 4 == ORDEN_NOMBRE) orderASC=!orderASC;
					orderArt++;
					lineasVentasAdapter.notifyDataSetChanged();
			}
		});
		header_cantidad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>()
	                {
	                        @Override
	                        public int compare(HashMap<String, String> i1, HashMap<String, String> i2)
	                        {
                                // orderASC is read during the sort and flipped only afterwards, so
                                // a click sorts in the current direction and the next click sorts
                                // the other way.
                                if(orderASC){
	                                return  Double.valueOf(i1.get("cantidad")).compareTo(Double.valueOf(i2.get("cantidad")));                                    	
                                }else{
                                	 return Double.valueOf(i2.get("cantidad")).compareTo(Double.valueOf(i1.get("cantidad")));
                                }	  
	                        }
	                });

				// Reset because the list is no longer in one of the article orders.
				header_articulo.setText(getResources().getString(R.string.articulo));
				orderASC=!orderASC;
				lineasVentasAdapter.notifyDataSetChanged();
			}
		});
		header_dto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>()
	                {
	                        @Override
	                        public int compare(HashMap<String, String> i1, HashMap<String, String> i2)
	                        {
                                if(orderASC){
                                	// Same scheme as quantity, using the row's imp_dto value.
                                	return Double.valueOf(i1.get("imp_dto")).compareTo(Double.valueOf(i2.get("imp_dto")));                                    	
                                }else{
	                                return Double.valueOf(i2.get("imp_dto")).compareTo(Double.valueOf(i1.get("imp_dto")));
                                }	                            	
	                        }
	                });

				header_articulo.setText(getResources().getString(R.string.articulo));
				orderASC=!orderASC;
				lineasVentasAdapter.notifyDataSetChanged();
			}
		});
		header_total.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Collections.sort(listaLineasVenta, new Comparator<HashMap<String, String>>()
	                {
	                        @Override
	                        public int compare(HashMap<String, String> i1, HashMap<String, String> i2)
	                        {
                                if(orderASC){
	                                // Same scheme, using the row's base value.
	                                return Double.valueOf(i1.get("base")).compareTo(Double.valueOf(i2.get("base")));	                                    	
                                }else{
	                                return Double.valueOf(i2.get("base")).compareTo(Double.valueOf(i1.get("base")));
                                }	                                
	                        }
	                });

				header_articulo.setText(getResources().getString(R.string.articulo));
				orderASC=!orderASC;
				lineasVentasAdapter.notifyDataSetChanged();
			}
		});

	}

    // Allows injecting the executor
    public void setExecutor(Executor executor) {
        // onActivityCreated assigns its own executor, so an injected one takes effect only if set
        // after that and before onResume calls cargarVentas.
        this.executorService = executor;
    }

    // Allows injecting the handler
    public void setMainHandler(Handler handler) {
        // Same ordering rule as setExecutor: onActivityCreated overwrites this field with a new
        // main-looper Handler.
        this.mainHandler = handler;
    }

	/**
	 * The database open, the query and the adapter construction run on the executor thread. Only
	 * setting the adapter, the totals and hiding the loader are posted back. With the default
	 * single-thread executor, a second call waits until the first load has finished.
	 */
	public void cargarVentas(){
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Background work (DB query)
                ERPMobile.openDBRead();
                DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
                // Replaces the field's reference; the header handlers read the field when clicked,
                // so they sort the newest list.
                listaLineasVenta = dsLineaDocumento.loadLineasVentaClienteAgrupadasArticulo(cliente_);
                lineasVentasAdapter = new VentasAdapter(mActivity, listaLineasVenta);

                // Switch back to main thread to update UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setListAdapter(lineasVentasAdapter);
                        showTotales();
                        ERPMobile.ocultarLoader(mActivity);
                    }
                });
            }
        });
	}
	
	/**
	 * Reads the cantidad, dto and base sums from the adapter, rounds each to two places and
	 * formats it with doble2dec. Nothing happens before an adapter exists, and a missing key
	 * throws and is only logged.
	 */
	public void showTotales(){
		try {
			if(lineasVentasAdapter!=null){
				HashMap<String, Double> totales;
				totales = lineasVentasAdapter.getTotales();
				DecimalFormat df2 = ERPMobile.doble2dec;
				
				total_cant.setText(df2.format(ERPMobile.Redondear(totales.get("cantidad").doubleValue(),2)));
				total_dto.setText(df2.format(ERPMobile.Redondear(totales.get("dto").doubleValue(),2)));
				total_total.setText(df2.format(ERPMobile.Redondear(totales.get("base").doubleValue(),2)));
			}
		} catch (Exception e) {
			Log.e("ERPMobile","Error en UltimasVentasClienteAgrupadasArticuloFragment::showtotales " ,e);
		}
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		try {
			// poner título
			TextView tv_titulo_listado=(TextView) listView.getRootView().findViewById(R.id.cliente_ventas_tv_listado_titulo);
			tv_titulo_listado.setText(getResources().getString(R.string.ultimas_ventas_articulo));

			LinearLayout layout_contenido = (LinearLayout) listView.getRootView().findViewById(R.id.cliente_ventas_layout_ultimas_ventas);
			LinearLayout layout_contenido_lineas_docs = (LinearLayout) listView.getRootView().findViewById(R.id.cliente_ventas_layout_ultimas_lineas_venta);
			layout_contenido.setVisibility(View.GONE);
			layout_contenido_lineas_docs.setVisibility(View.VISIBLE);

			// The position indexes the list in its current sorted order, so after a header sort it
			// still gives the row that was tapped.
			HashMap<String, String> item = lineasVentasAdapter.getItem(position);

			Bundle args = new Bundle();
			args.putString("KEY_ARTICULO",item.get("articulo_").toString());
			args.putString("KEY_CONCEPTO",item.get("concepto").toString());
			args.putInt("KEY_CLIENTE", cliente_);
			args.putBoolean("KEY_TOTALIZAR", true);
			
			// The host must be a Cliente activity; any other host throws a cast exception, which
			// is logged.
			FragmentManager fm = ((Cliente) mActivity).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The same tag is reused on every tap, so an earlier lines fragment is found, detached
			// and replaced under that tag.
			Fragment fgUltimasVentas = fm.findFragmentByTag("Líneas de venta a cliente");

			if(fgUltimasVentas != null) ft.detach(fgUltimasVentas);
			UltimasVentasClientePorArticuloFragment ultVentasArticuloClienteFrag =  new UltimasVentasClientePorArticuloFragment();
			ultVentasArticuloClienteFrag.setArguments(args);

			ft.replace(R.id.cliente_ventas_layout_ultimas_lineas_venta, ultVentasArticuloClienteFrag, "Líneas de venta a cliente");
			// With the transaction on the back stack, Back undoes the fragment replace; the layout
			// visibility changes above are outside the transaction.
			ft.addToBackStack(null);
			ft.commit();

			layout_contenido.setTag("Artículos vendidos a cliente");
			
			// renderiza el menú
			mActivity.invalidateOptionsMenu();


		} catch (Exception e) {
			Log.e("ERPMobile","Error en UltimasVentasClienteAgrupadasArticuloFragment::onListItemClick " ,e);
		}
	}

}

/*
 * Shows a customer's recent sale documents in a RecyclerView, loading them on a worker thread and
 * then attaching the adapter, sort handlers and totals on the main thread. onCreateView inflates
 * the layout, creates the executor and main-thread handler, and finds the header and total views
 * in the hosting activity. Each onResume shows a loader and calls setupRecyclerView, whose worker
 * builds the adapter and posts the UI steps back. Header clicks re-sort the documentosVenta list
 * in place with one shared direction flag, and tapping a row opens that document in the Documento
 * activity.
 */
package com.galriren.fragments.clientes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.DocumentosAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSDocumento;
import com.galriren.erp.Documento;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UltimasVentasClientePorDocumentosFragment extends Fragment implements DocumentosAdapter.OnItemClickListener{
	private TextView header_articulo, header_documento, header_dto, header_base, header_iva, header_total;
	private TextView total_dto, total_total, total_cant, total_cant_titulo;
	private DocumentosAdapter documentosVentaAdapter;
	private ArrayList<HashMap<String, String>> documentosVenta;
	private RecyclerView recyclerView;
	/**
	 * Captured in onCreateView and used by the worker thread to build the adapter.
	 */
	private Activity mActivity;
	private Executor executorService;
	private Handler mainHandler;
	private int cliente_;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.documentos_recyclerview_fragment, container, false);

		// These are created anew each time the view is created, so an executor or handler passed
		// to the setters before onCreateView is replaced. Only a setter call made after
		// onCreateView and before onResume affects the load.
		executorService = Executors.newSingleThreadExecutor();
		mainHandler = new Handler(Looper.getMainLooper());

		mActivity = getActivity();

        try {
			recyclerView = (RecyclerView) view.findViewById(R.id.rvDocumentos);
			cliente_ = getArguments().getInt("KEY_CLIENTE");

			TextView titulo = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_cabecera_titulo);
			titulo.setText(getResources().getString(R.string.ultimas_ventas_documento));
			header_articulo = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_articulo);
			header_articulo.setText(getResources().getString(R.string.articulo));
			header_documento = (TextView) mActivity.findViewById(R.id.cliente_ventasdoc_tv_documento);
			header_base = (TextView) mActivity.findViewById(R.id.cliente_ventasdoc_tv_base);
			header_iva = (TextView) mActivity.findViewById(R.id.cliente_ventasdoc_tv_iva);
			header_dto = (TextView) mActivity.findViewById(R.id.cliente_ventasdoc_tv_dto);
			header_total = (TextView) mActivity.findViewById(R.id.cliente_ventasdoc_tv_total);
			// The quantity total is hidden because this screen fills only the discount and base
			// totals.
			total_cant_titulo = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_cantidad_titulo);
			total_cant = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_cantidad);
			//Ocultar cantidad totalizada
			total_cant_titulo.setVisibility(View.INVISIBLE);
			total_cant.setVisibility(View.INVISIBLE);
			total_dto = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_dto);
			total_total = (TextView) mActivity.findViewById(R.id.cliente_ventas_tv_total_total);

		}catch(Exception e) {
			Log.e("ERPMobile",e.getMessage());
		}

		return  view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The loader shown here is hidden by the posted main-thread step once the adapter is
		// attached.
		ERPMobile.mostrarLoader(mActivity,R.string.cargando_datos);

		setupRecyclerView();
	}

	public void setExecutor(Executor executor) {
		executorService = executor;
	}

	public void setMainHandler(Handler handler) {
		mainHandler = handler;
	}

	private void setupRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		recyclerView.addItemDecoration(new DividerItemDecoration(mActivity,DividerItemDecoration.VERTICAL));

		try
		{
			// Read again into a final local so the anonymous Runnable can capture it.
			final int cliente_ = getArguments().getInt("KEY_CLIENTE");
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					ERPMobile.openDBRead();
					final DSDocumento dsDocumento = new DSDocumento();
					// The same -1, empty-string and 100 arguments are repeated in the totals call
					// below.
					documentosVenta  = dsDocumento.loadDocumentosLigero(-1, -1, cliente_, "", "", 100);
					// The list and adapter are assigned on the worker thread before the post
					// below, so the main-thread Runnable sees them already set.
					documentosVentaAdapter = new DocumentosAdapter(mActivity, documentosVenta);
					documentosVentaAdapter.setOnItemClickListener(UltimasVentasClientePorDocumentosFragment.this);
					//Obtenemos y guardamos los totales
					documentosVentaAdapter.setTotales(dsDocumento.loadTotalesDocumentosLigero(-1, -1, cliente_, "", "", 100, true,"", "", ""));
					// The RecyclerView and header views are touched only on the main thread.
					// configureSorting runs after the adapter is set because sortDocumentos sorts
					// documentosVenta and notifies the adapter, so headers clicked before this
					// point do nothing.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							recyclerView.setAdapter(documentosVentaAdapter);
							configureSorting();
							showTotales();

							ERPMobile.ocultarLoader(mActivity);
						}
					});
				}
			});

		}catch(Exception e) {
			Log.e("ERPMobile", e.getMessage());
		}
	}
	/**
	 * Shared by all headers and flipped after every sort: starting true, the first click on any
	 * header sorts ascending and the next click on any header sorts descending.
	 */
	private boolean orderASC = true;

	private void configureSorting() {
		header_documento.setOnClickListener(v -> sortDocumentos("serie_", "documento_"));
		header_base.setOnClickListener(v -> sortDocumentos("base"));
		header_iva.setOnClickListener(v -> sortDocumentos("iva"));
		header_dto.setOnClickListener(v -> sortDocumentos("dto"));
		header_total.setOnClickListener(v -> sortDocumentos("total"));
	}

	/**
	 * Compares the given fields in order and moves to the next only on a tie, so serie_ then
	 * documento_ sorts by series and then by number. Values are compared as strings, so for
	 * example "10.00" sorts before "9.00", and each field must be present in every row.
	 */
	private void sortDocumentos(final String... fields) {
		Collections.sort(documentosVenta, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {
				int result = -1;
				for (String field : fields) {
					if (orderASC) {
						result = item1.get(field).compareTo(item2.get(field));
					} else {
						result = item2.get(field).compareTo(item1.get(field));
					}
					if (result != 0) {
						break;
					}
				}
				return result;
			}
		});
		orderASC = !orderASC;
		documentosVentaAdapter.notifyDataSetChanged();
	}


	/**
	 * Only the dto and base totals are shown, and total_total displays the base value; a missing
	 * key throws and is logged.
	 */
	private void showTotales() {
		try {
			DecimalFormat df2 = ERPMobile.doble2dec;

			if (documentosVentaAdapter != null) {

				HashMap<String, Double> totales = documentosVentaAdapter.getTotales();
				total_dto.setText(df2.format(ERPMobile.Redondear(totales.get("dto").doubleValue(), 2)));
				total_total.setText(df2.format(ERPMobile.Redondear(totales.get("base").doubleValue(), 2)));
			}
		}catch(Exception e) {
			Log.e("ERPMobile",e.getMessage());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaching lets the RecyclerView drop the adapter when the view is torn down; the next
		// onResume attaches a new one.
		recyclerView.setAdapter(null);
	}

@Override
public void onItemClick(HashMap<String, String> item) {

    // Obtenemos el objeto en la posición por la que se ha clicado
    try{

        // The row comes from the adapter's getPosition and getItem, not from the item argument.
        // Besides the extras sent by the per-article screen, this also passes warehouse and
        // shipping method. Any failure, such as a null warehouse, is logged and nothing opens.
        TDocumento Documento1 = documentosVentaAdapter.getItem(documentosVentaAdapter.getPosition());

        Intent abrirDocumento = new Intent(mActivity, Documento.class);
        abrirDocumento.putExtra("KEY_TIPO", Documento1.getTipo_());
        abrirDocumento.putExtra("KEY_SERIE", Documento1.getSerie().getSerie_());
        abrirDocumento.putExtra("KEY_DOCUMENTO", Documento1.getDocumento_());
        abrirDocumento.putExtra("KEY_SERIE_FAC", Documento1.getSerieFac().getSerie_());
        abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", Documento1.getDocumento_fac());
        abrirDocumento.putExtra("KEY_ALMACEN", Documento1.getAlmacen().getAlmacen_());
        abrirDocumento.putExtra("KEY_FORMAENVIO", Documento1.getFormaEnvio().getFormaenvio_());
        abrirDocumento.putExtra("KEY_FACTURADO", Documento1.isFacturado());
        abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
        startActivity(abrirDocumento);


    }catch(Exception e)
    {
        Log.e("ERPMobile", "Error en UltimasVentasClientePorDocumentosFragment::onListItemClick ",e);
    }
	}
}

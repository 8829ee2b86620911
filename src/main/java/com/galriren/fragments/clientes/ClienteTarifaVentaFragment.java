/*
 * Shows, in a single-choice list, the sales tariff lines for the client of the host Cliente
 * activity. On each resume it shows a loader. If bit 8 of the seller's tariff permissions is set,
 * it reads the lines on the activity's executor and posts the adapter to the main thread.
 * Otherwise it clears the list and turns the empty view into a no-permission message.
 */
package com.galriren.fragments.clientes;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.ClienteTarifaVentaAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TTarifaVenta;
import com.galriren.datasources.DSTarifaVenta;
import com.galriren.erp.Cliente;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ClienteTarifaVentaFragment extends Fragment {

    private ArrayList<TTarifaVenta> alistTarifaVentas;
    private ClienteTarifaVentaAdapter adpTarifaVenta;
    private ListView lvTarifasVenta;
    private Cliente mClienteActivity;
    /**
     * Static field, replaced in onCreateView by the host activity's Cliente, shared by every
     * instance.
     */
    public static TCliente Cliente;
    private Executor executorService;
    private Handler mainHandler;

    @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	View view = inflater.inflate(R.layout.cliente_tarifas_venta, container, false);
   		/////////////////////////////////////
		// Recuperamos los valores pasados //
		/////////////////////////////////////
    	setHasOptionsMenu(true);
    	// The host must be the Cliente activity, which supplies the client, the executor and the
    	// main-thread handler.
    	mClienteActivity = (Cliente) getActivity();
		Cliente = mClienteActivity.Cliente;
		executorService = mClienteActivity.getExecutorService();
		mainHandler = mClienteActivity.getMainHandler();

		/////////////////////////////////////
		// Referencias a los controles //
		/////////////////////////////////////
		lvTarifasVenta = view.findViewById(R.id.lv_cliente_listatarifas);
		// Added to the list's parent and registered as the empty view, it shows while there is no
		// adapter or no rows; cargarTarifasVenta may rewrite its text.
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
		((TextView)emptyView).setText(getResources().getString(R.string.notarifas));
		((ViewGroup)lvTarifasVenta.getParent()).addView(emptyView);
		lvTarifasVenta.setEmptyView(emptyView);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Single choice mode with clicking turned off is reapplied on every resume, before the
			// reload.
			lvTarifasVenta.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lvTarifasVenta.setClickable(false);
			ERPMobile.mostrarLoader(mClienteActivity, R.string.cargando_datos);
			cargarTarifasVenta();
		}
		catch (Exception ex) {
			Log.e("ERPMobile", ex.getMessage());
		}
	}

    private void cargarTarifasVenta() {
    	try {
    		// For example, getPtarifascliente() of 9 gives 9 & 8 = 8 and loads, while 7 gives 0
    		// and takes the no-permission path.
    		if ((ERPMobile.vendedor.getPtarifascliente() & 8) == 8) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						ERPMobile.openDBRead();
						// The client's special prices are the lines of its discount table.
						alistTarifaVentas = new DSTarifaVenta().loadTarifasVenta(Cliente.getTabladtos_());
						adpTarifaVenta = new ClienteTarifaVentaAdapter(getActivity(), alistTarifaVentas);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								lvTarifasVenta.setAdapter(adpTarifaVenta);
								ERPMobile.ocultarLoader(mClienteActivity);
							}
						});
					}
				});
    		} else {
				// Clearing the adapter lets the empty view show, and its text becomes the
				// permission message built from the seller's login and the consult-tariffs action
				// name.
				lvTarifasVenta.setAdapter(null);
				((TextView)lvTarifasVenta.getEmptyView()).setText(getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_tarifas)));
				ERPMobile.ocultarLoader(mClienteActivity);
			}
    	} catch (Exception ex) {
    		Log.e("ERPMobile", "Error al cargar las tarifas de venta", ex);
    	}
    }
}

/*
 * Loads the client's portfolio movements on the Cliente activity's executor and shows them in a
 * ListView filtered by sEstado. onResume and each filter choice show the loader and call
 * cargarCartera. Its background runnable stores the movements on the static Cliente, builds the
 * adapter, and posts to the main handler. The posted code sets the adapter, refreshes the totals
 * and hides the loader. Without the portfolio permission, the list is cleared and its empty view
 * shows a no-permission message instead.
 */
package com.galriren.fragments.clientes;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.MovimientoCarteraAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.erp.Cliente;
import com.galriren.erp.R;

import java.util.concurrent.Executor;

/**
 * Portfolio tab of the client screen: the client's collection movements (due dates, collections
 * and advance payments) from DSMovimientoCartera, with the debit, credit and balance totals. The
 * menu chooses pending, collected or all movements.
 */
public class ClienteCarteraFragment extends Fragment {

	/**
	 * Static and shared; onCreateView replaces it with the activity's client, and the background
	 * load writes the movements onto it.
	 */
	public static TCliente Cliente = new TCliente();
	private Cliente mClienteActivity;

	private ListView lvCartera;
	private TextView tv_debe, tv_haber, tv_total;
	private MovimientoCarteraAdapter adpCartera;
	// Filtro de estado de DSMovimientoCartera.loadCobros: "Pendientes", "Cobrados" o "Todos".
	private String sEstado = "Pendientes";

	/**
	 * Borrowed from the activity in onCreateView, which must run before onResume calls
	 * cargarCartera.
	 */
	private Executor executorService;
	private Handler mainHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cliente_cartera, container, false);
		setHasOptionsMenu(true);

		mClienteActivity = (Cliente) getActivity();
		Cliente = mClienteActivity.Cliente;
		executorService = mClienteActivity.getExecutorService();
		mainHandler = mClienteActivity.getMainHandler();

		lvCartera = view.findViewById(R.id.lv_cliente_cartera);
		tv_debe = view.findViewById(R.id.cliente_cartera_tv_debe);
		tv_haber = view.findViewById(R.id.cliente_cartera_tv_haber);
		tv_total = view.findViewById(R.id.cliente_cartera_tv_total);

		// Added to the list's parent so that setEmptyView can show it whenever the adapter is null
		// or has no rows.
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
		((TextView) emptyView).setText(getResources().getString(R.string.nomovimientos));
		((ViewGroup) lvCartera.getParent()).addView(emptyView);
		lvCartera.setEmptyView(emptyView);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shown before the asynchronous load; hidden either in the posted UI update or in the
		// no-permission branch.
		ERPMobile.mostrarLoader(mClienteActivity, R.string.cargando_cobros);
		cargarCartera();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.cliente_cartera, menu);
		int id = R.id.cliente_cartera_menu_todos;
		if (sEstado.equals("Pendientes")) id = R.id.cliente_cartera_menu_pendientes;
		else if (sEstado.equals("Cobrados")) id = R.id.cliente_cartera_menu_cobrados;
		menu.findItem(id).setChecked(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.cliente_cartera_menu_pendientes) sEstado = "Pendientes";
		else if (id == R.id.cliente_cartera_menu_cobrados) sEstado = "Cobrados";
		else if (id == R.id.cliente_cartera_menu_todos) sEstado = "Todos";
		else return super.onOptionsItemSelected(item);
		// Makes onCreateOptionsMenu run again, so the check mark follows the new sEstado.
		getActivity().invalidateOptionsMenu();
		ERPMobile.mostrarLoader(mClienteActivity, R.string.cargando_cobros);
		cargarCartera();
		return true;
	}

	private void cargarCartera() {
		try {
			// Bit 8 of the due-date permissions allows viewing the portfolio.
			if ((ERPMobile.vendedor.getPvencimientos() & 8) == 8) {
				// For example, 12 & 8 = 8 loads the data, while 7 & 8 = 0 takes the no-permission
				// branch.
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						// Like the other tabs, the database stays open here: closing it would cut off
						// the loads of the tabs running on other threads.
						ERPMobile.openDBRead();
						// sEstado is read when the runnable runs, so the latest menu choice
						// applies.
						Cliente.setMovimientosCartera(new DSMovimientoCartera().loadCobros(Cliente.getCliente_(), "Todos", sEstado));
						// No movements gives a null adapter, which shows the empty view with zero
						// totals.
						final MovimientoCarteraAdapter adapter = (Cliente.getMovimientosCartera() == null) ? null
								: new MovimientoCarteraAdapter(getActivity(), Cliente.getMovimientosCartera());
						// Views are only touched on the main thread, so the results are handed
						// over through the handler.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								adpCartera = adapter;
								lvCartera.setAdapter(adpCartera);
								mostrarTotales();
								ERPMobile.ocultarLoader(mClienteActivity);
							}
						});
					}
				});
			} else {
				// Clears any rows left from an earlier load before the empty view's text is
				// replaced.
				lvCartera.setAdapter(null);
				((TextView) lvCartera.getEmptyView()).setText(getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_vencimientos)));
				ERPMobile.ocultarLoader(mClienteActivity);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "ClienteCarteraFragment:cargarCartera", e);
		}
	}

	/**
	 * Reads the "cantidad" entry of each adapter total and formats it to two decimals; all three
	 * totals are 0 when there is no adapter.
	 */
	private void mostrarTotales() {
		double debe = 0, haber = 0, total = 0;
		if (adpCartera != null) {
			debe = adpCartera.getTotalDebe().get("cantidad");
			haber = adpCartera.getTotalHaber().get("cantidad");
			total = adpCartera.getTotales().get("cantidad");
		}
		tv_debe.setText(ERPMobile.doble2dec.format(debe));
		tv_haber.setText(ERPMobile.doble2dec.format(haber));
		tv_total.setText(ERPMobile.doble2dec.format(total));
	}
}

/*
 * Lists the current client's contracts and opens the one tapped. Client, type and vendor are read
 * from the host activity's intent. When bit 0x08 of getPcuotas() is set, the matching contracts
 * load on the host's executor and the adapter is posted back to the main thread. Without that bit,
 * the empty view shows a no-permission message. The list reloads on every resume.
 */
package com.galriren.fragments.clientes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.ContratosLigeroAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContrato;
import com.galriren.datasources.DSContrato;
import com.galriren.erp.Cliente;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

public class ClienteContratosFragment extends Fragment {

	/**
	 * Static and shared between instances; onCreateView points it at the host activity's client.
	 */
	public static TCliente Cliente = new TCliente();
	private Cliente mClienteActivity;

	/**
	 * All three come from the launching intent and go to the contracts query. The two strings
	 * default to empty, so the query never receives null.
	 */
	private int cliente_;
	private String tipo_;
	private String vendedor_;

	private ListView lvContratos;
	private ContratosLigeroAdapter adpContratos;
	private ArrayList<HashMap<String,String>> alistContratos;


	private Executor executorService;
	private Handler mainHandler;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cliente_contratos, container, false);
		setHasOptionsMenu(true);

		this.cliente_ = this.getActivity().getIntent().getExtras().getInt("KEY_CLIENTE");
		this.tipo_ = this.getActivity().getIntent().getExtras().getString("KEY_TIPO");
		this.vendedor_ = this.getActivity().getIntent().getExtras().getString("KEY_VENDEDOR");

		if (this.tipo_ == null) this.tipo_ = "";
		if (this.vendedor_ == null) this.vendedor_ = "";

		this.mClienteActivity = (Cliente)this.getActivity();
		Cliente = ((Cliente)this.getActivity()).Cliente;

		executorService = this.mClienteActivity.getExecutorService();
		mainHandler = this.mClienteActivity.getMainHandler();

		this.lvContratos = (ListView)view.findViewById(R.id.lv_cliente_listacontratos);

		// Added to the list's parent so setEmptyView can show it whenever the adapter is empty or
		// absent.
		View emptyView = this.getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
		((TextView) emptyView).setText(this.getResources().getString(R.string.nocontratos));
		((ViewGroup) this.lvContratos.getParent()).addView(emptyView);
		this.lvContratos.setEmptyView(emptyView);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set on every resume; a new click listener replaces the old one.
		this.lvContratos.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		this.lvContratos.setClickable(true);
		this.lvContratos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				TContrato Contrato = (TContrato)adapterView.getItemAtPosition(position);
				abrirContrato(Contrato);

			}
		});

		// Each branch of cargarListaContratos that finishes normally hides this loader.
		ERPMobile.mostrarLoader(this.mClienteActivity, R.string.cargando_datos);
		cargarListaContratos();

	}

	private void cargarListaContratos() {
		try {
			// Bit 0x08 of getPcuotas() gates the list: 0x0C passes, while 0x04 & 0x08 = 0 takes
			// the no-permission branch.
			if ((ERPMobile.vendedor.getPcuotas() & 0x08) == 0x08) {
				// The query and the adapter are built on the executor thread; only setAdapter and
				// hiding the loader run on the main thread.
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						ERPMobile.openDBRead();
						DSContrato dsContrato = new DSContrato();
						alistContratos = dsContrato.loadContratosLigero(cliente_, tipo_, vendedor_);
						adpContratos = new ContratosLigeroAdapter(getActivity(), alistContratos);

						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								lvContratos.setAdapter(adpContratos);
								ERPMobile.ocultarLoader(mClienteActivity);
							}
						});
					}
				});
			} else {
				// With no adapter the empty view shows, and its text becomes the no-permission
				// message with the user's login.
				this.lvContratos.setAdapter(null);
				((TextView)this.lvContratos.getEmptyView()).setText(this.getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_contratos)));
				ERPMobile.ocultarLoader(mClienteActivity);
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "ClienteContratosFragment:cargarContratos", e);
		}
	}

	private void abrirContrato(TContrato ContratoAux) {
		Intent abrirContrato = new Intent(getActivity(), com.galriren.erp.Contrato.class);
		// Only the contract number is passed; no KEY_ACTIVITY_RETURN extra is set here, unlike in
		// the actions and contacts tabs.
		abrirContrato.putExtra("KEY_CONTRATO", ContratoAux.getContrato_());
		startActivity(abrirContrato);
	}
}

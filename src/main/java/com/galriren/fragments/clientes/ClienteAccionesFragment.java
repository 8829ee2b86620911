/*
 * Shows the current client's actions in a list and lets the user open one or start a new one.
 * onCreateView reads the client number from the host activity's intent and takes over the host
 * Cliente activity's client, executor and main-thread handler. It also adds an empty-list message.
 * On each onResume, item clicks are wired and the list is reloaded. If bit 0x08 of the vendor's
 * getPacc() is set, the query runs on the executor and the adapter is posted back to the main
 * thread; otherwise the empty view shows a no-permission text. Bit 0x04 decides whether the
 * new-action menu item is shown.
 */
package com.galriren.fragments.clientes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.AccionesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TCliente;
import com.galriren.datasources.DSAccion;
import com.galriren.erp.AccionEditar;
import com.galriren.erp.Cliente;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ClienteAccionesFragment extends Fragment {

	/**
	 * Static, so every instance shares it. onCreateView replaces it with the host activity's
	 * Cliente object, and onOptionsItemSelected reads the new action's client number from it.
	 */
	public static TCliente Cliente = new TCliente();
	private Cliente mClienteActivity;

	/**
	 * Client number from the launching intent's KEY_CLIENTE extra; cargarListaAcciones loads
	 * actions by this value.
	 */
	private int cliente_;
	private String tipo_;
	private String vendedor_;

	private ListView lvAcciones;
	private AccionesAdapter adpAcciones;
	private ArrayList<TAccion> alistAcciones;

	/**
	 * Both come from the host activity. The executor runs the database read off the main thread,
	 * and the handler posts the result back, since views may only be touched on the main thread.
	 */
	private Executor executorService;
	private Handler mainHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cliente_acciones, container, false);
		setHasOptionsMenu(true);

		// getExtras() must be non-null here. getInt falls back to 0 when KEY_CLIENTE is absent,
		// while missing string keys come back null and are replaced with empty strings below.
		this.cliente_ = this.getActivity().getIntent().getExtras().getInt("KEY_CLIENTE");
		this.tipo_ = this.getActivity().getIntent().getExtras().getString("KEY_TIPO");
		this.vendedor_ = this.getActivity().getIntent().getExtras().getString("KEY_VENDEDOR");

		if (this.tipo_ == null) this.tipo_ = "";
		if (this.vendedor_ == null) this.vendedor_ = "";

		// The cast requires the host to be the Cliente activity; any other host throws
		// ClassCastException here.
		this.mClienteActivity = (Cliente)this.getActivity();
		Cliente = ((Cliente)this.getActivity()).Cliente;

		executorService = this.mClienteActivity.getExecutorService();
		mainHandler = this.mClienteActivity.getMainHandler();

		this.lvAcciones = (ListView)view.findViewById(R.id.lv_cliente_listaacciones);

		// The empty view is inflated without a parent and added to the list's parent, because
		// setEmptyView only toggles visibility and the view must already be in the hierarchy to
		// appear. Its text is replaced later if the user lacks permission.
		View emptyView = this.getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
		((TextView) emptyView).setText(this.getResources().getString(R.string.noacciones));
		((ViewGroup) this.lvAcciones.getParent()).addView(emptyView);
		this.lvAcciones.setEmptyView(emptyView);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set on every resume; assigning the click listener again simply replaces the previous
		// one.
		this.lvAcciones.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		this.lvAcciones.setClickable(true);
		this.lvAcciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				TAccion Accion = (TAccion)adapterView.getItemAtPosition(position);
				abrirAccion(Accion);

			}
		});

		// The list reloads on every resume, so actions created or edited in the activities started
		// from here show up on return. Each branch of cargarListaAcciones that finishes normally
		// hides the loader.
		ERPMobile.mostrarLoader(this.mClienteActivity, R.string.cargando_datos);
		cargarListaAcciones();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.cliente_acciones_menu, menu);

		MenuItem item_nueva_accion = menu.findItem(R.id.cliente_menu_nueva_accion);

		// The item is hidden and disabled rather than removed. Example: getPacc() of 0x08 lacks
		// bit 0x04, so the item is hidden while the list still loads.
		if(!consultarPermisoCrearAcciones()){
			item_nueva_accion.setVisible(false);
			item_nueva_accion.setEnabled(false);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == R.id.cliente_menu_nueva_accion) {
			Intent crearAccion = new Intent(getActivity(), AccionEditar.class);
			// The client number comes from the static Cliente object, not from cliente_.
			crearAccion.putExtra("KEY_CLIENTE", Cliente.getCliente_());
			crearAccion.putExtra("KEY_EMP_ORIGEN", "");
			crearAccion.putExtra("KEY_EMP_DESTINO", "");
			crearAccion.putExtra("KEY_CANAL", "");
			crearAccion.putExtra("KEY_ESTADO", "");
			crearAccion.putExtra("KEY_ACTIVITY_RETURN", true);

			startActivity(crearAccion);


			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void cargarListaAcciones() {
		try {
			// Bit 0x08: permiso para consultar acciones
			if ((ERPMobile.vendedor.getPacc() & 0x08) == 0x08) {
				// The query and the adapter construction both run on the executor thread. Only
				// setAdapter and hiding the loader are posted back to the main thread.
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						ERPMobile.openDBRead();
						DSAccion dsAccion = new DSAccion();
						alistAcciones = dsAccion.loadAccionesLigero(cliente_);
						adpAcciones = new AccionesAdapter(getActivity(), alistAcciones);

						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								lvAcciones.setAdapter(adpAcciones);
								ERPMobile.ocultarLoader(mClienteActivity);
							}
						});
					}
				});
			} else {
				// Without bit 0x08 the list gets no adapter, so the empty view shows; its text
				// becomes the no-permission message naming the user's login and the
				// consult-actions right. Example: getPacc() of 0x04 gives 0x04 & 0x08 = 0 and
				// takes this branch.
				this.lvAcciones.setAdapter(null);
				((TextView)this.lvAcciones.getEmptyView()).setText(this.getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_acciones)));
				ERPMobile.ocultarLoader(this.mClienteActivity);
			}

		} catch (Exception e) {
			// Only exceptions raised on the calling thread reach this handler; the Runnable's body
			// runs later on the executor's thread.
			Log.e("ERPMobile", "Error al cargar lista de acciones", e);
		}
	}

	private void abrirAccion(TAccion AccionAux) {
		Intent abrirAccion = new Intent(getActivity(), com.galriren.erp.Accion.class);
		// Only the action's number is passed, with KEY_ACTIVITY_RETURN true, as on the new-action
		// path.
		abrirAccion.putExtra("KEY_ACCION", AccionAux.getAccion_());
		abrirAccion.putExtra("KEY_ACTIVITY_RETURN", true);
		startActivity(abrirAccion);
	}

	/**
	 * True exactly when bit 0x04 of getPacc() is set: 0x0C & 0x04 = 0x04 gives true, and 0x08 &
	 * 0x04 = 0 gives false.
	 */
	private boolean consultarPermisoCrearAcciones(){
		boolean permiso = true;

		if ((ERPMobile.vendedor.getPacc() & 0x04) != 0x04) {
			permiso = false;
		}

		return permiso;
	}

}

/*
 * Shows the records waiting to be sent to the ERP, grouped by kind, each kind with a collapsible
 * list and a box that ticks all of its rows, and sends the ticked ones from a background task.
 * cargarListas reads the pending records into the fragment's lists and binds them to adapters. The
 * "all" boxes write a selection flag into those same list items, and exportar and then
 * ExportarAERP read it. ExportarAERP locks the controls in onPreExecute and exports kind by kind
 * in doInBackground, writing each row's progress flags into the shared items and publishing
 * messages. onPostExecute then gives the controls back and reloads the lists. The exportando flag
 * covers that whole run, so exportar returns at once and both menu items are disabled while it is
 * set.
 */
package com.galriren.fragments;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContacto;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TParteAlmacen;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TSubcuenta;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSParteAlmacen;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSSubcuenta;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.AccionesAdapter;
import com.galriren.adapters.DocumentosAdapter;
import com.galriren.adapters.MovimientoCarteraAdapter;
import com.galriren.adapters.ObjetosReparacionExportAdapter;
import com.galriren.adapters.OrdenesReparacionExportAdapter;
import com.galriren.adapters.PartesAlmacenAdapter;
import com.galriren.adapters.PartesFabricacionAdapter;
import com.galriren.adapters.PosiblesClientesAdapter;
import com.galriren.clases.TAccion;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.erp.R;
import com.galriren.notifications.TNotification;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OnlineExportFragment extends Fragment{

	/**
	 * Set to true in onPreExecute and back to false in onPostExecute. While it is true, exportar
	 * returns without doing anything, and onCreateOptionsMenu disables both menu items.
	 */
	public boolean exportando;
	
	/**
	 * One "all" box per kind, plus cb_exportar_todos for every kind. habilitar writes the pending
	 * count as each box's text and disables the box when that count is zero.
	 */
	private CheckBox cb_clientes_todos;
	private CheckBox cb_posibles_clientes_todos;
	private CheckBox cb_documentos_todos;
	private CheckBox cb_cobros_todos;
	private CheckBox cb_partes_almacen_todos;
	private CheckBox cb_acciones_todos;
	private CheckBox cb_objetos_reparacion_todos;
	private CheckBox cb_ordenes_reparacion_todos;
	private CheckBox cb_partes_fabricacion_todos;
	private CheckBox cb_exportar_todos;
	
	/**
	 * Arrows that show or hide each kind's list. The ic_up_dark image means the list is shown and
	 * ic_down_dark means it is hidden.
	 */
	private ImageView iv_expan_clientes;
	private ImageView iv_expan_posibles_clientes;
	private ImageView iv_expan_documentos;
	private ImageView iv_expan_cobros;
	private ImageView iv_expan_partes_almacen;
	private ImageView iv_expan_acciones;
	private ImageView iv_expan_objetos_reparacion;
	private ImageView iv_expan_ordenes_reparacion;
	private ImageView iv_expan_partes_fabricacion;
	
	/**
	 * Notice bar that is visible only during an export. Its text, tv_aviso, shows the step or
	 * error that was last published.
	 */
	private LinearLayout layout_aviso;
	private LinearLayout layout_header_documentos;
	private LinearLayout layout_header_clientes;
	private LinearLayout layout_header_cobros;
	private LinearLayout layout_header_partes_almacen;
	private LinearLayout layout_header_acciones;
	private LinearLayout layout_header_objetos_reparacion;
	private LinearLayout layout_header_ordenes_reparacion;
	private LinearLayout layout_header_partes_fabricacion;
	
	/**
	 * Recreated on every cargarListas call. onProgressUpdate and onPostExecute call
	 * notifyDataSetChanged on each of them after the background task changes row flags.
	 */
	private PosiblesClientesAdapter posiblesclientesAdapter;
	private DocumentosAdapter documentosAdapter;
	private MovimientoCarteraAdapter cobrosAdapter;
	private PartesAlmacenAdapter partesAlmacenAdapter;
	private AccionesAdapter accionesAdapter;
	private ObjetosReparacionExportAdapter objetosReparacionAdapter;
	private OrdenesReparacionExportAdapter ordenesReparacionAdapter;
	private PartesFabricacionAdapter partesFabricacionAdapter;
	
	/**
	 * Partial wake lock created in onCreateView, held from onPreExecute until the end of
	 * onPostExecute so the device keeps running while the screen is off.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Shared notification object, obtained with getInstance(2) and tied to the activity. It shows
	 * the export's progress and its result.
	 */
	public TNotification Notificacion;
	
	/**
	 * Map rows keep their state as "true"/"false" strings under "seleccionado", "actualizando",
	 * "ok" and "error". Object rows (cobros, acciones, objetos) use setters for the same flags.
	 * The UI thread and doInBackground both read and write these lists.
	 */
	ArrayList<HashMap<String, String>> listaPosiblesClientes;
	ArrayList<HashMap<String, String>> listaDocumentos;
	ArrayList<TMovimientoCartera> listaCobros;
	ArrayList<HashMap<String, String>> listaPartesAlmacen;
	ArrayList<TAccion> listaAcciones;
	ArrayList<TObjetoReparacion> listaObjetosReparacion;
	ArrayList<HashMap<String, String>> listaOrdenesReparacion;
	ArrayList<HashMap<String, String>> listaPartesFabricacion;
	
	/** What onPreExecute reads from the screen for the background work. */
	private boolean bExportarClientes;

	/**
	 * Views that the adapters bind to. Documents use the RecyclerView below instead of a ListView.
	 */
	private ListView lv_posibles_clientes, lv_cobros, lv_partes_almacen, lv_acciones, lv_objetos_reparacion,
			lv_ordenes_reparacion, lv_partes_fabricacion;
	private RecyclerView rv_documentos;
	private TextView tv_clientes, tv_aviso;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Finds every view, wires the expand and select handlers, prepares the wake lock and the
		// notification, and then loads the lists. Any exception is logged, and the inflated view
		// is still returned.
		View view = inflater.inflate(R.layout.online_export, container, false);
		setHasOptionsMenu(true);
		try {
			// The lock is only created here. ExportarAERP acquires it and releases it.
			PowerManager mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ERPMobile:exportar");

			cb_clientes_todos = (CheckBox) view.findViewById(R.id.online_export_cb_clientes_todos);
			cb_posibles_clientes_todos = (CheckBox) view.findViewById(R.id.online_export_cb_posibles_clientes_todos);
			cb_documentos_todos = (CheckBox) view.findViewById(R.id.online_export_cb_documentos_todos);
			cb_cobros_todos = (CheckBox) view.findViewById(R.id.online_export_cb_cobros_todos);
			cb_partes_almacen_todos = (CheckBox) view.findViewById(R.id.online_export_cb_partes_almacen_todos);
			cb_acciones_todos = (CheckBox) view.findViewById(R.id.online_export_cb_acciones_todos);
			cb_objetos_reparacion_todos = (CheckBox) view.findViewById(R.id.online_export_cb_objetos_reparacion_todos);
			cb_ordenes_reparacion_todos = (CheckBox) view.findViewById(R.id.online_export_cb_ordenes_reparacion_todos);
			cb_partes_fabricacion_todos = (CheckBox) view.findViewById(R.id.online_export_cb_partes_fabricacion_todos);
			cb_exportar_todos = (CheckBox) view.findViewById(R.id.online_export_cb_all);

			iv_expan_clientes = (ImageView) view.findViewById(R.id.online_export_iv_expan_clientes);
			iv_expan_posibles_clientes = (ImageView) view.findViewById(R.id.online_export_iv_expan_posibles_clientes);
			iv_expan_documentos = (ImageView) view.findViewById(R.id.online_export_iv_expan_documentos);
			iv_expan_cobros = (ImageView) view.findViewById(R.id.online_export_iv_expan_cobros);
			iv_expan_partes_almacen = (ImageView) view.findViewById(R.id.online_export_iv_expan_partes_almacen);
			iv_expan_acciones = (ImageView) view.findViewById(R.id.online_export_iv_expan_acciones);
			iv_expan_objetos_reparacion = (ImageView) view.findViewById(R.id.online_export_iv_expan_objetos_reparacion);
			iv_expan_ordenes_reparacion = (ImageView) view.findViewById(R.id.online_export_iv_expan_ordenes_reparacion);
			iv_expan_partes_fabricacion = (ImageView) view.findViewById(R.id.online_export_iv_expan_partes_fabricacion);

			layout_aviso = (LinearLayout) view.findViewById(R.id.online_export_layout_aviso);
			tv_aviso = (TextView) view.findViewById(R.id.online_export_tv_aviso);
			layout_header_clientes = (LinearLayout) view.findViewById(R.id.online_export_layout_header_clientes);
			layout_header_documentos = (LinearLayout) view.findViewById(R.id.online_export_layout_header_documentos);
			layout_header_cobros = (LinearLayout) view.findViewById(R.id.online_export_layout_header_cobros);
			layout_header_partes_almacen = (LinearLayout) view.findViewById(R.id.online_export_layout_header_partes_almacen);
			layout_header_acciones = (LinearLayout) view.findViewById(R.id.online_export_layout_header_acciones);
			layout_header_objetos_reparacion = (LinearLayout) view.findViewById(R.id.online_export_layout_header_objetos_reparacion);
			layout_header_ordenes_reparacion = (LinearLayout) view.findViewById(R.id.online_export_layout_header_ordenes_reparacion);
			layout_header_partes_fabricacion = (LinearLayout) view.findViewById(R.id.online_export_layout_header_partes_fabricacion);

			tv_clientes = (TextView) view.findViewById(R.id.online_export_tv_clientes);
			lv_posibles_clientes = (ListView) view.findViewById(R.id.online_export_lv_listaposiblesclientes);
			rv_documentos = (RecyclerView) view.findViewById(R.id.online_export_lv_listadocumentos);
			// A RecyclerView shows no rows until it has a layout manager.
			rv_documentos.setLayoutManager(new LinearLayoutManager(getActivity()));
			lv_cobros = (ListView) view.findViewById(R.id.online_export_lv_listacobros);
			lv_partes_almacen = (ListView) view.findViewById(R.id.online_export_lv_lista_partes_almacen);
			lv_acciones = (ListView) view.findViewById(R.id.online_export_lv_lista_acciones);
			lv_objetos_reparacion = (ListView) view.findViewById(R.id.online_export_lv_listaobjetosreparacion);
			lv_ordenes_reparacion = (ListView) view.findViewById(R.id.online_export_lv_listaordenesreparacion);
			lv_partes_fabricacion = (ListView) view.findViewById(R.id.online_export_lv_listapartesfabricacion);

			// A header or its arrow shows or hides the list below it
			desplegable(iv_expan_clientes, null, view.findViewById(R.id.online_export_layout_lista_clientes));
			desplegable(iv_expan_posibles_clientes, view.findViewById(R.id.online_export_layout_header_posibles_clientes),
					view.findViewById(R.id.online_export_layout_lista_posibles_clientes));
			desplegable(iv_expan_documentos, layout_header_documentos, view.findViewById(R.id.online_export_layout_lista_documentos));
			desplegable(iv_expan_cobros, layout_header_cobros, view.findViewById(R.id.online_export_layout_lista_cobros));
			desplegable(iv_expan_partes_almacen, layout_header_partes_almacen, view.findViewById(R.id.online_export_layout_lista_partes_almacen));
			desplegable(iv_expan_acciones, layout_header_acciones, view.findViewById(R.id.online_export_layout_lista_acciones));
			desplegable(iv_expan_objetos_reparacion, layout_header_objetos_reparacion, view.findViewById(R.id.online_export_layout_lista_objetos_reparacion));
			desplegable(iv_expan_ordenes_reparacion, layout_header_ordenes_reparacion, view.findViewById(R.id.online_export_layout_lista_ordenes_reparacion));
			desplegable(iv_expan_partes_fabricacion, layout_header_partes_fabricacion, view.findViewById(R.id.online_export_layout_lista_partes_fabricacion));
			layout_header_clientes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					iv_expan_clientes.performClick();
				}
			});

			// The "all" box of a kind ticks or unticks each of its rows; the general one, every kind
			cb_clientes_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The clients box has no rows to mark, because clients go as one batch through
					// bExportarClientes, so clicking it only unticks the general box.
					cb_exportar_todos.setChecked(false);
				}
			});
			cb_posibles_clientes_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Writes the new state into every row and then redraws the list so the row
					// checkboxes match.
					marcarMapas(listaPosiblesClientes, cb_posibles_clientes_todos.isChecked());
					posiblesclientesAdapter.notifyDataSetChanged();
				}
			});
			cb_documentos_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					marcarMapas(listaDocumentos, cb_documentos_todos.isChecked());
					documentosAdapter.notifyDataSetChanged();
				}
			});
			cb_cobros_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Object rows keep the flag in the object itself, so the "all" box loops over
					// them directly instead of calling marcarMapas.
					for (TMovimientoCartera mov : listaCobros) mov.setSeleccionado(cb_cobros_todos.isChecked());
					cobrosAdapter.notifyDataSetChanged();
				}
			});
			cb_partes_almacen_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					marcarMapas(listaPartesAlmacen, cb_partes_almacen_todos.isChecked());
					partesAlmacenAdapter.notifyDataSetChanged();
				}
			});
			cb_acciones_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (TAccion accion : listaAcciones) accion.setSeleccionado(cb_acciones_todos.isChecked());
					accionesAdapter.notifyDataSetChanged();
				}
			});
			cb_objetos_reparacion_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (TObjetoReparacion objeto : listaObjetosReparacion) objeto.setSeleccionado(cb_objetos_reparacion_todos.isChecked());
					objetosReparacionAdapter.notifyDataSetChanged();
				}
			});
			cb_ordenes_reparacion_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					marcarMapas(listaOrdenesReparacion, cb_ordenes_reparacion_todos.isChecked());
					ordenesReparacionAdapter.notifyDataSetChanged();
				}
			});
			cb_partes_fabricacion_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					marcarMapas(listaPartesFabricacion, cb_partes_fabricacion_todos.isChecked());
					partesFabricacionAdapter.notifyDataSetChanged();
				}
			});
			cb_exportar_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// b is the state the user just gave the general box. Each kind's box is pushed
					// to that state.
					boolean b = cb_exportar_todos.isChecked();
					for (CheckBox cb : new CheckBox[]{cb_clientes_todos, cb_posibles_clientes_todos, cb_documentos_todos,
							cb_cobros_todos, cb_partes_almacen_todos, cb_acciones_todos, cb_objetos_reparacion_todos,
							cb_ordenes_reparacion_todos, cb_partes_fabricacion_todos}) {
						// performClick toggles the box and runs its own listener, which marks or
						// unmarks the rows. Disabled boxes (kinds with nothing pending) and boxes
						// already in state b are skipped.
						if (cb.isEnabled() && cb.isChecked() != b) cb.performClick();
					}
					// Clicking the clients box runs its listener, which unticks this general box,
					// so its state is written back after the loop.
					cb_exportar_todos.setChecked(b);
				}
			});

			// The notification is only prepared here; onPreExecute fills it in and shows it.
			Notificacion = TNotification.getInstance(2);
			Notificacion.setActivity(getActivity());

			// Fills the lists and creates the adapters. The "all" box listeners above dereference
			// both, so this must run before any of them is clicked.
			cargarListas();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en OnlineExportFragment:onCreateView", e);
		}
		return view;
	}

	/**
	 * Wires the arrow, and the header when it is not null, to one shared toggle. A list that is
	 * GONE becomes VISIBLE with the up arrow; any other visibility becomes GONE with the down
	 * arrow.
	 */
	private void desplegable(final ImageView flecha, View cabecera, final View lista) {
		View.OnClickListener desplegar = new View.OnClickListener() {
			public void onClick(View v) {
				boolean oculta = lista.getVisibility() == View.GONE;
				lista.setVisibility(oculta ? View.VISIBLE : View.GONE);
				flecha.setImageResource(oculta ? R.drawable.ic_up_dark : R.drawable.ic_down_dark);
			}
		};
		flecha.setOnClickListener(desplegar);
		if (cabecera != null) cabecera.setOnClickListener(desplegar);
	}

	/**
	 * Stores String.valueOf(seleccionado), that is "true" or "false", because the map rows hold
	 * only strings. seleccionados reads this value back.
	 */
	private static void marcarMapas(ArrayList<HashMap<String, String>> lista, boolean seleccionado) {
		for (HashMap<String, String> map : lista) map.put("seleccionado", String.valueOf(seleccionado));
	}

	/**
	 * Reads what is pending per kind (the lists Principal counts for its pending badge) and shows it;
	 * a kind with nothing pending cannot be chosen.
	 */
	public void cargarListas() {
		// The database is opened for reading only while the nine loads run, and it is closed
		// before any view is touched.
		try {
			ERPMobile.openDBRead();
			ArrayList<HashMap<String, String>> listaClientes = new DSCliente().getClientesParaListViewExportar();
			// Each loader result can be null. vacia, or the inline checks for the object lists,
			// replaces null with an empty list, so size() and the for-each loops used later never
			// see null.
			listaPosiblesClientes = vacia(new DSPosibleCliente().getPosiblesClientesParaListViewExportar());
			listaDocumentos = vacia(new DSDocumento().loadDocumentosAExportarLigero());
			listaCobros = new DSMovimientoCartera().loadMovimientosAExportar();
			if (listaCobros == null) listaCobros = new ArrayList<TMovimientoCartera>();
			// Warehouse parts come from the general loader with the fixed arguments 98, -1, "",
			// "", not from a loader for export.
			listaPartesAlmacen = vacia(new DSParteAlmacen().loadPartesAlmacen(98, -1, "", ""));
			listaAcciones = new DSAccion().loadAccionesAExportar();
			if (listaAcciones == null) listaAcciones = new ArrayList<TAccion>();
			listaObjetosReparacion = new DSObjetoReparacion().loadObjetosReparacionAExportar();
			if (listaObjetosReparacion == null) listaObjetosReparacion = new ArrayList<TObjetoReparacion>();
			listaOrdenesReparacion = vacia(new DSOrdenReparacion().loadOrdenesReparacionAExportarLigero());
			listaPartesFabricacion = vacia(new DSParteFabricacion().loadPartesFabricacionAExportarLigero());
			ERPMobile.closeDB();

			// Clients are not given a list; they are shown as text. With rows for codes 12 and 15,
			// the text becomes "12 - name" and "15 - name" on two lines. With no rows, it becomes
			// the "nothing pending" string.
			int nClientes = listaClientes == null ? 0 : listaClientes.size();
			StringBuilder sClientes = new StringBuilder();
			for (int i = 0; listaClientes != null && i < listaClientes.size(); i++)
				sClientes.append(i == 0 ? "" : "\n").append(listaClientes.get(i).get("cliente_")).append(" - ")
						.append(listaClientes.get(i).get("nombre_a_mostrar"));
			tv_clientes.setText(nClientes == 0 ? getString(R.string.online_export_nada_pendiente) : sClientes.toString());

			posiblesclientesAdapter = new PosiblesClientesAdapter(getActivity(), listaPosiblesClientes);
			lv_posibles_clientes.setAdapter(posiblesclientesAdapter);
			documentosAdapter = new DocumentosAdapter(getActivity(), listaDocumentos);
			rv_documentos.setAdapter(documentosAdapter);
			cobrosAdapter = new MovimientoCarteraAdapter(getActivity(), listaCobros);
			lv_cobros.setAdapter(cobrosAdapter);
			partesAlmacenAdapter = new PartesAlmacenAdapter(getActivity(), listaPartesAlmacen);
			lv_partes_almacen.setAdapter(partesAlmacenAdapter);
			accionesAdapter = new AccionesAdapter(getActivity(), listaAcciones);
			lv_acciones.setAdapter(accionesAdapter);
			objetosReparacionAdapter = new ObjetosReparacionExportAdapter(getActivity(), listaObjetosReparacion);
			lv_objetos_reparacion.setAdapter(objetosReparacionAdapter);
			ordenesReparacionAdapter = new OrdenesReparacionExportAdapter(getActivity(), listaOrdenesReparacion);
			lv_ordenes_reparacion.setAdapter(ordenesReparacionAdapter);
			partesFabricacionAdapter = new PartesFabricacionAdapter(getActivity(), listaPartesFabricacion);
			lv_partes_fabricacion.setAdapter(partesFabricacionAdapter);

			// Resets every "all" box to unticked and enables it only if its kind has something
			// pending. This drops any ticks made before a refresh.
			habilitar(cb_clientes_todos, nClientes);
			habilitar(cb_posibles_clientes_todos, listaPosiblesClientes.size());
			habilitar(cb_documentos_todos, listaDocumentos.size());
			habilitar(cb_cobros_todos, listaCobros.size());
			habilitar(cb_partes_almacen_todos, listaPartesAlmacen.size());
			habilitar(cb_acciones_todos, listaAcciones.size());
			habilitar(cb_objetos_reparacion_todos, listaObjetosReparacion.size());
			habilitar(cb_ordenes_reparacion_todos, listaOrdenesReparacion.size());
			habilitar(cb_partes_fabricacion_todos, listaPartesFabricacion.size());
			// The general box starts unticked after each load, even if every kind's box stays
			// enabled.
			cb_exportar_todos.setChecked(false);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en OnlineExportFragment:cargarListas", e);
		}
	}

	private static ArrayList<HashMap<String, String>> vacia(ArrayList<HashMap<String, String>> lista) {
		// Turns a null result from a loader into an empty list.
		return lista == null ? new ArrayList<HashMap<String, String>>() : lista;
	}

	/**
	 * For example, 0 pending gives an unticked, disabled box labelled "0", which the general box's
	 * loop then skips.
	 */
	private static void habilitar(CheckBox cb, int pendientes) {
		cb.setChecked(false);
		cb.setEnabled(pendientes > 0);
		cb.setText(String.valueOf(pendientes));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			// invalidateOptionsMenu, called at the start and end of an export, makes this method
			// run again, so the enabled state follows exportando.
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.online_export, menu);
			menu.findItem(R.id.item_menu_online_export).setEnabled(!exportando);
			menu.findItem(R.id.item_menu_online_export_refresh).setEnabled(!exportando);
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en OnlineExportFragment:onCreateOptionsMenu", ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_menu_online_export:
				exportar();
				return true;
			case R.id.item_menu_online_export_refresh:
				// Refreshing rebuilds the lists and adapters, so rows ticked before the refresh
				// are no longer ticked.
				cargarListas();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** Starts the export of what is ticked, or says that nothing is. */
	public void exportar() {
		// A second call during a running export is ignored.
		if (exportando) return;
		// Clients count as chosen only through their box. Map rows count if any of them has
		// "seleccionado" set to "true". seleccionados is evaluated only until one is found, while
		// the three object loops below always run in full.
		boolean hayAlgo = cb_clientes_todos.isChecked() || seleccionados(listaPosiblesClientes) || seleccionados(listaDocumentos)
				|| seleccionados(listaPartesAlmacen) || seleccionados(listaOrdenesReparacion) || seleccionados(listaPartesFabricacion);
		for (TMovimientoCartera mov : listaCobros) hayAlgo |= mov.isSeleccionado();
		for (TAccion accion : listaAcciones) hayAlgo |= accion.isSeleccionado();
		for (TObjetoReparacion objeto : listaObjetosReparacion) hayAlgo |= objeto.isSeleccionado();
		if (!hayAlgo) {
			Toast.makeText(getActivity(), R.string.online_export_nada_seleccionado, Toast.LENGTH_SHORT).show();
			return;
		}
		// A new task is created on every call, since an AsyncTask instance can be executed only
		// once.
		new ExportarAERP().execute();
	}

	private static boolean seleccionados(ArrayList<HashMap<String, String>> lista) {
		// A missing or null "seleccionado" value parses as false, so such a row is treated as not
		// chosen.
		for (HashMap<String, String> map : lista)
			if (Boolean.parseBoolean(map.get("seleccionado"))) return true;
		return false;
	}

	public class ExportarAERP extends AsyncTask<Void, String, Boolean>{

		/**
		 * Saved in onPreExecute so onPostExecute can clear the screen flags even after
		 * getActivity() starts returning null.
		 */
		private Activity actividad;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			exportando = true;
			actividad = getActivity();
			try {
				// The box's state is read here, on the UI thread, so doInBackground only reads a
				// field and never touches the view.
				bExportarClientes = cb_clientes_todos.isChecked();

				// The screen is kept on only when that preference is set. onPostExecute clears the
				// flag in every case.
				boolean bMantenerPantallaOn = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_mantener_pantalla_encendida), false);
				if (bMantenerPantallaOn)
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mWakeLock.acquire();

				// Nothing can be chosen or left while the export runs; onPostExecute gives it all back
				TabLayout indicator = (TabLayout) getActivity().findViewById(R.id.importexport_tabpageindicator);
				indicator.setEnabled(false);
				for (View v : new View[]{iv_expan_clientes, iv_expan_posibles_clientes, iv_expan_documentos, iv_expan_cobros,
						iv_expan_partes_almacen, iv_expan_acciones, iv_expan_objetos_reparacion, iv_expan_ordenes_reparacion,
						iv_expan_partes_fabricacion, layout_header_documentos, layout_header_clientes, layout_header_cobros,
						layout_header_partes_almacen, layout_header_acciones, layout_header_objetos_reparacion,
						layout_header_ordenes_reparacion, layout_header_partes_fabricacion})
					v.setClickable(false);
				// The general box is disabled too, so no selection can change while doInBackground
				// reads the lists.
				for (CheckBox cb : new CheckBox[]{cb_clientes_todos, cb_posibles_clientes_todos, cb_documentos_todos, cb_cobros_todos,
						cb_partes_almacen_todos, cb_acciones_todos, cb_objetos_reparacion_todos, cb_ordenes_reparacion_todos,
						cb_partes_fabricacion_todos, cb_exportar_todos})
					cb.setEnabled(false);
				tv_aviso.setText(R.string.online_export_exportando);
				layout_aviso.setVisibility(View.VISIBLE);

				Notificacion.setContentTitulo(getString(R.string.notificacion_titulo));
				Notificacion.setContentTexto(getString(R.string.online_export_exportando));
				Notificacion.setContentInfo(getString(R.string.notificacion_acceder));
				Notificacion.setBigTitulo(getString(R.string.online_export_exportando));
				Notificacion.setBigTextoLinea1(getString(R.string.notificacion_acceder));
				Notificacion.setTicker(getString(R.string.online_export_exportando));
				Notificacion.setAutoCancel(false);
				// The progress bar is indeterminate because no item count is given. onPostExecute
				// turns it off and changes the icon.
				Notificacion.setProgressIndeterminate(true);
				Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
				Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
				Notificacion.showNotification();

				// Re-runs onCreateOptionsMenu, which now disables both items because exportando is
				// true.
				getActivity().invalidateOptionsMenu();
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en OnlineExportFragment:ExportarAERP:onPreExecute", e);
			}
		}

		/**
		 * Sends the chosen records through the DS classes' export calls, in the order their codes
		 * depend on (clients with their sub-accounts and contacts first, since documents, collections
		 * and actions take the client codes the ERP gives), and marks each one exported with the
		 * number the ERP returns. Each record shows its progress, and its ok or error, in its row.
		 */
		@Override
		protected Boolean doInBackground(Void... vacio) {
			try {
				// Without a connection, no kind is attempted; the message goes to the notice, and
				// the task reports failure.
				if (!ERPMobile.ComprobarConexionERP(true)) {
					publishProgress(ERPMobile.context.getString(R.string.error_conectando_erpmobile_tip));
					return false;
				}
				// Each kind is combined with &=, which, unlike &&, always evaluates its right
				// side. Every kind is therefore tried even after an earlier one failed, and the
				// task reports success only if all of them did.
				boolean ok = true;
				// Clients are sent only if their box was ticked. The other kinds always run, but
				// each skips its unticked rows.
				if (bExportarClientes)
					ok &= exportarClientes();
				ok &= exportarPosiblesClientes();
				ok &= exportarObjetosReparacion();
				ok &= exportarDocumentos();
				ok &= exportarCobros();
				ok &= exportarPartesAlmacen();
				ok &= exportarAcciones();
				ok &= exportarOrdenesReparacion();
				ok &= exportarPartesFabricacion();
				// Ends any transaction an export call left open before closing the database.
				terminar();
				ERPMobile.closeDB();
				publishProgress(ERPMobile.context.getString(ok ? R.string.exportacion_finalizada : R.string.online_export_con_errores));
				return ok;
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en OnlineExportFragment:ExportarAERP:doInBackground", e);
				terminar();
				ERPMobile.closeDB();
				// Unlike the other messages, this one is not a string resource; it includes the
				// exception's message.
				publishProgress("Error en la exportación: " + e.getMessage());
				return false;
			}
		}

		/** Refreshes the rows; a text is the step or the error to show in the notice and the notification. */
		@Override
		protected void onProgressUpdate(String... texto) {
			// The rows' flags were changed on the background thread, so every adapter is told to
			// redraw.
			try {
				posiblesclientesAdapter.notifyDataSetChanged();
				documentosAdapter.notifyDataSetChanged();
				cobrosAdapter.notifyDataSetChanged();
				partesAlmacenAdapter.notifyDataSetChanged();
				accionesAdapter.notifyDataSetChanged();
				objetosReparacionAdapter.notifyDataSetChanged();
				ordenesReparacionAdapter.notifyDataSetChanged();
				partesFabricacionAdapter.notifyDataSetChanged();
				// An empty call or a null text only refreshes the rows and leaves the notice and
				// the notification as they are.
				if (texto.length > 0 && texto[0] != null) {
					tv_aviso.setText(texto[0]);
					Notificacion.setBigTextoLinea1(texto[0]);
					Notificacion.updateNotification();
				}
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en OnlineExportFragment:ExportarAERP:onProgressUpdate", e);
			}
		}

		/** The export calls close the database and may leave transactions for their caller to end. */
		private void terminar() {
			// Loops because transactions can be nested and each level needs its own
			// endTransaction. It does nothing when the database is missing or closed.
			if (ERPMobile.database != null && ERPMobile.database.isOpen())
				while (ERPMobile.database.inTransaction()) ERPMobile.database.endTransaction();
		}

		/**
		 * Called before any local read or write, and right after every put...ToERP call, so each
		 * database step starts on an open database with no transaction left over.
		 */
		private void abrir() {
			terminar();
			ERPMobile.openDBWrite();
		}

		private int entero(String s) {
			// Goes through Double so decimal text still yields a number: "12.0" gives 12 and
			// "12.9" is cut to 12. Null or unparsable text gives 0, because the exception thrown
			// by trim or parseDouble is caught.
			try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
		}

		private boolean exportado(String[] ret, String sQue) {
			// A null result, a null first value or "-1" counts as failure. The message names the
			// item and adds ret[1] as the detail, or nothing when ret is null. On success, ret[0]
			// holds the value that the callers use as the ERP number.
			if (ret == null || ret[0] == null || ret[0].equals("-1")) {
				publishProgress(ERPMobile.context.getString(R.string.online_export_error, sQue, ret == null ? "" : ret[1]));
				return false;
			}
			return true;
		}

		private void estado(HashMap<String, String> map, String clave) {
			// Exactly one flag is true afterwards, for example estado(map, "ok") gives
			// actualizando=false, ok=true, error=false. A key other than these three sets all of
			// them to false.
			map.put("actualizando", String.valueOf(clave.equals("actualizando")));
			map.put("ok", String.valueOf(clave.equals("ok")));
			map.put("error", String.valueOf(clave.equals("error")));
		}

		/**
		 * Works from a fresh read of all pending clients, not from the screen, because clients
		 * cannot be picked one by one. The loop stops as soon as the task is cancelled.
		 */
		private boolean exportarClientes() {
			boolean ok = true;
			abrir();
			ArrayList<HashMap<String, String>> clientes = new DSCliente().getClientesParaListViewExportar();
			for (int i = 0; clientes != null && i < clientes.size() && !isCancelled(); i++) {
				int cliente_ = entero(clientes.get(i).get("cliente_"));
				String sCliente = cliente_ + " - " + clientes.get(i).get("nombre_a_mostrar");
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, sCliente));
				abrir();
				TCliente cliente = new DSCliente().loadCliente(cliente_);
				// A modificado value of 0 skips the put but still sends the client's changed
				// sub-accounts and contacts.
				if (cliente.getModificado() != 0) {
					String[] ret = new DSCliente().putClienteToERP(cliente);
					abrir();
					if (!exportado(ret, sCliente)) {
						ok = false;
						// A client that fails is not sent further, so its sub-accounts and
						// contacts wait for the next export.
						continue;
					}
					// Value 1 means the ERP assigned the client a code: the local code is replaced
					// with the number the ERP returned, and cliente_ is updated so the
					// sub-accounts and contacts below are read with that new number. Any other
					// non-zero value only clears modificado.
					if (cliente.getModificado() == 1) {
						int nuevo = entero(ret[0]);
						ok &= new DSCliente().updateCodCliente(cliente_, nuevo);
						cliente_ = nuevo;
					} else {
						cliente.setModificado(0);
						ok &= new DSCliente().updateModificado(cliente);
					}
				}
				abrir();
				// Sub-accounts with modificado 0 are skipped. A failure marks the run as failed
				// but does not stop the next sub-account, and the same holds for contacts below.
				for (TSubcuenta subcuenta : new DSSubcuenta().loadSubcuentas(cliente_)) {
					if (subcuenta.getModificado() == 0) continue;
					String[] ret = new DSSubcuenta().putSubcuentaToERP(subcuenta);
					abrir();
					if (!exportado(ret, sCliente + "/" + subcuenta.getNumero_())) {
						ok = false;
					} else if (subcuenta.getModificado() == 1) {
						// The same rule as for the client: value 1 takes the number the ERP
						// returned as the sub-account's code.
						ok &= new DSSubcuenta().updateCodSubcuenta(cliente_, subcuenta.getNumero_(), entero(ret[0]));
					} else {
						subcuenta.setModificado(0);
						ok &= new DSSubcuenta().updateModificado(subcuenta);
					}
				}
				abrir();
				for (TContacto contacto : new DSContacto().loadContactos(cliente_)) {
					if (contacto.getModificado() == 0) continue;
					String[] ret = new DSContacto().putContactoToERP(contacto);
					abrir();
					if (!exportado(ret, sCliente + "/" + contacto.getNombre())) {
						ok = false;
					} else if (contacto.getModificado() == 1) {
						ok &= new DSContacto().updateCodContacto(cliente_, contacto.getNumero_(), entero(ret[0]));
					} else {
						contacto.setModificado(0);
						ok &= new DSContacto().updateModificado(contacto);
					}
				}
			}
			return ok;
		}

		private boolean exportarPosiblesClientes() {
			boolean ok = true;
			// Works from the screen list. A cancellation makes every remaining row skip with
			// continue, so the loop still runs to the end without sending anything.
			for (HashMap<String, String> map : listaPosiblesClientes) {
				if (isCancelled() || !Boolean.parseBoolean(map.get("seleccionado"))) continue;
				estado(map, "actualizando");
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, map.get("nombre_a_mostrar")));
				int posible_cliente_ = entero(map.get("posible_cliente_"));
				abrir();
				TPosibleCliente posibleCliente = new DSPosibleCliente().loadPosibleCliente(posible_cliente_);
				String[] ret = new DSPosibleCliente().putPosibleClienteToERP(posibleCliente);
				abrir();
				// && short-circuits: the local row is updated only after a successful put. A row
				// with modificado 1 takes the ERP's number, and any other value keeps its own
				// code.
				boolean bOk = exportado(ret, map.get("nombre_a_mostrar"))
						&& new DSPosibleCliente().updateCodPosibleCliente(posible_cliente_,
						posibleCliente.getModificado() == 1 ? entero(ret[0]) : posible_cliente_);
				estado(map, bOk ? "ok" : "error");
				ok &= bOk;
			}
			return ok;
		}

		private boolean exportarObjetosReparacion() {
			boolean ok = true;
			for (TObjetoReparacion objeto : listaObjetosReparacion) {
				// The row's own object is sent as it is, without reading it again from the
				// database.
				if (isCancelled() || !objeto.isSeleccionado()) continue;
				objeto.setActualizando(true);
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, objeto.getObjeto_()));
				abrir();
				String[] ret = new DSObjetoReparacion().putObjetoToERP(objeto);
				abrir();
				boolean bOk = exportado(ret, objeto.getObjeto_());
				if (bOk) {
					// modificado is cleared in memory and then saved. A failed save turns the row
					// to error, even though the ERP already accepted it.
					objeto.setModificado(0);
					bOk = new DSObjetoReparacion().updateModificado(objeto);
				}
				objeto.setActualizando(false);
				objeto.setOk(bOk);
				objeto.setError(!bOk);
				ok &= bOk;
			}
			return ok;
		}

		private boolean exportarDocumentos() {
			boolean ok = true;
			for (HashMap<String, String> map : listaDocumentos) {
				if (isCancelled() || !Boolean.parseBoolean(map.get("seleccionado"))) continue;
				estado(map, "actualizando");
				// The three parts of the key are read from the row and parsed with entero. For
				// example, type 80, series 1 and number 15 label the row as "80/1/15".
				int tipo_ = entero(map.get("tipo_")), serie_ = entero(map.get("serie_")), documento_ = entero(map.get("documento_"));
				String sDocumento = tipo_ + "/" + serie_ + "/" + documento_;
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, sDocumento));
				abrir();
				TDocumento documento = new DSDocumento().loadDocumento(tipo_, serie_, documento_);
				boolean bOk;
				// Types 79 to 82 send the whole document, passing whether its series is locked,
				// and take the number the ERP returns; type 80 goes here. Any other type, such as
				// 83, takes the signature branch below.
				if (tipo_ >= 79 && tipo_ <= 82) {
					String[] ret = new DSDocumento().putDocumentoToERP(documento, documento.getSerie().isSerieBloqueada());
					abrir();
					bOk = exportado(ret, sDocumento) && new DSDocumento().updateExportado(documento, entero(ret[0]));
				} else {
					// A document already in the ERP that was signed on the device: only its signature goes
					String[] ret = new DSDocumento().putFirmaToERP(documento);
					abrir();
					bOk = exportado(ret, sDocumento) && new DSDocumento().updateFirmaExportado(documento);
				}
				estado(map, bOk ? "ok" : "error");
				ok &= bOk;
			}
			return ok;
		}

		private boolean exportarCobros() {
			boolean ok = true;
			for (TMovimientoCartera cobro : listaCobros) {
				if (isCancelled() || !cobro.isSeleccionado()) continue;
				cobro.setActualizando(true);
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, cobro.getDescripcion()));
				abrir();
				String[] ret = new DSMovimientoCartera().putCobroToERP(cobro);
				abrir();
				// The ERP's value is passed on as the raw string, without parsing. terminar then
				// closes any transaction the update left open, before the next row.
				boolean bOk = exportado(ret, cobro.getDescripcion()) && new DSMovimientoCartera().cobroExportado(cobro, ret[0]);
				terminar();
				cobro.setActualizando(false);
				cobro.setOk(bOk);
				cobro.setError(!bOk);
				ok &= bOk;
			}
			return ok;
		}

		private boolean exportarPartesAlmacen() {
			boolean ok = true;
			for (HashMap<String, String> map : listaPartesAlmacen) {
				if (isCancelled() || !Boolean.parseBoolean(map.get("seleccionado"))) continue;
				estado(map, "actualizando");
				int tipo_ = entero(map.get("tipo_")), serie_ = entero(map.get("serie_")), documento_ = entero(map.get("documento_"));
				String sParte = tipo_ + "/" + serie_ + "/" + documento_;
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, sParte));
				abrir();
				// Warehouse parts always send the whole record and store the number the ERP
				// returns, with no signature-only case.
				TParteAlmacen parte = new DSParteAlmacen().loadParteAlmacen(tipo_, serie_, documento_);
				String[] ret = new DSParteAlmacen().putParteAlmacenToERP(parte);
				abrir();
				boolean bOk = exportado(ret, sParte) && new DSParteAlmacen().updateExportado(parte, entero(ret[0]));
				estado(map, bOk ? "ok" : "error");
				ok &= bOk;
			}
			return ok;
		}

		private boolean exportarAcciones() {
			boolean ok = true;
			for (TAccion accion : listaAcciones) {
				if (isCancelled() || !accion.isSeleccionado()) continue;
				accion.setActualizando(true);
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, accion.getAsunto()));
				abrir();
				DSAccion dsAccion = new DSAccion();
				// The row only holds a summary, so the full action is read by its code. If the
				// read gives null, the row fails without an error message, because exportado is
				// never reached.
				TAccion completa = dsAccion.loadAccion(accion.getAccion_());
				// An action whose parent is still new goes with its parent
				boolean bOk = completa != null && exportado(dsAccion.putArbolAccionesToERP(completa), accion.getAsunto());
				accion.setActualizando(false);
				accion.setOk(bOk);
				accion.setError(!bOk);
				ok &= bOk;
			}
			return ok;
		}

		private boolean exportarOrdenesReparacion() {
			boolean ok = true;
			for (HashMap<String, String> map : listaOrdenesReparacion) {
				if (isCancelled() || !Boolean.parseBoolean(map.get("seleccionado"))) continue;
				estado(map, "actualizando");
				// Repair orders keep their key under field-name keys, not under "tipo_". The label
				// omits the type, so order 5 of series 2 shows as "2/5".
				int tipo_ = entero(map.get("FIELD_REPARACION_TIPO")), serie_ = entero(map.get("FIELD_REPARACION_SERIE"));
				int documento_ = entero(map.get("FIELD_REPARACION_DOCUMENTO"));
				String sOrden = serie_ + "/" + documento_;
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, sOrden));
				abrir();
				TOrdenReparacion orden = new DSOrdenReparacion().loadOrdenReparacion(tipo_, serie_, documento_);
				boolean bOk;
				// Types 73 and 74 send the whole order. Every other type sends only its signature.
				if (tipo_ == 73 || tipo_ == 74) {
					String[] ret = new DSOrdenReparacion().putOrdenReparacionToERP(orden, orden.getSerie().isSerieBloqueada());
					abrir();
					bOk = exportado(ret, sOrden);
					if (bOk) {
						DSOrdenReparacion dsOrden = new DSOrdenReparacion();
						int numero = entero(ret[0]);
						// Only type 74 is renumbered, and only when the ERP returns a positive
						// number that differs and the local renumbering succeeds. For example,
						// local 5 with ERP 120 is renumbered, and 74/series/120 is then marked
						// exported. A failed renumbering keeps 5.
						if (tipo_ == 74 && numero > 0 && numero != documento_ && dsOrden.updateNumeroOrden(orden, serie_, numero))
							documento_ = numero;
						// ret[1] is stored with the order, and a null value becomes an empty
						// string.
						bOk = dsOrden.updateOrdenExportada(tipo_, serie_, documento_, orden.getTipo_firma(),
								orden.getAnticipos().size(), ERPMobile.FECHA_BLANCO, ret[1] == null ? "" : ret[1]);
					}
				} else {
					String[] ret = new DSOrdenReparacion().putFirmaToERP(orden);
					abrir();
					bOk = exportado(ret, sOrden) && new DSOrdenReparacion().updateFirmaExportado(orden);
				}
				estado(map, bOk ? "ok" : "error");
				ok &= bOk;
			}
			return ok;
		}

		private boolean exportarPartesFabricacion() {
			boolean ok = true;
			for (HashMap<String, String> map : listaPartesFabricacion) {
				if (isCancelled() || !Boolean.parseBoolean(map.get("seleccionado"))) continue;
				estado(map, "actualizando");
				int tipo_ = entero(map.get("FIELD_FABRICACION_TIPO")), serie_ = entero(map.get("FIELD_FABRICACION_SERIE"));
				int documento_ = entero(map.get("FIELD_FABRICACION_DOCUMENTO"));
				String sParte = serie_ + "/" + documento_;
				publishProgress(ERPMobile.context.getString(R.string.online_export_exportando_item, sParte));
				abrir();
				TParteFabricacion parte = new DSParteFabricacion().loadParteFabricacion(tipo_, serie_, documento_);
				// Every manufacturing part is sent whole, passing whether its series is locked;
				// there is no signature-only branch.
				String[] ret = new DSParteFabricacion().putParteFabricacionToERP(parte, parte.getSerie().isSerieBloqueada());
				abrir();
				boolean bOk = exportado(ret, sParte);
				if (bOk) {
					DSParteFabricacion dsParte = new DSParteFabricacion();
					int numero = entero(ret[0]);
					// Only type 93 takes the ERP's number, with the same conditions as for repair
					// orders: positive, different, and the local renumbering succeeds.
					if (tipo_ == 93 && numero > 0 && numero != documento_ && dsParte.updateNumeroParteFabricacion(parte, serie_, numero))
						documento_ = numero;
					bOk = dsParte.updateParteExportado(tipo_, serie_, documento_, ERPMobile.FECHA_BLANCO, ret[1] == null ? "" : ret[1]);
				}
				estado(map, bOk ? "ok" : "error");
				ok &= bOk;
			}
			return ok;
		}


		@Override
		protected void onPostExecute(Boolean importacionOk) {
			try
			{
				// Cleared first, so a new export can start even if a step below throws.
				exportando=false;
				
				// getActivity() is null once the fragment is detached; the resulting exception
				// lands in the catch below, which logs it, and the screen and wake lock release
				// at the end still runs.
				TabLayout indicator = (TabLayout) getActivity().findViewById(R.id.importexport_tabpageindicator);
				// Gives back what onPreExecute took: the tab bar, the arrows and the headers, the
				// notice and the boxes. The boxes are left enabled and unticked here; cargarListas
				// below disables those with nothing pending.
				indicator.setEnabled(true);
				
				iv_expan_clientes.setClickable(true);
				iv_expan_posibles_clientes.setClickable(true);
				iv_expan_documentos.setClickable(true);
				iv_expan_cobros.setClickable(true);
				iv_expan_partes_almacen.setClickable(true);
				iv_expan_acciones.setClickable(true);
				iv_expan_objetos_reparacion.setClickable(true);
				iv_expan_ordenes_reparacion.setClickable(true);
				iv_expan_partes_fabricacion.setClickable(true);
				
				layout_header_documentos.setClickable(true);
				layout_header_clientes.setClickable(true);
				layout_header_cobros.setClickable(true);
				layout_header_partes_almacen.setClickable(true);
				layout_header_acciones.setClickable(true);
				layout_header_objetos_reparacion.setClickable(true);
				layout_header_ordenes_reparacion.setClickable(true);
				layout_header_partes_fabricacion.setClickable(true);
				
				layout_aviso.setVisibility(View.GONE);
				
				cb_clientes_todos.setEnabled(true);
				cb_clientes_todos.setChecked(false);
				cb_posibles_clientes_todos.setEnabled(true);
				cb_posibles_clientes_todos.setChecked(false);
				cb_documentos_todos.setEnabled(true);
				cb_documentos_todos.setChecked(false);
				cb_cobros_todos.setEnabled(true);
				cb_cobros_todos.setChecked(false);
				cb_partes_almacen_todos.setEnabled(true);
				cb_partes_almacen_todos.setChecked(false);
				cb_acciones_todos.setEnabled(true);
				cb_acciones_todos.setChecked(false);
				cb_objetos_reparacion_todos.setEnabled(true);
				cb_objetos_reparacion_todos.setChecked(false);
				cb_ordenes_reparacion_todos.setEnabled(true);
				cb_ordenes_reparacion_todos.setChecked(false);
				cb_partes_fabricacion_todos.setEnabled(true);
				cb_partes_fabricacion_todos.setChecked(false);
				
				cb_exportar_todos.setEnabled(true);
				cb_exportar_todos.setChecked(false);
				
				// Every row of every kind is set to not chosen, and each list is then redrawn.
				Iterator<HashMap<String, String>> listaPosClisIter = listaPosiblesClientes.iterator();
					while(listaPosClisIter.hasNext()){
					HashMap<String, String> mapIter = listaPosClisIter.next();
					mapIter.put("seleccionado", "false");
				}
				posiblesclientesAdapter.notifyDataSetChanged();
			
				Iterator<HashMap<String, String>> listaDocsIter = listaDocumentos.iterator();
					while(listaDocsIter.hasNext()){
					HashMap<String, String> mapIter = listaDocsIter.next();
					mapIter.put("seleccionado", "false");
				}
				documentosAdapter.notifyDataSetChanged();
				
				Iterator<TMovimientoCartera> listaCobrosIter = listaCobros.iterator();
					while(listaCobrosIter.hasNext()){
					TMovimientoCartera movIter = listaCobrosIter.next();
					movIter.setSeleccionado(false);
				}
				cobrosAdapter.notifyDataSetChanged();
				
				Iterator<HashMap<String, String>> listaInvIter = listaPartesAlmacen.iterator();
					while(listaInvIter.hasNext()){
					HashMap<String, String> mapIter = listaInvIter.next();
					mapIter.put("seleccionado", "false");
				}
				partesAlmacenAdapter.notifyDataSetChanged();
				
				Iterator<TAccion> listaAccionesIter = listaAcciones.iterator();
					while(listaAccionesIter.hasNext()){
					TAccion AccionIter = listaAccionesIter.next();
					AccionIter.setSeleccionado(false);
				}
				accionesAdapter.notifyDataSetChanged();
				
				Iterator<TObjetoReparacion> listaObjetosIter = listaObjetosReparacion.iterator();
					while(listaObjetosIter.hasNext()){
					TObjetoReparacion ObjetosIter = listaObjetosIter.next();
					ObjetosIter.setSeleccionado(false);
				}
				objetosReparacionAdapter.notifyDataSetChanged();
				
				Iterator<HashMap<String, String>> listaOrdenesIter = listaOrdenesReparacion.iterator();
					while(listaOrdenesIter.hasNext()){
					HashMap<String, String> OrdenIter = listaOrdenesIter.next();
					OrdenIter.put("seleccionado", "false");
				}
				ordenesReparacionAdapter.notifyDataSetChanged();
				
				Iterator<HashMap<String, String>> listaPartesFabricacionIter = listaPartesFabricacion.iterator();
					while(listaPartesFabricacionIter.hasNext()){
					HashMap<String, String> ParteIter = listaPartesFabricacionIter.next();
					ParteIter.put("seleccionado", "false");
				}
				partesFabricacionAdapter.notifyDataSetChanged();
					
				// Reloads what is still pending, so kinds with nothing left cannot be chosen.
				cargarListas();

				// Reuses the notification that was already shown and replaces its text with the
				// result message. Setting the progress to not indeterminate stops its busy
				// animation.
				Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
				Notificacion.setBigTextoLinea1(getString(importacionOk ? R.string.exportacion_finalizada : R.string.online_export_con_errores));
				Notificacion.setTicker(getString(importacionOk ? R.string.exportacion_finalizada : R.string.online_export_con_errores));
				// Unlike the running notification, the result can be dismissed by the user.
				Notificacion.setAutoCancel(true);
				Notificacion.setProgressIndeterminate(false);
				Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
				Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
				Notificacion.updateNotification();  

				final Handler handler=new Handler();
				// The Handler is bound to this thread, so the cancellation runs on the UI thread
				// ten seconds (10000 ms) later.
				handler.postDelayed(new Runnable() {
					public void run() {
						Notificacion.cancelNotification();
					}
				}, 10000);
				
				// Re-enables both menu items now that exportando is false.
				getActivity().invalidateOptionsMenu();
			} 
			catch (Exception e) 
			{Log.e("ERPMobile", "Error en OnlineExportFragment:ExportarAERP", e);}
			
			//Esto es para reactivar la funcion de apagar la pantalla.
			try{
				// Uses the activity saved in onPreExecute. On API 27 and above,
				// setTurnScreenOn(false) is used; older versions clear the window flag instead.
				actividad.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if (Build.VERSION.SDK_INT >= 27){actividad.setTurnScreenOn(false);}
				else{actividad.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);}
				// Ends the hold on the CPU that onPreExecute took with acquire.
				mWakeLock.release();
			} catch (Exception e){}
		}	
	}
}

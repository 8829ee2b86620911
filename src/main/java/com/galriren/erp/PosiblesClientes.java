/*
 * Lists the salesperson's prospective clients from the local database and lets the user sort,
 * filter, open, create, call and delete them. mostrarPosiblesClientes loads the rows into
 * listaPosiblesClientes and a fresh adapter, which the header sort, the text filter and the
 * context menu then work on. Opening a row's context menu stores that prospect in fields that
 * onContextItemSelected and the delete confirmation in onFinishFragmentDialog read later, so those
 * actions rely on the menu having been built first. Permission bit flags on the salesperson decide
 * whether the list loads, whether creation proceeds and whether the new-action entry shows.
 */
package com.galriren.erp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.galriren.adapters.PosiblesClientesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TPosibleCliente;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.fragments.clientes.ClienteMapaFragment;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.Permisos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The deletion confirmation result arrives through onFinishFragmentDialog from the implemented
 * dialog interface, matched by its request code.
 */
public class PosiblesClientes extends AppCompatActivity implements
		ERPMobileDialogInterface {

	private LinearLayout barra_estado;

	/**
	 * Id of the prospect whose context menu was opened last; passed to the new-action screen.
	 */
	private int iPosibleclienteSeleccionado;
	/**
	 * Rows behind the list view; the header click sorts this list in place and then notifies the
	 * adapter to redraw.
	 */
	private ArrayList<HashMap<String, String>> listaPosiblesClientes;
	private PosiblesClientesAdapter posiblesclientesAdapter;
	private ListView listview_posiblesclientes;
	private AdapterView.OnItemClickListener itemClickListener;

	private TextView header_nombre;
	private TextView header_nombre_tipo;

	/**
	 * Full prospect from the last opened context menu, read for its phone numbers and for deletion
	 * after confirmation.
	 */
	private TPosibleCliente PosibleClienteSeleccionado;
	private EditText et_posiblecliente;
	private TextWatcher textWatcher;
	
	/**
	 * Direction for the next header click; starting false makes the first click sort descending.
	 */
	private boolean orderASC = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);

			// Orientation comes from an app-wide setting and is applied again in
			// onConfigurationChanged.
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			setContentView(R.layout.posibles_clientes);

			listview_posiblesclientes = (ListView) findViewById(R.id.posibles_clientes_lv_listaclientes);
			// Activar filtrado de los elementos de la lista
			listview_posiblesclientes.setTextFilterEnabled(true);
			// Barra de estado
			barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
			ERPMobile.actualizarBarraEstado(barra_estado);

			header_nombre = (TextView) findViewById(R.id.posibles_clientes_tv_itemcliente_nombre);
			header_nombre_tipo = (TextView) findViewById(R.id.posibles_clientes_tv_itemcliente_tipo_nombre);

			// The item is taken from the adapter at the tapped position, so it follows the current
			// sorted and filtered order, and its id opens the detail screen.
			itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					TPosibleCliente PosibleCliente = (TPosibleCliente) adapter
							.getAdapter().getItem(position);
					mostrarPosibleCliente(PosibleCliente.getPosibleCliente_());
				}
			};
			
			// Tipo de nombre a mostrar en la cabecera
			String keyNombreAMostrar = getResources().getString(
					R.string.key_clientes_nombre_a_mostrar);
			// The preference is stored as a string and parsed, defaulting to "1" when unset; a
			// non-numeric value throws, which the catch at the end of onCreate turns into a return
			// to the main screen. Values other than 1 or 2 leave the label empty.
			switch (Integer.valueOf(ERPMobile.bdPrefs.getString(
					keyNombreAMostrar, "1"))) {
			case 1:// Nombre comercial
				header_nombre_tipo
						.setText(R.string.par_nombre_comercial);
				break;
			case 2:// Nombre fiscal
				header_nombre_tipo.setText(R.string.par_nombre_fiscal);
				break;
			default:
				header_nombre_tipo.setText(R.string.vacio);
				break;
			}
			
			header_nombre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Null when the list was never loaded, for example without the view permission
					// bit.
					if (listaPosiblesClientes == null) return;
					Collections.sort(listaPosiblesClientes, new Comparator<HashMap<String, String>>(){
						 
			            @Override
			            public int compare(HashMap<String,String> i1, HashMap<String, String> i2) {
			            	// With rows "Ana" and "Luis" and orderASC false, i2 is compared to i1,
			            	// so "Luis" comes first; the flag then flips to true and the next
			            	// click gives "Ana", "Luis".
			            	if (orderASC) {
			            		return i1.get("nombre_a_mostrar").compareTo(i2.get("nombre_a_mostrar"));
			            	} else {
			                    return i2.get("nombre_a_mostrar").compareTo(i1.get("nombre_a_mostrar"));
			            	}
			            }
			        });
					
					// Toggle sort order
					orderASC = !orderASC;
					posiblesclientesAdapter.notifyDataSetChanged();
				}
			});

			// Long press swaps the preference between 1 and 2; any other value is left as it is
			// and the label is not changed. The list is then reloaded from the database, and
			// returning true consumes the press so no click follows.
			header_nombre.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					try {
						String keyNombreAMostrar = getResources().getString(
								R.string.key_clientes_nombre_a_mostrar);

						switch (Integer.valueOf(ERPMobile.bdPrefs.getString(
								keyNombreAMostrar, "1"))) {
						case 1:// Nombre comercial
							ERPMobile.setStringPref(ERPMobile.bdPrefs,
									keyNombreAMostrar, "2");
							header_nombre_tipo
									.setText(R.string.par_nombre_fiscal);
							break;
						case 2:// Nombre fiscal
							ERPMobile.setStringPref(ERPMobile.bdPrefs,
									keyNombreAMostrar, "1");
							header_nombre_tipo
									.setText(R.string.par_nombre_comercial);
							break;
						}

						mostrarPosiblesClientes();

					} catch (Exception ex) {
						Log.e("ERPMobile",
								"PosiblesClientes::header_nombre.setOnLongClickListener",
								ex);
					}

					return true;
				}
			});

			// Filtro
			et_posiblecliente = (EditText) findViewById(R.id.posibles_clientes_et_cliente_nombre);

			// Only onTextChanged acts, so the adapter filter runs on every keystroke with the full
			// current text.
			textWatcher = new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (posiblesclientesAdapter == null) return;
					if (TextUtils.isEmpty(s)) {
						posiblesclientesAdapter.getFilter().filter("");
					} else {
						posiblesclientesAdapter.getFilter().filter(
								s.toString());
					}
				}
			};
			
			et_posiblecliente.addTextChangedListener(textWatcher);

			// Enables long press on rows, which builds the menu in onCreateContextMenu.
			registerForContextMenu(listview_posiblesclientes);
			// Mostrar clientes
			mostrarPosiblesClientes();

		} catch (Exception ex) {
			Log.e("ERPMobile", "PosiblesClientes::onCreate:", ex);
			// Any failure during setup leaves this screen for the main screen.
			this.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.posibles_clientes_menu, menu);
		// Si no se tienen permisos la opción aparecerá deshabilitada
		MenuItem item_nuevo = menu
				.findItem(R.id.posibles_clientes_menu_nuevo);
		// Without bit 4 only the icon changes; the item stays selectable, and nuevoPosibleCliente
		// checks the bit again and shows an error notice.
		if ((ERPMobile.vendedor.getPclientes() & 4) != 4) {
			item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
		}
		
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is reasserted after each configuration change this activity handles itself.
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final int id = item.getItemId();

		if (id == R.id.posibles_clientes_menu_nuevo
				) {
			nuevoPosibleCliente();
			return true;
		} else if (id == R.id.posibles_clientes_menu_ayuda) {
			Intent intent = new Intent(this, AyudaDialog.class);
			intent.putExtra("KEY_AYUDA", 3);
			startActivityForResult(intent, 0);
			return true;
		} else if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forzar el foco en la cabecera
		header_nombre.requestFocus();

		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				GoogleMap
						.InfoWindowAdapter defaultadapter = new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				};

				ClienteMapaFragment defaultFragment = new ClienteMapaFragment();

			}
		});

	}

	/**
	 * Without creation permission an error notice with request code 14 is shown;
	 * onFinishFragmentDialog only acts on 28, so closing it does nothing. Otherwise the editor
	 * opens and this screen finishes, so it is not kept beneath the editor.
	 */
	private void nuevoPosibleCliente() {
		try {
			if ((ERPMobile.vendedor.getPclientes() & 4) != 4) {
				int Request = 14;
				String sTitulo = getResources().getString(
						R.string.error);
				String sTexto = getResources().getString(
						R.string.no_permisos_crear_cliente);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(
						Request, sTitulo, sTexto);

				// Muestra el cuadro de diálogo
				dialogFragment.show(getSupportFragmentManager(),
						"Aviso dialogo");
			} else {
				// Mostrar la pantalla para editar un nuevo posible cliente
				Intent nuevoCliente = new Intent(this, PosibleClienteEdit.class);
				startActivity(nuevoCliente);
				finish();
			}
		} catch (Exception ex) {
			Log.e("ERPMobile", "PosiblesClientes:nuevoPosibleCliente", ex);
		}

	}

	@Override
	public void onBackPressed() {
		// Back never pops to a previous screen; it always starts the main screen and finishes this
		// one.
		volverAPrincipal();
	}

	private void volverAPrincipal() {
		Intent mostrarPrincipal = new Intent(this, Principal.class);
		startActivity(mostrarPrincipal);
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		try {

			// Crear el titulo a partir de un layout
			View headerView = getLayoutInflater().inflate(
					R.layout.header_context_menu, null);
			TextView titulo = (TextView) headerView
					.findViewById(R.id.context_menu_titulo);
			titulo.setText(R.string.menu_posibles_clientes);
			menu.setHeaderView(headerView);

			// Rellenar el menu a partir del xml
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position indexes the adapter's current items, so the stored prospect matches
			// the pressed row even after sorting or filtering. It is kept in fields because the
			// selection handler and the delete confirmation run later.
			PosibleClienteSeleccionado = posiblesclientesAdapter
					.getItem(info.position);
			iPosibleclienteSeleccionado = PosibleClienteSeleccionado
					.getPosibleCliente_();

			MenuInflater menuinflater = getMenuInflater();
			menuinflater.inflate(R.menu.posibles_clientes_menu_context, menu);

			// Desactivar las opciones que no tengan sentido
			MenuItem item_nueva_accion = menu
					.findItem(R.id.posible_cliente_menu_nueva_accion);
			MenuItem item_llamar_fijo = menu
					.findItem(R.id.posible_cliente_menu_llamar_fijo);
			MenuItem item_llamar_movil = menu
					.findItem(R.id.posible_cliente_menu_llamar_movil);
			MenuItem item_localizar_mapa = menu
					.findItem(R.id.posible_cliente_menu_localizar_mapa);
			MenuItem item_nuevo_presupuesto = menu
					.findItem(R.id.posible_cliente_menu_nuevo_presupuesto);
			menu.findItem(R.id.posible_cliente_menu_eliminar);

			// Bit 4 of the action permissions controls whether a new action may be created.
			if ((ERPMobile.vendedor.getPacc() & 4) != 4) {
				item_nueva_accion.setVisible(false);
				item_nueva_accion.setEnabled(false);
			}
			
			// Solo se puede llamar si hay número de línea y permisos de teléfono
			boolean podemosLlamar = false;
			// Calls are offered only when the device reports a non-null, non-empty line number and
			// both READ_PHONE_STATE and CALL_PHONE are granted; a missing permission shows a toast
			// each time the menu opens. A SecurityException leaves podemosLlamar false, which
			// hides both call entries.
			try {
				if (((TelephonyManager) this
						.getSystemService(this.TELEPHONY_SERVICE))
							.getLine1Number() != null ) {
					
					// This if has no braces, so it governs only the permission check chain; an
					// empty line number skips it and calls stay disabled.
					if (!((TelephonyManager) this
							.getSystemService(this.TELEPHONY_SERVICE)).getLine1Number().isEmpty())
					// Comprobar si hay permisos
					if (!Permisos.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
						Toast.makeText(ERPMobile.context,
								getResources().getString(R.string.no_permiso_telefono),
								Toast.LENGTH_SHORT)
								.show();
					} else if (!Permisos.checkPermission(this, Manifest.permission.CALL_PHONE)) {
						Toast.makeText(ERPMobile.context,
								getResources().getString(R.string.no_permiso_telefono),
								Toast.LENGTH_SHORT)
								.show();							
					} else {
						podemosLlamar = true;
					}
					
				}
				
			} catch (SecurityException sEx) {
			
			}
			
			// Each phone entry is shown only when its number is non-empty and calling is possible,
			// with the number appended to the title; otherwise it is hidden and disabled.
			if (!PosibleClienteSeleccionado.getTlffijo().isEmpty() && podemosLlamar) {
				item_llamar_fijo.setTitle(getString(R.string.menu_llamar) + " " + PosibleClienteSeleccionado.getTlffijo());
			} else {
				item_llamar_fijo.setVisible(false);
				item_llamar_fijo.setEnabled(false);						
			}
			if (!PosibleClienteSeleccionado.getTlfmovil().isEmpty() && podemosLlamar) {
				item_llamar_movil.setTitle(getString(R.string.menu_llamar) + " " + PosibleClienteSeleccionado.getTlfmovil());
			} else {
				item_llamar_movil.setVisible(false);
				item_llamar_movil.setEnabled(false);						
			}
			
			// Map and quote entries are always hidden on this screen.
			item_localizar_mapa.setVisible(false);
			item_nuevo_presupuesto.setVisible(false);

		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// Both menu ids open the action editor for the stored prospect, with blank company,
			// channel and state extras and KEY_ACTIVITY_RETURN set true.
			switch (item.getItemId()) {
			case R.id.posible_cliente_menu_nueva_accion:
			case R.id.cliente_menu_nueva_accion:
				// Nueva acción para el posible cliente seleccionado
				Intent nuevaAccion = new Intent(this, AccionEditar.class);
				nuevaAccion.putExtra("KEY_POSIBLE_CLIENTE",
						iPosibleclienteSeleccionado);
				nuevaAccion.putExtra("KEY_EMP_ORIGEN", "");
				nuevaAccion.putExtra("KEY_EMP_DESTINO", "");
				nuevaAccion.putExtra("KEY_CANAL", "");
				nuevaAccion.putExtra("KEY_ESTADO", "");
				nuevaAccion.putExtra("KEY_ACTIVITY_RETURN",
						true);
				startActivity(nuevaAccion);
				return true;
			// ACTION_CALL places the call directly using the stored fixed number; any failure to
			// start it is ignored.
			case R.id.posible_cliente_menu_llamar_fijo:
				try {
					// Intentar llamar por teléfono
					Intent intentLlamarFijo = new Intent(Intent.ACTION_CALL);
					intentLlamarFijo.setData(Uri
							.parse("tel:" + PosibleClienteSeleccionado.getTlffijo()));
					startActivity(intentLlamarFijo);
				} catch (Exception e) {
				}
				return true;
			case R.id.posible_cliente_menu_llamar_movil:
				try {
					// Intentar llamar por teléfono
					Intent intentLlamarMovil = new Intent(Intent.ACTION_CALL);
					intentLlamarMovil.setData(Uri
							.parse("tel:" + PosibleClienteSeleccionado.getTlfmovil()));
					startActivity(intentLlamarMovil);
				} catch (Exception e) {
				}
				return true;
			// This only asks for confirmation; the deletion itself happens in
			// onFinishFragmentDialog.
			case R.id.posible_cliente_menu_eliminar:
				eliminarPosibleCliente();
				return true;
			default:
				// Unknown items and any exception still report the selection as handled.
				return true;
			}

		} catch (Exception ex) {
			return true;
		}
	}

	private void mostrarPosiblesClientes() {
		try {

			// Bit 8 of the client permissions allows viewing the list; without it no adapter is
			// created, so posiblesclientesAdapter stays null; the filter watcher and header sort
			// skip it, and the context menu hits a null adapter.
			if ((ERPMobile.vendedor.getPclientes() & 8) != 8) return;
					
			// Obtener los posibles clientes
			ERPMobile.openDBRead();

			DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
			// The database is opened for reading only around this query and closed before the
			// adapter is built.
			listaPosiblesClientes = dsPosibleCliente.getPosiblesClientesParaListView();

			ERPMobile.closeDB();

			// Each call builds a new adapter and sets the click listener, single choice mode and
			// adapter on the list view again.
			posiblesclientesAdapter = new PosiblesClientesAdapter(this, listaPosiblesClientes);

			listview_posiblesclientes.setOnItemClickListener(itemClickListener);
			
			// Un solo item seleccionado
			listview_posiblesclientes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			listview_posiblesclientes.setAdapter(posiblesclientesAdapter);
			
		} catch (Exception ex) {

		}
	}

	/**
	 * Passes the prospect id under KEY_POSIBLE_CLIENTE to the detail screen.
	 */
	private void mostrarPosibleCliente(int posible_cliente_) {
		Intent mostrarPosibleCliente = new Intent(this, PosibleCliente.class);
		mostrarPosibleCliente.putExtra("KEY_POSIBLE_CLIENTE", posible_cliente_);
		startActivity(mostrarPosibleCliente);
	}

	private void eliminarPosibleCliente() {
		// Pedir confirmación antes de eliminar
		int Request = 28;
		try {
			String sTitulo = getResources().getString(
					R.string.eliminar);
			String sTexto = getResources().getString(
					R.string.eliminar_posible_cliente);
			// Request code 28 is the one onFinishFragmentDialog matches to perform the deletion.
			AvisoDialog dialogFragment = AvisoDialog.newInstance(
					Request, sTitulo, sTexto);

			// Hacer que muestre los botones positivo y negativo
			dialogFragment.setNegBt(true);

			// Muestra el cuadro de diálogo
			dialogFragment.show(getSupportFragmentManager(),
					"Aviso dialogo");
		} catch (Exception ex) {
			Log.e("ERPMobile",
					"PosiblesClientes::eliminarPosibleCliente",
					ex);
		}

	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		// Only the positive button of the deletion confirmation acts; other dialogs and buttons
		// are ignored.
		if (RequestCode == 28 && result == Dialog.BUTTON_POSITIVE) {
			try {
				ERPMobile.openDBWrite();
				DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
				// The deletability check and the delete run while the database is open for
				// writing; if the prospect cannot be removed, an error notice with request code 14
				// is shown instead.
				if (dsPosibleCliente.puedeEliminarse(
						PosibleClienteSeleccionado.getPosibleCliente_())) {
					dsPosibleCliente.deletePosibleCliente(
							PosibleClienteSeleccionado);
				} else {
					int Request = 14;
					String sTitulo = getResources().getString(
							R.string.error);
					String sTexto = getResources().getString(
							R.string.no_eliminar_posible_cliente);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(
							Request, sTitulo, sTexto);

					// Muestra el cuadro de diálogo
					dialogFragment.show(getSupportFragmentManager(),
							"Aviso dialogo");
				}
				// The database is closed before the reload because mostrarPosiblesClientes opens
				// it again for reading.
				ERPMobile.closeDB();

				// The list is reloaded, so a deleted row leaves it.
				mostrarPosiblesClientes();
			} catch (Exception ex) {
				Log.e("ERPMobile",
						"PosiblesClientes::onFinishFragmentDialog",
						ex);
			}

		}
	}

}

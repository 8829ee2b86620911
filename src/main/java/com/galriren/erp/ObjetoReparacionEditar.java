/*
 * Edits one repair object belonging to a client: it loads an existing object by its code or builds
 * a new one when no code is passed. onCreate loads the client and the object, fills the form
 * through objetoReparacionToInterface, and only then attaches text watchers, so modificado
 * reflects user edits and not the initial fill. Saving copies the form back with
 * interfaceToObjetoReparacion, then inserts a new object directly or updates an existing one after
 * a confirmation dialog. The object code, model and serial fields can also be filled from a
 * barcode scanner fragment that shares the screen with the form while modo_busqueda is
 * MODO_LECTOR_CB. Dialog answers return through onFinishFragmentDialog keyed by request code, and
 * closing either hands a result to the caller or reopens the client screen.
 */
package com.galriren.erp;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.CaptureActivity;
import com.galriren.adapters.SubcuentasSpinnerAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TSubcuenta;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Calendar;

import mirko.android.datetimepicker.date.DatePickerDialog;

public class ObjetoReparacionEditar extends AppCompatActivity implements ERPMobileDialogInterface {
	/**
	 * Header client, loaded from the KEY_CLIENTE extra; used for the header and for the client id
	 * when closing.
	 */
	private TCliente mCliente;
	/**
	 * Object being edited; the form reads from it and writes back into it, and the date pickers
	 * and subaccount spinner update it directly.
	 */
	private TObjetoReparacion mObjetoReparacion;

	/**
	 * Set by text watchers, date clicks, later subaccount selections and scans. It gates saving
	 * and decides whether Back asks for confirmation.
	 */
	boolean modificado=false;
	/**
	 * True when no object code arrived in the intent, meaning the object will be inserted rather
	 * than updated.
	 */
	boolean bNuevoObjeto=false;
	/**
	 * Both start true and may only be cleared by consultarPermisos, from bits of the seller's
	 * prep_objeto value.
	 */
	boolean bPermisoCrear=true, bPermisoEditar=true;

	private SubcuentasSpinnerAdapter subcuentasAdapter;
	/**
	 * Backing list of the subaccount spinner; cargarSubcuentas puts a placeholder entry with
	 * number 0 at index 0 (or as the only entry).
	 */
	private ArrayList<TSubcuenta> subcuentasParaSpinner = new ArrayList<TSubcuenta>();
	private Spinner spinner_subcuenta;
	private AdapterView.OnItemSelectedListener spinner_subcuenta_selected;
	/**
	 * False until the spinner listener has run once, so the first selection callback after
	 * attaching the listener does not count as a user edit.
	 */
	private boolean init_sbcta;

	private EditText et_objeto_, et_modelo, et_nserie, et_texto_garantia,
			et_aseg_nombre, et_aseg_agente, et_aseg_telefono, et_aseg_email,
			et_aseg_fax;

	private TextView tv_fecha_compra, tv_fecha_garantia_ini, tv_fecha_garantia_fin;
	private Calendar cal_fecha_compra, cal_fecha_garantia_ini, cal_fecha_garantia_fin;
	private TabLayout tabLayout;

	/**
	 * Starts at 0, which equals MODO_TEXTO; switches to MODO_LECTOR_CB while the scanner fragment
	 * is shown.
	 */
	private int modo_busqueda;
	private LinearLayout layout_busqueda_cb;
	private LinearLayout layout_contenido;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.objetoreparacion_editar);

			// The tabs are visual only; their touch listeners below consume every touch, so this
			// screen stays on the tab that onResume selects.
			tabLayout = (TabLayout) findViewById(R.id.cliente_editar_tabpageindicator);
			tabLayout.addTab(tabLayout.newTab().setText("Datos".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Localización".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Subcuentas".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Cartera".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Ventas".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Objetos".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Tarifas venta".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Acciones".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Contratos".toUpperCase()));

			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

			// AVISO AL INTENTAR CAMBIAR DE PESTAÑA MIENTRAS SE EDITA EL CLIENTE:
			LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
			// Each child of the tab strip is one tab view; each gets a listener that swallows the
			// touch and warns instead of switching.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The warning is raised only on finger-up so one tap shows one dialog,
						// while returning true for every event keeps the tab from changing.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// onFinishFragmentDialog acts only on codes 15 and 22, so a dialog
							// with code 14 is purely informational.
							int Request = 14;
							String sTitulo = getResources().getString(R.string.editar);
							String sTexto = getResources().getString(R.string.editando_no_cambio_pestana);
							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
						}
						return true;
					}
				});
			}

			// RECOGE DATOS CLIENTE
			int iCliente_ = getIntent().getIntExtra("KEY_CLIENTE", 0);
			// A missing extra becomes an empty string, and an empty code is what marks this as a
			// new object.
			String sObjeto_ = StrUtils.toString(getIntent().getStringExtra(
					"KEY_OBJETO_REPARACION"), "");

			// Each database read is bracketed by openDBRead and closeDB; the same pattern repeats
			// for the object load below.
			ERPMobile.openDBRead();
			DSCliente dsCliente = new DSCliente();
			mCliente = dsCliente.loadCliente(iCliente_);
			ERPMobile.closeDB();

			// Permissions depend on whether the object is new, so this flag must be set before
			// consultarPermisos runs.
			bNuevoObjeto = sObjeto_.isEmpty();
			consultarPermisos();

			// ESTABLECE LA CABECERA
			if (mCliente != null) {
				((TextView) findViewById(R.id.cliente_tv_id)).setText(mCliente
						.getCodCliMostrar());
				((TextView) findViewById(R.id.cliente_tv_cif)).setText(String
						.valueOf(mCliente.getNif()));
				((TextView) findViewById(R.id.cliente_tv_nombre))
						.setText(mCliente.getNombreAMostrar());
				((TextView) findViewById(R.id.cliente_tv_nombre_sec))
						.setText(mCliente.getNombreSec());

				// Client status text shows only for activo values P or N, compared
				// case-insensitively; N also tints the header background.
				TextView tv_obs_estado = (TextView) findViewById(R.id.cliente_tv_obs_estado);
				if (mCliente.getActivo().equalsIgnoreCase("P")
						|| mCliente.getActivo().equalsIgnoreCase("N")) {
					tv_obs_estado.setVisibility(View.VISIBLE);
					tv_obs_estado.setText(mCliente.getObs_estado());

					if (mCliente.getActivo().equalsIgnoreCase("N")) {
						((LinearLayout)findViewById(R.id.cliente_header)).setBackgroundColor(getResources().getColor(R.color.rojo_claro));
					}
				} else {
					tv_obs_estado.setVisibility(View.GONE);
				}
			}

			//DESHABILITA EL LECTOR DE CÓDIGO DE BARRAS AL CAMBIAR EL FOCO DE UN EDITTEXT
			onChangeFocusforCB = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (modo_busqueda==MODO_LECTOR_CB) {
						deshabilitarBusquedaPorCB();
					}
				}
			};

			//AL TOCAR OBJETO, MODELO O NSERIE, EN CASO DE ESTAR CON LECTOR DE CÓDIGOS SE IGNORA EL TOQUE PARA NO CAMBIAR EL FOCO
			onTouchListenerforCB = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (modo_busqueda==MODO_LECTOR_CB) {
						return true;
					} else {
						return false;
					}
				}
			};

			// FORMULARIO OBJETO
			et_objeto_ = (EditText) findViewById(R.id.objeto_reparacion_editar_et_objeto);
			et_nserie = (EditText) findViewById(R.id.objeto_reparacion_editar_et_nserie);
			et_modelo = (EditText) findViewById(R.id.objeto_reparacion_editar_et_modelo);
			tv_fecha_compra = (TextView) findViewById(R.id.objeto_reparacion_editar_et_fecha_compra);
			tv_fecha_garantia_ini = (TextView) findViewById(R.id.objeto_reparacion_editar_et_garantia_ini);
			tv_fecha_garantia_fin = (TextView) findViewById(R.id.objeto_reparacion_editar_et_garantia_fin);
			et_texto_garantia = (EditText) findViewById(R.id.objeto_reparacion_editar_et_garantia_texto);

			//LECTOR CODIGO DE BARRAS
			layout_busqueda_cb = (LinearLayout) findViewById(R.id.objeto_reparacion_editar_layout_busqueda_cb);
			layout_contenido = (LinearLayout) findViewById(R.id.objeto_reparacion_editar_contenido);

			// Each date field opens its picker only when enabled; modificado is set as soon as the
			// picker opens, even if the user then dismisses it.
			View.OnClickListener onClickFechaCompra = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tv_fecha_compra.isEnabled()) {
						modificado=true;
						pedirFechaCompra();
					}
				}
			};
			tv_fecha_compra.setOnClickListener(onClickFechaCompra);

			View.OnClickListener onClickFechaGarantiaIni = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tv_fecha_garantia_ini.isEnabled()) {
						modificado=true;
						pedirFechaGarantiaIni();
					}
				}
			};
			tv_fecha_garantia_ini.setOnClickListener(onClickFechaGarantiaIni);

			View.OnClickListener onClickFechaGarantiaFin = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tv_fecha_garantia_fin.isEnabled()) {
						modificado=true;
						pedirFechaGarantiaFin();
					}
				}
			};
			tv_fecha_garantia_fin.setOnClickListener(onClickFechaGarantiaFin);

			// Default calendars; each pedirFecha method replaces its calendar with one parsed from
			// the field text before showing the picker.
			cal_fecha_compra = Calendar.getInstance();
			cal_fecha_garantia_ini = Calendar.getInstance();
			cal_fecha_garantia_fin = Calendar.getInstance();

			// FORMULARIO ASEGURANZA
			et_aseg_nombre = (EditText) findViewById(R.id.objeto_reparacion_editar_et_compania);
			et_aseg_agente = (EditText) findViewById(R.id.objeto_reparacion_editar_et_agente);
			et_aseg_telefono = (EditText) findViewById(R.id.objeto_reparacion_editar_et_tfn1);
			et_aseg_fax = (EditText) findViewById(R.id.objeto_reparacion_editar_et_tfn2);
			et_aseg_email = (EditText) findViewById(R.id.objeto_reparacion_editar_et_email);

			// SPINNER SUBCUENTAS
			spinner_subcuenta = (Spinner) findViewById(R.id.objeto_reparacion_editar_spinner_subcuenta);
			// Copies every selected entry, placeholder included, into the object at once;
			// interfaceToObjetoReparacion later swaps a number-0 entry for an empty TSubcuenta.
			spinner_subcuenta_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					TSubcuenta mSubcuenta = subcuentasParaSpinner.get(pos);
					mObjetoReparacion.setSubcuenta(mSubcuenta);
					// The first callback after the listener is attached only arms init_sbcta; from
					// the second one on, a selection marks the form as modified.
					if (init_sbcta) {
						modificado=true;
					} else {
						init_sbcta = true;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			//RECUPERA OBJETO DE REPARACIÓN DE BD O LO CREA SI ES NUEVO
			if (!sObjeto_.isEmpty()) {
				try {
					ERPMobile.openDBRead();
					DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
					mObjetoReparacion = dsObjetoReparacion.loadObjeto(sObjeto_);
					ERPMobile.closeDB();

					// A loaded object whose state is not NUEVO is moved to SINCRO_RESOURCE (2); an
					// object still in NUEVO state keeps it, which also keeps its code field
					// editable.
					if (mObjetoReparacion.getModificado()!=NUEVO)
						mObjetoReparacion.setModificado(SINCRO_RESOURCE);
				} catch (Exception e) {
					Toast.makeText(this, "No se pudo cargar el objeto: " + e.getMessage(), Toast.LENGTH_LONG).show();
					cerrarEdicionObjeto(false);
				}
			} else {
				//No existe: lo crea
				ERPMobile.openDBRead();
				DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
				mObjetoReparacion = new TObjetoReparacion();
				mObjetoReparacion.getCliente().setCliente_(iCliente_);
				mObjetoReparacion.setModificado(NUEVO);
				ERPMobile.closeDB();
				bNuevoObjeto=true;
			}

			//CARGA LAS SUBCUENTAS Y LOS DATOS DEL OBJETO EN EL FORMULARIO
			cargarSubcuentas(mObjetoReparacion.getSubcuenta());
			objetoReparacionToInterface();

			// Watchers are created and attached only after the form is filled, so the setText
			// calls in objetoReparacionToInterface do not set modificado.
			TextWatcher et_tw_modificado = new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				// Flagging in beforeTextChanged marks the form modified on any text change,
				// including programmatic ones such as a scanned code.
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					modificado = true;
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			};

			TextWatcher et_tw_lector_cb = new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					modificado = true;

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			};

			// The three scannable fields share one watcher and the remaining fields share the
			// other; both set modificado the same way.
			et_objeto_.addTextChangedListener(et_tw_lector_cb);
			et_modelo.addTextChangedListener(et_tw_lector_cb);
			et_nserie.addTextChangedListener(et_tw_lector_cb);
			et_texto_garantia.addTextChangedListener(et_tw_modificado);
			et_aseg_nombre.addTextChangedListener(et_tw_modificado);
			et_aseg_agente.addTextChangedListener(et_tw_modificado);
			et_aseg_telefono.addTextChangedListener(et_tw_modificado);
			et_aseg_fax.addTextChangedListener(et_tw_modificado);
			et_aseg_email.addTextChangedListener(et_tw_modificado);

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en objetoreparacioneditar::oncreate", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The nested post runs the selection two turns of the main-thread message queue after
			// onResume. Index 5 is the "Objetos" tab added in onCreate.
			tabLayout.post(new Runnable() {
				@Override
				public void run() {
					tabLayout.post(new Runnable() {
						@Override
						public void run() {
							tabLayout.getTabAt(5).select();
						}
					});
				}
			});

		} catch (Exception e) {
			Log.e("ERPMobile", "Error onResume", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app-wide orientation after every configuration change so the screen keeps
		// the orientation chosen in onCreate.
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.objeto_reparacion_editar_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			MenuItem item_guardar = menu
					.findItem(R.id.objeto_reparacion_editar_menu_guardar);
			MenuItem item_codigobarras = menu
					.findItem(R.id.objeto_reparacion_editar_menu_buscar_codigobarras);
			MenuItem item_cambio_camara = menu.findItem(R.id.objeto_reparacion_editar_menu_cambio_camara);
			MenuItem item_texto = menu
					.findItem(R.id.objeto_reparacion_editar_menu_buscar_texto);

			// Without edit permission the save item is hidden, and modificado is reset on every
			// menu preparation so Back closes without asking.
			if (!bPermisoEditar) {
				modificado = false;
				item_guardar.setVisible(false);
			}

			// The camera switch item is offered only in scanner mode and only when the device
			// reports more than one camera.
			int numCameras = Camera.getNumberOfCameras();

			// Items alternate by mode: text mode offers the scanner, scanner mode offers the
			// return to text. Any other value of modo_busqueda hides all three.
			switch (modo_busqueda) {
				case MODO_TEXTO:
					item_codigobarras.setVisible(true);
					item_texto.setVisible(false);
					item_cambio_camara.setVisible(false);
					break;
				case MODO_LECTOR_CB:
					item_codigobarras.setVisible(false);
					item_texto.setVisible(true);
					if (numCameras>1)
						item_cambio_camara.setVisible(true);
					else
						item_cambio_camara.setVisible(false);

					ERPMobile.hideKeyboard(this);
					break;
				default:
					item_codigobarras.setVisible(false);
					item_texto.setVisible(false);
					item_cambio_camara.setVisible(false);
					break;
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error ObjetoReparaciónEditar::menucontext", e);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.objeto_reparacion_editar_menu_cancelar) {
				onBackPressed();
				return true;
			} else if (item.getItemId() == R.id.objeto_reparacion_editar_menu_guardar) {
				// Saving does nothing unless something changed. For an existing object
				// bPermisoCrear stays true, because consultarPermisos clears it only for new
				// objects.
				if (modificado && bPermisoCrear) {
					// A new object is inserted straight away; an existing one first gets
					// confirmation dialog 15, whose OK leads to actualizarObjetoReparacion.
					if (bNuevoObjeto)
						guardarObjetoReparacion();
					else {
						int Request=15;
						String sTitulo = getResources().getString(R.string.guardar);
						String sTexto = getResources().getString(R.string.texto_guardar_objeto_reparacion);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.setNegBt(true);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					}
				}
				return true;
			} else if (item.getItemId() == R.id.objeto_reparacion_editar_menu_buscar_codigobarras) {

				// The scanner opens only when one of the three scannable fields holds focus,
				// because codigoBarrasEncontrado writes into the focused field; otherwise the tap
				// is ignored.
				if (et_objeto_.isFocused() || et_modelo.isFocused() || et_nserie.isFocused()) {
					habilitarBusquedaPorCB();
					// Rebuilding the menu reruns onPrepareOptionsMenu, so the items match the new
					// modo_busqueda.
					this.invalidateOptionsMenu();
				}

				return true;
			} else if (item.getItemId() == R.id.objeto_reparacion_editar_menu_cambio_camara) {

				cambioCamara();

				return true;
			} else if (item.getItemId() == R.id.objeto_reparacion_editar_menu_buscar_texto) {
				deshabilitarBusquedaPorCB();
				this.invalidateOptionsMenu();

				return true;
			} else if (item.getItemId() == android.R.id.home) {
				onBackPressed();
				return true;
			}
		} catch (Exception e) {
			// Any failure while handling an item falls back to the default handling of the
			// superclass.
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		try{
			// In scanner mode, Back only closes the scanner and keeps the form open.
			if (modo_busqueda==MODO_LECTOR_CB) {
				deshabilitarBusquedaPorCB();
			} else {
				//Pregunta si quiere cerrar el formulario (se perderán los cambios)
				if (modificado) {
					// Unsaved changes trigger confirmation dialog 22; its OK closes the form
					// without saving through onFinishFragmentDialog.
					int Request = 22;
					String sTitulo = getResources().getString(R.string.cancelar_objeto);
					String sTexto = getResources().getString(R.string.texto_cancelar_objeto);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.setNegBt(true);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				} else {
					cerrarEdicionObjeto(false);
				}
			}
		} catch (Exception e) {
			// If anything fails while deciding, the form is closed unsaved rather than left open.
			cerrarEdicionObjeto(false);
		}
	}

	private void cerrarEdicionObjeto(boolean bGuardado) {
		try {

			// Without extras getExtras() returns null and the call throws. The empty catch leaves
			// false, as does a missing key, so the default is to reopen the client screen.
			Boolean activityReturn = false;
			try {
				activityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
			} catch (Exception e2) {
			}
			if (!activityReturn) {
				// Opens the client screen on its "Objetos" tab for this client; that tab name
				// matches the one selected in onResume.
				Intent mostrarCliente = new Intent(this, Cliente.class);
				mostrarCliente.putExtra("KEY_CLIENTE", mCliente.getCliente_());
				mostrarCliente.putExtra("KEY_TAB_DEFECTO","Objetos");
				startActivity(mostrarCliente);
			} else {
				Intent returnIntent = new Intent();
				// The caller always receives the object code. RESULT_OK means it was saved, and
				// RESULT_CANCELED means it was not.
				returnIntent.putExtra("KEY_OBJETO_REPARACION", mObjetoReparacion.getObjeto_());
				if (bGuardado)
					setResult(RESULT_OK, returnIntent);
				else
					setResult(RESULT_CANCELED, returnIntent);
			}
			// Runs on every path, including after an exception, so this screen never stays open
			// after closing is requested.
			finish();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error SubcuentaEdit::volverCliente", e);
			finish();
		}
	}

	/**
	 * Insert path for new objects. It runs only if the form copies back cleanly, and it refuses to
	 * insert when an object with the same code already exists.
	 */
	private void guardarObjetoReparacion() {
		boolean guardado=false;
		try {
			if (interfaceToObjetoReparacion()) {
				ERPMobile.openDBWrite();
				DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
				// Duplicate check by code inside the open write connection; on a duplicate,
				// guardado stays false and the form stays open behind the warning.
				if (!dsObjetoReparacion.existeObjeto(mObjetoReparacion.getObjeto_())) {
					guardado = mObjetoReparacion.saveObjeto();
				} else {
					int Request = 14;
					String sTitulo = getResources().getString(R.string.crear_objetos);
					String sTexto = getResources().getString(R.string.objeto_ya_existe);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				}
				ERPMobile.closeDB();
				// The screen closes with RESULT_OK only when saveObjeto reports success; a false
				// result leaves the user on the form.
				if (guardado)
					cerrarEdicionObjeto(true);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error guardando objeto de reparación: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Update path for existing objects, reached only after the user accepts confirmation dialog
	 * 15. It closes with RESULT_OK only when updateObjeto succeeds.
	 */
	private void actualizarObjetoReparacion() {
		boolean actualizado=false;
		try {
			if (interfaceToObjetoReparacion()) {
				ERPMobile.openDBWrite();
				actualizado=mObjetoReparacion.updateObjeto();
				ERPMobile.closeDB();

				if (actualizado)
					cerrarEdicionObjeto(true);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Error actualizando objeto de reparación: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies every form field into mObjetoReparacion and returns false if copying throws or if a
	 * new object has no code. Callers write to the database only when it returns true.
	 */
	public boolean interfaceToObjetoReparacion() {
		boolean correcto = true;
		try {
			// DATOS
			mObjetoReparacion.setObjeto_(StrUtils.toString(et_objeto_.getText().toString().toUpperCase(), ""));
			mObjetoReparacion.setModelo(StrUtils.toString(et_modelo.getText().toString(), ""));
			mObjetoReparacion.setNserie(StrUtils.toString(et_nserie.getText().toString(), ""));
			TSubcuenta Subcuenta = (TSubcuenta) spinner_subcuenta.getSelectedItem();
			// Number 0 is the "Seleccionar..." or "Cliente sin subcuentas" placeholder, so
			// choosing it stores an empty TSubcuenta instead of the placeholder.
			if (Subcuenta.getNumero_() > 0) {
				mObjetoReparacion.setSubcuenta(Subcuenta);
			} else
				mObjetoReparacion.setSubcuenta(new TSubcuenta());
			// Dates are parsed back with the same ERPMobile.dateFormat and FECHA_BLANCO used to
			// display them, so the text field, not the picker's calendar, decides what is stored.
			mObjetoReparacion.setFecha_compra(StrUtils.dateFromString(tv_fecha_compra.getText().toString(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			mObjetoReparacion.setFecha_garantia_ini(StrUtils.dateFromString(tv_fecha_garantia_ini.getText().toString(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			mObjetoReparacion.setFecha_garantia_fin(StrUtils.dateFromString(tv_fecha_garantia_fin.getText().toString(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			mObjetoReparacion.setTexto_garantia(StrUtils.toString(et_texto_garantia.getText().toString(), ""));
			// ASEGURANZA
			mObjetoReparacion.setAseg_nombre(StrUtils.toString(et_aseg_nombre.getText().toString(), ""));
			mObjetoReparacion.setAseg_agente(StrUtils.toString(et_aseg_agente.getText().toString(), ""));
			mObjetoReparacion.setAseg_tfn(StrUtils.toString(et_aseg_telefono.getText().toString(), ""));
			mObjetoReparacion.setAseg_fax(StrUtils.toString(et_aseg_fax.getText().toString(), ""));
			mObjetoReparacion.setAseg_email(StrUtils.toString(et_aseg_email.getText().toString(), ""));

			// Only new objects are checked for an empty code; existing objects cannot change their
			// code because the field is disabled.
			if (bNuevoObjeto && mObjetoReparacion.getObjeto_().equals("")) {
				int Request = 14;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto = getResources().getString(R.string.objeto_no_guardado);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				correcto = false;
			}

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e("ERPMobile","Error en ObjetoEditar::interfaceToObjetoEditar", e);
			correcto = false;
		}
		return correcto;
	}

	/**
	 * Fills the form from mObjetoReparacion and wires the scanner focus and touch listeners onto
	 * the three scannable fields.
	 */
	public void objetoReparacionToInterface() {
		try {
			et_objeto_.setText(StrUtils.toString(mObjetoReparacion.getObjeto_().toUpperCase(), ""));
			// The code field is locked by default and unlocked only for objects in NUEVO state, so
			// an existing object's code cannot be edited.
			et_objeto_.setEnabled(false);
			et_objeto_.setFocusable(false);
			et_objeto_.setFocusableInTouchMode(false);
			if (mObjetoReparacion.getModificado()==NUEVO) {
				et_objeto_.setEnabled(true);
				et_objeto_.setFocusable(true);
				et_objeto_.setFocusableInTouchMode(true);
			}
			et_modelo.setText(StrUtils.toString(mObjetoReparacion.getModelo(), ""));
			et_nserie.setText(StrUtils.toString(mObjetoReparacion.getNserie(), ""));

			//DESHABILITAR CAPTURA DE CÓDIGO DE BARRAS AL REALIZAR ALGÚN CAMBIO DE FOCO
			et_objeto_.setOnFocusChangeListener(onChangeFocusforCB);
			et_modelo.setOnFocusChangeListener(onChangeFocusforCB);
			et_nserie.setOnFocusChangeListener(onChangeFocusforCB);
			//DESHABILITAR MOVIMIENTOS CON EL FOCO EN LOS EDITTEXT
			et_objeto_.setOnTouchListener(onTouchListenerforCB);
			et_modelo.setOnTouchListener(onTouchListenerforCB);
			et_nserie.setOnTouchListener(onTouchListenerforCB);

			// The spinner listener is detached while the selection is set and then reattached; the
			// init_sbcta flag in that listener also keeps the first callback from marking the form
			// as modified.
			int indexSubctaSelected = subcuentasAdapter.getPosition(mObjetoReparacion.getSubcuenta());
			spinner_subcuenta.setOnItemSelectedListener(null);
			spinner_subcuenta.setSelection(indexSubctaSelected);
			spinner_subcuenta.setOnItemSelectedListener(spinner_subcuenta_selected);

			tv_fecha_compra.setText(StrUtils.dateToString(mObjetoReparacion.getFecha_compra(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			tv_fecha_garantia_ini.setText(StrUtils.dateToString(mObjetoReparacion.getFecha_garantia_ini(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			tv_fecha_garantia_fin.setText(StrUtils.dateToString(mObjetoReparacion.getFecha_garantia_fin(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));

			et_texto_garantia.setText(StrUtils.toString(mObjetoReparacion.getTexto_garantia(), ""));
			et_aseg_nombre.setText(StrUtils.toString(mObjetoReparacion.getAseg_nombre(), ""));
			et_aseg_agente.setText(StrUtils.toString(mObjetoReparacion.getAseg_agente(), ""));
			et_aseg_telefono.setText(StrUtils.toString(mObjetoReparacion.getAseg_tfn(), ""));
			et_aseg_fax.setText(StrUtils.toString(mObjetoReparacion.getAseg_fax(), ""));
			et_aseg_email.setText(StrUtils.toString(mObjetoReparacion.getAseg_email(), ""));

		} catch (Exception e) {
			Log.e("ERPMobile","Error SubcuentaEdit::subcuentaToInterface", e);
		}
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
		try {
			// RESULT_OK: the user accepted the dialog.
			if (RequestCode==15 && ResultCode==RESULT_OK) {
				actualizarObjetoReparacion();
			}
			if (RequestCode==22 && ResultCode==RESULT_OK) {
				cerrarEdicionObjeto(false);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error ObjetoReparacionEdit::onFinishFragmentDialog", e);
		}
	}

	/**
	 * Builds the spinner list from the subaccounts of the object's client. With none, the spinner
	 * is disabled and holds a single number-0 entry.
	 */
	private void cargarSubcuentas(TSubcuenta mSubcuenta) {
		// CARGA SPINNER SUBCUENTAS
		try {
			if (mObjetoReparacion.getCliente() != null
					&& mObjetoReparacion.getCliente().getSubcuentas() != null
					&& mObjetoReparacion.getCliente().getSubcuentas().size() > 0) {
				subcuentasParaSpinner = mObjetoReparacion.getCliente()
						.getSubcuentas();
				TSubcuenta mSubcuentaEmpty = new TSubcuenta();
				mSubcuentaEmpty.setNumero_(0);
				mSubcuentaEmpty.setDescripcion("Seleccionar...");
				// The placeholder goes at index 0, so positions of the client's subaccounts shift
				// by one in the spinner.
				subcuentasParaSpinner.add(0, mSubcuentaEmpty);
			} else {
				spinner_subcuenta.setEnabled(false);
				TSubcuenta mSubcuentaEmpty = new TSubcuenta();
				mSubcuentaEmpty.setNumero_(0);
				mSubcuentaEmpty.setDescripcion("Cliente sin subcuentas");
				subcuentasParaSpinner.clear();
				subcuentasParaSpinner.add(mSubcuentaEmpty);
			}

			subcuentasAdapter = new SubcuentasSpinnerAdapter(this,
					R.layout.spinner_item_small, subcuentasParaSpinner);
			subcuentasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinner_subcuenta.setAdapter(subcuentasAdapter);
			// Attaching the listener here makes the first selection callback arm init_sbcta,
			// before objetoReparacionToInterface sets the real selection.
			spinner_subcuenta.setOnItemSelectedListener(spinner_subcuenta_selected);
		} catch (Exception e) {
			Toast.makeText(this, "Error cargando subcuentas" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the picker at the date in the field. If the text does not parse, for example when
	 * blank, the exception is swallowed and the picker opens at the current date.
	 */
	public void pedirFechaCompra() {
		try {
			cal_fecha_compra = Calendar.getInstance();
			cal_fecha_compra.setTime(ERPMobile.dateFormat.parse(tv_fecha_compra
					.getText().toString()));
		} catch (Exception e) {

		}

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						// The picker month is 0-based like Calendar.MONTH, while %tm prints it
						// 1-based with two digits; %td gives a two-digit day and %tY a four-digit
						// year.
						cal_fecha_compra.set(year, month, day);
						tv_fecha_compra.setText(String.format(
								"%td", cal_fecha_compra)
								+ "/"
								+ String.format("%tm", cal_fecha_compra)
								+ "/"
								+ String.format("%tY", cal_fecha_compra));
						// The object is updated right away, but saving re-parses the field text,
						// so the displayed text is what ends up stored.
						mObjetoReparacion.setFecha_compra(cal_fecha_compra.getTime());
					}
				}, cal_fecha_compra.get(Calendar.YEAR), cal_fecha_compra
						.get(Calendar.MONTH), cal_fecha_compra.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}

	/**
	 * Same flow as pedirFechaCompra for the warranty start date; an unparseable field falls back
	 * to the current date.
	 */
	public void pedirFechaGarantiaIni() {
		try {
			cal_fecha_garantia_ini = Calendar.getInstance();
			cal_fecha_garantia_ini.setTime(ERPMobile.dateFormat.parse(tv_fecha_garantia_ini
					.getText().toString()));
		} catch (Exception e) {

		}

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
						cal_fecha_garantia_ini.set(year, month, day);
						tv_fecha_garantia_ini.setText(String.format(
								"%td", cal_fecha_garantia_ini)
								+ "/"
								+ String.format("%tm", cal_fecha_garantia_ini)
								+ "/"
								+ String.format("%tY", cal_fecha_garantia_ini));
						mObjetoReparacion.setFecha_garantia_ini(cal_fecha_garantia_ini.getTime());
					}
				}, cal_fecha_garantia_ini.get(Calendar.YEAR), cal_fecha_garantia_ini
						.get(Calendar.MONTH), cal_fecha_garantia_ini.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}

	/**
	 * Same flow as pedirFechaCompra for the warranty end date; the start and end dates are not
	 * checked against each other here.
	 */
	public void pedirFechaGarantiaFin() {
		try {
			cal_fecha_garantia_fin = Calendar.getInstance();
			cal_fecha_garantia_fin.setTime(ERPMobile.dateFormat.parse(tv_fecha_garantia_fin
					.getText().toString()));
		} catch (Exception e) {

		}

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
						cal_fecha_garantia_fin.set(year, month, day);
						tv_fecha_garantia_fin.setText(String.format(
								"%td", cal_fecha_garantia_fin)
								+ "/"
								+ String.format("%tm", cal_fecha_garantia_fin)
								+ "/"
								+ String.format("%tY", cal_fecha_garantia_fin));
						mObjetoReparacion.setFecha_garantia_fin(cal_fecha_garantia_fin.getTime());
					}
				}, cal_fecha_garantia_fin.get(Calendar.YEAR), cal_fecha_garantia_fin
						.get(Calendar.MONTH), cal_fecha_garantia_fin.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}

	/**
	 * Leaves scanner mode: it detaches the capture fragment found by tag, if any, and gives the
	 * full height back to the form.
	 */
	public void deshabilitarBusquedaPorCB() {
		modo_busqueda = MODO_TEXTO;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		CaptureActivity captureFrag = (CaptureActivity) fm.findFragmentByTag("Captura de código de barras");
		if (captureFrag != null) {
			ft.detach(captureFrag);
		}

		// A back-stack entry is added even when no fragment was found to detach.
		ft.addToBackStack(null);
		ft.commit();

		//DEVUELVE TODO EL ALTO AL CONTENIDO Y OCULTA EL LAYOUT DE BUSQUEDA
		RelativeLayout.LayoutParams contenidoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams busquedaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		busquedaParams.addRule(RelativeLayout.BELOW, R.id.objeto_reparacion_editar_contenido);
		layout_contenido.setLayoutParams(contenidoParams);
		layout_busqueda_cb.setLayoutParams(busquedaParams);

	}

	/**
	 * Enters scanner mode: it splits the current form height between the form and the scanner
	 * container, then puts a new capture fragment in the container under the tag that
	 * deshabilitarBusquedaPorCB looks up.
	 */
	public void habilitarBusquedaPorCB() {
		ERPMobile.hideKeyboard(this);
		modo_busqueda=MODO_LECTOR_CB;

		int alto = layout_contenido.getHeight();
		// The form keeps height divided by 2.5 and the scanner takes the rest; for example, a
		// height of 1000 gives 400 for the form and 600 for the scanner.
		double ftercio = (double) alto/2.5;
		int tercio = (int) ftercio;


		//REDIMENSIONA LOS LAYOUT CONTENIDO Y BUSQUEDA
		RelativeLayout.LayoutParams contenidoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tercio);
		RelativeLayout.LayoutParams busquedaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, alto - tercio);
		busquedaParams.addRule(RelativeLayout.BELOW, R.id.objeto_reparacion_editar_contenido);
		layout_contenido.setLayoutParams(contenidoParams);		
		layout_busqueda_cb.setLayoutParams(busquedaParams);

		//METE EL LECTOR DE CÓDIGO DE BARRAS EN EL LAYOUT DE BUSQUEDA
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		CaptureActivity captureFrag = new CaptureActivity();
		// replace swaps out any capture fragment already in the container, so repeated calls, as
		// from cambioCamara, leave only one.
		ft.replace(R.id.objeto_reparacion_editar_layout_busqueda_cb, captureFrag, "Captura de código de barras");
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * Takes a scanned code, writes it into whichever scannable field has focus and selects all of
	 * it so typing replaces it, then closes the scanner. If none of the three has focus, nothing
	 * is written.
	 */
	public void codigoBarrasEncontrado(String codigoBarras_) {
		//GRAVAR EL CÓDIGO DE BARRAS EN EL EDITEXT LECTOR
		modificado=true;
		if (et_objeto_.isFocused()) {
			et_objeto_.setText(codigoBarras_);
			et_objeto_.setSelection(0,codigoBarras_.length());
		} else if (et_modelo.isFocused()) {
			et_modelo.setText(codigoBarras_);
			et_modelo.setSelection(0,codigoBarras_.length());
		} else if (et_nserie.isFocused()) {
			et_nserie.setText(codigoBarras_);
			et_nserie.setSelection(0,codigoBarras_.length());
		}

		deshabilitarBusquedaPorCB();
	}
	
	/**
	 * Bit 2 of prep_objeto allows editing existing objects and bit 4 allows creating new ones. For
	 * example, 6 allows both, while 2 blocks saving a new object.
	 */
	private void consultarPermisos(){
		
		if (!bNuevoObjeto && (ERPMobile.vendedor.getPrep_objeto()&2)!=2) {
			bPermisoEditar=false;
		}
		
		if (bNuevoObjeto && (ERPMobile.vendedor.getPrep_objeto()&4)!=4) {
			bPermisoCrear=false;
		}
		
	}

	/**
	 * Closes the scanner, flips the stored "ultima_camara" preference between 1 and 0 (1 when
	 * unset), and reopens the scanner 100 ms later.
	 */
	@SuppressWarnings("deprecation")
	public void cambioCamara() {
		try {
			deshabilitarBusquedaPorCB();
            
            int camara = ERPMobile.bdPrefs.getInt("ultima_camara", 1);
            if (camara==1) {
                // Pasa a la cámara trasera
                ERPMobile.setIntPref(ERPMobile.bdPrefs, "ultima_camara", 0);
            } else {
            	// Pasa a la cámara delantera
            	ERPMobile.setIntPref(ERPMobile.bdPrefs, "ultima_camara", 1);
            }

            // The Handler is created on the main thread, so habilitarBusquedaPorCB later runs
            // there, where the view and fragment calls it makes belong.
            Handler h = new Handler();
            h.postDelayed(new Runnable(){
                public void run(){
                    habilitarBusquedaPorCB();
                }
            }, 100);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error ObjetoReparacióEditar::cambioCamara", e);	
		}
	}


	/**
	 * Both listeners are created in onCreate and attached in objetoReparacionToInterface, which
	 * must therefore run after them.
	 */
	View.OnFocusChangeListener onChangeFocusforCB;
	View.OnTouchListener onTouchListenerforCB;


	/**
	 * Values compared with the object's getModificado(); NUEVO also unlocks the code field in
	 * objetoReparacionToInterface.
	 */
	private static final int SINCRO_RESOURCE = 2;
	private static final int NUEVO = 1;

	/**
	 * Values of modo_busqueda; MODO_TEXTO is 0, so a fresh activity starts in text mode.
	 */
	private static final int MODO_TEXTO = 0;
	private static final int MODO_LECTOR_CB = 2;

}

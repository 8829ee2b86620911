/*
 * Creates a new CRM action or edits a stored one. The action is loaded through DSAccion into the
 * field Accion, copied onto the form by accionToInterface, and copied back by interfaceToAccion
 * before an insert or an update. The record's own getModificada value tells the paths apart: 1
 * marks an action not yet stored and 2 an existing one, and the same value decides which origin
 * employees the user may pick. A separate boolean dirty flag, modificada, is raised by text
 * watchers, spinner touches, the all-day checkbox and the date pickers, and it decides whether
 * cancel, back and save ask for confirmation. Confirmations come back as numeric request codes
 * through onFinishFragmentDialog, and the parent-action picker returns through onActivityResult
 * with code 23.
 */
package com.galriren.erp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.SubcuentasSpinnerAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TCliente;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TSubcuenta;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.SpinnerUtils;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import mirko.android.datetimepicker.date.DatePickerDialog;
import mirko.android.datetimepicker.time.RadialPickerLayout;
import mirko.android.datetimepicker.time.TimePickerDialog;

/**
 * Implements ERPMobileDialogInterface so AvisoDialog results reach onFinishFragmentDialog. The
 * edited TAccion, the four date calendars, the flags and the spinner lists are instance state
 * shared by every handler below.
 */
public class AccionEditar extends AppCompatActivity implements
	ERPMobileDialogInterface {

	private Spinner sp_canal,sp_estado,sp_emp_origen,sp_emp_destino, sp_subcuenta,
		sp_duracion;
	private EditText et_duracion,et_asunto,et_descripcion,et_resultado,
		et_observaciones;
	/**
	 * The et_fecha_* members are TextViews, not EditTexts: their text is written by the picker
	 * handlers and by accionToInterface, and interfaceToAccion parses that text back into dates,
	 * so the displayed text is the real source of each date.
	 */
	private TextView tv_tercero_cod_titulo,tv_tercero_cod,tv_tercero_cif_titulo,
		tv_tercero_cif,tv_tercero_nombre,tv_tercero_nombre_sec,
		tv_num_accion,tv_accion_padre, tv_fecha_alta,et_fecha_baja,
		et_fecha_ini,et_fecha_fin,et_fecha_resol;
	private CheckBox cb_dia_completo;
	/**
	 * Working copies of the four dates. accionToInterface syncs them from the displayed text, the
	 * pickers open on their current values, and the picker callbacks write the chosen values here
	 * before formatting the text.
	 */
	private Calendar fecha_ini, fecha_fin, fecha_baja, fecha_resol;
	private ArrayAdapter<SpinnerUtils> adapterCanal;
	/**
	 * Channel and state option lists. accionToInterface looks up spinner positions in them by key,
	 * so cargarCanales and cargarEstados must run before it.
	 */
	private ArrayList<SpinnerUtils> listaCanales;
	private ArrayAdapter<SpinnerUtils> adapterEstado;
	private ArrayList<SpinnerUtils> listaEstados;
	/**
	 * The two adapters wrap different lists: destination offers every employee loaded from
	 * DSVendedor, while origin offers only those let through by getEmpleadosOrigenSegunPermiso.
	 */
	private VendedoresAdapter adapterEmpDestino, adapterEmpOrigen;
	private ArrayAdapter<SpinnerUtils> adapterDuracion;
	private SubcuentasSpinnerAdapter subcuentaAdapter;
	private LinearLayout ll_subcuenta, barra_estado;
	/**
	 * For an existing action this is replaced by the loaded record; for a new one it is filled in
	 * place. Its getModificada value (1 new, 2 existing) drives the save path and the permission
	 * filter, and it is independent of the boolean dirty flag modificada.
	 */
	private TAccion Accion = new TAccion();
	// control de edicion del documento:
	boolean modificada = false, editando = false, bForzarExpandir = false;
	/**
	 * The destination list also feeds the permission filter that builds the origin list, so it
	 * must be loaded first.
	 */
	private ArrayList<TVendedor> listaEmpleadosDestino = new ArrayList<>();
	private ArrayList<TVendedor> listaEmpleadosOrigen = new ArrayList<>();
	/**
	 * Once cargarSubcuentas has run, its first entry is a placeholder numbered 0, which
	 * interfaceToAccion never stores on the action.
	 */
	private ArrayList<TSubcuenta> subcuentasParaSpinner = new ArrayList<>();
	/**
	 * Shared listeners are created in onCreate and attached in onResume. Each one raises the dirty
	 * flag, and the checkbox listener also rewrites the start and end dates.
	 */
	private TextWatcher et_textwatcher;
	private CompoundButton.OnCheckedChangeListener cb_dia_completo_OnCheckedChangeListener;
	private View.OnTouchListener sp_onTouchListener;

	/**
	 * Builds the form in a fixed order: views, then the channel and state lists, then the action
	 * itself (loaded or new), then the employee lists, which depend on the action's getModificada
	 * value, and finally accionToInterface to fill the widgets. Any exception is only logged, so
	 * the screen can stay partly filled.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Locks the orientation to the app-wide setting; onConfigurationChanged applies it
			// again after each configuration change.
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.accion_datos_editar);
			// barra de estado
			barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
			ERPMobile.actualizarBarraEstado(barra_estado);
			// control de las tabs para que no permita cambiar pestanya si esta
			// editando
			final TabLayout tabLayout = (TabLayout) findViewById(R.id.accion_editar_tabpageindicator);
			tabLayout.addTab(tabLayout.newTab().setText("Datos".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Acc. asociadas".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Documentos".toUpperCase()));
			tabLayout.getTabAt(0).select();
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			// The tab strip is the TabLayout's first child. Each tab view gets a listener that
			// returns true for every touch, so the selection stays on Datos and a release only
			// shows a notice. Request 14 has no case in onFinishFragmentDialog, so closing the
			// notice does nothing more.
			LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// Esto es para impedir que se cambie de pestanya en el
						// tab layout
						if (event.getAction() == MotionEvent.ACTION_UP) {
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
			// recupera compontentes vistuales
			tv_tercero_cod_titulo = (TextView) findViewById(R.id.accion_editar_tv_tercero_id_titulo);
			tv_tercero_cod = (TextView) findViewById(R.id.accion_editar_tv_tercero_id);
			tv_tercero_cif_titulo = (TextView) findViewById(R.id.accion_editar_tv_tercero_cif_titulo);
			tv_tercero_cif = (TextView) findViewById(R.id.accion_editar_tv_tercero_cif);
			tv_tercero_nombre = (TextView) findViewById(R.id.accion_editar_tv_tercero_nombre);
			tv_tercero_nombre_sec = (TextView) findViewById(R.id.accion_editar_tv_tercero_nombre_sec);
			tv_num_accion = (TextView) findViewById(R.id.accion_editar_tv_id);
			et_asunto = (EditText) findViewById(R.id.accion_editar_et_asunto);
			et_descripcion = (EditText) findViewById(R.id.accion_editar_et_descripcion);
			et_resultado = (EditText) findViewById(R.id.accion_editar_et_resultado);
			et_observaciones = (EditText) findViewById(R.id.accion_editar_et_observaciones);
			sp_canal = (Spinner) findViewById(R.id.accion_editar_sp_canal);
			sp_estado = (Spinner) findViewById(R.id.accion_editar_sp_estado);
			sp_emp_origen = (Spinner) findViewById(R.id.accion_editar_sp_emp_origen);
			sp_emp_destino = (Spinner) findViewById(R.id.accion_editar_sp_emp_destino);
			et_duracion = (EditText) findViewById(R.id.accion_editar_et_duracion);
			sp_duracion = (Spinner) findViewById(R.id.accion_editar_sp_duracion);
			tv_accion_padre = (TextView) findViewById(R.id.accion_editar_sp_accion_padre);
			tv_accion_padre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickAccionPadre();
				}
			});
			tv_fecha_alta = (TextView) findViewById(R.id.accion_editar_tv_fecha_alta);
			et_fecha_ini = (TextView) findViewById(R.id.accion_editar_dt_fecha_inicio);
			et_fecha_fin = (TextView) findViewById(R.id.accion_editar_dt_fecha_final);
			et_fecha_baja = (TextView) findViewById(R.id.accion_editar_dt_fecha_baja);
			et_fecha_resol = (TextView) findViewById(R.id.accion_editar_dt_fecha_resolucion);
			cb_dia_completo = (CheckBox) findViewById(R.id.accion_editar_cb_dia_completo);
			// eventos onClick para los datetextview que cargan los dialogos de seleccion de fecha y hora
			et_fecha_ini.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogFechaIni();
				}
			});
			et_fecha_fin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogFechaFin();
				}
			});
			et_fecha_baja.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogFechaBaja();
				}
			});
			et_fecha_resol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogFechaResol();
				}
			});
			// inicializacion variables para fechas
			fecha_ini = Calendar.getInstance();
			// All four calendars start at the current time and only take the stored values once
			// accionToInterface parses the displayed dates.
			fecha_fin = Calendar.getInstance();
			fecha_baja = Calendar.getInstance();
			fecha_resol = Calendar.getInstance();
			sp_subcuenta = (Spinner) findViewById(R.id.accion_editar_sp_cliente_subcuenta);
			ll_subcuenta = (LinearLayout) findViewById(R.id.accion_editar_ll_cliente_subcuenta);
			// The subaccount row stays hidden unless a new action is created for a client, the
			// only path that calls cargarSubcuentas and makes the row visible.
			ll_subcuenta.setVisibility(View.GONE);
			// carga los canales posibles
			cargarCanales();
			// carga los estados posibles
			cargarEstados();
			// comprobar si la accion ya tiene id(es porque ya existe)
			// o si no es para crear una nueva accion a partir de un
			// cliente o un posible cliente
			int accion_ = getIntent().getIntExtra("KEY_ACCION", 0);
			// Not used for editing; volverAAcciones passes it on unchanged to the Acciones list.
			bForzarExpandir = getIntent().getBooleanExtra("KEY_EXPAN", false);
			// A KEY_ACCION of 0, or no extra at all, means create; any other value is loaded as an
			// existing action.
			if (accion_ != 0) {
				try {
					// Editar Accion existente
					ERPMobile.openDBRead();
					DSAccion dsAccion = new DSAccion();
					Accion = dsAccion.loadAccion(accion_);
					ERPMobile.closeDB();
					// A validated action is still loaded and shown behind the notice. Request 21
					// returns to the action's display screen when the notice is accepted.
					if (Accion.isValidado()) {
						// el documento esta validado y no puede ser editado
						int Request = 21;
						String sTitulo = getResources().getString(R.string.editar_accion);
						String sTexto = getResources().getString(R.string.no_editar_esta_validada);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					} else if (Accion.getModificada() != 1) {
						// Acción existente:
						Accion.setModificada(2);
					} else {
						// A stored record still marked 1 keeps that mark but sets editando, so
						// saving goes through the update confirmation instead of a fresh insert.
						editando = true;
					}
				} catch (Exception e) {
					Log.e("ERPMobile", "No se pudo cargar la accion: "
							+ e.getMessage());
					volverAAcciones();
				}
			} else {
				// Accion nueva:
				ERPMobile.openDBRead();
				// A new action gets its id from nuevoIdAccion and is marked 1, which
				// accionToInterface later shows with an N prefix.
				DSAccion dsAccion = new DSAccion();
				Accion.setAccion_(dsAccion.nuevoIdAccion());
				ERPMobile.closeDB();
				Accion.setModificada(1);
				TCliente Cliente = null;
				TPosibleCliente PosibleCliente = null;
				// carga cliente/posible cliente q llega.
				ERPMobile.openDBRead();
				// The third party comes from KEY_CLIENTE, else from KEY_POSIBLE_CLIENTE, else from
				// the client code stored in preferences under key_cliente_crm, which is -1 when
				// unset.
				if (getIntent().hasExtra("KEY_CLIENTE")) {
					DSCliente dsCliente = new DSCliente();
					// Accion de cliente nueva:
					Cliente = dsCliente
							.loadCliente(getIntent().getIntExtra(
									"KEY_CLIENTE", -1));
				} else if (getIntent().hasExtra("KEY_POSIBLE_CLIENTE")) {
					// Accion de posible cliente nueva:
					DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
					PosibleCliente = dsPosibleCliente
							.loadPosibleCliente(getIntent().getIntExtra(
									"KEY_POSIBLE_CLIENTE", -1));
				} else {
					// Accion sin tercero, se toma el de defecto:
					String keyClienteDefecto;
					keyClienteDefecto = ERPMobile.context.getResources()
							.getString(R.string.key_cliente_crm);
					int iClienteDefecto = Integer.valueOf(ERPMobile.bdPrefs
							.getInt(keyClienteDefecto, -1));
					DSCliente dsCliente = new DSCliente();
					Cliente = dsCliente.loadCliente(iClienteDefecto);
				}
				ERPMobile.closeDB();
				// Carga empleado destino por defecto?
				String keyEmpleadoDestinoDefecto = getResources().getString(R.string.key_empleado_destino_defecto);
				// The client and prospect branches apply the same employee, channel and state
				// defaults from the intent; only the client branch loads subaccounts.
				if (Cliente != null) {
					Accion.setCliente(Cliente);
					// asigna como empleado origen al que nos viene de parametro
					Accion.getEmpleadoOrigen().setVendedor_(getIntent().getStringExtra("KEY_EMP_ORIGEN"));
					// Falls back to the logged-in employee when the code taken from KEY_EMP_ORIGEN
					// is empty.
					if (Accion.getEmpleadoOrigen() == null || Accion.getEmpleadoOrigen().getVendedor_().isEmpty()) {
						Accion.getEmpleadoOrigen().setVendedor_(ERPMobile.vendedor.getVendedor_());
					}
					// asigna los canal, estado y empleado destino que nos vienen de parametro (pueden ser nulos)
					Accion.getCanal().setCanal_(getIntent().getStringExtra("KEY_CANAL"));
					Accion.getEstado().setEstado_(getIntent().getStringExtra("KEY_ESTADO"));
					Accion.getEmpleadoDestino().setVendedor_(getIntent().getStringExtra("KEY_EMP_DESTINO"));
					// The destination falls back to the logged-in employee only when the
					// preference under key_empleado_destino_defecto is on (true if never set) and
					// no destination code came in.
					if (ERPMobile.bdPrefs.getBoolean(keyEmpleadoDestinoDefecto,true) && (Accion.getEmpleadoDestino() == null || Accion.getEmpleadoDestino().getVendedor_().isEmpty())) {
						Accion.getEmpleadoDestino().setVendedor_(ERPMobile.vendedor.getVendedor_());
					}
					// subcuentas
					cargarSubcuentas();
					ll_subcuenta.setVisibility(View.VISIBLE);
				} else if (PosibleCliente != null) {
					// A prospect action keeps the prospect object, and accionToInterface shows it
					// with a (POS.CLI.) prefix when no client or supplier id is set.
					Accion.setPosibleCliente(PosibleCliente);
					// asigna como empleado origen al que nos viene de parametro
					Accion.getEmpleadoOrigen().setVendedor_(getIntent().getStringExtra("KEY_EMP_ORIGEN"));
					if (Accion.getEmpleadoOrigen() == null || Accion.getEmpleadoOrigen().getVendedor_().isEmpty()) {
						Accion.getEmpleadoOrigen().setVendedor_(ERPMobile.vendedor.getVendedor_());
					}
					// asigna los canal, estado y empleado destino que nos vienen de parametro (pueden ser nulos)
					Accion.getCanal().setCanal_(getIntent().getStringExtra("KEY_CANAL"));
					Accion.getEstado().setEstado_(getIntent().getStringExtra("KEY_ESTADO"));
					Accion.getEmpleadoDestino().setVendedor_(getIntent().getStringExtra("KEY_EMP_DESTINO"));
					if (ERPMobile.bdPrefs.getBoolean(keyEmpleadoDestinoDefecto,true) && (Accion.getEmpleadoDestino() == null || Accion.getEmpleadoDestino().getVendedor_().isEmpty())) {
						Accion.getEmpleadoDestino().setVendedor_(ERPMobile.vendedor.getVendedor_());
					}
				} else {
					// With neither a client nor a prospect to attach, the user is told to pick one
					// and sent back to the actions list.
					Toast toast;
					toast = Toast.makeText(this, getResources().getString(R.string.seleccione_tercero_crear_accion), Toast.LENGTH_LONG);
					toast.show();
					volverAAcciones();
				}
			}
			// Listener para los campos de texto que marca la accion como
			// modificada cuando cambia su contenido
			et_textwatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// beforeTextChanged fires on any text change, including setText calls made
					// after onResume has attached the watcher. So a redraw by accionToInterface
					// from onActivityResult also counts as a change.
					modificada = true;
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			// Returns false so the spinner still opens normally. Merely touching a spinner marks
			// the form as modified, even if the selection stays the same.
			sp_onTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					modificada = true;
					return false;
				}
			};
			// Created here but attached only in onResume, so the setChecked call that
			// accionToInterface makes during onCreate does not rewrite the dates.
			cb_dia_completo_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					modificada = true;
					et_fecha_ini.setEnabled(true);
					et_fecha_fin.setEnabled(true);
					// Checking the box forces an all-day span: the start moves to 00:00 and the
					// end to 23:59 on the start's date, and both fields are locked. Example: a
					// start at 15:20 becomes 00:00, and the end becomes 23:59 on that same day
					// whatever its earlier date was. Unchecking only re-enables the fields and
					// leaves the times as they were.
					if (isChecked) {
						// actualiza la fecha inicial con la fecha seleccionada y las 00:00 y la final a 23:59
						fecha_ini.set(Calendar.HOUR_OF_DAY, 0);
						fecha_ini.set(Calendar.MINUTE, 0);
						et_fecha_ini.setText(String.format("%td", fecha_ini) + "/"+ String.format("%tm", fecha_ini) + "/"
								+ String.format("%tY", fecha_ini)+ " "+ String.format("%tH", fecha_ini)+ ":"+ String.format("%tM", fecha_ini));
						// actualiza la fecha final (si es el mismo dia usa las 23:59)
						fecha_fin.set(Calendar.DAY_OF_MONTH, fecha_ini.get(Calendar.DAY_OF_MONTH));
						fecha_fin.set(Calendar.MONTH, fecha_ini.get(Calendar.MONTH));
						fecha_fin.set(Calendar.YEAR, fecha_ini.get(Calendar.YEAR));
						fecha_fin.set(Calendar.HOUR_OF_DAY, 23);
						fecha_fin.set(Calendar.MINUTE, 59);
						et_fecha_fin.setText(String.format("%td", fecha_fin) + "/"+ String.format("%tm", fecha_fin) + "/"
								+ String.format("%tY", fecha_fin)+ " "+ String.format("%tH", fecha_fin)+ ":"+ String.format("%tM", fecha_fin));
						// desactivar campos de edicion de las fechas para que no las modifique
						et_fecha_ini.setEnabled(false);
						et_fecha_fin.setEnabled(false);
					}
				}
			};
			// Shows the raw id first; accionToInterface rewrites it, adding the N prefix for new
			// actions.
			tv_num_accion.setText(Accion.getsAccion_());
			tv_tercero_nombre.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// impedir q active la variable de cambio la primera vez q entra
					modificada = false;
					// One-shot listener. It clears the dirty flag when the name view takes the
					// focus requested at the end of onCreate, then removes itself so later focus
					// changes leave the flag alone.
					v.setOnFocusChangeListener(null);
				}
			});
			// carga empleados para los select de destino y otro para el origen
			ERPMobile.openDBRead();
			// The placeholder text is handed to the loader together with the employee query.
			listaEmpleadosDestino = new DSVendedor().getVendedoresParaSpinner("Seleccionar...");
			ERPMobile.closeDB();
			// The origin list depends on Accion.getModificada, so it can only be built after the
			// action has been loaded or created above.
			listaEmpleadosOrigen = getEmpleadosOrigenSegunPermiso(listaEmpleadosDestino);
			cargarEmpOrigen();
			cargarEmpDestino();
			// cargo opciones para la medida de tiempo de duracion de la accion
			cargarDuracionResol();
			// cargamos la accion en pantalla
			accionToInterface();
			// damos el foco al nombre del tercero
			tv_tercero_nombre.requestFocus();
			// Both focus requests land on the name view, and its one-shot focus listener then
			// clears the dirty flag.
			tv_tercero_nombre.requestFocusFromTouch();
		} catch (Exception e) {
			Log.e("ERPMobile", e.getMessage());
		}
	}

	/**
	 * Listeners are attached here rather than in onCreate, so filling the form during onCreate
	 * does not raise the dirty flag.
	 */
	protected void onResume() {
		et_asunto.addTextChangedListener(et_textwatcher);
		et_descripcion.addTextChangedListener(et_textwatcher);
		et_resultado.addTextChangedListener(et_textwatcher);
		et_observaciones.addTextChangedListener(et_textwatcher);
		et_duracion.addTextChangedListener(et_textwatcher);
		et_observaciones.addTextChangedListener(et_textwatcher);
		sp_canal.setOnTouchListener(sp_onTouchListener);
		sp_estado.setOnTouchListener(sp_onTouchListener);
		sp_emp_origen.setOnTouchListener(sp_onTouchListener);
		sp_emp_destino.setOnTouchListener(sp_onTouchListener);
		sp_duracion.setOnTouchListener(sp_onTouchListener);
		cb_dia_completo.setOnCheckedChangeListener(cb_dia_completo_OnCheckedChangeListener);
		super.onResume();
	};

	/**
	 * Inflates the cancel and save items handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// cargamos los items del menu de la action bar
		getMenuInflater().inflate(R.menu.accion_editar_menu, menu);
		return true;
	}

	/**
	 * Applies the fixed orientation again after any configuration change delivered to this
	 * activity.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	// metodo para actualizar los datos cuando se pulsan en los items del menu
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Cancel asks for confirmation (request 22) only when the form is dirty; otherwise it
			// goes straight back to the action view.
			int itemId = item.getItemId();
			if (itemId == R.id.accion_editar_menu_cancelar) {
				if (modificada) {
					// Al cancelar la acción el usuario puede pulsar si o no
					// para descartar los cambios:
					int Request = 22;
					String sTitulo = getResources().getString(
							R.string.editar_accion);
					String sTexto = getResources().getString(
							R.string.texto_actualizar_accion);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(
							Request, sTitulo, sTexto);
					dialogFragment.setNegBt(true);
					dialogFragment.setNegTxt(getResources().getString(R.string.no));
					dialogFragment.setPosTxt(getResources().getString(R.string.si));
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				} else {
					volverAAccion();
				}
				return true;
			} else if (itemId == R.id.accion_editar_menu_guardar) {
				if (modificada) {
					// getModificada 1 without editando means a brand-new action that was never
					// stored, so guardarAccion inserts it at once. Any other case (an existing
					// action, or a stored one still marked 1) asks first with request 15, and a
					// positive answer runs actualizarAccion.
					if (Accion.getModificada() != 1 || editando) {
						// es una edicion de una accion existente o de una
						// accion nueva que ya se estaba editando: el usuario
						// confirma la actualizacion
						int Request = 15;
						String sTitulo = getResources().getString(R.string.actualizar_accion);
						String sTexto = getResources().getString(R.string.texto_actualizar_accion);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.setNegBt(true);
						dialogFragment.setNegTxt(getResources().getString(R.string.no));
						dialogFragment.setPosTxt(getResources().getString(R.string.si));
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					} else {
						// La accion es nueva: se guarda
						guardarAccion();
					}
				} else {
					// si no se modifica salimos avisando
					int Request = 14;
					// Nothing changed, so only a notice is shown. Request 14 has no handler, so
					// the screen stays open.
					String sTitulo = getResources().getString(R.string.actualizar_accion);
					String sTexto = getResources().getString(R.string.texto_accion_no_modificada);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.setNegBt(false);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				}
				return true;
			} else if (itemId == android.R.id.home) {
				// The home arrow shares the back-button logic, including the confirmation when the
				// form is dirty.
				onBackPressed();
				return true;
			} else {
				return super.onOptionsItemSelected(item);
			}
		} catch (Exception e) {
			// Any failure in the branches above falls back to the default menu handling.
			return super.onOptionsItemSelected(item);
		}
	}

	// metodo que se ejecuta al pulsar el botón back
	public void onBackPressed() {
		try {
			// Unsaved changes raise request 12; a positive answer leaves without saving through
			// volverAAccion.
			if (modificada) {
				// Se pide confirmacion para salir sin guardar
				int Request = 12;
				String sTitulo = getResources().getString(R.string.cancelar_accion);
				String sTexto = getResources().getString(R.string.texto_cancelar_accion);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.setNegBt(true);
				dialogFragment.setNegTxt(getResources().getString(R.string.no));
				dialogFragment.setPosTxt(getResources().getString(R.string.si));
				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			} else {
				volverAAccion();
			}
		} catch (Exception e) {
			volverAAccion();
		}
	}

	// Volver a mostrar la accion (despues de cargar o grabar).
	// Si la accion no tiene id vuelve a acciones
	private void volverAAccion() {
		try {
			// A null action or an id of 0 has nothing to show, so it falls back to the list.
			// Otherwise it opens the Accion activity for this id and finishes the editor, so back
			// does not return here.
			if (Accion == null || Accion.getAccion_() == 0) {
				volverAAcciones();
			} else {
				Intent mostrarAccion = new Intent(this, Accion.class);
				mostrarAccion.putExtra("KEY_ACCION", Accion.getAccion_());
				startActivity(mostrarAccion);
				finish();
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "AccionEditar::volverAAccion", e);
		}
	}

	// volver a mostrar las acciones (cuando se cancela editar en una accion
	// nueva)
	private void volverAAcciones() {
		try {
			Boolean activityReturn = false;
			try {
				// KEY_ACTIVITY_RETURN true means the caller only wants this screen closed. A
				// missing extras bundle throws and is treated as false.
				activityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
			} catch (Exception e) {
				activityReturn = false;
			}
			;
			if (!activityReturn) {
				Intent mostrarAcciones = new Intent(this, Acciones.class);
				try {
					// Carries the action's client, prospect or supplier keys over to the list; a
					// failure here is logged and the list still opens.
					if (Accion.getCliente() != null) {
						mostrarAcciones.putExtra("KEY_CLIENTE", Accion.getCliente().getCliente_());
					}
					if (Accion.getPosibleCliente() != null) {
						mostrarAcciones.putExtra("KEY_POSIBLE_CLIENTE", Accion.getPosibleCliente().getPosibleCliente_());
					}
					if (Accion.getProveedor_() != 0) {
						mostrarAcciones.putExtra("KEY_PROVEEDOR", Accion.getProveedor_());
					}
				} catch (Exception e) {
					Log.e("ERPMobile", "Error en Accion::volverAAcciones", e);
				}
				;
				mostrarAcciones.putExtra("KEY_EXPAN", bForzarExpandir);
				startActivity(mostrarAcciones);
			}
			// finish runs whether or not the list was started, so the editor always closes here.
			finish();
		} catch (Exception e) {
			Log.e("ERPMobile", "AccionEditar::volverAAcciones", e);
		}
	}

	// metodo para guardar la accion
	private void guardarAccion() {
		try {
			// Nothing is written unless interfaceToAccion accepts the form. If saveAccion returns
			// false the screen stays open with the entered data; an exception leaves through
			// volverAAccion.
			if (interfaceToAccion()) {
				ERPMobile.openDBWrite();
				DSAccion dsAccion = new DSAccion();
				boolean guardado = dsAccion.saveAccion(Accion);
				ERPMobile.closeDB();
				if (guardado) {
					volverAAccion();
				}
			}
		} catch (Exception e) {
			volverAAccion();
		}
	}

	// metodo para actualizar la accion
	private void actualizarAccion() {
		try {
			// Same flow as guardarAccion, but through updateAccion for records that are already
			// stored.
			if (interfaceToAccion()) {
				ERPMobile.openDBWrite();
				DSAccion dsAccion = new DSAccion();
				boolean actualizado = dsAccion.updateAccion(Accion);
				ERPMobile.closeDB();
				if (actualizado) {
					volverAAccion();
				}
			}
		} catch (Exception e) {
			volverAAccion();
		}
	}

	/**
	 * Copies every widget value into Accion and validates it, returning true only if all checks
	 * pass. Values are written before the checks run, so a failed check leaves Accion partly
	 * updated. Errors are shown in request 20 and false keeps the user on the form.
	 */
	public boolean interfaceToAccion() {
		try {
			boolean correcto = true;
			int duracionUd;
			TVendedor EmpOrigen, EmpDestino;
			String duracionMed = "";
			try {
				Accion.setAsunto(et_asunto.getText().toString());
				Accion.setDescripcion(et_descripcion.getText().toString());
				Accion.setResultado(et_resultado.getText().toString());
				Accion.setObservaciones(et_observaciones.getText().toString());
				// Channel and state store the key of whatever entry is selected.
				SpinnerUtils canalSel = (SpinnerUtils) sp_canal.getSelectedItem();
				Accion.getCanal().setCanal_(canalSel.getKey());
				SpinnerUtils estadoSel = (SpinnerUtils) sp_estado.getSelectedItem();
				Accion.getEstado().setEstado_(estadoSel.getKey());
				EmpOrigen = (TVendedor) sp_emp_origen.getSelectedItem();
				Accion.getEmpleadoOrigen().setVendedor_(EmpOrigen.getVendedor_());
				EmpDestino = (TVendedor) sp_emp_destino.getSelectedItem();
				Accion.getEmpleadoDestino().setVendedor_(EmpDestino.getVendedor_());
				if (Accion.getCliente() != null) {
					TSubcuenta Subcuenta = (TSubcuenta) sp_subcuenta.getSelectedItem();
					// The subaccount changes only for client actions, and only when a real entry
					// (number above 0) is picked; choosing the placeholder keeps the previous
					// subaccount.
					if (Subcuenta != null && Subcuenta.getNumero_() > 0) {
						Accion.setSubcuenta(Subcuenta);
					}
				}
				// Desompone duracion:
				try {
					SpinnerUtils duracionMedidaResol = (SpinnerUtils) sp_duracion.getSelectedItem();
					// An empty duration counts as 0. Non-numeric text such as "1,5" throws here
					// and is reported as duracion_invalida. Example: "90" with key M stores 90 and
					// "M".
					duracionUd = Integer.valueOf(et_duracion.getText().toString().equals("") ? "0" : et_duracion.getText().toString());
					// Only the keys H, D, M and S are kept; any other key leaves the measure as an
					// empty string.
					if (duracionMedidaResol.getKey().equals("H")) {
						duracionMed = "H";
					} else if (duracionMedidaResol.getKey().equals("D")) {
						duracionMed = "D";
					} else if (duracionMedidaResol.getKey().equals("M")) {
						duracionMed = "M";
					} else if (duracionMedidaResol.getKey().equals("S")) {
						duracionMed = "S";
					}
				} catch (Exception e) {
					throw new Exception(getResources().getString(R.string.duracion_invalida));
				}
				Accion.setDuracion_resol(duracionUd);
				Accion.setMedida_resol(duracionMed);
				// asigna fecha modificacion
				Calendar calendar = Calendar.getInstance();
				// Timeupdate records the moment of this copy, not of the later database write.
				calendar.setTime(new Date());
				Accion.setTimeupdate(calendar.getTime());
				try {
					// Unparseable text, including the "-" written by the pickers, becomes
					// ERPMobile.FECHA_BLANCO instead of an error. Start, end and resolution use
					// the date-time format without seconds; baja uses the date-only format.
					Accion.setFecha_prevista_ini(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_ini.getText().toString()));
				} catch (Exception e) {
					Accion.setFecha_prevista_ini(ERPMobile.FECHA_BLANCO);
				}
				try {
					Accion.setFecha_prevista_fin(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_fin.getText().toString()));
				} catch (Exception e) {
					Accion.setFecha_prevista_fin(ERPMobile.FECHA_BLANCO);
				}
				try {
					Accion.setFecha_baja(ERPMobile.dateFormat.parse(et_fecha_baja.getText().toString()));
				} catch (Exception e) {
					Accion.setFecha_baja(ERPMobile.FECHA_BLANCO);
				}
				try {
					Accion.setFecha_resol(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_resol.getText().toString()));
				} catch (Exception e) {
					Accion.setFecha_resol(ERPMobile.FECHA_BLANCO);
				}
				// Checks run in a fixed order (origin, destination, subject, then date order), and
				// only the first failure is reported. Employee and date errors move focus to the
				// third-party name; the subject error moves it to the subject field.
				if (EmpOrigen == null || EmpOrigen.getVendedor_().isEmpty()) {
					tv_tercero_nombre.requestFocus();
					tv_tercero_nombre.requestFocusFromTouch();
					throw new Exception(getResources().getString(R.string.debe_seleccionar_empleado_origen));
				}
				if (EmpDestino == null || EmpDestino.getVendedor_().isEmpty()) {
					tv_tercero_nombre.requestFocus();
					tv_tercero_nombre.requestFocusFromTouch();
					throw new Exception(getResources().getString(R.string.debe_seleccionar_empleado_destino));
				}
				if (et_asunto.getText().toString().isEmpty()) {
					et_asunto.requestFocus();
					et_asunto.requestFocusFromTouch();
					throw new Exception(getResources().getString(R.string.debe_indicar_asunto));
				}
				// Rejects a start later than the end; equal dates pass.
				if (Accion.getFecha_prevista_ini().compareTo(Accion.getFecha_prevista_fin()) > 0) {
					tv_tercero_nombre.requestFocus();
					tv_tercero_nombre.requestFocusFromTouch();
					throw new Exception(getResources().getString(R.string.fecha_inicial_mayor_final));
				}
			} catch (Exception e2) {
				// Rewraps any inner failure so the outer handler shows only its message.
				throw new Exception(e2.getMessage());
			}
			return correcto;
		} catch (Exception error) {
			int Request = 20;
			String sTitulo = getResources().getString(R.string.error);
			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, error.getMessage());
			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			return false;
		}
	}

	/**
	 * Fills every widget from Accion, then syncs the four calendars from the resulting text.
	 * onActivityResult also calls it to redraw after a parent is chosen. Errors are logged,
	 * leaving the form as far as it got.
	 */
	public void accionToInterface() {
		try {
			// el numero Accion
			String idAccion = String.valueOf(Accion.getAccion_());
			// New actions (getModificada 1) show with an N prefix, e.g. id 57 shows as N57.
			if (Accion.getModificada() == 1) {
				idAccion = "N" + idAccion;
			}
			tv_num_accion.setText(idAccion);
			// el tercero nombre:
			if (Accion.getCliente().getCliente_() != -1) {
				tv_tercero_cod.setText(String.valueOf(Accion.getCliente().getCodCliMostrar()));
				tv_tercero_cif.setText(Accion.getCliente().getNif());
				tv_tercero_nombre.setText(Accion.getCliente().getNombreAMostrar());
				tv_tercero_nombre_sec.setText(Accion.getCliente().getNombreSec());
			} else if (Accion.getProveedor_() != -1) {
				tv_tercero_cod.setText("(PROV.) " + String.valueOf(Accion.getProveedor_()));
				tv_tercero_cif.setText(getResources().getString(R.string.guion));
				tv_tercero_nombre.setText(Accion.getProveedor());
				tv_tercero_nombre_sec.setText(Accion.getProveedor());
			} else if (Accion.getPosibleCliente().getPosibleCliente_() != -1) {
				tv_tercero_cod.setText("(POS.CLI.) " + Accion.getPosibleCliente().getCodCliMostrar());
				tv_tercero_cif.setText(Accion.getPosibleCliente().getNif());
				tv_tercero_nombre.setText(Accion.getPosibleCliente().getNombreAMostrar());
				tv_tercero_nombre_sec.setText(Accion.getPosibleCliente().getNombreSec());
			}
			et_asunto.setText(Accion.getAsunto());
			et_descripcion.setText(Accion.getDescripcion());
			et_resultado.setText(Accion.getResultado());
			et_observaciones.setText(Accion.getObservaciones());
			int iDuracion = Accion.getDuracion_resol();
			String sMedidaDuracion = Accion.getMedida_resol();
			int id;
			// A missing measure defaults to key M; the comparisons are case-insensitive through
			// toUpperCase.
			if (sMedidaDuracion == null) { sMedidaDuracion = "M"; }
			et_duracion.setText(String.valueOf(iDuracion));
			if (sMedidaDuracion.toUpperCase().equals("D")) {
				id = StrUtils.getIdSpinnerUtilsKey(ERPMobile.DuracionAcciones,"D");
				sp_duracion.setSelection(id);
			} else if (sMedidaDuracion.toUpperCase().equals("H")) {
				id = StrUtils.getIdSpinnerUtilsKey(ERPMobile.DuracionAcciones,"H");
				sp_duracion.setSelection(id);
			} else if (sMedidaDuracion.toUpperCase().equals("M")) {
				id = StrUtils.getIdSpinnerUtilsKey(ERPMobile.DuracionAcciones,"M");
				sp_duracion.setSelection(id);
			} else if (sMedidaDuracion.toUpperCase().equals("S")) {
				id = StrUtils.getIdSpinnerUtilsKey(ERPMobile.DuracionAcciones,"S");
				sp_duracion.setSelection(id);
			} else {
				// An unknown measure clears the duration text and passes -1 to setSelection.
				et_duracion.setText("");
				sp_duracion.setSelection(-1);
			}
			// getIdSpinnerUtilsKey maps the stored key to its position in the same list the
			// adapter was built from.
			sp_canal.setSelection(StrUtils.getIdSpinnerUtilsKey(listaCanales, Accion.getCanal().getCanal_()));
			sp_estado.setSelection(StrUtils.getIdSpinnerUtilsKey(listaEstados, Accion.getEstado().getEstado_()));
			TVendedor EmpOrigen, EmpDestino;
			// abrir la base de datos
			ERPMobile.openDBRead();
			DSVendedor dsVendedor = new DSVendedor();
			// Employees are reloaded by code and found in each adapter with getPosition; origin
			// and destination use separate adapters because their lists differ.
			EmpOrigen = dsVendedor.loadVendedor(Accion.getEmpleadoOrigen().getVendedor_());
			sp_emp_origen.setSelection(adapterEmpOrigen.getPosition(EmpOrigen));
			EmpDestino = dsVendedor.loadVendedor(Accion.getEmpleadoDestino().getVendedor_());
			sp_emp_destino.setSelection(adapterEmpDestino.getPosition(EmpDestino));
			// cierra la base de datos
			ERPMobile.closeDB();
			// accion padre
			String sAccionPadre = "";
			// The parent label is "id-subject", and a negative parent id gets an N prefix: id -3
			// with subject Visit shows as N-3-Visit.
			if (Accion.getAccionPadre() != null) {
				sAccionPadre = String.valueOf(Accion.getAccionPadre().getAccion_()) +"-"+ Accion.getAccionPadre().getAsunto();
				if (Accion.getAccionPadre().getAccion_() < 0) {
					sAccionPadre = "N"+ sAccionPadre;
				}
			}
			tv_accion_padre.setText(sAccionPadre);
			// fecha de alta de la accion
			tv_fecha_alta.setText(StrUtils.dateToString(Accion.getFecha_alta(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			// fechas inicial y final
			et_fecha_ini.setText(StrUtils.dateToString(Accion.getFecha_prevista_ini(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
			et_fecha_fin.setText(StrUtils.dateToString(Accion.getFecha_prevista_fin(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
			// fecha de baja
			et_fecha_baja.setText(StrUtils.dateToString(Accion.getFecha_baja(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			et_fecha_resol.setText(StrUtils.dateToString(Accion.getFecha_resol(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
			// The calendars are read back from the text just set, so the pickers open on the
			// stored values. Blank or "-" text fails to parse and leaves the calendar unchanged.
			try {
				fecha_ini.setTime(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_ini.getText().toString()));
			} catch (Exception e) {}
			try {
				fecha_fin.setTime(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_fin.getText().toString()));
			} catch (Exception e) {}
			try {
				fecha_baja.setTime(ERPMobile.dateFormat.parse(et_fecha_baja.getText().toString()));
			} catch (Exception e) {}
			try {
				fecha_resol.setTime(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_resol.getText().toString()));
			} catch (Exception e) {}
			// si es dia completo
			if (Accion.isDiaCompleto()) {
				// marcamos el checkbox
				cb_dia_completo.setChecked(true);
				// desactivar campos de edicion de las fechas para que no las modifique
				et_fecha_ini.setEnabled(false);
				et_fecha_fin.setEnabled(false);
			} else {
				// The enabled state of the date fields follows isDiaCompleto, matching what the
				// checkbox listener would set.
				cb_dia_completo.setChecked(false);
				et_fecha_ini.setEnabled(true);
				et_fecha_fin.setEnabled(true);
			}
		} catch (Exception e) {
			Log.e("ERPMobile","AccionEditar::AccionToInterface:",e);
		}
	}

	private void clickAccionPadre() {
		// With no parent, or a parent id of 0 or less, the picker opens directly; otherwise a list
		// offers remove, change or cancel.
		if (Accion.getAccionPadre() == null || Accion.getAccionPadre().getAccion_() <= 0) {
			// si no hay accion padre selecciono una directamente
			seleccionarAccion();
		} else {
			final CharSequence[] items = {getString(R.string.eliminar_accion_padre),getString(R.string.cambiar_accion_padre),getString(R.string.cancelar)};
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(R.string.seleccione_opcion);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Option positions match the items array: 0 clears the parent, 1 opens the
					// picker, and anything else just closes the list.
					switch (item) {
						case 0:
							Accion.setAccionPadre(null);
							break;
						case 1:
							seleccionarAccion();
							break;
						default:
							break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void seleccionarAccion() {
		// este codigo sera el requestCode que se pase al lanzar la actividad
		// con startActivityForResult y luego se recupera en onActivityResult
		int resultCode = 23;
		// llama al gestor de acciones para que se seleccione una accion
		Intent acciones = new Intent(this, Acciones.class);
		acciones.putExtra("KEY_SELECCIONAR_ACCION", true);
		// Code 23 must match the check in onActivityResult, which reads KEY_ACCION and KEY_ASUNTO
		// from the result. KEY_SELECCIONAR_ACCION opens Acciones to choose an action.
		startActivityForResult(acciones, resultCode);
	}

	// datetimepickers en dialogos:
	public void showDialogFechaIni() {
		try {
			// Starts again from the current time, then tries the displayed text, so a blank start
			// opens the picker on today.
			fecha_ini = Calendar.getInstance();
			fecha_ini.setTime(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_ini.getText().toString()));
		} catch (Exception e) {
		}
		// Opening the picker already marks the form as modified, even if no date is chosen.
		modificada = true;
		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
				modificada = true;
				// The new date keeps the previous hour and minute. The month is zero-based as in
				// Calendar, matching the value handed to the picker below.
				fecha_ini.set(year, month, day, fecha_ini.get(Calendar.HOUR_OF_DAY), fecha_ini.get(Calendar.MINUTE));
				// A year of 1900 or earlier means the date was cleared, and it shows "-", which
				// interfaceToAccion turns into FECHA_BLANCO. Otherwise the time picker follows to
				// complete the timestamp.
				if (year <= 1900) {
					// se ha indicado una fecha vacia
					et_fecha_ini.setText("-");
				} else {
					// showDialogHoraIni: si ha elegido fecha muestra el
					// selector de horas para completar el timestamp
					showDialogHoraIni();
				}
			}
		}, fecha_ini.get(Calendar.YEAR), fecha_ini.get(Calendar.MONTH), fecha_ini.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}

	public void showDialogHoraIni() {
		try {
			final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
					modificada = true;
					// Keeps the chosen date and replaces only the hour and minute.
					fecha_ini.set(fecha_ini.get(Calendar.YEAR), fecha_ini.get(Calendar.MONTH), fecha_ini.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
					if (fecha_ini.get(Calendar.YEAR) <= 1900) {
						// se ha indicado una fecha vacia
						et_fecha_ini.setText("-");
					} else {
						et_fecha_ini.setText(StrUtils.dateToString(fecha_ini.getTime(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
						// si la final esta vacia pone el mismo dia que la
						// inicial pero media hora mas
						if (et_fecha_fin.getText().toString().isEmpty()) {
							// When the end field is empty, the end defaults to the start plus 30
							// minutes, and Calendar's lenient set rolls over. Example: 10:45 gives
							// 11:15, and 23:50 gives 00:20 on the next day.
							fecha_fin.set(fecha_ini.get(Calendar.YEAR), fecha_ini.get(Calendar.MONTH), fecha_ini.get(Calendar.DAY_OF_MONTH), hourOfDay, minute+30);
							et_fecha_fin.setText(ERPMobile.datetimeNoSecsFormat.format(fecha_fin.getTime()));
						}
					}
				}
			}, fecha_ini.get(Calendar.HOUR_OF_DAY), fecha_ini.get(Calendar.MINUTE), true);
			// The time dialog cannot be dismissed with back or an outside touch.
			timePickerDialog.setCancelable(false);
			timePickerDialog.show(getFragmentManager(), "TimeDialogFragment");
		} catch (Exception e) {
			Log.e("ERPMobile","AccionEditar::showDialogHoraIni",e);
		}
	}

	public void showDialogFechaFin() {
		try {
			// Same reset-and-parse as the start picker. The end chain has no 30-minute default and
			// does not touch the start.
			fecha_fin = Calendar.getInstance();
			fecha_fin.setTime(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_fin.getText().toString()));
		} catch (Exception e) {
		}
		modificada = true;
		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
				modificada = true;
				fecha_fin.set(year, month, day, fecha_fin.get(Calendar.HOUR_OF_DAY), fecha_fin.get(Calendar.MINUTE));
				// Same empty-date rule as the start: a year of 1900 or earlier shows "-".
				if (year <= 1900) {
					// se ha indicado una fecha vacia
					et_fecha_fin.setText("-");
				} else {
					// showDialogHoraFin: si ha elegido fecha muestra el
					// selector de horas para completar el timestamp
					showDialogHoraFin();
				}
			}
		}, fecha_fin.get(Calendar.YEAR), fecha_fin.get(Calendar.MONTH), fecha_fin.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}

	public void showDialogHoraFin() {
		try {
			final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
					modificada = true;
					// Keeps the chosen end date and replaces only the hour and minute.
					fecha_fin.set(fecha_fin.get(Calendar.YEAR), fecha_fin.get(Calendar.MONTH), fecha_fin.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
					if (fecha_fin.get(Calendar.YEAR) <= 1900) {
						// se ha indicado una fecha vacia
						et_fecha_fin.setText("-");
					} else {
						et_fecha_fin.setText(StrUtils.dateToString(fecha_fin.getTime(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
					}
				}
			}, fecha_fin.get(Calendar.HOUR_OF_DAY), fecha_fin.get(Calendar.MINUTE), true);
			timePickerDialog.setCancelable(false);
			timePickerDialog.show(getFragmentManager(), "TimeDialogFragment");
		} catch (Exception e) {
			Log.e("ERPMobile","AccionEditar::showDialogHoraFin",e);
		}
	}

	/**
	 * Unlike the other pickers, the baja calendar is not read again from the text here. It opens
	 * on the value left by accionToInterface, the resolution picker or an earlier pick, and it
	 * stores only a date.
	 */
	public void showDialogFechaBaja() {
		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
				modificada = true;
				fecha_baja.set(year, month, day);
				if (year <= 1900) {
					// se ha indicado una fecha vacia
					et_fecha_baja.setText("-");
				} else {
					// Builds day/month/year by hand from the calendar's two-digit day, two-digit
					// month and four-digit year.
					et_fecha_baja.setText(String.format("%td", fecha_baja) + "/"+ String.format("%tm", fecha_baja) + "/"+ String.format("%tY", fecha_baja));
				}
			}
		}, fecha_baja.get(Calendar.YEAR), fecha_baja.get(Calendar.MONTH), fecha_baja.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}

	public void showDialogFechaResol() {
		try {
			// Same reset-and-parse as the start picker, for the resolution date, which also drives
			// baja.
			fecha_resol = Calendar.getInstance();
			fecha_resol.setTime(ERPMobile.datetimeNoSecsFormat.parse(et_fecha_resol.getText().toString()));
		} catch (Exception e) {
		}
		modificada = true;
		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
				modificada = true;
				fecha_resol.set(year, month, day, fecha_resol.get(Calendar.HOUR_OF_DAY), fecha_resol.get(Calendar.MINUTE));
				if (year <= 1900) {
					// se ha indicado una fecha vacia
					et_fecha_resol.setText("-");
					// An empty resolution clears the baja text as well.
					et_fecha_baja.setText("-");
				} else {
					// Copies the same day into the baja calendar and shows it in the date-only
					// format.
					fecha_baja.set(year, month, day);
					et_fecha_baja.setText(StrUtils.dateToString(fecha_resol.getTime(), ERPMobile.dateFormat,ERPMobile.FECHA_BLANCO));
					// showDialogHoraResol: si ha elegido fecha muestra el
					// selector de horas para completar el timestamp
					showDialogHoraResol();
				}
			}
		}, fecha_resol.get(Calendar.YEAR), fecha_resol.get(Calendar.MONTH), fecha_resol.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}

	public void showDialogHoraResol() {
		try {
			final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
					modificada = true;
					// Sets only the hour and minute on the resolution date already chosen; baja
					// keeps only the day.
					fecha_resol.set(fecha_resol.get(Calendar.YEAR), fecha_resol.get(Calendar.MONTH), fecha_resol.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
					if (fecha_resol.get(Calendar.YEAR) <= 1900) {
						// se ha indicado una fecha vacia
						et_fecha_resol.setText("-");
					} else {
						et_fecha_resol.setText(StrUtils.dateToString(fecha_resol.getTime(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
					}
				}
			}, fecha_resol.get(Calendar.HOUR_OF_DAY), fecha_resol.get(Calendar.MINUTE), true);
			timePickerDialog.setCancelable(false);
			timePickerDialog.show(getFragmentManager(), "TimeDialogFragment");
		} catch (Exception e) {
			Log.e("ERPMobile","AccionEditar::showDialogHoraFin",e);
		}
	}

	/**
	 * Fills the channel spinner from DSAccion and selects position 0; accionToInterface later
	 * moves it to the action's channel.
	 */
	private void cargarCanales() {
		// abrir la base de datos
		ERPMobile.openDBRead();
		listaCanales = new DSAccion().loadCanalesAccion("Seleccionar...");
		// cerrar la base de datos
		ERPMobile.closeDB();
		// el spinner con los canales
		adapterCanal = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item_small, listaCanales);
		adapterCanal.setDropDownViewResource(R.layout.spinner_drowdown_item);
		sp_canal.setAdapter(adapterCanal);
		sp_canal.setSelection(0);
	}

	private void cargarEstados() {
		// abrir la base de datos
		ERPMobile.openDBRead();
		// Same pattern as cargarCanales, for the action states.
		listaEstados = new DSAccion().loadEstadosAccion("Seleccionar...");
		// cerrar la base de datos
		ERPMobile.closeDB();
		// el spinner con los estados
		adapterEstado = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item_small, listaEstados);
		adapterEstado.setDropDownViewResource(R.layout.spinner_drowdown_item);
		sp_estado.setAdapter(adapterEstado);
		sp_estado.setSelection(0);
	}

	/**
	 * Wraps listaEmpleadosOrigen, so it must run after getEmpleadosOrigenSegunPermiso has built
	 * that list.
	 */
	private void cargarEmpOrigen() {
		adapterEmpOrigen = new VendedoresAdapter(this,R.layout.spinner_item_small, listaEmpleadosOrigen);
		adapterEmpOrigen.setDropDownViewResource(R.layout.spinner_drowdown_item);
		sp_emp_origen.setAdapter(adapterEmpOrigen);
	}

	private void cargarEmpDestino() {
		adapterEmpDestino = new VendedoresAdapter(this,R.layout.spinner_item_small, listaEmpleadosDestino);
		adapterEmpDestino.setDropDownViewResource(R.layout.spinner_drowdown_item);
		sp_emp_destino.setAdapter(adapterEmpDestino);
	}

	/**
	 * The measure options come from the shared ERPMobile.DuracionAcciones list, the same list
	 * accionToInterface searches by key.
	 */
	private void cargarDuracionResol() {
		// el spinner con las medidas de duracion
		adapterDuracion = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item_small, ERPMobile.DuracionAcciones);
		adapterDuracion.setDropDownViewResource(R.layout.spinner_drowdown_item);
		sp_duracion.setAdapter(adapterDuracion);
	}

	private void cargarSubcuentas() {
		// cargamos las subcuentas del cliente en su spinner
		try {
			// With no client or no subaccounts, the spinner is disabled and holds a single entry
			// numbered 0.
			if (Accion.getCliente() == null || Accion.getCliente().getSubcuentas() == null || Accion.getCliente().getSubcuentas().size() <= 0) {
				sp_subcuenta.setEnabled(false);
				TSubcuenta mSubcuentaEmpty = new TSubcuenta();
				mSubcuentaEmpty.setNumero_(0);
				mSubcuentaEmpty.setDescripcion("Cliente sin subcuentas");
				subcuentasParaSpinner.clear();
				subcuentasParaSpinner.add(mSubcuentaEmpty);
			} else {
				// Otherwise the client's list is used, with a "Seleccionar..." entry numbered 0
				// inserted at position 0, which interfaceToAccion skips.
				subcuentasParaSpinner = Accion.getCliente().getSubcuentas();
				TSubcuenta mSubcuentaEmpty = new TSubcuenta();
				mSubcuentaEmpty.setNumero_(0);
				mSubcuentaEmpty.setDescripcion("Seleccionar...");
				subcuentasParaSpinner.add(0, mSubcuentaEmpty);
			}
			subcuentaAdapter = new SubcuentasSpinnerAdapter(this,R.layout.spinner_item_small, subcuentasParaSpinner);
			subcuentaAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			sp_subcuenta.setAdapter(subcuentaAdapter);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en AccionEditar::cargarSubcuentas",e);
		}
	}

	/**
	 * Handles only the parent picker (request 23 with RESULT_OK). Picking this same action shows a
	 * warning, an id of 0 is ignored, and any other id becomes the parent with the returned
	 * subject before the form is redrawn.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// comprueba que recibio el REQUEST_CODE solicitado y que la respuesta
		// es OK
		if (requestCode == 23 && resultCode == RESULT_OK) {
			try {
				// recupera de los extras de la respuesta la accion
				// seleccionada y su asunto
				int iAccion_padre_ = data.getIntExtra("KEY_ACCION", 0);
				String sAsunto = data.getStringExtra("KEY_ASUNTO");
				if (iAccion_padre_ == Accion.getAccion_()) {
					// no puede fijarse la misma accion como padre
					int Request = 14;
					String sTitulo = getResources().getString(R.string.seleccionar_accion_padre);
					String sTexto = getResources().getString(R.string.accion_padre_es_la_misma);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				} else {
					if (iAccion_padre_ != 0) {
						// se ha seleccionado otra accion como padre
						if (Accion.getAccionPadre() == null) {
							// The parent object is created on demand and holds only the id and
							// subject returned by the picker.
							Accion.setAccionPadre(new TAccion());
						}
						Accion.getAccionPadre().setAccion_(iAccion_padre_);
						Accion.getAccionPadre().setAsunto(sAsunto);
						// muestra en pantalla la accion padre
						accionToInterface();
					}
				}
			} catch (Exception e) {
				Log.e("ERPMobile", e.getMessage());
			}
		}
	}

	/**
	 * Routes AvisoDialog results. On a positive answer, 12 (back), 22 (cancel) and 21 (validated
	 * action) leave without saving, and 15 (save confirmation) runs actualizarAccion. Codes 14 and
	 * 20 are notices with no follow-up.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode,
			Intent data) {
		if (RequestCode == 12 && ResultCode == RESULT_OK) {
			volverAAccion();
		}
		// Dialogo validada
		if (RequestCode == 21) {
			if (ResultCode == RESULT_OK) {
				volverAAccion();
			}
		} else if (RequestCode == 15) {
			if (ResultCode == RESULT_OK) {
				actualizarAccion();
			}
		} else if (RequestCode == 22 && ResultCode == RESULT_OK) {
			volverAAccion();
		}
	}

	/**
	 * Builds the origin choices: a placeholder with an empty code, then the action's current
	 * origin when getModificada is 1 or 2, then each destination-list employee that the logged-in
	 * employee may assign. Permissions are bit masks: value 4 for new actions and 2 for existing
	 * ones, tested against pacc_all for anyone, pacc_dpto for the same department and pacc for
	 * oneself.
	 */
	private ArrayList<TVendedor> getEmpleadosOrigenSegunPermiso(
			ArrayList<TVendedor> ListaEmpleadosDestinoAux) {
		ArrayList<TVendedor> ListaEmpleadosOrigenAux = new ArrayList<TVendedor>();
		// Anyade un vendedor nulo
		TVendedor vendedor = new TVendedor();
		vendedor.setVendedor_("");
		vendedor.setNombre("Seleccionar...");
		ListaEmpleadosOrigenAux.add(vendedor);
		// Adding the current origin keeps it selectable even without permission, so
		// accionToInterface can still show it.
		if (Accion.getModificada() == 2 || Accion.getModificada() == 1) {
			// Todos los usuarios pueden volver a seleccionar el mismo empleado
			// origen aunque no tengan permisos:
			ListaEmpleadosOrigenAux.add(Accion.getEmpleadoOrigen());
		}
		Iterator<TVendedor> iterEmpDestino = ListaEmpleadosDestinoAux
				.iterator();
		while (iterEmpDestino.hasNext()) {
			TVendedor VendAux = iterEmpDestino.next();
			boolean permiso = false;
			// Example: pacc_dpto 6 (binary 110) has both bits, so same-department employees pass
			// for new and existing actions; pacc_all 0 with pacc 4 allows only oneself, and only
			// on new actions. For any other getModificada value no employee passes.
			if (Accion.getModificada() == 1) {
				// Acción nueva:
				if ((ERPMobile.vendedor.getPacc_all() & 4) == 4) {
					permiso = true;
				}
				if (VendAux.getDepartamento().equals(
						ERPMobile.vendedor.getDepartamento())) {
					if ((ERPMobile.vendedor.getPacc_dpto() & 4) == 4) {
						permiso = true;
					}
				}
				if (VendAux.getVendedor_().equals(
						ERPMobile.vendedor.getVendedor_())) {
					if ((ERPMobile.vendedor.getPacc() & 4) == 4) {
						permiso = true;
					}
				}

			} else if (Accion.getModificada() == 2) {
				// Acción existente
				if ((ERPMobile.vendedor.getPacc_all() & 2) == 2) {
					permiso = true;
				}
				if (VendAux.getDepartamento().equals(
						ERPMobile.vendedor.getDepartamento())) {
					if ((ERPMobile.vendedor.getPacc_dpto() & 2) == 2) {
						permiso = true;
					}
				}
				if (VendAux.getVendedor_().equals(
						ERPMobile.vendedor.getVendedor_())) {
					if ((ERPMobile.vendedor.getPacc() & 2) == 2) {
						permiso = true;
					}
				}
			}
			// Allowed employees keep the order of the destination list.
			if (permiso) {
				ListaEmpleadosOrigenAux.add(VendAux);
			}
		}
		return ListaEmpleadosOrigenAux;
	}
}

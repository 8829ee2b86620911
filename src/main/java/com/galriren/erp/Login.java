/*
 * Keeps the app closed until the device has a licence and a salesperson has logged in. onCreate
 * closes any open session, reads the launch extras, sets up the drawer and the enter button, fills
 * the database spinner and starts the licence check. Network and file work runs on
 * executorService, and results come back to the main thread through mainHandler. bLicencia and
 * sMensajeLicencia hold the licence outcome, and entrar checks them before it puts the chosen name
 * in the shared ERPMobile.bd and checks the credentials. Dialog results come back to
 * onFinishFragmentDialog, keyed by the REQUEST_ codes.
 */
package com.galriren.erp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TConexion;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSBaseDatos;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ConexionesDialog;
import com.galriren.dialogs.ImportarBDDialog;
import com.galriren.dialogs.RegisterDeviceDialog;
import com.galriren.interfaces.BuscarActualizacionInterface;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.lanupdates.LanUpdates;
import com.galriren.lanupdates.THuella;
import com.galriren.lanupdates.TVersion;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.LogShow;
import com.galriren.utils.StrUtils;
import com.galriren.utils.UtilsClasses;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Pantalla de inicio (launcher). Comprueba la licencia del dispositivo (THuella guardada o la que
 * da el servidor de licencias al registrar el dispositivo); con licencia, el vendedor elige la base
 * de datos de empresa del dispositivo y entra con su usuario y contraseña (DSVendedor), y se abre
 * Principal. Si la abre EcmIntentReceiver (KEY_REQUEST_CODE 18, KEY_BD) devuelve RESULT_OK tras
 * entrar. El menú lateral añade bases de datos del servidor ERP, carga sus vendedores, restaura,
 * elimina, actualiza la licencia y busca versiones nuevas.
 */
public class Login extends ExecutorsActivity implements ERPMobileDialogInterface, BuscarActualizacionInterface {

	/**
	 * Product code sent to the licence server by descargarHuella and registrarDispositivo, and
	 * passed to the registration dialog.
	 */
	public static final String APP = "EMOA";

	/**
	 * Request codes given to the dialogs and matched in onFinishFragmentDialog; REQUEST_AVISO has
	 * no case there, so plain notices have no follow-up action.
	 */
	private static final int REQUEST_REGISTRO = 1;
	private static final int REQUEST_CONEXION = 2;
	private static final int REQUEST_RESTAURAR = 3;
	private static final int REQUEST_ELIMINAR = 4;
	private static final int REQUEST_ACTUALIZACION = 5;
	private static final int REQUEST_AVISO = 6;
	/**
	 * Compared with the KEY_REQUEST_CODE launch extra, not with a dialog result: with this value
	 * entrar returns RESULT_OK and finishes instead of opening Principal.
	 */
	private static final int REQUEST_LINK_EXTERNO = 18;

	/** Días antes de la fecha límite en que se avisa de que la licencia caduca. */
	private static final int DIAS_AVISO_CADUCIDAD = 15;

	private DrawerLayout drawer;
	private Spinner sp_bd;
	private TextView tv_no_bd, tv_licencia, tv_version;
	private EditText et_usuario, et_contrasena;
	private Button bt_entrar;

	/**
	 * Stays 0 when the activity is launched with no extras.
	 */
	private int iRequestCode = 0;
	/**
	 * Database name from KEY_BD, selected in the spinner on start if it is stored on the device.
	 */
	private String sBDInicial;
	/**
	 * Only licenciaOk sets this to true; while it is false, entrar refuses to log in and shows
	 * sMensajeLicencia.
	 */
	private boolean bLicencia = false;
	private String sMensajeLicencia = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
		setContentView(R.layout.login);

		// En Login no hay sesión: la que hubiera se cierra
		if (ERPMobile.bd != null) ERPMobile.disconnectDB();

		// Launch extras are optional; without them the screen behaves as a normal launcher.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			iRequestCode = extras.getInt("KEY_REQUEST_CODE", 0);
			sBDInicial = extras.getString("KEY_BD");
		}

		drawer = findViewById(R.id.login_drawer_layout);
		NavigationView navView = findViewById(R.id.login_nav_view);
		navView.inflateMenu(R.menu.login_drawer_menu);
		navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				// The drawer is closed before the option runs, so any dialog the option opens is
				// not shown behind it.
				drawer.closeDrawer(GravityCompat.START);
				return opcionMenuLateral(item.getItemId());
			}
		});
		// The up arrow is used as the drawer toggle, handled by android.R.id.home in
		// onOptionsItemSelected.
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		sp_bd = findViewById(R.id.login_sp_bd);
		tv_no_bd = findViewById(R.id.login_tv_no_bd);
		et_usuario = findViewById(R.id.login_et_usuario);
		et_contrasena = findViewById(R.id.login_et_contrasena);
		tv_licencia = findViewById(R.id.login_tv_licencia);
		tv_version = findViewById(R.id.login_tv_version);
		tv_version.setText(getString(R.string.login_version, ERPMobile.version));
		bt_entrar = findViewById(R.id.login_bt_entrar);
		bt_entrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entrar();
			}
		});

		cargarBasesDatos(sBDInicial);
		// With false, a stored licence that is still valid is accepted without contacting the
		// server.
		comprobarLicencia(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Se vuelve de Principal: se cierra la sesión
		if (iRequestCode != REQUEST_LINK_EXTERNO && ERPMobile.bd != null) ERPMobile.disconnectDB();
		// A null selection keeps the current spinner choice through the reload.
		cargarBasesDatos(null);
	}

	/** Las bases de datos de empresa guardadas en el dispositivo, con sSeleccionar elegida. */
	private void cargarBasesDatos(String sSeleccionar) {
		ArrayList<String> alBasesDatos = new DSBaseDatos().getBasesDatosAlmacenadas();
		Collections.sort(alBasesDatos);
		// The current choice is read before setAdapter, because a new adapter resets the selection
		// to the first item.
		String sActual = (String) sp_bd.getSelectedItem();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alBasesDatos);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_bd.setAdapter(adapter);
		// With an empty list the spinner has no selected item, so getSelectedItem returns null,
		// which entrar and the drawer options check for.
		tv_no_bd.setVisibility(alBasesDatos.isEmpty() ? View.VISIBLE : View.GONE);
		String sElegida = sSeleccionar != null ? sSeleccionar : sActual;
		// The match ignores case, and the last match wins. For the list ["ALFA","beta"] and
		// sElegida "Beta", index 1 is selected; with no match the selection stays at position 0.
		for (int i = 0; sElegida != null && i < alBasesDatos.size(); i++) {
			if (alBasesDatos.get(i).equalsIgnoreCase(sElegida)) sp_bd.setSelection(i);
		}
	}

	/* ********************************************************************************************
	 * Licencia
	 * ********************************************************************************************/

	/**
	 * Con la licencia guardada vigente se sigue; si no (o si se pide actualizarla), se pide al
	 * servidor de licencias la del dispositivo y, si no la da, se piden los datos de registro.
	 */
	private void comprobarLicencia(boolean bActualizar) {
		THuella Huella = LanUpdates.huellaGuardada(ERPMobile.configPrefs);
		// bActualizar is true only from the drawer's licence option, which forces a new query even
		// when the stored licence is valid.
		if (!bActualizar && LanUpdates.licenciaVigente(Huella)) {
			licenciaOk(Huella);
			return;
		}
		tv_licencia.setText(R.string.comprobando_licencia);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from the server is taken as a refusal: its message is shown
					// and the registration dialog is opened so the device can be registered.
					final THuella HuellaServidor = LanUpdates.descargarHuella(APP, ERPMobile.DeviceId, ERPMobile.configPrefs);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							licenciaOk(HuellaServidor);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							licenciaRechazada(e.getMessage());
							pedirRegistro();
						}
					});
				}
			}
		});
	}

	private void pedirRegistro() {
		// Results posted from the background thread can arrive after the activity has started
		// finishing, when showing a fragment dialog is no longer possible.
		if (isFinishing()) return;
		RegisterDeviceDialog dialog = RegisterDeviceDialog.newInstance(REQUEST_REGISTRO, APP, ERPMobile.version);
		dialog.show(getFragmentManager(), "Registro dispositivo");
	}

	private void registrarDispositivo(final int iCliente, final int iContrato, final int iBundle, final int iDetalle) {
		tv_licencia.setText(R.string.comprobando_licencia);
		// Brand, model and Android release, sent to the licence server as the device description.
		final String sDatosDispositivo = ERPMobile.MARCA + " " + ERPMobile.MODELO + " Android " + Build.VERSION.RELEASE;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// On failure the message is shown in a notice, and registration is not asked
					// for again.
					final THuella Huella = LanUpdates.registrarDispositivo(APP, ERPMobile.version, iCliente, iContrato,
							iBundle, iDetalle, sDatosDispositivo, ERPMobile.DeviceId, ERPMobile.configPrefs);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							licenciaOk(Huella);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							licenciaRechazada(e.getMessage());
							mostrarAviso(getString(R.string.licencia), sMensajeLicencia);
						}
					});
				}
			}
		});
	}

	private void licenciaOk(THuella Huella) {
		bLicencia = true;
		sMensajeLicencia = "";
		String sTexto = getString(R.string.conlicencia, Huella.getCliente());
		Date dLimite = Huella.getFechaLimite();
		// The time left is worked out in milliseconds as a long. A limit 10 days away gives
		// 10×86400000 < 15×86400000, so the warning is added; a limit already past gives a
		// negative gap and is also warned.
		if (dLimite != null && dLimite.getTime() - System.currentTimeMillis() < DIAS_AVISO_CADUCIDAD * 86400000L)
			sTexto = sTexto + "\n" + getString(R.string.caducidad_huella_proxima, ERPMobile.dateFormat.format(dLimite));
		tv_licencia.setText(sTexto);
		// Once the licence is accepted, a search for a newer version starts; its result arrives in
		// onBuscarActualizacionCompleted.
		new UtilsClasses.GetUltimaVersionDisponible(this).execute();
	}

	private void licenciaRechazada(String sMensaje) {
		bLicencia = false;
		// A null exception message is replaced by the generic error text, so the notice is never
		// empty.
		sMensajeLicencia = sMensaje == null ? getString(R.string.error_generico) : sMensaje;
		tv_licencia.setText(getString(R.string.sin_licencia, sMensajeLicencia));
	}

	/* ********************************************************************************************
	 * Entrada del vendedor
	 * ********************************************************************************************/

	private void entrar() {
		if (!bLicencia) {
			mostrarAviso(getString(R.string.licencia), getString(R.string.sin_licencia, sMensajeLicencia));
			return;
		}
		String sBD = (String) sp_bd.getSelectedItem();
		if (sBD == null) {
			mostrarAviso(getString(R.string.login), getString(R.string.login_elija_bd));
			return;
		}
		// The shared ERPMobile.bd must hold the name before openDBWrite, which opens the database
		// it names.
		ERPMobile.bd = sBD;
		ERPMobile.openDBWrite();
		// The user name is trimmed but the password is used exactly as typed.
		TVendedor Vendedor = new DSVendedor().hacerLoginSQLite(et_usuario.getText().toString().trim(),
				et_contrasena.getText().toString());
		if (Vendedor == null) {
			// After a failed login the database is closed, so no session stays open on this
			// screen.
			ERPMobile.disconnectDB();
			mostrarAviso(getString(R.string.login), getString(R.string.usuario_contrasena_incorrectos));
			return;
		}
		// The salesperson is stored before InitBDConfigs runs and before Principal is opened.
		ERPMobile.vendedor = Vendedor;
		ERPMobile.InitBDConfigs();
		// The password field is cleared so it is empty when the user comes back to this screen.
		et_contrasena.setText("");

		if (iRequestCode == REQUEST_LINK_EXTERNO) {
			setResult(RESULT_OK);
			finish();
		} else {
			startActivity(new Intent(this, Principal.class));
		}
	}

	/* ********************************************************************************************
	 * Menús
	 * ********************************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
			else drawer.openDrawer(GravityCompat.START);
			return true;
		} else if (itemId == R.id.login_menu_conexion) {
			configurarConexion();
			return true;
		} else if (itemId == R.id.login_menu_acerca_de) {
			String sLicencia = tv_licencia.getText().toString();
			mostrarAviso(getString(R.string.acerca_de),
					getString(R.string.acerca_de_texto, ERPMobile.version, ERPMobile.DeviceId, sLicencia));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean opcionMenuLateral(int itemId) {
		// The selected name is read once and is null when there are no databases; only the
		// update-salespeople and delete options use it.
		String sBD = (String) sp_bd.getSelectedItem();
		if (itemId == R.id.login_drawer_anadir_bd) {
			buscarBasesDatosERP();
		} else if (itemId == R.id.login_drawer_actualizar_vendedores) {
			if (sBD == null) mostrarAviso(getString(R.string.actualizar_vendedores), getString(R.string.login_elija_bd));
			else cargarVendedores(sBD);
		} else if (itemId == R.id.login_drawer_restaurar_bd) {
			ImportarBDDialog dialog = ImportarBDDialog.newInstance(REQUEST_RESTAURAR, getString(R.string.restaurar_bd),
					getString(R.string.restaurar_bd_texto), "");
			dialog.show(getSupportFragmentManager(), "Restaurar BD");
		} else if (itemId == R.id.login_drawer_eliminar_bd) {
			if (sBD == null) {
				mostrarAviso(getString(R.string.eliminar_bd), getString(R.string.login_elija_bd));
			} else {
				AvisoDialog dialog = AvisoDialog.newInstance(REQUEST_ELIMINAR, getString(R.string.eliminar_bd),
						getString(R.string.eliminar_bd_confirmar, sBD), sBD);
				dialog.setPosTxt(getString(R.string.aceptar));
				dialog.setNegTxt(getString(R.string.cancelar));
				dialog.setNegBt(true);
				dialog.show(getSupportFragmentManager(), "Aviso dialogo");
			}
		} else if (itemId == R.id.login_drawer_licencia) {
			comprobarLicencia(true);
		} else if (itemId == R.id.login_drawer_buscar_actualizacion) {
			new UtilsClasses.GetUltimaVersionDisponible(this).execute();
		} else if (itemId == R.id.login_drawer_descargar_beta) {
			new UtilsClasses.DescargarVersionBeta(this).execute();
		} else if (itemId == R.id.login_drawer_log) {
			startActivity(new Intent(this, LogShow.class));
		} else {
			// Unknown ids return false so the item is not consumed.
			return false;
		}
		return true;
	}

	/** Dirección y puerto de los servidores ERPMobile local y público (ajustes del dispositivo). */
	private void configurarConexion() {
		final View view = LayoutInflater.from(this).inflate(R.layout.login_conexion, null);
		final EditText et_host_local = view.findViewById(R.id.login_conexion_et_host_local);
		final EditText et_port_local = view.findViewById(R.id.login_conexion_et_port_local);
		final EditText et_host_publico = view.findViewById(R.id.login_conexion_et_host_publico);
		final EditText et_port_publico = view.findViewById(R.id.login_conexion_et_port_publico);
		et_host_local.setText(ERPMobile.configPrefs.getString("host_erp_mobile_server_local",
				getString(R.string.default_value_host_erp_mobile_server_local)));
		et_port_local.setText(ERPMobile.configPrefs.getString("port_erp_mobile_server_local",
				getString(R.string.default_value_port_erp_mobile_server_local)));
		et_host_publico.setText(ERPMobile.configPrefs.getString("host_erp_mobile_server_publico",
				getString(R.string.default_value_host_erp_mobile_server_publico)));
		et_port_publico.setText(ERPMobile.configPrefs.getString("port_erp_mobile_server_publico",
				getString(R.string.default_value_port_erp_mobile_server_publico)));
		new AlertDialog.Builder(this)
				.setTitle(R.string.conexion_cat)
				.setView(view)
				.setNegativeButton(R.string.cancelar, null)
				.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The values are trimmed and saved only on Accept; Cancel leaves the
						// preferences as they were.
						ERPMobile.configPrefs.edit()
								.putString("host_erp_mobile_server_local", et_host_local.getText().toString().trim())
								.putString("port_erp_mobile_server_local", et_port_local.getText().toString().trim())
								.putString("host_erp_mobile_server_publico", et_host_publico.getText().toString().trim())
								.putString("port_erp_mobile_server_publico", et_port_publico.getText().toString().trim())
								.apply();
						// Los datos nuevos valen para la próxima conexión
						ERPMobile.hayConexion = false;
						ERPMobile.haySesionERP = false;
					}
				})
				.show();
	}

	/** La lista de bases de datos de empresa del servidor ERP, para elegir la que se añade. */
	private void buscarBasesDatosERP() {
		mostrarToast(getString(R.string.cargando_bbdd));
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// null means the ERP connection check failed. An empty list is a different case:
				// the dialog shows it with the no-databases text.
				final ArrayList<TConexion> alConexiones = ERPMobile.ComprobarConexionERP()
						? new DSBaseDatos().getBasesDatosERP() : null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The activity may be finishing by the time the background result arrives.
						if (isFinishing()) return;
						if (alConexiones == null) {
							mostrarAviso(getString(R.string.error_conexion), getString(R.string.error_datos_conexion));
							return;
						}
						ConexionesDialog dialog = ConexionesDialog.newInstance(REQUEST_CONEXION,
								getString(R.string.bases_datos_erp), alConexiones, getString(R.string.no_hay_bd_erp));
						dialog.show(getSupportFragmentManager(), "Conexiones");
					}
				});
			}
		});
	}

	/**
	 * Crea (si no existe) la base de datos de empresa sBD y carga en ella los vendedores del
	 * servidor ERP, para que puedan entrar.
	 */
	private void cargarVendedores(final String sBD) {
		mostrarToast(getString(R.string.cargando_vendedores));
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// -1 means no connection or an error; any other value is the number of salespeople
				// loaded.
				int iVendedores = -1;
				if (ERPMobile.ComprobarConexionERP()) {
					try {
						ERPMobile.bd = sBD;
						ERPMobile.openDBWrite();
						iVendedores = new DSVendedor().getVendedoresFromERP("");
					} catch (Exception e) {
						Log.e("ERPMobile", "Error en Login::cargarVendedores", e);
					} finally {
						// The database is closed in every case, since this screen keeps no session
						// open.
						ERPMobile.disconnectDB();
					}
				}
				final int iCargados = iVendedores;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The spinner is reloaded so a newly created database appears and is
						// selected, whatever the result.
						cargarBasesDatos(sBD);
						if (iCargados < 0)
							mostrarAviso(getString(R.string.error_conexion), getString(R.string.error_cargando_vendedores, sBD));
						else
							mostrarToast(getString(R.string.vendedores_cargados, iCargados, sBD));
					}
				});
			}
		});
	}

	/**
	 * Copia la base de datos sNombre de la carpeta Descargas al dispositivo si sPass es la
	 * contraseña de administrador de esa base de datos; si no, la copia se borra.
	 */
	private void restaurarBaseDatos(String sNombre, String sPass) {
		DSBaseDatos dsBaseDatos = new DSBaseDatos();
		// The source file is looked up by name in the public Downloads folder.
		File origen = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), sNombre);
		if (sNombre.isEmpty() || !origen.isFile()) {
			mostrarAviso(getString(R.string.restaurar_bd), getString(R.string.restaurar_bd_no_existe, sNombre));
			return;
		}
		// A database already on the device is never overwritten by a restore.
		if (dsBaseDatos.existeBaseDatos(sNombre)) {
			mostrarAviso(getString(R.string.restaurar_bd), getString(R.string.restaurar_bd_ya_existe, sNombre));
			return;
		}
		boolean bRestaurada = false;
		try {
			// The file is copied in 8 KB blocks; try-with-resources closes both streams before the
			// copy is opened as a database.
			try (InputStream in = new FileInputStream(origen);
				 OutputStream out = new FileOutputStream(new File(ERPMobile.pathDatabases, sNombre))) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
			}
			ERPMobile.bd = sNombre;
			ERPMobile.openDBWrite();
			// The restore is kept only if loginAdminSQLite accepts sPass on the copied database.
			bRestaurada = new DSVendedor().loginAdminSQLite(sPass);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en Login::restaurarBaseDatos", e);
		} finally {
			// The database is closed before it is deleted or listed again.
			ERPMobile.disconnectDB();
		}
		// An exception during the copy or the check also leaves bRestaurada false, so a partial
		// copy is deleted as well.
		if (!bRestaurada) {
			dsBaseDatos.eliminarBaseDatos(sNombre);
			mostrarAviso(getString(R.string.restaurar_bd), getString(R.string.restaurar_bd_pass));
		} else {
			cargarBasesDatos(sNombre);
			mostrarToast(getString(R.string.restaurar_bd_ok, sNombre));
		}
	}

	private void eliminarBaseDatos(String sBD) {
		// If the database to delete is the one open, it is closed first.
		if (sBD.equals(ERPMobile.bd)) ERPMobile.disconnectDB();
		new DSBaseDatos().eliminarBaseDatos(sBD);
		// The SharedPreferences file named after the database is cleared along with it.
		getSharedPreferences(sBD, MODE_PRIVATE).edit().clear().apply();
		cargarBasesDatos(null);
	}

	/* ********************************************************************************************
	 * Diálogos
	 * ********************************************************************************************/

	private void mostrarAviso(String sTitulo, String sTexto) {
		// Dialogs are not shown while the activity is finishing.
		if (isFinishing()) return;
		AvisoDialog dialog = AvisoDialog.newInstance(REQUEST_AVISO, sTitulo, sTexto);
		dialog.setPosTxt(getString(R.string.aceptar));
		dialog.show(getSupportFragmentManager(), "Aviso dialogo");
	}

	private void mostrarToast(String sTexto) {
		android.widget.Toast.makeText(this, sTexto, android.widget.Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
		// Cancelled dialogs and results without data are ignored.
		if (ResultCode != Activity.RESULT_OK || data == null) return;
		switch (RequestCode) {
			case REQUEST_REGISTRO:
				try {
					// The four registration fields arrive as text; non-numeric text is caught
					// below and reported as invalid registration data.
					registrarDispositivo(Integer.parseInt(data.getStringExtra("KEY_CLIENTE").trim()),
							Integer.parseInt(data.getStringExtra("KEY_CONTRATO").trim()),
							Integer.parseInt(data.getStringExtra("KEY_BUNDLE").trim()),
							Integer.parseInt(data.getStringExtra("KEY_DETALLE").trim()));
				} catch (NumberFormatException e) {
					licenciaRechazada(getString(R.string.registro_datos_no_validos));
					mostrarAviso(getString(R.string.licencia), sMensajeLicencia);
				}
				break;
			case REQUEST_CONEXION:
				TConexion Conexion = data.getParcelableExtra("KEY_CONEXION");
				// The connection's description is used as the name of the local database that is
				// created and filled.
				if (Conexion != null) cargarVendedores(Conexion.getDescripcion());
				break;
			case REQUEST_RESTAURAR:
				restaurarBaseDatos(data.getStringExtra("KEY_BD").trim(), data.getStringExtra("KEY_CONTRASENA"));
				break;
			case REQUEST_ELIMINAR:
				// KEY_DATO holds the database name that was passed as the dialog value when
				// deletion was confirmed.
				eliminarBaseDatos(data.getStringExtra("KEY_DATO"));
				break;
			case REQUEST_ACTUALIZACION:
				// KEY_DATO holds the long version string that was passed to the update notice in
				// onBuscarActualizacionCompleted.
				new UtilsClasses.DescargarActualizacion(this, new TVersion(data.getStringExtra("KEY_DATO"))).execute();
				break;
			default:
				break;
		}
	}

	/* ********************************************************************************************
	 * Actualizaciones (UtilsClasses)
	 * ********************************************************************************************/

	@Override
	public void showMessage(String sMensaje) {
		// This is routed through ERPMobile because update tasks may call it from a background
		// thread.
		ERPMobile.mostrarToastDesdeThread(sMensaje);
	}

	@Override
	public void onBuscarActualizacionCompleted(TVersion VersionDisponible) {
		// The notice appears only when versionCompare ranks the available version above the
		// installed one.
		if (VersionDisponible == null || isFinishing()
				|| StrUtils.versionCompare(VersionDisponible.toLongString(), ERPMobile.version) <= 0)
			return;
		AvisoDialog dialog = AvisoDialog.newInstance(REQUEST_ACTUALIZACION, getString(R.string.buscar_actualizacion),
				getString(R.string.actualizacion_disponible, VersionDisponible.toString()), VersionDisponible.toLongString());
		dialog.setPosTxt(getString(R.string.aceptar));
		dialog.setNegTxt(getString(R.string.cancelar));
		dialog.setNegBt(true);
		dialog.show(getSupportFragmentManager(), "Aviso dialogo");
	}

	@Override
	public void onProgressDownload(int progreso) {
	}

	@Override
	public void onDownloadCompleted() {
	}
}

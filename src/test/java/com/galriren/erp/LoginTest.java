/*
 * Tests Login against a licence server started locally before each test, whose host and port go
 * into the configuration preferences. The setup opens and closes a session, so a company database
 * with a seller exists but no session is active. One test sends a device registration that the
 * server rejects and records, then checks that valid credentials still start nothing. The other
 * restores a copy of the database from Downloads, which succeeds only with its admin password.
 * esperar drains Login's executor and then the main looper.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSBaseDatos;
import com.galriren.datasources.DSVendedor;
import com.galriren.lanupdates.LanUpdates;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import stubs.servidores.ServidorLicencias;

/** The start: with no licence stored, Login refuses entry as the licence-server stand-in answers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private ServidorLicencias servidor;
	private ActivityController<Login> controller;

	@Before
	public void preparar() throws Exception {
		// Port 0 lets the server choose a free port, which getPuerto then reports.
		servidor = ServidorLicencias.arrancar(0);
		ERPMobile.configPrefs.edit().putString(LanUpdates.KEY_HOST_LICENCIAS, servidor.getHost())
				.putString(LanUpdates.KEY_PORT_LICENCIAS, String.valueOf(servidor.getPuerto())).commit();
		// a company database with a seller on the device
		SesionPrueba.abrir();
		SesionPrueba.cerrar();
	}

	@After
	public void terminar() {
		// The controller is set only in tests that build Login. Taking it through pause, stop and
		// destroy releases the activity before the server stops.
		if (controller != null) controller.pause().stop().destroy();
		servidor.parar();
		SesionPrueba.cerrar();
	}

	/** Waits for Login's background work (its single-thread executor) and runs what it posts. */
	private static void esperar(Login login) throws Exception {
		// The empty task completes only after work queued ahead of it, and the idle then runs what
		// that work posted.
		login.getExecutorService().submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sinLicenciaElServidorNiegaElRegistroYNoSeEntra() throws Exception {
		controller = Robolectric.buildActivity(Login.class).setup();
		Login login = controller.get();
		esperar(login);

		// The selected database is the one created in the setup.
		assertEquals(SesionPrueba.BD, ((Spinner) login.findViewById(R.id.login_sp_bd)).getSelectedItem());
		TextView tvLicencia = login.findViewById(R.id.login_tv_licencia);
		assertTrue(tvLicencia.getText().toString(), tvLicencia.getText().toString().contains("no está registrado"));

		// the registration data, as the user types them in RegisterDeviceDialog
		DialogFragment registro = (DialogFragment) login.getFragmentManager().findFragmentByTag("Registro dispositivo");
		assertNotNull(registro);
		Dialog dialog = registro.getDialog();
		((EditText) dialog.findViewById(R.id.popup_registro_et_cliente)).setText("1201");
		((EditText) dialog.findViewById(R.id.popup_registro_et_contrato)).setText("7");
		((EditText) dialog.findViewById(R.id.popup_registro_et_bundle)).setText("3");
		((EditText) dialog.findViewById(R.id.popup_registro_et_detalle)).setText("1");
		// OK sends the typed registration to the server. The refusal arrives through executor
		// work, hence the wait.
		dialog.findViewById(R.id.pref_bt_ok).performClick();
		esperar(login);

		assertTrue(tvLicencia.getText().toString(), tvLicencia.getText().toString().startsWith("Sin licencia: Registro rechazado"));
		assertEquals(1, servidor.getRegistrosRechazados().size());
		// Only the start of the recorded request is checked: the fixed prefix, then client,
		// contract, bundle and detail joined by slashes.
		assertTrue(servidor.getRegistrosRechazados().get(0).startsWith("EMOA 1201/7/3/1"));

		// the right user and password do not get past the licence
		((EditText) login.findViewById(R.id.login_et_usuario)).setText(SesionPrueba.LOGIN);
		((EditText) login.findViewById(R.id.login_et_contrasena)).setText(SesionPrueba.PASS);
		login.findViewById(R.id.login_bt_entrar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No activity starts and no session opens. A notice dialog tagged "Aviso dialogo" appears
		// instead.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(ERPMobile.haySesion());
		assertNotNull(login.getSupportFragmentManager().findFragmentByTag("Aviso dialogo"));
	}

	/** Restores a database from the Downloads folder through the drawer and ImportarBDDialog. */
	private static void restaurar(Login login, String nombre, String pass) {
		((NavigationView) login.findViewById(R.id.login_nav_view)).getMenu()
				.performIdentifierAction(R.id.login_drawer_restaurar_bd, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((androidx.fragment.app.DialogFragment) login.getSupportFragmentManager()
				.findFragmentByTag("Restaurar BD")).getDialog();
		((EditText) dialog.findViewById(R.id.popup_et_dato)).setText(pass);
		((EditText) dialog.findViewById(R.id.popup_et_bd)).setText(nombre);
		dialog.findViewById(R.id.pref_bt_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unaBaseDeDatosSeRestauraSoloConSuClaveDeAdministrador() throws Exception {
		SesionPrueba.abrir();
		// The admin password is set before the copy is made, so the copy carries it.
		assertTrue(new DSVendedor().cambiarLoginAdminSQLite("clave-admin"));
		SesionPrueba.cerrar();
		File descargas = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		descargas.mkdirs();
		// The copy in Downloads is the file the restore dialog looks up by the name COPIA.
		Files.copy(new File(ERPMobile.pathDatabases, SesionPrueba.BD).toPath(), new File(descargas, "COPIA").toPath());

		controller = Robolectric.buildActivity(Login.class).setup();
		Login login = controller.get();
		esperar(login);

		restaurar(login, "COPIA", "otra");
		// With the wrong password, no database named COPIA may be created.
		assertFalse(new DSBaseDatos().existeBaseDatos("COPIA"));

		restaurar(login, "COPIA", "clave-admin");
		assertTrue(new DSBaseDatos().existeBaseDatos("COPIA"));
		Spinner spBD = login.findViewById(R.id.login_sp_bd);
		assertEquals("COPIA", spBD.getSelectedItem());
		// The spinner then lists the original database and COPIA, with COPIA selected. The restore
		// leaves ERPMobile.bd unopened.
		assertEquals(2, spBD.getCount());
		assertNull(ERPMobile.bd);
	}
}

/*
 * Drives the Principal activity under Robolectric against a test session opened by SesionPrueba,
 * pressing its buttons and options-menu items and reading the dialogs it shows. Each test opens
 * the session, mostly through abrir with a permission mask, and builds the activity. It then acts
 * through pulsar, menu and escribir, and checks the next started intent, the text of the newest
 * dialog or the stored preferences. Every action is followed by draining the main looper, so
 * posted work and dialog fragments exist before anything is read. cerrar closes the session after
 * every test.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSVendedor;
import com.galriren.prefs.BDPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/**
 * The main menu behind the licence: its buttons, their permission checks, the settings behind the
 * admin password, the admin password change and the offer to recover an unfinished document.
 */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	/**
	 * Kept so a test can pause and resume the same activity; abrir sets both fields, and tests
	 * that open the session themselves set them by hand.
	 */
	private ActivityController<Principal> controller;
	private Principal principal;

	@After
	public void cerrar() {
		// Runs after every test, failed ones included, so one test's session and database do not
		// carry into the next.
		SesionPrueba.cerrar();
	}

	/**
	 * The session with its permission mask must exist before setup() runs the activity's
	 * lifecycle, so it is opened first.
	 */
	private void abrir(int permisos) {
		SesionPrueba.abrir(SesionPrueba.BD, permisos);
		controller = Robolectric.buildActivity(Principal.class).setup();
		principal = controller.get();
	}

	private void idle() {
		// Robolectric's paused main looper keeps posted clicks, dialogs and fragment transactions
		// queued until this runs them all.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent pulsar(int idBoton) {
		principal.findViewById(idBoton).performClick();
		idle();
		// getNextStartedActivity removes the intent it returns, so each press sees only what it
		// started, and null means the press started nothing.
		return shadowOf(principal).getNextStartedActivity();
	}

	private void menu(int idItem) {
		// A fake item goes straight to onOptionsItemSelected without inflating the menu, so only
		// its id matters.
		principal.onOptionsItemSelected(new RoboMenuItem(idItem));
		idle();
	}

	// El último diálogo que Principal muestra
	private Dialog dialogo() {
		// The newest fragment is assumed to be a DialogFragment; an empty list or another fragment
		// type throws rather than returning null.
		List<Fragment> fragments = principal.getSupportFragmentManager().getFragments();
		return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
	}

	private String textoDialogo() {
		return ((TextView) dialogo().findViewById(R.id.popup_tv_texto)).getText().toString();
	}

	/**
	 * Fills the newest dialog's input and presses OK; multi-prompt flows call this once per
	 * prompt, each time reaching the dialog that replaced the last one.
	 */
	private void escribir(String texto) {
		Dialog dialog = dialogo();
		((EditText) dialog.findViewById(R.id.popup_et_dato)).setText(texto);
		dialog.findViewById(R.id.pref_bt_ok).performClick();
		idle();
	}

	@Test
	public void abreConSusBotones() {
		// 0xFFFF sets all sixteen low bits, so every permission-checked button is allowed.
		abrir(0xFFFF);
		int[] botones = {R.id.principal_ib_articulos, R.id.principal_ib_clientes, R.id.principal_ib_posibles_clientes,
				R.id.principal_ib_cobros, R.id.principal_ib_contratos, R.id.principal_ib_acciones, R.id.principal_ib_reparaciones,
				R.id.principal_ib_fabricacion, R.id.principal_ib_presupuestos, R.id.principal_ib_pedidos, R.id.principal_ib_albaranes,
				R.id.principal_ib_facturas, R.id.principal_ib_inventarios, R.id.principal_ib_transferencias, R.id.principal_ib_imp_exp};
		assertEquals(View.VISIBLE, principal.findViewById(R.id.principal_layout_contenido).getVisibility());
		for (int id : botones) {
			assertEquals(View.VISIBLE, principal.findViewById(id).getVisibility());
		}
	}

	@Test
	public void cadaBotonAbreSuPantalla() {
		abrir(0xFFFF);
		// Each row holds a button id, the activity it must start and the KEY_TIPO it must carry;
		// -1 matches getIntExtra's default, so those rows pass when no KEY_TIPO is sent, while
		// presupuestos must send 95.
		Object[][] pantallas = {
				{R.id.principal_ib_clientes, Clientes.class, -1}, {R.id.principal_ib_posibles_clientes, PosiblesClientes.class, -1},
				{R.id.principal_ib_articulos, Articulos.class, -1}, {R.id.principal_ib_contratos, Contratos.class, -1},
				{R.id.principal_ib_acciones, Acciones.class, -1}, {R.id.principal_ib_reparaciones, OrdenesReparacion.class, -1},
				{R.id.principal_ib_presupuestos, DocumentoCabecera.class, 95}, {R.id.principal_ib_pedidos, DocumentoCabecera.class, 90},
				{R.id.principal_ib_albaranes, DocumentoCabecera.class, 91}, {R.id.principal_ib_facturas, DocumentoCabecera.class, 92},
				{R.id.principal_ib_cobros, Cobros.class, -1}, {R.id.principal_ib_inventarios, PartesAlmacenCabecera.class, 93},
				{R.id.principal_ib_transferencias, PartesAlmacenCabecera.class, 94}, {R.id.principal_ib_fabricacion, PartesFabricacion.class, -1}};
		for (Object[] p : pantallas) {
			Intent intent = pulsar((Integer) p[0]);
			assertNotNull("no abre " + p[1], intent);
			assertEquals(((Class<?>) p[1]).getName(), intent.getComponent().getClassName());
			// Both sides are boxed Integers, so assertEquals(Object, Object) compares the values.
			assertEquals(p[2], intent.getIntExtra("KEY_TIPO", -1));
		}
	}

	@Test
	public void unBotonSinSuPermisoNoAbreSuPantalla() {
		// A mask of 0 clears every bit, so each listed button must refuse and start nothing.
		abrir(0);
		for (int id : new int[]{R.id.principal_ib_clientes, R.id.principal_ib_articulos, R.id.principal_ib_acciones,
				R.id.principal_ib_reparaciones, R.id.principal_ib_fabricacion}) {
			assertNull(pulsar(id));
			// The refusal dialog names the session's login.
			assertTrue(textoDialogo().contains(SesionPrueba.LOGIN));
		}
		// Los botones sin bit de permiso siguen abriendo su pantalla
		assertNotNull(pulsar(R.id.principal_ib_cobros));
	}

	@Test
	public void conPartesDeAlmacenPendientesNoAbreAlbaranesNiFacturasAunqueHayaDocumentosPendientes() {
		SesionPrueba.abrir();
		ERPMobile.openDBWrite();
		// A documento row and a parte_almacen row are written with SQL before Principal is built,
		// so both pending checks see data when the buttons are pressed.
		ERPMobile.database.execSQL("insert into documento (tipo_, serie_, documento_, cliente_) values (?, ?, ?, ?)", new Object[]{81, 1, 1, 0});
		ERPMobile.database.execSQL("insert into parte_almacen (tipo_, serie_, documento_) values (?, ?, ?)", new Object[]{71, 1, 1});
		// The writable handle is closed before the activity opens the database itself.
		ERPMobile.closeDB();
		controller = Robolectric.buildActivity(Principal.class).setup();
		principal = controller.get();

		for (int id : new int[]{R.id.principal_ib_albaranes, R.id.principal_ib_facturas}) {
			assertNull(pulsar(id));
			assertEquals(principal.getString(R.string.ventas_hay_partes_almacen), textoDialogo());
		}
	}

	@Test
	public void laConfiguracionPideLaClaveDeAdministradorSiEstaMarcado() {
		abrir(0xFFFF);
		// With config_admin unset, the menu opens BDPrefs at once and passes the current database
		// name as KEY_BD.
		menu(R.id.principal_menu_config_bd);
		Intent intent = shadowOf(principal).getNextStartedActivity();
		assertEquals(BDPrefs.class.getName(), intent.getComponent().getClassName());
		assertEquals(ERPMobile.bd, intent.getStringExtra("KEY_BD"));

		// commit() writes synchronously, so the next menu press already asks for the password.
		ERPMobile.bdPrefs.edit().putBoolean("config_admin", true).commit();
		menu(R.id.principal_menu_config_bd);
		escribir("no-es-la-clave");
		// A wrong password starts no activity and shows the admin password error.
		assertNull(shadowOf(principal).getNextStartedActivity());
		assertEquals(principal.getString(R.string.error_contrasena_admin), textoDialogo());

		menu(R.id.principal_menu_config_bd);
		// The database's default admin password opens the settings.
		escribir("admin");
		assertEquals(BDPrefs.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unAjusteCambiadoEnLaConfiguracionSeAplicaAlVolver() {
		abrir(0xFFFF);
		menu(R.id.principal_menu_config_bd);
		// El colector pasa mientras se está en la configuración, como en el dispositivo
		System.gc();
		Intent intent = shadowOf(principal).getNextStartedActivity();
		// BDPrefs is built from the captured intent; changing its preferences writes them to the
		// shared preferences Principal reads.
		BDPrefs prefs = Robolectric.buildActivity(BDPrefs.class, intent).setup().get();
		((android.preference.CheckBoxPreference) prefs.findPreference("ocultar_boton_clientes")).setChecked(true);
		((android.preference.ListPreference) prefs.findPreference(prefs.getString(R.string.key_ndecimales))).setValue("3");

		// The new values must be applied on resume: the clients button becomes GONE and the
		// decimals setting of 3 makes 1234.5 format as "1.234,500".
		controller.pause().resume();
		idle();
		Principal recreada = controller.get();
		assertEquals(View.GONE, recreada.findViewById(R.id.principal_ib_clientes).getVisibility());
		assertEquals("1.234,500", ERPMobile.decimalformat.format(1234.5));
	}

	@Test
	public void laClaveDeAdministradorSeCambiaYLaAnteriorYaNoVale() {
		abrir(0xFFFF);
		menu(R.id.principal_menu_cambiar_password_admin);
		// The prompts come in order: current admin password, new password, confirmation; a
		// mismatched confirmation ends the flow with contrasena_no_coincide.
		escribir("admin");            // la clave por defecto de la base de datos
		escribir("clave-nueva");
		escribir("otra-distinta");
		assertEquals(principal.getString(R.string.contrasena_no_coincide), textoDialogo());

		menu(R.id.principal_menu_cambiar_password_admin);
		escribir("admin");
		escribir("clave-nueva");
		escribir("clave-nueva");
		assertEquals(principal.getString(R.string.contrasena_cambiada), textoDialogo());

		menu(R.id.principal_menu_cambiar_password_admin);
		// After the change, the old password is refused at the first prompt.
		escribir("admin");
		assertEquals(principal.getString(R.string.error_contrasena_admin), textoDialogo());

		// Checked against the database directly, apart from the UI.
		ERPMobile.openDBRead();
		assertTrue(new DSVendedor().loginAdminSQLite("clave-nueva"));
		assertFalse(new DSVendedor().loginAdminSQLite("admin"));
		ERPMobile.closeDB();
	}

	@Test
	public void ofreceRecuperarElDocumentoSinTerminar() {
		SesionPrueba.abrir();
		String keyDoc = ERPMobile.context.getString(R.string.key_ultimo_documento);
		// The backup JSON is stored before Principal is built, so the recovery offer appears at
		// start-up.
		ERPMobile.bdPrefs.edit().putString(keyDoc, "{\"documento\":1}").commit();
		controller = Robolectric.buildActivity(Principal.class).setup();
		principal = controller.get();
		// The offer dialog is posted after setup, so the looper is drained before reading it.
		idle();

		assertEquals(principal.getString(R.string.recuperar_documento), textoDialogo());
		dialogo().findViewById(R.id.pref_bt_ok).performClick();
		idle();
		Intent intent = shadowOf(principal).getNextStartedActivity();
		assertEquals(Documento.class.getName(), intent.getComponent().getClassName());
		assertEquals("{\"documento\":1}", intent.getStringExtra("KEY_BACKUP"));
		// Accepting passes the backup to Documento as KEY_BACKUP and leaves the stored key empty,
		// so the offer does not repeat.
		assertEquals("", ERPMobile.bdPrefs.getString(keyDoc, ""));
	}
}

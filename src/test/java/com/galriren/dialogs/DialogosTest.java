/*
 * Shows the app's dialog fragments (PedirPassDialog, EditTextDialog, AvisoDialog) inside Pantalla
 * under Robolectric. Each test types into a dialog's field, clicks one of its buttons, and reads
 * back what the dialog handed to onFinishFragmentDialog. mostrar and pulsar both idle the main
 * looper, so the fragment transaction, the click and the callback have all run before an assertion
 * reads Pantalla's fields. A test session is opened before each test and closed after it; the
 * password checks need it because they compare against the stored logins.
 */
package com.galriren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dialogs every screen uses, shown in a screen that takes their result as Principal does. */
@RunWith(RobolectricTestRunner.class)
public class DialogosTest {

	/** A screen that keeps the last result its dialogs hand back. */
	public static class Pantalla extends AppCompatActivity implements ERPMobileDialogInterface {
		/**
		 * Both start at values no test here expects, -1 and -99. Every callback overwrites
		 * request, result and data together, so only the dialog that finished last can be read.
		 */
		int iRequest = -1, iResult = -99;
		Intent data;

		@Override
		public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
			this.iRequest = RequestCode;
			this.iResult = ResultCode;
			this.data = data;
		}
	}

	private Pantalla pantalla;

	@Before
	public void abrir() {
		SesionPrueba.abrir();
		pantalla = Robolectric.buildActivity(Pantalla.class).setup().get();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	/**
	 * show() only schedules the transaction. Idling the main looper commits it, so the dialog is
	 * created and getDialog() returns it rather than null.
	 */
	private Dialog mostrar(DialogFragment dialogo) {
		dialogo.show(pantalla.getSupportFragmentManager(), "Aviso dialogo");
		shadowOf(Looper.getMainLooper()).idle();
		return dialogo.getDialog();
	}

	/**
	 * The idle lets work posted by the click, such as the dismiss and the result callback, run
	 * before the caller asserts.
	 */
	private void pulsar(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a password dialog with request code 60, types the password and presses OK. It checks
	 * that the callback came for request 60, then returns the result code the dialog gave.
	 */
	private int pedirPass(boolean bPassAdmin, String pass) {
		PedirPassDialog dialogo = PedirPassDialog.newInstance(60);
		dialogo.bPassAdmin = bPassAdmin;
		Dialog dialog = mostrar(dialogo);
		((EditText) dialog.findViewById(R.id.popup_et_dato)).setText(pass);
		pulsar(dialog, R.id.pref_bt_ok);
		assertEquals(60, pantalla.iRequest);
		return pantalla.iResult;
	}

	@Test
	public void laClaveDeAdministradorCambiadaEntraYOtraNo() {
		// The admin login is changed in the database before any dialog opens. In admin mode both
		// the old "admin" and the session seller's own password are then refused with
		// RESULT_FIRST_USER.
		ERPMobile.openDBWrite();
		new DSVendedor().cambiarLoginAdminSQLite("admin-nueva");
		ERPMobile.closeDB();

		assertEquals(Activity.RESULT_FIRST_USER, pedirPass(true, "admin"));
		assertEquals(Activity.RESULT_FIRST_USER, pedirPass(true, SesionPrueba.PASS));
		assertEquals(Activity.RESULT_OK, pedirPass(true, "admin-nueva"));
	}

	@Test
	public void laClaveDelVendedorEntraYOtraNo() {
		// Without admin mode the dialog refuses "otra" with RESULT_FIRST_USER and accepts the
		// session's password SesionPrueba.PASS.
		assertEquals(Activity.RESULT_FIRST_USER, pedirPass(false, "otra"));
		assertEquals(Activity.RESULT_OK, pedirPass(false, SesionPrueba.PASS));
	}

	@Test
	public void elTextoVuelveConSaltosDeLineaCRLFYCancelarNoDevuelveNada() {
		Dialog dialog = mostrar(EditTextDialog.newInstance(62, "Título", "Texto", ""));
		((EditText) dialog.findViewById(R.id.popup_et_dato)).setText("línea 1\nlínea 2");
		pulsar(dialog, R.id.pref_bt_ok);
		assertEquals(Activity.RESULT_OK, pantalla.iResult);
		// A newline typed into the field comes back as CR LF in KEY_DATO.
		assertEquals("línea 1\r\nlínea 2", pantalla.data.getStringExtra("KEY_DATO"));

		dialog = mostrar(EditTextDialog.newInstance(63, "Título", "Texto", "dato"));
		// Cancel hands back request 63 with RESULT_CANCELED and null data, even though the field
		// started with "dato".
		pulsar(dialog, R.id.pref_bt_cancel);
		assertEquals(63, pantalla.iRequest);
		assertEquals(Activity.RESULT_CANCELED, pantalla.iResult);
		assertNull(pantalla.data);
	}

	@Test
	public void laClaveYElNumeroSiguenOcultaYNumericoAlRecrearLaPantalla() {
		// A separate controller is built so the activity can be recreated; it replaces the screen
		// built in abrir.
		ActivityController<Pantalla> controller = Robolectric.buildActivity(Pantalla.class).setup();
		pantalla = controller.get();
		EditTextDialog clave = EditTextDialog.newInstance(62, "Clave", "Texto", "");
		clave.isPassword(true);
		clave.show(pantalla.getSupportFragmentManager(), "clave");
		EditTextDialog numero = EditTextDialog.newInstance(63, "Descuento", "Texto", "5");
		numero.isNumber(true);
		numero.show(pantalla.getSupportFragmentManager(), "numero");
		// One idle after both show() calls commits both transactions.
		shadowOf(Looper.getMainLooper()).idle();

		// recreate() destroys the activity and builds a new one, and the fragment manager restores
		// both dialogs by their tags. The input types set through isPassword and isNumber must be
		// on the rebuilt fields.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentManager fm = controller.get().getSupportFragmentManager();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) ((DialogFragment) fm.findFragmentByTag("clave"))
				.getDialog().findViewById(R.id.popup_et_dato)).getInputType());
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, ((EditText) ((DialogFragment) fm.findFragmentByTag("numero"))
				.getDialog().findViewById(R.id.popup_et_dato)).getInputType());
	}

	@Test
	public void elAvisoDevuelveElBotonPulsadoYSuDato() {
		AvisoDialog aviso = AvisoDialog.newInstance(61, "Cerrar sesión", "¿Seguro?", "dato");
		// With setNegBt(true) the dialog has a cancel button, and it answers RESULT_CANCELED.
		aviso.setNegBt(true);
		pulsar(mostrar(aviso), R.id.pref_bt_cancel);
		assertEquals(61, pantalla.iRequest);
		assertEquals(Activity.RESULT_CANCELED, pantalla.iResult);

		// A second dialog without setNegBt, answered with OK, returns RESULT_OK and its extra
		// "dato" under KEY_DATO.
		pulsar(mostrar(AvisoDialog.newInstance(32, "Recuperar", "¿Recuperar?", "dato")), R.id.pref_bt_ok);
		assertEquals(32, pantalla.iRequest);
		assertEquals(Activity.RESULT_OK, pantalla.iResult);
		assertEquals("dato", pantalla.data.getStringExtra("KEY_DATO"));
	}
}

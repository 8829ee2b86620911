/*
 * Drives the CambiarNDocDialog activity that changes a document's series and number. Setup saves
 * series 3 and sets the admin password, then closes the database. cambiar opens the activity for
 * document 3/125, types the password and the new number, and accepts. With the right password a
 * second confirmation dialog decides the result: OK with the new series and number, or cancel. A
 * wrong password shows an error notice, and closing it finishes the activity as cancelled.
 */
package com.galriren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Changing a document's series and number (Documento, OrdenReparacion, ParteFabricacion) behind the admin password. */
@RunWith(RobolectricTestRunner.class)
public class CambiarNDocDialogTest {

	@Before
	public void abrir() {
		SesionPrueba.abrir();
		ERPMobile.openDBWrite();
		TSerie serie = new TSerie();
		serie.setSerie_(3);
		serie.setNombre("Serie tres");
		new DSSerie().saveSerie(serie);
		// The admin password here differs from the seller's password, so the seller's password
		// counts as wrong.
		new DSVendedor().cambiarLoginAdminSQLite("admin-docs");
		ERPMobile.closeDB();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	private void idle() {
		// Runs the messages posted on the main looper, so dialogs shown and clicks handled
		// actually happen before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the dialog on document 3/125, types the password and the new number and accepts. */
	private CambiarNDocDialog cambiar(String pass, String numero) {
		Intent intent = new Intent(ERPMobile.context, CambiarNDocDialog.class);
		intent.putExtra("KEY_SERIE", 3);
		intent.putExtra("KEY_DOCUMENTO", 125);
		CambiarNDocDialog actividad = Robolectric.buildActivity(CambiarNDocDialog.class, intent).setup().get();
		idle();
		// The dialog is an AlertDialog that the activity shows itself, so it is found through
		// Robolectric's latest dialog.
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The number field starts with the document's current number, 125.
		assertEquals("125", ((EditText) dialogo.findViewById(R.id.dialogo_et_numero)).getText().toString());
		((EditText) dialogo.findViewById(R.id.dialogo_et_adminpass)).setText(pass);
		((EditText) dialogo.findViewById(R.id.dialogo_et_numero)).setText(numero);
		// The positive button is clicked only after both fields are filled, because the check
		// reads them at that moment.
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return actividad;
	}

	@Test
	public void conLaClaveDeAdministradorDevuelveLaSerieYElNumeroNuevos() {
		CambiarNDocDialog actividad = cambiar("admin-docs", "130");
		// Accepting with the right password does not finish the activity; it waits for the
		// confirmation.
		assertFalse(actividad.isFinishing());
		// El segundo diálogo confirma el cambio
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();
		// Only the confirmation's OK finishes it, returning series 3 and the new number 130.
		assertTrue(actividad.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(actividad).getResultCode());
		assertEquals(3, shadowOf(actividad).getResultIntent().getIntExtra("KEY_SERIE", -1));
		assertEquals(130, shadowOf(actividad).getResultIntent().getIntExtra("KEY_DOCUMENTO", -1));
	}

	/** With the number box emptied, accepting the change neither fails nor returns a number. */
	@Test
	public void sinNumeroLaConfirmacionNoDevuelveNada() {
		CambiarNDocDialog actividad = cambiar("admin-docs", "");
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();
		// With an empty number, OK on the confirmation leaves the activity open and returns
		// nothing.
		assertFalse(actividad.isFinishing());
		// Cancel closes it with RESULT_CANCELED.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.pref_bt_cancel).performClick();
		idle();
		assertTrue(actividad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(actividad).getResultCode());
	}

	@Test
	public void unaClaveErroneaSeRechazaSinCambiarNada() {
		// The seller's login password is not the admin password.
		CambiarNDocDialog actividad = cambiar(SesionPrueba.PASS, "130");
		// El aviso de error se ve y la pantalla sigue abierta hasta cerrarlo
		DialogFragment aviso = (DialogFragment) actividad.getSupportFragmentManager().findFragmentByTag("Aviso dialogo");
		// The notice is a DialogFragment tagged "Aviso dialogo", shown while the activity stays
		// open.
		assertTrue(aviso.getDialog().isShowing());
		assertFalse(actividad.isFinishing());
		aviso.getDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();
		assertTrue(actividad.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(actividad).getResultCode());
	}
}

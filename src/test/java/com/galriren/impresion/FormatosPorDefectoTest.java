/*
 * Runs the settings screen's default-formats action end to end. The test opens a session, grants
 * the storage access the screen checks for, and builds BDPrefs for the session's database. It then
 * finds the action's row by its preference key, taps it and confirms the dialog that opens.
 * Finally it expects the listed templates, PDFs and logo to exist as files in
 * ERPMobile.pathFormatos.
 */
package com.galriren.impresion;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.widget.ListAdapter;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.prefs.BDPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The settings action "descargar los formatos por defecto" puts the formats that ship with the app in the formats folder. */
@RunWith(RobolectricTestRunner.class)
public class FormatosPorDefectoTest {

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void losFormatosPorDefectoLleganALaCarpeta() {
		SesionPrueba.abrir();
		Context app = RuntimeEnvironment.getApplication();
		// All-files access, which Permisos.comprobarPermisosEscritura asks for
		ShadowEnvironment.addExternalDir(ERPMobile.pathFormatos.getParent());
		// The process uid is mapped to the app's package so that the MANAGE_EXTERNAL_STORAGE mode
		// set next applies to this app.
		shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		// KEY_BD tells BDPrefs which database's settings to show.
		BDPrefs pantalla = Robolectric.buildActivity(BDPrefs.class,
				new Intent(app, BDPrefs.class).putExtra("KEY_BD", ERPMobile.bd)).setup().get();

		String key = app.getString(R.string.key_descargar_formatos_defecto);
		ListAdapter adapter = pantalla.getPreferenceScreen().getRootAdapter();
		// Ends with the last row whose Preference has the action's key, or -1 if none does; rows
		// that are not Preference objects are passed over.
		int fila = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) fila = i;
		}
		if (fila < 0) fail("no está la opción " + key);
		// The click passes the found index as both position and id; idling runs what the click
		// posted before the dialog is looked up, and idling again after OK lets posted work finish
		// before files are checked.
		pantalla.getListView().performItemClick(null, fila, fila);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		dialogo.findViewById(R.id.pref_bt_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		for (String formato : new String[]{"factura.fmt", "recibi_r200.fmt", "recibi_r300.fmt", "recibi_sunmi.fmt", "factura.pdf", "recibo.pdf", "logo.jpg"}) {
			assertTrue(formato, new File(ERPMobile.pathFormatos, formato).isFile());
		}
	}
}

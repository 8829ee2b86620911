/*
 * Opens the BDPrefs screen through Robolectric, passing the open company database in the "KEY_BD"
 * extra. Before that, the @Before opens a SesionPrueba session and places two empty files in
 * ERPMobile.pathFormatos. The helpers pulsar and elegir act as a user would. pulsar clicks a
 * preference row found by its key, and elegir clicks a row of the latest dialog's list found by
 * its text. Both run the main looper, so the effects of each click are in place before the
 * asserts. The tests check that changes land in ERPMobile.bdPrefs and not in the default shared
 * preferences. They also check that the format list offers only files of the matching type.
 */
package com.galriren.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The settings screen, opened as Principal opens it, writes the open company database's settings. */
@RunWith(RobolectricTestRunner.class)
public class BDPrefsTest {

	private BDPrefs pantalla;

	@Before
	public void abrir() throws Exception {
		SesionPrueba.abrir();
		// Only the .fmt file is expected in the Bixolon invoice list; the .pdf one shows that
		// files of another type are left out.
		new FileOutputStream(new File(ERPMobile.pathFormatos, "factura_r300.fmt")).close();
		new FileOutputStream(new File(ERPMobile.pathFormatos, "factura.pdf")).close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BDPrefs.class);
		intent.putExtra("KEY_BD", ERPMobile.bd);
		// setup() takes the activity through create, start and resume, so the preference screen
		// and its list exist for pulsar.
		pantalla = Robolectric.buildActivity(BDPrefs.class, intent).setup().get();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	// Pulsa la fila de la opción en la lista de la pantalla
	private void pulsar(String key) {
		ListAdapter adapter = pantalla.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The root adapter can also hold items that are not Preference objects, so those are
			// skipped before the key is compared.
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				pantalla.getListView().performItemClick(null, i, i);
				// Idling the main looper runs the work the click posted, such as opening a list
				// dialog or saving a value.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no está la opción " + key);
	}

	// Elige en la lista abierta la fila con ese texto
	private void elegir(String texto) {
		// The latest dialog is the one the preceding pulsar opened on a ListPreference, so pulsar
		// must come first.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lista = dialog.findViewById(android.R.id.list);
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Rows are matched by their displayed text, so an option is picked by what the user
			// sees.
			if (texto.equals(lista.getAdapter().getItem(i).toString())) {
				lista.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no está " + texto);
	}

	@Test
	public void unAjusteCambiadoSeLeeEnLaBaseDeDatosAbierta() {
		String keyDecimales = pantalla.getString(R.string.key_ndecimales);
		// A single click on this row is expected to leave it true, as the assert below checks.
		pulsar("ocultar_boton_clientes");
		pulsar(keyDecimales);
		elegir("3");

		assertTrue(ERPMobile.bdPrefs.getBoolean("ocultar_boton_clientes", false));
		assertEquals("3", ERPMobile.bdPrefs.getString(keyDecimales, "2"));
		// InitBDConfigs rereads the settings, so the chosen "3" becomes iDigitosDecimales.
		ERPMobile.InitBDConfigs();
		assertEquals(3, ERPMobile.iDigitosDecimales);
		// Los ajustes son de la base de datos de empresa, no del dispositivo
		assertFalse(PreferenceManager.getDefaultSharedPreferences(pantalla).contains("ocultar_boton_clientes"));
	}

	@Test
	public void losFormatosSonLosFicherosDeSuTipoYQuitarLaSeleccionLoDejaVacio() {
		ListPreference lpFactura = (ListPreference) pantalla.findPreference("formato_defecto_factura_bixolon");
		// Expected order: the matching file, then the add-file entry, then the clear-selection
		// entry.
		assertEquals(Arrays.asList("factura_r300.fmt", pantalla.getString(R.string.anadir_fichero), pantalla.getString(R.string.eliminar_seleccion)),
				Arrays.asList(Arrays.stream(lpFactura.getEntryValues()).map(CharSequence::toString).toArray(String[]::new)));

		pulsar("formato_defecto_factura_bixolon");
		elegir("factura_r300.fmt");
		assertEquals("factura_r300.fmt", ERPMobile.bdPrefs.getString("formato_defecto_factura_bixolon", ""));
		pulsar("formato_defecto_factura_bixolon");
		elegir(pantalla.getString(R.string.eliminar_seleccion));
		// The default "x" shows that the key is stored with an empty value rather than removed.
		assertEquals("", ERPMobile.bdPrefs.getString("formato_defecto_factura_bixolon", "x"));
	}
}

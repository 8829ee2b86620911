package com.galriren.prefs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.galriren.adapters.PreferenceAutoCompleteAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configuración de la base de datos de empresa abierta (la que indica KEY_BD): las opciones de
 * res/xml/bd_prefs.xml, guardadas en el fichero de preferencias de esa base de datos, el mismo que
 * ERPMobile.bdPrefs. Rellena las listas de formatos con los ficheros de la carpeta de formatos y la
 * de impresoras con los dispositivos Bluetooth emparejados, y permite buscar una opción.
 */
public class BDPrefs extends PreferenceActivity {

	/**
	 * Request code that marks the file picker's result; onActivityResult ignores any other code.
	 */
	private static final int REQUEST_ANADIR_FICHERO = 1;

	// Pantalla abierta: EditTextPreference recarga sus listas tras descargar los formatos
	private static BDPrefs instancia;
	/**
	 * Key of the ListPreference whose "Añadir fichero…" entry opened the picker, so the copied
	 * file can be selected there.
	 */
	private String sKeyAnadirFichero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without KEY_BD the screen edits the database that is open (ERPMobile.bd).
		String sBD = getIntent().getStringExtra("KEY_BD");
		if (sBD == null) sBD = ERPMobile.bd;
		// The file name must be set before addPreferencesFromResource, so the inflated options
		// read and write that database's file.
		getPreferenceManager().setSharedPreferencesName(sBD);
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

		setContentView(R.layout.bd_prefs);
		addPreferencesFromResource(R.xml.bd_prefs);
		// Set before the loads below, because cargarFicherosFormatos returns at once while
		// instancia is null.
		instancia = this;

		cargarFicherosFormatos();
		cargarImpresorasBluetooth();
		cargarBuscador();
	}

	@Override
	protected void onDestroy() {
		// Only clears its own reference, so a screen destroyed after a newer one opened leaves the
		// newer one reachable.
		if (instancia == this) instancia = null;
		super.onDestroy();
	}

	/**
	 * Rellena las listas de formatos con los ficheros de ERPMobile.pathFormatos: .fmt para la
	 * impresora móvil, .pdf para los PDF e imágenes para el logotipo y los sellos. Las listas de un
	 * formato terminan con "Añadir fichero…" y "Quitar selección".
	 */
	public static void cargarFicherosFormatos() {
		// Static so it can be called with no screen; with none open it does nothing.
		if (instancia == null) return;
		ArrayList<String> alFmt = new ArrayList<>();
		ArrayList<String> alPdf = new ArrayList<>();
		ArrayList<String> alImg = new ArrayList<>();
		// A missing folder or a failed listing gives empty lists, so single-choice lists keep only
		// the two fixed entries.
		File[] ficheros = ERPMobile.pathFormatos != null ? ERPMobile.pathFormatos.listFiles() : null;
		if (ficheros != null) {
			// All files share one folder, so sorting by path puts the entries in name order.
			Arrays.sort(ficheros);
			for (File fichero : ficheros) {
				String sNombre = fichero.getName();
				String sMin = sNombre.toLowerCase();
				// Folders are skipped, and extensions are compared in lower case, so "LOGO.PNG"
				// counts as an image.
				if (!fichero.isFile()) continue;
				if (sMin.endsWith(".fmt")) alFmt.add(sNombre);
				else if (sMin.endsWith(".pdf")) alPdf.add(sNombre);
				else if (sMin.endsWith(".jpg") || sMin.endsWith(".jpeg") || sMin.endsWith(".png")) alImg.add(sNombre);
			}
		}
		for (Preference pref : instancia.preferencias()) {
			String sKey = pref.getKey();
			if (sKey == null || !sKey.startsWith("formato_")) continue;
			// Keys ending in _pdf or _pdf_multi get PDFs, _bixolon or _movil_multi get .fmt files,
			// and any other formato_ key gets images.
			List<String> lista = alImg;
			if (sKey.endsWith("_pdf") || sKey.endsWith("_pdf_multi")) lista = alPdf;
			else if (sKey.endsWith("_bixolon") || sKey.endsWith("_movil_multi")) lista = alFmt;

			// Multi-select lists get only the files, without the two extra entries.
			if (pref instanceof MultiSelectListPreference) {
				CharSequence[] valores = lista.toArray(new CharSequence[0]);
				((MultiSelectListPreference) pref).setEntries(valores);
				((MultiSelectListPreference) pref).setEntryValues(valores);
			} else if (pref instanceof ListPreference) {
				// A copy, so the two appended entries do not end up in the shared list that other
				// options use.
				ArrayList<String> alValores = new ArrayList<>(lista);
				alValores.add(instancia.getString(R.string.anadir_fichero));
				alValores.add(instancia.getString(R.string.eliminar_seleccion));
				// Entries and values are the same text, so the stored value is the file name as
				// shown.
				CharSequence[] valores = alValores.toArray(new CharSequence[0]);
				((ListPreference) pref).setEntries(valores);
				((ListPreference) pref).setEntryValues(valores);
				pref.setOnPreferenceChangeListener(instancia.anadirFichero);
			}
		}
	}

	// "Añadir fichero…": se elige un fichero, se copia a la carpeta de formatos y queda elegido
	private final Preference.OnPreferenceChangeListener anadirFichero = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Returns true for every entry, so the chosen text is stored; after a successful copy
			// onActivityResult replaces it with the file name.
			if (getString(R.string.anadir_fichero).equals(newValue)) {
				sKeyAnadirFichero = preference.getKey();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, REQUEST_ANADIR_FICHERO);
			}
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing to do for other requests, a cancelled picker, or a result without a Uri.
		if (requestCode != REQUEST_ANADIR_FICHERO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
		try {
			Uri uri = data.getData();
			// Used when the provider gives no display name.
			String sNombre = uri.getLastPathSegment();
			Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null) sNombre = cursor.getString(0);
				cursor.close();
			}
			// Only the last path component is kept, so the copy lands directly in pathFormatos; a
			// file with the same name is replaced.
			sNombre = new File(sNombre).getName();
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(new File(ERPMobile.pathFormatos, sNombre));
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
			in.close();
			out.close();
			// Reloaded before setValue, so the new name is already among the entries.
			cargarFicherosFormatos();
			// The cast holds because anadirFichero is set only on ListPreferences.
			ListPreference lp = (ListPreference) findPreference(sKeyAnadirFichero);
			if (lp != null) lp.setValue(sNombre);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en BDPrefs::onActivityResult añadiendo fichero de formato", e);
		}
	}

	/**
	 * Impresora Bluetooth: los dispositivos emparejados (su dirección es el valor guardado), o
	 * "Ninguna" ("0").
	 */
	private void cargarImpresorasBluetooth() {
		ListPreference lpImpresora = (ListPreference) findPreference(getString(R.string.key_impresora_bluetooth));
		if (lpImpresora == null) return;
		ArrayList<String> alNombres = new ArrayList<>();
		ArrayList<String> alDirecciones = new ArrayList<>();
		alNombres.add(getString(R.string.bdprefs_ninguna));
		// "0" is the stored value for no printer.
		alDirecciones.add("0");
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.getBondedDevices() != null) {
				for (BluetoothDevice device : adapter.getBondedDevices()) {
					// The name plus the address is shown; only the address is stored.
					alNombres.add(device.getName() + " (" + device.getAddress() + ")");
					alDirecciones.add(device.getAddress());
				}
			}
		} catch (Exception e) {
			// Sin permiso o sin Bluetooth solo queda "Ninguna"
			Log.e("ERPMobile", "Error en BDPrefs::cargarImpresorasBluetooth", e);
		}
		lpImpresora.setEntries(alNombres.toArray(new CharSequence[0]));
		lpImpresora.setEntryValues(alDirecciones.toArray(new CharSequence[0]));
	}

	/**
	 * Buscador: sugiere las opciones cuyo título, grupo o clave contienen el texto y lleva la lista
	 * a la opción elegida.
	 */
	private void cargarBuscador() {
		ArrayList<PreferenceSearch> alBusqueda = new ArrayList<>();
		// Only options inside a top-level group are searchable; options placed directly on the
		// screen are skipped.
		for (int g = 0; g < getPreferenceScreen().getPreferenceCount(); g++) {
			Preference grupo = getPreferenceScreen().getPreference(g);
			if (!(grupo instanceof PreferenceGroup)) continue;
			String sGrupo = String.valueOf(grupo.getTitle());
			for (int i = 0; i < ((PreferenceGroup) grupo).getPreferenceCount(); i++) {
				Preference pref = ((PreferenceGroup) grupo).getPreference(i);
				if (pref.getKey() == null || pref.getTitle() == null) continue;
				// The key joins the text with underscores as spaces. In group "Formatos", key
				// "formato_factura_pdf" gives "Formatos formato factura pdf".
				alBusqueda.add(new PreferenceSearch(pref.getKey(), sGrupo, pref.getTitle().toString(),
						sGrupo + " " + pref.getKey().replace('_', ' ')));
			}
		}
		final AutoCompleteTextView acBuscar = (AutoCompleteTextView) findViewById(R.id.bdprefs_ac_buscar);
		final PreferenceAutoCompleteAdapter adapterBusqueda = new PreferenceAutoCompleteAdapter(this, alBusqueda);
		acBuscar.setAdapter(adapterBusqueda);
		acBuscar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PreferenceSearch busqueda = adapterBusqueda.getItem(position);
				acBuscar.setText("");
				ERPMobile.hideKeyboard(BDPrefs.this);
				// The root adapter's positions are the list rows, group headers included, so the
				// index found goes straight to setSelection.
				ListAdapter adapter = getPreferenceScreen().getRootAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					Object item = adapter.getItem(i);
					if (item instanceof Preference && busqueda.getId().equals(((Preference) item).getKey())) {
						getListView().setSelection(i);
						break;
					}
				}
			}
		});
	}

	// Todas las opciones de la pantalla, dentro de sus grupos
	private List<Preference> preferencias() {
		// Leaf options in screen order; the groups themselves are not included.
		ArrayList<Preference> alPrefs = new ArrayList<>();
		anadirPreferencias(getPreferenceScreen(), alPrefs);
		return alPrefs;
	}

	private static void anadirPreferencias(PreferenceGroup grupo, List<Preference> alPrefs) {
		for (int i = 0; i < grupo.getPreferenceCount(); i++) {
			Preference pref = grupo.getPreference(i);
			if (pref instanceof PreferenceGroup) anadirPreferencias((PreferenceGroup) pref, alPrefs);
			else alPrefs.add(pref);
		}
	}
}

/*
 * Edits one sub-account of the client given in KEY_CLIENTE, or builds a new one when KEY_SUBCUENTA
 * is absent or 0. onCreate loads both records, fills the text fields and three spinners, and only
 * then starts tracking edits in the modificado flag. Text watchers set that flag on any keystroke,
 * while the shared spinner listener sets it only when a pick differs from mSubcuenta. Saving runs
 * through guardarSubcuenta, which may raise AvisoDialog prompts whose answers return through
 * onFinishFragmentDialog by request code (110 NIF/CIF, 15 save, 22 discard) before grabarSubcuenta
 * writes. volverCliente ends every path, either reopening the client card or returning a result.
 */
package com.galriren.erp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.adapters.PaisesAdapter;
import com.galriren.adapters.ProvinciasAdapter;
import com.galriren.adapters.RutasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TPais;
import com.galriren.clases.TProvincia;
import com.galriren.clases.TRuta;
import com.galriren.clases.TSubcuenta;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSPais;
import com.galriren.datasources.DSProvincia;
import com.galriren.datasources.DSRuta;
import com.galriren.datasources.DSSubcuenta;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

/**
 * Creates or edits a client's sub-account (delivery address), as ContactoEditar does for contacts.
 * Extras: KEY_CLIENTE, KEY_SUBCUENTA (absent for a new one) and KEY_ACTIVITY_RETURN (true: return
 * a result to the caller; false: reopen the client card on its sub-accounts tab).
 */
public class SubcuentaEditar extends AppCompatActivity implements ERPMobileDialogInterface {

	private EditText et_descripcion, et_referencia, et_nif, et_direccion, et_poblacion, et_cp;
	private EditText et_tfn1, et_tfn2, et_email, et_observaciones;
	private Spinner spinner_provincia, spinner_pais, spinner_ruta;
	/**
	 * These lists back the spinners. The listener maps a selected position to its entry in these
	 * same lists, so each adapter must be built on the list instance stored here.
	 */
	private ArrayList<TProvincia> provinciasParaSpinner = new ArrayList<>();
	private ArrayList<TPais> paisesParaSpinner = new ArrayList<>();
	private ArrayList<TRuta> rutasParaSpinner = new ArrayList<>();
	private ArrayAdapter<TProvincia> provinciasAdapter;
	private ArrayAdapter<TPais> paisesAdapter;
	private ArrayAdapter<TRuta> rutasAdapter;

	private TCliente mCliente;
	private TSubcuenta mSubcuenta;
	/**
	 * This is the screen's own dirty flag, separate from the numeric modificado value kept on
	 * mCliente and mSubcuenta.
	 */
	boolean modificado = false;
	boolean bNuevaSubcuenta = false;
	/**
	 * Becomes true once the user accepts an invalid NIF/CIF in dialog 110 and stays true, so later
	 * saves skip that question.
	 */
	boolean bCifValidado = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.subcuenta_editar);

			int iCliente_ = getIntent().getIntExtra("KEY_CLIENTE", 0);
			// 0, which is also the default when the extra is missing, selects the new-sub-account
			// branch.
			int iSubcuenta_ = getIntent().getIntExtra("KEY_SUBCUENTA", 0);

			ERPMobile.openDBRead();
			mCliente = new DSCliente().loadCliente(iCliente_);
			DSSubcuenta dsSubcuenta = new DSSubcuenta();
			if (iSubcuenta_ != 0) {
				mSubcuenta = dsSubcuenta.loadSubcuenta(iCliente_, iSubcuenta_);
				// A loaded record gets 2 unless it already holds 1, the value a new record is
				// given below. The same rule is applied to the client after the load.
				if (mSubcuenta.getModificado() != 1) mSubcuenta.setModificado(2);
			} else {
				// A new sub-account takes the first free local number and the client's route and
				// country.
				bNuevaSubcuenta = true;
				mSubcuenta = new TSubcuenta();
				mSubcuenta.setCliente_(iCliente_);
				mSubcuenta.setNumero_(dsSubcuenta.nuevoCodigoSubcuenta(iCliente_));
				mSubcuenta.setModificado(1);
				mSubcuenta.setRuta(mCliente.getRuta());
				mSubcuenta.setPais(mCliente.getPais());
				mSubcuenta.setProvincia(mCliente.getProvincia());
			}
			ERPMobile.closeDB();
			// This runs for both branches. grabarSubcuenta later calls updateModificado on this
			// same client object.
			if (mCliente.getModificado() != 1) mCliente.setModificado(2);

			((TextView) findViewById(R.id.cliente_tv_id)).setText(mCliente.getCodCliMostrar());
			((TextView) findViewById(R.id.cliente_tv_cif)).setText(mCliente.getNif());
			((TextView) findViewById(R.id.cliente_tv_nombre)).setText(mCliente.getNombreAMostrar());
			((TextView) findViewById(R.id.cliente_tv_nombre_sec)).setText(mCliente.getNombreSec());
			((TextView) findViewById(R.id.subcuenta_tv_id)).setText(mSubcuenta.getCodSubctaMostrar());

			et_descripcion = findViewById(R.id.subcuenta_et_descripcion);
			et_referencia = findViewById(R.id.subcuenta_et_referencia);
			et_nif = findViewById(R.id.subcuenta_et_nif);
			et_direccion = findViewById(R.id.subcuenta_et_direccion);
			et_poblacion = findViewById(R.id.subcuenta_et_poblacion);
			et_cp = findViewById(R.id.subcuenta_et_cp);
			et_tfn1 = findViewById(R.id.subcuenta_et_tfn1);
			et_tfn2 = findViewById(R.id.subcuenta_et_tfn2);
			et_email = findViewById(R.id.subcuenta_et_email);
			et_observaciones = findViewById(R.id.subcuenta_et_observaciones);
			spinner_provincia = findViewById(R.id.subcuenta_sp_provincia);
			spinner_pais = findViewById(R.id.subcuenta_sp_pais);
			spinner_ruta = findViewById(R.id.subcuenta_sp_ruta);

			// The spinners must have their adapters before subcuentaToInterface, which looks up
			// positions in them.
			cargarSpinners();
			subcuentaToInterface();

			// Attached after the fields are filled, so loading does not count as a change.
			TextWatcher et_textwatcher = new TextWatcher() {
				public void afterTextChanged(Editable s) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// beforeTextChanged fires for every edit, deletions included, so any keystroke
					// marks the screen as changed.
					modificado = true;
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			};
			for (EditText et : new EditText[]{et_descripcion, et_referencia, et_nif, et_direccion, et_poblacion,
					et_cp, et_tfn1, et_tfn2, et_email, et_observaciones})
				et.addTextChangedListener(et_textwatcher);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error SubcuentaEditar::onCreate", e);
		}
	}

	private void cargarSpinners() {
		ERPMobile.openDBRead();
		// Each list is built with the label "Seleccionar..." handed in, and all three are read in
		// a single open/close of the database.
		provinciasParaSpinner = new DSProvincia().getProvinciasParaSpinner("Seleccionar...");
		paisesParaSpinner = new DSPais().getPaisParaSpinner("Seleccionar...");
		rutasParaSpinner = new DSRuta().getRutasParaSpinner("Seleccionar...");
		ERPMobile.closeDB();
		provinciasAdapter = new ProvinciasAdapter(this, R.layout.spinner_item_small, provinciasParaSpinner);
		provinciasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
		spinner_provincia.setAdapter(provinciasAdapter);
		paisesAdapter = new PaisesAdapter(this, R.layout.spinner_item_small, paisesParaSpinner);
		paisesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
		spinner_pais.setAdapter(paisesAdapter);
		rutasAdapter = new RutasAdapter(this, R.layout.spinner_item_small, rutasParaSpinner);
		rutasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
		spinner_ruta.setAdapter(rutasAdapter);
	}

	private void subcuentaToInterface() {
		et_descripcion.setText(mSubcuenta.getDescripcion());
		et_referencia.setText(mSubcuenta.getReferencia());
		et_nif.setText(mSubcuenta.getNif());
		et_direccion.setText(mSubcuenta.getDireccion());
		et_poblacion.setText(mSubcuenta.getPoblacion());
		et_cp.setText(mSubcuenta.getCpostal());
		et_tfn1.setText(mSubcuenta.getTlffijo());
		et_tfn2.setText(mSubcuenta.getTlfmovil());
		et_email.setText(mSubcuenta.getEmail());
		et_observaciones.setText(mSubcuenta.getObservaciones());
		// Selections are set without animation and before the listener is attached below. If a
		// spinner still reports this initial selection, the listener's comparison with mSubcuenta
		// keeps it from counting as a change.
		spinner_provincia.setSelection(provinciasAdapter.getPosition(mSubcuenta.getProvincia()), false);
		spinner_pais.setSelection(paisesAdapter.getPosition(mSubcuenta.getPais()), false);
		spinner_ruta.setSelection(rutasAdapter.getPosition(mSubcuenta.getRuta()), false);
		// Provinces are those of country 724, as in the client and contact editors.
		spinner_provincia.setEnabled(mSubcuenta.getPais().getPais_() == 724);
		spinner_provincia.setOnItemSelectedListener(spinnerSelected);
		spinner_pais.setOnItemSelectedListener(spinnerSelected);
		spinner_ruta.setOnItemSelectedListener(spinnerSelected);
	}

	/** A spinner counts as changed only when it leaves the value the sub-account holds. */
	private final AdapterView.OnItemSelectedListener spinnerSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Province and country compare numeric codes, and the route compares its code with
			// equals, so picking the value already held changes nothing.
			if (parent == spinner_provincia && provinciasParaSpinner.get(pos).getProvincia_() != mSubcuenta.getProvincia().getProvincia_()) {
				mSubcuenta.setProvincia(provinciasParaSpinner.get(pos));
				modificado = true;
			} else if (parent == spinner_ruta && !rutasParaSpinner.get(pos).getRuta_().equals(mSubcuenta.getRuta().getRuta_())) {
				mSubcuenta.setRuta(rutasParaSpinner.get(pos));
				modificado = true;
			} else if (parent == spinner_pais && paisesParaSpinner.get(pos).getPais_() != mSubcuenta.getPais().getPais_()) {
				// Another country clears the province, which only country 724 has.
				mSubcuenta.setPais(paisesParaSpinner.get(pos));
				mSubcuenta.setProvincia(new TProvincia());
				// Position 0 shows the first list entry. If the province spinner then reports it,
				// the listener compares that entry with the empty TProvincia just set.
				spinner_provincia.setSelection(0);
				spinner_provincia.setEnabled(mSubcuenta.getPais().getPais_() == 724);
				modificado = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Copies the text fields into mSubcuenta (the spinners keep it up to date); false when the
	 * description is empty.
	 */
	public boolean interfaceToSubcuenta() {
		// Every text field is copied even when the method then returns false, so mSubcuenta
		// already holds the edits if the description check fails.
		mSubcuenta.setDescripcion(StrUtils.toString(et_descripcion.getText().toString(), ""));
		mSubcuenta.setReferencia(StrUtils.toString(et_referencia.getText().toString(), ""));
		mSubcuenta.setNif(StrUtils.toString(et_nif.getText().toString(), ""));
		mSubcuenta.setDireccion(StrUtils.toString(et_direccion.getText().toString(), ""));
		mSubcuenta.setPoblacion(StrUtils.toString(et_poblacion.getText().toString(), ""));
		mSubcuenta.setCpostal(StrUtils.toString(et_cp.getText().toString(), ""));
		mSubcuenta.setTlffijo(StrUtils.toString(et_tfn1.getText().toString(), ""));
		mSubcuenta.setTlfmovil(StrUtils.toString(et_tfn2.getText().toString(), ""));
		mSubcuenta.setEmail(StrUtils.toString(et_email.getText().toString(), ""));
		mSubcuenta.setObservaciones(StrUtils.toString(et_observaciones.getText().toString(), ""));
		// Only the description is required. An empty one stops the write in grabarSubcuenta, after
		// any confirmation dialogs have already been answered.
		if (mSubcuenta.getDescripcion().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.error_nombre_vacio), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.subcuenta_editar_menu, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.subcuenta_editar_menu_guardar) {
			guardarSubcuenta();
			return true;
		} else if (itemId == R.id.subcuenta_editar_menu_cancelar || itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// With unsaved edits, leaving needs an OK in dialog 22. Any other answer keeps the editor
		// open.
		if (modificado) {
			AvisoDialog dialogFragment = AvisoDialog.newInstance(22, getResources().getString(R.string.cancelar_subcuenta),
					getResources().getString(R.string.texto_cancelar_subcuenta));
			dialogFragment.setNegBt(true);
			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
		} else {
			volverCliente();
		}
	}

	/**
	 * As ContactoEditar: an invalid NIF/CIF asks first (110); a new sub-account is saved at once,
	 * an existing one after confirming (15). The client is marked as modified with it.
	 */
	private void guardarSubcuenta() {
		// When nothing changed, the screen is left without writing, the same as a cancel.
		if (!modificado) {
			volverCliente();
			return;
		}
		boolean bIsValido = false;
		try {
			// The check reads the NIF field directly rather than mSubcuenta, and an exception from
			// it counts as invalid.
			bIsValido = StrUtils.isNIFCIFValido(et_nif.getText().toString());
		} catch (Exception ignored) {
		}
		// Example: a new sub-account with an invalid NIF first shows dialog 110. OK sets
		// bCifValidado and calls this method again, which now goes straight to grabarSubcuenta.
		// For an existing sub-account the second call shows dialog 15 instead.
		if (!bCifValidado && !bIsValido) {
			AvisoDialog dialogFragment = AvisoDialog.newInstance(110, getResources().getString(R.string.error),
					getResources().getString(R.string.cif_no_valido));
			dialogFragment.setNegBt(true);
			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
		} else if (bNuevaSubcuenta) {
			grabarSubcuenta();
		} else {
			AvisoDialog dialogFragment = AvisoDialog.newInstance(15, getResources().getString(R.string.guardar),
					getResources().getString(R.string.texto_guardar_subcuenta));
			dialogFragment.setNegBt(true);
			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
		}
	}

	private void grabarSubcuenta() {
		if (interfaceToSubcuenta()) {
			ERPMobile.openDBWrite();
			// saveSubcuenta handles a new record and updateSubcuenta an existing one, both inside
			// one write session.
			boolean guardado = bNuevaSubcuenta ? mSubcuenta.saveSubcuenta() : mSubcuenta.updateSubcuenta();
			// The client's update runs whether or not the sub-account write succeeded. Only a
			// successful write leaves the screen; otherwise the editor stays open.
			mCliente.updateModificado();
			ERPMobile.closeDB();
			if (guardado) volverCliente();
		}
	}

	private void volverCliente() {
		// Without KEY_ACTIVITY_RETURN (default false), the client card is opened again on its
		// "Subcuentas" tab. Either way, this activity finishes.
		if (!getIntent().getBooleanExtra("KEY_ACTIVITY_RETURN", false)) {
			Intent mostrarCliente = new Intent(this, Cliente.class);
			mostrarCliente.putExtra("KEY_CLIENTE", mCliente.getCliente_());
			mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Subcuentas");
			startActivity(mostrarCliente);
		} else {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("KEY_SUBCUENTA", mSubcuenta.getNumero_());
			// The result follows the dirty flag. After a save the flag is still true, giving
			// RESULT_OK. After a discard confirmed in dialog 22, or leaving with no edits, it is
			// false, giving RESULT_CANCELED. The number is sent in both cases.
			setResult(modificado ? RESULT_OK : RESULT_CANCELED, returnIntent);
		}
		finish();
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
		// A dismissed or declined dialog changes nothing and leaves the user in the editor.
		if (ResultCode != RESULT_OK) return;
		if (RequestCode == 15) {
			grabarSubcuenta();
		} else if (RequestCode == 22) {
			// Clearing the flag first makes volverCliente report RESULT_CANCELED to a caller
			// awaiting a result.
			modificado = false;
			volverCliente();
		} else if (RequestCode == 110) {
			bCifValidado = true;
			guardarSubcuenta();
		}
	}
}

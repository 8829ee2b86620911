/*
 * Lists contracts, filtered by the contract type picked in a spinner. onCreate sets up the list,
 * its empty view and the spinner, then loads once. Each later spinner change with a different key
 * reloads through cargarContratos. cargarContratos checks the salesperson's permission before
 * touching the database. sTipo_ holds the type in force and is shared by the spinner listener and
 * the loader. Back and Up both reopen Principal.
 */
package com.galriren.erp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.adapters.ContratosLigeroAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSContrato;
import com.galriren.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Principal's contracts list: every contract in the company database grouped by client, with a
 * contract-type filter. A row opens its contract card.
 */
public class Contratos extends AppCompatActivity {

	private ListView lvContratos;
	private Spinner spinner_tipo;
	private ArrayList<SpinnerUtils> tiposParaSpinner;
	private ContratosLigeroAdapter adpContratos;
	/**
	 * Type key in force. It starts empty, which matches the first spinner entry.
	 */
	private String sTipo_ = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.contratos);
			setTitle(R.string.contratos);

			ERPMobile.actualizarBarraEstado((LinearLayout) findViewById(R.id.barra_estado));

			lvContratos = (ListView) findViewById(R.id.contratos_lv_listacontratos);
			View emptyView = getLayoutInflater().inflate(R.layout.item_empty, null);
			((TextView) emptyView).setText(getResources().getString(R.string.nocontratos));
			((ViewGroup) lvContratos.getParent()).addView(emptyView);
			lvContratos.setEmptyView(emptyView);
			lvContratos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent abrirContrato = new Intent(Contratos.this, Contrato.class);
					// The adapter turns the row position into the contract code that the card
					// expects.
					abrirContrato.putExtra("KEY_CONTRATO", adpContratos.getItemContrato_(position));
					startActivity(abrirContrato);
				}
			});

			spinner_tipo = (Spinner) findViewById(R.id.contratos_spinner_tipo);
			ERPMobile.openDBRead();
			tiposParaSpinner = new DSContrato().loadTiposContrato("Todos");
			ERPMobile.closeDB();
			ArrayAdapter<SpinnerUtils> tiposAdapter = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item_small, tiposParaSpinner);
			tiposAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinner_tipo.setAdapter(tiposAdapter);
			spinner_tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The first entry ("Todos") has an empty key, which loads every type.
					String sTipo = tiposParaSpinner.get(pos).getKey();
					// The spinner reports its first selection after layout. That key equals the
					// starting sTipo_, so the list already loaded at the end of onCreate is not
					// read a second time.
					if (!sTipo.equals(sTipo_)) {
						sTipo_ = sTipo;
						cargarContratos();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			cargarContratos();
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en Contratos::onCreate", ex);
		}
	}

	private void cargarContratos() {
		// Bit 8 of the contracts (quotas) permissions allows viewing them, as in the client card.
		if ((ERPMobile.vendedor.getPcuotas() & 8) == 8) {
			ERPMobile.openDBRead();
			ArrayList<HashMap<String, String>> alistContratos = new DSContrato().loadContratosLigero(-1, sTipo_, "");
			ERPMobile.closeDB();
			// The adapter receives the same filter values that were used for the query.
			adpContratos = new ContratosLigeroAdapter(this, alistContratos, -1, sTipo_, "");
			lvContratos.setAdapter(adpContratos);
		} else {
			// Without an adapter the list shows its empty view, which now holds the message with
			// the user's login and the denied action.
			lvContratos.setAdapter(null);
			((TextView) lvContratos.getEmptyView()).setText(getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_contratos)));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Principal closed itself when it opened this list.
		startActivity(new Intent(this, Principal.class));
		// The list closes after Principal is started, so Back does not return to it.
		finish();
	}
}

/*
 * Shows one contract read-only. onCreate loads it by the KEY_CONTRATO code inside a short
 * read-only database session. It closes the screen with a message when the contract cannot be
 * loaded. Otherwise it fills the header fields and hands the contract lines to an expandable list
 * adapter. Any exception while building the screen is only logged.
 */
package com.galriren.erp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.adapters.LineaContratoExpandableAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContrato;
import com.galriren.datasources.DSContrato;

import java.util.Date;

/**
 * Contract card (extra KEY_CONTRATO): the contract's header and its lines, each line expanding to
 * its full detail through LineaContratoExpandableAdapter.
 */
public class Contrato extends AppCompatActivity {

	/**
	 * Contract on display, loaded once in onCreate.
	 */
	private TContrato Contrato_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.contrato);
			setTitle(R.string.datos_contrato);

			ERPMobile.actualizarBarraEstado((LinearLayout) findViewById(R.id.barra_estado));

			// -1 when the caller passes no code.
			int contrato_ = getIntent().getIntExtra("KEY_CONTRATO", -1);
			// The database is open only around the load and is closed before any view work starts.
			ERPMobile.openDBRead();
			Contrato_ = new DSContrato().loadContrato(contrato_);
			ERPMobile.closeDB();

			// loadContrato gives null on error and an empty contract when the code is unknown.
			if (Contrato_ == null || Contrato_.getContrato_() != contrato_) {
				Toast.makeText(this, R.string.error_cargando_contrato, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			((TextView) findViewById(R.id.contrato_tv_contrato)).setText(String.valueOf(Contrato_.getContrato_()));
			((TextView) findViewById(R.id.contrato_tv_tipo)).setText(Contrato_.getTipo_() + "-" + Contrato_.getTipo());
			// Client, salesperson and payment method can be missing; their fields then keep the
			// layout's text.
			if (Contrato_.getCliente() != null)
				((TextView) findViewById(R.id.contrato_tv_cliente)).setText(Contrato_.getCliente().getCodCliMostrar() + " - " + Contrato_.getCliente().getNombreAMostrar());
			if (Contrato_.getVendedor() != null)
				((TextView) findViewById(R.id.contrato_tv_vendedor)).setText(Contrato_.getVendedor().getNombre());
			if (Contrato_.getFormaPago() != null)
				((TextView) findViewById(R.id.contrato_tv_formapago)).setText(Contrato_.getFormaPago().getNombre());
			((TextView) findViewById(R.id.contrato_tv_fecha_alta)).setText(fecha(Contrato_.getFecha_alta()));
			((TextView) findViewById(R.id.contrato_tv_fecha_baja)).setText(fecha(Contrato_.getFecha_baja()));
			((TextView) findViewById(R.id.contrato_tv_observaciones)).setText(Contrato_.getObservaciones());

			ExpandableListView lvLineas = (ExpandableListView) findViewById(R.id.contrato_lv_lineascontrato);
			// The empty-list text must be added to the list's parent to be drawn. setEmptyView
			// then shows it in place of the list whenever the adapter has no lines.
			View emptyView = getLayoutInflater().inflate(R.layout.item_empty, null);
			((TextView) emptyView).setText(getResources().getString(R.string.nolineas));
			((ViewGroup) lvLineas.getParent()).addView(emptyView);
			lvLineas.setEmptyView(emptyView);
			lvLineas.setAdapter(new LineaContratoExpandableAdapter(this, Contrato_.getLineas()));
		} catch (Exception ex) {
			// Errors are only logged, so a failure can leave a partly filled screen open.
			Log.e("ERPMobile", "Error en Contrato::onCreate", ex);
		}
	}

	/** Dates up to the blank date (30/12/1899) are shown empty. */
	private static String fecha(Date d) {
		return (d == null || d.compareTo(ERPMobile.FECHA_BLANCO) <= 0) ? "" : ERPMobile.dateFormat.format(d);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The fixed orientation is applied again after every configuration change.
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

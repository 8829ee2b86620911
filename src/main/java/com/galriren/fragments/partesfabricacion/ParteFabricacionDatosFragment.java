/*
 * Shows and edits the seller, reference and remarks of the manufacturing part that the hosting
 * ParteFabricacion activity holds in tParteFabricacion. It reads that object when the view is
 * created, fills the seller spinner from the database, and then copies each user change straight
 * back into the same shared object. Every real edit also sets the activity's editado flag.
 * Listeners are detached while values are loaded, so filling the widgets does not count as an
 * edit. If the activity reports the part as not editable, all three widgets are disabled.
 */
package com.galriren.fragments.partesfabricacion;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.ParteFabricacion;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The fragment keeps no copy of the data; it works directly on the activity's tParteFabricacion.
 */
public class ParteFabricacionDatosFragment extends Fragment {

	private EditText et_referencia, et_observaciones;

	public TParteFabricacion tParteFabricacion;
	private ParteFabricacion mParteFabricacionActivity;
	private Spinner spinner_vendedores;
	/**
	 * Starts false so that the spinner's first selection callback, which comes from the initial
	 * load, does not mark the part as edited.
	 */
	private boolean init_vendedores;
	private VendedoresAdapter vendedoresAdapter;
	private LayoutInflater mInflater;

	/**
	 * Item positions in this list match the spinner positions, so the selection listener reads it
	 * by index.
	 */
	private ArrayList<TVendedor> vendedoresParaSpinner = new ArrayList<TVendedor>();
	private DecimalFormat df2 = ERPMobile.doble2dec;

	private TextWatcher textWatcher_txt;
	private AdapterView.OnItemSelectedListener spinner_vendedores_selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		setHasOptionsMenu(true);
		View view = mInflater.inflate(R.layout.parte_fabricacion_fg_datos, container, false);
		setHasOptionsMenu(true);
		try {
			mParteFabricacionActivity = (ParteFabricacion) getActivity();
			// The same object the activity holds, so changes made here are seen there without
			// copying back.
			tParteFabricacion = ((ParteFabricacion) getActivity()).tParteFabricacion;
			init_vendedores = false;
			spinner_vendedores = (Spinner) view
					.findViewById(R.id.parte_fabricacion_spinner_vendedor);
			et_referencia = (EditText) view.findViewById(R.id.parte_fabricacion_et_ref);
			et_observaciones = (EditText) view.findViewById(R.id.parte_fabricacion_et_observaciones);

			// One watcher serves both fields: a change to either one rewrites both the reference
			// and the remarks in the shared part.
			textWatcher_txt = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					mParteFabricacionActivity.editado = true;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					tParteFabricacion.setObservaciones(et_observaciones.getText().toString());
					tParteFabricacion.setReferencia(et_referencia.getText().toString());
				}
			};

			et_referencia.addTextChangedListener(textWatcher_txt);
			et_observaciones.addTextChangedListener(textWatcher_txt);

			spinner_vendedores_selected = new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// The list is rebuilt in cargarVendedores, so pos always refers to the list
					// the current adapter was built from.
					TVendedor Vendedor = vendedoresParaSpinner.get(pos);
					tParteFabricacion.setVendedor(Vendedor);
					// La primera seleccion es la carga inicial y no marca el parte como editado
					if (init_vendedores)
						mParteFabricacionActivity.editado = true;
					else
						init_vendedores = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}

			};

			// The seller list must be loaded before datosParteFabricacionToInterface, which looks
			// up positions in vendedoresAdapter.
			cargarVendedores(tParteFabricacion.getVendedor());
			datosParteFabricacionToInterface();


		} catch (Exception e) {
			// Errors are only logged; the inflated view is still returned, possibly only half set
			// up.
			Log.e("ERPMobile", "Error en ParteFabricacionDatos::onCreateView",
					e);
		}
		return view;
	}

	private void datosParteFabricacionToInterface() {
		try {

			//CARGAR VENDEDOR
			spinner_vendedores.setOnItemSelectedListener(null);
			// The listener is removed around this selection so that setting the stored seller is
			// not taken for a user choice.
			spinner_vendedores.setSelection(vendedoresAdapter
					.getPosition(tParteFabricacion.getVendedor()));
			spinner_vendedores
					.setOnItemSelectedListener(spinner_vendedores_selected);

			//REFERENCIA Y OBSERVACIONES
			et_referencia.removeTextChangedListener(textWatcher_txt);
			et_observaciones.removeTextChangedListener(textWatcher_txt);
			et_referencia.setText(tParteFabricacion.getReferencia());
			et_observaciones.setText(tParteFabricacion.getObservaciones());
			et_referencia.addTextChangedListener(textWatcher_txt);
			et_observaciones.addTextChangedListener(textWatcher_txt);

			if (!mParteFabricacionActivity.esEditable()) {

				spinner_vendedores.setEnabled(false);
				et_referencia.setEnabled(false);
				et_observaciones.setEnabled(false);
			}

		} catch (Exception e) {
			Log.e("ERPMobile","Error en ParteFabricacionDatos::datosParteFabricacionToInterface",e);
		}
	}

	/**
	 * Carga el combo de vendedores y selecciona el vendedor indicado
	 * 
	 * @param Vendedor vendedor a seleccionar
	 */
	private void cargarVendedores(TVendedor Vendedor) {

		try {

			ERPMobile.openDBRead();
			// The list is read between openDBRead and closeDB, so the database is only open for
			// this one query.
			vendedoresParaSpinner = new DSVendedor()
					.getVendedoresParaSpinner("Seleccionar...");
			ERPMobile.closeDB();

			vendedoresAdapter = new VendedoresAdapter(mParteFabricacionActivity,
					R.layout.spinner_item_small, vendedoresParaSpinner);
			vendedoresAdapter
					.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinner_vendedores.setAdapter(vendedoresAdapter);
			// indexOf compares using TVendedor's equals, and the given seller has to be in the
			// freshly loaded list to be found.
			spinner_vendedores.setSelection(vendedoresParaSpinner
					.indexOf(Vendedor));
			spinner_vendedores
					.setOnItemSelectedListener(spinner_vendedores_selected);

		} catch (Exception e) {
			Log.e("ERPMobile","Error",e);
		}

	}

}

package com.galriren.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import java.util.Calendar;

public class OnlineImportFragment extends Fragment
		implements ERPMobileDialogInterface {
	private Calendar fechaOrdenesReparacion;
	private Calendar fechaPartesFabricacion;

	private TextView tv_ordenes_rep_fecha_desde;
	private TextView tv_ordenes_rep_periodo_cant;
	private TextView tv_ordenes_rep_periodo_ud;

	private TextView tv_partes_fabricacion_fecha_desde;
	private TextView tv_partes_fabricacion_periodo_cant;
	private TextView tv_partes_fabricacion_periodo_ud;

	/**
	 * Builds and shows the repair order import filter dialog. It loads every control from bdPrefs
	 * and writes all of them back only when OK is pressed.
	 */
	private void mostrarFiltroReparaciones() {
		AlertDialog.Builder ordenesReparacionFiltroDialog = new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		// Back and outside taps cannot close the dialog. Only OK, which saves, or Cancel, which
		// saves nothing, can.
		ordenesReparacionFiltroDialog.setCancelable(false);

		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_ordenes_reparacion, null);

		final CheckBox cb_importar_ordenes_reparacion_finalizadas = (CheckBox) view.findViewById(R.id.online_import_ordenes_reparacion_cb_finalizadas);
		cb_importar_ordenes_reparacion_finalizadas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_FINALIZADAS", false));

		final CheckBox cb_importar_ordenes_reparacion_eliminar = (CheckBox) view.findViewById(R.id.online_import_ordenes_reparacion_cb_eliminar);
		cb_importar_ordenes_reparacion_eliminar.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_ELIMINAR", false));

		final CheckBox cb_ficheros = (CheckBox) view.findViewById(R.id.online_import_ordenes_reparacion_cb_ficheros);
		cb_ficheros.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_FICHEROS", false));

		tv_ordenes_rep_fecha_desde = (TextView) view.findViewById(R.id.online_import_ordenes_reparacion_tv_fecha_desde);
		// The field starts disabled and is enabled only when the calendar date mode is selected
		// below.
		tv_ordenes_rep_fecha_desde.setEnabled(false);

		final RadioGroup rg_desde = (RadioGroup) view.findViewById(R.id.online_import_ordenes_reparacion_rg_desde);
		// The listener uses the period fields, which are assigned further down. It is only
		// triggered through rg_desde.check() or by the user, both of which happen after those
		// fields exist.
		rg_desde.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId ==R.id.online_import_ordenes_reparacion_rb_fecha_desde){
					tv_ordenes_rep_fecha_desde.setEnabled(true);
					tv_ordenes_rep_fecha_desde.setVisibility(View.VISIBLE);
					tv_ordenes_rep_periodo_cant.setEnabled(false);
					tv_ordenes_rep_periodo_cant.setVisibility(View.INVISIBLE);
					tv_ordenes_rep_periodo_ud.setEnabled(false);
					tv_ordenes_rep_periodo_ud.setVisibility(View.INVISIBLE);
				}
				else if (checkedId ==R.id.online_import_ordenes_reparacion_rb_periodo){
					tv_ordenes_rep_fecha_desde.setEnabled(false);
					tv_ordenes_rep_fecha_desde.setVisibility(View.INVISIBLE);
					tv_ordenes_rep_periodo_cant.setEnabled(true);
					tv_ordenes_rep_periodo_cant.setVisibility(View.VISIBLE);
					tv_ordenes_rep_periodo_ud.setEnabled(true);
					tv_ordenes_rep_periodo_ud.setVisibility(View.VISIBLE);
				}
			}
		});

		tv_ordenes_rep_periodo_cant = (TextView) view.findViewById(R.id.online_import_ordenes_reparacion_tv_periodo_cant);
		tv_ordenes_rep_periodo_cant.setEnabled(false);
		// The stored amount is kept as text, and "1" is used when nothing has been saved yet.
		tv_ordenes_rep_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_PERIODO_CANTIDAD", "1"));
		tv_ordenes_rep_periodo_cant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showNumberPickerOrdenesReparacion();
			}
		});

		tv_ordenes_rep_periodo_ud = (TextView) view.findViewById(R.id.online_import_ordenes_reparacion_tv_periodo_ud);
		tv_ordenes_rep_periodo_ud.setEnabled(false);
		// Week is the default unit when no preference exists.
		tv_ordenes_rep_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
		// Each tap cycles the unit day, week, month, year, then back to day. Any text that matches
		// none of them falls back to week, such as a unit saved under another language's strings.
		tv_ordenes_rep_periodo_ud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
				else if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.mes_es));
				}
				else if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.ano_s));
				}
				else if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.dia_s));
				}
				else{
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
			}
		});
		
		final EditText et_ordenes_reparacion_responsables = (EditText) view.findViewById(R.id.online_import_ordenes_reparacion_et_responsables);
		et_ordenes_reparacion_responsables.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_RESPONSABLES", ""));

		final RadioButton rb_ordenes_reparacion_fecha_desde = (RadioButton) view.findViewById(R.id.online_import_ordenes_reparacion_rb_fecha_desde);
		final RadioButton rb_ordenes_reparacion_periodo = (RadioButton) view.findViewById(R.id.online_import_ordenes_reparacion_rb_periodo);

		// check() fires the listener registered above, so this line must stay after the period
		// fields are assigned; otherwise the listener would touch fields still null. The explicit
		// enable and visibility calls below repeat what the listener does.
		if (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_TIPO_FECHA_CALENDARIO", false)){
			rg_desde.check(rb_ordenes_reparacion_fecha_desde.getId());

			tv_ordenes_rep_fecha_desde.setEnabled(true);
			tv_ordenes_rep_fecha_desde.setVisibility(View.VISIBLE);
			tv_ordenes_rep_periodo_cant.setEnabled(false);
			tv_ordenes_rep_periodo_cant.setVisibility(View.INVISIBLE);
			tv_ordenes_rep_periodo_ud.setEnabled(false);
			tv_ordenes_rep_periodo_ud.setVisibility(View.INVISIBLE);
		}
		else{
			rg_desde.check(rb_ordenes_reparacion_periodo.getId());

			tv_ordenes_rep_fecha_desde.setEnabled(false);
			tv_ordenes_rep_fecha_desde.setVisibility(View.INVISIBLE);
			tv_ordenes_rep_periodo_cant.setEnabled(true);
			tv_ordenes_rep_periodo_cant.setVisibility(View.VISIBLE);
			tv_ordenes_rep_periodo_ud.setEnabled(true);
			tv_ordenes_rep_periodo_ud.setVisibility(View.VISIBLE);
		}

		// An empty saved value means no date was ever stored. In that case the field falls back to
		// the field Calendar.
		String fecha = ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_FECHA_DESDE", "");
		if (fecha.equals("")){
			// Formats the date as zero-padded day/month/four-digit year. For example, day 5 of
			// month 3 gives "05/03/" followed by the year.
			tv_ordenes_rep_fecha_desde.setText(String.format("%td",fechaOrdenesReparacion) + "/" + String.format("%tm",fechaOrdenesReparacion) + "/" + String.format("%tY",fechaOrdenesReparacion));
		}
		else{
			// A saved date is shown exactly as stored, in the same text form this dialog writes on
			// OK.
			tv_ordenes_rep_fecha_desde.setText(fecha);
		}

		tv_ordenes_rep_fecha_desde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFechaOrdenesReparacionDialog();
			}
		});

		// All values are saved on OK, including the ones for the mode not selected. Switching mode
		// later therefore restores the last date and period as they were.
		ordenesReparacionFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_FINALIZADAS", cb_importar_ordenes_reparacion_finalizadas.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_ELIMINAR", cb_importar_ordenes_reparacion_eliminar.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_FICHEROS", cb_ficheros.isChecked());
				// The mode is stored as a boolean: true means calendar date, false means period.
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_TIPO_FECHA_CALENDARIO", rb_ordenes_reparacion_fecha_desde.isChecked());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_FECHA_DESDE", tv_ordenes_rep_fecha_desde.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_RESPONSABLES", et_ordenes_reparacion_responsables.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_PERIODO_CANTIDAD", tv_ordenes_rep_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_PERIODO_UNIDAD", tv_ordenes_rep_periodo_ud.getText().toString());
				// Refreshes the tips after the new filter values have been written.
				cargarTips();
			}
		});
		ordenesReparacionFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ordenesReparacionFiltroDialog.setView(view);
		ordenesReparacionFiltroDialog.show();
	}

	/**
	 * Builds and shows the manufacturing parts import filter dialog. It mirrors the repair order
	 * dialog but has no responsables field and no files option.
	 */
	private void mostrarFiltroFabricacion() {
		AlertDialog.Builder fabricacionFiltroDialog = new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		// Only the OK and Cancel buttons can close this dialog.
		fabricacionFiltroDialog.setCancelable(false);

		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_partes_fabricacion, null);

		final CheckBox cb_importar_partes_fabricacion_validados = (CheckBox) view.findViewById(R.id.online_import_partes_fabricacion_cb_validados);
		cb_importar_partes_fabricacion_validados.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_PARTES_FABRICACION_VALIDADOS", false));

		final CheckBox cb_importar_partes_fabricacion_eliminar = (CheckBox) view.findViewById(R.id.online_import_partes_fabricacion_cb_eliminar);
		cb_importar_partes_fabricacion_eliminar.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_PARTES_FABRICACION_ELIMINAR", false));

		tv_partes_fabricacion_fecha_desde = (TextView) view.findViewById(R.id.online_import_partes_fabricacion_tv_fecha_desde);
		tv_partes_fabricacion_fecha_desde.setEnabled(false);

		final RadioGroup rg_desde = (RadioGroup) view.findViewById(R.id.online_import_partes_fabricacion_rg_desde);
		// The period fields used here are assigned below. The listener only runs after
		// rg_desde.check() further down, by which point they are set.
		rg_desde.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId ==R.id.online_import_partes_fabricacion_rb_fecha_desde){
					tv_partes_fabricacion_fecha_desde.setEnabled(true);
					tv_partes_fabricacion_fecha_desde.setVisibility(View.VISIBLE);
					tv_partes_fabricacion_periodo_cant.setEnabled(false);
					tv_partes_fabricacion_periodo_cant.setVisibility(View.INVISIBLE);
					tv_partes_fabricacion_periodo_ud.setEnabled(false);
					tv_partes_fabricacion_periodo_ud.setVisibility(View.INVISIBLE);
				}
				else if (checkedId ==R.id.online_import_partes_fabricacion_rb_periodo){
					tv_partes_fabricacion_fecha_desde.setEnabled(false);
					tv_partes_fabricacion_fecha_desde.setVisibility(View.INVISIBLE);
					tv_partes_fabricacion_periodo_cant.setEnabled(true);
					tv_partes_fabricacion_periodo_cant.setVisibility(View.VISIBLE);
					tv_partes_fabricacion_periodo_ud.setEnabled(true);
					tv_partes_fabricacion_periodo_ud.setVisibility(View.VISIBLE);
				}
			}
		});

		tv_partes_fabricacion_periodo_cant = (TextView) view.findViewById(R.id.online_import_partes_fabricacion_tv_periodo_cant);
		tv_partes_fabricacion_periodo_cant.setEnabled(false);
		// The amount defaults to "1" when no preference has been stored.
		tv_partes_fabricacion_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_PARTES_FABRICACION_PERIODO_CANTIDAD", "1"));
		tv_partes_fabricacion_periodo_cant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showNumberPickerPartesFabricacion();
			}
		});

		tv_partes_fabricacion_periodo_ud = (TextView) view.findViewById(R.id.online_import_partes_fabricacion_tv_periodo_ud);
		tv_partes_fabricacion_periodo_ud.setEnabled(false);
		tv_partes_fabricacion_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_PARTES_FABRICACION_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
		// Cycles day, week, month, year and back to day. Unrecognised text resets to week.
		tv_partes_fabricacion_periodo_ud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
				else if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.mes_es));
				}
				else if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.ano_s));
				}
				else if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.dia_s));
				}
				else{
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
			}
		});

		final RadioButton rb_partes_fabricacion_fecha_desde = (RadioButton) view.findViewById(R.id.online_import_partes_fabricacion_rb_fecha_desde);
		final RadioButton rb_partes_fabricacion_periodo = (RadioButton) view.findViewById(R.id.online_import_partes_fabricacion_rb_periodo);

		// This line must stay after the period fields are assigned, because check() triggers the
		// listener above.
		if (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_PARTES_FABRICACION_TIPO_FECHA_CALENDARIO", false)){
			rg_desde.check(rb_partes_fabricacion_fecha_desde.getId());

			tv_partes_fabricacion_fecha_desde.setEnabled(true);
			tv_partes_fabricacion_fecha_desde.setVisibility(View.VISIBLE);
			tv_partes_fabricacion_periodo_cant.setEnabled(false);
			tv_partes_fabricacion_periodo_cant.setVisibility(View.INVISIBLE);
			tv_partes_fabricacion_periodo_ud.setEnabled(false);
			tv_partes_fabricacion_periodo_ud.setVisibility(View.INVISIBLE);
		}
		else{
			rg_desde.check(rb_partes_fabricacion_periodo.getId());

			tv_partes_fabricacion_fecha_desde.setEnabled(false);
			tv_partes_fabricacion_fecha_desde.setVisibility(View.INVISIBLE);
			tv_partes_fabricacion_periodo_cant.setEnabled(true);
			tv_partes_fabricacion_periodo_cant.setVisibility(View.VISIBLE);
			tv_partes_fabricacion_periodo_ud.setEnabled(true);
			tv_partes_fabricacion_periodo_ud.setVisibility(View.VISIBLE);
		}

		String fecha = ERPMobile.bdPrefs.getString("PREF_IMPORT_PARTES_FABRICACION_FECHA_DESDE", "");
		// When no date has been saved, fechaPartesFabricacion is shown as zero-padded
		// day/month/four-digit year.
		if (fecha.equals("")){
			tv_partes_fabricacion_fecha_desde.setText(String.format("%td",fechaPartesFabricacion) + "/" + String.format("%tm",fechaPartesFabricacion) + "/" + String.format("%tY",fechaPartesFabricacion));
		}
		else{
			tv_partes_fabricacion_fecha_desde.setText(fecha);
		}

		tv_partes_fabricacion_fecha_desde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFechaPartesFabricacionDialog();
			}
		});

		// Both the date and the period values are persisted whichever mode is active, so the
		// inactive one keeps its last value.
		fabricacionFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_VALIDADOS", cb_importar_partes_fabricacion_validados.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_ELIMINAR", cb_importar_partes_fabricacion_eliminar.isChecked());
				// A true value here means the calendar date mode; false means the period mode.
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_TIPO_FECHA_CALENDARIO", rb_partes_fabricacion_fecha_desde.isChecked());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_FECHA_DESDE", tv_partes_fabricacion_fecha_desde.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_PERIODO_CANTIDAD", tv_partes_fabricacion_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_PERIODO_UNIDAD", tv_partes_fabricacion_periodo_ud.getText().toString());
				// Tips are reloaded only after all preferences have been written.
				cargarTips();
			}
		});
		fabricacionFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		fabricacionFiltroDialog.setView(view);
		fabricacionFiltroDialog.show();
	}

}

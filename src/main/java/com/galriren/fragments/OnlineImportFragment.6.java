package com.galriren.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import java.util.Date;

/**
 * Fragment with the online-import filter dialogs and an on-screen log. Each dialog loads its
 * fields from ERPMobile.bdPrefs and writes them back only on OK, then reloads the tips through
 * cargarTips().
 */
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {
	
	private LinearLayout layout_log;
	private TextView tv_desgloses_periodo_cant;
	private TextView tv_desgloses_periodo_ud;

	
	/**
	 * getColor(int) and setTextAppearance(Context, int) are the deprecated overloads, which this
	 * annotation silences. getResources() throws if the fragment is not attached, so log() only
	 * works while it is attached.
	 */
	@SuppressWarnings("deprecation")
	private void log(String texto, int level) {
		// Each call adds a new TextView, so the log grows by one row per message and is never
		// trimmed here.
		TextView textView = new TextView(ERPMobile.context);
		textView.setTextAppearance(ERPMobile.context, R.style.TextAppearance_ERP_Import_TextView_Titulo_tip);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Date date = new Date();
		// A formatting failure is swallowed, which leaves the row without text but still adds it
		// with its colour.
		try{
			textView.setText(ERPMobile.timeFormat.format(date)+" - "+texto);
		}catch (Exception e) {
			
		}
		// Level 3 is red, level 2 is orange, and any other level keeps this dark grey default.
		textView.setTextColor(getResources().getColor(R.color.gris_oscuro_mas));
		if(level == 3)
			textView.setTextColor(getResources().getColor(R.color.rojo));
		else if(level == 2)
			textView.setTextColor(getResources().getColor(R.color.naranja));
		// Newest entry goes right below the first child of the log layout
		layout_log.addView(textView,1,params);
	}
	
	
	/**
	 * Series and warehouse filter dialog. Cancelling leaves the stored values untouched, because
	 * the preferences are written only in the OK handler.
	 */
	private void mostrarFiltroSeriesAlmacenes(){
		AlertDialog.Builder serieFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		serieFiltroDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// The dialog is not cancelable, so the only ways out are OK or Cancel.
		serieFiltroDialog.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_series_almacenes, null);

		final EditText et_series = (EditText)view.findViewById(R.id.online_import_series_et_series);
		et_series.setText(ERPMobile.bdPrefs.getString("ult_ser_import", ""));
		final CheckBox cb_series_inactivas = (CheckBox) view.findViewById(R.id.online_import_series_cb_series_inactivas);
		cb_series_inactivas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_SERIES_INACTIVAS", false));

		final EditText et_almacenes = (EditText)view.findViewById(R.id.online_import_almacenes_et_almacenes);
		et_almacenes.setText(ERPMobile.bdPrefs.getString("ult_alm_import", ""));
		
		serieFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_ser_import", et_series.getText().toString());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_SERIES_INACTIVAS", cb_series_inactivas.isChecked());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_alm_import", et_almacenes.getText().toString());
				cargarTips();
			}
		});
		serieFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		serieFiltroDialog.setView(view);
		serieFiltroDialog.show();
	}	

	
	/**
	 * Article filter dialog. It also sets the tv_desgloses_periodo_* fields, which
	 * showNumberPickerDesgloses() and the OK handler read later.
	 */
	private void mostrarFiltroArticulos(){
		AlertDialog.Builder articulosFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		articulosFiltroDialog.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_articulos, null);

		final EditText et_articulo_ini = (EditText)view.findViewById(R.id.online_import_articulos_et_articulo_inicial);
		et_articulo_ini.setText(ERPMobile.bdPrefs.getString("ult_art_ini_import", ""));
		final EditText et_articulo_fin = (EditText)view.findViewById(R.id.online_import_articulos_et_articulo_final);
		et_articulo_fin.setText(ERPMobile.bdPrefs.getString("ult_art_fin_import", ""));
		final EditText et_familia = (EditText)view.findViewById(R.id.online_import_articulos_et_articulo_familias);
		et_familia.setText(ERPMobile.bdPrefs.getString("ult_fam_import", ""));
		final CheckBox cb_art_imagenes = (CheckBox)view.findViewById(R.id.online_import_articulos_cb_imagenes);
		// The defaults differ per box: images and delete start checked, files start unchecked.
		cb_art_imagenes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_IMAGENES_ARTICULOS", true));
		final CheckBox cb_art_ficheros = (CheckBox)view.findViewById(R.id.online_import_articulos_cb_ficheros);
		cb_art_ficheros.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_ARTICULOS", false));
		final CheckBox cb_eliminar_articulos = (CheckBox)view.findViewById(R.id.online_import_articulos_cb_eliminar);
		cb_eliminar_articulos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ELIMINAR_ARTICULOS", true));
		
		tv_desgloses_periodo_cant = (TextView) view.findViewById(R.id.online_import_articulos_tv_desglose_periodo_cant);
		// The period quantity and unit stay disabled unless the breakdown type is
		// desg_desde_fecha. The check after the listeners enables them for the stored value.
		tv_desgloses_periodo_cant.setEnabled(false);
		tv_desgloses_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_PERIODO_CANTIDAD", "1"));
		tv_desgloses_periodo_cant.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				showNumberPickerDesgloses();				
			}
		});
		tv_desgloses_periodo_ud = (TextView) view.findViewById(R.id.online_import_articulos_tv_desglose_periodo_ud);
		tv_desgloses_periodo_ud.setEnabled(false);
		// The unit is stored as its displayed, localized string, so a value saved under another
		// locale matches no branch below. It then falls back to semana_s.
		tv_desgloses_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
		tv_desgloses_periodo_ud.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Clicks cycle the unit dia_s, semana_s, mes_es, ano_s and back to dia_s.
				if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.mes_es));
				}else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.ano_s));
				}else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.dia_s));
				}else{
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}				
			}
		});
		
		final TextView tv_desgloses = (TextView) view.findViewById(R.id.online_import_articulos_tv_desgloses);
		// The breakdown type is also stored as displayed text. An unknown stored value resets to
		// desg_solo_positivos on the next click.
		tv_desgloses.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_TIPO", getResources().getString(R.string.desg_solo_positivos)));		
		tv_desgloses.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Both period fields are disabled first, so only the step that lands on
				// desg_desde_fecha turns them back on.
				tv_desgloses_periodo_cant.setEnabled(false);
				tv_desgloses_periodo_ud.setEnabled(false);
				
				if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_ninguno))){
					tv_desgloses.setText(getResources().getString(R.string.desg_solo_positivos));
				}else if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_solo_positivos))){
					tv_desgloses.setText(getResources().getString(R.string.desg_desde_fecha));
					tv_desgloses_periodo_cant.setEnabled(true);
					tv_desgloses_periodo_ud.setEnabled(true);					
				}else if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_desde_fecha))){
					tv_desgloses.setText(getResources().getString(R.string.desg_todos));
				}else if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_todos))){
					tv_desgloses.setText(getResources().getString(R.string.desg_ninguno));
				}else{
					tv_desgloses.setText(getResources().getString(R.string.desg_solo_positivos));
				}				
			}
		});
		
		// This restores the enabled state for a stored desg_desde_fecha, since the click listener
		// only runs on taps.
		if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_desde_fecha))){
			tv_desgloses_periodo_cant.setEnabled(true);
			tv_desgloses_periodo_ud.setEnabled(true);
		}
				
		articulosFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_art_ini_import",et_articulo_ini.getText().toString());
				// An empty end article is saved as the zzzzzzzz string, so the upper bound is
				// never blank. The start article is saved as typed, even when empty.
				if(et_articulo_fin.getText().toString().equals(""))
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_art_fin_import",getResources().getString(R.string.zzzzzzzz));
				else
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_art_fin_import",et_articulo_fin.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_fam_import",et_familia.getText().toString());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_IMAGENES_ARTICULOS", cb_art_imagenes.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_ARTICULOS", cb_art_ficheros.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ELIMINAR_ARTICULOS", cb_eliminar_articulos.isChecked());				
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_DESGLOSES_TIPO", tv_desgloses.getText().toString());
				// The period fields are saved even when disabled, so the last quantity and unit
				// persist across type changes.
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_DESGLOSES_PERIODO_CANTIDAD", tv_desgloses_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_DESGLOSES_PERIODO_UNIDAD", tv_desgloses_periodo_ud.getText().toString());
				cargarTips();
			}
		});
		articulosFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		articulosFiltroDialog.setView(view);
		articulosFiltroDialog.show();
	}	
	
	
	/**
	 * Client filter dialog. Client codes are numeric and at most 8 characters long.
	 */
	private void mostrarFiltroClientes(){
		AlertDialog.Builder clientesFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		clientesFiltroDialog.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_clientes, null);

		final EditText et_cliente_ini = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_inicial);
		// CEROS and NUEVES are the defaults when nothing is stored yet. They are reused as
		// fallbacks when a field is left empty.
		et_cliente_ini.setText(ERPMobile.bdPrefs.getString("ult_cli_ini_import", getResources().getString(R.string.CEROS)));
		et_cliente_ini.setMaxLines(1);
		// LengthFilter replaces any filters set in the layout. It caps typed and pasted input at 8
		// characters but does not trim the text set just above.
		et_cliente_ini.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		// TYPE_CLASS_NUMBER only sets the soft keyboard, so non-digit text from preferences is
		// still shown and saved.
		et_cliente_ini.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		final EditText et_cliente_fin = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_final);
		et_cliente_fin.setText(ERPMobile.bdPrefs.getString("ult_cli_fin_import", getResources().getString(R.string.NUEVES)));
		et_cliente_fin.setMaxLines(1);
		et_cliente_fin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		et_cliente_fin.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		final EditText et_rutas = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_rutas);
		et_rutas.setText(ERPMobile.bdPrefs.getString("ult_cli_ruta_import", ""));
		final EditText et_vendedores = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_vendedores);
		et_vendedores.setText(ERPMobile.bdPrefs.getString("ult_cli_vend_import", ""));
		final CheckBox cb_tarifas = (CheckBox) view.findViewById(R.id.online_import_clientes_cb_tarifas);
		cb_tarifas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TARIFAS", true));
		
		final CheckBox cb_pos_clientes = (CheckBox) view.findViewById(R.id.online_import_clientes_cb_posibles);
		cb_pos_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_POSIBLES_CLIENTES", true));
		
		final CheckBox cb_objeros_reparacion_clientes = (CheckBox) view.findViewById(R.id.online_import_clientes_cb_objetos_reparacion);
		cb_objeros_reparacion_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_OBJETOS_REPARACION", true));
		
		clientesFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				// An empty range bound is saved as CEROS or NUEVES, so the stored client range
				// always has both ends. Routes and sellers are saved as typed, even when empty.
				if(et_cliente_ini.getText().toString().equals(""))
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_ini_import",getResources().getString(R.string.CEROS));
				else
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_ini_import",et_cliente_ini.getText().toString());
				
				if(et_cliente_fin.getText().toString().equals(""))
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_fin_import",getResources().getString(R.string.NUEVES));
				else
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_fin_import",et_cliente_fin.getText().toString());
				
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_ruta_import",et_rutas.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_vend_import",et_vendedores.getText().toString());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_TARIFAS", cb_tarifas.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_POSIBLES_CLIENTES", cb_pos_clientes.isChecked());
				// The repair-object box defaults to checked, like tariffs and possible clients.
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_OBJETOS_REPARACION", cb_objeros_reparacion_clientes.isChecked());	
				cargarTips();
			}
		});
		clientesFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		clientesFiltroDialog.setView(view);
		clientesFiltroDialog.show();
	}
	
}

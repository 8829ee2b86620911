package com.galriren.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import java.util.Calendar;

public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {

	/**Guarda la fecha seleccionada para inicio de importación de documentos*/
	private Calendar fechaDocumentos;

	//Contratos y acciones
	private TextView tv_contratos_acciones_fecha_desde = null;
	private TextView tv_contratos_acciones_periodo_cant = null;
	private TextView tv_contratos_acciones_periodo_ud = null;

	/**
	 * Builds the contracts and actions filter dialog from the saved preferences. The values are
	 * written back only when OK is pressed, and Cancel leaves every preference unchanged. The
	 * dialog cannot be dismissed by tapping outside it.
	 */
	private void mostrarFiltroContratosAcciones () {
		AlertDialog.Builder contratosyaccionesFiltroDialog = new AlertDialog.Builder(getActivity(), 3);
		contratosyaccionesFiltroDialog.setCancelable(false);
		
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.online_import_contratos_acciones, null);	
        
		//Cliente incial
		final EditText et_cliente_ini = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_inicial); 
        // If nothing is saved yet, the starting client defaults to the CEROS string, and the
        // ending client at 51 defaults to NUEVES.
        et_cliente_ini.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", getResources().getString(R.string.CEROS)));
        et_cliente_ini.setMaxLines(1);
        // Client codes are limited to 8 characters and a numeric keypad. The same limits apply to
        // the ending client at 53.
        et_cliente_ini.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        et_cliente_ini.setInputType(InputType.TYPE_CLASS_NUMBER);

		//Cliente final
		final EditText et_cliente_fin = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_final); 
        et_cliente_fin.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", getResources().getString(R.string.NUEVES)));
        et_cliente_fin.setMaxLines(1);
        et_cliente_fin.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        et_cliente_fin.setInputType(InputType.TYPE_CLASS_NUMBER);        

		//Rutas
		final EditText et_rutas = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_rutas); 
        // Routes and sellers default to empty text and are saved exactly as typed. Unlike the
        // client range, an empty value is not replaced.
        et_rutas.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_RUTAS", ""));

		//Vendedores
		final EditText et_vendedores = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_vendedores); 
        et_vendedores.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_VENDEDORES", ""));
        
		//Importar contratos
		final CheckBox cb_importar_contratos = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_contratos); 
		// The contract and action checkboxes share PREF_IMPORT_CLIENTES_* keys, while the client
		// range, routes and sellers use PREF_IMPORT_CONTRATOS_ACCIONES_* keys.
		cb_importar_contratos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_CONTRATOS", true));

		//Solo contratos activos
		final CheckBox cb_solo_contratos_activos = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_contratos_activos); 
		cb_solo_contratos_activos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_CONTRATOS_ACTIVOS", false));

		//Importar acciones
		final CheckBox cb_importar_acciones = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_acciones); 
		cb_importar_acciones.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES", true));
		
		//Solo acciones activas
		final CheckBox cb_solo_acciones_activas = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_acciones_activas); 
		cb_solo_acciones_activas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES_ACTIVAS", false));

		//Desde
		tv_contratos_acciones_fecha_desde = (TextView)view.findViewById(R.id.online_import_contratos_acciones_tv_fecha_desde);
		// The date starts disabled here, and its real enabled state is decided at 148 from the
		// saved mode.
		tv_contratos_acciones_fecha_desde.setEnabled(false);
        
        RadioGroup rg_desde = (RadioGroup)view.findViewById(R.id.online_import_contratos_acciones_rg_desde);
        // Only one of the two modes is shown at a time. With a start date, the date view is
        // visible and the quantity and unit are hidden and disabled. With a period, it is the
        // other way round. The initial state is set in the same way at 148.
        rg_desde.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The fields are read when the listener runs, not when it is registered, so the
                // period views assigned further down are already set by the time any check
                // happens.
                if (checkedId == R.id.online_import_contratos_acciones_rb_fecha_desde) {
               	tv_contratos_acciones_fecha_desde.setEnabled(true);
                	tv_contratos_acciones_fecha_desde.setVisibility(View.VISIBLE);
                	tv_contratos_acciones_periodo_cant.setEnabled(false);
                	tv_contratos_acciones_periodo_cant.setVisibility(View.INVISIBLE);
                	tv_contratos_acciones_periodo_ud.setEnabled(false);
                	tv_contratos_acciones_periodo_ud.setVisibility(View.INVISIBLE);
                }else if (checkedId == R.id.online_import_contratos_acciones_rb_periodo) {
               	tv_contratos_acciones_fecha_desde.setEnabled(false);
               	tv_contratos_acciones_fecha_desde.setVisibility(View.INVISIBLE);
               	tv_contratos_acciones_periodo_cant.setEnabled(true);
               	tv_contratos_acciones_periodo_cant.setVisibility(View.VISIBLE);
               	tv_contratos_acciones_periodo_ud.setEnabled(true);
                	tv_contratos_acciones_periodo_ud.setVisibility(View.VISIBLE);
                }
			}
		});
        
        tv_contratos_acciones_periodo_cant = (TextView)view.findViewById(R.id.online_import_contratos_acciones_tv_periodo_cant);
        tv_contratos_acciones_periodo_cant.setEnabled(false);
        // The quantity is kept as text, with "1" as the default when no value has been saved.
        tv_contratos_acciones_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CLIENTES_PERIODO_CANTIDAD", "1"));
        tv_contratos_acciones_periodo_cant.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNumberPickerContratosAcciones();
			}
		});
        
        tv_contratos_acciones_periodo_ud = (TextView)view.findViewById(R.id.online_import_contratos_acciones_tv_periodo_ud);
        tv_contratos_acciones_periodo_ud.setEnabled(false);
        // The unit is stored as its displayed text, so the saved value depends on the string
        // resources of the current language.
        tv_contratos_acciones_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CLIENTES_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
        tv_contratos_acciones_periodo_ud.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap moves the unit on in a cycle: day, then week, then month, then year,
				// then back to day. Any text that matches none of these, such as a value saved
				// under another language, becomes week.
				if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
					tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}else {
					if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
						tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.mes_es));
					}else {
						if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
							tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.ano_s));
						}else {
							if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
								tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.dia_s));
							}else {
								tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.semana_s));
							}
						}
					}
				}
			}
		});
        
        final RadioButton rb_clientes_fecha_desde = (RadioButton)view.findViewById(R.id.online_import_contratos_acciones_rb_fecha_desde);
        final RadioButton rb_clientes_periodo = (RadioButton)view.findViewById(R.id.online_import_contratos_acciones_rb_periodo);
        
        // This block must stay after the period views are looked up at 107 and 118. Calling
        // check() fires the listener registered at 85, and that listener uses both period fields.
        if (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TIPO_FECHA_CALENDARIO", false)) {
        	rg_desde.check(rb_clientes_fecha_desde.getId());
       	tv_contratos_acciones_fecha_desde.setEnabled(true);
        	tv_contratos_acciones_fecha_desde.setVisibility(View.VISIBLE);
        	tv_contratos_acciones_periodo_cant.setEnabled(false);
        	tv_contratos_acciones_periodo_cant.setVisibility(View.INVISIBLE);
        	tv_contratos_acciones_periodo_ud.setEnabled(false);
        	tv_contratos_acciones_periodo_ud.setVisibility(View.INVISIBLE);
        }else {
        	rg_desde.check(rb_clientes_periodo.getId());
        	tv_contratos_acciones_fecha_desde.setEnabled(false);
        	tv_contratos_acciones_fecha_desde.setVisibility(View.INVISIBLE);
        	tv_contratos_acciones_periodo_cant.setEnabled(true);
        	tv_contratos_acciones_periodo_cant.setVisibility(View.VISIBLE);
        	tv_contratos_acciones_periodo_ud.setEnabled(true);
         tv_contratos_acciones_periodo_ud.setVisibility(View.VISIBLE);
			}
        
        // An empty saved date falls back to fechaDocumentos, shown as day/month/four-digit year,
        // for example 05/03/2024.
        String fecha = ERPMobile.bdPrefs.getString("PREF_IMPORT_CLIENTES_FECHA_DESDE", "");
        if (fecha.equals("")) {
        	// This display format is what gets saved at 218, so later reads get the same
        	// dd/mm/yyyy text.
        	tv_contratos_acciones_fecha_desde.setText(String.format("%td", fechaDocumentos) + "/" + String.format("%tm", fechaDocumentos) + "/" + String.format("%tY", fechaDocumentos));
        }else {
        	tv_contratos_acciones_fecha_desde.setText(fecha);
        }
        
        
		//Al clicar en fecha de documentos
		tv_contratos_acciones_fecha_desde.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showFechaContratosAccionesDialog();
			}
		});

		contratosyaccionesFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				//Contratos
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_CONTRATOS", cb_importar_contratos.isChecked());
				
				//Contratos activos
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_CONTRATOS_ACTIVOS", cb_solo_contratos_activos.isChecked());

				//Acciones
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_ACCIONES", cb_importar_acciones.isChecked());
				
				//Acciones activos
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_ACCIONES_ACTIVAS", cb_solo_acciones_activas.isChecked());
				
				//Cliente inicial
				if (et_cliente_ini.getText().toString().equals("")) {
					// An empty starting client is saved as CEROS and an empty ending client as
					// NUEVES at 205, so the saved range always has both ends.
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", getResources().getString(R.string.CEROS));
				}else {
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", et_cliente_ini.getText().toString());
				}
			
				//Cliente final
				if (et_cliente_fin.getText().toString().equals("")) {
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", getResources().getString(R.string.NUEVES));
				}else {
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", et_cliente_fin.getText().toString());
				}

				//Rutas
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_RUTAS", et_rutas.getText().toString());

				//Vendedores
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_VENDEDORES", et_vendedores.getText().toString());
				
				//Desde
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_TIPO_FECHA_CALENDARIO", rb_clientes_fecha_desde.isChecked());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_FECHA_DESDE", tv_contratos_acciones_fecha_desde.getText().toString());
				
				//Periodo
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_PERIODO_CANTIDAD", tv_contratos_acciones_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_PERIODO_UNIDAD", tv_contratos_acciones_periodo_ud.getText().toString());
				
				// The tips are reloaded only after every preference above has been written, so
				// they reflect the new filter.
				cargarTips();
			}
		});
		
		contratosyaccionesFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		contratosyaccionesFiltroDialog.setView(view);
		contratosyaccionesFiltroDialog.show();
	
}

	/**
	 * Builds the payments filter dialog with two options, both on by default. As with the
	 * contracts dialog, the values are saved only on OK.
	 */
	private void mostrarFiltroCobros () {
		AlertDialog.Builder cobrosFiltroDialog = new AlertDialog.Builder(getActivity(), 3);
		cobrosFiltroDialog.setCancelable(false);
		
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.online_import_cobros, null);	

		//Importar clientes
		final CheckBox cb_importar_cobros_clientes = (CheckBox)view.findViewById(R.id.online_import_cobros_cb_clientes); 
		cb_importar_cobros_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_CLIENTES", true));
		
		//Importar documentos a los que está asociado el cobro
		final CheckBox cb_importar_documentos_asociados = (CheckBox)view.findViewById(R.id.online_import_cobros_cb_documentos_asociados); 
		cb_importar_documentos_asociados.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_DOCUMENTOS_ASOCIADOS", true));

		cobrosFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				//Importar clientes
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_COBROS_CLIENTES", cb_importar_cobros_clientes.isChecked());

				//Importar documentos a los que está asociado el cobro
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_COBROS_DOCUMENTOS_ASOCIADOS", cb_importar_documentos_asociados.isChecked());
				
				// The tips are refreshed after both payment preferences are stored.
				cargarTips();
			}
		});
		
		cobrosFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		cobrosFiltroDialog.setView(view);
		cobrosFiltroDialog.show();
	
}

}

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import java.util.Calendar;

public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {
    // Botones para seleccionar las fechas de los filtros
    private TextView tv_documentos_fecha_desde, tv_documentos_periodo_cant, tv_documentos_periodo_ud;

    // Fecha de los filtros de documentos
    private Calendar fechaDocumentos;

    /**
     * Builds and shows the document import filter dialog, prefilled from saved preferences. Values
     * are saved only when the user accepts.
     */
    private void mostrarFiltroDocumentos() {
        try {
            AlertDialog.Builder documentosFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            // The dialog is not cancelable, so it closes only through OK or Cancel, never by back
            // or an outside tap.
            documentosFiltroDialog.setCancelable(false);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.online_import_documentos, null);

            //Tipos de documentos a importar
            final CheckBox cb_presupuestos = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_presupuestos);
            // Quotes default to checked, while files and customer documents below default to
            // unchecked when no preference exists.
            cb_presupuestos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_PRESUPUESTOS", true));

            final CheckBox cb_pedidos = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_pedidos);
            cb_pedidos.setChecked(ERPMobile.bdPrefs.getBoolean("ult_doc_ped_import", true));

            final CheckBox cb_albaranes = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_albaranes);
            cb_albaranes.setChecked(ERPMobile.bdPrefs.getBoolean("ult_doc_alb_import", true));

            final CheckBox cb_eliminar = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_eliminar);
            cb_eliminar.setChecked(ERPMobile.bdPrefs.getBoolean("ult_doc_elim_import", true));

            final CheckBox cb_ficheros = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_ficheros);
            cb_ficheros.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_FICHEROS", false));

            tv_documentos_fecha_desde = (TextView) view.findViewById(R.id.online_import_documentos_tv_fecha_desde);
            // Starts disabled. The mode restored below decides which input is enabled and visible.
            tv_documentos_fecha_desde.setEnabled(false);

            RadioGroup rg_documentos_desde = (RadioGroup) view.findViewById(R.id.online_import_documentos_rg_desde);
            // This listener uses the period views assigned further down. That works because it
            // runs only on a check change, and the first check() happens after those views are
            // assigned. Calling check() above their assignment would throw a NullPointerException.
            rg_documentos_desde.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (checkedId == R.id.online_import_documentos_rb_fecha_desde) {
                        tv_documentos_fecha_desde.setEnabled(true);
                        tv_documentos_fecha_desde.setVisibility(View.VISIBLE);
                        tv_documentos_periodo_cant.setEnabled(false);
                        tv_documentos_periodo_cant.setVisibility(View.INVISIBLE);
                        tv_documentos_periodo_ud.setEnabled(false);
                        tv_documentos_periodo_ud.setVisibility(View.INVISIBLE);
                    } else {
                        if (checkedId == R.id.online_import_documentos_rb_periodo) {
                            tv_documentos_fecha_desde.setEnabled(false);
                            tv_documentos_fecha_desde.setVisibility(View.INVISIBLE);
                            tv_documentos_periodo_cant.setEnabled(true);
                            tv_documentos_periodo_cant.setVisibility(View.VISIBLE);
                            tv_documentos_periodo_ud.setEnabled(true);
                            tv_documentos_periodo_ud.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            tv_documentos_periodo_cant = (TextView) view.findViewById(R.id.online_import_documentos_tv_periodo_cant);
            // Starts disabled until the restored mode enables it. A missing saved amount shows 1.
            tv_documentos_periodo_cant.setEnabled(false);
            tv_documentos_periodo_cant.setText(ERPMobile.bdPrefs.getString("ult_doc_periodocantidad_import", "1"));
            tv_documentos_periodo_cant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNumberPickerDocumentos();
                }
            });

            tv_documentos_periodo_ud = (TextView) view.findViewById(R.id.online_import_documentos_tv_periodo_ud);
            tv_documentos_periodo_ud.setEnabled(false);
            // A missing saved unit defaults to week.
            tv_documentos_periodo_ud.setText(ERPMobile.bdPrefs.getString("ult_doc_periodounidad_import", getResources().getString(R.string.semana_s)));
            tv_documentos_periodo_ud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap moves the unit through day, week, month, year and back to day. Any
                    // other text, such as a unit saved under a different language, resets to week.
                    // The comparison is against localized resources, so a stored value only
                    // matches in the same language.
                    if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.semana_s));
                    } else if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.mes_es));
                    } else if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.ano_s));
                    } else if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.dia_s));
                    } else {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.semana_s));
                    }
                }
            });

            final RadioButton rb_documentos_fecha_desde = (RadioButton) view.findViewById(R.id.online_import_documentos_rb_fecha_desde);
            final RadioButton rb_documentos_periodo = (RadioButton) view.findViewById(R.id.online_import_documentos_rb_periodo);

            // The views are also set by hand here because RadioGroup.check() fires no change event
            // when that button is already checked. Without these calls, the view states could stay
            // at their initial disabled values. A missing preference selects the period mode.
            if (ERPMobile.bdPrefs.getBoolean("ult_doc_rbfecha_import", false)) {
                rg_documentos_desde.check(rb_documentos_fecha_desde.getId());
                tv_documentos_fecha_desde.setEnabled(true);
                tv_documentos_fecha_desde.setVisibility(View.VISIBLE);
                tv_documentos_periodo_cant.setEnabled(false);
                tv_documentos_periodo_cant.setVisibility(View.INVISIBLE);
                tv_documentos_periodo_ud.setEnabled(false);
                tv_documentos_periodo_ud.setVisibility(View.INVISIBLE);
            } else {
                rg_documentos_desde.check(rb_documentos_periodo.getId());
                tv_documentos_fecha_desde.setEnabled(false);
                tv_documentos_fecha_desde.setVisibility(View.INVISIBLE);
                tv_documentos_periodo_cant.setEnabled(true);
                tv_documentos_periodo_cant.setVisibility(View.VISIBLE);
                tv_documentos_periodo_ud.setEnabled(true);
                tv_documentos_periodo_ud.setVisibility(View.VISIBLE);
            }

            final EditText et_doc_vendedores = (EditText) view.findViewById(R.id.online_import_documentos_et_documentos_vendedores);
            // An empty string means no salesperson filter was saved.
            et_doc_vendedores.setText(ERPMobile.bdPrefs.getString("ult_doc_vend_import", ""));

            final CheckBox cb_docs_clientes_vendedores = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_docs_clientes);
            cb_docs_clientes_vendedores.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_CLIENTES_VENDEDORES", false));

            // An empty stored value means no date was saved before. The current fechaDocumentos is
            // then shown as day/month/year, each field zero-padded, with a four-digit year.
            String fecha = ERPMobile.bdPrefs.getString("ult_doc_desde_import", "");
            if (fecha.equals("")) {
                tv_documentos_fecha_desde.setText(String.format("%td", fechaDocumentos) + "/" +
                        String.format("%tm", fechaDocumentos) + "/" +
                        String.format("%tY", fechaDocumentos));
            } else {
                tv_documentos_fecha_desde.setText(fecha);
            }
            tv_documentos_fecha_desde.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFechaDocumentosDialog();
                }
            });

            // All preferences are written only on OK. Cancelling leaves the previous filter
            // untouched. cargarTips() runs after the writes so it reads the new values.
            documentosFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Tipos de documentos a importar
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_PRESUPUESTOS", cb_presupuestos.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_ped_import", cb_pedidos.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_alb_import", cb_albaranes.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_elim_import", cb_eliminar.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_FICHEROS", cb_ficheros.isChecked());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_vend_import", et_doc_vendedores.getText().toString());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_CLIENTES_VENDEDORES", cb_docs_clientes_vendedores.isChecked());
                    // Only the selected mode is stored as a flag. The date and the period values
                    // below are saved whichever mode is active, so switching modes later restores
                    // both.
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_rbfecha_import", rb_documentos_fecha_desde.isChecked());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_desde_import", tv_documentos_fecha_desde.getText().toString());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_periodocantidad_import", tv_documentos_periodo_cant.getText().toString());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_periodounidad_import", tv_documentos_periodo_ud.getText().toString());
                    cargarTips();
                }
            });

            documentosFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            documentosFiltroDialog.setView(view);
            documentosFiltroDialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog is shown as a short toast with its message and
            // cause, and no dialog appears.
            Toast.makeText(getActivity(), e.getMessage() + ": " + e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }
}

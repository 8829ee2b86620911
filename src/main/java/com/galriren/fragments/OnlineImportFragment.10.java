package com.galriren.fragments;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import java.util.Calendar;

import mirko.android.datetimepicker.date.DatePickerDialog;

/**
 * Hosts the import options screen. Each import section has a "from" date and a period made of a
 * count and a unit. The dialogs below let the user edit these values, and they write the result
 * straight back into the section's TextViews.
 */
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface{
    /**
     * This field is shared by every number-picker dialog. Each OK handler reads it rather than a
     * local variable, so it points at whichever picker was inflated most recently.
     */
    private NumberPicker picker;
    private Calendar fechaDocumentos, fechaContratosAcciones, fechaOrdenesReparacion, fechaPartesFabricacion;

    private TextView tv_documentos_periodo_cant, tv_documentos_periodo_ud, tv_contratos_acciones_periodo_cant, tv_contratos_acciones_periodo_ud, tv_ordenes_rep_periodo_cant, tv_ordenes_rep_periodo_ud, tv_partes_fabricacion_periodo_cant, tv_partes_fabricacion_periodo_ud, tv_desgloses_periodo_cant, tv_desgloses_periodo_ud;

    private TextView tv_documentos_fecha_desde, tv_contratos_acciones_fecha_desde, tv_ordenes_rep_fecha_desde, tv_partes_fabricacion_fecha_desde;


    /**
     * Opens a picker for the breakdown ("desgloses") period count. The unit currently shown
     * decides the upper bound. The lower bound is always 1.
     */
    public void showNumberPickerDesgloses() {
        try {

            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            tituloTextView.setText(getResources().getString(R.string.importar_desgloses));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            // The unit is matched against the localized string resources. The displayed text must
            // therefore equal one of these strings exactly, or none of the bounds or labels below
            // are applied.
            if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                // Up to 31 days, 52 weeks, 12 months or 100 years can be chosen. Each bound
                // roughly covers one step of the next larger unit.
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));

            }
            else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                // Weeks take the "ultimas" form of "last", while the other units take "ultimos".
                // The word has to agree with the noun's gender.
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            // This runs after the maximum is set, so the range is final before setValue below.
            // NumberPicker clamps any value outside the range.
            picker.setMinValue(1);
            // Without wrapping, scrolling stops at 1 and at the maximum instead of cycling round.
            picker.setWrapSelectorWheel(false);

            // If the stored count is empty or not a number, Integer.valueOf throws. The exception
            // is ignored and the picker keeps its default value of the minimum. A count above the
            // new maximum is clamped.
            try{
                picker.setValue(Integer.valueOf(tv_desgloses_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing focus commits any number typed into the picker's edit field.
                    // Without it, getValue would return the value from before the typing.
                    picker.clearFocus();
                    tv_desgloses_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            // Any failure while building the dialog is shown as a short toast instead of
            // propagating.
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }

    }

    //region DOCUMENTOS

    public void showFechaDocumentosDialog() {

        // Seeds the calendar from the date already displayed. If the text cannot be parsed, the
        // calendar keeps its previous value and the dialog opens on that date.
        try {
            fechaDocumentos.setTime(ERPMobile.dateFormat.parse(tv_documentos_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Both the listener and Calendar.set use months starting at 0, so the
                        // month is passed through unchanged.
                        fechaDocumentos.set(year, monthOfYear, dayOfMonth);
                        // Writes the date as a two-digit day, a two-digit month and a four-digit
                        // year separated by slashes. The next parse reads this text back, so it
                        // has to stay compatible with ERPMobile.dateFormat.
                        tv_documentos_fecha_desde.setText(String.format("%td", fechaDocumentos) + "/" + String.format("%tm", fechaDocumentos) + "/" + String.format("%tY", fechaDocumentos));
                    }
                }, fechaDocumentos.get(Calendar.YEAR), fechaDocumentos.get(Calendar.MONTH), fechaDocumentos.get(Calendar.DAY_OF_MONTH));
        // The date dialog is shown through the activity's framework FragmentManager, not this
        // fragment's support manager. Every section uses the same tag.
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Same flow as the breakdown picker, applied to the documents period.
     */
    public void showNumberPickerDocumentos() {
        try {
            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            // Sets the title for the documents section.
            tituloTextView.setText(getResources().getString(R.string.importar_docs));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                // An empty or non-numeric count is ignored here too, and the picker stays at 1.
                picker.setValue(Integer.valueOf(tv_documentos_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits any typed entry before the value is read.
                    picker.clearFocus();
                    tv_documentos_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region CONTRATOS DE ACCIONES

    public void showFechaContratosAccionesDialog() {

        try {
            // If parsing fails, the calendar keeps its last value.
            fechaContratosAcciones.setTime(ERPMobile.dateFormat.parse(tv_contratos_acciones_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The month stays zero-based from the listener into Calendar.set.
                        fechaContratosAcciones.set(year, monthOfYear, dayOfMonth);
                        // Uses the same day/month/year text format that the parse step above
                        // reads.
                        tv_contratos_acciones_fecha_desde.setText(String.format("%td", fechaContratosAcciones) + "/" + String.format("%tm", fechaContratosAcciones) + "/" + String.format("%tY", fechaContratosAcciones));
                    }
                }, fechaContratosAcciones.get(Calendar.YEAR), fechaContratosAcciones.get(Calendar.MONTH), fechaContratosAcciones.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Same flow as the other pickers, applied to the contracts-and-actions period.
     */
    public void showNumberPickerContratosAcciones() {
        try {
            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            // This section uses the customer-data import title.
            tituloTextView.setText(getResources().getString(R.string.importar_datos_clis));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                // An unparseable count leaves the picker at its minimum.
                picker.setValue(Integer.valueOf(tv_contratos_acciones_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits any typed entry before the value is read.
                    picker.clearFocus();
                    tv_contratos_acciones_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region ORDENES DE REPARACION

    public void showFechaOrdenesReparacionDialog() {

        try {
            // If parsing fails, the calendar keeps its last value.
            fechaOrdenesReparacion.setTime(ERPMobile.dateFormat.parse(tv_ordenes_rep_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The month stays zero-based from the listener into Calendar.set.
                        fechaOrdenesReparacion.set(year, monthOfYear, dayOfMonth);
                        // Uses the same day/month/year text format that the parse step above
                        // reads.
                        tv_ordenes_rep_fecha_desde.setText(String.format("%td", fechaOrdenesReparacion) + "/" + String.format("%tm", fechaOrdenesReparacion) + "/" + String.format("%tY", fechaOrdenesReparacion));
                    }
                }, fechaOrdenesReparacion.get(Calendar.YEAR), fechaOrdenesReparacion.get(Calendar.MONTH), fechaOrdenesReparacion.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Same flow as the other pickers, applied to the repair-orders period.
     */
    public void showNumberPickerOrdenesReparacion() {
        try {
            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            // Uses the same title string as the documents section.
            tituloTextView.setText(getResources().getString(R.string.importar_docs));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                // An unparseable count leaves the picker at its minimum.
                picker.setValue(Integer.valueOf(tv_ordenes_rep_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits any typed entry before the value is read.
                    picker.clearFocus();
                    tv_ordenes_rep_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region PARTES DE FABRICACION

    public void showFechaPartesFabricacionDialog() {

        try {
            // If parsing fails, the calendar keeps its last value.
            fechaPartesFabricacion.setTime(ERPMobile.dateFormat.parse(tv_partes_fabricacion_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The month stays zero-based from the listener into Calendar.set.
                        fechaPartesFabricacion.set(year, monthOfYear, dayOfMonth);
                        // Uses the same day/month/year text format that the parse step above
                        // reads.
                        tv_partes_fabricacion_fecha_desde.setText(String.format("%td", fechaPartesFabricacion) + "/" + String.format("%tm", fechaPartesFabricacion) + "/" + String.format("%tY", fechaPartesFabricacion));
                    }
                }, fechaPartesFabricacion.get(Calendar.YEAR), fechaPartesFabricacion.get(Calendar.MONTH), fechaPartesFabricacion.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Same flow as the other pickers, applied to the manufacturing-reports period.
     */
    public void showNumberPickerPartesFabricacion() {
        try {

            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            // Uses the same title string as the documents section.
            tituloTextView.setText(getResources().getString(R.string.importar_docs));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                // An unparseable count leaves the picker at its minimum.
                picker.setValue(Integer.valueOf(tv_partes_fabricacion_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits any typed entry before the value is read.
                    picker.clearFocus();
                    tv_partes_fabricacion_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }

    }

    //endregion



}

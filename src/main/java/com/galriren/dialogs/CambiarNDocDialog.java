/*
 * Shows a dialog, hosted in an activity with a transparent layout, where the user picks a series
 * and types a document number, and hands both back to the calling activity as a result. The caller
 * passes the current series and number as the KEY_SERIE and KEY_DOCUMENTO extras, and cargarSeries
 * fills the spinner and keeps SerieSeleccionada in step with it. Pressing accept checks the
 * administrator password against the local database. On success a second confirmation popup
 * returns the new values with RESULT_OK; otherwise a warning dialog with request code 12 is shown,
 * and onFinishFragmentDialog closes the activity when that dialog ends.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.adapters.SeriesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;

// Diálogo para cambiar la serie y el número de documento, protegido con la contraseña de administrador
public class CambiarNDocDialog extends AppCompatActivity implements ERPMobileDialogInterface{
    /**
     * List shown in the spinner; the selection listener indexes it by spinner position, so it must
     * be the same list that is passed to seriesAdapter.
     */
    private Spinner spinner_serie;
    private ArrayList<TSerie> seriesParaSpinner = new ArrayList();
    private SeriesAdapter seriesAdapter;
    /**
     * Set only by the spinner's selection listener and read when the confirmation OK builds the
     * result, so it holds whatever series the spinner last reported.
     */
    private TSerie SerieSeleccionada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity shows only this transparent layout, so the AlertDialog built below is what
        // the user sees on top of the previous screen.
        setContentView(R.layout.transparente);

        AlertDialog.Builder eliminarDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; setView at the end of onCreate makes it the dialog's content.
        View view = layoutInflater.inflate(R.layout.popup_cambiar_numdoc,null);

        final EditText et_adminpass = (EditText) view.findViewById(R.id.dialogo_et_adminpass);
        spinner_serie = (Spinner) view.findViewById(R.id.dialogo_spinner_serie);
        final EditText et_numdoc = (EditText) view.findViewById(R.id.dialogo_et_numero);

        et_adminpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        et_adminpass.setMaxLines(1);
        et_adminpass.requestFocus();

        et_adminpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the password box focused while it is being typed into, since onTextChanged
                // runs on each change.
                et_adminpass.requestFocus();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Plain number input with no sign or decimal flag, so the keyboard offers digits only.
        et_numdoc.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_numdoc.setMaxLines(1);

        // Limitamos el número máximo de caracteres a 7 mediante un filtro
        int numero = getIntent().getIntExtra("KEY_DOCUMENTO",-1);
        // With 7 digits the largest number that can be typed is 9999999, far below the int limit
        // of 2147483647, so the Integer.valueOf in the confirmation cannot overflow.
        int maxLength = 7;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        et_numdoc.setFilters(fArray);

        // Ponemos el número del documento en la caja de texto
        et_numdoc.setText(String.valueOf(numero));

        // Cargamos las series en el Spinner
        cargarSeries();

        eliminarDialog.setPositiveButton(getResources().getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the database for reading before the administrator check, which
                        // goes through DSVendedor.
                        ERPMobile.openDBRead();
                        final DSVendedor ds = new DSVendedor();
                        // Only a matching administrator password leads to the confirmation popup;
                        // any other text takes the else branch.
                        if (ds.loginAdminSQLite(et_adminpass.getText().toString())){

                            AlertDialog.Builder confirmarDialog = new AlertDialog.Builder(CambiarNDocDialog.this, AlertDialog.THEME_HOLO_LIGHT);

                            LayoutInflater layoutInflater = (LayoutInflater) CambiarNDocDialog.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // The generic popup layout is reused here with the confirmation texts;
                            // its own buttons, not the builder's, close the flow.
                            View view = layoutInflater.inflate(R.layout.popup, null);

                            TextView tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
                            TextView tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);

                            tv_titulo.setText(R.string.cambiar_numdoc);
                            tv_texto.setText(R.string.confirmar_cambiar_numdoc);

                            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
                            bt_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling the confirmation ends the whole activity with
                                    // RESULT_CANCELED, so the caller gets no new values.
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            });

                            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
                            bt_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // An empty box leaves the confirmation open with no result, so
                                    // the user can still type a number or cancel.
                                    if (et_numdoc.getText().toString().isEmpty()) {
                                        return;
                                    }
                                    Intent returnIntent = new Intent();
                                    // KEY_SERIE carries the series code of the spinner's current
                                    // entry, paired with the typed number under KEY_DOCUMENTO.
                                    returnIntent.putExtra("KEY_SERIE", SerieSeleccionada.getSerie_());
                                    // An empty box is refused above. The number input type with
                                    // no sign flag keeps other text out.
                                    returnIntent.putExtra("KEY_DOCUMENTO", Integer.valueOf(et_numdoc.getText().toString()));
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                }
                            });

                            // Null buttons leave only the layout's own OK and cancel buttons on
                            // the confirmation.
                            confirmarDialog.setPositiveButton(null, null);
                            confirmarDialog.setNegativeButton(null, null);
                            confirmarDialog.setView (view);
                            confirmarDialog.show();

                        }else{
                            // The result is set before finish() so the caller receives the
                            // cancellation. The activity finishes once the warning dialog is
                            // closed.
                            setResult(Activity.RESULT_CANCELED);

                            // Must equal the code tested in onFinishFragmentDialog; any other
                            // value would leave the activity open after the warning.
                            int Request = 12;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.error_contrasena_cambiar_ndoc);

                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                    }
                });
        // Cancel dismisses the dialog and ends the activity without calling setResult here.
        eliminarDialog.setNegativeButton(getResources().getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        eliminarDialog.setView(view);
        eliminarDialog.show();
    }

    private void cargarSeries() {
        // The caller's series code, or -1 when the extra is missing; it is used only to find which
        // spinner entry to preselect.
        int serie = getIntent().getIntExtra("KEY_SERIE", -1);
        // The database is opened just for the two reads and closed before the adapter is built, so
        // the spinner works from the list held in memory.
        ERPMobile.openDBRead();
        DSSerie dsSerie = new DSSerie();
        seriesParaSpinner = dsSerie.getSeriesParaSpinner("Todas");
        com.galriren.clases.TSerie Serie = dsSerie.loadSerie(serie);
        ERPMobile.closeDB();

        seriesAdapter = new SeriesAdapter(this, R.layout.spinner_item_small, seriesParaSpinner);
        seriesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_serie.setAdapter(seriesAdapter);

        // getPosition looks up the loaded series in the adapter's list, so the spinner opens on
        // the series the caller passed.
        spinner_serie.setSelection(seriesAdapter.getPosition(Serie));

        spinner_serie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // position is an index into seriesParaSpinner, which is valid because the adapter
                // was built on that same list.
                TSerie Serie = seriesParaSpinner.get(position);
                SerieSeleccionada = Serie;
            }

            // Having nothing selected leaves SerieSeleccionada as it was.
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Required by ERPMobileDialogInterface. The activity finishes once the warning dialog
     * closes.
     */
    @Override
    public void onFinishFragmentDialog(int requestcode, int resultcode, Intent datos) {
        if (requestcode == 12) {
            finish();
        }
    }
}

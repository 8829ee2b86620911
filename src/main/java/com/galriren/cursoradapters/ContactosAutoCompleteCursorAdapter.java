/*
 * Feeds an autocomplete dropdown with the contacts of one client, who is fixed at construction.
 * Each contact shows as NIF and name, or as the name alone when the NIF is empty. newView builds
 * and bindView refills a container whose first child is the text view. convertToString returns the
 * same text and records the contact number for getContacto_. runQueryOnBackgroundThread turns the
 * typed text into an accent-folded pattern for DSContacto.
 */
package com.galriren.cursoradapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSContacto;
import com.galriren.erp.R;

import java.text.Normalizer;

public class ContactosAutoCompleteCursorAdapter extends CursorAdapter implements Filterable{

    private TextView tv_contacto;

    /**
     * Contact number of the last row read by convertToString; it is -1 after a failed read and 0
     * before any read.
     */
    private int iContacto;
    private int iCliente;
    /**
     * 9 selects the small layout with its own text colour and row selector; any other value uses
     * the regular layout.
     */
    private int iTipoVista;

    private ContentResolver mContent;



    public ContactosAutoCompleteCursorAdapter(Context context, int iCliente,  int iTipoVista) {
        super(context, null);
        this.mContent = context.getContentResolver();

        this.iTipoVista = iTipoVista;
        this.iCliente = iCliente;

    }

    @Override
    public View newView(Context context, Cursor curValue, ViewGroup parent) {

        // The container and the inflater use the application-wide ERPMobile.context, while the
        // colour and drawable below come from the context passed in.
        LinearLayout ret = new LinearLayout(ERPMobile.context);

        LayoutInflater inflater = LayoutInflater.from(ERPMobile.context);
        try {

            switch (iTipoVista) {
                case 9:
                    this.tv_contacto = (TextView) inflater.inflate(R.layout.item_dropdown_small, parent, false);

                    this.tv_contacto.setTextColor(context.getResources().getColor(R.color.dropdown_text));
                    this.tv_contacto.setBackground(context.getResources().getDrawable(R.drawable.selector_listview_row));

                    break;
                default:
                    this.tv_contacto = (TextView) inflater.inflate(R.layout.item_dropdown, parent, false);
                    break;


            }

            LinearLayout horizontal = new LinearLayout(context);
            horizontal.setOrientation(LinearLayout.HORIZONTAL);

            String sNif = curValue.getString(curValue.getColumnIndexOrThrow("nif"));
            String sNombre = curValue.getString(curValue.getColumnIndexOrThrow("nombre"));
            String sNombreAMostrar;


            // Example: NIF N1 and name Taller give N1 - Taller, and an empty NIF gives just
            // Taller. A null NIF throws, and the error is logged, leaving the container empty.
            if (sNif.isEmpty()) {
                sNombreAMostrar = sNombre;
            } else {
                sNombreAMostrar =  sNif + " - " + sNombre;
            }

            this.tv_contacto.setText(sNombreAMostrar);

            // Child 0 must be the text view, because bindView casts getChildAt(0).
            ret.addView(tv_contacto, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ret.addView(horizontal, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ContactosAutoCompleteCursorAdapter::newView", e);
        }

        return ret;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            String sNif = cursor.getString(cursor.getColumnIndexOrThrow("nif"));
            String sNombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));


            String sNombreAMostrar;

            if (sNif.isEmpty()) {
                sNombreAMostrar = sNombre;
            } else {
                sNombreAMostrar =  sNif + " - " + sNombre;
            }

            // obtiene el contenedor text view y asigna el texto
            ((TextView) ((LinearLayout) view).getChildAt(0)).setText(sNombreAMostrar);
        }catch (Exception e){
            Log.e("ERPMobile", e.getMessage());
        }

    }

    @Override
    public String convertToString(Cursor cursor) {
        String sNombreAMostrar = "";
        try {
            String sNif = cursor.getString(cursor.getColumnIndexOrThrow("nif"));
            String sNombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));

            if (sNif.isEmpty()) {
                sNombreAMostrar = sNombre;
            } else {
                sNombreAMostrar =  sNif + " - " + sNombre;
            }

            // Read last, so a failure anywhere in this block sets -1 even if the text was already
            // built.
            iContacto = cursor.getInt(cursor.getColumnIndexOrThrow("numero_"));

        }catch (Exception e){
            iContacto = -1;
            Log.e("ERPMobile", e.getMessage());
        }

        return sNombreAMostrar;
    }

    public int getContacto_(){
        return iContacto;
    }


    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        Cursor cursor = null;

        try {
            // A set provider handles the constraint itself; otherwise a null constraint throws on
            // toString, the error is logged and a null cursor is returned.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            ERPMobile.openDBRead(); // Abre la BD para lectura

            DSContacto dsContacto  = new DSContacto();

            // Upper-casing and NFD split accented letters into a base letter plus a combining
            // mark, and the range U+0300 to U+0301 removes the grave and acute marks, so josé
            // becomes JOSE. Other marks, such as the tilde of Ñ, stay.
            String sBuscado = Normalizer.normalize(constraint.toString().toUpperCase(), Normalizer.Form.NFD);
            sBuscado = sBuscado.replaceAll("[\u0300-\u0301]", "");


            // The folded text is wrapped in asterisks and filtered by the client number given to
            // the constructor.
            cursor = dsContacto.getContactosParaCursorAdapter("*" + sBuscado + "*", iCliente);


        }catch (Exception e){
            Log.e("ERPMobile", "ContactosAutoCompleteCursorAdapter::runQueryOnBackgroundThread", e);
        }
        return cursor;
    }
}

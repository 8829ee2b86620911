/*
 * Feeds an autocomplete dropdown of repair objects, each shown as the object code plus its model
 * when the model is not blank. Suggestions are limited by the client number passed to setCliente,
 * which has to be called before filtering; until then -1 is sent. convertToString puts only the
 * object code in the field and keeps it for getObjeto_. Search text is accent-folded before it
 * reaches DSObjetoReparacion.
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
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.erp.R;

import java.text.Normalizer;

public class ObjetosAutoCompleteCursorAdapter extends CursorAdapter implements Filterable {
    private TextView tv_objeto;
    /**
     * Object code of the last converted suggestion; null before any conversion and empty after a
     * failed read.
     */
    private String sObjeto_;
    /**
     * Stays -1 until setCliente is called; it is passed unchanged to the object query.
     */
    private int iCliente_ = -1;

    private ContentResolver mContent;


    public ObjetosAutoCompleteCursorAdapter(Context context) {
        super(context, null);

        mContent = context.getContentResolver();

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout ret = new LinearLayout(context);
        String sObjeto_, sModelo;

        LayoutInflater inflater = LayoutInflater.from(context);
        try {

            this.tv_objeto = (TextView) inflater.inflate(R.layout.item_dropdown_small, parent, false);
            LinearLayout horizontal = new LinearLayout(context);
            horizontal.setOrientation(LinearLayout.HORIZONTAL);

            sObjeto_ = cursor.getString(cursor.getColumnIndex("objeto_"));
            sModelo = cursor.getString(cursor.getColumnIndex("modelo"));

            // Blank models are skipped after trimming, and a null model throws and is logged,
            // leaving the row without a text view. With code AB and model X, newView shows AB - X
            // and bindView, for a reused row, shows AB-X.
            if (!sModelo.trim().isEmpty()){
                sObjeto_ += " - " + sModelo;
            }

            this.tv_objeto.setText(sObjeto_);
            ret.addView(tv_objeto, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ret.addView(horizontal, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

        }catch (Exception e){
            Log.e("ERPMobile", e.getMessage());
        }

        return ret;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        try {
            String sObjeto_, sModelo;
            sObjeto_ = cursor.getString(cursor.getColumnIndex("objeto_"));
            sModelo = cursor.getString(cursor.getColumnIndex("modelo"));

            if (!sModelo.trim().isEmpty()){
                sObjeto_ += "-" + sModelo;
            }

            // obtiene el contenedor text view y asigna el texto
            ((TextView) ((LinearLayout) view).getChildAt(0)).setText(sObjeto_);
        }catch (Exception e){
            Log.e("ERPMobile", e.getMessage());
        }

    }

    @Override
    public String convertToString(Cursor cursor) {
        try {
            // Only the code is returned, never the model, so the field holds AB even when the row
            // shows AB - X.
            sObjeto_ = cursor.getString(cursor.getColumnIndex("objeto_"));
        }catch (Exception e){
            Log.e("ERPMobile", e.getMessage());
            sObjeto_ = "";
        }

        return sObjeto_;
    }

    public void setCliente(int iClienteAux){
        iCliente_ =  iClienteAux;
    }

    public String getObjeto_(){
        return sObjeto_;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;

        try {
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            ERPMobile.openDBRead(); // Abre la BD para lectura

            DSObjetoReparacion dsObjetoReparacion  = new DSObjetoReparacion();

            // Upper-cases the text, decomposes it with NFD and drops grave and acute marks, so
            // café becomes CAFE; a null constraint throws and is logged, and null is returned.
            String sBuscado = Normalizer.normalize(constraint.toString().toUpperCase(), Normalizer.Form.NFD);
            sBuscado = sBuscado.replaceAll("[\u0300-\u0301]", "");


            // Asterisks wrap the folded text, and iCliente_ is read here on the background thread.
            cursor = dsObjetoReparacion.getObjetosParaCursorAdapter("*" + sBuscado + "*", iCliente_);


        }catch (Exception e){
            Log.e("ERPMobile", "ObjetosAutoCompleteCursorAdapter::runQueryOnBackgroundThread", e);
        }
        return cursor;
    }
}

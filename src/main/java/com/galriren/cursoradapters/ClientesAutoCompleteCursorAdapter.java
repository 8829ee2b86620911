/*
 * Feeds an autocomplete dropdown of clients from a database cursor, showing each row as the
 * formatted client code followed by a name. The name column is chosen once, from a stored
 * preference: 1 uses the commercial name and 2 the fiscal name. newView builds a container whose
 * first child is the text view, and bindView refills that child when a row is reused.
 * convertToString supplies the text placed in the field and records the chosen client number for
 * getCliente_. Queries run through runQueryOnBackgroundThread, which defers to a
 * FilterQueryProvider when one is set.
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
import com.galriren.clases.TCliente;
import com.galriren.datasources.DSCliente;
import com.galriren.erp.R;

public class ClientesAutoCompleteCursorAdapter extends CursorAdapter implements Filterable{

    private TextView tv_cliente;
    /**
     * Chooses the row layout in newView: 1 and 7 use the small dropdown item, and any other value
     * uses the regular one.
     */
    private int iTag;
    /**
     * Client number of the last row passed to convertToString; it stays 0 until a suggestion is
     * converted.
     */
    private int cliente_;
    private final int iTipoNombre;
    private ContentResolver mContent;



    public ClientesAutoCompleteCursorAdapter(Context context, int iTagAux) {
        super(context, null);
        this.mContent = context.getContentResolver();

        this.iTag = iTagAux;

        String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);

        // The preference is stored as text and defaults to 1; a value that is not an integer makes
        // Integer.valueOf throw from the constructor.
        iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));


    }

    @Override
    public View newView(Context context, Cursor curValue, ViewGroup parent) {

        // The container is returned even if building its content fails, so an error leaves it
        // without children.
        LinearLayout ret = new LinearLayout(context);

        String nombre;

        LayoutInflater inflater = LayoutInflater.from(context);
        try {

            switch (iTag){
                case 1:
                    this.tv_cliente = (TextView) inflater.inflate(R.layout.item_dropdown_small, parent, false);
                    break;
                case 2:
                    this.tv_cliente = (TextView) inflater.inflate(R.layout.item_dropdown, parent, false);
                    break;
                case 3:
                    this.tv_cliente = (TextView) inflater.inflate(R.layout.item_dropdown, parent, false);
                    break;
                case 7:
                    this.tv_cliente = (TextView) inflater.inflate(R.layout.item_dropdown_small, parent, false);
                    break;
                default:
                    this.tv_cliente = (TextView) inflater.inflate(R.layout.item_dropdown, parent, false);
                    break;

            }

            LinearLayout horizontal = new LinearLayout(context);
            horizontal.setOrientation(LinearLayout.HORIZONTAL);

            switch (iTipoNombre){
                case 1:
                    // Nombre comercial
                    nombre = curValue.getString(curValue.getColumnIndex("nomcomercial"));
                    break;
                case 2:
                    // Nombre fiscal
                    nombre = curValue.getString(curValue.getColumnIndex("nombre"));
                    break;
                default:
                    // tomamos siempre el nombre
                    nombre = curValue.getString(curValue.getColumnIndex("nombre"));

            }

            // This local String hides the int field of the same name; only convertToString updates
            // the field.
            String cliente_ = curValue.getString(curValue.getColumnIndexOrThrow("cliente_"));

            this.tv_cliente.setText(TCliente.CodCliMostrar(cliente_) + "-" + nombre);
            // The text view must be child 0, because bindView reads getChildAt(0); the horizontal
            // layout added second stays empty.
            ret.addView(tv_cliente, new LinearLayout.LayoutParams(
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
            // The fiscal name is read first, so a preference other than 1 or 2 keeps it.
            String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
            String cliente_ = cursor.getString(cursor.getColumnIndexOrThrow("cliente_"));

            switch (iTipoNombre){
                case 1:
                    // Nombre comercial
                    nombre = cursor.getString(cursor.getColumnIndex("nomcomercial"));
                    break;
                case 2:
                    // Nombre fiscal
                    nombre = cursor.getString(cursor.getColumnIndex("nombre"));
                    break;
            }
            // obtiene el contenedor text view y asigna el texto
            ((TextView) ((LinearLayout) view).getChildAt(0)).setText(TCliente.CodCliMostrar(cliente_) + " - " + nombre);
        }catch (Exception e){
            Log.e("ERPMobile", e.getMessage());
        }

    }

    @Override
    public String convertToString(Cursor cursor) {
        String nombreAMostrar = "";
        try {
            // With a preference other than 1 or 2 no case matches, so the returned text stays
            // empty while the client number is still recorded.
            switch (iTipoNombre){
                case 1:
                    // Nombre comercial
                    nombreAMostrar = cursor.getString(cursor.getColumnIndexOrThrow("nomcomercial"));
                    break;
                case 2:
                    // Nombre fiscal
                    nombreAMostrar = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
                    break;
                default:
                    break;

            }

            // Read later through getCliente_: the number of the row whose text was just produced.
            cliente_ =  cursor.getInt(cursor.getColumnIndexOrThrow("cliente_"));
        }catch (Exception e){
            Log.e("ERPMobile", e.getMessage());
        }

        return nombreAMostrar;
    }

    public int getCliente_(){
        return cliente_;
    }


    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        Cursor cursor = null;

        try {
            // A null constraint returns no cursor at all rather than an unfiltered list.
            if(constraint != null) {
                // A provider set from outside replaces the built-in client search entirely.
                if (getFilterQueryProvider() != null) {
                    return getFilterQueryProvider().runQuery(constraint);
                }

                ERPMobile.openDBRead(); // Abre la BD para lectura

                DSCliente dsCliente  = new DSCliente();

                // The typed text is passed unchanged; any matching rules belong to DSCliente.
                cursor = dsCliente.getClientesParaCursorAdapter(constraint.toString());

            }
        }catch (Exception e){
            Log.e("ERPMobile", "ClientesAutoCompleteCursorAdapter::runQueryOnBackgroundThread", e);
        }
        return cursor;
    }
}

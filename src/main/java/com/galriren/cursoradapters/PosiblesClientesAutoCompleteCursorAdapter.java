/*
 * Feeds an autocomplete dropdown of prospective clients from the local database.
 * runQueryOnBackgroundThread turns the typed text into an upper-cased, accent-stripped search and
 * returns the data source's cursor. newView builds each row's container and bindView writes its
 * label. convertToString supplies the text placed in the field and also stores the row's
 * posible_cliente_ code, which getPosibleCliente_ then returns. The name column shown comes from a
 * shared preference that is read on every call, so a change applies to the next row drawn or
 * converted.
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
import com.galriren.clases.TPosibleCliente;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.erp.R;

import java.text.Normalizer;

public class PosiblesClientesAutoCompleteCursorAdapter extends CursorAdapter implements Filterable {

    private ContentResolver mContent;
	private TextView tv_posible_cliente;

	private Context mContext;
	/**
	 * Code of the last row passed to convertToString; it is 0 until the first conversion and is
	 * overwritten by each later one.
	 */
	private int posible_cliente_;
	
    public PosiblesClientesAutoCompleteCursorAdapter(Context context) {
        super(context, null);
        mContext = context;
        mContent = context.getContentResolver();
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
    	// The container holds the label TextView at index 0, which bindView depends on, and an
    	// empty horizontal layout at index 1. If anything throws before these are added, the
    	// container comes back empty.
    	LinearLayout ret = new LinearLayout(context);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	
    	try {
			tv_posible_cliente =  (TextView) inflater.inflate(R.layout.item_dropdown, parent, false);
			LinearLayout horizontal = new LinearLayout(context);
	    	horizontal.setOrientation(LinearLayout.HORIZONTAL);
	    	String nombre =cursor.getString(cursor.getColumnIndex("nombre")); 
	    	String posible_cliente_ = cursor.getString(cursor.getColumnIndexOrThrow("posible_cliente_"));
	    	
			String keyNombreAMostrar = context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			// Value 1 shows nomcomercial and 2 shows nombre. Any other number keeps the nombre
			// read above. A non-numeric value throws NumberFormatException, which the catch logs.
			switch (Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"))) {
				case 1:
					nombre =cursor.getString(cursor.getColumnIndex("nomcomercial")); 
					break;
				case 2:
					nombre =cursor.getString(cursor.getColumnIndex("nombre")); 
					break;
			}	    	
	    	// CursorAdapter calls bindView after newView for every new row, so bindView writes
	    	// this same text again.
	    	tv_posible_cliente.setText("(P.CLI.) "+TPosibleCliente.CodCliMostrar(posible_cliente_)+ "-"+nombre);			

	    	ret.addView(tv_posible_cliente, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    	ret.addView(horizontal, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	} catch (Exception e) {
    		Log.e("ERPMobile","PosiblesClientesAutoCompleteCursorAdapter::newView", e);
    	}
    	return ret;       
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
    	try {
	    	String nombre =cursor.getString(cursor.getColumnIndex("nombre")); 
	    	String posible_cliente_ = cursor.getString(cursor.getColumnIndexOrThrow("posible_cliente_"));
	    	
			String keyNombreAMostrar = context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			switch (Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"))) {
				case 1:
					nombre =cursor.getString(cursor.getColumnIndex("nomcomercial")); 
					break;
				case 2:
					nombre =cursor.getString(cursor.getColumnIndex("nombre")); 
					break;
			}	    	
	
	    	// Relies on newView's layout. When newView failed and the container is empty, child 0
	    	// is null and setText throws into the catch below.
	    	TextView tv_posible_cliente = (TextView) ((LinearLayout) view).getChildAt(0);
			tv_posible_cliente.setText("(P.CLI.) "+TPosibleCliente.CodCliMostrar(posible_cliente_)+ "-"+nombre);			
    	} catch (Exception e) {
    		Log.e("ERPMobile","PosiblesClientesAutoCompleteCursorAdapter::bindView", e);
    	}
    }
    @Override
    public String convertToString(final Cursor cursor) {
    	String nombreAMostrar = "";
    	try {
    	    String keyNombreAMostrar = mContext.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
	        
            // Unlike the views, a preference other than 1 or 2 leaves the returned text empty. A
            // missing column also ends in the empty string.
            switch (Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar,"1"))) {
            	case 1:
            		nombreAMostrar = cursor.getString(cursor.getColumnIndexOrThrow("nomcomercial"));
            		break;
            	case 2:
            		nombreAMostrar = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
            		break;
            }
            // Read after the name, so the stored code and the returned text come from the same
            // row. If this read throws, the previous code stays.
            posible_cliente_ = cursor.getInt(cursor.getColumnIndexOrThrow("posible_cliente_"));
    	} catch (Exception e) {
    		Log.e("ERPMobile","PosiblesClientesAutoCompleteCursorAdapter::convertToString", e);
    	}
    	return nombreAMostrar;
    }
    
	public int getPosibleCliente_() {
		return posible_cliente_;
	}    
    
    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
    	Cursor cursor = null;
    	try {
	        // A FilterQueryProvider set on the adapter takes priority, and the local search below
	        // is skipped.
	        if (getFilterQueryProvider() != null) {
	        	cursor = getFilterQueryProvider().runQuery(constraint);
	        	return cursor;
	        }
	        
	        ERPMobile.openDBRead();
	        DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
	        // Upper-cases the text, decomposes it with NFD, then removes the combining grave and
	        // acute marks U+0300 and U+0301, so "josé" searches for "JOSE". A null constraint
	        // makes toString throw; the catch logs it and null is returned.
	        String sBuscado = Normalizer.normalize(constraint.toString().toUpperCase(), Normalizer.Form.NFD).replaceAll("[\u0300-\u0301]", "");
	        cursor = dsPosibleCliente.getPosiblesClientesParaCursorAdapter("*"+sBuscado+"*"); 
    	} catch (Exception e) {
    		Log.e("ERPMobile","PosiblesClientesAutoCompleteCursorAdapter::runQueryOnBackgroundThread", e);
    	}

        return cursor;
    }
}

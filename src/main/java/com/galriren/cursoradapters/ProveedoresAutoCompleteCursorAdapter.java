/*
 * Feeds an autocomplete dropdown of suppliers, built like the prospective-client adapter but
 * always showing the nombre column. runQueryOnBackgroundThread normalises the typed text and asks
 * DSAccion for matching rows. newView and bindView render each row as "(PROV.) code-name".
 * convertToString returns the name for the text field and stores the row's proveedor_ code for
 * getProveedor_.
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
import com.galriren.datasources.DSAccion;
import com.galriren.erp.R;

import java.text.Normalizer;

public class ProveedoresAutoCompleteCursorAdapter extends CursorAdapter implements Filterable {

    private ContentResolver mContent;
	private TextView tv_proveedor;

	/**
	 * Supplier code of the last row converted by convertToString, or 0 before any conversion.
	 */
	private int proveedor_;
	
    public ProveedoresAutoCompleteCursorAdapter(Context context) {
        super(context, null);
        mContent = context.getContentResolver();
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
    	// The label goes at child 0, where bindView reads it back, and an empty horizontal layout
    	// at child 1. After an exception the container is returned empty.
    	LinearLayout ret = new LinearLayout(context);
    	LayoutInflater inflater = LayoutInflater.from(context);
    	
    	try {
			tv_proveedor =  (TextView) inflater.inflate(R.layout.item_dropdown, parent, false);
			LinearLayout horizontal = new LinearLayout(context);
	    	horizontal.setOrientation(LinearLayout.HORIZONTAL);
	    	String nombre =cursor.getString(cursor.getColumnIndex("nombre")); 
	    	String proveedor_ = cursor.getString(cursor.getColumnIndexOrThrow("proveedor_"));
	    	
	    	// With proveedor_ "12" and nombre "Pinturas" the row reads "(PROV.) 12-Pinturas". The
	    	// code is shown exactly as stored, with no display helper applied.
	    	tv_proveedor.setText("(PROV.) "+proveedor_+ "-"+nombre);			

	    	ret.addView(tv_proveedor, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    	ret.addView(horizontal, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	} catch (Exception e) {
    		Log.e("ERPMobile","ProveedoresAutoCompleteCursorAdapter::newView", e);
    	}
    	return ret;       
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
    	try {
	    	String nombre =cursor.getString(cursor.getColumnIndex("nombre")); 
	    	String proveedor_ = cursor.getString(cursor.getColumnIndexOrThrow("proveedor_"));
	    	
	    	// If newView left the container empty, child 0 is null and the resulting exception is
	    	// logged.
	    	TextView tv_proveedor = (TextView) ((LinearLayout) view).getChildAt(0);
			tv_proveedor.setText("(PROV.) "+proveedor_+ "-"+nombre);			
    	} catch (Exception e) {
    		Log.e("ERPMobile","ProveedoresAutoCompleteCursorAdapter::bindView", e);
    	}
    }
    @Override
    public String convertToString(final Cursor cursor) {
    	String nombreAMostrar = "";
    	try {
            nombreAMostrar = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
            // The name is assigned first, so if this column read throws, the name is still
            // returned while the previously stored code is kept.
            proveedor_ = cursor.getInt(cursor.getColumnIndexOrThrow("proveedor_"));	    		
    	} catch (Exception e) {
    		Log.e("ERPMobile","ProveedoresAutoCompleteCursorAdapter::convertToString", e);
    	}
    	return nombreAMostrar;
    }
    
	public int getProveedor_() {
		return proveedor_;
	}    
    
    @Override
    public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
    	Cursor cursor = null;
    	try {
	        // A FilterQueryProvider set on the adapter replaces the DSAccion search entirely.
	        if (getFilterQueryProvider() != null) {
	        	cursor = getFilterQueryProvider().runQuery(constraint);
	        	return cursor;
	        }
	        
	        ERPMobile.openDBRead();
	        DSAccion dsProveedores = new DSAccion();
	        // Only U+0300 and U+0301 are removed, so "ñ" becomes N followed by the combining tilde
	        // U+0303 rather than a plain N. A null constraint throws here and the method returns
	        // null.
	        String sBuscado = Normalizer.normalize(constraint.toString().toUpperCase(), Normalizer.Form.NFD).replaceAll("[\u0300-\u0301]", "");
	        cursor = dsProveedores.getProveedoresParaCursorAdapter("*"+sBuscado+"*"); 
    	} catch (Exception e) {
    		Log.e("ERPMobile","ProveedoresAutoCompleteCursorAdapter::runQueryOnBackgroundThread", e);
    	}

        return cursor;
    }
}

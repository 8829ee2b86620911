/*
 * Array adapter for TCaja objects that can also find the index of an item whose getCaja_() value
 * matches a given TCaja.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TCaja;

import java.util.ArrayList;
import java.util.Iterator;

public class CajasAdapter extends ArrayAdapter<TCaja> implements Filterable {
	ArrayList<TCaja> listaCajas=new ArrayList<TCaja>();
	
	public CajasAdapter(Context context, int textViewResourceId, ArrayList<TCaja> objects) {
		super(context, textViewResourceId, objects);
		// Keeps the same list reference passed to the superclass, so getPosition searches the list
		// the adapter was built with.
		listaCajas=objects;
    }
	
	/**
	 * Compares codes with ==, and the last match wins. Returns -1 when nothing matches.
	 */
	public int getPosition(TCaja cajaAux) {
		Iterator<TCaja> iter=listaCajas.iterator();
		int pos=-1;
		// The loop does not stop at a match, so it always walks the whole list.
		while (iter.hasNext()) 
		{
			TCaja caja=iter.next();
			if (caja.getCaja_()==cajaAux.getCaja_())
				pos=listaCajas.indexOf(caja);
		}
		return pos;
	}
}

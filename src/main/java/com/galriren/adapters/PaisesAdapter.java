/*
 * Country list adapter whose getPosition finds a country by its getPais_() value rather than by
 * the object passed in.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TPais;

import java.util.ArrayList;
import java.util.Iterator;

public class PaisesAdapter extends ArrayAdapter<TPais> implements Filterable {
	ArrayList<TPais> listaPaises = new ArrayList<>();
	public PaisesAdapter(Context context, int textViewResourceId, ArrayList<TPais> objects) {
		super(context, textViewResourceId, objects);
        this.listaPaises = objects;
	}
	
    /**
     * Returns the index of the last country with an equal getPais_(), or 0 if none matches, which
     * cannot be told apart from a match at the first item.
     */
    @Override
    public int getPosition(TPais Pais) {
    	Iterator<TPais> iter = listaPaises.iterator();
    	int pos = 0;
    	while (iter.hasNext()){
			TPais pais = iter.next();
    		if (pais.getPais_() == Pais.getPais_()){
    			pos = listaPaises.indexOf(pais);
    		}
    	}
    	return pos;
    }

}

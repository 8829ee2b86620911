/*
 * Spinner adapter for work orders that adds a way to find a work order's position by its
 * getTrabajo_() number.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galriren.clases.TOrdenTrabajo;

import java.util.ArrayList;
import java.util.Iterator;

public class OrdenesTrabajoSpinnerAdapter extends ArrayAdapter<TOrdenTrabajo> {
	ArrayList<TOrdenTrabajo> listaTrabajos = new ArrayList<TOrdenTrabajo>();
	public OrdenesTrabajoSpinnerAdapter(Context context, int textViewResourceId, ArrayList<TOrdenTrabajo> objects) {
		super(context, textViewResourceId, objects);
        this.listaTrabajos = objects;
	}
	
    /**
     * Scans the whole list comparing getTrabajo_() with ==, so the last match wins. It returns 0
     * when nothing matches, which looks the same as a match at the first item.
     */
    public int getPosition(TOrdenTrabajo TrabajoAux) {
    	Iterator<TOrdenTrabajo> iter = listaTrabajos.iterator();
    	TOrdenTrabajo Trabajo;
    	int pos = 0;
    	while (iter.hasNext()){
    		Trabajo = iter.next();
    		if (Trabajo.getTrabajo().getTrabajo_()==TrabajoAux.getTrabajo().getTrabajo_()){
    			pos = listaTrabajos.indexOf(Trabajo);
    		}
    	}
    	return pos;
    }

}

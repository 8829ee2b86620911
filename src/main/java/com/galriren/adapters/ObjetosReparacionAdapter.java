/*
 * Adapts a list of repair objects for an Android list or spinner, with a position lookup that
 * matches items by their getObjeto_() value rather than by object identity.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TObjetoReparacion;

import java.util.ArrayList;
import java.util.Iterator;

public class ObjetosReparacionAdapter extends ArrayAdapter<TObjetoReparacion> implements Filterable
{
	ArrayList<TObjetoReparacion> listaObjetosReparaciones = new ArrayList<TObjetoReparacion>();
	
	public ObjetosReparacionAdapter(Context context, int textViewResourceId, ArrayList<TObjetoReparacion> objetos)
    {
    	super(context, textViewResourceId, objetos);
    	listaObjetosReparaciones = objetos;
    }
    
    /**
     * Scans the list for an item whose getObjeto_() equals the argument's and returns its index.
     * The loop runs only while pos is 0, so it stops at the first nonzero index found. It returns
     * 0 for a null argument and when nothing matches, the same as a match at index 0.
     */
    @Override
    public int getPosition(TObjetoReparacion ObjetoReparacion){
    	Iterator<TObjetoReparacion> iter = listaObjetosReparaciones.iterator();
    	int pos = 0;
    	
    	if(ObjetoReparacion!=null)
    	{
	    	while(iter.hasNext() && pos==0){ 
	    		TObjetoReparacion ObjetoReparacionAux = iter.next();
	    		if(ObjetoReparacionAux.getObjeto_().equals(ObjetoReparacion.getObjeto_()))
	    			pos = listaObjetosReparaciones.indexOf(ObjetoReparacionAux);
	    	}
    	}
        return pos;
    }
}

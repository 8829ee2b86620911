/*
 * Array adapter over warehouses that finds a warehouse's index in its list by comparing
 * getAlmacen_() codes.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TAlmacen;

import java.util.ArrayList;
import java.util.Iterator;

public class AlmacenesAdapter  extends ArrayAdapter<TAlmacen> implements Filterable 
{
	/**
	 * This is the same list handed to super, kept so the position lookups can search it.
	 */
	ArrayList<TAlmacen> listaAlmacenes = new ArrayList<TAlmacen>();

    public AlmacenesAdapter(Context context, int textViewResourceId, ArrayList<TAlmacen> objects)
    {
    	super(context, textViewResourceId, objects);
    	listaAlmacenes = objects;
     }

    //Obtenemos la posicion de un almacén
    @Override
    public int getPosition(TAlmacen almacenAux)
    {
    	Iterator<TAlmacen> iter = listaAlmacenes.iterator();    	
    	int pos = 0;
    	
    	// A null argument returns 0.
    	if (almacenAux == null)
    		return pos;
    		    	
    	// The scan stops once pos is non-zero, so the result is 0 when nothing matches or when the
    	// only match is at index 0.
    	while (iter.hasNext() && pos==0)
    	{
    		TAlmacen almacen = iter.next();
    		
    		if (almacen.getAlmacen_().equals(almacenAux.getAlmacen_()))
    		{
    			pos = listaAlmacenes.indexOf(almacen);
    		}    			
    	}
    	    	    	    	    
        //return the index, not id
        return pos;
    }
    
    public int getPosition(String almacenAux)
    {
    	Iterator<TAlmacen> iter = listaAlmacenes.iterator();
    	int pos = 0;
    			
    	// The code is compared without regard to case; when several entries match, the last
    	// match's index is returned, and 0 when none does.
    	while (iter.hasNext())
    	{
    		TAlmacen almacen = iter.next();
    		
    		if (almacen.getAlmacen_().toUpperCase().equals(almacenAux.toUpperCase()))
    		{
    			pos = listaAlmacenes.indexOf(almacen);
    		}    			
    	}
    	    	    	    	    
        //return the index, not id
        return pos;
    }
  
}

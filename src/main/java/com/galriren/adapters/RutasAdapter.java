package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TRuta;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Spinner adapter for routes that finds a position by route id.
 */
public class RutasAdapter extends ArrayAdapter<TRuta> implements Filterable {

	ArrayList<TRuta> listaRutas = new ArrayList<TRuta>();
	
	public RutasAdapter(Context context, int layout, ArrayList<TRuta> rutas) {
		super(context, layout, rutas);
		listaRutas = rutas;
	}

	/**
	 * Especificamos la existencia de una ruta que coincida con el TRuta y obtenemos su position
	 * @param Ruta
	 * @return La position de la TRuta
	 */
	@Override
	public int getPosition(TRuta Ruta) {

		Iterator<TRuta> iter = listaRutas.iterator();
		// Defaults to 0 when nothing matches, and the last matching entry wins.
		int pos = 0;
		while (iter.hasNext()){
			TRuta r = iter.next(); 
			// Route ids are compared with equals; a null id on a list item throws a
			// NullPointerException.
			if (r.getRuta_().equals(Ruta.getRuta_())){
				pos = listaRutas.indexOf(r);
			}
		}
		return pos;	    	
	}
}

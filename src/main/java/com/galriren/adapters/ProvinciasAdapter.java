package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TProvincia;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Spinner adapter for provinces that finds a position by province id.
 */
public class ProvinciasAdapter extends ArrayAdapter<TProvincia> implements Filterable {

	ArrayList<TProvincia> listaProvincias = new ArrayList<TProvincia>();
	
	public ProvinciasAdapter(Context context, int layout, ArrayList<TProvincia> provincias) {
		super(context, layout, provincias);
		listaProvincias = provincias;
	}

	/**
	 * Especificamos la existencia de una provincia que coincida con el TProvincia y obtenemos su position
	 * @param Provincia
	 * @return La position de la TProvincia
	 */
	@Override
	public int getPosition(TProvincia Provincia) {

		// The whole list is scanned and the last match wins; with no match, or an empty list, 0 is
		// returned, which is indistinguishable from the first row.
		Iterator<TProvincia> iter = listaProvincias.iterator();
		int pos = 0;
		while (iter.hasNext()){
			TProvincia p = iter.next(); 
			if (p.getProvincia_() == Provincia.getProvincia_()){
				pos = listaProvincias.indexOf(p);
			}
		}
		return pos;	    	
	}
}

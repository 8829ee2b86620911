package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TSerie;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Spinner adapter for document series, looked up by a series object or by its numeric id.
 */
public class SeriesAdapter extends ArrayAdapter<TSerie> implements Filterable {

	ArrayList<TSerie> listaSeries = new ArrayList<TSerie>();

	public SeriesAdapter(Context context, int layout, ArrayList<TSerie> series) {
		super(context, layout, series);
		listaSeries = series;
	}

	/**
	 * Especificamos la existencia de una serie que coincida con el TSerie y obtenemos su position
	 * @param SerieAux
	 * @return La position de la TSerie
	 */
	@Override
	public int getPosition(TSerie SerieAux) {

		Iterator<TSerie> iter = listaSeries.iterator();
		// Returns 0 when no series matches, so a missing series selects the first row; the last
		// matching entry wins.
		int pos = 0;
		while (iter.hasNext()){
			TSerie serie = iter.next(); 
			if (serie.getSerie_()==SerieAux.getSerie_()){
				pos = listaSeries.indexOf(serie);
			}
		}
		return pos;	    	
	}
	
	/**
	 * Especificamos la existencia de un serie que coincida con el int y obtenemos su position
	 * @param SerieAux
	 * @return La position de la serie
	 */
	public int getPosition(int SerieAux) {

		Iterator<TSerie> iter = listaSeries.iterator();
		// Same lookup as the object version but by raw id, with the same fallback to position 0.
		int pos = 0;
		while (iter.hasNext()){
			TSerie serie = iter.next(); 
			if (serie.getSerie_()==SerieAux){
				pos = listaSeries.indexOf(serie);
			}
		}
		return pos;	    	
	}	

}

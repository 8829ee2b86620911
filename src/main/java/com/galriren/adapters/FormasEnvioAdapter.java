/*
 * Supplies shipping-method objects to an Android ArrayAdapter and resolves an item's index by its
 * getFormaenvio_ value, taken from an object or a plain string.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TFormaEnvio;

import java.util.ArrayList;
import java.util.Iterator;

public class FormasEnvioAdapter extends ArrayAdapter<TFormaEnvio> implements Filterable {
	ArrayList<TFormaEnvio> listaFormasEnvio = new ArrayList<TFormaEnvio>();
	
	public FormasEnvioAdapter(Context context, int textViewResourceIdAux, ArrayList<TFormaEnvio> formasenvio) {
		super(context, textViewResourceIdAux, formasenvio);
		listaFormasEnvio = formasenvio;
	}
	
	@Override
	public int getPosition(TFormaEnvio FormaEnvioAux) {
		Iterator<TFormaEnvio> iter = listaFormasEnvio.iterator();
		TFormaEnvio FormaEnvio;
		int pos = 0;
		// Scans every entry and keeps the last match's index. No match returns 0, which cannot be
		// told apart from the first entry.
		while(iter.hasNext()) {
			FormaEnvio = iter.next();
			if(FormaEnvio.getFormaenvio_().equals(FormaEnvioAux.getFormaenvio_()))
				pos = listaFormasEnvio.indexOf(FormaEnvio);
		}
		return pos;
	}

	/**
	 * String form of the same lookup, for when only the getFormaenvio_ value is known.
	 */
	public int getPosition(String FormaEnvio_) {
		Iterator<TFormaEnvio> iter = listaFormasEnvio.iterator();
		TFormaEnvio FormaEnvio;
		int pos = 0;
		while(iter.hasNext()) {
			FormaEnvio = iter.next();
			if(FormaEnvio.getFormaenvio_().equals(FormaEnvio_))
				pos = listaFormasEnvio.indexOf(FormaEnvio);
		}
		return pos;
	}
}

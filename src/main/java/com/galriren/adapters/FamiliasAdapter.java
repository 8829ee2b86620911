/*
 * Supplies family objects to an Android ArrayAdapter and finds an item's index from its
 * getFamilia_ value, taken either from an object or given as a string.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TFamilia;

import java.util.ArrayList;
import java.util.Iterator;

public class FamiliasAdapter extends ArrayAdapter<TFamilia> implements Filterable {
	ArrayList<TFamilia> listaFamilias = new ArrayList<TFamilia>();
	
	public FamiliasAdapter(Context context, int textViewResourceIdAux, ArrayList<TFamilia> familias) {
		super(context, textViewResourceIdAux, familias);
		listaFamilias = familias;
	}
	
	@Override
	public int getPosition(TFamilia familiaAux) {
		Iterator<TFamilia> iter = listaFamilias.iterator();
		TFamilia familia;
		int pos = 0;
		// The whole list is scanned and each match overwrites pos, so the last matching entry
		// wins. With no match the result is 0, the first item.
		while(iter.hasNext()) {
			familia = iter.next();
			if(familia.getFamilia_().equals(familiaAux.getFamilia_()))
				pos = listaFamilias.indexOf(familia);
		}
		return pos;
	}

	/**
	 * Same scan as the object overload, but it compares against the given string directly.
	 */
	public int getPosition(String familiaAux_) {
		Iterator<TFamilia> iter = listaFamilias.iterator();
		TFamilia familia;
		int pos = 0;
		while(iter.hasNext()) {
			familia = iter.next();
			if(familia.getFamilia_().equals(familiaAux_))
				pos = listaFamilias.indexOf(familia);
		}
		return pos;
	}
}

/*
 * Lists TIva items through ArrayAdapter, sharing the caller's list with the superclass, and
 * overrides getPosition so an item is found by its getIva_ value.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TIva;

import java.util.ArrayList;
import java.util.Iterator;

public class IvasAdapter extends ArrayAdapter<TIva> implements Filterable {

	ArrayList<TIva> listaIvas = new ArrayList<TIva>();

	public IvasAdapter(Context context, int textViewResourceId,
		ArrayList<TIva> ivas) {
		super(context, textViewResourceId, ivas);
		listaIvas = ivas;
	}

	@Override
	public int getPosition(TIva IvaAux) {
		Iterator<TIva> iter = listaIvas.iterator();

		int pos = 0;
		// Every item is scanned and a later match overwrites pos; with no match, 0 is returned,
		// which is the same as the first item's index.
		while (iter.hasNext()) {
			TIva Iva = iter.next();
			if (Iva.getIva_() == IvaAux.getIva_())
				pos = listaIvas.indexOf(Iva);
		}
		return pos;
	}
}

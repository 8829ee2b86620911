/*
 * Array adapter over TConceptoCartera whose getPosition matches by concept id instead of object
 * equality, so a different instance with the same id still finds its row.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TConceptoCartera;

import java.util.ArrayList;
import java.util.Iterator;

public class ConceptosCarteraAdapter extends ArrayAdapter<TConceptoCartera> implements Filterable  {


	ArrayList<TConceptoCartera> listaConceptos = new ArrayList<TConceptoCartera>();

	public ConceptosCarteraAdapter(Context context, int textViewResourceId,
			ArrayList<TConceptoCartera> objects) {
		super(context, textViewResourceId, objects);
		listaConceptos = objects;
	}

	/**
	 * Scans the whole list and keeps the index of the last entry with a matching id; with no match
	 * it returns 0, the first row.
	 */
	@Override
	public int getPosition(TConceptoCartera ConceptoAux) {
		int pos = 0;
		Iterator<TConceptoCartera> iter= listaConceptos.iterator();
		while(iter.hasNext()) {
			TConceptoCartera concepto = iter.next();
			if (concepto.getConcepto_() ==  ConceptoAux.getConcepto_()) {
				pos = listaConceptos.indexOf(concepto);
			}
		}
			
		return pos;
	}
}

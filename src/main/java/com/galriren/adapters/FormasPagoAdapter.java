/*
 * Supplies payment-method objects to an Android ArrayAdapter and overrides its position lookup to
 * match on getFormapago_ values.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TFormaPago;

import java.util.ArrayList;
import java.util.Iterator;

public class FormasPagoAdapter extends ArrayAdapter<TFormaPago> implements Filterable {
	ArrayList<TFormaPago> listaFormasPago = new ArrayList<TFormaPago>();

	public FormasPagoAdapter(Context context, int textViewResourceIdAux, ArrayList<TFormaPago> formasPago) {
		super(context, textViewResourceIdAux, formasPago);
		listaFormasPago = formasPago;
	}

	@Override
	public int getPosition(TFormaPago FormaPagoAux) {
		Iterator<TFormaPago> iter = listaFormasPago.iterator();
		TFormaPago FormaPago;
		int pos = 0;
		// A null argument or no match returns 0. The comparison uses ==, and the loop stops at the
		// first match past index 0; a match at index 0 keeps scanning.
		if (FormaPagoAux != null) {
			while (iter.hasNext() && pos == 0) {
				FormaPago = iter.next();
				if (FormaPago.getFormapago_() == FormaPagoAux.getFormapago_())
					pos = listaFormasPago.indexOf(FormaPago);
			}
		}
		return pos;
	}
}

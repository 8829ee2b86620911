/*
 * Backs a spinner with the given subcuentas and adds a lookup of a subcuenta's index by its
 * number.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galriren.clases.TSubcuenta;

import java.util.ArrayList;
import java.util.Iterator;

public class SubcuentasSpinnerAdapter extends ArrayAdapter<TSubcuenta>{
	ArrayList<TSubcuenta> listaSubcuentas = new ArrayList<TSubcuenta>(); //Es la lista de subcuentas

	public SubcuentasSpinnerAdapter(Context context, int resource,ArrayList<TSubcuenta> subcuentas) {
		super(context, resource,subcuentas);
		listaSubcuentas = subcuentas;
	}
	
	//Devuelve la posición de una subcuenta
	public int getPosition(TSubcuenta mSubcuentaAux){
		Iterator iter = listaSubcuentas.iterator();
		int pos=0;
		if (mSubcuentaAux!=null){
			// The loop runs while pos is still 0, so the first match at a nonzero index ends it; a
			// null argument or no match returns 0.
			while (iter.hasNext() && pos==0){
				TSubcuenta mSubcuenta = (TSubcuenta)iter.next();
				if (mSubcuenta.getNumero_() == mSubcuentaAux.getNumero_()) pos=listaSubcuentas.indexOf(mSubcuenta); //Igualamos por número de subcuenta
			}
		}
		
		return pos;
	}
}

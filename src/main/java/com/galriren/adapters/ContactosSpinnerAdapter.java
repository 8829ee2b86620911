/*
 * Array adapter for contacts whose getPosition finds a contact by its numero id rather than by
 * object equality.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galriren.clases.TContacto;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactosSpinnerAdapter extends ArrayAdapter<TContacto>{
	ArrayList<TContacto> listaContactos = new ArrayList<TContacto>();

	public ContactosSpinnerAdapter(Context context, int textViewResourceId,
			ArrayList<TContacto> listaContactos) {
		super(context, textViewResourceId, listaContactos);
		this.listaContactos = listaContactos;
	}
	
	/**
	 * Returns 0 for a null contact or when nothing matches. The loop runs only while pos is 0, so
	 * it stops at the first match above index 0. A match at index 0 leaves pos at 0, and the scan
	 * goes on.
	 */
	@Override
	public int getPosition(TContacto mContactoAux) {
		int pos=0;
		Iterator<TContacto> iter= listaContactos.iterator();
	   	   if (mContactoAux != null){
		       while((iter.hasNext()) && (pos ==0) ){   
		    	   
		    	   TContacto mContacto= iter.next(); 
		    	   if (mContacto.getNumero_()==mContactoAux.getNumero_()){	    		   
		    		   pos=listaContactos.indexOf(mContacto);    		   
			       }    
		       }   	   
	 		}
	 		return pos;
	}
}

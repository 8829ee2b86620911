/*
 * Serves repair-state objects to an Android ArrayAdapter and adds a position lookup that compares
 * getEstado_ values rather than object identity.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TEstadoReparacion;

import java.util.ArrayList;
import java.util.Iterator;

public class EstadosReparacionAdapter extends ArrayAdapter<TEstadoReparacion> implements Filterable {
	ArrayList<TEstadoReparacion> listaEstadoReparaciones = new ArrayList<TEstadoReparacion>();
	
	public EstadosReparacionAdapter(Context context, int textViewResourceIdAux, ArrayList<TEstadoReparacion> EstadoReparaciones) {
		super(context, textViewResourceIdAux, EstadoReparaciones);
		listaEstadoReparaciones = EstadoReparaciones;
	}
	
	@Override
	public int getPosition(TEstadoReparacion EstadoReparacion) {
		Iterator<TEstadoReparacion> iter = listaEstadoReparaciones.iterator();
		TEstadoReparacion EstadoReparacionAux;
		int pos = 0;
		// A null argument or no match returns 0, the same as a match on the first item. The loop
		// stops once pos is non-zero, so a match at index 0 keeps scanning, and a later match
		// would replace it.
		if(EstadoReparacion!=null) {
			while(iter.hasNext() && pos==0) {
				EstadoReparacionAux = iter.next();
				if(EstadoReparacionAux.getEstado_().equals(EstadoReparacion.getEstado_()))
					pos = listaEstadoReparaciones.indexOf(EstadoReparacionAux);
			}
		}
		return pos;
	}
}

/*
 * Lists repair jobs and filters them by text: getCount and getItem read the filtered list, while
 * the position lookup and every filtering pass start from the full list given to the constructor.
 * performFiltering builds a new list of matches and publishResults swaps it in and refreshes the
 * view.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galriren.clases.TTrabajoReparacion;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class TrabajosAdapter extends ArrayAdapter<TTrabajoReparacion> implements Filterable{
	ArrayList<TTrabajoReparacion> alTrabajosOriginal = new ArrayList<TTrabajoReparacion>(); //Es la lista de trabajos 
	ArrayList<TTrabajoReparacion> alTrabajosFiltrado = new ArrayList<TTrabajoReparacion>(); //Es la lista de trabajos filtrada
	
	public TrabajosAdapter(Context context, int layout, ArrayList<TTrabajoReparacion> mListaTrabajos) {
		super(context, layout, mListaTrabajos);
		alTrabajosOriginal=mListaTrabajos;
		// A shallow copy, so the view starts with every job and replacing the filtered list never
		// alters the original one.
		alTrabajosFiltrado=(ArrayList<TTrabajoReparacion>) alTrabajosOriginal.clone();
	}

	//Obtenemos el tamaño de la lista filtrada
	@Override
	public int getCount() {
		return alTrabajosFiltrado.size();
	}

	@Override
	public TTrabajoReparacion getItem(int position) {
		return alTrabajosFiltrado.get(position);
	}
	
	//Devuelve la posición del trabajo seleccionado
	public int getPosition(TTrabajoReparacion mTrabajoSel){
		// Searches the full list, not the filtered one, so the result is an index in
		// alTrabajosOriginal; the last matching job wins and no match gives 0.
		Iterator iter = alTrabajosOriginal.iterator();
		int pos=0;
		while (iter.hasNext()){
			TTrabajoReparacion mTrabajo = (TTrabajoReparacion)iter.next();
			if (mTrabajo.getTrabajo_() == mTrabajoSel.getTrabajo_()) pos=alTrabajosOriginal.indexOf(mTrabajo); //Igualamos por código de trabajo
		}
		
		return pos;
	}
	
	@Override
	public Filter getFilter() {
		Filter filtro = new Filter() {
			
			// Runs after performFiltering; the list is replaced before notifyDataSetChanged so
			// getCount and getItem report the new results.
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				alTrabajosFiltrado = (ArrayList<TTrabajoReparacion>) results.values; //has the filtered values
				notifyDataSetChanged();  // notifies the data with new filtered values
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); //Holds the results of a filtering operation in values
				ArrayList<TTrabajoReparacion> filteredResults = new ArrayList<TTrabajoReparacion>();
				
				Iterator iterator;
		        if (constraint != null && constraint.toString().length() > 0) {
		        	iterator = alTrabajosOriginal.iterator();
		        	while (iterator.hasNext()){
		        		boolean bIncluir=false;
		        		TTrabajoReparacion mTrabajo = (TTrabajoReparacion)iterator.next();
		        		// Each job is matched on its code and description joined by a space, e.g.
		        		// code 12 and "Cambio aceite" give "12 Cambio aceite".
		        		String sTrabajo = String.valueOf(mTrabajo.getTrabajo_()) + " " + mTrabajo.getDescripcion();
		        		bIncluir=StrUtils.buscarTexto(sTrabajo, constraint.toString());
		        		if(bIncluir) filteredResults.add(mTrabajo);
		        	}
		        	
		            results.values = filteredResults;
		            results.count = filteredResults.size();
		        }else{
		            //Sin filtro se devuelve la lista original
		        	synchronized (alTrabajosFiltrado) {
				        // The original list object itself is returned, so after an empty search
				        // alTrabajosFiltrado and alTrabajosOriginal are the same list.
				        results.values = alTrabajosOriginal;
				        results.count = alTrabajosOriginal.size();
				  }
		        }
				return results;
			}
		};

	return filtro;
}
}

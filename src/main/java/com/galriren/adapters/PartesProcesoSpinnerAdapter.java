/*
 * Feeds TParteProceso items to a spinner and finds an item's position by matching its process
 * code, not by object identity.
 */
package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galriren.clases.TParteProceso;

import java.util.ArrayList;
import java.util.Iterator;

public class PartesProcesoSpinnerAdapter extends ArrayAdapter<TParteProceso> {

  ArrayList<TParteProceso> listaProcesos = new ArrayList<TParteProceso>();

  public PartesProcesoSpinnerAdapter(Context context, int textViewResourceId, ArrayList<TParteProceso> objects) {
    super(context, textViewResourceId, objects);
    
  	// The same list given to the superclass, so getPosition searches exactly the items shown.
  	this.listaProcesos = objects;

  }

  @Override
  public int getPosition(TParteProceso ProcesoAux) {
  	
  	TParteProceso Proceso;

    Iterator<TParteProceso> iter = listaProcesos.iterator();
    int pos = 0;

    while (iter.hasNext()) {
      Proceso = iter.next();
      if (Proceso.getProceso().getProceso_() == ProcesoAux.getProceso().getProceso_())
        pos = listaProcesos.indexOf(Proceso);
    }

    // The last match wins, and no match returns 0, which is the same as the first item.
    return pos;
  }


}

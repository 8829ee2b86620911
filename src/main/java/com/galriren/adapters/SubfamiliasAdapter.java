package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TSubfamilia;

import java.util.ArrayList;
import java.util.Iterator;

public class SubfamiliasAdapter  extends ArrayAdapter<TSubfamilia> implements Filterable{
	ArrayList<TSubfamilia> listaSubfamilias = new ArrayList<TSubfamilia>(); //Es la lista de subfamilias 
	
	public SubfamiliasAdapter(Context context, int layout, ArrayList<TSubfamilia> subfamilias) {
		super(context, layout, subfamilias);
		listaSubfamilias=subfamilias;
	}

	
	//Devuelve la posición de una subfamilia dado un TSubfamilia
	public int getPosition(TSubfamilia subfamiliaAux){
		Iterator iter = listaSubfamilias.iterator();
		int pos=0;
		while (iter.hasNext()){
			TSubfamilia subfamilia = (TSubfamilia)iter.next();
			if (subfamilia.getSubfamilia_().equals(subfamiliaAux.getSubfamilia_())) pos=listaSubfamilias.indexOf(subfamilia); //Igualamos por identificador
		}
		
		return pos;
	}
	//Por si necesitamos la posición conocido el valor del identificador de la subfamilia
	public int getPosition(String sSubfamiliaAux){
		Iterator iter = listaSubfamilias.iterator();
		int pos=0;
		while (iter.hasNext()){
			TSubfamilia subfamilia = (TSubfamilia)iter.next();
			if (subfamilia.getSubfamilia_().equals(sSubfamiliaAux)) pos=listaSubfamilias.indexOf(subfamilia); //Igualamos por identificador
		}
		
		return pos;
	}
}

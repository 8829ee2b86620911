package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TValorPropiedad;

import java.util.ArrayList;
import java.util.Iterator;

//Adaptador para mostrar la lista con los valores de una propiedad
public class ValorPropiedadAdapter extends ArrayAdapter<TValorPropiedad> implements Filterable{
	ArrayList<TValorPropiedad> listaValores = new ArrayList<TValorPropiedad>(); //Es la lista de valores
	
	
	public ValorPropiedadAdapter(Context context, int layout, ArrayList<TValorPropiedad> valores) {
		super(context, layout, valores);
		listaValores = valores;
	}
	
	//Devuelve la posición de un valor
	public int getPosition(TValorPropiedad ValorAux){
		Iterator iter = listaValores.iterator();
		int pos=0;
		while (iter.hasNext()){
			TValorPropiedad Valor = (TValorPropiedad)iter.next();
			if (Valor.getValor().equals(ValorAux.getValor())) pos=listaValores.indexOf(Valor);
		}
		
		return pos;
	}
}

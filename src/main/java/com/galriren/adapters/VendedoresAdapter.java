package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.galriren.clases.TVendedor;

import java.util.ArrayList;
import java.util.Iterator;

//Adaptador para los spinners de vendedores
public class VendedoresAdapter extends ArrayAdapter<TVendedor> implements Filterable{
	ArrayList<TVendedor> listaVendedores = new ArrayList<TVendedor>(); //Es la lista de vendedores
	
	
	public VendedoresAdapter(Context context, int layout, ArrayList<TVendedor> vendedores) {
		super(context, layout, vendedores);
		listaVendedores = vendedores;
	}

	//Devuelve la posición de un Vendedor. Se hace comparando por el campo Vendedor_
	public int getPosition(TVendedor vendedorAux){
		Iterator iter = listaVendedores.iterator();
		int pos=0;
		if (vendedorAux!=null){
			while (iter.hasNext() && pos==0){ //Se deja de buscar cuando se encuentra
				TVendedor vendedor = (TVendedor)iter.next();
				if (vendedor.getVendedor_().equals(vendedorAux.getVendedor_())) pos=listaVendedores.indexOf(vendedor); 
			}
		}
		
		return pos;
	}
}

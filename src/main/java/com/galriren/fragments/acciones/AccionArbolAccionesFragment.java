/*
 * Lists the actions related to the action held by the hosting Accion activity and opens a tapped
 * one in a new Accion screen. onCreateView takes the TAccion from the activity, finds the list,
 * builds the click listener and attaches an empty-view label. onResume then calls
 * mostrarArbolAcciones, so the tree is reloaded each time the fragment becomes visible again. Each
 * row is a map whose "KEY_ACCION" value is the action number passed on when it is tapped.
 */
package com.galriren.fragments.acciones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.AccionArbolAdapter;
import com.galriren.clases.TAccion;
import com.galriren.erp.Accion;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccionArbolAccionesFragment extends Fragment {
	private TAccion Accion;
	private AccionArbolAdapter arbolAccionesAdapter;
	private ListView listview_arbol_acciones;
	private ArrayList<HashMap<String,String>> arbolAcciones;
	private OnItemClickListener itemClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accion_arbol_acciones, container, false);

		try {
			// If this cast or any later step throws, the catch only logs, and Accion may stay
			// null, in which case onResume skips loading.
			Accion = ((Accion)getActivity()).Accion;
			
    		listview_arbol_acciones = view.findViewById(R.id.lv_accion_arbol_acciones);
            itemClickListener = new OnItemClickListener(){
    			@Override
    			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    				// Reads the action number from the tapped row's map as text and parses it as
    				// an int.
    				int accion_ =  Integer.valueOf(((HashMap<String,String>)a.getItemAtPosition(position)).get("KEY_ACCION"));
    				abrirAccion(accion_);
    			}
    		};

			// The label is added to the list's own parent so it is actually drawn; setEmptyView
			// then shows it whenever the list has no adapter or no rows.
			View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
			((TextView)emptyView).setText(getResources().getString(R.string.noaccionesasociadas));
			((ViewGroup) listview_arbol_acciones.getParent()).addView(emptyView);
			listview_arbol_acciones.setEmptyView(emptyView);

		} catch (Exception e) {
            Log.e("ERPMobile",e.getMessage());
		}
	    
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Accion!=null) {
			mostrarArbolAcciones();
		}
	}
    
    private void abrirAccion(int accion_)    	
    {
    	try {
    		Intent abrirAccion = new Intent(getActivity(), Accion.class);
    		abrirAccion.putExtra("KEY_ACCION", accion_);
			// This flag is read back by AccionDatosFragment and forwarded to the editor it opens.
			abrirAccion.putExtra("KEY_ACTIVITY_RETURN", true);
    		startActivity(abrirAccion);
    	} catch (Exception e) {
    		Log.e("ERPMobile","Error AccionArbolAccionesFragment::abrirAccion", e);
    	}
    }
    
    public void mostrarArbolAcciones(){
    	try {

    		arbolAcciones = Accion.getArbolAcciones();
    		// A tree with zero or one entry counts as empty, so a null or single-entry result
    		// clears the adapter and shows the "no associated actions" text.
    		if (arbolAcciones!=null && arbolAcciones.size()>1) {
		        arbolAccionesAdapter = new AccionArbolAdapter(getActivity(), arbolAcciones);
		        // Stores the current action's number on the list as its tag.
		        listview_arbol_acciones.setTag(Integer.valueOf(Accion.getAccion_()));
		        listview_arbol_acciones.setOnItemClickListener(itemClickListener);
		        listview_arbol_acciones.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		        listview_arbol_acciones.setAdapter(arbolAccionesAdapter);
    		} else {
    			listview_arbol_acciones.setAdapter(null);
				((TextView)listview_arbol_acciones.getEmptyView()).setText(R.string.noaccionesasociadas);
    		}
    	} catch (Exception e) {
            Log.e("ERPMobile",e.getMessage());
    	}
    }
}

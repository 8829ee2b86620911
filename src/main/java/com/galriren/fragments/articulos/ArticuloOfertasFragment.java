/*
 * Shows, in a one-column RecyclerView, the offers that the host Articulo activity's article
 * returns for the current date. onCreateView copies the activity's article into the static
 * Articulo, which every instance shares, and then fills the list through cargarOfertas. Each call
 * to cargarOfertas builds a new adapter.
 */
package com.galriren.fragments.articulos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.ArticuloOfertasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TOferta;
import com.galriren.erp.Articulo;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Pestaña "Ofertas" de la ficha del artículo: las ofertas vigentes hoy para el artículo, todas las
 * franjas horarias incluidas (el tooltip de la ficha usa la misma lista).
 */
public class ArticuloOfertasFragment extends Fragment {

	public static TArticulo Articulo = new TArticulo();

	private RecyclerView rv_ofertas;
	private ArticuloOfertasAdapter ofertasAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.articulo_ofertas, container, false);
		try {
			rv_ofertas = (RecyclerView) view.findViewById(R.id.articulo_ofertas_rv_ofertas);

			// The host must be an Articulo activity; a failed cast is logged and leaves the list
			// empty.
			Articulo = ((Articulo) getActivity()).Articulo_;
			cargarOfertas();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ArticuloOfertasFragment::onCreateView", e);
		}
		return view;
	}

	public void cargarOfertas() {
		// The offers are worked out at the moment of the call, so the list stays as it is until
		// cargarOfertas runs again.
		ArrayList<TOferta> listaOfertas = Articulo.getOfertas(new Date(), false);
		ofertasAdapter = new ArticuloOfertasAdapter(getActivity(), Articulo.getArticulo_(), listaOfertas);
		rv_ofertas.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		rv_ofertas.setAdapter(ofertasAdapter);
	}
}

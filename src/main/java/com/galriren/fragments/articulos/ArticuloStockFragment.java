package com.galriren.fragments.articulos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.StockExpandableAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSStock;
import com.galriren.erp.Articulo;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pestaña "Stock" de la ficha del artículo: el stock en cada almacén y, al desplegar un almacén, el
 * stock de cada desglose del artículo en él.
 */
public class ArticuloStockFragment extends Fragment {

	/**
	 * Static and shared. onCreateView replaces it with the host activity's article.
	 */
	public static TArticulo Articulo = new TArticulo();

	private ExpandableListView elv_stock;
	private TextView tv_no_stock;
	private StockExpandableAdapter stockAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.articulo_stock, container, false);
		try {
			elv_stock = (ExpandableListView) view.findViewById(R.id.articulo_stock_elv_stock);
			tv_no_stock = (TextView) view.findViewById(R.id.articulo_stock_tv_no_stock);

			Articulo = ((Articulo) getActivity()).Articulo_;
			cargarStocks();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ArticuloStockFragment::onCreateView", e);
		}
		return view;
	}

	/**
	 * Una fila por almacén (DSStock.loadStocksArticulo) y, para cada una, la lista de sus desgloses
	 * en el mismo orden, como espera StockExpandableAdapter.
	 */
	public void cargarStocks() {
		String articulo_ = Articulo.getArticulo_();
		// The database is open only while both loads run and is closed before the adapter is
		// built, which receives only the lists.
		ERPMobile.openDBRead();
		DSStock dsStock = new DSStock();
		ArrayList<HashMap<String, String>> listaStocks = dsStock.loadStocksArticulo(articulo_);
		// A null result is treated as no warehouses, so the empty view is shown.
		if (listaStocks == null) listaStocks = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> listaStocksDesgloses = new ArrayList<ArrayList<HashMap<String, String>>>();
		for (HashMap<String, String> stockAlmacen : listaStocks) {
			// Each warehouse's breakdown list is added in the same order, so the children of group
			// i sit at index i.
			listaStocksDesgloses.add(dsStock.loadStocksDesglosesArticulo(articulo_, stockAlmacen.get("almacen_")));
		}
		ERPMobile.closeDB();

		stockAdapter = new StockExpandableAdapter(getActivity(), listaStocks, listaStocksDesgloses, articulo_);
		elv_stock.setAdapter(stockAdapter);
		// Hides the default expand arrow of each group.
		elv_stock.setGroupIndicator(null);
		elv_stock.setEmptyView(tv_no_stock);
	}
}

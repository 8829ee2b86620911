/*
 * Feeds an expandable list with one group row per warehouse map in listaStocks and, under it, the
 * child rows from the inner list at the same index in listaStocksDesgloses, so both lists must be
 * built in the same order. Group rows show the warehouse code and name, the location and the
 * stock; child rows show a breakdown name and its stock. Rows are inflated once and then recycled
 * through holder objects kept in the view tag. getGroup and getChild return null and the ids are
 * fixed, so the constructor's lists are the only data source.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

//Adapter para el expandablelistview que muestra el stock por almacen y posteriormente el stock por almacén y desglose
public class StockExpandableAdapter extends BaseExpandableListAdapter{
	private LayoutInflater mInflater;
	private DecimalFormat df2 = ERPMobile.doble2dec;
	/**
	 * One map per warehouse, read by the keys almacen_, nombre, ubicacion and stock.
	 */
	private ArrayList<HashMap<String,String>> listaStocks;
	/**
	 * Breakdown rows per warehouse: the inner list at index i belongs to group i, and each map is
	 * read by nombre_desglose and stock.
	 */
	private ArrayList<ArrayList<HashMap<String,String>>> listaStocksDesgloses;
	private String articulo_;
	private Context mContext;
	
	/**
	 * The lists are kept by reference, not copied, so later changes to them appear once the list
	 * view is notified.
	 */
	public StockExpandableAdapter(Context context, ArrayList<HashMap<String,String>> listaStocksAux, ArrayList<ArrayList<HashMap<String,String>>> listaStocksDesglosesAux, String articuloAux){
		mContext = context;
	    mInflater = LayoutInflater.from(context);
	    listaStocks = listaStocksAux;
	    listaStocksDesgloses=listaStocksDesglosesAux;
	    articulo_ = articuloAux;
	}
	
	@Override
	public int getGroupCount() {
		return listaStocks.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// ArrayList.get throws if listaStocksDesgloses has fewer entries than listaStocks; an
		// empty inner list gives a group with no children.
		return listaStocksDesgloses.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		try{

			// The label joins two keys, e.g. almacen_ "1" and nombre "Central" give "1 - Central";
			// a missing key makes toString throw, the outer catch only logs it, and the row is
			// returned without being rebound.
			String almacen = listaStocks.get(groupPosition).get("almacen_").toString() + " - " + listaStocks.get(groupPosition).get("nombre").toString();
			String ubicacion = listaStocks.get(groupPosition).get("ubicacion").toString();
			if (ubicacion.isEmpty())
				ubicacion = "-";
			double stock=0;
			try{
				// The stock comes from the database as a plain number ("12.5"); any parse failure
				// leaves the stock at 0 instead of failing the row.
				stock = Double.parseDouble(listaStocks.get(groupPosition).get("stock").toString());
			}catch(Exception ex ){}
			ViewParentHolder holder;
			// A null convertView means there is no row to recycle, so the layout is inflated and
			// its views cached in a holder; recycled rows reuse that holder.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_articulo_stock, null);
				holder = new ViewParentHolder();
				holder.iv_indicator = (ImageView) convertView.findViewById(R.id.item_articulo_stock_iv_indicator);
				holder.tv_almacen = (TextView) convertView.findViewById(R.id.item_articulo_stock_tv_almacen);
				holder.tv_stock = (TextView) convertView.findViewById(R.id.item_articulo_stock_tv_stock);
				holder.tv_ubicacion = (TextView) convertView.findViewById(R.id.item_articulo_stock_tv_ubicacion);
				convertView.setTag(holder);
			}else{
				holder = (ViewParentHolder) convertView.getTag();
			}

			DecimalFormat df2 = ERPMobile.doble2dec;
			holder.tv_almacen.setText(almacen);
			holder.tv_stock.setText(df2.format(stock));
			holder.tv_ubicacion.setText(ubicacion);
			//Si tiene desgloses tendremos visible el indicador
			if(this.getChildrenCount(groupPosition)>0){
				holder.iv_indicator.setVisibility(View.VISIBLE);
				// The arrow points up while the group is expanded and down while it is collapsed.
				holder.iv_indicator.setImageResource(isExpanded ? R.drawable.ic_keyboard_arrow_up_black_36dp : R.drawable.ic_keyboard_arrow_down_black_36dp);
			}
			else
				holder.iv_indicator.setVisibility(View.INVISIBLE);
			
			//Fondo con selector; cuando no tiene desgloses se usa el fondo sin pulsar
			convertView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_parent_row));
			// The background is set on every bind because a recycled row may still carry the other
			// background from a previous group.
			if(this.getChildrenCount(groupPosition)==0)
				convertView.setBackground(mContext.getResources().getDrawable(R.drawable.listitem_parent_unpressed));
		}catch(Exception ex){
			Log.e("ERPMobile","Error en getGroupView",ex);
		}
			
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		try{
			ArrayList<HashMap<String,String>> alAlmacen = listaStocksDesgloses.get(groupPosition);
			// A missing nombre_desglose key throws here, so the exception is only logged and the
			// row is returned unbound.
			String desglose=alAlmacen.get(childPosition).get("nombre_desglose").toString();
			double stock=0;
			// As in the group row, a missing or unparseable stock value is shown as 0, e.g. "abc"
			// is printed as df2.format(0).
			try{
				stock = Double.parseDouble(alAlmacen.get(childPosition).get("stock").toString());
			}catch(Exception ex ){}

			ViewChildHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_articulo_stock_desglose, null);
				holder = new ViewChildHolder();
				holder.tv_desglose = (TextView) convertView.findViewById(R.id.item_articulo_stock_desglose_tv_desglose);
				holder.tv_stock = (TextView) convertView.findViewById(R.id.item_articulo_stock_desglose_tv_stock);
				convertView.setTag(holder);
			}else{
				holder = (ViewChildHolder) convertView.getTag();
			}

			holder.tv_desglose.setText(desglose);
			holder.tv_stock.setText(df2.format(stock));

		}catch(Exception ex){
			Log.e("ERPMobile","Error en getChildView",ex);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only display breakdown figures and cannot be selected.
		return false;
	}
	
	
	//Clase holder para el padre
	class ViewParentHolder{
		TextView tv_almacen;
		TextView tv_stock;
		TextView tv_ubicacion;
		ImageView iv_indicator;
	}
	
	class ViewChildHolder{
		TextView tv_desglose;
		TextView tv_stock;
	}

}

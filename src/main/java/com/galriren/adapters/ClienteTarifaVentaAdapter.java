/*
 * Binds TTarifaVenta entries to rows. Each row shows what the rate applies to, its price, discount
 * percentage, discount amount, and start and end dates. getView reads the entry first, then
 * inflates a row and a ViewHolder only when no recycled view is supplied, and then fills the
 * holder's text views. A date that is null or not after FECHA_BLANCO is shown as a dash.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TTarifaVenta;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;

public class ClienteTarifaVentaAdapter extends BaseAdapter {
	private String tipo_,vendedor_;
	private int cliente_;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<TTarifaVenta> arraylistTarifaVenta;

	public ClienteTarifaVentaAdapter(Context contextAux, ArrayList<TTarifaVenta> tarifas) {
		context=contextAux;
	    mInflater = LayoutInflater.from(context);
	    arraylistTarifaVenta = tarifas;
	}
	
	public int getCount() {
		int iCount = 0;
		// A null list counts as zero rows, so the list shows nothing instead of throwing.
		if (arraylistTarifaVenta!=null) {
			iCount = arraylistTarifaVenta.size();
		}
		return iCount;
	}
	
	public Object getItem(int position) {
		return arraylistTarifaVenta.get(position);
	}
	
	public long getItemId(int position) {
	    // The position doubles as the row id, so ids follow list order and change when entries
	    // move.
	    return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TTarifaVenta TarifaVenta;
		// These defaults remain only if a date getter throws; the row then shows the current date.
		Date fechaini = new Date();
		Date fechafin = new Date();
		double ptv, pordto, impdto;
		String textoArticulo = "";
		try
		{
			TarifaVenta=arraylistTarifaVenta.get(position);
			ptv=TarifaVenta.getPtv();
			pordto=TarifaVenta.getPordto();
			impdto=TarifaVenta.getImpdto();
			
			// Label priority is article code and name, then subfamily, then family. For example,
			// an empty article code with subfamily S1 shows "(SUBF.) S1". When all three are empty
			// the label stays blank.
			if (!TarifaVenta.getArticulo().getArticulo_().isEmpty()) {
				textoArticulo = TarifaVenta.getArticulo().getArticulo_() + "-" + TarifaVenta.getArticulo().getNombre();
			} else if (!TarifaVenta.getSubfamilia_().isEmpty()) {
				textoArticulo = "(SUBF.) " + TarifaVenta.getSubfamilia_();
			} else if (!TarifaVenta.getFamilia_().isEmpty()) {
				textoArticulo = "(FAM.) " + TarifaVenta.getFamilia_();
			}
			try {
				fechaini=TarifaVenta.getFechainicial();
				fechafin=TarifaVenta.getFechafinal();
			} catch (Exception e) {
				//Nada. No tiene fecha.
			}

			// Rows are inflated only when none is recycled. The ViewHolder kept as the tag spares
			// recycled rows the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_cliente_tarifa_venta, null);
				
				holder.tv_articulo=(TextView)convertView.findViewById(R.id.item_cliente_tarifa_venta_tv_articulo);
				holder.tv_ptv=(TextView)convertView.findViewById(R.id.item_cliente_tarifa_venta_tv_ptv);
				holder.tv_pordto=(TextView)convertView.findViewById(R.id.item_cliente_tarifa_venta_tv_pordto);
				holder.tv_impdto=(TextView)convertView.findViewById(R.id.item_cliente_tarifa_venta_tv_impdto);
				holder.tv_fechaini=(TextView)convertView.findViewById(R.id.item_cliente_tarifa_venta_tv_fecha_inicial);
				holder.tv_fechafin=(TextView)convertView.findViewById(R.id.item_cliente_tarifa_venta_tv_fecha_final);
				
				convertView.setTag(holder);
			} else {
			    holder = (ViewHolder)convertView.getTag();
			}
			
			holder.tv_articulo.setText(textoArticulo);
			// All three amounts use the shared ERPMobile.decimalformat pattern.
			holder.tv_ptv.setText(ERPMobile.decimalformat.format(ptv));
			holder.tv_pordto.setText(ERPMobile.decimalformat.format(pordto));
			holder.tv_impdto.setText(ERPMobile.decimalformat.format(impdto));
			if (fechaini==null)
				holder.tv_fechaini.setText(R.string.guion);
			else
				holder.tv_fechaini.setText(ERPMobile.dateFormat.format(fechaini));
			if (fechafin==null)
				holder.tv_fechafin.setText(R.string.guion);
			else
				holder.tv_fechafin.setText(ERPMobile.dateFormat.format(fechafin));
			
			// This runs after the formatting above and overrides it, so a date equal to or before
			// FECHA_BLANCO also shows the dash.
			if (fechaini!=null && ERPMobile.FECHA_BLANCO.compareTo(fechaini)>=0)
				holder.tv_fechaini.setText(R.string.guion);
			if (fechafin!=null && ERPMobile.FECHA_BLANCO.compareTo(fechafin)>=0)
				holder.tv_fechafin.setText(R.string.guion);
			
		} catch (Exception ex) {
			// After logging, convertView is returned in whatever state it reached.
			Log.e("ERPMobile", "Error en ClienteTarifaVenta", ex);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_articulo;
		TextView tv_ptv;
		TextView tv_pordto;
		TextView tv_impdto;
		TextView tv_fechaini;
		TextView tv_fechafin;
	}
}

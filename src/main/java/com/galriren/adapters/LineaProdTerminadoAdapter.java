/*
 * Shows the lines of a document in an Android list view, one row per line, with the article code
 * joined to the concept, the quantity, the cost and the cost share as a percentage. Each row keeps
 * a holder in its view tag, so the four text views are looked up only when a row is first inflated
 * and not on every later bind.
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
import com.galriren.clases.TLineaDocumento;
import com.galriren.erp.R;

import java.util.ArrayList;

public class LineaProdTerminadoAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Kept by reference, so changes the caller makes to this list show only after the list view is
	 * told the data changed.
	 */
	private ArrayList<TLineaDocumento> lineas;

	public LineaProdTerminadoAdapter(Context contextAux, ArrayList<TLineaDocumento> lineasDelDocumento)
	{
		mInflater = LayoutInflater.from(contextAux);
		context = contextAux;
		lineas = lineasDelDocumento;
	}

	@Override
	public int getCount()
	{
		return lineas.size();
	}

	@Override
	public TLineaDocumento getItem(int position)
	{
		return lineas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so a line's id changes when lines before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		String sArticulo;
		double dCantidad, dCoste, dImputacion;

		// Any failure while reading a line is only logged, and the row view is then shown with its
		// texts cleared.
		try
		{
			// A null convertView means there is no row to recycle; the new row stores its holder
			// as its tag so later binds can skip the lookups.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_linea_producto_terminado, null);

				holder.tv_articulo = (TextView) convertView.findViewById(R.id.item_linea_producto_terminado_tv_articulo);
				holder.tv_cantidad = (TextView) convertView.findViewById(R.id.item_linea_producto_terminado_tv_cantidad);
				holder.tv_coste = (TextView) convertView.findViewById(R.id.item_linea_producto_terminado_tv_coste);
				holder.tv_imputacion = (TextView) convertView.findViewById(R.id.item_linea_producto_terminado_tv_imputacion);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			sArticulo =lineas.get(position).getArticulo().getArticulo_() + "-" + lineas.get(position).getConcepto();
			lineas.get(position).getTipo_();
			dCantidad = lineas.get(position).getCantidad();
			dCoste = lineas.get(position).getCoste();
			dImputacion = lineas.get(position).getImputacion_coste();

			holder.tv_articulo.setText(sArticulo);
			holder.tv_cantidad.setText(ERPMobile.decimalformat.format(dCantidad));
			holder.tv_coste.setText(ERPMobile.decimalformat.format(dCoste));
			// The share uses a different pattern from quantity and cost and gets a trailing
			// percent sign.
			holder.tv_imputacion.setText(ERPMobile.doble0dec.format(dImputacion) + "%");
		} 
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en LineaProdTerminadoAdapter::getView ",e);
			// The holder is still null when the failure happened before one was created or read
			// from the tag, and then there are no views to clear.
			if (holder != null)
			{
				holder.tv_articulo.setText("");
				holder.tv_cantidad.setText("");
				holder.tv_coste.setText("");
				holder.tv_imputacion.setText("");
			}
		}
		return convertView;
	}

	public TLineaDocumento getLineaDocumento(int position)
	{
		// The position must be within the list, or get throws IndexOutOfBoundsException.
		return lineas.get(position);	
	}

	class ViewHolder
	{
		TextView tv_articulo;
		TextView tv_cantidad;
		TextView tv_coste;
		TextView tv_imputacion;
	}
}

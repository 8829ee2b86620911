/*
 * Supplies list rows for a list of format file names and marks any name that matches one of the
 * stored default formats. getView inflates a row or reuses one through ViewHolder. It then reads
 * eleven default-format settings from ERPMobile.bdPrefs and compares the row's name against each
 * of them. A matching name gets a PDF, format or image icon, green text and a suffix naming the
 * document kind. Any other name gets the empty icon and keeps its text unchanged.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.util.ArrayList;

public class FormatosAdapter extends BaseAdapter {

	/**
	 * This is the same list object the caller passed in, not a copy, so changes the caller makes
	 * show up in getCount and getView.
	 */
	private ArrayList<String> listaFormatos;
	private LayoutInflater mInflater;

	public FormatosAdapter(Context context, ArrayList<String> formatos) {
		mInflater = LayoutInflater.from(context);
		listaFormatos = formatos;
	}

	@Override
	public int getCount() {
		return listaFormatos.size();
	}

	@Override
	public String getItem(int position) {
		return listaFormatos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id names a slot rather than a particular file and moves
		// with the list when it changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String fichero = listaFormatos.get(position);

		// A row is inflated only when no recycled view is offered; the ViewHolder kept in the tag
		// saves repeating findViewById each time the row is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_formato, null);

			holder.iv_icono = (ImageView) convertView.findViewById(R.id.formato_iv_icono);
			holder.tv_nombre = (TextView) convertView.findViewById(R.id.formato_tv_nombre);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The settings are read again for every row drawn, so a default changed elsewhere appears
		// on the next redraw without rebuilding the adapter.
		String formatoDefectoFacturaPDF = ERPMobile.bdPrefs.getString("formato_defecto_factura_pdf","");
		String formatoDefectoAlbaranPDF = ERPMobile.bdPrefs.getString("formato_defecto_albaran_pdf", "");
		String formatoDefectoPedidoPDF = ERPMobile.bdPrefs.getString("formato_defecto_pedido_pdf", "");
		String formatoDefectoPresupuestoPDF = ERPMobile.bdPrefs.getString("formato_defecto_presupuesto_pdf", "");
		String formatoDefectoFacturaBixolon = ERPMobile.bdPrefs.getString("formato_defecto_factura_bixolon", "");
		String formatoDefectoAlbaranBixolon = ERPMobile.bdPrefs.getString("formato_defecto_albaran_bixolon", "");
		String formatoDefectoPedidoBixolon = ERPMobile.bdPrefs.getString("formato_defecto_pedido_bixolon", "");
		String formatoDefectoPresupuestoBixolon = ERPMobile.bdPrefs.getString("formato_defecto_presupuesto_bixolon", "");
		String formatoReciboBixolon = ERPMobile.bdPrefs.getString("formato_recibo_bixolon", "");
		String formatoReciboPDF = ERPMobile.bdPrefs.getString("formato_recibo_pdf","");
		String formatoDefectoLogo = ERPMobile.bdPrefs.getString("formato_defecto_logo", "");

		// The checks run in a fixed order and stop at the first hit, so a name stored as more than
		// one default shows only the first label. For example, a file set as the default for both
		// Facturas PDF and Albaranes PDF reads "name  (Facturas PDF)".
		if (fichero.equals(formatoDefectoFacturaPDF)) {
			holder.iv_icono.setImageResource(R.drawable.ic_pdf);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Facturas PDF)";
		} else if (fichero.equals(formatoDefectoAlbaranPDF)) {
			holder.iv_icono.setImageResource(R.drawable.ic_pdf);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Albaranes PDF)";
		} else if (fichero.equals(formatoDefectoPedidoPDF)) {
			holder.iv_icono.setImageResource(R.drawable.ic_pdf);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Pedidos PDF)";
		} else if (fichero.equals(formatoDefectoFacturaBixolon)) {
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Facturas Bixolon)";
		} else if (fichero.equals(formatoDefectoAlbaranBixolon)) {
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Albaranes Bixolon)";
		} else if (fichero.equals(formatoDefectoPedidoBixolon)) {
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Pedidos Bixolon)";
        } else if (fichero.equals(formatoDefectoLogo)) {
            holder.iv_icono.setImageResource(R.drawable.ic_img);
            holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
            fichero += "  (Logo)";
		} else if (fichero.equals(formatoReciboBixolon)) {
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Recibos Bixolon)";
		} else if (fichero.equals(formatoReciboPDF)) {
			holder.iv_icono.setImageResource(R.drawable.ic_pdf);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Recibos PDF)";
		} else if (fichero.equals(formatoDefectoPresupuestoPDF)) {
			holder.iv_icono.setImageResource(R.drawable.ic_pdf);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Presupuestos PDF)";
		} else if (fichero.equals(formatoDefectoPresupuestoBixolon)) {
			holder.iv_icono.setImageResource(R.drawable.ic_fmt);
			holder.tv_nombre.setTextColor(ERPMobile.context.getResources().getColor(R.color.verde));
			fichero += "  (Presupuestos Bixolon)";
		}else {
			holder.iv_icono.setImageResource(R.drawable.ic_empty);
		}

		// The text is set after the branches so that any suffix appended above is shown. The list
		// entry itself keeps the bare name, because only the local string was extended, and
		// getItem still returns that bare name.
		holder.tv_nombre.setText(fichero);

		return convertView;
	}

	/**
	 * Holds the icon and name views of one row and is stored as that row's tag.
	 */
	class ViewHolder {
		ImageView iv_icono;
		TextView tv_nombre;
	}
}

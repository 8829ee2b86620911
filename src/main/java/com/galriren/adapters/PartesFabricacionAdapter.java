/*
 * Binds a list of string maps, one per manufacturing record keyed by FIELD_FABRICACION_* names, to
 * list rows, and rebuilds a TParteFabricacion from a row on demand. getView chooses one of two row
 * layouts by the parent list's id: the export list gets a checkbox row, and any other list gets a
 * detail row. The checkbox listeners write a "seleccionado" entry back into the same maps the
 * caller passed in. The status keys "actualizando", "error", "ok" and "seleccionado" in each map
 * decide which status widget a row shows, so changes to them appear only once the rows are drawn
 * again.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TParteFabricacion;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PartesFabricacionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference rather than copied, so selections written by the checkbox listener are
	 * seen by whoever owns the list.
	 */
	private ArrayList<HashMap<String, String>> alPartesFabricacion;
	private LayoutInflater mInflater;
	private int serie_;
	private String almacen_origen_, almacen_destino_;

	public PartesFabricacionAdapter(Context contextAux, ArrayList<HashMap<String, String>> documentos, int cliente_, int serie_, String almacen_origen_, String almacen_destino_) {
		this.context = contextAux;
		mInflater = LayoutInflater.from(this.context);
		this.alPartesFabricacion = documentos;

		this.serie_ = serie_;
		// Both warehouse strings must be non-null, since they are lower-cased and trimmed here.
		this.almacen_origen_ = almacen_origen_.toLowerCase().trim();
		this.almacen_destino_ = almacen_destino_.toLowerCase().trim();
	}

	/**
	 * This constructor leaves serie_ at 0 and both warehouse fields null.
	 */
	public PartesFabricacionAdapter(Context contextAux, ArrayList<HashMap<String, String>> documentos) {
		this.context = contextAux;
		mInflater = LayoutInflater.from(this.context);
		this.alPartesFabricacion = documentos;
	}

	/**
	 * A null list counts as empty, so the list view simply shows no rows.
	 */
	public int getCount() {
		int count = 0;

		if (alPartesFabricacion != null) {
			count = alPartesFabricacion.size();
		}

		return count;
	}

	/**
	 * Each number is parsed as a double and truncated, so "12.0" and "12" both give 12. There is
	 * no try here: a missing key or a non-numeric value throws to the caller, unlike
	 * getItemLigero.
	 */
	public TParteFabricacion getItem(int position) {
		TParteFabricacion ParteFabricacion = new TParteFabricacion();
	
		ParteFabricacion.setTipo_((int)Double.parseDouble(alPartesFabricacion.get(position).get("FIELD_FABRICACION_TIPO").toString()));
		ParteFabricacion.getSerie().setSerie_((int)Double.parseDouble(alPartesFabricacion.get(position).get("FIELD_FABRICACION_SERIE").toString()));
		ParteFabricacion.setDocumento_((int)Double.parseDouble(alPartesFabricacion.get(position).get("FIELD_FABRICACION_DOCUMENTO").toString()));

		return ParteFabricacion;
	}

	/**
	 * The id is just the position, so it changes when rows are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Also fills both warehouses and the validated flag, which is true only for the exact string
	 * "1". Any failure is logged and gives null, so callers must check for null.
	 */
	public TParteFabricacion getItemLigero(int position) {
		TParteFabricacion ParteFabricacion = new TParteFabricacion();

		try {
			ParteFabricacion.setTipo_((int)Double.parseDouble(alPartesFabricacion.get(position).get("FIELD_FABRICACION_TIPO").toString()));
			ParteFabricacion.getSerie().setSerie_((int)Double.parseDouble(alPartesFabricacion.get(position).get("FIELD_FABRICACION_SERIE").toString()));
			ParteFabricacion.setDocumento_((int)Double.parseDouble(alPartesFabricacion.get(position).get("FIELD_FABRICACION_DOCUMENTO").toString()));

			ParteFabricacion.getAlmacenOrigen().setAlmacen_(alPartesFabricacion.get(position).get("FIELD_FABRICACION_ALMACEN_ORIGEN").toString());
			ParteFabricacion.getAlmacenDestino().setAlmacen_(alPartesFabricacion.get(position).get("FIELD_FABRICACION_ALMACEN_DESTINO").toString());

			ParteFabricacion.setValidado(alPartesFabricacion.get(position).get("FIELD_FABRICACION_VALIDADO").toString().equals("1"));

			return ParteFabricacion;

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en PartesFabricacionAdapter::getItemLigero", e);
			return null;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CheckBox todosSeleccionados;
		ViewHolder holder;

		String documento, serieDoc, numeroDoc;
		double dCoste;
		int tipo_;

		try {
			
			// Looked up on every call, so the "select all" checkbox must sit in the list's
			// grandparent view.
			View header = (View)parent.getParent().getParent(); // Obtenemos el abuelo
			
			todosSeleccionados = (CheckBox)header.findViewById(R.id.online_export_cb_partes_fabricacion_todos);
			
			// Integer.valueOf is used here, unlike getItem, so a type such as "93.0" throws and
			// sends the whole row to the catch block.
			tipo_ = (Integer.valueOf(alPartesFabricacion.get(position).get("FIELD_FABRICACION_TIPO").toString()));
			
			String sSerie = String.valueOf(alPartesFabricacion.get(position).get("FIELD_FABRICACION_SERIE").toString());
			String sNumero = alPartesFabricacion.get(position).get("FIELD_FABRICACION_DOCUMENTO").toString();
			String sAlmacenOrigen = String.valueOf(alPartesFabricacion.get(position).get("FIELD_FABRICACION_ALMACEN_ORIGEN").toString());
			String sAlmacenDestino = String.valueOf(alPartesFabricacion.get(position).get("FIELD_FABRICACION_ALMACEN_DESTINO").toString());
			String sReferencia = String.valueOf(alPartesFabricacion.get(position).get("FIELD_FABRICACION_REFERENCIA").toString());
			dCoste = Double.parseDouble(alPartesFabricacion.get(position).get("FIELD_FABRICACION_COSTE").toString());
			// Rounded to two decimals before formatting, so 3.456 is shown as the two-decimal form
			// of 3.46.
			String sCoste = ERPMobile.doble2dec.format(ERPMobile.Redondear(dCoste, 2));
			boolean bValidado = alPartesFabricacion.get(position).get("FIELD_FABRICACION_VALIDADO").toString().equals("1");
			boolean bFacturado = alPartesFabricacion.get(position).get("FIELD_FABRICACION_FACTURADO").toString().equals("1");

			// Zero-padded to 4 and 7 digits, so series "5" and number "123" display as
			// "0005/0000123".
			serieDoc = String.format("%04d", Integer.valueOf(sSerie));
			numeroDoc = String.format("%07d", Integer.valueOf(sNumero));
			
			documento = serieDoc + "/" + numeroDoc; 

			String sFecha = String.valueOf(alPartesFabricacion.get(position).get("FIELD_FABRICACION_FECHA").toString());
						

			// A recycled view without a ViewHolder tag is treated like a new one and inflated
			// again.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();

				// Views missing from the chosen layout are created in code without being attached,
				// so the shared code below never hits a null holder field.
				if (parent.getId() == R.id.online_export_lv_listapartesfabricacion) {
					convertView = mInflater.inflate(R.layout.item_export_partes_fabricacion_cb, null);
		
					holder.checkbox = (CheckBox)convertView.findViewById(R.id.item_parte_fabricacion_checkbox);
					holder.progressbar = (ProgressBar)convertView.findViewById(R.id.item_parte_fabricacion_pb_item);
					holder.imageview = (ImageView)convertView.findViewById(R.id.item_parte_fabricacion_ok_item);
					holder.tv_documento = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_documento);
					holder.tv_fecha = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_fecha);
					holder.tv_almacen_origen = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_alm_origen);
					holder.tv_almacen_destino = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_alm_destino);
					holder.tv_referencia = new TextView(convertView.getContext());
					holder.tv_coste = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_coste);
					holder.iv_validado = new ImageView(convertView.getContext());
					holder.iv_facturado = new ImageView(convertView.getContext());
					
					
					
					// Tapping any single row's checkbox clears the "select all" box.
					holder.checkbox.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							todosSeleccionados.setChecked(false);
						}
					});
					holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// The position comes from the checkbox tag set further down, not from
							// this row's original position.
							int getPosition = (Integer)buttonView.getTag(); 
							// Add the boolean in the arraylist
							if (alPartesFabricacion.get(getPosition).containsKey("seleccionado"))
								alPartesFabricacion.get(getPosition).remove("seleccionado");

							// Stored as the string "true" or "false" and read back with
							// Boolean.valueOf when the row is next drawn.
							alPartesFabricacion.get(getPosition).put("seleccionado", String.valueOf(buttonView.isChecked()));
						} 
					});
				}
				else {
					convertView = mInflater.inflate(R.layout.item_partes_fabricacion, null);
		
					holder.checkbox = new CheckBox(convertView.getContext());
					holder.progressbar = new ProgressBar(convertView.getContext());
					holder.imageview = new ImageView(convertView.getContext());
					holder.tv_documento = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_documento);
					holder.tv_fecha = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_fecha);
					holder.tv_almacen_origen = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_alm_origen);
					holder.tv_almacen_destino = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_alm_destino);
					holder.tv_referencia = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_referencia);
					holder.tv_coste = (TextView)convertView.findViewById(R.id.item_partes_fabricacion_tv_coste);
					holder.iv_validado = (ImageView)convertView.findViewById(R.id.item_partes_fabricacion_validada);
					holder.iv_facturado = (ImageView)convertView.findViewById(R.id.item_partes_fabricacion_facturada);

					// The currency prefix and suffix are added here when the row is first
					// inflated, and again below when a row is recycled.
					sCoste = context.getText(R.string.preciocoste_) + " " + sCoste + " \u20ac";
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (parent.getId() != R.id.online_export_lv_listapartesfabricacion)
					sCoste = context.getText(R.string.preciocoste_) + " " + sCoste + " \u20ac";
			}
			
			// This must happen before setChecked below, because setChecked fires the change
			// listener, which would otherwise write the value into the map of the row this view
			// showed before being recycled.
			holder.checkbox.setTag(position);
			
			// Mostramos el estado de la sincronizacion
			boolean seleccionado = Boolean.valueOf(alPartesFabricacion.get(position).get("seleccionado"));
			// A missing key gives null, which Boolean.valueOf turns into false.
			boolean actualizando = Boolean.valueOf(alPartesFabricacion.get(position).get("actualizando"));
			boolean error = Boolean.valueOf(alPartesFabricacion.get(position).get("error"));
			boolean ok = Boolean.valueOf(alPartesFabricacion.get(position).get("ok"));
			
			// Checked in priority order: in progress, then error, then ok, then selected. A row
			// flagged both "error" and "ok" shows the error icon.
			if (actualizando) {
				holder.progressbar.setVisibility(ProgressBar.VISIBLE);
				holder.checkbox.setVisibility(CheckBox.GONE);
				holder.imageview.setVisibility(ImageView.GONE);
			}
			else if (error) {
				holder.imageview.setVisibility(ImageView.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
				holder.checkbox.setVisibility(CheckBox.GONE);
				holder.progressbar.setVisibility(ProgressBar.GONE);
			}
			else if (ok) {
				holder.imageview.setVisibility(ImageView.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
				holder.checkbox.setVisibility(CheckBox.GONE);
				holder.progressbar.setVisibility(ProgressBar.GONE);
			}
			else if (seleccionado) {
				holder.checkbox.setVisibility(CheckBox.VISIBLE);
				holder.checkbox.setChecked(true);
				holder.progressbar.setVisibility(ProgressBar.GONE);
				holder.imageview.setVisibility(ImageView.GONE);
			}
			else {
				holder.checkbox.setVisibility(CheckBox.VISIBLE);
				holder.checkbox.setChecked(false);
				holder.progressbar.setVisibility(ProgressBar.GONE);
				holder.imageview.setVisibility(ImageView.GONE);
			}

			// Estilo del texto segun el tipo de parte
			holder.tv_documento.setTypeface(null, Typeface.NORMAL);
			// Every field is reset to normal first, because a recycled view may still carry the
			// bold style of the row it showed before.
			holder.tv_fecha.setTypeface(null, Typeface.NORMAL);
			holder.tv_almacen_origen.setTypeface(null, Typeface.NORMAL);
			holder.tv_almacen_destino.setTypeface(null, Typeface.NORMAL);
			holder.tv_referencia.setTypeface(null, Typeface.NORMAL);
			holder.tv_coste.setTypeface(null, Typeface.NORMAL);
			
			// Type 93 gets bold italic, type 92 gets bold, and any other type keeps the normal
			// style set above.
			if (tipo_ == 93) {
				holder.tv_documento.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_fecha.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_almacen_origen.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_almacen_destino.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_referencia.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_coste.setTypeface(null, Typeface.BOLD_ITALIC);
			}
			else if (tipo_ == 92) {
				holder.tv_documento.setTypeface(null, Typeface.BOLD);
				holder.tv_fecha.setTypeface(null, Typeface.BOLD);
				holder.tv_almacen_origen.setTypeface(null, Typeface.BOLD);
				holder.tv_almacen_destino.setTypeface(null, Typeface.BOLD);
				holder.tv_referencia.setTypeface(null, Typeface.BOLD);
				holder.tv_coste.setTypeface(null, Typeface.BOLD);
			}


			holder.tv_documento.setText(documento);
			holder.tv_fecha.setText(sFecha);
			holder.tv_almacen_origen.setText(sAlmacenOrigen);
			holder.tv_almacen_destino.setText(sAlmacenDestino);
			// The reference is prefixed with a label from resources, such as the label followed by
			// a space and then "A-10".
			holder.tv_referencia.setText(context.getText(R.string.ref_) + " " + sReferencia);
		  holder.tv_coste.setText(sCoste);

		  // INVISIBLE, not GONE, so the icon keeps its space and columns stay aligned whether or
		  // not it shows.
		  holder.iv_validado.setVisibility(View.INVISIBLE);
		  if (bValidado)
		  	holder.iv_validado.setVisibility(View.VISIBLE);

		  holder.iv_facturado.setVisibility(View.INVISIBLE);
		  if (bFacturado)
		  	holder.iv_facturado.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			// If a new row fails before inflation, a blank row of the right layout is inflated, so
			// the list never gets a null view.
			Log.e("ERPMobile", "Error en PartesFabricacionAdapter::getView", e);
			if (convertView == null)
				convertView = mInflater.inflate(parent.getId() == R.id.online_export_lv_listapartesfabricacion ? R.layout.item_export_partes_fabricacion_cb : R.layout.item_partes_fabricacion, null);
		}

		// If anything above throws, the error is logged and the row is returned as it was. A new
		// row with bad data comes back as an unfilled row.
		return convertView;
	}

	// View holder pattern
	class ViewHolder {
		/**
		 * In the export layout, tv_referencia, iv_validado and iv_facturado are detached views; in
		 * the detail layout, checkbox, progressbar and imageview are.
		 */
		CheckBox checkbox;
		ProgressBar progressbar;
		ImageView imageview;
		TextView tv_documento;
		TextView tv_fecha;
		TextView tv_almacen_origen;
		TextView tv_almacen_destino;
		TextView tv_referencia;
		TextView tv_coste;
		ImageView iv_validado;
		ImageView iv_facturado;
	}
}

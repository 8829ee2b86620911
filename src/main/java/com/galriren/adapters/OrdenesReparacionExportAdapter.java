/*
 * Binds a list of repair-order rows, each a string map, to checkbox rows for export, and reads
 * selection and progress flags back out of those same maps. getView formats the document number,
 * client and amounts, picks a typeface by order type, and shows the progress bar, a result icon or
 * the checkbox according to the row's flags. The row checkbox writes its state into the map under
 * "seleccionado" and unchecks a select-all box found two levels above the list. getItem rebuilds a
 * TOrdenReparacion that holds only type, series and number.
 */
package com.galriren.adapters;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrdenesReparacionExportAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	/**
	 * The caller's list is held by reference, so it is both the data source and the place where
	 * selection state lands; getCount treats a null list as empty.
	 */
	private ArrayList<HashMap<String,String>> alOrdenesReparacion;
	private Context mContext;
	private String almacen_;
	private int serie_;
	private int cliente_;
	private final int rojo;
	private final int verde_oscuro;


	public OrdenesReparacionExportAdapter(Context contextAux, ArrayList<HashMap<String,String>> alOrdenes)  {
		super();
		mContext = contextAux;
		mInflater = LayoutInflater.from(mContext);
		alOrdenesReparacion=alOrdenes;

	        rojo = mContext.getResources().getColor(R.color.rojo);
	        verde_oscuro = mContext.getResources().getColor(R.color.verde_oscuro_mas);
	}

	@Override
	public int getCount() {
		int count = 0;
		if(alOrdenesReparacion != null){
			count = alOrdenesReparacion.size();
		}
		return count;
	}

	@Override
	public TOrdenReparacion getItem(int position) {
		TOrdenReparacion OrdenReparacion = new TOrdenReparacion();
		try{				
			OrdenReparacion.setTipo_((int)Double.parseDouble(alOrdenesReparacion.get(position).get("FIELD_REPARACION_TIPO").toString()));
			OrdenReparacion.getSerie().setSerie_((int)Double.parseDouble(alOrdenesReparacion.get(position).get("FIELD_REPARACION_SERIE").toString()));
			OrdenReparacion.setDocumento_((int)Double.parseDouble(alOrdenesReparacion.get(position).get("FIELD_REPARACION_DOCUMENTO").toString()));

		} catch(Exception e){
			Log.e("ERPMobile","Error en DocumentosLigeroAdapter::getItem",e);			
			return null;
		}
		return OrdenReparacion;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"ShowToast", "InflateParams", "ResourceAsColor"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		try {			

			/*GET PARENT VIEW*/
			final View header = (View) parent.getParent().getParent();
			final CheckBox todosSeleccionados = (CheckBox)header.findViewById(R.id.online_export_cb_ordenes_reparacion_todos);

			//Formateo de datos//
			String cliente = StrUtils.toString(alOrdenesReparacion.get(position).get("FIELD_REPARACION_CLIENTE"), "(CLIENTE NO CARGADO) ");
			// Like the client code on the line above, a missing name key falls back to "".
			cliente += " - "+StrUtils.toString(alOrdenesReparacion.get(position).get("FIELD_REPARACION_CLI_NOMBRE"),"");
			
			// Unlike getItem, these fields use Integer.valueOf, so a value such as "73.0" throws
			// here and the row falls through to the catch block; Boolean.valueOf yields false for
			// anything other than "true", ignoring case.
			Boolean facturado	= Boolean.valueOf(alOrdenesReparacion.get(position).get("FIELD_REPARACION_FACTURADA").toString());
			int tipo_			= Integer.valueOf(alOrdenesReparacion.get(position).get("FIELD_REPARACION_TIPO").toString());
			String serie		= String.valueOf(alOrdenesReparacion.get(position).get("FIELD_REPARACION_SERIE").toString());
			String numero		= alOrdenesReparacion.get(position).get("FIELD_REPARACION_DOCUMENTO").toString();
			// For example, serie "12" and numero "345" give "0012/000345"; values wider than the
			// padding are printed in full.
			String serieDoc		= String.format("%04d", Integer.valueOf(serie));
			String numeroDoc	= String.format("%06d", Integer.valueOf(numero));
			int iTipoFima		= Integer.valueOf(alOrdenesReparacion.get(position).get("FIELD_REPARACION_TIPO_FIRMA").toString());


			String documento	= serieDoc+"/"+numeroDoc;
			String date 		= StrUtils.toString(alOrdenesReparacion.get(position).get("FIELD_REPARACION_FECHA"), "-");
			double base 		= Double.parseDouble(alOrdenesReparacion.get(position).get("FIELD_REPARACION_BASE").toString());
			double iva 			= Double.parseDouble(alOrdenesReparacion.get(position).get("FIELD_REPARACION_IVA").toString());
			double dto 			= Double.parseDouble(alOrdenesReparacion.get(position).get("FIELD_REPARACION_DTO").toString());
			double total 		= Double.parseDouble(alOrdenesReparacion.get(position).get("FIELD_REPARACION_TOTAL").toString());
			// Each amount is rounded to two decimals, formatted with the shared two-decimal
			// format, and then joined with the euro sign through the txt_suf string resource.
			String sBase 		= ERPMobile.doble2dec.format(ERPMobile.Redondear(base, 2));
			String sIva 		= ERPMobile.doble2dec.format(ERPMobile.Redondear(iva, 2));
			String sDto 		= ERPMobile.doble2dec.format(ERPMobile.Redondear(dto, 2));
			String sTotal 		= ERPMobile.doble2dec.format(ERPMobile.Redondear(total, 2));
			int color 			= Integer.parseInt(alOrdenesReparacion.get(position).get("FIELD_REPARACION_COLOR").toString());
			int color_f 		= Integer.parseInt(alOrdenesReparacion.get(position).get("FIELD_REPARACION_COLOR_FUENTE").toString());
			String euro			= mContext.getResources().getString(R.string.euro);
					
			sBase				= mContext.getResources().getString(R.string.txt_suf, sBase, euro);
			sIva				= mContext.getResources().getString(R.string.txt_suf, sIva, euro);
			sDto				= mContext.getResources().getString(R.string.txt_suf, sDto, euro);	
			sTotal				= mContext.getResources().getString(R.string.txt_suf, sTotal, euro);	
			
			// A convertView with no tag, such as the blank row returned by the catch block, is
			// inflated again rather than reused.
			if(convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_export_orden_reparacion_cb, null);
				
				holder.checkbox   		= (CheckBox)	convertView.findViewById(R.id.item_orden_reparacion_checkbox);
				holder.progressbar		= (ProgressBar)	convertView.findViewById(R.id.item_orden_reparacion_pb_item);
				holder.imageview 		= (ImageView)	convertView.findViewById(R.id.item_orden_reparacion_ok_item);
				holder.iv_firma 		= (ImageView)	convertView.findViewById(R.id.item_orden_reparacion_iv_firma);
				holder.tv_documento		= (TextView) 	convertView.findViewById(R.id.item_orden_reparacion_tv_documento);
				holder.tv_cliente 		= (TextView) 	convertView.findViewById(R.id.item_orden_reparacion_tv_cliente);
				holder.tv_base  		= (TextView) 	convertView.findViewById(R.id.item_orden_reparacion_tv_base);
				holder.tv_iva 	 		= (TextView) 	convertView.findViewById(R.id.item_orden_reparacion_tv_iva);
				holder.tv_total 		= (TextView) 	convertView.findViewById(R.id.item_orden_reparacion_tv_total);

				// Only a user click clears select-all; the setChecked calls made while binding
				// fire the change listener but not this click listener.
				holder.checkbox.setOnClickListener(new View.OnClickListener() {				

					public void onClick(View v) {
						todosSeleccionados.setChecked(false);
					}
				});


				//THE CHECKBOX TAG HOLDS THE ROW POSITION; THE SELECTION STATE IS STORED IN THAT ROW'S MAP.
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Listeners are attached once per inflated view and read the current
						// position from the tag, so they follow whichever row the recycled view
						// shows now.
						int posicion = (Integer)buttonView.getTag();
						if (alOrdenesReparacion.get(posicion).containsKey("seleccionado")){
							alOrdenesReparacion.get(posicion).remove("seleccionado");
						}
						alOrdenesReparacion.get(posicion).put("seleccionado", String.valueOf(buttonView.isChecked()));
					}
				});


				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			
			
			/*SET TYPEFACE BY TYPE*/
			holder.tv_documento.setTypeface(null, Typeface.NORMAL);
			holder.tv_cliente.setTypeface(null, Typeface.NORMAL);
			holder.tv_base.setTypeface(null, Typeface.NORMAL);
			holder.tv_iva.setTypeface(null, Typeface.NORMAL);
			holder.tv_total.setTypeface(null, Typeface.NORMAL);
			
			// Type 73 renders all five texts bold and type 74 renders them bold italic; any other
			// type stays normal.
			if(tipo_==73) {
				holder.tv_documento.setTypeface(null, Typeface.BOLD);
				holder.tv_cliente.setTypeface(null, Typeface.BOLD);
				holder.tv_base.setTypeface(null, Typeface.BOLD);
				holder.tv_iva.setTypeface(null, Typeface.BOLD);
				holder.tv_total.setTypeface(null, Typeface.BOLD);


			} else if(tipo_==74){
				holder.tv_documento.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_cliente.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_base.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_iva.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_total.setTypeface(null, Typeface.BOLD_ITALIC);


			}
									
			// The tag must be set before setChecked below, because setChecked fires
			// onCheckedChanged, which would otherwise write the selection into the row this view
			// showed last.
			holder.checkbox.setTag(position);
			// Missing flags read as false. The flags take precedence in this order: "actualizando"
			// shows only the progress bar, then "error" and "ok" each show their icon, and only
			// otherwise is the checkbox shown with the stored selection.
			boolean seleccionado	= Boolean.valueOf(alOrdenesReparacion.get(position).get("seleccionado"));
			boolean actualizando	= Boolean.valueOf(alOrdenesReparacion.get(position).get("actualizando"));
			boolean error			= Boolean.valueOf(alOrdenesReparacion.get(position).get("error"));
			boolean ok				= Boolean.valueOf(alOrdenesReparacion.get(position).get("ok"));
			if(actualizando){
				holder.progressbar.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);
			} else{
				if (error){
					holder.imageview.setVisibility(View.VISIBLE);
					holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);					
					holder.checkbox.setVisibility(View.GONE);
					holder.progressbar.setVisibility(View.GONE);

				} else if (ok){
					holder.imageview.setVisibility(View.VISIBLE);
					holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);					
					holder.checkbox.setVisibility(View.GONE);
					holder.progressbar.setVisibility(View.GONE);
				}
				else if(seleccionado){	
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setChecked(true);
					holder.progressbar.setVisibility(View.GONE);
					holder.imageview.setVisibility(View.GONE);
				}
				else{
					holder.checkbox.setVisibility(View.VISIBLE);				
					holder.checkbox.setChecked(false);					
					holder.progressbar.setVisibility(View.GONE);
					holder.imageview.setVisibility(View.GONE);
				}
			}

			

			holder.tv_documento.setTag(position);
			holder.tv_documento.setText(documento);
			holder.tv_cliente.setText(cliente);
			holder.tv_base.setText(sBase);
			holder.tv_iva.setText(sIva);
			holder.tv_total.setText(sTotal);

			// Signature type 0 hides the icon but keeps its space; 1 tints it red, and any other
			// value tints it dark green.
			if(iTipoFima!=0) {
				holder.iv_firma.setVisibility(View.VISIBLE);
				if (iTipoFima==1)
					holder.iv_firma.setColorFilter(mContext.getResources().getColor(R.color.rojo));
				else
					holder.iv_firma.setColorFilter(mContext.getResources().getColor(R.color.verde_oscuro_mas));
			} else {
				holder.iv_firma.setVisibility(View.INVISIBLE);
			}
				
		} catch(Exception e) {
			// Any parse or lookup failure is logged and shown as a toast. A freshly inflated row
			// without data is returned instead.
			Log.e("ERPMobile","Error en ORdenesReparacionLigeroAdapter::getView ",e);
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();			
			convertView = mInflater.inflate(R.layout.item_export_orden_reparacion_cb, null);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views and is stored as the row view's tag, so findViewById runs only
	 * when a row is inflated.
	 */
	class ViewHolder {
		CheckBox checkbox;
		ProgressBar progressbar;
		ImageView imageview;
		ImageView iv_firma;
		TextView tv_base;
		TextView tv_cliente;
		TextView tv_documento;
		TextView tv_iva;
		TextView tv_total;
	}

}

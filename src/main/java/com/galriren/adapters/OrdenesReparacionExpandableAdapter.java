/*
 * Binds two aligned lists to an expandable list: each group is a third-party map, and group i's
 * children are the repair-order maps in the inner list at index i. The constructor reads localized
 * strings and display preferences once, and the view methods then reuse them for every row.
 * getGroupView and getChildView inflate a row only when no recycled view is passed, cache its
 * widgets in a holder kept as the view tag, and reset colours, visibility and typefaces before
 * applying the row's own values. Parsing errors while binding are logged and the row is returned
 * as far as it was filled.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrdenesReparacionExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Outer index matches the group index in listaTerceros; each inner map is one order keyed by
	 * FIELD_REPARACION_* names, with values parsed as text in getChildView.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> listaOrdenesReparacion;
	private ArrayList<HashMap<String, String>> listaTerceros;
	
	/**
	 * Localized texts fetched once here so binding a row does not look up resources again for
	 * them.
	 */
	private final String euro;
	private final String objeto;
	private final String guion;
	private final String subcuenta;

	/**
	 * Read only in the constructor, so a preference change takes effect only when a new adapter is
	 * built.
	 */
	private boolean bOcultarBase;
	private boolean bOcultarIVA;
	private boolean bOcultarDto;

	/**
	 * When true, child rows show FIELD_REPARACION_FECHA_PREVISTA instead of
	 * FIELD_REPARACION_FECHA.
	 */
	private boolean bOrdenFechaPrevista;


	/**
	 * Both lists are kept by reference, so changes the caller makes to them appear after
	 * notifyDataSetChanged; they must keep one inner list per third party.
	 */
	public OrdenesReparacionExpandableAdapter(
			Context contextAux, 
			ArrayList<HashMap<String, String>> listaTercerosAux,
	        ArrayList<ArrayList<HashMap<String, String>>> listaOrdenesAux) {
		this.mContext = contextAux;
		this.mInflater = LayoutInflater.from(this.mContext);

		this.listaOrdenesReparacion = listaOrdenesAux;
		this.listaTerceros = listaTercerosAux;

		euro = mContext.getResources().getString(R.string.euro);
		objeto = mContext.getResources().getString(R.string.objeto_);
		guion = mContext.getResources().getString(R.string.guion);
		subcuenta = mContext.getResources().getString(R.string.sbcta_);

		// Preference keys come from the application-wide ERPMobile.context and are read from
		// ERPMobile.bdPrefs, defaulting to false when unset.
		String keyOcultarBase = ERPMobile.context.getString(
				R.string.key_ocultar_base_lista_ordenes);
		String keyOcultarIVA = ERPMobile.context.getString(
				R.string.key_ocultar_iva_lista_ordenes);
		String keyOcultarDto = ERPMobile.context.getString(
				R.string.key_ocultar_dto_lista_ordenes);
		String keyOrdenFechaPrevista = ERPMobile.context.getString(
				R.string.key_ordenar_reparaciones_fecha_prevista);

		bOcultarBase = ERPMobile.bdPrefs.getBoolean(keyOcultarBase, false);
		bOcultarIVA = ERPMobile.bdPrefs.getBoolean(keyOcultarIVA, false);
		bOcultarDto = ERPMobile.bdPrefs.getBoolean(keyOcultarDto, false);

		bOrdenFechaPrevista = ERPMobile.bdPrefs.getBoolean(
				keyOrdenFechaPrevista, false);
		
	}
	
	
	/**
	 * Caches the widget lookups of a group row; stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewParentHolder{
		ImageView iv_indicator;
		TextView tv_tercero;
		TextView tv_tercero_id;
		TextView tv_tercero_sec;
		TextView tv_ruta_titulo;
		TextView tv_ruta;
	}
	
	/**
	 * Caches the widget lookups of a child row, stored as its tag in the same way as the group
	 * holder.
	 */
	class ViewChildHolder{
		TextView tv_objeto;
		TextView tv_documento;
		TextView tv_fecha;
		TextView tv_subcta;
		TextView tv_base;
		TextView tv_iva;
		TextView tv_dto;
		TextView tv_total;

		ImageView iv_firma;
		ImageView iv_finalizada;
		ImageView iv_facturada;
	}

	@Override
	public int getGroupCount() {
		return listaTerceros.size();
	}
	

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException if listaOrdenesReparacion has fewer entries than
		// listaTerceros.
		return listaOrdenesReparacion.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int i) {
		return listaTerceros.get(i);
	}
	
	@Override
	public Object getChild(int i, int i1) {
		return listaOrdenesReparacion.get(i).get(i1);
	}
	
	@Override
	public long getGroupId(int i) {
		// Uses the numeric client code as the id; a missing or non-numeric value makes parseLong
		// throw, and then a random value from 0 to 99999 is returned on that call.
		try {
			return Long.parseLong(listaTerceros.get(i).get("FIELD_REPARACION_CLIENTE"));
		}catch (Exception e){
			return (long) (Math.random() * 100000L);
		}
	}
	
	@Override
	public long getChildId(int i, int i1) {
		// No fallback here: a missing or non-numeric "id" throws NumberFormatException to the
		// caller.
		return Long.parseLong(listaOrdenesReparacion.get(i).get(i1).get("id"));
	}
	
	@Override
	public boolean hasStableIds() {
		// Tells the list view that the ids from getGroupId and getChildId identify the same item
		// across data changes.
		return true;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		try {
			ViewParentHolder holder;
			HashMap<String, String> Tercero = listaTerceros.get(groupPosition);

			// 0-negro, 1-verde, 2-naranja

			int iEstadoTercero = (int) Double.parseDouble(
					StrUtils.toString(Tercero.get("HM_ESTADO_TERCERO"), "0"));

			// An empty route hides both route views further down.
			String sRuta = StrUtils.toString(Tercero.get("HM_RUTA_MOSTRAR"), "");

			// Only a fresh row is inflated and gets a holder; a recycled row already carries its
			// holder in the tag.
			if (convertView == null) {
				convertView = this.mInflater.inflate(
								R.layout.item_tercero,
								null);

				holder = new ViewParentHolder();

				holder.iv_indicator = convertView.findViewById(R.id.item_tercero_iv_indicator);
				holder.tv_tercero_id = (TextView) convertView.findViewById(R.id.item_tercero_tv_cliente_id);
				holder.tv_tercero= (TextView) convertView.findViewById(R.id.item_tercero_tv_cliente);
				holder.tv_tercero_sec = (TextView) convertView.findViewById(R.id.item_tercero_tv_cliente_sec);
				holder.tv_ruta_titulo = (TextView) convertView.findViewById(R.id.item_tercero_tv_ruta_titulo);
				holder.tv_ruta = (TextView) convertView.findViewById(R.id.item_tercero_tv_ruta);

				convertView.setTag(holder);
			}else{
				holder = (ViewParentHolder) convertView.getTag();
			}

			// Reset to black first, because a recycled row may still carry the green or orange of
			// an earlier group.
			holder.tv_tercero_id.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_tercero.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_tercero_sec.setTextColor(mContext.getResources().getColor(R.color.negro));

			// Restored here because a previous group with no route may have left these views GONE.
			holder.tv_ruta_titulo.setVisibility(View.VISIBLE);
			holder.tv_ruta.setVisibility(View.VISIBLE);

			// State is parsed as a double and truncated, so "2.0" selects orange; any value other
			// than 1 or 2 keeps black.
			if(iEstadoTercero == 1){
				holder.tv_tercero_id.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_tercero.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_tercero_sec.setTextColor(mContext.getResources().getColor(R.color.verde));
			}else if(iEstadoTercero == 2){
				holder.tv_tercero_id.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_tercero.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_tercero_sec.setTextColor(mContext.getResources().getColor(R.color.naranja));
			}

			// No fallback for a missing code: the NullPointerException is caught below and the row
			// keeps whatever it showed before.
			holder.tv_tercero_id.setText(Tercero.get("HM_COD_TERCERO").toString());
			holder.tv_tercero.setText(StrUtils.toString(Tercero.get("HM_NOMBRE_TERCERO").toString(), ""));
			holder.tv_tercero_sec.setText(StrUtils.toString(Tercero.get("HM_NOMBRE_SEC_TERCERO").toString(), ""));

			if(sRuta.isEmpty()){
				holder.tv_ruta_titulo.setVisibility(View.GONE);
				holder.tv_ruta.setVisibility(View.GONE);
			}else{
				holder.tv_ruta.setText(sRuta);
			}

			/*
			 * Ponemos la flecha en funcion si esta o no desplegada
			 */
			if(getChildrenCount(groupPosition) > 0){
				holder.iv_indicator.setVisibility(View.VISIBLE);
				holder.iv_indicator.setImageResource((isExpanded) ? R.drawable.ic_keyboard_arrow_up_black_36dp : R.drawable.ic_keyboard_arrow_down_black_36dp);
			}else{
				// INVISIBLE keeps the arrow's space, so names line up between groups with and
				// without orders.
				holder.iv_indicator.setVisibility(View.INVISIBLE);
			}
		}catch (Exception e){
			// If inflation itself failed, convertView is still null and null is returned.
			Log.e("ERPMobile", "Error en OrdenesReparacionExpandableAdapter::getGroupView", e);
		}		
		return convertView;
	}
	
	/**
	 * Covers the deprecated getDrawable(int) and setBackgroundDrawable calls below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(int groupPosition, int childPosition,
		    boolean isLastChild, View convertView, ViewGroup parent) {

		try {
			ViewChildHolder holder;
			HashMap<String, String> hmOrdenReparacion =
					listaOrdenesReparacion.get(groupPosition).get(childPosition);
			
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_orden_reparacion_v2,
						null);
				holder = new ViewChildHolder();
				holder.tv_objeto = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_objeto);
				holder.tv_documento = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_documento);
				holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_fecha);
				holder.tv_subcta = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_subcta);
				holder.tv_base = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_base);
				holder.tv_iva = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_iva);
				holder.tv_dto = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_dto);
				holder.tv_total = (TextView) convertView.findViewById(R.id.item_orden_reparacion_tv_total);

				holder.iv_firma = (ImageView) convertView.findViewById(R.id.item_orden_reparacion_iv_firma);
				convertView.setTag(holder);

			}else{
				holder = (ViewChildHolder) convertView.getTag();
			}

			// These only hide; since the flags never change after construction, a recycled row
			// never needs them shown again.
			if(bOcultarBase)
				holder.tv_base.setVisibility(View.GONE);

			if(bOcultarIVA)
				holder.tv_iva.setVisibility(TextView.GONE);

			if(bOcultarDto)
				holder.tv_dto.setVisibility(TextView.GONE);
			
			// Found on every call instead of through the holder.
			LinearLayout llContenido = (LinearLayout) convertView.findViewById(R.id.item_orden_reparacion_layout_contenido);
			ImageView iv_facturada = (ImageView) convertView.findViewById(R.id.item_orden_reparacion_facturada);
			ImageView iv_finalizada = (ImageView) convertView.findViewById(R.id.item_orden_reparacion_finalizada);
			ImageView iv_validada = convertView.findViewById(R.id.item_orden_reparacion_validada);

			String sObjeto = hmOrdenReparacion.get("FIELD_REPARACION_OBJETO").toString();
			String sModelo = hmOrdenReparacion.get("FIELD_REPARACION_MODELO").toString();
			// Series padded to 4 digits and number to 7, e.g. series "1" and document "523" give
			// "0001/0000523"; non-numeric text throws and stops binding here.
			String sDocumento = String.format("%04d", Integer.valueOf(
					hmOrdenReparacion.get(
							"FIELD_REPARACION_SERIE")
							.toString()))+ "/"
					+ String.format("%07d", Integer.valueOf(
							hmOrdenReparacion.get(
									"FIELD_REPARACION_DOCUMENTO")
									.toString()));
			String sFecha = hmOrdenReparacion.get(
					"FIELD_REPARACION_FECHA").toString();

			if(bOrdenFechaPrevista)
				sFecha = hmOrdenReparacion.get("FIELD_REPARACION_FECHA_PREVISTA").toString();

			String sSubcuenta = hmOrdenReparacion.get(
					"FIELD_REPARACION_SUBCUENTA").toString();
			String sSubcuentaNombre = hmOrdenReparacion.get(
					"FIELD_REPARACION_SUBCUENTA_NOMBRE").toString();

			// Boolean.valueOf is true only for "true" in any letter case, so "1" counts as
			// unsigned.
			boolean firmado = Boolean.valueOf(
					hmOrdenReparacion.get("FIELD_REPARACION_FIRMADA").toString());
			int iTipoFima = Integer.valueOf(
					hmOrdenReparacion.get("FIELD_REPARACION_TIPO_FIRMA").toString());

			double dBase = Double.parseDouble(hmOrdenReparacion.get("FIELD_REPARACION_BASE").toString());
			double dIva = Double.parseDouble(hmOrdenReparacion.get("FIELD_REPARACION_IVA").toString());
			double dDto = Double.parseDouble(hmOrdenReparacion.get("FIELD_REPARACION_DTO").toString());
			double dTotal = Double.parseDouble(hmOrdenReparacion.get("FIELD_REPARACION_TOTAL").toString());

			// Each amount is rounded to two decimals by ERPMobile.Redondear, formatted with the
			// shared doble2dec formatter, then joined with the euro sign through R.string.txt_suf.
			String sBase = ERPMobile.doble2dec.format(ERPMobile.Redondear(dBase,2));
			String sIva = ERPMobile.doble2dec.format(ERPMobile.Redondear(dIva, 2));
			String sDto = ERPMobile.doble2dec.format(ERPMobile.Redondear(dDto, 2));
			String sTotal = ERPMobile.doble2dec.format(ERPMobile.Redondear(dTotal, 2));

			sBase = mContext.getResources().getString(R.string.txt_suf, sBase, euro);
			sIva = mContext.getResources().getString(R.string.txt_suf, sIva, euro);
			sDto = mContext.getResources().getString(R.string.txt_suf, sDto, euro);
			sTotal = mContext.getResources().getString(R.string.txt_suf, sTotal, euro);

			int iTipo = Integer.parseInt(hmOrdenReparacion.get("FIELD_REPARACION_TIPO").toString());
			// Only the exact text "1" sets these flags; "true" or "1.0" count as false.
			boolean bFinalizada = hmOrdenReparacion.get("FIELD_REPARACION_FINALIZADA").toString().equals("1");
			boolean bFacturada = hmOrdenReparacion.get("FIELD_REPARACION_FACTURADA").toString().equals("1");
			boolean bValidada = hmOrdenReparacion.get("FIELD_REPARACION_VALIDADA").toString().equals("1");
			int iColor = Integer.parseInt(hmOrdenReparacion.get("FIELD_REPARACION_COLOR").toString());
			int iColorFuente = Integer.parseInt(hmOrdenReparacion.get("FIELD_REPARACION_COLOR_FUENTE").toString());

			String sTipoFac = hmOrdenReparacion.get("FIELD_REPARACION_TIPO_FAC").toString();
			String sSerieFac = hmOrdenReparacion.get("FIELD_REPARACION_SERIE_FAC").toString();
			String sDocumentoFac = hmOrdenReparacion.get("FIELD_REPARACION_DOCUMENTO_FAC").toString();

			// Hidden first each time so a recycled row does not keep an earlier order's icon.
			iv_finalizada.setVisibility(View.INVISIBLE);
			if(bFinalizada){
				iv_finalizada.setVisibility(View.VISIBLE);
			}

			iv_facturada.setVisibility(View.INVISIBLE);
			// A set invoiced flag shows the layout's own icon; otherwise invoice type 10 or 8 with
			// a series and document that are neither empty, "0" nor "-1" shows one of two bookmark
			// icons.
			if(bFacturada){
				iv_facturada.setVisibility(View.VISIBLE);
			} else if (sTipoFac.equals(String.valueOf(10))
					&& !sSerieFac.isEmpty() && !sSerieFac.equals("0") && !sSerieFac.equals("-1")
					&& !sDocumentoFac.isEmpty() && !sDocumentoFac.equals("0") && !sDocumentoFac.equals("-1")) {
				iv_facturada.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookmark_added_18));
				iv_facturada.setVisibility(View.VISIBLE);
			} else if (sTipoFac.equals(String.valueOf(8))
					&& !sSerieFac.isEmpty() && !sSerieFac.equals("0") && !sSerieFac.equals("-1")
					&& !sDocumentoFac.isEmpty() && !sDocumentoFac.equals("0") && !sDocumentoFac.equals("-1")) {
				iv_facturada.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bookmark_border_18));
				iv_facturada.setVisibility(View.VISIBLE);
			}

			iv_validada.setVisibility(View.INVISIBLE);
			if(bValidada){
				iv_validada.setVisibility(View.VISIBLE);
			}
			
			// Three label forms: no object gives label plus dash; object without model gives label
			// plus object; both give label, object, dash and model, built by nesting txt_suf.
			if (sObjeto.isEmpty()) {				
				String sObjeto2 = mContext.getResources().getString(R.string.txt_suf, this.objeto, this.guion);
				holder.tv_objeto.setText(sObjeto2);
			} else if (sModelo.isEmpty()) {
				String sObjeto2 = mContext.getResources().getString(R.string.txt_suf, this.objeto, sObjeto);
				holder.tv_objeto.setText(sObjeto2);
			}else {
				String sObjeto2 = mContext.getResources().getString(R.string.txt_suf, this.objeto, sObjeto);
				sObjeto2 = mContext.getResources().getString(R.string.txt_suf, sObjeto2, this.guion);
				sObjeto2 = mContext.getResources().getString(R.string.txt_suf, sObjeto2, sModelo);
				holder.tv_objeto.setText(sObjeto2);
			}
			
			
			holder.tv_documento.setText(sDocumento);
			holder.tv_fecha.setText(sFecha);

			// Visibility restored before the check because a recycled row may have it GONE; shown
			// only when the code is set, though the text uses the account name.
			holder.tv_subcta.setVisibility(View.VISIBLE);
			if (sSubcuenta.isEmpty()) {
				holder.tv_subcta.setVisibility(View.GONE);
			} else {
				String sSubcuentaStr = mContext.getResources().getString(R.string.txt_suf, this.subcuenta, sSubcuentaNombre);
				holder.tv_subcta.setText(sSubcuentaStr);
			}


			
			holder.tv_base.setText(sBase);
			holder.tv_iva.setText(sIva);
			holder.tv_dto.setText(sDto);
			holder.tv_total.setText(sTotal);
			
			// -1 means no custom colour; otherwise only RGB is kept and alpha set to 55, e.g.
			// 0xFFFF0000 becomes argb(55,255,0,0), a faint red tint, with dark grey while pressed.
			if (iColor != -1) {
		
				int red = Color.red(iColor);
				int green = Color.green(iColor);
				int blue = Color.blue(iColor);
				
				int color_fondo = Color.argb(55, red, green, blue);
				
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(color_fondo);
				
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed},
		    	        new ColorDrawable(Color.DKGRAY));
				states.addState(new int[] {}, gd);
				
				llContenido.setBackgroundDrawable(states);

			}else{
				// Orders without a colour get the shared row selector, which also replaces any
				// tint left on a recycled row.
				llContenido.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_listview_row));
			}
					
			// Reset to black before the optional font colour so recycled rows lose a previous
			// order's colour.
			holder.tv_objeto.setTextColor(Color.BLACK);
			holder.tv_documento.setTextColor(Color.BLACK);
			holder.tv_fecha.setTextColor(Color.BLACK);
			holder.tv_subcta.setTextColor(Color.BLACK);
			holder.tv_base.setTextColor(Color.BLACK);
			holder.tv_iva.setTextColor(Color.BLACK);
			holder.tv_dto.setTextColor(Color.BLACK);
			holder.tv_total.setTextColor(Color.BLACK);
			
			if(iColorFuente!=-1){
				int red = Color.red(iColorFuente);
				int green = Color.green(iColorFuente);
				int blue = Color.blue(iColorFuente);
			
				// Alpha forced to 255 so the text is opaque whatever alpha the stored colour had.
				int color_fuente = Color.argb(255, red, green, blue);
			
				holder.tv_objeto.setTextColor(color_fuente);
				holder.tv_documento.setTextColor(color_fuente);
				holder.tv_fecha.setTextColor(color_fuente);
				holder.tv_subcta.setTextColor(color_fuente);
				
				holder.tv_base.setTextColor(color_fuente);
				holder.tv_iva.setTextColor(color_fuente);
				holder.tv_dto.setTextColor(color_fuente);
				holder.tv_total.setTextColor(color_fuente);
			}

				
			// Reset to normal so a recycled row does not keep bold or italic from an earlier
			// order.
			holder.tv_objeto.setTypeface(null, Typeface.NORMAL);	
			holder.tv_documento.setTypeface(null, Typeface.NORMAL);	
			holder.tv_fecha.setTypeface(null, Typeface.NORMAL);		
			holder.tv_subcta.setTypeface(null, Typeface.NORMAL);
			holder.tv_base.setTypeface(null, Typeface.NORMAL);
			holder.tv_iva.setTypeface(null, Typeface.NORMAL);
			holder.tv_dto.setTypeface(null, Typeface.NORMAL);
			holder.tv_total.setTypeface(null, Typeface.NORMAL);

			// Order type 74 is shown bold italic and 73 bold; every other type stays normal.
			if (iTipo==74) {					
				holder.tv_objeto.setTypeface(null, Typeface.BOLD_ITALIC);	
				holder.tv_documento.setTypeface(null, Typeface.BOLD_ITALIC);	
				holder.tv_fecha.setTypeface(null, Typeface.BOLD_ITALIC);		
				holder.tv_subcta.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_base.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_iva.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_dto.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_total.setTypeface(null, Typeface.BOLD_ITALIC);
			}else if (iTipo==73) {
				holder.tv_objeto.setTypeface(null, Typeface.BOLD);	
				holder.tv_documento.setTypeface(null, Typeface.BOLD);	
				holder.tv_fecha.setTypeface(null, Typeface.BOLD);		
				holder.tv_subcta.setTypeface(null, Typeface.BOLD);
				holder.tv_base.setTypeface(null, Typeface.BOLD);
				holder.tv_iva.setTypeface(null, Typeface.BOLD);
				holder.tv_dto.setTypeface(null, Typeface.BOLD);
				holder.tv_total.setTypeface(null, Typeface.BOLD);
			}

			// FIRMADO
			if(firmado){
				holder.iv_firma.setVisibility(View.VISIBLE);

				// Signature type 1 tints the icon red; any other type tints it dark green.
				if(iTipoFima == 1)
					holder.iv_firma.setColorFilter(mContext.getResources().getColor(R.color.rojo));
				else
					holder.iv_firma.setColorFilter(mContext.getResources().getColor(R.color.verde_oscuro_mas));
			}else{
				holder.iv_firma.setVisibility(View.INVISIBLE);
			}

		}catch (Exception e) {
			// Any failed parse or missing key ends binding here; the row is returned with the
			// values set so far.
			Log.e("ERPMobile", "Error en OrdenesReparacionExpandableAdapter getChildView", e);
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int i, int i1) {
		// Every child row is selectable, so child click listeners receive taps on orders.
		return true;
	}

}

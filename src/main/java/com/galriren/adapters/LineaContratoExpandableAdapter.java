/*
 * Feeds an expandable list of contract lines where each line in the list is one group and every
 * group has exactly one child. getGroupView builds a compact summary row with code, description,
 * state, next renewal, quantity and effective price, tinted with the line's colour. getChildView
 * builds a detail panel for the same line with description, dates, periodicity, tariff price and
 * discounts. Both views are recycled through holder objects stored as the view tag, and both
 * format values with the shared ERPMobile date and decimal formatters. Any exception while binding
 * is logged, and the view is returned as far as it had been built.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.galriren.clases.TLineaContrato;
import com.galriren.erp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LineaContratoExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * The caller's list is kept as given, not copied, so a group position indexes it directly in
	 * both view builders.
	 */
	private ArrayList<TLineaContrato> lineas;
	private LayoutInflater mInflater;
	/**
	 * Used only to load the default row selector when a line has no colour of its own.
	 */
	private Context mContext;
	
	public LineaContratoExpandableAdapter(Context context , ArrayList<TLineaContrato> lineasContrato){
        mInflater = LayoutInflater.from(context);
        lineas = lineasContrato;		
        mContext = context;					
	}
	
	@Override
	public int getGroupCount() {
		return lineas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition){		
		// Every contract line has exactly one detail child, so every group can expand, and
		// getGroupView relies on this to always show the arrow.
		return 1;					
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition){
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are all 0 and hasStableIds returns false, so the list never tracks rows by id.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {	
		ViewParentHolder holder;
		SimpleDateFormat stdDate;
		TLineaContrato linea;		
		
		try{
			linea=lineas.get(groupPosition);
			stdDate=ERPMobile.dateFormat;
			if (convertView == null) {
				holder = new ViewParentHolder();
				// The summary row layout and its holder fields are set up only when the parent is
				// the contract lines list.
				if (parent.getId()==R.id.contrato_lv_lineascontrato){
					convertView = mInflater.inflate(R.layout.item_linea_contrato, null);
				    holder.iv_indicator  = (ImageView) convertView.findViewById(R.id.item_linea_contrato_iv_indicator);
				    holder.tv_codigo     = (TextView) convertView.findViewById(R.id.item_linea_contrato_tv_codigo);
					holder.tv_articulo   = (TextView) convertView.findViewById(R.id.item_linea_contrato_tv_articulo);
					holder.tv_estado     = (TextView) convertView.findViewById(R.id.item_linea_contrato_tv_estado);
				    holder.tv_prox_renov = (TextView) convertView.findViewById(R.id.item_linea_contrato_tv_renovacion);
				    holder.tv_cantidad   = (TextView) convertView.findViewById(R.id.item_linea_contrato_tv_cantidad);				    
				    holder.tv_pvp_ud     = (TextView) convertView.findViewById(R.id.item_linea_contrato_tv_precio_efectivo);				    		    
			    }
				// Storing the holder as the tag lets recycled views skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewParentHolder) convertView.getTag();
			}	
			holder.tv_codigo.setText(linea.getArticulo().getArticulo_());
			holder.tv_articulo.setText(linea.getArticulo_descripcion());
			holder.tv_estado.setText(linea.getEstado_());
			// An empty state is shown as a dash, overwriting the blank text set just above.
			if (linea.getEstado_().equals(""))
				holder.tv_estado.setText("-");
			
			LinearLayout llContenido = (LinearLayout) convertView.findViewById(R.id.item_linea_contrato_layout);	        
	        
	        // A colour of -1 means the line has none; otherwise only its RGB is kept under a fixed
	        // alpha of 55. For example, colour 0xFF3366CC gives argb(55, 51, 102, 204), about 22%
	        // opaque.
	        if (linea.getColor() != -1){
	        	int red   = Color.red(linea.getColor());
	            int green = Color.green(linea.getColor());
	            int blue  = Color.blue(linea.getColor());
	            int color_fondo = Color.argb( 55, red, green, blue);

	            GradientDrawable gd = new GradientDrawable();	            
	            gd.setColor(color_fondo);	            
	            
	            StateListDrawable states = new StateListDrawable();
	            states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.DKGRAY));
	            // The empty state set matches every state, so it must be added after the pressed
	            // state; StateListDrawable uses the first entry that matches.
	            states.addState(new int[] {  }, gd);	            
	            llContenido.setBackgroundDrawable(states); 
	        }
	        else{	        	
	        	// Resetting to the default selector stops a recycled view from keeping another
	        	// line's tint.
	        	llContenido.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_listview_row));
	        }
			
			holder.tv_prox_renov.setText(stdDate.format(linea.getFecha_renovacion()));
			holder.tv_cantidad.setText(ERPMobile.decimalformat.format(linea.getCantidad()));
			holder.tv_pvp_ud.setText(ERPMobile.decimalformat.format(linea.getPrecio_efectivo()));
			
			// getChildrenCount always returns 1, so the arrow is always visible: up when expanded,
			// down when collapsed.
			if (getChildrenCount(groupPosition) > 0 ){
				holder.iv_indicator.setVisibility(View.VISIBLE);
				holder.iv_indicator.setImageResource((isExpanded ? R.drawable.ic_keyboard_arrow_up_black_36dp : R.drawable.ic_keyboard_arrow_down_black_36dp));
			} 
			else holder.iv_indicator.setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			// If the failure happens before a view is inflated, the null convertView is returned.
			Log.e("ERPMobile", "Error en LineaContratoExpandableAdapter::getGroupView", e);
		}
		
		return convertView;
	}

	class ViewParentHolder{		
		ImageView iv_indicator;
		TextView tv_codigo;
		TextView tv_articulo;
		TextView tv_estado;
		TextView tv_cantidad;
		TextView tv_prox_renov;
		TextView tv_pvp_ud;						
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {		
		ViewChildHolder holder;
		TLineaContrato linea;		
		
		try{
			linea=lineas.get(groupPosition);
			if (convertView == null) {					
			    // The detail layout is inflated the same way for any parent, unlike the group row.
			    convertView = mInflater.inflate(R.layout.item_linea_contrato_completa, null);			    
			    holder = new ViewChildHolder();
			    holder.tv_descripcion    = (TextView) convertView.findViewById(R.id.lineacontrato_tv_descripcion);
			    holder.tv_estado         = (TextView) convertView.findViewById(R.id.lineacontrato_tv_estado);
			    holder.tv_periodicidad   = (TextView) convertView.findViewById(R.id.lineacontrato_tv_periodicidad);
			    holder.tv_prox_renovacion= (TextView) convertView.findViewById(R.id.lineacontrato_tv_prox_renovacion);
			    holder.tv_fecha_compra   = (TextView) convertView.findViewById(R.id.lineacontrato_tv_fecha_compra);
			    holder.tv_fecha_baja     = (TextView) convertView.findViewById(R.id.lineacontrato_tv_fecha_baja);
			    holder.tv_fecha_inicio   = (TextView) convertView.findViewById(R.id.lineacontrato_tv_fecha_inicio);
			    holder.tv_motivo_baja    = (TextView) convertView.findViewById(R.id.lineacontrato_tv_motivo_baja);
			    
			    holder.tv_cantidad       = (TextView) convertView.findViewById(R.id.lineacontrato_tv_cantidad);
			    holder.tv_precio_tarifa  = (TextView) convertView.findViewById(R.id.lineacontrato_tv_precio_tarifa);
			    holder.tv_precio_efectivo= (TextView) convertView.findViewById(R.id.lineacontrato_tv_precio_efectivo);
			    holder.tv_dto_inicial    = (TextView) convertView.findViewById(R.id.lineacontrato_tv_dto_inicial);
			    holder.tv_dto1           = (TextView) convertView.findViewById(R.id.lineacontrato_tv_dto1);
			    holder.tv_dto2           = (TextView) convertView.findViewById(R.id.lineacontrato_tv_dto2);
			    holder.tv_dto3           = (TextView) convertView.findViewById(R.id.lineacontrato_tv_dto3);
			    holder.tv_dto4           = (TextView) convertView.findViewById(R.id.lineacontrato_tv_dto4);
			    
			    convertView.setTag(holder);		    
			} 
			else holder = (ViewChildHolder) convertView.getTag();
			
	        // The two article data fields are shown on two lines of one text view.
	        String texto_descr = linea.getArticulo_dato1() + "\n" + linea.getArticulo_dato2();
	        holder.tv_descripcion.setText(texto_descr);
	        String texto_estado = linea.getEstado_();	        	
	        String texto_motivo_baja = linea.getEstado();
	        // The state text joins getEstado_ and getEstado, and is shown only when getEstado is
	        // not empty; otherwise a dash replaces it.
	        if (!texto_motivo_baja.equals("")) holder.tv_estado.setText(texto_estado + " - " + texto_motivo_baja);
	        else holder.tv_estado.setText("-");
			
	        // Periodicity holds a day count as text; when it is not a number the raw text is shown
	        // unchanged.
	        String texto_periodicidad = linea.getPeriodicidad();
	        int iDias = 0;
	        
	    	try {
				iDias=Integer.valueOf(linea.getPeriodicidad());				
			} catch (Exception e) {
				// A parse failure counts as 0, which skips the conversion below.
				iDias = 0;
			}
	        
			if (iDias != 0){
				
				// Any value under 30, including negatives, is shown in days. For example, 15 gives
				// "15 Días".
				if (iDias < 30 ){
					texto_periodicidad = String.valueOf(iDias) + " D\u00edas";
				}
				// This is a separate if, but its range does not overlap the one above, so only one
				// label is chosen. Integer division truncates: 45 becomes 1 "Mes", 90 becomes 3
				// "Meses", 364 becomes 12 "Meses".
				if ( (iDias > 29) && (iDias < 365) ){
					iDias = iDias/30;
					texto_periodicidad = String.valueOf(iDias) + " Mes";
					if (iDias > 1)
						texto_periodicidad = String.valueOf(iDias) + " Meses";
				}
				else if (iDias >= 365){
					iDias = iDias/365;
					texto_periodicidad = String.valueOf(iDias) + " A\u00f1o";
					if (iDias > 1)
						texto_periodicidad = String.valueOf(iDias) + " A\u00f1os";
				}			
			}
			
			holder.tv_periodicidad.setText(texto_periodicidad);
			
	        // 31/12/1899 stands for an empty date
	        Date fechaBlanco = ERPMobile.dateFormat.parse("31/12/1899");
	        // Only dates after the blank marker are written. Otherwise the field is cleared,
	        // so a recycled view never shows a date from another line.
	        if (fechaBlanco.compareTo(linea.getFecha_renovacion()) < 0 ) 
	        	holder.tv_prox_renovacion.setText(ERPMobile.dateFormat.format(linea.getFecha_renovacion()));
	        else holder.tv_prox_renovacion.setText("");
	        if (fechaBlanco.compareTo(linea.getFecha_compra()) < 0 ) 
	        	holder.tv_fecha_compra.setText(ERPMobile.dateFormat.format(linea.getFecha_compra()));	        
	        else holder.tv_fecha_compra.setText("");
	        if (fechaBlanco.compareTo(linea.getFecha_baja()) < 0 ) 
	        	holder.tv_fecha_baja.setText(ERPMobile.dateFormat.format(linea.getFecha_baja()));	        
	        else holder.tv_fecha_baja.setText("");
	        if (fechaBlanco.compareTo(linea.getFecha_inicio()) < 0 ) 
	        	holder.tv_fecha_inicio.setText(ERPMobile.dateFormat.format(linea.getFecha_inicio()));
	        else holder.tv_fecha_inicio.setText("");
	        
			// The tariff price comes from the article's tariff keyed "1", not from the contract
			// line.
			double dTarifa = linea.getArticulo().getTarifa("1").getdBaseTarifa();

			// Unlike the state and the dates, the text is set directly, with no check for an empty
			// value.
			holder.tv_motivo_baja.setText(linea.getMotivo_baja());
			holder.tv_cantidad.setText(ERPMobile.decimalformat.format(linea.getCantidad()));
			holder.tv_precio_tarifa.setText(ERPMobile.decimalformat.format(dTarifa) + " \u20ac");
			holder.tv_precio_efectivo.setText(ERPMobile.decimalformat.format(linea.getPrecio_efectivo()) + " \u20ac");
			
			// The initial discount and the four follow-on discounts are shown with a percent sign
			// after the shared decimal format.
			holder.tv_dto_inicial.setText(ERPMobile.decimalformat.format(linea.getPor_dto_ini()) + "%");			
			holder.tv_dto1.setText(ERPMobile.decimalformat.format(linea.getPor_dto1()) + "%");
			holder.tv_dto2.setText(ERPMobile.decimalformat.format(linea.getPor_dto2()) + "%");
			holder.tv_dto3.setText(ERPMobile.decimalformat.format(linea.getPor_dto3()) + "%");
			holder.tv_dto4.setText(ERPMobile.decimalformat.format(linea.getPor_dto4()) + "%");
			
		}catch(Exception e){
			// The panel keeps whatever fields were already set before the failure.
			Log.e("ERPMobile", "Error en getChildView", e);			
		}
		
		return convertView;
	}
	
	class ViewChildHolder{
	    TextView tv_descripcion;
	    TextView tv_estado;
	    TextView tv_periodicidad;
	    TextView tv_prox_renovacion;
	    TextView tv_fecha_compra;
	    TextView tv_fecha_baja;
	    TextView tv_fecha_inicio;
	    TextView tv_motivo_baja;
	    
	    TextView tv_cantidad;
	    TextView tv_precio_tarifa;
	    TextView tv_precio_efectivo;
	    TextView tv_dto_inicial;
	    TextView tv_dto1;
	    TextView tv_dto2;
	    TextView tv_dto3;
	    TextView tv_dto4;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {		
		// Detail panels cannot be selected, so tapping them does nothing in the list.
		return false;
	}
		
	/**
	 * These three are not BaseExpandableListAdapter callbacks; they give callers access to lines
	 * by position.
	 */
	public int getCount() {
		return lineas.size();			
	}

	public TLineaContrato getItem(int position) {
		return lineas.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
}

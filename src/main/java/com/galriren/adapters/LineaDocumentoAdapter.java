/*
 * Binds document lines to rows of one of two lists, the document lines list or the warehouse slip
 * list, choosing the layout by the parent's id. The constructor reads three display preferences
 * once; they decide whether auxiliary units, the discount as a percentage and the box count are
 * shown. getView reads every value from the line first, then inflates a layout and caches a
 * ViewHolder, then sets the texts and visibility. When the chosen layout lacks a field, a detached
 * TextView stands in for it, so the same binding code works for both layouts. When an exception is
 * thrown, the row is hidden instead of failing.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TLineaDocumento;
import com.galriren.erp.R;

import java.util.ArrayList;

public class LineaDocumentoAdapter extends BaseAdapter {	
	private ArrayList<TLineaDocumento> lineas;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * These three flags are read only in the constructor, so a changed preference takes effect
     * only in a new adapter.
     */
    private boolean bMostrarUdsAux=false;
    private boolean bMostrarPorcentajeDto=false;
    private boolean bMostrarCajas=false;
    
    public LineaDocumentoAdapter(Context contextAux, ArrayList<TLineaDocumento> lineasDelDocumento){
        mInflater = LayoutInflater.from(contextAux);
        context = contextAux;
        lineas = lineasDelDocumento;

        String keyMostrarUdsAux =context.getResources().getString(R.string.key_mostrar_uds_aux); 
        bMostrarUdsAux = ERPMobile.bdPrefs.getBoolean(keyMostrarUdsAux, false);

        // This key is read through ERPMobile.context, not the context passed in, but it is looked
        // up in the same preference store.
        String keyMostrarPorcentajeDTO=ERPMobile.context.getResources().getString(R.string.key_mostrar_porcentaje_dto);
        bMostrarPorcentajeDto = ERPMobile.bdPrefs.getBoolean(keyMostrarPorcentajeDTO, false);
        
        String keyMostrarCajas=context.getResources().getString(R.string.key_mostrar_cajas);
        bMostrarCajas = ERPMobile.bdPrefs.getBoolean(keyMostrarCajas, false);
    }
    
    class ViewHolder {
        TextView tv_articulo;
        TextView tv_cajas;
        TextView tv_cantidad;        
        TextView tv_cantidad_aux;
        TextView tv_stock_teorico;
        TextView tv_stock_real;
        TextView tv_pvp;
        TextView tv_dto;
        TextView tv_total;        
        LinearLayout ll_icono;        
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
        ViewHolder holder;

        try{
            // The row label is the article code and the line concept joined by a dash.
            String articulo= lineas.get(position).getArticulo().getArticulo_() + "-" + lineas.get(position).getConcepto();
            
            boolean magnitudCajas=false;
            
            // An article without a magnitude is treated as not counted in boxes.
            if (lineas.get(position).getArticulo().getMagnitud() != null)
            	magnitudCajas=lineas.get(position).getArticulo().getMagnitud().isPorCajas();
            
            double factor=lineas.get(position).getArticulo().getFactorventa();
            
    		int tipo = lineas.get(position).getTipo_();
    		double cantidad=lineas.get(position).getCantidad();
    		// Starts equal to the quantity and is scaled by the sale factor further down when the
    		// article is counted in boxes.
    		double cantidad_factor=lineas.get(position).getCantidad();
    		double cantidad_aux=lineas.get(position).getCantidad_aux();
    		double pvp=lineas.get(position).getPrecio();
    		double dto=lineas.get(position).getImp_dto();
    		// With the percentage preference on, dto holds the discount percentage instead of the
    		// discount amount.
    		if (bMostrarPorcentajeDto) dto=lineas.get(position).getPor_dto();
    				
    		lineas.get(position).getTotal();
    		// The base amount, not the total, fills the total column.
    		double base=lineas.get(position).getBase();  
    		
    		double stock_real=lineas.get(position).getStock_final();  
    		double stock_teorico=lineas.get(position).getStock_inicial();
    		
    		boolean bEnOferta=false;
    		
    		if (lineas.get(position).getCodigo_oferta() != 0) bEnOferta=true;
            
            // A recycled view is reused only when its tag is a ViewHolder. The plain View returned
            // after an error has no tag, so it is replaced by a freshly inflated row.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();
                if (parent.getId()==R.id.documento_lv_lineasdocumento){
                    convertView = mInflater.inflate(R.layout.item_linea_documento, null);        
                    holder.ll_icono=(LinearLayout)convertView.findViewById(R.id.item_linea_documento_layout_icono);            
                    holder.tv_articulo = (TextView) convertView.findViewById(R.id.item_linea_documento_tv_articulo);
                    holder.tv_cajas=(TextView) convertView.findViewById(R.id.item_linea_documento_tv_cajas);
                    holder.tv_cantidad = (TextView) convertView.findViewById(R.id.item_linea_documento_tv_cantidad);
                    holder.tv_cantidad_aux= (TextView) convertView.findViewById(R.id.item_linea_documento_tv_cantidad_aux);
                    holder.tv_pvp      = (TextView) convertView.findViewById(R.id.item_linea_documento_tv_pvp);
                    holder.tv_dto      = (TextView) convertView.findViewById(R.id.item_linea_documento_tv_dto);
                    holder.tv_total    = (TextView) convertView.findViewById(R.id.item_linea_documento_tv_total);
                    // The document layout has no stock columns, so detached views take those texts
                    // and never appear.
                    holder.tv_stock_teorico  = new TextView(convertView.getContext());
                    holder.tv_stock_real = new TextView(convertView.getContext());
                } 
                
                else if (parent.getId()==R.id.parte_almacen_lv_lineasdocumento){
                    convertView = mInflater.inflate(R.layout.item_linea_parte_almacen, null);            
                    holder.ll_icono=(LinearLayout)convertView.findViewById(R.id.item_linea_parte_almacen_layout_icono);            
                    holder.tv_articulo = (TextView) convertView.findViewById(R.id.item_linea_parte_almacen_tv_articulo);
                    
                    // The warehouse layout has no box, auxiliary quantity, price, discount or
                    // total columns, so detached views stand in for them.
                    holder.tv_cajas=new TextView(context); 
                    
                    holder.tv_cantidad = (TextView) convertView.findViewById(R.id.item_linea_parte_almacen_tv_cantidad);
                    holder.tv_cantidad_aux = new TextView(context); 
                    
                    holder.tv_stock_teorico  = (TextView) convertView.findViewById(R.id.item_linea_parte_almacen_tv_stock_teorico);
                    holder.tv_stock_real = (TextView) convertView.findViewById(R.id.item_linea_parte_almacen_tv_stock_real);
                      
                    // These visibilities are set only when a row is first inflated, from the type
                    // of the line being bound at that moment. Types 21 and 71 with inventory stock
                    // type "1" (default "2") hide quantity and theoretical stock; types 20 and 70
                    // hide only quantity.
                    if ( ( tipo == 21 || tipo == 71 ) 
                  		&& ERPMobile.bdPrefs.getString("inventario_tipo_stock","2").equals("1")){
                    	holder.tv_cantidad.setVisibility(View.GONE);
                    	holder.tv_stock_teorico.setVisibility(View.GONE);
                    }else if ( tipo == 20 || tipo == 70 ){
                    	holder.tv_cantidad.setVisibility(View.GONE);
                    }
                    
                    holder.tv_pvp = new TextView(convertView.getContext());
                    holder.tv_dto = new TextView(convertView.getContext());
                    holder.tv_total = new TextView(convertView.getContext());
                }        
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.tv_articulo.setText(articulo);
            
            // The icon is hidden first so that a recycled row does not keep another line's offer
            // icon.
            holder.ll_icono.setVisibility(View.GONE);
            if (bEnOferta) holder.ll_icono.setVisibility(View.VISIBLE);   
            
            // The box column shows the raw quantity with two decimals, and is visible only when
            // the box preference is on.
            holder.tv_cajas.setText(ERPMobile.doble2dec.format(cantidad)); 
            holder.tv_cajas.setVisibility(View.GONE);
            if (bMostrarCajas) holder.tv_cajas.setVisibility(View.VISIBLE);
            
            // For box-counted articles the shown quantity is boxes times the sale factor: 3 boxes
            // with a factor of 12 show 36. A factor of 0 leaves the raw quantity.
            if ( (magnitudCajas) && (factor!=0) ) cantidad_factor=cantidad*factor;
            
            holder.tv_cantidad.setText(ERPMobile.decimalformat.format(cantidad_factor));
            // With boxes shown, the quantity switches to the two-decimal formatter.
            if (bMostrarCajas) holder.tv_cantidad.setText(ERPMobile.doble2dec.format(cantidad_factor));
            
            holder.tv_cantidad_aux.setText(ERPMobile.decimalformat.format(cantidad_aux));   
            holder.tv_cantidad_aux.setVisibility(View.GONE);
            // Auxiliary units are shown only for line types 8, 79, 9 and 80, and only when their
            // preference is on.
            if ( ( tipo==8 || tipo==79 || tipo==9 || tipo==80 ) && bMostrarUdsAux) holder.tv_cantidad_aux.setVisibility(View.VISIBLE);     
            
            holder.tv_stock_teorico.setText(ERPMobile.decimalformat.format(stock_teorico));
            holder.tv_stock_real.setText(ERPMobile.decimalformat.format(stock_real));
            holder.tv_dto.setText(ERPMobile.decimalformat.format(dto));
            // As a percentage, the discount is formatted with doble0dec and given a percent sign.
            if(bMostrarPorcentajeDto) holder.tv_dto.setText(ERPMobile.doble0dec.format(dto) + "%");
            
            holder.tv_pvp.setText(ERPMobile.decimalformat.format(pvp)); 
            holder.tv_total.setText(ERPMobile.decimalformat.format(base));
            // A recycled row may have been hidden by an earlier error, so a row that binds without
            // error is made visible again.
            convertView.setVisibility(View.VISIBLE);
            
        }
        catch(Exception e){
            Log.e("ERPMobile", "Error en LineaDocumentoAdapter::getView ", e);
            // When no view existed yet, a blank untagged View is returned so the list still gets a
            // non-null row.
            if (convertView == null) convertView = new View(context);
            convertView.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
		
	}

	@Override
	public int getCount() {		
		return lineas.size();
	}

	@Override
	public TLineaDocumento getItem(int position) {	
		return lineas.get(position);
	}

	/**
	 * Same lookup as getItem, under a name typed to the line class.
	 */
	public TLineaDocumento getLineaDocumento(int position) {		
		return lineas.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// The position doubles as the id.
		return position;
	}

}

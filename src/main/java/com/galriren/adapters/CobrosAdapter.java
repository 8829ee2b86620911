/*
 * Backs a list view of account movements, turning each TMovimientoCartera into a row that shows
 * the client, date, document text, description and the debe and haber amounts. getView reads each
 * row's movement together with the movement just before it in the same list. When both share a
 * client id, the client line and the top separator are hidden, so consecutive rows of one client
 * read as one block. Strike-through and text colour are then chosen from the movement's type,
 * subtype, flags and amounts. The three total methods walk the same list and return their sums in
 * a map keyed by name.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CobrosAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<TMovimientoCartera> listaMovimientosCartera;
	private Context context;
	private boolean bAgrupado;

	public CobrosAdapter(Context contextAux,ArrayList<TMovimientoCartera> movimientosCartera) {
		super();
		mInflater = LayoutInflater.from(contextAux);
		// The caller's list is kept by reference, not copied, so getCount, getView and the totals
		// all work on its current contents.
		this.listaMovimientosCartera = movimientosCartera;
		context = contextAux;
	}

    /**
     * The row count is the list size; an empty list gives zero rows.
     */
    public int getCount() {
        return listaMovimientosCartera.size();
    }

    public void setAgrupado(boolean bAgrupadoAux){
    	bAgrupado = bAgrupadoAux;
    }
    
    public TMovimientoCartera getItem(int position) {
    	TMovimientoCartera mov = listaMovimientosCartera.get(position);
        return mov;
    }

    /**
     * The position doubles as the id, so an id follows the row slot rather than the movement if
     * the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Returns three sums under the keys debe, haber and cantidad. debe adds up every line. haber
     * adds only lines whose subtipo does not contain PENDIENTE. cantidad is that haber minus all
     * debe. Example: a line with debe 100 and haber 40 gives cantidad -60, but if its subtipo
     * contains PENDIENTE the 40 is skipped and cantidad is -100.
     */
    public HashMap<String,Double> getTotales(){
 	   Iterator<TMovimientoCartera> iter= listaMovimientosCartera.iterator();
 	   HashMap<String,Double> totales = new HashMap<String, Double>();
 	   Double cantidad = 0D;
 	   Double debe = 0D;
 	   Double haber = 0D;
 	   while(iter.hasNext()){
 		  TMovimientoCartera linea = iter.next();
 		  debe += linea.getDebe();
 		  cantidad -= linea.getDebe();
 		  
 		  // Pending lines still count toward debe and cantidad through the two lines above; only
 		  // their haber is left out.
 		  if (linea.getSubtipo().contains("PENDIENTE")){
 			  
 		  } else{
 			  haber += linea.getHaber();
 			  cantidad += linea.getHaber();
 		  }

 
   	   }    
 	   totales.put("cantidad",cantidad);
 	   totales.put("debe",debe);
 	   totales.put("haber",haber);
 	   return totales;
 	}
 
 /**
  * Sums debe over every line and returns it under the single key cantidad; an empty list yields
  * 0.0.
  */
 public HashMap<String,Double> getTotalDebe(){
 	   Iterator<TMovimientoCartera> iter= listaMovimientosCartera.iterator();
 	   HashMap<String,Double> totales = new HashMap<String, Double>();
 	   Double cantidad = 0D;
 	   while(iter.hasNext()){
 		  TMovimientoCartera linea = iter.next();
 		  
 		  cantidad += linea.getDebe();
	   }
 	   totales.put("cantidad",cantidad);
 	  return totales;
 	}
 
 /**
  * Works like getTotalDebe but for haber. Every line is added, pending or not, so this sum can
  * exceed the haber key of getTotales.
  */
 public HashMap<String,Double> getTotalHaber(){
 	   Iterator<TMovimientoCartera> iter= listaMovimientosCartera.iterator();
 	   HashMap<String,Double> totales = new HashMap<String, Double>();
 	   Double cantidad = 0D;
 	   while(iter.hasNext()){
 		  TMovimientoCartera linea = iter.next();
 		  
 		  cantidad += linea.getHaber();
	   }
 	   totales.put("cantidad",cantidad);

 	  return totales;
 	}
	 
    /**
     * Binds one row. Any exception in the body is logged and shown in a toast, and convertView is
     * returned in whatever state it reached.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
    	TMovimientoCartera movimientoCartera = listaMovimientosCartera.get(position);
    	try{
	       	String nombreCliente = movimientoCartera.getCliente().getCodCliMostrar() + "-" +
	      										movimientoCartera.getCliente().getNombreAMostrar();
	       	String sTextoDocumento = movimientoCartera.getTextoDocumento();
	
	       	// Stays 0 for the first row, where get(position - 1) throws and the catch below
	       	// absorbs it, so the first row's client is compared against 0.
	       	int iClienteAnt = 0;
	       	try{
		       	TMovimientoCartera movimientoCartera_ant = listaMovimientosCartera.get(position-1);
		       	if (movimientoCartera_ant != null){
		       		iClienteAnt = movimientoCartera_ant.getCliente_();
	       		    int iTipoDocAnt = movimientoCartera_ant.getTipoDoc_();
		       		int iSerieAnt = movimientoCartera_ant.getSerie_();
		       		int iDocAnt= movimientoCartera_ant.getDocumento_();
		       	}
	       	}catch(Exception ex){
	       		// Primer elemento: no hay movimiento anterior
	       	}
        	
	       	ViewHolder holder;
	       	// A fresh row is inflated and its six TextViews are cached. A recycled row reuses the
	       	// holder stored in its tag, which is why every field below is overwritten on each
	       	// call.
	       	if (convertView == null) {
	           	holder = new ViewHolder();         	
	           	convertView = mInflater.inflate(R.layout.item_cobros_cobro, null);
	        	holder.tv_cliente = (TextView) convertView.findViewById(R.id.item_cobro_tv_cliente);
	        	holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_cobro_tv_fecha);
	        	holder.tv_factura = (TextView) convertView.findViewById(R.id.item_cobro_tv_factura);
	        	holder.tv_descripcion = (TextView) convertView.findViewById(R.id.item_cobro_tv_descripcion);
	        	holder.tv_debe = (TextView) convertView.findViewById(R.id.item_cobro_tv_debe);
	        	holder.tv_haber = (TextView) convertView.findViewById(R.id.item_cobro_tv_haber);
	       			       	
	            convertView.setTag(holder);
	       	} else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	       	
	       	// Visibility is reset to visible before the test because a recycled view may still
	       	// carry the hidden state of an earlier row. Example: client ids 5, 5, 7 show the
	       	// client on rows 0 and 2, while row 1 hides it and drops its separator.
	       	try{
	       		TextView tvCliente = (TextView) convertView.findViewById(R.id.item_cobro_tv_cliente);
	       		// The separator is not in the holder, so it is looked up on every call.
	       		View llSeparador = convertView.findViewById(R.id.item_cobro_layout_separator_inicio);
		       	tvCliente.setVisibility(View.VISIBLE);
		       	llSeparador.setVisibility(View.VISIBLE);
		        if (movimientoCartera.getCliente_() == iClienteAnt) {
		        	tvCliente.setVisibility(View.INVISIBLE);
		        	llSeparador.setVisibility(View.GONE);
		        }		       		
	       	}catch (Exception e){
	       	}
	
			// Debe and haber go through the same shared formatter, so the equality test below
			// compares the displayed text rather than the raw doubles.
			SimpleDateFormat stdDate=ERPMobile.dateFormat;
		    DecimalFormat d2f=ERPMobile.doble2dec;
		                
			String sfDebe = d2f.format(movimientoCartera.getDebe());
			String sfHaber = d2f.format(movimientoCartera.getHaber());
	    			
	        holder.tv_cliente.setText(nombreCliente);
	        holder.tv_fecha.setText(stdDate.format(movimientoCartera.getFecha()));
	        holder.tv_factura.setText(sTextoDocumento);
	        holder.tv_descripcion.setText(movimientoCartera.getDescripcion());
	        holder.tv_debe.setText(sfDebe);
	        holder.tv_haber.setText(sfHaber);

	        // A row is struck through when its formatted debe and haber match, when it is cobrado
	        // or modificado, when its tipo is A, or when its tipo is C with zero debe. The else
	        // branch clears only that bit with a mask, so a recycled row loses an earlier
	        // strike-through but keeps its other paint flags. The client line is never struck.
	        if (sfDebe.equals(sfHaber) || movimientoCartera.isCobrado() || 
	        		 movimientoCartera.getTipo().equals("A") || movimientoCartera.isModificado() || 
	        		 (movimientoCartera.getTipo().equals("C") && movimientoCartera.getDebe() == 0)){
	        	holder.tv_fecha.setPaintFlags(holder.tv_fecha.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	holder.tv_factura.setPaintFlags(holder.tv_factura.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	holder.tv_descripcion.setPaintFlags(holder.tv_descripcion.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	holder.tv_debe.setPaintFlags(holder.tv_debe.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	holder.tv_haber.setPaintFlags(holder.tv_haber.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        }else
	        {
	        	holder.tv_fecha.setPaintFlags(holder.tv_fecha.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	        	holder.tv_factura.setPaintFlags(holder.tv_factura.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	        	holder.tv_descripcion.setPaintFlags(holder.tv_descripcion.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	        	holder.tv_debe.setPaintFlags(holder.tv_debe.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	        	holder.tv_haber.setPaintFlags(holder.tv_haber.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	        }
	        
	        // Colour precedence: when both amounts are non-zero the row gets amarillo_oscuro_mas.
	        // Otherwise a non-zero haber picks azul_verde or azul_rojo, and a non-zero debe picks
	        // verde or rojo.
	        if(movimientoCartera.getHaber() != 0 && movimientoCartera.getDebe() != 0){
	        	holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.amarillo_oscuro_mas));
	        	holder.tv_factura.setTextColor(context.getResources().getColor(R.color.amarillo_oscuro_mas));
	        	holder.tv_descripcion.setTextColor(context.getResources().getColor(R.color.amarillo_oscuro_mas));
	        	holder.tv_debe.setTextColor(context.getResources().getColor(R.color.amarillo_oscuro_mas));
	        	holder.tv_haber.setTextColor(context.getResources().getColor(R.color.amarillo_oscuro_mas));
	        }
	        else if(movimientoCartera.getHaber() != 0 ){
	        	// For tipo A or P, azul_verde needs a subtipo containing MOBILE or the modificado
	        	// flag; for any other tipo only modificado gives azul_verde. Example: tipo P with
	        	// no MOBILE in its subtipo and not modificado is drawn azul_rojo.
	        	if (movimientoCartera.getTipo().equals("A") || movimientoCartera.getTipo().equals("P")){
	        		if (movimientoCartera.getSubtipo().contains("MOBILE") || movimientoCartera.isModificado()){
		        		holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.azul_verde));
			        	holder.tv_factura.setTextColor(context.getResources().getColor(R.color.azul_verde));
			        	holder.tv_descripcion.setTextColor(context.getResources().getColor(R.color.azul_verde));
			        	holder.tv_debe.setTextColor(context.getResources().getColor(R.color.azul_verde));
			        	holder.tv_haber.setTextColor(context.getResources().getColor(R.color.azul_verde));
	        		}else{
	        			holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.azul_rojo));
			        	holder.tv_factura.setTextColor(context.getResources().getColor(R.color.azul_rojo));
			        	holder.tv_descripcion.setTextColor(context.getResources().getColor(R.color.azul_rojo));
			        	holder.tv_debe.setTextColor(context.getResources().getColor(R.color.azul_rojo));
			        	holder.tv_haber.setTextColor(context.getResources().getColor(R.color.azul_rojo));
	        			
	        		}
	        	}
	        	else if(movimientoCartera.isModificado()){
	        		holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.azul_verde));
		        	holder.tv_factura.setTextColor(context.getResources().getColor(R.color.azul_verde));
		        	holder.tv_descripcion.setTextColor(context.getResources().getColor(R.color.azul_verde));
		        	holder.tv_debe.setTextColor(context.getResources().getColor(R.color.azul_verde));
		        	holder.tv_haber.setTextColor(context.getResources().getColor(R.color.azul_verde));
	        	}
	        	else{
	        		holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.azul_rojo));
		        	holder.tv_factura.setTextColor(context.getResources().getColor(R.color.azul_rojo));
		        	holder.tv_descripcion.setTextColor(context.getResources().getColor(R.color.azul_rojo));
		        	holder.tv_debe.setTextColor(context.getResources().getColor(R.color.azul_rojo));
		        	holder.tv_haber.setTextColor(context.getResources().getColor(R.color.azul_rojo));
	        	}
	        }
	        else if (movimientoCartera.getDebe() != 0 ){
	        	// Debe-only rows are verde when the subtipo contains MOBILE and rojo otherwise;
	        	// the modificado flag plays no part here.
	        	if(movimientoCartera.getSubtipo().contains("MOBILE")){
	        		holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.verde));
	        		holder.tv_factura.setTextColor(context.getResources().getColor(R.color.verde));
	        		holder.tv_descripcion.setTextColor(context.getResources().getColor(R.color.verde));
	        		holder.tv_debe.setTextColor(context.getResources().getColor(R.color.verde));
	        		holder.tv_haber.setTextColor(context.getResources().getColor(R.color.verde));
	        	}
	        	else{
	        	holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.rojo));
	        	holder.tv_factura.setTextColor(context.getResources().getColor(R.color.rojo));
	        	holder.tv_descripcion.setTextColor(context.getResources().getColor(R.color.rojo));
	        	holder.tv_debe.setTextColor(context.getResources().getColor(R.color.rojo));
	        	holder.tv_haber.setTextColor(context.getResources().getColor(R.color.rojo));
	        	}
	        }			
	        
    	} catch (Exception e) {
			Log.e("ERPMobile", "Error en CobrosAdapter::getView ", e);
			
			// The toast shows the exception message, so a row that fails is reported again each
			// time it is drawn.
			Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();			
		} 	        	        
        return convertView;
    }
    /**
     * Holds a row's TextViews so findViewById runs once per inflated view instead of on every
     * bind.
     */
    class ViewHolder {
    	TextView tv_cliente;
    	TextView tv_fecha;
    	TextView tv_factura;
    	TextView tv_descripcion;
    	TextView tv_haber;
    	TextView tv_debe;
    }
	
	   
}

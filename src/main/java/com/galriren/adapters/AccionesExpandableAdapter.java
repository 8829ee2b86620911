/*
 * Feeds an expandable list with one group row per third party, held as a map of HM_* string
 * fields, and one child row per action in the inner list at the same index. The two lists are kept
 * by reference and read in parallel: group i shows listaTerceros.get(i), and its children are
 * listaAcciones.get(i). getGroupView and getChildView inflate a row or reuse a recycled one
 * through a holder stored in the view tag, then reset and fill its colours, texts and fonts. Any
 * exception while binding is logged, and the current convertView is returned. clickAccion passes a
 * click to the host only when the context is an Acciones activity.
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
import com.galriren.clases.TAccion;
import com.galriren.erp.Acciones;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AccionesExpandableAdapter extends BaseExpandableListAdapter{

    private LayoutInflater mInflater;
    private Context mContext;
    
    /**
     * Inner list i holds the actions shown under group i; the outer list needs at least as many
     * entries as listaTerceros, or getChildrenCount throws for the extra groups.
     */
    private ArrayList<ArrayList<TAccion>> listaAcciones;
    /**
     * Each map describes one third party under keys such as HM_COD_TERCERO, HM_NOMBRE_TERCERO and
     * HM_RUTA_MOSTRAR; the list's size is the group count.
     */
    private ArrayList<HashMap<String, String>> listaTerceros;
    
    public AccionesExpandableAdapter(Context contextAux,
    		ArrayList<HashMap<String, String>> listaTercerosAux,
			ArrayList<ArrayList<TAccion>> listaAccionesAux) {
		    	    	
    	mContext = contextAux;		        		        
        mInflater = LayoutInflater.from(mContext);
        
        listaAcciones = listaAccionesAux;
        listaTerceros = listaTercerosAux;
    }  
	
	/**
	 * Notifica el clic en una accion a la actividad Acciones.
	 * @param tipo_ Tipo del tercero
	 * @param tercero_ Código del tercero
	 * @param nombre Nombre del tercero
	 */
	private void clickAccion(String tipo_, int tercero_, String nombre)
	{
		// When the context is not an Acciones activity, the click is dropped without any notice.
		if (mContext instanceof Acciones)
			((Acciones)mContext).clickAccion(tipo_, tercero_, nombre);
	}	    		
	
	public void ExpandAll(boolean seleccionada) {		
		
	}
	
	/**
	 * Keeps the group row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewParentHolder {        
        ImageView iv_indicator;
        TextView tv_tercero_id;       
        TextView tv_tercero;
        TextView tv_tercero_sec;
        TextView tv_ruta;
        TextView tv_ruta_titulo;
    }	
    
    /**
     * Keeps the child row's text views for the same reuse.
     */
    class ViewChildHolder {
        TextView tv_accion;  
        TextView tv_canal;  
        TextView tv_estado;  
        TextView tv_fecha_inicio;  
        TextView tv_emp_destino;  
        TextView tv_asunto;  
        TextView tv_descripcion;  
        TextView tv_resultado;  
        ImageView iv_validada;
    }  
    
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	try
    	{
    		HashMap<String, String> tercero = listaTerceros.get(groupPosition);
    		
    		//Obtenemos los datos
    		int iEstadoTercero = 0;
    		String sTipoTercero = "";
    		String sRuta = "";
    		try{
    			// The state may arrive as a decimal string, so it is parsed as a double and
    			// truncated; for example "2.0" becomes 2 (orange). If parsing fails, the value
    			// stays 0 and the text stays black.
    			iEstadoTercero = (int) Double.parseDouble(StrUtils.toString(tercero.get("HM_ESTADO_TERCERO"), "0"));
    		}catch (Exception e)
    		{}
    		
    		try{
    			sTipoTercero = StrUtils.toString(tercero.get("HM_TIPO_TERCERO"), "");
    		}catch (Exception e)
    		{}
    		
    		try{
    			sRuta = StrUtils.toString(tercero.get("HM_RUTA_MOSTRAR"), "");
    		}catch (Exception e)
    		{}
    		
			ViewParentHolder holder;
			
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_tercero, null);
				    // Creates a ViewHolder and stores references to the child views
				    // we want to bind data to.
				    holder = new ViewParentHolder();
				    holder.iv_indicator = (ImageView) convertView.findViewById(R.id.item_tercero_iv_indicator);
				    holder.tv_tercero_id = (TextView) convertView.findViewById(R.id.item_tercero_tv_cliente_id);
				    holder.tv_tercero = (TextView) convertView.findViewById(R.id.item_tercero_tv_cliente);
				    holder.tv_tercero_sec = (TextView) convertView.findViewById(R.id.item_tercero_tv_cliente_sec);
				    holder.tv_ruta_titulo = (TextView) convertView.findViewById(R.id.item_tercero_tv_ruta_titulo);
				    holder.tv_ruta = (TextView) convertView.findViewById(R.id.item_tercero_tv_ruta);

				    // The holder is stored in the tag so the else branch can recover it; a
				    // recycled view that carries another tag type fails the cast, and the error is
				    // logged.
				    convertView.setTag(holder);
				} else {
					  holder = (ViewParentHolder) convertView.getTag();
				}
    		
    	    // Binds the data to the child views.
			holder.tv_tercero_id.setTextColor(mContext.getResources().getColor(R.color.negro));
			// Colours and route visibility go back to their defaults before the state checks,
			// because a recycled row may still be green, orange or missing its route from the
			// group it showed before.
			holder.tv_tercero.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_tercero_sec.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_ruta_titulo.setVisibility(View.VISIBLE);
			holder.tv_ruta.setVisibility(View.VISIBLE);
						
			// State 1 turns the id and both names green, state 2 turns them orange, and any other
			// value leaves them black.
			if (iEstadoTercero == 1)
			{
				holder.tv_tercero_id.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_tercero.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_tercero_sec.setTextColor(mContext.getResources().getColor(R.color.verde));
			}
			else if (iEstadoTercero == 2)
			{
				holder.tv_tercero_id.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_tercero.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_tercero_sec.setTextColor(mContext.getResources().getColor(R.color.naranja));
			}
				
			// The prefix depends on the type; for any other type the id text is not set in this
			// call.
			if (sTipoTercero.equals("KEY_CLIENTE"))
				holder.tv_tercero_id.setText("(CLI.) " + tercero.get("HM_COD_TERCERO").toString());
			else if (sTipoTercero.equals("KEY_POSIBLE_CLIENTE"))
				holder.tv_tercero_id.setText("(POS.CLI.) " + tercero.get("HM_COD_TERCERO").toString());
			else if (sTipoTercero.equals("KEY_PROVEEDOR"))
				holder.tv_tercero_id.setText("(PROV.) " + tercero.get("HM_COD_TERCERO").toString());
			// Calling toString() on a missing key throws; the outer catch logs it and returns the
			// row partly bound.
			holder.tv_tercero.setText(StrUtils.toString(tercero.get("HM_NOMBRE_TERCERO").toString(), ""));
			holder.tv_tercero_sec.setText(StrUtils.toString(tercero.get("HM_NOMBRE_SEC_TERCERO").toString(), ""));
								
			// An empty route hides both the label and the value; otherwise both stay visible from
			// the reset above.
			if (sRuta.isEmpty())
			{
				holder.tv_ruta_titulo.setVisibility(View.GONE);
				holder.tv_ruta.setVisibility(View.GONE);
			}
			else
				holder.tv_ruta.setText(sRuta);
    	    
    	    // The arrow points up while the group is expanded and down while it is collapsed;
    	    // INVISIBLE instead of GONE keeps the icon's space in the layout.
    	    if (getChildrenCount(groupPosition) > 0)
			{
				holder.iv_indicator.setVisibility(View.VISIBLE);
    	    	if (isExpanded)
    	    		holder.iv_indicator.setImageResource(R.drawable.ic_keyboard_arrow_up_black_36dp);    	    		
    	    	else
    	    		holder.iv_indicator.setImageResource(R.drawable.ic_keyboard_arrow_down_black_36dp);
			}
			else
			{
				holder.iv_indicator.setVisibility(View.INVISIBLE);
			}
	    }catch (Exception e)
	    {
	    	Log.e("ERPMobile", "Error en AccionesExpandableAdapter::getGroupView", e);
	    }
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		TAccion accion;
		ViewChildHolder holder;
		try
		{	
			// getChild reads listaAcciones directly, so a bad position throws here and the error
			// is logged.
			accion = (TAccion)getChild(groupPosition,childPosition);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_accion_detalle, null);
			    holder = new ViewChildHolder();
			    holder.tv_accion = (TextView) convertView.findViewById(R.id.item_accion_tv_accion);
				holder.tv_canal = (TextView) convertView.findViewById(R.id.item_accion_tv_canal);
				holder.tv_estado = (TextView) convertView.findViewById(R.id.item_accion_tv_estado);
				holder.tv_fecha_inicio = (TextView) convertView.findViewById(R.id.item_accion_tv_fecha_ini);
				holder.tv_emp_destino = (TextView) convertView.findViewById(R.id.item_accion_tv_emp_destino);
				holder.tv_asunto = (TextView) convertView.findViewById(R.id.item_accion_tv_asunto);
				holder.tv_descripcion = (TextView) convertView.findViewById(R.id.item_accion_tv_descripcion);
				holder.tv_resultado = (TextView) convertView.findViewById(R.id.item_accion_tv_resultado);
			    convertView.setTag(holder);
			} else {
				  holder = (ViewChildHolder) convertView.getTag();
			}		
			
			// This layout and the validated icon are looked up on each call, not cached in the
			// holder.
			LinearLayout llContenido = (LinearLayout)convertView.findViewById(R.id.item_accion_layout_contenido);

			//Validada
			ImageView iv_validada = (ImageView)convertView.findViewById(R.id.item_accion_validada);
			// The icon is hidden first so that a recycled row does not keep it from an earlier
			// validated action.
			iv_validada.setVisibility(View.GONE);
			if (accion.isValidado())
				iv_validada.setVisibility(View.VISIBLE);
			
			//Le informamos los datos
			holder.tv_accion.setText(accion.getsAccion_());	
			holder.tv_canal.setText("Can.: " + accion.getCanal().getCanal_());
			holder.tv_estado.setText("Est.: " + accion.getEstado().getEstado_());
			holder.tv_fecha_inicio.setText("Fec.Ini: " + ERPMobile.datetimeNoSecsFormat.format(accion.getFecha_prevista_ini()));
			holder.tv_emp_destino.setText("Emp.Dest: " + accion.getEmpleadoDestino().getVendedor_());
			holder.tv_asunto.setText("Asunto: " + accion.getAsunto());
			holder.tv_descripcion.setText("Descripción: " + accion.getDescripcion());
			holder.tv_resultado.setText("Resultado:" + accion.getResultado());
			
			// An empty channel or state is shown as a dash, which replaces the text set a few
			// lines above.
			if (accion.getCanal().getCanal_().equals(""))
				holder.tv_canal.setText("Can.: -");
			if (accion.getEstado().getEstado_().equals(""))
				holder.tv_estado.setText("Est.: -");
			
			//Ponemos el color de fondo por el estado
			if (accion.getEstado().getColor() != -1)
			{
				// The state's RGB is kept and the alpha is set to 55 of 255, about 22% opacity;
				// for example, opaque red 0xFFFF0000 becomes 0x37FF0000.
				int red = Color.red(accion.getEstado().getColor());
		        int green = Color.green(accion.getEstado().getColor());
		        int blue = Color.blue(accion.getEstado().getColor());
		        int color_fondo = Color.argb(55, red, green, blue);				
				
				//Ponemos el color de fondo + selector
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(color_fondo);
								
				// StateListDrawable uses the first state set that matches, so the pressed entry
				// must come before the empty set, which matches every state; in the other order, a
				// press would never show dark gray.
				StateListDrawable states = new StateListDrawable();					
				states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.DKGRAY));
				states.addState(new int[0], gd);
								
				llContenido.setBackgroundDrawable(states);
			}
			else //Le ponemos el selector
			{
				// Without a state colour, the row gets the shared list-row selector.
				llContenido.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_listview_row));
			}
			
			//Si la fecha está en blanco mostramos un guion
			if (ERPMobile.FECHA_BLANCO.compareTo(accion.getFecha_prevista_ini()) >= 0)
				holder.tv_fecha_inicio.setText("Fec.Ini: -");
			
			//dejamos todo siempre normal
			holder.tv_accion.setTypeface(null, Typeface.NORMAL);
			// Every text view goes back to NORMAL before the modified flag is applied, so a
			// recycled row does not keep bold text from an earlier action.
			holder.tv_canal.setTypeface(null, Typeface.NORMAL);			
			holder.tv_estado.setTypeface(null, Typeface.NORMAL);
			holder.tv_fecha_inicio.setTypeface(null, Typeface.NORMAL);
			holder.tv_emp_destino.setTypeface(null, Typeface.NORMAL);
			holder.tv_asunto.setTypeface(null, Typeface.NORMAL);
			holder.tv_descripcion.setTypeface(null, Typeface.NORMAL);
			holder.tv_resultado.setTypeface(null, Typeface.NORMAL);
												
			holder.tv_accion.setTypeface(null, Typeface.NORMAL);
			holder.tv_canal.setTypeface(null, Typeface.NORMAL);			
			holder.tv_estado.setTypeface(null, Typeface.NORMAL);
			holder.tv_fecha_inicio.setTypeface(null, Typeface.NORMAL);
			holder.tv_emp_destino.setTypeface(null, Typeface.NORMAL);
			holder.tv_asunto.setTypeface(null, Typeface.NORMAL);
			holder.tv_descripcion.setTypeface(null, Typeface.NORMAL);
			holder.tv_resultado.setTypeface(null, Typeface.NORMAL);
			
			// A modified value of 1 gives bold italic, 2 gives bold, and any other value leaves
			// the text normal.
			if (accion.getModificada() == 1)
			{
				holder.tv_accion.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_canal.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_estado.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_fecha_inicio.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_emp_destino.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_asunto.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_descripcion.setTypeface(null, Typeface.BOLD_ITALIC);
				holder.tv_resultado.setTypeface(null, Typeface.BOLD_ITALIC);
			}
			else if (accion.getModificada() == 2)
			{
				holder.tv_accion.setTypeface(null, Typeface.BOLD);
				holder.tv_canal.setTypeface(null, Typeface.BOLD);
				holder.tv_estado.setTypeface(null, Typeface.BOLD);
				holder.tv_fecha_inicio.setTypeface(null, Typeface.BOLD);
				holder.tv_emp_destino.setTypeface(null, Typeface.BOLD);
				holder.tv_asunto.setTypeface(null, Typeface.BOLD);
				holder.tv_descripcion.setTypeface(null, Typeface.BOLD);
				holder.tv_resultado.setTypeface(null, Typeface.BOLD);
			}

	
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en getChildView", e);
		}
		
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return listaTerceros.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This throws if listaAcciones has no inner list at groupPosition.
		return listaAcciones.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listaTerceros.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {		
		return listaAcciones.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0, and hasStableIds returns false, so the list cannot tell
		// rows apart by their ids.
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so clicks on action rows reach the list's child click
		// listener.
		return true;
	}
}

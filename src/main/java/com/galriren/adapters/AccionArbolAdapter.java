package com.galriren.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 *
 * Adapter para el árbol de acciones
 *
 */
public class AccionArbolAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> alArbolAcciones;
	private Context context;
	private LayoutInflater mInflater;

	public AccionArbolAdapter(Context contextAux, ArrayList<HashMap<String, String>> arbolAcciones) {
		this.context = contextAux;
		this.mInflater = LayoutInflater.from(this.context);;
		this.alArbolAcciones= arbolAcciones;
	}	

	@Override
	public int getCount() {	
		// A null list is treated as empty.
		if (this.alArbolAcciones != null)
			return this.alArbolAcciones.size();
		else 
			return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		String sAccion, sCanal, sEstado, sAsunto, sTmp;
		Date dFecha_ini;
		int nEstadoColor;
		int nAccion, nNivel;
		
		ViewHolder holder;
		
		// Any failure here is only logged. If it happens before inflation on a fresh row, null is
		// returned to the list.
		try {
			//Obtenemos de items del Hashmap que esta en el ArrayList por su posicion
			nAccion = Integer.valueOf(this.alArbolAcciones.get(position).get("KEY_ACCION"));
			sTmp = this.alArbolAcciones.get(position).get("KEY_STRING_ACCION");
			sAccion = sTmp;
			
			sCanal = this.alArbolAcciones.get(position).get("KEY_CANAL");
			sEstado = this.alArbolAcciones.get(position).get("KEY_ESTADO");
			nEstadoColor = Integer.valueOf(this.alArbolAcciones.get(position).get("KEY_ESTADO_COLOR"));;
			nNivel = Integer.valueOf(this.alArbolAcciones.get(position).get("KEY_NIVEL"));
			
			//El formato de la composicion del item es con Date de sql, para poder comparer con Date vacio
			dFecha_ini = ERPMobile.SQLiteDateFormat.parse(this.alArbolAcciones.get(position).get("KEY_FECHAINI"));
	
			//Cuando el view es nulo lo creamos desde cero inflando el view
			if (view == null) {
				// The holder caches the child lookups and is stored as the view's tag for reuse.
				holder = new ViewHolder();
				view = this.mInflater.inflate(R.layout.item_accion_arbol, null);

				holder.tv_accion = (TextView) view.findViewById(R.id.item_accion_arbol_tv_accion);
				holder.tv_canal = (TextView) view.findViewById(R.id.item_accion_arbol_tv_canal);
				holder.tv_estado = (TextView) view.findViewById(R.id.item_accion_arbol_tv_estado);
				holder.tv_fecha_inicio = (TextView) view.findViewById(R.id.item_accion_arbol_tv_fecha_ini);
				holder.tv_emp_destino = (TextView) view.findViewById(R.id.item_accion_arbol_tv_emp_destino);
				holder.tv_asunto = (TextView) view.findViewById(R.id.item_accion_arbol_tv_asunto);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
	
			//Se obtiene la referencia del container del item_accion_arbol
			LinearLayout llContenido = (LinearLayout) view.findViewById(R.id.item_accion_arbol_container);
			
			//Contruimos el item de la lista
			holder.tv_accion.setText(sAccion);
			holder.tv_canal.setText(sCanal);
			holder.tv_estado.setText(sEstado);
			
			holder.tv_fecha_inicio.setText(ERPMobile.dateFormat.format(dFecha_ini));
			// KEY_EMP_DESTINO must be present. A null value throws and falls into the catch below.
			holder.tv_emp_destino.setText(this.alArbolAcciones.get(position).get("KEY_EMP_DESTINO").toString());
			holder.tv_asunto.setText(this.alArbolAcciones.get(position).get("KEY_ASUNTO"));
			
			//Si el contenido de alguna variable es vacio, la cambiamos a un guion yn poner el estado.
			if (sCanal.equals(""))
				holder.tv_canal.setText("-");

			if (sEstado.equals(""))
				holder.tv_estado.setText("-");
	
			//Si hay un color de estado entonces se crea un drawable con el color y se pone como background del ll
			if (nEstadoColor != -1) {
				//Revisamos si tenemos un color asignado al estado le agregamos transparencia
				int red = Color.red(nEstadoColor);
				int green = Color.green(nEstadoColor);
				int blue = Color.blue(nEstadoColor);
				// Alpha 55 of 255 (about 22% opacity) tints the row while keeping its text
				// readable.
				int color_fondo = Color.argb(55, red, green, blue);
				//Creamos un gradient drawable para irle poniendo color
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(color_fondo);
				llContenido.setBackgroundDrawable(gd);
			}
			else{
				llContenido.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selector_listview_row));
			}
			
			// Dates at or before the blank-date marker are shown as a dash instead of the
			// formatted date.
			if (ERPMobile.FECHA_BLANCO.compareTo(dFecha_ini) >= 0) {
				 holder.tv_fecha_inicio.setText(R.string.guion);
			}
			
			//El peso del padding izquierdo depende del nivel de la acción en el árbol
			ImageView ivPadding = (ImageView) view.findViewById(R.id.item_accion_arbol_iv_padding);
			// The indent weight and the content weight below always sum to 25. For example, level
			// 3 gives an indent of 3/25 of the row width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0,LinearLayout.LayoutParams.WRAP_CONTENT, nNivel);
			params.gravity = Gravity.CENTER_VERTICAL; 
			ivPadding.setLayoutParams(params);
			
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.item_accion_arbol_container);
			// A level above 25 gives a negative weight here.
			LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
					0,LinearLayout.LayoutParams.WRAP_CONTENT, 25 - nNivel);
			ll.setLayoutParams(paramsLL);
			
			//Reseteamos el estilo normal de la fuente, negrita y cursiva
			holder.tv_accion.setTypeface(null, Typeface.NORMAL);
			holder.tv_canal.setTypeface(null, Typeface.NORMAL);
			holder.tv_estado.setTypeface(null, Typeface.NORMAL);
			holder.tv_fecha_inicio.setTypeface(null, Typeface.NORMAL);
			holder.tv_emp_destino.setTypeface(null, Typeface.NORMAL);
			holder.tv_asunto.setTypeface(null, Typeface.NORMAL);
			
			//Se recupera el tag del padre(accion origen) para saber cual es el items que generó el árbol.
			int accionOrigen_ = (int)Double.parseDouble(viewgroup.getTag().toString());
			if (accionOrigen_ == nAccion) {
				holder.tv_accion.setTypeface(null, Typeface.BOLD);
				holder.tv_canal.setTypeface(null, Typeface.BOLD);
				holder.tv_estado.setTypeface(null, Typeface.BOLD); 
				holder.tv_fecha_inicio.setTypeface(null, Typeface.BOLD); 
				holder.tv_emp_destino.setTypeface(null, Typeface.BOLD); 
				holder.tv_asunto.setTypeface(null, Typeface.BOLD);
			}
		}
		catch (Exception e) {
			Log.e("ERPMobile", "AccionArbolAdapter::onCreate:", e);			
		}
		return view;
	}
	
	@Override
	public Object getItem(int position) {
		return this.alArbolAcciones.get(position);
	}

	@Override
	public long getItemId(int position) {
		// KEY_ACCION must parse as a long, or this throws.
		return Long.parseLong(this.alArbolAcciones.get(position).get("KEY_ACCION"));
	}
	
	class ViewHolder {
		TextView tv_accion;
		TextView tv_canal;
		TextView tv_estado;
		TextView tv_fecha_inicio;
		TextView tv_emp_destino;
		TextView tv_asunto;
	}
}

/*
 * Drives the export screen's checklist of repair objects, showing each one's id, model and client
 * name with a checkbox or a status icon. The selected, updating, error and ok flags are kept on
 * the list items themselves. The checkbox listeners write the selected flag back, and getView
 * reads all four flags each time it draws a row. Touching any row's checkbox unticks the screen's
 * "select all" checkbox, which getView finds by walking up from the list view.
 */
package com.galriren.adapters;

import android.content.Context;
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

import com.galriren.clases.TObjetoReparacion;
import com.galriren.erp.R;

import java.util.ArrayList;

public class ObjetosReparacionExportAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<TObjetoReparacion> alObjetosReparacion;

	public ObjetosReparacionExportAdapter(Context contextAux, ArrayList<TObjetoReparacion> alObjetosReparacionAux)
	{
		mContext = contextAux;
		mInflater = LayoutInflater.from(mContext);
		alObjetosReparacion = alObjetosReparacionAux;
	}

	/**
	 * A null list counts as empty, though getItem and getView still read it directly.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (alObjetosReparacion != null)
			count = alObjetosReparacion.size();
		return count;
	}

	@Override
	public TObjetoReparacion getItem(int position) {
		// Returns the caller's object itself, so changes made through it are seen by the adapter.
		TObjetoReparacion mObjetoReparacion = alObjetosReparacion.get(position);
		return mObjetoReparacion;
	}

	@Override
	public long getItemId(int position) {
		// All rows report ID 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			// The "select all" checkbox is looked up on every call through two parent hops (list,
			// then screen layout). This relies on the list sitting exactly two levels below the
			// view that holds that checkbox.
			final View header = (View) parent.getParent().getParent(); //parent.getParent()-->listView /// listview.getParent() --> layout principal
			final CheckBox todosSeleccionados = (CheckBox) header.findViewById(R.id.online_export_cb_objetos_reparacion_todos);

			ViewHolder holder;
			TObjetoReparacion mObjetoReparacion = alObjetosReparacion.get(position);
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.item_export_objeto_reparacion_cb, null);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.item_objeto_reparacion_checkbox);
				holder.progressbar= (ProgressBar) convertView.findViewById(R.id.item_objeto_reparacion_pb_item);
				holder.imageview= (ImageView) convertView.findViewById(R.id.item_objeto_reparacion_ok_item);
				holder.tv_objeto_reparacion_id = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_id);				
				holder.tv_objeto_reparacion_modelo = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_modelo);
				holder.tv_objeto_reparacion_cliente= (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_cliente);

				// Any user tap on a row checkbox clears "select all", even when it ticks the box.
				holder.checkbox.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) {
						todosSeleccionados.setChecked(false);
					}
				});
				
				// Registered once per inflated view, so it finds its item through the position tag
				// (not a captured variable) that each getView call sets again.
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						int getPosition = (Integer) buttonView.getTag();
						// This also fires on programmatic setChecked calls below, so a redraw
						// writes the row's current selected state back into that same item.
						alObjetosReparacion.get(getPosition).setSeleccionado(buttonView.isChecked());
					}
				});

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_objeto_reparacion_id.setText(mObjetoReparacion.getObjeto_());
			holder.tv_objeto_reparacion_modelo.setText(mObjetoReparacion.getModelo());
			holder.tv_objeto_reparacion_cliente.setText(mObjetoReparacion.getCliente().getNombreAMostrar());

			// The tag must be set before setChecked runs, or the change listener would write into
			// the item this recycled view showed before.
			holder.checkbox.setTag(position);
			Boolean seleccionado = Boolean.valueOf(alObjetosReparacion.get(position).isSeleccionado());
			Boolean actualizando = Boolean.valueOf(alObjetosReparacion.get(position).isActualizando());
			Boolean error = Boolean.valueOf(alObjetosReparacion.get(position).isError());
			Boolean ok = Boolean.valueOf(alObjetosReparacion.get(position).isOk());
			// Flags are checked in a fixed order: updating, then error, then ok, then selected.
			// Example: an item with both error and ok set shows the cancel icon, and its checkbox
			// stays hidden.
			if (actualizando) 
			{
				holder.progressbar.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);
			} 
			else if (error) 
			{
				holder.imageview.setVisibility(View.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
				holder.checkbox.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);
			} 
			else if (ok) 
			{
				holder.imageview.setVisibility(View.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
				holder.checkbox.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);
			} 
			else if (seleccionado) 
			{
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(true);
				holder.progressbar.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);				
			} 
			else 
			{
				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(false);
				holder.progressbar.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);
			}
			
			// Colours reset to black before the modified check so a recycled row does not keep an
			// earlier row's colour; 1 gives green and 2 gives orange.
			holder.tv_objeto_reparacion_id.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_objeto_reparacion_modelo.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_objeto_reparacion_cliente.setTextColor(mContext.getResources().getColor(R.color.negro));
			if (mObjetoReparacion.getModificado() == 1) 
			{
				holder.tv_objeto_reparacion_id.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_objeto_reparacion_modelo.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_objeto_reparacion_cliente.setTextColor(mContext.getResources().getColor(R.color.verde));
			} 
			else if (mObjetoReparacion.getModificado() == 2) 
			{
				holder.tv_objeto_reparacion_id.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_objeto_reparacion_modelo.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_objeto_reparacion_cliente.setTextColor(mContext.getResources().getColor(R.color.naranja));
			}
		}
		catch (Exception e)
		{
			// An exception, for example from an object with no client, is logged and the row is
			// returned as far as it was filled.
			Log.e("ERPMobile", "Error en ObjetosReparacionExportAdapter", e);
		}
		return convertView;
	}

	//Elementos para los holders
	class ViewHolder {
		/**
		 * One holder per inflated row, stored as the row view's tag.
		 */
		CheckBox checkbox;
		ImageView	imageview;
		ProgressBar progressbar;
		TextView tv_objeto_reparacion_id;
		TextView tv_objeto_reparacion_modelo;
		TextView tv_objeto_reparacion_cliente;
	}
}

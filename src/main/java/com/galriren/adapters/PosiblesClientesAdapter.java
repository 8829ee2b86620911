/*
 * Backs a list view of rows, each a map of string fields keyed by names such as posible_cliente_,
 * nombre and modificado, and holds them in two lists: the full list passed to the constructor and
 * the filtered list the view shows. The filter builds the filtered list from the full one. getView
 * binds each shown row but reads the status flags seleccionado, actualizando, error and ok from
 * the matching full-list row, which posicionEnCompleta finds by id. Both fields start as the same
 * list object, and an empty filter restores that, which lets posicionEnCompleta skip the id
 * search. getItem loads a full record from the database by the row's id.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TPosibleCliente;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PosiblesClientesAdapter extends BaseAdapter implements Filterable{
	
	/**
	 * Holds every row plus its status flags; the constructor stores the caller's list object
	 * itself, so flags written here are visible through the caller's reference too.
	 */
	private ArrayList<HashMap<String, String>> listaPosiblesClientesCompleta = new ArrayList<HashMap<String, String>>();
	/**
	 * Either the very same object as the full list (no filter text) or a list of new maps built by
	 * the filter, which carry no status flags.
	 */
	private ArrayList<HashMap<String, String>> listaPosiblesClientesFiltrada = new ArrayList<HashMap<String, String>>();
	private LayoutInflater mInflater;
	private Context mContext;
	
	public PosiblesClientesAdapter(Context context, ArrayList<HashMap<String, String>> posiblesclientes) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		listaPosiblesClientesCompleta = posiblesclientes;
		// Both fields point at one list here, so positions map one to one until a non-empty filter
		// is published.
		listaPosiblesClientesFiltrada = posiblesclientes;
	}

	@Override
	public int getCount() {
		return listaPosiblesClientesFiltrada.size();
	}

	@Override
	public TPosibleCliente getItem(int position) {
		TPosibleCliente TPosibleCliente = new TPosibleCliente();
		// The database is opened for reading before the load and closed after it; the id is parsed
		// as a double first, so text such as 12.0 yields 12.
		ERPMobile.openDBRead();
		DSPosibleCliente DSPosibleCliente = new DSPosibleCliente();
		TPosibleCliente = DSPosibleCliente.loadPosibleCliente((int) Double.parseDouble(listaPosiblesClientesFiltrada.get(position).get("posible_cliente_").toString()));
		ERPMobile.closeDB();
		return TPosibleCliente;
	}
	
	/**
	 * Buscamos un posible cliente cuyo código coincida con el indicado y obtenemos su position
	 * @param posible_cliente_
	 * @return La position del posible cliente, o -1 si no existe
	 */
	public int getPosition(int posible_cliente_){
		// Returns a position in the shown list, not the full one, stopping at the first id match;
		// the id text must be in plain integer form here, since it is parsed with Integer.valueOf.
		Iterator<HashMap<String, String>> iter = listaPosiblesClientesFiltrada.iterator();
		int pos = -1;
		boolean encontrado = false;
		while (iter.hasNext() && !encontrado) {
			HashMap<String, String> item = iter.next();
			item.get("posible_cliente_");
			if (posible_cliente_ == Integer.valueOf((item.get("posible_cliente_").toString()))) {
				pos = listaPosiblesClientesFiltrada.indexOf(item);
				encontrado = true;
			}
		}
		return pos;
	}	

	@Override
	public long getItemId(int position) {
		// The id is the row's position in the shown list, so it changes whenever the filter result
		// changes.
		return position;
	}

	// Index in the full list of the row shown at the given visible position, or -1 if absent.
	private int posicionEnCompleta(int position) {
		// A reference check, not equals: true only while no filter text is applied.
		if (listaPosiblesClientesFiltrada == listaPosiblesClientesCompleta) return position;
		// Otherwise the full list is scanned for the same id; for example, if the filter leaves id
		// 7 at shown position 0 and id 7 sits at full index 4, the result is 4, and full-list rows
		// without an id are skipped.
		int id = (int) Double.parseDouble(listaPosiblesClientesFiltrada.get(position).get("posible_cliente_"));
		for (int i = 0; i < listaPosiblesClientesCompleta.size(); i++) {
			String idCompleta = listaPosiblesClientesCompleta.get(i).get("posible_cliente_");
			if (idCompleta != null && (int) Double.parseDouble(idCompleta) == id) return i;
		}
		// Both callers pass the result straight to get() on the full list, so -1 there throws
		// IndexOutOfBoundsException.
		return -1;
	}
	
	@Override
    public Filter getFilter() {

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter calls this on the UI thread after performFiltering, so the list swap and
				// redraw happen together there.
				listaPosiblesClientesFiltrada = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();
	        }


			@Override
	        protected FilterResults performFiltering(CharSequence constraint) {

	            // Runs on the Filter's worker thread and reads the full list directly.
	            FilterResults results = new FilterResults();

	            ArrayList<HashMap<String, String>> filteredResults = new ArrayList<HashMap<String, String>>();

	    		if ((constraint != null) && (constraint.toString().length() > 0)) {

	    			for (int index = 0; index < listaPosiblesClientesCompleta.size(); index++) {

	    				int posible_cliente_ = -1;
	    				String nombre_a_mostrar = "";
	    				String nombre_secundario = "";
	    				String nombre = "";
	    				String nombre_comercial = "";
	    				String sVendedor = "";

	    				// id
	    				if (listaPosiblesClientesCompleta.get(index).get("posible_cliente_")!=null){
	    					// A missing id becomes -1 and missing names become empty strings, so
	    					// such rows still take part in the search.
	    					posible_cliente_ =  (int) Double.parseDouble((listaPosiblesClientesCompleta.get(index).get("posible_cliente_")).toString());
	    				}
	    				// nombre_a_mostrar
	    				if (listaPosiblesClientesCompleta.get(index).get("nombre_a_mostrar")!=null){
	    					nombre_a_mostrar = listaPosiblesClientesCompleta.get(index).get("nombre_a_mostrar").toString().trim();
	    				}
	    				// nombre_secundario
	    				if (listaPosiblesClientesCompleta.get(index).get("nombre_secundario")!=null){
	    					nombre_secundario = listaPosiblesClientesCompleta.get(index).get("nombre_secundario").toString().trim();
	    				}
	    				// nombre
	    				if (listaPosiblesClientesCompleta.get(index).get("nombre")!=null){
	    					nombre = listaPosiblesClientesCompleta.get(index).get("nombre").toString().trim();
	    				}
	    				// nombre_comercial
	    				if (listaPosiblesClientesCompleta.get(index).get("nombre_comercial")!=null){
	    					nombre_comercial = listaPosiblesClientesCompleta.get(index).get("nombre_comercial").toString().trim();
	    				}
	    				//vendedor
						if (listaPosiblesClientesCompleta.get(index).get("vendedor")!=null){
							sVendedor = listaPosiblesClientesCompleta.get(index).get("vendedor").toString().trim();
						}
	    				//modificado
	    				int modificado = (int) Double.parseDouble((listaPosiblesClientesCompleta.get(index).get("modificado")).toString());

	    				// Filter by code and names
	    				String sNombre = String.valueOf(posible_cliente_) + " " + nombre_a_mostrar + " " + nombre_secundario;
	    				// The search text is the id and the two shown names joined by spaces, for
	    				// example 15 Ana Bar Sol, so other fields such as nombre or vendedor never
	    				// cause a match; the matching rule itself is StrUtils.buscarTexto's.
	    				boolean bIncluir = StrUtils.buscarTexto(sNombre, constraint.toString());
	    				if (bIncluir){
	    		    		// A match is copied into a new map with only these seven keys, so the
	    		    		// status flags stay in the full list, which is why getView looks them
	    		    		// up there; every full-list row needs a modificado value, since it is
	    		    		// parsed unconditionally above.
	    		    		HashMap<String, String> item = new HashMap<String, String>();
	    		    		item.put("posible_cliente_", String.valueOf(posible_cliente_));
	    		    		item.put("nombre_a_mostrar", nombre_a_mostrar);
	    		    		item.put("nombre_secundario", nombre_secundario);
	    		    		item.put("nombre", nombre);
	    		    		item.put("nombre_comercial", nombre_comercial);
	    					item.put("vendedor", sVendedor);
	    		    		item.put("modificado", String.valueOf(modificado));
	    		    		filteredResults.add(item);
	    				}
	    			}

		            results.values = filteredResults;
		            results.count = filteredResults.size();

	    		}else {

	    			synchronized (listaPosiblesClientesFiltrada) {
	    		        // Empty or null text returns the full list object itself, so after
	    		        // publishing both fields are the same object again.
	    		        results.values = listaPosiblesClientesCompleta;
	    		        results.count = listaPosiblesClientesCompleta.size();
	    			}
	    		}
	    	return results;
	    	}
		};
		return filter;
	}
	
	/**
	 * Per-row cache of child views kept as the row view's tag; views a layout lacks are filled
	 * with new, unattached instances so binding can call every field in every layout, and changes
	 * to those instances appear nowhere.
	 */
	class ViewHolder {
		CheckBox checkbox;
		ProgressBar progressbar;
		ImageView imageview;
		TextView tv_id;
		TextView tv_nombre;
		TextView tv_nombre_com;
		TextView tv_vendedor;
		TextView tv_vendedor_titulo;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		
		ViewHolder holder;
		
		int posible_cliente_;
		String nombre_a_mostrar = "";
		String nombre_secundario = "";
		String nombre = "";
		String nombre_comercial = "";
		String sVendedor = "";

		// The header with the select-all checkbox is taken two levels above the list view; only
		// the export list's row click listener uses it.
		View header = (View) parent.getParent().getParent();
		final CheckBox todosSeleccionados = (CheckBox) header.findViewById(R.id.online_export_cb_posibles_clientes_todos);

		try {
			// id
			posible_cliente_ = (int) Double.parseDouble(listaPosiblesClientesFiltrada.get(position).get("posible_cliente_").toString());
			// nombre_a_mostrar
			if (listaPosiblesClientesFiltrada.get(position).get("nombre_a_mostrar")!=null){
				nombre_a_mostrar = listaPosiblesClientesFiltrada.get(position).get("nombre_a_mostrar").toString().trim();
			}
			// nombre_secundario
			if (listaPosiblesClientesFiltrada.get(position).get("nombre_secundario")!=null){
				nombre_secundario = listaPosiblesClientesFiltrada.get(position).get("nombre_secundario").toString().trim();
			}
			// nombre
			if (listaPosiblesClientesFiltrada.get(position).get("nombre")!=null){
				nombre = listaPosiblesClientesFiltrada.get(position).get("nombre").toString().trim();
			}
			// nombre_comercial
			if (listaPosiblesClientesFiltrada.get(position).get("nombre_comercial")!=null){
				nombre_comercial = listaPosiblesClientesFiltrada.get(position).get("nombre_comercial").toString().trim();
			}
			//vendedor
			if (listaPosiblesClientesFiltrada.get(position).get("vendedor")!=null){
				sVendedor = listaPosiblesClientesFiltrada.get(position).get("vendedor").toString().trim();
			}
			//modificado
			int modificado = (int) Double.parseDouble(listaPosiblesClientesFiltrada.get(position).get("modificado").toString().trim());

			// The layout is chosen by the id of the list view the row belongs to: the export list
			// gets a checkbox layout, and the two plain lists get a layout with a seller line.
			if (convertView == null) {

				holder = new ViewHolder();

				if (parent.getId()==R.id.online_export_lv_listaposiblesclientes){
					convertView = mInflater.inflate(R.layout.item_export_posible_cliente_cb, null);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.item_posibles_clientes_checkbox);
					holder.progressbar = (ProgressBar) convertView.findViewById(R.id.item_posibles_clientes_pb_item);
					holder.imageview = (ImageView) convertView.findViewById(R.id.item_posibles_clientes_ok_item);
					holder.tv_id = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_id);
					holder.tv_nombre = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_nombre);
					holder.tv_nombre_com = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_nombre_com);

					// In the export list the two text lines show nombre and nombre_comercial
					// instead; these are locals reset on every call, so the swap is repeated for
					// recycled rows below.
					nombre_a_mostrar = nombre;
					nombre_secundario = nombre_comercial;

					holder.tv_vendedor = new TextView(convertView.getContext());
					holder.tv_vendedor_titulo = new TextView(convertView.getContext());


					// A user click on any row checkbox unchecks the header's select-all box.
					holder.checkbox.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							todosSeleccionados.setChecked(false);
							
						}
					});
					
					holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
							// The tag holds the row position set during binding, and the flag is
							// written to the matching row of the full list.
							int getPosition = posicionEnCompleta((Integer) buttonView.getTag());
							// This also fires when binding calls setChecked below; the value
							// written then equals the flag just read, so binding leaves the flag
							// unchanged.
							listaPosiblesClientesCompleta.get(getPosition).put("seleccionado", String.valueOf(buttonView.isChecked()));

						}
					});

				}else if (parent.getId()==R.id.posibles_clientes_lv_listaclientes || parent.getId()==R.id.clientes_lv_listaclientes){
					convertView = mInflater.inflate(R.layout.item_posibles_clientes_posible_cliente, null);

					holder.checkbox = new CheckBox(convertView.getContext());
					holder.progressbar = new ProgressBar(convertView.getContext());
					holder.imageview = new ImageView(convertView.getContext());

					holder.tv_id = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_id);
					holder.tv_nombre = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_nombre);
					holder.tv_nombre_com = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_nombre_sec);

					holder.tv_vendedor = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_vendedor);
					holder.tv_vendedor_titulo = (TextView) convertView.findViewById(R.id.item_posibles_clientes_tv_vendedor_titulo);
				}

				// The holder stays on the row view, so a recycled row skips inflation and lookups
				// and keeps the listeners set above.
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();

				if (parent.getId()==R.id.online_export_lv_listaposiblesclientes) {
					nombre_a_mostrar = nombre;
					nombre_secundario = nombre_comercial;
				}
			}

			// Must come before setChecked below: a recycled checkbox still carries its old
			// position, and the change listener would otherwise write the new state into that
			// other row.
			holder.checkbox.setTag(position);
			
			
			// Status flags are read from the matching row of the full list, not the filtered one; a
			// missing flag reads as false.
			int indiceCompleta = posicionEnCompleta(position);
			// Only the text true, in any letter case, reads as true.
			Boolean seleccionado = Boolean.valueOf(listaPosiblesClientesCompleta.get(indiceCompleta).get("seleccionado"));
			Boolean actualizando = Boolean.valueOf(listaPosiblesClientesCompleta.get(indiceCompleta).get("actualizando"));
			Boolean error = Boolean.valueOf(listaPosiblesClientesCompleta.get(indiceCompleta).get("error"));
			Boolean ok = Boolean.valueOf(listaPosiblesClientesCompleta.get(indiceCompleta).get("ok"));
			
			// States take precedence in the order actualizando, error, ok, seleccionado; for
			// example a row flagged both error and seleccionado shows the cancel icon and hides
			// its checkbox.
			if (actualizando){
				holder.progressbar.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);
			
			} else if (error){
				holder.imageview.setVisibility(View.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
				holder.checkbox.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);
				
			} else if (ok){
				holder.imageview.setVisibility(View.VISIBLE);				
				holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
				holder.checkbox.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);

			} else if (seleccionado){
				holder.checkbox.setVisibility(View.VISIBLE);	
				holder.checkbox.setChecked(true);
				holder.progressbar.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);

			}else{
				holder.checkbox.setVisibility(View.VISIBLE);	
				holder.checkbox.setChecked(false);
				holder.progressbar.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);
				
			}

			// Colours are reset to black first because a recycled row keeps the colour of the row
			// it showed before; modificado 1 then turns the texts green, 2 orange, and any other
			// value leaves them black.
			holder.tv_id.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_nombre.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_nombre_com.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_vendedor_titulo.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.negro));
			if (modificado == 1) {
				holder.tv_id.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_nombre.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_nombre_com.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_vendedor_titulo.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.verde));
			} else if (modificado == 2) {
				holder.tv_id.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_nombre.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_nombre_com.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_vendedor_titulo.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.naranja));
			}
			

			holder.tv_id.setText(TCliente.CodCliMostrar(String.valueOf(posible_cliente_)));
			holder.tv_nombre.setText(nombre_a_mostrar);
			holder.tv_nombre_com.setText(nombre_secundario);
			holder.tv_vendedor.setText(sVendedor);
			// Only the title's visibility depends on the seller; the seller text is set either
			// way, empty or not.
			if(sVendedor.trim().isEmpty()) {
				holder.tv_vendedor_titulo.setVisibility(View.GONE);
			} else {
				holder.tv_vendedor_titulo.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			// Any failure in parsing or binding is logged under the ERPMobile tag when it has a
			// message, and the view is returned as far as it was bound.
			if (ex.getMessage() != null)
				Log.e("ERPMobile", ex.getMessage());
		}

		return convertView;
	}


}

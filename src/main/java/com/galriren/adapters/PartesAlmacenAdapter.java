/*
 * Feeds a ListView with warehouse transfer documents held as string maps, and serves two lists: a
 * plain stock-document list and an export list with a checkbox, progress bar and status icon per
 * row. The full list and the displayed list start as the same object. getFilter swaps the
 * displayed list for a subset matched against the serie and warehouse values given to the first
 * constructor. getView formats each row from the displayed list and writes checkbox state back
 * into the same maps, where selection, progress, error and ok flags are kept as "true"/"false"
 * strings. getItem and getTotales also read the displayed list, so their results follow the last
 * filter published.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TParteAlmacen;
import com.galriren.erp.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Position arguments in getCount, getItem, getView and the checkbox tags all index the displayed
 * list, not the full one.
 */
public class PartesAlmacenAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Filtering scans this list, and an empty constraint republishes it whole.
	 */
	private ArrayList<HashMap<String, String>> arrayListPartesAlmacen;              	// This list holds all the data, unfiltered
	/**
	 * Replaced by publishResults; the filtered list holds the same map objects as the full list,
	 * so flags written through it show in both.
	 */
	private ArrayList<HashMap<String, String>> arrayListPartesAlmacenFiltrados;			// This list holds the data to be displayed
	
	// Filter
	private int serie_;						// Filter
	/**
	 * Stored lower-cased and trimmed, and matched as a substring of each row's code, so "cen"
	 * matches a row whose value is "Central ".
	 */
	private String  almacen_origen_;		// Filter
	private String  almacen_destino_;		// Filter

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		CheckBox checkbox;
		ProgressBar progressbar;
		ImageView imageview;
		TextView tv_documento, 
			     tv_fecha,
			     tv_almacen_origen,
			     tv_almacen_destino,
			     tv_referencia;
	}

	// First constructor
	public PartesAlmacenAdapter(Context contextAux,
								ArrayList<HashMap<String, String>> documentos, 
								int cliente_, 
								int serie_,
								String almacen_origen_,
								String almacen_destino_ ) {
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		arrayListPartesAlmacen = documentos;
		arrayListPartesAlmacenFiltrados = documentos;
		
		this.serie_ = serie_;
		// Lower-casing here and on each row in performFiltering makes warehouse matching
		// case-insensitive.
		this.almacen_origen_ =  almacen_origen_.toLowerCase().trim();
		this.almacen_destino_ =  almacen_destino_.toLowerCase().trim();
	}

	// Second constructor
	public PartesAlmacenAdapter(Context contextAux, ArrayList<HashMap<String, String>> documentos) {
		// Leaves the filter fields at their defaults, so filter criteria are only set by the first
		// constructor.
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		arrayListPartesAlmacen = documentos;
		arrayListPartesAlmacenFiltrados = documentos;
	}

	@Override
	public int getCount() {
		// Returns 0 while no list has been given or published.
		int count = 0;
		if (arrayListPartesAlmacenFiltrados != null) {
			count = arrayListPartesAlmacenFiltrados.size();
		}
		return count;
	}

	/**
	 * Sums the base, iva, dto and total strings of the displayed rows; for example, bases "10.5"
	 * and "4.5" give 15.0. An empty list gives 0.0 for all four totals.
	 */
	public HashMap<String, Double> getTotales() {
		Iterator<HashMap<String, String>> iter = arrayListPartesAlmacenFiltrados.iterator();
		HashMap<String, Double> totales = new HashMap<String, Double>();
		HashMap<String, String> linea;
		double base = 0.0, iva = 0.0, dto = 0.0, total = 0.0;
		while (iter.hasNext()) {
			linea = iter.next();
			base += Double.parseDouble(linea.get("base").toString());
			iva += Double.parseDouble(linea.get("iva").toString());
			dto += Double.parseDouble(linea.get("dto").toString());
			total += Double.parseDouble(linea.get("total").toString());
		}
		totales.put("base", base);
		totales.put("iva", iva);
		totales.put("dto", dto);
		totales.put("total", total);
		return totales;
	}

	@Override
	public TParteAlmacen getItem(int position) {
		TParteAlmacen ParteAlmacen = new TParteAlmacen();
		// Values are parsed as double and then truncated, so "5.0" and "5" both give 5; a new
		// object is built from the row on each call.
		ParteAlmacen.setTipo_((int)Double.parseDouble(arrayListPartesAlmacenFiltrados.get(position).get("tipo_").toString()));
		ParteAlmacen.getSerie().setSerie_((int)Double.parseDouble(arrayListPartesAlmacenFiltrados.get(position).get("serie_").toString()));
		ParteAlmacen.setDocumento_((int)Double.parseDouble(arrayListPartesAlmacenFiltrados.get(position).get("documento_").toString()));	
		return ParteAlmacen;
	}

	@Override
	public long getItemId(int position) {
		// The id is the display position, so the same document gets a different id after
		// filtering.
		return position;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Only the reference is swapped; the full list is left as it was.
				arrayListPartesAlmacenFiltrados = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<HashMap<String, String>> filteredResults = new ArrayList<HashMap<String, String>>();
				int serieFilter_ = 0;
				String almacenOrigenFilter_  = "";
				String almacenDestinoFilter_ = "";

				// The constraint text itself is not compared; any non-empty text applies the
				// stored serie and warehouse criteria.
				if (constraint != null && constraint.toString().length() > 0) {
					for (int index = 0; index < arrayListPartesAlmacen.size();index++) {
						serieFilter_ = (int) Double.parseDouble(
								arrayListPartesAlmacen.get(index).get("serie_").toString());
						almacenOrigenFilter_ = arrayListPartesAlmacen.get(index)
								.get("almacen_origen_").toString().toLowerCase().trim();
						almacenDestinoFilter_= arrayListPartesAlmacen.get(index)
								.get("almacen_destino_").toString().toLowerCase().trim();
						// Serie matches by text containment: with serie_ 1, a row with serie 12
						// passes because "12" contains "1", while a row with serie 3 does not.
						if (String.valueOf(serieFilter_).indexOf(String.valueOf(serie_)) >= 0
								&&  almacenOrigenFilter_.indexOf(almacen_origen_) >= 0
								&&  almacenDestinoFilter_.indexOf(almacen_destino_) >= 0
								) {
							filteredResults.add(arrayListPartesAlmacen.get(index));
						}
					}
					results.values = filteredResults;
					results.count = filteredResults.size();
				} else {
					// A null or empty constraint republishes the full list object itself, so
					// afterwards both fields refer to the same list.
					synchronized (arrayListPartesAlmacenFiltrados) {
						results.values = arrayListPartesAlmacen;
						results.count = arrayListPartesAlmacen.size();
					}
				}
				return results;
			}
		};
	}

		
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final CheckBox todosSeleccionados;
		View header = null;
		ViewHolder holder;
		
		final int tipo_;		 
		String documento; 
		String serie, numero; 
		Date fecha;
		String almacen_origen;
		String almacen_destino;
		String referencia;	
		
		try {
			// All row values are read up front; a missing key or unparsable number lands in the
			// catch below, which shows the message and returns the recycled view or an empty View.
			tipo_ = Integer.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("tipo_").toString());
			serie = String.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("serie_").toString());
			numero = arrayListPartesAlmacenFiltrados.get(position).get("documento_").toString();
			almacen_origen = String.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("almacen_origen_").toString());	
			almacen_destino = String.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("almacen_destino_").toString());
			referencia = String.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("referencia").toString());			
			// The header holding the select-all checkbox is looked up two levels above the list
			// view.
			header = (View) parent.getParent().getParent();
			todosSeleccionados = (CheckBox) header.findViewById(R.id.online_export_cb_partes_almacen_todos);
		
			// Example: serie "3", documento "125" and tipo_ 71 give 0003/I0000125; tipo_ 20 gives
			// 0003/T0000125, and other types get no letter.
			serie = String.format("%04d", Integer.valueOf(serie));
			numero = String.format("%07d", Integer.valueOf(numero));
			
			// Prefijo del numero segun el tipo de documento
			if (tipo_ == 71 || tipo_ == 21){
				numero = "I" + numero;
			}
			else if(tipo_ == 70 || tipo_ == 20){
				numero = "T" + numero;
			}
			
			documento = serie + "/" + numero;
				
			fecha = new Date();
			
			// Tries the date-time format first, then the SQLite format; if both fail, the
			// FECHA_BLANCO instance is kept so the row can show a dash.
			try {
				fecha = ERPMobile.datetimeFormat.parse(arrayListPartesAlmacenFiltrados.get(position).get("fecha").toString());
			} catch (ParseException e1) {
				try {
					fecha = ERPMobile.SQLiteDateFormat.parse(arrayListPartesAlmacenFiltrados.get(position).get("fecha").toString());
				} catch (ParseException e2) {
					fecha = ERPMobile.FECHA_BLANCO;
				}
			}
		
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			return convertView != null ? convertView : new View(context);
		}
		
		// A row is inflated when there is no view to recycle or the recycled view has no holder
		// tag.
		if (convertView == null || convertView.getTag() == null) {
			try {
				holder = new ViewHolder();
				// The layout depends on which list asks: the stock list uses item_partes_almacen,
				// the export list uses the layout with checkbox, progress bar and icon.
				if (parent.getId() == R.id.lv_listadocumentosstocks ){
					convertView = mInflater.inflate(R.layout.item_partes_almacen, null);
					// In this layout the checkbox, progress bar and icon are created in code and
					// never added to the row, so the status logic further down acts on views that
					// are not shown.
					holder.checkbox = new CheckBox(convertView.getContext());
					holder.progressbar = new ProgressBar(convertView.getContext());
					holder.imageview = new ImageView(convertView.getContext());
					holder.tv_documento = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_documento);
					holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_fecha);
					holder.tv_almacen_origen = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_almacen_origen);
					holder.tv_almacen_destino = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_almacen_destino);
					// The visibility is set here on inflation and set again for every row when
					// the view is bound below.
					if (tipo_ == 71 || tipo_ == 21 ){
						holder.tv_almacen_destino.setVisibility(TextView.GONE);
					}
					holder.tv_referencia = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_referencia);
				} else if (parent.getId() == R.id.online_export_lv_lista_partes_almacen){
					convertView = mInflater.inflate(R.layout.item_export_partes_almacen_cb, null);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.item_partes_almacen_checkbox);
					holder.progressbar = (ProgressBar) convertView.findViewById(R.id.item_partes_almacen_pb_item);
					holder.imageview = (ImageView) convertView.findViewById(R.id.item_partes_almacen_ok_item);
					holder.tv_documento = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_documento);
					holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_fecha);
					holder.tv_almacen_origen = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_almacen_origen);
					holder.tv_almacen_destino = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_almacen_destino);
					if (tipo_ == 71  || tipo_ == 21){
						holder.tv_almacen_destino.setVisibility(TextView.INVISIBLE);
					}
					holder.tv_referencia = (TextView) convertView.findViewById(R.id.item_partes_almacen_tv_referencia);
				
					// Checkbox checked -> onCheckedChanged...
					holder.checkbox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When one is clicked... clean checkbox "todos"
							todosSeleccionados.setChecked(false);
						}
					});
				
					// Also fires when getView calls setChecked while binding, which writes the
					// restored state back unchanged.
					holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// The tag is the display position set in getView, and the flag is
							// written into the entry at that index in the displayed list.
							final int getPosition = (Integer) buttonView.getTag();
							if (arrayListPartesAlmacenFiltrados.get(getPosition).containsKey("seleccionado")){
								arrayListPartesAlmacenFiltrados.get(getPosition).remove("seleccionado");
							}
							arrayListPartesAlmacenFiltrados.get(getPosition).put("seleccionado", 
									String.valueOf(buttonView.isChecked()));
						}
					});
					
				}
				// The holder tag is what marks this view as reusable on the next call.
				convertView.setTag(holder);
				
			} catch (Exception e) {
				Toast.makeText(convertView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				return convertView;
			}

		} else {
			try {
				holder = (ViewHolder) convertView.getTag();
			} catch (Exception e) {
				Toast.makeText(convertView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				return convertView;
			}
		}

		try {
			//1 PONER COLOR POR DEFECTO
			holder.tv_documento.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
			holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
			holder.tv_almacen_origen.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
			holder.tv_almacen_destino.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
			holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
			
			//2 SI SE DEBEN COLOREAR DE ROJO...
			if (tipo_ == 21 
				|| tipo_ == 20) {
				holder.tv_documento.setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_almacen_origen.setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_almacen_destino.setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_referencia.setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_documento.setTypeface(null, Typeface.BOLD);
				holder.tv_fecha.setTypeface(null, Typeface.BOLD);
				holder.tv_almacen_origen.setTypeface(null, Typeface.BOLD);
				// Selection and status flags are read from the displayed list by the display
				// position.
				holder.tv_almacen_destino.setTypeface(null, Typeface.BOLD);
				holder.tv_referencia.setTypeface(null, Typeface.BOLD);
			} 

			// Rows of type 71 or 21 hide the destination, GONE in the stock list and INVISIBLE in
			// the export list, while other types show it; it is set on every bind because rows are
			// recycled.
			holder.tv_almacen_destino.setVisibility((tipo_ == 71 || tipo_ == 21)
					? (parent.getId() == R.id.lv_listadocumentosstocks ? TextView.GONE : TextView.INVISIBLE)
					: TextView.VISIBLE);

			// The tag must be set before setChecked below, because the checked listener reads it;
			// with the old tag the state would be written into the previously bound row's entry.
			holder.checkbox.setTag(position);

			// Flags are strings; Boolean.valueOf gives true only for "true" in any case, and a
			// missing key counts as false.
			boolean seleccionado = 
					arrayListPartesAlmacenFiltrados.get(position).containsKey("seleccionado") 
					? Boolean.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("seleccionado"))
					: false;
			boolean actualizando = 
					arrayListPartesAlmacenFiltrados.get(position).containsKey("actualizando") 
					? Boolean.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("actualizando"))
					: false;
			boolean error = 
					arrayListPartesAlmacenFiltrados.get(position).containsKey("error") 
					? Boolean.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("error"))
					: false;
			boolean ok = 
					arrayListPartesAlmacenFiltrados.get(position).containsKey("ok") 
					? Boolean.valueOf(arrayListPartesAlmacenFiltrados.get(position).get("ok"))
					: false;

			// Priority order: updating shows the progress bar, then error or ok shows its icon,
			// and only otherwise does the checkbox appear with its saved state.
			if (actualizando) {
				holder.progressbar.setVisibility(ProgressBar.VISIBLE);
				holder.checkbox.setVisibility(CheckBox.GONE);
				holder.imageview.setVisibility(ImageView.GONE);
			}
			else if (error){
				holder.imageview.setVisibility(ImageView.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
				holder.checkbox.setVisibility(CheckBox.GONE);
				holder.progressbar.setVisibility(ProgressBar.GONE);
			}
			else if (ok){
				holder.imageview.setVisibility(ImageView.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
				holder.checkbox.setVisibility(CheckBox.GONE);
				holder.progressbar.setVisibility(ProgressBar.GONE);
			}
			else
			{
				if (seleccionado){
					holder.checkbox.setVisibility(CheckBox.VISIBLE);
					holder.checkbox.setChecked(true);
					holder.progressbar.setVisibility(ProgressBar.GONE);
					holder.imageview.setVisibility(ImageView.GONE);
				}else{
					holder.checkbox.setVisibility(CheckBox.VISIBLE);
					holder.checkbox.setChecked(false);
					holder.progressbar.setVisibility(ProgressBar.GONE);
					holder.imageview.setVisibility(ImageView.GONE);
				}
			}

			holder.tv_documento.setText(documento);
			
			// Compared by identity with the FECHA_BLANCO instance that is kept when both parses
			// fail.
			if (fecha == ERPMobile.FECHA_BLANCO) {
				holder.tv_fecha.setText("-");
			} else {
				holder.tv_fecha.setText(ERPMobile.dateFormat.format(fecha));
			}
	
			holder.tv_almacen_origen.setText(almacen_origen);
			holder.tv_almacen_destino.setText(almacen_destino);
			holder.tv_referencia.setText(referencia);

		} catch (Exception e) {
			// Binding errors show the message, and the row is still returned, partly filled.
			Toast.makeText(convertView.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return convertView;
	}

	

}

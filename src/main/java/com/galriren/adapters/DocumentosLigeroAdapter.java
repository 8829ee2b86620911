/*
 * Binds a list of business documents (quotes, orders, delivery notes, invoices), each held as a
 * map of string fields, to Android list rows, and works out each row's label, amounts, colours and
 * status icons. The constructor keeps the caller's list as both the full and the filtered list.
 * getFilter can later publish a narrowed list, and getCount, getItem, getItemLigero, getTotales
 * and getView all read whichever filtered list is current. getView picks one of three row layouts
 * from the id of the parent list or of an ancestor view, and from the parent's tag. In the export
 * list the row maps also carry string flags (seleccionado, actualizando, error, ok) that the
 * checkbox writes and the status icons read.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rows are the caller's own maps and are never copied, so flags written here, such as
 * seleccionado, are seen by any other holder of those maps.
 */
public class DocumentosLigeroAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Resolved once here because every bind uses them; the other colours in getView are looked up
	 * on each call.
	 */
	private final int rojo;
	private final int verde_oscuro;
	/**
	 * True when the salesperson's permission value for that kind has the 2 bit set, e.g. 3 & 2 ==
	 * 2 gives true and 1 & 2 == 0 gives false; getView uses them to colour documents that can't be
	 * edited.
	 */
	private final boolean bPermisoEditarPresupuestos,
								 bPermisoEditarPedidos,
								 bPermisoEditarAlbaranes,
								 bPermisoEditarFacturas;

	/**
	 * Both start as the very list passed to the constructor, and the filtered one holds the same
	 * row maps as the full one, never copies.
	 */
	private ArrayList<HashMap<String, String>> arrayListDocumentos,
											   arrayListDocumentosFiltrados;

	//Filtros
	private int cliente_,
					serie_;
	/**
	 * Filter criteria read by getFilter together with cliente_ and serie_: a cliente_ of -1
	 * matches any client, serie_ must equal the row's series, and almacen_ must occur in the row's
	 * lower-cased, trimmed warehouse code, so it has to be lower-case itself to match codes with
	 * capitals.
	 */
	private String almacen_ = "";


	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row is rebound
	 * without new findViewById calls.
	 */
	class ViewHolder {

		CheckBox checkbox;
		ProgressBar progressbar;
		ImageView imageview;
		ImageView iv_firma;

		TextView tv_documento;
		TextView tv_cliente;
		TextView tv_fecha;
		TextView tv_base;
		TextView tv_iva;
		TextView tv_dto;
		TextView tv_total;

	}  

	/**
	 * ERPMobile.vendedor must already be loaded, because the permission flags are read from it
	 * here; a null list is tolerated by getCount, which then reports zero rows.
	 */
	public DocumentosLigeroAdapter(Context contextAux, 
									ArrayList<HashMap<String, String>> documentos){

		mContext = contextAux;
		mInflater = LayoutInflater.from(contextAux);
		arrayListDocumentos = documentos;  
		arrayListDocumentosFiltrados = documentos;

		rojo = mContext.getResources().getColor(R.color.rojo);
		verde_oscuro = mContext.getResources().getColor(R.color.verde_oscuro_mas);
	
		// Bit 2 del permiso: edición
		bPermisoEditarPresupuestos = (ERPMobile.vendedor.getPpresupuesto() & 2) == 2;
		bPermisoEditarPedidos = (ERPMobile.vendedor.getPpedido() & 2) == 2;
		bPermisoEditarAlbaranes = (ERPMobile.vendedor.getPalbaran() & 2) == 2;
		bPermisoEditarFacturas = (ERPMobile.vendedor.getPfactura() & 2) == 2;

	}


	@Override
	public int getCount() {

		int count = 0;
		// Counts the filtered list, so after a filter publishes, the list shows only the matching
		// rows.
		if(arrayListDocumentosFiltrados != null) count = arrayListDocumentosFiltrados.size();
		return count;

	}

	/**
	 * Sums the four amount fields over the filtered rows only, so the totals follow the current
	 * filter.
	 */
	public HashMap<String, Double> getTotales() {

		Iterator<HashMap<String, String>> iter = arrayListDocumentosFiltrados.iterator();

		HashMap<String, Double> totales = new HashMap<String, Double>();

		try {

			double base = 0;
			double iva = 0;
			double dto = 0;
			double total = 0;

			while(iter.hasNext()) {

				HashMap<String, String> linea = iter.next();

				// Every row needs all four keys with numeric text; a missing key or unparsable
				// value ends the loop and the method returns null rather than partial sums.
				base += Double.parseDouble(linea.get("base").toString());
				iva += Double.parseDouble(linea.get("iva").toString());
				dto += Double.parseDouble(linea.get("dto").toString());
				total += Double.parseDouble(linea.get("total").toString());

			}

			// Each sum is passed through ERPMobile.Redondear with 2 once, after the loop, not row
			// by row.
			totales.put("base", ERPMobile.Redondear(base, 2));
			totales.put("iva", ERPMobile.Redondear(iva, 2));
			totales.put("dto", ERPMobile.Redondear(dto, 2));
			totales.put("total", ERPMobile.Redondear(total, 2));

			return totales;

		}
		catch (Exception e) {

			Log.e("ERPMobile", "Error en DocumentosLigeroAdapter::getTotales", e);

			return null;

		}

	}

	/**
	 * Builds a document key from the filtered row at the position, without client, signature or
	 * state; any missing or unparsable field makes it return null.
	 */
	@Override
	public TDocumento getItem(int position) {

		TDocumento Documento = new TDocumento();

		try {

			// Numbers go through Double.parseDouble and an int cast, so text such as "12.0" gives
			// 12 and a fraction is truncated, e.g. "12.9" gives 12.
			Documento.setTipo_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("tipo_").toString()));
			Documento.getSerie().setSerie_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("serie_").toString()));
			Documento.setDocumento_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("documento_").toString()));
			Documento.getSerieFac().setSerie_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("serie_fac").toString()));
			Documento.setDocumento_fac((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("documento_fac").toString()));
			Documento.getAlmacen().setAlmacen_(arrayListDocumentosFiltrados.get(position).get("almacen_").toString());
			Documento.getFormaEnvio().setFormaenvio_(arrayListDocumentosFiltrados.get(position).get("formaenvio_").toString());
			// Boolean.valueOf gives true only for "true" in any letter case, so other text yields
			// false instead of failing.
			Documento.setFacturado( (Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("facturado").toString())) );

		} catch (Exception e) {

			Documento = null;

			Log.e("ERPMobile", "Error en DocumentosLigeroAdapter::getItem", e);

		}

		return Documento;

	}

	/**
	 * Like getItem, but also fills client, signature flag, signature type and, if present, state.
	 */
	public TDocumento getItemLigero(int position) {

		TDocumento Documento = new TDocumento();

		try {

			// Unlike the other numbers, cliente_ goes through Integer.valueOf, so it must be plain
			// integer text; "12.0" here makes the method return null.
			Documento.getCliente().setCliente_(Integer.valueOf(arrayListDocumentosFiltrados.get(position).get("cliente_").toString()));
			Documento.setTipo_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("tipo_").toString()));
			Documento.getSerie().setSerie_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("serie_").toString()));
			Documento.setDocumento_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("documento_").toString()));
			Documento.getSerieFac().setSerie_((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("serie_fac").toString()));
			Documento.setDocumento_fac((int) Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("documento_fac").toString()));
			Documento.getAlmacen().setAlmacen_(arrayListDocumentosFiltrados.get(position).get("almacen_").toString());
			Documento.getFormaEnvio().setFormaenvio_(arrayListDocumentosFiltrados.get(position).get("formaenvio_").toString());
			Documento.setFacturado( (Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("facturado").toString())) );
			// Only signed or unsigned is carried: a non-null byte array marks the document as
			// signed, null as unsigned.
			Documento.setFirma(Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("firmado").toString()) ? "".getBytes() : null);
			Documento.setTipo_firma(Integer.valueOf(arrayListDocumentosFiltrados.get(position).get("tipo_firma").toString()));

		} catch (Exception e) {

			Documento = null;

			Log.e("ERPMobile", "Error en DocumentosLigeroAdapter::getItemLigero", e);

			return Documento;

		}

		// The state is optional: a missing or unparsable estado leaves whatever TDocumento holds
		// by default and does not discard the document.
		try {

			Documento.setEstado(Integer.valueOf(arrayListDocumentosFiltrados.get(position).get("estado").toString()));

		} catch (Exception e) { }

		return Documento;

	}


	/**
	 * The id is just the position in the filtered list, so it changes whenever a filter publishes.
	 */
	@Override
	public long getItemId(int position) {
		return position; 
	}


	/**
	 * A new Filter is built on each call; it reads cliente_, serie_ and almacen_ when it runs, not
	 * when it is created.
	 */
	@Override
	public Filter getFilter() {

		// Filtra por cliente, serie y almacén

		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// From here on, counts, items and totals are read from this list, while the
				// selection and status flags stay in the row maps that both lists share.
				arrayListDocumentosFiltrados = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				ArrayList<HashMap<String,String>> filteredResults = 
						new ArrayList<HashMap<String,String>>();	

				// The constraint's text is only checked for being non-empty; the actual criteria
				// come from the adapter's fields.
				if (constraint != null && constraint.toString().length() > 0) {

					// Runs on the Filter's worker thread and always scans the full list, so
					// filters never narrow an earlier result.
					for(int index=0; index<arrayListDocumentos.size();index++) {

						// Campos por los que se filtra
						int clienteFilter_ = (int) Double.parseDouble(arrayListDocumentos.get(index).get("cliente_").toString()),
							seriefilter_ = (int) Double.parseDouble(arrayListDocumentos.get(index).get("serie_").toString());
						// The row's client and series are parsed as doubles and truncated to int
						// before comparing, so "3.0" matches a serie_ of 3.
						String almacenFilter_ = arrayListDocumentos.get(index).get("almacen_").toString().toLowerCase().trim();
						// fin filtro

						if((cliente_ == -1 || clienteFilter_ == cliente_) 
							&& seriefilter_ == serie_) {

							// indexOf >= 0 means almacen_ appears anywhere in the warehouse code,
							// e.g. a filter of "al" matches both "al1" and "cal2".
							if(almacenFilter_.indexOf(almacen_) >= 0){ 

								// Añadir a la lista filtrada
								filteredResults.add(arrayListDocumentos.get(index));

							} 

						}

					}

					results.values = filteredResults;
					results.count = filteredResults.size();

				} else {

					// With no constraint the full list itself is published, so the filtered and
					// full lists become the same object again.
					synchronized(arrayListDocumentos) {

						results.values = arrayListDocumentos;
						results.count = arrayListDocumentos.size();

					}

				}

				return results;

			}

		};

		return filter;

	}


	/**
	 * Builds the row from the filtered map at the position; the parent list's id, an ancestor's id
	 * and the parent's tag decide the layout, the number format, the currency suffix and the
	 * colours.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		try {

			// The select-all checkbox is looked up two parents above the list; it is only used by
			// the export rows' click listener, which unticks it.
			View listViewMultiSeleccionDocumentos = (View) parent.getParent().getParent();

			CheckBox todosSeleccionados = (CheckBox) listViewMultiSeleccionDocumentos.findViewById(R.id.online_export_cb_documentos_todos);

			String cliente, documento, sFecha, sBase, sIva, sDto, sTotal;
			int tipo_, tipo_listado;
			boolean error, ok;

			boolean bExportando;
			bExportando = false;
			tipo_listado = 0;

			cliente = String.valueOf(StrUtils.toString(arrayListDocumentosFiltrados.get(position).get("cliente_"), "(CLIENTE NO CARGADO) "));
			cliente += " - " + StrUtils.toString(arrayListDocumentosFiltrados.get(position).get("nombreamostrar"), "");
			boolean facturado = (Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("facturado").toString()));
			// tipo_ is parsed with Integer.valueOf, so non-integer text goes straight to the catch
			// below.
			tipo_ = Integer.valueOf(arrayListDocumentosFiltrados.get(position).get("tipo_").toString());

			String serie = String.valueOf(arrayListDocumentosFiltrados.get(position).get("serie_").toString()),
				   numero = arrayListDocumentosFiltrados.get(position).get("documento_").toString(),
				   serieFac = String.valueOf(arrayListDocumentosFiltrados.get(position).get("serie_fac").toString()),
				   numeroFac = arrayListDocumentosFiltrados.get(position).get("documento_fac").toString();

			String serieDoc, numeroDoc;

			// Default format when neither context below applies: series padded to four digits and
			// number to seven, e.g. serie 3 and number 125 give 0003/0000125.
			serieDoc = String.format("%04d", Integer.valueOf(serie));
			numeroDoc = String.format("%07d", Integer.valueOf(numero));

			boolean firmado=false;
			// Signature fields are optional: without them the row counts as unsigned with type 0.
			try {

				firmado = (Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("firmado").toString()));

			} catch (Exception e) { }

			int iTipoFima=0;
			try {

				iTipoFima = Integer.valueOf(arrayListDocumentosFiltrados.get(position).get("tipo_firma").toString());

			} catch (Exception e) { }

			// Starts as a new View with no id, so when the ancestor lookup fails no ancestor id
			// comparison below can match.
			View viewAncestor = new View(ERPMobile.context);
			try{

				viewAncestor = (View) ((View) parent.getParent()).getParent().getParent();

			} catch (Exception e) { }

			// The parent's tag holds the list type as text; no tag or non-numeric text gives 0.
			try{

				tipo_listado = Integer.valueOf(parent.getTag().toString());

			} catch (Exception e) {tipo_listado=0;}

			// Export, recent-sales and reference lists, and tag 100, mix document kinds, so the
			// number gets a kind letter and six digits, e.g. an order (80) with serie 3 and number
			// 125 shows 0003/P000125.
			if(parent.getId()==R.id.online_export_lv_listadocumentos || viewAncestor.getId()==R.id.cliente_ventas_layout_ultimas_ventas
																	 || viewAncestor.getId()==R.id.linea_documento_layout_referencias 
																	 || tipo_listado == 100){

				// Si es un presupuesto
				if(tipo_== 79 || tipo_==8){ // 79 Presupuesto y 8 Fabricacion

					serieDoc = String.format("%04d", Integer.valueOf(serie));
					numeroDoc = "R" + String.format("%06d", Integer.valueOf(numero));

				}
				// Si es un pedido
				else if(tipo_ == 80 || tipo_ == 9) { // 80 Pedido, 9 Compra

					serieDoc = String.format("%04d", Integer.valueOf(serie));
					numeroDoc = "P" + String.format("%06d", Integer.valueOf(numero));

				} 
				// Si es un albarán
				else if(tipo_ == 81 || (tipo_ == 10 && !facturado)) { // 81 Albarán, 10 Venta

					serieDoc = String.format("%04d", Integer.valueOf(serie));
					numeroDoc = "A" + String.format("%06d", Integer.valueOf(numero));

				} 
				// Si es una factura
				else if(tipo_ == 82 || (tipo_ == 10 && facturado)  || tipo_ == 11) { // 82 Factura, 10 Venta

					// Invoices, and kind 10 once invoiced, show the invoice series and number
					// instead of the document's own.
					serieDoc = String.format("%04d", Integer.valueOf(serieFac));
					numeroDoc = "F" + String.format("%06d", Integer.valueOf(numeroFac));

				}
			}
			else if(tipo_listado != 0) {

				// Single-kind lists, per the tag: each group of codes is normalised to 91, 92 or
				// 95, and the albarán colouring below tests for 91. Any other tag keeps the
				// seven-digit default.
				switch(tipo_listado) {

					case(10): // Albaranes
					case(81):
					case(91): 
					
						tipo_listado = 91;
						serieDoc = String.format("%04d", Integer.valueOf(serie));
						numeroDoc = "A" + String.format("%06d", Integer.valueOf(numero));
						break;

					case(11): // Facturas
					case(82):
					case(92): 
					
						tipo_listado = 92;
						serieDoc = String.format("%04d", Integer.valueOf(serieFac));
						numeroDoc = "F" + String.format("%06d", Integer.valueOf(numeroFac));
						break;

					case(8): // Presupuestos Fabricación
					case(79):
					case(95): 
					
						tipo_listado = 95;
						serieDoc = String.format("%04d", Integer.valueOf(serie));
						numeroDoc = "R" + String.format("%06d", Integer.valueOf(numero));
						break;

				}
			}

			documento = String.valueOf(serieDoc) + "/" + String.valueOf(numeroDoc);



			sFecha = StrUtils.toString(arrayListDocumentosFiltrados.get(position).get("fecha"), "-");
			// All four amounts must parse here; a missing one sends the whole bind to the catch.
			double base = Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("base").toString()),
				   iva = Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("iva").toString()),
				   dto = Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("dto").toString()),
				   total = Double.parseDouble(arrayListDocumentosFiltrados.get(position).get("total").toString());

			sBase = ERPMobile.doble2dec.format(ERPMobile.Redondear(base, 2));
			sIva = ERPMobile.doble2dec.format(ERPMobile.Redondear(iva, 2));
			sDto = ERPMobile.doble2dec.format(ERPMobile.Redondear(dto, 2));
			sTotal = ERPMobile.doble2dec.format(ERPMobile.Redondear(total, 2));

			// The euro suffix is added everywhere except the export, recent-sales and reference
			// lists.
			if(parent.getId()!=R.id.online_export_lv_listadocumentos 
						&& viewAncestor.getId()!=R.id.cliente_ventas_layout_ultimas_ventas
						&& viewAncestor.getId()!=R.id.linea_documento_layout_referencias) {

				String euro = mContext.getResources().getString(R.string.euro);
				sBase = mContext.getResources().getString(R.string.txt_suf,sBase, euro);
				sIva = mContext.getResources().getString(R.string.txt_suf,sIva, euro);
				sDto = mContext.getResources().getString(R.string.txt_suf,sDto, euro);
				sTotal = mContext.getResources().getString(R.string.txt_suf,sTotal, euro);

			}

			// A row is inflated when none is recycled or the recycled one has no holder tag, such
			// as the empty View the catch below can return.
			if(convertView == null || convertView.getTag() == null) {

				holder = new ViewHolder();

				if(parent.getId()==R.id.online_export_lv_listadocumentos){

					// True only while this call inflates a new export row; it gates the
					// client-label styling below.
					bExportando = true;

					convertView = mInflater.inflate(R.layout.item_export_documentos_cb, null);

					holder.checkbox = (CheckBox) convertView.findViewById(R.id.item_documentos_checkbox);
					holder.progressbar = (ProgressBar) convertView.findViewById(R.id.item_documentos_pb_item);
					holder.imageview = (ImageView) convertView.findViewById(R.id.item_documentos_ok_item);
					holder.iv_firma = (ImageView) convertView.findViewById(R.id.item_documentos_iv_firma);

					holder.tv_documento = (TextView) convertView.findViewById(R.id.item_documentos_tv_documento);
					holder.tv_cliente = (TextView) convertView.findViewById(R.id.item_documentos_tv_cliente);
					// The export layout has no date field, so a detached TextView takes the date
					// and the binding below needs no null checks.
					holder.tv_fecha = new TextView(mContext);
					holder.tv_base = (TextView) convertView.findViewById(R.id.item_documentos_tv_base);
					holder.tv_iva = (TextView) convertView.findViewById(R.id.item_documentos_tv_iva);
					holder.tv_dto = (TextView) convertView.findViewById(R.id.item_documentos_tv_dto);
					holder.tv_total = (TextView) convertView.findViewById(R.id.item_documentos_tv_total);

					// Ticking or unticking a single row clears the select-all checkbox.
					holder.checkbox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							todosSeleccionados.setChecked(false);

						}

					});

					// Writes the checkbox state into the row at the position stored in the
					// checkbox's tag, so it lands on the current row even after the view is
					// recycled.
					holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

							int getPosition = (Integer) buttonView.getTag();  // Here we get the position that we have set for the checkbox using setTag.

							if(arrayListDocumentosFiltrados.get(getPosition).containsKey("seleccionado")) {

									arrayListDocumentosFiltrados.get(getPosition).remove("seleccionado");

							}

							// Stored as the text "true" or "false", which the next bind reads back
							// with Boolean.valueOf.
							arrayListDocumentosFiltrados.get(getPosition).put("seleccionado", String.valueOf(buttonView.isChecked())); // Set the value of checkbox to maintain its state.

					   }

					});

				}
				else if(viewAncestor.getId()==R.id.cliente_ventas_layout_ultimas_ventas
						|| viewAncestor.getId()==R.id.linea_documento_layout_referencias) {
					
					convertView = mInflater.inflate(R.layout.item_cliente_ventas_documentos, null);

					// This layout lacks checkbox, progress, status and signature views, so
					// detached ones are created to keep the binding below uniform.
					holder.checkbox = new CheckBox(convertView.getContext());
					holder.progressbar = new ProgressBar(convertView.getContext());
					holder.imageview = new ImageView(convertView.getContext());
					holder.iv_firma = new ImageView(convertView.getContext());

					holder.tv_documento = (TextView) convertView.findViewById(R.id.item_documentos_tv_documento);
					holder.tv_cliente = new TextView(mContext);
					holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_documentos_tv_fecha);
					holder.tv_base = (TextView) convertView.findViewById(R.id.item_documentos_tv_base);
					holder.tv_iva = (TextView) convertView.findViewById(R.id.item_documentos_tv_iva);
					holder.tv_dto = (TextView) convertView.findViewById(R.id.item_documentos_tv_dto);
					holder.tv_total = (TextView) convertView.findViewById(R.id.item_documentos_tv_total);

				}
				else{

					// The default layout has the signature icon but no checkbox, progress or
					// status views.
					convertView = mInflater.inflate(R.layout.item_documentos_v2, null);

					holder.checkbox = new CheckBox(convertView.getContext());
					holder.progressbar = new ProgressBar(convertView.getContext());
					holder.imageview = new ImageView(convertView.getContext());
					holder.iv_firma = (ImageView) convertView.findViewById(R.id.item_documentos_iv_firma);

					holder.tv_documento = (TextView) convertView.findViewById(R.id.item_documentos_tv_documento);
					holder.tv_cliente = (TextView) convertView.findViewById(R.id.item_documentos_tv_cliente);
					holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_documentos_tv_fecha);
					holder.tv_base = (TextView) convertView.findViewById(R.id.item_documentos_tv_base);
					holder.tv_iva = (TextView) convertView.findViewById(R.id.item_documentos_tv_iva);
					holder.tv_dto = (TextView) convertView.findViewById(R.id.item_documentos_tv_dto);
					holder.tv_total = (TextView) convertView.findViewById(R.id.item_documentos_tv_total);

				}

				convertView.setTag(holder);

			}
			
			else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Colours and typefaces are set on every bind, including resets to NORMAL, because a
			// recycled row keeps what the previous row set. The first two cases apply only to
			// single-kind albarán lists (tag normalised to 91): invoiced kind 10 in red bold, kind
			// 82 in dark green bold.
			if(tipo_listado == 91 && tipo_ == 10 && facturado) { 

				holder.tv_documento.setTextColor( rojo );
				holder.tv_fecha.setTextColor( rojo );
				holder.tv_base.setTextColor( rojo );
				holder.tv_iva.setTextColor( rojo );
				holder.tv_dto.setTextColor( rojo );
				holder.tv_total.setTextColor( rojo );

				holder.tv_fecha.setTypeface(null,Typeface.BOLD);
				holder.tv_base.setTypeface(null,Typeface.BOLD);
				holder.tv_iva.setTypeface(null,Typeface.BOLD);
				holder.tv_dto.setTypeface(null,Typeface.BOLD);
				holder.tv_total.setTypeface(null,Typeface.BOLD);

				if(bExportando){

					holder.tv_cliente.setTextColor( rojo );
					holder.tv_documento.setTypeface(null,Typeface.BOLD);

				}

			}
			else if(tipo_listado == 91 && tipo_ == 82){ // FACTURAS

				holder.tv_documento.setTextColor( verde_oscuro );
				holder.tv_fecha.setTextColor( verde_oscuro );
				holder.tv_base.setTextColor( verde_oscuro );
				holder.tv_iva.setTextColor( verde_oscuro );
				holder.tv_dto.setTextColor( verde_oscuro );
				holder.tv_total.setTextColor( verde_oscuro );

				holder.tv_documento.setTypeface(null,Typeface.BOLD);
				holder.tv_fecha.setTypeface(null,Typeface.BOLD);
				holder.tv_base.setTypeface(null,Typeface.BOLD);
				holder.tv_iva.setTypeface(null,Typeface.BOLD);
				holder.tv_dto.setTypeface(null,Typeface.BOLD);
				holder.tv_total.setTypeface(null,Typeface.BOLD);

				if(bExportando){

					holder.tv_cliente.setTextColor( verde_oscuro );
					holder.tv_cliente.setTypeface(null,Typeface.BOLD);

				}

			}
			else if(tipo_ == 8 || tipo_ == 9 || tipo_ == 10 || tipo_ == 11) {

				// Kinds 8 to 11 are always red and are checked before any permission.
				holder.tv_documento.setTextColor( rojo );
				holder.tv_fecha.setTextColor( rojo );
				holder.tv_base.setTextColor( rojo );
				holder.tv_iva.setTextColor( rojo );
				holder.tv_dto.setTextColor( rojo );
				holder.tv_total.setTextColor( rojo );

				holder.tv_documento.setTypeface(null,Typeface.NORMAL);
				holder.tv_fecha.setTypeface(null,Typeface.NORMAL);
				holder.tv_base.setTypeface(null,Typeface.NORMAL);
				holder.tv_iva.setTypeface(null,Typeface.NORMAL);
				holder.tv_dto.setTypeface(null,Typeface.NORMAL);
				holder.tv_total.setTypeface(null,Typeface.NORMAL);

				if(bExportando){

					holder.tv_cliente.setTextColor( rojo );
					holder.tv_cliente.setTypeface(null,Typeface.NORMAL);
				}

			}
			else if(!bPermisoEditarPresupuestos && tipo_==79
						|| !bPermisoEditarPedidos && tipo_ == 80
						|| !bPermisoEditarAlbaranes && tipo_ == 81
						|| !bPermisoEditarFacturas && tipo_ == 82) {

				// Kinds 79 to 82 the salesperson may not edit are shown in verde_rojizo.
				holder.tv_documento.setTextColor( mContext.getResources().getColor( R.color.verde_rojizo ) );
				holder.tv_fecha.setTextColor( mContext.getResources().getColor( R.color.verde_rojizo ) );
				holder.tv_base.setTextColor( mContext.getResources().getColor( R.color.verde_rojizo ) );
				holder.tv_iva.setTextColor( mContext.getResources().getColor( R.color.verde_rojizo ) );
				holder.tv_dto.setTextColor( mContext.getResources().getColor( R.color.verde_rojizo ) );
				holder.tv_total.setTextColor( mContext.getResources().getColor( R.color.verde_rojizo ) );

				holder.tv_documento.setTypeface(null,Typeface.NORMAL);
				holder.tv_fecha.setTypeface(null,Typeface.NORMAL);
				holder.tv_base.setTypeface(null,Typeface.NORMAL);
				holder.tv_iva.setTypeface(null,Typeface.NORMAL);
				holder.tv_dto.setTypeface(null,Typeface.NORMAL);
				holder.tv_total.setTypeface(null,Typeface.NORMAL);

				if(bExportando) {

					holder.tv_cliente.setTextColor( mContext.getResources().getColor( R.color.verde_rojizo ) );
					holder.tv_cliente.setTypeface(null,Typeface.NORMAL);

				}

			}
			else {

				// Everything else, including editable documents, uses the darker green.
				holder.tv_documento.setTextColor( mContext.getResources().getColor( R.color.verde_oscuro_mas) );
				holder.tv_fecha.setTextColor( mContext.getResources().getColor( R.color.verde_oscuro_mas) );
				holder.tv_base.setTextColor( mContext.getResources().getColor( R.color.verde_oscuro_mas) );
				holder.tv_iva.setTextColor( mContext.getResources().getColor( R.color.verde_oscuro_mas) );
				holder.tv_dto.setTextColor( mContext.getResources().getColor( R.color.verde_oscuro_mas) );
				holder.tv_total.setTextColor( mContext.getResources().getColor( R.color.verde_oscuro_mas) );

				holder.tv_documento.setTypeface(null,Typeface.NORMAL);
				holder.tv_fecha.setTypeface(null,Typeface.NORMAL);
				holder.tv_base.setTypeface(null,Typeface.NORMAL);
				holder.tv_iva.setTypeface(null,Typeface.NORMAL);
				holder.tv_dto.setTypeface(null,Typeface.NORMAL);
				holder.tv_total.setTypeface(null,Typeface.NORMAL);

				if(bExportando) {

					holder.tv_cliente.setTextColor( mContext.getResources().getColor( R.color.verde_oscuro_mas ) );
					holder.tv_cliente.setTypeface(null,Typeface.NORMAL);

				}

			}

			String keyColorearDocumentos = mContext.getResources().getString(R.string.key_colorear_lista_documentos);

			// Background tinting by kind is on unless the user turned the preference off.
			boolean bColorearDocumentos = ERPMobile.bdPrefs.getBoolean(keyColorearDocumentos, true);

			if(bColorearDocumentos){

				switch(tipo_){

					case(8): // Fabricación
					case(79):
					case(95):

						convertView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_presupuesto));
						break;

					case(9): // Compra
					case(80): // Pedido
					case(90):

						convertView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_pedido));
						break;

					case(10):
					case(81):
					case(91):

						convertView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_albaran));
						// Kind 10 first gets the albarán background and switches to the invoice
						// one if it is invoiced.
						if(facturado)	convertView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_factura));

						break;

					case(11):
					case(82):
					case(92):

						convertView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_factura));
						break;

				}

			}

			// The tag must be set before setChecked below, because setChecked fires the listener,
			// which writes to the row named by this tag.
			holder.checkbox.setTag(position);

			// Missing flags read as false. Only one status view shows, in this order: progress
			// while updating, then error icon, then ok icon, then the checkbox.
			boolean seleccionado = Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("seleccionado"));
			boolean actualizando = Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("actualizando"));
			error = Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("error"));
			ok = Boolean.valueOf(arrayListDocumentosFiltrados.get(position).get("ok"));

			if(actualizando) {

				holder.progressbar.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);

			}
			else if(error){

				holder.imageview.setVisibility(View.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
				holder.checkbox.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);

			}
			else if(ok){

				holder.imageview.setVisibility(View.VISIBLE);
				holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
				holder.checkbox.setVisibility(View.GONE);
				holder.progressbar.setVisibility(View.GONE);

			}
			else if(seleccionado) {

				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(true);
				holder.progressbar.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);

			}
			else {

				holder.checkbox.setVisibility(View.VISIBLE);
				holder.checkbox.setChecked(false);
				holder.progressbar.setVisibility(View.GONE);
				holder.imageview.setVisibility(View.GONE);

			}

			holder.tv_documento.setTag(position);

			holder.tv_documento.setText(documento);
			holder.tv_cliente.setText(cliente);
			holder.tv_fecha.setText(sFecha);
			holder.tv_base.setText(sBase);
			holder.tv_iva.setText(sIva);
			holder.tv_dto.setText(sDto);
			holder.tv_total.setText(sTotal);

			// Signature type 1 tints the icon red; any other type tints it dark green.
			if(firmado) {

				holder.iv_firma.setVisibility(View.VISIBLE);

				if(iTipoFima==1) {

					holder.iv_firma.setColorFilter(mContext.getResources().getColor(R.color.rojo));

				}

				else {

					holder.iv_firma.setColorFilter(mContext.getResources().getColor(R.color.verde_oscuro_mas));

				}

			}

			else{

				// INVISIBLE rather than GONE keeps the icon's space, so the other columns stay
				// aligned between signed and unsigned rows.
				holder.iv_firma.setVisibility(View.INVISIBLE);

			}

		}

		catch (Exception e) {

			// Any failure while binding is logged and shown as a toast, and the view is returned
			// as far as it was built, or as an empty view for a new row.
			Log.e("ERPMobile", "Error en DocumentosLigeroAdapter::getView ", e);

			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();

			if(convertView == null) convertView = new View(mContext);

		}

		return convertView;

	}

}

/*
 * Feeds a list view with one row per document, each row a HashMap of string values under keys such
 * as tipo_, serie_, documento_, fecha, base, iva, dto and total. getView formats the series and
 * number by document type and colours the row from the seller's edit permissions, which the
 * constructors read from ERPMobile.vendedor. getTotales sums the amounts of all rows,
 * getItemLigero rebuilds a TDocumento from a row's values alone, and getItem loads the full
 * document through DSDocumento between ERPMobile.openDBRead and closeDB. Positions refer to the
 * caller's list in its own order.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSDocumento;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AccionDocumentosAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The constructors keep the caller's list itself, so later changes to it change what getCount,
	 * getTotales and getView see.
	 */
	private ArrayList<HashMap<String, String>> arrayListDocumentos;
	private int accion_;
	
	/**
	 * Edit flags read from ERPMobile.vendedor when the adapter is built; a permission change
	 * afterwards shows only in a new adapter. Each stays false until a constructor sets it.
	 */
	private boolean bPermisoEditarPresupuesto = false;
	private boolean bPermisoEditarPedido = false;
	private boolean bPermisoEditarAlbaran = false;
	private boolean bPermisoEditarFactura = false;
	private boolean bPermisoEditarOrden = false;

	public AccionDocumentosAdapter(Context contextAux, ArrayList<HashMap<String, String>> lstDocumentos) {
		
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		// Kept by reference, not copied, so the caller and the adapter share one list.
		arrayListDocumentos = lstDocumentos;
		
		// Bit 2 of each permission value allows editing, as elsewhere in the program, so the flag
		// is true only when that bit is set; rows the seller may not edit are painted red. The
		// second constructor repeats these five lines and has to be kept in step with them.
		bPermisoEditarPresupuesto = ((ERPMobile.vendedor.getPpresupuesto() & 2) == 2);
		bPermisoEditarPedido = ((ERPMobile.vendedor.getPpedido() & 2) == 2);
		bPermisoEditarAlbaran = ((ERPMobile.vendedor.getPalbaran() & 2) == 2);
		bPermisoEditarFactura = ((ERPMobile.vendedor.getPfactura() & 2) == 2);		
		bPermisoEditarOrden = ((ERPMobile.vendedor.getPrep_orden() & 2) == 2);
	}
	
	/**
	 * Stores iAccion in accion_; otherwise builds the same state as the first constructor.
	 */
	public AccionDocumentosAdapter(Context contextAux, ArrayList<HashMap<String, String>> lstDocumentos, int iAccion) {
		
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		arrayListDocumentos = lstDocumentos;
		accion_ = iAccion;
		
		bPermisoEditarPresupuesto = ((ERPMobile.vendedor.getPpresupuesto() & 2) == 2);
		bPermisoEditarPedido = ((ERPMobile.vendedor.getPpedido() & 2) == 2);
		bPermisoEditarAlbaran = ((ERPMobile.vendedor.getPalbaran() & 2) == 2);
		bPermisoEditarFactura = ((ERPMobile.vendedor.getPfactura() & 2) == 2);		
		bPermisoEditarOrden = ((ERPMobile.vendedor.getPrep_orden() & 2) == 2);
	}

	/**
	 * Row count is the list size, so an empty list shows no rows; the list must not be null.
	 */
	public int getCount() {
		
		int retorno = 0;

		retorno = arrayListDocumentos.size();

		return retorno;
	}
	
	/**
	 * Sums the four amount keys over every row and returns them under the same key names. Rows
	 * with base "10.5" and "4.5" give base 15.0; an empty list gives all four keys at 0.0.
	 */
	public HashMap<String, Double> getTotales() {
		
		Iterator<HashMap<String, String>> it = arrayListDocumentos.iterator();

		HashMap<String, Double> retorno = new HashMap<String, Double>();

		double dBase = 0, dIva = 0, dDto = 0, dTotal = 0;
		
		try {
			
			while( it.hasNext() ) {
				
				HashMap<String, String> item = it.next();
				
				// Every row must hold all four keys as numbers: a missing key throws on toString
				// and bad text throws in parseDouble, and either makes the whole result null
				// rather than partial totals.
				dBase += Double.parseDouble(item.get("base").toString());
				dIva += Double.parseDouble(item.get("iva").toString());
				dDto += Double.parseDouble(item.get("dto").toString());
				dTotal += Double.parseDouble(item.get("total").toString());
				
			}
			
			retorno.put("base", dBase);
			retorno.put("iva", dIva);
			retorno.put("dto", dDto);
			retorno.put("total", dTotal);
			
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en AccionDocumentosAdapter::getTotales", e);
			retorno = null;
		}
		
		return retorno;
	}

	/**
	 * Loads the full document for a row from the database, opening it for reading first and
	 * closing it once the load succeeds.
	 */
	public TDocumento getItem(int position) {
		
		ERPMobile.openDBRead();
		
		DSDocumento dsDocumento = new DSDocumento();
		TDocumento Documento = new TDocumento();
		
		try {			
			
			// Parsed through Double and cast, so a stored "10.0" still yields 10; the cast
			// truncates, so "10.9" also gives 10.
			int tipo_ = (int) Double.parseDouble(arrayListDocumentos.get(position).get("tipo_").toString());
			boolean facturado = Boolean.parseBoolean(arrayListDocumentos.get(position).get("facturado").toString());
			
			// Only a tipo_ 10 row whose facturado text is "true", in any case, loads by its
			// invoice series and number; every other row loads by its own type, series and number.
			if ((tipo_ == 10) && (facturado)) {
				Documento = dsDocumento.loadFacturaERP((int) Double.parseDouble(arrayListDocumentos.get(position).get("serie_fac").toString()), (int) Double.parseDouble(arrayListDocumentos.get(position).get("documento_fac").toString()));
			} else {
		
				Documento = dsDocumento.loadDocumento(tipo_,(int) Double.parseDouble(arrayListDocumentos.get(position).get("serie_").toString()), (int) Double.parseDouble(arrayListDocumentos.get(position).get("documento_").toString()));
			}
					
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en AccionDocumentosAdapter::getItem", e);
			// Any missing key, bad number or load failure is logged and the caller receives null.
			return null;
		}
		
		ERPMobile.closeDB();
		
		return Documento;
	}	
	
	/**
	 * Builds a TDocumento from the row's own values without the database, filling only type,
	 * series, number, invoice series, invoice number and the facturado flag. If any of those keys
	 * is missing or not numeric, the catch logs it and returns null.
	 */
	public TDocumento getItemLigero(int position) {
		
		TDocumento Documento = new TDocumento();
		
		try {			
			
			Documento.setTipo_((int) Double.parseDouble(arrayListDocumentos.get(position).get("tipo_").toString()));
			Documento.getSerie().setSerie_((int) Double.parseDouble(arrayListDocumentos.get(position).get("serie_").toString()));
			Documento.setDocumento_((int) Double.parseDouble(arrayListDocumentos.get(position).get("documento_").toString()));
			Documento.getSerieFac().setSerie_((int) Double.parseDouble(arrayListDocumentos.get(position).get("serie_fac").toString()));
			Documento.setDocumento_fac((int) Double.parseDouble(arrayListDocumentos.get(position).get("documento_fac").toString()));
			Documento.setFacturado(Boolean.valueOf(arrayListDocumentos.get(position).get("facturado").toString()));
					
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en AccionDocumentosAdapter::getItemLigero", e);
			Documento = null;
		}
				
		return Documento;
	}

	/**
	 * The row position doubles as its id, so an id follows the position, not the document, when
	 * the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh row on every call, replacing any convertView passed in, and picks the
	 * layout from the row's existe_doc value.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			
			// Boolean.valueOf gives true only for "true" in any case; any other text counts as not
			// invoiced.
			boolean facturado = Boolean.valueOf(arrayListDocumentos.get(position).get("facturado").toString());
			String nombreamostrar = "";
			if (arrayListDocumentos.get(position).get("nombreamostrar") != null)
				nombreamostrar = arrayListDocumentos.get(position).get("nombreamostrar").toString();
			// Unlike getItem, tipo_, serie_ and documento_ go through Integer.valueOf here, so
			// they must be plain integer text; "10.0" throws and the row falls to the outer catch.
			int tipo_ = Integer.valueOf(arrayListDocumentos.get(position).get("tipo_").toString());
			String id_serie = String.valueOf(arrayListDocumentos.get(position).get("serie_").toString());
			String id_documento = arrayListDocumentos.get(position).get("documento_").toString();

			// serie_ "3" and documento_ "42" become "0003" and "0000042" here.
			id_serie = String.format("%04d", Integer.valueOf(id_serie));
			id_documento = String.format("%07d", Integer.valueOf(id_documento));
		
			// Prefijo del numero segun el tipo de documento
			if (tipo_ == 79 || tipo_ == 8) {
				// Each branch re-parses the padded number and pads it to six digits after a
				// one-letter prefix, so tipo_ 79 with the values above gives R000042 and the label
				// 0003/R000042. Larger numbers are not cut: 1234567 gives R1234567. A type in no
				// branch gets a hyphen instead of a letter.
				id_serie = String.format("%04d", Integer.valueOf(id_serie));
				id_documento = "R" + String.format("%06d", Integer.valueOf(id_documento));
			} else if (tipo_ == 80 || tipo_ == 9) {
				id_serie = String.format("%04d", Integer.valueOf(id_serie));
				id_documento = "P" + String.format("%06d", Integer.valueOf(id_documento));
			} else if (tipo_ == 11 || tipo_ == 82) {
				id_serie = String.format("%04d", Integer.valueOf(id_serie));
				id_documento = "F" + String.format("%06d", Integer.valueOf(id_documento));
			} else if (tipo_ == 10 || tipo_ == 81) {
				id_serie = String.format("%04d", Integer.valueOf(id_serie));
				id_documento = "A" + String.format("%06d", Integer.valueOf(id_documento));
			} else if (tipo_ == 24 || tipo_ == 73 || tipo_ == 74) {
				id_serie = String.format("%04d", Integer.valueOf(id_serie));
				id_documento = "O" + String.format("%06d", Integer.valueOf(id_documento));
			} else {
				id_serie = String.format("%04d", Integer.valueOf(id_serie));
				id_documento = String.format("-" + "%06d", Integer.valueOf(id_documento));	
			}

			String nombre = id_serie + "/" + id_documento;

			Date dateFecha = new Date();
			double base = 0, iva = 0, dto = 0, total = 0;
			// Failures here are swallowed: the date stays the current time if fecha fails, and
			// each amount keeps 0 or the value parsed before the failing key, e.g. a bad iva
			// leaves base set and iva, dto and total at 0.
			try {
				dateFecha = ERPMobile.SQLiteDateFormat.parse(arrayListDocumentos.get(position).get("fecha").toString());
				base = Double.parseDouble(arrayListDocumentos.get(position).get("base").toString());			
				iva = Double.parseDouble(arrayListDocumentos.get(position).get("iva").toString());				
				dto = Double.parseDouble(arrayListDocumentos.get(position).get("dto").toString());				
				total = Double.parseDouble(arrayListDocumentos.get(position).get("total").toString());
			} catch (Exception e2) {
				
			}

			ViewHolder holder = new ViewHolder();			
			
			// Only the text "true" selects the full layout; anything else shows the no-document
			// row.
			boolean existe_documento = Boolean.parseBoolean(arrayListDocumentos.get(position).get("existe_doc").toString());
			
			if (existe_documento) {		
		
				convertView = mInflater.inflate(R.layout.item_accion_documentos, null);			
			
				holder.tv_documento = (TextView) convertView.findViewById(R.id.item_documentos_tv_documento);
				holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_documentos_tv_fecha);
				holder.tv_base = (TextView) convertView.findViewById(R.id.item_documentos_tv_base);
				holder.tv_iva = (TextView) convertView.findViewById(R.id.item_documentos_tv_iva);
				holder.tv_dto = (TextView) convertView.findViewById(R.id.item_documentos_tv_dto);
				holder.tv_total = (TextView) convertView.findViewById(R.id.item_documentos_tv_total);
				
				// The holder is set as the view's tag only in this layout; the no-document row
				// carries none.
				convertView.setTag(holder);
			
				/*
				 * color de fila en funcion de los permisos de edición
				 */			
				if ((tipo_ == 79 && !bPermisoEditarPresupuesto) ||
					(tipo_ == 80 && !bPermisoEditarPedido) ||
					(tipo_ == 81 && !bPermisoEditarAlbaran) ||
					(tipo_ == 82 && !bPermisoEditarFactura) ||		
					((tipo_ == 74 || tipo_ == 73) && !bPermisoEditarOrden)) {
	
						// Reached when the row's type fails its edit flag: 79 against
						// bPermisoEditarPresupuesto, 80 against bPermisoEditarPedido, 81 against
						// bPermisoEditarAlbaran, 82 against bPermisoEditarFactura, 73 and 74
						// against bPermisoEditarOrden. This test runs first and wins over the
						// later branches, so a tipo_ 82 row without its flag is red and normal,
						// never green and bold.
						holder.tv_documento.setTextColor(context.getResources().getColor(R.color.rojo));
						holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.rojo));				
						holder.tv_base.setTextColor(context.getResources().getColor(R.color.rojo));
						holder.tv_iva.setTextColor(context.getResources().getColor(R.color.rojo));
						holder.tv_dto.setTextColor(context.getResources().getColor(R.color.rojo));
						holder.tv_total.setTextColor(context.getResources().getColor(R.color.rojo));
				
						holder.tv_documento.setTypeface(null, Typeface.NORMAL);
						holder.tv_fecha.setTypeface(null, Typeface.NORMAL);							
						holder.tv_base.setTypeface(null, Typeface.NORMAL);
						holder.tv_iva.setTypeface(null, Typeface.NORMAL);
						holder.tv_dto.setTypeface(null, Typeface.NORMAL);
						holder.tv_total.setTypeface(null, Typeface.NORMAL);
				
				} else if ((tipo_ == 10) && facturado) {
							
					// A tipo_ 10 row marked facturado is the only case shown red and bold.
					holder.tv_documento.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.rojo));				
					holder.tv_base.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_iva.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.rojo));
					
					holder.tv_documento.setTypeface(null, Typeface.BOLD);
					holder.tv_fecha.setTypeface(null, Typeface.BOLD);							
					holder.tv_base.setTypeface(null, Typeface.BOLD);
					holder.tv_iva.setTypeface(null, Typeface.BOLD);
					holder.tv_dto.setTypeface(null, Typeface.BOLD);
					holder.tv_total.setTypeface(null, Typeface.BOLD);
					
				} else if ((tipo_ == 82)) {
							
					// Tipo_ 82 gets here only with its edit flag, so it is the only case shown
					// green and bold.
					holder.tv_documento.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));				
					holder.tv_base.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_iva.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
				
					holder.tv_documento.setTypeface(null, Typeface.BOLD);
					holder.tv_fecha.setTypeface(null, Typeface.BOLD);							
					holder.tv_base.setTypeface(null, Typeface.BOLD);
					holder.tv_iva.setTypeface(null, Typeface.BOLD);
					holder.tv_dto.setTypeface(null, Typeface.BOLD);
					holder.tv_total.setTypeface(null, Typeface.BOLD);
					
				} else if ((tipo_ != 8 && tipo_ != 9 && tipo_ != 10 && tipo_ != 11)) {
							
					// Any other type outside 8, 9, 10 and 11 is green and normal, e.g. tipo_ 80
					// with its pedido flag, or a type with no flag check such as 24.
					holder.tv_documento.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));				
					holder.tv_base.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_iva.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.verde_oscuro_mas));
					
					holder.tv_documento.setTypeface(null, Typeface.NORMAL);
					holder.tv_fecha.setTypeface(null, Typeface.NORMAL);							
					holder.tv_base.setTypeface(null, Typeface.NORMAL);
					holder.tv_iva.setTypeface(null, Typeface.NORMAL);
					holder.tv_dto.setTypeface(null, Typeface.NORMAL);
					holder.tv_total.setTypeface(null, Typeface.NORMAL);
					
				} else {
						
					// Left for tipo_ 8, 9 and 11 and a tipo_ 10 not facturado, all shown red and
					// normal.
					holder.tv_documento.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.rojo));				
					holder.tv_base.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_iva.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_dto.setTextColor(context.getResources().getColor(R.color.rojo));
					holder.tv_total.setTextColor(context.getResources().getColor(R.color.rojo));
					
					holder.tv_documento.setTypeface(null, Typeface.NORMAL);
					holder.tv_fecha.setTypeface(null, Typeface.NORMAL);							
					holder.tv_base.setTypeface(null, Typeface.NORMAL);
					holder.tv_iva.setTypeface(null, Typeface.NORMAL);
					holder.tv_dto.setTypeface(null, Typeface.NORMAL);
					holder.tv_total.setTypeface(null, Typeface.NORMAL);
					
				}
			
				// Stores the row position as an Integer on the document TextView, so code holding
				// only that view can find the row's map.
				holder.tv_documento.setTag(Integer.valueOf(position));
		
				holder.tv_documento.setText(nombre);				
				// Date and amounts use the shared formats on ERPMobile, so every row formats them
				// the same way.
				holder.tv_fecha.setText(ERPMobile.dateFormat.format(dateFecha));
				holder.tv_base.setText(ERPMobile.decimalformat.format(base));		
				holder.tv_iva.setText(ERPMobile.decimalformat.format(iva));		
				holder.tv_dto.setText(ERPMobile.decimalformat.format(dto));		
				holder.tv_total.setText(ERPMobile.decimalformat.format(total));		
			
			} else {
				
				// Shows only the formatted label; tv_fecha here holds the layout's no-document
				// TextView, and the other four holder fields stay null.
				convertView = mInflater.inflate(R.layout.item_accion_no_documento, null);
				
				holder.tv_documento = (TextView) convertView.findViewById(R.id.item_documentos_tv_documento);
				holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_documentos_tv_no_documento);										
				
				holder.tv_documento.setText(nombre);
				
				holder.tv_documento.setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_fecha.setTextColor(context.getResources().getColor(R.color.rojo));
				
				holder.tv_documento.setTypeface(null, Typeface.NORMAL);
				holder.tv_fecha.setTypeface(null, Typeface.NORMAL);				
				
			}
		
		} catch (Exception e) {
			Log.e("ERPMobile", "AccionDocumentosAdapter::getView", e);
			// Any failure yields an empty full-layout row with no text and no tag instead of
			// passing the exception to the list.
			convertView = mInflater.inflate(R.layout.item_accion_documentos, null);
		}
		
		return convertView;

	}

	/**
	 * Holds a row's TextViews: all six in the full layout, only tv_documento and tv_fecha in the
	 * no-document layout.
	 */
	class ViewHolder {
		TextView tv_documento;
		TextView tv_fecha;
		TextView tv_base;
		TextView tv_iva;		
		TextView tv_dto;
		TextView tv_total;
	}

}

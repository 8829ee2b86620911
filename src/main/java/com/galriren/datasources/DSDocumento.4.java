package com.galriren.datasources;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DSDocumento {

	private SQLiteDatabase database = ERPMobile.database;
	
	/**
	 * Returns the sums of base, VAT, discount and total for the documents matching the same
	 * filters as loadDocumentosLigero, each rounded to 2 decimals, under the keys base, iva, dto
	 * and total. On an empty result or any error all four are 0.0.
	 */
	public HashMap<String, Double> loadTotalesDocumentosLigero(int serie_, int documento_, int cliente_, String almacen_, String formaenvio_, int tipo_doc, boolean inc_facturados, String fecha_ini, String fecha_fin, String ruta_){
		
		HashMap<String, Double> totales = new HashMap<String, Double>();
		
		try{
			
			String sCustomWhere = "";
			
			HashMap<String,String> mColumnMap = new HashMap<String,String>();
			// Passing null columns to the query makes the builder use every value of this map, so
			// only the four sums are selected.
			mColumnMap.put("sum(imp_iva)", "sum(imp_iva) as sum_iva");
			mColumnMap.put("sum(imp_dto)", "sum(imp_dto) as sum_dto");
			mColumnMap.put("sum(base)", "sum(base) as sum_base");
			mColumnMap.put("sum(total)", "sum(total) as sum_total");
	
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			String inner_join = "documento d left join cliente c on d.cliente_ = c.cliente_ " +
					" left join subcuenta s on d.cliente_=s.cliente_ and d.subcuenta_=s.numero_";
			builder.setTables(inner_join);
					
			//Presupuestos
			if (tipo_doc == 95){
				sCustomWhere += " and (tipo_ = 8 or tipo_ = 79) ";
			} else if (tipo_doc == 100) { //Todos
				sCustomWhere += " and (";
				sCustomWhere += " tipo_ = 79";
				sCustomWhere += " or tipo_ = 80";
				sCustomWhere += " or tipo_ = 81";
				sCustomWhere += " or tipo_ = 82";
				// In the "all" list (100), each type 8 to 11 is included only when bit 8 of the
				// matching salesperson permission is set; types 79 to 82 are always included.
				if((ERPMobile.vendedor.getPpresupuesto() & 8) == 8){
					sCustomWhere += " or tipo_ = 8";
				}
				if((ERPMobile.vendedor.getPpedido() & 8) == 8){
					sCustomWhere += " or tipo_ = 9";
				}
				if((ERPMobile.vendedor.getPalbaran() & 8) == 8){
					sCustomWhere += " or tipo_ = 10";
				}
				if((ERPMobile.vendedor.getPfactura() & 8) == 8){
					sCustomWhere += " or tipo_ = 11";
				}
				sCustomWhere += ") ";
			} else if (tipo_doc == 90) {
				sCustomWhere += " and (tipo_ = 9" +
						" or tipo_ = 80) ";
			} else if (tipo_doc == 91) {
				// The outer parentheses keep the optional "or" clauses from escaping the other "
				// and " filters appended later.
				sCustomWhere += " and (((tipo_ = 10" + 
						" or tipo_ = 81) and facturado != 1) ";
				if (inc_facturados){
					sCustomWhere += " or (tipo_ = 10 and facturado = 1) ";
					sCustomWhere += " or (tipo_ = 82) ";
				}
				sCustomWhere += ")";
			} else if (tipo_doc == 92) {
				sCustomWhere += " and ((tipo_ = 82" + 
						") " + " or ((tipo_ = 10" + 
						" or tipo_ = 81) " +
						" and facturado = 1 )) ";
			} else if (tipo_doc == 98){
				sCustomWhere += " and (tipo_ = 79" + 
						" or tipo_ = 80" + 
						" or tipo_ = 81" + 
						" or tipo_ = 82) ";
			} else if (tipo_doc == 99){
				sCustomWhere += " and (tipo_ = 8" + 
						" or tipo_ = 9" +
						" or tipo_ = 10" +
						" or tipo_ = 11) ";
			} else {
				sCustomWhere += " and tipo_ = " + tipo_doc;	
			}
			// -1 means "no filter" for the numeric keys; an empty string means the same for the
			// text filters, and a null text argument throws and takes the error path.
			if(documento_ != -1){
				sCustomWhere += " and documento_ = " + documento_;
			}
			if(cliente_ != -1){
				sCustomWhere += " and d.cliente_ = " + cliente_;
			}
			if(serie_ != -1){
				sCustomWhere += " and serie_ = " + serie_;
			}
			if(!almacen_.equals("")){
				sCustomWhere += " and almacen_ = " + DatabaseUtils.sqlEscapeString(almacen_);
			}
			if(!formaenvio_.equals("")){
				sCustomWhere += " and formaenvio_ = " + DatabaseUtils.sqlEscapeString(formaenvio_);
			}
			if(!ruta_.equals("")){
				// Routes are trimmed on both sides so padded values still match; a client matches
				// through either its own route or its subaccount's route.
				sCustomWhere += " and (TRIM(c.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim()) + " or TRIM(s.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim()) + ") ";
			}
			
			if(!fecha_ini.equals("")){
				// The invoiced list (92) filters by invoice date; all other lists filter by
				// document date.
				if (tipo_doc == 92){
					// The date is parsed from the display format and rewritten in SQLite's date
					// format; an unparseable date throws and the totals come back as zeros.
					sCustomWhere += " and date(fecha_fac) >= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				} else {
					sCustomWhere += " and date(fecha) >= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				}	
			}
			if(!fecha_fin.equals("")){
				if (tipo_doc == 92){
					sCustomWhere += " and date(fecha_fac) <= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				} else {
					sCustomWhere += " and date(fecha) <= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				}				
			}
			
			// "1=1" lets every optional filter start with " and " without tracking whether it is
			// the first.
			builder.appendWhere("1=1 " + sCustomWhere);
			builder.setProjectionMap(mColumnMap);
	
			Cursor cursor = builder.query(database, null, null, null, null, null, null, null);
			// An aggregate query without grouping always returns one row, so this branch only
			// guards against an unexpected empty cursor; sums over no rows are null and read as 0.
			if(!cursor.moveToFirst()){
				totales.put("base", 0.0);
				totales.put("iva", 0.0);
				totales.put("dto", 0.0);
				totales.put("total", 0.0);
				cursor.close();
				return totales;
			}

			totales.put("base", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_base")), 2));
			totales.put("iva", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_iva")), 2));
			totales.put("dto", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_dto")), 2));
			totales.put("total", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_total")), 2));

			cursor.close();
			
		} catch(Exception e){
			Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero", e);
			
			totales.put("base", 0.0);
			totales.put("iva", 0.0);
			totales.put("dto", 0.0);
			totales.put("total", 0.0);
		}
		return totales;
	}


	/**
	 * Builds one map of strings per matching document, for one page of the list. Returns null, not
	 * an empty list, when anything throws.
	 */
	public ArrayList<HashMap<String, String>> loadDocumentosLigero(int serie_, int documento_, int cliente_, String almacen_, String formaenvio_, int tipo_doc, 
			boolean inc_facturados, String fecha_ini, String fecha_fin, String ruta_, String sCampoOrden, boolean bAscendente, int iPagina) {

		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		HashMap<String, String> item;

		try {
			String sCustomWhere = "";

			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");

			// Both client columns are projected under different aliases because the joined tables
			// both have cliente_; the alias on c.cliente_ is what tells a missing client from a
			// present one.
			mColumnMap.put("cliente_", "c.cliente_ as cli_cliente");
			mColumnMap.put("d.cliente_", "d.cliente_ as doc_cliente");

			mColumnMap.put("fecha", "fecha");

			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("base", "base");
			mColumnMap.put("total", "total");

			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("nomcomercial", "nomcomercial");
			mColumnMap.put("estado", "estado");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");

			mColumnMap.put("d.referencia", "d.referencia as doc_referencia");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			String inner_join = "documento d left join cliente c on d.cliente_ = c.cliente_ left join subcuenta s on d.cliente_=s.cliente_ and d.subcuenta_=s.numero_";
			builder.setTables(inner_join);

			// Presupuestos
			if (tipo_doc == 95) {
				sCustomWhere += " and (tipo_ = 8 or tipo_ = 79) ";
			} else if (tipo_doc == 100) { // Todos
				sCustomWhere += " and (";
				sCustomWhere += " tipo_ = 79";
				sCustomWhere += " or tipo_ = 80";
				sCustomWhere += " or tipo_ = 81";
				sCustomWhere += " or tipo_ = 82";
				if ((ERPMobile.vendedor.getPpresupuesto() & 8) == 8) {
					sCustomWhere += " or tipo_ = 8";
				}
				if ((ERPMobile.vendedor.getPpedido() & 8) == 8) {
					sCustomWhere += " or tipo_ = 9";
				}
				if ((ERPMobile.vendedor.getPalbaran() & 8) == 8) {
					sCustomWhere += " or tipo_ = 10";
				}
				if ((ERPMobile.vendedor.getPfactura() & 8) == 8) {
					sCustomWhere += " or tipo_ = 11";
				}
				sCustomWhere += ") ";
			} else if (tipo_doc == 90) {
				sCustomWhere += " and (tipo_ = 9"
						+ " or tipo_ = 80"
						+ ") ";
			} else if (tipo_doc == 91) {
				sCustomWhere += " and (((tipo_ = 10"
						+ " or tipo_ = 81"
						+ ") and facturado != 1) ";
				if (inc_facturados) {
					sCustomWhere += " or (tipo_ = 10"
							+ " and facturado = 1) ";
					sCustomWhere += " or (tipo_ = 82"
							+ ") ";
				}
				sCustomWhere += ")";
			} else if (tipo_doc == 92) {
				sCustomWhere += " and ((tipo_ = 82"
						+ ") "
						+ " or ((tipo_ = 10"
						+ " or tipo_ = 81"
						+ ") " + " and facturado = 1 )) ";
			} else if (tipo_doc == 98) {
				sCustomWhere += " and (tipo_ = 79"
						+ " or tipo_ = 80"
						+ " or tipo_ = 81"
						+ " or tipo_ = 82"
						+ ") ";
			} else if (tipo_doc == 99) {
				sCustomWhere += " and (tipo_ = 8"
						+ " or tipo_ = 9"
						+ " or tipo_ = 10"
						+ " or tipo_ = 11) ";
			} else {
				sCustomWhere += " and tipo_ = " + tipo_doc;
			}
			if (documento_ != -1) {
				sCustomWhere += " and documento_ = " + documento_;
			}
			if (cliente_ != -1) {
				sCustomWhere += " and d.cliente_ = " + cliente_;
			}
			if (serie_ != -1) {
				sCustomWhere += " and serie_ = " + serie_;
			}
			if (!almacen_.equals("")) {
				sCustomWhere += " and almacen_ = " + DatabaseUtils.sqlEscapeString(almacen_);
			}
			if (!formaenvio_.equals("")) {
				sCustomWhere += " and formaenvio_ = " + DatabaseUtils.sqlEscapeString(formaenvio_);
			}
			if (!ruta_.equals("")) {
				sCustomWhere += " and (TRIM(c.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim())
						+ " or TRIM(s.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim()) + ") ";
			}

			if (!fecha_ini.equals("")) {
				if (tipo_doc == 92) {
					sCustomWhere += " and date(fecha_fac) >= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_ini)) + "'";
				} else {
					sCustomWhere += " and date(fecha) >= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_ini)) + "'";
				}
			}
			if (!fecha_fin.equals("")) {
				if (tipo_doc == 92) {
					sCustomWhere += " and date(fecha_fac) <= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_fin)) + "'";
				} else {
					sCustomWhere += " and date(fecha) <= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_fin)) + "'";
				}
			}

			builder.appendWhere("1=1 " + sCustomWhere);
			builder.setProjectionMap(mColumnMap);

			// ORDENACION
			String sOrderBy = "";

			// An unknown sort key leaves the order empty, so rows come back in SQLite's own order.
			// Every key except KEY_DOCUMENTO breaks ties by series and then number in the same
			// direction.
			if (sCampoOrden.equals("KEY_DOCUMENTO")) {
				if (bAscendente) {
					sOrderBy = "serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_BASE")) {
				if (bAscendente) {
					sOrderBy = "base ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "base DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_IVA")) {
				if (bAscendente) {
					sOrderBy = "imp_iva ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "imp_iva DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_DTO")) {
				if (bAscendente) {
					sOrderBy = "imp_dto ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "imp_dto DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_TOTAL")) {
				if (bAscendente) {
					sOrderBy = "total ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "total DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_FECHA")) {
				if (bAscendente) {
					sOrderBy = "fecha ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "fecha DESC, serie_ DESC, documento_ DESC";
				}
			}

			// PAGINACION
			String sLimit = "";
			if (iPagina > 0) {

				// Pages are 1-based: page 1 starts at offset 0, page 3 with a page size of 20
				// starts at offset 40. A page of 0 or less leaves the limit empty and returns
				// every row.
				int iOffset = (iPagina - 1) * ERPMobile.iPageSizeItems;
				sLimit = String.valueOf(iOffset)
						+ ","
						+ String.valueOf(ERPMobile.iPageSizeItems);
			}

			Cursor cursor = builder.query(database, null, null, null, null, null,
					sOrderBy, sLimit);

			String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			// The preference is stored as text; a non-numeric value throws here and the whole
			// method returns null.
			int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));

			// On an empty cursor moveToFirst leaves it after the last row, so the loop does not
			// run and an empty list is returned.
			cursor.moveToFirst();
			// Mientras hayamos encontrado documentos almacenamos
			// en el ArrayList cada uno de ellos
			while (!cursor.isAfterLast()) {

				item = new HashMap<String, String>();
				
				String sNombreAMostrar = "";

				String sCliente_ = cursor.getString(cursor
						.getColumnIndex("cli_cliente"));
				// The left join leaves the client columns null when the document's client is not
				// in the local client table, so the client number is taken from the document
				// itself and the name gets a marker instead.
				if (sCliente_ == null) { // Cliente No cargado
					sNombreAMostrar = "(CLIENTE NO CARGADO) ";
					sCliente_ = cursor.getString(cursor.getColumnIndex("doc_cliente"));
				} else {
					// Any preference value other than 1 or 2 leaves the display name empty.
					switch (iTipoNombre) {
					case 1: // Nombre Comercial
						sNombreAMostrar = cursor.getString(cursor.getColumnIndex("nomcomercial"));
						break;
					case 2: // Nombre Fiscal
						sNombreAMostrar = cursor.getString(cursor.getColumnIndex("nombre"));
						break;
					}
				}

				item.put("nombreamostrar", sNombreAMostrar);
				item.put("cliente_", sCliente_);

				boolean bFacturado = false;
				if (cursor.getString(cursor.getColumnIndex("facturado")) == null) {
					bFacturado = false;
				} else {
					bFacturado = cursor.getString(
							cursor.getColumnIndex("facturado")).equals("1");
				}

				// Invoiced documents show the invoice date rather than the document date.
				if (bFacturado) {
					Date dFecha = StrUtils.dateFromString(
							cursor.getString(cursor.getColumnIndex("fecha_fac")),
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha,
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					item.put("fecha", sFecha);
				} else {
					Date dFecha = StrUtils.dateFromString(
							cursor.getString(cursor.getColumnIndex("fecha")),
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha,
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					item.put("fecha", sFecha);
				}

				String sTipo_ = cursor.getString(cursor.getColumnIndex("tipo_"));
				item.put("tipo_", sTipo_);
				String sSerie_ = cursor.getString(cursor.getColumnIndex("serie_"));
				item.put("serie_", sSerie_);
				String sDocumento_ = cursor.getString(cursor.getColumnIndex("documento_"));
				item.put("documento_", sDocumento_);

				// ID compuesto de tipo, serie y documento
				String sId = sTipo_ + String.format("%04d", Integer.parseInt(sSerie_)) + String.format("%07d", Integer.parseInt(sDocumento_));
				try{
					item.put("id", String.valueOf(Long.parseLong(sId)));
				} catch(Exception e){
					Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero::id", e);
					// Reached when the concatenated digits do not fit in a long or are not
					// numeric; a random value in [0, 100000000) keeps the row listed but can
					// repeat another row's id.
					item.put("id", String.valueOf((long)(Math.random()*100000000L)));
				}
				
				item.put("almacen_",cursor.getString(cursor.getColumnIndex("almacen_")));
				item.put("formaenvio_",cursor.getString(cursor.getColumnIndex("formaenvio_")));

				if (cursor.getString(cursor.getColumnIndex("serie_fac")) != null) {
					item.put("serie_fac",
							cursor.getString(cursor.getColumnIndex("serie_fac")));
				} else {
					item.put("serie_fac", String.valueOf(-1));
				}
				if (cursor.getString(cursor.getColumnIndex("documento_fac")) != null) {
					item.put(
							"documento_fac",
							cursor.getString(cursor
									.getColumnIndex("documento_fac")));
				} else {
					item.put("documento_fac", String.valueOf(-1));
				}
				// The invoiced flag is read again from the same column; it yields the same value
				// as the first read.
				bFacturado = false;
				if (cursor.getString(cursor.getColumnIndex("facturado")) == null) {
					bFacturado = false;
					item.put("facturado", "false");
				} else {
					bFacturado = cursor.getString(
							cursor.getColumnIndex("facturado")).equals("1");
					item.put("facturado", String.valueOf(bFacturado));
				}

				item.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				item.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				item.put("base", cursor.getString(cursor.getColumnIndex("base")));
				item.put("total", cursor.getString(cursor.getColumnIndex("total")));
				item.put("estado", cursor.getString(cursor.getColumnIndex("estado")));

				// The invoice signature decides "firmado" for the invoiced list (92) and for type
				// 10 documents already invoiced; every other row uses the document signature.
				if (tipo_doc == 92 || (Integer.valueOf(sTipo_) == 10 && bFacturado)) {
					item.put("firmado", String.valueOf((cursor.getBlob(cursor
							.getColumnIndex("firma_fac")) != null)));
				} else {
					item.put("firmado",
							String.valueOf((cursor.getBlob(cursor
									.getColumnIndex("firma")) != null)));
				}

				String tipo_firma = cursor.getString(cursor
						.getColumnIndex("tipo_firma"));
				if (tipo_firma != null) {
					item.put("tipo_firma", tipo_firma);
				} else {
					item.put("tipo_firma", String.valueOf(0));
				}

				if (cursor.getString(cursor.getColumnIndex("tiene_ficheros")) == null) {
					item.put("tiene_ficheros", "false");
				} else {
					boolean bTieneFicheros = cursor.getString(
							cursor.getColumnIndex("tiene_ficheros")).equals("1");
					item.put("tiene_ficheros", String.valueOf(bTieneFicheros));
				}

				if (cursor.getString(cursor.getColumnIndex("num_docs")) != null) {
					item.put("num_docs", cursor.getString(cursor.getColumnIndex("num_docs")));
				} else {
					// A null document count is shown as one.
					item.put("num_docs", String.valueOf(1));
				}

				if (cursor.getString(cursor.getColumnIndex("doc_referencia")) != null) {
					item.put("referencia", cursor.getString(cursor.getColumnIndex("doc_referencia")));
				} else {
					item.put("referencia", "");
				}

				// These UI state flags always start false for every row.
				item.put("seleccionado", String.valueOf(false));
				item.put("actualizando", String.valueOf(false));
				item.put("error", String.valueOf(false));
				item.put("ok", String.valueOf(false));

				// La almacenamos en el ArrayList
				ListaDocumentos.add(item);

				cursor.moveToNext();
			}// Fin while (! cursor.isAfterLast())
			cursor.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero", e);
			return null;
		}

		return ListaDocumentos;
	}

}

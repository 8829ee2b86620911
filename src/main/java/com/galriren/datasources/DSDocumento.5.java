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

/**
 * Acceso a los datos de documento
 * 
 * 
 */
public class DSDocumento {

	private SQLiteDatabase database = ERPMobile.database;

	/**
	 * Devuelve parcialmente los datos de las facturas
	 */
	public ArrayList<HashMap<String, String>> loadFacturasLigero(int serie_,
			int documento_, int cliente_, String almacen_, String formaenvio_, String fecha_ini, String fecha_fin, String ruta_, String campoOrden,
			boolean ascendente, int iPagina) {

		String TAG = "ERPMobile";

		// Array de documentos
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		// Columnas de la tabla a recuperar
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			// With a null projection, SQLiteQueryBuilder selects every value in this map, so each
			// entry is written out exactly as SQL. The sums and the count only make sense together
			// with the GROUP BY below.
			mColumnMap.put("count(*) as num_albaranes", "count(*) as num_albaranes");
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");
			mColumnMap.put("c.cliente_ as cli_cliente_", "c.cliente_ as cli_cliente_");
			mColumnMap.put("d.cliente_ as doc_cliente_", "d.cliente_ as doc_cliente_");
			mColumnMap.put("sum(imp_iva) as imp_iva", "sum(imp_iva) as imp_iva");
			mColumnMap.put("sum(imp_dto) as imp_dto", "sum(imp_dto) as imp_dto");
			mColumnMap.put("sum(base) as base", "sum(base) as base");
			mColumnMap.put("sum(total) as total", "sum(total) as total");
			
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("nomcomercial", "nomcomercial");

			mColumnMap.put("estado", "estado");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			// The left join keeps documents whose client is not in the local client table; for
			// those rows cli_cliente_ comes back null, which is what triggers the fallback further
			// down.
			qb.setTables("documento d left join cliente c on d.cliente_ = c.cliente_");

			// Consulta según parámetros
			String where = " ((tipo_ = 82)  or ((tipo_ = 10 or tipo_ = 81)  and facturado = 1 )) ";

			// A value of -1 in the numeric parameters, or an empty string in the text ones, means
			// "do not filter by this field". A null string parameter throws here, and the method
			// then returns null.
			if (documento_ != -1)
				where += " and documento_fac = " + documento_;

			if (cliente_ != -1)
				where += " and d.cliente_ = " + cliente_;

			if (serie_ != -1)
				where += " and serie_fac = " + serie_;

			if (!almacen_.equals(""))
				where += " and almacen_ = " + DatabaseUtils.sqlEscapeString(almacen_);

			if (!formaenvio_.equals(""))
				where += " and formaenvio_ = " + DatabaseUtils.sqlEscapeString(formaenvio_);
			
			// Dates arrive in the display format and are rewritten in the SQLite format so that
			// date(fecha_fac) compares them as text. A date that cannot be parsed throws, and the
			// whole method returns null.
			if (!fecha_ini.equals(""))
				where += " and date(fecha_fac) >= '" + ERPMobile.SQLiteSimpleDateFormat.format( ERPMobile.dateFormat.parse(fecha_ini) ) + "'";
			
			if (!fecha_fin.equals(""))
				where += " and date(fecha_fac) <= '" + ERPMobile.SQLiteSimpleDateFormat.format( ERPMobile.dateFormat.parse(fecha_fin) ) + "'";
			
			if (!ruta_.equals(""))
				where += " and c.ruta_ = " + DatabaseUtils.sqlEscapeString(ruta_);
			

			qb.appendWhere(where);

			qb.setProjectionMap(mColumnMap);

			// This gives one row per invoice: every document sharing tipo_, serie_fac and
			// documento_fac is collapsed, and num_albaranes counts them while the amounts are
			// summed.
			String goupBy = "tipo_, serie_fac, documento_fac ";
			String orderBy = "";

			// Criterio de ordenación global
			if (campoOrden.equals("KEY_DOCUMENTO")) {
				if (ascendente)
					orderBy = "serie_fac ASC, documento_fac ASC";
				else
					orderBy = "serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_BASE")) {
				if (ascendente)
					orderBy = "base ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "base DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_IVA")) {
				if (ascendente)
					orderBy = "imp_iva ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "imp_iva DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_DTO")) {
				if (ascendente)
					orderBy = "imp_dto ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "imp_dto DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_TOTAL")) {
				if (ascendente)
					orderBy = "total ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "total DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_FECHA")) {
				// The date sort uses the document column fecha, not fecha_fac, together with the
				// document series and number.
				if (ascendente)
					orderBy = "fecha ASC, serie_ ASC, documento_ ASC";
				else
					orderBy = "fecha DESC, serie_ DESC, documento_ DESC";
			}

			// Paginación
			String sLimit = "";
			// Si la página es 0 se devuelven todos los registros
			if (iPagina > 0) {
				int saltar;
				// Page numbers start at 1. For example, page 3 with 20 items per page skips 40
				// rows, and the limit becomes "40,20".
				saltar = (iPagina - 1) * ERPMobile.iPageSizeItems;
				sLimit = String.valueOf(saltar) + ","
						+ String.valueOf(ERPMobile.iPageSizeItems);
			}

			Cursor c = qb.query(this.database, null, null, null, goupBy, null,
					orderBy, sLimit);

			boolean facturado = false;
			String sTipo_, nombreAMostrar, sSerie_, sDocumento_, sSerie_fac, sDocumento_fac, idString, sCliente_;

			// Nombre del recurso para las keys en las preferencias
			String key_clientes_nombre_a_mostrar = ERPMobile.context.getResources()
					.getString(R.string.key_clientes_nombre_a_mostrar);

			// The preference is stored as text. If no value is set, "1" selects the trade name and
			// "2" selects the legal name; any other number leaves the name empty. A value that is
			// not a number throws.
			int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(
					key_clientes_nombre_a_mostrar, "1"));

			c.moveToFirst();
			while (c.isAfterLast() == false) {

				// Datos a devolver
				HashMap<String, String> mDocumento = new HashMap<String, String>();

				nombreAMostrar = "";

				// Si el cliente no está cargado en la bbdd se usa el cliente del documento
				sCliente_ = c.getString(c.getColumnIndex("cli_cliente_"));

				
				// The client was not found in the local table, so the client number is taken from
				// the document itself and the name is marked as not loaded.
				if (sCliente_ == null) {
					nombreAMostrar = "(CLIENTE NO CARGADO) ";
					sCliente_ = c.getString(c.getColumnIndex("doc_cliente_"));
				} else {
					switch (iTipoNombre) {
					case 1:
						nombreAMostrar = c.getString(c
								.getColumnIndex("nomcomercial"));
						break;
					case 2:
						nombreAMostrar = c.getString(c.getColumnIndex("nombre"));
						break;
					}
				}
				
				mDocumento.put("nombreamostrar", nombreAMostrar);
				mDocumento.put("cliente_", sCliente_);
				
				if (c.getString(c.getColumnIndex("facturado")) != null)
					facturado = c.getString(c.getColumnIndex("facturado")).equals(
							"1");
				else
					facturado = false;

				sTipo_ = c.getString(c.getColumnIndex("tipo_"));
				mDocumento.put("tipo_", sTipo_);
				// For rows of tipo_ 10 the document series and number are reported as -1; only the
				// invoice series and number identify those rows.
				if (sTipo_.equals(String.valueOf( 10 ))) { 
					mDocumento.put("serie_", "-1");
					mDocumento.put("documento_", "-1");
				} else {
					sSerie_ = c.getString(c.getColumnIndex("serie_"));
					mDocumento.put("serie_", sSerie_);
					sDocumento_ = c.getString(c.getColumnIndex("documento_"));
					mDocumento.put("documento_", sDocumento_);
				}
				
				sSerie_fac = c.getString(c.getColumnIndex("serie_fac"));
				mDocumento.put("serie_fac", sSerie_fac);
				
				sDocumento_fac = c.getString(c.getColumnIndex("documento_fac"));
				mDocumento.put("documento_fac", sDocumento_fac);

				mDocumento.put("formaenvio_",
						c.getString(c.getColumnIndex("formaenvio_")));
				mDocumento.put("almacen_", c.getString(c.getColumnIndex("almacen_")));
								
				mDocumento.put("cliente_", c.getString(c.getColumnIndex("cli_cliente_")));
				mDocumento.put("nombreamostrar", nombreAMostrar);
				
				// Identificador compuesto por tipo, serie y número de factura
				idString = sTipo_ + String.format("%04d", Integer.parseInt( sSerie_fac ) ) + String.format("%07d", Integer.parseInt( sDocumento_fac) );
				
				// The id is built from the type, the series padded to 4 digits and the number
				// padded to 7 digits. For example, tipo_ 82, series 3 and number 45 give
				// "8200030000045". The series and number must be numeric, or parseInt throws
				// before this block runs.
				try
				{
					mDocumento.put("id", String.valueOf(Long.parseLong(idString)));
				}
				catch (Exception e) {
					Log.e(TAG, "DSDocumento::loadFacturasLigero::id", e);
					mDocumento.put("id", String.valueOf(((long)Math.random())*100000000L));
				}
				
				Date dFecha = StrUtils.dateFromString(c.getString(c.getColumnIndex("fecha_fac")), ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
				String sFecha = StrUtils.dateToString(dFecha, ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
				mDocumento.put("fecha", sFecha );
				
				mDocumento.put("facturado", String.valueOf(facturado));
				mDocumento.put("iva", c.getString(c.getColumnIndex("imp_iva")));
				mDocumento.put("dto", c.getString(c.getColumnIndex("imp_dto")));
				mDocumento.put("base", c.getString(c.getColumnIndex("base")));
				mDocumento.put("total", c.getString(c.getColumnIndex("total")));
				mDocumento.put("estado", c.getString(c.getColumnIndex("estado")));
				// "firmado" looks at the invoice signature firma_fac, not at the document
				// signature.
				mDocumento.put("firmado", String.valueOf( c.getBlob(c.getColumnIndex("firma_fac")) != null ));
				
				String tipo_firma = c.getString(c.getColumnIndex("tipo_firma"));

				if (tipo_firma != null)
					mDocumento.put("tipo_firma", tipo_firma);
				else
					mDocumento.put("tipo_firma", String.valueOf(0));
				
				// A null tiene_ficheros is reported as "false". Only the exact text "1" counts as
				// true.
				if ( c.getString(c.getColumnIndex("tiene_ficheros")) != null ) 
				{
					boolean bTieneFicheros =  c.getString(c.getColumnIndex("tiene_ficheros")).equals("1");
					mDocumento.put("tiene_ficheros", String.valueOf( bTieneFicheros ));
				}
				else
					mDocumento.put("tiene_ficheros", "false");
			

				try
				{
					// When the two counts match, the stored num_docs is shown. Otherwise the
					// difference is shown; for example, 4 grouped rows and 3 stored documents
					// display 1.
					int iNumAlbaranesReales = c.getInt(c.getColumnIndex("num_albaranes"));
					int iNumDocs = c.getInt(c.getColumnIndex("num_docs"));
					if (iNumAlbaranesReales == iNumDocs) {
						mDocumento.put("num_docs",
								c.getString(c.getColumnIndex("num_docs")));
					} else {
						// Se muestra el número obtenido por diferencia, por ejemplo 1 (4-3)
						mDocumento.put("num_docs",String.valueOf(iNumAlbaranesReales-iNumDocs));
					}
				}
				catch (Exception e) {
					Log.e(TAG, "DSDocumento::loadFacturasLigero::id", e);
					mDocumento.put("id", String.valueOf(((long)Math.random())*100000000L));
				}

				// Array de documentos
				ListaDocumentos.add(mDocumento);
				c.moveToNext();
				
			} // while (c.isAfterLast() == false)
			
						
			c.close();
			
		} catch (Exception e) {
			Log.e(TAG, "DSDocumento::loadFacturasLigero", e);
			// Any failure during the query or the reading of rows returns null rather than a
			// partial list, so callers must handle null as distinct from an empty result.
			ListaDocumentos = null;
		}

		return ListaDocumentos;
	}
	
	
	
	
	
	/**
	 * Documentos a los que pertenece una referencia
	 */
	public ArrayList<HashMap<String, String>> loadDocumentosPorReferencias(int iTipo_, int iSerie_, int iDocumento_, int iNum_lin_) {

		// Array de documentos
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		// Columnas de la tabla a recuperar
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap.put("d.tipo_", "d.tipo_");
			mColumnMap.put("d.serie_", "d.serie_");
			mColumnMap.put("d.almacen_", "d.almacen_");
			mColumnMap.put("d.documento_", "d.documento_");
			mColumnMap.put("d.formaenvio_", "d.formaenvio_");
			mColumnMap.put("d.serie_fac", "d.serie_fac");
			mColumnMap.put("d.documento_fac", "d.documento_fac");
			mColumnMap.put("d.fecha_fac", "d.fecha_fac");
			mColumnMap.put("d.facturado", "d.facturado");
			mColumnMap.put("d.fecha", "d.fecha");
			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("base", "base");
			mColumnMap.put("total", "total");
			mColumnMap.put("estado", "estado");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("tipo_firma", "tipo_firma");
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			qb.setTables(" documento d " +
					" left join referencia_salida rs on rs.tipo_ref=d.tipo_ and rs.serie_ref=d.serie_ and rs.numero_ref=d.documento_");

			// The filter columns (tipo, serie, numero, num_lin) belong to referencia_salida, so
			// the filter only matches documents that have a joined reference line.
			String where = " tipo = " + iTipo_ + " and serie = " + iSerie_ + " and numero = " + iDocumento_ + " and num_lin = " + iNum_lin_ ;

			qb.appendWhere(where);

			qb.setProjectionMap(mColumnMap);

			// Ordenación para devolver los últimos documentos primero
			String orderBy = "tipo_ ASC, serie_ ASC, documento_ DESC";

			Cursor c = qb.query(this.database, null, null, null, null, null,
					orderBy);

			boolean facturado = false;

			c.moveToFirst();
			while (c.isAfterLast() == false) {

				// Datos a devolver
				HashMap<String, String> mDocumento = new HashMap<String, String>();

				mDocumento.put("nombreamostrar", "");

				if (c.getString(c.getColumnIndex("facturado")) != null)
					facturado = c.getString(c.getColumnIndex("facturado")).equals("1");
				else
					facturado = false;

				// Si el documento está facturado se usa la fecha de factura
				if (facturado) {
					Date dFecha = StrUtils.dateFromString(c.getString(c.getColumnIndex("fecha_fac")), 
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha, 
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					mDocumento.put("fecha", sFecha );

				} else {
					// Documento no facturado, se cargan los datos de fecha de documento
					Date dFecha = StrUtils.dateFromString(c.getString(c.getColumnIndex("fecha")), 
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha, 
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					mDocumento.put("fecha", sFecha );
					
				}

				mDocumento.put("tipo_", c.getString(c.getColumnIndex("tipo_")));
				mDocumento.put("serie_", c.getString(c.getColumnIndex("serie_")));
				mDocumento.put("documento_",
						c.getString(c.getColumnIndex("documento_")));

				
				mDocumento.put("almacen_",
						c.getString(c.getColumnIndex("almacen_")));

				mDocumento.put("formaenvio_",
						c.getString(c.getColumnIndex("formaenvio_")));

				// A null invoice series or number is reported as "-1", so consumers always receive
				// a numeric string.
				if ( c.getString(c.getColumnIndex("serie_fac")) != null )
					mDocumento.put("serie_fac", c.getString(c.getColumnIndex("serie_fac")));
				else
					mDocumento.put("serie_fac", "-1");

				if ( c.getString(c.getColumnIndex("documento_fac")) != null )
					mDocumento.put("documento_fac", c.getString(c.getColumnIndex("documento_fac")));
				else
					mDocumento.put("documento_fac", "-1");


				if ( c.getString(c.getColumnIndex("facturado")) != null )
					mDocumento.put("facturado", String.valueOf(c.getString(c.getColumnIndex("facturado")).equals("1")));
				else
					mDocumento.put("facturado", "false");

				mDocumento.put("iva", c.getString(c.getColumnIndex("imp_iva")));
				mDocumento.put("dto", c.getString(c.getColumnIndex("imp_dto")));
				mDocumento.put("base", c.getString(c.getColumnIndex("base")));
				mDocumento.put("total", c.getString(c.getColumnIndex("total")));
				mDocumento.put("estado", c.getString(c.getColumnIndex("estado")));
				mDocumento.put("firmado", String.valueOf ( c.getBlob(c.getColumnIndex("firma")) != null ));
				// These flags start as "false" in every row. They are not read from the database.
				mDocumento.put("seleccionado", "false");
				mDocumento.put("actualizando", "false");
				mDocumento.put("error", "false");
				mDocumento.put("ok", "false");
				mDocumento.put("tipo_firma", c.getString(c.getColumnIndex("tipo_firma")));
				
				// Array de documentos
				ListaDocumentos.add(mDocumento);
				c.moveToNext();
			}

			// Make sure to close the cursor
			c.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::loadDocumentosPorReferencias", e);
			ListaDocumentos = null;
		}

		return ListaDocumentos;
	}
	


}

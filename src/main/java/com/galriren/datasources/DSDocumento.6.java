package com.galriren.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.erp.R;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSDocumento {

	private SQLiteDatabase database = ERPMobile.database;

	public ArrayList<HashMap<String, String>> loadDocumentosAExportarLigero() {
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		try {
	       	HashMap<String, String> mColumnMap = new HashMap<String, String>();	

	        mColumnMap.put("tipo_", "tipo_");
	    	mColumnMap.put("serie_", "serie_");
	    	mColumnMap.put("documento_", "documento_");
	    	mColumnMap.put("formaenvio_", "formaenvio_");
	    	
	    	mColumnMap.put("serie_fac", "serie_fac");
	    	mColumnMap.put("documento_fac", "documento_fac");
	    	mColumnMap.put("fecha_fac", "fecha_fac");
	    	mColumnMap.put("facturado", "facturado");

	    	// The customer and prospect code columns are aliased so they do not clash with the
	    	// equally named columns of the joined tables; rows are read back through the aliases.
	    	mColumnMap.put("cliente_", "c.cliente_ as cod_cliente_");
	    	mColumnMap.put("posible_cliente_", "pc.posible_cliente_ as cod_posible_cliente_");
	    	
	        mColumnMap.put("fecha", "fecha");
	        mColumnMap.put("imp_iva", "imp_iva");
	        mColumnMap.put("imp_dto", "imp_dto");
	        mColumnMap.put("base", "base");
	        mColumnMap.put("total", "total");
	        mColumnMap.put("anticipo", "anticipo");
	    	
	    	mColumnMap.put("c.nombre", "c.nombre as cli_nombre");
	    	mColumnMap.put("c.nomcomercial", "c.nomcomercial as cli_nomcomercial");

	    	mColumnMap.put("pc.nombre", "pc.nombre as pcli_nombre");
	    	mColumnMap.put("pc.nomcomercial", "pc.nomcomercial as pcli_nomcomercial");

	    	mColumnMap.put("firma", "firma");
	    	mColumnMap.put("tipo_firma", "tipo_firma");

	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        qb.setTables("documento d left join cliente c on d.cliente_ = c.cliente_" +
	        		" left join posible_cliente pc on d.posible_cliente_ = pc.posible_cliente_ ");
	        
	        // Selects documents of types 79 to 82 unconditionally, plus types 8 to 11 only when
	        // tipo_firma is 2 or 3. The whole expression is wrapped in parentheses so that any
	        // later appended condition cannot bind to just one side of the OR.
	        String sWhere =" (";
	    	sWhere = sWhere + " (tipo_ = 79 or tipo_ = 80 or tipo_ = 81 or tipo_ = 82) ";

	    	sWhere = sWhere + " or ((tipo_ = 8 or tipo_ = 9 or tipo_ = 10 or tipo_ = 11) " + 
	    			" and (tipo_firma = 2 or tipo_firma = 3))";
	    	
	        sWhere = sWhere + ") ";
	        qb.appendWhere(sWhere);
	        
	        qb.setProjectionMap(mColumnMap);

	        String orderBy = "tipo_ ASC, serie_ ASC, documento_ ASC";
	        Cursor cursor = qb.query(
	                database,	// The database to query
	        		null, 		// Columns to return (null: all columns)
					null, 		// Selection
	                null,		// Selection arguments
					null,		// groupBy
	                null,		// having
	                orderBy		// The sort order
	        );
	        
			String clientes_nombre_a_mostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			// Preference value 1 shows the trade name and 2 the legal name. Any other value leaves
			// the displayed name empty, and a non-numeric value throws and makes the whole method
			// return null.
			int tipoNombreACualMostrar = Integer.valueOf(ERPMobile.bdPrefs.getString(clientes_nombre_a_mostrar, "1"));

	        cursor.moveToFirst();
	        while (cursor.isAfterLast() == false) {
	        	HashMap<String, String> fila = new HashMap<String, String>();
	        	String valorNombre = "";

				int clienteCod = cursor.getInt(cursor.getColumnIndex("cod_cliente_"));
				// A customer code of 0 or less, including a NULL from the left join, is treated as
				// a prospect document, and the name is taken from posible_cliente instead.
				if (clienteCod > 0) {
		        	switch (tipoNombreACualMostrar) {
		        	case 1:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("cli_nomcomercial"));
		        		break;
		        	case 2:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("cli_nombre"));
		        		break;
		        	}
				} else {
		        	switch (tipoNombreACualMostrar) {
		        	case 1:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("pcli_nomcomercial"));
		        		break;
		        	case 2:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("pcli_nombre"));
		        		break;
		        	}
				}
	        	
	        	Boolean facturado = false;
	        	fila.put("cliente_", String.valueOf(clienteCod));
	        	fila.put("nombreamostrar", valorNombre);
	        	
	        	if (cursor.getString(cursor.getColumnIndex("facturado")) != null) {
	        		facturado = cursor.getString(cursor.getColumnIndex("facturado")).equals("1");
	        	}
	        	
	        	String sTipoAsc = cursor.getString(cursor.getColumnIndex("tipo_"));
	        	fila.put("tipo_", sTipoAsc);
	        	String sSerie = cursor.getString(cursor.getColumnIndex("serie_"));
	        	fila.put("serie_", sSerie);
	        	String sDocAsc = cursor.getString(cursor.getColumnIndex("documento_"));
	        	fila.put("documento_", sDocAsc);
	        	fila.put("formaenvio_", cursor.getString(cursor.getColumnIndex("formaenvio_")));
	        	
	        	// Missing invoice series or number is reported as "-1" so consumers always get a
	        	// non-null string.
	        	if (cursor.getString(cursor.getColumnIndex("serie_fac")) != null) {
	        		fila.put("serie_fac", cursor.getString(cursor.getColumnIndex("serie_fac")));	                
	        	} else {
	        		fila.put("serie_fac", "-1");
	        	}
	        	
	        	if (cursor.getString(cursor.getColumnIndex("documento_fac")) != null) {
	        		fila.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));	                
	        	} else {
	        		fila.put("documento_fac", "-1");
	        	}

	        	if (cursor.getString(cursor.getColumnIndex("facturado")) != null) {
	        		fila.put("facturado", 
	        				String.valueOf(cursor.getString(cursor.getColumnIndex("facturado")).equals("1"))
	        				);
	        	} else {
	        		fila.put("facturado", "false");
	        	}
	        	
	        	fila.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
	            fila.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
	            fila.put("base", cursor.getString(cursor.getColumnIndex("base")));
	            fila.put("total", cursor.getString(cursor.getColumnIndex("total")));
	            fila.put("anticipo", cursor.getString(cursor.getColumnIndex("anticipo")));
	            
				// Only the presence of a signature blob matters; its content is not copied into
				// the row.
				Boolean firmado = (cursor.getBlob(cursor.getColumnIndex("firma")) != null);
				fila.put("firmado", String.valueOf(firmado));
				
				// Builds a numeric id by concatenating tipo_, serie_ zero-padded to 4 digits and
				// documento_ zero-padded to 7, e.g. tipo_ 8, serie_ 12, documento_ 345 gives "8" +
				// "0012" + "0000345" = 800120000345. Integer.parseInt throws here, outside the
				// inner try, if serie_ or documento_ is null or not numeric, and that aborts the
				// whole load.
				String sIdLong = sTipoAsc + String.format("%04d", Integer.parseInt(sSerie)) + String.format("%07d", Integer.parseInt(sDocAsc));
				try {
					// Long.parseLong only fails here if the concatenated text exceeds the long
					// range or tipo_ is not numeric; in that case the fallback below is used.
					fila.put("id", String.valueOf(Long.parseLong(sIdLong)) );
				} catch (Exception e) {
					Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero::id", e);
					// The cast binds to Math.random() before the multiplication, so this
					// expression always evaluates to 0 and every row that reaches this branch gets
					// id "0".
					fila.put("id", String.valueOf((long) Math.random() * 100000000L) );
				}

	        	// UI state flags start cleared for every row; screens that use this list update
	        	// them later.
	        	fila.put("seleccionado", "false");
	        	fila.put("actualizando", "false");
	        	fila.put("error", "false");
	        	fila.put("ok", "false");

	        	fila.put("tipo_firma", cursor.getString(cursor.getColumnIndex("tipo_firma")));

	        	ListaDocumentos.add(fila);
	            cursor.moveToNext();
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::loadDocumentosAExportarLigero", e);
			// On any failure the caller receives null rather than a partial or empty list, so
			// callers must check for null.
			ListaDocumentos = null;
		}
        
        return ListaDocumentos;
	}
	
	public boolean hayDocsPendientesParaInventario () {
		boolean bHayDocsPendientesParaInventario = false;
		
		try {
	       	HashMap<String, String> mColumnMap = new HashMap<String, String>();	

	        mColumnMap.put("tipo_", "tipo_");
	    	mColumnMap.put("serie_", "serie_");
	    	mColumnMap.put("documento_", "documento_");
	    	
	    	mColumnMap.put("serie_fac", "serie_fac");
	    	mColumnMap.put("documento_fac", "documento_fac");

	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        qb.setTables("documento d ");
	        
	        // The condition has no enclosing parentheses; it stands alone here, so the ORs are not
	        // mixed with other conditions. Any row of type 70, 81 or 82 counts as pending.
	        String sWhere = " tipo_ = 70 or tipo_ = 81 or tipo_ = 82";
	        qb.appendWhere(sWhere);
	        
	        qb.setProjectionMap(mColumnMap);

	        Cursor cursor = qb.query(
	                database,	// The database to query
	        		null, 		// Columns to return (null: all columns)
					null, 		// Selection
	                null,		// Selection arguments
					null,		// groupBy
	                null,		// having
	                null		// The sort order
	        );
	        
	        // Only existence matters, so the first row is enough and no order is requested.
	        if (cursor.moveToFirst()) {
	        	bHayDocsPendientesParaInventario = true;
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::hayDocsPendientesParaInventario", e);
		}
		
		return bHayDocsPendientesParaInventario;
	}

	public ArrayList<Date> getFechasPresupuestosVentaFromERP(TJSONObject JSONDatos) {
        ArrayList<Date> arrayFechas = new ArrayList<Date>();

		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFechasPresupuestosVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			// Waits at most 60 seconds for the ERP call. A timeout or failure is caught below and
			// yields an empty list, which callers cannot tell apart from "no dates".
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					// A single entry that cannot be parsed is logged and skipped; the remaining
					// dates are still returned.
					Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha")); 
					arrayFechas.add(fecha);
				} catch (Exception e) {
					Log.e("ERPMobile", "Error cargando fechas de presupuestos: ", e);
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando fechas de presupuestos: ", e);
			arrayFechas = new ArrayList<Date>();
		}

		// The single-thread executor is shut down on every path so its thread does not keep
		// running; a task that timed out is not cancelled by this.
		es.shutdown();
		
		return arrayFechas;
	}

	public int getPresupuestosVentaFromERP (TJSONObject JSONDatos) {
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetPresupuestosVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			// Returns the number of documents stored, or -1 if the fetch itself failed or timed
			// out. Rows that fail individually are skipped and not counted.
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					TDocumento Presupuesto = new TDocumento();
					Presupuesto.documentoFromJSONObject(JSONObjeto);
					// Upsert keyed by tipo_, serie_ and documento_, so importing the same document
					// again updates it instead of duplicating it.
					if (existeDocumento(Presupuesto.getTipo_(), Presupuesto.getSerie().getSerie_(), Presupuesto.getDocumento_())) {
						updateDocumento(Presupuesto);
					} else {
						saveDocumento(Presupuesto);
					}
					
					ret ++;
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando presupuestos: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando presupuestos: " + e.getMessage());
			ret = -1;
		}
		
		es.shutdown();
		
		return ret;
	}

	public ArrayList<Date> getFechasPedidosVentaFromERP(TJSONObject JSONDatos) {
        ArrayList<Date> arrayFechas = new ArrayList<Date>();

		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFechasPedidosVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha")); 
					arrayFechas.add(fecha);
				} catch (Exception e) {
					Log.e("ERPMobile", "Error cargando fechas de pedidos: ", e);
				}
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando fechas de pedidos: ", e);
			arrayFechas = new ArrayList<Date>();
		}
		
		es.shutdown();
		
		return arrayFechas;
	}

	public int getPedidosVentaFromERP (TJSONObject JSONDatos) {
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetPedidosVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					TDocumento Pedido = new TDocumento();
					Pedido.documentoFromJSONObject(JSONObjeto);
					if (existeDocumento(Pedido.getTipo_(), Pedido.getSerie().getSerie_(), Pedido.getDocumento_())) {
						updateDocumento(Pedido);
					} else {
						saveDocumento(Pedido);
					}
					
					ret ++;
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando pedidos: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando pedidos: " + e.getMessage());
			ret = -1;
		}
		
		es.shutdown();
		
		return ret;
	}

	public ArrayList<Date> getFechasAlbaranesVentaFromERP(TJSONObject JSONDatos) {
        ArrayList<Date> arrayFechas = new ArrayList<Date>();

		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFechasAlbaranesVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha")); 
					arrayFechas.add(fecha);
				} catch (Exception e) {
					Log.e("ERPMobile", "Error cargando fechas de albaranes: " + e.getMessage());
				}
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando fechas de albaranes: " + e.getMessage());
			arrayFechas = new ArrayList<Date>();
		}
		
		es.shutdown();
		
		return arrayFechas;
	}

	public int getAlbaranesVentaFromERP (TJSONObject JSONDatos) {
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetAlbaranesVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					TDocumento Albaran = new TDocumento();
					Albaran.documentoFromJSONObject(JSONObjeto);
					
					// This must be checked before the albarán is saved. The flag records whether
					// invoice 11 with that series and number was absent before this import, so its
					// receivables are only fetched once.
					boolean bCargarVencimientosFactura = false;
					if (Albaran.isFacturado() && !TextUtils.equals(Albaran.getVendedor().getVendedor_(), Albaran.getCliente().getVendedor().getVendedor_())) {
						if (!existeFactura(11, Albaran.getSerieFac().getSerie_(), Albaran.getDocumento_fac())) {
							bCargarVencimientosFactura = true;
						}
					}
					
					if (existeDocumento(Albaran.getTipo_(), Albaran.getSerie().getSerie_(), Albaran.getDocumento_())) {
						updateDocumento(Albaran);
					} else {
						saveDocumento(Albaran);
					}
					
					/*
					 *  Comprobamos si el albarán está facturado y si el vendedor del documento (Vendedor) 
					 *  es diferente al del cliente (Cliente->Vendedor). 
					 */
					String sVendedores = JSONDatos.getString("VENDEDORES"); 
					if (Albaran.isFacturado() && 
							!TextUtils.equals(Albaran.getVendedor().getVendedor_(), Albaran.getCliente().getVendedor().getVendedor_()) && 
							(
							sVendedores.isEmpty() || 
							sVendedores.contains(Albaran.getVendedor().getVendedor_()) || sVendedores.contains(Albaran.getCliente().getVendedor().getVendedor_())
							) &&
							bCargarVencimientosFactura) {
						DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
						dsMovimientoCartera.getMovimientosCarteraDesdeImportacionFacturaFromERP(Albaran.getSerieFac().getSerie_(), Albaran.getDocumento_fac());
					}
					
					ret ++;
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando albaran: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando albaranes: " + e.getMessage());
			ret = -1;
		}
		es.shutdown();
		
		return ret;
	}

	public boolean borrarDocumentosERP(boolean doc_elim, Date documentos_desde) {
		boolean borrados = true;

 		try {
 			// Types 8 to 10 are purged completely, child tables first: property values, receivable
 			// movements of type 'A', lines, and then the headers themselves.
 			if (doc_elim) {
 				database.execSQL(
	 				    " DELETE FROM val_prop_lin_sal" +
	 				    " WHERE " +
		 				" tipo_ = 8 or tipo_ = 9 or tipo_ = 10" +
		 				";"
		 				);
 				database.execSQL(
	 				    " DELETE FROM movimientocartera" +
	 				    " WHERE " +
		 				" (tipo_doc = 8 or tipo_doc = 9 or tipo_doc = 10)" +
		 				" and tipo = 'A'" + 
		 				";"
		 				);
 				database.execSQL(
						" DELETE FROM lineadocumento" +
						" WHERE " +
						" tipo_ = 8 or tipo_ = 9 or tipo_ = 10" +
						";"
				);
 				database.execSQL(
 						"DELETE FROM documento" + 
 						" WHERE " +
 						" tipo_ = 8 or tipo_ = 9 or tipo_ = 10" +
 						";"
 						);
 			}
		
			// Rows are matched to warehouse parts of types 20 and 21 through the concatenated key
			// tipo_||serie_||documento_. The part headers are deleted last, because the line
			// deletions above rely on them in their subquery.
			database.execSQL(
				    " DELETE FROM val_prop_lin_sal" +
				    " WHERE " +
				"(tipo_||serie_||documento_)" + 
				" in " + 
				"(" +
				"select tipo_||serie_||documento_" +
				" from parte_almacen" +
				" where " + 
				" (tipo_ = 21 or tipo_ = 20)" +
				" and date(fecha) < '" +ERPMobile.SQLiteSimpleDateFormat.format(documentos_desde) + "')" 
				);
			
			database.execSQL(
					" DELETE FROM lineadocumento" +
					" WHERE " +
				"(tipo_||serie_||documento_)" + 
				" in " + 
				"(" +
				"select tipo_||serie_||documento_" +
				" from parte_almacen" +
				" where " + 
				" (tipo_ = 21 or tipo_ = 20)" +
				" and date(fecha) < '" +ERPMobile.SQLiteSimpleDateFormat.format(documentos_desde) + "')" 
			);

			database.execSQL("DELETE FROM parte_almacen" + 
					" WHERE " + 
					"( " +
					"tipo_ = 21 or tipo_ = 20" +
					") and date(fecha) < '" +ERPMobile.SQLiteSimpleDateFormat.format(documentos_desde) + "'");

		} catch (Exception e) {
			Log.e("ERPMobile", "Error DSDocumento.borrarDocumentoERP: ", e);
			// A failure midway leaves the earlier deletes in place, because no transaction wraps
			// these statements.
			borrados = false;
		}

		return borrados;
		
	}

}

/*
 * Reads and writes document lines in the local SQLite tables lineadocumento and val_prop_lin_sal,
 * and, for produced goods, the desglose tables, and imports property values fetched from a remote
 * server. Writers build ContentValues from TLineaDocumento objects. Readers build SQL with
 * SQLiteQueryBuilder and a projection map, and either rebuild TLineaDocumento objects, resolving
 * serie, article and iva through DSSerie, DSArticulo and DSIva, or return lists of string maps for
 * report screens. Every method uses the database field, which starts as ERPMobile.database and is
 * replaced by any method taking a databaseAux argument, so later calls on the same instance use
 * whichever database was passed last. Errors are caught inside each method and become a false,
 * null, empty or -1 result, usually with a log entry or a toast, while the two import methods run
 * a Callable on a single-thread executor and wait at most 60 seconds for its JSON array.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TParteAlmacen;
import com.galriren.clases.TValorPropiedad;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class DSLineaDocumento {

	/**
	 * Connection used by every query and write in this class. Methods with a databaseAux parameter
	 * overwrite it and never restore it, so after deleteLineasDocumento(doc, other) any later
	 * deleteLineaDocumento, update or load call on this same instance runs against other.
	 */
	private SQLiteDatabase database = ERPMobile.database;
	
	/**
	 * Nothing to set up: the database field already holds ERPMobile.database when the instance is
	 * created.
	 */
	public DSLineaDocumento(){		
	}
	
	// Literal de texto SQL con las comillas escapadas
	private static String literalSql(String valor) {
		// String.valueOf turns a null argument into the text null before quoting, and
		// sqlEscapeString wraps the value in single quotes and doubles every inner quote, so
		// O'Neil becomes 'O''Neil' and can be appended directly after an equals sign in a WHERE
		// clause.
		return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
	}
	
	/**
	 * Inserts a list of lines for one document and switches the database field to databaseAux for
	 * this and all later calls. The boolean returned by saveLineaDocumento is discarded, so a line
	 * that fails is only logged and the loop goes on with the next one; the caller gets no signal
	 * of a partial save.
	 */
	public void saveLineasDocumento(ArrayList<TLineaDocumento> lineasDocumento, int num_documento_, SQLiteDatabase databaseAux) {
		
		database = databaseAux;
		
		// Guardar cada linea de documento por separado
		Iterator<TLineaDocumento> iter = lineasDocumento.iterator();
		
		while (iter.hasNext()) {
			TLineaDocumento lineaDocumento = iter.next();
			// Any documento_ already on a line is overwritten with num_documento_ in the caller's
			// own object, while tipo_, serie_ and num_linea_ are kept as they are.
			lineaDocumento.setDocumento_(num_documento_);
			saveLineaDocumento(lineaDocumento);
		}		
		
	}

	/**
	 * Inserts one lineadocumento row and, when the article has a selected desglose, up to two
	 * val_prop_lin_sal rows keyed by the same tipo_, serie_, documento_ and num_linea_. Returns
	 * true only when no exception escaped; any failure, including a null nested serie, article or
	 * iva object, is logged and yields false. Rows written before the failing step are not removed
	 * by this method, so a line can end up stored without its property rows.
	 */
	public boolean saveLineaDocumento(TLineaDocumento lineaDocumento) {
		
		boolean guardado = true;
		
		try {
			// Crear un nuevo registro con todos los campos de linea de documento
			ContentValues nuevoRegistro = new ContentValues();
			// Key columns come from the line itself, while serie_, articulo_ and iva_ are read
			// from the nested serie, article and iva objects, so all three must be set before
			// saving.
			nuevoRegistro.put("tipo_", lineaDocumento.getTipo_());
			nuevoRegistro.put("serie_", lineaDocumento.getSerie().getSerie_());
			nuevoRegistro.put("documento_", lineaDocumento.getDocumento_());
			nuevoRegistro.put("num_linea_", lineaDocumento.getNum_linea_());
			nuevoRegistro.put("articulo_", lineaDocumento.getArticulo().getArticulo_());
			nuevoRegistro.put("concepto", lineaDocumento.getConcepto());
			nuevoRegistro.put("cantidad", lineaDocumento.getCantidad());
			nuevoRegistro.put("cantidad_aux", lineaDocumento.getCantidad_aux());
			nuevoRegistro.put("precio", lineaDocumento.getPrecio());
			nuevoRegistro.put("iva_", lineaDocumento.getIva().getIva_());
			nuevoRegistro.put("por_iva", lineaDocumento.getPor_iva());
			nuevoRegistro.put("imp_iva", lineaDocumento.getImp_iva());
			nuevoRegistro.put("por_rec", lineaDocumento.getPor_rec());
			nuevoRegistro.put("imp_rec", lineaDocumento.getImp_rec());
			nuevoRegistro.put("por_dto", lineaDocumento.getPor_dto());
			nuevoRegistro.put("imp_dto", lineaDocumento.getImp_dto());
			nuevoRegistro.put("imp_tasas", lineaDocumento.getImp_tasas());
			nuevoRegistro.put("tasa_ud", lineaDocumento.getTasa_ud());
			nuevoRegistro.put("base", lineaDocumento.getBase());
			nuevoRegistro.put("total", lineaDocumento.getTotal());
			nuevoRegistro.put("coste", lineaDocumento.getCoste());
			nuevoRegistro.put("total_coste", lineaDocumento.getTotal_coste());
			nuevoRegistro.put("stock_inicial", lineaDocumento.getStock_inicial());
			nuevoRegistro.put("stock_final", lineaDocumento.getStock_final());
			nuevoRegistro.put("observaciones", lineaDocumento.getObservaciones());
			nuevoRegistro.put("texto_ampliado", lineaDocumento.getTexto_ampliado());
			nuevoRegistro.put("bultos", lineaDocumento.getBultos());
			// The model's factorventa is stored in factor_venta and the offer code in oferta_;
			// loadLineaDocumento and loadLineasDocumento read these same column names back.
			nuevoRegistro.put("factor_venta", lineaDocumento.getFactorventa());
			nuevoRegistro.put("oferta_", lineaDocumento.getCodigo_oferta());
			nuevoRegistro.put("tarifa_", lineaDocumento.getTarifa_());
					
			// Insertar la nueva linea de documento
			String table;
			table = "lineadocumento";			
			// insertOrThrow raises on a constraint failure instead of returning -1, so a duplicate
			// line key jumps straight to the catch block and no property rows are attempted.
			database.insertOrThrow(table, null, nuevoRegistro);
			
			// Property rows are written only for articles with a selected desglose; otherwise the
			// line is stored alone.
			if (lineaDocumento.getArticulo().getDesgloseSeleccionado()!= null) {
				// Cabecera del registro:
				// 0.- "t_val_prop_lin_sal"
				// 1.- "tipo_",
				// 2.- "serie_"
				// 3.- "documento_"
				// 4.- "num_linea_"
				// 5.- "propiedad_"
				// 6.- "desglose_"
				// 7.- "articulo_"
				// 8.- "valor_"
				TDesglose Desglose = lineaDocumento.getArticulo().getDesgloseSeleccionado();
				// First property value: written when the list has at least one element and that
				// element is not null; its desglose_ comes from the desglose object itself.
				if (Desglose.getValoresPropiedades().size()>=1 && Desglose.getValoresPropiedades().get(0)!=null) {
					TValorPropiedad ValorPropiedad = Desglose.getValoresPropiedades().get(0);				
					// Crear un nuevo registro t_val_prop_lin_sal
					ContentValues nuevoRegistroPropiedad = new ContentValues();
					nuevoRegistroPropiedad.put("tipo_", lineaDocumento.getTipo_());
					nuevoRegistroPropiedad.put("serie_", lineaDocumento.getSerie().getSerie_());
					nuevoRegistroPropiedad.put("documento_", lineaDocumento.getDocumento_());
					nuevoRegistroPropiedad.put("num_linea_", lineaDocumento.getNum_linea_());
					nuevoRegistroPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
					nuevoRegistroPropiedad.put("desglose_", Desglose.getDesglose_());
					nuevoRegistroPropiedad.put("articulo_", lineaDocumento.getArticulo().getArticulo_());
					nuevoRegistroPropiedad.put("valor_", ValorPropiedad.getValor());
					
					table = "val_prop_lin_sal";
					database.insertOrThrow(table, null, nuevoRegistroPropiedad);
				}
				// Second property value: the size test requires exactly two entries, so with one
				// entry only the first row exists and with three or more only the first is stored.
				// Here desglose_ is taken from the value object rather than from the desglose.
				if (Desglose.getValoresPropiedades().size()==2 && Desglose.getValoresPropiedades().get(1)!=null) {
					TValorPropiedad ValorPropiedad = Desglose.getValoresPropiedades().get(1);				
					// Crear un nuevo registro t_val_prop_lin_sal
					ContentValues nuevoRegistroPropiedad = new ContentValues();
					nuevoRegistroPropiedad.put("tipo_", lineaDocumento.getTipo_());
					nuevoRegistroPropiedad.put("serie_", lineaDocumento.getSerie().getSerie_());
					nuevoRegistroPropiedad.put("documento_", lineaDocumento.getDocumento_());
					nuevoRegistroPropiedad.put("num_linea_", lineaDocumento.getNum_linea_());
					nuevoRegistroPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
					nuevoRegistroPropiedad.put("desglose_", ValorPropiedad.getDesglose_());
					nuevoRegistroPropiedad.put("articulo_", lineaDocumento.getArticulo().getArticulo_());
					nuevoRegistroPropiedad.put("valor_", ValorPropiedad.getValor());
					
					table = "val_prop_lin_sal";
					database.insertOrThrow(table, null, nuevoRegistroPropiedad);
				}
			}
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error guardando linea de documento: ", e);
			guardado = false;
		}
		
		return guardado;
		
	}

	/**
	 * Rewrites every non-key column of the row identified by the line's tipo_, serie_, documento_
	 * and num_linea_; the key columns are left out of the values, so they cannot change. The count
	 * of rows affected is ignored, so a line that does not exist still returns true; false only
	 * means an exception was caught, for example from a null nested serie, article or iva.
	 */
	public boolean updateLineaDocumento(TLineaDocumento lineaDocumento) {

		boolean guardado = true;
		
		try {

			// Crear un nuevo registro con todos los campos de linea de documento
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("articulo_", lineaDocumento.getArticulo().getArticulo_());
			nuevoRegistro.put("concepto", lineaDocumento.getConcepto());
			nuevoRegistro.put("cantidad", lineaDocumento.getCantidad());
			nuevoRegistro.put("cantidad_aux", lineaDocumento.getCantidad_aux());
			nuevoRegistro.put("precio", lineaDocumento.getPrecio());
			nuevoRegistro.put("iva_", lineaDocumento.getIva().getIva_());
			nuevoRegistro.put("por_iva", lineaDocumento.getPor_iva());
			nuevoRegistro.put("imp_iva", lineaDocumento.getImp_iva());
			nuevoRegistro.put("por_rec", lineaDocumento.getPor_rec());
			nuevoRegistro.put("imp_rec", lineaDocumento.getImp_rec());
			nuevoRegistro.put("por_dto", lineaDocumento.getPor_dto());
			nuevoRegistro.put("imp_dto", lineaDocumento.getImp_dto());
			nuevoRegistro.put("imp_tasas", lineaDocumento.getImp_tasas());
			nuevoRegistro.put("tasa_ud", lineaDocumento.getTasa_ud());
			nuevoRegistro.put("base", lineaDocumento.getBase());
			nuevoRegistro.put("total", lineaDocumento.getTotal());
			nuevoRegistro.put("coste", lineaDocumento.getCoste());
			nuevoRegistro.put("total_coste", lineaDocumento.getTotal_coste());
			nuevoRegistro.put("stock_inicial", lineaDocumento.getStock_inicial());
			nuevoRegistro.put("stock_final", lineaDocumento.getStock_final());
			nuevoRegistro.put("observaciones", lineaDocumento.getObservaciones());
			nuevoRegistro.put("texto_ampliado", lineaDocumento.getTexto_ampliado());
			nuevoRegistro.put("bultos", lineaDocumento.getBultos());
			nuevoRegistro.put("factor_venta", lineaDocumento.getFactorventa());
			nuevoRegistro.put("oferta_", lineaDocumento.getCodigo_oferta());
			nuevoRegistro.put("tarifa_", lineaDocumento.getTarifa_());
		
			// Clausula WHERE
			String where = "tipo_ = " + lineaDocumento.getTipo_() + " and serie_ = "
					+ lineaDocumento.getSerie().getSerie_() + " and documento_ = "
					+ lineaDocumento.getDocumento_() + " and num_linea_ = "
					+ lineaDocumento.getNum_linea_();

			// Modificar la linea de documento
			String table = "lineadocumento";
			// The key values are concatenated into the WHERE text, so no selection arguments are
			// passed.
			database.update(table, nuevoRegistro, where, null);

		} catch (Exception e) {
			Log.e("ERPMobile", "Error actualizando linea de documento: ", e);
			guardado = false;
		}
		
		return guardado;

	}

	/**
	 * Removes every line of a whole document, with its property values, matching the document's
	 * tipo_, serie_ and documento_ without num_linea_. It also switches the database field to
	 * databaseAux. Errors are reported through a toast rather than the log, and the result is then
	 * false.
	 */
	public boolean deleteLineasDocumento(TDocumento Documento, SQLiteDatabase databaseAux) {
		
		boolean eliminadas = true;
		
		database = databaseAux;
		
		try {
			// Clausula WHERE
			String where = "tipo_ = " + Documento.getTipo_() + " and serie_ = " + Documento.getSerie().getSerie_() 
					+ " and documento_ = " + Documento.getDocumento_();
			
			String table;
			table = "val_prop_lin_sal";
			// Property values go first and lines second, both with the same key filter; if the
			// first delete throws, the second is skipped, so lines are not removed while their
			// property rows remain.
			database.delete(table, where, null);		
			
			table = "lineadocumento";
			database.delete(table, where, null);

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando lineas de documento: " + e.getMessage());			
			eliminadas = false;
		}
		
		return eliminadas;
		
	}

	/**
	 * Same two-table delete as deleteLineasDocumento, keyed by the tipo_, serie_ and documento_ of
	 * a TParteAlmacen instead of a TDocumento, and likewise switching the database field to
	 * databaseAux.
	 */
	public boolean deleteLineasParte(TParteAlmacen ParteAlmacen, SQLiteDatabase databaseAux) {
		
		boolean eliminadas = true;
		
		database = databaseAux;
		
		try {
			// Clausula WHERE
			String where = "tipo_ = " + ParteAlmacen.getTipo_() + " and serie_ = " + ParteAlmacen.getSerie().getSerie_() 
					+ " and documento_ = " + ParteAlmacen.getDocumento_();
			
			String table;
			table = "val_prop_lin_sal";
			database.delete(table, where, null);		
			
			table = "lineadocumento";
			database.delete(table, where, null);

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando lineas de parte de almacen: " + e.getMessage());			
			eliminadas = false;
		}
		
		return eliminadas;
		
	}

	
	/**
	 * Deletes one line and its property values, adding num_linea_ to the key so the other lines of
	 * the document stay. It takes no database argument and works on whatever the database field
	 * holds at that moment.
	 */
	public boolean deleteLineaDocumento(TLineaDocumento lineaDocumento) {
		
		boolean eliminada = true;
		
		try {
			// Clausula WHERE
			String where = "tipo_ = " + lineaDocumento.getTipo_() + " and serie_ = "
					+ lineaDocumento.getSerie().getSerie_() + " and documento_ = "
					+ lineaDocumento.getDocumento_() + " and num_linea_ = "
					+ lineaDocumento.getNum_linea_();			
			
			String table;
			table = "val_prop_lin_sal";
			database.delete(table, where, null);		
			
			table = "lineadocumento";
			database.delete(table, where, null);

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando linea de documento: " + e.getMessage());			
			eliminada = false;
		}
		
		return eliminada;
		
	}

	/**
	 * Groups a document's lines by iva_ and returns one map per group with summed base, imp_iva
	 * and imp_rec plus that group's por_iva and por_rec, read from lineadocumento left-joined to
	 * its documento header. On any error the partial list is cleared, a toast is shown and an
	 * empty list is returned, never null.
	 */
	public ArrayList<HashMap<String, Double>> desgloseIva(int tipo_, int serie_,
			int documento_, final int serie_fac, final int documento_fac, boolean facturado, boolean mostrarComoAlbaran) {
		
		String where = "";
		HashMap<String, Double> item;
		ArrayList<HashMap<String, Double>> desglosesIva = new ArrayList<HashMap<String,Double>>();
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			// Establecer nombre de columnas de tabla de resultado
			mColumnMap.put("sum(l.base)", "sum(l.base) as base");
			mColumnMap.put("por_iva", "por_iva");
			mColumnMap.put("sum(l.imp_iva)", "sum(l.imp_iva) as imp_iva");
			mColumnMap.put("por_rec", "por_rec");
			mColumnMap.put("sum(l.imp_rec)", "sum(l.imp_rec) as imp_rec");

			// Crear el SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Establecer la tabla
			String table = "lineadocumento l left join documento d on d.tipo_=l.tipo_ and d.serie_=l.serie_ and d.documento_=l.documento_ ";
			queryBuilder.setTables(table);

			// Establecer where: por factura o por documento
			if((tipo_ == 10 && facturado && !mostrarComoAlbaran) 
					|| ( tipo_ == 82 && !mostrarComoAlbaran) ){
				where = "l.tipo_ = " + tipo_ + " and d.serie_fac = " + serie_fac + " and d.documento_fac = " + documento_fac; 
				// Invoice mode: chosen for tipo_ 10 with facturado true, or for tipo_ 82, in both
				// cases only when mostrarComoAlbaran is false. Lines are matched through the
				// header's serie_fac and documento_fac, so every document of that type billed on
				// the invoice contributes. For example tipo_ 10, facturado true,
				// mostrarComoAlbaran false, serie_fac 2 and documento_fac 150 sums all tipo_ 10
				// lines whose header points to 2/150.
				queryBuilder.appendWhere(where);	
			}else {
				where = "l.tipo_ = " + tipo_ + " and l.serie_ = " + serie_ + " and l.documento_ = " + documento_;
				// Otherwise only the lines of the given tipo_, serie_ and documento_ are summed;
				// this is also the path for tipo_ 10 when facturado is false or mostrarComoAlbaran
				// is true, and for every other tipo_.
				queryBuilder.appendWhere(where);
			}

			// Establecer columnas
			queryBuilder.setProjectionMap(mColumnMap);

			// Establecer group by
			String groupBy = "";
			// One result row per iva_ value; por_iva and por_rec are not aggregated, so SQLite
			// takes them from one of the lines in each group.
			groupBy = "iva_";
			
			// Hacer la consulta
			Cursor cursor = queryBuilder.query(
					database, null, null, null, groupBy, null, null);
			// The loop runs from the first row until past the last, so a document with no lines
			// leaves the list empty without error.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				item = new HashMap<String, Double>();
				
				// The keys read here must match the aliases in the projection map; the map keys
				// themselves are only lookup names for the builder.
				item.put("base", cursor.getDouble(cursor.getColumnIndex("base")));
				item.put("por_iva", cursor.getDouble(cursor.getColumnIndex("por_iva")));
				item.put("imp_iva", cursor.getDouble(cursor.getColumnIndex("imp_iva")));
				item.put("por_rec", cursor.getDouble(cursor.getColumnIndex("por_rec")));
				item.put("imp_rec", cursor.getDouble(cursor.getColumnIndex("imp_rec")));
				
				desglosesIva.add(item);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando desgloses de iva" + e.getMessage());
			ERPMobile.mostrarToastDesdeThread("Error cargando desgloses de iva: " + e.getMessage());
			desglosesIva.clear();
		}

		return desglosesIva;
	}

	/**
	 * Finds the newest line sold to cliente_ for articulo_ with oferta_ equal to 0 and returns a
	 * bare TLineaDocumento holding only cantidad, precio, por_dto and imp_dto, plus the header's
	 * fecha as text. Returns null when no line matches and also on error, after a toast.
	 */
	public TLineaDocumento loadUltimaVentaSinOferta(int cliente_, String articulo_, int desglose_) {
		
		TLineaDocumento lineaDocumento = null;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("precio", "precio");
			mColumnMap.put("cantidad", "cantidad");
			mColumnMap.put("por_dto", "ld.por_dto as por_dto");
			mColumnMap.put("imp_dto", "ld.imp_dto as imp_dto");
			mColumnMap.put("fecha", "d.fecha as fecha");

			// Crea un SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Establecer la/s tabla/s
			String table = " lineadocumento ld " +
					"LEFT JOIN documento d " +
					" ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ ";
			
			// A positive desglose_ adds the property-value join and, further down, a desglose_
			// filter on it; 0 or a negative value ignores desglose entirely and searches all lines
			// of the article.
			if(desglose_ > 0) {
				table = table +
						" left join val_prop_lin_sal vpls on ld.tipo_=vpls.tipo_ and ld.serie_=vpls.serie_ and ld.documento_=vpls.documento_ and ld.num_linea_ = vpls.num_linea_ ";
			}
			
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			String where = " ld.oferta_=0 and d.cliente_ = " + cliente_ + " and ld.articulo_ = " + literalSql(articulo_);
			
			if(desglose_ > 0) {
				where = where + " and desglose_ = " + desglose_;
			}
			
			queryBuilder.appendWhere(where);	
		
			queryBuilder.setProjectionMap(mColumnMap);

			// Order by
			String orderBy = " fecha DESC ";
			
			// Hacer la consulta
			Cursor cursor = queryBuilder.query(
					database, null, null, null, null, null, orderBy);

			// Only the first row, the newest by fecha, is read; the remaining rows of the cursor
			// are ignored.
			if (cursor.moveToFirst()) {
				lineaDocumento = new TLineaDocumento();
				lineaDocumento.setCantidad(cursor.getDouble(cursor.getColumnIndex("cantidad")));
				lineaDocumento.setPrecio(cursor.getDouble(cursor.getColumnIndex("precio")));
				lineaDocumento.setPor_dto(cursor.getDouble(cursor.getColumnIndex("por_dto")));
				lineaDocumento.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
				// The sale date is stored in observaciones, so callers read the date of the last
				// sale from that field of the returned line.
				lineaDocumento.setObservaciones(cursor.getString(cursor.getColumnIndex("fecha")));
			}
			
			cursor.close();
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas del documento: " + e.getMessage());
			lineaDocumento = null;
		}

		return lineaDocumento;
	}

	/**
	 * Returns valor_ of the newest line for articulo_ across all customers and document types.
	 * Because the property table is left-joined, the newest line may have no property row, in
	 * which case getString gives null rather than the empty string. The empty string is returned
	 * when the article has no lines or after an error.
	 */
	public String loadPropVarUltimaVenta(String articulo_) {
		
		String sValorProp = "";
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("valor_", "valor_");
			mColumnMap.put("fecha", "d.fecha as fecha");

			// Crea un SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Establecer la/s tabla/s
			String table = " lineadocumento ld " +
					"LEFT JOIN documento d " +
					" ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ ";
			table = table +
					" left join val_prop_lin_sal vpls on ld.tipo_=vpls.tipo_ and ld.serie_=vpls.serie_ and ld.documento_=vpls.documento_ and ld.num_linea_ = vpls.num_linea_ ";
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			String where = " ld.articulo_ = " + literalSql(articulo_);
			
			queryBuilder.appendWhere(where);	
		
			queryBuilder.setProjectionMap(mColumnMap);

			// Order by
			String orderBy = " fecha DESC ";
			
			// Hacer la consulta
			Cursor cursor = queryBuilder.query(
					database, null, null, null, null, null, orderBy);

			if (cursor.moveToFirst()) {
				sValorProp = cursor.getString(cursor.getColumnIndex("valor_"));
			}
			
			cursor.close();
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando prop var de ultima venta de artículo : " + e.getMessage());
			sValorProp = "";
		}

		return sValorProp;
	}
	
	/**
	 * Loads the single line identified by all four key parts and resolves its serie, article and
	 * iva through DSSerie, DSArticulo and DSIva. When no row matches it returns the freshly
	 * constructed empty TLineaDocumento, not null; null is returned only when an exception is
	 * caught, for example when getArticulo() is null at the setFactorventa call.
	 */
	public TLineaDocumento loadLineaDocumento(int tipo_, int serie_, int documento_, int num_linea_) {
		
		TLineaDocumento lineaDocumento = new TLineaDocumento();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("num_linea_", "num_linea_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("concepto", "concepto");
			mColumnMap.put("cantidad", "cantidad");
			mColumnMap.put("cantidad_aux", "cantidad_aux");
			mColumnMap.put("precio", "precio");
			mColumnMap.put("iva_", "iva_");
			mColumnMap.put("por_iva", "por_iva");
			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("por_rec", "por_rec");
			mColumnMap.put("imp_rec", "imp_rec");
			mColumnMap.put("por_dto", "por_dto");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("imp_tasas", "imp_tasas");
			mColumnMap.put("tasa_ud", "tasa_ud");
			mColumnMap.put("base", "base");
			mColumnMap.put("total", "total");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("total_coste", "total_coste");
			mColumnMap.put("stock_inicial", "stock_inicial");
			mColumnMap.put("stock_final", "stock_final");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("texto_ampliado", "texto_ampliado");
			mColumnMap.put("bultos", "bultos");
			mColumnMap.put("factor_venta", "factor_venta");
			mColumnMap.put("oferta_", "oferta_");
			mColumnMap.put("tarifa_", "tarifa_");
		
			// Crea un SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Establecer la/s tabla/s
			String table = "lineadocumento";
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			queryBuilder.appendWhere(
					"tipo_ = " + tipo_ + 
					" and serie_ = " + serie_ +					
					" and documento_ = " + documento_ + 
					" and num_linea_ = " + num_linea_);
			
			queryBuilder.setProjectionMap(mColumnMap);

			// Hacer la consulta
			Cursor cursor = queryBuilder.query(
					database, null, null, null, null, null, null);

			if (cursor.moveToFirst()) {
				
				lineaDocumento.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
				
				// Serie
				DSSerie dsSerie = new DSSerie();
				lineaDocumento.setSerie(
						dsSerie.loadSerie(
								cursor.getInt(cursor.getColumnIndex("serie_"))));
				
				lineaDocumento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
				lineaDocumento.setNum_linea_(cursor.getInt(cursor.getColumnIndex("num_linea_")));

				// Artículo
				DSArticulo dsArticulo = new DSArticulo();

				// The article is loaded by code alone with false as the second argument, whereas
				// loadLineasDocumento uses loadArticuloDeLineaVenta with the line's key.
				lineaDocumento.setArticulo(
						dsArticulo.loadArticulo(
								cursor.getString(cursor.getColumnIndex("articulo_")), false));

				lineaDocumento.setConcepto(cursor.getString(cursor.getColumnIndex("concepto")));
				
				// factor_venta is set on the line first and copied onto the article a few lines
				// below, so the article carries the factor stored with this line.
				lineaDocumento.setFactorventa(cursor.getDouble(cursor.getColumnIndex("factor_venta")));
				double cantidad = cursor.getDouble(cursor.getColumnIndex("cantidad"));
				double cantidad_aux = cursor.getDouble(cursor.getColumnIndex("cantidad_aux"));
				lineaDocumento.setCantidad(cantidad);
				lineaDocumento.setCantidad_aux(cantidad_aux);
				lineaDocumento.getArticulo().setFactorventa(lineaDocumento.getFactorventa());

				lineaDocumento.setPrecio(cursor.getDouble(cursor.getColumnIndex("precio")));
				
				// Iva
				DSIva dsIva = new DSIva();
				lineaDocumento.setIva(
						dsIva.loadIva(
								cursor.getInt(cursor.getColumnIndex("iva_"))));
				
				lineaDocumento.setPor_iva(cursor.getDouble(cursor.getColumnIndex("por_iva")));
				lineaDocumento.setImp_iva(cursor.getDouble(cursor.getColumnIndex("imp_iva")));
				lineaDocumento.setPor_rec(cursor.getDouble(cursor.getColumnIndex("por_rec")));
				lineaDocumento.setImp_rec(cursor.getDouble(cursor.getColumnIndex("imp_rec")));
				lineaDocumento.setPor_dto(cursor.getDouble(cursor.getColumnIndex("por_dto")));
				lineaDocumento.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
				lineaDocumento.setImp_tasas(cursor.getDouble(cursor.getColumnIndex("imp_tasas")));
				lineaDocumento.setTasa_ud(cursor.getDouble(cursor.getColumnIndex("tasa_ud")));
				lineaDocumento.setBase(cursor.getDouble(cursor.getColumnIndex("base")));
				lineaDocumento.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				lineaDocumento.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
				lineaDocumento.setTotal_coste(cursor.getDouble(cursor.getColumnIndex("total_coste")));
				lineaDocumento.setStock_inicial(cursor.getDouble(cursor.getColumnIndex("stock_inicial")));
				lineaDocumento.setStock_final(cursor.getDouble(cursor.getColumnIndex("stock_final")));
				lineaDocumento.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				lineaDocumento.setTexto_ampliado(cursor.getString(cursor.getColumnIndex("texto_ampliado")));
				lineaDocumento.setBultos(cursor.getInt(cursor.getColumnIndex("bultos")));
				
				lineaDocumento.setCodigo_oferta(cursor.getInt(cursor.getColumnIndex("oferta_")));
				lineaDocumento.setTarifa_(cursor.getString(cursor.getColumnIndex("tarifa_")));
			}
			
			cursor.close();

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas del documento: " + e.getMessage());
			lineaDocumento = null;
		}

		return lineaDocumento;

	}

	/**
	 * Returns every line of one document in ascending num_linea_ order, each rebuilt as a full
	 * TLineaDocumento. An empty list means the document has no lines, while null means an
	 * exception was caught, so callers must check for both.
	 */
	public ArrayList<TLineaDocumento> loadLineasDocumento(int tipo_, int serie_,
			int documento_) {
		
		String columnaArticulo = "articulo_";
		String columnaTipo = "tipo_";
		
		ArrayList<TLineaDocumento> lineasDocumento = new ArrayList<TLineaDocumento>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("num_linea_", "num_linea_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("concepto", "concepto");
			mColumnMap.put("cantidad", "cantidad");
			mColumnMap.put("cantidad_aux", "cantidad_aux");
			mColumnMap.put("precio", "precio");
			mColumnMap.put("iva_", "iva_");
			mColumnMap.put("por_iva", "por_iva");
			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("por_rec", "por_rec");
			mColumnMap.put("imp_rec", "imp_rec");
			mColumnMap.put("por_dto", "por_dto");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("imp_tasas", "imp_tasas");
			mColumnMap.put("tasa_ud", "tasa_ud");
			mColumnMap.put("base", "base");
			mColumnMap.put("total", "total");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("total_coste", "total_coste");
			mColumnMap.put("stock_inicial", "stock_inicial");
			mColumnMap.put("stock_final", "stock_final");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("texto_ampliado", "texto_ampliado");
			mColumnMap.put("bultos", "bultos");
			mColumnMap.put("factor_venta", "factor_venta");
			mColumnMap.put("oferta_", "oferta_");
			mColumnMap.put("tarifa_", "tarifa_");
		
			// Crea un SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Establecer la/s tabla/s
			String table = "lineadocumento";
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			queryBuilder.appendWhere(
					"tipo_ = " + tipo_ + 
					" and serie_ = " + serie_ + 
					" and documento_ = " + documento_);
			
			queryBuilder.setProjectionMap(mColumnMap);

			// Order by
			String orderBy = " num_linea_ ASC ";
			
			// Hacer la consulta
			Cursor cursor = queryBuilder.query(
					database, null, null, null, null, null, orderBy);
			cursor.moveToFirst();

			// Coger resultados
			while (!cursor.isAfterLast()) {
				TLineaDocumento lineaDocumento = new TLineaDocumento();
				
				lineaDocumento.setTipo_(cursor.getInt(cursor.getColumnIndex(columnaTipo)));
				
				// Serie
				DSSerie dsSerie = new DSSerie();
				// A new DSSerie, DSArticulo and DSIva is created for every row, so a document with
				// 30 lines makes 30 calls to each loader.
				lineaDocumento.setSerie(
						dsSerie.loadSerie(
								cursor.getInt(cursor.getColumnIndex("serie_"))));
				
				lineaDocumento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
				lineaDocumento.setNum_linea_(cursor.getInt(cursor.getColumnIndex("num_linea_")));

				// Artículo de la línea de venta
				DSArticulo dsArticulo = new DSArticulo();

				String articulo_ = cursor.getString(cursor.getColumnIndex(columnaArticulo)); 
				// The article is looked up by code together with the line's tipo_, serie_,
				// documento_ and num_linea_, so those four fields have to be set before this call,
				// which is why they are read first.
				TArticulo Articulo = dsArticulo.loadArticuloDeLineaVenta(articulo_,
						lineaDocumento.getTipo_(),
						lineaDocumento.getSerie().getSerie_(),
						lineaDocumento.getDocumento_(),
						lineaDocumento.getNum_linea_());
				lineaDocumento.setArticulo(Articulo);

				lineaDocumento.setConcepto(cursor.getString(cursor.getColumnIndex("concepto")));
				double cantidad = cursor.getDouble(cursor.getColumnIndex("cantidad"));
				double cantidad_aux = cursor.getDouble(cursor.getColumnIndex("cantidad_aux"));
				lineaDocumento.setCantidad(cantidad);
				lineaDocumento.setCantidad_aux(cantidad_aux);
				lineaDocumento.setPrecio(cursor.getDouble(cursor.getColumnIndex("precio")));
				
				// Iva
				DSIva dsIva = new DSIva();
				lineaDocumento.setIva(
						dsIva.loadIva(
								cursor.getInt(cursor.getColumnIndex("iva_"))));
				
				lineaDocumento.setPor_iva(cursor.getDouble(cursor.getColumnIndex("por_iva")));
				lineaDocumento.setImp_iva(cursor.getDouble(cursor.getColumnIndex("imp_iva")));
				lineaDocumento.setPor_rec(cursor.getDouble(cursor.getColumnIndex("por_rec")));
				lineaDocumento.setImp_rec(cursor.getDouble(cursor.getColumnIndex("imp_rec")));
				lineaDocumento.setPor_dto(cursor.getDouble(cursor.getColumnIndex("por_dto")));
				lineaDocumento.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
				lineaDocumento.setImp_tasas(cursor.getDouble(cursor.getColumnIndex("imp_tasas")));
				lineaDocumento.setTasa_ud(cursor.getDouble(cursor.getColumnIndex("tasa_ud")));
				lineaDocumento.setBase(cursor.getDouble(cursor.getColumnIndex("base")));
				lineaDocumento.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				lineaDocumento.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
				lineaDocumento.setTotal_coste(cursor.getDouble(cursor.getColumnIndex("total_coste")));
				lineaDocumento.setStock_inicial(cursor.getDouble(cursor.getColumnIndex("stock_inicial")));
				lineaDocumento.setStock_final(cursor.getDouble(cursor.getColumnIndex("stock_final")));
				lineaDocumento.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				lineaDocumento.setTexto_ampliado(cursor.getString(cursor.getColumnIndex("texto_ampliado")));
				lineaDocumento.setBultos(cursor.getInt(cursor.getColumnIndex("bultos")));
				lineaDocumento.setFactorventa(cursor.getDouble(cursor.getColumnIndex("factor_venta")));
				// Copying the line's factor onto the article needs the article object, so a null
				// from loadArticuloDeLineaVenta ends in the catch block and the whole list becomes
				// null.
				lineaDocumento.getArticulo().setFactorventa(lineaDocumento.getFactorventa());
				
				lineaDocumento.setCodigo_oferta(cursor.getInt(cursor.getColumnIndex("oferta_")));
				lineaDocumento.setTarifa_(cursor.getString(cursor.getColumnIndex("tarifa_")));
				
				// Añadir lineade documento al conjunto de cargadas
				lineasDocumento.add(lineaDocumento);
				// Desplazarse al siguiente registro
				cursor.moveToNext();
			}
			
			cursor.close();

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas del documento: " + e.getMessage());
			lineasDocumento = null;
		}

		return lineasDocumento;

	}

	/**
	 * Builds one summary row per article sold to cliente_, summing cantidad, imp_dto, base and
	 * total over the document types allowed below. Fields that do not apply to a summary, such as
	 * tipo_, precio or fecha, are filled with fixed placeholder strings, so the maps carry the
	 * same keys as the detail rows of loadLineasVentaArticuloCliente. Returns null on error.
	 */
	public ArrayList<HashMap<String, String>> loadLineasVentaClienteAgrupadasArticulo(
			int cliente_) {

		String where = "";
		
		ArrayList<HashMap<String, String>> listaVentasCliente = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

				mColumnMap.put("ld.articulo_", "ld.articulo_ as articulo_");
				mColumnMap.put("concepto", "a.nombre as concepto");
				mColumnMap.put("concepto2", "ld.concepto as concepto2");
				
				mColumnMap.put("cliente_", "d.cliente_ as cliente_");
				// When the article's magnitud has porcajas equal to 1 the quantity is summed as
				// cantidad times factorventa, otherwise as plain cantidad; with a factor of 6,
				// lines of 2 and 3 give 2*6 + 3*6 = 30 instead of 5.
				mColumnMap.put(
						"cantidad", 
						"case when m.porcajas=1 then sum(cantidad*factorventa) else sum(ld.cantidad) end as cantidad");		
				
				mColumnMap.put("ld.imp_dto", "sum(ld.imp_dto) as imp_dto");
				mColumnMap.put("ld.base", "sum(ld.base) as base");
				mColumnMap.put("ld.total", "sum(ld.total) as total");

				// Crear el SQLiteQueryBuilder
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				
				// Establecer la/s tabla/s
				String table = 
						" lineadocumento ld " 
						+ " LEFT JOIN documento d ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ "

						+ " LEFT JOIN articulo a ON ld.articulo_=a.articulo_"
						+ " LEFT JOIN magnitud m ON m.magnitud_=a.magnitud_";

				queryBuilder.setTables(table);

				// Establecer condiciones de la consulta.
				where = "1=1";
				where = where + " and (";
				where = where + " d.tipo_ = 81";
				where = where + " or d.tipo_ = 82";

				// Types 81 and 82 are always included; 10 and 11 are added only when bit value 8
				// is set in getPalbaran() or getPfactura() of ERPMobile.vendedor. For example 12 &
				// 8 is 8, so 12 includes the type, while 4 & 8 is 0 and leaves it out. A null
				// ERPMobile.vendedor throws here and the method returns null.
				if ((ERPMobile.vendedor.getPalbaran() & 8) == 8) {
					where = where + " or d.tipo_ = 10";
				}
				if ((ERPMobile.vendedor.getPfactura() & 8) == 8) {
					where = where + " or d.tipo_ = 11";
				}
				
				where = where + ") ";				
				where = where + " and d.cliente_ = " + cliente_;
								
				queryBuilder.appendWhere(where);				
				queryBuilder.setProjectionMap(mColumnMap);
				
				// Establecer group by
				String groupBy = " ld.articulo_";

				// Order by
				String orderBy = " fecha DESC, d.serie_ DESC, d.documento_ DESC ";
				
				// Hacer la consulta
				Cursor cursor = 
						queryBuilder.query(
								database, null, null, null, groupBy, null, orderBy);
				
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					
					HashMap<String, String> item = new HashMap<String, String>();
					
					item.put("tipo_", "0");
					item.put("serie_", "0");
					item.put("documento_", "0");
					item.put("documento_fac", "0");
					item.put("num_linea_", "0");
					// Placeholder values: zeros for the document keys and for amounts that are not
					// summed, a fixed early date string for fecha, and an empty facturado.
					item.put("fecha", "1899-01-01 00:00:00");
					item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
					
					// The article's nombre from the articulo join is preferred; when the code has
					// no match in that table the join gives null and the line's own concepto is
					// used instead.
					if (cursor.getString(cursor.getColumnIndex("concepto")) != null) {
						item.put("concepto", cursor.getString(cursor.getColumnIndex("concepto")));
					} else {
						item.put("concepto", cursor.getString(cursor.getColumnIndex("concepto2")));
					}
					item.put("cantidad", cursor.getString(cursor.getColumnIndex("cantidad")));
					item.put("precio", "0");
					item.put("imp_iva", "0");
					item.put("imp_dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
					item.put("por_dto", "0");
					item.put("base", cursor.getString(cursor.getColumnIndex("base")));
					item.put("total", cursor.getString(cursor.getColumnIndex("total")));
					item.put("facturado", "");
					
					listaVentasCliente.add(item);
					cursor.moveToNext();
				}
				
				cursor.close();
							
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas del documento: " + e.getMessage());
			listaVentasCliente = null;
		}
		
		return listaVentasCliente;

	}

	/**
	 * Lists each individual line of articulo_ sold to cliente_, newest first by fecha and then by
	 * serie_ and documento_ descending, with the same document-type rules as the grouped variant.
	 * Every value is read with getString, so numbers arrive in the maps as their text form.
	 * Returns null on error.
	 */
	public ArrayList<HashMap<String, String>> loadLineasVentaArticuloCliente(
			String articulo_, int cliente_) {

		String where = "";

		ArrayList<HashMap<String, String>> listaVentasCliente = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			mColumnMap.put("ld.tipo_", "ld.tipo_ as tipo_");
			mColumnMap.put("ld.serie_", "ld.serie_ as serie_");
			mColumnMap.put("ld.documento_", "ld.documento_ as documento_");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("num_linea_", "num_linea_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("ld.articulo_", "ld.articulo_ as articulo_");
			mColumnMap.put("concepto", "concepto");
			
			// Per-line conversion: a porcajas of 1 multiplies cantidad by the article's
			// factorventa, so 2 units with a factor of 12 appear as 24; other magnitudes show
			// cantidad unchanged.
			mColumnMap.put(
					"cantidad", 
					"case when m.porcajas=1 then ld.cantidad*a.factorventa else ld.cantidad end as cantidad");
			
			mColumnMap.put("precio", "precio");
			mColumnMap.put("ld.imp_iva", "ld.imp_iva as imp_iva");
			mColumnMap.put("ld.por_dto", "ld.por_dto as por_dto");
			mColumnMap.put("ld.imp_dto", "ld.imp_dto as imp_dto");
			mColumnMap.put("ld.base", "ld.base as base");
			mColumnMap.put("ld.total", "ld.total as total");
			mColumnMap.put("facturado", "facturado");

			// Crear el SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// Establecer la/s tabla/s
			String table = 
					" lineadocumento ld "
					+ " LEFT JOIN documento d ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ "
					+ " LEFT JOIN articulo a ON ld.articulo_ = a.articulo_"
					+ " LEFT JOIN magnitud m ON m.magnitud_ = a.magnitud_";

			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			where = "1=1";
			where = where + " and (";
			where = where + " d.tipo_ = 81";
			where = where + " or d.tipo_ = 82";

			// Same seller-bit test as the grouped query: 10 and 11 join the always-present 81 and
			// 82 only when bit value 8 is set.
			if ((ERPMobile.vendedor.getPalbaran() & 8) == 8) {
				where = where + " or d.tipo_ = 10";
			}
			if ((ERPMobile.vendedor.getPfactura() & 8) == 8) {
				where = where + " or d.tipo_ = 11";

			}
			
			where = where + ") ";
			where = where + " and d.cliente_ = " + cliente_;
			where = where + " and ld.articulo_ = " + literalSql(articulo_);

			queryBuilder.appendWhere(where);				
			queryBuilder.setProjectionMap(mColumnMap);

			// Order by
			String orderBy = " fecha DESC, d.serie_ DESC, d.documento_ DESC ";
			
			// Hacer la consulta
			Cursor cursor = 
					queryBuilder.query(
							database, null, null, null, null, null, orderBy);
			
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				
				HashMap<String, String> item = new HashMap<String, String>();
				
				String tipo = cursor.getString(cursor.getColumnIndex("tipo_"));
				item.put("tipo_", tipo);
				
				item.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
				item.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
				item.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));
				item.put("num_linea_", cursor.getString(cursor.getColumnIndex("num_linea_")));
				item.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));
				item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
				item.put("concepto", cursor.getString(cursor.getColumnIndex("concepto")));
				item.put("cantidad", cursor.getString(cursor.getColumnIndex("cantidad")));
				item.put("precio", cursor.getString(cursor.getColumnIndex("precio")));
				item.put("imp_iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				item.put("imp_dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				item.put("por_dto", cursor.getString(cursor.getColumnIndex("por_dto")));
				item.put("base", cursor.getString(cursor.getColumnIndex("base")));
				item.put("total", cursor.getString(cursor.getColumnIndex("total")));
				item.put("facturado", cursor.getString(cursor.getColumnIndex("facturado")));
				
				listaVentasCliente.add(item);
								
				cursor.moveToNext();
			}
			
			cursor.close();
							
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas del documento: " + e.getMessage());
			listaVentasCliente = null;
		}
		
		return listaVentasCliente;

	}

	/**
	 * Lists every line of articulo_ across all customers, restricted by iTipoDoc to a family of
	 * document types, and adds each customer's display name through DSCliente.loadClienteLigero,
	 * one lookup per row. Rows are ordered by fecha, then serie_ and documento_, all descending.
	 * On error it returns an empty list rather than null.
	 */
	public ArrayList<HashMap<String, String>> loadLineasVentaArticulo(
			String articulo_, int iTipoDoc) {

		String where;
		String orderBy;
		
		ArrayList<HashMap<String, String>> listaVentas = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		String columnaImpIva = "imp_iva"; 
		
		try {

			mColumnMap.put("ld.tipo_", "ld.tipo_ as tipo_");
			mColumnMap.put("ld.serie_", "ld.serie_ as serie_");
			mColumnMap.put("ld.documento_", "ld.documento_ as documento_");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("num_linea_", "num_linea_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("concepto", "concepto");
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("cantidad", "cantidad");
			mColumnMap.put("precio", "precio");
			mColumnMap.put("ld.imp_iva", "ld.imp_iva as imp_iva");
			mColumnMap.put("ld.por_dto", "ld.por_dto as por_dto");
			mColumnMap.put("ld.imp_dto", "ld.imp_dto as imp_dto");
			mColumnMap.put("ld.base", "ld.base as base");
			mColumnMap.put("ld.total", "ld.total as total");
			mColumnMap.put("facturado", "facturado");
			mColumnMap.put("ld.oferta_", "ld.oferta_ as oferta_");

			// Crear el SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// Establecer la/s tabla/s
			String table;
			table = " lineadocumento ld " +
					" LEFT JOIN documento d" +
					" ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ ";
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			where = 
					"(articulo_ = " + literalSql(articulo_) + ") ";
			// iTipoDoc picks the type set: 90 gives 9 and 80, 91 gives 10, 81 and 82, 92 gives 11
			// with facturado 1 plus 82, and 95 gives 8 and 79. Any other value adds no type
			// filter, so every line of the article is listed.
			switch (iTipoDoc) {
			case 90:
				where = where + " and ( d.tipo_ = 9 or  d.tipo_ = 80) ";
				break;
			case 91:
				where = where + " and ( d.tipo_ = 10 or  d.tipo_ = 81 or  d.tipo_ = 82) ";
				break;
			case 92:
				where = where + " and ( (d.tipo_ = 11 and d.facturado=1 ) or  d.tipo_ = 82) ";
				break;
			case 95:
				where = where + " and ( d.tipo_ = 8 or  d.tipo_ = 79) ";
				break;
			default:
				break;
			}

			queryBuilder.appendWhere(where);				
			queryBuilder.setProjectionMap(mColumnMap);
			// Order by
			orderBy = " fecha DESC, d.serie_ DESC, d.documento_ DESC ";
			
			// Hacer la consulta
			Cursor cursor = 
					queryBuilder.query(
							database, null, null, null, null, null, orderBy);
			
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				
				// Añadir cada venta compuesta por un cliente y descripcion
				HashMap<String, String> item = new HashMap<String, String>();
				
				String sTipo = cursor.getString(cursor.getColumnIndex("tipo_")); 
				
				// Under iTipoDoc 91 a row of type 82 is stored in the map as 81: a row with tipo_
				// 82 yields "81", while rows of type 10 or 81 keep their own value. Under every
				// other iTipoDoc the stored tipo_ is passed through.
				if (iTipoDoc == 91
						&& Integer.valueOf(sTipo).intValue() == 82) {
					item.put(
							"tipo_", 
							String.valueOf(81));
				} else {
					item.put("tipo_", sTipo);
				}
				
				item.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
				item.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
				item.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));
				item.put("num_linea_", cursor.getString(cursor.getColumnIndex("num_linea_")));
				item.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));

				// Cliente
				DSCliente dsCliente = new DSCliente();
				// The light customer load runs once per row; if it returns null, getNombreAMostrar
				// throws, the catch block discards the rows gathered so far and an empty list is
				// returned.
				TCliente Cliente = dsCliente.loadClienteLigero(
						cursor.getInt(cursor.getColumnIndex("cliente_")));
				
				item.put("cliente_", cursor.getString(cursor.getColumnIndex("cliente_")));
				item.put("nombre_cliente", Cliente.getNombreAMostrar());
				
				item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
				item.put("concepto", cursor.getString(cursor.getColumnIndex("concepto")));
				item.put("cantidad", cursor.getString(cursor.getColumnIndex("cantidad")));
				item.put("precio", cursor.getString(cursor.getColumnIndex("precio")));
				item.put(columnaImpIva, cursor.getString(cursor.getColumnIndex(columnaImpIva)));
				item.put("imp_dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				item.put("por_dto", cursor.getString(cursor.getColumnIndex("por_dto")));
				item.put("base", cursor.getString(cursor.getColumnIndex("base")));
				item.put("total", cursor.getString(cursor.getColumnIndex("total")));
				item.put("facturado", cursor.getString(cursor.getColumnIndex("facturado")));
				item.put("oferta_", cursor.getString(cursor.getColumnIndex("oferta_")));

				listaVentas.add(item);
								
				cursor.moveToNext();
			}
			
			cursor.close();
							
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lista de ventas del artículo: " + e.getMessage());
			// Errors give an empty list, so apart from the toast a failure looks the same as an
			// article with no sales.
			listaVentas = new ArrayList<HashMap<String,String>>();
		}
		
		return listaVentas;

	}

	/**
	 * Sums the sales of articulo_ per customer, one row per article, name and cliente_, ordered by
	 * cliente_ ascending, with the same iTipoDoc type families as loadLineasVentaArticulo. Each
	 * row gets placeholder document fields and the customer's display name from a full
	 * DSCliente.loadCliente call. An empty list is returned on error.
	 */
	public ArrayList<HashMap<String, String>> loadVentasArticuloPorClientes(
			String articulo_, int iTipoDoc) {

		String where;
		String groupBy;
		String orderBy;
		
		ArrayList<HashMap<String, String>> listaVentas = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			mColumnMap.put("articulo_", "ld.articulo_ as articulo_");
			mColumnMap.put("concepto", "a.nombre as concepto");
			
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put(
					"cantidad", 
					"case when m.porcajas=1 then sum(ld.cantidad*a.factorventa) else sum(ld.cantidad) end as cantidad");
			
			mColumnMap.put("ld.imp_dto", "sum(ld.imp_dto) as imp_dto");
			mColumnMap.put("ld.base", "sum(ld.base) as base");
			mColumnMap.put("ld.total", "sum(ld.total) as total");

			// Crear el SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// Establecer la/s tabla/s
			String table;
			table = 
					" lineadocumento ld " + 
					" LEFT JOIN documento d ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ " +
					" LEFT JOIN articulo a ON ld.articulo_ = a.articulo_" +
					" LEFT JOIN magnitud m ON m.magnitud_ = a.magnitud_";
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			where = 
					"(ld.articulo_ = " + literalSql(articulo_) + ") ";
			// Type filter identical to loadLineasVentaArticulo: 90, 91, 92 and 95 select their
			// families and any other value leaves the type unrestricted.
			switch (iTipoDoc) {
			case 90:
				where = where + " and ( d.tipo_ = 9 or  d.tipo_ = 80) ";
				break;
			case 91:
				where = where + " and ( d.tipo_ = 10 or  d.tipo_ = 81 or  d.tipo_ = 82) ";
				break;
			case 92:
				where = where + " and ( (d.tipo_ = 11 and d.facturado=1 ) or  d.tipo_ = 82) ";
				break;
			case 95:
				where = where + " and ( d.tipo_ = 8 or  d.tipo_ = 79) ";
				break;
			default:
				break;
			}
			queryBuilder.appendWhere(where);				
			queryBuilder.setProjectionMap(mColumnMap);
			// Group by
			groupBy = " a.articulo_, a.nombre, cliente_ ";
			// Order by
			orderBy = " cliente_ asc ";
			
			// Hacer la consulta
			Cursor cursor = 
					queryBuilder.query(
							database, null, null, null, groupBy, null, orderBy);
			
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				
				// Añadir cada venta compuesta por un cliente y descripcion
				HashMap<String, String> item = new HashMap<String, String>();
				
				item.put("tipo_", "0");
				item.put("serie_", "0");
				item.put("documento_", "0");
				item.put("documento_fac", "0");
				item.put("num_linea_", "0");
				item.put("fecha", "1899-01-01 00:00:00");
				
				// Cliente
				DSCliente dsCliente = new DSCliente();
				// loadCliente runs once per grouped row, that is once per customer, not once per
				// line.
				TCliente Cliente = dsCliente.loadCliente(cursor.getInt(cursor.getColumnIndex("cliente_")));
				
				item.put("cliente_", cursor.getString(cursor.getColumnIndex("cliente_")));
				// A null customer does not abort the list: the row is kept and its name becomes
				// the code followed by the marker text, e.g. cliente_ 1043 gives "1043 - (CLIENTE
				// NO CARGADO) " with a trailing space.
				if (Cliente != null) {
					item.put("nombre_cliente", Cliente.getNombreAMostrar());
				} else {
					String sNoCliente = cursor.getString(cursor.getColumnIndex("cliente_"));
					String sNoCliente1 = sNoCliente + " - (CLIENTE NO CARGADO) "; 
					item.put("nombre_cliente", sNoCliente1);
				}
	
				item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
				item.put("concepto", cursor.getString(cursor.getColumnIndex("concepto")));
				item.put("cantidad", cursor.getString(cursor.getColumnIndex("cantidad")));
				item.put("precio", "0");
				item.put("imp_iva", "0");
				item.put("imp_dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				item.put("por_dto", "0");
				item.put("base", cursor.getString(cursor.getColumnIndex("base")));
				item.put("total", cursor.getString(cursor.getColumnIndex("total")));
				item.put("facturado", "");

				listaVentas.add(item);
								
				cursor.moveToNext();
			}
			
			cursor.close();
							
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lista de ventas en loadVentasArticuloPorClientes: " + e.getMessage());
			listaVentas = new ArrayList<HashMap<String,String>>();
		}
		
		return listaVentas;

	}
	
	/**
	 * Lists individual sale lines joined with their header and customer, filtered by whichever of
	 * formaenvio_, fecha, ruta_ and vendedor_ are non-empty; an empty string switches that filter
	 * off, while a null argument throws and the method returns null. No document-type filter is
	 * applied. Rows are ordered by fecha and documento_ ascending, then articulo_ descending.
	 */
	public ArrayList<HashMap<String, String>> loadLineasVenta(
			String formaenvio_, String fecha, String ruta_, String vendedor_) {
		
		String where = "";
		String orderBy = "";
		ArrayList<HashMap<String, String>> listaVentasCliente = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			mColumnMap.put("ld.tipo_", "ld.tipo_ as tipo_");
			mColumnMap.put("ld.serie_", "ld.serie_ as serie_");
			mColumnMap.put("ld.documento_", "ld.documento_ as documento_");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("num_linea_", "num_linea_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("concepto", "concepto");
			
			mColumnMap.put("cantidad", "cantidad");
			
			mColumnMap.put("precio", "precio");
			mColumnMap.put("ld.imp_iva", "ld.imp_iva as imp_iva");
			mColumnMap.put("ld.por_dto", "ld.por_dto as por_dto");
			mColumnMap.put("ld.imp_dto", "ld.imp_dto as imp_dto");
			mColumnMap.put("ld.base", "ld.base as base");
			mColumnMap.put("ld.total", "ld.total as total");
			mColumnMap.put("facturado", "facturado");

			// Crear el SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// Establecer la/s tabla/s
			String table = 
					" lineadocumento ld LEFT JOIN documento d  ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_  LEFT JOIN cliente c ON c.cliente_ = d.cliente_";
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			where = 
					" 1=1 ";
			// Text filters go through literalSql, so a value such as a route code is compared as a
			// quoted SQL string.
			if(!formaenvio_.equals("")) {
				where = where + " and d.formaenvio_ = " + literalSql(formaenvio_);
			}
			
			// The caller's date is parsed with ERPMobile.dateFormat and rewritten with
			// ERPMobile.SQLiteSimpleDateFormat, then compared with date(fecha), which drops the
			// time part before comparing. A string that does not parse throws ParseException and
			// the method returns null.
			if(!fecha.equals("")) {
				where = where + " and date(fecha) = '" + 
						ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha)) + "'";
			}

			if(!ruta_.equals("")) {
				where = where + " and c.ruta_ = " + literalSql(ruta_);
			}

			if(!vendedor_.equals("")) {
				where = where + " and d.vendedor_ = " + literalSql(vendedor_);
			}

			queryBuilder.appendWhere(where);	
		
			queryBuilder.setProjectionMap(mColumnMap);
			// Order by
			orderBy = " fecha, ld.documento_, ld.articulo_ DESC ";
			
			// Hacer la consulta
			Cursor cursor = 
					queryBuilder.query(
							database, null, null, null, null, null, orderBy);
			
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				
				HashMap<String, String> item = new HashMap<String, String>();
				
				item.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
				item.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
				item.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
				item.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));
				item.put("num_linea_", cursor.getString(cursor.getColumnIndex("num_linea_")));
				item.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));
				item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
				item.put("concepto", cursor.getString(cursor.getColumnIndex("concepto")));
				item.put("cantidad", cursor.getString(cursor.getColumnIndex("cantidad")));
				item.put("precio", cursor.getString(cursor.getColumnIndex("precio")));
				item.put("imp_iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				item.put("imp_dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				item.put("por_dto", cursor.getString(cursor.getColumnIndex("por_dto")));
				item.put("base", cursor.getString(cursor.getColumnIndex("base")));
				item.put("total", cursor.getString(cursor.getColumnIndex("total")));
				item.put("facturado", cursor.getString(cursor.getColumnIndex("facturado")));
				
				listaVentasCliente.add(item);
								
				cursor.moveToNext();
			}
			
			cursor.close();
							
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando informes de ventas: " + e.getMessage());
			listaVentasCliente = null;
		}
		
		return listaVentasCliente;

	}

	/**
	 * Computes the overall quantity, base and total of the sale lines selected by the same filters
	 * as the paged loadLineasVenta, returning a map with the keys cantidad, base and total. Each
	 * sum is passed through ERPMobile.Redondear with 2 before storing. On any error the map holds
	 * 0.0 for all three keys, so it is never null and never missing a key.
	 */
	public HashMap<String, Double> loadTotalesLineasVenta(int serie_,
			String formaenvio_, int tipo_, String fecha_ini, String fecha_fin,
			String ruta_, String vendedor_, int cliente_, boolean inc_facturados, String sCampoOrden, boolean bAscendente, int iPagina) {
		
		String where = "";
		HashMap<String, Double> totales = new HashMap<String, Double>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
				
			// Unlike the grouped list query, cantidad here is a plain sum of ld.cantidad with no
			// porcajas conversion.
			mColumnMap.put("SUM(ld.cantidad)", "SUM(ld.cantidad) as sum_cant");
			mColumnMap.put("SUM(ld.base)", "SUM(ld.base) as sum_base");
			mColumnMap.put("SUM(ld.total)", "SUM(ld.total) as sum_total");

			// Crear el SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// Establecer la/s tabla/s
			String table = 
					" lineadocumento ld  LEFT JOIN documento d  ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ "
							+ " LEFT JOIN cliente c ON c.cliente_ = d.cliente_"
							+ " LEFT JOIN articulo a ON ld.articulo_ = a.articulo_"
							+ " LEFT JOIN magnitud m ON m.magnitud_ = a.magnitud_";
			
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			where = 
					" 1=1 ";
			
			// Numeric filters use -1 to mean no filter, text filters the empty string.
			if (serie_ != -1) {
				where = where + " and d.serie_ = " + serie_;
			}
			
			if (cliente_ != -1) {
				where = where + " and d.cliente_ = " + cliente_;
			}

			if(!formaenvio_.equals("")) {
				where = where + " and d.formaenvio_ = " + literalSql(formaenvio_);
			}
			
			if(!fecha_ini.equals("")) {
				// For type 92 the date range is applied to fecha_fac, for every other type to
				// fecha; both bounds use >= and <= on date(), so a range from one day to the same
				// day covers that whole day.
				if (tipo_ == 92) {
					where = where + " and date(fecha_fac) >= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				} else {
					where = where + " and date(fecha) >= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				}
			}

			if(!fecha_fin.equals("")) {
				if (tipo_ == 92) {
					where = where + " and date(fecha_fac) <= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				} else {
					where = where + " and date(fecha) <= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				}
			}

			if(!ruta_.equals("")) {
				where = where + " and c.ruta_ = " + literalSql(ruta_);
			}

			if(!vendedor_.equals("")) {
				where = where + " and d.vendedor_ = " + literalSql(vendedor_);
			}
			
			// Type families: 90 selects 80 and 9; 91 selects 81 and 10 whose facturado is not 1,
			// and with inc_facturados also type 10 with facturado 1 and all of 82; 92 selects 82
			// plus 10 and 81 with facturado 1; 95 selects 8 and 79; 100 applies no type filter;
			// any other value must equal d.tipo_ exactly.
			switch (tipo_) {
			case 90:
				where = where + " and (d.tipo_ = 80 or d.tipo_ = 9)";
				break;
			case 91:
				// The parenthesis opened here is closed after the optional terms, so the
				// alternatives are ORed inside one group that is still ANDed with the other
				// filters; with inc_facturados false the text is and (((d.tipo_ = 81 or d.tipo_ =
				// 10) and facturado != 1) ). In SQL a NULL facturado fails facturado != 1, so such
				// rows are left out.
				String where1 = where + " and (((d.tipo_ = 81 or d.tipo_ = 10) and facturado != 1) ";
				if (inc_facturados) {
					where1 = where1 + " or (d.tipo_ = 10 and facturado = 1) ";
					where1 = where1 + " or (d.tipo_ = 82) ";
				}
				
				where = where1 + ")";
				break;
			case 92:
				where = where + " and ((d.tipo_ = 82)  or ((d.tipo_ = 10 or d.tipo_ = 81)  and facturado = 1 )) ";
				break;
			case 95:
				where = where + " and (d.tipo_ = 8 or d.tipo_ = 79) ";
				break;
			case 100:
				break;
			default:
				where = where + " and d.tipo_ = " + tipo_;
				break;
			}
			queryBuilder.appendWhere(where);	
		
			queryBuilder.setProjectionMap(mColumnMap);
			
			// Hacer la consulta
			Cursor cursor = 
					queryBuilder.query(
							database, null, null, null, null, null, null, null);
			
			// An aggregate query without GROUP BY always returns one row, so moveToFirst succeeds
			// even when nothing matches; the sums are then NULL, Double.parseDouble(null) throws,
			// and the zeros come from the catch block together with an error log entry.
			if (cursor.moveToFirst()) {
				
				totales.put(
						"cantidad", 
						ERPMobile.Redondear(
								Double.parseDouble(cursor.getString(cursor.getColumnIndex("sum_cant"))), 
								2));
				totales.put(
						"base", 
						ERPMobile.Redondear(
								Double.parseDouble(cursor.getString(cursor.getColumnIndex("sum_base"))), 
								2));
				totales.put(
						"total", 
						ERPMobile.Redondear(
								Double.parseDouble(cursor.getString(cursor.getColumnIndex("sum_total"))), 
								2));
				
			} else {
				// Zeros for the case where the cursor has no row at all.
				totales.put("cantidad", 0.0);
				totales.put("base", 0.0);
				totales.put("total", 0.0);
			}
			
			cursor.close();
							
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en dsLineaDocumento::loadLineasVenta", e);
			totales.put("cantidad", 0.0);
			totales.put("base", 0.0);
			totales.put("total", 0.0);
		}
		
		return totales;

	}
	
	/**
	 * Short form: facturado lines stay excluded from type 91, no sort field is given and page 0
	 * turns paging off.
	 */
	public ArrayList<HashMap<String, String>> loadLineasVenta(int serie_,
			String formaenvio_, int tipo_, String fecha_ini, String fecha_fin,
			String ruta_, String vendedor_, int cliente_) {
		
		return loadLineasVenta(serie_, formaenvio_, tipo_, fecha_ini, fecha_fin,
			ruta_, vendedor_, cliente_, false, "", false, 0);
	}

	/**
	 * Returns one row per article and concept with summed cantidad, base and total for the lines
	 * matched by the filters, optionally sorted by sCampoOrden and cut to one page. Each map also
	 * carries a numeric id derived from articulo_ and concepto, and the requested tipo_ rather
	 * than the stored type of the lines. Returns null on error, after both a toast and a log
	 * entry.
	 */
	public ArrayList<HashMap<String, String>> loadLineasVenta(int serie_,
			String formaenvio_, int tipo_, String fecha_ini, String fecha_fin,
			String ruta_, String vendedor_, int cliente_, boolean inc_facturados, 
			String sCampoOrden, boolean bAscendente, int iPagina) {
		
		String where = "";
		String orderBy = "";
		ArrayList<HashMap<String, String>> listaLineasVentasVendedor = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		String columnaBase = "base";
		String columnaTotal = "total";

		try {
				
			mColumnMap.put("articulo_", "ld.articulo_ as articulo_");
			mColumnMap.put("concepto", "concepto");
			
			// Same porcajas rule as the other grouped reports: quantities of such articles are
			// multiplied by the article's factorventa before summing.
			mColumnMap.put("cantidad", "case when m.porcajas=1 then sum(ld.cantidad*a.factorventa) else sum(ld.cantidad) end as cantidad");
			
			mColumnMap.put("SUM(ld.base)", "SUM(ld.base) as base");
			mColumnMap.put("SUM(ld.total)", "SUM(ld.total) as total");

			// Crear el SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// Establecer la/s tabla/s
			String table = 
					" lineadocumento ld  LEFT JOIN documento d  ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_ "
							+ " LEFT JOIN cliente c ON c.cliente_ = d.cliente_"
							+ " LEFT JOIN articulo a ON ld.articulo_ = a.articulo_"
							+ " LEFT JOIN magnitud m ON m.magnitud_ = a.magnitud_";
			
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			where = 
					" 1=1 ";
			
			if (serie_ != -1) {
				where = where + " and d.serie_ = " + serie_;
			}
			
			if (cliente_ != -1) {
				where = where + " and d.cliente_ = " + cliente_;
			}

			if(!formaenvio_.equals("")) {
				where = where + " and d.formaenvio_ = " + literalSql(formaenvio_);
			}
			
			if(!fecha_ini.equals("")) {
				if (tipo_ == 92) {
					where = where + " and date(fecha_fac) >= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				} else {
					where = where + " and date(fecha) >= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				}
			}

			if(!fecha_fin.equals("")) {
				if (tipo_ == 92) {
					where = where + " and date(fecha_fac) <= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				} else {
					where = where + " and date(fecha) <= '" + 
							ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				}
			}

			if(!ruta_.equals("")) {
				where = where + " and c.ruta_ = " + literalSql(ruta_);
			}

			if(!vendedor_.equals("")) {
				where = where + " and d.vendedor_ = " + literalSql(vendedor_);
			}
			
			switch (tipo_) {
			case 90:
				where = where + " and (d.tipo_ = 80 or d.tipo_ = 9)";
				break;
			case 91:
				String where1 = where + " and (((d.tipo_ = 81 or d.tipo_ = 10) and facturado != 1) ";
				if (inc_facturados) {
					where1 = where1 + " or (d.tipo_ = 10 and facturado = 1) ";
					where1 = where1 + " or (d.tipo_ = 82) ";
				}
				
				where = where1 + ")";
				break;
			case 92:
				where = where + " and ((d.tipo_ = 82)  or ((d.tipo_ = 10 or d.tipo_ = 81)  and facturado = 1 )) ";
				break;
			case 95:
				where = where + " and (d.tipo_ = 8 or d.tipo_ = 79) ";
				break;
			case 100:
				break;
			default:
				where = where + " and d.tipo_ = " + tipo_;
				break;
			}
			queryBuilder.appendWhere(where);	
		
			queryBuilder.setProjectionMap(mColumnMap);
			
			// Establecer orden
			orderBy = "";
			// sCampoOrden must be one of the six KEY_ strings; each sorts on its field and then on
			// serie_ and documento_ in the same direction. Any other value, including the empty
			// string passed by the short overload, leaves orderBy empty and the rows come back in
			// SQLite's own order.
			if (sCampoOrden.equals("KEY_DOCUMENTO")) {
				if(bAscendente) {
					orderBy = "ld.serie_ ASC, ld.documento_ ASC";
				} else {
					orderBy = "ld.serie_ DESC, ld.documento_ DESC";
				}
			}else if (sCampoOrden.equals("KEY_BASE")) {
				if(bAscendente) {
					orderBy = "ld.base ASC, ld.serie_ ASC, ld.documento_ ASC";
				} else {
					orderBy = "ld.base DESC, ld.serie_ DESC, ld.documento_ DESC";
				}
			}else if (sCampoOrden.equals("KEY_IVA")) {
				if(bAscendente) {
					orderBy = "ld.imp_iva ASC, ld.serie_ ASC, ld.documento_ ASC";
				} else {
					orderBy = "ld.imp_iva DESC, ld.serie_ DESC, ld.documento_ DESC";
				}
			}else if (sCampoOrden.equals("KEY_DTO")) {
				if(bAscendente) {
					orderBy = "ld.imp_dto ASC, ld.serie_ ASC, ld.documento_ ASC";
				} else {
					orderBy = "ld.imp_dto DESC, ld.serie_ DESC, ld.documento_ DESC";
				}
			}else if (sCampoOrden.equals("KEY_TOTAL")) {
				if(bAscendente) {
					orderBy = "ld.total ASC, ld.serie_ ASC, ld.documento_ ASC";
				} else {
					orderBy = "ld.total DESC, ld.serie_ DESC, ld.documento_ DESC";
				}
			}else if (sCampoOrden.equals("KEY_FECHA")) {
				if(bAscendente) {
					orderBy = "d.fecha ASC, ld.serie_ ASC, ld.documento_ ASC";
				} else {
					orderBy = "d.fecha DESC, ld.serie_ DESC, ld.documento_ DESC";
				}
			}
			
			// Paging uses SQLite's offset,count limit form: page 3 with ERPMobile.iPageSizeItems
			// at 20 skips (3-1)*20 = 40 groups and gives "40,20", i.e. groups 41 to 60. Page 0 or
			// below leaves the limit empty and every group is returned.
			int iLimiteArticulosPagina = ERPMobile.iPageSizeItems;
			String sLimit = "";
			if (iPagina > 0) {
				int saltar = (iPagina - 1) * iLimiteArticulosPagina;
				sLimit = String.valueOf(saltar) + "," + String.valueOf(iLimiteArticulosPagina);
			}
			
			// Grouping by both code and concept keeps lines of the same article with different
			// concepts in separate rows, each with its own id.
			String groupBy = " ld.articulo_, ld.concepto ";

			// Hacer la consulta
			Cursor cursor = 
					queryBuilder.query(
							database, null, null, null, groupBy, null, orderBy, sLimit);
					
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				
				HashMap<String, String> item = new HashMap<String, String>();
				
				String sArticulo = cursor.getString(cursor.getColumnIndex("articulo_"));
				String sConcepto = cursor.getString(cursor.getColumnIndex("concepto"));
				
				// Identificador calculado a partir de artículo y concepto
				String idString = sArticulo + sConcepto; 
				// The id is the CRC32 of the concatenated article code and concept, taken as bytes
				// in the platform default charset and written as an unsigned decimal between 0 and
				// 4294967295; a null part is concatenated as the text null. The same pair always
				// gives the same id, and two different pairs can in rare cases give the same one.
				CRC32 crc = new CRC32();
				crc.update(idString.getBytes());
				item.put("id", String.valueOf(crc.getValue()));
				
				item.put("articulo_", sArticulo);
				item.put("concepto", sConcepto);
				// tipo_ echoes the filter value, e.g. 91, since a grouped row can combine lines of
				// several stored types.
				item.put("tipo_", String.valueOf(tipo_));
				item.put("cantidad", cursor.getString(cursor.getColumnIndex("cantidad")));
				item.put(columnaBase, cursor.getString(cursor.getColumnIndex(columnaBase)));
				item.put(columnaTotal, cursor.getString(cursor.getColumnIndex(columnaTotal)));

				listaLineasVentasVendedor.add(item);
								
				cursor.moveToNext();
			}
			
			cursor.close();
							
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando informes de lineas de ventas de vendedores: " + e.getMessage());
			Log.e("ERPMobile", "Error en dsLineaDocumento::loadLineasVenta", e);
			listaLineasVentasVendedor = null;
		}
		
		return listaLineasVentasVendedor;

	}

	/**
	 * Carga las propiedades variables de líneas de venta devueltas desde ERP
	 * @return		int número de registros importados o -1 en caso de error
	 **/
	public int getValPropLinSalFromERP(TJSONObject JSONDatos) {

		int ret = 0;
		TJSONArray JSONArrayValPropLinSal;

        // The server call runs on its own single-thread executor while this thread blocks on get
        // for at most 60 seconds; a timeout, an interrupted wait or any exception from the
        // Callable returns -1 before anything is inserted. shutdown does not stop a call still
        // running, it only lets the executor end once that call finishes.
        FutureTask<TJSONArray> ftValPropLinSalFromERP = new FutureTask<TJSONArray>(new GetValPropLinSalFromERP(JSONDatos));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftValPropLinSalFromERP);
        try {
            // get with a timeout throws TimeoutException after 60 seconds, and a failure inside
            // the Callable arrives wrapped in ExecutionException; both go to the same catch.
            JSONArrayValPropLinSal = ftValPropLinSalFromERP.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando valor propiedad de linea de documento: ", e);
            es.shutdown();
            return -1;
        }

		try {
			// Nuevo registro a insertar
			ContentValues nuevoValPropLinSal;
			TJSONObject JSONValPropLinSal;
			// Each JSON element becomes one val_prop_lin_sal row, with the server keys numero_,
			// num_lin and valor_lin renamed to documento_, num_linea_ and valor_. ret counts only
			// successful inserts, so 8 from an array of 10 means two elements failed and were only
			// logged. A null array makes size() throw and gives -1.
			for (long indice = 0; indice < JSONArrayValPropLinSal.size(); indice++) {
				try {
					JSONValPropLinSal = JSONArrayValPropLinSal.getJSONObject((int)indice);
					
			        // Crear un nuevo registro
					nuevoValPropLinSal = new ContentValues();
					
					// Cabecera del registro:
					// 0.- "t_val_prop_lin_sal"
					// 1.- "tipo_",
					// 2.- "serie_"
					// 3.- "documento_"
					// 4.- "num_linea_"
					// 5.- "propiedad_"
					// 6.- "desglose_"
					// 7.- "articulo_"
					// 8.- "valor_"
					
					if (JSONValPropLinSal.get("propiedad_")!=null) {
						// A key for which get returns null is simply not put, so the insert leaves
						// that column to the table's default.
						nuevoValPropLinSal.put(
				        		"propiedad_",
				        		String.valueOf(
				        				JSONValPropLinSal.getString("propiedad_"))
				        		);
					}
					if (JSONValPropLinSal.get("tipo_")!=null) {
						// Numeric fields arrive as strings and are parsed with Integer.valueOf; a
						// non-numeric value throws, and the surrounding catch skips that element.
						nuevoValPropLinSal.put(
				        		"tipo_",
				        		Integer.valueOf(
				        				JSONValPropLinSal.getString("tipo_"))
				        		);
					}
					if (JSONValPropLinSal.get("serie_")!=null) {
						nuevoValPropLinSal.put(
				        		"serie_",
				        		Integer.valueOf(
				        				JSONValPropLinSal.getString("serie_"))
				        		);
					}
					if (JSONValPropLinSal.get("numero_")!=null) {
						nuevoValPropLinSal.put(
				        		"documento_",
				        		Integer.valueOf(
				        				JSONValPropLinSal.getString("numero_"))
				        		);
					}
					if (JSONValPropLinSal.get("num_lin")!=null) {
						nuevoValPropLinSal.put(
				        		"num_linea_",
				        		Integer.valueOf(
				        				JSONValPropLinSal.getString("num_lin"))
				        		);
					}
					if (JSONValPropLinSal.get("desglose_")!=null) {
						nuevoValPropLinSal.put(
				        		"desglose_",
				        		Integer.valueOf(
				        				JSONValPropLinSal.getString("desglose_"))
				        		);
					}
					if (JSONValPropLinSal.get("articulo_")!=null) {
						nuevoValPropLinSal.put(
				        		"articulo_",
				        		String.valueOf(
				        				JSONValPropLinSal.getString("articulo_"))
				        		);
					}
					// The value is trimmed of leading and trailing spaces before storage, unlike
					// the other string fields.
					if (JSONValPropLinSal.get("valor_lin")!=null) {
						nuevoValPropLinSal.put(
				        		"valor_",
				        		String.valueOf(JSONValPropLinSal.getString("valor_lin")).trim()
				        		);
					}
							   			   
	    			// Insert failures, such as a duplicate key, are caught here on their own so
	    			// the loop goes on with the next element.
	    			try {
	    				// Insertar el nuevo valor de propiedad
	    				database.insertOrThrow("val_prop_lin_sal", null, nuevoValPropLinSal);
	    				ret++;
	    			} catch (Exception e) {
	    				Log.e("ERPMobile", "Error almacenando valor propiedad de linea de documento: ", e);				
	    			}				
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando valor propiedad de linea de documento: ", e);				
				}			
				
			}			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando valor propiedad de linea de documento: ", e);
			ret = -1;
		}

        es.shutdown();
		return ret;

	}
	
	/**
	 * Callable that performs the remote request on the executor thread: it calls
	 * ERPMobile.ServerMethods.GetValPropLinSalJSONDatos with the device login and the caller's
	 * JSON filter and returns the array from the reply, which may be null. Every failure surfaces
	 * as a plain Exception carrying only the message, which the caller's get wraps in
	 * ExecutionException.
	 */
	private static class GetValPropLinSalFromERP implements Callable<TJSONArray> {

        private TJSONObject JSONDatos;

        public GetValPropLinSalFromERP(TJSONObject JSONDatosAux){
            this.JSONDatos = JSONDatosAux;
        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0);
            String err = "";

            try {
        		// Obtener un json con los items
        		DSProxy.TGesLanERPMobileServerMethods.GetValPropLinSalJSONDatosReturns ret;
        		
				try {
					// The err argument is passed by value; any error text the server reports is
					// read from ret.error below.
					ret = ERPMobile.ServerMethods.GetValPropLinSalJSONDatos(
							ERPMobile.getJSONLoginDevice(),
							JSONDatos,
				  			err);
				} catch (DBXException e) {
					try {
						// A DBXException whose message contains "session has expired", compared in
						// lower case, is retried once, calling getJSONLoginDevice() again; any
						// other DBXException, or a failure of the retry, is rethrown as a plain
						// Exception with the same message.
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetValPropLinSalJSONDatos(
									ERPMobile.getJSONLoginDevice(),
									JSONDatos,
						  			err);
						} else {
		        			throw new Exception(e.getMessage());
						}
					}catch(Exception ex){
	        			throw new Exception(ex.getMessage());
					}
				}
					
				// A non-empty error text in the reply counts as failure even without an exception,
				// so a reply carrying both data and an error yields no rows and the caller returns
				// -1.
				if(!ret.error.isEmpty()){
					throw new Exception(ret.error);				
				}
				
				TJSONArray JSONValPropLinSal = ret.returnValue;
			
				if(JSONValPropLinSal != null) JSONValPropLinSal.size();
	            return JSONValPropLinSal;
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
			
        }
    }

	/**
	 * Sets tipo_ and documento_ on each line from the arguments, keeping the serie and num_linea_
	 * already on it, then inserts it through saveLineaProductoTerminado; a failing line is only
	 * logged and the rest are still saved. Also switches the database field to databaseAux.
	 */
	public void saveLineasProductosTerminados(
			ArrayList<TLineaDocumento> lineasProductosTerminados, int iTipo, int iDocumento,
			SQLiteDatabase databaseAux) {
		
		database = databaseAux;
		
		// Guardar cada linea de productos terminados por separado
		Iterator<TLineaDocumento> iter = lineasProductosTerminados.iterator();
		
		while (iter.hasNext()) {
			TLineaDocumento lineaProductoTerminado = iter.next();
			lineaProductoTerminado.setTipo_(iTipo);
			lineaProductoTerminado.setDocumento_(iDocumento);
			saveLineaProductoTerminado(lineaProductoTerminado);
		}		
		
	}
	
	/**
	 * Inserts a line with the column set used for produced goods: besides the amounts it stores
	 * imputacion_coste and the four formula references, and leaves out cantidad_aux, the tasas,
	 * total_coste and stock columns, texto_ampliado, bultos, factor_venta and the offer and tariff
	 * columns written by saveLineaDocumento. loadLineasProductosTerminados reads this same column
	 * set back.
	 */
	public boolean saveLineaProductoTerminado(TLineaDocumento lineaProductoTerminado) {

		boolean guardado = true;

		try {
			// Crear un nuevo registro con todos los campos de linea de documento
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("tipo_", lineaProductoTerminado.getTipo_());
			nuevoRegistro.put("serie_", lineaProductoTerminado.getSerie().getSerie_());
			nuevoRegistro.put("documento_", lineaProductoTerminado.getDocumento_());
			nuevoRegistro.put("num_linea_", lineaProductoTerminado.getNum_linea_());
			nuevoRegistro.put("articulo_", lineaProductoTerminado.getArticulo().getArticulo_());
			nuevoRegistro.put("concepto", lineaProductoTerminado.getConcepto());
			nuevoRegistro.put("iva_", lineaProductoTerminado.getIva().getIva_());
			nuevoRegistro.put("cantidad", lineaProductoTerminado.getCantidad());
			nuevoRegistro.put("precio", lineaProductoTerminado.getPrecio());
			nuevoRegistro.put("por_iva", lineaProductoTerminado.getPor_iva());
			nuevoRegistro.put("imp_iva", lineaProductoTerminado.getImp_iva());
			nuevoRegistro.put("por_rec", lineaProductoTerminado.getPor_rec());
			nuevoRegistro.put("imp_rec", lineaProductoTerminado.getImp_rec());
			nuevoRegistro.put("por_dto", lineaProductoTerminado.getPor_dto());
			nuevoRegistro.put("imp_dto", lineaProductoTerminado.getImp_dto());
			nuevoRegistro.put("base", lineaProductoTerminado.getBase());
			nuevoRegistro.put("total", lineaProductoTerminado.getTotal());
			nuevoRegistro.put("coste", lineaProductoTerminado.getCoste());
			nuevoRegistro.put("imputacion_coste", lineaProductoTerminado.getImputacion_coste());
			nuevoRegistro.put("observaciones", lineaProductoTerminado.getObservaciones());
			nuevoRegistro.put("serie_formula_", lineaProductoTerminado.getSerie_formula());
			nuevoRegistro.put("numero_formula_", lineaProductoTerminado.getNumero_formula());
			nuevoRegistro.put("tipo_formula_", lineaProductoTerminado.getTipo_formula());
			nuevoRegistro.put("numlin_formula_", lineaProductoTerminado.getNum_lin_formula());
					
			// Insertar la nueva linea de productos terminados
			String table;
			table = "lineadocumento";			
			database.insertOrThrow(table, null, nuevoRegistro);
			
			// Property rows follow the same one-or-two value rule as saveLineaDocumento, with the
			// first value's desglose_ taken from the desglose and the second's from the value
			// object.
			if (lineaProductoTerminado.getArticulo().getDesgloseSeleccionado()!= null) {
				// Cabecera del registro:
				// 0.- "t_val_prop_lin_sal"
				// 1.- "tipo_",
				// 2.- "serie_"
				// 3.- "documento_"
				// 4.- "num_linea_"
				// 5.- "propiedad_"
				// 6.- "desglose_"
				// 7.- "articulo_"
				// 8.- "valor_"
				TDesglose Desglose = lineaProductoTerminado.getArticulo().getDesgloseSeleccionado();
				
				if (Desglose.getValoresPropiedades().size()>=1 && Desglose.getValoresPropiedades().get(0)!=null) {
					TValorPropiedad ValorPropiedad = Desglose.getValoresPropiedades().get(0);				
					// Crear un nuevo registro t_val_prop_lin_sal
					ContentValues nuevoRegistroPropiedad = new ContentValues();
					nuevoRegistroPropiedad.put("tipo_", lineaProductoTerminado.getTipo_());
					nuevoRegistroPropiedad.put("serie_", lineaProductoTerminado.getSerie().getSerie_());
					nuevoRegistroPropiedad.put("documento_", lineaProductoTerminado.getDocumento_());
					nuevoRegistroPropiedad.put("num_linea_", lineaProductoTerminado.getNum_linea_());
					nuevoRegistroPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
					nuevoRegistroPropiedad.put("desglose_", Desglose.getDesglose_());
					nuevoRegistroPropiedad.put("articulo_", lineaProductoTerminado.getArticulo().getArticulo_());
					nuevoRegistroPropiedad.put("valor_", ValorPropiedad.getValor());
					
					table = "val_prop_lin_sal";
					database.insertOrThrow(table, null, nuevoRegistroPropiedad);
					
					// Only within the first-value branch, a desglose whose getFecha_caducidad() is
					// not ERPMobile.FECHA_BLANCO is also inserted into the desglose table, with
					// the date formatted by ERPMobile.SQLiteSimpleDateFormat. A failure of that
					// insert ends the method with false, keeping the rows already written.
					if (Desglose.getFecha_caducidad() != ERPMobile.FECHA_BLANCO) {
						// Desgloses con fecha de caducidad se almacenan en tabla desglose
						
						ContentValues nuevoDesglose = new ContentValues();						
						nuevoDesglose.put("desglose_", Desglose.getDesglose_());
						nuevoDesglose.put("articulo_", Desglose.getArticulo_());
						nuevoDesglose.put("fechacad", 
								ERPMobile.SQLiteSimpleDateFormat.format(Desglose.getFecha_caducidad()));
						
						table = "desglose";
						database.insertOrThrow(table, null, nuevoDesglose);
						
					}
					

				}
				if (Desglose.getValoresPropiedades().size()==2 && Desglose.getValoresPropiedades().get(1)!=null) {
					TValorPropiedad ValorPropiedad = Desglose.getValoresPropiedades().get(1);				
					// Crear un nuevo registro t_val_prop_lin_sal
					ContentValues nuevoRegistroPropiedad = new ContentValues();
					nuevoRegistroPropiedad.put("tipo_", lineaProductoTerminado.getTipo_());
					nuevoRegistroPropiedad.put("serie_", lineaProductoTerminado.getSerie().getSerie_());
					nuevoRegistroPropiedad.put("documento_", lineaProductoTerminado.getDocumento_());
					nuevoRegistroPropiedad.put("num_linea_", lineaProductoTerminado.getNum_linea_());
					nuevoRegistroPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
					nuevoRegistroPropiedad.put("desglose_", ValorPropiedad.getDesglose_());
					nuevoRegistroPropiedad.put("articulo_", lineaProductoTerminado.getArticulo().getArticulo_());
					nuevoRegistroPropiedad.put("valor_", ValorPropiedad.getValor());
					
					table = "val_prop_lin_sal";
					database.insertOrThrow(table, null, nuevoRegistroPropiedad);
				}
			}
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error guardando linea de producto terminado: ", e);
			guardado = false;
		}
		
		return guardado;
		
	}

	/**
	 * Reads the lines of one produced-goods document in num_linea_ order, rebuilding serie,
	 * article (looked up with the line key) and iva as loadLineasDocumento does, plus the cost
	 * imputation and the formula references. Returns an empty list when there are none and null on
	 * error.
	 */
	public ArrayList<TLineaDocumento> loadLineasProductosTerminados(int iTipo_,
			int iSerie_, int iDocumento_) {
		
		String columnaArticulo = "articulo_";
		String columnaTipo = "tipo_";
		
		ArrayList<TLineaDocumento> lineasProductosTerminados = new ArrayList<TLineaDocumento>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("num_linea_", "num_linea_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("concepto", "concepto");
			mColumnMap.put("iva_", "iva_");
			mColumnMap.put("cantidad", "cantidad");
			mColumnMap.put("precio", "precio");
			mColumnMap.put("por_iva", "por_iva");
			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("por_rec", "por_rec");
			mColumnMap.put("imp_rec", "imp_rec");
			mColumnMap.put("por_dto", "por_dto");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("base", "base");
			mColumnMap.put("total", "total");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("imputacion_coste", "imputacion_coste");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("serie_formula_", "serie_formula_");
			mColumnMap.put("numero_formula_", "numero_formula_");
			mColumnMap.put("tipo_formula_", "tipo_formula_");
			mColumnMap.put("numlin_formula_", "numlin_formula_");
			
			// Crear un SQLiteQueryBuilder
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Establecer la/s tabla/s
			String table = "lineadocumento";
			queryBuilder.setTables(table);

			// Establecer condiciones de la consulta.
			queryBuilder.appendWhere(
					"tipo_ = " + iTipo_ + 
					" and serie_ = " + iSerie_ + 
					" and documento_ = " + iDocumento_);
			
			queryBuilder.setProjectionMap(mColumnMap);

			// Order by
			String orderBy = " num_linea_ ASC ";
			
			// Hacer la consulta
			Cursor cursor = queryBuilder.query(
					database, null, null, null, null, null, orderBy);
			cursor.moveToFirst();

			// Coger resultados
			while (!cursor.isAfterLast()) {
				TLineaDocumento lineaProductoTerminado = new TLineaDocumento();
				
				lineaProductoTerminado.setTipo_(cursor.getInt(cursor.getColumnIndex(columnaTipo)));

				// Serie
				DSSerie dsSerie = new DSSerie();
				lineaProductoTerminado.setSerie(
						dsSerie.loadSerie(
								cursor.getInt(cursor.getColumnIndex("serie_"))));
				
				lineaProductoTerminado.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
				lineaProductoTerminado.setNum_linea_(cursor.getInt(cursor.getColumnIndex("num_linea_")));

				// Artículo de la línea
				DSArticulo dsArticulo = new DSArticulo();

				String articulo_ = cursor.getString(cursor.getColumnIndex(columnaArticulo)); 
				TArticulo Articulo = dsArticulo.loadArticuloDeLineaVenta(articulo_,
						lineaProductoTerminado.getTipo_(),
						lineaProductoTerminado.getSerie().getSerie_(),
						lineaProductoTerminado.getDocumento_(),
						lineaProductoTerminado.getNum_linea_());
				lineaProductoTerminado.setArticulo(Articulo);

				lineaProductoTerminado.setConcepto(cursor.getString(cursor.getColumnIndex("concepto")));
				
				// Iva
				DSIva dsIva = new DSIva();
				lineaProductoTerminado.setIva(
						dsIva.loadIva(
								cursor.getInt(cursor.getColumnIndex("iva_"))));

				double cantidad = cursor.getDouble(cursor.getColumnIndex("cantidad"));				
				lineaProductoTerminado.setCantidad(cantidad);

				lineaProductoTerminado.setPrecio(cursor.getDouble(cursor.getColumnIndex("precio")));
				lineaProductoTerminado.setPor_iva(cursor.getDouble(cursor.getColumnIndex("por_iva")));
				lineaProductoTerminado.setImp_iva(cursor.getDouble(cursor.getColumnIndex("imp_iva")));
				lineaProductoTerminado.setPor_rec(cursor.getDouble(cursor.getColumnIndex("por_rec")));
				lineaProductoTerminado.setImp_rec(cursor.getDouble(cursor.getColumnIndex("imp_rec")));
				lineaProductoTerminado.setPor_dto(cursor.getDouble(cursor.getColumnIndex("por_dto")));
				lineaProductoTerminado.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
				lineaProductoTerminado.setBase(cursor.getDouble(cursor.getColumnIndex("base")));
				lineaProductoTerminado.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				lineaProductoTerminado.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
				lineaProductoTerminado.setImputacion_coste(cursor.getDouble(cursor.getColumnIndex("imputacion_coste")));
				lineaProductoTerminado.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				
				lineaProductoTerminado.setSerie_formula(cursor.getInt(cursor.getColumnIndex("serie_formula_")));
				lineaProductoTerminado.setNumero_formula(cursor.getInt(cursor.getColumnIndex("numero_formula_")));
				lineaProductoTerminado.setTipo_formula(cursor.getInt(cursor.getColumnIndex("tipo_formula_")));
				lineaProductoTerminado.setNum_lin_formula(cursor.getInt(cursor.getColumnIndex("numlin_formula_")));
				
				// Añadir lineade documento al conjunto de cargadas
				lineasProductosTerminados.add(lineaProductoTerminado);
				// Desplazarse al siguiente registro
				cursor.moveToNext();
			}
			
			cursor.close();

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas de productos terminados: " + e.getMessage());
			lineasProductosTerminados = null;
		}

		return lineasProductosTerminados;

	}

	/**
	 * Deletes the tipo_ 122 lines of one document together with their property values. Beforehand,
	 * when the document has exactly one val_prop_lin_sal row and its desglose_ is negative, the
	 * matching desg_prop_val and desglose rows are removed too. Also switches the database field
	 * to databaseAux.
	 */
	public boolean deleteLineasProductosTerminadosFabricacion(int serie_, int documento_, SQLiteDatabase databaseAux) {
		
		boolean eliminadas = true;
		
		database = databaseAux;
		
		try {
			// Clausula WHERE
			String where = "tipo_ = 122 and serie_ = " + serie_ 
					+ " and documento_ = " + documento_;
			
			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			
			// The desglose clean-up has its own try block, so a failure there is logged and shown
			// but the line deletion below still runs.
			try {
				mColumnMap.put("articulo_", "articulo_");
				mColumnMap.put("propiedad_", "propiedad_");
				mColumnMap.put("desglose_", "desglose_");
				
				// Crear un QueryBuilder
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
				// Establecer la/s tabla/s
				String table = "val_prop_lin_sal";
				queryBuilder.setTables(table);
				
				// Establecer condiciones de la consulta.
				queryBuilder.appendWhere(where);	
				queryBuilder.setProjectionMap(mColumnMap);
				
				// Order by
				String orderBy;
				orderBy = " num_linea_ ASC ";
				
				// Hacer la consulta
				Cursor cursor = 
						queryBuilder.query(
								database, null, null, null, null, null, orderBy);
				
				// Only a single property row identifies one desglose to clean up; with zero or
				// several rows the desglose tables are left alone.
				if (cursor.getCount() == 1) {
					// Desglose para las líneas del parte de producción
				
					cursor.moveToFirst();
					
					int iDesglose_ = cursor.getInt(cursor.getColumnIndex("desglose_"));
					String sPropiedad = cursor.getString(cursor.getColumnIndex("propiedad_"));
					String sArticulo = cursor.getString(cursor.getColumnIndex("articulo_"));
					
					// Only negative desglose_ codes are cleaned up: for -3 the desg_prop_val rows
					// with that desglose, article and property are removed, then the desglose row
					// with that desglose and article; 0 and positive codes are kept.
					if (iDesglose_ < 0) {					
						// Clausula WHERE
						String sWhereDesPropVal = " desglose_= " + String.valueOf(iDesglose_)
								+ " and articulo_ = " + literalSql(sArticulo) 
								+ " and propiedad_ = " + literalSql(sPropiedad);
						String table_vpl = "desg_prop_val";
						database.delete(table_vpl, sWhereDesPropVal, null);				
					
						// Clausula WHERE
						String sWhereDesglose = " desglose_= " + String.valueOf(iDesglose_)
								+ " and articulo_ = " + literalSql(sArticulo);
						String table_desg = "desglose";
						database.delete(table_desg, sWhereDesglose, null);						
					}
				}
				
				cursor.close();
				
			} catch (Exception e) {
				Log.e("ERPMobile", "Error eliminando desgloses de líneas de productos terminados de partes de fabricacion ", e);
				ERPMobile.mostrarToastDesdeThread("Error eliminando desgloses de líneas de productos terminados de partes de fabricacion: " + e.getMessage());
			}			

			// These deletes run after the lookup above because it reads the very val_prop_lin_sal
			// rows removed here.
			String table = "val_prop_lin_sal";
			database.delete(table, where, null);		
			table = "lineadocumento";
			database.delete(table, where, null);

			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error eliminando líneas de productos terminados de partes de fabricacion ", e);
			ERPMobile.mostrarToastDesdeThread("Error eliminando lineas de productos terminados de partes de fabricacion: " + e.getMessage());			
			eliminadas = false;
		}
		
		return eliminadas;
		
	}

	/**
	 * Same two-table delete for tipo_ 126 of the given serie and document, without any desglose
	 * clean-up; switches the database field to databaseAux.
	 */
	public boolean deleteLineasProductosTerminadosFormula(int iSerie,
			int iDocumento, SQLiteDatabase databaseAux) {
		
		boolean eliminadas = true;
		
		database = databaseAux;
		
		try {
			// Clausula WHERE
			String where = "tipo_ = 126 and serie_ = " + iSerie 
					+ " and documento_ = " + iDocumento;
			
			String table;
			table = "val_prop_lin_sal";
			database.delete(table, where, null);		
			
			table = "lineadocumento";
			database.delete(table, where, null);

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando lineas de productos terminados de formulas de fabricacion: " + e.getMessage());			
			eliminadas = false;
		}
		
		return eliminadas;
		
	}

	/**
	 * Carga las propiedades variables de líneas de partes de fabricación devueltas desde ERP
	 * @return		int número de registros importados o -1 en caso de error
	 **/
	public int getValPropLinFabFromERP(String almacenes, String vendedores,
			Date dia_importar, String seriesAux, boolean validadosAux) {

		// Fetches through GetValPropLinFabFromERP the property values of the lines selected by the
		// almacenes, vendedores and series strings, the starting day and the validated flag,
		// waiting up to 60 seconds, then stores each element in val_prop_lin_sal with the same key
		// renaming as getValPropLinSalFromERP. Returns the number of rows inserted, or -1 when the
		// fetch fails or the array is null.
		int ret = 0;
		TJSONArray JSONArrayValPropLinFab;

		// Obtener un json con los items

        FutureTask<TJSONArray> ftValPropLinFabFromERP =
                new FutureTask<TJSONArray>(
                        new GetValPropLinFabFromERP(
                                almacenes, vendedores, dia_importar, seriesAux,	validadosAux));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftValPropLinFabFromERP);
        try {
            // A timeout or any failure of the request returns -1 before any row is written.
            JSONArrayValPropLinFab = ftValPropLinFabFromERP.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando valor propiedad de parte de fabricación: ", e);
            es.shutdown();
            return -1;
        }

		try {
			// Nuevo registro a insertar
			ContentValues nuevoValPropLinFab;
			TJSONObject JSONValPropLinFab;
			// Para cada valor devuelto
			for (int indice = 0; indice < JSONArrayValPropLinFab.size(); indice++) {
				// One try covers both parsing and insert, so any failure skips only that element
				// and ret is not increased for it.
				try {
					JSONValPropLinFab = JSONArrayValPropLinFab.getJSONObject(indice);

					// Crear un nuevo registro
					nuevoValPropLinFab = new ContentValues();
					
					// Cabecera del registro:
					// 0.- "t_val_prop_lin_sal"
					// 1.- "tipo_",
					// 2.- "serie_"
					// 3.- "documento_"
					// 4.- "num_linea_"
					// 5.- "propiedad_"
					// 6.- "desglose_"
					// 7.- "articulo_"
					// 8.- "valor_"
					
					if (JSONValPropLinFab.get("propiedad_")!=null) {
						nuevoValPropLinFab.put(
				        		"propiedad_",
				        		String.valueOf(
				        				JSONValPropLinFab.getString("propiedad_"))
				        		);
					}
					if (JSONValPropLinFab.get("tipo_")!=null) {
						nuevoValPropLinFab.put(
				        		"tipo_",
				        		Integer.valueOf(
				        				JSONValPropLinFab.getString("tipo_"))
				        		);
					}
					if (JSONValPropLinFab.get("serie_")!=null) {
						nuevoValPropLinFab.put(
				        		"serie_",
				        		Integer.valueOf(
				        				JSONValPropLinFab.getString("serie_"))
				        		);
					}
					if (JSONValPropLinFab.get("numero_")!=null) {
						nuevoValPropLinFab.put(
				        		"documento_",
				        		Integer.valueOf(
				        				JSONValPropLinFab.getString("numero_"))
				        		);
					}
					if (JSONValPropLinFab.get("num_lin")!=null) {
						nuevoValPropLinFab.put(
				        		"num_linea_",
				        		Integer.valueOf(
				        				JSONValPropLinFab.getString("num_lin"))
				        		);
					}
					if (JSONValPropLinFab.get("desglose_")!=null) {
						nuevoValPropLinFab.put(
				        		"desglose_",
				        		Integer.valueOf(
				        				JSONValPropLinFab.getString("desglose_"))
				        		);
					}
					if (JSONValPropLinFab.get("articulo_")!=null) {
						nuevoValPropLinFab.put(
				        		"articulo_",
				        		String.valueOf(
				        				JSONValPropLinFab.getString("articulo_"))
				        		);
					}
					if (JSONValPropLinFab.get("valor_lin")!=null) {
						nuevoValPropLinFab.put(
				        		"valor_",
				        		String.valueOf(JSONValPropLinFab.getString("valor_lin")).trim()
				        		);
					}
							   			   
    				// Insertar el nuevo valor de propiedad
    				database.insertOrThrow("val_prop_lin_sal", null, nuevoValPropLinFab);
    				ret++;	
					
    			} catch (Exception e) {
    				Log.e("ERPMobile", "Error almacenando valor propiedad de parte de fabricación: ", e);				
    			}				
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando valor propiedad de parte de fabricación: ", e);
            ret = -1;
        }

        es.shutdown();
        return ret;

	}
	
	/**
	 * Callable that builds the request JSON from the stored filters inside call and asks
	 * ERPMobile.ServerMethods.GetValPropLinFabricacion for the matching array, with the same
	 * single retry on an expired session and the same error-text check as GetValPropLinSalFromERP.
	 */
	private static class GetValPropLinFabFromERP implements Callable<TJSONArray> {

        private  String sAlmacenes;
		private String sVendedores;
		private Date documentos_desde_fecha;
		private String series;
		private String sValidados;
		
        public GetValPropLinFabFromERP(String almacenes, String vendedores,
				Date desde_fecha, String seriesAux, boolean validadosAux){
            this.sAlmacenes = almacenes;
			this.sVendedores = vendedores;
			this.documentos_desde_fecha = desde_fecha;
			this.series = seriesAux;
			// The validated flag is kept as the text S or N because it is sent as a string field
			// of the request.
			this.sValidados = validadosAux ? "S" : "N";
        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0);

            try {
	            String err = "";

	    		// The request is built on the executor thread, so a failure while building it,
	    		// such as formatting the date, surfaces from get in the caller and becomes -1; on
	    		// an expired session the same JSONDatos object is sent again.
	    		TJSONObject JSONDatos = new TJSONObject();
	    		
	    		JSONDatos.addPairs("FIELD_VALIDADO", sValidados);
	    		JSONDatos.addPairs("FIELD_ALMACEN", sAlmacenes);
	    		JSONDatos.addPairs("FIELD_VENDEDOR", sVendedores);
	    		JSONDatos.addPairs("FIELD_SERIE", series);
	    		JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(documentos_desde_fecha));
	    				
        		// Obtener un json con los items
        		DSProxy.TGesLanERPMobileServerMethods.GetValPropLinFabricacionReturns ret;
        		
				try {
					ret = ERPMobile.ServerMethods.GetValPropLinFabricacion(
							ERPMobile.getJSONLoginDevice(),
							JSONDatos,
				  			err);
				} catch (DBXException e) {
					try {
						// Retry path: the server method is called once more, with
						// getJSONLoginDevice() evaluated anew; any other error message is rethrown
						// as a plain Exception.
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetValPropLinFabricacion(
									ERPMobile.getJSONLoginDevice(),
									JSONDatos,
						  			err);
						} else {
		        			throw new Exception(e.getMessage());
						}
					}catch(Exception ex){
	        			throw new Exception(ex.getMessage());
					}
				}
	
				// A non-empty error text in the reply becomes an exception, so the caller returns
				// -1 and inserts nothing.
				if(!ret.error.isEmpty()){
					throw new Exception(ret.error);				
				}
				
				TJSONArray JSONValPropLinFab = ret.returnValue;
			
				if(JSONValPropLinFab != null) JSONValPropLinFab.size();
	            return JSONValPropLinFab;
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
        }
    }
	
}

/*
 * Stores and reads desgloses of articles in the local SQLite database: rows of the desglose table,
 * their links to property values in desg_prop_val, and the lists and maps the screens consume.
 * Most readers build a SQLiteQueryBuilder query, then walk the cursor in desglose-number order and
 * fold consecutive joined rows that share a number into one TDesglose or one map. The stock-aware
 * readers combine each candidate with a DSStock lookup, and two of them subtract quantities
 * already taken by given lines before deciding. The two import methods fetch JSON from the server
 * on a worker thread, wait at most 60 seconds, and write every record inside one transaction. This
 * class's own queries all go through the handle copied from ERPMobile.database.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.Toast;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TLineaParteProceso;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.clases.TValorPropiedad;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSDesglose {

	/**
	 * Copied from ERPMobile.database when the instance is created; if that static field is
	 * reassigned later, an existing instance keeps using the handle it copied.
	 */
	private SQLiteDatabase database = ERPMobile.database;


	/**
	 * Writes one desglose row and then each of its tariffs through DSTarifaArticulo.
	 * CONFLICT_REPLACE means a row that collides on a unique key of the table is deleted and
	 * replaced instead of raising an error. Any exception in the main part, including one from
	 * formatting the expiry date, shows a toast and returns false. A failure while saving tariffs
	 * is only logged, and the method still returns true because the desglose row was already
	 * written.
	 */
	public boolean saveDesglose(TDesglose Desglose){

		boolean guardado;

		try {

			guardado = true;

			ContentValues nuevoDesglose = new ContentValues();
			nuevoDesglose.put("desglose_", Desglose.getDesglose_());
			nuevoDesglose.put("articulo_", Desglose.getArticulo_());
			nuevoDesglose.put("imptasa", Desglose.getImptasa());
			nuevoDesglose.put("portasa", Desglose.getPortasa());
			nuevoDesglose.put("path_imagen", Desglose.getPath_imagen());

			nuevoDesglose.put("fechacad",
					ERPMobile.SQLiteSimpleDateFormat.format(Desglose.getFecha_caducidad()));

			database.insertWithOnConflict("desglose", null, nuevoDesglose, SQLiteDatabase.CONFLICT_REPLACE);

			// Tariffs are caught separately so a bad tariff does not report an already inserted
			// desglose as failed; the loop stops at the first failing tariff, so tariffs after it
			// are not saved.
			try {
				DSTarifaArticulo dsTarifaDesglose = new DSTarifaArticulo();
				for (TTarifaArticulo tTarifaArticulo:Desglose.getTarifas()) {
					dsTarifaDesglose.saveDetalleTarifaArticulo(tTarifaArticulo);
				}
			} catch(Exception e){
				Log.e("ERPMobile", "Error guardando tarifa-artículo", e);
			}

		} catch (Exception e) {

			ERPMobile.mostrarToastDesdeThread("Error guardando desglose: " + e.getMessage());

			guardado = false;

		}

		return guardado;

	}


	/**
	 * Links one property value to a desglose of an article. CONFLICT_IGNORE keeps any existing row
	 * that collides on a unique key of desg_prop_val, so saving the same link twice raises no
	 * error and leaves the first row as it was. Returns false only when an exception is thrown,
	 * after showing a toast.
	 */
	public boolean saveValorDesglose(TDesglose Desglose, TValorPropiedad ValorPropiedad){

		boolean guardado = true;

		try {

			ContentValues nuevoValorPropiedadDesglose = new ContentValues();
			nuevoValorPropiedadDesglose.put("propiedad_", ValorPropiedad.getPropiedad_());
			nuevoValorPropiedadDesglose.put("valor_", ValorPropiedad.getValor());
			nuevoValorPropiedadDesglose.put("desglose_", Desglose.getDesglose_());
			nuevoValorPropiedadDesglose.put("articulo_", Desglose.getArticulo_());

			database.insertWithOnConflict("desg_prop_val", null, nuevoValorPropiedadDesglose, SQLiteDatabase.CONFLICT_IGNORE);

		} catch (Exception e) {

			ERPMobile.mostrarToastDesdeThread("Error guardando valor del desglose: " + e.getMessage());

			guardado = false;

		}

		return guardado;

	}


	/**
	 * Finds the desglose number to use for an article that should carry a given property value,
	 * without writing anything. If desg_prop_val already links that property, value and article to
	 * a desglose, that number is returned; otherwise a new local number comes from
	 * siguienteNumDesglose. Returns -1 if the lookup throws.
	 */
	public int altaValorDesglose(TDesglose Desglose, TValorPropiedad ValorPropiedad){

		int iDesglose = -1;

		try {

			// The desglose is not part of the match: any desglose of this article that already
			// carries this property value is reused.
			String sSQL = "select * from desg_prop_val"+
					" where propiedad_= "+DatabaseUtils.sqlEscapeString(String.valueOf(ValorPropiedad.getPropiedad_()))+
					" and valor_= "+DatabaseUtils.sqlEscapeString(String.valueOf(ValorPropiedad.getValor()))+
					" and articulo_= "+DatabaseUtils.sqlEscapeString(String.valueOf(Desglose.getArticulo_()));
			Cursor cursor = database.rawQuery(sSQL, null);

			// With several matching rows the one returned is whichever the cursor yields first,
			// since the query has no ORDER BY.
			if (cursor.moveToFirst()) {

				iDesglose = cursor.getInt(cursor.getColumnIndex("desglose_"));

			} else {

				iDesglose = siguienteNumDesglose(ValorPropiedad.getPropiedad());

			}

			cursor.close();

		} catch (Exception e) {

			Log.e("ERPMobile", "Error en DSMovimientoCartera::siguienteNumDesglose", e);

		}

		return iDesglose;

	}

	/**
	 * Hands out the next locally created desglose number for a property: one below the smallest
	 * number already linked to that property, and never above -1. Traces: smallest -3 gives -4;
	 * smallest 5 is clamped to 0 and gives -1; with no rows MIN returns NULL, which getInt reads
	 * as 0, giving -1. If the query throws, min keeps its initial -1 and the result is -2. The
	 * minimum is taken over all articles that use the property, not just one.
	 */
	public int siguienteNumDesglose(TPropiedad Propiedad){

		int min = -1;

		try {

			String sSQL = "select MIN(desglose_) from desg_prop_val"+
					" where propiedad_= "+DatabaseUtils.sqlEscapeString(String.valueOf(Propiedad.getPropiedad_()));
			Cursor cursor = database.rawQuery(sSQL, null);

			cursor.moveToFirst();

			min = cursor.getInt(0);

			cursor.close();

		} catch (Exception e) {

			Log.e("ERPMobile", "Error en DSMovimientoCartera::siguienteNumDesglose", e);

		}

		// Los desgloses creados en local usan numeros negativos
		if (min >= 0){

			// Clamping makes the first local number -1 whenever only zero or positive numbers
			// exist for the property.
			min = 0;

		}

		min--;

		return min;

	}
	

	/**
	 * Reads one desglose by number and article, together with its property values and its tariffs.
	 * Returns null when no row matches, or when any step throws, in which case a toast is shown.
	 * Property values are loaded with bCargarValsEnProp set to false, which is passed on to each
	 * value's DSPropiedad lookup. An expiry date that is missing or does not parse is silently
	 * left as TDesglose's default.
	 */
	public TDesglose loadDesglose(int desglose_, String articulo_){

		TDesglose Desglose = new TDesglose();

		// Each key maps to itself, so with a null projection the builder selects exactly these
		// plain column names.
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap.put("desglose_", "desglose_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("imptasa", "imptasa");
			mColumnMap.put("portasa", "portasa");
			mColumnMap.put("path_imagen", "path_imagen");
			mColumnMap.put("fechacad", "fechacad");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose ";
			queryBuilder.setTables(tables);

			// The int is concatenated directly, while sqlEscapeString wraps the article in single
			// quotes and doubles any quote inside it; a null article becomes the text null through
			// String.valueOf.
			String where = "desglose_ = "+desglose_+" and articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					null
					);

			if (cursor.moveToFirst()) {

				Desglose.setDesglose_(desglose_);
				Desglose.setArticulo_(articulo_);
				Desglose.setPortasa(cursor.getDouble(cursor.getColumnIndex("portasa")));
				Desglose.setImptasa(cursor.getDouble(cursor.getColumnIndex("imptasa")));

				Desglose.setValoresPropiedades(loadValoresPropiedadDesglose(desglose_, articulo_, false));

				Desglose.setPath_imagen(cursor.getString(cursor.getColumnIndex("path_imagen")));

				// SimpleDateFormat.parse throws on null or malformed text; the empty catch keeps
				// such a date from discarding the rest of the desglose.
				try {
					Desglose.setFecha_caducidad(ERPMobile.SQLiteSimpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("fechacad"))));
				} catch(Exception e){

				}

				DSTarifaArticulo dsTarifaDesglose = new DSTarifaArticulo();

				Desglose.setTarifas(dsTarifaDesglose.loadTarifasDesglose(Desglose));

			} else {

				Desglose = null;

			}

			cursor.close();

		} catch (Exception e) {

			ERPMobile.mostrarToastDesdeThread("Error cargando desglose: " + e.getMessage());

			Desglose = null;

		}

		return Desglose;

	}

	/**
	 * Fills only the desglose row's own fields and never loads property values or tariffs, which
	 * keeps it cheap inside the per-desglose stock loops below. Unlike loadDesglose it does not
	 * return null for a missing row: the result then carries just the requested number and
	 * article. It returns null only when an exception escapes, after a toast.
	 */
	private TDesglose loadDesgloseSinValores(int desglose_, String articulo_){

		TDesglose Desglose = new TDesglose();

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap.put("desglose_", "desglose_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("tarifa1", "tarifa1");
			mColumnMap.put("tarifa1s", "tarifa1s");
			mColumnMap.put("tarifa2", "tarifa2");
			mColumnMap.put("tarifa2s", "tarifa2s");
			mColumnMap.put("tarifa3", "tarifa3");
			mColumnMap.put("tarifa3s", "tarifa3s");
			mColumnMap.put("imptasa", "imptasa");
			mColumnMap.put("portasa", "portasa");
			mColumnMap.put("path_imagen", "path_imagen");
			mColumnMap.put("fechacad", "fechacad");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose ";
			queryBuilder.setTables(tables);

			String where = "desglose_ = "+desglose_+" and articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					null
					);

			// Set before the row check so the key is present even when the row is missing; the
			// stock readers compare getArticulo_ with their lines right after this call.
			Desglose.setDesglose_(desglose_);
			Desglose.setArticulo_(articulo_);

			if (cursor.moveToFirst()) {

				Desglose.setPortasa(cursor.getDouble(cursor.getColumnIndex("portasa")));
				Desglose.setImptasa(cursor.getDouble(cursor.getColumnIndex("imptasa")));
				Desglose.setPath_imagen(cursor.getString(cursor.getColumnIndex("path_imagen")));

				try {
					Desglose.setFecha_caducidad(ERPMobile.SQLiteSimpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("fechacad"))));
				} catch(Exception e){

				}

			}

			cursor.close();

		} catch (Exception e) {

			ERPMobile.mostrarToastDesdeThread("Error cargando desglose sin valores: " + e.getMessage());

			Desglose = null;

		}

		return Desglose;

	}

	/**
	 * Returns every desglose of an article with its property values, with no tariffs and no
	 * warehouse or stock filter. The left joins yield one row per property value, or one row with
	 * NULL value columns for a desglose that has none, and ordering by desglose number first keeps
	 * each desglose's rows consecutive so one pass can group them. Errors show a toast and return
	 * the desgloses collected up to that point.
	 */
	public ArrayList<TDesglose> loadDesglosesArticulo(String articulo_){

		ArrayList<TDesglose> listaDesgloses = new ArrayList<TDesglose>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap = camposDesgloseConValorPropiedad();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// valor_prop supplies each value's description and propiedad the name and flags read
			// by cursorToPropiedad; left joins keep desgloses that have no values.
			String tables = " desglose d "+
					" left join desg_prop_val dpv on dpv.desglose_ = d.desglose_"+
					" and dpv.articulo_=d.articulo_ "+
					" left join valor_prop vp on vp.propiedad_"+
					"=dpv.propiedad_ and vp.valor=dpv.valor_ "+
					" left join propiedad p on vp.propiedad_=p.propiedad_";

			queryBuilder.setTables(tables);

			String where = "d.articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			String sOrderBy = " d.desglose_ asc, dpv.propiedad_ asc, d.fechacad ASC, dpv.valor_ asc";

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					sOrderBy
					);

			TDesglose DesgloseAux, Desglose;
			TValorPropiedad ValorProp;

			DesgloseAux = new TDesglose();

			// DesgloseAux always holds the desglose of the row the cursor is on; it is primed here
			// so the first group's inner loop starts with matching numbers.
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {

				DesgloseAux = cursorToDesglose(cursor, false);

			}

			// Una fila por valor de propiedad: se agrupan las filas consecutivas del mismo desglose
			while (!cursor.isAfterLast()) {

				Desglose = cursorToDesglose(cursor, false);

				// Each pass consumes one row: its value is added to the current desglose, the
				// cursor advances and DesgloseAux is rebuilt from the new row. The loop ends when
				// that row has another number, which the outer loop then starts as the next group,
				// or when rows run out. Example: rows 1/Color, 1/Size, 2/Color give desglose 1
				// with two values and desglose 2 with one.
				while (Desglose.getDesglose_() == DesgloseAux.getDesglose_() && !cursor.isAfterLast()){

					ValorProp = new TValorPropiedad();
					ValorProp = cursorToValorPropiedad(cursor);
					Desglose.getValoresPropiedades().add(ValorProp);

					cursor.moveToNext();

					if (!cursor.isAfterLast()) {

						DesgloseAux = cursorToDesglose(cursor, false);

					}

				}

				// Desgloses numbered 0 are grouped but not returned; negative, locally created
				// numbers are kept.
				if (Desglose.getDesglose_() != 0) {

					listaDesgloses.add(Desglose);

				}

			}

			cursor.close();

		} catch (Exception e) {

			Toast.makeText(ERPMobile.context, "Error cargando desgloses de articulo: " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return listaDesgloses;

	}

	/**
	 * Same as the three-argument overload with tariffs loaded for each desglose.
	 */
	public ArrayList<TDesglose> loadDesglosesArticulo(String almacen_, String articulo_){

		return loadDesglosesArticulo(almacen_, articulo_, true);

	}

	/**
	 * Like the single-article reader, but the inner join with DESG_ALMACEN limits rows to
	 * desgloses linked to the given warehouse, and a desglose is kept only if DSStock finds a
	 * stock record for it there, whatever the quantity. With bTarifas true, cursorToDesglose loads
	 * tariffs for every row it reads, including the look-ahead rows that only refresh DesgloseAux,
	 * so tariff queries run once per joined row rather than once per desglose.
	 */
	public ArrayList<TDesglose> loadDesglosesArticulo(String almacen_, String articulo_, boolean bTarifas){

		ArrayList<TDesglose> listaDesgloses = new ArrayList<TDesglose>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap = camposDesgloseConValorPropiedad();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose d "+
					" left join desg_prop_val dpv on dpv.desglose_ = d.desglose_"+
					" and dpv.articulo_=d.articulo_ "+
					" left join valor_prop vp on vp.propiedad_"+
					"=dpv.propiedad_ and vp.valor=dpv.valor_ "+
					" left join propiedad p on vp.propiedad_=p.propiedad_"+
					" inner join DESG_ALMACEN da on da.ARTICULO_"+
					"=d.ARTICULO_ and da.DESGLOSE_"+
					"=d.DESGLOSE_ and da.ALMACEN_="+DatabaseUtils.sqlEscapeString(String.valueOf(almacen_));

			queryBuilder.setTables(tables);

			String where = "d.articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			String sOrderBy = " d.desglose_ asc, dpv.propiedad_ asc, d.fechacad asc, dpv.valor_ asc";

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					sOrderBy
					);

			TDesglose DesgloseAux, Desglose;
			TValorPropiedad ValorProp;

			DesgloseAux = new TDesglose();
			Desglose = new TDesglose();

			cursor.moveToFirst();

			while (!cursor.isAfterLast()){

				Desglose = cursorToDesglose(cursor, bTarifas);

				// Starting DesgloseAux as the same object guarantees the inner loop consumes at
				// least the current row, so the outer loop always advances.
				DesgloseAux = Desglose;

				while (Desglose.getDesglose_() == DesgloseAux.getDesglose_() && !cursor.isAfterLast()){

					ValorProp = new TValorPropiedad();
					ValorProp = cursorToValorPropiedad(cursor);
					Desglose.getValoresPropiedades().add(ValorProp);

					cursor.moveToNext();

					if (!cursor.isAfterLast()) {

						DesgloseAux = cursorToDesglose(cursor, bTarifas);

					}

				}

				// One stock lookup per grouped desglose: a null result drops it, while a zero or
				// negative quantity still keeps it.
				if (Desglose.getDesglose_() != 0) {

					DSStock dsStock = new DSStock();
					TStock Stock = dsStock.loadStockDesglose(almacen_, articulo_, Desglose.getDesglose_());

					if (Stock != null){

						listaDesgloses.add(Desglose);

					}

				}

			}

			cursor.close();

		} catch (Exception e) {

			Toast.makeText(ERPMobile.context, "Error cargando desgloses de articulo: " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return listaDesgloses;

	}


	/**
	 * Returns the article's desgloses with strictly positive stock in the warehouse, with property
	 * values but without tariffs. There is no DESG_ALMACEN join here, so every desglose of the
	 * article is a candidate and the warehouse only matters through the DSStock lookup.
	 */
	public ArrayList<TDesglose> loadDesglosesConStockArticulo(String almacen_, String articulo_){

		ArrayList<TDesglose> listaDesgloses = new ArrayList<TDesglose>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap = camposDesgloseConValorPropiedad();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose d "+
					" left join desg_prop_val dpv on dpv.desglose_ = d.desglose_"+
					" and dpv.articulo_=d.articulo_ "+
					" left join valor_prop vp on vp.propiedad_"+
					"=dpv.propiedad_ and vp.valor=dpv.valor_ "+
					" left join propiedad p on vp.propiedad_=p.propiedad_";

			queryBuilder.setTables(tables);

			String where = "d.articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			String sOrderBy = " d.desglose_ asc, dpv.propiedad_ asc, d.fechacad asc, dpv.valor_ asc";

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					sOrderBy
					);

			TDesglose DesgloseAux, Desglose;
			TValorPropiedad ValorProp;
			DesgloseAux = new TDesglose();
			Desglose = new TDesglose();

			cursor.moveToFirst();

			while (!cursor.isAfterLast()){

				Desglose = cursorToDesglose(cursor, false);

				DesgloseAux = Desglose;

				while (Desglose.getDesglose_() == DesgloseAux.getDesglose_() && !cursor.isAfterLast()){

					ValorProp = new TValorPropiedad();
					ValorProp = cursorToValorPropiedad(cursor);
					Desglose.getValoresPropiedades().add(ValorProp);

					cursor.moveToNext();

					if (!cursor.isAfterLast()) {

						DesgloseAux = cursorToDesglose(cursor, false);

					}

				}

				if (Desglose.getDesglose_() != 0) {

					DSStock dsStock = new DSStock();
					TStock Stock = dsStock.loadStockDesglose(almacen_, articulo_, Desglose.getDesglose_());

					if (Stock != null){

						// A stock of 0 excludes the desglose, as does a missing stock record.
						if (Stock.getStock() > 0){

							listaDesgloses.add(Desglose);

						}

					}

				}

			}

			cursor.close();

		} catch (Exception e) {

			Toast.makeText(ERPMobile.context, "Error cargando desgloses de articulo: " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return listaDesgloses;

	}


	/**
	 * Returns fully loaded desgloses of the article whose warehouse stock stays positive after
	 * subtracting what the given document lines already take. It reads only the desglose numbers,
	 * then per number loads the bare row and the stock, applies the deduction, and calls
	 * loadDesglose only for survivors. A null or empty line list means no deduction. An exception
	 * for one desglose shows a toast and skips it without ending the loop, because moveToNext sits
	 * outside the inner try.
	 */
	public ArrayList<TDesglose> loadDesglosesConStockArticulo(String almacen_, String articulo_, ArrayList<TLineaDocumento> LineasDocumento){

		ArrayList<TDesglose> listaDesgloses = new ArrayList<TDesglose>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			mColumnMap.put("desglose_", "desglose_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose ";
			queryBuilder.setTables(tables);

			String where = "articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			String sOrderBy = " desglose_ asc ";

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					sOrderBy
					);

			TDesglose Desglose;

			cursor.moveToFirst();

			while (!cursor.isAfterLast()){

				try {

					int desglose = cursor.getInt(cursor.getColumnIndex("desglose_"));

					Desglose = loadDesgloseSinValores(desglose, articulo_);

					DSStock dsStock = new DSStock();
					TStock Stock = dsStock.loadStockDesglose(almacen_, articulo_, desglose);

					if (Stock != null){

						if (Stock.getStock() > 0){

							if (LineasDocumento != null){

								if (LineasDocumento.size() > 0){

									// The flag and the break together end the scan as soon as one
									// line has been subtracted.
									boolean bSeguirBuscando = true;

									// Se descuenta la cantidad ya usada en la primera linea del documento con este desglose
									for (TLineaDocumento Linea : LineasDocumento){

										if (Desglose.getArticulo_().equals(Linea.getArticulo().getArticulo_())){

											if (Desglose.getDesglose_() == Linea.getArticulo().getDesgloseSeleccionado().getDesglose_() && bSeguirBuscando){

												bSeguirBuscando = false;

												Stock.setStock(Stock.getStock() - Linea.getCantidad());

											}

										}

										if (!bSeguirBuscando){

											break;

										}

									}

								}

							}

							// Re-checked after the deduction. Example: stock 10 with a matching
							// line of 4 leaves 6 and the desglose is returned; a line of 10 leaves
							// 0 and it is dropped; with two matching lines of 3 on stock 5 only
							// the first is counted, leaving 2.
							if (Stock.getStock() > 0){

								// The full load runs only now, so the value and tariff queries are
								// spent just on desgloses that passed the stock check.
								Desglose = loadDesglose(desglose, articulo_);

								listaDesgloses.add(Desglose);

							} 

						}

					}

				} catch (Exception e) {

					Toast.makeText(ERPMobile.context, "El stock del artículo " + articulo_ + " no se ha podido cargar. Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();

				}

				cursor.moveToNext();

			}

			cursor.close();

		} catch (Exception e) {

			Toast.makeText(ERPMobile.context, "Error cargando desgloses de articulo: " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return listaDesgloses;

	}


	/**
	 * Same procedure as the document-line version applied to TLineaParteProceso lines: each
	 * desglose of the article must keep positive warehouse stock after subtracting the quantity of
	 * the first matching line, and survivors are reloaded in full through loadDesglose.
	 * Per-desglose failures are toasted and skipped, and the loop continues.
	 */
	public ArrayList<TDesglose> loadDesglosesConStockParteProceso(String almacen_, String articulo_, ArrayList<TLineaParteProceso> LineasParteProceso){

		ArrayList<TDesglose> listaDesgloses = new ArrayList<TDesglose>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap.put("desglose_", "desglose_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose ";
			queryBuilder.setTables(tables);

			String where = "articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			String sOrderBy = " desglose_ asc ";

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					sOrderBy
					);

			TDesglose Desglose;

			cursor.moveToFirst();

			while (!cursor.isAfterLast()){

				try {

					int desglose = cursor.getInt(cursor.getColumnIndex("desglose_"));

					Desglose = loadDesgloseSinValores(desglose, articulo_);

					DSStock dsStock = new DSStock();
					TStock Stock = dsStock.loadStockDesglose(almacen_, articulo_, desglose);

					if (Stock != null){

						if (Stock.getStock() > 0){

							if (LineasParteProceso != null){

								if (LineasParteProceso.size() > 0){

									boolean bSeguirBuscando = true;

									for (TLineaParteProceso Linea : LineasParteProceso){

										// Lines whose article has no selected desglose are passed
										// over without subtracting anything, so the search goes on
										// to the next line.
										if (Linea.getArticulo().getDesgloseSeleccionado() != null){

											if (Desglose.getArticulo_().equals(Linea.getArticulo().getArticulo_())){

												if (Desglose.getDesglose_() == Linea.getArticulo().getDesgloseSeleccionado().getDesglose_() && bSeguirBuscando){

													bSeguirBuscando = false;

													Stock.setStock(Stock.getStock() - Linea.getCantidad());

												}

											}
										}

										if (!bSeguirBuscando){

											break;

										}

									}

								}

							}

							if (Stock.getStock() > 0){

								Desglose = loadDesglose(desglose, articulo_);

								listaDesgloses.add(Desglose);

							} 

						}

					}

				} catch (Exception e) {

					Toast.makeText(ERPMobile.context, "El stock del artículo " + articulo_ + " no se ha podido cargar. Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();

				}

				cursor.moveToNext();

			}

			cursor.close();

		} catch (Exception e) {

			Toast.makeText(ERPMobile.context, "Error cargando desgloses de articulo: " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return listaDesgloses;

	}


	/**
	 * Rebuilds the desglose recorded for one document line from val_prop_lin_sal, keyed by tipo_,
	 * serie_, documento_ and num_linea_. The first row supplies the desglose number and article
	 * used to load the bare desglose row; every row, the first included, then adds one property
	 * value carrying only property id, value and desglose number, with no description or
	 * TPropiedad. Returns null when the line has no rows; if the query itself throws, the
	 * placeholder numbered 0 with an empty article is returned after a toast.
	 */
	public TDesglose loadDesgloseLineaVenta(int tipo_, int serie_, int documento_, int num_linea_){

		TDesglose Desglose = new TDesglose();
		int desglose_ = 0;

		Desglose.setDesglose_(desglose_);
		Desglose.setArticulo_("");

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap.put("desglose_", "desglose_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("propiedad_", "propiedad_");
			mColumnMap.put("valor_", "valor_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " val_prop_lin_sal ";
			queryBuilder.setTables(tables);

			String where = "tipo_"+
					" = "+tipo_+" and "+
					"serie_"+
					" = "+serie_+" and "+
					"documento_"+
					" = "+documento_+" and "+
					"num_linea_"+
					" = "+num_linea_;
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);


			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					null
					);

			cursor.moveToFirst();

			// Right after moveToFirst, isFirst is true only when the cursor has at least one row.
			if (cursor.isFirst()){

				desglose_ = cursor.getInt(cursor.getColumnIndex("desglose_"));
				String articulo_ = cursor.getString(cursor.getColumnIndex("articulo_"));

				Desglose = loadDesgloseSinValores(desglose_, articulo_);

			} else {

				Desglose = null;

			}

			// The cursor is still on the first row, so its value is added too; on an empty cursor
			// isAfterLast is already true and the null Desglose is never reached.
			while (!cursor.isAfterLast()){

				TValorPropiedad valorPropiedad = new TValorPropiedad();

				valorPropiedad.setDesglose_(desglose_);

				valorPropiedad.setPropiedad_(cursor.getString(cursor.getColumnIndex("propiedad_")));
				valorPropiedad.setValor(cursor.getString(cursor.getColumnIndex("valor_")));

				Desglose.getValoresPropiedades().add(valorPropiedad);	

				cursor.moveToNext();

			}

			cursor.close();

		} catch (Exception e) {

			Toast.makeText(ERPMobile.context, "Error cargando desgloses de articulo: " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return Desglose;

	}


	/**
	 * Defaults bCargarValsEnProp to true.
	 */
	public ArrayList<TValorPropiedad> loadValoresPropiedadDesglose(int desglose_, String articulo_){

		return loadValoresPropiedadDesglose(desglose_, articulo_, true);

	}

	/**
	 * Lists the property values linked to one desglose of an article, ordered by property and then
	 * value, each with its valor_prop description and its TPropiedad from
	 * DSPropiedad.loadPropiedad, to which bCargarValsEnProp is passed through. That lookup runs
	 * once per value row. Errors show a toast and return the values read so far.
	 */
	public ArrayList<TValorPropiedad> loadValoresPropiedadDesglose(int desglose_, String articulo_, boolean bCargarValsEnProp){

		ArrayList<TValorPropiedad> listaValores = new ArrayList<TValorPropiedad>();

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			// Keys equal values here, so the result columns are simply named propiedad_, valor_
			// and descripcion, which the loop below reads.
			mColumnMap.put("dpv.propiedad_ as propiedad_", "dpv.propiedad_ as propiedad_");
			mColumnMap.put("dpv.valor_ as valor_", "dpv.valor_ as valor_");
			mColumnMap.put("vp.descripcion as descripcion", "vp.descripcion as descripcion");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desg_prop_val dpv "+
					" left join valor_prop vp on vp.propiedad_"+
					"=dpv.propiedad_ and vp.valor=dpv.valor_ ";
			queryBuilder.setTables(tables);

			String where = "articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_))+" and desglose_ = "+desglose_;
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			String OrderBy = "dpv.propiedad_, dpv.valor_ ASC";

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					OrderBy
					);

			TValorPropiedad ValorProp;

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ValorProp = new TValorPropiedad();

				ValorProp.setPropiedad_(cursor.getString(cursor.getColumnIndex("propiedad_")));
				ValorProp.setValor(cursor.getString(cursor.getColumnIndex("valor_")));
				ValorProp.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));

				DSPropiedad dsPropiedad = new DSPropiedad();

				ValorProp.setPropiedad(dsPropiedad.loadPropiedad(ValorProp.getPropiedad_(), bCargarValsEnProp));

				listaValores.add(ValorProp);

				cursor.moveToNext();

			}

			cursor.close();

		} catch (Exception e) {

			Toast.makeText(ERPMobile.context, "Error cargando valores de desglose: " + e.getMessage(), Toast.LENGTH_SHORT).show();

		}

		return listaValores;

	}

	/**
	 * Lists every desglose that has an image path, as maps holding desglose_, articulo_ and
	 * path_imagen read as text. The condition also drops NULL paths, since a comparison with NULL
	 * is never true in SQL. On error it logs and returns null instead of an empty list, so callers
	 * have to handle both.
	 */
	public ArrayList<HashMap<String, String>> loadDesglosesConImagen(){

		ArrayList<HashMap<String, String>> listaDesgloses = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap.put("desglose_", "desglose_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("path_imagen", "path_imagen");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose d ";
			queryBuilder.setTables(tables);

			String where = "path_imagen <> ''";
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					null
					);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()){
				HashMap<String, String> item = new HashMap<String, String>();

				item.put("desglose_", cursor.getString(cursor.getColumnIndex("desglose_")));
				item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
				item.put("path_imagen", cursor.getString(cursor.getColumnIndex("path_imagen")));

				listaDesgloses.add(item);

				cursor.moveToNext();

			}			

			cursor.close();

		} catch (Exception e) {

			Log.e("ERPMobile", "Error cargando desgloses con imagenes", e);

			listaDesgloses = null;

		}

		return listaDesgloses;

	}

	/**
	 * Formats the tarifa column of the current row as a display price, adding the percentage in
	 * the iva column when the preference read with key_tarifa_catalogo_iva_incluido is true, its
	 * default. A NULL tarifa counts as 0. Example: iva 21 and tarifa 10 give 10 + 21 / 100 * 10 =
	 * 12.1, formatted with ERPMobile.decimalformat; with the preference off the formatted 10 is
	 * returned. Any error is logged and an empty string is returned.
	 */
	private String getTarifaFromCursor(Cursor cursor) {

		String sTarifaAux = "";

		try{

			double dIva;
			double dImporteBase = 0.0;
			Double dImporteIva;
			String keyTarifaConIva = "";
			boolean mostrarTarifaConIva = true;

			// getDouble on a NULL iva yields 0.0, so a missing percentage adds nothing.
			dIva = cursor.getDouble(cursor.getColumnIndex("iva"));

			keyTarifaConIva = ERPMobile.context.getResources().getString(R.string.key_tarifa_catalogo_iva_incluido);
			mostrarTarifaConIva = ERPMobile.bdPrefs.getBoolean(keyTarifaConIva, true);

			if(cursor.getType(cursor.getColumnIndex("tarifa")) != Cursor.FIELD_TYPE_NULL){

				dImporteBase = cursor.getDouble(cursor.getColumnIndex("tarifa"));

			}

			dImporteIva = Double.valueOf(dIva / 100 * dImporteBase);

			if(mostrarTarifaConIva){

				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase + dImporteIva);

			} else{

				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase);

			}

		} catch(Exception e){

			Log.e("ERPMobile", "Error DSDesglose::getTarifaFromCursor", e);

		}

		return sTarifaAux;

	}


	/**
	 * Same computation as getTarifaFromCursor, applied to the tarifa_uno column instead of tarifa.
	 */
	private String getTarifaUnoFromCursor(Cursor cursor) {

		String sTarifaAux = "";

		try{

			double dIva;
			double dImporteBase = 0.0;
			Double dImporteIva;
			String keyTarifaConIva = "";
			boolean mostrarTarifaConIva = true;

			dIva = cursor.getDouble(cursor.getColumnIndex("iva"));

			keyTarifaConIva = ERPMobile.context.getResources().getString(R.string.key_tarifa_catalogo_iva_incluido);
			mostrarTarifaConIva = ERPMobile.bdPrefs.getBoolean(keyTarifaConIva, true);

			if(cursor.getType(cursor.getColumnIndex("tarifa_uno")) != Cursor.FIELD_TYPE_NULL){

				dImporteBase = cursor.getDouble(cursor.getColumnIndex("tarifa_uno"));

			}

			dImporteIva = Double.valueOf(dIva / 100 * dImporteBase);

			if(mostrarTarifaConIva){

				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase + dImporteIva);

			} else{

				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase);

			}

		} catch(Exception e){

			Log.e("ERPMobile", "Error DSArticulo::getTarifaUnoFromCursor", e);

		}

		return sTarifaAux;

	}


	/**
	 * Builds one display map per desglose of the article with articulo_, desglose_, imagen (the
	 * image path), tarifa as the text true or false from TieneTarifa, and nombre, a text made from
	 * all its property values. Rows come ordered by desglose number so consecutive rows can be
	 * folded. Example: values Color/Red and Size/M give nombre "Color: Red; Size: M; ", using each
	 * property's name and each value's description. Errors are logged and toasted, and the maps
	 * built so far are returned.
	 */
	public ArrayList<HashMap<String, String>> loadDesglosesArticuloAdapter(String articulo_, String sTarifa){

		ArrayList<HashMap<String, String>> listaDesgloses = new ArrayList<HashMap<String, String>>();

		TTarifaArticulo.isTarifaDefecto(sTarifa);

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap.put("d.desglose_ as desglose_", "d.desglose_ as desglose_");
			mColumnMap.put("d.articulo_ as articulo_", "d.articulo_ as articulo_");
			mColumnMap.put("d.path_imagen as path_imagen", "d.path_imagen as path_imagen");
			mColumnMap.put("d.fechacad as fechacad", "d.fechacad as fechacad");

			mColumnMap.put("dpv.propiedad_ as propiedad_", "dpv.propiedad_ as propiedad_");
			mColumnMap.put("dpv.valor_ as valor_", "dpv.valor_ as valor_");
			// The key differs from the value so the two descripcion entries can coexist in the
			// map; the value's alias, descripcion_valprop here and descripcion_prop below, is the
			// column name the cursor exposes and that cursorToValorPropiedad and cursorToPropiedad
			// read.
			mColumnMap.put("vp.descripcion as descripcion", "vp.descripcion as descripcion_valprop");

			mColumnMap.put("p.nombre as nombre", "p.nombre as nombre");
			mColumnMap.put("p.descripcion as descripcion", "p.descripcion as descripcion_prop");
			mColumnMap.put("p.valoresvariables as valoresvariables", "p.valoresvariables as valoresvariables");
			mColumnMap.put("p.valoresdinamicos as valoresdinamicos", "p.valoresdinamicos as valoresdinamicos");
			mColumnMap.put("p.valoresnumericos as valoresnumericos", "p.valoresnumericos as valoresnumericos");
			mColumnMap.put("p.valoresfechas as valoresfechas", "p.valoresfechas as valoresfechas");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " desglose d "+
					" LEFT JOIN articulo a on a.articulo_"+
					"=d.articulo_ "+
					" LEFT JOIN iva i on i.iva_=a.iva_ "+
					" LEFT JOIN desg_prop_val dpv on dpv.desglose_ = d.desglose_ "+
					"and dpv.articulo_=d.articulo_ "+
					" LEFT JOIN valor_prop vp on vp.propiedad_"+
					"=dpv.propiedad_ and vp.valor=dpv.valor_ "+
					" LEFT JOIN propiedad p on vp.propiedad_=p.propiedad_";

			queryBuilder.setTables(tables);

			String where = "d.articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(articulo_));
			queryBuilder.appendWhere(where);

			queryBuilder.setProjectionMap(mColumnMap);

			String sOrderBy = " d.desglose_ asc, dpv.propiedad_ asc, d.fechacad ASC, dpv.valor_ asc";

			Cursor cursor = queryBuilder.query(
					database,
					null,
					null,
					null,
					null,
					null,
					sOrderBy
					);

			HashMap<String, String> itemAnterior = new HashMap<String, String>();
			HashMap<String, String> itemActual;

			cursor.moveToFirst();

			// itemAnterior holds, as text, the desglose number of the row the cursor is on;
			// priming it makes the first inner pass match.
			if (!cursor.isAfterLast()){

				itemAnterior.put("desglose_", cursor.getString(cursor.getColumnIndex("desglose_")));

			}

			while (!cursor.isAfterLast()){
				itemActual = new HashMap<String, String>();

				String sArticulo = cursor.getString(cursor.getColumnIndex("articulo_"));
				int iDesglose = cursor.getInt(cursor.getColumnIndex("desglose_"));

				itemActual.put("articulo_", sArticulo);
				itemActual.put("desglose_", String.valueOf(iDesglose));

				// One tariff lookup per desglose, made before the inner loop moves the cursor away
				// from the group's first row.
				if (TieneTarifa(sArticulo, iDesglose)){

					itemActual.put("tarifa", "true");

				} else {

					itemActual.put("tarifa", "false");

				}

				itemActual.put("imagen", cursor.getString(cursor.getColumnIndex("path_imagen")));

				String sNombre = "";

				// Se concatenan "propiedad: valor; " de todas las filas del mismo desglose
				while (itemAnterior.get("desglose_").equals(itemActual.get("desglose_"))&& !cursor.isAfterLast()){

					String sValorPropAnterior;

					TValorPropiedad ValorPropiedad = new TValorPropiedad();

					ValorPropiedad = cursorToValorPropiedad(cursor);
					String sNombreProp = ValorPropiedad.getPropiedad().getNombre();
					String sValorProp = ValorPropiedad.getDescripcion();
					// For properties flagged for expiry dates, the desglose's fechacad is appended
					// to the value text, reformatted with dateFormatCaducidad, unless it equals
					// ERPMobile.FECHA_BLANCO.
					if (ValorPropiedad.getPropiedad().isValoresfechacaducidad()){

						String sFechaCad = cursor.getString(cursor.getColumnIndex("fechacad"));
						if (!sFechaCad.equals(ERPMobile.FECHA_BLANCO)){

							sValorPropAnterior = sValorProp;
							sValorProp = sValorPropAnterior+" "+ERPMobile.dateFormatCaducidad.format(ERPMobile.SQLiteSimpleDateFormat.parse(sFechaCad));

						}

					}
					sNombre = sNombre+sNombreProp+": "+sValorProp+"; ";

					cursor.moveToNext();

					// Only refreshed while rows remain; after the last row the outer loop ends on
					// isAfterLast.
					if (!cursor.isAfterLast()) {

						itemAnterior.remove("desglose_");

						itemAnterior.put("desglose_", cursor.getString(cursor.getColumnIndex("desglose_")));

					}

				}

				itemActual.put("nombre", sNombre);

				listaDesgloses.add(itemActual);

			}

			cursor.close();

		} catch (Exception e) {

			Log.e("ERPMobile", "Error en DSDesglose::loadDesglosesArticuloAdapter", e);

			ERPMobile.mostrarToastDesdeThread("Error en DSDesglose::loadDesglosesArticuloAdapter: " + e.getMessage());

		}

		return listaDesgloses;

	}

	/**
	 * Asks DSTarifaArticulo whether the article's desglose has a tariff; any exception is logged
	 * and toasted and reported as false.
	 */
	private boolean TieneTarifa(String sArticulo, int iDesglose){

		boolean bTieneTarifa = false;

		try {

			DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
			bTieneTarifa = dsTarifaArticulo.desgloseTieneTarifa(sArticulo, iDesglose);

		} catch (Exception e) {

			Log.e("ERPMobile", "Error en DSDesglose::TieneTarifa", e);

			ERPMobile.mostrarToastDesdeThread("Error en DSDesglose::TieneTarifa: " + e.getMessage());

		}

		return bTieneTarifa;

	}

	/**
	 * Maps the current row, without moving the cursor, to a TDesglose using the aliased names from
	 * camposDesgloseConValorPropiedad. With bTarifas it also loads the desglose's tariffs through
	 * DSTarifaArticulo on every call. Returns null if a column is missing or a read fails; a bad
	 * or missing expiry date alone is ignored.
	 */
	private TDesglose cursorToDesglose(Cursor cursor, boolean bTarifas){

		TDesglose Desglose = new TDesglose();

		try{

			Desglose.setDesglose_(cursor.getInt(cursor.getColumnIndex("desglose_")));
			Desglose.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
			Desglose.setPortasa(cursor.getDouble(cursor.getColumnIndex("portasa")));
			Desglose.setImptasa(cursor.getDouble(cursor.getColumnIndex("imptasa")));
			Desglose.setPath_imagen(cursor.getString(cursor.getColumnIndex("path_imagen")));

			try {
				Desglose.setFecha_caducidad(ERPMobile.SQLiteSimpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("fechacad"))));
			} catch(Exception e){

			}

			if (bTarifas){

				DSTarifaArticulo dsTarifaDesglose = new DSTarifaArticulo();

				Desglose.setTarifas(dsTarifaDesglose.loadTarifasDesglose(Desglose));

			}

		} catch(Exception e){

			Log.e("ERPMobile", "Error en DSDesglose::cursorToDesglose", e);

			Desglose = null;

		}

		return Desglose;

	}


	/**
	 * Reads the property part of a joined row, taking the description from the descripcion_prop
	 * alias. Each flag is true only when its column holds exactly 1; 0, other numbers and NULL,
	 * which getInt reads as 0, give false. Returns null on any error.
	 */
	private TPropiedad cursorToPropiedad(Cursor cursor){

		TPropiedad Propiedad = new TPropiedad();

		try{

			Propiedad.setPropiedad_(cursor.getString(cursor.getColumnIndex("propiedad_")));
			Propiedad.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
			Propiedad.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion_prop")));

			Propiedad.setValoresdinamicos(cursor.getInt(cursor.getColumnIndex("valoresdinamicos")) == 1);
			Propiedad.setValoresvariables(cursor.getInt(cursor.getColumnIndex("valoresvariables")) == 1);
			Propiedad.setValoresnumericos(cursor.getInt(cursor.getColumnIndex("valoresnumericos")) == 1);
			Propiedad.setValoresfechas(cursor.getInt(cursor.getColumnIndex("valoresfechas")) == 1);

		} catch(Exception e){

			Log.e("ERPMobile", "Error en DSDesglose::cursorToPropiedad", e);

			Propiedad = null;

		}

		return Propiedad;

	}


	/**
	 * Reads the value part of a joined row, taking the description from the descripcion_valprop
	 * alias, and attaches the TPropiedad built from the same row. A failure inside
	 * cursorToPropiedad only attaches null; just a failure here returns null. For a desglose
	 * without values the left join leaves these columns NULL, so the fields come back null.
	 */
	private TValorPropiedad cursorToValorPropiedad(Cursor cursor){

		TValorPropiedad ValorProp = new TValorPropiedad();

		try{

			ValorProp.setPropiedad_(cursor.getString(cursor.getColumnIndex("propiedad_")));
			ValorProp.setValor(cursor.getString(cursor.getColumnIndex("valor_")));
			ValorProp.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion_valprop")));

			TPropiedad Propiedad = new TPropiedad();

			Propiedad = cursorToPropiedad(cursor);

			ValorProp.setPropiedad(Propiedad);

		} catch(Exception e){

			Log.e("ERPMobile", "Error en DSDesglose::cursorToValorPropiedad", e);

			ValorProp = null;

		}

		return ValorProp;

	}

	/**
	 * Column set shared by the joined list queries. Given a null projection, SQLiteQueryBuilder
	 * selects the map's values, so each value with its alias is one result column and the keys
	 * only need to be distinct. Column order follows HashMap iteration and does not matter,
	 * because every read goes through getColumnIndex.
	 */
	private HashMap<String, String> camposDesgloseConValorPropiedad(){

		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("d.desglose_ as desglose_", "d.desglose_ as desglose_");
		mColumnMap.put("d.articulo_ as articulo_", "d.articulo_ as articulo_");
		mColumnMap.put("d.tarifa1 as tarifa1", "d.tarifa1 as tarifa1");
		mColumnMap.put("d.tarifa1s as tarifa1s", "d.tarifa1s as tarifa1s");
		mColumnMap.put("d.tarifa2 as tarifa2", "d.tarifa2 as tarifa2");
		mColumnMap.put("d.tarifa2s as tarifa2s", "d.tarifa2s as tarifa2s");
		mColumnMap.put("d.tarifa3 as tarifa3", "d.tarifa3 as tarifa3");
		mColumnMap.put("d.tarifa3s as tarifa3s", "d.tarifa3s as tarifa3s");
		mColumnMap.put("d.imptasa as imptasa", "d.imptasa as imptasa");
		mColumnMap.put("d.portasa as portasa", "d.portasa as portasa");
		mColumnMap.put("d.path_imagen as path_imagen", "d.path_imagen as path_imagen");
		mColumnMap.put("d.fechacad as fechacad", "d.fechacad as fechacad");

		mColumnMap.put("dpv.propiedad_ as propiedad_", "dpv.propiedad_ as propiedad_");
		mColumnMap.put("dpv.valor_ as valor_", "dpv.valor_ as valor_");
		mColumnMap.put("vp.descripcion as descripcion", "vp.descripcion as descripcion_valprop");

		mColumnMap.put("p.nombre as nombre", "p.nombre as nombre");
		mColumnMap.put("p.descripcion as descripcion", "p.descripcion as descripcion_prop");
		mColumnMap.put("p.valoresvariables as valoresvariables", "p.valoresvariables as valoresvariables");
		mColumnMap.put("p.valoresdinamicos as valoresdinamicos", "p.valoresdinamicos as valoresdinamicos");
		mColumnMap.put("p.valoresnumericos as valoresnumericos", "p.valoresnumericos as valoresnumericos");
		mColumnMap.put("p.valoresfechas as valoresfechas", "p.valoresfechas as valoresfechas");

		return mColumnMap;

	}

	/**
	 * Downloads desgloses from the server and stores them, returning how many records reached
	 * saveDesglose, whether or not it reported success, or -1 on failure. The request runs as a
	 * GetDesglosesFromERP task on a single-thread executor, and this thread blocks at most 60
	 * seconds for its result; a timeout, a server error or a null array gives -1. Records that
	 * fail to parse are logged and skipped, and the rest are still committed.
	 */
	public int getDesglosesFromERP(String sTipoDesglose, Date dFechaDesde, String art_ini, String art_fin, String art_almacenes, String sFamilia, int iIteracion, boolean bEliminarArticulos) {

		int ret = 0;

		FutureTask<TJSONArray> ftDesglosesFromERP = new FutureTask<TJSONArray>(new GetDesglosesFromERP(sTipoDesglose, dFechaDesde, art_ini, art_fin, art_almacenes, sFamilia, iIteracion));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftDesglosesFromERP);

		try {

			TJSONArray JSONDesgloses = ftDesglosesFromERP.get(60L, TimeUnit.SECONDS);

			// The transaction starts only after the data has arrived, so a timeout or request
			// failure leaves the database untouched.
			database.beginTransaction();

			try {

			for (int i=0; i < JSONDesgloses.size(); i++) {

				try {

					TJSONObject JSONDesglose = JSONDesgloses.getJSONObject(i);

					TDesglose Desglose = new TDesglose();
					Desglose.desgloseFromJSONObject(JSONDesglose);

					// When bEliminarArticulos is false the stored row with the same number and
					// article is deleted before saving; when true the record is saved without that
					// delete.
					if (!bEliminarArticulos){

						database.execSQL("DELETE FROM desglose where desglose_ = "+
								Desglose.getDesglose_()+" and articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(Desglose.getArticulo_()))+";");

					}

					saveDesglose(Desglose);

					ret++;

				} catch (Exception e) {

					Log.e("ERPMobile", "Error almacenando desgloses", e);

				}

			}

			// Reached whenever the loop completes; per-record exceptions are caught inside it, so
			// a partly failed import still commits the records that were written.
			database.setTransactionSuccessful();

			} finally {

				database.endTransaction();

			}

		} catch (Exception e) {

			Log.e("ERPMobile", "Error importando desgloses", e);

			ret = -1;

		}

		// shutdown lets a task still running after a timeout finish on its own; it does not
		// interrupt it.
		es.shutdown();

		return ret;

	}

	/**
	 * Performs the blocking server request for desgloses so it can run off the calling thread
	 * under the 60-second wait in getDesglosesFromERP. The filters given to the constructor are
	 * sent as a TJSONObject together with the device login and the start date.
	 */
	private static class GetDesglosesFromERP implements Callable<TJSONArray> {

		private String sTipoDesglose;
		private Date dDesgloseDesde;
		private String sArticuloIni;
		private String sArticuloFin;
		private String sAlmacenes;
		private String sFamilia;
		private int iIteracion;

		public GetDesglosesFromERP(String tipo_desglose, Date desde_fecha, String art_ini, String art_fin, String art_almacenes, String sFamiliaAux, int iIteracionAux) {
			sTipoDesglose = tipo_desglose;
			dDesgloseDesde = desde_fecha;
			sArticuloIni = art_ini;
			sArticuloFin = art_fin;
			sAlmacenes = art_almacenes;
			sFamilia = sFamiliaAux;
			iIteracion = iIteracionAux;
		}

		@Override
		public TJSONArray call() throws Exception {

			// Returns at once, but throws InterruptedException if the worker thread is already
			// interrupted, so such a task stops before contacting the server.
			Thread.sleep(0);

			try {

				TJSONArray JSONDesgloses;
				DSProxy.TGesLanERPMobileServerMethods.GetDesglosesJSON_V4Returns ret;
				TJSONObject JSONDatos;
				// err is passed by value and Java strings are immutable, so the call cannot hand
				// an error back through it; server errors are read from ret.error instead.
				String err = "";

				JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_ART_INI", sArticuloIni);
				JSONDatos.addPairs("FIELD_ART_FIN", sArticuloFin);
				JSONDatos.addPairs("FIELD_ALMACEN", sAlmacenes);
				JSONDatos.addPairs("FIELD_FAMILIA", sFamilia);
				JSONDatos.addPairs("FIELD_TIPO_DESGLOSE", sTipoDesglose);
				JSONDatos.addPairs("FIELD_ITER", iIteracion);

				try {

					ret = ERPMobile.ServerMethods.GetDesglosesJSON_V4(ERPMobile.getJSONLoginDevice(), JSONDatos, dDesgloseDesde, err);

				} catch (DBXException e) {

					try {

						// Si la sesion ha caducado se reintenta una vez
						if (e.getMessage().toLowerCase().contains("session has expired")) {

							ret = ERPMobile.ServerMethods.GetDesglosesJSON_V4(ERPMobile.getJSONLoginDevice(), JSONDatos, dDesgloseDesde, err);

						} else {

							// Other DBXExceptions are rethrown as plain exceptions carrying only
							// the message; a failure of the single retry lands in the catch below
							// and is wrapped the same way, so callers see the message but not the
							// original type or cause.
							throw new Exception(e.getMessage());

						}

					} catch (Exception ex) {

						throw new Exception(ex.getMessage());

					}

				}

				// A non-empty error text from the server becomes an exception, which reaches
				// getDesglosesFromERP wrapped in an ExecutionException and yields -1.
				if (!ret.error.isEmpty()){

					throw new Exception(ret.error);

				}

				JSONDesgloses = ret.returnValue;

				if (JSONDesgloses != null) {
					JSONDesgloses.size();
				}

				// May be null; the caller's loop then throws on size() and the import returns -1.
				return JSONDesgloses;

			} catch (Exception e){

				throw new Exception(e.getMessage());

			}

		}


	}

	/**
	 * Downloads the links between desgloses and property values and writes them to desg_prop_val
	 * with the same worker thread, 60-second wait and single transaction as getDesglosesFromERP.
	 * Returns -1 on timeout or request failure, otherwise the number of records handled without an
	 * exception, including those skipped by the key check.
	 */
	public int getValoresPropiedadesDesglosesFromERP(String sTipoDesglose, Date dFechaDesde, String sFamilia, int iIteracion, boolean bEliminarArticulos) {

		int ret = 0;

		FutureTask<TJSONArray> ftValoresPropiedadesDesglosesFromERP = new FutureTask<TJSONArray>(new GetValoresPropiedadesDesglosesFromERP(sTipoDesglose, dFechaDesde, sFamilia, iIteracion));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftValoresPropiedadesDesglosesFromERP);

		try {

			TJSONArray JSONValoresPropiedadesDesgloses = ftValoresPropiedadesDesglosesFromERP.get(60L, TimeUnit.SECONDS);

			database.beginTransaction();

			try {

			for (int i=0; i < JSONValoresPropiedadesDesgloses.size(); i++) {

				try {

					TJSONObject JSONValorPropiedadDesglose = JSONValoresPropiedadesDesgloses.getJSONObject(i);

					String sPropiedad = "";
					String sArticulo = "";
					int iDesglose = -1;
					String sValor;
					Double dValor;

					ContentValues nuevoDesgPropVal = new ContentValues();

					// Each field is copied only when the JSON object gives a non-null value for
					// its key; absent fields are left out of the insert.
					if (JSONValorPropiedadDesglose.get("propiedad_") != null){

						sPropiedad = String.valueOf(JSONValorPropiedadDesglose.getString("propiedad_"));
						nuevoDesgPropVal.put("propiedad_", sPropiedad);

					}

					if (JSONValorPropiedadDesglose.get("valor_") != null){

						sValor = String.valueOf(JSONValorPropiedadDesglose.getString("valor_"));
						nuevoDesgPropVal.put("valor_", sValor);

					}

					if (JSONValorPropiedadDesglose.get("desglose_") != null){

						// desglose_ arrives as text that may carry spaces or a decimal part; it is
						// trimmed, parsed as a double and truncated. Example: " 12.0" becomes 12.0
						// and then 12. Text that does not parse throws and the record is skipped
						// by the catch below.
						dValor = Double.valueOf(JSONValorPropiedadDesglose.getString("desglose_").trim());
						iDesglose = dValor.intValue();
						nuevoDesgPropVal.put("desglose_", iDesglose);

					}

					if (JSONValorPropiedadDesglose.get("articulo_") != null){

						sArticulo = String.valueOf(JSONValorPropiedadDesglose.getString("articulo_"));
						nuevoDesgPropVal.put("articulo_", sArticulo);

					}


					// Only records with a property, an article and a positive desglose number are
					// written, so 0 and negative numbers, the range used for local desgloses,
					// never come from the server; both branches count the record.
					if (!sPropiedad.isEmpty() && !sArticulo.isEmpty() && iDesglose > 0){

						if (!bEliminarArticulos){

							// When bEliminarArticulos is false the stored link for this property,
							// article and desglose is removed first, so the insert below puts the
							// server's row in its place.
							database.execSQL("DELETE FROM desg_prop_val"+
									" where propiedad_ = "+
									DatabaseUtils.sqlEscapeString(sPropiedad)+" and articulo_"+
									" = "+DatabaseUtils.sqlEscapeString(sArticulo)+" and desglose_ = "+iDesglose+";");

						}

						// SQLiteDatabase.insert returns -1 on a failed insert instead of throwing,
						// so the record is counted even then.
						database.insert("desg_prop_val", null, nuevoDesgPropVal);

						ret++;

					} else {

						ret++;

					}

				} catch (Exception e) {

					Log.e("ERPMobile", "Error almacenando valores de las propiedades de los desgloses", e);

				}

			}

			database.setTransactionSuccessful();

			} finally {

				database.endTransaction();

			}

		} catch (Exception e) {

			Log.e("ERPMobile", "Error importando valores de las propiedades de los desgloses", e);

			ret = -1;

		}

		es.shutdown();

		return ret;

	}

	/**
	 * Performs the blocking server request for desgloses' property values, sending family,
	 * desglose type and iteration together with the device login and the start date. It follows
	 * the same rules as GetDesglosesFromERP: one retry on an expired session, other errors
	 * rethrown as plain exceptions with only their message, and a non-empty server error turned
	 * into an exception.
	 */
	private static class GetValoresPropiedadesDesglosesFromERP implements Callable<TJSONArray> {

		private String sTipoDesglose;
		private Date dDesgloseDesde;
		private String sFamilia;
		private int iIteracion;

		public GetValoresPropiedadesDesglosesFromERP(String tipo_desglose, Date desde_fecha, String sFamiliaAux, int iIteracionAux) {
			sTipoDesglose = tipo_desglose;
			dDesgloseDesde = desde_fecha;
			sFamilia = sFamiliaAux;
			iIteracion = iIteracionAux;
		}

		@Override
		public TJSONArray call() throws Exception {

			// Throws InterruptedException if the worker thread is already interrupted, so such a
			// task stops before the request.
			Thread.sleep(0);

			try {

				TJSONArray JSONValoresPropiedadesDesgloses;
				DSProxy.TGesLanERPMobileServerMethods.GetDesgPropValJSON_V4Returns ret;
				TJSONObject JSONDatos;
				// Never filled by the call, since a String argument cannot be changed by the
				// callee; the server's error text is read from ret.error.
				String err = "";

				JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_FAMILIA", sFamilia);
				JSONDatos.addPairs("FIELD_TIPO_DESGLOSE", sTipoDesglose);
				JSONDatos.addPairs("FIELD_ITER", iIteracion);

				try {

					ret = ERPMobile.ServerMethods.GetDesgPropValJSON_V4(ERPMobile.getJSONLoginDevice(), JSONDatos, dDesgloseDesde, err);

				} catch (DBXException e) {

					try {

						// Si la sesion ha caducado se reintenta una vez
						if (e.getMessage().toLowerCase().contains("session has expired")) {

							ret = ERPMobile.ServerMethods.GetDesgPropValJSON_V4(ERPMobile.getJSONLoginDevice(), JSONDatos, dDesgloseDesde, err);

						} else {

							throw new Exception(e.getMessage());

						}

					} catch (Exception ex) {

						throw new Exception(ex.getMessage());

					}

				}

				// Turned into an exception so getValoresPropiedadesDesglosesFromERP receives it
				// through the future and returns -1.
				if (!ret.error.isEmpty()){

					throw new Exception(ret.error);

				}

				JSONValoresPropiedadesDesgloses = ret.returnValue;

				if (JSONValoresPropiedadesDesgloses != null) {
					JSONValoresPropiedadesDesgloses.size();
				}

				// May be null; the caller then fails on size() and returns -1.
				return JSONValoresPropiedadesDesgloses;

			} catch (Exception e){

				throw new Exception(e.getMessage());

			}

		}


	}


}

/*
 * Keeps the local "rep_trabajo" table of repair jobs in step with the ERP server and reads jobs
 * back as TTrabajoReparacion objects. getTrabajosReparacionFromERP fetches the job list on a
 * worker thread through GetTrabajosReparacionFromERP, then wipes the table and re-inserts each row
 * through saveTrabajoReparacion inside one transaction. Reads build a query restricted by the
 * column map from hashmapTrabajoReparacion and turn each cursor row into an object with
 * cursorToTrabajoReparacion. Writes go through trabajoReparacionToContentValues. Both conversions
 * store the active flag as "S" or "N". All methods share the single database handle taken from
 * ERPMobile.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TTrabajoReparacion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSTrabajoReparacion {

	/**
	 * Copied from ERPMobile.database when the object is built, so that static field must already
	 * be open by then.
	 */
	private SQLiteDatabase database;
	
	public DSTrabajoReparacion(){
		database = ERPMobile.database;
	}
	
	/**
	 * Maps each of the five columns to itself; used as the query builder's projection map, so a
	 * null projection selects exactly these columns. A new map is built on every call.
	 */
	private HashMap<String, String> hashmapTrabajoReparacion(){
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("trabajo_", "trabajo_");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("activo", "activo");
			return mColumnMap;
	}
	
	/**
	 * Reads the current cursor row without moving the cursor. If a column read throws, the
	 * exception is swallowed and the object is returned with the remaining fields left at their
	 * defaults.
	 */
	private TTrabajoReparacion cursorToTrabajoReparacion(Cursor cursor) {
		TTrabajoReparacion tTrabajoReparacion = new TTrabajoReparacion();
		try {
			tTrabajoReparacion.setTrabajo_(cursor.getInt(cursor.getColumnIndex("trabajo_")));
			tTrabajoReparacion.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
			// A null "articulo_" leaves the article unset; otherwise the article is loaded as a
			// full object through DSArticulo.
			if (null!=cursor.getString(cursor.getColumnIndex("articulo_"))){
				String articulo_ = cursor.getString(cursor.getColumnIndex("articulo_"));
				DSArticulo dsArticulo = new DSArticulo();
				tTrabajoReparacion.setArticulo(dsArticulo.loadArticulo(articulo_, false));
			}
			tTrabajoReparacion.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
			// Only the exact string "S" gives true; "N", any other text or null gives false.
			tTrabajoReparacion.setActivo(("S".equals(cursor.getString(cursor.getColumnIndex("activo")))?true:false));
		} catch (Exception e) {
		}
		return tTrabajoReparacion;
	}

	private ContentValues trabajoReparacionToContentValues(TTrabajoReparacion mTrabajoReparacion) {
		ContentValues mColumnMap = new ContentValues();
		try {
			mColumnMap.put("trabajo_", mTrabajoReparacion.getTrabajo_());
			mColumnMap.put("descripcion", mTrabajoReparacion.getDescripcion());
			// If the job has no article, the "articulo_" column is left out of the insert.
			if (mTrabajoReparacion.getArticulo() != null) {
				mColumnMap.put("articulo_", mTrabajoReparacion.getArticulo().getArticulo_());
			}
			mColumnMap.put("observaciones", mTrabajoReparacion.getObservaciones());
			// Stored as "S"/"N" so that cursorToTrabajoReparacion maps it back to the same
			// boolean.
			mColumnMap.put("activo", (mTrabajoReparacion.isActivo()?"S":"N"));
		} catch (Exception e) {
		}
		return mColumnMap;
	}
	
	/**
	 * Returns the number of rows processed, or -1 if the fetch times out or fails, or if the
	 * transaction itself fails.
	 */
	public int getTrabajosReparacionFromERP() {
		int ret = 0;
		TJSONArray JSONArrayData = null;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<>(new GetTrabajosReparacionFromERP());
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		
		try {
			// Blocks the calling thread for up to 60 seconds. A timeout or remote error throws
			// here, before the table is touched, so existing rows stay.
			JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			
			database.beginTransaction();
			try {
			// The delete is part of the transaction. If anything escapes the loop, for example a
			// null array at size(), endTransaction runs without setTransactionSuccessful and the
			// old rows come back.
			database.execSQL("DELETE FROM rep_trabajo;");
			
			for (int i = 0; i < JSONArrayData.size(); i++) {
				try {
					TJSONObject JSONData = JSONArrayData.getJSONObject(i);
					TTrabajoReparacion tTrabajoReparacion = new TTrabajoReparacion();
					tTrabajoReparacion.trabajoReparacionFromJSONObject(JSONData);

					saveTrabajoReparacion(tTrabajoReparacion);
					// Counts every row for which no exception reached this loop.
					// saveTrabajoReparacion catches its own insert errors, so rows it reports as
					// false are counted as well.
					ret++;
					
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando trabajo de reparación: ", e);
				}
			}
			// Reached even when single rows failed, because per-row exceptions are caught inside
			// the loop. Partial imports are therefore committed.
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando trabajo de reparación", e);
			ret = -1;
		}
		// Only the executor is shut down here; the transaction begun above is ended in its own
		// finally block.
		es.shutdown();
		
		return ret;
	}


	
	/**
	 * insertOrThrow throws on failure rather than returning -1. The catch turns that into a toast,
	 * a log entry and a false result.
	 */
	public boolean saveTrabajoReparacion(TTrabajoReparacion tTrabajoReparacion) {
		boolean ret = true;
		ContentValues nuevoRegistro = new ContentValues();
		
		try {
			nuevoRegistro = trabajoReparacionToContentValues(tTrabajoReparacion);
			database.insertOrThrow("rep_trabajo", null, nuevoRegistro);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando trabajo de reparación: " + e.getMessage());
			Log.e("ERPMobile", "Error guardando trabajo de reparación", e);
			ret = false;
		}		
		return ret;
	}
	
	/**
	 * Returns the stored job, or a placeholder carrying the requested id and "TRABAJO NO
	 * IMPORTADO" when no row matches. Returns null when the query fails.
	 */
	public TTrabajoReparacion loadTrabajoReparacion(int iTrabajo_) {
		TTrabajoReparacion tTrabajoReparacion = new TTrabajoReparacion();
		HashMap<String, String> mTrabajoReparacion = new HashMap<String, String>();
		Cursor cursor;
		try {

			mTrabajoReparacion = hashmapTrabajoReparacion();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "rep_trabajo";
			queryBuilder.setTables(table);
			// The id is an int, so concatenating it into the WHERE clause yields a plain numeric
			// comparison.
			queryBuilder.appendWhere("trabajo_ = " + iTrabajo_);
			queryBuilder.setProjectionMap(mTrabajoReparacion);
			cursor = queryBuilder.query(database, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()){
				tTrabajoReparacion = cursorToTrabajoReparacion(cursor);
			} else {
				tTrabajoReparacion.setTrabajo_(iTrabajo_);
				tTrabajoReparacion.setDescripcion("TRABAJO NO IMPORTADO");
			}
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando trabajo de reparación: " + e.getMessage());
			tTrabajoReparacion = null;
		}			
		
		return tTrabajoReparacion;
	}
	
	/**
	 * Returns only active jobs, in ascending id order. An empty table gives an empty list, because
	 * the cursor is already after the last row. Any exception gives null.
	 */
	public ArrayList<TTrabajoReparacion> loadTrabajosReparacion() {
		ArrayList<TTrabajoReparacion> alistTrabajosReparacion = new ArrayList<TTrabajoReparacion>();
		Cursor cursor;
		
		try {
			HashMap<String, String> mTrabajoReparacion = new HashMap<String, String>();
			mTrabajoReparacion = hashmapTrabajoReparacion();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "rep_trabajo";
			queryBuilder.setTables(table);
			queryBuilder.setProjectionMap(mTrabajoReparacion);
			String where = "activo = 'S' ";
			queryBuilder.appendWhere(where);
			String orderBy = "trabajo_ ASC";
			cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TTrabajoReparacion mTrabajo = new TTrabajoReparacion();
				mTrabajo = cursorToTrabajoReparacion(cursor);
				alistTrabajosReparacion.add(mTrabajo);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando spinner de trabajos de reparacion: " + e.getMessage());
			alistTrabajosReparacion = null;
		}
		
		return alistTrabajosReparacion;
	}
	
	/**
	 * Runs the remote call on the executor thread and returns the server's JSON array. Every
	 * failure is rethrown as a plain Exception carrying only the message.
	 */
	private static class GetTrabajosReparacionFromERP implements Callable<TJSONArray> {
		public GetTrabajosReparacionFromERP() {}

		@Override
		public TJSONArray call() throws Exception {
			TJSONArray ret = null;
			Thread.sleep(0);
			String err = "";
			
			try {
				DSProxy.TGesLanERPMobileServerMethods.GetTrabajosReparacionJSONReturns backRet;
				
				try {
					backRet = ERPMobile.ServerMethods.GetTrabajosReparacionJSON(ERPMobile.getJSONLoginDevice(), err);
				} catch (DBXException e) {
					try {
						// Si la sesión ha caducado se reintenta la llamada
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							// The call is retried exactly once, only when the message says the
							// session expired. A second failure propagates.
							backRet = ERPMobile.ServerMethods.GetTrabajosReparacionJSON(ERPMobile.getJSONLoginDevice(), err);
						} else {
							throw new Exception(e.getMessage());
						}
					} catch (Exception e1) {
						throw new Exception(e1.getMessage());
					}
				}

				// Controla que no se hayan producido error en la ejecucion remota
				if (!backRet.error.isEmpty()) {
					// A non-empty error text from the server is treated as a failure even though
					// the call itself returned.
					throw new Exception(backRet.error);
				} else {
					ret = backRet.returnValue;
					if (ret != null) {
						ret.size();
					}
				}
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
			return ret;
		}
	}
}

/*
 * Reads and writes the local almacen table through ERPMobile.database and refreshes it from the
 * ERP server. Lookups build SQLiteQueryBuilder queries with identity projection maps and compare
 * id_dispositivo with this device's ANDROID_ID to decide which warehouse belongs to the device.
 * getAlmacenesFromERP runs GetAlmacenesFromERP on a single-thread executor and waits up to 60
 * seconds for its JSON array. It then replaces the whole table inside one transaction, calling
 * saveAlmacen for each row. Errors caught in the try blocks become toasts or log lines plus null,
 * false, partial or -1 results.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSAlmacen {
	/**
	 * Captured once in the constructor, so this instance keeps the handle ERPMobile.database held
	 * at that moment.
	 */
	private SQLiteDatabase database;
	
	public DSAlmacen() {
	    database = ERPMobile.database;	
	}
	
	public boolean saveAlmacen(TAlmacen almacen) {
		boolean guardado = true;
		try {
		    ContentValues nuevoRegistro = new ContentValues();
		    nuevoRegistro.put("almacen_", almacen.getAlmacen_());
		    nuevoRegistro.put("nombre", almacen.getNombre());
		    nuevoRegistro.put("id_dispositivo", almacen.getId_dispositivo());
		    
		    // guardado becomes false only when an exception reaches the catch; the row id that
		    // insert returns is not examined.
		    database.insert("almacen", null, nuevoRegistro);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando almacen: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Returns a blank TAlmacen when no row matches and null when an exception occurs, so callers
	 * meet two different "not found" shapes.
	 */
	public TAlmacen loadAlmacen(String almacen_) {
		TAlmacen almacen = new TAlmacen();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
		    mColumnMap.put("almacen_", "almacen_");
		    mColumnMap.put("nombre", "nombre");
		    mColumnMap.put("id_dispositivo", "id_dispositivo");
		    
		    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        String tables = " almacen ";
	        queryBuilder.setTables(tables);
		    // sqlEscapeString wraps the value in quotes and doubles inner quotes, so O'B becomes
		    // 'O''B'. A null code becomes the text 'null'.
		    String where = "almacen_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(almacen_));
		    queryBuilder.appendWhere(where);
		    // With a projection map and a null column list, the query selects every mapped column,
		    // here the three stored fields.
		    queryBuilder.setProjectionMap(mColumnMap);
		    
		    Cursor cursor = queryBuilder.query(database, null,
		            null, null, null, null, null);
			if (cursor.moveToFirst()) {
				almacen.setAlmacen_(cursor.getString(cursor.getColumnIndex("almacen_")));
				almacen.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				almacen.setId_dispositivo(cursor.getString(cursor.getColumnIndex("id_dispositivo")));			
			}
	        cursor.close(); 			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando almacen: " + e.getMessage());
			almacen = null;
		}
		return almacen;
	}
	
	public ArrayList<TAlmacen> getAlmacenesParaSpinner(String primerElemento) {
		ArrayList<TAlmacen> listaAlmacenes = new ArrayList<TAlmacen>();
		TAlmacen Almacen;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		// primerElemento must not be null, because equals runs outside the try. An empty string
		// adds no placeholder; any other text adds a first entry with an empty code and that text
		// as its name.
		if (!primerElemento.equals("")) {
			Almacen = new TAlmacen();
			Almacen.setAlmacen_("");
			Almacen.setNombre(primerElemento);
			listaAlmacenes.add(Almacen);
		}		
		try {
		    mColumnMap.put("almacen_", "almacen_");
		    mColumnMap.put("nombre", "nombre");
		    mColumnMap.put("id_dispositivo", "id_dispositivo");
		    
		    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        String tables = " almacen ";
	        queryBuilder.setTables(tables);
		    queryBuilder.setProjectionMap(mColumnMap);
		    String orderBy = " almacen_ ";
		    
		    Cursor cursor = queryBuilder.query(database, null,
		            null, null, null, null, orderBy);
	        // On an empty result moveToFirst leaves the cursor after the last row, so the loop
	        // body never runs.
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	            Almacen = new TAlmacen();
	            Almacen.setAlmacen_(cursor.getString(cursor.getColumnIndex("almacen_")));
	            Almacen.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
	            Almacen.setId_dispositivo(cursor.getString(cursor.getColumnIndex("id_dispositivo")));
	            listaAlmacenes.add(Almacen);
	            cursor.moveToNext();
	        }
	        cursor.close();  			
		} catch (Exception e) {
			// After a failure, the entries collected so far, possibly only the placeholder, are
			// still returned.
			Toast.makeText(ERPMobile.context, "Error cargando almacenes: "+e.getMessage(),
	   				Toast.LENGTH_SHORT).show();
		}
        return listaAlmacenes;       
	}
	
	public boolean esAlmacenStockable(String almacen_) {
		boolean almacenStockable = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
	    String deviceId = Settings.Secure.getString(ERPMobile.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		try {
		    mColumnMap.put("almacen_", "almacen_");
		    
		    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        String tables = " almacen ";
	        queryBuilder.setTables(tables);
		    // The result is true only when a row has this code and is assigned to this device's
		    // ANDROID_ID.
		    String where = "almacen_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(almacen_))+" and id_dispositivo = '"+deviceId+"'";
		    queryBuilder.appendWhere(where);
		    queryBuilder.setProjectionMap(mColumnMap);
		    
		    Cursor cursor = queryBuilder.query(database, null,
		            null, null, null, null, null);
	        if (cursor.moveToFirst()) {
	            almacenStockable = true;
	        }
	        cursor.close(); 			
		} catch (Exception e) {
			Toast.makeText(ERPMobile.context, "Error comprobando almacen stockable: "+e.getMessage(),
		   			Toast.LENGTH_SHORT).show();				
		}
        return almacenStockable;		
	}
	
	public boolean esAlmacenStockableOtroDispositivo(String almacen_) {
		boolean almacenStockableOtroDispositivo = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
	    String deviceId = Settings.Secure.getString(ERPMobile.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		try {
		    mColumnMap.put("almacen_", "almacen_");
		    
		    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        String tables = " almacen ";
	        queryBuilder.setTables(tables);
		    // An empty id_dispositivo fails the first test, and NULL compared with != gives NULL,
		    // not true. So unassigned warehouses return false, as do warehouses assigned to this
		    // device.
		    String where = "almacen_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(almacen_))+" and id_dispositivo != '' and id_dispositivo != '"+deviceId+"'";
		    queryBuilder.appendWhere(where);
		    queryBuilder.setProjectionMap(mColumnMap);
		    
		    Cursor cursor = queryBuilder.query(database, null,
		            null, null, null, null, null);
	        if (cursor.moveToFirst()) {
	            almacenStockableOtroDispositivo = true;
	        }
	        cursor.close(); 			
		} catch (Exception e) {
			Toast.makeText(ERPMobile.context, "Error comprobando almacen stockable para otro dispostiivo: "+e.getMessage(),
		   			Toast.LENGTH_SHORT).show();				
		}
        return almacenStockableOtroDispositivo;			
	}
	
	/**
	 * Returns the first row assigned to this device, in SQLite's unordered result order, or null
	 * when none is assigned. After an exception it returns the unfilled or partly filled object
	 * instead.
	 */
	public TAlmacen getAlmacenStockable() {
		TAlmacen Almacen = new TAlmacen();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
	    String deviceId = Settings.Secure.getString(ERPMobile.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		try {
		    mColumnMap.put("almacen_", "almacen_");
		    mColumnMap.put("nombre", "nombre");
		    
		    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        String tables = " almacen ";
	        queryBuilder.setTables(tables);
		    String where = " id_dispositivo = '"+deviceId+"'";
		    queryBuilder.appendWhere(where);
		    queryBuilder.setProjectionMap(mColumnMap);
		    
		    Cursor cursor = queryBuilder.query(database, null,
		            null, null, null, null, null);
	        if (cursor.moveToFirst()) {
	            Almacen.setAlmacen_(cursor.getString(cursor.getColumnIndex("almacen_")));
	            Almacen.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
	        } else {
	        	Almacen = null;
	        }
	        cursor.close(); 			
		} catch (Exception e) {
			Toast.makeText(ERPMobile.context, "Error comprobando almacen stockable: "+e.getMessage(),
		   			Toast.LENGTH_SHORT).show();				
		}
        return Almacen;		
	}
	
	/**
	 * Recupera "almacenes" desde el ERP y los guarda en la BD.
	 * @param almacenes almacenes a recuperar
	 * @return El número de almacenes importados, o -1 si se ha producido algún error
	 */
	public int getAlmacenesFromERP(String almacenes) {
		// Counts each object that parses; saveAlmacen's boolean is not checked, so a save that
		// fails still counts.
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetAlmacenesFromERP(almacenes));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		
		
		TJSONArray JSONArrayData;
		TJSONObject JSONObjeto;
		TAlmacen almacen;
		try {
			// A timeout, an interruption or an exception inside the task throws here, before the
			// transaction starts. The existing rows stay and -1 is returned.
			JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);

			// Si ha tenido éxito, eliminar los antiguos almacenes e insertar los nuevos
			database.beginTransaction();
			try {
			// A null array makes the size() call in the loop throw. endTransaction then rolls this
			// DELETE back without success being set, and the outer catch returns -1.
			database.execSQL("DELETE FROM ALMACEN;");
			for (int i = 0; i < JSONArrayData.size(); i++) {
			// A bad object is logged and skipped while the others still commit. For example, three
			// objects with one malformed leave two rows and return 2.
			try {
					JSONObjeto = JSONArrayData.getJSONObject(i);
					almacen = new TAlmacen();
	
					almacen.almacenFromJSONObject(JSONObjeto);

					// Grabar
					saveAlmacen(almacen);
					ret++;
				} catch (Exception e) {
					Log.e("ERPMobile","Error almacenando almacenes: "+e.getMessage());
				}
			}
			
			// Transacción OK
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando almacenes: "+e.getMessage());
			ret = -1;
		}
		// Reached after success and after caught failures. shutdown does not interrupt a task that
		// is still running after a timeout.
		es.shutdown();
		return ret;
	}	
	
	/**
	 * Recupera en formato JSONArray los almacenes indicados de la empresa
	 */
	private static class GetAlmacenesFromERP implements Callable<TJSONArray> {
		private  String almacenes;
		
		public GetAlmacenesFromERP(String almacenesAux) {
			almacenes = almacenesAux;
		}
		
	     public TJSONArray call() throws Exception {
	    	 DSProxy.TGesLanERPMobileServerMethods.GetAlmacenesJSONReturns ret = null;
	    	 TJSONArray JSONArrayData = null;
	         Thread.sleep(0);
	         String err = "";

			try {
				try {
					// A DBXException whose message mentions an expired session triggers exactly
					// one identical retry. Any other DBXException is rethrown as a plain Exception
					// that keeps only its message.
					ret = ERPMobile.ServerMethods.GetAlmacenesJSON(ERPMobile.getJSONLoginDevice(), "^"+almacenes, err);
				} catch (DBXException DBXE) {
				     try {
						if (DBXE.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetAlmacenesJSON(ERPMobile.getJSONLoginDevice(), "^"+almacenes, err);
							
						} else {
							throw new Exception(DBXE.getMessage());
						}
				    } catch (Exception e) {
				    	throw new Exception(e.getMessage());
				    }					
				}
				// A non-empty error text makes get() in getAlmacenesFromERP fail, so the table is
				// not replaced.
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				} else {
					// returnValue may be null; it is returned as is, and getAlmacenesFromERP then
					// rolls back and reports -1.
					JSONArrayData = ret.returnValue;
					if (JSONArrayData != null) {
						@SuppressWarnings("unused")
						int itemsJSON = JSONArrayData.size();
					}
				}
				
			} catch (Exception e) {
				throw new Exception (e.getMessage());
			}
			return JSONArrayData;
	     }
	 }	
}

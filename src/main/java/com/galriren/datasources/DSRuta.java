/*
 * Keeps a local SQLite table of routes in step with the ERP server and reads it back for the app's
 * screens. getRutasFromERP runs the server request on its own single-thread executor and waits up
 * to 60 seconds. Then, in one transaction, it empties the table and reinserts each received row
 * through saveRuta. loadRuta, loadRutas and getRutasParaSpinner read the same table through
 * SQLiteQueryBuilder with a projection map of the columns they read. All methods use the database
 * handle captured when the object is built, so a later change to ERPMobile.database is not seen.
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
import com.galriren.clases.TRuta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSRuta {
	private SQLiteDatabase database;

	public DSRuta() {
		database = ERPMobile.database;
	}
	
	public boolean saveRuta(TRuta ruta) {
		boolean guardado = true;
		try {
			// Blank codes are skipped but still return true. The row id returned by insert, which
			// is -1 when the insert fails, is ignored, so false comes only from an exception.
			if (ruta.getRuta_().trim().length()>0) {
				ContentValues nuevoRegistro=new ContentValues();
				nuevoRegistro.put("ruta_", ruta.getRuta_().trim());
				nuevoRegistro.put("nombre", ruta.getNombre());
				
				database.insert("ruta", null, nuevoRegistro);
			}
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando ruta: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	public TRuta loadRuta(String ruta_) {
		TRuta ruta = new TRuta();
		
		//Columnas proyeccion
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("ruta_", "ruta_");
			mColumnMap.put("nombre", "nombre");
				    
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			final String tables = " ruta ";
			queryBuilder.setTables(tables);
		    
			// Both sides are trimmed and upper-cased, so " r1" finds a stored "R1". String.valueOf
			// turns a null argument into the text "null" before it is quoted.
			String where = "TRIM(UPPER(ruta_)) = TRIM(UPPER(" + DatabaseUtils.sqlEscapeString(String.valueOf(ruta_)) + "))";
				    
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);

			// With no matching row an empty TRuta is returned, not null. Null means the query
			// itself failed.
			if (cursor.moveToFirst()) {
			        ruta.setRuta_(cursor.getString(cursor.getColumnIndex("ruta_")));
			        ruta.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
			}
				    
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando ruta: " + e.getMessage());
			ruta = null;
		}
		return ruta;
	}
	
	public ArrayList<TRuta> getRutasParaSpinner(String primerElemento) {
		//Array list para devolver
		ArrayList<TRuta> listaRutas = new ArrayList<TRuta>();	
		
		//Para introducir el primer elemento del spinner en blanco si no está vacío
		//Este primer elemento servirá para poder limpiar el spinner, de no poner este en blanco siempre habria que selecionar
		//una ruta
		if (primerElemento.equals("")==false) {
			// primerElemento must not be null, since equals is called on it above.
			TRuta ruta = new TRuta();
			ruta.setRuta_("");
			ruta.setNombre(primerElemento);
			listaRutas.add(ruta);
		}
		
		//Columnas proyeccion
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("ruta_", "ruta_");
			mColumnMap.put("nombre", "nombre");
				    
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			final String tables = " ruta ";
			queryBuilder.setTables(tables);
		    
				    
			queryBuilder.setProjectionMap(mColumnMap);
			
            String orderBy = " ruta_ ";
            
			// Rows come ordered by code. On error this method shows the toast directly and still
			// returns the list built so far, which may hold only the blank entry.
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

			cursor.moveToFirst();
			while (cursor.isAfterLast()==false) {
				TRuta ruta = new TRuta();
				
				ruta.setRuta_(cursor.getString(cursor.getColumnIndex("ruta_")));
			    ruta.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				    
			    listaRutas.add(ruta);
			    
			    cursor.moveToNext();
			}
				    
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(ERPMobile.context, "Error cargando rutas: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	
		return listaRutas;
	}
	
	public ArrayList<String> loadRutas(String listaRutas) {
		ArrayList<String> rutas = new ArrayList<String>();

		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			mColumnMap.put("ruta_", "ruta_");
				    
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			final String tables = " ruta ";
			queryBuilder.setTables(tables);
		    
			String where = "";
			
			if (listaRutas!=null && listaRutas.equals("")==false) {
				// The list is comma-separated. For "R1, r2" the filter becomes 1=0 OR ...'R1'...
				// OR ...' r2'..., and the trim on both sides lets the space after the comma still
				// match. A null or empty list adds no filter, so every route is returned.
				String[] arrayRutas = listaRutas.split(",");
						
				// La primera parte de la "or" es porque si hay alguna ruta a continuación es necesario poner primero una
				// condición y así se puede ir concatenando fácilmente con un "or"
				where = "1=0";
						
				for (String strRuta : arrayRutas) {
					where = where + " OR TRIM(UPPER(ruta_)) = TRIM(UPPER(" + DatabaseUtils.sqlEscapeString(strRuta) + ")) ";
				}
						
				queryBuilder.appendWhere(where);
			}
			
			queryBuilder.setProjectionMap(mColumnMap);
			
            String orderBy = " ruta_ ";
            
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

			cursor.moveToFirst();
			while (cursor.isAfterLast()==false) {
				rutas.add(cursor.getString(cursor.getColumnIndex("ruta_")));
				cursor.moveToNext();
			}
				    
			cursor.close();
		} catch (Exception e) {
				ERPMobile.mostrarToastDesdeThread("Error cargando rutas: " + e.getMessage());
				// Unlike getRutasParaSpinner, a failure here returns null rather than a partial
				// list.
				rutas = null;
		}
		
		return rutas;
	}
	
	public int getRutasFromERP(String rutas) {
		int ret = 0;
		boolean enTransaccion = false;
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetRutasFromERP(rutas));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		
		try {
			// A timeout, or an exception thrown by call, lands in the outer catch before any
			// transaction starts. The table is left untouched and -1 is returned.
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			
			database.beginTransaction();
			enTransaccion = true;
			
			// Se borra anteriores rutas
			database.execSQL("DELETE FROM RUTA;");

			// A bad row is logged and not counted. For example, 5 rows with one that
			// rutaFromJSONObject rejects give 4. saveRuta's own false result is not checked, so a
			// row that fails to insert is still counted.
			for (int i=0; i<JSONArrayData.size(); i++) {
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					
				    TRuta ruta = new TRuta();
				    ruta.rutaFromJSONObject(JSONObjeto);
				    saveRuta(ruta);
				    
				    ret = ret + 1;
				} catch(Exception ex) {
					Log.e("ERPMobile", "Error almacenando ruta: " + ex.getMessage());
				}
			}
			
			// The delete and all inserts commit together. If anything throws before this line,
			// endTransaction rolls them all back and the old routes stay.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando rutas: " + e.getMessage());
			ret = -1;
		} finally {
			if (enTransaccion) {
				database.endTransaction();
			}
		}
		
		// The executor is shut down only after the wait. After a timeout the task is not cancelled
		// and may keep running.
		es.shutdown();
		
		return ret;
	}
	
	// *********************************************************************************************************************
	// Clases privadas
	// *********************************************************************************************************************
	
	private static class GetRutasFromERP implements Callable<TJSONArray> {
		/**
		 * Sent to the server with a "^" prefix on every call.
		 */
		private String cliente_rutas;
		
		public GetRutasFromERP(String rutas) {
			cliente_rutas = rutas;
		}
		
		// Overriding es una anotación para indicar que la función mas abajo es una sobreescritura de una función padre
		@Override 
		public TJSONArray call() throws Exception {
			Thread.sleep(0);	
			
			TJSONArray JSONArrayData= new TJSONArray();
			String err = "";
			
			try {
				DSProxy.TGesLanERPMobileServerMethods.GetRutasJSONReturns ret;
				
				try {
					// err is a Java String, so the server cannot fill it in. Errors come back in
					// ret.error instead.
					ret = ERPMobile.ServerMethods.GetRutasJSON(ERPMobile.getJSONLoginDevice(), "^" + cliente_rutas, err);
				} catch (DBXException e) {
					try {
						// A message containing "session has expired" triggers exactly one retry
						// with the same arguments. Any other DBXException is rethrown with only
						// its message.
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetRutasJSON(ERPMobile.getJSONLoginDevice(), "^" + cliente_rutas, err);
						} else {
							throw new Exception(e.getMessage());
						}
					} catch (Exception ex) {
						throw new Exception(ex.getMessage());
					}
				}
				
				// A non-empty error becomes an exception. A null or empty returnValue becomes an
				// empty array, and getRutasFromERP then clears the table, inserts nothing and
				// returns 0.
				if (ret.error.isEmpty()==false) {
					throw new Exception(ret.error);
				} else {
					JSONArrayData = ret.returnValue;
					if (JSONArrayData==null || JSONArrayData.size()==0)
						JSONArrayData = new TJSONArray();
				}
			} catch (Exception e) {
				JSONArrayData= new TJSONArray();
				// Every failure is rethrown as a plain Exception with only its message.
				// FutureTask.get wraps it in an ExecutionException for the caller.
				throw new Exception(e.getMessage());
			}

			return JSONArrayData;
		}
	}
	
	// *********************************************************************************************************************
	// Fin de las clases privadas
	// *********************************************************************************************************************
}

/*
 * Keeps the local magnitud table in step with the ERP server and reads single magnitudes back from
 * it. getMagnitudesFromERP runs GetMagnitudesFromERP on a single-thread executor and waits up to
 * 60 seconds for its JSON array. In one transaction it then either empties the table first or
 * deletes each magnitud by code, and saves each one with saveMagnitud. loadMagnitud reads the
 * booleans back by comparing the stored text with "1".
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
import com.galriren.clases.TMagnitud;
import com.galriren.utils.StrUtils;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSMagnitud {
	
	private SQLiteDatabase database;
	
	public DSMagnitud(){
		
		this.database = ERPMobile.database;
	}	
	
	public boolean saveMagnitud(TMagnitud magnitud){

		boolean guardado = true;

		try {
			
    		ContentValues nuevaMagnitud = new ContentValues();
    		nuevaMagnitud.put("magnitud_", magnitud.getMagnitud_());
    		nuevaMagnitud.put("nombre", magnitud.getNombre());
    		// Boolean values are stored by SQLite as 1 or 0, which is the form loadMagnitud
    		// compares against.
    		nuevaMagnitud.put("porcajas", magnitud.isPorCajas());
    		nuevaMagnitud.put("sexagesimal", magnitud.isSexagesimal());    		

			// insert returns -1 on failure instead of throwing, so a rejected row still leaves
			// guardado true.
			database.insert("magnitud", null, nuevaMagnitud);

		} catch (Exception er){
			ERPMobile.mostrarToastDesdeThread("Error guardando magnitud: " + er.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Returns a TMagnitud with default values when no row matches or the query fails.
	 */
	public TMagnitud loadMagnitud(String magnitud_) {

		TMagnitud magnitud = new TMagnitud();

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try{
			
			mColumnMap.put("magnitud_", "magnitud_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("porcajas", "porcajas");
			mColumnMap.put("sexagesimal", "sexagesimal");
		    
	    	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	        String table = " magnitud ";
	        queryBuilder.setTables(table);	    
	        
	        queryBuilder.appendWhere("magnitud_ = ");
	        // appendWhereEscapeString adds the code as a quoted SQL string literal.
	        queryBuilder.appendWhereEscapeString(String.valueOf(magnitud_));
	        queryBuilder.setProjectionMap(mColumnMap);

	        Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);	        

	        if(cursor.moveToFirst()){    
	        	
	        	magnitud.setMagnitud_(cursor.getString(cursor.getColumnIndex("magnitud_")));
	        	magnitud.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));	        	
	        	magnitud.setPorCajas (StrUtils.toString(cursor.getString(cursor.getColumnIndex("porcajas")), "0").equals("1"));
	        	magnitud.setSexagesimal (StrUtils.toString(cursor.getString(cursor.getColumnIndexOrThrow("sexagesimal")), "0").equals("1"));
	        }

	        cursor.close();	        

		} catch (Exception er) {
			ERPMobile.mostrarToastDesdeThread("Error cargando magnitud: " + er.getMessage());
		}

		return magnitud;
	}
	
	/**
	 * Fetches the magnitudes as a JSON array from the server on the executor thread; any failure
	 * is rethrown as a plain Exception carrying only the message.
	 */
	private static class GetMagnitudesFromERP implements Callable<TJSONArray>
	{		
		public GetMagnitudesFromERP()
		{
		}

			@Override
			public TJSONArray call() throws Exception{
				
				Thread.sleep(0);
				TJSONArray JSONMagnitudes;
				String err = "";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetMagnitudesJSONReturns ret;
					try{
						ret = ERPMobile.ServerMethods.GetMagnitudesJSON(ERPMobile.getJSONLoginDevice(),err);
					}
					catch( DBXException e )	{
						try {
							// Si la sesión ha caducado se reintenta una vez
							if(e.getMessage().toLowerCase().contains("session has expired")){
								ret = ERPMobile.ServerMethods.GetMagnitudesJSON(ERPMobile.getJSONLoginDevice(),err);
							}
							else throw new Exception(e.getMessage());
						}catch (Exception e2) {
							throw new Exception(e2.getMessage());
						}
					}
	                // A non-empty error text from the server is turned into an exception, so no
	                // array is returned.
	                if (!ret.error.isEmpty()){
	                	throw new Exception(ret.error);
					}
					JSONMagnitudes = ret.returnValue;
					if(JSONMagnitudes!=null){
						JSONMagnitudes.size();
					}
					return JSONMagnitudes;
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
			}
	}
		
	public int getMagnitudesFromERP(boolean bEliminarArticulos){

		int ret = 0;
		boolean enTransaccion = false;
		
		FutureTask< TJSONArray> futureTaskMagnitudesFromERP = new FutureTask<TJSONArray>(new GetMagnitudesFromERP());
        ExecutorService ES = Executors.newSingleThreadExecutor();
        ES.submit(futureTaskMagnitudesFromERP); 
        
        try {
        	// On timeout or failure the catch below returns -1 before any transaction starts, so
        	// the table is left unchanged.
        	TJSONArray JSONMagnitudes = futureTaskMagnitudesFromERP.get(60, TimeUnit.SECONDS);
            database.beginTransaction();
            enTransaccion = true;
            // When the flag is false, rows are instead replaced one by one, keeping magnitudes
            // that the server no longer returns.
            if (bEliminarArticulos) database.execSQL("DELETE FROM MAGNITUD;");

            // A null array throws here and the whole transaction is rolled back, undoing the
            // DELETE above.
            for (int i = 0; i < JSONMagnitudes.size(); i++) {
            		
            	try {

	        		TJSONObject JSONMagnitud = JSONMagnitudes.getJSONObject(i);
	        		
	        		TMagnitud magnitud = new TMagnitud();
	        		magnitud.magnitudFromJSONObject(JSONMagnitud);
	                if(!bEliminarArticulos)
	                {
	                	database.delete("magnitud", "magnitud_ = ?", new String[]{String.valueOf(magnitud.getMagnitud_())});
	                }
	
	                saveMagnitud(magnitud);
	                // Counts magnitudes processed; saveMagnitud's result is not checked, so a
	                // rejected insert is counted too.
	                ret++;
                
            	} catch (Exception er) {
            		Log.e("ERPMobile", "Error almacenando magnitud: " + er.getMessage());
            	}
            }
            // A failure on one item is only logged, so the remaining items are still committed.
            database.setTransactionSuccessful();
        
        }  catch (Exception er) {
            Log.e("ERPMobile", "Error importando magnitudes: " + er.getMessage());
            ret = -1;
        }finally {
            // Without setTransactionSuccessful having run, endTransaction rolls the changes back.
            if (enTransaccion) database.endTransaction();
            ES.shutdown();
        }
		return ret;		
	}
}

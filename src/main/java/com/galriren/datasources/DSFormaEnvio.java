package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.Toast;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TFormaEnvio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSFormaEnvio {
private SQLiteDatabase database;
	
	public DSFormaEnvio(){
		database = ERPMobile.database;
	}
		
	//Guarda una forma de envío
	public boolean saveFormaEnvio(TFormaEnvio FormaEnvio) {
		boolean guardado = true;
		try{	
		     //Creamos un nuevo registro a insertar
		     ContentValues nuevoRegistro = new ContentValues(); 
		     nuevoRegistro.put("formaenvio_", FormaEnvio.getFormaenvio_());
		     nuevoRegistro.put("nombre", FormaEnvio.getNombre());

		     database.insert("formaenvio", null, nuevoRegistro);
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error guardando forma de envío: " + e.getMessage());
			guardado = false;
		}			
		return guardado;
	}
	
	public TFormaEnvio loadFormaEnvio(String formaenvio_){
		TFormaEnvio FormaEnvio = new TFormaEnvio();
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("nombre", "nombre");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " formaenvio ";
			queryBuilder.setTables(tables);
			// The key is compared trimmed and upper-cased on both sides, so " ab" matches "AB".
			// The value is bound as a parameter rather than built into the SQL.
			queryBuilder.appendWhere("TRIM(UPPER(formaenvio_)) = TRIM(UPPER(?))");
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database, // The database to query
					null,     // The columns to return from the query
					null, // The columns for the where clause
					new String[] {String.valueOf(formaenvio_)}, // The values for the where clause
					null, // don't group the rows
					null, // don't filter by row groups
					null  // The sort order
					);

			// When no row matches, an empty TFormaEnvio is returned rather than null. Null is
			// returned only when the query throws.
			if (cursor.moveToFirst()) {
				FormaEnvio.setFormaenvio_(cursor.getString(cursor.getColumnIndex("formaenvio_")));
				FormaEnvio.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
			}
			cursor.close(); //Cerrar siempre los cursores no utilizados
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando forma de envío: " + e.getMessage());
			FormaEnvio = null;
		}

		return FormaEnvio;
	}
	
	public ArrayList<TFormaEnvio> getFormasEnvioParaSpinner(String primerElemento){
        
        ArrayList<TFormaEnvio> listaFormasEnvio = new ArrayList<TFormaEnvio>(); 
        
     // Agregar un elemento al inicio en caso de que tenga un valor
        if (!primerElemento.equals("")){
        	TFormaEnvio FormaEnvio = new TFormaEnvio();
        	FormaEnvio.setFormaenvio_("");
        	FormaEnvio.setNombre(primerElemento);
            listaFormasEnvio.add(FormaEnvio);
        }
		
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("nombre", "nombre");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String tables = " formaenvio ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);

			String orderBy = " formaenvio_ ";
			
			Cursor cursor = queryBuilder.query(
					database, // The database to query
					null,     // The columns to return from the query
					null, // The columns for the where clause
					null, // The values for the where clause
					null, // don't group the rows
					null, // don't filter by row groups
					orderBy  // The sort order
					);
			
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				TFormaEnvio FormaEnvio = new TFormaEnvio();
				FormaEnvio.setFormaenvio_(cursor.getString(cursor.getColumnIndex("formaenvio_")));
				FormaEnvio.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				
				listaFormasEnvio.add(FormaEnvio);
				
				cursor.moveToNext();
			}
			
			cursor.close(); //Cerrar siempre los cursores no utilizados
		} catch (Exception e) {
			// On failure the entries read so far are still returned, including the leading
			// placeholder.
			Toast.makeText(ERPMobile.context, "Error cargando formas de envío: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return listaFormasEnvio;
	}
	
	//Importa las formas de envio desde el ERP Administrativo
	public int getFormasEnvioFromERP() {
		// Returns the number of elements processed, or -1 when fetching or the outer import fails.
		int ret = 0;
	    //Creamos una primera Tarea para importar las formas de envio desde el ERP
	    FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFormasEnvioFromERP());
	    
	    ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		
	    try {
	    	TJSONArray JSONArrayData;
	    	TJSONObject JSONObjeto;
	    	
	        // Waits at most 60 seconds for the server task. A timeout, an interruption or an
	        // exception thrown by the task lands in the outer catch, which makes the result -1
	        // before any local row is deleted.
	        JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
	      			
	        database.beginTransaction();
	        try {
	         
	        //Borrarmos todos los registros de la base de datos
	        database.execSQL("DELETE FROM FORMAENVIO;");
	      
	        for (int i=0; i < JSONArrayData.size(); i++ ) {
	        	// A record that fails to parse is logged and skipped, so one bad element does not
	        	// abort the rest of the import.
	        	try {
		        	JSONObjeto = JSONArrayData.getJSONObject(i);	        	
		        	
		        	TFormaEnvio FormaEnvio = new TFormaEnvio();
		        	FormaEnvio.formaenvioFromJSONObject(JSONObjeto);
		        		        	
					//Almacenar la forma de envio en la base de datos
		        	saveFormaEnvio(FormaEnvio);

		        	// Counts every element that reached saveFormaEnvio, whether or not that call
		        	// returned true.
		        	ret++;
	        	}catch (Exception e) {
		        	Log.e("ERPMobile", "Error almacenando forma de envío: " + e.getMessage());
				}
	        }//for (int i=0; i < JSONArrayData.size(); i++ ) 
	        
	        database.setTransactionSuccessful();
	        } finally {
	        	database.endTransaction();
	        }
	        
	    } catch (Exception e) {
	    	Log.e("ERPMobile", "Error importando formas de envío: " + e.getMessage());
	    	ret = -1;
	    }		     
        				
		es.shutdown();
		
		return ret;
	}
	
	/**
	 * Runs the remote call on the executor thread so the caller can bound the wait with a timeout.
	 */
	private static class GetFormasEnvioFromERP implements Callable<TJSONArray> {
		public GetFormasEnvioFromERP(){
				super();
		}

		@Override
		public TJSONArray call() throws Exception {
				Thread.sleep(0);
	    		String err = "";
				
				try {
				DSProxy.TGesLanERPMobileServerMethods.GetFormasEnvioJSONReturns ret;
				
				try {
					ret = ERPMobile.ServerMethods.GetFormasEnvioJSON(ERPMobile.getJSONLoginDevice(), err);		
				}catch (DBXException e) {
	    			try {
	    				// Only a session-expired error gets one retry with the same login data;
	    				// any other DBXException is rethrown as a plain Exception carrying its
	    				// message.
	    				if (e.getMessage().toLowerCase().contains("session has expired"))
	    				{
	    					ret = ERPMobile.ServerMethods.GetFormasEnvioJSON(ERPMobile.getJSONLoginDevice(), err);
	    				}else {
	    					throw new Exception(e.getMessage());
	    				}		    					
					}catch (Exception e1){
						throw new Exception(e1.getMessage());
					}	    			
	    		}	
				
				// A non-empty error text from the server becomes an exception, which makes the
				// caller return -1.
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}
				
				TJSONArray ventas = ret.returnValue;
				int numclientes = 0;
				if (ventas != null) {
					numclientes = ventas.size();
				}
				
				return ventas;
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
		}
	
 	}
}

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
import com.galriren.clases.TFormaPago;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSFormaPago {
	private SQLiteDatabase database;
	
	public DSFormaPago(){
		database = ERPMobile.database;
	}
	
	//Guarda una forma de pago
	public boolean saveFormaPago(TFormaPago formapago) {
		boolean guardado = true;
		try{	
		     //Creamos un nuevo registro a insertar
		     ContentValues nuevoRegistro = new ContentValues(); 
		     nuevoRegistro.put("formapago_", formapago.getFormapago_());
		     nuevoRegistro.put("nombre", formapago.getNombre());
		     nuevoRegistro.put("vencimientos", formapago.getVencimientos());
		     nuevoRegistro.put("tipopago", formapago.getTipopago());
		     nuevoRegistro.put("dia1", formapago.getDia1());

		     database.insert("formapago", null, nuevoRegistro);
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error guardando forma de pago: " + e.getMessage());
			guardado = false;
		}			
		return guardado;
	}
	
	public TFormaPago loadFormaPago(int formapago_){
		TFormaPago Formapago = new TFormaPago();
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("formapago_", "formapago_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("vencimientos", "vencimientos");
			mColumnMap.put("tipopago", "tipopago");
			mColumnMap.put("dia1", "dia1");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " formapago ";
			queryBuilder.setTables(tables);
			// The integer key is concatenated straight into the WHERE clause. This works because
			// the value is an int, not free text.
			queryBuilder.appendWhere("formapago_ = " + formapago_);
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database, // The database to query
					null,     // The columns to return from the query
					null, // The columns for the where clause
					null, // The values for the where clause
					null, // don't group the rows
					null, // don't filter by row groups
					null  // The sort order
					);
			
			// When no row has this key, an empty TFormaPago is returned. Null means the query
			// itself failed.
			if (cursor.moveToFirst()) {
				Formapago.setFormapago_(cursor.getInt(cursor.getColumnIndex("formapago_")));
				Formapago.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				Formapago.setVencimientos(cursor.getInt(cursor.getColumnIndex("vencimientos")));
				Formapago.setTipopago(cursor.getString(cursor.getColumnIndex("tipopago")));
				Formapago.setDia1(cursor.getInt(cursor.getColumnIndex("dia1")));
			}
			cursor.close(); //Cerrar siempre los cursores no utilizados
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando forma de pago: " + e.getMessage());
			Formapago = null;
		}
		
		return Formapago;
	}
	
	public ArrayList<TFormaPago> getFormasPagoParaSpinner(String primerElemento){
        
        ArrayList<TFormaPago> listaFormasPago = new ArrayList<TFormaPago>(); 
        
        // Agregar un elemento al inicio en caso de que tenga un valor
        if (!primerElemento.equals("")){
        	TFormaPago TFormaPago = new TFormaPago();
        	TFormaPago.setFormapago_(0);
        	TFormaPago.setNombre(primerElemento);
        	listaFormasPago.add(TFormaPago);
        }
		
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("formapago_", "formapago_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("vencimientos", "vencimientos");
			mColumnMap.put("tipopago", "tipopago");
			mColumnMap.put("dia1", "dia1");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String tables = " formapago ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);

			// Rows are ordered by numeric key, so spinner positions after the placeholder follow
			// ascending formapago_.
			String orderBy = " formapago_ ";
			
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
				TFormaPago fp = new TFormaPago();
				fp.setFormapago_(cursor.getInt(cursor.getColumnIndex("formapago_")));
				fp.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				fp.setVencimientos(cursor.getInt(cursor.getColumnIndex("vencimientos")));
				fp.setTipopago(cursor.getString(cursor.getColumnIndex("tipopago")));
				fp.setDia1(cursor.getInt(cursor.getColumnIndex("dia1")));
				
				listaFormasPago.add(fp);
				
				cursor.moveToNext();
			}
			
			cursor.close(); //Cerrar siempre los cursores no utilizados
		} catch (Exception e) {
			// Toast.makeText needs a thread with a Looper, unlike the mostrarToastDesdeThread call
			// used elsewhere in this class. The partial list is returned either way.
			Toast.makeText(ERPMobile.context, "Error cargando formas de pago: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return listaFormasPago;
	}
	
	// Importa las formas de pago desde el ERP Administrativo
	public int getFormasPagoFromERP(){
		int ret = 0;
		boolean enTransaccion = false;
		//Creamos una primera Tarea para importar las formas de pago desde el ERP
	    FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFormasPagoFromERP());
	    
	    ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);

	    try {
	    	TJSONArray JSONArrayData;
	    	TJSONObject JSONObjeto;
	      
	        // Waits at most 60 seconds for the server list. A timeout or a task failure skips the
	        // delete below and returns -1.
	        JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
	      			
	        database.beginTransaction();
	        enTransaccion = true;
	         
	        //Borrarmos todos los registros de la base de datos
	        database.execSQL("DELETE FROM FORMAPAGO;");
	      
	        for (int i=0; i < JSONArrayData.size(); i++ ) {
	        	// A single element that fails to convert is logged and skipped, and the import
	        	// goes on with the next one.
	        	try {
		        	JSONObjeto = JSONArrayData.getJSONObject(i);	        	
		        	
		        	TFormaPago formapago = new TFormaPago();
		        	formapago.formaPagoFromJSONObject(JSONObjeto);
		        		        	
					//Almacenar la forma de pago en la base de datos
		        	saveFormaPago(formapago);
		        	// Counts converted elements even when saveFormaPago returned false.
		        	ret++;		        	
	        	}catch (Exception e) {
		        	Log.e("ERPMobile", "Error almacenando forma de pago: " + e.getMessage());
				}
	        }//for (int i=0; i < JSONArrayData.size(); i++ ) 
	        
	        // Reached only when the fetch and the loop as a whole completed. The per-element catch
	        // keeps single failures from stopping this step.
	        database.setTransactionSuccessful();
	        
	    } catch (Exception e) {
	    	Log.e("ERPMobile", "Error importando forma de pago: " + e.getMessage());
	    	ret = -1;
	    } finally {
	    	if (enTransaccion) {
	    		database.endTransaction();
	    	}
	    }
        				
		// The executor is shut down on both the success and the failure path.
		es.shutdown();
		
		return ret;
	}
	
	/**
	 * Performs the server request off the calling thread so getFormasPagoFromERP can apply its
	 * timeout.
	 */
	private static class GetFormasPagoFromERP implements Callable<TJSONArray> {
		public GetFormasPagoFromERP(){
				super();
		}

		@Override
		public TJSONArray call() throws Exception {
				Thread.sleep(0);
	    		String err = "";
				
				try {
				DSProxy.TGesLanERPMobileServerMethods.GetFormasPagoJSONReturns ret;
				
				try {
					ret = ERPMobile.ServerMethods.GetFormasPagoJSON(ERPMobile.getJSONLoginDevice(), err);		
				}catch (DBXException e) {
	    			try {
	    				// A session-expired message triggers exactly one more call with freshly
	    				// obtained login data. Other server errors propagate with their message.
	    				if (e.getMessage().toLowerCase().contains("session has expired"))
	    				{
	    					ret = ERPMobile.ServerMethods.GetFormasPagoJSON(ERPMobile.getJSONLoginDevice(), err);
	    				}else {
	    					throw new Exception(e.getMessage());
	    				}		    					
					}catch (Exception e1){
						throw new Exception(e1.getMessage());
					}	    			
	    		}	
				
				// An error text returned by the server counts as a failure even when the call
				// itself did not throw.
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}
				
				TJSONArray ventas = ret.returnValue;
				int numclientes = 0;
				if (ventas != null) {
					numclientes = ventas.size();
				}
				
				// May return null when the server sends no array. The caller's size() call then
				// throws, and the import returns -1.
				return ventas;
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
		}
	}
}

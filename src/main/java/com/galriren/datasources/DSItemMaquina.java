/*
 * Keeps the local SQLite table rep_item_maquina of items keyed by id_ and tipo_, and reads it back
 * as TItemMaquina objects, spinner entries or list-row maps. getItemMaquinaFromERP fills it: it
 * runs GetItemMaquinaFromERP on a single-thread executor and waits up to 60 seconds for the
 * server's JSON array. Then, in one transaction, it deletes every row and inserts each parsed item
 * through saveItemMaquina. Each instance uses the database handle read from ERPMobile.database
 * when it was constructed. The read methods catch query errors, report them by toast or log, and
 * return an empty object or null.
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
import com.galriren.clases.TItemMaquina;
import com.galriren.clases.TMagnitud;
import com.galriren.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSItemMaquina {
	/**
	 * Copied from ERPMobile.database in the constructor, so a later change to that static field is
	 * not seen by an instance that already exists.
	 */
	private SQLiteDatabase database;	

	public DSItemMaquina() {
		super();
		database = ERPMobile.database;
	}
 	
	
	/**
	 * Runs on the executor thread and asks the server for the item array. It retries once when the
	 * DBXException message contains "session has expired", in any case. Any other failure, or a
	 * non-empty ret.error, becomes a plain Exception that carries only the message.
	 */
	private static class GetItemMaquinaFromERP implements Callable<TJSONArray> {
		@Override
		public TJSONArray call() throws Exception {						
			Thread.sleep(0);			
			TJSONArray JSONItemsMaquinas = new TJSONArray();
			DSProxy.TGesLanERPMobileServerMethods.GetMaquinasItemsVariosJSONReturns ret = null;

    	    // Java strings are immutable, so the call cannot fill err; server errors are read from
    	    // ret.error instead.
    	    String err="";
    	    try 
    	    {
    	    	try
        	    {
    	    		ret = ERPMobile.ServerMethods.GetMaquinasItemsVariosJSON(ERPMobile.getJSONLoginDevice(),err);
        	    }catch (DBXException e) {
					// Si la sesión ha caducado, se reintenta una vez
                	 if (e.getMessage().toLowerCase().contains("session has expired"))
                	 {
                	     // The retry sits outside the inner try, so if it fails again the
                	     // exception goes to the outer catch and is rethrown by message only.
                	     ret = ERPMobile.ServerMethods.GetMaquinasItemsVariosJSON(ERPMobile.getJSONLoginDevice(),err);
                	 }else
                		 throw new Exception (e.getMessage());
 				}
        	    if (!ret.error.isEmpty())
        	    	throw new Exception (ret.error);
        	    
        	    JSONItemsMaquinas = ret.returnValue;
    	    }catch (Exception e)
    	    {
    	    	// Rewrapping drops the original exception type and stack trace; the caller sees
    	    	// only the text.
    	    	throw new Exception(e.getMessage());
    	    }
			return JSONItemsMaquinas;
		}
	}
		
		
	
	/**
	 * Each column maps to itself. Because the queries pass a null projection, SQLiteQueryBuilder
	 * selects exactly these seven columns.
	 */
	private HashMap<String, String> hashmapItemMaquina () {
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		mColumnMap.put("id_", "id_");
		mColumnMap.put("tipo_", "tipo_");
		mColumnMap.put("descripcion", "descripcion");
		mColumnMap.put("magnitud_", "magnitud_");
		mColumnMap.put("coste", "coste");
		mColumnMap.put("tarifa", "tarifa");
		mColumnMap.put("observaciones", "observaciones");
		return mColumnMap;
	}
	

	/**
	 * Resolves magnitud_ to a full TMagnitud through DSMagnitud.loadMagnitud, which is one extra
	 * lookup per row. Any exception is swallowed, so the fields set before the failure keep their
	 * values and the rest keep their defaults; for example, a failure on tipo_ leaves only id_
	 * filled.
	 */
	private TItemMaquina cursorToItemMaquina(Cursor cursor) {
		TItemMaquina tItemMaquina = new TItemMaquina();
		try
		{
			tItemMaquina.setId_(cursor.getString(cursor.getColumnIndex("id_")));
			tItemMaquina.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
			tItemMaquina.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
			DSMagnitud dsMagnitud = new DSMagnitud();
			tItemMaquina.setMagnitud(dsMagnitud.loadMagnitud(cursor.getString(cursor.getColumnIndex("magnitud_"))));
			tItemMaquina.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
			tItemMaquina.setTarifa(cursor.getDouble(cursor.getColumnIndex("tarifa")));
			tItemMaquina.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
		}catch (Exception e)
		{
			
		}

		return tItemMaquina;
	}


	/**
	 * insertOrThrow raises on any insert failure. The catch turns that into a toast and a false
	 * result.
	 */
	public boolean saveItemMaquina (TItemMaquina tItemMaquina) {
		boolean guardado = true;
		try
		{			
			ContentValues nuevoRegistro = new ContentValues();
			// Asociamos el valor a cada columna  
		    nuevoRegistro.put("id_", tItemMaquina.getId_());
		    nuevoRegistro.put("tipo_", tItemMaquina.getTipo_());
		    nuevoRegistro.put("descripcion", tItemMaquina.getDescripcion());
		    // A null magnitude throws here, which is caught below, and the row is not saved.
		    nuevoRegistro.put("magnitud_", tItemMaquina.getMagnitud().getMagnitud_());
		    nuevoRegistro.put("coste", tItemMaquina.getCoste());
		    nuevoRegistro.put("tarifa", tItemMaquina.getTarifa());
		    nuevoRegistro.put("observaciones", tItemMaquina.getObservaciones());

		    String table = "rep_item_maquina";
		    database.insertOrThrow(table, null, nuevoRegistro);			
		}catch (Exception e)
		{
			ERPMobile.mostrarToastDesdeThread("Error guardando item-maquina : " + e.getMessage());
			guardado = false;
		}
		return guardado;		
	}
	
	/**
	 * Finds one item by the pair id_ and tipo_. If no row matches or the query fails, it returns a
	 * fresh empty TItemMaquina, so a miss can only be told apart from a real item by looking at
	 * its fields.
	 */
	public TItemMaquina loadItemMaquina (String id_, int tipo_) {
		TItemMaquina tItemMaquina = new TItemMaquina();
		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		
		try
		{
			mColumnMap = hashmapItemMaquina();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "rep_item_maquina";
			queryBuilder.setTables(table);
			// String.valueOf on a null id_ gives the text "null", which is then escaped and
			// matched as a literal. tipo_ is an int, so it is concatenated without quoting.
			queryBuilder.appendWhere("id_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(id_)) + " and tipo_ = " +  tipo_ ); 
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			// Only the first matching row is read; any others with the same pair are ignored.
			if (cursor.moveToFirst())
			{
				tItemMaquina = cursorToItemMaquina(cursor);				
			}else
			{
				tItemMaquina = new TItemMaquina();
			}
			cursor.close();
		}
		catch (Exception e )
		{
			ERPMobile.mostrarToastDesdeThread("Error cargando item-maquina de reparacion: " + e.getMessage());
			tItemMaquina = new TItemMaquina();
		}
		return tItemMaquina;
	}
	
	
	
	/**
	 * Builds spinner entries (key id_, text descripcion) for one tipo_, sorted by id_ ascending. A
	 * non-empty primerElemento such as "-- none --" goes first with an empty key. primerElemento
	 * must not be null, because equals is called on it before the try.
	 */
	public ArrayList<SpinnerUtils> loadItemsMaquinas(int tipo_, String primerElemento) {
		ArrayList<SpinnerUtils> alistItemMaquina = new ArrayList<SpinnerUtils>();
		
		if (!primerElemento.equals(""))
			alistItemMaquina.add(new SpinnerUtils("",primerElemento));

		try
		{
			HashMap<String,String> mColumnMap = new HashMap<String,String>();
			mColumnMap.put ("id_", "id_" );
			mColumnMap.put ("descripcion", "descripcion");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "rep_item_maquina";
			queryBuilder.setTables(table);
			queryBuilder.appendWhere("tipo_ = " +  tipo_  );
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = "id_ ASC" ;
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			// On an empty result isAfterLast is already true, so the loop does not run and only
			// the optional leading entry is returned.
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {	
				String key = cursor.getString(cursor.getColumnIndex("id_" ));
				String value = cursor.getString(cursor.getColumnIndex("descripcion" ));
				alistItemMaquina.add (new SpinnerUtils(key, value));			
				cursor.moveToNext();
			}
			// Cerramos el cursor		
			cursor.close();	
		}
		catch (Exception e )
		{
			ERPMobile.mostrarToastDesdeThread("Error cargando spinner de item-maquina: " + e.getMessage());
			// On a query error the whole list, including the leading entry, is replaced by null.
			alistItemMaquina = null;
		}
		return alistItemMaquina;
	}

	/**
	 * Produces one map per item of type iTipo, ordered by id_. The text under KEY_IZQ_ARRIBA is
	 * the magnitude name, the tarifa formatted with ERPMobile.doble2dec, and a euro sign.
	 * KEY_ID_TXT and KEY_IZQ_ABAJO are always empty.
	 */
	public ArrayList<HashMap<String,String>> getItemsMaquinas(int iTipo) {

	    ArrayList<HashMap<String,String>> listaEntidades = new ArrayList<HashMap<String,String>>();
	    
	    try
		{
	    	HashMap<String,String> mColumnMap = new HashMap<String,String>();
			DSMagnitud dsMagnitud = new DSMagnitud();
			
			mColumnMap.put("id_", "id_");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("magnitud_", "magnitud_");
			mColumnMap.put("tarifa", "tarifa");
			mColumnMap.put("coste", "coste");
		
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " rep_item_maquina ";

			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("tipo_ = " + iTipo);
			queryBuilder.setProjectionMap(mColumnMap);
			
			String orderBy = " id_ ";
		
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("KEY_ID", cursor.getString(cursor.getColumnIndex("id_")));
				item.put("KEY_ID_TXT", "");
				item.put("KEY_TXT", cursor.getString(cursor.getColumnIndex("descripcion")));
				double dTarifa = 0;
				// tarifa is read as text and parsed, so a null or non-numeric value such as "abc"
				// becomes 0.
				try{dTarifa = Double.parseDouble(cursor.getString(cursor.getColumnIndex("tarifa")));}catch (Exception e){dTarifa=0;}
				try
				{
					final String sMagnitud = cursor.getString(cursor.getColumnIndex("magnitud_"));
					// A null magnitud_ throws on isEmpty; the catch below gives it the same empty
					// label as an empty string.
					if (!sMagnitud.isEmpty()){
						TMagnitud Magnitud = dsMagnitud.loadMagnitud(sMagnitud);
						String sTexto = Magnitud.getNombre() + ": " + ERPMobile.doble2dec.format(dTarifa) + " €" ;						
						item.put("KEY_IZQ_ARRIBA", sTexto);
					}else{
						item.put("KEY_IZQ_ARRIBA", "");
					}
				}catch(Exception e)
				{
					item.put("KEY_IZQ_ARRIBA", "");
				}
				item.put("KEY_IZQ_ABAJO", "");
				
				listaEntidades.add(item);
				cursor.moveToNext();
			}
			// Cerramos el cursor		
			cursor.close();		            
		}catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSOrdenReparacion:getItemsMaquinas ", e);
			// Callers get null rather than a partial list when the query or loop fails outside the
			// inner catches.
			listaEntidades = null;
		}

		return listaEntidades;		
	}

	/**
	 * Returns the number of items that were parsed and passed to saveItemMaquina, or -1 if the
	 * fetch failed, timed out, or the transaction threw. saveItemMaquina reports insert errors by
	 * returning false, so those items are still counted.
	 */
	public int getItemMaquinaFromERP() {
		int ret = 0;
				
		FutureTask<TJSONArray> ftItemMaquinaFromERP = new FutureTask<TJSONArray>(new GetItemMaquinaFromERP());
		ExecutorService es = Executors.newSingleThreadExecutor();			
		es.submit(ftItemMaquinaFromERP);
		try 
		{
			// Blocks the calling thread for up to 60 seconds. A timeout throws before
			// beginTransaction, so the table is left untouched.
			TJSONArray JSONItemsMaquinas = ftItemMaquinaFromERP.get(60, TimeUnit.SECONDS);
			database.beginTransaction();
			try {
			// The delete and the inserts share one transaction. If setTransactionSuccessful is not
			// reached, endTransaction rolls back and the old rows remain. A failing item is caught
			// inside the loop and skipped without undoing the others.
			database.execSQL("DELETE FROM rep_item_maquina;");
			for (int i=0; i< JSONItemsMaquinas.size(); i++)
			{
				try
				{
					TJSONObject JSONItemMaquina = JSONItemsMaquinas.getJSONObject(i);
					TItemMaquina tItemMaquina = new TItemMaquina();
					tItemMaquina.itemMaquinaFromJSONObject(JSONItemMaquina);
					// Insertamos el item-maquina leido del ERP
					saveItemMaquina(tItemMaquina);												
					ret++;
				}catch (Exception e)
				{
					Log.e("ERPMobile", "Error almacenando item-maquina: " + e.getMessage());
				}						
			}
			database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e)
		{
			Log.e("ERPMobile", "Error importando item-maquina: " + e.getMessage());
			ret = -1;
		}
		// shutdown does not interrupt a task that is still running, so after a timeout the worker
		// thread can keep waiting on the server.
		es.shutdown();
		return ret;
	}

}

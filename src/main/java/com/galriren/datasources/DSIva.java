/*
 * Stores rows of the iva table (iva_ code, iva, rec) and returns them as a full list, a single
 * lookup or spinner data. getIvasFromERP fetches the server array on a single-thread executor and
 * waits up to 60 seconds. In one transaction it then either clears the table first or replaces
 * each incoming code row by row. It inserts through saveIva and saves the code flagged iva_rep in
 * preferences. Each instance uses ERPMobile.database as captured at construction.
 */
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
import com.galriren.clases.TIva;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSIva {

	private SQLiteDatabase database;	

	public DSIva() {
		super();
		database = ERPMobile.database;
	}
 	
	/**
	 * Reads every row with no filter and no ORDER BY. Unlike the other reads there is no try, so
	 * query errors reach the caller.
	 */
	public List<TIva> getIvas () {
		List<TIva> ListaIvas = new ArrayList<TIva>();

		String[] columnas = {"iva_","iva","rec"};
		Cursor cursor = database.query("iva", columnas, null, null, null, null, null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	TIva iva = cursorToTIva(cursor);
	        ListaIvas.add(iva);
	        cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
		
		return ListaIvas;
	}
	
	private TIva cursorToTIva(Cursor cursor) {
	    TIva iva = new TIva();
	    iva.setIva_(cursor.getInt(cursor.getColumnIndex("iva_")));
	    iva.setIva(cursor.getDouble(cursor.getColumnIndex("iva")));
	    iva.setRec(cursor.getDouble(cursor.getColumnIndex("rec")));
	    return iva;
	}
		
	/**
	 * SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so guardado
	 * stays true in that case; only thrown exceptions give false.
	 */
	public boolean saveIva (TIva iva) {
		boolean guardado = true;
		try
		{			
			ContentValues nuevoIva = new ContentValues();
			// Asociamos el valor a cada columna  
		    nuevoIva.put("iva_", iva.getIva_());
		    nuevoIva.put("iva", iva.getIva());
		    nuevoIva.put("rec", iva.getRec());
		    String table = "iva" ;
		    database.insert(table, null, nuevoIva);			
		}catch (Exception e)
		{
			ERPMobile.mostrarToastDesdeThread("Error guardando tipo de iva: " + e.getMessage());
			guardado = false;
		}
		return guardado;		
	}
		
	/**
	 * Has three outcomes the caller must tell apart: a filled TIva when found, a TIva with iva_
	 * set to -1 when missing, and null when the query throws.
	 */
	public TIva loadIva (int iva_) {
		TIva iva = new TIva();
		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		
		try
		{
			mColumnMap.put("iva_", "iva_");
		    mColumnMap.put("iva", "iva");
		    mColumnMap.put("rec", "rec");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("iva" );
			queryBuilder.appendWhere("iva_ = " + iva_ ) ;
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = " iva_ ASC ";
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			
			if (cursor.moveToFirst())
			{
				iva.setIva_(cursor.getInt(cursor.getColumnIndex("iva_")));
				iva.setIva(cursor.getDouble(cursor.getColumnIndex("iva")));
				iva.setRec(cursor.getDouble(cursor.getColumnIndex("rec")));
			}else
				iva.setIva_(-1);
			cursor.close();
		}
		catch (Exception e )
		{
			ERPMobile.mostrarToastDesdeThread("Error cargando tipo de iva: " + e.getMessage());
			iva = null;
		}
		return iva;
	}
	
	/**
	 * When primerElemento is non-empty, a placeholder with iva_, iva and rec all -1 is added
	 * first; the primerElemento text itself is not stored. On error it shows a Toast directly,
	 * which needs a thread with a Looper, and returns the entries gathered so far rather than
	 * null.
	 */
	public ArrayList<TIva> getIvasParaSpinner(String primerElemento)	{
		ArrayList<TIva> listaIvas = new ArrayList<TIva>();
		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		
		if (!primerElemento.equals(""))
		{
			TIva Iva = new TIva();
			Iva.setIva_(-1);
			Iva.setIva(-1);
			Iva.setRec(-1);
			listaIvas.add(Iva);
		}

		try
		{
			mColumnMap.put("iva_", "iva_");
		    mColumnMap.put("iva", "iva");
		    mColumnMap.put("rec", "rec");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " iva ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = " iva_ ";
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TIva Iva = new TIva();
				Iva.setIva_(cursor.getInt(cursor.getColumnIndex("iva_")));
				Iva.setIva(cursor.getDouble(cursor.getColumnIndex("iva")));
				Iva.setRec(cursor.getDouble(cursor.getColumnIndex("rec")));
				listaIvas.add(Iva);
				// Move to the next cursor.
				cursor.moveToNext();
			}
			// Cerramos el cursor		
			cursor.close();
		}catch (Exception e)
		{
			Toast toast = Toast.makeText(ERPMobile.context,"Error cargando Ivas: " + e.getMessage(),Toast.LENGTH_SHORT);
			toast.show();
		}
		
		return listaIvas;
	}

	/**
	 * Uses the same single retry on "session has expired" as the other server calls. It can return
	 * null when returnValue is null.
	 */
	private static class GetIvasFromERP implements Callable<TJSONArray> {

		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);		
			String err="";
			DSProxy.TGesLanERPMobileServerMethods.GetIvasJSONReturns ret = null;			
			
			TJSONArray JSONIvas = null;
    	    try 
    	    {
    	    	try 
    	    	{
    				ret = ERPMobile.ServerMethods.GetIvasJSON(ERPMobile.getJSONLoginDevice(),err);
    			}catch (DBXException e) {
    				// Si la sesión ha caducado, se reintenta una vez
    				if (e.getMessage().toLowerCase().contains("session has expired"))
              	 	{
              	     		ret = ERPMobile.ServerMethods.GetIvasJSON(ERPMobile.getJSONLoginDevice(),err);
              	 	}else
              				throw new Exception (e.getMessage());    				
    			}
    			if (!ret.error.isEmpty())
    				throw new Exception (ret.error);
    			
    			if ((JSONIvas = ret.returnValue)!=null)
    			{
    				 JSONIvas.size(); 
    			}
    	    }catch (Exception e)
    	    {
    	    	throw new Exception(e.getMessage());
    	    }		
			return JSONIvas;
		} 
	}
	
	/**
	 * With bEliminarArticulos true, all rows are deleted once before the import. With false, each
	 * incoming code is deleted just before it is inserted, so codes the server no longer sends are
	 * kept. Returns the count of processed items, or -1.
	 */
	public int getIvasFromERP(boolean bEliminarArticulos) { 
		int ret = 0;		
		boolean enTransaccion = false;
				
		FutureTask<TJSONArray> futureTaskIvasFromERP = new FutureTask<TJSONArray>(new GetIvasFromERP());		
		ExecutorService es = Executors.newSingleThreadExecutor();			
		es.submit(futureTaskIvasFromERP);	
		try 
		{		
			// A null array makes size() throw below. That skips setTransactionSuccessful, so the
			// finally block rolls back and the result is -1.
			TJSONArray JSONIvas =  futureTaskIvasFromERP.get( 60, TimeUnit.SECONDS );	
			
			database.beginTransaction();
			// Records that beginTransaction ran, so the finally block ends a transaction only if
			// one exists; a timeout in get skips both steps.
			enTransaccion = true;
			if (bEliminarArticulos)
			{
				// SQLite table names ignore case, so IVA refers to the same table as iva.
				database.execSQL("DELETE FROM IVA;");
			}
			
			for (int i=0; i< JSONIvas.size(); i++)
			{
				try
				{
					TJSONObject JSONIva = JSONIvas.getJSONObject(i);						
				
					TIva iva = new TIva();
					iva.ivaFromJSONObject(JSONIva);
					if (!bEliminarArticulos){
						database.execSQL("DELETE FROM iva where iva_ = " + iva.getIva_() + ";");
					}
					saveIva(iva);				
					
					// A value of S, checked after trimming and in any case (for example " s "),
					// stores this iva_ under the key_iva_rep preference. If several rows are
					// flagged, the last one processed wins.
					if (JSONIva.get("iva_rep") != null){
						if (JSONIva.getString("iva_rep").toUpperCase().trim().equals("S")){
							final String key = ERPMobile.context.getResources().getString(R.string.key_iva_rep);
							ERPMobile.setIntPref(ERPMobile.bdPrefs, key, iva.getIva_());
						}
					}
					
					ret ++;
						
				}catch (Exception e)
				{
					Log.e("ERPMobile", "Error almacenando tipo de iva: " + e.getMessage());
				}									
			}
		database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error importando tipos de iva: " + e.getMessage());
			ret = -1;
		}
		finally
		{
			if (enTransaccion)
				database.endTransaction();
		}
		// As with the other import, shutdown leaves a still-running server call to finish on its
		// own thread.
		es.shutdown();
	return ret;
	}

}

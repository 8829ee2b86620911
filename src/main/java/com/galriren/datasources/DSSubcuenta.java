/*
 * Keeps a local SQLite table of client subaccounts in step with a remote server, keyed by the pair
 * cliente_ and numero_. Server calls run as Callables on a single-thread executor, and the caller
 * waits up to 60 seconds for the result. Fetched rows are inserted or overwritten locally, while
 * the modificado flag on each local row decides whether an import may overwrite it and which
 * server call sends it back (1 goes to the save call, 2 to the update call). All methods share the
 * one database handle and usually turn failures into return values such as false, -1, 0, null or
 * an empty list, after logging or showing a toast.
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
import com.galriren.clases.TSubcuenta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSSubcuenta {
	
	/**
	 * Copied from the shared static when the instance is created, so a handle reassigned later is
	 * not seen by an instance that already exists.
	 */
	private SQLiteDatabase database = ERPMobile.database;
    
	/**
	 * Returns how many received rows went through the insert, update or skip step without an
	 * exception, or -1 if the fetch failed or timed out. For example, with 3 rows where one throws
	 * while being stored, the result is 2.
	 */
	public int getSubcuentasClienteFromERP(int cliente_){
		int ret = 0;
        
    	FutureTask<TJSONArray> futureTaskDataFromERP =
    			new FutureTask<TJSONArray>(new GetSubcuentasClienteFromERP(cliente_));
    	
        // A new executor is made on each call and shut down after the wait, so the fetch runs off
        // the calling thread but the caller still blocks on the result.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        
        try{
        	// A null array from the server makes size() throw here, and the outer catch then
        	// reports -1.
        	TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
        	for(int i=0; i<JSONArrayData.size(); i++){
        		try{
	        		TJSONObject JSONData = JSONArrayData.getJSONObject(i);
	        		
	        		TSubcuenta Subcuenta = new TSubcuenta();
	    			Subcuenta.subcuentaFromJSONObject(JSONData);
	    			
	    			// Uses the existence check rather than loadSubcuenta, because loadSubcuenta
	    			// returns an empty object, not null, when no row matches.
	    			boolean bExiste = existeSubcuenta(Subcuenta.getCliente_(),Subcuenta.getNumero_());
	    			if (!bExiste){
	    				saveSubcuenta(Subcuenta);
	    			}
	    			else {
	    				// Rows already in the local table are overwritten only when the local
	    				// row has modificado 0. Any other value is reported and skipped.
	    				if (bExiste && loadSubcuenta(Subcuenta.getCliente_(),Subcuenta.getNumero_()).getModificado() == 0){
	    					// Overwrites every column except the key, including modificado, which
	    					// takes the incoming value.
	    					updateSubcuenta(Subcuenta);
	    				}
	    				else{
	    					String mensaje = 
	    							"No se ha importado la subcuenta " + Subcuenta.getNumero_() + " del cliente "+ Subcuenta.getCliente_() +" porque esta modificado en ERPMobile.";
	    					Log.e("ERPMobile",mensaje);
		    				ERPMobile.mostrarToastDesdeThread(mensaje);
	    				}
	    				
	    			}
	    			// Rows skipped because they were modified locally are still counted, so the
	    			// total is not the number of rows written.
	    			ret++;
        		}
    			catch(Exception ex){
    				Log.e("ERPMobile","Error almacenando subcuentas: ", ex);
    			}
        	}
        }
        catch(Exception e){
        	// Any count reached before the failure is dropped in favour of -1.
        	ret = -1;
        	Log.e("ERPMobile","Error importando subcuentas",e);
        }
        es.shutdown();        
        
		return ret;
	}
	/**
	 * Inserts one row. Returns false on any error, such as a duplicate key rejected by
	 * insertOrThrow, and shows a toast.
	 */
	public boolean saveSubcuenta(TSubcuenta Subcuenta){
		boolean guardado = false;
		try {
			// Set before the insert so that only the catch block can turn it to false.
			guardado = true;
	
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("cliente_",Subcuenta.getCliente_());
			nuevoRegistro.put("numero_",Subcuenta.getNumero_());
			nuevoRegistro.put("descripcion",Subcuenta.getDescripcion());
			nuevoRegistro.put("nif", Subcuenta.getNif());
			nuevoRegistro.put("direccion",Subcuenta.getDireccion());			
			nuevoRegistro.put("poblacion",Subcuenta.getPoblacion());
			// Provincia and pais ids that are not positive are stored as 0, so a row never holds a
			// negative id for these columns.
			if (Subcuenta.getProvincia().getProvincia_()>0)
				nuevoRegistro.put("provincia_",Subcuenta.getProvincia().getProvincia_());
			else
				nuevoRegistro.put("provincia_", 0);
			if (Subcuenta.getPais().getPais_()>0) 
				nuevoRegistro.put("pais_", Subcuenta.getPais().getPais_());
			else
				nuevoRegistro.put("pais_", 0);
			
			nuevoRegistro.put("cpostal", Subcuenta.getCpostal());
			nuevoRegistro.put("tlffijo", Subcuenta.getTlffijo());
			nuevoRegistro.put("tlfmovil", Subcuenta.getTlfmovil());
			nuevoRegistro.put("email", Subcuenta.getEmail());
			
			nuevoRegistro.put("observaciones", Subcuenta.getObservaciones());
			// Unlike provincia and pais, the ruta id is stored exactly as the object holds it.
			nuevoRegistro.put("ruta_",Subcuenta.getRuta().getRuta_());
			nuevoRegistro.put("referencia",Subcuenta.getReferencia());			
			nuevoRegistro.put("lon",Subcuenta.getLon());
			nuevoRegistro.put("lat",Subcuenta.getLat());
			
			nuevoRegistro.put("modificado",Subcuenta.getModificado());
			
			database.insertOrThrow("subcuenta", null, nuevoRegistro);
		}
		catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error guardando subcuenta: " + e.getMessage());
			Log.e("ERPMobile","Error guardando subcuenta",e);
			guardado = false;
		}
		return guardado;
	}
	/**
	 * Returns a filled object when the key matches, an empty new TSubcuenta when it does not, and
	 * null only if an exception is thrown.
	 */
	public TSubcuenta loadSubcuenta(int cliente_,int numero_){
		TSubcuenta Subcuenta = new TSubcuenta();
		// With a projection map set and a null projection, the query builder selects every column
		// named in the map. The identity entries here therefore fix the column list.
		HashMap<String,String> mColumnMap = new HashMap<String, String>();
		try{
			mColumnMap.put("cliente_","cliente_");
			mColumnMap.put("numero_","numero_");
			mColumnMap.put("descripcion","descripcion");
			mColumnMap.put("nif", "nif");
			mColumnMap.put("direccion","direccion");
			mColumnMap.put("poblacion","poblacion");
			mColumnMap.put("provincia_", "provincia_");
			mColumnMap.put("pais_", "pais_");
			mColumnMap.put("cpostal", "cpostal");
			mColumnMap.put("tlffijo", "tlffijo");
			mColumnMap.put("tlfmovil", "tlfmovil");
			mColumnMap.put("email", "email");
			mColumnMap.put("observaciones","observaciones");
			mColumnMap.put("ruta_",	"ruta_");
			mColumnMap.put("referencia","referencia");			
			mColumnMap.put("lon",	"lon");
			mColumnMap.put("lat",	"lat");
			mColumnMap.put("modificado","modificado");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" subcuenta ");
			queryBuilder.appendWhere("cliente_ = " + cliente_ + " and numero_ = " + numero_);
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(database,null,null,null,null,null," cliente_ ASC, numero_ ASC ");
			
			if (cursor.moveToFirst()){
				Subcuenta.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
				Subcuenta.setNumero_(cursor.getInt(cursor.getColumnIndex("numero_")));
				Subcuenta.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
				Subcuenta.setNif(cursor.getString(cursor.getColumnIndex("nif")));
				Subcuenta.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
				Subcuenta.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
				
				// Provincia, pais and ruta are turned back into full objects through their own
				// data sources, so one load issues several further queries.
				DSProvincia dsProvincia = new DSProvincia();
				Subcuenta.setProvincia(dsProvincia.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));
				
				DSPais dsPais = new DSPais();
				Subcuenta.setPais(dsPais.loadPais(cursor.getInt(cursor.getColumnIndex("pais_"))));
				
				Subcuenta.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
				Subcuenta.setTlffijo(cursor.getString(cursor.getColumnIndex("tlffijo")));
				Subcuenta.setTlfmovil(cursor.getString(cursor.getColumnIndex("tlfmovil")));
				Subcuenta.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				Subcuenta.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				
				DSRuta dsRuta = new DSRuta();
				// ruta_ is read as a string here, while provincia_ and pais_ are read as ints.
				Subcuenta.setRuta(dsRuta.loadRuta(cursor.getString(cursor.getColumnIndex("ruta_"))));
				
				Subcuenta.setReferencia(cursor.getString(cursor.getColumnIndex("referencia")));
				Subcuenta.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
				Subcuenta.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
			
				Subcuenta.setModificado(cursor.getInt(cursor.getColumnIndex("modificado")));
			}
			cursor.close();
		}
		catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error en DSSubcuenta::loadSubcuenta: " + e.getMessage());
			Log.e("ERPMobile","Error en DSSubcuenta::loadSubcuenta", e);
			Subcuenta = null;
		}
		return Subcuenta;
	}
	/**
	 * Reads only the numero_ values for the client and then loads each row fully with
	 * loadSubcuenta, one extra query per row. Rows whose load returns null are left out.
	 */
	public ArrayList<TSubcuenta> loadSubcuentas(int cliente_){
		ArrayList<TSubcuenta> Subcuentas = new ArrayList<TSubcuenta>();
		HashMap<String,String> mColumnMap = new HashMap<String, String>();
		try{
			mColumnMap.put("cliente_","cliente_");
			mColumnMap.put("numero_","numero_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" subcuenta ");
			queryBuilder.appendWhere("cliente_ = " + cliente_);
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(database,null,null,null,null,null," numero_ ASC ");
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TSubcuenta Subcuenta = new TSubcuenta();
				Subcuenta = null;
				
				int numero_ = cursor.getInt(cursor.getColumnIndex("numero_"));
				
				Subcuenta = loadSubcuenta(cliente_,numero_);
				if (Subcuenta != null)
					Subcuentas.add(Subcuenta);
								
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e){
			Log.e("ERPMobile","Error en DSSubcuenta::loadSubcuentas", e);
			// On error the list is replaced with an empty one, so rows loaded before the failure
			// are dropped.
			Subcuentas = new ArrayList<TSubcuenta>();
		}
		return Subcuentas;
	}
	/**
	 * Returns true even when no row matches, because the count that update returns is not checked.
	 */
	public boolean updateSubcuenta(TSubcuenta Subcuenta){
		boolean guardado = true;
		try {
			ContentValues updateRegisto = new ContentValues();
			
			//no se actualizan los campos Subcuenta.[cliente_, numero_]
			updateRegisto.put("descripcion", Subcuenta.getDescripcion());
			updateRegisto.put("nif", Subcuenta.getNif());
			updateRegisto.put("direccion", Subcuenta.getDireccion());
			updateRegisto.put("poblacion", Subcuenta.getPoblacion());
			// Unlike saveSubcuenta, the provincia and pais ids are written as they are, without
			// mapping non-positive values to 0.
			updateRegisto.put("provincia_", Subcuenta.getProvincia().getProvincia_());
			updateRegisto.put("pais_", Subcuenta.getPais().getPais_());
			updateRegisto.put("cpostal", Subcuenta.getCpostal());
			updateRegisto.put("tlffijo", Subcuenta.getTlffijo());
			updateRegisto.put("tlfmovil", Subcuenta.getTlfmovil());
			updateRegisto.put("email", Subcuenta.getEmail());
			updateRegisto.put("observaciones", Subcuenta.getObservaciones());
			updateRegisto.put("ruta_", Subcuenta.getRuta().getRuta_());
			updateRegisto.put("referencia", Subcuenta.getReferencia());
			updateRegisto.put("lon",Subcuenta.getLon());
			updateRegisto.put("lat",Subcuenta.getLat());
			
			updateRegisto.put("modificado", Subcuenta.getModificado());
			
			
			String where = "cliente_ = " + Subcuenta.getCliente_() + " and numero_ = " + Subcuenta.getNumero_();
			String table = "subcuenta";
			database.update(table, updateRegisto, where, null);
		}
		catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error actualizando subcuenta: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	/**
	 * Writes only the coordinates and marks the row for export. For example, modificado 0 becomes
	 * 2, while 1 stays 1 so the row still goes through the save path.
	 */
	public boolean updateLonLat(int iCliente_, int iSubcuenta_, float fLon, float fLat){
		boolean update = true;
		try{
			// If no row matches, this returns an empty object and the update below then affects no
			// rows.
			TSubcuenta Subcuenta = loadSubcuenta(iCliente_, iSubcuenta_);
			
			ContentValues updateSubcuenta = new ContentValues();
			
			updateSubcuenta.put("lon", fLon);
			updateSubcuenta.put("lat", fLat);
			if (Subcuenta.getModificado() != 1)
				updateSubcuenta.put("modificado", 2);
			
			String whereCli = "cliente_ = " + iCliente_ + " and numero_ = " + iSubcuenta_;
			String table = "subcuenta";
			database.update(table,updateSubcuenta,whereCli,null);
		}
		catch (Exception e){
			Log.e("ERPMobile","Error en DSSubcuenta::updateLonlat", e);
			update = false;
		}
		return update;
	}
	/**
	 * Returns the lowest unused numero_ above 100000000 for the client, or 0 on error. For
	 * example, with 100000001, 100000002 and 100000004 present, i advances through the first two
	 * matches, misses at 100000004, and 100000003 is returned. With no rows, it returns 100000001.
	 */
	public int nuevoCodigoSubcuenta(int cliente_){
		int cod=0;
		int i = 100000001;
		try{
			Cursor cursor = database.rawQuery(
				"select numero_ from subcuenta where cliente_= " + cliente_ + " and numero_>100000000 order by numero_",null);
			
			// primer número libre a partir de 100000001
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				if (i == cursor.getInt(0)){
					i = i + 1;
					cursor.moveToNext();
				}
				else{
					// Moving to the last row and then one step past it ends the loop as soon as a
					// gap is found.
					cursor.moveToLast();
					cursor.moveToNext();
				}
			}
			cursor.close();
			cod = i;
		}
		catch(Exception ex){
			Log.e("ERPMobile","Error obteniendo número de documento: ", ex);
		}
		return cod;
	}
	/**
	 * A query error also yields false, so the caller cannot tell a missing row from a failed
	 * check.
	 */
	public boolean existeSubcuenta(int cliente_, int numero_){
		boolean existe = false;
		HashMap<String,String> mColumnMap = new HashMap<String, String>();
		try{
			mColumnMap.put("cliente_","cliente_");
			mColumnMap.put("numero_","numero_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			queryBuilder.setTables(" subcuenta ");
			queryBuilder.appendWhere("cliente_ = " + cliente_ + " and numero_ = " + numero_);
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(database,null,null,null,null,null,null);
			if (cursor.moveToFirst())
				existe = true;
				
			cursor.close();
		}
		catch (Exception e){
			Log.e("ERPMobile","Error comprobando existencia de subcuenta de cliente: ",e);
			existe = false;
		}
		return existe;
	}
	
	/**
	 * On success, entry 0 holds the server's return value as text and entry 1 is empty. On failure
	 * or timeout, they hold "-1" and the exception message.
	 */
	public String[] putSubcuentaToERP(TSubcuenta Subcuenta){
		String[] datosRetorno = new String[2];
		
    	FutureTask<String[]> ftSubcuentaToERP =
    			new FutureTask<String[]>(new ExportarSubcuenta(Subcuenta));
    	
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(ftSubcuentaToERP);
        
        try{
	    	// The future's array replaces the local one. If modificado is neither 1 nor 2, both
	    	// entries come back null.
	    	datosRetorno = ftSubcuentaToERP.get(60, TimeUnit.SECONDS);
        }
        catch (Exception e){
        	datosRetorno[0] = "-1";
        	datosRetorno[1] = e.getMessage();
        }
        executorService.shutdown();
		return datosRetorno;
	}
	/**
	 * Checks every client, not one. It is true if any row has modificado 1 or 2, meaning it is
	 * waiting to be sent.
	 */
	public boolean haySubcuentasPorExportar(){
		boolean bHaySubcta = false;
		HashMap<String,String> mColumnMap = new HashMap<String, String>();
		try{
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("numero_", "numero_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = " subcuenta ";
			queryBuilder.setTables(table);
			
			queryBuilder.appendWhere(" modificado = 1 or modificado = 2 ");
				
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(database,null, null, null, null, null, null);
			if (cursor.moveToFirst()){
				bHaySubcta = true;
			}
			cursor.close();
		}
		catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error comprobando subcuentas a exportar: " + e.getMessage());
			bHaySubcta = false;
		}
		return bHaySubcta;
	}
	/**
	 * Deletes by key without calling puedeEliminarse, so callers must do that check themselves.
	 */
	public boolean deleteSubcuenta(TSubcuenta Subcuenta){
		boolean eliminado = true;
		
		try{
			String where = "cliente_ = " + Subcuenta.getCliente_() + " and numero_ = " + Subcuenta.getNumero_();
			String table = " subcuenta ";
			database.delete(table, where,null);
		}
		catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error eliminando subcuenta: " + e.getMessage());			
			eliminado = false;
		}
		return eliminado;
	}
	
	/**
	 * Deletion is allowed only when the row has modificado 1, or when no row exists, and no
	 * documento or accion row refers to this subaccount. For example, modificado 2 gives false
	 * even without references.
	 */
	public boolean puedeEliminarse(int cliente_, int numero_){
		boolean puedeBorrarse = true;
		Cursor cursor;
		try{
			cursor = database.rawQuery("select modificado from subcuenta where cliente_ = " + cliente_ + " and numero_ = " + numero_, null);
			if (cursor.moveToFirst())
				puedeBorrarse = cursor.getInt(0)==1;
			// A later check can only set the result to false, so one reference is enough to block
			// deletion.
			cursor = database.rawQuery("select * from documento where cliente_ = " + cliente_ + " and subcuenta_ = " + numero_, null);
			if (cursor.moveToFirst())
				puedeBorrarse = false;
				
			cursor = database.rawQuery("select * from accion where cliente_ = " + cliente_ + " and subcuenta_ = " + numero_, null);
			if (cursor.moveToFirst())
				puedeBorrarse = false;
			cursor.close();
		}
		catch (Exception ex){
			ERPMobile.mostrarToastDesdeThread("Error intentado eliminar subcuenta: " + ex.getMessage());
			puedeBorrarse = false;
		}
		return puedeBorrarse;
	}
	/**
	 * Renumbers a subaccount, for example after the server assigns its own number, and resets
	 * modificado to 0. It then repoints referring rows so they follow the new number.
	 */
	public boolean updateCodSubcuenta(int cliente_,int subcuenta_ant_,int subcuenta_){
		boolean guardado = true;
		
		try{
			ContentValues updateSubcuenta = new ContentValues();
			updateSubcuenta.put("numero_", subcuenta_);
			updateSubcuenta.put("modificado", 0);
			String whereSubcuenta = "cliente_ = " + cliente_ + " and numero_ = " + subcuenta_ant_;
			String table = "subcuenta";
			database.update(table, updateSubcuenta, whereSubcuenta, null);
			
			// When the numbers are equal, only the modificado reset takes place.
			if (subcuenta_ant_ != subcuenta_){
				ContentValues updateDocumento = new ContentValues();
				updateDocumento.put("subcuenta_", subcuenta_);	
				// Only documento rows whose tipo_ is one of these four values are repointed, while
				// accion rows are repointed whatever their type.
				String whereDoc = "(tipo_ = 79 or tipo_ = 80 or tipo_ = 81 or tipo_ = 82)  and cliente_ = " + cliente_ + " and subcuenta_ =" + subcuenta_ant_;  
				table = "documento";
				database.update(table, updateDocumento, whereDoc, null);
				
				ContentValues updateAccion = new ContentValues();
				updateAccion.put("subcuenta_", subcuenta_);
				String whereAccion = "cliente_ = " + cliente_ + " and subcuenta_ = " + subcuenta_ant_;
				table = "accion";
				database.update(table, updateAccion, whereAccion, null);
			}
		}
		catch (Exception e){
			Log.e("ERPMobile","Error actualizando código de subcuenta ", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando código de subcuenta: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}

	/**
	 * Writes only the modificado column, taking the flag and the key from the given object.
	 */
	public boolean updateModificado(TSubcuenta mSubcuenta){
		boolean update = true;
		
		try{
			ContentValues updateSubcuenta = new ContentValues();
			updateSubcuenta.put("modificado", mSubcuenta.getModificado());
			String whereSubcuenta = "cliente_ = " + mSubcuenta.getCliente_() + " and numero_ = " + mSubcuenta.getNumero_();
			String table = "subcuenta";
			database.update(table, updateSubcuenta, whereSubcuenta, null);
		}
		catch (Exception e){
			Log.e("ERPMobile","Error en DSSubcuenta::updateModificado", e);
			update = false;
		}
		return update;
	}
    /**
     * Fetches the client's subaccounts from the server on the executor thread. The array it
     * returns is what getSubcuentasClienteFromERP iterates.
     */
    private static class GetSubcuentasClienteFromERP implements Callable<TJSONArray> {
    	private int cliente_;
    	
    	public GetSubcuentasClienteFromERP(int cli_){
    		cliente_ = cli_;
    	}
    	
    	@Override
		public TJSONArray call() throws Exception {
    		Thread.sleep(0);
	        TJSONArray JSONArrayData = null;
			String err = "";
        	try{
				DSProxy.TGesLanERPMobileServerMethods.GetSubcuentasClienteJSONReturns ret;
        		try{
        			ret = ERPMobile.ServerMethods.GetSubcuentasClienteJSON(ERPMobile.getJSONLoginDevice(),cliente_,err);
        		}
        		catch(DBXException e){
        			try{
        				// si la sesión ha caducado se reintenta una vez
        				if(e.getMessage().toLowerCase().contains("session has expired"))
        					ret = ERPMobile.ServerMethods.GetSubcuentasClienteJSON(ERPMobile.getJSONLoginDevice(),cliente_,err);
        				else
        					throw new Exception(e.getMessage());
        			}
        			catch(Exception ex){
        				// Only the message is carried over, so the original exception type and
        				// stack trace are lost past this point.
        				throw new Exception(ex.getMessage());
        			}
        		}
	        	// The server reports errors in the error field rather than by throwing, so a
	        	// non-empty value is turned into an exception that fails the future.
	        	if (!ret.error.isEmpty())
	        		throw new Exception(ret.error);
	        	
	        	JSONArrayData = ret.returnValue;
	        	
        		if (JSONArrayData != null){
        			JSONArrayData.size();
        		}
        	}
        	catch (Exception e){
        		throw new Exception(e.getMessage());
    		}
    		return JSONArrayData;
    	}
    }	
    /**
     * Sends one subaccount to the server, choosing the call by modificado: 1 uses the save call
     * and 2 uses the update call with the existing key.
     */
    private static class ExportarSubcuenta implements Callable<String[]>{
    	private TSubcuenta Subcuenta;
    	
    	public ExportarSubcuenta(TSubcuenta SubcuentaAExportar){
    		Subcuenta = SubcuentaAExportar;
    	}
    	
    	@Override
    	public String[] call() throws Exception{
        	Thread.sleep(0);
	        
        	String[] datosRetorno = new String[2];
			String err = "";
	        try{
	        	if (Subcuenta.getModificado() == 1){
	        		DSProxy.TGesLanERPMobileServerMethods.SaveSubcuentaJSONReturns numNuevaSubcuenta = 
	        				ERPMobile.ServerMethods.SaveSubcuentaJSON(Subcuenta.subcuentaToJSONObject(),err);
	        		
			        if (!numNuevaSubcuenta.error.isEmpty())
		        		throw new Exception(numNuevaSubcuenta.error);
	
			        // The server's return value is passed back as text, for the caller to use, for
			        // example, with updateCodSubcuenta.
			        datosRetorno[0] = String.valueOf(numNuevaSubcuenta.returnValue);
			        datosRetorno[1] = "";
	        	}
	        	
	        	if (Subcuenta.getModificado() == 2){
		        	DSProxy.TGesLanERPMobileServerMethods.UpdateSubcuentaJSONReturns numNuevaSubcuenta = 
		        			ERPMobile.ServerMethods.UpdateSubcuentaJSON(Subcuenta.getCliente_(), Subcuenta.getNumero_(), Subcuenta.subcuentaToJSONObject(), err);
		        	
			        if (!numNuevaSubcuenta.error.isEmpty())
		        		throw new Exception(numNuevaSubcuenta.error);
	
			        datosRetorno[0] = String.valueOf(numNuevaSubcuenta.returnValue);
			        datosRetorno[1] = "";
	        	}
	        }
	        catch (Exception e){
	        	// The exception is wrapped so the future fails, and putSubcuentaToERP turns that
	        	// failure into the "-1" result.
	        	throw new Exception(e);
	        }
	        return datosRetorno;
        }
    }	
}

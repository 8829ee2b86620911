/*
 * Keeps the local SQLite contacto table in step with the ERP server for a client's contacts. An
 * import runs the server call on a single-thread executor and waits up to 60 seconds. It then
 * inserts new rows, or overwrites rows whose modificado flag is 0. An export sends one contact as
 * a save when modificado is 1 or as an update when it is 2, after which updateCodContacto stores
 * the final number and resets the flag to 0. The other methods read, test, delete and list rows
 * through the database handle taken from ERPMobile at construction, and most of them report
 * failures by log, toast and return value rather than by throwing.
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
import com.galriren.clases.TContacto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSContacto {
	
	// variable para acceso a SQLite
	private SQLiteDatabase database;

	/**
	 * Copies the reference ERPMobile.database holds at construction time; if that static field is
	 * reassigned later, this instance keeps using the handle it copied.
	 */
	public DSContacto() {
		super();
		database = ERPMobile.database;
	}
		
	/**
	 * Imports the client's contacts from the ERP and returns how many array entries were
	 * processed. It returns -1 if the server call fails, times out after 60 seconds or its result
	 * cannot be iterated. Entries skipped because the local row is modified still count; an entry
	 * whose parsing or lookup throws is logged and not counted. Example: three entries (one new,
	 * one local with modificado 0, one local with modificado 2) give 3, with one insert, one
	 * update and one toast.
	 */
	public int getContactosClienteFromERP(int cliente_){
		int ret = 0;
		TJSONArray JSONArrayData;

		// The server call runs on its own thread so that this method can bound the wait with the
		// timeout on get.
		FutureTask<TJSONArray> getContactosClienteFromERP = new FutureTask<TJSONArray>(new GetContactosClienteFromERP(cliente_));
		ExecutorService es = Executors.newSingleThreadExecutor();	//Para hacer llamadas webservices 
				
		es.submit(getContactosClienteFromERP);
		try {
		    // Blocks the calling thread; a timeout, an interrupted wait or an exception thrown
		    // inside the callable all land in the outer catch and turn the result into -1.
		    JSONArrayData =  getContactosClienteFromERP.get(60, TimeUnit.SECONDS);
		    for (int i = 0 ; i < JSONArrayData.size();i++){
			    try {
			    	TJSONObject JSONData = JSONArrayData.getJSONObject(i);
			    	TContacto Contacto = new TContacto();
					Contacto.contactoFromJSONObject(JSONData);
	
					// Presence is checked by the (cliente_, numero_) pair, the same key every
					// query in this class filters on.
					boolean bExiste = existeContacto(Contacto.getCliente_(),Contacto.getNumero_());
					if (!bExiste){
						this.saveContacto(Contacto);
					}
					else{
						// An existing row is overwritten from the ERP only when its local modificado is 0. A
						// row with local changes keeps its data, and the user is told it was
						// skipped.
						if (bExiste && loadContacto(Contacto.getCliente_(),Contacto.getNumero_()).getModificado()==0)
							this.updateContacto(Contacto);
						else{
							String mensaje = "No se ha importado el contacto " + String.valueOf(Contacto.getNumero_())+
									" del cliente "+String.valueOf(Contacto.getCliente_())+
									" porque esta modificado en ERPMobile.";
							Log.e("ERPMobile", mensaje);
							ERPMobile.mostrarToastDesdeThread(mensaje);							
						}
					}
					// Reached whether the row was inserted, updated or skipped, and even when
					// saveContacto reported failure, because that method catches its own errors
					// and only returns false.
					ret = ret + 1;
			    }catch (Exception e) {
			    	Log.e("ERPMobile", "Error almacenando contactos: ", e);
				}		    	
		    }					
		} catch (Exception e) {
	    	Log.e("ERPMobile", "Error importando contactos", e);
	    	ret = -1;
		}
		// Reached on both success and failure; shutdown stops the executor taking new work but
		// lets a call that is still running finish in the background.
		es.shutdown();

		return ret;
	}	
	
	// ************************************************************************
	// **************************  SaveContacto  ******************************
	// ************************************************************************
	// guardamos el contacto en SQLite
	public boolean saveContacto(TContacto Contacto) {
	       
    		// Nuevo registro a insertar
			ContentValues nuevoRegistro = new ContentValues();
			// Asignamos los valores de las columnas
			boolean guardado = true;
			
			// Inserts all fourteen columns, keys included, and the importer calls it only after
			// existeContacto reports the pair absent. insertOrThrow raises on a constraint clash,
			// which the catch turns into false plus a toast and a log entry.
			try{
				nuevoRegistro.put("tipo", Contacto.getTipo());
				nuevoRegistro.put("cliente_", Contacto.getCliente_());
				nuevoRegistro.put("numero_", Contacto.getNumero_());
				nuevoRegistro.put("nombre", Contacto.getNombre());
				nuevoRegistro.put("nif", Contacto.getNif());
				nuevoRegistro.put("direccion", Contacto.getDireccion());
				nuevoRegistro.put("poblacion", Contacto.getPoblacion());
				// A province or country code of zero or below is stored as 0. Both getProvincia
				// and getPais must return objects, or the call throws into the catch and nothing
				// is inserted.
				if (Contacto.getProvincia().getProvincia_()>0)
					nuevoRegistro.put("provincia_", Contacto.getProvincia().getProvincia_());
				else
					nuevoRegistro.put("provincia_", 0);				
				if (Contacto.getPais().getPais_()>0)
					nuevoRegistro.put("pais_", Contacto.getPais().getPais_());
				else
					nuevoRegistro.put("pais_", 0);
				nuevoRegistro.put("cpostal", Contacto.getCpostal());
				nuevoRegistro.put("tlffijo", Contacto.getTlffijo());
				nuevoRegistro.put("tlfmovil", Contacto.getTlfmovil());
				nuevoRegistro.put("email", Contacto.getEmail());
				nuevoRegistro.put("modificado", Contacto.getModificado());																						

				// Insertamos el registro en la base de datos
				database.insertOrThrow("contacto", null, nuevoRegistro);
			}
			catch (Exception e) {
				ERPMobile.mostrarToastDesdeThread("Error guardando contacto: "+e.getMessage());
				guardado = false;
				Log.e("ERPMobile", "Error guardando contacto", e);
			}
			
			return guardado;	

	}
	
	
	// ************************************************************************
	// **************************  LoadContacto  ******************************
	// ************************************************************************
	// cargamos el contacto de SQLite
	public TContacto loadContacto(int cliente_,int numero_) {
	       
		// Returns a blank TContacto when no row matches, and null only when the query or the
		// mapping throws, so callers must handle both an empty object and null.
		TContacto Contacto = new TContacto();
	 	HashMap<String,String> mColumnMap = new HashMap<String,String>();
    	
	 	try{
		   	mColumnMap.put("tipo", "tipo");
		   	mColumnMap.put("cliente_", "cliente_");
		   	mColumnMap.put("numero_", "numero_");
		   	mColumnMap.put("nombre", "nombre");
		   	mColumnMap.put("nif", "nif");
		   	mColumnMap.put("direccion", "direccion");
		   	mColumnMap.put("poblacion", "poblacion");
		   	mColumnMap.put("provincia_", "provincia_");
		   	mColumnMap.put("pais_", "pais_");
		   	mColumnMap.put("cpostal", "cpostal");
		   	mColumnMap.put("tlffijo", "tlffijo");
		   	mColumnMap.put("tlfmovil", "tlfmovil");
		   	mColumnMap.put("email", "email");
		   	mColumnMap.put("modificado", "modificado");	
		   		   	
	      //La clase “SQLiteQueryBuilder” es una clase de utilidad para construir sentencias Sql 
	      //para realizar consultas sobre la BD.
	      SQLiteQueryBuilder queryBuilder=new SQLiteQueryBuilder();
	      queryBuilder.setTables(" contacto ");
	      
	      //Realizar una consulta con parametros
	      queryBuilder.appendWhere("cliente_ = " + cliente_+
	    		  					" and numero_ = "+ numero_);
	      
	      // Because query is later given a null projection, the builder selects every column
	      // listed in this identity map.
	      queryBuilder.setProjectionMap(mColumnMap);
		  //ordenar los datos
		  String orderBy=" cliente_ ASC, " +
				  		"numero_ ASC " ;		

		   // Only the first row is read, so if duplicate key pairs existed the ordering would
		   // decide which one is used; a single match is unaffected.
		   Cursor cursor=queryBuilder.query(database, null, null,null,null,null, orderBy);

		   //Nos aseguramos de que existe al menos un registro
		   if (cursor.moveToFirst()) {
				Contacto.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
				Contacto.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
				Contacto.setNumero_(cursor.getInt(cursor.getColumnIndex("numero_")));
				Contacto.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				Contacto.setNif(cursor.getString(cursor.getColumnIndex("nif")));
				Contacto.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
				Contacto.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
				
				// Province and country are loaded from their own tables by the stored code; the
				// object those loaders return for code 0 is what ends up in the contact.
				DSProvincia dsProvincia = new DSProvincia();
				Contacto.setProvincia(dsProvincia.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));
				
				DSPais dsPais = new DSPais();
				Contacto.setPais(dsPais.loadPais(cursor.getInt(cursor.getColumnIndex("pais_"))));
				
				Contacto.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
				Contacto.setTlffijo(cursor.getString(cursor.getColumnIndex("tlffijo")));
				Contacto.setTlfmovil(cursor.getString(cursor.getColumnIndex("tlfmovil")));
				Contacto.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				Contacto.setModificado(cursor.getInt(cursor.getColumnIndex("modificado")));				
				
			}
			cursor.close();				    			
    		
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error en DSContacto::loadContacto: "+e.getMessage());
			Log.e("ERPMobile", "Error en DSContacto::loadContacto", e);				
			Contacto = null;
		}
			
		return Contacto;
	}
	
	// ************************************************************************
	// **************************  LoadContactos  *****************************
	// ************************************************************************
	// cargamos todos los contactos de un cliente de SQLite
	public ArrayList<TContacto> loadContactos(int cliente_) {
	       
		// Lists the client's contacts in numero_ order. It first fetches only the numbers, then
		// calls loadContacto for each one, so every contact costs a further query plus province
		// and country lookups. Contacts whose load returned null are left out, and any exception
		// yields an empty list.
		ArrayList<TContacto> Contactos = new ArrayList<TContacto>();
	 	HashMap<String,String> mColumnMap = new HashMap<String,String>();
    	
	 	try{
		   	mColumnMap.put("cliente_", "cliente_");
		   	mColumnMap.put("numero_", "numero_");
		   		   		   	
	      //La clase “SQLiteQueryBuilder” es una clase de utilidad para construir sentencias Sql 
	      //para realizar consultas sobre la BD.
	      SQLiteQueryBuilder queryBuilder=new SQLiteQueryBuilder();
	      queryBuilder.setTables(" contacto ");
	      
	      //Realizar una consulta con parametros
	      queryBuilder.appendWhere("cliente_ = " + cliente_);
	      
	      queryBuilder.setProjectionMap(mColumnMap);
		  //ordenar los datos
		  String orderBy=" numero_ ASC " ;		

		   Cursor cursor=queryBuilder.query(database, null, null,null,null,null, orderBy);
		   
		   TContacto Contacto;
		   // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
		   // runs and the list stays empty.
		   cursor.moveToFirst();
		   while(!cursor.isAfterLast()){
			   Contacto = new TContacto();
				int numero_ =  cursor.getInt(cursor.getColumnIndex("numero_"));
				// The TContacto created just above is replaced here, so only the result of
				// loadContacto is kept.
				Contacto = loadContacto(cliente_,numero_);
				if (Contacto!=null)
					Contactos.add(Contacto);
				cursor.moveToNext();												   
		   }	      
	      
	      cursor.close();				    			
    		
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSContacto::loadContactos", e);
			Contactos = new ArrayList<TContacto>();
		}
			
		return Contactos;
	}	
	
	
	/**
	 * Callable that fetches the client's contacts as a JSON array from the ERP server methods. Any
	 * failure leaves call as a plain Exception that carries only the original message.
	 */
	private static class GetContactosClienteFromERP implements Callable<TJSONArray>{
		private int cliente_ ; 
		
		public GetContactosClienteFromERP(int cli_){
			super();
			cliente_ = cli_;
		}		
		
		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);
			try {						
		    	// error string en parametro de salida
		    	String err = "";
		    	DSProxy.TGesLanERPMobileServerMethods.GetContactosClienteJSONReturns ret;
		    	try {
					// If the server reports that the session has expired, the same call is
					// repeated exactly once with the same arguments; any other DBXException, or a
					// failure of the retry, propagates.
					ret = ERPMobile.ServerMethods.GetContactosClienteJSON(ERPMobile.getJSONLoginDevice(),cliente_,err);
				} catch (DBXException e) {
					try{
						if (e.getMessage().toLowerCase().contains("session has expired")){
							ret = ERPMobile.ServerMethods.GetContactosClienteJSON(ERPMobile.getJSONLoginDevice(),cliente_,err);
						} 
						else{
							throw new Exception(e.getMessage());	
						}	    			
					}catch (Exception ex) {
						throw new Exception(ex.getMessage());
					}    	
				} 
                              
                // A non-empty error field counts as failure even if a value came back, and its
                // text becomes the exception message that the importer logs.
                if (!ret.error.isEmpty()){
                    throw new Exception(ret.error);
                }
			
				TJSONArray JSONArrayData = ret.returnValue;
				if (JSONArrayData!=null)
					JSONArrayData.size();
				   	
					
		    	return JSONArrayData;
			}
			catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}		
		
	}	
	
	// ************************************************************************
	// **************************  UpdateContacto  ****************************
	// ************************************************************************
	// actualización de Contacto en SQLite
	public boolean updateContacto(TContacto Contacto) {
		// Overwrites every non-key column of the row matched by cliente_ and numero_, modificado
		// included; the key columns themselves are never changed. It returns true whenever no
		// exception is thrown, even if no row matched.
		boolean guardado = true;

		try {
			// nuevo registro a modificar
			ContentValues updateRegisto = new ContentValues();
			
			// asignamos los valores de las columnas			
			updateRegisto.put("tipo", Contacto.getTipo());
			updateRegisto.put("nombre", Contacto.getNombre());
			updateRegisto.put("nif", Contacto.getNif());
			updateRegisto.put("direccion", Contacto.getDireccion());
			updateRegisto.put("poblacion", Contacto.getPoblacion());
			// Unlike saveContacto, the province and country codes are written as they are, without
			// mapping values of zero or below to 0.
			updateRegisto.put("provincia_", Contacto.getProvincia().getProvincia_());
			updateRegisto.put("pais_", Contacto.getPais().getPais_());
			updateRegisto.put("cpostal", Contacto.getCpostal());
			updateRegisto.put("tlffijo", Contacto.getTlffijo());
			updateRegisto.put("tlfmovil", Contacto.getTlfmovil());
			updateRegisto.put("email", Contacto.getEmail());
			updateRegisto.put("modificado", Contacto.getModificado());
			
			String where = "cliente_ = " + Contacto.getCliente_() +
			" and numero_ = " + Contacto.getNumero_();

			String table = "contacto";
			// ahora actualizamos el registro en la base de datos
			database.update(table, updateRegisto, where, null);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error actualizando contacto: "+e.getMessage());
			guardado = false;
		}

		return guardado;
	}	
	
	
	// ************************************************************************
	// ************************** NuevoCodigoContacto ************************
	// ************************************************************************
	// devolvemos el siguiente código para la tabla contacto a partir de 100.000.001
	public int nuevoCodigoContacto(int cliente_) {
		// Returns the lowest free contact number above 100000000 for the client, or 0 if the query
		// throws. The scan walks the sorted existing numbers from 100000001 and increments i while
		// they match. Example: existing 100000001, 100000002 and 100000004 give 100000003, and a
		// client with no such numbers gets 100000001.
		int cod = 0;
		int i = 100000001;
		
		try {			
			Cursor cursor = database.rawQuery("select numero_" + 
					" from contacto where cliente_" + 
					"= "+cliente_+
					" and numero_>100000000" +
					" order by numero_", null);

			cursor.moveToFirst(); // nos situamos al principio

			// si hay datos empezamos a comprobar los cod.
			// de contacto
			while (!cursor.isAfterLast()) {
				if (i != cursor.getInt(0)) {
					// moveToLast followed by moveToNext places the cursor after the last row,
					// which ends the loop at the first gap with i holding the free number.
					cursor.moveToLast();
					cursor.moveToNext();
				} else {
					i++;
					cursor.moveToNext();
				}
			}
			cod = i;
			cursor.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "Error obteniendo número de documento: ", e);
		}


		return cod;
	}	
	
	
	// ************************************************************************
	// ************************** existeContacto ****************************
	// ************************************************************************

	// Comprobamos si existe el contacto del cliente en SQLite
	public boolean existeContacto(int cliente_, int numero_) {
		// Returns false both when the pair is absent and when the query fails, so a database error
		// looks like a missing contact to callers such as the importer, which would then try an
		// insert.
		boolean existe = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("numero_", "numero_");
			// clase de utilidad para construir sentencias Sql para realizar
			// consultas sobre la BD.
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" contacto ");
			
			// Realizar una consulta con parametros
			queryBuilder.appendWhere("cliente_ = "
					+ cliente_+ " and "+
					"numero_ = "
					+ numero_);

			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);

			// nos aseguramos de que existen datos
			if (cursor.moveToFirst()) {
				existe = true;
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "Error comprobando existencia de contacto de cliente: ", e);
			existe = false;
		}

		return existe;
	}		
	
	// ************************************************************************
	// ************************** putContactoToERP *****************************
	// ************************************************************************
	// guardamos el contacto en el ERP
	public String[] putContactoToERP(TContacto Contacto) {
		// Sends one contact to the ERP and returns two strings: on success, the server's returned
		// value as text and an empty message. On any failure or after 60 seconds they are "-1" and
		// the exception message. If modificado is neither 1 nor 2, both elements come back null.
		String datosRetorno[] = new String[2];
		
		FutureTask<String[]> ftContactoToERP = new FutureTask<String[]>(new ExportarContacto(Contacto));
		ExecutorService executorService = Executors.newSingleThreadExecutor();//Para hacer llamadas webservices 
				
		executorService.submit(ftContactoToERP);
		try {
			datosRetorno = ftContactoToERP.get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			// Until get succeeds, datosRetorno still points at the array created above, so on
			// failure both slots are filled in place.
			datosRetorno[0] = "-1";
			datosRetorno[1] = e.getMessage();
		}
		executorService.shutdown();		
        return datosRetorno;
	}

	
	/**
	 * Chooses the server method from modificado: 1 sends the contact as new through
	 * SaveContactoJSON, and 2 sends it as a change to the existing (cliente_, numero_) through
	 * UpdateContactoJSON. A non-empty error field becomes an exception, which is wrapped again
	 * before it leaves call.
	 */
	private static class ExportarContacto implements Callable<String[]>{
		private TContacto Contacto ; 
		
		public ExportarContacto(TContacto ContactoAExportar){
			super();
			Contacto = ContactoAExportar;
		}		
		
		@Override
		public String[] call() throws Exception {
			Thread.sleep(0);
			try {				
				// error string en parametro de salida
				String err = "";					
				String datosRetorno[] = new String[2];
				
				//actualizar o crear el Contacto según modificado
				if (Contacto.getModificado()==1){
					//nuevo
					DSProxy.TGesLanERPMobileServerMethods.SaveContactoJSONReturns numNuevoContacto = ERPMobile.ServerMethods.SaveContactoJSON(Contacto.contactoToJSONObject(),err);

	                if (!numNuevoContacto.error.isEmpty())
	                	throw new Exception(numNuevoContacto.error);
					
					// The server's return value is turned into text so that both branches fill the
					// same String[] result.
					datosRetorno[0] = String.valueOf(numNuevoContacto.returnValue);
					datosRetorno[1] = "";					

				}
				if (Contacto.getModificado()==2){
					//actualizar
					DSProxy.TGesLanERPMobileServerMethods.UpdateContactoJSONReturns numNuevoContacto = ERPMobile.ServerMethods.UpdateContactoJSON(Contacto.getCliente_(),Contacto.getNumero_(),Contacto.contactoToJSONObject(),err);
	                
	                if (!numNuevoContacto.error.isEmpty())
	                	throw new Exception(numNuevoContacto.error);
	                
					datosRetorno[0] = String.valueOf(numNuevoContacto.returnValue);
					datosRetorno[1] = "";
				}

				return datosRetorno;
			}
			catch (Exception e) {
				throw new Exception(e);
			}
		}		
		
	}
	
	// ************************************************************************
	// ************************** hayContactosPorExportar **********************
	// ************************************************************************

	// Comprobamos si hay contactos nuevos o modificados pendientes de exportar
	public boolean hayContactosPorExportar() {
		// True as soon as any row of any client has modificado 1 or 2, the two states
		// ExportarContacto sends; only the first row is examined. An exception gives false and a
		// toast.
		boolean bHaySubcta = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("numero_", "numero_");
			// clase de utilidad para construir sentencias Sql para realizar
			// consultas sobre la BD.
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" contacto ");
			// Realizar una consulta con parametros
			queryBuilder.appendWhere(" modificado = 1" +
					" or modificado = 2 " );

			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor=queryBuilder.query(database, null, null,null,null,null, null);
			// nos aseguramos de que existen datos
			if (cursor.moveToFirst()) {
				bHaySubcta = true;
			}
			cursor.close();


		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error comprobando contactos a exportar: "+e.getMessage());
			bHaySubcta = false;
		}
		return bHaySubcta;
	}
	
	
	// ************************************************************************
	// **************************  deleteContacto  ****************************
	// ************************************************************************
	// borramos el contacto de la base de datos
	public boolean deleteContacto(TContacto Contacto) {

		// Deletes by the key pair and returns true whenever no exception is thrown, whether or not
		// a row matched. It does not call puedeEliminarse itself, so callers run that check first
		// if they need it.
		boolean eliminado = true;
				
		// eliminamos el registro en la base de datos
			try{				
			
				String where = "cliente_ = "
						+ Contacto.getCliente_()+ " and "+
						"numero_ = "
						+ Contacto.getNumero_();

				String table = " contacto ";

				database.delete(table, where, null);
			
			}catch (Exception e) {
				ERPMobile.mostrarToastDesdeThread("Error eliminando contacto: " + e.getMessage());				
				eliminado = false;
			}				

		return eliminado;
	}
	
	
	// ************************************************************************
	// ************************** puedeEliminarse *****************************
	// ************************************************************************	
	// el contacto solo puede borrarse si es nuevo y no tiene documentos ni acciones
	public boolean puedeEliminarse(int cliente_, int numero_){
		// Allows deletion only when the contact row has modificado 1, the value ExportarContacto
		// sends as new, and no documento or accion row references it through contacto_. A missing
		// contact row leaves the result true unless such references exist; an exception gives
		// false and a toast.
		boolean puedeBorrarse = true;
		
		try {
			Cursor cursor = database.rawQuery("select modificado" +
					" from contacto" + 
					" where cliente_ = "+cliente_+
					" and numero_ = "+numero_, null);
			if (cursor.moveToFirst()) {
				//si el contacto se ha importado de ME no se puede borrar
				puedeBorrarse = cursor.getInt(0)==1;
			}
			// The later checks can only set the result to false, so the order of the three queries
			// does not change the outcome.
			cursor = database.rawQuery("select * from documento" + 
					" where cliente_ = "+cliente_+
					" and contacto_ = "+numero_, null);
			if (cursor.moveToFirst()) {
				puedeBorrarse = false;
			}
			cursor = database.rawQuery("select * from accion" + 
					" where cliente_ = "+cliente_+
					" and contacto_ = "+numero_, null);
			if (cursor.moveToFirst()) {
				puedeBorrarse = false;
			}
			cursor.close();
			
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error intentado eliminar contacto: " + e.getMessage());
			puedeBorrarse = false;
		}
		return puedeBorrarse;
	}	
	
	// ************************************************************************
	// ************************** updateCodContacto *****************************
	// ************************************************************************
	// Modificamos el código del contacto tras enviar al ERP
	public boolean updateCodContacto(int cliente_, int contacto_ant_, int contacto_) {
		// Renames the contact from contacto_ant_ to contacto_ and sets modificado to 0, marking it
		// as in step with the ERP. When the number changes, documento rows of that client whose
		// contacto_firma held the old number are moved to the new one. Example: local 100000001
		// accepted as 532 rewrites the contact row and those documento rows to 532.
		boolean guardado = true;

		try {
			ContentValues updateContacto = new ContentValues();
			updateContacto.put("numero_", contacto_);		
			updateContacto.put("modificado", 0);						

			String whereContacto = "cliente_ = " + cliente_
					+" and numero_ = "+contacto_ant_;

			String table = "contacto";
			database.update(table, updateContacto, whereContacto, null);
			
			// When both numbers are equal only the flag reset is needed, so the documento update
			// is skipped.
			if (contacto_ant_ != contacto_){
				// los documentos asociados a este contacto tienen que
				// asociarse al nuevo código de contacto
				ContentValues updateDocumento = new ContentValues();
				updateDocumento.put("contacto_firma", contacto_);		
	
				String whereDoc = "cliente_ = " + cliente_
						+" and contacto_firma =" + contacto_ant_;
	
				table = "documento";
				database.update(table, updateDocumento, whereDoc, null);				
			}

		}catch (Exception e) {
			Log.e("ERPMobile", "Error actualizando código de contacto ", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando código de contacto: " + e.getMessage());				
			guardado = false;

		}

		return guardado;
	}	
	
	
	// ************************************************************************
	// ************************ getContactosParaCursorAdapter *******************
	// ************************************************************************

    // Metodo que compone y devuelve el cursor
    public Cursor getContactosParaCursorAdapter(String texto,int iCliente) {
    	// Aliasing numero_ as _id supplies the row id column that Android's CursorAdapter
    	// requires. This method has no catch, so errors from the query reach the caller.
    	String[] columnas = new String[] {"numero_ as _id"
    					, "numero_"
    					, "cliente_"
    					, "nombre"
    					, "nif"
    			};
    	
        String table = " contacto ";
    	String where  = " cliente_ = "+iCliente;
    	String[] whereArgs = null;

        // texto is bound as a GLOB pattern against the upper-cased nombre and nif. The match is
        // case-sensitive and covers whole values, so the caller must pass upper case and add
        // wildcards such as * for partial matches.
        if (texto != null && !texto.isEmpty()){
        	where = where +
            		" and (UPPER(nombre) GLOB ?" +
            		" or UPPER(nif) GLOB ?)";
        	whereArgs = new String[] {texto, texto};
        }

        Cursor cursor = database.query(table, columnas, where, whereArgs, null, null, null);
        cursor.moveToFirst();        
        
        // Stepping through every row leaves the returned cursor after the last row, so whoever
        // reads it must move it back first.
        while (!cursor.isAfterLast()) {
        	cursor.moveToNext();
        }
        
        return cursor;
    }
	
	// ************************************************************************
	// ************************** updateModificado *****************************
	// ************************************************************************
	// Modificamos solo el modificado del contacto
	public boolean updateModificado(TContacto mContacto) {
		// Writes only modificado for the row keyed by the contact's cliente_ and numero_, leaving
		// every other column as stored; errors are logged and give false.
		boolean update = true;

		try {
			ContentValues updateContacto = new ContentValues();
			updateContacto.put("modificado", mContacto.getModificado());

			String whereContacto = "cliente_ = " + mContacto.getCliente_()
					+" and numero_ = "+mContacto.getNumero_();

			String table = "contacto";
			database.update(table, updateContacto, whereContacto, null);
		}catch (Exception e) {
			Log.e("ERPMobile", "Error en DSContacto::updateModificado", e);
			update = false;

		}

		return update;
	}
	
}

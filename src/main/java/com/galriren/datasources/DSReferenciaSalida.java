/*
 * Keeps links between document lines in the local SQLite table referencia_salida, and imports such
 * links from the ERP server. Each row ties an origin line (tipo, serie, numero, num_lin) to a
 * referenced line (the _ref columns) and carries the two es values. Inserts and updates both use
 * conflict replace, so a row that breaks one of the table's constraints replaces the row it
 * clashes with. Import runs the server call on a single-thread executor, waits at most 60 seconds,
 * and stores each returned link together with its inverse, so the link can be found from either
 * line. Every method works on the database reference read from ERPMobile when the object is built.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TReferenciaSalida;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSReferenciaSalida {

	/**
	 * Set once in the constructor from ERPMobile.database; this instance keeps the reference it
	 * read at that moment.
	 */
	private SQLiteDatabase database;
	
	public DSReferenciaSalida() {
		database = ERPMobile.database;
	}
	
/*******************************************************************************************************************************************
******************************************************* *************************************************************************************
****************************************************** GESTION BD *************************************************************************
******************************************************* *************************************************************************************
*******************************************************************************************************************************************/

	
	public boolean saveReferenciaSalida(TReferenciaSalida ReferenciaSalida) {    	
	    // The result depends only on whether an exception is thrown; the row id that the insert
	    // returns is not looked at.
	    boolean guardado = true;  
    
	    try {
	 	 	ContentValues nuevoRegistro = new ContentValues();
	 	 	
	 	 	// The first four values are the origin line's key, the next four are the referenced
	 	 	// line's key, and the two es values go with them.
	 	 	nuevoRegistro.put("tipo", ReferenciaSalida.getTipo());
		 	nuevoRegistro.put("serie", ReferenciaSalida.getSerie());		 	
		 	nuevoRegistro.put("numero", ReferenciaSalida.getNumero());
		 	nuevoRegistro.put("num_lin", ReferenciaSalida.getNum_lin());		 	
		 	nuevoRegistro.put("tipo_ref", ReferenciaSalida.getTipo_ref());
		 	nuevoRegistro.put("serie_ref", ReferenciaSalida.getSerie_ref());		 		 
		 	nuevoRegistro.put("numero_ref", ReferenciaSalida.getNumero_ref());
		 	nuevoRegistro.put("num_lin_ref", ReferenciaSalida.getNum_lin_ref());
		 	nuevoRegistro.put("es", ReferenciaSalida.getEs());
		 	nuevoRegistro.put("es_ref", ReferenciaSalida.getEs_ref());	    	
			    	
	    	// If the new row breaks one of the table's constraints, SQLite deletes the clashing
	    	// row and inserts this one, so saving the same link twice still leaves a single row.
	    	database.insertWithOnConflict("referencia_salida", null, nuevoRegistro, SQLiteDatabase.CONFLICT_REPLACE);  

	    }
	    catch (SQLException e) {
	    	Log.e("ERPMobile", "Error DSReferenciaSalida::saveReferenciaSalida_1", e);
	    	guardado = false;    				
		} 	
	    catch (Exception e) {
	    	Log.e("ERPMobile", "Error DSReferenciaSalida::saveReferenciaSalida_1", e);
	    	guardado = false;
		}
	    
	    return guardado;
	}
	
	
	/**
	 * Saves each item in list order through saveReferenciaSalida. The per-item booleans are not
	 * gathered, so an empty list gives true and a null list gives false, because the for-each
	 * throws and the catch handles it.
	 */
	public boolean insertarReferenciasSalida(ArrayList<TReferenciaSalida> ListaReferencias) {  
		boolean guardado;
		
		try {
			
			guardado = true;
			
			for (TReferenciaSalida Ref: ListaReferencias) {
				saveReferenciaSalida(Ref);
			}			 			
			  
	    }
	    catch (Exception e) {
	    	Log.e("ERPMobile", "Error DSReferenciaSalida::insertarReferenciasSalida", e);
	    	guardado = false; 
	    }
	    	    
	    return guardado;
	}
	
	
	public boolean deleteReferenciaSalida(TReferenciaSalida Ref) {
		String sWhere;
		String table;
		boolean eliminado;
		
		try {
			// All eight key columns must match, and the es columns take no part in the filter; the
			// values are written straight into the WHERE text.
			sWhere = "tipo = " + Ref.getTipo() + " and serie = " + Ref.getSerie() + " and numero = " + Ref.getNumero() 
		    		+ " and num_lin = " + Ref.getNum_lin() + " and tipo_ref = " + Ref.getTipo_ref() 
		    		+ " and serie_ref = " + Ref.getSerie_ref() + " and numero_ref = " + Ref.getNumero_ref()
		    		+ " and num_lin_ref = " + Ref.getNum_lin_ref();

				table = "referencia_salida";		
				database.delete(table, sWhere, null);
				// This is true whenever delete does not throw, including when no row matched.
				eliminado = true;
		}
		catch (Exception e) {
			Log.e("ERPMobile", "Error DSReferenciaSalida::deleteReferenciaSalida", e);
			ERPMobile.mostrarToastDesdeThread("Error deleteReferenciaSalida: " + e.getMessage());	
			eliminado = false;
		}		
		
		return eliminado;
	}
	
	
	/**
	 * @return true si no se ha producido ningun error (aunque no haya insertado ningun registro)
	 */
	public boolean saveReferenciaEntreLineas(TLineaDocumento LineaPresupuesto, TLineaDocumento LineaPedido) {
		// When existeReferencia finds the row, it already cross-fills both lines' _ref fields.
		// When it finds none, the block below writes the row and fills the same fields, so both
		// lines point at each other in either case.
		boolean guardado = true;
		
		try {
			if (!existeReferencia(LineaPresupuesto, LineaPedido)) {
				TReferenciaSalida Ref = new TReferenciaSalida(LineaPresupuesto, LineaPedido);
				// The boolean from the save is not checked, so the cross-links below are set even
				// when the insert failed.
				saveReferenciaSalida(Ref);
				// Each line gets the other line's tipo, serie code, document number and line
				// number as its reference, in the same way that existeReferencia does on a hit.
				LineaPresupuesto.setTipo_ref(LineaPedido.getTipo_());
				LineaPresupuesto.setSerie_ref(LineaPedido.getSerie().getSerie_());
				LineaPresupuesto.setDocumento_ref(LineaPedido.getDocumento_());
				LineaPresupuesto.setNum_linea_ref(LineaPedido.getNum_linea_());
				LineaPedido.setTipo_ref(LineaPresupuesto.getTipo_());
				LineaPedido.setSerie_ref(LineaPresupuesto.getSerie().getSerie_());
				LineaPedido.setDocumento_ref(LineaPresupuesto.getDocumento_());
				LineaPedido.setNum_linea_ref(LineaPresupuesto.getNum_linea_());
			}
		}
		catch (Exception e) {
			Log.e("ERPMobile", "Error DSReferenciaSalida::saveReferenciaEntreLineas", e);
			ERPMobile.mostrarToastDesdeThread("Error en saveReferenciaLinea: " + e.getMessage());	
			guardado = false;
		}		
		
		return guardado;
	}
	
	
	/**
	 * Direction matters: Lin_Ori is matched against the origin columns and Lin_Ref against the
	 * _ref columns, so a row stored the other way round does not count. Any exception gives false.
	 */
	public boolean existeReferencia(TLineaDocumento Lin_Ori, TLineaDocumento Lin_Ref) {
		HashMap<String,String> mColumnMap = new HashMap<String,String>();  
		SQLiteQueryBuilder queryBuilder;
		String sWhere;
		boolean existe = false;
		
		try {
			// Only the fact that a row exists is needed. With a null projection the builder
			// selects the values of this map, so only tipo is read.
			mColumnMap.put("tipo", "tipo");			
			
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" referencia_salida ");	
			sWhere = "tipo = " + Lin_Ori.getTipo_() + " and serie = " + Lin_Ori.getSerie().getSerie_() 
					+ " and numero = " + Lin_Ori.getDocumento_() + " and num_lin = " + Lin_Ori.getNum_linea_()
					+ " and tipo_ref = " + Lin_Ref.getTipo_() + " and serie_ref = " + Lin_Ref.getSerie().getSerie_()
					+ " and numero_ref = " + Lin_Ref.getDocumento_() + " and num_lin_ref = " + Lin_Ref.getNum_linea_();
			queryBuilder.appendWhere(sWhere);   
			queryBuilder.setProjectionMap(mColumnMap);
			
		    Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
		    		    			
		    // moveToFirst returns true only when the query found at least one row.
		    if (cursor.moveToFirst()) {  	    	
		    	existe = true;
		    	
		    	//Para no tener que volver a hacer una consulta anadimos al objeto los datos de referencia.
				Lin_Ori.setTipo_ref(Lin_Ref.getTipo_());
				Lin_Ori.setSerie_ref(Lin_Ref.getSerie().getSerie_());
				Lin_Ori.setDocumento_ref(Lin_Ref.getDocumento_());
				Lin_Ori.setNum_linea_ref(Lin_Ref.getNum_linea_());
				
				Lin_Ref.setTipo_ref(Lin_Ori.getTipo_());
				Lin_Ref.setSerie_ref(Lin_Ori.getSerie().getSerie_());
				Lin_Ref.setDocumento_ref(Lin_Ori.getDocumento_());
				Lin_Ref.setNum_linea_ref(Lin_Ori.getNum_linea_());
		    }
		    cursor.close(); 
		}
		catch (Exception e) {
			Log.e("ERPMobile", "Error DSReferenciaSalida::existeReferencia", e);
			existe = false;
		}
	    return existe;
	}

	/**
	 * Actualiza la linea origen dentro de la referencia y se actualizan tambien todos los datos de la linea de referencia
	 * 
	 * @param ReferenciaSalida - Objeto con los datos nuevos de la referencia
	 * @param iNumAnterior - Numero de linea origen anterior para hacer el where de la actualización
	 */
	public boolean updateNumLinReferenciaSalida(TReferenciaSalida ReferenciaSalida, int iNumAnterior){
	    boolean guardado = true;
		        
	    try {
	    	ContentValues nuevoRegistro = new ContentValues();
		 	
		 	nuevoRegistro.put("num_lin", ReferenciaSalida.getNum_lin());
		 	nuevoRegistro.put("tipo_ref", ReferenciaSalida.getTipo_ref());
		 	nuevoRegistro.put("serie_ref", ReferenciaSalida.getSerie_ref());		 		 
		 	nuevoRegistro.put("numero_ref", ReferenciaSalida.getNumero_ref());
		 	nuevoRegistro.put("num_lin_ref", ReferenciaSalida.getNum_lin_ref());
		 	nuevoRegistro.put("es", ReferenciaSalida.getEs());
		 	nuevoRegistro.put("es_ref", ReferenciaSalida.getEs_ref());	    	
		 	
		 	
		 	String sWhere = " tipo = " + String.valueOf(ReferenciaSalida.getTipo()) 
       			+ " and serie = " + String.valueOf(ReferenciaSalida.getSerie()) 		 	
       			+ " and numero = " + String.valueOf(ReferenciaSalida.getNumero()) 
       			+ " and num_lin = " + String.valueOf(iNumAnterior); 
			    	
	    	// As with the insert, an update that breaks one of the table's constraints first
	    	// deletes the clashing row.
	    	database.updateWithOnConflict("referencia_salida", nuevoRegistro, sWhere, null, SQLiteDatabase.CONFLICT_REPLACE);  

	    }
	    catch (Exception e) {
	    	Log.e("ERPMobile", "Error DSReferenciaSalida::updateNumLinReferenciaSalida", e);
	    	guardado = false;
		}
	    
	    return guardado;
	}
	
	public ArrayList<TReferenciaSalida> loadReferenciasSalida(int tipo, int serie, int numero, int num_lin) {		
		
		// tipo_ref 0 takes the plain branch below, so this overload returns only rows whose
		// tipo_ref equals 0.
		return loadReferenciasSalida(tipo, serie, numero, num_lin, 0);
		
	}
	
	/**
	 * Returns an empty list when nothing matches and null when any step throws, so callers must
	 * handle both. Rows are sorted by the referenced line's key.
	 */
	public ArrayList<TReferenciaSalida> loadReferenciasSalida(int tipo, int serie, int numero, 
															  int num_lin, int tipo_ref) {		
		ArrayList<TReferenciaSalida> listaReferencias = new ArrayList<TReferenciaSalida>();
		HashMap<String,String> mColumnMap = new HashMap<String,String>();  
		SQLiteQueryBuilder queryBuilder;
		String sWhere;
		
		try {
			mColumnMap.put("tipo", "tipo");
			mColumnMap.put("serie", "serie");
			mColumnMap.put("numero", "numero");
			mColumnMap.put("num_lin", "num_lin");
			mColumnMap.put("tipo_ref", "tipo_ref");
			mColumnMap.put("serie_ref", "serie_ref");
			mColumnMap.put("numero_ref", "numero_ref");
			mColumnMap.put("num_lin_ref", "num_lin_ref");
			mColumnMap.put("es", "es");
			mColumnMap.put("es_ref", "es_ref");
		
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" referencia_salida ");	
			
			sWhere = "tipo = " + String.valueOf(tipo) + " and serie = " + String.valueOf(serie) + " and numero = " + String.valueOf(numero);

			// -1 means no line filter, so the links of every line of the document are returned.
			if (num_lin != -1) {		
				sWhere = sWhere + " and num_lin = " + String.valueOf(num_lin);
			}
			
			
			// tipo_ref values 95 and 90 each stand for a pair of stored values; for example, 95
			// adds "and (tipo_ref = 8 or tipo_ref = 79)". Any other value, 0 included, is matched
			// exactly.
			if (tipo_ref == 95) {
				sWhere = sWhere + " and (tipo_ref = " + String.valueOf(8) + " or tipo_ref = " + String.valueOf(79) +")";
			}
			else if (tipo_ref == 90) {
				sWhere = sWhere + " and (tipo_ref = " + String.valueOf(9) + " or tipo_ref = " + String.valueOf(80) +")";
			}
			else {
				sWhere = sWhere + " and tipo_ref = " + String.valueOf(tipo_ref);
			}
			
			queryBuilder.appendWhere(sWhere);  
			queryBuilder.setProjectionMap(mColumnMap);
			
			// ASC is written only after num_lin_ref, but SQLite sorts ascending by default, so all
			// four keys are ascending.
			String	orderBy = " tipo_ref, serie_ref, numero_ref, num_lin_ref ASC ";   
		    Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);     
		    // On an empty result this leaves the cursor after the last row, so the loop does not
		    // run and the list stays empty.
		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		    	TReferenciaSalida ReferenciaSalida = new TReferenciaSalida();	 

	    		ReferenciaSalida.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
	    		ReferenciaSalida.setSerie(cursor.getInt(cursor.getColumnIndex("serie")));
	    		ReferenciaSalida.setNumero(cursor.getInt(cursor.getColumnIndex("numero")));
	    		ReferenciaSalida.setNum_lin(cursor.getInt(cursor.getColumnIndex("num_lin")));	    		
	    		ReferenciaSalida.setTipo_ref(cursor.getInt(cursor.getColumnIndex("tipo_ref")));
	    		ReferenciaSalida.setSerie_ref(cursor.getInt(cursor.getColumnIndex("serie_ref")));	    		
	    		ReferenciaSalida.setNumero_ref(cursor.getInt(cursor.getColumnIndex("numero_ref")));
	    		ReferenciaSalida.setNum_lin_ref(cursor.getInt(cursor.getColumnIndex("num_lin_ref")));
	    		// Both es columns are read as strings, while every other column is read as an int.
	    		ReferenciaSalida.setEs(cursor.getString(cursor.getColumnIndex("es")));
	    		ReferenciaSalida.setEs_ref(cursor.getString(cursor.getColumnIndex("es_ref")));	 		    			    

		        listaReferencias.add(ReferenciaSalida); 
		        cursor.moveToNext();
		    }
		    cursor.close(); 
		}
		catch (Exception e) {
			// The error is shown as a toast and not logged, and null replaces any rows already
			// collected.
			ERPMobile.mostrarToastDesdeThread("Error cargando referencias de salida: " + e.getMessage());
			listaReferencias = null;
		}
		
		return listaReferencias;
	}
	
	/** Indica si el pedido actual tiene referencias de albaran
	 * 
	 * @param tipo - Tipo de documento del pedido que estamos revisando
	 * @param serie - Serie del pedido que estamos revisando
	 * @param numero - Numero de documento del pedido que estamos revisando
	 * @return - True si el pedido actual tiene referencias de albaran
	 */
	public boolean pedidoTieneReferenciasDeAlbaran(int tipo, int serie, int numero){
		// True as soon as one row of the document, on any line, has tipo_ref 10; the projection
		// map is not needed for that test.
		HashMap<String,String> mColumnMap = new HashMap<String,String>();  
		SQLiteQueryBuilder queryBuilder;
		String sWhere;
		boolean bTieneReferencias = false;
		
		try {
			mColumnMap.put("tipo", "tipo");
			mColumnMap.put("serie", "serie");
			mColumnMap.put("numero", "numero");
			mColumnMap.put("num_lin", "num_lin");
			mColumnMap.put("tipo_ref", "tipo_ref");
			mColumnMap.put("serie_ref", "serie_ref");
			mColumnMap.put("numero_ref", "numero_ref");
			mColumnMap.put("num_lin_ref", "num_lin_ref");
			mColumnMap.put("es", "es");
			mColumnMap.put("es_ref", "es_ref");
		
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" referencia_salida ");	
			
			sWhere = "tipo = " + String.valueOf(tipo) + " and serie = " + String.valueOf(serie) + " and numero = " + String.valueOf(numero)
					 + " and tipo_ref = " + String.valueOf(10);
			
			
			queryBuilder.appendWhere(sWhere);  
			queryBuilder.setProjectionMap(mColumnMap);
			   
		    Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);     
		    	    
		    if (cursor.moveToFirst()) {    
		    	bTieneReferencias = true;
		    }
		    cursor.close(); 
		}
		catch (Exception e) {
			bTieneReferencias = false;
			Log.e("ERPMobile", "Error en DSReferenciaSalida::pedidoTieneReferenciasDeAlbaran", e);
		}
		
		return bTieneReferencias;
	}
	

/*******************************************************************************************************************************************
************************************************** IMPORTACION DE DATOS ERP *************************************************************************
******************************************************* *************************************************************************************
*******************************************************************************************************************************************/

	

	public int getReferenciasSalidaFromERP(TJSONObject JSONDatos) {		
		// Returns the number of server items that were processed, -1 when fetching fails or times
		// out, and 0 for an empty array. Each item writes two rows but counts once, and an item
		// whose parsing throws is logged and left out of the count. For example, 5 items with one
		// bad item give 4, with up to 8 rows written.
		int ret = 0;
		TJSONObject JSONObjeto;
		TReferenciaSalida ReferenciaSalida, ReferenciaSalidaInversa;

		// The callable runs on a new single-thread executor, while this thread blocks on the
		// future below.
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetReferenciasSalidaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);

		try {
			// A timeout, an exception raised in call(), or a null array (which fails on size())
			// all end in the outer catch and give -1.
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);					

			for (int i = 0; i < JSONArrayData.size(); i++) { 
				try {
					JSONObjeto = JSONArrayData.getJSONObject(i);	 
					
					ReferenciaSalida = new TReferenciaSalida();
					ReferenciaSalida.referenciaSalidaJSONObject(JSONObjeto);
					// Database errors are caught inside saveReferenciaSalida, so they do not stop
					// the item from being counted.
					saveReferenciaSalida(ReferenciaSalida);
					
					// The inverse is built from the link just saved and stored as its own row, so
					// existeReferencia and loadReferenciasSalida can find the link with either
					// line as origin.
					ReferenciaSalidaInversa = new TReferenciaSalida();
					ReferenciaSalidaInversa.referenciaSalidaInversa(ReferenciaSalida);
					saveReferenciaSalida(ReferenciaSalidaInversa);
					
					ret++;
					
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando referencias de salida: " + e.getMessage());
				} 
			}				
		} 
		catch (Exception e) {
			Log.e("ERPMobile", "Error importando referencias de salida: " + e.getMessage());
			
			ret = -1;
		} 
		
		// This runs after both the success path and the failure path. It stops new tasks from
		// being accepted and lets a task that is still running finish.
		es.shutdown(); 
		
		return ret;
	}
	
/*******************************************************************************************************************************************
********************************************* PETICION AL SERVIDOR PARA CARGAR LAS REFERENCIAS *******************************************
******************************************************* *************************************************************************************
*******************************************************************************************************************************************/
	
	private static class GetReferenciasSalidaFromERP implements Callable<TJSONArray> {        	
    	/**
    	 * The request data is passed to the server exactly as it was received.
    	 */
    	private TJSONObject JSONDatos;
    	
		public GetReferenciasSalidaFromERP(TJSONObject JSONDatosAux) {
        	JSONDatos = JSONDatosAux;
        }
    	
        /**
         * Calls the server. If the first call fails with a DBXException whose message contains
         * "session has expired", the same call is repeated once with the login data from
         * getJSONLoginDevice. Any other failure is raised as a plain Exception that carries only
         * the message.
         */
        @Override
        public TJSONArray call() throws Exception {
        	Thread.sleep(0);
        	
        	String err = "";
        	DSProxy.TGesLanERPMobileServerMethods.GetReferenciasSalidaJSONReturns ret;
        	
	        try {
	        	
	        	try {
	        		ret = ERPMobile.ServerMethods.GetReferenciasSalidaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	        	} 
            	catch (DBXException e) {
            		try {
	            		// A null message makes this line throw, and the inner catch then rethrows
	            		// that as well.
	            		if (e.getMessage().toLowerCase().contains("session has expired")){	            			
	            			ret = ERPMobile.ServerMethods.GetReferenciasSalidaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	            		}
	            		else {
	            			throw new Exception(e.getMessage());
	            		}
            		}
            		catch(Exception ex) {        
            			throw new Exception(ex.getMessage());
            		}
            	}  
	        	
	        	// An error text returned by the server becomes an exception, so future.get fails
	        	// and the import returns -1.
	        	if (!ret.error.isEmpty()) {
		    		throw new Exception(ret.error);
		    	} 
	        	
	        	// The array may be null or empty and is returned as it is. The caller turns null
	        	// into -1 and an empty array into 0.
	        	TJSONArray JSONArrayData = ret.returnValue;
		    	
		    	if ((JSONArrayData != null) && (JSONArrayData.size() > 0)) {
		    		
		    	}  
			    	    	
		        return JSONArrayData;
		    } 
	        catch (Exception e) {       
	            // Every failure is wrapped again with only its message, so the original exception
	            // type and stack trace do not reach the caller's log.
	            throw new Exception(e.getMessage());
	        }    		    	
    	}    
    }


}

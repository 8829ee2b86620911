/*
 * Keeps the device's local SQLite copy of properties (table propiedad) and their allowed values
 * (table valor_prop), and fills both from the ERP server. Each import method runs a remote call on
 * a one-thread executor and waits up to 60 seconds for the JSON array. It then writes every
 * element inside a single transaction through savePropiedad or saveValorPropiedad. A property is
 * stored only when PropiedadEnArticulo finds it in ART_PROP, so ART_PROP must be filled before
 * getPropiedadesFromERP runs. loadPropiedad reads a property back and, by default, attaches its
 * values through loadValoresPropiedad. All methods share the database handle taken from
 * ERPMobile.database.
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
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TValorPropiedad;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSPropiedad {
	// Database fields
	private SQLiteDatabase database;

	/**
	 * The handle is read once here, so a later change to ERPMobile.database does not reach an
	 * existing instance.
	 */
	public DSPropiedad() {
		database = ERPMobile.database;
	}  
	
	/**
	 * Writes one property row. CONFLICT_REPLACE makes a row that clashes on a unique or primary
	 * key replace the stored one instead of failing. The result is false only when an exception is
	 * thrown, and then a toast shows the message.
	 */
	public boolean savePropiedad(TPropiedad Propiedad){		
		boolean guardado = true;
		
		try {					
			ContentValues nuevaPropiedad = new ContentValues();
			nuevaPropiedad.put("propiedad_", Propiedad.getPropiedad_());
			nuevaPropiedad.put("nombre", Propiedad.getNombre());
			nuevaPropiedad.put("descripcion",Propiedad.getDescripcion());
			// Boolean flags are stored as SQLite integers 1 or 0, and loadPropiedad turns them
			// back into booleans by comparing with 1.
			nuevaPropiedad.put("valoresvariables", Propiedad.isValoresvariables());
			nuevaPropiedad.put("valoresdinamicos", Propiedad.isValoresdinamicos());
			nuevaPropiedad.put("valoresnumericos", Propiedad.isValoresnumericos());
			nuevaPropiedad.put("valoresfechas", Propiedad.isValoresfechas());
			nuevaPropiedad.put("valoresfechacaducidad", Propiedad.isValoresfechacaducidad());
			nuevaPropiedad.put("contador", Propiedad.getContador());
			nuevaPropiedad.put("digitos_contador", Propiedad.getDigitos_contador());
			nuevaPropiedad.put("mascara", Propiedad.getMascara());
    		
	    	database.insertWithOnConflict("propiedad", null, nuevaPropiedad, SQLiteDatabase.CONFLICT_REPLACE);			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando propiedad: " + e.getMessage());
			
			guardado = false;
		}
		return guardado;
	}
	/**
	 * Follows the same pattern as savePropiedad for the valor_prop table: a clashing row is
	 * replaced, and only an exception yields false.
	 */
	public boolean saveValorPropiedad(TValorPropiedad ValorPropiedad){		
		boolean guardado = true;
		
		try {					
			ContentValues nuevoValorPropiedad = new ContentValues();
			nuevoValorPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
			nuevoValorPropiedad.put("valor", ValorPropiedad.getValor());
			nuevoValorPropiedad.put("descripcion",ValorPropiedad.getDescripcion());
			nuevoValorPropiedad.put("orden", ValorPropiedad.getOrden());
    		
	    	database.insertWithOnConflict("valor_prop", null, nuevoValorPropiedad, SQLiteDatabase.CONFLICT_REPLACE);			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando propiedad: " + e.getMessage());
			
			guardado = false;
		}
		return guardado;
	}	
	/**
	 * Loads the property together with its value list.
	 */
	public TPropiedad loadPropiedad(String propiedad_){	
		return loadPropiedad(propiedad_, true);
	}	
	/**
	 * Returns a filled TPropiedad when a row matches, an empty new TPropiedad when none does, and
	 * null if any exception occurs. With bCargarVals false the value list is left untouched and
	 * the second query is skipped.
	 */
	public TPropiedad loadPropiedad(String propiedad_, boolean bCargarVals){	
		TPropiedad Propiedad = new TPropiedad();
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
			
		try {
			// The projection map lists the readable columns. Because the query passes a null
			// projection, SQLiteQueryBuilder selects exactly these columns.
			mColumnMap.put("propiedad_", "propiedad_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("valoresvariables", "valoresvariables");
			mColumnMap.put("valoresdinamicos", "valoresdinamicos");
			mColumnMap.put("valoresnumericos", "valoresnumericos");
			mColumnMap.put("valoresfechas", "valoresfechas");
			mColumnMap.put("valoresfechacaducidad", "valoresfechacaducidad");
			mColumnMap.put("mascara", "mascara");
			mColumnMap.put("contador", "contador");
			mColumnMap.put("digitos_contador", "digitos_contador");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String sTabla = " propiedad ";
			queryBuilder.setTables(sTabla);
			// Añadimos el where
			queryBuilder.appendWhere("propiedad_ = ?");
			queryBuilder.setProjectionMap(mColumnMap);
			
			// The key is bound to the ? added by appendWhere. String.valueOf turns a null key into
			// the text "null".
			Cursor cursor = queryBuilder.query(database, null, null, new String[] { String.valueOf(propiedad_) },null, null, null);
			
			if (cursor.moveToFirst()) {					
				// The key is copied from the argument rather than read from the row.
				Propiedad.setPropiedad_(propiedad_);
				Propiedad.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				Propiedad.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
				// Any stored value other than 1, including 0 or NULL, reads as false.
				Propiedad.setValoresdinamicos((cursor.getInt(cursor.getColumnIndex("valoresdinamicos"))==1));	
				Propiedad.setValoresvariables((cursor.getInt(cursor.getColumnIndex("valoresvariables"))==1));
				Propiedad.setValoresnumericos((cursor.getInt(cursor.getColumnIndex("valoresnumericos"))==1));
				Propiedad.setValoresfechas((cursor.getInt(cursor.getColumnIndex("valoresfechas"))==1));
				Propiedad.setValoresfechacaducidad((cursor.getInt(cursor.getColumnIndex("valoresfechacaducidad"))==1));
				Propiedad.setMascara(cursor.getString(cursor.getColumnIndex("mascara")));
				Propiedad.setContador((cursor.getInt(cursor.getColumnIndex("contador"))));
				Propiedad.setDigitos_contador((cursor.getInt(cursor.getColumnIndex("digitos_contador"))));
				
				// Passes the partly filled Propiedad, so each loaded value keeps a reference back
				// to this object.
				if(bCargarVals){
					Propiedad.setValoresPropiedad(loadValoresPropiedad(Propiedad));
				}
			}
			cursor.close();				
		} catch (Exception e) {		          
          ERPMobile.mostrarToastDesdeThread("Error cargando propiedad: " + e.getMessage());
          Propiedad = null;
		}		
		return Propiedad;
	}	
	
	/**
	 * Returns the key of every stored property in the order SQLite yields them, since no ORDER BY
	 * is given. On error it logs and returns whatever was collected, which is an empty list if the
	 * query itself failed.
	 */
	public ArrayList<String> loadPropiedades(){
		ArrayList<String> listaPropiedades = new ArrayList<String>();				
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
    	
		try {
    		mColumnMap.put("propiedad_", "propiedad_");
    		
    		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    		
    		String sTabla = "propiedad";        
    		queryBuilder.setTables(sTabla);
    		queryBuilder.setProjectionMap(mColumnMap);
    		
    		Cursor cursor = queryBuilder.query(database, null, null, null,null, null, null);
    		
    		// Nos movemos al primer registro
			cursor.moveToFirst();
			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
			// never runs and the list stays empty.
			while (!cursor.isAfterLast()) {
				String sProp = cursor.getString(cursor.getColumnIndex("propiedad_"));				
				listaPropiedades.add(sProp);	            
	            cursor.moveToNext();
			}			
			cursor.close();						
		} catch (Exception e) {
  		  Log.e("ERPMobile","Error en DSPropiedad::loadPropiedades", e);
    	}
    	return listaPropiedades;        		
	} 
	
	/**
	 * Reads the values of one property ordered by orden ascending, so index 0 holds the lowest
	 * orden. Each value receives both the owning object and its key. If reading fails partway, a
	 * toast shows the error and the rows read so far are returned.
	 */
	public ArrayList<TValorPropiedad> loadValoresPropiedad(TPropiedad Propiedad){
		ArrayList<TValorPropiedad> listaValores = new ArrayList<TValorPropiedad>();				
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
    	
		try {
    			mColumnMap.put("propiedad_", "propiedad_");
    			mColumnMap.put("valor", "valor");
    			mColumnMap.put("descripcion", "descripcion");
    			mColumnMap.put("orden", "orden");
    		
	    		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    		
	    		String sTabla = " valor_prop ";        
	    		queryBuilder.setTables(sTabla);
	    		// Añadimos el where
				queryBuilder.appendWhere("propiedad_ = ?");
	    		queryBuilder.setProjectionMap(mColumnMap);
	    		
	    		String sOrderBy = " orden asc ";
	    		Cursor cursor = queryBuilder.query(database, null, null, new String[] { String.valueOf(Propiedad.getPropiedad_()) },null, null, sOrderBy);
	    		
	    		// Nos movemos al primer registro
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {					
					TValorPropiedad ValorProp = new TValorPropiedad();
					ValorProp.setPropiedad(Propiedad);
					ValorProp.setPropiedad_(Propiedad.getPropiedad_());
					ValorProp.setValor((cursor.getString(cursor.getColumnIndex("valor"))));
					ValorProp.setDescripcion((cursor.getString(cursor.getColumnIndex("descripcion"))));
					ValorProp.setOrden((cursor.getInt(cursor.getColumnIndex("orden"))));
					
					listaValores.add(ValorProp);	            
		            cursor.moveToNext();
				}			
				cursor.close();				
		} catch (Exception e) {
			Toast.makeText(ERPMobile.context, "Error cargando valores de propiedad: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
		return listaValores;
	} 
	
	//Esta función devuelve true si hay alguna linea de art_prop con esa propiedad
	public boolean PropiedadEnArticulo(String sPropiedad_){
		//Devolver true si hay alguna propiedad - artículo relacionada
		boolean bTieneArticulo = false;
		// Returns true as soon as at least one ART_PROP row carries the key. A failed query is
		// logged and reported as false.
		try{
			String sSQL = "SELECT * FROM ART_PROP WHERE PROPIEDAD_ = ?";
			Cursor cursor = database.rawQuery(sSQL, new String[] { String.valueOf(sPropiedad_) });	
			if(cursor.moveToFirst()){
				//Si mueve la primera linea significa que hay alguna linea
				bTieneArticulo = true;
			}
			cursor.close();
		}catch (Exception e) {
			Log.e("ERPMobile","Error en DSPropiedad::PropiedadEnArticulo", e);
		}
		return bTieneArticulo;
	}
	
	/**
	 * Downloads all properties and rewrites the local table. It returns the number of array
	 * elements processed, or -1 if the download fails, times out or the transaction part throws.
	 * With bEliminarArticulos true the whole propiedad table is cleared first; otherwise each
	 * incoming property's own row is deleted just before the link check.
	 */
	public int getPropiedadesFromERP(boolean bEliminarArticulos){
			
		// Declare the executor This is used to run asynchronous tasks on a single thread
		TJSONArray JSONPropiedades = null;
		int ret = 0;
		FutureTask<TJSONArray> ftPropiedadesFromERP = new FutureTask<TJSONArray>(new GetPropiedadesFromERP());
		
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftPropiedadesFromERP);
		
	     try {                                     
	         // get blocks the calling thread for up to 60 seconds. A TimeoutException lands in the
	         // outer catch and yields -1.
	         JSONPropiedades = ftPropiedadesFromERP.get(60, TimeUnit.SECONDS);
	         //Preparamos tener la transacción
	         database.beginTransaction();
	         try {
	         if(bEliminarArticulos){
	        	 //Primero borramos todos los registros de la tabla PROPIEDAD
	        	 String consulta = "DELETE FROM PROPIEDAD;";
	        	 database.execSQL(consulta);
	         }
	         // A null array from the server makes size() throw here. The outer catch then returns
	         // -1, and endTransaction rolls back everything, including the DELETE above.
	         for (int i = 0; i < JSONPropiedades.size(); i++){
	        	 try{
		        	TJSONObject JSONPropiedad = JSONPropiedades.getJSONObject(i);
		        	TPropiedad Propiedad = new TPropiedad();
		        	Propiedad.propiedadFromJSONObject(JSONPropiedad);
		        	        	        	
		        	// The delete runs before the ART_PROP check, so a property that is no longer
		        	// linked to any article is removed and not written back.
		        	if(!bEliminarArticulos){
		        		//Borramos la propiedad para volverla a almacenar
		        		String consulta = "DELETE FROM propiedad where propiedad_ = ?;";
		        		database.execSQL(consulta, new Object[] { String.valueOf(Propiedad.getPropiedad_()) }); 
		        	}	
		        	
		        	//Hay que comprobar si la propiedad se encuentra relacionada con algún artículo
		        	//solo se importarán las propiedades que estén relacionadas con alguio artículo
		        	if(PropiedadEnArticulo(Propiedad.getPropiedad_())){
		        		//Si tiene artículos, guardar la propiedad
		        		savePropiedad(Propiedad);	
		        	}	        	
					// ret counts processed elements, including those skipped by the ART_PROP
					// check. An element whose parsing or delete throws is logged by the inner
					// catch and not counted. Example: 10 elements, 3 unlinked and 1 failing to
					// parse give ret 9.
					ret++;
	        	}catch (Exception e) {
	        		Log.e("ERPMobile","Error en DSPropiedad::getPropiedadesFromERP", e);
	            }
	         }
	         
	         // Without this call endTransaction rolls everything back. Errors caught per element
	         // inside the loop still let the remaining elements commit.
	         database.setTransactionSuccessful();
	         } finally {
	         database.endTransaction();
	         }
	     } catch (Exception e) {
			  // If get() times out or the fetch fails, beginTransaction was never called. If the
			  // failure comes after beginTransaction, endTransaction still runs in the finally block.
			  Log.e("ERPMobile","Error en DSPropiedad::getPropiedadesFromERP 1", e);
	          ret = -1;
	     }
	     // shutdown lets a still-running fetch finish. A fetch that timed out is not cancelled;
	     // the executor only stops accepting new tasks.
	     es.shutdown();
		return ret;
	}
 		
	/**
	 * Downloads property values filtered by breakdown type, start date, property key and iteration
	 * number, and stores each one through saveValorPropiedad. The return value follows the same
	 * rules as getPropiedadesFromERP. Values are stored whether or not their property is linked to
	 * an article.
	 */
	public int getValoresPropiedadesFromERP(String sTipoDesglose, Date dFechaDesde, String sPropiedad_, int iIteracion,boolean bEliminarArticulos){
			
		// Declare the executor This is used to run asynchronous tasks on a single thread
		TJSONArray JSONValoresPropiedades = null;
		int ret = 0;
		FutureTask<TJSONArray> ftValoresPropiedadesFromERP = new FutureTask<TJSONArray>(new GetValoresPropiedadesFromERP(sTipoDesglose, dFechaDesde, sPropiedad_, iIteracion));
		
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftValoresPropiedadesFromERP);
		
	     try {                                     
	    	 JSONValoresPropiedades = ftValoresPropiedadesFromERP.get(60, TimeUnit.SECONDS);
	         
	    	 database.beginTransaction();   	 	        
	         try {
	         for (int i = 0; i < JSONValoresPropiedades.size(); i++){
	        	 try{
		        	TJSONObject JSONValorPropiedad = JSONValoresPropiedades.getJSONObject(i);
		        	TValorPropiedad ValorPropiedad = new TValorPropiedad();
		        	ValorPropiedad.valorPropiedadFromJSONObject(JSONValorPropiedad);
		        	
		        	// With bEliminarArticulos true no row is deleted here, so the stored rows
		        	// depend only on the REPLACE insert.
		        	if(!bEliminarArticulos){ 	        		
						//Borramos el valor para volverlo a almacenar
		        		String consulta = "DELETE FROM valor_prop where propiedad_ = ?";
		        		// orden is an int written into the SQL text, while propiedad_ and valor
		        		// are bound. For example, orden 3 gives "... and valor = ? and orden =
		        		// 3;".
		        		consulta += " and valor = ? and orden = ";
		        		consulta += (ValorPropiedad.getOrden()) + ";";
		        		database.execSQL(consulta, new Object[] { String.valueOf(ValorPropiedad.getPropiedad_()), String.valueOf(ValorPropiedad.getValor()) }); 
		        	}		        
		        	
		        	// saveValorPropiedad reports its own failures by returning false, and that
		        	// result is ignored here, so ret++ still counts the element.
		        	saveValorPropiedad(ValorPropiedad); 
					ret++;
	        	}catch (Exception e) {
	        		Log.e("ERPMobile","Error almacenando valores de las propiedades: " + e.getMessage());
	            }
	         }
	         database.setTransactionSuccessful();
	         } finally {
	         database.endTransaction();
	         }
	     } catch (Exception e) {
			  Log.e("ERPMobile","Error importando  valores de las propiedades: " + e.getMessage());
	          ret = -1;
	     }
	     es.shutdown();
		return ret;
	}
	
	/**
	 * Writes the in-memory contador of the given property into its stored row. No row changes if
	 * the key is not stored, and errors are only logged.
	 */
	public void updateContador(TPropiedad tPropiedad){
		
		try {
			String sSQL = "UPDATE PROPIEDAD SET contador = " + tPropiedad.getContador();
			sSQL += " where propiedad_=?";			
			database.execSQL(sSQL, new Object[] { String.valueOf(tPropiedad.getPropiedad_()) }); 
			
		} catch (Exception e) {
		  Log.e("ERPMobile","Error DSPropiedad::updateContador", e);
		}	   
	}
	
    /**
     * Recuperación de propiedades del ERP
     *
     */
    private static class GetPropiedadesFromERP implements Callable<TJSONArray> {
    	public GetPropiedadesFromERP() {
	    }
		/**
		 * Asks the server for all properties, sending the device login JSON. A DBXException whose
		 * message contains "session has expired" triggers one more identical call. Any other
		 * DBXException is rethrown as a plain Exception carrying only its message. A non-empty
		 * error field in the reply also becomes an exception, which FutureTask hands to get() in
		 * getPropiedadesFromERP.
		 */
		@Override
	    public TJSONArray call() throws Exception {
	         Thread.sleep(0);
	         TJSONArray JSONPropiedades = null;
	         String err = "";

	         try{
	        	 DSProxy.TGesLanERPMobileServerMethods.GetPropiedadesJSONReturns ret;
	        	 try{
	        		 //Llamada al servidor ERPMobile
	        		 ret = ERPMobile.ServerMethods.GetPropiedadesJSON(ERPMobile.getJSONLoginDevice(), err);
	        	 }catch (DBXException e){
	        		 //Como excepción es posible que se trate de una caducidad de la session
	        		 try{
		        		 if(e.getMessage().toLowerCase().contains("session has expired")){
		    				//Volvemos a llamar pues puede que la sesión haya expirado
		 	        		 ret = ERPMobile.ServerMethods.GetPropiedadesJSON(ERPMobile.getJSONLoginDevice(), err);
		        		 }else{
		        			 throw new Exception(e.getMessage());
		        		 }
	        		 }catch (Exception e1){
	        			 throw new Exception(e1.getMessage());
	        		 }
	        	 }		         
		    	if(!ret.error.isEmpty()){
		    		throw new Exception(ret.error);
		    	}else{
		    		JSONPropiedades = ret.returnValue;		    		
		    	}
				if(JSONPropiedades != null){
				    if(JSONPropiedades.size() == 0){
	           	 	}
	            }
				return JSONPropiedades;
	         }catch (Exception e) {
	        	 //La acción en caso de error se controla en getPropiedadesFromERP
	        	 throw new Exception(e.getMessage());
	         }
	    }
	}
    
	/**
	 * Carries the filter for one values request. The constructor only stores the arguments, and
	 * call sends them from the worker thread.
	 */
	private static class GetValoresPropiedadesFromERP implements Callable<TJSONArray> {
		private String sTipoDesglose="", sPropiedad_="";
		private int iIteracion=0;
		private Date dDesgloseDesde=null;
		
		public GetValoresPropiedadesFromERP(String tipo_desglose, Date desde_fecha, String sPropiedadAux, int iIteracionAux) {
			sTipoDesglose=tipo_desglose;
			dDesgloseDesde=desde_fecha;
			sPropiedad_=sPropiedadAux;
			iIteracion=iIteracionAux;
		}
		@Override
		public TJSONArray call() throws Exception {
	         Thread.sleep(0);	         
	         String err = "";
	         TJSONArray JSONValoresPropiedades = null;
	         
	         try{
	        	//Enviamos en JSON los datos de configuración del filtro
	     		TJSONObject JSONDatos = new TJSONObject();
	     		// The property key, breakdown type and iteration travel inside a JSON object,
	     		// while the start date is passed as a separate argument.
	     		JSONDatos.addPairs("FIELD_PROPIEDAD", sPropiedad_);
	     		JSONDatos.addPairs("FIELD_TIPO_DESGLOSE", sTipoDesglose);
	     		JSONDatos.addPairs("FIELD_ITER", iIteracion);
	        	 DSProxy.TGesLanERPMobileServerMethods.GetValoresPropiedadesJSON_V2Returns ret;
	        	 try{
		        	 //Llamada al servidor ERPMobile
		        	 ret = ERPMobile.ServerMethods.GetValoresPropiedadesJSON_V2(ERPMobile.getJSONLoginDevice(), JSONDatos, dDesgloseDesde, err);	        		 
	        	 }catch (DBXException e){
	        		 //Como excepción es posible que se trate de una caducidad de la session
	        		 try{
		        		 // Applies the same single retry on an expired session as
		        		 // GetPropiedadesFromERP.call.
		        		 if(e.getMessage().toLowerCase().contains("session has expired")){
		    				//Volvemos a llamar pues puede que la sesión haya expirado
		        			ret = ERPMobile.ServerMethods.GetValoresPropiedadesJSON_V2(ERPMobile.getJSONLoginDevice(), JSONDatos, dDesgloseDesde, err);
		        		 }else{
		        			 throw new Exception(e.getMessage());
		        		 }
	        		 }catch (Exception e1){
	        			 throw new Exception(e1.getMessage());
	        		 }
	        	 }	        	 
		    	// A non-empty error text in the reply fails the task. Otherwise the returned
		    	// array, which may be null, is handed to the caller.
		    	if(!ret.error.isEmpty()){
		    		throw new Exception(ret.error);
		    	}else{
		    		JSONValoresPropiedades = ret.returnValue;		    		
		    	}				    	
				
				if(JSONValoresPropiedades != null){
				    if(JSONValoresPropiedades.size() == 0){
	           	 	}
	            }
				
				return JSONValoresPropiedades;

	         }catch (Exception e) {        	
	        	 //La acción en caso de error se controla en getValoresPropiedadesFromERP
	        	 throw new Exception(e.getMessage());
	         }
		}
	}

}

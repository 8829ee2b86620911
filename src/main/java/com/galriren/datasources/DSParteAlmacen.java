/*
 * Stores warehouse documents in the SQLite handle shared through ERPMobile: header rows go to
 * parte_almacen and their lines go through DSLineaDocumento, keyed by tipo_, serie_ and
 * documento_. Documents can be read back one at a time as a TParteAlmacen, or filtered into lists
 * of string maps. The class also proposes the next number for a type and series and sends types 70
 * and 71 to the ERP server on a worker thread. After an export, updateExportado moves 70 to 20 and
 * 71 to 21 in four tables, using the server's number when one is given. Each method catches its
 * own errors and reports them by toast or log, returning false, null, 0 or "-1".
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TParteAlmacen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSParteAlmacen {
	/**
	 * Copied from ERPMobile.database when the object is built, so every instance works on the same
	 * connection; a handle replaced in ERPMobile later is not seen by instances that already
	 * exist.
	 */
	private SQLiteDatabase database;
	
	public DSParteAlmacen(){
		this.database = ERPMobile.database;
	}
	
	//********************************************************************
	public boolean saveParteAlmacen(TParteAlmacen ParteAlmacen){
		// Starts true and turns false only in the catch, so any exception, including a null serie,
		// almacen or vendedor on the document, makes the result false.
		boolean guardado=true;
		try {
			//guardamos la cabecera
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("tipo_", ParteAlmacen.getTipo_());
			nuevoRegistro.put("serie_", ParteAlmacen.getSerie().getSerie_());
			nuevoRegistro.put("documento_",ParteAlmacen.getDocumento_());
			nuevoRegistro.put("almacen_origen_", ParteAlmacen.getAlmacenOrigen().getAlmacen_());
			nuevoRegistro.put("almacen_destino_", ParteAlmacen.getAlmacenDestino().getAlmacen_());
			nuevoRegistro.put("vendedor_", ParteAlmacen.getVendedor().getVendedor_());
			// Written with the same ERPMobile.SQLiteDateFormat that loadParteAlmacen parses with,
			// so a saved date can be read back.
			nuevoRegistro.put("fecha", ERPMobile.SQLiteDateFormat.format(ParteAlmacen.getFecha()));
			nuevoRegistro.put("referencia", ParteAlmacen.getReferencia());
			nuevoRegistro.put("coste", ParteAlmacen.getCoste());
			nuevoRegistro.put("valor", ParteAlmacen.getValor());
			nuevoRegistro.put("observaciones", ParteAlmacen.getObservaciones());
			// insertOrThrow raises on a constraint failure instead of returning -1, so a rejected
			// header skips the line save and lands in the catch.
			database.insertOrThrow("parte_almacen", null, nuevoRegistro);
			
			//guardamos las lineas
			DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
			// The header is written before the lines and nothing here wraps both in a transaction,
			// so a failure while saving lines returns false with the header row already stored.
			dsLineaDocumento.saveLineasDocumento(ParteAlmacen.getLineas(), ParteAlmacen.getDocumento_(),database);

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando parte almacen: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	public boolean updateParteAlmacen(TParteAlmacen ParteAlmacen){
		// Replaces the stored document by deleting it and inserting the header and lines again
		// from the object's current values, under the key that the object holds.
		boolean guardado=true;
		try {
			
			//borramos el parte
			deleteParteAlmacen(ParteAlmacen);
			
			//guardamos la cabecera
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("tipo_", ParteAlmacen.getTipo_());
			nuevoRegistro.put("serie_", ParteAlmacen.getSerie().getSerie_());
			nuevoRegistro.put("documento_",ParteAlmacen.getDocumento_());
			nuevoRegistro.put("almacen_origen_", ParteAlmacen.getAlmacenOrigen().getAlmacen_());
			nuevoRegistro.put("almacen_destino_", ParteAlmacen.getAlmacenDestino().getAlmacen_());
			nuevoRegistro.put("vendedor_", ParteAlmacen.getVendedor().getVendedor_());
			nuevoRegistro.put("fecha", ERPMobile.SQLiteDateFormat.format(ParteAlmacen.getFecha()));
			nuevoRegistro.put("referencia", ParteAlmacen.getReferencia());
			nuevoRegistro.put("coste", ParteAlmacen.getCoste());
			nuevoRegistro.put("valor", ParteAlmacen.getValor());
			nuevoRegistro.put("observaciones", ParteAlmacen.getObservaciones());
			database.insertOrThrow("parte_almacen", null, nuevoRegistro);
			
			//borramos/guardamos las lineas
	        DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
	        // Clears the lines under the document's key just before rewriting them, so the new
	        // line set does not add to one already stored.
	        dsLineaDocumento.deleteLineasParte(ParteAlmacen, database);        
	        dsLineaDocumento.saveLineasDocumento(ParteAlmacen.getLineas(), ParteAlmacen.getDocumento_(),database);
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error actualizando parte almacen: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	public boolean deleteParteAlmacen(TParteAlmacen ParteAlmacen){
		// Lines are removed first, and the header is removed only when deleteLineasParte returns
		// true; otherwise the header stays and the method still returns true.
		boolean eliminado=true;
		try{
			
			//borramos las lineas
	        DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
	        boolean lineasEliminadas=dsLineaDocumento.deleteLineasParte(ParteAlmacen, database);        
			
			if (lineasEliminadas) {
				String where;
				where = "tipo_ = " + ParteAlmacen.getTipo_() + 
						" and serie_ = " + ParteAlmacen.getSerie().getSerie_() + 
						" and documento_ = " + ParteAlmacen.getDocumento_();
				// The numeric key values are joined straight into the where clause, so tipo_ 70,
				// serie 1, document 12 gives "tipo_ = 70 and serie_ = 1 and documento_ = 12".
				database.delete("parte_almacen", where , null);
			}
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando parte de almacen: " + e.getMessage());
			eliminado = false;
		}					
		
		return eliminado;
	}

	
	public boolean updateExportado(TParteAlmacen ParteAlmacen,int numeroERP){
		// Marks a document as exported: rows still keyed by the pending type are moved to the
		// exported type, and to the ERP number when numeroERP is not -1.
		boolean guardado=true;
		try{
			
			//actualizamos tabla parte_almacen
			ContentValues updateParte = new ContentValues();
			// Every where clause in this method is built from the object's old tipo_ and
			// documento_, and the object itself is not changed, so the later tables still match
			// after parte_almacen has been renumbered.
			String where =
				"tipo_ = " + ParteAlmacen.getTipo_() + 
				" and serie_ = " + ParteAlmacen.getSerie().getSerie_() +
				" and documento_ = " + ParteAlmacen.getDocumento_();
			
			//70 -> 20 (transferencia), 71 -> 21 (inventario)
			switch (ParteAlmacen.getTipo_()) {
			  // Example: tipo 70, serie 1, document 12 with numeroERP 345 becomes tipo 20,
			  // document 345; with numeroERP -1 it becomes tipo 20 and keeps document 12.
			  case 70:
				  updateParte.put("tipo_",20);
				  if( numeroERP != -1 )
					  updateParte.put("documento_",numeroERP);
			    break;
			  case 71:
				  updateParte.put("tipo_",21);
				  if( numeroERP != -1 )
					  updateParte.put("documento_",numeroERP);
			    break;
			  // For any other type the values stay empty, and SQLiteDatabase rejects an update
			  // with empty values by throwing, so the catch returns false.
			  default: break;
			}

			// With CONFLICT_REPLACE, if the new key collides with an existing row under a unique
			// constraint, SQLite drops that row and keeps the updated one.
			database.updateWithOnConflict("parte_almacen", updateParte, where, null, SQLiteDatabase.CONFLICT_REPLACE);
			
			
			//actualizamos tabla lineadocumento
			ContentValues updateLineasParte = new ContentValues();
			String whereLineas =
				"tipo_ = " + ParteAlmacen.getTipo_() + 
				" and serie_ = " + ParteAlmacen.getSerie().getSerie_() +
				" and documento_ = " + ParteAlmacen.getDocumento_();
			
			switch (ParteAlmacen.getTipo_()) {
			  case 70:
				  updateLineasParte.put("tipo_",20);
				  if( numeroERP != -1 )
					  updateLineasParte.put("documento_",numeroERP);
			    break;
			  case 71:
				  updateLineasParte.put("tipo_",21);
				  if( numeroERP != -1 )
					  updateLineasParte.put("documento_",numeroERP);
			    break;
			  default: break;
			}
			
			database.updateWithOnConflict("lineadocumento", updateLineasParte, whereLineas, null, SQLiteDatabase.CONFLICT_REPLACE);
			
			
			//actualizamos tabla val_prop_lin_sal
			ContentValues updateDesglosesParte = new ContentValues();
			String whereDesglosesParte =
				"tipo_ = " + ParteAlmacen.getTipo_() + 
				" and serie_ = " + ParteAlmacen.getSerie().getSerie_() +
				" and documento_ = " + ParteAlmacen.getDocumento_();
			
			switch (ParteAlmacen.getTipo_()) {
			  case 70:
				  updateDesglosesParte.put("tipo_",20);
				  if( numeroERP != -1 )
					  updateDesglosesParte.put("documento_",numeroERP);
			    break;
			  case 71:
				  updateDesglosesParte.put("tipo_",21);
				  if( numeroERP != -1 )
					  updateDesglosesParte.put("documento_",numeroERP);
			    break;
			  default: break;
			}
			
			// Per-line property values, such as breakdowns, carry the same key and are renumbered
			// along with the lines so that they stay attached to them.
			database.updateWithOnConflict("val_prop_lin_sal", updateDesglosesParte, whereDesglosesParte, null, SQLiteDatabase.CONFLICT_REPLACE);
			
			//actualizamos tabla docs_crm
			ContentValues updateDocsCRM = new ContentValues();
			// docs_crm names the document number numero_ rather than documento_, so both the match
			// and the new value use that column.
			String whereDocsCRM =
				"tipo_ = " + ParteAlmacen.getTipo_() + 
				" and serie_ = " + ParteAlmacen.getSerie().getSerie_() +
				" and numero_ = " + ParteAlmacen.getDocumento_();
			
			switch (ParteAlmacen.getTipo_()) {
			  case 70:
				  updateDocsCRM.put("tipo_",20);
				  if( numeroERP != -1 )
					  updateDocsCRM.put("numero_",numeroERP);
			    break;
			  case 71:
				  updateDocsCRM.put("tipo_",21);
				  if( numeroERP != -1 )
					  updateDocsCRM.put("numero_",numeroERP);
			    break;
			  default: break;
			}
			
			database.updateWithOnConflict("docs_crm", updateDocsCRM, whereDocsCRM, null, SQLiteDatabase.CONFLICT_REPLACE);			
			
		} catch (Exception e) {
			Log.e("ERPMobile","Error en DSParteAlmacen.updateExportado",e);
			guardado = false;
		}
		return guardado;
	}
		
	//********************************************************************
	public boolean existeDocumento(int tipo_,int serie_, int documento_){
		// A failed query also returns false, so callers cannot tell an error from a missing
		// document.
		boolean existe=false;
		Cursor cursor;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			//construimos y ejecutamos la query
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("parte_almacen");        
			queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_ = " + serie_ + " and documento_ = " + documento_);
			// The projection map limits the columns the builder may return, and passing a null
			// projection to query selects every mapped column.
			queryBuilder.setProjectionMap(mColumnMap);        			
			cursor = queryBuilder.query(database,null,null,null,null,null,null);        
			if(cursor.moveToFirst())
				existe = true;
			cursor.close();
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando parte de almacen: " + e.getMessage());			
			existe=false;
		}		
		return existe;
	}
	
	//********************************************************************
	public TParteAlmacen loadParteAlmacen(int tipo_,int serie_, int documento_){
		// When no row matches, the empty TParteAlmacen built here is returned rather than null;
		// null is returned only when an exception is caught.
		TParteAlmacen ParteAlmacen = new TParteAlmacen();
		Cursor cursor;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();		
		try {
			//construimos y ejecutamos la query
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("almacen_destino_", "almacen_destino_");
			mColumnMap.put("almacen_origen_", "almacen_origen_");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("referencia", "referencia");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("valor", "valor");
			mColumnMap.put("observaciones", "observaciones");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("parte_almacen");        		
			queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_ = " + serie_ + " and documento_ = " + documento_);
			queryBuilder.setProjectionMap(mColumnMap);        			
			cursor = queryBuilder.query(database,null,null,null,null,null,null);        
			if(cursor.moveToFirst()){
				ParteAlmacen.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
				DSSerie dsSerie = new DSSerie(); 
				// The series and warehouses are rebuilt as full objects through their own data
				// sources, not left as bare keys, so the loaded document matches the shape that
				// saveParteAlmacen reads.
				ParteAlmacen.setSerie(dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_"))));
				ParteAlmacen.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
				//almacen origen
				DSAlmacen dsAlmacen = new DSAlmacen();
				ParteAlmacen.setAlmacenOrigen(dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_origen_"))));
				//almacen destino
				ParteAlmacen.setAlmacenDestino(dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_destino_"))));
				//vendedor
				DSVendedor dsVendedor = new DSVendedor();
				ParteAlmacen.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));
				
				ParteAlmacen.setFecha(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha"))));
				ParteAlmacen.setReferencia(cursor.getString(cursor.getColumnIndex("referencia")));
				ParteAlmacen.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
				ParteAlmacen.setValor(cursor.getDouble(cursor.getColumnIndex("valor")));	
				ParteAlmacen.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				
				//leemos las lineas del parte
				DSLineaDocumento dsLineaDocumento=new DSLineaDocumento();
				// The lines are read with the key just loaded from the row, which equals the
				// arguments because the header was selected by that key.
				ParteAlmacen.setLineas(dsLineaDocumento.loadLineasDocumento(
						ParteAlmacen.getTipo_(),
						ParteAlmacen.getSerie().getSerie_(),
						ParteAlmacen.getDocumento_()));
				
			}
			cursor.close();
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando parte de almacen: " + e.getMessage());
			ParteAlmacen = null;
		}		
		return ParteAlmacen;
	}
	
	//********************************************************************
	public int siguienteNumParteAlmacen(int tipo_,int serie_) {
		// Returns the highest number stored for the type and series plus one: with documents 3, 7
		// and 9 it returns 10. If the query fails, 0 is returned.
		int siguiente=0;       
		Cursor cursor;    	
		try {
			//obtenemos el último numero+1
			cursor = database.rawQuery("select MAX(documento_) from parte_almacen where serie_= " + serie_ + " and tipo_= " + tipo_, null);            
			cursor.moveToFirst();   
			siguiente = cursor.getInt(0);                     
			cursor.close();
			siguiente++;
		} catch (Exception e) {          
			ERPMobile.mostrarToastDesdeThread("Error obteniendo n\u00famero de parte de almacen: " + e.getMessage());             
		}
		return siguiente;
	}
	
	//********************************************************************
	public int propuestaSiguienteNumParteAlmacen(int tipo_,int serie_) {
		// Runs the same query as siguienteNumParteAlmacen and gives the same result; only its
		// error message differs.
		int siguiente=0;       
		Cursor cursor;    	
		try {
			//obtenemos el último numero+1
			cursor = database.rawQuery("select MAX(documento_) from parte_almacen where serie_= " + serie_ + " and tipo_= " + tipo_, null);            
			cursor.moveToFirst();   
			siguiente = cursor.getInt(0);                     
			cursor.close();
			siguiente++;
		} catch (Exception e) {          
			ERPMobile.mostrarToastDesdeThread("Error obteniendo propuesta de n\u00famero de parte de almacen: " + e.getMessage());             
		}
		return siguiente;
	}
	
	//********************************************************************
	public ArrayList<HashMap<String,String>> loadPartesAlmacen(int tipo_,int serie_,String almacen_origen_,String almacen_destino_) {

        // Returns one map per matching header with every value read as a string, sorted by serie_
        // ascending and then by documento_ descending. The list is null after an error, and empty
        // when nothing matches.
        ArrayList<HashMap<String,String>> ListaPartes = new ArrayList<HashMap<String, String>>();
		Cursor cursor;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();		

		try {
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("almacen_origen_", "almacen_origen_");
			mColumnMap.put("almacen_destino_", "almacen_destino_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("referencia", "referencia");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("valor", "valor");
			mColumnMap.put("observaciones", "observaciones");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("parte_almacen pa");      
			
			
			//tipos agrupados: 98, 99, 94 y 93 seleccionan varios tipos de parte
			String where = "1=1 ";
			// Example: tipo 98, serie 2, origin "A1" and empty destination give "1=1  and (tipo_ =
			// 71 or tipo_ = 70) and serie_ = 2 and almacen_origen_ = 'A1'"; the "1=1 " start lets
			// every filter begin with "and".
			if (tipo_ == 98) {
				where = where + " and (tipo_ = 71 or tipo_ = 70)";
			} else if (tipo_ == 99) {
				where = where + " and (tipo_ = 21 or tipo_ = 20)";
			} else if (tipo_ == 94) {
				where = where + " and (tipo_ = 70 or tipo_ = 20)";
			} else if (tipo_ == 93) {
				where = where + " and (tipo_ = 21 or tipo_ = 71)";
			} else if (tipo_ != -1) {
				where = where + " and tipo_ = " + tipo_;
			}
			// -1 turns off the serie_ filter, just as -1 does for tipo_ above.
			if (serie_ != -1)
				where = where + " and serie_ = " + serie_;
			// An empty string skips the warehouse filter; a null warehouse argument throws here,
			// and the method then returns null.
			if (!almacen_origen_.equals(""))
				where = where + " and almacen_origen_ = " + DatabaseUtils.sqlEscapeString(almacen_origen_);
			if (!almacen_destino_.equals(""))
				where = where + " and almacen_destino_ = " + DatabaseUtils.sqlEscapeString(almacen_destino_);
						
			queryBuilder.appendWhere(where);
			
			queryBuilder.setProjectionMap(mColumnMap);    
			String orderBy = "serie_ ASC, documento_ DESC"; 
			cursor = queryBuilder.query(database,null,null,null,null,null,orderBy);        
			cursor.moveToFirst();   

			// moveToFirst on an empty result leaves the cursor after the last row, so the loop
			// does not run and the list stays empty.
			while (!cursor.isAfterLast()) {
				HashMap<String, String> datosParte = new HashMap<String, String>();
				datosParte.put("tipo_",cursor.getString(cursor.getColumnIndex("tipo_")));
				datosParte.put("serie_",cursor.getString(cursor.getColumnIndex("serie_")));
				datosParte.put("documento_",cursor.getString(cursor.getColumnIndex("documento_")));
				datosParte.put("almacen_origen_",cursor.getString(cursor.getColumnIndex("almacen_origen_")));
				datosParte.put("almacen_destino_",cursor.getString(cursor.getColumnIndex("almacen_destino_")));
				datosParte.put("fecha",cursor.getString(cursor.getColumnIndex("fecha")));
				datosParte.put("referencia",cursor.getString(cursor.getColumnIndex("referencia")));
				datosParte.put("vendedor_",cursor.getString(cursor.getColumnIndex("vendedor_")));
				datosParte.put("coste",cursor.getString(cursor.getColumnIndex("coste")));
				datosParte.put("valor",cursor.getString(cursor.getColumnIndex("valor")));
                datosParte.put("observaciones",cursor.getString(cursor.getColumnIndex("observaciones")));                                                
                ListaPartes.add(datosParte);
				cursor.moveToNext();
			}
			cursor.close();            
		} catch (Exception e) {
			Log.e("ERPMobile","Error en DSParteAlmacen.loadPartesAlmacen",e);
			ListaPartes = null;
		}	
		return ListaPartes;
	}
	
	//********************************************************************
	public String[] putParteAlmacenToERP(TParteAlmacen ParteAlmacen) {
		// Blocks the calling thread until the export finishes. On success, element 0 holds the
		// number returned by the server and element 1 holds ""; on failure they hold "-1" and the
		// exception message.
		String[] datosRetorno = new String[2];
		// Each call builds its own single-thread executor, which is shut down once get returns or
		// fails, so no thread is kept between exports.
		FutureTask<String[]> ftDocumentoToERP = new FutureTask<String[]>(new ExportarParteAlmacen(ParteAlmacen));
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(ftDocumentoToERP);
        try {
        	// Waits until the server answers, so the result always reflects what the server did.
        	datosRetorno = ftDocumentoToERP.get();
        } catch (Exception e) {
        	// An exception thrown in call arrives here wrapped in an ExecutionException, so its
        	// message is the one stored.
        	datosRetorno[0] = "-1"; datosRetorno[1] = e.getMessage();   
        }
        executorService.shutdown();
		return datosRetorno;
	}
	
	/**
	 * Runs on a worker thread; putParteAlmacenToERP waits for its result.
	 */
	private static class ExportarParteAlmacen implements Callable<String[]> {
		/**
		 * The document is kept by reference from the constructor onward and is read only when call
		 * runs on the worker thread.
		 */
		private TParteAlmacen ParteAlmacen;

		public ExportarParteAlmacen(TParteAlmacen parteAExportar){	this.ParteAlmacen = parteAExportar;	}

		@Override
		public String[] call() throws Exception {
			Thread.sleep(0);
			// For a type other than 70 or 71 neither branch runs, and both returned elements are
			// null.
			String[] datosRetorno = new String[2];
			try {
				String err = "";
				//71: inventario, 70: transferencia
				if( this.ParteAlmacen.getTipo_() == 71 ){
					// Inventories recalculate ERP stock unless the preference
					// inventario_tipo_stock is "2", which is also its default when unset, so an
					// unset preference sends recalcular_stock false.
					boolean bActualizarStockERP = true;
					TJSONObject inventarioJSON = this.ParteAlmacen.parteAlmacenToJSONObject();
					boolean bValidarInventario = ERPMobile.bdPrefs.getBoolean("validar_inventarios", false);
					inventarioJSON.addPairs("validar", String.valueOf(bValidarInventario));
					if( ERPMobile.bdPrefs.getString("inventario_tipo_stock", "2").equals("2") )
						bActualizarStockERP = false;
					inventarioJSON.addPairs("recalcular_stock", String.valueOf(bActualizarStockERP));
					// The server reports failure through the returned error field, not by
					// throwing, so a non-empty error is raised here as an exception for
					// putParteAlmacenToERP to catch.
					DSProxy.TGesLanERPMobileServerMethods.SaveParteInventarioJSONReturns numParteSalidaJSON = ERPMobile.ServerMethods.SaveParteInventarioJSON(inventarioJSON, err);
			        if(!numParteSalidaJSON.error.isEmpty())
			            throw new Exception(numParteSalidaJSON.error);
					datosRetorno[0] = String.valueOf(numParteSalidaJSON.returnValue);
					datosRetorno[1] = "";
				}
				else if( this.ParteAlmacen.getTipo_() == 70 ){
					// Transfers take validar from the validar_transferencias preference, default
					// false, and always send recalcular_stock true.
					TJSONObject trasnferenciaJSON = this.ParteAlmacen.parteAlmacenToJSONObject();
					trasnferenciaJSON.addPairs("validar", 
							String.valueOf(ERPMobile.bdPrefs.getBoolean("validar_transferencias", false)));
					trasnferenciaJSON.addPairs("recalcular_stock", String.valueOf(true));
					DSProxy.TGesLanERPMobileServerMethods.SaveParteTransferenciaJSONReturns numParteSalidaJSON = ERPMobile.ServerMethods.SaveParteTransferenciaJSON(trasnferenciaJSON, err);
			        if(!numParteSalidaJSON.error.isEmpty())
			            throw new Exception(numParteSalidaJSON.error);
					datosRetorno[0] = String.valueOf(numParteSalidaJSON.returnValue);
					datosRetorno[1] = "";	
				}
			} catch (Exception e) { 
				// Wraps every failure, including the server error raised above, so the caller sees
				// it one level deeper inside the ExecutionException.
				throw new Exception(e);
			}
			return datosRetorno;
		}
	}
}

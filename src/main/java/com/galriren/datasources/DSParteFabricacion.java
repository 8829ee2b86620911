/*
 * Stores, loads and synchronises manufacturing parts: `parte_almacen` header rows together with
 * their process parts and finished-product lines, kept in the app's shared SQLite database and
 * exchanged with the ERP server through `ERPMobile.ServerMethods`. Local sync state lives in
 * `tipo_`: 93 is new, 92 is modified and 22 is synchronised, while formulas use their own fixed
 * types. Each remote call is a private `Callable` run on a fresh single-thread executor and
 * awaited for up to 60 seconds; the public wrapper then writes the result locally through the
 * save, update and delete methods. A replacement is always a delete followed by a save. Nearly
 * every method catches its own exceptions and reports failure as `false`, -1, `null` or an empty
 * list rather than throwing.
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
import com.galriren.clases.TFormulaFabricacion;
import com.galriren.clases.TMagnitud;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TParteProceso;
import com.galriren.clases.TSerie;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSParteFabricacion {
	/**
	 * Copied from the static `ERPMobile.database` when the instance is built, so each instance
	 * keeps the connection that was current at that moment. All queries, updates and transactions
	 * in this class run on it, and it is also the connection passed to `DSLineaDocumento`.
	 */
	private SQLiteDatabase database;
	
	public DSParteFabricacion()
	{
		this.database = ERPMobile.database;
		
	}
	/**
	 * Identity projection map for `SQLiteQueryBuilder`. Because the loaders pass a null
	 * projection, the builder selects every value in this map, so a column left out here never
	 * reaches the `TParteFabricacion` or `TFormulaFabricacion` cursor constructors.
	 */
	private HashMap<String, String> hashmapParteFabricacion()
	{
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("tipo_", "tipo_");
		mColumnMap.put("serie_", "serie_");
		mColumnMap.put("documento_", "documento_");
		mColumnMap.put("cliente_", "cliente_");
		mColumnMap.put("vendedor_", "vendedor_");
		mColumnMap.put("almacen_origen_", "almacen_origen_");
		mColumnMap.put("almacen_destino_", "almacen_destino_");
		mColumnMap.put("fecha", "fecha");
		mColumnMap.put("referencia", "referencia");
		mColumnMap.put("observaciones", "observaciones");
		mColumnMap.put("coste", "coste");
		mColumnMap.put("validado", "validado");
		mColumnMap.put("doc_tipo_", "doc_tipo_");
		mColumnMap.put("doc_serie_", "doc_serie_");
		mColumnMap.put("doc_numero_", "doc_numero_");
		mColumnMap.put("firma", "firma");
		mColumnMap.put("fecha_firma", "fecha_firma");
		mColumnMap.put("id_terminal", "id_terminal");
		mColumnMap.put("tipo_firma", "tipo_firma");
		mColumnMap.put("timeupdate", "timeupdate");
		mColumnMap.put("timeupdate_erp", "timeupdate_erp");
		return mColumnMap;
	}
	
	/**
	 * Projection for the list queries that alias the table as `fab`. Each qualified column is
	 * renamed back to its bare name, so the list builders can still look columns up with
	 * `getColumnIndex("tipo_")` and similar calls.
	 */
	private HashMap<String, String> hashmapParteFabricacionLigero()
	{
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("fab.tipo_", "fab.tipo_ as tipo_");
		mColumnMap.put("fab.serie_", "fab.serie_ as serie_");
		mColumnMap.put("fab.documento_", "fab.documento_ as documento_");
		mColumnMap.put("fab.almacen_origen_", "fab.almacen_origen_ as almacen_origen_");
		mColumnMap.put("fab.almacen_destino_", "fab.almacen_destino_ as almacen_destino_");
		mColumnMap.put("fab.cliente_", "fab.cliente_ as cliente_");
		mColumnMap.put("fab.referencia", "fab.referencia as referencia");
		mColumnMap.put("fab.fecha", "fab.fecha as fecha");
		mColumnMap.put("fab.coste", "fab.coste as coste");
		mColumnMap.put("fab.doc_serie_", "fab.doc_serie_ as doc_serie_");
		mColumnMap.put("fab.doc_numero_", "fab.doc_numero_ as doc_numero_");
		mColumnMap.put("fab.validado", "fab.validado as validado");
		mColumnMap.put("fab.timeupdate", "fab.timeupdate as timeupdate");
		mColumnMap.put("fab.timeupdate_erp", "fab.timeupdate_erp as timeupdate_erp");
		return mColumnMap;
	}

	/**
	 * Flattens a part into insert values. Nested getters such as `getCliente()` or
	 * `getAlmacenDestino()` throw if that object is missing. The exception is logged and toasted,
	 * and the partly filled `ContentValues` is still returned, so the insert then carries only the
	 * columns put before the failure.
	 */
	private ContentValues ParteFabricacionToContent(TParteFabricacion ParteFabricacion)
	{

		
		ContentValues mColumnMap = new ContentValues();
		try {
			mColumnMap.put("tipo_", ParteFabricacion.getTipo_());
			mColumnMap.put("serie_", ParteFabricacion.getSerie().getSerie_());
			mColumnMap.put("documento_", ParteFabricacion.getDocumento_());
			mColumnMap.put("cliente_", ParteFabricacion.getCliente().getCliente_());
			mColumnMap.put("vendedor_", ParteFabricacion.getVendedor().getVendedor_());
			mColumnMap.put("almacen_origen_", ParteFabricacion.getAlmacenOrigen().getAlmacen_());
			mColumnMap.put("almacen_destino_", ParteFabricacion.getAlmacenDestino().getAlmacen_());
			// Dates are stored as text in `ERPMobile.SQLiteDateFormat`. The `date(fecha)` range
			// filters and the `StrUtils.dateFromString` parsing in the list loaders expect this
			// same format.
			mColumnMap.put("fecha", ERPMobile.SQLiteDateFormat.format(ParteFabricacion.getFecha()));
			mColumnMap.put("referencia", ParteFabricacion.getReferencia());
			mColumnMap.put("observaciones", ParteFabricacion.getObservaciones());
			mColumnMap.put("coste", ParteFabricacion.getCoste());
			// `ContentValues` stores a `Boolean` as an integer 1 or 0. The `validado = 1` and
			// `validado = 0` filters in `loadPartesFabricacionLigero` rely on that.
			mColumnMap.put("validado", ParteFabricacion.isValidado());
			mColumnMap.put("doc_tipo_", ParteFabricacion.getiTipoDoc());
			mColumnMap.put("doc_serie_", ParteFabricacion.getSerieDoc().getSerie_());
			mColumnMap.put("doc_numero_", ParteFabricacion.getiNumeroDoc());
			// `firma`, `fecha_firma` and `tipo_firma` are not written here, so a new row gets the
			// table defaults for them. `tipo_firma` is set afterwards by `updateFirmaExportado`.
			mColumnMap.put("id_terminal", ParteFabricacion.getId_terminal());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			mColumnMap.put("timeupdate", ERPMobile.SQLiteDateFormat.format(ParteFabricacion.getTimeupdate()));
			mColumnMap.put("timeupdate_erp", ERPMobile.SQLiteDateFormat.format(ParteFabricacion.getTimeupdate_erp()));
		} catch (Exception e) {
			Log.e("ERPMobile", "Error DSParteFabricacion::ParteFabricacionToContent: ", e);
			ERPMobile.mostrarToastDesdeThread("Error DSParteFabricacion::ParteFabricacionToContent. Revisar LOG");
		}
		return mColumnMap;
	}
	
	/**
	 * Writes only the header columns of a formula. Any exception is swallowed without logging, and
	 * whatever values were put before it are still returned and inserted by
	 * `saveFormulaFabricacion`.
	 */
	private ContentValues FormulaFabricacionToContent(TFormulaFabricacion tFormulaFabricacion)
	{
		ContentValues mColumnMap = new ContentValues();
		try {
			mColumnMap.put("tipo_", tFormulaFabricacion.getTipo_());
			mColumnMap.put("serie_", tFormulaFabricacion.getSerie().getSerie_());
			mColumnMap.put("documento_", tFormulaFabricacion.getDocumento_());
			mColumnMap.put("fecha", ERPMobile.SQLiteDateFormat.format(tFormulaFabricacion.getFecha()));
			mColumnMap.put("referencia", tFormulaFabricacion.getReferencia());
			mColumnMap.put("observaciones", tFormulaFabricacion.getObservaciones());
			mColumnMap.put("coste", tFormulaFabricacion.getCoste());
		} catch (Exception e) {
			
		}
		return mColumnMap;
	}
	
	/**
	 * Inserts the header first (`insertOrThrow` throws on failure), then the process parts under
	 * the header's `tipo_`, then the finished-product lines. The method opens no transaction of
	 * its own. A failure after the header insert therefore leaves the header row, unless the
	 * caller's transaction rolls it back, as in `updateParteFabricacion`. It returns `false` on
	 * any exception.
	 */
	public boolean saveParteFabricacion(TParteFabricacion ParteFabricacion) {
		// Crear un nuevo registro para cabecera, partes de proceso y productos terminados del parte
		boolean guardado = true;
		try {
			ContentValues mColumnMap = ParteFabricacionToContent(ParteFabricacion);
			database.insertOrThrow("parte_almacen", null, mColumnMap);
			
			DSParteProceso dsParteProceso = new DSParteProceso();
			dsParteProceso.savePartesProceso(ParteFabricacion.getTipo_(), ParteFabricacion.getPartesProceso());
			
			DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
			// Finished-product lines are saved with the fixed type 122, not the header's `tipo_`.
			// `updateNumeroParteFabricacion` matches them with the same 122, so the two places
			// must stay aligned.
			dsLineaDocumento.saveLineasProductosTerminados(
					ParteFabricacion.getLineasProductosTerminados(), 
					122, 
					ParteFabricacion.getDocumento_(), 
					database);
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando parte de fabricación: " + e.getMessage());
			Log.e("ERPMobile", "Error guardando parte de fabricación", e);
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Sends one part's JSON to the ERP. Type 93 goes to `SaveParteFabricacionJSON`, type 92 goes
	 * to `UpdateParteFabricacionJSON`, and any other type makes no call. Slot 1 of the result
	 * carries "RECARGAR", "VALIDADO", "KEY_NO_EXISTE" (update only), "" for success, or a message
	 * for unsupported types. Any other non-empty server error is thrown.
	 */
	private static class ExportarParteFabricacion implements Callable<String[]> {
		private TJSONObject JSONParteFabricacion;
		private int iTipo_;
		private int iParteFabricacion_;
		private boolean bSerieDefinitiva;

		public ExportarParteFabricacion(TJSONObject JSONParteFabricacionnAux, int tipoAux, int ordAux, boolean bSerieDefinitivaAux) {
			this.JSONParteFabricacion = JSONParteFabricacionnAux;
			this.iTipo_ = tipoAux;
			this.iParteFabricacion_ = ordAux;
			this.bSerieDefinitiva = bSerieDefinitivaAux;
		}
		
		@Override
		public String[] call() throws Exception {
			// `Thread.sleep(0)` throws `InterruptedException` straight away if the worker thread's
			// interrupt flag is already set, before any request is built.
			Thread.sleep(0);
			String[] datosRetorno = new String[2];	// 0 - valor devuelto, 1 - estado
			try {
				String err = "";
				
				// The validation preference is sent as a pair whose key is the preference key
				// string itself, with a default of `false`. `bSerieDefinitiva` is sent as the text
				// "true" or "false".
				if(this.iTipo_==93) {	//tipo=93 NUEVO
					// Añadir el valor de la preferencia
			    	JSONParteFabricacion.addPairs(ERPMobile.context.getString(R.string.key_validar_fabricaciones), String.valueOf(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_validar_fabricaciones), false)));
			    	// Indicar al ERP si la serie es definitiva
			    	if(bSerieDefinitiva)
			    		JSONParteFabricacion.addPairs("serie_definitiva", "true");
			    	else
			    		JSONParteFabricacion.addPairs("serie_definitiva", "false");
			    	
			    	DSProxy.TGesLanERPMobileServerMethods.SaveParteFabricacionJSONReturns saveParteFabricacion = ERPMobile.ServerMethods.SaveParteFabricacionJSON(JSONParteFabricacion, err);
			    	// Errors are matched case-insensitively by prefix, and "RECARGAR" is tested
			    	// before "VALIDADO". For example, an error "Validado en ERP" yields status
			    	// "VALIDADO" with the return value and no exception. An empty error means
			    	// success with status "".
			    	if(saveParteFabricacion.error.toUpperCase().startsWith("RECARGAR"))
			    	{
			    		datosRetorno[0] = String.valueOf(saveParteFabricacion.returnValue);
						datosRetorno[1] = "RECARGAR";	
			    	}
			    	else if(saveParteFabricacion.error.toUpperCase().startsWith("VALIDADO"))
				    {
				    	datosRetorno[0] = String.valueOf(saveParteFabricacion.returnValue);
				    	datosRetorno[1] = "VALIDADO";
				    }
					else
					{
						if(!saveParteFabricacion.error.isEmpty())
				        	throw new Exception(saveParteFabricacion.error);
						datosRetorno[0] = String.valueOf(saveParteFabricacion.returnValue);
						datosRetorno[1] = "";
					}
				}
				else if(this.iTipo_==92) {	//tipo=92 MODIFICADO
					// Añadir el valor de la preferencia
			    	JSONParteFabricacion.addPairs(ERPMobile.context.getString(R.string.key_validar_fabricaciones), String.valueOf(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_validar_fabricaciones), false)));
			    	// The sync-mode preference is stored as a string (default "3") and parsed
			    	// here. A non-numeric value throws `NumberFormatException`; the outer catch
			    	// wraps it, so `putParteFabricacionToERP` reports "-1".
			    	int modo_sinc = Integer.valueOf(ERPMobile.bdPrefs.getString(ERPMobile.context.getString(R.string.key_modo_sincronizacion_partes_fabricacion), "3"));
			    	
			    	DSProxy.TGesLanERPMobileServerMethods.UpdateParteFabricacionJSONReturns updateParteFabricacion = ERPMobile.ServerMethods.UpdateParteFabricacionJSON(JSONParteFabricacion, modo_sinc, err);
			    	if(updateParteFabricacion.error.toUpperCase().startsWith("RECARGAR"))
			    	{
						datosRetorno[0] = String.valueOf(updateParteFabricacion.returnValue);
						datosRetorno[1] = "RECARGAR";	
			    	}
			    	else if(updateParteFabricacion.error.toUpperCase().startsWith("VALIDADO"))
				    {
				    	datosRetorno[0] = String.valueOf(updateParteFabricacion.returnValue);
				    	datosRetorno[1] = "VALIDADO";
				    }
			    	else if(updateParteFabricacion.error.toUpperCase().contains("NO EXISTE EN GESLAN ERP"))	//El parte de fabricacion no existe en el ERP
				    {
				    	datosRetorno[0] = String.valueOf(updateParteFabricacion.returnValue);
				    	datosRetorno[1] = "KEY_NO_EXISTE";	    
				    }	    
					else
					{
						if(!updateParteFabricacion.error.isEmpty())
				        	throw new Exception(updateParteFabricacion.error);
						datosRetorno[0] = String.valueOf(updateParteFabricacion.returnValue);
						datosRetorno[1] = "";
					}
				}
				else
				{
					// Types other than 93 and 92 are not sent. The caller gets "-1" and this
					// message without any server round trip.
					datosRetorno[0] = "-1";
					datosRetorno[1] = "El parte de fabricación no está modificado";
				}
			}
			catch (Exception e) {
				// The wrap uses `Exception(Throwable)`, whose message is the cause's `toString()`.
				// So an ERP error X ends up nested one level deeper when the caller reads it; see
				// `putParteFabricacionToERP`.
				throw new Exception(e);
			}
			return datosRetorno;
		}
	}
	
	/**
	 * Replaces a stored part by deleting it and saving it again inside one transaction, which is
	 * committed only when the save returns `true`. The delete runs before the type change, so it
	 * removes the row under its old `tipo_`. With `bUpdateTipo`, a synchronised 22 is then
	 * reinserted as 92, which marks it for export. The ERP import calls this with `false` so the
	 * ERP's type is kept.
	 */
	public boolean updateParteFabricacion(TParteFabricacion tParteFabricacion, boolean bUpdateTipo) {
			boolean guardado = true;
			database.beginTransaction();
			try {
				//borrar partes de fabricación
				this.deleteParteFabricacion(tParteFabricacion);
				//meter parte de fabricacion
				if(bUpdateTipo)
				{
					if(tParteFabricacion.getTipo_() == 22)
					{
						tParteFabricacion.setTipo_(92);
					}
				}
				guardado = this.saveParteFabricacion(tParteFabricacion);
				if(guardado)
					database.setTransactionSuccessful();
			} catch (Exception e) {		
				Log.e("ERPMobile", "Error actualizando parte de fabricación: ", e);
				ERPMobile.mostrarToastDesdeThread("Error actualizando parte de fabricación. Revisar LOG");
				guardado = false;
			} finally {
				database.endTransaction();
			}
			return guardado;
		}
	
	/**
	 * Same delete-and-save transaction as `updateParteFabricacion`, except that a part of type 92
	 * is reinserted as 93. The old 92 row is deleted first, because the delete uses the type the
	 * object still carries. Errors are only logged, not toasted.
	 */
	public boolean updateParteFabricacionAMobile(TParteFabricacion tParteFabricacion) {
		boolean guardado = true;
		database.beginTransaction();
		try {
			this.deleteParteFabricacion(tParteFabricacion);
			if(tParteFabricacion.getTipo_() == 92)
			{
				tParteFabricacion.setTipo_(93);
			}
			guardado = this.saveParteFabricacion(tParteFabricacion);
			if(guardado)
				database.setTransactionSuccessful();
		} catch (Exception e) {		
			Log.e("ERPMobile", "Error updateParteFabricacionAMobile: ", e);
			guardado = false;
		} finally {
			database.endTransaction();
		}
		return guardado;
	}
	
	/**
	 * Sets `tipo_firma` to 1 only when the part has a signature. When `getFirma()` is null the
	 * values are empty, which `SQLiteDatabase.update` rejects with an `IllegalArgumentException`;
	 * that is caught, and `false` is returned.
	 */
	public boolean updateFirmaExportado(TParteFabricacion tParteFabricacion) {
		boolean guardado = true;
		try {			
			ContentValues updateDocumento = new ContentValues();
			String where = "tipo_ = " + tParteFabricacion.getTipo_() + 
			               " and serie_ = " + tParteFabricacion.getSerie().getSerie_() + 
			               " and documento_ = " + tParteFabricacion.getDocumento_();
			if(tParteFabricacion.getFirma()!=null)
				updateDocumento.put("tipo_firma", 1);
			database.update("parte_almacen", updateDocumento, where, null);
		} catch (Exception e) {
			Log.e("ERPMobile", "DSParteFabricacion::updateFirmaExportado", e);		
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Marks a part as synchronised after export by setting `tipo_` to 22 in the header and in four
	 * child tables. Rows are matched by the old `tipo_`, `serie_` and `documento_`. Each update
	 * runs on its own with no transaction, so an exception partway leaves the earlier tables
	 * already changed, and the method returns `false`.
	 */
	public boolean updateParteExportado(int tipo_, int serie_, int documento_, Date dtTimeUpdate, String sRetorno) {
		boolean guardado = true;
		try {
			//UPDATE cabecera
			ContentValues updateParte = new ContentValues();
			String whereParte = "tipo_ = " + tipo_ + 
			               " and serie_ = " + serie_ + 
			               " and documento_ = " + documento_;
			updateParte.put("tipo_", 22); // El estado de sincronizado
			// This is a reference comparison: only the `ERPMobile.FECHA_BLANCO` instance itself
			// skips the write. Any other `Date` object is formatted and stored, even one equal in
			// value.
			if(dtTimeUpdate != ERPMobile.FECHA_BLANCO)
				updateParte.put("timeupdate_erp", ERPMobile.SQLiteDateFormat.format(dtTimeUpdate));
			// `sRetorno` is the status from `ExportarParteFabricacion`. A "VALIDADO" status also
			// flags the local header as validated.
			if(sRetorno.contains("VALIDADO"))
				updateParte.put("validado", "1");
			database.update("parte_almacen", updateParte, whereParte, null);
			//UPDATE partes de proceso
			ContentValues updateProceso = new ContentValues();
			String whereProceso = "tipo_ = " + tipo_ + 
			               " and serie_ = " + serie_ + 
			               " and documento_ = " + documento_;
			updateProceso.put("tipo_", 22); // El estado de sincronizado
			database.update("fab_parte_proceso", updateProceso, whereProceso, null);
			//UPDATE lineas
			ContentValues updateLineas = new ContentValues();
			String whereLineas = "tipo_ = " + tipo_ + 
			               " and serie_ = " + serie_ + 
			               " and documento_ = " + documento_;
			updateLineas.put("tipo_", 22); // El estado de sincronizado
			database.update("fab_linea_proceso", updateLineas, whereLineas, null);
			//UPDATE lineas auxiliares (si hubiera)
			ContentValues updateLineasAux = new ContentValues();
			String whereLineasAux = "tipo_ = " + tipo_ + 
			               " and serie_ = " + serie_ + 
			               " and documento_ = " + documento_;
			updateLineasAux.put("tipo_", 22); // El estado de sincronizado
			database.update("lineadocumento", updateLineasAux, whereLineasAux, null);
			//UPDATE desgloses
			ContentValues updateDesglosesDocumento = new ContentValues();
			String whereDesglosesDocumento = "tipo_ = " + tipo_ + 
			               " and serie_ = " + serie_ + 
			               " and documento_ = " + documento_;
			updateDesglosesDocumento.put("tipo_", 22); // El estado de sincronizado
			database.update("val_prop_lin_sal", updateDesglosesDocumento, whereDesglosesDocumento, null);
		} catch (Exception e) {
			Log.e("ERPMobile", "DSParteFabricacion::updateParteExportado", e);		
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Deletes the process parts, then the finished-product lines by `serie_` and `documento_`, and
	 * the header only if both steps reported success. The result reflects only exceptions: if a
	 * child deletion returns `false`, the header is kept and `true` is still returned. A null part
	 * throws inside the `try` and yields `false`.
	 */
	public boolean deleteParteFabricacion(TParteFabricacion ParteFabricacion)
	{
		boolean bEliminado = true;
		boolean bPartesProcesoEliminados = true;
		boolean bProductosTerminadosEliminados = true;
		// eliminar los partes de proceso
		try {
			DSParteProceso dsParteProceso = new DSParteProceso();
			for ( TParteProceso ParteProceso : ParteFabricacion.getPartesProceso()) {
				// `&&` short-circuits here. After one process part fails to delete, the remaining
				// ones are not attempted.
				bPartesProcesoEliminados = bPartesProcesoEliminados && dsParteProceso.deleteParteProceso(ParteProceso);	
			} 
			
			if(bPartesProcesoEliminados){
				DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
				bProductosTerminadosEliminados = dsLineaDocumento.deleteLineasProductosTerminadosFabricacion(
						ParteFabricacion.getSerie().getSerie_(), 
						ParteFabricacion.getDocumento_(), 
						database);
			}
			
			if(bPartesProcesoEliminados && bProductosTerminadosEliminados){
				// Una vez eliminadas las líneas y los partes se elimina
				// la cabecera
				String where = "tipo_ = " + ParteFabricacion.getTipo_() + " and serie_ = " + ParteFabricacion.getSerie().getSerie_() + " and documento_ = " + ParteFabricacion.getDocumento_(); 
				String table = "parte_almacen";
				database.delete(table, where, null);
			}
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSParteFabricacion::deleteParteFabricación", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSParteFabricacion::deleteParteFabricación. Revisar LOG");
			bEliminado = false;
		}
		return bEliminado;
	}

	/**
	 * Reads the header row with the full column map and builds the part from the first row found.
	 * It returns `null` both when no row matches and when an error occurs.
	 */
	public TParteFabricacion loadParteFabricacion(int tipo_, int serie_, int documento_)	{
		TParteFabricacion ParteFabricacion;
		try {
			
			HashMap<String, String> mColumnMap = hashmapParteFabricacion();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "parte_almacen";
			queryBuilder.setTables(table);
			String where = "tipo_ = " + tipo_ +
					       " and serie_ = " + serie_ +
					       " and documento_ = " + documento_;
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			
			Cursor cursor = queryBuilder.query(database, null, null,
						null, null, null, null);
			ParteFabricacion = null;
			if (cursor.moveToFirst()) {			
				ParteFabricacion = new TParteFabricacion(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSParteFabricacion::loadParteFabricacion", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSParteFabricacion::loadParteFabricacion. Revisar LOG");
			ParteFabricacion = null;
		}
		return ParteFabricacion;
	}
	
	/**
	 * Looks up `parte_almacen` with the fixed type 26 and the full part column map, then builds
	 * the formula from that cursor. Like the part loader, it returns `null` when nothing matches
	 * or on error.
	 */
	public TFormulaFabricacion loadFormulaFabricacion(int serie_, int documento_)	{
		TFormulaFabricacion FormulaFabricacion;
		try {
			
			HashMap<String, String> mColumnMap = hashmapParteFabricacion();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "parte_almacen";
			queryBuilder.setTables(table);
			String where = "tipo_ = " + 26 +
					       " and serie_ = " + serie_ +
					       " and documento_ = " + documento_;
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			
			Cursor cursor = queryBuilder.query(database, null, null,
						null, null, null, null);
			FormulaFabricacion = null;
			if (cursor.moveToFirst()) {			
				FormulaFabricacion = new TFormulaFabricacion(cursor);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSParteFabricacion::loadParteFabricacion", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSParteFabricacion::loadParteFabricacion. Revisar LOG");
			FormulaFabricacion = null;
		}
		return FormulaFabricacion;
	}
	
	/**
	 * Returns `true` if any row is new (93) or modified (92), or is synchronised (22) with
	 * `tipo_firma` 2 or 3. `appendWhere` text is wrapped in parentheses when the builder assembles
	 * the query, so the OR stays self-contained.
	 */
	public boolean hayPartesFabricacionPorExportar()	{
		boolean bPendientes = false;
		try {
			
			HashMap<String, String> mColumnMap = hashmapParteFabricacion();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "parte_almacen";
			queryBuilder.setTables(table);
			String where = " (tipo_ = 93 or tipo_ = 92) ";
			where += " or (tipo_ = 22 and (tipo_firma = 2 or tipo_firma = 3))";
			
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(database, null, null,
						null, null, null, null);
			bPendientes = false;
			if (cursor.moveToFirst()) {			
				bPendientes = true;
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSParteFabricacion::hayPartesFabricacionPorExportar", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSParteFabricacion::hayPartesFabricacionPorExportar. Revisar LOG");
			bPendientes = false;
		}
		return bPendientes;
	}

	/**
	 * Same check as `hayPartesFabricacionPorExportar` but without new (93) parts: only modified
	 * rows, or synchronised rows whose `tipo_firma` is 2 or 3.
	 */
	public boolean hayPartesFabricacionModificadosPorExportar()	{
		boolean bPendientes = false;
		try {
			
			HashMap<String, String> mColumnMap = hashmapParteFabricacion();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "parte_almacen";
			queryBuilder.setTables(table);
			String where = " (tipo_ = 92) ";
			where += " or (tipo_ = 22 and (tipo_firma = 2 or tipo_firma = 3))";
			
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(database, null, null,
						null, null, null, null);
			bPendientes = false;
			if (cursor.moveToFirst()) {			
				bPendientes = true;
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSParteFabricacion::hayPartesFabricacionModificadosPorExportar", e);
			bPendientes = false;
		}
		return bPendientes;
	}
	
	/**
	 * Asks the ERP for part dates matching the given warehouses, sellers, series and start date.
	 * `validadosAux` is sent as "S" or "N", and the date is formatted with `ERPMobile.dateFormat`.
	 * A non-empty `ret.error` is thrown, and a null `returnValue` is passed through as null.
	 */
	private static class GetFechasPartesFabricacionFromERP implements Callable<TJSONArray> {
		
		private String sAlmacenes;
		private String sVendedores;
		private Date documentos_desde_fecha;
		private String series;
		private String sValidados;
		
		public GetFechasPartesFabricacionFromERP(String almacenes, String vendedores, Date desde_fecha, String seriesAux, boolean validadosAux) {
			this.sAlmacenes = almacenes;
			this.sVendedores = vendedores;
			this.documentos_desde_fecha = desde_fecha;
			this.series = seriesAux;
			this.sValidados = validadosAux ? "S" : "N";		
		}
		
		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);
			try {
				String err = "";
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_VALIDADO", this.sValidados);
				JSONDatos.addPairs("FIELD_ALMACEN", this.sAlmacenes);
				JSONDatos.addPairs("FIELD_VENDEDOR", this.sVendedores);
				JSONDatos.addPairs("FIELD_SERIE", this.series);
				JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(this.documentos_desde_fecha));
				
				DSProxy.TGesLanERPMobileServerMethods.GetFechasPartesFabricacionJSONReturns ret;
				try {
					ret = ERPMobile.ServerMethods.GetFechasPartesFabricacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);	
	            }
	            catch (DBXException e)  {
	            	try {
	            		// A `DBXException` whose message mentions an expired session triggers
	            		// exactly one retry. Any other `DBXException`, or a failure of the retry,
	            		// is rethrown with only its message kept.
	            		if (e.getMessage().toLowerCase().contains("session has expired")) //-- One more time
	            			ret = ERPMobile.ServerMethods.GetFechasPartesFabricacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	            		else
            				throw new Exception(e.getMessage());
            				// else throw to the outer try/catch
	            	}
            		catch (Exception ex) {
            			throw new Exception(ex.getMessage());
            		}
	            }
	            if(!ret.error.isEmpty())
	            	throw new Exception(ret.error);
	            TJSONArray JSONArrayData = ret.returnValue;
	            if(JSONArrayData!=null)
	            	JSONArrayData.size();
				return JSONArrayData;	
				
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
	} 
	
	/**
	 * Runs the date request and waits at most 60 seconds, then parses each element's "fecha" with
	 * `ERPMobile.datetimeFormat`. An unparsable element is logged and skipped. A timeout, an error
	 * or a null array (whose `size()` call throws) yields an empty list. `shutdown` does not
	 * interrupt a request that is still running.
	 */
	public ArrayList<Date> getFechasPartesFabricacionFromERP(String almacenes, String vendedores, Date desde_fecha, String seriesAux, boolean validadosAux) {
		ArrayList<Date> arrayFechas = new ArrayList<Date>();
		FutureTask<TJSONArray> futureTaskDataFromERP = 
				new FutureTask<TJSONArray>(new GetFechasPartesFabricacionFromERP(almacenes, vendedores, desde_fecha, seriesAux, validadosAux));
				
		ExecutorService es = Executors.newSingleThreadExecutor();						
		es.submit(futureTaskDataFromERP);
		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);	// 60 segundos de espera
			for (int i = 0; i < JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha"));
					arrayFechas.add(fecha); 
					
				}
				catch (Exception e) {
					Log.e("ERPMobile", "Error cargando fechas de partes de fabricación: ", e);
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando fechas de partes de fabricación: ", e);
			arrayFechas = new ArrayList<Date>();
		}
		es.shutdown();
		return arrayFechas;
	}
	
	/**
	 * Sends the same filter object as `GetFechasPartesFabricacionFromERP` but to
	 * `GetPartesFabricacionJSON`, which returns full parts instead of dates. It applies the same
	 * single retry on an expired session.
	 */
	private static class GetPartesFabricacionFromERP implements Callable<TJSONArray> {
		
		private String sAlmacenes;
		private String sVendedores;
		private Date documentos_desde_fecha;
		private String series;
		private String sValidados;
		
		public GetPartesFabricacionFromERP(String almacenes, String vendedores, Date desde_fecha, String seriesAux, boolean validadosAux) {
			this.sAlmacenes = almacenes;
			this.sVendedores = vendedores;
			this.documentos_desde_fecha = desde_fecha;
			this.series = seriesAux;
			this.sValidados = validadosAux ? "S" : "N";		
		}
		
		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);
			try {
				String err = "";
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_VALIDADO", this.sValidados);
				JSONDatos.addPairs("FIELD_ALMACEN", this.sAlmacenes);
				JSONDatos.addPairs("FIELD_VENDEDOR", this.sVendedores);
				JSONDatos.addPairs("FIELD_SERIE", this.series);
				JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(this.documentos_desde_fecha));
				
				DSProxy.TGesLanERPMobileServerMethods.GetPartesFabricacionJSONReturns ret;
				try {
					ret = ERPMobile.ServerMethods.GetPartesFabricacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);	
	            }
	            catch (DBXException e)  {
	            	try {
	            		if (e.getMessage().toLowerCase().contains("session has expired")) //-- One more time
	            			ret = ERPMobile.ServerMethods.GetPartesFabricacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	            		else
            				throw new Exception(e.getMessage());
            				// else throw to the outer try/catch
	            	}
            		catch (Exception ex) {
            			throw new Exception(ex.getMessage());
            		}
	            }
	            if(!ret.error.isEmpty())
	            	throw new Exception(ret.error);
	            TJSONArray JSONArrayData = ret.returnValue;
	            if(JSONArrayData!=null)
	            	JSONArrayData.size();
				return JSONArrayData;	
				
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
	} 
	
	/**
	 * Imports each ERP part. If a row with the same type, series and number exists, it is replaced
	 * without changing the type. If a local modified (92) copy exists instead, the local edits are
	 * kept and nothing is written. Otherwise the part is inserted. The count includes skipped
	 * parts and parts whose save returned `false`; only exceptions are left out. For example,
	 * three elements with one failing to parse give 2. A fetch failure or timeout gives -1.
	 */
	public int getPartesFabricacionFromERP(String almacenes, String vendedores, Date desde_fecha, String seriesAux, boolean validadosAux)	 {
		
		int ret = 0;
		TJSONArray JSONArrayData;
		FutureTask<TJSONArray> futureTaskDataFromERP = 
				new FutureTask<TJSONArray>(new GetPartesFabricacionFromERP(almacenes, vendedores, desde_fecha, seriesAux, validadosAux));
				
		ExecutorService es = Executors.newSingleThreadExecutor();						
		es.submit(futureTaskDataFromERP);
		try {
			JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);	// 60 segundos de espera
			for (int i = 0; i < JSONArrayData.size(); i++){
				try {
					
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
										
					TParteFabricacion ParteFabricacion = new TParteFabricacion();
					ParteFabricacion.ParteFabricacionFromJSONObject(JSONObjeto);
					if(existeParteFabricacion(ParteFabricacion.getTipo_(), ParteFabricacion.getSerie().getSerie_(), ParteFabricacion.getDocumento_())) {
						// reemplazar el parte de fabricacion existente
						updateParteFabricacion(ParteFabricacion, false);
					}
					else if(existeParteFabricacion(92, ParteFabricacion.getSerie().getSerie_(), ParteFabricacion.getDocumento_()))
					{
						Log.w("ERPMobile", "La parte de fabricación está modificada, no se actualizará");
					}
					else {
						this.saveParteFabricacion(ParteFabricacion);
					}
					ret++;
				}
				catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando parte de fabricación", e);
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando parte de fabricación", e);
			ret = -1;
		}
		es.shutdown();
		return ret;
	}
	
	/**
	 * Projects only the key columns and checks whether a first row exists. A query error also
	 * returns `false`, so callers cannot tell an error from an absent row.
	 */
	public boolean existeParteFabricacion(int tipo_, int serie_, int documento_)	{
		boolean existe = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();	
		try {	
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "parte_almacen";
			queryBuilder.setTables(table);
			queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_ = " + serie_ + " and documento_ = " + documento_);
			queryBuilder.setProjectionMap(mColumnMap);
						
			Cursor cursor = queryBuilder.query(database, null, null,
					null, null, null, null);
			existe = false;
			if (cursor.moveToFirst()) 			
				existe=true;
			
			cursor.close();				
		} catch (Exception e) {
			Log.e("ERPMobile", "DSParteFabricacion::existeParteFabricacion", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando eParteFabricacion: " + e.getMessage());
			existe = false;
		}
	    return existe;
	}
	
	/**
	 * Lists new, modified and synchronised parts as string maps. An empty string disables a
	 * warehouse or date filter, and `iSerie_` -1 disables the series filter. `sEstado` other than
	 * "VALIDADO" or "NO_VALIDADO" applies no state filter. Date bounds are parsed with
	 * `ERPMobile.dateFormat`, reformatted with `SQLiteSimpleDateFormat` and compared against
	 * `date(fecha)`. An error returns `null`, not an empty list.
	 */
	public ArrayList<HashMap<String, String>> loadPartesFabricacionLigero(String sAlmacenOrigen_, String sAlmacenDestino_, String sFecha_ini, String sFecha_fin, int iSerie_, String sEstado) {

		ArrayList<HashMap<String, String>> alPartesFabricacion = new ArrayList<HashMap<String, String>>();
		try {

			HashMap<String, String> mColumnMap = hashmapParteFabricacionLigero();				
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();			
			queryBuilder.setTables("parte_almacen fab ");
			String where = " (tipo_ = 93 or tipo_ = 92 or tipo_ = 22) ";
			if(!sAlmacenOrigen_.equals(""))
				where  += " and almacen_origen_ = " + DatabaseUtils.sqlEscapeString(sAlmacenOrigen_) + " ";
			if(!sAlmacenDestino_.equals(""))
				where  += " and almacen_destino_ = " + DatabaseUtils.sqlEscapeString(sAlmacenDestino_) + " ";
			if(iSerie_!= -1)
				where  += " and serie_ = " + iSerie_;
			if(!sFecha_ini.equals(""))
				where  += " and date(fecha) >= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(sFecha_ini)) + "'";
			if(!sFecha_fin.equals(""))
				where  += " and date(fecha) <= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(sFecha_fin)) + "'";
			if(sEstado.equals("VALIDADO"))
				where  += " and validado = 1 ";
			else if(sEstado.equals("NO_VALIDADO"))
				where  += " and validado = 0 ";
			
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			
			String orderBy = " fab.cliente_ ASC, fab.serie_ ASC, fab.documento_ ASC, fab.fecha ASC";
			
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			
			String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			int iNombreAMostrar = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) { 	
				
				HashMap<String, String> itemParteFabricacion = new HashMap<String, String>();
				itemParteFabricacion.put("FIELD_FABRICACION_TIPO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("tipo_")), "-1"));
				itemParteFabricacion.put("FIELD_FABRICACION_SERIE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("serie_")), "-1"));
				itemParteFabricacion.put("FIELD_FABRICACION_DOCUMENTO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("documento_")), "-1"));
				itemParteFabricacion.put("FIELD_FABRICACION_ALMACEN_ORIGEN", StrUtils.toString(cursor.getString(cursor.getColumnIndex("almacen_origen_")), ""));
				itemParteFabricacion.put("FIELD_FABRICACION_ALMACEN_DESTINO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("almacen_destino_")), ""));
				
				// `fecha` is parsed from the SQLite text format and re-rendered with
				// `ERPMobile.dateFormat`. An unparsable value falls back to `FECHA_BLANCO` in both
				// steps.
				Date dFecha = StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha")), 
						ERPMobile.SQLiteDateFormat,
						ERPMobile.FECHA_BLANCO);
				String sFecha = StrUtils.dateToString(dFecha,ERPMobile.dateFormat,ERPMobile.FECHA_BLANCO);
				itemParteFabricacion.put("FIELD_FABRICACION_FECHA", sFecha);
				
				itemParteFabricacion.put("FIELD_FABRICACION_VALIDADO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("validado")), ""));
				
				int iSerieDoc =  cursor.getInt(cursor.getColumnIndex("doc_serie_"));
				int iNumeroDoc = cursor.getInt(cursor.getColumnIndex("doc_numero_"));
				// A part counts as invoiced only when both the linked series and number are
				// positive. A NULL reads as 0 through `getInt`, so a part with no linked document
				// gets "0".
				if(iSerieDoc>0 && iNumeroDoc>0)
					itemParteFabricacion.put("FIELD_FABRICACION_FACTURADO", "1");
				else
					itemParteFabricacion.put("FIELD_FABRICACION_FACTURADO", "0");
				
				itemParteFabricacion.put("FIELD_FABRICACION_REFERENCIA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("referencia")), ""));

				itemParteFabricacion.put("FIELD_FABRICACION_COSTE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("coste")), "0"));
					
				alPartesFabricacion.add(itemParteFabricacion);
			}
			
			cursor.close();	
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando partes de fabricación ligero: " + e.getMessage());
			Log.e("ERPMobile", "Error en dsParteFabricacion::loadPartesFabricaciónLigero", e);
			alPartesFabricacion = null;
		}
		return alPartesFabricacion;
	}
	
	/**
	 * Same item maps as `loadPartesFabricacionLigero`, restricted to new (93) and modified (92)
	 * parts with no filters. Results are sorted by series, number and date, without the client
	 * ordering. It returns `null` on error.
	 */
	public ArrayList<HashMap<String, String>> loadPartesFabricacionAExportarLigero() {

		ArrayList<HashMap<String, String>> alPartesFabricacion = new ArrayList<HashMap<String, String>>();
		try {

			HashMap<String, String> mColumnMap = hashmapParteFabricacionLigero();				
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();			
			queryBuilder.setTables("parte_almacen fab ");
			String where = " (tipo_ = 93 or tipo_ = 92) ";
			
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			
			String orderBy = "fab.serie_ ASC, fab.documento_ ASC, fab.fecha ASC";
			
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) { 	
				
				HashMap<String, String> itemParteFabricacion = new HashMap<String, String>();
				itemParteFabricacion.put("FIELD_FABRICACION_TIPO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("tipo_")), "-1"));
				itemParteFabricacion.put("FIELD_FABRICACION_SERIE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("serie_")), "-1"));
				itemParteFabricacion.put("FIELD_FABRICACION_DOCUMENTO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("documento_")), "-1"));
				itemParteFabricacion.put("FIELD_FABRICACION_ALMACEN_ORIGEN", StrUtils.toString(cursor.getString(cursor.getColumnIndex("almacen_origen_")), ""));
				itemParteFabricacion.put("FIELD_FABRICACION_ALMACEN_DESTINO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("almacen_destino_")), ""));
				
				Date dFecha = StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha")), 
						ERPMobile.SQLiteDateFormat,
						ERPMobile.FECHA_BLANCO);
				String sFecha = StrUtils.dateToString(dFecha,ERPMobile.dateFormat,ERPMobile.FECHA_BLANCO);
				itemParteFabricacion.put("FIELD_FABRICACION_FECHA", sFecha);
				
				itemParteFabricacion.put("FIELD_FABRICACION_VALIDADO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("validado")), ""));
				
				int iSerieDoc =  cursor.getInt(cursor.getColumnIndex("doc_serie_"));
				int iNumeroDoc = cursor.getInt(cursor.getColumnIndex("doc_numero_"));
				if(iSerieDoc>0 && iNumeroDoc>0)
					itemParteFabricacion.put("FIELD_FABRICACION_FACTURADO", "1");
				else
					itemParteFabricacion.put("FIELD_FABRICACION_FACTURADO", "0");
				
				itemParteFabricacion.put("FIELD_FABRICACION_REFERENCIA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("referencia")), ""));

				itemParteFabricacion.put("FIELD_FABRICACION_COSTE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("coste")), "0"));
					
				alPartesFabricacion.add(itemParteFabricacion);
			}
			
			cursor.close();	
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando partes de fabricación a exportar ligero: " + e.getMessage());
			Log.e("ERPMobile", "Error en dsParteFabricacion::loadPartesFabricaciónAExportarLigero", e);
			alPartesFabricacion = null;
		}
		return alPartesFabricacion;
	}
	
	/**
	 * Builds list items from the `rep_item_maquina` rows of one type, ordered by `id_`.
	 * `KEY_IZQ_ARRIBA` holds the magnitude name, a colon, the rate through `ERPMobile.doble2dec`
	 * and "€", but only when `magnitud_` is non-empty. A missing magnitude, a null `magnitud_` or
	 * a failed load leaves the text empty. The whole list is `null` on a query error.
	 */
	public ArrayList<HashMap<String, String>> getEntidadesProceso(int iTipo) {

		ArrayList<HashMap<String, String>> listaEntidades = new ArrayList<HashMap<String, String>>();
		try {

			HashMap<String, String> mColumnMap = new HashMap<String, String>();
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
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) { 
				
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("KEY_ID", cursor.getString(cursor.getColumnIndex("id_")));
				item.put("KEY_ID_TXT", "");
				item.put("KEY_TXT", cursor.getString(cursor.getColumnIndex("descripcion")));
				double dTarifa = 0;
				try {
					// An unparsable or null `tarifa` becomes 0 instead of dropping the item.
					dTarifa = Double.parseDouble(cursor.getString(cursor.getColumnIndex("tarifa")));
				}
				catch (Exception e2) {
					dTarifa = 0;
				}
				DSMagnitud dsMagnitud = new DSMagnitud();
				try {
					String sMagnitud = cursor.getString(cursor.getColumnIndex("magnitud_"));
					if(!sMagnitud.isEmpty())	//solo mostrar la tarifa si tiene magnitud
					{
						TMagnitud Magnitud = dsMagnitud.loadMagnitud(sMagnitud);				
						String sTexto = Magnitud.getNombre() + ": " + ERPMobile.doble2dec.format(dTarifa) + " €";
						item.put("KEY_IZQ_ARRIBA", sTexto);
					}
					else
					{
						item.put("KEY_IZQ_ARRIBA", "");
					}
				}
				catch (Exception e) {
					item.put("KEY_IZQ_ARRIBA", "");
				}
				item.put("KEY_IZQ_ABAJO", "");
				
				listaEntidades.add(item);
			}
			
			cursor.close();	
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSParteFabricacion:getEntidadesProceso ", e);
			listaEntidades = null;
		}
		return listaEntidades;
	}
	
	/**
	 * Removes every synchronised (22) row: breakdowns, process lines and process parts first, then
	 * headers. The statements run one by one without a transaction, so an exception partway leaves
	 * the earlier tables already cleared.
	 */
	public boolean borrarParteFabricacionERP()	{
		boolean borrados = true;
		try {
			database.execSQL(" DELETE FROM val_prop_lin_sal WHERE  tipo_ = 22;");
			database.execSQL(" DELETE FROM fab_linea_proceso WHERE  tipo_ = 22;");
			database.execSQL("DELETE FROM fab_parte_proceso WHERE  tipo_ = 22;");
			database.execSQL(" DELETE FROM parte_almacen WHERE  tipo_ = 22;");
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error DSParteFabricacion::borrarParteFabricacionERP ", e);
			borrados = false;
		}
		return borrados;
	}
	
	/**
	 * Returns -1 when the series is not blocked or cannot be loaded. Otherwise it probes upward
	 * from the series' next manufacturing number until no 22, 92 or 93 row in that series uses it.
	 * For example, with the next number at 5 and rows 5 and 6 present, it returns 7 and sets the
	 * loaded `TSerie`'s next number to 8. Nothing here writes the series back.
	 */
	public int siguienteNumDocumento(int serie_)	{
		int max = 0;
		try {	
			DSSerie dsSerieDef = new DSSerie();
			TSerie Serie = dsSerieDef.loadSerie(serie_);
			
			boolean serieBloqueada = Serie.isSerieBloqueada();
			if(!serieBloqueada)
			{
				max = -1;
			}
			else
			{
				boolean hayNumeroDocumento = false;
				int siguienteNumeroFabricacion = Serie.getFabricacion_siguiente();
				int posibleNumeroFabricacion = siguienteNumeroFabricacion;
				
				// buscar el primer número de documento libre en la serie
				while(!hayNumeroDocumento)
				{
					Cursor cursor = database.rawQuery("select documento_ from parte_almacen "
							 +" where serie_="+serie_
							 +" and (tipo_=22 or tipo_=92 or tipo_=93) "
							 +" and documento_ = " + posibleNumeroFabricacion, null);
					if(cursor.moveToFirst()) {
					    posibleNumeroFabricacion++; 
					} else {
						max = posibleNumeroFabricacion;
						Serie.setFabricacion_siguiente(posibleNumeroFabricacion+1);
						hayNumeroDocumento = true;
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "DSParteFabricacion::sigueinteParteFabricacion", e);
			max=-1;
		}
		return max;
	}
	
	/**
	 * Converts the part to JSON and sends it through `ExportarParteFabricacion`, waiting up to 60
	 * seconds. If conversion fails, the JSON is null: a 93 or 92 part then throws inside the task
	 * and comes back as "-1", while other types still get their unsupported-type reply.
	 */
	public String[] putParteFabricacionToERP(TParteFabricacion tParteFabricacion, boolean bSerieDefinitiva) {
		
    	String[] datosRetorno = new String[2];
    	TJSONObject JSONParteFabricacion = null;    	
		try {
			 JSONParteFabricacion = tParteFabricacion.ParteFabricacionToJSONObject();
		} catch (Exception e) {
			Log.e("ERPMobile", e.getMessage());
		}
		FutureTask<String[]> ftParteFabricacionToERP = new FutureTask<String[]>(
				new ExportarParteFabricacion(JSONParteFabricacion, tParteFabricacion.getTipo_(), tParteFabricacion.getDocumento_(), bSerieDefinitiva));
		ExecutorService executorService = Executors.newSingleThreadExecutor(); 
		executorService.submit(ftParteFabricacionToERP);
		try {
			// On success the task's own array replaces `datosRetorno`. On failure the preallocated
			// array is filled instead.
			datosRetorno = ftParteFabricacionToERP.get(60, TimeUnit.SECONDS);
		}
		catch (Exception e) {
			// A timeout's `TimeoutException` has no message, so slot 1 becomes null. A server
			// error X reaches slot 1 as "java.lang.Exception: java.lang.Exception: X", because
			// `FutureTask` wraps the task's already wrapped exception once more.
			datosRetorno[0]="-1";
			datosRetorno[1]=e.getMessage();
		}
		executorService.shutdown();
		return datosRetorno;
	}
	
	/**
	 * Fetches one document from the ERP with `GetDocumentoSAJSON` for a given type, series and
	 * number. It retries once on an expired session and throws on any non-empty error text.
	 */
	private static class GetParteFabricacionFromERP implements Callable<TJSONObject> {
		private int iTipo;		// el tipo modificado (92) se pide al ERP como 22
		private int iSerie;
		private int iDocumento;

		public GetParteFabricacionFromERP(int iTipoAux, int iSerieAux, int iDocumentoAux) {
			this.iTipo = iTipoAux==92 ? 22 : iTipoAux;
			this.iSerie = iSerieAux;
			this.iDocumento = iDocumentoAux;
		}
		@Override
		public TJSONObject call() throws Exception {
			Thread.sleep(0);
			String err="";	            
            
            try {	            	
				
	            DSProxy.TGesLanERPMobileServerMethods.GetDocumentoSAJSONReturns ret;
	            try {
	            	ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), this.iTipo, this.iSerie, this.iDocumento, err);	
	            }
	            catch (DBXException e)  {
	            	try {
	            		if (e.getMessage().toLowerCase().contains("session has expired")) //-- One more time
	            			ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), this.iTipo, this.iSerie, this.iDocumento, err);	
            			else
            				throw new Exception(e.getMessage());
            				// else throw to the outer try/catch
	            	}
            		catch (Exception ex) {
            			throw new Exception(ex.getMessage());
            		}
	            }
	            if(!ret.error.isEmpty())
	                throw new Exception(ret.error);
	            TJSONObject JSONObject = ret.returnValue;
	            
	            return JSONObject;	
	           	            
	          }catch (Exception e)  {
	          	  throw new Exception(e.getMessage());
	          }
		}
	}
	
	/**
	 * Refreshes one local part from the ERP. If the reply's "ERROR" contains "DOCUMENTO NO
	 * EXISTE", the local copy is loaded with the caller's type and deleted. Otherwise the parsed
	 * part replaces or creates the local row. Unlike `updateParteFabricacion`, that delete and
	 * save run without a transaction. The result is `true` whenever this branch finishes without
	 * an exception, even if the save returned `false`.
	 */
	public boolean getParteFabricacionFromERP(int iTipo, int iSerie, int iDocuento) {
		boolean res = false;
		
		FutureTask<TJSONObject> futureTaskDataFromERP = 
				new FutureTask<TJSONObject>(new GetParteFabricacionFromERP(iTipo, iSerie, iDocuento));
						
		ExecutorService es = Executors.newSingleThreadExecutor();						
		es.submit(futureTaskDataFromERP);
		try {
						
			TJSONObject JSONObjeto = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);	// 60 segundos de espera
			try {
				// A null reply makes `has` throw, and that is caught below. The method then
				// returns `false` and leaves the local data untouched.
				if(JSONObjeto.has("ERROR") && JSONObjeto.getString("ERROR").contains("DOCUMENTO NO EXISTE"))
				{
					TParteFabricacion tParteFabricacion = loadParteFabricacion(iTipo, iSerie, iDocuento);    
					deleteParteFabricacion(tParteFabricacion);
				}
				else
				{
					TParteFabricacion tParteFabricacion = new TParteFabricacion();
					tParteFabricacion.ParteFabricacionFromJSONObject(JSONObjeto);
					// Existence is checked with the parsed series and number, but the copy to
					// delete is reloaded with the requested `iSerie` and `iDocuento`. When type 92
					// was requested, the ERP was asked for 22 while these local lookups still use
					// 92.
					if(this.existeParteFabricacion(iTipo, tParteFabricacion.getSerie().getSerie_(), tParteFabricacion.getDocumento_()))
					{
						//borrar parte de fabricacion y meter el nuevo
						TParteFabricacion tParteFabricacionAux = loadParteFabricacion(iTipo, iSerie, iDocuento);    
						deleteParteFabricacion(tParteFabricacionAux);
						this.saveParteFabricacion(tParteFabricacion);
					}
					else
					{
						this.saveParteFabricacion(tParteFabricacion);
					}
				}
				res = true;
			}
			catch (Exception e) {
				Log.e("ERPMobile", "Error almacenando parte de fabricación: " + e.getMessage());
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando parte de fabricación: " + e.getMessage());
			res = false;
		}
		es.shutdown();
		
		return res;
	}
	
	/**
	 * Renumbers a document to serie_/documento_ in the header, process parts, process lines,
	 * finished-product lines and breakdowns. It refuses when that key is already used by a document
	 * of the same type, so two documents cannot end up sharing a key. All the where clauses use the
	 * old key, so they are built from the unchanged object.
	 */
	public boolean updateNumeroParteFabricacion(TParteFabricacion tParteFabricacion, int serie_, int documento_) {
		boolean guardado = true;
		try {
			if(!this.existeParteFabricacion(tParteFabricacion.getTipo_(), serie_, documento_))
			{
				//UPDATE cabecera
				ContentValues updateParteFabricacion = new ContentValues();
				String whereParteFabricacion = "tipo_ = " + tParteFabricacion.getTipo_() + 
				               " and serie_ = " + tParteFabricacion.getSerie().getSerie_() + 
				               " and documento_ = " + tParteFabricacion.getDocumento_();
				// Only the table rows change. The `tParteFabricacion` object keeps its old series
				// and number, and each update below is separate, with no transaction.
				updateParteFabricacion.put("serie_", serie_);
				updateParteFabricacion.put("documento_", documento_);
				database.update("parte_almacen", updateParteFabricacion, whereParteFabricacion, null);
				//UPDATE partes de proceso
				ContentValues updateProceso = new ContentValues();
				String whereProceso = "tipo_ = " + tParteFabricacion.getTipo_() + 
				               " and serie_ = " + tParteFabricacion.getSerie().getSerie_() + 
				               " and documento_ = " + tParteFabricacion.getDocumento_();
				updateProceso.put("serie_", serie_);
				updateProceso.put("documento_", documento_);
				database.update("fab_parte_proceso", updateProceso, whereProceso, null);
				//UPDATE lineas
				ContentValues updateLineas = new ContentValues();
				String whereLineas = "tipo_ = " + tParteFabricacion.getTipo_() + 
				               " and serie_ = " + tParteFabricacion.getSerie().getSerie_() + 
				               " and documento_ = " + tParteFabricacion.getDocumento_();
				updateLineas.put("serie_", serie_);
				updateLineas.put("documento_", documento_);
				database.update("fab_linea_proceso", updateLineas, whereLineas, null);
				//UPDATE desgloses
				ContentValues updateDesgloses = new ContentValues();
				String whereDesgloses = "tipo_ = " + tParteFabricacion.getTipo_() + 
				               " and serie_ = " + tParteFabricacion.getSerie().getSerie_() + 
				               " and documento_ = " + tParteFabricacion.getDocumento_();
				updateDesgloses.put("serie_", serie_);
				updateDesgloses.put("documento_", documento_);
				database.update("val_prop_lin_sal", updateDesgloses, whereDesgloses, null);
				//UPDATE productos terminados (tipo 122) y sus desgloses
				String[] whereArgsProdTerminados = {"122", String.valueOf(tParteFabricacion.getSerie().getSerie_()), String.valueOf(tParteFabricacion.getDocumento_())};
				database.update("lineadocumento", updateDesgloses, "tipo_ = ? and serie_ = ? and documento_ = ?", whereArgsProdTerminados);
				database.update("val_prop_lin_sal", updateDesgloses, "tipo_ = ? and serie_ = ? and documento_ = ?", whereArgsProdTerminados);
			}
			else
			{
				Log.e("ERPMobile", "El número de parte de fabricacion ya existe. No se puede actualizar.");					
				ERPMobile.mostrarToastDesdeThread("El número de parte de fabricación ya existe. No se puede actualizar.");
				guardado = false;
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "DSParteFabricacion::updateNumeroParteFabricacion", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando numero de parte de fabricación: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}

	/**
	 * Follows the same order as `saveParteFabricacion` (header, then process parts, then finished
	 * products), using the fixed type 126 for the finished-product lines. There is no transaction,
	 * so a failure after the header insert leaves that row in place.
	 */
	public boolean saveFormulaFabricacion(TFormulaFabricacion FormulaFabricacion) {
		// Crear un nuevo registro para cabecera, partes de proceso y productos terminados de la fórmula
		boolean guardado = true;
		try {
			ContentValues mColumnMap = FormulaFabricacionToContent(FormulaFabricacion);
			database.insertOrThrow("parte_almacen", null, mColumnMap);
			
			DSParteProceso dsParteProceso = new DSParteProceso();
			dsParteProceso.savePartesProceso(FormulaFabricacion.getTipo_(), FormulaFabricacion.getPartesProceso());
			
			DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
			dsLineaDocumento.saveLineasProductosTerminados(
					FormulaFabricacion.getLineasProductosTerminados(), 
					126, 
					FormulaFabricacion.getDocumento_(), 
					database);
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando fórmula de fabricación: " + e.getMessage());
			Log.e("ERPMobile", "Error guardando fórmula de fabricación", e);
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Mirrors `deleteParteFabricacion`: the header is deleted only when every process part and the
	 * formula's finished-product lines reported success. Only an exception makes the result
	 * `false`.
	 */
	public boolean deleteFormulaFabricacion(TFormulaFabricacion FormulaFabricacion)
	{
		boolean bEliminado = true;
		boolean bPartesProcesoEliminados = true;
		boolean bProductosTerminadosEliminados = true;
		try {
			DSParteProceso dsParteProceso = new DSParteProceso();
			for ( TParteProceso ParteProceso : FormulaFabricacion.getPartesProceso()) {
				bPartesProcesoEliminados = bPartesProcesoEliminados && dsParteProceso.deleteParteProceso(ParteProceso);	
			} 
			
			if(bPartesProcesoEliminados){
				DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
				bProductosTerminadosEliminados = dsLineaDocumento.deleteLineasProductosTerminadosFormula(
						FormulaFabricacion.getSerie().getSerie_(), 
						FormulaFabricacion.getDocumento_(), 
						database);
			}
			
			if(bPartesProcesoEliminados && bProductosTerminadosEliminados){
				// Una vez eliminadas las líneas y los partes se elimina
				// la cabecera
				String where = "tipo_ = " + FormulaFabricacion.getTipo_() + 
						" and serie_ = " + FormulaFabricacion.getSerie().getSerie_() + 
						" and documento_ = " + FormulaFabricacion.getDocumento_(); 
				String table = "parte_almacen";
				database.delete(table, where, null);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSFormulaFabricacion::deleteFormulaFabricación", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSFormulaFabricacion::deleteFormulaFabricación. Revisar LOG");
			bEliminado = false;
		}
		return bEliminado;
	}
	
	/**
	 * Requests every formula from the ERP. The request carries no filters, only a single
	 * `FIELD_VACIO` pair, and expired sessions get the same single retry as the other requests.
	 */
	private static class GetFormulasFabricacionFromERP implements Callable<TJSONArray> {
		public GetFormulasFabricacionFromERP() {
		}
		
		@Override
		public TJSONArray call() throws Exception {
			
			Thread.sleep(0);
			try {
				String err = "";
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_VACIO", "");
				DSProxy.TGesLanERPMobileServerMethods.GetFormulasFabricacionJSONReturns ret;
				try {
					ret = ERPMobile.ServerMethods.GetFormulasFabricacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);	
	            }
	            catch (DBXException e)  {
	            	try {
	            		if (e.getMessage().toLowerCase().contains("session has expired")) //-- One more time
	            			ret = ERPMobile.ServerMethods.GetFormulasFabricacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	            		else
            				throw new Exception(e.getMessage());
            				// else throw to the outer try/catch
	            	}
            		catch (Exception ex) {
            			throw new Exception(ex.getMessage());
            		}
	            }
	            if(!ret.error.isEmpty())
	            	throw new Exception(ret.error);
	            TJSONArray JSONArrayData = ret.returnValue;
	            if(JSONArrayData!=null)
	            	JSONArrayData.size();
				return JSONArrayData;	
				
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
	} 
	
	/**
	 * Inserts each formula returned by the ERP without checking for an existing row first. Whether
	 * a repeat import fails or duplicates rows depends on the table's constraints. Either way the
	 * element is still counted, because `saveFormulaFabricacion` reports failure only through its
	 * return value. A fetch failure or timeout toasts and returns -1.
	 */
	public int getFormulasFabricacionFromERP()	 {
		
		int ret = 0;
		TJSONArray JSONArrayData;
		FutureTask<TJSONArray> futureTaskDataFromERP = 
				new FutureTask<TJSONArray>(new GetFormulasFabricacionFromERP());
				
		ExecutorService es = Executors.newSingleThreadExecutor();						
		es.submit(futureTaskDataFromERP);
		try {
			JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);	// 60 segundos de espera
			for (int i = 0; i < JSONArrayData.size(); i++){
				try {
					
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
										
					TFormulaFabricacion FormulaFabricacion = new TFormulaFabricacion();
					FormulaFabricacion.FormulaFabricacionFromJSONObject(JSONObjeto);
		
					this.saveFormulaFabricacion(FormulaFabricacion);
					ret++;
				}
				catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando fórmula de fabricación", e);
				}
			}
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error en DSFormulaFabricacion::getFormulasFabricacionFromERP. Revisar LOG");
			Log.e("ERPMobile", "Error importando fórmula de fabricación", e);
			ret = -1;
		}
		es.shutdown();
		return ret;
	}
}

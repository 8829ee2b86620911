/*
 * Stores repair-order work entries in the rep_orden_trabajo table of the shared ERPMobile
 * database, and passes each entry's four line lists to DSLineaOrdenTrabajo. Saving inserts the
 * header row first and then the materials, labour, machinery and other-item lines. Deleting
 * removes the lines first and deletes the header row only when that step reports success. Updating
 * is a delete followed by a re-insert. Loading reads the header by
 * tipo_/serie_/documento_/trabajo_ and attaches the lines by kinds 1 to 4. Errors are logged and
 * shown as a toast; most methods then return false or null.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TOrdenTrabajo;

import java.util.ArrayList;
import java.util.HashMap;

public class DSOrdenTrabajo {
	
	// Database
	private SQLiteDatabase database;

	public DSOrdenTrabajo() {
		// The handle is copied once, here, so ERPMobile.database must already be assigned when an
		// instance is created; a later reassignment is not seen by this instance.
		this.database = ERPMobile.database;
	}

	/**
	 * Identity projection map used by loadOrdenTrabajo. Because that query passes null columns,
	 * SQLiteQueryBuilder selects every column listed here, so the TOrdenTrabajo(cursor)
	 * constructor only sees these names.
	 */
	private HashMap<String, String> hashmapOrdenTrabajo() {

		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("tipo_", "tipo_");
		mColumnMap.put("serie_", "serie_");
		mColumnMap.put("documento_", "documento_");
		mColumnMap.put("trabajo_", "trabajo_");
		mColumnMap.put("coste", "coste");
		mColumnMap.put("venta", "venta");
		mColumnMap.put("observaciones", "observaciones");
		mColumnMap.put("concepto_factura", "concepto_factura");
		mColumnMap.put("comentario_factura", "comentario_factura");
		mColumnMap.put("texto_ampliado_factura", "texto_ampliado_factura");
		mColumnMap.put("num_lin", "num_lin");
		

		return mColumnMap;

	}
	
	private ContentValues OrdenTrabajoToContent(TOrdenTrabajo OrdenTrabajo) {
		ContentValues mContentValues = new ContentValues();
		// Any exception, such as a null order or serie, stops the filling at that key and is
		// swallowed. The values put so far are returned and the rest are simply absent from the
		// insert.
		try {
			mContentValues.put("tipo_",
					OrdenTrabajo.getOrdenReparacion().getTipo_());
			mContentValues.put("serie_",
					OrdenTrabajo.getOrdenReparacion().getSerie().getSerie_());
			mContentValues.put("documento_",
					OrdenTrabajo.getOrdenReparacion().getDocumento_());
			mContentValues.put("trabajo_",
					OrdenTrabajo.getTrabajo().getTrabajo_());
			mContentValues.put("coste",OrdenTrabajo.getCoste());
			mContentValues.put("venta",OrdenTrabajo.getVenta());
			mContentValues.put("observaciones",OrdenTrabajo.getObservaciones());
			mContentValues.put("concepto_factura",OrdenTrabajo.getConcepto_fact());
			mContentValues.put("comentario_factura",OrdenTrabajo.getComentario_fact());
			mContentValues.put("texto_ampliado_factura",OrdenTrabajo.getTexto_amp_fact());	
			mContentValues.put("num_lin",OrdenTrabajo.getNum_lin());		
		} catch (Exception e) {
		}

		return mContentValues;
	}

	public boolean saveOrdenTrabajo(TOrdenTrabajo OrdenTrabajo) {
		boolean guardado = true;
		try {
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro = this.OrdenTrabajoToContent(OrdenTrabajo);
			// insertOrThrow turns constraint errors into exceptions, so they reach the catch and
			// produce false. No transaction wraps this insert and the line saves that follow, so a
			// failing line save leaves the header row in place.
			database.insertOrThrow("rep_orden_trabajo", null, nuevoRegistro);
			
			//Guardar las lineas de la orden de trabajo:
			DSLineaOrdenTrabajo dsLineaOrdenTrabajo = new DSLineaOrdenTrabajo();
			// All four lists are saved under the parent order's tipo_. The lines are expected to
			// carry their own kind and keys.
			dsLineaOrdenTrabajo.saveLineasOrdenTrabajo(OrdenTrabajo.getOrdenReparacion().getTipo_(), OrdenTrabajo.getLineasMateriales());
			dsLineaOrdenTrabajo.saveLineasOrdenTrabajo(OrdenTrabajo.getOrdenReparacion().getTipo_(), OrdenTrabajo.getLineasManoObra());
			dsLineaOrdenTrabajo.saveLineasOrdenTrabajo(OrdenTrabajo.getOrdenReparacion().getTipo_(), OrdenTrabajo.getLineasMaquinaria());
			dsLineaOrdenTrabajo.saveLineasOrdenTrabajo(OrdenTrabajo.getOrdenReparacion().getTipo_(), OrdenTrabajo.getLineasOtrosItems());
		} catch (Exception e) {
			Log.e("ERPMobile", "Error guardando orden de trabajo: ", e);
			ERPMobile.mostrarToastDesdeThread("Error guardando orden de trabajo. Revisar LOG");
			guardado = false;
		}

		return guardado;

	}
	
	
	/**
	 * Numbers num_lin from 1 in list order, so three entries get 1, 2 and 3; this is the order
	 * loadOrdenesTrabajo reads them back in. Each entry's tipo_ is overwritten with iTipo_ before
	 * saving. The result of saveOrdenTrabajo is ignored; its failures are only logged and toasted
	 * there.
	 */
	public void saveOrdenesTrabajo(int iTipo_, ArrayList<TOrdenTrabajo> OrdenesTrabajo) {
		try {
			int iNumTrab = 1;
			for (TOrdenTrabajo tOrdenTrabajo : OrdenesTrabajo){
				tOrdenTrabajo.setNum_lin(iNumTrab);
				iNumTrab++;
				tOrdenTrabajo.getOrdenReparacion().setTipo_(iTipo_);
				this.saveOrdenTrabajo(tOrdenTrabajo);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en saveOrdenesTrabajo", e);
		}
	}

	public boolean updateOrdenTrabajo(TOrdenTrabajo OrdenTrabajo) {
		boolean guardado = true;
		try {
			// An update is a delete followed by a fresh insert. The insert only runs if the delete
			// succeeded, and this returns false if either of them fails or throws.
			guardado = this.deleteOrdenTrabajo(OrdenTrabajo) && this.saveOrdenTrabajo(OrdenTrabajo);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error actualizando orden de trabajo: ", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando orden de trabajo. Revisar LOG");
			guardado = false;
		}

		return guardado;
	}
	
	public boolean deleteOrdenTrabajo(TOrdenTrabajo OrdenTrabajo){
		boolean eliminado = true;
		try{
			DSLineaOrdenTrabajo dsLineaOrdenTrabajo = new DSLineaOrdenTrabajo();
			
			//Borrar las lineas
			boolean lineasEliminadas = dsLineaOrdenTrabajo.deleteLineasOrdenTrabajo(OrdenTrabajo, database);
			
			//Borrar la cabecera
			if (lineasEliminadas){
				// Key values are concatenated unquoted as numbers. The trabajo_ is null branch
				// also removes any header rows of the same document that have no work code.
				String where = "tipo_ = " + OrdenTrabajo.getOrdenReparacion().getTipo_() + " and " +
						"serie_ = " + OrdenTrabajo.getOrdenReparacion().getSerie().getSerie_() + " and " +
						"documento_ = " + OrdenTrabajo.getOrdenReparacion().getDocumento_() + " and " +
						"(trabajo_ = " + OrdenTrabajo.getTrabajo().getTrabajo_() + " or trabajo_ is null)";
				database.delete("rep_orden_trabajo", where, null);
			}
		}
		catch(Exception e){
			Log.e("ERPMobile", "Error en DSOrdenTrabajo::deleteOrdenTrabajo", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSOrdenTrabajo::deleteOrdenTrabajo. Revisar LOG");
			eliminado = false;
		}
		return eliminado;
	}
	
	public boolean deleteOrdenesTrabajo(TOrdenReparacion OrdenReparacion){
		boolean eliminado = true;
		try{
			DSLineaOrdenTrabajo dsLineaOrdenTrabajo = new DSLineaOrdenTrabajo();
			
			//Borrar las lineas
			boolean lineasEliminadas = dsLineaOrdenTrabajo.deleteLineasOrdenReparacion(OrdenReparacion, database);
			
			//Borrar la cabecera
			if (lineasEliminadas){
				String where = "tipo_ = " + OrdenReparacion.getTipo_() + " and " +
							   "serie_ = " + OrdenReparacion.getSerie().getSerie_() + " and " +
							   "documento_ = " + OrdenReparacion.getDocumento_();
				database.delete("rep_orden_trabajo", where, null);
			}
		}
		catch(Exception e){
			Log.e("ERPMobile", "Error en DSOrdenTrabajo::deleteOrdenesTrabajo", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSOrdenTrabajo::deleteOrdenesTrabajo. Revisar LOG");
			eliminado = false;
		}
		return eliminado;		
	}
	
	/**
	 * Returns null only when an exception occurs. A missing row yields a placeholder whose work
	 * carries the requested trabajo_ and the text TRABAJO NO IMPORTADO, so callers can list
	 * entries that were never imported.
	 */
	public TOrdenTrabajo loadOrdenTrabajo(int tipo_, int serie_, int documento_, int trabajo_) {
		TOrdenTrabajo OrdenTrabajo;
		try {
			HashMap<String, String> mColumnMap = this.hashmapOrdenTrabajo();

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("rep_orden_trabajo");
			String where = "tipo_ = " + tipo_ + " and serie_ = " + serie_
					+ " and documento_ = " + documento_ + " and trabajo_ = " + trabajo_;
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(database, null, null, null,
					null, null, null);

			if (cursor.moveToFirst()) {
				OrdenTrabajo = new TOrdenTrabajo(cursor);
				DSLineaOrdenTrabajo dsLineaOrdenTrabajo = new DSLineaOrdenTrabajo();
				// The last argument picks the line kind: 1 materials, 2 labour, 3 machinery, 4
				// other items, matching the four lists written by saveOrdenTrabajo.
				OrdenTrabajo.setLineasMateriales(dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(tipo_, serie_, documento_, trabajo_, 1));
				OrdenTrabajo.setLineasManoObra(dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(tipo_, serie_, documento_, trabajo_, 2));
				OrdenTrabajo.setLineasMaquinaria(dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(tipo_, serie_, documento_, trabajo_, 3));
				OrdenTrabajo.setLineasOtrosItems(dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(tipo_, serie_, documento_, trabajo_, 4));
				// num_lin is read from the cursor and set after construction, and the cursor is
				// still on the first row at this point.
				int iNumLin = cursor.getInt(cursor.getColumnIndex("num_lin"));
				OrdenTrabajo.setNum_lin(iNumLin);
			}
			else
			{
				OrdenTrabajo = new TOrdenTrabajo();
				OrdenTrabajo.getTrabajo().setTrabajo_(trabajo_);
				OrdenTrabajo.getTrabajo().setDescripcion("TRABAJO NO IMPORTADO");
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSOrdenTrabajo::loadOrdenTrabajo", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSOrdenTrabajo::loadOrdenTrabajo. Revisar LOG");
			OrdenTrabajo = null;
		}

		return OrdenTrabajo;

	}

	public ArrayList<TOrdenTrabajo> loadOrdenesTrabajo(int tipo_, int serie_, int documento_) {
		ArrayList<TOrdenTrabajo> OrdenesTrabajo = new ArrayList<TOrdenTrabajo>();
		try {
			// Only trabajo_ is projected, because each entry is fully reloaded by
			// loadOrdenTrabajo.
			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("trabajo_", "trabajo_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("rep_orden_trabajo");

			String where = "tipo_ = " + tipo_ + " and serie_ = " + serie_
					+ " and documento_ = " + documento_;

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			// Sorts by num_lin and falls back to trabajo_ where num_lin is null. For example, rows
			// (num_lin 2, trabajo_ 9) and (null, 5) come out as 2 then 5.
			String orderby = "COALESCE(num_lin, trabajo_) asc";
			Cursor cursor = queryBuilder.query(database, null, null, null,
					null, null, orderby);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int iTrabajo_ = cursor.getInt(cursor
						.getColumnIndex("trabajo_"));
				// This runs one more header query plus four line loads per row. If that call
				// fails, the null it returns is added to the list as is.
				TOrdenTrabajo OrdenTrabajo = this.loadOrdenTrabajo(tipo_, serie_, documento_, iTrabajo_);

				OrdenesTrabajo.add(OrdenTrabajo);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSOrdenTrabajo::loadOrdenesTrabajo", e);
			ERPMobile.mostrarToastDesdeThread("Error en DSOrdenTrabajo::loadOrdenesTrabajo. Revisar LOG");
			OrdenesTrabajo = null;
		}
		return OrdenesTrabajo;
	}

}

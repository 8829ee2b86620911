/*
 * Reads and writes process reports in table fab_parte_proceso through the shared
 * ERPMobile.database, keyed by tipo_, serie_, documento_ and proceso_. Each header has four line
 * groups handled by DSLineaParteProceso. Saving writes the header and then the lines, deleting
 * removes the lines and then the header, and updating is a delete followed by a save. Loading a
 * document lists its proceso_ values and then loads each report in full.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TParteProceso;

import java.util.ArrayList;
import java.util.HashMap;

public class DSParteProceso {
	private SQLiteDatabase database;

	public DSParteProceso() {
		database = ERPMobile.database;
	}

	/**
	 * Identity projection map for the six header columns; with it set and a null column list,
	 * SQLiteQueryBuilder returns exactly these columns.
	 */
	private HashMap<String,String> hashmapParteProceso() {
		HashMap<String,String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("tipo_","tipo_");
		mColumnMap.put("serie_","serie_");
		mColumnMap.put("documento_","documento_");
		mColumnMap.put("proceso_","proceso_");
		mColumnMap.put("coste","coste");
		mColumnMap.put("observaciones","observaciones");
		return mColumnMap;
	}

	/**
	 * Flattens a report into a header row: the three document key fields come from
	 * getParteFabricacion() and proceso_ from getProceso(). Any failure is rethrown unchecked, and
	 * saveParteProceso turns it into a false result.
	 */
	private ContentValues ParteProcesoToContent(TParteProceso ParteProceso) {
		ContentValues mContentValues = new ContentValues();

		try {
			// Needs getParteFabricacion(), getSerie() and getProceso() to be non-null. If one is
			// null the exception is passed on to the caller.
			mContentValues.put("tipo_", ParteProceso.getParteFabricacion().getTipo_());
			mContentValues.put("serie_", ParteProceso.getParteFabricacion().getSerie().getSerie_());
			mContentValues.put("documento_", ParteProceso.getParteFabricacion().getDocumento_());
			mContentValues.put("proceso_", ParteProceso.getProceso().getProceso_());
			mContentValues.put("coste", ParteProceso.getCoste());
			mContentValues.put("observaciones", ParteProceso.getObservaciones());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return mContentValues;
	}

	/**
	 * Returns false on any failure after logging it and showing a toast. insertOrThrow makes a
	 * rejected header insert an exception, so the line groups are only written once the header row
	 * went in.
	 */
	public boolean saveParteProceso(TParteProceso ParteProceso) {
		boolean guardado = true;
		try {
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro = ParteProcesoToContent(ParteProceso);

			database.insertOrThrow("fab_parte_proceso", null, nuevoRegistro);

			/** Inserción de líneas del parte **/
			DSLineaParteProceso dsLineaParteProceso = new DSLineaParteProceso();
			dsLineaParteProceso.saveLineasParteProceso(ParteProceso.getParteFabricacion().getTipo_(),ParteProceso.getLineasMateriales());
			dsLineaParteProceso.saveLineasParteProceso(ParteProceso.getParteFabricacion().getTipo_(),ParteProceso.getLineasManoObra());
			dsLineaParteProceso.saveLineasParteProceso(ParteProceso.getParteFabricacion().getTipo_(),ParteProceso.getLineasMaquinaria());
			dsLineaParteProceso.saveLineasParteProceso(ParteProceso.getParteFabricacion().getTipo_(),ParteProceso.getLineasOtrosItems());
		} catch (Exception e) {
			Log.e("ERPMobile","Error guardando parte de proceso: ",e);
			ERPMobile.mostrarToastDesdeThread("Error guardando parte de proceso. Revisar LOG");
			guardado = false;
		}

		return guardado;
	}

	/**
	 * Forces tipo_ on every report's parent document to iTipo_ before saving it. A failed save
	 * does not stop the loop, because saveParteProceso catches its own errors and its result is
	 * ignored; a null list or null parent document throws here, ends the loop and is only logged.
	 */
	public void savePartesProceso(int iTipo_,ArrayList<TParteProceso> PartesProceso) {
		try {
			for (TParteProceso tParteProceso : PartesProceso) {
				tParteProceso.getParteFabricacion().setTipo_(iTipo_);
				this.saveParteProceso(tParteProceso);
			}
		} catch (Exception e) {
			Log.e("ERPMobile","Error en savePartesProceso",e);
		}
	}

	public boolean updateParteProceso(TParteProceso ParteProceso) {
		boolean guardado = true;
		try {
			boolean eliminado = deleteParteProceso(ParteProceso);
			// Update is a delete followed by a full re-insert of the header and its four line
			// groups. Both callees catch their own errors and report them through their return
			// values, so this method returns false when either step fails.
			guardado = eliminado && saveParteProceso(ParteProceso);
		} catch (Exception e) {
			Log.e("ERPMobile","Error actualizando parte de proceso: ",e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando parte de proceso. Revisar LOG");
			guardado = false;
		}

		return guardado;
	}

	/**
	 * Deletes the report's lines first, through the same database handle, and removes the header
	 * only when that step reports success. Returns false, with a log entry and a toast, when an
	 * exception is thrown.
	 */
	public boolean deleteParteProceso(TParteProceso ParteProceso) {
		boolean eliminado = true;

		try {
			/** Primero eliminar las líneas del proceso de producción **/
			DSLineaParteProceso dsLineaParteProceso = new DSLineaParteProceso();
			boolean lineasEliminadas = dsLineaParteProceso.deleteLineasParteProceso(ParteProceso, database);

			if (lineasEliminadas) {
				// Key values are concatenated into the clause: for tipo_ 1, serie_ 2, documento_
				// 35 and proceso_ 4 it reads "tipo_ = 1 and serie_ = 2 and documento_ = 35 and
				// (proceso_ = 4 or proceso_ is null)", so header rows of the same document without
				// a process go too.
				String where = "tipo_ = "+ ParteProceso.getParteFabricacion().getTipo_() +
						       " and serie_ = " + ParteProceso.getParteFabricacion().getSerie().getSerie_() +
						       " and documento_ = " + ParteProceso.getParteFabricacion().getDocumento_() +
						    " and (proceso_ = " + ParteProceso.getProceso().getProceso_() + " or proceso_ is null)";
				// The count of deleted rows is not checked, so matching no row still counts as
				// success.
				database.delete("fab_parte_proceso",where,null);
			}
		} catch (Exception e) {
			Log.e("ERPMobile","Error en DSParteProceso::deleteParteProceso",e);
			ERPMobile.mostrarToastDesdeThread("Error en DSParteProceso::deleteParteProceso. Revisar LOG");
			eliminado = false;
		}

		return eliminado;
	}

	/**
	 * Returns the stored report with its four line groups, a placeholder when no header row
	 * matches, or null after an error.
	 */
	public TParteProceso loadParteProceso(int tipo_,int serie_,int documento_,int proceso_) {
		TParteProceso ParteProceso;
		try {
			HashMap<String,String> mColumnMap = hashmapParteProceso();
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fab_parte_proceso");

			String where = "tipo_ = " + tipo_ +
					" and serie_ = " + serie_ +
					" and documento_ = " + documento_ +
					" and proceso_ = " + proceso_;

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);

			// Only the first matching row is used; the cursor positioned on it is handed to the
			// TParteProceso constructor.
			if(cursor.moveToFirst()) {
				ParteProceso = new TParteProceso(cursor);
				/** Inserción de lineas de producción **/
				DSLineaParteProceso dsLineaParteProceso = new DSLineaParteProceso();
				// The last argument selects the line group, 1 to 4 in the same order in which
				// saveParteProceso writes them.
				ParteProceso.setLineasMateriales(dsLineaParteProceso.loadLineasParteProceso(tipo_, serie_, documento_, proceso_, 1));
				ParteProceso.setLineasManoObra(dsLineaParteProceso.loadLineasParteProceso(tipo_, serie_, documento_, proceso_, 2));
				ParteProceso.setLineasMaquinaria(dsLineaParteProceso.loadLineasParteProceso(tipo_, serie_, documento_, proceso_, 3));
				ParteProceso.setLineasOtrosItems(dsLineaParteProceso.loadLineasParteProceso(tipo_, serie_, documento_, proceso_, 4));
			} else {
				/* El proceso no está en la base de datos local: se devuelve un parte vacío
				 * con el código del proceso y marcado como no importado. */
				ParteProceso = new TParteProceso();
				ParteProceso.getProceso().setProceso_(proceso_);
				ParteProceso.getProceso().setDescripcion("PROCESO NO IMPORTADO");
			}

			cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile","Error en DSParteProceso::loadParteProceso",e);
			ERPMobile.mostrarToastDesdeThread("Error en DSParteProceso::loadParteProceso. Revisar LOG");
			ParteProceso = null;
		}

		return ParteProceso;
	}

	/**
	 * Lists the document's proceso_ values and loads each report in full, so every row costs one
	 * more header query and four line queries. An empty document gives an empty list, since the
	 * cursor is then already past its end; an error gives null.
	 */
	public ArrayList<TParteProceso> loadPartesProceso(int tipo_,int serie_,int documento_) {
		ArrayList<TParteProceso> PartesProceso = new ArrayList<TParteProceso>() ;
		try {
			HashMap<String,String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("proceso_","proceso_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("fab_parte_proceso");
			String where = "tipo_ = " + tipo_ + " and " +
					"serie_ = " + serie_ + " and " +
					"documento_ = " + documento_;
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				int iProceso_ = cursor.getInt(cursor.getColumnIndex("proceso_"));
				TParteProceso ParteProceso = this.loadParteProceso(tipo_, serie_, documento_, iProceso_);
				// loadParteProceso returns null on its own errors, so the list can hold null
				// entries.
				PartesProceso.add(ParteProceso);
				cursor.moveToNext();
			}

			// make sure to close the cursor
			cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile","Error en DSParteProceso::loadPartesProceso",e);
			ERPMobile.mostrarToastDesdeThread("Error en DSParteProceso::loadPartesProceso. Revisar LOG");
			PartesProceso = null;
		}

		return PartesProceso;
	}
}

/*
 * Keeps the local fab_proceso table of process codes and descriptions, filled from the ERP server
 * and read back for single lookups and spinner lists. The import runs
 * GetProcesosFabricacionFromERP on a one-thread executor, waits up to a minute for its JSON array,
 * and then replaces the whole table inside one transaction. Lookups of an unknown code return a
 * placeholder object instead of failing, and read errors are shown as toasts.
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
import com.galriren.clases.TProcesoFabricacion;
import com.galriren.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSProcesoFabricacion {
    private SQLiteDatabase database;

    public DSProcesoFabricacion() {
    	database = ERPMobile.database;
    }

    /**
     * Identity projection map for the two catalogue columns, used by the single-row lookup.
     */
    private HashMap<String,String> hashmapProcesoFabricacion() {
        HashMap<String,String> mColumnMap = new HashMap<String, String>();
        mColumnMap.put("proceso_","proceso_");
        mColumnMap.put("descripcion","descripcion");
        return mColumnMap;
    }

    /**
     * Copies the current cursor row; any read error is swallowed, leaving the fields not yet set
     * at the defaults of a new TProcesoFabricacion.
     */
    private TProcesoFabricacion cursorToProcesoFabricacion(Cursor cursor) {
    	TProcesoFabricacion tProcesoFabricacion = new TProcesoFabricacion();
    	try {
    		tProcesoFabricacion.setProceso_(cursor.getInt(cursor.getColumnIndex("proceso_")));
    		tProcesoFabricacion.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
    	} catch (Exception e) {
    	}
    	
    	return tProcesoFabricacion;
    }
    
	/**
	 * Builds the insert row; errors are swallowed, so the result can hold fewer than two values.
	 */
	private ContentValues procesoFabricacionToContentValues(TProcesoFabricacion mProcesoFabricacion) {
		ContentValues contentValues = new ContentValues();

		try {
			contentValues.put("proceso_", mProcesoFabricacion.getProceso_());
			contentValues.put("descripcion", mProcesoFabricacion.getDescripcion());
		} catch (Exception e) {
		}

		return contentValues;
	}

	/**
	 * Returns the number of imported elements, or -1 when the download, the table wipe or the
	 * commit fails. Example: a timeout throws before the transaction begins, so nothing is deleted
	 * and -1 is returned; a null array fails on size() after the DELETE, and the rollback restores
	 * the old rows.
	 */
	public int getProcesosFabricacionFromERP() {
		int ret = 0;
		TJSONArray JSONArrayData;
		boolean transaccionIniciada = false;

		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetProcesosFabricacionFromERP());
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		
		try {
			// Obtener los procesos de fabricación serializados desde el DataSnap
			// El segundo argumento es el tiempo máximo para la tarea, si se sobrepasa se lanza una excepción TimeoutException
			JSONArrayData = futureTaskDataFromERP.get(1 * 60, TimeUnit.SECONDS);
            // The transaction is ended after the try-catch: committed on success, rolled back
            // on failure.
            database.beginTransaction();
            transaccionIniciada = true;

            String sql = "DELETE FROM fab_proceso;";
            database.execSQL(sql);

			// A failing element is logged and skipped without aborting the transaction; ret counts
			// each element whose conversion and save call returned without throwing.
			for (int i = 0; i < JSONArrayData.size(); i++) {
				try {
					TJSONObject JSONData = JSONArrayData.getJSONObject(i);
					TProcesoFabricacion tProcesoFabricacion = new TProcesoFabricacion();
					tProcesoFabricacion.procesoFabricacionFromJSONObject(JSONData);
				    saveProcesoFabricacion(tProcesoFabricacion);
					ret += 1;
				} catch (Exception e) {
				    Log.e("ERPMobile","Error almacenando procesos de fabricación: ",e);                            
				}//fin try-catch interno
			}//fin for

			// Only marks the transaction; the commit happens at endTransaction below, and leaving
			// this call out would roll back the DELETE and all inserts.
			database.setTransactionSuccessful();

	    } catch (Exception e) {
            Log.e("ERPMobile","Error importando procesos de fabricación",e);
	    	ret = -1;
	    }

        // The flag keeps endTransaction from running when beginTransaction was never reached, as
        // after a timeout; without setTransactionSuccessful this call rolls back.
        if (transaccionIniciada) {
            database.endTransaction();
        }

        // shutdown stops the executor from taking new work and lets its thread end once the
        // submitted task is done; each import creates its own executor.
        es.shutdown();

        return ret;
	}

    /**
     * insertOrThrow turns a rejected insert into an exception, which is reported by toast and log
     * and returned as false.
     */
    public boolean saveProcesoFabricacion(TProcesoFabricacion mProcesoFabricacion) {
        boolean guardado = true;
        try {
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro = this.procesoFabricacionToContentValues(mProcesoFabricacion);
            database.insertOrThrow("fab_proceso", null, nuevoRegistro);
        } catch (Exception e) {
        	ERPMobile.mostrarToastDesdeThread("Error guardando proceso de fabricación: " + e.getMessage());
        	Log.e("ERPMobile","Error guardando proceso de fabricación",e);
            guardado = false;
        }
        return guardado;
    }

    /**
     * Returns the stored process, the placeholder below when no row matches, or null after an
     * error, which is shown as a toast but not logged.
     */
    public TProcesoFabricacion loadProcesoFabricacion(int iProceso_) {
    	TProcesoFabricacion tProcesoFabricacion = new TProcesoFabricacion();
    	HashMap<String,String> mColumnMap = new HashMap<String, String>();
    	
    	try {
            mColumnMap = hashmapProcesoFabricacion();
            
            String where;
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            queryBuilder.setTables("fab_proceso");

            where = "proceso_ = " + iProceso_;

            queryBuilder.appendWhere(where);
            queryBuilder.setProjectionMap(mColumnMap);

            Cursor cursor = queryBuilder.query(database,    // The database to query
                                                  null,  // The columns to return from the query
                                                  null,             // The columns for the where clause
                                                  null,             // The values for the where clause
                                                  null,             // don't group the rows
                                                  null,             // don't filter by row groups
                                                  null);             // The sort order

            if(cursor.moveToFirst()) {
                tProcesoFabricacion = this.cursorToProcesoFabricacion(cursor);
            } else {
            	/* El proceso no está en la base de datos local: se devuelve con su código
            	 * y marcado como no importado. */
            	tProcesoFabricacion.setProceso_(iProceso_);
            	tProcesoFabricacion.setDescripcion("PROCESO NO IMPORTADO");
        	}

            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
        	ERPMobile.mostrarToastDesdeThread("Error cargando proceso de fabricación: " + e.getMessage());
            tProcesoFabricacion = null;
        }

        return tProcesoFabricacion;
    }

    /**
     * Builds key/description pairs ordered by proceso_, optionally headed by an entry with an
     * empty key and the given text. primerElemento must not be null: the check runs outside the
     * try, so null throws NullPointerException to the caller. On a query error the whole list,
     * heading included, is replaced by null.
     */
    public ArrayList<SpinnerUtils> loadProcesosFabricacionSpinner(String primerElemento) {
        ArrayList<SpinnerUtils> alistProcesosFabricacion = new ArrayList<SpinnerUtils>();
        String key, value;

        if (!primerElemento.equals("")) {
            alistProcesosFabricacion.add(new SpinnerUtils("", primerElemento));
        }

        try {
            HashMap<String,String> mColumnMap = new HashMap<String, String>();

            mColumnMap.put("proceso_","proceso_");
            mColumnMap.put("descripcion","descripcion");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("fab_proceso");
            queryBuilder.setProjectionMap(mColumnMap);

            String orderBy = "proceso_ ASC";

            Cursor cursor = queryBuilder.query(database,    // The database to query
                                                  null,  // The columns to return from the query
                                                  null,             // The columns for the where clause
                                                  null,             // The values for the where clause
                                                  null,             // don't group the rows
                                                  null,             // don't filter by row groups
                                                  orderBy);             // The sort order

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // proceso_ is read as text, so a stored 12 becomes the key "12".
                key = cursor.getString(cursor.getColumnIndex("proceso_"));
                value = cursor.getString(cursor.getColumnIndex("descripcion"));
                alistProcesosFabricacion.add(new SpinnerUtils(key,value));
                cursor.moveToNext();
            }

            // make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
        	ERPMobile.mostrarToastDesdeThread("Error cargando spinner de procesos de fabricación: " + e.getMessage());
            alistProcesosFabricacion = null;
        }

        return alistProcesosFabricacion;
    }

    /**
     * Runs on the executor thread and fetches the process catalogue from the server as a JSON
     * array, which may be null. Every failure leaves as a plain Exception carrying only the
     * original message.
     */
    private static class GetProcesosFabricacionFromERP implements Callable<TJSONArray> {
    	
        public GetProcesosFabricacionFromERP() {
    	}

        @Override
        public TJSONArray call() throws Exception{
            TJSONArray JSONArrayData = null;
            DSProxy.TGesLanERPMobileServerMethods.GetProcesosFabricacionJSONReturns ret;
            Thread.sleep(0);
            try {
                String err = "";

                // Parámetros de la petición (sin filtros)
                TJSONObject JSONDatos = new TJSONObject();
                JSONDatos.addPairs("FIELD_VACIO","");

                try {
                    ret = ERPMobile.ServerMethods.GetProcesosFabricacionJSON(ERPMobile.getJSONLoginDevice(),JSONDatos,err);
                } catch (DBXException e) {
                    // Si la sesión ha caducado se reintenta la llamada
                    try {
                        // The message is lowercased before the check, so any casing matches; the
                        // retry happens once, and its failure, or any other DBXException, is
                        // rethrown.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetProcesosFabricacionJSON(ERPMobile.getJSONLoginDevice(),JSONDatos,err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }

                // A non-empty error text from the server is treated as a failure even when a
                // return value is present.
                if (!ret.error.isEmpty()) {
                    throw new Exception(ret.error);
                }//fin if (!ret.error.isEmpty())

                JSONArrayData = ret.returnValue;

                if (JSONArrayData != null) {
                    JSONArrayData.size();
                }

            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONArrayData;
        }//fin tarea del hilo
    }
}//fin public class DSProcesoFabricacion

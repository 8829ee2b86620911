/*
 * Reads and writes subfamily rows in the local SQLite database held by ERPMobile.database. It
 * covers single inserts, lookups by code, spinner lists filtered by family, and an import from the
 * ERP server. Loading one subfamily also loads its family through DSFamilia. The spinner list
 * keeps a row only if a separate join query finds an article for it. The import fetches a JSON
 * array on a worker thread with a 60-second limit, then writes every row inside one transaction
 * through the same saveSubfamilia used for single inserts.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.Toast;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TFamilia;
import com.galriren.clases.TSubfamilia;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSSubfamilia {
	/**
	 * Taken from the static ERPMobile.database when the object is built; if that field is assigned
	 * later, this instance keeps the value it read.
	 */
	private SQLiteDatabase database;
	public DSSubfamilia() {
		this.database = null;
		this.database = ERPMobile.database;
	}
	/**
	 * The result reflects only exceptions thrown while building or inserting the row. A null
	 * family throws here, so a toast is shown and false is returned. The row id returned by insert
	 * is discarded.
	 */
	public boolean saveSubfamilia(TSubfamilia Subfamilia) {
		boolean guardado = true;
		try{
			ContentValues nuevaSubfamilia = new ContentValues();

			nuevaSubfamilia.put("subfamilia_", Subfamilia.getSubfamilia_());
			nuevaSubfamilia.put("familia_", Subfamilia.getFamilia().getFamilia_());
			nuevaSubfamilia.put("nombre", Subfamilia.getNombre());

			database.insert("subfamilia", null, nuevaSubfamilia);	
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error guardando subfamilia: "+e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	public TSubfamilia loadSubfamilia(String subfamilia_) {
		return loadSubfamilia(subfamilia_,true);
    }	
	/**
	 * Returns an empty TSubfamilia when no row matches, and null only when an exception occurs.
	 */
	public TSubfamilia loadSubfamilia(String subfamilia_, boolean bCargarProps) {
        Cursor cursor;
        TSubfamilia Subfamilia = new TSubfamilia();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try{			
			mColumnMap.put("subfamilia_", "subfamilia_");
			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("nombre", "nombre");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String tables = " subfamilia ";
			queryBuilder.setTables(tables);
			
			// sqlEscapeString wraps the code in single quotes and doubles any quote inside it, so
			// O'X becomes 'O''X'. String.valueOf turns a null code into the text null.
			queryBuilder.appendWhere("subfamilia_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(subfamilia_)));
			queryBuilder.setProjectionMap(mColumnMap);
			
			// With a null projection and a projection map set, the builder selects the mapped
			// columns.
			cursor = queryBuilder.query(database, null, null,null, null, null, null);
			if (cursor.moveToFirst()) {
				Subfamilia.setSubfamilia_(cursor.getString(cursor.getColumnIndex("subfamilia_")));
				Subfamilia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				
				DSFamilia dSFamilia = new DSFamilia();
				TFamilia Familia = new TFamilia();
				Familia = dSFamilia.loadFamilia(cursor.getString(cursor.getColumnIndex("familia_")));
				
				Subfamilia.setFamilia(Familia);
			}
			cursor.close();
		} catch(Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando familia: "+e.getMessage());
			Subfamilia = null;
		}
		return Subfamilia;
	}
	/**
	 * primerElemento is used before the try block, so a null value throws NullPointerException to
	 * the caller. When primerElemento is not empty, a placeholder with empty codes and that text
	 * as its name is added first.
	 */
	public ArrayList<TSubfamilia> getSubfamiliasParaSpinner(String familia_, String primerElemento) {
		 ArrayList<TSubfamilia> listaSubfamilias = new ArrayList<TSubfamilia>();

	     HashMap<String,String>  mColumnMap = new HashMap<String,String>();
	     Cursor cursor;
	     String subfamilia_;
	     // The preference is read from ERPMobile.bdPrefs. Its default of false orders the list by
	     // code.
	     boolean bOrdenarPorDescripcion = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_ordernar_fam_por_descripcion), false);

	     if (!primerElemento.equals("")) {
			TSubfamilia Subfamilia = new TSubfamilia();
			Subfamilia.setSubfamilia_("");
			Subfamilia.getFamilia().setFamilia_("");
			Subfamilia.setNombre(primerElemento);

			listaSubfamilias.add(Subfamilia);
		}

    	try {
			mColumnMap.put("subfamilia_","subfamilia_");
			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("nombre", "nombre");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			String tables = " subfamilia ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);
			// Rows with an empty code are always excluded. For familia_ "03" the clause becomes
			// subfamilia_<>'' and familia_ = '03'.
			String where = " subfamilia_<>'' ";
			if (!familia_.isEmpty())
				where += " and familia_ = " + DatabaseUtils.sqlEscapeString(familia_);
			String orderBy = " subfamilia_ ";

			if (bOrdenarPorDescripcion) orderBy = "nombre";

			cursor = queryBuilder.query(database, null, where, null, null, null, orderBy);

			cursor.moveToFirst();

    		while(cursor.isAfterLast() == false) {
					// Each row runs one more query through subfamTieneArticulos, so the cost grows
					// with the number of subfamilies read.
					subfamilia_ = cursor.getString(cursor.getColumnIndex("subfamilia_"));

    				// Only subfamilies with at least one article are listed
    				if (subfamTieneArticulos(subfamilia_)) {
						TSubfamilia Subfamilia = new TSubfamilia();

						Subfamilia.setSubfamilia_(cursor.getString(cursor.getColumnIndex("subfamilia_")));
						Subfamilia.getFamilia().setFamilia_(cursor.getString(cursor.getColumnIndex("familia_")));
						Subfamilia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));

						listaSubfamilias.add(Subfamilia);
					}
    		  cursor.moveToNext();
    		}   
    		
    		cursor.close();
		} catch(Exception e) {
			// Unlike the other methods, this one calls Toast.makeText directly, which needs a
			// thread with a Looper. The list built before the error is still returned.
			Toast.makeText(ERPMobile.context, "Error cargando subfamilias para spinner: "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    	return listaSubfamilias; 
    }
	/**
	 * The WHERE clause filters on the joined s.subfamilia_, so an article counts only if its
	 * subfamilia_ matches a stored subfamily. The first matching row is enough to return true.
	 * Errors give false.
	 */
	public boolean subfamTieneArticulos(String subfamilia_) {
		boolean tieneArticulos = false;
	    Cursor cursor;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			mColumnMap.put("articulo_", "articulo_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String tables = " articulo a  left join subfamilia s on s.subfamilia_=a.subfamilia_ ";
			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("s.subfamilia_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(subfamilia_)));
			
			queryBuilder.setProjectionMap(mColumnMap);
			cursor = queryBuilder.query(database, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				tieneArticulos = true;
			}
			cursor.close();
		} catch(Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error subfamTieneArticulos: "+e.getMessage());
		}
		return tieneArticulos;
	}
	/**
	 * Errors are only logged, and false is returned as if no row existed.
	 */
	public boolean existeSubfamilia(String sSubfamilia_) {
		boolean bExiste = false;
		Cursor cursor;
		HashMap<String,String>  mColumnMap = new HashMap<String,String>();

		try {
			cursor = database.rawQuery("SELECT * FROM SUBFAMILIA WHERE SUBFAMILIA_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(sSubfamilia_)), null);
			if (cursor.moveToFirst()) {
				bExiste = true;
			}
			cursor.close();
		}
		catch(Exception e) {
			Log.e("ERPMobile", "Error en DSSubfamilia::existeSubfamilia", e);
		}
		return bExiste;
	}
	/**
	 * Returns the number of subfamilies saved, or -1 on a fetch failure, a timeout or a
	 * transaction error. A failing item is logged and skipped without changing the count.
	 * slFiltroFamilias holds comma-separated family codes that are compared without regard to
	 * case.
	 */
	public int getSubfamiliasFromERP(boolean bEliminarArticulos, String slFiltroFamilias) {
		int ret = 0;
		String[] aFiltroFamilias;
		boolean bTransaccion = false;

		FutureTask<TJSONArray> futureTaskSubfamiliasFromERP = new FutureTask<TJSONArray>(new GetSubfamiliasFromERP());
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(futureTaskSubfamiliasFromERP);
		try {
			// A timeout or a server error is raised here, before any transaction begins, and ends
			// in the outer catch with -1.
			TJSONArray JSONSubfamilias = futureTaskSubfamiliasFromERP.get(60, TimeUnit.SECONDS);
			// The transaction opens only after the server answer arrives, so the 60-second wait
			// never holds the database locked. The transaction is ended in the finally block;
			// setTransactionSuccessful marks the work to be committed there.
			database.beginTransaction();
			// This flag makes the finally block end only a transaction that was actually begun.
			bTransaccion = true;
			// if the full replace option is on, all subfamilies are deleted first
			if (bEliminarArticulos) database.execSQL("DELETE FROM SUBFAMILIA;");

			TJSONObject JSONSubfamilia;
			TSubfamilia subfamilia;
			for (int i=0; i<JSONSubfamilias.size(); i++) {
				try {
					JSONSubfamilia = JSONSubfamilias.getJSONObject(i);
					subfamilia = new TSubfamilia();
					subfamilia.subfamiliaFromJSONObject(JSONSubfamilia);

					// Without the full replace, each incoming code is deleted just before its
					// insert, so an existing row is replaced instead of clashing with the insert.
					// With a family filter it runs only for a subfamily that is saved again, so a
					// filtered-out subfamily already stored is kept.
					if (!bEliminarArticulos && (slFiltroFamilias == null || slFiltroFamilias.isEmpty()))
						database.execSQL("DELETE FROM subfamilia where subfamilia_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(subfamilia.getSubfamilia_()))+";");
					if (slFiltroFamilias != null && !slFiltroFamilias.isEmpty()) {
						// For the filter "01, 02", " 02" is trimmed and uppercased to match a
						// family code of "02". The incoming family code is uppercased but not
						// trimmed. ret grows once for each matching entry, so a family listed
						// twice deletes, saves and counts its subfamily twice.
						aFiltroFamilias = slFiltroFamilias.split(",");
						for (String fam: aFiltroFamilias) {
							if (fam.toUpperCase().trim().equals(subfamilia.getFamilia().getFamilia_().toUpperCase()) ) {
								if (!bEliminarArticulos)
									database.execSQL("DELETE FROM subfamilia where subfamilia_ = ?;", new Object[]{subfamilia.getSubfamilia_()});
								saveSubfamilia(subfamilia);
								ret++;
							}
						}
					}
					else {
						saveSubfamilia(subfamilia);
						ret++;
					}
				}
				catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando subfamilia: " + e.getMessage());
				}
			}
			// This is reached even when some items failed in the inner catch, so the rows that
			// were saved are committed.
			database.setTransactionSuccessful();
		}
		catch (Exception e) {
			Log.e("ERPMobile", "Error importando subfamilias: " + e.getMessage());
			ret = -1;
		}
		finally {
			if (bTransaccion) database.endTransaction();
			// shutdown runs on every path but does not interrupt a fetch that is still running.
			executor.shutdown();
		}

		return ret;
	}
	/**
	 * This task runs on the executor thread and returns the server's array, or throws.
	 */
	private static class GetSubfamiliasFromERP implements Callable<TJSONArray> {

		public GetSubfamiliasFromERP() { }

		@Override
		public TJSONArray call() throws Exception {
			DSProxy.TGesLanERPMobileServerMethods.GetSubfamiliasJSONReturns ret;
			TJSONArray JSONSubfamilias;
			Thread.sleep(0);
			final String err = "";

			try {
				try {
					// The call is made with the device login JSON from ERPMobile and an empty
					// error string.
					ret = ERPMobile.ServerMethods.GetSubfamiliasJSON(ERPMobile.getJSONLoginDevice(), err);
				} catch (DBXException e) {
					try {
						// an expired session is retried once
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							// A second DBXException on the retry is rethrown as a plain Exception.
							ret = ERPMobile.ServerMethods.GetSubfamiliasJSON(ERPMobile.getJSONLoginDevice(), err);
						} else throw new Exception(e.getMessage());
					} catch (Exception ex) {
						throw new Exception(ex.getMessage());
					}
				}
				// A non-empty error text becomes an exception. Otherwise returnValue may be null,
				// and the caller's size() on it then throws, which ends in -1.
				if (ret.error.isEmpty()) {
					JSONSubfamilias = ret.returnValue;

					if (JSONSubfamilias !=null) {
						int n = JSONSubfamilias.size();
					}
				}
				else {
					throw new Exception(ret.error);
				}
				return JSONSubfamilias;
			} catch (Exception e) {
				// Only the message is kept. get wraps this exception in an ExecutionException,
				// which the caller logs before returning -1.
				throw new Exception(e.getMessage());
			}
		}
	}

}

/*
 * Reads and writes the local SQLite "familia" table through the shared ERPMobile.database
 * connection, and checks through the articulo and subfamilia tables whether a family has any
 * articles. Each lookup builds a SQLiteQueryBuilder query with values quoted by
 * DatabaseUtils.sqlEscapeString, walks the cursor and closes it; on an exception most methods show
 * a toast and return null, false or a partial result. getFamiliasFromERP runs the
 * GetFamiliasFromERP callable on a one-thread executor and waits for its JSON array. It then
 * rewrites the table inside a single transaction, calling saveFamilia per family and
 * existeFamilia, loadFamilia and saveFamilia for the empty-code row. getFamiliasParaSpinner and
 * loadFamiliasConArticulos run famTieneArticulos once per family row.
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
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSFamilia {

	/**
	 * The field initializer copies the ERPMobile.database reference once, when the instance is
	 * created; later reassignments of that static field are not seen by this instance.
	 */
	private SQLiteDatabase database=ERPMobile.database;

	/**
	 * The row id returned by insert is not checked, so the result is false only when an exception
	 * reaches the catch block.
	 */
	public boolean saveFamilia(TFamilia familia){
		boolean guardado;
		guardado = true;

		try {

			ContentValues nuevaFamilia = new ContentValues();
			nuevaFamilia.put("familia_",   familia.getFamilia_());
			nuevaFamilia.put("nombre",   familia.getNombre());

			database.insert("familia", null, nuevaFamilia);

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando familia: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Reads only the first matching row; when none matches, the returned TFamilia keeps whatever
	 * values the TFamilia constructor gave it, and it is null only after an exception.
	 */
	public TFamilia loadFamilia(String familia_){
		TFamilia familia=new TFamilia();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("nombre", "nombre");

			//creamos la query
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " familia ";
			queryBuilder.setTables(tables);
			// String.valueOf turns a null code into the text "null", so a null argument looks up
			// the literal code 'null'.
			queryBuilder.appendWhere("familia_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(familia_)));
			// Because the query passes a null projection, SQLiteQueryBuilder selects the columns
			// listed as values of this map.
			queryBuilder.setProjectionMap(mColumnMap);

			//generamos la sentencia SQL y obtenemos el cursor
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				familia.setFamilia_(cursor.getString(cursor.getColumnIndex("familia_")));
				familia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
			}			

			cursor.close();

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando familia: " + e.getMessage());
			familia = null;
		}

		return familia;		
		
	}
	
	/**
	 * A null list returns every code ordered by familia_. A list such as "A, B" builds " 1=0  OR
	 * familia_ = 'A'  OR familia_ = 'B' ", and an empty string splits into one empty entry, so it
	 * matches only the empty code.
	 */
	public ArrayList<String> loadFamilias(String listaFamilias){
		ArrayList<String> familias = new ArrayList<String>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			mColumnMap.put("familia_", "familia_");

			//creamos la query
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " familia ";
			queryBuilder.setTables(tables);
			
			//si hay algún filtro en la lista de familias añadimos la condición
			if (listaFamilias != null) {
				// Starting from the always-false term lets every code be appended with the same "
				// OR " prefix, so no first-item special case is needed.
				String inWhere = " 1=0 ";

				for (String fam : listaFamilias.split(",")) {
					inWhere = inWhere + " OR familia_ = " + DatabaseUtils.sqlEscapeString(fam.trim()) + " ";
				}
				queryBuilder.appendWhere(inWhere);
			} 
			
			queryBuilder.setProjectionMap(mColumnMap);

			//generamos la sentencia SQL y obtenemos el cursor
			String orderBy = " familia_ ";
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and an empty list is returned.
			cursor.moveToFirst();
			while (cursor.isAfterLast()==false) {
				familias.add(cursor.getString(cursor.getColumnIndex("familia_")));
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando familia: " + e.getMessage());
			familias = null;
		}

		return familias;
	}

	/**
	 * Uses the same filter as loadFamilias but keeps only codes for which famTieneArticulos finds
	 * at least one article, costing one extra query per family row.
	 */
	public ArrayList<String> loadFamiliasConArticulos(String listaFamilias){
		ArrayList<String> familias = new ArrayList<String>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
	
		try {
	
		mColumnMap.put("familia_", "familia_");

		//creamos la query
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		String tables = " familia ";
		queryBuilder.setTables(tables);

		//si hay algún filtro en la lista de familias añadimos la condición
		if (listaFamilias != null) {
			String inWhere = " 1=0 ";
			for (String fam : listaFamilias.split(",")) {
				inWhere = inWhere + " OR familia_ = " + DatabaseUtils.sqlEscapeString(fam.trim()) + " ";
			}
			queryBuilder.appendWhere(inWhere);
		} 
		
		queryBuilder.setProjectionMap(mColumnMap);

		//generamos la sentencia SQL y obtenemos el cursor
		String orderBy = " familia_ ";
		Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
		
		cursor.moveToFirst();
		while (cursor.isAfterLast()==false) {
			String familia_ = cursor.getString(cursor.getColumnIndex("familia_"));
			if (famTieneArticulos(familia_)) {
				familias.add(familia_);
			}
			cursor.moveToNext();
		}

		cursor.close();

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando familia: " + e.getMessage());
			familias = null;
		}

		return familias;
	}
 	
	/**
	 * True as soon as one row has the code; errors are only logged, and the method then returns
	 * false, the same as a missing family.
	 */
	public boolean existeFamilia(String sFamilia_){
		boolean existe=false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {

			mColumnMap.put("familia_", "familia_");

			//creamos la query
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " familia ";
			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("familia_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(sFamilia_)));
			queryBuilder.setProjectionMap(mColumnMap);

			//generamos la sentencia SQL y obtenemos el cursor
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				existe = true;
			}			

			cursor.close();
			
		} catch (Exception e) {
			Log.e("ERPMobile","Error comprobando existencia de familia",e);
			existe=false;
		}
		
		return existe;
		
	}

	/**
	 * Builds spinner items, first an optional placeholder whose code is empty and whose name is
	 * primerElemento, then each family that has articles. primerElemento must not be null, because
	 * the equals call runs before the try block.
	 */
	public ArrayList<TFamilia> getFamiliasParaSpinner(String primerElemento){
		ArrayList<TFamilia> listaFamilias = new ArrayList<TFamilia>();
		TFamilia Familia;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		// The stored preference selects ordering by nombre instead of familia_; when it is
		// missing, the default false keeps code order.
		boolean bOrdenarPorDescripcion = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_ordernar_fam_por_descripcion), false) ;
  
		if (!primerElemento.equals("")) {
			Familia = new TFamilia();
			Familia.setFamilia_("");
			Familia.setNombre(primerElemento);
			listaFamilias.add(Familia);
		}
		
		try {

			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("nombre", "nombre");

			//creamos la query
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " familia ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);

			//generamos la sentencia SQL y obtenemos el cursor
			String where = " familia_<>'' ";
			//order
			String orderBy = " familia_ ";
			if (bOrdenarPorDescripcion) {
				orderBy = "nombre";
			}
			
			// The where clause leaves out the stored empty-code family, so the placeholder added
			// above is the only item with an empty code.
			Cursor cursor = queryBuilder.query(database, null, where, null, null, null, orderBy);
			
			cursor.moveToFirst();
			while (cursor.isAfterLast()==false) {

				// Tiene articulos 
				String familia_ = cursor.getString(cursor.getColumnIndex("familia_"));
				if (famTieneArticulos(familia_)) {
					Familia = new TFamilia();
					Familia.setFamilia_(familia_);
					Familia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
					listaFamilias.add(Familia);
				}
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			// Toast.makeText is called on the current thread, and the method then returns the
			// items already added before the failure.
			Toast.makeText(ERPMobile.context, "Error cargando familias para spinner: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return listaFamilias;
		
	}
	
	/**
	 * An article counts either through its own familia_ column or through its subfamilia's
	 * familia_; the left joins keep articles without a subfamilia so the a.familia_ test can still
	 * match them.
	 */
	public boolean famTieneArticulos(String familia_) {
		boolean tieneArticulos=false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try {
			
			mColumnMap.put("articulo_", "articulo_");

			//creamos la query
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " articulo a  left join subfamilia s on s.subfamilia_=a.subfamilia_  left join familia f on f.familia_=s.familia_ ";
			queryBuilder.setTables(tables);
			String familiaEscapada = DatabaseUtils.sqlEscapeString(String.valueOf(familia_));
			queryBuilder.appendWhere("f.familia_ = " + familiaEscapada + " or a.familia_ = " + familiaEscapada);
			queryBuilder.setProjectionMap(mColumnMap);

			//generamos la sentencia SQL y obtenemos el cursor
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				tieneArticulos=true;
			}			

			cursor.close();
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error famTieneArticulos: " + e.getMessage());
		}
		
		return tieneArticulos;
		
	}
	
	/**
	 * Calls the server's GetFamiliasJSON with the device login JSON and returns its array, which
	 * may be null; a non-empty error text from the server becomes an exception.
	 */
	private static class GetFamiliasFromERP implements java.util.concurrent.Callable<TJSONArray> {
		//Clases internas estáticas para poder usar el proxy sin que caiga en el strict mode
				
		public GetFamiliasFromERP(){
		}  
		
		public TJSONArray call() throws Exception {

			Thread.sleep(0);
			String err="";
	        try {
		        DSProxy.TGesLanERPMobileServerMethods.GetFamiliasJSONReturns ret;
		        try {
		        	ret = ERPMobile.ServerMethods.GetFamiliasJSON(ERPMobile.getJSONLoginDevice(),err);
		        } catch (DBXException DBExc) {
	        		//capturamos la excepción de sesion expirada y reintentamos
	        		try {
			        	// Only a DBXException whose message contains "session has expired" is
			        	// retried, and only once. Any other message, or a null message that makes
			        	// toLowerCase throw, is rethrown as a plain Exception carrying just the
			        	// message text.
			        	if (DBExc.getMessage().toLowerCase().contains("session has expired")){			        			
			            	ret = ERPMobile.ServerMethods.GetFamiliasJSON(ERPMobile.getJSONLoginDevice(),err);
			        	} else {
			        		throw new Exception(DBExc.getMessage());
			        	}
	        		} catch (Exception ex) {
	        			throw new Exception(ex.getMessage());
	        		}
		        }
		        if (!ret.error.isEmpty()) {
			        throw new Exception(ret.error);
				}
	        	TJSONArray JSONFamilias = ret.returnValue;
				if (JSONFamilias!=null)
					if (JSONFamilias.size()>0) {
					}

	        	return JSONFamilias;
	        } catch (Exception e) {
	        	throw new Exception(e.getMessage());
	        }
		}
	}

	/**
	 * Returns the number of families saved, or -1 when the download, the wait, or the transaction
	 * fails, and also when the returned array is null, since size() then throws.
	 * bEliminarArticulos empties the table first; otherwise each saved family's old row is deleted
	 * just before its insert.
	 */
	public int getFamiliasFromERP(boolean bEliminarArticulos, String slFiltroFamilias){
		
		Callable<TJSONArray> call_getFamiliasFromERP = new GetFamiliasFromERP();
		FutureTask<TJSONArray>  futureTaskFamiliasFromERP = new FutureTask<TJSONArray>(call_getFamiliasFromERP);
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskFamiliasFromERP);
		int ret = 0;

		try {

			//obtenemos el jsonarray del thread
			TJSONArray JSONFamilias = futureTaskFamiliasFromERP.get(60, TimeUnit.SECONDS);

			//comenzamos transaccion en la base de datos
			database.beginTransaction();

			//si vamos a eliminar todas las familias lo hacemos
			if (bEliminarArticulos) {
				database.execSQL("DELETE FROM FAMILIA;");
			}

			//recorremos las familias del JSON
			for(int i =0; i<JSONFamilias.size();i++) {

				// A bad JSON item is logged and skipped; the loop goes on and the rest can still
				// be committed.
				try {

					//creamos la familia a partir del objeto JSON
					TJSONObject JSONFamilia = JSONFamilias.getJSONObject(i);
					TFamilia familia = new TFamilia();
					familia.familiaFromJSONObject(JSONFamilia);

					//Si no estamos eliminando sino actualizando borramos la familia (con filtro, solo si se va a guardar)
					if (!bEliminarArticulos && (slFiltroFamilias == null || slFiltroFamilias.isEmpty()))
						database.execSQL("DELETE FROM familia where familia_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(familia.getFamilia_())) + ";");

					//si tiene algún filtro lo aplicamos
					if (slFiltroFamilias == null || slFiltroFamilias.isEmpty()) {
						//almacenamos la familia
						saveFamilia(familia);
						ret++;
					} else {
						for (String fam : slFiltroFamilias.split(",")){
							// Only the filter entry is trimmed, and both sides are uppercased, so
							// " b " matches code "B". A code listed twice, as in "A,a", is deleted
							// and inserted twice and adds 2 to the count.
							if (fam.toUpperCase().trim().equals(familia.getFamilia_().toUpperCase())){
								if (!bEliminarArticulos)
									database.execSQL("DELETE FROM familia where familia_ = ?;", new Object[]{familia.getFamilia_()});
								saveFamilia(familia);
								ret++;
							}
						}
					}


				} catch (Exception ex) {
					Log.e("ERPMobile", "Error almacenando familias: " + ex.getMessage());
				}
			}

			//añadimos la familia vacía siempre y cuando no haya filtro
			if (slFiltroFamilias == null || slFiltroFamilias.isEmpty()) {
				// When no empty-code row exists, the object loadFamilia returns for "" is inserted
				// as that row; a null returned after a load error makes saveFamilia fail inside
				// its own catch.
				if (!existeFamilia("")) {
					saveFamilia(loadFamilia(""));
				}
			}

			//marcamos la transaccion como correcta
			database.setTransactionSuccessful();
			
		} catch (Exception ex){
			Log.e("ERPMobile", "Error importando familias: " + ex.getMessage());
			ret=-1;
		} finally {
			// get may throw before beginTransaction, so endTransaction is called only when a
			// transaction is actually open.
			if (database.inTransaction())
				database.endTransaction();
			// shutdown lets a task still running after a timeout finish, and stops the executor
			// from taking new tasks.
			es.shutdown();
		}
		
		return ret;
		
	}
	
}

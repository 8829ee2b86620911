/*
 * Keeps the device's posible_cliente table in step with the ERP server, reading and writing it
 * through the shared SQLite handle taken from ERPMobile. Screens read rows as lists of string
 * maps, as a cursor for an adapter, or as full or light TPosibleCliente objects, and edits go back
 * through insert, update, code-change and delete calls. The modificado column drives sync: 1 marks
 * a record made on the device, 2 one imported and then edited here, and 0 one in step with the
 * server. Each server call runs a Callable on a new single-thread executor and waits up to 60
 * seconds. Imported records are stored through savePosibleCliente, and updateCodPosibleCliente
 * applies a code received from the ERP.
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
import com.galriren.clases.TPosibleCliente;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSPosibleCliente {

	/**
	 * Captured once in the constructor from ERPMobile.database; an instance does not see a later
	 * change to that static field.
	 */
	private SQLiteDatabase database;
	
	
	public DSPosibleCliente(){
		this.database=ERPMobile.database;
	}
	
	
	/**
	 * Obtiene todos los posibles clientes de la BD para mostrar en un ListView de forma rapida
	 * @return Listado de todos los posibles clientes
	 */
	public ArrayList<HashMap<String,String>> getPosiblesClientesParaListView() {
		ArrayList <HashMap<String,String>> listaPosiblesClientes = new ArrayList<HashMap<String,String>>();
		String columnas[] = new String[]  {"posible_cliente_", "pc.nombre as poscli_nombre", "nomcomercial", "pc.vendedor_ as vendedor_", "v.nombre as vend_nombre", "modificado"};
		String tabla = " posible_cliente pc left join vendedor v on pc.vendedor_=v.vendedor_";
		// The left join keeps posibles clientes that have no matching vendedor; for those rows
		// vend_nombre comes back null.
		Cursor cursor = database.query(tabla, columnas, null, null, null, null, null); 
		
		String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
		// The preference holds the naming mode as text, defaulting to "1"; a value that is not an
		// integer makes Integer.valueOf throw NumberFormatException out of this method.
		int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));
		
     	cursor.moveToFirst();
     	while (!cursor.isAfterLast()) {
     		HashMap<String,String> item = new HashMap<String,String>();
      		item.put("posible_cliente_", cursor.getString(cursor.getColumnIndex("posible_cliente_")));
			String nombreAMostrar="";
			String nombreSecundario="";
			// Mode 1 shows the commercial name first and the legal name second, and mode 2 swaps
			// them. Any other mode leaves both display fields as empty strings. Example: with
			// nomcomercial "Bar Sol", nombre "Sol SL" and mode 2, nombre_a_mostrar is "Sol SL" and
			// nombre_secundario is "Bar Sol".
			switch (iTipoNombre) {
				case 1: 
					nombreAMostrar=cursor.getString(cursor.getColumnIndex("nomcomercial"));
					nombreSecundario=cursor.getString(cursor.getColumnIndex("poscli_nombre"));
					break;
				case 2:
					nombreAMostrar=cursor.getString(cursor.getColumnIndex("poscli_nombre"));
					nombreSecundario=cursor.getString(cursor.getColumnIndex("nomcomercial"));
					break;
				default:
					break;
			}
	 		item.put("nombre_a_mostrar", nombreAMostrar);
	 		item.put("nombre_secundario", nombreSecundario);
	 		// The raw names are stored under their own keys whatever the naming mode, so callers
	 		// can still read both names when the mode leaves the display fields empty.
	 		item.put("nombrecomercial", cursor.getString(cursor.getColumnIndex("nomcomercial")));
     		item.put("nombre", cursor.getString(cursor.getColumnIndex("poscli_nombre")));
     		item.put("vendedor_", cursor.getString(cursor.getColumnIndex("vendedor_")));
     		item.put("vendedor", cursor.getString(cursor.getColumnIndex("vend_nombre")));
     		item.put("modificado", cursor.getString(cursor.getColumnIndex("modificado")));
     		listaPosiblesClientes.add(item);
     		cursor.moveToNext();
        }            
		cursor.close();   
		return (listaPosiblesClientes);
	}

	// Datos para el listview de posibles clientes para exportar
		public ArrayList<HashMap<String,String>> getPosiblesClientesParaListViewExportar() {
		// Se obtiene un listado con todos los posibles clientes a exportar para encontrarlos mas rapido
			ArrayList <HashMap<String,String>> listaPosiblesClientes = new ArrayList<HashMap<String,String>>();
			// Only rows with modificado 1 (created on the device) or 2 (edited after import) are
			// listed, the same condition that hayPosiblesClientesPorExportar checks.
			String columnas[] = new String[]  {"posible_cliente_", "nombre", "nomcomercial", "modificado"};
			String tabla = " posible_cliente ";
			String where = " modificado = 1 or modificado = 2 ";
			Cursor cursor = database.query(tabla, columnas, where, null, null, null, null); 
			
			String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));
			
	     	cursor.moveToFirst();
	     	while (!cursor.isAfterLast()) {
	     		HashMap<String,String> item = new HashMap<String,String>();
	      		item.put("posible_cliente_", cursor.getString(cursor.getColumnIndex("posible_cliente_")));
				String nombreAMostrar="";
				// Same naming-mode rule as the list above but without a secondary name; an unknown
				// mode gives an empty nombre_a_mostrar.
				switch (iTipoNombre) {
					case 1: 
						nombreAMostrar=cursor.getString(cursor.getColumnIndex("nomcomercial"));
						break;
					case 2:
						nombreAMostrar=cursor.getString(cursor.getColumnIndex("nombre"));
						break;
					default:
						break;
				}

		 		item.put("nombre_a_mostrar", nombreAMostrar);
		 		item.put("nombrecomercial", cursor.getString(cursor.getColumnIndex("nomcomercial")));
	     		item.put("nombre", cursor.getString(cursor.getColumnIndex("nombre")));
	     		item.put("modificado", cursor.getString(cursor.getColumnIndex("modificado")));
	     		// These four flags start as the string "false" on every row; they only hold
	     		// export-screen state in the map and are never written to the table.
	     		item.put("seleccionado", "false");
	     		item.put("actualizando",  "false");
	     		item.put("error", "false");
	     		item.put("ok", "false");
	     		listaPosiblesClientes.add(item);
	     		cursor.moveToNext();
	        }            
			cursor.close();   
			return (listaPosiblesClientes);
		}
	
	/**
	 * Obtiene todos los posibles clientes de la BD para mostrar en un ListView de forma rapida
	 * @param texto 
	 * @return Listado de todos los posibles clientes
	 */
	public Cursor getPosiblesClientesParaCursorAdapter(String texto) {
		// A CursorAdapter needs an _id column, so the code is aliased to _id and also kept under
		// its own name.
		String columnas[] = new String[]  {"posible_cliente_ as _id", "posible_cliente_", "nombre", "nomcomercial"};
		String tabla = " posible_cliente ";
		String where = "";
		String[] args = null;
		//filtramos por texto en nombre, nombre comercial y codigo
		if(!"".equals(texto)){ 
			where = where + " UPPER(nombre) GLOB ? or UPPER(nomcomercial) GLOB ? or posible_cliente_ GLOB ?";
			String patron = String.valueOf(texto);
			args = new String[] {patron, patron, patron};
		} 
		Cursor cursor = database.query(tabla, columnas, where, args, null, null, null); 
	     
     	// The loop steps through every row without reading any, so the cursor comes back
     	// positioned after the last row and the caller has to move it before reading. The cursor
     	// is left open, and closing it is up to the caller.
     	cursor.moveToFirst();
     	while (!cursor.isAfterLast()) {
     		cursor.moveToNext();
        }            
		return (cursor); 
	}

	/**
	 * Lanza un hilo paralelo para obtener los posibles clientes del servidor
	 * @return
	 */
	public int getPosiblesClientesFromERP(int cli_ini,int cli_fin, String vendedores) { 
		int ret=0;
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetPosiblesClientesFromERP(cli_ini, cli_fin, vendedores));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		try {
			// Blocks the calling thread until the server task ends or 60 seconds pass. A timeout,
			// an exception from the task, or a null array (size() on null) lands in the outer
			// catch and makes the result -1.
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++)
			{
				 // Each item is parsed and stored on its own. An item that throws is logged and
				 // skipped, so ret counts only the items that got past savePosibleCliente; for
				 // example, 10 items with one bad parse give 9.
				 try {
					// Se parsean los datos y se guardan en un objeto temporal
					 TJSONObject JSONData =	JSONArrayData.getJSONObject(i);
					 TPosibleCliente PosibleCliente = new TPosibleCliente();
					 PosibleCliente.posibleclienteFromJSONObject(JSONData);
					 savePosibleCliente(PosibleCliente);
					 ret++;
				 } 	catch (Exception e) {
						Log.e("ERPMobile","Error almacenando posible cliente: " + e.getMessage());
					}
			 } 		
		} catch (Exception e) {
			ret=-1;
			Log.e("ERPMobile", "Error importando posibles clientes: " + e.getMessage());
		}
		// The executor is shut down after both success and failure, so its single thread can end.
		es.shutdown();
		return ret;
	}
	
	
	
	/**
	 * Fetches a range of posibles clientes from the server on the executor thread, passing both
	 * range bounds and the vendor list to GetPosiblesClientesJSON.
	 */
	private static class GetPosiblesClientesFromERP implements Callable<TJSONArray> {
		private int cliente_ini;
		private int cliente_fin;
		private String cliente_vendedores;

		public GetPosiblesClientesFromERP(int cli_ini,int cli_fin, String vendedores) {
			cliente_ini=cli_ini;
			cliente_fin=cli_fin;
			cliente_vendedores=vendedores;
		}
		
		public TJSONArray call() throws Exception {
			// Nothing to do if this task has been cancelled
			Thread.sleep(0);
			TJSONArray JSONArrayData = null;
			String err="";
			try {
				DSProxy.TGesLanERPMobileServerMethods.GetPosiblesClientesJSONReturns ret;
				try {
					// The vendor list goes to the server with a leading ^ added here.
					ret = ERPMobile.ServerMethods.GetPosiblesClientesJSON(ERPMobile.getJSONLoginDevice(),cliente_ini, cliente_fin, "^" + cliente_vendedores, err);
				} catch (DBXException e) {
					// Si ocurre una excepcion, comprobamos el mensaje
					try {
						// Si el mensaje contiene la palabra "session has expired", repetimos la llamada con un nuevo login
						if (e.getMessage().toLowerCase().contains("session has expired")){
							// The retry builds a fresh login payload with getJSONLoginDevice and
							// runs only once; if it also throws, the catch below rethrows its
							// message and the task fails.
							ret = ERPMobile.ServerMethods.GetPosiblesClientesJSON(ERPMobile.getJSONLoginDevice(),cliente_ini, cliente_fin, "^" + cliente_vendedores, err);
						} else {
							throw new Exception(e.getMessage());
						} // else
					}	catch (Exception e1) {
						throw new Exception(e1.getMessage());
					} // catch
				} // catch
			// A non-empty error text from the server becomes an exception, so the caller returns
			// -1 and stores nothing. A null returnValue is passed through, and the caller also
			// turns it into -1.
			if (!ret.error.isEmpty()) 
				throw new Exception(ret.error);
			else
				JSONArrayData = ret.returnValue;
				if (JSONArrayData != null){
					JSONArrayData.size();
				}
			} catch (Exception ex) {
				throw new Exception(ex.getMessage());
			}
			return JSONArrayData;
		}
	}
	
	

	
	
	/**
	 * Imports one posible cliente by code and stores it locally. It returns 1 after parsing and
	 * saving run without throwing, or -1 when the fetch fails or runs past 60 seconds; in both
	 * failure cases the error is shown as a toast.
	 */
	public int getPosibleClienteFromERP(int posible_cliente_) { 
		int ret=0;
		FutureTask<TJSONObject> futureTaskDataFromERP = new FutureTask<TJSONObject>(new GetPosibleClienteFromERP(posible_cliente_));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		try {
			TJSONObject JSONCliente = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			// The task throws on a null result, so a missing record arrives in the outer catch as
			// -1 and not as 0.
			if (JSONCliente != null){
				 try {
					 // Se parsean los datos y se guardan en un objeto temporal
					 TPosibleCliente PosibleCliente = new TPosibleCliente();
					 PosibleCliente.posibleclienteFromJSONObject(JSONCliente);
					 savePosibleCliente(PosibleCliente);
					 ret++;
				 } 	catch (Exception e) {
					 ERPMobile.mostrarToastDesdeThread("Error almacenando posible cliente: " + e.getMessage());
					}
			}
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error importando posibles clientes: " + e.getMessage());
			ret=-1;
		}
		es.shutdown();
		return ret;
	}
	
	/**
	 * Single-record counterpart of GetPosiblesClientesFromERP, with the same single retry when the
	 * server reports an expired session.
	 */
	private static class GetPosibleClienteFromERP implements Callable<TJSONObject> {
		private int posible_cliente_;

		public GetPosibleClienteFromERP(int posible_cli_) {
			posible_cliente_=posible_cli_;
		}
		
		public TJSONObject call() throws Exception {
			// Nothing to do if this task has been cancelled
			Thread.sleep(0);
			TJSONObject JSONPosibleCliente = null;
			String err="";
			try {
				DSProxy.TGesLanERPMobileServerMethods.GetPosibleClienteJSONReturns ret;
				try {
					ret = ERPMobile.ServerMethods.GetPosibleClienteJSON(ERPMobile.getJSONLoginDevice(),posible_cliente_, err);
				} catch (DBXException e) {
					// Si ocurre una excepcion, comprobamos el mensaje
					try {
						// Si el mensaje contiene la palabra "session has expired", repetimos la llamada con un nuevo login
						if (e.getMessage().toLowerCase().contains("session has expired")){
							ret = ERPMobile.ServerMethods.GetPosibleClienteJSON(ERPMobile.getJSONLoginDevice(),posible_cliente_, err);
						} else {
							throw new Exception(e.getMessage());
						} // else
					}	catch (Exception e1) {
						throw new Exception(e1.getMessage());
					} // catch
				} // catch
			 if (!ret.error.isEmpty()) 	
					throw new Exception (ret.error);
			 else {
					JSONPosibleCliente = ret.returnValue;
			  }
			 // A null result becomes the "No hay posible cliente con ese id" failure, which
			 // reaches the caller's toast.
			 if (JSONPosibleCliente == null || JSONPosibleCliente.equals("")){
				 	throw new Exception ("No hay posible cliente con ese id");
			 }
			} catch (Exception ex) {
				throw new Exception(ex.getMessage());
			}
			return JSONPosibleCliente;
		}	
	}
	

	/**
	 * Guarda un nuevo posible cliente en la tabla posible_cliente
	 * @param PosibleCliente
	 * @return
	 */
	public boolean savePosibleCliente(TPosibleCliente PosibleCliente) {
		// The result is false only when building or inserting the row throws; every such failure
		// is also shown as a toast.
		boolean guardado=true;
		try{
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("posible_cliente_", PosibleCliente.getPosibleCliente_());
			nuevoRegistro.put("nombre", PosibleCliente.getNombre());
			nuevoRegistro.put("nomcomercial", PosibleCliente.getNomcomercial());
			nuevoRegistro.put("nif", PosibleCliente.getNif());
			nuevoRegistro.put("direccion", PosibleCliente.getDireccion());
			nuevoRegistro.put("poblacion", PosibleCliente.getPoblacion());
			// A provincia code of zero or below is stored as 0. getProvincia() and getVendedor()
			// must not return null, or the exception path returns false.
			if(PosibleCliente.getProvincia().getProvincia_()> 0)
				nuevoRegistro.put("provincia_", PosibleCliente.getProvincia().getProvincia_());
			else
				nuevoRegistro.put("provincia_", 0);
			
			nuevoRegistro.put("cpostal", PosibleCliente.getCpostal());
			nuevoRegistro.put("tlffijo", PosibleCliente.getTlffijo());
			nuevoRegistro.put("tlfmovil", PosibleCliente.getTlfmovil());
			nuevoRegistro.put("email", PosibleCliente.getEmail());
			nuevoRegistro.put("observaciones", PosibleCliente.getObservaciones());
			nuevoRegistro.put("vendedor_", PosibleCliente.getVendedor().getVendedor_());
			nuevoRegistro.put("lon", PosibleCliente.getLon());
			nuevoRegistro.put("lat", PosibleCliente.getLat());
			nuevoRegistro.put("modificado", PosibleCliente.getModificado());
			
			// The inserted row keeps the object's own posible_cliente_, so the key comes from the
			// caller or from the server data.
			database.insert("posible_cliente", null, nuevoRegistro);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando posible cliente: " + e.getMessage());
			guardado=false;
		}		
		return guardado;
	}
	
	
	
	/**
	 * Recupera un posible cliente a partir de su codigo
	 * @param posible_cliente_
	 * @return
	 */
	public TPosibleCliente loadPosibleCliente(int posible_cliente_) {
		TPosibleCliente	PosibleCliente = new TPosibleCliente();
		// The projection map lists each column under its own name. With a null projection the
		// query builder selects every mapped column, so only these columns are read.
		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		try
		{
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("nomcomercial", "nomcomercial");
			mColumnMap.put("nif", "nif");
			mColumnMap.put("direccion", "direccion");
			mColumnMap.put("poblacion", "poblacion");
			mColumnMap.put("provincia_", "provincia_");
			mColumnMap.put("cpostal", "cpostal");
			mColumnMap.put("tlffijo", "tlffijo");
			mColumnMap.put("tlfmovil", "tlfmovil");
			mColumnMap.put("email", "email");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("lon", "lon");
			mColumnMap.put("lat", "lat");
			mColumnMap.put("modificado", "modificado");
			
			SQLiteQueryBuilder queryBuilder= new SQLiteQueryBuilder();   
		    String tablas = " posible_cliente ";
		    queryBuilder.setTables(tablas);
		    // An unknown code yields no row, and the method then returns a fresh TPosibleCliente
		    // with default values rather than null. Null is returned only when an exception is
		    // raised, after a toast.
		    queryBuilder.appendWhere("posible_cliente_ = " + posible_cliente_);   
		    queryBuilder.setProjectionMap(mColumnMap);
		    String orderBy = " posible_cliente_ ASC ";
		    Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			if (cursor.moveToFirst()) {
		    	PosibleCliente.setPosibleCliente_(cursor.getInt(cursor.getColumnIndex("posible_cliente_")));
		    	PosibleCliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
		    	PosibleCliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("nomcomercial")));
		    	PosibleCliente.setNif(cursor.getString(cursor.getColumnIndex("nif")));
		    	PosibleCliente.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
		    	PosibleCliente.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
		    	// Provincia and vendedor are filled by loading them through their own data
		    	// sources: provincia by its integer code, vendedor by its code read as text.
		    	DSProvincia dsProvincia = new DSProvincia();
		    	PosibleCliente.setProvincia(dsProvincia.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));
		    	PosibleCliente.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
		    	PosibleCliente.setTlffijo(cursor.getString(cursor.getColumnIndex("tlffijo")));
		    	PosibleCliente.setTlfmovil(cursor.getString(cursor.getColumnIndex("tlfmovil")));
		    	PosibleCliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		    	PosibleCliente.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
		    	DSVendedor dsVendedor = new DSVendedor();
		    	PosibleCliente.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));
		    	PosibleCliente.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
		    	PosibleCliente.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
		    	PosibleCliente.setModificado(cursor.getInt(cursor.getColumnIndex("modificado")));
			}
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando posibles clientes: " + e.getMessage());
			PosibleCliente=null;
		}
		return PosibleCliente;
	}
	
	/**
	 * Recupera un posible cliente a partir de su codigo
	 * @param posible_cliente_
	 * @return
	 */
	public TPosibleCliente loadPosibleClienteLigero(int posible_cliente_) {
		// Same lookup as loadPosibleCliente, but it reads only the code, both names, nif,
		// direccion and poblacion. Provincia, vendedor, contact data, coordinates and modificado
		// keep the object's defaults.
		TPosibleCliente	PosibleCliente = new TPosibleCliente();
		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		try
		{
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("nomcomercial", "nomcomercial");
			mColumnMap.put("nif", "nif");
			mColumnMap.put("direccion", "direccion");
			mColumnMap.put("poblacion", "poblacion");
			SQLiteQueryBuilder queryBuilder= new SQLiteQueryBuilder();   
		    String tablas = " posible_cliente ";
		    queryBuilder.setTables(tablas);
		    queryBuilder.appendWhere("posible_cliente_ = " + posible_cliente_);   
		    queryBuilder.setProjectionMap(mColumnMap);
		    String orderBy = " posible_cliente_ ASC ";
		    Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			if (cursor.moveToFirst()) {
		    	PosibleCliente.setPosibleCliente_(cursor.getInt(cursor.getColumnIndex("posible_cliente_")));
		    	PosibleCliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
		    	PosibleCliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("nomcomercial")));
		    	PosibleCliente.setNif(cursor.getString(cursor.getColumnIndex("nif")));
		    	PosibleCliente.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
		    	PosibleCliente.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
			}
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando posiblecliente ligero: " + e.getMessage());
			PosibleCliente=null;
		}
		return PosibleCliente;
	}

	
	/**
	 * Actualiza los datos de un posible cliente
	 * @param PosibleCliente
	 * @return
	 */
	public boolean updatePosibleCliente(TPosibleCliente PosibleCliente) {
		boolean guardado=true;
		try{
			// Every column except posible_cliente_ is overwritten from the object. The code only
			// selects the row, so a code change has to go through updateCodPosibleCliente. Unlike
			// the insert, provincia_ is written as it is, without turning values below 1 into 0.
			ContentValues updateRegisto = new ContentValues();
			updateRegisto.put("nombre", PosibleCliente.getNombre());
			updateRegisto.put("nomcomercial", PosibleCliente.getNomcomercial());
			updateRegisto.put("nif", PosibleCliente.getNif());
			updateRegisto.put("direccion", PosibleCliente.getDireccion());
			updateRegisto.put("poblacion", PosibleCliente.getPoblacion());
			updateRegisto.put("provincia_", PosibleCliente.getProvincia().getProvincia_());
			updateRegisto.put("cpostal", PosibleCliente.getCpostal());
			updateRegisto.put("tlffijo", PosibleCliente.getTlffijo());
			updateRegisto.put("tlfmovil", PosibleCliente.getTlfmovil());
			updateRegisto.put("email", PosibleCliente.getEmail());
			updateRegisto.put("observaciones", PosibleCliente.getObservaciones());
			updateRegisto.put("vendedor_", PosibleCliente.getVendedor().getVendedor_());
			updateRegisto.put("lon", PosibleCliente.getLon());
			updateRegisto.put("lat", PosibleCliente.getLat());
			updateRegisto.put("modificado", PosibleCliente.getModificado());
			String where = "posible_cliente_ = " + PosibleCliente.getPosibleCliente_();
			
			// A code with no row updates nothing, and the method still returns true.
			database.update("posible_cliente", updateRegisto, where, null);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error actualizando posible cliente: " + e.getMessage());
			guardado=false;
		}		
		return guardado;
	}
	
	/**
	 * Actualiza la longitud y latitud del posible cliente
	 * @param iPosibleCliente_
	 * @param fLon
	 * @param fLat
	 * @return
	 */
	public boolean updateLonLat(int iPosibleCliente_, float fLon, float fLat) {
		boolean update=true;		
		try{
			// The current row is read first only to check its modificado value.
			TPosibleCliente PosibleCliente = loadPosibleCliente(iPosibleCliente_);
			ContentValues updatePosibleCliente = new ContentValues();
			updatePosibleCliente.put("lon", fLon);
			updatePosibleCliente.put("lat", fLat);
			// A record created on the device (1) keeps 1, so it is still exported as new; any
			// other value becomes 2. For example, an imported row at 0 moves to 2 and will be sent
			// as an update.
			if (PosibleCliente.getModificado() != 1)
				updatePosibleCliente.put("modificado", 2);
			String whereCli = "posible_cliente_ = " + iPosibleCliente_;
			database.update("posible_cliente", updatePosibleCliente, whereCli, null);			
		} catch (Exception e) {
			// Failures here are only logged, with no toast, and the method returns false.
			Log.e("ERPMobile",e.getMessage());
			update=false;
		}
		return update;
	}
	
	/**
	 * Actualiza el codigo de un nuevo cliente, tras recibir el nuevo calculado del ERP.
	 * Se actualiza automaticamente el campo modificado a 0 (ya actualizado o exportado con exito)
	 * @param posible_cliente_ant_
	 * @param posible_cliente_
	 * @return
	 */
	public boolean updateCodPosibleCliente(int posible_cliente_ant_, int posible_cliente_) {
		boolean guardado=true;
		try{
			// Actualizar tabla posible cliente al nuevo Codigo de posible cliente y el campo modificado a 0
			ContentValues updateCliente = new ContentValues();
			// The row is found by its old code and given the new one, and modificado is set to 0
			// whatever it was before.
			updateCliente.put("posible_cliente_", posible_cliente_);
			updateCliente.put("modificado", 0);
			String whereCli = "posible_cliente_ = " + posible_cliente_ant_;
			database.update("posible_cliente", updateCliente, whereCli, null);
			
			// Actualizar documentos 
			if (posible_cliente_ant_!=posible_cliente_){
				// Actualizar el posible cliente en sus documentos de tipo 79
				ContentValues updateDocumento = new ContentValues();
				updateDocumento.put("posible_cliente_", posible_cliente_);
				String whereDoc = "tipo_ = 79 and posible_cliente_ = " + posible_cliente_ant_;
				database.update("documento", updateDocumento, whereDoc, null);
				// Actualizar acciones para no perder la referencia al nuevo posible cliente
				ContentValues updateAccion = new ContentValues();
				updateAccion.put("posible_cliente_", posible_cliente_);
				String whereAccion = "(posible_cliente_ = " + posible_cliente_ant_ + ")";
				database.update("accion", updateAccion, whereAccion, null);
			}
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error actualizando código de posible cliente: " + e.getMessage());
			guardado=false;
		}		
		return guardado;
	}
	
	/**
	 * Obtiene un nuevo número de posible cliente en base al último usado
	 * @return
	 */
	public int nuevoCodigoPosibleCliente(){
		int cod=0;
		// Codes made on the device lie above 100000000; the search starts at 100000001 and looks
		// for the first free value.
		int i=100000001; // Inicializar el contador en 100000001
		try{
	     	// Rows come back in ascending order, so the loop raises i while each row equals it and
	     	// stops at the first gap. Example: codes 100000001, 100000002 and 100000004 give
	     	// 100000003, and no codes above 100000000 give 100000001.
	     	Cursor cursor = database.rawQuery("select posible_cliente_ from posible_cliente where posible_cliente_>100000000 order by posible_cliente_", null);
			    cursor.moveToFirst();    
			    while (!cursor.isAfterLast()) {
			    	if (i==cursor.getInt(0)){
			    	   	i++; 
			    	   	cursor.moveToNext();// Intentamos mover al siguiente, si no puede, finalizará el bucle.
			    	} else {
			    		// Moving to the last row and then one step further leaves the cursor after
			    		// the last row, which ends the while test.
			    		cursor.moveToLast(); //forzamos a salir del bucle
				    	cursor.moveToNext();
			    	}
			    }  
			cod=i;
			cursor.close();
		} catch (Exception e){
			// On an error a toast is shown and cod stays 0, so callers get 0 instead of a code.
			ERPMobile.mostrarToastDesdeThread("Error obteniendo número de posible_cliente: " + e.getMessage());
		}
		return cod;
	}

	
	/**
	 * Comprueba si el posible cliente se ha creado en el móvil, o existe en el ERP.
	 * @param posible_cliente_
	 * @return
	 */
	public boolean esPosibleClienteNuevo(int posible_cliente_){
		boolean esNuevo=true;
		try{
	     	// Only modificado 1 counts as new; a code with no row, or a query error, also returns
	     	// true.
	     	Cursor cursor = database.rawQuery("select modificado from posible_cliente where posible_cliente_ = " + posible_cliente_, null);
			if (cursor.moveToFirst())
				 esNuevo=cursor.getInt(0)==1;
			cursor.close();
		} catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error comprobando posible cliente nuevo: " +e.getMessage());
		}
		return esNuevo;
	}
	
	
	/**
	 * Comprueba si existe el posible cliente en la BD
	 * @param posible_cliente_
	 * @return
	 */
	public boolean existePosibleCliente(int posible_cliente_){
		boolean existe=false;
		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		try {
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			SQLiteQueryBuilder queryBuilder= new SQLiteQueryBuilder();   
		    String tablas = " posible_cliente ";
		    queryBuilder.setTables(tablas);
		    queryBuilder.appendWhere("posible_cliente_ = " + posible_cliente_);
		    queryBuilder.setProjectionMap(mColumnMap);
		    // Any matching row makes existe true; an error returns false after a toast.
		    Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			if (cursor.moveToFirst()) 
		    	existe=true;
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error comprobando existencia de posible cliente: " + e.getMessage());
			existe=false;
		}		
		return (existe);
	}
	
	/**
	 * Envia un nuevo posible cliente al servidor y devuelve su nuevo numero
	 * @return
	 */
	public String[] putPosibleClienteToERP(TPosibleCliente PosibleCliente) {
		String[] datosRetorno=new String[2];
		
		FutureTask<String[]> ftPosibleClienteToERP = new FutureTask<String[]>(new ExportarPosibleCliente(PosibleCliente));
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(ftPosibleClienteToERP);
		
		try {
			// Waits up to 60 seconds for the export. On success the first slot holds the server's
			// return value as text and the second slot an empty string.
			datosRetorno = ftPosibleClienteToERP.get(60, TimeUnit.SECONDS);	
		}  
		catch (Exception e) {
			// On a timeout or task failure, the preallocated array is filled with "-1" and the
			// exception message, so callers detect failure from the first slot.
			datosRetorno[0]="-1";
			datosRetorno[1]=e.getMessage();
		}
		executorService.shutdown();
		return datosRetorno;
	}
	
	private static class ExportarPosibleCliente implements Callable<String[]>{
		private TPosibleCliente PosibleCliente;
		
		public ExportarPosibleCliente(TPosibleCliente posibleclienteAExportar) {
			PosibleCliente=posibleclienteAExportar;
		}
		
		public String[] call() throws Exception {
			// sleep(0) throws InterruptedException when the executor thread is already
			// interrupted, which ends the task before any server call.
			Thread.sleep(0);
			String[] datosRetorno=new String[2];
			String err="";
			try{
				
				// Si el cliente se ha generado en la propia APP...
				if (PosibleCliente.getModificado()==1){
					DSProxy.TGesLanERPMobileServerMethods.SavePosibleClienteJSONReturns numNuevoPosibleCliente;
					numNuevoPosibleCliente = ERPMobile.ServerMethods.SavePosibleClienteJSON(PosibleCliente.posibleclienteToJSONObject(),err);
					// Se genera el error si lo hubiera y saltará la excepción en el catch exterior.
					if (!numNuevoPosibleCliente.error.isEmpty())
						throw new Exception(numNuevoPosibleCliente.error);
					// For a record created on the device, the first slot is the value
					// SavePosibleClienteJSON returned, as text.
					datosRetorno[0]=String.valueOf(numNuevoPosibleCliente.returnValue);
					datosRetorno[1]="";
				}
				// Si el cliente se ha importado del servidor y se ha modificado en la propia APP
				if (PosibleCliente.getModificado()==2){
					DSProxy.TGesLanERPMobileServerMethods.UpdatePosibleClienteJSONReturns numNuevoPosibleCliente;
					numNuevoPosibleCliente = ERPMobile.ServerMethods.UpdatePosibleClienteJSON(PosibleCliente.getPosibleCliente_(),PosibleCliente.posibleclienteToJSONObject(),err);
					// Se genera el error si lo hubiera y saltará la excepción en el catch exterior.
					if (!numNuevoPosibleCliente.error.isEmpty())
						throw new Exception(numNuevoPosibleCliente.error);
					datosRetorno[0]=String.valueOf(numNuevoPosibleCliente.returnValue);
					datosRetorno[1]="";
				}
			} catch (Exception e) {
					// Any failure, including a server error text, is wrapped and rethrown.
					// putPosibleClienteToERP receives it from get and returns "-1".
					throw new Exception(e);
					}
			return datosRetorno;
		}
	}
	
	/**
	 * Comprueba si existen nuevos posibles clientes en la BD
	 * @return
	 */
	public boolean hayPosiblesClientesPorExportar(){
		boolean bPosiblesClientes=false;
		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		try {
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			SQLiteQueryBuilder queryBuilder= new SQLiteQueryBuilder();   
		    String tablas = " posible_cliente ";
		    queryBuilder.setTables(tablas);
		    // Returns true as soon as one row has modificado 1 or 2; a query error also returns
		    // true, after a toast.
		    queryBuilder.appendWhere(" modificado = 1 or modificado = 2 ");
		    queryBuilder.setProjectionMap(mColumnMap);
		    Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			if (cursor.moveToFirst()) 
				bPosiblesClientes=true;
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error comprobando posible clientes a exportar: " + e.getMessage());
			bPosiblesClientes=true;
		}		
		return bPosiblesClientes;
	}
	
	/**
	 * Eliminar de la bd un posible cliente determinado
	 * @param PosibleCliente
	 * @return
	 */
	public boolean deletePosibleCliente(TPosibleCliente PosibleCliente) {
		boolean eliminado=true;
		String where = "";	
		try {
			where = "posible_cliente_ = " + PosibleCliente.getPosibleCliente_();
			// Deletes by code only; documents and acciones that reference the code are not touched
			// here.
			database.delete("posible_cliente", where, null);
			} catch (Exception e) {
					ERPMobile.mostrarToastDesdeThread("Error eliminando posible cliente: " + e.getMessage());
					eliminado=false;
			}
		return eliminado;
	}
	
	
	
	/**
	 * Devolvemos si un posiblecliente puede eliminar su registro de la BD.
	 * No puede ser eliminado si ha sido exportado o tiene alguna accion vinculada.
	 * @param posible_cliente_
	 * @return
	 */
	public boolean puedeEliminarse(int posible_cliente_){
		boolean puedeBorrarse=true;
		try {
			//Leemos los datos del posible cliente.
			Cursor cursor;
			cursor = database.rawQuery("select modificado from posible_cliente where posible_cliente_ = " + posible_cliente_, null);
			// A modificado of 0 (in step with the server) forbids deletion and 1 or 2 allow it. A
			// code with no row stays deletable unless it has acciones.
			if (cursor.moveToFirst())
				puedeBorrarse = cursor.getInt(0)!=0;
			//Buscamos si tiene alguna acción vinculada.
			cursor = database.rawQuery("select * from accion where posible_cliente_ = " + posible_cliente_, null);
			if (cursor.moveToFirst())
				puedeBorrarse = false;
			cursor.close();
		} catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error intentado eliminar posible cliente: " + e.getMessage());
			puedeBorrarse=false;
		}
		return puedeBorrarse;
	}

}

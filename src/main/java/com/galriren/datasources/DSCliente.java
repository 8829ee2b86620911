/*
 * Reads and writes client rows in the local SQLite database and keeps them in step with the ERP
 * server. List queries join cliente with vendedor, subcuenta and contacto through projection maps,
 * and cursorToClienteLigero reads their aliases back into string maps for list screens.
 * loadCliente, saveCliente and updateCliente move whole TCliente objects. The modificado column
 * carries the sync state (0 unchanged, 1 created on the device, 2 edited): imports overwrite an
 * existing row only while it is 0, and exports choose save or update by it. Every network call
 * runs as a Callable on a one-thread executor, and the caller waits at most 60 seconds for it.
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
import com.lanronia.javaandroid.TJSONPair;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContacto;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TSubcuenta;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Each instance reads ERPMobile.database and the name preference once, in the constructor, so a
 * later change to that preference only affects instances created afterwards.
 */
public class DSCliente {

	/**
	 * Shared connection taken from ERPMobile.database when the instance is built; every query,
	 * insert, update and delete in this class goes through it.
	 */
	private SQLiteDatabase database;
	/**
	 * 1 makes the commercial name the primary name and 2 the legal name; it decides which column
	 * becomes nombre_a_mostrar and which column is sorted when listing by name. With any other
	 * value both names stay empty and sorting by name stays on c.cliente_.
	 */
	private int iTipoNombre;
	
	public DSCliente(){
		database = ERPMobile.database;

		/* Recogemos 1 si se debe mostrar el nombre comercial como nombre principal */
		// nomcomercial:1
		// nombre:2
		String keyNombreAMostrar =  ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
		// The preference is stored as a string with default "1", so a non-numeric stored value
		// makes Integer.valueOf throw from the constructor.
		iTipoNombre =  Integer.valueOf((ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1")));
	}
	
	/*Mapeo los campos para saber con que campo corresponde cada uno en caso de que se repitan*/
	private HashMap<String, String> hashmapClienteLigero(){
		// Keys are the column names a caller may request and values are the SQL placed in the
		// SELECT. Because the queries pass no projection, SQLiteQueryBuilder selects every value
		// of the map. Aliasing c.nombre to cli_nombre and v.nombre to vend_nombre keeps the client
		// and vendor names apart in the cursor, and cursorToClienteLigero reads exactly these
		// aliases, so a rename here must be repeated there.
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		mColumnMap.put("c.cliente_", "c.cliente_ as cliente_");
		mColumnMap.put("c.nombre", "c.nombre as cli_nombre");
		mColumnMap.put("c.nomcomercial", "c.nomcomercial as nomcomercial");
		mColumnMap.put("c.ruta_", "c.ruta_ as ruta_");
		mColumnMap.put("c.ordenruta", "c.ordenruta as ordenruta");
		mColumnMap.put("c.modificado", "c.modificado as modificado");
		mColumnMap.put("c.vendedor_", "c.vendedor_ as vendedor_");
		mColumnMap.put("v.nombre", "v.nombre as vend_nombre");
		mColumnMap.put("c.activo", "c.activo as activo");

		return (mColumnMap);
	}

	/**
	 * Same projection plus s.modificado aliased as sub_modificado, which
	 * getClientesParaListViewExportar reads when the client's own flag is 0.
	 */
	private HashMap<String, String> hashmapClienteLigeroParaExportar(){
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		mColumnMap.put("c.cliente_", "c.cliente_ as cliente_");
		mColumnMap.put("c.nombre", "c.nombre as cli_nombre");
		mColumnMap.put("c.nomcomercial", "c.nomcomercial as nomcomercial");
		mColumnMap.put("c.ruta_", "c.ruta_ as ruta_");
		mColumnMap.put("c.ordenruta", "c.ordenruta as ordenruta");
		mColumnMap.put("c.modificado", "c.modificado as modificado");
		mColumnMap.put("c.vendedor_", "c.vendedor_ as vendedor_");
		mColumnMap.put("v.nombre", "v.nombre as vend_nombre");
		mColumnMap.put("c.activo", "c.activo as activo");
		mColumnMap.put("s.modificado", "s.modificado as sub_modificado");

		return (mColumnMap);
	}

	/**
	 * Turns the current cursor row into a map for the list adapters without moving the cursor. It
	 * reads the aliases from hashmapClienteLigero, so it only works on cursors built with one of
	 * those projection maps. If a column is missing, the exception is logged and the map keeps
	 * only the keys stored before the failure.
	 */
	private HashMap<String, String> cursorToClienteLigero(Cursor cursor){
		
		/*El cursor es el resultado de una consulta a la tabla cliente*/
		
		HashMap<String, String> hmClienteLigero = new HashMap<String, String>();
		
		try{
			hmClienteLigero.put("cliente_",cursor.getString(cursor.getColumnIndex("cliente_")));

			/*El nombre a mostrar depende de la configuración*/
			String nombreAMostrar = "";
			String nombreSecundario = "";
			// Example: a row with nomcomercial A and cli_nombre B gives nombre_a_mostrar A and
			// nombre_secundario B when iTipoNombre is 1; with 2 the two swap. Both names are also
			// stored under their own keys below.
			switch (iTipoNombre) {
			case 1:
				/* nombre comercial como nombre principal */
				
				nombreAMostrar = cursor.getString(cursor.getColumnIndex("nomcomercial"));
				nombreSecundario = cursor.getString(cursor.getColumnIndex("cli_nombre"));
				break;
			case 2:
				/* nombre como nombre principal */
				
				nombreAMostrar = cursor.getString(cursor.getColumnIndex("cli_nombre"));
				nombreSecundario = cursor.getString(cursor.getColumnIndex("nomcomercial"));
				break;	
			}
			hmClienteLigero.put("nombre_a_mostrar", nombreAMostrar);			
			hmClienteLigero.put("nombre_secundario", nombreSecundario);

			hmClienteLigero.put("nombrecomercial", cursor.getString(cursor.getColumnIndex("nomcomercial")));
			hmClienteLigero.put("nombre",cursor.getString(cursor.getColumnIndex("cli_nombre")));
			// A null route or route order is stored as an empty string, while the other fields may
			// hold null. The order goes under the key ordenRuta with a capital R, not under the
			// column name.
			if (cursor.getString(cursor.getColumnIndex("ruta_"))==null)
				hmClienteLigero.put("ruta_", "");
			else
				hmClienteLigero.put("ruta_",cursor.getString(cursor.getColumnIndex("ruta_")));
			if (cursor.getString(cursor.getColumnIndex("ordenruta"))==null)
				hmClienteLigero.put("ordenRuta", "");
			else
			hmClienteLigero.put("ordenRuta",cursor.getString(cursor.getColumnIndex("ordenruta")));
			hmClienteLigero.put("vendedor_",cursor.getString(cursor.getColumnIndex("vendedor_")));
			hmClienteLigero.put("vendedor",cursor.getString(cursor.getColumnIndex("vend_nombre")));
			hmClienteLigero.put("activo",cursor.getString(cursor.getColumnIndex("activo")));
			hmClienteLigero.put("modificado",cursor.getString(cursor.getColumnIndex("modificado")));
			
		}catch (Exception e){
			Log.e("ERPMobile", "Error en DSCliente::cursorToClienteLigero", e);	
		}


		return hmClienteLigero;
	}
	
	/**
	 * Returns one page of clients as maps from cursorToClienteLigero. An empty ruta_ means no
	 * route filter, but ruta_ itself must not be null: a null ruta_ or any query error is logged
	 * and the list gathered so far is returned, normally empty. iOrden values other than 2 and 3
	 * sort by client code.
	 */
	public ArrayList<HashMap<String, String>>getClientesLigero(String sTextoFiltrar, String ruta_, int iCurrentPage,
			                                                   int iOrden, boolean bAsc){
		
		/*iOrden = 1 => Ordenar por código de cliente
		  iOrden = 2 => Ordenar por nombre
		  iOrden = 3 => Ordenar por ruta*/
		
		ArrayList<HashMap<String, String>> listaClientes = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmCliente = new HashMap<String, String>();
		
		try{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			// The left join to subcuenta lets a client match a route through any of its
			// subcuentas. It also repeats the client once per subcuenta, and the GROUP BY below
			// folds those repeats back into one row.
			queryBuilder.setTables("cliente c " +
					"left join vendedor v on c.vendedor_=v.vendedor_ " +
					"left join subcuenta s on s.cliente_=c.cliente_ ");
			
			HashMap<String, String> mColumnMap = hashmapClienteLigero();
     		queryBuilder.setProjectionMap(mColumnMap);
     		
			// Stub rows written by crearClienteVacio carry exactly this name, trailing space
			// included, so they never show in this list; the two literals have to stay identical.
			String asWhere = " c.nombre != '(CLIENTE NO CARGADO) ' ";
			ArrayList<String> whereArgs = new ArrayList<String>();
			
			
			/* Pintamos los de la ruta del vendedor que sean del cliente o de las subcuentas*/
			if (!ruta_.isEmpty()){
				// Both sides are trimmed, so padded route codes still match. Example: ruta_ " 05 "
				// is bound as "05" to both placeholders, matching the client's own route or any
				// subcuenta route.
				asWhere += " and (TRIM(c.ruta_) = ? or TRIM(s.ruta_) = ?) ";
				whereArgs.add(ruta_.trim());
				whereArgs.add(ruta_.trim());
			}

			/*Estado activo cargado desde las preferencias*/
			String keyOcultarClientesBloqueados= ERPMobile.context.getResources().getString(R.string.key_ocultar_clientes_bloqueados);
			boolean bOcultarBloqueados = ERPMobile.bdPrefs.getBoolean(keyOcultarClientesBloqueados, false);
			if (bOcultarBloqueados){
				// Only rows whose activo is exactly 'N' are meant to go; a null activo makes the
				// comparison NULL in SQL, so such rows are dropped as well.
				asWhere += "and c.activo != 'N'";
			}
			
			//Limpiamos de tildes y la ñ
			if ((sTextoFiltrar != null) && (!sTextoFiltrar.isEmpty())){
				// Each space-separated word adds its own AND group, so every word must appear in
				// the code, the commercial name or the name. Example: "bar sol" yields the
				// patterns *bar* and *sol* and six bound arguments. Two spaces in a row give an
				// empty word, whose pattern ** matches any non-null value.
				String[] sBuscarSplit = StrUtils.convertSQLSearch(sTextoFiltrar).split(" ");
						
				for (int i = 0; i < sBuscarSplit.length;i++){		        	
					//Solo los clientes que contengan el texto a filtrar
					asWhere  += "and (";
					// GLOB is case sensitive, hence lower() on each column. SQLite's built-in
					// lower() folds only ASCII letters, so ñ and Ñ are both rewritten to n
					// explicitly.
					asWhere  += "replace(replace(lower(c.cliente_), 'ñ', 'n'), 'Ñ', 'n') GLOB ? ";
					asWhere  += "or replace(replace(lower(c.nomcomercial), 'ñ', 'n'), 'Ñ', 'n') GLOB ? ";
					asWhere  += "or replace(replace(lower(c.nombre), 'ñ', 'n'), 'Ñ', 'n') GLOB ? ";
					asWhere  += ")";
					String sPatron = "*" + sBuscarSplit[i] + "*";
					whereArgs.add(sPatron);
					whereArgs.add(sPatron);
					whereArgs.add(sPatron);
				}
			}	

			queryBuilder.appendWhere(asWhere);
			
			// Sort key: client code by default, the configured primary name for iOrden 2, route
			// for iOrden 3, with the direction appended afterwards. Example: iOrden 2 with
			// iTipoNombre 1 and bAsc false gives "c.nomcomercial DESC".
			String sOrderBy = "c.cliente_";

			/*Al ordenar por nombre se usa el nombre principal de la configuración*/
			switch (iOrden) {
			case 2:
				switch (iTipoNombre) {
				case 1:
					/* nombre comercial como nombre principal */
					
					sOrderBy = "c.nomcomercial";
					
					break;
				case 2:
					/* nombre como nombre principal */
					
					sOrderBy = "c.nombre";
					
					break;	
				}			
				break;
			case 3:
				sOrderBy = "c.ruta_";
				break;
			}
			sOrderBy += bAsc ? " ASC" : " DESC";
			
			//LIMIT (Límite a la consulta)
			int saltar = (iCurrentPage -1) * ERPMobile.iPageSizeItems;
			
			String sLimit = String.valueOf(saltar) + "," + String.valueOf(ERPMobile.iPageSizeItems);	
			// Groups by every selected column, so each client yields one row however many
			// subcuentas matched the join.
			String sGroupBy = "c.cliente_, c.nombre, c.nomcomercial, c.ruta_, c.ordenruta, c.modificado, c.vendedor_, v.nombre, c.activo";
			// No projection is passed, so the builder selects every value of the projection map;
			// whereArgs must hold exactly one entry per placeholder, in the order they were
			// appended.
			Cursor cursor = queryBuilder.query(database, null , null, whereArgs.toArray(new String[whereArgs.size()]), sGroupBy, null, sOrderBy, sLimit);
			cursor.moveToFirst();	
			
			while(!cursor.isAfterLast()){			
				hmCliente = new HashMap<String, String>();
				hmCliente = cursorToClienteLigero(cursor);	

			    //Ponemos S si el cliente está en una ruta diferente al vendedor porque
				//pertenece una subcuenta de ese cliente
				if (!ruta_.isEmpty()){
					// A client whose own route differs from ruta_ got into the list through a
					// subcuenta's route and is flagged ruta_subcta "S". The comparison uses ruta_
					// exactly as passed, and a null client route is never flagged.
					String sRutaCli = cursor.getString(cursor.getColumnIndex("ruta_"));
					
					if ((sRutaCli != null) && (!sRutaCli.equals(ruta_))){
						hmCliente.put("ruta_subcta", "S");
					}
				}			
				
				listaClientes.add(hmCliente);
				cursor.moveToNext();
			}
			cursor.close();
			
		}catch(Exception e){
			Log.e("ERPMobile", "Error en DSCliente::getClientesLigero" , e);
		}
  
		return listaClientes;
	}
	
	/**
	 * Lists each client with pending changes in its own row, a subcuenta or a contact, once, and
	 * adds state keys for the export screen. Rows come ordered by client code, so all join rows of
	 * one client are consecutive. sClienteAnt holds the last code seen: a new map is made only
	 * when the code changes, and later rows of the same client update the map already added.
	 * Errors are logged and the list gathered so far is returned.
	 */
	public ArrayList<HashMap<String, String>>getClientesParaListViewExportar(){
		ArrayList<HashMap<String, String>> listaClientes = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hmCliente = new HashMap<String, String>();
		
		try{
     		HashMap<String, String> mColumnMap = hashmapClienteLigeroParaExportar();
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" cliente c " +
					                  "left join vendedor v on c.vendedor_=v.vendedor_ " +
					                  "left join subcuenta s on s.cliente_=c.cliente_ " +
					                  "left join contacto ct on ct.cliente_=c.cliente_ ");
			
			// A client is included if any joined row has a non-zero flag. Contacts only decide
			// inclusion: the modificado shown comes from the client or from a subcuenta, never
			// from ct.modificado.
			String asWhere = "c.modificado != 0 or s.modificado != 0 or ct.modificado != 0";
			queryBuilder.appendWhere(asWhere);
			
			String sOrderBy = "c.cliente_";
     		
     		queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(database, null , null, null, null, null, sOrderBy);
			cursor.moveToFirst();
			
			String sClienteAnt = "";
			
			while(!cursor.isAfterLast()){	
				
				if (!sClienteAnt.equals(cursor.getString(cursor.getColumnIndex("cliente_")))){
	
					hmCliente = new HashMap<String, String>();
					hmCliente = cursorToClienteLigero(cursor);

					// When the client itself is unchanged, the subcuenta flag, if any, is shown
					// instead. A null or non-numeric client flag throws here and ends the loop, and
					// the list built so far is returned.
					if ((int)Double.parseDouble(hmCliente.get("modificado").toString().trim())==0
							&& !cursor.isNull(cursor.getColumnIndex("sub_modificado"))){
						
						hmCliente.remove("modificado");
						hmCliente.put("modificado", cursor.getString(cursor.getColumnIndex("sub_modificado")));						
					}
												
					// Export screen state for each entry, all starting as the string "false".
					hmCliente.put("seleccionado", "false");
					hmCliente.put("actualizando", "false");	
					hmCliente.put("error", "false");
					hmCliente.put("ok", "false");
					listaClientes.add(hmCliente);

					sClienteAnt = cursor.getString(cursor.getColumnIndex("cliente_"));
				}
				else{
					// Same client as the previous row, so the last map added is this client's map,
					// because rows are sorted by c.cliente_.
					hmCliente = listaClientes.get(listaClientes.size()-1);

					if ((int)Double.parseDouble(hmCliente.get("modificado").toString().trim())==0
							&& !cursor.isNull(cursor.getColumnIndex("sub_modificado"))){
						hmCliente.remove("modificado");
						hmCliente.put("modificado", cursor.getString(cursor.getColumnIndex("sub_modificado")));	

					}
				}
				
				cursor.moveToNext();
			}
			cursor.close();
			
		}catch(Exception e){
			Log.e("ERPMobile", "Error en DSCliente::getClientesParaExportar" , e);
		}
		
  
		return listaClientes;
	}	
	
	/**
	 * Builds a cursor for an autocomplete adapter; the code is aliased to _id because Android's
	 * CursorAdapter requires a column of that name. Filtering follows the same word-by-word GLOB
	 * rule as getClientesLigero, and blocked clients are hidden by the same preference. Stub rows
	 * are not excluded and there is no paging. The caller owns the returned cursor and must close
	 * it; any error returns null.
	 */
	public Cursor getClientesParaCursorAdapter(String sTextoFiltrar){
		
		/*Es un array list con cursor para poder utilizar el autochoicetextview*/
		
		try{

			String[] columnas = {"cliente_ as _id", "cliente_", "nombre", "nomcomercial"};
			
			String table = " cliente ";

			// 1=1 gives the later conditions a base they can each append to with "and".
			String where = "1=1 ";
			ArrayList<String> whereArgs = new ArrayList<String>();
			
			if ((sTextoFiltrar != null) && (!sTextoFiltrar.isEmpty())){
				//Limpiamos de tildes y la ñ
				String[] sBuscarSplit = StrUtils.convertSQLSearch(sTextoFiltrar).split(" ");
						
				for (int i = 0; i < sBuscarSplit.length;i++){		        	
					//Solo los clientes que contengan el texto a filtrar
					where  += "and (";
					where  += "replace(replace(lower(cliente_), 'ñ', 'n'), 'Ñ', 'n') GLOB ? ";
					where  += "or replace(replace(lower(nomcomercial), 'ñ', 'n'), 'Ñ', 'n') GLOB ? ";
					where  += "or replace(replace(lower(nombre), 'ñ', 'n'), 'Ñ', 'n') GLOB ? ";
					where  += ") ";
					String sPatron = "*" + sBuscarSplit[i] + "*";
					whereArgs.add(sPatron);
					whereArgs.add(sPatron);
					whereArgs.add(sPatron);
				}
			}			
			
			/*Estado activo cargado desde las preferencias*/
			String ketOcultarClientesBloqueados= ERPMobile.context.getResources().getString(R.string.key_ocultar_clientes_bloqueados);
			boolean bOcultarBloqueados = ERPMobile.bdPrefs.getBoolean(ketOcultarClientesBloqueados, false);
			if (bOcultarBloqueados){
				where += "and activo != 'N'";
			}
			
			Cursor cursor = database.query(table, columnas, where, whereArgs.toArray(new String[whereArgs.size()]), null, null, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){            
                 cursor.moveToNext();
			}
			
			return cursor;
			
		}catch (Exception e){
			return null;
		}
	}
	
	/**
	 * Downloads the clients in the given code range for the given routes and vendors and stores
	 * them. It returns how many array elements were handled without an exception, counting clients
	 * left untouched because the local copy is modified. It returns -1 when the download fails,
	 * the server reports an error, no array arrives, or 60 seconds pass. Subcuentas, contacts and
	 * repair objects are not downloaded here; when the server flags them, only a marker record is
	 * created, once.
	 */
	public int getClientesFromERP(int cli_ini, int cli_fin,String rutas,String vendedores,int iIteracion){
		/*Descargamos los clientes de la ruta del vendedor desde el cliente inicial hasta 
		 * el final*/
		
		int ret = 0;
		TJSONArray JSONArrayData;
		
		// The callable runs on its own single-thread executor so that the wait can be bounded; a
		// timeout is raised by get and handled by the outer catch.
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new DSCliente.GetClientesFromERP(cli_ini,cli_fin,rutas,vendedores,iIteracion));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);		

		try{	

			/* Tiempo maximo para poder ejecutar el thread*/
			JSONArrayData = futureTaskDataFromERP.get(60L,TimeUnit.SECONDS);
			
			TJSONObject JSONData;
			TJSONPair pair = null;
			
			// An error on one element is logged and that element skipped, so one bad client does
			// not stop the rest of the array.
			for (int i=0;i<JSONArrayData.size();i++){
				TCliente cliente = null;
				try{
				  JSONData = JSONArrayData.getJSONObject(i);
				  cliente = new TCliente();
				  cliente.clienteFromJSONObject(JSONData);
				  
				  // Clients unknown locally are inserted. Known clients are overwritten only when
				  // the local copy's modificado is 0. Otherwise the local copy is kept.
				  boolean bExiste = existeCliente(cliente.getCliente_());
				  if (!bExiste){
					  saveCliente(cliente);
				  }
				  else if ((bExiste) && ( loadCliente(cliente.getCliente_()).getModificado()) == 0){
					  updateCliente(cliente);
				  }
				  else 
					  Log.e("ERPMobile", "No se ha importado el cliente " + 
							  cliente.getCliente_() + " porque esta modificado en la tablet");
				  
				  // When tiene_subcuentas is S (case and surrounding spaces ignored), a subcuenta
				  // numbered -1 is saved for the client unless one already exists, so repeated
				  // imports do not duplicate it.
				  pair = JSONData.get("tiene_subcuentas");
				  if (pair!=null){
					  if (JSONData.getString("tiene_subcuentas").toUpperCase().trim().equals("S")){
						 TSubcuenta Subcuenta = new TSubcuenta();
						 Subcuenta.setCliente_(cliente.getCliente_());
						 Subcuenta.setNumero_(-1);
						 DSSubcuenta dsSubcuenta = new DSSubcuenta();
						 if (!dsSubcuenta.existeSubcuenta(cliente.getCliente_(), -1)){
						     Subcuenta.saveSubcuenta();
						 }
					  }
				  }
				  
				  // Same rule for contacts: a contact numbered -1 is stored once when
				  // tiene_contactos is S.
				  if (JSONData.get("tiene_contactos")!=null){
					  if (JSONData.getString("tiene_contactos").toUpperCase().trim().equals("S")){
						  TContacto Contacto = new TContacto();
						  Contacto.setCliente_(cliente.getCliente_());
						  Contacto.setNumero_(-1);
						  DSContacto dsContacto = new DSContacto();
						  if (!dsContacto.existeContacto(cliente.getCliente_(), -1)){
							  Contacto.saveContacto();
						  }
					  }
				  }
				  
				  // For repair objects the marker is an object whose id is a fixed prefix followed
				  // by the client code. It is looked up by that id before saving, so only one is
				  // stored per client.
				  if (JSONData.get("tiene_objetos_reparacion")!=null){
					  if (JSONData.getString("tiene_objetos_reparacion").toUpperCase().trim().equals("S")){						  
						  /*Objeto indicador de que el cliente tiene objetos de reparación*/
						  String sIndicador = ".---- .-.-." + String.valueOf(cliente.getCliente_());
						  	
						  TObjetoReparacion mObjetoReparacion = new TObjetoReparacion();
						  mObjetoReparacion.getCliente().setCliente_(cliente.getCliente_());
						  mObjetoReparacion.setObjeto_(sIndicador);
						  
						  DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
						  if (!dsObjetoReparacion.existeObjeto(sIndicador)){
							  mObjetoReparacion.saveObjeto();
						  }						  
					  }
				  }
				  
				  // Counted even when the client itself was not imported because it is modified on
				  // the device.
				  ret++;
				}catch (Exception e){
					Log.e("ERPMobile", "Error almacenando cliente: ", e);				
				}
			}
		}catch (Exception e){
			Log.e("ERPMobile", "Error importando clientes", e);
			ret = -1;
		}
			
        // Reached on success and on failure, since both try blocks catch every Exception.
        es.shutdown();	
		return ret;
	}

	/**
	 * Downloads one client. Unlike getClientesFromERP, it fetches the client's subcuentas,
	 * contacts and repair objects in full through their data sources when flagged. Returns 1 when
	 * everything was processed, 0 when storing or a nested call threw, and -1 when the download
	 * failed or timed out. GetClienteFromERP throws on a missing client, so that case also ends as
	 * -1.
	 */
	public int getClienteFromERP(int cli_){
		
		int ret = 0;
		TJSONObject JSONCliente;
		
		FutureTask<TJSONObject> futureTaskDataFromERP = new FutureTask<TJSONObject>(
				new DSCliente.GetClienteFromERP(cli_));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);		

		try{	

			/* Tiempo maximo para poder ejecutar el thread*/
			JSONCliente = futureTaskDataFromERP.get(60L,TimeUnit.SECONDS);
			
			// A null result returns 0; the executor is shut down first because this return skips
			// the shutdown at the end.
			if (JSONCliente == null){
				es.shutdown();
				return ret;
			}
			
			TJSONPair pair = null;

			TCliente cliente = null;
			try{
			  cliente = new TCliente();
			  cliente.clienteFromJSONObject(JSONCliente);
			  
			  boolean bExiste = existeCliente(cliente.getCliente_());
			  if (!bExiste){
				  saveCliente(cliente);
			  }
			  else if ((existeCliente(cliente.getCliente_())) && ( loadCliente(cliente.getCliente_()).getModificado()) == 0){
				  updateCliente(cliente);
			  }
			  else 
				  Log.e("ERPMobile", "No se ha importado el cliente " + 
						  cliente.getCliente_() + " porque esta modificado en la tablet");
			  
			  pair = JSONCliente.get("tiene_subcuentas");
			  if (pair!=null){
				  if (JSONCliente.getString("tiene_subcuentas").toUpperCase().trim().equals("S")){
					 /*Recuperar subcuentas si existen*/
					 DSSubcuenta dsSubcuenta = new DSSubcuenta();
					 dsSubcuenta.getSubcuentasClienteFromERP(cliente.getCliente_()); 
				  }
			  }
			  
			  if (JSONCliente.get("tiene_contactos")!=null){
				  if (JSONCliente.getString("tiene_contactos").toUpperCase().trim().equals("S")){
					  /*Recuperar contactos si existen*/
					  DSContacto dsContacto = new DSContacto();
					  dsContacto.getContactosClienteFromERP(cliente.getCliente_());
				  }
			  }
			  
			  if (JSONCliente.get("tiene_objetos_reparacion")!=null){
				  if (JSONCliente.getString("tiene_objetos_reparacion").toUpperCase().trim().equals("S")){
					  DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
					  dsObjetoReparacion.getObjetosReparacionClienteFromERP(cliente.getCliente_());
				  }
			  }
			  ret++;
			}catch (Exception e){
				Log.e("ERPMobile", "Error almacenando cliente: ", e);				
			}
		}catch (Exception e){
			Log.e("ERPMobile", "Error importando cliente", e);
			ret = -1;
		}
			
        es.shutdown();	
		return ret;		
	}
	
	/**
	 * Inserts a minimal row with only the code and a marker text in name, commercial name and NIF.
	 * The marker, trailing space included, is the value getClientesLigero filters out. Returns
	 * false after logging when the insert throws.
	 */
	public boolean crearClienteVacio (int cliente_){
		ContentValues nuevoCliente;  
		boolean guardado = true;
    	try{	
    		nuevoCliente = new ContentValues();
    		
    		nuevoCliente.put("cliente_", cliente_);
    		nuevoCliente.put("nombre", "(CLIENTE NO CARGADO) ");
    		nuevoCliente.put("nomcomercial", "(CLIENTE NO CARGADO) ");
    		nuevoCliente.put("nif", "(CLIENTE NO CARGADO) ");
    		
    		database.insertOrThrow("cliente", null, nuevoCliente);    		
    	}catch (Exception e){
    		Log.e("ERPMobile", "Error guardando cliente vacio", e);
    		guardado = false;
    	}
		return guardado;

	}
	
	/**
	 * Inserts a full client row from a TCliente. The object must have its province, country,
	 * route, payment method and vendor objects set, since their codes are read without null
	 * checks. Any failure, including an insert error raised by insertOrThrow, is shown through
	 * ERPMobile.mostrarToastDesdeThread and returns false.
	 */
	public boolean saveCliente(TCliente cliente){		
		ContentValues nuevoRegistro;  
		boolean guardado = true;

    	try{	
    		nuevoRegistro = new ContentValues();
    		
    		nuevoRegistro.put("cliente_", cliente.getCliente_());
    		nuevoRegistro.put("nombre", cliente.getNombre());
    		nuevoRegistro.put("nomcomercial", cliente.getNomcomercial());
    		nuevoRegistro.put("nif", cliente.getNif());
    		nuevoRegistro.put("direccion", cliente.getDireccion());
    		nuevoRegistro.put("poblacion", cliente.getPoblacion());
    		
    		// A province or country code of zero or below is stored as 0.
    		if (cliente.getProvincia().getProvincia_() > 0){
    			nuevoRegistro.put("provincia_", cliente.getProvincia().getProvincia_());
    		}
    		else{
    			nuevoRegistro.put("provincia_", 0);
    		}
    		
    		if (cliente.getPais().getPais_() > 0){
    			nuevoRegistro.put("pais_", cliente.getPais().getPais_());
    		}
    		else{
    			nuevoRegistro.put("pais_", 0);
    		}
    		
    		nuevoRegistro.put("cpostal", cliente.getCpostal());
    		nuevoRegistro.put("tlffijo", cliente.getTlffijo());
    		nuevoRegistro.put("tlfmovil", cliente.getTlfmovil());
    		nuevoRegistro.put("email", cliente.getEmail());
    		nuevoRegistro.put("grupo", cliente.getGrupo());
    		nuevoRegistro.put("observaciones", cliente.getObservaciones());
    		nuevoRegistro.put("ruta_", cliente.getRuta().getRuta_());
    		nuevoRegistro.put("ordenruta", cliente.getOrdenruta());
    		// Booleans are stored by SQLite as 1 or 0, and loadCliente reads them back by
    		// comparing the stored text with "1".
    		nuevoRegistro.put("conrecargo", cliente.isConrecargo());
    		nuevoRegistro.put("exentoiva", cliente.isExentoiva());
    		nuevoRegistro.put("recfinanciero", cliente.getRecfinanciero());
    		nuevoRegistro.put("porretencion", cliente.getPorretencion());
    		nuevoRegistro.put("incremento", cliente.getIncremento());
    		nuevoRegistro.put("dto", cliente.getDto());
    		nuevoRegistro.put("saldo", cliente.getSaldo());
    		nuevoRegistro.put("impriesgo", cliente.getImpriesgo());
    		nuevoRegistro.put("tarifa", cliente.getTarifa_articulo_());
    		nuevoRegistro.put("formapago_", cliente.getFormapago().getFormapago_());
    		nuevoRegistro.put("tabladtos_", cliente.getTabladtos_());
    		nuevoRegistro.put("vendedor_", cliente.getVendedor().getVendedor_());
    		nuevoRegistro.put("lon", cliente.getLon());
    		nuevoRegistro.put("lat", cliente.getLat());
    		nuevoRegistro.put("modificado", cliente.getModificado());
    		nuevoRegistro.put("activo", cliente.getActivo());
    		nuevoRegistro.put("obs_estado", cliente.getObs_estado());
    		nuevoRegistro.put("tarifa_rep", cliente.getTarifa_rep());
    		nuevoRegistro.put("dto_mat", cliente.getDto_mat());
    		nuevoRegistro.put("dto_mo", cliente.getDto_mo());
    		nuevoRegistro.put("dto_maq", cliente.getDto_maq());
    		nuevoRegistro.put("dto_item", cliente.getDto_item());
    		nuevoRegistro.put("lopd_firmado", cliente.isLopd_firmado());
    		// Dates are written as text with ERPMobile.SQLiteDateFormat, the same formatter
    		// loadCliente uses to parse them back.
    		nuevoRegistro.put("lopd_fecfirma", ERPMobile.SQLiteDateFormat.format(cliente.getLopd_fecfirma()));
    		nuevoRegistro.put("ptos_consolidados", cliente.getPtos_consol());
    		nuevoRegistro.put("ptos_fecconsol", ERPMobile.SQLiteDateFormat.format(cliente.getFecha_ptos_consol()));
    		
    		database.insertOrThrow("cliente", null, nuevoRegistro);
    		
    	}catch (Exception e){
    		ERPMobile.mostrarToastDesdeThread("Error guardando cliente: " + e.getMessage());
    		guardado = false;
    	}
			
		return guardado;
		
	}
	
	/**
	 * Loads the whole client: province, country, route, payment method, vendor, collections,
	 * subcuentas and contacts all come through the other data sources, so a single call issues
	 * many queries. Returns null when no row has the code, or on any error after a toast.
	 */
	public TCliente loadCliente(int cliente_){
			
			/*Carga el cliente completo con todos sus campos*/
		
		    Cursor cursor;
			TCliente cliente = new TCliente();
			
			//Mapeo de los campos para poder usar campos repetidos
			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			
			try{
				mColumnMap.put("cliente_", "cliente_");
				mColumnMap.put("nombre", "nombre");
        		mColumnMap.put("nomcomercial", "nomcomercial");
        		mColumnMap.put("nif", "nif");
        		mColumnMap.put("direccion", "direccion");
        		mColumnMap.put("poblacion", "poblacion");
        		mColumnMap.put("provincia_", "provincia_");
        		mColumnMap.put("pais_", "pais_");
        		mColumnMap.put("cpostal", "cpostal");
        		mColumnMap.put("tlffijo", "tlffijo");
        		mColumnMap.put("tlfmovil", "tlfmovil");
        		mColumnMap.put("email", "email");
        		mColumnMap.put("grupo", "grupo");
        		mColumnMap.put("observaciones", "observaciones");
        		mColumnMap.put("ruta_", "ruta_");
        		mColumnMap.put("ordenruta", "ordenruta");
        		mColumnMap.put("conrecargo", "conrecargo");
        		mColumnMap.put("exentoiva", "exentoiva");
        		mColumnMap.put("recfinanciero", "recfinanciero");
        		mColumnMap.put("porretencion", "porretencion");
        		mColumnMap.put("incremento", "incremento");
        		mColumnMap.put("dto", "dto");
        		mColumnMap.put("saldo", "saldo");
        		mColumnMap.put("impriesgo", "impriesgo");
        		mColumnMap.put("tarifa", "tarifa");
        		mColumnMap.put("formapago_", "formapago_");
        		mColumnMap.put("tabladtos_", "tabladtos_");
        		mColumnMap.put("vendedor_", "vendedor_");
        		mColumnMap.put("lon", "lon");
        		mColumnMap.put("lat", "lat");
        		mColumnMap.put("modificado", "modificado");
        		mColumnMap.put("activo", "activo");
        		mColumnMap.put("obs_estado", "obs_estado");
        		mColumnMap.put("tarifa_rep", "tarifa_rep");
        		mColumnMap.put("dto_mat", "dto_mat");
        		mColumnMap.put("dto_mo", "dto_mo");
        		mColumnMap.put("dto_maq", "dto_maq");
        		mColumnMap.put("dto_item", "dto_item");
        		mColumnMap.put("lopd_firmado", "lopd_firmado");
        		mColumnMap.put("lopd_fecfirma", "lopd_fecfirma");
        		mColumnMap.put("ptos_consolidados", "ptos_consolidados");
        		mColumnMap.put("ptos_fecconsol", "ptos_fecconsol");
        		
        		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				String tables = " cliente ";
				queryBuilder.setTables(tables);
				queryBuilder.appendWhere("cliente_ = " + cliente_);
				
				queryBuilder.setProjectionMap(mColumnMap);
				
				String orderBy = " cliente_ ASC ";
				
				cursor = queryBuilder.query(database, null , null, null, null, null, orderBy);
			
				String fechaLOPD;
				String fechaPtsConsol;
				
				if (cursor.moveToFirst()){
					cliente.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
					
					cliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
					
					cliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("nomcomercial")));
					cliente.setNif(cursor.getString(cursor.getColumnIndex("nif")));
					cliente.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
					cliente.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
	
					/*Provincia del cliente*/
					DSProvincia dsProvincia = new DSProvincia();
					cliente.setProvincia(dsProvincia.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));	
					
					/*Pais del cliente*/
					DSPais dsPais= new DSPais();
					cliente.setPais(dsPais.loadPais(cursor.getInt(cursor.getColumnIndex("pais_"))));	
	
					cliente.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
					cliente.setTlffijo(cursor.getString(cursor.getColumnIndex("tlffijo")));
					cliente.setTlfmovil(cursor.getString(cursor.getColumnIndex("tlfmovil")));
					cliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					cliente.setGrupo(cursor.getString(cursor.getColumnIndex("grupo")));
					cliente.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
					
					/*Ruta del cliente*/
					DSRuta dsRuta = new DSRuta();
					cliente.setRuta(dsRuta.loadRuta(cursor.getString(cursor.getColumnIndex("ruta_"))));
					
					cliente.setOrdenruta(cursor.getString(cursor.getColumnIndex("ordenruta")));
					
					// conrecargo, exentoiva and lopd_firmado are true only when the stored text is
					// exactly "1"; null or any other text reads as false.
					if (cursor.getString(cursor.getColumnIndex("conrecargo"))!=null){
						cliente.setConrecargo(cursor.getString(cursor.getColumnIndex("conrecargo")).equals("1") ? true : false);	
					}
					else{
						cliente.setConrecargo(false);	
					}
					
					if (cursor.getString(cursor.getColumnIndex("exentoiva"))!=null){
						cliente.setExentoiva(cursor.getString(cursor.getColumnIndex("exentoiva")).equals("1") ? true : false);	
					}
					else{
						cliente.setExentoiva(false);	
					}
					 
					cliente.setRecfinanciero(cursor.getDouble(cursor.getColumnIndex("recfinanciero")));
					cliente.setPorretencion(cursor.getDouble(cursor.getColumnIndex("porretencion")));
					cliente.setIncremento(cursor.getDouble(cursor.getColumnIndex("incremento")));
					cliente.setDto(cursor.getDouble(cursor.getColumnIndex("dto")));
					cliente.setSaldo(cursor.getDouble(cursor.getColumnIndex("saldo")));
					cliente.setImpriesgo(cursor.getDouble(cursor.getColumnIndex("impriesgo")));
					cliente.setTarifa_articulo_(cursor.getString(cursor.getColumnIndex("tarifa")));
					
					/*Forma de pago del cliente*/
					DSFormaPago dsFormapago = new DSFormaPago();
					cliente.setFormapago(dsFormapago.loadFormaPago(cursor.getInt(cursor.getColumnIndex("formapago_"))));					
					
					/*Cobros del cliente*/
					DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
					cliente.setMovimientosCartera(dsMovimientoCartera.loadCobros(cursor.getInt(cursor.getColumnIndex("cliente_")), "Todos", "Todos"));
					
					cliente.setTabladtos_(cursor.getInt(cursor.getColumnIndex("tabladtos_")));
	
					/*Vendedor del cliente*/
					DSVendedor dsVendedor = new DSVendedor();
					cliente.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));
					
					cliente.setLon(cursor.getFloat(cursor.getColumnIndex("lon")));
					cliente.setLat(cursor.getFloat(cursor.getColumnIndex("lat")));
					cliente.setModificado(cursor.getInt(cursor.getColumnIndex("modificado")));
					
					cliente.setActivo(cursor.getString(cursor.getColumnIndex("activo")));
					cliente.setObs_estado(cursor.getString(cursor.getColumnIndex("obs_estado")));
					cliente.setTarifa_rep(cursor.getInt(cursor.getColumnIndex("tarifa_rep")));
					cliente.setDto_mat(cursor.getDouble(cursor.getColumnIndex("dto_mat")));
					cliente.setDto_mo(cursor.getDouble(cursor.getColumnIndex("dto_mo")));
					cliente.setDto_maq(cursor.getDouble(cursor.getColumnIndex("dto_maq")));
					cliente.setDto_item(cursor.getDouble(cursor.getColumnIndex("dto_item")));
					
					if (cursor.getString(cursor.getColumnIndex("lopd_firmado"))!=null){
						cliente.setLopd_firmado(cursor.getString(cursor.getColumnIndex("lopd_firmado")).equals("1") ? true : false);	
					}
					else{
						cliente.setLopd_firmado(false);	
					}
										
					// Dates start as ERPMobile.FECHA_BLANCO and are replaced only when the stored
					// text parses; a parse failure silently keeps the blank date.
					fechaLOPD = cursor.getString(cursor.getColumnIndex("lopd_fecfirma"));
					cliente.setLopd_fecfirma(ERPMobile.FECHA_BLANCO);
					
					if (fechaLOPD != null){
						try{
							cliente.setLopd_fecfirma(ERPMobile.SQLiteDateFormat.parse(fechaLOPD));
						}catch(Exception e){
							/*No se hace nada si falla*/
						}
					}
					
					cliente.setPtos_consol(cursor.getInt(cursor.getColumnIndex("ptos_consolidados")));	
								
					fechaPtsConsol = cursor.getString(cursor.getColumnIndex("ptos_fecconsol"));
					cliente.setFecha_ptos_consol(ERPMobile.FECHA_BLANCO);
					
					if (fechaPtsConsol != null){
						try{
							cliente.setFecha_ptos_consol(ERPMobile.SQLiteDateFormat.parse(fechaPtsConsol));
						}catch(Exception e){
							/*No se hace nada si falla*/
						}
					}
							
	
					/*Cargamos las subcuentas del cliente y miramos si alguna está modificada para
					  ponerle marca de exportar*/
					
					DSSubcuenta dsSubcuenta = new DSSubcuenta();
					// If the client's own flag is 0 but any subcuenta, or below any contact, has a
					// non-zero flag, the flag in memory becomes 2. Nothing is written back. The
					// import methods compare this derived value with 0, so a client with an edited
					// subcuenta or contact is not overwritten on import.
					cliente.setSubcuentas(dsSubcuenta.loadSubcuentas(cliente.getCliente_()));
					
					if (cliente.getModificado()==0){
						
						Iterator<TSubcuenta> iterSubcuentas = cliente.getSubcuentas().iterator();
						
						while (iterSubcuentas.hasNext()){
							TSubcuenta Subcuenta = iterSubcuentas.next();
	
							if (Subcuenta.getModificado() != 0){
								cliente.setModificado(2);
							}
						}
					}
					
					/*Cargamos los contactos del cliente y miramos si alguno está modificado para
					  ponerle marca de exportar*/
					
					DSContacto dsContacto = new DSContacto();
					cliente.setContactos(dsContacto.loadContactos(cliente.getCliente_()));
					
					
					if (cliente.getModificado()==0){
						
						Iterator<TContacto> iterContactos = cliente.getContactos().iterator();
					
						while (iterContactos.hasNext()){
							TContacto Contacto = iterContactos.next();
							
							if (Contacto.getModificado() != 0){
								cliente.setModificado(2);
							}
						}
					}
				}
				else{
					cliente = null;
				}
				cursor.close();
				
			}catch(Exception ex){
				ERPMobile.mostrarToastDesdeThread("Error cargando clientes: " + ex.getMessage());
				cliente = null;
			}
			return cliente;		
	}
	
	/**
	 * Loads only code, names, NIF, address and town. Unlike loadCliente, a missing code returns an
	 * empty TCliente rather than null; null comes back only when an error occurs.
	 */
	public TCliente loadClienteLigero(int cliente_){
		
		/*Carga el cliente solo con sus datos básicos*/
		
	    Cursor cursor;
		TCliente cliente = new TCliente();
		
		//Mapeo de los campos para poder usar campos repetidos
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try{
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("nombre", "nombre");
    		mColumnMap.put("nomcomercial", "nomcomercial");
    		mColumnMap.put("nif", "nif");
    		mColumnMap.put("direccion", "direccion");
    		mColumnMap.put("poblacion", "poblacion");
    		
    		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " cliente ";
			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("cliente_ = " + cliente_);
			
			queryBuilder.setProjectionMap(mColumnMap);
			
			String orderBy = " cliente_ ASC ";
			
			cursor = queryBuilder.query(database, null , null, null, null, null, orderBy);
		
			if (cursor.moveToFirst()){
				cliente.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
				cliente.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				cliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("nomcomercial")));
				cliente.setNif(cursor.getString(cursor.getColumnIndex("nif")));
				cliente.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
				cliente.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
			}
			
			cursor.close();

			
		}catch(Exception ex){
			ERPMobile.mostrarToastDesdeThread("Error cargando cliente ligero: " + ex.getMessage());
			cliente = null;
		}
		return cliente;		
}

		
	/**
	 * Overwrites the row matching cliente.getCliente_() with the object's values, modificado
	 * included. The code itself, activo and obs_estado are not written. Returns true even when no
	 * row matched, since the affected row count is not checked.
	 */
	public boolean updateCliente(TCliente cliente) {
    	ContentValues updateRegisto;
    	String where;  
    	String table;
    	boolean guardado = true;
    	
    	try{
    	    updateRegisto = new ContentValues();
    		
        		updateRegisto.put("nombre", cliente.getNombre());
        		updateRegisto.put("nomcomercial", cliente.getNomcomercial());
    		    updateRegisto.put("nif", cliente.getNif());
        		updateRegisto.put("direccion", cliente.getDireccion());
        		updateRegisto.put("poblacion", cliente.getPoblacion());
        		updateRegisto.put("provincia_", cliente.getProvincia().getProvincia_());
        		updateRegisto.put("pais_", cliente.getPais().getPais_());
        		updateRegisto.put("cpostal", cliente.getCpostal());
        		updateRegisto.put("tlffijo", cliente.getTlffijo());
        		updateRegisto.put("tlfmovil", cliente.getTlfmovil());
        		updateRegisto.put("email", cliente.getEmail());
        		updateRegisto.put("grupo", cliente.getGrupo());
        		updateRegisto.put("observaciones", cliente.getObservaciones());
        		updateRegisto.put("ruta_", cliente.getRuta().getRuta_());
        		updateRegisto.put("ordenruta", cliente.getOrdenruta());
        		updateRegisto.put("conrecargo", cliente.isConrecargo());
        		updateRegisto.put("exentoiva", cliente.isExentoiva());
        		updateRegisto.put("recfinanciero", cliente.getRecfinanciero());
        		updateRegisto.put("porretencion", cliente.getPorretencion());
        		updateRegisto.put("incremento", cliente.getIncremento());
        		updateRegisto.put("dto", cliente.getDto());
        		updateRegisto.put("saldo", cliente.getSaldo());
        		updateRegisto.put("impriesgo", cliente.getImpriesgo());
        		updateRegisto.put("tarifa", cliente.getTarifa_articulo_());
        		updateRegisto.put("formapago_", cliente.getFormapago().getFormapago_());
        		updateRegisto.put("tabladtos_", cliente.getTabladtos_());
        		updateRegisto.put("vendedor_", cliente.getVendedor().getVendedor_());
        		updateRegisto.put("lon", cliente.getLon());
        		updateRegisto.put("lat", cliente.getLat());
        		updateRegisto.put("tarifa_rep", cliente.getTarifa_rep());
        		updateRegisto.put("dto_mat", cliente.getDto_mat());
        		updateRegisto.put("dto_mo", cliente.getDto_mo());
        		updateRegisto.put("dto_maq", cliente.getDto_maq());
        		updateRegisto.put("dto_item", cliente.getDto_item());  
        		updateRegisto.put("lopd_firmado", cliente.isLopd_firmado());
        		updateRegisto.put("lopd_fecfirma", ERPMobile.SQLiteDateFormat.format(cliente.getLopd_fecfirma()));
        		updateRegisto.put("ptos_consolidados", cliente.getPtos_consol());
        		updateRegisto.put("ptos_fecconsol", ERPMobile.SQLiteDateFormat.format(cliente.getFecha_ptos_consol())); 
        		updateRegisto.put("modificado", cliente.getModificado());
        		
    		    /*Condición*/
    		    where="cliente_ = " + cliente.getCliente_();

    		    table="cliente";
    		
    		    database.update(table, updateRegisto, where,null);
    		    
    	}catch (Exception e){
    		ERPMobile.mostrarToastDesdeThread("Error actualizando cliente: " + e.getMessage());
    		guardado = false;
    	}
        return guardado;
	}  
	
	/**
	 * Stores new coordinates and marks the client for export. The current flag comes from
	 * loadCliente and may already be the derived 2. A flag of 1 is left as it is, so a client
	 * created on the device is still exported as new; any other value becomes 2. A missing client
	 * makes loadCliente return null, and the resulting exception is logged and false is returned.
	 */
	public boolean updateLonLat(int iCliente_, float fLon, float fLat) {
	    	/*Modificamos la lon y lat del cliente para ser exportada*/
	    	ContentValues updateCliente;
	    	String whereCli;  
	    	boolean update = true;
	    	TCliente Cliente;
	    	
	    	try{
	    	    /*Marcamos el cliente como modificado si no es un cliente nuevo*/
	    		Cliente = loadCliente(iCliente_);
    		    
	    		updateCliente = new ContentValues();
	    		
		    	updateCliente.put("lon", fLon);
		    	updateCliente.put("lat", fLat);	    		    
		    	
		    	if ((Cliente.getModificado()) != 1){
		    	     updateCliente.put("modificado", 2);
		    	}
		    	
    		    /*Condición*/
		    	whereCli="cliente_ = " + iCliente_;
    		    
		    	database.update("cliente", updateCliente, whereCli,null);
		    	
	    	}catch (Exception e){
	    		Log.e("ERPMobile", e.getMessage());
	    		update = false;
	    	}
	        return update;
	}
	
	/**
	 * Writes only the object's modificado value to the row with its code; returns false after
	 * logging when the update throws.
	 */
	public boolean updateModificado(TCliente Cliente) {
	    	/*Modificamos la marca de modificado del cliente*/
	    	ContentValues updateCliente;
	    	String whereCli;  
	    	boolean update = true;
	    	
	    	try{
	    	    	    		    
	    		updateCliente = new ContentValues();
	    		
		    	updateCliente.put("modificado", Cliente.getModificado());	    		    
		    	
    		    /*Condición*/
		    	whereCli="cliente_ = " + Cliente.getCliente_();
    		    
		    	database.update("cliente", updateCliente, whereCli,null);
		    	
	    	}catch (Exception e){
	    		Log.e("ERPMobile", "Error en DSCliente::updateModificado", e);
	    		update = false;
	    	}
	        return update;
	}	
	
	/**
	 * Moves a client from cliente_ant_ to cliente_ and resets its modificado to 0. When the codes
	 * differ, references in documento, movimientocartera, accion, subcuenta, contacto and
	 * rep_objeto are repointed as well. With equal codes only the flag is reset. Returns false
	 * with a toast when any step throws, and the steps already done stay applied.
	 */
	public boolean updateCodCliente(int cliente_ant_,int cliente_){
		ContentValues update;
    	String where;  
    	String table;
    	
    	try{
    		
    		/*Si cambia el código, borramos el cliente que ya exista con el nuevo código*/
    		if (cliente_ant_ != cliente_){
		    	TCliente Cliente = new TCliente();
		    	Cliente.setCliente_(cliente_);		    	
		    	deleteCliente(Cliente);
    		}
    		
    		update = new ContentValues();
    		update.put("cliente_", cliente_);
    		update.put("modificado", 0);

    		/*Condición*/
    		where="cliente_ = " + cliente_ant_;
    		
    		table="cliente";
    		
    		database.update(table, update, where,null);
    		
    		/*Actualizamos en cada una de las referencias a los clientes el código
    		 del nuevo cliente para así mantener integridad*/ 
    		
    		if (cliente_ant_ != cliente_){
    		   
    			/*Documentos*/
    			ContentValues upd= new ContentValues();
        		upd.put("cliente_", cliente_);

        		/*Condición*/
        		where="(tipo_ = 79 or tipo_ = 80 or tipo_ = 81 or tipo_ = 82 or tipo_ = 74) " +
        		      " and cliente_ = " + cliente_ant_;

				table="documento";

				database.update(table, upd, where,null);
				
    			/*Cartera*/
    			ContentValues updCartera= new ContentValues();
    			updCartera.put("cliente_", cliente_);
        		
        		/*Condición*/
    			where="modificado = 1 " +
    		          " and cliente_ = " + cliente_ant_;
    			table="movimientocartera";
    			
    			database.update(table, updCartera, where,null);
    			
    			/*Acciones*/
    			ContentValues updateAccion= new ContentValues();
    			updateAccion.put("cliente_", cliente_);
        		
        		/*Condición*/
    			where="(cliente_ = " + cliente_ant_ + ")";

				table="accion";

				database.update(table, updateAccion, where,null);
				
    			/*Subcuentas*/
    			ContentValues updateSubcuenta= new ContentValues();
    			updateSubcuenta.put("cliente_", cliente_);
        		
        		/*Condición*/
    			where="(cliente_ = " + cliente_ant_ + ")";

				table="subcuenta";

				database.update(table, updateSubcuenta, where,null);
				
    			/*Contactos*/
    			ContentValues updateContacto= new ContentValues();
    			updateContacto.put("cliente_", cliente_);
        		
        		/*Condición*/
    			where="(cliente_ = " + cliente_ant_ + ")";

				table="contacto";

				database.update(table, updateContacto, where,null);	
				
    			/*Objetos reparación*/
    			ContentValues updateObjetoRep= new ContentValues();
    			updateObjetoRep.put("cliente_", cliente_);
        		
        		/*Condición*/
    			where="(cliente_ = " + cliente_ant_ + ")";

				table="rep_objeto";

				database.update(table, updateObjetoRep, where,null);
    		}
    		
    		return true;
    		
    	}catch(Exception e){
    		
    		ERPMobile.mostrarToastDesdeThread("Error actualizando código de cliente: " + e.getMessage());
    		return false;
    	}
		
	}
	
	/**
	 * Finds the lowest free code from 100000001 upward by walking the sorted codes above
	 * 100000000. Example: stored codes 100000001, 100000002 and 100000004 take i to 100000003,
	 * which does not match the next row, so 100000003 is returned. With no such codes it returns
	 * 100000001; on error it returns 0.
	 */
	public int nuevoCodigoCliente(){
		int cod = 0;
    	int i= 100000001; 
    	Cursor cursor;

    	try{
    		/*Busca el primer código libre a partir de 100000001*/
    		cursor=database.rawQuery("select cliente_ from cliente where cliente_>100000000 order by cliente_",
    				                  null);
    		cursor.moveToFirst();
    		
    		while(cursor.isAfterLast() == false){
    			if (i==cursor.getInt(0)){
    				i++;
    				cursor.moveToNext();
    			}
    			else{
    				// moveToLast followed by moveToNext leaves the cursor after the last row,
    				// which ends the loop at the first gap.
    				cursor.moveToLast();
    				cursor.moveToNext();
    			}
    		}
    		cod = i;
    		cursor.close();
    	}catch(Exception e){
    		ERPMobile.mostrarToastDesdeThread("Error obteniendo número de documento: " + e.getMessage());
    	}
    	return cod;

	}	
	
	/**
	 * Also returns true when the code is not in the table or the query fails, because esNuevo
	 * starts as true.
	 */
	public boolean esClienteNuevo(int cliente_){
		/*Sirve para saber si es un cliente generado en la tablet para no dejar cambiarle el código*/
		boolean esNuevo = true;
        Cursor cursor;
		
		try{
			cursor = database.rawQuery("select modificado from cliente where cliente_ = " + cliente_,null);
			if (cursor.moveToFirst()){
				esNuevo = (cursor.getInt(0)==1);
			}
			cursor.close();
		}catch(Exception e){
    		ERPMobile.mostrarToastDesdeThread("Error comprobando cliente nuevo: " + e.getMessage());
		}
		return (esNuevo);
	}
	
	/**
	 * True when at least one row has the code; false on error, after a toast.
	 */
	public boolean existeCliente(int cliente_){
		boolean existe=false;
        Cursor cursor;
      //Mapeo de los campos para poder usar campos repetidos
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try{
			mColumnMap.put("cliente_", "cliente_");

    		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " cliente ";
			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("cliente_ = " + cliente_);
			
			queryBuilder.setProjectionMap(mColumnMap);
				
			cursor = queryBuilder.query(database, null , null, null, null, null, null);

			/*Comprobamos que al menos tenga un registro con ese cliente*/
			if (cursor.moveToFirst()){
				existe=true;
			}

			cursor.close();
			
		}catch(Exception ex){
    		ERPMobile.mostrarToastDesdeThread("Error comprobando existencia de cliente: " + ex.getMessage());
			existe = false;
		}
		
		return (existe);
	}

	/**
	 * Runs ExportarCliente on its own executor and waits up to 60 seconds; on success the second
	 * entry is empty. On timeout or any error the pair becomes "-1" and the exception message. If
	 * the client's modificado is neither 1 nor 2, both entries come back null.
	 */
	public String[] putClienteToERP(TCliente cliente){
	
		/*Exporta el cliente al ERP*/
		
		String[] datosRetorno = new String[2];
		FutureTask<String[]> ftClienteToERP = new FutureTask<String[]>(new ExportarCliente(cliente));
		  
		ExecutorService executorService = Executors.newSingleThreadExecutor(); 
		executorService.submit(ftClienteToERP); 

			  try{
				  /* La primera posición devuelve el código de cliente del ERP, o -1 si hay error*/
				  datosRetorno = ftClienteToERP.get(60L,TimeUnit.SECONDS);

			  }catch (Exception e){
				  datosRetorno[0] = "-1";
				  datosRetorno[1] = e.getMessage();
			  }
		executorService.shutdown();
		return(datosRetorno);		
	}
	
	/**
	 * Looks only at the cliente table's flags 1 and 2, so changes held only in subcuentas or
	 * contacts are not seen here. An error returns true rather than false.
	 */
	public boolean hayClientesPorExportar(){
		/*Si existe al menos uno devuelve true, si no existe false*/
		boolean cli = false;
        Cursor cursor;
       //Mapeo de los campos para poder usar campos repetidos
 		HashMap<String, String> mColumnMap = new HashMap<String, String>();
 		
		try{
			mColumnMap.put("cliente_", "cliente_");

    		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = " cliente ";
			queryBuilder.setTables(table);
			queryBuilder.appendWhere(" modificado = 1 or modificado = 2 ");
			
			queryBuilder.setProjectionMap(mColumnMap);
				
			cursor = queryBuilder.query(database, null , null, null, null, null, null);

			/*Comprobamos que al menos haya un cliente modificado*/
			if (cursor.moveToFirst()){
				cli = true;
			}
			
			cursor.close();
			
		}catch(Exception ex){
    		ERPMobile.mostrarToastDesdeThread("Error comprobando clientes a exportar: " + ex.getMessage());
			cli = true;
		}
		
		return (cli);
	}
	
	/**
	 * Deletes the row by code only; subcuentas, contacts, documents and other rows that reference
	 * the code are left in place.
	 */
	public boolean deleteCliente(TCliente Cliente){
		String where;  
    	String table;
    	boolean eliminado = true;
		
		try{			
    		/*Condición*/
    		where="cliente_ = " + Cliente.getCliente_();
    		
    		table="cliente";

    		database.delete(table, where,null);
		
    	}catch (Exception e){
    		ERPMobile.mostrarToastDesdeThread("Error eliminando cliente: " + e.getMessage());
    		eliminado = false;
    	}
		
		return eliminado;
	}
	
	/**
	 * A client can be deleted only when its modificado is non-zero and no documento or accion row
	 * references it. A code with no client row still passes the flag check, because puedeBorrarse
	 * starts as true. Any error returns false.
	 */
	public boolean puedeEliminarse(int cliente_){
		/*Comprobamos que el cliente está modificado en la tablet y no tiene documentos ni acciones*/
        Cursor cursor;
        boolean puedeBorrarse = true;
		
		try{
			cursor = database.rawQuery("select modificado from cliente where cliente_ = " + cliente_,null);
			if (cursor.moveToFirst()){
				puedeBorrarse = (cursor.getInt(0)!=0);
			}
			
			/*Si depende de algún documento no lo podremos borrar*/
			cursor=database.rawQuery("select * from documento where cliente_ = " + cliente_,null);
			if (cursor.moveToFirst()){
				puedeBorrarse = false;
			}

			/*Si depende de alguna acción no lo podemos borrar*/
			cursor=database.rawQuery("select * from accion where cliente_ = " + cliente_,null);
			if (cursor.moveToFirst()){
				puedeBorrarse = false;
			}

			cursor.close();
			
		}catch(Exception e){
    		ERPMobile.mostrarToastDesdeThread("Error intentado eliminar cliente: " + e.getMessage());
			puedeBorrarse = false;
		}
		return (puedeBorrarse);
		
	}
	
	/**
	 * Returns the cliente_ of every subcuenta row in ascending order without removing repeats, so
	 * a client with three subcuentas appears three times. An error yields an empty list, after a
	 * toast and a log entry.
	 */
	public ArrayList<Integer> loadClientesConSubcuentas(){
		
		ArrayList<Integer> listaClientes = new ArrayList<Integer>();
	    Cursor cursor;
		
		//Mapeo de los campos para poder usar campos repetidos
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try{
			mColumnMap.put("cliente_", "cliente_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " subcuenta ";
			queryBuilder.setTables(tables);		
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = " cliente_ ASC ";

			cursor = queryBuilder.query(database, null , null, null, null, null, orderBy);
			cursor.moveToFirst();
			
			while(cursor.isAfterLast() == false){			
				listaClientes.add(cursor.getInt(cursor.getColumnIndex("cliente_")));
				
				cursor.moveToNext();
			}
			cursor.close();
			
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error cargando clientes con subcuentas " + e.getMessage());
			Log.e("ERPMobile", "Error cargando clientes con subcuentas ", e);
			listaClientes = new ArrayList<Integer>();
		}
  
		return listaClientes;
	}
	
	/**
	 * Same as loadClientesConSubcuentas but over the contacto table, with the same repeats and
	 * error handling.
	 */
	public ArrayList<Integer> loadClientesConContactos(){
		
		ArrayList<Integer> listaClientes = new ArrayList<Integer>();
	    Cursor cursor;
		
		//Mapeo de los campos para poder usar campos repetidos
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try{
			mColumnMap.put("cliente_", "cliente_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " contacto ";
			queryBuilder.setTables(tables);		
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = " cliente_ ASC ";

			cursor = queryBuilder.query(database, null , null, null, null, null, orderBy);
			cursor.moveToFirst();
			
			while(cursor.isAfterLast() == false){			
				listaClientes.add(cursor.getInt(cursor.getColumnIndex("cliente_")));
				
				cursor.moveToNext();
			}
			cursor.close();
			
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error cargando clientes con contactos " + e.getMessage());
			Log.e("ERPMobile", "Error cargando clientes con contactos ", e);
			listaClientes = new ArrayList<Integer>();
		}
  
		return listaClientes;
	}

	/**
	 * Same over rep_objeto; the marker objects created by getClientesFromERP are counted like any
	 * other row.
	 */
	public ArrayList<Integer> loadClientesConObjetos(){
		
		ArrayList<Integer> listaClientes = new ArrayList<Integer>();
	    Cursor cursor;
		
		//Mapeo de los campos para poder usar campos repetidos
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try{
			mColumnMap.put("cliente_", "cliente_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " rep_objeto ";
			queryBuilder.setTables(tables);		
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = " cliente_ ASC ";

			cursor = queryBuilder.query(database, null , null, null, null, null, orderBy);
			cursor.moveToFirst();
			
			while(cursor.isAfterLast() == false){			
				listaClientes.add(cursor.getInt(cursor.getColumnIndex("cliente_")));
				
				cursor.moveToNext();
			}
			cursor.close();
			
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error cargando clientes con objetos " + e.getMessage());
			Log.e("ERPMobile", "Error cargando clientes con objetos ", e);
			listaClientes = new ArrayList<Integer>();
		}
  
		return listaClientes;
	}

	
	/**
	 * Fetches a client range from the server on the executor thread; the route and vendor lists
	 * are sent with a ^ prefix. A DBXException whose message contains "session has expired" is
	 * retried once, calling ERPMobile.getJSONLoginDevice() again. Any other error is rethrown as a
	 * plain Exception carrying only the message, and FutureTask.get then wraps it in an
	 * ExecutionException.
	 */
	private static class  GetClientesFromERP implements Callable<TJSONArray>{
		private int cliente_ini,cliente_fin,iIteracion;
		private String cliente_rutas,cliente_vendedores;
		
		public GetClientesFromERP(int cli_ini, int cli_fin,String rutas, String vendedores,int iIteracionAux){
			cliente_ini = cli_ini;
			cliente_fin = cli_fin;
			cliente_rutas = rutas;
			cliente_vendedores = vendedores;
			iIteracion = iIteracionAux;
		}
		
		public TJSONArray call() throws Exception{	
			Thread.sleep(0);
			DSProxy.TGesLanERPMobileServerMethods.GetClientesJSON_V2Returns ret;
			TJSONArray JSONArrayData = null;
			String err = "";
			
			try{  
				try{
					 ret = ERPMobile.ServerMethods.GetClientesJSON_V2(ERPMobile.getJSONLoginDevice(),
								                                      cliente_ini,cliente_fin,
									                                  "^" + cliente_rutas,"^" + cliente_vendedores,iIteracion, err);
				}catch (DBXException de){
					if (de.getMessage().toLowerCase().contains("session has expired")){
						 /*Volvemos a llamar al método*/
						 ret = ERPMobile.ServerMethods.GetClientesJSON_V2(ERPMobile.getJSONLoginDevice(),
				                 cliente_ini,cliente_fin,
					             "^" + cliente_rutas,"^" + cliente_vendedores,iIteracion, err);
					}
					else
						throw new Exception(de.getMessage());	
				}
				
				// The server reports failures through the error field of the reply, so a non-empty
				// value is turned into an exception here.
				if (!ret.error.isEmpty()) throw new Exception(ret.error);
				
				JSONArrayData = ret.returnValue;
				if (JSONArrayData != null){
					@SuppressWarnings("unused")
					int t = JSONArrayData.size();
				}
			  
			}catch (Exception e){
				throw new Exception(e.getMessage());
			}
			return JSONArrayData;
		}
	}

	/**
	 * Same retry and error handling for one client; a null reply is turned into an exception, so
	 * the caller sees a failure rather than a null result.
	 */
	private static class  GetClienteFromERP implements Callable<TJSONObject>{
			private int cliente_;
		
		public GetClienteFromERP(int cli_){
			cliente_ = cli_;
		}
		
		public TJSONObject call() throws Exception{	
				Thread.sleep(0);
				DSProxy.TGesLanERPMobileServerMethods.GetClienteJSONReturns ret;
				TJSONObject JSONCliente = null;
				String err = "";
				
				try{  
					try{
					    ret = ERPMobile.ServerMethods.GetClienteJSON(ERPMobile.getJSONLoginDevice(), cliente_, err);
					}catch (DBXException de){
						if (de.getMessage().toLowerCase().contains("session has expired")){
							 /*Volvemos a llamar al método*/
							ret = ERPMobile.ServerMethods.GetClienteJSON(ERPMobile.getJSONLoginDevice(), cliente_, err);
						}
						else
							throw new Exception(de.getMessage());	
					}
					
					if (!ret.error.isEmpty()) throw new Exception(ret.error);
					
					JSONCliente = ret.returnValue;
					if ((JSONCliente == null) || (JSONCliente.equals(""))) throw new Exception("No hay cliente con ese id");
				  
				}catch (Exception e){
					throw new Exception(e.getMessage());
				}
				return JSONCliente;
			}
	}

	
	/**
	 * Sends the client to the ERP. Subcuentas and contacts are loaded into the object first so the
	 * JSON built from it includes them. A modificado of 1 calls SaveClienteJSON and 2 calls
	 * UpdateClienteJSON, and the returned value goes into position 0 as text. Any other flag sends
	 * nothing and returns two null entries; errors are wrapped and rethrown.
	 */
	private static class  ExportarCliente implements Callable<String[]>{
		private TCliente cliente;
		public ExportarCliente(TCliente clienteAExportar){
			cliente = clienteAExportar;
		}
		
		public String[] call() throws Exception{
			Thread.sleep(0);
			DSProxy.TGesLanERPMobileServerMethods.SaveClienteJSONReturns numNuevoCliente;
			DSProxy.TGesLanERPMobileServerMethods.UpdateClienteJSONReturns numClienteActualizado;
			TJSONObject JSONClienteExportar;
			String[] datosRetorno = new String[2];
			
			String err = "";
			
		try{
			  cliente.cargarSubcuentas();
			  cliente.cargarContactos();
			  
			  JSONClienteExportar = cliente.clienteSinDatosToJSONObject();
			  
			  if (cliente.getModificado() == 1){
	   			//Es un nuevo cliente que hay que guardar			
  				numNuevoCliente = ERPMobile.ServerMethods.SaveClienteJSON(JSONClienteExportar, err);
  				if (!numNuevoCliente.error.isEmpty()) throw new Exception(numNuevoCliente.error);
  				
  				datosRetorno[0] = String.valueOf(numNuevoCliente.returnValue);
  				datosRetorno[1] = "";
			  }
			  if (cliente.getModificado() == 2){
				//Es un cliente modificado que hay que actualizar			
  				numClienteActualizado = ERPMobile.ServerMethods.UpdateClienteJSON(
  						                cliente.getCliente_(), JSONClienteExportar, err);
  				
  				if (!numClienteActualizado.error.isEmpty()) throw new Exception(numClienteActualizado.error);
  					  				
  				datosRetorno[0] = String.valueOf(numClienteActualizado.returnValue);
  				datosRetorno[1] = "";
			  }
	  			  
			}catch (Exception e){
				 throw new Exception(e);
			}
			return(datosRetorno);
		}
	}

}

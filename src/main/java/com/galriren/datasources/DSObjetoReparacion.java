/*
 * Keeps the local SQLite table rep_objeto of repair objects in step with the ERP server and serves
 * it to screens. Rows become TObjetoReparacion objects through cursorToObjeto and turn back into
 * column values through ObjetoToContent, which every full read, insert and update goes through. An
 * import runs the server call on a single-thread executor and then, for each object, inserts it,
 * overwrites it or skips it according to the local modificado flag. An export reads the rows whose
 * flag is above zero and sends each one through ExportarObjeto. The constructor copies
 * ERPMobile.database once, so that handle must be set before an instance is created, and a later
 * change to it is not seen.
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
import com.galriren.clases.TObjetoReparacion;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Most public methods catch their own errors and report them through the return value (false,
 * null, -1 or a partial result), with a log entry or a message through
 * ERPMobile.mostrarToastDesdeThread. getObjetosParaCursorAdapter is the exception and lets
 * database errors reach the caller.
 */
public class DSObjetoReparacion {
	
	private SQLiteDatabase database = null;
	
	public DSObjetoReparacion()
	{
		database = ERPMobile.database;
	}
	
	//duplicar las comillas simples para poder usar el texto como literal SQL
	private static String escaparTexto(String valor)
	{
		// String.valueOf turns a null argument into the text "null", so a null key matches rows
		// whose key is that word rather than failing. Example: it's becomes it''s, which SQLite
		// reads back as it's inside a quoted literal.
		return String.valueOf(valor).replace("'", "''");
	}
	
	//dar formato de SQLite a una fecha, o null si no hay fecha
	private static String formatFecha(Date fecha)
	{
		// Dates are stored as text in ERPMobile.SQLiteDateFormat, the same format cursorToObjeto
		// parses, so the two must stay in step.
		return fecha == null ? null : ERPMobile.SQLiteDateFormat.format(fecha);
	}
	
	//cargar una columnMap con todas las columnas de la tabla rep_objeto
	private HashMap<String, String> hashmapObjeto()
	{
		// Maps each column to itself. Given to SQLiteQueryBuilder with a null column list, this
		// makes the query select every column listed here, and these are the columns
		// cursorToObjeto reads by name. A column left out here would make getColumnIndex return -1
		// there.
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("objeto_", "objeto_");
		mColumnMap.put("modelo", "modelo");
		mColumnMap.put("num_serie", "num_serie");
		mColumnMap.put("fecha_compra", "fecha_compra");
		mColumnMap.put("fecha_garantia_ini", "fecha_garantia_ini");
		mColumnMap.put("fecha_garantia_fin", "fecha_garantia_fin");
		mColumnMap.put("texto_garantia", "texto_garantia");
		mColumnMap.put("cliente_", "cliente_");
		mColumnMap.put("subcuenta_", "subcuenta_");
		mColumnMap.put("aseguradora_nombre", "aseguradora_nombre");
		mColumnMap.put("aseguradora_agente", "aseguradora_agente");
		mColumnMap.put("aseguradora_tfn", "aseguradora_tfn");
		mColumnMap.put("aseguradora_fax", "aseguradora_fax");
		mColumnMap.put("aseguradora_email", "aseguradora_email");
		mColumnMap.put("modificado", "modificado");
		return mColumnMap;
	}
	
	//cargar el objeto con el cursor 
	private TObjetoReparacion cursorToObjeto(Cursor cursor)
	{
		TObjetoReparacion mObjeto = new TObjetoReparacion();
		try
		{
			mObjeto.setObjeto_(cursor.getString(cursor.getColumnIndex("objeto_")));
			mObjeto.setModelo(cursor.getString(cursor.getColumnIndex("modelo")));
			mObjeto.setNserie(cursor.getString(cursor.getColumnIndex("num_serie")));
			// Any exception here ends the filling at that field because the catch below is
			// empty. The object comes back with only the fields set before the failure.
			mObjeto.setFecha_compra(StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha_compra")), ERPMobile.SQLiteDateFormat, mObjeto.getFecha_compra()));
			mObjeto.setFecha_garantia_ini(StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha_garantia_ini")), ERPMobile.SQLiteDateFormat, mObjeto.getFecha_garantia_ini()));
			mObjeto.setFecha_garantia_fin(StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha_garantia_fin")), ERPMobile.SQLiteDateFormat, mObjeto.getFecha_garantia_fin()));
			mObjeto.setTexto_garantia(cursor.getString(cursor.getColumnIndex("texto_garantia")));
			//cliente
			DSCliente dsCliente = new DSCliente();
			// getInt reads a NULL cliente_ as 0. Each row starts its own client lookup through
			// DSCliente, so loading a list costs one extra lookup per row.
			int cliente_ = cursor.getInt(cursor.getColumnIndex("cliente_"));
			mObjeto.setCliente(dsCliente.loadCliente(cliente_));
			//subcuenta
			if (cursor.getString(cursor.getColumnIndex("subcuenta_")) != null) {
				int subcuenta_ = cursor.getInt(cursor.getColumnIndex("subcuenta_"));
				DSSubcuenta dsSubcuenta = new DSSubcuenta();
				mObjeto.setSubcuenta(dsSubcuenta.loadSubcuenta(cliente_, subcuenta_));
			}
			//datos aseguradora
			mObjeto.setAseg_nombre(cursor.getString(cursor.getColumnIndex("aseguradora_nombre")));
			mObjeto.setAseg_agente(cursor.getString(cursor.getColumnIndex("aseguradora_agente")));
			mObjeto.setAseg_tfn(cursor.getString(cursor.getColumnIndex("aseguradora_tfn")));
			mObjeto.setAseg_fax(cursor.getString(cursor.getColumnIndex("aseguradora_fax")));
			mObjeto.setAseg_email(cursor.getString(cursor.getColumnIndex("aseguradora_email")));
			//modificado
			mObjeto.setModificado(cursor.getInt(cursor.getColumnIndex("modificado")));
		}
		catch (Exception e) {
			
		}
		return mObjeto;
	}
	
	private ContentValues ObjetoToContent(TObjetoReparacion mObjeto)
	{
		ContentValues mColumnMap = new ContentValues();
		try {
			mColumnMap.put("objeto_", mObjeto.getObjeto_());
			mColumnMap.put("modelo", mObjeto.getModelo());
			mColumnMap.put("num_serie", mObjeto.getNserie());
			mColumnMap.put("fecha_compra", formatFecha(mObjeto.getFecha_compra()));
			mColumnMap.put("fecha_garantia_ini", formatFecha(mObjeto.getFecha_garantia_ini()));
			mColumnMap.put("fecha_garantia_fin", formatFecha(mObjeto.getFecha_garantia_fin()));
			mColumnMap.put("texto_garantia", mObjeto.getTexto_garantia());
			// If the client is null, the exception is swallowed. The map is
			// returned without this column and every column after it, so insert and update write
			// only the columns placed before the failure.
			mColumnMap.put("cliente_", mObjeto.getCliente().getCliente_());
			// A missing subaccount is stored as SQL NULL, which matches the NULL test in
			// cursorToObjeto.
			mColumnMap.put("subcuenta_", mObjeto.getSubcuenta() != null ? mObjeto.getSubcuenta().getNumero_() : null);
			mColumnMap.put("aseguradora_nombre", mObjeto.getAseg_nombre());
			mColumnMap.put("aseguradora_agente", mObjeto.getAseg_agente());
			mColumnMap.put("aseguradora_tfn", mObjeto.getAseg_tfn());
			mColumnMap.put("aseguradora_fax", mObjeto.getAseg_fax());
			mColumnMap.put("aseguradora_email", mObjeto.getAseg_email());
			//modificado
			mColumnMap.put("modificado", mObjeto.getModificado());
		}
		catch (Exception e) {
			
		}
		return mColumnMap;
	}
	
	//obtener objetos de un cliente de ERP y guardarlos en local
	public int getObjetosReparacionClienteFromERP(int cliente_)
	{
		// Returns -1 when the server call fails, times out after 60 seconds or returns a null
		// array. Otherwise it returns the count of entries that passed the decision below without
		// an exception.
		int ret = 0;
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetObjetosClienteFromERP(cliente_));
		//ejecutar tarea
		ExecutorService es = Executors.newSingleThreadExecutor();
		// The server call runs on its own thread while this thread blocks in get, so a caller of
		// this method waits up to 60 seconds.
		es.submit(futureTaskDataFromERP);

		try
		{
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			
			for (int i = 0; i < JSONArrayData.size(); i++)
			{
				try
				{
					TJSONObject JSONData = JSONArrayData.getJSONObject(i);
					TObjetoReparacion Objeto = new TObjetoReparacion();
					Objeto.objetoFromJSONObject(JSONData);
					//si se ha podido leer el objeto guardar objeto
					boolean bExiste = existeObjeto(Objeto.getObjeto_());
					if (!bExiste)
						saveObjeto(Objeto);
					else if(bExiste && loadObjeto(Objeto.getObjeto_()).getModificado() == 0)
						updateObjeto(Objeto);
					else {
						String mensaje = "No se ha importado el objeto " + Objeto.getObjeto_() + " del cliente " + String.valueOf(Objeto.getCliente().getCliente_()) + " porque esta modificado en ERPMobile.";
						Log.e("ERPMobile", mensaje);
						ERPMobile.mostrarToastDesdeThread(mensaje);
					}
					// Reached for inserts, updates and skipped entries alike. It is also reached
					// when saveObjeto or updateObjeto return false, because their result is not
					// checked. Example: three entries, one of them skipped, give 3.
					ret += 1;
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando objetos: " , e);
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando objetos" , e);
			ret = -1;
		}
		// Reached on both success and failure, so the executor thread can end once the task is
		// done.
		es.shutdown();
		return ret;
	}
	
	
	//Guardar un objeto nuevo en local
	public boolean saveObjeto(TObjetoReparacion Objeto)
	{
		boolean guardado = true;
		try 
		{
			ContentValues newRegistro = new ContentValues();
			newRegistro = ObjetoToContent(Objeto);
			// insertOrThrow raises on a failed insert, for example a constraint violation, and the
			// catch turns that into false plus a message.
			database.insertOrThrow("rep_objeto", null, newRegistro);			
		}
		catch (Exception e) 
		{
			String mensaje = "Error guardando objeto de reparación: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			Log.e("ERPMobile", "Error guardando objeto de reparación", e);
			guardado = false;
		}
		return guardado;
	}
	
	//cargar un objeto
	public TObjetoReparacion loadObjeto(String sObjeto_)
	{
		// There are three outcomes: a filled object when the key exists, an empty new
		// TObjetoReparacion when it does not, and null on a database error. Callers tell found
		// from not found only by the fields.
		TObjetoReparacion mObjeto = new TObjetoReparacion();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try 
		{
			//cargar la columnMap
			mColumnMap = hashmapObjeto();
			//Leer registro
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String[] columns = null;
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = null;
			String groupBy = null;
			String having = null;
			String table = "rep_objeto";
			queryBuilder.setTables(table);
			// The key goes into the query text as a quoted literal, so it passes through
			// escaparTexto first.
			String where = "objeto_ = '" +  escaparTexto(sObjeto_) + "'";
			queryBuilder.appendWhere(where);			
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(
				database, columns, selection,
				selectionArgs, groupBy, having, sortOrder
			);
			if (cursor.moveToFirst())
			{
				//existe el registro
				mObjeto = cursorToObjeto(cursor);
			}
			cursor.close();
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en DSObejtoReparacion::loadObjeto", e);
			String mensaje = "Error cargando objeto de reparación: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			mObjeto = null;
		}
		return mObjeto;
	}
	
	//cargar un objeto por Nª de Serie
	public TObjetoReparacion loadObjetoPorNumSerie(String sCodigoBarras)
	{
		TObjetoReparacion mObjeto = new TObjetoReparacion();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try 
		{
			//cargar la columnMap
			mColumnMap = hashmapObjeto();
			//Leer registro
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "rep_objeto";
			queryBuilder.setTables(table);
			// Both sides drop the characters - _ space . , / and * before comparing, so serials
			// match whatever separators they carry. Example: the code "AB-12 3" becomes AB123 and
			// matches a stored "AB.123". There is no ORDER BY and only the first row is used, so
			// when several serials are equal after stripping, which one is returned is not
			// defined.
			String where = " replace(replace(replace(replace(replace(replace(replace(num_serie,'-',''),'_',''),' ',''),'.',''),',',''),'/',''),'*','') = " + 
			" replace(replace(replace(replace(replace(replace(replace('" + escaparTexto(sCodigoBarras) + "','-',''),'_',''),' ',''),'.',''),',',''),'/',''),'*','')";
			queryBuilder.appendWhere(where);			
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(
				database, null, null,
				null, null, null, null
			);
			if (cursor.moveToFirst())
			{
				//existe el registro
				mObjeto = cursorToObjeto(cursor);
			}
			cursor.close();
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en DSObejtoReparacion::loadObjetoPorNumSerie", e);
			String mensaje = "Error cargando objeto de reparación: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			mObjeto = null;
		}
		return mObjeto;
	}
	
	//cargar objetos
	public ArrayList<TObjetoReparacion> loadObjetos(int cliente_)
	{
		TObjetoReparacion mObjeto;
		ArrayList<TObjetoReparacion> listaObjetos = new ArrayList<TObjetoReparacion>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try 
		{
			//cargar la columnMap
			mColumnMap = hashmapObjeto();
			//Leer registro
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "rep_objeto";
			queryBuilder.setTables(table);
			// -1 means no client filter. Any other value, including 0, restricts the result to
			// that client.
			String where = "1=1 ";
			if (cliente_ != -1)
				where += " and cliente_ = " + cliente_;
			queryBuilder.appendWhere(where);			
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = "objeto_ ASC";
			Cursor cursor = queryBuilder.query(
				database, null, null,
				null, null, null, orderBy
			);
			// On an empty result the cursor already counts as after the last row, so the loop
			// never runs and an empty list comes back. A database error returns null instead.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				mObjeto = new TObjetoReparacion();
				mObjeto = cursorToObjeto(cursor);
				listaObjetos.add(mObjeto);				
				cursor.moveToNext();				
			}
			cursor.close();
		}
		catch (Exception e) 
		{
			String mensaje = "Error cargando objetos de reparación: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			listaObjetos = null;
		}
		return listaObjetos;
	}
	
	//Cargar todos los objetos de reparación en un ArrayList para un control spinner
	public ArrayList<TObjetoReparacion> getObjetosParaSpinner(String primerElemento)
	{
		// Passing -1 for both client and subaccount turns off all filtering.
		return getObjetosParaSpinner(primerElemento, -1, -1);
	}
	
	//sobrecargamos el procedimiento para mostrar sólo los objetos de un cliente
	public ArrayList<TObjetoReparacion> getObjetosParaSpinner(String primerElemento, int iCliente_, int iSubcuenta_)
	{
		
		ArrayList<TObjetoReparacion> listaObjetos = new ArrayList<TObjetoReparacion>();
		TObjetoReparacion Objeto = new TObjetoReparacion();
		// primerElemento must not be null, because equals is called outside the try. A non-empty
		// value adds a first entry with an empty key and the given text as its model, so the list
		// starts with an entry that carries no key.
		if (!primerElemento.equals("")){
			Objeto = new TObjetoReparacion();
			//cargar primer elemento del spinner
			Objeto.setObjeto_("");
			Objeto.setModelo(primerElemento);			
			listaObjetos.add(Objeto);
		}
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try 
		{
			mColumnMap.put("objeto_", "objeto_");
			mColumnMap.put("modelo", "modelo");
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("subcuenta_", "subcuenta_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String sWhere = "1=1 ";
			// When a client is given, a subaccount id of 0 or below selects rows stored with
			// subcuenta_ -1. Rows whose subcuenta_ is NULL, as ObjetoToContent writes when no
			// subaccount is set, do not match -1. Example: (5, 0) gives cliente_ = 5 and
			// subcuenta_ = -1.
			if (iCliente_ > -1)
			{
				sWhere += " and cliente_ = " + iCliente_;
				if (iSubcuenta_ > 0)
						sWhere += " and subcuenta_ = " + iSubcuenta_;
				else 
						sWhere += " and subcuenta_ = -1";					
				
			}
			queryBuilder.appendWhere(sWhere);
			String tables =	" rep_objeto ";
			queryBuilder.setTables(tables);			
			queryBuilder.setProjectionMap(mColumnMap);			
			String orderBy =	" objeto_ ";
			Cursor cursor = queryBuilder.query(
				database, null, null,
				null, null, null, orderBy
			);			
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				// Only the key and the model are filled; the other fields keep their defaults. On
				// an error, the entries read so far are returned after the first entry.
				Objeto = new TObjetoReparacion();
				Objeto.setObjeto_(cursor.getString(cursor.getColumnIndex("objeto_")));
				Objeto.setModelo(cursor.getString(cursor.getColumnIndex("modelo")));
				listaObjetos.add(Objeto);
				cursor.moveToNext();				
			}
			cursor.close();			
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error cargando objetos de reparación", e);
		}
		return listaObjetos;
	}	
	
	//actualización de objeto
	public boolean updateObjeto(TObjetoReparacion mObjeto)
	{
		boolean guardado = true;
		try 
		{
			ContentValues updateRegistro = new ContentValues();
			updateRegistro = ObjetoToContent(mObjeto);
			//where
			String where = "objeto_ = '" + escaparTexto(mObjeto.getObjeto_()) + "'";			
			String table = "rep_objeto";
			// The count of changed rows is ignored, so true comes back even when no row has this
			// key. Every column from ObjetoToContent is rewritten, including modificado.
			database.update(table, updateRegistro, where, null);
		}
		catch (Exception e) 
		{
			String mensaje = "Error actualizando objeto de reparacion: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			guardado = false;
		}
		return guardado;
	}
	
	//Comprobar si existe un objeto de reparación determinado
	public boolean existeObjeto(String sObjeto_)
	{
		boolean existe = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try 
		{
			mColumnMap.put("objeto_", "objeto_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =	" rep_objeto";
			queryBuilder.setTables(tables);			
			String where = "objeto_ = '" + escaparTexto(sObjeto_) + "'";
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(
				database, null, null,
				null, null, null, null
			);
			// Any matching row counts. A query error reads as "does not exist", which in the
			// import leads to an insert attempt.
			if (cursor.moveToFirst())
			{
				existe = true;			
			}
			cursor.close();
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error comprobando existencia de objeto de reparación", e);
			existe = false;
		}
		return existe;
	}
	
	//enviar objeto a ERP
	public String[] putObjetoToERP(TObjetoReparacion mObjeto)
	{
		// Slot 0 holds the server's return value as text, and slot 1 an error message, empty on
		// success. "-1" in slot 0 marks a failure or a timeout after 60 seconds, with the
		// exception message in slot 1.
		String[] datosRetorno = new String[2]; //0 código alfanumérico, 1 mensaje de error
		FutureTask<String[]> ftObjetoToERP = new FutureTask<String[]>(new ExportarObjeto(mObjeto));
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(ftObjetoToERP);
		try
		{
			datosRetorno = ftObjetoToERP.get(60, TimeUnit.SECONDS);
		}
		catch (Exception e) 
		{
			datosRetorno[0] = "-1";
			datosRetorno[1] = e.getMessage();
		}		
		executorService.shutdown();
		return datosRetorno;
	}
	
	//hayObjetosParaExportar
	public boolean hayObjetosReparacionPorExportar()
	{
		boolean bHayObjetosExportar = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try 
		{
			mColumnMap.put("objeto_", "objeto_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table = "rep_objeto";
			queryBuilder.setTables(table);
			// Only flags 1 and 2 count here, while loadObjetosReparacionAExportar takes every flag
			// above zero. The two agree as long as no other positive value is stored.
			String where = "modificado = 1 or modificado = 2";
			queryBuilder.appendWhere(where);			
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor = queryBuilder.query(
				database, null, null,
				null, null, null, null
			);
			if (cursor.moveToFirst())
				bHayObjetosExportar = true;
			cursor.close();
		}
		catch (Exception e) 
		{
			String mensaje = "Error comprobando objetos de reparación a exportar: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			bHayObjetosExportar = false;
		}
		return bHayObjetosExportar;
	}
	
	//cargar lista de objetos a exportar
	public ArrayList<TObjetoReparacion> loadObjetosReparacionAExportar()
	{
		ArrayList<TObjetoReparacion> alistObjetosReparacion = new ArrayList<TObjetoReparacion>();
		TObjetoReparacion mObjetoReparacion;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try 
		{
			//cargar la columnMap
			mColumnMap = hashmapObjeto();
			//Leer registro
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("rep_objeto");
			// Selects every row with a pending local change, ordered by key, as full objects ready
			// for putObjetoToERP. Returns an empty list when nothing is pending and null on an
			// error.
			queryBuilder.appendWhere("modificado > 0");
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = "objeto_ ASC";
			Cursor cursor = queryBuilder.query(database, null, null,	null, null,  null, orderBy);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				mObjetoReparacion = new TObjetoReparacion();
				mObjetoReparacion = cursorToObjeto(cursor);
				alistObjetosReparacion.add(mObjetoReparacion);				
				cursor.moveToNext();				
			}
			cursor.close();
		}
		catch (Exception e) 
		{
			String mensaje = "Error cargando objetos de reparación para exportar: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			Log.e("ERPMobile", "Error cargando objetos de reparación para exportar", e);
			alistObjetosReparacion = null;
		}
		return alistObjetosReparacion;
		
	}
	
	//eliminar objeto
	public boolean deleteObjeto(TObjetoReparacion mObjeto)
	{
		boolean eliminado = true;
		try
		{
			String where = "objeto_ = '" + escaparTexto(mObjeto.getObjeto_()) + "'";
			String table = "rep_objeto";
			// Deletes by key only. puedeEliminarse is not consulted here, so a caller that needs
			// that check must run it first.
			database.delete(table, where, null);
		}
		catch (Exception e)
		{
			String mensaje = "Error eliminando objeto de reparación" + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			eliminado = false;
		}
		return eliminado;
	}
	
	//peude elimnarse objeto?
	public boolean puedeEliminarse(String sObjeto_)
	{
		// Starts as true, so a key with no row in rep_objeto and no reference in documento counts
		// as deletable. An existing row is deletable only when its modificado is 1, the flag
		// ExportarObjeto sends as a new save. A reference from documento, or any error, makes the
		// result false.
		boolean puedeBorrarse = true;
		try
		{
			//comprobar campo "modificado"
			Cursor cursor = database.rawQuery("select modificado from rep_objeto where objeto_ = '" + escaparTexto(sObjeto_) + "'", null);
			if (cursor.moveToFirst())
				puedeBorrarse = (cursor.getInt(0) == 1 ? true : false);
			cursor.close();
			//buscar si existe en documento un objeto determinado
			Cursor cursor1 = database.rawQuery("select * from documento where objeto_ = '" + escaparTexto(sObjeto_) + "'", null);
			if (cursor1.moveToFirst())
				puedeBorrarse = false;
			cursor1.close();
		}
		catch (Exception e)
		{
			String mensaje = "Error intentado eliminar objeto de reparación: " + e.getMessage();
			ERPMobile.mostrarToastDesdeThread(mensaje);
			puedeBorrarse = false;
		}
		return puedeBorrarse;
	}
	
	//cambiar campo modificado
	public boolean updateModificado(TObjetoReparacion mObjetoReparacion)
	{
		boolean update = true;
		try
		{
			ContentValues updateObjeto = new ContentValues();
			// Writes only the flag, so the export state can change without rewriting the rest of
			// the row.
			updateObjeto.put("modificado", mObjetoReparacion.getModificado());
			String whereObjeto = "objeto_ = '" + escaparTexto(mObjetoReparacion.getObjeto_()) + "'";
			String table = "rep_objeto";
			database.update(table, updateObjeto, whereObjeto, null);
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSObjetoModificado::updateModificado", e);
			update = false;
		}
		return update;
	}
	
	//cursor de objetos filtrados por texto (GLOB) y cliente
	public Cursor getObjetosParaCursorAdapter(String texto, int iCliente)
	{
		// A CursorAdapter needs a column named _id, so the key is returned under that alias as
		// well as under its own name.
		String[] columnas = {"objeto_ as _id", "objeto_", "modelo"};
		String table =	" rep_objeto ";
		String where = " 1=1 ";
		// GLOB is case-sensitive and uses * and ? as wildcards, so texto must carry its own
		// wildcards. The key and the model are upper-cased before matching, so only an upper-case
		// pattern can match them, while num_serie is compared as stored. Example: "*AB*" finds the
		// model "Tab" through UPPER.
		if (!"".equals(texto))
			where += " and (UPPER(objeto_) GLOB '" + escaparTexto(texto) + "' or UPPER(modelo) GLOB '" + escaparTexto(texto) + "' or " +
			"num_serie GLOB '" + escaparTexto(texto) + "') ";
		if (iCliente != -1)
			where += " and cliente_ = " + iCliente; 
		
		Cursor cursor = database.query(table, columnas, where, null, null, null, null);
		// Walking through every row leaves the cursor after the last row. The caller receives it
		// in that state and must move it before reading.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{			
			cursor.moveToNext();				
		}
		return cursor;		
	}
	
	//OBTENER LOS OBJETOS DE UN CLIENTE DESDE EL SERVIDOR
	private static class GetObjetosClienteFromERP implements Callable<TJSONArray>
	{
		private int cliente_;
		
		public GetObjetosClienteFromERP(int cli_)
		{
			cliente_ = cli_;
		}
		
		public TJSONArray call() throws Exception
		{
			Thread.sleep(0);
			String err = "";
			DSProxy.TGesLanERPMobileServerMethods.GetObjetosReparacionClienteJSONReturns ret;
			try {
				try {
				// Uses the device login from ERPMobile and an empty error string; the server's own
				// error comes back in ret.error.
				ret = ERPMobile.ServerMethods.GetObjetosReparacionClienteJSON(ERPMobile.getJSONLoginDevice(), cliente_, err);
				} catch (DBXException e) {
					// A session-expired message gets exactly one more attempt with the same
					// arguments. Any other failure is thrown again as a plain Exception that keeps
					// only the message and not the original type.
					if (e.getMessage().toLowerCase().contains("session has expired")) {
						ret = ERPMobile.ServerMethods.GetObjetosReparacionClienteJSON(ERPMobile.getJSONLoginDevice(), cliente_, err);
					} else {
						throw new Exception(e.getMessage());
					}
				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
				// A non-empty server error becomes an exception, which makes the caller's get fail
				// and the import return -1.
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				}
				TJSONArray JSONArrayData = ret.returnValue;
				int i;
				if (JSONArrayData != null)
					i = JSONArrayData.size();
				// The array may be null, which the import treats as a failure.
				return JSONArrayData;
			}
			catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
	}
	
	//ENVIAR UN OBJETO AL SERVIDOR (alta o modificación según el campo modificado)
	private static class ExportarObjeto implements Callable <String[]>
	{
		private TObjetoReparacion mObjeto;
		
		public ExportarObjeto(TObjetoReparacion ObjetoAux)
		{
			mObjeto = ObjetoAux;
		}
		
		public String[] call() throws Exception
		{
			Thread.sleep(0);
			String[] datosRetorno = new String[2];
			String err = "";
			try
			{
				// modificado 1 sends the object as a new save and 2 sends it as an update. For any
				// other value neither branch runs, and both slots come back null.
				if (mObjeto.getModificado() == 1)
				{
					DSProxy.TGesLanERPMobileServerMethods.SaveObjetoReparacionJSONReturns saveObjetoReturn = ERPMobile.ServerMethods.SaveObjetoReparacionJSON(mObjeto.objetoToJSONObject(), err);
					if (!saveObjetoReturn.error.isEmpty())
						throw new Exception(saveObjetoReturn.error);
					datosRetorno[0] = String.valueOf(saveObjetoReturn.returnValue);
					datosRetorno[1] = "";
				}
				if (mObjeto.getModificado() == 2)
				{
					DSProxy.TGesLanERPMobileServerMethods.UpdateObjetoReparacionJSONReturns updateObjetoReturn = ERPMobile.ServerMethods.UpdateObjetoReparacionJSON(mObjeto.objetoToJSONObject(), err);
					if (!updateObjetoReturn.error.isEmpty())
						throw new Exception(updateObjetoReturn.error);
					datosRetorno[0] = String.valueOf(updateObjetoReturn.returnValue);
					datosRetorno[1] = "";
				}
				return datosRetorno;
			}
			catch (Exception e)
			{
				// The wrapped failure comes out of get as an ExecutionException, which
				// putObjetoToERP turns into "-1" plus a message.
				throw new Exception(e);
			}
		}
	}	
	
}

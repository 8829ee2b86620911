/*
 * Reads and writes per-warehouse stock in the local SQLite database. Article-level rows live in
 * art_almacen and breakdown-level rows in desg_almacen, and the table is chosen by whether
 * desglose_ is zero. saveStock is the single insert path, used by updateStock after it applies a
 * movement and by the two import methods. The import methods fetch JSON arrays from the ERP server
 * on a worker thread and store each record. The public methods share the ERPMobile database handle
 * and report errors through toasts or the log instead of throwing.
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
import com.galriren.clases.TStock;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSStock 
{
	/**
	 * Captured when the instance is created, while the delete statements in the import methods use
	 * ERPMobile.database directly, so the two only coincide if ERPMobile.database is not
	 * reassigned after construction.
	 */
	private SQLiteDatabase database = ERPMobile.database;

	//Escapa un texto para usarlo como literal entre comillas en SQL
	private static String texto(String valor)
	{
		// sqlEscapeString wraps the text in single quotes and doubles any embedded quotes;
		// String.valueOf turns null into the text null, so a null argument becomes the literal
		// 'null' rather than SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(valor));
	}

	/**
	 * Inserts one record: desglose_ zero goes to art_almacen with its location, any other value
	 * goes to desg_almacen with the breakdown id and formatted registration date. With
	 * CONFLICT_IGNORE, a row that violates a table constraint is skipped silently and the method
	 * still returns true; false comes only from a caught exception.
	 */
	public boolean saveStock(TStock Stock)
	{
		boolean guardado=true;
		
		try
		{
			ContentValues nuevoRegistro = new ContentValues();
			
			//Campos habituales
			nuevoRegistro.put("almacen_", Stock.getAlmacen_());
			nuevoRegistro.put("articulo_", Stock.getArticulo_()); 
			nuevoRegistro.put("stock", Stock.getStock());
			
			if (Stock.getDesglose_()==0){
				nuevoRegistro.put("ubicacion", Stock.getUbicacion());
				database.insertWithOnConflict("art_almacen", null, nuevoRegistro, SQLiteDatabase.CONFLICT_IGNORE);
			} else {
				//campos variantes
				nuevoRegistro.put("desglose_", Stock.getDesglose_());
				nuevoRegistro.put("fecha_alta", ERPMobile.SQLiteDateFormat.format(Stock.getFecha_alta()));
				database.insertWithOnConflict("desg_almacen", null, nuevoRegistro, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		catch (Exception err)
		{
			ERPMobile.mostrarToastDesdeThread("Error guardando stock de desglose: " + err.getMessage());
			guardado=false;
		}
		
		return guardado;
	}

	
	/**
	 * Subtracts movimiento from the stored quantity, so a positive movement lowers stock and a
	 * negative one raises it. The art_almacen row is adjusted first, and the desg_almacen row is
	 * adjusted too only when desglose_ is positive. The new value is computed in Java from a prior
	 * read, so the read and the write are separate statements.
	 */
	public boolean updateStock(String almacen_, String articulo_, int desglose_, double movimiento)
	{
		boolean update=true;
		
		try
		{
			int iResultado;
			String table,where;
			ContentValues updateRegisto;
			//Se carga el stock actual
			TStock StockActual=this.loadStock(almacen_, articulo_);

			
			//Se obtiene el stock actual
			updateRegisto = new ContentValues();
			// Example: stored 10 with movimiento 3 writes 7; movimiento -2 writes 12.
			updateRegisto.put("stock", StockActual.getStock()-movimiento);

			table="art_almacen";
			where="almacen_ = " 
					+ texto(almacen_) + " and articulo_ = " + texto(articulo_);
			iResultado=database.update(table, updateRegisto, where, null);
			// saveStock picks the table from StockActual's desglose_, which loadStock does not
			// set.
			if (iResultado==0) //Si no existía la línea había que haber guardado el stock calculado en lugar de sumarle/restarle el movimiento
			{
				StockActual.setAlmacen_(almacen_);
				StockActual.setArticulo_(articulo_);
				StockActual.setStock(movimiento*-1);
				this.saveStock(StockActual);
			}
			
			//Si se ha trabajado con desgloses
			if (desglose_>0){
				//Se obtiene el stock actual
				TStock StockDesgloseActual=this.loadStockDesglose(almacen_, articulo_, desglose_);

				if (StockDesgloseActual!=null){
					updateRegisto = new ContentValues();
					updateRegisto.put("stock", StockDesgloseActual.getStock()-movimiento);
					table="desg_almacen";
					where="almacen_ = " + texto(almacen_) + " and articulo_ = " + texto(articulo_) + " and desglose_ = " + String.valueOf(desglose_);
					iResultado=database.update(table, updateRegisto, where, null);
					if (iResultado==0) //Si no existía la línea había que haber guardado el stock calculado en lugar de sumarle/restarle el movimiento
					{
						// The article object is reused here; setting desglose_ makes saveStock
						// insert into desg_almacen. An example movement of 3 stores -3 as the new
						// breakdown quantity.
						StockActual.setAlmacen_(almacen_);
						StockActual.setArticulo_(articulo_);
						StockActual.setDesglose_(desglose_);
						StockActual.setStock(-1*movimiento);
						this.saveStock(StockActual);
					}
				}
				
			}

		}
		catch (Exception err)
		{
			ERPMobile.mostrarToastDesdeThread("Error actualizando stock de artículo " + articulo_ + " en almacen " + almacen_ + " : " + err.getMessage());
			update=false;
		}
		
		return update;		
	}

	//Carga un registro de stock de un almacen / artículo / desglose
	public TStock loadStockDesglose(String almacen_, String articulo_, int desglose_)
	{
		TStock Stock = new TStock();
		HashMap<String, String> mColumnMap = new HashMap<String, String>(); 
		String table;

		try
		{
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("desglose_", "desglose_");
			mColumnMap.put("stock", "stock");
			mColumnMap.put("fecha_alta", "fecha_alta");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			table=" desg_almacen "; 
			queryBuilder.setTables(table);
			queryBuilder.appendWhere("almacen_ = " + texto(almacen_) + " and articulo_ = " + texto(articulo_) + " and desglose_ = " + desglose_);
			queryBuilder.setProjectionMap(mColumnMap);

			// With projectionIn null, SQLiteQueryBuilder selects every value of the projection
			// map, so the map alone decides which columns the cursor holds.
			Cursor cursor = queryBuilder.query(
					database,
					null, //projectionIn
					null, //selection
					null,//selectionArgs
					null, // null groupBy
					null, // having
					null); // sortOrder

			if (cursor.moveToFirst()){
				Stock.setAlmacen_(almacen_);
				Stock.setArticulo_(articulo_);
				Stock.setDesglose_(desglose_);
				Stock.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));
				// fecha_alta is parsed only when the column is not null, otherwise the object
				// keeps its default date.
				if (cursor.getString(cursor.getColumnIndex("fecha_alta")) != null) {Stock.setFecha_alta(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_alta"))));};
			}
			cursor.close();
			
		}catch (Exception err)
		{
			Log.e("ERPMobile", "Error cargando stock del desglose", err);
			ERPMobile.mostrarToastDesdeThread("Error cargando stock del desglose: "+err.getMessage());
			Stock=null;
		}
		
		return Stock;
	}


	//Carga un registro de stock de un almacen / articulo
	public TStock loadStock(String almacen_, String articulo_)
	{
		TStock Stock = new TStock();
		HashMap<String, String> mColumnMap = new HashMap<String, String>(); 
		String table;

		try
		{
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("stock", "stock");
			mColumnMap.put("ubicacion", "ubicacion");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			table=" art_almacen "; 
			queryBuilder.setTables(table);
			queryBuilder.appendWhere("almacen_ = " + texto(almacen_) + " and articulo_ = " + texto(articulo_));
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database,
					null, //projectionIn
					null, //selection
					null,//selectionArgs
					null, // null groupBy
					null, // having
					null); // sortOrder

			if (cursor.moveToFirst()){
				Stock.setAlmacen_(almacen_);
				Stock.setArticulo_(articulo_);
				Stock.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));
				Stock.setUbicacion(cursor.getString(cursor.getColumnIndex("ubicacion")));
			}
			cursor.close();
			
		}catch (Exception err)
		{
			Log.e("ERPMobile", "Error cargando stock", err);
			ERPMobile.mostrarToastDesdeThread("Error cargando stock del artículo: "+err.getMessage());
			Stock=null;
		}
		
		return Stock;
	}

	//Muestra la lista de stocks de un artículo en distintos almacenes
	public ArrayList<HashMap<String, String>> loadStocksArticulo(String articulo_)
	{
		ArrayList<HashMap<String, String>> listaStocks = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>(); 
		String table;

		try
		{
			// The map values alias the qualified columns back to plain names so getColumnIndex
			// below finds almacen_ and nombre.
			mColumnMap.put("aa.almacen_", "aa.almacen_ as almacen_");
			mColumnMap.put("a.nombre", "a.nombre as nombre");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("stock", "stock");
			mColumnMap.put("ubicacion", "ubicacion");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			table=" art_almacen aa INNER JOIN almacen a " 
					+ " ON a.almacen_ = aa.almacen_ ";
					 
			queryBuilder.setTables(table);
			queryBuilder.appendWhere("aa.articulo_ = " + texto(articulo_));
			queryBuilder.setProjectionMap(mColumnMap);

			final String orderBy = " almacen_ ASC ";
			Cursor cursor = queryBuilder.query(
					database,
					null, //projectionIn
					null, //selection
					null,//selectionArgs
					null, // null groupBy
					null, // having
					orderBy);

			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and an empty list is returned.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false){
				HashMap<String,String> item = new HashMap<String,String>();
				item.put("almacen_", cursor.getString(cursor.getColumnIndex("almacen_")));
				item.put("nombre", cursor.getString(cursor.getColumnIndex("nombre")));
				item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
				item.put("stock", cursor.getString(cursor.getColumnIndex("stock")));
				item.put("ubicacion", cursor.getString(cursor.getColumnIndex("ubicacion")));
	             listaStocks.add(item);
	             cursor.moveToNext();
			}
			cursor.close();
			
		}catch (Exception err)
		{
			Log.e("ERPMobile", "Error cargando stock del articulo", err);
			ERPMobile.mostrarToastDesdeThread("Error cargando stocks de artículo: "+err.getMessage());
			listaStocks=null;
		}
		
		return listaStocks;
	}

	
	

	//Muestra la lista de stocks de un artículo de variantes de un almacen
	public ArrayList<HashMap<String, String>> loadStocksDesglosesArticulo(String articulo_, String almacen_)
	{
		ArrayList<HashMap<String, String>> listaStocks = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>(); 

		String sTable;
		String sWhere;
		try
		{
			
			// Prefixed aliases keep the joined columns distinct, and the loop reads them only by
			// these alias names.
			mColumnMap.put("da.desglose_", "da.desglose_ as da_desglose_");
			mColumnMap.put("da.stock", "da.stock as da_stock");
			mColumnMap.put("dpv.propiedad_", "dpv.propiedad_ as dpv_propiedad_");
			mColumnMap.put("p.nombre", "p.nombre as p_nombre");
			mColumnMap.put("vp.descripcion", "vp.descripcion as vp_descripcion");
			mColumnMap.put("dpv.valor_", "dpv.valor_ as dpv_valor_");
			mColumnMap.put("p.valoresfechacaducidad", "p.valoresfechacaducidad as p_valoresfechacaducidad");
			mColumnMap.put("d.fechacad", "d.fechacad as d_fechacad");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			sTable=" desg_almacen da ";
			sTable= sTable + " LEFT JOIN desglose d ON d.desglose_ = da.desglose_ AND d.articulo_=da.articulo_";
			sTable= sTable + " LEFT JOIN almacen a ON a.almacen_ = da.almacen_ ";
			sTable= sTable + " LEFT JOIN desg_prop_val dpv on da.articulo_=dpv.articulo_ and da.desglose_=dpv.desglose_ ";
			sTable= sTable + " LEFT JOIN valor_prop vp on vp.propiedad_=dpv.propiedad_ and vp.valor=dpv.valor_ ";
			sTable= sTable + " LEFT JOIN propiedad p on p.propiedad_=vp.propiedad_ ";

			
			queryBuilder.setTables(sTable);

			sWhere="da.articulo_ = " + texto(articulo_) + " and da.almacen_ = " + texto(almacen_);
			
			// The preference defaults to true, so unless it is turned off only breakdowns with
			// positive stock are listed.
			boolean soloDesglosesConStock = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_ocultar_desgloses_sin_stock), true);
			if (soloDesglosesConStock)
				sWhere=sWhere + " and stock>0 ";
			queryBuilder.appendWhere(sWhere);
			
			queryBuilder.setProjectionMap(mColumnMap);

			final String orderBy = " da.desglose_ ASC, dpv.propiedad_ ASC";
			Cursor cursor = queryBuilder.query(
					database,
					null, //projectionIn
					null, //selection
					null,//selectionArgs
					null, // null groupBy
					null, // having
					orderBy);
			
			// sNombreDesglose accumulates across all rows of one breakdown and is cleared only
			// after that breakdown's entry is added.
			String sNombreDesglose="";
			int iDesgloseAnt=0;
			int iDesgloseNext=0;
			Date dFechaCad;
			String sStock="";
			cursor.moveToFirst();
			// Example: breakdown 7 with property rows (Color, Red) and (Size, M) yields the name
			// "Color Red; Size M; " and the stock read from the last of its rows.
			while (cursor.isAfterLast() == false){
				HashMap<String,String> item = new HashMap<String,String>();
            	//si llego al fin o cambiamos de desglose
            	iDesgloseAnt=cursor.getInt(cursor.getColumnIndex("da_desglose_"));
				
            	sNombreDesglose=sNombreDesglose + cursor.getString(cursor.getColumnIndex("p_nombre")) + " ";
            	sNombreDesglose=sNombreDesglose + cursor.getString(cursor.getColumnIndex("vp_descripcion"));
				// Only properties flagged with valoresfechacaducidad 1 append the breakdown's
				// expiry date, and a date equal to ERPMobile.FECHA_BLANCO is left out.
				if (cursor.getInt(cursor.getColumnIndex("p_valoresfechacaducidad")) == 1){
					dFechaCad =  ERPMobile.SQLiteSimpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("d_fechacad")));
		    		if (!dFechaCad.equals(ERPMobile.FECHA_BLANCO))
		    		{
		    			sNombreDesglose = sNombreDesglose + " " + ERPMobile.dateFormatCaducidad.format(dFechaCad);
		    		}
            	}
				
				sNombreDesglose=sNombreDesglose + "; ";
				sStock=cursor.getString(cursor.getColumnIndex("da_stock"));
				// The cursor is advanced before emitting so the next row's breakdown id can be
				// compared with the current one.
				cursor.moveToNext();
				
				// -1 marks the end of the cursor, so the last group is emitted unless its own id
				// is -1.
				iDesgloseNext=-1;
				if (cursor.isAfterLast()==false)
					iDesgloseNext=cursor.getInt(cursor.getColumnIndex("da_desglose_"));

				//Mientras sea el mismo desglose, paso al siguiente
				if (iDesgloseAnt==iDesgloseNext)
					continue;
				
            	//meto en la colección el nombre del desglo anterior porque ya ha cambiado (o se acabó!)
            	item.put("nombre_desglose", sNombreDesglose);
            	item.put("stock", sStock);
    			listaStocks.add(item);
    			
    			sNombreDesglose="";
			}
			cursor.close();
			
		}catch (Exception err)
		{
			Log.e("ERPMobile", "Error cargando stock de desgloses de artículo", err);
			ERPMobile.mostrarToastDesdeThread("Error cargando stocks de desgloses de artículo: "+err.getMessage());
			listaStocks=new ArrayList<HashMap<String, String>>();
		}
		
		return listaStocks;

	}

	// region RECUPERACION DE STOCKS DE DESGLOSES
	public int getDesgAlmacenFromERP(String sTipoDesglose, Date dFechaDesde, String sFamilia, int iIteracion, boolean bEliminarArticulos)
	{
		int ret=0;
		
	    //Se crea la tarea asíncrona
		FutureTask<TJSONArray> futureTaskDataFromERP =
	            new FutureTask<TJSONArray>(new GetDesgAlmacenFromERP(sTipoDesglose, dFechaDesde, sFamilia, iIteracion));
	    ExecutorService es = Executors.newSingleThreadExecutor();
	    es.submit(futureTaskDataFromERP);
	    try 
	    {
	        // pedimos el stock al datasnap
	        TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS); //espero un tiempo máximo de 60 segundos
	        
	        //Sacamos los stock del JSON y los guardamos en la tabla de stocks
	        TJSONObject JSONObjeto;
		    TStock Stock;
		    database.beginTransaction();
		    try {
	        // Each record has its own try so one bad entry does not abort the loop; the
	        // transaction is committed only if the loop completes, and endTransaction in finally
	        // rolls back otherwise.
	        for (int i=0;i<JSONArrayData.size();i++){
	        	try{
			        JSONObjeto=JSONArrayData.getJSONObject(i);
			        Stock=new TStock();
			        Stock.stockFromJSONObject(JSONObjeto);
			        
			        //antes de guardar, eliminar los granes
			        if (!bEliminarArticulos){
				        if (Stock.getDesglose_()==0)
				        	ERPMobile.database.execSQL("DELETE FROM ART_ALMACEN where almacen_ = " + texto(Stock.getAlmacen_())+" and articulo_ = "+texto(Stock.getArticulo_())+";");
				        else
				        	ERPMobile.database.execSQL("DELETE FROM DESG_ALMACEN where almacen_ = " + texto(Stock.getAlmacen_())+" and articulo_ = "+texto(Stock.getArticulo_())+" and desglose_ = "+Stock.getDesglose_()+";");
			        }

			        {
			        	this.saveStock(Stock);
			        	ret=ret+1;
			        }
		    	} catch (Exception err) {
		    		Log.e("ERPMobile", "Error almacenando stocks de desgloses: " + err.getMessage());;
		    	}
	        }
	        database.setTransactionSuccessful();
		    } finally {
	        database.endTransaction();
		    }
	    }
	    catch (Exception e) //ExecutionException, InterruptedException
	    {
    		Log.e("ERPMobile", "Error importando stocks de desgloses: " + e.getMessage());
			ret=-1;
	    } 
	    es.shutdown();
	    return ret;

	    
	}
	
	/**
	 * Runs on the executor thread and sends the family, breakdown type and iteration as a JSON
	 * object, together with the start date, to the server, returning its JSON array. A
	 * DBXException mentioning an expired session is retried once. Any other failure, or a
	 * non-empty error field in the reply, is rethrown as a plain Exception carrying only the
	 * message.
	 */
	private static class GetDesgAlmacenFromERP implements Callable<TJSONArray> 
	{
		private String sTipoDesglose;
		private Date dDesgloseDesde;
		private String sFamilia;
		private int iIteracion;
        public GetDesgAlmacenFromERP(String tipo_desglose, Date desde_fecha, String sFamiliaAux, int iIteracionAux) 
        {
        	this.sTipoDesglose = tipo_desglose;
        	this.dDesgloseDesde = desde_fecha;
			this.sFamilia = sFamiliaAux;
			this.iIteracion = iIteracionAux;
        }
        @Override
        public	TJSONArray call() throws Exception
        {
        	String err;
		    Thread.sleep(0);

		   	try
		   	{
		   		err = "";
		   		TJSONArray JSONArrayData;
		   		TJSONObject JSONDatos = new TJSONObject();
		   		JSONDatos.addPairs("FIELD_FAMILIA", sFamilia);
		   		JSONDatos.addPairs("FIELD_TIPO_DESGLOSE", this.sTipoDesglose);
		   		JSONDatos.addPairs("FIELD_ITER", this.iIteracion);
		   		
		   		DSProxy.TGesLanERPMobileServerMethods.GetDesglosesAlmacenJSON_V4Returns ret;  
		   		try
		   		{
		   			ret=ERPMobile.ServerMethods.GetDesglosesAlmacenJSON_V4(ERPMobile.getJSONLoginDevice(),JSONDatos,dDesgloseDesde,err);
		   		}
		   		catch (DBXException e)
		   		{
		   			try
		   			{
		   				// A failure of the retry is not retried again; it is caught just below and
		   				// rethrown as a plain Exception.
		   				if (e.getMessage().toLowerCase().contains("session has expired"))
		   				{
		   					//Ejecutar de de nuevo
							ret=ERPMobile.ServerMethods.GetDesglosesAlmacenJSON_V4(ERPMobile.getJSONLoginDevice(),JSONDatos,dDesgloseDesde,err);
		   				}
		   				else
		   				{
		   					throw new Exception(e.getMessage());
		   				}
		   			}
		   			catch (Exception ex)
		   			{
		   				throw new Exception(ex.getMessage());
		   			}
		   		}

		   			if (!ret.error.isEmpty())
		   				throw new Exception(ret.error);
		   			JSONArrayData = ret.returnValue;
		   			if (JSONArrayData != null)
		   				JSONArrayData.size();

		   			return JSONArrayData;
			}
			catch (Exception e) 
			{
				throw new Exception(e.getMessage());
			}
        }
	}
	// endregion

	// region RECUPERACION DE STOCKS DE ARTICULOS
	public int getArtAlmacenFromERP(String art_ini, String art_fin, String art_almacenes, String art_familia, int iIteracion, boolean bEliminarArticulos)
	{
		int ret=0;

		//Se crea la tarea asíncrona
		FutureTask<TJSONArray> futureTaskDataFromERP =
				new FutureTask<TJSONArray>(new GetArtAlmacenFromERP(art_ini, art_fin, art_almacenes, art_familia, iIteracion));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		try
		{
			// pedimos el stock al datasnap
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS); //espero un tiempo máximo de 60 segundos

			//Sacamos los stock del JSON y los guardamos en la tabla de stocks
			TJSONObject JSONObjeto;
			TStock Artstock;

			for (int i=0;i<JSONArrayData.size();i++){
				try{
					JSONObjeto=JSONArrayData.getJSONObject(i);
					Artstock=new TStock();
					Artstock.stockFromJSONObject(JSONObjeto);

					//antes de guardar, eliminar los granes
					if (!bEliminarArticulos)
					{
						if (Artstock.getDesglose_()==0)
							ERPMobile.database.execSQL("DELETE FROM ART_ALMACEN where almacen_ = " + texto(Artstock.getAlmacen_())+" and articulo_ = "+texto(Artstock.getArticulo_())+";");
						else
							ERPMobile.database.execSQL("DELETE FROM DESG_ALMACEN where almacen_ = " + texto(Artstock.getAlmacen_())+" and articulo_ = "+texto(Artstock.getArticulo_())+" and desglose_ = "+Artstock.getDesglose_()+";");
					}

					{
						saveStock(Artstock);
						ret=ret+1;
					}
				} catch (Exception err) {
					Log.e("ERPMobile", "Error almacenando stocks de articulos: " + err.getMessage());;
				}
			}
		}
		catch (Exception e) //ExecutionException, InterruptedException
		{
			Log.e("ERPMobile", "Error importando stocks de articulos: " + e.getMessage());
			ret=-1;
		}
		es.shutdown();
		return ret;


	}

	/**
	 * Same request pattern and single expired-session retry as GetDesgAlmacenFromERP, calling the
	 * article stock method and passing the iteration as a separate argument.
	 */
	private static class GetArtAlmacenFromERP implements Callable<TJSONArray>
	{
		private String articuloAlm_ini;
		private String articuloAlm_fin;
		private String articuloAlm_familia;
		private String articuloAlm_almacenes;

		private int iIteracion;
		public GetArtAlmacenFromERP(String art_ini, String art_fin, String art_almacenes, String art_familia,int iIteracionAux)
		{
			this.articuloAlm_ini = art_ini;
			this.articuloAlm_fin = art_fin;
			this.articuloAlm_familia = art_familia;
			this.articuloAlm_almacenes = art_almacenes;
			this.iIteracion = iIteracionAux;
		}
		@Override
		public	TJSONArray call() throws Exception
		{
			String err;
			Thread.sleep(0);

			err = "";
			TJSONArray JSONArrayData;
			try
			{
				DSProxy.TGesLanERPMobileServerMethods.GetStockArticulosAlmacenJSON_V2Returns ret;
				try
				{
					// Every filter string is sent with a leading '^', and string concatenation
					// turns a null filter into the text ^null.
					ret=ERPMobile.ServerMethods.GetStockArticulosAlmacenJSON_V2(ERPMobile.getJSONLoginDevice(),"^"+articuloAlm_ini,"^"+articuloAlm_fin,"^"+articuloAlm_familia,"^"+articuloAlm_almacenes,iIteracion,err);
				}
				catch (DBXException e)
				{
					try
					{
						if (e.getMessage().toLowerCase().contains("session has expired"))
						{
							//Ejecutar de de nuevo
							ret=ERPMobile.ServerMethods.GetStockArticulosAlmacenJSON_V2(ERPMobile.getJSONLoginDevice(),"^"+articuloAlm_ini,"^"+articuloAlm_fin,"^"+articuloAlm_familia,"^"+articuloAlm_almacenes,iIteracion,err);
						}
						else
						{
							throw new Exception(e.getMessage());
						}
					}
					catch (Exception ex)
					{
						throw new Exception(ex.getMessage());
					}
				}

				// A reply with a non-empty error field is turned into an exception so the caller's
				// get fails and the import returns -1.
				if (!ret.error.isEmpty())
					throw new Exception(ret.error);
				JSONArrayData = ret.returnValue;
				if (JSONArrayData != null)
					JSONArrayData.size();

			}
			catch (Exception e)
			{
				throw new Exception(e.getMessage());
			}
			return JSONArrayData;
		}
	}
	// endregion

}

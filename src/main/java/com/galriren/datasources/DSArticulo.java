/*
 * Keeps the local SQLite article tables and the screens that read them in step. It builds
 * filtered, paged article lists as maps of display strings, loads and saves single articles with
 * their related records, and imports articles, article properties and images from the ERP server.
 * The list queries share one pattern: a projection map, LEFT JOINs assembled as text, positional
 * arguments collected in the same order as their placeholders, and an optional LIMIT that fetches
 * one extra row to detect the last page. Server calls run as Callables on a single-thread executor
 * while the caller waits, and their replies are written through saveArticulo or direct inserts.
 * Most methods log errors and return null, false, -1 or an error string instead of throwing.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanronia.javaandroid.Base64;
import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TStream;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.erp.R;
import com.galriren.utils.Paginador;
import com.galriren.utils.SpinnerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSArticulo {
	/**
	 * Taken from the shared ERPMobile handle when the object is built; every query here reads
	 * through this field, so a later change to ERPMobile.database is not seen unless setDatabase
	 * is called.
	 */
	private SQLiteDatabase database = ERPMobile.database;
	
	/**
	 * Replaces the handle for all later calls on this instance, including saveArticulo and
	 * getArtPropFromERP; the DELETE statements in getArticulosFromERP still go through
	 * ERPMobile.database.
	 */
	public void setDatabase (SQLiteDatabase databaseAux) {
		this.database = databaseAux;
	}
	
	/**
	 * Unpaged defaults: page 0 turns the LIMIT off, sort key 1 orders by article code ascending,
	 * and there is no paginator and no text filter.
	 */
	public ArrayList<HashMap<String, String>> getArticulosVendidosACliente(int cliente_, String sFamilia, String sSubfamilia, String sTarifa){
		return getArticulosVendidosACliente(cliente_, sFamilia, sSubfamilia, sTarifa, 0, 1, true, null, "");
	}
	/**
	 * Lists distinct articles that appear on document lines of cliente_'s documents, one map of
	 * display strings per article. iCurrentPage is 1-based; 0 or less returns every row. Returns
	 * null if building the query, running it or reading a row fails, so callers must check for
	 * null rather than expect a partial list.
	 */
	public ArrayList<HashMap<String, String>> getArticulosVendidosACliente(int cliente_, String sFamilia, String sSubfamilia, String sTarifa, int iCurrentPage, int iOrdenCampo, boolean bOrdenASC, Paginador mPaginador, String sTextoFiltrar){
		ArrayList<HashMap<String, String>> listaArticulos = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mColumnMap;
		// Projection map keys are the column expressions callers may ask for; the values are the
		// SQL actually emitted, each aliased to the short name that getColumnIndex looks up in the
		// row loop.
		mColumnMap = new HashMap<String, String>();
		Cursor cursor = null;
		// Worked out once because it decides, for every row, whether the queried rate is shown
		// even when the article has no price in it.
		boolean bIsTarifaDefecto = TTarifaArticulo.isTarifaDefecto(sTarifa);
		// Parámetros de la consulta, en el orden en que aparecen en ella
		ArrayList<String> args = new ArrayList<String>();
		
		try{
			mColumnMap.put("a.articulo_", "a.articulo_ as articulo_");
			mColumnMap.put("a.nombre", "a.nombre as nombre");
			mColumnMap.put("a.alias", "a.alias as alias");
			mColumnMap.put("a.familia_", "a.familia_ as familia_");
			mColumnMap.put("sf.subfamilia_", "sf.subfamilia_ as subfamilia_");
			mColumnMap.put("tad.tarifa", "tad.tarifa as tarifa");
			mColumnMap.put("COALESCE(ta.descripcion, '')", "COALESCE(ta.descripcion, '') as tarifa_descripcion");
			mColumnMap.put("COALESCE(tad_uno.tarifa, 0)", "COALESCE(tad_uno.tarifa, 0) as tarifa_uno");
			mColumnMap.put("c.incremento", "c.incremento as incremento");
			mColumnMap.put("i.iva", "i.iva as iva");
			mColumnMap.put("a.fechaalta", "a.fechaalta as fechaalta");
			mColumnMap.put("a.fechabaja", "a.fechabaja as fechabaja");
			mColumnMap.put("a.dto_material_rep", "a.dto_material_rep as dto_material_rep");
			mColumnMap.put("a.marca_", "a.marca_ as marca_");
			// The offer column depends on the current settings and clock; see subconsultaOfertas
			// for its -1, 0 or offer-code values.
			mColumnMap.put("o_tiene_oferta", subconsultaOfertas());
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// Starting from sale lines means only articles actually sold appear. The document join
			// supplies the client, and the client row supplies incremento and, for rate '0', the
			// client's own rate.
			String table = " lineadocumento ld" +
                            "  LEFT JOIN documento d ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_" +
                            "  LEFT JOIN articulo a ON a.articulo_=ld.articulo_" +
                            "  LEFT JOIN subfamilia sf on sf.subfamilia_=a.subfamilia_" +
                            "  LEFT JOIN cliente c on c.cliente_=d.cliente_" + 
                            "  LEFT JOIN iva i on i.iva_=a.iva_";
                            
            // A non-zero rate is joined explicitly through two placeholders. Their arguments go
            // into args before any WHERE argument because the JOIN text comes before the WHERE
            // clause in the SQL and binding is purely positional.
            if (!"0".equals(sTarifa)){
            	table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_= ? and tad.articulo_=a.articulo_ and coalesce(tad.desglose_, 0)=0";
            	table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = ?";	
            	args.add(String.valueOf(sTarifa));
            	args.add(String.valueOf(sTarifa));
            	// tad_uno always joins rate '1', which is the fallback price shown when the
            	// article has no price in the requested rate.
            	table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
            } else{
            	// With rate '0' and a real client, the client's assigned rate takes the place of
            	// an explicit one, both for the price and for its description.
            	if (cliente_ > 0){
            		table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_=c.tarifa_articulo_ and tad.articulo_=a.articulo_ and coalesce(tad.desglose_, 0)=0";
            		table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = c.tarifa_articulo_";
            		table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
            	} else{
                	table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_= '0' and coalesce(tad.desglose_, 0)=0";
                	table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = '0'";
                	table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
                	}
            	}
            
            // The table string is now complete; no more JOIN placeholders may be added after this
            // point, or the argument order would no longer match.
            queryBuilder.setTables(table);

			// The client id is an int and is concatenated rather than bound; it keeps only lines
			// of that client's documents.
			String where = "d.cliente_ = " + cliente_;

			// An empty family or subfamily means no filter; a null string would throw here and
			// make the method return null.
			if (!sFamilia.isEmpty()){
				where = where + " and a.familia_ = ? ";
				args.add(sFamilia);
			}
			if (!sSubfamilia.isEmpty()){
				where = where + " and sf.subfamilia_ = ? ";
				args.add(sSubfamilia);
			}
            where = where + " and a.articulo_ not like '^%' ";
			

			// Each space-separated word adds its own AND group matching code, name or alias, so
			// every word must appear in one of them. For "tornillo m8" two groups and six '%word%'
			// arguments are appended. Consecutive spaces produce empty words whose '%%' pattern
			// matches any non-null value.
			if (!sTextoFiltrar.isEmpty()){
    			String[] sBuscarSplit = sTextoFiltrar.split(" ");
    			for (int i=0; i<sBuscarSplit.length; i++){
    				where = where + "and (";
    				where = where + "a.articulo_ like ? ";
    				where = where + "or a.nombre like ? ";
    				where = where + "or a.alias like ? ";
    				where = where + ")";
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    			}
			}
			
            // The finished clause, including the exclusion of codes that begin with '^', becomes
            // the whole WHERE because query() below gets a null selection.
            queryBuilder.appendWhere(where);
            
            // With a null projection passed to query(), the builder selects every value in this
            // map, so all aliases read in the loop must be present here.
            queryBuilder.setProjectionMap(mColumnMap);
            
            // One row comes out per sale line, so an article sold many times would repeat;
            // DISTINCT collapses those rows as long as every projected value is identical across
            // them.
            queryBuilder.setDistinct(true);

            String sOrderBy;
            String sOrdenCampo;
            sOrdenCampo = "a.articulo_ ";
            // Only 2 selects the name; any other value, including the default 1, keeps the sort on
            // the article code. Case 2 falls through into default, which only breaks.
            switch(iOrdenCampo){
            	case 2:
            		sOrdenCampo = "a.nombre ";
                default:
                	break;
            }
            
            // The direction is appended to whichever field was chosen, for example "a.nombre
            // DESC".
            sOrdenCampo = sOrdenCampo + (bOrdenASC?"ASC":"DESC"); 
            
            // Paging example: with a page size of 20, page 3 skips (3-1)*20 = 40 rows and asks for
            // 21. The extra row is never shown; it only tells the paginator that another page
            // exists.
            int iLimiteArticulosPagina = ERPMobile.iPageSizeItems;
            int iOmitirElementos;
            String sLimit = "";
            if (iCurrentPage > 0){
            	iOmitirElementos = (iCurrentPage-1) * iLimiteArticulosPagina;
            	sLimit = String.valueOf(iOmitirElementos) + "," + String.valueOf(iLimiteArticulosPagina+1);
            }else{
            	// Without paging, sLimit stays empty so the SQL has no LIMIT, and the loop bound
            	// is set so high that reading only stops at the end of the cursor.
            	iLimiteArticulosPagina = 999999999;
            }
            
            sOrderBy = sOrdenCampo;

             
			// Tables, WHERE and projection all come from the builder; only the arguments, order
			// and limit are passed here.
			cursor = queryBuilder.query(this.database, null, null, args.toArray(new String[0]), null, null, sOrderBy, sLimit);
            
			HashMap<String, String> item;
			String sSubfamiliaArt_;
			String sArticulo_;
			int iOferta;
			
			// On an empty result moveToFirst fails and isAfterLast is true, so the loop adds
			// nothing and an empty list is returned.
			cursor.moveToFirst();
			
			int iItemCount = 0;
			boolean bHayTarifaEspecifica;
			double dIncremento;
			// Stops after a full page, leaving the look-ahead row unread.
			while ((iItemCount < iLimiteArticulosPagina) && (!cursor.isAfterLast()))
			{
				item = new HashMap<String, String>();
				sArticulo_ = cursor.getString(cursor.getColumnIndex("articulo_"));
				
				item.put("articulo_", sArticulo_);
				item.put("nombre", cursor.getString(cursor.getColumnIndex("nombre")));
				item.put("familia_", cursor.getString(cursor.getColumnIndex("familia_")));
				sSubfamiliaArt_ = cursor.getString(cursor.getColumnIndex("subfamilia_"));
				item.put("subfamilia_", sSubfamiliaArt_);
				
				cursor.getString(cursor.getColumnIndex("marca_"));
				
				// A NULL incremento, for example when the client row is missing, reads as 0 and
				// leaves the price unmarked.
				dIncremento = cursor.getDouble(cursor.getColumnIndex("incremento"));
				
				// Si el artículo tiene precio en la tarifa consultada (o es la tarifa por defecto) se muestra ese precio;
				// si no, el de la tarifa 1, salvo que la tarifa consultada sea la "0", en cuyo caso se deja en blanco.
				bHayTarifaEspecifica = (cursor.getType(cursor.getColumnIndex("tarifa")) != Cursor.FIELD_TYPE_NULL);
				// The default rate shows its own price even when that price is NULL, which
				// getTarifaFromCursor then formats as 0.
				if (bHayTarifaEspecifica || bIsTarifaDefecto){
					item.put("tarifa", getTarifaFromCursor(cursor, dIncremento));
					item.put("tarifa_", cursor.getString(cursor.getColumnIndex("tarifa_descripcion")));
            	} else{
            		if ("0".equals(sTarifa)){
            			item.put("tarifa", "");
            			item.put("tarifa_", "");
            		} else{
            			// The label is fixed text rather than the description of rate 1 from the
            			// database.
            			item.put("tarifa", getTarifaUnoFromCursor(cursor, dIncremento));
            			item.put("tarifa_", "Tarifa 1");
            		}
            	}
				item.put("fechaalta", cursor.getString(cursor.getColumnIndex("fechaalta")));
				item.put("fechabaja", cursor.getString(cursor.getColumnIndex("fechabaja")));
				item.put("dto_material_rep", cursor.getString(cursor.getColumnIndex("dto_material_rep")));
				
				iOferta = cursor.getInt(cursor.getColumnIndex("o_tiene_oferta"));    
		         
		        // The offer column maps to en_oferta as: -1 (no offers, offers hidden, or offer
		        // without schedule) gives "0"; 0 (offer outside its hours) gives "2"; any offer
		        // code gives "1".
		        if (iOferta < 0)
		        	item.put("en_oferta", "0");
		        else
		        	item.put("en_oferta", iOferta == 0? "2" : "1");
		        
				// Each row gets its own fresh map, so callers may modify an entry without
				// affecting the others.
				listaArticulos.add(item);
                
                iItemCount++;
                cursor.moveToNext();

			}
            
			// Last-page rule: page size 20 and 21 rows fetched means more follow; 15 rows means
			// this is the last page. Unpaged calls always count as last because the bound is
			// 999999999.
			if(mPaginador != null){
				mPaginador.esUltimaPagina = (cursor.getCount()<=iLimiteArticulosPagina);
            }

			if (cursor != null) cursor.close();
			
		} catch (Exception e){
			// Any failure, including a missing column or a null filter string, is logged and turns
			// the whole result into null.
			Log.e("ERPMobile","Error recuperando líneas de venta", e);
			listaArticulos = null;
		}
		return (listaArticulos);
	}
	
	/**
	 * Stock list without a client: -1 leaves out the client join and markup, page 0 turns paging
	 * off, and sort 0 falls to the code order.
	 */
	public ArrayList<HashMap<String, String>> getArticulosConStock(String almacen_, String sFamilia, String sSubfamilia, String sTarifa){
		return getArticulosConStock(-1, almacen_, sFamilia, sSubfamilia, sTarifa, 0, 0, true, null, "");
	}
	
	/**
	 * Same, with a client whose incremento and assigned rate apply when iCliente_ is positive.
	 */
	public ArrayList<HashMap<String, String>> getArticulosConStock(int iCliente_, String almacen_, String sFamilia, String sSubfamilia, String sTarifa){
		return getArticulosConStock(iCliente_, almacen_, sFamilia, sSubfamilia, sTarifa, 0, 0, true, null, "");
	}

	/**
	 * Lists articles with a row for almacen_ in art_almacen and either positive stock or stock not
	 * tracked. The maps use the same keys as getArticulosVendidosACliente except dto_material_rep,
	 * which is not put here. Returns null on any failure.
	 */
	public ArrayList<HashMap<String, String>> getArticulosConStock(int iCliente_, String almacen_, String sFamilia, String sSubfamilia, String sTarifa, int iCurrentPage, int iOrdenCampo, boolean bOrdenASC, Paginador mPaginador, String sTextoFiltrar){
		// Resolved before the try, so an exception in isTarifaDefecto is not caught by this
		// method.
		boolean bIsTarifaDefecto = TTarifaArticulo.isTarifaDefecto(sTarifa);
		
		ArrayList<HashMap<String, String>> listaArticulos = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		Cursor cursor = null;
		String campoSubfamilia = "subfamilia_";
		// Parámetros de la consulta, en el orden en que aparecen en ella
		ArrayList<String> args = new ArrayList<String>();
		
		try {
			mColumnMap.put("a.articulo_", "a.articulo_ as articulo_");
			mColumnMap.put("a.nombre", "a.nombre as nombre");
			mColumnMap.put("a.alias", "a.alias as alias");
			mColumnMap.put("a.familia_", "a.familia_ as familia_");
			mColumnMap.put("sf.subfamilia_", "sf.subfamilia_ as subfamilia_");
			mColumnMap.put("tad.tarifa", "tad.tarifa as tarifa");
			mColumnMap.put("COALESCE(ta.descripcion, '')", "COALESCE(ta.descripcion, '') as tarifa_descripcion");
			mColumnMap.put("COALESCE(tad_uno.tarifa, 0)", "COALESCE(tad_uno.tarifa, 0) as tarifa_uno");
			// incremento only exists when the client join is added below, which is why the row
			// loop reads it under the same condition.
			if (iCliente_ > 0)
				mColumnMap.put("c.incremento", "c.incremento as incremento");
			mColumnMap.put("i.iva", "i.iva as iva");
			mColumnMap.put("a.fechaalta", "a.fechaalta as fechaalta");
			mColumnMap.put("a.fechabaja", "a.fechabaja as fechabaja");
			mColumnMap.put("a.dto_material_rep", "a.dto_material_rep as dto_material_rep");
			mColumnMap.put("a.marca_", "a.marca_ as marca_");
			// The subquery correlates on the alias a, which the table string below keeps.
			mColumnMap.put("o_tiene_oferta", subconsultaOfertas());
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// The warehouse join matches every warehouse row of the article; the almacen_
			// condition in the WHERE then keeps only the requested one.
			String table = "articulo a  LEFT JOIN art_almacen aa ON a.articulo_ = aa.articulo_" +  
	                " LEFT JOIN subfamilia sf on sf.subfamilia_=a.subfamilia_" +
	                " LEFT JOIN iva i on i.iva_=a.iva_";

			if (iCliente_ > 0){
				// Joined on a constant rather than a column, so the single client row is attached
				// to every article.
				table = table + " LEFT JOIN cliente c on c.cliente_= " + iCliente_;   
			}
			// Rate placeholders are appended before the warehouse argument, which is only added
			// with the WHERE, matching their order in the final SQL.
			if (!"0".equals(sTarifa)){
				table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_= ? and tad.articulo_=a.articulo_ and coalesce(tad.desglose_, 0)=0";
				table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = ?";
				args.add(String.valueOf(sTarifa));
				args.add(String.valueOf(sTarifa));
				table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
			} else {
				if (iCliente_ > 0)
				{
					table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_=c.tarifa_articulo_ and tad.articulo_=a.articulo_ and coalesce(tad.desglose_, 0)=0";
					table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = c.tarifa_articulo_";
					table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
				} else
				{
					table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_= '0' and coalesce(tad.desglose_, 0)=0";
					table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = '0'";
					table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
				}
			}

			queryBuilder.setTables(table);

			// Articles with afecta_stock '0' pass whatever their quantity; the warehouse
			// placeholder is the first one in the WHERE.
			String where = "(aa.stock > 0 OR a.afecta_stock='0') and aa.almacen_ = ?"; 
			args.add(String.valueOf(almacen_));

			// Same filter rules as the sold-to-client list: empty means no filter.
			if (!sFamilia.isEmpty()){
				where = where + " and a.familia_ = ? ";
				args.add(sFamilia);
			}
			
			if (!sSubfamilia.isEmpty()){
				where = where + " and sf.subfamilia_ = ? ";
				args.add(sSubfamilia);
			}
			
			where = where + " and a.articulo_ not like '^%' ";

			// Same word-by-word search: each word needs a match in code, name or alias.
			if (!sTextoFiltrar.isEmpty()){
    			String[] sBuscarSplit = sTextoFiltrar.split(" ");
    			for (int i=0; i<sBuscarSplit.length; i++){
    				where = where + "and (";
    				where = where + "a.articulo_ like ? ";
    				where = where + "or a.nombre like ? ";
    				where = where + "or a.alias like ? ";
    				where = where + ")";
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    			}
			}
			
	        // Null selection in query() below makes this the entire WHERE.
	        queryBuilder.appendWhere(where);

            queryBuilder.setProjectionMap(mColumnMap);
            
            queryBuilder.setDistinct(true);
            
            String sOrderBy;
            String sOrdenCampo;
            sOrdenCampo = "a.articulo_ ";
            switch(iOrdenCampo){
            	case 2:
            		sOrdenCampo = "a.nombre ";
                default:
                	break;
            }
            
            sOrdenCampo = sOrdenCampo + (bOrdenASC?"ASC":"DESC"); 

            // Same paging scheme: offset (page-1)*size and size+1 rows fetched to detect a further
            // page.
            int iLimiteArticulosPagina = ERPMobile.iPageSizeItems;
            int iOmitirElementos;
            String sLimit = "";
            if (iCurrentPage > 0){
            	iOmitirElementos = (iCurrentPage-1) * iLimiteArticulosPagina;
            	sLimit = String.valueOf(iOmitirElementos) + "," + String.valueOf(iLimiteArticulosPagina+1);
            }else{
            	iLimiteArticulosPagina = 999999999;
            }
            
            sOrderBy = sOrdenCampo;
            
			// The argument array at this point holds, in order, any rate arguments, the warehouse,
			// the family and subfamily filters and three patterns per search word.
			cursor = queryBuilder.query(this.database, null, null, args.toArray(new String[0]), null, null, sOrderBy, sLimit);
            
			HashMap<String, String> item;
			String sArticulo_;
			String sSubfamiliaArt_;
			int iOferta;
			
			cursor.moveToFirst();
			int iItemCount = 0;
			boolean bHayTarifaEspecifica; 
			double dIncremento;
			while ((iItemCount < iLimiteArticulosPagina) && (!cursor.isAfterLast())){
				item = new HashMap<String, String>();
				sArticulo_ = cursor.getString(cursor.getColumnIndex("articulo_"));
				item.put("articulo_", sArticulo_);
				item.put("nombre", cursor.getString(cursor.getColumnIndex("nombre")));
				item.put("familia_", cursor.getString(cursor.getColumnIndex("familia_")));
				sSubfamiliaArt_ = cursor.getString(cursor.getColumnIndex(campoSubfamilia));
				item.put(campoSubfamilia, sSubfamiliaArt_);
				
				cursor.getString(cursor.getColumnIndex("marca_"));

				// Without a client the price is shown with no markup.
				if (iCliente_ > 0){
					dIncremento = cursor.getDouble(cursor.getColumnIndex("incremento"));
				}else{
					dIncremento = 0;
				}
				
				// Si el artículo tiene precio en la tarifa consultada (o es la tarifa por defecto) se muestra ese precio;
				// si no, el de la tarifa 1, salvo que la tarifa consultada sea la "0", en cuyo caso se deja en blanco.
				bHayTarifaEspecifica = (cursor.getType(cursor.getColumnIndex("tarifa")) != Cursor.FIELD_TYPE_NULL);
				if (bHayTarifaEspecifica || bIsTarifaDefecto){
					item.put("tarifa", getTarifaFromCursor(cursor, dIncremento));
					item.put("tarifa_", cursor.getString(cursor.getColumnIndex("tarifa_descripcion")));
            	} else{
            		if ("0".equals(sTarifa)){
            			item.put("tarifa", "");
            			item.put("tarifa_", "");
            		} else{
            			item.put("tarifa", getTarifaUnoFromCursor(cursor, dIncremento));
            			item.put("tarifa_", "Tarifa 1");
            		}
            	}		
				item.put("fechaalta", cursor.getString(cursor.getColumnIndex("fechaalta")));
				item.put("fechabaja", cursor.getString(cursor.getColumnIndex("fechabaja")));
				
				// Read as an int, so the offer code, 0 or -1 can be compared numerically below.
				iOferta = cursor.getInt(cursor.getColumnIndex("o_tiene_oferta"));    
		         
		        if (iOferta < 0)
		        	item.put("en_oferta", "0");
		        else
		        	item.put("en_oferta", iOferta == 0? "2" : "1");
		        
				listaArticulos.add(item);
                
                iItemCount++;
                cursor.moveToNext();
			}
            
			// Same last-page rule based on the size+1 look-ahead row.
			if(mPaginador != null){
				mPaginador.esUltimaPagina = (cursor.getCount()<=iLimiteArticulosPagina);
            }
			if (cursor != null) cursor.close();
			
		} catch (Exception e){
			// Logs and returns null, as the other list methods do.
			Log.e("ERPMobile","Error recuperando artículos con stock", e);
			listaArticulos = null;
		}
		return (listaArticulos);
	}

	/**
	 * Unpaged defaults: page 0, sort by code ascending, no paginator and no text filter.
	 */
	public ArrayList<HashMap<String, String>> getArticulosConStockVendidosACliente(int cliente_, String almacen_, String sFamilia, String sSubfamilia, String sTarifa){
		return getArticulosConStockVendidosACliente(cliente_, almacen_, sFamilia, sSubfamilia, sTarifa, 0, 1, true, null, "");
	}
	
	/**
	 * Combines the two earlier filters: articles sold to cliente_ that have stock, or are not
	 * stock-tracked, in almacen_. Prices always come from the client's own rate through
	 * getTarifaFromCursor, with no rate-1 fallback.
	 */
	public ArrayList<HashMap<String, String>> getArticulosConStockVendidosACliente(int cliente_, String almacen_, String sFamilia, String sSubfamilia, String sTarifa, int iCurrentPage, int iOrdenCampo, boolean bOrdenASC, Paginador mPaginador, String sTextoFiltrar){
	
		ArrayList<HashMap<String, String>> listaArticulos = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		Cursor cursor = null;
		// Column names kept in variables because each is used both to read the cursor and as the
		// map key.
		String campoArticulo = "articulo_";
		String campoFamilia = "familia_";
		String campoSubfamilia = "subfamilia_";
		// Parámetros de la consulta, en el orden en que aparecen en ella
		ArrayList<String> args = new ArrayList<String>();
		
		try {
			mColumnMap.put("a.articulo_", "a.articulo_ as articulo_");
			mColumnMap.put("a.nombre", "a.nombre as nombre");
			mColumnMap.put("a.alias", "a.alias as alias");
			mColumnMap.put("a.familia_", "a.familia_ as familia_");
			mColumnMap.put("sf.subfamilia_", "sf.subfamilia_ as subfamilia_");
			mColumnMap.put("c.incremento", "c.incremento as incremento");
			// Coalesced to 0, so a missing price shows as a formatted zero rather than as a blank.
			mColumnMap.put("coalesce(tad.tarifa, 0)", "coalesce(tad.tarifa, 0) as tarifa");
			mColumnMap.put("COALESCE(ta.descripcion, '')", "COALESCE(ta.descripcion, '') as tarifa_descripcion");
			mColumnMap.put("i.iva", "i.iva as iva");
			mColumnMap.put("a.fechaalta", "a.fechaalta as fechaalta");
			mColumnMap.put("a.fechabaja", "a.fechabaja as fechabaja");
			mColumnMap.put("a.dto_material_rep", "a.dto_material_rep as dto_material_rep");
			mColumnMap.put("a.marca_", "a.marca_ as marca_");
			mColumnMap.put("o_tiene_oferta", subconsultaOfertas());
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// tad joins on the client's rate and ta joins on tad's rate, so the description is
			// present only when a price row exists.
			String table = " lineadocumento ld" +
                    "  LEFT JOIN documento d ON d.serie_=ld.serie_ AND d.documento_=ld.documento_ AND d.tipo_=ld.tipo_" +   
                    "  LEFT JOIN articulo a ON a.articulo_=ld.articulo_" +
                    "  LEFT JOIN subfamilia sf on sf.subfamilia_=a.subfamilia_" +
                    " LEFT JOIN art_almacen aa ON aa.articulo_=a.articulo_" +
                    "  LEFT JOIN cliente c on c.cliente_=d.cliente_" + 
                    " LEFT JOIN iva i on i.iva_=a.iva_" +
                    " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_=c.tarifa_articulo_ and tad.articulo_=a.articulo_ and coalesce(tad.desglose_, 0)=0" +
                    " LEFT JOIN tarifa_articulo ta on tad.tarifa_articulo_ = ta.tarifa_articulo_ ";
            // No rate placeholders in these joins, so the warehouse becomes the first bound
            // argument.
            queryBuilder.setTables(table);

			// The warehouse is bound, while the client id is concatenated into the text.
			String where = "(aa.stock > 0 OR a.afecta_stock='0') and aa.almacen_ = ? and d.cliente_ = " + cliente_;
			args.add(String.valueOf(almacen_));
			if (!sFamilia.isEmpty()){
				where = where + " and a.familia_ = ? ";
				args.add(sFamilia);
			}
			if (!sSubfamilia.isEmpty()){
				where = where + " and sf.subfamilia_ = ? ";
				args.add(sSubfamilia);
			}
			// Here a non-empty sTarifa filters on the client's rate instead of choosing a
			// different join; if it differs from the client's assigned rate, no rows match.
			if (!sTarifa.isEmpty()){
				where = where + " and tad.tarifa_articulo_ = ? ";
				args.add(sTarifa);
			}
			where = where + " and a.articulo_ not like '^%' ";
			// Same word-by-word search as the other lists.
			if (!sTextoFiltrar.isEmpty()){
    			String[] sBuscarSplit = sTextoFiltrar.split(" ");
    			for (int i=0; i<sBuscarSplit.length; i++){
    				where = where + "and (";
    				where = where + "a.articulo_ like ? ";
    				where = where + "or a.nombre like ? ";
    				where = where + "or a.alias like ? ";
    				where = where + ")";
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    			}
			}
	        // Null selection in query() below makes this the entire WHERE.
	        queryBuilder.appendWhere(where);
            
            queryBuilder.setProjectionMap(mColumnMap);
            
            // DISTINCT merges the repeated sale lines of the same article.
            queryBuilder.setDistinct(true);
            
            String sOrderBy;
            String sOrdenCampo;
            sOrdenCampo = "a.articulo_ ";
            switch(iOrdenCampo){
            	case 2:
            		sOrdenCampo = "a.nombre ";
                default:
                	break;
            }
            
            // Direction appended to the chosen sort field.
            sOrdenCampo = sOrdenCampo + (bOrdenASC?"ASC":"DESC"); 

            int iLimiteArticulosPagina = ERPMobile.iPageSizeItems;
            int iOmitirElementos;
            String sLimit = "";
            if (iCurrentPage > 0){
            	iOmitirElementos = (iCurrentPage-1) * iLimiteArticulosPagina;
            	sLimit = String.valueOf(iOmitirElementos) + "," + String.valueOf(iLimiteArticulosPagina+1);
            }else{
            	iLimiteArticulosPagina = 999999999;
            }
            
            sOrderBy = sOrdenCampo;
            
			// Argument order here: warehouse, family, subfamily, rate, then the search patterns.
			cursor = queryBuilder.query(this.database, null, null, args.toArray(new String[0]), null, null, sOrderBy, sLimit);
            
			HashMap<String, String> item;
			String sArticulo_;
			String sFamiliaArt_;
			String sSubfamiliaArt_;
			int iOferta;
			
			cursor.moveToFirst();

			int iItemCount = 0;
			// Reads at most one page, leaving the look-ahead row unread.
			while ((iItemCount < iLimiteArticulosPagina) && (!cursor.isAfterLast())){
				item = new HashMap<String, String>();

				sArticulo_ = cursor.getString(cursor.getColumnIndex(campoArticulo));
				item.put(campoArticulo, sArticulo_);
				item.put("nombre", cursor.getString(cursor.getColumnIndex("nombre")));
				sFamiliaArt_ = cursor.getString(cursor.getColumnIndex(campoFamilia));
				item.put(campoFamilia, sFamiliaArt_);
				sSubfamiliaArt_ = cursor.getString(cursor.getColumnIndex(campoSubfamilia));
				item.put(campoSubfamilia, sSubfamiliaArt_);
				
				cursor.getString(cursor.getColumnIndex("marca_"));
				
				// A NULL incremento reads as 0, which getTarifaFromCursor ignores.
				double dIncremento = cursor.getDouble(cursor.getColumnIndex("incremento"));				
				
				// No NULL check is needed because tarifa is coalesced to 0 in the projection.
				item.put("tarifa", getTarifaFromCursor(cursor, dIncremento));
				item.put("tarifa_", cursor.getString(cursor.getColumnIndex("tarifa_descripcion")));
				
				item.put("fechaalta", cursor.getString(cursor.getColumnIndex("fechaalta")));
				item.put("fechabaja", cursor.getString(cursor.getColumnIndex("fechabaja")));
				item.put("dto_material_rep", cursor.getString(cursor.getColumnIndex("dto_material_rep")));
				
				iOferta = cursor.getInt(cursor.getColumnIndex("o_tiene_oferta"));    
		         
		        // Same offer-to-en_oferta mapping as in the other lists: -1 gives "0", 0 gives
		        // "2", an offer code gives "1".
		        if (iOferta < 0)
		        	item.put("en_oferta", "0");
		        else
		        	item.put("en_oferta", iOferta == 0? "2" : "1");
		        
				listaArticulos.add(item);

				iItemCount++;
                cursor.moveToNext();

			}
            
			// Same last-page rule based on the look-ahead row.
			if(mPaginador != null){
				mPaginador.esUltimaPagina = (cursor.getCount()<=iLimiteArticulosPagina);
       	 	}
			if (cursor != null) cursor.close();
			
		} catch (Exception e){
			// Logs and returns null on any failure.
			Log.e("ERPMobile","Error recuperando artículos con stock vendidos a un cliente", e);
			listaArticulos = null;
		}

		return(listaArticulos);
	}
	
	/**
	 * Catalogue overloads: without a client they pass -1, which leaves out the client join and
	 * markup.
	 */
	public ArrayList<HashMap<String, String>> getArticulos(String sFamilia, String sSubfamilia, String sTarifa){
		return getArticulos(-1, sFamilia, sSubfamilia, sTarifa, false);
	}
	
	/**
	 * Same, with the offers-only filter.
	 */
	public ArrayList<HashMap<String, String>> getArticulos(String sFamilia, String sSubfamilia, String sTarifa, boolean bSoloOfertas){
		return getArticulos(-1, sFamilia, sSubfamilia, sTarifa, bSoloOfertas);
	}
	
	/**
	 * Paged catalogue without a client.
	 */
	public ArrayList<HashMap<String, String>> getArticulos(String sFamilia, String sSubfamilia, String sTarifa, boolean bSoloOfertas, int iCurrentPage, int iOrdenCampo, boolean bOrdenASC, Paginador mPaginador, String sTextoFiltrar){
		return getArticulos(-1, sFamilia, sSubfamilia, sTarifa, bSoloOfertas, iCurrentPage, iOrdenCampo, bOrdenASC, mPaginador, sTextoFiltrar);
	}
	
	/**
	 * Client catalogue with the offers-only filter off.
	 */
	public ArrayList<HashMap<String, String>> getArticulos(int iCliente_, String sFamilia, String sSubfamilia, String sTarifa){
		return getArticulos(iCliente_, sFamilia, sSubfamilia, sTarifa, false);
	}

	/**
	 * Page -1 turns paging off just as 0 does; sort 1 orders by code.
	 */
	public ArrayList<HashMap<String, String>> getArticulos(int iCliente_, String sFamilia, String sSubfamilia, String sTarifa, boolean bSoloOfertas){
		return getArticulos(iCliente_, sFamilia, sSubfamilia, sTarifa, bSoloOfertas, -1, 1, true);
	}

	/**
	 * No paginator and no text filter.
	 */
	public ArrayList<HashMap<String, String>> getArticulos(int iCliente_, String sFamilia, String sSubfamilia, String sTarifa, boolean bSoloOfertas, int iCurrentPage, int iOrdenCampo, boolean bOrdenASC){
		return getArticulos(iCliente_, sFamilia, sSubfamilia, sTarifa, bSoloOfertas, iCurrentPage, iOrdenCampo, bOrdenASC, null, "");
	}
	/**
	 * Lists the whole article catalogue filtered by family, subfamily, search words and optionally
	 * offers. Prices come from sTarifa, or from the client's rate when sTarifa is '0' and
	 * iCliente_ is positive, with rate 1 as fallback. Unlike the other lists, the maps also carry
	 * alias and the query is not DISTINCT.
	 */
	public ArrayList<HashMap<String, String>> getArticulos(int iCliente_, String sFamilia, String sSubfamilia, String sTarifa, boolean bSoloOfertas, int iCurrentPage, int iOrdenCampo, boolean bOrdenASC, Paginador mPaginador, String sTextoFiltrar){
		
		ArrayList<HashMap<String, String>> listaArticulos = new ArrayList<HashMap<String, String>>();
		// Parámetros de la consulta, en el orden en que aparecen en ella
		ArrayList<String> args = new ArrayList<String>();
		
		try {
			// Inside the try, so a failure here also ends in null.
			boolean bIsTarifaDefecto = TTarifaArticulo.isTarifaDefecto(sTarifa);
			
			HashMap<String, String> mColumnMap;
			mColumnMap = new HashMap<String, String>();
			// Projection map in the same shape as the other lists; incremento is only projected
			// when the client join exists.
			mColumnMap.put("a.articulo_", "a.articulo_ as articulo_");
			String campoNombre = "nombre";
			mColumnMap.put("a.nombre", "a.nombre as nombre");
			mColumnMap.put("a.alias", "a.alias as alias");
			if (iCliente_ > 0)
				mColumnMap.put("c.incremento", "c.incremento as incremento");
			mColumnMap.put("tad.tarifa", "tad.tarifa as tarifa");
			mColumnMap.put("COALESCE(ta.descripcion, '')", "COALESCE(ta.descripcion, '') as tarifa_descripcion");
			mColumnMap.put("COALESCE(tad_uno.tarifa, 0)", "COALESCE(tad_uno.tarifa, 0) as tarifa_uno");
			mColumnMap.put("a.familia_", "a.familia_ as familia_");
			mColumnMap.put("sf.subfamilia_", "sf.subfamilia_ as subfamilia_");
			mColumnMap.put("i.iva", "i.iva as iva");
			mColumnMap.put("a.fechaalta", "a.fechaalta as fechaalta");
			mColumnMap.put("a.fechabaja", "a.fechabaja as fechabaja");
			mColumnMap.put("a.dto_material_rep", "a.dto_material_rep as dto_material_rep");
			mColumnMap.put("a.marca_", "a.marca_ as marca_");
			
			
			String table = "articulo a  LEFT join subfamilia sf on sf.subfamilia_=a.subfamilia_" +  
                " LEFT join iva i on i.iva_=a.iva_";
			// Constant join on the client id, as in getArticulosConStock.
			if (iCliente_ > 0){
				table = table + " LEFT JOIN cliente c on c.cliente_= " + iCliente_;   
			}
            
			// The column key and the '0' rate code are held in variables because both the join
			// building and the per-row fallback use them.
			String campoTarifa = "tarifa";
			String sTarifaCero = "0";
			
			// Rate placeholders are appended now, ahead of every WHERE argument, matching their
			// place in the SQL.
			if (!sTarifaCero.equals(sTarifa)){
            	table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_= ? and tad.articulo_=a.articulo_ and coalesce(tad.desglose_, 0)=0";	
            	table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = ?"; 
            	args.add(String.valueOf(sTarifa));
            	args.add(String.valueOf(sTarifa));
            	table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";	
			} else{
            	// Rate '0' with a client switches to the client's assigned rate, as in the other
            	// lists.
            	if (iCliente_ > 0){
            		table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_=c.tarifa_articulo_ and tad.articulo_=a.articulo_ and coalesce(tad.desglose_, 0)=0";
            		table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = c.tarifa_articulo_";
            		table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
            	} else{
                	table = table + " LEFT JOIN tarifa_articulo_detalle tad on tad.tarifa_articulo_= '" + sTarifaCero + "' and coalesce(tad.desglose_, 0)=0";
                	table = table + " LEFT JOIN tarifa_articulo ta on ta.tarifa_articulo_ = '" + sTarifaCero + "'";
                	table = table + " LEFT JOIN tarifa_articulo_detalle tad_uno on tad_uno.tarifa_articulo_= '1' and tad_uno.articulo_=a.articulo_ and coalesce(tad_uno.desglose_, 0)=0";
            	}
			}
		
			// The subquery correlates through a.articulo_, a.subfamilia_ and a.marca_, so the
			// table string must keep the alias a.
			mColumnMap.put("o_tiene_oferta", subconsultaOfertas());
			
			// A constant true start lets every later condition begin with "and".
			String where = " 1=1 ";
			// "Todas" is treated like an empty filter, so a spinner's all-entries label can be
			// passed straight through.
			if (!sFamilia.isEmpty() && !sFamilia.equals("Todas")){
				where = where + " and a.familia_ = ? ";
				args.add(sFamilia);
			}
			if (!sSubfamilia.isEmpty() && !sSubfamilia.equals("Todas")){
				where = where + " and sf.subfamilia_ = ? ";
				args.add(sSubfamilia);
			}
            where = where + " and a.articulo_ not like '^%' ";
			
			// Same word-by-word search: each word must match code, name or alias.
			if (!sTextoFiltrar.isEmpty()){
    			String[] sBuscarSplit = sTextoFiltrar.split(" ");
    			for (int i=0; i<sBuscarSplit.length; i++){
    				where = where + "and (";
    				where = where + "a.articulo_ like ? ";
    				where = where + "or a.nombre like ? ";
    				where = where + "or a.alias like ? ";
    				where = where + ")";
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    				args.add("%" + sBuscarSplit[i] + "%");
    			}
			}
			
			// Applied only when the offer column is real; with offers absent or hidden the column
			// is the constant -1 and the condition would exclude every row. Offer code 7 passes,
			// while 0 (outside its hours) and -1 do not.
			if (ERPMobile.bExistenOfertas && ERPMobile.bMostrarIconosOfertas){
	    		if (bSoloOfertas){
	    			where = where + " and o_tiene_oferta > 0 ";					
				}
	    	}

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(table);
            
            // Null selection in query() below makes this the entire WHERE.
            queryBuilder.appendWhere(where);
            
            // With a null projection in query(), every mapped column is selected.
            queryBuilder.setProjectionMap(mColumnMap);
            
            String sOrderBy;
            String sOrdenCampo;
            sOrdenCampo = "a.articulo_ ";
            switch(iOrdenCampo){
            	case 2:
            		sOrdenCampo = "a.nombre ";
                default:
                	break;
            }
            
            sOrdenCampo = sOrdenCampo + (bOrdenASC?"ASC":"DESC"); 

            // Same paging scheme: offset (page-1)*size and one extra row fetched.
            int iLimiteArticulosPagina = ERPMobile.iPageSizeItems;
            int iOmitirElementos;
            String sLimit = "";
            if (iCurrentPage > 0){
            	iOmitirElementos = (iCurrentPage-1) * iLimiteArticulosPagina;
            	sLimit = String.valueOf(iOmitirElementos) + "," + String.valueOf(iLimiteArticulosPagina+1);
            }else{
            	iLimiteArticulosPagina = 999999999;
            }
            
            sOrderBy = sOrdenCampo;
            
			// Argument order: any rate arguments, family, subfamily, then three patterns per
			// search word; the offer filter adds none.
			Cursor cursor = queryBuilder.query(this.database, null, null, args.toArray(new String[0]), null, null, sOrderBy, sLimit);

			HashMap<String, String> item;
			String sArticulo_;
			String sSubfamiliaArt_;
			String sFamiliaArt_;
			int iOferta;
			
			cursor.moveToFirst();
			
			int iItemCount = 0;
			boolean bHayTarifaEspecifica;
			double dIncremento;
			// Reads at most one page; the look-ahead row only feeds the last-page check.
			while ((iItemCount < iLimiteArticulosPagina) && (!cursor.isAfterLast())){
				item = new HashMap<String, String>();
				sArticulo_ = cursor.getString(cursor.getColumnIndex("articulo_"));
				item.put("articulo_", sArticulo_);
				item.put(campoNombre, cursor.getString(cursor.getColumnIndex(campoNombre)));
				// alias is returned only by this list; the others use it for searching but leave
				// it out of the map.
				item.put("alias", cursor.getString(cursor.getColumnIndex("alias")));
				sFamiliaArt_ = cursor.getString(cursor.getColumnIndex("familia_"));
				sSubfamiliaArt_ = cursor.getString(cursor.getColumnIndex("subfamilia_"));
				
				cursor.getString(cursor.getColumnIndex("marca_"));
				
				item.put("familia_", sFamiliaArt_);
				item.put("subfamilia_", sSubfamiliaArt_);
				
				// Without a client the price is shown with no markup.
				if (iCliente_ > 0){
					dIncremento = cursor.getDouble(cursor.getColumnIndex("incremento"));
				}else{
					dIncremento = 0;
				}

				// Si el artículo tiene precio en la tarifa consultada (o es la tarifa por defecto) se muestra ese precio;
				// si no, el de la tarifa 1, salvo que la tarifa consultada sea la "0", en cuyo caso se deja en blanco.
				bHayTarifaEspecifica = (cursor.getType(cursor.getColumnIndex(campoTarifa)) != Cursor.FIELD_TYPE_NULL);
				// Same choice between the queried rate, the rate-1 fallback and a blank for rate
				// '0' as in the other lists.
				if (bHayTarifaEspecifica || bIsTarifaDefecto){
					item.put(campoTarifa, getTarifaFromCursor(cursor, dIncremento));
					item.put("tarifa_", cursor.getString(cursor.getColumnIndex("tarifa_descripcion")));
            	} else{
            		if (sTarifaCero.equals(sTarifa)){
            			item.put(campoTarifa, "");
            			item.put("tarifa_", "");
            		} else{
            			item.put(campoTarifa, getTarifaUnoFromCursor(cursor, dIncremento));
            			item.put("tarifa_", "Tarifa 1");
            		}
            	}
				
				item.put("fechaalta", cursor.getString(cursor.getColumnIndex("fechaalta")));
				item.put("fechabaja", cursor.getString(cursor.getColumnIndex("fechabaja")));
				item.put("dto_material_rep", cursor.getString(cursor.getColumnIndex("dto_material_rep")));
				
				iOferta = cursor.getInt(cursor.getColumnIndex("o_tiene_oferta"));    
		         
		        // sTarifaCero doubles as the "0" en_oferta code, so the values are the same as in
		        // the other lists.
		        if (iOferta < 0)
		        	item.put("en_oferta", sTarifaCero);
		        else
		        	item.put("en_oferta", iOferta == 0? "2" : "1");
		        
				// One new map per row, in cursor order.
				listaArticulos.add(item);

				iItemCount++;
                cursor.moveToNext();

			}
			// Same last-page rule based on the size+1 look-ahead row.
			if(mPaginador != null){
				mPaginador.esUltimaPagina = (cursor.getCount()<=iLimiteArticulosPagina);
       	 	}
			if (cursor != null) cursor.close();
				
		} catch (Exception e){
			// Logs and returns null on any failure.
			Log.e("ERPMobile","Error recuperando articulos para listview", e);
			listaArticulos = null;
		}
		
		return (listaArticulos);
	}

	/**
	 * Returns code and image path for articles with a non-empty path_imagen; NULL paths are left
	 * out too, because NULL <> '' is not true in SQL.
	 */
	public ArrayList<HashMap<String, String>> getArticulosConImagen(){
		ArrayList<HashMap<String, String>> listaArticulos = new ArrayList<HashMap<String, String>>();
		try {
			HashMap<String, String> mColumnMap;
			mColumnMap = new HashMap<String, String>();
			// Columns map to themselves because only the single articulo table is queried.
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("path_imagen", "path_imagen");

			String table = "articulo";
			String where = " path_imagen <> '' ";

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables(table);
	        
	        queryBuilder.appendWhere(where);
	        
	        queryBuilder.setProjectionMap(mColumnMap);
	        
			// No arguments are needed: the WHERE has no placeholders.
			Cursor cursor = queryBuilder.query(this.database, null, null, null, null, null, null);
			HashMap<String, String> item;
			cursor.moveToFirst();

			// An empty result leaves the list empty rather than null.
			while (!cursor.isAfterLast())
			{
				item = new HashMap<String, String>();
				item.put("articulo_", cursor.getString(cursor.getColumnIndex("articulo_")));
				item.put("path_imagen", cursor.getString(cursor.getColumnIndex("path_imagen")));
				listaArticulos.add(item);
				cursor.moveToNext();
			}
			
			if (cursor != null) cursor.close();
				
		} catch (Exception e){
			Log.e("ERPMobile","Error recuperando articulos con imagenesw", e);
			listaArticulos = null;
		}
		
		return(listaArticulos);
	}
	
	/**
	 * Codes of the articles whose tiene_docs equals '1'; the list is empty when there are none and
	 * null when the query fails.
	 */
	public ArrayList<String> getArticulosConFicheros(){
		ArrayList<String> listaArticulos = new ArrayList<String>();
		try {
			HashMap<String, String> mColumnMap;
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("tiene_docs", "tiene_docs");

			String table = "articulo";
			// Compared against the text '1', the same value loadArticulo treats as true.
			String where = " tiene_docs='1' ";

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	        queryBuilder.setTables(table);
	        
	        queryBuilder.appendWhere(where);
	        
	        queryBuilder.setProjectionMap(mColumnMap);
	        
			Cursor cursor = queryBuilder.query(this.database, null, null, null, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				// Only the code is kept; tiene_docs is projected but not read.
				listaArticulos.add(cursor.getString(cursor.getColumnIndex("articulo_")));
				cursor.moveToNext();
			}
			if (cursor != null)cursor.close();
		} catch (Exception e){
			Log.e("ERPMobile","Error recuperando articulos con documentos", e);
			listaArticulos = null;
		}
		return(listaArticulos);
	}

	/**
	 * Formats the price from the current row's tarifa and iva columns: NULL tarifa counts as 0, a
	 * positive dIncremento raises it by that percentage, and VAT is added when
	 * ERPMobile.bMostrarTarifaConIva is set. Example: tarifa 10, incremento 5 and iva 21 give a
	 * base of 10.5, VAT of 2.205 and 12.705 before decimalformat. Returns an empty string if
	 * anything fails.
	 */
	private String getTarifaFromCursor(Cursor cursor, double dIncremento){
		String sTarifaAux = "";
		try{
			// A NULL iva reads as 0, which adds no VAT.
			double dIva = cursor.getDouble(cursor.getColumnIndex("iva"));
			double dImporteBase = 0;
			double dImporteIva;
			
        	if (cursor.getType(cursor.getColumnIndex("tarifa")) != Cursor.FIELD_TYPE_NULL)
        		dImporteBase = cursor.getDouble(cursor.getColumnIndex("tarifa"));
        	
        	// Zero or negative markups are skipped, never applied as discounts.
        	if (dIncremento > 0){
        		double dPorIncremento = dIncremento/100 + 1;
        		dImporteBase = dImporteBase * dPorIncremento;
        	}
			// VAT is computed on the marked-up base, so the markup is taxed too.
			dImporteIva = (Double)(dIva/100 * dImporteBase);
			
			if (ERPMobile.bMostrarTarifaConIva){
				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase+dImporteIva); 
			} else{
				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase);
			}
		} catch (Exception e){
			Log.e("ERPMobile","Error DSArticulo::getTarifaFromCursor", e);
		}

		return sTarifaAux;
	}
	
	/**
	 * Same computation on tarifa_uno, the rate-1 fallback. Whether VAT is added comes from the
	 * stored catalogue preference, true by default, instead of ERPMobile.bMostrarTarifaConIva.
	 */
	private String getTarifaUnoFromCursor(Cursor cursor, double dIncremento){
		String sTarifaAux = "";
		try{
			double dIva = cursor.getDouble(cursor.getColumnIndex("iva"));
			double dImporteBase = 0;
			double dImporteIva;
			
			ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), false);
	    	String keyTarifaConIva = ERPMobile.context.getResources().getString(R.string.key_tarifa_catalogo_iva_incluido);
	    	// Read on every call, so a change to the preference shows up on the next list refresh.
	    	boolean mostrarTarifaConIva = ERPMobile.bdPrefs.getBoolean(keyTarifaConIva, true);

    		// tarifa_uno is projected with COALESCE to 0, so a missing rate-1 price formats as
    		// zero.
    		if (cursor.getType(cursor.getColumnIndex("tarifa_uno")) != Cursor.FIELD_TYPE_NULL)
        		dImporteBase = cursor.getDouble(cursor.getColumnIndex("tarifa_uno"));
        	
        	if (dIncremento > 0){
        		double dPorIncremento = dIncremento/100 + 1;
        		dImporteBase = dImporteBase * dPorIncremento;
        	}
			// Example: tarifa_uno 8, no markup and iva 10 give 8.8 with VAT or 8 without.
			dImporteIva = (Double)(dIva/100 * dImporteBase);
			
			if (mostrarTarifaConIva){
				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase+dImporteIva); 
			} else{
				sTarifaAux = ERPMobile.decimalformat.format(dImporteBase);
			}
		} catch (Exception e){
			Log.e("ERPMobile","Error DSArticulo::getTarifaUnoFromCursor", e);
		}

		return sTarifaAux;
	}
	
	/**
	 * Recupera del ERP los artículos cuyo código esté dentro del rango indicado y los guarda.
	 * @param art_ini Código del primer artículo a recuperar.
	 * @param art_fin Código del último artículo a recuperar.
	 * @param almacenes Almacenes de los que recuperar los artículos.
	 * @param art_familia Familia a la que se deben restringir los artículos.
	 * @param iIteracion Iteración de la recuperación de artículos desde el ERP.
	 * @param bEliminarArticulos Si es false, se pide también los inactivos y se borra cada artículo antes de guardarlo.
	 * @return Número de artículos procesados, o -1 si hubo error.
	 */
	public int getArticulosFromERP(String art_ini, String art_fin, String almacenes, String art_familia, int iIteracion, boolean bEliminarArticulos){

		// Counts articles handled, including those skipped because they are discontinued and
		// unknown locally. An article whose parsing or deletion throws is logged and not counted;
		// saveArticulo reports its own failures only through its return value, which is not
		// checked here, so such articles still count.
		int ret = 0;
		
		// The request runs on its own single-thread executor while this thread waits in get; a
		// timeout after 60 seconds or a server error makes the whole call return -1.
		FutureTask<TJSONArray> futureTaskArticulosFromERP = new FutureTask<TJSONArray>(new GetArticulosFromERP(art_ini, art_fin, almacenes, art_familia, iIteracion, bEliminarArticulos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskArticulosFromERP);
		try{
			TJSONArray JSONArticulos = futureTaskArticulosFromERP.get(60, TimeUnit.SECONDS);
			// A null reply makes size() throw, which the outer catch turns into -1.
			for (int i=0; i<JSONArticulos.size(); i++){
				// Starts true so articles pass unless the discontinued check below says otherwise.
				boolean bGuardar = true;
				try{
					TJSONObject JSONArticulo = JSONArticulos.getJSONObject(i);
					TArticulo mArticulo = new TArticulo();
					mArticulo.articuloFromJSONObject(JSONArticulo);
					
					// No lo guardo si no existe y está de baja
		           	if (!bEliminarArticulos){
						// A discontinued article, with a leave date after FECHA_BLANCO, is saved
						// only if it already exists locally. The existence check has to run before
						// the deletes below, which would otherwise always make it false.
						if (mArticulo.getFecha_baja() != null && mArticulo.getFecha_baja().compareTo(ERPMobile.FECHA_BLANCO)>0){
		           			bGuardar = existeArticulo(mArticulo.getArticulo_());
		           		}
		           		// Borro el artículo y sus existencias antes de volver a guardarlo
		           		ERPMobile.database.execSQL("DELETE FROM ARTICULO where articulo_ = ?", new Object[]{mArticulo.getArticulo_()});
		           		ERPMobile.database.execSQL("DELETE FROM ART_ALMACEN where articulo_ = ?;", new Object[]{mArticulo.getArticulo_()});
						ERPMobile.database.execSQL("DELETE FROM DESG_ALMACEN where articulo_ = ?;", new Object[]{mArticulo.getArticulo_()});
	           		}
					if (bGuardar)
						saveArticulo(mArticulo);
					ret++;
				} catch (Exception e){
					Log.e("ERPMobile","Error almacenando articulo", e);
				}
			}
		}catch(Exception e){
			Log.e("ERPMobile","Error importando articulos", e);
			ret = -1;
		}
		// shutdown stops the executor from accepting new tasks but lets a task still running after
		// a timeout finish.
		es.shutdown();
		return ret;
	}

	/**
	 * Fetches a single article; the code is sent with a '^' prefix, the same prefix the list
	 * queries exclude with NOT LIKE '^%'. Returns 1 when a save was attempted, 0 if building the
	 * article threw, and -1 on timeout or server error.
	 */
	public int getArticuloFromERP(String art_){

		int ret = 0;
		
		String articulo_ = "^" + art_;
		
		// Same executor and 60-second wait as the range download.
		FutureTask<TJSONObject> futureTaskArticuloFromERP = new FutureTask<TJSONObject>(new GetArticuloFromERP(articulo_));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskArticuloFromERP);
		try{
			TJSONObject JSONArticulo = futureTaskArticuloFromERP.get(60, TimeUnit.SECONDS);
			try{
				TArticulo articulo = new TArticulo();
				articulo.articuloFromJSONObject(JSONArticulo);
				// The result of saveArticulo is not checked, so a failed save still returns 1.
				saveArticulo(articulo);
				ret++;
			} catch (Exception e){
				Log.e("ERPMobile","Error almacenando articulo", e);
			}
		}catch(Exception e){
			Log.e("ERPMobile","Error importando articulo", e);
			ret = -1;
		}
		es.shutdown();
		return ret;
	}
	
	/**
	 * Writes the article row with REPLACE conflict handling, then the brand row and each rate
	 * detail. Returns false when the code is null or the article row cannot be built or written;
	 * brand and rate failures are only logged and the result stays true.
	 */
	public boolean saveArticulo(TArticulo articulo){
		boolean guardado = true;
		try {			
			// A null code is turned into an exception so the outer catch logs the article name and
			// returns false.
			if (articulo.getArticulo_() == null){
				throw new Exception("El artículo " + articulo.getNombre() + " tiene código en blanco. No se guardará.");
			}
			ContentValues nuevoArticulo = new ContentValues();
			nuevoArticulo.put("articulo_", articulo.getArticulo_());
			// Magnitude, family, subfamily and both VAT objects must be non-null; a null one
			// throws here and the save returns false.
			nuevoArticulo.put("magnitud_", articulo.getMagnitud().getMagnitud_());
			nuevoArticulo.put("familia_", articulo.getFamilia().getFamilia_());
			nuevoArticulo.put("subfamilia_", articulo.getSubfamilia().getSubfamilia_());
			nuevoArticulo.put("nombre", articulo.getNombre());
			nuevoArticulo.put("iva_", articulo.getIva().getIva_());
			nuevoArticulo.put("ivacompra_", articulo.getIvaCompra().getIva_());
			nuevoArticulo.put("coste", articulo.getCoste());
			nuevoArticulo.put("desc_tasa", articulo.getDesc_tasa());
			nuevoArticulo.put("portasa", articulo.getPortasa());
			nuevoArticulo.put("imptasa", articulo.getImptasa());
			nuevoArticulo.put("tasa_inc", articulo.isTasa_inc());
			nuevoArticulo.put("litros", articulo.getLitros());
			nuevoArticulo.put("peso", articulo.getPeso());
			nuevoArticulo.put("dto_max", articulo.getDto_max());
			nuevoArticulo.put("factorventa", articulo.getFactorventa());
			nuevoArticulo.put("texto", articulo.getTexto());
			nuevoArticulo.put("texto_ampliado", articulo.getTexto_ampliado());
			nuevoArticulo.put("alias", articulo.getAlias());
			nuevoArticulo.put("path_imagen", articulo.getPath_imagen());
			// Dates are stored as text in ERPMobile.SQLiteDateFormat, the same format loadArticulo
			// parses back.
			nuevoArticulo.put("fechaalta", ERPMobile.SQLiteDateFormat.format(articulo.getFecha_alta()));
			nuevoArticulo.put("fechabaja", ERPMobile.SQLiteDateFormat.format(articulo.getFecha_baja()));
			// Booleans are written as SQLite integers; the loaders compare their text form with
			// "1".
			nuevoArticulo.put("tiene_docs", articulo.isTieneFicheros());
			nuevoArticulo.put("dto_material_rep", articulo.getDto_material_rep());
			nuevoArticulo.put("afecta_stock", articulo.isAfecta_stock());
			nuevoArticulo.put("marca_", articulo.getMarca_());
			nuevoArticulo.put("marca", articulo.getDesc_marca());
			nuevoArticulo.put("en_oferta", articulo.isEn_oferta());

			// REPLACE deletes any conflicting row before inserting, so the stored article holds
			// exactly these values.
			database.insertWithOnConflict("articulo", null, nuevoArticulo, SQLiteDatabase.CONFLICT_REPLACE);
            
			// Guardo la marca
            try {
	            // Its own try, so a brand failure does not undo or fail the article save already
	            // done.
	            ContentValues nuevaMarca = new ContentValues();
	            nuevaMarca.put("marca_", articulo.getMarca_());
	            nuevaMarca.put("marca", articulo.getDesc_marca());
	            database.insertWithOnConflict("marca", null, nuevaMarca, SQLiteDatabase.CONFLICT_REPLACE);
            } 
            catch (Exception e) {
         		Log.e("ERPMobile","Error guardando marca-artículo", e);
			}

			// Guardo los valores de las tarifas
			try {
	            // A failing rate stops the remaining rates of this article but keeps the result
	            // true.
	            DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
				for (TTarifaArticulo tTarifaArticulo : articulo.getTarifas()) {
					dsTarifaArticulo.saveDetalleTarifaArticulo(tTarifaArticulo);
				}
            } 
            catch (Exception e) {
         		Log.e("ERPMobile","Error guardando tarifa-artículo", e);
			}
		} catch (Exception e){
			Log.e("ERPMobile","Error guardando articulo", e);
			guardado = false;
		}
		
		return guardado;
	}
	
	/**
	 * Full load, property values included.
	 */
	public TArticulo loadArticulo(String articulo_){
		return loadArticulo(articulo_, true);
	}
	
	/**
	 * Returns a TArticulo built from the local row plus its magnitude, family, subfamily,
	 * properties, VAT records, offer flag and rates. If the code is absent the object comes back
	 * without data; only an exception gives null. bCargarValoresProps is handed to
	 * loadPropiedadesArticulo.
	 */
	public TArticulo loadArticulo(String articulo_, boolean bCargarValoresProps){
		TArticulo articulo = new TArticulo();
		HashMap<String, String> mColumnMap;
		Cursor cursor = null;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("magnitud_", "magnitud_");
			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("subfamilia_", "subfamilia_");
			mColumnMap.put("iva_", "iva_");
			mColumnMap.put("ivacompra_", "ivacompra_");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("desc_tasa", "desc_tasa");
			mColumnMap.put("portasa", "portasa");
			mColumnMap.put("imptasa", "imptasa");
			mColumnMap.put("tasa_inc", "tasa_inc");
			mColumnMap.put("peso", "peso");
			mColumnMap.put("litros", "litros");
			mColumnMap.put("dto_max", "dto_max");
			mColumnMap.put("factorventa", "factorventa");
			mColumnMap.put("texto", "texto");
			mColumnMap.put("texto_ampliado", "texto_ampliado");
			mColumnMap.put("alias", "alias");
			mColumnMap.put("path_imagen", "path_imagen");
			mColumnMap.put("fechaalta", "fechaalta");
			mColumnMap.put("fechabaja", "fechabaja");
			mColumnMap.put("tiene_docs", "tiene_docs");
			mColumnMap.put("dto_material_rep", "dto_material_rep");
			mColumnMap.put("afecta_stock", "afecta_stock");
			mColumnMap.put("marca_", "marca_");
			mColumnMap.put("marca", "marca");
			mColumnMap.put("en_oferta", "en_oferta");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String table = " articulo ";
	        queryBuilder.setTables(table);

	        // The code is bound, so any characters in it are safe to pass.
	        queryBuilder.appendWhere("articulo_ = ?");
	        
	        queryBuilder.setProjectionMap(mColumnMap);
	        
            String orderBy = " articulo_ ASC ";

			cursor = queryBuilder.query(this.database, null, null, new String[]{String.valueOf(articulo_)}, null, null, orderBy);
				            
			// Only the first row is read; the code is looked up by equality, so further rows would
			// only repeat it.
			if (cursor.moveToFirst()){
				articulo.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
				articulo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));

				DSMagnitud dsMagnitud = new DSMagnitud();
				// Related records are loaded through their own data sources, each opening its own
				// queries.
				articulo.setMagnitud(dsMagnitud.loadMagnitud(cursor.getString(cursor.getColumnIndex("magnitud_"))));
				DSFamilia dsfamilia = new DSFamilia();
				articulo.setFamilia(dsfamilia.loadFamilia(cursor.getString(cursor.getColumnIndex("familia_"))));
				DSSubfamilia dsSubfamilia = new DSSubfamilia();
				articulo.setSubfamilia(dsSubfamilia.loadSubfamilia(cursor.getString(cursor.getColumnIndex("subfamilia_")),false));
				// Property values are loaded only when bCargarValoresProps is true.
				articulo.setPropiedades(loadPropiedadesArticulo(cursor.getString(cursor.getColumnIndex("articulo_")), bCargarValoresProps));
				DSIva dsIva = new DSIva();
				// NULL iva_ reads as 0 and is passed to loadIva as such.
				articulo.setIva(dsIva.loadIva(cursor.getInt(cursor.getColumnIndex("iva_"))));
				articulo.setIvaCompra(dsIva.loadIva(cursor.getInt(cursor.getColumnIndex("ivacompra_"))));
				articulo.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
				articulo.setDesc_tasa(cursor.getString(cursor.getColumnIndex("desc_tasa")));
				articulo.setPortasa(cursor.getDouble(cursor.getColumnIndex("portasa")));
				articulo.setImptasa(cursor.getDouble(cursor.getColumnIndex("imptasa")));
				// NULL tasa_inc defaults to included, while tiene_docs and afecta_stock below
				// default to false.
				if (cursor.getString(cursor.getColumnIndex("tasa_inc")) != null){
					articulo.setTasa_inc(cursor.getString(cursor.getColumnIndex("tasa_inc")).equals("1"));
				}else{
					articulo.setTasa_inc(true);
				}
				articulo.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
				articulo.setDto_max(cursor.getDouble(cursor.getColumnIndex("dto_max")));
				articulo.setLitros(cursor.getDouble(cursor.getColumnIndex("litros")));
				articulo.setFactorventa(cursor.getDouble(cursor.getColumnIndex("factorventa")));
				// A stored 0 or NULL sale factor becomes 1.
				if (articulo.getFactorventa() == 0)
					articulo.setFactorventa(1);
				articulo.setTexto(cursor.getString(cursor.getColumnIndex("texto")));
				articulo.setTexto_ampliado(cursor.getString(cursor.getColumnIndex("texto_ampliado")));
				articulo.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
				articulo.setPath_imagen(cursor.getString(cursor.getColumnIndex("path_imagen")));
				
				String fecha_alta = cursor.getString(cursor.getColumnIndex("fechaalta"));
				String fecha_baja = cursor.getString(cursor.getColumnIndex("fechabaja"));
				
				// Both dates start as FECHA_BLANCO and are replaced only when the column is not
				// NULL; a malformed date string makes parse throw and the load return null.
				articulo.setFecha_alta(ERPMobile.FECHA_BLANCO);
				articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
				if (fecha_alta != null){
					articulo.setFecha_alta(ERPMobile.SQLiteDateFormat.parse(fecha_alta));
				}
				if (fecha_baja != null){
					articulo.setFecha_baja(ERPMobile.SQLiteDateFormat.parse(fecha_baja));
				}
				if (cursor.getString(cursor.getColumnIndex("tiene_docs")) != null){
					articulo.setTieneFicheros(cursor.getString(cursor.getColumnIndex("tiene_docs")).equals("1"));
				}else{
					articulo.setTieneFicheros(false);
				}
				articulo.setDto_material_rep(cursor.getDouble(cursor.getColumnIndex("dto_material_rep")));	
				if (cursor.getString(cursor.getColumnIndex("afecta_stock")) != null){
					articulo.setAfecta_stock(cursor.getString(cursor.getColumnIndex("afecta_stock")).equals("1"));
				}else{
					articulo.setAfecta_stock(false);
				}
				
				articulo.setMarca_(cursor.getString(cursor.getColumnIndex("marca_")));
				articulo.setDesc_marca(cursor.getString(cursor.getColumnIndex("marca")));
				
				// Compruebo si está en oferta
				String sSubfamilia_ = articulo.getSubfamilia() != null? articulo.getSubfamilia().getSubfamilia_() : "";
				String sMarca_= articulo.getMarca_();
				// The time-of-day window is not applied (false), so an offer within its dates
				// counts even outside its hours.
				articulo.setEn_oferta(articuloTieneOferta(articulo_, sSubfamilia_, sMarca_, false));
				
				// Cargo los valores de las tarifas
				DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
				// Rates are loaded last because loadTarifasArticulo receives the article built so
				// far.
				articulo.setTarifas(dsTarifaArticulo.loadTarifasArticulo(articulo));
			}
			if (cursor != null) cursor.close();
			
			// Returned even when no row matched, with only the defaults TArticulo starts with.
			return(articulo);
				
		} catch (Exception e){
			// Any failure, including a bad date or a failing related load, gives null.
			Log.e("ERPMobile","Error cargando artículo", e);
			return(null);
		}
	}
	
	/**
	 * Recupera los datos del artículo necesarios para una línea de venta (sin propiedades, oferta ni tarifas).
	 */
	public TArticulo loadArticuloParaLineaVenta(String articulo_){
		// Same row mapping as loadArticulo; returns null on any failure and an article without
		// data when the code is absent.
		TArticulo articulo = new TArticulo();
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("magnitud_", "magnitud_");
			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("subfamilia_", "subfamilia_");
			mColumnMap.put("iva_", "iva_");
			mColumnMap.put("ivacompra_", "ivacompra_");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("desc_tasa", "desc_tasa");
			mColumnMap.put("portasa", "portasa");
			mColumnMap.put("imptasa", "imptasa");
			mColumnMap.put("tasa_inc", "tasa_inc");
			mColumnMap.put("peso", "peso");
			mColumnMap.put("litros", "litros");
			mColumnMap.put("dto_max", "dto_max");
			mColumnMap.put("factorventa", "factorventa");
			mColumnMap.put("texto", "texto");
			mColumnMap.put("texto_ampliado", "texto_ampliado");
			mColumnMap.put("alias", "alias");
			mColumnMap.put("path_imagen", "path_imagen");
			mColumnMap.put("fechaalta", "fechaalta");
			mColumnMap.put("fechabaja", "fechabaja");
			mColumnMap.put("tiene_docs", "tiene_docs");
			mColumnMap.put("dto_material_rep", "dto_material_rep");
			mColumnMap.put("afecta_stock", "afecta_stock");
			mColumnMap.put("marca_", "marca_");
			mColumnMap.put("marca", "marca");
			mColumnMap.put("en_oferta", "en_oferta");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String table = " articulo ";
	        queryBuilder.setTables(table);

	        queryBuilder.appendWhere("articulo_ = ?");
	        
	        queryBuilder.setProjectionMap(mColumnMap);
	        
            String orderBy = " articulo_ ASC ";

			Cursor cursor = queryBuilder.query(this.database, null, null, new String[]{String.valueOf(articulo_)}, null, null, orderBy);
				            
			// Fields are read in the same way as in loadArticulo, with the same defaults for NULL
			// flags, dates and sale factor.
			if (cursor.moveToFirst()){
				articulo.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
				articulo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));

				DSMagnitud dsMagnitud = new DSMagnitud();
				articulo.setMagnitud(dsMagnitud.loadMagnitud(cursor.getString(cursor.getColumnIndex("magnitud_"))));
				DSFamilia dsFamilia = new DSFamilia();
				articulo.setFamilia(dsFamilia.loadFamilia(cursor.getString(cursor.getColumnIndex("familia_"))));
				DSSubfamilia dsSubfamilia = new DSSubfamilia();
				articulo.setSubfamilia(dsSubfamilia.loadSubfamilia(cursor.getString(cursor.getColumnIndex("subfamilia_")),false));
				DSIva dsIva = new DSIva();
				articulo.setIva(dsIva.loadIva(cursor.getInt(cursor.getColumnIndex("iva_"))));
				articulo.setIvaCompra(dsIva.loadIva(cursor.getInt(cursor.getColumnIndex("ivacompra_"))));
				articulo.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
				articulo.setDesc_tasa(cursor.getString(cursor.getColumnIndex("desc_tasa")));
				articulo.setPortasa(cursor.getDouble(cursor.getColumnIndex("portasa")));
				articulo.setImptasa(cursor.getDouble(cursor.getColumnIndex("imptasa")));
				if (cursor.getString(cursor.getColumnIndex("tasa_inc")) != null){
					articulo.setTasa_inc(cursor.getString(cursor.getColumnIndex("tasa_inc")).equals("1"));
				}else{
					articulo.setTasa_inc(true);
				}
				articulo.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
				articulo.setDto_max(cursor.getDouble(cursor.getColumnIndex("dto_max")));
				articulo.setLitros(cursor.getDouble(cursor.getColumnIndex("litros")));
				articulo.setFactorventa(cursor.getDouble(cursor.getColumnIndex("factorventa")));
				if (articulo.getFactorventa() == 0)
					articulo.setFactorventa(1);
				articulo.setTexto(cursor.getString(cursor.getColumnIndex("texto")));
				articulo.setTexto_ampliado(cursor.getString(cursor.getColumnIndex("texto_ampliado")));
				articulo.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
				articulo.setPath_imagen(cursor.getString(cursor.getColumnIndex("path_imagen")));
				
				String fecha_alta = cursor.getString(cursor.getColumnIndex("fechaalta"));
				String fecha_baja = cursor.getString(cursor.getColumnIndex("fechabaja"));
				
				articulo.setFecha_alta(ERPMobile.FECHA_BLANCO);
				articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
				if (fecha_alta != null){
					articulo.setFecha_alta(ERPMobile.SQLiteDateFormat.parse(fecha_alta));
				}
				if (fecha_baja != null){
					articulo.setFecha_baja(ERPMobile.SQLiteDateFormat.parse(fecha_baja));
				}
				if (cursor.getString(cursor.getColumnIndex("tiene_docs")) != null){
					articulo.setTieneFicheros(cursor.getString(cursor.getColumnIndex("tiene_docs")).equals("1"));
				}else{
					articulo.setTieneFicheros(false);
				}
				articulo.setDto_material_rep(cursor.getDouble(cursor.getColumnIndex("dto_material_rep")));	
				if (cursor.getString(cursor.getColumnIndex("afecta_stock")) != null){
					articulo.setAfecta_stock(cursor.getString(cursor.getColumnIndex("afecta_stock")).equals("1"));
				}else{
					articulo.setAfecta_stock(false);
				}
				
				articulo.setMarca_(cursor.getString(cursor.getColumnIndex("marca_")));
				articulo.setDesc_marca(cursor.getString(cursor.getColumnIndex("marca")));
			}
			if (cursor != null) cursor.close();
			
		} catch (Exception e){
			Log.e("ERPMobile","Error en DSArticulo::loadArticuloParaLineaVenta", e);
			// null tells the caller the load failed, unlike an absent code.
			articulo = null;
		}
		return(articulo);
	}

	
	/**
	 * Lighter load for rate screens: the article row and its two VAT records only, with no
	 * magnitude, family, subfamily, properties, offer or rates. Returns null on failure.
	 */
	public TArticulo loadArticuloParaTarifa(String articulo_){
		TArticulo articulo = new TArticulo();
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("magnitud_", "magnitud_");
			mColumnMap.put("familia_", "familia_");
			mColumnMap.put("subfamilia_", "subfamilia_");
			mColumnMap.put("iva_", "iva_");
			mColumnMap.put("ivacompra_", "ivacompra_");
			mColumnMap.put("coste", "coste");
			mColumnMap.put("desc_tasa", "desc_tasa");
			mColumnMap.put("portasa", "portasa");
			mColumnMap.put("imptasa", "imptasa");
			mColumnMap.put("tasa_inc", "tasa_inc");
			mColumnMap.put("peso", "peso");
			mColumnMap.put("litros", "litros");
			mColumnMap.put("dto_max", "dto_max");
			mColumnMap.put("factorventa", "factorventa");
			mColumnMap.put("texto", "texto");
			mColumnMap.put("texto_ampliado", "texto_ampliado");
			mColumnMap.put("alias", "alias");
			mColumnMap.put("path_imagen", "path_imagen");
			mColumnMap.put("fechaalta", "fechaalta");
			mColumnMap.put("fechabaja", "fechabaja");
			mColumnMap.put("tiene_docs", "tiene_docs");
			mColumnMap.put("dto_material_rep", "dto_material_rep");
			mColumnMap.put("afecta_stock", "afecta_stock");
			mColumnMap.put("marca_", "marca_");
			mColumnMap.put("marca", "marca");
			mColumnMap.put("en_oferta", "en_oferta");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String table = " articulo ";
	        queryBuilder.setTables(table);

	        queryBuilder.appendWhere("articulo_ = ?");
	        
	        queryBuilder.setProjectionMap(mColumnMap);
	        
            String orderBy = " articulo_ ASC ";

			Cursor cursor = queryBuilder.query(this.database, null, null, new String[]{String.valueOf(articulo_)}, null, null, orderBy);
				            
			// NULL flags, dates and sale factor get the same defaults as in loadArticulo.
			if (cursor.moveToFirst()){
				articulo.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
				articulo.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));

				DSIva dsIva = new DSIva();
				articulo.setIva(dsIva.loadIva(cursor.getInt(cursor.getColumnIndex("iva_"))));
				articulo.setIvaCompra(dsIva.loadIva(cursor.getInt(cursor.getColumnIndex("ivacompra_"))));
				articulo.setCoste(cursor.getDouble(cursor.getColumnIndex("coste")));
				articulo.setDesc_tasa(cursor.getString(cursor.getColumnIndex("desc_tasa")));
				articulo.setPortasa(cursor.getDouble(cursor.getColumnIndex("portasa")));
				articulo.setImptasa(cursor.getDouble(cursor.getColumnIndex("imptasa")));
				if (cursor.getString(cursor.getColumnIndex("tasa_inc")) != null){
					articulo.setTasa_inc(cursor.getString(cursor.getColumnIndex("tasa_inc")).equals("1"));
				}else{
					articulo.setTasa_inc(true);
				}
				articulo.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
				articulo.setDto_max(cursor.getDouble(cursor.getColumnIndex("dto_max")));
				articulo.setLitros(cursor.getDouble(cursor.getColumnIndex("litros")));
				articulo.setFactorventa(cursor.getDouble(cursor.getColumnIndex("factorventa")));
				if (articulo.getFactorventa() == 0)
					articulo.setFactorventa(1);
				articulo.setTexto(cursor.getString(cursor.getColumnIndex("texto")));
				articulo.setTexto_ampliado(cursor.getString(cursor.getColumnIndex("texto_ampliado")));
				articulo.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
				articulo.setPath_imagen(cursor.getString(cursor.getColumnIndex("path_imagen")));
				
				String fecha_alta = cursor.getString(cursor.getColumnIndex("fechaalta"));
				String fecha_baja = cursor.getString(cursor.getColumnIndex("fechabaja"));
				
				articulo.setFecha_alta(ERPMobile.FECHA_BLANCO);
				articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
				if (fecha_alta != null){
					articulo.setFecha_alta(ERPMobile.SQLiteDateFormat.parse(fecha_alta));
				}
				if (fecha_baja != null){
					articulo.setFecha_baja(ERPMobile.SQLiteDateFormat.parse(fecha_baja));
				}
				if (cursor.getString(cursor.getColumnIndex("tiene_docs")) != null){
					articulo.setTieneFicheros(cursor.getString(cursor.getColumnIndex("tiene_docs")).equals("1"));
				}else{
					articulo.setTieneFicheros(false);
				}
				articulo.setDto_material_rep(cursor.getDouble(cursor.getColumnIndex("dto_material_rep")));	
				if (cursor.getString(cursor.getColumnIndex("afecta_stock")) != null){
					articulo.setAfecta_stock(cursor.getString(cursor.getColumnIndex("afecta_stock")).equals("1"));
				}else{
					articulo.setAfecta_stock(false);
				}
				
				articulo.setMarca_(cursor.getString(cursor.getColumnIndex("marca_")));
				articulo.setDesc_marca(cursor.getString(cursor.getColumnIndex("marca")));
			}
			if (cursor != null) cursor.close();
			
		} catch (Exception e){
			Log.e("ERPMobile","Error cargando artículo", e);
			// null marks a failed load.
			articulo = null;
		}
		return(articulo);
	}

	/**
	 * Loads without property values, then attaches the breakdowns DSDesglose returns for the code.
	 */
	public TArticulo loadArticuloConDesglosesPosibles(String articulo_){
		TArticulo Articulo = new TArticulo();
		Articulo = loadArticulo(articulo_, false);
		DSDesglose dsDesglose = new DSDesglose(); 
		Articulo.setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(articulo_));
		return Articulo;
	}
	


	/**
	 * Sale-line variant: loads the reduced article and attaches the breakdown stored on the
	 * document line given by type, series, document and line number.
	 */
	public TArticulo loadArticuloDeLineaVenta(String articulo_, int tipo_, int serie_, int documento_, int num_lin_){
		TArticulo Articulo = new TArticulo();
		Articulo = loadArticuloParaLineaVenta(articulo_);
		DSDesglose dsDesglose = new DSDesglose(); 
		Articulo.setDesgloseSeleccionado(dsDesglose.loadDesgloseLineaVenta(tipo_, serie_, documento_, num_lin_));
		return Articulo;
	}
	
	/**
	 * Looks the code up in codigo_barras; on a hit it loads the article without property values
	 * and marks the barcode's breakdown as selected. An article whose code is the empty string is
	 * treated as not found, and any error gives null.
	 */
	public TArticulo buscarArticuloPorCB(String codigoBarras_){
		
		TArticulo Articulo = new TArticulo();
		TDesglose Desglose = new TDesglose();
		
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("codigo_", "codigo_");
			mColumnMap.put("articulo_", "articulo_");
			mColumnMap.put("desglose_", "desglose_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String table = " codigo_barras ";
	        queryBuilder.setTables(table);

	        queryBuilder.appendWhere("codigo_ = ?");
	        
	        queryBuilder.setProjectionMap(mColumnMap);

			// Only the first matching barcode row is used.
			Cursor cursor = queryBuilder.query(this.database, null, null, new String[]{String.valueOf(codigoBarras_)}, null, null, null);
			String articulo_;
			int desglose_;
			if (cursor.moveToFirst()){
				articulo_ = cursor.getString(cursor.getColumnIndex("articulo_"));
				// A NULL desglose_ reads as 0 through getInt and is passed as such to
				// loadDesglose.
				desglose_ = cursor.getInt(cursor.getColumnIndex("desglose_"));
				Articulo = loadArticulo(articulo_, false);
				DSDesglose dsDesglose = new DSDesglose();
				Desglose = dsDesglose.loadDesglose(desglose_, articulo_);
				Articulo.setDesgloseSeleccionado(Desglose);
			}

			// Turns an article without a code into null so callers need only one check.
			if (Articulo != null)
				if (Articulo.getArticulo_().equals(""))
					Articulo =null;
			
			if (cursor != null) cursor.close();

		}
		catch (Exception e){
			Log.e("ERPMobile","Error cargando artículo por código de barras", e);
			Articulo = null;
		}
		return(Articulo);

	}

	/**
	 * True when at least one articulo row has this code. Errors give false, so a failing database
	 * looks the same as a missing article.
	 */
	public boolean existeArticulo(String articulo_){
		boolean existe = false;
		
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("articulo_", "articulo_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String table = " articulo ";
	        queryBuilder.setTables(table);

	        queryBuilder.appendWhere("articulo_ = ?");
	        
	        queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(this.database, null, null, new String[]{String.valueOf(articulo_)}, null, null, null);
			if (cursor.moveToFirst()){
				existe = true;
			}
			if (cursor != null) cursor.close();
		}
		catch (Exception e){
			Log.e("ERPMobile","Error comprobando existencia de artículo", e);
			existe = false;
		}
		return(existe);
	}
	
	/**
	 * Inserts a placeholder row holding only code, name, an empty subfamily and
	 * ERPMobile.NO_IMPORTADO as leave date; other columns keep their table defaults.
	 */
	public boolean crearArticuloVacio(String articulo_, String nombre){
		boolean guardado = true;		
		try {			
			ContentValues nuevoArticulo = new ContentValues();
			nuevoArticulo.put("articulo_", articulo_);
			nuevoArticulo.put("nombre", nombre);
			nuevoArticulo.put("subfamilia_", "");
			// The leave date is written in the same text format saveArticulo uses, so loadArticulo
			// can parse it.
			nuevoArticulo.put("fechabaja", ERPMobile.SQLiteDateFormat.format(ERPMobile.NO_IMPORTADO));
			database.insert("articulo", null, nuevoArticulo);
		} catch (Exception e){
			Log.e("ERPMobile","Error guardando articulo", e);
			guardado = false;
		}
		
		return guardado;
	}
	
	
	/**
	 * True only when the article has exactly one property and that property has dynamic values;
	 * more properties, or a single static one, give false.
	 */
	public boolean tieneLotes(TArticulo Articulo){
		boolean lotes = false;
		
		if (Articulo.getPropiedades().size() == 1)
			if ((Articulo.getPropiedades().get(0)).isValoresdinamicos()) 
			lotes = true;
		
		return lotes;
	}
	
	/**
	 * Stops at the first property with variable values; an empty list gives false.
	 */
	public boolean tienePropVariables(TArticulo Articulo){
		boolean variables = false;
		TPropiedad Propiedad;
		
		Iterator<TPropiedad> iterProps = Articulo.getPropiedades().iterator();

		while (iterProps.hasNext() && !variables){
			Propiedad = iterProps.next();
			if (Propiedad.isValoresvariables())
				variables = true;
		}
		return variables;
	}
	
	/**
	 * Same scan for dynamic values, stopping at the first one found.
	 */
	public boolean tienePropDinamicas(TArticulo Articulo){
		boolean dinamicas = false;
		TPropiedad Propiedad;
		
		Iterator<TPropiedad> iterProps = Articulo.getPropiedades().iterator();

		while (iterProps.hasNext() && !dinamicas){
			Propiedad = iterProps.next();
			if (Propiedad.isValoresdinamicos())
				dinamicas = true;
		}
		return dinamicas;
	}
	
	/**
	 * Deletes depth-first because File.delete cannot remove a non-empty directory; the argument
	 * itself, file or folder, is deleted last. If listFiles returns null the loop throws and the
	 * catch logs it.
	 */
	public void borrarImagenesArticulos(File fileOrDirectory) {
        try
        {
            if (fileOrDirectory.isDirectory())
            {
            	File[] child = fileOrDirectory.listFiles();
            	for (File childAux : child) {
            		borrarImagenesArticulos(childAux);
    			}
            }
            fileOrDirectory.delete();
        }
        catch (Exception e){
        	Log.e("ERPMobile","Error en borrarImagenesArticulos ", e);
        }
    }
	
	/**
	 * True when an offer detail row inside its date window matches the article code, or its
	 * subfamily or brand when those are non-empty. With bFiltrarFranjaHoraria, offers with a
	 * schedule must also cover today's weekday and the current time; offers whose dias_semana is
	 * NULL pass. Errors give false.
	 */
	public boolean articuloTieneOferta(String sArticulo_, String sSubfamilia_, String sMarca_, boolean bFiltrarFranjaHoraria){
		boolean bOferta;
		try{
		bOferta = false;
		HashMap<String, String> mColumnMap;
		mColumnMap = new HashMap<String, String>();
		// Only the existence of a row matters; the offer code itself is not read.
		mColumnMap.put("o.oferta_", "o.oferta_ as oferta_");
			
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// oferta_horario is joined so dias_semana, desde and hasta can be tested.
		String table = " oferta_detalle od" +
				       " left join oferta o on od.oferta_=o.oferta_ and od.tipo_=o.tipo_" +
		               " left join oferta_horario oh on oh.oferta_=o.oferta_ ";
        queryBuilder.setTables(table);

        // Parámetros de la consulta, en el orden en que aparecen en ella
        ArrayList<String> args = new ArrayList<String>();
        // Strict comparisons: an offer ending exactly now, or starting exactly now, is not
        // current.
        String sWhere = " (fecha_inicial<datetime('now', 'localtime') and fecha_final>datetime('now', 'localtime')) ";
        if (bFiltrarFranjaHoraria){
			Calendar mCal = Calendar.getInstance();
			// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 and is matched as a digit
			// anywhere in dias_semana; on a Tuesday the pattern is '%3%'.
			int day = mCal.get(Calendar.DAY_OF_WEEK);
        	sWhere = sWhere + " and ((dias_semana like '%" + String.valueOf(day) + "%' " +
        			                "and desde < time(datetime('now', 'localtime')) " +
        					         "and hasta > time(datetime('now', 'localtime'))) or " +
        			         "dias_semana is null) ";
        }
        // Each OR term adds its argument in textual order; the closing parenthesis below keeps the
        // OR group inside the AND with the date window.
        sWhere = sWhere + " and (articulo_=? ";
        args.add(String.valueOf(sArticulo_));
        if (sSubfamilia_ != null && !sSubfamilia_.isEmpty()){
        	sWhere = sWhere + " or subfamilia_=?";
        	args.add(sSubfamilia_);
        }
        if (sMarca_ != null && !sMarca_.isEmpty()){
        	sWhere = sWhere + " or marca_=?";
        	args.add(sMarca_);
        }
        sWhere = sWhere + " ) ";
        queryBuilder.setProjectionMap(mColumnMap);
        
        // Reopens through the helper when the handle has been closed and keeps the new handle in
        // the field for later calls.
        if (!this.database.isOpen()){
    		Log.e("ERPMobile", "Base de datos CERRADA en DSArticulo ArticuloTieneOfertas. Reabriendo ");
    		database = ERPMobile.DBHelper.getReadableDatabase();
    	}
        // Here the condition is passed as the selection rather than through appendWhere, with the
        // arguments in the order they were added.
        Cursor cursor = queryBuilder.query(this.database, null, sWhere, args.toArray(new String[0]), null, null, null);
            
		if (cursor.moveToFirst()){
			bOferta = true;
		}
		if (cursor != null) cursor.close();

		}catch(Exception e){
			Log.e("ERPMobile", "Error en DSArticulo::articuloTieneOferta ", e);
			bOferta = false;
		}
		return bOferta;
	}
	
	/**
	 * True when oferta_detalle has any row at all, whatever its dates; errors give false.
	 */
	public boolean existenOfertas(){
		boolean bExistenOfertas = false;
		
		try{
			HashMap<String, String> mColumnMap;
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("od.oferta_", "od.oferta_ as oferta_");
				
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	
			String table = " oferta_detalle od ";
	        queryBuilder.setTables(table);
	
	        queryBuilder.setProjectionMap(mColumnMap);
	        
	        // Same reopening as in articuloTieneOferta.
	        if (!this.database.isOpen()){
	    		Log.e("ERPMobile", "Base de datos CERRADA en DSArticulo existenOfertas. Reabriendo ");
	    		database = ERPMobile.DBHelper.getReadableDatabase();
	    	}
	        // No WHERE: the first row is enough to answer.
	        Cursor cursor = queryBuilder.query(this.database, null, null, null, null, null, null);
	            
			if (cursor.moveToFirst()){
				bExistenOfertas = true;
			}
			if (cursor != null) cursor.close();
	
		}catch(Exception e){
			Log.e("ERPMobile", "Error en DSArticulo::existenOfertas ", e);
			bExistenOfertas = false;
		}
		return bExistenOfertas;
	}
	
	/**
	 * Recupera del ERP la imagen indicada del artículo y la guarda, junto con una miniatura, en la carpeta de imágenes
	 * del artículo (o en la de la combinación artículo/desglose si se indica desglose).
	 * @param articulo_ Artículo al que pertenece la imagen.
	 * @param desglose_ Desglose del artículo (NULL si no hay).
	 * @param path Path completo desde el que descargar la imagen, incluyendo el nombre del fichero.
	 * @return "" si todo fue bien, "RES_NO_MODIFICADO" si la imagen no se ha modificado, "RES_TAMANO_EXCEDIDO" si
	 * supera el tamaño permitido, o un texto que empieza por "ERROR: " si hubo error.
	 */
	public String getImagenFromERP(String articulo_, String desglose_, String path){
		// Starts empty, which is the success value; only error paths overwrite it.
		String sRes = "";
		
		ExecutorService es = Executors.newSingleThreadExecutor();
		try{
			String sSavePath = ERPMobile.pathImagesArts.getPath() + "/" + articulo_;
			// The file name is the part after the last backslash of the server path, so
			// C:\img\a.jpg gives a.jpg; with no backslash lastIndexOf gives -1 and the whole path
			// is used.
			String nombreImagen = path.substring(1 + path.lastIndexOf("\\"), path.length());
			
			// A breakdown gets its own subfolder inside the article's folder.
			if (desglose_ != null && !desglose_.isEmpty())
				sSavePath = sSavePath + "/" + desglose_;
					
			File sdFolder;
			sdFolder = new File(sSavePath);
			// mkdirs creates every missing level; if it fails, the exists check further down
			// reports the error.
			sdFolder.mkdirs();
			
			FutureTask<TStream> futureTaskDataFromERP;
			TStream StreamImagen;

			// Si ya están la imagen y su miniatura, se envía su fecha de modificación para no descargarla si no ha cambiado
	    	Date dModif;
			File fImage = new File(sSavePath, nombreImagen);
			File fThImage = new File(sSavePath, "th_" + nombreImagen);

			// Both files must exist, but only the full image's timestamp is sent.
			if (fImage.exists() && fThImage.exists()){
				dModif = new Date(fImage.lastModified());
    		}
    		else{
    			dModif = ERPMobile.FECHA_BLANCO;
    		}
			futureTaskDataFromERP = new FutureTask<TStream>(new GetImagenFromERP(path, dModif));
			es = Executors.newSingleThreadExecutor();
			es.submit(futureTaskDataFromERP);
			// Waits with no time limit, unlike the article downloads; a server error surfaces here
			// as an ExecutionException whose message contains the original text.
			StreamImagen = futureTaskDataFromERP.get();
			
			// Checked after the download so the folder state reflects the mkdirs call above.
			if (!sdFolder.exists()){
				Log.e("ERPMobile", "No existe la carpeta en la que guardar las imagenes");
				sRes = "ERROR: No existe la carpeta en la que guardar las imagenes"; 
			}
			else{
				File imagen = new File(sdFolder, nombreImagen);
				File th_imagen = new File(sdFolder, "th_" + nombreImagen);
				// The old image and thumbnail are removed before writing, so a failed decode below
				// leaves the folder without this image.
				if (imagen.exists ()){
					imagen.delete();
				}
				if (th_imagen.exists ()){
					th_imagen.delete();
				}
				
				// Borro las demás imágenes de la carpeta si la imagen anterior sigue existiendo
				String[] fChildren = sdFolder.list();
				File imagen_aux;
				File th_imagen_aux;
				for (String fChildrenName : fChildren) {
					imagen_aux = new File(sdFolder, fChildrenName);
					th_imagen_aux = new File(sdFolder, "th_" + fChildrenName);
					if (imagen.exists()){
						imagen_aux.delete();
					}
					if (th_imagen.exists ()){
						th_imagen_aux.delete();
					}
				}

				// Each step below catches its own exceptions, so one failed step does not stop the
				// next; these outer handlers catch what escapes them, such as OutOfMemoryError,
				// which is an Error and not an Exception.
				try {
					// Imagen limitada a 1024 px de lado
					try {
						Bitmap imageBitmap = BitmapFactory.decodeStream(StreamImagen);
					    int inWidth = imageBitmap.getWidth();
					    int inHeight = imageBitmap.getHeight();
					    int outWidth;
					    int outHeight;
					    // Only larger images are shrunk, keeping the aspect ratio with integer
					    // division: 2048x1536 becomes 1024x768, while 600x400 is kept as is.
					    if (inWidth > 1024 || inHeight > 1024){
						    if(inWidth > inHeight){
							    outWidth = 1024;
							    outHeight = (inHeight * 1024) / inWidth; 
							} else {
							    outHeight = 1024;
							    outWidth = (inWidth * 1024) / inHeight; 
						    }
						    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, outWidth, outHeight, false);
					    }					
			            // The bitmap is compressed to PNG in memory and then written in one call.
			            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			            imageBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);  
			            FileOutputStream st_fos = new FileOutputStream(imagen.getPath());  
			            st_fos.write(baos.toByteArray());  

			            st_fos.close();
			            if (!imageBitmap.isRecycled()) imageBitmap.recycle();
					} catch (Exception ex) {
						ex.getCause();
					}
					
					// Imagen escalada a 1024 px de lado mayor
					try {
						Bitmap imageBitmap = BitmapFactory.decodeStream(StreamImagen);
					    int inWidth = imageBitmap.getWidth();
					    int inHeight = imageBitmap.getHeight();
					    int outWidth;
					    int outHeight;
					    if(inWidth > inHeight){
					        outWidth = 1024;
					        outHeight = (inHeight * 1024) / inWidth; 
					    } else {
					        outHeight = 1024;
					        outWidth = (inWidth * 1024) / inHeight; 
					    }
					    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, outWidth, outHeight, false);
			            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			            imageBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);  
			            FileOutputStream st_fos = new FileOutputStream(imagen.getPath());  
			            st_fos.write(baos.toByteArray());  

			            st_fos.close();
			            if (!imageBitmap.isRecycled()) imageBitmap.recycle();
					} catch (Exception ex) {
						ex.getCause();
					}
					
					// Miniatura de 100 px de lado mayor, a partir de la imagen guardada
					try {
						// The thumbnail is decoded from the file just written rather than from the
						// stream. A 1024x768 image gives 100x75; a square one takes the else
						// branch and becomes 100x100.
						FileInputStream fis = new FileInputStream(imagen.getPath());
						Bitmap imageBitmap = BitmapFactory.decodeStream(fis);
					    int inWidth = imageBitmap.getWidth();
					    int inHeight = imageBitmap.getHeight();
					    int outWidth;
					    int outHeight;
					    if(inWidth > inHeight){
					        outWidth = 100;
					        outHeight = (inHeight * 100) / inWidth; 
					    } else {
					        outHeight = 100;
					        outWidth = (inWidth * 100) / inHeight; 
					    }
					    Bitmap thImageBitmap = Bitmap.createScaledBitmap(imageBitmap, outWidth, outHeight, false);
			            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					    thImageBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);  
			            FileOutputStream th_fos = new FileOutputStream(th_imagen.getPath());  

			            th_fos.write(baos.toByteArray());  
			            th_fos.close();
			            if (!thImageBitmap.isRecycled()) thImageBitmap.recycle();
					} catch (Exception ex) {
						ex.getCause();
					}
				} catch (NullPointerException e) {
					// The message is returned with the "ERROR: " prefix so callers can tell errors
					// from the two status values.
					Log.e("ERPMobile", "Error en DSArticulo::getImagenFromERP", e);
					sRes = "ERROR: " + e.getMessage();
				} catch (OutOfMemoryError e2) {
					Log.e("ERPMobile", "Error en DSArticulo::getImagenFromERP", e2);
					sRes = "ERROR: " + e2.getMessage();
				}
			}
		} catch (Exception e) {
			Log.w("ERPMobile", "Error en getImagenFromERP ", e);
			// Server status is recognised by an upper-cased substring of the exception message,
			// since the wrapping exceptions keep only the text.
			if (e.getMessage().toUpperCase().contains("IMAGEN NO MODIFICADA")){
				sRes = "RES_NO_MODIFICADO";
			}
			else if (e.getMessage().toUpperCase().contains("IMAGEN TAMANO SUPERADO")){
				sRes = "RES_TAMANO_EXCEDIDO";				
			} else {
				sRes = "ERROR: " + e.getMessage();
			}
		}
		es.shutdown();
		return sRes;
	}
	
	/**
	 * Downloads article-property links for the code range into art_prop. With bEliminarArticulos
	 * the whole table is emptied once before inserting; otherwise each pair is deleted just before
	 * it is inserted, so repeated imports do not duplicate it. Returns the number of rows handled,
	 * or -1 on timeout or server error.
	 */
	public int getArtPropFromERP(String art_ini, String art_fin, boolean bEliminarArticulos){
		int ret = 0;
		
		FutureTask<TJSONArray> ftArtPropFromERP = new FutureTask<TJSONArray>(new GetArtPropFromERP(art_ini, art_fin));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftArtPropFromERP);
		try{
			// Same 60-second wait as the article download; the table is cleared only after a reply
			// arrives.
			TJSONArray JSONArrayArtProp = ftArtPropFromERP.get(60, TimeUnit.SECONDS);
			
			if (bEliminarArticulos)
				database.execSQL("DELETE FROM ART_PROP;");
			
			for (int i=0; i<JSONArrayArtProp.size(); i++){
				try {
					TJSONObject JSONArtProp = JSONArrayArtProp.getJSONObject(i);
					String sArticulo = "";
					String sPropiedad = "";
					ContentValues nuevoArtProp = new ContentValues();						
					// Missing fields leave the strings empty instead of null, so the check below
					// catches them.
					if (JSONArtProp.get("articulo_") != null)
						sArticulo = String.valueOf(JSONArtProp.getString("articulo_"));
					if (JSONArtProp.get("propiedad_") != null)
						sPropiedad = String.valueOf(JSONArtProp.getString("propiedad_"));
					// Incomplete pairs are counted as handled but not stored.
					if (sArticulo.isEmpty() || sPropiedad.isEmpty()){
						ret++;
						continue;
					}
					
					nuevoArtProp.put("articulo_", sArticulo);
					nuevoArtProp.put("propiedad_", sPropiedad);
					
					if (!bEliminarArticulos){
						database.execSQL("DELETE FROM art_prop where propiedad_ = ? and articulo_ = ?;", new Object[]{sPropiedad, sArticulo});
					}
					// Links are stored only for articles already present locally, so importing
					// properties before their articles stores nothing for them.
					if (existeArticulo(sArticulo))
						database.insert("art_prop", null, nuevoArtProp);

					ret++;
				} catch (Exception e){
					Log.e("ERPMobile","Error en DSArticulo::getArtPropFromERP ", e);
				}
			}
			
		}catch(Exception e){
			Log.e("ERPMobile","Error en DSArticulo::getArtPropFromERP", e);
			ret = -1;
		}
		es.shutdown();
		return ret;
	}
	
	public ArrayList<TPropiedad> loadPropiedadesArticulo(String sArticulo_) {
		return loadPropiedadesArticulo(sArticulo_, true);
	}
	
	/**
	 * Loads each property listed for the article in art_prop through DSPropiedad, with or without
	 * its values. Returns an empty list when there are none and null on failure.
	 */
	public ArrayList<TPropiedad> loadPropiedadesArticulo(String sArticulo_, boolean bCargarVals) {
		ArrayList<TPropiedad> listaPropiedades = new ArrayList<TPropiedad>();
		HashMap<String, String> mColumnMap;
		try {
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("propiedad_", "propiedad_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String table = "art_prop";
	        queryBuilder.setTables(table);

	        queryBuilder.appendWhere("articulo_ = ?");
	        
	        queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(this.database, null, null, new String[]{String.valueOf(sArticulo_)}, null, null, null);
			cursor.moveToFirst();
			TPropiedad Propiedad;

			while (!cursor.isAfterLast())
			{
				DSPropiedad dsPropiedad = new DSPropiedad();
				Propiedad = new TPropiedad();
				// The TPropiedad created on the line before is replaced by the loaded one; a
				// property DSPropiedad cannot find is added as whatever it returns.
				Propiedad = dsPropiedad.loadPropiedad(cursor.getString(cursor.getColumnIndex("propiedad_")), bCargarVals);
				listaPropiedades.add(Propiedad); 
				cursor.moveToNext();
			}
			
			if (cursor != null) cursor.close();
				
		} catch (Exception e){
			Log.e("ERPMobile","Error en DSArticulo::loadPropiedadesArticulo", e);
			listaPropiedades = null;
		}
		
		return(listaPropiedades);
	}	
	
	/**
	 * Builds spinner entries: first an empty-key "Seleccionar..." placeholder, then one entry per
	 * matching parte_almacen whose line carries the article. Returns null when only the
	 * placeholder remains.
	 */
	public ArrayList<SpinnerUtils> listaFormulas(String sArticulo_){
		
		ArrayList<SpinnerUtils> listaFormulas = new ArrayList<SpinnerUtils>();
		SpinnerUtils formula;
		
		formula = new SpinnerUtils("","Seleccionar...");
		listaFormulas.add(formula);
		
		try {
			HashMap<String, String> mColumnMap;
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("pa.serie_", "pa.serie_ as serie_");
			mColumnMap.put("pa.documento_", "pa.documento_ as documento_");
			mColumnMap.put("pa.referencia", "pa.referencia as referencia");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			// The join links a warehouse document to its lines by series and document with a fixed
			// line type.
			String table = "parte_almacen pa left join lineadocumento ld on ld.tipo_=126 and ld.serie_=pa.serie_ and ld.documento_=pa.documento_";
	        queryBuilder.setTables(table);
	        queryBuilder.setProjectionMap(mColumnMap);
	        
	        String where = "pa.tipo_ = 26 and ld.articulo_ = ?";
	        queryBuilder.appendWhere(where);
	        
	        // Entries are ordered by series and then document number.
	        String orderBy = "pa.serie_ ASC, pa.documento_ ASC";

			Cursor cursor = queryBuilder.query(this.database, null, null, new String[]{String.valueOf(sArticulo_)}, null, null, orderBy);
			cursor.moveToFirst();
			String key;
			String value;
			while (!cursor.isAfterLast())
			{			
				// The key joins series and document with a hyphen, so series 1 and document 45
				// give "1-45"; the text shown is the reference.
				key = cursor.getString(cursor.getColumnIndex("serie_")) + "-" + cursor.getString(cursor.getColumnIndex("documento_"));
				value = cursor.getString(cursor.getColumnIndex("referencia"));			
				listaFormulas.add(new SpinnerUtils(key, value));
				cursor.moveToNext();
			}
			
			if (cursor != null) cursor.close();
				
		} catch (Exception e){
			Log.e("ERPMobile","Error en DSArticulo::listaFormulas", e);
			listaFormulas = null;
		}
		
		if (listaFormulas.size()==1){
			listaFormulas = null;
		}
		
		return(listaFormulas);
	}
	
	
	/**
	 * Callable for the range download; it keeps the request parameters so call() can run on the
	 * executor thread.
	 */
	private static class GetArticulosFromERP implements Callable<TJSONArray>{
	    private String articulo_ini;
	    private String articulo_fin;
	    private String articulo_familia;
	    private String articulo_almacenes;
	    private int iIteracion;
	    private boolean bEliminar;

	    public GetArticulosFromERP(String art_ini, String art_fin, String art_almacenes, String art_familia, int iIteracionAux, boolean bEliminarAux ) {
	    	articulo_ini = art_ini;
			articulo_fin = art_fin;
			articulo_familia = art_familia;
			articulo_almacenes = art_almacenes;
			iIteracion = iIteracionAux;
			bEliminar = bEliminarAux;
	    }
	    
		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);

			try{
				
				String err = "";
				
				// Request object the server reads by these field names.
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_ART_INI", articulo_ini);
				JSONDatos.addPairs("FIELD_ART_FIN", articulo_fin);
				JSONDatos.addPairs("FIELD_FAMILIA", articulo_familia);
				JSONDatos.addPairs("FIELD_ALMACEN", articulo_almacenes);
				JSONDatos.addPairs("FIELD_ITER", iIteracion);
				// 0 or 1 rather than a boolean, sent under FIELD_INACTIVOS.
				JSONDatos.addPairs("FIELD_INACTIVOS", bEliminar? 0 : 1);
		
				DSProxy.TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3Returns ret;
				// When the server session has expired the call is repeated once with a fresh
				// device login JSON, and a second failure propagates. Any other DBXException is
				// rethrown as a plain Exception carrying only its message.
				try {
					ret = ERPMobile.ServerMethods.GetArticulosAlmacenJSON_V3(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
				} catch (DBXException e) {
					if (e.getMessage().toLowerCase().contains("session has expired")) {
						ret = ERPMobile.ServerMethods.GetArticulosAlmacenJSON_V3(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} else {
						throw new Exception(e.getMessage());
					}
				}
				
				TJSONArray JSONArticulos;
				// A non-empty error field is turned into an exception, which FutureTask.get
				// reports to the caller as an ExecutionException.
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}

				JSONArticulos = ret.returnValue;
				
				if (JSONArticulos != null){
					JSONArticulos.size();
				}
				
	            return JSONArticulos;
				
			} 
			catch (Exception ex) {
				// Rethrowing with only the message drops the original type; callers match on the
				// text.
				throw new Exception (ex.getMessage());
			}
		}
	}
	
	/**
	 * Callable for a single article, with the same session retry as the range download.
	 */
	private static class GetArticuloFromERP implements Callable<TJSONObject>{
	    private String articulo_;

	    public GetArticuloFromERP(String art_ ) {
	    	articulo_ = art_;
	    }
	    
		@Override
		public TJSONObject call() throws Exception {
			Thread.sleep(0);
			
			String err = "";

			try {
				TJSONObject JSONArticulos;
				DSProxy.TGesLanERPMobileServerMethods.GetArticuloJSONReturns ret;
				try {
	        			ret = ERPMobile.ServerMethods.GetArticuloJSON(ERPMobile.getJSONLoginDevice(), articulo_, err);
				} catch (DBXException e) {
					if (e.getMessage().toLowerCase().contains("session has expired")) {
	        				ret = ERPMobile.ServerMethods.GetArticuloJSON(ERPMobile.getJSONLoginDevice(), articulo_, err);
					} else {
						throw new Exception(e.getMessage());
					}
				}
				// A non-empty error field becomes an exception, reported to getArticuloFromERP
				// through get.
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}

				// Returned as is; a null value reaches the caller unchecked.
				JSONArticulos = ret.returnValue;

				return JSONArticulos;
				
			} catch (Exception ex) {
				throw new Exception (ex.getMessage());
			}
		}
	}	
	
	/**
	 * Recupero la imagen indicada al servidor, para procesarla.
	 */
	private static class GetImagenFromERP implements Callable<TStream>{
	    /**
	     * Path as the server knows it, and the local modification date sent with it.
	     */
	    private String path;
	    private Date dModif;
	    
	    public GetImagenFromERP(String pathImagen, Date dModif) {
	    	this.path = pathImagen;
	    	this.dModif = dModif;
	    }
	    
		@Override
		public TStream call() throws Exception {
			Thread.sleep(0);

			String err = "";
			
			try {
				// No device login is sent and there is no session retry for this call; the
				// server's error text is what getImagenFromERP inspects.
				DSProxy.TGesLanERPMobileServerMethods.GetImagenJSONReturns ret = ERPMobile.ServerMethods.GetImagenJSON(path, dModif, err);
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}
				// The reply's fichero field holds the image as Base64 text, decoded to bytes and
				// wrapped as a stream for BitmapFactory.
				byte[] decodedString = Base64.decode(ret.returnValue.getString("fichero").toString());  
				
				TStream StreamImageData = new TStream(decodedString);

				return StreamImageData;
			} 
			catch (Exception ex) {
				throw new Exception (ex.getMessage());
			}
		}
	}	
	
	/**
	 * Callable for the property-link download, using the same request and retry pattern as
	 * GetArticulosFromERP.
	 */
	private static class GetArtPropFromERP implements Callable<TJSONArray>{
	    private String articulo_ini;
	    private String articulo_fin;

	    public GetArtPropFromERP(String art_ini, String art_fin ) {
	    	articulo_ini = art_ini;
			articulo_fin = art_fin;
	    }
	    
		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);

			try{
				
				String err = "";
				
				// Only the code range is sent; no warehouse, family or iteration.
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_ART_INI", articulo_ini);
				JSONDatos.addPairs("FIELD_ART_FIN", articulo_fin);
		
				DSProxy.TGesLanERPMobileServerMethods.GetArtPropJSON_V2Returns ret;
				try {
					// Retried once on an expired session, as in the other server calls.
					ret = ERPMobile.ServerMethods.GetArtPropJSON_V2(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
				} catch (DBXException e) {
					if (e.getMessage().toLowerCase().contains("session has expired")) {
						ret = ERPMobile.ServerMethods.GetArtPropJSON_V2(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} else {
						throw new Exception(e.getMessage());
					}
				}
				
				TJSONArray JSONArtProps;
				// A non-empty error field becomes an exception and makes getArtPropFromERP return
				// -1.
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}

				JSONArtProps = ret.returnValue;
				
				if (JSONArtProps != null){
					JSONArtProps.size();
				}
				
	            return JSONArtProps;
				
			} 
			catch (Exception ex) {
				throw new Exception (ex.getMessage());
			}
		}
	}
	
	/**
	 * Devuelve la columna o_tiene_oferta para las consultas de artículos: -1 si no hay ofertas o no se muestran
	 * (o la oferta no tiene horario), 0 si la oferta está fuera de su franja horaria, o el código de la oferta vigente.
	 */
	private String subconsultaOfertas(){
		// When offers are absent or hidden, the constant -1 keeps the column present so the row
		// loops can read it without checks.
		String sColumnaOferta = "-1 as o_tiene_oferta";
		if (ERPMobile.bExistenOfertas && ERPMobile.bMostrarIconosOfertas){
			sColumnaOferta = "COALESCE ((SELECT CASE ";
			sColumnaOferta = sColumnaOferta + "WHEN dias_semana IS NULL THEN -1";
			Calendar mCal = Calendar.getInstance();
			// The weekday is fixed into the SQL text when the string is built, while the time
			// comparisons use SQLite's clock when the query runs.
			int day = mCal.get(Calendar.DAY_OF_WEEK);
			sColumnaOferta = sColumnaOferta + " WHEN (dias_semana like '%" + String.valueOf(day) + "%' and desde < time(datetime('now', 'localtime')) and hasta > time(datetime('now', 'localtime'))) THEN o.oferta_ ";
			sColumnaOferta = sColumnaOferta + " ELSE 0 END ";
			// As a scalar subquery it yields only the first matching row, and COALESCE turns no
			// match into -1. Empty subfamily and brand values are excluded so that they cannot
			// match every article without one. The correlation on a.articulo_, a.subfamilia_ and
			// a.marca_ requires each caller to alias the article table as a.
			sColumnaOferta = sColumnaOferta + "FROM oferta_detalle od LEFT JOIN oferta o on od.oferta_=o.oferta_ and od.tipo_=o.tipo_ LEFT JOIN oferta_horario oh on oh.oferta_=o.oferta_ WHERE (fecha_inicial<datetime('now', 'localtime') and fecha_final>datetime('now', 'localtime')) AND (articulo_=a.articulo_ or  (subfamilia_!='' and subfamilia_=a.subfamilia_) or  (marca_!='' and marca_=a.marca_))) ,-1) as o_tiene_oferta ";
		}
		return sColumnaOferta;
	}
}

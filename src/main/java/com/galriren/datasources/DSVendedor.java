/*
 * Reads and writes sellers in a local SQLite table named vendedor, using the database handle taken
 * from ERPMobile when the object is built. saveVendedor turns a TVendedor into one inserted row,
 * and loadVendedor turns a row back into a TVendedor, resolving its two magnitude codes through
 * DSMagnitud. The list methods build selector entries or display maps for the work and process
 * screens. The login helpers compare login and pass against the table and create a built-in
 * 'admin' row when needed. getVendedoresFromERP fetches JSON on a worker thread through
 * GetVendedoresFromERP, then, in one transaction, deletes every non-admin row and re-inserts each
 * fetched seller through saveVendedor.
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
import com.galriren.clases.TMagnitud;
import com.galriren.clases.TVendedor;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Each instance keeps the database handle that ERPMobile.database held at construction, so a
 * handle reassigned later is not seen by instances that already exist.
 */
public class DSVendedor {
	
	private SQLiteDatabase database;
    
    public DSVendedor() {
    	database = ERPMobile.database;
    }
    
    /**
     * Inserts one row holding every persisted field of the seller and returns true unless an
     * exception is thrown. The row id returned by insert is ignored, so the result reflects only
     * exceptions raised while building or inserting the row.
     */
    public boolean saveVendedor(TVendedor Vendedor) {
    	boolean guardado = true;
    	
    	try {
			ContentValues nuevoRegistro = new ContentValues();
	    	
	    	nuevoRegistro.put("vendedor_", Vendedor.getVendedor_());
	    	nuevoRegistro.put("nombre", Vendedor.getNombre());
	    	nuevoRegistro.put("nombre_completo", Vendedor.getNombre_completo());
	    	nuevoRegistro.put("comision", Vendedor.getComision());
	    	nuevoRegistro.put("login", Vendedor.getLogin());
	    	nuevoRegistro.put("pass", Vendedor.getPass());
	    	nuevoRegistro.put("departamento", Vendedor.getDepartamento());
			// A boolean is bound as the integer 1 or 0, which loadVendedor reads back as the text
			// "1" or "0".
			nuevoRegistro.put("aviso_acciones", Vendedor.isAviso_acciones());
			nuevoRegistro.put("aviso_antelacion_min", Vendedor.getAviso_antelacion_min());
			nuevoRegistro.put("google_calendar_id", Vendedor.getGoogle_calendar_id());

	    	nuevoRegistro.put("particulos", Vendedor.getParticulos());
	    	nuevoRegistro.put("pcostes", Vendedor.getPcostes());
	    	nuevoRegistro.put("pclientes", Vendedor.getPclientes());
	    	nuevoRegistro.put("pdocsventa", Vendedor.getPdocsventa());
	    	nuevoRegistro.put("pdocsstock", Vendedor.getPdocsstock());
	    	nuevoRegistro.put("pvencimientos", Vendedor.getPvencimientos());
	    	nuevoRegistro.put("ptarifascliente", Vendedor.getPtarifascliente());
	    	nuevoRegistro.put("plineasnegativas", Vendedor.getPlineasnegativas());
	    	nuevoRegistro.put("pcuotas", Vendedor.getPcuotas());
	    	nuevoRegistro.put("pcerm", Vendedor.getPcerm());
	    	nuevoRegistro.put("pacc_all", Vendedor.getPacc_all());
	    	nuevoRegistro.put("pacc_dpto", Vendedor.getPacc_dpto());
	    	nuevoRegistro.put("pacc", Vendedor.getPacc());
	    	nuevoRegistro.put("pacc_validar", Vendedor.getPacc_validar());
	    	nuevoRegistro.put("prep_orden", Vendedor.getPrep_orden());
	    	nuevoRegistro.put("prep_trabajo", Vendedor.getPrep_trabajo());
	    	nuevoRegistro.put("prep_objeto", Vendedor.getPrep_objeto());
	    	// Only the magnitude codes are stored. getMagnitud_1() and getMagnitud_2() must not be
	    	// null, otherwise the call throws and the whole save returns false.
	    	nuevoRegistro.put("magnitud_1_", Vendedor.getMagnitud_1().getMagnitud_());
	    	nuevoRegistro.put("magnitud_2_", Vendedor.getMagnitud_2().getMagnitud_());
	    	nuevoRegistro.put("coste_1", Vendedor.getCoste_1());
	    	nuevoRegistro.put("coste_2", Vendedor.getCoste_2());
	    	nuevoRegistro.put("tarifa_1", Vendedor.getTarifa_1());
	    	nuevoRegistro.put("tarifa_2", Vendedor.getTarifa_2());
	    	nuevoRegistro.put("ppresupuesto", Vendedor.getPpresupuesto());
	    	nuevoRegistro.put("ppedido", Vendedor.getPpedido());
	    	nuevoRegistro.put("palbaran", Vendedor.getPalbaran());
	    	nuevoRegistro.put("pfactura", Vendedor.getPfactura());
	    	nuevoRegistro.put("ptransferencia", Vendedor.getPtransferencia());
	    	nuevoRegistro.put("pinventario", Vendedor.getPinventario());
	    	nuevoRegistro.put("repartidor", Vendedor.isRepartidor());
	    	nuevoRegistro.put("pfabricacion", Vendedor.getPfabricacion());
	    	nuevoRegistro.put("pproceso", Vendedor.getPproceso());
	    	nuevoRegistro.put("pfichero", Vendedor.getPfichero());
	    	nuevoRegistro.put("pupdates", Vendedor.getPupdates());
	    	nuevoRegistro.put("pvendedores", Vendedor.getPvendedores());
	    	// serie_ and almacen_ are stored as given. loadVendedor later turns a stored 0 or NULL
	    	// series into -1 and a NULL warehouse into "".
	    	nuevoRegistro.put("serie_", Vendedor.getSerie_());
	    	nuevoRegistro.put("almacen_", Vendedor.getAlmacen_());

	    	// When called from getVendedoresFromERP on the same thread and handle, this insert
	    	// joins the open transaction there and is committed or rolled back with it.
	    	database.insert( "vendedor", null, nuevoRegistro);			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando vendedor: " + e.getMessage());
			guardado = false;
		}
    	
    	return guardado;
    }      
    
	/**
	 * Returns a new TVendedor filled from the row whose vendedor_ equals the argument. If no row
	 * matches, the result is a fresh TVendedor with default field values, not null. Null is
	 * returned only when an exception occurs, so callers can tell an error (null) from no match
	 * (an empty object).
	 */
	public TVendedor loadVendedor(String vendedor_) {
		DSMagnitud db;
		TVendedor vendedor;
		Cursor cursor;
		HashMap<String, String> mColumnMap;
		
		vendedor = new TVendedor();
    	mColumnMap = new HashMap<String, String>();
    	
    	try {
    		// With a projection map set and a null projection, SQLiteQueryBuilder selects every
    		// value in this map. A column read below but left out of the map gets index -1 from
    		// getColumnIndex, and reading it fails into the catch.
    		mColumnMap.put("vendedor_", "vendedor_");
    		mColumnMap.put("nombre", "nombre");
    		mColumnMap.put("nombre_completo", "nombre_completo");
    		mColumnMap.put("comision", "comision");
    		mColumnMap.put("login", "login");
    		mColumnMap.put("pass", "pass");
    		mColumnMap.put("departamento","departamento");
			mColumnMap.put("aviso_acciones", "aviso_acciones");
			mColumnMap.put("aviso_antelacion_min","aviso_antelacion_min");
			mColumnMap.put("google_calendar_id","google_calendar_id");

    		mColumnMap.put("particulos", "particulos");
    		mColumnMap.put("pcostes", "pcostes");
    		mColumnMap.put("pclientes", "pclientes");
    		mColumnMap.put("pdocsventa", "pdocsventa");
    		mColumnMap.put("pdocsstock", "pdocsstock");
    		mColumnMap.put("pvencimientos", "pvencimientos");
    		mColumnMap.put("ptarifascliente", "ptarifascliente");
    		mColumnMap.put("plineasnegativas", "plineasnegativas");
    		mColumnMap.put("pcuotas", "pcuotas");
    		mColumnMap.put("pcerm", "pcerm");
    		mColumnMap.put("pacc_all", "pacc_all");
    		mColumnMap.put("pacc_dpto", "pacc_dpto");
    		mColumnMap.put("pacc", "pacc");
    		mColumnMap.put("pacc_validar", "pacc_validar");
    		mColumnMap.put("prep_orden", "prep_orden");
    		mColumnMap.put("prep_trabajo", "prep_trabajo");
    		mColumnMap.put("prep_objeto", "prep_objeto");
    		mColumnMap.put("magnitud_1_", "magnitud_1_");
    		mColumnMap.put("magnitud_2_", "magnitud_2_");
    		mColumnMap.put("coste_1", "coste_1");
    		mColumnMap.put("coste_2", "coste_2");
    		mColumnMap.put("tarifa_1", "tarifa_1");
    		mColumnMap.put("tarifa_2", "tarifa_2");
    		mColumnMap.put("ppresupuesto", "ppresupuesto");
    		mColumnMap.put("ppedido", "ppedido");
    		mColumnMap.put("palbaran", "palbaran");
    		mColumnMap.put("pfactura", "pfactura");
    		mColumnMap.put("ptransferencia", "ptransferencia");
    		mColumnMap.put("pinventario", "pinventario");
    		mColumnMap.put("repartidor", "repartidor");
    		mColumnMap.put("pfabricacion", "pfabricacion");
    		mColumnMap.put("pproceso", "pproceso");
    		mColumnMap.put("pfichero", "pfichero");
    		mColumnMap.put("pupdates", "pupdates");
    		mColumnMap.put("pvendedores", "pvendedores");
    		mColumnMap.put("serie_", "serie_");
    		mColumnMap.put("almacen_", "almacen_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" vendedor ");
			// sqlEscapeString quotes the code and doubles any quote inside it. String.valueOf
			// turns a null argument into the literal text, so loadVendedor(null) searches for
			// vendedor_ = 'null'.
			queryBuilder.appendWhere("vendedor_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(vendedor_)));
			queryBuilder.setProjectionMap(mColumnMap);
			cursor = queryBuilder.query(database, null, null, null, null, null, null);
			// Only the first matching row is used.
			if (cursor.moveToFirst()) {
				vendedor.setVendedor_(cursor.getString(cursor.getColumnIndex("vendedor_")));
				vendedor.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
				vendedor.setNombre_completo(cursor.getString(cursor.getColumnIndex("nombre_completo")));
				vendedor.setComision(cursor.getDouble(cursor.getColumnIndex("comision")));
				vendedor.setLogin(cursor.getString(cursor.getColumnIndex("login")));
				vendedor.setPass(cursor.getString(cursor.getColumnIndex("pass")));
				vendedor.setDepartamento(cursor.getString(cursor.getColumnIndex("departamento")));
				// The value is read as text and compared with "1", so a stored 1 gives true and 0
				// gives false, while NULL skips the setter and leaves the default.
				if (cursor.getString(cursor.getColumnIndex("aviso_acciones")) != null)
					vendedor.setAviso_acciones(cursor.getString(cursor.getColumnIndex("aviso_acciones")).equals("1"));
				vendedor.setAviso_antelacion_min(cursor.getInt(cursor.getColumnIndex("aviso_antelacion_min")));
				vendedor.setGoogle_calendar_id(cursor.getString(cursor.getColumnIndex("google_calendar_id")));

    			vendedor.setParticulos(cursor.getInt(cursor.getColumnIndex("particulos")));
    			vendedor.setPcostes(cursor.getInt(cursor.getColumnIndex("pcostes")));
    			vendedor.setPclientes(cursor.getInt(cursor.getColumnIndex("pclientes")));
    			vendedor.setPdocsventa(cursor.getInt(cursor.getColumnIndex("pdocsventa")));
    			vendedor.setPdocsstock(cursor.getInt(cursor.getColumnIndex("pdocsstock")));
    			vendedor.setPvencimientos(cursor.getInt(cursor.getColumnIndex("pvencimientos")));
    			vendedor.setPtarifascliente(cursor.getInt(cursor.getColumnIndex("ptarifascliente")));
    			vendedor.setPlineasnegativas(cursor.getInt(cursor.getColumnIndex("plineasnegativas")));
    			vendedor.setPcuotas(cursor.getInt(cursor.getColumnIndex("pcuotas")));
    			vendedor.setPcerm(cursor.getInt(cursor.getColumnIndex("pcerm")));
    			vendedor.setPacc_all(cursor.getInt(cursor.getColumnIndex("pacc_all")));
    			vendedor.setPacc_dpto(cursor.getInt(cursor.getColumnIndex("pacc_dpto")));
    			vendedor.setPacc(cursor.getInt(cursor.getColumnIndex("pacc")));
    			vendedor.setPacc_validar(cursor.getInt(cursor.getColumnIndex("pacc_validar")));
    			vendedor.setPrep_orden(cursor.getInt(cursor.getColumnIndex("prep_orden")));
    			vendedor.setPrep_trabajo(cursor.getInt(cursor.getColumnIndex("prep_trabajo")));
    			vendedor.setPrep_objeto(cursor.getInt(cursor.getColumnIndex("prep_objeto")));
    		    // Each magnitude code is resolved into a full TMagnitud by a separate DSMagnitud
    		    // lookup.
    		    db = new DSMagnitud();
    			vendedor.setMagnitud_1(db.loadMagnitud(cursor.getString(cursor.getColumnIndex("magnitud_1_"))));
    			vendedor.setMagnitud_2(db.loadMagnitud(cursor.getString(cursor.getColumnIndex("magnitud_2_"))));
    			vendedor.setCoste_1(cursor.getDouble(cursor.getColumnIndex("coste_1")));
    			vendedor.setCoste_2(cursor.getDouble(cursor.getColumnIndex("coste_2")));
    			vendedor.setTarifa_1(cursor.getDouble(cursor.getColumnIndex("tarifa_1")));
    			vendedor.setTarifa_2(cursor.getDouble(cursor.getColumnIndex("tarifa_2")));
    			vendedor.setPpresupuesto(cursor.getInt(cursor.getColumnIndex("ppresupuesto")));
    			vendedor.setPpedido(cursor.getInt(cursor.getColumnIndex("ppedido")));
    			vendedor.setPalbaran(cursor.getInt(cursor.getColumnIndex("palbaran")));
    			vendedor.setPfactura(cursor.getInt(cursor.getColumnIndex("pfactura")));
    			vendedor.setPtransferencia(cursor.getInt(cursor.getColumnIndex("ptransferencia")));
    			vendedor.setPinventario(cursor.getInt(cursor.getColumnIndex("pinventario")));
    			// repartidor is true only when the stored value is exactly 1.
    			vendedor.setRepartidor((cursor.getInt(cursor.getColumnIndex("repartidor")) == 1));
    			vendedor.setPfabricacion(cursor.getInt(cursor.getColumnIndex("pfabricacion")));
    			vendedor.setPproceso(cursor.getInt(cursor.getColumnIndex("pproceso")));
    			vendedor.setPfichero(cursor.getInt(cursor.getColumnIndex("pfichero")));
    			vendedor.setPupdates(cursor.getInt(cursor.getColumnIndex("pupdates")));
    			vendedor.setPvendedores(cursor.getInt(cursor.getColumnIndex("pvendedores")));
    			// The series is normalised so that "no series" is always -1: a stored NULL gives
    			// -1, a stored 0 gives -1, and a stored 3 stays 3.
    			int serie;
    			serie = cursor.getColumnIndex("serie_");
				if  (cursor.isNull(serie)) {
					serie = -1;
				} else {
					serie = cursor.getInt(serie);
				}
				if (serie == 0) serie = -1;
    			vendedor.setSerie_(serie);
				// A NULL warehouse becomes the empty string. The second null check also covers
				// getString returning null.
				String almacen;
  				int almacenIndex = cursor.getColumnIndex("almacen_");
				if  (cursor.isNull(almacenIndex)) {
					almacen = "";
				} else {
					almacen = cursor.getString(almacenIndex);
				}
				if (almacen == null) almacen = "";
    			vendedor.setAlmacen_(almacen);
			}
	        cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando vendedor: " + e.getMessage());
			// Any failure, including a missing column or a magnitude lookup that throws, makes the
			// method return null.
			vendedor = null;
		}
		
		return vendedor;
	}

	/**
	 * Builds entries for a selector: an optional placeholder first, then every seller whose login
	 * is not 'admin', ordered by vendedor_. Each entry carries only code, names, commission, login
	 * and pass, and the other fields keep their defaults. On a query error, a toast is shown and
	 * the entries gathered so far are still returned.
	 */
	public ArrayList<TVendedor> getVendedoresParaSpinner(String primerElemento) {			
		TVendedor vendedor;
		Cursor cursor;
		ArrayList<TVendedor> listaVendedores;
		HashMap<String, String> mColumnMap;
		String sWhere;
		SQLiteQueryBuilder queryBuilder;
    	
		listaVendedores = new ArrayList<>();		

		// primerElemento must not be null, because equals is called on it before the try. A
		// non-empty value adds a placeholder with code "" and that text as its name.
		if (!primerElemento.equals("")) {
			vendedor = new TVendedor();
			vendedor.setVendedor_("");
			vendedor.setNombre(primerElemento);
			listaVendedores.add(vendedor);
		}
		
		mColumnMap = new HashMap<>();
    	
    	try {
    		mColumnMap.put("vendedor_", "vendedor_");
    		mColumnMap.put("nombre", "nombre");
    		mColumnMap.put("nombre_completo", "nombre_completo");
    		mColumnMap.put("comision", "comision");
    		mColumnMap.put("login", "login");
    		mColumnMap.put("pass", "pass");
    		mColumnMap.put("repartidor", "repartidor");
    		
    		queryBuilder = new SQLiteQueryBuilder();
	    	queryBuilder.setTables(" vendedor ");
			// Rows whose login is NULL are left out too, because NULL != 'admin' is not true in
			// SQL.
			sWhere = "login != 'admin'";
			queryBuilder.appendWhere(sWhere);
	    	queryBuilder.setProjectionMap(mColumnMap);
	    	cursor = queryBuilder.query(database, null, null, null, null, null, " vendedor_ ");					// Ordenado por código
	    	
			// On an empty cursor, isAfterLast is already true, so the loop never runs and only the
			// placeholder, if any, is returned.
			cursor.moveToFirst();		// Nos posicionamos al principio
	        while (cursor.isAfterLast() == false) {
	            vendedor = new TVendedor();
	        	vendedor.setVendedor_(cursor.getString(cursor.getColumnIndex("vendedor_")));
	        	vendedor.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
	        	vendedor.setNombre_completo(cursor.getString(cursor.getColumnIndex("nombre_completo")));
	        	vendedor.setComision(cursor.getDouble(cursor.getColumnIndex("comision")));
	        	vendedor.setLogin(cursor.getString(cursor.getColumnIndex("login")));
	        	vendedor.setPass(cursor.getString(cursor.getColumnIndex("pass")));
	        	listaVendedores.add(vendedor);
	            cursor.moveToNext();
	        }
	        cursor.close();
        } catch (Exception e) {
        	// The toast is built directly with Toast.makeText, so this error path must run on a
        	// thread that has a Looper, such as the main thread.
        	Toast.makeText(ERPMobile.context, "Error cargando vendedores: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return listaVendedores;
	}

	// Cargar Repartidores
	public ArrayList<TVendedor> getRepartidoresParaSpinner(String primerElemento) {
		// Works like getVendedoresParaSpinner, but returns only delivery staff, with the same
		// optional placeholder, ordering, filled fields and error handling.
		TVendedor vendedor;
		Cursor cursor;
		ArrayList<TVendedor> listaRepartidores;
		HashMap<String, String> mColumnMap;
		String sWhere;
		SQLiteQueryBuilder queryBuilder;
    	
		listaRepartidores = new ArrayList<>();		

		if (!primerElemento.equals("")) {
			vendedor = new TVendedor();
			vendedor.setVendedor_("");
			vendedor.setNombre(primerElemento);
			listaRepartidores.add(vendedor);
		}
		
		mColumnMap = new HashMap<>();
    	
    	try {
    		mColumnMap.put("vendedor_", "vendedor_");
    		mColumnMap.put("nombre", "nombre");
    		mColumnMap.put("nombre_completo", "nombre_completo");
    		mColumnMap.put("comision", "comision");
    		mColumnMap.put("login", "login");
    		mColumnMap.put("pass", "pass");
    		mColumnMap.put("repartidor", "repartidor");
    		
    		queryBuilder = new SQLiteQueryBuilder();
	    	queryBuilder.setTables(" vendedor ");
			sWhere = "login != 'admin'";
			// Keeps rows only when repartidor is exactly 1, so rows with 0 or NULL there are
			// dropped.
			sWhere += " and repartidor = 1 " ;
			queryBuilder.appendWhere(sWhere);
	    	queryBuilder.setProjectionMap(mColumnMap);
	    	cursor = queryBuilder.query(database, null, null, null, null, null, " vendedor_ ");					// Ordenado por código
	    	
			cursor.moveToFirst();		// Nos posicionamos al principio
	        while (cursor.isAfterLast() == false) {
	            vendedor = new TVendedor();
	        	vendedor.setVendedor_(cursor.getString(cursor.getColumnIndex("vendedor_")));
	        	vendedor.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
	        	vendedor.setNombre_completo(cursor.getString(cursor.getColumnIndex("nombre_completo")));
	        	vendedor.setComision(cursor.getDouble(cursor.getColumnIndex("comision")));
	        	vendedor.setLogin(cursor.getString(cursor.getColumnIndex("login")));
	        	vendedor.setPass(cursor.getString(cursor.getColumnIndex("pass")));
	        	listaRepartidores.add(vendedor);
	            cursor.moveToNext();
	        }
	        cursor.close();
        } catch (Exception e) {
        	Toast.makeText(ERPMobile.context, "Error cargando repartidores: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
		return listaRepartidores;
	}

	/**
	 * Returns one display map per non-admin seller, ordered by code. KEY_ID holds the code,
	 * KEY_ID_TXT the full name and KEY_TXT the short name. KEY_IZQ_ARRIBA and KEY_IZQ_ABAJO each
	 * pair a magnitude name with its rate, or are empty when the line cannot be built. Returns
	 * null, not a partial list, if the query itself fails.
	 */
	public ArrayList<HashMap<String, String>> getOperariosTrabajo() {
		DSMagnitud db;
		Cursor cursor;
		ArrayList<HashMap<String, String>> listaVendedores;
		HashMap<String, String> mColumnMap;
		String sWhere;
		String sTexto1;
		String sMagnitud1;
		String sMagnitud2;
		TMagnitud Magnitud1;
		TMagnitud Magnitud2;
		SQLiteQueryBuilder queryBuilder;
		String sOrderBy;
    	String simboloEuro;
		double dTarifa1;
		double dTarifa2;
		String sCampo;
    	
		// The euro sign carries a leading space, so it is separated from the formatted amount.
		simboloEuro = " \u20ac";
		listaVendedores = new ArrayList<>();		
		
		try {
			mColumnMap = new HashMap<>();
    		mColumnMap.put("vendedor_", "vendedor_");
    		mColumnMap.put("nombre", "nombre");
    		mColumnMap.put("nombre_completo", "nombre_completo");
    		mColumnMap.put("tarifa_1", "tarifa_1");
    		mColumnMap.put("tarifa_2", "tarifa_2");
    		mColumnMap.put("magnitud_1_", "magnitud_1_");
    		mColumnMap.put("magnitud_2_", "magnitud_2_");
    		
    		queryBuilder = new SQLiteQueryBuilder();
	    	queryBuilder.setTables(" vendedor ");
			sWhere = "login != 'admin'";
			// The preference key comes from string resources and defaults to false, so delivery
			// staff are shown unless the option was set.
			String keyOcultarRepartidores = ERPMobile.context.getResources().getString(R.string.key_ocultar_repartidores);
			boolean bOcultarRepartidores = ERPMobile.bdPrefs.getBoolean(keyOcultarRepartidores, false);
			// When the option is on, rows with a NULL repartidor are dropped as well, since the
			// comparison with 1 is not true for them.
			if (bOcultarRepartidores) sWhere += " and repartidor!=1 ";
			queryBuilder.appendWhere(sWhere);						// Excluir los repartidores si así lo indican los parámetros
	    	queryBuilder.setProjectionMap(mColumnMap);
	    	sOrderBy = " vendedor_ ";
	    	cursor = queryBuilder.query(database, null, null, null, null, null, sOrderBy);					// Ordenado por código
	    	cursor.moveToFirst();		// Nos posicionamos al principio
	        while (cursor.isAfterLast() == false) {
	        	HashMap<String, String> item = new HashMap<>();
	        	item.put("KEY_ID", cursor.getString(cursor.getColumnIndex("vendedor_")));
	        	item.put("KEY_ID_TXT", cursor.getString(cursor.getColumnIndex("nombre_completo")));
	        	item.put("KEY_TXT", cursor.getString(cursor.getColumnIndex("nombre")));
	        	
	        	// Each rate starts at 0 and keeps it when the column is NULL or not numeric:
	        	// Double.parseDouble(null) or a bad number throws, and the empty catch leaves 0. A
	        	// stored "12.5" becomes 12.5.
	        	dTarifa1 = 0;
	        	dTarifa2 = 0;
	        	try {
	        		sCampo = cursor.getString(cursor.getColumnIndex("tarifa_1"));
	        		dTarifa1 = Double.parseDouble(sCampo);
				} catch (Exception ignored) { }
	        	try {
	        		String sCampo2 = cursor.getString(cursor.getColumnIndex("tarifa_2"));
	        		dTarifa2 = Double.parseDouble(sCampo2);
				} catch (Exception ignored) { }
	        	
	        	// A new DSMagnitud helper is created for each row and shared by that row's two
	        	// lookups.
	        	db = new DSMagnitud();
	        	try {
					sMagnitud1 = cursor.getString(cursor.getColumnIndex("magnitud_1_"));
					// An empty code gives an empty line. A NULL code makes isEmpty throw, and the
					// catch gives the same empty line. Otherwise the line is the magnitude name,
					// ": ", the rate formatted by ERPMobile.doble2dec, and " €".
					if (!sMagnitud1.isEmpty()) {
						Magnitud1 = db.loadMagnitud(sMagnitud1);
						// If loadMagnitud returns null or throws, getNombre fails and the catch
						// sets this line to "".
						sTexto1 = Magnitud1.getNombre() + ": " + ERPMobile.doble2dec.format(dTarifa1) + simboloEuro;
						item.put("KEY_IZQ_ARRIBA", sTexto1);
					} else 
						item.put("KEY_IZQ_ARRIBA", "");
	        	} catch (Exception ignored) {
		        	item.put("KEY_IZQ_ARRIBA", "");
				}

	        	try {
	        		sMagnitud2 = cursor.getString(cursor.getColumnIndex("magnitud_2_"));
					if (!sMagnitud2.isEmpty()) {
						Magnitud2 = db.loadMagnitud(sMagnitud2);
						sTexto1 = Magnitud2.getNombre() + ": " + ERPMobile.doble2dec.format(dTarifa2) + simboloEuro;
						item.put("KEY_IZQ_ABAJO", sTexto1);
					} else 
						item.put("KEY_IZQ_ABAJO", "");
	        	} catch (Exception ignored) {
		        	item.put("KEY_IZQ_ABAJO", "");
				}
	        	listaVendedores.add(item);
	            cursor.moveToNext();
	        }
	        cursor.close();
        } catch (Exception e) {
        	Log.e("ERPMobile", "Error en DSVendedor:getOperariosTrabajo ", e);
        	// Unlike getOperariosProcesos, which sets its list to null and falls through, this
        	// branch returns null at once; callers see the same result either way.
        	return null;
		}

		return listaVendedores;
	}

	/**
	 * Same shape as getOperariosTrabajo, with the same preference filter, but it shows only the
	 * first magnitude paired with coste_1 under KEY_IZQ_ARRIBA. Maps from this method never
	 * contain KEY_IZQ_ABAJO.
	 */
	public ArrayList<HashMap<String, String>> getOperariosProcesos() {
		DSMagnitud db;
		Cursor cursor;
		ArrayList<HashMap<String, String>> listaVendedores;
		HashMap<String, String> mColumnMap;
		String sWhere;
		String sTexto1;
		String sMagnitud1;
		TMagnitud Magnitud1;
		SQLiteQueryBuilder queryBuilder;
		String sOrderBy;
		double dCoste1;

		listaVendedores = new ArrayList<HashMap<String, String>>();
		
		try {
			mColumnMap = new HashMap<String, String>();
    		mColumnMap.put("vendedor_", "vendedor_");
    		mColumnMap.put("nombre", "nombre");
    		mColumnMap.put("nombre_completo", "nombre_completo");
    		mColumnMap.put("coste_1", "coste_1");
    		mColumnMap.put("magnitud_1_", "magnitud_1_");
    		
    		queryBuilder = new SQLiteQueryBuilder();
	    	queryBuilder.setTables(" vendedor ");
			sWhere = "login != 'admin'";
			String keyOcultarRepartidores = ERPMobile.context.getResources().getString(R.string.key_ocultar_repartidores);
			boolean bOcultarRepartidores = ERPMobile.bdPrefs.getBoolean(keyOcultarRepartidores, false);
			if (bOcultarRepartidores) sWhere += " and repartidor!=1 ";
			queryBuilder.appendWhere(sWhere);						// Excluir los repartidores si así lo indican los parámetros
	    	queryBuilder.setProjectionMap(mColumnMap);
	    	sOrderBy = " vendedor_ ";
	    	cursor = queryBuilder.query(database, null, null, null, null, null, sOrderBy);					// Ordenado por código
	    	cursor.moveToFirst();		// Nos posicionamos al principio
	        while (cursor.isAfterLast() == false) {
	        	HashMap<String, String> item = new HashMap<String, String>();
	        	item.put("KEY_ID", cursor.getString(cursor.getColumnIndex("vendedor_")));
	        	item.put("KEY_ID_TXT", cursor.getString(cursor.getColumnIndex("nombre_completo")));
	        	item.put("KEY_TXT", cursor.getString(cursor.getColumnIndex("nombre")));
	        	// The cost defaults to 0 when the column is NULL or does not parse as a number.
	        	dCoste1 = 0;
	        	try {
	        		String sCampo = cursor.getString(cursor.getColumnIndex("coste_1"));
	        		dCoste1 = Double.parseDouble(sCampo);
				} catch (Exception ignored) { }
	        	
	        	db = new DSMagnitud();
	        	try {
					sMagnitud1 = cursor.getString(cursor.getColumnIndex("magnitud_1_"));
					if (!sMagnitud1.isEmpty()) {
						Magnitud1 = db.loadMagnitud(sMagnitud1);
						sTexto1 = Magnitud1.getNombre() + ": " + ERPMobile.doble2dec.format(dCoste1) + " \u20ac";
						item.put("KEY_IZQ_ARRIBA", sTexto1);
					} else 
						item.put("KEY_IZQ_ARRIBA", "");
	        	} catch (Exception ignored) {
		        	item.put("KEY_IZQ_ARRIBA", "");
				}
	        	listaVendedores.add(item);
	            cursor.moveToNext();
	        }
	        cursor.close();
        } catch (Exception e) {
        	Log.e("ERPMobile", "Error en DSVendedor:getOperariosProceso ", e);
        	// Any failure outside the per-row catches discards the rows gathered so far and
        	// returns null.
        	listaVendedores = null;
		}

		return listaVendedores;
	}

	/**
	 * True when at least one row has a code other than 'admin'. The check is on vendedor_, while
	 * the list methods filter on login. Rows with a NULL code are not counted, and any error also
	 * gives false after a toast.
	 */
	public boolean hayVendedores() {
		boolean hayVendedores = false;

		try {
			Cursor cursor = database.rawQuery("select count(*) from vendedor where vendedor_ <> 'admin' ", null);
			cursor.moveToFirst();
			hayVendedores = (cursor.getInt(0) > 0);
			cursor.close();
        } catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error contando vendedores: " + e.getMessage());
		}
		
		return hayVendedores;
	}
	
	/**
	 * Finds a row whose login and pass both match through bound parameters, then loads the full
	 * seller through loadVendedor. If several rows match, only the first is used. Returns null
	 * when nothing matches or on error. String.valueOf makes a null user or pass match the text
	 * "null".
	 */
	public TVendedor hacerLoginSQLite(String user, String pass) {
		Cursor cursor;
		String vendedor_;
		TVendedor Vendedor = null;
		
		try {
			cursor = database.rawQuery("select vendedor_ from vendedor where login = ? and pass = ?",
					new String[]{String.valueOf(user), String.valueOf(pass)});
			if (cursor.moveToFirst()) {
				vendedor_ = cursor.getString(cursor.getColumnIndex("vendedor_"));
				Vendedor = loadVendedor(vendedor_);
			}
	        cursor.close();
        } catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error haciendo login: " + e.getMessage());
			Vendedor = null;
		}
		
		return Vendedor;
	}

	/**
	 * Makes sure an 'admin' row exists, then checks the given password against the row whose login
	 * is 'admin'. Returns false when there is no database handle, when the password does not
	 * match, or on any error.
	 */
	public boolean loginAdminSQLite(String pass) {
		Cursor cursor;
		boolean login;
		
		login = false;
		try {
				if (database == null) return login;
				
				// The admin row must be created before the query, so the first-ever check succeeds
				// with the default password 'admin'. The existence check looks at the code
				// vendedor_, while the query matches on login.
				if (!existeVendedor("admin"))
					database.execSQL("INSERT INTO VENDEDOR (vendedor_, nombre, login, pass) VALUES ('admin', 'admin', 'admin', 'admin');");
				// A null pass cannot be bound as a string argument; the resulting exception is
				// logged and the method returns false.
				cursor = database.rawQuery("select vendedor_ from vendedor where login = 'admin' and pass = ?", new String[]{pass});
				login = cursor.moveToFirst();
				cursor.close();
		} catch (Exception e) {
			if (e.getMessage() != null)
				Log.e("ERPMobile", e.getMessage());
		}
		return login;
	}

	/**
	 * Checks a password against the login of the seller currently held in ERPMobile.vendedor. If
	 * that object is null, the exception is logged and the result is false.
	 */
	public boolean loginVendedorSQLite(String pass) {
		Cursor cursor;
		boolean login;
		
		login = false;
		try {
				if (database == null) return login;
				
				cursor = database.rawQuery("select vendedor_ from vendedor where login = ? and pass = ?",
						new String[]{String.valueOf(ERPMobile.vendedor.getLogin()), pass});
				login = cursor.moveToFirst();
				cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en dsvendedor::loginVendedorSQLite", e);
		}
		return login;
	}

	/**
	 * Sets the admin password: an existing row with code 'admin' is updated, matched by its login,
	 * and otherwise a new admin row is inserted with the given password. String.valueOf stores the
	 * text "null" for a null argument. Returns true unless the statement throws.
	 */
	public boolean cambiarLoginAdminSQLite(String pass) {
		boolean cambiada = false;
		
		try {
			if (existeVendedor("admin"))
				database.execSQL("update vendedor set pass = ? where login = 'admin'", new Object[]{String.valueOf(pass)});
			else
				database.execSQL("INSERT INTO VENDEDOR (vendedor_, nombre, login, pass) VALUES ('admin', 'admin', 'admin', ?);", new Object[]{String.valueOf(pass)});
			cambiada = true;
        } catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cambiando contraseña de admin: " + e.getMessage());
		}	
		
		return cambiada;
	}

	/**
	 * True when a row with this code exists. Errors show a toast and return false, so a failed
	 * check looks the same as a missing seller to callers such as the admin methods.
	 */
	public boolean existeVendedor(String vendedor_) {
		Cursor cursor;
		HashMap<String, String> mColumnMap;
		boolean existe = false;
		
		mColumnMap = new HashMap<String, String>();
    	
    	try {
    		mColumnMap.put("vendedor_", "vendedor_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" vendedor ");
			queryBuilder.appendWhere("vendedor_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(vendedor_)));
			queryBuilder.setProjectionMap(mColumnMap);
			cursor = queryBuilder.query(database, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				existe = true;
			}
	        cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error comprobando existencia de vendedor: " + e.getMessage());
			existe = false;
		}
		
		return existe;		
	}
	
	/**
	 * Replaces the local sellers with the server's list. Returns the number of rows whose JSON
	 * conversion and save call ran without throwing, 0 when the server sends none, or -1 when the
	 * fetch fails or takes longer than 60 seconds. Because saveVendedor reports its own failures
	 * by returning false, a row it could not insert is still counted.
	 */
	public int getVendedoresFromERP(String vendedores) {
		int ret;
		TJSONArray JSONArrayData;
		int i;
		TJSONObject JSONObjeto;
		TVendedor vendedor;
		Callable<TJSONArray> callable;
		FutureTask<TJSONArray> futureTaskDataFromERP;
		ExecutorService es;
		
		ret = 0;
		callable = new GetVendedoresFromERP(vendedores);
		futureTaskDataFromERP = new FutureTask<TJSONArray>(callable);
		es = Executors.newSingleThreadExecutor();	
		
		try {
			es.submit(futureTaskDataFromERP);
			// Blocks the calling thread for up to 60 seconds. A timeout or an exception from
			// call() reaches the catch before the transaction starts, so no local rows are deleted
			// in that case.
			JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			
			// Se reemplazan todos los vendedores salvo el administrador
			database.beginTransaction();
			// Keeps every row whose code or login is 'admin', and also rows with a NULL login,
			// because the comparison is not true for them.
			database.execSQL("DELETE FROM VENDEDOR where vendedor_ != 'admin' and login != 'admin';");
			// A null array from the server makes size() throw here, inside the transaction.
			// Because setTransactionSuccessful is then never reached, the deletion is rolled back.
			for(i = 0; i < JSONArrayData.size(); i++) {
				// An error on one element is logged and skipped, so the other sellers are still
				// saved.
				try {
					JSONObjeto = JSONArrayData.getJSONObject(i);
					vendedor = new TVendedor();
					vendedor.vendedorFromJSONObject(JSONObjeto);

					saveVendedor(vendedor);
					
					ret += 1;
				} catch (Exception e) {
					if (e.getMessage() != null)
						Log.e("ERPMobile", "Error almacenando vendedor: " + e.getMessage());
				}
			}
			// Marks the transaction to commit only after the whole loop has run, so the delete and
			// all inserts take effect together.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			ret = -1;
		}
		// endTransaction sits outside the try, so it runs on both paths. Without the success mark
		// it rolls back and brings back the deleted rows.
		if (database.inTransaction()) database.endTransaction();
			
		// A new single-thread executor is created on every call. shutdown accepts no new tasks but
		// lets a task that timed out keep running.
		es.shutdown();
		return ret;
	}	
	
	/**
	 * Fetches the seller list from the server, sending the filter string with "^" in front of it.
	 * A DBXException whose message contains "session has expired" causes one retry with the same
	 * arguments. Any other error, or a non-empty error field in the reply, is rethrown as a plain
	 * Exception that keeps only the message.
	 */
	private static class GetVendedoresFromERP implements Callable<TJSONArray> {
		private String vendedores = "";
		
		public GetVendedoresFromERP(String vendedoresAux) {
			vendedores = vendedoresAux;
		}
		
		@Override
		public TJSONArray call() throws Exception {
			DSProxy.TGesLanERPMobileServerMethods.GetVendedoresJSONReturns ret;
			TJSONArray JSONArrayData;
			
			try {
				String err = "";
				try {
					// err is passed by value, and a String cannot be changed by the callee, so
					// server errors are read from ret.error instead.
					ret = ERPMobile.ServerMethods.GetVendedoresJSON(ERPMobile.getJSONLoginDevice(), "^" + vendedores, err);
				} catch (DBXException e) {
					try {
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetVendedoresJSON(ERPMobile.getJSONLoginDevice(), "^" + vendedores, err);
						} else {
							throw new Exception (e.getMessage());
						}
					} catch (Exception e2) {
							throw new Exception (e2.getMessage());
					}
				}

				// An empty error with a null returnValue makes this method return null, which the
				// caller handles as a failure.
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				} else {
					JSONArrayData = ret.returnValue;
					if (JSONArrayData != null)
						JSONArrayData.size();
				}
				
				return JSONArrayData;
			} catch (Exception e) {
				// Every failure reaches the caller as a plain Exception, and getVendedoresFromERP
				// turns each one into -1.
				throw new Exception (e.getMessage());
			}
		}
	}
}

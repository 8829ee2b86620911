/*
 * Stores and reads contract lines in the SQLite table lineacontrato. Saving copies each
 * TLineaContrato field into a row and writes dates as text through ERPMobile.SQLiteDateFormat.
 * Loading selects rows by contract number, or by contract and line number, and rebuilds objects
 * through cursorToLineaContrato, which parses those dates back and fetches the article through
 * DSArticulo. All methods use the database field, which saveLineasContrato replaces with the
 * handle it is given, so later loads on the same instance use that handle too. Errors show a toast
 * and come back as false or null instead of being thrown.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TLineaContrato;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DSLineaContrato {

    /**
     * Copied from ERPMobile.database when the instance is created. Only saveLineasContrato
     * reassigns it, so an instance that never saves keeps the handle it was built with.
     */
    private SQLiteDatabase database = ERPMobile.database;

    
    /**
     * Runs saveLineaContrato for each element after stamping it with num_contrato_. It returns
     * true only if every insert succeeded.
     */
    public boolean saveLineasContrato(ArrayList<TLineaContrato> lineasContrato, int num_contrato_, SQLiteDatabase databaseAux) {
        // Guarda el array de datos "lineasContrato" en tabla "lineacontrato"

        boolean guardado = true;
        // The field is replaced, not just used for this call, so the insert in saveLineaContrato
        // and any later load on this instance go through databaseAux.
        database = databaseAux;

        Iterator<TLineaContrato> iter = lineasContrato.iterator();
        while (iter.hasNext()) {
        	// Any failed saveLineaContrato call makes the result false, while the remaining
        	// lines are still attempted. An empty list
        	// returns true without touching the database.
        	TLineaContrato lineaContrato = iter.next();
        	// This changes the caller's objects: any contract number already in a line is
        	// overwritten before the insert.
        	lineaContrato.setContrato_(num_contrato_);
    		// The call comes before the && so that it still runs once guardado is false; with the
    		// operands swapped, short-circuiting would skip every line after the first failure.
    		guardado = saveLineaContrato(lineaContrato) && guardado;		
		}

        return guardado;

    }
    
    /**
     * Inserts one row built from the object's getters. The contract number must already be set, as
     * saveLineasContrato does.
     */
    public boolean saveLineaContrato(TLineaContrato lineaContrato) {
        // Guarda el registro "lineaContrato" en tabla "lineacontrato"

        boolean guardado = true;

        try {

            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("linea_", lineaContrato.getLinea_());
            nuevoRegistro.put("contrato_", lineaContrato.getContrato_());
            nuevoRegistro.put("estado_", lineaContrato.getEstado_());
            nuevoRegistro.put("estado", lineaContrato.getEstado());
            nuevoRegistro.put("color", lineaContrato.getColor());
        	// Only the article code is stored here; cursorToLineaContrato uses it to fetch the
        	// full article again.
        	nuevoRegistro.put("articulo_", lineaContrato.getArticulo().getArticulo_());
        	nuevoRegistro.put("articulo_descripcion", lineaContrato.getArticulo_descripcion());               
        	nuevoRegistro.put("articulo_dato1", lineaContrato.getArticulo_dato1());
        	nuevoRegistro.put("articulo_dato2", lineaContrato.getArticulo_dato2());
        	nuevoRegistro.put("cantidad", lineaContrato.getCantidad());
        	nuevoRegistro.put("precio_efectivo", lineaContrato.getPrecio_efectivo());
        	nuevoRegistro.put("por_dto_ini", lineaContrato.getPor_dto_ini());
        	nuevoRegistro.put("por_dto1", lineaContrato.getPor_dto1());
        	nuevoRegistro.put("por_dto2", lineaContrato.getPor_dto2());
        	nuevoRegistro.put("por_dto3", lineaContrato.getPor_dto3());
        	nuevoRegistro.put("por_dto4", lineaContrato.getPor_dto4());
        	// Dates are stored as text in the shared SQLiteDateFormat, the same format
        	// cursorToLineaContrato parses them with.
        	nuevoRegistro.put("fecha_compra", ERPMobile.SQLiteDateFormat.format(lineaContrato.getFecha_compra()));
        	nuevoRegistro.put("fecha_inicio", ERPMobile.SQLiteDateFormat.format(lineaContrato.getFecha_inicio()));
        	nuevoRegistro.put("periodicidad", lineaContrato.getPeriodicidad());
        	nuevoRegistro.put("fecha_renovacion", ERPMobile.SQLiteDateFormat.format(lineaContrato.getFecha_renovacion()));
        	nuevoRegistro.put("fecha_baja", ERPMobile.SQLiteDateFormat.format(lineaContrato.getFecha_baja()));
        	nuevoRegistro.put("motivo_baja", lineaContrato.getMotivo_baja());
        	nuevoRegistro.put("observaciones", lineaContrato.getObservaciones());
            
            String table = "lineacontrato";
            // insertOrThrow raises an exception on a constraint failure, such as a duplicate key,
            // instead of returning -1. That exception, like any thrown while building the values
            // above, lands in the catch and gives false.
            database.insertOrThrow(table, null, nuevoRegistro);

        } catch (Exception e) {
        	ERPMobile.mostrarToastDesdeThread("Error guardando linea de contrato: "+e.getMessage());
            guardado = false;
        }

        return guardado;

    }

    /**
     * Returns the lines of one contract sorted by line number. The result is an empty list when
     * the contract has none and null when the query or its processing throws.
     */
    public ArrayList<TLineaContrato> loadLineasContrato(int contrato_) {
        //Devuelve un ArrayList con las lineas del contrato (vacio si no hay, null si hay error)

    	ArrayList<TLineaContrato> lineasContrato = new ArrayList<TLineaContrato>();
        TLineaContrato LineaContrato;
        @SuppressWarnings("unused")
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

        try {

            mColumnMap = hashmapLineaContrato();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();            
            String table = "lineacontrato";
            queryBuilder.setTables(table);                       
            // contrato_ is an int, so the concatenated condition is always a plain numeric
            // comparison, for example "contrato_ = 12".
            String txtSelect = "contrato_ = "+contrato_;
            queryBuilder.appendWhere(txtSelect);
            // With a null projection passed to query, the builder selects the columns named in
            // this map, which are the ones cursorToLineaContrato reads by name.
            queryBuilder.setProjectionMap(mColumnMap);
            String orderBy = " linea_ ASC ";
            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
            
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	LineaContrato = new TLineaContrato();
            	LineaContrato = cursorToLineaContrato(cursor);
            	lineasContrato.add(LineaContrato);
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e)  {
        	ERPMobile.mostrarToastDesdeThread("Error cargando lineas del contrato: "+e.getMessage());
        	// Lines already added are discarded; callers tell an error from "no lines" by null
        	// versus an empty list.
        	lineasContrato = null;
        }

        return lineasContrato;

    }

    /**
     * Looks up one line by contract and line number. If no row matches, it returns the freshly
     * built TLineaContrato with default values rather than null. Null means an exception.
     */
    public TLineaContrato loadLineaContrato(int contrato_, int lineaContrato_) {
        //Devuelve una LineaContrato

    	TLineaContrato LineaContrato = new TLineaContrato();
        @SuppressWarnings("unused")
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

        try {

            mColumnMap = hashmapLineaContrato();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();            
            String table = "lineacontrato";
            queryBuilder.setTables(table);                       
            String txtSelect = "contrato_ = "+contrato_+" and linea_ = "+lineaContrato_;
            queryBuilder.appendWhere(txtSelect);
            queryBuilder.setProjectionMap(mColumnMap);
            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
            
            cursor.moveToFirst();
            // Only the first row is read; if several rows shared the same pair, the rest would be
            // ignored.
            if (!cursor.isAfterLast()) {
            	LineaContrato = cursorToLineaContrato(cursor);
            }
            cursor.close();

        } catch (Exception e)  {
        	ERPMobile.mostrarToastDesdeThread("Error cargando linea de contrato: "+e.getMessage());
        	LineaContrato = null;
        }

        return LineaContrato;

    }

    /**
     * Maps every column name to itself, so the builder passes the names through unchanged. A
     * column left out here is not selected, and cursorToLineaContrato could not read it by name.
     */
    private HashMap<String, String> hashmapLineaContrato() {
    	
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        mColumnMap.put("linea_", "linea_");
        mColumnMap.put("contrato_", "contrato_");
        mColumnMap.put("estado_", "estado_");
        mColumnMap.put("estado", "estado");
        mColumnMap.put("color", "color");
        mColumnMap.put("articulo_", "articulo_");
        mColumnMap.put("articulo_descripcion", "articulo_descripcion");               
        mColumnMap.put("articulo_dato1", "articulo_dato1");
        mColumnMap.put("articulo_dato2", "articulo_dato2");
        mColumnMap.put("cantidad", "cantidad");
        mColumnMap.put("precio_efectivo", "precio_efectivo");
        mColumnMap.put("por_dto_ini", "por_dto_ini");
        mColumnMap.put("por_dto1", "por_dto1");
        mColumnMap.put("por_dto2", "por_dto2");
        mColumnMap.put("por_dto3", "por_dto3");
        mColumnMap.put("por_dto4", "por_dto4");
        mColumnMap.put("fecha_compra", "fecha_compra");
        mColumnMap.put("fecha_inicio", "fecha_inicio");
        mColumnMap.put("periodicidad", "periodicidad");
        mColumnMap.put("fecha_renovacion", "fecha_renovacion");
        mColumnMap.put("fecha_baja", "fecha_baja");
        mColumnMap.put("motivo_baja", "motivo_baja");
        mColumnMap.put("observaciones", "observaciones");

        return mColumnMap;

    }
    
    /**
     * Builds one line from the cursor's current row without moving the cursor; the caller handles
     * positioning and closing.
     */
    private TLineaContrato cursorToLineaContrato(Cursor cursor) {

        TLineaContrato Lineacontrato = new TLineaContrato();

        try {
        	Lineacontrato.setLinea_(cursor.getInt(cursor.getColumnIndex("linea_")));
        	Lineacontrato.setContrato_(cursor.getInt(cursor.getColumnIndex("contrato_")));
        	Lineacontrato.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
        	Lineacontrato.setEstado_(cursor.getString(cursor.getColumnIndex("estado_")));
        	Lineacontrato.setColor(cursor.getInt(cursor.getColumnIndex("color")));
        	// Each row triggers a separate article lookup, so loading a contract with many lines
        	// runs one extra query per line.
        	DSArticulo dsArticulo = new DSArticulo();
        	Lineacontrato.setArticulo(dsArticulo.loadArticulo(cursor.getString(cursor.getColumnIndex("articulo_")), false));
        	Lineacontrato.setArticulo_descripcion(cursor.getString(cursor.getColumnIndex("articulo_descripcion")));
        	Lineacontrato.setArticulo_dato1(cursor.getString(cursor.getColumnIndex("articulo_dato1")));
        	Lineacontrato.setArticulo_dato2(cursor.getString(cursor.getColumnIndex("articulo_dato2")));
        	Lineacontrato.setCantidad(cursor.getDouble(cursor.getColumnIndex("cantidad")));
        	Lineacontrato.setPrecio_efectivo(cursor.getDouble(cursor.getColumnIndex("precio_efectivo")));
        	Lineacontrato.setPor_dto_ini(cursor.getDouble(cursor.getColumnIndex("por_dto_ini")));
        	Lineacontrato.setPor_dto1(cursor.getDouble(cursor.getColumnIndex("por_dto1")));
        	Lineacontrato.setPor_dto2(cursor.getDouble(cursor.getColumnIndex("por_dto2")));
        	Lineacontrato.setPor_dto3(cursor.getDouble(cursor.getColumnIndex("por_dto3")));
        	Lineacontrato.setPor_dto4(cursor.getDouble(cursor.getColumnIndex("por_dto4")));        	
        	// Parses the text written by saveLineaContrato. A parse failure here ends the reading
        	// of this row, and the fields after it keep their defaults.
        	Lineacontrato.setFecha_compra(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_compra"))));
        	Lineacontrato.setFecha_inicio(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_inicio"))));
        	Lineacontrato.setPeriodicidad(cursor.getString(cursor.getColumnIndex("periodicidad")));
        	Lineacontrato.setFecha_renovacion(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_renovacion"))));
        	Lineacontrato.setFecha_baja(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_baja"))));
        	Lineacontrato.setMotivo_baja(cursor.getString(cursor.getColumnIndex("motivo_baja")));
        	Lineacontrato.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
        	
        } catch (Exception e) {
        	// Si falla algun campo se devuelve la linea con los campos leidos hasta ese punto
        }   

        return Lineacontrato;
    }

}

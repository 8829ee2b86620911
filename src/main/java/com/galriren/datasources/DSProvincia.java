/*
 * Stores and reads provinces (key provincia_, name nombre) in the local SQLite table provincia
 * through the handle held in ERPMobile.database. getProvinciasParaSpinner builds the full list,
 * sorted by name, with an optional placeholder entry first.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TProvincia;

import java.util.ArrayList;
import java.util.HashMap;

public class DSProvincia {
	// Database fields
	private SQLiteDatabase database;
	  
	public DSProvincia() {
		database = ERPMobile.database;	    
	}  
	
	public boolean saveProvincia(TProvincia provincia){
		
		boolean guardado = true;
		
		try {					
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("provincia_", provincia.getProvincia_());
			nuevoRegistro.put("nombre", provincia.getNombre());
			
	    	// This is a plain insert, with no conflict handling. SQLiteDatabase.insert reports a
	    	// constraint failure by returning -1 rather than throwing, so that value is checked
	    	// and guardado is set to false when no row was written.
	    	if (database.insert("provincia", null, nuevoRegistro) == -1) guardado = false;
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando provincia: " + e.getMessage());
			
			guardado = false;
	    }
		return guardado;
	}
	
	/**
	 * Returns the matching province, an empty new TProvincia when no row matches, or null after an
	 * exception.
	 */
	public TProvincia loadProvincia(int provincia_){
	
		TProvincia provincia = new TProvincia();
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
			
		try {
			mColumnMap.put("provincia_", "provincia_");
			mColumnMap.put("nombre", "nombre");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			
			String sTabla = " provincia ";
			queryBuilder.setTables(sTabla);
			// Añadimos el where
			queryBuilder.appendWhere("provincia_ = '" + provincia_ + "'");
			queryBuilder.setProjectionMap(mColumnMap);
			
			Cursor cursor = queryBuilder.query(database, null, null, null,null, null, null);
			
			if (cursor.moveToFirst()) {
				provincia.setProvincia_(cursor.getInt(cursor.getColumnIndex("provincia_")));
				provincia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));				
			}
			cursor.close();				
		} catch (Exception e) {		          
          ERPMobile.mostrarToastDesdeThread("Error cargando provincia: " + e.getMessage());
          provincia = null;
		}
		return provincia;
	} 	
	
	//Devuelve todas las provincias
	public ArrayList<TProvincia> getProvinciasParaSpinner(String primerElemento){
		// Returns all provinces sorted by name. When primerElemento is not empty, a placeholder
		// with key -1 and that text comes first, so real provinces then start at index 1. A null
		// primerElemento throws here, before the try block.
		ArrayList<TProvincia> listaProvincias = new ArrayList<TProvincia>();
		
		if(!primerElemento.equals("")){
			TProvincia provincia = new TProvincia();
			provincia.setProvincia_(-1);
			provincia.setNombre(primerElemento);
			listaProvincias.add(provincia);
		}
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
			
		try {
			mColumnMap.put("provincia_", "provincia_");
			mColumnMap.put("nombre", "nombre");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String sTabla = " provincia ";
			queryBuilder.setTables(sTabla);
			queryBuilder.setProjectionMap(mColumnMap);
			String sOrden = " nombre ";
			Cursor cursor = queryBuilder.query(database, null, null, null,null, null, sOrden);
			
			cursor.moveToFirst();            
            while (!cursor.isAfterLast()) {
            	TProvincia provincia = new TProvincia();
            	
            	provincia.setProvincia_(cursor.getInt(cursor.getColumnIndex("provincia_")));
        		provincia.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        		
        		listaProvincias.add(provincia);
                cursor.moveToNext();
            }			
			cursor.close();				
		} catch (Exception e) {
			// On failure a short toast is shown, and the list holds the placeholder plus any
			// provinces read before the error.
			Toast.makeText(ERPMobile.context, "Error cargando provincias: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
		return listaProvincias;
	}
}

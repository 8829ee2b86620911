/*
 * Reads and writes the pais table of the shared ERPMobile database. It can insert one country,
 * load one by pais_, or list every country ordered by nombre for a spinner, optionally preceded by
 * a placeholder entry.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TPais;

import java.util.ArrayList;
import java.util.HashMap;

public class DSPais {
	
	// Database
	private SQLiteDatabase database;

	public DSPais() {
		this.database = ERPMobile.database;
	}
	
	public boolean savePais(TPais pais) {
		boolean guardado = true;
		try {

			ContentValues nuevoRegistro = new ContentValues();

			nuevoRegistro.put("pais_", pais.getPais_());
			nuevoRegistro.put("nombre", pais.getNombre());
			// insert returns -1 instead of throwing on a constraint error, and that result is
			// ignored, so such a failure still returns true.
			database.insert("pais", null, nuevoRegistro);

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando pais: " + e.getMessage());
			guardado = false;
		}

		return guardado;
	}
	
	/**
	 * Returns an empty TPais, not null, when no row matches; null only when an exception occurs.
	 */
	public TPais loadPais(int pais_) {
		TPais pais = new TPais();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			mColumnMap.put("pais_", "pais_");
			mColumnMap.put("nombre", "nombre");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " pais ";
			queryBuilder.setTables(tables);
			queryBuilder.appendWhere("pais_ = '" + pais_ + "'");
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(database, null, null, null,
					null, null, null);
			if (cursor.moveToFirst()) {
				pais.setPais_(cursor.getInt(cursor
						.getColumnIndex("pais_")));
				pais.setNombre(cursor.getString(cursor
						.getColumnIndex("nombre")));
			}
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando pais: " + e.getMessage());
			pais = null;
		}
		return pais;
	}	
	
	
	/**
	 * A non-empty primerElemento becomes the first item with pais_ -1, which callers can treat as
	 * no selection. A null argument throws here, outside the try.
	 */
	public ArrayList<TPais> getPaisParaSpinner(String primerElemento) {
		ArrayList<TPais> listaPais = new ArrayList<TPais>();
		
		if (!primerElemento.equals("")){
			TPais pais = new TPais();
			pais.setPais_(-1);
			pais.setNombre(primerElemento);
			listaPais.add(pais);
		}
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			mColumnMap.put("pais_", "pais_");
			mColumnMap.put("nombre", "nombre");
			

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " pais ";
			queryBuilder.setTables(tables);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = " nombre ";

			Cursor cursor = queryBuilder.query(database, null, null, null,
					null, null, orderBy);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TPais pais = new TPais();
				pais.setPais_(cursor.getInt(cursor
						.getColumnIndex("pais_")));
				pais.setNombre(cursor.getString(cursor
						.getColumnIndex("nombre")));

				listaPais.add(pais);

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(ERPMobile.context, "Error cargando paises: " + e.getMessage(),
					Toast.LENGTH_SHORT).show();

		}
		return listaPais;
	}	
}

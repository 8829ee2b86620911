/*
 * Stores, updates, deletes and loads the lines of a manufacturing process part in the SQLite table
 * fab_linea_proceso, and, for article lines, up to two property values in val_prop_lin_sal. Each
 * line is keyed by its order's type, serie and document, the process number, the line type and the
 * line number. LineaParteProcesoToContent turns a line object into a row, and the write and delete
 * methods build their WHERE clauses from those same key values. saveLineasParteProceso numbers the
 * lines before saving each one, and both delete methods remove property rows before the line rows
 * they refer to.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TLineaParteProceso;
import com.galriren.clases.TParteProceso;
import com.galriren.clases.TValorPropiedad;

import java.util.ArrayList;
import java.util.HashMap;

public class DSLineaParteProceso{

	/**
	 * Starts as the shared ERPMobile.database; deleteLineasParteProceso overwrites it with the
	 * handle it receives, so every later call on the same instance uses that handle.
	 */
	private SQLiteDatabase database;
	
	
	public DSLineaParteProceso (){

        this.database = ERPMobile.database;
	}

	/**
	 * With this map set and a null projection, SQLiteQueryBuilder selects exactly these 17
	 * columns, each under its own name, which is what the TLineaParteProceso cursor constructor
	 * then reads.
	 */
	private HashMap<String, String> hashmapLineaParteProceso() {

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		mColumnMap.put("tipo_", "tipo_");
		mColumnMap.put("serie_", "serie_");
		mColumnMap.put("documento_", "documento_");
		mColumnMap.put("proceso_", "proceso_");
		mColumnMap.put("tipo_linea_", "tipo_linea_");
		mColumnMap.put("num_linea_", "num_linea_");
		mColumnMap.put("id_", "id_");
		mColumnMap.put("concepto", "concepto");
		mColumnMap.put("almacen_", "almacen_");
		mColumnMap.put("comentario", "comentario");
		mColumnMap.put("cantidad", "cantidad");
		mColumnMap.put("coste_ud", "coste_ud");
		mColumnMap.put("coste_total", "coste_total");
		mColumnMap.put("serie_formula_", "serie_formula_");
		mColumnMap.put("numero_formula_", "numero_formula_");
		mColumnMap.put("tipo_formula_", "tipo_formula_");
		mColumnMap.put("numlin_formula_", "numlin_formula_");
		
		return mColumnMap;
	}
	
	/**
	 * Any exception while reading the nested objects is passed on to the caller as a
	 * RuntimeException, so no partial row is returned.
	 */
	private ContentValues LineaParteProcesoToContent(TLineaParteProceso LineaParteProceso) {

		ContentValues mContentValues = new ContentValues();
		
		try {

			// The key columns come from the line's parent parte, its fabrication order and its
			// process, so all of those nested objects must be set before a line can be turned into
			// a row.
			mContentValues.put("tipo_", LineaParteProceso.getParteProceso().getParteFabricacion().getTipo_());
			mContentValues.put("serie_", LineaParteProceso.getParteProceso().getParteFabricacion().getSerie().getSerie_());
			mContentValues.put("documento_", LineaParteProceso.getParteProceso().getParteFabricacion().getDocumento_());				
			mContentValues.put("proceso_", LineaParteProceso.getParteProceso().getProceso().getProceso_());				
				
			mContentValues.put("tipo_linea_", LineaParteProceso.getTipo_linea_());
			
			mContentValues.put("num_linea_", LineaParteProceso.getNum_linea_());
			
			// What id_ holds depends on the line type: 1 stores the article code and the
			// warehouse, 2 the vendedor code, 3 and 4 the machine item id; for any other type id_
			// and almacen_ are left out of the row, so an insert gets the column default and an
			// update leaves them unchanged.
			if(LineaParteProceso.getTipo_linea_() == 1){	
				mContentValues.put("id_", LineaParteProceso.getArticulo().getArticulo_());
				mContentValues.put("almacen_", LineaParteProceso.getAlmacen().getAlmacen_());				
			} else if(LineaParteProceso.getTipo_linea_() == 2){	
				mContentValues.put("id_", LineaParteProceso.getVendedor().getVendedor_());
			} else if(LineaParteProceso.getTipo_linea_() == 4 || LineaParteProceso.getTipo_linea_() == 3){	
				mContentValues.put("id_", LineaParteProceso.getItemMaquina().getId_());
			}
			
			mContentValues.put("concepto", LineaParteProceso.getConcepto());
			mContentValues.put("comentario", LineaParteProceso.getComentario());
			mContentValues.put("cantidad", LineaParteProceso.getCantidad());
			mContentValues.put("coste_ud", LineaParteProceso.getCoste_ud());    				
			mContentValues.put("coste_total", LineaParteProceso.getCoste_total());

			mContentValues.put("serie_formula_", LineaParteProceso.getSerie_formula());
			mContentValues.put("numero_formula_", LineaParteProceso.getNumero_formula());
			mContentValues.put("tipo_formula_", LineaParteProceso.getTipo_formula());
			mContentValues.put("numlin_formula_", LineaParteProceso.getNum_lin_formula());

		} catch (Exception er){
			throw new RuntimeException(er);
		}							
		
		return mContentValues;
	}	
    
    /**
     * Saves the lines in list order, numbering each just before its insert. A failed insert only
     * makes saveLineaParteProceso return false, which is ignored here; an exception while
     * numbering ends the loop and is only logged, so lines saved before it stay in the table.
     */
    public void saveLineasParteProceso(int iTipoOrden_, ArrayList<TLineaParteProceso> LineasParteProceso) { 	   		
		
		try {
			
			for (TLineaParteProceso tLineaParteProceso : LineasParteProceso) {
				
				// The order type written into each line's key is taken from this parameter, not
				// from what the parte already held.
				tLineaParteProceso.getParteProceso().getParteFabricacion().setTipo_(iTipoOrden_); //Hay que setear el tipo de orden
				
				int iMultiplicadorLinea = 0;
				// Worked example: in process 3, an article line at list position 2 gets number
				// 3002, while a non-article line at position 2 gets 2; the position counts lines
				// of every type.
				if (tLineaParteProceso.getTipo_linea_() == 1) iMultiplicadorLinea =  (tLineaParteProceso.getParteProceso().getProceso().getProceso_() * 1000); //Los artículos se numeran a partir de proceso * 1000, el resto a partir de 0
				
				// indexOf searches from the start of the list each time, so the number is the
				// position of the first entry equal to this one.
				tLineaParteProceso.setNum_linea_(LineasParteProceso.indexOf(tLineaParteProceso) + iMultiplicadorLinea);   
				saveLineaParteProceso(tLineaParteProceso);
				
			}
			
		} catch (Exception er){
			Log.e("ERPMobile", "Error en saveLineasParteProceso", er);
		}

	}

    /**
     * Inserts the line row and, for an article line with a selected desglose, one row per stored
     * property value. No transaction wraps the inserts, so when a property insert fails the line
     * row stays written and false is returned.
     */
    public boolean saveLineaParteProceso(TLineaParteProceso LineaParteProceso) {		
	
		boolean guardado = true;
		
		try {

			ContentValues nuevoRegistro = new ContentValues(); 
			nuevoRegistro = LineaParteProcesoToContent(LineaParteProceso);
			String table = "fab_linea_proceso";  		
			// insertOrThrow turns a constraint failure into an exception, which the catch below
			// reports as false.
			database.insertOrThrow(table, null, nuevoRegistro);
			
			if (LineaParteProceso.getTipo_linea_() == 1 && LineaParteProceso.getArticulo().getDesgloseSeleccionado() != null){

				TDesglose Desglose = LineaParteProceso.getArticulo().getDesgloseSeleccionado(); 
												
				// The first property value is stored under the desglose's own code.
				if (Desglose.getValoresPropiedades().size() >= 1 && Desglose.getValoresPropiedades().get(0) != null){
					
					TValorPropiedad ValorPropiedad = Desglose.getValoresPropiedades().get(0);
    				
    				ContentValues nuevoRegistroPropiedad = new ContentValues(); 
					
					nuevoRegistroPropiedad.put("tipo_", LineaParteProceso.getParteProceso().getParteFabricacion().getTipo_());
					nuevoRegistroPropiedad.put("serie_", LineaParteProceso.getParteProceso().getParteFabricacion().getSerie().getSerie_());
					nuevoRegistroPropiedad.put("documento_", LineaParteProceso.getParteProceso().getParteFabricacion().getDocumento_());
					nuevoRegistroPropiedad.put("num_linea_", LineaParteProceso.getNum_linea_());
					nuevoRegistroPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
				    nuevoRegistroPropiedad.put("desglose_", Desglose.getDesglose_());
				    nuevoRegistroPropiedad.put("articulo_", LineaParteProceso.getArticulo().getArticulo_());
				    nuevoRegistroPropiedad.put("valor_", ValorPropiedad.getValor());
    					    				
	    			table = "val_prop_lin_sal";
	    			database.insertOrThrow(table, null, nuevoRegistroPropiedad);
					
				}	
				
	    		// The second value is written only when the list holds exactly two values, so with
	    		// three or more only the first is stored; its desglose_ comes from the value
	    		// itself rather than from the desglose.
	    		if (Desglose.getValoresPropiedades().size() == 2 && Desglose.getValoresPropiedades().get(1) != null){
	    			    				
    				TValorPropiedad ValorPropiedad = Desglose.getValoresPropiedades().get(1);
    				
    				ContentValues nuevoRegistroPropiedad = new ContentValues(); 
					
					nuevoRegistroPropiedad.put("tipo_", LineaParteProceso.getParteProceso().getParteFabricacion().getTipo_());
					nuevoRegistroPropiedad.put("serie_", LineaParteProceso.getParteProceso().getParteFabricacion().getSerie().getSerie_());
					nuevoRegistroPropiedad.put("documento_", LineaParteProceso.getParteProceso().getParteFabricacion().getDocumento_());
					nuevoRegistroPropiedad.put("num_linea_", LineaParteProceso.getNum_linea_());
					nuevoRegistroPropiedad.put("propiedad_", ValorPropiedad.getPropiedad_());
				    nuevoRegistroPropiedad.put("desglose_", ValorPropiedad.getDesglose_());
				    nuevoRegistroPropiedad.put("articulo_", LineaParteProceso.getArticulo().getArticulo_());
				    nuevoRegistroPropiedad.put("valor_", ValorPropiedad.getValor());
    										
	    			table = "val_prop_lin_sal";
	    			database.insertOrThrow(table, null, nuevoRegistroPropiedad);
	    		}
			}
						
		} catch (Exception er) {   		
    		Log.e("ERPMobile", "Error guardando linea de parte de proceso: ", er);
    		guardado = false;
    	}
    	return guardado;
	}

	
	/**
	 * Matches the row by order type, serie, document, process, line type and line number. The
	 * values are concatenated into the SQL as numbers.
	 */
	public boolean updateLineaParteProceso(TLineaParteProceso LineaParteProceso) {
		
		// The line number in the key must still be the one given at save, since the row is matched
		// by num_linea_.
		boolean guardado = true;
		
		try {

			ContentValues nuevoRegistro = new ContentValues(); 
			
			nuevoRegistro = LineaParteProcesoToContent(LineaParteProceso);
									
			String where = "tipo_ = " + LineaParteProceso.getParteProceso().getParteFabricacion().getTipo_() + " and "
					+ "serie_ = " + LineaParteProceso.getParteProceso().getParteFabricacion().getSerie().getSerie_() + " and "
					+ "documento_ = " + LineaParteProceso.getParteProceso().getParteFabricacion().getDocumento_() + " and "
					+ "proceso_ = " + LineaParteProceso.getParteProceso().getProceso().getProceso_() + " and "
					+ "tipo_linea_ = " + LineaParteProceso.getTipo_linea_() + " and "
					+ "num_linea_ = " + LineaParteProceso.getNum_linea_();
			
			String table = "fab_linea_proceso";
			
			// The count of updated rows is not checked, so when no row matches nothing changes and
			// true is still returned.
			database.update(table, nuevoRegistro, where, null);

		} catch (Exception er) {   		
    		Log.e("ERPMobile", "Error actualizando linea de proceso: ", er);
    		guardado = false;
    	}
    	return guardado;
	}	

	/**
	 * Deletes every line of the given process, together with the lines whose proceso_ is null, and
	 * the property rows of the article lines among them. It returns false and shows a toast on any
	 * exception.
	 */
	public boolean deleteLineasParteProceso(TParteProceso ParteProceso, SQLiteDatabase databaseAux) {
		
		boolean eliminadas = true;
		
		// This handle stays in the field after the call, so it also serves every later method on
		// this instance.
		database = databaseAux;
		
		try {

			//Eliminar propiedades			
            String whereValProp =
                    " tipo_ = "+ ParteProceso.getParteFabricacion().getTipo_()
                    + " and serie_ = "+ ParteProceso.getParteFabricacion().getSerie().getSerie_()
                    + " and documento_ = "+ ParteProceso.getParteFabricacion().getDocumento_()
                    + " and num_linea_ in (select num_linea_ from fab_linea_proceso where"
                    + " tipo_ = "+ ParteProceso.getParteFabricacion().getTipo_()
                    + " and serie_ = "+ ParteProceso.getParteFabricacion().getSerie().getSerie_()
                    + " and documento_ = "+ ParteProceso.getParteFabricacion().getDocumento_()
                    + " and (proceso_ = "+ ParteProceso.getProceso().getProceso_() + " or proceso_ is null)"
                    + " and tipo_linea_ = 1)";
            
        	// The properties of this process's article lines are removed before its lines.
        	database.delete("val_prop_lin_sal", whereValProp, null);

			//Eliminar lineas de proceso			
            String where =
                    " tipo_ = "+ ParteProceso.getParteFabricacion().getTipo_()
                    + " and serie_ = "+ ParteProceso.getParteFabricacion().getSerie().getSerie_()
                    + " and documento_ = "+ ParteProceso.getParteFabricacion().getDocumento_()
                    + " and (proceso_ = "+ ParteProceso.getProceso().getProceso_() + " or proceso_ is null)";

            // Property rows are removed first because their WHERE clause selects line numbers from
            // the fab_linea_proceso rows deleted here; in that clause val_prop_lin_sal rows are
            // matched by order and line number only.
            database.delete("fab_linea_proceso", where, null);

		} catch (Exception er) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando lineas de proceso: " + er.getMessage());
			eliminadas = false;
		}

		return eliminadas;		
	}

	
	/**
	 * Deletes one line by its full key, after first deleting the property rows that share its
	 * order and line number.
	 */
	public boolean deleteLineaParteProceso(TLineaParteProceso LineaParteProceso){
				
		boolean eliminada = true;
		
		try {

			//Eliminar propiedades			
			String whereValProp =
                    " tipo_ = "+ LineaParteProceso.getParteProceso().getParteFabricacion().getTipo_()
                    + " and serie_ = "+ LineaParteProceso.getParteProceso().getParteFabricacion().getSerie().getSerie_()
                    + " and documento_ = "+ LineaParteProceso.getParteProceso().getParteFabricacion().getDocumento_()
                    + " and num_linea_ = "+ LineaParteProceso.getNum_linea_();
			
			String table = "val_prop_lin_sal";			
			// Property rows are matched without process or line type, since val_prop_lin_sal has
			// no such key columns in the rows saveLineaParteProceso writes.
			database.delete(table, whereValProp, null);
			
			String whereTrabajo =
                    " tipo_ = "+ LineaParteProceso.getParteProceso().getParteFabricacion().getTipo_()
                    + " and serie_ = "+ LineaParteProceso.getParteProceso().getParteFabricacion().getSerie().getSerie_()
                    + " and documento_ = "+ LineaParteProceso.getParteProceso().getParteFabricacion().getDocumento_()
                    + " and proceso_ = "+ LineaParteProceso.getParteProceso().getProceso().getProceso_()
                    + " and tipo_linea_ = "+ LineaParteProceso.getTipo_linea_()
                    + " and num_linea_ = "+ LineaParteProceso.getNum_linea_();

			table = "fab_linea_proceso";			
		    database.delete(table, whereTrabajo, null);

		} catch (Exception er) {   
			ERPMobile.mostrarToastDesdeThread("Error eliminando linea de proceso: " + er.getMessage());
			eliminada = false;
		}
		return eliminada;
	}
	
	@SuppressWarnings("unused")
	public ArrayList<TLineaParteProceso> loadLineasParteProceso(int tipo_, int serie_, int documento_, int proceso_, int tipo_linea_) {

		ArrayList<TLineaParteProceso> LineasParteProceso = new ArrayList<TLineaParteProceso>();

		TLineaParteProceso LineaParteProceso;

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap = hashmapLineaParteProceso();

	        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	        String table = "fab_linea_proceso";
	        queryBuilder.setTables(table);

	        String whereTrabajo =
                    " tipo_ = "+ tipo_
                    + " and serie_ = "+ serie_
                    + " and documento_ = "+ documento_
                    + " and proceso_ = "+ proceso_
                    + " and tipo_linea_ = "+ tipo_linea_;

	        queryBuilder.appendWhere(whereTrabajo);
	        queryBuilder.setProjectionMap(mColumnMap);
	        
	        String orderBy = " proceso_ ASC , num_linea_ ASC ";

	        Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

	        cursor.moveToFirst();

	        // moveToFirst on an empty cursor leaves it after the last row, so the loop does not
	        // run and the list stays empty.
	        while (cursor.isAfterLast() == false) {

	        	LineaParteProceso = new TLineaParteProceso(cursor);

	        	LineasParteProceso.add(LineaParteProceso);

	        	cursor.moveToNext();
	        }

	        cursor.close();

		} catch (Exception er) {
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas de proceso: " + er.getMessage());
			LineasParteProceso = null;
		}

		return LineasParteProceso;
	}	

	
	@SuppressWarnings("unused")
	public TLineaParteProceso  loadLineaParteProceso(int tipo_, int serie_, int documento_, int proceso_, int tipo_linea_, int num_linea_){

		TLineaParteProceso LineaParteProceso = new TLineaParteProceso();

		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			mColumnMap = hashmapLineaParteProceso();

	        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

	        String table = "fab_linea_proceso";
	        queryBuilder.setTables(table);

	        String whereTrabajo =
                    " tipo_ = "+ tipo_
                    + " and serie_ = "+ serie_
                    + " and documento_ = "+ documento_
                    + " and proceso_ = "+ proceso_
                    + " and tipo_linea_ = "+ tipo_linea_
	        		+ " and num_linea_ = "+ num_linea_;

	        queryBuilder.appendWhere(whereTrabajo);
	        queryBuilder.setProjectionMap(mColumnMap);

	        Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);

	        // Only the first row is read; the full key is expected to select at most one.
	        if(cursor.moveToFirst()){

	        	LineaParteProceso = new TLineaParteProceso(cursor);
	        }

	        cursor.close();

		} catch (Exception er) {
			ERPMobile.mostrarToastDesdeThread("Error en DALineaParteProceso::loadLineaParteProceso " + er.getMessage());	
			LineaParteProceso = null;
		}

		return LineaParteProceso;
    }
	
}

/*
 * Reads and writes work-order lines in the local SQLite table rep_linea_trabajo, along with the
 * article property values stored for them in val_prop_lin_sal. One converter turns a line into
 * column values for both insert and update. Loads go through a fixed column map passed to
 * SQLiteQueryBuilder, and each cursor row becomes a line object through its cursor constructor.
 * Rows are keyed by the repair order's tipo_, serie_ and documento_, then by trabajo_, tipo_linea_
 * and num_linea_. All methods share one database handle, which the two bulk deletes replace with
 * the handle they are given. Public methods catch their own errors, log them or show a toast, and
 * mostly report failure through a false or null return.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TLineaOrdenTrabajo;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.clases.TValorPropiedad;

import java.util.ArrayList;
import java.util.HashMap;

public class DSLineaOrdenTrabajo {
	
	/**
	 * Every query and write goes through this handle. It starts as ERPMobile.database, but
	 * deleteLineasOrdenTrabajo and deleteLineasOrdenReparacion overwrite it with their databaseAux
	 * argument, so later calls on the same instance use that handle too.
	 */
	private SQLiteDatabase database;
	
	public DSLineaOrdenTrabajo(){
		// The handle is read once here; if ERPMobile.database is later assigned a new handle, this
		// instance keeps the one it got.
		database=ERPMobile.database;
	}
	
	/**
	 * Maps each column name to itself and serves as the projection map of both load queries.
	 * Because those queries pass a null projection, SQLiteQueryBuilder selects exactly the columns
	 * listed here, so a column left out of this map is never read back.
	 */
	private HashMap<String, String> hashmapLineaOrdenTrabajo(){
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		mColumnMap.put("tipo_", "tipo_");
		mColumnMap.put("serie_", "serie_");
		mColumnMap.put("documento_", "documento_");    

		mColumnMap.put("trabajo_", "trabajo_");  
		mColumnMap.put("tipo_linea_", "tipo_linea_"); 
		mColumnMap.put("num_linea_", "num_linea_"); 
		
		mColumnMap.put("id_", "id_"); 
		mColumnMap.put("concepto", "concepto"); 
		mColumnMap.put("almacen_", "almacen_");  	

		mColumnMap.put("magnitud_", "magnitud_");
		mColumnMap.put("comentario", "comentario");
		mColumnMap.put("observaciones", "observaciones");

		mColumnMap.put("cantidad", "cantidad");
		mColumnMap.put("precio", "precio");
		mColumnMap.put("iva_", "iva_"); 

		mColumnMap.put("por_iva", "por_iva");
		mColumnMap.put("imp_iva", "imp_iva");								 
		mColumnMap.put("por_rec", "por_rec"); 

		mColumnMap.put("imp_rec", "imp_rec");	
		mColumnMap.put("por_dto", "por_dto");
		mColumnMap.put("imp_dto", "imp_dto"); 

		mColumnMap.put("coste_ud", "coste_ud");	
		mColumnMap.put("coste_total", "coste_total");

		mColumnMap.put("venta_ud", "venta_ud");	
		mColumnMap.put("venta_total", "venta_total");
		mColumnMap.put("imp_tasas", "imp_tasas");	

		mColumnMap.put("tasa_ud", "tasa_ud");
		mColumnMap.put("base", "base");
		mColumnMap.put("total", "total");

		mColumnMap.put("fecha_consumo", "fecha_consumo");
		mColumnMap.put("fecha_ini", "fecha_ini");	
		mColumnMap.put("fecha_fin", "fecha_fin");

		mColumnMap.put("facturable", "facturable");
		
		return mColumnMap;
	}

	/**
	 * Builds the column values for a rep_linea_trabajo row. If any getter in the outer block
	 * throws, the exception is passed on to the caller as a RuntimeException, so no partial
	 * row is returned.
	 */
	private ContentValues LineaOrdenTrabajoToContent (TLineaOrdenTrabajo LineaOrdenTrabajo){
		
		ContentValues mContentValues = new ContentValues();
		
		try{
			mContentValues.put("tipo_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getTipo_());
			mContentValues.put("serie_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_());
			mContentValues.put("documento_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getDocumento_());
			
			mContentValues.put("trabajo_",LineaOrdenTrabajo.getOrdenTrabajo().getTrabajo().getTrabajo_());
			mContentValues.put("tipo_linea_",LineaOrdenTrabajo.getTipo_linea_());
			mContentValues.put("num_linea_",LineaOrdenTrabajo.getNum_linea_());
			
			// id_ holds a different key for each line type: type 1 stores the article code plus
			// its warehouse in almacen_, type 2 the seller, and types 3 and 4 the machine item id.
			// Any other type leaves id_ and almacen_ out of the values entirely.
			if(LineaOrdenTrabajo.getTipo_linea_()==1){
				mContentValues.put("id_",LineaOrdenTrabajo.getArticulo().getArticulo_());
				mContentValues.put("almacen_",LineaOrdenTrabajo.getAlmacen().getAlmacen_());
			}else if(LineaOrdenTrabajo.getTipo_linea_()==2){
				mContentValues.put("id_",LineaOrdenTrabajo.getVendedor().getVendedor_());
			}else if(LineaOrdenTrabajo.getTipo_linea_()==4 || LineaOrdenTrabajo.getTipo_linea_()==3){
				mContentValues.put("id_",LineaOrdenTrabajo.getItemMaquina().getId_());
			}
			mContentValues.put("concepto",LineaOrdenTrabajo.getConcepto());		
			mContentValues.put("magnitud_",LineaOrdenTrabajo.getMagnitud_());
			mContentValues.put("comentario",LineaOrdenTrabajo.getComentario());		
			mContentValues.put("observaciones",LineaOrdenTrabajo.getObservaciones());
			mContentValues.put("cantidad",LineaOrdenTrabajo.getCantidad());	
			mContentValues.put("iva_",LineaOrdenTrabajo.getIva().getIva_());		
			mContentValues.put("por_iva",LineaOrdenTrabajo.getPor_iva());
			mContentValues.put("imp_iva",LineaOrdenTrabajo.getImp_iva());										
			mContentValues.put("por_rec",LineaOrdenTrabajo.getPor_rec());
			mContentValues.put("imp_rec",LineaOrdenTrabajo.getImp_rec());								
			mContentValues.put("por_dto",LineaOrdenTrabajo.getPor_dto());
			mContentValues.put("imp_dto",LineaOrdenTrabajo.getImp_dto());		
			mContentValues.put("coste_ud",LineaOrdenTrabajo.getCoste_ud());		
			mContentValues.put("coste_total",LineaOrdenTrabajo.getCoste_total());	
			mContentValues.put("venta_ud",LineaOrdenTrabajo.getVenta_ud());		
			mContentValues.put("venta_total",LineaOrdenTrabajo.getVenta_total());
			mContentValues.put("imp_tasas",LineaOrdenTrabajo.getImp_tasas());		
			mContentValues.put("tasa_ud",LineaOrdenTrabajo.getTasa_ud());
			mContentValues.put("base",LineaOrdenTrabajo.getBase());
			mContentValues.put("total",LineaOrdenTrabajo.getTotal());
			// Each date is handled on its own. If reading or formatting it throws, FECHA_BLANCO is
			// formatted in its place, so the row always gets a value for all three date columns.
			try{
				mContentValues.put("fecha_consumo",ERPMobile.SQLiteDateFormat.format(LineaOrdenTrabajo.getFecha_consumo()));	
			}catch(Exception e){
				mContentValues.put("fecha_consumo",ERPMobile.SQLiteDateFormat.format(ERPMobile.FECHA_BLANCO));
			}
			try{
				mContentValues.put("fecha_ini",ERPMobile.SQLiteDateFormat.format(LineaOrdenTrabajo.getFecha_ini()));
			}catch(Exception e){
				mContentValues.put("fecha_ini",ERPMobile.SQLiteDateFormat.format(ERPMobile.FECHA_BLANCO));
			}
			try{
				mContentValues.put("fecha_fin",ERPMobile.SQLiteDateFormat.format(LineaOrdenTrabajo.getFecha_fin()));
			}catch(Exception e){
				mContentValues.put("fecha_fin",ERPMobile.SQLiteDateFormat.format(ERPMobile.FECHA_BLANCO));
			}
			mContentValues.put("facturable",LineaOrdenTrabajo.isFacturable());
		}catch(Exception e){ throw new RuntimeException(e); }
		
		return mContentValues;
	}
	
	/**
	 * Before each save, the given order type is forced onto the line's repair order, so tipo_ in
	 * the line row and its property rows is always iTipoOrden_. The boolean from
	 * saveLineaOrdenTrabajo is ignored. That method catches its own errors, so a failing line is
	 * only logged and the loop goes on. The outer catch fires only when the list or a line's order
	 * chain cannot be read, and that stops the loop with the remaining lines unsaved.
	 */
	public void saveLineasOrdenTrabajo(int iTipoOrden_,ArrayList<TLineaOrdenTrabajo> LineasOrdenTrabajo){
		try{
			for(TLineaOrdenTrabajo oLineaOrdenTrabajo : LineasOrdenTrabajo){
				oLineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().setTipo_(iTipoOrden_);
				saveLineaOrdenTrabajo(oLineaOrdenTrabajo);
			}
		}catch(Exception e){
			Log.e("ERPMobile","Error en saveLineasOrdenTrabajo",e);
		}
	}

	/**
	 * Guarda linea de orden de trabajo.
	 * @param LineaOrdenTrabajo
	 */
	public boolean saveLineaOrdenTrabajo(TLineaOrdenTrabajo LineaOrdenTrabajo){
		boolean guardado = true;
		
		try{
			ContentValues newLineaOrdenTrabajo = new ContentValues();
			newLineaOrdenTrabajo=LineaOrdenTrabajoToContent(LineaOrdenTrabajo);
			// The line row is inserted first. insertOrThrow raises an exception on failure instead
			// of returning -1, so a rejected row makes the method return false and no property
			// rows are written.
			database.insertOrThrow("rep_linea_trabajo", null, newLineaOrdenTrabajo);
			
			// Lineas de articulo: se guardan tambien los valores de propiedad del desglose seleccionado
			if(LineaOrdenTrabajo.getTipo_linea_()==1 
					&& LineaOrdenTrabajo.getArticulo().getDesgloseSeleccionado()!=null){
				TValorPropiedad ValorPropiedad = null;
				TDesglose Desglose = LineaOrdenTrabajo.getArticulo().getDesgloseSeleccionado();
				// Each non-null property value becomes one val_prop_lin_sal row carrying the
				// document key, num_linea_, the breakdown and the article. A breakdown with one
				// value writes one row.
				if(Desglose.getValoresPropiedades().size()>=1){
					if(Desglose.getValoresPropiedades().get(0)!=null){
						ValorPropiedad = Desglose.getValoresPropiedades().get(0);
						
						ContentValues newValorPropiedad = new ContentValues();
						
						newValorPropiedad.put("tipo_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getTipo_());
						newValorPropiedad.put("serie_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_());
						newValorPropiedad.put("documento_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getDocumento_());
						newValorPropiedad.put("num_linea_",LineaOrdenTrabajo.getNum_linea_());
						newValorPropiedad.put("propiedad_",ValorPropiedad.getPropiedad_());
						newValorPropiedad.put("desglose_",Desglose.getDesglose_());
						newValorPropiedad.put("articulo_",LineaOrdenTrabajo.getArticulo().getArticulo_());
						newValorPropiedad.put("valor_",ValorPropiedad.getValor());
						
						// If this insert throws, the method returns false even though the line row
						// above is already stored.
						database.insertOrThrow("val_prop_lin_sal", null, newValorPropiedad);
					}
				}
				// The second value is written only when the list size is exactly 2, so a list of
				// three or more values stores only its first entry.
				if(Desglose.getValoresPropiedades().size()==2){
					if(Desglose.getValoresPropiedades().get(1)!=null){
						ValorPropiedad = Desglose.getValoresPropiedades().get(1);
						
						ContentValues newValorPropiedad = new ContentValues();
						
						newValorPropiedad.put("tipo_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getTipo_());
						newValorPropiedad.put("serie_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_());
						newValorPropiedad.put("documento_",LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getDocumento_());
						newValorPropiedad.put("num_linea_",LineaOrdenTrabajo.getNum_linea_());
						newValorPropiedad.put("propiedad_",ValorPropiedad.getPropiedad_());
						newValorPropiedad.put("desglose_",ValorPropiedad.getDesglose_());
						newValorPropiedad.put("articulo_",LineaOrdenTrabajo.getArticulo().getArticulo_());
						newValorPropiedad.put("valor_",ValorPropiedad.getValor());
						
						database.insertOrThrow("val_prop_lin_sal", null, newValorPropiedad);
					}
				}
			}		
		} catch (Exception e){ 	
			Log.e("ERPMobile","Error guardando linea de trabajo: ",e);
			guardado = false;	
		}
		return guardado;
	}
	
	/**
	 * Actualiza linea de orden de trabajo.
	 * @param LineaOrdenTrabajo
	 */
	public boolean updateLineaOrdenTrabajo(TLineaOrdenTrabajo LineaOrdenTrabajo){
		boolean guardado = true;
		
		try{
			ContentValues valores = new ContentValues();
			// These values include the key columns themselves, so the update writes them back
			// unchanged. The where clause is built from the object's current key getters, so it
			// finds the row that matches those values.
			valores=LineaOrdenTrabajoToContent(LineaOrdenTrabajo);
			
		    // The update matches on tipo_, serie_, documento_, trabajo_, tipo_linea_ and num_linea_.
		    // The values are joined into the SQL without quotes, so they must be
		    // numeric. The method returns true even when no row matched.
		    String where = "tipo_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getTipo_() + " and "
		    			 + "serie_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_() + " and "
		    			 + "documento_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getDocumento_() + " and "
		    			 + "trabajo_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getTrabajo().getTrabajo_() + " and "
		    			 + "tipo_linea_ = " + LineaOrdenTrabajo.getTipo_linea_() + " and "
		    			 + "num_linea_ = " + LineaOrdenTrabajo.getNum_linea_(); 

		    database.update("rep_linea_trabajo", valores, where, null);
		    
		}catch (Exception e) {
			Log.e("ERPMobile","Error actualizando linea de trabajo: ",e);
			guardado = false; 
		}
		
		return guardado;
	}
	
	/**
	 * elimina todas las lineas de la orden de trabajo especificada
	 * @param OrdenTrabajo
	 */
	public boolean deleteLineasOrdenTrabajo(TOrdenTrabajo OrdenTrabajo,SQLiteDatabase databaseAux){
		boolean eliminadas = true;
		// The handle is switched before either delete, so both deletes run on the caller's handle.
		database = databaseAux;
		try{ 
			String where = "tipo_ = " + OrdenTrabajo.getOrdenReparacion().getTipo_() + " and "
							+ "serie_ = " + OrdenTrabajo.getOrdenReparacion().getSerie().getSerie_() + " and "
							+ "documento_ = " + OrdenTrabajo.getOrdenReparacion().getDocumento_();
			// Property values are removed only for the article lines of this trabajo (by num_linea_).
			database.delete("val_prop_lin_sal", where + " and num_linea_ in (select num_linea_ from rep_linea_trabajo where "
					+ where + " and (trabajo_ = ? or trabajo_ is null) and tipo_linea_ = 1)",
					new String[]{String.valueOf(OrdenTrabajo.getTrabajo().getTrabajo_())});
			  
			where = "tipo_ = " + OrdenTrabajo.getOrdenReparacion().getTipo_() + " and "
								+ "serie_ = " + OrdenTrabajo.getOrdenReparacion().getSerie().getSerie_() + " and "
								+ "documento_ = " + OrdenTrabajo.getOrdenReparacion().getDocumento_() + " and "
								+ "(trabajo_ = " + OrdenTrabajo.getTrabajo().getTrabajo_() + " or "
								+ "trabajo_ is null)";
			// Lines whose trabajo_ is null are deleted together with this trabajo's lines,
			// matching the rows whose property values were removed above. Lines of every
			// tipo_linea_ are removed, not only article lines.
			database.delete("rep_linea_trabajo", where, null);
	     }
		 catch (Exception e) {
		      // Failures here are shown to the user through ERPMobile.mostrarToastDesdeThread,
		      // whereas the save and update methods only log them.
		      ERPMobile.mostrarToastDesdeThread("Error eliminando lineas de documento: "+e.getMessage());
		      eliminadas = false;
		 }
		
		return eliminadas;
	}
	
	/**
	 * elimina todas las lineas de la orden de reparacion
	 * @param OrdenReparacion
	 */
	public boolean deleteLineasOrdenReparacion(TOrdenReparacion OrdenReparacion,SQLiteDatabase databaseAux){
		boolean eliminadas = true;
		// Like deleteLineasOrdenTrabajo, this switches the instance's handle to databaseAux.
		database = databaseAux;
		try{ 
			String where = "tipo_ = " + OrdenReparacion.getTipo_() + " and "
					+ "serie_ = " + OrdenReparacion.getSerie().getSerie_() + " and "
					+ "documento_ = " + OrdenReparacion.getDocumento_(); 
		
		// The whole document is cleared regardless of trabajo_: first every property row with this
		// tipo_, serie_ and documento_, then every line of any type. If the second delete fails,
		// the lines remain but their property values are already gone.
		database.delete("val_prop_lin_sal", where, null);
		
		where = "tipo_ = " + OrdenReparacion.getTipo_() + " and "
				+ "serie_ = " + OrdenReparacion.getSerie().getSerie_() + " and "
				+ "documento_ = " + OrdenReparacion.getDocumento_(); 
		
		database.delete("rep_linea_trabajo", where, null);
		}catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando lineas perdidas de la orden de reparación: "+e.getMessage());
			eliminadas = false;
		}
		
		return eliminadas;
	}
	
	/**
	 * elimina una linea de orden de trabajo
	 * @param LineaOrdenTrabajo
	 */
	public boolean deleteLineaOrdenTrabajo(TLineaOrdenTrabajo LineaOrdenTrabajo){
		boolean eliminada = true;
			
		try{ 
			String where = "tipo_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getTipo_() + " and "
						+ "serie_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_() + " and "
						+ "documento_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getDocumento_() + " and "
						+ "num_linea_ = " + LineaOrdenTrabajo.getNum_linea_();
				// Property rows are matched only on the document key and num_linea_, without
				// trabajo_ or tipo_linea_, so every val_prop_lin_sal row with this line number in
				// the document is removed. The line row itself is matched on its full six-part key
				// below.
				database.delete("val_prop_lin_sal", where, null);
			  
			where = "tipo_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getTipo_() + " and "
							+ "serie_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_() + " and "
							+ "documento_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getDocumento_() + " and "
							+ "trabajo_ = " + LineaOrdenTrabajo.getOrdenTrabajo().getTrabajo().getTrabajo_() + " and "
							+ "tipo_linea_ = " + LineaOrdenTrabajo.getTipo_linea_() + " and "
							+ "num_linea_ = " + LineaOrdenTrabajo.getNum_linea_(); 
			
			database.delete("rep_linea_trabajo", where, null);
			  
		}catch (Exception e) {
		      ERPMobile.mostrarToastDesdeThread("Error eliminando linea de orden trabajo: "+e.getMessage());
		      eliminada = false;
		}
		  
		return eliminada;
	}
 
	/**
	 * Returns the lines of one trabajo and one line type, ordered by num_linea_ (the trabajo_ sort
	 * key is fixed by the filter). No match gives an empty list, while an error shows a toast and
	 * returns null, so callers must tell the two apart. Example: (1, 2, 30, 5, 1) returns the
	 * type-1 lines of trabajo 5 in document tipo 1, serie 2, documento 30, in line order.
	 */
	public ArrayList<TLineaOrdenTrabajo> loadLineasOrdenTrabajo(int tipo_,int serie_,int documento_,int trabajo_,int tipo_linea_) {
		
		ArrayList<TLineaOrdenTrabajo> LineasOrdenTrabajo = new ArrayList<TLineaOrdenTrabajo>();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try{
			 
			mColumnMap = hashmapLineaOrdenTrabajo();
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("rep_linea_trabajo");
			
			String whereTrabajo = "tipo_ = " + tipo_ + " and "
						+ "serie_ = " + serie_ + " and "
						+ "documento_ = " + documento_ + " and "
						+ "trabajo_ = " + trabajo_ + " and "
						+ "tipo_linea_ = " + tipo_linea_;
			
			// appendWhere adds this text to the WHERE clause unescaped. The int values are already
			// in the text, so the argument array stays null.
			queryBuilder.appendWhere(whereTrabajo);

			queryBuilder.setProjectionMap(mColumnMap);

			String rawQuery = null;
			String[] argumentos = null;
			String groupBy = null;
			String From = null;
			String orderBy = " trabajo_ ASC , num_linea_ ASC ";
			
			Cursor cursor = queryBuilder.query(database, null,
					rawQuery, argumentos, groupBy, From, orderBy);
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs and the empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) { 
				TLineaOrdenTrabajo LineaOrdenTrabajo = new TLineaOrdenTrabajo(cursor);
				LineasOrdenTrabajo.add(LineaOrdenTrabajo); 
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas de la orden de trabajo: "+e.getMessage());
			LineasOrdenTrabajo = null;
		}
		
		return LineasOrdenTrabajo;
		
	}
	
	public TLineaOrdenTrabajo loadLineaOrdenTrabajo(int tipo_,int serie_,int documento_,int trabajo_,int tipo_linea_,int num_linea_) {
		// If no row matches, this empty object is returned rather than null, so a null result
		// means only that the query failed.
		TLineaOrdenTrabajo LineaOrdenTrabajo = new TLineaOrdenTrabajo();
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		try{
			 
			mColumnMap = hashmapLineaOrdenTrabajo();
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("rep_linea_trabajo");
			
			String whereTrabajo = "tipo_ = " + tipo_ + " and "
						+ "serie_ = " + serie_ + " and "
						+ "documento_ = " + documento_ + " and "
						+ "trabajo_ = " + trabajo_ + " and "
						+ "tipo_linea_ = " + tipo_linea_ + " and "
						+ "num_linea_ = " + num_linea_;
			
			queryBuilder.appendWhere(whereTrabajo);

			queryBuilder.setProjectionMap(mColumnMap);

			String rawQuery = null;
			String[] argumentos = null;
			String groupBy = null;
			String From = null;
			String orderBy = null;
			
			Cursor cursor = queryBuilder.query(database, null,
					rawQuery, argumentos, groupBy, From, orderBy);
			// Only the first matching row is read. With no row, the empty object created above is
			// kept.
			if (cursor.moveToFirst()) { 
				LineaOrdenTrabajo = new TLineaOrdenTrabajo(cursor);
			}
			cursor.close();
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error cargando lineas de la orden de trabajo: "+e.getMessage());
			LineaOrdenTrabajo = null;
		}
		
		return LineaOrdenTrabajo;
		
	}

}

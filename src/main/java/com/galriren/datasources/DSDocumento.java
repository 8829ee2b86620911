package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import java.util.HashMap;

// Saves, updates, deletes and checks documents in the local database.
public class DSDocumento {
	/**
	 * The handle is copied from ERPMobile.database when the instance is created. Replacing that
	 * static field afterwards does not affect existing instances.
	 */
	private SQLiteDatabase database = ERPMobile.database;

	public boolean saveDocumento(TDocumento Documento) {
		boolean guardado=true;
		try{
			// Any null sub-object, such as the serie or cliente, throws inside this try. The user
			// sees a toast and the method returns false, with nothing inserted.
			ContentValues nuevoRegistro = new ContentValues();

			nuevoRegistro.put("tipo_", Documento.getTipo_());
			nuevoRegistro.put("serie_", Documento.getSerie().getSerie_());
			nuevoRegistro.put("documento_", Documento.getDocumento_());
			nuevoRegistro.put("serie_fac", Documento.getSerieFac().getSerie_());
			nuevoRegistro.put("documento_fac", Documento.getDocumento_fac());
			nuevoRegistro.put("fecha_fac", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_fac()));
			nuevoRegistro.put("facturado", Documento.isFacturado());
			nuevoRegistro.put("cobrado", Documento.isCobrado());
			nuevoRegistro.put("cliente_", Documento.getCliente().getCliente_());
			nuevoRegistro.put("posible_cliente_", Documento.getPosibleCliente().getPosibleCliente_());
			nuevoRegistro.put("vendedor_", Documento.getVendedor().getVendedor_());
			nuevoRegistro.put("repartidor", Documento.getRepartidor().getVendedor_());
			nuevoRegistro.put("formapago_", Documento.getFormaPago().getFormapago_());
			nuevoRegistro.put("formaenvio_", Documento.getFormaEnvio().getFormaenvio_());
			nuevoRegistro.put("almacen_", Documento.getAlmacen().getAlmacen_());
			nuevoRegistro.put("fecha", ERPMobile.SQLiteDateFormat.format(Documento.getFecha()));
			nuevoRegistro.put("referencia", Documento.getReferencia());
			nuevoRegistro.put("observaciones", Documento.getObservaciones());
			nuevoRegistro.put("imp_iva", Documento.getImp_iva());
			nuevoRegistro.put("imp_rec", Documento.getImp_rec());
			nuevoRegistro.put("por_dto", Documento.getPor_dto());
			nuevoRegistro.put("imp_dto", Documento.getImp_dto());
			nuevoRegistro.put("imp_tasas", Documento.getImp_tasas());
			nuevoRegistro.put("base", Documento.getBase());
			nuevoRegistro.put("subtotal", Documento.getSubtotal());
			nuevoRegistro.put("total", Documento.getTotal());
			nuevoRegistro.put("anticipo", Documento.getAnticipo());
			nuevoRegistro.put("conceptocartera_", Documento.getConceptoCarteraAnticipo().getConcepto_());
			nuevoRegistro.put("fecha_vigencia", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_vigencia()));
			nuevoRegistro.put("fecha_entrega", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_entrega()));
			nuevoRegistro.put("estado", Documento.getEstado());
			nuevoRegistro.put("subcuenta_", Documento.getSubcuenta().getNumero_());
			nuevoRegistro.put("envio_direccion", Documento.getEnvio_direccion());
			nuevoRegistro.put("envio_poblacion", Documento.getEnvio_poblacion());
			nuevoRegistro.put("envio_provincia", Documento.getEnvio_provincia());
			nuevoRegistro.put("envio_cpostal", Documento.getEnvio_cpostal());
			nuevoRegistro.put("envio_pais", Documento.getEnvio_pais());
			nuevoRegistro.put("envio_telefono1", Documento.getEnvio_telefono1());
			nuevoRegistro.put("envio_telefono2", Documento.getEnvio_telefono2());
			nuevoRegistro.put("envio_email", Documento.getEnvio_email());
			nuevoRegistro.put("envio_obra", Documento.getEnvio_obra());
			nuevoRegistro.put("bultos", Documento.getBultos());
			
			nuevoRegistro.put("firma", Documento.getFirma());
			nuevoRegistro.put("fecha_firma", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_firma()));
			nuevoRegistro.put("contacto_firma", Documento.getContacto_firma());
			nuevoRegistro.put("id_terminal", Documento.getId_terminal());
			nuevoRegistro.put("firma_fac", Documento.getFirma_fac());
			nuevoRegistro.put("fecha_firma_fac", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_firma_fac()));
			nuevoRegistro.put("contacto_firma_fac", Documento.getContacto_firma_fac());
			nuevoRegistro.put("id_terminal_fac", Documento.getId_terminal_fac());
			
			nuevoRegistro.put("tipo_firma", Documento.getTipo_firma());
			nuevoRegistro.put("tiene_ficheros", Documento.isTieneFicheros());
			nuevoRegistro.put("num_docs", Documento.getNum_docs());
			
			// insertOrThrow throws on a constraint conflict, such as a duplicate key, instead of
			// returning -1. The catch then turns that into a false result, and the lines and
			// anticipos below are skipped.
			database.insertOrThrow(
					"documento", 
					null, 
					nuevoRegistro);

			// Lines and anticipos go in only after the header insert succeeds, and they are linked
			// by documento_ alone, through the same database handle. These steps are not wrapped
			// in a transaction here, so if either save throws, the header row stays and the method
			// returns false.
			new DSLineaDocumento().saveLineasDocumento(Documento.getLineas(), Documento.getDocumento_(), database);
			new DSMovimientoCartera().saveAnticipos(Documento.getAnticipos(), Documento.getDocumento_(), database);
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::saveDocumento", e);
			ERPMobile.mostrarToastDesdeThread("Error guardando documento: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	/**
	 * Update is a delete followed by a fresh insert of every column, so any column left out of
	 * this list is lost on update. deleteDocumento handles its own errors and its result is not
	 * checked here; if the old row is still present, insertOrThrow throws, the catch returns
	 * false, and the lines and anticipos are not re-saved.
	 */
	public boolean updateDocumento(TDocumento Documento) {
		boolean guardado=true;
		try{
			//Se elimina y se vuelve a insertar
			deleteDocumento(Documento);
			ContentValues nuevoRegistro = new ContentValues();

			nuevoRegistro.put("tipo_", Documento.getTipo_());
			nuevoRegistro.put("serie_", Documento.getSerie().getSerie_());
			nuevoRegistro.put("documento_", Documento.getDocumento_());
			nuevoRegistro.put("serie_fac", Documento.getSerieFac().getSerie_());
			nuevoRegistro.put("documento_fac", Documento.getDocumento_fac());
			nuevoRegistro.put("fecha_fac", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_fac()));
			nuevoRegistro.put("facturado", Documento.isFacturado());
			nuevoRegistro.put("cobrado", Documento.isCobrado());
			nuevoRegistro.put("cliente_", Documento.getCliente().getCliente_());
			nuevoRegistro.put("posible_cliente_", Documento.getPosibleCliente().getPosibleCliente_());
			nuevoRegistro.put("vendedor_", Documento.getVendedor().getVendedor_());
			nuevoRegistro.put("repartidor", Documento.getRepartidor().getVendedor_());
			nuevoRegistro.put("formapago_", Documento.getFormaPago().getFormapago_());
			nuevoRegistro.put("almacen_", Documento.getAlmacen().getAlmacen_());
			nuevoRegistro.put("formaenvio_", Documento.getFormaEnvio().getFormaenvio_());
			nuevoRegistro.put("fecha", ERPMobile.SQLiteDateFormat.format(Documento.getFecha()));
			nuevoRegistro.put("referencia", Documento.getReferencia());
			nuevoRegistro.put("observaciones", Documento.getObservaciones());
			nuevoRegistro.put("imp_iva", Documento.getImp_iva());
			nuevoRegistro.put("imp_rec", Documento.getImp_rec());
			nuevoRegistro.put("por_dto", Documento.getPor_dto());
			nuevoRegistro.put("imp_dto", Documento.getImp_dto());
			nuevoRegistro.put("imp_tasas", Documento.getImp_tasas());
			nuevoRegistro.put("base", Documento.getBase());
			nuevoRegistro.put("subtotal", Documento.getSubtotal());
			nuevoRegistro.put("total", Documento.getTotal());
			nuevoRegistro.put("anticipo", Documento.getAnticipo());
			nuevoRegistro.put("conceptocartera_", Documento.getConceptoCarteraAnticipo().getConcepto_());
			nuevoRegistro.put("fecha_vigencia", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_vigencia()));
			nuevoRegistro.put("fecha_entrega", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_entrega()));
			nuevoRegistro.put("estado", Documento.getEstado());
			nuevoRegistro.put("subcuenta_", Documento.getSubcuenta().getNumero_());
			nuevoRegistro.put("envio_direccion", Documento.getEnvio_direccion());
			nuevoRegistro.put("envio_poblacion", Documento.getEnvio_poblacion());
			nuevoRegistro.put("envio_provincia", Documento.getEnvio_provincia());
			nuevoRegistro.put("envio_cpostal", Documento.getEnvio_cpostal());
			nuevoRegistro.put("envio_pais", Documento.getEnvio_pais());
			nuevoRegistro.put("envio_telefono1", Documento.getEnvio_telefono1());
			nuevoRegistro.put("envio_telefono2", Documento.getEnvio_telefono2());
			nuevoRegistro.put("envio_email", Documento.getEnvio_email());
			nuevoRegistro.put("envio_obra", Documento.getEnvio_obra());
			nuevoRegistro.put("bultos", Documento.getBultos());
			
			nuevoRegistro.put("firma", Documento.getFirma());
			nuevoRegistro.put("fecha_firma", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_firma()));
			nuevoRegistro.put("contacto_firma", Documento.getContacto_firma());
			nuevoRegistro.put("id_terminal", Documento.getId_terminal());
			nuevoRegistro.put("firma_fac", Documento.getFirma_fac());
			nuevoRegistro.put("fecha_firma_fac", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_firma_fac()));
			nuevoRegistro.put("contacto_firma_fac", Documento.getContacto_firma_fac());
			nuevoRegistro.put("id_terminal_fac", Documento.getId_terminal_fac());
			
			nuevoRegistro.put("tipo_firma", Documento.getTipo_firma());
			nuevoRegistro.put("tiene_ficheros", Documento.isTieneFicheros());
			nuevoRegistro.put("num_docs", Documento.getNum_docs());
			
			database.insertOrThrow(
					"documento", 
					null, 
					nuevoRegistro);

			new DSLineaDocumento().saveLineasDocumento(Documento.getLineas(), Documento.getDocumento_(), database);
			new DSMovimientoCartera().saveAnticipos(Documento.getAnticipos(), Documento.getDocumento_(), database);
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::updateDocumento", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando documento: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	public boolean updateCodClienteEnDocumentos(int cliente_ant_, int cliente_) {
		boolean guardado=true;
		try{
			ContentValues updateRegisto = new ContentValues();
			updateRegisto.put("cliente_", cliente_);
			
			// The old code is concatenated as an integer, so cliente_ant_ 42 gives "cliente_ =
			// 42". The same filter is used on both tables.
			String where="cliente_ = " + cliente_ant_;		
			database.update(
					"documento", 
					updateRegisto, 
					where, null);
			
			//también lo actualizo en la tabla de movimientos de cartera
			database.update(
					"movimientocartera", 
					updateRegisto, 
					where, null);
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::updateCodClienteEnDocumentos", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando c\u00f3digo de cliente en documentos: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	public boolean updateCodPosibleClienteEnDocumentos(int posible_cliente_ant_, int posible_cliente_) {
		boolean guardado=true;
		try{
			ContentValues updateRegisto = new ContentValues();
			updateRegisto.put("posible_cliente_", posible_cliente_);
			
			// Only the documento table is updated for a prospective client.
			String where="posible_cliente_ = " + posible_cliente_ant_;		
			database.update(
					"documento", 
					updateRegisto, 
					where, null);
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::updateCodPosibleClienteEnDocumentos", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando c\u00f3digo de posible cliente en documentos: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	public boolean deleteDocumento(TDocumento Documento) {
		boolean eliminado=true;
		try{
			// Both child deletions run before the header row. The header is removed only when both
			// report true, yet this method still returns true when that check fails and nothing is
			// deleted.
			boolean eliminado_lineas = new DSLineaDocumento().deleteLineasDocumento(Documento, database);
			boolean eliminados_anticipos = new DSMovimientoCartera().deleteAnticiposDocumento(Documento, database);
			
			if (eliminado_lineas && eliminados_anticipos) {
				// All three key parts are integers and are written directly into the text. For
				// example, tipo_ 1, serie 2 and documento_ 5 give "tipo_ = 1 and serie_ = 2 and
				// documento_ = 5".
				String where = "tipo_ = " + Documento.getTipo_() + 
						" and serie_ = " + Documento.getSerie().getSerie_() + 
						" and documento_ = " + Documento.getDocumento_();
				database.delete("documento", where , null);
			}
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::deleteDocumento", e);
			ERPMobile.mostrarToastDesdeThread("Error eliminando documento: " + e.getMessage());
			eliminado=false;
		}
		return eliminado;
	}
	
	/**
	 * The method returns true if at least one row has this tipo, serie and number. A query error
	 * also returns false, so false does not prove the document is absent.
	 */
	public boolean existeDocumento(int tipo_, int serie_, int documento_) {
		boolean resultado=false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();	
		
		try{
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("documento");
			queryBuilder.appendWhere("tipo_ = " + tipo_ + 
					" and serie_ = " + serie_ + 
					" and documento_ = " + documento_);
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database, 
					null, 
					null, 
					null, 
					null, 
					null, 
					null);

			// Only the presence of a first row matters; no column values are read.
			if (cursor.moveToFirst()) {
				resultado = true;
			}
			cursor.close();
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::existeDocumento", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando documento: " + e.getMessage());
			resultado=false;
		}
		return resultado;
	}
	
	/**
	 * As in existeDocumento, an error is reported by toast and returns false.
	 */
	public boolean existeFactura(int tipo_, int serie_fac, int documento_fac) {
		boolean resultado=false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();	
		
		try{
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("documento");
			// A row counts as an existing invoice with this serie_fac and documento_fac if it is
			// tipo_ 10 and already invoiced, any tipo_ 11, or the tipo_ passed in. Serie and
			// number must both match.
			queryBuilder.appendWhere(" ((tipo_ = 10 and facturado = 1) or (tipo_ = 11) "
					+ "or (tipo_ = " + tipo_ +
					")) and serie_fac = " + serie_fac +
					" and documento_fac = " + documento_fac);
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database, 
					null, 
					null, 
					null, 
					null, 
					null, 
					null);

			if (cursor.moveToFirst()) {
				resultado = true;
			}
			cursor.close();
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::existeFactura", e);
			ERPMobile.mostrarToastDesdeThread("Error comprobando si existe factura: " + e.getMessage());
			resultado=false;
		}
		return resultado;
	}
	
	/**
	 * Carga un documento.
	 * 
	 * @param tipo_
	 * @param serie_
	 * @param documento_
	 * 
	 * @return El documento.
	 */
	public TDocumento loadDocumento(int tipo_, int serie_, int documento_) {
		// Delegates to the four-argument overload with the last argument set to false.
		return loadDocumento(tipo_, serie_, documento_, false);
	}
	
}

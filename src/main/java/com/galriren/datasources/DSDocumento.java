/*
 * Reads and writes sales documents in the local SQLite tables documento, lineadocumento,
 * movimientocartera, val_prop_lin_sal, docs_crm and referencia_salida, and exchanges them with the
 * ERP server. Writers flatten a TDocumento into ContentValues and pass its lines and advances to
 * DSLineaDocumento and DSMovimientoCartera together with the shared database handle. Readers
 * either rebuild a full TDocumento with its related objects or return light HashMap rows of
 * strings for list screens. Numbering helpers pick the next unused document or invoice number from
 * the table or from the series. Server work runs in private Callable classes, each on a new
 * single-thread executor, and the caller waits at most 60 seconds; imported documents then go
 * through existeDocumento followed by updateDocumento or saveDocumento. Nearly every method
 * catches all exceptions, logs them and reports failure by returning false, null, 0 or -1 instead
 * of throwing.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import java.util.HashMap;
import com.galriren.clases.TCliente;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TSerie;
import java.util.ArrayList;
import android.database.DatabaseUtils;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;
import java.util.Date;
import android.text.TextUtils;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.io.File;
import java.util.Iterator;
import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import java.util.concurrent.Callable;

// Saves, updates, deletes and checks documents in the local database.
@SuppressWarnings({"nls"})
public class DSDocumento {
	// Copied from ERPMobile.database when the instance is created, so a DSDocumento keeps whatever
	// connection was current then. It is passed explicitly to the DSLineaDocumento and
	// DSMovimientoCartera save and delete calls, so lines and advances are written through the
	// same handle as the header.
	private SQLiteDatabase database = ERPMobile.database;

	// Inserts a new document: one documento row holding every header field, then its lines and
	// advances keyed by the same documento_. Every related object (serie, serieFac, cliente,
	// posibleCliente, vendedor, repartidor, formaPago, formaEnvio, almacen, concepto, subcuenta)
	// and every date is dereferenced, so a null one throws and the method returns false. If saving
	// the lines or advances fails afterwards, the header row is not removed.
	public boolean saveDocumento(TDocumento Documento) {
		boolean guardado=true;
		try{
			ContentValues nuevoRegistro = new ContentValues();

			// tipo_, serie_ and documento_ together form the key that the where clauses in this
			// class use to find the row again, so all three must be set before saving.
			nuevoRegistro.put("tipo_", Documento.getTipo_());
			nuevoRegistro.put("serie_", Documento.getSerie().getSerie_());
			nuevoRegistro.put("documento_", Documento.getDocumento_());
			nuevoRegistro.put("serie_fac", Documento.getSerieFac().getSerie_());
			nuevoRegistro.put("documento_fac", Documento.getDocumento_fac());
			// Dates are written as text with ERPMobile.SQLiteDateFormat, and the loaders parse
			// them back with the same format; changing one side without the other breaks
			// loadDocumento.
			nuevoRegistro.put("fecha_fac", ERPMobile.SQLiteDateFormat.format(Documento.getFecha_fac()));
			// ContentValues stores Boolean values as 1 or 0, which is why the loaders compare the
			// column text with "1" and treat NULL as false.
			nuevoRegistro.put("facturado", Documento.isFacturado());
			nuevoRegistro.put("cobrado", Documento.isCobrado());
			nuevoRegistro.put("cliente_", Documento.getCliente().getCliente_());
			nuevoRegistro.put("posible_cliente_", Documento.getPosibleCliente().getPosibleCliente_());
			nuevoRegistro.put("vendedor_", Documento.getVendedor().getVendedor_());
			// The delivery person is stored by its vendedor code, and loadDocumento resolves it
			// again through DSVendedor.loadVendedor.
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
			// Only the subcuenta number is kept; the list queries join subcuenta on this number
			// together with cliente_.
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
			
			// Whether this blob is null decides the "firmado" flag shown by the list loaders, and
			// updateExportado uses it to set tipo_firma to 1.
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
			// num_docs is later compared with the number of invoiced rows found by loadFacturaERP
			// and loadFacturasLigero, and esFacturaDirecta reads it directly.
			nuevoRegistro.put("num_docs", Documento.getNum_docs());
			
			// On failure insertOrThrow raises an exception instead of returning -1, so a rejected
			// insert reaches the catch below and the lines and advances are never saved.
			database.insertOrThrow(
					"documento", 
					null, 
					nuevoRegistro);

			// Lines are written only after the header insert has succeeded, and the shared handle
			// is passed so every write uses the same connection.
			new DSLineaDocumento().saveLineasDocumento(Documento.getLineas(), Documento.getDocumento_(), database);
			new DSMovimientoCartera().saveAnticipos(Documento.getAnticipos(), Documento.getDocumento_(), database);
		}catch(Exception e){
			// Errors are logged, shown through ERPMobile.mostrarToastDesdeThread and turned into a
			// false result instead of propagating.
			Log.e("ERPMobile","DSDocumento::saveDocumento", e);
			ERPMobile.mostrarToastDesdeThread("Error guardando documento: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	// Replaces a stored document: deleteDocumento removes it with its lines and advances, and
	// everything is inserted again from the object. The column list below must stay identical to
	// the one in saveDocumento, or an updated document would store different fields than a first
	// save. The boolean returned by deleteDocumento is not checked, so the insert runs either way.
	public boolean updateDocumento(TDocumento Documento) {
		boolean guardado=true;
		try{
			//Se elimina y se vuelve a insertar
			deleteDocumento(Documento);
			// A new ContentValues is built from scratch, so every field comes from the in-memory
			// object and nothing of the old row carries over.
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
			
			// The delete and this insert both use the key the object holds now; if the caller
			// changed tipo_, serie_ or documento_ on the object, the row under the old key is not
			// deleted.
			database.insertOrThrow(
					"documento", 
					null, 
					nuevoRegistro);

			// Lines and advances are written again from the object's lists, taking the place of
			// the ones deleteDocumento removed.
			new DSLineaDocumento().saveLineasDocumento(Documento.getLineas(), Documento.getDocumento_(), database);
			new DSMovimientoCartera().saveAnticipos(Documento.getAnticipos(), Documento.getDocumento_(), database);
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::updateDocumento", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando documento: " + e.getMessage());
			guardado=false;
		}
		return guardado;
	}
	
	// Moves every document and cartera movement from client cliente_ant_ to cliente_. For example,
	// (900, 15) rewrites every row whose cliente_ is 900 to 15 in both documento and
	// movimientocartera. Matching no rows is not an error; the result is false only if an update
	// throws.
	public boolean updateCodClienteEnDocumentos(int cliente_ant_, int cliente_) {
		boolean guardado=true;
		try{
			ContentValues updateRegisto = new ContentValues();
			updateRegisto.put("cliente_", cliente_);
			
			String where="cliente_ = " + cliente_ant_;		
			// The same ContentValues and where clause are reused below for movimientocartera, so
			// that table must have a cliente_ column with the same meaning.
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
	
	// Renumbers a posible cliente in documento only. For example, (7, 12) changes every row with
	// posible_cliente_ 7 to 12. Unlike updateCodClienteEnDocumentos, it does not touch
	// movimientocartera.
	public boolean updateCodPosibleClienteEnDocumentos(int posible_cliente_ant_, int posible_cliente_) {
		boolean guardado=true;
		try{
			ContentValues updateRegisto = new ContentValues();
			updateRegisto.put("posible_cliente_", posible_cliente_);
			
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
	
	// Deletes the document's lines and advances first, then deletes the header only when both
	// helpers report success, all through the shared handle. If a helper returns false, the header
	// stays in place and this method still returns true; only an exception makes it return false.
	public boolean deleteDocumento(TDocumento Documento) {
		boolean eliminado=true;
		try{
			boolean eliminado_lineas = new DSLineaDocumento().deleteLineasDocumento(Documento, database);
			boolean eliminados_anticipos = new DSMovimientoCartera().deleteAnticiposDocumento(Documento, database);
			
			if (eliminado_lineas && eliminados_anticipos) {
				// Built from the object's own key; if the serie object is null, this throws and
				// the method returns false.
				String where = "tipo_ = " + Documento.getTipo_() + 
						" and serie_ = " + Documento.getSerie().getSerie_() + 
						" and documento_ = " + Documento.getDocumento_();
				// The number of deleted rows is not checked, so deleting a document that was never
				// stored still succeeds.
				database.delete("documento", where , null);
			}
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::deleteDocumento", e);
			ERPMobile.mostrarToastDesdeThread("Error eliminando documento: " + e.getMessage());
			eliminado=false;
		}
		return eliminado;
	}
	
	// Returns true when at least one documento row has exactly this tipo_, serie_ and documento_.
	// A failing query also gives false, so the importers that call this first would then take the
	// saveDocumento path.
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
			// With a null projection, SQLiteQueryBuilder selects the values of this map, so only
			// the three key columns are read.
			queryBuilder.setProjectionMap(mColumnMap);

			Cursor cursor = queryBuilder.query(
					database, 
					null, 
					null, 
					null, 
					null, 
					null, 
					null);

			// Only whether a first row exists matters; no column value is read.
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
	
	// Returns true when some row carries this serie_fac and documento_fac and is an invoiced tipo_
	// 10, a tipo_ 11 or of the given tipo_. For example, existeFactura(82, 1, 50) is true for a
	// tipo_ 82 row with invoice 1/50, and also for an invoiced tipo_ 10 row with that invoice
	// number.
	public boolean existeFactura(int tipo_, int serie_fac, int documento_fac) {
		boolean resultado=false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();	
		
		try{
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("documento");
			// The invoiced tipo_ 10 and tipo_ 11 alternatives are always in the where clause,
			// whatever tipo_ is passed; the argument only adds one more accepted type.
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
		// Delegates with mostrarComoAlbaran false, so a tipo_ 82 request is looked up by its
		// invoice series and number instead of serie_ and documento_.
		return loadDocumento(tipo_, serie_, documento_, false);
	}

	//Obtiene los datos de un documento
	public TDocumento loadDocumento(int tipo_,int serie_,int documento_,boolean mostrarComoAlbaran){
		// Loads one document with all its header fields and turns the stored codes into objects
		// through the other DS classes, then loads its lines and advances. If no row matches, the
		// empty TDocumento created below is returned; null comes back only when something throws.
		Cursor cursor;
		SQLiteQueryBuilder queryBuilder;
		HashMap<String, String> mColumnMap;
		String table="documento";
		
		// Fields not read from the row keep this new object's defaults, because many setters below
		// run only when the column is not NULL.
		TDocumento Documento = new TDocumento();
		
		try{						
		
			//Selecciona los campos a devolver
			mColumnMap = new HashMap<String, String>();
			// The map lists every column read later. A column missing here is not in the cursor,
			// getColumnIndex returns -1 for it, and reading that index throws.
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			
			//Campos factura
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");
			mColumnMap.put("cobrado", "cobrado");
			
			//Otros
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("repartidor", "repartidor");
			mColumnMap.put("formapago_", "formapago_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("referencia", "referencia");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("imp_rec", "imp_rec");
			mColumnMap.put("por_dto", "por_dto");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("imp_tasas", "imp_tasas");
			mColumnMap.put("base", "base");
			mColumnMap.put("subtotal", "subtotal");
			mColumnMap.put("total", "total");
			mColumnMap.put("anticipo", "anticipo");
			mColumnMap.put("conceptocartera_", "conceptocartera_");
			mColumnMap.put("fecha_vigencia", "fecha_vigencia");
			mColumnMap.put("fecha_entrega", "fecha_entrega");
			mColumnMap.put("estado", "estado");
			mColumnMap.put("subcuenta_", "subcuenta_");
			mColumnMap.put("envio_direccion", "envio_direccion");
			mColumnMap.put("envio_poblacion", "envio_poblacion");
			mColumnMap.put("envio_provincia", "envio_provincia");
			mColumnMap.put("envio_cpostal", "envio_cpostal");
			mColumnMap.put("envio_pais", "envio_pais");
			mColumnMap.put("envio_telefono1", "envio_telefono1");
			mColumnMap.put("envio_telefono2", "envio_telefono2");
			mColumnMap.put("envio_email", "envio_email");
			mColumnMap.put("envio_obra", "envio_obra");
			mColumnMap.put("bultos", "bultos");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("fecha_firma", "fecha_firma");
			mColumnMap.put("contacto_firma", "contacto_firma");
			mColumnMap.put("id_terminal", "id_terminal");
			
			//Campos de la firma de la factura
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("fecha_firma_fac", "fecha_firma_fac");
			mColumnMap.put("contacto_firma_fac", "contacto_firma_fac");
			mColumnMap.put("id_terminal_fac", "id_terminal_fac");
			
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");

			
			//Prepara el cursor, busca el documento, establece las columnas a recuperar
			queryBuilder = new SQLiteQueryBuilder();
			// Example: loadDocumento(82, 2, 30) matches the tipo_ 82 row whose serie_fac is 2 and
			// documento_fac is 30, whatever its own serie_ and documento_. loadDocumento(82, 2,
			// 30, true) matches serie_ 2 and documento_ 30 instead.
			queryBuilder.setTables(table);
			
			//Si es una factura, no se carga el documento por su clave sino por los datos de factura de su documento origen facturado
			//Si mostrarComoAlbaran == true, estamos mostrando una fac mobile como si fuera un albaran, asi que se carga por los datos de albaran (serie_ y documento_)
			if (tipo_==82 && !mostrarComoAlbaran)
				queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_fac = " + serie_ + " and documento_fac = " + documento_);
			else
				queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_ = " + serie_ + " and documento_ = " + documento_);
			
			
			queryBuilder.setProjectionMap(mColumnMap);
	
			//Lanza la selecion
			cursor = queryBuilder.query(database, null, null,
					null, null, null, null);
			
			// Only the first matching row is mapped; with no match the cursor is empty and the
			// object stays empty.
			if(cursor.moveToFirst()) {
				
				Documento.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
				
				DSSerie dsSerie=new DSSerie();
				// The serie code becomes a TSerie through DSSerie, and the same DSSerie instance
				// is reused for serie_fac below.
				Documento.setSerie(dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_"))));
				
				Documento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
				
				//Factura
				Documento.setSerieFac(dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_fac"))));
				Documento.setDocumento_fac(cursor.getInt(cursor.getColumnIndex("documento_fac")));
				// fecha_fac is parsed without a guard, so a NULL or malformed value throws and the
				// whole load returns null. fecha_vigencia and the signature dates instead fall
				// back to FECHA_BLANCO.
				Documento.setFecha_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fac"))));
				// facturado was written as 1 or 0, so the text "1" means true; NULL or any other
				// text means false.
				if (cursor.getString(cursor.getColumnIndex("facturado"))!=null) Documento.setFacturado(cursor.getString(cursor.getColumnIndex("facturado")).equals("1"));
				else Documento.setFacturado(false);
				
				if (cursor.getString(cursor.getColumnIndex("cobrado"))!=null) Documento.setCobrado(cursor.getString(cursor.getColumnIndex("cobrado")).equals("1"));
				else Documento.setCobrado(false);
				
				DSCliente dsCliente=new DSCliente();
				
				//Si es un documento de un cliente que no tenemos cargado en nuestra base de datos, nos cargan el documento igualmente, revisamos si el cliente del documento esta vacio y metemos uno estandar
				int clienteCodigo=cursor.getInt(cursor.getColumnIndex("cliente_"));
				TCliente Cliente=dsCliente.loadCliente(clienteCodigo);
				// A positive code with no local client gets a TCliente built here with only that
				// code and the name "(CLIENTE NO CARGADO) ". A code of 0 or below keeps whatever
				// loadCliente returned.
				if (Cliente==null && clienteCodigo>0) {
					Cliente=new TCliente();
					Cliente.setCliente_(clienteCodigo);
					Cliente.setNombre("(CLIENTE NO CARGADO) ");
					Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
				}
				Documento.setCliente(Cliente);
				
	
				DSPosibleCliente dsPosibleCliente=new DSPosibleCliente();
				int posibleClienteCodigo=cursor.getInt(cursor.getColumnIndex("posible_cliente_"));
				TPosibleCliente PosibleCliente=dsPosibleCliente.loadPosibleCliente(posibleClienteCodigo);
				// Posibles clientes are handled the same way; loadFacturaERP uses the text
				// "(POSIBLE CLIENTE NO CARGADO) " for the same case.
				if (PosibleCliente==null && posibleClienteCodigo>0) {
					PosibleCliente=new TPosibleCliente();
					PosibleCliente.setPosibleCliente_(posibleClienteCodigo);
					PosibleCliente.setNombre("(CLIENTE NO CARGADO) ");
					PosibleCliente.setNomcomercial("(CLIENTE NO CARGADO) ");
				}
				Documento.setPosibleCliente(PosibleCliente);
				
				DSVendedor dsVendedor =new DSVendedor(); 
				// vendedor_ and repartidor are text codes, both resolved with the same DSVendedor
				// instance.
				Documento.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));
				
				Documento.setRepartidor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("repartidor"))));
				
				DSFormaPago dsFormapago=new DSFormaPago();
				Documento.setFormaPago(dsFormapago.loadFormaPago(cursor.getInt(cursor.getColumnIndex("formapago_"))));
				
				DSAlmacen dsAlmacen=new DSAlmacen();
				Documento.setAlmacen(dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_"))));
				
				DSFormaEnvio dsFormaenvio=new DSFormaEnvio();
				Documento.setFormaEnvio(dsFormaenvio.loadFormaEnvio(cursor.getString(cursor.getColumnIndex("formaenvio_"))));
				
				// fecha is also parsed without a guard, so a NULL document date makes the whole
				// load fail.
				Documento.setFecha(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha"))));
				Documento.setReferencia(cursor.getString(cursor.getColumnIndex("referencia")));
				Documento.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				Documento.setImp_iva(cursor.getDouble(cursor.getColumnIndex("imp_iva")));
				Documento.setImp_rec(cursor.getDouble(cursor.getColumnIndex("imp_rec")));
				Documento.setPor_dto(cursor.getDouble(cursor.getColumnIndex("por_dto")));
				Documento.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
				Documento.setImp_tasas(cursor.getDouble(cursor.getColumnIndex("imp_tasas")));
				Documento.setBase(cursor.getDouble(cursor.getColumnIndex("base")));
				Documento.setSubtotal(cursor.getDouble(cursor.getColumnIndex("subtotal")));
				Documento.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				Documento.setAnticipo(cursor.getDouble(cursor.getColumnIndex("anticipo")));
				
				DSConceptoCartera dsConceptoCartera=new DSConceptoCartera();
				// The cartera concept used for the advance is resolved from its numeric code.
				Documento.setConceptoCarteraAnticipo(dsConceptoCartera.loadConcepto(cursor.getInt(cursor.getColumnIndex("conceptocartera_"))));
				
				
				// A NULL or unparseable fecha_vigencia falls back to ERPMobile.FECHA_BLANCO
				// instead of failing the load; fecha_entrega on the next line works the same way.
				try {Documento.setFecha_vigencia(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_vigencia"))));} catch (Exception e) {Documento.setFecha_vigencia(ERPMobile.FECHA_BLANCO);}
				try {Documento.setFecha_entrega(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_entrega"))));} catch (Exception e) {Documento.setFecha_entrega(ERPMobile.FECHA_BLANCO);}
				
				// From here on, each NULL check reads the column as text first, so a NULL leaves
				// the default value already set in the new TDocumento.
				if (cursor.getString(cursor.getColumnIndex("estado"))!=null) Documento.setEstado(cursor.getInt(cursor.getColumnIndex("estado")));
				// The subcuenta number is set on the object that getSubcuenta() returns, so
				// TDocumento must provide a non-null subcuenta by default.
				if (cursor.getString(cursor.getColumnIndex("subcuenta_"))!=null) Documento.getSubcuenta().setNumero_(cursor.getInt(cursor.getColumnIndex("subcuenta_")));
				if (cursor.getString(cursor.getColumnIndex("envio_direccion"))!=null) Documento.setEnvio_direccion(cursor.getString(cursor.getColumnIndex("envio_direccion")));
				if (cursor.getString(cursor.getColumnIndex("envio_poblacion"))!=null) Documento.setEnvio_poblacion(cursor.getString(cursor.getColumnIndex("envio_poblacion")));
				if (cursor.getString(cursor.getColumnIndex("envio_provincia"))!=null) Documento.setEnvio_provincia(cursor.getString(cursor.getColumnIndex("envio_provincia")));
				if (cursor.getString(cursor.getColumnIndex("envio_cpostal"))!=null) Documento.setEnvio_cpostal(cursor.getString(cursor.getColumnIndex("envio_cpostal")));
				if (cursor.getString(cursor.getColumnIndex("envio_pais"))!=null) Documento.setEnvio_pais(cursor.getString(cursor.getColumnIndex("envio_pais")));
				if (cursor.getString(cursor.getColumnIndex("envio_telefono1"))!=null) Documento.setEnvio_telefono1(cursor.getString(cursor.getColumnIndex("envio_telefono1")));
				if (cursor.getString(cursor.getColumnIndex("envio_telefono2"))!=null) Documento.setEnvio_telefono2(cursor.getString(cursor.getColumnIndex("envio_telefono2")));
				if (cursor.getString(cursor.getColumnIndex("envio_email"))!=null) Documento.setEnvio_email(cursor.getString(cursor.getColumnIndex("envio_email")));
				if (cursor.getString(cursor.getColumnIndex("envio_obra"))!=null) Documento.setEnvio_obra(cursor.getString(cursor.getColumnIndex("envio_obra")));
				if (cursor.getString(cursor.getColumnIndex("bultos"))!=null) Documento.setBultos(cursor.getInt(cursor.getColumnIndex("bultos")));
				
				// firma and firma_fac are blobs; NULL means the document is unsigned, and the
				// setter is then skipped.
				if (cursor.getBlob(cursor.getColumnIndex("firma"))!=null) Documento.setFirma(cursor.getBlob(cursor.getColumnIndex("firma")));
				
				// fecha_firma uses the same FECHA_BLANCO fallback, so an unsigned document loads
				// with that date.
				try {Documento.setFecha_firma(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma"))));} catch (Exception e) {Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);}
				
				if (cursor.getString(cursor.getColumnIndex("contacto_firma"))!=null) Documento.setContacto_firma(cursor.getInt(cursor.getColumnIndex("contacto_firma")));
				if (cursor.getString(cursor.getColumnIndex("id_terminal"))!=null) Documento.setId_terminal(cursor.getString(cursor.getColumnIndex("id_terminal")));
				
				if (cursor.getBlob(cursor.getColumnIndex("firma_fac"))!=null) Documento.setFirma_fac(cursor.getBlob(cursor.getColumnIndex("firma_fac")));
				
				try {Documento.setFecha_firma_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma_fac"))));} catch (Exception e) {Documento.setFecha_firma_fac(ERPMobile.FECHA_BLANCO);}
				
				if (cursor.getString(cursor.getColumnIndex("contacto_firma_fac"))!=null) Documento.setContacto_firma_fac(cursor.getInt(cursor.getColumnIndex("contacto_firma_fac")));
				if (cursor.getString(cursor.getColumnIndex("id_terminal_fac"))!=null) Documento.setId_terminal_fac(cursor.getString(cursor.getColumnIndex("id_terminal_fac")));
				// tiene_ficheros follows the same "1"-or-NULL rule as facturado.
				if (cursor.getString(cursor.getColumnIndex("tiene_ficheros"))!=null) Documento.setTieneFicheros(cursor.getString(cursor.getColumnIndex("tiene_ficheros")).equals("1"));
				else Documento.setTieneFicheros(false);
				if (cursor.getString(cursor.getColumnIndex("num_docs"))!=null) Documento.setNum_docs(cursor.getInt(cursor.getColumnIndex("num_docs")));
				
				DSLineaDocumento dsLineaDocumento=new DSLineaDocumento();
				// Lines are loaded by the key read from the row, not by the arguments; for a tipo_
				// 82 found through its invoice number, this is the row's own serie_ and
				// documento_.
				Documento.setLineas(dsLineaDocumento.loadLineasDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()));
				
				//Anticipos
				DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
				// Advances use the same row key, matching how saveDocumento stored them.
				Documento.setAnticipos(dsMovimientoCartera.loadAnticipos(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()));
				
				// tipo_firma is read last; NULL keeps the default.
				if (cursor.getString(cursor.getColumnIndex("tipo_firma"))!=null) Documento.setTipo_firma(cursor.getInt(cursor.getColumnIndex("tipo_firma")));
				
		  	}  	
	    		  		  	  	  	
	     	cursor.close();
		}
		catch(Exception e){Log.e("ERPMobile","DSDocumento::loadDocumento",e);ERPMobile.mostrarToastDesdeThread("Error cargando documento: "+e.getMessage());Documento=null;}
 			
		// The result is the loaded document, the empty object when nothing matched, or null after
		// an exception.
		return Documento;
				
	}
	
	//Obtiene la clave de un albaran de mobile (si tiene alguno) que lleve asociada la factura mobile que se pasa por parametro
	public TDocumento loadFacturaMobileDocumento(int tipo_, int serie_fac, int documento_fac){
		Cursor cursor;
		SQLiteQueryBuilder queryBuilder;
		HashMap<String, String> mColumnMap;
		String table="documento";

		// Returns a TDocumento that holds only tipo_, serie_ and documento_ of the row carrying
		// the given invoice serie_fac and documento_fac; every other field keeps its default. With
		// no match the empty object comes back, and null only after an exception.
		TDocumento Documento = new TDocumento();

		try{						

			//Selecciona los campos a devolver
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");

			//Prepara el cursor, busca el documento, establece las columnas a recuperar
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(table);

			// Same invoice lookup that loadDocumento uses for tipo_ 82, but only the key columns
			// are read.
			queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_fac = " + serie_fac + " and documento_fac = " + documento_fac);
			
			queryBuilder.setProjectionMap(mColumnMap);

			cursor = queryBuilder.query(database, null, null, null, null, null, null);

			if(cursor.moveToFirst()) {

				Documento.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));

				// The serie code is written into the object's existing serie instead of loading a
				// full TSerie, so only getSerie_() is meaningful on the result.
				Documento.getSerie().setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));

				Documento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));

			}  	

			cursor.close();
		}
		catch(Exception e){Log.e("ERPMobile","DSDocumento::loadFacturaMobileDocumento",e);ERPMobile.mostrarToastDesdeThread("Error cargando loadFacturaMobileDocumento: "+e.getMessage());Documento=null;}


		return Documento;

	}

	// Rebuilds an ERP invoice from every invoiced row (facturado = 1) that shares serie_fac and
	// documento_fac. The header comes from a single aggregate row whose amounts are summed across
	// those rows. Lines and advances are gathered from each matched row, the invoice maturities
	// are appended, and the advance is recomputed. With no matching rows SQLite still returns one
	// aggregate row of NULLs, so parsing fecha_fac throws and the method returns null.
	public TDocumento loadFacturaERP(int serie_fac,
								 int documento_fac)
	{
		TDocumento  Documento = new TDocumento();
		String sConsulta = "";
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try{
	        // Define el mapa de proyección de todos los campos (columnas)
	        // que se quiere que devuelva la consulta.
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");
			mColumnMap.put("cobrado", "cobrado");
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("repartidor", "repartidor");
			mColumnMap.put("formapago_", "formapago_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			// Each sum expression is both key and value in the map, and the "as" aliases are the
			// names read back below. For example, two rows with total 100 and 50 give a total of
			// 150.
			mColumnMap.put("sum(imp_iva) as imp_iva", "sum(imp_iva) as imp_iva");
			mColumnMap.put("sum(imp_rec) as imp_rec", "sum(imp_rec) as imp_rec");
			mColumnMap.put("sum(imp_dto) as imp_dto", "sum(imp_dto) as imp_dto");
			mColumnMap.put("sum(imp_tasas) as imp_tasas", "sum(imp_tasas) as imp_tasas");
			mColumnMap.put("sum(base) as base", "sum(base) as base");
			mColumnMap.put("sum(subtotal) as subtotal", "sum(subtotal) as subtotal");
			mColumnMap.put("sum(total) as total", "sum(total) as total");
			mColumnMap.put("sum(anticipo) as anticipo", "sum(anticipo) as anticipo");
			mColumnMap.put("conceptocartera_", "conceptocartera_");
			mColumnMap.put("subcuenta_", "subcuenta_");
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("fecha_firma_fac", "fecha_firma_fac");
			mColumnMap.put("contacto_firma_fac", "contacto_firma_fac");
			mColumnMap.put("id_terminal_fac", "id_terminal_fac");
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");
	        		
	        
		     
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table="documento";
			String columnTieneFicheros="tiene_ficheros";
			queryBuilder.setTables(table);
			// Only invoiced rows count, whatever their tipo_; the albaran query below repeats the
			// same filter.
			queryBuilder.appendWhere("serie_fac = " + serie_fac + " and documento_fac = " + documento_fac + " and facturado = 1");
			queryBuilder.setProjectionMap(mColumnMap);
			Cursor cursor= queryBuilder.query(database,null,null,null,null,null,null);
    		// The sum columns and the missing GROUP BY make the query always return one row.
    		// Columns that are not summed, such as tipo_, cliente_ or fecha_fac, come from one of
    		// the matched rows, chosen by SQLite.
    		if (cursor.moveToFirst())
    		{
    				Documento.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
    				
    				DSSerie dsSerie = new DSSerie();
    				//obtenemos la serie y la asignamos
    				Documento.getSerie().setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));
    				
    				// Reused below as the column name when reading each albaran's documento_.
    				String columnDocumento="documento_";
    				Documento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
    				
    				// The invoice key comes from the arguments rather than the row, and only the
    				// invoice series is loaded as a full TSerie.
    				Documento.setSerieFac(dsSerie.loadSerie(serie_fac));
    				Documento.setDocumento_fac(documento_fac);
    				
    				Documento.setFecha_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fac"))));
    				
    				if(cursor.getString(cursor.getColumnIndex("facturado"))!=null)
    					Documento.setFacturado(cursor.getString(cursor.getColumnIndex("facturado")).equals("1")?true:false);
    				else
    					Documento.setFacturado(false);
    				
    				if (cursor.getString(cursor.getColumnIndex("cobrado"))!= null)
    				{
    					Documento.setCobrado(cursor.getString(cursor.getColumnIndex("cobrado")).equals("1")?true:false);
    				}
    				else
    					Documento.setCobrado(false);
    				
    				//obtenemos le cliente asociado
    				DSCliente dsCliente = new DSCliente();
    				// Same missing-client handling as loadDocumento: a positive code not found
    				// locally gives a TCliente with just the code and a marker name.
    				int cliente_ = cursor.getInt(cursor.getColumnIndex("cliente_"));
    				TCliente Cliente = dsCliente.loadCliente(cliente_);
    				if ((Cliente  == null) && (cliente_ > 0)) { //Cliente no encontrado
						Cliente = new TCliente();
						Cliente.setCliente_(cliente_);
						Cliente.setNombre("(CLIENTE NO CARGADO) ");
						Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
					}
    				
    				Documento.setCliente(Cliente);
    				
					//Posible cliente
					DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
					int posible_cliente_ = cursor.getInt(cursor.getColumnIndex("posible_cliente_"));
					TPosibleCliente PosibleCliente = dsPosibleCliente.loadPosibleCliente(posible_cliente_);
					if ((PosibleCliente == null) && (posible_cliente_ > 0)) { //Cliente no encontrado
						PosibleCliente = new TPosibleCliente();
						PosibleCliente.setPosibleCliente_(posible_cliente_);
						PosibleCliente.setNombre("(POSIBLE CLIENTE NO CARGADO) ");
						PosibleCliente.setNomcomercial("(POSIBLE CLIENTE NO CARGADO) ");
					}
					Documento.setPosibleCliente(PosibleCliente);
					
    				DSVendedor dsVendedor = new DSVendedor();
    				Documento.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));

    				Documento.setRepartidor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("repartidor"))));
    				
    				DSFormaPago dsFormapago = new DSFormaPago();
    				Documento.setFormaPago(dsFormapago.loadFormaPago(cursor.getInt(cursor.getColumnIndex("formapago_"))));

    				DSAlmacen dsAlmacen = new DSAlmacen();
    				Documento.setAlmacen(dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_"))));
    				
    				DSFormaEnvio dsFormaenvio = new DSFormaEnvio();
    				Documento.setFormaEnvio(dsFormaenvio.loadFormaEnvio(cursor.getString(cursor.getColumnIndex("formaenvio_"))));

    				
    				// The invoice date also serves as the document date, and referencia and
    				// observaciones are set to empty strings instead of being read.
    				Documento.setFecha(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fac"))));
    				Documento.setReferencia("");
    				Documento.setObservaciones("");
    				

    				Documento.setImp_iva(cursor.getDouble(cursor.getColumnIndex("imp_iva")));
    				Documento.setImp_rec(cursor.getDouble(cursor.getColumnIndex("imp_rec")));
    				// por_dto is set to 0 rather than read, while the amounts around it are sums
    				// over several rows.
    				Documento.setPor_dto(0);
    				Documento.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
    				Documento.setImp_tasas(cursor.getDouble(cursor.getColumnIndex("imp_tasas")));
    				Documento.setBase(cursor.getDouble(cursor.getColumnIndex("base")));
    				Documento.setSubtotal(cursor.getDouble(cursor.getColumnIndex("subtotal")));
    				Documento.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
    				Documento.setAnticipo(cursor.getDouble(cursor.getColumnIndex("anticipo")));
    				
    				if (cursor.getString(cursor.getColumnIndex("subcuenta_")) != null)
    				{
    					Documento.getSubcuenta().setNumero_( cursor.getInt(cursor.getColumnIndex("subcuenta_")));
    				}
    				
    	        	// The invoice signature is copied into firma as well, so code that reads
    	        	// getFirma() sees it.
    	        	if (cursor.getBlob(cursor.getColumnIndex("firma_fac")) != null)
    	        	{
    	        		Documento.setFirma_fac(cursor.getBlob(cursor.getColumnIndex("firma_fac")));
    	        		Documento.setFirma(cursor.getBlob(cursor.getColumnIndex("firma_fac")));
    	        	}
    				
    	        	//si viene con firma, viene con la fecha de la firma
    				try
    				{
    					// Both signature dates come from fecha_firma_fac; a NULL value throws in
    					// parse and both dates fall back to FECHA_BLANCO.
    					Documento.setFecha_firma_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma_fac"))));
    					Documento.setFecha_firma(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma_fac"))));
    				}
    				catch (Exception e) {
						//no tiene firma asociada
    					Documento.setFecha_firma_fac(ERPMobile.FECHA_BLANCO);
    					Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);
					}
    				
    				
        			// The invoice contact is likewise copied into contacto_firma.
        			if (cursor.getString(cursor.getColumnIndex("contacto_firma_fac")) != null)
        			{
        				Documento.setContacto_firma_fac(cursor.getInt(cursor.getColumnIndex("contacto_firma_fac")));
        				Documento.setContacto_firma(cursor.getInt(cursor.getColumnIndex("contacto_firma_fac")));
        			}

    				
        			if (cursor.getString(cursor.getColumnIndex("id_terminal_fac"))!= null)
        			{
        				Documento.setId_terminal_fac(cursor.getString(cursor.getColumnIndex("id_terminal_fac")));
        			}
        			
        			if(cursor.getString(cursor.getColumnIndex(columnTieneFicheros))!=null)
    					Documento.setTieneFicheros(cursor.getString(cursor.getColumnIndex(columnTieneFicheros)).equals("1")?true:false);
    				else
    					Documento.setTieneFicheros(false);
        			
        			if (cursor.getString(cursor.getColumnIndex("num_docs"))!=null)
        			{
        				Documento.setNum_docs(cursor.getInt(cursor.getColumnIndex("num_docs")));
        			}
        			
        			DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
        			DSConceptoCartera dsConceptoCartera =	new DSConceptoCartera ();
        			// The concept comes from the aggregate row, like the other columns that are
        			// not summed.
        			Documento.setConceptoCarteraAnticipo(dsConceptoCartera.loadConcepto(cursor.getInt(cursor.getColumnIndex("conceptocartera_"))));
        			
        			//cargamos las líneas del documento ERP
						sConsulta = "select serie_, documento_ from documento where serie_fac= " + serie_fac + " and documento_fac= " + documento_fac + " and facturado = 1";
						// Returns one row per invoiced document of this invoice; each one's lines
						// and advances are loaded and appended in cursor order.
						Cursor cursorAlbaranes = database.rawQuery(sConsulta, null);
						// On an empty result moveToFirst leaves the cursor after the last row, so
						// the loop does not run and iNumAlbaranes stays 0.
						cursorAlbaranes.moveToFirst();
						int iNumAlbaranes = 0;
						ArrayList<TLineaDocumento> LineasAlbaranes = new ArrayList<TLineaDocumento>();
						while(!cursorAlbaranes.isAfterLast())
						{
							iNumAlbaranes++;
							DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
							// Lines and advances are always looked up under tipo_ 10, whatever
							// tipo_ the matched row has.
							ArrayList<TLineaDocumento> lineasAlbaran = dsLineaDocumento.loadLineasDocumento(10,cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex("serie_")),cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex(columnDocumento)));
							LineasAlbaranes.addAll(lineasAlbaran);
							
							ArrayList<TMovimientoCartera> anticiposAlbaran = dsMovimientoCartera.loadAnticipos(10, cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex("serie_")), cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex(columnDocumento)));
							// Advances are appended to the list the new TDocumento already holds.
							Documento.getAnticipos().addAll(anticiposAlbaran);
							cursorAlbaranes.moveToNext();
						}
						cursorAlbaranes.close();
						
						//si num_docs no coincide con los albaranes encontrados, se ajusta con la diferencia
						if (Documento.getNum_docs() != iNumAlbaranes)
						{
							// Example: 4 rows found with num_docs 3 stores 1; when the count
							// equals num_docs, the stored value is kept.
							Documento.setNum_docs(iNumAlbaranes - Documento.getNum_docs());
						}
							
						Documento.setLineas(LineasAlbaranes);
						//Los vencimientos de la factura ERP
						ArrayList<TMovimientoCartera> vencimientosFactura = dsMovimientoCartera.loadVencimientosFactura(Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac());
						// Invoice maturities go into the same list as the albaran advances, so the
						// calculation below scans both.
						Documento.getAnticipos().addAll(vencimientosFactura);
						
						//anticipo
						if (Documento.isCobrado() == true)
						{
							// For a paid invoice the advance is the whole total, passed through
							// ERPMobile.Redondear with 2.
							Documento.setAnticipo(ERPMobile.Redondear(Documento.getTotal(),2));
						}
						else
						{
							// Otherwise the advance is the sum of the haber amounts of movements
							// of tipo A or C only. For example, an A of 20 and a C of 10.5 count
							// and a movement of any other tipo does not, giving 30.5.
							double dAnticipo	= 0.0;
							for(TMovimientoCartera MovimientoCartera : Documento.getAnticipos())
							{
								//Para calcular el anticipo sólo nos interesan los movimientos de tipo A y C
								if (MovimientoCartera.getTipo().equals("A") || MovimientoCartera.getTipo().equals("C"))
								{
									dAnticipo += ERPMobile.Redondear(MovimientoCartera.getHaber(),2);
								}
							}
							
							Documento.setAnticipo(ERPMobile.Redondear(dAnticipo, 2));
						}
						// Read with getInt and no NULL check, unlike in loadDocumento.
						Documento.setTipo_firma(cursor.getInt(cursor.getColumnIndex("tipo_firma")));
    		}
    		cursor.close();
		}
		catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::loadFacturaERP",e);
			ERPMobile.mostrarToastDesdeThread("Error cargando documento: " + e.getMessage());
			Documento = null;
		}

		// Either the rebuilt invoice or null; an empty TDocumento cannot come back, because of the
		// aggregate row described above.
		return Documento;
	}

	/**
	 * Devuelve true si la factura de serie_fac/documento_fac es una
	 * factura directa (un único albarán). False en caso contrario o si no se encontró.
	 */
	public boolean esFacturaDirecta(int serie_fac, 
			int documento_fac) 
	{
		boolean esFacturaDirecta = false;
		int nAlbaranes = 0;
		try
		{
			// Reads num_docs from the first tipo_ 10 or 81 row carrying the invoice key; num_docs
			// 1 gives true and 3 gives false. When no row matches, getInt on the empty cursor
			// throws, the error is logged and shown, and the result is false.
			String sConsulta = "select num_docs from documento where serie_fac= " + serie_fac + " and documento_fac= " + documento_fac +  "";
			sConsulta = sConsulta + " and (tipo_= 10 or tipo_= 81)"; 
			Cursor cursor = database.rawQuery(sConsulta, null);
			cursor.moveToFirst();
			nAlbaranes = cursor.getInt(0);
			cursor.close();
			
			if (nAlbaranes == 1) 
				esFacturaDirecta = true;
		
		} catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::esFacturaDirecta",e);
			ERPMobile.mostrarToastDesdeThread("Error en esFacturaDirecta: " + e.getMessage());
			
		}
		return esFacturaDirecta;
	}

	
	/**
	 * Devuelve el siguiente número para el tipo de documento y serie indicados.
	 * La serie no recoge aquí los prefijos ni sufijos de serie!
	 */
	public int siguienteNumDocumento(int tipo_,
			int serie_) 
	{
		
		// The result stays 0 if anything throws, for example when the series cannot be loaded or a
		// query fails, so callers get 0 instead of an exception.
		int max = 0;
		try
		{
			DSSerie dsSerieDef = new DSSerie();
			TSerie Serie = dsSerieDef.loadSerie(serie_);
			//En el caso de series bloqueadas debemos obtener el siguiente número de la serie y
			//actualizar el siguiente número de la serie
			boolean serieBloqueada = Serie.isSerieBloqueada();
			
			// Unlocked series: the next number is one above the highest documento_ of this tipo_
			// and serie_; a highest of 120 gives 121.
			if (serieBloqueada == false)
			{
				//devolvemos el MAYOR + 1 solo si no está marcada como serie bloqueada
				String sConsulta = "select MAX(documento_) from documento";
				sConsulta	= sConsulta + " where serie_= " + serie_  + " and tipo_= " + tipo_;
	
				Cursor cursor = database.rawQuery(sConsulta, null);
	    		cursor.moveToFirst();
	    		
	    		max = cursor.getInt(0);
	    		cursor.close();
	    		max++;
			}
			else	// SERIE BLOQUEADA
			{
				// Si están bloqueadas se obtiene de las tablas de series (propios de la empresa).
				// Hay que distinguir entre numeración de albarán (Series.albaran_siguiente) y factura (Series.factura_siguiente)
				if (tipo_ == 81)
				{
					boolean hayNumeroDocumento = false;
					// Obtenemos el número que marca la serie
					int siguienteNumeroAlbaran = Serie.getAlbaran_siguiente();
					int posibleNumeroAlbaran = siguienteNumeroAlbaran;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						String sConsulta = "select documento_ from documento ";
			    		sConsulta	= sConsulta + " where serie_=" + serie_ + " and (tipo_=81 or tipo_=10 or tipo_=82) "; 
			    		sConsulta = sConsulta + " and documento_ = " + posibleNumeroAlbaran;
	
						Cursor cursor = database.rawQuery(sConsulta, null);
						if (cursor.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							posibleNumeroAlbaran++;	
						}
						else // No encontrado: se utiliza este
						{
							// The new albaran_siguiente is written only to the TSerie loaded
							// above; this method does not store the series in the database.
							max = posibleNumeroAlbaran;
							// Anotamos en la serie el siguiente número.
							Serie.setAlbaran_siguiente(posibleNumeroAlbaran + 1);	
							hayNumeroDocumento = true;
						}
						cursor.close();
					
					}
					
				}
				else
				{
					// Obtenemos el número que marca la serie
					boolean hayNumeroDocumento = false;
					// On a locked series, every tipo_ other than 81 is numbered from
					// factura_siguiente.
					int siguienteNumeroFactura = Serie.getFactura_siguiente();
					int posibleNumeroFactura = siguienteNumeroFactura;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						// A factura number counts as taken if it is an invoiced ERP albarán (tipo
						// 10, serie_fac) or a local tipo 82 in serie_fac. Both checks must pass
						// before the number is used.
						Cursor cursorERP = database.rawQuery("select documento_fac from documento where serie_fac="
													+ serie_ + " and tipo_=10 and facturado = 1  and documento_fac = "
													+ posibleNumeroFactura, null);
						// A number counts as taken if an invoiced tipo_ 10 row already has it as
						// documento_fac in this series; only when it does not is the tipo_ 82
						// check run.
						if (cursorERP.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							posibleNumeroFactura++;	
						}
						else // se verifica que tampoco aparezca en los documentos locales
						{
							Cursor cursorMOBILE = database.rawQuery("select documento_fac from documento where serie_fac="
									+ serie_ + " and tipo_=82 " + "  and documento_fac = "
									+ posibleNumeroFactura, null);
							if (cursorMOBILE.moveToFirst()) // Encontrado: hay que continuar buscando
							{
								posibleNumeroFactura++;	
							}
							else // No encontrado: se utiliza este
							{
								// Example: factura_siguiente 10, with 10 used by an invoiced
								// albaran and 11 by a tipo_ 82, returns 12 and sets
								// factura_siguiente to 13 on the in-memory series.
								max = posibleNumeroFactura;
								// Anotamos en la serie el siguiente número.
								Serie.setFactura_siguiente(posibleNumeroFactura + 1);	
								hayNumeroDocumento = true;
							}
								
							cursorMOBILE.close();
						}
						// The ERP cursor is closed after the inner local check, on both paths.
						cursorERP.close();
					
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::siguienteNumDocumento",e);
			ERPMobile.mostrarToastDesdeThread("Error obteniendo número de documento: " + e.getMessage());
		}
		return max;
	}
	
	
	/**
	 * Devuelve el siguiente propuesto número para el tipo de documento y serie indicados.
	 * La serie no recoge aquí los prefijos ni sufijos de serie!
	 */
	public int propuestaSiguienteNumDocumento(int tipo_,
			int serie_) 
	{
		
		// Same search as siguienteNumDocumento, but read-only: the series object is never
		// advanced. pasarAPedido uses it to number new pedidos.
		int max = 0;
		try
		{
			DSSerie dsSerieDef = new DSSerie();
			TSerie Serie = dsSerieDef.loadSerie(serie_);
			//En el caso de series bloqueadas obtenemos el siguiente número a partir de la serie,
			//sin actualizarla
			boolean serieBloqueada = Serie.isSerieBloqueada();
			
			if (serieBloqueada == false)
			{
				//devolvemos el MAYOR + 1 solo si no está marcada como serie bloqueada
				String sConsulta = "select MAX(documento_) from documento";
				sConsulta	= sConsulta + " where serie_= " + serie_  + " and tipo_= " + tipo_;
	
				Cursor cursor = database.rawQuery(sConsulta, null);
	    		cursor.moveToFirst();
	    		
	    		max = cursor.getInt(0);
	    		cursor.close();
	    		max++;
			}
			else	// SERIE BLOQUEADA
			{
				// Si están bloqueadas se obtiene de las tablas de series (propios de la empresa).
				// Hay que distinguir entre numeración de albarán (Series.albaran_siguiente) y factura (Series.factura_siguiente)
				if (tipo_ == 81)
				{
					boolean hayNumeroDocumento = false;
					// Obtenemos el número que marca la serie
					int siguienteNumeroAlbaran = Serie.getAlbaran_siguiente();
					int posibleNumeroAlbaran = siguienteNumeroAlbaran;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						String sConsulta = "select documento_ from documento ";
			    		sConsulta	= sConsulta + " where serie_=" + serie_ + " and (tipo_=81 or tipo_=10 or tipo_=82) "; 
			    		sConsulta = sConsulta + " and documento_ = " + posibleNumeroAlbaran;
	
						Cursor cursor = database.rawQuery(sConsulta, null);
						if (cursor.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							posibleNumeroAlbaran++;	
						}
						else // No encontrado: se utiliza este
						{
							// There is no setAlbaran_siguiente here; only the proposed number is
							// returned.
							max = posibleNumeroAlbaran;
							hayNumeroDocumento = true;
						}
						cursor.close();
					
					}
					
				}
				else
				{
					// Obtenemos el número que marca la serie
					boolean hayNumeroDocumento = false;
					int siguienteNumeroFactura = Serie.getFactura_siguiente();
					int posibleNumeroFactura = siguienteNumeroFactura;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						// For invoices only local tipo_ 82 rows are checked, not invoiced tipo_ 10
						// rows, so the proposal can differ from what siguienteNumDocumento returns
						// for the same series.
						Cursor cursorERP = database.rawQuery("select documento_fac from documento where serie_fac="
													+ serie_ + " and (tipo_=82) "
													+ " and documento_fac = "
													+ posibleNumeroFactura, null);
						if (cursorERP.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							posibleNumeroFactura++;	
						}
						else // No encontrado: se utiliza este
						{
							max = posibleNumeroFactura;
							hayNumeroDocumento = true;
						}
							
						cursorERP.close();
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::propuestaSiguienteNumDocumento",e);
			ERPMobile.mostrarToastDesdeThread("Error obteniendo propuesta de número de documento: " + e.getMessage());
		}
		return max;
	}


	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, String fecha_ini, String fecha_fin) {
		// Shortcut that excludes invoiced documents and applies no route filter.
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,false,fecha_ini,fecha_fin);
	}

	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, String fecha_ini, String fecha_fin,String ruta_) 
	{
		// Forwards with inc_facturados false.
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,false,fecha_ini,fecha_fin,ruta_);
	}

	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc) 
	{
		// Forwards with inc_facturados false and empty date bounds, which turn the date filters
		// off.
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,false,"","");
	}
	
	
	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, boolean inc_facturados, String fecha_ini, String fecha_fin) 
	{
		// Forwards with an empty route.
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,inc_facturados,fecha_ini,fecha_fin,"");
	}

	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, 
			boolean inc_facturados,
			String fecha_ini,
			String fecha_fin,
			String ruta_) 
	{
		// Orders by document key descending (bAscendente false) and asks for page 0, which sets no
		// LIMIT and returns every matching row.
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,
									inc_facturados,fecha_ini,fecha_fin,"",
									"KEY_DOCUMENTO",false,0); 
	}

	// Sums imp_iva, imp_dto, base and total over the documents selected by the same filters as
	// loadDocumentosLigero. Returns them under the keys "base", "iva", "dto" and "total", each
	// passed through ERPMobile.Redondear with 2. On any exception all four are 0.0 and nothing is
	// shown to the user.
	public HashMap<String, Double> loadTotalesDocumentosLigero(int serie_, int documento_, int cliente_, String almacen_, String formaenvio_, int tipo_doc, boolean inc_facturados, String fecha_ini, String fecha_fin, String ruta_){
		
		HashMap<String, Double> totales = new HashMap<String, Double>();
		
		try{
			
			// Each filter below appends a clause that starts with " and", which is why the where
			// clause is later prefixed with "1=1 ".
			String sCustomWhere = "";
			
			HashMap<String,String> mColumnMap = new HashMap<String,String>();
			// With a null projection the map values are what SQLite selects, so the aliases
			// sum_iva, sum_dto, sum_base and sum_total are the names read back.
			mColumnMap.put("sum(imp_iva)", "sum(imp_iva) as sum_iva");
			mColumnMap.put("sum(imp_dto)", "sum(imp_dto) as sum_dto");
			mColumnMap.put("sum(base)", "sum(base) as sum_base");
			mColumnMap.put("sum(total)", "sum(total) as sum_total");
	
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			// cliente and subcuenta are left-joined so the route filter can match either the
			// client's route or the subcuenta's route.
			String inner_join = "documento d left join cliente c on d.cliente_ = c.cliente_ " +
					" left join subcuenta s on d.cliente_=s.cliente_ and d.subcuenta_=s.numero_";
			builder.setTables(inner_join);
					
			//Presupuestos
			if (tipo_doc == 95){
				// tipo_doc 95 selects tipo_ 8 and 79.
				sCustomWhere += " and (tipo_ = 8 or tipo_ = 79) ";
			} else if (tipo_doc == 100) { //Todos
				// tipo_doc 100 always includes tipo_ 79 to 82 and adds 8, 9, 10 or 11 only when
				// the matching vendedor value has the 8 bit set; for example, getPalbaran() 12
				// includes tipo_ 10, while 4 does not.
				sCustomWhere += " and (";
				sCustomWhere += " tipo_ = 79";
				sCustomWhere += " or tipo_ = 80";
				sCustomWhere += " or tipo_ = 81";
				sCustomWhere += " or tipo_ = 82";
				if((ERPMobile.vendedor.getPpresupuesto() & 8) == 8){
					sCustomWhere += " or tipo_ = 8";
				}
				if((ERPMobile.vendedor.getPpedido() & 8) == 8){
					sCustomWhere += " or tipo_ = 9";
				}
				if((ERPMobile.vendedor.getPalbaran() & 8) == 8){
					sCustomWhere += " or tipo_ = 10";
				}
				if((ERPMobile.vendedor.getPfactura() & 8) == 8){
					sCustomWhere += " or tipo_ = 11";
				}
				sCustomWhere += ") ";
			} else if (tipo_doc == 90) {
				// tipo_doc 90 selects tipo_ 9 and 80.
				sCustomWhere += " and (tipo_ = 9" +
						" or tipo_ = 80) ";
			} else if (tipo_doc == 91) {
				// tipo_doc 91 selects tipo_ 10 and 81 rows that are not invoiced; rows whose
				// facturado is NULL fail the != 1 test and are left out. With inc_facturados it
				// also takes invoiced tipo_ 10 rows and every tipo_ 82, all inside one
				// parenthesised OR.
				sCustomWhere += " and (((tipo_ = 10" + 
						" or tipo_ = 81) and facturado != 1) ";
				if (inc_facturados){
					sCustomWhere += " or (tipo_ = 10 and facturado = 1) ";
					sCustomWhere += " or (tipo_ = 82) ";
				}
				sCustomWhere += ")";
			} else if (tipo_doc == 92) {
				// tipo_doc 92 selects tipo_ 82 plus invoiced tipo_ 10 and 81.
				sCustomWhere += " and ((tipo_ = 82" + 
						") " + " or ((tipo_ = 10" + 
						" or tipo_ = 81) " +
						" and facturado = 1 )) ";
			} else if (tipo_doc == 98){
				// tipo_doc 98 selects tipo_ 79 to 82.
				sCustomWhere += " and (tipo_ = 79" + 
						" or tipo_ = 80" + 
						" or tipo_ = 81" + 
						" or tipo_ = 82) ";
			} else if (tipo_doc == 99){
				// tipo_doc 99 selects tipo_ 8 to 11.
				sCustomWhere += " and (tipo_ = 8" + 
						" or tipo_ = 9" +
						" or tipo_ = 10" +
						" or tipo_ = 11) ";
			} else {
				// Any other tipo_doc is used as a literal tipo_.
				sCustomWhere += " and tipo_ = " + tipo_doc;	
			}
			// -1 turns off the documento_, cliente_ and serie_ filters; 0 is a real value and does
			// filter.
			if(documento_ != -1){
				sCustomWhere += " and documento_ = " + documento_;
			}
			if(cliente_ != -1){
				sCustomWhere += " and d.cliente_ = " + cliente_;
			}
			if(serie_ != -1){
				sCustomWhere += " and serie_ = " + serie_;
			}
			// Empty strings turn off the text filters; a null string throws here and the totals
			// fall back to 0.0.
			if(!almacen_.equals("")){
				sCustomWhere += " and almacen_ = " + DatabaseUtils.sqlEscapeString(almacen_);
			}
			if(!formaenvio_.equals("")){
				sCustomWhere += " and formaenvio_ = " + DatabaseUtils.sqlEscapeString(formaenvio_);
			}
			if(!ruta_.equals("")){
				// The route is trimmed on both sides, so " R1 " matches a stored "R1".
				sCustomWhere += " and (TRIM(c.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim()) + " or TRIM(s.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim()) + ") ";
			}
			
			// Dates arrive in ERPMobile.dateFormat and are reformatted to the SQLite day format.
			// Both bounds are inclusive, because date() compares only the day. For tipo_doc 92 the
			// invoice date fecha_fac is compared instead of fecha.
			if(!fecha_ini.equals("")){
				if (tipo_doc == 92){
					sCustomWhere += " and date(fecha_fac) >= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				} else {
					sCustomWhere += " and date(fecha) >= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
				}	
			}
			if(!fecha_fin.equals("")){
				if (tipo_doc == 92){
					sCustomWhere += " and date(fecha_fac) <= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				} else {
					sCustomWhere += " and date(fecha) <= '"+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
				}				
			}
			
			// "1=1 " gives the appended " and ..." clauses something to follow.
			builder.appendWhere("1=1 " + sCustomWhere);
			builder.setProjectionMap(mColumnMap);
	
			Cursor cursor = builder.query(database, null, null, null, null, null, null, null);
			if(!cursor.moveToFirst()){
				totales.put("base", 0.0);
				totales.put("iva", 0.0);
				totales.put("dto", 0.0);
				totales.put("total", 0.0);
				cursor.close();
				return totales;
			}

			totales.put("base", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_base")), 2));
			totales.put("iva", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_iva")), 2));
			totales.put("dto", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_dto")), 2));
			totales.put("total", ERPMobile.Redondear(cursor.getDouble(cursor.getColumnIndex("sum_total")), 2));

			cursor.close();
			
		} catch(Exception e){
			Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero", e);
			
			totales.put("base", 0.0);
			totales.put("iva", 0.0);
			totales.put("dto", 0.0);
			totales.put("total", 0.0);
		}
		return totales;
	}


	// Returns one HashMap of strings per document for list screens, filtered exactly like
	// loadTotalesDocumentosLigero, then sorted by sCampoOrden and optionally paged. Each map also
	// carries display fields (name, formatted date, firmado, composite id) and four UI state
	// flags. Returns null on any exception.
	public ArrayList<HashMap<String, String>> loadDocumentosLigero(int serie_, int documento_, int cliente_, String almacen_, String formaenvio_, int tipo_doc, 
			boolean inc_facturados, String fecha_ini, String fecha_fin, String ruta_, String sCampoOrden, boolean bAscendente, int iPagina) {

		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		HashMap<String,String> mColumnMap = new HashMap<String,String>();
		HashMap<String, String> item;

		try {
			String sCustomWhere = "";

			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");

			// The client code is read under two aliases: cli_cliente is NULL when the client is
			// not in the local cliente table, while doc_cliente always holds the document's own
			// code.
			mColumnMap.put("cliente_", "c.cliente_ as cli_cliente");
			mColumnMap.put("d.cliente_", "d.cliente_ as doc_cliente");

			mColumnMap.put("fecha", "fecha");

			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("base", "base");
			mColumnMap.put("total", "total");

			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("nomcomercial", "nomcomercial");
			mColumnMap.put("estado", "estado");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");

			mColumnMap.put("d.referencia", "d.referencia as doc_referencia");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			String inner_join = "documento d left join cliente c on d.cliente_ = c.cliente_ left join subcuenta s on d.cliente_=s.cliente_ and d.subcuenta_=s.numero_";
			builder.setTables(inner_join);

			// Presupuestos
			if (tipo_doc == 95) {
				// These tipo_doc rules repeat the ones in loadTotalesDocumentosLigero; both must
				// change together so the totals match the rows listed.
				sCustomWhere += " and (tipo_ = 8 or tipo_ = 79) ";
			} else if (tipo_doc == 100) { // Todos
				sCustomWhere += " and (";
				sCustomWhere += " tipo_ = 79";
				sCustomWhere += " or tipo_ = 80";
				sCustomWhere += " or tipo_ = 81";
				sCustomWhere += " or tipo_ = 82";
				if ((ERPMobile.vendedor.getPpresupuesto() & 8) == 8) {
					sCustomWhere += " or tipo_ = 8";
				}
				if ((ERPMobile.vendedor.getPpedido() & 8) == 8) {
					sCustomWhere += " or tipo_ = 9";
				}
				if ((ERPMobile.vendedor.getPalbaran() & 8) == 8) {
					sCustomWhere += " or tipo_ = 10";
				}
				if ((ERPMobile.vendedor.getPfactura() & 8) == 8) {
					sCustomWhere += " or tipo_ = 11";
				}
				sCustomWhere += ") ";
			} else if (tipo_doc == 90) {
				sCustomWhere += " and (tipo_ = 9"
						+ " or tipo_ = 80"
						+ ") ";
			} else if (tipo_doc == 91) {
				sCustomWhere += " and (((tipo_ = 10"
						+ " or tipo_ = 81"
						+ ") and facturado != 1) ";
				if (inc_facturados) {
					sCustomWhere += " or (tipo_ = 10"
							+ " and facturado = 1) ";
					sCustomWhere += " or (tipo_ = 82"
							+ ") ";
				}
				sCustomWhere += ")";
			} else if (tipo_doc == 92) {
				sCustomWhere += " and ((tipo_ = 82"
						+ ") "
						+ " or ((tipo_ = 10"
						+ " or tipo_ = 81"
						+ ") " + " and facturado = 1 )) ";
			} else if (tipo_doc == 98) {
				sCustomWhere += " and (tipo_ = 79"
						+ " or tipo_ = 80"
						+ " or tipo_ = 81"
						+ " or tipo_ = 82"
						+ ") ";
			} else if (tipo_doc == 99) {
				sCustomWhere += " and (tipo_ = 8"
						+ " or tipo_ = 9"
						+ " or tipo_ = 10"
						+ " or tipo_ = 11) ";
			} else {
				sCustomWhere += " and tipo_ = " + tipo_doc;
			}
			// As in the totals query, -1 turns each numeric filter off.
			if (documento_ != -1) {
				sCustomWhere += " and documento_ = " + documento_;
			}
			if (cliente_ != -1) {
				sCustomWhere += " and d.cliente_ = " + cliente_;
			}
			if (serie_ != -1) {
				sCustomWhere += " and serie_ = " + serie_;
			}
			if (!almacen_.equals("")) {
				sCustomWhere += " and almacen_ = " + DatabaseUtils.sqlEscapeString(almacen_);
			}
			if (!formaenvio_.equals("")) {
				sCustomWhere += " and formaenvio_ = " + DatabaseUtils.sqlEscapeString(formaenvio_);
			}
			if (!ruta_.equals("")) {
				sCustomWhere += " and (TRIM(c.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim())
						+ " or TRIM(s.ruta_) = " + DatabaseUtils.sqlEscapeString(ruta_.trim()) + ") ";
			}

			if (!fecha_ini.equals("")) {
				if (tipo_doc == 92) {
					sCustomWhere += " and date(fecha_fac) >= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_ini)) + "'";
				} else {
					sCustomWhere += " and date(fecha) >= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_ini)) + "'";
				}
			}
			if (!fecha_fin.equals("")) {
				if (tipo_doc == 92) {
					sCustomWhere += " and date(fecha_fac) <= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_fin)) + "'";
				} else {
					sCustomWhere += " and date(fecha) <= '"
							+ ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat
									.parse(fecha_fin)) + "'";
				}
			}

			builder.appendWhere("1=1 " + sCustomWhere);
			builder.setProjectionMap(mColumnMap);

			// ORDENACION
			String sOrderBy = "";

			// Every sort order ends with serie_ and documento_ as tie-breakers. An unknown
			// sCampoOrden leaves sOrderBy empty, and SQLite then returns rows in no set order.
			if (sCampoOrden.equals("KEY_DOCUMENTO")) {
				if (bAscendente) {
					sOrderBy = "serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_BASE")) {
				if (bAscendente) {
					sOrderBy = "base ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "base DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_IVA")) {
				if (bAscendente) {
					sOrderBy = "imp_iva ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "imp_iva DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_DTO")) {
				if (bAscendente) {
					sOrderBy = "imp_dto ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "imp_dto DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_TOTAL")) {
				if (bAscendente) {
					sOrderBy = "total ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "total DESC, serie_ DESC, documento_ DESC";
				}
			} else if (sCampoOrden.equals("KEY_FECHA")) {
				if (bAscendente) {
					sOrderBy = "fecha ASC, serie_ ASC, documento_ ASC";
				} else {
					sOrderBy = "fecha DESC, serie_ DESC, documento_ DESC";
				}
			}

			// PAGINACION
			String sLimit = "";
			// Pages are 1-based: page 3 with iPageSizeItems 20 gives "40,20", which skips 40 rows
			// and returns 20. A page of 0 or below returns every row.
			if (iPagina > 0) {

				int iOffset = (iPagina - 1) * ERPMobile.iPageSizeItems;
				sLimit = String.valueOf(iOffset)
						+ ","
						+ String.valueOf(ERPMobile.iPageSizeItems);
			}

			Cursor cursor = builder.query(database, null, null, null, null, null,
					sOrderBy, sLimit);

			String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			// The preference holds the name choice as text: 1 shows the trade name, 2 the fiscal
			// name, and any other number leaves the name empty. A non-numeric value throws and the
			// whole list becomes null.
			int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));

			cursor.moveToFirst();
			// Mientras hayamos encontrado documentos almacenamos
			// en el ArrayList cada uno de ellos
			while (!cursor.isAfterLast()) {

				item = new HashMap<String, String>();
				
				String sNombreAMostrar = "";

				String sCliente_ = cursor.getString(cursor
						.getColumnIndex("cli_cliente"));
				// A client missing from the local table is shown with a marker name and the
				// document's own code from doc_cliente.
				if (sCliente_ == null) { // Cliente No cargado
					sNombreAMostrar = "(CLIENTE NO CARGADO) ";
					sCliente_ = cursor.getString(cursor.getColumnIndex("doc_cliente"));
				} else {
					switch (iTipoNombre) {
					case 1: // Nombre Comercial
						sNombreAMostrar = cursor.getString(cursor.getColumnIndex("nomcomercial"));
						break;
					case 2: // Nombre Fiscal
						sNombreAMostrar = cursor.getString(cursor.getColumnIndex("nombre"));
						break;
					}
				}

				item.put("nombreamostrar", sNombreAMostrar);
				item.put("cliente_", sCliente_);

				boolean bFacturado = false;
				if (cursor.getString(cursor.getColumnIndex("facturado")) == null) {
					bFacturado = false;
				} else {
					bFacturado = cursor.getString(
							cursor.getColumnIndex("facturado")).equals("1");
				}

				// Invoiced documents show their invoice date and others the document date, both
				// converted from the SQLite format to ERPMobile.dateFormat.
				if (bFacturado) {
					Date dFecha = StrUtils.dateFromString(
							cursor.getString(cursor.getColumnIndex("fecha_fac")),
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha,
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					item.put("fecha", sFecha);
				} else {
					Date dFecha = StrUtils.dateFromString(
							cursor.getString(cursor.getColumnIndex("fecha")),
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha,
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					item.put("fecha", sFecha);
				}

				String sTipo_ = cursor.getString(cursor.getColumnIndex("tipo_"));
				item.put("tipo_", sTipo_);
				String sSerie_ = cursor.getString(cursor.getColumnIndex("serie_"));
				item.put("serie_", sSerie_);
				String sDocumento_ = cursor.getString(cursor.getColumnIndex("documento_"));
				item.put("documento_", sDocumento_);

				// ID compuesto de tipo, serie y documento
				String sId = sTipo_ + String.format("%04d", Integer.parseInt(sSerie_)) + String.format("%07d", Integer.parseInt(sDocumento_));
				// The id joins tipo_, serie_ padded to 4 digits and documento_ padded to 7, so
				// tipo_ 81, serie 2, documento 345 gives 8100020000345. If parsing fails, a random
				// number is used instead.
				try{
					item.put("id", String.valueOf(Long.parseLong(sId)));
				} catch(Exception e){
					Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero::id", e);
					item.put("id", String.valueOf((long)(Math.random()*100000000L)));
				}
				
				item.put("almacen_",cursor.getString(cursor.getColumnIndex("almacen_")));
				item.put("formaenvio_",cursor.getString(cursor.getColumnIndex("formaenvio_")));

				// Missing invoice fields are reported as "-1".
				if (cursor.getString(cursor.getColumnIndex("serie_fac")) != null) {
					item.put("serie_fac",
							cursor.getString(cursor.getColumnIndex("serie_fac")));
				} else {
					item.put("serie_fac", String.valueOf(-1));
				}
				if (cursor.getString(cursor.getColumnIndex("documento_fac")) != null) {
					item.put(
							"documento_fac",
							cursor.getString(cursor
									.getColumnIndex("documento_fac")));
				} else {
					item.put("documento_fac", String.valueOf(-1));
				}
				// Computed again so the map gets "true" or "false" text; it also decides below
				// which signature counts.
				bFacturado = false;
				if (cursor.getString(cursor.getColumnIndex("facturado")) == null) {
					bFacturado = false;
					item.put("facturado", "false");
				} else {
					bFacturado = cursor.getString(
							cursor.getColumnIndex("facturado")).equals("1");
					item.put("facturado", String.valueOf(bFacturado));
				}

				item.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				item.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				item.put("base", cursor.getString(cursor.getColumnIndex("base")));
				item.put("total", cursor.getString(cursor.getColumnIndex("total")));
				item.put("estado", cursor.getString(cursor.getColumnIndex("estado")));

				// For invoice lists and for invoiced tipo_ 10 rows the invoice signature firma_fac
				// decides "firmado"; otherwise the document signature firma does.
				if (tipo_doc == 92 || (Integer.valueOf(sTipo_) == 10 && bFacturado)) {
					item.put("firmado", String.valueOf((cursor.getBlob(cursor
							.getColumnIndex("firma_fac")) != null)));
				} else {
					item.put("firmado",
							String.valueOf((cursor.getBlob(cursor
									.getColumnIndex("firma")) != null)));
				}

				String tipo_firma = cursor.getString(cursor
						.getColumnIndex("tipo_firma"));
				// A NULL tipo_firma is reported as "0"; below, a NULL num_docs is reported as "1".
				if (tipo_firma != null) {
					item.put("tipo_firma", tipo_firma);
				} else {
					item.put("tipo_firma", String.valueOf(0));
				}

				if (cursor.getString(cursor.getColumnIndex("tiene_ficheros")) == null) {
					item.put("tiene_ficheros", "false");
				} else {
					boolean bTieneFicheros = cursor.getString(
							cursor.getColumnIndex("tiene_ficheros")).equals("1");
					item.put("tiene_ficheros", String.valueOf(bTieneFicheros));
				}

				if (cursor.getString(cursor.getColumnIndex("num_docs")) != null) {
					item.put("num_docs", cursor.getString(cursor.getColumnIndex("num_docs")));
				} else {
					item.put("num_docs", String.valueOf(1));
				}

				if (cursor.getString(cursor.getColumnIndex("doc_referencia")) != null) {
					item.put("referencia", cursor.getString(cursor.getColumnIndex("doc_referencia")));
				} else {
					item.put("referencia", "");
				}

				// Every row starts with all UI state flags set to "false".
				item.put("seleccionado", String.valueOf(false));
				item.put("actualizando", String.valueOf(false));
				item.put("error", String.valueOf(false));
				item.put("ok", String.valueOf(false));

				// La almacenamos en el ArrayList
				ListaDocumentos.add(item);

				cursor.moveToNext();
			}// Fin while (! cursor.isAfterLast())
			cursor.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero", e);
			// null, not an empty list, tells the caller an error occurred.
			return null;
		}

		return ListaDocumentos;
	}

	/**
	 * Devuelve parcialmente los datos de las facturas
	 */
	public ArrayList<HashMap<String, String>> loadFacturasLigero(int serie_,
			int documento_, int cliente_, String almacen_, String formaenvio_, String fecha_ini, String fecha_fin, String ruta_, String campoOrden,
			boolean ascendente, int iPagina) {

		// Lists invoices rather than documents. Rows of tipo_ 82 and invoiced tipo_ 10 or 81 are
		// grouped by tipo_, serie_fac and documento_fac, so several albaranes of one invoice
		// collapse into one entry whose amounts are summed. Here documento_ and serie_ filter the
		// invoice number and series. Returns null on any exception.
		String TAG = "ERPMobile";

		// Array de documentos
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		// Columnas de la tabla a recuperar
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		try {

			// Counts the rows folded into each group; the count is compared with num_docs further
			// down.
			mColumnMap.put("count(*) as num_albaranes", "count(*) as num_albaranes");
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");
			// With GROUP BY, the columns that are not summed come from one row of each group,
			// chosen by SQLite.
			mColumnMap.put("c.cliente_ as cli_cliente_", "c.cliente_ as cli_cliente_");
			mColumnMap.put("d.cliente_ as doc_cliente_", "d.cliente_ as doc_cliente_");
			mColumnMap.put("sum(imp_iva) as imp_iva", "sum(imp_iva) as imp_iva");
			mColumnMap.put("sum(imp_dto) as imp_dto", "sum(imp_dto) as imp_dto");
			mColumnMap.put("sum(base) as base", "sum(base) as base");
			mColumnMap.put("sum(total) as total", "sum(total) as total");
			
			mColumnMap.put("nombre", "nombre");
			mColumnMap.put("nomcomercial", "nomcomercial");

			mColumnMap.put("estado", "estado");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");

			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			qb.setTables("documento d left join cliente c on d.cliente_ = c.cliente_");

			// Consulta según parámetros
			String where = " ((tipo_ = 82)  or ((tipo_ = 10 or tipo_ = 81)  and facturado = 1 )) ";

			// documento_ filters the invoice number documento_fac, and serie_ filters the invoice
			// series serie_fac.
			if (documento_ != -1)
				where += " and documento_fac = " + documento_;

			if (cliente_ != -1)
				where += " and d.cliente_ = " + cliente_;

			if (serie_ != -1)
				where += " and serie_fac = " + serie_;

			if (!almacen_.equals(""))
				where += " and almacen_ = " + DatabaseUtils.sqlEscapeString(almacen_);

			if (!formaenvio_.equals(""))
				where += " and formaenvio_ = " + DatabaseUtils.sqlEscapeString(formaenvio_);
			
			if (!fecha_ini.equals(""))
				where += " and date(fecha_fac) >= '" + ERPMobile.SQLiteSimpleDateFormat.format( ERPMobile.dateFormat.parse(fecha_ini) ) + "'";
			
			if (!fecha_fin.equals(""))
				where += " and date(fecha_fac) <= '" + ERPMobile.SQLiteSimpleDateFormat.format( ERPMobile.dateFormat.parse(fecha_fin) ) + "'";
			
			// Unlike in loadDocumentosLigero, the route is compared exactly with the client's
			// route only, with no trimming and no subcuenta join.
			if (!ruta_.equals(""))
				where += " and c.ruta_ = " + DatabaseUtils.sqlEscapeString(ruta_);
			

			qb.appendWhere(where);

			qb.setProjectionMap(mColumnMap);

			// Grouping by tipo_ as well keeps a tipo_ 82 and a tipo_ 10 with the same invoice key
			// as separate entries.
			String goupBy = "tipo_, serie_fac, documento_fac ";
			String orderBy = "";

			// Criterio de ordenación global
			if (campoOrden.equals("KEY_DOCUMENTO")) {
				if (ascendente)
					orderBy = "serie_fac ASC, documento_fac ASC";
				else
					orderBy = "serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_BASE")) {
				if (ascendente)
					orderBy = "base ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "base DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_IVA")) {
				if (ascendente)
					orderBy = "imp_iva ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "imp_iva DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_DTO")) {
				if (ascendente)
					orderBy = "imp_dto ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "imp_dto DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_TOTAL")) {
				if (ascendente)
					orderBy = "total ASC, serie_fac ASC, documento_fac ASC";
				else
					orderBy = "total DESC, serie_fac DESC, documento_fac DESC";
			} else if (campoOrden.equals("KEY_FECHA")) {
				// The date order uses fecha and the albaran key, not the invoice key used by the
				// other orders.
				if (ascendente)
					orderBy = "fecha ASC, serie_ ASC, documento_ ASC";
				else
					orderBy = "fecha DESC, serie_ DESC, documento_ DESC";
			}

			// Paginación
			String sLimit = "";
			// Si la página es 0 se devuelven todos los registros
			if (iPagina > 0) {
				int saltar;
				// Same 1-based paging as in loadDocumentosLigero.
				saltar = (iPagina - 1) * ERPMobile.iPageSizeItems;
				sLimit = String.valueOf(saltar) + ","
						+ String.valueOf(ERPMobile.iPageSizeItems);
			}

			Cursor c = qb.query(this.database, null, null, null, goupBy, null,
					orderBy, sLimit);

			boolean facturado = false;
			String sTipo_, nombreAMostrar, sSerie_, sDocumento_, sSerie_fac, sDocumento_fac, idString, sCliente_;

			// Nombre del recurso para las keys en las preferencias
			String key_clientes_nombre_a_mostrar = ERPMobile.context.getResources()
					.getString(R.string.key_clientes_nombre_a_mostrar);

			int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(
					key_clientes_nombre_a_mostrar, "1"));

			c.moveToFirst();
			while (c.isAfterLast() == false) {

				// Datos a devolver
				HashMap<String, String> mDocumento = new HashMap<String, String>();

				nombreAMostrar = "";

				// Si el cliente no está cargado en la bbdd se usa el cliente del documento
				sCliente_ = c.getString(c.getColumnIndex("cli_cliente_"));

				
				if (sCliente_ == null) {
					nombreAMostrar = "(CLIENTE NO CARGADO) ";
					sCliente_ = c.getString(c.getColumnIndex("doc_cliente_"));
				} else {
					switch (iTipoNombre) {
					case 1:
						nombreAMostrar = c.getString(c
								.getColumnIndex("nomcomercial"));
						break;
					case 2:
						nombreAMostrar = c.getString(c.getColumnIndex("nombre"));
						break;
					}
				}
				
				mDocumento.put("nombreamostrar", nombreAMostrar);
				mDocumento.put("cliente_", sCliente_);
				
				if (c.getString(c.getColumnIndex("facturado")) != null)
					facturado = c.getString(c.getColumnIndex("facturado")).equals(
							"1");
				else
					facturado = false;

				sTipo_ = c.getString(c.getColumnIndex("tipo_"));
				mDocumento.put("tipo_", sTipo_);
				// Groups of tipo_ 10 report serie_ and documento_ as "-1", since one such group
				// can cover several albaranes; other types report the row's own key.
				if (sTipo_.equals(String.valueOf( 10 ))) { 
					mDocumento.put("serie_", "-1");
					mDocumento.put("documento_", "-1");
				} else {
					sSerie_ = c.getString(c.getColumnIndex("serie_"));
					mDocumento.put("serie_", sSerie_);
					sDocumento_ = c.getString(c.getColumnIndex("documento_"));
					mDocumento.put("documento_", sDocumento_);
				}
				
				sSerie_fac = c.getString(c.getColumnIndex("serie_fac"));
				mDocumento.put("serie_fac", sSerie_fac);
				
				sDocumento_fac = c.getString(c.getColumnIndex("documento_fac"));
				mDocumento.put("documento_fac", sDocumento_fac);

				mDocumento.put("formaenvio_",
						c.getString(c.getColumnIndex("formaenvio_")));
				mDocumento.put("almacen_", c.getString(c.getColumnIndex("almacen_")));
								
				mDocumento.put("nombreamostrar", nombreAMostrar);
				
				// Identificador compuesto por tipo, serie y número de factura
				idString = sTipo_ + String.format("%04d", Integer.parseInt( sSerie_fac ) ) + String.format("%07d", Integer.parseInt( sDocumento_fac) );
				
				// The id is built from the invoice key: tipo_ 82, serie_fac 1, documento_fac 77
				// gives 8200010000077.
				try
				{
					mDocumento.put("id", String.valueOf(Long.parseLong(idString)));
				}
				catch (Exception e) {
					Log.e(TAG, "DSDocumento::loadFacturasLigero::id", e);
					mDocumento.put("id", String.valueOf(((long)Math.random())*100000000L));
				}
				
				// Always the invoice date, whatever fecha holds.
				Date dFecha = StrUtils.dateFromString(c.getString(c.getColumnIndex("fecha_fac")), ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
				String sFecha = StrUtils.dateToString(dFecha, ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
				mDocumento.put("fecha", sFecha );
				
				mDocumento.put("facturado", String.valueOf(facturado));
				mDocumento.put("iva", c.getString(c.getColumnIndex("imp_iva")));
				mDocumento.put("dto", c.getString(c.getColumnIndex("imp_dto")));
				mDocumento.put("base", c.getString(c.getColumnIndex("base")));
				mDocumento.put("total", c.getString(c.getColumnIndex("total")));
				mDocumento.put("estado", c.getString(c.getColumnIndex("estado")));
				// Only the invoice signature counts here.
				mDocumento.put("firmado", String.valueOf( c.getBlob(c.getColumnIndex("firma_fac")) != null ));
				
				String tipo_firma = c.getString(c.getColumnIndex("tipo_firma"));

				if (tipo_firma != null)
					mDocumento.put("tipo_firma", tipo_firma);
				else
					mDocumento.put("tipo_firma", String.valueOf(0));
				
				if ( c.getString(c.getColumnIndex("tiene_ficheros")) != null ) 
				{
					boolean bTieneFicheros =  c.getString(c.getColumnIndex("tiene_ficheros")).equals("1");
					mDocumento.put("tiene_ficheros", String.valueOf( bTieneFicheros ));
				}
				else
					mDocumento.put("tiene_ficheros", "false");
			

				// num_albaranes counts the grouped rows; when it equals num_docs, that value is
				// shown as is, so 2 and 2 shows "2".
				try
				{
					int iNumAlbaranesReales = c.getInt(c.getColumnIndex("num_albaranes"));
					int iNumDocs = c.getInt(c.getColumnIndex("num_docs"));
					if (iNumAlbaranesReales == iNumDocs) {
						mDocumento.put("num_docs",
								c.getString(c.getColumnIndex("num_docs")));
					} else {
						// Se muestra el número obtenido por diferencia, por ejemplo 1 (4-3)
						mDocumento.put("num_docs",String.valueOf(iNumAlbaranesReales-iNumDocs));
					}
				}
				catch (Exception e) {
					Log.e(TAG, "DSDocumento::loadFacturasLigero::id", e);
					mDocumento.put("id", String.valueOf(((long)Math.random())*100000000L));
				}

				// Array de documentos
				ListaDocumentos.add(mDocumento);
				c.moveToNext();
				
			} // while (c.isAfterLast() == false)
			
						
			c.close();
			
		} catch (Exception e) {
			Log.e(TAG, "DSDocumento::loadFacturasLigero", e);
			ListaDocumentos = null;
		}

		return ListaDocumentos;
	}
	
	
	
	
	
	/**
	 * Documentos a los que pertenece una referencia
	 */
	public ArrayList<HashMap<String, String>> loadDocumentosPorReferencias(int iTipo_, int iSerie_, int iDocumento_, int iNum_lin_) {

		// Array de documentos
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		// Columnas de la tabla a recuperar
		HashMap<String, String> mColumnMap = new HashMap<String, String>();

		// Lists the documents linked from one line (iTipo_, iSerie_, iDocumento_, iNum_lin_)
		// through referencia_salida. Each documento row is joined to the references whose
		// tipo_ref, serie_ref and numero_ref point at it, and the where clause keeps only
		// references whose source is the given line. Returns null on error.
		try {

			mColumnMap.put("d.tipo_", "d.tipo_");
			mColumnMap.put("d.serie_", "d.serie_");
			mColumnMap.put("d.almacen_", "d.almacen_");
			mColumnMap.put("d.documento_", "d.documento_");
			mColumnMap.put("d.formaenvio_", "d.formaenvio_");
			mColumnMap.put("d.serie_fac", "d.serie_fac");
			mColumnMap.put("d.documento_fac", "d.documento_fac");
			mColumnMap.put("d.fecha_fac", "d.fecha_fac");
			mColumnMap.put("d.facturado", "d.facturado");
			mColumnMap.put("d.fecha", "d.fecha");
			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("base", "base");
			mColumnMap.put("total", "total");
			mColumnMap.put("estado", "estado");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("tipo_firma", "tipo_firma");
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

			qb.setTables(" documento d " +
					" left join referencia_salida rs on rs.tipo_ref=d.tipo_ and rs.serie_ref=d.serie_ and rs.numero_ref=d.documento_");

			// Filtering on referencia_salida columns drops the documento rows the left join left
			// unmatched, so only linked documents come back.
			String where = " tipo = " + iTipo_ + " and serie = " + iSerie_ + " and numero = " + iDocumento_ + " and num_lin = " + iNum_lin_ ;

			qb.appendWhere(where);

			qb.setProjectionMap(mColumnMap);

			// Ordenación para devolver los últimos documentos primero
			String orderBy = "tipo_ ASC, serie_ ASC, documento_ DESC";

			// Within each type and series, the highest document numbers come first.
			Cursor c = qb.query(this.database, null, null, null, null, null,
					orderBy);

			boolean facturado = false;

			c.moveToFirst();
			while (c.isAfterLast() == false) {

				// Datos a devolver
				HashMap<String, String> mDocumento = new HashMap<String, String>();

				// No client data is joined here, so the display name is always empty.
				mDocumento.put("nombreamostrar", "");

				if (c.getString(c.getColumnIndex("facturado")) != null)
					facturado = c.getString(c.getColumnIndex("facturado")).equals("1");
				else
					facturado = false;

				// Si el documento está facturado se usa la fecha de factura
				if (facturado) {
					// Invoiced documents show fecha_fac and others fecha, both reformatted to
					// ERPMobile.dateFormat.
					Date dFecha = StrUtils.dateFromString(c.getString(c.getColumnIndex("fecha_fac")), 
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha, 
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					mDocumento.put("fecha", sFecha );

				} else {
					// Documento no facturado, se cargan los datos de fecha de documento
					Date dFecha = StrUtils.dateFromString(c.getString(c.getColumnIndex("fecha")), 
							ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
					String sFecha = StrUtils.dateToString(dFecha, 
							ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
					mDocumento.put("fecha", sFecha );
					
				}

				mDocumento.put("tipo_", c.getString(c.getColumnIndex("tipo_")));
				mDocumento.put("serie_", c.getString(c.getColumnIndex("serie_")));
				mDocumento.put("documento_",
						c.getString(c.getColumnIndex("documento_")));

				
				mDocumento.put("almacen_",
						c.getString(c.getColumnIndex("almacen_")));

				mDocumento.put("formaenvio_",
						c.getString(c.getColumnIndex("formaenvio_")));

				if ( c.getString(c.getColumnIndex("serie_fac")) != null )
					mDocumento.put("serie_fac", c.getString(c.getColumnIndex("serie_fac")));
				else
					mDocumento.put("serie_fac", "-1");

				if ( c.getString(c.getColumnIndex("documento_fac")) != null )
					mDocumento.put("documento_fac", c.getString(c.getColumnIndex("documento_fac")));
				else
					mDocumento.put("documento_fac", "-1");


				if ( c.getString(c.getColumnIndex("facturado")) != null )
					mDocumento.put("facturado", String.valueOf(c.getString(c.getColumnIndex("facturado")).equals("1")));
				else
					mDocumento.put("facturado", "false");

				mDocumento.put("iva", c.getString(c.getColumnIndex("imp_iva")));
				mDocumento.put("dto", c.getString(c.getColumnIndex("imp_dto")));
				mDocumento.put("base", c.getString(c.getColumnIndex("base")));
				mDocumento.put("total", c.getString(c.getColumnIndex("total")));
				mDocumento.put("estado", c.getString(c.getColumnIndex("estado")));
				mDocumento.put("firmado", String.valueOf ( c.getBlob(c.getColumnIndex("firma")) != null ));
				mDocumento.put("seleccionado", "false");
				mDocumento.put("actualizando", "false");
				mDocumento.put("error", "false");
				mDocumento.put("ok", "false");
				// tipo_firma is copied as is and may be null here, unlike in the other list
				// loaders.
				mDocumento.put("tipo_firma", c.getString(c.getColumnIndex("tipo_firma")));
				
				// Array de documentos
				ListaDocumentos.add(mDocumento);
				c.moveToNext();
			}

			// Make sure to close the cursor
			c.close();

		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::loadDocumentosPorReferencias", e);
			ListaDocumentos = null;
		}

		return ListaDocumentos;
	}

	// Lists every tipo_ 79, 80, 81 or 82 document, plus tipo_ 8, 9, 10 or 11 documents whose
	// tipo_firma is 2 or 3, ordered by key. updateExportado turns 79–82 into 8–10 and, like
	// updateFirmaExportado, sets tipo_firma to 1 when a signature exists; after that, such a row
	// no longer matches. Returns null on error.
	public ArrayList<HashMap<String, String>> loadDocumentosAExportarLigero() {
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();

		try {
	       	HashMap<String, String> mColumnMap = new HashMap<String, String>();	

	        mColumnMap.put("tipo_", "tipo_");
	    	mColumnMap.put("serie_", "serie_");
	    	mColumnMap.put("documento_", "documento_");
	    	mColumnMap.put("formaenvio_", "formaenvio_");
	    	
	    	mColumnMap.put("serie_fac", "serie_fac");
	    	mColumnMap.put("documento_fac", "documento_fac");
	    	mColumnMap.put("fecha_fac", "fecha_fac");
	    	mColumnMap.put("facturado", "facturado");

	    	// Client and posible cliente codes come from the joined tables, so a code with no
	    	// local record reads as NULL.
	    	mColumnMap.put("cliente_", "c.cliente_ as cod_cliente_");
	    	mColumnMap.put("posible_cliente_", "pc.posible_cliente_ as cod_posible_cliente_");
	    	
	        mColumnMap.put("fecha", "fecha");
	        mColumnMap.put("imp_iva", "imp_iva");
	        mColumnMap.put("imp_dto", "imp_dto");
	        mColumnMap.put("base", "base");
	        mColumnMap.put("total", "total");
	        mColumnMap.put("anticipo", "anticipo");
	    	
	    	mColumnMap.put("c.nombre", "c.nombre as cli_nombre");
	    	mColumnMap.put("c.nomcomercial", "c.nomcomercial as cli_nomcomercial");

	    	mColumnMap.put("pc.nombre", "pc.nombre as pcli_nombre");
	    	mColumnMap.put("pc.nomcomercial", "pc.nomcomercial as pcli_nomcomercial");

	    	mColumnMap.put("firma", "firma");
	    	mColumnMap.put("tipo_firma", "tipo_firma");

	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        qb.setTables("documento d left join cliente c on d.cliente_ = c.cliente_" +
	        		" left join posible_cliente pc on d.posible_cliente_ = pc.posible_cliente_ ");
	        
	        String sWhere =" (";
	    	sWhere = sWhere + " (tipo_ = 79 or tipo_ = 80 or tipo_ = 81 or tipo_ = 82) ";

	    	// Documents of tipo_ 8 to 11 qualify only through tipo_firma 2 or 3.
	    	sWhere = sWhere + " or ((tipo_ = 8 or tipo_ = 9 or tipo_ = 10 or tipo_ = 11) " + 
	    			" and (tipo_firma = 2 or tipo_firma = 3))";
	    	
	        sWhere = sWhere + ") ";
	        qb.appendWhere(sWhere);
	        
	        qb.setProjectionMap(mColumnMap);

	        String orderBy = "tipo_ ASC, serie_ ASC, documento_ ASC";
	        Cursor cursor = qb.query(
	                database,	// The database to query
	        		null, 		// Columns to return (null: all columns)
					null, 		// Selection
	                null,		// Selection arguments
					null,		// groupBy
	                null,		// having
	                orderBy		// The sort order
	        );
	        
			String clientes_nombre_a_mostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			int tipoNombreACualMostrar = Integer.valueOf(ERPMobile.bdPrefs.getString(clientes_nombre_a_mostrar, "1"));

	        cursor.moveToFirst();
	        while (cursor.isAfterLast() == false) {
	        	HashMap<String, String> fila = new HashMap<String, String>();
	        	String valorNombre = "";

				int clienteCod = cursor.getInt(cursor.getColumnIndex("cod_cliente_"));
				// A positive client code takes the client names and anything else takes the
				// posible cliente names, chosen by the same 1-or-2 preference as the other lists.
				if (clienteCod > 0) {
		        	switch (tipoNombreACualMostrar) {
		        	case 1:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("cli_nomcomercial"));
		        		break;
		        	case 2:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("cli_nombre"));
		        		break;
		        	}
				} else {
		        	switch (tipoNombreACualMostrar) {
		        	case 1:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("pcli_nomcomercial"));
		        		break;
		        	case 2:
		        		valorNombre = cursor.getString(cursor.getColumnIndex("pcli_nombre"));
		        		break;
		        	}
				}
	        	
	        	Boolean facturado = false;
	        	// The code put here is the joined client's code, not the document's own cliente_
	        	// column.
	        	fila.put("cliente_", String.valueOf(clienteCod));
	        	fila.put("nombreamostrar", valorNombre);
	        	
	        	if (cursor.getString(cursor.getColumnIndex("facturado")) != null) {
	        		facturado = cursor.getString(cursor.getColumnIndex("facturado")).equals("1");
	        	}
	        	
	        	String sTipoAsc = cursor.getString(cursor.getColumnIndex("tipo_"));
	        	fila.put("tipo_", sTipoAsc);
	        	String sSerie = cursor.getString(cursor.getColumnIndex("serie_"));
	        	fila.put("serie_", sSerie);
	        	String sDocAsc = cursor.getString(cursor.getColumnIndex("documento_"));
	        	fila.put("documento_", sDocAsc);
	        	fila.put("formaenvio_", cursor.getString(cursor.getColumnIndex("formaenvio_")));
	        	
	        	if (cursor.getString(cursor.getColumnIndex("serie_fac")) != null) {
	        		fila.put("serie_fac", cursor.getString(cursor.getColumnIndex("serie_fac")));	                
	        	} else {
	        		fila.put("serie_fac", "-1");
	        	}
	        	
	        	if (cursor.getString(cursor.getColumnIndex("documento_fac")) != null) {
	        		fila.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));	                
	        	} else {
	        		fila.put("documento_fac", "-1");
	        	}

	        	if (cursor.getString(cursor.getColumnIndex("facturado")) != null) {
	        		fila.put("facturado", 
	        				String.valueOf(cursor.getString(cursor.getColumnIndex("facturado")).equals("1"))
	        				);
	        	} else {
	        		fila.put("facturado", "false");
	        	}
	        	
	        	fila.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
	            fila.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
	            fila.put("base", cursor.getString(cursor.getColumnIndex("base")));
	            fila.put("total", cursor.getString(cursor.getColumnIndex("total")));
	            fila.put("anticipo", cursor.getString(cursor.getColumnIndex("anticipo")));
	            
				// Here firmado depends only on firma, invoices included.
				Boolean firmado = (cursor.getBlob(cursor.getColumnIndex("firma")) != null);
				fila.put("firmado", String.valueOf(firmado));
				
				// Same composite id as in loadDocumentosLigero: tipo_, a 4-digit serie_ and a
				// 7-digit documento_.
				String sIdLong = sTipoAsc + String.format("%04d", Integer.parseInt(sSerie)) + String.format("%07d", Integer.parseInt(sDocAsc));
				try {
					fila.put("id", String.valueOf(Long.parseLong(sIdLong)) );
				} catch (Exception e) {
					Log.e("ERPMobile", "DSDocumento::loadDocumentosLigero::id", e);
					fila.put("id", String.valueOf((long) Math.random() * 100000000L) );
				}

	        	fila.put("seleccionado", "false");
	        	fila.put("actualizando", "false");
	        	fila.put("error", "false");
	        	fila.put("ok", "false");

	        	fila.put("tipo_firma", cursor.getString(cursor.getColumnIndex("tipo_firma")));

	        	ListaDocumentos.add(fila);
	            cursor.moveToNext();
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::loadDocumentosAExportarLigero", e);
			ListaDocumentos = null;
		}
        
        return ListaDocumentos;
	}
	
	public boolean hayDocsPendientesParaInventario () {
		// Returns true when any row has tipo_ 70, 81 or 82, and false when none does or when the
		// query fails.
		boolean bHayDocsPendientesParaInventario = false;
		
		try {
	       	HashMap<String, String> mColumnMap = new HashMap<String, String>();	

	        mColumnMap.put("tipo_", "tipo_");
	    	mColumnMap.put("serie_", "serie_");
	    	mColumnMap.put("documento_", "documento_");
	    	
	    	mColumnMap.put("serie_fac", "serie_fac");
	    	mColumnMap.put("documento_fac", "documento_fac");

	        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        qb.setTables("documento d ");
	        
	        String sWhere = " tipo_ = 70 or tipo_ = 81 or tipo_ = 82";
	        qb.appendWhere(sWhere);
	        
	        qb.setProjectionMap(mColumnMap);

	        Cursor cursor = qb.query(
	                database,	// The database to query
	        		null, 		// Columns to return (null: all columns)
					null, 		// Selection
	                null,		// Selection arguments
					null,		// groupBy
	                null,		// having
	                null		// The sort order
	        );
	        
	        if (cursor.moveToFirst()) {
	        	bHayDocsPendientesParaInventario = true;
	        }
	        cursor.close();
		} catch (Exception e) {
			Log.e("ERPMobile", "DSDocumento::hayDocsPendientesParaInventario", e);
		}
		
		return bHayDocsPendientesParaInventario;
	}

	// Fetches the presupuesto dates matching JSONDatos through GetFechasPresupuestosVentaFromERP
	// on its own thread and parses each item's "fecha" with ERPMobile.datetimeFormat. Items that
	// fail to parse are skipped; a timeout, a server error or a null array gives an empty list.
	public ArrayList<Date> getFechasPresupuestosVentaFromERP(TJSONObject JSONDatos) {
        ArrayList<Date> arrayFechas = new ArrayList<Date>();

		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFechasPresupuestosVentaFromERP(JSONDatos));
		// Each call creates a new single-thread executor to run the FutureTask and shuts it down
		// after the wait.
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			// Blocks the calling thread for at most 60 seconds. A timeout does not cancel the
			// task, and the shutdown below lets a call that is still running finish in the
			// background.
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha")); 
					arrayFechas.add(fecha);
				} catch (Exception e) {
					Log.e("ERPMobile", "Error cargando fechas de presupuestos: ", e);
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando fechas de presupuestos: ", e);
			arrayFechas = new ArrayList<Date>();
		}

		es.shutdown();
		
		return arrayFechas;
	}

	// Imports the presupuestos returned by the server: each JSON item becomes a TDocumento, which
	// is updated when its key already exists locally and inserted otherwise. Returns the number of
	// items processed, or -1 when the fetch itself fails or times out.
	public int getPresupuestosVentaFromERP (TJSONObject JSONDatos) {
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetPresupuestosVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					TDocumento Presupuesto = new TDocumento();
					// documentoFromJSONObject fills the whole object, key included, from the
					// server item.
					Presupuesto.documentoFromJSONObject(JSONObjeto);
					// The key from the JSON decides between replacing and inserting;
					// updateDocumento itself deletes and reinserts.
					if (existeDocumento(Presupuesto.getTipo_(), Presupuesto.getSerie().getSerie_(), Presupuesto.getDocumento_())) {
						updateDocumento(Presupuesto);
					} else {
						saveDocumento(Presupuesto);
					}
					
					// Counts every item whose conversion did not throw, including items where
					// updateDocumento or saveDocumento returned false.
					ret ++;
				} catch (Exception e) {
					// A bad item is logged and skipped; the rest of the array is still imported.
					Log.e("ERPMobile", "Error almacenando presupuestos: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando presupuestos: " + e.getMessage());
			ret = -1;
		}
		
		es.shutdown();
		
		return ret;
	}

	// Same pattern as getFechasPresupuestosVentaFromERP, for pedido dates fetched through
	// GetFechasPedidosVentaFromERP.
	public ArrayList<Date> getFechasPedidosVentaFromERP(TJSONObject JSONDatos) {
        ArrayList<Date> arrayFechas = new ArrayList<Date>();

		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFechasPedidosVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha")); 
					arrayFechas.add(fecha);
				} catch (Exception e) {
					Log.e("ERPMobile", "Error cargando fechas de pedidos: ", e);
				}
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando fechas de pedidos: ", e);
			arrayFechas = new ArrayList<Date>();
		}
		
		es.shutdown();
		
		return arrayFechas;
	}

	// Same import loop as getPresupuestosVentaFromERP, for pedidos from GetPedidosVentaFromERP.
	public int getPedidosVentaFromERP (TJSONObject JSONDatos) {
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetPedidosVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					TDocumento Pedido = new TDocumento();
					Pedido.documentoFromJSONObject(JSONObjeto);
					// Same existence test and replace-or-insert choice as for presupuestos.
					if (existeDocumento(Pedido.getTipo_(), Pedido.getSerie().getSerie_(), Pedido.getDocumento_())) {
						updateDocumento(Pedido);
					} else {
						saveDocumento(Pedido);
					}
					
					ret ++;
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando pedidos: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando pedidos: " + e.getMessage());
			ret = -1;
		}
		
		es.shutdown();
		
		return ret;
	}

	// Same as the other date fetchers, for albaran dates; here errors are logged by message only.
	public ArrayList<Date> getFechasAlbaranesVentaFromERP(TJSONObject JSONDatos) {
        ArrayList<Date> arrayFechas = new ArrayList<Date>();

		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFechasAlbaranesVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha")); 
					arrayFechas.add(fecha);
				} catch (Exception e) {
					Log.e("ERPMobile", "Error cargando fechas de albaranes: " + e.getMessage());
				}
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error cargando fechas de albaranes: " + e.getMessage());
			arrayFechas = new ArrayList<Date>();
		}
		
		es.shutdown();
		
		return arrayFechas;
	}

	// Imports albaranes like the other importers, and also fetches invoice maturities for some
	// invoiced albaranes. This happens when the albaran's vendedor differs from the client's
	// vendedor, its invoice was not stored before this albaran, and either the request's
	// VENDEDORES is empty or it mentions one of the two vendedores. Returns the count processed,
	// or -1.
	public int getAlbaranesVentaFromERP (TJSONObject JSONDatos) {
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetAlbaranesVentaFromERP(JSONDatos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);  		 

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
			for (int i=0; i<JSONArrayData.size(); i++){
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i); 
					TDocumento Albaran = new TDocumento();
					Albaran.documentoFromJSONObject(JSONObjeto);
					
					// This is decided before saving: once this albaran is stored as an invoiced
					// tipo_ 10 row, existeFactura would find the albaran itself and report the
					// invoice as present. An albaran already stored as invoiced therefore never
					// triggers the fetch again.
					boolean bCargarVencimientosFactura = false;
					// TextUtils.equals treats two null codes as equal. The client and its vendedor
					// must be non-null objects, or the item throws and is skipped.
					if (Albaran.isFacturado() && !TextUtils.equals(Albaran.getVendedor().getVendedor_(), Albaran.getCliente().getVendedor().getVendedor_())) {
						// Example: invoice 3/15 with no stored tipo_ 11 row and no invoiced tipo_
						// 10 row carrying 3/15 sets the flag.
						if (!existeFactura(11, Albaran.getSerieFac().getSerie_(), Albaran.getDocumento_fac())) {
							bCargarVencimientosFactura = true;
						}
					}
					
					if (existeDocumento(Albaran.getTipo_(), Albaran.getSerie().getSerie_(), Albaran.getDocumento_())) {
						updateDocumento(Albaran);
					} else {
						saveDocumento(Albaran);
					}
					
					/*
					 *  Comprobamos si el albarán está facturado y si el vendedor del documento (Vendedor) 
					 *  es diferente al del cliente (Cliente->Vendedor). 
					 */
					String sVendedores = JSONDatos.getString("VENDEDORES"); 
					// VENDEDORES is checked with a plain substring test, so a vendedor code that
					// appears anywhere in that string qualifies.
					if (Albaran.isFacturado() && 
							!TextUtils.equals(Albaran.getVendedor().getVendedor_(), Albaran.getCliente().getVendedor().getVendedor_()) && 
							(
							sVendedores.isEmpty() || 
							sVendedores.contains(Albaran.getVendedor().getVendedor_()) || sVendedores.contains(Albaran.getCliente().getVendedor().getVendedor_())
							) &&
							bCargarVencimientosFactura) {
						DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
						// Pulls the invoice's cartera movements from the ERP through
						// DSMovimientoCartera.
						dsMovimientoCartera.getMovimientosCarteraDesdeImportacionFacturaFromERP(Albaran.getSerieFac().getSerie_(), Albaran.getDocumento_fac());
					}
					
					ret ++;
				} catch (Exception e) {
					Log.e("ERPMobile", "Error almacenando albaran: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error importando albaranes: " + e.getMessage());
			ret = -1;
		}
		es.shutdown();
		
		return ret;
	}

	// When doc_elim is true, deletes every tipo_ 8, 9 and 10 row from val_prop_lin_sal,
	// lineadocumento and documento, plus their tipo 'A' movements in movimientocartera. Then, in
	// every case, removes parte_almacen records of tipo_ 20 or 21 dated before documentos_desde,
	// together with their lineadocumento and val_prop_lin_sal rows. Returns false if a statement
	// throws; statements that already ran stay applied.
	public boolean borrarDocumentosERP(boolean doc_elim, Date documentos_desde) {
		boolean borrados = true;

 		try {
 			if (doc_elim) {
 				// Dependent rows are removed before the documento headers they belong to.
 				database.execSQL(
	 				    " DELETE FROM val_prop_lin_sal" +
	 				    " WHERE " +
		 				" tipo_ = 8 or tipo_ = 9 or tipo_ = 10" +
		 				";"
		 				);
 				// Only cartera movements of tipo 'A' linked to these document types are removed;
 				// other movements stay.
 				database.execSQL(
	 				    " DELETE FROM movimientocartera" +
	 				    " WHERE " +
		 				" (tipo_doc = 8 or tipo_doc = 9 or tipo_doc = 10)" +
		 				" and tipo = 'A'" + 
		 				";"
		 				);
 				database.execSQL(
						" DELETE FROM lineadocumento" +
						" WHERE " +
						" tipo_ = 8 or tipo_ = 9 or tipo_ = 10" +
						";"
				);
 				database.execSQL(
 						"DELETE FROM documento" + 
 						" WHERE " +
 						" tipo_ = 8 or tipo_ = 9 or tipo_ = 10" +
 						";"
 						);
 			}
		
			// Rows are matched on the text concatenation tipo_||serie_||documento_; tipo_ 20,
			// serie_ 1, documento_ 23 gives "20123".
			database.execSQL(
				    " DELETE FROM val_prop_lin_sal" +
				    " WHERE " +
				"(tipo_||serie_||documento_)" + 
				" in " + 
				"(" +
				"select tipo_||serie_||documento_" +
				" from parte_almacen" +
				" where " + 
				" (tipo_ = 21 or tipo_ = 20)" +
				" and date(fecha) < '" +ERPMobile.SQLiteSimpleDateFormat.format(documentos_desde) + "')" 
				);
			
			// These subqueries read parte_almacen, so the child rows must be deleted before the
			// parte_almacen rows themselves, or nothing would match.
			database.execSQL(
					" DELETE FROM lineadocumento" +
					" WHERE " +
				"(tipo_||serie_||documento_)" + 
				" in " + 
				"(" +
				"select tipo_||serie_||documento_" +
				" from parte_almacen" +
				" where " + 
				" (tipo_ = 21 or tipo_ = 20)" +
				" and date(fecha) < '" +ERPMobile.SQLiteSimpleDateFormat.format(documentos_desde) + "')" 
			);

			// Deleted last for that reason; the comparison is strict, so a record dated on
			// documentos_desde itself is kept.
			database.execSQL("DELETE FROM parte_almacen" + 
					" WHERE " + 
					"( " +
					"tipo_ = 21 or tipo_ = 20" +
					") and date(fecha) < '" +ERPMobile.SQLiteSimpleDateFormat.format(documentos_desde) + "'");

		} catch (Exception e) {
			Log.e("ERPMobile", "Error DSDocumento.borrarDocumentoERP: ", e);
			borrados = false;
		}

		return borrados;
		
	}

	// After a local document has been sent to the ERP, moves it to its ERP identity in every table
	// that refers to it. tipo_ 79 becomes 8, 80 becomes 9, 81 becomes 10, and 82 becomes 10 with
	// facturado 1; documento_ becomes numeroERP unless that is -1. Lines, advances,
	// val_prop_lin_sal, docs_crm and referencia_salida follow, and then the files folder is
	// renamed. Every where clause uses the old key still held by Documento. Returns false if an
	// update throws; updates already made stay.
	public boolean updateExportado(TDocumento Documento, int numeroERP){
		boolean guardado = true;
		// Defaults to the current type, so lines and val_prop_lin_sal keep their tipo_ for any
		// type the switch does not map.
		int iTipoDestino = Documento.getTipo_();
		
		try{
			ContentValues updateDocumento  = new ContentValues();
			ContentValues updateLineasDocumento  = new ContentValues();
			ContentValues updateAnticiposDocumento  = new ContentValues();
			ContentValues updateDesglosesDocumento  = new ContentValues();
			ContentValues updateDocsCRM = new ContentValues();
			ContentValues updateReferencias  = new ContentValues();
			String where;
			String whereLineas;
			String whereAnticipos;
			String whereDesglosesDocumento;
			String whereDocsCRM;
			String whereReferenciasDocumento;
			// docs_crm is matched on these two values; for tipo_ 82 they are replaced below by the
			// invoice key.
			int iSerie = Documento.getSerie().getSerie_();
			int iDocumento = Documento.getDocumento_();
			// Documento
			where =  "tipo_ = " + Documento.getTipo_() + " and " +
					 "serie_ = " + Documento.getSerie().getSerie_() + " and " + 
					 "documento_ = " + Documento.getDocumento_();
			// For a type outside 79–82 with no signature, this ContentValues stays empty;
			// SQLiteDatabase.update throws on empty values, so the method returns false.
			switch(Documento.getTipo_()){
				case 79:
						iTipoDestino = 8;
						updateDocumento.put("tipo_", iTipoDestino);
						if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);	
					break;
				case 80:
					iTipoDestino = 9;
					updateDocumento.put("tipo_", iTipoDestino);
					if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);
					break;
				case 81:
					iTipoDestino = 10;
					updateDocumento.put("tipo_", iTipoDestino);
					if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);
					break;
				case 82:
					iTipoDestino = 10;
					updateDocumento.put("tipo_", iTipoDestino);
					if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);
					// tipo_ 82 keeps its invoice fields and is marked as invoiced, so afterwards
					// existeFactura and loadFacturaERP treat it like an invoiced ERP albaran.
					updateDocumento.put("facturado", 1);
					break;
			}
			// A signed document gets tipo_firma 1, which also takes it out of the tipo_firma
			// 2-or-3 filter in loadDocumentosAExportarLigero.
			if (Documento.getFirma() != null) updateDocumento.put("tipo_firma", 1);
			database.update("documento", updateDocumento, where, null);
			// Lineas
			whereLineas = "tipo_ = " + Documento.getTipo_() + " and " +
						  "serie_ = " + Documento.getSerie().getSerie_() + " and " + 
						  "documento_ = " + Documento.getDocumento_();
			// Lines always get the destination type, and the new number when there is one.
			updateLineasDocumento.put("tipo_", iTipoDestino);
			if (numeroERP != -1) updateLineasDocumento.put("documento_", numeroERP);
			database.update("lineadocumento", updateLineasDocumento, whereLineas, null);
			// Anticipos
            if (Documento.getAnticipos().size() > 0){
            	// movimientocartera names the document type column tipo_doc instead of tipo_.
            	whereAnticipos = "tipo_doc = " + Documento.getTipo_() + " and " +
				 				"serie_ = " + Documento.getSerie().getSerie_() + " and " + 
				 				"documento_ = " + Documento.getDocumento_();
               	// El anticipo se modifica siempre aunque no haya cambiado el numero de ERP.
               	updateAnticiposDocumento.put("modificado", "0");
               	// Description example: serie 3, documento 42 and numeroERP 1500 give
               	// "0003/0001500", as in "Anticipo Pedido 0003/0001500".
               	String sSerieDoc = String.format("%04d",Documento.getSerie().getSerie_());
               	String sNumeroDoc = String.format("%07d",Documento.getDocumento_());
               	if (numeroERP != -1) sNumeroDoc = String.format("%07d", numeroERP);
               	String sNumDocumento = sSerieDoc + "/" + sNumeroDoc;
               	// For tipo_ 79 only modificado is reset to "0"; pedidos and albaranes also get the
               	// new type, description and number.
               	switch(Documento.getTipo_()){
               		case 80:
               			updateAnticiposDocumento.put("tipo_doc", 9);
       					updateAnticiposDocumento.put("descripcion", "Anticipo Pedido " + sNumDocumento);
       					if (numeroERP != -1) updateAnticiposDocumento.put("documento_", numeroERP);
       					break;
               		case 81:
               			updateAnticiposDocumento.put("tipo_doc", 10);
    					updateAnticiposDocumento.put("descripcion", "Anticipo Albarán " + sNumDocumento);
    					if (numeroERP != -1) updateAnticiposDocumento.put("documento_", numeroERP);
    					break;
	               	case 82:
               			updateAnticiposDocumento.put("tipo_doc", 10);
    					updateAnticiposDocumento.put("descripcion", "Anticipo Albarán " + sNumDocumento);
    					if (numeroERP != -1) updateAnticiposDocumento.put("documento_", numeroERP);
    					break;
               	}
               	database.update("movimientocartera", updateAnticiposDocumento, whereAnticipos, null);
            }
            // Desgloses documento
            whereDesglosesDocumento = "tipo_ = " + Documento.getTipo_() + " and " +
					 				"serie_ = " + Documento.getSerie().getSerie_() + " and " + 
					 				"documento_ = " + Documento.getDocumento_();
            updateDesglosesDocumento.put("tipo_", iTipoDestino);
            if (numeroERP != -1) updateDesglosesDocumento.put("documento_", numeroERP);
			database.update("val_prop_lin_sal", updateDesglosesDocumento, whereDesglosesDocumento, null);
			// Las facturas simplificadas se identifican en CRM por su serie y numero de factura
            if (Documento.getTipo_() == 82){
            	iSerie = Documento.getSerieFac().getSerie_();
            	iDocumento = Documento.getDocumento_fac();
            }
            // Docs_crm
            whereDocsCRM = "tipo_ = " + Documento.getTipo_() + " and " +
            			   "serie_ = " + iSerie + " and " +
            			   "numero_ = " + iDocumento;
			// In docs_crm tipo_ 82 becomes 11, while the documento row itself became 10.
			switch(Documento.getTipo_()){
				case 79:
					updateDocsCRM.put("tipo_", 8);
					if (numeroERP != -1) updateDocsCRM.put("numero_", numeroERP);
					break;
				case 80:
					updateDocsCRM.put("tipo_", 9);
					if (numeroERP != -1)	updateDocsCRM.put("numero_", numeroERP);
					break;
				case 81:
					updateDocsCRM.put("tipo_", 10);
					if (numeroERP != -1) updateDocsCRM.put("numero_", numeroERP);
					break;
				case 82:
					updateDocsCRM.put("tipo_", 11);
					if (numeroERP != -1) updateDocsCRM.put("numero_", numeroERP);
			}
			database.update("docs_crm", updateDocsCRM, whereDocsCRM, null);
			// Referencias
			whereReferenciasDocumento = "tipo = " + Documento.getTipo_() + " and " +
					   					"serie = " + Documento.getSerie().getSerie_() + " and " +
					   					"numero = " + Documento.getDocumento_();
			// referencia_salida is rewritten only for tipo_ 79 and 80; for other types the
			// ContentValues stays empty and the guarded update is skipped.
			switch(Documento.getTipo_()){
				case 79:
					updateReferencias.put("tipo", 8);
					if (numeroERP != -1) updateReferencias.put("numero", numeroERP);
					break;
				case 80:
					updateReferencias.put("tipo", 9);
					if (numeroERP != -1) updateReferencias.put("numero", numeroERP);
					break;
			}
           if (updateReferencias.size() > 0) database.update("referencia_salida", updateReferencias, whereReferenciasDocumento, null);
            // Referencias auxiliares (cogemos todas las referencias auxiliares que estemos guardando y que 
            // este documento pueda referenciar)
           updateReferencias.clear();
           // The cleared map is reused to rename, in the same way, the references that point at
           // this document through tipo_ref, serie_ref and numero_ref.
           String whereReferenciasAuxDocumento;
		   whereReferenciasAuxDocumento = "tipo_ref = " + Documento.getTipo_() + " and " +
						   				  "serie_ref = " + Documento.getSerie().getSerie_() + " and " +
						   				  "numero_ref = " + Documento.getDocumento_();
		   switch(Documento.getTipo_()){
		   		case 79:
		   			updateReferencias.put("tipo_ref", 8);
		   			if (numeroERP != -1)  updateReferencias.put("numero_ref", numeroERP);
						break;
		   		case 80:
		   			updateReferencias.put("tipo_ref", 9);
		   			if (numeroERP != -1)  updateReferencias.put("numero_ref", numeroERP);
						break;
		   }
		   if (updateReferencias.size() > 0) database.update("referencia_salida", updateReferencias, whereReferenciasAuxDocumento, null);
            // Renombramos la carpeta de ficheros del documento
		   try {
			   // The folder names come from StrUtils.carpetaFicherosDocumento, once for the old
			   // key and once for the destination type and number.
			   String sCarpetaOrigen = ERPMobile.pathFilesDocs.getPath() + "/" +
					   					StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), 
					   							Documento.getSerie().getSerie_(),
					   							Documento.getDocumento_());
			   int iNumeroDoc = Documento.getDocumento_(); 
			   if (numeroERP != -1) iNumeroDoc = numeroERP;
			   String sCarpetaDestino = ERPMobile.pathFilesDocs.getPath() + "/" + 
					   					StrUtils.carpetaFicherosDocumento(iTipoDestino,
					   							Documento.getSerie().getSerie_(),
					   							iNumeroDoc);
			   File fFolderOrigen = new File(sCarpetaOrigen);
			   File fFolderDestino = new File(sCarpetaDestino);
			   // The result of renameTo is ignored. After a successful rename the old path no
			   // longer exists, so delete does nothing; after a failed one, delete can remove the
			   // folder only if it is empty.
			   fFolderOrigen.renameTo(fFolderDestino);
			   fFolderOrigen.delete();
		   } catch (Exception e){
			   // Folder errors are only logged and do not change the result.
			   Log.e("ERPMobile","DSDocumento::updateExportado::Renombrando carpeta", e);
		   }
		}catch( Exception e ) {
			Log.e("ERPMobile","DSDocumento::updateExportado", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando documento: " + e.getMessage());
			guardado = false;
		}
		
		return guardado;
	}
	
	// Marks a signed document with tipo_firma 1 without changing its key. Without a signature the
	// ContentValues stays empty, SQLiteDatabase.update throws, and the method returns false.
	public boolean updateFirmaExportado(TDocumento Documento){
		boolean bFirma = true;
		try{
			ContentValues updateDocumento  = new ContentValues();
			String where;
			where =  "tipo_ = " + Documento.getTipo_() + " and " +
					 "serie_ = " + Documento.getSerie().getSerie_() + " and " + 
					 "documento_ = " + Documento.getDocumento_();
			if (Documento.getFirma() != null) updateDocumento.put("tipo_firma", 1);
			database.update("documento", updateDocumento, where, null);
		}catch (Exception e){
			Log.e("ERPMobile", "DSDocumento::updateFirmaExportado", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando firma documento: " + e.getMessage());
			bFirma = false;
		}
		return bFirma;
	}
	
	// Changes the invoice key of a tipo_ 82 document from its current serie_fac and documento_fac
	// to serie and numero, but only if no row already uses the new key as an invoice. For example,
	// invoice 1/50 becomes 1/51 when 1/51 is free; otherwise the user is told and false is
	// returned.
	public boolean updateNumeroFactura(TDocumento documento, int serie, int numero){
		boolean guardado = true;
		try{
			if (!existeFactura(82, serie, numero) && 
				!existeFactura(11, serie, numero)){
				ContentValues updateDocumento  = new ContentValues();
				String where;
				where =  "tipo_ = 82 and " +
						 "serie_fac = " + documento.getSerieFac().getSerie_() + " and " + 
						 "documento_fac = " + documento.getDocumento_fac();
				updateDocumento.put("serie_fac", serie);
				updateDocumento.put("documento_fac", numero);
				// Only the invoice fields change; lines and advances are matched on serie_ and
				// documento_, so they stay linked.
				database.update("documento", updateDocumento, where, null);
			}
			else{
				Log.e("ERPMobile", "El número de documento ya existe. No se puede actualizar.");
				ERPMobile.mostrarToastDesdeThread("El número de documento ya existe. No se puede actualizar.");
				guardado = false;
			}
		}catch(Exception e){
			Log.e("ERPMobile",  "DSDocumento::updateNumeroFactura",e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando numero de documento: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	// Changes serie_ and documento_ of a document of the given tipo to serie and numero in
	// documento, movimientocartera, lineadocumento and val_prop_lin_sal. It refuses when a tipo_
	// 81 or tipo_ 10 row already uses the new key. docs_crm, referencia_salida and the files
	// folder are not touched.
	public boolean updateNumeroAlbaran(TDocumento documento, int serie, int numero, int tipo){
		boolean guardado = true;
		try{
			if (!existeDocumento(81, serie, numero) && 
				!existeDocumento(10, serie, numero)){
				ContentValues updateDocumento  = new ContentValues();
				String where;
				where =  "tipo_ = " + tipo + " and " +
						 "serie_ = " + documento.getSerie().getSerie_() + " and " + 
						 "documento_ = " + documento.getDocumento_();
				// Each table is updated using the old key from the unchanged object, so the order
				// of the four updates does not matter.
				updateDocumento.put("serie_", serie);
				updateDocumento.put("documento_", numero);
				database.update("documento", updateDocumento, where, null);
				
				ContentValues updateAnticiposDocumento  = new ContentValues();
				String whereAnticipos;
				// movimientocartera again uses tipo_doc for the type.
				whereAnticipos = "tipo_doc = " + tipo + " and " +
								 "serie_ = " + documento.getSerie().getSerie_() + " and " + 
								 "documento_ = " + documento.getDocumento_();
				updateAnticiposDocumento.put("serie_", serie);
				updateAnticiposDocumento.put("documento_", numero);
				database.update("movimientocartera", updateAnticiposDocumento, whereAnticipos, null);
				
				ContentValues updateLineasDocumento  = new ContentValues();
				String whereLineas;
				whereLineas = "tipo_ = " + tipo + " and " +
							  "serie_ = " + documento.getSerie().getSerie_() + " and " + 
							  "documento_ = " + documento.getDocumento_();
				updateLineasDocumento.put("serie_", serie);
				updateLineasDocumento.put("documento_", numero);
				database.update("lineadocumento", updateLineasDocumento, whereLineas, null);
				
				ContentValues updateDesglosesDocumento  = new ContentValues();
				String whereDesglosesDocumento;
				whereDesglosesDocumento = "tipo_ = " + tipo + " and " +
										  "serie_ = " + documento.getSerie().getSerie_() + " and " + 
										  "documento_ = " + documento.getDocumento_();
				updateDesglosesDocumento.put("serie_", serie);
				updateDesglosesDocumento.put("documento_", numero);
				database.update("val_prop_lin_sal", updateDesglosesDocumento, whereDesglosesDocumento, null);
			}else{
				Log.e("ERPMobile", "El número de documento ya existe. No se puede actualizar.");
				ERPMobile.mostrarToastDesdeThread("El número de documento ya existe. No se puede actualizar.");
				guardado = false;
			}				
		}catch(Exception e){
			Log.e("ERPMobile",  "DSDocumento::updateNumeroAlbaran",e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando numero de documento: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	
	// Sends one document to the ERP through ExportarDocumento on a worker thread and waits at most
	// 60 seconds. On success the first element is the number returned by the server and the second
	// is empty; on failure or timeout they are "-1" and the exception message.
	public String[] putDocumentoToERP(TDocumento documento, boolean serieDefinitiva){
		// Allocated up front so the catch block has an array to fill when get throws.
		String[] datosRetorno = new String[2];
		// La exportacion se ejecuta en otro hilo y se espera su resultado con un tiempo limite
		FutureTask<String[]> ftDocumentoToERP;
		ftDocumentoToERP = new FutureTask<>(new ExportarDocumento(documento, serieDefinitiva));
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(ftDocumentoToERP);
		try{
			// A failure inside ExportarDocumento arrives as an ExecutionException whose message
			// puts the wrapped exceptions' class names in front of the server's text.
			datosRetorno = ftDocumentoToERP.get(60, TimeUnit.SECONDS);
		}catch(Exception e){
			datosRetorno[0] = "-1";
			datosRetorno[1] = e.getMessage();
		}
		// Shutdown does not interrupt a call that is still running after a timeout.
		executorService.shutdown();
		return datosRetorno;
	}
	
	// Same as putDocumentoToERP, but sends only the signature, through ExportarFirma.
	public String[] putFirmaToERP(TDocumento documento){
		String[] datosRetorno = new String[2];
		FutureTask<String[]> ftDocumentoToERP;
		ftDocumentoToERP = new FutureTask<>(new ExportarFirma(documento));
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(ftDocumentoToERP);
		try{
			datosRetorno = ftDocumentoToERP.get(60, TimeUnit.SECONDS);
		}catch(Exception e){
			datosRetorno[0] = "-1";
			datosRetorno[1] = e.getMessage();
		}
		executorService.shutdown();
		return datosRetorno;
	}
	
	// Returns true when any tipo_ 79 to 82 row exists. A failing query also returns true, so an
	// error shows up as documents still pending.
	public boolean hayDocumentosPorExportar(){
		boolean docs = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try{
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			// Documentos
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("documento d");
			String where;
			where = " tipo_ = 79 or tipo_ = 80 or tipo_ = 81 or tipo_ = 82";
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap( mColumnMap );
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null );
			if (cursor.moveToFirst()) docs = true;
			cursor.close();
		}catch (Exception e){
			Log.e("ERPMobile","DSDocumento::hayDocumentosPorExportar",e);
			ERPMobile.mostrarToastDesdeThread("Error comprobando documentos a exportar: " + e.getMessage());
			docs = true;
		}
		return docs;
	}

	// Lists the documents attached to CRM action accion_ (0 means every action) from docs_crm.
	// Each entry is joined to documento either by its own key or, for tipo_ 11 and 82 entries, by
	// the invoice key. existe_doc tells whether a documento row was found. Returns null on error.
	public ArrayList<HashMap<String, String>> loadDocumentosAccionLigero(int accion_)
	{
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();
		
		try
		{
			MyMap.put("dc.tipo_", "dc.tipo_ as tipo_");
			MyMap.put("dc.serie_", "dc.serie_ as serie_");
			MyMap.put("dc.numero_", "dc.numero_ as documento_");
			// d.tipo_ is NULL only when no documento row was joined, which is what existe_doc
			// reports.
			MyMap.put("d.tipo_", "d.tipo_ as existe_doc");
			MyMap.put("serie_fac", "serie_fac");
			MyMap.put("documento_fac", "documento_fac");
			MyMap.put("fecha_fac", "fecha_fac");
			MyMap.put("facturado", "facturado");			
			MyMap.put("fecha", "fecha");
			MyMap.put("imp_iva", "imp_iva");
			MyMap.put("imp_dto", "imp_dto");
			MyMap.put("base", "base");
			MyMap.put("total", "total");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			// The OR join can match several documento rows for one docs_crm entry, for example
			// every albaran of one invoice, giving one entry per match.
			builder.setTables("docs_crm dc left join documento d " +
				" on (dc.tipo_ = d.tipo_ and dc.serie_ = d.serie_ and dc.numero_ = d.documento_) " +
				" or ((dc.tipo_ = 11 or dc.tipo_ = 82)" +
				" and dc.serie_ = d.serie_fac and dc.numero_ = d.documento_fac)" );
			
			String pmWhere = "1=1 ";
			if (accion_ != 0)
				pmWhere += " and dc.accion_ = " + String.valueOf(accion_);

			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null, "dc.serie_ ASC, dc.numero_ DESC");
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				boolean facturado = false;
				map.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
				map.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
				map.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
				if (cursor.getString(cursor.getColumnIndex("serie_fac")) == null)
					map.put("serie_fac", "-1");
				else
					map.put("serie_fac", cursor.getString(cursor.getColumnIndex("serie_fac")));
				if (cursor.getString(cursor.getColumnIndex("documento_fac")) == null)
					map.put("documento_fac", "-1");
				else
					map.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));
				if (cursor.getString(cursor.getColumnIndex("facturado")) != null)
					facturado = cursor.getString(cursor.getColumnIndex("facturado")).equals("1");
				map.put("facturado", String.valueOf(facturado));
				// The stored text is returned without reformatting; invoiced documents replace it
				// with fecha_fac.
				map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));
				if (facturado)
					map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha_fac")));
				map.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				map.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				map.put("base", cursor.getString(cursor.getColumnIndex("base")));
				map.put("total", cursor.getString(cursor.getColumnIndex("total")));

				if (cursor.getString(cursor.getColumnIndex("existe_doc")) == null)
					map.put("existe_doc", "false");
				else
					map.put("existe_doc", "true");
				
				ListaDocumentos.add(map);
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::loadDocumentosAccionLigero", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando documentos asociados a una acción: " + e.getMessage());
			ListaDocumentos = null;
		}
		
		return ListaDocumentos;	}

	// Returns invoice references "SSSS/NNNNNNN" for cartera movements whose serie_ and documento_
	// pair is not the invoice key of any stored document. There is one entry per movement, so an
	// invoice with several movements appears several times. Returns null on error.
	public ArrayList<String> loadDocumentosDeCobros()
	{
		ArrayList<String> ListaDocumentos = new ArrayList<String>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();
		
		try
		{
			// Zero-pads in SQL: serie_ 3 and documento_ 42 give "0003/0000042".
			MyMap.put("substr('0000'||serie_, -4, 4)||'/'||substr('0000000'||documento_, -7, 7) as factura", "substr('0000'||serie_, -4, 4)||'/'||substr('0000000'||documento_, -7, 7) as factura");
			
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("movimientocartera mc");
			
			// The comparison is on unpadded text, such as "3/42" against
			// serie_fac||'/'||documento_fac. Documents whose invoice series or number is 0 are
			// left out of the subquery.
			String pmWhere = " (serie_||'/'||documento_) not in (select (serie_fac||'/'||documento_fac) from documento where serie_fac!=0 and documento_fac!=0)";
			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null,
					"serie_ ASC, documento_ DESC, fecha DESC ");
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				ListaDocumentos.add(cursor.getString(cursor.getColumnIndex("factura")));
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::loadDocumentosDeCobros", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando facturas de cobros: " + e.getMessage());
			ListaDocumentos = null;
		}
		
		return ListaDocumentos;
	}
	
	// Lists the presupuestos (tipo_ 8 or 79) of one posible cliente, with the name chosen by the
	// 1-or-2 preference; dates are returned as stored text. Returns null on error.
	public ArrayList<HashMap<String, String>> loadPresupuestosPosibleClienteLigero(int posible_cliente_)
	{
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();
		
		try
		{
			MyMap.put("tipo_", "tipo_");
			MyMap.put("serie_","serie_");
			MyMap.put("almacen_", "almacen_");
			MyMap.put("documento_", "documento_");
			MyMap.put("formaenvio_", "formaenvio_");
			MyMap.put("serie_fac", "serie_fac");
			MyMap.put("documento_fac", "documento_fac");
			MyMap.put("fecha_fac", "fecha_fac");
			MyMap.put("facturado", "facturado");
			MyMap.put("posible_cliente_", "pc.posible_cliente_");
			MyMap.put("fecha", "fecha");
			MyMap.put("imp_iva", "imp_iva");
			MyMap.put("imp_dto", "imp_dto");
			MyMap.put("base", "base");
			MyMap.put("total", "total");
			MyMap.put("nombre", "nombre");
			MyMap.put("nomcomercial", "nomcomercial");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("documento d left join posible_cliente pc on d.posible_cliente_ = pc.posible_cliente_");

			String pmWhere = " (tipo_ = 8 or tipo_ = 79)";
			// Filtering on the joined table keeps only documents whose posible cliente exists
			// locally.
			pmWhere += " and pc.posible_cliente_ = " + posible_cliente_;
			
			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null,"serie_ ASC, documento_ DESC");

			String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));			

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				String nombreAMostrar ="";
				boolean facturado = false;
				
				switch (iTipoNombre) 
				{
					case 1:		nombreAMostrar = cursor.getString(cursor.getColumnIndex("nomcomercial"));
								break;
					case 2:		nombreAMostrar = cursor.getString(cursor.getColumnIndex("nombre"));
								break;
					default:	break;
				}
				map.put("nombreamostrar", nombreAMostrar);
				
				if (cursor.getString(cursor.getColumnIndex("facturado")) != null)
					facturado = cursor.getString(cursor.getColumnIndex("facturado")).equals("1");
				
				if (facturado) 
					map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha_fac")));
				else 
					map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));


				map.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
				map.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
				map.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
				map.put("almacen_", cursor.getString(cursor.getColumnIndex("almacen_")));
				map.put("formaenvio_", cursor.getString(cursor.getColumnIndex("formaenvio_")));
				if (cursor.getString(cursor.getColumnIndex("serie_fac")) != null)
					map.put("serie_fac", cursor.getString(cursor.getColumnIndex("serie_fac")));
				else
					map.put("serie_fac", "-1");
				if (cursor.getString(cursor.getColumnIndex("documento_fac")) != null)
					map.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));
				else
					map.put("documento_fac", "-1");
				if (cursor.getString(cursor.getColumnIndex("facturado")) != null)
					map.put("facturado", String.valueOf(cursor.getString(cursor.getColumnIndex("facturado")).equals("1")));
				else
					map.put("facturado", "false");
				
				map.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				map.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				map.put("base", cursor.getString(cursor.getColumnIndex("base")));
				map.put("total", cursor.getString(cursor.getColumnIndex("total")));
				map.put("seleccionado", "false");
				map.put("actualizando", "false");
				map.put("error", "false");
				map.put("ok", "false");
				ListaDocumentos.add(map);
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::loadPresupuestosPosibleClienteLigero", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando presupuestos de posibles cliente: " + e.getMessage());
			ListaDocumentos = null;
		}
		
		return ListaDocumentos;
		
	}
	
	// Imports the documents the ERP returns for listaDocumentos through
	// GetDocumentosDeCobrosFromERP, replacing or inserting each by its key like the other
	// importers. Returns the count processed, or -1 when the fetch fails.
	public int getDocumentosDeCobrosFromERP(String listaDocumentos)
	{
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetDocumentosDeCobrosFromERP(listaDocumentos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);

		// Bloqueante hasta 60 segundos o terminar antes
	    try
	    {
	    	TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
	    	
	    	for (int i=0; i<JSONArrayData.size(); i++)
	    	{
	    		try
	    		{
		    		TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
		    		
					TDocumento Albaran =  new TDocumento();
					Albaran.documentoFromJSONObject(JSONObjeto);
					
					if (existeDocumento(Albaran.getTipo_(), Albaran.getSerie().getSerie_(), Albaran.getDocumento_()))
						updateDocumento(Albaran);
					else
						saveDocumento(Albaran);
					
					ret ++;
	    		}
	    		catch (Exception e)
				{
					Log.e("ERPMobile", "Error en DSDocumento::getDocumentosDeCobrosFromERP", e);
				}
				
	    	}
	    }
	    catch (Exception e)
	    {
	    	Log.e("ERPMobile", "Error en DSDocumento::getDocumentosDeCobrosFromERP", e);
	    	ret = -1;
	    }
	    
	    es.shutdown();
	    
	    return ret;
	}

	// Turns a presupuesto into a new tipo_ 80 pedido. The stored presupuesto is reloaded as the
	// base of the pedido, its signature and validity date are cleared, and it gets the proposed
	// next number in the same series. Every line of the Presupuesto argument with quantity still
	// pending becomes a pedido line. The presupuesto is then rewritten with those lines marked as
	// fully taken, and the pedido is saved. Returns the pedido, or null if anything throws.
	public TDocumento pasarAPedido(TDocumento Presupuesto)
	{
		TDocumento Pedido = new TDocumento();
		TDocumento PresupuestoIni;
		DSReferenciaSalida dsReferenciaSalida;
		
		dsReferenciaSalida = new DSReferenciaSalida();
		
		try
		{
			// The reloaded copy, not the argument, becomes the pedido header, so header edits on
			// the argument that were not saved are not carried over.
			PresupuestoIni = loadDocumento(Presupuesto.getTipo_(), Presupuesto.getSerie().getSerie_(), Presupuesto.getDocumento_());
			
			// From here on Pedido and PresupuestoIni are the same object.
			Pedido = PresupuestoIni;
			Pedido.setTipo_(80);	// Pedido
			Pedido.setFecha_vigencia(ERPMobile.FECHA_BLANCO);
			Pedido.setFecha_firma(ERPMobile.FECHA_BLANCO);
			Pedido.setContacto_firma(-1);
			Pedido.setFirma(null);
			Pedido.setTipo_firma(0);

			// The number is proposed for tipo_ 80 in the presupuesto's series, and the series
			// itself is not advanced.
			int iPropuestaPedido = propuestaSiguienteNumDocumento(Pedido.getTipo_(), Presupuesto.getSerie().getSerie_());
			
			Pedido.setDocumento_(iPropuestaPedido);
			
			int iNumLinPedido = 0;
			// The lines loaded with the presupuesto are discarded, and the pedido's lines are
			// rebuilt from the argument's lines.
			Pedido.getLineas().clear();
	    	Iterator<TLineaDocumento> iterLineasPresupuesto = Presupuesto.getLineas().iterator();
	    	while (iterLineasPresupuesto.hasNext())
	    	{
	    		TLineaDocumento LineaPresupuesto = iterLineasPresupuesto.next();
	    		
	    		// The pending quantity is cantidad minus cantidad_aux. For example, cantidad 10
	    		// with cantidad_aux 4 gives a pedido line of 6, and the presupuesto line's
	    		// cantidad_aux then becomes 10.
	    		double dCantRestante = LineaPresupuesto.getCantidad() - LineaPresupuesto.getCantidad_aux();
	    		
	    		// Lines already fully taken (difference 0) are skipped and do not use up a line
	    		// number.
	    		if (dCantRestante != 0)
	    		{
		    		TLineaDocumento LineaPedido = new TLineaDocumento(LineaPresupuesto);
		    		LineaPedido.setTipo_(Pedido.getTipo_());
		    		LineaPedido.setSerie(Pedido.getSerie());
		    		LineaPedido.setDocumento_(Pedido.getDocumento_());
		    		// Pedido lines are numbered from 0 with no gaps.
		    		LineaPedido.setNum_linea_(iNumLinPedido); 
		    		LineaPedido.setCantidad(dCantRestante);
		    		LineaPedido.setCantidad_aux((double) 0);
		    		
		    		// Line totals are recalculated because the quantity changed.
		    		LineaPedido.recalcularTotalesLinea();
		    		
		    		Pedido.getLineas().add(LineaPedido);
		    		iNumLinPedido++;
		    		
		    		// Actualizar presupuesto
					LineaPresupuesto.setCantidad_aux(LineaPresupuesto.getCantidad());
					
		    		// Guardar referencias entre lineas de Presupuesto y Pedido
					dsReferenciaSalida.saveReferenciaEntreLineas(LineaPresupuesto, LineaPedido);
					// References are stored in both directions so either line can find the other.
					dsReferenciaSalida.saveReferenciaEntreLineas(LineaPedido, LineaPresupuesto);
	    		}
	    	}
	    	
	    	// Document totals are recomputed from the new lines before saving.
	    	Pedido.recalcularDocumento();
	    	
	    	Presupuesto.setEstadoPresupuesto(3); // Totalmente convertido en pedido
	    	Presupuesto.setEstadoPresupuestoPedido(1); //tienePedido = true
			
	    	// The presupuesto is rewritten first, then the pedido is inserted; the boolean results
	    	// of both calls are not checked.
	    	updateDocumento(Presupuesto);
	    	
			saveDocumento(Pedido);

			
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::pasarAPedido", e);
			ERPMobile.mostrarToastDesdeThread("Error pasando presupuesto a pedido: " + e.getMessage());
			Pedido = null;
		}
		
		return Pedido;
	}
	

	// Writes only estado, and only for a document that exists; for a missing document nothing is
	// written and true is still returned.
	public boolean updateEstadoPresupuesto(TDocumento Documento)
	{
		boolean guardado = true;
		

		try
		{
			if ( existeDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()) )
			{
				ContentValues updateDocumento = new ContentValues();
				String where =
					"tipo_ = " + Documento.getTipo_() +
					" and serie_ = " + Documento.getSerie().getSerie_() +
					" and documento_ = " + Documento.getDocumento_();
				
				updateDocumento.put("estado", Documento.getEstado());
				database.update("documento", updateDocumento, where, null);
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSDocumento::updateEstadoPresupuesto", e);
			guardado = false;
		}
		
		return guardado;	}
	
	// Writes only anticipo and cobrado, under the same rules as updateEstadoPresupuesto.
	public boolean updateAnticipoTotal(TDocumento Documento)
	{
		boolean guardado = true;
		

		try
		{
			if ( existeDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()) )
			{
				ContentValues updateDocumento = new ContentValues();
				String where =
					"tipo_ = " + Documento.getTipo_() +
					" and serie_ = " + Documento.getSerie().getSerie_() +
					" and documento_ = " + Documento.getDocumento_();
				
				updateDocumento.put("anticipo", Documento.getAnticipo());
				// cobrado is stored as 1 or 0, as in saveDocumento.
				updateDocumento.put("cobrado", Documento.isCobrado());
				database.update("documento", updateDocumento, where, null);
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSDocumento::updateAnticipoTotal", e);
			guardado = false;
		}
		
		return guardado;
	}
	
	// True when the highest invoice number in serie_ among tipo_ 82 and invoiced tipo_ 10 rows is
	// at least numero_. For example, a highest of 120 gives true for 120 and false for 121. Any
	// exception gives false.
	public boolean hayFacturasNumeroMayor(int serie_, int numero_)
	{
		boolean bHayNumMayor;
		int max;
		Cursor cursor;

		try
		{
			cursor = database.rawQuery("select MAX(documento_fac) from documento where serie_fac= " + String.valueOf(serie_) +
					" and (tipo_= 82 or (tipo_= 10 and facturado = 1))", null);

			cursor.moveToFirst();
			max = cursor.getInt(0);
			
			cursor.close();
			
			if (max >= numero_)
				bHayNumMayor = true;
			else
				bHayNumMayor = false;
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSDocumento::hayFacturasNumeroMayor", e);
			bHayNumMayor = false;
		}
		
		return bHayNumMayor;
	}
	
	// Describes the invoiced tipo_ 10 albaranes of invoice iSerie/iFactura as text lines. Returns
	// null if the query or a date parse fails.
	public ArrayList<String> getAlbaranesDeFactura(int iSerie, int iFactura)
	{
		ArrayList<String> listaAlbaranes = new ArrayList<String>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();		
		
		try
		{
			MyMap.put("tipo_", "tipo_");
			MyMap.put("serie_", "serie_");
			MyMap.put("documento_", "documento_");
			MyMap.put("fecha", "fecha");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("documento");

			
			String pmWhere = "tipo_ = 10" + 
					" and facturado = 1" +
					" and serie_fac = " + String.valueOf(iSerie) +
					" and documento_fac = " + String.valueOf(iFactura);
			
			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null,null);
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				int iSerieAlb = cursor.getInt(cursor.getColumnIndex("serie_"));
				int iNumeroAlb = cursor.getInt(cursor.getColumnIndex("documento_"));
				String sFecha = ERPMobile.dateFormat.format(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha"))));
				// Example: serie 1, documento 45 gives "Albarán 0001/0000045  -  Fecha " followed
				// by the date in ERPMobile.dateFormat.
				String sDato = "Albarán " + String.format("%04d", iSerieAlb) + "/" + String.format("%07d", iNumeroAlb);
				sDato = sDato + "  -  Fecha " + sFecha;
				listaAlbaranes.add(sDato);				
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::getAlbaranesDeFactura", e);
			listaAlbaranes = null;
		}
		
		return listaAlbaranes;
	}
	
	// Refreshes one document from the ERP through GetDocumentoSAFromERP. If the server answers
	// with an ERROR containing "DOCUMENTO NO EXISTE", the local copy is loaded and deleted;
	// otherwise the returned JSON replaces or inserts the document by its key. Returns true when
	// one of these paths completes without an exception.
	public boolean getDocumentoSAFromERP(int iTipo, int iSerie, int iDocumento)
	{
		boolean res = false;
	    
	    FutureTask<TJSONObject> futureTaskDataFromERP = new FutureTask<TJSONObject>(new GetDocumentoSAFromERP(iTipo, iSerie, iDocumento));
	    ExecutorService es = Executors.newSingleThreadExecutor();
	    es.submit(futureTaskDataFromERP);

		// Bloqueante hasta 60 segundos o terminar antes
	    try 
	    {
		    TJSONObject JSONObjeto = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
		    
			try
			{
				// The ERROR check runs before any conversion, so a not-found answer never reaches
				// documentoFromJSONObject.
				if (JSONObjeto.has("ERROR") && JSONObjeto.getString("ERROR").contains("DOCUMENTO NO EXISTE"))
				{
					TDocumento tDocumento = loadDocumento(iTipo, iSerie, iDocumento);
					deleteDocumento(tDocumento);
				}
				else
				{
					TDocumento tDocumento =  new TDocumento();
					tDocumento.documentoFromJSONObject(JSONObjeto);
					
					if (existeDocumento(tDocumento.getTipo_(), tDocumento.getSerie().getSerie_(), tDocumento.getDocumento_()))
						updateDocumento(tDocumento);
					else
						saveDocumento(tDocumento);
				}

				// True even if deleteDocumento, updateDocumento or saveDocumento returned false,
				// since those methods report errors through their return value instead of
				// throwing.
				res = true;
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error almacenando documento: " + e.getMessage());
			}
	    }
	    catch (Exception e)
	    {
	    	Log.e("ERPMobile", "Error importando documento: " + e.getMessage());
	    	res = false;
	    }
	    
	    es.shutdown();
	    
		return res;
	}

   // Returns the key of every document of tipo_ iTipo whose tiene_ficheros is '1', as maps of
   // strings; null on error.
   public ArrayList<HashMap<String, String>> getDocumentosConFicheros(int iTipo) {
       ArrayList<HashMap<String, String>> listaDocumentos = new ArrayList<HashMap<String, String>>();
	   Cursor cursor;
	   try {
           HashMap<String, String> mColumnMap = new HashMap<String, String>();
		   mColumnMap.put("tipo_", "tipo_");
		   mColumnMap.put("serie_", "serie_");
		   mColumnMap.put("documento_", "documento_");
		   mColumnMap.put("tiene_ficheros", "tiene_ficheros");
		   SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		   String[] projection = null;
		   String Table = "documento";
		   queryBuilder.setTables(Table);
          String where = "tiene_ficheros = '1'  and tipo_ = " + iTipo;
		   queryBuilder.appendWhere(where);
		   queryBuilder.setProjectionMap(mColumnMap);
		   cursor = queryBuilder.query(database, projection, null, null, null, null, null);
           // Cursor apuntando al primer elemento de la lista
		   cursor.moveToFirst();
           // Contenido de cada registro
           HashMap<String, String> item = null;
		   while (!cursor.isAfterLast()) {
               item = new HashMap<String, String>();
			   item.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
			   item.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
			   item.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
			   listaDocumentos.add(item);
			   cursor.moveToNext();
		   }
		   cursor.close();
	   } catch (Exception ex) {
           Log.e("ERPMobile", "Error recuperando documentos con ficheros", ex);
           listaDocumentos = null;
       }
	   return listaDocumentos;
   }
	
	// Callable that asks the server for presupuesto dates. It calls GetFechasPresupuestosVentaJSON
	// with the device login JSON and the filter, and repeats the call once when the DBXException
	// message contains "session has expired" in any letter case. Any other failure is rethrown as
	// a plain Exception carrying only the message. A non-empty error text in the reply is thrown
	// too; the returned array may be null.
	private static class GetFechasPresupuestosVentaFromERP implements Callable<TJSONArray>{
		/**
		 * Filter object, sent unchanged to the server.
		 */
		private TJSONObject JSONDatos;
		public GetFechasPresupuestosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetFechasPresupuestosVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetFechasPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    // Only one retry is made; a second failure propagates through the
		                    // outer catch blocks.
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetFechasPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						// A reply with an error text is turned into an exception, so the caller of
						// FutureTask.get sees it as a failure.
						throw new Exception(ret.error);
					}
					// Datos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			// May be null if the server sent no array; the caller then fails on size() and returns
			// an empty result.
			return JSONArrayData;
		}

	}

	// Same session-retry call pattern, returning full presupuestos from GetPresupuestosVentaJSON.
	private static class GetPresupuestosVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetPresupuestosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetPresupuestosVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Presupuestos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}	
	
	// Same pattern for pedido dates, through GetFechasPedidosVentaDatosJSON.
	private static class GetFechasPedidosVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetFechasPedidosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetFechasPedidosVentaDatosJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetFechasPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetFechasPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Datos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}

	// Same pattern for full pedidos, through GetPedidosVentaDatosJSON.
	private static class GetPedidosVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetPedidosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetPedidosVentaDatosJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Pedidos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}
	
	// Same pattern for albaran dates, through GetFechasAlbaranesVentaJSON.
	private static class GetFechasAlbaranesVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetFechasAlbaranesVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetFechasAlbaranesVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetFechasAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetFechasAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Datos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}

	// Same pattern for full albaranes, through GetAlbaranesVentaJSON.
	private static class GetAlbaranesVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetAlbaranesVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetAlbaranesVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Albaranes devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}
	
	// Callable that sends one document to the server method matching its tipo_: 79 to
	// SavePresupuestoJSON, 80 to SavePedidoJSON, 81 to SaveAlbaranJSON and 82 to SaveFacturaJSON.
	// The number in the reply becomes the first element and an empty string the second. Unlike the
	// import callables, it sends no login JSON and does not retry on an expired session; any other
	// tipo_ returns an array of two nulls.
	private static class ExportarDocumento implements Callable<String[]>{
		private TDocumento documento;
		/**
		 * Used only for albaranes, where it becomes the "serie_definitiva" flag.
		 */
		private boolean serieDefinitiva;
		public ExportarDocumento(TDocumento documentoAExportar, boolean serieDefinitivaAux) {
			// Documento a exportar 
			documento = documentoAExportar;
			
			// Indica si se debe asignar una nueva serie definitiva
			serieDefinitiva = serieDefinitivaAux;
		}
		@Override
		public String[] call() throws Exception {
			Thread.sleep(0);
			
			String[] datosRetorno = new String[2];
			
			try {
	            String err="";
	            
	            // Si se trata de un presupuesto
	            if (documento.getTipo_() == 79){
	               TJSONObject documentoJSON = documento.documentoToJSONObject();
	               // Presupuestos are always sent with crear_tarifas "false"; the other types read
	               // their own preference.
	               documentoJSON.addPairs("crear_tarifas", "false");
	               DSProxy.TGesLanERPMobileServerMethods.SavePresupuestoJSONReturns numNuevoPrespuesto = ERPMobile.ServerMethods.SavePresupuestoJSON(documentoJSON, err);
	               if(!numNuevoPrespuesto.error.isEmpty()){
	            	   throw new Exception(numNuevoPrespuesto.error);
	               }
	               datosRetorno[0] = String.valueOf(numNuevoPrespuesto.returnValue);
	               datosRetorno[1] = "";
	            // Si se trata de un pedido
	            } else if (documento.getTipo_() == 80){
					// Recargamos las referencias de los presupuestos en el documento
					documento.cargarReferenciasPresupuestos();
	            	// The JSON is built only after the presupuesto references have been reloaded
	            	// on the object.
	            	TJSONObject documentoJSON = documento.documentoToJSONObject();
	            	
	            	String key = ERPMobile.context.getResources().getString(R.string.key_crear_tarifas_pedidos);
	    			documentoJSON.addPairs("crear_tarifas", String.valueOf(ERPMobile.bdPrefs.getBoolean(key, false)));

	            	DSProxy.TGesLanERPMobileServerMethods.SavePedidoJSONReturns numNuevoPedido = ERPMobile.ServerMethods.SavePedidoJSON(documentoJSON, err);
	                if(!numNuevoPedido.error.isEmpty()){
	             	   throw new Exception(numNuevoPedido.error);
	                }
	                datosRetorno[0] = String.valueOf(numNuevoPedido.returnValue);
	                datosRetorno[1] = "";  
	             // Si se trata de un albaran
	            } else if (documento.getTipo_() == 81){
	               TJSONObject documentoJSON = documento.documentoToJSONObject();
	  				String key = ERPMobile.context.getResources().getString(R.string.key_crear_tarifas_albaranes);
	    			documentoJSON.addPairs("crear_tarifas", String.valueOf(ERPMobile.bdPrefs.getBoolean(key, false)));
	    			
 					// Both branches send the same validar_albaranes preference; only
 					// serie_definitiva differs.
 					if (serieDefinitiva){
	    	    		documentoJSON.addPairs("validar_albaranes", String.valueOf(ERPMobile.bdPrefs.getBoolean("validar_albaranes", false)));
	    	    		documentoJSON.addPairs("serie_definitiva", "true");
	    			}else{
	    	    		documentoJSON.addPairs("validar_albaranes", String.valueOf(ERPMobile.bdPrefs.getBoolean("validar_albaranes", false)));
	    	    		documentoJSON.addPairs("serie_definitiva", "false");
	    			}

	               DSProxy.TGesLanERPMobileServerMethods.SaveAlbaranJSONReturns numNuevoAlbaran = ERPMobile.ServerMethods.SaveAlbaranJSON(documentoJSON, err);
	               if(!numNuevoAlbaran.error.isEmpty()){
	            	   throw new Exception(numNuevoAlbaran.error);
	               }
	               datosRetorno[0] = String.valueOf(numNuevoAlbaran.returnValue);
	               datosRetorno[1] = "";
	             // Si se trata de una factura
	            } else if (documento.getTipo_() == 82){ 
                    String keyForzarSinNumero = ERPMobile.context.getString(R.string.key_exportar_sin_numero);
					boolean bforzarSinNumero = ERPMobile.bdPrefs.getBoolean(keyForzarSinNumero, false);
                	int iNumOriginal = documento.getDocumento_();
					// When the export-without-number preference is on, documento_ is set to 0 on
					// the shared object for the JSON and restored after a successful call; for
					// example, 57 is sent as 0 and set back to 57.
					if (bforzarSinNumero){
	            		documento.setDocumento_(0);
	                }
	               TJSONObject documentoJSON = documento.documentoToJSONObject();
	  				String key = ERPMobile.context.getResources().getString(R.string.key_crear_tarifas_facturas);
	    			documentoJSON.addPairs("crear_tarifas", String.valueOf(ERPMobile.bdPrefs.getBoolean(key, false)));

	               DSProxy.TGesLanERPMobileServerMethods.SaveFacturaJSONReturns numNuevoFactura = ERPMobile.ServerMethods.SaveFacturaJSON(documentoJSON, err);
	               if(!numNuevoFactura.error.isEmpty()){
	            	   throw new Exception(numNuevoFactura.error);
	               }
	               // Si se exporto sin numero se restaura el numero original
					if (bforzarSinNumero) {
                    // Dejamos el numero original
                    documento.setDocumento_(iNumOriginal);
                }
	               datosRetorno[0] = String.valueOf(numNuevoFactura.returnValue);
	               datosRetorno[1] = ""; 
	            }

			} catch (Exception ex) {
				// Wrapping keeps the original exception as the cause, and its toString becomes the
				// new message.
				throw new Exception(ex);
			}
			
			return datosRetorno;
		}

	}
	
	// Callable that sends a document's JSON to SaveFirmaJSON and returns the server value as the
	// first element. Errors are thrown wrapped, so putFirmaToERP builds its "-1" result in its own
	// catch.
	private static class ExportarFirma implements Callable<String[]>{
		private TDocumento documento;
		public ExportarFirma(TDocumento documentoAExportar) {
			// Documento a exportar 
			documento = documentoAExportar;
		}
		@Override
		public String[] call() throws Exception {
			Thread.sleep(0);
			
			String[] datosRetorno = new String[2];
			
			try {
	            String err="";

	            TJSONObject documentoJSON = documento.documentoToJSONObject();

	            DSProxy.TGesLanERPMobileServerMethods.SaveFirmaJSONReturns saveFirmaRet = ERPMobile.ServerMethods.SaveFirmaJSON(documentoJSON, err);
	               
	            // Si no hay error se devuelve el resultado de guardar la firma
	            if(saveFirmaRet.error.isEmpty()){
					datosRetorno[0] = String.valueOf(saveFirmaRet.returnValue);	
	    		} else{
	    			throw new Exception(saveFirmaRet.error);
	    		}

			} catch (Exception ex) {
				datosRetorno[0] = "-1";
				datosRetorno[1] = ex.getMessage();
				throw new Exception(ex);
			}
			
			return datosRetorno;
		}
	}
	
	// Callable that fetches the documents for the listaDocumentos string through
	// GetDocumentosVentaDeCobrosJSON, with the same session-retry pattern.
	private static class GetDocumentosDeCobrosFromERP implements Callable<TJSONArray>{
		private String listaDocumentos;
		public GetDocumentosDeCobrosFromERP(String listaDocumentosAux) {
			listaDocumentos = listaDocumentosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetDocumentosVentaDeCobrosJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetDocumentosVentaDeCobrosJSON(ERPMobile.getJSONLoginDevice(), listaDocumentos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetDocumentosVentaDeCobrosJSON(ERPMobile.getJSONLoginDevice(), listaDocumentos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Documentos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}
	
	// Callable that fetches a single document by tipo, serie and number through
	// GetDocumentoSAJSON, with the same one-time retry on an expired session. It returns the reply
	// object, whose ERROR entry, if any, is checked by getDocumentoSAFromERP.
	private static class GetDocumentoSAFromERP implements Callable<TJSONObject>{
		private int iTipo;
		private int iSerie;
		private int iDocumento;
		public GetDocumentoSAFromERP(int iTipoAux, int iSerieAux, int iDocumentoAux) {
			iTipo = iTipoAux;
			iSerie = iSerieAux;
			iDocumento = iDocumentoAux;
		}
		@Override
		public TJSONObject call() throws Exception {
			TJSONObject JSONObject = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetDocumentoSAJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), iTipo, iSerie, iDocumento, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), iTipo, iSerie, iDocumento, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Documento devuelto en la respuesta
					JSONObject = ret.returnValue;

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONObject;
		}

	}
}

/*
 * Represents a manufacturing work order: a header with series, number, customer, seller, source
 * and destination warehouses, costs, a linked document and an optional signature, plus a list of
 * process parts and a list of finished-product lines. The order is built empty, from a series,
 * customer and warehouse ids, or from a local database cursor row, and it converts to and from
 * TJSONObject for exchange with the ERP. Saving, updating and deleting each run inside one
 * transaction on ERPMobile.database. Saving and updating can also post stock moves: material lines
 * against the source warehouse and finished products against the destination. recalcularDocumento
 * rolls the process-part costs up into the header and the finished lines.
 */
package com.galriren.clases;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.lanronia.javaandroid.Base64;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSParteProceso;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSStock;
import com.galriren.datasources.DSVendedor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Mutable work order shared with the process parts, which get a back reference through
 * setParteFabricacion when a formula is applied. Every public method that touches the database
 * opens and closes ERPMobile's connection itself, except the cursor constructor and the two stock
 * methods.
 */
public class TParteFabricacion {
	/**
	 * Document type; with the series number and documento_ it forms the key that loads the process
	 * parts.
	 */
	int tipo_;
	TSerie Serie;
	/**
	 * Stays -1 until saveParteFabricacion takes the next free number for the series.
	 */
	int documento_;
	TCliente Cliente;
	TVendedor Vendedor;
	TAlmacen AlmacenOrigen;
	TAlmacen AlmacenDestino;
	String referencia;
	String observaciones;
	/**
	 * Total cost. recalcularDocumento rebuilds it from the process parts, and the cursor and JSON
	 * paths read it as stored.
	 */
	double coste;
	/**
	 * The four breakdown costs are filled only by recalcularDocumento; they are neither read from
	 * the cursor nor written to JSON.
	 */
	double coste_materiales;
	double coste_mano_obra;
	double coste_maquinaria;
	double coste_otros_items;
	/**
	 * Type, series and number of a linked document; isAlbaranado reads the series and the number.
	 */
	int iTipoDoc;
	int iNumeroDoc;
	TSerie SerieDoc;
	
	Date fecha = new Date();	
	
	boolean validado;
	/**
	 * Cache for isAlbaranado, which overwrites it on every call.
	 */
	boolean albaranado;
	ArrayList<TLineaDocumento> lineasProductosTerminados;
	ArrayList<TParteProceso> PartesProceso;
	
	/**
	 * Raw signature bytes, carried as Base64 text in JSON; null when unsigned.
	 */
	byte[] firma;
	Date fecha_firma;
	String id_terminal;
	int tipo_firma;
	Date timeupdate = new Date();
	Date timeupdate_erp = new Date();
	
	/**
	 * Leaves every object field non-null except firma, fecha_firma and id_terminal, so the rest of
	 * the class can dereference Serie, Cliente, the warehouses and both lists without checks.
	 */
	public TParteFabricacion(){
		tipo_ = 0;
		Serie = new TSerie();
		documento_= -1;
		Cliente = new TCliente();
		Vendedor = new TVendedor();
		AlmacenOrigen = new TAlmacen();
		AlmacenDestino = new TAlmacen();
		fecha = new Date();
		referencia = "";
		observaciones = "";
		coste = 0;
		iTipoDoc = 0;
		iNumeroDoc = -1;
		SerieDoc = new TSerie();
		validado = false;
		lineasProductosTerminados = new ArrayList<TLineaDocumento>();
		PartesProceso = new ArrayList<TParteProceso>();
		timeupdate = new Date();
		timeupdate_erp = new Date();
	}
	
	/**
	 * Opens the database for reading, loads the series, the customer and both warehouses, then
	 * closes it. The customer and the warehouses fall back to empty objects when not found. The
	 * seller is the application's current ERPMobile.vendedor object itself, not a copy.
	 */
	public TParteFabricacion(int iTipo_, int iSerie_, int iCliente_, String almacenOrigen_, String almacenDestino_){
		ERPMobile.openDBRead();
		tipo_ = iTipo_;
		documento_= -1;
		
		//Obtenemos la serie
		DSSerie dsSerie = new DSSerie();
		Serie = new TSerie();
		Serie = dsSerie.loadSerie(iSerie_);
		
		//Obtenemos el cliente
		DSCliente dsCliente = new DSCliente();
		Cliente = dsCliente.loadCliente(iCliente_);
		if (Cliente == null) Cliente = new TCliente();
		
		//Asignamos el vendedor
		Vendedor = ERPMobile.vendedor;
		if (Vendedor == null) Vendedor = new TVendedor();
	
		//Obtenemos el almacén de origen
		DSAlmacen dsAlmacen = new DSAlmacen();
		AlmacenOrigen = dsAlmacen.loadAlmacen(almacenOrigen_);
		if (AlmacenOrigen == null) {
			AlmacenOrigen = new TAlmacen();
		}
		
		//Obtenemos el almacén de destino
		AlmacenDestino = dsAlmacen.loadAlmacen(almacenDestino_);
		if (AlmacenDestino == null) {
			AlmacenDestino = new TAlmacen();
		}
		// The connection closes here, once the lookups are done; the assignments below need no
		// database.
		ERPMobile.closeDB();
		
		SerieDoc = new TSerie();
		fecha = new Date();
		referencia = "";
		observaciones = "";
		coste = 0;
		iTipoDoc = 0;
		iNumeroDoc = -1;
		SerieDoc = new TSerie();
		validado = false;
		lineasProductosTerminados = new ArrayList<TLineaDocumento>();
		PartesProceso = new ArrayList<TParteProceso>();
		timeupdate = new Date();
		timeupdate_erp = new Date();
	}
	/**
	 * Runs this() first, so any column that fails to read leaves the defaults in place. All reads
	 * share one try, so the first exception stops the load at that column and is only logged. This
	 * constructor never opens or closes the database, so its lookups use whatever connection the
	 * caller has open.
	 */
	public TParteFabricacion(Cursor cursor) {
		this();
		try{
			tipo_ = cursor.getInt(cursor.getColumnIndex("tipo_")); 
			DSSerie dsSerie = new DSSerie();
			Serie = dsSerie.loadSerie( cursor.getInt(cursor.getColumnIndex("serie_")));
			// When the series is missing locally, only its number is kept, so the process-part and
			// line loads below still use the right key.
			if (Serie == null) {
				Serie = new TSerie();
				Serie.serie_ = cursor.getInt(cursor.getColumnIndex("serie_"));
			}
			documento_= cursor.getInt(cursor.getColumnIndex("documento_"));
			
			DSCliente dsCliente = new DSCliente();
			int cliente_ = cursor.getInt(cursor.getColumnIndex("cliente_"));
			Cliente = dsCliente.loadCliente(cliente_);
			// An unknown customer with a positive id keeps that id and gets a visible placeholder
			// name. An id of 0 or less gives a blank customer.
			if (Cliente == null) {
				if (cliente_ > 0) {
					Cliente = new TCliente();
					Cliente.setCliente_(cliente_);
					Cliente.setNombre("(CLIENTE NO CARGADO) ");
					Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
				}
				else 
					Cliente = new TCliente();
			}
			
			DSVendedor dsVendedor = new DSVendedor();
			String sVendedor = cursor.getString(cursor.getColumnIndex("vendedor_"));
			// A null or empty seller column keeps the empty TVendedor set by this().
			if (sVendedor != null && !sVendedor.isEmpty()) {
				Vendedor = dsVendedor.loadVendedor(sVendedor);
				if (Vendedor == null) Vendedor = new TVendedor();
			}
			else {
				if (Vendedor == null) {
					Vendedor = new TVendedor();
				}
			}
			
			DSAlmacen dsAlmacen = new DSAlmacen();
			AlmacenOrigen = dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_origen_")));
			if (AlmacenOrigen == null) AlmacenOrigen = new TAlmacen();
			AlmacenDestino = dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_destino_")));
			if (AlmacenDestino == null) AlmacenDestino = new TAlmacen();
			
			// A null or badly formatted date throws here and abandons every column after it.
			fecha = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha")));
			referencia= cursor.getString(cursor.getColumnIndex("referencia"));
			observaciones= cursor.getString(cursor.getColumnIndex("observaciones"));
			coste= cursor.getDouble(cursor.getColumnIndex("coste"));
			
			// The database stores the flag as "1". Any other non-null value gives false, and null
			// keeps the false default.
			if (cursor.getString(cursor.getColumnIndex("validado"))!=null) validado= cursor.getString(cursor.getColumnIndex("validado")).equals("1");
			iTipoDoc= cursor.getInt(cursor.getColumnIndex("doc_tipo_"));
			// Reuses the series datasource for the linked document's series and falls back to an
			// empty series.
			SerieDoc = dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("doc_serie_")));
			if (SerieDoc == null) SerieDoc = new TSerie();
			iNumeroDoc= cursor.getInt(cursor.getColumnIndex("doc_numero_"));
			
			//Cargamos las líneas
			DSParteProceso dsParteProceso = new DSParteProceso();
			// Process parts load by this order's own tipo_, series and number.
			PartesProceso = dsParteProceso.loadPartesProceso(tipo_,Serie.serie_,documento_);
			
			DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
			// Finished-product lines load with a fixed document type of 122 instead of tipo_,
			// together with this order's series and number.
			lineasProductosTerminados = dsLineaDocumento.loadLineasProductosTerminados(122,Serie.serie_, documento_);
			
			//Firma
			if (cursor.getBlob(cursor.getColumnIndex("firma")) != null) {
					firma = cursor.getBlob(cursor.getColumnIndex("firma"));
			}
			//Fecha firma
			try{
					fecha_firma = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma")));
			}
			catch(Exception ef){
				fecha_firma = ERPMobile.FECHA_BLANCO;
			}
			
			if (cursor.getString(cursor.getColumnIndex("id_terminal")) != null) {
					id_terminal = cursor.getString(cursor.getColumnIndex("id_terminal"));
			}
			
			//Tipo firma
			if (cursor.getString(cursor.getColumnIndex("tipo_firma")) != null) {
					tipo_firma =cursor.getInt(cursor.getColumnIndex("tipo_firma"));
			}

			// The timestamps are read last, so a failure here still leaves every earlier field
			// loaded.
			timeupdate = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate")));
			timeupdate_erp = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate_erp")));
		}
		catch (Exception e)
	    {
			Log.e("ERPMobile", "Error en TParteFabricacion::Fromcursor", e);
	    }
}
	/**
	 * The keys match the database column names. validado goes out as "S" or "N", and dates use
	 * ERPMobile.datetimeFormat rather than the SQLite format. Each process part and finished line
	 * is converted by its own method into a nested array. Any failure is rethrown as a plain
	 * Exception that carries only the message.
	 */
	public TJSONObject ParteFabricacionToJSONObject() throws Exception{
		TJSONObject JSONParteFabricacion = new TJSONObject();
		TJSONArray JSONPartesProceso = new TJSONArray();
		TJSONArray JSONLineasProductosTerminados = new TJSONArray();
		
		try {
			JSONParteFabricacion.addPairs("tipo_", tipo_);
			// Serie, Cliente, Vendedor and both warehouses are dereferenced without checks, so
			// they must not be null; the constructors guarantee this unless a setter stored null.
			JSONParteFabricacion.addPairs("serie_", Serie.serie_);
			JSONParteFabricacion.addPairs("documento_", documento_);
			JSONParteFabricacion.addPairs("cliente_", Cliente.cliente_);
			JSONParteFabricacion.addPairs("vendedor_", Vendedor.vendedor_);
			JSONParteFabricacion.addPairs("almacen_origen_", AlmacenOrigen.almacen_);
			JSONParteFabricacion.addPairs("almacen_destino_", AlmacenDestino.almacen_);
			JSONParteFabricacion.addPairs("fecha", ERPMobile.datetimeFormat.format(fecha));
			JSONParteFabricacion.addPairs("referencia", referencia);
			JSONParteFabricacion.addPairs("observaciones", observaciones);
			JSONParteFabricacion.addPairs("coste", coste);
			JSONParteFabricacion.addPairs("doc_tipo_", iTipoDoc);
			JSONParteFabricacion.addPairs("doc_serie_", SerieDoc.serie_);
			JSONParteFabricacion.addPairs("doc_numero_", iNumeroDoc);
			
			String sValidado = "N";
			if (validado) sValidado = "S";
			JSONParteFabricacion.addPairs("validado",sValidado);
			
			for (TParteProceso ParteProceso : PartesProceso) {
				TJSONObject JSONParteProceso = ParteProceso.ParteProcesoToJSONObject();
				JSONPartesProceso.add(JSONParteProceso);
			}
			JSONParteFabricacion.addPairs("partes_proceso",JSONPartesProceso);
			
			for (TLineaDocumento lineaProductoTerminado : lineasProductosTerminados) {
				TJSONObject JSONLinea = lineaProductoTerminado.lineaProductoTerminadoToJSONObject();
				JSONLineasProductosTerminados.add(JSONLinea);
			}
			JSONParteFabricacion.addPairs("lineas_producto_terminado",JSONLineasProductosTerminados);
			

			// The signature has its own try: a failure there is logged and the rest of the object
			// is still built. fecha_firma is written only when firma is present.
			try{
				if (firma != null)
				{
					JSONParteFabricacion.addPairs("firma", Base64.encode(firma)); 
					JSONParteFabricacion.addPairs("fecha_firma", ERPMobile.datetimeFormat.format(fecha_firma)); 
				}
			}
			catch(Exception ex){
				Log.e("ERPMobile", "Error en firma TParteFabricacion::DocumentoToJSON ", ex);
			}
			
			JSONParteFabricacion.addPairs("id_terminal", id_terminal); 
			JSONParteFabricacion.addPairs("tipo_firma", tipo_firma); 
			JSONParteFabricacion.addPairs("timeupdate", ERPMobile.datetimeFormat.format(timeupdate));
			JSONParteFabricacion.addPairs("timeupdate_erp", ERPMobile.datetimeFormat.format(timeupdate_erp));
			return JSONParteFabricacion;
		}
		catch(Exception e){
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Updates this instance in place. Each key is optional and an absent key keeps the current
	 * value, except fecha and both timestamps, which reset to FECHA_BLANCO first. Only ids are
	 * written into the existing Serie, Cliente, Vendedor and warehouse objects; no related records
	 * are loaded. Errors are logged, then rethrown with the message only.
	 */
	public void ParteFabricacionFromJSONObject(TJSONObject JSONParteFabricacion) throws Exception{
		try {
			// Numbers go through Double.parseDouble and then an int cast, so values sent as "5.0"
			// become 5. A fraction is truncated, so "5.9" also gives 5.
			if (JSONParteFabricacion.has("tipo_")) tipo_ = (int) Double.parseDouble(JSONParteFabricacion.get("tipo_").value.toString());
			if (JSONParteFabricacion.has("serie_")) Serie.serie_ = (int) Double.parseDouble(JSONParteFabricacion.get("serie_").value.toString());
			if (JSONParteFabricacion.has("documento_")) documento_ = (int) Double.parseDouble(JSONParteFabricacion.get("documento_").value.toString());
			// A customer with a positive id that is missing from the local database is fetched
			// from the ERP before the id is stored. This needs a writable connection, so the
			// database is opened for writing here.
			if (JSONParteFabricacion.has("cliente_")) {
				ERPMobile.openDBWrite();
				DSCliente dsCliente = new DSCliente();
				int cliente_ = (int) Double.parseDouble(JSONParteFabricacion.get("cliente_").value.toString());
				if (cliente_ > 0)
				{
					if (!dsCliente.existeCliente(cliente_)) {
						dsCliente.getClienteFromERP(cliente_);
					}
				}
				Cliente.cliente_= cliente_;
			}
			if (JSONParteFabricacion.has("vendedor_")) Vendedor.vendedor_= JSONParteFabricacion.get("vendedor_").value.toString();
			if (JSONParteFabricacion.has("almacen_origen_")) AlmacenOrigen.almacen_= JSONParteFabricacion.get("almacen_origen_").value.toString();
			if (JSONParteFabricacion.has("almacen_destino_")) AlmacenDestino.almacen_= JSONParteFabricacion.get("almacen_destino_").value.toString();
			
			// The date resets before the optional parse, so an input without "fecha" gives
			// FECHA_BLANCO, not the date already on the object.
			fecha = ERPMobile.FECHA_BLANCO;
			if (JSONParteFabricacion.has("fecha")) fecha = ERPMobile.datetimeFormat.parse(JSONParteFabricacion.get("fecha").value.toString());
			if (JSONParteFabricacion.has("referencia")) referencia = JSONParteFabricacion.get("referencia").value.toString();
			if (JSONParteFabricacion.has("observaciones")) observaciones = JSONParteFabricacion.get("observaciones").value.toString();
			if (JSONParteFabricacion.has("coste")) coste = Double.parseDouble(JSONParteFabricacion.get("coste").value.toString());
			if (JSONParteFabricacion.has("doc_tipo_")) iTipoDoc = (int) Double.parseDouble(JSONParteFabricacion.get("doc_tipo_").value.toString());
			if (JSONParteFabricacion.has("doc_serie_")) SerieDoc.serie_ = (int) Double.parseDouble(JSONParteFabricacion.get("doc_serie_").value.toString());
			if (JSONParteFabricacion.has("doc_numero_")) iNumeroDoc = (int) Double.parseDouble(JSONParteFabricacion.get("doc_numero_").value.toString());
			// Only "S", in any case and with surrounding spaces, sets true. Any other value, or a
			// missing key, leaves validado as it was.
			if (JSONParteFabricacion.has("validado")){ 
				if (JSONParteFabricacion.get("validado").value.toString().toUpperCase().trim().equals("S"))
					validado = true;
			}
			
			// A present array replaces the whole list; each element becomes a new TParteProceso
			// filled by its own JSON method.
			if (JSONParteFabricacion.has("partes_proceso")) {
				PartesProceso.clear();
				TJSONArray JSONPartesProceso = JSONParteFabricacion.getJSONArray("partes_proceso");
				
				for (int i = 0; i < JSONPartesProceso.size(); i++) {
					TParteProceso ParteProceso = new TParteProceso();
					TJSONObject JSONParteProceso = JSONPartesProceso.getAsJsonObject(i);
					ParteProceso.ParteProcesoFromJSONObject(JSONParteProceso);
					PartesProceso.add(ParteProceso);
				}
			 }
			// Tested with get(...) != null rather than has(...). When present, the finished lines
			// are rebuilt from scratch, as the process parts are above.
			if (JSONParteFabricacion.get("lineas_producto_terminado") != null) {
				lineasProductosTerminados.clear();
				TJSONArray JSONLineas = JSONParteFabricacion.getJSONArray("lineas_producto_terminado");
				
				for (int i = 0; i < JSONLineas.size(); i++) {
					TLineaDocumento LineaProductoTerminado = new TLineaDocumento();
					TJSONObject JSONLinea = JSONLineas.getAsJsonObject(i);
					LineaProductoTerminado.lineaProductoTerminadoFromJSONObject(JSONLinea);
					lineasProductosTerminados.add(LineaProductoTerminado);
				}
			 }
			
			if (JSONParteFabricacion.has("firma")) firma = Base64.decode(JSONParteFabricacion.getString("firma").toString());
			
			if (JSONParteFabricacion.has("fecha_firma")) fecha_firma = ERPMobile.datetimeFormat.parse(JSONParteFabricacion.getString("fecha_firma"));
			if (JSONParteFabricacion.has("id_terminal")) id_terminal = JSONParteFabricacion.getString("id_terminal");
			if (JSONParteFabricacion.has("tipo_firma")) tipo_firma = (int) Double.parseDouble(JSONParteFabricacion.get("tipo_firma").value.toString());
			
			// Both timestamps reset before their optional parse, as fecha does.
			timeupdate = ERPMobile.FECHA_BLANCO;
			timeupdate_erp = ERPMobile.FECHA_BLANCO;
			if (JSONParteFabricacion.has("timeupdate")) { 
				timeupdate = ERPMobile.datetimeFormat.parse(JSONParteFabricacion.get("timeupdate").value.toString());
			}
			if (JSONParteFabricacion.has("timeupdate_erp")) { 
				timeupdate_erp = ERPMobile.datetimeFormat.parse(JSONParteFabricacion.get("timeupdate_erp").value.toString());
			}
		}
		catch (Exception e){
			Log.e("ERPMobile", "Error en TParteFabricacion::ParteFabricacionFromJSONObject ", e);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Deletes this order through the datasource inside a transaction, which is marked successful
	 * only when the delete reports true. An exception shows a toast and returns false. Stock is
	 * not touched here.
	 */
	public boolean eliminarParteFabricacion(){
		boolean parteEliminado;
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		try {
			
			DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
			parteEliminado = dsParteFabricacion.deleteParteFabricacion(this);
		}
		catch (Exception e){
			parteEliminado = false;
			ERPMobile.mostrarToastDesdeThread("Error eliminando parte de fabricación: " + e.getMessage());
		}
		
		if (parteEliminado) ERPMobile.database.setTransactionSuccessful();
		ERPMobile.closeDB();
		return parteEliminado;
	}
	
	/**
	 * Resets the header totals, lets each process part recalculate its own totals, and adds each
	 * part's cost, rounded to 2 decimals, into the matching header total. Parts costing 12.50 and
	 * 7.25 give coste 19.75. The full total is then pushed to every finished line. Exceptions are
	 * only logged, so totals can be left partly summed.
	 */
	public void recalcularDocumento(){
		try{
			int iDigitosDecimales = ERPMobile.iDigitosDecimales;
			
			//Calculamos los totales del documento 
			coste = 0;
			coste_materiales = 0;
			coste_maquinaria = 0;
			coste_mano_obra = 0;
			coste_otros_items = 0;
			
			for (TParteProceso mParteProceso : PartesProceso) {
				// Must run before the part's costs are read; otherwise the sums would use that
				// part's old values.
				mParteProceso.recalcularTotales();
				
				coste = coste + ERPMobile.Redondear(mParteProceso.coste, 2);
				coste_materiales= coste_materiales + ERPMobile.Redondear(mParteProceso.coste_materiales, 2);
				coste_mano_obra= coste_mano_obra + ERPMobile.Redondear(mParteProceso.coste_mano_obra, 2);
				coste_maquinaria = coste_maquinaria + ERPMobile.Redondear(mParteProceso.coste_maquinaria, 2);
				coste_otros_items = coste_otros_items + ERPMobile.Redondear(mParteProceso.coste_otros_items, 2);
			}
			
			//Imputamos el coste a la líneas de productos terminados
			ArrayList<TLineaDocumento> mLineasProdTerminados = getLineasProductosTerminados();
			for (TLineaDocumento mLineaProdTerminado : mLineasProdTerminados) {
				// total_coste holds the whole cost, as the line editor sets it; recalcularCosteProdTerminado
				// applies imputacion_coste once. A cost of 200 with imputacion 25 and 1 unit gives coste 50.
				mLineaProdTerminado.total_coste = coste;
				mLineaProdTerminado.recalcularCosteProdTerminado();
			}
		}
		catch (Exception ex){
			Log.e("ERPMobile", "TParteFabricacion::recalcularDocumento", ex);
		}
	}
	
	/**
	 * In one transaction: take the next free number for the series, save the order under it, post
	 * stock if either warehouse is stockable, then advance the series counter. The transaction is
	 * marked successful only when every step returns true. A failed stock post therefore returns
	 * false and leaves the transaction unmarked.
	 */
	public boolean saveParteFabricacion(){
		boolean parteGuardado;
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		try {
			DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
			
            //Obtenemos la serie y número del parte
            int nDoc = dsParteFabricacion.siguienteNumDocumento(Serie.serie_);
            // Only numbers from 1 to 9999999 are accepted. Anything else, such as 0 or a negative
            // result from the datasource, aborts with a toast and no save.
            if (nDoc > 0 && nDoc <= 9999999) {
                // documento_ is set before the datasource save so that the stored rows carry the
                // new number.
                documento_ = nDoc;
                parteGuardado = dsParteFabricacion.saveParteFabricacion(this);
                
                //Si algún almacén es stockable realizamos la validación
                if (parteGuardado)
    			{
    				DSAlmacen dsAlmacen = new DSAlmacen();
    				boolean almacenOrigenStockable = dsAlmacen.esAlmacenStockable(getAlmacenOrigen().getAlmacen_());
    				boolean almacenDestinoStockable = dsAlmacen.esAlmacenStockable(getAlmacenDestino().getAlmacen_());
    				
    				if (almacenOrigenStockable || almacenDestinoStockable)
    					parteGuardado = validarAStock();
    					
    			}
                
                //Actualizamos los contadores de serie de partes
                if (parteGuardado) {
                	// The counter becomes the saved number plus one, so saving order 41 makes the
                	// next one 42. It is written to the "siguiente_fabricacion" preference and to
                	// the series row.
                	Serie.fabricacion_siguiente = documento_ + 1;    	

    	    		SharedPreferences.Editor editorPreferencias = ERPMobile.bdPrefs.edit();
    	    		
    	    		editorPreferencias.putString("siguiente_fabricacion", String.valueOf(Serie.fabricacion_siguiente));
    	    		editorPreferencias.commit();

                	DSSerie dsSerie = new DSSerie();
                	dsSerie.updateSiguienteDocumento(Serie);
	
        		}
            }
            else {
                parteGuardado = false;
                ERPMobile.mostrarToastDesdeThread("Parte fabricación no guardado. No se ha encontrado número para parte de fabricación libre, por favor revise los contadores de las series.");
            }
		}
		catch (Exception e){
			parteGuardado = false;
			Log.e("ERPMobile", "TParteFabricacion::saveParteFabricacion", e);
			ERPMobile.mostrarToastDesdeThread("Error guardando parte de fabricación: " + e.getMessage());
		}
		
		if (parteGuardado) ERPMobile.database.setTransactionSuccessful();
		ERPMobile.closeDB();
		return parteGuardado;
	}
	
	/**
	 * Updates the stored order, passing bUpdateTipo on to the datasource. Stock is posted again
	 * only when bDesvalidadoStock is true and at least one warehouse is stockable; with the flag
	 * false, stock is left alone. Same transaction and toast handling as saveParteFabricacion.
	 */
	public boolean updateParteFabricacion(int iTipoOriginal_, boolean bUpdateTipo, boolean bDesvalidadoStock){
		boolean parteActualizado;
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		try {
			
			DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
			
			DSAlmacen dsAlmacen = new DSAlmacen();
			boolean almacenOrigenStockable = dsAlmacen.esAlmacenStockable(AlmacenOrigen.almacen_);
			boolean almacenDestinoStockable = dsAlmacen.esAlmacenStockable(AlmacenDestino.almacen_);
			
			parteActualizado = dsParteFabricacion.updateParteFabricacion(this, bUpdateTipo);
			if (parteActualizado && (almacenOrigenStockable || almacenDestinoStockable)) {
				if (bDesvalidadoStock) {
					parteActualizado = validarAStock();
				}
			}
		}
		catch (Exception e){
			parteActualizado = false;
			Log.e("ERPMobile", "TParteFabricacion::updateParteFabricacion", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando parte de fabricación: " + e.getMessage());
		}
		
		if (parteActualizado) ERPMobile.database.setTransactionSuccessful();
		ERPMobile.closeDB();
		return parteActualizado;
	}
	
	/**
	 * Posts the stock for this order. Each material line whose article affects stock is posted at
	 * the source warehouse with +cantidad, and each such finished line at the destination
	 * warehouse with -cantidad. A material line of 3 calls updateStock(origen, article, -1, 3),
	 * and a finished line of 2 with a selected breakdown calls it with that breakdown and -2. A
	 * failed line does not stop the loop; the method then returns false. It opens no connection or
	 * transaction, so it must run inside the caller's.
	 */
	public boolean validarAStock(){
		boolean validarStockCorrecto;
		try {
			validarStockCorrecto = true;
			DSStock dsStock = new DSStock();
			
			// Only material lines move stock; labour, machinery and other lines are left out.
			ArrayList<TLineaParteProceso> mLineasProceso = getTodasLineasMateriales();
			for (Iterator<TLineaParteProceso> iterLineas = mLineasProceso.iterator(); iterLineas.hasNext();){
				TLineaParteProceso Linea = iterLineas.next();

				boolean validarLinea = true;
				if (Linea.getArticulo().isAfecta_stock()) {
					DSAlmacen dsAlmacen = new DSAlmacen();
					// Whether the warehouse is stockable is checked again for each line; the
					// answer is the same for every line of one order.
					boolean bStockable = dsAlmacen.esAlmacenStockable(getAlmacenOrigen().getAlmacen_());
					if (bStockable) {
						if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
							// A selected breakdown passes its id; without one, -1 is passed as the
							// breakdown.
							validarLinea = dsStock.updateStock(getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getCantidad());
						}
						else {
							validarLinea = dsStock.updateStock(getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getCantidad());
						}
					}
			    }
				
				if (!validarLinea) validarStockCorrecto = false;
			}
			
			
			ArrayList<TLineaDocumento> mLineasProdTerminados = lineasProductosTerminados;
			for (Iterator<TLineaDocumento> iterLineasTerm = mLineasProdTerminados.iterator(); iterLineasTerm.hasNext();){
				TLineaDocumento Linea = iterLineasTerm.next();

				boolean validarLinea = true;
				if (Linea.getArticulo().isAfecta_stock()) {
					DSAlmacen dsAlmacen = new DSAlmacen();
					boolean bStockable = dsAlmacen.esAlmacenStockable(getAlmacenDestino().getAlmacen_());
					if (bStockable) {
						if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
							validarLinea = dsStock.updateStock(getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getCantidad() * -1);
						}
						else {
							validarLinea = dsStock.updateStock(getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getCantidad() * -1);
						}
					}
			    }
				
				if (!validarLinea) validarStockCorrecto = false;
			}
		}
		catch (Exception ex){
			validarStockCorrecto = false;
			Log.e("ERPMobile", "TParteFabricacion::validarAStock", ex);
			ERPMobile.mostrarToastDesdeThread("Error validando stock: " + ex.getMessage());
		}
		return validarStockCorrecto;
	}
	
	/**
	 * Mirrors validarAStock with every sign flipped: materials get -cantidad at the source and
	 * finished lines get +cantidad at the destination. Run on the same lines after validarAStock,
	 * it cancels those moves. Failure and connection handling are the same as in validarAStock.
	 */
	public boolean desvalidarAStock(){
		boolean desvalidarStockCorrecto;
		try{
			desvalidarStockCorrecto = true;
			DSStock dsStock = new DSStock();
			
			ArrayList<TLineaParteProceso> mLineasProceso = getTodasLineasMateriales();
			for (Iterator<TLineaParteProceso> iterLineas = mLineasProceso.iterator(); iterLineas.hasNext();){
				TLineaParteProceso Linea = iterLineas.next();
				
				boolean validarLinea = true;
				if (Linea.getArticulo().isAfecta_stock()) {
					
					DSAlmacen dsAlmacen = new DSAlmacen();
					boolean bStockable = dsAlmacen.esAlmacenStockable(getAlmacenOrigen().getAlmacen_());
					if (bStockable) {
						if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
							validarLinea = dsStock.updateStock(getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getCantidad() * -1);
						}
						else {
							validarLinea = dsStock.updateStock(getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getCantidad() * -1);
						}
					}
				}
				
				if (!validarLinea) desvalidarStockCorrecto= false;
			}
			
			
			ArrayList<TLineaDocumento> mLineasProdTerminados = lineasProductosTerminados;
			for (Iterator<TLineaDocumento> iterLineasTerm = mLineasProdTerminados.iterator(); iterLineasTerm.hasNext();){
				TLineaDocumento Linea = iterLineasTerm.next();

				boolean validarLinea = true;
				if (Linea.getArticulo().isAfecta_stock()) {
					DSAlmacen dsAlmacen = new DSAlmacen();
					boolean bStockable = dsAlmacen.esAlmacenStockable(getAlmacenDestino().getAlmacen_());
					if (bStockable) {
						if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
							validarLinea = dsStock.updateStock(getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getCantidad());
						}
						else {
							validarLinea = dsStock.updateStock(getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getCantidad());
						}
					}
				}
				
				if (!validarLinea)  desvalidarStockCorrecto= false;
			}
		}
		catch (Exception ex){
			desvalidarStockCorrecto = false;
			Log.e("ERPMobile", "TOrdenReparacion::desvalidarAStock", ex);
			ERPMobile.mostrarToastDesdeThread("Error desvalidando stock: " + ex.getMessage());
		}
		return desvalidarStockCorrecto;
	}
	/**
	 * Builds a new flat list over all process parts, in part order: materials, then labour, then
	 * machinery, then other items. The list is new, but the line objects are the parts' own. If an
	 * error occurs, it is logged and the lines gathered so far are returned.
	 */
	public ArrayList<TLineaParteProceso> getTodasLineas(){
		ArrayList<TLineaParteProceso> mLineasProceso = new ArrayList<TLineaParteProceso>();
		try{
			
			for (TParteProceso mParteProceso : PartesProceso) {
				ArrayList<TLineaParteProceso> mLineasMateriales = mParteProceso.getLineasMateriales();
				ArrayList<TLineaParteProceso> mLineasManoObra = mParteProceso.getLineasManoObra();
				ArrayList<TLineaParteProceso> mLineasMaquinaria = mParteProceso.getLineasMaquinaria();
				ArrayList<TLineaParteProceso> mLineasOtrosItems = mParteProceso.getLineasOtrosItems();
				
				mLineasProceso.addAll(mLineasMateriales);
				mLineasProceso.addAll(mLineasManoObra);
				mLineasProceso.addAll(mLineasMaquinaria);
				mLineasProceso.addAll(mLineasOtrosItems);
			}
		}
		catch (Exception ex){
			Log.e("ERPMobile", "TParteFabricacion::getTodasLineas", ex);
		}
		return mLineasProceso;
	}
	/**
	 * Same walk as getTodasLineas but material lines only; the stock methods use it.
	 */
	public ArrayList<TLineaParteProceso> getTodasLineasMateriales(){
		ArrayList<TLineaParteProceso> mLineasProceso = new ArrayList<TLineaParteProceso>();
		try{
			for (TParteProceso mParteProceso : PartesProceso) {
				ArrayList<TLineaParteProceso> mLineasMateriales = mParteProceso.getLineasMateriales();
				
				mLineasProceso.addAll(mLineasMateriales);
			}
		}
		catch (Exception ex){
			Log.e("ERPMobile", "TParteFabricacion::getTodasLineasMateriales", ex);
		}
		return mLineasProceso;
	}
	
	public int getTipo_() {
		return tipo_;
	}

	public void setTipo_(int tipo_) {
		this.tipo_ = tipo_;
	}
	public TSerie getSerie() {
		return Serie;
	}
	public void setSerie(TSerie serie) {
		Serie = serie;
	}

	public int getDocumento_() {
		return documento_;
	}

	public void setDocumento_(int documento_) {
		this.documento_ = documento_;
	}

	public TAlmacen getAlmacenOrigen() {
		return AlmacenOrigen;
	}

	public void setAlmacenOrigen(TAlmacen almacenOrigen) {
		AlmacenOrigen = almacenOrigen;
	}

	public TAlmacen getAlmacenDestino() {
		return AlmacenDestino;
	}

	public void setAlmacenDestino(TAlmacen almacenDestino) {
		AlmacenDestino = almacenDestino;
	}

	public TCliente getCliente() {
		return Cliente;
	}

	public void setCliente(TCliente cliente) {
		Cliente = cliente;
	}
	
	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public TVendedor getVendedor() {
		return Vendedor;
	}

	public void setVendedor(TVendedor vendedor) {
		Vendedor = vendedor;
	}
		
	public double getCoste() {
		return coste;
	}

	public void setCoste(double coste) {
		this.coste = coste;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public int getiTipoDoc() {
		return iTipoDoc;
	}

	public void setiTipoDoc(int iTipoDoc) {
		this.iTipoDoc = iTipoDoc;
	}

	public TSerie getSerieDoc() {
		return SerieDoc;
	}

	public void setSerieDoc(TSerie serieDoc) {
		SerieDoc = serieDoc;
	}

	public int getiNumeroDoc() {
		return iNumeroDoc;
	}

	public void setiNumeroDoc(int iNumeroDoc) {
		this.iNumeroDoc = iNumeroDoc;
	}

	/**
	 * Returns the live list. recalcularDocumento and aplicarFormulaFabricacion change lines
	 * through it, and the formula method adds to it.
	 */
	public ArrayList<TLineaDocumento> getLineasProductosTerminados() {
		return lineasProductosTerminados;
	}

	public void setLineasProductosTerminados(
			ArrayList<TLineaDocumento> lineasProductosTerminados) {
		this.lineasProductosTerminados = lineasProductosTerminados;
	}

	public ArrayList<TParteProceso> getPartesProceso() {
		return PartesProceso;
	}

	/**
	 * Replaces the list reference; aplicarFormulaFabricacion uses this to adopt the formula's own
	 * list.
	 */
	public void setPartesProceso(ArrayList<TParteProceso> partesProceso) {
		PartesProceso = partesProceso;
	}

	public byte[] getFirma() {
		return firma;
	}

	public void setFirma(byte[] firma) {
		this.firma = firma;
	}

	public Date getFecha_firma() {
		return fecha_firma;
	}

	public void setFecha_firma(Date fecha_firma) {
		this.fecha_firma = fecha_firma;
	}

	public String getId_terminal() {
		return id_terminal;
	}

	public void setId_terminal(String id_terminal) {
		this.id_terminal = id_terminal;
	}

	public int getTipo_firma() {
		return tipo_firma;
	}

	public void setTipo_firma(int tipo_firma) {
		this.tipo_firma = tipo_firma;
	}

	public boolean isValidado() {
		return validado;
	}

	public void setValidado(boolean validado) {
		this.validado = validado;
	}

	/**
	 * Recomputed on every call. It is true only when the linked series is positive and the linked
	 * number is positive: series 3 with number 15 gives true, and the default number -1 gives
	 * false.
	 */
	public boolean isAlbaranado() {
		albaranado = false;
		if (SerieDoc!= null)
			if (SerieDoc.getSerie_()>0 && iNumeroDoc>0) albaranado = true;
		
		return albaranado;
	}

	public Date getTimeupdate() {
		return timeupdate;
	}

	public void setTimeupdate(Date timeupdate) {
		this.timeupdate = timeupdate;
	}

	public Date getTimeupdate_erp() {
		return timeupdate_erp;
	}

	public void setTimeupdate_erp(Date timeupdate_erp) {
		this.timeupdate_erp = timeupdate_erp;
	}

	public double getCoste_materiales() {
		return coste_materiales;
	}

	public void setCoste_materiales(double coste_materiales) {
		this.coste_materiales = coste_materiales;
	}

	public double getCoste_mano_obra() {
		return coste_mano_obra;
	}

	public void setCoste_mano_obra(double coste_mano_obra) {
		this.coste_mano_obra = coste_mano_obra;
	}

	public double getCoste_maquinaria() {
		return coste_maquinaria;
	}

	public void setCoste_maquinaria(double coste_maquinaria) {
		this.coste_maquinaria = coste_maquinaria;
	}

	public double getCoste_otros_items() {
		return coste_otros_items;
	}

	public void setCoste_otros_items(double coste_otros_items) {
		this.coste_otros_items = coste_otros_items;
	}
	
	/**
	 * Prints on the first connected Bixolon printer object, checked in order; the second is used
	 * only when the first is null or disconnected. For a signed order, the customer's contact 0 is
	 * loaded inside a read connection and handed to the printer before printing. Any exception is
	 * caught and ignored, so a failed print shows no message.
	 */
	public void impresionMovil(String sFormato)
	{
		try
		{
			if (ERPMobile.ImpresionBixolonBT!=null && ERPMobile.ImpresionBixolonBT.conectado)
			{
				ERPMobile.ImpresionBixolonBT.init();
				TContacto Contacto = new TContacto();
				
				if (getFirma() != null){
					ERPMobile.openDBRead();
					DSContacto dsContacto = new DSContacto();
					Contacto = dsContacto.loadContacto(this.Cliente.getCliente_(), 0);					
					ERPMobile.ImpresionBixolonBT.setContactoFirma(Contacto);
					ERPMobile.closeDB();
				}
				
				ERPMobile.ImpresionBixolonBT.ImprimirParteFabricacion(this, sFormato);
			} 
			else if (ERPMobile.ImpresionBixolonBT_V2!=null && ERPMobile.ImpresionBixolonBT_V2.conectado)
			{
				ERPMobile.ImpresionBixolonBT_V2.init();
				TContacto Contacto = new TContacto();
				
				if (getFirma() != null){
					ERPMobile.openDBRead();
					DSContacto dsContacto = new DSContacto();
					Contacto = dsContacto.loadContacto(this.Cliente.getCliente_(), 0);					
					ERPMobile.ImpresionBixolonBT_V2.setContactoFirma(Contacto);
					ERPMobile.closeDB();
				}
				
				ERPMobile.ImpresionBixolonBT_V2.ImprimirParteFabricacion(this, sFormato);
			}
		}
		catch(Exception e)
		{
			
		}
	}	
	
	
	public void aplicarFormulaFabricacion(TLineaDocumento tLineaProductoTerminado, TFormulaFabricacion tFormulaFabricacion)
	{
		double dPorcentajeAplicar = 1;
		
		try
		{
			//Primero le aplicamos el porcentaje a los productos terminados:
			for(TLineaDocumento tLineaProductoTerminadoFormula : tFormulaFabricacion.getLineasProductosTerminados())
			{
				//Vemos en la fórmula que tenga el mismo código de producto terminado y aplicamos su porcentaje a los demás
				//sin modificar la cantidad del principal.
				if (tLineaProductoTerminadoFormula.getArticulo().getArticulo_().equalsIgnoreCase(tLineaProductoTerminado.getArticulo().getArticulo_()))
				{
					// If the formula lists the article more than once, the line is appended once
					// per match and the last match sets the ratio.
					dPorcentajeAplicar = tLineaProductoTerminado.getCantidad() / tLineaProductoTerminadoFormula.getCantidad();
					
					tLineaProductoTerminado.setImputacion_coste(tLineaProductoTerminadoFormula.getImputacion_coste());
					
					tLineaProductoTerminado.setTipo_formula(1);
					tLineaProductoTerminado.setSerie_formula(tFormulaFabricacion.getSerie().getSerie_());
					tLineaProductoTerminado.setNumero_formula(tFormulaFabricacion.getDocumento_());
					tLineaProductoTerminado.setNum_lin_formula(tLineaProductoTerminadoFormula.getNum_linea_());
					
					getLineasProductosTerminados().add(tLineaProductoTerminado);
				}
			}
			
			for(TLineaDocumento tLineaProductoTerminadoFormula : tFormulaFabricacion.getLineasProductosTerminados())
			{
				//Aplicamos el porcentaje de cantidades a los demás productos terminados.
				if (!tLineaProductoTerminadoFormula.getArticulo().getArticulo_().equalsIgnoreCase(tLineaProductoTerminado.getArticulo().getArticulo_()))
				{
					// The formula's own line objects are scaled, given this order's series and
					// document, and appended. Their num_linea_ becomes the list size at that
					// moment, so they take consecutive numbers after the existing lines.
					tLineaProductoTerminadoFormula.setCantidad(tLineaProductoTerminadoFormula.getCantidad() * dPorcentajeAplicar);

					tLineaProductoTerminadoFormula.setSerie(tLineaProductoTerminado.getSerie());
					tLineaProductoTerminadoFormula.setDocumento_(tLineaProductoTerminado.getDocumento_());
					// Keeps the formula's line number as a reference before num_linea_ is
					// overwritten on the next line.
					tLineaProductoTerminadoFormula.setNum_lin_formula(tLineaProductoTerminadoFormula.getNum_linea_());
					tLineaProductoTerminadoFormula.setNum_linea_(getLineasProductosTerminados().size());
					
					tLineaProductoTerminadoFormula.setTipo_formula(1);
					tLineaProductoTerminadoFormula.setSerie_formula(tFormulaFabricacion.getSerie().getSerie_());
					tLineaProductoTerminadoFormula.setNumero_formula(tFormulaFabricacion.getDocumento_());
					
					getLineasProductosTerminados().add(tLineaProductoTerminadoFormula);
				}
			}
						
			//Luego a las líneas de fabricación
			for(TParteProceso tParteProceso : tFormulaFabricacion.getPartesProceso())
			{
				tParteProceso.setParteFabricacion(this);
				
				for(TLineaParteProceso tLineaParteProceso : tParteProceso.getTodasLineas())
				{
					//Le aplicamos el porcentaje a las líneas
					if (dPorcentajeAplicar > 1)
					{
						tLineaParteProceso.setCantidad(tLineaParteProceso.getCantidad() * dPorcentajeAplicar);
					}
					else
					{
						//Si baja la cantidad solo la bajamos en las líneas de tipo 1.
						if (tLineaParteProceso.getTipo_linea_() == 1)
						{
							tLineaParteProceso.setCantidad(tLineaParteProceso.getCantidad() * dPorcentajeAplicar);
						}
					}
					
					// Process lines are marked with formula type 0 and finished lines with type 1.
					tLineaParteProceso.setTipo_formula(0);;
					tLineaParteProceso.setSerie_formula(tFormulaFabricacion.getSerie().getSerie_());
					tLineaParteProceso.setNumero_formula(tFormulaFabricacion.getDocumento_());
					tLineaParteProceso.setNum_lin_formula(tLineaParteProceso.getNum_linea_());
					
					//Forzamos el almacén de origen del parte.
					tLineaParteProceso.setAlmacen(this.AlmacenOrigen);
					tLineaParteProceso.setParteProceso(tParteProceso);
				}
			}
			
			//Asignamos los partes de proceso de la fórmula al parte actual.
			this.setPartesProceso(tFormulaFabricacion.getPartesProceso());
		}
		catch (Exception e){
			Log.e("ERPMobile", "TParteFabricacion::aplicarFormulaFabricacion", e);
		}
	}

}

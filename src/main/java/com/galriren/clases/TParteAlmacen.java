/*
 * Holds a warehouse document (a header plus its lines), converts it to and from TJSONObject, and
 * stores it through DSParteAlmacen. When the document is saved, updated or deleted, its effect on
 * stock is also applied or reversed through DSStock. Each of those three operations opens a write
 * connection, begins one transaction, and marks the transaction successful only if every step
 * returned true, then closes the database. The validar/desvalidar methods come in mirror pairs
 * that send the same quantities with opposite signs. An update therefore reverses the stored
 * version's effect and then applies the new one.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSParteAlmacen;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSStock;
import com.galriren.datasources.DSVendedor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TParteAlmacen {

	/**
	 * Starts at -1. Only 70 and 71 trigger stock movements on save, update and delete; any other
	 * value is saved without touching stock.
	 */
	int tipo_;
	TSerie Serie;
	/**
	 * Stays -1 until saveParteAlmacen assigns the next free number for this tipo_ and serie.
	 */
	int documento_;
	/**
	 * Every stock method updates the origin warehouse; only the transfer methods also touch
	 * AlmacenDestino.
	 */
	TAlmacen AlmacenOrigen;
	TAlmacen AlmacenDestino;
	Date fecha;
	TVendedor Vendedor;
	String referencia;
	/**
	 * coste and valor are not kept in sync automatically; they change only when
	 * recalcularParteAlmacen runs or a value is set directly.
	 */
	double coste;
	double valor;
	String observaciones;
	ArrayList<TLineaDocumento> lineas;
	
	/**
	 * Fills every reference with an empty object rather than null, so code like
	 * parteAlmacenFromJSONObject can write into getSerie() or getAlmacenOrigen() without null
	 * checks.
	 */
	public TParteAlmacen(){
		setTipo_(-1);
		setSerie(new TSerie());
		setDocumento_(-1);
		setAlmacenOrigen(new TAlmacen());
		setAlmacenDestino(new TAlmacen());
		setFecha(new Date());
		setVendedor(new TVendedor());
		setReferencia("");
		setCoste(0.0);
		setValor(0.0);
		setObservaciones("");
		setLineas(new ArrayList<TLineaDocumento>());
	}
	
	/**
	 * this() runs first, then the serie, warehouses and seller placeholders are replaced with
	 * records loaded over a read connection. The connection is closed before returning.
	 */
	public TParteAlmacen(int tipo_, int serie_, int documento_, String vendedor_, String almacenOrigen_, String almacenDestino_){
		this();
		
		ERPMobile.openDBRead();
		
		DSSerie dsSerie = new DSSerie();
		setSerie(dsSerie.loadSerie(serie_));
		
		setTipo_(tipo_);
		setDocumento_(documento_);
		
		DSAlmacen dsAlmacen = new DSAlmacen();
		setAlmacenOrigen(dsAlmacen.loadAlmacen(almacenOrigen_));
		setAlmacenDestino(dsAlmacen.loadAlmacen(almacenDestino_));
		
		DSVendedor dsVendedor = new DSVendedor();
		this.setVendedor(dsVendedor.loadVendedor(vendedor_));
		ERPMobile.closeDB();
	}
	
	
	/**
	 * Any failure is rethrown as a plain Exception carrying only the original message.
	 */
	public TJSONObject parteAlmacenToJSONObject() throws Exception {

		String date;
		TJSONObject JSONDocumento = new TJSONObject();
		TJSONArray JSONLineasDocumento = new TJSONArray();
		try {
			JSONDocumento.addPairs("documento_", getDocumento_());
			JSONDocumento.addPairs("serie_", getSerie().getSerie_());
			JSONDocumento.addPairs("tipo_", getTipo_());
			JSONDocumento.addPairs("almacen_origen_", getAlmacenOrigen().getAlmacen_());
			JSONDocumento.addPairs("almacen_destino_", getAlmacenDestino().getAlmacen_());
			JSONDocumento.addPairs("vendedor_", getVendedor().getVendedor_());

			// Uses the same ERPMobile.datetimeFormat that parteAlmacenFromJSONObject parses with,
			// so a date survives a round trip at that format's precision.
			date = ERPMobile.datetimeFormat.format(getFecha());
			JSONDocumento.addPairs("fecha", date);
			
			JSONDocumento.addPairs("referencia", getReferencia());
			JSONDocumento.addPairs("coste", getCoste());
			JSONDocumento.addPairs("valor", getValor());
			JSONDocumento.addPairs("observaciones", getObservaciones());

			Iterator<TLineaDocumento> iter = getLineas().iterator();
			
			while (iter.hasNext()){
				TLineaDocumento lineaDocumento = iter.next();

				TJSONObject JSONLinea = new TJSONObject();
				// The new TJSONObject made on the previous line is discarded; the line's own
				// serializer supplies the object that is added.
				JSONLinea = lineaDocumento.lineaDocumentoToJSONObject();
				JSONLineasDocumento.add(JSONLinea);
			}
			JSONDocumento.addPairs("lineas_documento", JSONLineasDocumento);

			return JSONDocumento;

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	
	
	/**
	 * Only keys present in the JSON overwrite fields; absent keys keep their current values.
	 * Integer keys are parsed through Double.valueOf(...).intValue(), so 12, "12.0" and "12.7" all
	 * become 12.
	 */
	public void parteAlmacenFromJSONObject(TJSONObject JSONDocumento) throws Exception{
		
		try {
			if (JSONDocumento.get("serie_") != null){
				getSerie().setSerie_(Double.valueOf(JSONDocumento.get("serie_").value.toString()).intValue());
			}
			if (JSONDocumento.get("documento_") != null){
				this.setDocumento_(Double.valueOf(JSONDocumento.get("documento_").value.toString()).intValue());
			}
			if (JSONDocumento.get("tipo_") != null){
				this.setTipo_(Double.valueOf(JSONDocumento.get("tipo_").value.toString()).intValue());
			}
			if (JSONDocumento.get("almacen_origen_") != null){
				this.getAlmacenOrigen().setAlmacen_(JSONDocumento.getString("almacen_origen_"));
			}
			if (JSONDocumento.get("almacen_destino_") != null){
				this.getAlmacenDestino().setAlmacen_(JSONDocumento.getString("almacen_destino_"));
			}
			if (JSONDocumento.get("fecha") != null){
				setFecha(ERPMobile.datetimeFormat.parse(JSONDocumento.getString("fecha")));
			}
			if (JSONDocumento.get("vendedor_") != null){
				this.getVendedor().setVendedor_(JSONDocumento.get("vendedor_").value.toString());
			}
			if (JSONDocumento.get("referencia") != null){
				this.setReferencia(JSONDocumento.getString("referencia"));
			}
			if (JSONDocumento.get("coste") != null){
				this.setCoste(Double.valueOf(JSONDocumento.get("coste").value.toString()));
			}
			if (JSONDocumento.get("valor") != null){
				this.setValor(Double.valueOf(JSONDocumento.get("valor").value.toString()));
			}
			if (JSONDocumento.get("observaciones") != null){
				this.setObservaciones(JSONDocumento.getString("observaciones"));
			}

			// When the key is present, the current lines are cleared and rebuilt, not merged; when
			// it is absent, the existing lines stay.
			if (JSONDocumento.get("lineas_documento") != null){
				this.lineas.clear();
				TJSONArray JSONLineas = JSONDocumento.getJSONArray("lineas_documento");
				for (int i = 0; i < JSONLineas.size(); i++) {
					
					TLineaDocumento LineaDocumento = new TLineaDocumento();
					TJSONObject JSONLinea = JSONLineas.getAsJsonObject(i);
					LineaDocumento.lineaDocumentoFromJSONObject(JSONLinea);
					lineas.add(LineaDocumento);
				}
			}
		} catch (Exception e) {
			// Logs the full exception, then rethrows with the message only.
			Log.e("ERPMobile", "Error en TParteAlmacen::ParteAlmacenFromJSONObject ", e);
			throw new Exception(e.getMessage());
		}
	}
	
	
	
	/**
	 * The document number is fetched and the record inserted inside the same transaction as the
	 * stock update. A stock failure therefore leaves the transaction unmarked along with the
	 * insert.
	 */
	public boolean saveParteAlmacen(){
		boolean ok;

		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();

		try {
			DSParteAlmacen dsParteAlmacen = new DSParteAlmacen();
			int nDoc;
			nDoc = dsParteAlmacen.siguienteNumParteAlmacen(getTipo_(),getSerie().getSerie_());
			// Accepts numbers from 1 to 9999999. For example, nDoc 0 (or 10000000) skips saving,
			// shows a toast and returns false.
			if (nDoc > 0 && nDoc <= 9999999) {
				this.setDocumento_(nDoc);
				ok = dsParteAlmacen.saveParteAlmacen(this);
				
				// Stock is applied only after the header and lines were written successfully.
				if (ok){
					// 70: transferencia, 71: inventario
					switch (this.getTipo_()){
					case 70:
						ok = validarTransferenciaAStock();
						break;
					case 71:
						ok = validarInventarioAStock();
						break;
					}
				}

			} else {
				ok = false;
				ERPMobile.mostrarToastDesdeThread("Parte de almacen no guardado. No se ha encontrado número de parte de documento libre.");
			}
		} catch (Exception e) {
			ok = false;
			ERPMobile.mostrarToastDesdeThread("Error guardando parte almacen: " + e.getMessage());
		}

		// Reached with ok false after any failure, caught exception or invalid number, so
		// setTransactionSuccessful is skipped in every failure path.
		if (ok) {
			ERPMobile.database.setTransactionSuccessful();
		}

		ERPMobile.closeDB();

		return ok;
	}
	
	
	/**
	 * ok starts false and is set only by the 70 and 71 branches. For any other tipo_, the record
	 * is not updated and the method returns false.
	 */
	public boolean updateParteAlmacen(){
		boolean ok = false;

		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		try {

			DSParteAlmacen dsParteAlmacen = new DSParteAlmacen();
			
			// Loaded before updating, so its lines describe the stock effect that is currently
			// applied and must be undone.
			TParteAlmacen parteAntiguo = dsParteAlmacen.loadParteAlmacen(this.getTipo_(), this.getSerie().getSerie_(), this.getDocumento_());
			
			// Se deshace el stock del parte guardado antes de aplicar el nuevo
			switch (this.getTipo_()){
			case 70:
				ok = parteAntiguo.desvalidarTransferenciaAStock();
				break;
			case 71:
				ok = parteAntiguo.desvalidarInventarioAStock();
				break;
			}
			
			// The new version is written only if the old stock effect was reversed without error.
			if (ok){
				ok = dsParteAlmacen.updateParteAlmacen(this);	
			}
			
			if (ok){
				switch (this.getTipo_()){
					case 70:
						ok = validarTransferenciaAStock();
						break;
					case 71:
						ok = validarInventarioAStock();
						break;
				}
			}

		} catch (Exception e) {
			ok = false;
			ERPMobile.mostrarToastDesdeThread("Error actualizando parte de almacén: " + e.getMessage());
		}
		
		if (ok) {
			ERPMobile.database.setTransactionSuccessful();
		}

		ERPMobile.closeDB();
		
		return ok;
	}

	
	/**
	 * Deletes the record first, then reverses its stock effect with this object's lines. Those
	 * lines are assumed to match what was stored.
	 */
	public boolean eliminarParteAlmacen() {
		boolean ok;

		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();

		try {
			DSParteAlmacen dsParteAlmacen = new DSParteAlmacen();

			ok = dsParteAlmacen.deleteParteAlmacen(this);

			if (ok){
				switch (this.getTipo_()){
				case 70:
					ok = desvalidarTransferenciaAStock();
					break;
				case 71:
					ok = desvalidarInventarioAStock();
					break;
				}				
			}
		} catch (Exception e) {
			ok = false;
			ERPMobile.mostrarToastDesdeThread("Error eliminando parte de almacén: " + e.getMessage());
		}

		if (ok) {
			ERPMobile.database.setTransactionSuccessful();
		}

		ERPMobile.closeDB();

		return ok;
	}
	
	
	/**
	 * Resets both totals and sums line getTotal_coste into coste and getTotal into valor. For
	 * example, two lines costing 2.5 and 4 give coste 6.5. With no lines, both totals are 0.
	 */
	public void recalcularParteAlmacen(){
		Iterator<TLineaDocumento> iter = this.getLineas().iterator();
		
		this.setCoste(0f);
		this.setValor(0f);
		
		while (iter.hasNext()) {
			TLineaDocumento lineaDocumento = iter.next();

			this.setCoste(this.getCoste() + lineaDocumento.getTotal_coste());
			this.setValor(this.getValor() + lineaDocumento.getTotal());
		}
	}
	
	
	/**
	 * Adds each line's cantidad to the origin warehouse. A desglose of -1 is passed when the
	 * article has no selected breakdown. Processing continues after a failed line, but the result
	 * is false if any line failed.
	 */
	public boolean validarInventarioAStock(){
		boolean ok = true;
		
		try{
			DSStock dsStock = new DSStock();
			
			Iterator<TLineaDocumento> iterLineas = this.getLineas().iterator();
			
			while (iterLineas.hasNext()) {
				TLineaDocumento Linea = iterLineas.next();
				
				boolean okAux;
				
				if (Linea.getArticulo().getDesgloseSeleccionado() != null){
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getCantidad());
				}else{
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getCantidad());					
				}

				if (!okAux){
					ok = false;
				}
			}
		}
		catch (Exception e){
			ok = false;
			ERPMobile.mostrarToastDesdeThread("Error validando stock de inventario: " + e.getMessage());
		}
		
		return ok;
	}
	
	
	/**
	 * For each line, adds getStock_final to the origin warehouse and the negated value to the
	 * destination. For example, stock_final 5 gives origin +5 and destination -5. The destination
	 * is updated only if that line's origin update succeeded.
	 */
	public boolean validarTransferenciaAStock(){
		boolean ok = true;
		
		try{
			DSStock dsStock = new DSStock();
			
			Iterator<TLineaDocumento> iterLineas = this.getLineas().iterator();
			
			while (iterLineas.hasNext()) {
				TLineaDocumento Linea = iterLineas.next();
				
				boolean okAux;
				
				if (Linea.getArticulo().getDesgloseSeleccionado() != null){
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getStock_final());
					if (okAux){
						okAux = dsStock.updateStock(this.getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), (Linea.getStock_final() * -1));
					}
				}else{
					// Same two-step movement as above, with desglose -1 for articles without a
					// selected breakdown.
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getStock_final());	
					if (okAux){
						okAux = dsStock.updateStock(this.getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, (Linea.getStock_final() * -1));
					}
				}

				if (!okAux){
					ok = false;
				}
				
			}
		}
		catch (Exception e){
			ok = false;
			ERPMobile.mostrarToastDesdeThread("Error validando stock de transferencia: " + e.getMessage());
		}
		
		return ok;
	}
	
	
	/**
	 * Exact inverse of validarInventarioAStock: each cantidad is negated, so a line of 3 becomes
	 * -3 on the origin warehouse.
	 */
	public boolean desvalidarInventarioAStock(){
		boolean ok = true;
		
		try{
			DSStock dsStock = new DSStock();
			
			Iterator<TLineaDocumento> iterLineas = this.getLineas().iterator();
			
			while (iterLineas.hasNext()) {
				TLineaDocumento Linea = iterLineas.next();

				boolean okAux;
				
				if (Linea.getArticulo().getDesgloseSeleccionado() != null){
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), (Linea.getCantidad() * -1));
				}else{
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, (Linea.getCantidad() * -1));					
				}
				
				if (!okAux){
					ok = false;
				}
				
			}
		}
		catch (Exception e){
			ok = false;
			ERPMobile.mostrarToastDesdeThread("Error desvalidando stock de inventario: " + e.getMessage());
		}
		
		return ok;
	}
	
	
	/**
	 * Exact inverse of validarTransferenciaAStock. For stock_final 5, the origin gets -5 and the
	 * destination +5, cancelling the earlier movement.
	 */
	public boolean desvalidarTransferenciaAStock(){
		boolean ok = true;
		
		try{
			DSStock dsStock = new DSStock();
			
			Iterator<TLineaDocumento> iterLineas = this.getLineas().iterator();
			
			while (iterLineas.hasNext()) {
				TLineaDocumento Linea = iterLineas.next();
				
				boolean okAux;
				
				if (Linea.getArticulo().getDesgloseSeleccionado() != null){
					// As in the forward method, the destination is changed only when the origin
					// update for that line succeeded.
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), (Linea.getStock_final() * -1));
					if (okAux){
						okAux = dsStock.updateStock(this.getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getStock_final());
					}
				}else{
					okAux = dsStock.updateStock(this.getAlmacenOrigen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, (Linea.getStock_final() * -1));	
					if (okAux){
						okAux = dsStock.updateStock(this.getAlmacenDestino().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getStock_final());
					}
				}
				
				if (!okAux){
					ok = false;
				}
				
			}
		}
		catch (Exception e){
			ok = false;
			ERPMobile.mostrarToastDesdeThread("Error desvalidando stock de parte de almacén: " + e.getMessage());
		}
		
		return ok;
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


	public double getValor() {
		return valor;
	}


	public void setValor(double valor) {
		this.valor = valor;
	}


	public String getObservaciones() {
		return observaciones;
	}


	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}


	/**
	 * Returns the live list, not a copy; changes made through it alter what is saved and
	 * serialized.
	 */
	public ArrayList<TLineaDocumento> getLineas() {
		return lineas;
	}


	/**
	 * Replaces the list reference. parteAlmacenFromJSONObject later clears and refills whatever
	 * list is set here.
	 */
	public void setLineas(ArrayList<TLineaDocumento> lineas) {
		this.lineas = lineas;
	}

	
}

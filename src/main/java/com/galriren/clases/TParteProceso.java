/*
 * Models a process part within a manufacturing part. It holds the header keys, the process, a
 * cost, notes and four lists of lines grouped by kind: materials, labour, machinery and other
 * items. An instance is built empty, loaded from a cursor row (which pulls the process and lines
 * through the datasources and then recomputes totals), or filled from a TJSONObject, and it can be
 * written back to JSON. recalcularTotales ties every line to this object and sums line costs into
 * per-kind subtotals and the overall cost. restarStockProceso uses the material lines to reduce a
 * stock figure.
 */
package com.galriren.clases;

import android.database.Cursor;
import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSLineaParteProceso;
import com.galriren.datasources.DSProcesoFabricacion;

import java.util.ArrayList;
import java.util.Iterator;

public class TParteProceso {
	
	// atributos de parte de fabricacion
	TParteFabricacion ParteFabricacion;
	
	// atributos de parte de proceso
	TProcesoFabricacion Proceso;		
	/**
	 * Overall cost; recalcularTotales replaces it with the sum of every line's coste_total, while
	 * the cursor and JSON loaders first set it from stored data.
	 */
	double coste; 
	String observaciones; 
	
	// lineas de parte de proceso
	ArrayList<TLineaParteProceso> LineasMateriales;	
	ArrayList<TLineaParteProceso> LineasManoObra;
	ArrayList<TLineaParteProceso> LineasMaquinaria;
	ArrayList<TLineaParteProceso> LineasOtrosItems;		
	

	// otras propiedades
	double coste_materiales;
	/**
	 * Per-kind subtotals are computed only by recalcularTotales or set through setters, and
	 * ParteProcesoToJSONObject does not write them out.
	 */
	double coste_mano_obra;
	double coste_maquinaria;
	double coste_otros_items;
	
	/**
	 * Starts with empty lists, zero costs and empty notes, so the loops in recalcularTotales,
	 * getTodasLineas and the JSON methods can run before any line is added.
	 */
	public TParteProceso(){	
		this.ParteFabricacion = new TParteFabricacion();
		this.Proceso = new TProcesoFabricacion();
		this.LineasMateriales = new ArrayList<TLineaParteProceso>();
		this.LineasManoObra = new ArrayList<TLineaParteProceso>();
		this.LineasMaquinaria = new ArrayList<TLineaParteProceso>();
		this.LineasOtrosItems = new ArrayList<TLineaParteProceso>();
		this.coste = 0;
		this.coste_materiales = 0;
		this.coste_mano_obra = 0;
		this.coste_maquinaria = 0;
		this.coste_otros_items = 0;
		this.observaciones = "";
		
	}
	
	public TParteProceso(Cursor cursor){
		
		try {
			
			this.ParteFabricacion = new TParteFabricacion();
			this.ParteFabricacion.tipo_ = cursor.getInt(cursor.getColumnIndex("tipo_"));
			this.ParteFabricacion.Serie.serie_ = cursor.getInt(cursor.getColumnIndex("serie_"));
			this.ParteFabricacion.documento_ = cursor.getInt(cursor.getColumnIndex("documento_"));
			
			DSProcesoFabricacion dsProcesoFabricacion = new DSProcesoFabricacion();
			// The process is loaded by id before the lines because each line query below uses
			// Proceso.proceso_ as part of its key.
			this.Proceso = dsProcesoFabricacion.loadProcesoFabricacion(cursor.getInt(cursor.getColumnIndex("proceso_")));		
			
			this.coste = cursor.getDouble(cursor.getColumnIndex("coste"));
			this.observaciones = cursor.getString(cursor.getColumnIndex("observaciones"));
			
			DSLineaParteProceso dsLineaParteProceso = new DSLineaParteProceso();
			// cargar líneas de materiales
			this.LineasMateriales = dsLineaParteProceso.loadLineasParteProceso(this.ParteFabricacion.tipo_,
														this.ParteFabricacion.Serie.serie_, this.ParteFabricacion.documento_,
														this.Proceso.proceso_, 1);
			// cargar líneas de mano de obra
			this.LineasManoObra = dsLineaParteProceso.loadLineasParteProceso(this.ParteFabricacion.tipo_,
														this.ParteFabricacion.Serie.serie_, this.ParteFabricacion.documento_,
														this.Proceso.proceso_, 2);
			
			// cargar líneas de maquinaria
			this.LineasMaquinaria = dsLineaParteProceso.loadLineasParteProceso(this.ParteFabricacion.tipo_,
														this.ParteFabricacion.Serie.serie_, this.ParteFabricacion.documento_,
														this.Proceso.proceso_, 3);
			// cargar líneas de otros items
			this.LineasOtrosItems = dsLineaParteProceso.loadLineasParteProceso(this.ParteFabricacion.tipo_,
														this.ParteFabricacion.Serie.serie_, this.ParteFabricacion.documento_,
														this.Proceso.proceso_, 4);
			// This overwrites the coste just read from the row with the sum of the loaded lines'
			// costs and fills the four subtotals.
			this.recalcularTotales();
			
		} catch (Exception e) {
			// Any failure is only logged, so fields assigned after the failing step keep their
			// Java default values, which is null for the line lists.
			Log.e("ERPMobile", "Error en TOrdenTrabajo::new cursor",e);
		} 
		
	}
	
	/**
	 * Writes the header keys, coste and observaciones, then one array per kind in the order
	 * materials (under lineas_materia_prima), machinery, labour, other items. Subtotals are not
	 * included. Any failure is rethrown as a plain Exception that carries only the original
	 * message.
	 */
	public TJSONObject ParteProcesoToJSONObject() throws Exception {
		TJSONObject JSONParteProceso = new TJSONObject();
		TJSONArray JSONLineasMateriales = new TJSONArray();
		TJSONArray JSONLineasMaquinaria = new TJSONArray();
		TJSONArray JSONLineasManoObra = new TJSONArray();
		TJSONArray JSONLineasOtrosItems = new TJSONArray();
		TJSONObject JSONLineaParteProceso;
		
		try {			
			JSONParteProceso.addPairs("tipo_", this.ParteFabricacion.tipo_);
			JSONParteProceso.addPairs("serie_", this.ParteFabricacion.Serie.serie_);
			JSONParteProceso.addPairs("documento_", this.ParteFabricacion.documento_);
			JSONParteProceso.addPairs("proceso_", this.Proceso.proceso_);
			JSONParteProceso.addPairs("coste", this.coste);	
			JSONParteProceso.addPairs("observaciones", this.observaciones);	
			
			for (TLineaParteProceso LineaParteProceso: this.LineasMateriales) {
				JSONLineaParteProceso = LineaParteProceso.lineaParteProcesoToJSONObject();
				JSONLineasMateriales.add(JSONLineaParteProceso);
			}
			
			JSONParteProceso.addPairs("lineas_materia_prima", JSONLineasMateriales);
			
			for (TLineaParteProceso LineaParteProceso: this.LineasMaquinaria) {
				JSONLineaParteProceso = LineaParteProceso.lineaParteProcesoToJSONObject();
				JSONLineasMaquinaria.add(JSONLineaParteProceso);
			}
			JSONParteProceso.addPairs("lineas_maquinaria", JSONLineasMaquinaria);
			
			for (TLineaParteProceso LineaParteProceso: this.LineasManoObra) {
				JSONLineaParteProceso = LineaParteProceso.lineaParteProcesoToJSONObject();
				JSONLineasManoObra.add(JSONLineaParteProceso);
			}
			JSONParteProceso.addPairs("lineas_mano_obra", JSONLineasManoObra);
			
			for (TLineaParteProceso LineaParteProceso: this.LineasOtrosItems) {
				JSONLineaParteProceso = LineaParteProceso.lineaParteProcesoToJSONObject();
				JSONLineasOtrosItems.add(JSONLineaParteProceso);
			}
			
			JSONParteProceso.addPairs("lineas_otros_items", JSONLineasOtrosItems);
			return JSONParteProceso;
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		} 
	}
	
	/**
	 * Every key is optional, so a missing key leaves the current value in place. Numeric ids go
	 * through Double and are truncated to int, so "3.0" gives 3 and "2.9" gives 2. Parsed lines
	 * are appended to the existing lists rather than replacing them, so a second call duplicates
	 * lines. Totals are not recomputed here, so coste comes from the JSON and the subtotals keep
	 * their old values.
	 */
	public void ParteProcesoFromJSONObject(TJSONObject ParteProceso) throws Exception {
		TLineaParteProceso LineaOTMateriales;
		TLineaParteProceso LineaOTManoObra;
		TLineaParteProceso LineaOTMaquinaria;
		TLineaParteProceso LineaOTOtrosItems;
		TJSONObject JSONLineaOTMateriales;
		TJSONObject JSONLineaOTMaquinaria;
		TJSONObject JSONLineaOTManoObra;
		TJSONObject JSONLineaOTOtrosItems;
		TJSONArray JSONLineasMateriales;
		TJSONArray JSONLineasMaquinaria;
		TJSONArray JSONLineasManoObra;
		TJSONArray JSONLineasOtrosItems;
		
		try {	
			
			if (ParteProceso.has("tipo_")) {
				this.ParteFabricacion.tipo_ = (int)Double.parseDouble(ParteProceso.get("tipo_").value.toString());
			}					
			if (ParteProceso.has("serie_")) {
				this.ParteFabricacion.Serie.serie_ = (int)Double.parseDouble(ParteProceso.get("serie_").value.toString());
			}
			if (ParteProceso.has("documento_")) {
				this.ParteFabricacion.documento_ = (int)Double.parseDouble(ParteProceso.get("documento_").value.toString());
			}
			if (ParteProceso.has("proceso_")) {
				// The database is opened for reading before the datasource lookup of the process
				// by id.
				ERPMobile.openDBRead();
				DSProcesoFabricacion dsProcesoFabricacion = new DSProcesoFabricacion();
				this.Proceso = dsProcesoFabricacion.loadProcesoFabricacion((int)Double.parseDouble(ParteProceso.get("proceso_").value.toString()));
			}
			if (ParteProceso.has("coste")) {
				this.coste = Double.parseDouble(ParteProceso.get("coste").value.toString());
			}		
			if (ParteProceso.has("observaciones")) {
				this.observaciones = ParteProceso.get("observaciones").value.toString();				
			}
			
			// cargar lineas materia prima
			if (ParteProceso.has("lineas_materia_prima")) {
				JSONLineasMateriales = ParteProceso.getJSONArray("lineas_materia_prima");
				
				// Each array element becomes a new line that parses itself from its JSON object.
				// The same pattern repeats for the other three kinds.
				for (int i=0; i < JSONLineasMateriales.size(); i++){   
					LineaOTMateriales = new TLineaParteProceso();
					JSONLineaOTMateriales = JSONLineasMateriales.getAsJsonObject(i);

					LineaOTMateriales.lineaParteProcesoFromJSONObject(JSONLineaOTMateriales);
					
					this.LineasMateriales.add(LineaOTMateriales);
				}
			
			}
			
			// cargar lineas maquinaria
			if (ParteProceso.has("lineas_maquinaria")) {
				JSONLineasMaquinaria = ParteProceso.getJSONArray("lineas_maquinaria");
				
				for (int i=0; i < JSONLineasMaquinaria.size(); i++){   
					LineaOTMaquinaria = new TLineaParteProceso();
					JSONLineaOTMaquinaria = JSONLineasMaquinaria.getAsJsonObject(i);

					LineaOTMaquinaria.lineaParteProcesoFromJSONObject(JSONLineaOTMaquinaria);
					LineasMaquinaria.add(LineaOTMaquinaria);
				}
			}
			
			// cargar lineas mano obra
			if (ParteProceso.has("lineas_mano_obra")) {
				JSONLineasManoObra = ParteProceso.getJSONArray("lineas_mano_obra");
				
				for (int i=0; i < JSONLineasManoObra.size(); i++){   
					LineaOTManoObra = new TLineaParteProceso();
					JSONLineaOTManoObra = JSONLineasManoObra.getAsJsonObject(i);

					LineaOTManoObra.lineaParteProcesoFromJSONObject(JSONLineaOTManoObra);
					LineasManoObra.add(LineaOTManoObra);
				}
			}
			
			// cargar lineas otros items
			if (ParteProceso.has("lineas_otros_items")) {
				JSONLineasOtrosItems = ParteProceso.getJSONArray("lineas_otros_items");
				
				for (int i=0; i < JSONLineasOtrosItems.size(); i++){   
					LineaOTOtrosItems = new TLineaParteProceso();
					JSONLineaOTOtrosItems = JSONLineasOtrosItems.getAsJsonObject(i);

					LineaOTOtrosItems.lineaParteProcesoFromJSONObject(JSONLineaOTOtrosItems);
					LineasOtrosItems.add(LineaOTOtrosItems);
				}
			}
			
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		} 
	}
	
	@Override
	public String toString(){
		// This fallback is returned when building the label throws, for example when Proceso is
		// null. Otherwise, process 5 with description "Corte" gives "5-Corte".
		String spinner = "PROCESO NO IMPORTADO";
		try {
			spinner = String.valueOf(this.Proceso.proceso_ + "-" + this.Proceso.descripcion);
		} catch (Exception e) {
			
		}
		
		return spinner;
	}
	
	/**
	 * First resets all five totals to zero. Then, for each kind, it points every line back at this
	 * object, recalculates it and adds its coste_total to both the kind's subtotal and coste. For
	 * example, materials lines of 10 and 5 plus one labour line of 20 give coste_materiales 15,
	 * coste_mano_obra 20 and coste 35. If a line throws, the error is logged and the totals keep
	 * the partial sums reached so far.
	 */
	public void recalcularTotales(){
		try {
			this.coste_materiales = 0;
			this.coste_mano_obra = 0;
			this.coste_maquinaria = 0;
			this.coste_otros_items = 0;
			this.coste = 0;
			
			for (TLineaParteProceso LineaParteProceso: this.LineasMateriales) {
				LineaParteProceso.ParteProceso = this;
				LineaParteProceso.calcular();
				this.coste_materiales = this.coste_materiales + LineaParteProceso.coste_total;
				this.coste = this.coste + LineaParteProceso.coste_total;
			}
			
			for (TLineaParteProceso LineaParteProceso: this.LineasMaquinaria) {
				LineaParteProceso.ParteProceso = this;
				LineaParteProceso.calcular();
				this.coste_maquinaria = this.coste_maquinaria + LineaParteProceso.coste_total;
				this.coste = this.coste + LineaParteProceso.coste_total;
			}
			
			for (TLineaParteProceso LineaParteProceso: this.LineasManoObra) {
				LineaParteProceso.ParteProceso = this;
				LineaParteProceso.calcular();
				this.coste_mano_obra = this.coste_mano_obra + LineaParteProceso.coste_total;
				this.coste = this.coste + LineaParteProceso.coste_total;
			}
			
			for (TLineaParteProceso LineaParteProceso: this.LineasOtrosItems) {
				LineaParteProceso.ParteProceso = this;
				LineaParteProceso.calcular();
				this.coste_otros_items = this.coste_otros_items + LineaParteProceso.coste_total;
				this.coste = this.coste + LineaParteProceso.coste_total;
			}
			
		} catch (Exception e) {
			Log.e("ERPMobile","Error en TParteProceso::recalcularTotales", e);
		} 		
	}

	public TParteFabricacion getParteFabricacion() {
		return ParteFabricacion;
	}

	public void setParteFabricacion(TParteFabricacion parteFabricacion) {
		ParteFabricacion = parteFabricacion;
	}

	public TProcesoFabricacion getProceso() {
		return Proceso;
	}

	public void setProceso(TProcesoFabricacion proceso) {
		Proceso = proceso;
	}


	public double getCoste() {
		return coste;
	}

	/**
	 * A value set here is replaced by the next call to recalcularTotales.
	 */
	public void setCoste(double coste) {
		this.coste = coste;
	}	

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public ArrayList<TLineaParteProceso> getLineasMateriales() {
		return LineasMateriales;
	}

	/**
	 * Replacing a list does not update the totals; call recalcularTotales afterwards to bring them
	 * in line.
	 */
	public void setLineasMateriales(ArrayList<TLineaParteProceso> lineasMateriales) {
		LineasMateriales = lineasMateriales;
	}

	public ArrayList<TLineaParteProceso> getLineasManoObra() {
		return LineasManoObra;
	}

	public void setLineasManoObra(ArrayList<TLineaParteProceso> lineasManoObra) {
		LineasManoObra = lineasManoObra;
	}

	public ArrayList<TLineaParteProceso> getLineasMaquinaria() {
		return LineasMaquinaria;
	}

	public void setLineasMaquinaria(ArrayList<TLineaParteProceso> lineasMaquinaria) {
		LineasMaquinaria = lineasMaquinaria;
	}

	public ArrayList<TLineaParteProceso> getLineasOtrosItems() {
		return LineasOtrosItems;
	}

	public void setLineasOtrosItems(ArrayList<TLineaParteProceso> lineasOtrosItems) {
		LineasOtrosItems = lineasOtrosItems;
	}

	/**
	 * Returns a new list holding the same line objects in the order materials, labour, machinery,
	 * other items, which differs from the JSON order. Adding to or removing from the result does
	 * not change this object's lists. If any list is null, addAll throws, the error is logged, and
	 * only the lines added before that point are returned.
	 */
	public ArrayList<TLineaParteProceso> getTodasLineas() {
		ArrayList<TLineaParteProceso> mLineasProceso = new ArrayList<TLineaParteProceso>();
		try {
			
			ArrayList<TLineaParteProceso> mLineasMateriales = this.getLineasMateriales();
			ArrayList<TLineaParteProceso> mLineasManoObra = this.getLineasManoObra();
			ArrayList<TLineaParteProceso> mLineasMaquinaria = this.getLineasMaquinaria();
			ArrayList<TLineaParteProceso> mLineasOtrosItems = this.getLineasOtrosItems();
			mLineasProceso.addAll(mLineasMateriales);
			mLineasProceso.addAll(mLineasManoObra);
			mLineasProceso.addAll(mLineasMaquinaria);
			mLineasProceso.addAll(mLineasOtrosItems);
			
		} catch (Exception ex) {
			Log.e("ERPMobile", "TParteProceso::getTodasLineas", ex);
		}
		
		return mLineasProceso;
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
	 * Only material lines are examined. Each material line other than LineaAnadir that has the
	 * same article code and the same breakdown has its quantity subtracted from StockActual.
	 * StockAux is the same reference as StockActual, so the caller gets back the modified input.
	 * For example, stock 10 with two other matching lines of quantity 3 and 2 yields 5.
	 */
	public TStock restarStockProceso(TLineaParteProceso LineaAnadir, TStock StockActual){
		TStock StockAux = StockActual;		
		try {
			// restar cantidades acumuladas por cada linea
			if (this.getLineasMateriales().size() > 0) {
				// sin desglose seleccionado se compara como desglose 0
				int desglose_anadir = 0;
				if (LineaAnadir.getArticulo().getDesgloseSeleccionado() != null) {
					desglose_anadir = LineaAnadir.getArticulo().getDesgloseSeleccionado().getDesglose_();
				}
				
				for (Iterator<TLineaParteProceso> iterLineas = this.getLineasMateriales().iterator(); iterLineas.hasNext(); ) {
					TLineaParteProceso Linea = iterLineas.next();

					int desglose_linea = 0;
					
					if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
						desglose_linea = Linea.getArticulo().getDesgloseSeleccionado().getDesglose_();
					}
					
					// Excluding LineaAnadir by equals keeps the line being added from counting
					// against its own stock, and the breakdown check keeps different breakdowns of
					// one article apart.
					if ( (!LineaAnadir.equals(Linea)) 
							&&(LineaAnadir.getArticulo().getArticulo_().equals(Linea.getArticulo().getArticulo_()))
							&&(desglose_anadir == desglose_linea)
								) {
						StockActual.setStock(StockActual.getStock() - Linea.getCantidad());
					}
				}
			}		
								
		} catch (Exception e) {
			// On failure the stock keeps whatever subtractions were applied before the error and
			// is still returned.
			Log.e("ERPMobile","Error en TParteProceso::restarStockTrabajo", e);
		} 		
		return StockAux;
	}
}

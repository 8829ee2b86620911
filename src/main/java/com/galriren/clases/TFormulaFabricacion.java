/*
 * Holds a manufacturing formula document: header fields, a list of process parts and a list of
 * finished-product lines. The cursor constructor loads the header from a database row and then
 * fetches the series and both lists through the data-source classes, keyed by the type, series and
 * document number it has just read. The object converts to and from TJSONObject, and it saves or
 * deletes itself inside a transaction on the shared ERPMobile.database. getTodasLineas flattens
 * the line groups of every process part into one list.
 */
package com.galriren.clases;

import android.database.Cursor;
import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSParteProceso;
import com.galriren.datasources.DSSerie;

import java.util.ArrayList;
import java.util.Date;

public class TFormulaFabricacion {
    int tipo_;

	TSerie Serie;
	int documento_;
	java.util.Date fecha;
	String referencia;	
	String observaciones;
	double coste;
	
	ArrayList<TLineaDocumento> lineasProductosTerminados;
	ArrayList<TParteProceso> PartesProceso;
	
	public TFormulaFabricacion() {
		// New formulas default to type 26; the cursor and JSON loaders overwrite it when their
		// source has a value.
		tipo_=26;
		Serie = new TSerie();
		// Stays -1 until a document number is read from a cursor or JSON, or set through
		// setDocumento_.
		documento_=-1;
		fecha=new java.util.Date();
		referencia="";
		observaciones="";
		coste=0;
		lineasProductosTerminados=new ArrayList<TLineaDocumento>();
		PartesProceso=new ArrayList<TParteProceso>();
	}
	
	public TFormulaFabricacion(Cursor cursor) {
		// Start from the no-arg constructor's values, so fields not set below keep those
		// defaults.
		this();
		DSSerie dsSerie;
		DSParteProceso dsParteProceso;
		DSLineaDocumento dsLinea;
		
		// Any failure is only logged: the object is returned partly filled, with later fields and
		// both lists keeping their default values.
		try {
			this.tipo_ = cursor.getInt(cursor.getColumnIndex("tipo_"));
			
			dsSerie = new  DSSerie();
			// The series must be loaded here, before both list loads below, because they read
			// Serie.serie_ to build their key.
			this.Serie =dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_")));
			this.documento_ =cursor.getInt(cursor.getColumnIndex("documento_"));
			// The database keeps the date in ERPMobile.SQLiteDateFormat, while JSON uses
			// ERPMobile.datetimeFormat, so each path needs its own format.
			this.fecha =ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha")));
			this.referencia =cursor.getString(cursor.getColumnIndex("referencia"));
			this.observaciones =cursor.getString(cursor.getColumnIndex("observaciones"));	
			this.coste =cursor.getDouble(cursor.getColumnIndex("coste"));	
			
			dsParteProceso = new DSParteProceso();
			// Process parts are looked up by this formula's own tipo_, series and document number.
			this.PartesProceso = dsParteProceso.loadPartesProceso(this.tipo_,this.Serie.serie_,this.documento_);
			
			dsLinea = new DSLineaDocumento();
			// Finished-product lines use the fixed type 126 instead of tipo_, with the same series
			// and document number.
			this.lineasProductosTerminados = dsLinea.loadLineasProductosTerminados(126,this.Serie.serie_,this.documento_);



		} catch (Exception e) {
			Log.e("ERPMobile","Error en TFormulaFabricacion::Fromcursor",e);			
		}
	

	}	
	
	/**
	 * Writes the header fields, then one array entry per process part and one per finished-product
	 * line, keeping list order. An empty list gives an empty array. Any failure is rethrown as a
	 * plain Exception that carries only the message.
	 */
	public TJSONObject FormulaFabricacionToJSONObject() throws Exception {
		TJSONObject JSONFormulaFabricacion = new TJSONObject();
		TJSONObject JSONParteProceso;
		TJSONObject JSONLinea;
		TJSONArray JSONPartesProceso = new TJSONArray();
		TJSONArray JSONLineasProductosTerminados = new TJSONArray();

		try {
			JSONFormulaFabricacion.addPairs("tipo_", tipo_);
			// Only the series number goes into the JSON, not the rest of the TSerie object.
			JSONFormulaFabricacion.addPairs("serie_", Serie.serie_);
			JSONFormulaFabricacion.addPairs("documento_", documento_);
			JSONFormulaFabricacion.addPairs("fecha", ERPMobile.datetimeFormat.format(fecha));	
			JSONFormulaFabricacion.addPairs("referencia", referencia);
			JSONFormulaFabricacion.addPairs("observaciones", observaciones);
			JSONFormulaFabricacion.addPairs("coste", coste);
			
			for (TParteProceso ParteProceso : PartesProceso) {
				JSONParteProceso = ParteProceso.ParteProcesoToJSONObject();
				JSONPartesProceso.add(JSONParteProceso);
			}
			JSONFormulaFabricacion.addPairs("partes_proceso", JSONPartesProceso);
			
			for (TLineaDocumento lineaProductoTerminado : lineasProductosTerminados){
				JSONLinea = lineaProductoTerminado.lineaDocumentoToJSONObject();
				JSONLineasProductosTerminados.add(JSONLinea);
			}			
			JSONFormulaFabricacion.addPairs("lineas_producto_terminado", JSONLineasProductosTerminados);			

			return JSONFormulaFabricacion;
		} catch (Exception e) {
			throw new Exception(e.getMessage());			
		}
	}		
	
	/**
	 * Overwrites only the fields whose keys are present, with one exception: fecha is reset to
	 * ERPMobile.FECHA_BLANCO when its key is missing. Whole numbers are parsed as double and then
	 * cast, so "15.0" gives 15 and "15.9" is truncated to 15. If parsing fails, fields assigned
	 * before the failure keep their new values; the error is logged and rethrown with its message.
	 */
	public void FormulaFabricacionFromJSONObject( TJSONObject JSONFormulaFabricacion ) throws Exception{
		TParteProceso ParteProceso;
		TJSONArray JSONPartesProceso;	
		TJSONArray JSONLineas;
		TJSONObject JSONParteProceso;		
		TLineaDocumento LineaProductoTerminado;
		TJSONObject JSONLinea;
	
		try {
			if (JSONFormulaFabricacion.has("tipo_")) {
				tipo_=(int) Double.parseDouble(JSONFormulaFabricacion.get("tipo_").value.toString());
			}
			if (JSONFormulaFabricacion.has("serie_")) {
				// Only serie_ is set on the existing TSerie; its other fields are left as they
				// were.
				Serie.serie_=(int) Double.parseDouble(JSONFormulaFabricacion.get("serie_").value.toString());
			}	
			
			if (JSONFormulaFabricacion.has("documento_")) {
				documento_=(int) Double.parseDouble(JSONFormulaFabricacion.get("documento_").value.toString());
			}	
					
			// The reset happens before the key check, so a JSON without fecha never keeps the
			// previous date.
			fecha=ERPMobile.FECHA_BLANCO;
			if (JSONFormulaFabricacion.has("fecha")) {
				fecha=ERPMobile.datetimeFormat.parse(JSONFormulaFabricacion.get("fecha").value.toString());
			}			

			if (JSONFormulaFabricacion.has("referencia")) {
				referencia=JSONFormulaFabricacion.get("referencia").value.toString();
			}	

			if (JSONFormulaFabricacion.has("observaciones")) {
				observaciones=JSONFormulaFabricacion.get("observaciones").value.toString();
			}	

			if (JSONFormulaFabricacion.has("coste")) {
				coste=Double.parseDouble(JSONFormulaFabricacion.get("coste").value.toString());
			}	

			if (JSONFormulaFabricacion.has("partes_proceso")) {
				// The list is cleared only when the key exists, so a JSON without partes_proceso
				// keeps the current parts, and a repeated load does not append duplicates.
				PartesProceso.clear();			
				JSONPartesProceso = JSONFormulaFabricacion.getJSONArray("partes_proceso");
				for (int i=0; i < JSONPartesProceso.size(); i++) {
					ParteProceso = new TParteProceso();
					JSONParteProceso = JSONPartesProceso.getAsJsonObject(i);
					ParteProceso.ParteProcesoFromJSONObject(JSONParteProceso);				
					PartesProceso.add(ParteProceso);
				}
			}	
			

			// Presence is tested with get() != null here rather than has() as above; the list is
			// cleared and rebuilt only when the key yields a value.
			if (JSONFormulaFabricacion.get("lineas_producto_terminado") != null) {
				
				lineasProductosTerminados.clear();
				
				JSONLineas = JSONFormulaFabricacion.getJSONArray("lineas_producto_terminado");
				for (int i=0; i < JSONLineas.size(); i++) {
					LineaProductoTerminado = new TLineaDocumento();
					JSONLinea = JSONLineas.getAsJsonObject(i);
					// Each line is parsed with TLineaDocumento's finished-product parser, not its
					// general document-line parser.
					LineaProductoTerminado.lineaProductoTerminadoFromJSONObject(JSONLinea);
					lineasProductosTerminados.add(LineaProductoTerminado);
				}			
				
			}
	
			return;
		}
		catch (Exception e) {		
			Log.e("ERPMobile","Error en TFormulaFabricacion::FormulaFabricacionFromJSONObject ",e);
			throw new Exception(e.getMessage());
		}
	}

	
	/**
	 * Returns true only when DSParteFabricacion.saveFormulaFabricacion reports success. An
	 * exception is logged and shown as a toast, and the method then returns false.
	 */
	public boolean saveFormulaFabricacion() {
		DSParteFabricacion dsFormulaFabricacion;	
		boolean Ok = false;
		
		try{
			// Opening the database sits inside the try, so a failure here is caught and reported
			// like a failed save.
			ERPMobile.openDBWrite();
			ERPMobile.database.beginTransaction();
			dsFormulaFabricacion = new DSParteFabricacion();
			Ok = dsFormulaFabricacion.saveFormulaFabricacion( this );
						
		} catch (Exception e) {
			Log.e("ERPMobile","TFormulaFabricacion::saveFormulaFabricacion",e);
			ERPMobile.mostrarToastDesdeThread("Error guardando fómula de fabricación: "+e.getMessage());	            		
		}
		
		// The transaction is marked successful only on success; Android does not commit an
		// unmarked transaction when it ends.
		if (Ok) {
			ERPMobile.database.setTransactionSuccessful();
		}

		// closeDB runs after both success and failure.
		ERPMobile.closeDB();	
		
		return Ok;

	}


	/**
	 * For each process part in list order, appends its materials, labour, machinery and other-item
	 * lines, in that order. Two parts with 2 and 3 lines give 5 lines, the first part's first.
	 * With no parts the list is empty; an error is logged and the lines gathered so far are
	 * returned.
	 */
	public ArrayList<TLineaParteProceso> getTodasLineas() {
		ArrayList<TLineaParteProceso> mLineasProceso = new ArrayList<TLineaParteProceso>();

		try{
			ArrayList<TLineaParteProceso> mLineasMateriales;
			ArrayList<TLineaParteProceso> mLineasManoObra;
			ArrayList<TLineaParteProceso> mLineasMaquinaria;
			ArrayList<TLineaParteProceso> mLineasOtrosItems;	
	
			for(TParteProceso mParteProceso : this.PartesProceso) {
  				mLineasMateriales = mParteProceso.getLineasMateriales();
				mLineasManoObra = mParteProceso.getLineasManoObra();
				mLineasMaquinaria = mParteProceso.getLineasMaquinaria();
				mLineasOtrosItems = mParteProceso.getLineasOtrosItems();
				
				mLineasProceso.addAll(mLineasMateriales);
				mLineasProceso.addAll(mLineasManoObra);
				mLineasProceso.addAll(mLineasMaquinaria);
				mLineasProceso.addAll(mLineasOtrosItems);
	
			}					
		} catch (Exception e) {
			Log.e("ERPMobile","TFormulaFabricacion::getTodasLineas",e);
		}

		return mLineasProceso;
	}


	/**
	 * Same transaction pattern as saveFormulaFabricacion. Here an exception from the delete only
	 * shows a toast and is not logged, and the method returns false.
	 */
	public boolean eliminarFormulaFabricacion() {
		DSParteFabricacion dsFormulaFabricacion;	
		boolean eliminada = false;
		
		// These two calls are outside the try, so a failure opening the database or starting the
		// transaction propagates to the caller.
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		try{		

			dsFormulaFabricacion = new DSParteFabricacion();
			eliminada = dsFormulaFabricacion.deleteFormulaFabricacion( this );					
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando fórmula fabricación: "+e.getMessage());	            	
		}
		
		if (eliminada) {
			ERPMobile.database.setTransactionSuccessful();
		}
		
		ERPMobile.closeDB();	
		
		return eliminada;

	}	


	// SECCION: Getters y Setters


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

	public java.util.Date getFecha() {
		return fecha;
	}

	public void setFecha(java.util.Date fecha) {
		this.fecha = fecha;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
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

	public ArrayList<TLineaDocumento> getLineasProductosTerminados() {
		// Returns the list held by this object, so changes made by the caller alter the formula
		// directly.
		return lineasProductosTerminados;
	}

	public void setLineasProductosTerminados(ArrayList<TLineaDocumento> lineasProductosTerminados) {
		// Stores the given list itself, not a copy; later serialisation and saving use it.
		this.lineasProductosTerminados = lineasProductosTerminados;
	}

	public ArrayList<TParteProceso> getPartesProceso() {
		return PartesProceso;
	}

	public void setPartesProceso(ArrayList<TParteProceso> partesProceso) {
		PartesProceso = partesProceso;
	}

}

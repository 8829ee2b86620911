/*
 * Holds a repair state's code, description, notes, color and font color, filled from a JSON object
 * and labelled through toString. Absent keys keep the defaults: empty strings, white for color and
 * -1 for color_fuente.
 */
package com.galriren.clases;

import android.graphics.Color;

import com.lanronia.javaandroid.TJSONObject;

public class TEstadoReparacion {

	String estado_ = "";
	String descripcion = "";
	String observaciones = "";
	int color = Color.WHITE;
	int color_fuente = -1;

	
	public TEstadoReparacion() {
		super();
	}

	public void estadoFromJSONObject(TJSONObject EstadoJSON) throws Exception{
		try{
			// Each field is read through its raw value's toString, so a numeric code arrives as
			// its number text. color and color_fuente go through parseDouble and an int cast, so
			// "255.0" gives 255.
			if(EstadoJSON.has("estado_"))this.estado_ = EstadoJSON.get("estado_").value.toString();
			if(EstadoJSON.has("descripcion"))this.descripcion = EstadoJSON.get("descripcion").value.toString();
			if(EstadoJSON.has("observaciones"))this.observaciones = EstadoJSON.get("observaciones").value.toString();
			if(EstadoJSON.has("color"))this.color = (int)Double.parseDouble(EstadoJSON.get("color").value.toString());
			if(EstadoJSON.has("color_fuente"))this.color_fuente = (int)Double.parseDouble(EstadoJSON.get("color_fuente").value.toString());
			
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Gives "R-Reparado" for code "R" and description "Reparado", and the description alone when
	 * the code is empty. Otherwise it gives the code alone, which is empty when both fields are
	 * empty.
	 */
	public String toString(){
		String sSpinner = "";
		
		sSpinner = this.estado_;
		
		if(this.estado_.isEmpty() && !this.descripcion.isEmpty()){
			sSpinner = this.descripcion;
		}else if(!this.estado_.isEmpty() && !this.descripcion.isEmpty()){
			sSpinner = this.estado_+"-"+this.descripcion;
		}
		
		return sSpinner;
	}
	
	
	public String getEstado_() {
		return estado_;
	}

	public void setEstado_(String estado_) {
		this.estado_ = estado_;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor_fuente() {
		return color_fuente;
	}

	public void setColor_fuente(int color_fuente) {
		this.color_fuente = color_fuente;
	}
	
}

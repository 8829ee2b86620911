/*
 * Holds a CRM state's code, description, notes and display color, filled from a JSON object by
 * estadoFromJSONObject. Keys that are absent keep the defaults of empty strings and white.
 */
package com.galriren.clases;

import android.graphics.Color;

import com.lanronia.javaandroid.TJSONObject;

public class TEstadoCRM {

	String estado_ = "";
	String descripcion = "";
	String observaciones = "";
	int color = Color.WHITE;
	
	public TEstadoCRM() {
		super();
	}

	public void estadoFromJSONObject(TJSONObject EstadoJSON) throws Exception{
		try{
			if(EstadoJSON.get("estado_")!= null) setEstado_(EstadoJSON.getString("estado_"));
			if(EstadoJSON.get("descripcion")!= null) setDescripcion(EstadoJSON.getString("descripcion"));
			if(EstadoJSON.get("observaciones")!= null) setObservaciones(EstadoJSON.getString("observaciones"));
			// The color is read as raw text and parsed as a double before the int cast, so "-1.0"
			// becomes -1. Any failure is rethrown as a plain Exception carrying only the message.
			if(EstadoJSON.get("color")!= null) setColor((int)Double.parseDouble(EstadoJSON.get("color").value.toString()));
			
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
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
	
}

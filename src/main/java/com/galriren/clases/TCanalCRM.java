/*
 * Holds a CRM channel as three strings that each start empty, and fills them from a TJSONObject.
 * canalFromJSONObject sets only the keys present in the object, so a missing key keeps whatever
 * value the field already had.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TCanalCRM {
	String canal_ = "";
	String descripcion = "";
	String observaciones = "";
	
	public void canalFromJSONObject(TJSONObject CanalJSON) throws Exception {
		try {
			if (CanalJSON.get("canal_") != null) {
				setCanal_(CanalJSON.getString("canal_"));
			}
			if (CanalJSON.get("descripcion") != null) {
				setDescripcion(CanalJSON.getString("descripcion"));
			}
			if (CanalJSON.get("observaciones") != null) {
				setObservaciones(CanalJSON.getString("observaciones"));
			}
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception carrying only the message, so the
			// original exception type and stack trace are lost to the caller.
			throw new Exception(e.getMessage());
		}
	}

	//Getter y Setter
	public String getCanal_() {
		return canal_;
	}
	public void setCanal_(String canal_) {
		this.canal_ = canal_;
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
}

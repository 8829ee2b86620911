/*
 * Holds a till's number, warehouse code, series and name, filled from a JSON object and shown as a
 * label by toString.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TCaja 
{
	/**
	 * A value of -1 means the till has no number, and toString then shows only the name.
	 */
	int caja_ = -1;
	String almacen_ = "";
	int serie_ = -1;
	String nombre = "";
	
	/**
	 * Only keys present are copied. Numbers go through Integer.valueOf, so a value like 3.0 throws
	 * and is rethrown with only its message.
	 */
	public void cajaFromJSONObject(TJSONObject caja) throws Exception
	{
		try 
		{				
			if (caja.get("caja_") != null) this.setCaja_(Integer.valueOf(caja.getString("caja_")));							
			if (caja.get("almacen_") != null) this.setAlmacen_(caja.getString("almacen_").trim());						
			if (caja.get("serie_") != null) this.setSerie_(Integer.valueOf(caja.getString("serie_")));
			if (caja.get("nombre") != null) this.setNombre(caja.getString("nombre").trim());			
		} 
		catch (Exception e) 
		{
			throw new Exception(e.getMessage());
		}
	}
	
	@Override
	public String toString() 
	{
		String spinner = "";
		if (this.getCaja_() == -1)
		{
			spinner = this.nombre;
		}
		else
		{
			// For example, number 3 and name Main give 3-Main.
			spinner = this.caja_ + "-" + this.nombre;
		}
		return spinner;
	}

	public int getCaja_() {
		return caja_;
	}

	public void setCaja_(int caja_) {
		this.caja_ = caja_;
	}

	public String getAlmacen_() {
		return almacen_;
	}

	public void setAlmacen_(String almacen_) {
		this.almacen_ = almacen_;
	}

	public int getSerie_() {
		return serie_;
	}

	public void setSerie_(int serie_) {
		this.serie_ = serie_;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}	
	
	
}

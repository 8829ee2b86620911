/*
 * Holds a country's number and name, filled from JSON and shown as a list label.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TPais {

	int pais_ ;
	String nombre ;
	public TPais()
	{
		// -1 and an empty name mark the object as not yet filled.
		pais_ = -1;
		nombre = "";
	}
	
	public void provinciaFromJSONObject(TJSONObject pais) throws Exception
	{
		try
		{
			// Parsed as double and then cast, so "34.0" becomes 34.
			if(pais.get("pais_")!=null) setPais_((int)Double.parseDouble(pais.getString("pais_")));
			if(pais.get("nombre")!=null) setNombre(pais.getString("nombre"));
		}
		catch (Exception e) {throw new Exception(e.getMessage());}
	}
	
	@Override
	public String toString()
	{
		String spinner ;
		// A real name shows as "34 - name"; an empty name or the placeholder "Seleccionar..."
		// shows on its own.
		if (!(getNombre().equals("") || getNombre().equals("Seleccionar...")))
			spinner = String.valueOf(getPais_() + " - " + nombre);
		else
			spinner = nombre;
		return spinner;
	}

	
	
	/**
	 * @return the pais_
	 */
	public int getPais_() {
		return pais_;
	}
	/**
	 * @param pais_ the pais_ to set
	 */
	public void setPais_(int pais_) {
		this.pais_ = pais_;
	}
	/**
	 * @return the nombre
	 */
	public String getNombre() {
		return nombre;
	}
	/**
	 * @param nombre the nombre to set
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
}

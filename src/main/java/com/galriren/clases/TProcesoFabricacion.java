package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

/**
*
* Clase TProcesoFabricacion
* Representa a un proceso de fabricacion
*/
public class TProcesoFabricacion {
	
	int proceso_;
	String descripcion;
	
	public TProcesoFabricacion()
	{
		proceso_ = -1;
		descripcion = "";
	}
	
	/**
	 * Carga un proceso de fabricacion desde un TJSONObject
	 * con los datos del proceso de fabricacion
	 * @param ProcesoFabricacionJSON TJSONObject con los datos del proceso de fabricacion
	 * @throws Exception
	 */
	public void procesoFabricacionFromJSONObject(TJSONObject ProcesoFabricacionJSON) throws Exception {
	   	try {
			   if(ProcesoFabricacionJSON.get("proceso_") != null)        	
				   setProceso_((int)Double.parseDouble(ProcesoFabricacionJSON.getString("proceso_")));
	
			if(ProcesoFabricacionJSON.get("descripcion") != null)        	
				setDescripcion(ProcesoFabricacionJSON.getString("descripcion"));
	   	}
	   	catch (Exception e) {
	   		throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Devuelve el código y la descripción separados por un guion
	 */
    @Override
    public String toString ()
    {
    	   // This produces text such as "3-Corte". The -1 code of an unloaded process shows as
    	   // "-1-".
    	   String spinner = String.valueOf(this.getProceso_()+"-"+this.getDescripcion());
           return spinner;
    }
    
	
	public int getProceso_() {
		return proceso_;
	}
	public void setProceso_(int proceso_) {
		this.proceso_ = proceso_;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	
	
	
}

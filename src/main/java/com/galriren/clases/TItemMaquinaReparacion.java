/*
 * Holds a machine item used for repairs, with the same fields and defaults as TItemMaquina. It is
 * filled from a TJSONObject by a method that has the same name as TItemMaquina's.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TItemMaquinaReparacion {
    String id_;
    int tipo_;
    String descripcion;
    TMagnitud Magnitud;
    double coste;
    double tarifa;
    String observaciones;
    
    public TItemMaquinaReparacion(){
    	this.id_ = "";
    	this.tipo_ =-1;
    	this.descripcion = "";
    	this.Magnitud = new TMagnitud();
    	this.coste = 0;
    	this.tarifa = 0;
    	this.observaciones = "";    	    	
    }


	/**
	 * Only keys that are present overwrite fields. A parse failure is rethrown with only its
	 * message, and fields assigned before it keep their new values.
	 */
	public void itemMaquinaFromJSONObject( TJSONObject ItemMaquinaJSON ) throws Exception{
	
		try {
			
			if (ItemMaquinaJSON.has("tipo_")) {
				// Unlike TItemMaquina, the type is read with getInt rather than through a double
				// parse.
				this.tipo_= ItemMaquinaJSON.getInt("tipo_");
			}			
			
			if (ItemMaquinaJSON.has("id_")) {
				this.id_=ItemMaquinaJSON.get("id_").value.toString();
			}		
			
			if (ItemMaquinaJSON.has("descripcion")) {
				this.descripcion=ItemMaquinaJSON.get("descripcion").value.toString();
			}

			if (ItemMaquinaJSON.has("magnitud_")) {
				// The trimmed value is written into the existing TMagnitud's magnitud_ field.
				this.Magnitud.magnitud_=ItemMaquinaJSON.get("magnitud_").value.toString().trim();
			}			

			if (ItemMaquinaJSON.has("coste")) {
				this.coste= Double.parseDouble(ItemMaquinaJSON.get("coste").value.toString()) ;
			}	
						
			if (ItemMaquinaJSON.has("tarifa")) {
				this.tarifa= Double.parseDouble(ItemMaquinaJSON.get("tarifa").value.toString()) ;
			}			
			
			if (ItemMaquinaJSON.has("observaciones")) {
				this.observaciones=ItemMaquinaJSON.get("observaciones").value.toString();
			}				
			
			return;
		}
		catch (Exception e) {		
			throw new Exception(e.getMessage());			 
		}
	}        
	
	public String getId_() {
		return id_;
	}

	public void setId_(String id_) {
		this.id_ = id_;
	}

	public int getTipo_() {
		return tipo_;
	}

	public void setTipo_(int tipo_) {
		this.tipo_ = tipo_;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public TMagnitud getMagnitud() {
		return Magnitud;
	}

	public void setMagnitud(TMagnitud magnitud) {
		Magnitud = magnitud;
	}

	public double getCoste() {
		return coste;
	}

	public void setCoste(double coste) {
		this.coste = coste;
	}

	public double getTarifa() {
		return tarifa;
	}

	public void setTarifa(double tarifa) {
		this.tarifa = tarifa;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}


}

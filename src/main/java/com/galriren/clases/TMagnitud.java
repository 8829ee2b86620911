/*
 * Describes a unit of measure by code and name, with flags for counting by boxes and for
 * sexagesimal values. magnitudFromJSONObject fills it from JSON, where the flags arrive as
 * strings.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TMagnitud {


	String magnitud_;
	String nombre;
	boolean porCajas;
	boolean sexagesimal;


	public TMagnitud (){
		magnitud_="";
		nombre="";
		porCajas=false;
		sexagesimal=false;

	}

	public void magnitudFromJSONObject(TJSONObject magnitud) throws Exception {
			
		try{
			if (magnitud.has("magnitud_"))
				magnitud_=magnitud.get("magnitud_").value.toString();
			if (magnitud.has("nombre"))
				nombre=magnitud.get("nombre").value.toString();
            // The value is upper-cased and trimmed, so " s" counts as true. Any other value sets
            // false, and an absent key leaves the flag unchanged.
            if (magnitud.has("porcajas")){
                if (magnitud.get("porcajas").value.toString().toUpperCase().trim().equals("S")){
                    setPorCajas(true);
                }else{
                    setPorCajas(false);
                }
            }
            if (magnitud.has("sexagesimal")){
                if (magnitud.get("sexagesimal").value.toString().toUpperCase().trim().equals("S")){
                    setSexagesimal(true);
                }else{
                    setSexagesimal(false);
                }
            }

			
		}catch (Exception e) {
			// Rethrown as a plain Exception with only the original message.
			throw new Exception(e.getMessage());
		}
		
	}

	public String getMagnitud_() {
		return magnitud_;
	}

	public void setMagnitud_(String magnitud_) {
		this.magnitud_ = magnitud_;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public boolean isPorCajas() {
		return porCajas;
	}

	public void setPorCajas(boolean porCajas) {
		this.porCajas = porCajas;
	}

	public boolean isSexagesimal() {
		return sexagesimal;
	}

	public void setSexagesimal(boolean sexagesimal) {
		this.sexagesimal = sexagesimal;
	}
}

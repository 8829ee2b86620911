/*
 * Holds a formaenvio code and its name, read from a JSON object, with toString giving the label.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TFormaEnvio {
	
	String formaenvio_ = "";
	String nombre = "";
	
	public TFormaEnvio() {
		super();
	}
	public void formaenvioFromJSONObject(TJSONObject formaenvio) throws Exception{
		try{
			if(formaenvio.get("formaenvio_")!= null) this.setFormaenvio_(formaenvio.getString("formaenvio_"));
			if(formaenvio.get("nombre")!= null) this.setNombre(formaenvio.getString("nombre"));
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * The code is trimmed before joining, so " 02 " with "Urgente" gives "02-Urgente". Only an
	 * exactly empty code drops the prefix and shows the name alone.
	 */
	public String toString(){
		String spinner = "";
		if(getFormaenvio_().equals("")){
			spinner = nombre;
		}else{
			spinner = getFormaenvio_().trim()+"-"+nombre;
		}
		return spinner;
	}
	
	public String getFormaenvio_() {
		return formaenvio_;
	}
	
	public void setFormaenvio_(String formaenvio_) {
		this.formaenvio_ = formaenvio_;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}

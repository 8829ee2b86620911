/*
 * Holds a family's code and name, read from a JSON object, and builds its spinner label in
 * toString.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.erp.R;

public class TFamilia {
	
	String familia_ = "";
	String nombre = "";
	
	
	public TFamilia(){
		
	}
	public void familiaFromJSONObject(TJSONObject familia) throws Exception{
		try{
			if(familia.get("familia_")!= null) this.setFamilia_(familia.getString("familia_"));
			if(familia.get("nombre")!= null) this.setNombre(familia.getString("nombre"));
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * Builds "code-name", or the name alone when the code is empty. When preferences are loaded
	 * and the sort-by-description preference is on, the name alone is used in every case.
	 */
	public String toString(){
		String spinner = "";
		if(familia_.isEmpty()){
			spinner = nombre;
		}else{
			spinner = familia_+"-"+nombre;
		}
		if(ERPMobile.bdPrefs != null && ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_ordernar_fam_por_descripcion), false)){
			spinner = nombre;
		}
		return spinner;
	}
	public String getFamilia_() {
		return familia_;
	}
	public void setFamilia_(String familia_) {
		this.familia_ = familia_;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	

}

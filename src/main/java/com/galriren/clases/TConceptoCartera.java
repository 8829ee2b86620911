/*
 * Holds a portfolio concept as a number and a name, filled from a TJSONObject and shown as text
 * through toString. The constructor sets -1 and an empty name, and -1 marks a concept that has no
 * number.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TConceptoCartera {
	int concepto_;
	String nombre;

	public TConceptoCartera() {
		setConcepto_(-1);
		setNombre("");
	}
	
	public void conceptoFromJSONObject (TJSONObject concepto) throws Exception {
		try {
			if (concepto.get("concepto_") != null ) {
				// Parsing as a double before the cast accepts decimal text, so "5.0" gives 5.
				setConcepto_((int)Double.parseDouble(concepto.getString("concepto_")));
			}
			if (concepto.get("nombre") != null ){
				setNombre(concepto.getString("nombre"));
			}
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		String spinner;
		// With concepto_ 5 and nombre "Cobro" the text is "5 - Cobro"; with -1 only the name is
		// shown.
		if (getConcepto_() != -1) {
			spinner = getConcepto_() + " - " + nombre;
		} else {
			spinner = nombre;
		}
		
		return spinner;
	}
	
	//Getter y Setter
	public int getConcepto_(){
		return concepto_;
	}
	public void setConcepto_(int concepto_){
		this.concepto_ = concepto_;
	}
	public String getNombre(){
		return nombre;
	}
	public void setNombre(String nombre){
		this.nombre = nombre;
	}

}

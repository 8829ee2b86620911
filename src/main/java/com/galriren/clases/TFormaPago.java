/*
 * Holds a formapago code with its name, vencimientos, tipopago and dia1, read from a JSON object.
 * toString and getString give its label.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TFormaPago {
	
	/**
	 * Kept at -1 until a code is read, and toString shows only the name for this and for any value
	 * up to 0.
	 */
	int formapago_ = -1;
	String nombre = "";
	int vencimientos = -1;
	String tipopago = "";
	int dia1 = 0;
	
	public TFormaPago() {
		super();
	}
	public void formaPagoFromJSONObject(TJSONObject formapago) throws Exception{
		try{
			// Integer fields are parsed as doubles and cast, so "30.0" becomes 30 and "2.7"
			// becomes 2. Any failure is rethrown as a plain Exception carrying only the message.
			if(formapago.get("formapago_")!= null) this.setFormapago_((int)Double.parseDouble(formapago.getString("formapago_")));
			if(formapago.get("nombre")!= null) this.setNombre(formapago.getString("nombre"));
			if(formapago.get("vencimientos")!= null) this.setVencimientos((int)Double.parseDouble(formapago.getString("vencimientos")));
			if(formapago.get("tipopago")!= null) this.setTipopago(formapago.getString("tipopago"));
			if(formapago.get("dia1")!= null) this.setDia1((int)Double.parseDouble(formapago.getString("dia1")));
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
	}
	public String toString(){
		String spinner = "";
		if(getFormapago_() <= 0){
			spinner = nombre;
		}else{
			spinner = String.valueOf(getFormapago_()).trim()+"-"+nombre;
		}
		return spinner;
	}
	
	public int getFormapago_() {
		return formapago_;
	}
	public void setFormapago_(int formapago_) {
		this.formapago_ = formapago_;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public int getVencimientos() {
		return vencimientos;
	}
	public void setVencimientos(int vencimientos) {
		this.vencimientos = vencimientos;
	}
	public String getTipopago() {
		return tipopago;
	}
	public void setTipopago(String tipopago) {
		this.tipopago = tipopago;
	}
	public int getDia1() {
		return dia1;
	}
	public void setDia1(int dia1) {
		this.dia1 = dia1;
	}
	
	/**
	 * Returns the name alone, whereas toString puts a positive code in front of it.
	 */
	public String getString(){
		return nombre;
	}
}

/*
 * Holds one allowed value of a property: the property code, the value, its description, a sort
 * order and a breakdown number, plus a linked TPropiedad object. It is read from and written to a
 * TJSONObject. toString returns the description, so a list of these shows it directly. The
 * constructor sets every field to a non-null empty or zero default.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TValorPropiedad {
	TPropiedad Propiedad;
	String propiedad_;
	String valor;
	String descripcion;
	int orden;
	int desglose_;
	
	public TValorPropiedad() {
		this.setPropiedad(new TPropiedad());
		this.setPropiedad_("");
		this.setValor("");
		this.setDescripcion("");
		this.setOrden(0);
		this.setDesglose_(0);
	}

	
	
	/**
	 * Only keys with a value overwrite fields; desglose_ and Propiedad are not read. Errors are
	 * rethrown as a plain Exception with the message only.
	 */
	public void valorPropiedadFromJSONObject(TJSONObject JSONValorProp) throws Exception{
		 try{
			 if (JSONValorProp.get("propiedad_")!= null)
			 	this.propiedad_ = JSONValorProp.getString("propiedad_");
			 if (JSONValorProp.get("valor")!= null)
			 	this.valor = JSONValorProp.getString("valor");
			 if (JSONValorProp.get("descripcion")!= null)
			 	this.descripcion = JSONValorProp.getString("descripcion").trim();
			 if (JSONValorProp.get("orden")!= null)
			 	this.orden = Integer.valueOf(JSONValorProp.getString("orden"));
	
		}
		catch (Exception e){

			throw new Exception (e.getMessage());
		}
	}		
	
	/**
	 * Writes four keys and leaves out desglose_ and Propiedad, so after a round trip through JSON
	 * those values exist only on the original object.
	 */
	public TJSONObject valorPropiedadToJSONObject() throws Exception{
		TJSONObject JSONValorPropiedad = new TJSONObject();
		try{
			JSONValorPropiedad.addPairs("propiedad_", 	this.getPropiedad_());
			JSONValorPropiedad.addPairs("valor", 		this.getValor());
			JSONValorPropiedad.addPairs("descripcion", 	this.getDescripcion());
			JSONValorPropiedad.addPairs("orden", 		String.valueOf(this.getOrden()));
			return JSONValorPropiedad;
		}
		catch (Exception e){

			throw new Exception (e.getMessage());
		}
    }
	
	public String toString(){		
		String spinner = "";
		try{
			spinner = this.getDescripcion();;
		}
		catch(Exception ex){}
		return spinner;
	}
	
	public TPropiedad getPropiedad() {
		return Propiedad;
	}
	public void setPropiedad(TPropiedad propiedad) {
		Propiedad = propiedad;
	}
	public String getPropiedad_() {
		return propiedad_;
	}
	public void setPropiedad_(String propiedad_) {
		this.propiedad_ = propiedad_;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public int getOrden() {
		return orden;
	}
	public void setOrden(int orden) {
		this.orden = orden;
	}
	public int getDesglose_() {
		return desglose_;
	}
	public void setDesglose_(int desglose_) {
		this.desglose_ = desglose_;
	}
	
	
}

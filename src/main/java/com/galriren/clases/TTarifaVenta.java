/*
 * Holds a sales price rule: a rate number and line, scoped to an article, family, subfamily or
 * breakdown, with a price, discount percentage and amount, VAT code and a validity date range. Its
 * only logic is filling those fields from a TJSONObject. Numeric strings are converted to int or
 * double, and date strings are parsed through the shared ERPMobile.dateFormat. The linked
 * TArticulo is never filled from JSON and is set only through its setter.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

import java.util.Date;

public class TTarifaVenta {
	/**
	 * Integer fields start at -1 and text fields start empty. After reading, a value of -1 means
	 * the key was absent from the JSON or carried -1.
	 */
	int tarifa_ = -1;
	int numlin_ = -1;
	String articulo_ = "";
	String familia_ = "";
	String subfamilia_ = "";
	int desglose_ = -1;
	String concepto = "";
	double ptv  = 0;
	double pordto  = 0;
	double impdto  = 0;
	int iva_ = -1;
	/**
	 * Both dates stay null on a new object when the JSON has no date or carries "0:00:00".
	 */
	Date fechainicial;
	Date fechafinal;
	TArticulo Articulo;
	
	public TTarifaVenta() {
				
	}	
	
	/**
	 * Keys are checked with get(...) != null, so only keys with a value overwrite fields. Any
	 * failure, such as an unparsable number or date, is rethrown as a plain Exception with just
	 * the message, and fields set before it remain changed.
	 */
	public void tarifaVentaFromJSONObject(TJSONObject tarifaVenta) throws Exception{
		 try{
			if (tarifaVenta.get("tarifa_")!= null)
				this.setTarifa_((int)Double.parseDouble(tarifaVenta.getString("tarifa_"))); 
			
			
			 if (tarifaVenta.get("numlin_")!= null)
				this.setNumlin_((int)Double.parseDouble(tarifaVenta.getString("numlin_"))) ; 
			
			 if (tarifaVenta.get("articulo_")!= null)
				this.setArticulo_(tarifaVenta.getString("articulo_")) ;
			
			
			 if (tarifaVenta.get("familia_")!= null)
				this.setFamilia_(tarifaVenta.getString("familia_")) ;
			
			
			 if (tarifaVenta.get("subfamilia_")!= null)
				this.setSubfamilia_(tarifaVenta.getString("subfamilia_")) ;
			
			
			 if (tarifaVenta.get("desglose_")!= null)
				this.setDesglose_((int)Double.parseDouble(tarifaVenta.getString("desglose_"))) ; 
			
			
			 if (tarifaVenta.get("concepto")!= null)
				this.setConcepto(tarifaVenta.getString("concepto")) ;
			
			
			 if (tarifaVenta.get("ptv")!= null)
				this.setPtv(Double.parseDouble(tarifaVenta.getString("ptv"))) ;
			
			
			 // The JSON key is "dto", while the field it fills is pordto.
			 if (tarifaVenta.get("dto")!= null)
				this.setPordto(Double.parseDouble(tarifaVenta.getString("dto"))) ;
			
			
			 if (tarifaVenta.get("impdto")!= null)
				this.setImpdto(Double.parseDouble(tarifaVenta.getString("impdto"))) ;
			 
			 // "0:00:00" is treated as an empty date and skipped rather than parsed, so the field
			 // keeps its previous value.
			 if (tarifaVenta.get("fechainicial") != null && !tarifaVenta.getString("fechainicial").equals("0:00:00")) 
				this.setFechainicial(ERPMobile.dateFormat.parse(tarifaVenta.getString("fechainicial"))) ;
			
			 if (tarifaVenta.get("fechafinal")!= null && !tarifaVenta.getString("fechafinal").equals("0:00:00") )
				this.setFechafinal(ERPMobile.dateFormat.parse(tarifaVenta.getString("fechafinal"))) ;
			
			 if (tarifaVenta.get("iva_")!= null)
				this.setIva_((int)Double.parseDouble(tarifaVenta.getString("iva_"))) ; 
		   	
		}
		catch (Exception e){
			throw new Exception (e.getMessage());
		}
		
	}
	
	
	public int getIva_() {
		return iva_;
	}
	public void setIva_(int iva_) {
		this.iva_ = iva_;
	}
	public int getTarifa_() {
		return tarifa_;
	}
	public void setTarifa_(int tarifa_) {
		this.tarifa_ = tarifa_;
	}
	public int getNumlin_() {
		return numlin_;
	}
	public void setNumlin_(int numlin_) {
		this.numlin_ = numlin_;
	}
	public String getArticulo_() {
		return articulo_;
	}
	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
	}
	public String getFamilia_() {
		return familia_;
	}
	public void setFamilia_(String familia_) {
		this.familia_ = familia_;
	}
	public String getSubfamilia_() {
		return subfamilia_;
	}
	public void setSubfamilia_(String subfamilia_) {
		this.subfamilia_ = subfamilia_;
	}
	public int getDesglose_() {
		return desglose_;
	}
	public void setDesglose_(int desglose_) {
		this.desglose_ = desglose_;
	}
	public String getConcepto() {
		return concepto;
	}
	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}
	public double getPtv() {
		return ptv;
	}
	public void setPtv(double ptv) {
		this.ptv = ptv;
	}
	public double getPordto() {
		return pordto;
	}
	public void setPordto(double pordto) {
		this.pordto = pordto;
	}
	public double getImpdto() {
		return impdto;
	}
	public void setImpdto(double impdto) {
		this.impdto = impdto;
	}
	public Date getFechainicial() {
		return fechainicial;
	}
	public void setFechainicial(Date fechainicial) {
		this.fechainicial = fechainicial;
	}
	public Date getFechafinal() {
		return fechafinal;
	}
	public void setFechafinal(Date fechafinal) {
		this.fechafinal = fechafinal;
	}
	public TArticulo getArticulo() {
		return Articulo;
	}
	public void setArticulo(TArticulo articulo) {
		Articulo = articulo;
	}

	

}

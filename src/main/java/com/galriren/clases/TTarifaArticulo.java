/*
 * Holds one price of an article under a rate code, together with the article code, breakdown
 * number and concept, and converts it to and from a TJSONObject. When the VAT-included preference
 * is on, reading from JSON loads the article through DSArticulo to get its VAT percentage and
 * divides the incoming price by (1 + VAT/100) before storing it in dTarifa. Writing sends dTarifa
 * back exactly as stored. The base, VAT, surcharge, fee and total amounts are only set and read
 * through their accessors.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSArticulo;
import com.galriren.erp.R;

import java.text.DecimalFormat;

public class TTarifaArticulo {
	String sTarifaArticulo_ = "";
	String sDescripcionTarifa = "" ;
	String sArticulo_ = "";
	int iDesglose_ = 0;
	String sConcepto = "";
	double dTarifa = 0;
	double dBaseTarifa = 0;
	double dIvaTarifa = 0;
	double dRecTarifa = 0;
	double dTasaTarifa = 0 ;
	double dTotalTarifa = 0;
	
	public TTarifaArticulo() {
	}

	/**
	 * The description is filled with the rate code itself, so a caller that wants a readable name
	 * must call setsDescripcionTarifa afterwards.
	 */
	public TTarifaArticulo(String sArticulo_, int iDesglose_,
			String sTarifaArticulo_, double dTarifa) {
		super();
		this.sTarifaArticulo_ = sTarifaArticulo_;
		this.sDescripcionTarifa = sTarifaArticulo_;		
		this.sArticulo_ = sArticulo_;
		this.iDesglose_ = iDesglose_;
		this.dTarifa = dTarifa;
	}
	
	/**
	 * Behaves like the four-argument constructor, with the breakdown fixed at 0.
	 */
	public TTarifaArticulo(String sArticulo_, String sTarifaArticulo_, double dTarifa) {
		super();
		this.sTarifaArticulo_ 		= sTarifaArticulo_;
		this.sDescripcionTarifa 	= sTarifaArticulo_;		
		this.sArticulo_ 			= sArticulo_;
		this.iDesglose_ 			= 0;
		this.dTarifa 				= dTarifa;
	}
	
	/**
	 * Only keys present in the JSON overwrite fields, and absent keys keep their previous values.
	 * Any failure is rethrown as a plain Exception carrying only the message, and fields assigned
	 * before the failure stay changed.
	 */
	public void tarifaArticuloFromJSONObject(TJSONObject JSONTarifa) throws Exception{
		 try{
			if (JSONTarifa.has("tarifa_articulo_"))
				this.sTarifaArticulo_ 	= 	JSONTarifa.getString("tarifa_articulo_");
			if (JSONTarifa.has("articulo_"))
				this.sArticulo_ 		= 	JSONTarifa.getString("articulo_");		
			if (JSONTarifa.has("desglose_"))
				this.iDesglose_ 		= 	(int)Double.parseDouble(JSONTarifa.getString("desglose_")); 
			if (JSONTarifa.has("concepto"))
				this.sConcepto 			= 	 JSONTarifa.getString("concepto");
			if (JSONTarifa.has("tarifa")){
				//El precio tarifa se guarda con base. 
				double porcentajeAplicar = 0;
				//si el IVA está incluido, se le quita
				if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), true)){
					ERPMobile.openDBRead();
					//carga el articulo para obtener el iva a restar
					DSArticulo dsArticulo 	= new DSArticulo();
					// This uses sArticulo_ as it already stands on this object, so "articulo_"
					// must be present in the same JSON or set beforehand for the right article's
					// VAT to be used.
					TArticulo tArticulo 	= dsArticulo.loadArticulo(sArticulo_, false);
					porcentajeAplicar 		= tArticulo.Iva.getIva();
					
					ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_rec_incluido), false);
				}
				//resto el iva calculado
				this.dTarifa 	= 	Double.parseDouble(JSONTarifa.getString("tarifa"));
				// Example: a price of 121 with 21% VAT gives 121 / 1.21 = 100. When the preference
				// is off, the percentage stays 0 and the divisor is 1, so the price is kept as
				// read.
				this.dTarifa 	/= ((porcentajeAplicar+100)/100); 
			}
		 }
		 catch (Exception e){
			throw new Exception (e.getMessage());
		}
	}		
	
	/**
	 * Builds the JSON from the getters. The description and the base, VAT, surcharge, fee and
	 * total amounts are not written.
	 */
	public TJSONObject tarifaArticuloToJSONObject() throws Exception{
		TJSONObject JSONTarifaArticulo = new TJSONObject();
		try{
			JSONTarifaArticulo.addPairs("tarifa_articulo_",	this.getsTarifaArticulo_());
			JSONTarifaArticulo.addPairs("articulo_", 		this.getsArticulo_());
			JSONTarifaArticulo.addPairs("desglose_", 		this.getiDesglose_());
			JSONTarifaArticulo.addPairs("concepto", 		this.getsConcepto());
			// The rate is written as the plain value, so a rate of 12.5 is written as "12.5".
			JSONTarifaArticulo.addPairs("tarifa", 			String.valueOf(this.getdTarifa()));
			return JSONTarifaArticulo;
		}
		catch (Exception e){
			throw new Exception (e.getMessage());
		}
    }
	
	/**
	 * Returns true only for the codes "1", "2" and "3", compared as exact strings, so " 1" or "01"
	 * return false. A null argument throws NullPointerException.
	 */
	public static boolean isTarifaDefecto(String sTarifa_){
		boolean eTarifa= false;
		if (sTarifa_.equals("1")) eTarifa = true;
		if (sTarifa_.equals("2")) eTarifa = true;
		if (sTarifa_.equals("3")) eTarifa = true;
		return eTarifa;
	}
	
	public String getsTarifaArticulo_() {
		return sTarifaArticulo_;
	}

	public void setsTarifaArticulo_(String sTarifaArticulo_) {
		this.sTarifaArticulo_ = sTarifaArticulo_;
	}

	public String getsDescripcionTarifa() {
		return sDescripcionTarifa;
	}

	public void setsDescripcionTarifa(String sDescripcionTarifa) {
		this.sDescripcionTarifa = sDescripcionTarifa;
	}

	public String getsArticulo_() {
		return sArticulo_;
	}

	public void setsArticulo_(String sArticulo_) {
		this.sArticulo_ = sArticulo_;
	}

	public int getiDesglose_() {
		return iDesglose_;
	}

	public void setiDesglose_(int iDesglose_) {
		this.iDesglose_ = iDesglose_;
	}

	public String getsConcepto() {
		return sConcepto;
	}

	public void setsConcepto(String sConcepto) {
		this.sConcepto = sConcepto;
	}

	public double getdTarifa() {
		return dTarifa;
	}

	public void setdTarifa(double dTarifa) {
		this.dTarifa = dTarifa;
	}

	public double getdBaseTarifa() {
		return dBaseTarifa;
	}

	public void setdBaseTarifa(double dBaseTarifa) {
		this.dBaseTarifa = dBaseTarifa;
	}

	public double getdIvaTarifa() {
		return dIvaTarifa;
	}

	public void setdIvaTarifa(double dIvaTarifa) {
		this.dIvaTarifa = dIvaTarifa;
	}

	public double getdRecTarifa() {
		return dRecTarifa;
	}

	public void setdRecTarifa(double dRecTarifa) {
		this.dRecTarifa = dRecTarifa;
	}

	public double getdTasaTarifa() {
		return dTasaTarifa;
	}

	public void setdTasaTarifa(double dTasaTarifa) {
		this.dTasaTarifa = dTasaTarifa;
	}

	public double getdTotalTarifa() {
		return dTotalTarifa;
	}

	public void setdTotalTarifa(double dTotalTarifa) {
		this.dTotalTarifa = dTotalTarifa;
	}
	
	
}

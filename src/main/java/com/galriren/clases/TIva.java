/*
 * Holds a tax record: an integer id, a rate and a rec value. It is filled from a TJSONObject and
 * displays its rate as text.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TIva {
	int iva_;
	double iva;
	double rec;
	
	public TIva() {
		iva_ = 0;
		iva = 0.0;
		rec = 0.0;
	}	
	
	/**
	 * Only keys with a non-null value overwrite fields; any parse failure is rethrown with its
	 * message.
	 */
	public void ivaFromJSONObject( TJSONObject iva ) throws Exception{
		
		try {
			if (iva.get("iva_") != null) {
				// Integer.valueOf rejects decimal text, so "3.0" fails here.
				this.setIva_(Integer.valueOf(iva.getString("iva_")));	
			} 
			
			if (iva.get("iva") != null) {
				// The rate is parsed with the shared ERPMobile.doble2dec format, so the incoming
				// text must match that format.
				this.setIva(ERPMobile.doble2dec.parse(iva.getString("iva")).doubleValue());
			}
			
			if (iva.get("rec") != null) {
				this.setRec(ERPMobile.doble2dec.parse(iva.getString("rec")).doubleValue());		
			}
	
			return;
		}
		catch (Exception e) {		
			throw new Exception(e.getMessage());
		}
	}	
	

	public int getIva_() {
		return iva_;
	}

	public void setIva_(int iva_) {
		this.iva_ = iva_;
	}

	public double getIva() {
		return iva;
	}

	public void setIva(double iva) {
		this.iva = iva;
	}

	public double getRec() {
		return rec;
	}

	public void setRec(double rec) {
		this.rec = rec;
	}
	
	/**
	 * Shows the rate followed by " %", for example 21.0 becomes "21.0 %".
	 */
	@Override
	public String toString() {
		return String.valueOf(iva)+" %";
	}
}

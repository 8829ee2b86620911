/*
 * Holds a set of values (client, contract, contract detail, bundle, user count, subscription flag,
 * three dates and a version string) and moves them between a TJSONObject, Android
 * SharedPreferences and plain fields. The JSON constructor fills fields from whichever keys are
 * present. saveHuella writes every field under fixed KEY_ names and loadHuella reads them back, so
 * both must keep the same keys and the shared date pattern for values to round-trip. reset clears
 * the values but gives the dates a fixed parsed date instead of null.
 */
package com.galriren.lanupdates;

import android.content.SharedPreferences;

import com.lanronia.javaandroid.TJSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class THuella {

	int cliente;
	int contrato;
	int detalleContrato; 
	int bundle; 
	String huella;
	int numUsr;
	boolean suscripcion;
	Date fechaRenovacion;
	Date fechaLimite;
	Date fechaHuella;
	String ultima_version_registrada;

	/**
	 * Shared by the JSON constructor, loadHuella and saveHuella. The pattern has minute precision,
	 * so seconds are lost on a save/load round trip.
	 */
	private SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	
	public THuella() {
		cliente = 0; 
		contrato = 0; 
		detalleContrato = 0; 
		bundle = 0; 
		this.huella = "";
		this.numUsr = 0;
		this.suscripcion = false;
		this.fechaRenovacion = null;
		this.fechaLimite = null;
		this.fechaHuella = null;
		this.ultima_version_registrada = "";
	}

	/**
	 * Each key is applied only when present. Numbers are trimmed and parsed with Integer.valueOf,
	 * so " 12 " becomes 12. The first exception, from a bad number or date, skips every later key
	 * and keeps the fields already set.
	 */
	public THuella(TJSONObject JSONHuella) {
		this();
		try
		{   
			if (JSONHuella.get("cliente")!=null)
				setCliente(Integer.valueOf(JSONHuella.getString("cliente").trim()));
			if (JSONHuella.get("contrato")!=null)
				setContrato(Integer.valueOf(JSONHuella.getString("contrato").trim()));
			if (JSONHuella.get("detalle_contrato")!=null)
				setDetalleContrato(Integer.valueOf(JSONHuella.getString("detalle_contrato").trim()));
			if (JSONHuella.get("bundle")!=null)
				setBundle(Integer.valueOf(JSONHuella.getString("bundle").trim()));
			if (JSONHuella.get("usr")!=null)
				setNumUsr(Integer.valueOf(JSONHuella.getString("usr").trim()));
			
			// The stored huella is not the raw JSON text but whatever CryptoLan.encrypt returns
			// for the trimmed value.
			if (JSONHuella.get("huella")!=null) {
				CryptoLan crypt = new CryptoLan("YOUR_ENCRYPTION_KEY");
				String stHuella = crypt.encrypt(JSONHuella.getString("huella").trim());
				setHuella(stHuella);
			}
			if (JSONHuella.get("fechalimite")!=null)
				setFechaLimite(datetimeFormat.parse(JSONHuella.getString("fechalimite").trim()));		
			if (JSONHuella.get("proximarenovacion")!=null)
				setFechaRenovacion(datetimeFormat.parse(JSONHuella.getString("proximarenovacion").trim()));		
			// The comparison is case-sensitive: only "S" gives true, while "s" or "SI" give false.
			if (JSONHuella.get("suscripcion")!=null)
				setSuscripcion(JSONHuella.getString("suscripcion").trim().equals("S"));
			if (JSONHuella.get("ultima_version_registrada")!=null)
				setUltima_version_registrada(JSONHuella.getString("ultima_version_registrada").trim());

			// Reached only if every earlier step succeeded, so fechaHuella stays null after any
			// parse failure.
			setFechaHuella(new Date());
	    }
		catch (Exception ex)
		{
		}
	}

	public void reset()
	{
		cliente = 0; 
		contrato = 0; 
		detalleContrato = 0; 
		bundle = 0; 
		this.huella = "";
		this.numUsr = 0;
		this.suscripcion = false;
		this.ultima_version_registrada = "";
		try
		{			// Fecha blanco
			Date FECHA_BLANCO;
			// This one Date instance is shared by all three date fields, so changing it through
			// any getter changes all three.
			FECHA_BLANCO = new SimpleDateFormat("dd/MM/yyyy").parse("30/12/1899");
			this.fechaRenovacion = FECHA_BLANCO;
			this.fechaLimite = FECHA_BLANCO;
			this.fechaHuella = FECHA_BLANCO;
		}
		catch (Exception ex) {}

	}
	
	/**
	 * Reads back the keys saveHuella writes, in the same order. Any exception stops the reading
	 * and sets cliente to 0; fields read before the failure keep their new values. Parsing ""
	 * throws, so a missing renovation or fingerprint date also ends here.
	 */
	public void loadHuella(SharedPreferences Prefs)
	{
		try
		{
			setCliente(Prefs.getInt("KEY_CLIENTE", 0));
			setContrato(Prefs.getInt("KEY_CONTRATO", 0));
			setDetalleContrato(Prefs.getInt("KEY_DETALLE", 0));
			setBundle(Prefs.getInt("KEY_BUNDLE", 0));
			setHuella(Prefs.getString("KEY_HUELLA", ""));
			setNumUsr(Prefs.getInt("KEY_NUMUSR", 0));
			setSuscripcion(Prefs.getBoolean("KEY_SUSCRIPCION", false));
			// An empty stored limit date means no limit date
			if ("".equals(Prefs.getString("KEY_FECHALIMITE", ""))) 
				setFechaLimite(null);
			else
				setFechaLimite(datetimeFormat.parse(Prefs.getString("KEY_FECHALIMITE", "")));
				
			// Unlike the limit date there is no empty check here: a missing value parses "" and
			// throws, so fechaHuella and the version string are not read.
			setFechaRenovacion(datetimeFormat.parse(Prefs.getString("KEY_FECHARENOVACION", "")));
			setFechaHuella(datetimeFormat.parse(Prefs.getString("KEY_FECHAHUELLA", "")));
			setUltima_version_registrada(Prefs.getString("KEY_ULTIMAVERSIONREGISTRADA", ""));
		}
		catch (Exception ex)
		{
			setCliente(0);
		}		
	}
	
	public void saveHuella(SharedPreferences Prefs)
	{
		
		try
		{
			SharedPreferences.Editor editor = Prefs.edit();
			editor.putInt("KEY_CLIENTE", getCliente());
			editor.putInt("KEY_CONTRATO", getContrato());
			editor.putInt("KEY_DETALLE", getDetalleContrato());
			editor.putInt("KEY_BUNDLE", getBundle());
			editor.putString("KEY_HUELLA", getHuella());
			editor.putInt("KEY_NUMUSR", getNumUsr());
			editor.putBoolean("KEY_SUSCRIPCION", isSuscripcion());
			// A null limit date is saved as ""
			if (getFechaLimite() !=null)
				editor.putString("KEY_FECHALIMITE", datetimeFormat.format(getFechaLimite()));
			else
				editor.putString("KEY_FECHALIMITE", "");
			// When fechaRenovacion is null the key is left unwritten, so any earlier stored value
			// stays; if none exists, loadHuella later fails on it.
			if (getFechaRenovacion() !=null)
				editor.putString("KEY_FECHARENOVACION", datetimeFormat.format(getFechaRenovacion()));
			// A null fechaHuella makes format throw, and the catch then skips commit, so nothing
			// from this call is saved.
			editor.putString("KEY_FECHAHUELLA", datetimeFormat.format(getFechaHuella()));
			editor.putString("KEY_ULTIMAVERSIONREGISTRADA",getUltima_version_registrada());
			
			// commit writes synchronously, and every put above takes effect together only at this
			// point.
			editor.commit();
		}
		catch (Exception ex) {}
		
	}

	
	
	/************************************************************
	 * Getters y Setters
	 ************************************************************/

	public int getCliente() {
		return cliente;
	}

	public void setCliente(int cliente) {
		this.cliente = cliente;
	}

	public int getContrato() {
		return contrato;
	}

	public void setContrato(int contrato) {
		this.contrato = contrato;
	}

	public int getDetalleContrato() {
		return detalleContrato;
	}

	public void setDetalleContrato(int detalleContrato) {
		this.detalleContrato = detalleContrato;
	}

	public int getBundle() {
		return bundle;
	}

	public void setBundle(int bundle) {
		this.bundle = bundle;
	}

	public String getHuella() {
		return huella;
	}

	public void setHuella(String huella) {
		this.huella = huella;
	}

	public int getNumUsr() {
		return numUsr;
	}

	public void setNumUsr(int numUsr) {
		this.numUsr = numUsr;
	}

	public boolean isSuscripcion() {
		return suscripcion;
	}

	public void setSuscripcion(boolean suscripcion) {
		this.suscripcion = suscripcion;
	}

	public Date getFechaRenovacion() {
		return fechaRenovacion;
	}

	public void setFechaRenovacion(Date fechaRenovacion) {
		this.fechaRenovacion = fechaRenovacion;
	}

	public Date getFechaLimite() {
		return fechaLimite;
	}

	public void setFechaLimite(Date fechaLimite) {
		this.fechaLimite = fechaLimite;
	}

	public SimpleDateFormat getDatetimeFormat() {
		return datetimeFormat;
	}

	/**
	 * A new pattern changes how all later loads and saves handle dates, so values already stored
	 * under the old pattern may stop parsing.
	 */
	public void setDatetimeFormat(SimpleDateFormat datetimeFormat) {
		this.datetimeFormat = datetimeFormat;
	}


	public String getUltima_version_registrada() {
		return ultima_version_registrada;
	}


	public void setUltima_version_registrada(String ultima_version_registrada) {
		this.ultima_version_registrada = ultima_version_registrada;
	}

	public Date getFechaHuella() {
		return fechaHuella;
	}

	public void setFechaHuella(Date fechaHuella) {
		this.fechaHuella = fechaHuella;
	}

	
}

/*
 * Represents a four-part version number (major, minor, release, build) with a date and four URL
 * strings, built empty, from a TJSONObject or from a dotted string. Both parsing constructors
 * start from the no-argument defaults and stop at the first failure, so partly read input yields a
 * mix of parsed and default values. toString and toLongString turn the numbers back into dotted
 * text with three and four parts.
 */
package com.galriren.lanupdates;

import com.lanronia.javaandroid.TJSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TVersion {

	Date fecha;
	String urlActualizacion;
	String urlInstruccionesActualizacion;
	String urlInstalacion;
	String urlInstruccionesInstalacion;
	int major;
	int minor;
	int release;
	int build;

	
	/**
	 * Used only by the JSON constructor to parse "fecha". Unlike in THuella, the text is not
	 * trimmed before parsing.
	 */
	SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public TVersion()
	{
		// The default date is the creation time, not null, so an absent or unparsable JSON "fecha"
		// leaves the time of construction.
		this.fecha = new Date();
		this.urlActualizacion = "";
		this.urlInstruccionesActualizacion  = "";
		this.urlInstalacion  = "";
		this.urlInstruccionesInstalacion  = "";
		this.major = 0;
		this.minor = 0;
		this.release = 0;
		this.build = 0;
	}

	/**
	 * The URL strings are stored untrimmed. Each number first tries getInt; if that throws, its
	 * string form goes through Integer.parseInt. If that also fails, the outer catch ends parsing
	 * and leaves this number and the later ones at 0.
	 */
	public TVersion(TJSONObject JSONVersion) {
		this();
		try
	    {   
			if (JSONVersion.get("fecha")!=null)
				setFecha(datetimeFormat.parse(JSONVersion.getString("fecha")));
			if (JSONVersion.get("urlActualizacion")!=null)
				setUrlActualizacion(JSONVersion.getString("urlActualizacion"));
			if (JSONVersion.get("urlInstruccionesActualizacion")!=null)
				setUrlInstruccionesActualizacion(JSONVersion.getString("urlInstruccionesActualizacion"));
			if (JSONVersion.get("urlInstalacion")!=null)
				setUrlInstalacion(JSONVersion.getString("urlInstalacion"));
			if (JSONVersion.get("urlInstruccionesInstalacion")!=null)
				setUrlInstruccionesInstalacion(JSONVersion.getString("urlInstruccionesInstalacion"));
			
			if( JSONVersion.get("major") != null)
				try {
					setMajor(JSONVersion.getInt("major"));
				} catch (Exception ex) {
					// Fall back to parsing the value as a string
					setMajor(Integer.parseInt(JSONVersion.getString("major")));
				}
			if( JSONVersion.get("minor") != null)
				try {
					setMinor(JSONVersion.getInt("minor"));
				} catch (Exception ex) {
					// Fall back to parsing the value as a string
					setMinor(Integer.parseInt(JSONVersion.getString("minor")));
				}
			if( JSONVersion.get("release") != null)
				try {
					setRelease(JSONVersion.getInt("release"));
				} catch (Exception ex) {
					// Fall back to parsing the value as a string
					setRelease(Integer.parseInt(JSONVersion.getString("release")));
				}
			if( JSONVersion.get("build") != null)
				try {
					setBuild(JSONVersion.getInt("build"));
				} catch (Exception ex) {
					// Fall back to parsing the value as a string
					setBuild(Integer.parseInt(JSONVersion.getString("build")));
				}
			
		}
		catch (Exception ex)
		{
		}
		
	}

	public TVersion(String stVersion)
	{
		this();
		try
		{   
			String[] valsStr = stVersion.split("\\.");
			setMajor(Integer.valueOf(valsStr[0]));
			setMinor(Integer.valueOf(valsStr[1]));
			setRelease(Integer.valueOf(valsStr[2]));
			setBuild(Integer.valueOf(valsStr[3]));
	       }
		catch (Exception ex)
		{  
		}
	}
	
	@Override
	public String toString()
	{  
		// Omits build: major 2, minor 5, release 1, build 30 gives "2.5.1", so versions that
		// differ only in build print the same.
		String version = String.valueOf(getMajor());
		version = version + "."+String.valueOf(getMinor());
		version = version + "."+String.valueOf(getRelease());
		return version;
	}
	
	public String toLongString()
	{  
		String version = String.valueOf(getMajor());
		version = version + "."+String.valueOf(getMinor());
		version = version + "."+String.valueOf(getRelease());
		version = version + "."+String.valueOf(getBuild());
		return version;
	}
/************************************************************
 * Getters y Setters
 ************************************************************/

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getUrlActualizacion() {
		return urlActualizacion;
	}

	public void setUrlActualizacion(String urlActualizacion) {
		this.urlActualizacion = urlActualizacion;
	}

	public String getUrlInstruccionesActualizacion() {
		return urlInstruccionesActualizacion;
	}

	public void setUrlInstruccionesActualizacion(
			String urlInstruccionesActualizacion) {
		this.urlInstruccionesActualizacion = urlInstruccionesActualizacion;
	}

	public String getUrlInstalacion() {
		return urlInstalacion;
	}

	public void setUrlInstalacion(String urlInstalacion) {
		this.urlInstalacion = urlInstalacion;
	}

	public String getUrlInstruccionesInstalacion() {
		return urlInstruccionesInstalacion;
	}

	public void setUrlInstruccionesInstalacion(String urlInstruccionesInstalacion) {
		this.urlInstruccionesInstalacion = urlInstruccionesInstalacion;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getRelease() {
		return release;
	}

	public void setRelease(int release) {
		this.release = release;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	
}

/*
 * Holds one property of a document type, read from a TJSONObject. Its flags say what kind of
 * values the property accepts, and an optional mask can generate those values. generarValorMascara
 * fills the mask with the current date and time. When the mask contains <CONTADOR>, it also
 * increments the contador field and passes this object to DSPropiedad.updateContador.
 * retrocederValorContadorMascara takes one step back on the same field and saves it the same way,
 * so the two calls share contador and each undo matches one earlier generation.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TJSONPair;
import com.galriren.datasources.DSPropiedad;

import java.util.ArrayList;
import java.util.Calendar;

/**
* 
* Clase TPropiedad
* Representa las propiedades de un tipo de documento
*
*/
public class TPropiedad {
	
	String propiedad_;
	String nombre;
	String descripcion;
	boolean valoresdinamicos;
	boolean valoresvariables;
	boolean valoresnumericos;
	boolean valoresfechas;
	boolean valoresfechacaducidad;
	String mascara;
	/**
	 * Last counter value handed out; generarValorMascara increments it before formatting, so a
	 * stored 7 produces 8 in the generated value.
	 */
	int contador;
	/**
	 * Zero-padding width for the counter in the mask; zero or less means the number is written
	 * without padding.
	 */
	int digitos_contador;
	

	/**
	 * Not filled by propiedadFromJSONObject; it starts empty and changes only through
	 * setValoresPropiedad or through the list returned by the getter.
	 */
	ArrayList<TValorPropiedad> ValoresPropiedad;

	public TPropiedad() {
		this.propiedad_ = "";
		this.nombre = "";
		this.descripcion = "";
		this.valoresdinamicos = false;
		this.valoresvariables = false;
		this.valoresnumericos = false;
		this.valoresfechas = false;
		this.valoresfechacaducidad = false;
		this.mascara = "";
		this.contador = 0;
		this.digitos_contador = 0;
		
		ValoresPropiedad = new ArrayList<TValorPropiedad> ();
	}	
	
	/**
	 * Carga una propiedad desde un TJSONObject
	 * con los datos de la propiedad
	 * @param JSONPropiedad TJSONObject con los datos de la propiedad
	 * @throws Exception
	 */
	public void propiedadFromJSONObject(TJSONObject JSONPropiedad) throws Exception {
	   	// Absent keys keep the constructor defaults; any parse error is rethrown as a new
	   	// Exception that carries only the original message.
	   	try {
			if(JSONPropiedad.get("propiedad_") != null)        	
				setPropiedad_(JSONPropiedad.getString("propiedad_"));	
			
			if(JSONPropiedad.get("nombre") != null)        	
				setNombre(JSONPropiedad.getString("nombre").trim());
			
			if(JSONPropiedad.get("descripcion") != null)        	
				setDescripcion(JSONPropiedad.getString("descripcion").trim());
			
			TJSONPair pair = JSONPropiedad.get("valoresvariables");
			if (pair != null)
			{
				// Flags are parsed through Double and then intValue, so "1" or "1.0" gives true
				// and any other number, such as "2" or "0", gives false.
				setValoresvariables(Double.valueOf(JSONPropiedad.get("valoresvariables").value.toString()).intValue()==1);
			}		

			if(JSONPropiedad.get("valoresdinamicos") != null)        	
				setValoresdinamicos(Double.valueOf(JSONPropiedad.get("valoresdinamicos").value.toString()).intValue()==1);						
			
			if(JSONPropiedad.get("valoresnumericos") != null)        	
				setValoresnumericos(Double.valueOf(JSONPropiedad.get("valoresnumericos").value.toString()).intValue()==1);

			if(JSONPropiedad.get("valoresfechas") != null)        	
				setValoresfechas(Double.valueOf(JSONPropiedad.get("valoresfechas").value.toString()).intValue()==1);
			
			if(JSONPropiedad.get("valoresfechacaducidad") != null)        	
				setValoresfechacaducidad(Double.valueOf(JSONPropiedad.get("valoresfechacaducidad").value.toString()).intValue()==1);
			
			// Parsed through Double and truncated by intValue, so "12.9" becomes 12.
			if(JSONPropiedad.get("contador") != null)        	
				setContador(Double.valueOf(JSONPropiedad.get("contador").value.toString()).intValue());
			
			if(JSONPropiedad.get("digitos_contador") != null)        	
				setDigitos_contador(Double.valueOf(JSONPropiedad.get("digitos_contador").value.toString()).intValue());
			
			if(JSONPropiedad.get("mascara") != null)        	
				setMascara(JSONPropiedad.getString("mascara").trim());
			
			
	   	}
	   	catch (Exception e) {
	   		throw new Exception(e.getMessage());
		}
	}
	
	public String getPropiedad_() {
		return propiedad_;
	}
	public void setPropiedad_(String propiedad_) {
		this.propiedad_ = propiedad_;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public boolean isValoresdinamicos() {
		return valoresdinamicos;
	}
	public void setValoresdinamicos(boolean valoresdinamicos) {
		this.valoresdinamicos = valoresdinamicos;
	}
	public boolean isValoresvariables() {
		return valoresvariables;
	}
	public void setValoresvariables(boolean valoresvariables) {
		this.valoresvariables = valoresvariables;
	}
	public boolean isValoresnumericos() {
		return valoresnumericos;
	}
	public void setValoresnumericos(boolean valoresnumericos) {
		this.valoresnumericos = valoresnumericos;
	}
	public boolean isValoresfechas() {
		return valoresfechas;
	}
	public void setValoresfechas(boolean valoresfechas) {
		this.valoresfechas = valoresfechas;
	}
	
	

	public boolean isValoresfechacaducidad() {
		return valoresfechacaducidad;
	}

	public void setValoresfechacaducidad(boolean valoresfechacaducidad) {
		this.valoresfechacaducidad = valoresfechacaducidad;
	}

	public ArrayList<TValorPropiedad> getValoresPropiedad() {
		return ValoresPropiedad;
	}

	public void setValoresPropiedad(ArrayList<TValorPropiedad> valoresPropiedad) {
		ValoresPropiedad = valoresPropiedad;
	}
	
	public String getMascara() {
		return mascara;
	}

	public void setMascara(String mascara) {
		this.mascara = mascara;
	}

	public int getContador() {
		return contador;
	}

	public void setContador(int contador) {
		this.contador = contador;
	}

	public int getDigitos_contador() {
		return digitos_contador;
	}

	public void setDigitos_contador(int digitos_contador) {
		this.digitos_contador = digitos_contador;
	}
	
	/**
	 * Genera el valor de la propiedad en base a la máscara, si tiene
	 */
	public String generarValorMascara ()
	{
		String valorMascara = "";
		// With an empty mask the method returns "" without touching the counter or the database.
		if (!mascara.isEmpty())
		{
			try
			{
			    Calendar Now = Calendar.getInstance();
			    Now.get(Calendar.YEAR);
			    
			    valorMascara = mascara;
			    
			    //Fecha por partes
			    valorMascara = valorMascara.replace("<ANO>", String.valueOf(Now.get(Calendar.YEAR)));
			    // Calendar.MONTH is zero-based, hence the +1: March reads as 2 and is written as
			    // "03".
			    valorMascara = valorMascara.replace("<MES>", String.format("%02d", Now.get(Calendar.MONTH)+1));
			    valorMascara = valorMascara.replace("<DIA>", String.format("%02d", Now.get(Calendar.DAY_OF_MONTH)));
			    
			    //Hora
			    valorMascara = valorMascara.replace("<HORA>", String.format("%02d", Now.get(Calendar.HOUR_OF_DAY)));
			    valorMascara = valorMascara.replace("<MIN>", String.format("%02d", Now.get(Calendar.MINUTE)));
			    
			    //Contador
			    if (mascara.contains("<CONTADOR>"))
			    	contador ++;
			
				// The pad format is built at runtime: with digitos_contador 5 and contador 42 the
				// pattern is "%05d", giving "00042"; with 0 it gives "42".
				valorMascara = valorMascara.replace("<CONTADOR>", digitos_contador > 0 ? String.format("%0"+digitos_contador+"d", contador) : String.valueOf(contador));
			    
				//Actualizar el valor del contador en la BD
				ERPMobile.openDBWrite();
				DSPropiedad dsPropiedad = new DSPropiedad();
				dsPropiedad.updateContador(this);
				ERPMobile.closeDB();
			}
			
			catch (Exception e)
			{
				// Errors are only logged; the caller still gets whatever part of the mask was
				// replaced before the failure.
				Log.e("ERPMobile", "Error TPropiedad::generarValorMascara", e);
			}
		}
		return valorMascara; 
	}
	
	/**
	 * Decrementa el siguiente valor del contador
	 */
	public void retrocederValorContadorMascara()
	{
		// Mirrors generarValorMascara: it decrements only when the mask contains <CONTADOR>, for
		// example from 8 back to 7 so the next generation hands out 8 again, yet it saves for
		// every non-empty mask.
		if (!mascara.isEmpty())
		{
			try
			{
			    //Contador
			    if (mascara.contains("<CONTADOR>"))
			    	contador --;
				//Actualizar el valor del contador en la BD
				ERPMobile.openDBWrite();
				DSPropiedad dsPropiedad = new DSPropiedad();
				dsPropiedad.updateContador(this);
				ERPMobile.closeDB();
			}
			
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error TPropiedad::retrocederValorContadorMascara", e);
			}
		}
	}
	
	
}

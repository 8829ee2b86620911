/*
 * Holds one desglose of an article (its code, tariffs, imptasa and portasa values, property
 * values, image path and expiry date) and converts it to and from the app's JSON objects.
 * desgloseFromJSONObject fills the fields from a received object. When the IVA-included preference
 * is on, it opens a database read to look up the article's IVA, which it takes off the loose
 * tariffs. desgloseToJSONObject builds the object that is sent back. The copy constructor and the
 * setters store the given list instances, so objects can end up sharing the same lists.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSArticulo;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;

public class TDesglose {
	
	int desglose_ = 0;
	String articulo_ = "";
	ArrayList<TTarifaArticulo> 	alTarifas = new ArrayList<TTarifaArticulo>();
	double imptasa = 0;
	double portasa = 0;
	ArrayList<TValorPropiedad> ValoresPropiedades = new ArrayList<TValorPropiedad>();
	String path_imagen = "";
	/**
	 * Starts at ERPMobile.FECHA_BLANCO, which is also what desgloseToJSONObject writes when this
	 * date cannot be formatted.
	 */
	Date fecha_caducidad = ERPMobile.FECHA_BLANCO;

	public TDesglose() {
		super(); 
	}
	/**
	 * Copies each field through the getters, but both lists are assigned by reference, so changes
	 * to the tariffs or property values of one object show in the other.
	 */
	public  TDesglose(TDesglose Desglose) {
		super(); 
		this.setDesglose_(Desglose.getDesglose_());
		this.setArticulo_(Desglose.getArticulo_());
		this.setTarifas(Desglose.getTarifas());
		this.setImptasa(Desglose.getImptasa());
		this.setPortasa(Desglose.getPortasa());
		this.setValoresPropiedades(Desglose.getValoresPropiedades());
		this.setPath_imagen(Desglose.getPath_imagen());
		this.setFecha_caducidad(Desglose.getFecha_caducidad());
	}
	/**
	 * Only keys that are present overwrite fields, and desglose_ is parsed through Double, so
	 * "3.0" becomes 3. Errors in the main block are rethrown as a plain Exception carrying only
	 * the message, while an unparsable fechacad is ignored and the previous date is kept.
	 */
	public void desgloseFromJSONObject(TJSONObject JSONDesglose) throws Exception{
		try{
			/*
			 * Obtenemos los datos del desglose desdse el objeto JSON
			 */
			if (JSONDesglose.get("desglose_")            != null) this.desglose_            = Double.valueOf(JSONDesglose.getString("desglose_")).intValue();
			if (JSONDesglose.get("articulo_")            != null) this.articulo_            = JSONDesglose.getString("articulo_");
			
			// Stays 0 when the preference below is off, so the loose tariffs are divided by
			// (0+100)/100 = 1 and kept as received.
			double porcentajeAplicar = 0;
			// The preference defaults to true, so the article is loaded unless it is turned off.
			// The lookup uses articulo_, which is why that key is read before this block.
			if(ERPMobile.bdPrefs .getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), true)){
				ERPMobile.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				TArticulo tArticulo = dsArticulo.loadArticulo(this.articulo_, false);
				
				porcentajeAplicar = tArticulo.Iva.getIva();;
				ERPMobile.bdPrefs .getBoolean(ERPMobile.context.getResources().getString(R.string.key_rec_incluido), false);
			}
			
			if (JSONDesglose.get("imptasa") 			 != null) this.imptasa 			  	= Double.parseDouble(JSONDesglose.getString("imptasa"));
			if (JSONDesglose.get("portasa")               != null) this.portasa            = Double.parseDouble(JSONDesglose.getString("portasa"));
			
			// A "tarifas" array clears the list and is parsed as given, with no IVA adjustment.
			// Without it, the tarifa1, tarifa2 and tarifa3 keys are used, and that branch does not
			// clear alTarifas, so they are appended to what the list already holds.
			if (JSONDesglose.has("tarifas") ){
				alTarifas.clear();
				TJSONArray JSONTarifas = JSONDesglose.getJSONArray("tarifas");
				for(int e=0;e<JSONTarifas.size();e++){
					TTarifaArticulo tTarifaDesglose = new TTarifaArticulo();
					TJSONObject JSONTarifa = JSONTarifas.getAsJsonObject(e);
					tTarifaDesglose.tarifaArticuloFromJSONObject(JSONTarifa);
					alTarifas.add(tTarifaDesglose);
				}
			} else {
				// Las tarifas sueltas vienen con IVA incluido; se les quita el porcentaje
				double dTarifa1 =0;
				if (JSONDesglose.has("tarifa1") )    {
					dTarifa1 = Double.parseDouble(JSONDesglose.getString("tarifa1"));
					// Removes the IVA: with tarifa1 = 121 and an IVA of 21, 121 / ((21+100)/100) =
					// 121 / 1.21 = 100.
					dTarifa1 /= ((porcentajeAplicar+100)/100);
					// Results of 0 are skipped, so fewer than three tariffs may be added. Each one
					// is tagged with articulo_, desglose_ and its number as text.
					if(dTarifa1!=0)alTarifas.add(new TTarifaArticulo(this.articulo_, this.desglose_, "1", dTarifa1));
				}
				double dTarifa2 =0;
				if (JSONDesglose.has("tarifa2") )	 {
					dTarifa2 = Double.parseDouble(JSONDesglose.getString("tarifa2"));
					dTarifa2 /= ((porcentajeAplicar+100)/100);
					if(dTarifa2!=0)alTarifas.add(new TTarifaArticulo(this.articulo_, this.desglose_, "2", dTarifa2));
				}   
				double dTarifa3 =0;
				if (JSONDesglose.has("tarifa3") )    {
					dTarifa3 = Double.parseDouble(JSONDesglose.getString("tarifa3"));
					dTarifa3 /= ((porcentajeAplicar+100)/100);
					if(dTarifa3!=0)alTarifas.add(new TTarifaArticulo(this.articulo_, this.desglose_, "3", dTarifa3));
				}
			}
			if (JSONDesglose.get("valores")      		 != null){
				/*
				 * Obtenemos los valores de las propiedades de este desglose
				 */
				this.ValoresPropiedades.clear();
				TJSONArray JSONValores = JSONDesglose.getJSONArray("valores");
				for(int v=0;v<JSONValores.size();v++){
					TValorPropiedad ValorPropiedad = new TValorPropiedad();
					TJSONObject JSONValor = JSONValores.getAsJsonObject(v);
					ValorPropiedad.valorPropiedadFromJSONObject(JSONValor);
					this.ValoresPropiedades.add(ValorPropiedad);
				}
			}
			if (JSONDesglose.get("path_imagen")          != null) this.path_imagen        = JSONDesglose.getString("path_imagen");
			
			
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
		try {
			if(JSONDesglose.get("fechacad") != null) this.fecha_caducidad = ERPMobile.dateFormat.parse(JSONDesglose.getString("fechacad"));
		} catch (Exception e) {
			
		}
	}
	/**
	 * Writes every field except the tariffs, with numbers turned into text by String.valueOf, so a
	 * desglose_ of 3 gives "3" and a portasa of 21 gives "21.0".
	 */
	public TJSONObject desgloseToJSONObject() throws Exception{
		TJSONObject JSONDesglose = new TJSONObject();
		TJSONArray JSONValores = new TJSONArray();
		try{	
			JSONDesglose.addPairs("desglose_",String.valueOf(this.getDesglose_()));
			JSONDesglose.addPairs("articulo_",this.getArticulo_());
			JSONDesglose.addPairs("portasa",String.valueOf(this.getPortasa()));
			JSONDesglose.addPairs("imptasa",String.valueOf(this.getImptasa()));
			/*
			 * Enviamos los valores de las propiedades seleccionados para este desglose
			 */
			for(TValorPropiedad ValorPropiedad:this.getValoresPropiedades()){
				TJSONObject JSONValor = new TJSONObject();
				JSONValor = ValorPropiedad.valorPropiedadToJSONObject();
				JSONValores.add(JSONValor);
			}

			
			JSONDesglose.addPairs("valores",JSONValores);
			JSONDesglose.addPairs("path_imagen",this.getPath_imagen());
			// If formatting the date fails, the blank date is written instead, so fechacad is
			// present in the output.
			try {
				JSONDesglose.addPairs("fechacad",ERPMobile.dateFormat.format(this.fecha_caducidad));
			} catch (Exception e1) {
				JSONDesglose.addPairs("fechacad",ERPMobile.dateFormat.format(ERPMobile.FECHA_BLANCO));
			}
			
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
		return JSONDesglose;
	}
	public int getDesglose_() {
		return desglose_;
	}
	public void setDesglose_(int desglose_) {
		this.desglose_ = desglose_;
	}
	public String getArticulo_() {
		return articulo_;
	}
	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
	}
	public double getImptasa() {
		return imptasa;
	}
	public void setImptasa(double imptasa) {
		this.imptasa = imptasa;
	}
	public double getPortasa() {
		return portasa;
	}
	public void setPortasa(double portasa) {
		this.portasa = portasa;
	}
	public ArrayList<TValorPropiedad> getValoresPropiedades() {
		return ValoresPropiedades;
	}
	public void setValoresPropiedades(
			ArrayList<TValorPropiedad> valoresPropiedades) {
		ValoresPropiedades = valoresPropiedades;
	}
	public String getPath_imagen() {
		return path_imagen;
	}
	public void setPath_imagen(String path_imagen) {
		this.path_imagen = path_imagen;
	}
	public ArrayList<TTarifaArticulo> getTarifas() {
		return alTarifas;
	}
	public void setTarifas(ArrayList<TTarifaArticulo> alTarifas) {
		this.alTarifas = alTarifas;
	}
	public Date getFecha_caducidad() {
		return fecha_caducidad;
	}
	public void setFecha_caducidad(Date fecha_caducidad) {
		this.fecha_caducidad = fecha_caducidad;
	}
	
	
}

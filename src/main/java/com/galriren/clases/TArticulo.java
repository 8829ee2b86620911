/*
 * Models a catalogue item and moves it between a JSON form, the local database and price lookups.
 * articuloFromJSONObject fills the fields from a received object. It loads the VAT rows through
 * DSIva first, so that the cost and the loose tariff prices can be stored net of VAT.
 * articuloToJSONObject writes the fields back out, with flags as S or N and the tariffs always as
 * one tarifas array. Other methods rely on ERPMobile statics for stock, offers and the withdrawn
 * and not-imported checks: the preferences, the database handle, the date format and two marker
 * dates.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSOferta;
import com.galriren.datasources.DSStock;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TArticulo 
{
	String articulo_ = "";
	/**
	 * Magnitude, family and subfamily start as empty objects, so articuloFromJSONObject can set
	 * their codes in place; the setters replace them by reference.
	 */
	TMagnitud Magnitud = new TMagnitud();
	TSubfamilia Subfamilia = new TSubfamilia();
	TFamilia Familia = new TFamilia();
	String nombre = "";
	/**
	 * Sales and purchase VAT. articuloFromJSONObject replaces each with the row loaded from DSIva,
	 * and their rates decide how much VAT is divided out of incoming prices.
	 */
	TIva Iva = new TIva();
	TIva IvaCompra = new TIva();
	/**
	 * Price entries per tariff code. getTarifa searches this list by code, and
	 * articuloFromJSONObject either rebuilds it from a tarifas array or appends loose tarifa1 to
	 * tarifa3 prices.
	 */
	ArrayList<TTarifaArticulo> alTarifas = new ArrayList<TTarifaArticulo>();
	String desc_tasa = "";
	double imptasa = 0.0;
	double portasa = 0.0;
	boolean tasa_inc = false;
	double coste = 0.0;
	double litros = 0.0;
	/**
	 * Stays -1 unless the JSON carries dto_max.
	 */
	double dto_max = -1.0;
	double peso = 0.0;
	double factorventa = 0.0;
	double dto_material_rep = 0.0;
	/**
	 * Breakdowns the item can be sold in, and the one chosen; a null choice or an id of zero or
	 * below makes loadStockEnAlmacen read stock for the item as a whole.
	 */
	ArrayList<TDesglose> DesglosesPosibles = new ArrayList<TDesglose>();
	TDesglose DesgloseSeleccionado = null;
	String texto = "";
	String texto_ampliado = "";
	String alias = "";	
	String path_imagen = "";
	/**
	 * Both dates are null until set; fecha_baja drives isBaja and isExiste.
	 */
	Date fecha_alta;
	Date fecha_baja;
	boolean tiene_ficheros = false;
	/**
	 * Unlike the other lists this starts null and stays so until setPropiedades is called.
	 */
	ArrayList<TPropiedad> Propiedades;
	/**
	 * Defaults to true; only an afecta_stock value other than S turns it off.
	 */
	boolean afecta_stock = true;
	String marca_ = "";
	String desc_marca = "";
	boolean en_oferta = false;
	
	
	public TArticulo()
	{
				
	}
	
	/**
	 * Copy built by sharing references: magnitude, family, VAT, tariff list, breakdowns and
	 * properties are the same objects as in the source. Changing one changes both. Both dates are
	 * copied from the source.
	 */
	public TArticulo(TArticulo Articulo)
	{
		this.setArticulo_(Articulo.getArticulo_());
		this.setMagnitud(Articulo.getMagnitud());
		this.setFamilia(Articulo.getFamilia());
		this.setSubfamilia(Articulo.getSubfamilia());
		this.setNombre(Articulo.getNombre());
		this.setFamilia(Articulo.getFamilia());
		this.setIva(Articulo.getIva());
		this.setIvaCompra(Articulo.getIvaCompra());
		this.setTarifas(Articulo.getTarifas());
		this.setDesc_tasa(Articulo.getDesc_tasa());
		this.setImptasa(Articulo.getImptasa());
		this.setPortasa(Articulo.getPortasa());
		this.setTasa_inc(Articulo.isTasa_inc());
		this.setCoste(Articulo.getCoste());
		this.setPeso(Articulo.getPeso());
		this.setDto_max(Articulo.getDto_max());
		this.setLitros(Articulo.getLitros());
		this.setFactorventa(Articulo.getFactorventa());		
		this.setDesglosesPosibles(Articulo.getDesglosesPosibles());
		this.setDesgloseSeleccionado(Articulo.getDesgloseSeleccionado());
		this.setTexto(Articulo.getTexto());
		this.setTexto_ampliado(Articulo.getTexto_ampliado());
		this.setPath_imagen(Articulo.getPath_imagen());
		this.setAlias(Articulo.getAlias());
		this.setFecha_alta(Articulo.getFecha_alta());
		this.setFecha_baja(Articulo.getFecha_baja());
		this.setDto_material_rep(Articulo.getDto_material_rep());
		this.setTieneFicheros(Articulo.isTieneFicheros());
		this.setPropiedades(Articulo.getPropiedades());
		this.setAfecta_stock(Articulo.isAfecta_stock());
		this.setMarca_(Articulo.getMarca_());
		this.setDesc_marca(Articulo.getDesc_marca());
		this.setEn_oferta(Articulo.isEn_oferta());
	}
	
	/**
	 * Only the ^REP code fills anything. It sets the code and loads the VAT whose id is stored in
	 * preferences under the key_iva_rep key, with 0 when unset. Any other string leaves every
	 * field at its default, including an empty code.
	 */
	public TArticulo(String sArticulo)
	{
		if ("^REP".equals(sArticulo)) //Es artículo ficticio de tipo reparación
		{
			this.setArticulo_(sArticulo);
			String keyIvaRep = "";
			keyIvaRep = ERPMobile.context.getResources().getString(R.string.key_iva_rep);
			int iIvaRep = Integer.valueOf(ERPMobile.bdPrefs.getInt(keyIvaRep, 0));
			ERPMobile.openDBRead();
			DSIva dsIva = new DSIva();
			this.setIva(dsIva.loadIva(iIvaRep));
		}
	}
	
	@Override
	public String toString() 
	{		
		// String.valueOf yields the text null when nombre is null, so the label is never a null
		// reference.
		return String.valueOf(nombre);
	}
	
	/**
	 * Copies only the keys present, so absent keys keep their current values. Numbers arrive as
	 * strings parsed with Double.parseDouble. Any failure, such as a bad number or date, is
	 * rethrown as a plain Exception carrying only the message.
	 */
	public void articuloFromJSONObject(TJSONObject articulo) throws Exception
	{
		try 
		{
			this.articulo_ =articulo.getString("articulo_");
			
			// Codes are trimmed and set on the existing magnitude, family and subfamily objects
			// rather than new ones.
			if (articulo.get("magnitud_") != null) this.Magnitud.setMagnitud_(String.valueOf(articulo.getString("magnitud_")).trim());			
			if (articulo.get("familia_") != null) this.Familia.setFamilia_(String.valueOf(articulo.getString("familia_")).trim());
			if (articulo.get("subfamilia_") != null) this.Subfamilia.setSubfamilia_(String.valueOf(articulo.getString("subfamilia_")).trim());		
			if (articulo.get("nombre") != null) this.nombre = String.valueOf(articulo.getString("nombre")).trim();
			
			// The code is parsed through double and truncated, so 21.0 becomes 21. This must run
			// before the price steps below, which read the loaded rate.
			if (articulo.get("iva_") != null)
			{
				this.Iva.iva_ = (int) Double.parseDouble(articulo.getString("iva_"));
				DSIva dsIva = new DSIva();
				this.Iva = dsIva.loadIva(this.Iva.getIva_());			
			}
			if (articulo.get("ivacompra_") != null)
			{
				this.IvaCompra.iva_ = (int) Double.parseDouble(articulo.getString("ivacompra_"));
				DSIva dsIvaCompra = new DSIva();
				this.IvaCompra = dsIvaCompra.loadIva(this.IvaCompra.getIva_());			
			}
			
			// The tax amount and percentage are read before the tariffs, because the loose tarifa
			// checks below depend on them.
			if (articulo.get("desc_tasa") != null) this.desc_tasa = String.valueOf(articulo.getString("desc_tasa")).trim(); 
			if (articulo.get("imptasa") != null) this.imptasa = Double.parseDouble(articulo.getString("imptasa"));			
			if (articulo.get("portasa") != null) this.portasa = Double.parseDouble(articulo.getString("portasa"));
			
			if (articulo.get("tasa_inc") != null)
			{
				// Case and surrounding spaces are ignored, so s or ' S ' mean true; any other
				// value means false.
				if (articulo.getString("tasa_inc").toUpperCase().trim().equals("S")) this.tasa_inc = true;
				else this.tasa_inc = false;
			}
						
			// Rate divided out of loose tarifa prices. It stays 0, leaving prices as sent, when
			// the key_iva_incluido preference is false; an unset preference counts as true.
			double porcentajeAplicar = 0.0;
			String keyIvaIncluido = ERPMobile.context.getResources().getString(R.string.key_iva_incluido); //iva incluido?
			if (ERPMobile.bdPrefs.getBoolean(keyIvaIncluido, true))
			{
				porcentajeAplicar = this.Iva.getIva();
				String keyRecIncluido = ERPMobile.context.getResources().getString(R.string.key_rec_incluido); //rec incluido?
				boolean bRecIncluido = ERPMobile.bdPrefs.getBoolean(keyRecIncluido, false);
			}
			
			// Same rule for the purchase VAT rate, which is applied only to preciocoste.
			double porcentajeAplicarCompra = 0.0;
			String keyIvaCompraIncluido = ERPMobile.context.getResources().getString(R.string.key_iva_compra_incluido); //iva compra incluido?
			if (ERPMobile.bdPrefs.getBoolean(keyIvaCompraIncluido, true))
			{
				porcentajeAplicarCompra = this.IvaCompra.getIva();
				String keyRecCompraIncluido = ERPMobile.context.getResources().getString(R.string.key_rec_compra_incluido); //rec compra incluido?
				boolean bRecCompraIncluido = ERPMobile.bdPrefs.getBoolean(keyRecCompraIncluido, false);
			}			
			
			if (articulo.get("preciocoste") != null)			
			{
				this.coste = Double.parseDouble(articulo.getString("preciocoste"));					
				// Removes purchase VAT: with a rate of 21, a preciocoste of 121 becomes 121 / 1.21
				// = 100.
				coste = coste / (( porcentajeAplicarCompra + 100) / 100);
			} 
			if (articulo.get("litros") != null) this.litros = Double.parseDouble(articulo.getString("litros"));			
			if (articulo.get("dto_max") != null) this.dto_max = Double.parseDouble(articulo.getString("dto_max"));
			if (articulo.get("peso") != null) this.peso = Double.parseDouble(articulo.getString("peso"));			
			if (articulo.get("factorventa") != null) this.factorventa = Double.parseDouble(articulo.getString("factorventa"));						
		
			if (articulo.get("texto") != null) this.texto = String.valueOf(articulo.getString("texto")).trim();
			if (articulo.get("texto_ampliado") != null) this.texto_ampliado = String.valueOf(articulo.getString("texto_ampliado")).trim();
			if (articulo.get("path_imagen") != null) this.path_imagen = String.valueOf(articulo.getString("path_imagen")).trim();
			if (articulo.get("alias") != null) this.alias = String.valueOf(articulo.getString("alias")).trim();
			
			// Parsed with the shared ERPMobile.datetimeFormat; a string it cannot parse aborts the
			// whole load through the catch below.
			if (articulo.get("fechaalta") != null) this.setFecha_alta(ERPMobile.datetimeFormat.parse(articulo.getString("fechaalta")));
			if (articulo.get("fechabaja") != null) this.setFecha_baja(ERPMobile.datetimeFormat.parse(articulo.getString("fechabaja")));
			
			if (articulo.get("dto_material_rep") != null) this.dto_material_rep = Double.parseDouble(articulo.getString("dto_material_rep"));
			
			// The JSON key is tiene_docs but the flag is stored in tiene_ficheros.
			if (articulo.get("tiene_docs") != null)
			{
				if (articulo.getString("tiene_docs").toUpperCase().trim().equals("S")) this.tiene_ficheros = true;				
				else this.tiene_ficheros = false;
			}
			
			if (articulo.get("afecta_stock") != null)
			{
				if (articulo.getString("afecta_stock").toUpperCase().trim().equals("S")) this.afecta_stock = true;				
				else this.afecta_stock = false;
			}									
			
			// marca_ carries the brand code and marca its description.
			if (articulo.get("marca_") != null) this.marca_ = String.valueOf(articulo.getString("marca_")).trim(); 
			if (articulo.get("marca") != null) this.desc_marca = String.valueOf(articulo.getString("marca")).trim();
			if  (articulo.get("en_oferta") != null)
			{
				if (articulo.getString("en_oferta").toUpperCase().trim().equals("S")) this.en_oferta = true;				
				else this.en_oferta = false;
			}			
			
			//Tarifas:
			if (articulo.has("tarifas"))
			{
				// An array replaces every tariff held. Its prices are parsed by TTarifaArticulo
				// and are not divided by VAT here.
				alTarifas.clear();
				TJSONArray JSONTarifas = articulo.getJSONArray("tarifas");				
				
				for (int i=0; i < JSONTarifas.size(); i++)
				{
					TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();					
					TJSONObject JSONTarifa = JSONTarifas.getAsJsonObject(i);
					tTarifaArticulo.tarifaArticuloFromJSONObject(JSONTarifa);
					alTarifas.add(tTarifaArticulo);
				}				
			}
			//Tarifas sueltas en tarifa1, tarifa2 y tarifa3
			else
			{
				// Without an array, each of tarifa1, tarifa2 and tarifa3 that is present is
				// appended under code 1, 2 or 3, and existing entries are not cleared.
				if (articulo.has("tarifa1"))
				{
					double dTarifa1 = Double.parseDouble(articulo.getString("tarifa1"));					
					// With a rate of 21, a tarifa1 of 12.10 is stored as 12.10 / 1.21 = 10.
					dTarifa1 = dTarifa1 / ((porcentajeAplicar + 100) / 100);	 //sin iva
					// A zero price is kept only when a tax amount or percentage is set. For
					// example, tarifa1 of 0 with imptasa 0.5 still adds an entry priced 0, while
					// with both taxes at 0 it is dropped.
					if (dTarifa1 != 0 || this.imptasa != 0 || this.portasa != 0) //Con tasa también
					{
						alTarifas.add(new TTarifaArticulo(this.articulo_, "1", dTarifa1));
					}
				}
				if (articulo.has("tarifa2"))
				{
					double dTarifa2 = Double.parseDouble(articulo.getString("tarifa2"));					
					dTarifa2 = dTarifa2 / ((porcentajeAplicar + 100) / 100);	 //sin iva
					if (dTarifa2 != 0 || this.imptasa != 0 || this.portasa != 0) //Con tasa también
					{
						alTarifas.add(new TTarifaArticulo(this.articulo_, "2", dTarifa2));
					}
				}
				if (articulo.has("tarifa3"))
				{
					double dTarifa3 = Double.parseDouble(articulo.getString("tarifa3"));					
					dTarifa3 = dTarifa3 / ((porcentajeAplicar + 100) / 100);	 //sin iva
					if (dTarifa3 != 0 || this.imptasa != 0 || this.portasa != 0) //Con tasa también
					{
						alTarifas.add(new TTarifaArticulo(this.articulo_, "3", dTarifa3));
					}
				}				
			}			
		} 
		catch (Exception e) 
		{
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Builds the outgoing object from the current fields, with flags as S or N. Every tariff is
	 * serialised by TTarifaArticulo into one tarifas array, so articuloFromJSONObject reading this
	 * output takes the array path rather than tarifa1 to tarifa3.
	 */
	public TJSONObject articuloToJSONObject()  throws Exception
	{		
		TJSONObject JSONArticulo = new TJSONObject();
		
		try 
		{						
			JSONArticulo.addPairs("articulo_", this.getArticulo_());
			JSONArticulo.addPairs("magnitud_", this.Magnitud.getMagnitud_());
			JSONArticulo.addPairs("subfamilia_", this.Subfamilia.getSubfamilia_());
			JSONArticulo.addPairs("familia_", this.Familia.getFamilia_());
			JSONArticulo.addPairs("nombre", this.getNombre());
			JSONArticulo.addPairs("iva_", String.valueOf(this.Iva.getIva_()));
			JSONArticulo.addPairs("iva_compra_", String.valueOf(this.IvaCompra.getIva_()));
			JSONArticulo.addPairs("desc_tasa", this.getDesc_tasa());
			// Written as the plain values, which the reader parses back with Double.parseDouble.
			JSONArticulo.addPairs("portasa", String.valueOf(this.getPortasa()));
			JSONArticulo.addPairs("imptasa", String.valueOf(this.getImptasa()));
			JSONArticulo.addPairs("preciocoste", this.getCoste());
			JSONArticulo.addPairs("peso", this.getPeso());			
			JSONArticulo.addPairs("litros", this.getLitros());
			JSONArticulo.addPairs("dto_max", this.getDto_max());
			JSONArticulo.addPairs("factorventa", this.getFactorventa());
			String tasa_inc = "N";
			if (this.isTasa_inc()) tasa_inc = "S";
			JSONArticulo.addPairs("tasa_inc", tasa_inc);
			JSONArticulo.addPairs("texto", this.getTexto());
			JSONArticulo.addPairs("texto_ampliado", this.getTexto_ampliado());
			JSONArticulo.addPairs("path_imagen", this.getPath_imagen());
			JSONArticulo.addPairs("alias", this.getAlias());
			// Dates go through the same shared ERPMobile.datetimeFormat that
			// articuloFromJSONObject parses with.
			JSONArticulo.addPairs("fechaalta",  ERPMobile.datetimeFormat.format(this.getFecha_alta()));
			JSONArticulo.addPairs("fechabaja",  ERPMobile.datetimeFormat.format(this.getFecha_baja()));
			JSONArticulo.addPairs("dto_material_rep", this.getDto_material_rep());
			
			String tiene_ficheros = "N";
			if (this.isTieneFicheros()) tiene_ficheros = "S";
			JSONArticulo.addPairs("tiene_docs", tiene_ficheros);
				
			String sAfectaStock = "N";
			if (isAfecta_stock()) sAfectaStock = "S";
			JSONArticulo.addPairs("afecta_stock", sAfectaStock);
			
			JSONArticulo.addPairs("marca_", this.getMarca_());
			JSONArticulo.addPairs("desc_marca", this.getDesc_marca());
			
			String sEnOferta = "N";
			if (this.isEn_oferta()) sEnOferta = "S";
			JSONArticulo.addPairs("en_oferta", sEnOferta);
			
			TJSONArray JSONTarifas = new TJSONArray();
			
			for (TTarifaArticulo tTarifaArticulo: this.alTarifas)
			{
				TJSONObject JSONTarifa = new TJSONObject();
				JSONTarifa = tTarifaArticulo.tarifaArticuloToJSONObject();
                JSONTarifas.add(JSONTarifa);
			}			
			
			JSONArticulo.addPairs("tarifas", JSONTarifas);							
		} 
		catch (Exception e) 
		{
			throw new Exception(e.getMessage());
		}
		
		return (JSONArticulo);
		
	}	
	
	public void loadTarifas()
	{
		ArrayList<TTarifaArticulo> alTarifasArticulo = new ArrayList<TTarifaArticulo>();
		
		try 
		{
			DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
			alTarifasArticulo = dsTarifaArticulo.loadTarifas();							
		} 		
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en TArticulo::loadTarifas", e);			
		}			
	}
	
	/**
	 * Opens the database for reading, then asks DSStock for this item's stock in almacen_. It
	 * reads the chosen breakdown's stock when one with an id above zero is set, and the item's
	 * overall stock otherwise.
	 */
	public TStock loadStockEnAlmacen(String almacen_)
	{
		TStock Stock = new TStock();
		ERPMobile.openDBRead();
		DSStock dsStock = new DSStock();
		if (this.getDesgloseSeleccionado() != null && this.getDesgloseSeleccionado().getDesglose_() > 0)
		{
			Stock = dsStock.loadStockDesglose(almacen_, this.getArticulo_(), this.getDesgloseSeleccionado().getDesglose_());
		}
		else
		{
			Stock = dsStock.loadStock(almacen_, this.getArticulo_());
		}		
		return Stock;
	}

	public String getArticulo_() {
		return articulo_;
	}

	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
	}

	public TMagnitud getMagnitud() {
		return Magnitud;
	}

	public void setMagnitud(TMagnitud magnitud) {
		Magnitud = magnitud;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getDesc_tasa() {
		return desc_tasa;
	}

	public void setDesc_tasa(String desc_tasa) {
		this.desc_tasa = desc_tasa;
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

	public TSubfamilia getSubfamilia() {
		return Subfamilia;
	}

	public void setSubfamilia(TSubfamilia subfamilia) {
		Subfamilia = subfamilia;
	}

	public TFamilia getFamilia() {
		return Familia;
	}

	public void setFamilia(TFamilia familia) {
		Familia = familia;
	}

	public TIva getIva() {
		return Iva;
	}

	public void setIva(TIva iva) {
		Iva = iva;
	}
	
	public TIva getIvaCompra() {
		return IvaCompra;
	}

	public void setIvaCompra(TIva ivaCompra) {
		IvaCompra = ivaCompra;
	}

	public boolean isTasa_inc() {
		return tasa_inc;
	}

	public void setTasa_inc(boolean tasa_inc) {
		this.tasa_inc = tasa_inc;
	}

	public ArrayList<TDesglose> getDesglosesPosibles() {
		return DesglosesPosibles;
	}

	public void setDesglosesPosibles(ArrayList<TDesglose> desglosesPosibles) {
		DesglosesPosibles = desglosesPosibles;
	}

	public TDesglose getDesgloseSeleccionado() {
		return DesgloseSeleccionado;
	}

	public void setDesgloseSeleccionado(TDesglose desgloseSeleccionado) {
		DesgloseSeleccionado = desgloseSeleccionado;
	}

	public double getCoste() {
		return coste;
	}

	public void setCoste(double coste) {
		this.coste = coste;
	}
	
	public double getLitros() {
		return litros;
	}

	public void setLitros(double litros) {
		this.litros = litros;
	}
	
	public double getDto_max() {
		return dto_max;
	}

	public void setDto_max(double dto_max) {
		this.dto_max = dto_max;
	}

	public double getPeso() {
		return peso;
	}

	public void setPeso(double peso) {
		this.peso = peso;
	}

	public double getFactorventa() {
		return factorventa;
	}

	public void setFactorventa(double factorventa) {
		this.factorventa = factorventa;
	}
	
	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getTexto_ampliado() {
		return texto_ampliado;
	}

	public void setTexto_ampliado(String texto_ampliado) {
		this.texto_ampliado = texto_ampliado;
	}	
	
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getPath_imagen() {
		return path_imagen;
	}

	public void setPath_imagen(String path_imagen) {
		this.path_imagen = path_imagen;
	}
	
	public Date getFecha_alta() {
		return fecha_alta;
	}

	public void setFecha_alta(Date fecha_alta) {
		this.fecha_alta = fecha_alta;
	}

	public Date getFecha_baja() {
		return fecha_baja;
	}

	public void setFecha_baja(Date fecha_baja) {
		this.fecha_baja = fecha_baja;
	}
	
	public double getDto_material_rep() {
		return dto_material_rep;
	}

	public void setDto_material_rep(double dto_material_rep) {
		this.dto_material_rep = dto_material_rep;
	}
	
	/**
	 * True only when fecha_baja is set, strictly after ERPMobile.FECHA_BLANCO and strictly before
	 * now. A date in the future is not yet withdrawn, and an exception yields false.
	 */
	public boolean isBaja()
	{
		boolean bBaja = false;		
		Date date = ERPMobile.FECHA_BLANCO;
		try 
		{
			Calendar c = Calendar.getInstance();
			if (this.fecha_baja != null && this.fecha_baja.after(ERPMobile.FECHA_BLANCO) && this.fecha_baja.before(c.getTime()))
			{
				bBaja = true;
			}
		} 
		catch (Exception e) 
		{
			
		}
		return bBaja;
	}
	
	/**
	 * False only when fecha_baja equals ERPMobile.NO_IMPORTADO. A null date or any other date
	 * counts as existing, and an exception leaves true.
	 */
	public boolean isExiste()
	{
		boolean bExiste = true;
		try 
		{
			Calendar c = Calendar.getInstance();
			if (this.fecha_baja != null && this.fecha_baja.equals(ERPMobile.NO_IMPORTADO))
			{
				bExiste = false;
			}
		} 
		catch (Exception e) 
		{
			
		}
		return bExiste;	
	}

	/**
	 * Opens the database for reading, asks DSOferta for this item's offers on dFechaOfertas,
	 * optionally filtered by time slot, and closes it. On an exception the error is logged and the
	 * list is returned as it stands: empty if the query failed, or the fetched list if only the
	 * close failed.
	 */
	public ArrayList<TOferta> getOfertas(Date dFechaOfertas, boolean bFiltrarFranjaHoraria)
	{
		ArrayList<TOferta> alOfertas = new ArrayList<TOferta>();
		try 
		{			
			ERPMobile.openDBRead();
			DSOferta dsOferta = new DSOferta();

			alOfertas = dsOferta.getOfertasArticulo(this.articulo_, dFechaOfertas, bFiltrarFranjaHoraria);
						
			ERPMobile.closeDB();			
		} 
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en TArticulo::getOfertas", e);
		}
		
		return alOfertas;
	}

	public boolean isTieneFicheros() {
		return tiene_ficheros;
	}

	public void setTieneFicheros(boolean tiene_ficheros) {
		this.tiene_ficheros = tiene_ficheros;
	}

	public ArrayList<TPropiedad> getPropiedades() {
		return Propiedades;
	}

	public void setPropiedades(ArrayList<TPropiedad> propiedades) {
		Propiedades = propiedades;
	}

	public boolean isAfecta_stock() {
		return afecta_stock;
	}

	public void setAfecta_stock(boolean afecta_stock) {
		this.afecta_stock = afecta_stock;
	}

	public String getMarca_() {
		return marca_;
	}

	public void setMarca_(String marca_) {
		this.marca_ = marca_;
	}

	public String getDesc_marca() {
		return desc_marca;
	}

	public void setDesc_marca(String desc_marca) {
		this.desc_marca = desc_marca;
	}	

	public boolean isEn_oferta() {
		return en_oferta;
	}

	public void setEn_oferta(boolean en_oferta) {
		this.en_oferta = en_oferta;
	}
	
	/**
	 * Scans every entry, so the last one whose code equals sTarifaArticulo_ wins. With no match,
	 * or if the scan throws, a new empty TTarifaArticulo is returned, never null.
	 */
	public TTarifaArticulo getTarifa(String sTarifaArticulo_)
	{
		TTarifaArticulo tTarifaBuscada = new TTarifaArticulo();
		
		try 
		{
			for (TTarifaArticulo tTarifaArticulo: alTarifas)
			{
				if (tTarifaArticulo.getsTarifaArticulo_().equals(sTarifaArticulo_))
				{
					tTarifaBuscada = tTarifaArticulo;
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en TArticulo::getTarifa", e);
		}
		
		return tTarifaBuscada;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes reach getTarifa and
	 * articuloToJSONObject.
	 */
	public ArrayList<TTarifaArticulo> getTarifas() {
		return alTarifas;
	}

	public void setTarifas(ArrayList<TTarifaArticulo> alTarifas) {
		this.alTarifas = alTarifas;
	}	

}

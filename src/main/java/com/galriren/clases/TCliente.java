/*
 * Holds one customer account: identity, address, phones, tax flags, pricing and discount settings,
 * balance, credit limit, map position and consent data. It is filled from a server JSON object,
 * and it is written back as JSON either with its nested sub-account and contact arrays or as a
 * flat record. Related lists (portfolio movements, sub-accounts, contacts) are loaded through
 * data-source classes between ERPMobile.openDBRead and ERPMobile.closeDB. Saves go through
 * DSCliente, with errors shown as toasts. Static ERPMobile state is shared throughout: the
 * database handle, preferences, context and the date formats. The sub-account and contact lists
 * must be loaded before the full JSON export.
 */
package com.galriren.clases;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSSubcuenta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;


public class TCliente {
	/**
	 * Starts at -1, so a record that was never loaded has no code to display: getCodCliMostrar
	 * returns "" for any value of zero or below.
	 */
	int cliente_ = -1;
	String nombre = "";
	String nomcomercial = "";
	String nif = "";
	String direccion = "";
	String poblacion = "";
	/**
	 * Province, country, seller, route and payment method are created up front, so
	 * clienteFromJSONObject can set their codes through the getters without null checks.
	 */
	TProvincia Provincia = new TProvincia();
	TPais Pais = new TPais();
	String cpostal = "";
	String tlffijo = "";
	String tlfmovil = "";
	String email = "";
	String grupo = "";
	String observaciones = "";
	TVendedor Vendedor = new TVendedor();
	TRuta Ruta = new TRuta();
	String ordenruta = "";

	/**
	 * No initializer, so both flags default to false; they are exchanged as "S"/"N" strings.
	 */
	boolean conrecargo;
	boolean exentoiva;
	double recfinanciero = 0.0;
	double porretencion = 0.0;
	double incremento = 0.0;
	double dto = 0.0;
	/**
	 * The balance and credit limit drive updateSaldo and excedeRiesgo; a credit limit of zero or
	 * below disables the risk check.
	 */
	double saldo = 0.0;
	double impriesgo = 0.0;
	String tarifa_articulo_ = "1";
	TFormaPago Formapago = new TFormaPago();
	int tabladtos_ = 0;
	/**
	 * The pair 0,0 means "no position yet"; setPosibleLonLat only geocodes in that state.
	 */
	float lon = 0.0f;
	float lat = 0.0f;
	
	
	/**
	 * Starts empty and is replaced wholesale by recargarMovimientosCartera.
	 */
	ArrayList<TMovimientoCartera> movimientosCartera = new ArrayList<TMovimientoCartera>();
	
	/**
	 * Both lists start null; clienteToJSONObject iterates them, so cargarSubcuentas and
	 * cargarContactos (or the setters) must run first.
	 */
	ArrayList<TSubcuenta> Subcuentas;
	ArrayList<TContacto> Contactos;

	/**
	 * Reset to 0 by clienteFromJSONObject and persisted by updateModificado.
	 */
	int modificado=0;
	
	String activo = "";
	String obs_estado = "";
	int tarifa_rep = 1;
	double dto_mat = 0.0;
	double dto_mo = 0.0;
	double dto_maq = 0.0;
	double dto_item = 0.0;
	
	boolean lopd_firmado = false;
	/**
	 * The blank-date constant is the default for both dates, and it is still formatted and sent
	 * when serialising.
	 */
	Date lopd_fecfirma = ERPMobile.FECHA_BLANCO;
	
	int ptos_consol = 0;
	Date fecha_ptos_consol = ERPMobile.FECHA_BLANCO;
	
	/**
	 * Overlays JSON values onto this object: each optional key is applied only when present, so
	 * absent keys keep their current values. "cliente" is required, because a missing key makes
	 * get return null and the dereference fails. A failure partway through leaves the fields
	 * already set in place.
	 */
	public void clienteFromJSONObject(TJSONObject cliente) throws Exception{
		try{
			
			// Read through Double so numeric text such as "12.0" becomes 12.
			this.cliente_ = Double.valueOf(cliente.get("cliente").value.toString()).intValue();
			// Only the two names and the route code are trimmed; the other strings are stored as
			// received.
			if (cliente.get("nombre")!=null) this.setNombre(cliente.getString("nombre").trim());
			if (cliente.get("nomcomercial")!=null) this.setNomcomercial(cliente.getString("nomcomercial").trim());
			if (cliente.get("nif")!=null) this.setNif(cliente.getString("nif"));
			if (cliente.get("direccion")!=null) this.setDireccion(cliente.getString("direccion"));
			if (cliente.get("poblacion")!=null) this.setPoblacion(cliente.getString("poblacion"));
			// Parsed as double and then cast, so "28.0" gives 28 and "3.7" is truncated to 3.
			if (cliente.get("provincia_")!=null) this.getProvincia().setProvincia_((int) Double.parseDouble(cliente.getString("provincia_")));
			if (cliente.get("pais_")!=null) this.getPais().setPais_((int) Double.parseDouble(cliente.getString("pais_")));
			if (cliente.get("cpostal")!=null) this.setCpostal(cliente.getString("cpostal"));
			if (cliente.get("tlffijo")!=null) this.setTlffijo(cliente.getString("tlffijo"));
			if (cliente.get("tlfmovil")!=null) this.setTlfmovil(cliente.getString("tlfmovil"));
			if (cliente.get("email")!=null) this.setEmail(cliente.getString("email"));
			if (cliente.get("grupo")!=null) this.setGrupo(cliente.getString("grupo"));
			if (cliente.get("observaciones")!=null) this.setObservaciones(cliente.getString("observaciones"));
			if (cliente.get("vendedor_")!=null) this.getVendedor().setVendedor_(cliente.getString("vendedor_"));
			if (cliente.get("ruta_")!=null) this.getRuta().setRuta_(cliente.getString("ruta_").trim());
			if (cliente.get("ordenruta")!=null) this.setOrdenruta(cliente.getString("ordenruta"));
			if (cliente.get("conrecargo")!=null){
				// Only "S" counts as true after upper-casing and trimming: " s " is true, while
				// "Y" or "" is false.
				if (cliente.getString("conrecargo").toUpperCase().trim().equals("S")) this.setConrecargo(true);
				else this.setConrecargo(false);
			}
			if (cliente.get("exentoiva")!=null){
				if (cliente.getString("exentoiva").toUpperCase().trim().equals("S")) this.setExentoiva(true);
				else this.setExentoiva(false);
			}
			if (cliente.get("recfinanciero")!=null) this.setRecfinanciero(Double.valueOf(cliente.getString("recfinanciero")));
			if (cliente.get("porretencion")!=null) this.setPorretencion(Double.valueOf(cliente.getString("porretencion")));
			if (cliente.get("dto")!=null) this.setDto(Double.valueOf(cliente.getString("dto")));
			if (cliente.get("incremento")!=null) this.setIncremento(Double.valueOf(cliente.getString("incremento")));
			if (cliente.get("saldo")!=null) this.setSaldo(Double.valueOf(cliente.getString("saldo")));
			if (cliente.get("impriesgo")!=null) this.setImpriesgo(Double.valueOf(cliente.getString("impriesgo")));
			if (cliente.get("tarifa_articulo_")!=null) this.setTarifa_articulo_(cliente.getString("tarifa_articulo_"));
			// Goes through Integer.valueOf on the raw value text, so "3.0" throws here even though
			// the client code above accepts it.
			if (cliente.get("formapago_")!=null) this.getFormapago().setFormapago_(Integer.valueOf(cliente.get("formapago_").value.toString()));
			// The incoming key has no trailing underscore, unlike the field.
			if (cliente.get("tabladtos")!=null) this.setTabladtos_(Integer.valueOf(cliente.getString("tabladtos")));			
			if (cliente.get("lon")!=null) this.setLon(Float.valueOf(cliente.getString("lon")));
			if (cliente.get("lat")!=null) this.setLat(Float.valueOf(cliente.getString("lat")));
			if (cliente.get("activo")!=null) this.setActivo(cliente.getString("activo"));
			if (cliente.get("obs_estado")!=null) this.setObs_estado(cliente.getString("obs_estado"));
			// This group is best-effort. A bad value stops the rest of the group (a bad dto_mo
			// leaves dto_maq and dto_item untouched) but does not abort the load.
			try{
				if (cliente.get("tarifa_rep")!=null) this.setTarifa_rep(Integer.valueOf(cliente.getString("tarifa_rep")));
				if (cliente.get("dto_mat")!=null) this.setDto_mat(Double.valueOf(cliente.getString("dto_mat")));
				if (cliente.get("dto_mo")!=null) this.setDto_mo(Double.valueOf(cliente.getString("dto_mo")));
				if (cliente.get("dto_maq")!=null) this.setDto_maq(Double.valueOf(cliente.getString("dto_maq")));				
				if (cliente.get("dto_item")!=null) this.setDto_item(Double.valueOf(cliente.getString("dto_item")));
			} catch (Exception ex) {
		
			}
			
			if (cliente.get("lopd_firmado")!=null){
				if (cliente.getString("lopd_firmado").toUpperCase().trim().equals("S")) this.setLopd_firmado(true);
				else this.setLopd_firmado(false);
			}
			// Parsed with ERPMobile.dateFormat; the points date below uses datetimeFormat.
			if (cliente.get("lopd_fecfirma")!=null) this.setLopd_fecfirma(ERPMobile.dateFormat.parse(cliente.getString("lopd_fecfirma")));
			
			// The incoming key "ptos_consolidados" maps to the ptos_consol field.
			if (cliente.get("ptos_consolidados")!=null) this.setPtos_consol(Integer.valueOf(cliente.getString("ptos_consolidados")));
			if (cliente.get("ptos_fecconsol")!=null) this.setFecha_ptos_consol(ERPMobile.datetimeFormat.parse(cliente.getString("ptos_fecconsol")));
			
			
			// A freshly loaded record counts as unmodified.
			this.setModificado(0);
			
		} catch (Exception ex) {
			// Rewrapping keeps only the message text; the original exception type and stack trace
			// are not carried over.
			throw new Exception(ex.getMessage());
		}
		
	}
	
	/**
	 * Builds the full export. Several keys differ from the input names: "nombre_com", "recargo",
	 * "longitud", "latitud". It omits grupo, the financial percentages, saldo, impriesgo, the
	 * tariff fields and the repair discounts. It appends sub-account and contact arrays, so it
	 * throws if either list is still null.
	 */
	public TJSONObject clienteToJSONObject() throws Exception{
		String sRecargo = "N"; String sExento = "N";
		String sLOPDFirmado = "N";
		
		TJSONObject JSONCliente = new TJSONObject();
		TJSONObject JSONSubcuenta;
		TJSONObject JSONContacto;
				
		TJSONArray JSONSubcuentas=new TJSONArray();
		TJSONArray JSONContactos = new TJSONArray();
		try {
			JSONCliente.addPairs("cliente",this.getCliente_());
			JSONCliente.addPairs("nif",this.getNif());
			JSONCliente.addPairs("nombre",this.getNombre());
			JSONCliente.addPairs("nombre_com",this.getNomcomercial());
			JSONCliente.addPairs("direccion",this.getDireccion());
			JSONCliente.addPairs("cpostal",this.getCpostal());
			JSONCliente.addPairs("poblacion",this.getPoblacion());
			JSONCliente.addPairs("provincia_",this.getProvincia().getProvincia_());
			JSONCliente.addPairs("pais_",this.getPais().getPais_());
			JSONCliente.addPairs("email",this.getEmail());
			JSONCliente.addPairs("vendedor_",this.getVendedor().getVendedor_());
			JSONCliente.addPairs("formapago_",this.getFormapago().getFormapago_());
			JSONCliente.addPairs("tlffijo",this.getTlffijo());
			JSONCliente.addPairs("tlfmovil",this.getTlfmovil());
			JSONCliente.addPairs("ruta_",this.getRuta().getRuta_());
			JSONCliente.addPairs("ordenruta",this.getOrdenruta());
			JSONCliente.addPairs("observaciones",this.getObservaciones());
			if (this.isConrecargo()) sRecargo="S";
			JSONCliente.addPairs("recargo",sRecargo);
			if (this.isExentoiva()) sExento="S";
			JSONCliente.addPairs("exentoiva",sExento);
			JSONCliente.addPairs("longitud",this.getLon());
			JSONCliente.addPairs("latitud",this.getLat());
			JSONCliente.addPairs("activo",this.getActivo());
			JSONCliente.addPairs("obs_estado",this.getObs_estado());
			if (this.isLopd_firmado())
				sLOPDFirmado = "S";
			JSONCliente.addPairs("lopd_firmado",sLOPDFirmado);
			// Both dates go out through dateFormat, including when they still hold the blank-date
			// default.
			JSONCliente.addPairs("lopd_fecfirma",ERPMobile.dateFormat.format(this.getLopd_fecfirma()));
			JSONCliente.addPairs("ptos_consolidados",this.getPtos_consol());
			JSONCliente.addPairs("ptos_fecconsol",ERPMobile.dateFormat.format(this.getFecha_ptos_consol()));
			
			// Each sub-account serialises itself and is appended in list order; contacts follow
			// the same pattern below.
			Iterator<TSubcuenta> iterSubcuentas = this.getSubcuentas().iterator();
			while (iterSubcuentas.hasNext()) {
				TSubcuenta mSubcuenta = iterSubcuentas.next();
				JSONSubcuenta = new TJSONObject();
				JSONSubcuenta = mSubcuenta.subcuentaToJSONObject();				
				JSONSubcuentas.add(JSONSubcuenta);
			}
			JSONCliente.addPairs("subcuentas",JSONSubcuentas);
			
			Iterator<TContacto> iterContactos = this.getContactos().iterator();
			while (iterContactos.hasNext()) {
				TContacto mContacto = iterContactos.next();
				JSONContacto = new TJSONObject();
				JSONContacto = mContacto.contactoToJSONObject();				
				JSONContactos.add(JSONContacto);
			}
			JSONCliente.addPairs("contactos",JSONContactos);
			
			return JSONCliente;
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * Same flat fields as clienteToJSONObject plus the repair tariff and its four discounts, but
	 * with no nested arrays. It can therefore be called before the sub-account and contact lists
	 * are loaded.
	 */
	public TJSONObject clienteSinDatosToJSONObject() throws Exception{
		String sRecargo = "N"; String sExento = "N";
		String sLOPDFirmado = "N";
		
		TJSONObject JSONCliente = new TJSONObject();
				
		TJSONArray JSONSubcuentas=new TJSONArray();
		TJSONArray JSONContactos = new TJSONArray();
		try {
			JSONCliente.addPairs("cliente",this.getCliente_());
			JSONCliente.addPairs("nif",this.getNif());
			JSONCliente.addPairs("nombre",this.getNombre());
			JSONCliente.addPairs("nombre_com",this.getNomcomercial());
			JSONCliente.addPairs("direccion",this.getDireccion());
			JSONCliente.addPairs("cpostal",this.getCpostal());
			JSONCliente.addPairs("poblacion",this.getPoblacion());
			JSONCliente.addPairs("provincia_",this.getProvincia().getProvincia_());
			JSONCliente.addPairs("pais_",this.getPais().getPais_());
			JSONCliente.addPairs("email",this.getEmail());
			JSONCliente.addPairs("vendedor_",this.getVendedor().getVendedor_());
			JSONCliente.addPairs("formapago_",this.getFormapago().getFormapago_());
			JSONCliente.addPairs("tlffijo",this.getTlffijo());
			JSONCliente.addPairs("tlfmovil",this.getTlfmovil());
			JSONCliente.addPairs("ruta_",this.getRuta().getRuta_());
			JSONCliente.addPairs("ordenruta",this.getOrdenruta());
			JSONCliente.addPairs("observaciones",this.getObservaciones());
			if (this.isConrecargo()) sRecargo="S";
			JSONCliente.addPairs("recargo",sRecargo);
			if (this.isExentoiva()) sExento="S";
			JSONCliente.addPairs("exentoiva",sExento);
			JSONCliente.addPairs("longitud",this.getLon());
			JSONCliente.addPairs("latitud",this.getLat());
			JSONCliente.addPairs("activo",this.getActivo());
			JSONCliente.addPairs("obs_estado",this.getObs_estado());
			
			JSONCliente.addPairs("tarifa_rep",this.getTarifa_rep());
			JSONCliente.addPairs("dto_mat",this.getDto_mat());
			JSONCliente.addPairs("dto_mo",this.getDto_mo());
			JSONCliente.addPairs("dto_maq",this.getDto_maq());
			JSONCliente.addPairs("dto_item",this.getDto_item());
			
			if (this.isLopd_firmado())
				sLOPDFirmado = "S";
			JSONCliente.addPairs("lopd_firmado",sLOPDFirmado);
			JSONCliente.addPairs("lopd_fecfirma",ERPMobile.dateFormat.format(this.getLopd_fecfirma()));
			JSONCliente.addPairs("ptos_consolidados",this.getPtos_consol());
			JSONCliente.addPairs("ptos_fecconsol",ERPMobile.dateFormat.format(this.getFecha_ptos_consol()));
			
			
			return JSONCliente;
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * Replaces the movement list with a fresh query for this client code, filtered by the given
	 * type, state and date range; the DB is opened for reading just around the query.
	 */
	public void recargarMovimientosCartera(String sTipo, String sEstado, String sFechaIni, String sFechaFin){
		ERPMobile.openDBRead();
		
		DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
		this.setMovimientosCartera(dsMovimientoCartera.loadCobros(this.getCliente_(), sTipo, sEstado, sFechaIni, sFechaFin));
		
		ERPMobile.closeDB();
	}
	
	public String getNombreAMostrar(){
		String nombreAMostrar = "";
		// The preference "clientes_nombreamostrar" (default "1") selects the name: 1 gives the
		// trade name, 2 gives the legal name, and any other number gives "". Non-numeric text
		// makes Integer.valueOf throw.
		switch (Integer.valueOf(ERPMobile.bdPrefs.getString("clientes_nombreamostrar", "1"))) {
		case 1:
			nombreAMostrar = this.getNomcomercial();
			break;
		case 2:
			nombreAMostrar = this.getNombre();
			break;
		}
		return nombreAMostrar;
	}
	
	public String getNombreSec(){
		String nombreSec = "";
		// Returns the opposite name to getNombreAMostrar for the same setting, so a screen can
		// show the main name and the secondary one together.
		switch (Integer.valueOf(ERPMobile.bdPrefs.getString("clientes_nombreamostrar", "1"))) {
		case 1:
			nombreSec = this.getNombre();
			break;
		case 2:
			nombreSec = this.getNomcomercial();
			break;
		}
		return nombreSec;
	}
	
	/**
	 * Subtracts the amount from the balance only in memory: balance 500 and amount 120 give 380; a
	 * negative amount raises the balance.
	 */
	public void updateSaldo(double cantidad){
		this.setSaldo(this.getSaldo() - cantidad);
	}
	
	/**
	 * Returns how far balance plus document total goes over the credit limit; a positive result
	 * means the limit is exceeded. Example: limit 1000, balance 800, total 300 gives 1000 - 1100 =
	 * -100, returned as 100. With a limit of zero or below the result is zero (negative zero), so
	 * a "> 0" test is false.
	 */
	public double excedeRiesgo(double totalDocumento){
		double excedeRiesgo=0;
		if (this.getImpriesgo()>0) excedeRiesgo=this.getImpriesgo()-(this.getSaldo() + totalDocumento);
		return (-1)*excedeRiesgo;
	}	
	
	/**
	 * Delegates to DSCliente. Any exception is shown as a toast and reported as false instead of
	 * propagating.
	 */
	public boolean saveCliente(){
		
		boolean guardado;
		try{
			DSCliente dsCliente = new DSCliente();
			guardado = dsCliente.saveCliente(this);
			
		} catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error guardando cliente: " + e.getMessage());
			guardado = false;
		}
		
		return guardado;
	}
	
	/**
	 * Same error handling as saveCliente, delegating to DSCliente.updateCliente.
	 */
	public boolean updateCliente(){
	
		boolean actualizado;
		try{			
			DSCliente dsCliente = new DSCliente();
			actualizado = dsCliente.updateCliente(this);
			
		} catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error actualizando cliente: " + e.getMessage());
			actualizado = false;
		}
		
		return actualizado;
	}
	
	/**
	 * Persists the modificado flag through DSCliente, with the same toast-and-false error
	 * handling.
	 */
	public boolean updateModificado(){
	
		boolean actualizado;
		try{			
			DSCliente dsCliente = new DSCliente();
			actualizado = dsCliente.updateModificado(this);
			
		} catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error actualizando cliente: " + e.getMessage());
			actualizado = false;
		}
		
		return actualizado;
	}
	
	/**
	 * Renames a client code in storage inside a write transaction, using the two arguments rather
	 * than this object's cliente_, which stays unchanged.
	 */
	public boolean updateCodClienteDesdeERP(int cliente_ant_, int cliente_nuevo_){
		ERPMobile.openDBWrite(); 
		ERPMobile.database.beginTransaction();
		
		boolean guardado;
		try{
			DSCliente dsCliente = new DSCliente();
			guardado = dsCliente.updateCodCliente(cliente_ant_, cliente_nuevo_);
			
		} catch (Exception e){
			ERPMobile.mostrarToastDesdeThread("Error actualizando código de cliente: " + e.getMessage());
			guardado = false;
		}
		
		// The transaction is marked successful only when the update reports success; after a false
		// result or an exception it is left unmarked, so its changes are not committed.
		if (guardado)
			ERPMobile.database.setTransactionSuccessful();
		ERPMobile.closeDB();
		
		return guardado;
	}
	
	public int getCliente_() {
		return cliente_;
	}

	public void setCliente_(int cliente_) {
		this.cliente_ = cliente_;
	}
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getNomcomercial() {
		return nomcomercial;
	}

	public void setNomcomercial(String nomcomercial) {
		this.nomcomercial = nomcomercial;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getPoblacion() {
		return poblacion;
	}

	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}

	public void setProvincia(TProvincia provincia) {
		Provincia = provincia;
	}
	public TProvincia getProvincia() {
		return Provincia;
	}

	public void setPais(TPais Pais) {
		this.Pais = Pais;
	}

	public TPais getPais() {
		return Pais;
	}

	public String getCpostal() {
		return cpostal;
	}

	public void setCpostal(String cpostal) {
		this.cpostal = cpostal;
	}

	public String getTlffijo() {
		return tlffijo;
	}

	public void setTlffijo(String tlffijo) {
		this.tlffijo = tlffijo;
	}

	public String getTlfmovil() {
		return tlfmovil;
	}

	public void setTlfmovil(String tlfmovil) {
		this.tlfmovil = tlfmovil;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public TVendedor getVendedor() {
		return Vendedor;
	}

	public void setVendedor(TVendedor vendedor) {
		Vendedor = vendedor;
	}

	public TRuta getRuta() {
		return Ruta;
	}

	public void setRuta(TRuta Ruta) {
		this.Ruta = Ruta;
	}

	public String getOrdenruta() {
		return ordenruta;
	}

	public void setOrdenruta(String ordenruta) {
		this.ordenruta = ordenruta;
	}

	public boolean isConrecargo() {
		return conrecargo;
	}

	public void setConrecargo(boolean conrecargo) {
		this.conrecargo = conrecargo;
	}

	public boolean isExentoiva() {
		return exentoiva;
	}

	public void setExentoiva(boolean exentoiva) {
		this.exentoiva = exentoiva;
	}

	public double getRecfinanciero() {
		return recfinanciero;
	}

	public void setRecfinanciero(double recfinanciero) {
		this.recfinanciero = recfinanciero;
	}

	public double getPorretencion() {
		return porretencion;
	}

	public void setPorretencion(double porretencion) {
		this.porretencion = porretencion;
	}

	public double getIncremento() {
		return incremento;
	}

	public void setIncremento(double incremento) {
		this.incremento = incremento;
	}

	public double getDto() {
		return dto;
	}

	public void setDto(double dto) {
		this.dto = dto;
	}

	public double getSaldo() {
		return saldo;
	}

	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}

	public double getImpriesgo() {
		return impriesgo;
	}

	public void setImpriesgo(double impriesgo) {
		this.impriesgo = impriesgo;
	}

	public String getTarifa_articulo_() {
		return tarifa_articulo_;
	}

	public void setTarifa_articulo_(String tarifa_articulo_) {
		this.tarifa_articulo_ = tarifa_articulo_;
	}

	public TFormaPago getFormapago() {
		return Formapago;
	}

	public void setFormapago(TFormaPago formapago) {
		Formapago = formapago;
	}

	public int getTabladtos_() {
		return tabladtos_;
	}

	public void setTabladtos_(int tabladtos_) {
		this.tabladtos_ = tabladtos_;
	}

	public ArrayList<TMovimientoCartera> getMovimientosCartera() {
		return movimientosCartera;
	}

	public void setMovimientosCartera(ArrayList<TMovimientoCartera> movimientosCartera) {
		this.movimientosCartera = movimientosCartera;
	}
	
	public ArrayList<TSubcuenta> getSubcuentas() {
		return Subcuentas;
	}

	public void setSubcuentas(ArrayList<TSubcuenta> subcuentas) {
		Subcuentas = subcuentas;
	}
	
	public ArrayList<TContacto> getContactos() {
		return Contactos;
	}

	public void setContactos(ArrayList<TContacto> contactos) {
		Contactos = contactos;
	}
	
	public int getModificado() {
		return modificado;
	}

	public void setModificado(int modificado) {
		this.modificado = modificado;
	}
	
	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public int getTarifa_rep() {
		return tarifa_rep;
	}

	public void setTarifa_rep(int tarifa_rep) {
		this.tarifa_rep = tarifa_rep;
	}

	public double getDto_mat() {
		return dto_mat;
	}

	public void setDto_mat(double dto_mat) {
		this.dto_mat = dto_mat;
	}

	public double getDto_mo() {
		return dto_mo;
	}

	public void setDto_mo(double dto_mo) {
		this.dto_mo = dto_mo;
	}

	public double getDto_maq() {
		return dto_maq;
	}

	public void setDto_maq(double dto_maq) {
		this.dto_maq = dto_maq;
	}

	public double getDto_item() {
		return dto_item;
	}

	public void setDto_item(double dto_item) {
		this.dto_item = dto_item;
	}

	/**
	 * Fills in coordinates from the address only while lat and lon are both 0 and at least one of
	 * direccion or poblacion is non-empty. It sends a single line in the form "address, town -
	 * postcode province, country" to the platform Geocoder, asking for one result. This is a
	 * blocking lookup.
	 */
	public void setPosibleLonLat(){
		if (this.getLon()==0 && this.getLat()==0){
			if (!this.getDireccion().equals("") || !this.getPoblacion().equals("")){
				Geocoder gc = new Geocoder(ERPMobile.context);	
				String direccionCompleta = this.getDireccion() + ", " + this.getPoblacion() + " - " + this.getCpostal() + " " + this.getProvincia().getNombre() + ", " + this.getPais().getNombre();
				
				List<Address> lista;
				try {
					// A failed lookup or an empty result list is ignored, leaving the position at
					// 0,0; the doubles are narrowed to float when stored.
					lista = gc.getFromLocationName(direccionCompleta, 1);
					if (lista.size() > 0) {
						Address direccionMapa = lista.get(0);
						this.setLat((float) direccionMapa.getLatitude());
						this.setLon((float) direccionMapa.getLongitude());						
					}
				} catch (IOException e) {
					
				} catch (Exception e2) {
					
				}
			}
		}
	}
	
	/**
	 * Codes above 99999999 display as the offset past 100000000 plus "-N" (100000042 gives
	 * "42-N"); codes from 1 to 99999999 display as-is; zero or negative codes give "".
	 */
	public String getCodCliMostrar(){
		String texto = "";
		try{
			if (cliente_>99999999){
				texto = String.valueOf((cliente_-100000000)) + "-N";
			} else if (cliente_>0){
				texto = String.valueOf(cliente_);
			}
		} catch (Exception e){
			Log.e("ERPMobile", "Error en Cliente::getCodCliMostrar()", e);
		}
		return texto;
	}
	
	/**
	 * Same display rule for a textual code. The text is parsed through Double so "1234.0" works,
	 * and unparsable text is returned unchanged. "100000007" gives "7-N" and "-5" gives "".
	 */
	public static String CodCliMostrar(String sCliente_){		
		String texto;
		try {
			int cliente_ = (int) Double.parseDouble(sCliente_);
			
			if (cliente_>99999999){
				texto = String.valueOf((cliente_-100000000)) + "-N";
			} else if (cliente_>0){
				texto = String.valueOf(cliente_);
			} else {
				texto = "";
			}
			
		} catch  (Exception e) {
			texto = sCliente_;
		}
		
		return texto;
	}
	
	/**
	 * Integer form of the same display rule: 100000001 gives "1-N", 57 gives "57", 0 gives "".
	 */
	public static String CodCliMostrar(int iCliente_){		
		String texto = "";
		try{
			if (iCliente_>99999999){
				texto = String.valueOf((iCliente_-100000000)) + "-N";
			} else if (iCliente_>0){
				texto = String.valueOf(iCliente_);
			}
		} catch (Exception e){
			
		}
		return texto;
	}
	

	public String getActivo() {
		return activo;
	}

	/**
	 * A null is stored as "", so getActivo never returns null.
	 */
	public void setActivo(String activo) {
		if (activo==null)
			this.activo = "";
		else 
			this.activo = activo;		
	}
	
	public String getObs_estado() {
		return obs_estado;
	}

	/**
	 * A null is stored as "", so getObs_estado never returns null.
	 */
	public void setObs_estado(String obs_estado) {
		if (obs_estado==null)
			this.obs_estado = "";
		else 
			this.obs_estado = obs_estado;		
	}
	
	/**
	 * Replaces the sub-account list with those stored for this client code; this must run before
	 * clienteToJSONObject.
	 */
	public void cargarSubcuentas(){
		ERPMobile.openDBRead();
		
		DSSubcuenta dsSubcuenta = new DSSubcuenta();
		this.setSubcuentas(dsSubcuenta.loadSubcuentas(this.getCliente_()));
		
		ERPMobile.closeDB();
	}
	
	/**
	 * Replaces the contact list with those stored for this client code; clienteToJSONObject also
	 * depends on this.
	 */
	public void cargarContactos(){
		ERPMobile.openDBRead();
		
		DSContacto dsContacto = new DSContacto();
		this.setContactos(dsContacto.loadContactos(this.getCliente_()));
		
		ERPMobile.closeDB();
	}

	public boolean isLopd_firmado() {
		return lopd_firmado;
	}

	public void setLopd_firmado(boolean lopd_firmado) {
		this.lopd_firmado = lopd_firmado;
	}

	public Date getLopd_fecfirma() {
		return lopd_fecfirma;
	}

	public void setLopd_fecfirma(Date lopd_fecfirma) {
		this.lopd_fecfirma = lopd_fecfirma;
	}

	public int getPtos_consol() {
		return ptos_consol;
	}

	public void setPtos_consol(int ptos_consol) {
		this.ptos_consol = ptos_consol;
	}

	public Date getFecha_ptos_consol() {
		return fecha_ptos_consol;
	}

	public void setFecha_ptos_consol(Date fecha_ptos_consol) {
		this.fecha_ptos_consol = fecha_ptos_consol;
	}
}

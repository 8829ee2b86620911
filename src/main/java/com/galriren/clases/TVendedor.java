/*
 * Holds one seller's profile and fills it from a TJSONObject. The profile covers identity, login,
 * commission, alert settings, integer permission levels, two magnitude/cost/rate pairs, series and
 * warehouse. vendedorFromJSONObject copies each key it finds into the matching field and leaves
 * fields for absent keys unchanged, so loading twice onto one object merges the two sources. The
 * password is decrypted with SimpleCrypt as it is loaded, and toString and getCodigoNombre build
 * display text from the code and name.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.utils.SimpleCrypt;

/**
 * Fields have package access, so classes in com.galriren.clases can read them without the getters.
 */
public class TVendedor {
	/**
	 * The string fields start as empty strings, so toString and getCodigoNombre can call equals
	 * and length on a freshly built object.
	 */
	String vendedor_ = "";
	String nombre = "";
	String nombre_completo = "";
	double comision = 0;
	String login = "";
	String pass = "";
	String departamento = "";

	/**
	 * Becomes true only when the loaded value is "S" in either case; any other text, including "N"
	 * or "", gives false.
	 */
	boolean aviso_acciones = false;
	int aviso_antelacion_min = 0;
	String google_calendar_id = "";

	 /**
	  * These three have no initializer: bRepartidor and iSerie start at false and 0, and sAlmacen
	  * stays null until loaded or set.
	  */
	 boolean bRepartidor;
	 int iSerie;
	 String sAlmacen;

	 /**
	  * Permission levels. The loader parses each as a double and casts it to int, so "2.0" gives 2
	  * and "1.9" gives 1 (truncation).
	  */
	 int  particulos, pcostes, pclientes, pdocsventa, pdocsstock, pvencimientos, ptarifascliente, plineasnegativas;
	 int pcuotas, pcerm, pacc_all, pacc_dpto, pacc,pacc_validar, prep_orden, prep_trabajo, prep_objeto;

	 /**
	  * Both magnitudes are created by each constructor, so the loader can write magnitud_ on them
	  * without a null check.
	  */
	 TMagnitud Magnitud_1;
	 TMagnitud Magnitud_2;
	 double coste_1,coste_2;
	 double tarifa_1,tarifa_2;

	 int ppresupuesto,ppedido,palbaran,pfactura,ptransferencia,pinventario;
	 int  pfabricacion, pproceso,pfichero,pupdates,pvendedores;

	public TVendedor() {
		Magnitud_1 = new TMagnitud();
		Magnitud_2 = new TMagnitud();
	}
	/**
	 * Sets only the seller code; every other field keeps its default until loaded or set.
	 */
	public TVendedor(String vendedor_aux) {
		vendedor_ = vendedor_aux;
		Magnitud_1 = new TMagnitud();
		Magnitud_2 = new TMagnitud();
	}
	// carga los datos del vendedor desde un JSONObject
	public void vendedorFromJSONObject(TJSONObject vendedor) throws Exception{
		try {
		   if (vendedor.has("vendedor_")) {
		    	vendedor_ = vendedor.get("vendedor_").value.toString();
		   }
		   if (vendedor.has("nombre")) {
		    	nombre = vendedor.get("nombre").value.toString();
		   }
		   if (vendedor.has("nombre_completo")) {
		    	nombre_completo = vendedor.get("nombre_completo").value.toString();
		   }
		   if (vendedor.has("comision")) {
			   // Double.valueOf accepts decimals such as "12.5", and the value stays a double.
			   comision = Double.valueOf(vendedor.get("comision").value.toString());
		   }
		   if (vendedor.has("login")) {
		    	login = vendedor.get("login").value.toString();
		   }
		   if (vendedor.has("pass")) {
		    	pass = vendedor.get("pass").value.toString();
		    	// The stored field is replaced by its decrypted form using key 345, so getPass
		    	// returns the decoded text, not the value from the JSON.
		    	pass =SimpleCrypt.simpleDecrypt(pass,345);
		   }
		   if (vendedor.has("departamento")) {
		    	departamento = vendedor.get("departamento").value.toString();
		   }
		   if (vendedor.has("aviso_acciones")) {
		    	aviso_acciones = vendedor.get("aviso_acciones").value.toString().toUpperCase().equals("S") ? true:false;
		   }
		   if (vendedor.has("aviso_antelacion_min")) {
		    	// Integer.valueOf rejects decimal text such as "5.0", unlike the permission fields
		    	// below, and the NumberFormatException is rethrown by the catch.
		    	aviso_antelacion_min = Integer.valueOf(vendedor.get("aviso_antelacion_min").value.toString());
		   }
		   if (vendedor.has("google_calendar_id")) {
		    	google_calendar_id = vendedor.get("google_calendar_id").value.toString();
		   }

		   if (vendedor.has("particulos")) {
		        // Example: "3.0" is parsed as 3.0 and cast to 3. Non-numeric text throws and
		        // aborts the rest of the load.
		        particulos = (int) Double.parseDouble(vendedor.get("particulos").value.toString()); 
		    }
		   if (vendedor.has("pcostes")) {
		        pcostes = (int) Double.parseDouble(vendedor.get("pcostes").value.toString()); 
		    }
		   if (vendedor.has("pclientes")) {
		        pclientes = (int) Double.parseDouble(vendedor.get("pclientes").value.toString()); 
		    }
		   if (vendedor.has("pdocsventa")) {
		        pdocsventa = (int) Double.parseDouble(vendedor.get("pdocsventa").value.toString()); 
		    }
		   if (vendedor.has("pdocsstock")) {
		        pdocsstock = (int) Double.parseDouble(vendedor.get("pdocsstock").value.toString()); 
		    }
		   if (vendedor.has("pvencimientos")) {
		        pvencimientos = (int) Double.parseDouble(vendedor.get("pvencimientos").value.toString()); 
		    }
		
		   if (vendedor.has("ptarifascliente")) {
		        ptarifascliente = (int) Double.parseDouble(vendedor.get("ptarifascliente").value.toString()); 
		    }

		   if (vendedor.has("plineasnegativas")) {
		        plineasnegativas = (int) Double.parseDouble(vendedor.get("plineasnegativas").value.toString()); 
		    }
		   if (vendedor.has("pcuotas")) {
		        pcuotas = (int) Double.parseDouble(vendedor.get("pcuotas").value.toString()); 
		    }
		   if (vendedor.has("pcerm")) {
		        pcerm = (int) Double.parseDouble(vendedor.get("pcerm").value.toString()); 
		    }
		   if (vendedor.has("pacc_all")) {
		        pacc_all = (int) Double.parseDouble(vendedor.get("pacc_all").value.toString()); 
		    }
		   if (vendedor.has("pacc_dpto")) {
		        pacc_dpto = (int) Double.parseDouble(vendedor.get("pacc_dpto").value.toString()); 
		    }
		   if (vendedor.has("pacc")) {
		        pacc = (int) Double.parseDouble(vendedor.get("pacc").value.toString()); 
		    }
		   if (vendedor.has("pacc_validar")) {
		        pacc_validar = (int) Double.parseDouble(vendedor.get("pacc_validar").value.toString()); 
		    }
		   if (vendedor.has("prep_orden")) {
		        prep_orden = (int) Double.parseDouble(vendedor.get("prep_orden").value.toString()); 
		    }
		   if (vendedor.has("prep_trabajo")) {
		        prep_trabajo = (int) Double.parseDouble(vendedor.get("prep_trabajo").value.toString()); 
		    }
		   if (vendedor.has("prep_objeto")) {
		        prep_objeto = (int) Double.parseDouble(vendedor.get("prep_objeto").value.toString()); 
		    }

		   if (vendedor.has("magnitud_1")) {
		    	// Only the code string is written into the existing TMagnitud object; its other
		    	// state is left as it was.
		    	Magnitud_1.magnitud_ = vendedor.get("magnitud_1").value.toString();
		    }
		   if (vendedor.has("magnitud_2")) {
			    Magnitud_2.magnitud_ = vendedor.get("magnitud_2").value.toString();
			   }
		   if (vendedor.has("coste_1")) {
		    	coste_1 = Double.parseDouble(vendedor.get("coste_1").value.toString()); 
		    }
		   if (vendedor.has("coste_2")) {
		    	coste_2 = Double.parseDouble(vendedor.get("coste_2").value.toString()); 
		    }
		   if (vendedor.has("tarifa_1")) {
		    	tarifa_1 = Double.parseDouble(vendedor.get("tarifa_1").value.toString()); 
		    }
		   if (vendedor.has("tarifa_2")) {
		    	tarifa_2 = Double.parseDouble(vendedor.get("tarifa_2").value.toString()); 
		    }

		   if (vendedor.has("ppresupuesto")) {
		        ppresupuesto = (int) Double.parseDouble(vendedor.get("ppresupuesto").value.toString()); 
		    }
		   if (vendedor.has("ppedido")) {
		        ppedido = (int) Double.parseDouble(vendedor.get("ppedido").value.toString()); 
		    }
		   if (vendedor.has("palbaran")) {
		        palbaran = (int) Double.parseDouble(vendedor.get("palbaran").value.toString()); 
		    }
		   if (vendedor.has("pfactura")) {
		        pfactura = (int) Double.parseDouble(vendedor.get("pfactura").value.toString()); 
		    }
		   if (vendedor.has("ptransferencia")) {
		        ptransferencia = (int) Double.parseDouble(vendedor.get("ptransferencia").value.toString()); 
		    }

		   if (vendedor.has("pinventario")) {
		        pinventario = (int) Double.parseDouble(vendedor.get("pinventario").value.toString()); 
		    }
		   if (vendedor.has("repartidor")) {
		        // The value is truncated before comparing, so "1", "1.0" and "1.7" all give true,
		        // while "0" or "2" give false.
		        setRepartidor(Double.valueOf(vendedor.get("repartidor").value.toString()).intValue() == 1); 
		    }

		   if (vendedor.has("pfabricacion")) {
		    	pfabricacion = (int) Double.parseDouble(vendedor.get("pfabricacion").value.toString()); 
		    }
		   if (vendedor.has("pproceso")) {
		    	pproceso = (int) Double.parseDouble(vendedor.get("pproceso").value.toString()); 
		    }
		   if (vendedor.has("pfichero")) {
		    	pfichero = (int) Double.parseDouble(vendedor.get("pfichero").value.toString()); 
		    }
		   // Unlike the other keys, presence is tested with a non-null get, and the value is read
		   // through getInt instead of string parsing.
		   if (vendedor.get("pupdates") != null) {
			   pupdates = vendedor.getInt("pupdates");
		   }
		   if (vendedor.get("pvendedores") != null) {
			   pvendedores = vendedor.getInt("pvendedores");
		   }
		   if (vendedor.has("serie_")) {
			   // Integer.valueOf requires whole-number text here too, so "3.0" throws.
			   iSerie = Integer.valueOf(vendedor.get("serie_").value.toString());  
		    }
		   if (vendedor.has("almacen_")) {
			   // Without this key, sAlmacen keeps its previous value, which is null on a new
			   // object.
			   sAlmacen = vendedor.get("almacen_").value.toString();  
		    }
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	   
	}
	   
	@Override
	public String toString(){
		 // Falls back to the code when the name is empty. Example: nombre "" and vendedor_ "V01"
		 // give "V01"; nombre "Ana" gives "Ana".
		 String spinner = nombre;
		 if (nombre.equals(""))
			 spinner = vendedor_;
		 return spinner;
	}
	public String getVendedor_() {
		return vendedor_;
	}
	public void setVendedor_(String vendedor_) {
		this.vendedor_ = vendedor_;
	}	
	public String getCodigoNombre() {
		// The two parts are joined only when both are non-empty. For example, "V01" and "Ana" give
		// "V01-Ana", and an empty name gives "V01". An empty code with name "Ana" gives "",
		// because the else branch returns the code.
		String txt = "";
		if (vendedor_.length() > 0 && nombre.length() > 0)
			txt = vendedor_ + "-" + nombre;
		else
			txt = vendedor_;		
		return txt;
	}
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNombre_completo() {
		return nombre_completo;
	}
	public void setNombre_completo(String nombre_completo) {
		this.nombre_completo = nombre_completo;
	}
	public double getComision() {
		return comision;
	}
	public void setComision(double comision) {
		this.comision = comision;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	/**
	 * Returns the value decrypted by the loader, or whatever was last passed to setPass.
	 */
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		// Stores the value as given, with no encryption or decryption.
		this.pass = pass;
	}

	public String getDepartamento() {
		return departamento;
	}
	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}
	/**
	 * Reflects the "S"/other mapping applied by the loader.
	 */
	public boolean isAviso_acciones() {
		return aviso_acciones;
	}
	public void setAviso_acciones(boolean aviso_acciones) {
		this.aviso_acciones = aviso_acciones;
	}
	public int getAviso_antelacion_min() {
		return aviso_antelacion_min;
	}
	public void setAviso_antelacion_min(int aviso_antelacion_min) {
		this.aviso_antelacion_min = aviso_antelacion_min;
	}
	public String getGoogle_calendar_id() {
		return google_calendar_id;
	}
	public void setGoogle_calendar_id(String google_calendar_id) {
		this.google_calendar_id = google_calendar_id;
	}

	public int getParticulos() {
		return particulos;
	}

	public void setParticulos(int particulos) {
		this.particulos = particulos;
	}

	public int getPcostes() {
		return pcostes;
	}

	public void setPcostes(int pcostes) {
		this.pcostes = pcostes;
	}

	public int getPclientes() {
		return pclientes;
	}

	public void setPclientes(int pclientes) {
		this.pclientes = pclientes;
	}

	public int getPdocsventa() {
		return pdocsventa;
	}

	public void setPdocsventa(int pdocsventa) {
		this.pdocsventa = pdocsventa;
	}

	public int getPdocsstock() {
		return pdocsstock;
	}

	public void setPdocsstock(int pdocsstock) {
		this.pdocsstock = pdocsstock;
	}

	public int getPvencimientos() {
		return pvencimientos;
	}

	public void setPvencimientos(int pvencimientos) {
		this.pvencimientos = pvencimientos;
	}

	public int getPtarifascliente() {
		return ptarifascliente;
	}

	public void setPtarifascliente(int ptarifascliente) {
		this.ptarifascliente = ptarifascliente;
	}

	public int getPlineasnegativas() {
		return plineasnegativas;
	}

	public void setPlineasnegativas(int plineasnegativas) {
		this.plineasnegativas = plineasnegativas;
	}

	public int getPcuotas() {
		return pcuotas;
	}

	public void setPcuotas(int pcuotas) {
		this.pcuotas = pcuotas;
	}

	public int getPcerm() {
		return pcerm;
	}

	public void setPcerm(int pcerm) {
		this.pcerm = pcerm;
	}

	public int getPacc_all() {
		return pacc_all;
	}

	public void setPacc_all(int pacc_all) {
		this.pacc_all = pacc_all;
	}

	public int getPacc_dpto() {
		return pacc_dpto;
	}

	public void setPacc_dpto(int pacc_dpto) {
		this.pacc_dpto = pacc_dpto;
	}

	public int getPacc() {
		return pacc;
	}

	public void setPacc(int pacc) {
		this.pacc = pacc;
	}

	public int getPacc_validar() {
		return pacc_validar;
	}

	public void setPacc_validar(int pacc_validar) {
		this.pacc_validar = pacc_validar;
	}

	/**
	 * prep_objeto, prep_orden and prep_trabajo are filled by the loader from keys of the same
	 * names.
	 */
	public int getPrep_objeto() {
		return prep_objeto;
	}

	public void setPrep_objeto(int prep_objeto) {
		this.prep_objeto = prep_objeto;
	}

	public int getPrep_orden() {
		return prep_orden;
	}

	public void setPrep_orden(int prep_orden) {
		this.prep_orden = prep_orden;
	}

	public int getPrep_trabajo() {
		return prep_trabajo;
	}

	public void setPrep_trabajo(int prep_trabajo) {
		this.prep_trabajo = prep_trabajo;
	}

	public TMagnitud getMagnitud_1() {
		return Magnitud_1;
	}

	/**
	 * Replaces the object the loader writes into. Passing null makes a later load throw when a
	 * "magnitud_1" key is present.
	 */
	public void setMagnitud_1(TMagnitud magnitud_1) {
		Magnitud_1 = magnitud_1;
	}

	public TMagnitud getMagnitud_2() {
		return Magnitud_2;
	}

	/**
	 * Same as setMagnitud_1: a null here makes a later load with "magnitud_2" throw.
	 */
	public void setMagnitud_2(TMagnitud magnitud_2) {
		Magnitud_2 = magnitud_2;
	}

	/**
	 * coste and tarifa values keep their decimals; unlike the permission fields they are not
	 * truncated.
	 */
	public double getCoste_1() {
		return coste_1;
	}

	public void setCoste_1(double coste_1) {
		this.coste_1 = coste_1;
	}

	public double getCoste_2() {
		return coste_2;
	}

	public void setCoste_2(double coste_2) {
		this.coste_2 = coste_2;
	}

	public double getTarifa_1() {
		return tarifa_1;
	}

	public void setTarifa_1(double tarifa_1) {
		this.tarifa_1 = tarifa_1;
	}

	public double getTarifa_2() {
		return tarifa_2;
	}

	public void setTarifa_2(double tarifa_2) {
		this.tarifa_2 = tarifa_2;
	}

	public int getPpresupuesto() {
		return ppresupuesto;
	}

	public void setPpresupuesto(int ppresupuesto) {
		this.ppresupuesto = ppresupuesto;
	}

	public int getPpedido() {
		return ppedido;
	}

	public void setPpedido(int ppedido) {
		this.ppedido = ppedido;
	}

	public int getPalbaran() {
		return palbaran;
	}

	public void setPalbaran(int palbaran) {
		this.palbaran = palbaran;
	}

	public int getPfactura() {
		return pfactura;
	}

	public void setPfactura(int pfactura) {
		this.pfactura = pfactura;
	}

	public int getPtransferencia() {
		return ptransferencia;
	}

	public void setPtransferencia(int ptransferencia) {
		this.ptransferencia = ptransferencia;
	}

	public int getPinventario() {
		return pinventario;
	}

	public void setPinventario(int pinventario) {
		this.pinventario = pinventario;
	}

	/**
	 * Set by the loader from the numeric "repartidor" key, where a truncated value of 1 means
	 * true.
	 */
	public boolean isRepartidor() {
		return bRepartidor;
	}

	public void setRepartidor(boolean bRepartidor) {
		this.bRepartidor = bRepartidor;
	}

	public int getPfabricacion() {
		return pfabricacion;
	}

	public void setPfabricacion(int pfabricacion) {
		this.pfabricacion = pfabricacion;
	}

	public int getPproceso() {
		return pproceso;
	}

	public void setPproceso(int pproceso) {
		this.pproceso = pproceso;
	}

	public int getPfichero() {
		return pfichero;
	}

	public void setPfichero(int pfichero) {
		this.pfichero = pfichero;
	}

	/**
	 * pupdates and pvendedores are loaded through getInt rather than the parse-and-truncate path
	 * used for the other permissions.
	 */
	public int getPupdates() {
		return pupdates;
	}

	public void setPupdates(int pupdates) {
		this.pupdates = pupdates;
	}

	public int getPvendedores() {
		return pvendedores;
	}

	public void setPvendedores(int pvendedores) {
		this.pvendedores = pvendedores;
	}

	/**
	 * Backed by iSerie and loaded from the "serie_" key. It stays 0 when the key is absent.
	 */
	public int getSerie_() {
		return iSerie;
	}

	public void setSerie_(int iSerie) {
		this.iSerie = iSerie;
	}

	/**
	 * Returns null on an object that was never loaded with "almacen_" or set through setAlmacen_.
	 */
	public String getAlmacen_() {
		return sAlmacen;
	}

	public void setAlmacen_(String sAlmacen) {
		this.sAlmacen = sAlmacen;
	}
}

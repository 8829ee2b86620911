/*
 * Holds a customer contact with its address, phones and links to a province and a country. It
 * moves the contact between a TJSONObject, the local database through DSContacto, and display
 * strings. contactoFromJSONObject needs cliente_ and numero_ and clears the modified flag.
 * contactoToJSONObject writes the province and the country back as their codes only. saveContacto
 * and updateContacto report errors with a toast instead of throwing. The static
 * CodContactoAMostrar overloads turn a customer code into display text.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSContacto;

public class TContacto {
	int tipo = 1;
	int cliente_ = -1;
	int numero_ = -1;
	String nombre = "";
	String nif = "";
	String direccion = "";
	String poblacion = "";
	/**
	 * Each contact gets its own TProvincia and TPais; the JSON methods read and write only their
	 * code fields.
	 */
	TProvincia Provincia = new TProvincia();
	TPais Pais = new TPais();
	String cpostal = "";
	String tlffijo = "";
	String tlfmovil = "";
	String email = "";
	/**
	 * 0 means not modified, and contactoFromJSONObject sets it back to 0 after every load.
	 */
	int modificado = 0;
	
	public void contactoFromJSONObject(TJSONObject JSONContacto) throws Exception {
		try {
			// Unlike the later keys, cliente_ and numero_ have no null check. If get returns null,
			// the .value access throws and the catch rethrows it before any other field is read.
			// Values pass through Double, so "12.0" gives 12.
			cliente_ = Double.valueOf(JSONContacto.get("cliente_").value.toString()).intValue();
			numero_ = Double.valueOf(JSONContacto.get("numero_").value.toString()).intValue();
			if (JSONContacto.get("nombre") != null) {
				// The name is trimmed before it is stored, while the other text fields are stored
				// as received.
				nombre = JSONContacto.getString("nombre").trim();
			} 			
			if (JSONContacto.get("nif") != null) {
				nif = JSONContacto.getString("nif");
			}
			if (JSONContacto.get("direccion") != null) {
				direccion = JSONContacto.getString("direccion");
			}
			if (JSONContacto.get("poblacion") != null) {
				poblacion = JSONContacto.getString("poblacion");
			} 						
			if (JSONContacto.get("provincia_") != null) {
				// Only the code on the existing TProvincia object is set; the object itself is not
				// replaced.
				Provincia.provincia_ = (int)(Double.parseDouble(JSONContacto.getString("provincia_")));
			}				
			if (JSONContacto.get("pais_") != null) {
				Pais.pais_ = (int)(Double.parseDouble(JSONContacto.getString("pais_")));
			}				
			if (JSONContacto.get("cpostal") != null) {
				cpostal = JSONContacto.getString("cpostal");
			}
			if (JSONContacto.get("tlffijo") != null) {
				tlffijo = JSONContacto.getString("tlffijo");
			}
			if (JSONContacto.get("tlfmovil") != null) {
				tlfmovil = JSONContacto.getString("tlfmovil");
			}
			if (JSONContacto.get("email") != null) {
				email = JSONContacto.getString("email");
			}
			
			setModificado(0);  //Valor false
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		}
	}
	
	public TJSONObject contactoToJSONObject() throws Exception {
		TJSONObject JSONContacto = new TJSONObject();
		
		try {
			// tipo and modificado are not written; province and country go out as their int codes.
			JSONContacto.addPairs("cliente_", cliente_);
			JSONContacto.addPairs("nif", nif);
			JSONContacto.addPairs("numero_", numero_);
			JSONContacto.addPairs("nombre", nombre);
			JSONContacto.addPairs("direccion", direccion);
			JSONContacto.addPairs("cpostal", cpostal);
			JSONContacto.addPairs("poblacion", poblacion);
			JSONContacto.addPairs("provincia_", Provincia.provincia_);
			JSONContacto.addPairs("pais_", Pais.pais_);
			JSONContacto.addPairs("email", email);
			JSONContacto.addPairs("tlffijo", tlffijo);
			JSONContacto.addPairs("tlfmovil", tlfmovil);
			
			return JSONContacto;
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		}
	}
	
	public boolean saveContacto() {
		boolean guardado = false;
		
		try {
			DSContacto dsContacto = new DSContacto();
			// Returns false when DSContacto throws, after showing the error in a toast through
			// mostrarToastDesdeThread.
			guardado = dsContacto.saveContacto(this);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando contacto: " + e.getMessage());
		}
		
		return guardado;
	}
	
	public boolean updateContacto() {
		boolean actualizado = false;
		
		try {
			DSContacto dsContacto = new DSContacto();
			actualizado = dsContacto.updateContacto(this);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error actualizando contacto: " + e.getMessage());
		}
		
		return actualizado;
	}
	
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public int getCliente_() {
		return cliente_;
	}
	public void setCliente_(int cliente_) {
		this.cliente_ = cliente_;
	}
	public int getNumero_() {
		return numero_;
	}
	public void setNumero_(int numero_) {
		this.numero_ = numero_;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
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

	public void setProvincia(TProvincia Provincia) {
		this.Provincia = Provincia;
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
	public int getModificado() {
		return modificado;
	}
	public void setModificado(int modificado) {
		this.modificado = modificado;
	}
	
	public String getNombreContactoAMostrar() {
		String texto;
		
		// A nif of "B123" with nombre "Tienda" gives "B123 - Tienda"; an empty nif gives only the
		// name.
		if (nif.isEmpty()) {
			texto = nombre;
		} else {
			texto = nif + " - " + nombre;
		}
		
		return texto;
	}
	
	public static String CodContactoAMostrar(String sCliente_) {
		String texto;
		
		try {
			// Decimal text is accepted: "100000012.0" parses to 100000012.
			int cliente_ = (int)Double.parseDouble(sCliente_);
			
			// Codes above 99999999 are shown minus 100000000 with a "-N" suffix, so 100000012
			// gives "12-N". A code of 12 gives "12", and 0 or a negative code gives an empty
			// string.
			if (cliente_ > 99999999) {
				texto = String.valueOf(cliente_ - 100000000) + "-N"; 
			} else if (cliente_ > 0) {
				texto = String.valueOf(cliente_);
			} else {
				texto = "";
			}
		} catch (Exception e) {
			// Text that does not parse is returned unchanged; for example "abc" stays "abc".
			texto = sCliente_; //No devuelvo error para no hacer crash la aplicación
		}
		
		return texto;
	}
	
	/**
	 * Applies the same rules as the String overload, starting from an int, and returns an empty
	 * string for 0 or negative codes.
	 */
	public static String CodContactoAMostrar(int iCliente_) {
		String texto = "";
		
		try {
			if (iCliente_ > 99999999) {
				texto = String.valueOf(iCliente_ - 100000000) + "-N"; 
			} else if (iCliente_ > 0) {
				texto = String.valueOf(iCliente_);
			} else {
				//No hacemos nada. El texto a mostrar es vacio.
			}
		} catch (Exception e) {
			//No hacemos nada. El texto a mostrar es vacio.
		}
		
		return texto;
	}
	
	@Override
	public String toString() {
		String spinner;
		// A numero_ of 3 with nombre "Oficina" gives "3-Oficina"; a numero_ of 0 or -1 gives only
		// the name.
		if (getNumero_() <= 0) {
			spinner = getNombre();
		} else {
			spinner = String.valueOf(getNumero_()) + "-" + getNombre();
		}
		
		return spinner;
	}
	
	public boolean updateCodContactoDesdeERP(int cliente_, int contacto_ant_, int contacto_nuevo_) {
		boolean guardado = false;
		
		// The write database is opened and a transaction is started before the update.
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		try {
			DSContacto dsContacto = new DSContacto();
			guardado = dsContacto.updateCodContacto(cliente_, contacto_ant_, contacto_nuevo_);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error actualizando código de contacto: " + e.getMessage());
		}
		
		// The transaction is marked successful only when DSContacto returns true. After a false
		// result or an exception, closeDB runs with the transaction left unmarked.
		if (guardado) {
			ERPMobile.database.setTransactionSuccessful();
		}
		ERPMobile.closeDB();
		return guardado;
	}
}

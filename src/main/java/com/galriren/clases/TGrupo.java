/*
 * Holds a group record (code, name, position, colour and font size) that is loaded from and
 * written to TJSONObject. toString provides the text shown for the group in a spinner.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TGrupo {
	String grupo_;
	String nombre;
	int posicion;
	int colorboton;
	int fontsize;
	
	public TGrupo() {
		this.setGrupo("");
		this.setNombre("");
		this.setPosicion(0);
		this.setColorboton(0);
		this.setFontsize(0);
	}		
	
	/**
	 * Only keys with a non-null value overwrite fields. The code and name are trimmed, and
	 * descripcion fills nombre. Numbers go through Integer.valueOf, so a value such as "12.0"
	 * throws NumberFormatException, which is rethrown with its message.
	 */
	public void grupoFromJSONObject( TJSONObject JSONGrupo ) throws Exception{
		
		
		try {
			if (JSONGrupo.get("grupo_") != null) {
				this.setGrupo(JSONGrupo.getString("grupo_").trim());
			}
			if (JSONGrupo.get("descripcion") != null) {
				this.setNombre(JSONGrupo.getString("descripcion").trim());
			}	
			if (JSONGrupo.get("posicion") != null) {
				this.setPosicion(Integer.valueOf(JSONGrupo.getString("posicion")));
			}			
			
			if (JSONGrupo.get("colorboton") != null) {
				this.setColorboton(Integer.valueOf(JSONGrupo.getString("colorboton")));
			}			
			
			if (JSONGrupo.get("fontsize") != null) {
				this.setFontsize(Integer.valueOf(JSONGrupo.getString("fontsize")));
			}						
	
			return;
		}
		catch (Exception e) {		
			throw new Exception(e.getMessage());
		}
	}		
	
	public TJSONObject grupoToJSONObject() throws Exception {
		TJSONObject JSONGrupo = new TJSONObject();
		
		try {
			JSONGrupo.addPairs("grupo_",this.getGrupo());	
			// The name is written under the key "nombre", but grupoFromJSONObject reads it from
			// "descripcion". Feeding this output back into that method therefore leaves nombre
			// unchanged.
			JSONGrupo.addPairs("nombre", this.getNombre());	
			JSONGrupo.addPairs("posicion", this.getPosicion());	
			JSONGrupo.addPairs("colorboton", this.getColorboton());	
			JSONGrupo.addPairs("fontsize", this.getFontsize());	
			
			return JSONGrupo;
		} catch (Exception e) {
			throw new Exception(e.getMessage());			
		}
	}		
	
	/**
	 * Returns the group code as the spinner label.
	 */
	@Override
	public String toString() {
		String SpinnerItem;

		if (this.getGrupo() == "") {
			SpinnerItem = "";
		} else {				
			SpinnerItem = this.getGrupo();
		}

		return SpinnerItem;
	}	
	
	public String getGrupo() {
		return grupo_;
	}

	public void setGrupo(String grupo) {
		this.grupo_ = grupo;
	}

	public String getNombre() {
		return nombre;
	}


	public void setNombre(String nombre) {
		this.nombre = nombre;
	}


	public int getPosicion() {
		return posicion;
	}


	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}


	public int getColorboton() {
		return colorboton;
	}


	public void setColorboton(int colorboton) {
		this.colorboton = colorboton;
	}


	public int getFontsize() {
		return fontsize;
	}


	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}	
}

/*
 * Holds a barcode record tied to an article and converts it to and from a TJSONObject.
 * codigoBarrasFromJSONObject reads only the keys present and leaves the other fields unchanged.
 * codigoBarrasToJSONObject writes all four keys every time, with desglose_ as text. Both
 * directions use the same key names, so a record read and then written keeps its shape.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TCodigoBarras {
	String codigo_ = "";
	String tipo = "";
	String articulo_ = "";
	/**
	 * -1 is the value kept when no desglose_ key has been read.
	 */
	int desglose_ = -1;
	
	public void codigoBarrasFromJSONObject(TJSONObject codigoBarras) throws Exception {
		try {
			if (codigoBarras.get("codigo_") != null ) {
				setCodigo_(codigoBarras.getString("codigo_"));
			}
			// The JSON key is tipo_ while the field is tipo; codigoBarrasToJSONObject writes the
			// same tipo_ key.
			if (codigoBarras.get("tipo_") != null) {
				setTipo(codigoBarras.getString("tipo_"));
			}
			if (codigoBarras.get("articulo_") != null) {
				setArticulo_(codigoBarras.getString("articulo_"));
			}
			if (codigoBarras.get("desglose_") != null) {
				// The text is parsed as a double and then truncated toward zero, so "3.0" gives 3
				// and "2.9" gives 2. Non-numeric text throws NumberFormatException, which the
				// catch rethrows.
				setDesglose_((int)Double.parseDouble(codigoBarras.getString("desglose_")));
			}
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		}
	}
	
	public TJSONObject codigoBarrasToJSONObject() throws Exception {
		TJSONObject JSONCodigoBarras = new TJSONObject();
		
		try {
			JSONCodigoBarras.addPairs("codigo_", getCodigo_());
			JSONCodigoBarras.addPairs("tipo_", getTipo());
			JSONCodigoBarras.addPairs("articulo_", getArticulo_());
			// The int is sent as text, so the default -1 is written as "-1".
			JSONCodigoBarras.addPairs("desglose_", String.valueOf(getDesglose_()));
			return JSONCodigoBarras;
		} catch (Exception e) {
			throw new Exception (e.getMessage());
		}
	}
	
	//Getter y Setter
	public String getCodigo_() {
		return codigo_;
	}
	public void setCodigo_(String codigo_) {
		this.codigo_ = codigo_;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getArticulo_() {
		return articulo_;
	}
	public void setArticulo_(String articulo_) {
		this.articulo_ = articulo_;
	}
	public int getDesglose_() {
		return desglose_;
	}
	public void setDesglose_(int desglose_) {
		this.desglose_ = desglose_;
	}
	

}

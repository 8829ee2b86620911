/*
 * Models one contract line: an article, quantity, effective price, five discount percentages,
 * dates, status, period and notes. Fields start at neutral defaults and can then be filled from a
 * TJSONObject, with each key present being copied through its setter. When the JSON names an
 * article, the loader makes sure a local record for it exists through DSArticulo before storing
 * the code on the held TArticulo. The remaining methods are plain accessors.
 */
package com.galriren.clases;

import android.graphics.Color;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSArticulo;
import com.galriren.erp.R;

import java.util.Date;

public class TLineaContrato {
	
	int linea_;
	int contrato_;
	String estado_;
	String estado;
	/**
	 * Android color int, starting as Color.WHITE; the JSON loader can overwrite it with a numeric
	 * value.
	 */
	int color;
	/**
	 * Created in the constructor, so getArticulo() is non-null until setArticulo(null); the JSON
	 * loader sets only its article code.
	 */
	TArticulo Articulo;
	String articulo_descripcion;
	String articulo_dato1;
	String articulo_dato2;
	double cantidad;
	double precio_efectivo;
	double por_dto_ini;
	double por_dto1;
	double por_dto2;
	double por_dto3;
	double por_dto4;
	/**
	 * Every date field defaults to the construction time rather than null, so a date missing from
	 * the JSON reads as "now" rather than as absent.
	 */
	Date fecha_compra;
    Date fecha_inicio;
	String periodicidad;
    Date fecha_renovacion;
    Date fecha_baja;
	String motivo_baja;
	String observaciones;
    public TLineaContrato() {
		 super();
		 linea_= 0;
		 contrato_ = 0;
		 estado_="";
		 estado="";
		 color = Color.WHITE;
		 Articulo = new TArticulo();
		 articulo_descripcion="";
		 articulo_dato1="";
		 articulo_dato2="";
		 cantidad=0;
		 precio_efectivo=0;
		 por_dto_ini= 0;
		 por_dto1 = 0;
		 por_dto2 = 0;
		 por_dto3 = 0;
		 por_dto4 = 0;
		 fecha_compra= new Date();
		 fecha_inicio= new Date();
		 periodicidad="";
		 fecha_renovacion = new Date();
		 fecha_baja = new Date();
		 motivo_baja="";
		 observaciones="";
	}
    
    /**
     * Each key is optional, and an absent key keeps the current value. Fields are set in order, so
     * a failure partway leaves the earlier ones already changed. Any failure, such as a bad
     * number, a date that fails to parse or a database error, is rethrown as a plain Exception
     * that keeps only the message.
     */
    public void lineaContratoFromJSONObject(TJSONObject JSONLineaContrato) throws Exception{
		try{
			if (JSONLineaContrato.get("linea_")!=null){
				// The value goes through toString and Double, so both 5 and "5.0" are accepted;
				// the int cast truncates toward zero, so "7.9" becomes 7.
				setLinea_((int) Double.valueOf(JSONLineaContrato.get("linea_").value.toString()).doubleValue());
			}
			if (JSONLineaContrato.get("contrato_")!=null){
				setContrato_((int) Double.valueOf(JSONLineaContrato.get("contrato_").value.toString()).doubleValue());
			}
			if (JSONLineaContrato.get("estado_")!=null){
				setEstado_(JSONLineaContrato.getString("estado_"));
			}
			if (JSONLineaContrato.get("estado")!=null){
				setEstado(JSONLineaContrato.getString("estado"));
			}
			if (JSONLineaContrato.get("color")!=null){
				// Parsed as a double and truncated to int; for example, -1 gives -1, which is the
				// same int as Color.WHITE.
				setColor( (int) Double.parseDouble(JSONLineaContrato.get("color").value.toString()));
			}
			
			String articulo_="";
			// This local shadows the field and stays "" when the key is absent, so a placeholder
			// article would then get an empty description.
			String articulo_descripcion = "";

			// Read before the article block so the description is ready for crearArticuloVacio.
			if (JSONLineaContrato.get("articulo_descripcion")!=null){
				articulo_descripcion=JSONLineaContrato.getString("articulo_descripcion");
				setArticulo_descripcion(articulo_descripcion);
			}
			if(JSONLineaContrato.get("articulo_")!=null){
				// The database is opened for writing before DSArticulo may insert the article.
				ERPMobile.openDBWrite();
				DSArticulo dsArticulo= new DSArticulo();
				articulo_= JSONLineaContrato.getString("articulo_");
				// Only an article code missing locally triggers the fetch or placeholder step; an
				// existing local record is left as it is.
				if(!dsArticulo.existeArticulo(articulo_)){
					// The preference defaults to true when unset, so getArticuloFromERP is used
					// unless it has been switched off.
					if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_importacion_cargararticulos), true)){	
						dsArticulo.getArticuloFromERP(articulo_);
					}else{
						dsArticulo.crearArticuloVacio(articulo_, articulo_descripcion);
					}
				}
				// Only the code is stored on the held TArticulo; its other fields are not loaded
				// here.
				this.getArticulo().setArticulo_(articulo_);				
			}
			if (JSONLineaContrato.get("articulo_dato1")!=null){
				setArticulo_dato1(JSONLineaContrato.getString("articulo_dato1"));
			}
			if (JSONLineaContrato.get("articulo_dato2")!=null){
				setArticulo_dato2(JSONLineaContrato.getString("articulo_dato2"));
			}
			if (JSONLineaContrato.get("cantidad")!=null){
				// Quantities keep their fraction, for example "2.5" stays 2.5.
				setCantidad(Double.valueOf(JSONLineaContrato.get("cantidad").value.toString()).doubleValue());
			}
			if (JSONLineaContrato.get("precio_efectivo")!=null){
				setPrecio_efectivo(Double.valueOf(JSONLineaContrato.get("precio_efectivo").value.toString()).doubleValue());
			}			
			if (JSONLineaContrato.get("por_dto_ini")!=null){
				setPor_dto_ini(Double.valueOf(JSONLineaContrato.get("por_dto_ini").value.toString()).doubleValue());
			}
			if (JSONLineaContrato.get("por_dto1")!=null){
				setPor_dto1(Double.valueOf(JSONLineaContrato.get("por_dto1").value.toString()).doubleValue());
			}
			if (JSONLineaContrato.get("por_dto2")!=null){
				setPor_dto2(Double.valueOf(JSONLineaContrato.get("por_dto2").value.toString()).doubleValue());
			}
			if (JSONLineaContrato.get("por_dto3")!=null){
				setPor_dto3(Double.valueOf(JSONLineaContrato.get("por_dto3").value.toString()).doubleValue());
			}
			if (JSONLineaContrato.get("por_dto4")!=null){
				setPor_dto4(Double.valueOf(JSONLineaContrato.get("por_dto4").value.toString()).doubleValue());
			}
			if(JSONLineaContrato.get("fecha_compra")!=null){
				// All four dates use the shared ERPMobile.datetimeFormat; a string that fails to
				// parse raises an exception that goes to the catch below.
				setFecha_compra(ERPMobile.datetimeFormat.parse(JSONLineaContrato.getString("fecha_compra")));
			}
			if(JSONLineaContrato.get("fecha_inicio")!=null){
				setFecha_inicio(ERPMobile.datetimeFormat.parse(JSONLineaContrato.getString("fecha_inicio")));
			}		
			if(JSONLineaContrato.get("periodicidad")!=null){
				setPeriodicidad(JSONLineaContrato.getString("periodicidad"));
			}
			if(JSONLineaContrato.get("fecha_renovacion")!=null){
				setFecha_renovacion(ERPMobile.datetimeFormat.parse(JSONLineaContrato.getString("fecha_renovacion")));
			}
			if(JSONLineaContrato.get("fecha_baja")!=null){
				setFecha_baja(ERPMobile.datetimeFormat.parse(JSONLineaContrato.getString("fecha_baja")));
			}
			if(JSONLineaContrato.get("motivo_baja")!= null){
				setMotivo_baja(JSONLineaContrato.getString("motivo_baja"));
			}
			if(JSONLineaContrato.get("observaciones")!= null){
				setObservaciones(JSONLineaContrato.getString("observaciones"));
			}			
		}catch (Exception e) {
			// Only the message is carried over, so the original exception type and stack trace are
			// not passed on.
			throw new Exception(e.getMessage());
		}
	}
	
	public int getLinea_() {
		return linea_;
	}
	public void setLinea_(int linea_) {
		this.linea_ = linea_;
	}
	public int getContrato_() {
		return contrato_;
	}
	public void setContrato_(int contrato_) {
		this.contrato_ = contrato_;
	}
	public String getEstado_() {
		return estado_;
	}
	public void setEstado_(String estado_) {
		this.estado_ = estado_;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public TArticulo getArticulo() {
		return Articulo;
	}
	/**
	 * The JSON loader writes the article code into whatever object is held here, so setting null
	 * before loading makes a JSON with an article key fail.
	 */
	public void setArticulo(TArticulo articulo) {
		Articulo = articulo;
	}
	public String getArticulo_descripcion() {
		return articulo_descripcion;
	}
	public void setArticulo_descripcion(String articulo_descripcion) {
		this.articulo_descripcion = articulo_descripcion;
	}	
	public String getArticulo_dato1() {
		return articulo_dato1;
	}
	public void setArticulo_dato1(String articulo_dato1) {
		this.articulo_dato1 = articulo_dato1;
	}
	public String getArticulo_dato2() {
		return articulo_dato2;
	}
	public void setArticulo_dato2(String articulo_dato2) {
		this.articulo_dato2 = articulo_dato2;
	}
	public double getCantidad() {
		return cantidad;
	}
	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}
	public double getPrecio_efectivo() {
		return precio_efectivo;
	}
	public void setPrecio_efectivo(double precio_efectivo) {
		this.precio_efectivo = precio_efectivo;
	}
	public double getPor_dto_ini() {
		return por_dto_ini;
	}
	public void setPor_dto_ini(double por_dto_ini) {
		this.por_dto_ini = por_dto_ini;
	}	
	public double getPor_dto1() {
		return por_dto1;
	}
	public void setPor_dto1(double por_dto1) {
		this.por_dto1 = por_dto1;
	}	
	public double getPor_dto2() {
		return por_dto2;
	}
	public void setPor_dto2(double por_dto2) {
		this.por_dto2 = por_dto2;
	}	
	public double getPor_dto3() {
		return por_dto3;
	}
	public void setPor_dto3(double por_dto3) {
		this.por_dto3 = por_dto3;
	}	
	public double getPor_dto4() {
		return por_dto4;
	}
	public void setPor_dto4(double por_dto4) {
		this.por_dto4 = por_dto4;
	}	
	/**
	 * Returns the stored Date object itself, so changing it through the returned reference changes
	 * this line.
	 */
	public Date getFecha_compra() {
		return fecha_compra;
	}
	public void setFecha_compra(Date fecha_compra) {
		this.fecha_compra = fecha_compra;
	}	
	public Date getFecha_inicio() {
		return fecha_inicio;
	}
	public void setFecha_inicio(Date fecha_inicio) {
		this.fecha_inicio = fecha_inicio;
	}	
	public String getPeriodicidad() {
		return periodicidad;
	}
	public void setPeriodicidad(String periodicidad) {
		this.periodicidad = periodicidad;
	}	
	public Date getFecha_renovacion() {
		return fecha_renovacion;
	}
	public void setFecha_renovacion(Date fecha_renovacion) {
		this.fecha_renovacion = fecha_renovacion;
	}	
	public Date getFecha_baja() {
		return fecha_baja;
	}
	public void setFecha_baja(Date fecha_baja) {
		this.fecha_baja = fecha_baja;
	}	
	public String getMotivo_baja() {
		return motivo_baja;
	}
	public void setMotivo_baja(String motivo_baja) {
		this.motivo_baja = motivo_baja;
	}	
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}	

}

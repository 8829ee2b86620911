package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

/**
 * Serie de documentos: datos fiscales que se imprimen y contadores de numeración. Una serie
 * bloqueada está asignada a este dispositivo (id_dispositivo) y numera con sus contadores.
 */
public class TSerie {

	int serie_ = 0;
	String prefijo = "";
	String sufijo = "";
	String nombre = "";
	String nif = "";
	String nombre_fiscal = "";
	String nombre_comercial = "";
	String direccion = "";
	String poblacion = "";
	String cpostal = "";
	String telefono1 = "";
	String telefono2 = "";
	String fax = "";
	String email = "";
	String www = "";
	String reg_mercantil = "";
	String id_dispositivo = "";
	String texto_rgpd = "";
	TProvincia Provincia = new TProvincia();
	int factura_inicial = 0;
	int albaran_inicial = 0;
	int pedido_inicial = 0;
	int factura_siguiente = 0;
	int albaran_siguiente = 0;
	int pedido_siguiente = 0;
	int orden_siguiente = 0;
	int fabricacion_siguiente = 0;
	boolean tasas = false;
	boolean rectificativa = false;
	boolean conRecargo = false;
	// A series is active unless the server says otherwise ("activa" = "N").
	boolean activa = true;

	// carga la serie desde el JSON del servidor (mismos nombres que las columnas de la tabla serie)
	public void serieFromJSONObject(TJSONObject serie) throws Exception {
		try {
			if (serie.get("serie_") != null) serie_ = (int) Double.parseDouble(serie.getString("serie_"));
			if (serie.get("prefijo") != null) prefijo = serie.getString("prefijo");
			if (serie.get("sufijo") != null) sufijo = serie.getString("sufijo");
			if (serie.get("nombre") != null) nombre = serie.getString("nombre");
			if (serie.get("nif") != null) nif = serie.getString("nif");
			if (serie.get("nombre_fiscal") != null) nombre_fiscal = serie.getString("nombre_fiscal");
			if (serie.get("nombre_comercial") != null) nombre_comercial = serie.getString("nombre_comercial");
			if (serie.get("direccion") != null) direccion = serie.getString("direccion");
			if (serie.get("poblacion") != null) poblacion = serie.getString("poblacion");
			if (serie.get("cpostal") != null) cpostal = serie.getString("cpostal");
			if (serie.get("telefono1") != null) telefono1 = serie.getString("telefono1");
			if (serie.get("telefono2") != null) telefono2 = serie.getString("telefono2");
			if (serie.get("fax") != null) fax = serie.getString("fax");
			if (serie.get("email") != null) email = serie.getString("email");
			if (serie.get("www") != null) www = serie.getString("www");
			if (serie.get("reg_mercantil") != null) reg_mercantil = serie.getString("reg_mercantil");
			if (serie.get("id_dispositivo") != null) id_dispositivo = serie.getString("id_dispositivo");
			if (serie.get("texto_rgpd") != null) texto_rgpd = serie.getString("texto_rgpd");
			if (serie.get("provincia_") != null) Provincia.setProvincia_((int) Double.parseDouble(serie.getString("provincia_")));
			if (serie.get("factura_inicial") != null) factura_inicial = (int) Double.parseDouble(serie.getString("factura_inicial"));
			if (serie.get("albaran_inicial") != null) albaran_inicial = (int) Double.parseDouble(serie.getString("albaran_inicial"));
			if (serie.get("pedido_inicial") != null) pedido_inicial = (int) Double.parseDouble(serie.getString("pedido_inicial"));
			if (serie.get("factura_siguiente") != null) factura_siguiente = (int) Double.parseDouble(serie.getString("factura_siguiente"));
			if (serie.get("albaran_siguiente") != null) albaran_siguiente = (int) Double.parseDouble(serie.getString("albaran_siguiente"));
			if (serie.get("pedido_siguiente") != null) pedido_siguiente = (int) Double.parseDouble(serie.getString("pedido_siguiente"));
			if (serie.get("orden_siguiente") != null) orden_siguiente = (int) Double.parseDouble(serie.getString("orden_siguiente"));
			if (serie.get("fabricacion_siguiente") != null) fabricacion_siguiente = (int) Double.parseDouble(serie.getString("fabricacion_siguiente"));
			if (serie.get("tasas") != null) tasas = serie.getString("tasas").equals("S");
			if (serie.get("rectificativa") != null) rectificativa = serie.getString("rectificativa").equals("S");
			if (serie.get("conrecargo") != null) conRecargo = serie.getString("conrecargo").equals("S");
			if (serie.get("activa") != null) activa = serie.getString("activa").equals("S");
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	public boolean isSerieBloqueada() {
		return id_dispositivo != null && !id_dispositivo.isEmpty() && id_dispositivo.equals(ERPMobile.DeviceId);
	}

	/** The series is blocked to another device, so this one may not create documents in it. */
	public boolean isSerieAsociadaOtroDispositivo() {
		return id_dispositivo != null && !id_dispositivo.isEmpty() && !id_dispositivo.equals(ERPMobile.DeviceId);
	}

	/** The text of the series spinners; their first entry (serie_ -1) shows only its text. */
	public String toString() {
		String spinner;
		if (this.serie_ == -1) spinner = this.nombre;
		else spinner = this.serie_ + "-" + this.nombre;
		return spinner;
	}

	public int getSerie_() {
		return serie_;
	}
	public void setSerie_(int serie_) {
		this.serie_ = serie_;
	}
	public String getPrefijo() {
		return prefijo;
	}
	public void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}
	public String getSufijo() {
		return sufijo;
	}
	public void setSufijo(String sufijo) {
		this.sufijo = sufijo;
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
	public String getNombre_fiscal() {
		return nombre_fiscal;
	}
	public void setNombre_fiscal(String nombre_fiscal) {
		this.nombre_fiscal = nombre_fiscal;
	}
	public String getNombre_comercial() {
		return nombre_comercial;
	}
	public void setNombre_comercial(String nombre_comercial) {
		this.nombre_comercial = nombre_comercial;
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
	public String getCpostal() {
		return cpostal;
	}
	public void setCpostal(String cpostal) {
		this.cpostal = cpostal;
	}
	public String getTelefono1() {
		return telefono1;
	}
	public void setTelefono1(String telefono1) {
		this.telefono1 = telefono1;
	}
	public String getTelefono2() {
		return telefono2;
	}
	public void setTelefono2(String telefono2) {
		this.telefono2 = telefono2;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWww() {
		return www;
	}
	public void setWww(String www) {
		this.www = www;
	}
	public String getReg_mercantil() {
		return reg_mercantil;
	}
	public void setReg_mercantil(String reg_mercantil) {
		this.reg_mercantil = reg_mercantil;
	}
	public String getId_dispositivo() {
		return id_dispositivo;
	}
	public void setId_dispositivo(String id_dispositivo) {
		this.id_dispositivo = id_dispositivo;
	}
	public String getTexto_rgpd() {
		return texto_rgpd;
	}
	public void setTexto_rgpd(String texto_rgpd) {
		this.texto_rgpd = texto_rgpd;
	}
	public TProvincia getProvincia() {
		return Provincia;
	}
	public void setProvincia(TProvincia Provincia) {
		this.Provincia = Provincia;
	}
	public int getFactura_inicial() {
		return factura_inicial;
	}
	public void setFactura_inicial(int factura_inicial) {
		this.factura_inicial = factura_inicial;
	}
	public int getAlbaran_inicial() {
		return albaran_inicial;
	}
	public void setAlbaran_inicial(int albaran_inicial) {
		this.albaran_inicial = albaran_inicial;
	}
	public int getPedido_inicial() {
		return pedido_inicial;
	}
	public void setPedido_inicial(int pedido_inicial) {
		this.pedido_inicial = pedido_inicial;
	}
	public int getFactura_siguiente() {
		return factura_siguiente;
	}
	public void setFactura_siguiente(int factura_siguiente) {
		this.factura_siguiente = factura_siguiente;
	}
	public int getAlbaran_siguiente() {
		return albaran_siguiente;
	}
	public void setAlbaran_siguiente(int albaran_siguiente) {
		this.albaran_siguiente = albaran_siguiente;
	}
	public int getPedido_siguiente() {
		return pedido_siguiente;
	}
	public void setPedido_siguiente(int pedido_siguiente) {
		this.pedido_siguiente = pedido_siguiente;
	}
	public int getOrden_siguiente() {
		return orden_siguiente;
	}
	public void setOrden_siguiente(int orden_siguiente) {
		this.orden_siguiente = orden_siguiente;
	}
	public int getFabricacion_siguiente() {
		return fabricacion_siguiente;
	}
	public void setFabricacion_siguiente(int fabricacion_siguiente) {
		this.fabricacion_siguiente = fabricacion_siguiente;
	}
	public boolean isTasas() {
		return tasas;
	}
	public void setTasas(boolean tasas) {
		this.tasas = tasas;
	}
	public boolean isRectificativa() {
		return rectificativa;
	}
	public void setRectificativa(boolean rectificativa) {
		this.rectificativa = rectificativa;
	}
	public boolean isConRecargo() {
		return conRecargo;
	}
	public void setConRecargo(boolean conRecargo) {
		this.conRecargo = conRecargo;
	}
	public boolean isActiva() {
		return activa;
	}
	public void setActiva(boolean activa) {
		this.activa = activa;
	}
}

/*
 * Holds one CRM action record and converts it to and from the TJSONObject form used to exchange
 * it. While parsing, it requests missing salespeople, clients and prospective clients from the ERP
 * when a session is open. It walks the parent chain through DSAccion to find the root action, and
 * builds a flattened, depth-tagged list of the whole action family. It also derives display data:
 * the linked third party (client first, then prospective client, then provider), a bracketed
 * screen code tagged by the modification flag, and whether the planned start and end cover exactly
 * one whole day. The root and tree methods open and close the shared ERPMobile database
 * themselves.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSVendedor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A new instance starts with empty linked objects, FECHA_BLANCO in the optional dates and the
 * creation time in fecha_alta, timeupdate and timeupdate_erp, so every date can be formatted by
 * accionToJSONObject unless a setter stores null.
 */
public class TAccion {
	// Variables para controlar el dibujado de los elementos en el TListView
		boolean seleccionado;  // Sirve en TListView de listas de servidor para controlar si el registro de la lista est seleccionado
		boolean actualizando;  // Sirve en TListView de listas de servidor para decidir si se muestra el icono de actualizando el registro
		boolean error;		   // Sirve en TListView de listas de servidor para decidir si se muestra el icono de error al actualizar el registro
		boolean ok;            // Sirve en TListView de listas de servidor para decidir si se muestra el icono de registro actualizado correctamente
		
	// 1.- ID de la accin
	int accion_ = 0;
	String sAccion_ = "";
	// 2.- Tipo de la accin
	TCanalCRM Canal = new TCanalCRM();
	// 3.- Estado
	TEstadoCRM Estado = new TEstadoCRM();
	// 4.- Usuario de origen
	TVendedor EmpleadoOrigen = new TVendedor();
	// 5.- Usuario destino
	TVendedor EmpleadoDestino = new TVendedor();
	// 6.- Cliente
	TCliente Cliente = new TCliente();
	// 7.- Posible cliente	
	TPosibleCliente PosibleCliente = new TPosibleCliente();
	// 8.- Proveedor
	int proveedor_ = -1;
	/**
	 * Paired with proveedor_, which defaults to -1 so the provider checks (id above zero) in
	 * setTipoTercero and getStringTercero skip it; this name becomes the tercero name when the
	 * provider is the chosen party.
	 */
	String proveedor = "";
	// 9.- Accin padre
	TAccion AccionPadre = null;
	// 10.- Accin periodica
	int accionPeriodica_ = 0;
	/**
	 * Stored exactly as received from JSON, without the trimming applied to the other text fields.
	 */
	String accionPediodicaResumen = "";
	// 11.- Asunto
	String asunto = "";
	// 12.- Descripcin
	String descripcion = "";
	// 13.- Resultado
	String resultado = "";
	// 14.- Observaciones
	String observaciones = "";
	// 15.- Fecha alta
	Date fecha_alta = new Date();	
	// 16.- Fecha baja
	Date fecha_baja = ERPMobile.FECHA_BLANCO;
	// 17.- Fecha prevista inicio
	Date fecha_prevista_ini = ERPMobile.FECHA_BLANCO;
	// 18.- Fecha prevista fin
	Date fecha_prevista_fin = ERPMobile.FECHA_BLANCO;
	// 19.- Duracin Resolucin
	int duracion_resol = 0;
	// 20.- Unidad de Medida Resolucin
	String medida_resol = "" ;
	// 21.- Fecha Resolucin
	Date fecha_resol = ERPMobile.FECHA_BLANCO;
	// 22.- GCE_id
	String gce_id = "";
	// 23.-GCE_sequence
	int gce_sequence = 0;
	// 24.- GCE_calendarid
	String gce_calendarid = "";
	// 25.- GCE_recurringid
	String gce_recurringid = "";
	// 26.- Ultima fecha actualizacin
	Date timeupdate = new Date();
	// 27.- Ultima fecha de actualizacin y envio al ERP
	Date timeupdate_erp = new Date();
	// 28.- Validado
	boolean validado = false;
	// 29.- Flag de accin modificado. 0 la accin es tal cual se descarg el ltimo servicio, 1 la accin es nueva y 2 la accin se ha modificado localmente
	int modificada = 0;
	// 30.- Tercero
	String sTipoTercero, sNombreTercero, sNombreTerceroSec, sRutaTercero , sCodRutaTercero, sOrdenRutaTercero;
	/**
	 * Stays -1, with the tercero strings still null, until setTipoTercero finds a client,
	 * prospective client or provider whose id is above zero.
	 */
	int iCodTercero = -1;
	int iEstadoTercero = 0;
	// 31.- Subcuenta
	TSubcuenta Subcuenta = new TSubcuenta();
	
	// Carga los datos de la Accin a partir de un TJSONObject
	public void accionFromJSONObject(TJSONObject JSONAccion) throws Exception {
		// Absent keys leave the current field values untouched, so a partial JSON updates only
		// what it contains. Any failure inside, including number and date parse errors, is
		// rethrown as a plain Exception carrying only the message, and fields assigned before the
		// failure stay changed.
		try{
			// Obtenemos los datos del JSON
			// ***************************************************
			accion_ = (int) Double.parseDouble(JSONAccion.getString("accion_"));
			if(JSONAccion.get("canal_") != null)
				Canal.setCanal_(JSONAccion.getString("canal_").trim());
			if(JSONAccion.get("estado_") != null)
				Estado.setEstado_(JSONAccion.getString("estado_").trim());
			if(JSONAccion.get("empleado_origen_") != null) {
				// Aseguramos que exista
				ERPMobile.openDBWrite();
				DSVendedor dsVendedor = new DSVendedor();
				String vendedor_ = JSONAccion.getString("empleado_origen_").trim();
				if(!dsVendedor.existeVendedor(vendedor_) && ERPMobile.haySesionERP)
					// Si no hay sesin es posible que en el MDB no exista
					// En este caso se asigna para despus cargar los datos
					dsVendedor.getVendedoresFromERP(vendedor_);
				EmpleadoOrigen.setVendedor_(vendedor_);
			}
			if(JSONAccion.get("empleado_destino_") != null) {
				// Aseguramos que exista
				ERPMobile.openDBWrite();
				DSVendedor dsVendedor = new DSVendedor();
				String vendedor_ = JSONAccion.getString("empleado_destino_").trim();
				if(!dsVendedor.existeVendedor(vendedor_) && ERPMobile.haySesionERP)
					// Si no hay sesin es posible que en el MDB no exista
					// En este caso se asigna para despus cargar los datos
					dsVendedor.getVendedoresFromERP(vendedor_);
				EmpleadoDestino.setVendedor_(vendedor_);
			}
			if(JSONAccion.get("cliente_") != null) {
				// Aseguramos que exista
				ERPMobile.openDBWrite();
				DSCliente dsCliente = new DSCliente();
				// The client id is taken from the raw value instead of getString and truncated
				// through double like the other numbers; the ERP request only runs when the client
				// is missing locally and haySesionERP is true.
				int cliente_ = (int) Double.parseDouble(JSONAccion.get("cliente_").value.toString());
				if(!dsCliente.existeCliente(cliente_) && ERPMobile.haySesionERP)
					// Si no hay sesin es posible que en el MDB no exista
					// En este caso se asigna para despus cargar los datos
					dsCliente.getClienteFromERP(cliente_);
				getCliente().setCliente_(cliente_);
			}
			if(JSONAccion.get("subcuenta_") != null)
				if (!JSONAccion.get("subcuenta_").value.toString().trim().equals("-1")){
					int subcuenta_ = Double.valueOf(JSONAccion.get("subcuenta_").value.toString()).intValue();
					getSubcuenta().setNumero_(subcuenta_);
				}
			if(JSONAccion.get("posible_cliente_") != null) {
				// Aseguramos que exista
				ERPMobile.openDBWrite();
				DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
				// Same existence check and conditional ERP request as for clients, applied to the
				// prospective client id.
				int posible_cliente_ = (int) Double.parseDouble(JSONAccion.get("posible_cliente_").value.toString());
				if(!dsPosibleCliente.existePosibleCliente(posible_cliente_) && ERPMobile.haySesionERP)
					// Si no hay sesin es posible que en el MDB no exista
					// En este caso se asigna para despus cargar los datos
					dsPosibleCliente.getPosibleClienteFromERP(posible_cliente_);
				getPosibleCliente().setPosibleCliente_(posible_cliente_);
			}
			// Provider id and provider name are separate keys, and each is set only when present.
			if(JSONAccion.get("proveedor_") != null)
				setProveedor_((int) Double.parseDouble(JSONAccion.getString("proveedor_")));
			if(JSONAccion.get("proveedor") != null)
				setProveedor(JSONAccion.getString("proveedor").trim());
			// AccionPadre is replaced by a fresh TAccion on every parse, so after loading it is
			// never null; without an accion_padre_ key its id stays 0, which getAccionRaiz_ reads
			// as no parent.
			AccionPadre = new TAccion();
			if(JSONAccion.get("accion_padre_") != null) {
				int accionPadre_ = (int) Double.parseDouble(JSONAccion.getString("accion_padre_"));
				AccionPadre.setAccion_(accionPadre_);
			}
			if(JSONAccion.get("accion_periodica_resumen") != null)
				accionPediodicaResumen = JSONAccion.getString("accion_periodica_resumen");
			if(JSONAccion.get("asunto") != null)
				asunto = JSONAccion.getString("asunto").trim();
			if(JSONAccion.get("descripcion") != null)
				descripcion = JSONAccion.getString("descripcion").trim();
			if(JSONAccion.get("resultado") != null)
				resultado = JSONAccion.getString("resultado").trim();
			if(JSONAccion.get("observaciones") != null)
				observaciones = JSONAccion.getString("observaciones").trim();
			// Dates must match ERPMobile.datetimeFormat; a mismatch makes parse fail and aborts
			// the load through the catch below.
			if(JSONAccion.get("fecha_alta") != null)
				fecha_alta = ERPMobile.datetimeFormat.parse(JSONAccion.getString("fecha_alta"));
			if(JSONAccion.get("fecha_baja") != null)
				fecha_baja = ERPMobile.datetimeFormat.parse(JSONAccion.getString("fecha_baja"));
			if(JSONAccion.get("fecha_prevista_ini") != null)
				fecha_prevista_ini = ERPMobile.datetimeFormat.parse(JSONAccion.getString("fecha_prevista_ini"));
			if(JSONAccion.get("fecha_prevista_fin") != null)
				fecha_prevista_fin = ERPMobile.datetimeFormat.parse(JSONAccion.getString("fecha_prevista_fin"));
			if(JSONAccion.get("fecha_resol") != null)
				fecha_resol = ERPMobile.datetimeFormat.parse(JSONAccion.getString("fecha_resol"));
			// The value is trimmed before parsing, so " 90.0 " gives 90.
			if(JSONAccion.get("duracion_resol") != null)
				duracion_resol = (int) Double.parseDouble(JSONAccion.getString("duracion_resol").trim());
			if(JSONAccion.get("medida_resol") != null)
				medida_resol = JSONAccion.getString("medida_resol").trim();
			if(JSONAccion.get("gce_id") != null)
				gce_id = JSONAccion.getString("gce_id").trim();
			if(JSONAccion.get("gce_sequence") != null)
				gce_sequence = (int) Double.parseDouble(JSONAccion.getString("gce_sequence").trim());
			if(JSONAccion.get("gce_calendarid") != null)
				gce_calendarid = JSONAccion.getString("gce_calendarid").trim();
			if(JSONAccion.get("gce_recurringid") != null)
				gce_recurringid = JSONAccion.getString("gce_recurringid").trim();
			if(JSONAccion.get("timeupdate") != null)
				timeupdate = ERPMobile.datetimeFormat.parse(JSONAccion.getString("timeupdate"));
			if(JSONAccion.get("timeupdate_erp") != null)
				timeupdate_erp = ERPMobile.datetimeFormat.parse(JSONAccion.getString("timeupdate_erp"));
			if(JSONAccion.get("validado") != null) {
				// Only "S" in any case and with surrounding spaces, such as " s ", gives true;
				// "N", "" or any other text gives false.
				if(JSONAccion.getString("validado").toUpperCase().trim().equals("S"))
					validado = true;
				else
					validado = false;
			}
			// The JSON key is "modificado" while the field is modificada; its values 0, 1 and 2
			// follow the flag described on the field.
			if(JSONAccion.get("modificado") != null)
				modificada = (int) Double.parseDouble(JSONAccion.getString("modificado"));
		}catch (Exception e){
			throw new Exception(e.getMessage());
		}
	}
	
	// Obtiene el TJSONObject a partir de una Accin
	public TJSONObject accionToJSONObject() throws Exception {
		// Linked objects are written as their ids or codes rather than as nested objects, and
		// every date is formatted with ERPMobile.datetimeFormat, the same format
		// accionFromJSONObject parses.
		TJSONObject JSONAccion = new TJSONObject();
		try{
			JSONAccion.addPairs("accion_",getAccion_());
			JSONAccion.addPairs("canal_",getCanal().getCanal_());
			JSONAccion.addPairs("estado_",getEstado().getEstado_());
			JSONAccion.addPairs("empleado_origen_",getEmpleadoOrigen().getVendedor_());
			JSONAccion.addPairs("empleado_destino_",getEmpleadoDestino().getVendedor_());
			JSONAccion.addPairs("cliente_",getCliente().getCliente_());
			JSONAccion.addPairs("subcuenta_",getSubcuenta().getNumero_());
			JSONAccion.addPairs("posible_cliente_",getPosibleCliente().getPosibleCliente_());
			// A missing parent is written as id 0, the same value that getAccionRaiz_ treats as
			// the end of the chain.
			int accion_padre_ = 0;
			if(getAccionPadre() != null)
				accion_padre_ = getAccionPadre().getAccion_();
			JSONAccion.addPairs("accion_padre_",accion_padre_);
			JSONAccion.addPairs("asunto",getAsunto());
			JSONAccion.addPairs("descripcion",getDescripcion());
			JSONAccion.addPairs("resultado",getResultado());
			JSONAccion.addPairs("observaciones",getObservaciones());
			JSONAccion.addPairs("fecha_alta",ERPMobile.datetimeFormat.format(getFecha_alta()));
			JSONAccion.addPairs("fecha_baja",ERPMobile.datetimeFormat.format(getFecha_baja()));
			JSONAccion.addPairs("fecha_prevista_ini",ERPMobile.datetimeFormat.format(getFecha_prevista_ini()));
			JSONAccion.addPairs("fecha_prevista_fin",ERPMobile.datetimeFormat.format(getFecha_prevista_fin()));
			JSONAccion.addPairs("fecha_resol",ERPMobile.datetimeFormat.format(getFecha_resol()));
			// getMedida_resol turns null into "", so this key is never written as null.
			JSONAccion.addPairs("medida_resol",getMedida_resol());
			JSONAccion.addPairs("duracion_resol",getDuracion_resol());
			JSONAccion.addPairs("gce_id",getGce_id());
			JSONAccion.addPairs("gce_sequence",getGce_sequence());
			JSONAccion.addPairs("gce_calendarid",getGce_calendarid());
			JSONAccion.addPairs("gce_recurringid",getGce_recurringid());
			JSONAccion.addPairs("timeupdate",ERPMobile.datetimeFormat.format(getTimeupdate()));
			JSONAccion.addPairs("timeupdate_erp",ERPMobile.datetimeFormat.format(getTimeupdateERP()));
			// Linked documents come from DSDocumento, keyed by this action's id. Each map
			// contributes its tipo_, serie_ and documento_ values plus accion_. With no documents,
			// an empty array is still written under documentos_asociados.
			DSDocumento dsDocumento = new DSDocumento();
			ArrayList<HashMap<String,String>> documentosAsociados = dsDocumento.loadDocumentosAccionLigero(getAccion_());
			TJSONArray JSONDocsAsociados = new TJSONArray();
			if(documentosAsociados.size() > 0){
				Iterator<HashMap<String,String>> iterDocs = documentosAsociados.iterator();
				while(iterDocs.hasNext()) {
					HashMap<String,String> docAsociado = iterDocs.next();
					TJSONObject JSONDoc = new TJSONObject();
					JSONDoc.addPairs("accion_",getAccion_());
					JSONDoc.addPairs("tipo_",docAsociado.get("tipo_"));
					JSONDoc.addPairs("serie_",docAsociado.get("serie_"));
					JSONDoc.addPairs("documento_",docAsociado.get("documento_"));
					JSONDocsAsociados.add(JSONDoc);
				}
			}
			JSONAccion.addPairs("documentos_asociados",JSONDocsAsociados);
		}catch (Exception e){
			throw new Exception(e.getMessage());
		}		
		
		// Una vez tenemos el objeto JSON lo devolvemos
		return JSONAccion;
	}
	
	// Obtiene la accin raiz de una accin
	public int getAccionRaiz_() {
		// Starts from this action's own id, so an action with no parent, or a parent with id 0, is
		// its own root.
		int iAccionRaiz = getAccion_();
		int iAccionPadreAux = 0;
		if(getAccionPadre() != null)
			iAccionPadreAux = getAccionPadre().getAccion_();
		ERPMobile.openDBRead();
		DSAccion dsAccion = new DSAccion();
		// Climbs one level per iteration using stored parent ids. For example, action 30 whose
		// in-memory parent is 20, whose stored parent is 10, whose stored parent is 0, returns 10.
		// Only the first step uses the in-memory AccionPadre; higher levels come from the
		// database.
		while(iAccionPadreAux != 0){
			iAccionRaiz = iAccionPadreAux;
			iAccionPadreAux = dsAccion.getPadreId(iAccionPadreAux);
		}
		// The database is closed here, which is why getArbolAcciones opens it again before walking
		// the tree.
		ERPMobile.closeDB();
		return iAccionRaiz;
	}
	
	// Devuelve el rbol de acciones a partir de una accin raiz
	public ArrayList<HashMap<String,String>> getArbolAcciones() {
		ArrayList<HashMap<String,String>> arbolAcciones = new ArrayList<HashMap<String,String>>();
		// getAccionRaiz_ opens and closes the database itself, so it has to run before the read
		// open below; calling it afterwards would leave the tree walk with a closed database.
		int accionRaiz = getAccionRaiz_();
		ERPMobile.openDBRead();
		arbolAcciones = generarArbolAccionesRecursivo(accionRaiz, 0, arbolAcciones);
		ERPMobile.closeDB();
		return arbolAcciones;
	}
	
	// A partir de una accion padre genera la lista con todo su arbol
	private ArrayList<HashMap<String,String>> generarArbolAccionesRecursivo(int accion_, int nivel, ArrayList<HashMap<String,String>> arbolAcciones) {
		// Fills the list in depth-first pre-order: each action is added before its children and
		// tagged with KEY_NIVEL as its depth. For root 10 with children 20 and 21, and 30 under
		// 20, the order is 10 (0), 20 (1), 30 (2), 21 (1). It relies on the caller having opened
		// the database.
		DSAccion dsAccion = new DSAccion();
		HashMap<String,String> item = dsAccion.loadAccionLigero(accion_);
		
		// The same list is mutated in place and returned, so the reassignment after each recursive
		// call keeps pointing at one shared list.
		item.put("KEY_NIVEL",String.valueOf(nivel));
		arbolAcciones.add(item);

		// Aadir todos los hijos
		ArrayList<Integer> alListaHijos = dsAccion.getListaHijos(accion_);
		// Children are visited in the order getListaHijos returns them, which fixes their order in
		// the final list.
		for(int i = 0; i < alListaHijos.size(); i++) {
			int iAccion_ = alListaHijos.get(i);
			arbolAcciones = generarArbolAccionesRecursivo(iAccion_,nivel + 1,arbolAcciones);
		}
		return arbolAcciones;
	}
	
	// Devuelvo si la accin es de todo el da
	public boolean isDiaCompleto() {
		boolean bDiaCompleto = false;
		Calendar calIni = Calendar.getInstance();
		calIni.setTime(getFecha_prevista_ini());
		Calendar calFin = Calendar.getInstance();
		calFin.setTime(getFecha_prevista_fin());
		// Seconds and milliseconds are ignored, and the default Calendar time zone is used. A
		// start at 00:00 and an end at 23:59 on the same day gives true; an end at 23:58, or on
		// the next day, gives false.
		if(calIni.get(Calendar.YEAR) == calFin.get(Calendar.YEAR) &&
			calIni.get(Calendar.MONTH) == calFin.get(Calendar.MONTH) &&
			calIni.get(Calendar.DAY_OF_MONTH) == calFin.get(Calendar.DAY_OF_MONTH) &&
			calIni.get(Calendar.HOUR_OF_DAY) == 0 &&
			calIni.get(Calendar.MINUTE) == 0 &&
			calFin.get(Calendar.HOUR_OF_DAY) == 23 &&
			calFin.get(Calendar.MINUTE) == 59)
				bDiaCompleto = true;
		return bDiaCompleto;
	}
	
	public int getAccion_() {
		return accion_;
	}

	public void setAccion_(int accion_) {
		this.accion_ = accion_;
	}

	public TCanalCRM getCanal() {
		return Canal;
	}

	public void setCanal(TCanalCRM canal) {
		Canal = canal;
	}

	public TEstadoCRM getEstado() {
		return Estado;
	}

	public void setEstado(TEstadoCRM estado) {
		Estado = estado;
	}

	public TVendedor getEmpleadoOrigen() {
		return EmpleadoOrigen;
	}

	public void setEmpleadoOrigen(TVendedor empleadoOrigen) {
		EmpleadoOrigen = empleadoOrigen;
	}

	public TVendedor getEmpleadoDestino() {
		return EmpleadoDestino;
	}

	public void setEmpleadoDestino(TVendedor empleadoDestino) {
		EmpleadoDestino = empleadoDestino;
	}

	public TCliente getCliente() {
		return Cliente;
	}

	public void setCliente(TCliente cliente) {
		Cliente = cliente;
	}

	public TPosibleCliente getPosibleCliente() {
		return PosibleCliente;
	}

	public void setPosibleCliente(TPosibleCliente posibleCliente) {
		PosibleCliente = posibleCliente;
	}

	public int getProveedor_() {
		return proveedor_;
	}

	public void setProveedor_(int proveedor_) {
		this.proveedor_ = proveedor_;
	}

	public String getProveedor() {
		return proveedor;
	}

	public void setProveedor(String proveedor) {
		this.proveedor = proveedor;
	}

	/**
	 * Null by default; when it stays null, accionToJSONObject writes parent 0 and getAccionRaiz_
	 * returns this action's own id.
	 */
	public TAccion getAccionPadre() {
		return AccionPadre;
	}

	public void setAccionPadre(TAccion accionPadre) {
		AccionPadre = accionPadre;
	}

	public int getAccionPeriodica_() {
		return accionPeriodica_;
	}

	public void setAccionPeriodica_(int accionPeriodica_) {
		this.accionPeriodica_ = accionPeriodica_;
	}
	
	public String getAccionPediodicaResumen() {
		return accionPediodicaResumen;
	}

	public void setAccionPediodicaResumen(String accionPediodicaResumen) {
		this.accionPediodicaResumen = accionPediodicaResumen;
	}
	
	public String getAsunto() {
		return asunto;
	}

	public void setAsunto(String asunto) {
		this.asunto = asunto;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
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

	public Date getFecha_prevista_ini() {
		return fecha_prevista_ini;
	}

	public void setFecha_prevista_ini(Date fecha_prevista_ini) {
		this.fecha_prevista_ini = fecha_prevista_ini;
	}

	public Date getFecha_prevista_fin() {
		return fecha_prevista_fin;
	}

	public void setFecha_prevista_fin(Date fecha_prevista_fin) {
		this.fecha_prevista_fin = fecha_prevista_fin;
	}
	
	public int getDuracion_resol() {
		return duracion_resol;
	}

	public void setDuracion_resol(int duracion_resol) {
		this.duracion_resol = duracion_resol;
	}

	/**
	 * Null becomes "", so callers and accionToJSONObject never receive null from here.
	 */
	public String getMedida_resol() {
		if(medida_resol == null)
			return "";
		else
			return medida_resol;
	}

	public void setMedida_resol(String medida_resol) {
		this.medida_resol = medida_resol;
	}

	public Date getFecha_resol() {
		return fecha_resol;
	}

	public void setFecha_resol(Date fecha_resol) {
		this.fecha_resol = fecha_resol;
	}
	
	public String getGce_id() {
		return gce_id;
	}

	public void setGce_id(String gce_id) {
		this.gce_id = gce_id;
	}
	
	public int getGce_sequence() {
		return gce_sequence;
	}

	public void setGce_sequence(int gce_sequence) {
		this.gce_sequence = gce_sequence;
	}
	
	public String getGce_calendarid() {
		return gce_calendarid;
	}

	public void setGce_calendarid(String gce_calendarid) {
		this.gce_calendarid = gce_calendarid;
	}
	
	public String getGce_recurringid() {
		return gce_recurringid;
	}

	public void setGce_recurringid(String gce_recurringid) {
		this.gce_recurringid = gce_recurringid;
	}

	public Date getTimeupdate() {
		return timeupdate;
	}

	public void setTimeupdate(Date timeupdate) {
		this.timeupdate = timeupdate;
	}

	public Date getTimeupdateERP() {
		return timeupdate_erp;
	}

	public void setTimeupdateERP(Date timeupdate_erp) {
		this.timeupdate_erp = timeupdate_erp;
	}

	public boolean isValidado() {
		return validado;
	}

	public void setValidado(boolean validado) {
		this.validado = validado;
	}

	public int getModificada() {
		return modificada;
	}

	public void setModificada(int modificada) {
		this.modificada = modificada;
	}
	
	public boolean isSeleccionado() {
		return seleccionado;
	}

	public void setSeleccionado(boolean seleccionado) {
		this.seleccionado = seleccionado;
	}
	
	public boolean isActualizando() {
		return actualizando;
	}

	public void setActualizando(boolean actualizando) {
		this.actualizando = actualizando;
	}
	
	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
	
	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public void setTipoTercero() {
		// Precedence is client, then prospective client, then provider, and only an id above zero
		// counts. When none qualifies, every tercero field keeps its previous value.
		if(Cliente != null && Cliente.getCliente_() > 0) {
			iCodTercero = Cliente.getCliente_();
			sTipoTercero = "KEY_CLIENTE";
			setsNombreTercero(Cliente.getNombreAMostrar());
			setsNombreTerceroSec(Cliente.getNombreSec());
			setiEstadoTercero(Cliente.getModificado());
			setsCodRutaTercero(Cliente.getRuta().getRuta_());
			// The regex strips leading zeros but keeps one digit: "0007" becomes "7" and "000"
			// becomes "0".
			setsOrdenRutaTercero(Cliente.getOrdenruta().replaceFirst("^0+(?!$)", ""));
			// Consideraciones para mostrar la ruta del cliente
			String sRutaMostrar = getsCodRutaTercero();
			// Route code and order are joined only when both are non-empty. For example, route
			// "R1" with order "7" gives "R1/7", while an empty order leaves just "R1".
			if(!sRutaMostrar.isEmpty() && !getsOrdenRutaTercero().isEmpty())
				sRutaMostrar = sRutaMostrar + "/" + getsOrdenRutaTercero(); // Construir la cadena con el formato "ruta/ordenruta"
			setsRutaTercero(sRutaMostrar);
		}
		else if(PosibleCliente != null && PosibleCliente.getPosibleCliente_() > 0) {
			// Prospective clients carry no route, so the route fields are set to empty strings.
			iCodTercero = PosibleCliente.getPosibleCliente_();
			sTipoTercero = "KEY_POSIBLE_CLIENTE";
			setsNombreTercero(PosibleCliente.getNombreAMostrar());
			setsNombreTerceroSec(PosibleCliente.getNombreSec());
			setiEstadoTercero(PosibleCliente.getModificado());
			setsRutaTercero("");
			setsOrdenRutaTercero("");
			setsRutaTercero("");
		}
		else if (proveedor_ > 0) {
			// For a provider, the name comes from the proveedor string field, and the state is
			// fixed at 0.
			iCodTercero = proveedor_;
			sTipoTercero = "KEY_PROVEEDOR";
			setsNombreTercero(proveedor);
			setsNombreTerceroSec("");
			setiEstadoTercero(0);
			setsRutaTercero("");
			setsOrdenRutaTercero("");
			setsRutaTercero("");
		}
	}
	
	public String getsTipoTercero() {
		return sTipoTercero;
	}
	
	public int getiCodTercero() {
		return iCodTercero;
	}
	
	/**
	 * Builds a short code with the same precedence as setTipoTercero and also updates
	 * sTipoTercero, but not the other tercero fields. Client 42 gives "C00042", prospective client
	 * 7 gives "PC0007" and provider 123 gives "P00123". Ids wider than the padding are printed in
	 * full. With no party, the result is "" and sTipoTercero is unchanged.
	 */
	public String getStringTercero(){
		String tercero = "";
		if(Cliente != null && Cliente.getCliente_() > 0) {
			tercero = "C" + String.format("%05d",(Cliente.getCliente_()));
			sTipoTercero = "KEY_CLIENTE";
		}
		else if(PosibleCliente != null && PosibleCliente.getPosibleCliente_() > 0) {
			tercero = "PC" + String.format("%04d",(PosibleCliente.getPosibleCliente_()));
			sTipoTercero = "KEY_POSIBLE_CLIENTE";
		}
		else if (proveedor_ > 0) {
			tercero = "P" + String.format("%05d",(proveedor_));
			sTipoTercero = "KEY_PROVEEDOR";
		}
		return tercero;
	}

	public String getsNombreTercero() {
		return sNombreTercero;
	}
	
	public void setsNombreTercero(String sNombreTercero) {
		this.sNombreTercero = sNombreTercero;
	}
	
	public String getsNombreTerceroSec() {
		return sNombreTerceroSec;
	}
	
	public void setsNombreTerceroSec(String sNombreTerceroSec) {
		this.sNombreTerceroSec = sNombreTerceroSec;
	}
	
	public int getiEstadoTercero() {
		return iEstadoTercero;
	}

	public void setiEstadoTercero(int iEstadoTercero) {
		this.iEstadoTercero = iEstadoTercero;
	}

	public String getsRutaTercero() {
		return sRutaTercero;
	}
	
	public void setsRutaTercero(String sRutaTercero) {
		this.sRutaTercero = sRutaTercero;
	}
	
	public String getsCodRutaTercero() {
		return sCodRutaTercero;
	}
	
	public void setsCodRutaTercero(String sCodRutaTercero) {
		this.sCodRutaTercero = sCodRutaTercero;
	}
	
	public String getsOrdenRutaTercero() {
		return sOrdenRutaTercero;
	}
	
	public void setsOrdenRutaTercero(String sOrdenRutaTercero) {
		this.sOrdenRutaTercero = sOrdenRutaTercero;
	}

	// Devuelve el codigo de pantalla de la accin
	public String getsAccion_() {
		String sAccion = "(";
		int iAccion = getAccion_();
		// For modificada 1 the id is negated before printing, so accion_ -5 shows as "(5-N)".
		// Modificada 2 with id 12 shows "(12-M)", and any other flag value shows "(12)".
		if(getModificada()==1)
			sAccion = sAccion + String.valueOf(iAccion * -1) + "-N)";
		else if(getModificada()==2)
			sAccion = sAccion + String.valueOf(iAccion) + "-M)";
		else
			sAccion = sAccion + String.valueOf(iAccion) + ")";
		return sAccion;
	}
	
	public TSubcuenta getSubcuenta() {
		return Subcuenta;
	}

	public void setSubcuenta(TSubcuenta subcuenta) {
		this.Subcuenta = subcuenta;
	}

}

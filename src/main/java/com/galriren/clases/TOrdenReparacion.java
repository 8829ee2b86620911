/*
 * Holds one repair order: its header amounts, client data, work orders, advance payments and
 * signature, and moves it between a SQLite cursor row, a JSON object and the local database. An
 * order is built empty, from client, warehouse, object and state codes, or from a cursor row that
 * also loads its work orders and advances by the key (tipo_, series, documento_).
 * recalcularDocumento adds the work order and line figures into the header amounts, which
 * saveOrdenReparacion and updateOrdenReparacion then persist in one transaction, moving stock when
 * the warehouse is stockable and changing the client balance by total minus advance. All database
 * work goes through the static connection in ERPMobile, which each write method opens, wraps in a
 * transaction and closes.
 */
package com.galriren.clases;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.lanronia.javaandroid.Base64;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSFormaPago;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSOrdenTrabajo;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSStock;
import com.galriren.datasources.DSSubcuenta;
import com.galriren.datasources.DSVendedor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TOrdenReparacion {
	
	/**
	 * First part of the order key, with the series number and documento_; the cursor constructor
	 * uses all three to load work orders and advances.
	 */
	int tipo_;
	TSerie Serie;
	/**
	 * Stays -1 until saveOrdenReparacion assigns the next free number of the series.
	 */
	int documento_;
	TObjetoReparacion Objeto;
	TCliente Cliente;
	TSubcuenta Subcuenta;
	TVendedor Vendedor;
	TFormaPago FormaPago;
	TEstadoReparacion Estado;
	TAlmacen Almacen;
	/**
	 * Unset dates hold ERPMobile.FECHA_BLANCO rather than null, so formatting them for JSON does
	 * not meet a null.
	 */
	Date fecha;
	Date fecha_prevista;
	Date fecha_entrega;
	String referencia;
	String observaciones;
	/**
	 * Header tax and surcharge amounts; recalcularDocumento rebuilds them from the lines and cuts
	 * them by por_dto.
	 */
	double imp_iva;
	double imp_rec;
	/**
	 * Each por_ field is a percentage and its imp_ partner the money amount; the header pair
	 * applies to the whole base, the mat, mo, maq and item pairs to the four line groups.
	 */
	double por_dto;
	double imp_dto;
	double por_dto_mat;
	double imp_dto_mat;
	double por_dto_mo;
	double imp_dto_mo;
	double por_dto_maq;
	double imp_dto_maq;
	double por_dto_item;
	double imp_dto_item;
	/**
	 * Sum of line imp_tasas, added to the total but not cut by the header discount.
	 */
	double imp_tasas;
	/**
	 * After recalcularDocumento this is the sum of work order bases minus imp_dto.
	 */
	double base;
	double total;
	double coste;
	double kilometros;
	String combustible;
	/**
	 * Invoice link; tipo_fac and documento_fac stay -1 and fecha_fac blank until the order is
	 * invoiced.
	 */
	int tipo_fac;
	int documento_fac;
	TSerie SerieFac;
	Date fecha_fac;
	boolean facturado;
	boolean finalizado;
	boolean validado;
	
	/**
	 * Each work order carries four line groups: materials, labour, machinery and other items.
	 */
	ArrayList<TOrdenTrabajo> OrdenesTrabajo;
	/**
	 * Sum of the haber amounts of Anticipos, rebuilt by recalcularDocumento and subtracted from
	 * total when the client balance is changed.
	 */
	double anticipo;
	ArrayList<TMovimientoCartera> Anticipos;
	
	Date fecha_firma;
	int contacto_firma;
	String id_terminal;
	int tipo_firma;
	/**
	 * Raw signature bytes, null when unsigned; JSON carries them as Base64 and printing loads the
	 * signing contact only when present.
	 */
	byte[] firma;
	
	Date timeupdate=new Date();
	Date timeupdate_erp=new Date();
	
	/**
	 * Sent to JSON as "S" or "N"; only OrdenReparacionFromJSONObject and setTieneFicheros change
	 * it.
	 */
	boolean tiene_ficheros=false;
	
	/**
	 * Builds an order with no database access: empty related objects, zero amounts, blank dates
	 * and -1 ids, the state the other constructors and the JSON reader start from.
	 */
	public TOrdenReparacion() {
		
		//CARGAMOS LOS VALORES POR DEFECTO DE LA ORDEN
		this.tipo_ = 0;
		this.Serie = new TSerie();
		this.documento_ = -1;
		this.Objeto = new TObjetoReparacion();
		this.Cliente = new TCliente();
		this.Subcuenta = new TSubcuenta();
		this.Vendedor = new TVendedor();
		this.FormaPago = new TFormaPago();
		this.Estado =  new TEstadoReparacion();
		this.Almacen = new TAlmacen();
		this.fecha = new Date();
		this.fecha_prevista = ERPMobile.FECHA_BLANCO;
		this.fecha_entrega = ERPMobile.FECHA_BLANCO;
		this.referencia = "";
		this.observaciones = "";
		this.imp_iva = 0;
		this.imp_rec = 0;
		this.por_dto = 0;
		this.imp_dto = 0;
		this.por_dto_mat = 0;
		this.imp_dto_mat = 0;
		this.por_dto_mo = 0;
		this.imp_dto_mo = 0;
		this.por_dto_maq = 0;
		this.imp_dto_maq = 0;
		this.por_dto_item = 0;
		this.imp_dto_item = 0;
		this.imp_tasas = 0;
		this.base = 0;
		this.total = 0;
		this.coste = 0;
		this.kilometros = 0;
		this.combustible = "";
		this.tipo_fac = -1;
		this.documento_fac = -1;
		this.SerieFac = new TSerie();
		this.fecha_fac = ERPMobile.FECHA_BLANCO;
		this.facturado = false;
		this.finalizado = false;
		this.validado = false;
		this.OrdenesTrabajo = new ArrayList<TOrdenTrabajo>();
		this.anticipo = 0;
		this.Anticipos = new ArrayList<TMovimientoCartera>();
		this.fecha_firma = ERPMobile.FECHA_BLANCO;
		this.contacto_firma = -1;
		this.id_terminal = "";
		this.tipo_firma = 0;
		this.firma = null;
		
		
		this.timeupdate = new Date();
		this.timeupdate_erp = new Date();
		this.tiene_ficheros=false;
	}
	
	
	/**
	 * Builds a new order for a client from ids and codes read through the data sources; the read
	 * connection opened here is not closed in this constructor.
	 */
	public TOrdenReparacion(int iTipo_, int iSerie_, int iCliente_, String sAlmacen_, String sObjeto_, String sEstado_) {
		
		ERPMobile.openDBRead();
		this.tipo_ = iTipo_;
		this.documento_ = -1;
		DSSerie dsSerie = new DSSerie();
		this.Serie = new TSerie();
		// The TSerie created on the line before is replaced straight away by the loaded one.
		this.Serie = dsSerie.loadSerie(iSerie_);
		DSCliente dsCliente = new DSCliente();
		this.Cliente = dsCliente.loadCliente(iCliente_);
		// A client, warehouse, object or state that cannot be found becomes an empty object, so
		// later getters such as Cliente.getDto() are not called on null.
		if(this.Cliente==null){
			this.Cliente = new TCliente();
		}
		DSAlmacen dsAlmacen = new DSAlmacen();
		this.Almacen = dsAlmacen.loadAlmacen(sAlmacen_);
		if(this.Almacen==null){
			this.Almacen = new TAlmacen();
		}
		this.Subcuenta = new TSubcuenta();
		DSObjetoReparacion dsObjeto = new DSObjetoReparacion();
		this.Objeto = dsObjeto.loadObjeto(sObjeto_);
		if(this.Objeto==null){
			this.Objeto = new TObjetoReparacion();
		}else{
			// The order takes its sub-account from the repair object when the object has one;
			// otherwise it keeps the empty TSubcuenta made above.
			if(this.Objeto.getSubcuenta()!=null){
				this.Subcuenta = this.Objeto.getSubcuenta();
			}
		}
		//asigna el vendedor actual
		this.Vendedor = ERPMobile.vendedor;
		
		this.FormaPago = new TFormaPago();
		
		DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
		this.Estado = dsOrdenReparacion.loadEstadoReparacion(sEstado_);
		if(this.Estado == null){
			this.Estado = new TEstadoReparacion();
		}
		
		this.fecha = new Date();
		this.fecha_prevista = ERPMobile.FECHA_BLANCO;
		this.fecha_entrega = ERPMobile.FECHA_BLANCO;
		this.referencia = "";
		this.observaciones = "";
		this.imp_iva = 0;
		this.imp_rec = 0;
		
		this.por_dto = 0;
		// Only positive client discounts are copied; a zero or negative client value leaves the
		// percentage at 0.
		if(this.Cliente.getDto() > 0){
			this.por_dto = this.Cliente.getDto();
		}
		this.imp_dto = 0;
		this.por_dto_mat = 0;
		if(this.Cliente.getDto_mat() > 0){
			this.por_dto_mat = this.Cliente.getDto_mat();
		}
		this.imp_dto_mat = 0;
		this.por_dto_mo = 0;
		if(this.Cliente.getDto_mo() > 0){
			this.por_dto_mo = this.Cliente.getDto_mo();
		}
		this.imp_dto_mo = 0;
		this.por_dto_maq = 0;
		if(this.Cliente.getDto_maq() > 0){
			this.por_dto_maq = this.Cliente.getDto_maq();
		}
		this.imp_dto_maq = 0;
		this.por_dto_item = 0;
		if(this.Cliente.getDto_item() > 0){
			this.por_dto_item = this.Cliente.getDto_item();
		}
		
		this.imp_dto_item = 0;
		this.imp_tasas = 0;
		this.base = 0;
		this.total = 0;
		this.coste = 0;
		this.kilometros = 0;
		this.combustible = "";
		this.tipo_fac = -1;
		this.documento_fac = -1;
		this.SerieFac = new TSerie();
		this.fecha_fac = ERPMobile.FECHA_BLANCO;
		this.facturado = false;
		this.finalizado = false;
		this.validado = false;
		
		this.OrdenesTrabajo = new ArrayList<TOrdenTrabajo>();
		this.anticipo = 0;
		this.Anticipos = new ArrayList<TMovimientoCartera>();
		
		//ASIGNAMOS LA FORMA DE PAGO DEL CLIENTE
		if((this.Cliente != null)&&(this.Cliente.cliente_ != -1)&&(this.Cliente.Formapago.formapago_!=-1)){
			this.FormaPago = this.Cliente.Formapago;
		}
		
		this.fecha_firma = ERPMobile.FECHA_BLANCO;
		this.contacto_firma = -1;
		this.id_terminal = "";
		this.tipo_firma = 0;
		this.firma = null;
		
		this.timeupdate = new Date();
		this.timeupdate_erp = new Date();
		this.tiene_ficheros=false;
	}
	
	
	/**
	 * Reads one stored order row. The defaults from this() come first, so if any read throws, the
	 * fields not yet reached keep their defaults and the error is only logged.
	 */
	public TOrdenReparacion(Cursor cursor){
		
		this();
		try{
			tipo_ = cursor.getInt(cursor.getColumnIndex("tipo_"));
			DSSerie dsSerie = new DSSerie();
			// Series must be loaded before the work orders and advances further down, because
			// their lookup uses Serie.serie_ and documento_.
			this.Serie = dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_")));
			this.documento_ = cursor.getInt(cursor.getColumnIndex("documento_"));
			DSCliente dsCliente = new DSCliente();
			int cliente_ = cursor.getInt(cursor.getColumnIndex("cliente_"));
			this.Cliente = dsCliente.loadCliente(cliente_);
			// A client id that is set but missing locally gives a placeholder client with that id
			// and a marker name, so the order still shows and serialises its client id.
			if((this.Cliente == null)&&(cliente_>0)){
				this.Cliente = new TCliente();
				this.Cliente.setCliente_(cliente_);
				this.Cliente.setNombre("(CLIENTE NO CARGADO) ");
				this.Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
			}
			DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
			String sObjeto_ = cursor.getString(cursor.getColumnIndex("objeto_"));
			this.Objeto = dsObjetoReparacion.loadObjeto(sObjeto_);
			// loadObjeto is expected to return an object; an empty id on it while the row has one
			// means the object was not found, and a placeholder is built with the row's id and
			// client.
			if((this.Objeto.getObjeto_().isEmpty())&&(!sObjeto_.isEmpty())){
				this.Objeto.setObjeto_(sObjeto_);
				this.Objeto.setModelo("(OBJETO NO CARGADO) ");
				this.Objeto.setCliente(this.Cliente);
			}
			// The sub-account is looked up only when the column is not NULL; otherwise the default
			// empty TSubcuenta stays.
			if (cursor.getString(cursor.getColumnIndex("subcuenta_"))!=null){
				DSSubcuenta dsSubcuenta = new DSSubcuenta();
				this.Subcuenta = dsSubcuenta.loadSubcuenta(cliente_, cursor.getInt(cursor.getColumnIndex("subcuenta_")));
			}
			DSVendedor dsVendedor = new DSVendedor();
			this.Vendedor = dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))); 
			DSFormaPago dsFormapago = new DSFormaPago();
			this.FormaPago  = dsFormapago.loadFormaPago(cursor.getInt(cursor.getColumnIndex("formapago_")));
			DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
			this.Estado = dsOrdenReparacion.loadEstadoReparacion(cursor.getString(cursor.getColumnIndex("estado_rep")));
			DSAlmacen dsAlmacen = new DSAlmacen();
			this.Almacen = dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_")));
			this.fecha = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha")));
			// The planned date is read from the column fecha_vigencia, while JSON uses the key
			// fecha_prevista.
			this.fecha_prevista = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_vigencia")));
			// Delivery date is parsed with SQLiteSimpleDateFormat, a different format from the
			// other date columns.
			this.fecha_entrega = ERPMobile.SQLiteSimpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_entrega")));
			this.referencia = cursor.getString(cursor.getColumnIndex("referencia"));
			this.observaciones = cursor.getString(cursor.getColumnIndex("observaciones"));
			this.imp_iva = cursor.getDouble(cursor.getColumnIndex("imp_iva"));
			this.imp_rec = cursor.getDouble(cursor.getColumnIndex("imp_rec"));
			this.por_dto = cursor.getDouble(cursor.getColumnIndex("por_dto"));
			this.imp_dto = cursor.getDouble(cursor.getColumnIndex("imp_dto"));
			this.por_dto_mat = cursor.getDouble(cursor.getColumnIndex("por_dto_mat"));
			this.imp_dto_mat = cursor.getDouble(cursor.getColumnIndex("imp_dto_mat"));
			this.por_dto_mo = cursor.getDouble(cursor.getColumnIndex("por_dto_mo"));
			this.imp_dto_mo = cursor.getDouble(cursor.getColumnIndex("imp_dto_mo"));
			this.por_dto_maq = cursor.getDouble(cursor.getColumnIndex("por_dto_maq"));
			this.imp_dto_maq = cursor.getDouble(cursor.getColumnIndex("imp_dto_maq"));
			this.por_dto_item = cursor.getDouble(cursor.getColumnIndex("por_dto_item"));
			this.imp_dto_item = cursor.getDouble(cursor.getColumnIndex("imp_dto_item"));
			this.imp_tasas = cursor.getDouble(cursor.getColumnIndex("imp_tasas"));
			this.base = cursor.getDouble(cursor.getColumnIndex("base"));
			this.total = cursor.getDouble(cursor.getColumnIndex("total"));
			this.coste = cursor.getDouble(cursor.getColumnIndex("coste"));
			// Flags are stored as "1" for true; any other text gives false and a NULL column
			// leaves the default false.
			if(cursor.getString(cursor.getColumnIndex("facturado"))!=null){
				this.facturado = cursor.getString(cursor.getColumnIndex("facturado")).equals("1");
			}
			if(cursor.getString(cursor.getColumnIndex("finalizado"))!=null){
				this.finalizado = cursor.getString(cursor.getColumnIndex("finalizado")).equals("1");
			}
			if(cursor.getString(cursor.getColumnIndex("validado"))!=null){
				this.validado = cursor.getString(cursor.getColumnIndex("validado")).equals("1");
			}
			try{
				// Own try so that an empty or non-numeric kilometre value becomes 0 without
				// stopping the rest of the row from loading.
				kilometros = Double.parseDouble(cursor.getString(cursor.getColumnIndex("kilometros")));
			} catch(Exception e) {kilometros = 0;}
			this.combustible = cursor.getString(cursor.getColumnIndex("combustible"));
			this.anticipo = cursor.getDouble(cursor.getColumnIndex("anticipo"));
			
			this.tipo_fac = cursor.getInt(cursor.getColumnIndex("tipo_fac"));
			// The invoice series reuses the same DSSerie instance made for the order series.
			this.SerieFac = dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_fac")));
			this.documento_fac = cursor.getInt(cursor.getColumnIndex("documento_fac"));
			this.fecha_fac = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fac")));
			
			DSOrdenTrabajo dsOrdenTrabajo = new DSOrdenTrabajo();
			// Child lists are loaded only after tipo_, Serie and documento_ are set, since those
			// three form their lookup key.
			this.OrdenesTrabajo = dsOrdenTrabajo.loadOrdenesTrabajo(this.tipo_, this.Serie.serie_, this.documento_);
			DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
			this.Anticipos = dsMovimientoCartera.loadAnticipos(this.tipo_, this.Serie.serie_, this.documento_);
			
			//FIRMA DE LA ORDEN DE REPARACION
			if(cursor.getBlob(cursor.getColumnIndex("firma"))!=null){
				this.firma = cursor.getBlob(cursor.getColumnIndex("firma"));
			}
			try{
				// A missing or unparsable signature date falls back to FECHA_BLANCO without ending
				// the row load.
				this.fecha_firma = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma")));
			} catch (Exception e) { this.fecha_firma = ERPMobile.FECHA_BLANCO ;}
			// The signature columns keep the constructor defaults when NULL: -1 for contacto_firma,
			// 0 for tipo_firma and an empty id_terminal.
			if(cursor.getString(cursor.getColumnIndex("contacto_firma"))!=null){
				this.contacto_firma = cursor.getInt(cursor.getColumnIndex("contacto_firma"));
			}
			if(cursor.getString(cursor.getColumnIndex("id_terminal"))!=null){
				this.id_terminal = cursor.getString(cursor.getColumnIndex("id_terminal"));
			}
			if(cursor.getString(cursor.getColumnIndex("tipo_firma"))!=null){
				this.tipo_firma = cursor.getInt(cursor.getColumnIndex("tipo_firma"));
			}
			
			//TIMEUPDATE 
			this.timeupdate = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate")));
			this.timeupdate_erp = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate_erp")));
				
		}catch(Exception e){
			Log.e("ERPMobile","Error en TOrdenReparación::Fromcursor", e);
		}
	}
	
	
	/**
	 * Builds the JSON form of the order, including nested work orders and advances; any failure
	 * outside the signature block is thrown again as a new Exception carrying only the message.
	 */
	public TJSONObject OrdenReparacionToJSONObject() throws Exception{
		
		TJSONObject JSONOrdenReparacion = new TJSONObject();
		TJSONArray JSONOrdenesTrabajo = new TJSONArray();
		TJSONArray JSONAnticiposOrdenReparacion = new TJSONArray();
		
		// Booleans go out as "S" or "N", the same letters OrdenReparacionFromJSONObject tests for.
		String sFacturado="N";
		String sFinalizado="N";
		String sValidado="N";
		String tiene_ficheros="N";
		
		try{
			
			JSONOrdenReparacion.addPairs("tipo_", this.tipo_);
			// Related objects are sent only as their ids, such as serie_, cliente_ and almacen_,
			// not as nested objects.
			JSONOrdenReparacion.addPairs("serie_", this.Serie.serie_);
			JSONOrdenReparacion.addPairs("documento_", this.documento_);
			JSONOrdenReparacion.addPairs("objeto_", this.Objeto.objeto_);
			JSONOrdenReparacion.addPairs("cliente_", this.Cliente.cliente_);
			JSONOrdenReparacion.addPairs("subcuenta_", this.Subcuenta.numero_);
			JSONOrdenReparacion.addPairs("vendedor_", this.Vendedor.vendedor_);
			JSONOrdenReparacion.addPairs("formapago_", this.FormaPago.formapago_);
			JSONOrdenReparacion.addPairs("almacen_", this.Almacen.almacen_);
			// The state code goes under the key "estado", not "estado_".
			JSONOrdenReparacion.addPairs("estado", this.Estado.estado_);
			// Blank dates are sent as the formatted FECHA_BLANCO value, not left out.
			JSONOrdenReparacion.addPairs("fecha", ERPMobile.datetimeFormat.format(this.fecha));
			JSONOrdenReparacion.addPairs("fecha_prevista", ERPMobile.datetimeFormat.format(this.fecha_prevista));
			JSONOrdenReparacion.addPairs("fecha_entrega", ERPMobile.datetimeFormat.format(this.fecha_entrega));
			JSONOrdenReparacion.addPairs("referencia", this.referencia);
			JSONOrdenReparacion.addPairs("observaciones", this.observaciones);
			JSONOrdenReparacion.addPairs("imp_iva", this.imp_iva);
			JSONOrdenReparacion.addPairs("imp_rec", this.imp_rec);
			JSONOrdenReparacion.addPairs("por_dto", this.por_dto);
			JSONOrdenReparacion.addPairs("imp_dto", this.imp_dto);
			JSONOrdenReparacion.addPairs("por_dto_mat", this.por_dto_mat);
			JSONOrdenReparacion.addPairs("imp_dto_mat", this.imp_dto_mat);
			JSONOrdenReparacion.addPairs("por_dto_mo", this.por_dto_mo);
			JSONOrdenReparacion.addPairs("imp_dto_mo", this.imp_dto_mo);
			JSONOrdenReparacion.addPairs("por_dto_maq", this.por_dto_maq);
			JSONOrdenReparacion.addPairs("imp_dto_maq", this.imp_dto_maq);
			JSONOrdenReparacion.addPairs("por_dto_item", this.por_dto_item);
			JSONOrdenReparacion.addPairs("imp_dto_item", this.imp_dto_item);
			JSONOrdenReparacion.addPairs("imp_tasas", this.imp_tasas);
			JSONOrdenReparacion.addPairs("base", this.base);
			JSONOrdenReparacion.addPairs("total", this.total);
			JSONOrdenReparacion.addPairs("coste", this.coste);
			JSONOrdenReparacion.addPairs("tipo_fac", this.tipo_fac);
			JSONOrdenReparacion.addPairs("serie_fac", this.SerieFac.serie_);
			JSONOrdenReparacion.addPairs("documento_fac", this.documento_fac);
			JSONOrdenReparacion.addPairs("fecha_fac", ERPMobile.datetimeFormat.format(this.fecha_fac));
			
			if(this.facturado){
				sFacturado = "S";
			} else {
				sFacturado = "N";
			}
			JSONOrdenReparacion.addPairs("facturado", sFacturado);
			if(this.finalizado){
				sFinalizado = "S";
			} else {
				sFinalizado = "N";
			}
			JSONOrdenReparacion.addPairs("finalizado", sFinalizado);
			
			if(this.validado){
				sValidado = "S";
			} else {
				sValidado = "N";
			}
			JSONOrdenReparacion.addPairs("validado", sValidado);
			
			JSONOrdenReparacion.addPairs("kilometros", this.kilometros);
			JSONOrdenReparacion.addPairs("combustible", this.combustible);
			JSONOrdenReparacion.addPairs("anticipo", this.anticipo);
			
			// Each child serialises itself; an exception from any of them ends the whole method
			// through the outer catch.
			for (TOrdenTrabajo OrdenTrabajo : this.OrdenesTrabajo) {
				TJSONObject JSONOrdenTrabajo = OrdenTrabajo.OrdenTrabajoToJSONObject();
				JSONOrdenesTrabajo.add(JSONOrdenTrabajo);
			}
			JSONOrdenReparacion.addPairs("ordenes_trabajo", JSONOrdenesTrabajo);

			for (TMovimientoCartera movimientoCartera : this.Anticipos) {
				TJSONObject JSONAnticipo = movimientoCartera.movimientocarteraToJSONObject();
				JSONAnticiposOrdenReparacion.add(JSONAnticipo);
			}
			JSONOrdenReparacion.addPairs("anticipos", JSONAnticiposOrdenReparacion);
			
			//FIRMA DE LA ORDEN DE REPARACION
			try{
				// Signature data and its date and contact are sent only for a signed order; an
				// error here is logged and the object is still returned without the rest of these
				// pairs.
				if(this.firma!=null){
					JSONOrdenReparacion.addPairs("firma",Base64.encode(this.firma));
					JSONOrdenReparacion.addPairs("fecha_firma", ERPMobile.datetimeFormat.format(this.fecha_firma));
					JSONOrdenReparacion.addPairs("contacto_firma", this.contacto_firma);
				}
			} catch(Exception e){ 
				Log.e("ERPMobile","Error en firma TDocumento::DocumentoToJSON ", e); 
			}
			// Terminal id and signature type are sent even for an unsigned order.
			JSONOrdenReparacion.addPairs("id_terminal",this.id_terminal);
			JSONOrdenReparacion.addPairs("tipo_firma", this.tipo_firma);
			
			//TIMEUPDATE
			JSONOrdenReparacion.addPairs("timeupdate",ERPMobile.datetimeFormat.format(this.timeupdate));
			JSONOrdenReparacion.addPairs("timeupdate_erp",ERPMobile.datetimeFormat.format(this.timeupdate_erp));
			
			if(this.isTieneFicheros()){
				tiene_ficheros = "S";
			} else {
				tiene_ficheros = "N";
			}
			JSONOrdenReparacion.addPairs("tiene_ficheros", tiene_ficheros);

			
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
		
		return JSONOrdenReparacion;
	}
	
	/**
	 * Fills this order from JSON. Numbers are read as text, parsed as double and cast, so "3.0"
	 * gives 3 and "3.7" also gives 3. Most absent keys leave the current value, but dates and
	 * timestamps are reset to FECHA_BLANCO first.
	 */
	public void OrdenReparacionFromJSONObject(TJSONObject JSONOrdenReparacion) throws Exception{
		
		try{
		
			if(JSONOrdenReparacion.has("tipo_")){
				this.tipo_ =  (int)Double.parseDouble(JSONOrdenReparacion.get("tipo_").value.toString());
			}
			if(JSONOrdenReparacion.has("serie_")){
				// Only the id field of the nested Serie is set; the rest of that object keeps
				// whatever it held before.
				this.Serie.serie_ =  (int)Double.parseDouble(JSONOrdenReparacion.get("serie_").value.toString());
			}
			if(JSONOrdenReparacion.has("documento_")){
				this.documento_ =  (int)Double.parseDouble(JSONOrdenReparacion.get("documento_").value.toString());
			}
			if(JSONOrdenReparacion.has("objeto_")){
				this.Objeto.objeto_ =  JSONOrdenReparacion.get("objeto_").value.toString();
			}
			if(JSONOrdenReparacion.has("cliente_")){
				// The client is fetched from the ERP when it is not stored locally, so this reader
				// can write to the database and needs the write connection.
				ERPMobile.openDBWrite();
				DSCliente dsCliente = new DSCliente();
				int cliente_ = (int)Double.parseDouble(JSONOrdenReparacion.get("cliente_").value.toString());
				//COMPROBAMOS SI EXISTE EL CLIENTE
				if(!dsCliente.existeCliente(cliente_)){ dsCliente.getClienteFromERP(cliente_); } 
				this.Cliente.cliente_ = cliente_;
			}
			// A sub-account of "-1" is treated as none and leaves the current number unchanged.
			if(JSONOrdenReparacion.has("subcuenta_")&&(!JSONOrdenReparacion.get("subcuenta_").value.toString().equals("-1"))){
				int subcuenta_ = (int)Double.parseDouble(JSONOrdenReparacion.get("subcuenta_").value.toString());
				this.Subcuenta.numero_ = subcuenta_;
			}
			if(JSONOrdenReparacion.has("vendedor_")){
				this.Vendedor.vendedor_  =  JSONOrdenReparacion.get("vendedor_").value.toString();
			}
			if(JSONOrdenReparacion.has("formapago_")){
				this.FormaPago.formapago_  =  (int)Double.parseDouble(JSONOrdenReparacion.get("formapago_").value.toString());
			}
			if(JSONOrdenReparacion.has("almacen_")){
				this.Almacen.almacen_  =  JSONOrdenReparacion.get("almacen_").value.toString();
			}
			if(JSONOrdenReparacion.has("estado")){
				this.Estado.estado_  =  JSONOrdenReparacion.get("estado").value.toString();
			}
			
			// Unlike most fields, each date is cleared to FECHA_BLANCO before reading, so a
			// missing key ends up blank rather than keeping an older date.
			this.fecha = ERPMobile.FECHA_BLANCO;
			if(JSONOrdenReparacion.has("fecha")){
				this.fecha  =  ERPMobile.datetimeFormat.parse(JSONOrdenReparacion.get("fecha").value.toString());
			}
			this.fecha_prevista = ERPMobile.FECHA_BLANCO;
			if(JSONOrdenReparacion.has("fecha_prevista")){
				this.fecha_prevista  =  ERPMobile.datetimeFormat.parse(JSONOrdenReparacion.get("fecha_prevista").value.toString());
			}
			this.fecha_entrega = ERPMobile.FECHA_BLANCO;
			if(JSONOrdenReparacion.has("fecha_entrega")){
				this.fecha_entrega  =  ERPMobile.datetimeFormat.parse(JSONOrdenReparacion.get("fecha_entrega").value.toString());
			}
			if(JSONOrdenReparacion.has("referencia")){
				this.referencia  =  JSONOrdenReparacion.get("referencia").value.toString();
			}
			if(JSONOrdenReparacion.has("observaciones")){
				this.observaciones  =  JSONOrdenReparacion.get("observaciones").value.toString();
			}
			if(JSONOrdenReparacion.has("imp_iva")){
				this.imp_iva  =  Double.parseDouble(JSONOrdenReparacion.get("imp_iva").value.toString());
			}
			if(JSONOrdenReparacion.has("imp_rec")){
				this.imp_rec  =  Double.parseDouble(JSONOrdenReparacion.get("imp_rec").value.toString());
			}
			if(JSONOrdenReparacion.has("por_dto")){
				this.por_dto  =  Double.parseDouble(JSONOrdenReparacion.get("por_dto").value.toString());
			}
			if(JSONOrdenReparacion.has("imp_dto")){
				this.imp_dto  =  Double.parseDouble(JSONOrdenReparacion.get("imp_dto").value.toString());
			}
			if(JSONOrdenReparacion.has("por_dto_mat")){
				this.por_dto_mat  =  Double.parseDouble(JSONOrdenReparacion.get("por_dto_mat").value.toString());
			}
			if(JSONOrdenReparacion.has("imp_dto_mat")){
				this.imp_dto_mat  =  Double.parseDouble(JSONOrdenReparacion.get("imp_dto_mat").value.toString());
			}
			if(JSONOrdenReparacion.has("por_dto_mo")){
				this.por_dto_mo  =  Double.parseDouble(JSONOrdenReparacion.get("por_dto_mo").value.toString());
			}
			if(JSONOrdenReparacion.has("imp_dto_mo")){
				this.imp_dto_mo  =  Double.parseDouble(JSONOrdenReparacion.get("imp_dto_mo").value.toString());
			}
			if(JSONOrdenReparacion.has("por_dto_maq")){
				this.por_dto_maq  =  Double.parseDouble(JSONOrdenReparacion.get("por_dto_maq").value.toString());
			}
			if(JSONOrdenReparacion.has("imp_dto_maq")){
				this.imp_dto_maq  =  Double.parseDouble(JSONOrdenReparacion.get("imp_dto_maq").value.toString());
			}
			if(JSONOrdenReparacion.has("por_dto_item")){
				this.por_dto_item  =  Double.parseDouble(JSONOrdenReparacion.get("por_dto_item").value.toString());
			}
			if(JSONOrdenReparacion.has("imp_dto_item")){
				this.imp_dto_item  =  Double.parseDouble(JSONOrdenReparacion.get("imp_dto_item").value.toString());
			}
			if(JSONOrdenReparacion.has("imp_tasas")){
				this.imp_tasas  =  Double.parseDouble(JSONOrdenReparacion.get("imp_tasas").value.toString());
			}
			if(JSONOrdenReparacion.has("base")){
				this.base  =  Double.parseDouble(JSONOrdenReparacion.get("base").value.toString());
			}
			if(JSONOrdenReparacion.has("total")){
				this.total  =  Double.parseDouble(JSONOrdenReparacion.get("total").value.toString());
			}
			if(JSONOrdenReparacion.has("coste")){
				this.coste  =  Double.parseDouble(JSONOrdenReparacion.get("coste").value.toString());
			}
			if(JSONOrdenReparacion.has("kilometros")){
				this.kilometros  =  Double.parseDouble(JSONOrdenReparacion.get("kilometros").value.toString());
			}
			if(JSONOrdenReparacion.has("combustible")){
				this.combustible  =  JSONOrdenReparacion.get("combustible").value.toString();
			}
			if(JSONOrdenReparacion.has("tipo_fac")){
				this.tipo_fac = (int)Double.parseDouble(JSONOrdenReparacion.get("tipo_fac").value.toString());
			}
			if(JSONOrdenReparacion.has("serie_fac")){
				this.SerieFac.serie_ =  (int)Double.parseDouble(JSONOrdenReparacion.get("serie_fac").value.toString());
			}
			if(JSONOrdenReparacion.has("documento_fac")){
				this.documento_fac = (int)Double.parseDouble(JSONOrdenReparacion.get("documento_fac").value.toString());
			}
			this.fecha_fac = ERPMobile.FECHA_BLANCO;
			if(JSONOrdenReparacion.has("fecha_fac")){
				this.fecha_fac  =  ERPMobile.datetimeFormat.parse(JSONOrdenReparacion.get("fecha_fac").value.toString());
			}
			// Flags can only be set to true here; an absent key or "N" keeps the current value.
			// For example " s " becomes "S" after upper-casing and trimming and sets true.
			if(JSONOrdenReparacion.has("facturado") && (JSONOrdenReparacion.get("facturado").value.toString().toUpperCase().trim().equals("S"))){
				this.facturado = true;
			}
			if(JSONOrdenReparacion.has("finalizado") && (JSONOrdenReparacion.get("finalizado").value.toString().toUpperCase().trim().equals("S"))){
				this.finalizado = true;
			}
			if(JSONOrdenReparacion.has("validado") && (JSONOrdenReparacion.get("validado").value.toString().toUpperCase().trim().equals("S"))){
				this.validado = true;
			}
			if(JSONOrdenReparacion.has("anticipo")){
				this.anticipo  =  Double.parseDouble(JSONOrdenReparacion.get("anticipo").value.toString());
			}
			
			if(JSONOrdenReparacion.has("ordenes_trabajo")){
				// The list is cleared only when the key exists, so a JSON without
				// "ordenes_trabajo" keeps the current work orders.
				this.OrdenesTrabajo.clear();
				TOrdenTrabajo OrdenTrabajo;
				
				TJSONArray JSONOrdenesTrabajo = JSONOrdenReparacion.getJSONArray("ordenes_trabajo");
				for (int i = 0; i < JSONOrdenesTrabajo.size(); i++) {
					OrdenTrabajo = new TOrdenTrabajo();
					TJSONObject JSONOrdenTrabajo = JSONOrdenesTrabajo.getAsJsonObject(i);
					OrdenTrabajo.OrdenTrabajoFromJSONObject(JSONOrdenTrabajo);
					this.OrdenesTrabajo.add(OrdenTrabajo);
				}
			}
			
			if(JSONOrdenReparacion.has("anticipos")){
				// Advances follow the same rule: replaced only when the key is present.
				this.Anticipos.clear();
				TMovimientoCartera MovimientoAnticipo;
				
				TJSONArray JSONAnticipos = JSONOrdenReparacion.getJSONArray("anticipos");
				for (int i = 0; i < JSONAnticipos.size(); i++) {
					MovimientoAnticipo = new TMovimientoCartera();
					TJSONObject JSONAnticipo = JSONAnticipos.getAsJsonObject(i);
					MovimientoAnticipo.movimientocarteraFromJSONObject(JSONAnticipo);
					this.Anticipos.add(MovimientoAnticipo);
				}
			}
			
			//FIRMA DE LA ORDEN DE REPARACION
			if(JSONOrdenReparacion.has("firma")){
				// Base64 text is decoded back into the raw signature bytes that ToJSON encoded.
				this.firma = Base64.decode(JSONOrdenReparacion.getString("firma").toString());
			}
			if(JSONOrdenReparacion.has("fecha_firma")){
				this.fecha_firma = ERPMobile.datetimeFormat.parse(JSONOrdenReparacion.getString("fecha_firma"));
			}
			if(JSONOrdenReparacion.has("contacto_firma")){
				this.contacto_firma = (int)Double.parseDouble(JSONOrdenReparacion.get("contacto_firma").value.toString()); 
			}
			if(JSONOrdenReparacion.has("id_terminal")){
				this.id_terminal = JSONOrdenReparacion.getString("id_terminal");
			}
			if(JSONOrdenReparacion.has("tipo_firma")){
				this.tipo_firma = (int)Double.parseDouble(JSONOrdenReparacion.get("tipo_firma").value.toString()); 
			}
			
			//TIMEUPDATE
			this.timeupdate = ERPMobile.FECHA_BLANCO;
			this.timeupdate_erp = ERPMobile.FECHA_BLANCO;
			if(JSONOrdenReparacion.has("timeupdate")){
				this.timeupdate = ERPMobile.datetimeFormat.parse(JSONOrdenReparacion.get("timeupdate").value.toString());
			}
			if(JSONOrdenReparacion.has("timeupdate_erp")){
				this.timeupdate_erp = ERPMobile.datetimeFormat.parse(JSONOrdenReparacion.get("timeupdate_erp").value.toString()); 
			}
			// Tested with get(...) != null rather than has(); when present, only "S" after
			// trimming and upper-casing sets true, and any other text sets false.
			if(JSONOrdenReparacion.get("tiene_ficheros")!=null){
				if (JSONOrdenReparacion.getString("tiene_ficheros").toUpperCase().trim().equals("S")){
					this.tiene_ficheros = true;
				} else {
					this.tiene_ficheros = false;
				}
			}
			
		} catch(Exception e){
			Log.e("ERPMobile","Error en TOrdenReparacion::OrdenReparacionFromJSONObject ", e); 
			// The error is logged with its stack and then thrown again with only its message.
			throw new Exception(e.getMessage()); 
		}
		
	}
	
	
	/**
	 * Deletes the order in a transaction that is marked successful only when the data source
	 * reports the delete done; on any error the user is told by a toast and false is returned.
	 */
	public boolean eliminarOrdenReparacion(){
		
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		boolean eliminado = false;
		
		//ELIMINAMOS LA ORDEN DE REPARACION
		try{
			DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
			eliminado = dsOrdenReparacion.deleteOrdenReparacion(this);
		} catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error eliminando orden reparacion: "+e.getMessage());
			eliminado = false;
		}
		
		if(eliminado){
			ERPMobile.database.setTransactionSuccessful();
		}
		// Reached on both success and failure, so the connection opened above is always handed to
		// closeDB.
		ERPMobile.closeDB();
		
		return eliminado;
	}
	
	/**
	 * Copies the chosen percentage onto every line of one group in every work order; an unknown
	 * code changes nothing. Amounts are not recomputed here, so recalcularDocumento must be called
	 * afterwards for totals to reflect it.
	 */
	public void aplicarDtosCabeceraOrdenReparacion(int iTipoDto, double dPorDto){
		//iTipoDto: 97-> Materiales, 98-> Mano Obra, 99-> Maquinaria, 100-> Otros items
		//Recorremos todas las ordenes de la reparacion y les aplicamos el descuento seleccionado
		try{
			for (TOrdenTrabajo mOrdenTrabajo : this.OrdenesTrabajo) {
				ArrayList<TLineaOrdenTrabajo> mLineasMateriales = mOrdenTrabajo.getLineasMateriales();
				ArrayList<TLineaOrdenTrabajo> mLineasManoObra = mOrdenTrabajo.getLineasManoObra();
				ArrayList<TLineaOrdenTrabajo> mLineasMaquinaria = mOrdenTrabajo.getLineasMaquinaria();
				ArrayList<TLineaOrdenTrabajo> mLineasOtrosItems = mOrdenTrabajo.getLineasOtrosItems();
				switch(iTipoDto){
	       		case 97:
		       		//Lineas de materiales
		       		for (TLineaOrdenTrabajo mLineaMateriales : mLineasMateriales) {
		       			mLineaMateriales.por_dto = dPorDto;
		       		}
		       		break;
	       		case 98:
		       		//Lineas de mano de obra
		       		for (TLineaOrdenTrabajo mLineaManoObra : mLineasManoObra) {
		       			mLineaManoObra.por_dto = dPorDto;
		       		}
		       		break;
	       		case 99:
		       		//Lineas de maquinaria
		       		for (TLineaOrdenTrabajo mLineaMaquinaria : mLineasMaquinaria) {
		       			mLineaMaquinaria.por_dto = dPorDto;
		       		}
		       		break;
	       		case 100:
		       		//Lineas de otros items
		       		for (TLineaOrdenTrabajo mLineaOtrosItems : mLineasOtrosItems) {
		       			mLineaOtrosItems.por_dto = dPorDto;
		       		}
		       	break;
				}
			}
		}catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::aplicarDtosCabeceraOrdenReparacion", e); 
		}	
	}
	
	/**
	 * Rebuilds every header amount from the work orders and their lines, then applies the header
	 * discount and sums the advances. Errors are logged, which can leave the amounts half rebuilt.
	 */
	public void recalcularDocumento(){
		
		try{
			//Variables para calcular las diferentes lineas de la orden
			double dDtoLinea;
			double dPVenta;
			
			int iDigitosDecimales = ERPMobile.iDigitosDecimales;
			
			//Reseteamos los valores del documento, para que pueda ser recalculado
			this.coste = 0;
			this.total = 0;
			this.imp_dto_mat = 0; 
			this.imp_dto_maq = 0;
			this.imp_dto_mo = 0; 
			this.imp_dto_item = 0;
			this.imp_tasas = 0;
			this.base = 0;
			this.imp_iva = 0;
			this.imp_rec = 0;
			
			//Recopilamos todas las ordenes que tiene el documento y recalculamos sus lineas
			for (TOrdenTrabajo mOrdenTrabajo : this.OrdenesTrabajo) {
				//Recalculamos los valores de la orden de trabajo
				mOrdenTrabajo.recalcularTotales();
				
				this.coste = this.coste + ERPMobile.Redondear(mOrdenTrabajo.coste, 2);
				this.total = this.total + ERPMobile.Redondear(mOrdenTrabajo.venta, 2);
				this.base = this.base + ERPMobile.Redondear(mOrdenTrabajo.base, 2);
				
				ArrayList<TLineaOrdenTrabajo> mLineasMateriales = mOrdenTrabajo.getLineasMateriales();
				ArrayList<TLineaOrdenTrabajo> mLineasManoObra = mOrdenTrabajo.getLineasManoObra();
				ArrayList<TLineaOrdenTrabajo> mLineasMaquinaria = mOrdenTrabajo.getLineasMaquinaria();
				ArrayList<TLineaOrdenTrabajo> mLineasOtrosItems = mOrdenTrabajo.getLineasOtrosItems();
				
				//Lineas de materiales
	       		for (TLineaOrdenTrabajo mLineaMateriales : mLineasMateriales) {
	       			// Line discount amount is quantity times unit price times the line percentage
	       			// over 100; for example 3 units at 20.00 with 10 percent give 60.00 and a
	       			// discount of 6.00.
	       			dPVenta = (mLineaMateriales.cantidad * mLineaMateriales.venta_ud);
	       			dDtoLinea = (mLineaMateriales.por_dto * dPVenta) / 100;
	       			this.imp_dto_mat = this.imp_dto_mat + dDtoLinea;
	       			// Taxes, surcharges and fees are taken as already computed on each line, not
	       			// recomputed here.
	       			this.imp_iva = this.imp_iva + mLineaMateriales.imp_iva;
	       			this.imp_rec = this.imp_rec + mLineaMateriales.imp_rec;
	       			this.imp_tasas = this.imp_tasas + mLineaMateriales.imp_tasas;
	       		}
	       		
	       		//Lineas de mano de obra
	       		for (TLineaOrdenTrabajo mLineaManoObra : mLineasManoObra) {
	       			dPVenta = (mLineaManoObra.cantidad * mLineaManoObra.venta_ud);
	       			dDtoLinea = (mLineaManoObra.por_dto * dPVenta) / 100;
	       			this.imp_dto_mo = this.imp_dto_mo + dDtoLinea;
	       			this.imp_iva = this.imp_iva + mLineaManoObra.imp_iva;
	       			this.imp_rec = this.imp_rec + mLineaManoObra.imp_rec;
	       			this.imp_tasas = this.imp_tasas + mLineaManoObra.imp_tasas;
	       		}
	       		
	       		//Lineas de maquinaria
	       		for (TLineaOrdenTrabajo mLineaMaquinaria : mLineasMaquinaria) {
	       			dPVenta = (mLineaMaquinaria.cantidad * mLineaMaquinaria.venta_ud);
	       			dDtoLinea = (mLineaMaquinaria.por_dto * dPVenta) / 100;
	       			this.imp_dto_maq = this.imp_dto_maq + dDtoLinea;
	       			this.imp_iva = this.imp_iva + mLineaMaquinaria.imp_iva;
	       			this.imp_rec = this.imp_rec + mLineaMaquinaria.imp_rec;
	       			this.imp_tasas = this.imp_tasas + mLineaMaquinaria.imp_tasas;
	       		}
	       		
	       		//Lineas de otros items
	       		for (TLineaOrdenTrabajo mLineaOtrosItems : mLineasOtrosItems) {
	       			dPVenta = (mLineaOtrosItems.cantidad * mLineaOtrosItems.venta_ud);
	       			dDtoLinea = (mLineaOtrosItems.por_dto * dPVenta) / 100;
	       			this.imp_dto_item = this.imp_dto_item + dDtoLinea;
	       			this.imp_iva = this.imp_iva + mLineaOtrosItems.imp_iva;
	       			this.imp_rec = this.imp_rec + mLineaOtrosItems.imp_rec;
	       			this.imp_tasas = this.imp_tasas + mLineaOtrosItems.imp_tasas;
	       		}
			}
	       		
	       		// The header discount applies once to the base of all work orders, after their own
	       		// totals. Example: por_dto 10 and base 200.00 give imp_dto 20.00 and a base of
	       		// 180.00.
	       		this.imp_dto =  ERPMobile.Redondear((this.por_dto * this.base)/100, 2);
	       		this.imp_dto_mat =  ERPMobile.Redondear(this.imp_dto_mat, 2);
	       		this.imp_dto_mo =  ERPMobile.Redondear(this.imp_dto_mo, 2);
	       		this.imp_dto_maq =  ERPMobile.Redondear(this.imp_dto_maq, 2);
	       		this.imp_dto_item =  ERPMobile.Redondear(this.imp_dto_item, 2);
	       		this.imp_tasas =  ERPMobile.Redondear(this.imp_tasas, 2);
	       		this.base = this.base - this.imp_dto;
	       		// Taxes are cut by the same header percentage as the base; for example imp_iva
	       		// 42.00 with por_dto 10 becomes 37.80.
	       		this.imp_iva = this.imp_iva - (this.imp_iva * this.por_dto / 100); 
	       		this.imp_iva = ERPMobile.Redondear(this.imp_iva, 2);
	       		this.imp_rec = this.imp_rec - (this.imp_rec * this.por_dto / 100);
				this.imp_rec = ERPMobile.Redondear(this.imp_rec, 2);
	       		
	       		this.coste = ERPMobile.Redondear(coste, 2);
	       		// The total is rebuilt from the discounted base, taxes, surcharge and fees,
	       		// replacing the running sum built in the loop.
	       		this.total = this.base + this.imp_iva + this.imp_rec + this.imp_tasas;
			
			//RECALCULAMOS LOS ANTICIPOS DEL DOCUMENTO
			double dAnticipoTotal = 0;
			// Each advance is rounded to two decimals before summing; only the haber side counts.
			for (TMovimientoCartera MovimientoCartera : Anticipos) {
				dAnticipoTotal = dAnticipoTotal + ERPMobile.Redondear(MovimientoCartera.haber, 2);
			}
			//Redondeamos el total del anticipo del documento
			this.setAnticipo(ERPMobile.Redondear(dAnticipoTotal, 2));
			
		}catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::recalcularDocumento", e); 
		}
	}
	

	/**
	 * Returns true when any of the four line groups of any work order holds at least one line;
	 * with no work orders it returns false.
	 */
	public boolean tieneLineas(){
		boolean bTieneLineas = false;
		
		try{
			//Recorremos todas las ordenes del documento comprobando si tienen lineas
			for (TOrdenTrabajo mOrdenTrabajo : this.OrdenesTrabajo) {
				ArrayList<TLineaOrdenTrabajo> mLineasMateriales = mOrdenTrabajo.getLineasMateriales();
				ArrayList<TLineaOrdenTrabajo> mLineasManoObra = mOrdenTrabajo.getLineasManoObra();
				ArrayList<TLineaOrdenTrabajo> mLineasMaquinaria = mOrdenTrabajo.getLineasMaquinaria();
				ArrayList<TLineaOrdenTrabajo> mLineasOtrosItems = mOrdenTrabajo.getLineasOtrosItems();
				
				//Lineas de materiales
	       		for (TLineaOrdenTrabajo mLineaMateriales : mLineasMateriales) {
	       			bTieneLineas = true;	
	       		}
	       		
	       		//Lineas de mano de obra
	       		for (TLineaOrdenTrabajo mLineaManoObra : mLineasManoObra) {
	       			bTieneLineas = true;	
	       		}
	       		
	       		//Lineas de maquinaria
	       		for (TLineaOrdenTrabajo mLineaMaquinaria : mLineasMaquinaria) {
	       			bTieneLineas = true;	
	       		}
	       		
	       		//Lineas de otros items
	       		for (TLineaOrdenTrabajo mLineaOtrosItems : mLineasOtrosItems) {
	       			bTieneLineas = true;	
	       		}
			}
		}catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::tieneLineas", e); 
		}
		
		return bTieneLineas;
	}
	
	
	/**
	 * Gives the next movement number for one due date: starts from the stored next number and
	 * raises it past any advance in memory for the same due date. For example stored 3 and
	 * in-memory numbers 3 and 5 give 4 and then 6.
	 */
	public int siguienteNumMovimiento(int iVto){
		int iNum = 1;
		try{
			// The read connection is closed again before the in-memory advances are checked, since
			// those need no database.
			ERPMobile.openDBRead(); 
			DSMovimientoCartera dsMovimiento = new DSMovimientoCartera();			
			iNum = dsMovimiento.siguienteNumMovimiento(iVto);
			ERPMobile.closeDB();
			
			//Calculamos el siguiente número de movimiento para este vencimiento
			for(Iterator<TMovimientoCartera> IterAnticipos = this.getAnticipos().iterator(); IterAnticipos.hasNext();){
				TMovimientoCartera Anticipo = IterAnticipos.next();
				//Si el vencimiento del anticipo es igual al que buscamos el número hay que compararlo
				if(Anticipo.getVencimiento_()==iVto){
					//Calculamos el mayor número por si se han borrado anticipos
					iNum = Anticipo.getNumero_()>=iNum ? Anticipo.getNumero_()+1 : iNum;
				}
			}
		} catch(Exception e){
			Log.e("ERPMobile","Error en TOrdenReparación::siguienteNumMovimiento ", e);
		}
		return iNum;
	}

	public int getTipo_() {
		return tipo_;
	}


	public void setTipo_(int tipo_) {
		this.tipo_ = tipo_;
	}


	public TSerie getSerie() {
		return Serie;
	}


	public void setSerie(TSerie serie) {
		Serie = serie;
	}


	public int getDocumento_() {
		return documento_;
	}


	public void setDocumento_(int documento_) {
		this.documento_ = documento_;
	}


	public TObjetoReparacion getObjeto() {
		return Objeto;
	}


	public void setObjeto(TObjetoReparacion objeto) {
		Objeto = objeto;
	}


	public TCliente getCliente() {
		return Cliente;
	}


	public void setCliente(TCliente cliente) {
		Cliente = cliente;
	}


	public TSubcuenta getSubcuenta() {
		return Subcuenta;
	}

	
	public void setSubcuenta(TSubcuenta subcuenta) {
		Subcuenta = subcuenta;
	}

	
	public TVendedor getVendedor() {
		return Vendedor;
	}

	
	public void setVendedor(TVendedor vendedor) {
		Vendedor = vendedor;
	}

	
	public TFormaPago getFormaPago() {
		return FormaPago;
	}

	
	public void setFormaPago(TFormaPago formaPago) {
		FormaPago = formaPago;
	}

	
	public TAlmacen getAlmacen() {
		return Almacen;
	}

	
	public void setAlmacen(TAlmacen almacen) {
		Almacen = almacen;
	}

	
	public Date getFecha() {
		return fecha;
	}

	
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	
	public Date getFecha_prevista() {
		return fecha_prevista;
	}

	
	public void setFecha_prevista(Date fecha_prevista) {
		this.fecha_prevista = fecha_prevista;
	}

	
	public Date getFecha_entrega() {
		return fecha_entrega;
	}

	
	public void setFecha_entrega(Date fecha_entrega) {
		this.fecha_entrega = fecha_entrega;
	}

	
	public String getReferencia() {
		return referencia;
	}

	
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	
	public String getObservaciones() {
		return observaciones;
	}

	
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	
	public double getImp_iva() {
		return imp_iva;
	}

	
	public void setImp_iva(double imp_iva) {
		this.imp_iva = imp_iva;
	}

	
	public double getImp_rec() {
		return imp_rec;
	}

	
	public void setImp_rec(double imp_rec) {
		this.imp_rec = imp_rec;
	}

	
	public double getPor_dto() {
		return por_dto;
	}

	
	public void setPor_dto(double por_dto) {
		this.por_dto = por_dto;
	}

	
	public double getImp_dto() {
		return imp_dto;
	}

	
	public void setImp_dto(double imp_dto) {
		this.imp_dto = imp_dto;
	}

	
	public double getPor_dto_mat() {
		return por_dto_mat;
	}


	public void setPor_dto_mat(double por_dto_mat) {
		this.por_dto_mat = por_dto_mat;
	}


	public double getImp_dto_mat() {
		return imp_dto_mat;
	}


	public void setImp_dto_mat(double imp_dto_mat) {
		this.imp_dto_mat = imp_dto_mat;
	}


	public double getPor_dto_mo() {
		return por_dto_mo;
	}


	public void setPor_dto_mo(double por_dto_mo) {
		this.por_dto_mo = por_dto_mo;
	}


	public double getImp_dto_mo() {
		return imp_dto_mo;
	}


	public void setImp_dto_mo(double imp_dto_mo) {
		this.imp_dto_mo = imp_dto_mo;
	}


	public double getPor_dto_maq() {
		return por_dto_maq;
	}


	public void setPor_dto_maq(double por_dto_maq) {
		this.por_dto_maq = por_dto_maq;
	}


	public double getImp_dto_maq() {
		return imp_dto_maq;
	}


	public void setImp_dto_maq(double imp_dto_maq) {
		this.imp_dto_maq = imp_dto_maq;
	}


	public double getPor_dto_item() {
		return por_dto_item;
	}


	public void setPor_dto_item(double por_dto_item) {
		this.por_dto_item = por_dto_item;
	}


	public double getImp_dto_item() {
		return imp_dto_item;
	}


	public void setImp_dto_item(double imp_dto_item) {
		this.imp_dto_item = imp_dto_item;
	}


	public double getImp_tasas() {
		return imp_tasas;
	}


	public void setImp_tasas(double imp_tasas) {
		this.imp_tasas = imp_tasas;
	}


	public double getBase() {
		return base;
	}


	public void setBase(double base) {
		this.base = base;
	}


	public double getTotal() {
		return total;
	}


	public void setTotal(double total) {
		this.total = total;
	}


	public double getCoste() {
		return coste;
	}


	public void setCoste(double coste) {
		this.coste = coste;
	}


	public double getKilometros() {
		return kilometros;
	}


	public void setKilometros(double kilometros) {
		this.kilometros = kilometros;
	}


	public String getCombustible() {
		return combustible;
	}


	public void setCombustible(String combustible) {
		this.combustible = combustible;
	}


	public int getTipo_fac() {
		return tipo_fac;
	}


	public void setTipo_fac(int tipo_fac) {
		this.tipo_fac = tipo_fac;
	}


	public int getDocumento_fac() {
		return documento_fac;
	}


	public void setDocumento_fac(int documento_fac) {
		this.documento_fac = documento_fac;
	}


	public TSerie getSerieFac() {
		return SerieFac;
	}


	public void setSerieFac(TSerie serieFac) {
		SerieFac = serieFac;
	}


	public Date getFecha_fac() {
		return fecha_fac;
	}


	public void setFecha_fac(Date fecha_fac) {
		this.fecha_fac = fecha_fac;
	}


	public boolean isFacturado() {
		return facturado;
	}


	public void setFacturado(boolean facturado) {
		this.facturado = facturado;
	}


	public boolean isFinalizado() {
		return finalizado;
	}


	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}


	public boolean isValidado() {
		return validado;
	}


	public void setValidado(boolean validado) {
		this.validado = validado;
	}


	/**
	 * Returns the live list, so changes made through it are seen by recalcularDocumento and the
	 * stock methods.
	 */
	public ArrayList<TOrdenTrabajo> getOrdenesTrabajo() {
		return OrdenesTrabajo;
	}


	public void setOrdenesTrabajo(ArrayList<TOrdenTrabajo> ordenesTrabajo) {
		OrdenesTrabajo = ordenesTrabajo;
	}


	public double getAnticipo() {
		return anticipo;
	}


	/**
	 * Also used by recalcularDocumento to store the rounded sum of advances.
	 */
	public void setAnticipo(double anticipo) {
		this.anticipo = anticipo;
	}


	/**
	 * Returns the live list that siguienteNumMovimiento and recalcularDocumento read.
	 */
	public ArrayList<TMovimientoCartera> getAnticipos() {
		return Anticipos;
	}


	public void setAnticipos(ArrayList<TMovimientoCartera> anticipos) {
		Anticipos = anticipos;
	}


	public TEstadoReparacion getEstado() {
		return Estado;
	}


	public void setEstado(TEstadoReparacion estado) {
		Estado = estado;
	}


	/**
	 * Null means unsigned; ToJSON and impresionMovil both branch on this.
	 */
	public byte[] getFirma() {
		return firma;
	}


	public void setFirma(byte[] firma) {
		this.firma = firma;
	}


	public Date getFecha_firma() {
		return fecha_firma;
	}


	public void setFecha_firma(Date fecha_firma) {
		this.fecha_firma = fecha_firma;
	}


	public int getContacto_firma() {
		return contacto_firma;
	}


	public void setContacto_firma(int contacto_firma) {
		this.contacto_firma = contacto_firma;
	}


	public String getId_terminal() {
		return id_terminal;
	}


	public void setId_terminal(String id_terminal) {
		this.id_terminal = id_terminal;
	}


	public int getTipo_firma() {
		return tipo_firma;
	}


	public void setTipo_firma(int tipo_firma) {
		this.tipo_firma = tipo_firma;
	}
	
	public Date getTimeupdate() {
		return timeupdate;
	}


	public void setTimeupdate(Date timeupdate) {
		this.timeupdate = timeupdate;
	}


	public Date getTimeupdate_erp() {
		return timeupdate_erp;
	}


	public void setTimeupdate_erp(Date timeupdate_erp) {
		this.timeupdate_erp = timeupdate_erp;
	}
	
	public boolean isTieneFicheros() {
		return tiene_ficheros;
	}


	public void setTieneFicheros(boolean tiene_ficheros) {
		this.tiene_ficheros = tiene_ficheros;
	}


	/**
	 * Saves a new order in one transaction: picks the next free number, writes the order, moves
	 * stock for a stockable warehouse, lowers the client balance and advances the series counter.
	 * The transaction is marked successful only when every step returned true.
	 */
	public boolean saveOrdenReparacion(){
		
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		boolean guardado = false;
		
		//GUARDAMOS LA CABECERA DEL DOCUMENTO
		try{
			DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
			
			// The number comes from the order series, so Serie must already be loaded and set.
			int nDoc = dsOrdenReparacion.siguienteNumDocumento(this.Serie.serie_);
			//Verificamos el siguiente número de documento libre
			if((nDoc<=0)||(nDoc>9999999)){
				guardado = false;
				ERPMobile.mostrarToastDesdeThread("Documento no guardado. No se ha encontrado número de documento libre, por favor revise los contadores de las series.");
			} else {
				// documento_ is set before saving because the data source writes it as part of the
				// key; it stays set even if a later step fails.
				this.documento_=nDoc;
				guardado = dsOrdenReparacion.saveOrdenReparacion(this);
				
				//VALIDAMOS A STOCK SI EL ALMACEN EN EL QUE SE ESTAN VENDIENDO LOS ARTICULOS ES STOCKABLE
				if(guardado){
					DSAlmacen dsAlmacen = new DSAlmacen();
					boolean almacenStockable = dsAlmacen.esAlmacenStockable(this.getAlmacen().getAlmacen_());
					if(almacenStockable){
						// Stock moves only when the warehouse is stockable, and a failed move
						// makes the whole save fail.
						guardado = this.validarAStock();
					}
				}
				//ACTUALIZAMOS EL SALDO DEL CLIENTE
				if(guardado){
					
					//Actualizar saldo del cliente (el anticipo se resta del total del documento)
					this.Cliente.updateSaldo((this.total - this.anticipo) * -1);
					this.Cliente.updateCliente();
					
					String sSiguienteOrden;
					
					//Modificacion de numeros de orden si el documento se ha guardado correctamente
					sSiguienteOrden = String.valueOf(this.documento_+1);
					
					//Actualizamos el nuevo numero de orden para esta serie
					this.Serie.orden_siguiente = this.documento_+1;
					SharedPreferences.Editor editor = ERPMobile.bdPrefs.edit();
					editor.putString("siguiente_orden", String.valueOf(sSiguienteOrden));
					editor.commit();
					
					DSSerie dsSerie = new DSSerie();
					dsSerie.updateSiguienteDocumento(this.Serie);
				}
			}
			
		} catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::saveOrdenReparacion", e);
			ERPMobile.mostrarToastDesdeThread("Error guardando orden reparación: "+e.getMessage());
			guardado = false;
		}
		
		if(guardado){
			ERPMobile.database.setTransactionSuccessful();
		}
		ERPMobile.closeDB();
		
		return guardado;
	}
	
	
	
	/**
	 * Updates a stored order in one transaction and changes the client balance by the difference
	 * between old and new outstanding amounts. iTipoOriginal_ is the type the order had when
	 * stored, needed to find the old row.
	 */
	public boolean updateOrdenReparacion(int iTipoOriginal_, boolean bUpdateTipo, boolean bDesvalidadoStock){
		
		ERPMobile.openDBWrite();
		ERPMobile.database.beginTransaction();
		
		boolean actualizado = false;
		
		//GUARDAMOS LA CABECERA DEL DOCUMENTO
		try{
			DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
			DSAlmacen dsAlmacen = new DSAlmacen();
			boolean almacenStockable = dsAlmacen.esAlmacenStockable(this.Almacen.almacen_);
			
			//CARGAMOS EL IMPORTE DE LA ORDEN ANTES DE ACTUALIZAR PARA CALCULAR LA VARIACION DEL SALDO
			TOrdenReparacion tOrdenReparacionOriginal = dsOrdenReparacion.loadOrdenReparacion(iTipoOriginal_, this.Serie.serie_, this.documento_);
			double dTotalOriginal = tOrdenReparacionOriginal.getTotal() - tOrdenReparacionOriginal.getAnticipo();
			
			actualizado = dsOrdenReparacion.updateOrdenReparacion(this, bUpdateTipo);
			//VALIDAMOS A STOCK SI EL ALMACEN EN EL QUE SE ESTAN VENDIENDO LOS ARTICULOS ES STOCKABLE
			if(actualizado){
				
				if(almacenStockable){
					//Si se ha desvalidado el stock de los artículos se vuelven a descontar
					if(bDesvalidadoStock){
						actualizado = this.validarAStock();
					}
				}
				
				//ACTUALIZAMOS EL SALDO DEL CLIENTE
				this.Cliente.updateSaldo((-dTotalOriginal + (this.total - this.anticipo)) * -1);
				this.Cliente.updateCliente();
			}
		} catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::updateOrdenReparacion", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando orden de reparación: "+e.getMessage());
			actualizado= false;
		}
		
		if(actualizado){
			ERPMobile.database.setTransactionSuccessful();
		}
		ERPMobile.closeDB();
		
		return actualizado;
	}
	
	
	/**
	 * Moves stock for every line of type 1 whose article affects stock, using its selected
	 * breakdown or -1 when none. It continues after a failed line and returns false if any line
	 * failed or an error occurred.
	 */
	public boolean validarAStock(){
		
		boolean validado = false;
		
		try{
			boolean validarLinea = false;
			validado = true;
			
			DSStock dsStock = new DSStock();
			//RECORREMOS TODAS LAS LINEAS DEL DOCUMENTO Y REALIZAMOS SU MOVIMIENTO
			for(Iterator<TLineaOrdenTrabajo> iterLineas = this.getTodasLineas().iterator(); iterLineas.hasNext();){
				TLineaOrdenTrabajo Linea = iterLineas.next();
				validarLinea = true;
				
				if(Linea.getTipo_linea_() == 1){
					//SI LA LINEA AFECTA A STOCK SE HACE SU MOVIMIENTO
					if(Linea.getArticulo().isAfecta_stock()){
						//SI EXISTE DESGLOSE APLICAMOS SOBRE LA TABLA DE STOCKS
						if(Linea.getArticulo().getDesgloseSeleccionado()!=null){
							// The plain line quantity is passed here; desvalidarAStock passes the
							// same quantity negated, so the two calls cancel out.
							validarLinea = dsStock.updateStock(this.getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getCantidad());
						} else {
							validarLinea = dsStock.updateStock(this.getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getCantidad());
						}
					}
				}
				
				if(!validarLinea){
					validado = false;
				}
			}
		
		}catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::validarAStock", e);
			ERPMobile.mostrarToastDesdeThread("Error validando stock: "+e.getMessage());
			validado = false;
		}
		
		return validado;
		
	}
	
	
	/**
	 * Reverses validarAStock on the same lines with the quantity negated, so an order's stock can
	 * be moved again after editing; the result follows the same rules.
	 */
	public boolean desvalidarAStock(){
		
		boolean validado = false;
		
		try{
			boolean validarLinea = false;
			validado = true;
			
			DSStock dsStock = new DSStock();
			//Se restaura el stock empleado en la orden
			for(Iterator<TLineaOrdenTrabajo> iterLineas = this.getTodasLineas().iterator(); iterLineas.hasNext();){
				TLineaOrdenTrabajo Linea = iterLineas.next();
				validarLinea = true;
				
				if(Linea.getTipo_linea_() == 1){
					//SI LA LINEA AFECTA A STOCK SE HACE SU MOVIMIENTO
					if(Linea.getArticulo().isAfecta_stock()){
						//SI EXISTE DESGLOSE APLICAMOS SOBRE LA TABLA DE STOCKS
						if(Linea.getArticulo().getDesgloseSeleccionado()!=null){
							validarLinea = dsStock.updateStock(this.getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), (Linea.getCantidad() * -1.0));
						} else {
							validarLinea = dsStock.updateStock(this.getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, (Linea.getCantidad() * -1.0));
						}
					} else {
						validarLinea = true;
					}
				}
				
				if(!validarLinea){
					validado = false;
				}
			}
		
		}catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::desvalidarAStock", e);
			ERPMobile.mostrarToastDesdeThread("Error desvalidando stock: "+e.getMessage());
			validado = false;
		}
		
		return validado;
		
	}
	
	/**
	 * Returns a new flat list of all lines, grouped per work order as materials, labour, machinery
	 * then other items; the line objects themselves are shared with the work orders.
	 */
	public ArrayList<TLineaOrdenTrabajo> getTodasLineas(){
		
		ArrayList<TLineaOrdenTrabajo> mLineasOrden = new ArrayList<TLineaOrdenTrabajo>();
		
		try{
			//Recopilamos las lineas de todas las ordenes que tiene el documento
			for (TOrdenTrabajo mOrdenTrabajo : this.OrdenesTrabajo) {
				ArrayList<TLineaOrdenTrabajo> mLineasMateriales = mOrdenTrabajo.getLineasMateriales();
				ArrayList<TLineaOrdenTrabajo> mLineasManoObra = mOrdenTrabajo.getLineasManoObra();
				ArrayList<TLineaOrdenTrabajo> mLineasMaquinaria = mOrdenTrabajo.getLineasMaquinaria();
				ArrayList<TLineaOrdenTrabajo> mLineasOtrosItems = mOrdenTrabajo.getLineasOtrosItems();
				//AÑADIMOS TODAS LAS LINEAS A LA LISTA A DEVOLVER
				mLineasOrden.addAll(mLineasMateriales);
				mLineasOrden.addAll(mLineasManoObra);
				mLineasOrden.addAll(mLineasMaquinaria);
				mLineasOrden.addAll(mLineasOtrosItems);
			}
		}catch(Exception e){
			Log.e("ERPMobile","TOrdenReparacion::getTodasLineas", e);
		}
		
		return mLineasOrden;
	}
	
	/**
	 * Prints on the first connected printer of the three checked, in a fixed order; for a signed
	 * order the signing contact is loaded first and handed to the printer.
	 */
	public void impresionMovil(String sFormato){
		try {
			//COMPRUEBA SI LA IMPRESION EXISTE Y SI ESTA CONECTADA
			if((ERPMobile.ImpresionBixolonBT!=null)&&(ERPMobile.ImpresionBixolonBT.conectado)){
				ERPMobile.ImpresionBixolonBT.init();
				
				//COMPRUEBA EL CONTACTO QUE HA FIRMADO EL DOCUMENTO SI HAY FIRMA
				TContacto Contacto = new TContacto();
				// Without a signature no contact is loaded and the printer is given none; the
				// empty TContacto made above is not passed on.
				if(this.getFirma()!=null){
					ERPMobile.openDBRead();
					DSContacto dsContacto = new DSContacto();
					Contacto = dsContacto.loadContacto(this.Cliente.getCliente_(), this.contacto_firma);
					ERPMobile.ImpresionBixolonBT.setContactoFirma(Contacto);
					ERPMobile.closeDB();
				} 
				// Any exception while printing is caught below and dropped without a log or
				// message.
				ERPMobile.ImpresionBixolonBT.ImprimirOrden(this, sFormato);
			} else if((ERPMobile.ImpresionBixolonBT_V2!=null)&&(ERPMobile.ImpresionBixolonBT_V2.conectado)){
				ERPMobile.ImpresionBixolonBT_V2.init();
				
				//COMPRUEBA EL CONTACTO QUE HA FIRMADO EL DOCUMENTO SI HAY FIRMA
				TContacto Contacto = new TContacto();
				if(this.getFirma()!=null){
					ERPMobile.openDBRead();
					DSContacto dsContacto = new DSContacto();
					Contacto = dsContacto.loadContacto(this.Cliente.getCliente_(), this.contacto_firma);
					ERPMobile.ImpresionBixolonBT_V2.setContactoFirma(Contacto);
					ERPMobile.closeDB();
				} 
				ERPMobile.ImpresionBixolonBT_V2.ImprimirOrden(this, sFormato);
			} else if((ERPMobile.ImpresionBTDefecto!=null)&&(ERPMobile.ImpresionBTDefecto.conectado)){
				ERPMobile.ImpresionBTDefecto.init();
				
				//COMPRUEBA EL CONTACTO QUE HA FIRMADO EL DOCUMENTO SI HAY FIRMA
				TContacto Contacto = new TContacto();
				if(this.getFirma()!=null){
					ERPMobile.openDBRead();
					DSContacto dsContacto = new DSContacto();
					Contacto = dsContacto.loadContacto(this.Cliente.getCliente_(), this.contacto_firma);
					ERPMobile.ImpresionBTDefecto.setContactoFirma(Contacto);
					ERPMobile.closeDB();
				} 
				ERPMobile.ImpresionBTDefecto.ImprimirOrden(this, sFormato);
			}
		}
		catch (Exception e) {
			
		}
	}
	
}

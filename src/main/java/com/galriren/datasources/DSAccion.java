/*
 * Keeps CRM actions in the local SQLite database and moves them to and from the ERP server.
 * Actions live in table accion, their linked documents in docs_crm, and the lookup lists in
 * canal_crm and estado_crm, all reached through the shared ERPMobile.database handle. For imports,
 * a server method runs on a one-thread executor and the caller waits up to 60 seconds for the
 * JSON. Each object then goes through saveAccionCompleta, which inserts, overwrites or keeps the
 * local row depending on its modificado flag and the sync mode preference. Exports go through
 * putArbolAccionesToERP and putAccionToERP, and then updateIdAccion replaces the local id with the
 * one the server returns and clears modificado.
 */
package com.galriren.datasources;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TCanalCRM;
import com.galriren.clases.TCliente;
import com.galriren.clases.TEstadoCRM;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TRuta;
import com.galriren.clases.TSubcuenta;
import com.galriren.clases.TVendedor;
import com.galriren.erp.R;
import com.galriren.utils.SpinnerUtils;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Holds no state apart from the database reference, so instances are cheap and are created freely,
 * even inside its own methods. Most public methods catch their exceptions, log them or show a
 * toast, and return false, null, -1 or an empty object instead of throwing. The exceptions are
 * getAccionesFromERP, the two client-code loaders, updateIdAccion and the provider cursor.
 */
public class DSAccion  {
	
	//Base de datos
	private SQLiteDatabase database;
	
	public DSAccion() {
	    
		// The reference is copied once, at construction. If ERPMobile.database is not yet open or
		// is replaced later, this instance keeps the null or old handle, and its queries then fail
		// inside their catch blocks.
		this.database = ERPMobile.database;
	    
	}
	
	/**
	 * Crea el HashMap necesario para seleccionar los
	 * campos de la base de datos que se desean obtener
	 *
	 */
	 private HashMap<String, String> hashmapAccion() {
		 	// Identity projection map for the plain accion table. With setProjectionMap and a null
		 	// projection, SQLiteQueryBuilder selects every value of this map, so adding a column
		 	// here is what makes it readable in cursorToAccion. HashMap order is unspecified,
		 	// which is why the mapper looks every column up by name.
		 	HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("accion_", "accion_");
			mColumnMap.put("canal_", "canal_");
			mColumnMap.put("estado_", "estado_");
			mColumnMap.put("empleado_origen_", "empleado_origen_");
			mColumnMap.put("empleado_destino_", "empleado_destino_");
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("subcuenta_", "subcuenta_");
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			mColumnMap.put("proveedor_", "proveedor_");
			mColumnMap.put("proveedor", "proveedor");
			mColumnMap.put("accion_padre_", "accion_padre_");
			mColumnMap.put("accion_periodica_", "accion_periodica_");
			mColumnMap.put("accion_periodica_resumen", "accion_periodica_resumen");
			mColumnMap.put("asunto", "asunto");
			mColumnMap.put("descripcion", "descripcion");
			mColumnMap.put("resultado", "resultado");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("fecha_alta", "fecha_alta");
			mColumnMap.put("fecha_baja", "fecha_baja");
			mColumnMap.put("fecha_prevista_ini", "fecha_prevista_ini");
			mColumnMap.put("fecha_prevista_fin", "fecha_prevista_fin");
			mColumnMap.put("fecha_resol", "fecha_resol");
			mColumnMap.put("duracion_resol", "duracion_resol");
			mColumnMap.put("medida_resol", "medida_resol");
			mColumnMap.put("gce_id", "gce_id");
			mColumnMap.put("gce_sequence", "gce_sequence");
			mColumnMap.put("gce_calendarid", "gce_calendarid");
			mColumnMap.put("gce_recurringid", "gce_recurringid");
			mColumnMap.put("validado", "validado");
			mColumnMap.put("timeupdate", "timeupdate");
			mColumnMap.put("timeupdate_erp", "timeupdate_erp");
			mColumnMap.put("modificado","modificado");
			
	        return mColumnMap;
	    }
	
	 /**
	  * Crea el HashMap necesario para seleccionar los
	  * campos de la base de datos que se desean obtener
	  * cuando se realice una carga ligera
	  *
	  */
	 private HashMap<String, String> hashmapAccionLigero() {
		 	// Projection for the joined query used by the light loaders: accion as ac, cliente as
		 	// c, posible_cliente as pc, and vendedor twice, as vo and vd. Each value aliases its
		 	// column back to a plain name, so cursorToAccionLigero reads the same names as the
		 	// full mapper. The joined keys come out as c_cliente_ and pc_posible_cliente_, which
		 	// are NULL when the left join found no row; that is how a missing client or prospect
		 	// is told apart from ac.cliente_.
		 	HashMap<String, String> mColumnMap = new HashMap<String, String>();
	     	mColumnMap.put("ac.accion_", "ac.accion_ as accion_");
	     	mColumnMap.put("ac.canal_", "ac.canal_ as canal_");
	     	mColumnMap.put("ac.estado_", "ac.estado_ as estado_");
			mColumnMap.put("ac.empleado_origen_", "ac.empleado_origen_ as empleado_origen_");
			mColumnMap.put("vo.nombre", "vo.nombre as emp_origen_nombre");
			mColumnMap.put("ac.empleado_destino_", "ac.empleado_destino_ as empleado_destino_");
			mColumnMap.put("vd.nombre", "vd.nombre as emp_destino_nombre");
			mColumnMap.put("vd.departamento", "vd.departamento as emp_destino_departamento");
	     	mColumnMap.put("ac.cliente_", "ac.cliente_ as cliente_");
	     	mColumnMap.put("ac.subcuenta_", "ac.subcuenta_ as subcuenta_");
	    	mColumnMap.put("c.cliente_", "c.cliente_ as c_cliente_");
	    	mColumnMap.put("c.nombre", "c.nombre as cliente_nombre");
	    	mColumnMap.put("c.nomcomercial", "c.nomcomercial as cliente_nombre_comercial");
	    	mColumnMap.put("c.ruta_", "c.ruta_ as ruta_");
	    	mColumnMap.put("c.ordenruta", "c.ordenruta as ordenruta");
	     	mColumnMap.put("ac.posible_cliente_", "ac.posible_cliente_ as posible_cliente_");
	    	mColumnMap.put("pc.posible_cliente_", "pc.posible_cliente_ as pc_posible_cliente_");
	    	mColumnMap.put("pc.nombre", "pc.nombre as posible_cliente_nombre");
	    	mColumnMap.put("pc.nomcomercial", "pc.nomcomercial as posible_cliente_nombre_comercial");
	     	mColumnMap.put("ac.proveedor_", "ac.proveedor_ as proveedor_");
			mColumnMap.put("ac.proveedor", "ac.proveedor as proveedor");
			mColumnMap.put("ac.accion_padre_", "ac.accion_padre_ as accion_padre_");
			mColumnMap.put("ac.accion_periodica_", "ac.accion_periodica_ as accion_periodica_");
			mColumnMap.put("ac.accion_periodica_resumen", "ac.accion_periodica_resumen as accion_periodica_resumen");
			mColumnMap.put("ac.asunto", "ac.asunto as asunto");
			mColumnMap.put("ac.descripcion", "ac.descripcion as descripcion");
			mColumnMap.put("ac.resultado", "ac.resultado as resultado");
			mColumnMap.put("ac.observaciones", "ac.observaciones as observaciones");
			mColumnMap.put("ac.fecha_alta", "ac.fecha_alta as fecha_alta");
			mColumnMap.put("ac.fecha_baja", "ac.fecha_baja as fecha_baja");
			mColumnMap.put("ac.fecha_prevista_ini", "ac.fecha_prevista_ini as fecha_prevista_ini");
			mColumnMap.put("ac.fecha_prevista_fin", "ac.fecha_prevista_fin as fecha_prevista_fin");
			mColumnMap.put("ac.fecha_resol", "ac.fecha_resol as fecha_resol");
			mColumnMap.put("ac.duracion_resol", "ac.duracion_resol as duracion_resol");
			mColumnMap.put("ac.medida_resol", "ac.medida_resol as medida_resol");
			mColumnMap.put("ac.gce_id", "ac.gce_id as gce_id");
			mColumnMap.put("ac.gce_sequence", "ac.gce_sequence as gce_sequence");
			mColumnMap.put("ac.gce_calendarid", "ac.gce_calendarid as gce_calendarid");
			mColumnMap.put("ac.gce_recurringid", "ac.gce_recurringid as gce_recurringid");
			mColumnMap.put("ac.validado", "ac.validado as validado");
			mColumnMap.put("ac.timeupdate", "ac.timeupdate as timeupdate");
			mColumnMap.put("ac.timeupdate_erp", "ac.timeupdate_erp as timeupdate_erp");
			mColumnMap.put("ac.modificado","ac.modificado as modificado");
			
	        return mColumnMap;
	    }
	
	 /**
	  * Crea un objeto TAccion con los datos del registro devuelto por el cursor de la
	  * base de datos
	  */
	private TAccion cursorToAccion(Cursor cursor) {

		// Full mapping. Besides reading the row, it runs further queries for each action: canal,
		// estado, client, subaccount, prospect, both vendors and, through loadAccion, the parent,
		// which maps its own parent in turn, so three ancestors cost three more full loads. All
		// steps share one try with an empty catch. The first exception stops the filling, and the
		// object is returned with the remaining fields at their TAccion defaults, so the order of
		// these lines decides what survives a bad value.
		TAccion Accion = new TAccion();

		try {
			Accion.setAccion_(cursor.getInt(cursor.getColumnIndex("accion_")));
			
			// loadCanal and loadEstado never return null; an unknown or NULL code yields an empty
			// object. That is why saveAccion can call getCanal().getCanal_() on any action built
			// here.
			Accion.setCanal(loadCanal(cursor.getString(cursor.getColumnIndex("canal_"))));
			
			Accion.setEstado(loadEstado(cursor.getString(cursor.getColumnIndex("estado_"))));
	
			//Se carga el cliente de la accion
			DSCliente dsCliente = new DSCliente();
			// A NULL cliente_ reads as 0, and loadCliente is asked for that value too.
			int cliente_ = cursor.getInt(cursor.getColumnIndex("cliente_"));
			TCliente Cliente = dsCliente.loadCliente(cliente_);
			// Three outcomes. If the client is found, it is used as is. If it is missing but the
			// id is positive, a placeholder keeps the id and shows the marker name: cliente_ 120
			// absent locally gives id 120 named (CLIENTE NO CARGADO). If the id is 0 or negative,
			// an empty TCliente is stored, so getCliente() is never null.
			if (Cliente == null && cliente_ > 0){
				//Si cliente_ es mayor que 0 pero el cliente no esta cargado se marca como no cargado
				Cliente = new TCliente();
				Cliente.setCliente_(cliente_);
				Cliente.setNombre("(CLIENTE NO CARGADO) ");
				Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
			}else if (Cliente == null){
				Cliente = new TCliente();
			}
			Accion.setCliente(Cliente);

			//Se carga la subcuenta
			String sSubcuenta_ = cursor.getString(cursor.getColumnIndex("subcuenta_"));
			// getInt reads NULL as 0, so the text value is checked first to tell a missing
			// subaccount from subaccount 0. The lookup uses this row's cliente_, and the
			// subaccount is set only when it is found and its number is above 0. In every other
			// case the action keeps the subaccount it started with.
			if (sSubcuenta_ != null){
				int subcuenta_ = cursor.getInt(cursor.getColumnIndex("subcuenta_"));
				DSSubcuenta dsSubcuenta = new DSSubcuenta();
				TSubcuenta Subcuenta = dsSubcuenta.loadSubcuenta(cliente_, subcuenta_);
				if (Subcuenta != null && subcuenta_ > 0){
					Accion.setSubcuenta(Subcuenta);
				}
			}
			
			//Se carga el posible cliente de la accion
			DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
			int posible_cliente_ = cursor.getInt(cursor.getColumnIndex("posible_cliente_"));
			TPosibleCliente PosibleCliente = dsPosibleCliente.loadPosibleCliente(posible_cliente_);
			// Same three outcomes as for the client: the stored prospect; a placeholder with the
			// id and marker name for a positive id not stored locally; or an empty TPosibleCliente
			// for 0 or a negative id.
			if (PosibleCliente == null && posible_cliente_ > 0){
				//Si posible_cliente_ es mayor que 0 pero el posible cliente no esta cargado se marca como no cargado
				PosibleCliente = new TPosibleCliente();
				PosibleCliente.setPosibleCliente_(posible_cliente_);
				PosibleCliente.setNombre("(POSIBLE CLIENTE NO CARGADO) ");
				PosibleCliente.setNomcomercial("(POSIBLE CLIENTE NO CARGADO) ");
			}else if (PosibleCliente == null){
				PosibleCliente = new TPosibleCliente();
			}
			Accion.setPosibleCliente(PosibleCliente);
			
			//Se cargan los vendedores de la accion
			DSVendedor dsVendedor = new DSVendedor();
			// Vendor codes are text, and each vendor is looked up separately through the same
			// DSVendedor. A code with no vendor gets whatever loadVendedor returns for it.
			Accion.setEmpleadoOrigen(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("empleado_origen_"))));
			Accion.setEmpleadoDestino(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("empleado_destino_"))));
			
			//Se carga el proveedor de la accion
			Accion.setProveedor_(cursor.getInt(cursor.getColumnIndex("proveedor_")));
			Accion.setProveedor(cursor.getString(cursor.getColumnIndex("proveedor")));			
			// setTipoTercero takes no argument and is called only after the client, prospect and
			// both provider setters, both here and in cursorToAccionLigero.
			Accion.setTipoTercero();
			
			//Se carga la accion padre de la accion
			Accion.setAccionPadre(loadAccion(cursor.getInt(cursor.getColumnIndex("accion_padre_"))));
			
			Accion.setAccionPeriodica_(cursor.getInt(cursor.getColumnIndex("accion_periodica_")));
			Accion.setAccionPediodicaResumen(cursor.getString(cursor.getColumnIndex("accion_periodica_resumen")));
			Accion.setAsunto(cursor.getString(cursor.getColumnIndex("asunto")));
		    Accion.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
			Accion.setResultado(cursor.getString(cursor.getColumnIndex("resultado")));
			Accion.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
			
			// Each date column is parsed with ERPMobile.SQLiteDateFormat, the same format
			// saveAccion and updateAccion write with. A NULL or differently formatted value throws
			// and ends the mapping at this line.
			Accion.setFecha_alta(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_alta"))));
			Accion.setFecha_baja(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_baja"))));
			Accion.setFecha_prevista_ini(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_prevista_ini"))));
			Accion.setFecha_prevista_fin(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_prevista_fin"))));
			Accion.setFecha_resol(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_resol"))));
			Accion.setDuracion_resol(cursor.getInt(cursor.getColumnIndex("duracion_resol")));
			Accion.setMedida_resol(cursor.getString(cursor.getColumnIndex("medida_resol")));
			
			// The gce_ fields hold the identifiers of the linked event in the Android calendar
			// provider; deleteAccion parses gce_id as a long event id.
			Accion.setGce_id(cursor.getString(cursor.getColumnIndex("gce_id")));
			Accion.setGce_sequence(cursor.getInt(cursor.getColumnIndex("gce_sequence")));
			Accion.setGce_calendarid(cursor.getString(cursor.getColumnIndex("gce_calendarid")));
			Accion.setGce_recurringid(cursor.getString(cursor.getColumnIndex("gce_recurringid")));
			// validado is written from a boolean, which SQLite stores as 1 or 0, so only the text
			// 1 counts as validated. A NULL value throws here and stops the mapping before the
			// timestamps are read.
			Accion.setValidado(cursor.getString(cursor.getColumnIndex("validado")).equals("1"));
			
	        //Evitar error formato de fecha
	        Date dFechaBlanco = ERPMobile.FECHA_BLANCO;
	        
			// The two timestamps each have their own try, so an unreadable value falls back to
			// ERPMobile.FECHA_BLANCO instead of aborting. They must be set because
			// saveAccionCompleta compares timeupdate when deciding whether a server copy replaces
			// a local edit.
			try{
				Accion.setTimeupdate(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate"))));
			}catch(Exception ex){
				Accion.setTimeupdate(dFechaBlanco);
			}
			
			try{
				Accion.setTimeupdateERP(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate_erp"))));
			}catch(Exception ex){					
				Accion.setTimeupdateERP(dFechaBlanco);
			}

			// modificado is 0 when the row matches the server, 1 for an action created locally and
			// 2 for one edited locally, as ExportarAccion reads it. loadAccionesAExportar selects
			// rows where it is above 0.
			Accion.setModificada(cursor.getInt(cursor.getColumnIndex("modificado")));
			
		} catch (Exception e) {
		}					
		
		return Accion;
	  }
	
	/**
	 * Light mapping from the joined query. It runs no further queries: client, prospect, vendors,
	 * route and parent are stub objects holding only what the join returned, which keeps list
	 * loading to one query. Unlike cursorToAccion, the timestamps have no fallback. A bad
	 * timeupdate ends the mapping in the same empty catch and leaves the later fields at their
	 * defaults.
	 */
	private TAccion cursorToAccionLigero(Cursor cursor){
		TAccion Accion = new TAccion();
		try{
			Accion.setAccion_(cursor.getInt(cursor.getColumnIndex("accion_")));
			Accion.setCanal(
					loadCanal(
					cursor.getString(
					cursor.getColumnIndex("canal_"))));
			Accion.setEstado(
					loadEstado(
					cursor.getString(
					cursor.getColumnIndex("estado_"))));
			//Se carga el cliente
			TCliente Cliente = new TCliente();
			Cliente.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
			// c_cliente_ comes from the joined cliente row, so it is NULL when the action's
			// cliente_ has no local client. In that case the marker name is set and no route is
			// attached. When the client is found, the route is a TRuta holding only its code.
			if (StrUtils.toString(cursor.getString(cursor.getColumnIndex("c_cliente_")),"").isEmpty()){
				Cliente.setNombre("(CLIENTE NO CARGADO) ");
				Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
			}else{
				Cliente.setNombre(cursor.getString(cursor.getColumnIndex("cliente_nombre")));
				Cliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("cliente_nombre_comercial")));
				TRuta Ruta = new TRuta();
				Ruta.setRuta_(cursor.getString(cursor.getColumnIndex("ruta_")));
				Cliente.setRuta(Ruta);
				Cliente.setOrdenruta(cursor.getString(cursor.getColumnIndex("ordenruta")));
			}
			Accion.setCliente(Cliente);
			//Se carga la subcuenta
			String sSubcuenta_ = cursor.getString(cursor.getColumnIndex("subcuenta_"));
			if (sSubcuenta_ != null){
				// Writes into the subaccount object the action already holds instead of creating
				// one, so this depends on getSubcuenta() returning a non-null default. Only the
				// number is filled.
				Accion.getSubcuenta().setNumero_(cursor.getInt(cursor.getColumnIndex("subcuenta_")));
			}
			//Se carga el posible cliente
			TPosibleCliente PosibleCliente = new TPosibleCliente();
			PosibleCliente.setPosibleCliente_(cursor.getInt(cursor.getColumnIndex("posible_cliente_")));
			// Same test as for the client, using the joined pc_posible_cliente_ key; only the name
			// and trade name are copied.
			if (StrUtils.toString(cursor.getString(cursor.getColumnIndex("pc_posible_cliente_")),"").isEmpty()){
				PosibleCliente.setNombre("(POSIBLE CLIENTE NO CARGADO) ");
				PosibleCliente.setNomcomercial("(POSIBLE CLIENTE NO CARGADO) ");
			}else{
				PosibleCliente.setNombre(cursor.getString(cursor.getColumnIndex("posible_cliente_nombre")));
				PosibleCliente.setNomcomercial(cursor.getString(cursor.getColumnIndex("posible_cliente_nombre_comercial")));
			}
			Accion.setPosibleCliente(PosibleCliente);
			//Se carga el proveedor de la accion
			Accion.setProveedor_(cursor.getInt(cursor.getColumnIndex("proveedor_")));
			Accion.setProveedor(cursor.getString(cursor.getColumnIndex("proveedor")));			
			Accion.setTipoTercero();
			//Se cargan los vendedores de la accion
			TVendedor EmpOrigen = new TVendedor();
			// Vendors are stubs with the code and name from the vo and vd joins. A code with no
			// vendor row gets a NULL name.
			EmpOrigen.setVendedor_(cursor.getString(cursor.getColumnIndex("empleado_origen_")));
			EmpOrigen.setNombre(cursor.getString(cursor.getColumnIndex("emp_origen_nombre")));
			Accion.setEmpleadoOrigen(EmpOrigen);
			TVendedor EmpDestino = new TVendedor();
			EmpDestino.setVendedor_(cursor.getString(cursor.getColumnIndex("empleado_destino_")));
			EmpDestino.setNombre(cursor.getString(cursor.getColumnIndex("emp_destino_nombre")));
			// A NULL destination department is replaced with an empty string because
			// loadAccionesLigero calls getDepartamento().equals(...) in its access check.
			if (StrUtils.toString(cursor.getString(cursor.getColumnIndex("emp_destino_departamento")),"").isEmpty()){
				EmpDestino.setDepartamento("");
			}else{
				EmpDestino.setDepartamento(cursor.getString(cursor.getColumnIndex("emp_destino_departamento")));
			}
			Accion.setEmpleadoDestino(EmpDestino);
			// The parent is a stub holding only its id, with 0 meaning no parent. Callers that
			// need the parent's fields must call loadAccion with that id.
			TAccion AccionPadre = new TAccion();
			AccionPadre.setAccion_(cursor.getInt(cursor.getColumnIndex("accion_padre_")));
			Accion.setAccionPadre(AccionPadre);
			Accion.setAccionPeriodica_(cursor.getInt(cursor.getColumnIndex("accion_periodica_")));
			Accion.setAccionPediodicaResumen(cursor.getString(cursor.getColumnIndex("accion_periodica_resumen")));
			Accion.setAsunto(cursor.getString(cursor.getColumnIndex("asunto")));
		    Accion.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
			Accion.setResultado(cursor.getString(cursor.getColumnIndex("resultado")));
			Accion.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
			Accion.setFecha_alta(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_alta"))));
			Accion.setFecha_baja(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_baja"))));
			Accion.setFecha_prevista_ini(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_prevista_ini"))));
			Accion.setFecha_prevista_fin(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_prevista_fin"))));
			Accion.setFecha_resol(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_resol"))));
			Accion.setDuracion_resol(cursor.getInt(cursor.getColumnIndex("duracion_resol")));
			Accion.setMedida_resol(cursor.getString(cursor.getColumnIndex("medida_resol")));
			Accion.setGce_id(cursor.getString(cursor.getColumnIndex("gce_id")));
			Accion.setGce_sequence(cursor.getInt(cursor.getColumnIndex("gce_sequence")));
			Accion.setGce_calendarid(cursor.getString(cursor.getColumnIndex("gce_calendarid")));
			Accion.setGce_recurringid(cursor.getString(cursor.getColumnIndex("gce_recurringid")));
			Accion.setValidado(cursor.getString(cursor.getColumnIndex("validado")).equals("1"));
			// Parsed without the FECHA_BLANCO fallback used in cursorToAccion.
			Accion.setTimeupdate(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate"))));
			Accion.setTimeupdateERP(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("timeupdate_erp"))));
			Accion.setModificada(cursor.getInt(cursor.getColumnIndex("modificado")));
			
		} catch (Exception e) {
		}
		
		return Accion;
	}
	
	/**
	 * Inserts one new row with every column, including accion_, which the caller must supply: a
	 * negative id from nuevoIdAccion for a local action, or the server id on import. insertOrThrow
	 * turns a constraint failure into an exception. A null canal, estado, vendor, client,
	 * subaccount, prospect or date reached through the getters also throws. Each case shows a
	 * toast and returns false. A null parent is stored as accion_padre_ 0.
	 */
	public boolean saveAccion(TAccion Accion){
		boolean guardado = true;
		try{
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("accion_",Accion.getAccion_());
			nuevoRegistro.put("canal_",Accion.getCanal().getCanal_());
			nuevoRegistro.put("estado_",Accion.getEstado().getEstado_());
			nuevoRegistro.put("empleado_origen_",Accion.getEmpleadoOrigen().getVendedor_());			
			nuevoRegistro.put("empleado_destino_",Accion.getEmpleadoDestino().getVendedor_());			
			nuevoRegistro.put("cliente_",Accion.getCliente().getCliente_());
			nuevoRegistro.put("subcuenta_",Accion.getSubcuenta().getNumero_());
			nuevoRegistro.put("posible_cliente_",Accion.getPosibleCliente().getPosibleCliente_());
			nuevoRegistro.put("proveedor_",Accion.getProveedor_());
			nuevoRegistro.put("proveedor",Accion.getProveedor());
			// 0 is the no-parent value that getPadreId returns and that the stub parent in
			// cursorToAccionLigero carries.
			int accion_padre_ = 0;
			if (Accion.getAccionPadre() != null){
				accion_padre_ = Accion.getAccionPadre().getAccion_();
			}
			nuevoRegistro.put("accion_padre_",accion_padre_);
			nuevoRegistro.put("accion_periodica_",Accion.getAccionPeriodica_());
			nuevoRegistro.put("accion_periodica_resumen",Accion.getAccionPediodicaResumen());
			nuevoRegistro.put("asunto",Accion.getAsunto());
			nuevoRegistro.put("descripcion",Accion.getDescripcion());
			nuevoRegistro.put("resultado",Accion.getResultado());
			nuevoRegistro.put("observaciones",Accion.getObservaciones());
			nuevoRegistro.put("fecha_alta",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_alta()));
			nuevoRegistro.put("fecha_baja",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_baja()));
			nuevoRegistro.put("fecha_prevista_ini",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_prevista_ini()));
			nuevoRegistro.put("fecha_prevista_fin",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_prevista_fin()));
			nuevoRegistro.put("fecha_resol",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_resol()));
			nuevoRegistro.put("duracion_resol",Accion.getDuracion_resol());
			nuevoRegistro.put("medida_resol",Accion.getMedida_resol());
			nuevoRegistro.put("gce_id",Accion.getGce_id());	//ID evento Google Calendar Events
			nuevoRegistro.put("gce_sequence",Accion.getGce_sequence());
			nuevoRegistro.put("gce_calendarid",Accion.getGce_calendarid());
			nuevoRegistro.put("gce_recurringid",Accion.getGce_recurringid());
			// The boolean is stored as 1 or 0, which both mappers compare with the text 1.
			nuevoRegistro.put("validado",Accion.isValidado());
			nuevoRegistro.put("timeupdate",ERPMobile.SQLiteDateFormat.format(Accion.getTimeupdate()));
			nuevoRegistro.put("timeupdate_erp",ERPMobile.SQLiteDateFormat.format(Accion.getTimeupdateERP()));
			nuevoRegistro.put("modificado",Accion.getModificada());
			
			String table = "accion";
			database.insertOrThrow(table, 
					null, 
					nuevoRegistro);
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error guardando accion: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Rewrites every column except accion_ for the row with this id. The row count from update is
	 * not checked, so an id that is not stored still returns true. The null getters and dates that
	 * make saveAccion fail make this return false too.
	 */
	public boolean updateAccion(TAccion Accion){
		boolean update = true;
		try{
			ContentValues updateReg = new ContentValues();
			updateReg.put("canal_",Accion.getCanal().getCanal_());
			updateReg.put("estado_",Accion.getEstado().getEstado_());
			updateReg.put("empleado_origen_",Accion.getEmpleadoOrigen().getVendedor_());
			updateReg.put("empleado_destino_",Accion.getEmpleadoDestino().getVendedor_());
			updateReg.put("cliente_",Accion.getCliente().getCliente_());			
			updateReg.put("subcuenta_",Accion.getSubcuenta().getNumero_());
			updateReg.put("posible_cliente_",Accion.getPosibleCliente().getPosibleCliente_());
			updateReg.put("proveedor_",Accion.getProveedor_());
			updateReg.put("proveedor",Accion.getProveedor());
			int accion_padre_ = 0;
			if (Accion.getAccionPadre() != null){
				accion_padre_= Accion.getAccionPadre().getAccion_();
			}
			updateReg.put("accion_padre_",accion_padre_);
			updateReg.put("accion_periodica_",Accion.getAccionPeriodica_());
			updateReg.put("accion_periodica_resumen",Accion.getAccionPediodicaResumen());
			updateReg.put("asunto",Accion.getAsunto());
			updateReg.put("descripcion",Accion.getDescripcion());
			updateReg.put("resultado",Accion.getResultado());
			updateReg.put("observaciones",Accion.getObservaciones());
			updateReg.put("fecha_alta",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_alta()));
			updateReg.put("fecha_baja",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_baja()));
			updateReg.put("fecha_prevista_ini",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_prevista_ini()));
			updateReg.put("fecha_prevista_fin",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_prevista_fin()));
			updateReg.put("fecha_resol",ERPMobile.SQLiteDateFormat.format(Accion.getFecha_resol()));
			updateReg.put("duracion_resol",Accion.getDuracion_resol());
			updateReg.put("medida_resol",Accion.getMedida_resol());
			updateReg.put("gce_id",Accion.getGce_id());
			updateReg.put("gce_sequence",Accion.getGce_sequence());
			updateReg.put("gce_calendarid",Accion.getGce_calendarid());
			updateReg.put("gce_recurringid",Accion.getGce_recurringid());
			updateReg.put("validado",Accion.isValidado());
			updateReg.put("timeupdate",ERPMobile.SQLiteDateFormat.format(Accion.getTimeupdate()));
			updateReg.put("timeupdate_erp",ERPMobile.SQLiteDateFormat.format(Accion.getTimeupdateERP()));
			updateReg.put("modificado",Accion.getModificada());			
			
			String table = "accion";
			// The id is an int, so the built WHERE is always a plain numeric comparison.
			String where = "accion_ = " + String.valueOf(Accion.getAccion_());
			database.update(table, 
					updateReg, 
					where,
					null);
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error guardando accion: " + e.getMessage());
			update = false;
		}
		return update;
	}
	
	/**
	 * Borrado de acciones: solo se eliminan las acciones modificadas localmente (modificado > 0).
	 * Si gce_id no esta vacio se elimina el evento del calendario de Android, se borran los documentos
	 * asociados (docs_crm), se pone a 0 el accion_padre_ de las acciones hijas y se borra la accion.
	 */
	public boolean deleteAccion(int accion_) {
		// When the id is not stored, loadAccion returns null, getModificada throws, and the method
		// returns false with a toast. Actions with modificado 0 are left untouched and still
		// return true. Each of the four steps has its own try, so a failure in one is only logged,
		// the later steps still run, and the result stays true.
		boolean eliminada = true;
		try {
			// Recuperamos la accion
			TAccion Accion = loadAccion(accion_);
			if (Accion.getModificada() > 0){
				// Se elimina el evento del calendario
				try{
					// A null gce_id throws here and is logged by this step's catch; an empty one
					// skips the calendar. Long.parseLong needs a numeric event id. The id is
					// appended to CalendarContract.Events.CONTENT_URI and deleted through the
					// content resolver, which needs the calendar write permission.
					if (!Accion.getGce_id().isEmpty()){
						ContentResolver cr = ERPMobile.context.getContentResolver();
						ContentValues values = new ContentValues();
						Uri deleteUri = null;
						deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(Accion.getGce_id()));
						int rows = cr.delete(deleteUri, null, null);
					}
				}catch(Exception ex){
					Log.e("ERPMobile",ex.getMessage());
				}
				//Borrado de documentos relacionados con la accion
				try{
					// Linked document rows are removed before the action, so none are left
					// pointing at a deleted id.
					String where = "accion_ = " + String.valueOf(accion_);
					String table = "docs_crm";
					database.delete(table,where,null);
				}catch(Exception ex){
					Log.e("ERPMobile",ex.getMessage());
				}
				//Se quita esta accion como padre de sus acciones hijas
				try{
					// Children are detached by setting accion_padre_ to 0, not deleted, so they
					// remain as top-level actions.
					ContentValues updateReg = new ContentValues();
					updateReg.put("accion_padre_",0);
					String table = "accion";
					String where = "accion_padre_ = " + String.valueOf(accion_);
					database.update(table, 
							updateReg, 
							where,
							null);
				}catch(Exception ex){
					Log.e("ERPMobile",ex.getMessage());
				}
				//Borrado de la accion
				try{
					// The row itself goes last, after its links and children have been cleared.
					String where = "accion_ = " + String.valueOf(accion_);
					String table = "accion";
					database.delete(table,where,null);
				}catch(Exception ex){
					Log.e("ERPMobile",ex.getMessage());
				}
				
			}
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error eliminando documento: " + e.getMessage());
			eliminada = false;
		}
		return eliminada;
	}

	 /**
	  * Returns the fully mapped action, or null when no row has this id or the query fails.
	  * saveAccionCompleta calls it only after existeAccion returned true, while deleteAccion and
	  * putArbolAccionesToERP use the result directly.
	  */
	 public TAccion loadAccion(int accion_) {
		 TAccion Accion = new TAccion();	
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapAccion();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 String table = "accion"; 
			 queryBuilder.setTables(table);
			 queryBuilder.appendWhere("accion_ = " + accion_);		 
			 queryBuilder.setProjectionMap(mColumnMap);
			 cursor = queryBuilder.query(database, 
					 null, 
					 null, 
					 null, 
					 null, 
					 null,
					 null);			 
			 // moveToFirst returns false for an empty result, which is how a missing id becomes
			 // null.
			 if (cursor.moveToFirst()) {
				 Accion = cursorToAccion(cursor);
			 }else{
				 Accion = null;
			 }
			 // Make sure to close the cursor
			 cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadAccion", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadAccion: " + e.getMessage());
			 Accion = null;
		 }
		 
		 return Accion;
	 }
	 
	 /**
	  * Builds display strings for one action from the joined query. It returns an empty map when
	  * the id is not stored and null on any failure. The client and prospect names come from a
	  * full reload only when the join found that row, so a missing one costs no extra query.
	  */
	 public HashMap<String, String> loadAccionLigero(int accion_) {
		 HashMap<String, String> AccionLigero = new HashMap<String, String>();
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapAccionLigero();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 queryBuilder.setTables("accion ac " +
			 		"left join cliente c on c.cliente_=ac.cliente_ " +
			 		"left join posible_cliente pc on pc.posible_cliente_=ac.posible_cliente_ " +			 		
			 		"left join vendedor vo on ac.empleado_origen_ = vo.vendedor_ " +
			 		"left join vendedor vd on ac.empleado_destino_ = vd.vendedor_ ");
			 queryBuilder.appendWhere("ac.accion_ = " + accion_);
			 queryBuilder.setProjectionMap(mColumnMap);
			 cursor = queryBuilder.query(database, null, null, null, null, null, null);			 
			 if (cursor.moveToFirst()) {
				 AccionLigero.put("KEY_ACCION", String.valueOf(cursor.getInt(cursor.getColumnIndex("accion_"))));
				 // The label marks unsent changes. With modificado 1 and accion_ -5 it is (5-N),
				 // since local ids are negative and are flipped for display. With modificado 2 and
				 // accion_ 123 it is (123-M). With modificado 0 and 123 it is (123).
				 String sAccion = "(";
				 int iAccion = cursor.getInt(cursor.getColumnIndex("accion_"));
				 int iModificada = cursor.getInt(cursor.getColumnIndex("modificado"));
				 if (iModificada == 1){
					 sAccion += String.valueOf(iAccion * -1) + "-N)";
				 }else if (iModificada == 2){
					 sAccion += String.valueOf(iAccion) + "-M)";
				 }else{
					 sAccion += String.valueOf(iAccion) + ")";
				 }
				 AccionLigero.put("KEY_STRING_ACCION", sAccion);
				 AccionLigero.put("KEY_CANAL", cursor.getString(cursor.getColumnIndex("canal_")));
				 // loadEstado never returns null, so an unknown state still produces entries, with
				 // its default code and colour.
				 TEstadoCRM Estado = loadEstado(cursor.getString(cursor.getColumnIndex("estado_")));
				 AccionLigero.put("KEY_ESTADO", Estado.getEstado_());
				 AccionLigero.put("KEY_ESTADO_COLOR", String.valueOf(Estado.getColor()));
				 TCliente Cliente = new TCliente();
				 Cliente.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
				 AccionLigero.put("KEY_CLIENTE", String.valueOf(Cliente.getCliente_()));
				 // A NULL joined key means there is no local client. Otherwise loadCliente is
				 // called for getNombreAMostrar; if it returns null, that call throws and the
				 // whole result becomes null.
				 if (StrUtils.toString(cursor.getString(cursor.getColumnIndex("c_cliente_")),"").isEmpty()){
					 AccionLigero.put("KEY_CLIENTE_NOMBRE","(CLIENTE NO CARGADO) ");
				 }else{
					 DSCliente dsCliente = new DSCliente();
					 Cliente = dsCliente.loadCliente(Cliente.getCliente_());
					 AccionLigero.put("KEY_CLIENTE_NOMBRE", String.valueOf(Cliente.getNombreAMostrar()));
				 }
				 // getInt reads NULL as 0, so a missing subaccount appears here as 0.
				 AccionLigero.put("KEY_SUBCUENTA", String.valueOf(cursor.getInt(cursor.getColumnIndex("subcuenta_"))));
				 TPosibleCliente PosibleCliente = new TPosibleCliente();
				 PosibleCliente.setPosibleCliente_(cursor.getInt(cursor.getColumnIndex("posible_cliente_")));
				 AccionLigero.put("KEY_POSIBLE_CLIENTE", String.valueOf(PosibleCliente.getPosibleCliente_()));
				 if (StrUtils.toString(cursor.getString(cursor.getColumnIndex("pc_posible_cliente_")),"").isEmpty()){
					 AccionLigero.put("KEY_POSIBLE_CLIENTE_NOMBRE","(POSIBLE CLIENTE NO CARGADO) ");
				 }else{
					 DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
					 PosibleCliente = dsPosibleCliente.loadPosibleCliente(PosibleCliente.getPosibleCliente_());
					 AccionLigero.put("KEY_POSIBLE_CLIENTE_NOMBRE", PosibleCliente.getNombreAMostrar());
				 }
				 // Vendor codes, department and dates are copied as stored text;
				 // fecha_prevista_ini keeps the SQLiteDateFormat form, not the display format.
				 AccionLigero.put("KEY_EMP_ORIGEN", cursor.getString(cursor.getColumnIndex("empleado_origen_")));
				 AccionLigero.put("KEY_EMP_DESTINO", cursor.getString(cursor.getColumnIndex("empleado_destino_")));
				 AccionLigero.put("KEY_EMP_DESTINO_DEP", cursor.getString(cursor.getColumnIndex("emp_destino_departamento")));
				 AccionLigero.put("KEY_PROVEEDOR", String.valueOf(cursor.getInt(cursor.getColumnIndex("proveedor_"))));
				 AccionLigero.put("KEY_PROVEEDOR_NOMBRE", cursor.getString(cursor.getColumnIndex("proveedor")));
				 AccionLigero.put("KEY_FECHAINI", cursor.getString(cursor.getColumnIndex("fecha_prevista_ini")));
				 AccionLigero.put("KEY_ASUNTO", cursor.getString(cursor.getColumnIndex("asunto")));
				 AccionLigero.put("KEY_DESCRIPCION", cursor.getString(cursor.getColumnIndex("descripcion")));
				 AccionLigero.put("KEY_RESULTADO", cursor.getString(cursor.getColumnIndex("resultado")));
			 }
			 // Make sure to close the cursor
			 cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadAccionLigero", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadAccionLigero: " + e.getMessage());
			 AccionLigero = null;
		 }
		 
		 return AccionLigero;
	 }
	
	/**
	 * Returns accion_padre_ for the given id, or 0 when the row is missing, has no parent, or the
	 * query fails. The result cannot tell these three cases apart.
	 */
	public int getPadreId(int accion_){
		int padre_ = 0;
	    Cursor cursor;
	    HashMap<String, String> mColumnMap = new HashMap<String, String>();
	    try {
			mColumnMap.put("accion_padre_", "accion_padre_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " accion ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("accion_ = " + accion_);
	        queryBuilder.setProjectionMap(mColumnMap);
	        cursor = queryBuilder.query(database, 
	                null, 
	                null, 
	                null, 
	                null, 
	                null,
	                null);			 
	        if (cursor.moveToFirst()) {
	        	padre_ = cursor.getInt(cursor.getColumnIndex("accion_padre_"));
	        }
	        // Make sure to close the cursor
	        cursor.close();
	    } catch (Exception e) {
	    	ERPMobile.mostrarToastDesdeThread("Error buscando padre de acción: " + e.getMessage());
		}
	    return padre_;
	}
	
	/**
	 * Only checks that a row exists. A query error shows a toast and also returns false, so
	 * saveAccionCompleta then tries an insert.
	 */
	public boolean existeAccion(int accion_){
		boolean existe = false;
	    Cursor cursor;
	    HashMap<String, String> mColumnMap = new HashMap<String, String>();
	    try {
			mColumnMap.put("accion_", "accion_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " accion ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("accion_ = " + accion_);
	        queryBuilder.setProjectionMap(mColumnMap);
	        cursor = queryBuilder.query(database, 
	                null, 
	                null, 
	                null, 
	                null, 
	                null,
	                null);			 
	        if (cursor.moveToFirst()) {
	        	existe = true;
	        }
	        // Make sure to close the cursor
	        cursor.close();
	    } catch (Exception e) {
	    	ERPMobile.mostrarToastDesdeThread("Error comprobando existencia de acción: " + e.getMessage());
	    	existe = false;
		}
	    return existe;
	}
	
	//Asocia un documento a una accion
	public boolean saveDocAsociado(int iAccion_, int iTipo_, int iSerie_, int iNumero_){
		// Creates one docs_crm link unless it already exists, so repeated imports do not duplicate
		// links. The guard uses the same missing-value markers as saveAccionCompleta: 0 for the
		// action and -1 for type, series or number. When the guard fails, nothing is written and
		// true is still returned. An insert failure is logged and returns false.
		boolean guardado = true;
		ContentValues documentoAsociado = new ContentValues();
		if (iAccion_ != 0 && iTipo_ != -1 && iSerie_ != -1 && iNumero_ != -1){
			try {
				//Comprobamos que no exista ya el documento asociado a la accion
				if (!existeDocAsociado(iAccion_,iTipo_,iSerie_,iNumero_)){
					// Insert a new document into the database
					documentoAsociado.put("accion_", iAccion_);
					documentoAsociado.put("tipo_", iTipo_);
					documentoAsociado.put("serie_", iSerie_);
					documentoAsociado.put("numero_", iNumero_);
					String table = "docs_crm";
					database.insertOrThrow(table, 
							null, 
							documentoAsociado);
				}
			} catch (Exception e) {
				Log.e("ERPMobile", e.getMessage());
				guardado = false;
			}
		}
		return guardado;
	}
	
	//Elimina la asociación entre una acción y un documento
	public boolean deleteDocAsociado(int iAccion_, int iTipo_, int iSerie_, int iNumero_){
		// Removes one link. The guard is stricter than saveDocAsociado's: type, series and number
		// must all be above 0. A link stored with series 0 is therefore never removed here, and
		// the call still returns true. All four values are ints, so the built statement contains
		// only numbers.
		boolean borrado = true;
		if (iAccion_ != 0 && iTipo_ > 0 && iSerie_ > 0 && iNumero_ > 0){
			try {
				String query = " DELETE FROM docs_crm " +
						"WHERE " +
						" accion_ = " + String.valueOf(iAccion_) + 
						" and tipo_ = " + String.valueOf(iTipo_) + 
						" and serie_ = " + String.valueOf(iSerie_) + 
						" and numero_ = " + String.valueOf(iNumero_) + ";";
				database.execSQL(query);
			} catch (Exception e) {
				Log.e("ERPMobile", e.getMessage());
				borrado = false;
			}
		}
		return borrado;
	}
	
	/**
	 * True when a link with all four values exists. A query error shows a toast and returns false.
	 */
	public boolean existeDocAsociado(int iAccion_, int iTipo_, int iSerie_, int iNumero_){
		boolean existe = false;
	    Cursor cursor;
	    HashMap<String, String> mColumnMap = new HashMap<String, String>();
	    try {
			mColumnMap.put("accion_", "accion_");
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("numero_", "numero_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " docs_crm ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("accion_ = " + String.valueOf(iAccion_) + 
	        		" and tipo_ = " + String.valueOf(iTipo_) + 
	        		" and serie_ = " + String.valueOf(iSerie_) + 
	        		" and numero_ = " + String.valueOf(iNumero_));
	        queryBuilder.setProjectionMap(mColumnMap);
	        cursor = queryBuilder.query(database, 
	                null, 
	                null, 
	                null, 
	                null, 
	                null,
	                null);			 
	        if (cursor.moveToFirst()) {
	        	existe = true;
	        }
	        // Make sure to close the cursor
	        cursor.close();
	    } catch (Exception e) {
	    	ERPMobile.mostrarToastDesdeThread("Error comprobando existencia de documento asociado: " + e.getMessage());
	    	existe = false;
		}
	    return existe;
	}
	
	//Indica si la acción tiene documentos asociados de tipo 80, 81 u 82
	public boolean tieneDocsAsociadosSinTransmitir(int iAccion_){
	    // True when the action has any link of type 80, 81 or 82. The left join to documento
	    // matches on type, series and number, or on serie_fac and documento_fac for types 11 and
	    // 82. The WHERE tests only the action and dc.tipo_, so a link counts whether or not a
	    // documento row matched. A query error also returns true, so callers treat a failure as
	    // pending documents.
	    Cursor cursor;
	    boolean docsPendientes = false;
	    HashMap<String, String> mColumnMap = new HashMap<String, String>();
	    try {
	    	mColumnMap.put("accion_", "accion_");
	    	mColumnMap.put("dc.tipo_", "dc.tipo_ as tipo_");
			mColumnMap.put("dc.serie_", "dc.serie_ as serie_");
			mColumnMap.put("numero_", "numero_");
	    	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = "docs_crm dc " +
					"left join documento d  " +
					"on (dc.tipo_ = d.tipo_ and dc.serie_ = d.serie_ and dc.numero_ = d.documento_) " +
					" or ((dc.tipo_ = 11 or dc.tipo_ = 82) and dc.serie_ = d.serie_fac and dc.numero_ = d.documento_fac)";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("accion_ = " + String.valueOf(iAccion_) + 
	        		" and (dc.tipo_ = 80 or dc.tipo_ = 81 or dc.tipo_ = 82)");
	        queryBuilder.setProjectionMap(mColumnMap);
	        cursor = queryBuilder.query(database, 
	                null, 
	                null, 
	                null, 
	                null, 
	                null,
	                null);
	        if (cursor.moveToFirst()) {
	        	docsPendientes = true;
	        }
	        cursor.close();
	    } catch (Exception e) {
	    	Log.e("ERPMobile", e.getMessage());
	    	docsPendientes = true;
		}
	    return docsPendientes;
	}
	
	/**
	 * Local actions get negative ids so they never clash with server ids. The query takes the
	 * lowest negative id and subtracts 1: with rows -3 and -7 the result is -8. With no negative
	 * rows, min() gives NULL, the single result row reads as 0, and the id becomes -1. A query
	 * failure also leaves -1.
	 */
	public int nuevoIdAccion(){
		 Cursor cursor;
		 int id = -1;
		 try {
			 cursor = database.rawQuery("select min(accion_) from accion where accion_<0", null);
			 if (cursor.moveToFirst()) {
				 id = cursor.getInt(0);
				 id--;
			 }
			 cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error obteniendo id de acción: " + e.getMessage());
		 }
		 return id;
	}
	
	/**
	 * Sets only validado for one action. It changes neither modificado nor timeupdate, so this
	 * change alone does not mark the action for export.
	 */
	public boolean updateValidado(int accion_, boolean validado){
		boolean update = true;
		try{
			ContentValues updateReg = new ContentValues();
			updateReg.put("validado",validado);
			String table = "accion";
			String where = "accion_ = " + accion_;
			database.update(table, 
					updateReg, 
					where,
					null);
		}catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error validando accion: " + e.getMessage());
			update = false;
		}
		return update;
	}
	
	/**
	 * Sets modificado and stamps timeupdate with the current time. In sync mode 1,
	 * saveAccionCompleta compares that stamp with the server's timeupdate, so a local edit made
	 * after the server's last change is kept on the next import.
	 */
	public boolean updateModificada(int accion_, int modificada){
		boolean update = true;
		try{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			ContentValues updateReg = new ContentValues();
			updateReg.put("modificado",modificada);
			updateReg.put("timeupdate",ERPMobile.SQLiteDateFormat.format(calendar.getTime()));
			String table = "accion";
			String where = "accion_ = " + accion_;
			database.update(table, 
					updateReg, 
					where,
					null);
		}catch(Exception e){
			Log.e("ERPMobile","Error actualizando acción campo modificado: " + e.getMessage());
			ERPMobile.mostrarToastDesdeThread("Error actualizando acción campo modificado: " + e.getMessage());
			update = false;
		}
		return update;
	}
	
	
	/**
	 * Obtenemos la lista de las acciones hijo del padre indicado.
	 */
	public ArrayList<Integer> getListaHijos(int accion_){
	    Cursor cursor;
	    // Direct children only: rows whose accion_padre_ equals the id, in no set order. The
	    // result is empty when there are none or the query fails; passing 0 lists every action
	    // without a parent.
	    ArrayList<Integer> listaHijos = new ArrayList<Integer>();
	    HashMap<String, String> mColumnMap = new HashMap<String, String>();
	    try {
			mColumnMap.put("accion_", "accion_");
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables = " accion ";
	        queryBuilder.setTables(tables);
	        queryBuilder.appendWhere("accion_padre_ = " + accion_);
	        queryBuilder.setProjectionMap(mColumnMap);
	        cursor = queryBuilder.query(database, 
	                null, 
	                null, 
	                null, 
	                null, 
	                null,
	                null);			 
	        // On an empty result moveToFirst leaves the cursor after the last row, so the loop
	        // does not run.
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	        	listaHijos.add(cursor.getInt(cursor.getColumnIndex("accion_")));
	        	cursor.moveToNext();
	        }
	        // Make sure to close the cursor
	        cursor.close();
	    } catch (Exception e) {
	    	ERPMobile.mostrarToastDesdeThread("Error obteniendo la lista de hijos: " + e.getMessage());
		}
	    return listaHijos;
	}
	
	 public ArrayList<TAccion> loadAcciones(
			 int cliente_, 
			 String canal_, 
			 String estado_, 
			 String empleado_origen_, 
			 String empleado_destino_, 
			 String fecha_ini,
			 String fecha_fin){
		 // -1 adds no prospect condition, so this overload matches any prospect.
		 return loadAcciones(cliente_,-1,canal_,estado_,empleado_origen_,empleado_destino_,fecha_ini,fecha_fin);
	 }
	 
	 /**
	  * @param cliente_
	  * @param posible_cliente_
	  * @param canal_
	  * @param estado_
	  * @param empleado_origen_
	  * @param empleado_destino_
	  * @param fecha_ini
	  * @param fecha_fin
	  * @return ArrayList<TAccion>
	  * Se cargan las acciones con múltiples condiciones de filtro
	  */
	 public ArrayList<TAccion> loadAcciones(
	 		 int cliente_, 
			 int posible_cliente_,
			 String canal_, 
			 String estado_, 
			 String empleado_origen_, 
			 String empleado_destino_, 
			 String fecha_ini,
			 String fecha_fin){
		 // Int filters use -1 for no filter and text filters use the empty string; a null text
		 // argument throws and the method returns null. Dates arrive in ERPMobile.dateFormat and
		 // are converted to SQLiteSimpleDateFormat so they compare with date(fecha_prevista_ini);
		 // both bounds are inclusive. Every row goes through cursorToAccion, so each action found
		 // runs its own set of lookup queries.
		 ArrayList<TAccion> alistAcciones = new ArrayList<TAccion>();
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapAccion();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	         String table = "accion";
			 queryBuilder.setTables(table);
			 String where = "1=1 ";
			 
			 // Numeric filters are concatenated into the text. Text filters use ? placeholders,
			 // and whereArgs must stay in the same order as the placeholders are appended.
			 if (cliente_ != -1){			 
				 where += " and cliente_ = " + cliente_;
			 }
			 if (posible_cliente_ != -1){			 
				 where += " and posible_cliente_ = " + posible_cliente_;
			 }
			 List<String> whereArgs = new ArrayList<String>();
			 if (!canal_.equals("")){
				 where += " and canal_ = ? ";
				 whereArgs.add(canal_);
			 }
			 if (!estado_.equals("")){
				 where += " and estado_ = ? ";
				 whereArgs.add(estado_);
			 }
			 if (!empleado_origen_.equals("")){
				 where += " and empleado_origen_ = ? ";
				 whereArgs.add(empleado_origen_);
			 }
			 if (!empleado_destino_.equals("")){
				 where += " and empleado_destino_ = ? ";
				 whereArgs.add(empleado_destino_);
			 }
			 // When fecha_ini and fecha_fin are the same day in display format, both become the
			 // same SQLite date text, and only actions planned for that day pass.
			 if (!fecha_ini.equals("")){
				 where += " and date(fecha_prevista_ini) >= ?";
				 whereArgs.add(ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)));
			 }
			 if (!fecha_fin.equals("")){
				 where += " and date(fecha_prevista_ini) <= ?";
				 whereArgs.add(ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)));
			 }
			 queryBuilder.appendWhere(where);
			 queryBuilder.setProjectionMap(mColumnMap);
			 // By default rows are ordered by client, then prospect, then planned start, then
			 // creation date. The boolean preference under key_ordenar_crm_fecha_prevista, false
			 // when unset, moves the planned start to the front.
			 String orderBy = "cliente_ ASC, posible_cliente_ ASC, fecha_prevista_ini ASC, fecha_alta ASC";
			 //Ordenación
			 String keyOrdenFechaPrevista = ERPMobile.context.getString(R.string.key_ordenar_crm_fecha_prevista);
			 boolean bOrdenFechaPrevista = ERPMobile.bdPrefs.getBoolean(keyOrdenFechaPrevista, false);
			 if (bOrdenFechaPrevista){
				 orderBy = "fecha_prevista_ini ASC, cliente_ ASC, posible_cliente_ ASC, fecha_alta ASC";
			 }			 
			 // appendWhere holds the whole condition with its placeholders, so the arguments are
			 // passed as selectionArgs with a null selection.
			 cursor = queryBuilder.query(database, 
					 null, 
					 null, 
					 whereArgs.toArray(new String[whereArgs.size()]), 
					 null, 
					 null,
					 orderBy);
			 cursor.moveToFirst();			
			 while (!cursor.isAfterLast()) {
		   		 TAccion Accion = new TAccion();
		   		 Accion = cursorToAccion(cursor);
		   		 alistAcciones.add(Accion);
		   		 cursor.moveToNext();
			 }
             // Make sure to close the cursor
             cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadAcciones", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadAcciones: " + e.getMessage());
			 alistAcciones = null;
		 }
		 return alistAcciones;
	 }
	 
	 /**
	  * @return ArrayList<TAccion>
	  * Se cargan todas las acciones que están modificadas para exportar
	  */
	 public ArrayList<TAccion> loadAccionesAExportar(){
		 // Selects every action with modificado above 0, meaning new or edited locally, through
		 // the joined query and the light mapper. Unlike loadAccionesLigero, no permission filter
		 // is applied, so every pending action on the device is returned. Null on any error.
		 ArrayList<TAccion> alistAcciones = new ArrayList<TAccion>();
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapAccionLigero();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 queryBuilder.setTables("accion ac " +
			 		"left join cliente c on c.cliente_=ac.cliente_ " +	
			 		"left join posible_cliente pc on pc.posible_cliente_=ac.posible_cliente_ " +	
			 		"left join vendedor vo on ac.empleado_origen_ = vo.vendedor_ " +
			 		"left join vendedor vd on ac.empleado_destino_ = vd.vendedor_ ");			 
			 queryBuilder.appendWhere("ac.modificado > 0");
			 queryBuilder.setProjectionMap(mColumnMap);			 
			 // SQLite sorts NULL first in ascending order, so actions with no local client or
			 // prospect come before the others.
			 String orderBy = "c.cliente_ ASC, pc.posible_cliente_ ASC, fecha_prevista_ini ASC, fecha_alta ASC";
			 cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			 cursor.moveToFirst();			
			 while (!cursor.isAfterLast()) {
		   		 TAccion Accion = new TAccion();
		   		 Accion = cursorToAccionLigero(cursor);
		   		 alistAcciones.add(Accion);
		   		 cursor.moveToNext();
			 }
             // Make sure to close the cursor
             cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadAccionesAExportar", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadAccionesAExportar: " + e.getMessage());
			 alistAcciones = null;
		 }
		 return alistAcciones;
	 }
	
	public ArrayList<TAccion> loadAccionesPosibleClienteLigero(
		 int posible_cliente_){
		 // The other arguments mean any client, any provider, no text filters, no route, and
		 // modificado filter 0, which adds no condition.
		 return loadAccionesLigero(-1, posible_cliente_, -1, "", "", "", "", "", "", "", 0);
	}
	 
	 public ArrayList<TAccion> loadAccionesLigero(int cliente_){
		 // iModif_ 0 adds no modificado condition. The -1 prospect and provider filters are added
		 // by the overloads further down.
		 return loadAccionesLigero(cliente_, "", "", "", "", "", "", "", 0);
	 }
	 
	 public ArrayList<TAccion> loadAccionesLigero(
			 int cliente_, 
			 String canal_, 
			 String estado_, 
			 String empleado_origen_, 
			 String empleado_destino_, 
			 String fecha_ini,
			 String fecha_fin){
		 return loadAccionesLigero(cliente_, canal_, estado_, empleado_origen_, empleado_destino_, fecha_ini, 
				 				   fecha_fin, "", 0);
	 }
	 
	 public ArrayList<TAccion> loadAccionesLigero(
			 int cliente_, 
			 String canal_, 
			 String estado_, 
			 String empleado_origen_, 
			 String empleado_destino_, 
			 String fecha_ini,
			 String fecha_fin,
	 		 String ruta_){
		 return loadAccionesLigero(cliente_, canal_, estado_, empleado_origen_, empleado_destino_, fecha_ini, 
				   				   fecha_fin, ruta_, 0);
	 }

	 public ArrayList<TAccion> loadAccionesLigero(
			 int cliente_, 
			 String canal_, 
			 String estado_, 
			 String empleado_origen_, 
			 String empleado_destino_, 
			 String fecha_ini,
			 String fecha_fin,
	 		 String ruta_,
	 		 int iModif_){
		 // Sets prospect and provider to -1, which means no filter.
		 return loadAccionesLigero(cliente_, -1, -1, canal_, estado_, empleado_origen_, empleado_destino_, fecha_ini,
				 				   fecha_fin, ruta_, iModif_);
	 }
	 
	 /**
	  * Each int filter has three forms: -1 adds nothing, -2 requires a value above 0, and any
	  * other value must match exactly. iModif_ 1 or 2 selects that modificado value, 3 selects
	  * either one, and anything else adds nothing. A route filter tests c.ruta_ from the joined
	  * client, so actions without a local client are dropped when a route is given. Rows are then
	  * filtered in Java by the current vendor's permissions, so the list can be shorter than the
	  * rows matched.
	  */
	 public ArrayList<TAccion> loadAccionesLigero(
			 int cliente_, 
			 int posible_cliente_,
	 		 int proveedor_,
			 String canal_, 
			 String estado_, 
			 String empleado_origen_, 
			 String empleado_destino_, 
			 String fecha_ini,
			 String fecha_fin,
	 		 String ruta_,
	 		 int iModif_){
		 ArrayList<TAccion> alistAcciones = new ArrayList<TAccion>();
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapAccionLigero();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 queryBuilder.setTables("accion ac " +
			 		"left join cliente c on c.cliente_=ac.cliente_ " +	
			 		"left join posible_cliente pc on pc.posible_cliente_=ac.posible_cliente_ " +	
			 		"left join vendedor vo on ac.empleado_origen_ = vo.vendedor_ " +
			 		"left join vendedor vd on ac.empleado_destino_ = vd.vendedor_ ");

			 String where = "1=1 ";			 
			 // For example, cliente_ -2 keeps every action tied to some client, while cliente_ 120
			 // keeps only that client's actions.
			 if (cliente_ == -2){
				 where += " and ac.cliente_ > 0 ";
			 }else if (cliente_ != -1){			 
				 where += " and ac.cliente_ = " + cliente_;
			 }
			 if (posible_cliente_ == -2){
				 where += " and ac.posible_cliente_ > 0 ";
			 }else if (posible_cliente_ != -1){			 
				 where += " and ac.posible_cliente_ = " + posible_cliente_;
			 }
			 if (proveedor_ == -2){
				 where += " and ac.proveedor_ > 0 ";
			 }else if (proveedor_ != -1){			 
				 where += " and ac.proveedor_ = " + proveedor_;
			 }
			 List<String> whereArgs = new ArrayList<String>();
			 if (!ruta_.equals("")){
				 where += " and c.ruta_ = ? ";
				 whereArgs.add(ruta_);
			 }
			 if (!canal_.equals("")){
				 where += " and canal_ = ? ";
				 whereArgs.add(canal_);
			 }
			 if (!estado_.equals("")){
				 where += " and estado_ = ? ";
				 whereArgs.add(estado_);
			 }
			 if (!empleado_origen_.equals("")){
				 where += " and empleado_origen_ = ? ";
				 whereArgs.add(empleado_origen_);
			 }
			 if (!empleado_destino_.equals("")){
				 where += " and empleado_destino_ = ? ";
				 whereArgs.add(empleado_destino_);
			 }
			 if (!fecha_ini.equals("")){
				 where += " and date(fecha_prevista_ini) >= ?";
				 whereArgs.add(ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)));
			 }
			 if (!fecha_fin.equals("")){
				 where += " and date(fecha_prevista_ini) <= ?";
				 whereArgs.add(ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)));
			 }
			 // modificado is compared as a literal number; there are no placeholders here, so
			 // whereArgs is unaffected.
			 if (iModif_ == 2){
				 where += " and ac.modificado = " + String.valueOf(2);
			 }else if (iModif_ == 1){
				 where += " and ac.modificado = " + String.valueOf(1);
			 }else if (iModif_ == 3){
				 where += " and (ac.modificado = " + String.valueOf(2) +
						 " or ac.modificado = " + String.valueOf(1)  + 
						 ")";
			 }
			 queryBuilder.appendWhere(where);
			 queryBuilder.setProjectionMap(mColumnMap);
			 String orderBy = "c.cliente_ ASC, pc.posible_cliente_ ASC, fecha_prevista_ini ASC, fecha_alta ASC";
			 //Ordenación
			 String keyOrdenFechaPrevista = ERPMobile.context.getString(R.string.key_ordenar_crm_fecha_prevista);
			 boolean bOrdenFechaPrevista = ERPMobile.bdPrefs.getBoolean(keyOrdenFechaPrevista, false);
			 if (bOrdenFechaPrevista){
				 orderBy = "fecha_prevista_ini ASC, c.cliente_ ASC, pc.posible_cliente_ ASC, fecha_alta ASC";
			 }
			 cursor = queryBuilder.query(database, null, null, whereArgs.toArray(new String[whereArgs.size()]), null, null, orderBy);
			 cursor.moveToFirst();			
			 while (!cursor.isAfterLast()) {
		   		 TAccion Accion = new TAccion();
		   		 // After mapping, the permission check tests the bit with value 8 in three masks,
		   		 // in order. getPacc applies when the destination vendor is the current one,
		   		 // getPacc_dpto when the destination's department equals the current vendor's, and
		   		 // getPacc_all for any action. For example, pacc 8, pacc_dpto 0 and pacc_all 0
		   		 // keep only actions addressed to the current vendor. A null current vendor
		   		 // throws, and the whole list becomes null.
		   		 Accion = cursorToAccionLigero(cursor);
		   		//Control de acceso
				if (Accion.getEmpleadoDestino().getVendedor_().equals(ERPMobile.vendedor.getVendedor_()) && 
						(ERPMobile.vendedor.getPacc() & 8) == 8){
					alistAcciones.add(Accion);
				}else if(	Accion.getEmpleadoDestino().getDepartamento().equals(ERPMobile.vendedor.getDepartamento()) &&
							(ERPMobile.vendedor.getPacc_dpto() & 8) == 8){					
						alistAcciones.add(Accion);
				}else if((ERPMobile.vendedor.getPacc_all() & 8) == 8){
						alistAcciones.add(Accion);
				}
		   		 cursor.moveToNext();
			 }
             // Make sure to close the cursor
             cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadAccionesLigero", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadAccionesLigero: " + e.getMessage());
			 alistAcciones = null;
		 }
		 return alistAcciones;
	 }
	 
	 /**
	  * @param cliente_
	  * @param posible_cliente_
	  * @param proveedor_
	  * @param canal_
	  * @param estado_
	  * @param empleado_origen_
	  * @param empleado_destino_
	  * @param fecha_ini
	  * @param fecha_fin
	  * @param ruta_
	  * @param iModif_
	  * @return ArrayList<TAccion>
	  * Se cargan las acciones filtradas, con los datos de sus terceros (cliente, posible cliente y proveedor)
	  */
	 public ArrayList<TAccion> loadTercerosConAcciones(
			 int cliente_, 
			 int posible_cliente_,
	 		 int proveedor_,
			 String canal_, 
			 String estado_, 
			 String empleado_origen_, 
			 String empleado_destino_, 
			 String fecha_ini,
			 String fecha_fin,
	 		 String ruta_,
	 		 int iModif_){
		 // Same filters and joined light mapping as the main loadAccionesLigero, but without the
		 // permission check. The order is always client, prospect, planned start and creation
		 // date, ignoring the ordering preference.
		 ArrayList<TAccion> alistAcciones = new ArrayList<TAccion>();
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapAccionLigero();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 queryBuilder.setTables("accion ac " +
			 		"left join cliente c on c.cliente_=ac.cliente_ " +	
			 		"left join posible_cliente pc on pc.posible_cliente_=ac.posible_cliente_ " +	
			 		"left join vendedor vo on ac.empleado_origen_ = vo.vendedor_ " +
			 		"left join vendedor vd on ac.empleado_destino_ = vd.vendedor_ ");			 
			 String where = "1=1 ";			 
			 if (cliente_ == -2){
				 where += " and ac.cliente_ > 0 ";
			 }else if (cliente_ != -1){			 
				 where += " and ac.cliente_ = " + cliente_;
			 }
			 if (posible_cliente_ == -2){
				 where += " and ac.posible_cliente_ > 0 ";
			 }else if (posible_cliente_ != -1){			 
				 where += " and ac.posible_cliente_ = " + posible_cliente_;
			 }
			 if (proveedor_ == -2){
				 where += " and ac.proveedor_ > 0 ";
			 }else if (proveedor_ != -1){			 
				 where += " and ac.proveedor_ = " + proveedor_;
			 }
			 List<String> whereArgs = new ArrayList<String>();
			 if (!ruta_.equals("")){
				 where += " and c.ruta_ = ? ";
				 whereArgs.add(ruta_);
			 }
			 if (!canal_.equals("")){
				 where += " and canal_ = ? ";
				 whereArgs.add(canal_);
			 }
			 if (!estado_.equals("")){
				 where += " and estado_ = ? ";
				 whereArgs.add(estado_);
			 }
			 if (!empleado_origen_.equals("")){
				 where += " and empleado_origen_ = ? ";
				 whereArgs.add(empleado_origen_);
			 }
			 if (!empleado_destino_.equals("")){
				 where += " and empleado_destino_ = ? ";
				 whereArgs.add(empleado_destino_);
			 }
			 if (!fecha_ini.equals("")){
				 where += " and date(fecha_prevista_ini) >= ?";
				 whereArgs.add(ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)));
			 }
			 if (!fecha_fin.equals("")){
				 where += " and date(fecha_prevista_ini) <= ?";
				 whereArgs.add(ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)));
			 }
			 if (iModif_ == 2){
				 where += " and ac.modificado = " + String.valueOf(2);
			 }else if (iModif_ == 1){
				 where += " and ac.modificado = " + String.valueOf(1);
			 }else if (iModif_ == 3){
				 where += " and (ac.modificado = " + String.valueOf(2) +
						 " or ac.modificado = " + String.valueOf(1)  + 
						 ")";
			 }
			 queryBuilder.appendWhere(where);
			 queryBuilder.setProjectionMap(mColumnMap);
			 String orderBy = "c.cliente_ ASC, pc.posible_cliente_ ASC, fecha_prevista_ini ASC, fecha_alta ASC";
			 cursor = queryBuilder.query(database, null, null, whereArgs.toArray(new String[whereArgs.size()]), null, null, orderBy);
			 cursor.moveToFirst();			
			 while (!cursor.isAfterLast()) {
		   		 TAccion Accion = new TAccion();
		   		 Accion = cursorToAccionLigero(cursor);
				 alistAcciones.add(Accion);
		   		 cursor.moveToNext();
			 }
             // Make sure to close the cursor
             cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadTercerosConAcciones", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadTercerosConAcciones: " + e.getMessage());
			 alistAcciones = null;
		 }
		 return alistAcciones;
	 }
	 
	/**
	 * Se cargan las acciones correspondientes a un cliente desde ERP
	 * @param cli_
	 * @param vend_
	 * @param solo_activas
	 * @param fecha_desde
	 * @param bPosibleCliente
	 * @throws Exception 
	 */
	public int getAccionesFromERP(int cli_, String vend_, boolean solo_activas, Date fecha_desde, boolean bPosibleCliente) throws Exception{
			// Runs the server call on a new one-thread executor and blocks for up to 60 seconds.
			// Each returned object goes through saveAccionCompleta with an empty bd, which selects
			// the login-based call for any parent that must be fetched. A timeout, a server error
			// or a null array is logged and rethrown with only its message. saveAccionCompleta
			// catches its own errors, so the count covers every object read from the array, not
			// the rows actually written.
			int ret = 0;
			//Obtenemos desde el servidor 
			FutureTask<TJSONArray> futureTaskDataFromERP = null;
			futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetAccionesFromERP(cli_,vend_,solo_activas,fecha_desde,bPosibleCliente));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(futureTaskDataFromERP);
			try {
			// Obtenemos la lista de acciones
				TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
				// Cargamos el json en la BD
				TJSONObject JSONObjeto;
				// A failure on one item is logged, and the loop continues with the next.
				for (int i = 0; i < JSONArrayData.size(); i++) {
					try{
						JSONObjeto = JSONArrayData.getJSONObject(i);
						saveAccionCompleta(JSONObjeto,"");
						ret++;
					}catch (Exception e) {
						Log.e("ERPMobile", "Error importando acciones desde ERP: " + e.getMessage());
					}
			    }
			} catch (Exception e) {
				Log.e("ERPMobile", "Error almacenando acciones desde ERP: " + e.getMessage());
				throw new Exception(e.getMessage());
			}
			es.shutdown();
			return ret;
	}
	
	   /**
	    * Callable for the action list request. The booleans become S or N, and the vendor list is
	    * sent with a leading ^, as the server method takes them. The fields are set once in the
	    * constructor and only read in call().
	    */
	   private static class GetAccionesFromERP implements Callable<TJSONArray> {
		   private int cliente_;
		   private String vendedores;
		   private String sSoloActivos;
		   private java.util.Date fecha_desde;
		   private String sPosibleCliente;
		   		   
	    	public GetAccionesFromERP(int cli_, String vendedores_, boolean solo_activos_aux, Date fecha_desde_aux, boolean bPosibleCliente_aux) {  
	    		cliente_ = cli_;
	    		vendedores = vendedores_;
	    		sSoloActivos = (solo_activos_aux ? "S" : "N");
	    		fecha_desde = fecha_desde_aux;
	    		sPosibleCliente = (bPosibleCliente_aux ? "S": "N");
	    	}
			
			@Override
		    public TJSONArray call() throws Exception {
				Thread.sleep(0);
		        TJSONArray JSONArrayData = null;
				String err = "";
				//Buscamos las acciones según su vendedor
				try{
					DSProxy.TGesLanERPMobileServerMethods.GetAccionesJSONReturns ret;
					try {
						// If the first call fails with a DBXException whose message contains
						// "session has expired" in any letter case, the same call is made once
						// more. Any other DBXException, or a second failure, is rethrown with its
						// message.
						ret = ERPMobile.ServerMethods.GetAccionesJSON(ERPMobile.getJSONLoginDevice(), cliente_, sSoloActivos,"^" + vendedores,fecha_desde,sPosibleCliente,err);
					} catch (DBXException e) {
						// Controlamos la caducidad de la sesión
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							try {
								ret = ERPMobile.ServerMethods.GetAccionesJSON(ERPMobile.getJSONLoginDevice(), cliente_, sSoloActivos,"^" + vendedores,fecha_desde,sPosibleCliente,err);
							} catch(Exception en) {
								throw new Exception(en.getMessage());
							}
						} else {
							throw new Exception(e.getMessage());
						}
					}
					// The server reports logical errors in ret.error rather than by exception. A
					// non-empty text becomes an exception, which the waiting get() in the caller
					// surfaces as a failure.
					if (!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// A null returnValue is passed back unchanged; getAccionesFromERP then fails
					// at size() and rethrows.
					JSONArrayData = ret.returnValue;
					if (JSONArrayData != null) JSONArrayData.size();
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
				return  JSONArrayData;
		    }
	    }
	   
	   /**
		 * Se cargan los clientes con acciones desde ERP
		 * @param bSoloActivas
		 * @param fecha_desde
		 * @param cli_ini
		 * @param cli_fin
		 * @param cli_ruta
		 * @param doc_vend
		 * @throws Exception 
		 */
		public ArrayList<Integer> getClientesConAccionesFromERP(boolean bSoloActivas, java.util.Date fecha_desde, int cli_ini, int cli_fin, String cli_ruta, String doc_vend) throws Exception{
				// Returns the client codes the server reports as having actions, in the order the
				// server sends them. Codes arrive as numbers in text and go through Double, so
				// 1234.0 becomes 1234. Unlike getAccionesFromERP, one unreadable item aborts the
				// whole call and is rethrown, as are a timeout and a server error.
				ArrayList<Integer> arrayClientesConAcciones = new ArrayList<Integer>();
				//Obtenemos desde el servidor 
				FutureTask<TJSONArray> futureTaskDataFromERP = null;
				futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetClientesConAccionesFromERP(bSoloActivas,fecha_desde,cli_ini,cli_fin,cli_ruta,doc_vend));
				ExecutorService es = Executors.newSingleThreadExecutor();
				es.submit(futureTaskDataFromERP);
				try {
				// Obtenemos la lista de clientes
					TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
					// Cargamos los codigos de cliente en la lista
					Double clienteAccion;
					Integer iCliente_;
					for (int i = 0; i < JSONArrayData.size(); i++) {
						try{
							clienteAccion = 0.0;
							clienteAccion = Double.parseDouble(JSONArrayData.getJSONObject(i).get("cliente_").value.toString());
							iCliente_ = clienteAccion.intValue();
							arrayClientesConAcciones.add(iCliente_);
						}catch (Exception e) {
							Log.e("ERPMobile", "Error cargando clientes con acciones desde ERP: " + e.getMessage());
							throw new Exception(e.getMessage());
						}
				    }
				} catch (Exception e) {
					Log.e("ERPMobile", "Error cargando clientes con acciones desde ERP: " + e.getMessage());
					throw new Exception(e.getMessage());
				}
				es.shutdown();
				return arrayClientesConAcciones;
		}
		 
		   /**
		    * Callable for the client-code request. It sends S or N for the active-only flag, the
		    * client range, and the routes and vendors each prefixed with ^, and retries once on an
		    * expired session like GetAccionesFromERP.
		    */
		   private static class GetClientesConAccionesFromERP implements Callable<TJSONArray> {

		    	private String sSoloActivas;
		    	private java.util.Date dFechaDesde;
		    	private int cliente_inicial;
		    	private int cliente_final;
		    	private String cliente_rutas;
		    	private String cliente_vendedores;
		    		    	
		    	public GetClientesConAccionesFromERP(boolean bSoloActivasAux, java.util.Date dFechaDesdeAux, int cli_ini, int cli_fin, String cli_ruta, String doc_vend) {  
		    		sSoloActivas = (bSoloActivasAux ? "S" : "N");
		    		dFechaDesde = dFechaDesdeAux;
		    		cliente_inicial = cli_ini;
		    		cliente_final = cli_fin;
		    		cliente_rutas = cli_ruta;
		    		cliente_vendedores = doc_vend;
		    	}
				
				@Override
			    public TJSONArray call() throws Exception {
					Thread.sleep(0);
			        TJSONArray JSONArrayData = null;
					try {
						String err = "";
						//Buscamos clientes con acciones
						try{
							DSProxy.TGesLanERPMobileServerMethods.GetClientesConAccionesJSONReturns ret;
							try {
								ret = ERPMobile.ServerMethods.GetClientesConAccionesJSON(ERPMobile.getJSONLoginDevice(), sSoloActivas,dFechaDesde,cliente_inicial,cliente_final,"^"+cliente_rutas,"^"+cliente_vendedores,err);
							} catch (DBXException e) {
								// Controlamos la caducidad de la sesión
								if (e.getMessage().toLowerCase().contains("session has expired")) {
									try {
										ret = ERPMobile.ServerMethods.GetClientesConAccionesJSON(ERPMobile.getJSONLoginDevice(), sSoloActivas,dFechaDesde,cliente_inicial,cliente_final,"^"+cliente_rutas,"^"+cliente_vendedores,err);
									} catch(Exception en) {
										throw new Exception(en.getMessage());
									}
								} else {
									throw new Exception(e.getMessage());
								}
							}
							if (!ret.error.isEmpty()){
								throw new Exception(ret.error);
							}
							JSONArrayData = ret.returnValue;
							if (JSONArrayData != null) JSONArrayData.size();
						} catch (Exception e) {
							throw new Exception(e.getMessage());
						}
					} catch (Exception e) {
						throw new Exception(e.getMessage());
					}
					return  JSONArrayData;
			    }
		    }
		   
		   /**
			 * Se cargan los posibles clientes con acciones desde ERP
			 * @param bSoloActivas
			 * @param fecha_desde
			 * @param doc_vend
			 * @throws Exception 
			 */
			public ArrayList<Integer> getPosiblesClientesConAccionesFromERP(boolean bSoloActivas, java.util.Date fecha_desde, String doc_vend) throws Exception{
					// Same pattern as getClientesConAccionesFromERP, for prospects. Codes are read
					// from posible_cliente_ through Double, so 57.0 becomes 57, and any unreadable
					// item, timeout or server error is rethrown.
					ArrayList<Integer> arrayPosiblesClientesConAcciones = new ArrayList<Integer>();
					//Obtenemos desde el servidor 
					FutureTask<TJSONArray> futureTaskDataFromERP = null;
					futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetPosiblesClientesConAccionesFromERP(bSoloActivas,fecha_desde,doc_vend));
					ExecutorService es = Executors.newSingleThreadExecutor();
					es.submit(futureTaskDataFromERP);
					try {
					// Obtenemos la lista de posibles clientes
						TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
						// Cargamos los codigos de posible cliente en la lista
						Double posibleClienteAccion;
						Integer iPosibleCliente_;
						for (int i = 0; i < JSONArrayData.size(); i++) {
							try{
								posibleClienteAccion = 0.0;
								posibleClienteAccion = Double.parseDouble(JSONArrayData.getJSONObject(i).get("posible_cliente_").value.toString());
								iPosibleCliente_ = posibleClienteAccion.intValue();
								arrayPosiblesClientesConAcciones.add(iPosibleCliente_);
							}catch (Exception e) {
								Log.e("ERPMobile", "Error cargando posibles clientes con acciones desde ERP: " + e.getMessage());
								throw new Exception(e.getMessage());
							}
					    }
					} catch (Exception e) {
						Log.e("ERPMobile", "Error cargando posibles clientes con acciones desde ERP: " + e.getMessage());
						throw new Exception(e.getMessage());
					}
					es.shutdown();
					return arrayPosiblesClientesConAcciones;
			}
			 
			   /**
			    * Callable for the prospect-code request. Only the active-only flag, the start date
			    * and the ^-prefixed vendor list are sent, with the same single retry on an expired
			    * session.
			    */
			   private static class GetPosiblesClientesConAccionesFromERP implements Callable<TJSONArray> {

			    	private String sSoloActivas;
			    	private java.util.Date dFechaDesde;
			    	private String cliente_vendedores;
			    		    	
			    	public GetPosiblesClientesConAccionesFromERP(boolean bSoloActivasAux, java.util.Date dFechaDesdeAux, String doc_vend) {  
			    		sSoloActivas = (bSoloActivasAux ? "S" : "N");
			    		dFechaDesde = dFechaDesdeAux;
			    		cliente_vendedores = doc_vend;
			    	}
					
					@Override
				    public TJSONArray call() throws Exception {
						Thread.sleep(0);
				        TJSONArray JSONArrayData = null;
						try {
							String err = "";
							//Buscamos posibles clientes con acciones
							try{
								DSProxy.TGesLanERPMobileServerMethods.GetPosiblesClientesConAccionesJSONReturns ret;
								try {
									ret = ERPMobile.ServerMethods.GetPosiblesClientesConAccionesJSON(ERPMobile.getJSONLoginDevice(), sSoloActivas,dFechaDesde,"^"+cliente_vendedores,err);
								} catch (DBXException e) {
									// Controlamos la caducidad de la sesión
									if (e.getMessage().toLowerCase().contains("session has expired")) {
										try {
											ret = ERPMobile.ServerMethods.GetPosiblesClientesConAccionesJSON(ERPMobile.getJSONLoginDevice(), sSoloActivas,dFechaDesde,"^"+cliente_vendedores,err);
										} catch(Exception en) {
											throw new Exception(en.getMessage());
										}
									} else {
										throw new Exception(e.getMessage());
									}
								}
								if (!ret.error.isEmpty()){
									throw new Exception(ret.error);
								}
								JSONArrayData = ret.returnValue;
								if (JSONArrayData != null) JSONArrayData.size();
							} catch (Exception e) {
								throw new Exception(e.getMessage());
							}
						} catch (Exception e) {
							throw new Exception(e.getMessage());
						}
						return  JSONArrayData;
				    }
			    }
	   
	   /**
	    * Procesa objeto JSON para generar y almacenar los datos de la acción
	    * @param JSONObjeto
	    * @param bd
	    */
	private void saveAccionCompleta(TJSONObject JSONObjeto, String bd){
	   		// Imports one action object. A new id is inserted, and an existing row with modificado
	   		// 0 is overwritten. For a local edit, modificado above 0, the sync mode preference
	   		// decides; it is 1 when unset. Mode 3 always overwrites, mode 1 overwrites only when
	   		// the server timeupdate is later than the local one, and any other value keeps the
	   		// local row. The missing parent and the linked documents are imported only when the
	   		// row was written. Every error is logged and swallowed.
	   		try{
	   			boolean correcto = false;
	   			TAccion Accion = new TAccion();
	   			Accion.accionFromJSONObject(JSONObjeto);
				if (!existeAccion(Accion.getAccion_())){
					correcto = saveAccion(Accion);
				}else{
					TAccion AccionAux = loadAccion(Accion.getAccion_());
					// AccionAux comes from a row that existeAccion has just found, and its
					// modificado decides whether the local copy has unsent changes.
					if (AccionAux.getModificada() == 0){
						//Si ha sido sincronizada y no tiene modificaciones
						correcto = updateAccion(Accion);
					}else{
						//Si se comprueba el timeupdate al sincronizar hay que ver si el timeupdate de la versión que hay 
						//en ERP es posterior al timeupdate de la accion local, si no es así no se actualiza la accion, si lo es
						//se actualiza
						int modo_sinc = Integer.valueOf(ERPMobile.bdPrefs.getString(ERPMobile.context.getString(R.string.key_modo_sincronizacion_acciones), "1"));
						// In mode 1, with a local timeupdate of 10:30 from an edit and a server
						// timeupdate of 09:00, compareTo is negative, so the local edit stays and
						// correcto stays false. With the server at 11:00, the server copy replaces
						// it.
						if (modo_sinc == 3){
							//Si la sincronizacion fuerza la actualizacion: se sobreescribe siempre
							correcto = updateAccion(Accion);
						} else if (modo_sinc == 1) {
							//Se comprueban las fechas y dependiendo de ellas se actualiza o no la informacion.
							if (Accion.getTimeupdate().compareTo(AccionAux.getTimeupdate()) > 0){
								correcto = updateAccion(Accion);
							}
						}
					}
				}
				// correcto is false when the local copy was kept or the write failed, and then
				// neither the parent nor the document links are touched.
				if (correcto){
					//Si había una acción padre comprobamos si hay que importarla
					if (Accion.getAccionPadre().getAccion_() != 0){
						// A parent not stored locally is fetched with getAccionFromERP using the
						// same bd. That call comes back through this method, so a chain of missing
						// ancestors is imported one level at a time.
						if (!existeAccion(Accion.getAccionPadre().getAccion_())){
							//Busqueda en ERP de la accion relacionada
							getAccionFromERP(Accion.getAccionPadre().getAccion_(),bd);
						}
					}
					//Registros relacionados con la accion
					if (JSONObjeto.get("documentos_asociados") != null){
						// Documents are inserted directly, with the same duplicate check and
						// missing-value markers as saveDocAsociado. A bad item is logged and the
						// next one is processed.
						TJSONArray JSONDocumentosAsociados = JSONObjeto.getJSONArray("documentos_asociados");
						for (int j = 0; j < JSONDocumentosAsociados.size(); j++) {
							try{
								TJSONObject JSONDocAsociado = JSONDocumentosAsociados.getJSONObject(j);
					            
								// 0 for the action and -1 for the other fields mark a value absent
								// from the JSON, and any absent value skips the item. Values
								// arrive as text holding a number and pass through Double, so 15.0
								// becomes 15. The link's accion_ is taken from the document
								// object, not from the action.
								int iAccion_ = 0; int iTipo_ = -1; int iSerie_ = -1; int iNumero_ = -1;
								ContentValues documentoAsociado = new ContentValues();
					            if (JSONDocAsociado.get("accion_") != null){
					            	String accionTexto = JSONDocAsociado.getString("accion_");
					            	iAccion_ = (int) Double.parseDouble(accionTexto);
					            }
					            if (JSONDocAsociado.get("tipo_") != null){
					            	iTipo_ = (int) Double.parseDouble(JSONDocAsociado.getString("tipo_"));
					            }
					            if (JSONDocAsociado.get("serie_") != null){
					            	iSerie_ = (int) Double.parseDouble(JSONDocAsociado.getString("serie_"));
					            }
					            if (JSONDocAsociado.get("numero_") != null){
					            	iNumero_ = (int) Double.parseDouble(JSONDocAsociado.getString("numero_"));
					            }				            
					            if (iAccion_ != 0 && iTipo_ != -1 && iSerie_ != -1 && iNumero_ != -1){
					            	if (!existeDocAsociado(iAccion_,iTipo_,iSerie_,iNumero_)){
										// Insert a new document into the database
										documentoAsociado.put("accion_", iAccion_);
										documentoAsociado.put("tipo_", iTipo_);
										documentoAsociado.put("serie_", iSerie_);
										documentoAsociado.put("numero_", iNumero_);
										String table = "docs_crm";
										database.insertOrThrow(table, 
												null, 
												documentoAsociado);
					            	}
					            }
							}catch (Exception e) {
								Log.e("ERPMobile", "Error importando documentos asociados a acciones desde ERP: " + e.getMessage());
							}
						}
					}
				}
			}catch(Exception e){
				Log.e("ERPMobile", e.getMessage());
			}
	   }
	
	/**
	 * Se cargan los detalles de la accion con identificador accion_ desde ERP
	 * @param accion_
	 * @param bd
	 */
	public int getAccionFromERP(int accion_, String bd){
			// Fetches one action and imports it through saveAccionCompleta. Returns 1 when an
			// object arrived, 0 when the server sent none, and -1 on a timeout or error. Each call
			// creates its own executor, so nested fetches started from saveAccionCompleta each get
			// a fresh worker thread.
			int ret = 0;
			//Obtenemos desde el servidor 
			FutureTask<TJSONObject> futureTaskDataFromERP = null;
			futureTaskDataFromERP = new FutureTask<TJSONObject>(new GetAccionFromERP(accion_,bd));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(futureTaskDataFromERP);
			try {
				// Obtenemos la accion
				TJSONObject JSONAccion = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
				// A null object, meaning the server found nothing, leaves the result at 0 without
				// an error.
				if (JSONAccion != null){
					try{
						saveAccionCompleta(JSONAccion, bd);
						ret++;
					}catch (Exception e) {
						ERPMobile.mostrarToastDesdeThread("Error importando accion: " + e.getMessage());
					}
				}
			} catch (Exception e) {
				Log.e("ERPMobile", "Error almacenando acción desde ERP: " + e.getMessage());
				ret = -1;
			}
			es.shutdown();
			return ret;
	
	}
	
	   /**
	    * Callable for a single action, with bd choosing the path. An empty bd calls GetAccionJSON
	    * with the device login and one retry on an expired session. A non-empty bd calls
	    * GetAccionBDJSON with only the action and bd.
	    */
	   private static class GetAccionFromERP implements Callable<TJSONObject> {

		   	private int accion_;
		   	private String bd;
		    	
	    	public GetAccionFromERP(int accion_aux_, String bd_aux) {  
	    		accion_ = accion_aux_;
	    		bd = bd_aux;
	    	}
			
			@Override
		    public TJSONObject call() throws Exception {
				Thread.sleep(0);
		        TJSONObject JSONObjectData = null;
				try{
					String err = "";
					//Buscamos acciones
					if (bd.isEmpty()) {
						try{
							DSProxy.TGesLanERPMobileServerMethods.GetAccionJSONReturns ret;
							try {
								ret = ERPMobile.ServerMethods.GetAccionJSON(ERPMobile.getJSONLoginDevice(), accion_, err);
							} catch (DBXException e) {
								// Controlamos la caducidad de la sesión
								if (e.getMessage().toLowerCase().contains("session has expired")) {
									try {
										ret = ERPMobile.ServerMethods.GetAccionJSON(ERPMobile.getJSONLoginDevice(), accion_, err);
									} catch(Exception en) {
										throw new Exception(en.getMessage());
									}
								} else {
									throw new Exception(e.getMessage());
								}
							}
							if (!ret.error.isEmpty()){
								throw new Exception(ret.error);
							}
							JSONObjectData = ret.returnValue;
						} catch (Exception e) {
							throw new Exception(e.getMessage());
						}					
					} else {
						// This path has no login argument and no expired-session retry; any
						// DBXException is rethrown at once.
						DSProxy.TGesLanERPMobileServerMethods.GetAccionBDJSONReturns ret;
						try {
							ret = ERPMobile.ServerMethods.GetAccionBDJSON(accion_, bd,err);
						} catch(DBXException e) {
							throw new Exception(e.getMessage());
						}
						if (!ret.error.isEmpty()){
							throw new Exception(ret.error);
						}
						JSONObjectData = ret.returnValue;
					}
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
				return  JSONObjectData;
		    }
	    }

	   /**
	    * Callable for a batch of ids. It sends the id list and bd together with the client range,
	    * the ^-prefixed route and vendor lists, the S or N active-only flag and the start date.
	    * There is no retry on an expired session: any DBXException or server error is rethrown.
	    */
	   private static class GetAccionesPorIdsFromERP implements Callable<TJSONArray> {
		   	private String ids, bd, rutas, vendedores, sSoloActivas;
		   	private int cli_ini, cli_fin;
		   	private java.util.Date fecha_desde;

	    	public GetAccionesPorIdsFromERP(String ids_aux, String bd_aux, int cli_ini_aux, int cli_fin_aux, String rutas_aux, String vendedores_aux, boolean solo_activas_aux, Date fecha_desde_aux) {
	    		ids = ids_aux;
	    		bd = bd_aux;
	    		cli_ini = cli_ini_aux;
	    		cli_fin = cli_fin_aux;
	    		rutas = rutas_aux;
	    		vendedores = vendedores_aux;
	    		sSoloActivas = (solo_activas_aux ? "S" : "N");
	    		fecha_desde = fecha_desde_aux;
	    	}

			@Override
		    public TJSONArray call() throws Exception {
				Thread.sleep(0);
				String err = "";
				DSProxy.TGesLanERPMobileServerMethods.GetAccionesPorIdsJSONReturns ret;
				try {
					ret = ERPMobile.ServerMethods.GetAccionesPorIdsJSON(ids, bd, cli_ini, cli_fin, "^" + rutas, "^" + vendedores, sSoloActivas, fecha_desde, err);
				} catch(DBXException e) {
					throw new Exception(e.getMessage());
				}
				if (!ret.error.isEmpty()){
					throw new Exception(ret.error);
				}
				return ret.returnValue;
		    }
	    }
		
	/**
	 * Deletes every row of accion, including new and edited local ones; docs_crm rows are left in
	 * place.
	 */
	public boolean borrarAccionesERP(){
		boolean borrados = true;
		try {
			String query = " DELETE FROM accion;";
			database.execSQL(query);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando acciones: " + e.getMessage());
			borrados = false;
		}
		return borrados;
	}
	
	/**
	 * Projection for estado_crm; cursorToEstado reads color as an int.
	 */
	private HashMap<String, String> hashmapEstado() {
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("estado_", "estado_");
		mColumnMap.put("descripcion", "descripcion");
		mColumnMap.put("observaciones", "observaciones");
		mColumnMap.put("color", "color");
		return mColumnMap;
	}

	private HashMap<String, String> hashmapCanal() {
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		mColumnMap.put("canal_","canal_");
		mColumnMap.put("descripcion", "descripcion");
		mColumnMap.put("observaciones", "observaciones");
		return mColumnMap;
	}

	/**
	 * With the empty catch, a failing column leaves the rest at TEstadoCRM defaults, and an object
	 * is still returned.
	 */
	private TEstadoCRM cursorToEstado(Cursor cursor) {
		TEstadoCRM Estado = new TEstadoCRM();
		try {
			Estado.setEstado_(cursor.getString(cursor.getColumnIndex("estado_")));
			Estado.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
			Estado.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
			Estado.setColor(cursor.getInt(cursor.getColumnIndex("color")));
		} catch (Exception e) {
		}
		return Estado;
	}

	/**
	 * Same pattern for canal_crm: a failing column leaves the remaining fields at their defaults.
	 */
	private TCanalCRM cursorToCanal(Cursor cursor) {
		TCanalCRM Canal = new TCanalCRM();
		try {
			Canal.setCanal_(cursor.getString(cursor.getColumnIndex("canal_")));
			Canal.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
			Canal.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
		} catch (Exception e) {
		}
		return Canal;
	}
	
	/**
	 * Inserts one channel. A failure shows a toast and returns false without throwing, so
	 * getCanalesFromERP keeps going and still counts the item.
	 */
	public boolean saveCanal(TCanalCRM Canal) {
		boolean guardado = true;
		try {
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("canal_", Canal.getCanal_());
			nuevoRegistro.put("descripcion", Canal.getDescripcion());
			nuevoRegistro.put("observaciones", Canal.getObservaciones());
			String table = "canal_crm";
			database.insertOrThrow(table, null, nuevoRegistro);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando canal: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}

	 /**
	  * Never returns null: no match or an error gives an empty TCanalCRM. The code is bound as an
	  * argument through String.valueOf, so a null canal_ is searched as the text "null".
	  */
	 public TCanalCRM loadCanal(String canal_) {
		 TCanalCRM Canal = new TCanalCRM();	
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapCanal();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 String table = "canal_crm"; 
			 queryBuilder.setTables(table);
			 queryBuilder.appendWhere("canal_ = ?");
			 queryBuilder.setProjectionMap(mColumnMap);
			 cursor = queryBuilder.query(database, 
					 null, 
					 null, 
					 new String[]{String.valueOf(canal_)}, 
					 null, 
					 null,
					 null);
			 if (cursor.moveToFirst()) {
				 Canal = cursorToCanal(cursor);
			 }else{
				 Canal = new TCanalCRM();
			 }
			 // Make sure to close the cursor
			 cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadCanal", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadCanal: " + e.getMessage());
			 Canal = new TCanalCRM();
		 }
		 
		 return Canal;
	 }
	 
	/**
	 * Same as saveCanal for estado_crm, also storing the colour.
	 */
	public boolean saveEstado(TEstadoCRM Estado) {
		boolean guardado = true;
		try {
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("estado_", Estado.getEstado_());
			nuevoRegistro.put("descripcion", Estado.getDescripcion());
			nuevoRegistro.put("observaciones", Estado.getObservaciones());
			nuevoRegistro.put("color", Estado.getColor());
			String table = "estado_crm";
			database.insertOrThrow(table, null, nuevoRegistro);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando estado: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}

	 /**
	  * Same contract as loadCanal: it always returns an object, empty when the code is not found
	  * or the query fails, and a null code is searched as the text "null".
	  */
	 public TEstadoCRM loadEstado(String estado_) {
		 TEstadoCRM Estado = new TEstadoCRM();	
		 Cursor cursor;
		 HashMap<String, String> mColumnMap = new HashMap<String, String>();
		 try {
			 mColumnMap = hashmapEstado();
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 String table = "estado_crm"; 
			 queryBuilder.setTables(table);
			 queryBuilder.appendWhere("estado_ = ?");
			 queryBuilder.setProjectionMap(mColumnMap);
			 cursor = queryBuilder.query(database, 
					 null, 
					 null, 
					 new String[]{String.valueOf(estado_)}, 
					 null, 
					 null,
					 null);
			 if (cursor.moveToFirst()) {
				 Estado = cursorToEstado(cursor);
			 }else{
				 Estado = new TEstadoCRM();
			 }			 
			 // Make sure to close the cursor
			 cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadEstado", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadEstado: " + e.getMessage());
			 Estado = new TEstadoCRM();
		 }
		 
		 return Estado;
	 }
	 
	 /**
	  * Builds key and description pairs for a spinner, ordered by code. A non-empty primerElemento
	  * adds a first entry with an empty key, which matches the empty string the list loaders treat
	  * as no channel filter. On a query error the whole list is null, even if the first entry was
	  * added.
	  */
	 public ArrayList<SpinnerUtils> loadCanalesAccion(String primerElemento) {
		 ArrayList<SpinnerUtils> alistCanales = new ArrayList<SpinnerUtils>();
		 if (!primerElemento.equals("")){
			 //Primer item con clave vacía
			 alistCanales.add(new SpinnerUtils("", primerElemento));
		 }
		 Cursor cursor;
		 try {
			 HashMap<String, String> mColumnMap = new HashMap<String, String>();
			 mColumnMap.put("canal_", "canal_");
			 mColumnMap.put("descripcion", "descripcion");
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 String table = "canal_crm"; 
			 queryBuilder.setTables(table);
			 queryBuilder.setProjectionMap(mColumnMap);
			 String orderBy = "canal_ ASC";
			 cursor = queryBuilder.query(database, null, null, null,  null, null, orderBy);
			 cursor.moveToFirst();			
			 while (!cursor.isAfterLast()) {
				 String key = cursor.getString(cursor.getColumnIndex("canal_"));
				 String value = cursor.getString(cursor.getColumnIndex("descripcion"));
				 alistCanales.add(new SpinnerUtils(key,value));
				 cursor.moveToNext();
			 }
             // Make sure to close the cursor
             cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadCanalesAccion", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadCanalesAccion: " + e.getMessage());
			 alistCanales = null;
		 }
		 return alistCanales;
	 }
	 
	 /**
	  * Same as loadCanalesAccion for estado_crm: an optional first entry with an empty key, then
	  * the states ordered by code, or null on error.
	  */
	 public ArrayList<SpinnerUtils> loadEstadosAccion(String primerElemento) {
		 ArrayList<SpinnerUtils> alistEstados = new ArrayList<SpinnerUtils>();
		 if (!primerElemento.equals("")){
			 //Primer item con clave vacía
			 alistEstados.add(new SpinnerUtils("", primerElemento));
		 }
		 Cursor cursor;
		 try {
			 HashMap<String, String> mColumnMap = new HashMap<String, String>();
			 mColumnMap.put("estado_", "estado_");
			 mColumnMap.put("descripcion", "descripcion");
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			 String table = "estado_crm"; 
			 queryBuilder.setTables(table);
			 queryBuilder.setProjectionMap(mColumnMap);
			 String orderBy = "estado_ ASC";
			 cursor = queryBuilder.query(database, null, null, null,  null, null, orderBy);
			 cursor.moveToFirst();			
			 while (!cursor.isAfterLast()) {
				 String key = cursor.getString(cursor.getColumnIndex("estado_"));
				 String value = cursor.getString(cursor.getColumnIndex("descripcion"));
				 alistEstados.add(new SpinnerUtils(key,value));
				 cursor.moveToNext();
			 }
             // Make sure to close the cursor
             cursor.close();
		 } catch (Exception e) {
			 Log.e("ERPMobile", "Error en DSAccion::loadEstadosAccion", e);
			 ERPMobile.mostrarToastDesdeThread("Error en DSAccion::loadEstadosAccion: " + e.getMessage());
			 alistEstados = null;
		 }
		 return alistEstados;
	 }
	 
	 /**
	  * Replaces the whole canal_crm table with the server list. The wait for the server comes
	  * before the transaction, so a timeout or server error leaves the table unchanged and returns
	  * -1. Inside the transaction, the delete and all inserts commit together. An item that fails
	  * to parse is logged and skipped, but a failed saveCanal still counts, so the result is the
	  * number of items read, not rows stored.
	  */
	 public int getCanalesFromERP(){
			int ret = 0;
			FutureTask<TJSONArray> ftCanalesFromERP = null;
			ftCanalesFromERP = new FutureTask<TJSONArray>(new GetCanalesFromERP());
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftCanalesFromERP);
			try {
				//Obtenemos del servidor
				TJSONArray JSONCanales = ftCanalesFromERP.get(60L, TimeUnit.SECONDS);
				// Borrado de la tabla
				database.beginTransaction();
				try {
				String query = "DELETE FROM CANAL_CRM;";
				database.execSQL(query);
				// Cargamos el json en la BD
				for (int i = 0; i < JSONCanales.size(); i++) {
					try {
						TJSONObject JSONCanal  = JSONCanales.getJSONObject(i);
						TCanalCRM Canal = new TCanalCRM();
						Canal.canalFromJSONObject(JSONCanal);
						saveCanal(Canal);
						ret++;
					} catch (Exception e) {
						Log.e("ERPMobile", "Error almacenando canal: " + e.getMessage());
					}
				}
				// Marked successful after the loop even when some items were skipped. An exception
				// escaping the loop, such as a null array at size(), skips this line;
				// endTransaction then rolls back the delete as well, so the old rows remain.
				database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} catch (Exception e) {
				Log.e("ERPMobile", "Error importando canales: " + e.getMessage());
				ret = -1;
			}
			es.shutdown();
			return ret;
	}
	 
	 /**
	  * Same flow as getCanalesFromERP for estado_crm: fetch first, then delete and refill in one
	  * transaction. Returns -1 when the fetch fails, otherwise the count of items read.
	  */
	 public int getEstadosFromERP(){
			int ret = 0;
			FutureTask<TJSONArray> ftEstadosFromERP = null;
			ftEstadosFromERP = new FutureTask<TJSONArray>(new GetEstadosFromERP());
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(ftEstadosFromERP);
			try {
				//Obtenemos del servidor
				TJSONArray JSONEstados = ftEstadosFromERP.get(60L, TimeUnit.SECONDS);
				// Borrado de la tabla
				database.beginTransaction();
				try {
				String query = "DELETE FROM ESTADO_CRM;";
				database.execSQL(query);
				// Cargamos el json en la BD
				for (int i = 0; i < JSONEstados.size(); i++) {
					try {
						TJSONObject JSONEstado  = JSONEstados.getJSONObject(i);
						TEstadoCRM Estado = new TEstadoCRM();
						Estado.estadoFromJSONObject(JSONEstado);
						saveEstado(Estado);
						ret++;
					} catch (Exception e) {
						Log.e("ERPMobile", "Error almacenando estado: " + e.getMessage());
					}
				}
				database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} catch (Exception e) {
				Log.e("ERPMobile", "Error importando estados: " + e.getMessage());
				ret = -1;
			}
			es.shutdown();
			return ret;
	}
	
	   /**
	    * Callable for the channel list, with the single retry on an expired session. The initial
	    * empty TJSONArray is replaced by returnValue, which may be null.
	    */
	   private static class GetCanalesFromERP implements Callable<TJSONArray> {
	    	public GetCanalesFromERP() {
	    	}
			
			@Override
		    public TJSONArray call() throws Exception {
				Thread.sleep(0);
				TJSONArray JSONCanales = new TJSONArray ();
				String err = "";
				//Buscamos canales
				try{
					DSProxy.TGesLanERPMobileServerMethods.GetCanalesCRMJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetCanalesCRMJSON(ERPMobile.getJSONLoginDevice(), err);
					} catch (DBXException e) {
						// Controlamos la caducidad de la sesión
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							try {
								ret = ERPMobile.ServerMethods.GetCanalesCRMJSON(ERPMobile.getJSONLoginDevice(), err);
							} catch(Exception en) {
								throw new Exception(en.getMessage());
							}
						} else {
							throw new Exception(e.getMessage());
						}
					}
					if (!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					JSONCanales = ret.returnValue;
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
				return  JSONCanales;
		    }
	    }
	   
	   /**
	    * Callable for the state list, built like GetCanalesFromERP, including the single retry and
	    * the possibly null returnValue.
	    */
	   private static class GetEstadosFromERP implements Callable<TJSONArray> {
	    	public GetEstadosFromERP() {
	    	}
			
			@Override
		    public TJSONArray call() throws Exception {
				Thread.sleep(0);
				TJSONArray JSONEstados = new TJSONArray ();
				String err = "";
				//Buscamos estados
				try{
					DSProxy.TGesLanERPMobileServerMethods.GetEstadosCRMJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetEstadosCRMJSON(ERPMobile.getJSONLoginDevice(), err);
					} catch (DBXException e) {
						// Controlamos la caducidad de la sesión
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							try {
								ret = ERPMobile.ServerMethods.GetEstadosCRMJSON(ERPMobile.getJSONLoginDevice(), err);
							} catch(Exception en) {
								throw new Exception(en.getMessage());
							}
						} else {
							throw new Exception(e.getMessage());
						}
					}
					if (!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					JSONEstados = ret.returnValue;
				} catch (Exception e) {
					throw new Exception(e.getMessage());
				}
				return  JSONEstados;
		    }
	    }

	/**
	 * Imports actions requested by id, then retries individually. ids is a comma list, and the
	 * split trims spaces around commas, so "10, 11,12" gives 10, 11 and 12. Ids are matched as
	 * text against the accion_ string of each returned object. A requested id not returned but
	 * stored locally is fetched alone with getAccionFromERP and counted whatever that returns. For
	 * example, if the server returns 10 and 12 and 11 is stored, 11 is fetched and ret becomes 3.
	 */
	public int getAccionesPorIdsFromERP(String ids,String bd, int cli_ini, int cli_fin, String rutas, String vendedores, boolean solo_activas, Date fecha_desde){
			int ret = 0;
			//Obtenemos desde el servidor 
			FutureTask<TJSONArray> futureTaskDataFromERP = null;
			futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetAccionesPorIdsFromERP(ids,bd,cli_ini,cli_fin,rutas,vendedores,solo_activas,fecha_desde));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(futureTaskDataFromERP);
			try {
			// Obtenemos la lista de acciones
				TJSONArray JSONArrayData = futureTaskDataFromERP.get(60L, TimeUnit.SECONDS);
				// Cargamos el json en la BD
				TJSONObject JSONObjeto;
				// Holds the accion_ text of each object whose import step did not throw, used
				// below to find the requested ids the batch left out.
				List<String> ids_obtenidos = new ArrayList<String>();
				for (int i = 0; i < JSONArrayData.size(); i++) {
					try{
						JSONObjeto = JSONArrayData.getJSONObject(i);
						saveAccionCompleta(JSONObjeto,bd);
						ids_obtenidos.add(JSONObjeto.getString("accion_"));
						ret++;
					}catch (Exception e) {
						Log.e("ERPMobile", "Error importando acciones desde ERP: " + e.getMessage());
					}
			    }
				// Busqueda independiente de cada accion solicitada que no se haya obtenido y que exista en BD
				Iterator<String> iterSolicitados = Arrays.asList(ids.split("\\s*,\\s*")).iterator();
				while (iterSolicitados.hasNext()) {
					String solicitado = iterSolicitados.next().trim();
					// Integer.valueOf runs before the match test. A non-numeric entry, or an empty
					// ids string that yields one empty entry, throws and makes the whole call
					// return -1.
					int idSolicitado = Integer.valueOf(solicitado);
					if (!ids_obtenidos.contains(solicitado)){
						if (existeAccion(idSolicitado)){
							getAccionFromERP(idSolicitado,bd);
							ret++;
						}
					}
				}
				// Limpiamos la lista de acciones pendientes
				SharedPreferences.Editor editBDPrefs = ERPMobile.bdPrefs.edit();
				// The pending-action list is cleared only on success, since any failure jumps past
				// this line, and commit writes it before the method returns.
				editBDPrefs.putString("KEY_LISTA_ACCIONES_PENDIENTES","");
				editBDPrefs.commit();
			} catch (Exception e) {
				Log.e("ERPMobile", "Error almacenando acciones por id desde ERP: " + e.getMessage());
				ret = -1;
			}
			es.shutdown();
			return ret;
	}
	
	/**
	 * Exports the oldest ancestor that exists only locally, found by following parents while their
	 * id is negative. For an action -9 whose parent is -8, and whose grandparent is server action
	 * 500, only -8 is exported and its result is returned; -9 is not sent in this call. An action
	 * whose parent is 0 or positive is exported itself.
	 */
	public String[] putArbolAccionesToERP(TAccion Accion){
		String[] datosRetorno;
		if (Accion.getAccionPadre() != null && Accion.getAccionPadre().getAccion_() < 0){
			// Usar la accion padre local
			TAccion AccionPadre = loadAccion(Accion.getAccionPadre().getAccion_());
			datosRetorno = putArbolAccionesToERP(AccionPadre);
		}else{		
			datosRetorno = putAccionToERP(Accion);
		}
		return datosRetorno;
	}

	   /**
	    * Sends one action and returns two strings: the id from the server, or -1, and a message.
	    * The JSON is built first; if that fails, the error is logged and null is sent. On success
	    * updateIdAccion renames the local row: a new action -8 stored by the server as 731 becomes
	    * 731 with modificado 0, and its children and linked documents follow. When the server
	    * returns the same id, only modificado is cleared.
	    */
	   public String[] putAccionToERP(TAccion Accion) {
			String[] datosRetorno = new String[2];
			TJSONObject JSONAccion = null;
			try {
				JSONAccion = Accion.accionToJSONObject();
			} catch (Exception e) {
				Log.e("ERPMobile", e.getMessage());
			}
			FutureTask<String[]> ftAccionToERP = null;
			ftAccionToERP = new FutureTask<String[]>(new ExportarAccion(JSONAccion, Accion.getModificada(), Accion.getAccion_()));
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(ftAccionToERP);
			try {
			// get waits up to 60 seconds. A timeout, or an exception thrown in ExportarAccion and
			// wrapped by the FutureTask, becomes -1 with that message.
			datosRetorno = ftAccionToERP.get(60L, TimeUnit.SECONDS);
			} catch (Exception e) {
				datosRetorno[0] = "-1";
				datosRetorno[1] = e.getMessage();
			}
			executorService.shutdown();
			// Only a result other than -1 is taken as a server id. ExportarAccion's -1 for an
			// unmodified action and every failure both skip the local rename.
			if (!"-1".equals(datosRetorno[0])){
				// Si hemos recibido un nuevo id para la acción se actualiza
				int accion_antigua_ = Accion.getAccion_();
				int accion_nueva_ = Integer.valueOf(datosRetorno[0]);
				// Actualizamos información de la acción así como los registros relacionados (documentos asociados, etc.)
				try{
					// A separate instance works on the same shared database handle.
					DSAccion dsAccion = new DSAccion();
					dsAccion.updateIdAccion(accion_antigua_,accion_nueva_);
				} catch (Exception e) {
					datosRetorno[0] = "-1";
					datosRetorno[1] = "Se ha exportado la acción " + String.valueOf(accion_nueva_) + " a GesLan ERP pero no se han podido actualizar los datos asociados: " + e.getMessage();
				}
			}
			return datosRetorno;
		}
	 
	   /**
	    * Callable that performs the export. modificado 1 calls SaveAccionJSON and returns the new
	    * server id. modificado 2 calls UpdateAccionJSON with the action id and the sync mode
	    * preference. Any other value returns -1 and a message without calling the server. There is
	    * no expired-session retry, and errors are rethrown wrapped.
	    */
	   private static class ExportarAccion implements Callable<String[]> {
			
		   private TJSONObject JSONAccion;
		   private int modificada;
		   private int accion_;
		   
		   public ExportarAccion(TJSONObject JSONAccionAux, int modifAux, int accAux_) {
			   JSONAccion = JSONAccionAux;
			   modificada = modifAux;
			   accion_ = accAux_;
		   }
			
			@Override
		    public String[] call() throws Exception {
				Thread.sleep(0);
				String[] datosRetorno = new String[2];
				String err = "";
				try{
					//Si la acción ha sido modificada se exporta: 1 = nueva, 2 = editada
					if (modificada == 1){
						DSProxy.TGesLanERPMobileServerMethods.SaveAccionJSONReturns nuevoIdAccion = ERPMobile.ServerMethods.SaveAccionJSON(JSONAccion,err);
						if (!nuevoIdAccion.error.isEmpty()){
					        throw new Exception(nuevoIdAccion.error);
					    }
						datosRetorno[0] = String.valueOf(nuevoIdAccion.returnValue);
						datosRetorno[1] = "";
					}else if(modificada == 2){
						// Reads the same sync mode preference that drives imports in
						// saveAccionCompleta, 1 when unset, and sends it to the server with the
						// update.
						int modo_sinc = Integer.valueOf(ERPMobile.bdPrefs.getString(ERPMobile.context.getString(R.string.key_modo_sincronizacion_acciones), "1"));
						DSProxy.TGesLanERPMobileServerMethods.UpdateAccionJSONReturns updateAccion = ERPMobile.ServerMethods.UpdateAccionJSON(accion_, JSONAccion, modo_sinc, err);
						if (!updateAccion.error.isEmpty()){
					        throw new Exception(updateAccion.error);
					    }				
						datosRetorno[0] = String.valueOf(updateAccion.returnValue);
						datosRetorno[1] = "";
					}else{
						//Error: la acción no ha sido modificada
						datosRetorno[0] = "-1";
						datosRetorno[1] = "La acción no está modificada";
					}
				} catch (Exception e) {
					throw new Exception(e);
				}
				return  datosRetorno;
		    }
	   }
	   
	/**
	 * Renames an action and marks it as matching the server. The row itself is updated first, with
	 * accion_ set to the new id and modificado to 0. Only when the id actually changes are the
	 * children's accion_padre_ and the docs_crm links moved. For -8 to 731, that means the row,
	 * every child with parent -8, and every link with accion_ -8. Errors are logged and rethrown,
	 * so putAccionToERP reports the action as exported but its local data as not updated.
	 */
	public void updateIdAccion(int accion_, int accion_nueva_) throws Exception {
		try{
			ContentValues updateAccion = new ContentValues();
			// Cambio accion_ de la acción actual por el nuevo id
			updateAccion.put("accion_", accion_nueva_);
			// modificado 0 removes the action from loadAccionesAExportar and lets later imports
			// overwrite it.
			updateAccion.put("modificado", 0);
			String where = "accion_ = " + accion_;
			String table = "accion";
			database.update(table,updateAccion,where,null);
			// With an unchanged id, the child and document updates are skipped because they would
			// write the same value.
			if (accion_ != accion_nueva_){
				// Cambio el accion_padre_ de las acciones hijas por el nuevo accion_ de la acción padre
				ContentValues updateAccionesPadre = new ContentValues();
				updateAccionesPadre.put("accion_padre_", accion_nueva_);
				String wherePadre = "accion_padre_ = " + accion_;
				table = "accion";
				database.update(table,updateAccionesPadre,wherePadre,null);
				// Cambio el accion_ de los documentos asociados por el nuevo accion_
				ContentValues updateDocsAsociados = new ContentValues();
				updateDocsAsociados.put("accion_", accion_nueva_);
				String whereDocsAsociados = "accion_ = " + accion_;
				table = "docs_crm";
				database.update(table,updateDocsAsociados,whereDocsAsociados,null);
			}
		}catch(Exception e){
			Log.e("ERPMobile",e.getMessage());
			throw e;
		}
	}
	
	// Cursor adapter proveedores
	public Cursor getProveedoresParaCursorAdapter(String texto) {
		
		// Returns an open cursor of distinct provider code and name pairs for an autocomplete
		// adapter; the caller owns it and must close it. The _id alias is the column CursorAdapter
		// requires. An empty texto means no WHERE, so every provider value in accion is listed.
		// Otherwise texto is a case-sensitive GLOB pattern tested against the upper-cased name and
		// the code. PRO* matches names starting with pro in any case and codes whose text starts
		// with PRO. Query errors are not caught here.
		String []columnas = {"distinct proveedor_ as _id", "proveedor_", "proveedor as nombre"};
		
		String table = " accion ";
		String where = "";
		String[] whereArgs = null;
		if (!"".equals(texto)) {
			where += " UPPER(proveedor) GLOB ? or proveedor_ GLOB ?";
			// The same pattern is bound twice, once for the name test and once for the code test.
			whereArgs = new String[]{String.valueOf(texto), String.valueOf(texto)};
		}
		
        Cursor cursor = database.query(table, 
                columnas, 
                where,
                whereArgs, 
                null, 
                null, 
                null);
        // Walking to the end makes the rows load before returning and leaves the cursor after the
        // last row, so adapters must position it themselves.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	cursor.moveToNext();
        }
		return cursor; 
	}
	
	/**
	 * Moves every action of client cliente_ant_ to cliente_; for example, all rows with cliente_
	 * 120 become 4500. The row count is not checked, so a call that matches no rows still returns
	 * true.
	 */
	public boolean updateCodClienteEnAcciones(int cliente_ant_, int cliente_){
		boolean guardado = true;
		try{
			ContentValues updateRegisto = new ContentValues();
			updateRegisto.put("cliente_",cliente_);
			String where = "cliente_ = " + cliente_ant_;
			String table = "accion";
			database.update(table, 
					updateRegisto, 
					where,
					null);
		}catch(Exception e){
			Log.e("ERPMobile","DSDocumento::updateCodClienteEnAcciones", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando código de cliente en acciones: " + e.getMessage());
			guardado = false;
		}	
		return guardado;
	}
}

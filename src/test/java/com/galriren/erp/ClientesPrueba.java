/*
 * sembrar writes each row through the save method of its DS class. The builders ruta, cliente and
 * lineaContrato fill only the fields these rows need. Other tests refer to the rows through the
 * public constants. The discount table, tariff number and article codes are chosen so that rows
 * link to one another.
 */
package com.galriren.erp;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContacto;
import com.galriren.clases.TContrato;
import com.galriren.clases.TFormaPago;
import com.galriren.clases.TLineaContrato;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TProvincia;
import com.galriren.clases.TRuta;
import com.galriren.clases.TSubcuenta;
import com.galriren.clases.TTarifaVenta;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSContrato;
import com.galriren.datasources.DSFormaPago;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSRuta;
import com.galriren.datasources.DSSubcuenta;
import com.galriren.datasources.DSTarifaVenta;

import java.util.Date;

/**
 * Data of the client, prospect and contract tests, written through the DS classes into the company
 * database that SesionPrueba.abrir left open: two routes, a payment method,
 * two clients (one per route), a prospect and, for the first client, one row for each tab of its
 * card and a contract with two lines.
 */
public final class ClientesPrueba {

	/**
	 * TABLA_DTOS is both the first client's discount table and the number of the sales tariff row,
	 * which ties that tariff to the client.
	 */
	public static final int CLIENTE = 1, OTRO_CLIENTE = 2, POSIBLE_CLIENTE = 3, CONTRATO = 7, TABLA_DTOS = 5;

	private ClientesPrueba() {
	}

	public static void sembrar() {
		DSRuta dsRuta = new DSRuta();
		dsRuta.saveRuta(ruta("R1", "Ruta norte"));
		dsRuta.saveRuta(ruta("R2", "Ruta sur"));
		// the company database comes with the provinces (27 is Lugo) and countries
		TProvincia lugo = new TProvincia();
		lugo.setProvincia_(27);
		TFormaPago contado = new TFormaPago();
		contado.setFormapago_(1);
		contado.setNombre("Contado");
		// Payment method 1 is saved here and reused below as the contract's payment method.
		new DSFormaPago().saveFormaPago(contado);

		TCliente cliente = cliente(CLIENTE, "Ferretería Norte", "R1");
		// The card's map tab expects this latitude, 43.01, on first display.
		cliente.setLat(43.01f);
		cliente.setLon(-7.55f);
		cliente.setTabladtos_(TABLA_DTOS);
		new DSCliente().saveCliente(cliente);
		new DSCliente().saveCliente(cliente(OTRO_CLIENTE, "Bar Sur", "R2"));

		TContacto contacto = new TContacto();
		contacto.setCliente_(CLIENTE);
		contacto.setNumero_(1);
		contacto.setNombre("Ana Compras");
		new DSContacto().saveContacto(contacto);

		TSubcuenta subcuenta = new TSubcuenta();
		subcuenta.setCliente_(CLIENTE);
		subcuenta.setNumero_(1);
		subcuenta.setDescripcion("Almacén del puerto");
		new DSSubcuenta().saveSubcuenta(subcuenta);

		TObjetoReparacion objeto = new TObjetoReparacion();
		objeto.setObjeto_("OBJ1");
		objeto.setModelo("Compresor 50L");
		// Objects, actions and the contract take the whole client object, not just its code.
		objeto.setCliente(cliente);
		new DSObjetoReparacion().saveObjeto(objeto);

		TAccion accion = new TAccion();
		accion.setAccion_(1);
		accion.setCliente(cliente);
		accion.setAsunto("Visita de temporada");
		new DSAccion().saveAccion(accion);

		TTarifaVenta tarifa = new TTarifaVenta();
		tarifa.setTarifa_(TABLA_DTOS);
		tarifa.setNumlin_(1);
		tarifa.setArticulo_("A1");
		tarifa.setPtv(9.5);
		new DSTarifaVenta().saveTarifaVenta(tarifa);

		TMovimientoCartera vencimiento = new TMovimientoCartera(1, 1);
		vencimiento.setCliente_(CLIENTE);
		vencimiento.setFecha(new Date());
		vencimiento.setTipo("C");
		vencimiento.setDescripcion("Vto. factura 12");
		// The card's portfolio tab shows this as 121,00.
		vencimiento.setDebe(121);
		new DSMovimientoCartera().saveMovimientoCartera(vencimiento);

		TContrato contrato = new TContrato();
		contrato.setContrato_(CONTRATO);
		contrato.setTipo_("MT");
		contrato.setTipo("Mantenimiento");
		contrato.setCliente(cliente);
		// The contract's seller and both operators, like the prospect's seller, are the
		// ERPMobile.vendedor left by the session.
		contrato.setVendedor(ERPMobile.vendedor);
		contrato.setOperador1(ERPMobile.vendedor);
		contrato.setOperador2(ERPMobile.vendedor);
		contrato.setFormaPago(contado);
		contrato.getLineas().add(lineaContrato(1, "Revisión anual"));
		contrato.getLineas().add(lineaContrato(2, "Soporte telefónico"));
		new DSContrato().saveContrato(contrato);

		TPosibleCliente posible = new TPosibleCliente();
		posible.setPosibleCliente_(POSIBLE_CLIENTE);
		posible.setNombre("Talleres Sol");
		posible.setNomcomercial("Talleres Sol");
		posible.setProvincia(lugo);
		posible.setVendedor(ERPMobile.vendedor);
		new DSPosibleCliente().savePosibleCliente(posible);
	}

	private static TRuta ruta(String ruta_, String nombre) {
		TRuta ruta = new TRuta();
		ruta.setRuta_(ruta_);
		ruta.setNombre(nombre);
		return ruta;
	}

	private static TCliente cliente(int cliente_, String nombre, String ruta_) {
		TCliente cliente = new TCliente();
		cliente.setCliente_(cliente_);
		cliente.setNombre(nombre);
		cliente.setNomcomercial(nombre);
		// Only the route code matters for the client; the card reads the route's name from the
		// route row, not from here.
		cliente.setRuta(ruta(ruta_, ""));
		cliente.setVendedor(ERPMobile.vendedor);
		return cliente;
	}

	private static TLineaContrato lineaContrato(int linea_, String descripcion) {
		TLineaContrato linea = new TLineaContrato();
		linea.setLinea_(linea_);
		TArticulo articulo = new TArticulo();
		articulo.setArticulo_("A" + linea_);
		linea.setArticulo(articulo);
		linea.setArticulo_descripcion(descripcion);
		linea.setArticulo_dato1(descripcion);
		linea.setCantidad(1);
		return linea;
	}
}

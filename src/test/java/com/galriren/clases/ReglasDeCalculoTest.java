/*
 * Checks calculation and text rules on model objects built in memory, with no screen involved: how
 * a manufacturing part's cost is spread over its finished products, how a header discount on a
 * repair order is applied, how an advance and an offer are described, and how a line read from
 * JSON keeps a non-billable flag. Each test opens a session before it runs and closes it
 * afterwards, so the models work with a logged-in seller and an open company.
 */
package com.galriren.clases;

import static org.junit.Assert.assertEquals;

import com.galriren.SesionPrueba;
import com.lanronia.javaandroid.TJSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * Rules of the models that the screens show or save: a finished product's unit cost takes its
 * imputed share of the part's cost once; an advance on a phone invoice is described as an
 * invoice's; an offer with no promotion code shows its own number.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasDeCalculoTest {

	@Before
	public void abrir() {
		SesionPrueba.abrir();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void elCosteDelParteSeImputaUnaVezACadaProductoTerminado() {
		TParteFabricacion parte = new TParteFabricacion();
		TParteProceso proceso = new TParteProceso();
		TLineaParteProceso material = new TLineaParteProceso();
		// The part's whole cost is this single material line: 4 units at 50 each, which is 200.
		material.setCantidad(4);
		material.setCoste_ud(50);
		proceso.getLineasMateriales().add(material);
		parte.getPartesProceso().add(proceso);
		// Each finished product's imputation is its percentage of the part's cost. The table gets
		// 25 % and the chairs get 75 %.
		TLineaDocumento mesa = new TLineaDocumento();
		mesa.setCantidad(1);
		mesa.setImputacion_coste(25);
		TLineaDocumento silla = new TLineaDocumento();
		silla.setCantidad(3);
		silla.setImputacion_coste(75);
		parte.getLineasProductosTerminados().add(mesa);
		parte.getLineasProductosTerminados().add(silla);

		// The costs are only filled in by this recalculation. Building the lines alone leaves them
		// unset.
		parte.recalcularDocumento();

		// The table gets 200 × 25 / 100 = 50, divided by its quantity of 1, which is 50. The
		// chairs get 200 × 75 / 100 = 150, divided by 3 units, which is also 50 each. A share
		// taken twice, or never divided by quantity, would break one of the two.
		assertEquals(50.0, mesa.getCoste(), 0.001);
		assertEquals(50.0, silla.getCoste(), 0.001);
	}

	@Test
	public void elAnticipoDeUnaFacturaDelMovilSeDescribeComoFactura() {
		// Document type 82 is the one the invoices in ServidorERPTest use. The series is 2 and the
		// number is 45.
		TMovimientoCartera anticipo = TMovimientoCartera.MovimientoCarteraAnticipo(1, 1, new Date(), 7, 0, 10, 82, 2, 45, "V", false, false, 1);
		// The series is padded to 4 digits and the number to 7.
		assertEquals("Anticipo Fra. 0002/0000045", anticipo.getDescripcion());
	}

	@Test
	public void unaOfertaSinCodigoDePromocionMuestraSuNumero() {
		TOferta oferta = new TOferta();
		oferta.setOferta_(5);
		oferta.setCodigo_promocion(null);
		// With no promotion code, the text falls back to the offer number.
		assertEquals("Código de oferta: 5", oferta.getTextoPromocion());
	}

	@Test
	public void elDescuentoDeCabeceraDeUnaReparacionSeAplicaUnaVezATodasSusOrdenes() {
		// A 10 % discount set on the repair order header only.
		TOrdenReparacion orden = new TOrdenReparacion();
		orden.setPor_dto(10);
		// Two work orders, each with one billable material of 1 unit at 100 and 21 % VAT, so the
		// gross amount is 200.
		for (int i = 0; i < 2; i++) {
			TOrdenTrabajo trabajo = new TOrdenTrabajo();
			trabajo.OrdenReparacion = orden;
			TLineaOrdenTrabajo material = new TLineaOrdenTrabajo();
			material.setFacturable(true);
			material.setCantidad(1);
			material.setVenta_ud(100);
			material.setPor_iva(21);
			trabajo.getLineasMateriales().add(material);
			orden.getOrdenesTrabajo().add(trabajo);
		}

		// Totals come from this recalculation over all work orders together.
		orden.recalcularDocumento();

		// 10 % of the combined 200 gives 20, taken once for the whole order.
		assertEquals(20.0, orden.getImp_dto(), 0.001);
		assertEquals(180.0, orden.getBase(), 0.001);
		// The VAT is charged on the discounted base: 180 × 21 % = 37.8.
		assertEquals(37.8, orden.getImp_iva(), 0.001);
	}

	@Test
	public void unaLineaNuevaDeReparacionMarcadaNoFacturableNoSeFactura() throws Exception {
		TLineaOrdenTrabajo linea = new TLineaOrdenTrabajo(new TOrdenTrabajo(), 1);
		// The JSON carries "N" as text, and it must come out as false rather than keep the
		// default.
		linea.lineaOrdenTrabajoFromJSONObject(new TJSONObject(new org.json.JSONObject("{\"facturable\":\"N\"}")));
		assertEquals(false, linea.isFacturable());
	}
}

package com.galriren.clases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galriren.SesionPrueba;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSMovimientoCartera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * A partial collection of a due date, as Cobros saves it: the rest stays pending, the client's
 * balance drops, and deleting the collection gives both back (each in the transaction that
 * closeDB ends).
 */
@RunWith(RobolectricTestRunner.class)
public class CobroParcialTest {

	/**
	 * Closing the session after each test leaves the next test to open its own database.
	 */
	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void cobroParcialYSuEliminacion() {
		SesionPrueba.abrir();
		TCliente cliente = new TCliente();
		cliente.setCliente_(7);
		cliente.setSaldo(100);
		assertTrue(new DSCliente().saveCliente(cliente));
		TMovimientoCartera vto = new TMovimientoCartera(101, 1);
		vto.setCliente_(7);
		vto.setFecha(new Date());
		vto.setTipo("C");
		vto.setSubtipo("");
		vto.setDebe(100);
		assertTrue(new DSMovimientoCartera().saveMovimientoCartera(vto));

		TMovimientoCartera cobro = new DSMovimientoCartera().loadMovimientoCartera(101, 1);
		assertTrue(cobro.generarCobro(1, "Efectivo", 40));
		// The checks below read through a connection opened after the collection was saved.
		ERPMobile.openDBRead();
		DSMovimientoCartera ds = new DSMovimientoCartera();
		// 100 owed minus 40 collected leaves 60.
		assertEquals(60.0, ds.cantidadPendiente(101), 0.001);
		assertFalse(ds.loadMovimientoCartera(101, 1).isCobrado());
		assertEquals(1, ds.loadMovimientoCartera(101, 2).getNumero_cobrado_());
		assertEquals(60.0, new DSCliente().loadCliente(7).getSaldo(), 0.001);

		ds.loadMovimientoCartera(101, 2).eliminarCobro();
		ERPMobile.openDBRead();
		assertEquals(100.0, new DSMovimientoCartera().cantidadPendiente(101), 0.001);
		assertEquals(100.0, new DSCliente().loadCliente(7).getSaldo(), 0.001);
	}
}

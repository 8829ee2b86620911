/*
 * Tests the contracts list opened from Principal. With the seeded fixtures the list holds one
 * contract, and a click must start Contrato with that number in KEY_CONTRATO. A second contract
 * saved with null remarks must still appear and open. A session opened with 0 as its second
 * argument leaves the list with no adapter at all.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.galriren.SesionPrueba;
import com.galriren.clases.TContrato;
import com.galriren.datasources.DSContrato;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Principal's Contracts button: the seeded contracts, and a row opens its card. */
@RunWith(RobolectricTestRunner.class)
public class ContratosTest {

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void laListaMuestraLosContratosYAbreSuFicha() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
		Contratos contratos = Robolectric.buildActivity(Contratos.class).setup().get();
		ListView lista = contratos.findViewById(R.id.contratos_lv_listacontratos);
		assertEquals(1, lista.getAdapter().getCount());
		lista.performItemClick(null, 0, 0);
		Intent ficha = shadowOf(contratos).getNextStartedActivity();
		assertEquals(Contrato.class.getName(), ficha.getComponent().getClassName());
		assertEquals(ClientesPrueba.CONTRATO, ficha.getIntExtra("KEY_CONTRATO", -1));
	}

	@Test
	public void unContratoSinObservacionesNoRompeLaListaYAbreSuFicha() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
		// as a contract whose remarks the server sent as null is stored
		TContrato contrato = new DSContrato().loadContrato(ClientesPrueba.CONTRATO);
		// The loaded contract is given number 8 and the other fixture client before saving. It is
		// therefore stored as a second contract instead of replacing the first.
		contrato.setContrato_(8);
		contrato.getCliente().setCliente_(ClientesPrueba.OTRO_CLIENTE);
		contrato.setObservaciones(null);
		assertTrue(new DSContrato().saveContrato(contrato));
		Contratos contratos = Robolectric.buildActivity(Contratos.class).setup().get();
		ListView lista = contratos.findViewById(R.id.contratos_lv_listacontratos);
		// The list lays out its rows only once the main looper runs, so getChildCount would see
		// none before this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lista.getChildCount());
		// Row 1 is the contract saved above, so its card must receive number 8.
		lista.performItemClick(lista.getChildAt(1), 1, 1);
		Intent ficha = shadowOf(contratos).getNextStartedActivity();
		assertEquals(8, ficha.getIntExtra("KEY_CONTRATO", -1));
	}

	@Test
	public void sinPermisoNoSeVenLosContratos() {
		// No fixtures are seeded here. The 0 passed with the database leaves the list without an
		// adapter, as the assertion requires.
		SesionPrueba.abrir(SesionPrueba.BD, 0);
		Contratos contratos = Robolectric.buildActivity(Contratos.class).setup().get();
		ListView lista = contratos.findViewById(R.id.contratos_lv_listacontratos);
		assertEquals(null, lista.getAdapter());
	}
}

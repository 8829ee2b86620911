package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galriren.SesionPrueba;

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
	public void sinPermisoNoSeVenLosContratos() {
		SesionPrueba.abrir(SesionPrueba.BD, 0);
		Contratos contratos = Robolectric.buildActivity(Contratos.class).setup().get();
		ListView lista = contratos.findViewById(R.id.contratos_lv_listacontratos);
		assertEquals(null, lista.getAdapter());
	}
}

/*
 * Tests the contract card activity under Robolectric. Each test opens a session through
 * SesionPrueba, and the @After hook closes it. The first test launches Contrato for the seeded
 * contract and reads its header views and the expandable adapter of its lines. Other tests check
 * the periodicity text from LineaContratoExpandableAdapter, check that an unknown contract number
 * finishes the card, and parse a TContrato from JSON.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import com.galriren.SesionPrueba;
import com.galriren.adapters.LineaContratoExpandableAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TLineaContrato;
import com.galriren.datasources.DSLineaContrato;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contract card (Contrato, as the contracts list and the client card open it). */
@RunWith(RobolectricTestRunner.class)
public class ContratoTest {

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void laFichaMuestraElContratoYSusLineas() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Contrato.class)
				.putExtra("KEY_CONTRATO", ClientesPrueba.CONTRATO);
		// setup() drives create, start and resume, so the card has already loaded the contract and
		// filled its views before the assertions run.
		Contrato contrato = Robolectric.buildActivity(Contrato.class, intent).setup().get();

		assertEquals(String.valueOf(ClientesPrueba.CONTRATO), ((TextView) contrato.findViewById(R.id.contrato_tv_contrato)).getText().toString());
		assertTrue(((TextView) contrato.findViewById(R.id.contrato_tv_cliente)).getText().toString().contains("Ferretería Norte"));
		ExpandableListView lista = contrato.findViewById(R.id.contrato_lv_lineascontrato);
		ExpandableListAdapter lineas = lista.getExpandableListAdapter();
		// The seeded contract has two lines, and group 1, the second of them, must be the support
		// line.
		assertEquals(2, lineas.getGroupCount());
		View linea = lineas.getGroupView(1, false, null, lista);
		assertEquals("Soporte telefónico", ((TextView) linea.findViewById(R.id.item_linea_contrato_tv_articulo)).getText().toString());
		// Child 0 of group 0 is the detail of the first line. The FrameLayout serves only as a
		// parent for inflating it.
		View detalle = lineas.getChildView(0, 0, true, null, new FrameLayout(contrato));
		assertTrue(((TextView) detalle.findViewById(R.id.lineacontrato_tv_descripcion)).getText().toString().startsWith("Revisión anual"));
	}

	@Test
	public void laPeriodicidadDeUnaLineaSeMuestraEnMeses() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
		// The data source reads through the shared database handle, so the handle is opened for
		// reading just around the load.
		ERPMobile.openDBRead();
		ArrayList<TLineaContrato> lineas = new DSLineaContrato().loadLineasContrato(ClientesPrueba.CONTRATO);
		ERPMobile.closeDB();
		// Setting "90" overrides whatever periodicity was seeded, so the expected month text does
		// not depend on the fixtures.
		lineas.get(0).setPeriodicidad("90");
		Context context = RuntimeEnvironment.getApplication();
		View detalle = new LineaContratoExpandableAdapter(context, lineas).getChildView(0, 0, true, null, new FrameLayout(context));
		assertEquals("3 Meses", ((TextView) detalle.findViewById(R.id.lineacontrato_tv_periodicidad)).getText().toString());
	}

	@Test
	public void unContratoQueNoEstaCierraLaFicha() {
		SesionPrueba.abrir();
		// Nothing is seeded in this test, so contract 99 cannot be found, and the card must call
		// finish() during setup.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Contrato.class).putExtra("KEY_CONTRATO", 99);
		assertTrue(Robolectric.buildActivity(Contrato.class, intent).setup().get().isFinishing());
	}

	@Test
	public void elTipoDelContratoTraeSuDescripcion() throws Exception {
		SesionPrueba.abrir();
		com.galriren.clases.TContrato leido = new com.galriren.clases.TContrato();
		// The JSON holds the type code under "tipo_" and its description under "tipo", and the
		// parse must keep them in separate fields.
		leido.contratoFromJSONObject(new com.lanronia.javaandroid.TJSONObject(new org.json.JSONObject("{\"tipo_\":\"MAN\",\"tipo\":\"Mantenimiento\"}")));
		assertEquals("MAN", leido.getTipo_());
		assertEquals("Mantenimiento", leido.getTipo());
	}
}

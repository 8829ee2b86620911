/*
 * Robolectric tests of ClienteEdit opened with no intent extras, the way a new client is created.
 * A helper fills in the form, taps Save and drains the main looper. Each test then checks whether
 * the activity finished and what reached the database. Every test runs on a session opened by
 * SesionPrueba.abrir and the rows written by ClientesPrueba.sembrar, and SesionPrueba.cerrar runs
 * after it.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.datasources.DSCliente;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** ClienteEdit as the client list's "new" opens it. */
@RunWith(RobolectricTestRunner.class)
public class ClienteEditTest {

	@Before
	public void preparar() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	/**
	 * Builds ClienteEdit with no extras and puts nombre into both the name and trade-name fields.
	 * It then taps Save and drains the main looper, so work posted by the save has run before the
	 * caller checks isFinishing.
	 */
	private static ClienteEdit nuevo(String nombre, String nif) {
		ClienteEdit edicion = Robolectric.buildActivity(ClienteEdit.class).setup().get();
		((EditText) edicion.findViewById(R.id.cliente_editar_et_cif)).setText(nif);
		((EditText) edicion.findViewById(R.id.cliente_editar_et_nombre)).setText(nombre);
		((EditText) edicion.findViewById(R.id.cliente_editar_et_nombre_com)).setText(nombre);
		shadowOf(edicion).clickMenuItem(R.id.cliente_editar_menu_guardar);
		shadowOf(Looper.getMainLooper()).idle();
		return edicion;
	}

	private static int codigoNuevo() {
		ERPMobile.openDBRead();
		int codigo = new DSCliente().nuevoCodigoCliente();
		ERPMobile.closeDB();
		return codigo;
	}

	@Test
	public void unClienteNuevoApareceEnLaListaYEnSuFicha() throws Exception {
		// This code is read before the save, so it is the one the new client is expected to get.
		// The card opened below and the absence check in the next test both key on it.
		int codigo = codigoNuevo();
		ClienteEdit edicion = nuevo("Panadería Centro", "12345678Z");
		assertTrue(edicion.isFinishing());
		Intent siguiente = shadowOf(edicion).getNextStartedActivity();
		assertEquals(Clientes.class.getName(), siguiente.getComponent().getClassName());

		Clientes clientes = Robolectric.buildActivity(Clientes.class, siguiente).setup().get();
		ClientesTest.esperar(clientes);
		assertTrue(ClientesTest.nombres(clientes.findViewById(R.id.clientes_lv_listaclientes)).contains("Panadería Centro"));

		Intent ficha = new Intent(clientes, Cliente.class).putExtra("KEY_CLIENTE", codigo);
		Cliente cliente = Robolectric.buildActivity(Cliente.class, ficha).setup().get();
		assertEquals("Panadería Centro", ((TextView) cliente.findViewById(R.id.cliente_tv_nombre)).getText().toString());
		// A client created on the device is expected with modificado 1, while the map test expects
		// 2 after a seeded client is edited.
		assertEquals(1, cliente.Cliente.getModificado());
	}

	@Test
	public void sinNombreOConUnNifNoValidoNoSeGuarda() {
		int codigo = codigoNuevo();
		ClienteEdit sinNombre = nuevo("", "12345678Z");
		assertFalse(sinNombre.isFinishing());

		// 12345678Z passes and 12345678A does not. The NIF check letter of 12345678 is the entry
		// at 12345678 mod 23 = 14 in the standard letter table, which is Z.
		ClienteEdit nifMalo = nuevo("Panadería Centro", "12345678A");
		assertFalse(nifMalo.isFinishing());
		// the NIF/CIF warning (request 110) waits for the user
		assertNotNull(nifMalo.getSupportFragmentManager().findFragmentByTag("Aviso dialogo"));

		ERPMobile.openDBRead();
		TCliente guardado = new DSCliente().loadCliente(codigo);
		ERPMobile.closeDB();
		// Neither rejected attempt may have written a row under the code read before them.
		assertNull(guardado);
	}

	/** With one route and no default route, a new client takes that route. */
	@Test
	public void conUnaSolaRutaElClienteNuevoLaToma() {
		// Removing R2 leaves R1 as the single route before the new client is saved.
		ERPMobile.openDBWrite();
		ERPMobile.database.delete("RUTA", "RUTA_ = ?", new String[] {"R2"});
		ERPMobile.closeDB();
		int codigo = codigoNuevo();
		assertTrue(nuevo("Panadería Centro", "12345678Z").isFinishing());
		ERPMobile.openDBRead();
		TCliente guardado = new DSCliente().loadCliente(codigo);
		ERPMobile.closeDB();
		assertEquals("R1", guardado.getRuta().getRuta_());
	}
}

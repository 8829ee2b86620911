/*
 * Opens a company database by name, as the program does, and checks both the created schema and a
 * client's round trip through DSCliente. The company name is set before openDBWrite, and closing
 * it afterwards drops the shared helper. This way each test gets a freshly opened database. The
 * client tests cover field and date persistence, the numbering of new clients, and the refusal of
 * a second save under an existing code.
 */
package com.galriren.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TProvincia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Company database opened the way the program opens it (ERPMobile.bd + openDBWrite). */
@RunWith(RobolectricTestRunner.class)
public class BaseDatosEmpresaTest {

	@Before
	public void abrirEmpresa() {
		// The database opened by openDBWrite is chosen by this static name, so it must be set
		// first.
		ERPMobile.bd = "EMPRESA1";
		ERPMobile.openDBWrite();
	}

	@After
	public void cerrarEmpresa() {
		ERPMobile.closeDB();
		// The helper is dropped along with the database, so the next test's openDBWrite does not
		// reuse it.
		ERPMobile.DBHelper = null;
	}

	@Test
	public void laBaseDeDatosCreadaTieneLasTablasDelEsquema() {
		assertTrue(new DSBaseDatos().getBasesDatosAlmacenadas().contains("EMPRESA1"));
		ArrayList<String> tablas = new ArrayList<>();
		// sqlite_master lists every table of the open SQLite database.
		Cursor c = ERPMobile.database.rawQuery("select name from sqlite_master where type = 'table'", null);
		while (c.moveToNext()) tablas.add(c.getString(0));
		c.close();
		for (String t : new String[]{"articulo", "cliente", "documento", "lineadocumento", "movimientocartera",
				"vendedor", "serie", "accion", "rep_orden_trabajo", "fab_parte_proceso", "oferta", "tarifa_articulo"})
			assertTrue(t, tablas.contains(t));
		// The schema version stored in the file must match the version the program expects.
		assertEquals(ERPMobile.VERSION_BD, ERPMobile.database.getVersion());
	}

	@Test
	public void unClienteGuardadoSeLeeIgual() throws Exception {
		DSCliente dsCliente = new DSCliente();
		TCliente cliente = new TCliente();
		// The first code handed out for a phone-made client on an empty database is 100000001,
		// which the loads below use.
		cliente.setCliente_(dsCliente.nuevoCodigoCliente());
		cliente.setNombre("Ferretería Prieto SL");
		cliente.setNif("B12345678");
		cliente.setPoblacion("Burgos");
		TProvincia provincia = new TProvincia();
		// Only the province code is set. The name checked after loading comes from the lookup the
		// load does.
		provincia.setProvincia_(9);
		cliente.setProvincia(provincia);
		cliente.setDto(7.5);
		cliente.setModificado(1);
		cliente.setLopd_fecfirma(ERPMobile.dateFormat.parse("14/03/2024"));
		assertTrue(dsCliente.saveCliente(cliente));

		TCliente leido = new DSCliente().loadCliente(100000001);
		assertEquals("Ferretería Prieto SL", leido.getNombre());
		assertEquals("B12345678", leido.getNif());
		assertEquals("Burgos", leido.getPoblacion());
		assertEquals("Burgos", leido.getProvincia().getNombre());
		assertEquals(7.5, leido.getDto(), 0);
		// The date goes through dateFormat both ways, so the stored value must round-trip to the
		// same Date.
		assertEquals(ERPMobile.dateFormat.parse("14/03/2024"), leido.getLopd_fecfirma());
		// A code from nuevoCodigoCliente counts as a client created on the phone.
		assertTrue(dsCliente.esClienteNuevo(100000001));
		// Once 100000001 is taken, the next code is one higher.
		assertEquals(100000002, dsCliente.nuevoCodigoCliente());
	}

	@Test
	public void unCodigoDeClienteRepetidoNoSeGuarda() {
		DSCliente dsCliente = new DSCliente();
		TCliente cliente = new TCliente();
		cliente.setCliente_(430);
		cliente.setNombre("Primero");
		assertTrue(dsCliente.saveCliente(cliente));
		cliente.setNombre("Segundo");
		// A second save with the same code returns false and leaves the stored row as it was.
		assertFalse(dsCliente.saveCliente(cliente));
		assertEquals("Primero", dsCliente.loadCliente(430).getNombre());
		cliente.setLopd_fecfirma(null);
		cliente.setCliente_(431);
		// This save, with the date cleared and the code set to 431, is refused too. Because
		// existeCliente(431) is false, the refusal writes no row.
		assertFalse(dsCliente.saveCliente(cliente));
		assertFalse(dsCliente.existeCliente(431));
	}
}

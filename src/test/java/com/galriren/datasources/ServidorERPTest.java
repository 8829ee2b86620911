/*
 * Runs the DS classes' import and export calls against a local ServidorERP started for each test.
 * Connection host and port are written to preferences before ComprobarConexionERP. The masters are
 * imported in a fixed order, and the transaction each import leaves open is closed between steps.
 * The tests check row counts per import, check that rows marked modificado = 2 survive a
 * re-import, and check that a client, an invoice and a collection created on the phone can be read
 * back from the server after export. Several calls close the database, so it is reopened for
 * writing before the next data-source call.
 */
package com.galriren.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.lanronia.javaandroid.TJSONObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.servidores.ServidorERP;

/**
 * The DS classes' import and export calls against the ERP server stand-in, behind the licence
 * (SesionPrueba on the stand-in's sample company), connected through the app's host/port settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ServidorERPTest {

	/**
	 * The company name the server knows. The last test swaps it for one the server lacks.
	 */
	private static final String BD = "EMPRESA_DEMO";
	private ServidorERP servidor;

	@Before
	public void conectar() throws Exception {
		// Started on port 0; the port actually in use is read back with getPuerto below.
		servidor = ServidorERP.arrancar(0);
		SesionPrueba.abrir(BD, 0xFFFF);
		// commit writes the preferences synchronously, so the connection check right after already
		// reads the new host and port.
		ERPMobile.configPrefs.edit().putString("host_erp_mobile_server_local", servidor.getHost())
				.putString("port_erp_mobile_server_local", String.valueOf(servidor.getPuerto())).commit();
		// The connection check must succeed here, or every test below would fail for the wrong
		// reason.
		assertTrue(ERPMobile.ComprobarConexionERP(true));
		// The imports below write to the local database, which is opened for writing here.
		ERPMobile.openDBWrite();
	}

	@After
	public void desconectar() {
		servidor.parar();
		SesionPrueba.cerrar();
	}

	private static void terminar() {
		// An import can leave a transaction open. Ending it before the next call avoids running
		// the next import inside it.
		if (ERPMobile.database.inTransaction()) ERPMobile.database.endTransaction();
	}

	/** Masters the documents rest on, in the order the import takes them. */
	private static void importarMaestros() {
		TJSONObject series = new TJSONObject();
		series.addPairs("FIELD_SERIE", "");
		// An empty FIELD_SERIE filter still returns one series.
		assertEquals(1, new DSSerie().getSeriesFromERP(series));
		terminar();
		assertEquals(2, new DSAlmacen().getAlmacenesFromERP(""));
		terminar();
		assertEquals(3, new DSIva().getIvasFromERP(true));
		terminar();
		assertEquals(2, new DSFamilia().getFamiliasFromERP(true, ""));
		terminar();
		// Counts: 1 series, 2 warehouses, 3 VAT rates, 2 families and 3 articles. The later tests
		// use these as the data that documents and lines refer to.
		assertEquals(3, new DSArticulo().getArticulosFromERP("", "", "", "", 1, true));
	}

	@Test
	public void importaLosDatosDelServidorConSusFiltros() {
		importarMaestros();
		assertEquals("Agua mineral 1,5 l", new DSArticulo().loadArticulo("A0001", false).getNombre());
		// With the same article as both ends of the range, the result is one stock row per
		// imported warehouse: 2.
		assertEquals(2, new DSStock().getArtAlmacenFromERP("A0001", "A0001", "", "", 1, true));
		assertEquals(1, new DSCodigoBarras().getCodigosBarrasFromERP("", "", "ALI", 1, true));
		terminar();

		// clients of one route only, with the marks of their contacts, then the contacts themselves
		assertEquals(2, new DSCliente().getClientesFromERP(0, 99999999, "R1", "", 1));
		// Route R1 brings clients 1 and 3, while client 2 stays out.
		DSCliente dsCliente = new DSCliente();
		assertTrue(dsCliente.existeCliente(1));
		assertTrue(dsCliente.existeCliente(3));
		assertFalse(dsCliente.existeCliente(2));
		assertEquals(1, new DSContacto().getContactosClienteFromERP(1));
		assertEquals("Marta Ruiz (encargada)", new DSContacto().loadContacto(1, 1).getNombre());

		// documents: the days with delivery notes, then each day's
		TJSONObject datos = new TJSONObject();
		// Only delivery notes of seller V1.
		datos.addPairs("VENDEDORES", "V1");
		// The long literal matters here: 30 × 86400000 = 2592000000 milliseconds, which would
		// overflow an int.
		datos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(new Date(System.currentTimeMillis() - 30L * 86400000)));
		ArrayList<Date> dias = new DSDocumento().getFechasAlbaranesVentaFromERP(datos);
		// One day with delivery notes in the last 30 days.
		assertEquals(1, dias.size());
		// The same filter object is reused. Setting FIELD_FECHA again replaces the start date with
		// that exact day.
		datos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(dias.get(0)));
		assertEquals(1, new DSDocumento().getAlbaranesVentaFromERP(datos));
		// Type 10, series 1, number 1 is the delivery note just imported, with 2 lines totalling
		// 48.4.
		TDocumento albaran = new DSDocumento().loadDocumento(10, 1, 1);
		assertEquals(48.4, albaran.getTotal(), 0.001);
		assertEquals(2, albaran.getLineas().size());
		// Open items for seller V1 across the full client range; the last argument is "S".
		assertEquals(1, new DSMovimientoCartera().getMovimientosCarteraFromERP(0, 99999999, "", "V1", null, "S"));
	}

	@Test
	public void laImportacionNoPisaUnClienteModificadoEnElMovil() {
		importarMaestros();
		assertEquals(1, new DSCliente().getClientesFromERP(1, 1, "", "", 1));
		// Marking the row modificado = 2 flags it as changed on the phone.
		ERPMobile.database.execSQL("update cliente set nombre = ?, modificado = 2 where cliente_ = ?", new Object[]{"Cambiado en el movil", 1});
		// The import still counts the client as received but keeps the phone's name.
		assertEquals(1, new DSCliente().getClientesFromERP(1, 1, "", "", 1));
		assertEquals("Cambiado en el movil", new DSCliente().loadCliente(1).getNombre());
	}

	@Test
	public void laImportacionNoPisaUnaSubcuentaModificadaEnElMovil() {
		// This test imports no masters, because sub-accounts of client 1 do not need them.
		assertEquals(1, new DSSubcuenta().getSubcuentasClienteFromERP(1));
		ERPMobile.database.execSQL("update subcuenta set descripcion = ?, modificado = 2 where cliente_ = ? and numero_ = ?", new Object[]{"Cambiada en el movil", 1, 1});
		assertEquals(1, new DSSubcuenta().getSubcuentasClienteFromERP(1));
		assertEquals("Cambiada en el movil", new DSSubcuenta().loadSubcuenta(1, 1).getDescripcion());
	}

	@Test
	public void laImportacionNoPisaUnObjetoDeReparacionModificadoEnElMovil() {
		assertEquals(1, new DSObjetoReparacion().getObjetosReparacionClienteFromERP(1));
		// Repair objects are keyed by a text code rather than a number.
		ERPMobile.database.execSQL("update rep_objeto set modelo = ?, modificado = 2 where objeto_ = ?", new Object[]{"Cambiado en el movil", "OBJ-0001"});
		assertEquals(1, new DSObjetoReparacion().getObjetosReparacionClienteFromERP(1));
		assertEquals("Cambiado en el movil", new DSObjetoReparacion().loadObjeto("OBJ-0001").getModelo());
	}

	@Test
	public void loExportadoSeLeeDeVueltaDelServidor() throws Exception {
		importarMaestros();
		assertEquals(1, new DSCliente().getClientesFromERP(1, 1, "", "", 1));
		assertEquals(1, new DSMovimientoCartera().getMovimientosCarteraFromERP(1, 1, "", "", null, "S"));

		// a client made on the phone: exported, renumbered with the server's code, read back
		DSCliente dsCliente = new DSCliente();
		TCliente cliente = new TCliente();
		// A new code from nuevoCodigoCliente, with modificado = 1, makes the client pending for
		// export.
		cliente.setCliente_(dsCliente.nuevoCodigoCliente());
		cliente.setNombre("Taberna Nueva");
		cliente.setNomcomercial("La Taberna");
		cliente.setPoblacion("Getafe");
		cliente.setModificado(1);
		assertTrue(dsCliente.saveCliente(cliente));
		assertTrue(dsCliente.hayClientesPorExportar());
		// ret[0] holds the code the server assigns. The server already has clients 1 to 3, so the
		// new client gets 4.
		String[] ret = dsCliente.putClienteToERP(dsCliente.loadCliente(cliente.getCliente_()));
		int codigo = Integer.parseInt(ret[0]);
		assertEquals(4, codigo);
		ERPMobile.openDBWrite(); // the export loads the client's sub-accounts and contacts and closes the database
		dsCliente = new DSCliente();
		// The local client is renumbered to the server code. After that, nothing remains to
		// export.
		assertTrue(dsCliente.updateCodCliente(cliente.getCliente_(), codigo));
		assertFalse(dsCliente.hayClientesPorExportar());
		TCliente leido = new TCliente();
		// The client is read straight from the server by its new code, bypassing the local copy.
		leido.clienteFromJSONObject(ERPMobile.ServerMethods.GetClienteJSON(ERPMobile.getJSONLoginDevice(), codigo, "").returnValue);
		assertEquals("Taberna Nueva", leido.getNombre());
		assertEquals("La Taberna", leido.getNomcomercial());

		// an invoice made on the phone
		TDocumento factura = new TDocumento();
		// Type 82 is an invoice, for client 1 in warehouse A2.
		factura.setTipo_(82);
		factura.getSerie().setSerie_(1);
		factura.getCliente().setCliente_(1);
		factura.getAlmacen().setAlmacen_("A2");
		factura.getVendedor().setVendedor_(SesionPrueba.VENDEDOR);
		factura.setFecha(new Date());
		TLineaDocumento linea = new TLineaDocumento();
		linea.setTipo_(82);
		linea.setSerie(factura.getSerie());
		linea.setIva(new DSIva().loadIva(2));
		linea.setNum_linea_(1);
		linea.getArticulo().setArticulo_("A0003");
		linea.setConcepto("Atún en aceite 3x80 g");
		// 2 units at 3.2 give a base of 6.4. VAT of 0.64 is 10 % of that, for a total of 7.04. The
		// header repeats these totals because they are set by hand, not recalculated.
		linea.setCantidad(2);
		linea.setPrecio(3.2);
		linea.setBase(6.4);
		linea.setTotal(7.04);
		factura.getLineas().add(linea);
		factura.setBase(6.4);
		factura.setImp_iva(0.64);
		factura.setTotal(7.04);
		// The save closes the database, so it is reopened for the lookup that follows.
		assertTrue(factura.saveDocumento());
		ERPMobile.openDBWrite();
		DSDocumento dsDocumento = new DSDocumento();
		assertTrue(dsDocumento.hayDocumentosPorExportar());
		TDocumento local = dsDocumento.loadDocumento(82, 1, factura.getDocumento_());
		// ret[0] is the server's number for the document, and -1 would mean it was not taken.
		ret = dsDocumento.putDocumentoToERP(local, false);
		int numero = Integer.parseInt(ret[0]);
		assertNotEquals(-1, numero);
		// Marking the document exported with the server number empties the export queue.
		assertTrue(dsDocumento.updateExportado(local, numero));
		assertFalse(dsDocumento.hayDocumentosPorExportar());
		TDocumento enServidor = new TDocumento();
		// The server keeps the phone invoice as a type 10 document under the returned number and
		// marks it invoiced, which is checked below.
		enServidor.documentoFromJSONObject(ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(),
				10, 1, numero, "").returnValue);
		assertEquals(7.04, enServidor.getTotal(), 0.001);
		assertTrue(enServidor.isFacturado());
		assertEquals(1, enServidor.getLineas().size());
		ERPMobile.openDBWrite();

		// the collection of the imported due of invoice 12
		TMovimientoCartera vencimiento = new DSMovimientoCartera().loadMovimientoCartera(1001, 1);
		// Collects the full 48.4 due, item 1001/1, in cash.
		assertTrue(vencimiento.generarCobro(1, "Efectivo", 48.4));
		ERPMobile.openDBWrite();
		DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
		// Exactly one pending movement: the collection just generated.
		List<TMovimientoCartera> pendientes = dsMovimientoCartera.loadMovimientosAExportar();
		assertEquals(1, pendientes.size());
		// ret[0] is handed to cobroExportado to mark the movement as exported.
		ret = dsMovimientoCartera.putCobroToERP(pendientes.get(0));
		assertTrue(dsMovimientoCartera.cobroExportado(pendientes.get(0), ret[0]));
		// The transaction left open by the export is closed before the pending check.
		terminar();
		assertFalse(dsMovimientoCartera.hayMovimientosPorExportar());
		double cobrado = 0;
		// The server's records are read directly. Every movement of due 1001 must be marked
		// collected, and their credits must add up to the amount paid.
		for (JSONObject m : servidor.registros(BD, "movimientos_cartera"))
			if (m.getInt("vencimiento_") == 1001) {
				cobrado += m.optDouble("haber", 0);
				assertEquals("S", m.getString("cobrado"));
			}
		assertEquals(48.4, cobrado, 0.001);
	}

	@Test
	public void unaEmpresaQueElServidorNoTieneOUnServidorParadoNoConectan() {
		// Clearing the session flag forces ComprobarConexionERP to check again instead of reusing
		// the earlier result.
		ERPMobile.haySesionERP = false;
		String bd = ERPMobile.bd;
		// A company name the server does not have makes the check fail.
		ERPMobile.bd = "OTRA_EMPRESA";
		assertFalse(ERPMobile.ComprobarConexionERP(true));
		ERPMobile.bd = bd;
		// With the server stopped, even the correct company name fails to connect.
		servidor.parar();
		assertFalse(ERPMobile.ComprobarConexionERP(true));
		// An import without a connection returns -1, not 0.
		assertEquals(-1, new DSCliente().getClientesFromERP(0, 99999999, "", "", 1));
	}
}

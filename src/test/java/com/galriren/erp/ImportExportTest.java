/*
 * Runs Principal and ImportExport against a ServidorERP started for each test, then checks the
 * local database and the server's records. Each test opens a session for a company database with
 * sesion, which also writes the server's host and port into the configuration preferences.
 * Pressing Principal's Import/Export button logs in there and, when the login succeeds, starts
 * ImportExport, whose intent the test opens itself. Imports and exports are started by ticking
 * checkboxes and feeding a RoboMenuItem to the fragment's onOptionsItemSelected. AsyncTask work
 * runs inline, so one idle of the main looper delivers every result, after which importando or
 * exportando is false. Every database read sits between openDBRead and closeDB.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContacto;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TFamilia;
import com.galriren.clases.TSubfamilia;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSContrato;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSFamilia;
import com.galriren.datasources.DSSubfamilia;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.fragments.OnlineExportFragment;
import com.galriren.fragments.OnlineImportFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import stubs.servidores.ServidorERP;

/**
 * Online import and export behind the licence, from Principal's Import/Export button with the
 * settings pointing at the ERP server stand-in (its sample company EMPRESA_DEMO): a full import, an
 * import of one route's clients, the refusals for a company the server lacks and a stopped server,
 * the filters behind the admin password, a pending-data warning accepted, an update of one family's
 * articles, ended contracts and actions imported with no saved filter, and the export of a
 * client, an invoice and a collection made on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private ServidorERP servidor;
	private Principal principal;

	@Before
	public void arrancar() throws Exception {
		// The import, export and login tasks run their background part at once; results go to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Started on port 0; sesion reads the host and port actually used back through getHost and
		// getPuerto.
		servidor = ServidorERP.arrancar(0);
	}

	@After
	public void parar() {
		servidor.parar();
		// reset undoes overrideExecutor so the inline execution does not reach other test classes.
		ShadowPausedAsyncTask.reset();
		SesionPrueba.cerrar();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sesion(String bd) {
		// The database is closed once the preferences are written, so each test opens it in the
		// mode it needs.
		SesionPrueba.abrir(bd, 0xFFFF);
		// hayConexion is a static flag, cleared before each login; the stopped-server check clears
		// it again.
		ERPMobile.hayConexion = false;
		// commit() writes synchronously, so the next login reads the new host and port.
		ERPMobile.configPrefs.edit().putString("host_erp_mobile_server_local", servidor.getHost())
				.putString("port_erp_mobile_server_local", String.valueOf(servidor.getPuerto())).commit();
		ERPMobile.closeDB();
	}

	/** Principal's Import/Export button: the login in the ERP, then the screen it starts (null if none). */
	private Intent pulsarImportarExportar() {
		// Kept in a field so textoUltimoDialogo reads the dialogs of the Principal that made the
		// last attempt.
		principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.principal_ib_imp_exp).performClick();
		idle();
		return shadowOf(principal).getNextStartedActivity();
	}

	private ImportExport abrirImportExport() {
		Intent intent = pulsarImportarExportar();
		assertNotNull(intent);
		// A successful login must have started ImportExport.
		assertEquals(ImportExport.class.getName(), intent.getComponent().getClassName());
		ImportExport importExport = Robolectric.buildActivity(ImportExport.class, intent).setup().get();
		idle();
		return importExport;
	}

	private static <T extends Fragment> T fragmento(ImportExport importExport, Class<T> clase) {
		// Returns the first fragment of the class among the activity's fragments. If there is
		// none, it raises an AssertionError naming the class.
		for (Fragment f : importExport.getSupportFragmentManager().getFragments())
			if (clase.isInstance(f)) return clase.cast(f);
		throw new AssertionError(clase.getSimpleName());
	}

	private static Dialog ultimoDialogo(FragmentActivity actividad) {
		List<Fragment> fragments = actividad.getSupportFragmentManager().getFragments();
		// Takes the last fragment in the manager's list as the dialog; a fragment of any other
		// kind at the end fails the cast.
		return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
	}

	private static String texto(Dialog dialogo, int id) {
		return ((TextView) dialogo.findViewById(id)).getText().toString();
	}

	private String textoUltimoDialogo() {
		return texto(ultimoDialogo(principal), R.id.popup_tv_texto);
	}

	/** Types into the dialog's field (the filters' admin password) and presses OK. */
	private static void escribir(FragmentActivity actividad, String dato) {
		Dialog dialogo = ultimoDialogo(actividad);
		((EditText) dialogo.findViewById(R.id.popup_et_dato)).setText(dato);
		dialogo.findViewById(R.id.pref_bt_ok).performClick();
		idle();
	}

	private static void importar(OnlineImportFragment importacion, int... casillas) {
		// performClick toggles each checkbox, so passing the same id twice leaves that box as it
		// was.
		for (int id : casillas) ((CheckBox) importacion.getView().findViewById(id)).performClick();
		// The import item goes straight to the fragment without opening the menu, and the idle
		// delivers what the task posted.
		importacion.onOptionsItemSelected(new RoboMenuItem(R.id.item_menu_online_import));
		idle();
	}

	@Test
	public void laImportacionCompletaLlenaLaBaseDeDatosDeLaEmpresa() {
		sesion("EMPRESA_DEMO");
		OnlineImportFragment importacion = fragmento(abrirImportExport(), OnlineImportFragment.class);
		importar(importacion, R.id.online_import_cb_all);

		// The task has finished once importando is false; the rows checked below come from the
		// server's EMPRESA_DEMO data.
		assertFalse(importacion.importando);
		ERPMobile.openDBRead();
		assertEquals("Agua mineral 1,5 l", new DSArticulo().loadArticulo("A0001", false).getNombre());
		DSCliente dsCliente = new DSCliente();
		assertTrue(dsCliente.existeCliente(1) && dsCliente.existeCliente(2) && dsCliente.existeCliente(3));
		assertEquals(2, new DSDocumento().loadDocumento(10, 1, 1).getLineas().size());
		assertNotNull(new DSDocumento().loadDocumento(9, 1, 1));
		// Due 1001 of series 1 arrives with 48.4 owed; the export test later collects exactly this
		// amount.
		assertEquals(48.4, new DSMovimientoCartera().loadMovimientoCartera(1001, 1).getDebe(), 0.001);
		ERPMobile.closeDB();
	}

	@Test
	public void laImportacionDeUnaRutaTraeSoloSusClientes() {
		sesion("EMPRESA_DEMO");
		// A saved client route filter: with R1, the import brings clients 1 and 3 and leaves out
		// client 2.
		ERPMobile.bdPrefs.edit().putString("ult_cli_ruta_import", "R1").commit();
		OnlineImportFragment importacion = fragmento(abrirImportExport(), OnlineImportFragment.class);
		importar(importacion, R.id.online_import_cb_clientes);

		ERPMobile.openDBRead();
		DSCliente dsCliente = new DSCliente();
		assertTrue(dsCliente.existeCliente(1));
		assertTrue(dsCliente.existeCliente(3));
		assertFalse(dsCliente.existeCliente(2));
		ERPMobile.closeDB();
	}

	@Test
	public void actualizarLosArticulosDeUnaFamiliaNoBorraLasDemasFamilias() {
		sesion("EMPRESA_DEMO");
		// Saves the family filter BEB and turns PREF_IMPORT_ELIMINAR_ARTICULOS off. Family ALI and
		// its subfamily CON, written before the import, must still be there after it.
		ERPMobile.bdPrefs.edit().putString("ult_fam_import", "BEB").putBoolean("PREF_IMPORT_ELIMINAR_ARTICULOS", false).commit();
		// a family imported earlier, outside the filter
		ERPMobile.openDBWrite();
		TFamilia alimentacion = new TFamilia();
		alimentacion.setFamilia_("ALI");
		alimentacion.setNombre("Alimentación");
		assertTrue(new DSFamilia().saveFamilia(alimentacion));
		TSubfamilia conservas = new TSubfamilia();
		conservas.setSubfamilia_("CON");
		conservas.setFamilia(alimentacion);
		assertTrue(new DSSubfamilia().saveSubfamilia(conservas));
		ERPMobile.closeDB();
		OnlineImportFragment importacion = fragmento(abrirImportExport(), OnlineImportFragment.class);
		importar(importacion, R.id.online_import_cb_articulos);

		ERPMobile.openDBRead();
		assertTrue(new DSFamilia().existeFamilia("BEB"));
		assertTrue(new DSFamilia().existeFamilia("ALI"));
		assertTrue(new DSSubfamilia().existeSubfamilia("CON"));
		ERPMobile.closeDB();
	}

	@Test
	public void sinFiltroGuardadoSeImportanTambienLosContratosYAccionesTerminados() throws Exception {
		// the server also holds an ended contract and a resolved action of client 1
		File datos = carpeta.newFolder();
		File semilla = new File(ServidorERP.CARPETA_DATOS);
		Files.copy(new File(semilla, "servidor.json").toPath(), new File(datos, "servidor.json").toPath());
		JSONObject empresa = new JSONObject(new String(Files.readAllBytes(new File(semilla, "EMPRESA_DEMO.json").toPath()), StandardCharsets.UTF_8));
		JSONObject tablas = empresa.getJSONObject("tablas");
		// Contract 2 of client 1 has a fecha_baja and action 3 has a fecha_resol; both must still
		// be imported.
		tablas.getJSONArray("contratos").put(new JSONObject("{\"contrato_\": 2, \"tipo_\": \"MAN\", \"tipo\": \"Mantenimiento\", \"cliente_\": 1,"
				+ " \"vendedor_\": \"V1\", \"operador1_\": \"V1\", \"fecha_alta\": \"HOY-400\", \"fecha_baja\": \"HOY-30\", \"formapago_\": 2}"));
		tablas.getJSONArray("acciones").put(new JSONObject("{\"accion_\": 3, \"canal_\": \"VIS\", \"estado_\": \"PEN\", \"empleado_origen_\": \"V1\","
				+ " \"empleado_destino_\": \"V1\", \"cliente_\": 1, \"subcuenta_\": -1, \"asunto\": \"Visita hecha\", \"fecha_alta\": \"HOY-2\","
				+ " \"fecha_prevista_ini\": \"HOY-1\", \"fecha_prevista_fin\": \"HOY-1\", \"fecha_resol\": \"HOY-1\", \"timeupdate\": \"HOY-1\","
				+ " \"validado\": \"N\", \"modificado\": 0}"));
		Files.write(new File(datos, "EMPRESA_DEMO.json").toPath(), empresa.toString().getBytes(StandardCharsets.UTF_8));
		// The running server is stopped before the new one starts, and the field then holds the
		// new one, so parar in @After stops it.
		servidor.parar();
		servidor = ServidorERP.arrancar(0, datos);
		sesion("EMPRESA_DEMO");
		ImportExport importExport = abrirImportExport();
		OnlineImportFragment importacion = fragmento(importExport, OnlineImportFragment.class);

		// the filter, never saved, shows "only active" unchecked; the import does as it shows
		importacion.getView().findViewById(R.id.online_import_layout_filtro_contratos_acciones).performClick();
		idle();
		Dialog filtro = ShadowDialog.getLatestDialog();
		assertFalse(((CheckBox) filtro.findViewById(R.id.online_import_contratos_acciones_cb_contratos_activos)).isChecked());
		assertFalse(((CheckBox) filtro.findViewById(R.id.online_import_contratos_acciones_cb_acciones_activas)).isChecked());
		((AlertDialog) filtro).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		importar(importacion, R.id.online_import_cb_contratos_acciones);

		assertFalse(importacion.importando);
		ERPMobile.openDBRead();
		// Contract 2 loads by its code, and action 3 exists.
		assertEquals(2, new DSContrato().loadContrato(2).getContrato_());
		assertTrue(new DSAccion().existeAccion(3));
		ERPMobile.closeDB();
	}

	@Test
	public void unaEmpresaQueElServidorNoTieneYUnServidorParadoSeAvisan() {
		// For a company the server lacks, the login fails, no screen starts, and the warning names
		// the company.
		sesion("OTRA_EMPRESA");
		assertNull(pulsarImportarExportar());
		assertTrue(textoUltimoDialogo().contains("OTRA_EMPRESA"));

		// With the server stopped, the warning carries the error_conexion title and the
		// error_datos_conexion text.
		servidor.parar();
		ERPMobile.hayConexion = false;
		assertNull(pulsarImportarExportar());
		assertEquals(principal.getString(R.string.error_conexion), texto(ultimoDialogo(principal), R.id.popup_tv_titulo));
		assertTrue(textoUltimoDialogo().contains(principal.getString(R.string.error_datos_conexion)));
	}

	@Test
	public void losFiltrosPidenLaClaveDeAdministradorYUnAvisoAceptadoImporta() {
		sesion("EMPRESA_DEMO");
		// key_config_importacion_admin puts the import filters behind the admin password.
		ERPMobile.bdPrefs.edit().putBoolean(ERPMobile.context.getString(R.string.key_config_importacion_admin), true).commit();
		// a repair order modified on the phone, still to export
		ERPMobile.openDBWrite();
		// A repair order of type 73, series 1, number 1, saved locally before ImportExport opens;
		// it is what raises the warning later.
		TOrdenReparacion orden = new TOrdenReparacion();
		orden.setTipo_(73);
		orden.getSerie().setSerie_(1);
		orden.setDocumento_(1);
		assertTrue(new DSOrdenReparacion().saveOrdenReparacion(orden));
		ERPMobile.closeDB();
		ImportExport importExport = abrirImportExport();
		OnlineImportFragment importacion = fragmento(importExport, OnlineImportFragment.class);
		View filtroClientes = importacion.getView().findViewById(R.id.online_import_layout_filtro_clientes);
		View tipClientes = importacion.getView().findViewById(R.id.online_import_tv_clientes_tip);

		// a wrong admin password is refused, the right one opens the filter
		filtroClientes.performClick();
		idle();
		// A wrong password shows error_contrasena_no_filtros and leaves the clients tip hidden;
		// its OK dismisses the error before the second try.
		escribir(importExport, "no-es-la-clave");
		assertEquals(importExport.getString(R.string.error_contrasena_no_filtros), texto(ultimoDialogo(importExport), R.id.popup_tv_texto));
		assertEquals(View.GONE, tipClientes.getVisibility());
		ultimoDialogo(importExport).findViewById(R.id.pref_bt_ok).performClick();
		idle();
		filtroClientes.performClick();
		idle();
		// With "admin", the tip shows and the clients filter dialog opens with its first-client
		// field.
		escribir(importExport, "admin");
		assertEquals(View.VISIBLE, tipClientes.getVisibility());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.online_import_clientes_et_cliente_inicial));

		// the pending order raises its warning; OK imports all the same
		importar(importacion, R.id.online_import_cb_all);
		// The import stops at the warning: until OK is pressed, no article has been written.
		Dialog aviso = ultimoDialogo(importExport);
		assertEquals(importExport.getString(R.string.hay_ordenes_modificadas_por_exportar), texto(aviso, R.id.popup_tv_texto));
		ERPMobile.openDBRead();
		assertFalse(new DSArticulo().existeArticulo("A0001"));
		ERPMobile.closeDB();
		// After OK, the import runs to its end and A0001 exists.
		aviso.findViewById(R.id.pref_bt_ok).performClick();
		idle();
		assertFalse(importacion.importando);
		ERPMobile.openDBRead();
		assertTrue(new DSArticulo().existeArticulo("A0001"));
		ERPMobile.closeDB();
	}

	@Test
	public void loHechoEnElMovilSeExportaYSeLeeEnElServidor() throws Exception {
		sesion("EMPRESA_DEMO");
		OnlineImportFragment importacion = fragmento(abrirImportExport(), OnlineImportFragment.class);
		// The full import comes first, so due 1001 and the data the invoice refers to are in the
		// database.
		importar(importacion, R.id.online_import_cb_all);

		// a client, an invoice and a collection of the imported due of invoice 12, made on the phone
		ERPMobile.openDBWrite();
		DSCliente dsCliente = new DSCliente();
		TCliente cliente = new TCliente();
		// nuevoCodigoCliente supplies the new client's code, and modificado 1 makes the client
		// count as pending export.
		cliente.setCliente_(dsCliente.nuevoCodigoCliente());
		cliente.setNombre("Taberna Nueva");
		cliente.setNomcomercial("La Taberna");
		cliente.setPoblacion("Getafe");
		cliente.setModificado(1);
		assertTrue(dsCliente.saveCliente(cliente));
		TDocumento factura = new TDocumento();
		factura.setTipo_(82);
		factura.getSerie().setSerie_(1);
		factura.getCliente().setCliente_(1);
		factura.getAlmacen().setAlmacen_("A2");
		factura.getVendedor().setVendedor_("V1");
		factura.setFecha(new Date());
		TLineaDocumento linea = new TLineaDocumento();
		linea.setTipo_(82);
		linea.setSerie(factura.getSerie());
		linea.setIva(new DSIva().loadIva(2));
		linea.setNum_linea_(1);
		linea.getArticulo().setArticulo_("A0003");
		linea.setConcepto("Atún en aceite 3x80 g");
		// 2 × 3,20 = 6,40 of base; the total 7,04 is 6,40 plus 0,64 of VAT.
		linea.setCantidad(2);
		linea.setPrecio(3.2);
		linea.setBase(6.4);
		linea.setTotal(7.04);
		factura.getLineas().add(linea);
		factura.setBase(6.4);
		factura.setTotal(7.04);
		assertTrue(factura.saveDocumento());
		ERPMobile.openDBWrite();
		// generarCobro collects the full 48.4 owed on due 1001; the sum read from the server below
		// must come to the same 48.4.
		assertTrue(new DSMovimientoCartera().loadMovimientoCartera(1001, 1).generarCobro(1, "Efectivo", 48.4));

		// Principal opens the export tab while something is pending; it lists what is
		Intent intent = pulsarImportarExportar();
		// With exports pending, the login opens ImportExport on its Exportar tab.
		assertEquals("Exportar", intent.getStringExtra("KEY_TAB_DEFECTO"));
		ImportExport importExport = Robolectric.buildActivity(ImportExport.class, intent).setup().get();
		idle();
		OnlineExportFragment exportacion = fragmento(importExport, OnlineExportFragment.class);
		assertTrue(((TextView) exportacion.getView().findViewById(R.id.online_export_tv_clientes)).getText().toString()
				.contains("La Taberna"));
		CheckBox documentos = exportacion.getView().findViewById(R.id.online_export_cb_documentos_todos);
		CheckBox cobros = exportacion.getView().findViewById(R.id.online_export_cb_cobros_todos);
		assertTrue(documentos.isEnabled() && cobros.isEnabled());
		// The documents box is labelled 1, for the one invoice saved above.
		assertEquals("1", documentos.getText().toString());

		((CheckBox) exportacion.getView().findViewById(R.id.online_export_cb_all)).performClick();
		exportacion.onOptionsItemSelected(new RoboMenuItem(R.id.item_menu_online_export));
		idle();
		assertFalse(exportacion.exportando);

		// what was exported is no longer pending, and the server holds it
		ERPMobile.openDBRead();
		// After the export, no client, document or collection is left pending.
		assertFalse(new DSCliente().hayClientesPorExportar());
		assertFalse(new DSDocumento().hayDocumentosPorExportar());
		assertFalse(new DSMovimientoCartera().hayMovimientosPorExportar());
		ERPMobile.closeDB();
		// After a refresh, the documents box is disabled because nothing is left to send.
		exportacion.onOptionsItemSelected(new RoboMenuItem(R.id.item_menu_online_export_refresh));
		assertFalse(documentos.isEnabled());
		boolean clienteEnServidor = false, facturaEnServidor = false;
		double cobrado = 0;
		// Each flag is set by any matching record. cobrado adds up the haber of every record of
		// due 1001, with a missing haber counting as 0.
		for (JSONObject c : servidor.registros("EMPRESA_DEMO", "clientes"))
			clienteEnServidor |= c.getString("nombre").equals("Taberna Nueva") && c.getString("poblacion").equals("Getafe");
		for (JSONObject d : servidor.registros("EMPRESA_DEMO", "documentos"))
			facturaEnServidor |= d.optString("facturado").equals("S") && d.optDouble("total") == 7.04;
		for (JSONObject m : servidor.registros("EMPRESA_DEMO", "movimientos_cartera"))
			if (m.getInt("vencimiento_") == 1001) cobrado += m.optDouble("haber", 0);
		assertTrue(clienteEnServidor);
		assertTrue(facturaEnServidor);
		assertEquals(48.4, cobrado, 0.001);

		// Principal's pending badge clears: Import/Export now opens on its first tab
		assertNull(pulsarImportarExportar().getStringExtra("KEY_TAB_DEFECTO"));
	}

	@Test
	public void unClienteSinCambiosConDosContactosNuevosNoDejaFueraDeLaExportacionALosSiguientes() {
		sesion("EMPRESA_DEMO");
		OnlineImportFragment importacion = fragmento(abrirImportExport(), OnlineImportFragment.class);
		// Only clients are imported, so client 2 arrives unchanged.
		importar(importacion, R.id.online_import_cb_clientes);

		// two contacts of imported client 2 (no sub-accounts) and a client, made on the phone
		ERPMobile.openDBWrite();
		// Contacts 1 and 2 of client 2, each saved with modificado 1.
		for (int numero = 1; numero <= 2; numero++) {
			TContacto contacto = new TContacto();
			contacto.setCliente_(2);
			contacto.setNumero_(numero);
			contacto.setNombre("Contacto " + numero);
			contacto.setModificado(1);
			assertTrue(new DSContacto().saveContacto(contacto));
		}
		DSCliente dsCliente = new DSCliente();
		TCliente cliente = new TCliente();
		cliente.setCliente_(dsCliente.nuevoCodigoCliente());
		cliente.setNombre("Taberna Nueva");
		cliente.setNomcomercial("La Taberna");
		cliente.setModificado(1);
		assertTrue(dsCliente.saveCliente(cliente));
		ERPMobile.closeDB();

		// The export tab must list both Super Norte and the new La Taberna.
		ImportExport importExport = Robolectric.buildActivity(ImportExport.class, pulsarImportarExportar()).setup().get();
		idle();
		String clientes = ((TextView) fragmento(importExport, OnlineExportFragment.class).getView()
				.findViewById(R.id.online_export_tv_clientes)).getText().toString();
		assertTrue(clientes.contains("Super Norte"));
		assertTrue(clientes.contains("La Taberna"));
	}
}

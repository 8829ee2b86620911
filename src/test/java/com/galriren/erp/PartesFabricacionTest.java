/*
 * Exercises the manufacturing-part screens under Robolectric, moving between activities by
 * building each started intent and delivering results by hand. The @Before method seeds a series
 * tied to this terminal, two warehouses, a lot-with-expiry property on MESA, a process, a customer
 * and the JSON formula 1/1. parteConFormula then builds a new part from that formula through
 * LineaProdTerminado and the lot dialog, and the other helpers save it, reopen it from the list or
 * reach its process-line fragments. Tests check what the part holds after reload, renumbering,
 * backup recovery and stock updates, and what Bixolon printing, the PDF and the mail intent
 * produce. Static ERPMobile state (database, prefs, printer handles, DeviceId) is shared by all of
 * them and reset in cerrar.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bixolon.printer.BixolonPrinter;
import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TFormulaFabricacion;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TParteProceso;
import com.galriren.clases.TProcesoFabricacion;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSProcesoFabricacion;
import com.galriren.datasources.DSPropiedad;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.CambiarNDocDialog;
import com.galriren.fragments.partesfabricacion.ParteFabricacionProcesosFragment;
import com.galriren.fragments.partesfabricacion.ParteProcesoLineasFragment;
import com.galriren.impresion.FacturaPrueba;
import com.galriren.viewpageradapters.ParteFabricacionViewPagerAdapter;
import com.galriren.viewpageradapters.PartesProcesoViewPagerAdapter;
import com.lanronia.javaandroid.TJSONObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Collections;

import jpos.POSPrinter;

/**
 * Manufacturing parts as Principal opens them (PartesFabricacion): a new part takes a seeded
 * formula through its finished product, asks the lot and expiry of the product, is saved, listed
 * and reopened; a process line is added through LineaParteProceso; a saved part is renumbered,
 * printed on a Bixolon and made into a PDF from its editor.
 */
@RunWith(RobolectricTestRunner.class)
public class PartesFabricacionTest {

	// Fórmula 1/1: una mesa con un proceso de montaje de un tablero de material y hora y media de operario
	private static final String FORMULA = "{\"tipo_\":26,\"serie_\":1,\"documento_\":1,\"referencia\":\"Mesa\",\"coste\":36,"
			+ "\"partes_proceso\":[{\"tipo_\":26,\"serie_\":1,\"documento_\":1,\"proceso_\":1,"
			+ "\"lineas_materia_prima\":[{\"tipo_\":26,\"serie_\":1,\"documento_\":1,\"proceso_\":1,\"tipo_linea_\":1,\"num_linea_\":1001,\"id_\":\"TAB\",\"almacen_\":\"A1\",\"concepto\":\"Tablero\",\"cantidad\":2,\"coste_ud\":3,\"coste_total\":6}],"
			+ "\"lineas_mano_obra\":[{\"tipo_\":26,\"serie_\":1,\"documento_\":1,\"proceso_\":1,\"tipo_linea_\":2,\"num_linea_\":1,\"id_\":\"V1\",\"concepto\":\"Montaje\",\"cantidad\":1.5,\"coste_ud\":20,\"coste_total\":30}]}],"
			+ "\"lineas_producto_terminado\":[{\"tipo_\":126,\"serie_\":1,\"documento_\":1,\"num_linea_\":0,\"articulo_\":\"MESA\",\"concepto\":\"Mesa\",\"cantidad\":1,\"imputacion_coste\":100}]}";

	/**
	 * Customer name searched for in the printed ticket and in the PDF text.
	 */
	private static final String CLIENTE = "Muebles Ejemplo SL";

	/**
	 * Runs before every test; AsyncTasks are executed inline so background work finishes inside
	 * the click that started it.
	 */
	@Before
	public void sembrar() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SesionPrueba.abrir();
		// La serie está bloqueada para este terminal
		ERPMobile.DeviceId = "TERMINAL-1";
		ERPMobile.openDBWrite();
		TSerie serie = new TSerie();
		serie.setSerie_(1);
		serie.setNombre("Serie 1");
		// The series carries the terminal's device id, and fabricacion_siguiente 1 is why the
		// first saved part is number 1/1, which appears as 0001/0000001 in the ticket and the PDF.
		serie.setId_dispositivo(ERPMobile.DeviceId);
		serie.setFabricacion_siguiente(1);
		new DSSerie().saveSerie(serie);
		for (String[] a : new String[][]{{"A1", "Materias"}, {"A2", "Terminados"}}) {
			TAlmacen almacen = new TAlmacen();
			almacen.setAlmacen_(a[0]);
			almacen.setNombre(a[1]);
			new DSAlmacen().saveAlmacen(almacen);
		}
		// Both articles cost 3, the same unit cost the formula's material line uses for TAB.
		for (String[] a : new String[][]{{"MESA", "Mesa"}, {"TAB", "Tablero"}}) {
			TArticulo articulo = new TArticulo();
			articulo.setArticulo_(a[0]);
			articulo.setNombre(a[1]);
			articulo.setCoste(3);
			articulo.setFecha_alta(new java.util.Date());
			articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
			new DSArticulo().saveArticulo(articulo);
		}
		// La mesa se fabrica por lotes con fecha de caducidad
		TPropiedad lote = new TPropiedad();
		lote.setPropiedad_("LOTE");
		lote.setNombre("lote");
		// With expiry values enabled, the lot dialog shown for MESA carries the expiry field that
		// parteConFormula fills.
		lote.setValoresfechacaducidad(true);
		new DSPropiedad().savePropiedad(lote);
		// Links MESA to LOTE through a raw row in art_prop, written with the handle opened above;
		// this link is what parteConFormula relies on when the lot dialog appears.
		ContentValues artProp = new ContentValues();
		artProp.put("articulo_", "MESA");
		artProp.put("propiedad_", "LOTE");
		ERPMobile.database.insert("art_prop", null, artProp);
		TProcesoFabricacion proceso = new TProcesoFabricacion();
		proceso.setProceso_(1);
		proceso.setDescripcion("Montaje");
		new DSProcesoFabricacion().saveProcesoFabricacion(proceso);
		TCliente cliente = new TCliente();
		cliente.setCliente_(7);
		cliente.setNombre(CLIENTE);
		cliente.setEmail("taller@ejemplo.es");
		new DSCliente().saveCliente(cliente);
		// The database is closed before saveFormulaFabricacion, which is called without an open
		// handle and must return true.
		ERPMobile.closeDB();
		TFormulaFabricacion formula = new TFormulaFabricacion();
		formula.FormulaFabricacionFromJSONObject(new TJSONObject(new JSONObject(FORMULA)));
		assertTrue(formula.saveFormulaFabricacion());
		// Last-used manufacturing series and warehouses: materials come from A1 and finished goods
		// go to A2, and the new part starts with these.
		ERPMobile.bdPrefs.edit().putInt("PREF_FABRICACION_ULTIMO_SERIE", 1).putString("PREF_FABRICACION_ULTIMO_ALMACEN_ORIGEN", "A1")
				.putString("PREF_FABRICACION_ULTIMO_ALMACEN_DESTINO", "A2").commit();
	}

	/**
	 * Clears the static Bixolon handles set by the printing test so no later test sees a connected
	 * printer, then resets the AsyncTask shadow and closes the session.
	 */
	@After
	public void cerrar() {
		ERPMobile.ImpresionBixolonBT = null;
		ERPMobile.ImpresionBixolonBT_V2 = null;
		ShadowPausedAsyncTask.reset();
		SesionPrueba.cerrar();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next started intent and checks its target class; each call consumes one intent, so
	 * calls must follow the order in which the screen started activities.
	 */
	private Intent siguiente(Activity activity, Class<?> clase) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Acepta el último aviso (AvisoDialog) de la pantalla. */
	private void aceptarAviso(androidx.fragment.app.FragmentActivity pantalla) {
		// Treats the newest fragment as the notice dialog, so it must be called before anything
		// else adds a fragment.
		java.util.List<androidx.fragment.app.Fragment> avisos = pantalla.getSupportFragmentManager().getFragments();
		((androidx.fragment.app.DialogFragment) avisos.get(avisos.size() - 1)).getDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();
	}

	/** Parte nuevo del cliente 7 desde la lista con la fórmula de su producto terminado y el lote y la caducidad de éste. */
	private ParteFabricacion parteConFormula() {
		PartesFabricacion lista = Robolectric.buildActivity(PartesFabricacion.class).setup().get();
		lista.onOptionsItemSelected(new RoboMenuItem(R.id.partes_fabricacion_menu_nuevo));
		idle();
		// KEY_CLIENTE 7 is added to the list's intent so the part belongs to the seeded customer
		// whose name and address are checked later.
		ParteFabricacion parte = Robolectric.buildActivity(ParteFabricacion.class, siguiente(lista, ParteFabricacion.class).putExtra("KEY_CLIENTE", 7)).setup().get();

		parte.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_nuevoitem));
		idle();
		// The started intent is kept so the line's result can be delivered against the same
		// request.
		Intent nuevaLinea = siguiente(parte, LineaProdTerminado.class);
		LineaProdTerminado linea = Robolectric.buildActivity(LineaProdTerminado.class, nuevaLinea).setup().get();
		idle();
		ERPMobile.openDBRead();
		// articuloClick takes a loaded article as if it had been picked in a search; the database
		// is open only around the load.
		linea.articuloClick(new DSArticulo().loadArticulo("MESA", true));
		ERPMobile.closeDB();
		idle();
		linea.onOptionsItemSelected(new RoboMenuItem(R.id.linea_prod_terminado_parte_fabricacion_menu_guardar));
		idle();
		// «¿Aplicar la fórmula?»
		aceptarAviso(linea);
		assertTrue(linea.isFinishing());
		// The line's result is delivered to the part by hand with receiveResult, matched to
		// nuevaLinea; the part then applies the formula and opens the lot dialog read below.
		shadowOf(parte).receiveResult(nuevaLinea, Activity.RESULT_OK, shadowOf(linea).getResultIntent());
		idle();

		// The lot dialog is a platform AlertDialog, taken as the latest one; the lot and expiry
		// typed here are what later tests read back from the saved article's breakdown.
		AlertDialog lotes = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) lotes.findViewById(R.id.popup_et_prop_fecha_cad)).setText("L-7");
		((EditText) lotes.findViewById(R.id.popup_et_prop_fecha_fecha_cad)).setText("2030/12/31");
		lotes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return parte;
	}

	/** La lista a la que vuelve el editor al guardar el parte con fórmula. */
	private ActivityController<PartesFabricacion> listaTrasGuardar() {
		// Returns the controller rather than the activity, so a caller can pause and resume the
		// list to make it reload.
		ParteFabricacion parte = parteConFormula();
		parte.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_guardar));
		idle();
		ActivityController<PartesFabricacion> lista = Robolectric.buildActivity(PartesFabricacion.class, siguiente(parte, PartesFabricacion.class)).setup();
		idle();
		return lista;
	}

	/** El primer parte de la lista, abierto en su editor. */
	private ParteFabricacion abrirDeLista(PartesFabricacion lista) {
		// Item 0 is the first part in the list; with a single saved part it is the one just
		// created.
		shadowOf((ListView) lista.findViewById(R.id.lv_partes_fabricacion_lista_partes)).performItemClick(0);
		idle();
		return Robolectric.buildActivity(ParteFabricacion.class, siguiente(lista, ParteFabricacion.class)).setup().get();
	}

	@Test
	public void unParteConFormulaSeGuardaSeListaYSeReabreConSuProcesoYSuLote() {
		ParteFabricacion parte = parteConFormula();
		parte.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_guardar));
		idle();
		assertTrue(parte.isFinishing());

		PartesFabricacion lista = Robolectric.buildActivity(PartesFabricacion.class, siguiente(parte, PartesFabricacion.class)).setup().get();
		idle();
		ListView lv = lista.findViewById(R.id.lv_partes_fabricacion_lista_partes);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		idle();
		ParteFabricacion reabierto = Robolectric.buildActivity(ParteFabricacion.class, siguiente(lista, ParteFabricacion.class)).setup().get();

		// tParteFabricacion is read off the reopened editor, so these checks see what was loaded
		// from the database, not the part built in memory earlier.
		TParteFabricacion leido = reabierto.tParteFabricacion;
		assertEquals(1, leido.getPartesProceso().size());
		TParteProceso proceso = leido.getPartesProceso().get(0);
		assertEquals(1, proceso.getLineasMateriales().size());
		assertEquals("TAB", proceso.getLineasMateriales().get(0).getArticulo().getArticulo_());
		assertEquals(1, proceso.getLineasManoObra().size());
		// The 1.5 hours of labour from the formula come back unchanged after save and reload.
		assertEquals(1.5, proceso.getLineasManoObra().get(0).getCantidad(), 0);
		assertEquals(1, leido.getLineasProductosTerminados().size());
		TLineaDocumento mesa = leido.getLineasProductosTerminados().get(0);
		assertEquals("MESA", mesa.getArticulo().getArticulo_());
		// Lot value and expiry come from the article's selected breakdown; the date is formatted
		// with dateFormatCaducidad, the same pattern it was typed in.
		assertEquals("L-7", mesa.getArticulo().getDesgloseSeleccionado().getValoresPropiedades().get(0).getValor());
		assertEquals("2030/12/31", ERPMobile.dateFormatCaducidad.format(mesa.getArticulo().getDesgloseSeleccionado().getFecha_caducidad()));
	}

	/**
	 * Walks the editor's pager to the process tab and then that tab's inner pager to the tab named
	 * tipo; the titles serve as the adapters' lookup keys.
	 */
	private ParteProcesoLineasFragment lineas(ParteFabricacion parte, String tipo) {
		ParteFabricacionProcesosFragment procesos = (ParteFabricacionProcesosFragment)
				((ParteFabricacionViewPagerAdapter) parte.mAdapterParteFabricacion).getItem("Procesos");
		return (ParteProcesoLineasFragment) ((PartesProcesoViewPagerAdapter) procesos.mAdapter_partesproceso).getItem(tipo);
	}

	@Test
	public void sinPermisoDeModificarUnParteGuardadoNoSeLeAnadeProceso() {
		ParteFabricacion parte = parteConFormula();
		// Marking the part as not new and clearing the bit with value 2 in the vendor's
		// manufacturing permissions gives a saved part the user may not modify; the add-process
		// click must then open no SpinnerDialog.
		parte.bNuevoParte = false;
		ERPMobile.vendedor.setPfabricacion(ERPMobile.vendedor.getPfabricacion() & ~2);
		ParteFabricacionProcesosFragment procesos = (ParteFabricacionProcesosFragment)
				((ParteFabricacionViewPagerAdapter) parte.mAdapterParteFabricacion).getItem("Procesos");
		procesos.getView().findViewById(R.id.partes_proceso_iv_proceso_anadir).performClick();
		idle();
		for (androidx.fragment.app.Fragment f : parte.getSupportFragmentManager().getFragments())
			assertFalse(f instanceof com.galriren.dialogs.SpinnerDialog);
	}

	@Test
	public void unaLineaDeManoDeObraSeAnadeAlProcesoConLineaParteProceso() {
		ParteFabricacion parte = parteConFormula();
		ParteProcesoLineasFragment manoObra = lineas(parte, "Mano de obra");
		// nuevaLineaParteProceso starts LineaParteProceso, where the session's vendor is searched
		// by code and quantity 2 at unit cost 20 is entered and saved.
		manoObra.nuevaLineaParteProceso();
		idle();
		Intent nuevaLinea = siguiente(parte, LineaParteProceso.class);

		LineaParteProceso linea = Robolectric.buildActivity(LineaParteProceso.class, nuevaLinea).setup().get();
		EditText buscar = linea.findViewById(R.id.linea_parte_proceso_et_buscar);
		buscar.setText(SesionPrueba.VENDEDOR);
		buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		((EditText) linea.findViewById(R.id.linea_parte_proceso_et_cantidad)).setText("2");
		((EditText) linea.findViewById(R.id.linea_parte_proceso_et_coste_ud)).setText("20");
		linea.onOptionsItemSelected(new RoboMenuItem(R.id.linea_parte_proceso_menu_guardar));
		idle();
		assertTrue(linea.isFinishing());
		// The result is delivered to the labour fragment by hand with request code 25; the new
		// line's total is 2 × 20 = 40.
		manoObra.onActivityResult(25, Activity.RESULT_OK, shadowOf(linea).getResultIntent());
		idle();

		TParteProceso proceso = parte.tParteFabricacion.getPartesProceso().get(0);
		// The formula's labour line stays first and the new one is appended at index 1, and the
		// part is flagged as edited.
		assertEquals(2, proceso.getLineasManoObra().size());
		assertEquals(SesionPrueba.VENDEDOR, proceso.getLineasManoObra().get(1).getVendedor().getVendedor_());
		assertEquals(40, proceso.getLineasManoObra().get(1).getCoste_total(), 0);
		assertTrue(parte.editado);
	}

	@Test
	public void alCancelarLaEdicionDeUnaLineaVuelveTalComoEstaba() {
		ParteFabricacion parte = parteConFormula();
		ParteProcesoLineasFragment materiales = lineas(parte, "Materiales");
		TParteProceso proceso = parte.tParteFabricacion.getPartesProceso().get(0);
		materiales.onClick(new Intent().putExtra("KEY_POSITION", 0));
		assertEquals(0, proceso.getLineasMateriales().size());
		Intent editar = siguiente(parte, LineaParteProceso.class);

		LineaParteProceso linea = Robolectric.buildActivity(LineaParteProceso.class, editar).setup().get();
		assertEquals("TAB", ((android.widget.TextView) linea.findViewById(R.id.linea_parte_proceso_tv_codigo)).getText().toString());
		// Back press finishes with RESULT_CANCELED; delivering that to the fragment with request
		// code 26 puts the TAB line back with its quantity of 2.
		linea.onBackPressed();
		assertTrue(linea.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(linea).getResultCode());
		materiales.onActivityResult(26, Activity.RESULT_CANCELED, shadowOf(linea).getResultIntent());

		assertEquals(1, proceso.getLineasMateriales().size());
		assertEquals("TAB", proceso.getLineasMateriales().get(0).getArticulo().getArticulo_());
		assertEquals(2, proceso.getLineasMateriales().get(0).getCantidad(), 0);
	}

	/** Con almacenes de stock, el parte reabierto y guardado sin su material devuelve ese material al almacén. */
	@Test
	public void alGuardarUnParteReabiertoElStockSigueASusLineas() {
		// Every warehouse row gets this device's ANDROID_ID through a raw update before the part
		// is built and saved once.
		String dispositivo = android.provider.Settings.Secure.getString(ERPMobile.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		ERPMobile.openDBWrite();
		ERPMobile.database.execSQL("update almacen set id_dispositivo = ?", new Object[]{String.valueOf(dispositivo)});
		ERPMobile.closeDB();
		ParteFabricacion parte = parteConFormula();
		parte.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_guardar));
		idle();
		ERPMobile.openDBRead();
		// antes is A1's TAB stock after the first save, so the final check depends only on what
		// the second save changes.
		double antes = new com.galriren.datasources.DSStock().loadStock("A1", "TAB").getStock();
		ERPMobile.closeDB();

		PartesFabricacion lista = Robolectric.buildActivity(PartesFabricacion.class, siguiente(parte, PartesFabricacion.class)).setup().get();
		idle();
		shadowOf((ListView) lista.findViewById(R.id.lv_partes_fabricacion_lista_partes)).performItemClick(0);
		idle();
		ParteFabricacion reabierto = Robolectric.buildActivity(ParteFabricacion.class, siguiente(lista, ParteFabricacion.class)).setup().get();
		// Removing the material line and answering the two dialogs (codes 105 then 15) saves the
		// reopened part without it; its 2 units of TAB return to A1, giving antes + 2.
		reabierto.eliminarLineaParteProceso(reabierto.tParteFabricacion.getPartesProceso().get(0).getLineasMateriales().get(0));
		reabierto.onFinishFragmentDialog(105, Activity.RESULT_OK, null);
		reabierto.onFinishFragmentDialog(15, Activity.RESULT_OK, null);
		idle();
		ERPMobile.openDBRead();
		assertEquals(antes + 2, new com.galriren.datasources.DSStock().loadStock("A1", "TAB").getStock(), 0.001);
		ERPMobile.closeDB();
	}

	/** La línea de producto terminado del parte se abre desde su pestaña con sus datos en los campos. */
	@Test
	public void laLineaDeProductoTerminadoSeAbreConSusDatos() {
		ParteFabricacion parte = parteConFormula();
		androidx.fragment.app.Fragment terminados = ((ParteFabricacionViewPagerAdapter) parte.mAdapterParteFabricacion).getItem("Prod. Term.");
		// Clicking the first row of the finished-products tab opens LineaProdTerminado for that
		// line.
		shadowOf((ListView) terminados.getView().findViewById(R.id.parte_fabricacion_prod_terminado_lv_lineasdocumento)).performItemClick(0);
		idle();
		LineaProdTerminado linea = Robolectric.buildActivity(LineaProdTerminado.class, siguiente(parte, LineaProdTerminado.class)).setup().get();
		idle();
		assertEquals("MESA", ((android.widget.TextView) linea.findViewById(R.id.linea_prod_terminado_tv_articulo_codigo)).getText().toString());
		// The formula's quantity 1 and cost imputation 100 are shown with two decimals and a comma
		// separator.
		assertEquals("1,00", ((EditText) linea.findViewById(R.id.linea_prod_terminado_et_cantidad)).getText().toString());
		assertEquals("100,00", ((EditText) linea.findViewById(R.id.linea_prod_terminado_et_imputacion)).getText().toString());
	}

	/** Un parte guardado, reabierto y dejado a medias lo ofrece Principal; recuperado de su copia, se guarda sobre el guardado. */
	@Test
	public void unParteGuardadoYDejadoAMediasSeRecuperaYSeGuarda() {
		ParteFabricacion parte = abrirDeLista(listaTrasGuardar().get());
		// Removing a material line and confirming with code 105 leaves the reopened part edited
		// but unsaved; Principal then offers it, and accepting starts the editor read from
		// siguiente.
		parte.eliminarLineaParteProceso(parte.tParteFabricacion.getPartesProceso().get(0).getLineasMateriales().get(0));
		parte.onFinishFragmentDialog(105, Activity.RESULT_OK, null);
		idle();
		// La pantalla se deja sin guardar

		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		idle();
		aceptarAviso(principal);
		ParteFabricacion recuperado = Robolectric.buildActivity(ParteFabricacion.class, siguiente(principal, ParteFabricacion.class)).setup().get();
		idle();
		// Saving the recovered part asks whether to overwrite the stored one; after accepting,
		// part 93/1/1 reloads with no material lines.
		recuperado.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_guardar));
		idle();
		// «¿Sobreescribir el parte?»
		aceptarAviso(recuperado);
		assertTrue(recuperado.isFinishing());
		ERPMobile.openDBRead();
		TParteFabricacion guardado = new com.galriren.datasources.DSParteFabricacion().loadParteFabricacion(93, 1, 1);
		ERPMobile.closeDB();
		assertEquals(0, guardado.getPartesProceso().get(0).getLineasMateriales().size());
	}

	/** La cantidad del producto terminado se teclea con coma decimal. */
	@Test
	public void laCantidadConComaDecimalSeLeeBien() {
		// A fresh empty check list is set before the line screen is built straight from an intent,
		// with no part behind it.
		ERPMobile.LineasDocumentoParaComprobacion = new java.util.ArrayList<>();
		// The intent carries type 93, series 1, destination A2 and a cost of 30, which the typed
		// quantity divides into the unit cost shown.
		Intent nueva = new Intent(ERPMobile.context, LineaProdTerminado.class).putExtra("KEY_TIPO", 93).putExtra("KEY_SERIE", 1)
				.putExtra("KEY_ALMACEN", "A2").putExtra("KEY_COSTE", 30.0);
		LineaProdTerminado linea = Robolectric.buildActivity(LineaProdTerminado.class, nueva).setup().get();
		idle();
		ERPMobile.openDBRead();
		linea.articuloClick(new DSArticulo().loadArticulo("TAB", true));
		ERPMobile.closeDB();
		idle();
		((EditText) linea.findViewById(R.id.linea_prod_terminado_et_cantidad)).setText("1,5");
		// 30 de coste entre 1,5 unidades
		assertEquals("20,00", ((android.widget.TextView) linea.findViewById(R.id.linea_prod_terminado_tv_coste)).getText().toString());
	}

	/** Cambiado su número (1/1 → 1/45) tras la clave de administrador, el parte se reabre con sus productos terminados y se vuelve a guardar. */
	@Test
	public void unParteRenumeradoConservaSusProductosTerminadosYSeGuarda() {
		ERPMobile.openDBWrite();
		// Sets the admin password that is typed back into CambiarNDocDialog below.
		new DSVendedor().cambiarLoginAdminSQLite("admin-partes");
		ERPMobile.closeDB();
		ActivityController<PartesFabricacion> lista = listaTrasGuardar();
		ParteFabricacion parte = abrirDeLista(lista.get());
		// A long click on the header starts CambiarNDocDialog as an activity; its dialog takes the
		// password and the new number 45, and a following OK notice is accepted.
		parte.findViewById(R.id.parte_fabricacion_tv_cabecera_doc).performLongClick();
		Intent pedida = siguiente(parte, CambiarNDocDialog.class);
		CambiarNDocDialog cambiar = Robolectric.buildActivity(CambiarNDocDialog.class, pedida).setup().get();
		idle();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.dialogo_et_adminpass)).setText("admin-partes");
		((EditText) dialogo.findViewById(R.id.dialogo_et_numero)).setText("45");
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();
		// The dialog's result is handed to the part, which closes; the list is then paused and
		// resumed so it reloads and lists part 45.
		shadowOf(parte).receiveResult(pedida, shadowOf(cambiar).getResultCode(), shadowOf(cambiar).getResultIntent());
		idle();
		assertTrue(parte.isFinishing());

		// De vuelta en la lista, que se recarga
		lista.pause().resume();
		idle();
		ParteFabricacion renumerado = abrirDeLista(lista.get());
		assertEquals(45, renumerado.tParteFabricacion.getDocumento_());
		assertEquals(1, renumerado.tParteFabricacion.getLineasProductosTerminados().size());
		TLineaDocumento mesa = renumerado.tParteFabricacion.getLineasProductosTerminados().get(0);
		assertEquals("MESA", mesa.getArticulo().getArticulo_());
		assertEquals("L-7", mesa.getArticulo().getDesgloseSeleccionado().getValoresPropiedades().get(0).getValor());
		// Saving the renumbered part asks to overwrite it like any stored part.
		renumerado.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_guardar));
		idle();
		// «¿Sobreescribir el parte?»
		aceptarAviso(renumerado);
		assertTrue(renumerado.isFinishing());
	}

	/** Cambia la fórmula 1/1 sembrada por la de json. */
	private void cambiarFormula(String json) throws Exception {
		// Deletes formula 1/1 through DSParteFabricacion with the database open, closes it, then
		// saves the replacement; both steps must succeed.
		ERPMobile.openDBWrite();
		com.galriren.datasources.DSParteFabricacion dsParteFabricacion = new com.galriren.datasources.DSParteFabricacion();
		assertTrue(dsParteFabricacion.deleteFormulaFabricacion(dsParteFabricacion.loadFormulaFabricacion(1, 1)));
		ERPMobile.closeDB();
		TFormulaFabricacion formula = new TFormulaFabricacion();
		formula.FormulaFabricacionFromJSONObject(new TJSONObject(new JSONObject(json)));
		assertTrue(formula.saveFormulaFabricacion());
	}

	/** Con una fórmula de dos productos terminados (líneas 1 y 2), cada línea del parte guardado enlaza con su línea de la fórmula. */
	@Test
	public void losProductosTerminadosDeLaFormulaGuardanSuLineaDeFormula() throws Exception {
		cambiarFormula(FORMULA.replace("\"num_linea_\":0,", "\"num_linea_\":1,").replace("\"imputacion_coste\":100}]",
				"\"imputacion_coste\":100},{\"tipo_\":126,\"serie_\":1,\"documento_\":1,\"num_linea_\":2,\"articulo_\":\"TAB\",\"concepto\":\"Tablero sobrante\",\"cantidad\":1,\"imputacion_coste\":0}]"));
		ParteFabricacion parte = abrirDeLista(listaTrasGuardar().get());

		assertEquals(2, parte.tParteFabricacion.getLineasProductosTerminados().size());
		for (TLineaDocumento linea : parte.tParteFabricacion.getLineasProductosTerminados())
			assertEquals(linea.getArticulo().getArticulo_(), linea.getArticulo().getArticulo_().equals("MESA") ? 1 : 2, linea.getNum_lin_formula());
	}

	/** Una línea de la fórmula aún sin cantidad conserva su coste unitario en el parte. */
	@Test
	public void unaLineaDeFormulaSinCantidadConservaSuCosteUnitario() throws Exception {
		// Labour quantity and total become 0 while unit cost stays 20; a unit cost worked out as
		// total / quantity would be 0 / 0, not 20.
		cambiarFormula(FORMULA.replace("\"cantidad\":1.5,\"coste_ud\":20,\"coste_total\":30", "\"cantidad\":0,\"coste_ud\":20,\"coste_total\":0"));
		ParteFabricacion parte = parteConFormula();

		assertEquals(20, parte.tParteFabricacion.getPartesProceso().get(0).getLineasManoObra().get(0).getCoste_ud(), 0);
	}

	/** Con una Bixolon conectada (la de SDK propio y la JavaPOS), el editor imprime el parte con el formato de parte elegido. */
	@Test
	public void unParteSeImprimeEnLaBixolonConectada() throws Exception {
		// Copies the print formats, then grants the Bluetooth permission, bonds one device and
		// sets the printer prefs so conectarImpresoraMovil picks that device with the albaran.fmt
		// format.
		FacturaPrueba.copiarFormatos();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice impresora = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
		ERPMobile.bdPrefs.edit().putBoolean(app.getString(R.string.key_impresora_movil), true)
				.putString(app.getString(R.string.key_impresora_bluetooth), impresora.getAddress())
				.putStringSet(app.getString(R.string.key_formato_parte_movil_multi), Collections.singleton("albaran.fmt")).commit();
		ParteFabricacion parte = abrirDeLista(listaTrasGuardar().get());
		// Each pass clears both printer fakes, renames the device and reconnects; the wait below
		// accepts either Bixolon handle becoming connected.
		for (String modelo : new String[]{"SPP-R200", "SPP-R310"}) {
			BixolonPrinter.clearSent();
			POSPrinter.clearSent();
			shadowOf(impresora).setName(modelo);
			ERPMobile.bIntentarConectarBTPrinter = true;
			ERPMobile.conectarImpresoraMovil();
			// La conexión va en un hilo propio de la impresora, que avisa al hilo principal
			for (int i = 0; i < 200 && !(ERPMobile.ImpresionBixolonBT != null && ERPMobile.ImpresionBixolonBT.conectado
					|| ERPMobile.ImpresionBixolonBT_V2 != null && ERPMobile.ImpresionBixolonBT_V2.conectado); i++) {
				// Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper each time
				// so the printer thread's message to it can arrive.
				Thread.sleep(10);
				idle();
			}
			parte.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_imprimir));
			// Text sent through both printer fakes is joined, since only one receives it; it must
			// hold the number 0001/0000001, the customer and the product.
			String ticket = BixolonPrinter.sentText() + POSPrinter.sentText();
			assertTrue(modelo + ": " + ticket, ticket.contains("0001/0000001"));
			assertTrue(modelo + ": " + ticket, ticket.contains(CLIENTE));
			assertTrue(modelo + ": " + ticket, ticket.contains("Mesa"));
		}
	}

	/** Con el formato de parte en PDF elegido, el editor hace el PDF del parte y lo ofrece para verlo y enviarlo por correo. */
	@Test
	public void elPdfDelParteSeVeYSeEnviaPorCorreo() throws Exception {
		FacturaPrueba.copiarFormatos();
		Application app = RuntimeEnvironment.getApplication();
		ERPMobile.bdPrefs.edit().putStringSet(app.getString(R.string.key_formato_parte_pdf_multi), Collections.singleton("albaran.pdf")).commit();
		ParteFabricacion parte = abrirDeLista(listaTrasGuardar().get());
		// La tarea del PDF corre en el ejecutor de la prueba; su final, en el hilo principal
		parte.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_ver_pdf));
		idle();
		Intent ver = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		// The file name is type 93, then series and number padded to 4 and 7 digits:
		// 93-0001-0000001.pdf.
		File pdf = new File(ERPMobile.pathDocs, "93-0001-0000001.pdf");
		assertTrue(ver.getData().toString(), ver.getData().toString().endsWith("/" + pdf.getName()));
		// Page 1 text is extracted from the file on disk, so the check covers the written PDF and
		// not only the intent.
		PdfReader reader = new PdfReader(pdf.getPath());
		String texto = new PdfTextExtractor(reader).getTextFromPage(1);
		reader.close();
		assertTrue(texto, texto.contains("0001/0000001"));
		assertTrue(texto, texto.contains(CLIENTE));
		assertTrue(texto, texto.contains("Mesa"));

		// The mail intent goes to the seeded customer's address and attaches the same URI that was
		// opened for viewing.
		parte.onOptionsItemSelected(new RoboMenuItem(R.id.partefabricacion_menu_enviar_mail));
		idle();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("taller@ejemplo.es", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(ver.getData(), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}

/*
 * Seeds a small repair workshop before each test and drives the repair screens under Robolectric.
 * The seed is client 7, series 1 bound to this device id, warehouse A1, states P and R, object
 * OBJ1 with serial SN-123, job 5, 21% VAT, article A100 priced 10 and operator OP1 at 30. Tests go
 * between OrdenesReparacion, OrdenReparacion, LineaOrdenTrabajo and ObjetoReparacionEditar by
 * capturing each started intent and building the next activity from it. Results and dialog answers
 * are handed back by hand. AsyncTasks run inline, and esperar polls the main looper for work the
 * screens post. Outcomes are read from the screens' public fields and text views, and from rows
 * reloaded through the data sources.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TEstadoReparacion;
import com.galriren.clases.TIva;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TSerie;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.clases.TTrabajoReparacion;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.datasources.DSTrabajoReparacion;
import com.galriren.datasources.DSVendedor;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionDatosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionTrabajosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenTrabajoLineasFragment;
import com.galriren.impresion.FacturaPrueba;
import com.galriren.viewpageradapters.OrdenesTrabajoViewPagerAdapter;
import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Repair orders behind the licence, from Principal's button: a new order for a client and repair
 * object with a work order (a job from TrabajosDialog) and two lines (an article and labour) made
 * in LineaOrdenTrabajo, saved and listed under its client, reopened with its totals; a state change
 * and a signature kept; deleting an order; the refusal of work orders to a seller without their
 * permission bit; marking an order exported behind the seller's password; a serial number read by
 * the scanner filtering by its object and client; a repair object created with a scanned serial
 * number; an error while saving a repair object shown with the form left open; a cancelled line
 * edit handing the line back as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ReparacionesTest {

	/**
	 * Codes of the seeded client, series and job, which tests match against the screens; OBJETO is
	 * the object whose serial SN-123 the barcode tests read.
	 */
	private static final int CLIENTE = 7, SERIE = 1, TRABAJO = 5;
	private static final String ALMACEN = "A1", OBJETO = "OBJ1";

	@Before
	public void sembrar() {
		// With Runnable::run as executor every AsyncTask executes on the calling thread, so its
		// work is done before the looper is drained; cerrar undoes this with reset().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A device id set earlier is kept, and only an empty one is replaced, because the series
		// below is saved with ERPMobile.DeviceId.
		if (ERPMobile.DeviceId.isEmpty()) ERPMobile.DeviceId = "DISPOSITIVO-PRUEBA";
		SesionPrueba.abrir();
		ERPMobile.openDBWrite();
		TCliente cliente = new TCliente();
		cliente.setCliente_(CLIENTE);
		cliente.setNombre("TALLERES NORTE");
		cliente.setNomcomercial("TALLERES NORTE");
		assertTrue(new DSCliente().saveCliente(cliente));
		TSerie serie = new TSerie();
		serie.setSerie_(SERIE);
		serie.setNombre("Reparaciones");
		serie.setId_dispositivo(ERPMobile.DeviceId);
		serie.setOrden_siguiente(1);
		assertTrue(new DSSerie().saveSerie(serie));
		TAlmacen almacen = new TAlmacen();
		almacen.setAlmacen_(ALMACEN);
		almacen.setNombre("Taller");
		assertTrue(new DSAlmacen().saveAlmacen(almacen));
		estado("P", "Pendiente");
		estado("R", "Reparada");
		TObjetoReparacion objeto = new TObjetoReparacion();
		objeto.setObjeto_(OBJETO);
		objeto.setModelo("Caldera X2");
		objeto.setNserie("SN-123");
		// The object belongs to client 7, which the serial number filter test expects to see as
		// the client shown.
		objeto.getCliente().setCliente_(CLIENTE);
		assertTrue(new DSObjetoReparacion().saveObjeto(objeto));
		TTrabajoReparacion trabajo = new TTrabajoReparacion();
		trabajo.setTrabajo_(TRABAJO);
		trabajo.setDescripcion("Revisión caldera");
		trabajo.setActivo(true);
		assertTrue(new DSTrabajoReparacion().saveTrabajoReparacion(trabajo));
		TIva iva = new TIva();
		iva.setIva_(1);
		iva.setIva(21);
		assertTrue(new DSIva().saveIva(iva));
		TArticulo articulo = new TArticulo();
		articulo.setArticulo_("A100");
		articulo.setNombre("Termopar");
		articulo.setIva(iva);
		articulo.setFecha_alta(new java.util.Date());
		articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
		assertTrue(new DSArticulo().saveArticulo(articulo));
		// A100 costs 10 under tariff "1", which gives the 10,00 of one material line.
		new DSTarifaArticulo().saveDetalleTarifaArticulo(new TTarifaArticulo("A100", "1", 10));
		TVendedor operario = new TVendedor("OP1");
		operario.setNombre("Técnico");
		operario.setLogin("tecnico");
		// The operator's tarifa_1 of 30 is the unit price of one labour line, so 1 x 30 = 30.
		operario.setTarifa_1(30);
		assertTrue(new DSVendedor().saveVendedor(operario));
		// The database is closed before the preferences are written and before any activity opens
		// it.
		ERPMobile.closeDB();
		// Las órdenes se guardan sin pedir firma (salvo en su prueba), con el IVA 1 en mano de obra,
		// y la lista recuerda serie y almacén
		ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "pedir_firma_ordenes", false);
		ERPMobile.setIntPref(ERPMobile.bdPrefs, "iva_rep", 1);
		ERPMobile.setIntPref(ERPMobile.bdPrefs, "PREF_REPARACIONES_ULTIMO_SERIE", SERIE);
		ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_REPARACIONES_ULTIMO_ALMACEN", ALMACEN);
	}

	@After
	public void cerrar() {
		// ImpresionBTDefecto is static on ERPMobile, so a printer connected by one test is cleared
		// here rather than reaching the next.
		ShadowPausedAsyncTask.reset();
		ERPMobile.ImpresionBTDefecto = null;
		SesionPrueba.cerrar();
	}

	/**
	 * Needs a writable database already open; sembrar calls it between openDBWrite and closeDB.
	 */
	private static void estado(String codigo, String nombre) {
		TEstadoReparacion estado = new TEstadoReparacion();
		estado.setEstado_(codigo);
		estado.setDescripcion(nombre);
		assertTrue(new DSOrdenReparacion().saveEstadoReparacion(estado));
	}

	/** Orden 74 del cliente guardada como la guarda OrdenReparacion */
	private static TOrdenReparacion ordenGuardada() {
		TOrdenReparacion orden = new TOrdenReparacion(74, SERIE, CLIENTE, ALMACEN, OBJETO, "P");
		// The number comes from siguienteNumDocumento for series 1, as a new order would get it;
		// the caller must have the database open for writing.
		orden.setDocumento_(new DSOrdenReparacion().siguienteNumDocumento(SERIE));
		assertTrue(orden.saveOrdenReparacion());
		return orden;
	}

	private static TOrdenReparacion cargar(TOrdenReparacion orden) {
		ERPMobile.openDBRead();
		// Reads a fresh copy from the database by type 74, series and document, rather than the
		// object the test holds.
		TOrdenReparacion cargada = new DSOrdenReparacion().loadOrdenReparacion(74, SERIE, orden.getDocumento_());
		ERPMobile.closeDB();
		return cargada;
	}

	// Los hilos de las pantallas publican en el hilo principal: se espera a que se cumpla
	private static void esperar(BooleanSupplier condicion) {
		// Up to 200 rounds of draining the looper, checking, then sleeping 10 ms, which is roughly
		// two seconds before the test fails; draining comes first so posted runnables run before
		// each check.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			try { Thread.sleep(10); } catch (InterruptedException ignored) { }
		}
		throw new AssertionError("no se cumplió a tiempo");
	}

	private static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// setup() takes the activity through create, start and resume, and the single drain after
		// it runs what was posted on the way.
		T activity = Robolectric.buildActivity(clase, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static OrdenReparacion abrirOrden(Intent intent) {
		OrdenReparacion orden = abrir(OrdenReparacion.class, intent);
		// The pager adapter and the Trabajos page's view may be created after setup returns, so
		// the order is returned only once both exist.
		esperar(() -> orden.mAdapter_ordenreparacion != null && trabajos(orden) != null && trabajos(orden).getView() != null);
		return orden;
	}

	private static Intent intentOrden(TOrdenReparacion orden) {
		// Reopens an existing order by type 74, series 1 and its document number.
		return new Intent().putExtra("KEY_TIPO", 74).putExtra("KEY_SERIE", SERIE).putExtra("KEY_DOCUMENTO", orden.getDocumento_());
	}

	private static OrdenReparacionTrabajosFragment trabajos(OrdenReparacion orden) {
		return (OrdenReparacionTrabajosFragment) orden.mAdapter_ordenreparacion.getItem("Trabajos");
	}

	private static DialogFragment dialogo(Activity activity) {
		List<Fragment> fragments = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
		// Scans from the newest fragment back for the first DialogFragment and returns null when
		// there is none; the permission test relies on that null.
		for (int i = fragments.size() - 1; i >= 0; i--)
			if (fragments.get(i) instanceof DialogFragment) return (DialogFragment) fragments.get(i);
		return null;
	}

	private static void aceptar(Activity activity) {
		// Confirms the newest dialog (overwrite, delete, discard, password) by pressing its OK
		// button.
		Dialog dialog = dialogo(activity).getDialog();
		dialog.findViewById(R.id.pref_bt_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** La línea nueva que pide la página de líneas, hecha en LineaOrdenTrabajo eligiendo el primero de su lista */
	private static void nuevaLinea(OrdenReparacion orden, String pagina) {
		// pagina is a tab title of the work order's pager, "Materiales" or "Mano de obra".
		OrdenTrabajoLineasFragment lineas = (OrdenTrabajoLineasFragment)
				((OrdenesTrabajoViewPagerAdapter) trabajos(orden).mAdapter_ordenestrabajo).getItem(pagina);
		lineas.getView().findViewById(R.id.trabajo_layout_nueva_linea).performClick();
		// The click starts LineaOrdenTrabajo for a result; the request is taken from the shadow so
		// its intent can build that activity.
		ShadowActivity.IntentForResult pedida = shadowOf(orden).getNextStartedActivityForResult();
		assertEquals(LineaOrdenTrabajo.class.getName(), pedida.intent.getComponent().getClassName());
		LineaOrdenTrabajo linea = abrir(LineaOrdenTrabajo.class, pedida.intent);
		RecyclerView lista = linea.findViewById(R.id.linea_orden_trabajo_lv_articulos_lista);
		// Measuring and laying out give the RecyclerView a size so it binds rows; without this
		// findViewHolderForAdapterPosition(0) finds nothing.
		lista.measure(0, 0);
		lista.layout(0, 0, 1000, 2000);
		lista.findViewHolderForAdapterPosition(0).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving must be handled and must finish the line screen with its result set.
		assertTrue(linea.onOptionsItemSelected(new RoboMenuItem(R.id.linea_orden_trabajo_menu_guardar)));
		assertTrue(linea.isFinishing());
		// The two activities are built separately, so the line's result code and data are handed
		// to the order with receiveResult under the original request.
		shadowOf(orden).receiveResult(pedida.intent, shadowOf(linea).getResultCode(), shadowOf(linea).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void nuevaOrdenConTrabajoYLineasSeListaYSeReabre() {
		// The list is filtered by client 7, and the new order is expected to carry that client.
		OrdenesReparacion lista = abrir(OrdenesReparacion.class, new Intent().putExtra("KEY_CLIENTE", CLIENTE));
		lista.onOptionsItemSelected(new RoboMenuItem(R.id.ordenes_reparacion_menu_nueva));
		// peekNextStartedActivity does not remove the intent, so polling with it leaves the intent
		// for the get that follows.
		esperar(() -> shadowOf(lista).peekNextStartedActivity() != null);
		Intent nueva = shadowOf(lista).getNextStartedActivity();
		assertEquals(OrdenReparacion.class.getName(), nueva.getComponent().getClassName());
		assertEquals(CLIENTE, nueva.getIntExtra("KEY_CLIENTE", -1));

		OrdenReparacion orden = abrirOrden(nueva);
		assertTrue(orden.bNuevaOrden);
		// Trabajo elegido en TrabajosDialog
		trabajos(orden).getView().findViewById(R.id.ordenes_trabajo_iv_trabajo_anadir).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView trabajosDialog = dialogo(orden).getDialog().findViewById(R.id.popup_listview);
		// Row 0 is picked; the seeded active job 5 is the one the assertion expects.
		trabajosDialog.performItemClick(null, 0, 0);
		// nuevaLinea clicks inside the Materiales page, so the wait lasts until the work order
		// exists and that page has a view.
		esperar(() -> trabajos(orden).mAdapter_ordenestrabajo != null && orden.tOrdenTrabajo != null
				&& ((OrdenesTrabajoViewPagerAdapter) trabajos(orden).mAdapter_ordenestrabajo).getItem("Materiales").getView() != null);
		assertEquals(TRABAJO, orden.tOrdenTrabajo.getTrabajo().getTrabajo_());

		nuevaLinea(orden, "Materiales");
		nuevaLinea(orden, "Mano de obra");
		assertEquals(1, orden.tOrdenTrabajo.getLineasMateriales().size());
		assertEquals("A100", orden.tOrdenTrabajo.getLineasMateriales().get(0).getArticulo().getArticulo_());
		assertEquals("OP1", orden.tOrdenTrabajo.getLineasManoObra().get(0).getVendedor().getVendedor_());
		// 1 x 10 de material y 1 x 30 de mano de obra, con el 21% de IVA
		assertEquals("40,00", texto(orden, R.id.orden_reparacion_totales_trabajos_tv_total));
		// 21% of 40,00 is 8,40, and 40,00 + 8,40 gives the order total of 48,40.
		assertEquals("8,40", texto(orden, R.id.orden_reparacion_totales_trabajos_tv_iva));
		assertEquals("48,40", texto(orden, R.id.orden_reparacion_tv_total));

		// Saving finishes the order and starts OrdenesReparacion, whose intent then opens the
		// list.
		orden.onOptionsItemSelected(new RoboMenuItem(R.id.orden_reparacion_menu_guardar));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(orden.isFinishing());
		Intent vuelta = shadowOf(orden).getNextStartedActivity();
		assertEquals(OrdenesReparacion.class.getName(), vuelta.getComponent().getClassName());

		// Listada bajo su cliente
		OrdenesReparacion listaTras = abrir(OrdenesReparacion.class, vuelta);
		ExpandableListView explv = listaTras.findViewById(R.id.explv_reparaciones_lista_ordenes);
		esperar(() -> explv.getExpandableListAdapter() != null && explv.getExpandableListAdapter().getGroupCount() == 1);
		ExpandableListAdapter grupos = explv.getExpandableListAdapter();
		// The single group is the client, whose code is kept as a string under HM_COD_TERCERO.
		assertEquals(String.valueOf(CLIENTE), ((java.util.HashMap<?, ?>) grupos.getGroup(0)).get("HM_COD_TERCERO"));
		assertEquals(1, grupos.getChildrenCount(0));

		// Se reabre desde la lista con su trabajo, sus líneas y sus totales
		explv.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Once group 0 is expanded, flat position 0 is the group row and 1 its first child, the
		// saved order.
		explv.performItemClick(null, 1, grupos.getChildId(0, 0));
		Intent abrir = shadowOf(listaTras).getNextStartedActivity();
		OrdenReparacion reabierta = abrirOrden(abrir);
		assertFalse(reabierta.bNuevaOrden);
		// The reopened order must bring back its work order, both lines and the same 48,40 total
		// from the database.
		esperar(() -> reabierta.tOrdenTrabajo != null);
		assertEquals(1, reabierta.tOrdenReparacion.getOrdenesTrabajo().size());
		assertEquals(1, reabierta.tOrdenTrabajo.getLineasMateriales().size());
		assertEquals(1, reabierta.tOrdenTrabajo.getLineasManoObra().size());
		assertEquals("48,40", texto(reabierta, R.id.orden_reparacion_tv_total));
	}

	@Test
	public void elCambioDeEstadoSeGuarda() {
		ERPMobile.openDBWrite();
		// Saved through the model with the database open for writing, before the screen opens it.
		TOrdenReparacion guardada = ordenGuardada();
		ERPMobile.closeDB();
		OrdenReparacion orden = abrirOrden(intentOrden(guardada));
		OrdenReparacionDatosFragment datos = (OrdenReparacionDatosFragment) orden.mAdapter_ordenreparacion.getItem("Datos");
		esperar(() -> datos.getView() != null);
		Spinner estados = datos.getView().findViewById(R.id.orden_reparacion_spinner_estado);
		// Selects the spinner row whose state code is R.
		for (int i = 0; i < estados.getCount(); i++)
			if (((TEstadoReparacion) estados.getItemAtPosition(i)).getEstado_().equals("R")) estados.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		// The selection alone must mark the order as edited.
		assertTrue(orden.editado);

		orden.onOptionsItemSelected(new RoboMenuItem(R.id.orden_reparacion_menu_guardar));
		shadowOf(Looper.getMainLooper()).idle();
		// The order already exists, so saving asks before overwriting; only after confirming is
		// state R in the database.
		aceptar(orden); // sobrescribir la orden
		assertEquals("R", cargar(guardada).getEstado().getEstado_());
	}

	@Test
	public void laOrdenReabiertaImprimeElNumeroDeSerieDeSuObjeto() throws Exception {
		ERPMobile.openDBWrite();
		TOrdenReparacion guardada = ordenGuardada();
		ERPMobile.closeDB();
		// Una impresora Rongta emparejada, con el formato de órdenes que trae la aplicación
		FacturaPrueba.copiarFormatos();
		// BLUETOOTH_CONNECT is granted so the app can read the bonded devices.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// Any address in valid MAC form works; getRemoteDevice rejects malformed ones.
		BluetoothDevice impresora = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(impresora).setName("RPP300");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
		// Enables the mobile printer, points it at the fake device and selects the bundled order
		// format.
		ERPMobile.bdPrefs.edit().putBoolean(ERPMobile.context.getString(R.string.key_impresora_movil), true)
				.putString(ERPMobile.context.getString(R.string.key_impresora_bluetooth), impresora.getAddress())
				.putStringSet(ERPMobile.context.getString(R.string.key_formato_orden_movil_multi), Collections.singleton("orden_reparacion.fmt"))
				.commit();
		ERPMobile.conectarImpresoraMovil();
		shadowOf(Looper.getMainLooper()).idle();
		// Empties the fake driver's buffer after connecting, so sentText returns only what the
		// print action sends.
		HsBluetoothPrintDriver.clearSent();

		OrdenReparacion orden = abrirOrden(intentOrden(guardada));
		OrdenReparacionDatosFragment datos = (OrdenReparacionDatosFragment) orden.mAdapter_ordenreparacion.getItem("Datos");
		esperar(() -> datos.getView() != null);
		orden.onOptionsItemSelected(new RoboMenuItem(R.id.orden_reparacion_menu_imprimir));
		String ticket = HsBluetoothPrintDriver.sentText();
		// The ticket must carry SN-123, the serial of the order's seeded object.
		assertTrue(ticket, ticket.contains("N. serie SN-123"));
		// Otro objeto elegido en la lista sí sustituye al de la orden
		Spinner objetos = datos.getView().findViewById(R.id.orden_reparacion_spinner_objeto);
		// Row 0 of the object spinner carries an empty object code, which must replace OBJ1 on the
		// order and mark it edited.
		objetos.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", orden.tOrdenReparacion.getObjeto().getObjeto_());
		assertTrue(orden.editado);
	}

	@Test
	public void laFirmaSeGuarda() {
		// Overrides the sembrar default so this order asks for a signature.
		ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "pedir_firma_ordenes", true);
		ERPMobile.openDBWrite();
		TOrdenReparacion guardada = ordenGuardada();
		ERPMobile.closeDB();
		// KEY_PEDIR_FIRMAR makes the order open FirmaDialog as it starts.
		Intent intent = intentOrden(guardada).putExtra("KEY_PEDIR_FIRMAR", true);
		OrdenReparacion orden = abrirOrden(intent);
		// Se entra a firmar: la orden pide la firma a FirmaDialog, que devuelve el trazo (petición 92)
		DialogFragment firma = dialogo(orden);
		assertEquals("com.galriren.dialogs.FirmaDialog", firma.getClass().getName());
		byte[] trazo = {1, 2, 3, 4};
		// The dialog's answer is given directly with request 92: a four-byte stroke and
		// KEY_CONTACTO -1.
		orden.onFinishFragmentDialog(92, Activity.RESULT_OK, new Intent().putExtra("KEY_FIRMA", trazo).putExtra("KEY_CONTACTO", -1));
		shadowOf(Looper.getMainLooper()).idle();

		TOrdenReparacion firmada = cargar(guardada);
		// The reloaded order must have signature type 2 and the four stored bytes.
		assertEquals(2, firmada.getTipo_firma());
		assertEquals(4, firmada.getFirma().length);
		// Al reabrirla, la orden firmada muestra su pestaña de firma
		assertNotNull(abrirOrden(intentOrden(firmada)).mAdapter_ordenreparacion.getItem("Firma"));
	}

	@Test
	public void eliminarLaOrdenLaQuita() {
		ERPMobile.openDBWrite();
		TOrdenReparacion guardada = ordenGuardada();
		ERPMobile.closeDB();
		// Without a client filter the single saved order still forms exactly one group.
		OrdenesReparacion lista = abrir(OrdenesReparacion.class, new Intent());
		ExpandableListView explv = lista.findViewById(R.id.explv_reparaciones_lista_ordenes);
		esperar(() -> explv.getExpandableListAdapter() != null && explv.getExpandableListAdapter().getGroupCount() == 1);
		explv.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pulsación larga sobre la orden y "Eliminar" de su menú contextual, confirmado
		explv.getOnItemLongClickListener().onItemLongClick(explv, null, 1, 0);
		lista.onContextItemSelected(new RoboMenuItem(R.id.ordenes_reparacion_menu_context_eliminar));
		shadowOf(Looper.getMainLooper()).idle();
		aceptar(lista);

		ERPMobile.openDBRead();
		// After confirming, no order of type 74 with that number is left.
		assertFalse(new DSOrdenReparacion().existeOrdenReparacion(74, SERIE, guardada.getDocumento_()));
		ERPMobile.closeDB();
	}

	@Test
	public void sinPermisoDeTrabajosNoSeAnadenTrabajos() {
		ERPMobile.openDBWrite();
		TOrdenReparacion guardada = ordenGuardada();
		ERPMobile.closeDB();
		ERPMobile.vendedor.setPrep_trabajo(2); // modifica líneas, no crea trabajos (bit 4)
		OrdenReparacion orden = abrirOrden(intentOrden(guardada));
		View anadir = trabajos(orden).getView().findViewById(R.id.ordenes_trabajo_iv_trabajo_anadir);
		// performClick calls the listener even on a disabled view, so the later checks show the
		// listener itself refuses: no dialog and no work order.
		assertFalse(anadir.isEnabled());
		anadir.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialogo(orden));
		assertTrue(orden.tOrdenReparacion.getOrdenesTrabajo().isEmpty());
	}

	@Test
	public void alEliminarElUnicoTrabajoSusTotalesNoQuedanEnLaOrden() {
		ERPMobile.openDBWrite();
		TOrdenReparacion guardada = ordenGuardada();
		ERPMobile.closeDB();
		OrdenReparacion orden = abrirOrden(intentOrden(guardada));
		trabajos(orden).getView().findViewById(R.id.ordenes_trabajo_iv_trabajo_anadir).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) dialogo(orden).getDialog().findViewById(R.id.popup_listview)).performItemClick(null, 0, 0);
		esperar(() -> trabajos(orden).mAdapter_ordenestrabajo != null && orden.tOrdenTrabajo != null
				&& ((OrdenesTrabajoViewPagerAdapter) trabajos(orden).mAdapter_ordenestrabajo).getItem("Materiales").getView() != null);
		nuevaLinea(orden, "Materiales");
		// One material line of 1 x 10 gives 10,00 before VAT.
		assertEquals("10,00", texto(orden, R.id.orden_reparacion_totales_trabajos_tv_total));

		// Se elimina el trabajo, confirmado
		trabajos(orden).getView().findViewById(R.id.ordenes_trabajo_iv_trabajo_eliminar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		aceptar(orden);
		// Deleting the only work order empties the list, clears the current work order and shows
		// the dash string instead of the old 10,00.
		assertTrue(orden.tOrdenReparacion.getOrdenesTrabajo().isEmpty());
		assertNull(orden.tOrdenTrabajo);
		assertEquals(orden.getString(R.string.guion), texto(orden, R.id.orden_reparacion_totales_trabajos_tv_total));
	}

	/** Pulsación larga sobre la única orden de la lista y una opción de su menú contextual */
	private static OrdenesReparacion menuDeLaOrden(int idItem) {
		// Opens the list without a filter and, with the order selected by long click, picks the
		// given context item; it expects exactly one client group.
		OrdenesReparacion lista = abrir(OrdenesReparacion.class, new Intent());
		ExpandableListView explv = lista.findViewById(R.id.explv_reparaciones_lista_ordenes);
		esperar(() -> explv.getExpandableListAdapter() != null && explv.getExpandableListAdapter().getGroupCount() == 1);
		explv.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		explv.getOnItemLongClickListener().onItemLongClick(explv, null, 1, 0);
		lista.onContextItemSelected(new RoboMenuItem(idItem));
		shadowOf(Looper.getMainLooper()).idle();
		return lista;
	}

	@Test
	public void marcarExportadaPideLaClaveDelVendedor() {
		ERPMobile.openDBWrite();
		TOrdenReparacion guardada = ordenGuardada();
		ERPMobile.closeDB();
		OrdenesReparacion lista = menuDeLaOrden(R.id.ordenes_reparacion_menu_marcar_exportado);
		Dialog clave = dialogo(lista).getDialog();
		((android.widget.EditText) clave.findViewById(R.id.popup_et_dato)).setText("otra");
		aceptar(lista);
		ERPMobile.openDBRead();
		assertTrue(new DSOrdenReparacion().existeOrdenReparacion(74, SERIE, guardada.getDocumento_()));
		ERPMobile.closeDB();

		// The list still holds the order selected by the earlier long click, so the menu item is
		// given again directly.
		lista.onContextItemSelected(new RoboMenuItem(R.id.ordenes_reparacion_menu_marcar_exportado));
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.EditText) dialogo(lista).getDialog().findViewById(R.id.popup_et_dato)).setText(SesionPrueba.PASS);
		aceptar(lista);
		// Exportada: pasa a tipo 24
		ERPMobile.openDBRead();
		// After a correct password, the same series and number exist as type 24.
		assertTrue(new DSOrdenReparacion().existeOrdenReparacion(24, SERIE, guardada.getDocumento_()));
		ERPMobile.closeDB();
	}

	@Test
	public void elNumeroDeSerieLeidoFiltraPorSuObjetoYCliente() {
		ERPMobile.openDBWrite();
		ordenGuardada();
		ERPMobile.closeDB();
		OrdenesReparacion lista = abrir(OrdenesReparacion.class, new Intent().putExtra("KEY_CLIENTE", CLIENTE));
		// Barcode search shows its layout; codigoBarrasEncontrado is then called with the code a
		// scan would give.
		lista.onOptionsItemSelected(new RoboMenuItem(R.id.ordenes_reparacion_menu_buscar_codigobarras));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, lista.findViewById(R.id.reparaciones_layout_busqueda_cb).getVisibility());
		lista.codigoBarrasEncontrado("SN-123");
		shadowOf(Looper.getMainLooper()).idle();
		// SN-123 fills the object as code-model and the name of the object's client, then hides
		// the search layout.
		assertEquals("OBJ1-Caldera X2", lista.etObjeto.getText().toString());
		assertEquals("TALLERES NORTE", lista.etNombreCliente.getText().toString());
		assertEquals(View.GONE, lista.findViewById(R.id.reparaciones_layout_busqueda_cb).getVisibility());
	}

	@Test
	public void objetoNuevoConSuNumeroDeSerieLeido() {
		// With KEY_ACTIVITY_RETURN the editor returns the saved object code in its result.
		Intent intent = new Intent().putExtra("KEY_CLIENTE", CLIENTE).putExtra("KEY_ACTIVITY_RETURN", true);
		ObjetoReparacionEditar editar = abrir(ObjetoReparacionEditar.class, intent);
		((TextView) editar.findViewById(R.id.objeto_reparacion_editar_et_objeto)).setText("obj2");
		((TextView) editar.findViewById(R.id.objeto_reparacion_editar_et_modelo)).setText("Termo T50");
		// The serial number field takes focus before the scan so the decoded code goes into it.
		editar.findViewById(R.id.objeto_reparacion_editar_et_nserie).requestFocus();
		editar.onOptionsItemSelected(new RoboMenuItem(R.id.objeto_reparacion_editar_menu_buscar_codigobarras));
		shadowOf(Looper.getMainLooper()).idle();
		// The scanner is a fragment added under this tag; handleDecode is called directly with
		// SN-9.
		com.google.zxing.client.android.CaptureActivity lector = (com.google.zxing.client.android.CaptureActivity)
				editar.getSupportFragmentManager().findFragmentByTag("Captura de código de barras");
		lector.handleDecode("SN-9");
		shadowOf(Looper.getMainLooper()).idle();
		editar.onOptionsItemSelected(new RoboMenuItem(R.id.objeto_reparacion_editar_menu_guardar));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, shadowOf(editar).getResultCode());
		// "obj2" is typed and "OBJ2" is both returned and stored, so the code is upper-cased on
		// saving.
		assertEquals("OBJ2", shadowOf(editar).getResultIntent().getStringExtra("KEY_OBJETO_REPARACION"));
		ERPMobile.openDBRead();
		TObjetoReparacion objeto = new DSObjetoReparacion().loadObjeto("OBJ2");
		ERPMobile.closeDB();
		assertEquals("SN-9", objeto.getNserie());
		// The new object takes client 7 from the intent.
		assertEquals(CLIENTE, objeto.getCliente().getCliente_());
	}

	@Test
	public void unErrorAlGuardarElObjetoSeAvisaYElFormularioSigueAbierto() {
		Intent intent = new Intent().putExtra("KEY_CLIENTE", CLIENTE).putExtra("KEY_ACTIVITY_RETURN", true);
		ObjetoReparacionEditar nuevo = abrir(ObjetoReparacionEditar.class, intent);
		((TextView) nuevo.findViewById(R.id.objeto_reparacion_editar_et_objeto)).setText("obj2");
		// A second editor opens the existing OBJ1; both are built before the database is changed.
		ObjetoReparacionEditar existente = abrir(ObjetoReparacionEditar.class, new Intent(intent).putExtra("KEY_OBJETO_REPARACION", OBJETO));
		((TextView) existente.findViewById(R.id.objeto_reparacion_editar_et_modelo)).setText("Caldera X3");
		// La base de datos queda de una versión posterior (restaurada de otra instalación): no se abre para escribir
		ERPMobile.openDBWrite();
		// The stored version becomes one past VERSION_BD.
		ERPMobile.database.setVersion(ERPMobile.VERSION_BD + 1);
		ERPMobile.closeDB();

		nuevo.onOptionsItemSelected(new RoboMenuItem(R.id.objeto_reparacion_editar_menu_guardar));
		shadowOf(Looper.getMainLooper()).idle();
		// The failed insert leaves the editor open, shows an error toast and keeps the typed code.
		assertFalse(nuevo.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error guardando objeto de reparación"));
		assertEquals("obj2", texto(nuevo, R.id.objeto_reparacion_editar_et_objeto));

		existente.onOptionsItemSelected(new RoboMenuItem(R.id.objeto_reparacion_editar_menu_guardar));
		shadowOf(Looper.getMainLooper()).idle();
		// Saving an existing object first asks to overwrite; the update then fails the same way,
		// keeping the edited model.
		aceptar(existente); // sobrescribir el objeto
		assertFalse(existente.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error actualizando objeto de reparación"));
		assertEquals("Caldera X3", texto(existente, R.id.objeto_reparacion_editar_et_modelo));
	}

	@Test
	public void laEdicionCanceladaDevuelveLaLineaComoEra() throws Exception {
		ERPMobile.openDBWrite();
		TOrdenReparacion orden = ordenGuardada();
		ERPMobile.openDBRead();
		com.galriren.clases.TOrdenTrabajo ordenTrabajo = new com.galriren.clases.TOrdenTrabajo();
		ordenTrabajo.setOrdenReparacion(orden);
		ordenTrabajo.setTrabajo(new DSTrabajoReparacion().loadTrabajoReparacion(TRABAJO));
		// A type 2 line for operator OP1, 2 units at 30, built in memory and never saved.
		com.galriren.clases.TLineaOrdenTrabajo linea = new com.galriren.clases.TLineaOrdenTrabajo(ordenTrabajo, 2);
		linea.setVendedor(new DSVendedor().loadVendedor("OP1"));
		linea.setCantidad(2);
		linea.setVenta_ud(30);
		ERPMobile.closeDB();
		// The line travels as JSON, along with its type, series and client.
		Intent intent = new Intent().putExtra("KEY_LINEA_ORDEN_TRABAJO", linea.lineaOrdenTrabajoToJSONObject().toString())
				.putExtra("KEY_TIPO_LINEA", 2).putExtra("KEY_SERIE", SERIE).putExtra("KEY_CLIENTE", CLIENTE);
		LineaOrdenTrabajo editar = abrir(LineaOrdenTrabajo.class, intent);
		((TextView) editar.findViewById(R.id.linea_orden_trabajo_et_cantidad)).setText("5");
		shadowOf(Looper.getMainLooper()).idle();
		// Changing the quantity to 5 recomputes the total to 5 x 30 = 150,00.
		assertEquals("150,00", texto(editar, R.id.linea_orden_trabajo_tv_total));

		editar.onOptionsItemSelected(new RoboMenuItem(R.id.linea_orden_trabajo_menu_cancelar));
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling asks before discarding; confirming finishes with RESULT_CANCELED and sends
		// back the line's JSON with its original quantity of 2.
		aceptar(editar); // perder los cambios
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editar).getResultCode());
		org.json.JSONObject devuelta = new org.json.JSONObject(shadowOf(editar).getResultIntent().getStringExtra("KEY_LINEA_ORDEN_TRABAJO"));
		assertEquals(2, devuelta.getDouble("cantidad"), 0);
	}
}

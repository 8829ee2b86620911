/*
 * Helpers shared by the sales-document tests. abrirConDatos seeds the database and preferences,
 * and the other static methods drive the screens as a user would. Each started intent is captured
 * through Robolectric shadows, the next screen is built from it, and results go back with
 * receiveResult. Background work is awaited in two ways: esperarExecutor waits on an empty task on
 * a screen's executor, and esperar idles the main looper until a condition holds or ten seconds
 * pass. abrirConDatos must run before any screen helper, because the screens read the seeded
 * series, warehouse and client.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TCodigoBarras;
import com.galriren.clases.TIva;
import com.galriren.clases.TSerie;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSCodigoBarras;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.utils.ExecutorsActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Behind the licence, the data the sales-document tests work on: client 7 (article tariff "2"),
 * series 1 kept by this device, warehouse ALM without stock, VAT 21 % and the articles A1 (10,00 in
 * tariff 2) and A2 (5,00 in tariff 2, barcode 8400000000025); and the steps of the screens as the
 * user takes them.
 */
final class DocumentosPrueba {

	static final int CLIENTE = 7;
	static final String CODIGO_A2 = "8400000000025";

	/**
	 * Only static helpers, so no instances.
	 */
	private DocumentosPrueba() {
	}

	static void abrirConDatos(boolean bPedirFirma) {
		SesionPrueba.abrir();
		// The device id is set before the series are saved. Series 1 carries this id and so
		// belongs to this device, while series 2 has none.
		ERPMobile.DeviceId = "DISPOSITIVO-PRUEBA";
		// Every save shares one writable handle, which is closed once at the end. The preferences
		// are written after that.
		ERPMobile.openDBWrite();
		TIva iva = new TIva();
		iva.setIva_(1);
		iva.setIva(21);
		iva.setRec(5.2);
		new DSIva().saveIva(iva);
		TSerie serie = new TSerie();
		serie.setSerie_(1);
		serie.setNombre("Serie uno");
		serie.setId_dispositivo(ERPMobile.DeviceId);
		// With every next number at 1, the first delivery note, invoice or order in series 1
		// starts from 1.
		serie.setAlbaran_siguiente(1);
		serie.setFactura_siguiente(1);
		serie.setPedido_siguiente(1);
		new DSSerie().saveSerie(serie);
		TSerie serieLibre = new TSerie();
		serieLibre.setSerie_(2);
		serieLibre.setNombre("Serie dos");
		new DSSerie().saveSerie(serieLibre);
		TAlmacen almacen = new TAlmacen();
		almacen.setAlmacen_("ALM");
		almacen.setNombre("Almacén");
		new DSAlmacen().saveAlmacen(almacen);
		TCliente cliente = new TCliente();
		cliente.setCliente_(CLIENTE);
		cliente.setNombre("Cliente Siete SL");
		cliente.setNomcomercial("Cliente Siete");
		// The client uses tariff "2", so the prices that apply are 10.0 for A1 and 5.0 for A2, not
		// the tariff "1" prices.
		cliente.setTarifa_articulo_("2");
		new DSCliente().saveCliente(cliente);
		articulo("A1", "Artículo uno", iva, 10.0);
		articulo("A2", "Artículo dos", iva, 5.0);
		TCodigoBarras cb = new TCodigoBarras();
		cb.setCodigo_(CODIGO_A2);
		cb.setArticulo_("A2");
		cb.setDesglose_(0);
		new DSCodigoBarras().saveCodigoBarras(cb);
		ERPMobile.closeDB();
		ERPMobile.setStringPref(ERPMobile.bdPrefs, "serie_defecto", "1");
		ERPMobile.setStringPref(ERPMobile.bdPrefs, "almacen_defecto", "ALM");
		// bPedirFirma is stored under key_pedir_firma, so each test chooses that setting.
		ERPMobile.setBooleanPref(ERPMobile.bdPrefs, ERPMobile.context.getString(R.string.key_pedir_firma), bPedirFirma);
	}

	/**
	 * Saves an article with no stock control and blank start and end dates, then its prices:
	 * precioTarifa2 in tariff "2" and twice that in tariff "1". For example, A1 gets 10.0 and
	 * 20.0, so any positive price differs between the tariffs and a wrong tariff shows up in the
	 * amounts.
	 */
	static void articulo(String codigo, String nombre, TIva iva, double precioTarifa2) {
		TArticulo articulo = new TArticulo();
		articulo.setArticulo_(codigo);
		articulo.setNombre(nombre);
		articulo.setIva(iva);
		articulo.setFactorventa(1);
		articulo.setAfecta_stock(false);
		articulo.setFecha_alta(ERPMobile.FECHA_BLANCO);
		articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
		new DSArticulo().saveArticulo(articulo);
		new DSTarifaArticulo().saveDetalleTarifaArticulo(new TTarifaArticulo(codigo, 0, "2", precioTarifa2));
		new DSTarifaArticulo().saveDetalleTarifaArticulo(new TTarifaArticulo(codigo, 0, "1", precioTarifa2 * 2));
	}

	/** Runs the main looper until the screens' background loads have posted what they wait for. */
	static void esperar(BooleanSupplier condicion) {
		// The ten-second deadline is in wall time. Each pass idles the looper, checks the
		// condition and then sleeps 20 ms, letting background threads finish and post.
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked right after the idle, so anything posted just before the
			// idle is already visible.
			if (condicion.getAsBoolean()) return;
			if (System.currentTimeMillis() > fin) throw new AssertionError("no llegó a cumplirse");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until what the screen queued on its executor has run; what that posts stays queued. */
	static void esperarExecutor(ExecutorsActivity actividad) {
		try {
			// The empty task is submitted after the screen's own work. A failure or a 30-second
			// timeout becomes an AssertionError, and posted main-thread work is left for the
			// caller to idle.
			actividad.getExecutorService().submit(() -> { }).get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		assertNotNull(intent);
		// The intent must target the expected class before anything is built, so wrong navigation
		// fails here showing both class names.
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		T actividad = Robolectric.buildActivity(clase, intent).setup().get();
		// Runs whatever the screen posted to the main thread while it was being created.
		idle();
		return actividad;
	}

	static void menu(Activity actividad, int idItem) {
		actividad.onOptionsItemSelected(new RoboMenuItem(idItem));
		idle();
	}

	/** The dialog a screen shows last. */
	static DialogFragment ultimoDialogo(AppCompatActivity actividad) {
		List<Fragment> fragments = actividad.getSupportFragmentManager().getFragments();
		// Searching from the end returns the most recently added dialog fragment. If there is
		// none, the test fails.
		for (int i = fragments.size() - 1; i >= 0; i--)
			if (fragments.get(i) instanceof DialogFragment) return (DialogFragment) fragments.get(i);
		throw new AssertionError("no hay diálogo");
	}

	/** Saves the document and opens it again from the list of its type (the list's first document). */
	static Documento guardarYAbrirDesdeDocumentos(Documento documento, int iTipoLista) {
		menu(documento, R.id.documento_menu_guardar);
		Documentos documentos = abrir(Documentos.class, new Intent(ERPMobile.context, Documentos.class).putExtra("KEY_TIPO", iTipoLista));
		androidx.recyclerview.widget.RecyclerView rv = documentos.findViewById(R.id.documentos_rv_documentos);
		// Waits until the list has exactly one item, laid out as one child view, and that item is
		// not view type 100, so the click below reaches the document row.
		esperar(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1 && rv.getAdapter().getItemViewType(0) != 100);
		rv.getChildAt(0).performClick();
		idle();
		Documento abierto = abrirDocumento(shadowOf(documentos).getNextStartedActivity());
		// abrirDocumento already waits for client 7. This extra wait makes sure the reopened
		// document has its lines loaded as well.
		esperar(() -> abierto.Documento.getLineas().size() > 0);
		return abierto;
	}

	/** Principal's button (Facturas, Presupuestos ...), the header of client 7, and its new document. */
	static Documento nuevoDocumento(int idBotonPrincipal) {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		idle();
		principal.findViewById(idBotonPrincipal).performClick();
		idle();
		DocumentoCabecera cabecera = abrir(DocumentoCabecera.class, shadowOf(principal).getNextStartedActivity());
		// More than one series in the spinner means the seeded series have loaded, so the client
		// can be picked.
		esperar(() -> ((android.widget.Spinner) cabecera.findViewById(R.id.documento_spinner_serie)).getAdapter().getCount() > 1);
		// The map mimics a row from the client search, using the keys onItemClick reads: the
		// client number as text and the name to show.
		java.util.HashMap<String, String> fila = new java.util.HashMap<>();
		fila.put("cliente_", String.valueOf(CLIENTE));
		fila.put("nombre_a_mostrar", "Cliente Siete");
		cabecera.onItemClick(fila);
		menu(cabecera, R.id.documento_cabecera_menu_nuevo);
		return abrirDocumento(shadowOf(cabecera).getNextStartedActivity());
	}

	static Documento abrirDocumento(Intent intent) {
		Documento documento = abrir(Documento.class, intent);
		// The document counts as open once its model has client 7 and the client view shows text
		// containing "Cliente", as the seeded commercial name does.
		esperar(() -> documento.Documento != null && documento.Documento.getCliente().getCliente_() == CLIENTE
				&& ((android.widget.TextView) documento.findViewById(R.id.documento_tv_cliente)).getText().toString().contains("Cliente"));
		return documento;
	}

	/** A new line with the article chosen in Articulos, saved into the document. */
	static void lineaDesdeArticulos(Documento documento, String articulo) {
		documento.nuevaLineaDocumento();
		// The intent is kept so the line's result can later be delivered back to the document
		// against it.
		Intent aLinea = shadowOf(documento).getNextStartedActivityForResult().intent;
		LineaDocumento linea = abrir(LineaDocumento.class, aLinea);
		// The line is loaded on its executor; what it posts then opens the article search
		esperarExecutor(linea);
		idle();
		// The line screen must itself have started Articulos for a result, with
		// KEY_ACTIVITY_RETURN set to true.
		Intent aArticulos = shadowOf(linea).getNextStartedActivityForResult().intent;
		assertEquals(Articulos.class.getName(), aArticulos.getComponent().getClassName());
		assertTrue(aArticulos.getBooleanExtra("KEY_ACTIVITY_RETURN", false));
		// Returns the article code the way Articulos does on OK.
		shadowOf(linea).receiveResult(aArticulos, Activity.RESULT_OK, new Intent().putExtra("KEY_ARTICULO", articulo));
		idle();
		guardarLinea(documento, aLinea, linea);
	}

	/** The integrated barcode reader reads a code in the document: the line it asks for. */
	static Intent lecturaCodigo(Documento documento, String codigo) {
		// This is the broadcast the integrated reader sends: the scanner action, the default
		// category and the code under erpmobile_data. The document must answer by starting a line
		// that carries the same code as KEY_CODIGO_BARRAS.
		Intent lectura = new Intent("erpmobile.action.SCANNER");
		lectura.addCategory(Intent.CATEGORY_DEFAULT);
		lectura.putExtra("erpmobile_data", codigo);
		documento.sendBroadcast(lectura);
		idle();
		Intent aLinea = shadowOf(documento).getNextStartedActivityForResult().intent;
		assertEquals(codigo, aLinea.getStringExtra("KEY_CODIGO_BARRAS"));
		return aLinea;
	}

	static void guardarLinea(Documento documento, Intent aLinea, LineaDocumento linea) {
		// Saving must finish the line screen with RESULT_OK. Its result intent is then handed to
		// the document as the answer to aLinea.
		menu(linea, R.id.linea_documento_menu_guardar);
		assertTrue(linea.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(linea).getResultCode());
		shadowOf(documento).receiveResult(aLinea, Activity.RESULT_OK, shadowOf(linea).getResultIntent());
		idle();
	}

	static String texto(Activity actividad, int id) {
		View v = actividad.findViewById(id);
		// The cast requires a TextView. Any other view type throws ClassCastException.
		return ((android.widget.TextView) v).getText().toString();
	}
}

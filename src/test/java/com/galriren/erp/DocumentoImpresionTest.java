package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.impresion.FacturaPrueba;
import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Printing and the PDF from the document editor: the seeded invoice opened in Documento prints on
 * the mobile printer the settings choose (its only invoice format, factura.fmt), the print option
 * is hidden with no printer, and "ver PDF" opens the PDF written from factura.pdf.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentoImpresionTest {

	/**
	 * Bluetooth address of the paired test printer.
	 */
	private static final String DIRECCION = "00:11:22:33:44:55";
	private Application app;

	@Before
	public void abrir() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SesionPrueba.abrir();
		FacturaPrueba.copiarFormatos();
		FacturaPrueba.sembrar();
		// Only one format is chosen for each, so printing uses factura.fmt and the PDF uses
		// factura.pdf with no choice to make.
		ERPMobile.bdPrefs.edit()
				.putStringSet(app.getString(R.string.key_formato_factura_movil_multi), Collections.singleton("factura.fmt"))
				.putStringSet(app.getString(R.string.key_formato_factura_pdf_multi), Collections.singleton("factura.pdf"))
				.putBoolean("imprimir_no_definitivos", true)
				.commit();
		// Clears the text the driver captured, so each test sees only its own ticket.
		HsBluetoothPrintDriver.clearSent();
	}

	@After
	public void cerrar() {
		// The default printer is static; it is cleared so the next test does not start connected.
		ERPMobile.ImpresionBTDefecto = null;
		SesionPrueba.cerrar();
	}

	// A Rongta printer paired and chosen in the settings
	private void elegirImpresora() {
		// Without BLUETOOTH_CONNECT the paired devices cannot be read.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(DIRECCION);
		shadowOf(device).setName("RPP300");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		ERPMobile.bdPrefs.edit()
				.putBoolean(app.getString(R.string.key_impresora_movil), true)
				.putString(app.getString(R.string.key_impresora_bluetooth), DIRECCION)
				.commit();
		// Lets the editor try to connect to the printer when it opens, which the print test
		// asserts.
		ERPMobile.bIntentarConectarBTPrinter = true;
	}

	private Documento abrirFactura() {
		Intent intent = new Intent(app, Documento.class)
				.putExtra("KEY_TIPO", 82)
				.putExtra("KEY_SERIE", FacturaPrueba.SERIE)
				.putExtra("KEY_DOCUMENTO", FacturaPrueba.NUMERO)
				.putExtra("KEY_SERIE_FAC", FacturaPrueba.SERIE)
				.putExtra("KEY_DOCUMENTO_FAC", FacturaPrueba.NUMERO);
		Documento documento = Robolectric.buildActivity(Documento.class, intent).setup().get();
		// The editor loads the invoice on its executor at the first pre-draw, then shows it on the
		// main thread
		DocumentosPrueba.esperarExecutor(documento);
		shadowOf(Looper.getMainLooper()).idle();
		return documento;
	}

	/** El menú de opciones del editor, como lo crea y prepara la barra de acciones. */
	private static Menu menuDe(Documento documento) {
		// A MenuBuilder stands in for the action bar; visibility is decided in
		// onPrepareOptionsMenu.
		Menu menu = new androidx.appcompat.view.menu.MenuBuilder(documento);
		documento.onCreateOptionsMenu(menu);
		documento.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void laFacturaSeImprimeDesdeSuEditorEnLaImpresoraElegida() {
		elegirImpresora();
		Documento documento = abrirFactura();
		assertTrue(ERPMobile.ImpresionBTDefecto.conectado);
		Menu menu = menuDe(documento);
		assertTrue(menu.findItem(R.id.documento_menu_imprimir).isVisible());

		documento.onOptionsItemSelected(new RoboMenuItem(R.id.documento_menu_imprimir));
		shadowOf(Looper.getMainLooper()).idle();

		String ticket = HsBluetoothPrintDriver.sentText();
		assertTrue(ticket, ticket.contains(FacturaPrueba.NUMERO_IMPRESO));
		assertTrue(ticket, ticket.contains(FacturaPrueba.NOMBRE_CLIENTE));
		assertTrue(ticket, ticket.contains(FacturaPrueba.CONCEPTO_1));
		assertTrue(ticket, ticket.contains(FacturaPrueba.CONCEPTO_2));
		// The total is printed followed by " EUR".
		assertTrue(ticket, ticket.contains(FacturaPrueba.TOTAL + " EUR"));
	}

	@Test
	public void sinImpresoraMovilElEditorNoOfreceImprimir() {
		Documento documento = abrirFactura();
		// Without the printer settings there is no mobile printer, so the print option stays
		// hidden.
		assertFalse(ERPMobile.hayImpresoraMovil());
		assertFalse(menuDe(documento).findItem(R.id.documento_menu_imprimir).isVisible());
	}

	@Test
	public void verElPdfDesdeElEditorLoAbreEnElVisor() throws Exception {
		Documento documento = abrirFactura();
		documento.onOptionsItemSelected(new RoboMenuItem(R.id.documento_menu_ver_pdf));
		// The PDF is written by an AsyncTask (on AsyncTask's serial executor); its result opens the
		// viewer on the main thread
		CountDownLatch escrito = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this count-down runs only after the PDF task
		// queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(escrito::countDown);
		assertTrue(escrito.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer is started through the application, not through the editor.
		Intent ver = shadowOf(app).getNextStartedActivity();
		assertNotNull(ver);
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals("application/pdf", ver.getType());
		assertTrue(ver.getData().toString(), ver.getData().toString().endsWith("82-0003-0000015.pdf"));
	}
}

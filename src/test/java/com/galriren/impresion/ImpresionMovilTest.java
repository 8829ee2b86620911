/*
 * Each test picks a printer through the stored settings, connects through
 * ERPMobile.conectarImpresoraMovil, prints the invoice FacturaPrueba seeds, and reads back the
 * text the printer library classes recorded. Connections live in static ERPMobile fields, one per
 * kind of printer. For that reason abrir empties the recorded output before each test, and cerrar
 * nulls those fields and restores MARCA afterwards. Bluetooth printers are chosen through a bonded
 * device whose name the tests vary; the Sunmi printer is chosen through a bound service and MARCA
 * instead.
 */
package com.galriren.impresion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bixolon.printer.BixolonPrinter;
import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.erp.R;
import com.galriren.prefs.BDPrefs;
import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Date;

import jpos.POSPrinter;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Printing on the mobile printer the settings choose: ERPMobile.conectarImpresoraMovil creates and
 * connects it, and the seeded invoice printed with TDocumento.impresionMovil (as the document
 * editor prints it) reaches that printer's stand-in laid out by the ticket template factura.fmt.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpresionMovilTest {

	/**
	 * Bluetooth address written both to the settings and to the bonded device, so the two match.
	 */
	private static final String DIRECCION = "00:11:22:33:44:55";
	private TDocumento factura;

	@Before
	public void abrir() throws Exception {
		SesionPrueba.abrir();
		// Formats are copied before seeding so factura.fmt and the receipt templates are in
		// pathFormatos; the VAT breakdowns are loaded on the seeded copy, and every printer
		// class's sent record is emptied so a test sees only its own output.
		FacturaPrueba.copiarFormatos();
		factura = FacturaPrueba.sembrar();
		factura.cargarDesglosesIvas(false);
		BixolonPrinter.clearSent();
		POSPrinter.clearSent();
		HsBluetoothPrintDriver.clearSent();
		IWoyouService.Stub.clearSent();
	}

	@After
	public void cerrar() {
		// The printer fields are static and outlive the test, so they are nulled here, and MARCA
		// returns to the device brand after the Sunmi tests change it.
		ERPMobile.ImpresionBixolonBT = null;
		ERPMobile.ImpresionBixolonBT_V2 = null;
		ERPMobile.ImpresionBTDefecto = null;
		ERPMobile.ImpresionSunmiV1 = null;
		ERPMobile.MARCA = android.os.Build.BRAND;
		SesionPrueba.cerrar();
	}

	// The settings: mobile printer on, the paired Bluetooth printer with that name
	private void elegirImpresora(String nombre) {
		Application app = RuntimeEnvironment.getApplication();
		// BLUETOOTH_CONNECT is granted before the adapter is used; the device becomes the only
		// bonded one under the given name, and the tests expect SPP-R200 to fill
		// ImpresionBixolonBT, SPP-R310 ImpresionBixolonBT_V2, and RPP200 or RPP300
		// ImpresionBTDefecto.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(DIRECCION);
		shadowOf(device).setName(nombre);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// commit writes synchronously, so conectarImpresoraMovil called next already reads these
		// values.
		ERPMobile.bdPrefs.edit()
				.putBoolean(app.getString(R.string.key_impresora_movil), true)
				.putString(app.getString(R.string.key_impresora_bluetooth), DIRECCION)
				.commit();
	}

	// Connects as the screens do and waits for the printer's answer (the Bixolon ones connect on a worker)
	private void conectar() throws InterruptedException {
		ERPMobile.bIntentarConectarBTPrinter = true;
		ERPMobile.conectarImpresoraMovil();
		// Up to 100 rounds of 20 ms, about two seconds, running main-looper work each round and
		// returning once any Bluetooth driver reports conectado; if none does it returns quietly
		// and the test's own assertion fails. The Sunmi field is not checked here.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if ((ERPMobile.ImpresionBixolonBT != null && ERPMobile.ImpresionBixolonBT.conectado)
					|| (ERPMobile.ImpresionBixolonBT_V2 != null && ERPMobile.ImpresionBixolonBT_V2.conectado)
					|| (ERPMobile.ImpresionBTDefecto != null && ERPMobile.ImpresionBTDefecto.conectado)) return;
			Thread.sleep(20);
		}
	}

	/**
	 * Checks the number, client, both concepts, both line totals (72.60 and 48.40, from 10 × 6 and
	 * 8 × 5 plus 21 %) and the total followed by EUR, with the whole ticket as the failure
	 * message.
	 */
	private static void assertFacturaImpresa(String ticket) {
		assertTrue(ticket, ticket.contains(FacturaPrueba.NUMERO_IMPRESO));
		assertTrue(ticket, ticket.contains(FacturaPrueba.NOMBRE_CLIENTE));
		assertTrue(ticket, ticket.contains(FacturaPrueba.CONCEPTO_1));
		assertTrue(ticket, ticket.contains(FacturaPrueba.CONCEPTO_2));
		assertTrue(ticket, ticket.contains("72.60"));
		assertTrue(ticket, ticket.contains("48.40"));
		assertTrue(ticket, ticket.contains(FacturaPrueba.TOTAL + " EUR"));
	}

	@Test
	public void unaBixolonDePrimeraGeneracionImprimeLaFactura() throws Exception {
		elegirImpresora("SPP-R200");
		conectar();
		assertTrue(ERPMobile.hayImpresoraMovil());
		assertTrue(ERPMobile.ImpresionBixolonBT.conectado);
		factura.impresionMovil("factura.fmt");
		assertFacturaImpresa(BixolonPrinter.sentText());
	}

	@Test
	public void unaBixolonJavaPosImprimeLaFactura() throws Exception {
		elegirImpresora("SPP-R310");
		conectar();
		assertTrue(ERPMobile.ImpresionBixolonBT_V2.conectado);
		// An SPP-R310 must use only the JavaPOS driver, leaving the first-generation field null.
		assertNull(ERPMobile.ImpresionBixolonBT);
		factura.impresionMovil("factura.fmt");
		assertFacturaImpresa(POSPrinter.sentText());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unaFacturaFirmadaSeImprimeEnteraEnUnaBixolonJavaPos() throws Exception {
		// La firma capturada, más ancha que alta
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 400 by 150 ARGB bitmap, compressed to PNG at quality 100, becomes the invoice's
		// signature bytes.
		Bitmap.createBitmap(400, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		factura.setFirma(png.toByteArray());
		elegirImpresora("SPP-R310");
		conectar();
		factura.impresionMovil("factura.fmt");
		String ticket = POSPrinter.sentText();
		// Only the closing text is checked: with the signature set, Gracias por su confianza must
		// still reach the JavaPOS printer.
		assertTrue(ticket, ticket.contains("Gracias por su confianza"));
	}

	@Test
	public void otraImpresoraBluetoothImprimeLaFacturaConElDriverPorDefecto() throws Exception {
		elegirImpresora("RPP300");
		conectar();
		assertTrue(ERPMobile.ImpresionBTDefecto.conectado);
		factura.impresionMovil("factura.fmt");
		assertFacturaImpresa(HsBluetoothPrintDriver.sentText());
	}

	@Test
	public void laImpresoraIntegradaDeSunmiImprimeLaFactura() {
		Application app = RuntimeEnvironment.getApplication();
		// The bind for the Sunmi print service's package and action is answered with an
		// IWoyouService.Stub; no Bluetooth device is chosen, only the mobile-printer setting, and
		// idling delivers the service connection before conectado is read.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService"),
				new ComponentName("woyou.aidlservice.jiuiv5", "PrinterService"), new IWoyouService.Stub());
		ERPMobile.MARCA = "SUNMI";
		ERPMobile.bdPrefs.edit().putBoolean(app.getString(R.string.key_impresora_movil), true).commit();
		ERPMobile.conectarImpresoraMovil();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ERPMobile.ImpresionSunmiV1.conectado);
		factura.impresionMovil("factura.fmt");
		assertFacturaImpresa(IWoyouService.Stub.sentText());
	}

	// ERP fields come padded with blanks: a DATO prints its value trimmed, ending its line
	@Test
	public void unDatoConBlancosSeImprimeSinEllos() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService"),
				new ComponentName("woyou.aidlservice.jiuiv5", "PrinterService"), new IWoyouService.Stub());
		ERPMobile.MARCA = "SUNMI";
		ERPMobile.bdPrefs.edit().putBoolean(app.getString(R.string.key_impresora_movil), true).commit();
		ERPMobile.conectarImpresoraMovil();
		shadowOf(Looper.getMainLooper()).idle();
		// The blanks go only on the in-memory client after seeding; nothing saves them.
		factura.getCliente().setDireccion("Rua Vella 2     ");
		factura.impresionMovil("factura.fmt");
		assertTrue(IWoyouService.Stub.sentText(), IWoyouService.Stub.sentText().contains("Rua Vella 2\n"));
	}

	@Test
	public void elReciboDeUnCobroSaleConSuPlantilla() throws Exception {
		// A Rongta RPP200 prints receipts with recibi_r200.fmt when no receipt format is chosen,
		// also once the settings screen has been opened
		elegirImpresora("RPP200");
		Robolectric.buildActivity(BDPrefs.class, new Intent(RuntimeEnvironment.getApplication(), BDPrefs.class)
				.putExtra("KEY_BD", ERPMobile.bd)).setup();
		conectar();
		ERPMobile.openDBWrite();
		// The collection is saved with the invoice's client, series and number and an haber of
		// 121, which the receipt must show as 121.00 EUR.
		TMovimientoCartera cobro = new TMovimientoCartera(FacturaPrueba.NUMERO, 2);
		cobro.setCliente_(FacturaPrueba.CLIENTE);
		cobro.setSerie_(FacturaPrueba.SERIE);
		cobro.setDocumento_(FacturaPrueba.NUMERO);
		cobro.setVendedor_(ERPMobile.vendedor.getVendedor_());
		cobro.setFecha(new Date());
		cobro.setTipo("C");
		cobro.setSubtipo("MOBILE");
		cobro.setDescripcion("Cobro factura");
		cobro.setHaber(121);
		assertTrue(new DSMovimientoCartera().saveMovimientoCartera(cobro));
		ERPMobile.closeDB();

		cobro.impresionReciboMovil();
		// With an RPP200 connected the receipt is read from HsBluetoothPrintDriver, the output the
		// tests tie to ImpresionBTDefecto.
		String ticket = HsBluetoothPrintDriver.sentText();
		assertTrue(ticket, ticket.contains("RECIBI"));
		assertTrue(ticket, ticket.contains(FacturaPrueba.NOMBRE_CLIENTE));
		assertTrue(ticket, ticket.contains("0003/0000015"));
		assertTrue(ticket, ticket.contains("121.00 EUR"));
		assertTrue(ticket, ticket.contains("Vendedor de prueba"));
	}

	@Test
	public void otraImpresoraEnLosAjustesSustituyeALaConectadaYSinImpresoraMovilSeQuita() throws Exception {
		elegirImpresora("RPP300");
		conectar();
		assertTrue(ERPMobile.ImpresionBTDefecto.conectado);
		// Choosing another printer and connecting again must null the first connection's field and
		// fill the new one; turning the mobile-printer setting off then clears it without any
		// looper idling.
		elegirImpresora("SPP-R310");
		conectar();
		assertNull(ERPMobile.ImpresionBTDefecto);
		assertTrue(ERPMobile.ImpresionBixolonBT_V2.conectado);

		ERPMobile.bdPrefs.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_impresora_movil), false).commit();
		ERPMobile.conectarImpresoraMovil();
		assertNull(ERPMobile.ImpresionBixolonBT_V2);
		assertFalse(ERPMobile.hayImpresoraMovil());
	}

	@Test
	public void sinImpresoraEnLosAjustesNoHayImpresoraNiSeImprimeNada() {
		// No settings are written in this test, so connecting finds no mobile printer, and
		// printing must send nothing to any of the four printer classes.
		ERPMobile.conectarImpresoraMovil();
		assertFalse(ERPMobile.hayImpresoraMovil());
		assertNull(ERPMobile.ImpresionBTDefecto);
		factura.impresionMovil("factura.fmt");
		assertTrue(BixolonPrinter.sent.isEmpty() && POSPrinter.sent.isEmpty()
				&& HsBluetoothPrintDriver.sent.isEmpty() && IWoyouService.Stub.sent.isEmpty());
	}
}

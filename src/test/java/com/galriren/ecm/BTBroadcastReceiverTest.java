/*
 * Tests how the manifest's Bluetooth receiver reacts to system broadcasts about the saved mobile
 * printer. Setup stores the printer address in preferences, connects the default printer object,
 * and clears the reconnect flag. Each test then sends a broadcast and checks the printer's
 * connected state and the flag. An ACL disconnect of the saved address or the adapter turning off
 * drops the connection, while another device's disconnect leaves it connected.
 */
package com.galriren.ecm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.compat.Compatibility;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.impresion.ImpresionBTDefecto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The Bluetooth receiver that the manifest registers drops the connection to the saved mobile printer. */
@RunWith(RobolectricTestRunner.class)
public class BTBroadcastReceiverTest {

	private static final String IMPRESORA = "00:11:22:33:44:55";
	/** From SDK 35 on, BluetoothDevice.toString() masks the address. */
	private static final long OCULTAR_DIRECCION_BT = 265103382L;

	@Before
	public void conectarImpresora() {
		// The app targets SDK 33, where the change is off and toString() is the address that the
		// receiver compares; Robolectric turns it on whatever the target, so it is turned off here.
		Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(), Collections.singleton(OCULTAR_DIRECCION_BT)));
		// The session is opened after the override, so everything it creates already sees the
		// unmasked address.
		SesionPrueba.abrir();
		// The printer must be enabled and its address saved before conectar, which reads both.
		ERPMobile.bdPrefs.edit()
				.putBoolean(ERPMobile.context.getString(R.string.key_impresora_movil), true)
				.putString(ERPMobile.context.getString(R.string.key_impresora_bluetooth), IMPRESORA)
				.commit();
		ERPMobile.ImpresionBTDefecto = new ImpresionBTDefecto();
		ERPMobile.ImpresionBTDefecto.conectar();
		// Connecting is finished on the main looper, so it is run before checking conectado.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ERPMobile.ImpresionBTDefecto.conectado);
		// Cleared here, so the tests can see the receiver set it again.
		ERPMobile.bIntentarConectarBTPrinter = false;
	}

	@After
	public void cerrar() {
		// Overrides are process-wide, so they are cleared to keep them from reaching other tests.
		Compatibility.clearOverrides();
		ERPMobile.ImpresionBTDefecto = null;
		SesionPrueba.cerrar();
	}

	private void enviarDesconexion(String direccion) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(direccion);
		// The device extra carries the address the receiver compares with the saved one.
		ERPMobile.context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void laDesconexionDeLaImpresoraGuardadaLaDesconecta() {
		enviarDesconexion(IMPRESORA);
		assertFalse(ERPMobile.ImpresionBTDefecto.conectado);
		// The receiver also sets the flag, so the printer is reconnected later.
		assertTrue(ERPMobile.bIntentarConectarBTPrinter);
	}

	@Test
	public void laDesconexionDeOtroDispositivoNoLaToca() {
		enviarDesconexion("66:77:88:99:AA:BB");
		assertTrue(ERPMobile.ImpresionBTDefecto.conectado);
		// The printer stays connected, yet the flag is still set: any ACL disconnect sets it,
		// whatever the address.
		assertTrue(ERPMobile.bIntentarConectarBTPrinter);
	}

	@Test
	public void alApagarElBluetoothSeDesconecta() {
		// STATE_TURNING_OFF alone is enough to disconnect; the test does not wait for the adapter
		// to be fully off.
		ERPMobile.context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ERPMobile.ImpresionBTDefecto.conectado);
	}
}

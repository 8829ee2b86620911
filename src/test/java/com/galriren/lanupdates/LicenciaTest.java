/*
 * Tests the licence flow of LanUpdates against a local licence server that the @Before starts for
 * each test and whose host and port it writes into ERPMobile.configPrefs. The first test runs the
 * whole path with nothing stored: the licence is not in force, the fingerprint download fails,
 * registration is refused and nothing is saved. The second checks the error when no host is set.
 * The third builds THuella objects by hand to check the in-force rule.
 */
package com.galriren.lanupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galriren.clases.ERPMobile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import stubs.servidores.ServidorLicencias;

/** The licence check of the start, against the licence-server stand-in, which always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenciaTest {

	private ServidorLicencias servidor;

	@Before
	public void arrancarServidor() throws Exception {
		// The port passed is 0, and the one written to the prefs is read back with getPuerto, so
		// the tests do not rely on a fixed port.
		servidor = ServidorLicencias.arrancar(0);
		// commit() writes at once, so the host and port are in place before any test reads them.
		ERPMobile.configPrefs.edit().putString(LanUpdates.KEY_HOST_LICENCIAS, servidor.getHost())
				.putString(LanUpdates.KEY_PORT_LICENCIAS, String.valueOf(servidor.getPuerto())).commit();
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	@Test
	public void sinLicenciaGuardadaElRegistroLoNiegaElServidorYNoSeGuardaNada() {
		assertFalse(LanUpdates.licenciaVigente(LanUpdates.huellaGuardada(ERPMobile.configPrefs)));
		try {
			LanUpdates.descargarHuella("EMOA", ERPMobile.DeviceId, ERPMobile.configPrefs);
			fail("el servidor de licencias no conoce el dispositivo");
		} catch (Exception e) {
			// The message is also the assertion text, so a failure shows what the server answered.
			assertTrue(e.getMessage(), e.getMessage().contains("no está registrado"));
		}
		try {
			LanUpdates.registrarDispositivo("EMOA", ERPMobile.version, 1201, 7, 3, 1, "Robolectric", ERPMobile.DeviceId,
					ERPMobile.configPrefs);
			fail("el servidor de licencias rechaza el registro");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Registro rechazado: el cliente 1201"));
		}
		// Only the registration attempt is counted here; the failed descargarHuella call adds no
		// entry.
		assertEquals(1, servidor.getRegistrosRechazados().size());
		assertFalse(LanUpdates.licenciaVigente(LanUpdates.huellaGuardada(ERPMobile.configPrefs)));
		assertFalse(ERPMobile.configPrefs.contains("KEY_HUELLA"));
		assertNull(LanUpdates.ultimaVersionDisponible("EMOA", ERPMobile.configPrefs));
	}

	@Test
	public void sinServidorDeLicenciasNoHayRegistro() {
		// Only the host is removed and the port from @Before stays, so the expected error comes
		// from the missing host alone.
		ERPMobile.configPrefs.edit().remove(LanUpdates.KEY_HOST_LICENCIAS).commit();
		try {
			LanUpdates.registrarDispositivo("EMOA", ERPMobile.version, 1201, 7, 3, 1, "Robolectric", ERPMobile.DeviceId,
					ERPMobile.configPrefs);
			fail();
		} catch (Exception e) {
			assertEquals("No se ha indicado el servidor de licencias.", e.getMessage());
		}
	}

	@Test
	public void unaLicenciaCaducadaOSinHuellaNoVale() {
		THuella huella = new THuella();
		huella.setCliente(1201);
		huella.setHuella("x");
		huella.setFechaHuella(new Date());
		// One minute in the past (60 000 ms), so the limit date alone makes the licence invalid.
		huella.setFechaLimite(new Date(System.currentTimeMillis() - 60_000));
		assertFalse(LanUpdates.licenciaVigente(huella));
		// A day ahead (86 400 000 ms), so the false that follows comes only from the empty
		// fingerprint.
		huella.setFechaLimite(new Date(System.currentTimeMillis() + 86_400_000L));
		huella.setHuella("");
		assertFalse(LanUpdates.licenciaVigente(huella));
	}
}

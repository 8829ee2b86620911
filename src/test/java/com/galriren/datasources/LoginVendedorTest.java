/*
 * Checks the seller login done at startup through SesionPrueba. The session is opened with the
 * test seller's credentials and a client count that ends up on the logged seller.
 * DSVendedor.hacerLoginSQLite then returns null for a wrong password or a wrong login. The session
 * is closed after the test.
 */
package com.galriren.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seller login of the start (DSVendedor.hacerLoginSQLite, as Login calls it). */
@RunWith(RobolectricTestRunner.class)
public class LoginVendedorTest {

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void elVendedorEntraConSuClaveYConOtraNo() {
		// The second argument comes back as the seller's pclientes, which the assertion below
		// checks.
		SesionPrueba.abrir(SesionPrueba.BD, 8);
		assertTrue(ERPMobile.haySesion());
		assertEquals(SesionPrueba.VENDEDOR, ERPMobile.vendedor.getVendedor_());
		assertEquals(8, ERPMobile.vendedor.getPclientes());
		// A wrong password and a wrong user name both return null rather than a seller.
		assertNull(new DSVendedor().hacerLoginSQLite(SesionPrueba.LOGIN, "otra"));
		assertNull(new DSVendedor().hacerLoginSQLite("otro", SesionPrueba.PASS));
	}
}

/*
 * Builds the data the printing tests share. sembrar writes a series, a client, a payment method,
 * two articles and a two-line invoice through the DS classes in one write session, then loads the
 * invoice in a separate read session and returns that loaded copy. linea saves its article as well
 * as building the line, so it has to run while the database is open for writing, which is why
 * sembrar calls it between openDBWrite and closeDB. copiarFormatos does not touch the database; it
 * copies asset files into ERPMobile.pathFormatos.
 */
package com.galriren.impresion;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TFormaPago;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSFormaPago;
import com.galriren.datasources.DSSerie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Test data for printing: an invoice of the seller's session (series 3, number 15, client 7, two
 * lines at 21 % VAT, total 121.00) saved through the DS classes, and the formats that ship in the
 * app's assets placed in ERPMobile.pathFormatos as the settings action leaves them.
 */
public final class FacturaPrueba {

	/**
	 * Series, number and client the invoice is saved and reloaded with; the printing tests look
	 * for them on the ticket.
	 */
	public static final int SERIE = 3;
	public static final int NUMERO = 15;
	public static final int CLIENTE = 7;
	/**
	 * Series padded to four digits and number to seven, as the tests expect on paper: 3 and 15
	 * give 0003/0000015.
	 */
	public static final String NUMERO_IMPRESO = "0003/0000015";
	public static final String NOMBRE_CLIENTE = "Ferreteria Ejemplo SL";
	public static final String CONCEPTO_1 = "Tornillos";
	public static final String CONCEPTO_2 = "Tuercas";
	public static final String TOTAL = "121.00";

	private FacturaPrueba() {
	}

	/** Saves the invoice and what it names, and loads it back as the document editor does. */
	public static TDocumento sembrar() {
		ERPMobile.openDBWrite();
		TSerie serie = new TSerie();
		serie.setSerie_(SERIE);
		serie.setNombre("Serie de pruebas");
		serie.setNombre_fiscal("Suministros Galriren SL");
		serie.setNombre_comercial("Galriren");
		serie.setNif("B15000000");
		serie.setDireccion("Rua Nova 1");
		serie.setPoblacion("A Coruna");
		serie.setCpostal("15001");
		serie.setTelefono1("981000000");
		// Each save is asserted, so a failed write stops the test here rather than later, when
		// printing.
		assertTrue(new DSSerie().saveSerie(serie));

		TCliente cliente = new TCliente();
		cliente.setCliente_(CLIENTE);
		cliente.setNombre(NOMBRE_CLIENTE);
		cliente.setNomcomercial("Ferreteria Ejemplo");
		cliente.setNif("B27000000");
		cliente.setDireccion("Rua Vella 2");
		cliente.setPoblacion("Lugo");
		cliente.setCpostal("27001");
		cliente.setEmail("compras@ejemplo.es");
		assertTrue(new DSCliente().saveCliente(cliente));

		TFormaPago contado = new TFormaPago();
		contado.setFormapago_(1);
		contado.setNombre("Contado");
		new DSFormaPago().saveFormaPago(contado);

		TDocumento factura = new TDocumento();
		// Type 82 is set on the header and on every line and is the type loadDocumento gets below,
		// so save and load meet on the same type, series and number.
		factura.setTipo_(82);
		factura.getSerie().setSerie_(SERIE);
		factura.setDocumento_(NUMERO);
		factura.getSerieFac().setSerie_(SERIE);
		factura.setDocumento_fac(NUMERO);
		factura.setFacturado(true);
		factura.getCliente().setCliente_(CLIENTE);
		factura.setVendedor(ERPMobile.vendedor);
		factura.getFormaPago().setFormapago_(1);
		factura.setFecha(new Date());
		factura.getLineas().add(linea(1, "TOR", CONCEPTO_1, 10, 6));
		factura.getLineas().add(linea(2, "TUE", CONCEPTO_2, 8, 5));
		factura.setBase(100);
		factura.setSubtotal(100);
		factura.setImp_iva(21);
		factura.setTotal(121);
		assertTrue(new DSDocumento().saveDocumento(factura));
		// The write session is closed before a read session loads the invoice, so the result comes
		// from what was stored, not from the object built above.
		ERPMobile.closeDB();

		ERPMobile.openDBRead();
		TDocumento cargada = new DSDocumento().loadDocumento(82, SERIE, NUMERO);
		ERPMobile.closeDB();
		assertNotNull(cargada);
		assertTrue(cargada.getLineas().size() == 2);
		return cargada;
	}

	/**
	 * Base is quantity times price, VAT 21 % of the base and total 1.21 times it, kept as
	 * unrounded doubles, so 10 and 6 give 60, 12.6 and 72.6 up to floating point; an article with
	 * the line's code and concept as name is saved first.
	 */
	private static TLineaDocumento linea(int num, String articulo_, String concepto, double cantidad, double precio) {
		TArticulo articulo = new TArticulo();
		articulo.setArticulo_(articulo_);
		articulo.setNombre(concepto);
		new DSArticulo().saveArticulo(articulo);
		TLineaDocumento linea = new TLineaDocumento();
		linea.setTipo_(82);
		linea.getSerie().setSerie_(SERIE);
		linea.setDocumento_(NUMERO);
		linea.setNum_linea_(num);
		linea.setArticulo(articulo);
		linea.setConcepto(concepto);
		linea.setCantidad(cantidad);
		linea.setPrecio(precio);
		linea.setBase(cantidad * precio);
		linea.setPor_iva(21);
		linea.setImp_iva(cantidad * precio * 0.21);
		linea.setTotal(cantidad * precio * 1.21);
		return linea;
	}

	/** The formats of the app's assets in the formats folder. */
	public static void copiarFormatos() throws Exception {
		AssetManager assets = ERPMobile.context.getAssets();
		for (String nombre : assets.list("")) {
			// Skips names holding a slash and keeps only .fmt, .pdf, .png and .jpg; the && chain
			// binds before ||, so factura.fmt is copied while an entry with none of those endings
			// is skipped.
			if (nombre.contains("/") || !nombre.endsWith(".fmt") && !nombre.endsWith(".pdf") && !nombre.endsWith(".png") && !nombre.endsWith(".jpg")) continue;
			// Each file keeps its name in pathFormatos, replacing one already there, and is copied
			// in 4096-byte blocks until read returns -1; both streams close even if a write
			// throws.
			try (InputStream in = assets.open(nombre); OutputStream out = new FileOutputStream(new File(ERPMobile.pathFormatos, nombre))) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			}
		}
	}
}

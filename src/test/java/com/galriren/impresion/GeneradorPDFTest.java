/*
 * Robolectric tests that open a test session, copy the print templates and seed one invoice before
 * each test, then close the session after it. Each test goes through generar, which runs
 * GeneradorPDF on the seeded invoice and resolves the returned name against ERPMobile.pathDocs.
 * Tests read the written file back with PdfReader and PdfTextExtractor, or hand it to ERPMobile's
 * view and mail helpers and inspect the intents the shadow application captured. With a template
 * that does not exist, the check is the latest toast instead of a file.
 */
package com.galriren.impresion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The PDF of the seeded invoice, written by GeneradorPDF from the template factura.pdf that ships
 * with the app, and the view and mail intents that the document editor hands it to.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneradorPDFTest {

	private TDocumento factura;

	@Before
	public void abrir() throws Exception {
		SesionPrueba.abrir();
		FacturaPrueba.copiarFormatos();
		factura = FacturaPrueba.sembrar();
		// Called on the seeded invoice before any test generates, so the PDF is filled from an
		// invoice on which cargarDesglosesIvas(false) has already run.
		factura.cargarDesglosesIvas(false);
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	// The PDF as the editor makes it (Documento's task): generator, then the file in pathDocs
	private File generar(String formato) {
		// The returned instance is discarded; the call is kept ahead of the static generation, the
		// same order the editor uses.
		GeneradorPDF.getInstance();
		String nombre = GeneradorPDF.generarDocumentoPDF(factura, formato);
		return new File(ERPMobile.pathDocs, nombre);
	}

	@Test
	public void elPdfDeLaFacturaLlevaSusDatosEnLosCamposDeLaPlantilla() throws Exception {
		File pdf = generar("factura.pdf");
		// The expected name is fixed by the seeded invoice's data, so changing FacturaPrueba
		// changes this assertion.
		assertEquals("82-0003-0000015.pdf", pdf.getName());
		PdfReader reader = new PdfReader(pdf.getPath());
		// Only page 1 is read, and amounts appear in the comma decimal format, such as 72,60.
		String texto = new PdfTextExtractor(reader).getTextFromPage(1);
		reader.close();
		assertTrue(texto, texto.contains(FacturaPrueba.NUMERO_IMPRESO));
		assertTrue(texto, texto.contains(FacturaPrueba.NOMBRE_CLIENTE));
		assertTrue(texto, texto.contains("Suministros Galriren SL"));
		assertTrue(texto, texto.contains(FacturaPrueba.CONCEPTO_1));
		assertTrue(texto, texto.contains(FacturaPrueba.CONCEPTO_2));
		assertTrue(texto, texto.contains("72,60"));
		assertTrue(texto, texto.contains("121,00"));
		// the intermediate files are gone
		assertFalse(new File(ERPMobile.pathDocs, "tmp_" + pdf.getName()).exists());
	}

	@Test
	public void losIntentsDeVerYEnviarLlevanElPdf() {
		File pdf = generar("factura.pdf");
		ERPMobile.abrirFicheroPDF(pdf);
		Intent ver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals("application/pdf", ver.getType());
		assertTrue(ver.getData().toString(), ver.getData().toString().endsWith("/" + pdf.getName()));
		// Bitwise test on the flags: the viewer must be granted read access to the file Uri or it
		// cannot open the PDF.
		assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		ERPMobile.abrirMailConPDF(pdf, factura.getCliente().getEmail(), factura.getTipo_(), factura.getSerie().getSerie_(),
				factura.getDocumento_(), factura.getDocumento_fac(), factura.isFacturado());
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("compras@ejemplo.es", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("factura 3/0000015"));
		// The attachment must be the very Uri the view intent opened, so both helpers point at the
		// same file.
		assertEquals(ver.getData(), mail.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void lasFilasPartidasQueNoCabenEnLasPaginasPrevistasSiguenEnOtraPagina() throws Exception {
		// concepts that wrap into many rows: the lines are few, the rows fill more pages
		StringBuilder largo = new StringBuilder();
		// Each concept repeats the word 60 times, about 540 characters, so six added lines wrap
		// into far more rows than lines.
		for (int i = 0; i < 60; i++) largo.append("tornillo ");
		for (int i = 0; i < 6; i++) {
			TLineaDocumento linea = new TLineaDocumento();
			linea.setArticulo(factura.getLineas().get(0).getArticulo());
			// Only the sixth concept starts with Ultima, so finding it on the last page proves the
			// overflow rows were carried to a new page.
			linea.setConcepto((i == 5 ? "Ultima " : "") + largo);
			linea.setCantidad(1);
			factura.getLineas().add(linea);
		}
		File pdf = generar("factura.pdf");
		assertEquals("82-0003-0000015.pdf", pdf.getName());
		PdfReader reader = new PdfReader(pdf.getPath());
		int paginas = reader.getNumberOfPages();
		// Reads the last page, where both the final row and the total 121,00 must land.
		String texto = new PdfTextExtractor(reader).getTextFromPage(paginas);
		reader.close();
		assertTrue(String.valueOf(paginas), paginas > 1);
		assertTrue(texto, texto.contains("Ultima"));
		assertTrue(texto, texto.contains("121,00"));
	}

	@Test
	public void unaPlantillaQueNoExisteSeAvisaYNoHayPdf() {
		File pdf = generar("no_existe.pdf");
		// Runs the main looper's pending work so the posted toast is shown before its text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No hay formato seleccionado.", ShadowToast.getTextOfLatestToast());
		assertFalse(pdf.exists());
		// the editor then finds no file and the viewer says so instead of opening
		ERPMobile.abrirFicheroPDF(null);
		assertEquals("No se ha podido generar el documento en PDF.", ShadowToast.getTextOfLatestToast());
		// Null here means the viewer started no activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}

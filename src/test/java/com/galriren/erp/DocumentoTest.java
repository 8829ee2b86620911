/*
 * Builds invoices through Principal's Facturas button and the line screen, using the
 * DocumentosPrueba helpers. It checks the prices, discounts and totals the open document holds,
 * the saved invoice reopened from Documentos, a barcode with no article, and the header search and
 * selection mode of the Documentos list. Lines come either from the article list or from a barcode
 * read with lecturaCodigo. The test opens that barcode's intent as LineaDocumento and hands the
 * result back with guardarLinea. Every test starts with the sample data loaded and the integrated
 * reader flag on.
 */
package com.galriren.erp;

import static com.galriren.erp.DocumentosPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An invoice from Principal's Facturas button: its lines priced from the client's tariff, the
 * totals, and the saved document in Documentos.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentoTest {

	@Before
	public void preparar() {
		abrirConDatos(false);
		// A static flag, set before each test and cleared in cerrar so it does not carry into
		// later tests.
		ERPMobile.bIsLectorIntegrado = true;
	}

	@After
	public void cerrar() {
		ERPMobile.bIsLectorIntegrado = false;
		SesionPrueba.cerrar();
	}

	/** Invoice for client 7 with A1 from Articulos and A2 by its barcode, and a 10 % discount. */
	private Documento facturaConDosLineas() {
		Documento documento = nuevoDocumento(R.id.principal_ib_facturas);
		assertEquals(82, documento.Documento.getTipo_());
		lineaDesdeArticulos(documento, "A1");
		// lecturaCodigo returns the intent of the line screen that the read code started.
		Intent aLinea = lecturaCodigo(documento, CODIGO_A2);
		LineaDocumento linea = abrir(LineaDocumento.class, aLinea);
		// esperar holds until the line screen shows the article code A2.
		esperar(() -> texto(linea, R.id.linea_documento_tv_articulo_codigo).equals("A2"));
		guardarLinea(documento, aLinea, linea);

		// Clicking the percentage discount opens a dialog; 10 is typed into it and accepted.
		documento.findViewById(R.id.documento_tv_pordto).performClick();
		idle();
		Dialog dto = ultimoDialogo(documento).getDialog();
		((EditText) dto.findViewById(R.id.popup_et_dato)).setText("10");
		dto.findViewById(R.id.pref_bt_ok).performClick();
		idle();
		return documento;
	}

	@Test
	public void lasLineasTomanElPrecioDeLaTarifaDelClienteYLosTotalesLasSiguen() {
		TDocumento factura = facturaConDosLineas().Documento;
		// The lines keep the order they were added in: A1 from the list, then A2 by barcode.
		assertEquals(2, factura.getLineas().size());
		TLineaDocumento l1 = factura.getLineas().get(0), l2 = factura.getLineas().get(1);
		assertEquals("A1", l1.getArticulo().getArticulo_());
		// From the client's tariff, A1 is priced at 10 and A2 at 5.
		assertEquals(10.0, l1.getPrecio(), 0.001);
		assertEquals("A2", l2.getArticulo().getArticulo_());
		assertEquals(5.0, l2.getPrecio(), 0.001);
		assertEquals(21.0, l2.getPor_iva(), 0.001);
		// 15,00 de líneas, 10 % de descuento: base 13,50, IVA 2,84, total 16,34
		assertEquals(10.0, factura.getPor_dto(), 0.001);
		// The base is 15,00 − 1,50 = 13,50, and the totals are checked to 2 decimals: 13,50 + 2,84
		// = 16,34.
		assertEquals(13.50, factura.getBase(), 0.001);
		assertEquals(2.84, factura.getImp_iva(), 0.001);
		assertEquals(16.34, factura.getTotal(), 0.001);
	}

	/** The amount discount starts from the document's discount amount, so accepting it as it is keeps the discount. */
	@Test
	public void elDescuentoPorImporteAceptadoTalCualDejaElMismoDescuento() {
		// With key_dto_importe on, the document's discount is entered as an amount.
		ERPMobile.setBooleanPref(ERPMobile.bdPrefs, ERPMobile.context.getString(R.string.key_dto_importe), true);
		Documento documento = facturaConDosLineas();
		documento.findViewById(R.id.documento_tv_impdto).performClick();
		idle();
		Dialog dto = ultimoDialogo(documento).getDialog();
		// The field starts at 1,50, which is 10 % of the 15,00 of lines.
		assertEquals(ERPMobile.doble2dec.format(1.5), ((EditText) dto.findViewById(R.id.popup_et_dato)).getText().toString());
		dto.findViewById(R.id.pref_bt_ok).performClick();
		idle();
		// Accepting that amount unchanged gives 1,50 / 15,00 = 10 % again and leaves the total at
		// 16,34.
		assertEquals(10.0, documento.Documento.getPor_dto(), 0.001);
		assertEquals(16.34, documento.Documento.getTotal(), 0.001);
	}

	/** In gross-price mode the price field shows the price with VAT; a discount amount is a share of it. */
	@Test
	public void enPrecioBrutoElImporteDeDescuentoDaSuPorcentaje() {
		// key_precio_a_usar on switches the line screen to prices with VAT.
		ERPMobile.setBooleanPref(ERPMobile.bdPrefs, ERPMobile.context.getString(R.string.key_precio_a_usar), true);
		Documento documento = nuevoDocumento(R.id.principal_ib_facturas);
		Intent aLinea = lecturaCodigo(documento, CODIGO_A2);
		LineaDocumento linea = abrir(LineaDocumento.class, aLinea);
		esperar(() -> texto(linea, R.id.linea_documento_tv_articulo_codigo).equals("A2"));
		// 5,00 + 21 % = 6,05; two units are 12,10, of which 1,21 is 10 %
		assertEquals(ERPMobile.doble2dec.format(6.05), texto(linea, R.id.linea_documento_et_pvp));
		((EditText) linea.findViewById(R.id.linea_documento_et_cantidad)).setText(ERPMobile.doble2dec.format(2));
		((EditText) linea.findViewById(R.id.linea_documento_et_impdto)).setText(ERPMobile.doble2dec.format(1.21));
		// Typing the amount makes the screen work out the percentage at once: 1,21 / 12,10 = 10 %.
		assertEquals(ERPMobile.doble2dec.format(10), texto(linea, R.id.linea_documento_et_pordto));
		guardarLinea(documento, aLinea, linea);
		// The saved line keeps the 10 % percentage.
		assertEquals(10.0, documento.Documento.getLineas().get(0).getPor_dto(), 0.001);
	}

	@Test
	public void laFacturaGuardadaSaleEnDocumentosYSeAbreConSusLineas() {
		Documento documento = facturaConDosLineas();
		// Reopened from the list, the invoice keeps both lines in order and the 16,34 total.
		Documento abierto = guardarYAbrirDesdeDocumentos(documento, 92);
		assertEquals(2, abierto.Documento.getLineas().size());
		assertEquals("A1", abierto.Documento.getLineas().get(0).getArticulo().getArticulo_());
		assertEquals("A2", abierto.Documento.getLineas().get(1).getArticulo().getArticulo_());
		assertEquals(16.34, abierto.Documento.getTotal(), 0.001);
	}

	@Test
	public void unCodigoSinArticuloSeAvisaYNoAnadeLinea() {
		Documento documento = nuevoDocumento(R.id.principal_ib_facturas);
		// A code that matches no article.
		Intent aLinea = lecturaCodigo(documento, "0000000000000");
		LineaDocumento linea = abrir(LineaDocumento.class, aLinea);
		// The warning is a fragment; esperar waits until the line screen has one.
		esperar(() -> !linea.getSupportFragmentManager().getFragments().isEmpty());
		Dialog aviso = ultimoDialogo(linea).getDialog();
		// The message names the code that was read.
		assertEquals(linea.getString(R.string.no_existe_articulo_codigo_barras, "0000000000000"),
				((android.widget.TextView) aviso.findViewById(R.id.popup_tv_texto)).getText().toString());
		aviso.findViewById(R.id.pref_bt_ok).performClick();
		idle();
		// OK finishes the line screen with RESULT_CANCELED, so once handed back the invoice still
		// has no lines.
		assertTrue(linea.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(linea).getResultCode());
		shadowOf(documento).receiveResult(aLinea, Activity.RESULT_CANCELED, shadowOf(linea).getResultIntent());
		idle();
		assertEquals(0, documento.Documento.getLineas().size());
	}

	@Test
	public void laBusquedaDeLaCabeceraListaLaFacturaYElModoSeleccionLaDevuelve() {
		Documento documento = nuevoDocumento(R.id.principal_ib_facturas);
		lineaDesdeArticulos(documento, "A1");
		menu(documento, R.id.documento_menu_guardar);
		// The invoice number is read with getDocumento_fac, and the selection result must return
		// that number under KEY_DOCUMENTO.
		int numeroFactura = documento.Documento.getDocumento_fac();

		// La búsqueda de la cabecera abre la lista con sus filtros (tipo, serie, almacén, cliente)
		DocumentoCabecera cabecera = abrir(DocumentoCabecera.class, new Intent(ERPMobile.context, DocumentoCabecera.class)
				.putExtra("KEY_TIPO", 92).putExtra("KEY_CLIENTE", CLIENTE));
		menu(cabecera, R.id.documento_cabecera_menu_buscar);
		Intent aLista = shadowOf(cabecera).getNextStartedActivity();
		assertEquals(CLIENTE, aLista.getIntExtra("KEY_CLIENTE", -1));
		Documentos lista = abrir(Documentos.class, aLista);
		androidx.recyclerview.widget.RecyclerView rv = lista.findViewById(R.id.documentos_rv_documentos);
		// The filtered list shows the one saved invoice.
		esperar(() -> rv.getChildCount() == 1 && rv.getAdapter().getItemViewType(0) != 100);

		// En modo selección (como lo abre la acción) el documento elegido vuelve a quien lo pidió
		Documentos seleccion = abrir(Documentos.class, new Intent(ERPMobile.context, Documentos.class)
				.putExtra("KEY_SELECCIONAR_DOCUMENTO", true).putExtra("KEY_TIPO", 100).putExtra("KEY_SERIE", -1));
		androidx.recyclerview.widget.RecyclerView rvSel = seleccion.findViewById(R.id.documentos_rv_documentos);
		esperar(() -> rvSel.getChildCount() == 1 && rvSel.getAdapter().getItemViewType(0) != 100);
		rvSel.getChildAt(0).performClick();
		idle();
		assertTrue(seleccion.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(seleccion).getResultCode());
		assertEquals(82, shadowOf(seleccion).getResultIntent().getIntExtra("KEY_TIPO", -1));
		assertEquals(1, shadowOf(seleccion).getResultIntent().getIntExtra("KEY_SERIE", -1));
		assertEquals(numeroFactura, shadowOf(seleccion).getResultIntent().getIntExtra("KEY_DOCUMENTO", -1));
	}
}

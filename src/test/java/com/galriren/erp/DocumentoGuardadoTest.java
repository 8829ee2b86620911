/*
 * Drives the document screens (Principal, DocumentoCabecera, Documento, LineaDocumento,
 * Documentos) under Robolectric through the DocumentosPrueba helpers, to check what a document
 * keeps once saved. Each test loads the sample data and builds a document from one of Principal's
 * buttons. It then either reads the stored rows back through DSDocumento or reopens the document
 * from the Documentos list. Intents one screen starts are taken with getNextStartedActivity or
 * getNextStartedActivityForResult, and then either opened as a new activity or answered with
 * receiveResult, so results pass between screens by hand. Each database read sits between
 * ERPMobile.openDBRead and closeDB.
 */
package com.galriren.erp;

import static com.galriren.erp.DocumentosPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TIva;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSPropiedad;
import com.galriren.dialogs.CambiarNDocDialog;
import com.kyanogen.signatureview.SignatureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;

/**
 * A saved document: a budget passed to an order, the number of a delivery note changed, a signed
 * invoice, a saved line edited again, and the unfinished document that Principal offers back.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentoGuardadoTest {

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void elPresupuestoPasadoAPedidoEsUnPedidoConLasMismasLineas() {
		abrirConDatos(false);
		// Set before nuevoDocumento so it is already in place when the budget is created.
		ERPMobile.setStringPref(ERPMobile.bdPrefs, "serie_defecto", "2");
		Documento presupuesto = nuevoDocumento(R.id.principal_ib_presupuestos);
		// A budget from Principal's budget button has type 79; the order made from it must have
		// type 80.
		assertEquals(79, presupuesto.Documento.getTipo_());
		lineaDesdeArticulos(presupuesto, "A1");
		lineaDesdeArticulos(presupuesto, "A2");
		// The budget is saved and reopened through the list, and the reopened document must have
		// permisoPasarAPedido set.
		Documento abierto = guardarYAbrirDesdeDocumentos(presupuesto, 95);
		assertTrue(abierto.permisoPasarAPedido);

		menu(abierto, R.id.documento_menu_pasar_a_pedido);
		// The menu action starts a new Documento activity. Its lines arrive after the screen
		// opens, so esperar waits for both before anything is compared.
		Documento pedido = abrirDocumento(shadowOf(abierto).getNextStartedActivity());
		esperar(() -> pedido.Documento.getLineas().size() == 2);
		assertEquals(80, pedido.Documento.getTipo_());
		assertEquals("A1", pedido.Documento.getLineas().get(0).getArticulo().getArticulo_());
		assertEquals("A2", pedido.Documento.getLineas().get(1).getArticulo().getArticulo_());
		// The lines keep their order, and the order's total matches the budget's within 0.001.
		assertEquals(abierto.Documento.getTotal(), pedido.Documento.getTotal(), 0.001);
	}

	@Test
	public void elNumeroDelAlbaranCambiaConLoQueDevuelveElCambioDeNumero() {
		abrirConDatos(false);
		Documento albaran = nuevoDocumento(R.id.principal_ib_albaranes);
		lineaDesdeArticulos(albaran, "A1");
		Documento abierto = guardarYAbrirDesdeDocumentos(albaran, 91);
		// The number before the change; afterwards the database must hold the delivery note under
		// 50 and no longer under this number.
		int numero = abierto.Documento.getDocumento_();

		// Una pulsación larga en el número abre el cambio de número (tras la clave de administrador)
		abierto.findViewById(R.id.documento_tv_cabecera_doc).performLongClick();
		idle();
		// The screen starts CambiarNDocDialog for a result, carrying the current number in
		// KEY_DOCUMENTO. The test answers it with receiveResult, series 1 and number 50, instead
		// of showing it.
		Intent aCambio = shadowOf(abierto).getNextStartedActivityForResult().intent;
		assertEquals(CambiarNDocDialog.class.getName(), aCambio.getComponent().getClassName());
		assertEquals(numero, aCambio.getIntExtra("KEY_DOCUMENTO", -1));
		shadowOf(abierto).receiveResult(aCambio, Activity.RESULT_OK,
				new Intent().putExtra("KEY_SERIE", 1).putExtra("KEY_DOCUMENTO", 50));
		idle();

		// Type 81 is looked up under the answered series and number, and the old number must be
		// gone, so the change moves the document rather than copying it.
		ERPMobile.openDBRead();
		DSDocumento dsDocumento = new DSDocumento();
		assertTrue(dsDocumento.existeDocumento(81, 1, 50));
		assertFalse(dsDocumento.existeDocumento(81, 1, numero));
		ERPMobile.closeDB();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void laFirmaDibujadaAlGuardarQuedaEnElDocumento() {
		abrirConDatos(true);
		Documento factura = nuevoDocumento(R.id.principal_ib_facturas);
		lineaDesdeArticulos(factura, "A1");
		menu(factura, R.id.documento_menu_guardar);
		// Saving this invoice opens a signature dialog, read as the activity's last fragment.
		Dialog firma = ultimoDialogo(factura).getDialog();
		SignatureView sv = firma.findViewById(R.id.documento_firma_signatureview);
		// Without a layout the view has no size. At 400 × 200, every touch point below, from (20,
		// 30) to (350, 60), falls inside it.
		sv.layout(0, 0, 400, 200);
		long t = SystemClock.uptimeMillis();
		// One stroke made of a down, a move and an up, 10 ms apart, all sharing the down time t.
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 120, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 350, 60, 0));
		assertFalse(sv.isBitmapEmpty());
		// OK saves the invoice with the drawn signature.
		firma.findViewById(R.id.pref_bt_ok).performClick();
		idle();

		ERPMobile.openDBRead();
		TDocumento guardada = new DSDocumento().loadDocumento(82, 1, factura.Documento.getDocumento_());
		ERPMobile.closeDB();
		assertNotNull(guardada.getFirma());
		// The stored signature type must be 2.
		assertEquals(2, guardada.getTipo_firma());

		// Reabierta, la pestaña Firma muestra la firma guardada
		Documentos lista = abrir(Documentos.class, new Intent(ERPMobile.context, Documentos.class).putExtra("KEY_TIPO", 92));
		androidx.recyclerview.widget.RecyclerView rv = lista.findViewById(R.id.documentos_rv_documentos);
		esperar(() -> rv.getChildCount() == 1 && rv.getAdapter().getItemViewType(0) != 100);
		rv.getChildAt(0).performClick();
		idle();
		Documento abierta = abrirDocumento(shadowOf(lista).getNextStartedActivity());
		// The tab fragments appear after the document opens, so esperar waits until the signature
		// fragment exists and has a view before it is searched.
		esperar(() -> abierta.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof com.galriren.fragments.documentos.DocumentoFirmaFragment && f.getView() != null));
		View vistaFirma = abierta.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof com.galriren.fragments.documentos.DocumentoFirmaFragment).findFirst().get().getView();
		// The SignatureView in that tab must show the saved bitmap, not an empty one.
		assertFalse(((SignatureView) vistaFirma.findViewById(R.id.documento_firma_signatureview)).isBitmapEmpty());
	}

	@Test
	public void laLineaAlDiezAbiertaConOtraCantidadSeGuardaAlDiez() {
		abrirConDatos(false);
		// Writes a 10 % VAT under code 2 and an article A3 priced 20.0 that uses it, before the
		// invoice is created.
		ERPMobile.openDBWrite();
		TIva iva10 = new TIva();
		iva10.setIva_(2);
		iva10.setIva(10);
		new DSIva().saveIva(iva10);
		articulo("A3", "Artículo tres", iva10, 20.0);
		ERPMobile.closeDB();
		Documento factura = nuevoDocumento(R.id.principal_ib_facturas);
		lineaDesdeArticulos(factura, "A3");
		Documento abierta = guardarYAbrirDesdeDocumentos(factura, 92);

		ListView lineas = abierta.findViewById(R.id.documento_lv_lineasdocumento);
		esperar(() -> lineas.getChildCount() == 1);
		// Clicking the saved line starts LineaDocumento for a result.
		lineas.performItemClick(lineas.getChildAt(0), 0, 0);
		idle();
		Intent aLinea = shadowOf(abierta).getNextStartedActivityForResult().intent;
		// Only create() runs at first, so a pre-draw listener can be put on the view tree before
		// the first draw.
		ActivityController<LineaDocumento> controlador = Robolectric.buildActivity(LineaDocumento.class, aLinea).create();
		LineaDocumento linea = controlador.get();
		// La primera selección automática del IVA (la primera fila, 21 %) llega con la línea ya
		// leída en el executor y aún sin mostrar, como puede llegar en el programa
		View raiz = linea.findViewById(android.R.id.content);
		raiz.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so it runs only once, then waits for the screen's
				// executor, so the line has been read before the first draw.
				raiz.getViewTreeObserver().removeOnPreDrawListener(this);
				esperarExecutor(linea);
				return true;
			}
		});
		// These are the steps setup() would run after create(), plus topActivityResumed, run one
		// by one because of the listener above.
		controlador.start().postCreate(null).resume().visible().topActivityResumed(true);
		esperar(() -> texto(linea, R.id.linea_documento_tv_articulo_codigo).equals("A3"));
		// After the automatic first selection, the VAT field must still show the article's 10 and
		// not the first row's 21.
		assertEquals(ERPMobile.doble2dec.format(10), texto(linea, R.id.linea_documento_tv_poriva));

		((EditText) linea.findViewById(R.id.linea_documento_et_cantidad)).setText(ERPMobile.doble2dec.format(3));
		// guardarLinea hands the line screen's result back to the reopened invoice.
		guardarLinea(abierta, aLinea, linea);
		menu(abierta, R.id.documento_menu_guardar);
		// «¿Desea guardar los cambios del documento?»
		ultimoDialogo(abierta).getDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();

		ERPMobile.openDBRead();
		TDocumento guardada = new DSDocumento().loadDocumento(82, 1, abierta.Documento.getDocumento_());
		ERPMobile.closeDB();
		TLineaDocumento guardadaLinea = guardada.getLineas().get(0);
		// Quantity and VAT are stored as shown on the line screen, 3 and 10 %.
		assertEquals(3.0, guardadaLinea.getCantidad(), 0.001);
		assertEquals(10.0, guardadaLinea.getPor_iva(), 0.001);
		// 3 x 20,00 = 60,00 de base, 6,00 de IVA
		assertEquals(66.0, guardadaLinea.getTotal(), 0.001);
		assertEquals(66.0, guardada.getTotal(), 0.001);
	}

	/** A4 in colour red or blue and size M or L: breakdown 1 is red and M, breakdown 2 is blue and L. */
	private static void articuloConTallaYColor() {
		// Writes A4's whole catalogue in one write session; the test calls it after abrirConDatos
		// and before creating the invoice.
		ERPMobile.openDBWrite();
		TIva iva = new TIva();
		iva.setIva_(1);
		iva.setIva(21);
		articulo("A4", "Camiseta", iva, 8.0);
		// Each row holds the property code, its name and two values. The loop index gives the
		// values orden 2 and 3, so ROJO and M come first.
		for (String[] p : new String[][]{{"COLOR", "color", "ROJO", "AZUL"}, {"TALLA", "talla", "M", "L"}}) {
			TPropiedad propiedad = new TPropiedad();
			propiedad.setPropiedad_(p[0]);
			propiedad.setNombre(p[1]);
			new DSPropiedad().savePropiedad(propiedad);
			for (int i = 2; i < 4; i++) {
				TValorPropiedad valor = new TValorPropiedad();
				valor.setPropiedad_(p[0]);
				valor.setValor(p[i]);
				valor.setDescripcion(p[i]);
				valor.setOrden(i);
				new DSPropiedad().saveValorPropiedad(valor);
			}
			ContentValues artProp = new ContentValues();
			artProp.put("articulo_", "A4");
			artProp.put("propiedad_", p[0]);
			// art_prop links A4 to each property and is inserted directly with ContentValues.
			ERPMobile.database.insert("art_prop", null, artProp);
		}
		// Each row holds the breakdown number, its colour and its size.
		for (String[] d : new String[][]{{"1", "ROJO", "M"}, {"2", "AZUL", "L"}}) {
			TDesglose desglose = new TDesglose();
			desglose.setDesglose_(Integer.parseInt(d[0]));
			desglose.setArticulo_("A4");
			desglose.setFecha_caducidad(ERPMobile.FECHA_BLANCO);
			new DSDesglose().saveDesglose(desglose);
			// i = 1 takes the row's colour and i = 2 its size.
			for (int i = 1; i < 3; i++) {
				TValorPropiedad valor = new TValorPropiedad();
				valor.setPropiedad_(i == 1 ? "COLOR" : "TALLA");
				valor.setValor(d[i]);
				new DSDesglose().saveValorDesglose(desglose, valor);
			}
			// Each breakdown gets stock 5 in warehouse ALM.
			ContentValues enAlmacen = new ContentValues();
			enAlmacen.put("almacen_", "ALM");
			enAlmacen.put("desglose_", desglose.getDesglose_());
			enAlmacen.put("articulo_", "A4");
			enAlmacen.put("stock", 5);
			ERPMobile.database.insert("desg_almacen", null, enAlmacen);
		}
		ERPMobile.closeDB();
	}

	/** The user touches the spinner, as a finger does, and picks the value at that position. */
	private static void elegir(Spinner spinner, int posicion) {
		// A down and then a cancel at (5, 5) go through the spinner's touch handling without a
		// click, so its list does not open. setSelection then picks the row, and idle runs the
		// selection listener.
		long t = SystemClock.uptimeMillis();
		spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		spinner.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		spinner.setSelection(posicion);
		idle();
	}

	@Test
	public void elOtroDesgloseElegidoEnUnaLineaGuardadaSeQuedaEnLaLinea() {
		abrirConDatos(false);
		articuloConTallaYColor();
		Documento factura = nuevoDocumento(R.id.principal_ib_facturas);
		// The new line is started directly through nuevaLineaDocumento, and its intent is opened
		// by hand.
		factura.nuevaLineaDocumento();
		Intent aNueva = shadowOf(factura).getNextStartedActivityForResult().intent;
		LineaDocumento nueva = abrir(LineaDocumento.class, aNueva);
		// The line screen reads its data on an executor. After waiting for it and idling, the
		// screen has started the article picker for a result.
		esperarExecutor(nueva);
		idle();
		Intent aArticulos = shadowOf(nueva).getNextStartedActivityForResult().intent;
		// Answering the picker with A4, an article with properties, opens the breakdown
		// AlertDialog.
		shadowOf(nueva).receiveResult(aArticulos, Activity.RESULT_OK, new Intent().putExtra("KEY_ARTICULO", "A4"));
		idle();
		// Color rojo, talla M
		AlertDialog desglose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		elegir(desglose.findViewById(R.id.popup_propiedades_popup).findViewWithTag("COLOR"), 1);
		elegir(desglose.findViewById(R.id.popup_propiedades_popup).findViewWithTag("TALLA"), 1);
		// Accepting the chosen combination finishes the line screen. Its result intent is then
		// handed to the invoice.
		desglose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(nueva.isFinishing());
		shadowOf(factura).receiveResult(aNueva, Activity.RESULT_OK, shadowOf(nueva).getResultIntent());
		idle();
		Documento abierta = guardarYAbrirDesdeDocumentos(factura, 92);
		// The saved and reopened line holds breakdown 1.
		assertEquals(1, abierta.Documento.getLineas().get(0).getArticulo().getDesgloseSeleccionado().getDesglose_());

		// Reabierta sin cambios, el diálogo ofrece su desglose; se elige color azul, talla L
		ListView lineas = abierta.findViewById(R.id.documento_lv_lineasdocumento);
		esperar(() -> lineas.getChildCount() == 1);
		lineas.performItemClick(lineas.getChildAt(0), 0, 0);
		idle();
		Intent aLinea = shadowOf(abierta).getNextStartedActivityForResult().intent;
		LineaDocumento linea = abrir(LineaDocumento.class, aLinea);
		// Waits for a new AlertDialog, not the first one, that is showing.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != desglose && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog otro = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Spinner color = otro.findViewById(R.id.popup_propiedades_popup).findViewWithTag("COLOR");
		// The dialog preselects the colour of the line's saved breakdown.
		assertEquals("ROJO", ((TValorPropiedad) color.getSelectedItem()).getValor());
		elegir(color, 2);
		elegir(otro.findViewById(R.id.popup_propiedades_popup).findViewWithTag("TALLA"), 1);
		otro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(linea.isFinishing());
		// The changed breakdown comes back with RESULT_OK, and once handed back the invoice's line
		// holds breakdown 2.
		assertEquals(Activity.RESULT_OK, shadowOf(linea).getResultCode());
		shadowOf(abierta).receiveResult(aLinea, Activity.RESULT_OK, shadowOf(linea).getResultIntent());
		idle();
		assertEquals(2, abierta.Documento.getLineas().get(0).getArticulo().getDesgloseSeleccionado().getDesglose_());
	}

	@Test
	public void elDocumentoSinTerminarSeOfreceDeNuevoAlVolverAPrincipal() {
		abrirConDatos(false);
		// Principal is built with setup(), so its Facturas button starts DocumentoCabecera as a
		// user's tap would.
		ActivityController<Principal> inicio = Robolectric.buildActivity(Principal.class).setup();
		idle();
		inicio.get().findViewById(R.id.principal_ib_facturas).performClick();
		idle();
		DocumentoCabecera cabecera = abrir(DocumentoCabecera.class, shadowOf(inicio.get()).getNextStartedActivity());
		// The series spinner fills after the screen opens; the test waits for more than one entry
		// before picking a client.
		esperar(() -> ((android.widget.Spinner) cabecera.findViewById(R.id.documento_spinner_serie)).getAdapter().getCount() > 1);
		java.util.HashMap<String, String> fila = new java.util.HashMap<>();
		fila.put("cliente_", String.valueOf(CLIENTE));
		fila.put("nombre_a_mostrar", "Cliente Siete");
		// The row map stands in for the client list's pick, with the client code and display name
		// as strings.
		cabecera.onItemClick(fila);
		menu(cabecera, R.id.documento_cabecera_menu_nuevo);
		Documento factura = abrirDocumento(shadowOf(cabecera).getNextStartedActivity());
		lineaDesdeArticulos(factura, "A1");
		String keyDoc = ERPMobile.context.getString(R.string.key_ultimo_documento);
		// The open document writes a value under key_ultimo_documento in the preferences. The test
		// waits for it and never saves the document.
		esperar(() -> !ERPMobile.bdPrefs.getString(keyDoc, "").isEmpty());
		// La pantalla se deja sin guardar (la aplicación se cierra con el documento abierto)

		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		idle();
		Dialog oferta = ultimoDialogo(principal).getDialog();
		assertEquals(principal.getString(R.string.recuperar_documento),
				((android.widget.TextView) oferta.findViewById(R.id.popup_tv_texto)).getText().toString());
		oferta.findViewById(R.id.pref_bt_ok).performClick();
		idle();
		// Accepting starts Documento with a KEY_BACKUP extra, from which the document comes back
		// with its line A1 at price 10.
		Intent aDocumento = shadowOf(principal).getNextStartedActivity();
		assertNotNull(aDocumento.getStringExtra("KEY_BACKUP"));
		Documento recuperado = abrirDocumento(aDocumento);
		esperar(() -> recuperado.Documento.getLineas().size() == 1);
		assertEquals("A1", recuperado.Documento.getLineas().get(0).getArticulo().getArticulo_());
		assertEquals(10.0, recuperado.Documento.getLineas().get(0).getPrecio(), 0.001);
	}
}

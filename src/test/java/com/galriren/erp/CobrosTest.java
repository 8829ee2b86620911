/*
 * Seeds two clients, an invoice with two due dates that add up to its total of 100, two further
 * due dates for the second client and one portfolio concept, then drives Cobros through
 * Robolectric. Most tests open the screen from Principal, pick a row by due date and number, and
 * fire a context-menu action. They then check the rows, the total line and the database. The last
 * two tests start Cobros from the intent launched by Documento.realizarCobro. AsyncTasks run their
 * background part on the calling thread, and idle drains what they post to the main looper.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galriren.SesionPrueba;
import com.galriren.adapters.CobrosAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TConceptoCartera;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSConceptoCartera;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;
import java.util.List;

/**
 * Collections behind the licence: the portfolio list opened from Principal with an invoice whose
 * due dates are pending, its client and state filters, collecting a due date, the refusals of
 * realizarCobro, deleting a collection, opening the document, and the collect action of the
 * document editor.
 */
@RunWith(RobolectricTestRunner.class)
public class CobrosTest {

	/**
	 * Client codes 7 and 8 differ from those in ClientesPrueba, which this class does not seed.
	 */
	private static final int CLIENTE = 7, OTRO = 8, SERIE = 1, FACTURA = 250;
	private Cobros cobros;

	@Before
	public void sembrar() {
		// CargarCobros runs its background part at once; its result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SesionPrueba.abrir();
		ERPMobile.openDBWrite();
		cliente(CLIENTE, "BAR CENTRAL");
		cliente(OTRO, "FERRETERIA SUR");
		TDocumento factura = new TDocumento();
		factura.setTipo_(11);
		// The same series and number go into both the document key and its invoice fields.
		factura.getSerie().setSerie_(SERIE);
		factura.setDocumento_(FACTURA);
		factura.getSerieFac().setSerie_(SERIE);
		factura.setDocumento_fac(FACTURA);
		factura.getCliente().setCliente_(CLIENTE);
		factura.setTotal(100);
		assertTrue(new DSDocumento().saveDocumento(factura));
		// Debe values of 60 and 40 add up to the invoice total of 100.
		vencimiento(101, CLIENTE, FACTURA, 60);
		vencimiento(102, CLIENTE, FACTURA, 40);
		// Documents 300 and 301 are not saved, and due date 202 has a debe of 0, which the refusal
		// test relies on.
		vencimiento(201, OTRO, 300, 25);
		vencimiento(202, OTRO, 301, 0);
		TConceptoCartera efectivo = new TConceptoCartera();
		efectivo.setConcepto_(1);
		efectivo.setNombre("Efectivo");
		new DSConceptoCartera().saveConcepto(efectivo);
		ERPMobile.closeDB();
	}

	@After
	public void cerrar() {
		ShadowPausedAsyncTask.reset();
		SesionPrueba.cerrar();
	}

	private static void cliente(int codigo, String nombre) {
		TCliente cliente = new TCliente();
		cliente.setCliente_(codigo);
		cliente.setNombre(nombre);
		cliente.setNomcomercial(nombre);
		assertTrue(new DSCliente().saveCliente(cliente));
	}

	private static void vencimiento(int vto, int cliente, int factura, double importe) {
		TMovimientoCartera mov = new TMovimientoCartera(vto, 1);
		mov.setCliente_(cliente);
		mov.setVendedor_(SesionPrueba.VENDEDOR);
		mov.setFecha(new Date());
		mov.setTipo("C");
		mov.setSubtipo("");
		mov.setDescripcion("Vto. fra. " + factura);
		mov.setDebe(importe);
		// With SERIE 1 and invoice 250, the text is 0001/0000250.
		mov.setTextoDocumento(String.format("%04d/%07d", SERIE, factura));
		mov.setTipoDoc_(11);
		mov.setSerie_(SERIE);
		mov.setDocumento_(factura);
		assertTrue(new DSMovimientoCartera().saveMovimientoCartera(mov));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Principal's Collections button, then the screen it starts. */
	private void abrirDesdePrincipal() {
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.principal_ib_cobros).performClick();
		Intent intent = shadowOf(principal).getNextStartedActivity();
		assertEquals(Cobros.class.getName(), intent.getComponent().getClassName());
		cobros = Robolectric.buildActivity(Cobros.class, intent).setup().get();
		idle();
	}

	private ListView lista() {
		return cobros.findViewById(R.id.cobros_lv_movimientos_cartera);
	}

	private int filas() {
		// A list with no adapter yet counts as having no rows.
		return lista().getAdapter() == null ? 0 : lista().getAdapter().getCount();
	}

	private String total() {
		return ((TextView) cobros.findViewById(R.id.cobros_tv_total_total)).getText().toString();
	}

	/** A tap on the row of the due date opens its context menu, then the action is chosen. */
	private void accion(int vto, int numero, int idAccion) {
		// Scans the adapter rows from position 0 until one has the given due date and number.
		CobrosAdapter adapter = (CobrosAdapter) lista().getAdapter();
		int pos = 0;
		while (adapter.getItem(pos).getVencimiento_() != vto || adapter.getItem(pos).getNumero_() != numero) pos++;
		// Selecting the position scrolls the row into view, so after the looper drains it has a
		// child view. The child index is the position minus the first visible position.
		lista().setSelection(pos);
		idle();
		View fila = lista().getChildAt(pos - lista().getFirstVisiblePosition());
		lista().performItemClick(fila, pos, pos);
		// The click stores the row in the static Cobros.movimientoSeleccionado.
		assertEquals(vto, Cobros.movimientoSeleccionado.getVencimiento_());
		// The context action is delivered directly, using a menu item that carries only its id.
		cobros.onContextItemSelected(new RoboMenuItem(idAccion));
		idle();
	}

	private String aviso() {
		List<Fragment> fragments = cobros.getSupportFragmentManager().getFragments();
		// The newest fragment is taken as the warning dialog, and its popup text view holds the
		// message.
		Dialog dialog = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
		return ((TextView) dialog.findViewById(R.id.popup_tv_texto)).getText().toString();
	}

	/** The collect dialog: the concept at position concepto, then Save. */
	private Dialog cobrar(int concepto) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.cobro_spinner_concepto)).setSelection(concepto);
		idle();
		dialog.findViewById(R.id.cobro_bt_guardar).performClick();
		idle();
		return dialog;
	}

	private static boolean cobrado(int vto) {
		ERPMobile.openDBRead();
		return new DSMovimientoCartera().loadMovimientoCartera(vto, 1).isCobrado();
	}

	@Test
	public void listaLosVencimientosPendientes() {
		abrirDesdePrincipal();
		assertEquals(4, filas());
		// The debe values add up to 60 + 40 + 25 + 0 = 125, which the total line shows as
		// negative.
		assertEquals(ERPMobile.doble2dec.format(-125.0), total());
	}

	@Test
	public void filtrosPorClienteYEstado() {
		abrirDesdePrincipal();
		AutoCompleteTextView et = cobros.findViewById(R.id.cobros_et_cliente_nombre);
		CursorAdapter sugerencias = (CursorAdapter) et.getAdapter();
		// Runs the suggestion query for "central", which finds BAR CENTRAL, and loads the
		// resulting cursor into the adapter.
		sugerencias.changeCursor(sugerencias.runQueryOnBackgroundThread("central"));
		ListView desplegable = new ListView(cobros);
		desplegable.setAdapter(sugerencias);
		// Choosing row 0 of the suggestions sets the client filter. The click listener receives a
		// ListView holding the suggestion adapter as its parent.
		et.getOnItemClickListener().onItemClick(desplegable, null, 0, 0);
		idle();
		// Only client 7's two due dates remain, so the total is -(60 + 40).
		assertEquals(2, filas());
		assertEquals(ERPMobile.doble2dec.format(-100.0), total());

		accion(101, 1, R.id.cliente_cartera_menu_cobrar);
		cobrar(1);
		// Collecting 101 adds its collection row, number 2 under due date 101.
		assertEquals(3, filas());
		((Spinner) cobros.findViewById(R.id.cobros_sp_estados)).setSelection(1);
		idle();
		// The state at spinner position 1 keeps only due date 102; 101 and its collection row drop
		// out.
		assertEquals(1, filas());
		assertEquals(102, ((CobrosAdapter) lista().getAdapter()).getItem(0).getVencimiento_());
	}

	@Test
	public void filtroSinFilasConTotalesOcultosVaciaLaLista() {
		ERPMobile.setBooleanPref(ERPMobile.bdPrefs, ERPMobile.context.getString(R.string.key_ocultar_totales_listas_cobros), true);
		abrirDesdePrincipal();
		assertEquals(4, filas());
		((Spinner) cobros.findViewById(R.id.cobros_sp_estados)).setSelection(2);
		idle();
		// State position 2 matches none of the seeded rows.
		assertEquals(0, filas());
	}

	@Test
	public void elVendedorGuardadoQuedaElegidoEnSuFiltro() {
		ERPMobile.setStringPref(ERPMobile.bdPrefs, ERPMobile.context.getString(R.string.key_vendedor_cobro), SesionPrueba.VENDEDOR);
		abrirDesdePrincipal();
		Spinner empleados = cobros.findViewById(R.id.cobros_spinner_vendedor);
		// The seller stored in the preference is preselected, and every seeded due date carries
		// that seller, so all four rows stay.
		assertEquals(SesionPrueba.VENDEDOR, ((com.galriren.clases.TVendedor) empleados.getSelectedItem()).getVendedor_());
		assertEquals(4, filas());
	}

	@Test
	public void cobrarUnVencimiento() {
		abrirDesdePrincipal();
		accion(101, 1, R.id.cliente_cartera_menu_cobrar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The amount field starts at the due date's debe of 60.
		assertEquals(ERPMobile.doble2dec.format(60.0), ((EditText) dialog.findViewById(R.id.cobro_et_cantidad)).getText().toString());
		cobrar(1);
		assertTrue(cobrado(101));
		assertFalse(cobrado(102));
		// The list holds the four due dates plus the collection row. The total moves from -125 to
		// -125 + 60 = -65.
		assertEquals(5, filas());
		assertEquals(ERPMobile.doble2dec.format(-65.0), total());
	}

	@Test
	public void rechazaVacioSinConceptoYYaCobrado() {
		abrirDesdePrincipal();
		// Due date 202 has a debe of 0, so it is refused with the empty-collection warning.
		accion(202, 1, R.id.cliente_cartera_menu_cobrar);
		assertEquals(cobros.getString(R.string.error_cobro_vacio), aviso());

		accion(102, 1, R.id.cliente_cartera_menu_cobrar);
		// Concept position 0 is refused: the dialog stays open and nothing is collected.
		Dialog dialog = cobrar(0);
		assertEquals(cobros.getString(R.string.error_cobro_sin_concepto), aviso());
		assertTrue(dialog.isShowing());
		assertFalse(cobrado(102));
		dialog.findViewById(R.id.cobro_bt_cancelar).performClick();
		idle();

		// Once 101 is collected, asking to collect it again gives the already-collected warning.
		accion(101, 1, R.id.cliente_cartera_menu_cobrar);
		cobrar(1);
		accion(101, 1, R.id.cliente_cartera_menu_cobrar);
		assertEquals(cobros.getString(R.string.error_cobro_ya_cobrado), aviso());
	}

	@Test
	public void eliminarUnCobro() {
		abrirDesdePrincipal();
		accion(101, 1, R.id.cliente_cartera_menu_cobrar);
		cobrar(1);
		// Row 101 number 2 is the collection just made. The confirm button of the newest dialog
		// fragment deletes it.
		accion(101, 2, R.id.cliente_cartera_menu_eliminar);
		List<Fragment> fragments = cobros.getSupportFragmentManager().getFragments();
		((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();
		// Deleting the collection brings back the unpaid 101, the four rows and the -125 total.
		assertFalse(cobrado(101));
		assertEquals(4, filas());
		assertEquals(ERPMobile.doble2dec.format(-125.0), total());
	}

	@Test
	public void abreElDocumentoDelVencimiento() {
		abrirDesdePrincipal();
		// The intent carries the type, series and number stored on the due date, plus
		// KEY_ACTIVITY_RETURN.
		accion(101, 1, R.id.cliente_cartera_menu_ver_documento);
		Intent intent = shadowOf(cobros).getNextStartedActivity();
		assertEquals(Documento.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra("KEY_TIPO", -1));
		assertEquals(SERIE, intent.getIntExtra("KEY_SERIE", -1));
		assertEquals(FACTURA, intent.getIntExtra("KEY_DOCUMENTO", -1));
		assertTrue(intent.getBooleanExtra("KEY_ACTIVITY_RETURN", false));
	}

	@Test
	public void elDocumentoCobraSuVencimiento() {
		ERPMobile.openDBRead();
		TMovimientoCartera vto = new DSMovimientoCartera().loadMovimientoCartera(102, 1);
		// Documento is only created, not set up, and realizarCobro is called on it directly.
		Documento documento = Robolectric.buildActivity(Documento.class).get();
		documento.realizarCobro(vto);
		Intent intent = shadowOf(documento).getNextStartedActivity();
		// Cobros built from that intent shows the collect dialog straight away, prefilled with due
		// date 102's debe of 40.
		cobros = Robolectric.buildActivity(Cobros.class, intent).setup().get();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(ERPMobile.doble2dec.format(40.0), ((EditText) dialog.findViewById(R.id.cobro_et_cantidad)).getText().toString());
		cobrar(1);
		assertTrue(cobrado(102));
		assertTrue(cobros.isFinishing());
	}

	/** An advance paid from its order opens the order once; coming back from it returns to the caller. */
	@Test
	public void elAnticipoAbreSuPedidoUnaVezYVuelveAQuienLoPidio() {
		ERPMobile.openDBWrite();
		TDocumento pedido = new TDocumento();
		pedido.setTipo_(80);
		pedido.getSerie().setSerie_(SERIE);
		pedido.setDocumento_(260);
		pedido.getCliente().setCliente_(CLIENTE);
		assertTrue(new DSDocumento().saveDocumento(pedido));
		// An advance of 20 on the haber side, with subtype ANTICIPO_PEDIDO_MOBILE. It is linked to
		// order 260 of type 80 in SERIE.
		TMovimientoCartera anticipo = new TMovimientoCartera(103, 1);
		anticipo.setCliente_(CLIENTE);
		anticipo.setVendedor_(SesionPrueba.VENDEDOR);
		anticipo.setFecha(new Date());
		anticipo.setTipo("A");
		anticipo.setSubtipo("ANTICIPO_PEDIDO_MOBILE");
		anticipo.setDescripcion("Anticipo ped. 260");
		anticipo.setHaber(20);
		anticipo.setTipoDoc_(80);
		anticipo.setSerie_(SERIE);
		anticipo.setDocumento_(260);
		assertTrue(new DSMovimientoCartera().saveMovimientoCartera(anticipo));
		TMovimientoCartera vto = new DSMovimientoCartera().loadMovimientoCartera(103, 1);
		Documento documento = Robolectric.buildActivity(Documento.class).get();
		documento.realizarCobro(vto);
		// The controller is kept so the screen can be taken through stop and restart.
		ActivityController<Cobros> pantalla = Robolectric.buildActivity(Cobros.class, shadowOf(documento).getNextStartedActivity()).setup();
		cobros = pantalla.get();
		idle();
		// On opening, Cobros starts Documento for order 260.
		Intent aPedido = shadowOf(cobros).getNextStartedActivity();
		assertEquals(Documento.class.getName(), aPedido.getComponent().getClassName());
		assertEquals(260, aPedido.getIntExtra("KEY_DOCUMENTO", -1));

		// De vuelta del pedido
		pantalla.pause().stop().restart().start().resume();
		idle();
		// Returning from the order does not start it a second time, and the screen finishes.
		assertNull(shadowOf(cobros).getNextStartedActivity());
		assertTrue(cobros.isFinishing());
	}
}

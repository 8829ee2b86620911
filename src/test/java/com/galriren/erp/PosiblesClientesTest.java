/*
 * Drives the prospect screens under Robolectric. PosiblesClientes lists prospects, PosibleCliente
 * shows one prospect's card with its tabs, PosibleClienteEdit creates one, and Documento takes a
 * new budget from the card. Each screen is built from the Intent the previous screen started, read
 * back with getNextStartedActivity, so the tests check the extras passed between screens as well
 * as the views. Every test starts from the session and seeded clients that preparar leaves, so the
 * list begins with the single prospect Talleres Sol.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TPosibleCliente;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Principal's Prospects button: the list, the prospect card (with a new budget) and the editor. */
@RunWith(RobolectricTestRunner.class)
public class PosiblesClientesTest {

	/**
	 * Opens the session first and then seeds the clients, giving each test the one prospect that
	 * the list counts below rely on.
	 */
	@Before
	public void preparar() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	/**
	 * Reads the name from the adapter item rather than a row view, so it works before the ListView
	 * has laid out any rows; the item must be a TPosibleCliente or the cast throws.
	 */
	private static String nombre(ListView lista, int fila) {
		return ((TPosibleCliente) lista.getAdapter().getItem(fila)).getNombreAMostrar();
	}

	@Test
	public void laListaAbreLaFichaYDesdeEllaUnPresupuesto() {
		PosiblesClientes posibles = Robolectric.buildActivity(PosiblesClientes.class).setup().get();
		ListView lista = posibles.findViewById(R.id.posibles_clientes_lv_listaclientes);
		assertEquals(1, lista.getAdapter().getCount());
		// A click on row 0 with no view must start the card; the started Intent is only recorded,
		// so the next screen is built by hand from it.
		lista.performItemClick(null, 0, 0);
		Intent ficha = shadowOf(posibles).getNextStartedActivity();
		assertEquals(ClientesPrueba.POSIBLE_CLIENTE, ficha.getIntExtra("KEY_POSIBLE_CLIENTE", -1));

		// The card is built from the very Intent the list started, plus the tab to show first;
		// idling the main looper runs work posted during setup before the views are read.
		PosibleCliente posible = Robolectric.buildActivity(PosibleCliente.class, ficha.putExtra("KEY_TAB_DEFECTO", "Ventas")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Talleres Sol", ((TextView) posible.findViewById(R.id.posible_cliente_tv_nombre)).getText().toString());
		assertEquals(3, ((ViewPager) posible.findViewById(R.id.posible_cliente_viewpager)).getAdapter().getCount());
		assertEquals("Lugo", ((TextView) posible.findViewById(R.id.posible_cliente_tv_provincia)).getText().toString());

		// The new-budget menu item must start Documento with KEY_TIPO 79 and the same prospect
		// number the card was opened with.
		shadowOf(posible).clickMenuItem(R.id.posible_cliente_menu_nuevo_presupuesto);
		Intent presupuesto = shadowOf(posible).getNextStartedActivity();
		assertEquals(Documento.class.getName(), presupuesto.getComponent().getClassName());
		assertEquals(79, presupuesto.getIntExtra("KEY_TIPO", -1));
		assertEquals(ClientesPrueba.POSIBLE_CLIENTE, presupuesto.getIntExtra("KEY_POSIBLE_CLIENTE", -1));
	}

	/** The prospect's new budget opens with the prospect in its header, takes a line, saves and is listed in its Ventas tab. */
	@Test
	public void elPresupuestoDelPosibleClienteSeGuardaYSaleEnSuPestana() throws Exception {
		// Document data and the default series and warehouse prefs are set before the budget
		// opens, so its header can take warehouse ALM, as asserted below.
		DocumentosPrueba.abrirConDatos(false);
		ERPMobile.setStringPref(ERPMobile.bdPrefs, "SerieDefecto", "1");
		ERPMobile.setStringPref(ERPMobile.bdPrefs, "AlmacenDefecto", "ALM");
		Intent aFicha = new Intent(ERPMobile.context, PosibleCliente.class).putExtra("KEY_POSIBLE_CLIENTE", ClientesPrueba.POSIBLE_CLIENTE);
		PosibleCliente posible = Robolectric.buildActivity(PosibleCliente.class, aFicha).setup().get();
		shadowOf(posible).clickMenuItem(R.id.posible_cliente_menu_nuevo_presupuesto);
		Documento documento = DocumentosPrueba.abrir(Documento.class, shadowOf(posible).getNextStartedActivity());
		ClientesTest.esperar(documento);
		assertEquals("Talleres Sol", DocumentosPrueba.texto(documento, R.id.documento_tv_cliente));
		assertEquals(ClientesPrueba.POSIBLE_CLIENTE, documento.Documento.getPosibleCliente().getPosibleCliente_());
		assertEquals("ALM", documento.Documento.getAlmacen().getAlmacen_());
		DocumentosPrueba.lineaDesdeArticulos(documento, "A1");
		DocumentosPrueba.menu(documento, R.id.documento_menu_guardar);

		// putExtra changes aFicha itself, so this card carries the same prospect plus the Ventas
		// tab; after idling, its budgets list must hold exactly the saved budget, whose first item
		// must not have view type 100.
		PosibleCliente ficha = Robolectric.buildActivity(PosibleCliente.class, aFicha.putExtra("KEY_TAB_DEFECTO", "Ventas")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView presupuestos = ficha.findViewById(R.id.posible_cliente_lv_presupuestos);
		assertEquals(1, presupuestos.getAdapter().getItemCount());
		assertTrue(presupuestos.getAdapter().getItemViewType(0) != 100);
	}

	@Test
	public void unPosibleClienteNuevoSinNombreNoSeGuardaYConNombreApareceEnLaLista() {
		PosiblesClientes posibles = Robolectric.buildActivity(PosiblesClientes.class).setup().get();
		shadowOf(posibles).clickMenuItem(R.id.posibles_clientes_menu_nuevo);
		PosibleClienteEdit edicion = Robolectric.buildActivity(PosibleClienteEdit.class, shadowOf(posibles).getNextStartedActivity()).setup().get();
		// without a name it is not saved
		((EditText) edicion.findViewById(R.id.posible_cliente_editar_et_tfn1)).setText("982000000");
		shadowOf(edicion).clickMenuItem(R.id.posible_cliente_editar_menu_guardar);
		// isFinishing stays false when the save is refused; a save that goes through finishes the
		// editor, as checked below.
		assertFalse(edicion.isFinishing());
		((EditText) edicion.findViewById(R.id.posible_cliente_editar_et_nombre)).setText("Cafetería Luna");
		((EditText) edicion.findViewById(R.id.posible_cliente_editar_et_nombre_com)).setText("Cafetería Luna");
		shadowOf(edicion).clickMenuItem(R.id.posible_cliente_editar_menu_guardar);
		assertTrue(edicion.isFinishing());

		// The editor starts the list after saving; built from that Intent, the list must hold both
		// prospects in no fixed order, so the new row is found by name.
		PosiblesClientes lista = Robolectric.buildActivity(PosiblesClientes.class, shadowOf(edicion).getNextStartedActivity()).setup().get();
		ListView filas = lista.findViewById(R.id.posibles_clientes_lv_listaclientes);
		assertEquals(2, filas.getAdapter().getCount());
		int fila = nombre(filas, 0).equals("Cafetería Luna") ? 0 : 1;
		assertEquals("Cafetería Luna", nombre(filas, fila));

		// deleting it takes it out of the list
		filas.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Measuring at 480 by 800 and laying out creates the row views; without them getChildAt
		// returns null and no context menu opens for the row.
		filas.layout(0, 0, 480, 800);
		filas.showContextMenuForChild(filas.getChildAt(fila));
		// The delete confirmation is answered by calling the list's dialog callback with id 28 and
		// the positive button instead of tapping a shown dialog.
		lista.onFinishFragmentDialog(28, Dialog.BUTTON_POSITIVE, null);
		assertEquals(1, filas.getAdapter().getCount());
		assertEquals("Talleres Sol", nombre(filas, 0));
	}

	/** Without the list permission (bit 8) nothing is listed; typing a filter and tapping the name header leave the screen open. */
	@Test
	public void sinPermisoDeVerLaListaElFiltroYLaCabeceraNoCierranLaPantalla() {
		// 0xFFFF & ~8 is 0xFFF7, every one of the low sixteen bits set except the one of value 8.
		ERPMobile.vendedor.setPclientes(0xFFFF & ~8);
		PosiblesClientes posibles = Robolectric.buildActivity(PosiblesClientes.class).setup().get();
		((EditText) posibles.findViewById(R.id.posibles_clientes_et_cliente_nombre)).setText("Sol");
		posibles.findViewById(R.id.posibles_clientes_tv_itemcliente_nombre).performClick();
		assertFalse(posibles.isFinishing());
	}
}

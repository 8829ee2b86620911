package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.datasources.DSCliente;
import com.galriren.utils.ExecutorsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Principal's Clients button: the client list, its route filter and its context menu. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

	@Before
	public void preparar() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	/** Runs what the screen's executor has queued and what it posts back, twice for chained loads. */
	static void esperar(ExecutorsActivity pantalla) throws Exception {
		for (int i = 0; i < 2; i++) {
			pantalla.getExecutorService().submit(() -> { }).get();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The names the list shows, laid out on a phone-sized screen. */
	static List<String> nombres(RecyclerView lista) {
		// A 480×800 layout makes the RecyclerView create its children. Only rows laid out on
		// screen are returned.
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 800);
		List<String> nombres = new ArrayList<>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			TextView tv = lista.getChildAt(i).findViewById(R.id.item_clientes_tv_nombre);
			if (tv != null) nombres.add(tv.getText().toString());
		}
		return nombres;
	}

	@Test
	public void laListaMuestraLosClientesYFiltraPorRuta() throws Exception {
		Clientes clientes = Robolectric.buildActivity(Clientes.class).setup().get();
		esperar(clientes);
		RecyclerView lista = clientes.findViewById(R.id.clientes_lv_listaclientes);
		assertEquals(List.of("Ferretería Norte", "Bar Sur"), nombres(lista));

		Spinner rutas = clientes.findViewById(R.id.clientes_spinner_ruta);
		assertEquals(3, rutas.getCount()); // "Todas" and the two routes
		for (int i = 0; i < rutas.getCount(); i++) {
			if (rutas.getItemAtPosition(i).toString().contains("Ruta sur")) rutas.setSelection(i);
		}
		// Delivers the spinner's selection callback, then waits for the filtered reload.
		shadowOf(Looper.getMainLooper()).idle();
		esperar(clientes);
		assertEquals(List.of("Bar Sur"), nombres(lista));
	}

	/** Deleting a client made on the phone takes it out of the list, which is loaded once. */
	@Test
	public void eliminarUnClienteLoQuitaDeLaLista() throws Exception {
		// A copy of OTRO_CLIENTE with code 3 and modificado 1 stands for a client made on the
		// phone.
		TCliente nuevo = new DSCliente().loadCliente(ClientesPrueba.OTRO_CLIENTE);
		nuevo.setCliente_(3);
		nuevo.setNombre("Kiosco Nuevo");
		nuevo.setNomcomercial("Kiosco Nuevo");
		nuevo.setModificado(1);
		new DSCliente().saveCliente(nuevo);
		Clientes clientes = Robolectric.buildActivity(Clientes.class).setup().get();
		esperar(clientes);
		RecyclerView lista = clientes.findViewById(R.id.clientes_lv_listaclientes);
		assertEquals(List.of("Ferretería Norte", "Bar Sur", "Kiosco Nuevo"), nombres(lista));
		// The third child is the new client, since the list is loaded once in code order.
		clientes.openContextMenu(lista.getChildAt(2));
		// The positive answer goes straight to the screen's dialog callback.
		clientes.onFinishFragmentDialog(28, AlertDialog.BUTTON_POSITIVE, null);
		esperar(clientes);
		assertEquals(List.of("Ferretería Norte", "Bar Sur"), nombres(lista));
	}

	/** The long-press menu's new budget opens the document of type 79 for the client pressed. */
	@Test
	public void elMenuDelClienteAbreUnPresupuestoNuevo() throws Exception {
		Clientes clientes = Robolectric.buildActivity(Clientes.class).setup().get();
		esperar(clientes);
		RecyclerView lista = clientes.findViewById(R.id.clientes_lv_listaclientes);
		assertEquals(List.of("Ferretería Norte", "Bar Sur"), nombres(lista));
		clientes.openContextMenu(lista.getChildAt(1));
		// The context menu shows as an AlertDialog list; the item is found by id, not position.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.cliente_menu_nuevo_presupuesto) menu.performItemClick(null, i, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent presupuesto = shadowOf(clientes).getNextStartedActivity();
		assertEquals(79, presupuesto.getIntExtra("KEY_TIPO", -1));
		assertEquals(ClientesPrueba.OTRO_CLIENTE, presupuesto.getIntExtra("KEY_CLIENTE", -1));
	}

	/** With more clients than a page, a search with an accented word is made in the database and finds its client. */
	@Test
	public void unaBusquedaConTildeMasAllaDeLaPrimeraPaginaEncuentraAlCliente() throws Exception {
		DSCliente dsCliente = new DSCliente();
		TCliente cliente = dsCliente.loadCliente(ClientesPrueba.OTRO_CLIENTE);
		// The loop writes iPageSizeItems + 1 clients from code 100 up. With a page size of N, the
		// accented one is row N + 1, past the first page.
		for (int i = 0; i <= ERPMobile.iPageSizeItems; i++) {
			cliente.setCliente_(100 + i);
			cliente.setNombre(i < ERPMobile.iPageSizeItems ? "Cliente " + i : "Jardinería Las Dunas");
			cliente.setNomcomercial(cliente.getNombre());
			dsCliente.saveCliente(cliente);
		}
		Clientes clientes = Robolectric.buildActivity(Clientes.class).setup().get();
		esperar(clientes);
		RecyclerView lista = clientes.findViewById(R.id.clientes_lv_listaclientes);
		((EditText) clientes.findViewById(R.id.clientes_et_cliente_nombre)).setText("jardinería");
		shadowOf(Looper.getMainLooper()).idle();
		// the search starts once typing stops: the screen's timer hands it to the main thread
		long fin = System.currentTimeMillis() + 10000;
		// Waits until the search has started and its work is queued on the main looper, failing
		// after 10 s.
		while (!clientes.isSearching || shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("la búsqueda no empieza", System.currentTimeMillis() < fin);
			Thread.sleep(10);
		}
		esperar(clientes);
		assertEquals(List.of("Jardinería Las Dunas"), nombres(lista));
	}
}

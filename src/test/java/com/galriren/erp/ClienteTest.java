/*
 * Robolectric tests of the client card Cliente, opened with a client code and optionally the name
 * of the tab to show first. Each test reaches a tab's fragment through the ViewPager adapter, then
 * counts its rows, reads its views or drives its menu. Editors are built from the intent the card
 * started, and the card is rebuilt from the intent the editor started back. The map test keeps the
 * ActivityController so it can pause the card, deliver the result of request code 30 and resume
 * it.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.viewpageradapters.ClienteViewPagerAdapter;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The client card (Cliente) as the client list opens it, with its tabs and editors. */
@RunWith(RobolectricTestRunner.class)
public class ClienteTest {

	@Before
	public void preparar() {
		SesionPrueba.abrir();
		ClientesPrueba.sembrar();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	private static Cliente ficha(int cliente_, String pestana) throws Exception {
		return controlador(cliente_, pestana).get();
	}

	private static ActivityController<Cliente> controlador(int cliente_, String pestana) throws Exception {
		// Every card here is opened with KEY_ACTIVITY_RETURN true. KEY_TAB_DEFECTO is added only
		// when a tab name is given; otherwise the card opens on its default tab.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Cliente.class)
				.putExtra("KEY_CLIENTE", cliente_).putExtra("KEY_ACTIVITY_RETURN", true);
		if (pestana != null) intent.putExtra("KEY_TAB_DEFECTO", pestana);
		ActivityController<Cliente> controlador = Robolectric.buildActivity(Cliente.class, intent).setup();
		// The tabs load through the card's executor, so both rounds of esperar run before any row
		// is counted.
		ClientesTest.esperar(controlador.get());
		return controlador;
	}

	private static Fragment pestana(Cliente cliente, String nombre) {
		// The tab is found by name through the adapter's getPosition, so the names passed in must
		// match the adapter's tab names.
		ClienteViewPagerAdapter adapter = (ClienteViewPagerAdapter) ((ViewPager) cliente.findViewById(R.id.cliente_viewpager)).getAdapter();
		return adapter.getItem(adapter.getPosition(nombre));
	}

	private static int filas(Cliente cliente, String nombre, int idLista) {
		AdapterView<?> lista = pestana(cliente, nombre).getView().findViewById(idLista);
		// For an expandable list the count is of groups, not children, so one object counts as one
		// row.
		return lista instanceof ExpandableListView ? ((ExpandableListView) lista).getExpandableListAdapter().getGroupCount()
				: lista.getAdapter().getCount();
	}

	@Test
	public void cadaPestanaMuestraLasFilasDelCliente() throws Exception {
		// A document for the seeded client is saved with the database opened for writing, and left
		// open while the card reads it.
		TDocumento factura = new TDocumento(82, 1, 15, ClientesPrueba.CLIENTE, -1, SesionPrueba.VENDEDOR, "", "", "");
		ERPMobile.openDBWrite();
		assertTrue(new DSDocumento().saveDocumento(factura));
		Cliente cliente = ficha(ClientesPrueba.CLIENTE, null);
		assertEquals("Ferretería Norte", ((TextView) cliente.findViewById(R.id.cliente_tv_nombre)).getText().toString());
		// The client was seeded with route code R1 and an empty route name, so the text shown
		// comes from the route row saved as Ruta norte.
		assertEquals("Ruta norte", ((TextView) pestana(cliente, "Datos").getView().findViewById(R.id.cliente_tv_ruta)).getText().toString());
		assertEquals(1, filas(cliente, "Contactos", R.id.lv_contactos));
		assertEquals(1, filas(cliente, "Subcuentas", R.id.lv_subcuentas));
		assertEquals(1, filas(cliente, "Objetos", R.id.lv_objetos_reparacion));
		assertEquals(1, filas(cliente, "Acciones", R.id.lv_cliente_listaacciones));
		assertEquals(1, filas(cliente, "Contratos", R.id.lv_cliente_listacontratos));
		assertEquals(1, filas(cliente, "Tarifas venta", R.id.lv_cliente_listatarifas));
		assertEquals(1, filas(cliente, "Cartera", R.id.lv_cliente_cartera));
		// The seeded due date's debe of 121 is shown with two decimals and a comma separator.
		assertEquals("121,00", ((TextView) pestana(cliente, "Cartera").getView().findViewById(R.id.cliente_cartera_tv_debe)).getText().toString());
		RecyclerView ventas = pestana(cliente, "Ventas").getView().findViewById(R.id.rvDocumentos);
		// Polls for the Ventas adapter for at most 50 rounds of 20 ms, draining the main looper
		// each round.
		for (int i = 0; i < 50 && ventas.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ventas.getAdapter().getItemCount());

		// the other client's card shows none of them
		Cliente otro = ficha(ClientesPrueba.OTRO_CLIENTE, null);
		// OTRO_CLIENTE was seeded with no contact or contract, so these lists are empty.
		assertEquals(0, filas(otro, "Contactos", R.id.lv_contactos));
		assertEquals(0, filas(otro, "Contratos", R.id.lv_cliente_listacontratos));
	}

	@Test
	public void unObjetoEliminadoSaleDeLaPestana() throws Exception {
		ERPMobile.openDBWrite();
		com.galriren.clases.TObjetoReparacion objeto = new com.galriren.datasources.DSObjetoReparacion().loadObjeto("OBJ1");
		objeto.setModificado(1);
		new com.galriren.datasources.DSObjetoReparacion().updateModificado(objeto);
		Cliente cliente = ficha(ClientesPrueba.CLIENTE, "Objetos");
		assertEquals(1, filas(cliente, "Objetos", R.id.lv_objetos_reparacion));
		// This is the packed position of child 0 in group 0, under the only object row.
		final ExpandableListView.ExpandableListContextMenuInfo info = new ExpandableListView.ExpandableListContextMenuInfo(
				null, ExpandableListView.getPackedPositionForChild(0, 0), 0);
		// The menu item is subclassed so that getMenuInfo returns the packed position above to the
		// tab's handler.
		pestana(cliente, "Objetos").onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.objeto_reparacion_menu_eliminar) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
		});
		// The tab's reload after the deletion is run to completion before counting.
		ClientesTest.esperar(cliente);
		assertEquals(0, filas(cliente, "Objetos", R.id.lv_objetos_reparacion));
	}

	@Test
	public void unContactoYUnaSubcuentaSeAnadenYSeMuestran() throws Exception {
		Cliente cliente = ficha(ClientesPrueba.CLIENTE, "Contactos");
		// The contacts tab's New item starts ContactoEditar. That intent is taken from the card
		// and used to build the editor.
		shadowOf(cliente).clickMenuItem(R.id.contacto_menu_nueva);
		Intent editor = shadowOf(cliente).getNextStartedActivity();
		ContactoEditar contacto = Robolectric.buildActivity(ContactoEditar.class, editor).setup().get();
		((android.widget.EditText) contacto.findViewById(R.id.contacto_et_nombre)).setText("Luis Almacén");
		((android.widget.EditText) contacto.findViewById(R.id.contacto_et_nif)).setText("12345678Z");
		shadowOf(contacto).clickMenuItem(R.id.contacto_editar_menu_guardar);
		// the editor reopens the card on its contacts tab
		Cliente conContacto = Robolectric.buildActivity(Cliente.class, shadowOf(contacto).getNextStartedActivity()).setup().get();
		ClientesTest.esperar(conContacto);
		// The count is the seeded contact plus the one just saved.
		assertEquals(2, filas(conContacto, "Contactos", R.id.lv_contactos));
		// The rebuilt card is on the contacts tab, whose page title the adapter returns in
		// capitals.
		assertEquals("CONTACTOS", ((ViewPager) conContacto.findViewById(R.id.cliente_viewpager)).getAdapter()
				.getPageTitle(((ViewPager) conContacto.findViewById(R.id.cliente_viewpager)).getCurrentItem()));

		Cliente tarjeta = ficha(ClientesPrueba.CLIENTE, "Subcuentas");
		shadowOf(tarjeta).clickMenuItem(R.id.subcuenta_menu_nueva);
		SubcuentaEditar subcuenta = Robolectric.buildActivity(SubcuentaEditar.class, shadowOf(tarjeta).getNextStartedActivity()).setup().get();
		((android.widget.EditText) subcuenta.findViewById(R.id.subcuenta_et_descripcion)).setText("Obra de la playa");
		((android.widget.EditText) subcuenta.findViewById(R.id.subcuenta_et_nif)).setText("12345678Z");
		shadowOf(subcuenta).clickMenuItem(R.id.subcuenta_editar_menu_guardar);
		Cliente conSubcuenta = Robolectric.buildActivity(Cliente.class, shadowOf(subcuenta).getNextStartedActivity()).setup().get();
		ClientesTest.esperar(conSubcuenta);
		assertEquals(2, filas(conSubcuenta, "Subcuentas", R.id.lv_subcuentas));
	}

	@Test
	public void laPestanaDelMapaGuardaLaPosicionElegidaEnClienteMapaEdit() throws Exception {
		ActivityController<Cliente> controlador = controlador(ClientesPrueba.CLIENTE, "Localización");
		Cliente cliente = controlador.get();
		MapView mapa = pestana(cliente, "Localización").getView().findViewById(R.id.cliente_map_situacion);
		// A one-element array lets the map callback store the camera position it reads.
		CameraPosition[] camara = new CameraPosition[1];
		// Polls until the map reports zoom 15, for at most 50 rounds of 20 ms. Each round asks the
		// map for its camera and drains the looper.
		for (int i = 0; i < 50 && (camara[0] == null || camara[0].zoom != 15); i++) {
			Thread.sleep(20);
			mapa.getMapAsync(m -> camara[0] = m.getCameraPosition());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The client was seeded at latitude 43.01f, compared here within 0.001.
		assertEquals(43.01, camara[0].target.latitude, 0.001);

		shadowOf(cliente).clickMenuItem(R.id.cliente_mapa_menu_editar);
		ShadowActivity.IntentForResult peticion = shadowOf(cliente).getNextStartedActivityForResult();
		// The card starts the map editor for a result under request code 30.
		assertEquals(30, peticion.requestCode);
		Intent posicion = new Intent().putExtra("latitud", 42.5).putExtra("longitud", -8.1).putExtra("zoom", 15f);
		// The card is paused before the result arrives, as it would be while the editor is on top.
		controlador.pause();
		shadowOf(cliente).receiveResult(peticion.intent, Activity.RESULT_OK, posicion);

		ERPMobile.openDBRead();
		TCliente guardado = new DSCliente().loadCliente(ClientesPrueba.CLIENTE);
		ERPMobile.closeDB();
		// The returned position is written to the client row, and its modificado becomes 2.
		assertEquals(42.5, guardado.getLat(), 0.001);
		assertEquals(-8.1, guardado.getLon(), 0.001);
		assertEquals(2, guardado.getModificado());
		controlador.resume();
		// the tab shows the new position when the card comes back
		for (int i = 0; i < 50 && camara[0].target.latitude > 43; i++) {
			Thread.sleep(20);
			mapa.getMapAsync(m -> camara[0] = m.getCameraPosition());
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(42.5, camara[0].target.latitude, 0.001);
	}
}

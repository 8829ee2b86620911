/*
 * Checks the article card that opens when the first row of the article list is tapped, using the
 * catalogue that CatalogoPrueba seeds. Each test starts with a fresh session and catalogue, a list
 * screen and a card built from the intent that the list started. The tests then read the header
 * texts and each tab's rows from the card's views and adapters. The share and file actions are
 * checked through the intents Robolectric records, not by starting other apps.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.ortiz.touch.ExtendedViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/**
 * The article card behind the licence, opened from the article list: each tab shows that
 * article's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ArticuloTest {

	/**
	 * Card built in abrirFicha from the list's intent; every test reads from it.
	 */
	private Articulo ficha;

	@Before
	public void abrirFicha() throws Exception {
		// The session must be open before seeding, because the catalogue is written into the
		// database that the session opens.
		SesionPrueba.abrir();
		CatalogoPrueba.sembrar();

		// La ficha de A1 abierta desde su fila de la lista
		Articulos articulos = Robolectric.buildActivity(Articulos.class).setup().get();
		RecyclerView lista = articulos.findViewById(R.id.articulos_lv_articulos);
		// Loads on background threads, so each round advances the main looper by 50 ms and also
		// sleeps 20 ms of real time. It stops once three rows (A1, A2, A3) are attached, or after
		// 200 rounds. That is at most about 4 s of real sleep.
		for (int i = 0; i < 200 && lista.getChildCount() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// Clicking the first attached row opens A1, the first of the three seeded codes.
		lista.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hides the waiting dialog the list leaves open after the tap, so it does not outlive the
		// list screen.
		ERPMobile.ocultarLoader(articulos);
		// Takes the intent the list recorded for the card. It is reused unchanged to build the
		// card, so the card gets the same KEY_ARTICULO the list sent.
		Intent intent = shadowOf(articulos).getNextStartedActivity();
		assertEquals("A1", intent.getStringExtra("KEY_ARTICULO"));

		ficha = Robolectric.buildActivity(Articulo.class, intent).setup().get();
		// Gives the card's tabs 500 ms of looper time to fill before any test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Runs after every test, so no session state carries from one test to the next.
	 */
	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	/**
	 * Fails with a cast or null error if the id is not a TextView inside the given view.
	 */
	private String texto(View vista, int id) {
		return ((TextView) vista.findViewById(id)).getText().toString();
	}

	// La fila de una lista de la pestaña, tal como la pinta su adaptador
	private View fila(RecyclerView rv, int posicion) {
		// Builds and binds a fresh holder for the position straight from the adapter. The result
		// does not depend on which rows the RecyclerView has laid out inside its tab.
		RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(posicion));
		rv.getAdapter().bindViewHolder(holder, posicion);
		return holder.itemView;
	}

	@Test
	public void laCabeceraYLosDatosSonLosDelArticulo() {
		// Each header field combines the seeded values. The family is code and name ("BEB -
		// Bebidas"), and the IVA rate 21 is shown with two decimals, a comma and a percent sign.
		assertEquals("A1", texto(ficha.getWindow().getDecorView(), R.id.articulo_tv_codigo));
		assertEquals("Agua mineral", texto(ficha.getWindow().getDecorView(), R.id.articulo_tv_nombre));
		assertEquals("BEB - Bebidas", texto(ficha.getWindow().getDecorView(), R.id.articulo_tv_familia));
		assertEquals("UD - Unidades", texto(ficha.getWindow().getDecorView(), R.id.articulo_tv_magnitud));
		assertEquals("21,00 %", texto(ficha.getWindow().getDecorView(), R.id.articulo_tv_iva));
	}

	@Test
	public void laImagenSeAbreEnLaGaleriaYSeComparte() {
		// Tapping the image opens the full-screen pager inside the same screen.
		ficha.findViewById(R.id.articulo_imageview).performClick();
		ExtendedViewPager galeria = ficha.findViewById(R.id.articulo_evp_fullscreen_images);
		assertEquals(View.VISIBLE, galeria.getVisibility());

		ficha.onOptionsItemSelected(new RoboMenuItem(R.id.articulo_files_menu_share));
		// The started intent carries the real send intent in EXTRA_INTENT, as a chooser does, so
		// the action and stream are read from that inner intent.
		Intent compartir = shadowOf(ficha).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		Uri imagen = compartir.getParcelableExtra(Intent.EXTRA_STREAM);
		// Only the path end is checked: the A1 folder and the agua.png file written by
		// CatalogoPrueba.imagen.
		assertTrue(imagen.toString().endsWith("/A1/agua.png"));
	}

	@Test
	public void laPestanaStockMuestraSusAlmacenes() {
		ExpandableListView stock = ficha.findViewById(R.id.articulo_stock_elv_stock);
		// ALM1 holds the only stock row, so there is exactly one group. The seeded 12.5 appears as
		// "12,50".
		assertEquals(1, stock.getExpandableListAdapter().getGroupCount());
		View almacen = stock.getExpandableListAdapter().getGroupView(0, false, null, stock);
		assertEquals("ALM1 - Almacén central", texto(almacen, R.id.item_articulo_stock_tv_almacen));
		assertEquals("Pasillo 3", texto(almacen, R.id.item_articulo_stock_tv_ubicacion));
		assertEquals("12,50", texto(almacen, R.id.item_articulo_stock_tv_stock));
	}

	@Test
	public void laPestanaVentasMuestraSusVentasPorCliente() {
		ViewGroup lugar = ficha.findViewById(R.id.articulo_ventas_layout_ultimas_ventas);
		// The sales list is the ListView with the platform list id, found inside the tab's
		// placeholder layout.
		ListView ventas = lugar.findViewById(android.R.id.list);
		assertEquals(1, ventas.getAdapter().getCount());
		View venta = ventas.getAdapter().getView(0, null, ventas);
		// The client shows as code and trade name. The seeded quantity 3 and base 4.5 appear as
		// "3,00" and "4,50".
		assertEquals("43 - Bar Central", texto(venta, R.id.item_articulo_ventas_tv_cliente));
		assertEquals("3,00", texto(venta, R.id.item_articulo_ventas_tv_cantidad));
		assertEquals("4,50", texto(venta, R.id.item_articulo_ventas_tv_base));
	}

	@Test
	public void laPestanaFicherosMuestraSusFicheros() {
		RecyclerView ficheros = ficha.findViewById(R.id.articulo_files_rv_files);
		assertEquals(1, ficheros.getAdapter().getItemCount());
		View fichero = fila(ficheros, 0);
		assertEquals("ficha_tecnica.pdf", texto(fichero, R.id.item_articulo_files_tv_nombre));
		fichero.performClick();                              // se abre con la aplicación que lo trate
		Intent abrir = shadowOf(ficha).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, abrir.getAction());
		// The view intent points at the file CatalogoPrueba wrote under the A1 folder of the
		// article files path.
		assertTrue(abrir.getData().toString().endsWith("/A1/ficha_tecnica.pdf"));
	}

	@Test
	public void laPestanaOfertasMuestraSusOfertas() {
		RecyclerView ofertas = ficha.findViewById(R.id.articulo_ofertas_rv_ofertas);
		assertEquals(1, ofertas.getAdapter().getItemCount());
		// Only checks that the row's code text includes the seeded promotion code, so surrounding
		// text in that field does not matter.
		assertTrue(texto(fila(ofertas, 0), R.id.item_articulo_oferta_tv_codigo).contains("VERANO"));
	}

	@Test
	public void laPestanaDesglosesMuestraSusDesgloses() {
		RecyclerView desgloses = ficha.findViewById(R.id.articulo_desgloses_lv_articulos_desgloses);
		assertEquals(1, desgloses.getAdapter().getItemCount());
		// Desglose number 7 from the catalogue is shown with the "Cod. " prefix.
		assertEquals("Cod. 7", texto(fila(desgloses, 0), R.id.item_desgloses_tv_desglose_));
	}
}

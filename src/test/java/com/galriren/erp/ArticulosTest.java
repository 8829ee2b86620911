/*
 * Drives the article list screen through Robolectric against the seeded catalogue. It covers
 * opening from Principal, the rows it shows, text, family and subfamily filters, gallery view,
 * camera and built-in barcode readers, pick mode and catalogue mode. Tests open the screen with
 * abrir and then poll with esperar. esperar alternates main-looper time with short real sleeps,
 * because the screen loads rows on its own executor threads. codigos reads the codes of the
 * attached rows, and the tall screen qualifier lets all three seeded rows be attached at once.
 * cerrar undoes the static reader flag and any waiting dialog, so tests stay independent.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.google.zxing.client.android.CaptureActivity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The article list behind the licence, from Principal's Articles button: what it shows, text,
 * family and barcode search, the gallery, pick mode and catalogue mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ArticulosTest {

	/**
	 * Set only by abrir, so it stays null if a test fails before the screen is built; cerrar
	 * checks for that.
	 */
	private Articulos articulos;

	@Before
	public void abrirSesion() throws Exception {
		SesionPrueba.abrir();
		CatalogoPrueba.sembrar();
	}

	@After
	public void cerrar() {
		// El diálogo de espera que deja abierto la pantalla al abrir una ficha
		if (articulos != null) ERPMobile.ocultarLoader(articulos);
		// Static flag that one test turns on. Resetting it here keeps it from leaking into later
		// tests.
		ERPMobile.bIsLectorIntegrado = false;
		SesionPrueba.cerrar();
	}

	// Lo que abre el botón Artículos del menú principal
	private Intent desdePrincipal() {
		// Principal is built and its Articles button clicked, so the tests use the intent the app
		// itself sends, extras included.
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.principal_ib_articulos).performClick();
		return shadowOf(principal).getNextStartedActivity();
	}

	private void abrir(Intent intent) {
		articulos = Robolectric.buildActivity(Articulos.class, intent).setup().get();
		// Without an item animator, rows that leave the list are not kept as children while they
		// animate out. codigos would otherwise count them.
		lista().setItemAnimator(null);
		// Opening only returns after at least one row or the empty row is shown.
		esperar(() -> !codigos().isEmpty());
	}

	// Deja correr la interfaz y los hilos de la pantalla hasta que se cumple la condición
	private void esperar(BooleanSupplier condicion) {
		// Deadline in real time, 10 s. On timeout the failure message lists the codes shown at
		// that moment.
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round gives posted UI work 50 ms of looper time before checking. The 20 ms real
			// sleep below lets executor threads progress between rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condicion.getAsBoolean()) return;
			if (System.currentTimeMillis() > fin) fail("la pantalla no llega al estado esperado: " + codigos());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interruption is rethrown unchecked, so callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}

	private RecyclerView lista() {
		return articulos.findViewById(R.id.articulos_lv_articulos);
	}

	// Códigos de las filas que muestra la lista (o el texto de la fila vacía)
	private List<String> codigos() {
		// Only attached children are read, so rows scrolled out of view are missing. Rows that are
		// neither article rows nor the empty row are skipped.
		List<String> codigos = new ArrayList<>();
		RecyclerView rv = lista();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View fila = rv.getChildAt(i);
			TextView codigo = fila.findViewById(R.id.item_articulos_tv_articulo_);
			if (codigo != null) codigos.add(codigo.getText().toString());
			else if (fila.getId() == R.id.item_empty_tv) codigos.add(((TextView) fila).getText().toString());
		}
		return codigos;
	}

	private void buscar(String texto) throws InterruptedException {
		((EditText) articulos.findViewById(R.id.articulos_et_articulo_nombre)).setText(texto);
		Thread.sleep(1200);     // la búsqueda espera a que se deje de escribir
	}

	@Test
	public void laListaMuestraLosArticulosDeLaEmpresa() throws Exception {
		Intent intent = desdePrincipal();
		assertEquals(Articulos.class.getName(), intent.getComponent().getClassName());
		abrir(intent);
		// Terminadas las cargas de la pantalla, cada artículo sale una vez
		articulos.getExecutorService().submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(List.of("A1", "A2", "A3"), codigos());
	}

	@Test
	public void unaBusquedaPorTextoReduceLaLista() throws Exception {
		abrir(desdePrincipal());
		// "zumo" matches only A2's name, "Zumo de naranja".
		buscar("zumo");
		esperar(() -> codigos().equals(List.of("A2")));
	}

	@Test
	public void unaBusquedaSinCoincidenciasMuestraLaListaVacia() throws Exception {
		abrir(desdePrincipal());
		buscar("tornillo");
		// With no match, the single child is the empty row, whose text is the noarticulos string.
		String vacia = articulos.getString(R.string.noarticulos);
		esperar(() -> codigos().equals(List.of(vacia)));
	}

	@Test
	public void elFiltroDeFamiliaReduceLaLista() {
		abrir(desdePrincipal());
		Spinner familias = articulos.findViewById(R.id.articulos_spinner_familia);
		// Keeps the last entry starting with "PAN". If none matches it stays -1 and is passed to
		// setSelection as is.
		int pan = -1;
		for (int i = 0; i < familias.getCount(); i++) {
			if (familias.getItemAtPosition(i).toString().startsWith("PAN")) pan = i;
		}
		familias.setSelection(pan);
		esperar(() -> codigos().equals(List.of("A3")));
		// The chosen family code is also stored in the preferences as the last family used.
		assertEquals("PAN", ERPMobile.bdPrefs.getString("KEY_ULTIMA_FAMILIA", ""));
	}

	// Posición de la entrada del desplegable cuyo texto empieza por el código
	private static int posicion(Spinner spinner, String codigo) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().startsWith(codigo)) return i;
		}
		// Returns the first match only, or -1 when no entry starts with the code.
		return -1;
	}

	@Test
	public void alCambiarLaFamiliaLaSubfamiliaVuelveALaPrimeraYLaListaSeCargaUnaVez() throws Exception {
		abrir(desdePrincipal());
		Spinner familias = articulos.findViewById(R.id.articulos_spinner_familia);
		Spinner subfamilias = articulos.findViewById(R.id.articulos_spinner_subfamilia);
		// Picking HOG leaves only A3, the only article in that subfamily.
		subfamilias.setSelection(posicion(subfamilias, "HOG"));
		esperar(() -> codigos().equals(List.of("A3")));

		// Switching to BEB must reset the subfamily to the first entry. Otherwise the HOG filter
		// would hide A1 and A2. Draining the executor afterwards checks that a late load with the
		// old subfamily does not replace the list.
		familias.setSelection(posicion(familias, "BEB"));
		esperar(() -> codigos().equals(List.of("A1", "A2")));
		// lo que quede en la cola de la pantalla termina y se muestra
		articulos.getExecutorService().submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(0, subfamilias.getSelectedItemPosition());
		assertEquals(List.of("A1", "A2"), codigos());
	}

	// Ancho de la imagen que muestra la fila i
	private int anchoImagen(int i) {
		ImageView imagen = lista().getChildAt(i).findViewById(R.id.item_articulos_imageview);
		// Assumes the row image is a BitmapDrawable. The width tells the 40 px image from the 20
		// px thumbnail that CatalogoPrueba.imagen writes.
		return ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void laGaleriaMuestraSusImagenesYElMarcadorSinImagen() {
		abrir(desdePrincipal());
		// The view-type button switches the list to gallery mode, which is stored as "2" in the
		// preferences.
		articulos.findViewById(R.id.articulos_iv_tipo_vista).performClick();
		// La galería usa la imagen de A1 (40 px), no su miniatura de la lista (20 px)
		esperar(() -> codigos().size() == 3 && anchoImagen(0) == 40);
		// A2 and A3 have no image files, so both show the same marker, and its width differs from
		// A1's 40 px image.
		assertEquals(anchoImagen(1), anchoImagen(2));      // A2 y A3 sin imagen: el marcador
		assertNotEquals(40, anchoImagen(1));
		assertEquals("2", ERPMobile.bdPrefs.getString(articulos.getString(R.string.key_tipo_vista_catalogo), ""));
	}

	@Test
	public void elLectorDeLaCamaraEncuentraElArticuloDeUnCodigo() {
		abrir(desdePrincipal());
		articulos.onOptionsItemSelected(new RoboMenuItem(R.id.articulos_menu_buscar_codigobarras));
		// The camera reader is added as a fragment under this tag, possibly after a delay, so the
		// test waits for it before calling handleDecode.
		esperar(() -> articulos.getSupportFragmentManager().findFragmentByTag("Captura de código de barras") != null);
		CaptureActivity lector = (CaptureActivity) articulos.getSupportFragmentManager().findFragmentByTag("Captura de código de barras");
		lector.handleDecode(CatalogoPrueba.CODIGO_BARRAS_ZUMO);

		Intent ficha = shadowOf(articulos).getNextStartedActivity();
		assertEquals(Articulo.class.getName(), ficha.getComponent().getClassName());
		assertEquals("A2", ficha.getStringExtra("KEY_ARTICULO"));
		// A found code opens the card and closes the list.
		assertTrue(articulos.isFinishing());
	}

	@Test
	public void unCodigoQueNoExisteLoAvisaYSigueEnLaLista() {
		abrir(desdePrincipal());
		// Calls the handler directly with a code that is not seeded. The idle lets the warning
		// dialog fragment be committed before it is looked up.
		articulos.codigoBarrasEncontrado("0000000000000");
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment aviso = (DialogFragment) articulos.getSupportFragmentManager().findFragmentByTag("Aviso dialogo");
		Dialog dialogo = aviso.getDialog();
		assertTrue(((TextView) dialogo.findViewById(R.id.popup_tv_texto)).getText().toString().contains("0000000000000"));
		assertFalse(articulos.isFinishing());
	}

	@Test
	public void elLectorIntegradoEncuentraElArticuloDeUnCodigo() {
		// Set before the screen is built, so the screen starts with the built-in reader enabled.
		ERPMobile.bIsLectorIntegrado = true;
		abrir(desdePrincipal());
		// The built-in reader delivers codes as a broadcast with this action and data extra, so
		// sending one stands in for a scan.
		Intent leido = new Intent("erpmobile.action.SCANNER").putExtra("erpmobile_data", CatalogoPrueba.CODIGO_BARRAS_ZUMO);
		articulos.sendBroadcast(leido);
		// Waits because the lookup of the broadcast code finishes asynchronously, before the card
		// is started.
		esperar(() -> shadowOf(articulos).peekNextStartedActivity() != null);

		Intent ficha = shadowOf(articulos).getNextStartedActivity();
		assertEquals("A2", ficha.getStringExtra("KEY_ARTICULO"));
	}

	@Test
	public void enModoSeleccionDevuelveElArticuloElegido() {
		// Opens the list in pick mode with a rate and client 43, as a caller that wants an article
		// back would.
		Intent intent = new Intent(ERPMobile.context, Articulos.class)
				.putExtra("KEY_ACTIVITY_RETURN", true).putExtra("KEY_TARIFA_MOSTRAR", "1").putExtra("KEY_CLIENTE", 43);
		abrir(intent);
		// The third attached row is A3. In this mode a tap returns the code as the result instead
		// of opening the card.
		lista().getChildAt(2).performClick();

		assertTrue(articulos.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(articulos).getResultCode());
		assertEquals("A3", shadowOf(articulos).getResultIntent().getStringExtra("KEY_ARTICULO"));
	}

	@Test
	public void enModoCatalogoUnArticuloAbreSuGaleriaYSoloSeSaleConLaClave() {
		// Catalogue mode: tapping a row opens that article's images, and leaving requires the
		// session password.
		abrir(new Intent(ERPMobile.context, Articulos.class).putExtra("KEY_MODO_CATALOGO", true));
		lista().getChildAt(0).performClick();
		ExtendedViewPager galeria = articulos.findViewById(R.id.articulos_evp_fullscreen_images);
		assertEquals(View.VISIBLE, galeria.getVisibility());
		// A1 has one image, agua.png. The th_ thumbnail is not counted as a page.
		assertEquals(1, galeria.getAdapter().getCount());  // la imagen de A1
		articulos.onBackPressed();                          // atrás cierra la galería
		assertEquals(View.GONE, galeria.getVisibility());

		// Once the gallery is closed, back asks for the password instead of leaving.
		articulos.onBackPressed();
		escribirClave("no-es-la-clave");
		assertFalse(articulos.isFinishing());

		articulos.onBackPressed();
		escribirClave(SesionPrueba.PASS);
		Intent sinCatalogo = shadowOf(articulos).getNextStartedActivity();
		assertEquals(Articulos.class.getName(), sinCatalogo.getComponent().getClassName());
		// Default true makes the test fail if the extra is missing, so the restarted list must
		// explicitly leave catalogue mode.
		assertFalse(sinCatalogo.getBooleanExtra("KEY_MODO_CATALOGO", true));
		assertTrue(articulos.isFinishing());
	}

	private void escribirClave(String clave) {
		// Idles first so the password dialog fragment is shown, then again after OK so its result
		// is handled.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment pedir = (DialogFragment) articulos.getSupportFragmentManager().findFragmentByTag("Aviso dialogo");
		Dialog dialogo = pedir.getDialog();
		((EditText) dialogo.findViewById(R.id.popup_et_dato)).setText(clave);
		dialogo.findViewById(R.id.pref_bt_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

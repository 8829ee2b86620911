/*
 * Drives the warehouse-part screens end to end under Robolectric: each test seeds a session
 * database, opens PartesAlmacenCabecera with a part type, presses add to reach ParteAlmacen, types
 * lines and saves. It then checks the stock table, the list adapter, the backup preference or
 * Principal's refusal dialog. The helpers need a fixed order: sembrar before any screen, idle
 * after every click so main-looper work and dialogs settle, and guardar only once lines exist,
 * since it expects the editor to finish and start the list. Shared state lives in ERPMobile's
 * static database handle and bdPrefs, which cerrar tears down after each test.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TSerie;
import com.galriren.clases.TStock;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSParteAlmacen;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSStock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/**
 * Inventories and transfers as Principal opens them (PartesAlmacenCabecera with KEY_TIPO 93 / 94):
 * a new part is written in ParteAlmacen, saved with its effect on the local stock and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class PartesAlmacenTest {

	/**
	 * Runs after every test: resets the AsyncTask shadow so the inline executor installed by
	 * sembrar does not carry into the next test, then calls SesionPrueba.cerrar.
	 */
	@After
	public void cerrar() {
		ShadowPausedAsyncTask.reset();
		SesionPrueba.cerrar();
	}

	/** Serie 1, almacenes A1 y A2 y dos artículos con stock en A1; la serie y el almacén origen, los últimos usados. */
	private void sembrar(int permisos) {
		// La copia de seguridad del parte (AsyncTask) se escribe antes de seguir
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The session with the given permission mask is opened first; the database is open for
		// writing only around the inserts and is closed before the preferences are written.
		SesionPrueba.abrir(SesionPrueba.BD, permisos);
		ERPMobile.openDBWrite();
		TSerie serie = new TSerie();
		serie.setSerie_(1);
		serie.setNombre("Serie 1");
		new DSSerie().saveSerie(serie);
		// A1 holds the seeded stock and A2 starts with no stock row, so a transfer of 3 reads as
		// 10 − 3 = 7 in A1 and 3 in A2.
		for (String[] a : new String[][]{{"A1", "Central"}, {"A2", "Furgoneta"}}) {
			TAlmacen almacen = new TAlmacen();
			almacen.setAlmacen_(a[0]);
			almacen.setNombre(a[1]);
			new DSAlmacen().saveAlmacen(almacen);
		}
		// Each row is code, name and starting stock in A1: TOR starts at 10 and TUE at 4, the
		// values the inventory and transfer tests count from.
		for (Object[] a : new Object[][]{{"TOR", "Tornillo", 10.0}, {"TUE", "Tuerca", 4.0}}) {
			TArticulo articulo = new TArticulo();
			articulo.setArticulo_((String) a[0]);
			articulo.setNombre((String) a[1]);
			articulo.setCoste(0.5);
			articulo.setAfecta_stock(true);
			articulo.setFecha_alta(new java.util.Date());
			articulo.setFecha_baja(ERPMobile.FECHA_BLANCO);
			new DSArticulo().saveArticulo(articulo);
			TStock stock = new TStock();
			stock.setAlmacen_("A1");
			stock.setArticulo_((String) a[0]);
			stock.setStock((Double) a[2]);
			new DSStock().saveStock(stock);
		}
		ERPMobile.closeDB();
		// The tests never fill in the part's header; they rely on these last-used values for
		// series 1, origin A1 and destination A2.
		ERPMobile.bdPrefs.edit().putInt("serie_ult_doc_cab", 1).putString("ult_almacen_origen", "A1")
				.putString("ult_almacen_destino", "A2").commit();
	}

	/**
	 * Runs every pending main-looper task; it is called after each click so that started
	 * activities, dialogs and adapter updates are visible to the next assertion.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the most recently added fragment cast to DialogFragment; it throws if the manager
	 * holds no fragments or the last one is not a dialog, so it must be called right after the
	 * dialog appears.
	 */
	private DialogFragment dialogo(FragmentActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		return (DialogFragment) fragments.get(fragments.size() - 1);
	}

	/**
	 * Builds the list through create, start and resume with the KEY_TIPO extra; 93 opens
	 * inventories and 94 transfers.
	 */
	private PartesAlmacenCabecera cabecera(int tipo) {
		Intent intent = new Intent(ERPMobile.context, PartesAlmacenCabecera.class).putExtra("KEY_TIPO", tipo);
		return Robolectric.buildActivity(PartesAlmacenCabecera.class, intent).setup().get();
	}

	/** Pulsa «añadir» en la lista y abre el editor que ésta lanza. */
	private ParteAlmacen nuevoParte(PartesAlmacenCabecera cabecera, boolean bAviso) {
		cabecera.onOptionsItemSelected(new RoboMenuItem(R.id.partes_almacen_menu_anadir));
		idle();
		// For inventories a notice dialog appears before the editor starts; bAviso true accepts it
		// with its OK button, and the transfer tests pass false.
		if (bAviso) {
			dialogo(cabecera).getDialog().findViewById(R.id.pref_bt_ok).performClick();
			idle();
		}
		// The editor is built from the very intent the list started, so whatever extras the list
		// put in reach ParteAlmacen unchanged.
		Intent intent = shadowOf(cabecera).getNextStartedActivity();
		assertEquals(ParteAlmacen.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ParteAlmacen.class, intent).setup().get();
	}

	/**
	 * Quantity is entered as text, so it goes through the editor's own parsing before the add
	 * button builds the line.
	 */
	private void linea(ParteAlmacen parte, String articulo, String cantidad) {
		((EditText) parte.findViewById(R.id.parte_almacen_et_articulo)).setText(articulo);
		((EditText) parte.findViewById(R.id.parte_almacen_et_cantidad)).setText(cantidad);
		parte.findViewById(R.id.parte_almacen_bt_anadir).performClick();
		idle();
	}

	/**
	 * Opens the database read-only for one lookup and closes it again, so these calls can sit
	 * between activity steps.
	 */
	private double stock(String almacen, String articulo) {
		ERPMobile.openDBRead();
		double stock = new DSStock().loadStock(almacen, articulo).getStock();
		ERPMobile.closeDB();
		return stock;
	}

	/** Guarda el parte y abre la lista a la que vuelve. */
	private PartesAlmacenCabecera guardar(ParteAlmacen parte) {
		// Saving must finish the editor and start the list; the returned list is built fresh from
		// that intent, so it reflects what was written.
		parte.onOptionsItemSelected(new RoboMenuItem(R.id.parte_almacen_menu_guardar));
		idle();
		assertTrue(parte.isFinishing());
		Intent intent = shadowOf(parte).getNextStartedActivity();
		assertEquals(PartesAlmacenCabecera.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PartesAlmacenCabecera.class, intent).setup().get();
	}

	@Test
	public void unInventarioCuentaDosArticulosSeGuardaYSeLista() {
		sembrar(0xFFFF);
		ParteAlmacen parte = nuevoParte(cabecera(93), true);
		linea(parte, "TOR", "8");
		linea(parte, "TUE", "3");
		linea(parte, "TUE", "2");
		// Three adds give two lines: the second TUE entry joins the first, 3 + 2 = 5, which is the
		// stock checked after saving.
		assertEquals(2, ((ListView) parte.findViewById(R.id.parte_almacen_lv_lineasdocumento)).getAdapter().getCount());

		PartesAlmacenCabecera lista = guardar(parte);
		// El inventario sustituye el stock del almacén por lo contado
		assertEquals(8, stock("A1", "TOR"), 0);
		// TUE had 4 in stock; after the count of 5 it reads 5, not 4 + 5 = 9.
		assertEquals(5, stock("A1", "TUE"), 0);
		ListView lv = lista.findViewById(R.id.lv_listadocumentosstocks);
		assertEquals(1, lv.getAdapter().getCount());
		// The saved part appears in the list with tipo_ 71, not the 93 the list was opened with.
		assertEquals(71, ((com.galriren.clases.TParteAlmacen) lv.getAdapter().getItem(0)).getTipo_());
	}

	@Test
	public void unaTransferenciaPasaLaCantidadDeUnAlmacenAOtro() {
		sembrar(0xFFFF);
		ParteAlmacen parte = nuevoParte(cabecera(94), false);
		linea(parte, "TOR", "3");
		guardar(parte);
		// The 3 TOR leave A1 (10 → 7) and arrive in A2, which had no stock row seeded.
		assertEquals(7, stock("A1", "TOR"), 0);
		assertEquals(3, stock("A2", "TOR"), 0);
	}

	@Test
	public void unArticuloQueNoExisteNoAnadeLinea() {
		sembrar(0xFFFF);
		ParteAlmacen parte = nuevoParte(cabecera(94), false);
		// An unknown code leaves the line list empty and shows a popup whose text is the
		// not-exists string with the code substituted.
		linea(parte, "NOEXISTE", "1");
		assertEquals(0, ((ListView) parte.findViewById(R.id.parte_almacen_lv_lineasdocumento)).getAdapter().getCount());
		TextView texto = dialogo(parte).getDialog().findViewById(R.id.popup_tv_texto);
		assertEquals(parte.getString(R.string.parte_almacen_articulo_no_existe, "NOEXISTE"), texto.getText().toString());
	}

	@Test
	public void sinElBitDeBorrarNoSeBorraUnParte() {
		// 0xFFFF with bit 0 cleared keeps every other permission, so saving still works but
		// deleting from the list is refused.
		sembrar(0xFFFF & ~1);
		ParteAlmacen parte = nuevoParte(cabecera(94), false);
		linea(parte, "TOR", "3");
		PartesAlmacenCabecera lista = guardar(parte);

		ListView lv = lista.findViewById(R.id.lv_listadocumentosstocks);
		// getChildAt only returns a row once the ListView is laid out; the long click on it sets
		// the context-menu target for the delete item.
		assertNotNull(lv.getChildAt(0));
		lv.getChildAt(0).performLongClick();
		lista.onContextItemSelected(new RoboMenuItem(R.id.partes_almacen_menu_eliminar));
		idle();
		TextView texto = dialogo(lista).getDialog().findViewById(R.id.popup_tv_texto);
		// The refusal text names the logged-in user, and the stored transfer count stays at 1.
		assertTrue(texto.getText().toString().contains(SesionPrueba.LOGIN));
		ERPMobile.openDBRead();
		assertEquals(1, new DSParteAlmacen().loadPartesAlmacen(94, -1, "", "").size());
		ERPMobile.closeDB();
	}

	@Test
	public void unParteSinTerminarSeRecuperaDeSuCopiaComoLoAbrePrincipal() {
		sembrar(0xFFFF);
		ParteAlmacen parte = nuevoParte(cabecera(94), false);
		linea(parte, "TOR", "3");
		// Adding a line already stores a copy of the part in bdPrefs under key_ultimo_parte; the
		// inline executor from sembrar makes that write finish before this read.
		String keyParte = parte.getString(R.string.key_ultimo_parte);
		String copia = ERPMobile.bdPrefs.getString(keyParte, "");
		assertTrue(copia.contains("TOR"));

		// The copy is passed as KEY_BACKUP, the way Principal reopens an unfinished part, and the
		// editor rebuilds its single line from it.
		Intent recuperar = new Intent(ERPMobile.context, ParteAlmacen.class).putExtra("KEY_BACKUP", copia);
		ParteAlmacen recuperado = Robolectric.buildActivity(ParteAlmacen.class, recuperar).setup().get();
		assertEquals(1, ((ListView) recuperado.findViewById(R.id.parte_almacen_lv_lineasdocumento)).getAdapter().getCount());
		guardar(recuperado);
		assertEquals(7, stock("A1", "TOR"), 0);
		// Once the recovered part is saved, the stored copy reads back empty.
		assertEquals("", ERPMobile.bdPrefs.getString(keyParte, ""));
	}

	@Test
	public void conPartesDeAlmacenPendientesPrincipalNoAbreAlbaranesNiFacturas() {
		sembrar(0xFFFF);
		ParteAlmacen parte = nuevoParte(cabecera(94), false);
		linea(parte, "TOR", "3");
		guardar(parte);

		// With one transfer saved, Principal refuses both sales buttons: no activity starts and
		// each click shows the pending-parts message.
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		idle();
		for (int boton : new int[]{R.id.principal_ib_albaranes, R.id.principal_ib_facturas}) {
			principal.findViewById(boton).performClick();
			idle();
			assertNull(shadowOf(principal).getNextStartedActivity());
			TextView texto = dialogo(principal).getDialog().findViewById(R.id.popup_tv_texto);
			assertEquals(principal.getString(R.string.ventas_hay_partes_almacen), texto.getText().toString());
		}
	}
}

/*
 * Drives the CRM action screens through Robolectric, starting from Principal. crearAccion sets the
 * default CRM client, opens the list and chooses a new action, then fills AccionEditar and saves.
 * When a parent is given, it is picked through Acciones in selection mode, and the save's Accion
 * intent yields the new id. The other tests reuse that id: the list groups actions by third party,
 * the card shows the action's fields and its follow-up tree, documents are linked and opened, and
 * the rest cover the refusal without a third party, deletion and the deep link. AsyncTasks run
 * inline, so list loads finish before each check.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galriren.SesionPrueba;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.ecm.EcmIntentReceiver;
import com.galriren.fragments.acciones.AccionDocumentosAsociadosFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/**
 * CRM actions behind the licence: the list that Principal opens, a new action of a client saved
 * with AccionEditar and shown in the list and in its card, a follow-up action in the tree, a
 * linked document, the refusal without a third party, deleting, and the deep link.
 */
@RunWith(RobolectricTestRunner.class)
public class AccionesTest {

	/**
	 * Client saved in setup; the actions are created for it.
	 */
	private static final int CLIENTE = 430;

	@Before
	public void sesion() {
		SesionPrueba.abrir();
		// Las cargas de la lista (AsyncTask) terminan antes de seguir
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The client's trade name is what the action card shows as the third party.
		TCliente cliente = new TCliente();
		cliente.setCliente_(CLIENTE);
		cliente.setNombre("Ferretería Prieto SL");
		cliente.setNomcomercial("Ferretería Prieto");
		new DSCliente().saveCliente(cliente);
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		// setup takes the activity through create, start and resume, and the looper then runs
		// whatever those steps posted.
		T activity = Robolectric.buildActivity(clase, intent).setup().get();
		idle();
		return activity;
	}

	private static Intent siguiente(Activity activity, Class<?> clase) {
		// Takes the next started activity off the queue and checks its target, so each call
		// consumes one started activity in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(clase.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// La lista de acciones como la abre el botón de Principal
	private Acciones listaDesdePrincipal() {
		// The list is opened from Principal's button, so its intent carries what Principal puts in
		// it.
		Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
		principal.findViewById(R.id.principal_ib_acciones).performClick();
		idle();
		return abrir(Acciones.class, siguiente(principal, Acciones.class));
	}

	private static ExpandableListAdapter listado(Acciones acciones) {
		// The action list is an expandable list: groups are third parties and children are their
		// actions.
		return ((ExpandableListView) acciones.findViewById(R.id.lv_acciones_listaacciones)).getExpandableListAdapter();
	}

	private static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Una acción nueva del cliente por defecto del CRM (y con padre, si lo hay); devuelve su id. */
	private int crearAccion(String asunto, Integer padre) {
		// With a default CRM client, the new-action menu does not need a third party chosen in the
		// list.
		ERPMobile.setIntPref(ERPMobile.bdPrefs, ERPMobile.context.getString(R.string.key_cliente_crm), CLIENTE);
		Acciones acciones = listaDesdePrincipal();
		// The menu starts AccionEditar with KEY_CLIENTE set to the default client.
		acciones.onOptionsItemSelected(new RoboMenuItem(R.id.acciones_menu_nueva));
		Intent nueva = siguiente(acciones, AccionEditar.class);
		assertEquals(CLIENTE, nueva.getIntExtra("KEY_CLIENTE", 0));

		AccionEditar editar = abrir(AccionEditar.class, nueva);
		if (padre != null) {
			// La acción padre se elige en la lista de acciones en modo selección
			editar.findViewById(R.id.accion_editar_sp_accion_padre).performClick();
			// The for-result start is popped here. The assertion below also pops the same intent
			// from the plain queue, so the later siguiente finds the Accion screen first.
			ShadowActivity.IntentForResult elegir = shadowOf(editar).getNextStartedActivityForResult();
			assertEquals(elegir.intent, shadowOf(editar).getNextStartedActivity());
			// The list opened from the editor is in selection mode and returns an action instead
			// of opening it.
			assertTrue(elegir.intent.getBooleanExtra("KEY_SELECCIONAR_ACCION", false));
			Acciones seleccion = abrir(Acciones.class, elegir.intent);
			ExpandableListView lv = seleccion.findViewById(R.id.lv_acciones_listaacciones);
			// Group 0 is the single client. Once it is expanded, flat position 1 is its first
			// action, because position 0 is the group row.
			lv.expandGroup(0);
			lv.performItemClick(null, 1, 0);
			assertEquals(padre.intValue(), shadowOf(seleccion).getResultIntent().getIntExtra("KEY_ACCION", 0));
			// The selection's result is handed back to the editor as if the picker had finished.
			shadowOf(editar).receiveResult(elegir.intent, shadowOf(seleccion).getResultCode(), shadowOf(seleccion).getResultIntent());
		}
		// Elegir el padre vuelve a pintar la acción: sin unidad de duración la deja sin elegir y el
		// asunto en blanco, así que se eligen después
		((Spinner) editar.findViewById(R.id.accion_editar_sp_duracion)).setSelection(0);
		((EditText) editar.findViewById(R.id.accion_editar_et_asunto)).setText(asunto);
		// Saving starts the Accion card for the new action. Its KEY_ACCION is the id returned.
		editar.onOptionsItemSelected(new RoboMenuItem(R.id.accion_editar_menu_guardar));
		idle();
		return siguiente(editar, Accion.class).getIntExtra("KEY_ACCION", 0);
	}

	private static boolean existe(int accion_) {
		// The database is opened for reading before the DSAccion query.
		ERPMobile.openDBRead();
		return new DSAccion().existeAccion(accion_);
	}

	private static Accion ficha(int accion_) {
		Intent intent = new Intent(ERPMobile.context, Accion.class);
		intent.putExtra("KEY_ACCION", accion_);
		// Opened directly, with KEY_ACTIVITY_RETURN set, instead of from the list.
		intent.putExtra("KEY_ACTIVITY_RETURN", true);
		return abrir(Accion.class, intent);
	}

	@Test
	public void unaAccionNuevaDeUnClienteSaleEnLaListaYEnSuFicha() {
		int id = crearAccion("Visita comercial", null);
		assertTrue(existe(id));

		ExpandableListAdapter listado = listado(listaDesdePrincipal());
		// One group, because every action belongs to the same client.
		assertEquals(1, listado.getGroupCount());
		HashMap<?, ?> tercero = (HashMap<?, ?>) listado.getGroup(0);
		// The group row stores the third-party code as text.
		assertEquals(String.valueOf(CLIENTE), tercero.get("HM_COD_TERCERO"));
		assertEquals("Visita comercial", ((TAccion) listado.getChild(0, 0)).getAsunto());

		Accion accion = ficha(id);
		assertEquals("Visita comercial", texto(accion, R.id.accion_tv_asunto));
		// The card shows the client's trade name, not its company name.
		assertEquals("Ferretería Prieto", texto(accion, R.id.accion_tv_tercero));
		// A new action goes by default to the logged-in seller.
		assertEquals(ERPMobile.vendedor.getCodigoNombre(), texto(accion, R.id.accion_tv_emp_destino));
		// A new action starts out not validated.
		assertEquals(accion.getString(R.string.no), texto(accion, R.id.accion_tv_validada));
	}

	@Test
	public void unaAccionDeSeguimientoSaleEnElArbol() {
		int padre = crearAccion("Primera visita", null);
		int hija = crearAccion("Seguimiento", padre);
		ERPMobile.openDBRead();
		// The follow-up stores the first action as its parent.
		assertEquals(padre, new DSAccion().getPadreId(hija));

		ListView arbol = ficha(padre).findViewById(R.id.lv_accion_arbol_acciones);
		// The parent's tree lists the parent itself and its one child.
		assertEquals(2, arbol.getAdapter().getCount());
		// Row 1 is the child. The row map holds its id as text, not as a number.
		assertEquals(String.valueOf(hija), ((HashMap<?, ?>) arbol.getAdapter().getItem(1)).get("KEY_ACCION"));
	}

	@Test
	public void unDocumentoAsociadoSeListaYSeAbre() {
		TDocumento pedido = new TDocumento();
		// A type 80 document, series 1, number 7, for the same client.
		pedido.setTipo_(80);
		pedido.getSerie().setSerie_(1);
		pedido.setDocumento_(7);
		pedido.getCliente().setCliente_(CLIENTE);
		pedido.setTotal(121);
		ERPMobile.openDBWrite();
		// The document is saved before the action, so it can be linked afterwards.
		assertTrue(new DSDocumento().saveDocumento(pedido));
		int id = crearAccion("Pedido de tornillería", null);

		Accion accion = ficha(id);
		AccionDocumentosAsociadosFragment documentos = null;
		for (Fragment f : accion.getSupportFragmentManager().getFragments())
			if (f instanceof AccionDocumentosAsociadosFragment) documentos = (AccionDocumentosAsociadosFragment) f;
		// The add item belongs to the documents fragment, so it is found among the card's
		// fragments and called there.
		documentos.onOptionsItemSelected(new RoboMenuItem(R.id.accion_documentos_anadir));
		ShadowActivity.IntentForResult elegir = shadowOf(accion).getNextStartedActivityForResult();
		assertEquals(Documentos.class.getName(), elegir.intent.getComponent().getClassName());
		assertTrue(elegir.intent.getBooleanExtra("KEY_SELECCIONAR_DOCUMENTO", false));
		// The picker is asked for type 100, unlike the type 80 of the document it later returns.
		assertEquals(100, elegir.intent.getIntExtra("KEY_TIPO", 0));
		// The pick is simulated by returning type, series and number directly to the card.
		shadowOf(accion).receiveResult(elegir.intent, Activity.RESULT_OK,
				new Intent().putExtra("KEY_TIPO", 80).putExtra("KEY_SERIE", 1).putExtra("KEY_DOCUMENTO", 7));
		idle();

		ListView lista = accion.findViewById(R.id.lv_accion_listadocumentos);
		// The linked document is the only row.
		assertEquals(1, lista.getAdapter().getCount());
		// El vendedor puede editar pedidos: la fila no sale en rojo
		TextView numero = lista.getAdapter().getView(0, null, lista).findViewById(R.id.item_documentos_tv_documento);
		// A row the seller can edit is not painted with the red colour.
		assertNotEquals(accion.getResources().getColor(R.color.rojo), numero.getCurrentTextColor());
		// Clicking the row opens the document with its type and number.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		Intent abierto = siguiente(accion, Documento.class);
		assertEquals(80, abierto.getIntExtra("KEY_TIPO", 0));
		assertEquals(7, abierto.getIntExtra("KEY_DOCUMENTO", 0));
	}

	@Test
	public void sinDocumentosAsociadosOrdenarPorUnaColumnaDejaLaListaVacia() {
		Accion accion = ficha(crearAccion("Llamada sin pedido", null));
		// Tapping two column headers asks for sorting on a list with no documents.
		accion.findViewById(R.id.accion_docs_tv_documento).performClick();
		accion.findViewById(R.id.accion_docs_tv_total).performClick();
		idle();

		ListView lista = accion.findViewById(R.id.lv_accion_listadocumentos);
		// Sorting an empty list creates no adapter, so the empty view with its message shows
		// instead.
		assertNull(lista.getAdapter());
		assertEquals(accion.getString(R.string.nodocumentosasociados), ((TextView) lista.getEmptyView()).getText().toString());
	}

	@Test
	public void sinClienteNiPosibleClienteNoSeCreaLaAccion() {
		// Desde la lista, sin tercero elegido ni cliente por defecto: aviso y no se abre el editor
		Acciones acciones = listaDesdePrincipal();
		// In this test no default CRM client is set and no third party is chosen.
		acciones.onOptionsItemSelected(new RoboMenuItem(R.id.acciones_menu_nueva));
		idle();
		// Nothing is started; the refusal is a notice dialog instead.
		assertNull(shadowOf(acciones).getNextStartedActivity());
		List<Fragment> fragments = acciones.getSupportFragmentManager().getFragments();
		// The notice is the most recently added fragment.
		TextView aviso = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(R.id.popup_tv_texto);
		assertEquals(acciones.getString(R.string.seleccione_tercero_crear_accion), aviso.getText().toString());

		// El editor abierto sin tercero lo rechaza y vuelve a la lista
		AccionEditar editar = abrir(AccionEditar.class, new Intent(ERPMobile.context, AccionEditar.class));
		// The editor, opened with no third party, shows the same message as a toast.
		assertEquals(acciones.getString(R.string.seleccione_tercero_crear_accion), ShadowToast.getTextOfLatestToast());
		// It sends the user back to the list and finishes.
		siguiente(editar, Acciones.class);
		assertTrue(editar.isFinishing());
	}

	@Test
	public void eliminarUnaAccionLaQuitaDeLaLista() {
		int id = crearAccion("Llamada", null);
		Acciones acciones = listaDesdePrincipal();
		ExpandableListView lv = acciones.findViewById(R.id.lv_acciones_listaacciones);
		lv.expandGroup(0);
		// The long click at flat position 1 targets the single action under the expanded group.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		// The delete item asks for confirmation before deleting anything.
		acciones.onContextItemSelected(new RoboMenuItem(R.id.acciones_menu_context_eliminar));
		idle();
		// The confirmation is the most recently added fragment, and its OK performs the delete.
		List<Fragment> fragments = acciones.getSupportFragmentManager().getFragments();
		((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(R.id.pref_bt_ok).performClick();
		idle();

		// The row is gone from the database, and the list has no groups left.
		assertFalse(existe(id));
		assertEquals(0, listado(acciones).getGroupCount());
	}

	@Test
	public void elEnlaceCrmAbreLaAccion() {
		// Una acción que llegó del ERP (id positivo, sin cambios locales)
		TAccion importada = new TAccion();
		// A positive id, saved directly through DSAccion without the editor.
		importada.setAccion_(25);
		importada.setCliente(new DSCliente().loadCliente(CLIENTE));
		importada.setAsunto("Revisión anual");
		importada.getEmpleadoOrigen().setVendedor_(SesionPrueba.VENDEDOR);
		importada.getEmpleadoDestino().setVendedor_(SesionPrueba.VENDEDOR);
		ERPMobile.openDBWrite();
		assertTrue(new DSAccion().saveAccion(importada));

		// The link names the company and the action id.
		Intent enlace = new Intent(Intent.ACTION_VIEW, Uri.parse("erpmobile://ecm/CRM/" + SesionPrueba.BD + "/25"));
		FragmentActivity receptor = abrir(EcmIntentReceiver.class, enlace);
		// The receiver activity opens the action's card with KEY_ACCION taken from the link.
		Intent abre = siguiente(receptor, Accion.class);
		assertEquals(25, abre.getIntExtra("KEY_ACCION", 0));
		// The opened card shows the saved action's subject.
		assertEquals("Revisión anual", texto(abrir(Accion.class, abre), R.id.accion_tv_asunto));
	}
}

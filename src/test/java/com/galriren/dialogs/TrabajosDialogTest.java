/*
 * Tests TrabajosDialog, the job picker used to create a work order. The dialog is shown on a small
 * activity that records whatever the dialog returns through ERPMobileDialogInterface. Typing in
 * the search box filters the list by code or description. A click on a filtered row must return
 * the job shown there. An empty list hides the list and shows a no-data text.
 */
package com.galriren.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.SesionPrueba;
import com.galriren.clases.TTrabajoReparacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The repair-job picker a work order is created from: the search narrows the list by code or
 * description and the job picked is the one shown, not the one at that place in the whole list.
 */
@RunWith(RobolectricTestRunner.class)
public class TrabajosDialogTest {

	/** A screen that keeps the job the dialog hands back, as OrdenReparacionTrabajosFragment does. */
	public static class Pantalla extends AppCompatActivity implements ERPMobileDialogInterface {
		/**
		 * Starting values that no real result uses, so an untouched callback shows in the
		 * assertions.
		 */
		int iRequest = -1, iResult = -99;
		Intent data;

		@Override
		public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
			this.iRequest = RequestCode;
			this.iResult = ResultCode;
			this.data = data;
		}
	}

	private Pantalla pantalla;

	@Before
	public void abrir() {
		SesionPrueba.abrir();
		// The host screen must be set up before the dialog is shown on its fragment manager.
		pantalla = Robolectric.buildActivity(Pantalla.class).setup().get();
	}

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	private static TTrabajoReparacion trabajo(int codigo, String descripcion) {
		TTrabajoReparacion trabajo = new TTrabajoReparacion();
		trabajo.setTrabajo_(codigo);
		trabajo.setDescripcion(descripcion);
		return trabajo;
	}

	private Dialog mostrar(ArrayList<TTrabajoReparacion> trabajos) {
		// Request code 107 is echoed back to the host's callback unchanged.
		TrabajosDialog dialogo = TrabajosDialog.newInstance(107, "Orden de reparación", "Seleccione un trabajo.", trabajos);
		dialogo.show(pantalla.getSupportFragmentManager(), "Aviso dialogo");
		// show only queues the fragment transaction, so the looper runs before the dialog is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return dialogo.getDialog();
	}

	@Test
	public void laBusquedaFiltraYSeEligeElTrabajoMostrado() {
		ArrayList<TTrabajoReparacion> trabajos = new ArrayList<>();
		trabajos.add(trabajo(3, "Cambio de aceite"));
		trabajos.add(trabajo(5, "Revisión caldera"));
		trabajos.add(trabajo(8, "Limpieza quemador caldera"));
		Dialog dialog = mostrar(trabajos);
		ListView lista = dialog.findViewById(R.id.popup_listview);
		// All three jobs are listed before any search.
		assertEquals(3, lista.getAdapter().getCount());

		((EditText) dialog.findViewById(R.id.popup_et_dato)).setText("caldera");
		shadowOf(Looper.getMainLooper()).idle();
		// "caldera" matches the descriptions of jobs 5 and 8 but not job 3.
		assertEquals(2, lista.getAdapter().getCount());
		((EditText) dialog.findViewById(R.id.popup_et_dato)).setText("8");
		shadowOf(Looper.getMainLooper()).idle();
		// "8" matches only job 8, by its code.
		assertEquals(1, lista.getAdapter().getCount());

		// Position 0 of the filtered list is job 8. In the full list, position 0 is job 3, which a
		// wrong lookup would return.
		lista.performItemClick(null, 0, 0);
		assertEquals(107, pantalla.iRequest);
		assertEquals(Activity.RESULT_OK, pantalla.iResult);
		TTrabajoReparacion elegido = pantalla.data.getParcelableExtra("KEY_DATO");
		// The chosen job travels as a Parcelable under KEY_DATO.
		assertEquals(8, elegido.getTrabajo_());
	}

	@Test
	public void sinTrabajosSeDiceQueNoHay() {
		Dialog dialog = mostrar(new ArrayList<>());
		// With no jobs, the list is hidden instead of shown empty.
		assertEquals(View.GONE, dialog.findViewById(R.id.popup_listview).getVisibility());
		assertEquals("No hay trabajos a mostrar.", ((TextView) dialog.findViewById(R.id.popup_no_data)).getText().toString());
	}
}

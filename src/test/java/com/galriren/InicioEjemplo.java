/*
 * Starts the app's launcher activity under Robolectric against a licence server on loopback and
 * prints the visible widgets of its screen, plus those of the "Registro dispositivo" dialog when
 * it is showing. The server is started and its host and port are stored in configPrefs before the
 * activity is built, so the app already points at it when the launcher runs.
 */
package com.galriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.lanupdates.LanUpdates;
import com.galriren.utils.ExecutorsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.servidores.ServidorLicencias;

/**
 * The program's start, with Robolectric as its host (README): the licence-server stand-in on
 * loopback and the setting that points the app at it, then the launcher of the manifest (Login)
 * started as Android starts it, and what its screen shows printed.
 * Run: mvn -B test -Dtest=InicioEjemplo -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class InicioEjemplo {

	@Test
	public void iniciar() throws Exception {
		// The port stored below comes from getPuerto, not from the argument passed here.
		ServidorLicencias servidor = ServidorLicencias.arrancar(0);
		try {
			// commit writes synchronously, so both values are stored before the activity is built.
			ERPMobile.configPrefs.edit().putString(LanUpdates.KEY_HOST_LICENCIAS, servidor.getHost())
					.putString(LanUpdates.KEY_PORT_LICENCIAS, String.valueOf(servidor.getPuerto())).commit();

			Context context = ERPMobile.context;
			// The launcher is resolved from the manifest's launch intent, so the test follows
			// whichever activity the manifest declares.
			Intent lanzador = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			@SuppressWarnings("unchecked")
			Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
			// setup() takes the activity through create, start and resume with the launch intent.
			Activity pantalla = Robolectric.buildActivity(clase, lanzador).setup().get();
			((ExecutorsActivity) pantalla).getExecutorService().submit(() -> { }).get();
			// Once the empty task above has run, idle runs whatever is queued on the main looper,
			// so the screen printed next is complete.
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("== " + clase.getSimpleName() + ": " + pantalla.getTitle());
			imprimir(pantalla.getWindow().getDecorView());
			// The dialog may not exist or may be closed; it is printed only when it is showing.
			DialogFragment dialogo = (DialogFragment) pantalla.getFragmentManager().findFragmentByTag("Registro dispositivo");
			if (dialogo != null && dialogo.getDialog() != null && dialogo.getDialog().isShowing()) {
				System.out.println("== Diálogo abierto:");
				imprimir(dialogo.getDialog().getWindow().getDecorView());
			}
		} finally {
			// Stops the server even when starting or printing the screen throws.
			servidor.parar();
		}
	}

	/**
	 * Hidden views are skipped along with their whole subtree. Button and EditText are tested
	 * before TextView because both are TextViews.
	 */
	private static void imprimir(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof Spinner) {
			Object elegido = ((Spinner) v).getSelectedItem();
			System.out.println("  [lista] " + (elegido == null ? "(vacía)" : elegido));
		} else if (v instanceof EditText) {
			EditText et = (EditText) v;
			System.out.println("  [campo] " + (et.getHint() == null ? "" : et.getHint() + ": ") + et.getText());
		} else if (v instanceof Button) {
			System.out.println("  [botón] " + ((Button) v).getText());
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		// A Spinner is a ViewGroup, but its rows are not walked, because its selected item is
		// already printed.
		if (v instanceof ViewGroup && !(v instanceof Spinner)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) imprimir(g.getChildAt(i));
		}
	}
}

/*
 * A Robolectric test that opens ClienteMapaEdit with a starting position, zoom, name and address
 * in its intent. It taps the map to one side of the centre, saves, and then reads the result the
 * activity set before finishing. The session is opened inside the test and closed after it, and no
 * seed data is written.
 */
package com.galriren.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.galriren.SesionPrueba;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** ClienteMapaEdit as the map tab of the client card opens it (request 30): a tap moves the position that Save returns. */
@RunWith(RobolectricTestRunner.class)
public class ClienteMapaEditTest {

	@After
	public void cerrar() {
		SesionPrueba.cerrar();
	}

	@Test
	public void unToqueEnElMapaMueveLaPosicionQueSeDevuelve() {
		SesionPrueba.abrir();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClienteMapaEdit.class)
				.putExtra("latitud", 43.0).putExtra("longitud", -7.5).putExtra("zoom", 15f)
				.putExtra("nombre", "Ferretería Norte").putExtra("direccion", "Rúa Nova 1");
		ClienteMapaEdit mapa = Robolectric.buildActivity(ClienteMapaEdit.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// a tap to the right of the marker, east of the position
		MapView mapView = mapa.findViewById(R.id.cliente_mapa_editar_map);
		// The tap lands 120 pixels right of the view's centre on the same row, so only the
		// longitude should change. The returned latitude stays within 0.01 of 43.0, while the
		// longitude must rise above -7.5.
		float x = mapView.getWidth() / 2f + 120, y = mapView.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point, 50 ms apart, make a tap rather than a drag.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(mapa).clickMenuItem(R.id.mapa_editar_menu_guardar);

		ShadowActivity sombra = shadowOf(mapa);
		assertEquals(Activity.RESULT_OK, sombra.getResultCode());
		Intent resultado = sombra.getResultIntent();
		assertEquals(43.0, resultado.getDoubleExtra("latitud", 0), 0.01);
		assertTrue(resultado.getDoubleExtra("longitud", 0) > -7.5);
		// The zoom passed in comes back unchanged after the tap.
		assertEquals(15f, resultado.getFloatExtra("zoom", 0), 0);
		assertTrue(mapa.isFinishing());
	}
}

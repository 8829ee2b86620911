/*
 * Sends the ordered broadcast another app would use to ask whether the program is installed, and
 * checks that the manifest's receiver answers it. The broadcast starts with RESULT_CANCELED, and a
 * final receiver reads the code left after the manifest receiver has run.
 */
package com.galriren.ecm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galriren.clases.ERPMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app asks whether the program is installed with an ordered broadcast; the manifest's receiver answers it. */
@RunWith(RobolectricTestRunner.class)
public class EcmBroadcastReceiverTest {

	@Test
	public void unaDifusionOrdenadaRecibeRespuestaOk() {
		// An array, because the anonymous receiver can only write through a final reference.
		final int[] resultado = {Activity.RESULT_CANCELED};
		// The final receiver runs last, so it sees whatever result code the earlier receivers set.
		ERPMobile.context.sendOrderedBroadcast(new Intent("erpmobile.action.ECM"), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				resultado[0] = getResultCode();
			}
		}, null, Activity.RESULT_CANCELED, null, null);
		// Ordered delivery happens on the main looper and needs it to run.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a receiver that handles "erpmobile.action.ECM" could have changed the initial
		// RESULT_CANCELED to RESULT_OK.
		assertEquals(Activity.RESULT_OK, resultado[0]);
	}
}

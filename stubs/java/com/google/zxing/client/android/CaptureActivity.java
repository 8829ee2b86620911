// Stand-in for the barcode camera scanner that the first commit uses as an androidx Fragment under
// the zxing client's name (an in-house build that is not in the tree; the served zxing Android
// code is an Activity). The camera is a device and is not rebuilt: this plain fragment shows where
// the preview would be and hands a code given to it (handleDecode, called by whoever reads the
// code: a test, the preview of a run) on to its host screen's public codigoBarrasEncontrado(String),
// as the scanner does with a decoded code.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;

public class CaptureActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView visor = new TextView(inflater.getContext());
		visor.setGravity(Gravity.CENTER);
		visor.setMinHeight(200);
		visor.setText("Lector de códigos de barras");
		return visor;
	}

	/** Un código leído: pasa a la pantalla que contiene el lector. */
	public void handleDecode(String codigo) {
		Activity host = getActivity();
		if (host == null) return;
		try {
			host.getClass().getMethod("codigoBarrasEncontrado", String.class).invoke(host, codigo);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(host.getClass().getName() + " no recibe códigos de barras", e);
		}
	}
}

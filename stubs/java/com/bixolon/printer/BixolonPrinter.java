// Stand-in for the BixolonPrinter class of Bixolon's legacy Android SDK (Bluetooth mobile printers),
// which no registry serves. It drives no device: it keeps what it is sent in BixolonPrinter.sent,
// for a run or a test to read back, and answers on the caller's Handler the way ImpresionBixolonBT
// reads it (what 1 = state, arg1 0/1/2; what 4 = "device_name"; what 5 = "toast"; what 8 = print
// complete; what 10 = no connected device).
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BixolonPrinter {

	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_DEVICE_NAME = 4;
	private static final int MESSAGE_TOAST = 5;
	private static final int MESSAGE_PRINT_COMPLETE = 8;
	private static final int MESSAGE_NO_CONNECTED_DEVICE = 10;
	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/** One thing the printer was sent: a text run, a bitmap or a stored (NV) image. */
	public static class Printed {
		public final String text;
		public final int alignment, attribute, size;
		public final Bitmap bitmap;
		public final int width, nvImage;

		Printed(String text, int alignment, int attribute, int size, Bitmap bitmap, int width, int nvImage) {
			this.text = text;
			this.alignment = alignment;
			this.attribute = attribute;
			this.size = size;
			this.bitmap = bitmap;
			this.width = width;
			this.nvImage = nvImage;
		}
	}

	/** What the printer printed, in order (one printer: shared by every instance). */
	public static final List<Printed> sent = new CopyOnWriteArrayList<>();
	/** The printer's non-volatile image memory: key code to image file. */
	private static final Map<Integer, String> nvImages = new TreeMap<>();
	private static boolean log;

	private final Handler handler;
	private String address;
	private boolean connected;
	private int singleByteFont;

	public BixolonPrinter(Context context, Handler handler, Looper looper) {
		this.handler = handler;
	}

	public static void printLog(boolean on) {
		log = on;
	}

	/** The text of every text run sent, in order. */
	public static String sentText() {
		StringBuilder sb = new StringBuilder();
		for (Printed p : sent) {
			if (p.text != null) sb.append(p.text);
		}
		return sb.toString();
	}

	public static void clearSent() {
		sent.clear();
	}

	/**
	 * Succeeds for any well-formed address with no Bluetooth link or device at all, unlike the
	 * real SDK, which opens a Bluetooth connection to the printer.
	 */
	public void connect(String address) {
		post(MESSAGE_STATE_CHANGE, STATE_CONNECTING, null, null);
		if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			connected = false;
			post(MESSAGE_TOAST, 0, "toast", "Unable to connect device");
			post(MESSAGE_STATE_CHANGE, STATE_NONE, null, null);
			return;
		}
		this.address = address;
		connected = true;
		post(MESSAGE_DEVICE_NAME, 0, "device_name", deviceName(address));
		post(MESSAGE_STATE_CHANGE, STATE_CONNECTED, null, null);
	}

	public void initialize() {
		singleByteFont = 0;
	}

	public void setSingleByteFont(int font) {
		singleByteFont = font;
	}

	public void disconnect() {
		if (connected) {
			connected = false;
			post(MESSAGE_STATE_CHANGE, STATE_NONE, null, null);
		}
	}

	public void defineNvImage(String path, int option, int level, int keyCode) {
		if (!checkConnected()) return;
		synchronized (nvImages) {
			nvImages.put(keyCode, path);
		}
	}

	public int[] getDefinedNvImageKeyCodes() {
		synchronized (nvImages) {
			int[] keys = new int[nvImages.size()];
			int i = 0;
			for (Integer k : nvImages.keySet()) keys[i++] = k;
			return keys;
		}
	}

	public void printNvImage(int keyCode, boolean getResponse) {
		if (!checkConnected()) return;
		String path;
		synchronized (nvImages) {
			path = nvImages.get(keyCode);
		}
		if (path != null) {
			sent.add(new Printed(null, 0, 0, 0, BitmapFactory.decodeFile(path), 0, keyCode));
			done(getResponse);
		}
	}

	/**
	 * Level, dither and compress are ignored here; the bitmap is only recorded, where the real SDK
	 * converts it to printer dots.
	 */
	public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean dither, boolean compress, boolean getResponse) {
		if (!checkConnected()) return;
		sent.add(new Printed(null, alignment, 0, 0, bitmap, width, -1));
		done(getResponse);
	}

	public void printDotMatrixText(String text, int alignment, int attribute, int size, boolean getResponse) {
		if (!checkConnected()) return;
		sent.add(new Printed(text, alignment, attribute, size, null, 0, -1));
		if (log) Log.d("BixolonPrinter", "font " + singleByteFont + " align " + alignment + ": " + text);
		done(getResponse);
	}

	private boolean checkConnected() {
		if (!connected) post(MESSAGE_NO_CONNECTED_DEVICE, 0, null, null);
		return connected;
	}

	private void done(boolean getResponse) {
		if (getResponse) post(MESSAGE_PRINT_COMPLETE, 0, null, null);
	}

	private static String deviceName(String address) {
		try {
			String name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getName();
			if (name != null) return name;
		} catch (RuntimeException e) {
			// no adapter or no permission: the address names the device
		}
		return address;
	}

	private void post(int what, int arg1, String key, String value) {
		if (handler == null) return;
		Message msg = handler.obtainMessage(what, arg1, 0);
		if (key != null) {
			Bundle data = new Bundle();
			data.putString(key, value);
			msg.setData(data);
		}
		msg.sendToTarget();
	}
}

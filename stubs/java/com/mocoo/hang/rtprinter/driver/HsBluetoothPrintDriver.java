// Stand-in for HsBluetoothPrintDriver of the Rongta Bluetooth printer SDK, which no registry
// serves. It drives no device: once connected it keeps what it is sent in
// HsBluetoothPrintDriver.sent (text with the alignment, enlargement and line spacing set before
// it, line feeds, bitmaps, raw bytes) for a run or a test to read back, and tells the caller's
// Handler its state the way ImpresionBTDefecto reads it: a Bundle with "flag" 32 and "state"
// 16 (not connected), 17 (connected) or 34 (device name known); "flag" 33 when a connection fails.
package com.mocoo.hang.rtprinter.driver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HsBluetoothPrintDriver {

	private static final int FLAG_STATE_CHANGE = 32;
	private static final int FLAG_FAIL_CONNECT = 33;
	private static final int STATE_NONE = 16;
	private static final int STATE_CONNECTED = 17;
	private static final int STATE_DEVICE_NAME = 34;

	/** One thing the printer was sent: text (line feeds included), a bitmap or raw bytes. */
	public static class Printed {
		public final String text;
		public final byte alignment, fontEnlarge, lineSpacing;
		public final Bitmap bitmap;
		public final byte[] data;

		Printed(String text, byte alignment, byte fontEnlarge, byte lineSpacing, Bitmap bitmap, byte[] data) {
			this.text = text;
			this.alignment = alignment;
			this.fontEnlarge = fontEnlarge;
			this.lineSpacing = lineSpacing;
			this.bitmap = bitmap;
			this.data = data;
		}
	}

	/** What the printer printed, in order. */
	public static final List<Printed> sent = new CopyOnWriteArrayList<>();

	private static HsBluetoothPrintDriver instance;

	private Handler handler;
	private boolean started, connected;
	private byte alignment, fontEnlarge, lineSpacing;

	private HsBluetoothPrintDriver() {
	}

	public static synchronized HsBluetoothPrintDriver getInstance() {
		if (instance == null) instance = new HsBluetoothPrintDriver();
		return instance;
	}

	/** The text of everything printed, in order. */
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

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		started = true;
	}

	public void connect(BluetoothDevice device) {
		if (!started || device == null || !BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
			connected = false;
			post(FLAG_FAIL_CONNECT, 0);
			return;
		}
		connected = true;
		alignment = fontEnlarge = lineSpacing = 0;
		post(FLAG_STATE_CHANGE, STATE_CONNECTED);
		post(FLAG_STATE_CHANGE, STATE_DEVICE_NAME);
	}

	public void stop() {
		started = false;
		if (connected) {
			connected = false;
			post(FLAG_STATE_CHANGE, STATE_NONE);
		}
	}

	public void SetAlignMode(byte mode) {
		alignment = mode;
	}

	public void SetFontEnlarge(byte enlarge) {
		fontEnlarge = enlarge;
	}

	public void SetLineSpacing(byte spacing) {
		lineSpacing = spacing;
	}

	public void printByteData(byte[] data) {
		add(new String(data, StandardCharsets.ISO_8859_1), null, null);
	}

	public void LF() {
		add("\n", null, null);
	}

	public void printImage(Bitmap bitmap) {
		add(null, bitmap, null);
	}

	public void BT_Write(byte[] data) {
		add(null, null, data.clone());
	}

	private void add(String text, Bitmap bitmap, byte[] data) {
		if (connected) sent.add(new Printed(text, alignment, fontEnlarge, lineSpacing, bitmap, data));
	}

	private void post(int flag, int state) {
		if (handler == null) return;
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("flag", flag);
		data.putInt("state", state);
		msg.setData(data);
		msg.sendToTarget();
	}
}

// Stand-in for the POSPrinter of Bixolon's Android JavaPOS (UnifiedPOS) library, which no
// registry serves. It drives no device: open looks the logical name up in the entries that
// com.fenvilia.config.editor.BXLConfigLoader saved, claim takes the Bluetooth printer at that
// entry's address, and what is printed once the device is enabled is kept in POSPrinter.sent, with
// the UnifiedPOS escape sequences (ESC|N, ESC|cA, ESC|bC, ESC|2vC, ESC|#B ...) turned into the
// alignment, attributes and scale of each text run, for a run or a test to read back.
package jpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvilia.config.editor.BXLConfigLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.config.JposEntry;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

public class POSPrinter {

	/**
	 * One thing the printer was sent: a text run with the escape sequences ahead of it applied
	 * (alignment as a POSPrinterConst.PTR_BM_* value), or a bitmap.
	 */
	public static class Printed {
		public final int station;
		public final String text;
		public final int alignment, font, heightScale, widthScale;
		public final boolean bold, underline, reverse;
		public final Bitmap bitmap;
		public final int width;

		Printed(int station, String text, Format f, Bitmap bitmap, int width) {
			this.station = station;
			this.text = text;
			this.alignment = f.alignment;
			this.font = f.font;
			this.heightScale = f.heightScale;
			this.widthScale = f.widthScale;
			this.bold = f.bold;
			this.underline = f.underline;
			this.reverse = f.reverse;
			this.bitmap = bitmap;
			this.width = width;
		}
	}

	private static class Format {
		int alignment = POSPrinterConst.PTR_BM_LEFT, font = 1, heightScale = 1, widthScale = 1;
		boolean bold, underline, reverse;
	}

	/** What the printer printed, in order (one printer: shared by every instance). */
	public static final List<Printed> sent = new CopyOnWriteArrayList<>();

	private final Context context;
	private final List<OutputCompleteListener> outputCompleteListeners = new CopyOnWriteArrayList<>();
	private final Map<Integer, String> bitmaps = new HashMap<>();
	private BXLConfigLoader.Entry entry;
	private boolean claimed, enabled, asyncMode;

	public POSPrinter(Context context) {
		this.context = context;
	}

	/** The text of every text run printed, in order. */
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

	// The stand-in device has no status, error or direct-IO events to send: these listeners are
	// taken and never called. A print that fails throws JposException.
	public void addStatusUpdateListener(StatusUpdateListener l) {
	}

	public void addErrorListener(ErrorListener l) {
	}

	public void addOutputCompleteListener(OutputCompleteListener l) {
		outputCompleteListeners.add(l);
	}

	public void addDirectIOListener(DirectIOListener l) {
	}

	public void open(String logicalName) throws JposException {
		if (entry != null) throw new JposException("The device is already open");
		BXLConfigLoader loader = new BXLConfigLoader(context);
		try {
			loader.openFile();
		} catch (Exception e) {
			throw new JposException("No JavaPOS configuration: " + e.getMessage());
		}
		for (JposEntry e : loader.getEntries()) {
			if (e.getLogicalName().equals(logicalName)) {
				entry = (BXLConfigLoader.Entry) e;
				return;
			}
		}
		throw new JposException("Logical name not in the configuration: " + logicalName);
	}

	/**
	 * The timeout is ignored and no connection is made; only the form of the entry's address is
	 * checked.
	 */
	public void claim(int timeout) throws JposException {
		if (entry == null) throw new JposException("The device is not open");
		if (!BluetoothAdapter.checkBluetoothAddress(entry.address)) {
			throw new JposException("Cannot reach the printer at " + entry.address);
		}
		claimed = true;
	}

	public boolean getClaimed() throws JposException {
		return claimed;
	}

	public void setDeviceEnabled(boolean enabled) throws JposException {
		if (!claimed) throw new JposException("The device is not claimed");
		this.enabled = enabled;
	}

	public boolean getDeviceEnabled() throws JposException {
		return enabled;
	}

	public void setAsyncMode(boolean asyncMode) throws JposException {
		if (entry == null) throw new JposException("The device is not open");
		this.asyncMode = asyncMode;
	}

	public void release() throws JposException {
		if (!claimed) throw new JposException("The device is not claimed");
		enabled = false;
		claimed = false;
	}

	public void close() throws JposException {
		if (entry == null) throw new JposException("The device is not open");
		enabled = false;
		claimed = false;
		entry = null;
	}

	/**
	 * Only the file name is kept; station, width and alignment are ignored. An ESC|#B then prints
	 * the bitmap with width 0 and the alignment its text run has reached, where the library uses
	 * what was set for that number.
	 */
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
		checkEnabled();
		bitmaps.put(bitmapNumber, fileName);
	}

	public void printBitmap(int station, Bitmap bitmap, int width, int alignment) throws JposException {
		checkEnabled();
		Format f = new Format();
		f.alignment = alignment;
		sent.add(new Printed(station, null, f, bitmap, width));
		outputComplete();
	}

	/** Prints data, applying each escape sequence (ESC '|' ... upper-case letter) it holds. */
	public void printNormal(int station, String data) throws JposException {
		checkEnabled();
		Format f = new Format();
		StringBuilder text = new StringBuilder();
		int i = 0;
		while (i < data.length()) {
			if (data.startsWith("\u001B|", i)) {
				int j = i + 2;
				while (j < data.length() && !Character.isUpperCase(data.charAt(j))) j++;
				if (j == data.length()) throw new JposException("Unterminated escape sequence");
				String seq = data.substring(i + 2, j + 1);
				if (seq.endsWith("B")) {
					flush(station, text, f);
					String fileName = bitmaps.get(number(seq));
					if (fileName == null) throw new JposException("Bitmap not set: " + seq);
					sent.add(new Printed(station, null, f, BitmapFactory.decodeFile(fileName), 0));
				} else {
					apply(f, seq);
				}
				i = j + 1;
			} else {
				text.append(data.charAt(i++));
			}
		}
		flush(station, text, f);
		outputComplete();
	}

	private static void flush(int station, StringBuilder text, Format f) {
		if (text.length() > 0) {
			sent.add(new Printed(station, text.toString(), f, null, 0));
			text.setLength(0);
		}
	}

	private static void apply(Format f, String seq) throws JposException {
		if (seq.equals("N")) {
			Format n = new Format();
			f.font = n.font;
			f.heightScale = n.heightScale;
			f.widthScale = n.widthScale;
			f.bold = f.underline = f.reverse = false;
		} else if (seq.equals("lA")) f.alignment = POSPrinterConst.PTR_BM_LEFT;
		else if (seq.equals("cA")) f.alignment = POSPrinterConst.PTR_BM_CENTER;
		else if (seq.equals("rA")) f.alignment = POSPrinterConst.PTR_BM_RIGHT;
		else if (seq.equals("bC")) f.bold = true;
		else if (seq.equals("uC")) f.underline = true;
		else if (seq.equals("rvC")) f.reverse = true;
		else if (seq.endsWith("fT")) f.font = number(seq);
		else if (seq.endsWith("vC")) f.heightScale = number(seq);
		else if (seq.endsWith("hC")) f.widthScale = number(seq);
		else throw new JposException("Unknown escape sequence: " + seq);
	}

	private static int number(String seq) throws JposException {
		int j = 0;
		while (j < seq.length() && Character.isDigit(seq.charAt(j))) j++;
		if (j == 0) throw new JposException("Escape sequence without a number: " + seq);
		return Integer.parseInt(seq.substring(0, j));
	}

	private void checkEnabled() throws JposException {
		if (!enabled) throw new JposException("The device is not enabled");
	}

	/**
	 * Listeners run at once on the calling thread, inside the print call; JavaPOS sends
	 * OutputCompleteEvent later on its event thread, after the asynchronous output is done.
	 */
	private void outputComplete() {
		if (!asyncMode) return;
		for (OutputCompleteListener l : outputCompleteListeners) {
			l.outputCompleteOccurred(new OutputCompleteEvent(this));
		}
	}
}

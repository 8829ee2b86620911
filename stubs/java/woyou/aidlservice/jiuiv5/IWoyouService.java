// Stand-in for the IWoyouService AIDL interface of the Sunmi built-in printer service
// (woyou.aidlservice.jiuiv5), which no registry serves. A device is not rebuilt: Stub is the
// service's binder, which keeps what it is sent in IWoyouService.Stub.sent (text with the
// alignment and font size set before it, line feeds, bitmaps, raw bytes) for a run or a test to
// read back, and answers each call through the ICallback with onRunResult(true). A test hands a
// Stub to the app's bindService (e.g. Robolectric's ShadowApplication
// setComponentNameAndServiceForBindServiceForIntent); asInterface gives the app the same object.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IWoyouService extends IInterface {

	void setFontSize(float fontSize, ICallback callback) throws RemoteException;

	void setAlignment(int alignment, ICallback callback) throws RemoteException;

	void printText(String text, ICallback callback) throws RemoteException;

	void lineWrap(int lines, ICallback callback) throws RemoteException;

	void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

	void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

	/**
	 * Unlike a generated AIDL Stub, this has no onTransact, so calls sent through a remote proxy
	 * go unanswered.
	 */
	class Stub extends Binder implements IWoyouService {

		private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

		/** One thing the printer was sent: text (line feeds included), a bitmap or raw bytes. */
		public static class Printed {
			public final String text;
			public final int alignment;
			public final float fontSize;
			public final Bitmap bitmap;
			public final byte[] data;

			Printed(String text, int alignment, float fontSize, Bitmap bitmap, byte[] data) {
				this.text = text;
				this.alignment = alignment;
				this.fontSize = fontSize;
				this.bitmap = bitmap;
				this.data = data;
			}
		}

		/** What the printer printed, in order (one printer: shared by every binder). */
		public static final List<Printed> sent = new CopyOnWriteArrayList<>();

		private int alignment;
		private float fontSize = 24;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A binder with no local IWoyouService gives null here, whereas a generated AIDL
		 * asInterface wraps it in a proxy.
		 */
		public static IWoyouService asInterface(IBinder binder) {
			if (binder == null) return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IWoyouService ? (IWoyouService) local : null;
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

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public void setFontSize(float fontSize, ICallback callback) throws RemoteException {
			this.fontSize = fontSize;
			done(callback);
		}

		@Override
		public void setAlignment(int alignment, ICallback callback) throws RemoteException {
			if (alignment < 0 || alignment > 2) {
				if (callback != null) callback.onRaiseException(-1, "alignment " + alignment);
				return;
			}
			this.alignment = alignment;
			done(callback);
		}

		@Override
		public void printText(String text, ICallback callback) throws RemoteException {
			sent.add(new Printed(text, alignment, fontSize, null, null));
			done(callback);
		}

		@Override
		public void lineWrap(int lines, ICallback callback) throws RemoteException {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lines; i++) sb.append('\n');
			sent.add(new Printed(sb.toString(), alignment, fontSize, null, null));
			done(callback);
		}

		@Override
		public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
			sent.add(new Printed(null, alignment, fontSize, bitmap, null));
			done(callback);
		}

		@Override
		public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
			sent.add(new Printed(null, alignment, fontSize, null, data.clone()));
			done(callback);
		}

		private static void done(ICallback callback) throws RemoteException {
			if (callback != null) callback.onRunResult(true);
		}
	}
}

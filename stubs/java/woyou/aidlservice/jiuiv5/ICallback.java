// Stand-in for the ICallback AIDL interface of the Sunmi built-in printer service
// (woyou.aidlservice.jiuiv5), which no registry serves: the callback through which the service
// reports the result of each call. The app implements Stub; IWoyouService.Stub calls it in-process.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {

	void onRunResult(boolean success) throws RemoteException;

	void onReturnString(String result) throws RemoteException;

	void onRaiseException(int code, String msg) throws RemoteException;

	/**
	 * Unlike a generated AIDL Stub, this one attaches no interface descriptor.
	 */
	abstract class Stub extends Binder implements ICallback {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}

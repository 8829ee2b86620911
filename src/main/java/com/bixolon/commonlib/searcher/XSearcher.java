/*
 * Base class for device searchers that holds the Android context, the result callback and a name
 * filter. Its default methods either do nothing or report "Not supported API." through
 * errorOccurred and return null or false. Subclasses override the operations their transport
 * supports.
 */
package com.bixolon.commonlib.searcher;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

public class XSearcher {
	protected Context context;
	protected final SearcherCallback searcherCallback;

	protected String[] filter;

	/**
	 * Searchers report each found device together with whether access is already granted, report
	 * the end of a search with a command code, and report errors as text.
	 */
	public interface SearcherCallback {
		public void errorOccurred(String errorMessage);

		public void searchedDevice(Object device, boolean isPermitted);

		public void searchComplete(int command);
	}

	public XSearcher(Context context, SearcherCallback searcherCallback) {
		this.context = context;
		this.searcherCallback = searcherCallback;
	}

	protected void init() {
		filter = null;
	}

	public void setFilter(String[] filters) {
		filter = filters;
	}

	public String[] getFilter() {
		return filter;
	}

	/**
	 * The default accepts every name; subclasses narrow it using the filter array.
	 */
	public boolean isFilterJam(String deviceNames) {
		return true;
	}

	public void discover(int command) {
	}

	public void cancelDiscover() {
	}

	/**
	 * Unsupported operations report an error through the callback instead of throwing, then return
	 * null or false.
	 */
	public Object[] getScanDevices() {
		searcherCallback.errorOccurred("Not supported API.");
		return null;
	}

	public BluetoothDevice[] getPairedDevices() {
		searcherCallback.errorOccurred("Not supported API.");
		return null;
	}

	public void requestBluetoothPairing(BluetoothDevice device) {
		searcherCallback.errorOccurred("Not supported API.");
	}

	public boolean hasUsbPermission(UsbDevice device) {
		searcherCallback.errorOccurred("Not supported API.");
		return false;
	}

	public void requestUsbPermission(UsbDevice device) {
		searcherCallback.errorOccurred("Not supported API.");
	}

	private final String TAG = XSearcher.class.getSimpleName();
}

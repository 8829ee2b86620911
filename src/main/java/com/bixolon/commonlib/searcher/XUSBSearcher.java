/*
 * Lists attached USB devices through UsbManager, keeps those whose vendor and product IDs pass the
 * filter, reports each through searchedDevice with its current permission, then signals
 * completion. init registers a broadcast receiver for permission replies and installs a default
 * filter. requestUsbPermission sends a broadcast-backed PendingIntent, and the receiver forwards
 * the reply as another searchedDevice call. The devices set holds the latest discovery's results
 * for getScanDevices.
 */
package com.bixolon.commonlib.searcher;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class XUSBSearcher extends XSearcher {
	/**
	 * The same action string goes into the IntentFilter and the permission PendingIntent, so the
	 * receiver only sees replies if both stay equal.
	 */
	private final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private UsbManager usbManager;
	/**
	 * Holds the latest discover results; as a set it keeps one device from being reported twice in
	 * a scan.
	 */
	private HashSet<UsbDevice> devices;

	public XUSBSearcher(Context context, SearcherCallback searcherCallback) {
		super(context, searcherCallback);
		init();
	}

	@Override
	public void init() {
		super.init();

		// When this is null, no receiver is registered and later operations report an error
		// through isUsbSupport.
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			filter.addAction(ACTION_USB_PERMISSION);
			context.registerReceiver(broadcastReceiver, filter);
		}

		devices = new HashSet<>();

		// Both default entries name only a vendor, so any product from either vendor passes.
		String[] filters = {"VID_1504", "VID_0D8F"};
		setFilter(filters);
	}

	/**
	 * Expects names shaped "VID_xxxx&PID_xxxx". A one-part filter entry matches the VID or PID
	 * half, and a two-part entry must match both. For example, "VID_0A1B&PID_0002" with filter
	 * {"VID_0A1B"} gives filterInfo length 1, which starts with VID and equals deviceVID, so the
	 * result is true. A null or empty filter passes everything, and a name without exactly one '&'
	 * never passes.
	 */
	@Override
	public boolean isFilterJam(String deviceNames) {
		String[] filters = getFilter();
		
		if(filters == null || filters.length == 0)
			return true;

		String[] dividedDeviceNames = deviceNames.split("&");
		if (dividedDeviceNames.length == 2) {
			String deviceVID = dividedDeviceNames[0];
			String devicePID = dividedDeviceNames[1];

			for (String filter : filters) {
				String[] filterInfo = filter.split("&");
				if (filterInfo.length == 1) {
					if (filterInfo[0].startsWith("VID") && filterInfo[0].equals(deviceVID)) {
						return true;
					}

					if (filterInfo[0].startsWith("PID") && filterInfo[0].equals(devicePID)) {
						return true;
					}
				} else if (filterInfo.length == 2) {
					if (filterInfo[0].startsWith("VID") && filterInfo[0].equals(deviceVID) &&
							filterInfo[1].startsWith("PID") && filterInfo[1].equals(devicePID)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public void discover(int command) {
		if (!isUsbSupport()) {
			return;
		}

		// Cleared first so that devices found earlier are reported again by this scan.
		devices.clear();

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		for (final UsbDevice device : deviceList.values()) {
			// %04X gives zero-padded uppercase hex, e.g. vendorId 0x0A1B and productId 2 become
			// "VID_0A1B&PID_0002", the form isFilterJam splits.
			String deviceNames = String.format(Locale.getDefault(), "VID_%04X&PID_%04X", device.getVendorId(), device.getProductId());
			if (isFilterJam(deviceNames)) {
				if (devices.add(device)) {
					boolean isPermitted = usbManager.hasPermission(device);
					searcherCallback.searchedDevice(device, isPermitted);
				}
			}

		}

		// The scan runs synchronously, so completion is reported at once through cancelDiscover
		// with code 4.
		cancelDiscover();
	}

	@Override
	public void cancelDiscover() {
		if (!isUsbSupport()) {
			return;
		}

		searcherCallback.searchComplete(4);
	}

	@Override
	public Object[] getScanDevices() {
		return devices.toArray(new UsbDevice[0]);
	}

	@Override
	public boolean hasUsbPermission(UsbDevice device) {
		if (!isUsbSupport()) {
			return false;
		}

		return usbManager.hasPermission(device);
	}

	@Override
	public void requestUsbPermission(UsbDevice device) {
		if (!isUsbSupport()) {
			return;
		}

		int flags = 0;
		// Android 12 (S) and later require a mutability flag on PendingIntents. It must be mutable
		// so the system can add the device extra to the result.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			flags |= PendingIntent.FLAG_MUTABLE;
		}

		Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
		// Limits the permission broadcast to this app's own package.
		permissionIntent.setPackage(context.getPackageName());
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, permissionIntent, flags);
		// A device that already has permission gets no request, so no reply broadcast or callback
		// follows.
		if (!usbManager.hasPermission(device)) {
			usbManager.requestPermission(device, mPermissionIntent);
		}
	}

	protected boolean isUsbSupport() {
		if (usbManager == null)
			searcherCallback.errorOccurred("Not supported API.(UsbManager is null)");

		return usbManager != null;
	}

	private final String TAG = XUSBSearcher.class.getSimpleName();

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (action.equals(ACTION_USB_PERMISSION)) {
				// The permission is re-read through hasUsbPermission and the device is reported
				// again through searchedDevice, now with the updated flag.
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (usbDevice != null) {
					boolean isPermitted = hasUsbPermission(usbDevice);
					searcherCallback.searchedDevice(usbDevice, isPermitted);
				}
			}
		}
	};
}

/*
 * Finds classic Bluetooth devices through the adapter's discovery broadcasts. It keeps devices
 * that have a name and an address starting with a filter prefix, stores them in a map keyed by
 * address, and reports each new one to the callback. discover() clears the map, registers the
 * receiver, starts discovery and posts a timeout that calls cancelDiscover(). cancelDiscover()
 * stops discovery, unregisters the receiver and reports completion with code 0. Every public
 * operation first passes isBluetoothSupport(), which checks permissions, adapter presence and
 * enabled state in that order, and bonded devices are listed through the same prefix filter.
 */
package com.bixolon.commonlib.searcher;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.bixolon.commonlib.log.LogService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class XBluetoothSearcher extends XSearcher {

    private final String                TAG = "XBluetoothSearcher";
    protected BluetoothManager          bluetoothManager;
    protected BluetoothAdapter          bluetoothAdapter;
    /**
     * Keyed by MAC address string and shared with the LE subclass; it is filled from callbacks and
     * cleared at the start of each discover().
     */
    protected HashMap<String, BluetoothDevice> devices;
    private Handler                     discoverHandler;
    /**
     * Tracks registration so the receiver is never registered twice and unregistering is attempted
     * only after a registration.
     */
    private boolean                     receiverRegistered;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Devices with no name or address, addresses already in the map, and addresses outside
            // the prefix filter are all dropped.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (device != null) {
                    String name = device.getName();
                    String addr = device.getAddress();
                    if(name == null || name.isEmpty()) {
                        return;
                    }

                    if(addr == null || addr.isEmpty()) {
                        return;
                    }

                    if (!devices.containsKey(addr)) {
                        if (isFilterJam(addr)) {
                            devices.put(addr, device);
                            searcherCallback.searchedDevice(device, true);
                        }
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            }
        }
    };

    public XBluetoothSearcher(Context context, SearcherCallback callback) {
        super(context, callback);
        init();
    }
    //-----------------------------------------------------------------------------------------------
    //Implement protected methods override
    //-----------------------------------------------------------------------------------------------
    @Override
    protected void init() {
        super.init();

        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is missing; either source can
        // still yield null, which isBluetoothSupport() then reports.
        bluetoothAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();

        devices = new HashMap<>();

        // Only addresses starting with one of these prefixes pass isFilterJam(), and the LE
        // subclass inherits this list through init().
        String [] filter = {"74:F0:7D", "40:19:20"};
        setFilter(filter);
    }

    /**
     * A missing or empty filter accepts everything. Otherwise this is a case-sensitive prefix
     * match, so "74:F0:7D:01:02:03" passes and "74:f0:7d:01:02:03" does not. macAddr must be
     * non-null.
     */
    @Override
    public boolean isFilterJam(String macAddr) {
        String[] prefixArrays = getFilter();
        if (prefixArrays == null || prefixArrays.length == 0) {
            return true;
        }

        for(String prefix : prefixArrays) {
            if (macAddr.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------------------------
    //Implement public methods override
    //-----------------------------------------------------------------------------------------------
    @Override
    public void discover(int milliseconds) {
        if (!isBluetoothSupport()) {
            return;
        }

        //If we're already discovering, report an error
        if (bluetoothAdapter.isDiscovering()) {
            searcherCallback.errorOccurred("Already searching for devices.");
            return;
        }
        devices.clear();

        //Register for broadcasts when a device is found
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // The receiver is registered by discover() when not already registered and unregistered in
        // cancelDiscover().
        if (!receiverRegistered) {
            context.registerReceiver(broadcastReceiver, filter);
            receiverRegistered = true;
        }

        bluetoothAdapter.startDiscovery();

        // Clearing the previous timeout means only the latest discover() schedules a stop, so an
        // older timer cannot cut a newer search short.
        if (discoverHandler != null) {
            discoverHandler.removeCallbacksAndMessages(null);
        }
        // The Handler binds to the calling thread's Looper, so discover() needs a thread that has
        // one, and cancelDiscover() later runs on it.
        discoverHandler = new Handler();
        discoverHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelDiscover();
            }
        }, milliseconds);
    }

    @Override
    public void cancelDiscover() {
        if (!isBluetoothSupport()) {
            return;
        }

        // Exceptions from stopping discovery or unregistering are logged and swallowed, so
        // completion is still reported afterwards.
        try {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (receiverRegistered) {
                // The flag is cleared before unregistering, so even if unregister throws, a later
                // discover() will register the receiver again.
                receiverRegistered = false;
                context.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            LogService.LogE(2, TAG, "stopScan : " + e.toString());
        }
        // Reported on every call that passes the support checks, even when no discovery was
        // running.
        searcherCallback.searchComplete(0);
    }

    @Override
    public Object [] getScanDevices() {
        // Returns a new array of the map's values, in HashMap order rather than the order devices
        // were found.
        return devices.values().toArray(new BluetoothDevice[0]);
    }

    @Override
    public BluetoothDevice[] getPairedDevices() {
        // Returns null, not an empty array, both when Bluetooth is unavailable and when no bonded
        // device passes the prefix filter.
        if (!isBluetoothSupport()) {
            return null;
        }
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        List<BluetoothDevice> devices = new ArrayList<>();
        for (BluetoothDevice d : bondedDevices) {
            if (isFilterJam(d.getAddress())) {
                devices.add(d);
            }
        }

        return (devices.size() > 0) ? devices.toArray(new BluetoothDevice[0]) : null;
    }

    @Override
    public void requestBluetoothPairing(BluetoothDevice device) {
        // Stopping discovery first also unregisters the receiver and reports searchComplete(0) to
        // the callback before bonding starts.
        cancelDiscover();

        //종료후 페어링 요청
        if (isFilterJam(device.getAddress())) {
            try {
                // createBond is looked up and invoked by reflection. A failure is only printed, so
                // the caller gets no signal that bonding did not start.
                Method connMethod = device.getClass().getMethod("createBond");
                connMethod.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks each listed permission in order and stops at the first one missing. Below API 23 no
     * runtime check runs and the result is always true.
     */
    protected boolean checkPermission() {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.BLUETOOTH);
        permissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        for (String perm : permissionList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    searcherCallback.errorOccurred("Has not bluetooth permission.");
                    return false;
                }
            }
        }
        return true;
    }

    //-----------------------------------------------------------------------------------------------
    //Implement protected methods
    //-----------------------------------------------------------------------------------------------
    protected boolean isBluetoothSupport() {
        if (!checkPermission()) {
            return false;
        }

        //Check if bluetooth is available
        if (bluetoothAdapter == null) {
            searcherCallback.errorOccurred("Bluetooth is not available.");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            searcherCallback.errorOccurred("Bluetooth is not enabled.");
            return false;
        }
        return true;
    }
}

/*
 * Runs a Bluetooth LE scan for a set time and passes each newly seen device to the searcher
 * callback if it has a name, an address and an accepted address prefix. It reuses the parent's
 * adapter, device map and prefix filter. discover() starts the scan and posts a delayed stop, and
 * cancelDiscover() stops it and reports completion with code 1. isScanning blocks overlapping
 * scans, and scanGeneration lets the timeout from an earlier scan be ignored.
 */
package com.bixolon.commonlib.searcher;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XBluetoothLESearcher extends XBluetoothSearcher {

    private final String            TAG = "XBluetoothLESearcher";

    /**
     * This field has no initializer, so the value set when the base constructor's init() call
     * dispatches to this class's init() is not reset after super() returns.
     */
    private BluetoothLeScanner      bluetoothLeScanner;
    private final ScanCallback      scanCallback;
    private boolean                 isScanning;
    /**
     * Incremented on every discover(); a posted timeout stops the scan only if no newer discover()
     * has run since it was posted.
     */
    private int                     scanGeneration;

    public XBluetoothLESearcher(Context context, SearcherCallback callback) {
        super(context, callback);

        // Single and batch results both go through addScanResult, so the same name, address,
        // duplicate and prefix checks apply to every result.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                addScanResult(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                for (ScanResult sr : results) {
                    addScanResult(sr);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);

            }

            public void addScanResult(ScanResult result) {
                BluetoothDevice device = result.getDevice();
                if (device == null) {
                    return;
                }

                String name = device.getName();
                String addr = device.getAddress();
                if (name == null || name.isEmpty()) {
                    return;
                }

                if (addr == null || addr.isEmpty()) {
                    return;
                }

                // The map is keyed by address and cleared at the start of each discover(), so a
                // device that keeps advertising is reported once per run.
                if (!devices.containsKey(addr)) {
                    if (isFilterJam(addr)) {
                        devices.put(addr, device);
                        searcherCallback.searchedDevice(device, true);
                    }
                }
            }
        };

        // init() has already run once from the base constructor, which dispatches to this
        // override. Calling it again resets isScanning, rebuilds the parent's device map and
        // filter, and fetches the scanner again.
        init();
    }

    //-----------------------------------------------------------------------------------------------
    //Implement protected methods override
    //-----------------------------------------------------------------------------------------------
    @Override
    protected void init() {
        super.init();
        isScanning = false;

        if (bluetoothAdapter != null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    //-----------------------------------------------------------------------------------------------
    //Implement public methods override
    //-----------------------------------------------------------------------------------------------
    @Override
    public void discover(int milliseconds) {
        // This is checked before the support checks, so a second call during a scan reports this
        // error even if Bluetooth has since been switched off.
        if (isScanning) {
            searcherCallback.errorOccurred("Already searching for devices.");
            return;
        }

        if (!isBluetoothSupport()) {
            return;
        }

        // The flag is set and the map cleared only after every check passes, so a failed call
        // leaves the previous results readable through getScanDevices().
        isScanning = true;
        devices.clear();

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();

        UUID guard = UUID.fromString("00005500-D102-11E1-9B23-74F07D000000");
        // An empty ScanFilter places no constraint, so every advertiser reaches the callback and
        // all filtering is left to addScanResult.
        ScanFilter scanFilter = new ScanFilter.Builder().build();

        List<ScanFilter> scanFilterList = new ArrayList<>();
        scanFilterList.add(scanFilter);

        bluetoothLeScanner.startScan(scanFilterList, scanSettings, scanCallback);

        // Example: two discover() calls with a cancel between them give generations 1 and 2. When
        // the first timeout fires it sees 1 != 2 and leaves the second scan running.
        final int generation = ++scanGeneration;
        // Handler() binds to the calling thread's Looper, so discover() needs a thread that has
        // one, and the timeout runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation == scanGeneration) {
                    cancelDiscover();
                }
            }
        }, milliseconds);
    }

    @Override
    public void cancelDiscover() {
        if (!isBluetoothSupport()) {
            return;
        }

        // Only an active scan is stopped and reported, so repeated or late cancels produce
        // searchComplete(1) once per scan.
        if (isScanning) {
            bluetoothLeScanner.stopScan(scanCallback);
            isScanning = false;
            searcherCallback.searchComplete(1);
        }
    }

    //-----------------------------------------------------------------------------------------------
    //Implement protected methods override
    //-----------------------------------------------------------------------------------------------
    @Override
    protected boolean isBluetoothSupport() {
        // Adds two LE checks after the parent's permission, adapter and enabled checks. Each
        // failure is reported through errorOccurred before returning false.
        if (!super.isBluetoothSupport()) {
            return false;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            searcherCallback.errorOccurred("The host does not support BluetoothLE.");
            return false;
        }

        if (bluetoothLeScanner == null) {
            searcherCallback.errorOccurred("BluetoothLE scanner is not available.");
            return false;
        }

        return true;
    }
}

/*
 * Searches for network printers by broadcasting a discovery command over UDP, with one background
 * thread per entry in the filter list. Each thread resends its command until the timeout and reads
 * up to two replies per send. It parses each reply with XNetworkPrinter and adds printers not yet
 * seen, keyed by MAC address, to a map that all threads share under devicesLock. New printers are
 * reported as they arrive, and each thread reports searchComplete with its own search type when it
 * ends, so callbacks arrive on background threads.
 */
package com.bixolon.commonlib.searcher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XUdpSocket;

import java.util.ArrayList;
import java.util.HashMap;

public class XNetworkSearcher extends XSearcher {

    private final String            TAG = "XNetworkSearcher";
    private HashMap<String, XNetworkPrinter> devices;
    /**
     * Guards devices, which the broadcast threads and callers of discover() and getScanDevices()
     * can touch at the same time.
     */
    private final Object devicesLock = new Object();

    public XNetworkSearcher(Context context, SearcherCallback callback) {
        super(context, callback);
        init();
    }

    /**
     * One instance handles one interface. It owns its UDP socket from creation to close and ends
     * with one searchComplete carrying its searchType.
     */
    public class BroadcastThread extends Thread {
        private final String localIp;
        private final int localPort;
        private final String remoteIp;
        private final int remotePort;
        private final int timeout;
        private final int searchType;

        public BroadcastThread(String localIp, int localPort, String remoteIp, int remotePort, int timeout, int searchType) {
            super();
            this.localIp = localIp;
            this.localPort = localPort;
            this.remoteIp = remoteIp;
            this.remotePort = remotePort;
            this.timeout = timeout;
            this.searchType = searchType;
        }

        @Override
        public void run() {
            XUdpSocket xUdpSocket = new XUdpSocket();
            // If the socket cannot be created, the thread ends with an error and reports no
            // searchComplete for this search type.
            if (!xUdpSocket.Create(localIp, localPort, remoteIp, remotePort)) {
                searcherCallback.errorOccurred("Fail to create UDP socket.");
                return;
            }

            try {
                // The command sent matches the layout parsed: type 2 sends this marker and expects
                // the Wi-Fi reply, and type 3 sends "FIND" and expects an "IMIN" reply.
                String cmd = "__[I_F]__[PRT_REG]";
                if (searchType == 3) {
                    cmd = "FIND";
                }

                long sTime = System.currentTimeMillis();
                while(true) {
                    int result = xUdpSocket.Send(cmd.getBytes(), cmd.length());
                    // Replies are read only when the whole command was sent. The comparison uses
                    // the character count, which equals the byte count for these ASCII commands.
                    if (cmd.length() == result) {
                        // Two receives per send let up to two printers answer in each round before
                        // the command is broadcast again.
                        for (int i = 0; i < 2; i++) {
                            byte[] result_data = xUdpSocket.Receive();
                            if (result_data != null && result_data.length > 0) {
                                XNetworkPrinter printer = new XNetworkPrinter();
                                if (printer.parser(result_data, searchType)) {
                                    boolean isNew = false;
                                    // Only the check-and-insert is locked, and the callback runs
                                    // after the lock is released, so a slow callback cannot stall
                                    // the other thread's inserts.
                                    synchronized (devicesLock) {
                                        if (!devices.containsKey(printer.getMacAddress())) {
                                            devices.put(printer.getMacAddress(), printer);
                                            isNew = true;
                                        }
                                    }
                                    if (isNew) {
                                        searcherCallback.searchedDevice(printer, true);
                                    }
                                }
                            }
                        }
                    }

                    long eTime = System.currentTimeMillis();
                    // Elapsed time is checked only after a full round, so the thread can run past
                    // timeout by up to one send plus two receives; an interrupt also ends the
                    // loop.
                    if (isInterrupted() || eTime - sTime >= timeout) {
                        break;
                    }
                }
            } catch (Exception e) {
                LogService.LogE(2, TAG, "BroadcastThread(" +  searchType + ") : " + e.toString());
            }
            // Reached both after a normal loop exit and after a caught exception, so the socket is
            // closed and completion is reported either way.
            xUdpSocket.Close();

            searcherCallback.searchComplete(this.searchType);
        }
    }

    //-----------------------------------------------------------------------------------------------
    //Implement protected methods override
    //-----------------------------------------------------------------------------------------------
    @Override
    public void init() {
        super.init();
        devices = new HashMap<>();

        // In discover(), each name selects a port pair and a search type; removing a name from the
        // filter stops that interface from being searched.
        String [] filter = {"WIFI", "ETHERNET"};
        setFilter(filter);
    }

    //-----------------------------------------------------------------------------------------------
    //Implement public methods override
    //-----------------------------------------------------------------------------------------------
    @Override
    public void discover(int milliseconds) {
        if (!checkPermission()) {
            searcherCallback.errorOccurred("Has not network permission.");
            return;
        }

        synchronized (devicesLock) {
            devices.clear();
        }

        String localIp = "0.0.0.0";
        String remoteIp = "255.255.255.255";

        // Entries other than WIFI and ETHERNET are skipped, so an empty or unrecognised filter
        // starts no thread and reports no completion.
        for(String item : filter) {
            int localPort;
            int remotePort;
            int searchType;
            if (item.equals("WIFI")) {
                localPort = 9000;
                remotePort = 3337;
                searchType = 2;
            } else if (item.equals("ETHERNET")) {
                localPort = 48780;
                remotePort = 48781;
                searchType = 3;
            } else {
                continue;
            }
            // discover() returns right after starting the threads; results and completion arrive
            // later through the callback.
            new BroadcastThread(localIp, localPort, remoteIp, remotePort, milliseconds, searchType).start();
        }
    }

    @Override
    public void cancelDiscover() {
    }

    @Override
    public Object [] getScanDevices() {
        synchronized (devicesLock) {
            // The array is copied under the lock, so it is a consistent snapshot even while
            // threads are still adding printers.
            return devices.values().toArray(new XNetworkPrinter[0]);
        }
    }

    //-----------------------------------------------------------------------------------------------
    //Implement private methods
    //-----------------------------------------------------------------------------------------------
    private boolean checkPermission() {
        // Only INTERNET is checked, and below API 23 the result is always true; discover() turns a
        // false result into the "Has not network permission." error.
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.INTERNET);

        for (String perm : permissionList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}

/*
 * Keeps one RFCOMM Bluetooth link to a remote device open, moves bytes over it and tears it down,
 * on top of the ConnectivityManager base class. connect builds a socket in ConnectionCallable and
 * runs its blocking connect on the inherited executor, optionally bounded by a timeout. On success
 * it registers a receiver for ACL disconnect broadcasts, sets state 2 and starts ConnectedThread,
 * which polls the input stream and passes each complete read to addBuffer. The write overloads
 * hold the instance lock and may split data into chunks, and ConnectedThread.write splits it again
 * by maxPacketSize. A read failure, a write failure or a disconnected broadcast for the same
 * address sets threadException and calls disconnect, which fires a power event, resets everything
 * through initializeResource and unregisters the receiver.
 */
package com.bixolon.commonlib.connectivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The socket, streams and reader thread are owned here and reset together by initializeResource;
 * the lint suppression covers Bluetooth calls made without a permission check.
 */
@SuppressLint("MissingPermission")
public class BluetoothService extends ConnectivityManager {
    private static final String TAG = "BluetoothService";

    /**
     * The same service UUID is passed to the socket factories in the constructor of
     * ConnectionCallable and again in its reflective retry.
     */
    private static final UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set by ConnectionCallable and possibly replaced during its retry; closed and nulled by
     * initializeResource.
     */
    private BluetoothSocket     bluetoothSocket = null;
    /**
     * The streams are taken from the socket only after connect succeeds; the reader loop stops as
     * soon as inputStream is null.
     */
    private InputStream         inputStream     = null;
    private OutputStream        outputStream    = null;

    private ConnectionCallable  connectionCallable = null;

    /**
     * The thread is started only after a successful connect, and its write methods carry every
     * outgoing byte.
     */
    private ConnectedThread     connectedThread = null;

    /**
     * Calling initializeResource here fetches the default adapter at construction; on hardware
     * without Bluetooth it stays null and connect later returns 1021.
     */
    public BluetoothService(Context context) {
        super(context);

        initializeResource();
    }

    // Override methods
    // =============================================================================================

    @Override
    public void initializeResource() {
        // Clearing isRunning first lets the reader loop end on its own before shutdownThread is
        // called with the thread and 5000; only then are the streams and socket closed.
        try {
            // The adapter is fetched once; later resets keep the existing one.
            if (bluetoothAdapter == null)   bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (connectedThread != null)    connectedThread.isRunning = false;
            shutdownThread(connectedThread, 5000);
            if (inputStream != null)        inputStream.close();
            if (outputStream != null)       outputStream.close();
            if (bluetoothSocket != null)    bluetoothSocket.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // This runs even when a close throws, so every reference is dropped and the base-class
            // reset still happens.
            bluetoothDevice     = null;
            bluetoothSocket     = null;
            inputStream         = null;
            outputStream        = null;
            connectionCallable = null;
            connectedThread     = null;
            super.initializeResource();
        }
    }

    @Override
    public int getConnectionType() {
        return 0;
    }

    @Override
    public String getBluetoothDeviceName() {
        // A name is returned only while the state is 2 (connected) and a device is set; otherwise
        // the result is null.
        if (getConnectionState() == 2) {
            if (bluetoothDevice != null)
                return bluetoothDevice.getName();
        }

        return null;
    }


    @Override
    public int connect(String address, int connectionTimeout, int communicationTimeout, boolean securityFlag) {
        // The whole connect sequence holds the instance lock, so it cannot interleave with write
        // or with the locked part of disconnect.
        synchronized (this) {
            if (bluetoothAdapter == null) {
                LogService.LogE(2, TAG, "Bluetooth is not available");
                return 1021;
            }

            if (!bluetoothAdapter.isEnabled()) {
                LogService.LogE(2, TAG, "Bluetooth is not enabled");
                return 1022;
            }

            // An existing link is left as it is, and 1 is returned.
            if (getConnectionState() == 2) {
                LogService.LogE(2, TAG, "Device already opened");
                return 1;
            }

            boolean    result       = false;

            if (address == null || address.isEmpty()) {
                LogService.LogE(2, TAG, "Invalid parameter");
                return 1004;
            }

            LogService.LogD(2, TAG, "Bluetooth Connect to : " + address + ", " + communicationTimeout + ", " + securityFlag);

            // Drops any socket, streams and thread left from an earlier closed or failed session
            // before new ones are made.
            initializeResource();

            try {
                // The address is upper-cased with the default locale before lookup, so lower-case
                // hex digits are accepted.
                bluetoothDevice = bluetoothAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
                // Building the callable already creates the socket, but it does not connect yet.
                connectionCallable = new ConnectionCallable(securityFlag);

                try {
                    setConnectionState(1);

                    // With a positive communicationTimeout the wait is bounded: a value of 3000
                    // waits at most 3 s, after which the exception leaves result false. Zero or a
                    // negative value waits without limit.
                    if (communicationTimeout > 0)  result = executorService.submit(connectionCallable).get(communicationTimeout, TimeUnit.MILLISECONDS);
                    else                           result = executorService.submit(connectionCallable).get();
                }
                catch (Exception e) {
                    LogService.LogE(2, TAG, "Connection fail : " + e);
                }

                // shutdownExecutor is called after every attempt, whether it succeeded, failed or
                // timed out.
                shutdownExecutor();

                // Any failure, including a timeout, removes the partly built resources and reports
                // 1000.
                if (!result) {
                    initializeResource();
                    return 1000;
                }

                // The receiver is registered only once the socket is up; disconnect unregisters
                // it.
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                mContext.registerReceiver(mReceiver, filter);

                // The state must be 2 before the reader starts, because its loop exits at once on
                // any other state.
                setConnectionState(2);

                // mAddress is what the receiver compares broadcasts against and what the Rx and Tx
                // dumps show.
                mAddress        = bluetoothDevice.getAddress();

                connectedThread = new ConnectedThread();
                connectedThread.start();

                // A new connection clears the failure flag before the connect power event is
                // fired.
                threadException = false;
                firePowerStateEvent(1000, threadException);

                return 0;
            }
            catch (Exception e) {
                LogService.LogE(2, TAG, "Connection fail : " + e);
                return 1000;
            }
        }
    }

    @Override
    public int disconnect() {
        // When not connected, 1006 is returned and nothing is torn down.
        if (getConnectionState() != 2) {
            LogService.LogE(1, TAG, "Device not connected");
            return 1006;
        }

        synchronized (this) {
            LogService.LogD(2, TAG, "Disconnect to " + mAddress);

            // Setting state 0 before teardown makes the reader and any running write loop stop at
            // their next state check, and it keeps a reader exception from calling disconnect
            // again.
            setConnectionState(0);

            // threadException tells listeners whether the drop came from a failure (set by the
            // reader, a writer or the receiver) or from a plain call after a good session, where
            // it is still false from connect.
            firePowerStateEvent(1001, threadException);

            initializeResource();

            try {
                // Unregistering can throw if the receiver is not registered; that is only logged,
                // so disconnect still returns 0.
                mContext.unregisterReceiver(mReceiver);
            }
            catch (Exception e) {
                LogService.LogE(1, TAG, "unregisterReceiver : " + e);
            }
        }

        return 0;
    }



    @Override
    public int write(byte[] outputBytes) {
        synchronized (this) {
            // Both the connected state and a running reader thread are required; if either is
            // missing, 1006 is returned.
            if (getConnectionState() != 2)
                return 1006;

            if (connectedThread == null)
                return 1006;

            if (outputBytes == null || outputBytes.length == 0)
                return 1004;

            // Chunking applies only when maxPacketPerLine is positive and the data is shorter than
            // maxPacketSize; otherwise the whole array goes to the thread, which splits it by
            // maxPacketSize instead.
            int result = 0;

            // Split into chunks of at most maxPacketPerLine bytes
            if (maxPacketPerLine > 0 && outputBytes.length < maxPacketSize) {
                byte[] tempBuffer;

                int nPos = 0;
                int nWrite = 0;

                do {
                    // Each pass takes the smaller of maxPacketPerLine and the bytes left; for
                    // example, 25 bytes with maxPacketPerLine 10 give chunks of 10, 10 and 5.
                    nWrite = (outputBytes.length - nPos) > maxPacketPerLine ? maxPacketPerLine : outputBytes.length - nPos;
                    tempBuffer = BXLHelper.Copy(outputBytes, outputBytes.length, nPos, nWrite);

                    // A copy of the wrong length returns 50 before that chunk is sent; earlier
                    // chunks have already gone out.
                    if (tempBuffer == null || tempBuffer.length != nWrite)
                        return 50;

                    // Sending stops at the first non-zero result, which is returned; 0 means every
                    // chunk was written.
                    result = connectedThread.write(tempBuffer);
                    nPos += nWrite;
                }
                while (nPos < outputBytes.length && result == 0);

                return result;
            }

            result = connectedThread.write(outputBytes);
            return result;
        }
    }

    @Override
    public int write(byte[] outputBytes, SendingProgressListener progressListener) {
        synchronized (this) {
            if (getConnectionState() != 2)
                return 1006;

            if (connectedThread == null)
                return 1006;

            if (outputBytes == null || outputBytes.length == 0)
                return 1004;

            // Splits the data as write(byte[]) does, but each chunk reports progress; nPos inside
            // the thread restarts at 0 for every chunk, so the reported lengths are per chunk, not
            // for the whole array.
            int result = 0;

            // Split into chunks of at most maxPacketPerLine bytes
            if (maxPacketPerLine > 0 && outputBytes.length < maxPacketSize) {
                byte[] tempBuffer;

                int nPos = 0;
                int nWrite = 0;

                do {
                    nWrite = (outputBytes.length - nPos) > maxPacketPerLine ? maxPacketPerLine : outputBytes.length - nPos;
                    tempBuffer = BXLHelper.Copy(outputBytes, outputBytes.length, nPos, nWrite);

                    if (tempBuffer == null || tempBuffer.length != nWrite)
                        return 50;

                    result = connectedThread.write(tempBuffer, progressListener);
                    nPos += nWrite;
                }
                while (nPos < outputBytes.length && result == 0);

                return result;
            }

            result = connectedThread.write(outputBytes, progressListener);
            return result;
        }
    }

    @Override
    public int write(String outString) {
        synchronized (this) {
            if (outString == null || outString.length() == 0)
                return 1004;

            // Converts with the platform default charset and delegates; the nested lock is
            // re-entered by the thread that already holds it.
            return write(outString.getBytes());
        }
    }

    // =============================================================================================


    // Inner class
    // =============================================================================================

    private class ConnectionCallable implements Callable<Boolean> {
        /**
         * The choice is kept so that the retry in call() builds the same kind of socket.
         */
        boolean         secure    = false;

        public ConnectionCallable(boolean enable) {
            // The socket is created eagerly into the outer field; if creation throws, the field
            // stays null (initializeResource cleared it) and call() returns false.
            try {
                secure = enable;

                if (secure) {
                    bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
                }
                else {
                    bluetoothSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
                }

            }
            catch (Exception e) {
                LogService.LogE(3, TAG, "Connection Socket : " + e.toString());
            }
        }

        @SuppressLint("NewApi")
        @Override
        public Boolean call() {
            try {
                if (bluetoothSocket == null)
                    return false;

                // Any running discovery is cancelled before connecting, as Android advises for
                // RFCOMM connects.
                if (bluetoothAdapter.isDiscovering())
                    bluetoothAdapter.cancelDiscovery();

                try {
                    bluetoothSocket.connect();
                } catch (IOException e) {
                    e.printStackTrace();

                    // Retry once with a socket created through reflection
                    if (secure) {
                        // The retry looks up the same factory method by reflection, calls it again
                        // and connects once more; a second IOException reaches the outer catch and
                        // yields false.
                        Method m = bluetoothDevice.getClass().getMethod("createRfcommSocketToServiceRecord", UUID.class);
                        bluetoothSocket = (BluetoothSocket) m.invoke(bluetoothDevice, SERIAL_PORT_PROFILE_UUID);
                    } else {
                        Method m = bluetoothDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
                        bluetoothSocket = (BluetoothSocket) m.invoke(bluetoothDevice, SERIAL_PORT_PROFILE_UUID);
                    }

                    bluetoothSocket.connect();
                }

                // The streams are stored only after connect succeeds, so a non-null inputStream
                // marks a live link for the reader.
                inputStream = bluetoothSocket.getInputStream();
                outputStream = bluetoothSocket.getOutputStream();
            }
            catch (Exception e) {
                LogService.LogE(3, TAG, "Connection Call : " + e.toString());
                return false;
            }

            return true;
        }
    }

    private class ConnectedThread extends Thread {
        /**
         * initializeResource clears this flag to ask both loops in run() to end.
         */
        boolean isRunning = true;

        @Override
        public void run() {
            isRunning = true;
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The loop polls rather than blocks: available() gives the pending count, and the loop
            // sleeps 50 ms when nothing is waiting.
            while (!Thread.currentThread().isInterrupted() && isRunning) {
                try {
                    if (inputStream == null || getConnectionState() != 2)
                        break;

                    int nRead = inputStream.available();

                    if (inputStream != null && nRead > 0) {
                        int nPos = 0;
                        // Exactly the announced count is read, looping because read may return
                        // fewer bytes; if 12 are available and the first read returns 8, the inner
                        // loop reads the last 4.
                        byte[] rxData = new byte[nRead];

                        while (isRunning) {
                            int tempRead = inputStream.read(rxData, nPos, nRead - nPos);

                            nPos += tempRead;

                            if (nPos >= nRead) {
                                // Only a complete block is passed to addBuffer; bufferClear is
                                // called on it after it is logged.
                                addBuffer(rxData);
                                LogService.DumpRx("[" + mAddress + "->HOST]", rxData, rxData.length);
                                bufferClear(rxData);
                                break;
                            }
                        }

                    }
                    else {
                        Thread.sleep(50);
                    }
                }
                catch (Exception e) {
                    LogService.LogE(2, TAG, "ReadThread Exception : " + e.toString());

                    // A non-interrupt failure triggers disconnect only while the state is still
                    // connected. Interruption during shutdown never triggers a second
                    // disconnect.
                    if (!(e instanceof InterruptedException) && getConnectionState() == 2) {
                        threadException = true;
                        disconnect();
                    }

                    // Any exception ends the reader, whether or not it called disconnect.
                    break;
                }
            }
        }

        /**
         * Sends at most maxPacketSize bytes per piece, flushing each one and sleeping delayTime
         * between pieces and delayLine after the last; 1000 bytes with maxPacketSize 400 go out as
         * 400, 400 and 200. Returns 0 when all is sent and 4 if the state leaves 2 partway.
         */
        int write(byte[] data) {
            int nPos = 0;

            try {
                do {
                    int nWrite = (data.length - nPos) > maxPacketSize ? maxPacketSize : data.length - nPos;
                    outputStream.write(data, nPos, nWrite);
                    outputStream.flush();
                    nPos += nWrite;

                    if (nPos >= data.length) {
                        sleep(delayLine);
                        LogService.DumpTx("[HOST->" + mAddress + "]", data, data.length);
                        return 0;
                    }
                    else {
                        sleep(delayTime);
                    }
                }
                while (getConnectionState() == 2);

                LogService.LogE(2, TAG, "Device connection loss");
                return 4;
            }
            catch (Exception writeException) {
                LogService.LogE(2, TAG, "Write fail : " + writeException);
                // disconnect runs on the writer's own thread while it holds the instance lock; the
                // lock is re-entrant, so teardown finishes before 50 is returned.
                threadException = true;
                disconnect();
                return 50;
            }
        }

        /**
         * Works like write(byte[]), except that before each piece the listener gets nPos, the
         * bytes already sent, so the first report is always 0.
         */
        int write(byte[] data, SendingProgressListener listener) {
            int nPos = 0;

            try {
                do {
                    int nWrite = (data.length - nPos) > maxPacketSize ? maxPacketSize : data.length - nPos;

                    if (listener != null)
                        listener.getSentDataLength(nPos);

                    outputStream.write(data, nPos, nWrite);
                    outputStream.flush();
                    nPos += nWrite;

                    if (nPos >= data.length) {
                        sleep(delayLine);
                        LogService.DumpTx("[HOST->" + mAddress + "]", data, data.length);
                        return 0;
                    }
                    else {
                        sleep(delayTime);
                    }
                }
                while (getConnectionState() == 2);

                LogService.LogE(2, TAG, "Device connection loss");

                return 4;
            }
            catch (Exception writeException) {
                LogService.LogE(2, TAG, "Write fail : " + writeException);
                threadException = true;
                disconnect();
                return 50;
            }
        }
    }

    /**
     * Receives ACL broadcasts on the main thread; events for any other device are dropped by
     * comparing addresses with mAddress.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String       action = intent.getAction();
            BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (mAddress.equals(device.getAddress()) == false)
                return;

            // A disconnect request is only logged; the link is torn down only on the actual
            // disconnected event, which is flagged as a failure through threadException.
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                LogService.LogV(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            }
            else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LogService.LogE(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECTED);
                LogService.LogE(1, TAG, "Device Address : " + device.getAddress());

                LogService.LogE(1, TAG, "Device connection was lost");
                threadException = true;
                disconnect();
            }
        }
    };

    // =============================================================================================
}

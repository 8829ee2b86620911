/*
 * Wraps a native TCP socket that is addressed by a slot number in a process-wide table of 64
 * flags. The constructor claims the first free slot, asks native code to create a socket there,
 * and resets the cached address fields. connect or init refreshes those fields from native getters
 * after the native call succeeds. Every later operation passes the slot number to a native method,
 * and disconnect, isBroken, send and getAvailable first require both a claimed slot and a
 * descriptor other than -1. deleteTcpSocket destroys the native socket and frees the slot for
 * another instance.
 */
package com.bixolon.commonlib.network;

import com.bixolon.commonlib.log.LogService;

public class XTcpSocket {
    private final String TAG = "XTcpSocket";
    /**
     * Shared by all instances: true marks a slot in use, and all access synchronizes on the array
     * itself; the slot index is what every native call receives.
     */
    private static final boolean[] isTcpSocket = new boolean[64];

    /**
     * Stays -1 when all 64 slots are already taken, and goes back to -1 after deleteTcpSocket.
     */
    private int idx = -1;
    /**
     * Holds -1 until a connect or init succeeds, and again after disconnect; isSocketValid treats
     * -1 as no socket.
     */
    private int socket;
    private String localIp;
    private int localPort;
    private String remoteIp;
    private int remotePort;

    public XTcpSocket() {
        getIndex();
        initializeResource();
    }

    // Reserves a free slot in the shared table and creates the native socket for it.
    private void getIndex() {
        // Guard keeps a second call from claiming another slot for the same object.
        if(idx != -1) {
            return;
        }
        // Scanning and marking under one lock keeps two constructors on different threads from
        // claiming the same slot.
        synchronized (isTcpSocket) {
            for(int i = 0; i < 64; i++) {
                if(!isTcpSocket[i]) {
                    idx = i;
                    isTcpSocket[idx] = true;
                    CreateTcpSocket(idx);
                    return;
                }
            }
        }
    }

    /**
     * Clears the shared flag so another instance can claim the slot, then resets idx so this
     * object no longer reaches the native socket.
     */
    private void removeIndex() {
        if(idx != -1) {
            synchronized (isTcpSocket) {
                isTcpSocket[idx] = false;
            }
            idx = -1;
        }
    }

    public void deleteTcpSocket() {
        if(idx != -1) {
            // The native socket is deleted before the slot is freed, so no other instance can
            // claim and recreate that index while the old socket still exists.
            DeleteTcpSocket(idx);
            removeIndex();
        }
    }

    public int getSocket() {
        return socket;
    }

    public boolean isSocketValid() {
        // Needs both a claimed slot and a descriptor; after disconnect resets socket to -1, this
        // returns false even though the slot stays claimed.
        return !(idx == -1 || socket == -1);
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    private void initializeResource() {
        socket = -1;
        localIp = "";
        localPort = -1;
        remoteIp = "";
        remotePort = -1;
    }

    /**
     * The remote IP is read through GetRemoteAddress, not GetRemoteIp.
     */
    private void getSocketInfo() {
        socket = GetSocketFd(idx);
        localIp = GetLocalIp(idx);
        localPort = GetLocalPort(idx);
        remoteIp = GetRemoteAddress(idx);
        remotePort = GetRemotePort(idx);
    }

    /**
     * Returns isSocketValid rather than the native result, so success needs the native connect to
     * succeed and then report a descriptor other than -1.
     */
    public boolean connect(String remoteAddr, int remotePort, boolean nonBlockingMode, int timeout) {
        if(Connect(idx, remoteAddr, remotePort, nonBlockingMode, timeout)) {
            getSocketInfo();
            LogService.LogD(2, TAG, "Socket FileDescriptor : " + getSocket());
        }
        return isSocketValid();
    }

    /**
     * Adopts an existing descriptor; the parameter shadows the field, which getSocketInfo
     * overwrites from native state. An exception from the native call is logged and reported as
     * false.
     */
    public boolean init(int socket, boolean nonBlockingMode) {
        try {
            if(Init(idx, socket, nonBlockingMode)) {
                getSocketInfo();
                return true;
            }
        } catch (Exception ex) {
            LogService.LogE(3, TAG, "init : " + ex.toString());
        }
        return false;
    }

    /**
     * Does nothing on an invalid socket; afterwards the cached fields are reset but the slot stays
     * claimed, so connect can be called again.
     */
    public void disconnect(boolean isShutdown) {
        if(isSocketValid()) {
            Disconnect(idx, isShutdown);
            initializeResource();
        }
    }

    public void setUseSSL(int sslMethod) {
        // Only methods 0 through 6 reach native code; any other value is dropped without notice.
        if(sslMethod < 0 || sslMethod > 6 ) {
            return;
        }
        SetUseSSL(idx, sslMethod);
    }

    public boolean isBroken() {
        // An invalid socket counts as broken, so polling callers see the same answer as for a
        // dropped connection.
        if(isSocketValid()) {
            return IsSocketBroken(idx);
        } else {
            return true;
        }
    }

    /**
     * Returns the native send result, or 0 without sending when the socket is invalid.
     */
    public int send(byte[] buffer) {
        if (isSocketValid()) {
            return Send(idx, buffer, buffer.length);
        } else {
            return 0;
        }
    }

    public int getAvailable() {
        if (isSocketValid()) {
            return GetAvailable(idx);
        }
        return 0;
    }

    // Polls the native receive buffer every 100 ms until data arrives or the timeout elapses.
    public byte[] recv(int timeout) {
        long nowtime, prevtime;
        byte[] buffer;

        try {
            // Example with timeout 250: receives at about 0, 100 and 200 ms, and after the sleep
            // ending near 300 ms the elapsed time reaches 250, so it returns null. With timeout 0
            // it still tries once and sleeps once. An interrupted sleep or other exception is
            // logged and also yields null.
            nowtime = prevtime = System.currentTimeMillis();
            while(true) {
                buffer = Receive(idx);
                if((buffer != null) && (buffer.length > 0)) {
                    return buffer;
                }

                Thread.sleep(100);
                nowtime = System.currentTimeMillis();
                if(nowtime - prevtime >= timeout) {
                    break;
                }
            }
        } catch (Exception ex) {
            LogService.LogE(3, TAG, "recv : " + ex.toString());
        }
        return null;
    }

    public byte[] recv(int available, int timeout) {
        return Receive(idx, available, timeout);
    }

    public boolean setSOLinger(int onoff, int linger) {
        return SetSOLinger(idx, onoff, linger);
    }

    public boolean setKeepAlive(int keepAlive, int keepAliveIdle, int keepAliveCnt, int keepAliveInterval) {
        return SetKeepAlive(idx, keepAlive, keepAliveIdle, keepAliveCnt, keepAliveInterval);
    }

    /**
     * The native declaration names this value seconds.
     */
    public boolean setSendTimeout(int timeout) {
        return SetSendTimeout(idx, timeout);
    }

    public boolean setRecvTimeout(int timeout) {
        return SetRecvTimeout(idx, timeout);
    }


    public static native void FDSanitizerDisable();
    private native boolean CreateTcpSocket(int idx);
    private native void DeleteTcpSocket(int idx);
    private native int GetSocketFd(int idx);
    private native String GetLocalIp(int idx);
    private native int GetLocalPort(int idx);
    private native String GetRemoteIp(int idx);
    private native String GetRemoteAddress(int idx);
    private native int GetRemotePort(int idx);
    private native boolean Connect(int idx, String ip, int port, boolean nonblock, int timeout);
    private native boolean Init(int idx, int s, boolean nonblock);
    private native void Disconnect(int idx, boolean disConn);
    private native void SetUseSSL(int idx, int sslMethod);
    private native boolean IsSocketBroken(int idx);
    private native int Send(int idx, byte[] buf, int len);
    private native int GetAvailable(int idx);
    private native byte[] Receive(int idx);
    private native byte[] Receive(int idx, int len, int timeout);
    private native boolean SetSOLinger(int idx, int onoff, int linger);
    private native boolean SetKeepAlive(int idx, int onoff, int idletime, int cnt, int interval);
    private native boolean SetSendTimeout(int idx, int seconds);
    private native boolean SetRecvTimeout(int idx, int seconds);

}

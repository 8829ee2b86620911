/*
 * Reserves a slot in a 32-entry process-wide table and forwards UDP operations to native code by
 * that slot number. Unlike the TCP wrapper, the constructor only claims the slot; Create builds
 * the native socket, first claiming a slot again if Close had released it. Close shuts the native
 * socket before freeing the slot.
 */
package com.bixolon.commonlib.network;

public class XUdpSocket {
    private final String TAG = "XUdpSocket";
    /**
     * Shared by all instances and guarded by synchronizing on the array.
     */
    private static final boolean[] isUdpSocket = new boolean[32];

    private int idx = -1;

    public XUdpSocket() {
        getIndex();
    }

    private void getIndex() {
        if(idx != -1) {
            return;
        }
        synchronized (isUdpSocket) {
            for(int i = 0; i < isUdpSocket.length; i++) {
                if(!isUdpSocket[i]) {
                    idx = i;
                    isUdpSocket[idx] = true;
                    return;
                }
            }
        }
    }

    public void remoIndex() {
        if(idx != -1) {
            synchronized (isUdpSocket) {
                isUdpSocket[idx] = false;
            }
            idx = -1;
        }
    }

    public boolean Create(String local, int localPort, String remote, int remotePort) {
        // Lets an object that was closed be reused: a fresh slot is claimed before the native
        // create.
        getIndex();
        return Create(idx, local, localPort, remote, remotePort);
    }

    public void Close() {
        // Native close comes first so the slot is not reused while its socket is still open.
        Close(idx);
        remoIndex();
    }

    public int Send(byte[] buf, int len){
        return Send(idx, buf, len);
    }

    public byte[] Receive(){
        return Receive(idx);
    }

    private native boolean Create(int idx, String local, int localPort, String remote, int remotePort);
    private native void Close(int idx);
    private native int Send(int idx, byte[] buf, int len);
    private native byte[] Receive(int idx);

}

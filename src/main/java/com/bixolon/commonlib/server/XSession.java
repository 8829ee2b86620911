/*
 * Serves one accepted client connection on its own thread. init wraps the socket in XTcpSocket,
 * optionally completes a TLS accept through XOpenSSLServer, and then starts run. run checks about
 * every 100 ms for a broken connection or waiting bytes, reads them (decrypting under TLS) and
 * delivers them through SessionCallbackFunc. send encrypts when needed and writes. close stops the
 * loop, releases TLS and the socket, and reports the disconnection. The callback is registered
 * after init, so data read before registration is not reported.
 */
package com.bixolon.commonlib.server;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XTcpSocket;
import com.bixolon.commonlib.queue.BXLQueue;

public class XSession extends Thread {
    private SessionCallbackFunc fnSessionCallbackFunc;
    private XTcpSocket xTcpSocket = null;
    /**
     * When false, reading pauses, but the loop keeps running until the session closes.
     */
    private boolean isThreadRun;
    protected boolean isConnected;
    /**
     * Makes close run only once and ends the run loop.
     */
    protected boolean isClosed;
    private String dumpTitle;
    private int sslMethod = 0;
    private XOpenSSLServer xOpenSSLServer;

    public XSession() {
    }

    /**
     * Valid only while xTcpSocket is set, that is between a successful init and close.
     */
    public int getSocket() {
        return xTcpSocket.getSocket();
    }

    public int getSocketLocalPort() {
        return xTcpSocket.getLocalPort();
    }

    public int getSocketRemotePort() {
        return xTcpSocket.getRemotePort();
    }

    public void setThreadRun(boolean flag) {
        isThreadRun = flag;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void registerCallbackFunc(SessionCallbackFunc Func) {
        fnSessionCallbackFunc = Func;
    }


    public boolean init(int socket, int method) {
        xTcpSocket = new XTcpSocket();
        if (!xTcpSocket.init(socket, true)) {
            xTcpSocket.deleteTcpSocket();
            xTcpSocket = null;

            return false;
        }

        sslMethod = method;

        isThreadRun = true;
        isConnected = true;
        isClosed = false;

        // The TLS accept runs on the caller's thread before the session thread starts; on failure,
        // TLS and then the socket are torn down.
        if (sslMethod > 0) {
            xOpenSSLServer = new XOpenSSLServer();
            if (!xOpenSSLServer.Accepted(xTcpSocket.getSocket())) {
                xOpenSSLServer.Disconnect();
                xOpenSSLServer = null;

                xTcpSocket.disconnect(false);
                xTcpSocket.deleteTcpSocket();
                xTcpSocket = null;

                return false;
            }
        }

        dumpTitle = "CLIENT(" + xTcpSocket.getRemotePort() + ")";

        // Started last so run sees the socket and flags already set.
        start();            // session thread

        return true;
    }

    /*===========================================================================================*
     * Public functions
     *===========================================================================================*/
    public void close(boolean flush) {
        // Repeated calls do nothing.
        if (isClosed)
            return;

        isConnected = false;
        isClosed = true;

        // Wakes run from its sleep so the thread ends.
        interrupt(); // session thread

        if (sslMethod > 0) {
            xOpenSSLServer.Disconnect();
            xOpenSSLServer = null;

            sslMethod = 0;
        }

        if (xTcpSocket != null) {
            // The callback fires before the socket is deleted because getSocket reads from
            // xTcpSocket.
            if (fnSessionCallbackFunc != null)
                fnSessionCallbackFunc.sessionDisconnected(getSocket());

            xTcpSocket.disconnect(flush);
            xTcpSocket.deleteTcpSocket();

            xTcpSocket = null;
        }
    }

    public int send(byte[] data) {
        return sendSocket(data);
    }


    /*===========================================================================================*
     * Public functions(CallBack)
     *===========================================================================================*/
    public interface SessionCallbackFunc {
        void sessionSendCompleted(int socket);
        void sessionDataReceiveCompleted(int socket, BXLQueue recvd);
        void sessionDisconnected(int socket);
        void sessionTerminated(int socket);
    }


    /*===========================================================================================*
     * Private functions(recv data)
     *===========================================================================================*/
    // Read data, stored at the Queue in Session
    public int receive(BXLQueue data, int length, int timeout) {
        int ret;
        ret = receiveSocket(data, length, timeout);
        return ret;
    }

    // Read Socket Data and notify to app through callback
    private int startDataReceive(int length, int timeout) {
        BXLQueue recvd = new BXLQueue();
        int ret = this.receive(recvd, length, timeout);
        if (ret > 0) {
            if (fnSessionCallbackFunc != null) {
                fnSessionCallbackFunc.sessionDataReceiveCompleted(getSocket(), recvd);
            }
        }

        return ret;
    }

    /**
     * Synchronized with receiveSocket on this session, so a send waits while a read holds the lock
     * for up to its timeout. It returns the length written of the possibly encrypted buffer.
     */
    private synchronized int sendSocket(byte[] sendBuffer) {
        if (xTcpSocket == null) {
            return 0;
        }

        if (sendBuffer == null || sendBuffer.length == 0) {
            return 0;
        }

        int sendLength = 0;
        if (xTcpSocket.isSocketValid()) {
            if (sslMethod > 0) {
                sendBuffer = xOpenSSLServer.GetEncryption(sendBuffer, sendBuffer.length);
            }

            sendLength = xTcpSocket.send(sendBuffer);
            // Completion is reported only when the whole buffer was written and a callback is
            // registered; the Tx dump depends on the same checks.
            if (sendLength == sendBuffer.length) {
                if (fnSessionCallbackFunc != null) {
                    LogService.DumpTx("[SERVER->" + dumpTitle + "]", sendBuffer, sendBuffer.length);
                    fnSessionCallbackFunc.sessionSendCompleted(getSocket());
                }
            }
        }
        return sendLength;
    }

    private synchronized int receiveSocket(BXLQueue data, int length, int timeout) {
        if (xTcpSocket == null) {
            return 0;
        }

        if (data == null) {
            return 0;
        }

        int recvLength = 0;
        if (xTcpSocket.isSocketValid()) {
            recvLength = receiveNormalSocket(data, length, timeout);

            // Under TLS, the whole queue is decrypted and replaced by the plaintext, and the
            // plaintext length becomes the result.
            if (recvLength > 0 && sslMethod > 0) {
                recvLength = getSSLDecryption(data);
            }

            if (recvLength > 0) {
                LogService.DumpRx("[" + dumpTitle + "->SERVER]", data.getBuffer(), data.size());
            }
        }

        return recvLength;

    }

    private int receiveNormalSocket(BXLQueue data, int length, int timeout) {
        byte[] recv = null;

        // A positive length asks for that many bytes within the timeout; otherwise whatever is
        // available is read.
        if (length > 0) // get enough data
            recv = xTcpSocket.recv(length, timeout);
        else
            recv = xTcpSocket.recv(timeout);

        if (recv != null && recv.length > 0)
            data.pushBack(recv);

        // Returns the whole queue size, not only this read; the two match for the fresh queue
        // startDataReceive passes.
        return data.size();
    }

    private int receiveSSLSocket(BXLQueue data) {
        byte[] recvd = xOpenSSLServer.ReceiveAsync();
        if (recvd != null && recvd.length > 0) {
            data.clearQueue();
            data.pushBack(recvd);
        }

        return recvd.length;
    }

    private int getSSLDecryption(BXLQueue data) {
        byte[] recvd = xOpenSSLServer.GetDecryption(data.getBuffer(), data.size());
        if (recvd != null && recvd.length > 0) {
            data.clearQueue();
            data.pushBack(recvd);
        }

        // Gives 0 for a null result; an empty result also gives 0 and leaves the ciphertext in the
        // queue.
        return recvd == null ? 0 : recvd.length;
    }

    /*===========================================================================================*
     * Private thread function
     *===========================================================================================*/
    // Thread for read socket data
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            while (xTcpSocket != null && !isClosed) {
                if (isConnected) {
                    if (xTcpSocket.isBroken()) {
                        fnSessionCallbackFunc.sessionTerminated(getSocket());
                        return;
                    }
                }

                if (isThreadRun) {
                    // For example, 12 available bytes lead to startDataReceive(12, 3000). A result
                    // of 0 or less is treated as a dead connection and reported through
                    // sessionTerminated.
                    int length = xTcpSocket.getAvailable(); // Check read data
                    if (length > 0) {
                        if (startDataReceive(length, 3000) <= 0) {
                            LogService.LogE(2, TAG, "Read fail, Session remove : " + xTcpSocket.getSocket());
                            fnSessionCallbackFunc.sessionTerminated(getSocket());
                            return;
                        }
                    }

                    sleep(100);
                }

                // Catches an interrupt that arrives outside sleep.
                if (isInterrupted())
                    break;

            }

        } catch (Exception e) {
            // The InterruptedException raised when close interrupts sleep ends the thread here,
            // after a log line.
            LogService.LogE(3, TAG, "SessionReadThread : " + e.toString());
            return;
        }
    }

    /*===========================================================================================*
     * Private members
     *===========================================================================================*/
    private final String TAG = XSession.class.getSimpleName();
}

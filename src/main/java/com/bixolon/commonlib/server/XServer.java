/*
 * Runs a TCP server whose connections are accepted in native code, optionally wrapped in TLS, and
 * keeps up to 64 XSession objects. startUp begins native listening and an AcceptThread that drains
 * the static socketQueue filled by addAcceptSocket, turning each socket into a session or shutting
 * it down. Sessions call back into this class, which forwards to overridable hooks that here only
 * log. Session list access and callbacks are serialized on mutex. Call initUpSSL before startUp to
 * get TLS sessions.
 */
package com.bixolon.commonlib.server;

import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XNetHelper;
import com.bixolon.commonlib.network.XOpenSSL;
import com.bixolon.commonlib.queue.BXLQueue;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class XServer implements XSession.SessionCallbackFunc {
    private AcceptThread acceptThread = null;
    /**
     * Static, so every XServer instance and the static addAcceptSocket share one queue.
     */
    private static LinkedBlockingQueue<Integer> socketQueue = new LinkedBlockingQueue<>();
    /**
     * Only startUp sets this to false; true makes the AcceptThread loop end.
     */
    protected boolean terminateListenThread = true;    // boolean for Server Thread : TCP accept & session alive check
    protected boolean isServerRunning = false;        // boolean for Server status
    protected int listenPort = 0;
    protected int sslMethod = 0;
    /**
     * addSession refuses sockets beyond this count.
     */
    private final int MAX_SESSIONS = 64;
    private ArrayList<XSession> xSessions;

    public XServer() {
        initResource();
    }

    /*===========================================================================================*
     * Private functions
     *===========================================================================================*/
    private void initResource() {
        acceptThread = null;
        terminateListenThread = true;
        isServerRunning = false;
        listenPort = 0;
        sslMethod = 0;
        xSessions = new ArrayList<>(MAX_SESSIONS);
    }

    /*===========================================================================================*
     * Public functions
     *===========================================================================================*/
    public void initUpSSL(int method, String certFile, String keyFile) {
        // A zero method or a missing certificate or key returns without touching sslMethod, so
        // sessions stay plain TCP.
        if (method == 0)
            return;

        if (certFile == null || certFile.isEmpty())
            return;

        if (keyFile == null || keyFile.isEmpty())
            return;

        sslMethod = method;

        XOpenSSL.StartUp();
        // The general OpenSSL layer starts before the server context; cleanUpSSL shuts them down
        // in the reverse order.
        XOpenSSLServer.StartUp(method, certFile, keyFile);
    }

    public void cleanUpSSL() {
        // The native cleanup runs only if initUpSSL had set a positive method.
        if (sslMethod > 0) {
            XOpenSSLServer.CleanUp();
            XOpenSSL.CleanUp();
        }
        sslMethod = 0;
    }

    public int startUp(int port) {
        int ret;

        // A second call while running does nothing and reports 0.
        if (isServerRunning)
            return 0;

        terminateListenThread = false;
        isServerRunning = true;
        listenPort = port;

        removeAllSession();

        // The native StartUp result is checked only for -1, which rolls back the flags and returns
        // 2000.
        ret = StartUp(listenPort);
        if (ret == -1) {
            terminateListenThread = true;
            isServerRunning = false;

            return 2000;
        }

        // The accept thread starts only after native listening succeeded.
        acceptThread = new AcceptThread();
        acceptThread.start();

        return 0;
    }

    public void cleanUp() {
        if (!isServerRunning)
            return;

        terminateListenThread = true;
        // The interrupt wakes the thread from its sleep, so it leaves through its catch block.
        if (acceptThread != null)
            acceptThread.interrupt();

        CleanUp();

        removeAllSession();
        // This also resets sslMethod to 0, so initUpSSL must run again before a later startUp to
        // get TLS sessions.
        initResource();
    }


    protected boolean addSession(int socket) {
        // Monitors are reentrant, so calling getSessionCount and createSession under the same lock
        // does not block.
        synchronized (mutex) {
            XSession xSession = null;

            // Returning false makes AcceptThread shut the socket down.
            if (getSessionCount() >= MAX_SESSIONS) {
                LogService.LogE(2, TAG, "*************** Out of socket count");
                return false;
            }

            if (xSessions != null) {
                xSession = createSession(socket);
            }

            if (xSession != null) {
                xSessions.add(xSession);
                return true;
            }

            return false;
        }
    }

    protected int getSessionCount() {
        synchronized (mutex) {
            return (xSessions != null) ? xSessions.size() : 0;
        }
    }

    protected XSession createSession(int socket) {
        synchronized (mutex) {
            XSession xSession = new XSession();
            // init already starts the session thread, but that thread's callbacks synchronize on
            // mutex and wait until addSession has added the session and released the lock.
            if (xSession.init(socket, sslMethod)) {
                xSession.registerCallbackFunc(this);
                return xSession;
            }

            return null;
        }
    }

    protected XSession getSession(int socket) {
        synchronized (mutex) {
            XSession session = null;
            // Scans every session, so the last match wins if a socket repeats; the result is null
            // when none match.
            for (XSession xSession : xSessions) {
                if (xSession.getSocket() == socket) {
                    session = xSession;
                }
            }
            return session;
        }
    }

    protected void removeSession(int socket) {
        synchronized (mutex) {
            XSession xSession = getSession(socket);
            if (xSession != null)
                xSessions.remove(xSession);
        }
    }

    protected void removeSession(XSession xSession) {
        synchronized (mutex) {
            if (xSessions != null)
                xSessions.remove(xSession);
        }
    }

    /**
     * Sessions are closed and dropped from the list here.
     */
    protected void removeAllSession() {
        synchronized (mutex) {
            if (xSessions != null && getSessionCount() > 0) {
                // Iterates a copy so that callbacks fired by close cannot disturb the iteration.
                for (XSession xSession : new ArrayList<>(xSessions))
                    xSession.close(false);
                // close does not remove sessions, so the list is cleared afterwards.
                xSessions.clear();
            }
        }
    }

    public void disconnect(int socket, boolean flush) {
        synchronized (mutex) {
            XSession xSession = getSession(socket);

            if (xSession != null) {
                // close fires sessionDisconnected, which re-enters mutex on this same thread
                // before the session is removed.
                xSession.close(flush);
                removeSession(xSession);
            }
        }
    }

    public int send(int socket, byte[] data) {
        synchronized (mutex) {
            int sendLength = 0;
            XSession xSession = getSession(socket);

            if (xSession != null) {
                // Returns what the session reports sent, or 0 for an unknown socket. Holding mutex
                // here makes other session callbacks wait for the send.
                sendLength = xSession.send(data);
            } else {
                LogService.LogD(2, TAG, "Send error : Session is null.");
            }

            return sendLength;
        }
    }


    /*===========================================================================================*
     * Call Back functions
     *===========================================================================================*/
    public void sessionSendCompleted(int socket) {
        synchronized (mutex) {
            sendCompleted(socket);
        }
    }

    public void sessionDataReceiveCompleted(int socket, BXLQueue recvd) {
        synchronized (mutex) {
            receiveCompleted(socket, recvd);
        }
    }

    public void sessionDisconnected(int socket) {
        synchronized (mutex) {
            disconnected(socket);
        }
    }

    public void sessionTerminated(int socket) {
        // Called from the session's own thread when its connection breaks or a read fails;
        // disconnect then closes and removes that session.
        synchronized (mutex) {
            LogService.LogE(3, TAG, "SessionTerminated(BrokenPipe) : " + socket);

            disconnect(socket, false);
        }
    }


    /*===========================================================================================*
     * Inner classes
     *===========================================================================================*/
    // Thread for accept
    public class AcceptThread extends Thread {
        public void run() {
            try {
                do {
                    // The size is taken once per pass, so take() runs only for entries already
                    // counted.
                    int size = socketQueue.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            int socket = socketQueue.take();
                            // Rejection by the accepted hook, or a failure in addSession because
                            // of the limit or a failed init, closes the socket.
                            if (!accepted(socket))
                                XNetHelper.ShutdownSocket(socket);
                            else if (!addSession(socket))
                                XNetHelper.ShutdownSocket(socket);
                        }
                    }

                    // The queue is polled every 50 ms until terminateListenThread is set.
                    sleep(50);

                } while (!terminateListenThread);
            } catch (Exception e) {
                // An interrupt during sleep from cleanUp also ends the thread here.
                LogService.LogE(2, TAG, "AcceptThread : " + e.toString());
            }
        }
    }

    /*===========================================================================================*
     * Private callback
     *===========================================================================================*/
    private static void addAcceptSocket(int socket) {
        LogService.LogW(2, "XServer", "AddAcceptSocket : " + socket);
        // Static, so sockets can be queued without a server instance.
        socketQueue.add(socket);
    }

    /**
     * By default every socket is accepted; subclasses can override this to reject one.
     */
    protected boolean accepted(int socket) {
        synchronized (mutex) {
            LogService.LogW(2, TAG, "Accepted : " + socket);

            return true;
        }
    }

    protected void disconnected(int socket) {
        synchronized (mutex) {
            LogService.LogW(2, TAG, "Disconnected : " + socket);
        }
    }

    protected void sendCompleted(int socket) {
        synchronized (mutex) {
            LogService.LogW(2, TAG, "SendCompleted : " + socket);
        }
    }

    protected void receiveCompleted(int socket, BXLQueue data) {
        synchronized (mutex) {
            LogService.LogW(2, TAG, "ReceiveCompleted : " + socket);
        }
    }

    /*===========================================================================================*
     * Private members
     *===========================================================================================*/
    private final String TAG = XServer.class.getSimpleName();

    /**
     * Guards xSessions and serializes every callback from the sessions.
     */
    protected final Object mutex = new Object();


    /*===========================================================================================*
     * native functions
     *===========================================================================================*/
    public native int StartUp(int port);

    public native void CleanUp();
}

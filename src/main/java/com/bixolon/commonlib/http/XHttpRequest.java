/*
 * Wraps a native HTTP request object: construction initializes its state, and requests are either
 * parsed from received bytes or built through setters and read back through getters.
 */
package com.bixolon.commonlib.http;

import com.bixolon.commonlib.queue.BXLQueue;

public class XHttpRequest {

    public XHttpRequest() {
        // Runs before any other call so that the native fields start in a defined state.
        InitVariable();
    }
    public boolean parse(final BXLQueue recvData) {
        // Passes the queue's buffer together with size(), so the parser is told how many bytes of
        // it to read.
        return Parse(recvData.getBuffer(), recvData.size());
    }

    public native void InitVariable();
    public native int GetParseStatus();
    public native void SetHandle(int socket);
    public native void SetRequestLine(final String method, final String url, final String version);
    public native boolean Parse(byte[] data, int len);
    public native boolean IsWebSocketRequest();
    public native void AddHeader(final String key, final String value);
    public native String GetHeaderValue(final String name);
    public native void SetRequireRedirect(boolean RequireRedirect);
    public native boolean GetRedirect();
    public native String GetMethod();
    public native String GetHost();
    public native String GetUrl();
    public native int GetContentLength();
    public native void AddBody(final String str);
    public native String GetBody();
    public native String ToString();
}

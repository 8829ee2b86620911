// Stand-in for the DataSnap REST client connector (the error of a remote call), written from the
// proxies' calls: every proxy method declares it, callers read getMessage().
package com.lanronia.javaandroid;

public class DBXException extends Exception {

    public DBXException(String message) {
        super(message);
    }

    public DBXException(String message, Throwable cause) {
        super(message, cause);
    }
}

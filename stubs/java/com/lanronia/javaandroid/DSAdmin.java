// Stand-in for the DataSnap REST client connector (the base of the generated proxies), written
// from the proxies' calls.
package com.lanronia.javaandroid;

public class DSAdmin {

    private final DSRESTConnection connection;

    public DSAdmin(DSRESTConnection connection) {
        this.connection = connection;
    }

    public DSRESTConnection getConnection() {
        return connection;
    }
}

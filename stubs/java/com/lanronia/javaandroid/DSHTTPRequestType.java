// Stand-in for the DataSnap REST client connector (the HTTP verb of a command), written from the
// proxies' calls.
package com.lanronia.javaandroid;

public enum DSHTTPRequestType {
    GET,
    POST
}

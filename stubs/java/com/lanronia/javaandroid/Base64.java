// Stand-in for the DataSnap REST client connector's Base64 helper, written from the callers'
// use (signatures and files sent in JSON); it hands on to java.util.Base64.
package com.lanronia.javaandroid;

public class Base64 {

    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /** Decodes Base64 text; line breaks in it are skipped. */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}

// Stand-in for the DataSnap REST client connector (a binary value), written from the proxies' and
// callers' use: built from bytes, read back as bytes or as an InputStream (BitmapFactory).
package com.lanronia.javaandroid;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class TStream extends ByteArrayInputStream {

    public TStream(byte[] bytes) {
        super(bytes);
    }

    public byte[] asByteArray() {
        return Arrays.copyOf(buf, count);
    }
}

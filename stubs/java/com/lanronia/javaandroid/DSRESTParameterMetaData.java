// Stand-in for the DataSnap REST client connector (one parameter's description), written from the
// proxies' calls: name, direction (1 input, 2 output, 3 in/out, 4 return value), DBX type code
// (1 AnsiString, 4 Boolean, 6 Int32, 11 DateTime, 26 String, 33 stream, 37 JSON value) and
// type name.
package com.lanronia.javaandroid;

public class DSRESTParameterMetaData {

    static final int INPUT = 1;
    static final int INOUT = 3;
    static final int JSON_TYPE = 37;
    static final int STREAM_TYPE = 33;

    final String name;
    final int direction;
    final int dbxType;
    final String typeName;

    public DSRESTParameterMetaData(String name, int direction, int dbxType, String typeName) {
        this.name = name;
        this.direction = direction;
        this.dbxType = dbxType;
        this.typeName = typeName;
    }

    /** True for what the client sends: inputs and in/out parameters. */
    boolean isSent() {
        return direction == INPUT || direction == INOUT;
    }
}

// Stand-in for the DataSnap REST client connector (one parameter slot of a command), written from
// the proxies' calls.
package com.lanronia.javaandroid;

public class DSRESTParameter {

    final DSRESTParameterMetaData metaData;
    private final DBXValue value = new DBXValue();

    DSRESTParameter(DSRESTParameterMetaData metaData) {
        this.metaData = metaData;
    }

    public DBXValue getValue() {
        return value;
    }
}

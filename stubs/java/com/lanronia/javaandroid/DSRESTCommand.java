// Stand-in for the DataSnap REST client connector (one remote call: verb, "Class.Method" text and
// parameter slots), written from the proxies' calls. DSRESTConnection.execute sends it.
package com.lanronia.javaandroid;

public class DSRESTCommand {

    DSHTTPRequestType requestType = DSHTTPRequestType.GET;
    String text;
    DSRESTParameter[] parameters = new DSRESTParameter[0];

    DSRESTCommand() {
    }

    public void setRequestType(DSHTTPRequestType requestType) {
        this.requestType = requestType;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Creates one empty slot for each metadata entry, in the same order. */
    public void prepare(DSRESTParameterMetaData[] metaData) {
        parameters = new DSRESTParameter[metaData.length];
        for (int i = 0; i < metaData.length; i++) parameters[i] = new DSRESTParameter(metaData[i]);
    }

    public DSRESTParameter getParameter(int index) {
        return parameters[index];
    }
}

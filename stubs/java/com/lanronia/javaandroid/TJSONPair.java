// Stand-in for the DataSnap REST client connector (a name/value pair of a JSON object), written
// from the proxies' and callers' use: TJSONObject.get(key) gives one, and callers read .value.
package com.lanronia.javaandroid;

public class TJSONPair {

    public TJSONValue value;

    TJSONPair(TJSONValue value) {
        this.value = value;
    }
}

// Stand-in for the DataSnap REST client connector (its JSON value type), written from the
// proxies' calls. The value is kept as an org.json value (String, Number, Boolean,
// JSONObject.NULL); objects and arrays are the TJSONObject and TJSONArray subclasses.
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONObject;

public class TJSONValue {

    private final Object value;

    TJSONValue(Object value) {
        this.value = value;
    }

    /** Wraps an org.json value: objects and arrays as TJSONObject / TJSONArray, null stays null. */
    static TJSONValue of(Object o) {
        if (o == null) return null;
        if (o instanceof JSONObject) return new TJSONObject((JSONObject) o);
        if (o instanceof JSONArray) return new TJSONArray((JSONArray) o);
        return new TJSONValue(o);
    }

    /** The org.json form of this value, to put in an org.json object or array. */
    Object asJson() {
        return value;
    }

    /** A string's own text (no quotes); any other value as its JSON text. */
    @Override
    public String toString() {
        if (value instanceof String) return (String) value;
        return String.valueOf(value);
    }
}

// Stand-in for the DataSnap REST client connector (its JSON object), written from the proxies'
// and callers' use. It wraps an org.json JSONObject, which keeps the pairs in insertion order.
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TJSONObject extends TJSONValue {

    private final JSONObject json;

    public TJSONObject() {
        this(new JSONObject());
    }

    public TJSONObject(JSONObject json) {
        super(json);
        this.json = json;
    }

    @Override
    Object asJson() {
        return json;
    }

    private TJSONObject put(String name, Object value) {
        try {
            json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return this;
    }

    public TJSONObject addPairs(String name, String value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, int value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, double value) {
        return put(name, value);
    }

    public TJSONObject addPairs(String name, TJSONValue value) {
        return put(name, value == null ? null : value.asJson());
    }

    /** The pair of that name, or null when the object has none. */
    public TJSONPair get(String name) {
        if (!json.has(name)) return null;
        return new TJSONPair(TJSONValue.of(json.opt(name)));
    }

    public boolean has(String name) {
        return json.has(name);
    }

    /** The value's text (a number as its digits), or null when absent or JSON null. */
    public String getString(String name) {
        Object o = json.opt(name);
        if (o == null || o == JSONObject.NULL) return null;
        return TJSONValue.of(o).toString();
    }

    public int getInt(String name) {
        Object o = json.opt(name);
        if (o instanceof Number) return ((Number) o).intValue();
        return (int) Double.parseDouble(String.valueOf(o).trim());
    }

    public TJSONObject getJSONObject(String name) {
        Object o = json.opt(name);
        return o instanceof JSONObject ? new TJSONObject((JSONObject) o) : null;
    }

    public TJSONArray getJSONArray(String name) {
        Object o = json.opt(name);
        return o instanceof JSONArray ? new TJSONArray((JSONArray) o) : null;
    }
}

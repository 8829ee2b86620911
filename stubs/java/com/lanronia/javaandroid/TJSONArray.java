// Stand-in for the DataSnap REST client connector (its JSON array), written from the proxies'
// and callers' use. It wraps an org.json JSONArray.
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TJSONArray extends TJSONValue {

    private final JSONArray json;

    public TJSONArray() {
        this(new JSONArray());
    }

    TJSONArray(JSONArray json) {
        super(json);
        this.json = json;
    }

    /** Parses JSON array text; null when the text is not a JSON array. */
    public static TJSONArray Parse(String text) {
        try {
            return new TJSONArray(new JSONArray(text));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    Object asJson() {
        return json;
    }

    public TJSONArray add(TJSONValue value) {
        json.put(value == null ? JSONObject.NULL : value.asJson());
        return this;
    }

    public int size() {
        return json.length();
    }

    /** The element at index as an object, or null when it is not one. */
    public TJSONObject getJSONObject(int index) {
        Object o = json.opt(index);
        return o instanceof JSONObject ? new TJSONObject((JSONObject) o) : null;
    }

    public TJSONObject getAsJsonObject(int index) {
        return getJSONObject(index);
    }
}

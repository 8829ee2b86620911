// Stand-in for the DataSnap REST client connector (the value of a parameter slot), written from
// the proxies' calls. The value is kept in its org.json form; dates travel as
// "yyyy-MM-dd HH:mm:ss.SSS" text.
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBXValue {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private Object value;

    public void SetAsString(String s) {
        value = s;
    }

    public void SetAsAnsiString(String s) {
        value = s;
    }

    public void SetAsInt32(int i) {
        value = i;
    }

    public void SetAsDateTime(Date d) {
        value = d == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(d);
    }

    public void SetAsJSONValue(TJSONValue v) {
        value = v == null ? null : v.asJson();
    }

    /** Sets the value read from a reply: an org.json value, or the bytes of a raw reply. */
    void setFromReply(Object o) {
        value = o;
    }

    /** The value as it goes in a JSON request body. */
    Object toJson() {
        return value == null ? JSONObject.NULL : value;
    }

    /** The value as it goes in a URL path segment (before encoding). */
    String toText() {
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    private boolean isNull() {
        return value == null || value == JSONObject.NULL;
    }

    public String GetAsString() {
        return isNull() ? null : String.valueOf(value);
    }

    public String GetAsAnsiString() {
        return GetAsString();
    }

    public int GetAsInt32() throws DBXException {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new DBXException("Not an integer: " + value, e);
        }
    }

    public boolean GetAsBoolean() throws DBXException {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        String s = String.valueOf(value).trim();
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        throw new DBXException("Not a boolean: " + value);
    }

    /** The value as a JSON value (TJSONObject, TJSONArray or other); null for JSON null. */
    public TJSONValue GetAsJSONValue() {
        return isNull() ? null : TJSONValue.of(value);
    }

    /** Bytes from a raw reply, a JSON array of byte values or Base64 text. */
    public TStream GetAsStream() throws DBXException {
        if (isNull()) return null;
        if (value instanceof byte[]) return new TStream((byte[]) value);
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            byte[] b = new byte[a.length()];
            for (int i = 0; i < b.length; i++) b[i] = (byte) a.optInt(i);
            return new TStream(b);
        }
        try {
            return new TStream(Base64.decode(String.valueOf(value)));
        } catch (IllegalArgumentException e) {
            throw new DBXException("Not a stream: " + e.getMessage(), e);
        }
    }
}

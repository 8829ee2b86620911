// Stand-in for the DataSnap REST client connector (the HTTP connection to the server), written
// from the proxies' calls and the app's settings. It sends each command with HttpURLConnection:
//   URL  protocol://host[:port][/urlPath]/datasnap/rest/Class/Method/
//   GET  every input and in/out value, URL-encoded, as a path segment followed by "/";
//   POST the inputs before the first JSON value in the path, the rest in the body (text/plain,
//        UTF-8): one value bare, several as {"_parameters":[...]}.
// The reply {"result":[...]} fills the in/out, output and return slots in metadata order;
// {"error":...} and {"SessionExpired":...} raise DBXException. The session id of the
// "Pragma: dssession=..." reply header is sent back on later calls.
package com.lanronia.javaandroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DSRESTConnection {

    private String protocol = "http";
    private String host = "";
    private int port;
    private String urlPath = "";
    private int connectionTimeout;
    private int communicationTimeout;
    private volatile String sessionId;

    public void setProtocol(String protocol) {
        this.protocol = protocol == null || protocol.isEmpty() ? "http" : protocol;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath == null ? "" : urlPath.replaceAll("^/+|/+$", "");
    }

    /** Milliseconds to wait for the connection; 0 waits without limit. */
    public void setConnectionTimeout(int ms) {
        this.connectionTimeout = ms;
    }

    /** Milliseconds to wait for the reply; 0 waits without limit. */
    public void setCommunicationTimeout(int ms) {
        this.communicationTimeout = ms;
    }

    public DSRESTCommand CreateCommand() {
        return new DSRESTCommand();
    }

    public void execute(DSRESTCommand cmd) throws DBXException {
        StringBuilder url = new StringBuilder(protocol).append("://").append(host);
        if (port > 0) url.append(':').append(port);
        if (!urlPath.isEmpty()) url.append('/').append(urlPath);
        int dot = cmd.text.indexOf('.');
        url.append("/datasnap/rest/").append(cmd.text, 0, dot).append('/')
                .append(cmd.text.substring(dot + 1)).append('/');

        boolean post = cmd.requestType == DSHTTPRequestType.POST;
        List<Object> body = new ArrayList<>();
        for (DSRESTParameter p : cmd.parameters) {
            if (!p.metaData.isSent()) continue;
            if (post && (!body.isEmpty() || p.metaData.dbxType == DSRESTParameterMetaData.JSON_TYPE)) {
                body.add(p.getValue().toJson());
            } else {
                url.append(encode(p.getValue().toText())).append('/');
            }
        }

        byte[] reply;
        int status;
        String contentType;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url.toString()).openConnection();
            http.setConnectTimeout(connectionTimeout);
            http.setReadTimeout(communicationTimeout);
            http.setRequestMethod(post ? "POST" : "GET");
            http.setRequestProperty("Accept", "application/json");
            String session = sessionId;
            if (session != null) http.setRequestProperty("Pragma", "dssession=" + session);
            if (post) {
                String text = body.size() > 1 ? new JSONObject().put("_parameters", new JSONArray(body)).toString()
                        : body.isEmpty() ? "" : body.get(0) instanceof String ? JSONObject.quote((String) body.get(0))
                        : String.valueOf(body.get(0));
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
                http.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(bytes);
                }
            }
            status = http.getResponseCode();
            contentType = http.getContentType();
            readSession(http.getHeaderField("Pragma"));
            InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
            reply = in == null ? new byte[0] : readAll(in);
            http.disconnect();
        } catch (IOException | JSONException e) {
            throw new DBXException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
        }
        readReply(cmd, status, contentType, reply);
    }

    private void readReply(DSRESTCommand cmd, int status, String contentType, byte[] reply) throws DBXException {
        String text = new String(reply, StandardCharsets.UTF_8);
        Object parsed;
        try {
            parsed = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            parsed = null;
        }
        if (!(parsed instanceof JSONObject)) {
            List<DSRESTParameter> outs = outputs(cmd);
            boolean json = contentType != null && contentType.contains("json");
            if (status < 400 && !json && outs.size() == 1
                    && outs.get(0).metaData.dbxType == DSRESTParameterMetaData.STREAM_TYPE) {
                outs.get(0).getValue().setFromReply(reply);
                return;
            }
            throw new DBXException("HTTP " + status + ": " + text);
        }
        JSONObject o = (JSONObject) parsed;
        if (o.has("SessionExpired")) {
            sessionId = null;
            String message = String.valueOf(o.opt("SessionExpired"));
            throw new DBXException(message.toLowerCase().contains("session has expired")
                    ? message : "Session has expired: " + message);
        }
        if (o.has("error")) throw new DBXException(String.valueOf(o.opt("error")));
        JSONArray result = o.optJSONArray("result");
        if (result == null) throw new DBXException("HTTP " + status + ": " + text);
        List<DSRESTParameter> outs = outputs(cmd);
        for (int i = 0; i < outs.size() && i < result.length(); i++) {
            outs.get(i).getValue().setFromReply(result.opt(i));
        }
    }

    /** In/out, output and return slots, in metadata order. */
    private static List<DSRESTParameter> outputs(DSRESTCommand cmd) {
        List<DSRESTParameter> outs = new ArrayList<>();
        for (DSRESTParameter p : cmd.parameters) {
            if (p.metaData.direction != DSRESTParameterMetaData.INPUT) outs.add(p);
        }
        return outs;
    }

    private void readSession(String pragma) {
        if (pragma == null) return;
        for (String part : pragma.split(",")) {
            String s = part.trim();
            if (s.startsWith("dssession=")) sessionId = s.substring("dssession=".length());
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}

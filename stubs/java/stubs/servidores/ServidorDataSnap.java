// Stand-in base for the servers the app talks to (the licence server, the ERP server): a small HTTP
// server on loopback that speaks the DataSnap REST protocol of the client stand-in in
// com.lanronia.javaandroid. It reads /datasnap/rest/Class/Method/arg1/arg2/.../ (POST: the method
// quoted, the JSON values in the body, several as {"_parameters":[...]}), hands the call to
// ejecutar() and answers {"result":[...]} with the in/out and return values, or {"error":"..."}.
package stubs.servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ServidorDataSnap {

    /** A call the server refuses; its message goes back as {"error": message}. */
    public static class ErrorServidor extends Exception {
        public ErrorServidor(String mensaje) {
            super(mensaje);
        }
    }

    private HttpServer http;
    private ExecutorService hilos;

    /** Starts on loopback; port 0 takes a free port (see getPuerto). */
    public synchronized void iniciar(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        http.createContext("/datasnap/rest/", this::atender);
        hilos = Executors.newCachedThreadPool();
        http.setExecutor(hilos);
        http.start();
    }

    public int getPuerto() {
        return http.getAddress().getPort();
    }

    /** The loopback host name the app's settings take. */
    public String getHost() {
        return http.getAddress().getAddress().getHostAddress();
    }

    public synchronized void parar() {
        if (http != null) http.stop(0);
        if (hilos != null) hilos.shutdownNow();
        http = null;
    }

    /**
     * Runs Class.Method with the path arguments (decoded text, in order) and, for POST, the JSON
     * values of the body. Returns the reply values: the in/out values, then the return value.
     */
    protected abstract Object[] ejecutar(String clase, String metodo, List<String> argumentos, List<Object> cuerpo)
            throws ErrorServidor;

    private void atender(HttpExchange ex) throws IOException {
        JSONObject respuesta;
        try {
            String ruta = ex.getRequestURI().getRawPath().substring("/datasnap/rest/".length());
            List<String> partes = new ArrayList<>(Arrays.asList(ruta.split("/", -1)));
            if (!partes.isEmpty() && partes.get(partes.size() - 1).isEmpty()) partes.remove(partes.size() - 1);
            if (partes.size() < 2) throw new ErrorServidor("Falta la clase o el método");
            List<String> argumentos = new ArrayList<>();
            for (String p : partes) argumentos.add(URLDecoder.decode(p, "UTF-8"));
            String clase = argumentos.remove(0);
            // The method runs under its name with the quotes stripped, whatever the HTTP verb.
            // DataSnap instead maps an unquoted POST to update<Method> (PUT to accept<Method>,
            // DELETE to cancel<Method>), and only the quoted name reaches the method as written.
            String metodo = argumentos.remove(0).replace("\"", "");
            List<Object> cuerpo = new ArrayList<>();
            if ("POST".equals(ex.getRequestMethod())) cuerpo = leerCuerpo(ex.getRequestBody());
            Object[] valores = ejecutar(clase, metodo, argumentos, cuerpo);
            JSONArray result = new JSONArray();
            for (Object v : valores) result.put(v == null ? JSONObject.NULL : v);
            respuesta = new JSONObject().put("result", result);
        } catch (ErrorServidor e) {
            respuesta = error(e.getMessage());
        } catch (Exception e) {
            respuesta = error(e.toString());
        }
        byte[] bytes = respuesta.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String mensaje) {
        try {
            return new JSONObject().put("error", mensaje);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Object> leerCuerpo(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
        String texto = buf.toString("UTF-8").trim();
        List<Object> valores = new ArrayList<>();
        if (texto.isEmpty()) return valores;
        Object v = new JSONTokener(texto).nextValue();
        if (v instanceof JSONObject && ((JSONObject) v).has("_parameters")) {
            JSONArray a = ((JSONObject) v).getJSONArray("_parameters");
            for (int i = 0; i < a.length(); i++) valores.add(a.get(i));
        } else {
            valores.add(v);
        }
        return valores;
    }
}

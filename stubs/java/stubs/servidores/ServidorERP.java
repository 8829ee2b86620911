// Stand-in for the company's ERP server (the DataSnap server class TGesLanERPMobileServerMethods that
// DSProxy calls), written from the app's calls. It keeps its own store: one JSON file per company
// database in its data folder (default stubs/resources/servidor_erp, or the system property
// servidores.datos.erp), read at start, each holding "id" and "tablas" (one array of records per
// kind, in the shape the app's T*.fromJSONObject code reads), plus servidor.json with the service
// version. In the data files a text "HOY", "HOY-n" or "HOY+n" stands for that day at start, so the
// sample stays inside the app's "last days" filters.
// - Get* calls answer from the store, applying the ranges and filters they pass where the records
//   hold those fields; the "iIteracion"/FIELD_ITER calls answer blocks of BLOQUE records (block 1, 2 ...;
//   0 or less gives all).
// - Save*/Update* calls keep what they are sent (renamed to the keys the Get* readers use) under a
//   new id, number or line (a repair object keeps the code it brings when that code is free), in
//   memory, so an export can be read back with the matching Get*.
// - Calls that carry a JSONLogin must name an existing company ("bd"); those that do not (the
//   Save*/Update* calls) act on the company of the last LoginBDJSON or JSONLogin.
// Every reply is [error, value] with error "" on success.
package stubs.servidores;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorERP extends ServidorDataSnap {

    public static final String CLASE = "TGesLanERPMobileServerMethods";
    /** Records per block of the calls that fetch in iterations. */
    public static final int BLOQUE = 100;
    public static final String CARPETA_DATOS = "stubs/resources/servidor_erp";

    /** The values each method is sent, in order (inputs and in/out), as DSProxy declares them. */
    private static final Map<String, String[]> PARAMETROS = new HashMap<>();

    static {
        for (String s : new String[]{
                "GetListaBDJSON", "Conectado", "GetVersionServicioJSON error",
                "LoginBDJSON JSONDatos error",
                "GetClienteJSON JSONLogin cliente_ error",
                "GetClientesJSON_V2 JSONLogin cli_ini cli_fin rutas vendedores iIteracion error",
                "UpdateClienteJSON cliente_ JSONCliente error",
                "SaveClienteJSON JSONCliente error",
                "GetPosibleClienteJSON JSONLogin posible_cliente_ error",
                "GetPosiblesClientesJSON JSONLogin cli_ini cli_fin vendedores error",
                "UpdatePosibleClienteJSON posible_cliente_ JSONPosibleCliente error",
                "SavePosibleClienteJSON JSONPosibleCliente error",
                "GetConceptosJSON JSONLogin error",
                "GetMovimientosCarteraJSON_V2 JSONLogin cli_ini cli_fin rutas fecha_desde vendedores pendientes error",
                "GetMovimientosCarteraParaVencimientoJSON JSONLogin vencimiento_ error",
                "GetMovimientosCarteraParaFacturaJSON JSONLogin serie_ factura_ error",
                "SaveMovimientoCarteraJSON JSONMovimientoCartera error",
                "GetArticuloJSON JSONLogin articulo_ error",
                "GetArticulosAlmacenJSON_V3 JSONLogin JSONDatos error",
                "GetStockArticulosAlmacenJSON_V2 JSONLogin art_ini art_fin familia almacenes iIteracion error",
                "GetVendedoresJSON JSONLogin vendedores error",
                "GetRutasJSON JSONLogin rutas error",
                "GetIvasJSON JSONLogin error",
                "GetMagnitudesJSON JSONLogin error",
                "GetFamiliasJSON JSONLogin error",
                "GetSubfamiliasJSON JSONLogin error",
                "GetPropiedadesJSON JSONLogin error",
                "GetValoresPropiedadesJSON_V2 JSONLogin JSONDatos fecha_desde error",
                "GetArtPropJSON_V2 JSONLogin JSONDatos error",
                "GetDesglosesJSON_V4 JSONLogin JSONDatos fecha_desde error",
                "GetDesglosesAlmacenJSON_V4 JSONLogin JSONDatos fecha_desde error",
                "GetDesgPropValJSON_V4 JSONLogin JSONDatos fecha_desde error",
                "GetSeriesJSON JSONLogin JSONDatos error",
                "GetAlmacenesJSON JSONLogin almacenes error",
                "GetFormasPagoJSON JSONLogin error",
                "GetFormasEnvioJSON JSONLogin error",
                "GetTarifasVentaJSON JSONLogin tarifa_ error",
                "GetTarifasVentaFamiliaJSON JSONLogin tarifa_ familia error",
                "GetFechasPedidosVentaDatosJSON JSONLogin JSONDatos error",
                "GetPedidosVentaDatosJSON JSONLogin JSONDatos error",
                "SavePedidoJSON JSONPedido error",
                "GetFechasAlbaranesVentaJSON JSONLogin JSONDatos error",
                "GetAlbaranesVentaJSON JSONLogin JSONDatos error",
                "SaveAlbaranJSON JSONAlbaran error",
                "GetDocumentosVentaDeCobrosJSON JSONLogin facturas error",
                "SaveFacturaJSON JSONFactura error",
                "SaveParteInventarioJSON JSONInventario error",
                "SaveParteTransferenciaJSON JSONTransferencia error",
                "GetAnticiposExportadosJSON JSONLogin tipo serie documento error",
                "GetValPropLinSalJSONDatos JSONLogin JSONDatos error",
                "GetCodigosBarrasAlmacenJSON_V2 JSONLogin art_ini art_fin familia almacenes iIteracion error",
                "GetClientesConContratosJSON JSONLogin solo_activos cli_ini cli_fin rutas vendedores error",
                "GetContratosJSON JSONLogin cliente_ solo_activos error",
                "GetClientesConAccionesJSON JSONLogin solo_activas fecha_desde cli_ini cli_fin rutas vendedores error",
                "GetPosiblesClientesConAccionesJSON JSONLogin solo_activas fecha_desde vendedores error",
                "GetAccionesJSON JSONLogin cliente_ solo_activas vendedores fecha_desde es_posible_cliente error",
                "GetAccionJSON JSONLogin accion_ error",
                "GetAccionBDJSON accion_ bd error",
                "GetAccionesPorIdsJSON ids bd cli_ini cli_fin rutas vendedores solo_activas fecha_desde error",
                "GetCanalesCRMJSON JSONLogin error",
                "GetEstadosCRMJSON JSONLogin error",
                "UpdateAccionJSON accion_ JSONAccion modo_sync error",
                "SaveAccionJSON JSONAccion error",
                "GetImagenJSON asImagePath dModif error",
                "GetFechasPresupuestosVentaJSON JSONLogin JSONDatos error",
                "GetPresupuestosVentaJSON JSONLogin JSONDatos error",
                "SavePresupuestoJSON JSONPresupuesto error",
                "GetReferenciasSalidaJSON JSONLogin JSONDatos error",
                "GetSubcuentasClienteJSON JSONLogin cliente_ error",
                "SaveSubcuentaJSON JSONSubcuenta error",
                "UpdateSubcuentaJSON cliente_ subcuenta_ JSONSubcuenta error",
                "GetContactosClienteJSON JSONLogin cliente_ error",
                "SaveContactoJSON JSONContacto error",
                "UpdateContactoJSON cliente_ contacto_ JSONContacto error",
                "GetObjetosReparacionClienteJSON JSONLogin cliente_ error",
                "SaveObjetoReparacionJSON JSONObjetoReparacion error",
                "UpdateObjetoReparacionJSON JSONObjetoReparacion error",
                "GetTrabajosReparacionJSON JSONLogin error",
                "GetMaquinasItemsVariosJSON JSONLogin error",
                "GetEstadosReparacionJSON JSONLogin error",
                "GetFechasOrdenesReparacionJSON JSONLogin JSONDatos error",
                "GetOrdenesReparacionJSON JSONLogin JSONDatos error",
                "SaveOrdenReparacionJSON JSONOrdenReparacion error",
                "UpdateOrdenReparacionJSON JSONOrdenReparacion modo_sync error",
                "SaveFirmaJSON JSONDocumento error",
                "GetDocumentoSAJSON JSONLogin iTipo iSerie iDocumento error",
                "GetOfertasJSON JSONLogin iIteracion error",
                "GetDetallesOfertaJSON JSONLogin iOferta iIteracion error",
                "GetTarifasArticulosJSON JSONLogin iIteracion error",
                "GetDetallesTarifasArticulosJSON_V2 JSONLogin JSONDatos error",
                "GetProcesosFabricacionJSON JSONLogin JSONDatos error",
                "GetFormulasFabricacionJSON JSONLogin JSONDatos error",
                "GetFechasPartesFabricacionJSON JSONLogin JSONDatos error",
                "GetPartesFabricacionJSON JSONLogin JSONDatos error",
                "GetValPropLinFabricacion JSONLogin JSONDatos error",
                "SaveParteFabricacionJSON JSONParteFabricacion error",
                "UpdateParteFabricacionJSON JSONParteFabricacion modo_sync error",
                "GetListaFicherosJSON JSONLogin JSONDatos error",
                "GetFicheroJSON JSONLogin JSONDatos error",
                "SaveFicheroJSON JSONDatos error"}) {
            String[] p = s.split(" ");
            PARAMETROS.put(p[0], Arrays.copyOfRange(p, 1, p.length));
        }
    }

    /** One company database of the store. */
    private static final class Empresa {
        final int id;
        final String bd;
        final JSONObject tablas;

        Empresa(int id, String bd, JSONObject tablas) {
            this.id = id;
            this.bd = bd;
            this.tablas = tablas;
        }
    }

    private final Map<String, Empresa> empresas = new LinkedHashMap<>();
    private final JSONObject version;
    private volatile Empresa empresaSesion;

    /** Reads the store from the data folder (servidor.json and one BD.json per company). */
    public ServidorERP(File carpeta) throws IOException {
        File[] ficheros = carpeta.listFiles((d, n) -> n.endsWith(".json"));
        if (ficheros == null) throw new IOException("No existe la carpeta de datos " + carpeta);
        Arrays.sort(ficheros);
        JSONObject versionLeida = new JSONObject();
        try {
            for (File f : ficheros) {
                JSONObject o = new JSONObject(new JSONTokener(new String(Files.readAllBytes(f.toPath()),
                        StandardCharsets.UTF_8)));
                String nombre = f.getName().substring(0, f.getName().length() - ".json".length());
                if (nombre.equals("servidor")) {
                    versionLeida = o.getJSONObject("version_servicio");
                } else {
                    JSONObject tablas = (JSONObject) resolverFechas(o.getJSONObject("tablas"));
                    empresas.put(nombre.toUpperCase(Locale.ROOT), new Empresa(o.getInt("id"), nombre, tablas));
                }
            }
        } catch (JSONException e) {
            throw new IOException("Datos no válidos: " + e.getMessage(), e);
        }
        version = versionLeida;
    }

    /** Starts an ERP server on loopback with the store of the given folder; port 0 takes a free port. */
    public static ServidorERP arrancar(int puerto, File carpeta) throws IOException {
        ServidorERP s = new ServidorERP(carpeta);
        s.iniciar(puerto);
        return s;
    }

    /** Starts with the store of servidores.datos.erp, default stubs/resources/servidor_erp. */
    public static ServidorERP arrancar(int puerto) throws IOException {
        return arrancar(puerto, new File(System.getProperty("servidores.datos.erp", CARPETA_DATOS)));
    }

    /** A copy of the records of one kind of one company, to check what the store holds. */
    public List<JSONObject> registros(String bd, String tabla) {
        Empresa e = empresas.get(bd.toUpperCase(Locale.ROOT));
        if (e == null) return Collections.emptyList();
        synchronized (e) {
            List<JSONObject> copia = new ArrayList<>();
            try {
                for (JSONObject o : tabla(e, tabla)) copia.add(new JSONObject(o.toString()));
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
            return copia;
        }
    }

    @Override
    protected Object[] ejecutar(String clase, String metodo, List<String> argumentos, List<Object> cuerpo)
            throws ErrorServidor {
        String[] nombres = PARAMETROS.get(metodo);
        if (!CLASE.equals(clase) || nombres == null)
            throw new ErrorServidor(clase + "." + metodo + " method not found in the server method list");
        List<Object> valores = new ArrayList<>(argumentos);
        valores.addAll(cuerpo);
        if (valores.size() != nombres.length)
            throw new ErrorServidor(metodo + ": se esperaban " + nombres.length + " parámetros y llegaron "
                    + valores.size());
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i < nombres.length; i++) p.put(nombres[i], valores.get(i));
        try {
            switch (metodo) {
                case "Conectado":
                    return new Object[]{true};
                case "GetListaBDJSON": {
                    JSONArray lista = new JSONArray();
                    for (Empresa e : empresas.values())
                        lista.put(new JSONObject().put("id", e.id).put("descripcion", e.bd));
                    return new Object[]{lista};
                }
                case "GetVersionServicioJSON":
                    return ok(new JSONObject(version.toString()));
                case "LoginBDJSON": {
                    String bd = json(p, "JSONDatos").optString("bd", "");
                    Empresa e = empresas.get(bd.toUpperCase(Locale.ROOT));
                    if (e == null) return new Object[]{"La base de datos '" + bd + "' no existe en el servidor", false};
                    empresaSesion = e;
                    return ok(true);
                }
                case "GetAccionBDJSON":
                case "GetAccionesPorIdsJSON": {
                    Empresa e = empresas.get(texto(p, "bd").toUpperCase(Locale.ROOT));
                    if (e == null) return new Object[]{"La base de datos '" + texto(p, "bd") + "' no existe en el servidor", null};
                    synchronized (e) {
                        return ok(metodo.equals("GetAccionBDJSON") ? uno(e, "acciones", "accion_", entero(p, "accion_"),
                                "No existe la acción ") : accionesPorIds(e, p));
                    }
                }
                default: {
                    Empresa e = p.containsKey("JSONLogin") ? empresaDe(json(p, "JSONLogin")) : empresaSesion;
                    if (e == null) return new Object[]{"No hay ninguna sesión abierta con una base de datos", null};
                    synchronized (e) {
                        return ok(metodo.startsWith("Get") ? consultar(e, metodo, p) : guardar(e, metodo, p));
                    }
                }
            }
        } catch (ErrorServidor e) {
            return new Object[]{e.getMessage(), null};
        } catch (JSONException | RuntimeException e) {
            return new Object[]{metodo + ": " + e.getMessage(), null};
        }
    }

    private static Object[] ok(Object valor) {
        return new Object[]{"", valor instanceof List ? new JSONArray((List<?>) valor) : valor};
    }

    private static List<String> claves(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    private Empresa empresaDe(JSONObject login) throws ErrorServidor {
        String bd = login.optString("bd", "");
        Empresa e = empresas.get(bd.toUpperCase(Locale.ROOT));
        if (e == null) throw new ErrorServidor("La base de datos '" + bd + "' no existe en el servidor");
        empresaSesion = e;
        return e;
    }

    // ---------------------------------------------------------------- consultas

    private Object consultar(Empresa e, String metodo, Map<String, Object> p) throws ErrorServidor, JSONException {
        JSONObject d = p.containsKey("JSONDatos") ? json(p, "JSONDatos") : new JSONObject();
        switch (metodo) {
            case "GetSeriesJSON": {
                Set<String> series = conjunto(d.optString("FIELD_SERIE"));
                boolean inactivas = d.optString("FIELD_INACTIVAS").equals("S");
                return filtrar(e, "series", r -> en(series, r.optString("serie_"))
                        && (inactivas || !r.optString("activa", "S").equals("N")));
            }
            case "GetAlmacenesJSON":
                return porLista(e, "almacenes", "almacen_", texto(p, "almacenes"));
            case "GetVendedoresJSON":
                return porLista(e, "vendedores", "vendedor_", texto(p, "vendedores"));
            case "GetRutasJSON":
                return porLista(e, "rutas", "ruta_", texto(p, "rutas"));
            case "GetIvasJSON":
                return todos(e, "ivas");
            case "GetMagnitudesJSON":
                return todos(e, "magnitudes");
            case "GetFamiliasJSON":
                return todos(e, "familias");
            case "GetSubfamiliasJSON":
                return todos(e, "subfamilias");
            case "GetPropiedadesJSON":
                return todos(e, "propiedades");
            case "GetFormasPagoJSON":
                return todos(e, "formas_pago");
            case "GetFormasEnvioJSON":
                return todos(e, "formas_envio");
            case "GetConceptosJSON":
                return todos(e, "conceptos_cartera");
            case "GetCanalesCRMJSON":
                return todos(e, "canales_crm");
            case "GetEstadosCRMJSON":
                return todos(e, "estados_crm");
            case "GetTrabajosReparacionJSON":
                return todos(e, "trabajos_reparacion");
            case "GetMaquinasItemsVariosJSON":
                return todos(e, "items_maquina");
            case "GetEstadosReparacionJSON":
                return todos(e, "estados_reparacion");
            case "GetProcesosFabricacionJSON":
                return todos(e, "procesos_fabricacion");
            case "GetFormulasFabricacionJSON":
                return todos(e, "formulas_fabricacion");
            case "GetArticulosAlmacenJSON_V3": {
                Set<String> familias = conjunto(d.optString("FIELD_FAMILIA"));
                boolean inactivos = d.optInt("FIELD_INACTIVOS") == 1;
                return bloque(filtrar(e, "articulos", r -> enRango(r.optString("articulo_"),
                        d.optString("FIELD_ART_INI"), d.optString("FIELD_ART_FIN"))
                        && en(familias, r.optString("familia_"))
                        && (inactivos || enBlanco(r.optString("fechabaja")))), d.optInt("FIELD_ITER"));
            }
            case "GetArticuloJSON":
                return uno(e, "articulos", "articulo_", texto(p, "articulo_"), "No existe el artículo ");
            case "GetStockArticulosAlmacenJSON_V2":
            case "GetCodigosBarrasAlmacenJSON_V2": {
                Set<String> familias = conjunto(texto(p, "familia"));
                Set<String> almacenes = conjunto(texto(p, "almacenes"));
                boolean stock = metodo.startsWith("GetStock");
                return bloque(filtrar(e, stock ? "stocks" : "codigos_barras", r -> enRango(r.optString("articulo_"),
                        texto(p, "art_ini"), texto(p, "art_fin"))
                        && familiaDeArticulo(e, r, familias)
                        && (!stock || en(almacenes, r.optString("almacen_")))), entero(p, "iIteracion"));
            }
            case "GetArtPropJSON_V2":
                return filtrar(e, "art_prop", r -> enRango(r.optString("articulo_"), d.optString("FIELD_ART_INI"),
                        d.optString("FIELD_ART_FIN")));
            case "GetValoresPropiedadesJSON_V2":
                return bloque(filtrar(e, "valores_propiedades", r -> d.optString("FIELD_PROPIEDAD").isEmpty()
                        || r.optString("propiedad_").equals(d.optString("FIELD_PROPIEDAD"))), d.optInt("FIELD_ITER"));
            case "GetDesglosesJSON_V4":
            case "GetDesglosesAlmacenJSON_V4":
            case "GetDesgPropValJSON_V4": {
                Set<String> familias = conjunto(d.optString("FIELD_FAMILIA"));
                Set<String> almacenes = conjunto(d.optString("FIELD_ALMACEN"));
                boolean positivos = d.optString("FIELD_TIPO_DESGLOSE").equalsIgnoreCase("Solo positivos");
                Date desde = d.optString("FIELD_TIPO_DESGLOSE").equalsIgnoreCase("Desde fecha") ? fecha(p, "fecha_desde") : null;
                String tabla = metodo.equals("GetDesglosesJSON_V4") ? "desgloses"
                        : metodo.equals("GetDesglosesAlmacenJSON_V4") ? "desgloses_almacen" : "desg_prop_val";
                return bloque(filtrar(e, tabla, r -> enRango(r.optString("articulo_"), d.optString("FIELD_ART_INI"),
                        d.optString("FIELD_ART_FIN"))
                        && familiaDeArticulo(e, r, familias)
                        && (!r.has("almacen_") || en(almacenes, r.optString("almacen_")))
                        && (!positivos || !r.has("stock") || r.optDouble("stock") > 0)
                        && desde(r, "fecha_alta", desde)), d.optInt("FIELD_ITER"));
            }
            case "GetTarifasVentaJSON":
                return filtrar(e, "tarifas_venta", r -> r.optInt("tarifa_") == entero(p, "tarifa_"));
            case "GetTarifasVentaFamiliaJSON": {
                String familia = texto(p, "familia");
                return filtrar(e, "tarifas_venta", r -> r.optInt("tarifa_") == entero(p, "tarifa_")
                        && (familia.isEmpty() || r.optString("familia_").equalsIgnoreCase(familia)
                        || familiaDeArticulo(e, r, conjunto(familia)) && !r.optString("articulo_").isEmpty()));
            }
            case "GetOfertasJSON":
                return bloque(todos(e, "ofertas"), entero(p, "iIteracion"));
            case "GetDetallesOfertaJSON":
                return bloque(filtrar(e, "ofertas_detalles", r -> r.optInt("oferta_") == entero(p, "iOferta")),
                        entero(p, "iIteracion"));
            case "GetTarifasArticulosJSON":
                return bloque(todos(e, "tarifas_articulos"), entero(p, "iIteracion"));
            case "GetDetallesTarifasArticulosJSON_V2":
                return bloque(filtrar(e, "tarifas_articulos_detalles", r -> (d.optString("FIELD_TARIFA").isEmpty()
                        || r.optString("tarifa_articulo_").equals(d.optString("FIELD_TARIFA")))
                        && enRango(r.optString("articulo_"), d.optString("FIELD_ART_INI"), d.optString("FIELD_ART_FIN"))),
                        d.optInt("FIELD_ITER"));
            case "GetClientesJSON_V2": {
                Set<String> rutas = conjunto(texto(p, "rutas"));
                Set<String> vendedores = conjunto(texto(p, "vendedores"));
                return bloque(filtrar(e, "clientes", r -> enRango(r.optInt("cliente"), entero(p, "cli_ini"), entero(p, "cli_fin"))
                        && en(rutas, r.optString("ruta_")) && en(vendedores, r.optString("vendedor_"))),
                        entero(p, "iIteracion"));
            }
            case "GetClienteJSON":
                return uno(e, "clientes", "cliente", entero(p, "cliente_"), "No hay cliente con ese id: ");
            case "GetSubcuentasClienteJSON":
                return filtrar(e, "subcuentas", r -> r.optInt("cliente_") == entero(p, "cliente_"));
            case "GetContactosClienteJSON":
                return filtrar(e, "contactos", r -> r.optInt("cliente_") == entero(p, "cliente_"));
            case "GetObjetosReparacionClienteJSON":
                return filtrar(e, "objetos_reparacion", r -> r.optInt("cliente_") == entero(p, "cliente_"));
            case "GetPosiblesClientesJSON": {
                Set<String> vendedores = conjunto(texto(p, "vendedores"));
                return filtrar(e, "posibles_clientes", r -> enRango(r.optInt("posible_cliente_"), entero(p, "cli_ini"),
                        entero(p, "cli_fin")) && en(vendedores, r.optString("vendedor_")));
            }
            case "GetPosibleClienteJSON":
                return uno(e, "posibles_clientes", "posible_cliente_", entero(p, "posible_cliente_"),
                        "No hay posible cliente con ese id: ");
            case "GetMovimientosCarteraJSON_V2": {
                Set<String> rutas = conjunto(texto(p, "rutas"));
                Set<String> vendedores = conjunto(texto(p, "vendedores"));
                Date desde = fecha(p, "fecha_desde");
                boolean pendientes = texto(p, "pendientes").equalsIgnoreCase("S");
                return filtrar(e, "movimientos_cartera", r -> enRango(r.optInt("cliente_"), entero(p, "cli_ini"), entero(p, "cli_fin"))
                        && clienteEnRutas(e, r.optInt("cliente_"), rutas) && en(vendedores, r.optString("vendedor_"))
                        && desde(r, "fecha", desde) && (!pendientes || !vencimientoCobrado(e, r.optInt("vencimiento_"))));
            }
            case "GetMovimientosCarteraParaVencimientoJSON":
                return filtrar(e, "movimientos_cartera", r -> r.optInt("vencimiento_") == entero(p, "vencimiento_"));
            case "GetMovimientosCarteraParaFacturaJSON":
                return filtrar(e, "movimientos_cartera", r -> r.optInt("tipo_doc") == 11
                        && r.optInt("serie_") == entero(p, "serie_") && r.optInt("documento_") == entero(p, "factura_"));
            case "GetAnticiposExportadosJSON":
                return filtrar(e, "movimientos_cartera", r -> r.optString("tipo").equals("A")
                        && r.optInt("tipo_doc") == entero(p, "tipo") && r.optInt("serie_") == entero(p, "serie")
                        && r.optInt("documento_") == entero(p, "documento"));
            case "GetFechasPresupuestosVentaJSON":
                return fechasDocumentos(e, 8, d);
            case "GetFechasPedidosVentaDatosJSON":
                return fechasDocumentos(e, 9, d);
            case "GetFechasAlbaranesVentaJSON":
                return fechasDocumentos(e, 10, d);
            case "GetPresupuestosVentaJSON":
                return documentosDelDia(e, 8, d);
            case "GetPedidosVentaDatosJSON":
                return documentosDelDia(e, 9, d);
            case "GetAlbaranesVentaJSON":
                return documentosDelDia(e, 10, d);
            case "GetDocumentosVentaDeCobrosJSON": {
                Set<String> facturas = conjunto(texto(p, "facturas"));
                return filtrar(e, "documentos", r -> r.optInt("tipo_") == 10 && r.optString("facturado").equals("S")
                        && !facturas.isEmpty() && facturas.contains(numeroDocumento(r.optInt("serie_fac"), r.optInt("documento_fac"))));
            }
            case "GetDocumentoSAJSON": {
                for (String tabla : new String[]{"documentos", "ordenes_reparacion", "partes_fabricacion"})
                    for (JSONObject r : tabla(e, tabla))
                        if (r.optInt("tipo_") == entero(p, "iTipo") && r.optInt("serie_") == entero(p, "iSerie")
                                && r.optInt("documento_") == entero(p, "iDocumento")) return r;
                throw new ErrorServidor("No existe el documento " + entero(p, "iTipo") + "/" + entero(p, "iSerie")
                        + "/" + entero(p, "iDocumento"));
            }
            case "GetValPropLinSalJSONDatos":
                return filtrar(e, "val_prop_lin_sal", r -> mismoDia(r, "fecha", d.optString("FIELD_FECHA")));
            case "GetReferenciasSalidaJSON":
                return filtrar(e, "referencias_salida", r -> mismoDia(r, "fecha", d.optString("FIELD_FECHA")));
            case "GetClientesConContratosJSON": {
                Set<String> rutas = conjunto(texto(p, "rutas"));
                Set<String> vendedores = conjunto(texto(p, "vendedores"));
                boolean activos = texto(p, "solo_activos").equalsIgnoreCase("S");
                return clientesDe(e, "contratos", "cliente_", r -> clienteEnFiltro(e, r.optInt("cliente_"), entero(p, "cli_ini"),
                        entero(p, "cli_fin"), rutas, vendedores) && (!activos || enBlanco(r.optString("fecha_baja"))));
            }
            case "GetContratosJSON": {
                boolean activos = texto(p, "solo_activos").equalsIgnoreCase("S");
                return filtrar(e, "contratos", r -> r.optInt("cliente_") == entero(p, "cliente_")
                        && (!activos || enBlanco(r.optString("fecha_baja"))));
            }
            case "GetClientesConAccionesJSON": {
                Set<String> rutas = conjunto(texto(p, "rutas"));
                Set<String> vendedores = conjunto(texto(p, "vendedores"));
                boolean activas = texto(p, "solo_activas").equalsIgnoreCase("S");
                Date desde = fecha(p, "fecha_desde");
                return clientesDe(e, "acciones", "cliente_", r -> r.optInt("cliente_") > 0
                        && clienteEnFiltro(e, r.optInt("cliente_"), entero(p, "cli_ini"), entero(p, "cli_fin"), rutas, vendedores)
                        && accionVigente(r, activas, desde));
            }
            case "GetPosiblesClientesConAccionesJSON": {
                Set<String> vendedores = conjunto(texto(p, "vendedores"));
                boolean activas = texto(p, "solo_activas").equalsIgnoreCase("S");
                Date desde = fecha(p, "fecha_desde");
                return clientesDe(e, "acciones", "posible_cliente_", r -> r.optInt("posible_cliente_") > 0
                        && (en(vendedores, r.optString("empleado_origen_")) || en(vendedores, r.optString("empleado_destino_")))
                        && accionVigente(r, activas, desde));
            }
            case "GetAccionesJSON": {
                String campo = texto(p, "es_posible_cliente").equalsIgnoreCase("S") ? "posible_cliente_" : "cliente_";
                Set<String> vendedores = conjunto(texto(p, "vendedores"));
                boolean activas = texto(p, "solo_activas").equalsIgnoreCase("S");
                Date desde = fecha(p, "fecha_desde");
                return filtrar(e, "acciones", r -> r.optInt(campo) == entero(p, "cliente_")
                        && (en(vendedores, r.optString("empleado_origen_")) || en(vendedores, r.optString("empleado_destino_")))
                        && accionVigente(r, activas, desde));
            }
            case "GetAccionJSON":
                return uno(e, "acciones", "accion_", entero(p, "accion_"), "No existe la acción ");
            case "GetFechasOrdenesReparacionJSON":
            case "GetFechasPartesFabricacionJSON": {
                Set<String> dias = new LinkedHashSet<>();
                for (JSONObject r : partesFiltrados(e, metodo, d, false)) dias.add(dia(r.optString("fecha")));
                return listaFechas(dias);
            }
            case "GetOrdenesReparacionJSON":
            case "GetPartesFabricacionJSON":
                return partesFiltrados(e, metodo, d, true);
            case "GetValPropLinFabricacion":
                return filtrar(e, "val_prop_lin_fab", r -> mismoDia(r, "fecha", d.optString("FIELD_FECHA")));
            case "GetListaFicherosJSON": {
                JSONArray lista = new JSONArray();
                for (JSONObject r : ficheros(e, d)) lista.put(new JSONObject().put("fichero", r.optString("fichero")));
                return lista;
            }
            case "GetFicheroJSON": {
                for (JSONObject r : ficheros(e, d))
                    if (r.optString("fichero").equals(d.optString("FIELD_FICHERO"))) {
                        Date local = fechaTexto(d.optString("FIELD_FECHA"));
                        Date modif = fechaTexto(r.optString("fecha"));
                        if (local != null && modif != null && !modif.after(local))
                            throw new ErrorServidor("Fichero no modificado");
                        if (r.optString("contenido").isEmpty()) throw new ErrorServidor("Fichero vacío");
                        return new JSONObject().put("fichero", r.optString("contenido"));
                    }
                throw new ErrorServidor("No existe el fichero " + d.optString("FIELD_FICHERO"));
            }
            case "GetImagenJSON": {
                for (JSONObject r : tabla(e, "imagenes"))
                    if (r.optString("path").equals(texto(p, "asImagePath"))) {
                        Date local = fecha(p, "dModif");
                        Date modif = fechaTexto(r.optString("fecha"));
                        if (local != null && modif != null && !modif.after(local))
                            throw new ErrorServidor("Imagen no modificada");
                        return new JSONObject().put("fichero", r.optString("contenido"));
                    }
                throw new ErrorServidor("No existe la imagen " + texto(p, "asImagePath"));
            }
            default:
                throw new ErrorServidor(CLASE + "." + metodo + " method not found in the server method list");
        }
    }

    private List<JSONObject> accionesPorIds(Empresa e, Map<String, Object> p) throws ErrorServidor {
        Set<String> ids = conjunto(texto(p, "ids"));
        int ini = entero(p, "cli_ini"), fin = entero(p, "cli_fin");
        Set<String> rutas = conjunto(texto(p, "rutas"));
        Set<String> vendedores = conjunto(texto(p, "vendedores"));
        boolean activas = texto(p, "solo_activas").equalsIgnoreCase("S");
        Date desde = fecha(p, "fecha_desde");
        return filtrar(e, "acciones", r -> ids.contains(r.optString("accion_"))
                && (r.optInt("cliente_") <= 0 || clienteEnFiltro(e, r.optInt("cliente_"), ini, fin,
                rutas, vendedores)) && accionVigente(r, activas, desde));
    }

    /**
     * Repair orders or manufacturing parts that pass the FIELD_* filters: FIELD_FECHA is the first day
     * for the list of days (porDia false) and the day itself for the records (porDia true).
     */
    private List<JSONObject> partesFiltrados(Empresa e, String metodo, JSONObject d, boolean porDia) {
        boolean reparacion = metodo.contains("Reparacion");
        Set<String> vendedores = conjunto(d.optString("FIELD_VENDEDOR"));
        Set<String> almacenes = conjunto(d.optString("FIELD_ALMACEN"));
        Set<String> series = conjunto(d.optString("FIELD_SERIE"));
        Date desde = porDia ? null : fechaTexto(d.optString("FIELD_FECHA"));
        String diaPedido = porDia ? d.optString("FIELD_FECHA") : "";
        boolean todosEstados = d.optString(reparacion ? "FIELD_FINALIZADAS" : "FIELD_VALIDADO").equals("S");
        return filtrar(e, reparacion ? "ordenes_reparacion" : "partes_fabricacion", r ->
                (en(vendedores, r.optString("vendedor_")) || en(vendedores, r.optString("responsable_")))
                        && (!r.has("almacen_") || en(almacenes, r.optString("almacen_")))
                        && en(series, r.optString("serie_")) && desde(r, "fecha", desde)
                        && mismoDia(r, "fecha", diaPedido)
                        && (todosEstados || !r.optString(reparacion ? "finalizada" : "validado").equals("S")));
    }

    private List<JSONObject> ficheros(Empresa e, JSONObject d) {
        return filtrar(e, "ficheros", r -> d.has("FIELD_ARTICULO")
                ? r.optString("articulo_").equals(d.optString("FIELD_ARTICULO"))
                : r.optInt("tipo_") == d.optInt("FIELD_TIPO") && r.optInt("serie_") == d.optInt("FIELD_SERIE")
                && r.optInt("documento_") == d.optInt("FIELD_DOCUMENTO"));
    }

    /**
     * Documents of a type (8 budgets, 9 orders, 10 delivery notes and invoices) that pass the filters of
     * JSONDatos (VENDEDORES, FIELD_SERIE, FIELD_CLIENTES_VENDEDORES "S" for the sellers' clients too);
     * FIELD_FECHA is the first day for the list of days and the day itself for the documents.
     */
    private List<JSONObject> documentos(Empresa e, int tipo, JSONObject d, boolean porDia) {
        Set<String> vendedores = conjunto(d.optString("VENDEDORES"));
        Set<String> series = conjunto(d.optString("FIELD_SERIE"));
        boolean deClientes = d.optString("FIELD_CLIENTES_VENDEDORES").equals("S");
        Date desde = porDia ? null : fechaTexto(d.optString("FIELD_FECHA"));
        String diaPedido = porDia ? d.optString("FIELD_FECHA") : "";
        return filtrar(e, "documentos", r -> r.optInt("tipo_") == tipo && en(series, r.optString("serie_"))
                && (en(vendedores, r.optString("vendedor_")) || deClientes && clienteEnFiltro(e, r.optInt("cliente_"),
                0, Integer.MAX_VALUE, Collections.emptySet(), vendedores))
                && desde(r, "fecha", desde) && mismoDia(r, "fecha", diaPedido));
    }

    private JSONArray fechasDocumentos(Empresa e, int tipo, JSONObject d) throws JSONException {
        Map<Date, String> ordenados = new TreeMap<>();
        for (JSONObject r : documentos(e, tipo, d, false)) {
            Date f = fechaTexto(r.optString("fecha"));
            if (f != null) ordenados.put(fechaTexto(dia(r.optString("fecha"))), dia(r.optString("fecha")));
        }
        return listaFechas(new LinkedHashSet<>(ordenados.values()));
    }

    private List<JSONObject> documentosDelDia(Empresa e, int tipo, JSONObject d) {
        return documentos(e, tipo, d, true);
    }

    private static JSONArray listaFechas(Set<String> dias) throws JSONException {
        JSONArray lista = new JSONArray();
        for (String s : dias) lista.put(new JSONObject().put("fecha", s));
        return lista;
    }

    private JSONArray clientesDe(Empresa e, String tabla, String campo, Predicate<JSONObject> filtro) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JSONObject r : filtrar(e, tabla, filtro)) ids.add(r.optInt(campo));
        JSONArray lista = new JSONArray();
        for (int id : ids) lista.put(new JSONObject().put(campo, id));
        return lista;
    }

    private static boolean accionVigente(JSONObject r, boolean soloActivas, Date desde) {
        return (!soloActivas || enBlanco(r.optString("fecha_resol")) && enBlanco(r.optString("fecha_baja")))
                && desde(r, "fecha_alta", desde);
    }

    private boolean clienteEnFiltro(Empresa e, int cliente, int ini, int fin, Set<String> rutas, Set<String> vendedores) {
        if (!enRango(cliente, ini, fin)) return false;
        for (JSONObject c : tabla(e, "clientes"))
            if (c.optInt("cliente") == cliente)
                return en(rutas, c.optString("ruta_")) && en(vendedores, c.optString("vendedor_"));
        return rutas.isEmpty() && vendedores.isEmpty();
    }

    private boolean clienteEnRutas(Empresa e, int cliente, Set<String> rutas) {
        return clienteEnFiltro(e, cliente, Integer.MIN_VALUE, Integer.MAX_VALUE, rutas, Collections.emptySet());
    }

    private boolean familiaDeArticulo(Empresa e, JSONObject r, Set<String> familias) {
        if (familias.isEmpty()) return true;
        if (r.has("familia_") && !r.optString("familia_").isEmpty()) return en(familias, r.optString("familia_"));
        for (JSONObject a : tabla(e, "articulos"))
            if (a.optString("articulo_").equals(r.optString("articulo_"))) return en(familias, a.optString("familia_"));
        return false;
    }

    /** A due (vencimiento) is collected when what was paid covers what was owed. */
    private boolean vencimientoCobrado(Empresa e, int vencimiento) {
        double debe = 0, haber = 0;
        boolean marcado = false;
        for (JSONObject r : tabla(e, "movimientos_cartera"))
            if (r.optInt("vencimiento_") == vencimiento) {
                debe += r.optDouble("debe", 0);
                haber += r.optDouble("haber", 0);
                if (r.optDouble("debe", 0) != 0) marcado = r.optString("cobrado").equals("S");
            }
        return marcado || debe > 0 && haber >= debe - 0.005;
    }

    // ---------------------------------------------------------------- altas y cambios

    private Object guardar(Empresa e, String metodo, Map<String, Object> p) throws ErrorServidor, JSONException {
        switch (metodo) {
            case "SaveClienteJSON": {
                JSONObject c = renombrar(json(p, "JSONCliente"), "nombre_com", "nomcomercial", "recargo", "conrecargo",
                        "longitud", "lon", "latitud", "lat");
                int id = siguiente(e, "clientes", "cliente", null);
                c.put("cliente", id);
                tabla(e, "clientes").add(c);
                return id;
            }
            case "UpdateClienteJSON": {
                JSONObject c = renombrar(json(p, "JSONCliente"), "nombre_com", "nomcomercial", "recargo", "conrecargo",
                        "longitud", "lon", "latitud", "lat");
                c.put("cliente", entero(p, "cliente_"));
                reemplazar(e, "clientes", c, "cliente");
                return true;
            }
            case "SavePosibleClienteJSON": {
                JSONObject c = renombrar(json(p, "JSONPosibleCliente"), "nombre_com", "nomcomercial", "longitud", "lon",
                        "latitud", "lat");
                int id = siguiente(e, "posibles_clientes", "posible_cliente_", null);
                c.put("posible_cliente_", id);
                tabla(e, "posibles_clientes").add(c);
                return id;
            }
            case "UpdatePosibleClienteJSON": {
                JSONObject c = renombrar(json(p, "JSONPosibleCliente"), "nombre_com", "nomcomercial", "longitud", "lon",
                        "latitud", "lat");
                c.put("posible_cliente_", entero(p, "posible_cliente_"));
                reemplazar(e, "posibles_clientes", c, "posible_cliente_");
                return true;
            }
            case "SaveContactoJSON":
            case "SaveSubcuentaJSON": {
                boolean contacto = metodo.equals("SaveContactoJSON");
                JSONObject c = normalizar(json(p, contacto ? "JSONContacto" : "JSONSubcuenta"));
                String tabla = contacto ? "contactos" : "subcuentas";
                int cliente = c.optInt("cliente_");
                int numero = siguiente(e, tabla, "numero_", r -> r.optInt("cliente_") == cliente);
                c.put("numero_", numero);
                tabla(e, tabla).add(c);
                return numero;
            }
            case "UpdateContactoJSON":
            case "UpdateSubcuentaJSON": {
                boolean contacto = metodo.equals("UpdateContactoJSON");
                JSONObject c = normalizar(json(p, contacto ? "JSONContacto" : "JSONSubcuenta"));
                c.put("cliente_", entero(p, "cliente_")).put("numero_", entero(p, contacto ? "contacto_" : "subcuenta_"));
                reemplazar(e, contacto ? "contactos" : "subcuentas", c, "cliente_", "numero_");
                return true;
            }
            case "SaveObjetoReparacionJSON": {
                JSONObject o = normalizar(json(p, "JSONObjetoReparacion"));
                String objeto = o.optString("objeto_").trim();
                final String pedido = objeto;
                if (objeto.isEmpty() || !filtrar(e, "objetos_reparacion", r -> r.optString("objeto_").equals(pedido)).isEmpty())
                    objeto = String.format(Locale.ROOT, "OBJ-%04d", siguiente(e, "objetos_reparacion", null, null));
                o.put("objeto_", objeto);
                tabla(e, "objetos_reparacion").add(o);
                return objeto;
            }
            case "UpdateObjetoReparacionJSON": {
                JSONObject o = normalizar(json(p, "JSONObjetoReparacion"));
                reemplazar(e, "objetos_reparacion", o, "objeto_");
                return o.optString("objeto_");
            }
            case "SaveAccionJSON":
            case "UpdateAccionJSON": {
                JSONObject a = normalizar(json(p, "JSONAccion"));
                a.put("timeupdate_erp", ahora()).put("modificado", 0);
                if (metodo.equals("SaveAccionJSON")) {
                    int id = siguiente(e, "acciones", "accion_", null);
                    a.put("accion_", id);
                    tabla(e, "acciones").add(a);
                    return id;
                }
                a.put("accion_", entero(p, "accion_"));
                reemplazar(e, "acciones", a, "accion_");
                return entero(p, "accion_");
            }
            case "SavePresupuestoJSON":
                return guardarDocumento(e, json(p, "JSONPresupuesto"), 8, false);
            case "SavePedidoJSON":
                return guardarDocumento(e, json(p, "JSONPedido"), 9, false);
            case "SaveAlbaranJSON":
                return guardarDocumento(e, json(p, "JSONAlbaran"), 10, false);
            case "SaveFacturaJSON":
                return guardarDocumento(e, json(p, "JSONFactura"), 10, true);
            case "SaveParteInventarioJSON":
            case "SaveParteTransferenciaJSON": {
                boolean inventario = metodo.equals("SaveParteInventarioJSON");
                JSONObject d = normalizar(json(p, inventario ? "JSONInventario" : "JSONTransferencia"));
                int tipo = inventario ? 21 : 20;
                return numerar(e, "partes_almacen", d, tipo);
            }
            case "SaveOrdenReparacionJSON":
            case "SaveParteFabricacionJSON": {
                boolean orden = metodo.equals("SaveOrdenReparacionJSON");
                JSONObject d = normalizar(json(p, orden ? "JSONOrdenReparacion" : "JSONParteFabricacion"));
                return numerar(e, orden ? "ordenes_reparacion" : "partes_fabricacion", d, d.optInt("tipo_"));
            }
            case "UpdateOrdenReparacionJSON":
            case "UpdateParteFabricacionJSON": {
                boolean orden = metodo.equals("UpdateOrdenReparacionJSON");
                JSONObject d = normalizar(json(p, orden ? "JSONOrdenReparacion" : "JSONParteFabricacion"));
                reemplazar(e, orden ? "ordenes_reparacion" : "partes_fabricacion", d, "tipo_", "serie_", "documento_");
                return d.optInt("documento_");
            }
            case "SaveFirmaJSON": {
                JSONObject f = json(p, "JSONDocumento");
                for (String tabla : new String[]{"documentos", "ordenes_reparacion", "partes_fabricacion"})
                    for (JSONObject r : tabla(e, tabla))
                        if (r.optInt("tipo_") == f.optInt("tipo_") && r.optInt("serie_") == f.optInt("serie_")
                                && r.optInt("documento_") == f.optInt("documento_")) {
                            for (String k : claves(f))
                                if (k.startsWith("firma") || k.startsWith("fecha_firma") || k.startsWith("contacto_firma")
                                        || k.equals("tipo_firma")) r.put(k, normalizar(new JSONObject().put(k, f.get(k))).get(k));
                            return r.optInt("documento_");
                        }
                throw new ErrorServidor("No existe el documento de la firma " + f.optInt("tipo_") + "/"
                        + f.optInt("serie_") + "/" + f.optInt("documento_"));
            }
            case "SaveFicheroJSON": {
                JSONObject d = json(p, "JSONDatos");
                JSONObject f = new JSONObject().put("tipo_", d.optInt("FIELD_TIPO")).put("serie_", d.optInt("FIELD_SERIE"))
                        .put("documento_", d.optInt("FIELD_DOCUMENTO")).put("fichero", d.optString("FIELD_DESCRIPCION"))
                        .put("contenido", d.optString("FIELD_FICHERO")).put("fecha", ahora());
                tabla(e, "ficheros").add(f);
                return tabla(e, "ficheros").size();
            }
            case "SaveMovimientoCarteraJSON":
                return guardarCobro(e, json(p, "JSONMovimientoCartera"));
            default:
                throw new ErrorServidor(CLASE + "." + metodo + " method not found in the server method list");
        }
    }

    /**
     * Keeps a document under the next number of its type and series (an invoice is a delivery note
     * with facturado "S" and, if it brought none, the next invoice number), with its lines; an
     * invoice not collected gets its due (vencimiento) for the total. Returns the number.
     */
    private int guardarDocumento(Empresa e, JSONObject enviado, int tipo, boolean factura) throws JSONException {
        JSONObject d = normalizar(enviado);
        int serie = d.optInt("serie_");
        int numero = siguiente(e, "documentos", "documento_", r -> r.optInt("tipo_") == tipo && r.optInt("serie_") == serie);
        d.put("tipo_", tipo).put("documento_", numero);
        if (factura) {
            d.put("facturado", "S");
            if (d.optInt("serie_fac") <= 0) d.put("serie_fac", serie);
            int serieFac = d.optInt("serie_fac");
            if (d.optInt("documento_fac") <= 0)
                d.put("documento_fac", siguiente(e, "documentos", "documento_fac", r -> r.optString("facturado").equals("S")
                        && r.optInt("serie_fac") == serieFac));
            if (dia(d.optString("fecha_fac")).startsWith("30/12/1899")) d.put("fecha_fac", d.optString("fecha"));
        }
        JSONArray lineas = d.optJSONArray("lineas_documento");
        if (lineas != null)
            for (int i = 0; i < lineas.length(); i++) lineas.getJSONObject(i).put("tipo_", tipo).put("documento_", numero);
        d.remove("anticipos");
        tabla(e, "documentos").add(d);
        if (factura && !d.optString("cobrado").equals("S") && d.optDouble("total", 0) != 0) {
            int vencimiento = siguiente(e, "movimientos_cartera", "vencimiento_", null);
            tabla(e, "movimientos_cartera").add(new JSONObject().put("vencimiento_", vencimiento).put("numero_", 1)
                    .put("cliente_", d.optInt("cliente_")).put("vendedor_", d.optString("vendedor_"))
                    .put("fecha", d.optString("fecha")).put("tipo", "C").put("subtipo", "FACTURA").put("concepto_", "")
                    .put("descripcion", "Factura " + numeroDocumento(d.optInt("serie_fac"), d.optInt("documento_fac")))
                    .put("debe", d.optDouble("total")).put("haber", 0).put("cobrado", "N")
                    .put("factura", numeroDocumento(d.optInt("serie_fac"), d.optInt("documento_fac")))
                    .put("tipo_doc", 11).put("serie_", d.optInt("serie_fac")).put("documento_", d.optInt("documento_fac")));
        }
        return numero;
    }

    private int numerar(Empresa e, String tabla, JSONObject d, int tipo) throws JSONException {
        int serie = d.optInt("serie_");
        int numero = siguiente(e, tabla, "documento_", r -> r.optInt("tipo_") == tipo && r.optInt("serie_") == serie);
        d.put("tipo_", tipo).put("documento_", numero);
        tabla(e, tabla).add(d);
        return numero;
    }

    /**
     * A collection of a due (tipo "C") is kept as the next line of that due, marked collected when the
     * due is covered, and the due's lines are returned; an advance payment (tipo "A") becomes a due of
     * its own, returned alone.
     */
    private JSONArray guardarCobro(Empresa e, JSONObject enviado) throws ErrorServidor, JSONException {
        JSONObject m = renombrar(enviado, "tipo_", "tipo");
        m.remove("numero_acobrar");
        if (m.optString("tipo").equals("A")) {
            int vencimiento = siguiente(e, "movimientos_cartera", "vencimiento_", null);
            m.put("vencimiento_", vencimiento).put("numero_", 1).put("cobrado", "S").put("debe", 0)
                    .put("subtipo", "ANTICIPO").put("descripcion", m.optString("descripcion"));
            tabla(e, "movimientos_cartera").add(m);
            return new JSONArray().put(m);
        }
        int vencimiento = m.optInt("vencimiento_");
        List<JSONObject> lineas = filtrar(e, "movimientos_cartera", r -> r.optInt("vencimiento_") == vencimiento);
        if (lineas.isEmpty()) throw new ErrorServidor("No existe el vencimiento " + vencimiento);
        JSONObject origen = lineas.get(0);
        m.put("numero_", siguiente(e, "movimientos_cartera", "numero_", r -> r.optInt("vencimiento_") == vencimiento))
                .put("debe", 0).put("cobrado", "S").put("tipo", "C")
                .put("factura", origen.optString("factura")).put("tipo_doc", origen.optInt("tipo_doc"))
                .put("serie_", origen.optInt("serie_")).put("documento_", origen.optInt("documento_"));
        tabla(e, "movimientos_cartera").add(m);
        if (vencimientoCobrado(e, vencimiento))
            for (JSONObject r : tabla(e, "movimientos_cartera"))
                if (r.optInt("vencimiento_") == vencimiento) r.put("cobrado", "S");
        return new JSONArray(filtrar(e, "movimientos_cartera", r -> r.optInt("vencimiento_") == vencimiento));
    }

    // ---------------------------------------------------------------- the store

    private static List<JSONObject> tabla(Empresa e, String nombre) {
        JSONArray a = e.tablas.optJSONArray(nombre);
        if (a == null) {
            a = new JSONArray();
            try {
                e.tablas.put(nombre, a);
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        List<JSONObject> lista = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) lista.add(a.optJSONObject(i));
        return new Vista(a, lista);
    }

    /** A list over the records of a kind that writes what is added back to the store. */
    private static final class Vista extends ArrayList<JSONObject> {
        private final JSONArray destino;

        Vista(JSONArray destino, List<JSONObject> registros) {
            super(registros);
            this.destino = destino;
        }

        @Override
        public boolean add(JSONObject o) {
            destino.put(o);
            return super.add(o);
        }
    }

    private static List<JSONObject> todos(Empresa e, String tabla) {
        return new ArrayList<>(tabla(e, tabla));
    }

    private static List<JSONObject> filtrar(Empresa e, String tabla, Predicate<JSONObject> filtro) {
        List<JSONObject> lista = new ArrayList<>();
        for (JSONObject r : tabla(e, tabla)) if (filtro.test(r)) lista.add(r);
        return lista;
    }

    private static List<JSONObject> porLista(Empresa e, String tabla, String campo, String lista) {
        Set<String> valores = conjunto(lista);
        return filtrar(e, tabla, r -> en(valores, r.optString(campo)));
    }

    private static JSONObject uno(Empresa e, String tabla, String campo, Object valor, String error) throws ErrorServidor {
        for (JSONObject r : tabla(e, tabla)) if (r.optString(campo).equals(String.valueOf(valor))) return r;
        throw new ErrorServidor(error + valor);
    }

    private static List<JSONObject> bloque(List<JSONObject> lista, int iteracion) {
        if (iteracion <= 0) return lista;
        int desde = Math.min(lista.size(), (iteracion - 1) * BLOQUE);
        return lista.subList(desde, Math.min(lista.size(), desde + BLOQUE));
    }

    /** The next id or number: one more than the highest (records counted when campo is null). */
    private static int siguiente(Empresa e, String tabla, String campo, Predicate<JSONObject> ambito) {
        int max = 0;
        for (JSONObject r : tabla(e, tabla))
            if (ambito == null || ambito.test(r)) max = campo == null ? max + 1 : Math.max(max, r.optInt(campo));
        return max + 1;
    }

    private static void reemplazar(Empresa e, String tabla, JSONObject nuevo, String... claves) throws ErrorServidor, JSONException {
        JSONArray a = e.tablas.optJSONArray(tabla);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            boolean igual = true;
            for (String k : claves) igual &= r.optString(k).equals(nuevo.optString(k));
            if (igual) {
                for (String k : claves(nuevo)) r.put(k, nuevo.get(k));
                return;
            }
        }
        StringBuilder id = new StringBuilder();
        for (String k : claves) id.append(id.length() == 0 ? "" : "/").append(nuevo.optString(k));
        throw new ErrorServidor("No existe en " + tabla + " el registro " + id);
    }

    private static JSONObject renombrar(JSONObject o, String... pares) throws JSONException {
        JSONObject r = normalizar(o);
        for (int i = 0; i + 1 < pares.length; i += 2)
            if (r.has(pares[i])) r.put(pares[i + 1], r.remove(pares[i]));
        return r;
    }

    private static final Pattern FECHA_SOLA = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");
    private static final Pattern HOY = Pattern.compile("HOY(?:([+-])(\\d+))?");

    /** A copy with dates given as dd/MM/yyyy kept as dd/MM/yyyy HH:mm:ss, as the readers parse them. */
    private static JSONObject normalizar(JSONObject o) throws JSONException {
        JSONObject r = new JSONObject(o.toString());
        for (String k : claves(r)) {
            Object v = r.get(k);
            if (v instanceof String && FECHA_SOLA.matcher((String) v).matches()) r.put(k, v + " 00:00:00");
            else if (v instanceof JSONObject) r.put(k, normalizar((JSONObject) v));
            else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++)
                    if (a.opt(i) instanceof JSONObject) a.put(i, normalizar(a.getJSONObject(i)));
            }
        }
        return r;
    }

    /** Replaces the HOY, HOY-n, HOY+n texts of the data files by that day. */
    private static Object resolverFechas(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (String k : claves(o))
                o.put(k, resolverFechas(o.get(k)));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, resolverFechas(a.get(i)));
        } else if (v instanceof String) {
            Matcher m = HOY.matcher((String) v);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                if (m.group(1) != null)
                    c.add(Calendar.DATE, (m.group(1).equals("-") ? -1 : 1) * Integer.parseInt(m.group(2)));
                return formato().format(c.getTime());
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- values of a call

    private static String texto(Map<String, Object> p, String nombre) {
        Object v = p.get(nombre);
        String s = v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
        return s.startsWith("^") ? s.substring(1).trim() : s;
    }

    private static int entero(Map<String, Object> p, String nombre) {
        String s = texto(p, nombre);
        try {
            return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(nombre + " no es un número: " + s);
        }
    }

    private static JSONObject json(Map<String, Object> p, String nombre) throws ErrorServidor {
        Object v = p.get(nombre);
        if (v instanceof JSONObject) return (JSONObject) v;
        String s = v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
        if (s.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new ErrorServidor(nombre + " no es un objeto JSON");
        }
    }

    /** A TDateTime value ("yyyy-MM-dd HH:mm:ss.SSS"); null when empty. */
    private static Date fecha(Map<String, Object> p, String nombre) throws ErrorServidor {
        String s = texto(p, nombre);
        if (s.isEmpty()) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s);
        } catch (ParseException e) {
            Date d = fechaTexto(s);
            if (d == null) throw new ErrorServidor(nombre + " no es una fecha: " + s);
            return d;
        }
    }

    private static SimpleDateFormat formato() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT);
    }

    private static String ahora() {
        return formato().format(new Date());
    }

    /** A date of the records or of JSONDatos (dd/MM/yyyy, with or without the time); null if none. */
    private static Date fechaTexto(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String dia(String s) {
        Date d = fechaTexto(s);
        return d == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(d) + " 00:00:00";
    }

    private static boolean desde(JSONObject r, String campo, Date desde) {
        if (desde == null) return true;
        Date f = fechaTexto(r.optString(campo));
        return f == null || !f.before(fechaTexto(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(desde)));
    }

    /** An empty date or the ERP's blank date (30/12/1899). */
    private static boolean enBlanco(String fecha) {
        Date d = fechaTexto(fecha);
        return d == null || d.before(fechaTexto("01/01/1900"));
    }

    /** True when the day is empty, the record holds no such date or it falls on that day. */
    private static boolean mismoDia(JSONObject r, String campo, String dia) {
        return dia == null || dia.trim().isEmpty() || fechaTexto(r.optString(campo)) == null
                || dia(r.optString(campo)).equals(dia(dia));
    }

    private static String numeroDocumento(int serie, int documento) {
        return String.format(Locale.ROOT, "%04d/%07d", serie, documento);
    }

    /** The values of a list filter ("a,b;c"); empty means every value. Compared trimmed, in upper case. */
    private static Set<String> conjunto(String lista) {
        Set<String> s = new LinkedHashSet<>();
        if (lista == null) return s;
        String l = lista.trim();
        if (l.startsWith("^")) l = l.substring(1);
        for (String v : l.split("[,;]")) if (!v.trim().isEmpty()) s.add(v.trim().toUpperCase(Locale.ROOT));
        return s;
    }

    private static boolean en(Set<String> valores, String v) {
        return valores.isEmpty() || valores.contains(v.trim().toUpperCase(Locale.ROOT));
    }

    private static boolean enRango(String v, String ini, String fin) {
        return (ini == null || ini.trim().isEmpty() || v.compareToIgnoreCase(ini.trim()) >= 0)
                && (fin == null || fin.trim().isEmpty() || v.compareToIgnoreCase(fin.trim()) <= 0);
    }

    private static boolean enRango(int v, int ini, int fin) {
        return (ini <= 0 || v >= ini) && (fin <= 0 || v <= fin);
    }
}

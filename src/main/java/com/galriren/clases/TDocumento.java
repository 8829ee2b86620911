/*
 * Holds one sales document in memory (header ids, lines, advance payments, totals and signatures)
 * and ties it to the local database, JSON exchange, stock and printing. Constructors fill the
 * related objects through the DS data sources. recalcularDocumento strips and reapplies offers on
 * the lines, then rebuilds every total. saveDocumento, updateDocumento and eliminarDocumento
 * persist that result inside one database transaction, together with stock, client balance and
 * series counters. documentoToJSONObject and documentoFromJSONObject move the same fields to and
 * from a TJSONObject. The integer estado packs separate states into its decimal digits, read and
 * written by the estado helpers.
 */
package com.galriren.clases;

import android.util.Log;

import com.lanronia.javaandroid.Base64;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSFormaEnvio;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSOferta;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSReferenciaSalida;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSStock;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Cloneable through Object.clone, so a clone is shallow: it shares lineas, anticipos, Cliente,
 * Serie and every other object field with the original. Copy those explicitly before mutating a
 * clone independently.
 */
public class TDocumento implements Cloneable {
    /**
     * Document number within its type and series. It stays -1 until a constructor,
     * documentoFromJSONObject or saveDocumento sets it; saveDocumento takes it from the series
     * counter.
     */
    int documento_ = -1;
    TSerie Serie = new TSerie();
    /**
     * Document type code. Its value selects branches across the class: 82 also gets an invoice
     * number, 80 and 79 skip stock and balance updates, and 8 and 79 use the estado digits for
     * pending-order checks.
     */
    int tipo_;

    /**
     * Invoice number and series. saveDocumento fills them from the document's own series only for
     * type 82, and sets both to 0 for every other type.
     */
    int documento_fac = -1;
    TSerie SerieFac = new TSerie();
    java.util.Date fecha_fac = new Date();
    /**
     * Serialized as "S"/"N". recalcularDocumento resets cobrado to false and then sets it to true
     * when the advance equals the total at two decimals.
     */
    boolean facturado = false;
    boolean cobrado = false;

    /**
     * Related records start as empty objects, so getters return non-null until a constructor or
     * setter replaces them. The JSON methods read and write only their id fields.
     */
    TCliente Cliente = new TCliente();
    TSubcuenta Subcuenta = new TSubcuenta();
    TPosibleCliente PosibleCliente = new TPosibleCliente();
    TVendedor Vendedor = new TVendedor();
    TVendedor Repartidor = new TVendedor();
    TFormaPago FormaPago = new TFormaPago();
    TFormaEnvio FormaEnvio = new TFormaEnvio();
    TAlmacen Almacen = new TAlmacen();

    java.util.Date fecha = new Date();
    String referencia = "";
    String observaciones = "";

    ArrayList<TLineaDocumento> lineas = new ArrayList<TLineaDocumento>();
    ArrayList<TMovimientoCartera> anticipos = new ArrayList<TMovimientoCartera>();

    /**
     * Header amounts that recalcularDocumento rebuilds from the lines. por_dto is the only input;
     * it is a header discount percentage applied after the line sums.
     */
    double imp_iva = 0, imp_rec = 0, imp_dto = 0, por_dto = 0, imp_tasas = 0;
    /**
     * subtotal holds the line base sum before the header discount, base holds it after the
     * discount, and anticipo is the sum of the advance payments.
     */
    double base = 0, subtotal = 0, total = 0, anticipo = 0;
    TConceptoCartera ConceptoCarteraAnticipo = new TConceptoCartera();

    /**
     * List of per-rate VAT breakdown maps. It stays null until cargarDesglosesIvas fills it.
     */
    ArrayList<HashMap<String, Double>> desgloseIvas;

    java.util.Date fecha_vigencia = ERPMobile.FECHA_BLANCO;
    java.util.Date fecha_entrega = ERPMobile.FECHA_BLANCO;


    /**
     * Shipping address fields. They default to null and neither JSON method reads or writes them.
     */
    String envio_direccion,envio_poblacion,envio_provincia,envio_cpostal,envio_pais,envio_telefono1,envio_telefono2,envio_email,envio_obra;

    /**
     * Three-digit state: the second digit is read by getEstadoPresupuesto and the third by
     * getEstadoPresupuestoPedido. The setters rebuild it with a leading 1, so the default 100
     * means both sub-states are 0.
     */
    int estado = 100;
    /**
     * Package count. recalcularDocumento replaces it with the sum of line packages only when that
     * sum is non-zero, so a count typed by hand survives lines without packages.
     */
    int bultos = 0;

    /**
     * Raw signature bytes, sent Base64-encoded in JSON. When non-null, printing also loads the
     * signing contact from contacto_firma.
     */
    byte[] firma;
    java.util.Date fecha_firma = ERPMobile.FECHA_BLANCO;
    int contacto_firma = -1;

    String id_terminal = "";

    /**
     * Second signature set, with its own date, contact and terminal, serialized under keys ending
     * in _fac.
     */
    byte[] firma_fac;
    java.util.Date fecha_firma_fac = ERPMobile.FECHA_BLANCO;
    int contacto_firma_fac = -1;

    String id_terminal_fac = "";

    int tipo_firma = 0;
    /**
     * Exported as "S"/"N". documentoFromJSONObject sets it only when the key's value is not null.
     */
    boolean tiene_ficheros = false;
    int num_docs = 1;


    public TDocumento(){
    }





    /**
     * Delegates with an empty repartidor, so Repartidor keeps its empty default.
     */
    public TDocumento(int tipo, int serie, int documento, int cliente, int posible_cliente, String vendedor, String almacen, String formaenvio) {
        this(tipo,serie,documento,cliente,posible_cliente,vendedor,"",almacen,formaenvio);
    }

    /**
     * Loads each related record by id through its data source inside one read connection. Any
     * exception is logged and the connection closed, leaving the fields assigned so far and
     * defaults for the rest, so a caller cannot tell a partial load from a full one.
     */
    public TDocumento(int tipo, int serie, int documento, int cliente, int posible_cliente, String vendedor, String repartidor, String almacen, String formaenvio) {
        try {
            ERPMobile.openDBRead();

            DSSerie dsSerie = new DSSerie();
            // Serie is replaced by whatever loadSerie returns; later methods dereference
            // Serie.serie_ without a null check.
            Serie = dsSerie.loadSerie(serie);

            tipo_ = tipo;

            documento_ = documento;

            DSCliente dsCliente = new DSCliente();
            Cliente = dsCliente.loadCliente(cliente);
            // Null guard so the discount and payment checks below can dereference Cliente.
            if (Cliente == null) Cliente = new TCliente();
            // The client discount is copied only when positive, so por_dto stays 0 for clients
            // with zero or negative discounts.
            if (Cliente.getDto() > 0) {
                por_dto = Cliente.getDto();
            }

            DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
            PosibleCliente = dsPosibleCliente.loadPosibleCliente(posible_cliente);

            DSVendedor dsVendedor = new DSVendedor();
            Vendedor = dsVendedor.loadVendedor(vendedor);
            // Repartidor is loaded only for a non-empty code; otherwise it stays an empty
            // TVendedor whose vendedor_ is what documentToJSON exports.
            if(repartidor!=null && !repartidor.isEmpty()) {
                Repartidor = dsVendedor.loadVendedor(repartidor);
            }

            DSAlmacen dsAlmacen = new DSAlmacen();
            Almacen = dsAlmacen.loadAlmacen(almacen);

            DSFormaEnvio dsFormaEnvio = new DSFormaEnvio();
            FormaEnvio = dsFormaEnvio.loadFormaEnvio(formaenvio);

            // The client's payment method is adopted only when both the client and its payment
            // method have real ids (not -1); otherwise FormaPago keeps its empty default.
            if (Cliente != null && Cliente.cliente_ != -1 && Cliente.Formapago.formapago_ != -1) {
                FormaPago = Cliente.Formapago;
            }

            ERPMobile.closeDB();

        } catch (Exception e) {
            Log.e("ERPMobile", "TDocumento::TDocumento", e);
            ERPMobile.closeDB();
        }


    }

    /**
     * Convenience overload with no prospective client (-1) and no delivery person.
     */
    public TDocumento(int tipo_, int serie_, int documento_, int cliente_, String vendedor_, String almacen_, String formaenvio_) {
        this(tipo_,serie_,documento_, cliente_,-1,vendedor_,"",almacen_,formaenvio_);
    }


    /**
     * Builds the export object field by field. Dates use ERPMobile.datetimeFormat, booleans become
     * "S"/"N", and lines and advances are delegated to their own serializers. The keys must match
     * those read back by documentoFromJSONObject.
     */
    public TJSONObject documentoToJSONObject() throws Exception {

        TJSONObject JSONDocumento = new TJSONObject();
        TJSONArray JSONLineasDocumento = new TJSONArray();
        TJSONArray JSONAnticiposDocumento = new TJSONArray();

        try {
            JSONDocumento.addPairs("documento_", documento_);
            JSONDocumento.addPairs("serie_", Serie.serie_);
            JSONDocumento.addPairs("tipo_", tipo_);

            JSONDocumento.addPairs("documento_fac", documento_fac);
            JSONDocumento.addPairs("serie_fac", SerieFac.serie_);
            // fecha_fac defaults to the creation time, so it is always exported even for documents
            // without an invoice.
            JSONDocumento.addPairs("fecha_fac", ERPMobile.datetimeFormat.format(fecha_fac));
            String sFacturado;
            if (facturado) {
                sFacturado = "S";
            }else{
                sFacturado ="N";
            }
            JSONDocumento.addPairs("facturado",sFacturado);
            String sCobrado;
            if (cobrado) {
                sCobrado = "S";
            }else{
                sCobrado ="N";
            }
            JSONDocumento.addPairs("cobrado",sCobrado);

            JSONDocumento.addPairs("cliente_", Cliente.cliente_);
            JSONDocumento.addPairs("subcuenta_", Subcuenta.numero_);
            JSONDocumento.addPairs("posible_cliente_", PosibleCliente.posible_cliente_);

            JSONDocumento.addPairs("vendedor_", Vendedor.vendedor_);
            JSONDocumento.addPairs("repartidor_", Repartidor.vendedor_);
            JSONDocumento.addPairs("formapago_", FormaPago.formapago_);
            JSONDocumento.addPairs("formaenvio_", FormaEnvio.formaenvio_);
            JSONDocumento.addPairs("almacen_", Almacen.almacen_);
            JSONDocumento.addPairs("fecha", ERPMobile.datetimeFormat.format(fecha));
            JSONDocumento.addPairs("referencia", referencia);
            JSONDocumento.addPairs("observaciones", observaciones);

            TJSONObject JSONLinea;
            // Each line and advance serializes itself; an exception in any of them aborts the
            // whole export through the outer catch.
            for (TLineaDocumento lineaDocumento : lineas) {
                JSONLinea = lineaDocumento.lineaDocumentoToJSONObject();
                JSONLineasDocumento.add(JSONLinea);
            }
            JSONDocumento.addPairs("lineas_documento",JSONLineasDocumento);

            TJSONObject JSONAnticipo;
            for (TMovimientoCartera movimientoCartera : anticipos) {
                JSONAnticipo = movimientoCartera.movimientocarteraToJSONObject();
                JSONAnticiposDocumento.add(JSONAnticipo);
            }
            JSONDocumento.addPairs("anticipos",JSONAnticiposDocumento);

            JSONDocumento.addPairs("imp_iva",imp_iva);
            JSONDocumento.addPairs("imp_rec",imp_rec);
            JSONDocumento.addPairs("por_dto",por_dto);
            JSONDocumento.addPairs("imp_dto",imp_dto);
            JSONDocumento.addPairs("imp_tasas",imp_tasas);
            JSONDocumento.addPairs("base",base);
            JSONDocumento.addPairs("subtotal",subtotal);
            JSONDocumento.addPairs("total",total);
            JSONDocumento.addPairs("anticipo", anticipo);
            JSONDocumento.addPairs("conceptocartera",ConceptoCarteraAnticipo.concepto_);
            JSONDocumento.addPairs("fecha_vigencia", ERPMobile.datetimeFormat.format(fecha_vigencia));
            JSONDocumento.addPairs("fecha_entrega", ERPMobile.datetimeFormat.format(fecha_entrega));
            JSONDocumento.addPairs("estado", estado);
            JSONDocumento.addPairs("bultos", bultos);
            // Signature blocks are optional. They are added only when the bytes exist, and a
            // failure here is logged instead of thrown, so the rest of the document still exports.
            try {
                if (firma != null) {
                    JSONDocumento.addPairs("firma", Base64.encode(firma));
                    JSONDocumento.addPairs("fecha_firma", ERPMobile.datetimeFormat.format(fecha_firma));
                    JSONDocumento.addPairs("contacto_firma", contacto_firma);
                }
            }catch(Exception e) {
                Log.e("ERPMobile","Error en firma TDocumento::DocumentoToJSON ",e);
            }
            try {
                if (firma_fac != null) {
                    JSONDocumento.addPairs("firma_fac", Base64.encode(firma_fac));
                    JSONDocumento.addPairs("fecha_firma_fac", ERPMobile.datetimeFormat.format(fecha_firma_fac));
                    JSONDocumento.addPairs("contacto_firma_fac", contacto_firma_fac);
                }
            }catch(Exception e) {
                Log.e("ERPMobile","Error en firma_fac TDocumento::DocumentoToJSON ",e);
            }
            JSONDocumento.addPairs("id_terminal", id_terminal);
            JSONDocumento.addPairs("id_terminal_fac", id_terminal_fac);
            JSONDocumento.addPairs("tipo_firma", tipo_firma);
            // This local String shadows the boolean field of the same name; the field is read
            // through isTieneFicheros.
            String tiene_ficheros = "N";
            if (isTieneFicheros()) {
                tiene_ficheros = "S";
            }
            JSONDocumento.addPairs("tiene_ficheros", tiene_ficheros);
            JSONDocumento.addPairs("num_docs", num_docs);

            return JSONDocumento;

        } catch(Exception e){
            // Rethrown as a plain Exception carrying only the message, so callers lose the
            // original exception type and stack.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Applies only the keys present in the object; absent keys leave the current field values
     * unchanged. Integer fields are parsed through Double and truncated, so "12", "12.0" and 12.7
     * all yield 12. Related objects receive only their ids, not a full reload.
     */
    public void documentoFromJSONObject(TJSONObject JSONDocumento) throws Exception {

        try {
            if (JSONDocumento.has("serie_")) {
                // Serie and SerieFac are mutated in place. After saveDocumento type 82 points both
                // at one TSerie, so setting one also changes the other.
                Serie.serie_ = Double.valueOf(JSONDocumento.get("serie_").value.toString()).intValue();
            }
            if (JSONDocumento.has("documento_")) {
                documento_ = Double.valueOf(JSONDocumento.get("documento_").value.toString()).intValue();
            }
            if (JSONDocumento.has("tipo_")) {
                tipo_ = Double.valueOf(JSONDocumento.get("tipo_").value.toString()).intValue();
            }
            if (JSONDocumento.has("serie_fac")) {
                SerieFac.serie_ = Double.valueOf(JSONDocumento.get("serie_fac").value.toString()).intValue();
            }
            if (JSONDocumento.has("documento_fac")) {
                documento_fac = Double.valueOf(JSONDocumento.get("documento_fac").value.toString()).intValue();
            }
            if (JSONDocumento.has("fecha_fac")) {
                fecha_fac = ERPMobile.datetimeFormat.parse(JSONDocumento.getString("fecha_fac"));
            }

            // Flags are only ever switched to true here. A document already marked true stays true
            // even when the JSON says "N".
            if ((JSONDocumento.has("facturado")) && (JSONDocumento.getString("facturado").toUpperCase().trim().equals("S"))) {
                facturado = true;
            }
            if ((JSONDocumento.has("cobrado")) && (JSONDocumento.getString("cobrado").toUpperCase().trim().equals("S"))) {
                cobrado = true;
            }

            if (JSONDocumento.has("cliente_")) {
                int cliente_ = Double.valueOf(JSONDocumento.get("cliente_").value.toString()).intValue();
                // A client id not yet in the local database is either fetched from the ERP or
                // created as an empty record, depending on the import preference (default true =
                // fetch). This keeps local references to the client valid.
                if ((cliente_ != -1)) {
                    ERPMobile.openDBWrite();
                    DSCliente dsCliente = new DSCliente();
                    if (!dsCliente.existeCliente(cliente_)) {
                        // Opening for write here is not paired with a close in this method; the
                        // connection is left to the caller's lifecycle.
                        if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_importacion_cargarclientes), true)) {
                            dsCliente.getClienteFromERP(cliente_);
                        } else {
                            dsCliente.crearClienteVacio(cliente_);
                        }
                    }
                    Cliente.cliente_ = cliente_;
                }
            }

            if (JSONDocumento.has("subcuenta_")) {
                int subcuenta_ = Double.valueOf(JSONDocumento.get("subcuenta_").value.toString()).intValue();
                if ((subcuenta_ != -1)) {
                    Subcuenta.numero_ = subcuenta_;
                }
            }


            if (JSONDocumento.has("posible_cliente_")) {
                int posible_cliente_ = Double.valueOf(JSONDocumento.get("posible_cliente_").value.toString()).intValue();
                if ((posible_cliente_ != -1)) {
                    ERPMobile.openDBWrite();
                    DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
                    // Prospective clients are always fetched from the ERP when missing, with no
                    // preference check as for clients.
                    if (!dsPosibleCliente.existePosibleCliente(posible_cliente_)) {
                        dsPosibleCliente.getPosibleClienteFromERP(posible_cliente_);
                    }
                    PosibleCliente.posible_cliente_ = posible_cliente_;
                }
            }

            if (JSONDocumento.has("vendedor_")) {
                Vendedor.vendedor_ = JSONDocumento.get("vendedor_").value.toString();
            }

            if (JSONDocumento.has("repartidor_")) {
                Repartidor.vendedor_ = JSONDocumento.get("repartidor_").value.toString();
            }

            if (JSONDocumento.has("formapago_")) {
                FormaPago.formapago_ = Double.valueOf(JSONDocumento.get("formapago_").value.toString()).intValue();
            }
            if (JSONDocumento.has("formaenvio_")) {
                FormaEnvio.formaenvio_ = JSONDocumento.getString("formaenvio_");
            }
            if (JSONDocumento.has("almacen_")) {
                Almacen.almacen_ = JSONDocumento.getString("almacen_");
            }

            if (JSONDocumento.has("fecha")) {
                fecha = ERPMobile.datetimeFormat.parse(JSONDocumento.getString("fecha"));
            }
            if (JSONDocumento.has("referencia")) {
                referencia = JSONDocumento.getString("referencia");
            }
            if (JSONDocumento.has("observaciones")) {
                observaciones = JSONDocumento.getString("observaciones");
            }

            // The lines list is cleared before rebuilding, so a present but empty array removes
            // all local lines; a missing key keeps them.
            if (JSONDocumento.has("lineas_documento")) {
                lineas.clear();
                TJSONArray JSONLineas = JSONDocumento.getJSONArray("lineas_documento");
                int size = JSONLineas.size();
                for (int i = 0; i < size; i++) {
                    TLineaDocumento LineaDocumento = new TLineaDocumento();
                    TJSONObject JSONLinea = JSONLineas.getAsJsonObject(i);
                    LineaDocumento.lineaDocumentoFromJSONObject(JSONLinea);
                    lineas.add(LineaDocumento);
                }
            }
            // Same replace-all rule as the lines, applied to the advance payments.
            if (JSONDocumento.has("anticipos")) {
                anticipos.clear();
                TJSONArray JSONAnticipos = JSONDocumento.getJSONArray("anticipos");
                int size = JSONAnticipos.size();
                for (int i = 0; i < size; i++) {
                    TMovimientoCartera MovimientoAnticipo = new TMovimientoCartera();
                    TJSONObject JSONAnticipo = JSONAnticipos.getAsJsonObject(i);
                    MovimientoAnticipo.movimientocarteraFromJSONObject(JSONAnticipo);
                    anticipos.add(MovimientoAnticipo);
                }
            }

            if (JSONDocumento.has("imp_iva")) {
                imp_iva = Double.parseDouble(JSONDocumento.get("imp_iva").value.toString());
            }
            if (JSONDocumento.has("imp_rec")) {
                imp_rec = Double.parseDouble(JSONDocumento.get("imp_rec").value.toString());
            }
            if (JSONDocumento.has("por_dto")) {
                por_dto = Double.parseDouble(JSONDocumento.get("por_dto").value.toString());
            }
            if (JSONDocumento.has("imp_dto")) {
                imp_dto = Double.parseDouble(JSONDocumento.get("imp_dto").value.toString());
            }
            if (JSONDocumento.has("imp_tasas")) {
                imp_tasas = Double.parseDouble(JSONDocumento.get("imp_tasas").value.toString());
            }
            if (JSONDocumento.has("base")) {
                base = Double.parseDouble(JSONDocumento.get("base").value.toString());
            }
            if (JSONDocumento.has("subtotal")) {
                subtotal = Double.parseDouble(JSONDocumento.get("subtotal").value.toString());
            }
            if (JSONDocumento.has("total")) {
                total = Double.parseDouble(JSONDocumento.get("total").value.toString());
            }
            if (JSONDocumento.has("anticipo")) {
                anticipo = Double.parseDouble(JSONDocumento.get("anticipo").value.toString());
            }
            if (JSONDocumento.has("conceptocartera")) {
                ConceptoCarteraAnticipo.concepto_ = (int) Double.parseDouble(JSONDocumento.get("conceptocartera").value.toString());
            }
            if (JSONDocumento.has("fecha_vigencia")) {
                fecha_vigencia = ERPMobile.datetimeFormat.parse(JSONDocumento.getString("fecha_vigencia"));
            }
            if (JSONDocumento.has("fecha_entrega")) {
                fecha_entrega = ERPMobile.datetimeFormat.parse(JSONDocumento.getString("fecha_entrega"));
            }
            if (JSONDocumento.has("estado")) {
                estado = (int) Double.parseDouble(JSONDocumento.get("estado").value.toString());
            }

            if (JSONDocumento.has("bultos")) {
                bultos = Double.valueOf(JSONDocumento.get("bultos").value.toString()).intValue();
            }

            // Decodes the Base64 string back to bytes; an invalid string throws and aborts the
            // whole import through the catch below.
            if (JSONDocumento.has("firma")) {
                firma = Base64.decode(JSONDocumento.getString("firma").toString());
            }
            if (JSONDocumento.has("fecha_firma")) {
                fecha_firma = ERPMobile.datetimeFormat.parse(JSONDocumento.getString("fecha_firma"));
            }
            if (JSONDocumento.has("contacto_firma")) {
                contacto_firma = (int) Double.parseDouble(JSONDocumento.get("contacto_firma").value.toString());
            }
            if (JSONDocumento.has("id_terminal")) {
                id_terminal = JSONDocumento.getString("id_terminal");
            }

            if (JSONDocumento.has("firma_fac")) {
                firma_fac = Base64.decode(JSONDocumento.getString("firma_fac").toString());
            }
            if (JSONDocumento.has("fecha_firma_fac")) {
                fecha_firma_fac = ERPMobile.datetimeFormat.parse(JSONDocumento.getString("fecha_firma_fac"));
            }
            if (JSONDocumento.has("contacto_firma_fac")) {
                contacto_firma_fac = (int) Double.parseDouble(JSONDocumento.get("contacto_firma_fac").value.toString());
            }
            if (JSONDocumento.has("id_terminal_fac")) {
                id_terminal_fac = JSONDocumento.getString("id_terminal_fac");
            }
            if (JSONDocumento.has("tipo_firma")) {
                tipo_firma = (int) Double.parseDouble(JSONDocumento.get("tipo_firma").value.toString());
            }
            // Uses get(...) != null rather than has(...), so an explicit null value is ignored
            // just like a missing key. Any other value sets the flag to true or false.
            if (JSONDocumento.get("tiene_ficheros") != null) {
                if (JSONDocumento.getString("tiene_ficheros").toUpperCase().trim().equals("S")) {
                    tiene_ficheros = true;
                } else {
                    tiene_ficheros = false;
                }
            }

            if (JSONDocumento.has("num_docs")) {
                num_docs = (int) Double.parseDouble(JSONDocumento.get("num_docs").value.toString());
            }

        }catch(Exception e){
               throw new Exception(e.getMessage());
        }
    }




    /**
     * Rebuilds the document totals from its lines. Offers are stripped and reapplied first so they
     * match the current quantities. The advance is summed next, then the line amounts are
     * accumulated, the header discount applied, and everything rounded according to the
     * redondear_totales preference (default true). Exceptions are only logged, so totals may be
     * left partly updated.
     */
    public void recalcularDocumento() {
        try {
            //Primero eliminamos las ofertas
            eliminarOfertas();

            // aplicarOfertas must run after eliminarOfertas: it only touches lines with no offer
            // code and no discount, so stale offers would block reapplication.
            aplicarOfertas();

            double dAnticipoTotal=0;

            int digitos = ERPMobile.iDigitosDecimales;
            boolean redondearTotales;
            redondearTotales = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_redondear_totales), true);
            for (TMovimientoCartera MovimientoCartera : anticipos) {
                // Each advance's haber is rounded to 2 decimals before summing, and the sum is
                // rounded again. For example 10.005 + 5.004 gives 10.01 + 5.00 = 15.01.
                dAnticipoTotal = dAnticipoTotal + ERPMobile.Redondear(MovimientoCartera.haber,2);
            }
            setAnticipo(ERPMobile.Redondear(dAnticipoTotal,2));

            // Totals are zeroed before the loop because they accumulate, and a second call would
            // otherwise double them.
            imp_iva = 0;
            imp_rec = 0;
            imp_tasas = 0;
            base = 0;
            subtotal = 0;
            total = 0;
            int iBultosLineas=0;
            for (TLineaDocumento lineaDocumento : lineas) {
                // Each line base is rounded to the configured decimal digits and the running sum
                // to 6 decimals to contain floating-point drift. Line bases 10.123 and 5.111 with
                // 2 digits give 10.12 + 5.11 = 15.23.
                base = ERPMobile.Redondear(base + ERPMobile.Redondear(lineaDocumento.base,digitos),6);
                // With rounding on, line taxes come through the getters and are rounded per line.
                // With rounding off, the raw fields are summed at 6 decimals.
                if (redondearTotales) {
                    imp_iva = ERPMobile.Redondear(imp_iva + ERPMobile.Redondear(lineaDocumento.getImp_iva(),digitos),6);
                    imp_rec = ERPMobile.Redondear(imp_rec + ERPMobile.Redondear(lineaDocumento.getImp_rec(),digitos),6);
                    imp_tasas = ERPMobile.Redondear(imp_tasas + ERPMobile.Redondear(lineaDocumento.getImp_tasas(),digitos),6);
                }else{
                    imp_iva = ERPMobile.Redondear(imp_iva + lineaDocumento.imp_iva,6);
                    imp_rec = ERPMobile.Redondear(imp_rec + lineaDocumento.imp_rec,6);
                    imp_tasas = ERPMobile.Redondear(imp_tasas + lineaDocumento.imp_tasas,6);
                }
                iBultosLineas = iBultosLineas + lineaDocumento.bultos;
            }

            if (iBultosLineas!=0){
                bultos = iBultosLineas;
            }

            // subtotal keeps the pre-discount base; the discount is taken from base only after
            // this copy.
            subtotal = base;
            if (redondearTotales) {
                // The header discount reduces base, VAT and surcharge proportionally. For example,
                // base 100, por_dto 10 and imp_iva 21 give imp_dto 10, base 90 and imp_iva 18.9;
                // tasas are not discounted. With 0 tasas and no surcharge, total = 90 + 18.9 =
                // 108.9.
                imp_dto = base * (por_dto / 100);
                base = base - imp_dto;
                imp_iva = imp_iva - (imp_iva * (por_dto / 100));
                imp_rec = imp_rec - (imp_rec * (por_dto / 100));
                base = ERPMobile.Redondear(base,2);
                imp_iva = ERPMobile.Redondear(imp_iva,2);
                imp_rec = ERPMobile.Redondear(imp_rec,2);
                imp_dto = ERPMobile.Redondear(imp_dto,2);
                imp_tasas = ERPMobile.Redondear(imp_tasas,digitos);
                subtotal = ERPMobile.Redondear(subtotal,2);
                // Base, VAT and surcharge are rounded to 2 decimals, but tasas and the total use
                // the configured digits, so total is the sum of already rounded parts.
                double total_aux = base + imp_iva + imp_rec + imp_tasas;
                total = ERPMobile.Redondear(total_aux, digitos);
            }else{
                // Without total rounding, amounts keep 6 decimals. base is not rounded again, so
                // total is rounded once at the end.
                imp_dto = ERPMobile.Redondear(base * (por_dto / 100),6);
                base = base - imp_dto;
                imp_iva = ERPMobile.Redondear(imp_iva - (imp_iva * (por_dto / 100)),6);
                imp_rec = ERPMobile.Redondear(imp_rec - (imp_rec * (por_dto / 100)),6);
                double total_aux = base + imp_iva + imp_rec + imp_tasas;
                total = ERPMobile.Redondear(total_aux, 6);
            }

            // Comparing at 2 decimals decides payment. Total 108.904 and anticipo 108.90 both
            // round to 108.90, so the document is marked cobrado and anticipo snaps to 108.90.
            double total2dec = ERPMobile.Redondear(total,2);
            double anticipo2dec = ERPMobile.Redondear(anticipo,2);
            setCobrado(false);
            if (total2dec == anticipo2dec) {
                anticipo = total2dec;
                cobrado = true;
            }

        }catch(Exception e) {
            Log.e("ERPMobile", "TDocumento::recalcularDocumento", e);
        }
    }


    /**
     * Inserts the document in one write transaction. The next number comes from the series
     * counter, then the document, stock, client balance and counters are written. The transaction
     * is marked successful only when every step reports success; any exception shows a toast and
     * returns false.
     */
    public boolean saveDocumento() {
        boolean guardado = false;
        ERPMobile.openDBWrite();
        ERPMobile.database.beginTransaction();

        try {

            DSDocumento dsDocumento = new DSDocumento();
            int nDoc = dsDocumento.siguienteNumDocumento(tipo_, Serie.serie_);
            // Accepts only numbers from 1 to 9999999; anything else aborts the save with a toast
            // asking to check the series counters.
            if (nDoc > 0 && nDoc <= 9999999) {
                documento_ = nDoc;


                // Type 82 carries two numbers. The one obtained above becomes the invoice number
                // in the same series, and the document number is taken from the type 81 counter of
                // that series.
                if (tipo_ == 82) {
                    // SerieFac now references the same TSerie object as Serie, so later changes to
                    // one are visible through the other.
                    SerieFac = Serie;
                    documento_fac = nDoc;
                    int nDocAlbaran = dsDocumento.siguienteNumDocumento(81, getSerie().getSerie_());
                    documento_ = nDocAlbaran;
                } else {
                    SerieFac.serie_ = 0;
                    documento_fac = 0;
                }

                guardado = dsDocumento.saveDocumento(this);

                if (guardado) {
                    DSAlmacen dsAlmacen = new DSAlmacen();
                    boolean almacenStockable = dsAlmacen.esAlmacenStockable(getAlmacen().getAlmacen_());
                    // Si no es de tipo 80 y el almacén afecta a stock
                    if ((tipo_ != 80) && (almacenStockable)) {
                        guardado = validarAStock();
                    }
                }

                // Only types 81 and 82 change the client balance and advance the counters. Total
                // 121 with anticipo 21 calls updateSaldo(-100); the next document number becomes
                // documento_ + 1 and, for 82, the invoice counter becomes documento_fac + 1.
                if ((guardado) && (tipo_ == 81 || tipo_ == 82)) {
                    Cliente.updateSaldo((total-anticipo)*-1);
                    Cliente.updateCliente();
                    Serie.albaran_siguiente = documento_ + 1;
                    if (tipo_ == 82) {
                        Serie.factura_siguiente = documento_fac + 1;
                    }
                    DSSerie dsSerie = new DSSerie();
                    dsSerie.updateSiguienteDocumento(Serie);
                }

            } else {
                guardado = false;
                ERPMobile.mostrarToastDesdeThread("Documento no guardado. No se ha encontrado número de documento libre, por favor revise los contadores de las series.");
            }

        } catch (Exception error) {
            Log.e("ERPMobile", "TDocumento::savedocumento", error);
            ERPMobile.mostrarToastDesdeThread("Error guardando documento: " + error.getMessage());
            guardado = false;
        }
        // setTransactionSuccessful is skipped on any failure, so the writes above are committed
        // only when everything succeeded.
        if (guardado) {
            ERPMobile.database.setTransactionSuccessful();
        }
        ERPMobile.closeDB();
        return guardado;
    }


    /**
     * Defaults to moving stock again after the update.
     */
    public boolean updateDocumento() {
        return updateDocumento(true);
    }

    /**
     * Rewrites a stored document in one transaction. The stored version is reloaded first to learn
     * its pending amount (total minus advance), and afterwards the client balance is corrected by
     * the difference. The flag lets a caller skip the stock step; the balance is still adjusted.
     */
    public boolean updateDocumento(boolean bDesvalidadoStock) {
        boolean actualizado = false;
        ERPMobile.openDBWrite();

        ERPMobile.database.beginTransaction();

        try {
            DSDocumento dsDocumento = new DSDocumento();
            DSAlmacen dsAlmacen = new DSAlmacen();
            boolean almacenStockable = dsAlmacen.esAlmacenStockable(Almacen.almacen_);
            double totalOriginal;

            // Type 82 reloads with the extra true argument of loadDocumento; every other type uses
            // the three-argument form. Either way only total minus anticipo of the stored copy is
            // kept.
            if (tipo_ == 82) {
                TDocumento docAntiguo = dsDocumento.loadDocumento(tipo_,Serie.serie_,documento_,true);
                totalOriginal = docAntiguo.getTotal()-docAntiguo.getAnticipo();
            }else{
                TDocumento docAntiguo = dsDocumento.loadDocumento(tipo_,Serie.serie_,documento_);
                totalOriginal = docAntiguo.getTotal()-docAntiguo.getAnticipo();
            }

            actualizado = dsDocumento.updateDocumento(this);

            // Types 80 and 79 skip both stock and balance. Note that the balance is adjusted even
            // when the stock step returned false, though the transaction is then not committed.
            if ((actualizado) && (tipo_ != 80) && (tipo_ != 79)) {
                if ((almacenStockable) && (bDesvalidadoStock)) {
                    actualizado = validarAStock();
                }
                // Balance delta example: stored pending 100 and new pending 150 give (-100 + 150)
                // * -1 = -50, the same sign convention saveDocumento uses for a new pending
                // amount.
                Cliente.updateSaldo((-totalOriginal+(total-anticipo))*-1);
                Cliente.updateCliente();
            }
        } catch (Exception error) {
            ERPMobile.mostrarToastDesdeThread("Error actualizando documento: " + error.getMessage());
            actualizado = false;
        }

        if (actualizado) {
            ERPMobile.database.setTransactionSuccessful();
        }

        ERPMobile.closeDB();
        return actualizado;
    }


    /**
     * Deletes a document and undoes its side effects inside one transaction: type 80 reference
     * links, CRM attachment rows, stock, client balance, attachment files and the series counters.
     * Later steps run only while eliminado is still true, and the transaction is marked successful
     * only at the end.
     */
    public boolean eliminarDocumento() {
        boolean eliminado = false;
        ERPMobile.openDBWrite();

        ERPMobile.database.beginTransaction();

        try {
            DSDocumento dsDocumento = new DSDocumento();
            DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();

            //Si estamos eliminando un pedido hay que comprobar si es referencia de presupuestos.
            if(getTipo_()==80) {

                ArrayList<TReferenciaSalida> ListaReferencias = new ArrayList<TReferenciaSalida>();
                DSReferenciaSalida dsReferencia = new DSReferenciaSalida();
                // Loads references of this type 80 document with the filter value 95. Each one
                // links an order line to a source line whose consumed quantity must be given back.
                ListaReferencias = dsReferencia.loadReferenciasSalida(getTipo_(), getSerie().getSerie_(), getDocumento_(),
                        -1, 95);

                if (ListaReferencias != null) {
                    Iterator<TReferenciaSalida> iterRef = ListaReferencias.iterator();
                    while (iterRef.hasNext()) {
                        TReferenciaSalida Ref = iterRef.next();

                        TLineaDocumento LineaPedido = dsLineaDocumento.loadLineaDocumento(Ref.getTipo(), Ref.getSerie(), Ref.getNumero(), Ref.getNum_lin());
                        TLineaDocumento LineaPresupuesto = dsLineaDocumento.loadLineaDocumento(Ref.getTipo_ref(), Ref.getSerie_ref(), Ref.getNumero_ref(), Ref.getNum_lin_ref());

                        // Subtracts the order line quantity from the source line's cantidad_aux.
                        // Source aux 10 and order qty 4 leave 6, after which the source document's
                        // state is recomputed and saved.
                        double dCantAux = LineaPresupuesto.getCantidad_aux() - LineaPedido.getCantidad();
                        LineaPresupuesto.setCantidad_aux(dCantAux);
                        dsLineaDocumento.updateLineaDocumento(LineaPresupuesto);

                        TDocumento Presupuesto = dsDocumento.loadDocumento(LineaPresupuesto.getTipo_(), LineaPresupuesto.getSerie().getSerie_(), LineaPresupuesto.getDocumento_());
                        Presupuesto.actualizarEstadoPresupuesto();
                        dsDocumento.updateEstadoPresupuesto(Presupuesto);

                        dsReferencia.deleteReferenciaSalida(Ref);

                        // The link is stored in both directions, so the reversed reference is
                        // built from the two lines and deleted as well.
                        TReferenciaSalida RefInv = new TReferenciaSalida(LineaPresupuesto,LineaPedido);
                        dsReferencia.deleteReferenciaSalida(RefInv);

                    }
                }
            }

            eliminado = dsDocumento.deleteDocumento(this);

            if (eliminado) {

                try {
                    int serie_ = getSerie().getSerie_();
                    // This local shadows the documento_ field only inside this try block; the
                    // counter rollback below reads the field.
                    int documento_ = getDocumento_();
                    // Si es de tipo 82, uso la serie y el número de factura
                    if (getTipo_() == 82) {
                        serie_ = getSerieFac().getSerie_();
                        documento_ = getDocumento_fac();
                    }

                    // The WHERE clause is built by concatenating integers. A failure here is only
                    // logged and does not undo the deletion.
                    String whereDocs = "tipo_ = " + String.valueOf(getTipo_()) + " and " +
                            "serie_ = " + String.valueOf(serie_) + " and " +
                            "documento_ = " + String.valueOf(documento_);
                    String tableDocs = "docs_crm";

                    ERPMobile.database.delete(tableDocs, whereDocs, null);
                }catch(Exception e){
                    Log.e("ERPMobile", e.getMessage());
                }

            }


            DSAlmacen dsAlmacen = new DSAlmacen();
            boolean almacenStockable = dsAlmacen.esAlmacenStockable(getAlmacen().getAlmacen_());

            // Types 80 and 79 never moved stock or balance on save, so they are skipped here too.
            // For the rest, stock is returned and total minus anticipo is added back to the client
            // balance, mirroring saveDocumento.
            if ((eliminado) && (getTipo_() != 80) && (getTipo_() != 79)) {
                if (almacenStockable) {
                    eliminado = desvalidarAStock();
                }
                if (eliminado) {
                    getCliente().updateSaldo(getTotal()-getAnticipo());
                    eliminado = getCliente().updateCliente();
                }
            }

            if (eliminado) {
                // Borro todos los ficheros del documento.
                try {
                    // Deletes every file in the document's attachment folder and then the folder.
                    // A missing folder gives a null list and is skipped, and errors are only
                    // logged.
                    String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(getTipo_(), getSerie().getSerie_(), getDocumento_());
                    File fDocFolder = new File(sCarpetaDocumento);
                    File[] list = fDocFolder.listFiles();
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            list[i].delete();
                        }
                    }
                    fDocFolder.delete();
                }catch (Exception e) {
                  Log.e("ERPMobile","Error en TDocumento::eliminarDocumento",e);
                }

            }

            if (eliminado) {
                DSSerie dsSerie = new DSSerie();

                TSerie SerieAux;
                SerieAux = dsSerie.loadSerie(getSerie().getSerie_());
                TSerie SerieFacAux;
                SerieFacAux = dsSerie.loadSerie(getSerieFac().getSerie_());

                if ((getTipo_() != 80) && (getTipo_() != 79)) {
                    // The counter is moved back only when this document holds the last issued
                    // number. With albaran_siguiente 43, deleting number 42 sets it to 42 so the
                    // number is reused; deleting 41 leaves it at 43.
                    if (documento_ == SerieAux.getAlbaran_siguiente() - 1) {
                        SerieAux.setAlbaran_siguiente(documento_);
                    }
                }
                if (getTipo_() == 82) {
                    if (documento_fac == SerieFacAux.getFactura_siguiente() - 1) {
                        SerieFacAux.setFactura_siguiente(documento_fac);
                    }
                }

                // Both series records are written back even when nothing changed; for non-82 types
                // the invoice series loaded is whatever SerieFac.serie_ holds, normally 0.
                dsSerie.updateSiguienteDocumento(SerieAux);
                dsSerie.updateSiguienteDocumento(SerieFacAux);
            }

        } catch (Exception error) {
            ERPMobile.mostrarToastDesdeThread("Error eliminando documento: " + error.getMessage());
            eliminado = false;
        }

        if (eliminado) {
            ERPMobile.database.setTransactionSuccessful();
        }

        ERPMobile.closeDB();
        return eliminado;
    }


    /**
     * Applies each stock-affecting line's quantity to the document warehouse through
     * DSStock.updateStock. Every line is processed even after a failure, and the result is false
     * if any line failed. Lines whose article does not affect stock count as success.
     */
    public boolean validarAStock() {
        boolean validado = false;
        try {
            validado = true;
            boolean validarLinea;
            DSStock dsStock = new DSStock();

            Iterator<TLineaDocumento> iterLineas = getLineas().iterator();
            while ((iterLineas.hasNext())) {
                TLineaDocumento Linea = iterLineas.next();

                if (Linea.getArticulo().isAfecta_stock()) {
                    if (Linea.getArticulo().getDesgloseSeleccionado()!=null) {
                        // A selected breakdown passes its id, otherwise -1 is passed for the whole
                        // article.
                        validarLinea = dsStock.updateStock(getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), Linea.getCantidad());

                    }else{
                        validarLinea = dsStock.updateStock(getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, Linea.getCantidad());
                    }
                }else{
                    validarLinea = true;
                }
                if (!validarLinea) {
                    validado = false;
                }
            }
        } catch (Exception error) {
            Log.e("ERPMobile","Error en TDocumento::validarAStock",error);
            ERPMobile.mostrarToastDesdeThread("Error validando stock: " + error.getMessage());
            validado = false;
        }
        return validado;
    }


    /**
     * Mirror of validarAStock with every quantity negated, so calling both on the same lines
     * leaves stock where it started. A line of quantity 5 is sent as -5.
     */
    public boolean desvalidarAStock() {
        boolean validado = false;

        try {
            validado = true;
            boolean validarLinea;
            DSStock dsStock = new DSStock();

            Iterator<TLineaDocumento> iterLineas = getLineas().iterator();
            while ((iterLineas.hasNext())) {
                TLineaDocumento Linea = iterLineas.next();

                if (Linea.getArticulo().isAfecta_stock()) {
                    if (Linea.getArticulo().getDesgloseSeleccionado()!=null) {
                        validarLinea = dsStock.updateStock(getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(), (Linea.getCantidad() * (-1)));

                    }else{
                        validarLinea = dsStock.updateStock(getAlmacen().getAlmacen_(), Linea.getArticulo().getArticulo_(), -1, (Linea.getCantidad() * (-1)));
                    }
                }else{
                    validarLinea = true;
                }
                if (!validarLinea) {
                    validado = false;
                }
            }
        } catch (Exception error) {
            Log.e("ERPMobile","Error en TDocumento::desvalidarAStock",error);
            ERPMobile.mostrarToastDesdeThread("Error desvalidando stock: " + error.getMessage());
            validado = false;
        }
        return validado;
    }


    /**
     * Prints on a connected mobile printer. The first connected printer of the three Bluetooth
     * kinds wins, in the order shown. The Sunmi printer is checked separately and prints whenever
     * it is non-null, even after a Bluetooth printer has already printed. Errors are logged only.
     */
    public void impresionMovil(String sFormato) {
        try {

            if ((ERPMobile.ImpresionBixolonBT != null) && (ERPMobile.ImpresionBixolonBT.conectado)) {
                ERPMobile.ImpresionBixolonBT.init();

                TContacto Contacto = new TContacto();

                // When the document is signed, the signing contact is loaded for the client and
                // handed to the printer before printing, so the printout can show who signed.
                if (getFirma()!=null){
                    ERPMobile.openDBRead();

                    DSContacto dsContacto = new DSContacto();
                    Contacto = dsContacto.loadContacto(Cliente.getCliente_(),contacto_firma);

                    ERPMobile.ImpresionBixolonBT.setContactoFirma(Contacto);

                    ERPMobile.closeDB();
                }

                ERPMobile.ImpresionBixolonBT.ImprimirDocumento(this,sFormato);
            }else
            if ((ERPMobile.ImpresionBixolonBT_V2 != null) && (ERPMobile.ImpresionBixolonBT_V2.conectado)) {
                ERPMobile.ImpresionBixolonBT_V2.init();

                TContacto Contacto = new TContacto();

                if (getFirma()!=null){

                    ERPMobile.openDBRead();

                    DSContacto dsContacto = new DSContacto();
                    Contacto = dsContacto.loadContacto(Cliente.getCliente_(),contacto_firma);

                    ERPMobile.ImpresionBixolonBT_V2.setContactoFirma(Contacto);

                    ERPMobile.closeDB();
                }

                ERPMobile.ImpresionBixolonBT_V2.ImprimirDocumento(this,sFormato);
            }else
            if ((ERPMobile.ImpresionBTDefecto != null) && (ERPMobile.ImpresionBTDefecto.conectado)) {
                ERPMobile.ImpresionBTDefecto.init();

                TContacto Contacto = new TContacto();

                if (getFirma()!=null){

                    ERPMobile.openDBRead();

                    DSContacto dsContacto = new DSContacto();
                    Contacto = dsContacto.loadContacto(Cliente.getCliente_(),contacto_firma);

                    ERPMobile.ImpresionBTDefecto.setContactoFirma(Contacto);

                    ERPMobile.closeDB();
                }

                ERPMobile.ImpresionBTDefecto.ImprimirDocumento(this,sFormato);
            }

            // This is a separate if, not part of the else chain above.
            if ((ERPMobile.ImpresionSunmiV1 != null) ) {
                ERPMobile.ImpresionSunmiV1.init();

                TContacto Contacto = new TContacto();

                if (getFirma()!=null){

                    ERPMobile.openDBRead();

                    DSContacto dsContacto = new DSContacto();
                    Contacto = dsContacto.loadContacto(Cliente.getCliente_(),contacto_firma);

                    ERPMobile.ImpresionSunmiV1.setContactoFirma(Contacto);

                    ERPMobile.closeDB();
                }

                ERPMobile.ImpresionSunmiV1.ImprimirDocumento(this,sFormato);
            }

        }catch (Exception e) {
            Log.e("ERPMobile","Error en TDocumento::impresionMovil",e);
        }

    }


    /**
     * Fills desgloseIvas from the stored lines. Both the document and invoice identifiers are
     * passed, so the result depends on the document having been saved and on the facturado flag.
     */
    public void cargarDesglosesIvas(boolean mostrarComoAlbaran) {
        ERPMobile.openDBRead();

        DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();

        desgloseIvas = dsLineaDocumento.desgloseIva(tipo_,Serie.serie_,documento_,SerieFac.serie_,documento_fac,facturado, mostrarComoAlbaran);

        ERPMobile.closeDB();
    }

    public int getDocumento_() {
        return documento_;
    }

    public void setDocumento_(int documento_) {
        this.documento_ = documento_;
    }

    public TSerie getSerie() {
        return Serie;
    }

    public void setSerie(TSerie serie) {
        Serie = serie;
    }

    public int getDocumento_fac() {
        return documento_fac;
    }

    public void setDocumento_fac(int documento_fac) {
        this.documento_fac = documento_fac;
    }

    public TSerie getSerieFac() {
        return SerieFac;
    }

    public void setSerieFac(TSerie serieFac) {
        SerieFac = serieFac;
    }

    public java.util.Date getFecha_fac() {
        return fecha_fac;
    }

    public void setFecha_fac(java.util.Date fecha_fac) {
        this.fecha_fac = fecha_fac;
    }

    public boolean isFacturado() {
        return facturado;
    }

    public void setFacturado(boolean facturado) {
        this.facturado = facturado;
    }

    public boolean isCobrado() {
        return cobrado;
    }

    public void setCobrado(boolean cobrado) {
        this.cobrado = cobrado;
    }

    public int getTipo_() {
        return tipo_;
    }

    public void setTipo_(int tipo_) {
        this.tipo_ = tipo_;
    }

    public TCliente getCliente() {
        return Cliente;
    }

    public void setCliente(TCliente cliente) {
        Cliente = cliente;
    }

    public TPosibleCliente getPosibleCliente() {
        return PosibleCliente;
    }

    public void setPosibleCliente(TPosibleCliente posibleCliente) {
        PosibleCliente = posibleCliente;
    }

    public TVendedor getVendedor() {
        return Vendedor;
    }

    public void setVendedor(TVendedor vendedor) {
        Vendedor = vendedor;
    }

    public TVendedor getRepartidor() {
        return Repartidor;
    }

    public void setRepartidor(TVendedor repartidor) {
        Repartidor = repartidor;
    }

    public TFormaPago getFormaPago() {
        return FormaPago;
    }

    public void setFormaPago(TFormaPago formaPago) {
        FormaPago = formaPago;
    }

    public TFormaEnvio getFormaEnvio() {
        return FormaEnvio;
    }

    public void setFormaEnvio(TFormaEnvio formaEnvio) {
        FormaEnvio = formaEnvio;
    }

    public TAlmacen getAlmacen() {
        return Almacen;
    }

    public void setAlmacen(TAlmacen almacen) {
        Almacen = almacen;
    }

    public java.util.Date getFecha() {
        return fecha;
    }

    public void setFecha(java.util.Date fecha) {
        this.fecha = fecha;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * Returns the live list, not a copy, so callers that add or reorder lines change this document
     * directly.
     */
    public ArrayList<TLineaDocumento> getLineas() {
        return lineas;
    }

    public void setLineas(ArrayList<TLineaDocumento> lineas) {
        this.lineas = lineas;
    }

    public ArrayList<TMovimientoCartera> getAnticipos() {
        return anticipos;
    }

    public void setAnticipos(ArrayList<TMovimientoCartera> anticipos) {
        this.anticipos = anticipos;
    }

    public double getImp_iva() {
        return imp_iva;
    }

    public void setImp_iva(double imp_iva) {
        this.imp_iva = imp_iva;
    }

    public double getImp_rec() {
        return imp_rec;
    }

    public void setImp_rec(double imp_rec) {
        this.imp_rec = imp_rec;
    }

    public double getPor_dto() {
        return por_dto;
    }

    public void setPor_dto(double por_dto) {
        this.por_dto = por_dto;
    }

    public double getImp_dto() {
        return imp_dto;
    }

    public void setImp_dto(double imp_dto) {
        this.imp_dto = imp_dto;
    }

    public double getImp_tasas() {
        return imp_tasas;
    }

    public void setImp_tasas(double imp_tasas) {
        this.imp_tasas = imp_tasas;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getAnticipo() {
        return anticipo;
    }

    public void setAnticipo(double anticipo) {
        this.anticipo = anticipo;
    }

    public TConceptoCartera getConceptoCarteraAnticipo() {
        return ConceptoCarteraAnticipo;
    }

    public void setConceptoCarteraAnticipo(TConceptoCartera conceptoCarteraAnticipo) {
        ConceptoCarteraAnticipo = conceptoCarteraAnticipo;
    }

    public ArrayList<HashMap<String, Double>> getDesgloseIvas() {
        return desgloseIvas;
    }

    public void setDesgloseIvas(ArrayList<HashMap<String, Double>> desgloseIvas) {
        this.desgloseIvas = desgloseIvas;
    }

    @Override
    public TDocumento clone() {
        try {
            // call clone in Object.
            return (TDocumento) super.clone();
        } catch (
                CloneNotSupportedException e) {
            throw new RuntimeException(e); // should not happen
        }
    }

    public java.util.Date getFecha_vigencia() {
        return fecha_vigencia;
    }

    public void setFecha_vigencia(java.util.Date fecha_vigencia) {
        this.fecha_vigencia = fecha_vigencia;
    }

    public java.util.Date getFecha_entrega() {
        return fecha_entrega;
    }

    public void setFecha_entrega(java.util.Date fecha_entrega) {
        this.fecha_entrega = fecha_entrega;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public TSubcuenta getSubcuenta() {
        return Subcuenta;
    }

    public void setSubcuenta(TSubcuenta subcuenta) {
        Subcuenta = subcuenta;
    }

    public String getEnvio_direccion() {
        return envio_direccion;
    }

    public void setEnvio_direccion(String envio_direccion) {
        this.envio_direccion = envio_direccion;
    }

    public String getEnvio_poblacion() {
        return envio_poblacion;
    }

    public void setEnvio_poblacion(String envio_poblacion) {
        this.envio_poblacion = envio_poblacion;
    }

    public String getEnvio_provincia() {
        return envio_provincia;
    }

    public void setEnvio_provincia(String envio_provincia) {
        this.envio_provincia = envio_provincia;
    }

    public String getEnvio_cpostal() {
        return envio_cpostal;
    }

    public void setEnvio_cpostal(String envio_cpostal) {
        this.envio_cpostal = envio_cpostal;
    }

    public String getEnvio_pais() {
        return envio_pais;
    }

    public void setEnvio_pais(String envio_pais) {
        this.envio_pais = envio_pais;
    }

    public String getEnvio_telefono1() {
        return envio_telefono1;
    }

    public void setEnvio_telefono1(String envio_telefono1) {
        this.envio_telefono1 = envio_telefono1;
    }

    public String getEnvio_telefono2() {
        return envio_telefono2;
    }

    public void setEnvio_telefono2(String envio_telefono2) {
        this.envio_telefono2 = envio_telefono2;
    }

    public String getEnvio_email() {
        return envio_email;
    }

    public void setEnvio_email(String envio_email) {
        this.envio_email = envio_email;
    }

    public String getEnvio_obra() {
        return envio_obra;
    }

    public void setEnvio_obra(String envio_obra) {
        this.envio_obra = envio_obra;
    }


    /**
     * Reads the third digit of estado. Estado 102 gives 2; a value with fewer than three digits
     * throws inside and the method returns 0.
     */
    public int getEstadoPresupuestoPedido() {
        int iEstadoPresupuestoPedido = 0;
        try {
            String sEstadoPresupuestoPedido = Character.toString(String.valueOf(estado).charAt(2));
            iEstadoPresupuestoPedido = Integer.valueOf(sEstadoPresupuestoPedido);
        } catch (Exception e) {
        }
        return iEstadoPresupuestoPedido;
    }

    /**
     * Reads the second digit of estado. Estado 132 gives 3; any parse failure yields 0.
     */
    public int getEstadoPresupuesto() {
        int iEstadoPresupuesto = 0;
        try {
            String sEstadoPedido = Character.toString(String.valueOf(estado).charAt(1));
            iEstadoPresupuesto = Integer.valueOf(sEstadoPedido);
        } catch (Exception e) {
        }
        return iEstadoPresupuesto;
    }

    /**
     * Reads the same second digit of estado as getEstadoPresupuesto.
     */
    public int getEstadoServidoPedido() {
        int iEstadoServido = 0;
        try {
            String sEstadoPedido = Character.toString(String.valueOf(estado).charAt(1));
            iEstadoServido = Integer.valueOf(sEstadoPedido);
        } catch (Exception e) {
        }
        return iEstadoServido;
    }

    /**
     * Rebuilds estado as "1" + current second digit + new value. Estado 130 with value 2 becomes
     * 132. A value above 9 adds digits and shifts the layout the getters expect. On failure estado
     * is left unchanged.
     */
    public void setEstadoPresupuestoPedido(int iEstadoPresupuestoPedido) {
        try {
            String sEstadoPresupuesto = Character.toString(String.valueOf(estado).charAt(1));
            estado = Integer.valueOf("1" + sEstadoPresupuesto + String.valueOf(iEstadoPresupuestoPedido));
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds estado as "1" + new value + current third digit, keeping the other sub-state.
     * Estado 102 with value 3 becomes 132.
     */
    public void setEstadoPresupuesto(int iEstadoPresupuesto) {
        try {
            String sEstadoPresupuestoPedido = Character.toString(String.valueOf(estado).charAt(2));
            estado = Integer.valueOf("1" + String.valueOf(iEstadoPresupuesto) + sEstadoPresupuestoPedido);
        } catch (Exception e) {
        }
    }


    /**
     * True only for types 8 and 79 whose third estado digit is 0 or 2; every other type returns
     * false.
     */
    public boolean isPresupuestoPendienteDePedir() {
        int iEstadoPedido = getEstadoPresupuestoPedido();
        boolean bPte = false;

        try {
            if (getTipo_() == 8 || getTipo_() == 79) {
                if (iEstadoPedido == 0 || iEstadoPedido == 2) {
                    bPte = true;
                }
            }
        } catch (Exception e) {
        }
        return bPte;
    }

    /**
     * Compares total line quantity with total cantidad_aux (the quantity already used by other
     * documents). Equal sums give 1, zero aux gives 0, anything else gives 2. Quantity 10 with aux
     * 4 gives 2. A document whose sums are both 0 lands in the equal case and gets 1. Only types 8
     * and 79 are changed.
     */
    public void actualizarEstadoPresupuesto() {
        double dCant=0;double dCantAux=0;
        try {
            Iterator<TLineaDocumento> iterLineas = getLineas().iterator();
            while ((iterLineas.hasNext())) {
                TLineaDocumento Linea = iterLineas.next();
                dCant = dCant+Linea.getCantidad();
                dCantAux = dCantAux+Linea.getCantidad_aux();
            }
            if (getTipo_()==8 || getTipo_()==79) {
                setEstadoPresupuestoPedido(0);
                if (dCantAux == dCant) {
                    setEstadoPresupuestoPedido(1);
                }else
                if (dCantAux==0){
                    setEstadoPresupuestoPedido(0);
                }else{
                    setEstadoPresupuestoPedido(2);
                }
            }
        }catch (Exception e) {
        }
    }



    /**
     * Fills each line's reference fields from the first stored reference found with filter value
     * 8; lines without references keep their values. The connection is closed on both success and
     * failure.
     */
    public void cargarReferenciasPresupuestos() {
        try {

            ERPMobile.openDBRead();

            Iterator<TLineaDocumento> iterLineas = getLineas().iterator();
            TLineaDocumento Linea;
            TReferenciaSalida Ref;
            ArrayList<TReferenciaSalida> listaReferencias;
            DSReferenciaSalida dsReferenciaSalida = new DSReferenciaSalida();

            while (iterLineas.hasNext()) {
                Linea = iterLineas.next();

                listaReferencias = new ArrayList<TReferenciaSalida>();

                listaReferencias = dsReferenciaSalida.loadReferenciasSalida(Linea.getTipo_(), Linea.getSerie().getSerie_(), Linea.getDocumento_(),
                        Linea.getNum_linea_(), 8);

                if (listaReferencias != null &&listaReferencias.size() > 0) {
                    Ref = listaReferencias.get(0);
                    if (Ref != null) {
                        Linea.setTipo_ref(Ref.getTipo_ref());
                        Linea.setSerie_ref(Ref.getSerie_ref());
                        Linea.setDocumento_ref(Ref.getNumero_ref());
                        Linea.setNum_linea_ref(Ref.getNum_lin_ref());
                    }
                }


            }

            ERPMobile.closeDB();
        } catch (Exception e) {
            ERPMobile.closeDB();
        }


    }


    /**
     * True when this type 80 document's first line has a stored reference (filter 95) whose source
     * type is 79. An empty line list throws on get(0), which is caught and yields false.
     */
    public boolean isPedidoDePresupuestoMobileSinTraspasar() {

        boolean bPte = false;

        try {
            if (getTipo_() == 80) {
                TLineaDocumento tLineaDocumento = getLineas().get(0);
                if (tLineaDocumento != null) {
                    ERPMobile.openDBRead();

                    ArrayList<TReferenciaSalida> ListaReferencias = new ArrayList<TReferenciaSalida>();
                    DSReferenciaSalida dsReferencia = new DSReferenciaSalida();
                    ListaReferencias = dsReferencia.loadReferenciasSalida(tLineaDocumento.getTipo_(), tLineaDocumento.getSerie().getSerie_(), tLineaDocumento.getDocumento_(),
                            tLineaDocumento.getNum_linea_(), 95);

                    if (ListaReferencias.size() > 0) {

                        TReferenciaSalida tReferenciaSalida = ListaReferencias.get(0);

                        if (tReferenciaSalida.getTipo_ref() == 79) {
                            bPte = true;
                        }
                    }
                    ERPMobile.closeDB();
                }
            }
        } catch (Exception e) {
        }
        return bPte;
    }


    /**
     * Next movement number for a due item: the stored next number, raised past any advance in this
     * document with the same due item that is not yet stored. If the database says 3 and an
     * in-memory advance has number 5, the result is 6. On error it returns whatever was reached,
     * starting from 1.
     */
    public int siguienteNumMovimiento(int iVto) {
        int iNum = 1;

        try {
            ERPMobile.openDBRead();

            DSMovimientoCartera dsMovimiento = new DSMovimientoCartera();

            iNum = dsMovimiento.siguienteNumMovimiento(iVto);

            ERPMobile.closeDB();

            Iterator<TMovimientoCartera> IterAnticipos = getAnticipos().iterator();
            TMovimientoCartera Anticipo;

            while ((IterAnticipos.hasNext())) {
                Anticipo = IterAnticipos.next();

                if (Anticipo.getVencimiento_() == iVto) {
                    iNum = (Anticipo.getNumero_() >= iNum) ? Anticipo.getNumero_() + 1 : iNum;
                }
            }
        }catch (Exception e) {
            Log.e("ERPMobile","Error en TDocumento::siguienteNumMovimiento ",e);
        }
        return iNum;
    }

    /**
     * Stops at the first line with a positive offer code.
     */
    public boolean tieneOfertas() {
        boolean bTieneOfertas=false;

        try {
            TLineaDocumento tLinea;
            Iterator<TLineaDocumento> iterLineas = getLineas().iterator();

            while ((iterLineas.hasNext()) && (!bTieneOfertas)) {
                tLinea = iterLineas.next();
                if (tLinea.getCodigo_oferta()>0) {
                    bTieneOfertas=true;
                }
            }
        }catch (Exception e) {
            Log.e("ERPMobile","Error en TDocumento::tieneOfertas",e);
        }
        return bTieneOfertas;
    }

    /**
     * Applies current article offers to lines that have no offer, no discount and no references.
     * The outer loop uses an index because XY offers can insert split lines while it runs, which
     * would break an iterator. Three offer kinds are handled: 1 sets a price or discount on this
     * line, 2 is an X-for-Y over a group of lines, and 3 is a volume offer over a group.
     */
    public void aplicarOfertas() {

        try {

            // With prices including VAT, the offer price is turned into a base price before
            // comparing. 12.10 with 21% VAT gives 12.10 / 1.21 = 10.00.
            boolean ivaIncluidoEnPrecio = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido),false);
            int iIndiceLinea=0;
            TLineaDocumento tLinea;
            TOferta tOferta;

            while (iIndiceLinea < getLineas().size()){
                tLinea = getLineas().get(iIndiceLinea);
                // Solo si no tiene ninguna oferta/descuento ni referencias, aplicamos
                if (!(tLinea.getCodigo_oferta() != 0 || tLinea.getPor_dto() != 0 || tLinea.isTieneReferencias())){

                    ArrayList<TOferta> alOfertas;
                    // Offers are tried in the order getOfertas returns them. The loop stops as
                    // soon as this line receives an offer code.
                    alOfertas = tLinea.getArticulo().getOfertas(getFecha(), true);
                    Iterator<TOferta> iterOfertas = alOfertas.iterator();
                    while ((iterOfertas.hasNext() && tLinea.getCodigo_oferta() == 0)) {
                        tOferta = iterOfertas.next();
                        if (tOferta.getTipo_() == 1) {
                            if (tOferta.getPrecio() > 0) {
                                double dPrecioBaseOferta;
                                if (ivaIncluidoEnPrecio) {
                                    dPrecioBaseOferta = tOferta.getPrecio() / ((tLinea.getPor_iva() / 100) + 1);
                                } else {
                                    dPrecioBaseOferta = tOferta.getPrecio();
                                }
                                // Si el precio de la oferta es inferior o igual, aplicamos la oferta cambiando el precio de la línea.
                                if (dPrecioBaseOferta <= tLinea.getPrecio()) {
                                    tLinea.setPrecio(dPrecioBaseOferta);
                                    tLinea.setCodigo_oferta(tOferta.getOferta_());
                                    tLinea.recalcularTotalesLinea();
                                }
                            } else if (tOferta.getDto() > 0) { // Si la oferta viene con descuento, se lo asigno a la línea.
                                tLinea.setPor_dto(tOferta.getDto());
                                tLinea.setCodigo_oferta(tOferta.getOferta_());
                                tLinea.recalcularTotalesLinea();
                            }
                        } else if (tOferta.getTipo_() == 2) {
                            tOferta.cargarDetalles();

                            // Busco todas las líneas a las que se le pueden aplicar el dto.
                            ArrayList<Integer> alListaLineasMarcadas = new ArrayList<Integer>();
                            double dCantidadTotal = 0;
                            double dCantidadXYSoloSuma = 0;
                            double dCantidadXYAplica = 0;
                            double iCantidadXYAplicada = 0;

                            try {
                                for (TLineaDocumento tLineaXY : getLineas()) {
                                    if (tLineaXY.getCodigo_oferta() == 0 && tLineaXY.getPor_dto() == 0 && (!tLineaXY.isTieneReferencias())) {
                                        boolean bAplica = true;
                                        // With acumula_articulo only lines of the same article
                                        // count. Otherwise the offer's details decide eligibility
                                        // by article (1), brand (2) or subfamily (3), matched
                                        // against the same field as the detail type.
                                        if (tOferta.isAcumula_articulo() && tLinea.getArticulo().getArticulo_().equals(tLineaXY.getArticulo().getArticulo_())) {
                                            dCantidadTotal += tLineaXY.getCantidad();
                                        } else if (tOferta.isAcumula_articulo()) {
                                            continue;
                                        } else if ((tOferta.getiAplicaSobre() == 1) && tOferta.isEnDetalles(1, tLineaXY.getArticulo().getArticulo_(), false) || (tOferta.getiAplicaSobre() == 2) && tOferta.isEnDetalles(2, tLineaXY.getArticulo().getMarca_(), false) || (tOferta.getiAplicaSobre() == 3) && tOferta.isEnDetalles(3, tLineaXY.getArticulo().getSubfamilia().getSubfamilia_(), false)) {
                                            dCantidadTotal += tLineaXY.getCantidad();
                                        } else {
                                            continue;
                                        }
                                        // When the discount applies only to selected items,
                                        // eligible lines that are not selected still count toward
                                        // the total, are tracked in dCantidadXYSoloSuma, and get
                                        // bAplicaOferta false so they are never discounted.
                                        if (tOferta.isDto_en_seleccionados()) {
                                            if ((tOferta.getiAplicaSobre() == 1) && tOferta.isEnDetalles(1, tLineaXY.getArticulo().getArticulo_(), true) || (tOferta.getiAplicaSobre() == 2) && tOferta.isEnDetalles(2, tLineaXY.getArticulo().getMarca_(), true) || (tOferta.getiAplicaSobre() == 3) && tOferta.isEnDetalles(3, tLineaXY.getArticulo().getSubfamilia().getSubfamilia_(), true)) {
                                                dCantidadXYAplica += tLineaXY.getCantidad();
                                            } else {
                                                dCantidadXYSoloSuma += tLineaXY.getCantidad();
                                                bAplica = false;
                                            }
                                        }
                                        tLineaXY.bAplicaOferta = bAplica;
                                        // Insertion sort by price: a line goes before the first
                                        // marked line with a higher price, and equal prices keep
                                        // arrival order. Setting iLinMar to size ends the scan
                                        // after an insert.
                                        if (alListaLineasMarcadas.size() > 0) {
                                            int iLinMar = 0;
                                            while (iLinMar < alListaLineasMarcadas.size()) {
                                                TLineaDocumento tLineaMarcada = getLineas().get((int) alListaLineasMarcadas.get(iLinMar));
                                                if (tLineaXY.getPrecio() < tLineaMarcada.getPrecio()) {
                                                    alListaLineasMarcadas.add(iLinMar, tLineaXY.getNum_linea_());
                                                    iLinMar = alListaLineasMarcadas.size();
                                                }
                                                iLinMar++;
                                            }
                                            if (!alListaLineasMarcadas.contains(tLineaXY.getNum_linea_())) {
                                                alListaLineasMarcadas.add(tLineaXY.getNum_linea_());
                                            }
                                        } else {
                                            alListaLineasMarcadas.add(tLineaXY.getNum_linea_());
                                        }
                                    }
                                }
                                // Example with uds_x 3, uds_y 2 and 7 eligible units: 2 groups, 2
                                // units to discount (2 * (3 - 2)) and 6 units to mark. With
                                // dto_en_seleccionados the group count becomes the non-selected
                                // quantity instead.
                                if (dCantidadTotal >= tOferta.getUds_x()) {
                                    int iGruposX = (int) (dCantidadTotal / tOferta.getUds_x());

                                    if (tOferta.isDto_en_seleccionados()) {
                                        iGruposX = (int) dCantidadXYSoloSuma;
                                    }

                                    int iCantidadDescontar = iGruposX * (tOferta.getUds_x() - tOferta.getUds_y());
                                    int iCantidadMarcar = iGruposX * tOferta.getUds_x();

                                    // Aplico el descuento a las líneas marcadas, empezando por las de menor precio.
                                    TLineaDocumento tLineaMarcada;
                                    for (int iLinMar = 0; iLinMar < alListaLineasMarcadas.size() && iCantidadDescontar > 0; iLinMar++) {
                                        tLineaMarcada = getLineas().get((int) alListaLineasMarcadas.get(iLinMar));

                                        // This skips, when dto_en_seleccionados is set, lines
                                        // flagged as not applicable, so only selected lines
                                        // receive the discount.
                                        if (tOferta.isDto_en_seleccionados() && (!tOferta.isDto_en_seleccionados() || !tLineaMarcada.bAplicaOferta)) {
                                            continue;
                                        }

                                        // A line that fits inside the remaining discount quantity
                                        // is discounted whole. Discount 2 and cheapest line of qty
                                        // 1 leave 1 to discount and 5 to mark.
                                        if (tLineaMarcada.getCantidad() <= iCantidadDescontar) {
                                            tLineaMarcada.setPor_dto(tOferta.getDto());
                                            iCantidadDescontar = (int) (iCantidadDescontar - tLineaMarcada.getCantidad());
                                            tLineaMarcada.recalcularTotalesLinea();
                                            tLineaMarcada.setCodigo_oferta(tOferta.getOferta_());
                                            iCantidadMarcar = (int) (iCantidadMarcar - tLineaMarcada.getCantidad());
                                            iCantidadXYAplicada = iCantidadXYAplicada + tLineaMarcada.getCantidad();
                                        } else {
                                            // La línea supera la cantidad a descontar: la divido en dos.
                                            TLineaDocumento tNuevaLinea = new TLineaDocumento(tLineaMarcada);
                                            tLineaMarcada.setPor_dto(tOferta.getDto());
                                            tLineaMarcada.setCantidad(iCantidadDescontar);
                                            tLineaMarcada.setCodigo_oferta(tOferta.getOferta_());
                                            tLineaMarcada.recalcularTotalesLinea();
                                            tNuevaLinea.setCantidad((tNuevaLinea.getCantidad() - iCantidadDescontar));
                                            tNuevaLinea.recalcularTotalesLinea();
                                            int iPosAdd = tLineaMarcada.getNum_linea_() + 1;
                                            // Every line at or after the insert position is
                                            // renumbered first, so num_linea_ keeps matching list
                                            // positions once the copy is inserted.
                                            ListIterator<TLineaDocumento> iterRenum = getLineas().listIterator();
                                            while (iterRenum.hasNext()) {
                                                TLineaDocumento tLinRenum = iterRenum.next();
                                                if (tLinRenum.getNum_linea_() >= iPosAdd) {
                                                    tLinRenum.setNum_linea_(tLinRenum.getNum_linea_() + 1);
                                                }
                                            }
                                            tNuevaLinea.setNum_linea_(iPosAdd);
                                            getLineas().add(iPosAdd, tNuevaLinea);
                                            // Actualizo la lista de potenciales con las nuevas posiciones
                                            // También tengo que añadir la nueva a la lista de marcadas.
                                            for (int iMarcAux = 0; iMarcAux < alListaLineasMarcadas.size(); iMarcAux++) {
                                                if (alListaLineasMarcadas.get(iMarcAux) >= iPosAdd) {
                                                    alListaLineasMarcadas.set(iMarcAux, alListaLineasMarcadas.get(iMarcAux) + 1);
                                                }
                                            }
                                            alListaLineasMarcadas.add(iPosAdd);
                                            iCantidadXYAplicada = iCantidadXYAplicada + iCantidadDescontar;
                                            iCantidadDescontar = 0;
                                            iCantidadMarcar = (int) (iCantidadMarcar - tLineaMarcada.getCantidad());
                                        }
                                    }

                                    // With dto_en_seleccionados the number of units to mark equals
                                    // the units actually discounted.
                                    if (tOferta.isDto_en_seleccionados()) {
                                        iCantidadMarcar = (int) iCantidadXYAplicada;
                                    }

                                    // Marco con la oferta las líneas pendientes hasta completar la cantidad a marcar.
                                    int iLinPend = 0;
                                    // Lines already carrying an offer are skipped. The remaining
                                    // cheapest lines receive the offer code without a discount
                                    // until the marked quantity is used up, splitting the last one
                                    // if it is larger.
                                    while (iLinPend < alListaLineasMarcadas.size() && iCantidadMarcar > 0) {
                                        TLineaDocumento tLineaMarcada1 = getLineas().get((int) alListaLineasMarcadas.get(iLinPend));
                                        if (tLineaMarcada1.getCodigo_oferta() != 0) {
                                            iLinPend++;
                                            continue;
                                        }
                                        // When dto_en_seleccionados is set, lines flagged as
                                        // applicable are skipped here, so only the non-selected
                                        // lines are marked as paid units of the offer.
                                        if ((tOferta.isDto_en_seleccionados() && (!tOferta.isDto_en_seleccionados() || tLineaMarcada1.bAplicaOferta))) {
                                            iLinPend++;
                                            continue;
                                        }
                                        if (tLineaMarcada1.getCantidad() <= iCantidadMarcar) {
                                            tLineaMarcada1.setCodigo_oferta(tOferta.getOferta_());
                                            iCantidadMarcar = (int) (iCantidadMarcar - tLineaMarcada1.getCantidad());
                                        } else {
                                            // La línea supera la cantidad a marcar: la divido en dos.
                                            TLineaDocumento tNuevaLinea1 = new TLineaDocumento(tLineaMarcada1);
                                            tLineaMarcada1.setCantidad(iCantidadMarcar);
                                            tLineaMarcada1.setCodigo_oferta(tOferta.getOferta_());
                                            tLineaMarcada1.recalcularTotalesLinea();
                                            tNuevaLinea1.setCantidad((tNuevaLinea1.getCantidad() - iCantidadMarcar));
                                            tNuevaLinea1.recalcularTotalesLinea();
                                            int iPosAdd = tLineaMarcada1.getNum_linea_() + 1;
                                            ListIterator<TLineaDocumento> iterRenum = getLineas().listIterator();
                                            while (iterRenum.hasNext()) {
                                                TLineaDocumento tLinRenum = iterRenum.next();
                                                if (tLinRenum.getNum_linea_() >= iPosAdd) {
                                                    tLinRenum.setNum_linea_(tLinRenum.getNum_linea_() + 1);
                                                }
                                            }
                                            tNuevaLinea1.setNum_linea_(iPosAdd);
                                            getLineas().add(iPosAdd, tNuevaLinea1);
                                            iCantidadMarcar = 0;
                                        }
                                        iLinPend++;
                                    }
                                }
                            }catch (Exception e) {
                                Log.e("ERPMobile","Error en TDocumento::AplicarOfertas::ERPMobile.OFERTA_XY",e);
                            }

                        } else if (tOferta.getTipo_() == 3) {
                            // Sums the quantities of eligible lines sharing this line's article,
                            // brand or subfamily (by aplica_sobre), or only its article when
                            // acumula_articulo is set. Quantities are truncated to int as they are
                            // added.
                            int iCantidadTotal = 0;
                            for (TLineaDocumento tLineaVol : getLineas()) {
                                if (tLineaVol.getCodigo_oferta() == 0 && tLineaVol.getPor_dto() == 0 && (!tLineaVol.isTieneReferencias())) {
                                    if (tOferta.isAcumula_articulo()) {
                                        if (tLineaVol.getArticulo().getArticulo_().equals(tLinea.getArticulo().getArticulo_())) {
                                            iCantidadTotal = (int) (iCantidadTotal + tLineaVol.getCantidad());
                                        }
                                    } else if ((tOferta.getiAplicaSobre() == 1) && tLineaVol.getArticulo().getArticulo_().equals(tLinea.getArticulo().getArticulo_()) || (tOferta.getiAplicaSobre() == 2) && tLineaVol.getArticulo().getMarca_().equals(tLinea.getArticulo().getMarca_()) || (tOferta.getiAplicaSobre() == 3) && tLineaVol.getArticulo().getSubfamilia().getSubfamilia_().equals(tLinea.getArticulo().getSubfamilia().getSubfamilia_())) {
                                        iCantidadTotal = (int) (iCantidadTotal + tLineaVol.getCantidad());
                                    }
                                }
                            }

                            boolean bAplicarOferta = false;
                            // Applies when the sum reaches vol_min and, if vol_max is positive,
                            // does not exceed it. vol_min 10 with vol_max 0 accepts 12 units;
                            // vol_max 11 would reject them.
                            if (iCantidadTotal >= tOferta.getVol_min()) {
                                if (tOferta.getVol_max() > 0) {
                                    if (iCantidadTotal <= tOferta.getVol_max()) {
                                        bAplicarOferta = true;
                                    }
                                } else {
                                    bAplicarOferta = true;
                                }
                            }

                            if (bAplicarOferta) {
                                // Volume price offers change every matching eligible line whose
                                // price would not rise; a discount offer sets the discount on
                                // every matching eligible line instead.
                                if (tOferta.getPrecio() > 0) {
                                    for (TLineaDocumento tLineaAcumula : getLineas()) {
                                        if (tLineaAcumula.getCodigo_oferta() == 0 && tLineaAcumula.getPor_dto() == 0 && (!tLineaAcumula.isTieneReferencias())) {
                                            if (tOferta.isAcumula_articulo()) {
                                                if (tLineaAcumula.getArticulo().getArticulo_().equals(tLinea.getArticulo().getArticulo_())) {
                                                    double dPrecioBaseOferta;
                                                    if (ivaIncluidoEnPrecio) {
                                                        dPrecioBaseOferta = tOferta.getPrecio() / ((tLineaAcumula.getPor_iva() / 100) + 1);
                                                    } else {
                                                        dPrecioBaseOferta = tOferta.getPrecio();
                                                    }
                                                    if (dPrecioBaseOferta <= tLineaAcumula.getPrecio()) {
                                                        tLineaAcumula.setPrecio(dPrecioBaseOferta);
                                                        tLineaAcumula.recalcularTotalesLinea();
                                                        tLineaAcumula.setCodigo_oferta(tOferta.getOferta_());
                                                    }
                                                }
                                            } else if ((tOferta.getiAplicaSobre() == 1) && tLineaAcumula.getArticulo().getArticulo_().equals(tLinea.getArticulo().getArticulo_()) || (tOferta.getiAplicaSobre() == 2) && tLineaAcumula.getArticulo().getMarca_().equals(tLinea.getArticulo().getMarca_()) || (tOferta.getiAplicaSobre() == 3) && tLineaAcumula.getArticulo().getSubfamilia().getSubfamilia_().equals(tLinea.getArticulo().getSubfamilia().getSubfamilia_())) {
                                                double dPrecioBaseOferta;
                                                if (ivaIncluidoEnPrecio) {
                                                    dPrecioBaseOferta = tOferta.getPrecio() / ((tLineaAcumula.getPor_iva() / 100) + 1);
                                                } else {
                                                    dPrecioBaseOferta = tOferta.getPrecio();
                                                }
                                                if (dPrecioBaseOferta <= tLineaAcumula.getPrecio()) {
                                                    tLineaAcumula.setPrecio(dPrecioBaseOferta);
                                                    tLineaAcumula.recalcularTotalesLinea();
                                                    tLineaAcumula.setCodigo_oferta(tOferta.getOferta_());
                                                }
                                            }
                                        }
                                    }
                                } else if (tOferta.getDto() > 0) { // Si la oferta viene con descuento, se lo asigno a las líneas.
                                    for (TLineaDocumento tLineaAcumula : getLineas()) {
                                        if (tLineaAcumula.getCodigo_oferta() == 0 && tLineaAcumula.getPor_dto() == 0 && (!tLineaAcumula.isTieneReferencias())) {
                                            if (tOferta.isAcumula_articulo()) {
                                                if (tLineaAcumula.getArticulo().getArticulo_().equals(tLinea.getArticulo().getArticulo_())) {
                                                    tLineaAcumula.setPor_dto(tOferta.getDto());
                                                    tLineaAcumula.recalcularTotalesLinea();
                                                    tLineaAcumula.setCodigo_oferta(tOferta.getOferta_());
                                                }
                                            } else if ((tOferta.getiAplicaSobre() == 1) && tLineaAcumula.getArticulo().getArticulo_().equals(tLinea.getArticulo().getArticulo_()) || (tOferta.getiAplicaSobre() == 2) && tLineaAcumula.getArticulo().getMarca_().equals(tLinea.getArticulo().getMarca_()) || (tOferta.getiAplicaSobre() == 3) && tLineaAcumula.getArticulo().getSubfamilia().getSubfamilia_().equals(tLinea.getArticulo().getSubfamilia().getSubfamilia_())) {
                                                tLineaAcumula.setPor_dto(tOferta.getDto());
                                                tLineaAcumula.recalcularTotalesLinea();
                                                tLineaAcumula.setCodigo_oferta(tOferta.getOferta_());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                iIndiceLinea++;
            }
        }catch (Exception e) {
            Log.e("ERPMobile","Error en TDocumento::aplicarOfertas",e);
        }
    }


    /**
     * Undoes offers on lines that carry one, except lines that came from references to another
     * document. Offers that set a price restore the price from getPrecioBaseAplicar for the
     * current client; in every case the offer code and line discount are cleared and the line
     * totals recalculated. This clears a manual line discount on those lines too.
     */
    public void eliminarOfertas() {

        try {
            Iterator<TLineaDocumento> iterLineas = getLineas().iterator();
            TLineaDocumento tLineaDocumento;
            TOferta tOferta;
            DSOferta dsOferta;
            while (iterLineas.hasNext()) {
                tLineaDocumento = iterLineas.next();
                if (tLineaDocumento.getCodigo_oferta() > 0) {
                    // No eliminamos la oferta si la línea viene de referencias de otro documento
                    if (!tLineaDocumento.isTieneReferencias()) {
                        // A read connection is opened per offer line to load the offer and is not
                        // closed in this method.
                        ERPMobile.openDBRead();
                        dsOferta = new DSOferta();
                        tOferta = dsOferta.loadOferta(tLineaDocumento.getCodigo_oferta());
                        if (tOferta.getPrecio() != 0) {
                            tLineaDocumento.setPrecio(tLineaDocumento.getPrecioBaseAplicar(Cliente));
                        }

                        tLineaDocumento.setCodigo_oferta(0);
                        tLineaDocumento.setPor_dto(0);

                        tLineaDocumento.recalcularTotalesLinea();
                    }
                }
            }
        }catch (Exception e) {
            Log.e("ERPMobile","Error en TDocumento::eliminarOfertas",e);
        }

    }


    public int getBultos() {
        return bultos;
    }

    public void setBultos(int bultos) {
        this.bultos = bultos;
    }

    public byte[] getFirma() {
        return firma;
    }

    public void setFirma(byte[] firma) {
        this.firma = firma;
    }

    public java.util.Date getFecha_firma() {
        return fecha_firma;
    }

    public void setFecha_firma(java.util.Date fecha_firma) {
        this.fecha_firma = fecha_firma;
    }

    public int getContacto_firma() {
        return contacto_firma;
    }

    public void setContacto_firma(int contacto_firma) {
        this.contacto_firma = contacto_firma;
    }

    public String getId_terminal() {
        return id_terminal;
    }

    public void setId_terminal(String id_terminal) {
        this.id_terminal = id_terminal;
    }

    public byte[] getFirma_fac() {
        return firma_fac;
    }

    public void setFirma_fac(byte[] firma_fac) {
        this.firma_fac = firma_fac;
    }

    public java.util.Date getFecha_firma_fac() {
        return fecha_firma_fac;
    }

    public void setFecha_firma_fac(java.util.Date fecha_firma_fac) {
        this.fecha_firma_fac = fecha_firma_fac;
    }

    public int getContacto_firma_fac() {
        return contacto_firma_fac;
    }

    public void setContacto_firma_fac(int contacto_firma_fac) {
        this.contacto_firma_fac = contacto_firma_fac;
    }

    public String getId_terminal_fac() {
        return id_terminal_fac;
    }

    public void setId_terminal_fac(String id_terminal_fac) {
        this.id_terminal_fac = id_terminal_fac;
    }

    public int getTipo_firma() {
        return tipo_firma;
    }

    public void setTipo_firma(int tipo_firma) {
        this.tipo_firma = tipo_firma;
    }


    public boolean isTieneFicheros() {
        return tiene_ficheros;
    }

    public void setTieneFicheros(boolean tiene_ficheros) {
        this.tiene_ficheros = tiene_ficheros;
    }

    public int getNum_docs() {
        return num_docs;
    }

    public void setNum_docs(int num_docs) {
        this.num_docs = num_docs;
    }


}

/*
 * Exposes one of three sources (a sales document, a repair order or a manufacturing part) to
 * printing templates through a single set of getters, alongside an optional portfolio movement,
 * collector and contact. The three setters each clear the other two sources, so at most one is
 * set. The getDoc* methods read from whichever source is present and fall back to 0, an empty
 * string, ERPMobile.FECHA_BLANCO or null when none applies. A caller counts lines with
 * getNumLineas, selects each one with setLineaAImprimir, and asks getValorCampo for named fields,
 * which it rounds, formats and truncates. For repair orders the previously selected line is kept,
 * so isNuevoTrabajo and isNuevoTipoLinea can mark where work and line-type groups begin.
 */
package com.galriren.impresion;

import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TConceptoCartera;
import com.galriren.clases.TContacto;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TFormaEnvio;
import com.galriren.clases.TFormaPago;
import com.galriren.clases.TItemMaquina;
import com.galriren.clases.TIva;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TLineaOrdenTrabajo;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TSerie;
import com.galriren.clases.TSubcuenta;
import com.galriren.clases.TTrabajoReparacion;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSTrabajoReparacion;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class TObjetoImpresion {

    /**
     * Sales document source. When it is set, the getDoc* methods read from it before looking at
     * the repair order or the part.
     */
    private TDocumento tDocumento;
    private TOrdenReparacion tOrdenReparacion;
    private TParteFabricacion tParteFabricacion;
    /**
     * Current line when the source is a document or a part. The line getters check it before
     * tLineaOrdenAImprimir, so while it is non-null it takes precedence over any order line.
     */
    private TLineaDocumento tLineaDocAImprimir;
    /**
     * Current repair order line. It is replaced through setLineaOrdAImprimir, which also keeps the
     * one before it.
     */
    private TLineaOrdenTrabajo tLineaOrdenAImprimir;
    /**
     * The order line selected just before the current one. It stays null until a second non-null
     * line is selected, and no setter in this class clears it.
     */
    private TLineaOrdenTrabajo tLineaOrdenAnterior;

    /**
     * Returns 0 when neither a document, a repair order nor a manufacturing part is set.
     */
    public int getDocTipo_() {
        if (tDocumento != null) {
            return tDocumento.getTipo_();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getTipo_();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getTipo_();
        }
        return 0;
    }

    public TDocumento getDocumento() {
        return tDocumento;
    }

    /**
     * Portfolio movement read by the RECIBO_* fields through the getMC* methods. Those methods
     * dereference it without a check.
     */
    private TMovimientoCartera tMovimientoCartera;
    /**
     * Collector whose short and full names fill RECIBO_VENDEDOR and RECIBO_NOMBRE_VENDEDOR.
     */
    private TVendedor tCobrador;
    /**
     * Optional contact. When it is null, getContactoNumero reports -1 and getValorCampo leaves the
     * CONTACTO_* fields empty.
     */
    private TContacto tContacto;

    /**
     * Setting a document discards any repair order or part, so the document-or-order checks
     * elsewhere can never see both.
     */
    public void setDocumento(TDocumento tDocumento) {
        this.tOrdenReparacion = null;
        this.tParteFabricacion = null;
        this.tDocumento = tDocumento;
    }

    public TLineaDocumento getLineaDocAImprimir() {
        return tLineaDocAImprimir;
    }

    /**
     * iLinea indexes getLineas() for a document, getTodasLineas() for an order or the finished
     * products of a part, the same lists getNumLineas() counts. An index outside
     * 0..getNumLineas()-1 throws IndexOutOfBoundsException. With no source set, this call does
     * nothing.
     */
    public void setLineaAImprimir(int iLinea) {

        if (tDocumento != null) {
            this.setLineaDocAImprimir(tDocumento.getLineas().get(iLinea));
        } else {
            if (tOrdenReparacion != null) {
                this.setLineaOrdAImprimir(tOrdenReparacion.getTodasLineas().get(iLinea));
            }
            if (tParteFabricacion != null) {
                // Part lines are TLineaDocumento objects, so they go into the document-line slot
                // and are read by the same line getters as document lines.
                this.setLineaDocAImprimir(tParteFabricacion.getLineasProductosTerminados().get(iLinea));
            }
        }
    }

    public void setLineaDocAImprimir(TLineaDocumento tLineaAImprimir) {
        this.tLineaDocAImprimir = tLineaAImprimir;
    }

    public TLineaDocumento getLineaOrdAImprimir() {
        return tLineaDocAImprimir;
    }

    /**
     * Moves the current line into tLineaOrdenAnterior before replacing it, but only when a current
     * line exists. The first selection therefore leaves the previous line null, which makes the
     * first order line count as new. Lines must be selected in printing order for the grouping
     * tests to give meaningful results.
     */
    public void setLineaOrdAImprimir(TLineaOrdenTrabajo tLineaAImprimir) {
        if (this.tLineaOrdenAImprimir != null) {
            this.tLineaOrdenAnterior = this.tLineaOrdenAImprimir;
        }
        this.tLineaOrdenAImprimir = tLineaAImprimir;
    }

    /**
     * True when the current order line starts a new work group: either there is no previous line,
     * or the previous line's work order belongs to a different work id. Documents always give
     * false, and so do parts, because only the repair-order branch can set the flag. Example:
     * order lines whose works have ids 5, 5, 8, selected in that order, give true, false, true.
     */
    public boolean isNuevoTrabajo() {
        boolean bNuevoTrabajo = false;

        if (this.tDocumento != null) {
            return false;
        }

        if (this.tOrdenReparacion != null) {
            if (this.tLineaOrdenAnterior == null) {
                bNuevoTrabajo = true;
            } else if (this.tLineaOrdenAnterior.getOrdenTrabajo().getTrabajo().getTrabajo_() != this.tLineaOrdenAImprimir.getOrdenTrabajo().getTrabajo().getTrabajo_()) {
                bNuevoTrabajo = true;
            }
        }

        return bNuevoTrabajo;
    }

    /**
     * True where a new line-type heading should start: on the first order line, whenever
     * isNuevoTrabajo is true, or when the line type differs from the previous line's. Example:
     * within one work, types 1, 1, 2 give true, false, true. The first line of the next work is
     * true even if its type repeats.
     */
    public boolean isNuevoTipoLinea() {
        boolean bNuevoTipoLinea = false;

        if (this.tDocumento != null) {
            return false;
        }

        if (this.tOrdenReparacion != null) {
            if (this.tLineaOrdenAnterior == null) {
                bNuevoTipoLinea = true;
            } else if (this.isNuevoTrabajo()) {
                bNuevoTipoLinea = true;
            } else {
                if (this.tLineaOrdenAnterior.getTipo_linea_() != this.tLineaOrdenAImprimir.getTipo_linea_()) {
                    bNuevoTipoLinea = true;
                }
            }
        }

        return bNuevoTipoLinea;
    }

    public TMovimientoCartera getMovimientoCartera() {
        return tMovimientoCartera;
    }

    public void setMovimientoCartera(TMovimientoCartera tMovimientoCartera) {
        this.tMovimientoCartera = tMovimientoCartera;
    }

    public TVendedor getCobrador() {

        return tCobrador;
    }

    public void setCobrador(TVendedor tCobrador) {
        this.tCobrador = tCobrador;
    }

    public TContacto getContacto() {
        return this.tContacto;
    }

    public void setContacto(TContacto tContacto) {
        this.tContacto = tContacto;
    }

    public TOrdenReparacion getOrdenReparacion() {
        return tOrdenReparacion;
    }

    /**
     * Like setDocumento, this clears the other two sources. The selected line fields and
     * tLineaOrdenAnterior are left untouched.
     */
    public void setOrdenReparacion(TOrdenReparacion tOrdenReparacion) {
        this.tDocumento = null;
        this.tParteFabricacion = null;
        this.tOrdenReparacion = tOrdenReparacion;
    }

    /**
     * Clears the document and the repair order. The part's lines are later selected through
     * setLineaAImprimir from its finished products.
     */
    public void setParteFabricacion(TParteFabricacion tParteFabricacion) {
        this.tDocumento = null;
        this.tOrdenReparacion = null;
        this.tParteFabricacion = tParteFabricacion;
    }

    /**
     * Resolves a template field name to printable text. dec picks 0 to 4 decimals for numeric
     * fields, maxchar caps the length, and linea is the raw template line, used only by TIPO_LINEA
     * to find its label. An unknown field name gives an empty string. Any exception on the way is
     * logged and the result becomes an empty string, so one bad field never stops the print.
     * Examples are a getter reaching an unset source or a getter returning null.
     */
    public String getValorCampo(String campo, int dec, int maxchar, String linea) {

        String dato = "";
        // Two-decimal default. It is kept when dec falls outside 0..4, together with the matching
        // default of two rounding digits.
        DecimalFormat df = new DecimalFormat("######0.00");
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
        // Kept equal to the number of decimals in the pattern. Values are then rounded with
        // ERPMobile.Redondear to the same precision before df formats them.
        int iDigitosDecimales = 2;

        try {
            // Example: dec 3 selects ######0.000, so 2.5 prints as 2.500. The 0 before the point
            // keeps a leading zero, so 0.5 prints as 0.500.
            switch (dec) {
                case 0:
                    df = new DecimalFormat("######0");
                    iDigitosDecimales = 0;
                    break;
                case 1:
                    df = new DecimalFormat("######0.0");
                    iDigitosDecimales = 1;
                    break;
                case 2:
                    df = new DecimalFormat("######0.00");
                    iDigitosDecimales = 2;
                    break;
                case 3:
                    df = new DecimalFormat("######0.000");
                    iDigitosDecimales = 3;
                    break;
                case 4:
                    df = new DecimalFormat("######0.0000");
                    iDigitosDecimales = 4;
                    break;
            }

            // The SERIE_* fields read the series of whichever source is set. With no source,
            // getDocSerie returns null, the dereference throws, and the catch gives an empty
            // string.
            if (campo.equals("SERIE_NOMBRE_COMERCIAL")) {
                dato = this.getDocSerie().getNombre_comercial();
            } else if (campo.equals("SERIE_NOMBRE_FISCAL")) {
                dato = this.getDocSerie().getNombre_fiscal();
            } else if (campo.equals("SERIE_DIRECCION")) {
                dato = this.getDocSerie().getDireccion();
            } else if (campo.equals("SERIE_POBLACION")) {
                dato = this.getDocSerie().getPoblacion();
            } else if (campo.equals("SERIE_PROVINCIA")) {
                dato = this.getDocSerie().getProvincia().getNombre();
            } else if (campo.equals("SERIE_CP")) {
                dato = this.getDocSerie().getCpostal();
            } else if (campo.equals("SERIE_TELEFONO1")) {
                dato = this.getDocSerie().getTelefono1();
            } else if (campo.equals("SERIE_TELEFONO2")) {
                dato = this.getDocSerie().getTelefono2();
            } else if (campo.equals("SERIE_NIF")) {
                dato = this.getDocSerie().getNif();
            } else if (campo.equals("SERIE_EMAIL")) {
                dato = this.getDocSerie().getEmail();
            } else if (campo.equals("SERIE_WEB")) {
                dato = this.getDocSerie().getWww();
            } else if (campo.equals("SERIE_NUMERO")) {
                // Zero-padded to four digits, so series 7 prints as 0007.
                dato = String.format("%04d", this.getDocSerie().getSerie_());
            } else if (campo.equals("SERIE_REGMERCANTIL")) {
                dato = this.getDocSerie().getReg_mercantil();
            } else if (campo.equals("SERIE_RGPD")) {
                dato = this.getDocSerie().getTexto_rgpd();
            } else if (campo.equals("CLIENTE_COD")) {
                dato = this.getDocCliente().getCodCliMostrar();
            } else if (campo.equals("CLIENTE_NOMBRE_FISCAL")) {
                dato = this.getDocCliente().getNombre();
            } else if (campo.equals("CLIENTE_NOMBRE_COMERCIAL")) {
                dato = this.getDocCliente().getNomcomercial();
            } else if (campo.equals("CLIENTE_DIRECCION")) {
                dato = this.getDocCliente().getDireccion();
            } else if (campo.equals("CLIENTE_POBLACION")) {
                dato = this.getDocCliente().getPoblacion();
            } else if (campo.equals("CLIENTE_PROVINCIA")) {
                dato = this.getDocCliente().getProvincia().getNombre();
            } else if (campo.equals("CLIENTE_CP")) {
                dato = this.getDocCliente().getCpostal();
            } else if (campo.equals("CLIENTE_NIF")) {
                dato = this.getDocCliente().getNif();
            } else if (campo.equals("CLIENTE_TELEFONO")) {
                dato = this.getDocCliente().getTlffijo();
            } else if (campo.equals("CLIENTE_MOVIL")) {
                dato = this.getDocCliente().getTlfmovil();
            } else if (campo.equals("SUBCUENTA_DESCRIPCION")) {
                dato = this.getSubcuenta().getDescripcion();
            } else if (campo.equals("SUBCUENTA_DIRECCION")) {
                dato = this.getSubcuenta().getDireccion();
            } else if (campo.equals("SUBCUENTA_POBLACION")) {
                dato = this.getSubcuenta().getPoblacion();
            } else if (campo.equals("SUBCUENTA_PROVINCIA")) {
                dato = this.getSubcuenta().getProvincia().getNombre();
            } else if (campo.equals("SUBCUENTA_CP")) {
                dato = this.getSubcuenta().getCpostal();
            } else if (campo.equals("SUBCUENTA_NIF")) {
                dato = this.getSubcuenta().getNif();
            } else if (campo.equals("DOCUMENTO_NUMERO")) {
                // Document number padded to seven digits, so 123 prints as 0000123.
                dato = String.format("%07d", this.getDocDocumento_());
            } else if (campo.equals("DOCUMENTO_REFERENCIA")) {
                dato = this.getDocReferencia();
            } else if (campo.equals("DOCUMENTO_OBSERVACIONES")) {
                dato = this.getDocObservaciones();
            } else if (campo.equals("DOCUMENTO_COD_VENDEDOR")) {
                dato = this.getDocVendedor().getCodigoNombre();
            } else if (campo.equals("DOCUMENTO_NOM_VENDEDOR")) {
                dato = this.getDocVendedor().getNombre();
            } else if (campo.equals("DOCUMENTO_FECHA")) {
                // Date, date-time and time all format the same source date with the shared
                // ERPMobile formatters. With no source set they format FECHA_BLANCO.
                dato = ERPMobile.dateFormat.format(this.getDocFecha());
            } else if (campo.equals("DOCUMENTO_FECHA_HORA")) {
                dato = ERPMobile.datetimeFormat.format(this.getDocFecha());
            } else if (campo.equals("DOCUMENTO_HORA")) {
                dato = ERPMobile.timeFormat.format(this.getDocFecha());
            } else if (campo.equals("DOCUMENTO_FECHA_1")) {
                // FECHA_1 is the validity date and FECHA_2 the delivery date. Each prints a dash
                // unless it is later than ERPMobile.FECHA_BLANCO, which marks an unset date. Only
                // documents have a validity date, so FECHA_1 is a dash for orders and parts.
                dato = "-";
                if (this.getDocFecha_vigencia().compareTo(ERPMobile.FECHA_BLANCO) > 0) {
                    dato = ERPMobile.dateFormat.format(this.getDocFecha_vigencia());
                }
            } else if (campo.equals("DOCUMENTO_FECHA_2")) {
                dato = "-";
                if (this.getDocFecha_entrega().compareTo(ERPMobile.FECHA_BLANCO) > 0) {
                    dato = ERPMobile.dateFormat.format(this.getDocFecha_entrega());
                }
            } else if (campo.equals("DOCUMENTO_FORMA_PAGO")) {
                // A null payment method, or one whose name is the placeholder Seleccionar...,
                // leaves the field empty.
                TFormaPago tFormaPago = this.getDocFormaPago();
                if (tFormaPago != null) {
                    if (!"Seleccionar...".equals(tFormaPago.getNombre()))
                        dato = tFormaPago.getNombre();
                }
            } else if (campo.equals("LINEA_CONCEPTO")) {
                dato = this.getLinConcepto();
            } else if (campo.equals("LINEA_CANTIDAD")) {
                // Rounded to the chosen decimals and then formatted. Example: 2.456 with dec 2
                // prints 2.46.
                dato = df.format(ERPMobile.Redondear(this.getLinCantidad(), iDigitosDecimales));
            } else if (campo.equals("LINEA_CANTIDAD_SI_NO_CAJA")) {
                dato = "";
                // Prints the quantity only for articles not sold by boxes; box articles use the
                // CAJA fields below. With no line selected getLinArticulo is null, so the field
                // ends empty through the catch.
                if (this.getLinArticulo().getMagnitud().isPorCajas() == false) {
                    dato = df.format(ERPMobile.Redondear(this.getLinCantidad(), iDigitosDecimales));
                }
            } else if (campo.equals("LINEA_CANTIDAD_CAJA_TOTAL")) {
                dato = "";
                if (this.getLinArticulo().getMagnitud().isPorCajas()) {
                    if (this.getLinArticulo().getFactorventa() != 0.0) {
                        // Whole boxes only. intValue truncates toward zero, so 2.5 boxes prints
                        // 2.00 with dec 2 and -2.5 prints -2.00. A zero sale factor leaves this
                        // field empty, as in the other CAJA fields.
                        dato = df.format(ERPMobile.Redondear(Double.valueOf(this.getLinCantidad()).intValue(), iDigitosDecimales));
                    }
                }
            } else if (campo.equals("LINEA_CANTIDAD_CAJA_UDS_RESTO")) {
                dato = "";
                if (this.getLinArticulo().getMagnitud().isPorCajas()) {
                    if (this.getLinArticulo().getFactorventa() != 0.0) {
                        // Unidades sueltas que quedan tras descontar las cajas completas
                        double dTotalUds = this.getLinCantidad() * this.getLinArticulo().getFactorventa();
                        // Example: 2.5 boxes with a factor of 12 give 30 units in total.
                        // Subtracting the 2 whole boxes times 12 leaves 6 units.
                        double dRestoUds = dTotalUds - (Double.valueOf(this.getLinCantidad()).intValue() * this.getLinArticulo().getFactorventa());
                        dato = df.format(ERPMobile.Redondear(dRestoUds, iDigitosDecimales));
                    }
                }
            } else if (campo.equals("LINEA_CANTIDAD_CAJA_UDS_TOTAL")) {
                dato = "";
                if (this.getLinArticulo().getMagnitud().isPorCajas()) {
                    if (this.getLinArticulo().getFactorventa() != 0.0) {
                        // Total units are boxes times the sale factor. Example: 2.5 × 12 = 30,
                        // printed as 30.00 with dec 2.
                        double dTotalUds = this.getLinCantidad() * this.getLinArticulo().getFactorventa();
                        dato = df.format(ERPMobile.Redondear(dTotalUds, iDigitosDecimales));
                    }
                }
            } else if (campo.equals("LINEA_CANTIDAD_CAJA_FACTOR_VENTA")) {
                dato = "";
                if (this.getLinArticulo().getMagnitud().isPorCajas()) {
                    if (this.getLinArticulo().getFactorventa() != 0.0) {
                        // Prints the units per box itself, only for box articles with a non-zero
                        // factor.
                        dato = df.format(ERPMobile.Redondear(this.getLinArticulo().getFactorventa(), iDigitosDecimales));
                    }
                }
            } else if (campo.equals("LINEA_PRECIO")) {
                // For order lines, the price is venta_ud and the base is venta_total; see
                // getLinPrecio and getLinBase.
                dato = df.format(ERPMobile.Redondear(this.getLinPrecio(), iDigitosDecimales));
            } else if (campo.equals("LINEA_BASE")) {
                dato = df.format(ERPMobile.Redondear(this.getLinBase(), iDigitosDecimales));
            } else if (campo.equals("LINEA_TOTAL")) {
                dato = df.format(ERPMobile.Redondear(this.getLinTotal(), iDigitosDecimales));
            } else if (campo.equals("LINEA_POR_DTO")) {
                dato = df.format(ERPMobile.Redondear(this.getLinPor_dto(), iDigitosDecimales));
            } else if (campo.equals("LINEA_IMP_DTO")) {
                dato = df.format(ERPMobile.Redondear(this.getLinImp_dto(), iDigitosDecimales));
            } else if (campo.equals("LINEA_POR_IVA")) {
                dato = df.format(ERPMobile.Redondear(this.getLinPor_iva(), iDigitosDecimales));
            } else if (campo.equals("LINEA_IMP_IVA")) {
                dato = df.format(ERPMobile.Redondear(this.getLinImp_iva(), iDigitosDecimales));
            } else if (campo.equals("LINEA_POR_REC")) {
                dato = df.format(ERPMobile.Redondear(this.getLinPor_rec(), iDigitosDecimales));
            } else if (campo.equals("LINEA_IMP_REC")) {
                dato = df.format(ERPMobile.Redondear(this.getLinImp_rec(), iDigitosDecimales));
            } else if (campo.equals("LINEA_TOTAL_UD")) {
                // Unit price taken from getLinPrecioTotalUd, which divides by units rather than
                // boxes for box articles.
                dato = df.format(ERPMobile.Redondear(this.getLinPrecioTotalUd(), iDigitosDecimales));

            } else if (campo.equals("LINEA_COMENTARIO")) {
                // COMENTARIO and OBSERVACIONES both print the line observations. An order line's
                // own comment is printed only through LINEA_TEXTO_AMPLIADO.
                dato = this.getLinObservaciones();
            } else if (campo.equals("LINEA_OBSERVACIONES")) {
                dato = this.getLinObservaciones();
            } else if (campo.equals("LINEA_TEXTO_AMPLIADO")) {
                dato = this.getLinTextoAmpliado();
            } else if (campo.equals("RECIBO_CANTIDAD")) {
                // Receipt amount is the movement's haber, formatted by df directly, without the
                // Redondear step used by the other amounts.
                dato = df.format(this.getMCHaber());
            } else if (campo.equals("RECIBO_CONCEPTO")) {
                // The concept code prints as a plain integer through string concatenation, with no
                // padding.
                dato = this.getMCConcepto_() + "";
            } else if (campo.equals("RECIBO_TEXTO")) {
                dato = this.getMCDescripcion();
            } else if (campo.equals("RECIBO_SERIE")) {
                // Receipt series and number use the same four-digit and seven-digit padding as the
                // document fields.
                dato = String.format("%04d", this.getMCSerie_());
            } else if (campo.equals("RECIBO_DOCUMENTO")) {
                dato = String.format("%07d", this.getMCDocumento_());
            } else if (campo.equals("RECIBO_VENDEDOR")) {
                // Both receipt names come from the collector, not from the movement. With no
                // collector set, these fields end empty through the catch.
                dato = this.getMCNombre();
            } else if (campo.equals("RECIBO_NOMBRE_VENDEDOR")) {
                dato = this.getMCNombre_completo();
            } else if (campo.equals("DOCUMENTO_SUBTOTAL")) {
                // For a part, only DOCUMENTO_TOTAL and the four category totals further down have
                // values. Subtotal, discounts, base and taxes fall back to 0.0 and print as 0.00
                // with dec 2.
                dato = df.format(ERPMobile.Redondear(this.getDocSubtotal(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_POR_DTO")) {
                dato = df.format(ERPMobile.Redondear(this.getDocPor_dto(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_BASE")) {
                dato = df.format(ERPMobile.Redondear(this.getDocBase(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_IMP_DTO")) {
                dato = df.format(ERPMobile.Redondear(this.getDocImp_dto(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_IMP_DTO_LINEAS")) {
                dato = df.format(ERPMobile.Redondear(this.getDocLineasDto(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_IMP_IVA")) {
                dato = df.format(ERPMobile.Redondear(this.getDocImp_iva(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_IMP_REC")) {
                dato = df.format(ERPMobile.Redondear(this.getDocImp_rec(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_TOTAL")) {
                dato = df.format(ERPMobile.Redondear(this.getDocTotal(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_TOTAL_MATERIALES")) {
                // Category totals are non-zero only for repair orders and parts. Documents print 0
                // with the chosen decimals.
                dato = df.format(ERPMobile.Redondear(this.getDocTotalMateriales(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_TOTAL_MANO_OBRA")) {
                dato = df.format(ERPMobile.Redondear(this.getDocTotalManoObra(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_TOTAL_MAQUINARIA")) {
                dato = df.format(ERPMobile.Redondear(this.getDocTotalMaquinaria(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_TOTAL_OTROS_ITEMS")) {
                dato = df.format(ERPMobile.Redondear(this.getDocTotalOtrosItems(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_KILOMETROS")) {
                // Kilometres and fuel exist only on repair orders. Other sources print 0 and an
                // empty string.
                dato = df.format(ERPMobile.Redondear(this.getDocKilometros(), iDigitosDecimales));
            } else if (campo.equals("DOCUMENTO_COMBUSTIBLE")) {
                dato = this.getDocCombustible();
            } else if (campo.equals("CONTACTO_NIF_NOMBRE")) {
                // The CONTACTO_* fields stay empty when no contact is set, because
                // getContactoNumero then returns -1 and the getters that dereference the contact
                // are never reached. A contact whose own number is -1 is treated the same way.
                dato = "";
                if (this.getContactoNumero() != -1) {
                    // String.valueOf turns a null name into the text null instead of throwing.
                    dato = String.valueOf(this.getContactoNombreAMostar());
                }
            } else if (campo.equals("CONTACTO_NIF")) {
                dato = "";
                if (this.getContactoNumero() != -1) {
                    dato = String.valueOf(this.getContactoNif());
                }
            } else if (campo.equals("CONTACTO_NOMBRE")) {
                dato = "";
                if (this.getContactoNumero() != -1) {
                    dato = String.valueOf(this.getContactoNombre());
                }
            } else if (campo.equals("FECHA_FIRMA")) {
                dato = "";
                // The signature date prints only when it is later than FECHA_BLANCO. A part, or no
                // source at all, yields FECHA_BLANCO and so an empty field.
                if (this.getFecha_firma().compareTo(ERPMobile.FECHA_BLANCO) > 0) {
                    dato = ERPMobile.dateFormat.format(this.getFecha_firma());
                }
            } else if (campo.equals("OBJETO_ID")) {
                // OBJETO_* fields read the object of the repair order. With a document or part
                // set, tOrdenReparacion is null, so these fields come out empty through the catch.
                dato = this.getOBJId();
            } else if (campo.equals("OBJETO_MODELO")) {
                dato = this.getOBJModelo();
            } else if (campo.equals("OBJETO_NSERIE")) {
                dato = this.getOBJNSerie();
            } else if (campo.equals("OBJETO_FECHA_COMPRA")) {
                Date dtFecCompra = this.getOBJFechaCompra();
                // Same unset-date rule, written the other way round: the date prints only when
                // FECHA_BLANCO is earlier than it.
                if (ERPMobile.FECHA_BLANCO.compareTo(dtFecCompra) < 0) {
                    dato = ERPMobile.dateFormat.format(dtFecCompra);
                } else {
                    dato = "";
                }

            } else if (campo.equals("OBJETO_FECHA_GARANTIA_INI")) {
                Date dtFecGarantiaIni = this.getOBJFechaGarantiaIni();
                if (ERPMobile.FECHA_BLANCO.compareTo(dtFecGarantiaIni) < 0) {
                    dato = ERPMobile.dateFormat.format(dtFecGarantiaIni);
                } else {
                    dato = "";
                }

            } else if (campo.equals("OBJETO_FECHA_GARANTIA_FIN")) {
                Date dtFecGarantiaFin = this.getOBJFechaGarantiaFin();
                if (ERPMobile.FECHA_BLANCO.compareTo(dtFecGarantiaFin) < 0) {
                    dato = ERPMobile.dateFormat.format(dtFecGarantiaFin);
                } else {
                    dato = "";
                }

            } else if (campo.equals("OBJETO_TEXTO_GARANTIA")) {
                dato = this.getOBJTxtGarantia();
            } else if (campo.equals("OBJETO_ASEG_NOMBRE")) {
                dato = this.getOBJAsegNombre();
            } else if (campo.equals("OBJETO_ASEG_AGENTE")) {
                dato = this.getOBJAsegAgente();
            } else if (campo.equals("OBJETO_ASEG_TELEFONO")) {
                dato = this.getOBJAsegTfn();
            } else if (campo.equals("OBJETO_ASEG_FAX")) {
                dato = this.getOBJAsegFax();
            } else if (campo.equals("OBJETO_ASEG_MAIL")) {
                dato = this.getOBJAsegMail();
            } else if (campo.equals("TRABAJO_DESCRIPCION")) {
                // Work description and observations are loaded from the database for the work of
                // the current order line; see getTRJDescripcion.
                dato = this.getTRJDescripcion();
            } else if (campo.equals("TRABAJO_OBSERVACIONES")) {
                dato = this.getTRJObservaciones();
            } else if (campo.equals("SALTO_LINEA")) {
                // The newline is still subject to maxchar, so a maxchar of 0 removes it.
                dato = "\n";
            } else if (campo.equals("TIPO_LINEA")) {
                // The label text comes from an attribute of the template line, chosen by the
                // current line's type.
                dato = getLabelTipo(this.getLinTipo_(), linea);
            }

            // Keeps the first maxchar characters. Example: maxchar 5 turns Madrid into Madri. A
            // null dato throws here and ends in the catch as an empty string. A negative maxchar
            // also ends there, even for an empty dato.
            if (dato.length() > maxchar) {
                dato = dato.substring(0, maxchar);
            }

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en TObjetoImpresion::getValorCampo", ex);
            dato = "";
        }
        return dato;
    }

    /**
     * Extracts a line-type label from an attribute of the template line: LMAT for type 1, LMO for
     * 2, LMAQ for 3 and LITEM for 4. The value runs from just after the opening quote up to the
     * next quote. Example: for type 2 and a line containing LMO="Trabajos", the result is
     * Trabajos. Other types, a null line or a missing closing quote give an empty string.
     */
    private static String getLabelTipo(int iTipo, String linea) {
        String dato = "";
        try {
            switch (iTipo) {
                case 1: {
                    // The 6 is the length of LMAT=" (four letters, the equals sign and the quote).
                    // Each case adds its own prefix length the same way: 5 for LMO=", 6 for
                    // LMAQ=", 7 for LITEM=".
                    int idx = linea.indexOf("LMAT=\"") + 6;
                    dato = linea.substring(idx, linea.indexOf("\"", idx));
                    break;
                }
                case 2: {
                    int idx = linea.indexOf("LMO=\"") + 5;
                    dato = linea.substring(idx, linea.indexOf("\"", idx));

                    break;
                }
                case 3: {

                    int idx = linea.indexOf("LMAQ=\"") + 6;
                    dato = linea.substring(idx, linea.indexOf("\"", idx));
                    break;
                }
                case 4: {
                    int idx = linea.indexOf("LITEM=\"") + 7;
                    dato = linea.substring(idx, linea.indexOf("\"", idx));
                    break;
                }
                default:
                    dato = "";
                    break;
            }
        } catch (Exception ex) {
            dato = "";
        }
        return dato;
    }

    /**
     * Fixed captions for the four line types, using the same numbering as the template attributes.
     * Any other value gives an empty string, including the -1 that getLinTipo_ returns when no
     * line is selected.
     */
    public static String getLabelTipo(int iTipo) {
        String dato = "";
        try {
            switch (iTipo) {
                case 1:
                    dato = "Materiales";
                    break;
                case 2:
                    dato = "Mano de obra";
                    break;
                case 3:
                    dato = "Maquinaria";
                    break;
                case 4:
                    dato = "Otros Items";
                    break;
                default:
                    dato = "";
                    break;
            }
        } catch (Exception ex) {
            dato = "";
        }
        return dato;
    }

    /**
     * Returns 0 when no source is set, which DOCUMENTO_NUMERO prints as 0000000.
     */
    public int getDocDocumento_() {
        if (tDocumento != null) {
            return tDocumento.getDocumento_();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getDocumento_();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getDocumento_();
        }

        return 0;
    }

    /**
     * Returns null when no source is set. Callers such as the SERIE_* fields rely on the catch in
     * getValorCampo to handle that case.
     */
    public TSerie getDocSerie() {
        if (tDocumento != null) {
            return tDocumento.getSerie();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getSerie();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getSerie();
        }
        return null;
    }

    /**
     * Invoice number and series come only from documents and repair orders. A part gives 0 here
     * and null from getDocSerieFac.
     */
    public int getDocDocumento_fac() {
        if (tDocumento != null) {
            return tDocumento.getDocumento_fac();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getDocumento_fac();
        }
        return 0;
    }

    public TSerie getDocSerieFac() {
        if (tDocumento != null) {
            return tDocumento.getSerieFac();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getSerieFac();
        }
        return null;
    }

    /**
     * Returns FECHA_BLANCO for a part or no source, meaning no invoice date.
     */
    public Date getFecha_fac() {

        if (tDocumento != null) {
            return tDocumento.getFecha_fac();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getFecha_fac();
        }
        return ERPMobile.FECHA_BLANCO;
    }

    public boolean isDocFacturado() {

        if (tDocumento != null) {
            return tDocumento.isFacturado();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.isFacturado();
        }
        return false;
    }

    /**
     * For a repair order, paid means the advance equals the total once both are rounded to two
     * decimals by ERPMobile.Redondear. Tiny floating-point differences therefore don't matter: an
     * advance of 120.0 against a total of 119.999999 compares as 120.00 on both sides. A part or
     * no source gives false.
     */
    public boolean isDocCobrado() {
        if (tDocumento != null) {
            return tDocumento.isCobrado();
        }
        if (tOrdenReparacion != null) {
            boolean cobrado = false;

            if (ERPMobile.Redondear(tOrdenReparacion.getAnticipo(), 2) == ERPMobile.Redondear(tOrdenReparacion.getTotal(), 2)) {
                cobrado = true;
            }

            return cobrado;
        }

        return false;
    }

    public TCliente getDocCliente() {
        if (tDocumento != null) {
            return tDocumento.getCliente();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getCliente();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getCliente();
        }
        return null;

    }

    /**
     * Reads tDocumento without a check, so it must only be called while a document is set;
     * otherwise it throws NullPointerException.
     */
    public TPosibleCliente getDocPosibleCliente() {
        return tDocumento.getPosibleCliente();
    }

    public TVendedor getDocVendedor() {
        if (tDocumento != null) {
            return tDocumento.getVendedor();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getVendedor();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getVendedor();
        }
        return null;
    }

    /**
     * Parts have no payment method here, so DOCUMENTO_FORMA_PAGO prints empty for them.
     */
    public TFormaPago getDocFormaPago() {

        if (tDocumento != null) {
            return tDocumento.getFormaPago();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getFormaPago();
        }
        return null;
    }

    /**
     * Document-only getter. It dereferences tDocumento directly, so a repair order or part source
     * makes it throw.
     */
    public TFormaEnvio getDocFormaEnvio() {
        return tDocumento.getFormaEnvio();
    }

    /**
     * For a part, the warehouse is its origin warehouse.
     */
    public TAlmacen getDocAlmacen() {
        if (tDocumento != null) {
            return tDocumento.getAlmacen();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getAlmacen();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getAlmacenOrigen();
        }
        return null;
    }

    /**
     * Returns FECHA_BLANCO when no source is set, so the date formatters in getValorCampo still
     * receive a non-null Date.
     */
    public Date getDocFecha() {
        if (tDocumento != null) {
            return tDocumento.getFecha();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getFecha();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getFecha();
        }

        return ERPMobile.FECHA_BLANCO;
    }

    public String getDocReferencia() {
        if (tDocumento != null) {
            return tDocumento.getReferencia();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getReferencia();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getReferencia();
        }
        return "";
    }

    public String getDocObservaciones() {
        if (tDocumento != null) {
            return tDocumento.getObservaciones();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getObservaciones();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getObservaciones();
        }
        return "";

    }

    /**
     * Assumes a document is set. getDocLineasDto calls it only inside its document branch.
     */
    private ArrayList<TLineaDocumento> getDocLineas() {
        return tDocumento.getLineas();
    }

    /**
     * Every line of every work order in the repair order. It is the same list that
     * setLineaAImprimir indexes and getNumLineas counts.
     */
    private ArrayList<TLineaOrdenTrabajo> getOrdLineas() {
        return tOrdenReparacion.getTodasLineas();
    }

    /**
     * Returns null for a part or no source, unlike getDocDesgloseIvas, so callers must check
     * before iterating.
     */
    public ArrayList<TMovimientoCartera> getDocAnticipos() {
        if (tDocumento != null) {
            return tDocumento.getAnticipos();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getAnticipos();
        }

        return null;
    }

    public double getDocImp_iva() {

        if (tDocumento != null) {
            return tDocumento.getImp_iva();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getImp_iva();
        }
        return 0.0;
    }

    public double getDocImp_rec() {

        if (tDocumento != null) {
            return tDocumento.getImp_rec();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getImp_rec();
        }

        return 0.0;
    }

    public double getDocPor_dto() {

        if (tDocumento != null) {
            return tDocumento.getPor_dto();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getPor_dto();
        }

        return 0.0;
    }

    public double getDocImp_dto() {
        if (tDocumento != null) {
            return tDocumento.getImp_dto();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getImp_dto();
        }

        return 0.0;
    }

    /**
     * Adds the discount amount of every line. Example: lines with 1.50 and 2.25 give 3.75. A part
     * or no source gives 0.0, because neither loop runs.
     */
    public double getDocLineasDto() {

        Iterator<TLineaDocumento> iterLineas;
        double dto_lineas = 0.0;

        if (tDocumento != null) {
            iterLineas = this.getDocLineas().iterator();
            while (iterLineas.hasNext()) {
                TLineaDocumento tLineaDocumento = iterLineas.next();
                dto_lineas += tLineaDocumento.getImp_dto();
            }
        } else if (tOrdenReparacion != null) {
            Iterator<TLineaOrdenTrabajo> iterLineasOrd = this.getOrdLineas().iterator();
            while (iterLineasOrd.hasNext()) {
                TLineaOrdenTrabajo tLineaDocumento = iterLineasOrd.next();
                dto_lineas += tLineaDocumento.getImp_dto();
            }
        }

        return dto_lineas;
    }

    /**
     * Document-only getter. It throws NullPointerException for any other source.
     */
    public double getDocImp_tasas() {
        return tDocumento.getImp_tasas();
    }

    public double getDocBase() {
        if (tDocumento != null) {
            return tDocumento.getBase();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getBase();
        }
        return 0.0;
    }

    /**
     * For a repair order, the subtotal is its base, so DOCUMENTO_SUBTOTAL and DOCUMENTO_BASE print
     * the same value for orders.
     */
    public double getDocSubtotal() {
        if (tDocumento != null) {
            return tDocumento.getSubtotal();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getBase();
        }
        return 0.0;
    }

    /**
     * A part's total is its cost, so DOCUMENTO_TOTAL prints the manufacturing cost for parts.
     */
    public double getDocTotal() {
        if (tDocumento != null) {
            return tDocumento.getTotal();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getTotal();
        }
        if (tParteFabricacion != null) {
            return tParteFabricacion.getCoste();
        }
        return 0.0;
    }

    /**
     * Adds the materials sales of every work order in the repair order; a part gives its materials
     * cost. It is 0.0 for documents. The next three methods do the same for labour, machinery and
     * other items.
     */
    public double getDocTotalMateriales() {
        double total = 0.0;

        if (tOrdenReparacion != null) {
            Iterator<TOrdenTrabajo> iter = tOrdenReparacion.getOrdenesTrabajo().iterator();
            while (iter.hasNext()) {
                TOrdenTrabajo tOrdenTrabajo = iter.next();
                total += tOrdenTrabajo.getVenta_materiales();
            }

        }
        if (tParteFabricacion != null) {
            // Assigning rather than adding is enough here, because the setters never leave a
            // repair order and a part set at the same time.
            total = tParteFabricacion.getCoste_materiales();
        }
        return total;
    }

    public double getDocTotalManoObra() {
        double total = 0.0;
        if (tOrdenReparacion != null) {
            Iterator<TOrdenTrabajo> iter = tOrdenReparacion.getOrdenesTrabajo().iterator();
            while (iter.hasNext()) {
                TOrdenTrabajo tOrdenTrabajo = iter.next();
                total += tOrdenTrabajo.getVenta_mano_obra();
            }

        }
        if (tParteFabricacion != null) {
            total = tParteFabricacion.getCoste_mano_obra();
        }
        return total;
    }

    public double getDocTotalMaquinaria() {
        double total = 0.0;
        if (tOrdenReparacion != null) {
            Iterator<TOrdenTrabajo> iter = tOrdenReparacion.getOrdenesTrabajo().iterator();
            while (iter.hasNext()) {
                TOrdenTrabajo tOrdenTrabajo = iter.next();
                total += tOrdenTrabajo.getVenta_maquinaria();
            }

        }
        if (tParteFabricacion != null) {
            total = tParteFabricacion.getCoste_maquinaria();
        }
        return total;
    }

    public double getDocTotalOtrosItems() {
        double total = 0.0;
        if (tOrdenReparacion != null) {
            Iterator<TOrdenTrabajo> iter = tOrdenReparacion.getOrdenesTrabajo().iterator();
            while (iter.hasNext()) {
                TOrdenTrabajo tOrdenTrabajo = iter.next();
                total += tOrdenTrabajo.getVenta_otros_items();
            }

        }
        if (tParteFabricacion != null) {
            total = tParteFabricacion.getCoste_otros_items();
        }
        return total;
    }

    public double getDocKilometros() {

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getKilometros();
        }

        return 0.0;
    }

    public String getDocCombustible() {

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getCombustible();
        }

        return "";
    }

    public double getDocAnticipo() {

        if (tDocumento != null) {
            return tDocumento.getAnticipo();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getAnticipo();
        }

        return 0.0;
    }

    /**
     * Document-only getter, like the shipping, package and invoice-signature getters below. Each
     * dereferences tDocumento without a check.
     */
    public TConceptoCartera getDocConceptoCarteraAnticipo() {
        return tDocumento.getConceptoCarteraAnticipo();
    }

    /**
     * Returns an empty list, not null, for any source other than a document, so VAT breakdown
     * loops simply print nothing.
     */
    public ArrayList<HashMap<String, Double>> getDocDesgloseIvas() {

        if (tDocumento != null) {
            return tDocumento.getDesgloseIvas();
        }
        return new ArrayList<HashMap<String, Double>>();
    }

    public Date getDocFecha_vigencia() {
        if (tDocumento != null) {
            return tDocumento.getFecha_vigencia();
        }
        return ERPMobile.FECHA_BLANCO;
    }

    /**
     * Returns the delivery date for documents and repair orders; a part falls back to
     * FECHA_BLANCO.
     */
    public Date getDocFecha_entrega() {
        if (tDocumento != null) {
            return tDocumento.getFecha_entrega();
        }
        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getFecha_entrega();
        }
        return ERPMobile.FECHA_BLANCO;
    }

    /**
     * Only valid while a document is set.
     */
    public int getDocEstado() {
        return tDocumento.getEstado();
    }

    /**
     * Returns null for a part or no source.
     */
    public TSubcuenta getSubcuenta() {
        if (tDocumento != null) {
            return tDocumento.getSubcuenta();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getSubcuenta();
        }

        return null;
    }

    /**
     * The envio getters read shipping data from the document alone and need a document set.
     */
    public String getEnvio_direccion() {
        return tDocumento.getEnvio_direccion();
    }

    public String getEnvio_poblacion() {
        return tDocumento.getEnvio_poblacion();
    }

    public String getEnvio_provincia() {
        return tDocumento.getEnvio_provincia();
    }

    public String getEnvio_cpostal() {
        return tDocumento.getEnvio_cpostal();
    }

    public String getEnvio_pais() {
        return tDocumento.getEnvio_pais();
    }

    public String getEnvio_telefono1() {
        return tDocumento.getEnvio_telefono1();
    }

    public String getEnvio_telefono2() {
        return tDocumento.getEnvio_telefono2();
    }

    public String getEnvio_email() {
        return tDocumento.getEnvio_email();
    }

    public String getEnvio_obra() {
        return tDocumento.getEnvio_obra();
    }

    public int getBultos() {
        return tDocumento.getBultos();
    }

    /**
     * Signature image bytes. Returns null for a part or no source, so callers must check before
     * decoding.
     */
    public byte[] getFirma() {
        if (tDocumento != null) {
            return tDocumento.getFirma();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getFirma();
        }

        return null;
    }

    public Date getFecha_firma() {

        if (tDocumento != null) {
            return tDocumento.getFecha_firma();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getFecha_firma();
        }
        return ERPMobile.FECHA_BLANCO;
    }

    /**
     * Returns -1, meaning no signing contact, when the source is a part or nothing.
     */
    public int getContacto_firma() {

        if (tDocumento != null) {
            return tDocumento.getContacto_firma();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getContacto_firma();
        }
        return -1;
    }

    public String getId_terminal() {

        if (tDocumento != null) {
            return tDocumento.getId_terminal();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getId_terminal();
        }
        return "";
    }

    /**
     * Invoice signature data exists only on documents. This getter and the three after it need a
     * document set.
     */
    public byte[] getFirma_fac() {
        return tDocumento.getFirma_fac();
    }

    public Date getFecha_firma_fac() {
        return tDocumento.getFecha_firma_fac();
    }

    public int getContacto_firma_fac() {
        return tDocumento.getContacto_firma_fac();
    }

    public String getId_terminal_fac() {
        return tDocumento.getId_terminal_fac();
    }

    /**
     * Returns 0 when there is no document or repair order.
     */
    public int getTipo_firma() {

        if (tDocumento != null) {
            return tDocumento.getTipo_firma();
        }

        if (tOrdenReparacion != null) {
            return tOrdenReparacion.getTipo_firma();
        }
        return 0;

    }

    /**
     * The -1 doubles as the no-contact marker that getValorCampo tests before calling the three
     * contact getters below. Those getters dereference tContacto without a check.
     */
    public int getContactoNumero() {
        if (this.tContacto != null) {
            return this.tContacto.getNumero_();
        }
        return -1;
    }

    public String getContactoNif() {
        return this.tContacto.getNif();
    }

    public String getContactoNombreAMostar() {
        return this.tContacto.getNombreContactoAMostrar();
    }

    public String getContactoNombre() {
        return this.tContacto.getNombre();
    }

    /**
     * The document line is checked first, so while tLineaDocAImprimir is non-null it wins over an
     * order line. Returns null when no line is selected.
     */
    public TArticulo getLinArticulo() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getArticulo();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getArticulo();
        }

        return null;
    }

    /**
     * Operator and machine item exist only on order lines; the result is null for document and
     * part lines.
     */
    public TVendedor getLinOperario() {
        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getVendedor();
        }

        return null;
    }

    public TItemMaquina getLinItemMaquina() {
        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getItemMaquina();
        }

        return null;
    }

    /**
     * Returns -1 when no line is selected; getLabelTipo maps that to an empty label.
     */
    public int getLinTipo_() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getTipo_();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getTipo_linea_();
        }

        return -1;
    }

    /**
     * For an order line, the number is that of the repair order, reached through the line's work
     * order.
     */
    public int getLinDocumento_() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getDocumento_();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getOrdenTrabajo().getOrdenReparacion().getDocumento_();
        }

        return -1;
    }

    public TSerie getLinSerie() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getSerie();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getOrdenTrabajo().getOrdenReparacion().getSerie();
        }
        return null;
    }

    public int getLinNum_linea_() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getNum_linea_();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getNum_linea_();
        }

        return -1;
    }

    public String getLinConcepto() {

        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getConcepto();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getConcepto();
        }
        return "";
    }

    public double getLinCantidad() {

        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getCantidad();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getCantidad();
        }
        return 0.0;
    }

    public double getLinPrecio() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getPrecio();
        }

        // Order lines are priced by their sale price per unit.
        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getVenta_ud();
        }

        return 0.0;
    }

    /**
     * Line total divided by the number of units. For box articles with a non-zero sale factor, the
     * quantity is boxes times factor: a total of 60 for 2.5 boxes of 12 gives 60 / 30 = 2.0.
     * Otherwise the quantity is used as is: 30 / 3 = 10.0. Because this is double division, a zero
     * quantity yields Infinity or NaN rather than an exception.
     */
    public double getLinPrecioTotalUd() {
        if (tLineaDocAImprimir != null) {
            double cant_aux = tLineaDocAImprimir.getCantidad();
            if (tLineaDocAImprimir.getArticulo().getMagnitud().isPorCajas()) {
                if (tLineaDocAImprimir.getArticulo().getFactorventa() != 0.0) {
                    cant_aux = tLineaDocAImprimir.getCantidad() * tLineaDocAImprimir.getArticulo().getFactorventa();
                }
            }
            return (tLineaDocAImprimir.getTotal() / cant_aux);
        }

        if (tLineaOrdenAImprimir != null) {
            double cant_aux = tLineaOrdenAImprimir.getCantidad();

            // Order lines get no box conversion; the sale total is divided by the quantity as it
            // stands.
            return (tLineaOrdenAImprimir.getVenta_total() / cant_aux);
        }

        return 0.0;
    }

    /**
     * Document and part lines only. Throws NullPointerException when the selected line is an order
     * line or when no line is selected.
     */
    public TIva getLinIva() {
        return tLineaDocAImprimir.getIva();
    }

    public double getLinPor_iva() {

        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getPor_iva();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getPor_iva();
        }

        return 0.0;
    }

    public double getLinImp_iva() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getImp_iva();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getImp_iva();
        }

        return 0.0;
    }

    public double getLinPor_rec() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getPor_rec();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getPor_rec();
        }
        return 0.0;
    }

    public double getLinImp_rec() {

        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getImp_rec();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getImp_rec();
        }

        return 0.0;
    }

    public double getLinPor_dto() {

        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getPor_dto();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getPor_dto();
        }
        return 0.0;
    }

    public double getLinImp_dto() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getImp_dto();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getImp_dto();
        }

        return 0.0;
    }

    public double getLinBase() {

        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getBase();
        }

        if (tLineaOrdenAImprimir != null) {
            // For order lines, the base is the sale total, so LINEA_BASE prints the same amount as
            // the order line's total sale.
            return tLineaOrdenAImprimir.getVenta_total();
        }
        return 0.0;
    }

    public double getLinTotal() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getTotal();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getTotal();
        }
        return 0.0;
    }

    public String getLinObservaciones() {

        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getObservaciones();
        }

        if (tLineaOrdenAImprimir != null) {
            return tLineaOrdenAImprimir.getObservaciones();
        }

        return "";
    }

    public String getLinTextoAmpliado() {
        if (tLineaDocAImprimir != null) {
            return tLineaDocAImprimir.getTexto_ampliado();
        }

        if (tLineaOrdenAImprimir != null) {
            // For order lines, the extended text is the line comment.
            return tLineaOrdenAImprimir.getComentario();
        }
        return "";
    }

    /**
     * The getMC* methods read tMovimientoCartera directly, so setMovimientoCartera must be called
     * first. Within getValorCampo, a missing movement only leaves the RECIBO_* fields empty.
     */
    public int getMCConcepto_() {
        return this.tMovimientoCartera.getConcepto_();
    }

    public String getMCDescripcion() {
        return this.tMovimientoCartera.getDescripcion();
    }

    public double getMCDebe() {
        return this.tMovimientoCartera.getDebe();
    }

    public double getMCHaber() {
        return this.tMovimientoCartera.getHaber();
    }

    public int getMCDocumento_() {
        return this.tMovimientoCartera.getDocumento_();
    }

    public int getMCSerie_() {
        return this.tMovimientoCartera.getSerie_();
    }

    /**
     * Requires setCobrador, as does getMCNombre_completo.
     */
    public String getMCNombre() {
        return this.tCobrador.getNombre();
    }

    public String getMCNombre_completo() {
        return this.tCobrador.getNombre_completo();
    }

    /**
     * Needs a repair order set. Returns the order's object, or null when the order has none. The
     * OBJ getters below share this precondition and return an empty string or FECHA_BLANCO when
     * the order has no object.
     */
    public TObjetoReparacion getObjetoReparacion() {
        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto();
        }
        return null;
    }

    public String getOBJId() {
        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getObjeto_();
        }
        return "";
    }

    public String getOBJModelo() {
        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getModelo();
        }
        return "";
    }

    public String getOBJNSerie() {
        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getNserie();
        }
        return "";
    }

    public Date getOBJFechaCompra() {

        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getFecha_compra();
        }
        return ERPMobile.FECHA_BLANCO;
    }

    public Date getOBJFechaGarantiaIni() {

        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getFecha_garantia_ini();
        }
        return ERPMobile.FECHA_BLANCO;
    }

    public Date getOBJFechaGarantiaFin() {
        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getFecha_garantia_fin();
        }
        return ERPMobile.FECHA_BLANCO;
    }

    public String getOBJTxtGarantia() {

        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getTexto_garantia();
        }
        return "";
    }

    public String getOBJAsegNombre() {

        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getAseg_nombre();
        }
        return "";
    }

    public String getOBJAsegAgente() {

        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getAseg_agente();
        }
        return "";
    }

    public String getOBJAsegTfn() {
        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getAseg_tfn();
        }
        return "";
    }

    public String getOBJAsegFax() {
        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getAseg_fax();
        }
        return "";
    }

    public String getOBJAsegMail() {

        if (this.tOrdenReparacion.getObjeto() != null) {
            return this.tOrdenReparacion.getObjeto().getAseg_email();
        }
        return "";
    }

    /**
     * Loads the work record by id from the database and returns its description. The id comes from
     * the current order line's work order, so an order line must be selected. The object check
     * only decides whether the lookup runs: an order without an object gives an empty string. The
     * read connection opened before the load is closed after it.
     */
    public String getTRJDescripcion() {
        String dato = "";
        if (this.tOrdenReparacion.getObjeto() != null) {
            ERPMobile.openDBRead();
            DSTrabajoReparacion dsTrabajoReparacion = new DSTrabajoReparacion();
            TTrabajoReparacion tTrabajo = dsTrabajoReparacion.loadTrabajoReparacion(this.tLineaOrdenAImprimir.getOrdenTrabajo().getTrabajo().getTrabajo_());
            dato = tTrabajo.getDescripcion();
            ERPMobile.closeDB();
        }

        return dato;
    }

    /**
     * Same lookup as getTRJDescripcion, returning the observations instead. Each call opens and
     * closes the database on its own.
     */
    public String getTRJObservaciones() {
        String dato = "";
        if (this.tOrdenReparacion.getObjeto() != null) {
            ERPMobile.openDBRead();
            DSTrabajoReparacion dsTrabajoReparacion = new DSTrabajoReparacion();
            TTrabajoReparacion tTrabajo = dsTrabajoReparacion.loadTrabajoReparacion(this.tLineaOrdenAImprimir.getOrdenTrabajo().getTrabajo().getTrabajo_());
            dato = tTrabajo.getObservaciones();
            ERPMobile.closeDB();
        }

        return dato;
    }

    /**
     * Number of printable lines: document lines, every order line across all work orders, or the
     * finished products of a part. This matches the indexes accepted by setLineaAImprimir.
     */
    public int getNumLineas() {

        if (tDocumento != null) {
            return tDocumento.getLineas().size();
        } else if (tOrdenReparacion != null) {
            return tOrdenReparacion.getTodasLineas().size();
        } else if (tParteFabricacion != null) {
            return tParteFabricacion.getLineasProductosTerminados().size();
        }
        return 0;
    }
}

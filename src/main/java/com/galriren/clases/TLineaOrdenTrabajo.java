/*
 * Models one line of a repair work order and moves it between three forms: a row read from a local
 * SQLite cursor, a TJSONObject, and in-memory fields that calcular turns into amounts. The line
 * type in tipo_linea_ decides which related object carries the line's identity: an article and
 * warehouse for type 1, a seller for type 2, and a machine item for types 3 and 4. The cursor
 * constructor, the JSON writer and the JSON reader all branch on that type in the same way. Data
 * sources resolve codes into full objects, and the JSON reader opens the database through
 * ERPMobile before its lookups. calcular reads the series and client of the owning order, so
 * OrdenTrabajo must be set before it runs.
 */
package com.galriren.clases;

import android.database.Cursor;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSItemMaquina;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSMagnitud;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSTrabajoReparacion;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;

import java.util.Date;

/**
 * Every field has no access modifier, so code in com.galriren.clases can change any of them
 * directly, bypassing the getters and setters below.
 */
public class TLineaOrdenTrabajo {
    /**
     * Owning order. Its key fields (tipo_, serie_ and documento_ through OrdenReparacion, trabajo_
     * through Trabajo) are written to JSON, and calcular reads its series tasas flag and the
     * client's exentoiva and conrecargo flags.
     */
    TOrdenTrabajo  OrdenTrabajo;
    /**
     * Selects the branch in every switch: 1 is an article with a warehouse, 2 is labour by a
     * seller, and 3 and 4 are machine items loaded with that same number. Any other value leaves
     * only the shared fields handled.
     */
    int               tipo_linea_;
    /**
     * Starts at -1 in the no-argument and order-based constructors, until a stored number is read
     * from the cursor or JSON or set. It is passed to loadArticuloDeLineaVenta so the article is
     * looked up for this specific line.
     */
    int                num_linea_;
    TArticulo          Articulo;
    TVendedor          Vendedor;
    TItemMaquina       ItemMaquina;
    String             concepto;
    TAlmacen           Almacen;
    /**
     * Read from the cursor for types 2 to 4, but for types 3 and 4 the JSON reader and writer use
     * ItemMaquina's Magnitud instead of this field.
     */
    int                magnitud_;
    double             cantidad;
    TIva               Iva;
    /**
     * Percentages are held as whole numbers: calcular divides por_iva, por_rec and por_dto by 100,
     * so 21 means 21 percent.
     */
    double             por_iva;
    double             imp_iva;
    double             por_rec;
    double             imp_rec;
    double             por_dto;
    /**
     * calcular computes a discount amount locally but writes imp_dto only in the non-billable
     * branch, where it zeroes it; otherwise imp_dto keeps whatever was loaded or set.
     */
    double             imp_dto;
    double             coste_ud;
    double             coste_total;
    double             venta_ud;
    /**
     * Before calcular this is quantity times unit price. After a billable calcular it is replaced
     * by base plus imp_iva, imp_rec and imp_tasas.
     */
    double             venta_total;
    double             imp_tasas;
    double             tasa_ud;
    double             base;
    /**
     * calcular zeroes it for non-billable lines and never assigns it otherwise, so a billable line
     * carries the value loaded from the cursor or JSON or set.
     */
    double             total;
    /**
     * FECHA_BLANCO is used in the constructors and as the fallback whenever a stored date fails to
     * parse, so it marks a date that was never given.
     */
    Date               fecha_consumo;
    Date               fecha_ini;
    Date               fecha_fin;
    String             comentario;
    String             observaciones;
    /**
     * Chooses the calcular branch. The no-argument constructor starts it false, while the
     * order-based constructor starts it true. It is stored in the cursor as "1" and in JSON as "S"
     * or "N".
     */
    boolean            facturable;


    /**
     * Builds an empty, non-billable line with fresh related objects, so no reference field is
     * null.
     */
    public TLineaOrdenTrabajo() {
        super();
        OrdenTrabajo      = new TOrdenTrabajo();
        tipo_linea_       = 0;
        num_linea_       = -1;
        Articulo          = new TArticulo();
        Vendedor          = new TVendedor();
        ItemMaquina       = new TItemMaquina();
        concepto          = "";
        Almacen           = new TAlmacen();
        magnitud_         = 0;
        cantidad          = 0;
        Iva               = new TIva();
        por_iva           = 0;
        imp_iva           = 0;
        por_rec           = 0;
        imp_rec           = 0;
        por_dto           = 0;
        imp_dto           = 0;
        coste_ud          = 0;
        coste_total       = 0;
        venta_ud          = 0;
        venta_total       = 0;
        imp_tasas         = 0;
        tasa_ud           = 0;
        base              = 0;
        total             = 0;
        fecha_consumo     = ERPMobile.FECHA_BLANCO;
        fecha_ini         = ERPMobile.FECHA_BLANCO;
        fecha_fin         = ERPMobile.FECHA_BLANCO;
        comentario      = "";
        observaciones   = "";
        facturable        = false;
    }


    /**
     * Copies field by field through the source's getters. The object fields (order, article,
     * seller, item, warehouse, Iva and the Date fields) end up as the same instances as the
     * source's, so a change made through either line shows in both. Numbers, flags and strings are
     * independent.
     */
    public TLineaOrdenTrabajo(TLineaOrdenTrabajo LineaOrdenTrabajo) {
        OrdenTrabajo      = LineaOrdenTrabajo.getOrdenTrabajo();
        tipo_linea_       = LineaOrdenTrabajo.getTipo_linea_();
        num_linea_        = LineaOrdenTrabajo.getNum_linea_();
        Articulo          = LineaOrdenTrabajo.getArticulo();
        Vendedor          = LineaOrdenTrabajo.getVendedor();
        ItemMaquina       = LineaOrdenTrabajo.getItemMaquina();
        concepto          = LineaOrdenTrabajo.getConcepto();
        Almacen           = LineaOrdenTrabajo.getAlmacen();
        magnitud_         = LineaOrdenTrabajo.getMagnitud_();
        cantidad          = LineaOrdenTrabajo.getCantidad();
        Iva               = LineaOrdenTrabajo.getIva();
        por_iva           = LineaOrdenTrabajo.getPor_iva();
        imp_iva           = LineaOrdenTrabajo.getImp_iva();
        por_rec           = LineaOrdenTrabajo.getPor_rec();
        imp_rec           = LineaOrdenTrabajo.getImp_rec();
        por_dto           = LineaOrdenTrabajo.getPor_dto();
        imp_dto           = LineaOrdenTrabajo.getImp_dto();
        coste_ud          = LineaOrdenTrabajo.getCoste_ud();
        coste_total       = LineaOrdenTrabajo.getCoste_total();
        venta_ud          = LineaOrdenTrabajo.getVenta_ud();
        venta_total       = LineaOrdenTrabajo.getVenta_total();
        imp_tasas         = LineaOrdenTrabajo.getImp_tasas();
        tasa_ud           = LineaOrdenTrabajo.getTasa_ud();
        base              = LineaOrdenTrabajo.getBase();
        total             = LineaOrdenTrabajo.getTotal();
        fecha_consumo     = LineaOrdenTrabajo.getFecha_consumo();
        fecha_ini         = LineaOrdenTrabajo.getFecha_ini();
        fecha_fin         = LineaOrdenTrabajo.getFecha_fin();
        comentario      = LineaOrdenTrabajo.getComentario();
        observaciones   = LineaOrdenTrabajo.getObservaciones();
        facturable        = LineaOrdenTrabajo.isFacturable();
    }


    /**
     * Builds a new line attached to mOrdenTrabajo with the given type, billable by default. The
     * order is kept by reference, so calcular sees later changes to its series or client.
     */
    public TLineaOrdenTrabajo(TOrdenTrabajo mOrdenTrabajo, int iTipoLinea) {
        super();
        try {
            OrdenTrabajo      = mOrdenTrabajo;
            tipo_linea_       = iTipoLinea;
            num_linea_        = -1;
            Articulo          = new TArticulo();
            Vendedor          = new TVendedor();
            ItemMaquina       = new TItemMaquina();
            concepto          = "";
            Almacen           = new TAlmacen();
            magnitud_         = 0;
            cantidad          = 0;
            Iva               = new TIva();
            por_iva           = 0;
            imp_iva           = 0;
            por_rec           = 0;
            imp_rec           = 0;
            por_dto           = 0;
            imp_dto           = 0;
            coste_ud          = 0;
            coste_total       = 0;
            venta_ud          = 0;
            venta_total       = 0;
            imp_tasas         = 0;
            tasa_ud           = 0;
            base              = 0;
            total             = 0;
            fecha_consumo     = ERPMobile.FECHA_BLANCO;
            fecha_ini         = ERPMobile.FECHA_BLANCO;
            fecha_fin         = ERPMobile.FECHA_BLANCO;
            comentario      = "";
            observaciones   = "";
            facturable        = true;
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en TLineaOrdenTrabajo::Constructor3", e);
        }
    }


    /**
     * Rebuilds a stored line from the current cursor row. Unlike the other constructors, this one
     * does not preset the related objects, so only those needed by the line type are created; a
     * type 2 line, for example, leaves Articulo, ItemMaquina and Almacen null. Any uncaught
     * failure is logged and leaves the remaining fields at their Java defaults.
     */
    public TLineaOrdenTrabajo(Cursor cursor) {
        super();
        try {
            // The order is a fresh placeholder that only gets its key values here. Its series and
            // client are whatever a new TOrdenTrabajo holds when calcular later runs.
            OrdenTrabajo = new TOrdenTrabajo();
            OrdenTrabajo.OrdenReparacion.tipo_                          = cursor.getInt(cursor.getColumnIndex("tipo_"));
            OrdenTrabajo.OrdenReparacion.Serie.serie_                   = cursor.getInt(cursor.getColumnIndex("serie_"));
            OrdenTrabajo.OrdenReparacion.documento_                     = cursor.getInt(cursor.getColumnIndex("documento_"));
            OrdenTrabajo.Trabajo.trabajo_                               = cursor.getInt(cursor.getColumnIndex("trabajo_"));
            this.tipo_linea_                                            = cursor.getInt(cursor.getColumnIndex("tipo_linea_"));
            this.num_linea_                                             = cursor.getInt(cursor.getColumnIndex("num_linea_"));

            DSArticulo    dsArticulo;
            DSVendedor    dsVendedor;
            DSItemMaquina dsMaquina;
            DSAlmacen     dsAlmacen;
            // The id_ column holds a different code per type: an article code for 1, a seller code
            // for 2, and a machine item id for 3 and 4.
            switch (tipo_linea_){
            case 1:     //Articulos
                dsArticulo  = new DSArticulo();
                String articulo_ = cursor.getString(cursor.getColumnIndex("id_"));

                // The article lookup is keyed by the order's tipo_, serie_, documento_ and the
                // line number, so those four values must be read from the row before this call.
                this.Articulo                   = dsArticulo.loadArticuloDeLineaVenta(articulo_,
                                                            this.OrdenTrabajo.OrdenReparacion.tipo_,
                                                            this.OrdenTrabajo.OrdenReparacion.Serie.serie_,
                                                            this.OrdenTrabajo.OrdenReparacion.documento_,
                                                            this.num_linea_);

                //Almacen
                dsAlmacen                       = new DSAlmacen();
                this.Almacen                    = dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_")));
                break;
            case 2:     //Mano de Obra
                dsVendedor = new DSVendedor();
                this.Vendedor = dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("id_")));
                // When the loaded seller has an empty code, the raw id_ from the row is put back,
                // so the code is not lost on the next JSON export.
                if(this.Vendedor.getVendedor_().isEmpty()) this.Vendedor.setVendedor_(cursor.getString(cursor.getColumnIndex("id_")));
                this.magnitud_  = cursor.getInt(cursor.getColumnIndex("magnitud_"));
                try {
                    // Any exception while parsing fecha_ini or fecha_fin falls back to
                    // FECHA_BLANCO instead of abandoning the rest of the row.
                    this.fecha_ini = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_ini")));
                } catch (Exception e) {
                    this.fecha_ini = ERPMobile.FECHA_BLANCO;
                }
                try {
                    this.fecha_fin = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fin")));
                } catch (Exception e) {
                    this.fecha_fin = ERPMobile.FECHA_BLANCO;
                }
                break;
            case 3:
                dsMaquina                       = new DSItemMaquina();
                // The line type is passed through as the second argument, so types 3 and 4 use the
                // same data source with their own number.
                this.ItemMaquina                = dsMaquina.loadItemMaquina(cursor.getString(cursor.getColumnIndex("id_")), 3);
                this.magnitud_                  = cursor.getInt(cursor.getColumnIndex("magnitud_"));
                try {
                    this.fecha_ini = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_ini")));
                } catch (Exception e) {
                    this.fecha_ini = ERPMobile.FECHA_BLANCO;
                }
                try {
                    this.fecha_fin = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fin")));
                } catch (Exception e) {
                    this.fecha_fin = ERPMobile.FECHA_BLANCO;
                }
                break;
            case 4:
                DSItemMaquina dsItem     = new DSItemMaquina();
                this.ItemMaquina                = dsItem.loadItemMaquina(cursor.getString(cursor.getColumnIndex("id_")), 4);
                this.magnitud_                  = cursor.getInt(cursor.getColumnIndex("magnitud_"));
                try {
                    this.fecha_ini = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_ini")));
                } catch (Exception e) {
                    this.fecha_ini = ERPMobile.FECHA_BLANCO;
                }
                try {
                    this.fecha_fin = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fin")));
                } catch (Exception e) {
                    this.fecha_fin = ERPMobile.FECHA_BLANCO;
                }
                break;
            }
            // These columns are shared and are read for every line type, after the type-specific
            // objects have been resolved.
            this.concepto           = cursor.getString(cursor.getColumnIndex("concepto"));

            this.comentario    = cursor.getString(cursor.getColumnIndex("comentario"));
            this.observaciones      = cursor.getString(cursor.getColumnIndex("observaciones"));

            this.cantidad            = cursor.getDouble(cursor.getColumnIndex("cantidad"));

            // A failing Iva lookup falls back to an empty TIva rather than abandoning the row, so
            // the percentages below are still read.
            try {
                DSIva dsIva             = new DSIva();
                this.Iva                = dsIva.loadIva(cursor.getInt(cursor.getColumnIndex("iva_")));
            } catch (Exception e) {
                this.Iva                = new TIva();
            }
            // Stored percentages and amounts are taken as saved and nothing here recalculates
            // them. Call calcular if quantity or prices change.
            this.por_iva            = cursor.getDouble(cursor.getColumnIndex("por_iva"));
            this.imp_iva            = cursor.getDouble(cursor.getColumnIndex("imp_iva"));
            this.por_rec            = cursor.getDouble(cursor.getColumnIndex("por_rec"));
            this.imp_rec            = cursor.getDouble(cursor.getColumnIndex("imp_rec"));
            this.por_dto            = cursor.getDouble(cursor.getColumnIndex("por_dto"));
            this.imp_dto            = cursor.getDouble(cursor.getColumnIndex("imp_dto"));

            this.coste_ud           = cursor.getDouble(cursor.getColumnIndex("coste_ud"));
            this.coste_total        = cursor.getDouble(cursor.getColumnIndex("coste_total"));
            this.venta_ud           = cursor.getDouble(cursor.getColumnIndex("venta_ud"));
            this.venta_total        = cursor.getDouble(cursor.getColumnIndex("venta_total"));
            this.imp_tasas          = cursor.getDouble(cursor.getColumnIndex("imp_tasas"));
            this.tasa_ud            = cursor.getDouble(cursor.getColumnIndex("tasa_ud"));
            this.base                     = cursor.getDouble(cursor.getColumnIndex("base"));
            this.total              = cursor.getDouble(cursor.getColumnIndex("total"));
            try {
                // fecha_consumo is parsed with SQLiteSimpleDateFormat, unlike fecha_ini and
                // fecha_fin, which use SQLiteDateFormat. Each format must match the way its column
                // was written.
                this.fecha_consumo = ERPMobile.SQLiteSimpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_consumo")));
            } catch (Exception e) {
                this.fecha_consumo = ERPMobile.FECHA_BLANCO;
            }
            try {
                // Only the string "1" marks a billable row; any other value, or a failure while
                // reading the column, gives false.
                this.facturable                = cursor.getString(cursor.getColumnIndex("facturable")).equals("1");
            } catch (Exception e) {
                this.facturable                = false;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajoReparacion::Fomcursor", e);
        }
    }


    /**
     * Writes the order's key fields first, then the keys for the line type, then the shared
     * amounts and texts. Errors are rethrown as a plain Exception that carries only the message,
     * without the original exception attached.
     */
    public TJSONObject lineaOrdenTrabajoToJSONObject() throws Exception {
        TJSONObject JSONLineaOrdenTrabajo = new TJSONObject();
        try {
            JSONLineaOrdenTrabajo.addPairs("tipo_",        this.OrdenTrabajo.OrdenReparacion.tipo_);
            JSONLineaOrdenTrabajo.addPairs("serie_",       this.OrdenTrabajo.OrdenReparacion.Serie.serie_);
            JSONLineaOrdenTrabajo.addPairs("documento_",   this.OrdenTrabajo.OrdenReparacion.documento_);
            JSONLineaOrdenTrabajo.addPairs("trabajo_",     this.OrdenTrabajo.Trabajo.trabajo_);
            JSONLineaOrdenTrabajo.addPairs("tipo_linea_",  this.tipo_linea_);
            JSONLineaOrdenTrabajo.addPairs("num_linea_",   this.num_linea_);

            switch (this.tipo_linea_) {
            case 1:
                JSONLineaOrdenTrabajo.addPairs("id_",        this.Articulo.articulo_);
                JSONLineaOrdenTrabajo.addPairs("almacen_",   this.Almacen.almacen_);
                JSONLineaOrdenTrabajo.addPairs("iva_",       this.Iva.iva_);

                // The selected breakdown is nested as its own object only when one is set; the
                // reader rebuilds it from the same key.
                if (this.Articulo.DesgloseSeleccionado != null) {
                    TJSONObject JSONDesglose = new TJSONObject();
                    JSONDesglose = this.Articulo.DesgloseSeleccionado.desgloseToJSONObject();
                    JSONLineaOrdenTrabajo.addPairs("desglose_seleccionado",   JSONDesglose);
                }
                break;
            case 2:
                JSONLineaOrdenTrabajo.addPairs("id_",         this.Vendedor.vendedor_);
                JSONLineaOrdenTrabajo.addPairs("magnitud_",   this.magnitud_);
                // Type 1 writes iva_ as the raw numeric field, while types 2 to 4 write it as a
                // string. The reader handles both by parsing the value's text with
                // Double.parseDouble.
                JSONLineaOrdenTrabajo.addPairs("iva_",        String.valueOf(this.Iva.getIva_()));
                // Start and end times use timeNoSecsFormat, which is the same format the reader
                // parses them with, so the two must change together.
                JSONLineaOrdenTrabajo.addPairs("fecha_ini",   ERPMobile.timeNoSecsFormat.format(this.fecha_ini));
                JSONLineaOrdenTrabajo.addPairs("fecha_fin",   ERPMobile.timeNoSecsFormat.format(this.fecha_fin));
                break;
            case 3:
                JSONLineaOrdenTrabajo.addPairs("id_",         this.ItemMaquina.id_);
                // For machine item lines the magnitude code comes from ItemMaquina's Magnitud
                // rather than from magnitud_, which mirrors where the reader stores it.
                JSONLineaOrdenTrabajo.addPairs("magnitud_",   this.ItemMaquina.getMagnitud().getMagnitud_());
                JSONLineaOrdenTrabajo.addPairs("iva_",        String.valueOf(this.Iva.getIva_()));
                JSONLineaOrdenTrabajo.addPairs("fecha_ini",   ERPMobile.timeNoSecsFormat.format(this.fecha_ini));
                JSONLineaOrdenTrabajo.addPairs("fecha_fin",   ERPMobile.timeNoSecsFormat.format(this.fecha_fin));
                break;
            case 4:
                JSONLineaOrdenTrabajo.addPairs("id_",         this.ItemMaquina.id_);
                JSONLineaOrdenTrabajo.addPairs("magnitud_",   this.ItemMaquina.getMagnitud().getMagnitud_());
                JSONLineaOrdenTrabajo.addPairs("iva_",        String.valueOf(this.Iva.getIva_()));
                JSONLineaOrdenTrabajo.addPairs("fecha_ini",   ERPMobile.timeNoSecsFormat.format(this.fecha_ini));
                JSONLineaOrdenTrabajo.addPairs("fecha_fin",   ERPMobile.timeNoSecsFormat.format(this.fecha_fin));
                break;
            }
            JSONLineaOrdenTrabajo.addPairs("concepto",          this.concepto);
            JSONLineaOrdenTrabajo.addPairs("cantidad",          this.cantidad);
            JSONLineaOrdenTrabajo.addPairs("por_iva",           this.por_iva);
            JSONLineaOrdenTrabajo.addPairs("imp_iva",           this.imp_iva);
            JSONLineaOrdenTrabajo.addPairs("por_rec",           this.por_rec);
            JSONLineaOrdenTrabajo.addPairs("imp_rec",           this.imp_rec);
            JSONLineaOrdenTrabajo.addPairs("por_dto",           this.por_dto);
            JSONLineaOrdenTrabajo.addPairs("imp_dto",           this.imp_dto);
            JSONLineaOrdenTrabajo.addPairs("coste_ud",          this.coste_ud);
            JSONLineaOrdenTrabajo.addPairs("coste_total",       this.coste_total);
            JSONLineaOrdenTrabajo.addPairs("venta_ud",          this.venta_ud);
            JSONLineaOrdenTrabajo.addPairs("venta_total",       this.venta_total);
            JSONLineaOrdenTrabajo.addPairs("imp_tasas",         this.imp_tasas);
            JSONLineaOrdenTrabajo.addPairs("tasa_ud",           this.tasa_ud);
            JSONLineaOrdenTrabajo.addPairs("base",              this.base);
            JSONLineaOrdenTrabajo.addPairs("total",             this.total);
            JSONLineaOrdenTrabajo.addPairs("comentario",      this.comentario);
            JSONLineaOrdenTrabajo.addPairs("observaciones",   this.observaciones);
            // fecha_consumo uses dateFormat, a different format from the start and end times. A
            // FECHA_BLANCO date is written like any other date.
            JSONLineaOrdenTrabajo.addPairs("fecha_consumo",     ERPMobile.dateFormat.format(this.fecha_consumo));
            // Written as "S" or "N", the letters the reader tests for, whereas the cursor form
            // uses "1".
            JSONLineaOrdenTrabajo.addPairs("facturable",        (this.facturable?"S":"N"));

            return JSONLineaOrdenTrabajo;
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Fills this line from JSON, updating only the keys that are present; absent keys keep their
     * current values, so a partial object updates an existing line. Numeric keys are read as text
     * and cast to int after Double.parseDouble, so "3" and "3.0" both give 3, and "2.9" gives 2.
     * It writes into OrdenTrabajo.OrdenReparacion and Trabajo, so OrdenTrabajo must be non-null
     * before the call.
     */
    public void lineaOrdenTrabajoFromJSONObject(TJSONObject LineaOrdenTrabajo) throws Exception {
        try {
            if(LineaOrdenTrabajo.has("tipo_"))          OrdenTrabajo.OrdenReparacion.tipo_                          = (int)Double.parseDouble(LineaOrdenTrabajo.get("tipo_").value.toString());
            if(LineaOrdenTrabajo.has("serie_")) {
                ERPMobile.openDBRead();
                DSSerie dsSerie                                    = new DSSerie();
                // The series and the job are replaced by full objects loaded from the local
                // database rather than just their keys, so calcular later sees the series' tasas
                // flag.
                OrdenTrabajo.OrdenReparacion.Serie                 = dsSerie.loadSerie((int)Double.parseDouble(LineaOrdenTrabajo.get("serie_").value.toString()));
            }
            if(LineaOrdenTrabajo.has("documento_"))     OrdenTrabajo.OrdenReparacion.documento_ = (int)Double.parseDouble(LineaOrdenTrabajo.get("documento_").value.toString());
            if(LineaOrdenTrabajo.has("trabajo_")) {
                ERPMobile.openDBRead();
                DSTrabajoReparacion dsTrabajoReparacion         = new DSTrabajoReparacion();
                OrdenTrabajo.Trabajo                            = dsTrabajoReparacion.loadTrabajoReparacion((int)Double.parseDouble(LineaOrdenTrabajo.get("trabajo_").value.toString()));
            }
            if(LineaOrdenTrabajo.has("tipo_linea_"))    this.tipo_linea_    = (int)Double.parseDouble(LineaOrdenTrabajo.get("tipo_linea_").value.toString());
            if(LineaOrdenTrabajo.has("num_linea_"))     this.num_linea_     = (int)Double.parseDouble(LineaOrdenTrabajo.get("num_linea_").value.toString());

            DSArticulo            dsArticulo;
            DSVendedor            dsVendedor;
            DSMagnitud            dsMagnitud;
            DSIva                 dsIva;
            TArticulo             ArticuloReparacion;
            switch (this.tipo_linea_) {
            case 1:
                if(LineaOrdenTrabajo.has("id_"))                {
                    // Opened for writing because an article that is missing locally may be
                    // inserted below.
                    ERPMobile.openDBWrite();
                    dsArticulo          = new DSArticulo();
                    String articulo_             = LineaOrdenTrabajo.get("id_").value.toString();
                    if (!dsArticulo.existeArticulo(articulo_)) {
                        // The import preference, which is true when unset, chooses between
                        // fetching the article's data from the ERP and inserting an empty article.
                        // The empty article takes this object's current concepto, which at this
                        // point is the value held before the JSON concepto key is read further
                        // down.
                        if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_importacion_cargararticulos), true))
                            //Se crea el articulo en la BD con los datos del ERP
                            dsArticulo.getArticuloFromERP(articulo_);
                        else
                            //Se crea el articulo sin datos
                            dsArticulo.crearArticuloVacio(articulo_, concepto);
                    }
                    // Only the code is stored on the current Articulo object; the article's other
                    // data is reloaded only when a breakdown is present.
                    this.Articulo.articulo_         = articulo_;
                }
                if(LineaOrdenTrabajo.has("desglose_seleccionado"))                {
                    ERPMobile.openDBRead();
                    TDesglose Desglose   = new TDesglose();
                    dsArticulo                  = new DSArticulo();
                    String articulo_             = LineaOrdenTrabajo.get("id_").value.toString();
                    // With a breakdown present, Articulo is replaced by the article loaded from
                    // the database, and the breakdown parsed from the nested object is attached to
                    // it. This reads id_ again, so it relies on id_ being sent together with the
                    // breakdown.
                    Articulo                    = dsArticulo.loadArticulo(articulo_, false);
                    //Se crea el desglose
                    TJSONObject JSONDesglose = LineaOrdenTrabajo.getJSONObject("desglose_seleccionado");
                    Desglose.desgloseFromJSONObject(JSONDesglose);
                    this.Articulo.DesgloseSeleccionado = Desglose;
                }
                // Only the warehouse code is set on the current Almacen object; the warehouse is
                // not loaded.
                if(LineaOrdenTrabajo.has("almacen_"))       this.Almacen.almacen_                                       = LineaOrdenTrabajo.get("almacen_").value.toString();
                if(LineaOrdenTrabajo.has("iva_")) {
                    ERPMobile.openDBRead();
                    dsIva                                                       = new DSIva();
                    this.Iva                                                    = dsIva.loadIva((int)Double.parseDouble(LineaOrdenTrabajo.get("iva_").value.toString()));
                }
                break;
            case 2:
                if(LineaOrdenTrabajo.has("id_")) {
                    ERPMobile.openDBRead();
                    dsVendedor      = new DSVendedor();
                    // As in the cursor constructor, an empty loaded seller code is replaced by the
                    // raw id_, so the line keeps its code.
                    this.Vendedor                               = dsVendedor.loadVendedor(LineaOrdenTrabajo.get("id_").value.toString());
                    if (this.Vendedor.getVendedor_().isEmpty())
                        this.Vendedor.setVendedor_(LineaOrdenTrabajo.get("id_").value.toString());
                }
                if(LineaOrdenTrabajo.has("magnitud_"))  this.magnitud_                              = (int)Double.parseDouble(LineaOrdenTrabajo.get("magnitud_").value.toString());
                if(LineaOrdenTrabajo.has("fecha_ini"))  this.fecha_ini                              = ERPMobile.timeNoSecsFormat.parse(LineaOrdenTrabajo.get("fecha_ini").value.toString());
                if(LineaOrdenTrabajo.has("fecha_fin"))  this.fecha_fin                              = ERPMobile.timeNoSecsFormat.parse(LineaOrdenTrabajo.get("fecha_fin").value.toString());
                // Unlike the other keys, iva_ is tested with get(...) != null. When it is absent,
                // the rate falls back to the Iva of the article "^REP". When it is present, the
                // code is first written onto the current Iva object and then that object is
                // replaced by the loaded one.
                if(LineaOrdenTrabajo.get("iva_")!=null) {
                    this.Iva.iva_   = (int)Double.parseDouble(LineaOrdenTrabajo.getString("iva_"));
                    dsIva           = new DSIva();
                    this.Iva        = dsIva.loadIva(this.Iva.getIva_());
                } else {
                    ArticuloReparacion      = new TArticulo("^REP");
                    this.Iva                = ArticuloReparacion.getIva();
                }
                break;
            case 3:
                // For machine lines id_ is read without a has check, unlike every other key in
                // this method.
                this.ItemMaquina.id_                               = LineaOrdenTrabajo.get("id_").value.toString();
                if(LineaOrdenTrabajo.has("magnitud_")) {
                    ERPMobile.openDBRead();
                    dsMagnitud                                     = new DSMagnitud();
                    // The magnitude is loaded into ItemMaquina.Magnitud, which is what the writer
                    // reads for types 3 and 4, and magnitud_ is left untouched.
                    this.ItemMaquina.Magnitud                      = dsMagnitud.loadMagnitud(LineaOrdenTrabajo.get("magnitud_").value.toString());
                }
                if(LineaOrdenTrabajo.has("fecha_ini"))  this.fecha_ini                                  = ERPMobile.timeNoSecsFormat.parse(LineaOrdenTrabajo.get("fecha_ini").value.toString());
                if(LineaOrdenTrabajo.has("fecha_fin"))  this.fecha_fin                                  = ERPMobile.timeNoSecsFormat.parse(LineaOrdenTrabajo.get("fecha_fin").value.toString());
                if(LineaOrdenTrabajo.get("iva_")!=null) {
                    this.Iva.iva_   = (int)Double.parseDouble(LineaOrdenTrabajo.getString("iva_"));
                    dsIva                                               = new DSIva();
                    this.Iva                                            = dsIva.loadIva(this.Iva.getIva_());
                } else {
                    ArticuloReparacion      = new TArticulo("^REP");
                    this.Iva                = ArticuloReparacion.getIva();
                }
                break;
            case 4:
                this.ItemMaquina.id_                               = LineaOrdenTrabajo.get("id_").value.toString();
                if(LineaOrdenTrabajo.has("magnitud_")) {
                    ERPMobile.openDBRead();
                    dsMagnitud                                     = new DSMagnitud();
                    this.ItemMaquina.Magnitud                      = dsMagnitud.loadMagnitud(LineaOrdenTrabajo.get("magnitud_").value.toString());
                }
                if(LineaOrdenTrabajo.has("fecha_ini"))  this.fecha_ini                                  = ERPMobile.timeNoSecsFormat.parse(LineaOrdenTrabajo.get("fecha_ini").value.toString());
                if(LineaOrdenTrabajo.has("fecha_fin"))  this.fecha_fin                                  = ERPMobile.timeNoSecsFormat.parse(LineaOrdenTrabajo.get("fecha_fin").value.toString());
                if(LineaOrdenTrabajo.get("iva_")!=null) {
                    this.Iva.iva_   = (int)Double.parseDouble(LineaOrdenTrabajo.getString("iva_"));
                    dsIva                                       = new DSIva();
                    this.Iva                                    = dsIva.loadIva(this.Iva.getIva_());
                } else {
                    ArticuloReparacion      = new TArticulo("^REP");
                    this.Iva                = ArticuloReparacion.getIva();
                }
                break;
            }

            // Shared keys are applied after the type switch and only overwrite fields the switch
            // never sets. Call calcular afterwards if the derived amounts must reflect a new
            // quantity or new prices.
            if(LineaOrdenTrabajo.has("concepto"))       this.concepto           = LineaOrdenTrabajo.get("concepto").value.toString();
            if(LineaOrdenTrabajo.has("cantidad"))       this.cantidad           = Double.parseDouble(LineaOrdenTrabajo.get("cantidad").value.toString());
            if(LineaOrdenTrabajo.has("por_iva"))        this.por_iva            = Double.parseDouble(LineaOrdenTrabajo.get("por_iva").value.toString());
            if(LineaOrdenTrabajo.has("imp_iva"))        this.imp_iva            = Double.parseDouble(LineaOrdenTrabajo.get("imp_iva").value.toString());
            if(LineaOrdenTrabajo.has("por_rec"))        this.por_rec            = Double.parseDouble(LineaOrdenTrabajo.get("por_rec").value.toString());
            if(LineaOrdenTrabajo.has("imp_rec"))        this.imp_rec            = Double.parseDouble(LineaOrdenTrabajo.get("imp_rec").value.toString());
            if(LineaOrdenTrabajo.has("por_dto"))        this.por_dto            = Double.parseDouble(LineaOrdenTrabajo.get("por_dto").value.toString());
            if(LineaOrdenTrabajo.has("imp_dto"))        this.imp_dto            = Double.parseDouble(LineaOrdenTrabajo.get("imp_dto").value.toString());
            if(LineaOrdenTrabajo.has("coste_ud"))       this.coste_ud           = Double.parseDouble(LineaOrdenTrabajo.get("coste_ud").value.toString());
            if(LineaOrdenTrabajo.has("coste_total"))    this.coste_total        = Double.parseDouble(LineaOrdenTrabajo.get("coste_total").value.toString());
            if(LineaOrdenTrabajo.has("venta_ud"))       this.venta_ud           = Double.parseDouble(LineaOrdenTrabajo.get("venta_ud").value.toString());
            if(LineaOrdenTrabajo.has("venta_total"))    this.venta_total        = Double.parseDouble(LineaOrdenTrabajo.get("venta_total").value.toString());
            if(LineaOrdenTrabajo.has("imp_tasas"))      this.imp_tasas          = Double.parseDouble(LineaOrdenTrabajo.get("imp_tasas").value.toString());
            if(LineaOrdenTrabajo.has("tasa_ud"))        this.tasa_ud            = Double.parseDouble(LineaOrdenTrabajo.get("tasa_ud").value.toString());
            if(LineaOrdenTrabajo.has("base"))           this.base               = Double.parseDouble(LineaOrdenTrabajo.get("base").value.toString());
            if(LineaOrdenTrabajo.has("total"))          this.total              = Double.parseDouble(LineaOrdenTrabajo.get("total").value.toString());
            if(LineaOrdenTrabajo.has("comentario"))   this.comentario     = LineaOrdenTrabajo.get("comentario").value.toString();
            if(LineaOrdenTrabajo.has("observaciones")) this.observaciones   = LineaOrdenTrabajo.get("observaciones").value.toString();
            // Parsed with dateFormat, the same format the writer uses for this key.
            if(LineaOrdenTrabajo.has("fecha_consumo"))  this.fecha_consumo      = ERPMobile.dateFormat.parse(LineaOrdenTrabajo.get("fecha_consumo").value.toString());
            // Only "S" (case and spaces ignored) means billable; "N" or any other value sets it
            // false, so a new line (billable by default) keeps the box the user unticked.
            if(LineaOrdenTrabajo.has("facturable"))     this.facturable = LineaOrdenTrabajo.get("facturable").value.toString().toUpperCase().trim().equals("S");
        } catch (Exception e) {
            // Any failure, including a bad number or date, is rethrown as a new Exception that
            // carries only the message. Fields assigned before the failure keep their new values,
            // so the line can be left partly updated.
            throw new Exception(e.getMessage());
        }
    }


    /**
     * Recomputes the line's amounts from quantity, unit cost, unit price and percentages. Take a
     * billable line with cantidad 2, venta_ud 50, por_dto 10 and a series without tasas:
     * venta_total is 100, the discount is 10, base is 90 and imp_tasas is 0. With por_iva 21,
     * imp_iva is 18.9, and with por_rec 5.2, imp_rec is 4.68 before the client checks.
     * Non-billable lines keep only the cost and zero the sale amounts. Errors are logged, not
     * thrown.
     */
    public void calcular() {
        try {
            if (this.facturable) {
                this.coste_total = this.cantidad * this.coste_ud;
                this.venta_total = this.cantidad * this.venta_ud;
                double dSubTotal = this.venta_total;
                double dDtoTotal = dSubTotal * (this.por_dto / 100);
                base = dSubTotal - dDtoTotal;
                // The series is reached through the owning order. A series with tasas charges
                // cantidad times tasa_ud, for example 2 × 0.5 = 1, and that amount is added to
                // base before both rates are applied.
                TSerie Serie = this.getOrdenTrabajo().getOrdenReparacion().getSerie();
                if (Serie.tasas) {
                    imp_tasas = ERPMobile.Redondear(this.cantidad * this.tasa_ud, 6);
                } else {
                    imp_tasas = 0;
                }
                // Both rates apply to base plus imp_tasas: with base 90, imp_tasas 1 and por_iva
                // 21, imp_iva is 91 × 0.21 = 19.11.
                double imp_iva_aux = ERPMobile.Redondear((base + imp_tasas) * (this.por_iva / 100), 6);
                this.imp_iva = imp_iva_aux;
                double rec_iva_aux = ERPMobile.Redondear((base + imp_tasas) * (this.por_rec / 100), 6);
                this.imp_rec = rec_iva_aux;
                // The client checks run after the amounts are computed and override them. An
                // exentoiva client also zeroes the stored percentages, so a later calcular on this
                // line computes with 0 even after the client changes.
                if (this.OrdenTrabajo.OrdenReparacion.Cliente.exentoiva) {
                    this.por_iva = 0;
                    this.imp_iva = 0;
                    this.por_rec = 0;
                    this.imp_rec = 0;
                }
                // A client without conrecargo loses only the rec values. With base 90, no tasas
                // and por_iva 21, the line keeps imp_iva 18.9 and gets imp_rec 0.
                if (!this.OrdenTrabajo.OrdenReparacion.Cliente.conrecargo) {
                    this.por_rec = 0;
                    this.imp_rec = 0;
                }
                // venta_total is overwritten from the net amount to the gross amount; in the
                // example above it becomes 90 + 18.9 + 0 + 0 = 108.9. base keeps the net value,
                // and total is not assigned here.
                this.venta_total = base + imp_iva + imp_rec + imp_tasas;
            }
            else
            {
                this.imp_iva = 0;
                this.imp_rec = 0;
                this.imp_dto = 0;
                // Cost is still computed for non-billable lines, for example 2 × 30 = 60. Every
                // sale figure is zeroed, including tasa_ud, so fees stay at 0 after the line is
                // made billable again until tasa_ud is set anew.
                this.coste_total = this.cantidad * this.coste_ud;
                this.venta_total = 0;
                this.imp_tasas = 0;
                this.tasa_ud = 0;
                this.base = 0;
                this.total = 0;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en TLineaOrdenTrabajo::calcular", e);
        }
    }


    public TOrdenTrabajo getOrdenTrabajo() {
        return OrdenTrabajo;
    }

    /**
     * Replacing the order changes which series and client calcular reads; it does not update
     * amounts that were already computed.
     */
    public void setOrdenTrabajo(TOrdenTrabajo ordenTrabajo) {
        this.OrdenTrabajo = ordenTrabajo;
    }

    public int getTipo_linea_() {
        return tipo_linea_;
    }

    public void setTipo_linea_(int tipo_linea_) {
        this.tipo_linea_ = tipo_linea_;
    }

    public int getNum_linea_() {
        return num_linea_;
    }

    public void setNum_linea_(int num_linea_) {
        this.num_linea_ = num_linea_;
    }

    public TArticulo getArticulo() {
        return Articulo;
    }

    /**
     * Stored as given. The JSON writer for type 1 reads articulo_ and DesgloseSeleccionado from
     * this object.
     */
    public void setArticulo(TArticulo articulo) {
        this.Articulo = articulo;
    }

    public TVendedor getVendedor() {
        return Vendedor;
    }

    public void setVendedor(TVendedor vendedor) {
        this.Vendedor = vendedor;
    }

    public TItemMaquina getItemMaquina() {
        return ItemMaquina;
    }

    public void setItemMaquina(TItemMaquina itemMaquina) {
        this.ItemMaquina = itemMaquina;
    }

    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }

    public TAlmacen getAlmacen() {
        return Almacen;
    }

    public void setAlmacen(TAlmacen almacen) {
        this.Almacen = almacen;
    }

    public int getMagnitud_() {
        return magnitud_;
    }

    public void setMagnitud_(int magnitud_) {
        this.magnitud_ = magnitud_;
    }

    public double getCantidad() {
        return cantidad;
    }

    /**
     * Amounts are not refreshed automatically; call calcular after changing the quantity.
     */
    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public TIva getIva() {
        return Iva;
    }

    /**
     * The JSON writer reads iva_ from this object in all four type branches, so it must be
     * non-null before exporting such a line.
     */
    public void setIva(TIva iva) {
        this.Iva = iva;
    }

    public double getPor_iva() {
        return por_iva;
    }

    /**
     * calcular divides this by 100 and resets it to 0 for an exentoiva client.
     */
    public void setPor_iva(double por_iva) {
        this.por_iva = por_iva;
    }

    public double getImp_iva() {
        return imp_iva;
    }

    public void setImp_iva(double imp_iva) {
        this.imp_iva = imp_iva;
    }

    public double getPor_rec() {
        return por_rec;
    }

    public void setPor_rec(double por_rec) {
        this.por_rec = por_rec;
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

    public double getCoste_ud() {
        return coste_ud;
    }

    public void setCoste_ud(double coste_ud) {
        this.coste_ud = coste_ud;
    }

    public double getCoste_total() {
        return coste_total;
    }

    /**
     * Every calcular call overwrites this with cantidad × coste_ud, in both branches.
     */
    public void setCoste_total(double coste_total) {
        this.coste_total = coste_total;
    }

    public double getVenta_ud() {
        return venta_ud;
    }

    public void setVenta_ud(double venta_ud) {
        this.venta_ud = venta_ud;
    }

    public double getVenta_total() {
        return venta_total;
    }

    /**
     * After a billable calcular this holds the gross amount, and a value set here is overwritten
     * by the next calcular.
     */
    public void setVenta_total(double venta_total) {
        this.venta_total = venta_total;
    }

    public double getImp_tasas() {
        return imp_tasas;
    }

    public void setImp_tasas(double imp_tasas) {
        this.imp_tasas = imp_tasas;
    }

    public double getTasa_ud() {
        return tasa_ud;
    }

    /**
     * calcular uses it only when the order's series has tasas, and a non-billable calcular resets
     * it to 0.
     */
    public void setTasa_ud(double tasa_ud) {
        this.tasa_ud = tasa_ud;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public double getTotal() {
        return total;
    }

    /**
     * calcular never assigns total for billable lines, so the value set here is the one the JSON
     * writer exports.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public Date getFecha_consumo() {
        return fecha_consumo;
    }

    public void setFecha_consumo(Date fecha_consumo) {
        this.fecha_consumo = fecha_consumo;
    }

    public Date getFecha_ini() {
        return fecha_ini;
    }

    /**
     * Exported only for line types 2 to 4, and formatted with timeNoSecsFormat.
     */
    public void setFecha_ini(Date fecha_ini) {
        this.fecha_ini = fecha_ini;
    }

    public Date getFecha_fin() {
        return fecha_fin;
    }

    public void setFecha_fin(Date fecha_fin) {
        this.fecha_fin = fecha_fin;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public boolean isFacturable() {
        return facturable;
    }

    /**
     * Takes effect on the next calcular. Switching back to billable does not restore tasa_ud,
     * which the non-billable branch zeroed.
     */
    public void setFacturable(boolean facturable) {
        this.facturable = facturable;
    }
}

/*
 * Keeps repair orders in step between the local SQLite database and a remote server. Each order is
 * a row of the documento table keyed by tipo_, serie_ and documento_, and its work orders, work
 * lines, advance payments (movimientocartera) and property rows (val_prop_lin_sal) are stored
 * under the same key. Whole-order updates delete the order and save it again, sometimes after
 * moving tipo_ between 24, 73 and 74 and renaming the order's files folder under
 * ERPMobile.pathFilesDocs to match. Each remote call runs a private Callable on a new
 * single-thread executor and waits at most 60 seconds, and the result is then merged into the
 * shared ERPMobile.database. The list loaders join customer, sub-account, route, state and object
 * tables into string maps for display, and repair states are cached in rep_estado.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TEstadoReparacion;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.clases.TSerie;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSOrdenReparacion {
    /**
     * Taken from ERPMobile.database once, in the constructor. Every direct query and write in this
     * class uses it, and it is also handed to DSMovimientoCartera, so advance payments are written
     * through the same connection.
     */
    private SQLiteDatabase database;

    /**
     * Copies the static reference at construction time. If ERPMobile.database is later set to
     * another object, this instance keeps using the one it captured.
     */
    public DSOrdenReparacion() {
        database = ERPMobile.database;

    }

    /**
     * Projection map for full order reads. When a SQLiteQueryBuilder has a projection map and
     * query() gets a null projection, it selects every value in the map. loadOrdenReparacion
     * therefore gets exactly these columns for the TOrdenReparacion cursor constructor, and the
     * existence checks get them too.
     */
    private HashMap<String, String> hashmapOrdenReparacion() {
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        mColumnMap.put("tipo_", "tipo_");
        mColumnMap.put("serie_", "serie_");
        mColumnMap.put("documento_", "documento_");
        mColumnMap.put("objeto_", "objeto_");
        mColumnMap.put("cliente_", "cliente_");
        mColumnMap.put("subcuenta_", "subcuenta_");
        mColumnMap.put("vendedor_", "vendedor_");
        mColumnMap.put("formapago_", "formapago_");
        mColumnMap.put("almacen_", "almacen_");
        mColumnMap.put("fecha", "fecha");
        mColumnMap.put("fecha_vigencia", "fecha_vigencia");
        mColumnMap.put("fecha_entrega", "fecha_entrega");
        mColumnMap.put("referencia", "referencia");
        mColumnMap.put("observaciones", "observaciones");
        mColumnMap.put("imp_iva", "imp_iva");
        mColumnMap.put("imp_rec", "imp_rec");
        mColumnMap.put("por_dto", "por_dto");
        mColumnMap.put("imp_dto", "imp_dto");
        mColumnMap.put("por_dto_mat", "por_dto_mat");
        mColumnMap.put("imp_dto_mat", "imp_dto_mat");
        mColumnMap.put("por_dto_mo", "por_dto_mo");
        mColumnMap.put("imp_dto_mo", "imp_dto_mo");
        mColumnMap.put("por_dto_maq", "por_dto_maq");
        mColumnMap.put("imp_dto_maq", "imp_dto_maq");
        mColumnMap.put("por_dto_item", "por_dto_item");
        mColumnMap.put("imp_dto_item", "imp_dto_item");
        mColumnMap.put("imp_tasas", "imp_tasas");
        mColumnMap.put("base", "base");
        mColumnMap.put("total", "total");
        mColumnMap.put("coste", "coste");
        mColumnMap.put("facturado", "facturado");
        mColumnMap.put("finalizado", "finalizado");
        mColumnMap.put("validado", "validado");
        mColumnMap.put("kilometros", "kilometros");
        mColumnMap.put("combustible", "combustible");
        mColumnMap.put("tipo_fac", "tipo_fac");
        mColumnMap.put("serie_fac", "serie_fac");
        mColumnMap.put("documento_fac", "documento_fac");
        mColumnMap.put("fecha_fac", "fecha_fac");
        mColumnMap.put("anticipo", "anticipo");
        mColumnMap.put("estado_rep", "estado_rep");
        mColumnMap.put("firma", "firma");
        mColumnMap.put("fecha_firma", "fecha_firma");
        mColumnMap.put("contacto_firma", "contacto_firma");
        mColumnMap.put("id_terminal", "id_terminal");
        mColumnMap.put("tipo_firma", "tipo_firma");
        mColumnMap.put("timeupdate", "timeupdate");
        mColumnMap.put("timeupdate_erp", "timeupdate_erp");

        return mColumnMap;
    }

    /**
     * Projection for the joined list queries. Keys are table-qualified and values add aliases, so
     * cursor columns come back under short names. For example, ord.estado_rep is read as "estado"
     * and cli.nombre as "nombre_fiscal". Both list loaders look columns up by these aliases
     * through getColumnIndex, so renaming an alias here means changing those lookups too.
     */
    private HashMap<String, String> hashmapOrdenReparacionLigero() {
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        mColumnMap.put("ord.tipo_", "ord.tipo_ as tipo_");
        mColumnMap.put("ord.serie_", "ord.serie_ as serie_");
        mColumnMap.put("ord.documento_", "ord.documento_ as documento_");
        mColumnMap.put("ord.objeto_", "ord.objeto_ as objeto_");
        mColumnMap.put("ord.almacen_", "ord.almacen_ as almacen_");
        mColumnMap.put("ord.cliente_", "ord.cliente_ as cliente_");
        mColumnMap.put("ord.subcuenta_", "ord.subcuenta_ as subcuenta_");
        mColumnMap.put("ord.fecha", "ord.fecha as fecha");
        mColumnMap.put("ord.fecha_vigencia", "ord.fecha_vigencia as fecha_vigencia");
        mColumnMap.put("ord.imp_iva", "ord.imp_iva as imp_iva");
        mColumnMap.put("ord.imp_dto", "ord.imp_dto as imp_dto");
        mColumnMap.put("ord.imp_tasas", "ord.imp_tasas as imp_tasas");
        mColumnMap.put("ord.base", "ord.base as base");
        mColumnMap.put("ord.total", "ord.total as total");
        mColumnMap.put("ord.finalizado", "ord.finalizado as finalizado");
        mColumnMap.put("ord.facturado", "ord.facturado as facturado");
        mColumnMap.put("ord.validado", "ord.validado as validado");
        // The alias is "estado", not "estado_rep". The loaders fill FIELD_REPARACION_ESTADO from
        // this name.
        mColumnMap.put("ord.estado_rep", "ord.estado_rep as estado");
        mColumnMap.put("cli.nombre", "cli.nombre as nombre_fiscal");
        mColumnMap.put("cli.nomcomercial", "cli.nomcomercial as nombre_comercial");
        // cli_modificado is selected, but neither list loader copies it into its output maps.
        mColumnMap.put("cli.modificado", "cli.modificado as cli_modificado");
        mColumnMap.put("scta.numero_", "scta.numero_ as scta_numero_");
        mColumnMap.put("scta.descripcion", "scta.descripcion as scta_descripcion");
        mColumnMap.put("rut.ruta_", "rut.ruta_ as rut_ruta");
        mColumnMap.put("rut.nombre", "rut.nombre as rut_nombre");
        mColumnMap.put("est.color", "est.color as est_color");
        mColumnMap.put("est.color_fuente", "est.color_fuente as est_color_fuente");
        mColumnMap.put("obj.modelo", "obj.modelo as obj_modelo");
        mColumnMap.put("ord.firma", "ord.firma as firma");
        mColumnMap.put("ord.tipo_firma", "ord.tipo_firma as tipo_firma");
        mColumnMap.put("ord.tipo_fac", "ord.tipo_fac as tipo_fac");
        mColumnMap.put("ord.serie_fac", "ord.serie_fac as serie_fac");
        mColumnMap.put("ord.documento_fac", "ord.documento_fac as documento_fac");
        mColumnMap.put("ord.timeupdate", "ord.timeupdate as timeupdate");
        mColumnMap.put("ord.timeupdate_erp", "ord.timeupdate_erp as timeupdate_erp");
        mColumnMap.put("ord.tiene_ficheros", "ord.tiene_ficheros as tiene_ficheros");
        return mColumnMap;
    }

    /**
     * Flattens an order into one ContentValues row for the documento table. Nested objects supply
     * their key fields: serie, object, customer, sub-account, salesperson, payment method,
     * warehouse, state and invoice series. Dates are written as text with
     * ERPMobile.SQLiteDateFormat, except fecha_entrega, which uses SQLiteSimpleDateFormat. The
     * whole body sits in one try. If a getter or a date format throws part-way, the values added
     * before that point are returned as they are.
     */
    private ContentValues OrdenReparacionToContent(TOrdenReparacion OrdenReparacion) {
        ContentValues mColumnMap = new ContentValues();
        try {
            mColumnMap.put("tipo_", OrdenReparacion.getTipo_());
            mColumnMap.put("serie_", OrdenReparacion.getSerie().getSerie_());
            mColumnMap.put("documento_", OrdenReparacion.getDocumento_());
            mColumnMap.put("objeto_", OrdenReparacion.getObjeto().getObjeto_());
            mColumnMap.put("cliente_", OrdenReparacion.getCliente().getCliente_());
            mColumnMap.put("subcuenta_", OrdenReparacion.getSubcuenta().getNumero_());
            mColumnMap.put("vendedor_", OrdenReparacion.getVendedor().getVendedor_());
            mColumnMap.put("formapago_", OrdenReparacion.getFormaPago().getFormapago_());
            mColumnMap.put("almacen_", OrdenReparacion.getAlmacen().getAlmacen_());
            mColumnMap.put("estado_rep", OrdenReparacion.getEstado().getEstado_());
            mColumnMap.put("fecha", ERPMobile.SQLiteDateFormat.format(OrdenReparacion.getFecha()));
            mColumnMap.put("fecha_vigencia", ERPMobile.SQLiteDateFormat.format(OrdenReparacion.getFecha_prevista()));
            // fecha_entrega uses the simple SQLite format while fecha and fecha_vigencia use the
            // full one. The list filter applies SQLite date() to fecha and fecha_vigencia.
            mColumnMap.put("fecha_entrega", ERPMobile.SQLiteSimpleDateFormat.format(OrdenReparacion.getFecha_entrega()));
            mColumnMap.put("referencia", OrdenReparacion.getReferencia());
            mColumnMap.put("observaciones", OrdenReparacion.getObservaciones());
            mColumnMap.put("kilometros", OrdenReparacion.getKilometros());
            mColumnMap.put("combustible", OrdenReparacion.getCombustible());
            mColumnMap.put("imp_iva", OrdenReparacion.getImp_iva());
            mColumnMap.put("imp_rec", OrdenReparacion.getImp_rec());
            mColumnMap.put("por_dto", OrdenReparacion.getPor_dto());
            mColumnMap.put("imp_dto", OrdenReparacion.getImp_dto());
            mColumnMap.put("por_dto_mat", OrdenReparacion.getPor_dto_mat());
            mColumnMap.put("imp_dto_mat", OrdenReparacion.getImp_dto_mat());
            mColumnMap.put("por_dto_mo", OrdenReparacion.getPor_dto_mo());
            mColumnMap.put("imp_dto_mo", OrdenReparacion.getImp_dto_mo());
            mColumnMap.put("por_dto_maq", OrdenReparacion.getPor_dto_maq());
            mColumnMap.put("imp_dto_maq", OrdenReparacion.getImp_dto_maq());
            mColumnMap.put("por_dto_item", OrdenReparacion.getPor_dto_item());
            mColumnMap.put("imp_dto_item", OrdenReparacion.getImp_dto_item());
            mColumnMap.put("imp_tasas", OrdenReparacion.getImp_tasas());
            mColumnMap.put("base", OrdenReparacion.getBase());
            mColumnMap.put("total", OrdenReparacion.getTotal());
            mColumnMap.put("coste", OrdenReparacion.getCoste());
            mColumnMap.put("facturado", OrdenReparacion.isFacturado());
            mColumnMap.put("finalizado", OrdenReparacion.isFinalizado());
            mColumnMap.put("validado", OrdenReparacion.isValidado());
            mColumnMap.put("tipo_fac", OrdenReparacion.getTipo_fac());
            mColumnMap.put("serie_fac", OrdenReparacion.getSerieFac().getSerie_());
            mColumnMap.put("documento_fac", OrdenReparacion.getDocumento_fac());
            //Añadir fecha de factura
            mColumnMap.put("fecha_fac", ERPMobile.SQLiteDateFormat.format(OrdenReparacion.getFecha_fac()));
            mColumnMap.put("anticipo", OrdenReparacion.getAnticipo());
            mColumnMap.put("firma", OrdenReparacion.getFirma());
            mColumnMap.put("fecha_firma", ERPMobile.SQLiteDateFormat.format(OrdenReparacion.getFecha_firma()));
            mColumnMap.put("contacto_firma", OrdenReparacion.getContacto_firma());
            mColumnMap.put("id_terminal", OrdenReparacion.getId_terminal());
            mColumnMap.put("tipo_firma", OrdenReparacion.getTipo_firma());
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());

            // timeupdate and timeupdate_erp are copied from the order object rather than taken
            // from the clock, so an order re-saved after an import keeps the times it arrived
            // with.
            mColumnMap.put("timeupdate", ERPMobile.SQLiteDateFormat.format(OrdenReparacion.getTimeupdate()));
            mColumnMap.put("timeupdate_erp", ERPMobile.SQLiteDateFormat.format(OrdenReparacion.getTimeupdate_erp()));
            mColumnMap.put("tiene_ficheros", OrdenReparacion.isTieneFicheros());
        } catch (Exception e) {

        }
        return mColumnMap;
    }

    /**
     * Inserts the order row, then its work orders and its advance payments. The children are saved
     * only after the insert has succeeded, because insertOrThrow jumps straight to the catch on
     * any constraint error, such as a duplicate key. Any failure shows a toast, logs the error and
     * returns false.
     */
    public boolean saveOrdenReparacion(TOrdenReparacion OrdenReparacion) {
        boolean guardado = true;
        try {
            // Contruir registro
            ContentValues nuevoRegistro = OrdenReparacionToContent(OrdenReparacion);

            // Insertar Registro
            database.insertOrThrow("documento", null, nuevoRegistro);

            DSOrdenTrabajo dsOrdenTrabajo = new DSOrdenTrabajo();
            // Work orders are saved under the order's current tipo_. A caller that changed tipo_
            // before saving, as updateOrdenReparacion and updateOrdenReparacionAMobile do, moves
            // the children to the new type this way.
            dsOrdenTrabajo.saveOrdenesTrabajo(OrdenReparacion.getTipo_(), OrdenReparacion.getOrdenesTrabajo());

            DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
            // Advance payments are linked by document number and written through this class's
            // database handle.
            dsMovimientoCartera.saveAnticipos(OrdenReparacion.getAnticipos(), OrdenReparacion.getDocumento_(), database);

        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error guardando orden de reparación: " + e.getMessage());
            Log.e("ERPMobile", "Error guardando orden de reparación", e);
            guardado = false;
        }
        return guardado;
    }

    /**
     * Replaces a stored order with the passed object by deleting it and saving it again. The
     * delete must run before setTipo_, because deleteOrdenReparacion builds its where clause from
     * the object's current tipo_. With bUpdateTipo true and tipo_ 24, the caller's object is
     * changed to 73 and its files folder is moved to the 73 path before the save. Example: order
     * 24/1/15 with bUpdateTipo true is stored afterwards as 73/1/15.
     */
    public boolean updateOrdenReparacion(TOrdenReparacion tOrdenReparacion, boolean bUpdateTipo) {
        boolean guardado = true;
        try {
            this.deleteOrdenReparacion(tOrdenReparacion);
            // Only type 24 is moved. Any other tipo_ is saved back under the same type even when
            // bUpdateTipo is true.
            if (bUpdateTipo && tOrdenReparacion.getTipo_() == 24) {
                tOrdenReparacion.setTipo_(73);
                try {
                    // Both paths come from StrUtils.carpetaFicherosDocumento, with only the type
                    // changed, so the folder follows the order's new key. Errors here are only
                    // logged, so the database save below still runs.
                    String sCarpetaOrigen = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(24, tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_());
                    String sCarpetaDestino = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(73, tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_());
                    File fFolderOrigen = new File(sCarpetaOrigen);
                    File fFolderDestino = new File(sCarpetaDestino);
                    // File.renameTo reports failure through its boolean result, not an exception.
                    // If the rename worked, the origin no longer exists and delete() does nothing.
                    // If it failed, delete() only removes the origin when it is an empty
                    // directory.
                    fFolderOrigen.renameTo(fFolderDestino);
                    fFolderOrigen.delete();
                } catch (Exception e) {
                    Log.e("ERPMobile", "DSOrdenReparación::updateOrdenReparacionAMobile::Renombrando carpeta", e);
                }
            }
            // The result of this method is the save's result. A false return from the delete above
            // is not checked.
            guardado = this.saveOrdenReparacion(tOrdenReparacion);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error actualizando orden de reparación: ", e);
            ERPMobile.mostrarToastDesdeThread("Error actualizando orden de reparación. Revisar LOG");
            guardado = false;
        }
        return guardado;
    }

    /**
     * Replaces the stored order and, for type 73, stores it again as type 74 under the same serie
     * and number. The folder is then moved from the 73 path to the 74 path. That folder step runs
     * whatever the tipo_ check found and whatever the save returned, and its errors are only
     * logged.
     */
    public boolean updateOrdenReparacionAMobile(TOrdenReparacion tOrdenReparacion) {
        boolean guardado = true;
        try {
            this.deleteOrdenReparacion(tOrdenReparacion);

            if (tOrdenReparacion.getTipo_() == 73) {
                tOrdenReparacion.setTipo_(74);
            }

            // The save happens before the folder rename, so the new row exists even if the rename
            // fails.
            guardado = this.saveOrdenReparacion(tOrdenReparacion);
            try {
                String sCarpetaOrigen = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(73, tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_());
                String sCarpetaDestino = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(74, tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_());
                File fFolderOrigen = new File(sCarpetaOrigen);
                File fFolderDestino = new File(sCarpetaDestino);
                fFolderOrigen.renameTo(fFolderDestino);
                fFolderOrigen.delete();
            } catch (Exception e) {
                Log.e("ERPMobile", "DSOrdenReparación::updateOrdenReparacionAMobile::Renombrando carpeta", e);
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error updateOrdenReparacionAMobile: ", e);
            guardado = false;
        }
        return guardado;
    }

    /**
     * Sets tipo_firma to 1 for the order's row when the object carries a signature. With a null
     * signature the ContentValues stays empty. SQLiteDatabase.update rejects empty values with an
     * IllegalArgumentException, so the method logs the error and returns false.
     */
    public boolean updateFirmaExportado(TOrdenReparacion tOrdenReparacion) {
        boolean guardado = true;
        try {
            ContentValues updateDocumento = new ContentValues();
            // The key parts are concatenated into the where clause as numbers. This matches the
            // rows written by saveOrdenReparacion under the object's current tipo_.
            String where = "tipo_ = " + tOrdenReparacion.getTipo_() + " and " +
                    "serie_ = " + tOrdenReparacion.getSerie().getSerie_() + " and " +
                    "documento_ = " + tOrdenReparacion.getDocumento_();

            if (tOrdenReparacion.getFirma() != null) {
                updateDocumento.put("tipo_firma", 1);
            }
            database.update("documento", updateDocumento, where, null);
        } catch (Exception e) {
            Log.e("ERPMobile", "DSOrdenReparacion::updateFirmaExportado", e);
            guardado = false;
        }
        return guardado;
    }

    /**
     * Records that an order was accepted by the server. The row and its children move from tipo_
     * to 24, timeupdate_erp and validado are updated, and the stored signature is cleared or
     * replaced according to tipo_ and tipo_firma. Every table update uses a where clause built
     * from the original tipo_, serie_ and documento_, so all of them still find their rows after
     * the documento row has been re-keyed. The files folder is moved last. Returns false only if
     * an exception escapes, and changes made before that point stay in the database.
     */
    public boolean updateOrdenExportada(int tipo_, int serie_, int documento_, int tipo_firma, int iNumAnticipos, Date dtTimeUpdate, String sRetorno) {
        boolean guardado = true;
        try {
            ContentValues updateOrden = new ContentValues();
            String whereOrden = "tipo_ = " + tipo_ + " and " +
                    "serie_ = " + serie_ + " and " +
                    "documento_ = " + documento_;
            updateOrden.put("tipo_", 24);
            // This is a reference comparison. The timestamp is left alone only when the caller
            // passes the ERPMobile.FECHA_BLANCO instance itself; an equal but separate Date is
            // written.
            if (dtTimeUpdate != ERPMobile.FECHA_BLANCO) {
                updateOrden.put("timeupdate_erp", ERPMobile.SQLiteDateFormat.format(dtTimeUpdate));
            }
            // sRetorno must not be null. The "VALIDADO" text is the marker that
            // ExportarOrdenReparacion puts in the second element of its result when the server
            // reports validation.
            if (sRetorno.contains("VALIDADO")) {
                updateOrden.put("validado", "1");
            }
            // Signature cases. When tipo_ is not 24 and tipo_firma is 0, or tipo_ is 24 and
            // tipo_firma is 2, firma is cleared and tipo_firma becomes 0. Any other non-zero
            // tipo_firma gets 1 and the image below. Example: tipo_ 74 with tipo_firma 1 takes the
            // third branch. Tipo_ 24 with tipo_firma 0 matches none of the branches, so both
            // signature columns stay as they are.
            if ((tipo_ != 24) && (tipo_firma == 0)) {
                //Actualizar la firma a 0 para indicar que ya esta exportada.
                updateOrden.put("tipo_firma", 0);
                updateOrden.putNull("firma");
            } else if ((tipo_ == 24) && (tipo_firma == 2)) {
                //Actualizar la firma a 0 para indicar que ya esta exportada.
                updateOrden.put("tipo_firma", 0);
                updateOrden.putNull("firma");
            } else if (tipo_firma != 0) {
                //Actualizar firma a exportada
                updateOrden.put("tipo_firma", 1);

                // The bytes stored in firma are the app's ic_firma drawable encoded as PNG.
                // Because the column stays non-null, FIELD_REPARACION_FIRMADA in
                // loadOrdenesReparacionLigero still reads "true". PNG is lossless, so the quality
                // argument of 100 has no effect.
                Bitmap bm_firma = BitmapFactory.decodeResource(ERPMobile.context.getResources(), R.drawable.ic_firma);
                ByteArrayOutputStream stFirma = new ByteArrayOutputStream();
                bm_firma.compress(Bitmap.CompressFormat.PNG, 100, stFirma);
                byte[] byteFirma = stFirma.toByteArray();

                updateOrden.put("firma", byteFirma);
            }
            // The documento row is re-keyed to 24 first. The child tables below are re-keyed with
            // the same old-key condition.
            database.update("documento", updateOrden, whereOrden, null);


            ContentValues updateTrabajo = new ContentValues();
            String whereTrabajo = "tipo_ = " + tipo_ + " and " +
                    "serie_ = " + serie_ + " and " +
                    "documento_ = " + documento_;
            // Work orders and their lines move to type 24 together with the header. This keeps
            // them matching the tipo_ = 24 deletes in borrarOrdenesReparacionERP.
            updateTrabajo.put("tipo_", 24);

            database.update("rep_orden_trabajo", updateTrabajo, whereTrabajo, null);


            ContentValues updateLineas = new ContentValues();
            String whereLineas = "tipo_ = " + tipo_ + " and " +
                    "serie_ = " + serie_ + " and " +
                    "documento_ = " + documento_;

            updateLineas.put("tipo_", 24);
            database.update("rep_linea_trabajo", updateLineas, whereLineas, null);

            // Advance payments are only touched when the caller reports at least one. Their key
            // column is tipo_doc, not tipo_.
            if (iNumAnticipos > 0) {
                //Actualizamos los movimientos de cartera que pertenezcan a esta orden
                ContentValues updateAnticiposDocumento = new ContentValues();
                String whereAnticipos = "tipo_doc = " + tipo_ + " and " +
                        "serie_ = " + serie_ + " and " +
                        "documento_ = " + documento_;

                // modificado is reset to 0 in the same update that moves tipo_doc to 24 and
                // rewrites the description.
                updateAnticiposDocumento.put("modificado", "0");
                // Builds the description text from a four-digit serie and a seven-digit number.
                // Example: serie_ 3 and documento_ 42 give "Anticipo Orden 0003/0000042".
                String sSerieDoc = String.format("%04d", serie_);
                String sNumeroDoc = String.format("%07d", documento_);

                if (documento_ != -1) {
                    sNumeroDoc = String.format("%07d", documento_);
                }
                String sNumDocumento = sSerieDoc + "/" + sNumeroDoc;

                updateAnticiposDocumento.put("tipo_doc", 24);
                updateAnticiposDocumento.put("descripcion", "Anticipo Orden " + sNumDocumento);
                database.update("movimientocartera", updateAnticiposDocumento, whereAnticipos, null);
            }

            ContentValues updateDesglosesDocumento = new ContentValues();
            String whereDesglosesDocumento = "tipo_ = " + tipo_ + " and " +
                    "serie_ = " + serie_ + " and " +
                    "documento_ = " + documento_;

            updateDesglosesDocumento.put("tipo_", 24);
            // Property rows (val_prop_lin_sal) move to type 24 as well, the last of the five
            // tables re-keyed.
            database.update("val_prop_lin_sal", updateDesglosesDocumento, whereDesglosesDocumento, null);


            try {

                // The folder moves from the old type's path to the type 24 path. A failure is only
                // logged and does not undo the database updates above.
                String sCarpetaOrigen = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(tipo_, serie_, documento_);
                String sCarpetaDestino = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(24, serie_, documento_);
                File fFolderOrigen = new File(sCarpetaOrigen);
                File fFolderDestino = new File(sCarpetaDestino);
                fFolderOrigen.renameTo(fFolderDestino);
                fFolderOrigen.delete();

            } catch (Exception e) {
                Log.e("ERPMobile", "DSOrdenReparación::updateExportado::Renombrando carpeta", e);
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "DSOrdenReparacion::updateOrdenExportada", e);
            guardado = false;
        }
        return guardado;
    }

    /**
     * Deletes an order in stages: each work order, then the work-order set, then the advance
     * payments, and finally the documento row. The && stops calling deleteOrdenTrabajo after the
     * first one that returns false. The set delete then needs every work order deleted, and the
     * header delete needs the advance payments deleted as well. The result is false only when an
     * exception is thrown. When a child delete returns false, the header row is kept but the
     * method still returns true.
     */
    public boolean deleteOrdenReparacion(TOrdenReparacion OrdenReparacion) {
        boolean bEliminada = true;
        boolean bOrdenesTrabajoEliminadas = true;
        try {
            DSOrdenTrabajo dsOrdenTrabajo = new DSOrdenTrabajo();
            // The order object must not be null and must have a work-order list. A null here, for
            // example from a failed loadOrdenReparacion in getOrdenSAFromERP, ends in the catch
            // with a toast and a false result.
            for (TOrdenTrabajo OrdenTrabajo : OrdenReparacion.getOrdenesTrabajo()) {
                bOrdenesTrabajoEliminadas = bOrdenesTrabajoEliminadas && dsOrdenTrabajo.deleteOrdenTrabajo(OrdenTrabajo);
            }
            if (bOrdenesTrabajoEliminadas) {
                dsOrdenTrabajo.deleteOrdenesTrabajo(OrdenReparacion);
            }
            DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
            // Advance payments are deleted whatever happened to the work orders, but the header
            // delete below still needs both results to be true.
            boolean bAnticiposEliminados = dsMovimientoCartera.deleteAnticiposOrdenReparacion(OrdenReparacion, database);
            if (bOrdenesTrabajoEliminadas && bAnticiposEliminados) {
                String where = "tipo_ = " + OrdenReparacion.getTipo_() + " and " +
                        "serie_ = " + OrdenReparacion.getSerie().getSerie_() + " and " +
                        "documento_ = " + OrdenReparacion.getDocumento_();
                String table = "documento";
                database.delete(table, where, null);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en DSOrdenReparación::deleteOrdenReparación", e);
            ERPMobile.mostrarToastDesdeThread("Error en DSOrdenReparación::deleteOrdenReparación. Revisar LOG");
            bEliminada = false;
        }
        return bEliminada;
    }

    /**
     * Reads one order by its key and attaches its work orders from DSOrdenTrabajo. Returns null
     * when no row matches or when anything throws; the error case also shows a toast. With a null
     * projection, the builder selects the columns of hashmapOrdenReparacion.
     */
    public TOrdenReparacion loadOrdenReparacion(int tipo_, int serie_, int documento_) {
        TOrdenReparacion OrdenReparacion = null;
        try {
            // Crear HashMap
            HashMap<String, String> mColumnMap = hashmapOrdenReparacion();
            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            String table = "documento";
            queryBuilder.setTables(table);
            String where = "tipo_ = " + tipo_ + " and " +
                    "serie_ = " + serie_ + " and " +
                    "documento_ = " + documento_;
            queryBuilder.appendWhere(where);
            // Establecer mapa de columnas
            queryBuilder.setProjectionMap(mColumnMap);
            // Ejecutar la consulta
            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, null);
            // The key is expected to be unique, so only the first row is used.
            if (cursor.moveToFirst()) {
                OrdenReparacion = new TOrdenReparacion(cursor);
                DSOrdenTrabajo dsOrdenTrabajo = new DSOrdenTrabajo();
                OrdenReparacion.setOrdenesTrabajo(dsOrdenTrabajo.loadOrdenesTrabajo(tipo_, serie_, documento_));
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en DSOrdenReparación::loadOrdenReparacion", e);
            ERPMobile.mostrarToastDesdeThread("Error en DSOrdenReparación::loadOrdenReparacion. Revisar LOG");
            OrdenReparacion = null;
        }
        return OrdenReparacion;
    }

    /**
     * Returns true when at least one order is waiting for export. That means any row of type 74 or
     * 73, or a type 24 row whose tipo_firma is 2 or 3. This is the same filter
     * loadOrdenesReparacionAExportarLigero uses. Only the first cursor row is checked. A query
     * error shows a toast and reads as "nothing pending".
     */
    public boolean hayOrdenesPorExportar() {
        boolean bPendientes = false;
        try {
            // Crear HashMap
            HashMap<String, String> mColumnMap = hashmapOrdenReparacion();
            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            String table = "documento";
            queryBuilder.setTables(table);
            String where = " (tipo_ = 74 or tipo_ = 73) ";
            where += " or (tipo_ = 24 and (tipo_firma = 2 or tipo_firma = 3))";
            queryBuilder.appendWhere(where);
            // Establecer mapa de columnas
            queryBuilder.setProjectionMap(mColumnMap);
            // Ejecutar la consulta
            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                bPendientes = true;
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en DSOrdenReparación::hayOrdenesPorExportar", e);
            ERPMobile.mostrarToastDesdeThread("Error en DSOrdenReparación::hayOrdenesPorExportar. Revisar LOG");
            bPendientes = false;
        }
        return bPendientes;
    }

    /**
     * Same check as hayOrdenesPorExportar without type 74. It covers type 73 rows and type 24 rows
     * with tipo_firma 2 or 3. Unlike the other check, an error here is only logged, with no toast,
     * and returns false.
     */
    public boolean hayOrdenesModificadasPorExportar() {
        boolean bPendientes = false;
        try {
            // Crear HashMap
            HashMap<String, String> mColumnMap = hashmapOrdenReparacion();
            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            String table = "documento";
            queryBuilder.setTables(table);
            String where = " (tipo_ = 73) ";
            where += " or (tipo_ = 24 and (tipo_firma = 2 or tipo_firma = 3))";
            queryBuilder.appendWhere(where);
            // Establecer mapa de columnas
            queryBuilder.setProjectionMap(mColumnMap);
            // Ejecutar la consulta
            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                bPendientes = true;
            }
            cursor.close();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en DSOrdenReparación::hayOrdenesModificadasPorExportar", e);
            bPendientes = false;
        }
        return bPendientes;
    }

    /**
     * Asks the server for order dates matching JSONDatos and parses each entry's "fecha" field
     * with ERPMobile.datetimeFormat. An entry that fails to parse is logged and skipped, so the
     * list can be shorter than the server array. A timeout, a server error or a null array returns
     * an empty list.
     */
    public ArrayList<Date> getFechasOrdenesReparacionFromERP(TJSONObject JSONDatos) {
        ArrayList<Date> arrayFechas = new ArrayList<Date>();

        FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetFechasOrdenesReparacionFromERP(JSONDatos));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        try {
            // Blocks the calling thread for up to 60 seconds. On a timeout the task is not
            // cancelled. shutdown() below lets it run to the end, but its result is discarded.
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            for (int i = 0; i < JSONArrayData.size(); i++) {
                try {
                    TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);

                    Date fecha = ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha"));
                    arrayFechas.add(fecha);

                } catch (Exception e) {
                    Log.e("ERPMobile", "Error cargando fechas de órdenes de reparación: ", e);
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error cargando fechas de órdenes de reparación: ", e);
            // Replaces any dates parsed before the failure, so a failed fetch always gives an
            // empty list and never a partial one.
            arrayFechas = new ArrayList<Date>();
        }
        es.shutdown();
        return arrayFechas;
    }

    /**
     * Imports orders from the server into the local tables and returns how many entries were
     * handled, or -1 if the fetch itself failed. An entry counts whenever it gets past parsing and
     * the branch below, even when it was skipped or its save returned false. Only entries that
     * throw are left out of the count. Example: three entries, one skipped as modified and one
     * with bad JSON, return 2.
     */
    public int getOrdenesReparacionFromERP(TJSONObject JSONDatos) {
        int ret = 0;
        FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetOrdenesReparacionFromERP(JSONDatos));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        try {
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            for (int i = 0; i < JSONArrayData.size(); i++) {
                try {
                    TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);

                    TOrdenReparacion OrdenReparacion = new TOrdenReparacion();
                    OrdenReparacion.OrdenReparacionFromJSONObject(JSONObjeto);

                    // An existing row with the same key is replaced in place with bUpdateTipo
                    // false, so its type stays as it is.
                    if (existeOrdenReparacion(OrdenReparacion.getTipo_(), OrdenReparacion.getSerie().getSerie_(), OrdenReparacion.getDocumento_())) {
                        this.updateOrdenReparacion(OrdenReparacion, false);
                    } else if (existeOrdenReparacion(73, OrdenReparacion.getSerie().getSerie_(), OrdenReparacion.getDocumento_())) {
                        Log.w("ERPMobile", "La orden de reparación está modificada, no se actualizará");
                    } else {
                        this.saveOrdenReparacion(OrdenReparacion);
                    }
                    ret++;
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error almacenando orden reparación", e);
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando orden reparación", e);
            ret = -1;
        }
        es.shutdown();
        return ret;
    }

    /**
     * Returns true when a documento row with this exact key exists. A three-column projection
     * keeps the query small. A query error shows a toast and returns false, so callers cannot tell
     * a failed check from an absent row.
     */
    public boolean existeOrdenReparacion(int tipo_, int serie_, int documento_) {
        boolean existe = false;
        // Crear HashMap
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        try {
            mColumnMap.put("tipo_", "tipo_");
            mColumnMap.put("serie_", "serie_");
            mColumnMap.put("documento_", "documento_");
            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            String table = "documento";
            queryBuilder.setTables(table);
            queryBuilder.appendWhere("tipo_ = " + tipo_ + " and " +
                    "serie_ = " + serie_ + " and " +
                    "documento_ = " + documento_);
            // Establecer mapa de columnas
            queryBuilder.setProjectionMap(mColumnMap);
            // Ejecutar la consulta
            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                existe = true;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ERPMobile", "DSOrdenReparacion::existeOrdenReparacion", e);
            ERPMobile.mostrarToastDesdeThread("Error cargando eOrdenReparacion: " + e.getMessage());
            existe = false;
        }
        return existe;
    }

    /**
     * Same as the full loader with no serie filter (-1) and no responsible filter ("").
     */
    public ArrayList<HashMap<String, String>> loadOrdenesReparacionLigero(
            int iCliente_, String sObjeto_, String sAlmacen_, String sEstado_, String sFecha_ini, String sFecha_fin) {

        return loadOrdenesReparacionLigero(iCliente_, sObjeto_, sAlmacen_, sEstado_, sFecha_ini, sFecha_fin, -1);
    }

    /**
     * Same as the full loader with no responsible filter (""). An iSerie_ of -1 means any serie.
     */
    public ArrayList<HashMap<String, String>> loadOrdenesReparacionLigero(
            int iCliente_, String sObjeto_, String sAlmacen_, String sEstado_, String sFecha_ini, String sFecha_fin, int iSerie_) {

        return loadOrdenesReparacionLigero(iCliente_, sObjeto_, sAlmacen_, sEstado_, sFecha_ini, sFecha_fin, iSerie_, "");
    }


    /**
     * Builds display rows for orders of type 74, 73 or 24, joined to customer, sub-account, route,
     * state and object data. An int filter of -1 and a string filter of "" each switch that filter
     * off. String filters pass through DatabaseUtils.sqlEscapeString before being appended. A null
     * string filter throws at equals(), and the method then returns null. It returns an empty list
     * when no rows match and null on any error, after a toast.
     */
    public ArrayList<HashMap<String, String>> loadOrdenesReparacionLigero(
            int iCliente_, String sObjeto_, String sAlmacen_, String sEstado_, String sFecha_ini, String sFecha_fin, int iSerie_, String sResponsable) {
        ArrayList<HashMap<String, String>> alOrdenesReparacion = new ArrayList<HashMap<String, String>>();
        ;
        try {
            // All joins are left joins, so an order missing its customer, route, state or object
            // row is still listed, with nulls in the joined columns.
            String table = "documento ord" +
                    " left join cliente cli on cli.cliente_ = ord.cliente_" +
                    " left join subcuenta scta on ord.subcuenta_ = scta.numero_ and ord.cliente_ = scta.cliente_" +
                    " left join ruta rut on cli.ruta_ = rut.ruta_" +
                    " left join rep_estado est on ord.estado_rep = est.estado_" +
                    " left join rep_objeto obj on obj.objeto_ = ord.objeto_";

            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            queryBuilder.setTables(table);
            // Filtro por tipo
            String where = " (tipo_ = 74 or tipo_ = 73 or tipo_ = 24) ";
            if (iCliente_ != -1) {
                where += " and " +
                        "cli.cliente_ = " + iCliente_;
            }
            if (!sObjeto_.equals("")) {
                where += " and " +
                        "ord.objeto_ = " + DatabaseUtils.sqlEscapeString(sObjeto_) + " ";
            }
            if (!sEstado_.equals("")) {
                where += " and " +
                        "estado_rep = " + DatabaseUtils.sqlEscapeString(sEstado_) + " ";
            }
            if (!sAlmacen_.equals("")) {
                where += " and " +
                        "almacen_ = " + DatabaseUtils.sqlEscapeString(sAlmacen_) + " ";
            }
            if (iSerie_ != -1) {
                where += " and " +
                        "serie_ = " + iSerie_;
            }
            if (!sResponsable.equals("")) {
                where += " and " +
                        "ord.vendedor_ = " + DatabaseUtils.sqlEscapeString(sResponsable) + " ";
            }

            //Ordenar y filtrar por fecha de vigencia cuando la preferencia esté marcada
            String keyOrdenFechaPrevista = ERPMobile.context.getString(R.string.key_ordenar_reparaciones_fecha_prevista);
            // This preference decides both the date column that is filtered and the sort order
            // below. It also decides the pattern used to parse sFecha_ini and sFecha_fin.
            boolean bOrdenFechaPrevista = ERPMobile.bdPrefs.getBoolean(keyOrdenFechaPrevista, false);

            // Filtro de fecha que puede ser por fecha de entrega prevista o fecha
            if(bOrdenFechaPrevista){
                // With the preference on, the bounds are parsed with dateFormatShort and compared
                // with date(fecha_vigencia). Without it, they are parsed with dateFormat and
                // compared with date(fecha). In both cases they are reformatted to
                // SQLiteSimpleDateFormat, and both bounds are inclusive. A bound that does not
                // match the pattern throws a ParseException, and the whole list comes back null.
                if (!sFecha_ini.equals("")) {
                    where += " and " +
                            "date(fecha_vigencia) >= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormatShort.parse(sFecha_ini)) + "'";
                }
                if (!sFecha_fin.equals("")) {
                    where += " and " +
                            "date(fecha_vigencia) <= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormatShort.parse(sFecha_fin)) + "'";
                }
            }else{
                if (!sFecha_ini.equals("")) {
                    where += " and " +
                            "date(fecha) >= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(sFecha_ini)) + "'";
                }
                if (!sFecha_fin.equals("")) {
                    where += " and " +
                            "date(fecha) <= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(sFecha_fin)) + "'";
                }
            }

            queryBuilder.appendWhere(where);
            // Establecer mapa de columnas
            HashMap<String, String> mColumnMap = hashmapOrdenReparacionLigero();
            queryBuilder.setProjectionMap(mColumnMap);
            // Ejecutar la consulta

            String orderBy = "ord.cliente_ ASC, ord.subcuenta_ ASC, ord.serie_ ASC, ord.documento_ ASC, ord.fecha ASC";
            // With the preference on, orders are sorted by fecha_vigencia first. Otherwise they
            // are grouped by customer and sub-account, then by serie and number.
            if (bOrdenFechaPrevista){
                orderBy = "ord.fecha_vigencia ASC, ord.cliente_ ASC, ord.subcuenta_ ASC, ord.serie_ ASC, ord.documento_ ASC";
            }

            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, orderBy);

            String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
            // The preference is stored as text and parsed with Integer.valueOf. A non-numeric
            // value throws and the list comes back null. A value of 2 puts the fiscal name first.
            // Any other value, including the default of 1, puts the commercial name first.
            int iTipoCliente = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));
            // On an empty cursor, moveToFirst() fails and isAfterLast() is already true, so the
            // loop does not run and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, String> itemOrdenReparacion = new HashMap<String, String>();
                String sTipo = StrUtils.toString(cursor.getString(cursor.getColumnIndex("tipo_")), "-1");
                String sSerie = StrUtils.toString(cursor.getString(cursor.getColumnIndex("serie_")), "-1");
                String sNumero = StrUtils.toString(cursor.getString(cursor.getColumnIndex("documento_")), "-1");
                itemOrdenReparacion.put("FIELD_REPARACION_TIPO", sTipo);
                itemOrdenReparacion.put("FIELD_REPARACION_SERIE", sSerie);
                itemOrdenReparacion.put("FIELD_REPARACION_DOCUMENTO", sNumero);
                // Builds a numeric id by padding the serie to four digits and the number to seven,
                // after the type. Example: type 24, serie 3 and number 42 give
                // "24"+"0003"+"0000042", which parses to 2400030000042. A non-numeric serie or
                // number throws in parseInt, outside the inner try, and the whole list comes back
                // null. Missing values default to "-1", which formats as "-001" and "-000001", and
                // the resulting text fails parseLong, so the catch below handles it.
                String idString = sTipo + String.format("%04d", Integer.parseInt(sSerie)) + String.format("%07d", Integer.parseInt(sNumero));
                try {
                    itemOrdenReparacion.put("id", String.valueOf(Long.parseLong(idString)));
                } catch (Exception e) {
                    Log.e("ERPMobile", "DSOrdenReparacion::loadOrdenesReparacionLigero::id", e);
                    itemOrdenReparacion.put("id", String.valueOf(((long) Math.random()) * 100000000L));
                }

                itemOrdenReparacion.put("FIELD_REPARACION_CLIENTE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("cliente_")), "-1"));
                switch (iTipoCliente) {
                    case 1:
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_comercial")), ""));
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE_SEC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_fiscal")), ""));
                        break;
                    case 2:
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_fiscal")), ""));
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE_SEC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_comercial")), ""));
                        break;
                    default:
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_comercial")), ""));
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE_SEC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_fiscal")), ""));
                        break;
                }

                // The route is shown as code and name joined with "/" when a name exists, and as
                // the code alone otherwise.
                String sRutaMostrar = cursor.getString(cursor.getColumnIndex("rut_ruta"));
                String sRutaNombre = cursor.getString(cursor.getColumnIndex("rut_nombre"));
                if (sRutaNombre != null && !sRutaNombre.isEmpty()) {
                    sRutaMostrar += "/" + sRutaNombre;
                }
                itemOrdenReparacion.put("FIELD_REPARACION_CLI_RUTA", StrUtils.toString(sRutaMostrar, ""));

                // FIELD_REPARACION_SUBCUENTA holds just the number.
                // FIELD_REPARACION_SUBCUENTA_NOMBRE adds "-" and the description when one exists,
                // so number 2 with description Taller becomes "2-Taller".
                String sSubcuentaMostrar = StrUtils.toString(cursor.getString(cursor.getColumnIndex("scta_numero_")), "");
                itemOrdenReparacion.put("FIELD_REPARACION_SUBCUENTA", StrUtils.toString(sSubcuentaMostrar, ""));
                String sSubcuentaDesc = StrUtils.toString(cursor.getString(cursor.getColumnIndex("scta_descripcion")), "");
                if ((sSubcuentaDesc != null) && (!sSubcuentaDesc.isEmpty())) {
                    if ((sSubcuentaDesc != null) && (!sSubcuentaDesc.isEmpty())) {
                        sSubcuentaMostrar = sSubcuentaMostrar + "-" + sSubcuentaDesc;
                    }
                }
                itemOrdenReparacion.put("FIELD_REPARACION_SUBCUENTA_NOMBRE", StrUtils.toString(sSubcuentaMostrar, ""));
                itemOrdenReparacion.put("FIELD_REPARACION_OBJETO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("objeto_")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_MODELO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("obj_modelo")), ""));

                // Dates are stored as SQLiteDateFormat text and shown in ERPMobile.dateFormat.
                // FECHA_BLANCO is passed as the fallback for both the parse and the format.
                Date dFecha = StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha")), ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
                String sFecha = StrUtils.dateToString(dFecha, ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
                itemOrdenReparacion.put("FIELD_REPARACION_FECHA", sFecha);

                // The planned date is shown as date and time without seconds, while the order date
                // is shown as a date only.
                Date dFechaPrevista = StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha_vigencia")), ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
                String sFechaPrevista = StrUtils.dateToString(dFechaPrevista, ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO);
                itemOrdenReparacion.put("FIELD_REPARACION_FECHA_PREVISTA", sFechaPrevista);

                itemOrdenReparacion.put("FIELD_REPARACION_BASE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("base")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_IVA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("imp_iva")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_DTO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("imp_dto")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_TASAS", StrUtils.toString(cursor.getString(cursor.getColumnIndex("imp_tasas")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_TOTAL", StrUtils.toString(cursor.getString(cursor.getColumnIndex("total")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_ESTADO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("estado")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_FINALIZADA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("finalizado")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_FACTURADA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("facturado")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_VALIDADA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("validado")), ""));
                // A colour missing from the state join defaults to "-1".
                itemOrdenReparacion.put("FIELD_REPARACION_COLOR", StrUtils.toString(cursor.getString(cursor.getColumnIndex("est_color")), "-1"));
                itemOrdenReparacion.put("FIELD_REPARACION_COLOR_FUENTE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("est_color_fuente")), "-1"));
                itemOrdenReparacion.put("FIELD_REPARACION_TIPO_FAC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("tipo_fac")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_SERIE_FAC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("serie_fac")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_DOCUMENTO_FAC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("documento_fac")), ""));

                // "true" or "false" depending on whether the firma blob is non-null.
                // updateOrdenExportada keeps this "true" for exported signatures by storing the
                // icon bytes.
                itemOrdenReparacion.put("FIELD_REPARACION_FIRMADA", String.valueOf(cursor.getBlob(cursor.getColumnIndex("firma")) != null));
                String tipo_firma = cursor.getString(cursor.getColumnIndex("tipo_firma"));

                // A null tipo_firma is shown as "0", the same value updateOrdenExportada writes
                // once a signature has been handled.
                if(tipo_firma != null)
                    itemOrdenReparacion.put("FIELD_REPARACION_TIPO_FIRMA",  tipo_firma);
                else
                    itemOrdenReparacion.put("FIELD_REPARACION_TIPO_FIRMA", String.valueOf(0));

                alOrdenesReparacion.add(itemOrdenReparacion);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando órdenes de reparacion ligero: " + e.getMessage());
            Log.e("ERPMobile", "Error en dsOrdenReparacion::loadOrdenesReparacionLigero", e);
            alOrdenesReparacion = null;
        }
        return alOrdenesReparacion;
    }

    /**
     * Lists the same orders that hayOrdenesPorExportar counts, with the same joins and
     * customer-name rule as loadOrdenesReparacionLigero. These rows carry no id, planned date,
     * invoice fields or FIRMADA flag, and they are sorted by serie, number and date. It returns an
     * empty list when nothing is pending and null on any error, after a toast.
     */
    public ArrayList<HashMap<String, String>> loadOrdenesReparacionAExportarLigero() {
        ArrayList<HashMap<String, String>> alOrdenesReparacion = new ArrayList<HashMap<String, String>>();
        ;
        try {
            String table = "documento ord" +
                    " left join cliente cli on cli.cliente_ = ord.cliente_" +
                    " left join subcuenta scta on ord.subcuenta_ = scta.numero_ and ord.cliente_ = scta.cliente_" +
                    " left join ruta rut on cli.ruta_ = rut.ruta_" +
                    " left join rep_estado est on ord.estado_rep = est.estado_" +
                    " left join rep_objeto obj on obj.objeto_ = ord.objeto_";

            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            queryBuilder.setTables(table);
            // Filtro por tipo
            String where = " (tipo_ = 74 or tipo_ = 73) ";
            where += " or (tipo_ = 24 and (tipo_firma = 2 or tipo_firma = 3))";

            queryBuilder.appendWhere(where);
            // Establecer mapa de columnas
            HashMap<String, String> mColumnMap = hashmapOrdenReparacionLigero();
            queryBuilder.setProjectionMap(mColumnMap);
            // Ejecutar la consulta

            String orderBy = "ord.serie_ ASC, ord.documento_ ASC, ord.fecha ASC";
            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, orderBy);

            String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
            // The same name-order preference and parsing rules as in loadOrdenesReparacionLigero.
            // A non-numeric value makes this method return null.
            int iTipoCliente = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, String> itemOrdenReparacion = new HashMap<String, String>();
                itemOrdenReparacion.put("FIELD_REPARACION_TIPO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("tipo_")), "-1"));
                itemOrdenReparacion.put("FIELD_REPARACION_SERIE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("serie_")), "-1"));
                itemOrdenReparacion.put("FIELD_REPARACION_DOCUMENTO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("documento_")), "-1"));

                itemOrdenReparacion.put("FIELD_REPARACION_CLIENTE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("cliente_")), "-1"));
                switch (iTipoCliente) {
                    case 1:
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_comercial")), ""));
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE_SEC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_fiscal")), ""));
                        break;
                    case 2:
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_fiscal")), ""));
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE_SEC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_comercial")), ""));
                        break;
                    default:
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_comercial")), ""));
                        itemOrdenReparacion.put("FIELD_REPARACION_CLI_NOMBRE_SEC", StrUtils.toString(cursor.getString(cursor.getColumnIndex("nombre_fiscal")), ""));
                        break;
                }
                String sRutaMostrar = cursor.getString(cursor.getColumnIndex("rut_ruta"));
                String sRutaNombre = cursor.getString(cursor.getColumnIndex("rut_nombre"));
                if (sRutaNombre != null && !sRutaNombre.isEmpty()) {
                    sRutaMostrar += "/" + sRutaNombre;
                }
                itemOrdenReparacion.put("FIELD_REPARACION_CLI_RUTA", StrUtils.toString(sRutaMostrar, ""));

                String sSubcuentaMostrar = StrUtils.toString(cursor.getString(cursor.getColumnIndex("scta_numero_")), "");
                itemOrdenReparacion.put("FIELD_REPARACION_SUBCUENTA", StrUtils.toString(sSubcuentaMostrar, ""));
                String sSubcuentaDesc = StrUtils.toString(cursor.getString(cursor.getColumnIndex("scta_descripcion")), "");
                if ((sSubcuentaDesc != null) && (!sSubcuentaDesc.isEmpty())) {
                    if ((sSubcuentaDesc != null) && (!sSubcuentaDesc.isEmpty())) {
                        sSubcuentaMostrar = sSubcuentaMostrar + "-" + sSubcuentaDesc;
                    }
                }
                itemOrdenReparacion.put("FIELD_REPARACION_SUBCUENTA_NOMBRE", StrUtils.toString(sSubcuentaMostrar, ""));

                itemOrdenReparacion.put("FIELD_REPARACION_OBJETO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("objeto_")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_MODELO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("obj_modelo")), ""));

                Date dFecha = StrUtils.dateFromString(cursor.getString(cursor.getColumnIndex("fecha")), ERPMobile.SQLiteDateFormat, ERPMobile.FECHA_BLANCO);
                String sFecha = StrUtils.dateToString(dFecha, ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
                itemOrdenReparacion.put("FIELD_REPARACION_FECHA", sFecha);

                itemOrdenReparacion.put("FIELD_REPARACION_BASE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("base")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_IVA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("imp_iva")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_DTO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("imp_dto")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_TASAS", StrUtils.toString(cursor.getString(cursor.getColumnIndex("imp_tasas")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_TOTAL", StrUtils.toString(cursor.getString(cursor.getColumnIndex("total")), "0"));
                itemOrdenReparacion.put("FIELD_REPARACION_ESTADO", StrUtils.toString(cursor.getString(cursor.getColumnIndex("estado")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_FINALIZADA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("finalizado")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_FACTURADA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("facturado")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_VALIDADA", StrUtils.toString(cursor.getString(cursor.getColumnIndex("validado")), ""));
                itemOrdenReparacion.put("FIELD_REPARACION_COLOR", StrUtils.toString(cursor.getString(cursor.getColumnIndex("est_color")), "-1"));
                itemOrdenReparacion.put("FIELD_REPARACION_COLOR_FUENTE", StrUtils.toString(cursor.getString(cursor.getColumnIndex("est_color_fuente")), "-1"));

                String tipo_firma = cursor.getString(cursor.getColumnIndex("tipo_firma"));

                if(tipo_firma != null)
                    itemOrdenReparacion.put("FIELD_REPARACION_TIPO_FIRMA",  tipo_firma);
                else
                    itemOrdenReparacion.put("FIELD_REPARACION_TIPO_FIRMA", String.valueOf(0));

                alOrdenesReparacion.add(itemOrdenReparacion);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando órdenes de reparacion a exportar ligero: " + e.getMessage());
            Log.e("ERPMobile", "Error en dsOrdenReparacion::loadOrdenesReparacionAExportarLigero", e);
            alOrdenesReparacion = null;
        }
        return alOrdenesReparacion;
    }

    /**
     * Projection for reading rep_estado rows in full, used by loadEstadoReparacion together with
     * cursorToEstadoReparacion.
     */
    private HashMap<String, String> hashmapEstadoReparacion() {
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        mColumnMap.put("estado_", "estado_");
        mColumnMap.put("descripcion", "descripcion");
        mColumnMap.put("observaciones", "observaciones");
        mColumnMap.put("color", "color");
        mColumnMap.put("color_fuente", "color_fuente");
        return mColumnMap;
    }

    /**
     * Copies one rep_estado row into a new object, reading the colours as ints. If a column is
     * missing, the catch returns the object with the fields set before the failure.
     */
    private TEstadoReparacion cursorToEstadoReparacion(Cursor cursor) {
        TEstadoReparacion Estado = new TEstadoReparacion();
        try {
            Estado.setEstado_(cursor.getString(cursor.getColumnIndex("estado_")));
            Estado.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
            Estado.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
            Estado.setColor(cursor.getInt(cursor.getColumnIndex("color")));
            Estado.setColor_fuente(cursor.getInt(cursor.getColumnIndex("color_fuente")));
        } catch (Exception e) {

        }
        return Estado;
    }

    /**
     * Inserts one state with insertOrThrow, so a duplicate estado_ or another constraint error
     * returns false after a toast. getEstadosReparacionFromERP calls it inside its transaction.
     */
    public boolean saveEstadoReparacion(TEstadoReparacion tEstadoReparacion) {
        boolean guardado = true;
        try {
            // Contruir registro
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("estado_", tEstadoReparacion.getEstado_());
            nuevoRegistro.put("descripcion", tEstadoReparacion.getDescripcion());
            nuevoRegistro.put("observaciones", tEstadoReparacion.getObservaciones());
            nuevoRegistro.put("color", tEstadoReparacion.getColor());
            nuevoRegistro.put("color_fuente", tEstadoReparacion.getColor_fuente());
            // Insertar Registro
            String table = "rep_estado";
            database.insertOrThrow(table, null, nuevoRegistro);
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error guardando estado de reparacion: " + e.getMessage());
            guardado = false;
        }
        return guardado;
    }

    /**
     * Never returns null. A missing state or a query error both give an empty TEstadoReparacion;
     * the error case also shows a toast. String.valueOf turns a null argument into the text
     * "null", which is then matched as an ordinary value.
     */
    public TEstadoReparacion loadEstadoReparacion(String estado_) {
        TEstadoReparacion tEstadoReparacion = new TEstadoReparacion();;
        HashMap<String, String> mColumnMap = new HashMap<String, String>();;
        try {
            // Obtener HashMap
            mColumnMap = hashmapEstadoReparacion();
            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            String table = "rep_estado";
            queryBuilder.setTables(table);
            // Establecer filtro
            queryBuilder.appendWhere("estado_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(estado_)));
            // Establecer mapa de columnas
            queryBuilder.setProjectionMap(mColumnMap);
            // Ejecutar la consulta
            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, null);
            if (cursor.moveToFirst()) {
                tEstadoReparacion = cursorToEstadoReparacion(cursor);
            } else {
                tEstadoReparacion = new TEstadoReparacion();
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando estado reparacion: " + e.getMessage());
            tEstadoReparacion = new TEstadoReparacion();
        }
        return tEstadoReparacion;
    }

    /**
     * Loads all states, sorted by estado_, for a selector. When primerElemento is not empty, an
     * entry with an empty estado_ and that text as its description is put first. Its "" code
     * matches the "no filter" convention of the sEstado_ parameter in loadOrdenesReparacionLigero.
     * Only the code and description are filled in. Returns null after a toast on a query error,
     * and primerElemento must not be null.
     */
    public ArrayList<TEstadoReparacion> loadEstadosReparacionParaSpinner(String primerElemento) {
        ArrayList<TEstadoReparacion> alistEstados = new ArrayList<TEstadoReparacion>();

        if (!primerElemento.equals("")) {
            TEstadoReparacion Estado = new TEstadoReparacion();
            Estado.setEstado_("");
            Estado.setDescripcion(primerElemento);
            alistEstados.add(Estado);
        }

        try {
            // Obtener HashMap
            HashMap<String, String> mColumnMap = new HashMap<String, String>();
            mColumnMap.put("estado_", "estado_");
            mColumnMap.put("descripcion", "descripcion");
            // Crear SQLiteQueryBuilder
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            // Establecer tabla
            String table = "rep_estado";
            queryBuilder.setTables(table);
            // Establecer mapa de columnas
            queryBuilder.setProjectionMap(mColumnMap);
            String orderBy = "estado_ ASC";
            // Ejecutar la consulta
            Cursor cursor = queryBuilder.query(database, null, null, null, null,
                    null, orderBy);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TEstadoReparacion Estado = new TEstadoReparacion();
                Estado.setEstado_(cursor.getString(cursor.getColumnIndex("estado_")));
                Estado.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
                alistEstados.add(Estado);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando estados de reparacion: " + e.getMessage());
            alistEstados = null;
        }
        return alistEstados;
    }

    /**
     * Replaces the local rep_estado table with the server's list and returns the number of entries
     * stored, or -1. The delete and all inserts run in one transaction. If the server array is
     * null, or anything outside the per-entry try throws, endTransaction runs without
     * setTransactionSuccessful, so the delete is rolled back and the old states remain.
     */
    public int getEstadosReparacionFromERP() {
        int ret = 0;
        FutureTask<TJSONArray> ftEstadosReparacionFromERP = new FutureTask<TJSONArray>(new GetEstadosReparacionFromERP());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftEstadosReparacionFromERP);
        try {
            TJSONArray JSONEstados = ftEstadosReparacionFromERP.get(60, TimeUnit.SECONDS);
            //Borrar tabla
            database.beginTransaction();
            try {
            database.execSQL("DELETE FROM rep_estado;");

            for (int i = 0; i < JSONEstados.size(); i++) {
                try {
                    TJSONObject JSONEstado = JSONEstados.getJSONObject(i);

                    TEstadoReparacion Estado = new TEstadoReparacion();
                    Estado.estadoFromJSONObject(JSONEstado);
                    // saveEstadoReparacion catches its own errors, so an entry whose insert fails
                    // is still counted. Only entries whose JSON conversion throws are left out.
                    this.saveEstadoReparacion(Estado);
                    ret++;
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error almacenando estado de reparación: " + e.getMessage());
                }
            }
            // Marked successful after the loop even if some entries failed, so a partial list
            // replaces the old table.
            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando estados de reparación: " + e.getMessage());
            ret = -1;
        }
        es.shutdown();
        return ret;
    }

    /**
     * Removes every type 24 order together with its property rows, advance payments of type 'A',
     * work lines and work orders, deleting the documento rows last. Types 73 and 74 are left
     * alone. The statements do not run in a transaction, so an error part-way leaves the earlier
     * deletes done and returns false.
     */
    public boolean borrarOrdenesReparacionERP() {
        boolean borrados = true;
        try {
            database.execSQL(" DELETE FROM val_prop_lin_sal WHERE " +
                    " tipo_ = 24;");
            database.execSQL(" DELETE FROM movimientocartera WHERE " +
                    " (tipo_doc = 24) and tipo = 'A';");
            database.execSQL(" DELETE FROM rep_linea_trabajo WHERE " +
                    " tipo_ = 24;");
            database.execSQL("DELETE FROM rep_orden_trabajo WHERE " +
                    " tipo_ = 24;");
            database.execSQL(" DELETE FROM documento WHERE " +
                    " tipo_ = 24;");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error DSordenReparacion::borrarOrdenesReparacionERP ", e);
            borrados = false;
        }
        return borrados;
    }

    /**
     * Picks the next free order number for a serie. It returns -1 when the serie is not bloqueada
     * or when anything fails, such as loadSerie returning null. Otherwise it starts at the serie's
     * orden_siguiente and counts up until no order of type 24, 73 or 74 in that serie uses the
     * number. Example: with orden_siguiente 10 and numbers 10 and 11 taken, it returns 12 and sets
     * orden_siguiente to 13 on the loaded TSerie.
     */
    public int siguienteNumDocumento(int serie_) {
        int max = 0;
        try {
            DSSerie dsSerieDef = new DSSerie();
            TSerie Serie = dsSerieDef.loadSerie(serie_);
            boolean serieBloqueada = Serie.isSerieBloqueada();
            if (!serieBloqueada) {
                max = -1;
            } else {
                boolean hayNumeroDocumento = false;
                Cursor cursor;
                int siguienteNumeroOrden = Serie.getOrden_siguiente();
                int posibleNumeroOrden = siguienteNumeroOrden;

                while (!hayNumeroDocumento) {

                    // One query per candidate number. The loop ends at the first number with no
                    // matching row, and each cursor is closed before the next query.
                    cursor = database.rawQuery(
                            "select documento_ from documento "
                                    + " where serie_=" + serie_ + " and ("
                                    + "tipo_=24 or "
                                    + "tipo_=73 or "
                                    + "tipo_=74) "
                                    + " and documento_ = " + posibleNumeroOrden, null);
                    if (cursor.moveToFirst()) {
                        posibleNumeroOrden++;
                    } else {
                        max = posibleNumeroOrden;
                        Serie.setOrden_siguiente((posibleNumeroOrden + 1));
                        hayNumeroDocumento = true;
                    }
                    cursor.close();
                }


            }
        } catch (Exception e) {
            Log.e("ERPMobile", "DSOrdenReparacion::siguienteOrden", e);
            max = -1;
        }
        return max;
    }

    /**
     * Sends an order to the server and returns a two-element array. The first element is the
     * server's return value as text and the second is either empty, "VALIDADO" or "KEY_NO_EXISTE".
     * On a timeout or error it returns "-1" and the exception message. If the JSON conversion
     * fails, a null object goes to the Callable. For types 73 and 74 that throws there and ends in
     * the "-1" result.
     */
    public String[] putOrdenReparacionToERP(TOrdenReparacion tOrdenReparacion, boolean bSerieDefinitiva) {
        String[] datosRetorno = new String[2];
        TJSONObject JSONOrdenReparacion = null;
        try {
            JSONOrdenReparacion = tOrdenReparacion.OrdenReparacionToJSONObject();
        } catch (Exception e) {
            Log.e("ERPMobile", e.getMessage());
        }

        FutureTask<String[]> ftOrdenReparacionToERP = new FutureTask<String[]>(new ExportarOrdenReparacion(JSONOrdenReparacion, tOrdenReparacion.getTipo_(), tOrdenReparacion.getDocumento_(), bSerieDefinitiva));

        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftOrdenReparacionToERP);
        try {
            // On success the array from the Callable replaces the one created above. On failure
            // the original array is filled in instead.
            datosRetorno = ftOrdenReparacionToERP.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            datosRetorno[0] = "-1";
            datosRetorno[1] = e.getMessage();
        }
        es.shutdown();
        return datosRetorno;
    }

    /**
     * Sends only the order's signature through ExportarFirma and returns the same two-element
     * shape. On success the first element is the server's return value. On a timeout or error it
     * is "-1", with the message in the second element.
     */
    public String[] putFirmaToERP(TOrdenReparacion tOrdenReparacion) {
        String[] datosRetorno = new String[2];

        FutureTask<String[]> ftDocumentoToERP = new FutureTask<String[]>(new ExportarFirma(tOrdenReparacion));

        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(ftDocumentoToERP);
        try {
            datosRetorno = ftDocumentoToERP.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            datosRetorno[0] = "-1";
            datosRetorno[1] = e.getMessage();
        }
        es.shutdown();

        return datosRetorno;
    }

    /**
     * Writes only the anticipo column, and only when the order's row exists. A missing row leaves
     * the table unchanged and still returns true.
     */
    public boolean updateAnticipoTotal(TOrdenReparacion tOrdenReparacion) {
        boolean guardado = true;
        try {
            if (existeOrdenReparacion(tOrdenReparacion.getTipo_(), tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_())) {
                ContentValues updateDocumento = new ContentValues();
                String where = "tipo_ = " + tOrdenReparacion.getTipo_() + " and " +
                        "serie_ = " + tOrdenReparacion.getSerie().getSerie_() + " and " +
                        "documento_ = " + tOrdenReparacion.getDocumento_();

                updateDocumento.put("anticipo", tOrdenReparacion.getAnticipo());
                database.update("documento", updateDocumento, where, null);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en DSOrdenReparación::updateAnticipoTotal", e);
            guardado = false;
        }
        return guardado;
    }

    /**
     * Refreshes one order from the server. If the returned object has an ERROR entry containing
     * "DOCUMENTO NO EXISTE", the local copy is loaded and deleted. Otherwise the JSON is parsed
     * and saved, after deleting any local row with the same key. Returns true once that handling
     * finishes without an exception, and false if the fetch fails or an exception is thrown.
     */
    public boolean getOrdenSAFromERP(final int iTipo, final int iSerie, final int iDocuento) {
        boolean res = false;
        FutureTask<TJSONObject> futureTaskDataFromERP = new FutureTask<TJSONObject>(new GetOrdenSAFromERP(iTipo, iSerie, iDocuento));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);

        try {
            TJSONObject JSONObjeto = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            try {
                // The ERROR entry is read from the returned object itself. An error reported by
                // the call instead makes the Callable throw, and this method then returns false.
                if (JSONObjeto.has("ERROR") && JSONObjeto.getString("ERROR").contains("DOCUMENTO NO EXISTE")) {
                    final TOrdenReparacion tOrdenReparacion = this.loadOrdenReparacion(iTipo, iSerie, iDocuento);
                    this.deleteOrdenReparacion(tOrdenReparacion);
                } else {
                    TOrdenReparacion tOrdenReparacion = new TOrdenReparacion();
                    tOrdenReparacion.OrdenReparacionFromJSONObject(JSONObjeto);
                    // The Callable asks the server for a type 73 order as type 24, but the local
                    // load and delete here still use iTipo. A local 73 row is therefore what gets
                    // removed, and the saved row takes whatever tipo_ the JSON carries.
                    if (this.existeOrdenReparacion(iTipo, tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_())) {
                        TOrdenReparacion tOrdenReparacionAux = this.loadOrdenReparacion(iTipo, iSerie, iDocuento);
                        this.deleteOrdenReparacion(tOrdenReparacionAux);
                        this.saveOrdenReparacion(tOrdenReparacion);
                    } else {
                        this.saveOrdenReparacion(tOrdenReparacion);
                    }
                }
                res = true;
            } catch (Exception e) {
                Log.e("ERPMobile", "Error almacenando orden: " + e.getMessage());
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando orden: " + e.getMessage());
            res = false;
        }
        es.shutdown();
        return res;
    }

    /**
     * Moves an order to a new serie and number across documento, rep_orden_trabajo,
     * rep_linea_trabajo, movimientocartera and val_prop_lin_sal. Every where clause uses the
     * object's current key. It refuses, with a toast and a false result, when an order of the same
     * type already has the target key. The passed object is not changed, so it still holds the old
     * serie and number afterwards.
     */
    public boolean updateNumeroOrden(TOrdenReparacion tOrdenReparacion,int serie_,int documento_) {
        boolean guardado = true;
        try {
            if(!existeOrdenReparacion(tOrdenReparacion.getTipo_(),serie_,documento_)) {
                ContentValues updateOrden = new ContentValues();
                String whereOrden = "tipo_ = " + tOrdenReparacion.getTipo_() + " and " +
                        "serie_ = " + tOrdenReparacion.getSerie().getSerie_() + " and " +
                        "documento_ = " + tOrdenReparacion.getDocumento_();

                updateOrden.put("serie_", serie_);
                updateOrden.put("documento_", documento_);
                database.update("documento", updateOrden, whereOrden, null);


                ContentValues updateTrabajo = new ContentValues();
                String whereTrabajo = "tipo_ = " + tOrdenReparacion.getTipo_() + " and " +
                        "serie_ = " + tOrdenReparacion.getSerie().getSerie_() + " and " +
                        "documento_ = " + tOrdenReparacion.getDocumento_();

                updateTrabajo.put("serie_", serie_);
                updateTrabajo.put("documento_", documento_);
                database.update("rep_orden_trabajo", updateTrabajo, whereTrabajo, null);

                ContentValues updateLineas = new ContentValues();
                String whereLineas = "tipo_ = " + tOrdenReparacion.getTipo_() + " and " +
                        "serie_ = " + tOrdenReparacion.getSerie().getSerie_() + " and " +
                        "documento_ = " + tOrdenReparacion.getDocumento_();

                updateLineas.put("serie_", serie_);
                updateLineas.put("documento_", documento_);
                database.update("rep_linea_trabajo", updateLineas, whereLineas, null);

                // Advance payments are re-keyed only when the object's own list is not empty.
                // Their type column is tipo_doc, and the description is rebuilt: serie 2 and
                // number 105 give "Anticipo Orden 0002/0000105".
                if (tOrdenReparacion.getAnticipos().size() > 0) {
                    //Actualizamos los movimientos de cartera que pertenezcan a esta orden
                    ContentValues updateAnticipos = new ContentValues();
                    String whereAnticipos = "tipo_doc = " + tOrdenReparacion.getTipo_() + " and " +
                            "serie_ = " + tOrdenReparacion.getSerie().getSerie_() + " and " +
                            "documento_ = " + tOrdenReparacion.getDocumento_();

                    updateAnticipos.put("serie_", serie_);
                    updateAnticipos.put("documento_", documento_);
                    String sSerieDoc = String.format("%04d", serie_);
                    String sNumeroDoc = String.format("%07d", documento_);
                    if (documento_ != -1) {
                        sNumeroDoc = String.format("%07d", documento_);
                    }
                    String sNumDocumento = sSerieDoc + "/" + sNumeroDoc;

                    updateAnticipos.put("descripcion", "Anticipo Orden " + sNumDocumento);
                    database.update("movimientocartera", updateAnticipos, whereAnticipos, null);
                }

                ContentValues updateDesgloses = new ContentValues();
                String whereDesgloses = "tipo_ = " + tOrdenReparacion.getTipo_() + " and " +
                        "serie_ = " + tOrdenReparacion.getSerie().getSerie_() + " and " +
                        "documento_ = " + tOrdenReparacion.getDocumento_();

                updateDesgloses.put("serie_", serie_);
                updateDesgloses.put("documento_", documento_);
                database.update("val_prop_lin_sal", updateDesgloses, whereDesgloses, null);
            }else{
                Log.e("ERPMobile","El número de orden ya existe. No se puede actualizar.");
                ERPMobile.mostrarToastDesdeThread("El número de orden de reparación ya existe. No se puede actualizar.");
                guardado = false;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "DSOrdenReparacion::updateNumeroOrden", e);
            ERPMobile.mostrarToastDesdeThread("Error actualizando numero de orden de reparación: "+e.getMessage());
            guardado = false;
        }
        return guardado;
    }

    /**
     * Fetches one order as JSON from the server for getOrdenSAFromERP.
     */
    private static class GetOrdenSAFromERP implements Callable<TJSONObject> {
        private int iTipo;
        private int iSerie;
        private int iDocumento;

        public GetOrdenSAFromERP(int iTipoAux, int iSerieAux, int iDocumentoAux) {
            // Una orden modificada se consulta en el ERP como orden normal
            iTipo = iTipoAux == 73 ? 24 : iTipoAux;
            iSerie = iSerieAux;
            iDocumento = iDocumentoAux;
        }

        @Override
        public TJSONObject call() throws Exception {
            Thread.sleep(0l);
            TJSONObject JSONObject = null;
            String err = "";
            try {
                DSProxy.TGesLanERPMobileServerMethods.GetDocumentoSAJSONReturns ret;
                try {
                    // err is passed as an empty String. Java strings cannot be changed by the
                    // callee, so errors come back through ret.error instead.
                    ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), iTipo, iSerie, iDocumento, err);
                } catch (DBXException e) {
                    try {
                        // A DBXException whose message contains "session has expired", in any
                        // case, is retried once with a freshly built login. Any other
                        // DBXException, or a second failure, is rethrown as a plain Exception
                        // carrying only the message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), iTipo, iSerie, iDocumento, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                // A non-empty ret.error becomes an exception, which reaches the caller through
                // FutureTask.get and makes getOrdenSAFromERP return false.
                if (ret.error.isEmpty()) {
                    JSONObject = ret.returnValue;
                } else {
                    throw new Exception(ret.error);
                }
                return JSONObject;
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }

    /**
     * Fetches order dates for getFechasOrdenesReparacionFromERP, passing JSONDatos through
     * unchanged and retrying once on an expired session like GetOrdenSAFromERP. It may return null
     * when the server sends no array, and the caller then ends with an empty list.
     */
    private static class GetFechasOrdenesReparacionFromERP implements Callable<TJSONArray> {
        private TJSONObject JSONDatos;

        public GetFechasOrdenesReparacionFromERP(TJSONObject JSONDatosAux) {
            JSONDatos = JSONDatosAux;
        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0l);
            TJSONArray JSONArrayData = null;
            final String err = "";
            try {
                DSProxy.TGesLanERPMobileServerMethods.GetFechasOrdenesReparacionJSONReturns ret;
                try{
                    ret = ERPMobile.ServerMethods.GetFechasOrdenesReparacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
                }catch(DBXException e){
                    try {
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetFechasOrdenesReparacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
                        }else {
                            throw new Exception(e.getMessage());
                        }

                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                if(ret.error.isEmpty()){
                    JSONArrayData = ret.returnValue;
                    if (JSONArrayData != null) {
                        JSONArrayData.size();
                    }
                }else{
                    throw new Exception(ret.error);
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONArrayData;
        }
    }

    /**
     * Fetches full orders for getOrdenesReparacionFromERP with the same single retry on an expired
     * session. A server error or a failed retry reaches the caller as an exception and gives -1
     * there.
     */
    private static class GetOrdenesReparacionFromERP implements Callable<TJSONArray> {
        private TJSONObject JSONDatos;

        public GetOrdenesReparacionFromERP(TJSONObject JSONDatosAux) {
            JSONDatos = JSONDatosAux;
        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0l);
            TJSONArray JSONArrayData = null;
            final String err = "";
            try {
                DSProxy.TGesLanERPMobileServerMethods.GetOrdenesReparacionJSONReturns ret;
                try{
                    ret = ERPMobile.ServerMethods.GetOrdenesReparacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
                }catch(DBXException e){
                    try {
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetOrdenesReparacionJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
                        }else {
                            throw new Exception(e.getMessage());
                        }

                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                if(ret.error.isEmpty()){
                    JSONArrayData = ret.returnValue;
                    if (JSONArrayData != null) {
                        JSONArrayData.size();
                    }
                }else{
                    throw new Exception(ret.error);
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONArrayData;
        }
    }

    /**
     * Fetches all repair states with the same expired-session retry. A null result makes the
     * caller's size() throw inside its transaction, which rolls back the table delete.
     */
    private static class GetEstadosReparacionFromERP implements Callable<TJSONArray> {
        public GetEstadosReparacionFromERP() {
        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0l);
            TJSONArray JSONEstados = null;
            final String err = "";
            try {
                DSProxy.TGesLanERPMobileServerMethods.GetEstadosReparacionJSONReturns ret;
                try{
                    ret = ERPMobile.ServerMethods.GetEstadosReparacionJSON(ERPMobile.getJSONLoginDevice(), err);
                }catch(DBXException e){
                    try {
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetEstadosReparacionJSON(ERPMobile.getJSONLoginDevice(), err);
                        }else {
                            throw new Exception(e.getMessage());
                        }

                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }
                if(ret.error.isEmpty()){
                    JSONEstados = ret.returnValue;
                }else{
                    throw new Exception(ret.error);
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONEstados;
        }
    }

    /**
     * Sends one order to the server according to its type. Type 74 is created with
     * SaveOrdenReparacionJSON and type 73 is updated with UpdateOrdenReparacionJSON. Any other
     * type is not sent and gets "-1" with a message. Unlike the fetch Callables, these calls have
     * no expired-session retry.
     */
    private static class ExportarOrdenReparacion implements Callable<String[]> {
        private TJSONObject JSONOrdenReparacion;
        private int iTipo_;
        private int iOrdenReparacion_;
        private boolean bSerieDefinitiva;

        public ExportarOrdenReparacion(TJSONObject JSONOrdenReparacionnAux, int tipoAux, int ordAux, boolean bSerieDefinitivaAux) {
            JSONOrdenReparacion = JSONOrdenReparacionnAux;
            iTipo_ = tipoAux;
            iOrdenReparacion_ = ordAux;
            bSerieDefinitiva = bSerieDefinitivaAux;
        }

        @Override
        public String[] call() throws Exception {
            Thread.sleep(0l);
            String[] datosRetorno = new String[2];
            try {
                final String err = "";
                if (iTipo_ == 74) {
                    // Adds the "validate orders" preference to the JSON under its own preference
                    // key, as the text "true" or "false", with false as the default.
                    JSONOrdenReparacion.addPairs(ERPMobile.context.getString(R.string.key_validar_ordenes), String.valueOf(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_validar_ordenes),false)));
                    // Tells the server whether the serie is final, as the text "true" or "false",
                    // only for new (type 74) orders.
                    if (bSerieDefinitiva){
                        JSONOrdenReparacion.addPairs("serie_definitiva", "true");
                    }else{
                        JSONOrdenReparacion.addPairs("serie_definitiva", "false");
                    }
                    DSProxy.TGesLanERPMobileServerMethods.SaveOrdenReparacionJSONReturns saveOrdenRep=ERPMobile.ServerMethods.SaveOrdenReparacionJSON(JSONOrdenReparacion,err);
                    // An error text containing "VALIDADO", matched in any case, is treated as
                    // success. The "VALIDADO" marker lets updateOrdenExportada set validado to 1.
                    if(saveOrdenRep.error.toUpperCase().contains("VALIDADO")){
                        datosRetorno[0] = String.valueOf(saveOrdenRep.returnValue);
                        datosRetorno[1] = "VALIDADO";
                    }else if(!saveOrdenRep.error.isEmpty()){
                        throw new Exception(saveOrdenRep.error);
                    }else{
                        datosRetorno[0] = String.valueOf(saveOrdenRep.returnValue);
                        datosRetorno[1] = "";
                    }
                } else if (iTipo_ == 73) {
                    JSONOrdenReparacion.addPairs(ERPMobile.context.getString(R.string.key_validar_ordenes), String.valueOf(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_validar_ordenes),false)));
                    // The sync mode is read from a string preference with a default of "3". A
                    // non-numeric value throws before the server is called.
                    int modo_sinc = Integer.valueOf(ERPMobile.bdPrefs.getString(ERPMobile.context.getString(R.string.key_modo_sincronizacion_ordenes), "3"));
                    DSProxy.TGesLanERPMobileServerMethods.UpdateOrdenReparacionJSONReturns updateOrdenRep=ERPMobile.ServerMethods.UpdateOrdenReparacionJSON(JSONOrdenReparacion, modo_sinc, err);
                    if(updateOrdenRep.error.toUpperCase().contains("VALIDADO")){
                        datosRetorno[0] = String.valueOf(updateOrdenRep.returnValue);
                        datosRetorno[1] = "VALIDADO";
                    }else if(updateOrdenRep.error.toUpperCase().contains("NO EXISTE EN GESLAN ERP")){
                        datosRetorno[0] = String.valueOf(updateOrdenRep.returnValue);
                        datosRetorno[1] = "KEY_NO_EXISTE";
                    }else if(!updateOrdenRep.error.isEmpty()){
                        throw new Exception(updateOrdenRep.error);
                    }else{
                        datosRetorno[0] = String.valueOf(updateOrdenRep.returnValue);
                        datosRetorno[1] = "";
                    }
                } else {
                    datosRetorno[0] = "-1";
                    datosRetorno[1] = "La orden de reparación no está modificada";
                }
            } catch (Exception e) {
                // Wrapping with new Exception(e) sets the message to the cause's toString().
                // FutureTask.get wraps it again, so the text the caller gets starts with the
                // exception class names before the server's error.
                throw new Exception(e);
            }
            return datosRetorno;
        }
    }

    /**
     * Sends an order's signature by converting the whole order to JSON and calling SaveFirmaJSON.
     * A non-empty error is thrown, so putFirmaToERP receives an exception instead of an array.
     */
    private static class ExportarFirma implements Callable<String[]> {
        private TOrdenReparacion tOrdenReparacion;

        public ExportarFirma(TOrdenReparacion documentoAExportar) {
            tOrdenReparacion = documentoAExportar;
        }

        @Override
        public String[] call() throws Exception {
            Thread.sleep(0l);
            String[] datosRetorno = new String[2];
            try {
                final String err = "";
                TJSONObject ordenReparacionJSON = tOrdenReparacion.OrdenReparacionToJSONObject();

                DSProxy.TGesLanERPMobileServerMethods.SaveFirmaJSONReturns saveFirmaRet = ERPMobile.ServerMethods.SaveFirmaJSON(ordenReparacionJSON, err);
                if(!saveFirmaRet.error.isEmpty()){
                    throw new Exception(saveFirmaRet.error);
                }else{
                    datosRetorno[0] = String.valueOf(saveFirmaRet.returnValue);
                }
            } catch (Exception e) {
                // This array is filled and then thrown away by the rethrow. The "-1" and message
                // the caller receives are set in putFirmaToERP's own catch.
                datosRetorno[0] = "-1";
                datosRetorno[1] = e.getMessage();
                throw new Exception(e);
            }
            return datosRetorno;
        }
    }
}

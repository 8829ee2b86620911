/*
 * Keeps the local codigo_barras table of barcodes and uses it to look up articles.
 * getCodigosBarrasFromERP runs a GetCodigosBarrasFromERP callable on a single-thread executor and
 * waits up to 60 seconds for its JSON array. It then writes each element through saveCodigoBarras
 * inside one database transaction. buscarCodigoBarras reads a barcode row back, builds the
 * matching article through DSArticulo and copies the barcode's breakdown onto it. All methods
 * share the SQLiteDatabase taken from ERPMobile when the instance is built.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCodigoBarras;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSCodigoBarras {

    /**
     * Captured once in the constructor, so an instance keeps using whichever database ERPMobile
     * held at that moment.
     */
    private SQLiteDatabase database;

    public DSCodigoBarras() {
        database = ERPMobile.database;
    }

    /**
     * Writes one barcode row and returns false only when an exception is thrown, after showing its
     * message as a toast.
     */
    public boolean saveCodigoBarras(TCodigoBarras codigoBarras) {
        boolean guardado = true;
        try {
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("codigo_", codigoBarras.getCodigo_());
            nuevoRegistro.put("tipo", codigoBarras.getTipo());
            nuevoRegistro.put("articulo_", codigoBarras.getArticulo_());
            nuevoRegistro.put("desglose_", codigoBarras.getDesglose_());
            // CONFLICT_REPLACE makes a row that breaks a uniqueness constraint of the table
            // replace the existing row instead of failing.
            database.insertWithOnConflict("codigo_barras", null, nuevoRegistro, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error guardando código de barras: " + e.getMessage());
            guardado = false;
        }
        return guardado;
    }

    /**
     * Returns an empty TArticulo when no row matches, the article built by DSArticulo when one
     * does, and null if any step throws.
     */
    public TArticulo buscarCodigoBarras(String codigo_) {
        TArticulo Articulo = new TArticulo();
        HashMap<String, String> mColumnMap = new HashMap<String, String>();

        try {
            mColumnMap.put("codigo_", "codigo_");
            mColumnMap.put("articulo_", "articulo_");
            mColumnMap.put("desglose_", "desglose_");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " codigo_barras ";
            queryBuilder.setTables(tables);
            queryBuilder.appendWhere("codigo_ = ");
            if (codigo_ != null) {
                // appendWhereEscapeString writes the code as a quoted SQL string literal, so an
                // apostrophe in it cannot end the literal early.
                queryBuilder.appendWhereEscapeString(codigo_);
            } else {
                // A null code gives the condition codigo_ = null, which SQL never treats as true,
                // so the empty article is returned.
                queryBuilder.appendWhere("null");
            }
            queryBuilder.setProjectionMap(mColumnMap);

            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                Articulo.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
                DSArticulo dsArticulo = new DSArticulo();
                // The placeholder object is replaced by the one loadArticulo returns for that
                // article code, and the barcode's desglose_ is then written into that article's
                // selected breakdown.
                Articulo = (dsArticulo).loadArticulo(Articulo.getArticulo_(), false);
                Articulo.getDesgloseSeleccionado().setDesglose_(cursor.getInt(cursor.getColumnIndex("desglose_")));
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error buscando por código de barras: " + e.getMessage());
            Articulo = null;
        }
        return Articulo;
    }

    /**
     * Returns the number of records saved, or -1 if the server call fails, takes longer than 60
     * seconds, or the transaction step throws. When bEliminarArticulos is false, any stored row
     * with the same code, article and breakdown is deleted before the new row is saved.
     */
    public int getCodigosBarrasFromERP(String art_ini, String art_fin, String art_familia, int iIteracion, boolean bEliminarArticulos) {
        int ret = 0;
        boolean bTransaccion = false;

        // Preparar la llamada asíncrona al servidor para recuperar los códigos de barras
        FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<>(new GetCodigosBarrasFromERP(art_ini, art_fin, art_familia, iIteracion));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);

        try {
            // Recuperar los códigos de barras del ERP
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            database.beginTransaction();
            // Set right after beginTransaction so that the finally block ends a transaction only
            // when one was opened.
            bTransaccion = true;

            // Procesar cada código de barras recibido
            for (int i = 0; i < JSONArrayData.size(); i++) {
                // A failing element is logged and skipped without being counted, and the loop
                // carries on with the rest of the batch.
                try {
                    TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
                    TCodigoBarras CodigoBarras = new TCodigoBarras();
                    CodigoBarras.codigoBarrasFromJSONObject(JSONObjeto);

                    // Si no se eliminan los artículos, borrar el código a almacenar por si ya existe en base de datos
                    if (!bEliminarArticulos) {
                        database.execSQL("DELETE FROM codigo_barras where codigo_ = ? and articulo_ = ? and desglose_ = ?;",
                                new Object[]{CodigoBarras.getCodigo_(), CodigoBarras.getArticulo_(), CodigoBarras.getDesglose_()});
                    }

                    saveCodigoBarras(CodigoBarras);
                    ret++;
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error almacenando código de barras: " + e.getMessage());
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando código de barras: " + e.getMessage());
            ret = -1;  // Indicador de error
        } finally {
            // Without setTransactionSuccessful, ending the transaction rolls back every delete and
            // insert made by this call.
            if (bTransaccion) database.endTransaction();
        }

        es.shutdown();
        return ret;
    }

    // Clase privada para obtener los códigos de barras del ERP
    private static class GetCodigosBarrasFromERP implements Callable<TJSONArray> {

        private String sArtIni, sArtFin, sFamilia;
        private int iIteracion;

        public GetCodigosBarrasFromERP(String sArtIniAux, String sArtFinAux, String sFamiliaAux, int iIteracionAux) {
            this.sArtIni = sArtIniAux;
            this.sArtFin = sArtFinAux;
            this.sFamilia = sFamiliaAux;
            this.iIteracion = iIteracionAux;

        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0);
            String err = "";
            DSProxy.TGesLanERPMobileServerMethods.GetCodigosBarrasAlmacenJSON_V2Returns ret;

            try {
                try {
                    // Each filter gets a leading caret and the fifth argument is a lone caret. err
                    // is a local string passed by value, so the server's error text is read from
                    // ret.error.
                    ret = ERPMobile.ServerMethods.GetCodigosBarrasAlmacenJSON_V2(ERPMobile.getJSONLoginDevice(), "^" + sArtIni, "^" + sArtFin, "^" + sFamilia, "^", iIteracion, err);
                } catch (DBXException e) {
                    // Verificar si la sesión del servidor ha expirado; en tal caso, reintentar la llamada al servidor
                    try {
                        // An expired session, matched case-insensitively in the message, gets
                        // exactly one retry, and any other DBXException is rethrown as a plain
                        // Exception carrying only its message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetCodigosBarrasAlmacenJSON_V2(ERPMobile.getJSONLoginDevice(), "^" + sArtIni, "^" + sArtFin, "^" + sFamilia, "^", iIteracion, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }

                // A non-empty error field from the server becomes an exception, which
                // getCodigosBarrasFromERP receives through the future and answers with -1.
                if (!ret.error.isEmpty()) throw new Exception(ret.error);

                TJSONArray JSONArrayData = ret.returnValue;
                if (JSONArrayData != null) {
                    JSONArrayData.size();
                }
                return JSONArrayData;
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
        }
    }
}

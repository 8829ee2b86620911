/*
 * Keeps a local SQLite copy of sales price and discount lines in the tarifasventa table and
 * refills it from the ERP server. Imports run a server Callable on a single-thread executor and
 * wait up to 60 seconds for a JSON array. They turn each object into a TTarifaVenta and insert it
 * through saveTarifaVenta. Readers return every line of one tarifa, or the single line that
 * applies to an article today, matched by article, subfamily or family and by date window. The
 * list methods read the tarifa numbers held on client rows. All methods share the database handle
 * in the field below.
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
import com.galriren.clases.TTarifaVenta;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSTarifaVenta {

    /**
     * The field initializer copies the reference once, when the object is built, so an instance
     * keeps the handle ERPMobile.database held at that moment.
     */
    private SQLiteDatabase database = ERPMobile.database;

    // Duplica las comillas simples para poder usar el valor dentro de un literal SQL
    private static String sqlLiteral(String valor) {
        // String.valueOf turns a null argument into the text null instead of failing. Example:
        // O'Brien becomes O''Brien, which stays a single literal inside '...'.
        return String.valueOf(valor).replace("'", "''");
    }

    /**
     * Inserts one row and returns false only when building the values or calling insert throws; in
     * that case the error is shown as a toast from any thread.
     */
    public boolean saveTarifaVenta(TTarifaVenta tarifaventa) {
        boolean ret = true;
        try {
            ContentValues reg = new ContentValues();
            reg.put("tarifa_", tarifaventa.getTarifa_());
            reg.put("numlin_", tarifaventa.getNumlin_());
            reg.put("articulo_", tarifaventa.getArticulo_());
            reg.put("familia_", tarifaventa.getFamilia_());
            reg.put("subfamilia_", tarifaventa.getSubfamilia_());
            reg.put("desglose_", tarifaventa.getDesglose_());
            reg.put("concepto", tarifaventa.getConcepto());
            reg.put("ptv", tarifaventa.getPtv());
            reg.put("pordto", tarifaventa.getPordto());
            reg.put("impdto", tarifaventa.getImpdto());
            // A null date leaves its column out of the insert entirely, so the column takes
            // whatever default the table defines.
            if (tarifaventa.getFechainicial()!=null) reg.put("fechainicial", ERPMobile.SQLiteDateFormat.format(tarifaventa.getFechainicial()));
            if (tarifaventa.getFechafinal()!=null) reg.put("fechafinal", ERPMobile.SQLiteDateFormat.format(tarifaventa.getFechafinal()));
            reg.put("iva_", tarifaventa.getIva_());
            database.insert("tarifasventa", null, reg);
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error guardando tarifa de venta: " + e.getMessage());
            ret = false;
        }
        return ret;
    }


    /**
     * tabladtos is matched against the tarifa_ column. An empty result gives an empty list, while
     * any exception gives null, so callers must handle both.
     */
    public ArrayList<TTarifaVenta> loadTarifasVenta(int tabladtos) {
        ArrayList<TTarifaVenta> tarifasventa = new ArrayList<TTarifaVenta>();
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        try {
            // Each key maps to itself; with a null projection, SQLiteQueryBuilder selects all of
            // the map's values as the result columns.
            mColumnMap.put("tarifa_","tarifa_");
            mColumnMap.put("numlin_","numlin_");
            mColumnMap.put("articulo_","articulo_");
            mColumnMap.put("familia_","familia_");
            mColumnMap.put("subfamilia_","subfamilia_");
            mColumnMap.put("desglose_","desglose_");
            mColumnMap.put("concepto","concepto");
            mColumnMap.put("ptv","ptv");
            mColumnMap.put("pordto","pordto");
            mColumnMap.put("impdto","impdto");
            mColumnMap.put("fechainicial","fechainicial");
            mColumnMap.put("fechafinal","fechafinal");
            mColumnMap.put("iva_","iva_");
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" tarifasventa ");
            // tabladtos is an int, so concatenating it can only add a number to the WHERE text.
            queryBuilder.appendWhere("tarifa_ = " + tabladtos);
            queryBuilder.setProjectionMap(mColumnMap);
            // tarifa_ is fixed by the WHERE clause, so rows effectively come out by numlin_
            // ascending.
            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, " tarifa_, numlin_ ASC ");

            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                TTarifaVenta tarifaventa = new TTarifaVenta();
                tarifaventa.setTarifa_(cursor.getInt(cursor.getColumnIndex("tarifa_")));
                tarifaventa.setNumlin_(cursor.getInt(cursor.getColumnIndex("numlin_")));
                String articulo_ = cursor.getString(cursor.getColumnIndex("articulo_"));
                // Each row makes its own DSArticulo lookup, so loading a tarifa costs one extra
                // article query per line.
                DSArticulo dsArticulo = new DSArticulo();
                TArticulo Articulo = dsArticulo.loadArticulo(articulo_,false);
                tarifaventa.setArticulo_(articulo_);
                tarifaventa.setArticulo(Articulo);
                tarifaventa.setFamilia_(cursor.getString(cursor.getColumnIndex("familia_")));
                tarifaventa.setSubfamilia_(cursor.getString(cursor.getColumnIndex("subfamilia_")));
                tarifaventa.setDesglose_(cursor.getInt(cursor.getColumnIndex("desglose_")));
                tarifaventa.setConcepto(cursor.getString(cursor.getColumnIndex("concepto")));
                tarifaventa.setPtv(cursor.getDouble(cursor.getColumnIndex("ptv")));
                tarifaventa.setPordto(cursor.getDouble(cursor.getColumnIndex("pordto")));
                tarifaventa.setImpdto(cursor.getDouble(cursor.getColumnIndex("impdto")));
                // A null or unparsable date throws, and the empty catch leaves the date unset
                // rather than dropping the row.
                try {
                    tarifaventa.setFechainicial(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fechainicial"))));
                } catch (Exception e) {}
                try {
                    tarifaventa.setFechafinal(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fechafinal"))));
                } catch (Exception e) {}

                tarifaventa.setIva_(cursor.getInt(cursor.getColumnIndex("iva_")));
                tarifasventa.add(tarifaventa);

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando tarifas de venta: " + e.getMessage());
            tarifasventa = null;
        }
        return tarifasventa;
    }

    /**
     * Returns the one line that applies to the article right now, or null when nothing matches or
     * anything fails. Articulo must have a subfamily, and that subfamily a family, or the lookups
     * below throw and the result is null.
     */
    public TTarifaVenta loadTarifaVentaArticulo(int tarifaventa_, TArticulo Articulo, int desglose_) {
        TTarifaVenta tarifaventa = new TTarifaVenta();
        // The date conditions below compare text, so they order dates correctly only as far as
        // this format's text sorts in time order.
        String ahora = ERPMobile.SQLiteDateFormat.format(new Date());
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        try {
            mColumnMap.put("tarifa_","tarifa_");
            mColumnMap.put("numlin_","numlin_");
            mColumnMap.put("articulo_","articulo_");
            mColumnMap.put("familia_","familia_");
            mColumnMap.put("subfamilia_","subfamilia_");
            mColumnMap.put("desglose_","desglose_");
            mColumnMap.put("concepto","concepto");
            mColumnMap.put("ptv","ptv");
            mColumnMap.put("pordto","pordto");
            mColumnMap.put("impdto","impdto");
            mColumnMap.put("fechainicial","fechainicial");
            mColumnMap.put("fechafinal","fechafinal");
            mColumnMap.put("iva_","iva_");
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" tarifasventa ");
            // Three match levels are accepted. For article A1 in subfamily S of family F, a row
            // matches when articulo_ is A1, or when articulo_ is blank and subfamilia_ is S, or
            // when both are blank and familia_ is F. A null start or end date, or one on or before
            // 1899-12-31, counts as an open bound.
            String where = "tarifa_ = " + tarifaventa_ + " AND ((articulo_ = '" + sqlLiteral(Articulo.getArticulo_()) + "') OR (articulo_ = '' and " +
                    "subfamilia_ = '" + sqlLiteral(Articulo.getSubfamilia().getSubfamilia_()) + "') OR (articulo_ = '' and " +
                    "subfamilia_ = '' and " +
                    "familia_ = '" + sqlLiteral(Articulo.getSubfamilia().getFamilia().getFamilia_()) + "')) AND " +
                    "(fechainicial is null OR fechainicial <='1899-12-31 00:00:00' OR fechainicial <= '" + ahora +"') AND " +
                    "(fechafinal is null OR fechafinal <='1899-12-31 00:00:00' OR fechafinal >= '" + ahora +"')";
            // With desglose_ = 2, a row is kept only if its desglose_ is 2 or its subfamilia_ or
            // familia_ equals the article's. An article-level row with desglose_ 1 and blank
            // subfamily and family is therefore dropped.
            if (desglose_ > 0) {
                where = where + " AND (desglose_ = " + desglose_ + " OR " +
                    "subfamilia_ = '" + sqlLiteral(Articulo.getSubfamilia().getSubfamilia_()) + "' OR " +
                    "familia_ = '" + sqlLiteral(Articulo.getSubfamilia().getFamilia().getFamilia_()) + "')";
            }
            queryBuilder.appendWhere(where);
            queryBuilder.setProjectionMap(mColumnMap);
            // Sorting by numlin_ descending means the first row is the matching line with the
            // highest line number, and only that row is read.
            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, " numlin_ DESC ");

            // Unlike loadTarifasVenta, this method reads no DSArticulo, so the returned object
            // gets only articulo_ and not an Articulo.
            if (cursor.moveToFirst()) {
                tarifaventa.setTarifa_(cursor.getInt(cursor.getColumnIndex("tarifa_")));
                tarifaventa.setNumlin_(cursor.getInt(cursor.getColumnIndex("numlin_")));
                tarifaventa.setArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));
                tarifaventa.setFamilia_(cursor.getString(cursor.getColumnIndex("familia_")));
                tarifaventa.setSubfamilia_(cursor.getString(cursor.getColumnIndex("subfamilia_")));
                tarifaventa.setDesglose_(cursor.getInt(cursor.getColumnIndex("desglose_")));
                tarifaventa.setConcepto(cursor.getString(cursor.getColumnIndex("concepto")));
                tarifaventa.setPtv(cursor.getDouble(cursor.getColumnIndex("ptv")));
                tarifaventa.setPordto(cursor.getDouble(cursor.getColumnIndex("pordto")));
                tarifaventa.setImpdto(cursor.getDouble(cursor.getColumnIndex("impdto")));
                // Null dates are skipped explicitly here. An unparsable date, though, throws to
                // the outer catch and turns the whole result into null.
                if (!cursor.isNull(cursor.getColumnIndex("fechainicial")))
                    tarifaventa.setFechainicial(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fechainicial"))));
                if (!cursor.isNull(cursor.getColumnIndex("fechafinal")))
                    tarifaventa.setFechafinal(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fechafinal"))));
                tarifaventa.setIva_(cursor.getInt(cursor.getColumnIndex("iva_")));
            } else {
                tarifaventa = null;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en daTarifaVenta::loadTarifaVentaArticulo",e);
            tarifaventa = null;
        }
        return tarifaventa;
    }

    /**
     * The family code is sent with a ^ prefix added. Each object that fails to parse or save is
     * logged and skipped. Any failure to obtain the array, including the 60 second timeout, is
     * rethrown as a plain Exception carrying only the original message.
     */
    public int getTarifasVentaFamiliaFromERP(int tarifa_, String familia_) throws Exception {
        int ret = 0;
        FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(
                new GetTarifasVentaFamiliaFromERP(tarifa_, "^" + familia_));
        // A fresh executor is made per call, and get blocks the calling thread until the server
        // replies or the timeout expires.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        try {
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            for (int i = 0; i < JSONArrayData.size(); i++) {
                try {
                    TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
                    TTarifaVenta tarifaVenta = new TTarifaVenta();
                    tarifaVenta.tarifaVentaFromJSONObject(JSONObjeto);
                    saveTarifaVenta(tarifaVenta);
                    // ret grows once for each object that parses and reaches saveTarifaVenta.
                    ret++;
                } catch (Exception e) {
                    Log.e("ERPMobile","Error almacenando tarifas de venta: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile","Error importando tarifas de venta: " + e.getMessage());
            throw new Exception(e.getMessage());
        }
        es.shutdown();
        return ret;
    }

    /**
     * Works like getTarifasVentaFamiliaFromERP but for the whole tarifa, and reports a fetch
     * failure as -1 instead of throwing; 0 means the server sent an empty array.
     */
    public int getTarifasVentaFromERP(int tarifa_) {
        int ret = 0;
        FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(
                new GetTarifasVentaFromERP(tarifa_));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        try {
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            for (int i = 0; i < JSONArrayData.size(); i++) {
                try {
                    TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
                    TTarifaVenta tarifaVenta = new TTarifaVenta();
                    tarifaVenta.tarifaVentaFromJSONObject(JSONObjeto);
                    saveTarifaVenta(tarifaVenta);
                    ret++;
                } catch (Exception e) {
                    Log.e("ERPMobile","Error almacenando tarifas de venta: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile","Error importando tarifas de venta: " + e.getMessage());
            ret = -1;
        }
        es.shutdown();
        return ret;
    }


    /**
     * Builds one map per result row with keys tarifa and familia, reading tarifa numbers from
     * cliente joined to familia. A failure is shown as a toast and rethrown as a plain Exception
     * with the same message.
     */
    public ArrayList<HashMap<String, String>> loadListaTarifasFamilia() throws Exception {
        ArrayList<HashMap<String, String>> tarifas = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        try {
            mColumnMap.put("distinct (tabladtos_)","distinct (tabladtos_)");
            mColumnMap.put("familia_","familia_");
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" cliente LEFT JOIN familia ");
            queryBuilder.setProjectionMap(mColumnMap);
            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, " tabladtos_, familia_ ");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, String> item = new HashMap<String, String>();
                // getInt returns 0 for a null tabladtos_, so a client without a tarifa appears as
                // "0".
                item.put("tarifa", String.valueOf(cursor.getInt(cursor.getColumnIndex("tabladtos_"))));
                item.put("familia", cursor.getString(cursor.getColumnIndex("familia_")));
                tarifas.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando lista de tarifas de clientes: " + e.getMessage());
            throw new Exception(e.getMessage());
        }
        return tarifas;
    }


    /**
     * Returns one map per tarifa number found on client rows, sorted by number, under the key
     * tarifa. Any failure returns null.
     */
    public ArrayList<HashMap<String, String>> loadListaTarifas() {
        ArrayList<HashMap<String, String>> tarifas = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> mColumnMap = new HashMap<String, String>();
        try {
            mColumnMap.put("distinct (tabladtos_)","distinct (tabladtos_)");
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(" cliente ");
            queryBuilder.setProjectionMap(mColumnMap);
            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, " tabladtos_ ");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("tarifa", String.valueOf(cursor.getInt(cursor.getColumnIndex("tabladtos_"))));
                tarifas.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando lista de tarifas de clientes: " + e.getMessage());
            tarifas = null;
        }
        return tarifas;
    }

    /**
     * Fetches the lines of one tarifa and family from the server for the FutureTask in
     * getTarifasVentaFamiliaFromERP. A DBXException whose message contains session has expired, in
     * any letter case, gets exactly one retry with fresh login data. Any other DBXException, or a
     * failing retry, is rethrown as a plain Exception with only its message.
     */
    private static class GetTarifasVentaFamiliaFromERP implements Callable<TJSONArray> {
        private int tarifa_;
        private String familia_;
        public GetTarifasVentaFamiliaFromERP(int tar_, String fam_) {
            tarifa_ = tar_;
            familia_ = fam_;
        }
        public TJSONArray call() throws Exception {
            Thread.sleep(0);
            TJSONArray JSONArrayData;
            String err = "";
            DSProxy.TGesLanERPMobileServerMethods.GetTarifasVentaFamiliaJSONReturns ret;
            try {
                try {
                    // err is passed in but, being a Java String, cannot be changed by the call;
                    // server errors come back in ret.error instead.
                    ret = ERPMobile.ServerMethods.GetTarifasVentaFamiliaJSON(ERPMobile.getJSONLoginDevice(), tarifa_, familia_, err);
                } catch (DBXException e) {
                    try {
                        // Si la sesión ha caducado se reintenta una vez
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetTarifasVentaFamiliaJSON(ERPMobile.getJSONLoginDevice(), tarifa_, familia_, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception e2) {
                        throw new Exception(e2.getMessage());
                    }
                }
                // An empty error text means success; any other text becomes the exception message
                // that getTarifasVentaFamiliaFromERP logs and rethrows.
                if (ret.error.isEmpty()) {
                    JSONArrayData = ret.returnValue;
                } else {
                    throw new Exception(ret.error);
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONArrayData;
        }
    }

    /**
     * Same retry and error flow as GetTarifasVentaFamiliaFromERP, but asks for every line of the
     * tarifa. Used by getTarifasVentaFromERP, which maps any exception thrown here to -1.
     */
    private static class GetTarifasVentaFromERP implements Callable<TJSONArray> {
        private int tarifa_;
        public GetTarifasVentaFromERP(int tar_) {
            tarifa_ = tar_;
        }
        public TJSONArray call() throws Exception {
            Thread.sleep(0);
            TJSONArray JSONArrayData;
            String err = "";
            DSProxy.TGesLanERPMobileServerMethods.GetTarifasVentaJSONReturns ret;
            try {
                try {
                    ret = ERPMobile.ServerMethods.GetTarifasVentaJSON(ERPMobile.getJSONLoginDevice(), tarifa_, err);
                } catch (DBXException e) {
                    try {
                        // Si la sesión ha caducado se reintenta una vez
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetTarifasVentaJSON(ERPMobile.getJSONLoginDevice(), tarifa_, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception e2) {
                        throw new Exception(e2.getMessage());
                    }
                }
                // A non-empty ret.error is thrown even when returnValue holds data, so partial
                // results are never saved.
                if (ret.error.isEmpty()) {
                    JSONArrayData = ret.returnValue;
                } else {
                    throw new Exception(ret.error);
                }
            } catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONArrayData;
        }
    }

}

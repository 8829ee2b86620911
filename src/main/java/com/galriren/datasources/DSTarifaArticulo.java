/*
 * Reads and writes article price tariffs in the local SQLite database and imports them from the
 * ERP server. Price lookups join tariff detail rows (tarifa_articulo_detalle) with their tariff
 * header. Single lookups also join the article and VAT tables. From the stored price they derive
 * base, tasa, VAT, surcharge and total amounts. loadTarifaAplicar builds a fallback chain on top
 * of loadTarifaArticulo and loadTarifa, and the spinner builder formats the per-article list for
 * display. Imports run a server call on a one-thread executor, wait up to 60 seconds, then store
 * each returned JSON object through the same database handle the lookups read.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.erp.R;
import com.galriren.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Data-access class for tariff headers (tarifa_articulo) and per-article, per-desglose tariff
 * details (tarifa_articulo_detalle), plus their import from the ERP server.
 */
public class DSTarifaArticulo {
    /**
     * Shared handle copied from ERPMobile.database when the instance is built; if
     * ERPMobile.database is later reassigned, this instance keeps the old reference.
     */
    private SQLiteDatabase database;

    public DSTarifaArticulo(){
        database = ERPMobile.database;
    }

    /**
     * Loads the single detail row for one article, desglose and tariff, and computes its amounts.
     * If no row matches, the fresh TTarifaArticulo is returned without any setter having been
     * called. On any exception it shows a toast, logs, and returns null.
     */
    public TTarifaArticulo loadTarifaArticulo(String sArticulo_, int iDesglose_, String sTarifa_){
        TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();
        Cursor cursor;
        double dTarifa=  0.0d;
        double dBaseTarifa = 0.0d;
        double dTasaTarifa = 0.0d;
        double dIvaTarifa = 0.0d;
        double dRecTarifa = 0.0d;
        double dTotalTarifa = 0.0d;

        HashMap<String, String> mColumnMap = new HashMap<>();
        try{
            ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), false);

            // The map keys are the qualified names and the values add aliases. With a null
            // projection the builder selects every map value, so the aliases are the column names
            // read from the cursor below.
            mColumnMap.put("tad.tarifa_articulo_", "tad.tarifa_articulo_ as tarifa_articulo_");
            mColumnMap.put("ta.descripcion", "ta.descripcion as descripcion");

            mColumnMap.put("tad.articulo_", "tad.articulo_ as articulo_");
            mColumnMap.put("tad.desglose_", "tad.desglose_ as desglose_");
            mColumnMap.put("tad.concepto", "tad.concepto as concepto");
            mColumnMap.put("tad.tarifa", "tad.tarifa as tarifa");

            mColumnMap.put("a.tasa_inc", "a.tasa_inc as tasa_inc");
            mColumnMap.put("a.imptasa", "a.imptasa as imptasa");
            mColumnMap.put("a.portasa","a.portasa as portasa");

            mColumnMap.put("i.iva","i.iva as iva");
            mColumnMap.put("i.rec","i.rec as rec");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

            // Left joins keep the detail row even when the header, article or VAT row is missing;
            // the joined columns then come back NULL and getDouble reads them as 0.
            String tables = " tarifa_articulo_detalle tad "
                    +" left join tarifa_articulo ta on tad.tarifa_articulo_ = ta.tarifa_articulo_ "
                    +" left join articulo a on a.articulo_ = tad.articulo_"
                    +" left join iva i on a.iva_ = i.iva_";

            queryBuilder.setTables(tables);

            // Article and tariff codes are quoted with sqlEscapeString. The desglose is an int, so
            // it is concatenated directly.
            String sWhere = " tad.articulo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(sArticulo_)) + " " +
                           " and tad.desglose_ = " + iDesglose_ +
                           " and tad.tarifa_articulo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(sTarifa_));

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            // Orders by the alias; the filter already fixes the tariff, so at most the first row
            // is used.
            String orderBy = " tarifa_articulo_ ASC";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            if (cursor.moveToFirst()) {
                tTarifaArticulo.setsTarifaArticulo_(cursor.getString(cursor.getColumnIndex("tarifa_articulo_")));
                tTarifaArticulo.setsDescripcionTarifa(cursor.getString(cursor.getColumnIndex("descripcion")));
                tTarifaArticulo.setsArticulo_(cursor.getString(cursor.getColumnIndex("articulo_")));

                tTarifaArticulo.setiDesglose_(cursor.getInt(cursor.getColumnIndex("desglose_")));
                tTarifaArticulo.setsConcepto(cursor.getString(cursor.getColumnIndex("concepto")));
                boolean bTasaInc = true;
                // A NULL tasa_inc counts as tasa included (true); otherwise only the string "1"
                // means included.
                if(cursor.getString(cursor.getColumnIndex("tasa_inc"))!=null){
                    bTasaInc = cursor.getString(cursor.getColumnIndex("tasa_inc")).equals("1");
                }
                double impTasa = cursor.getDouble(cursor.getColumnIndex("imptasa"));
                double porTasa = cursor.getDouble(cursor.getColumnIndex("portasa"));
                double porIva = cursor.getDouble(cursor.getColumnIndex("iva"));
                double porRec = cursor.getDouble(cursor.getColumnIndex("rec"));
                dBaseTarifa = cursor.getDouble(cursor.getColumnIndex("tarifa"));

                // dTarifa keeps the stored price unchanged, while dBaseTarifa is reduced below
                // when tasa is included.
                dTarifa = dBaseTarifa;
                dTasaTarifa = impTasa;
                // With a percentage, tasa is the part of the price above price/(1+portasa/100),
                // replacing the fixed imptasa. Example: price 110, portasa 10 gives 110/1.1 = 100,
                // so tasa = 10.
                if (porTasa != 0){
                    double dBaseAux = dBaseTarifa/(1+(Double.valueOf(porTasa)/100));
                    dTasaTarifa=dBaseTarifa-dBaseAux;
                }
                // VAT and surcharge are taken on the full stored price, before tasa is removed.
                // Example: 21% of 110 gives 23.1; a 5.2% rec gives 5.72.
                dIvaTarifa = Double.valueOf((porIva/100)*dBaseTarifa);
                dRecTarifa = Double.valueOf((porRec/100)*dBaseTarifa);
                if (bTasaInc){
                    dBaseTarifa = dBaseTarifa - dTasaTarifa;    // Base sin tasa
                }
                // Total adds base, VAT and tasa but not the surcharge. Continuing the example with
                // tasa included: base 100, plus VAT 23.1, plus tasa 10, gives 133.1.
                dTotalTarifa = dBaseTarifa + dIvaTarifa + dTasaTarifa;

                tTarifaArticulo.setdTarifa(dTarifa);
                tTarifaArticulo.setdBaseTarifa(dBaseTarifa);
                tTarifaArticulo.setdIvaTarifa(dIvaTarifa);
                tTarifaArticulo.setdRecTarifa(dRecTarifa);
                tTarifaArticulo.setdTasaTarifa(dTasaTarifa);
                tTarifaArticulo.setdTotalTarifa(dTotalTarifa);
            }
            cursor.close();
        }
        catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error en DSTarifaArticulo::loadTarifaArticulo: "+e.getMessage());
            Log.e("ERPMobile", "Error en DSTarifaArticulo::loadTarifaArticulo", e);
            tTarifaArticulo = null;
        }

        return tTarifaArticulo;
    }

    /**
     * Stores one detail row. CONFLICT_REPLACE makes a row that clashes on a unique key overwrite
     * the existing one, so repeated imports update prices. Returns false only when an exception is
     * thrown.
     */
    public boolean saveDetalleTarifaArticulo(TTarifaArticulo tTarifaArticulo){
        boolean guardado = true;
        try {
            ContentValues nuevoRegistro = new ContentValues();

            nuevoRegistro.put("tarifa_articulo_", tTarifaArticulo.getsTarifaArticulo_());
            nuevoRegistro.put("articulo_", tTarifaArticulo.getsArticulo_());
            nuevoRegistro.put("desglose_", tTarifaArticulo.getiDesglose_());
            nuevoRegistro.put("concepto", tTarifaArticulo.getsConcepto());
            nuevoRegistro.put("tarifa", tTarifaArticulo.getdTarifa());

            database.insertWithOnConflict("tarifa_articulo_detalle", null, nuevoRegistro,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch(Exception e){
            ERPMobile.mostrarToastDesdeThread("Error guardando tarifa de articulo: "+e.getMessage());
            guardado = false;
        }
        return guardado;
    }

    /**
     * Finds the tariff to apply, trying progressively more general rows until one has a non-empty
     * tariff code. On any exception it logs and returns an empty TTarifaArticulo, never null.
     */
    public TTarifaArticulo loadTarifaAplicar(String sArticulo_, int iDesglose_, String sTarifa_){
        TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();
        try {
            tTarifaArticulo = loadTarifaArticulo(sArticulo_, iDesglose_, sTarifa_);
            // Each fallback step runs only while the current result's tariff code is empty. An
            // exact desglose match is always tried first.
            if (tTarifaArticulo.getsTarifaArticulo_().isEmpty()) {
                // For a tariff that TTarifaArticulo.isTarifaDefecto accepts, the only fallback is
                // the same tariff at desglose 0, and only when a desglose was asked for.
                if (TTarifaArticulo.isTarifaDefecto(sTarifa_)){
                    if (iDesglose_ > 0){
                        tTarifaArticulo = loadTarifaArticulo(sArticulo_, 0, sTarifa_);
                    }
                }
                else {
                    // Other tariffs try, in order: same desglose with tariff "1", then desglose 0
                    // with the requested tariff, then desglose 0 with tariff "1". Example: article
                    // A, desglose 3, tariff "5" tries (A,3,"5"), (A,3,"1"), (A,0,"5"), (A,0,"1").
                    if (iDesglose_ > 0) {
                        tTarifaArticulo = loadTarifaArticulo(sArticulo_, iDesglose_, "1");
                        if (tTarifaArticulo.getsTarifaArticulo_().isEmpty()) {
                            tTarifaArticulo = loadTarifaArticulo(sArticulo_, 0, sTarifa_);
                        }
                    }
                    if (tTarifaArticulo.getsTarifaArticulo_().isEmpty()) {
                        tTarifaArticulo = loadTarifaArticulo(sArticulo_, 0, "1");
                    }
                }
            }
            // Last resort: only the tariff header (code and description) is loaded, and no amounts
            // are set.
            if (tTarifaArticulo.getsTarifaArticulo_().isEmpty()){
                DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
                tTarifaArticulo = dsTarifaArticulo.loadTarifa(sTarifa_);
            }
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error en DSTarifaArticulo::loadTarifaArticulo", e);
            tTarifaArticulo = new TTarifaArticulo();
        }
        return tTarifaArticulo;
    }

    /**
     * Loads one tariff header by code into a TTarifaArticulo with only code and description
     * filled. Returns null on error.
     */
    public TTarifaArticulo loadTarifa(String sTarifa_){
        TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();
        Cursor cursor;

        HashMap<String, String> mColumnMap = new HashMap<>();
        try{
            mColumnMap.put("ta.tarifa_articulo_", "ta.tarifa_articulo_ as tarifa_articulo_");
            mColumnMap.put("ta.descripcion", "ta.descripcion as descripcion");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " tarifa_articulo ta ";
            queryBuilder.setTables(tables);

            String sWhere = "ta.tarifa_articulo_ = " + DatabaseUtils.sqlEscapeString(String.valueOf(sTarifa_));

            queryBuilder.appendWhere(sWhere);
            queryBuilder.setProjectionMap(mColumnMap);

            cursor = queryBuilder.query(database, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                tTarifaArticulo.setsTarifaArticulo_(cursor.getString(cursor.getColumnIndex("tarifa_articulo_")));
                tTarifaArticulo.setsDescripcionTarifa(cursor.getString(cursor.getColumnIndex("descripcion")));
            }
            if (!cursor.isClosed()){
                cursor.close();
            }
        }
        catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error en DSTarifaArticulo::loadTarifa: "+e.getMessage());
            Log.e("ERPMobile", "Error en DSTarifaArticulo::loadTarifa", e);
            tTarifaArticulo = null;
        }

        return tTarifaArticulo;
    }

    /**
     * Lists every tariff header ordered by code. Returns null, not an empty list, when the query
     * fails.
     */
    public ArrayList<TTarifaArticulo> loadTarifas(){
        ArrayList<TTarifaArticulo> alTarifas = new ArrayList<>();
        Cursor cursor;

        HashMap<String, String> mColumnMap = new HashMap<>();
        try{
            mColumnMap.put("tarifa_articulo_", "tarifa_articulo_");
            mColumnMap.put("descripcion", "descripcion");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " tarifa_articulo ";
            queryBuilder.setTables(tables);

            queryBuilder.setProjectionMap(mColumnMap);

            String orderBy = " tarifa_articulo_ ";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();
                tTarifaArticulo.setsTarifaArticulo_(cursor.getString(cursor.getColumnIndex("tarifa_articulo_")));
                tTarifaArticulo.setsDescripcionTarifa(cursor.getString(cursor.getColumnIndex("descripcion")));

                alTarifas.add(tTarifaArticulo);
            }
            cursor.close();
        }
        catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando tarifas: "+e.getMessage());
            alTarifas = null;
        }

        return alTarifas;
    }

    public ArrayList<TTarifaArticulo> loadTarifasArticulo(TArticulo tArticulo){
        return loadTarifasArticulo(tArticulo, false);
    }

    /**
     * Lists the tariffs priced for an article, computing amounts from the article's own tasa and
     * VAT data rather than from joined tables. SinDesglose forces desglose 0 even when the article
     * has a selected desglose. On error it returns whatever rows were built before the failure.
     */
    public ArrayList<TTarifaArticulo> loadTarifasArticulo(TArticulo tArticulo, boolean SinDesglose){
        ArrayList<TTarifaArticulo> alTarifas = new ArrayList<>();

        Cursor cursor;
        ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), false);
        try {
            HashMap<String, String> mColumnMap = new HashMap<>();
            double dTarifa=  0.0d;
            double dBaseTarifa = 0.0d;
            double dTasaTarifa = 0.0d;
            double dIvaTarifa = 0.0d;
            double dTotalTarifa = 0.0d;
            double dRecTarifa = 0.0d;

            mColumnMap.put("ta.tarifa_articulo_", "ta.tarifa_articulo_ as tarifa_articulo_");
            mColumnMap.put("ta.descripcion", "ta.descripcion as descripcion");
            mColumnMap.put("tad.tarifa", "tad.tarifa as tarifa");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " tarifa_articulo_detalle tad "+
                    " left join tarifa_articulo ta " +
                    "on ta.tarifa_articulo_=tad.tarifa_articulo_";

            queryBuilder.setTables(tables);
            queryBuilder.setProjectionMap(mColumnMap);
            // Desglose 0 is used when no desglose is selected; otherwise the selected desglose's
            // number is used.
            int iDesglose = 0;
            if (tArticulo.getDesgloseSeleccionado()!=null){
                iDesglose = tArticulo.getDesgloseSeleccionado().getDesglose_();
            }
            if (SinDesglose){
                iDesglose = 0;
            }
            String sWhere = "tad.articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(tArticulo.getArticulo_()))+" and "+
                    "tad.desglose_ = "+String.valueOf(iDesglose);

            queryBuilder.appendWhere(sWhere);

            String orderBy = "tarifa_articulo_ ASC";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                String sTarifa_ = cursor.getString(cursor.getColumnIndex("tarifa_articulo_"));
                String sDescripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
                dTarifa = cursor.getDouble(cursor.getColumnIndex("tarifa"));

                // Same arithmetic as loadTarifaArticulo: tasa comes from imptasa, or from portasa
                // when that is non-zero; VAT and rec are taken on the full price; tasa is removed
                // from the base only when tasa_inc is set.
                dBaseTarifa = dTarifa;
                dTasaTarifa = tArticulo.getImptasa();
                if (tArticulo.getPortasa()!= 0){
                    double dBaseAux = dBaseTarifa/(1+(Double.valueOf(tArticulo.getPortasa())/100));
                    dTasaTarifa=dBaseTarifa-dBaseAux;
                }
                dIvaTarifa = Double.valueOf((tArticulo.getIva().getIva()/100)*dBaseTarifa);
                dRecTarifa = Double.valueOf((tArticulo.getIva().getRec()/100)*dBaseTarifa);
                if (tArticulo.isTasa_inc()){
                    dBaseTarifa = dBaseTarifa - dTasaTarifa;
                }
                dTotalTarifa = dBaseTarifa + dIvaTarifa + dTasaTarifa;

                // Rows where both price and tasa are zero are left out of the list.
                if (dTarifa!=0 || dTasaTarifa!=0){
                    TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();
                    tTarifaArticulo.setsTarifaArticulo_(sTarifa_);
                    tTarifaArticulo.setsDescripcionTarifa(sDescripcion);
                    tTarifaArticulo.setdTarifa(dTarifa);
                    tTarifaArticulo.setdBaseTarifa(dBaseTarifa);
                    tTarifaArticulo.setdIvaTarifa(dIvaTarifa);
                    tTarifaArticulo.setdRecTarifa(dRecTarifa);
                    tTarifaArticulo.setdTotalTarifa(dTotalTarifa);
                    tTarifaArticulo.setdTasaTarifa(dTasaTarifa);

                    alTarifas.add(tTarifaArticulo);
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error en DSTarifaArticulo::loadTarifasArticulo", e);
            ERPMobile.mostrarToastDesdeThread("Error en DSTarifaArticulo::loadTarifasArticulo: "+e.getMessage());
        }

        return alTarifas;

    }

    /**
     * Same as loadTarifasArticulo but for one desglose. imptasa and portasa come from the
     * desglose, while the VAT rates and tasa_inc come from the article loaded through
     * DSArticulo.loadArticuloParaTarifa before the query runs.
     */
    public ArrayList<TTarifaArticulo> loadTarifasDesglose(TDesglose tDesglose){
        ArrayList<TTarifaArticulo> alTarifas = new ArrayList<>();

        Cursor cursor;
        ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), false);
        try {
            DSArticulo dsArticulo = new DSArticulo();
            TArticulo tArticuloTarifa = dsArticulo.loadArticuloParaTarifa(tDesglose.getArticulo_());

            HashMap<String, String> mColumnMap = new HashMap<>();
            double dTarifa=  0.0d;
            double dBaseTarifa = 0.0d;
            double dTasaTarifa = 0.0d;
            double dIvaTarifa = 0.0d;
            double dTotalTarifa = 0.0d;
            double dRecTarifa = 0.0d;

            mColumnMap.put("ta.tarifa_articulo_", "ta.tarifa_articulo_ as tarifa_articulo_");
            mColumnMap.put("ta.descripcion", "ta.descripcion as descripcion");
            mColumnMap.put("tad.tarifa", "tad.tarifa as tarifa");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " tarifa_articulo_detalle tad "+
                    " left join tarifa_articulo ta " +
                    "on ta.tarifa_articulo_=tad.tarifa_articulo_";

            queryBuilder.setTables(tables);
            queryBuilder.setProjectionMap(mColumnMap);

            String sWhere = "tad.articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(tDesglose.getArticulo_()))+" and "+
                    "tad.desglose_ = "+String.valueOf(tDesglose.getDesglose_());

            queryBuilder.appendWhere(sWhere);

            String orderBy = "tarifa_articulo_ ASC";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                String sTarifa_ = cursor.getString(cursor.getColumnIndex("tarifa_articulo_"));
                String sDescripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
                dTarifa = cursor.getDouble(cursor.getColumnIndex("tarifa"));

                dBaseTarifa = dTarifa;
                // Tasa starts from the desglose's fixed amount and is replaced by the percentage
                // share of the price when the desglose's portasa is non-zero.
                dTasaTarifa = tDesglose.getImptasa();
                if (tDesglose.getPortasa()!= 0){
                    double dBaseAux = dBaseTarifa/(1+(Double.valueOf(tDesglose.getPortasa())/100));
                    dTasaTarifa=dBaseTarifa-dBaseAux;
                }
                dIvaTarifa = Double.valueOf((tArticuloTarifa.getIva().getIva()/100)*dBaseTarifa);
                dRecTarifa = Double.valueOf((tArticuloTarifa.getIva().getRec()/100)*dBaseTarifa);
                if (tArticuloTarifa.isTasa_inc()){
                    dBaseTarifa = dBaseTarifa - dTasaTarifa;
                }
                dTotalTarifa = dBaseTarifa + dIvaTarifa + dTasaTarifa;

                if (dTarifa!=0 || dTasaTarifa!=0){
                    TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();
                    tTarifaArticulo.setsTarifaArticulo_(sTarifa_);
                    tTarifaArticulo.setsDescripcionTarifa(sDescripcion);
                    tTarifaArticulo.setdTarifa(dTarifa);
                    tTarifaArticulo.setdBaseTarifa(dBaseTarifa);
                    tTarifaArticulo.setdIvaTarifa(dIvaTarifa);
                    tTarifaArticulo.setdRecTarifa(dRecTarifa);
                    tTarifaArticulo.setdTotalTarifa(dTotalTarifa);
                    tTarifaArticulo.setdTasaTarifa(dTasaTarifa);

                    alTarifas.add(tTarifaArticulo);
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error en DSTarifaArticulo::loadTarifasArticulo", e);
            ERPMobile.mostrarToastDesdeThread("Error en DSTarifaArticulo::loadTarifasArticulo: "+e.getMessage());
        }

        return alTarifas;

    }

    /**
     * Reports whether at least one detail row exists for the article and desglose, regardless of
     * its price. Returns false when the query fails.
     */
    public boolean desgloseTieneTarifa(String sArticulo_, int iDesglose_){
        boolean bTieneTarifas = false;
        Cursor cursor;
        try {
            HashMap<String, String> mColumnMap = new HashMap<>();

            mColumnMap.put("ta.tarifa_articulo_", "ta.tarifa_articulo_ as tarifa_articulo_");
            mColumnMap.put("ta.descripcion", "ta.descripcion as descripcion");
            mColumnMap.put("tad.tarifa", "tad.tarifa as tarifa");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " tarifa_articulo_detalle tad "
                    +" left join tarifa_articulo ta "
                    +"on ta.tarifa_articulo_=tad.tarifa_articulo_";

            queryBuilder.setTables(tables);
            queryBuilder.setProjectionMap(mColumnMap);

            String sWhere = "tad.articulo_ = "+DatabaseUtils.sqlEscapeString(String.valueOf(sArticulo_))+" and "
                    +"tad.desglose_ = "+String.valueOf(iDesglose_);

            queryBuilder.appendWhere(sWhere);

            String orderBy = "tarifa_articulo_ ASC";

            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            if (cursor.moveToFirst()){
                bTieneTarifas = true;
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error en DSTarifaArticulo::desgloseTieneTarifa", e);
            ERPMobile.mostrarToastDesdeThread("Error en DSTarifaArticulo::desgloseTieneTarifa: "+e.getMessage());
        }
        return bTieneTarifas;
    }

    /**
     * Builds spinner entries for an article's tariffs, keyed by tariff description. A non-empty
     * primerElemento becomes a first entry with an empty key. Entries follow the order of
     * loadTarifasArticulo(tArticulo), which uses the article's selected desglose.
     */
    public ArrayList<SpinnerUtils> loadTarifasArticuloParaSpinner(String primerElemento, TArticulo tArticulo){
        ArrayList<SpinnerUtils> alTarifasSpinner= new ArrayList<>();
        ArrayList<TTarifaArticulo> alTarifasArticulo = new ArrayList<>();
        try{
            String keyMostrarTarifasEsp = ERPMobile.context.getResources().getString(R.string.key_mostrar_tarifas_especiales);
            ERPMobile.bdPrefs.getBoolean(keyMostrarTarifasEsp, true);

            if (!primerElemento.equals("")) {
                String sSpinnerKey = "";
                String sSpinnerValue = primerElemento;
                alTarifasSpinner.add(new SpinnerUtils(sSpinnerKey, sSpinnerValue));
            }

            alTarifasArticulo = loadTarifasArticulo(tArticulo);
            for(TTarifaArticulo tTarifaArticulo : alTarifasArticulo){
                String sSpinnerKey = tTarifaArticulo.getsDescripcionTarifa();
                double dBaseTarifa = tTarifaArticulo.getdBaseTarifa();
                double dTotalTarifa = tTarifaArticulo.getdTotalTarifa();

                // The label shows the description, the base amount in euros, and the total amount
                // in parentheses, both formatted with ERPMobile.decimalformat.
                String sSpinnerValue = sSpinnerKey + " - "
                        + ERPMobile.decimalformat.format(dBaseTarifa) + " \u20AC "
                        + "("+ERPMobile.decimalformat.format(dTotalTarifa)+" \u20AC IVA inc.)";

                alTarifasSpinner.add(new SpinnerUtils(sSpinnerKey, sSpinnerValue));
            }
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error en DSTarifaArticulo::loadTarifasArticuloParaSpinner", e);
            ERPMobile.mostrarToastDesdeThread("Error en DSTarifaArticulo::loadTarifasArticuloParaSpinner: "+e.getMessage());
        }
        return alTarifasSpinner;
    }

    /**
     * Downloads tariff headers for one iteration and inserts them. Returns the number of rows
     * inserted, or -1 when the server call fails, times out after 60 seconds, or returns no array.
     */
    public int getTarifasArticulosFromERP(int iIteracion) throws Exception{
        int ret = 0;
        FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<>(new GetTarifasArticulosFromERP(iIteracion));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        try {
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            // Each object is inserted in its own try block. A failing row, such as a duplicate key
            // rejected by insertOrThrow, is logged and skipped without stopping the loop or being
            // counted.
            for (int i = 0; i < JSONArrayData.size(); i++) {
                try {
                    TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
                    ContentValues cvTarifaArticulo = new ContentValues();
                    if (JSONObjeto.has("tarifa_articulo_")) {
                        cvTarifaArticulo.put("tarifa_articulo_", String.valueOf(JSONObjeto.getString("tarifa_articulo_")));
                    }
                    if (JSONObjeto.get("descripcion") != null) {
                        cvTarifaArticulo.put("descripcion", String.valueOf(JSONObjeto.getString("descripcion")));
                    }

                    database.insertOrThrow("tarifa_articulo", null, cvTarifaArticulo);
                    ret += 1;
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error almacenando tarifas de artículos: " + e.getMessage());
                }
            }
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error importando ofertas: "+e.getMessage());
            ret=-1;
        }
        // Shutdown runs on both the success and failure paths. It stops the executor from taking
        // more work but does not interrupt a task still running after a timeout.
        es.shutdown();
        return ret;
    }

    /**
     * Downloads tariff detail rows for an article range and tariff and stores each one through
     * saveDetalleTarifaArticulo, so existing rows are replaced. Returns the number of objects
     * whose parse and save calls did not throw, or -1 when the fetch fails or times out after 60
     * seconds.
     */
    public int getDetallesTarifasArticulosFromERP(String art_ini, String art_fin, String sTarifa, int iIter){
        int ret = 0;
        FutureTask<TJSONArray> futureTaskDataFromERP =
                new FutureTask<>(new GetDetallesTarifasArticulosFromERP(art_ini, art_fin, sTarifa, iIter));
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);
        try {
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            for(int i=0;i<JSONArrayData.size();i++){
                try {
                    TJSONObject JSONDetalleTarifa = JSONArrayData.getJSONObject(i);
                    TTarifaArticulo tTarifaArticulo = new TTarifaArticulo();
                    tTarifaArticulo.tarifaArticuloFromJSONObject(JSONDetalleTarifa);
                    saveDetalleTarifaArticulo(tTarifaArticulo);
                    ret+=1;
                }
                catch(Exception e){
                    Log.e("ERPMobile","Error almacenando detalle de tarifa de artículo: "+e.getMessage());
                }
            }
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error importando detalle de tarifa de artículo: "+e.getMessage());
            ret=-1;
        }
        es.shutdown();
        return ret;
    }

    /**
     * Server call for one iteration of tariff headers, run on the executor thread so the caller
     * can bound the wait.
     */
    private static class GetTarifasArticulosFromERP implements Callable<TJSONArray> {
        private int iIter;

        public GetTarifasArticulosFromERP(int iIteracion) {
            iIter = iIteracion;
        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0L);
            String err = "";
            TJSONArray JSONArrayData;
            try {
                DSProxy.TGesLanERPMobileServerMethods.GetTarifasArticulosJSONReturns ret;

                // A DBXException whose message contains "session has expired" gets exactly one
                // retry with a fresh login JSON; any other DBXException, or a failed retry, is
                // rethrown as a plain Exception carrying its message.
                try {
                    ret = ERPMobile.ServerMethods.GetTarifasArticulosJSON(ERPMobile.getJSONLoginDevice(), iIter, err);
                } catch (DBXException e) {
                    try {
                        // Reintento si la sesión ha caducado
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetTarifasArticulosJSON(ERPMobile.getJSONLoginDevice(), iIter, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    }
                    catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }

                // A non-empty error string in the server reply is turned into an exception, so the
                // caller sees it as a failed fetch.
                if(!ret.error.isEmpty()){
                    throw new Exception(ret.error);
                }

                // The array may be null; the caller then fails on size() and reports -1.
                JSONArrayData=ret.returnValue;
                if(JSONArrayData != null) {
                    JSONArrayData.size();
                }

            }
            catch (Exception e) {
                throw new Exception(e.getMessage());
            }

            return JSONArrayData;
        }
    }

    /**
     * Server call for tariff details. The tariff code, first and last article, and iteration
     * number are packed into a JSON object under the FIELD_* keys.
     */
    private static class GetDetallesTarifasArticulosFromERP implements Callable<TJSONArray> {
        private String articulo_ini;
        private String articulo_fin;
        private String sTarifa_;
        private int iIteracion;
        public GetDetallesTarifasArticulosFromERP(String art_ini, String art_fin, String sTarifa, int iIter) {
            articulo_ini = art_ini;
            articulo_fin = art_fin;
            sTarifa_ = sTarifa;
            iIteracion = iIter;
        }

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0L);
            TJSONArray JSONArrayData;
            try {
                String err = "";
                TJSONObject JSONDatos = new TJSONObject();
                JSONDatos.addPairs("FIELD_TARIFA", sTarifa_);
                JSONDatos.addPairs("FIELD_ART_INI", articulo_ini);
                JSONDatos.addPairs("FIELD_ART_FIN",articulo_fin);
                JSONDatos.addPairs("FIELD_ITER", iIteracion);

                DSProxy.TGesLanERPMobileServerMethods.GetDetallesTarifasArticulosJSON_V2Returns ret;
                // Same single retry on an expired session as the header call, reusing the same
                // JSONDatos object.
                try {
                    ret = ERPMobile.ServerMethods.GetDetallesTarifasArticulosJSON_V2(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
                } catch (DBXException e) {
                    try {
                        // Reintento si la sesión ha caducado
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetDetallesTarifasArticulosJSON_V2(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    }
                    catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }

                if(!ret.error.isEmpty()){
                    throw new Exception(ret.error);
                }

                JSONArrayData=ret.returnValue;
                if(JSONArrayData != null) {
                    JSONArrayData.size();
                }
            }
            catch (Exception e) {
                throw new Exception(e.getMessage());
            }
            return JSONArrayData;
        }
    }

}

/*
 * Keeps the local conceptocartera table of portfolio concepts, each a code and a name, and fills
 * it from the ERP server. getConceptosCarteraFromERP runs GetConceptosFromERP on a single-thread
 * executor and waits up to 60 seconds for the JSON array. It then empties the table and saves each
 * element through saveConcepto within one transaction. loadConcepto reads a single concept by
 * code, and getConceptosParaSpinner reads them all, ordered by code, for a selection list. All
 * methods share the database taken from ERPMobile at construction.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.Toast;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TConceptoCartera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSConceptoCartera {

    private SQLiteDatabase database;

    public DSConceptoCartera() {
        this.database = ERPMobile.database;
    }

    /**
     * Guarda un concepto de cartera en la base de datos.
     */
    public boolean saveConcepto(TConceptoCartera concepto) {
        // Uses a plain insert with no conflict strategy, and returns false only when an exception
        // reaches the catch block, after a toast shows its message.
        boolean guardado = true;
        try {
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("concepto_", concepto.getConcepto_());
            nuevoRegistro.put("nombre", concepto.getNombre());

            database.insert("conceptocartera", null, nuevoRegistro);
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error guardando concepto cartera: " + e.getMessage());
            guardado = false;
        }
        return guardado;
    }

    /**
     * Carga un concepto a partir de su código.
     */
    public TConceptoCartera loadConcepto(int concepto_) {
        // Stays an empty object if no row has this code, and becomes null if the query throws.
        TConceptoCartera concepto = new TConceptoCartera();
        HashMap<String, String> mColumnMap = new HashMap<>();

        try {
            mColumnMap.put("concepto_", "concepto_");
            mColumnMap.put("nombre", "nombre");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " conceptocartera ";
            queryBuilder.setTables(tables);
            // The code is an int, so concatenating it puts only digits and a possible minus sign
            // into the SQL and needs no quoting.
            queryBuilder.appendWhere("concepto_ = " + concepto_);
            queryBuilder.setProjectionMap(mColumnMap);

            Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                concepto.setConcepto_(cursor.getInt(cursor.getColumnIndex("concepto_")));
                concepto.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
            }
            cursor.close();
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error cargando concepto cartera: " + e.getMessage());
            concepto = null;
        }

        return concepto;
    }

    /**
     * Devuelve una lista de conceptos para rellenar un spinner.
     */
    public ArrayList<TConceptoCartera> getConceptosParaSpinner(String primerElemento) {
        ArrayList<TConceptoCartera> listaConceptos = new ArrayList<>();
        HashMap<String, String> mColumnMap = new HashMap<>();
        Cursor cursor;

        // An empty primerElemento adds no placeholder. Otherwise the first entry has code -1 and
        // that text as its name, so the stored concepts start at index 1; for example, "Any"
        // yields [-1 Any] followed by the rows in code order.
        if(!primerElemento.equals("")) {
            // Primer elemento en el spinner
            TConceptoCartera Concepto = new TConceptoCartera();
            Concepto.setConcepto_(-1);
            Concepto.setNombre(primerElemento);

            // Guardar el primer elemento en la lista
            listaConceptos.add(Concepto);
        }

        try {
            mColumnMap.put("concepto_", "concepto_");
            mColumnMap.put("nombre", "nombre");

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            String tables = " conceptocartera ";
            queryBuilder.setTables(tables);
            queryBuilder.setProjectionMap(mColumnMap);

            String orderBy = " concepto_ ";
            cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                TConceptoCartera Concepto = new TConceptoCartera();
                Concepto.setConcepto_(cursor.getInt(cursor.getColumnIndex("concepto_")));
                Concepto.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
                listaConceptos.add(Concepto);
            }
            cursor.close();

        } catch (Exception e) {
            // On failure the list is returned anyway, holding the placeholder and any rows read
            // before the error.
            Toast.makeText(ERPMobile.context, "Error cargando conceptos de cartera: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return listaConceptos;
    }

    /**
     * Obtiene los conceptos desde el ERP e inserta los registros en la base de datos.
     */
    public int getConceptosCarteraFromERP() {

        // Counts concepts saved, and is set to -1 when the fetch, its 60-second wait or the
        // transaction fails.
        int ret = 0;

        // Crear y ejecutar la tarea en segundo plano
        FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<>(new GetConceptosFromERP());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.submit(futureTaskDataFromERP);

        try {

            // Cargar y parsear los objetos recibidos del ERP
            TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
            // The delete and all inserts share this transaction, so the table is replaced as a
            // whole. If anything throws before setTransactionSuccessful, endTransaction rolls back
            // and the previous concepts remain.
            database.beginTransaction();
            try {

            // Eliminar registros antiguos
            database.execSQL("DELETE FROM CONCEPTOCARTERA;");

            for (int i = 0; i < JSONArrayData.size(); i++) {
                // A bad element is logged and skipped without being counted, and the others are
                // still saved and committed.
                try {

                    TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
                    TConceptoCartera concepto = new TConceptoCartera();
                    concepto.conceptoFromJSONObject(JSONObjeto);
                    saveConcepto(concepto);
                    ret++;
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error almacenando conceptos de cartera: " + e.getMessage());
                }
            }

            database.setTransactionSuccessful();
            } finally {
                // Runs even when the delete or the loop throws, so the transaction is closed
                // before the outer catch sets -1.
                database.endTransaction();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error importando conceptos de cartera: " + e.getMessage());
            ret = -1;
        }
        // Called after the result is handled, on success or failure, to release the executor's
        // worker thread.
        es.shutdown();
        return ret;
    }

    /**
     * Clase interna para obtener los conceptos de cartera desde el ERP.
     */
    private static class GetConceptosFromERP implements Callable<TJSONArray> {

        /**
         * Takes no filters, and the only input to the server call is the device login JSON from
         * ERPMobile.
         */
        public GetConceptosFromERP() {}

        @Override
        public TJSONArray call() throws Exception {
            Thread.sleep(0);
            String err = "";

            try {
                DSProxy.TGesLanERPMobileServerMethods.GetConceptosJSONReturns ret;

                try {
                    // Llamada remota al servidor
                    ret = ERPMobile.ServerMethods.GetConceptosJSON(ERPMobile.getJSONLoginDevice(), err);
                } catch (DBXException e) {
                    // Reintento si la sesión ha expirado
                    try {
                        // An expired session, matched case-insensitively in the message, gets one
                        // retry, and any other DBXException is rethrown with only its message.
                        if (e.getMessage().toLowerCase().contains("session has expired")) {
                            ret = ERPMobile.ServerMethods.GetConceptosJSON(ERPMobile.getJSONLoginDevice(), err);
                        } else {
                            throw new Exception(e.getMessage());
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex.getMessage());
                    }
                }

                // Turns a server-reported error into an exception that getConceptosCarteraFromERP
                // receives through the future and answers with -1.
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

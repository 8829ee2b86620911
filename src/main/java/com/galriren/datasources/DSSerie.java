/*
 * Keeps the local SQLite table serie in step with the ERP server and reads it back for screens.
 * getSeriesFromERP runs the GetSeriesFromERP callable on a single-thread executor and waits up to
 * 60 seconds for its JSON array. Then, inside one transaction, it deletes every serie row, stores
 * settings from the first element in ERPMobile.bdPrefs and inserts each element through saveSerie.
 * loadSerie, getSeriesParaSpinner and getSeriesBloqueadas read rows back with SQLiteQueryBuilder,
 * and updateSiguienteDocumento writes the next-number counters back. All methods work on the
 * database handle taken from ERPMobile when the object is built.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import android.widget.Toast;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TSerie;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSSerie {

  /**
   * Handle used by every method; it holds the ERPMobile.database value from construction time, so
   * a later reassignment of that static field is not seen by an existing instance.
   */
  private SQLiteDatabase database;

  public DSSerie() {
    super();
    this.database = ERPMobile.database;
  }

  /**
   * Inserts one TSerie as a new row in serie, mapping each getter to the column of the same name.
   * Boolean flags go in through ContentValues and loadSerie reads them back as integers compared
   * to 1. The province is stored only as its key, so getProvincia must not return null; a null
   * there throws, is caught, shows a toast and makes the method return false.
   */
  public boolean saveSerie(TSerie serie) {
    boolean guardado = true;

    try {
      // Almacenar los datos
      ContentValues nuevoRegistro = new ContentValues();
      nuevoRegistro.put("serie_", serie.getSerie_());
      nuevoRegistro.put("prefijo", serie.getPrefijo());
      nuevoRegistro.put("sufijo", serie.getSufijo());
      nuevoRegistro.put("nombre", serie.getNombre());
      nuevoRegistro.put("nif", serie.getNif());
      nuevoRegistro.put("nombre_fiscal", serie.getNombre_fiscal());
      nuevoRegistro.put("nombre_comercial", serie.getNombre_comercial());
      nuevoRegistro.put("direccion", serie.getDireccion());
      nuevoRegistro.put("poblacion", serie.getPoblacion());
      nuevoRegistro.put("cpostal", serie.getCpostal());
      nuevoRegistro.put("telefono1", serie.getTelefono1());
      nuevoRegistro.put("telefono2", serie.getTelefono2());
      nuevoRegistro.put("fax", serie.getFax());
      nuevoRegistro.put("email", serie.getEmail());
      nuevoRegistro.put("www", serie.getWww());
      nuevoRegistro.put("reg_mercantil", serie.getReg_mercantil());
      nuevoRegistro.put("provincia_", serie.getProvincia().getProvincia_());
      nuevoRegistro.put("factura_inicial", serie.getFactura_inicial());
      nuevoRegistro.put("albaran_inicial", serie.getAlbaran_inicial());
      nuevoRegistro.put("pedido_inicial", serie.getPedido_inicial());
      nuevoRegistro.put("factura_siguiente", serie.getFactura_siguiente());
      nuevoRegistro.put("albaran_siguiente", serie.getAlbaran_siguiente());
      nuevoRegistro.put("pedido_siguiente", serie.getPedido_siguiente());
      nuevoRegistro.put("orden_siguiente", serie.getOrden_siguiente());
      nuevoRegistro.put("fabricacion_siguiente", serie.getFabricacion_siguiente());
      nuevoRegistro.put("id_dispositivo", serie.getId_dispositivo());
      nuevoRegistro.put("tasas", serie.isTasas());
      nuevoRegistro.put("rectificativa", serie.isRectificativa());
      nuevoRegistro.put("texto_rgpd", serie.getTexto_rgpd());
      nuevoRegistro.put("conrecargo", serie.isConRecargo());
      nuevoRegistro.put("activa", serie.isActiva());

      // SQLiteDatabase.insert returns -1 instead of throwing when a row cannot be written, so true
      // from this method means only that no exception was raised while building and inserting the
      // values.
      this.database.insert("serie", null, nuevoRegistro);
    } catch (Exception e) {
      ERPMobile.mostrarToastDesdeThread("Error guardando serie: " +  e.getMessage());
      guardado = false;
    }

    return guardado;
    
  }

  /**
   * Reads the row whose serie_ equals the argument. When no row matches, the method returns the
   * freshly built TSerie with its default field values, not null; null comes back only when an
   * exception is caught. The province is filled by a second query through DSProvincia.
   */
  public TSerie loadSerie(int serie_) {

    TSerie serie = new TSerie();
    HashMap<String, String> mColumnMap = new HashMap<String, String>();

    try {
      // With a projection map set and a null projection passed to query, SQLiteQueryBuilder
      // selects every value of this map, so these entries decide exactly which columns the cursor
      // holds; a column read below but missing here would make getColumnIndex return -1.
      mColumnMap.put("serie_", "serie_");
      mColumnMap.put("prefijo", "prefijo");
      mColumnMap.put("sufijo", "sufijo");
      mColumnMap.put("nombre", "nombre");
      mColumnMap.put("nif", "nif");
      mColumnMap.put("nombre_fiscal", "nombre_fiscal");
      mColumnMap.put("nombre_comercial", "nombre_comercial");
      mColumnMap.put("direccion", "direccion");
      mColumnMap.put("poblacion", "poblacion");
      mColumnMap.put("cpostal", "cpostal");
      mColumnMap.put("telefono1", "telefono1");
      mColumnMap.put("telefono2", "telefono2");
      mColumnMap.put("fax", "fax");
      mColumnMap.put("email", "email");
      mColumnMap.put("www", "www");
      mColumnMap.put("reg_mercantil", "reg_mercantil");
      mColumnMap.put("provincia_", "provincia_");
      mColumnMap.put("factura_inicial", "factura_inicial");
      mColumnMap.put("albaran_inicial", "albaran_inicial");
      mColumnMap.put("pedido_inicial", "pedido_inicial");
      mColumnMap.put("factura_siguiente", "factura_siguiente");
      mColumnMap.put("albaran_siguiente", "albaran_siguiente");
      mColumnMap.put("pedido_siguiente", "pedido_siguiente");
      mColumnMap.put("orden_siguiente", "orden_siguiente");
      mColumnMap.put("fabricacion_siguiente", "fabricacion_siguiente");
      mColumnMap.put("id_dispositivo", "id_dispositivo");
      mColumnMap.put("tasas", "tasas");
      mColumnMap.put("rectificativa", "rectificativa");
      mColumnMap.put("texto_rgpd", "texto_rgpd");
      mColumnMap.put("conrecargo", "conrecargo");
      mColumnMap.put("activa", "activa");

      // Usar el SQLiteQueryBuilder para consultar la base de datos
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      String tables = " serie ";
      queryBuilder.setTables(tables); // Establecer la tabla en la consulta SQL

      // Agregar los criterios WHERE
      queryBuilder.appendWhere("serie_ = " + serie_);

      // Reemplazar los nombres de las columnas con los alias
      queryBuilder.setProjectionMap(mColumnMap);
            
      Cursor cursor = queryBuilder.query(this.database, null, null, null, null, null, null);

      // Only the first returned row is read; if several rows shared the key, the rest would be
      // ignored.
      if (cursor.moveToFirst()) {
        serie.setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));
        serie.setPrefijo(cursor.getString(cursor.getColumnIndex("prefijo")));
        serie.setSufijo(cursor.getString(cursor.getColumnIndex("sufijo")));
        serie.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        serie.setNif(cursor.getString(cursor.getColumnIndex("nif")));
        serie.setNombre_fiscal(cursor.getString(cursor.getColumnIndex("nombre_fiscal")));
        serie.setNombre_comercial(cursor.getString(cursor.getColumnIndex("nombre_comercial")));
        serie.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
        serie.setPoblacion(cursor.getString(cursor.getColumnIndex("poblacion")));
        serie.setCpostal(cursor.getString(cursor.getColumnIndex("cpostal")));
        serie.setTelefono1(cursor.getString(cursor.getColumnIndex("telefono1")));
        serie.setTelefono2(cursor.getString(cursor.getColumnIndex("telefono2")));
        serie.setFax(cursor.getString(cursor.getColumnIndex("fax")));
        serie.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        serie.setWww(cursor.getString(cursor.getColumnIndex("www")));
        serie.setReg_mercantil(cursor.getString(cursor.getColumnIndex("reg_mercantil")));
        DSProvincia dsProvincia = new DSProvincia();
        // Each load runs one extra query for the province, keyed by the stored provincia_ value.
        serie.setProvincia(dsProvincia.loadProvincia(cursor.getInt(cursor.getColumnIndex("provincia_"))));
        serie.setFactura_inicial(cursor.getInt(cursor.getColumnIndex("factura_inicial")));
        serie.setAlbaran_inicial(cursor.getInt(cursor.getColumnIndex("albaran_inicial")));
        serie.setPedido_inicial(cursor.getInt(cursor.getColumnIndex("pedido_inicial")));
        serie.setFactura_siguiente(cursor.getInt(cursor.getColumnIndex("factura_siguiente")));
        serie.setAlbaran_siguiente(cursor.getInt(cursor.getColumnIndex("albaran_siguiente")));
        serie.setPedido_siguiente(cursor.getInt(cursor.getColumnIndex("pedido_siguiente")));
        serie.setOrden_siguiente(cursor.getInt(cursor.getColumnIndex("orden_siguiente")));
        serie.setFabricacion_siguiente(cursor.getInt(cursor.getColumnIndex("fabricacion_siguiente")));
        serie.setId_dispositivo(cursor.getString(cursor.getColumnIndex("id_dispositivo")));
        // A flag is true only for a stored 1; 0, any other number, or a null column (read as 0)
        // gives false.
        serie.setTasas(cursor.getInt(cursor.getColumnIndex("tasas")) == 1 ? true : false);
        serie.setRectificativa(cursor.getInt(cursor.getColumnIndex("rectificativa")) == 1 ? true : false);
        serie.setTexto_rgpd(cursor.getString(cursor.getColumnIndex("texto_rgpd")));
        serie.setConRecargo(cursor.getInt(cursor.getColumnIndex("conrecargo")) == 1 ? true : false);
        serie.setActiva(cursor.getInt(cursor.getColumnIndex("activa")) == 1 ? true : false);
      }

      cursor.close(); // Cerrar el cursor para liberar los recursos

    } catch (Exception e) {
      Log.e("ERPMobile", "Error DSSerie::loadSerie", e);
      ERPMobile.mostrarToastDesdeThread("Error cargando serie: " +  e.getMessage());
      serie = null;
    }

    return serie;
    
  }

  /**
   * Builds the list for a series spinner: an optional placeholder first, then every serie row
   * ordered by serie_, each filled with only serie_, nombre and id_dispositivo. primerElemento
   * must not be null because equals is called on it, and an empty string leaves the placeholder
   * out. On a query error a toast is shown and the list built so far is returned, so the caller
   * may get only the placeholder.
   */
  public ArrayList<TSerie> getSeriesParaSpinner(String primerElemento) {

    ArrayList<TSerie> listaSeries = new ArrayList<>();
    TSerie Serie;
    HashMap<String, String> mColumnMap = new HashMap<>();

    // Si la cadena del primer elemento de la lista no está en blanco, lo añadimos a la lista.
    if (!primerElemento.equals("")) {
      // Se usa el valor de Serie_ = -1 para identificar el primer elemento del spinner.
      Serie = new TSerie();
      // Example: primerElemento "Todas" with rows 2 and 1 in the table gives the list [-1 Todas,
      // 1, 2].
      Serie.setSerie_(-1);
      Serie.setNombre(primerElemento);
      listaSeries.add(Serie);
    }

    try {
      mColumnMap.put("serie_", "serie_");
      mColumnMap.put("nombre", "nombre");
      mColumnMap.put("id_dispositivo", "id_dispositivo");

      // Usar el SQLiteQueryBuilder para consultar la base de datos
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      String tables = " serie ";
      queryBuilder.setTables(tables); // Establecer la tabla en la consulta SQL

      // Reemplazar los nombres de las columnas con los alias
      queryBuilder.setProjectionMap(mColumnMap);

      // Ordenar por serie_
      String orderBy = " serie_ ";
            
      Cursor cursor = queryBuilder.query(this.database, null, null, null, null, null, orderBy);
      // For an empty result moveToFirst fails and isAfterLast is already true, so the loop body
      // never runs and no rows are added.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Serie = new TSerie();
        
        Serie.setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));
        Serie.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        Serie.setId_dispositivo(cursor.getString(cursor.getColumnIndex("id_dispositivo")));
        
        listaSeries.add(Serie);
        cursor.moveToNext();
      } // Fin de while (!cursor.isAfterLast())
      cursor.close(); // Cerrar el cursor para liberar los recursos
    } catch (Exception e) {
      Log.e("ERPMobile", "Error DSSerie::getSeriesParaSpinner", e);
      Toast.makeText(ERPMobile.context, "Error cargando series: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    return listaSeries;
    
  }

  /**
   * Returns the series whose id_dispositivo equals ERPMobile.DeviceId, with only serie_, nombre
   * and id_dispositivo filled, in the order SQLite returns them. On an error a toast is shown and
   * the rows gathered so far are returned, which can be an empty list.
   */
  public ArrayList<TSerie> getSeriesBloqueadas() {

    ArrayList<TSerie> Series = new ArrayList<>();
    TSerie Serie;
    HashMap<String, String> mColumnMap = new HashMap<>();

    try {
      mColumnMap.put("serie_", "serie_");
      mColumnMap.put("nombre", "nombre");
      mColumnMap.put("id_dispositivo", "id_dispositivo");

      // Usar el SQLiteQueryBuilder para consultar la base de datos
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      String tables = " serie ";
      queryBuilder.setTables(tables); // Establecer la tabla en la consulta SQL

      // Agregar los criterios WHERE
      queryBuilder.appendWhere(" id_dispositivo = '" + ERPMobile.DeviceId + "'");

      // Reemplazar los nombres de las columnas con los alias
      queryBuilder.setProjectionMap(mColumnMap);
            
      Cursor cursor = queryBuilder.query(this.database, null, null, null, null, null, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        Serie = new TSerie();
        
        Serie.setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));
        Serie.setNombre(cursor.getString(cursor.getColumnIndex("nombre")));
        Serie.setId_dispositivo(cursor.getString(cursor.getColumnIndex("id_dispositivo")));
        
        Series.add(Serie);
        cursor.moveToNext();
      } // Fin de while (!cursor.isAfterLast())
      cursor.close(); // Cerrar el cursor para liberar los recursos
    } catch (Exception e) {
      Log.e("ERPMobile", "Error DSSerie::getSeriesBloqueadas", e);
      Toast.makeText(ERPMobile.context, "Error comprobando series definitivas: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    return Series;
    
  }

  /**
   * Writes back the next albaran, factura, orden and fabricacion numbers of the row matching
   * Serie.getSerie_(); pedido_siguiente and every other column keep their stored values. A key
   * with no matching row changes nothing and still returns true; false comes only from a caught
   * exception, after a log entry and a toast.
   */
  public boolean updateSiguienteDocumento(TSerie Serie) {
    boolean update = true;
    try {
      // Construir la sentencia WHERE
      ContentValues updateserie = new ContentValues();
      String where = "serie_ = " + Serie.getSerie_();
      updateserie.put("albaran_siguiente", Serie.getAlbaran_siguiente());
      updateserie.put("factura_siguiente", Serie.getFactura_siguiente());
      updateserie.put("orden_siguiente", Serie.getOrden_siguiente());
      updateserie.put("fabricacion_siguiente", Serie.getFabricacion_siguiente());
      this.database.update("serie", updateserie, where, null);
    } catch (Exception e) {
      Log.e("ERPMobile", "Error DSSerie::updateSiguienteDocumento", e);
      Toast.makeText(ERPMobile.context, "Error actualizando números de serie: " + e.getMessage(), Toast.LENGTH_SHORT).show();
      update = false;
    }
    return update;
  }

  /**
   * Replaces the whole serie table with the server's list. It returns the number of elements that
   * reached saveSerie, or -1 when fetching fails or the transaction fails. The server call runs on
   * its own thread while this thread blocks in get, so the caller can wait up to 60 seconds.
   */
  public int getSeriesFromERP(TJSONObject JSONDatos) {

    int ret = 0;
    boolean transaccionIniciada = false;
    FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<>(new GetSeriesFromERP(JSONDatos));
    ExecutorService es = Executors.newSingleThreadExecutor();
    es.submit(futureTaskDataFromERP);

    try {

      // get rethrows a failure of call wrapped in ExecutionException, or throws TimeoutException
      // after 60 seconds; both go to the outer catch with ret = -1 before any transaction has
      // begun, so the local table is left untouched.
      TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);

      // Actualizar datos
      database.beginTransaction();
      // Set only after beginTransaction returns, so endTransaction below runs only for a
      // transaction that really began; on a timeout or fetch failure it stays false.
      transaccionIniciada = true;
      // Because the delete sits inside the transaction, the old rows disappear only if
      // setTransactionSuccessful is reached before endTransaction.
      database.execSQL("DELETE FROM SERIE;");

      // If the server returned a null array, size() throws here; setTransactionSuccessful is then
      // skipped, so endTransaction rolls back the DELETE and the old rows remain.
      for (int i = 0; i < JSONArrayData.size(); i++) {
        // Each element has its own try, so one bad element is logged and skipped without ending
        // the import; e.g. 5 elements with the third failing in serieFromJSONObject give ret = 4.
        try {
          // Sacar el TJSONObject de la posición i del TJSONArray
          TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
          // Settings shared by all series come from the first element only; each is written only
          // when its key is present, so absent keys keep their previous preference values.
          if (i == 0) {
            // Coger parámetros comunes
            SharedPreferences.Editor edit = ERPMobile.bdPrefs.edit();
            if (JSONObjeto.get("ndecimales") != null) {
              edit.putString(ERPMobile.context.getResources().getString(R.string.key_ndecimales), JSONObjeto.getString("ndecimales"));
            }
            if (JSONObjeto.get("redondear_lineas") != null) {
              // Stored as true only for the exact text S; any other value, such as N or s, stores
              // false.
              edit.putBoolean(ERPMobile.context.getResources().getString(R.string.key_redondear_lineas), JSONObjeto.getString("redondear_lineas").equals("S"));
            }
            if (JSONObjeto.get("redondear_documentos") != null) {
              edit.putBoolean(ERPMobile.context.getResources().getString(R.string.key_redondear_totales), JSONObjeto.getString("redondear_documentos").equals("S"));
            }
            if (JSONObjeto.get("iva_incluido") != null) {
              edit.putBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), JSONObjeto.getString("iva_incluido").equals("S"));
            }
            if (JSONObjeto.get("rec_incluido") != null) {
              edit.putBoolean(ERPMobile.context.getResources().getString(R.string.key_rec_incluido), JSONObjeto.getString("rec_incluido").equals("S"));
            }
            if (JSONObjeto.get("iva_compra_incluido") != null) {
              edit.putBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_compra_incluido), JSONObjeto.getString("iva_compra_incluido").equals("S"));
            }
            if (JSONObjeto.get("rec_compra_incluido") != null) {
              edit.putBoolean(ERPMobile.context.getResources().getString(R.string.key_rec_compra_incluido), JSONObjeto.getString("rec_compra_incluido").equals("S"));
            }
            // Cliente CRM
            try {
              if (JSONObjeto.get("cliente_crm") != null) {
                // The value is parsed as a double and truncated, so "12.0" and "12.7" both store
                // 12; text that does not parse is dropped by the empty catch and leaves the old
                // preference in place.
                edit.putInt(ERPMobile.context.getResources().getString(R.string.key_cliente_crm), (int)Double.parseDouble(JSONObjeto.getString("cliente_crm")));
              }
            } catch (Exception e) {
              // Se ignora el error
            }
            // IVA definido
            try {
              if (JSONObjeto.get("iva_def_ventas") != null) {
                edit.putInt(ERPMobile.context.getResources().getString(R.string.key_iva_def_ventas), (int)Double.parseDouble(JSONObjeto.getString("iva_def_ventas")));
              }
            } catch (Exception e) {
              // Se ignora el error
            }
            try {
              if (JSONObjeto.get("iva_def_compras") != null) {
                edit.putInt(ERPMobile.context.getResources().getString(R.string.key_iva_def_compras), (int)Double.parseDouble(JSONObjeto.getString("iva_def_compras")));
              }
            } catch (Exception e) {
              // Se ignora el error
            }
            // Guardar cambios
            edit.commit();
          }
          TSerie serie = new TSerie();
          serie.serieFromJSONObject(JSONObjeto);
          this.saveSerie(serie);
          ret++;
        } catch (Exception e) {
          Log.e("ERPMobile", "Error almacenando series: " + e.getMessage());
        }
      }

      // Marks the delete plus inserts to be committed. The transaction is ended with
      // endTransaction after this block, which commits them.
      database.setTransactionSuccessful();

    } catch (Exception e) {
      Log.e("ERPMobile", "Error importando series: " + e.getMessage());
      // -1 tells the caller the import failed; the delete and any rows inserted before the failure
      // are rolled back because setTransactionSuccessful was not reached.
      ret = -1;
    }

    if (transaccionIniciada) {
      database.endTransaction();
    }

    // Cierre del ExecutorService
    es.shutdown();

    return ret;
  }
    
  /** Callable para traer en background las series desde el ERP */
  private static class GetSeriesFromERP implements Callable<TJSONArray> {
    /**
     * Request payload passed unchanged to GetSeriesJSON on the first call and on the retry.
     */
    private TJSONObject JSONDatos;

    public GetSeriesFromERP(TJSONObject JSONDatosAux) {
      JSONDatos = JSONDatosAux;
    }

    /**
     * Calls GetSeriesJSON with the device login and the request, retrying once when a DBXException
     * message contains "session has expired" in any letter case; any other DBXException, or a
     * failed retry, is rethrown. A non-empty error text in the reply becomes an exception;
     * otherwise the returnValue array, possibly null, is returned. Failures leave as plain
     * Exceptions carrying only the message, which FutureTask.get hands back wrapped in
     * ExecutionException.
     */
    @Override
    public TJSONArray call() throws Exception {
      Thread.sleep(0);
      try {
        String err = "";
        DSRESTConnection conn = ERPMobile.conn;
        DSProxy.TGesLanERPMobileServerMethods.GetSeriesJSONReturns ret;
        // Comprobar si se puede usar ServerMethods
        try {
          // err is an empty string passed by value; the server's error text is read from ret.error
          // below, not from this argument.
          ret = ERPMobile.ServerMethods.GetSeriesJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
        } catch (DBXException errorDbx) {
          try {
            // Si el mensaje de la excepción contiene "session has expired" se reintenta ejecutar el método
            if (errorDbx.getMessage().toLowerCase().contains("session has expired")) {
              // The retry calls getJSONLoginDevice again instead of reusing the login value from
              // the first attempt.
              ret = ERPMobile.ServerMethods.GetSeriesJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
            }
            else {
              throw new Exception(errorDbx.getMessage());
            }
          }
          catch (Exception ex) {
            // Ha ocurrido un error al reintentar el método
            throw new Exception(ex.getMessage());
          }
        }
        // Procesar el resultado
        if (!ret.error.isEmpty()) {
          // A reply whose error text is not empty counts as a failure even if it also carries
          // data.
          throw new Exception(ret.error);
        }
        TJSONArray JSONArrayData = ret.returnValue;
        if (JSONArrayData != null) {
          int tam = JSONArrayData.size();
        }
        return JSONArrayData;
      }
      catch (Exception e) {
        // Rewrapping keeps only the message, so the original exception type and stack trace do not
        // reach the log in getSeriesFromERP.
        throw new Exception(e.getMessage());
      }
    }
  }

}

package com.lanronia.javaandroid;

public class DSProxy {

  /**
   * Client proxy for the TGesLanERPMobileServerMethods server class. Each public method sends one
   * remote call through the connection inherited from DSAdmin and returns its outputs in a small
   * holder class. Each method is paired with a private, lazily built metadata array that fixes the
   * parameter order.
   */
  public static class TGesLanERPMobileServerMethods extends DSAdmin {

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata;

    /**
     * Holds both outputs of GetFormasPagoJSON: the in/out error string as returned by the server
     * and the TJSONArray result.
     */
    public static class GetFormasPagoJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    public GetFormasPagoJSONReturns GetFormasPagoJSON(TJSONObject JSONLogin,
          String error) throws DBXException {
      // Each call creates a new command from the shared connection, so no parameter values carry
      // over between calls.
      DSRESTCommand cmd = getConnection().CreateCommand();
      // Every method in this proxy uses POST, which carries the JSON object parameters in the
      // request.
      cmd.setRequestType(DSHTTPRequestType.POST);
      // The command text must exactly match the server's class and method name; the server
      // resolves the call by this string.
      cmd.setText("TGesLanERPMobileServerMethods.GetFormasPagoJSON");
      // prepare must run before any getParameter call, because it creates the parameter slots from
      // the metadata. Without it the indexed lookups below have nothing to address.
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsString(error);
      // execute sends the request and fills the output slots. Reading error or the result before
      // this line would see only the values sent.
      getConnection().execute(cmd);
      GetFormasPagoJSONReturns ret = new GetFormasPagoJSONReturns();
      // error is sent in and then read back from the same index after execute, so the returned
      // value replaces whatever the caller passed. The caller's own String argument is never
      // updated; read it from ret.error.
      ret.error = (String)cmd.getParameter(1).getValue().GetAsString();
      // The result sits after all input and in/out parameters, at index 2 here. The cast assumes
      // the value is a TJSONArray, matching the last metadata entry; a different JSON value there
      // fails with ClassCastException.
      ret.returnValue = (TJSONArray)cmd.getParameter(2).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata() {
      // The metadata array is built on first use and then reused by every call on this instance.
      // Nothing here synchronizes the check, so two first calls on different threads may each
      // build an array; both arrays hold the same entries.
      if (TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata == null) {
        // The order of this array fixes the parameter indexes used by GetFormasPagoJSON: JSONLogin
        // is 0, error is 1 and the unnamed result is 2. Reordering or inserting an entry shifts
        // every getParameter index in the caller, so the two must be changed together.
        TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata;

    public static class GetFormasEnvioJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    public GetFormasEnvioJSONReturns GetFormasEnvioJSON(TJSONObject JSONLogin,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetFormasEnvioJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetFormasEnvioJSONReturns ret = new GetFormasEnvioJSONReturns();
      ret.error = (String)cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(2).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata;

    public static class GetTarifasVentaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    public GetTarifasVentaJSONReturns GetTarifasVentaJSON(TJSONObject JSONLogin,
          int tarifa_,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetTarifasVentaJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      // tarifa_ is a Java int written with SetAsInt32, matching the "Integer" entry at index 1.
      cmd.getParameter(1).getValue().SetAsInt32(tarifa_);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetTarifasVentaJSONReturns ret = new GetTarifasVentaJSONReturns();
      ret.error = (String)cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata == null) {
        // Adding tarifa_ at position 1 pushes error to index 2 and the result to index 3, which is
        // why GetTarifasVentaJSON reads from 2 and 3 rather than 1 and 2.
        TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("tarifa_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata;

    public static class GetTarifasVentaFamiliaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    public GetTarifasVentaFamiliaJSONReturns GetTarifasVentaFamiliaJSON(TJSONObject JSONLogin,
          int tarifa_,
          String familia,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetTarifasVentaFamiliaJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(tarifa_);
      // familia is written as an AnsiString, not with SetAsString, to match its metadata entry at
      // index 2.
      cmd.getParameter(2).getValue().SetAsAnsiString(familia);
      cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetTarifasVentaFamiliaJSONReturns ret = new GetTarifasVentaFamiliaJSONReturns();
      ret.error = (String)cmd.getParameter(3).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(4).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata == null) {
        // Five entries: JSONLogin 0, tarifa_ 1, familia 2, error 3, result 4. The caller writes
        // familia with SetAsAnsiString to match the "AnsiString" type declared for it here.
        TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("tarifa_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("familia", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata;

    public static class GetFechasPedidosVentaDatosJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    public GetFechasPedidosVentaDatosJSONReturns GetFechasPedidosVentaDatosJSON(TJSONObject JSONLogin,
          TJSONObject JSONDatos,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetFechasPedidosVentaDatosJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetFechasPedidosVentaDatosJSONReturns ret = new GetFechasPedidosVentaDatosJSONReturns();
      ret.error = (String)cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata == null) {
        // JSONDatos is a second JSON object input, so error moves to index 2 and the result to
        // index 3.
        TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPedidosVentaDatosJSON_Metadata;

    public static class GetPedidosVentaDatosJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPedidosVentaDatosJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetPedidosVentaDatosJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetPedidosVentaDatosJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetPedidosVentaDatosJSON_Metadata;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata;

    /**
     * Unlike the lookup calls, the save result is a primitive int, so it is 0 until it is assigned
     * from the response.
     */
    public static class SavePedidoJSONReturns{
      public String error;
      public int returnValue;
    }

    /**
     * Same layout as GetFechasPedidosVentaDatosJSON: JSONLogin 0, JSONDatos 1, error 2 (in/out),
     * result 3.
     */
    public GetPedidosVentaDatosJSONReturns GetPedidosVentaDatosJSON(TJSONObject JSONLogin,
          TJSONObject JSONDatos,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetPedidosVentaDatosJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetPedidosVentaDatosJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetPedidosVentaDatosJSONReturns ret = new GetPedidosVentaDatosJSONReturns();
      ret.error = (String)cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata == null) {
        // The save calls take a single JSON object and return an Integer rather than a TJSONArray.
        // The result is therefore read with GetAsInt32 and no cast.
        TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONPedido", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 6, "Integer") };
      }
      return TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata;
    }

    public SavePedidoJSONReturns SavePedidoJSON(TJSONObject JSONPedido,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.SavePedidoJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONPedido);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      SavePedidoJSONReturns ret = new SavePedidoJSONReturns();
      ret.error = (String)cmd.getParameter(1).getValue().GetAsString();
      // GetAsInt32 reads the Integer result declared last in the SavePedidoJSON metadata, at index
      // 2.
      ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasAlbaranesVentaJSON_Metadata;

    public static class GetFechasAlbaranesVentaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFechasAlbaranesVentaJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetFechasAlbaranesVentaJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetFechasAlbaranesVentaJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetFechasAlbaranesVentaJSON_Metadata;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAlbaranesVentaJSON_Metadata;

    public static class GetAlbaranesVentaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Parameter layout matches the GetFechasAlbaranesVentaJSON metadata: error is read back from
     * index 2 and the TJSONArray result from index 3.
     */
    public GetFechasAlbaranesVentaJSONReturns GetFechasAlbaranesVentaJSON(TJSONObject JSONLogin,
          TJSONObject JSONDatos,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetFechasAlbaranesVentaJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFechasAlbaranesVentaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetFechasAlbaranesVentaJSONReturns ret = new GetFechasAlbaranesVentaJSONReturns();
      ret.error = (String)cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetAlbaranesVentaJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetAlbaranesVentaJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetAlbaranesVentaJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetAlbaranesVentaJSON_Metadata;
    }

    /**
     * Uses the GetAlbaranesVentaJSON metadata, whose four entries give error index 2 and result
     * index 3.
     */
    public GetAlbaranesVentaJSONReturns GetAlbaranesVentaJSON(TJSONObject JSONLogin,
          TJSONObject JSONDatos,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetAlbaranesVentaJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetAlbaranesVentaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetAlbaranesVentaJSONReturns ret = new GetAlbaranesVentaJSONReturns();
      ret.error = (String)cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata;

    public static class SaveAlbaranJSONReturns{
      public String error;
      public int returnValue;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONAlbaran", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 6, "Integer") };
      }
      return TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata;
    }

    public SaveAlbaranJSONReturns SaveAlbaranJSON(TJSONObject JSONAlbaran,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.SaveAlbaranJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONAlbaran);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      SaveAlbaranJSONReturns ret = new SaveAlbaranJSONReturns();
      ret.error = (String)cmd.getParameter(1).getValue().GetAsString();
      // The Integer result sits at index 2, after JSONAlbaran and error, as declared in the
      // SaveAlbaranJSON metadata.
      ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
      return ret;
    }

    public static class GetAlmacenesJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * almacenes is sent as an AnsiString at index 1, so error is read back from index 2 and the
     * result from index 3.
     */
    public GetAlmacenesJSONReturns GetAlmacenesJSON(TJSONObject JSONLogin,
          String almacenes,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetAlmacenesJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetAlmacenesJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsAnsiString(almacenes);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetAlmacenesJSONReturns ret = new GetAlmacenesJSONReturns();
      ret.error = (String)cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

  }

}

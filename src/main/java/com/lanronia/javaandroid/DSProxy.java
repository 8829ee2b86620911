package com.lanronia.javaandroid;

public class DSProxy {

  /**
   * Client proxy for the TGesLanERPMobileServerMethods server class. Each remote
   * method lazily builds and caches its parameter metadata.
   */
  public static class TGesLanERPMobileServerMethods extends DSAdmin {

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAlbaranesVentaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAlmacenesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAnticiposExportadosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetArtPropJSON_V2_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetCanalesCRMJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetClientesConContratosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetClientesJSON_V2_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetConceptosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetContactosClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetContratosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDesgPropValJSON_V4_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDesglosesAlmacenJSON_V4_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDesglosesJSON_V4_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetEstadosCRMJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetEstadosReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFamiliasJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasAlbaranesVentaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasOrdenesReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetImagenJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetImagen_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetIvasJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMaquinasItemsVariosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMovimientosCarteraJSON_V2_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetObjetosReparacionClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetOrdenesReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPedidosVentaDatosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPosibleClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPosiblesClientesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPresupuestosVentaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPropiedadesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetReferenciasSalidaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetRutasJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetSeriesJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetSubcuentasClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetSubfamiliasJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetTrabajosReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetValPropLinSalJSONDatos_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveContactoJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveObjetoReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveOrdenReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SavePosibleClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SavePresupuestoJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveSubcuentaJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateObjetoReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateOrdenReparacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdatePosibleClienteJSON_Metadata;
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateSubcuentaJSON_Metadata;

    /**
     * All requests go through the connection passed here, which getConnection returns in each
     * method. Every call creates a fresh command on it, so no request state carries over from one
     * call to the next.
     */
    public TGesLanERPMobileServerMethods(DSRESTConnection Connection) {

      super(Connection);


    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaBD_Metadata;
    /**
     * This builds the metadata on first use and reuses the same array on every later call. The
     * check is not synchronized, so two threads calling at once may each build an array. Both
     * arrays hold equal entries, so whichever one is kept gives the same result.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaBD_Metadata() {

      if (TGesLanERPMobileServerMethods_GetListaBD_Metadata == null) {

        // The single entry has an empty name, which marks it as the method's return value, not a
        // named argument. That makes index 0 the only slot read back after execute.
        TGesLanERPMobileServerMethods_GetListaBD_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };


      }

      return TGesLanERPMobileServerMethods_GetListaBD_Metadata;
    }

    /**
     * This uses GET with no arguments, so the request is just the method name. The result is the
     * list that the call returns at index 0.
     */
    public TJSONArray GetListaBD() throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.GET);
      // The command text must match the server class name and the method name exactly. The server
      // routes the request by this string, not by the Java method name.
      cmd.setText("TGesLanERPMobileServerMethods.GetListaBD");
      // prepare must come before any getParameter call. It is what creates the parameter slots
      // from the metadata.
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetListaBD_Metadata());
      getConnection().execute(cmd);
      // The cast assumes the server sends a JSON array for the return slot. If any other JSON
      // value comes back, this line throws ClassCastException rather than DBXException.
      return (TJSONArray)cmd.getParameter(0).getValue().GetAsJSONValue();


    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_LoginBDString_Metadata;
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_LoginBDString_Metadata() {

      if (TGesLanERPMobileServerMethods_LoginBDString_Metadata == null) {

        TGesLanERPMobileServerMethods_LoginBDString_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("descripcion", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("login", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("password", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };


      }

      return TGesLanERPMobileServerMethods_LoginBDString_Metadata;
    }

    /**
     * This holds the values read back after LoginBDString runs. error is the server's value for
     * the in-out slot, and returnValue is the boolean result. Both are plain public fields filled
     * once per call.
     */
    public static class LoginBDStringReturns {


      public String error;
      public boolean returnValue;

    }

    /**
     * The server fills parameter 3 as well as reading it, so the value passed in for error is sent
     * with the request and the value returned in LoginBDStringReturns.error is the one read back
     * after execute. The two can differ, and callers should read the result, not the argument they
     * passed.
     */
    public LoginBDStringReturns LoginBDString(String descripcion, String login, String password, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.GET);
      cmd.setText("TGesLanERPMobileServerMethods.LoginBDString");
      cmd.prepare(get_TGesLanERPMobileServerMethods_LoginBDString_Metadata());
      // Each getParameter index is the position of the entry in the metadata array, so indexes 0
      // to 4 here must follow the order descripcion, login, password, error, result. Inserting or
      // reordering a metadata entry without shifting every index below reads or writes the wrong
      // slot.
      cmd.getParameter(0).getValue().SetAsAnsiString(descripcion);
      cmd.getParameter(1).getValue().SetAsAnsiString(login);
      cmd.getParameter(2).getValue().SetAsAnsiString(password);
      cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(cmd);
      LoginBDStringReturns ret = new LoginBDStringReturns();
      // Outputs can only be read after execute has run, because before that the command still
      // holds the values set above. Index 3 is read twice, once as input and once as output, since
      // error is declared as an in-out slot.
      ret.error = cmd.getParameter(3).getValue().GetAsString();
      // The boolean result is the last metadata entry, so its index equals the number of named
      // parameters. For LoginBDString that is 4, one past the four named ones.
      ret.returnValue = cmd.getParameter(4).getValue().GetAsBoolean();

      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_LoginBDRegId_Metadata;
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_LoginBDRegId_Metadata() {

      if (TGesLanERPMobileServerMethods_LoginBDRegId_Metadata == null) {

        TGesLanERPMobileServerMethods_LoginBDRegId_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("descripcion", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("login", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("password", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("regId", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };


      }

      return TGesLanERPMobileServerMethods_LoginBDRegId_Metadata;
    }

    /**
     * This is the result holder for LoginBDRegId, filled from slots 4 and 5 after execute.
     */
    public static class LoginBDRegIdReturns {


      public String error;
      public boolean returnValue;

    }

    /**
     * This has the same shape as LoginBDString with regId added at position 3. That extra slot
     * pushes error to index 4 and the boolean result to index 5, which is why the indexes here
     * differ by one from the method above.
     */
    public LoginBDRegIdReturns LoginBDRegId(String descripcion, String login, String password, String regId, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.GET);
      cmd.setText("TGesLanERPMobileServerMethods.LoginBDRegId");
      cmd.prepare(get_TGesLanERPMobileServerMethods_LoginBDRegId_Metadata());
      cmd.getParameter(0).getValue().SetAsAnsiString(descripcion);
      cmd.getParameter(1).getValue().SetAsAnsiString(login);
      cmd.getParameter(2).getValue().SetAsAnsiString(password);
      cmd.getParameter(3).getValue().SetAsAnsiString(regId);
      // error shifts to index 4 because regId occupies index 3. If regId is moved or removed, this
      // index and the two reads below must change with it.
      cmd.getParameter(4).getValue().SetAsString(error);
      getConnection().execute(cmd);
      LoginBDRegIdReturns ret = new LoginBDRegIdReturns();
      ret.error = cmd.getParameter(4).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(5).getValue().GetAsBoolean();

      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata;
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };


      }

      return TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata;
    }

    /**
     * This has the same single-slot layout as GetListaBD, but it targets a different server method
     * name. Its result is read and cast the same way.
     */
    public TJSONArray GetListaBDJSON() throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.GET);
      cmd.setText("TGesLanERPMobileServerMethods.GetListaBDJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata());
      getConnection().execute(cmd);
      return (TJSONArray)cmd.getParameter(0).getValue().GetAsJSONValue();


    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_LoginBDJSON_Metadata;
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_LoginBDJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_LoginBDJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_LoginBDJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };


      }

      return TGesLanERPMobileServerMethods_LoginBDJSON_Metadata;
    }

    /**
     * This is the result holder for LoginBDJSON, filled from slots 1 and 2 after execute.
     */
    public static class LoginBDJSONReturns {


      public String error;
      public boolean returnValue;

    }

    /**
     * This is the only login variant shown that uses POST. The input is a whole TJSONObject
     * instead of separate strings, so it is carried in the request body and not in a GET request.
     * Slots are JSONDatos at 0, error at 1 and the result at 2.
     */
    public LoginBDJSONReturns LoginBDJSON(TJSONObject JSONDatos, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.LoginBDJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_LoginBDJSON_Metadata());
      // The JSON object is stored as the value of parameter 0 before execute. Changes made to
      // JSONDatos after this line are not guaranteed to reach the server.
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      LoginBDJSONReturns ret = new LoginBDJSONReturns();
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(2).getValue().GetAsBoolean();

      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_Conectado_Metadata;
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_Conectado_Metadata() {

      if (TGesLanERPMobileServerMethods_Conectado_Metadata == null) {

        TGesLanERPMobileServerMethods_Conectado_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };


      }

      return TGesLanERPMobileServerMethods_Conectado_Metadata;
    }

    /**
     * This makes a full request to the server and returns its boolean result. A failure to reach
     * the server comes out as DBXException from execute, not as a false result.
     */
    public boolean Conectado() throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.GET);
      cmd.setText("TGesLanERPMobileServerMethods.Conectado");
      cmd.prepare(get_TGesLanERPMobileServerMethods_Conectado_Metadata());
      getConnection().execute(cmd);
      // The boolean result is the only metadata entry, so it sits at index 0.
      return cmd.getParameter(0).getValue().GetAsBoolean();


    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_OnLine_Metadata;
    /**
     * This only builds the metadata for the OnLine server method, with a single boolean result
     * slot. It reuses the cached array after the first call.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_OnLine_Metadata() {

      if (TGesLanERPMobileServerMethods_OnLine_Metadata == null) {

        TGesLanERPMobileServerMethods_OnLine_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };


      }

      return TGesLanERPMobileServerMethods_OnLine_Metadata;
    }

  }

}

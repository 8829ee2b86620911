package com.lanronia.javaandroid;

/**
 * Contains the nested proxy class for the TGesLanERPMobileServerMethods server, with its cached
 * parameter metadata, its return holder classes, and the methods that call each remote command.
 */
public class DSProxy {
  /**
   * Each remote method has a lazily built metadata array held in a field below. Each also has a
   * Returns holder carrying the in-out error string and the method result, read back after the
   * call.
   */
  public static class TGesLanERPMobileServerMethods extends DSAdmin {
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata = null;
    private DSRESTParameterMetaData[]  TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata = null;
    /**
     * Holds the error text echoed back by the server and the integer result of SaveFirmaJSON.
     */
    public static class SaveFirmaJSONReturns {
      public String error;
      public int returnValue;
    }
    /**
     * The returnValue is the server's JSON object; it is null-free only if the server sent one.
     */
    public static class GetDocumentoSAJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONObject returnValue;
    }
    /**
     * The Returns classes below share one shape: the error string read back after execution, plus
     * the JSON array the server returned.
     */
    public static class GetOfertasJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }
    public static class GetDetallesOfertaJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }
    public static class GetTarifasArticulosJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }
    public static class GetDetallesTarifasArticulosJSON_V2Returns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }
    public static class GetProcesosFabricacionJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }
    public static class GetFormulasFabricacionJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }
    public static class GetFechasPartesFabricacionJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }
    public static class GetPartesFabricacionJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONArray returnValue;
    }

    // Metadata entries: name, parameter direction code, data type code, type name.
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata() {
      // The array is built on the first call and the same instance is reused by every later call
      // on this proxy. Changing an entry here changes the parameter layout for all calls.
      if (TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata == null) {
        // The entry order fixes the parameter indices used in SaveFirmaJSON. Index 0 is the
        // document, index 1 the error string and index 2 the unnamed result. Reordering entries
        // without updating those indices mixes up values.
        TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONDocumento", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 6, "Integer")
        };
      }
      return TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata;
    }
    /**
     * Sends JSONDocumento and the error string, then returns what the server left in the error
     * slot together with its integer result. A DBXException from execute propagates, and then no
     * Returns object is built.
     */
    public SaveFirmaJSONReturns SaveFirmaJSON(com.lanronia.javaandroid.TJSONObject JSONDocumento, String error) throws DBXException {
      // A fresh command is created per call, so parameter values never carry over between
      // invocations.
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.SaveFirmaJSON");
      // The command must be prepared with the metadata before getParameter is used, because the
      // parameter slots come from that array.
      cmd.prepare(get_TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONDocumento);
      // The error string is written before execute and read back after it. The server can replace
      // it, so the value returned in ret.error need not equal the argument passed in.
      cmd.getParameter(1).getValue().SetAsString(error);
      // Reading parameters only makes sense after this call, since the outgoing values are still
      // in them beforehand.
      getConnection().execute(cmd);
      SaveFirmaJSONReturns ret = new SaveFirmaJSONReturns();
      ret.error=cmd.getParameter(1).getValue().GetAsString();
      // Index 2 is the unnamed last metadata entry, which holds the method result rather than an
      // argument.
      ret.returnValue=cmd.getParameter(2).getValue().GetAsInt32();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata() {
      // Six entries in this order: JSONLogin at 0, iTipo at 1, iSerie at 2, iDocumento at 3, error
      // at 4 and the result at 5. GetDocumentoSAJSON relies on these positions.
      if (TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("iTipo", 1, 6, "Integer"),
        		new DSRESTParameterMetaData("iSerie", 1, 6, "Integer"),
        		new DSRESTParameterMetaData("iDocumento", 1, 6, "Integer"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
        };
      }
      return TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata;
    }
    /**
     * Fetches one document identified by type, series and number. The three ints are sent as
     * 32-bit integers in that order after the login object.
     */
    public GetDocumentoSAJSONReturns GetDocumentoSAJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, int iTipo, int iSerie, int iDocumento, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetDocumentoSAJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(iTipo);
      cmd.getParameter(2).getValue().SetAsInt32(iSerie);
      cmd.getParameter(3).getValue().SetAsInt32(iDocumento);
      cmd.getParameter(4).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetDocumentoSAJSONReturns ret = new GetDocumentoSAJSONReturns();
      ret.error=cmd.getParameter(4).getValue().GetAsString();
      // The cast assumes the server returns a JSON object. Any other JSON value makes this line
      // throw ClassCastException after the remote call has already run.
      ret.returnValue=(com.lanronia.javaandroid.TJSONObject)cmd.getParameter(5).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata() {
      // Four entries: login at 0, iIteracion at 1, error at 2 and the array result at 3.
      if (TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("iIteracion", 1, 6, "Integer"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata;
    }
    /**
     * iIteracion is passed through unchanged; its meaning is decided by the server. Each call is a
     * separate POST.
     */
    public GetOfertasJSONReturns GetOfertasJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, int iIteracion, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetOfertasJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(iIteracion);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetOfertasJSONReturns ret = new GetOfertasJSONReturns();
      ret.error=cmd.getParameter(2).getValue().GetAsString();
      // The cast assumes a JSON array result. Any other JSON value throws ClassCastException after
      // the call has completed.
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata() {
      // Five entries: login at 0, iOferta at 1, iIteracion at 2, error at 3 and the result at 4.
      // Adding an argument shifts the error and result indices used below.
      if (TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("iOferta", 1, 6, "Integer"),
        		new DSRESTParameterMetaData("iIteracion", 1, 6, "Integer"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata;
    }
    /**
     * Same pattern as GetOfertasJSON with an extra iOferta argument, so error is read from index 3
     * and the result from index 4.
     */
    public GetDetallesOfertaJSONReturns GetDetallesOfertaJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, int iOferta, int iIteracion, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetDetallesOfertaJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(iOferta);
      cmd.getParameter(2).getValue().SetAsInt32(iIteracion);
      cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetDetallesOfertaJSONReturns ret = new GetDetallesOfertaJSONReturns();
      ret.error=cmd.getParameter(3).getValue().GetAsString();
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(4).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata() {
      // Same four-entry layout as GetOfertasJSON: login, iIteracion, error, result.
      if (TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("iIteracion", 1, 6, "Integer"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata;
    }
    /**
     * Reads error from index 2 and the array result from index 3, matching the metadata above.
     */
    public GetTarifasArticulosJSONReturns GetTarifasArticulosJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, int iIteracion, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetTarifasArticulosJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(iIteracion);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetTarifasArticulosJSONReturns ret = new GetTarifasArticulosJSONReturns();
      ret.error=cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata() {
      // Login and a second JSON object carry all inputs here, so error sits at index 2 and the
      // result at index 3.
      if (TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata == null) {
        TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata;
    }
    /**
     * Both JSON objects are sent as JSON values. Any filtering data goes inside JSONDatos rather
     * than as separate arguments.
     */
    public GetDetallesTarifasArticulosJSON_V2Returns GetDetallesTarifasArticulosJSON_V2(com.lanronia.javaandroid.TJSONObject JSONLogin, com.lanronia.javaandroid.TJSONObject JSONDatos, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetDetallesTarifasArticulosJSON_V2");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetDetallesTarifasArticulosJSON_V2Returns ret = new GetDetallesTarifasArticulosJSON_V2Returns();
      ret.error=cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata() {
      // The same login, JSONDatos, error, result layout is shared by the remaining fabrication
      // methods. Each still keeps its own cached array.
      if (TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata;
    }
    /**
     * Identical call sequence to GetDetallesTarifasArticulosJSON_V2; only the command text and
     * metadata field differ.
     */
    public GetProcesosFabricacionJSONReturns GetProcesosFabricacionJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, com.lanronia.javaandroid.TJSONObject JSONDatos, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetProcesosFabricacionJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetProcesosFabricacionJSONReturns ret = new GetProcesosFabricacionJSONReturns();
      ret.error=cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata() {
      // Layout matches the other JSONDatos methods: error at index 2, result at index 3.
      if (TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata;
    }
    /**
     * The command text must match the server method name exactly, as shown in setText below.
     */
    public GetFormulasFabricacionJSONReturns GetFormulasFabricacionJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, com.lanronia.javaandroid.TJSONObject JSONDatos, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetFormulasFabricacionJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetFormulasFabricacionJSONReturns ret = new GetFormulasFabricacionJSONReturns();
      ret.error=cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata() {
      // Same four-entry layout as the other JSONDatos methods.
      if (TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata;
    }
    /**
     * Returns the server's array in returnValue and any error text in the error field.
     */
    public GetFechasPartesFabricacionJSONReturns GetFechasPartesFabricacionJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, com.lanronia.javaandroid.TJSONObject JSONDatos, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetFechasPartesFabricacionJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetFechasPartesFabricacionJSONReturns ret = new GetFechasPartesFabricacionJSONReturns();
      ret.error=cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata() {
      // Same four-entry layout as the other JSONDatos methods.
      if (TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata;
    }
    /**
     * Follows the shared sequence: create, set POST, set text, prepare, fill indices 0 to 2,
     * execute, then read indices 2 and 3.
     */
    public GetPartesFabricacionJSONReturns GetPartesFabricacionJSON(com.lanronia.javaandroid.TJSONObject JSONLogin, com.lanronia.javaandroid.TJSONObject JSONDatos, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetPartesFabricacionJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetPartesFabricacionJSONReturns ret = new GetPartesFabricacionJSONReturns();
      ret.error=cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata() {
      // Same four-entry layout as the other JSONDatos methods: login, JSONDatos, error, array
      // result.
      if (TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata == null) {
        TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata;
    }
  }
}

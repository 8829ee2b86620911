package com.lanronia.javaandroid;

import java.util.Date;

public class DSProxy {
  /**
   * This is a client proxy for the server methods of the same name. Every method sends one POST
   * command and copies the in/out error string and the JSON array result into a small holder
   * object, because Java has no out parameters.
   */
  public static class TGesLanERPMobileServerMethods extends DSAdmin
  {
    /**
     * This holds the two values the call can return: the error string as the server left it, and
     * the returned JSON array.
     */
    public static class GetMagnitudesJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata()
    {
      // The metadata array is built once per proxy instance and reused for every later call. The
      // check is not synchronized, so two threads may each build an array, and both arrays are
      // identical.
      if(TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata;
    }

    /**
     * The call blocks until the server responds. A failed request surfaces as DBXException from
     * execute, and in that case no result object is built.
     */
    public GetMagnitudesJSONReturns GetMagnitudesJSON(TJSONObject JSONLogin, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      // The command text must equal the server class name and method name exactly, because it
      // selects the remote method being invoked.
      __cmd.setText("TGesLanERPMobileServerMethods.GetMagnitudesJSON");
      // prepare must run before any getParameter call, since the parameter slots come from the
      // metadata passed here.
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata());
      // Parameter slots are positional and must match the order of the metadata array: JSONLogin
      // at 0, error at 1, return value at 2. Reordering either side sends values under the wrong
      // names.
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetMagnitudesJSONReturns result = new GetMagnitudesJSONReturns();
      // The error string is read back from slot 1 after execute. The metadata marks it direction
      // 3, so the server may overwrite the value passed in, and the caller must use result.error,
      // not its own argument.
      result.error = __cmd.getParameter(1).getValue().GetAsString();
      // Slot 2 is the return slot, the final entry in the metadata (direction 4). The cast assumes
      // the server sends a JSON array there, and any other JSON type throws ClassCastException
      // here.
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(2).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetFamiliasJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFamiliasJSON_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFamiliasJSON_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetFamiliasJSON_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetFamiliasJSON_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetFamiliasJSON_Metadata;
    }

    /**
     * This has the same single-input layout as GetMagnitudesJSON: login at 0, error at 1, result
     * at 2.
     */
    public GetFamiliasJSONReturns GetFamiliasJSON(TJSONObject JSONLogin, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetFamiliasJSON");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetFamiliasJSON_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetFamiliasJSONReturns result = new GetFamiliasJSONReturns();
      result.error = __cmd.getParameter(1).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(2).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetSubfamiliasJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetSubfamiliasJSON_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetSubfamiliasJSON_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetSubfamiliasJSON_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetSubfamiliasJSON_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetSubfamiliasJSON_Metadata;
    }

    /**
     * This also uses the single-input layout, so the slot indices match GetMagnitudesJSON.
     */
    public GetSubfamiliasJSONReturns GetSubfamiliasJSON(TJSONObject JSONLogin, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetSubfamiliasJSON");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetSubfamiliasJSON_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetSubfamiliasJSONReturns result = new GetSubfamiliasJSONReturns();
      result.error = __cmd.getParameter(1).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(2).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetPropiedadesJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPropiedadesJSON_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPropiedadesJSON_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetPropiedadesJSON_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetPropiedadesJSON_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetPropiedadesJSON_Metadata;
    }

    /**
     * This uses the single-input layout as well, with error at 1 and the result at 2.
     */
    public GetPropiedadesJSONReturns GetPropiedadesJSON(TJSONObject JSONLogin, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetPropiedadesJSON");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetPropiedadesJSON_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetPropiedadesJSONReturns result = new GetPropiedadesJSONReturns();
      result.error = __cmd.getParameter(1).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(2).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetValoresPropiedadesJSON_V2Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata;
    }

    /**
     * This takes three inputs before error, so error moves to slot 3 and the result to slot 4. The
     * read-back indices below depend on this layout.
     */
    public GetValoresPropiedadesJSON_V2Returns GetValoresPropiedadesJSON_V2(TJSONObject JSONLogin, TJSONObject JSONDatos, Date fecha_desde, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetValoresPropiedadesJSON_V2");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      // The Date is sent as a date-time value in slot 2. This index must follow the "fecha_desde"
      // metadata entry.
      __cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);
      __cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetValoresPropiedadesJSON_V2Returns result = new GetValoresPropiedadesJSON_V2Returns();
      // Slot 3 is the in/out error parameter for this signature. It is not slot 1 as in the
      // single-input methods.
      result.error = __cmd.getParameter(3).getValue().GetAsString();
      // The return value sits at slot 4 because the metadata now has five entries.
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(4).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetArtPropJSON_V2Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetArtPropJSON_V2_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetArtPropJSON_V2_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetArtPropJSON_V2_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetArtPropJSON_V2_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetArtPropJSON_V2_Metadata;
    }

    /**
     * With two JSON inputs, error is at slot 2 and the result at slot 3.
     */
    public GetArtPropJSON_V2Returns GetArtPropJSON_V2(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetArtPropJSON_V2");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetArtPropJSON_V2_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      __cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetArtPropJSON_V2Returns result = new GetArtPropJSON_V2Returns();
      // The error is read from slot 2 to match the four-entry metadata above.
      result.error = __cmd.getParameter(2).getValue().GetAsString();
      // The result index is 3, the last metadata entry. It shifts if an input is added or removed.
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(3).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetDesglosesJSON_V4Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDesglosesJSON_V4_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDesglosesJSON_V4_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetDesglosesJSON_V4_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetDesglosesJSON_V4_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetDesglosesJSON_V4_Metadata;
    }

    /**
     * The layout matches GetValoresPropiedadesJSON_V2: login, data, date, error at 3, and result
     * at 4.
     */
    public GetDesglosesJSON_V4Returns GetDesglosesJSON_V4(TJSONObject JSONLogin, TJSONObject JSONDatos, Date fecha_desde, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetDesglosesJSON_V4");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetDesglosesJSON_V4_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      __cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);
      __cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetDesglosesJSON_V4Returns result = new GetDesglosesJSON_V4Returns();
      result.error = __cmd.getParameter(3).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(4).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetDesglosesAlmacenJSON_V4Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDesglosesAlmacenJSON_V4_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDesglosesAlmacenJSON_V4_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetDesglosesAlmacenJSON_V4_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetDesglosesAlmacenJSON_V4_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetDesglosesAlmacenJSON_V4_Metadata;
    }

    /**
     * This uses the same five-slot layout as GetDesglosesJSON_V4, sent under a different command
     * text.
     */
    public GetDesglosesAlmacenJSON_V4Returns GetDesglosesAlmacenJSON_V4(TJSONObject JSONLogin, TJSONObject JSONDatos, Date fecha_desde, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetDesglosesAlmacenJSON_V4");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetDesglosesAlmacenJSON_V4_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      __cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);
      __cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetDesglosesAlmacenJSON_V4Returns result = new GetDesglosesAlmacenJSON_V4Returns();
      result.error = __cmd.getParameter(3).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(4).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetDesgPropValJSON_V4Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDesgPropValJSON_V4_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDesgPropValJSON_V4_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetDesgPropValJSON_V4_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetDesgPropValJSON_V4_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetDesgPropValJSON_V4_Metadata;
    }

    /**
     * This uses the same five-slot layout, so error is read from slot 3 and the array from slot 4.
     */
    public GetDesgPropValJSON_V4Returns GetDesgPropValJSON_V4(TJSONObject JSONLogin, TJSONObject JSONDatos, Date fecha_desde, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetDesgPropValJSON_V4");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetDesgPropValJSON_V4_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      __cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);
      __cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetDesgPropValJSON_V4Returns result = new GetDesgPropValJSON_V4Returns();
      result.error = __cmd.getParameter(3).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(4).getValue().GetAsJSONValue();
      return result;
    }

    public static class GetSeriesJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetSeriesJSON_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetSeriesJSON_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetSeriesJSON_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetSeriesJSON_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetSeriesJSON_Metadata;
    }

    /**
     * This uses the four-slot layout, so error is at 2 and the result at 3.
     */
    public GetSeriesJSONReturns GetSeriesJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetSeriesJSON");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetSeriesJSON_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      __cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetSeriesJSONReturns result = new GetSeriesJSONReturns();
      result.error = __cmd.getParameter(2).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(3).getValue().GetAsJSONValue();
      return result;
    }

    /**
     * This metadata has no matching call method or result holder in this class. The getter below
     * is private, so the entries take effect only through a caller that passes them to prepare.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAlmacenesJSON_Metadata;

    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetAlmacenesJSON_Metadata()
    {
      if(TGesLanERPMobileServerMethods_GetAlmacenesJSON_Metadata == null)
      {
        TGesLanERPMobileServerMethods_GetAlmacenesJSON_Metadata = new DSRESTParameterMetaData[]
        {
new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
new DSRESTParameterMetaData("almacenes", 1, 1, "AnsiString"),
new DSRESTParameterMetaData("error", 3, 26, "String"),
new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };
      }
      return TGesLanERPMobileServerMethods_GetAlmacenesJSON_Metadata;
    }

  }

}

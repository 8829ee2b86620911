/*
 * Calls the methods of one remote server class over a REST connection, with one public Java method
 * for each remote method. Each call follows the same path: get the connection through the DSAdmin
 * base, create a command, choose GET or POST, name the target as
 * "TGesLanERPMobileServerMethods.<method>", prepare the command with that method's parameter
 * metadata, fill the inputs by position, execute, then read the in/out error slot and the return
 * slot back by position. Each metadata array is built on its first use and then kept in a
 * per-instance field, so one proxy object reuses it on every later call. The positions used when
 * setting and reading parameters must match the order of the entries in the matching metadata
 * array.
 */
package com.lanronia.javaandroid;

import java.util.Date;

/**
 * Outer holder with no state of its own. It only groups the nested proxy type, so callers refer to
 * it as DSProxy.TGesLanERPMobileServerMethods.
 */
public class DSProxy {

  /**
   * Client proxy for the TGesLanERPMobileServerMethods server class. Each remote
   * method lazily builds and caches its parameter metadata.
   */
  public static class TGesLanERPMobileServerMethods extends DSAdmin {

    /**
     * Cache fields, one per remote method. Each stays null until its get_..._Metadata helper first
     * runs, then holds that method's parameter description for the life of this proxy instance. A
     * few methods declare their cache field next to their helper further down instead of in this
     * block; both placements behave the same, because each field is private to this class and read
     * only through its helper.
     */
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
    /**
     * Kept apart from the GetImagenJSON cache on the line above because GetImagen has a different
     * layout: one AnsiString input and a stream return, with no error slot and no date.
     */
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
     * Hands the connection to the DSAdmin base. Every remote method below reaches it again through
     * getConnection(), both to create its command and to execute it, so the connection given here
     * serves all calls made through this proxy.
     */
    public TGesLanERPMobileServerMethods(DSRESTConnection Connection) {

      super(Connection);


    }

    /**
     * Cache for GetListaBD's metadata, declared beside its builder rather than in the block at the
     * top; it starts as null like the others.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaBD_Metadata;
    /**
     * On the first call only, builds a description with a single entry: an unnamed return slot of
     * type TJSONArray. The prepared command therefore has exactly one parameter, at index 0, and
     * later calls get back the same array object.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaBD_Metadata() {

      // Null means the array is not built yet. Nothing in this class resets the field afterwards,
      // so the branch runs only while it is still null.
      if (TGesLanERPMobileServerMethods_GetListaBD_Metadata == null) {

        TGesLanERPMobileServerMethods_GetListaBD_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };


      }

      return TGesLanERPMobileServerMethods_GetListaBD_Metadata;
    }

    /**
     * Asks the server for a list and sends no inputs. The whole response is the return slot at
     * index 0, cast to TJSONArray, and there is no error slot to inspect.
     */
    public TJSONArray GetListaBD() throws DBXException {

      // A new command is created on every call. Nothing from an earlier call carries over except
      // the cached metadata array passed to prepare.
      DSRESTCommand cmd = getConnection().CreateCommand();
      // GET, because no JSON body is sent. Across this class, every method that sends a JSON
      // object uses POST, and the GET methods send only scalar values.
      cmd.setRequestType(DSHTTPRequestType.GET);
      // The text has the form "ServerClass.Method" and must match the server-side name exactly,
      // including case and any _V2-style suffix; otherwise the request names a different or
      // missing method.
      cmd.setText("TGesLanERPMobileServerMethods.GetListaBD");
      // prepare must run before any getParameter call, because the parameters filled and read
      // below are the ones this metadata describes. With a single entry, index 0 is the return
      // slot.
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetListaBD_Metadata());
      // Results are read only after execute returns. If it throws DBXException, the exception
      // leaves this method and nothing is returned.
      getConnection().execute(cmd);
      // The cast throws ClassCastException if the value is some other JSON kind; a null value
      // passes the cast unchanged and reaches the caller.
      return (TJSONArray)cmd.getParameter(0).getValue().GetAsJSONValue();


    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_LoginBDString_Metadata;
    /**
     * Builds five entries: three AnsiString inputs at indices 0 to 2, the in/out error slot at 3
     * and a Boolean return at 4. The direction codes follow the key written lower in this class.
     */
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
     * Carries back the two outputs of LoginBDString: the error text from slot 3 and the Boolean
     * from slot 4. Java passes the error argument by value, so this object is the only place the
     * caller sees the error text the server sends back.
     */
    public static class LoginBDStringReturns {


      public String error;
      public boolean returnValue;

    }

    /**
     * Sends descripcion, login and password as AnsiString values on a GET request, together with
     * the caller's starting error text, and returns the server's error text and Boolean outcome.
     * For example, with arguments ("a", "b", "c", ""), slots 0 to 3 receive those four values in
     * that order and the results are read from slots 3 and 4.
     */
    public LoginBDStringReturns LoginBDString(String descripcion, String login, String password, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.GET);
      cmd.setText("TGesLanERPMobileServerMethods.LoginBDString");
      cmd.prepare(get_TGesLanERPMobileServerMethods_LoginBDString_Metadata());
      cmd.getParameter(0).getValue().SetAsAnsiString(descripcion);
      cmd.getParameter(1).getValue().SetAsAnsiString(login);
      cmd.getParameter(2).getValue().SetAsAnsiString(password);
      // The error slot is in/out, so the value set here is sent to the server as well as being
      // overwritten by the reply.
      cmd.getParameter(3).getValue().SetAsString(error);
      // The command is executed only after all four settable slots are filled; the return slot at
      // index 4 needs no value before the call.
      getConnection().execute(cmd);
      LoginBDStringReturns ret = new LoginBDStringReturns();
      // Reads slot 3 again after execute. This is the server's error text and may differ from what
      // was sent.
      ret.error = cmd.getParameter(3).getValue().GetAsString();
      // GetAsBoolean matches the Boolean entry at index 4. Since returnValue is a primitive
      // boolean, it holds exactly what this read yields.
      ret.returnValue = cmd.getParameter(4).getValue().GetAsBoolean();

      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_LoginBDRegId_Metadata;
    /**
     * Same layout as LoginBDString's with an extra regId AnsiString at index 3. This moves the
     * error slot to 4 and the Boolean return to 5.
     */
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
     * Result holder shaped like LoginBDStringReturns, but filled from slot 4 for error and slot 5
     * for returnValue.
     */
    public static class LoginBDRegIdReturns {


      public String error;
      public boolean returnValue;

    }

    /**
     * The same login flow as LoginBDString with regId added. Every index after 2 is one higher
     * than in LoginBDString, so code copied between the two needs its indices adjusted.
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
      // Index 4 here, because regId now occupies index 3.
      cmd.getParameter(4).getValue().SetAsString(error);
      getConnection().execute(cmd);
      LoginBDRegIdReturns ret = new LoginBDRegIdReturns();
      // Reads from slot 4 rather than 3, following the shifted layout.
      ret.error = cmd.getParameter(4).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(5).getValue().GetAsBoolean();

      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata;
    /**
     * A single TJSONArray return entry, the same shape as GetListaBD's, but cached in its own
     * field and used only for the GetListaBDJSON remote name.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };


      }

      return TGesLanERPMobileServerMethods_GetListaBDJSON_Metadata;
    }

    /**
     * Same steps as GetListaBD and differs only in the remote method name. The list comes from
     * return slot 0, with no inputs and no error slot.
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
    /**
     * One TJSONObject input replaces the separate strings of the other login calls. The error slot
     * is at 1 and the Boolean return at 2.
     */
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
     * Holds LoginBDJSON's outputs: error from slot 1 and the Boolean from slot 2.
     */
    public static class LoginBDJSONReturns {


      public String error;
      public boolean returnValue;

    }

    /**
     * Login variant that sends its data as a single JSON object. That is why it uses POST, while
     * the string-based login variants above use GET.
     */
    public LoginBDJSONReturns LoginBDJSON(TJSONObject JSONDatos, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.LoginBDJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_LoginBDJSON_Metadata());
      // SetAsJSONValue takes the whole object. The proxy neither inspects nor checks its fields,
      // so its content must be whatever the server method expects.
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONDatos);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      LoginBDJSONReturns ret = new LoginBDJSONReturns();
      // The error text comes from slot 1, the only in/out entry in this layout.
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(2).getValue().GetAsBoolean();

      return ret;
    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_Conectado_Metadata;
    /**
     * A single Boolean return entry at index 0, with no inputs and no error slot.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_Conectado_Metadata() {

      if (TGesLanERPMobileServerMethods_Conectado_Metadata == null) {

        TGesLanERPMobileServerMethods_Conectado_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };


      }

      return TGesLanERPMobileServerMethods_Conectado_Metadata;
    }

    /**
     * Asks the server for one Boolean and sends nothing. With no error slot, the value read from
     * index 0 is the whole result.
     */
    public boolean Conectado() throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.GET);
      cmd.setText("TGesLanERPMobileServerMethods.Conectado");
      cmd.prepare(get_TGesLanERPMobileServerMethods_Conectado_Metadata());
      getConnection().execute(cmd);
      return cmd.getParameter(0).getValue().GetAsBoolean();


    }

    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_OnLine_Metadata;
    /**
     * Builds the same single-entry Boolean-return layout as Conectado's, kept in its own cache
     * field.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_OnLine_Metadata() {

      if (TGesLanERPMobileServerMethods_OnLine_Metadata == null) {

        TGesLanERPMobileServerMethods_OnLine_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };


      }

      return TGesLanERPMobileServerMethods_OnLine_Metadata;
    }

    /**
     * Layout: login object at 0, cliente_ as Integer at 1, error at 2 and a TJSONObject return at
     * 3. Its cache field is one of those declared at the top of the class.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetClienteJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_GetClienteJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_GetClienteJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("cliente_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
        };

      }

      return TGesLanERPMobileServerMethods_GetClienteJSON_Metadata;
    }

    /**
     * Fetches a single record as a TJSONObject for the id in cliente_, sending the JSONLogin
     * object alongside it. Returns the error from slot 2 and the object from slot 3. The
     * GetClienteJSONReturns holder is declared near the end of the class.
     */
    public GetClienteJSONReturns GetClienteJSON(TJSONObject JSONLogin, int cliente_, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetClienteJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetClienteJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      // SetAsInt32 matches the Integer entry at index 1. The int is sent as given, with no range
      // check here, so zero or negative ids reach the server unchanged.
      cmd.getParameter(1).getValue().SetAsInt32(cliente_);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetClienteJSONReturns ret = new GetClienteJSONReturns();
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      // The cast is to TJSONObject, not TJSONArray, because this method's return entry declares a
      // single object.
      ret.returnValue = (TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();

      return ret;
    }

    /**
     * Eight entries: JSONLogin, the Integer bounds cli_ini and cli_fin, the AnsiString filters
     * rutas and vendedores, the Integer iIteracion, the error at 6 and a TJSONArray return at 7.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetClientesJSON_V2_Metadata() {

      if (TGesLanERPMobileServerMethods_GetClientesJSON_V2_Metadata == null) {

        TGesLanERPMobileServerMethods_GetClientesJSON_V2_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("cli_ini", 1, 6, "Integer"),
          new DSRESTParameterMetaData("cli_fin", 1, 6, "Integer"),
          new DSRESTParameterMetaData("rutas", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("iIteracion", 1, 6, "Integer"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };

      }

      return TGesLanERPMobileServerMethods_GetClientesJSON_V2_Metadata;
    }

    /**
     * Sends the pair cli_ini and cli_fin, the rutas and vendedores strings and iIteracion, then
     * returns the array from slot 7 and the error from slot 6. The proxy passes every value
     * through unchecked, so how the bounds or strings are read is decided on the server.
     */
    public GetClientesJSON_V2Returns GetClientesJSON_V2(TJSONObject JSONLogin, int cli_ini, int cli_fin, String rutas, String vendedores, int iIteracion, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetClientesJSON_V2");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetClientesJSON_V2_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(cli_ini);
      cmd.getParameter(2).getValue().SetAsInt32(cli_fin);
      cmd.getParameter(3).getValue().SetAsAnsiString(rutas);
      cmd.getParameter(4).getValue().SetAsAnsiString(vendedores);
      cmd.getParameter(5).getValue().SetAsInt32(iIteracion);
      // Index 6 comes right after the six inputs. Adding an input to the metadata would move both
      // the error and the return slot, and the setters and the two reads below would then need the
      // new numbers.
      cmd.getParameter(6).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetClientesJSON_V2Returns ret = new GetClientesJSON_V2Returns();
      ret.error = cmd.getParameter(6).getValue().GetAsString();
      // The return slot is the last entry, index 7. Its value is cast to TJSONArray to match the
      // declared return type.
      ret.returnValue = (TJSONArray)cmd.getParameter(7).getValue().GetAsJSONValue();

      return ret;
    }

    /**
     * The Integer id comes first, then the JSONCliente object, the error at 2 and a Boolean return
     * at 3. Unlike the read methods, this layout has no JSONLogin entry.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateClienteJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_UpdateClienteJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_UpdateClienteJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("cliente_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("JSONCliente", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };

      }

      return TGesLanERPMobileServerMethods_UpdateClienteJSON_Metadata;
    }

    /**
     * Sends cliente_ and the JSONCliente object and returns the server's Boolean and error text.
     * The id goes to slot 0 and the object to slot 1, the reverse of GetClienteJSON's
     * login-then-id order, so the two methods' index code is not interchangeable.
     */
    public UpdateClienteJSONReturns UpdateClienteJSON(int cliente_, TJSONObject JSONCliente, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.UpdateClienteJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateClienteJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsInt32(cliente_);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONCliente);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      UpdateClienteJSONReturns ret = new UpdateClienteJSONReturns();
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      // GetAsBoolean reads the return entry at index 3, declared Boolean in the metadata above.
      ret.returnValue = cmd.getParameter(3).getValue().GetAsBoolean();

      return ret;
    }

    /**
     * One TJSONObject input, the error at 1 and an Integer return at 2.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveClienteJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_SaveClienteJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_SaveClienteJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONCliente", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 6, "Integer")
        };

      }

      return TGesLanERPMobileServerMethods_SaveClienteJSON_Metadata;
    }

    /**
     * Sends a single JSONCliente object and returns the Integer from slot 2 with the error text.
     * The proxy passes the Integer through without interpreting it.
     */
    public SaveClienteJSONReturns SaveClienteJSON(TJSONObject JSONCliente, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.SaveClienteJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_SaveClienteJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONCliente);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      SaveClienteJSONReturns ret = new SaveClienteJSONReturns();
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      // GetAsInt32 matches the Integer return entry. The field is a primitive int, so it holds
      // exactly what this read yields.
      ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();

      return ret;
    }

    /**
     * Same shape as GetClienteJSON's metadata: login object, Integer id, error and a TJSONObject
     * return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPosibleClienteJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_GetPosibleClienteJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_GetPosibleClienteJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("posible_cliente_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
        };

      }

      return TGesLanERPMobileServerMethods_GetPosibleClienteJSON_Metadata;
    }

    /**
     * Mirrors GetClienteJSON, with posible_cliente_ as the Integer at slot 1. The object comes
     * back from slot 3 and the error from slot 2.
     */
    public GetPosibleClienteJSONReturns GetPosibleClienteJSON(TJSONObject JSONLogin, int posible_cliente_, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetPosibleClienteJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetPosibleClienteJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(posible_cliente_);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetPosibleClienteJSONReturns ret = new GetPosibleClienteJSONReturns();
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();

      return ret;
    }

    /**
     * Six entries: login, the two Integer bounds, vendedores, the error at 4 and a TJSONArray
     * return at 5. There is no rutas entry, unlike GetClientesJSON_V2.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPosiblesClientesJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_GetPosiblesClientesJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_GetPosiblesClientesJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("cli_ini", 1, 6, "Integer"),
          new DSRESTParameterMetaData("cli_fin", 1, 6, "Integer"),
          new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };

      }

      return TGesLanERPMobileServerMethods_GetPosiblesClientesJSON_Metadata;
    }

    /**
     * A range fetch like GetClientesJSON_V2 but without rutas or iIteracion, so the error sits at
     * slot 4 and the array at slot 5.
     */
    public GetPosiblesClientesJSONReturns GetPosiblesClientesJSON(TJSONObject JSONLogin, int cli_ini, int cli_fin, String vendedores, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetPosiblesClientesJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetPosiblesClientesJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(cli_ini);
      cmd.getParameter(2).getValue().SetAsInt32(cli_fin);
      cmd.getParameter(3).getValue().SetAsAnsiString(vendedores);
      cmd.getParameter(4).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetPosiblesClientesJSONReturns ret = new GetPosiblesClientesJSONReturns();
      ret.error = cmd.getParameter(4).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(5).getValue().GetAsJSONValue();

      return ret;
    }

    /**
     * Same layout as UpdateClienteJSON's metadata: Integer id, JSON object, error and a Boolean
     * return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdatePosibleClienteJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_UpdatePosibleClienteJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_UpdatePosibleClienteJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("posible_cliente_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("JSONPosibleCliente", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 4, "Boolean")
        };

      }

      return TGesLanERPMobileServerMethods_UpdatePosibleClienteJSON_Metadata;
    }

    /**
     * Mirrors UpdateClienteJSON for posible_cliente_ and JSONPosibleCliente. Returns the error
     * from slot 2 and the Boolean from slot 3.
     */
    public UpdatePosibleClienteJSONReturns UpdatePosibleClienteJSON(int posible_cliente_, TJSONObject JSONPosibleCliente, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.UpdatePosibleClienteJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_UpdatePosibleClienteJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsInt32(posible_cliente_);
      cmd.getParameter(1).getValue().SetAsJSONValue(JSONPosibleCliente);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      UpdatePosibleClienteJSONReturns ret = new UpdatePosibleClienteJSONReturns();
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(3).getValue().GetAsBoolean();

      return ret;
    }

    /**
     * One object input, the error at 1 and an Integer return at 2, the same shape as
     * SaveClienteJSON's.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SavePosibleClienteJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_SavePosibleClienteJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_SavePosibleClienteJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONPosibleCliente", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 6, "Integer")
        };

      }

      return TGesLanERPMobileServerMethods_SavePosibleClienteJSON_Metadata;
    }

    /**
     * Mirrors SaveClienteJSON with JSONPosibleCliente. The Integer comes back from slot 2 and the
     * error from slot 1.
     */
    public SavePosibleClienteJSONReturns SavePosibleClienteJSON(TJSONObject JSONPosibleCliente, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.SavePosibleClienteJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_SavePosibleClienteJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONPosibleCliente);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      SavePosibleClienteJSONReturns ret = new SavePosibleClienteJSONReturns();
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();

      return ret;
    }

    /**
     * The simplest read layout: only the login object, then the error at 1 and a TJSONArray return
     * at 2. Many later list methods repeat this three-entry shape.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetConceptosJSON_Metadata() {

      if (TGesLanERPMobileServerMethods_GetConceptosJSON_Metadata == null) {

        TGesLanERPMobileServerMethods_GetConceptosJSON_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };

      }

      return TGesLanERPMobileServerMethods_GetConceptosJSON_Metadata;
    }

    /**
     * Sends only JSONLogin and returns the array from slot 2 with the error from slot 1.
     */
    public GetConceptosJSONReturns GetConceptosJSON(TJSONObject JSONLogin, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetConceptosJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetConceptosJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetConceptosJSONReturns ret = new GetConceptosJSONReturns();
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(2).getValue().GetAsJSONValue();

      return ret;
    }

    /**
     * Nine entries: login, cli_ini, cli_fin, rutas, fecha_desde as TDateTime at 4, vendedores,
     * pendientes, the error at 7 and a TJSONArray return at 8.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMovimientosCarteraJSON_V2_Metadata() {

      if (TGesLanERPMobileServerMethods_GetMovimientosCarteraJSON_V2_Metadata == null) {

        TGesLanERPMobileServerMethods_GetMovimientosCarteraJSON_V2_Metadata = new DSRESTParameterMetaData[] {

          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("cli_ini", 1, 6, "Integer"),
          new DSRESTParameterMetaData("cli_fin", 1, 6, "Integer"),
          new DSRESTParameterMetaData("rutas", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
          new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("pendientes", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };

      }

      return TGesLanERPMobileServerMethods_GetMovimientosCarteraJSON_V2_Metadata;
    }

    /**
     * Sends a range, rutas, a start date, vendedores and pendientes, and returns the array from
     * slot 8 and the error from slot 7. Here fecha_desde sits between rutas and vendedores; other
     * date-filtered methods below place it elsewhere, so each method's order has to be read from
     * its own metadata.
     */
    public GetMovimientosCarteraJSON_V2Returns GetMovimientosCarteraJSON_V2(TJSONObject JSONLogin, int cli_ini, int cli_fin, String rutas, Date fecha_desde, String vendedores, String pendientes, String error) throws DBXException {

      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetMovimientosCarteraJSON_V2");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetMovimientosCarteraJSON_V2_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(cli_ini);
      cmd.getParameter(2).getValue().SetAsInt32(cli_fin);
      cmd.getParameter(3).getValue().SetAsAnsiString(rutas);
      // SetAsDateTime matches the TDateTime entry at index 4. How the java.util.Date is encoded is
      // handled inside that setter, not here.
      cmd.getParameter(4).getValue().SetAsDateTime(fecha_desde);
      cmd.getParameter(5).getValue().SetAsAnsiString(vendedores);
      // pendientes is an AnsiString, so any flag value the server expects must be passed as text.
      cmd.getParameter(6).getValue().SetAsAnsiString(pendientes);
      cmd.getParameter(7).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetMovimientosCarteraJSON_V2Returns ret = new GetMovimientosCarteraJSON_V2Returns();
      ret.error = cmd.getParameter(7).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(8).getValue().GetAsJSONValue();

      return ret;
    }

        /**
         * Result holders for the methods that follow. Each pairs the error text with the return
         * slot's typed value, and where they are declared in the class does not affect the calls
         * that fill them.
         */
        public static class GetMovimientosCarteraParaVencimientoJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetMovimientosCarteraParaFacturaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        /**
         * returnValue is a TJSONArray here because SaveMovimientoCarteraJSON declares an array
         * return, unlike most Save methods, which return an Integer.
         */
        public static class SaveMovimientoCarteraJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        /**
         * returnValue is a TJSONObject because GetArticuloJSON declares a single-object return
         * rather than a list.
         */
        public static class GetArticuloJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetListaArticulosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetArticulosAlmacenJSON_V3Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetStockArticulosAlmacenJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetVendedoresJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetRutasJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetIvasJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        // Metadata arguments: name, direction (1 in, 3 in/out, 4 return), data type, type name.

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata()
        {
            // Layout: login, vencimiento_ as Integer, the error at 2 and a TJSONArray return at 3.
            if( TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("vencimiento_", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata;
        }

        /**
         * Sends a single Integer, vencimiento_, and returns the array from slot 3 with the error
         * from slot 2. The fully qualified Returns type written here is the same nested class
         * declared above.
         */
        public TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSONReturns GetMovimientosCarteraParaVencimientoJSON(TJSONObject JSONLogin, int vencimiento_, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsInt32(vencimiento_);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSONReturns ret = new TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // The extra parentheses around the call do not change the cast; it still fails only if
            // the value is some other JSON kind.
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata()
        {
            // Login, then serie_ and factura_ as two Integers at 1 and 2, the error at 3 and an
            // array return at 4.
            if( TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("serie_", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("factura_", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata;
        }

        /**
         * Sends serie_ and factura_ as two ints. Swapping the arguments would still compile, since
         * both are int, so callers must keep this order to hit slots 1 and 2. Returns the array
         * from 4.
         */
        public TGesLanERPMobileServerMethods.GetMovimientosCarteraParaFacturaJSONReturns GetMovimientosCarteraParaFacturaJSON(TJSONObject JSONLogin, int serie_, int factura_, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetMovimientosCarteraParaFacturaJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsInt32(serie_);
            cmd.getParameter(2).getValue().SetAsInt32(factura_);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetMovimientosCarteraParaFacturaJSONReturns ret = new TGesLanERPMobileServerMethods.GetMovimientosCarteraParaFacturaJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(4).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata()
        {
            // One JSON object input, the error at 1 and a TJSONArray return at 2.
            if( TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONMovimientoCartera", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata;
        }

        /**
         * Saves one JSON object and returns a TJSONArray from slot 2 rather than an Integer;
         * whatever array the server sends back reaches the caller unchanged.
         */
        public TGesLanERPMobileServerMethods.SaveMovimientoCarteraJSONReturns SaveMovimientoCarteraJSON(TJSONObject JSONMovimientoCartera, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveMovimientoCarteraJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONMovimientoCartera);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.SaveMovimientoCarteraJSONReturns ret = new TGesLanERPMobileServerMethods.SaveMovimientoCarteraJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(2).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata()
        {
            // Login object, articulo_ as a String entry (not AnsiString) at 1, the error at 2 and
            // a TJSONObject return at 3.
            if( TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("articulo_", 1, 26, "String"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata;
        }

        /**
         * Looks up one item by the text key articulo_ and returns a single TJSONObject from slot
         * 3, with the error from slot 2.
         */
        public TGesLanERPMobileServerMethods.GetArticuloJSONReturns GetArticuloJSON(TJSONObject JSONLogin, String articulo_, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetArticuloJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // SetAsString, not SetAsAnsiString, because the metadata declares this input as
            // String. The setter has to match the declared kind of each entry.
            cmd.getParameter(1).getValue().SetAsString(articulo_);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetArticuloJSONReturns ret = new TGesLanERPMobileServerMethods.GetArticuloJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONObject)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata()
        {
            // Login, the three AnsiString filters art_ini, art_fin and familia, the error at 4 and
            // an array return at 5.
            if( TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("art_ini", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("art_fin", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("familia", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata;
        }

        /**
         * Sends the text bounds art_ini and art_fin and a familia filter as AnsiString values. The
         * array comes back from slot 5 and the error from slot 4.
         */
        public TGesLanERPMobileServerMethods.GetListaArticulosJSONReturns GetListaArticulosJSON(TJSONObject JSONLogin, String art_ini, String art_fin, String familia, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetListaArticulosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(art_ini);
            cmd.getParameter(2).getValue().SetAsAnsiString(art_fin);
            cmd.getParameter(3).getValue().SetAsAnsiString(familia);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetListaArticulosJSONReturns ret = new TGesLanERPMobileServerMethods.GetListaArticulosJSONReturns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(5).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata()
        {
            // Two JSON inputs, JSONLogin and JSONDatos, followed by the error and an array return.
            if( TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata == null) {
                TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata;
        }

        /**
         * All filters travel inside JSONDatos instead of as separate parameters, so this layout
         * stays fixed however many fields that object carries. The array comes back from slot 3.
         */
        public TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3Returns GetArticulosAlmacenJSON_V3(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3Returns ret = new TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3Returns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata()
        {
            // Login, art_ini, art_fin, familia, almacenes, iIteracion, the error at 6 and an array
            // return at 7.
            if( TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata == null) {
                TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("art_ini", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("art_fin", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("familia", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("almacenes", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("iIteracion", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata;
        }

        /**
         * The same text filters as GetListaArticulosJSON, plus almacenes and the Integer
         * iIteracion. The array comes from slot 7 and the error from slot 6.
         */
        public TGesLanERPMobileServerMethods.GetStockArticulosAlmacenJSON_V2Returns GetStockArticulosAlmacenJSON_V2(TJSONObject JSONLogin, String art_ini, String art_fin, String familia, String almacenes, int iIteracion, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetStockArticulosAlmacenJSON_V2");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(art_ini);
            cmd.getParameter(2).getValue().SetAsAnsiString(art_fin);
            cmd.getParameter(3).getValue().SetAsAnsiString(familia);
            cmd.getParameter(4).getValue().SetAsAnsiString(almacenes);
            // iIteracion is the only Integer input here and sits at index 5, between the last
            // AnsiString and the error slot.
            cmd.getParameter(5).getValue().SetAsInt32(iIteracion);
            cmd.getParameter(6).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetStockArticulosAlmacenJSON_V2Returns ret = new TGesLanERPMobileServerMethods.GetStockArticulosAlmacenJSON_V2Returns();
            ret.error = cmd.getParameter(6).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(7).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata()
        {
            // Login, a vendedores AnsiString, the error at 2 and an array return at 3.
            if( TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata;
        }

        /**
         * Sends the vendedores string and returns the list from slot 3 with the error from slot 2.
         */
        public TGesLanERPMobileServerMethods.GetVendedoresJSONReturns GetVendedoresJSON(TJSONObject JSONLogin, String vendedores, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetVendedoresJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(vendedores);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetVendedoresJSONReturns ret = new TGesLanERPMobileServerMethods.GetVendedoresJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetRutasJSON_Metadata()
        {
            // Same four-entry shape as the vendedores lookup, with rutas as the AnsiString at
            // index 1.
            if( TGesLanERPMobileServerMethods_GetRutasJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetRutasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("rutas", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetRutasJSON_Metadata;
        }

        /**
         * Mirrors GetVendedoresJSON, with rutas in slot 1. The result is read from slots 2 and 3.
         */
        public TGesLanERPMobileServerMethods.GetRutasJSONReturns GetRutasJSON(TJSONObject JSONLogin, String rutas, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetRutasJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetRutasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(rutas);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetRutasJSONReturns ret = new TGesLanERPMobileServerMethods.GetRutasJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetIvasJSON_Metadata()
        {
            // The three-entry, login-only layout: login, error and array return.
            if( TGesLanERPMobileServerMethods_GetIvasJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetIvasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetIvasJSON_Metadata;
        }

        /**
         * Sends only JSONLogin and returns the array from slot 2 with the error from slot 1.
         */
        public TGesLanERPMobileServerMethods.GetIvasJSONReturns GetIvasJSON(TJSONObject JSONLogin, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetIvasJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetIvasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetIvasJSONReturns ret = new TGesLanERPMobileServerMethods.GetIvasJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(2).getValue().GetAsJSONValue());
            return ret;
        }
    /**
     * Holder for GetMagnitudesJSON's results: error from slot 1 and the array from slot 2.
     */
    public static class GetMagnitudesJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Login-only three-entry layout, the same shape as GetConceptosJSON's.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata()
    {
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
     * Same steps as the other login-only reads, with the command in a local named __cmd. Nothing
     * outside the method sees that name.
     */
    public GetMagnitudesJSONReturns GetMagnitudesJSON(TJSONObject JSONLogin, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetMagnitudesJSON");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetMagnitudesJSON_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetMagnitudesJSONReturns result = new GetMagnitudesJSONReturns();
      result.error = __cmd.getParameter(1).getValue().GetAsString();
      // The package-qualified cast names the same TJSONArray class used unqualified elsewhere in
      // this package; it is only spelled out in full.
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(2).getValue().GetAsJSONValue();
      return result;
    }

    /**
     * Holder for GetFamiliasJSON's results, filled from slots 1 and 2.
     */
    public static class GetFamiliasJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Login-only layout: login object, error and TJSONArray return.
     */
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
     * Sends JSONLogin and returns the list from slot 2 with the error text from slot 1.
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

    /**
     * Holder for GetSubfamiliasJSON, with the same two fields and slots as the families holder.
     */
    public static class GetSubfamiliasJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Login-only layout, identical in shape to the families metadata but cached separately.
     */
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
     * Same flow as GetFamiliasJSON, aimed at the GetSubfamiliasJSON remote name.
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

    /**
     * Holder for GetPropiedadesJSON's error text and array.
     */
    public static class GetPropiedadesJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Login-only three-entry layout.
     */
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
     * Sends only JSONLogin. The error comes back from slot 1 and the array from slot 2.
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

    /**
     * Holder for GetValoresPropiedadesJSON_V2: error from slot 3 and the array from slot 4.
     */
    public static class GetValoresPropiedadesJSON_V2Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Five entries: login, JSONDatos, fecha_desde as TDateTime at 2, the error at 3 and an array
     * return at 4.
     */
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
     * Sends the login object, the JSONDatos filter object and a start date. The date sits at slot
     * 2, right after the two JSON inputs, which pushes the error to 3 and the array to 4.
     */
    public GetValoresPropiedadesJSON_V2Returns GetValoresPropiedadesJSON_V2(TJSONObject JSONLogin, TJSONObject JSONDatos, Date fecha_desde, String error) throws DBXException
    {
      DSRESTCommand __cmd = getConnection().CreateCommand();
      __cmd.setRequestType(DSHTTPRequestType.POST);
      __cmd.setText("TGesLanERPMobileServerMethods.GetValoresPropiedadesJSON_V2");
      __cmd.prepare(get_TGesLanERPMobileServerMethods_GetValoresPropiedadesJSON_V2_Metadata());
      __cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      __cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
      __cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);
      __cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(__cmd);
      GetValoresPropiedadesJSON_V2Returns result = new GetValoresPropiedadesJSON_V2Returns();
      result.error = __cmd.getParameter(3).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(4).getValue().GetAsJSONValue();
      return result;
    }

    /**
     * Holder for GetArtPropJSON_V2's error and array.
     */
    public static class GetArtPropJSON_V2Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Two JSON inputs with no date: login, JSONDatos, the error at 2 and the array at 3.
     */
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
     * Like GetValoresPropiedadesJSON_V2 without fecha_desde, so every later index is one lower:
     * the error is at 2 and the array at 3.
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
      result.error = __cmd.getParameter(2).getValue().GetAsString();
      result.returnValue= (com.lanronia.javaandroid.TJSONArray)__cmd.getParameter(3).getValue().GetAsJSONValue();
      return result;
    }

    /**
     * Holder for GetDesglosesJSON_V4: error from slot 3 and the array from slot 4.
     */
    public static class GetDesglosesJSON_V4Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Same five-entry layout as GetValoresPropiedadesJSON_V2's: two JSON inputs, a TDateTime at 2,
     * the error and an array return.
     */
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
     * Sends login, JSONDatos and fecha_desde, and reads the error from slot 3 and the array from
     * slot 4.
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

    /**
     * Holder for GetDesglosesAlmacenJSON_V4, filled from slots 3 and 4.
     */
    public static class GetDesglosesAlmacenJSON_V4Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Five entries with fecha_desde at index 2, matching the other _V4 layouts.
     */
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
     * Same call shape as GetDesglosesJSON_V4 under a different remote name. The date again goes to
     * slot 2.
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

    /**
     * Holder for GetDesgPropValJSON_V4's error and array.
     */
    public static class GetDesgPropValJSON_V4Returns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Two JSON inputs, a TDateTime at 2, the error at 3 and the array at 4.
     */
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
     * Sends login, JSONDatos and the date, and returns the array from slot 4 with the error from
     * slot 3.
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

    /**
     * Holder for GetSeriesJSON, filled from slots 2 and 3.
     */
    public static class GetSeriesJSONReturns
    {
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Two JSON inputs without a date: login, JSONDatos, the error at 2 and the array at 3.
     */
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
     * Sends both JSON objects and reads the error from slot 2 and the list from slot 3.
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
     * Login, an almacenes AnsiString, the error at 2 and an array return at 3. The public method
     * that uses it appears further down, with its holder.
     */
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

    /**
     * Holder for GetFormasPagoJSON's error and array.
     */
    public static class GetFormasPagoJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Sends only JSONLogin. The metadata helper it calls is defined just below; position in the
     * file does not matter to Java.
     */
    public GetFormasPagoJSONReturns GetFormasPagoJSON(TJSONObject JSONLogin,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetFormasPagoJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetFormasPagoJSONReturns ret = new GetFormasPagoJSONReturns();
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(2).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Login-only three-entry layout, cached on first use.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetFormasPagoJSON_Metadata;
    }

    /**
     * Holder for GetFormasEnvioJSON, filled from slots 1 and 2.
     */
    public static class GetFormasEnvioJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Same login-only flow as GetFormasPagoJSON, aimed at GetFormasEnvioJSON.
     */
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
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(2).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Login-only three-entry layout, kept in its own cache field.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetFormasEnvioJSON_Metadata;
    }

    /**
     * Holder for GetTarifasVentaJSON's error and array.
     */
    public static class GetTarifasVentaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Sends JSONLogin and one Integer, tarifa_, then reads the error from slot 2 and the array
     * from slot 3.
     */
    public GetTarifasVentaJSONReturns GetTarifasVentaJSON(TJSONObject JSONLogin,
          int tarifa_,
          String error) throws DBXException {
      DSRESTCommand cmd = getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.GetTarifasVentaJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
      cmd.getParameter(1).getValue().SetAsInt32(tarifa_);
      cmd.getParameter(2).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetTarifasVentaJSONReturns ret = new GetTarifasVentaJSONReturns();
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Login, tarifa_ as Integer, the error and an array return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("tarifa_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetTarifasVentaJSON_Metadata;
    }

    /**
     * Holder for GetTarifasVentaFamiliaJSON, filled from slots 3 and 4.
     */
    public static class GetTarifasVentaFamiliaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Adds a familia AnsiString after tarifa_, which moves the error to slot 3 and the array to
     * slot 4 compared with GetTarifasVentaJSON.
     */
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
      cmd.getParameter(2).getValue().SetAsAnsiString(familia);
      cmd.getParameter(3).getValue().SetAsString(error);
      getConnection().execute(cmd);
      GetTarifasVentaFamiliaJSONReturns ret = new GetTarifasVentaFamiliaJSONReturns();
      ret.error = cmd.getParameter(3).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(4).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Five entries: login, the Integer tarifa_, the AnsiString familia, the error and an array
     * return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("tarifa_", 1, 6, "Integer"),
          new DSRESTParameterMetaData("familia", 1, 1, "AnsiString"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetTarifasVentaFamiliaJSON_Metadata;
    }

    /**
     * Holder for GetFechasPedidosVentaDatosJSON's error and array.
     */
    public static class GetFechasPedidosVentaDatosJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Sends the login object and a JSONDatos object. The error comes from slot 2 and the array
     * from slot 3.
     */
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
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Two JSON inputs, the error at 2 and an array return at 3.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 37, "TJSONArray") };
      }
      return TGesLanERPMobileServerMethods_GetFechasPedidosVentaDatosJSON_Metadata;
    }

    /**
     * Holder for GetPedidosVentaDatosJSON's results.
     */
    public static class GetPedidosVentaDatosJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Same two-JSON-input layout as the matching dates query, cached separately.
     */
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

    /**
     * Holder for SavePedidoJSON. returnValue is an int because that method declares an Integer
     * return; the method itself is a little further down.
     */
    public static class SavePedidoJSONReturns{
      public String error;
      public int returnValue;
    }

    /**
     * Same call shape as GetFechasPedidosVentaDatosJSON with a different remote name. The array
     * comes from slot 3.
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
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * One JSONPedido object input, the error at 1 and an Integer return at 2.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONPedido", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 6, "Integer") };
      }
      return TGesLanERPMobileServerMethods_SavePedidoJSON_Metadata;
    }

    /**
     * Sends one JSONPedido object and returns the Integer from slot 2 with the error from slot 1.
     */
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
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
      return ret;
    }

    /**
     * Holder for GetFechasAlbaranesVentaJSON.
     */
    public static class GetFechasAlbaranesVentaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Two JSON inputs, the error and an array return.
     */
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

    /**
     * Holder for GetAlbaranesVentaJSON, declared ahead of the dates method that sits between it
     * and its own method.
     */
    public static class GetAlbaranesVentaJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Sends login and JSONDatos and reads the error and array from slots 2 and 3.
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
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Two JSON inputs, the error at 2 and an array return at 3.
     */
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
     * Same layout as the albaranes dates query, aimed at GetAlbaranesVentaJSON.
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
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Holder for SaveAlbaranJSON; the int field matches its Integer return entry.
     */
    public static class SaveAlbaranJSONReturns{
      public String error;
      public int returnValue;
    }

    /**
     * One JSONAlbaran object input, the error and an Integer return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata() {
      if (TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata = new DSRESTParameterMetaData[] {
          new DSRESTParameterMetaData("JSONAlbaran", 1, 37, "TJSONObject"),
          new DSRESTParameterMetaData("error", 3, 26, "String"),
          new DSRESTParameterMetaData("", 4, 6, "Integer") };
      }
      return TGesLanERPMobileServerMethods_SaveAlbaranJSON_Metadata;
    }

    /**
     * Sends the JSONAlbaran object and returns the Integer from slot 2 and the error from slot 1.
     */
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
      ret.error = cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
      return ret;
    }

    /**
     * Holder for GetAlmacenesJSON, whose metadata helper appears earlier in the class.
     */
    public static class GetAlmacenesJSONReturns{
      public String error;
      public TJSONArray returnValue;
    }

    /**
     * Sends JSONLogin and the almacenes AnsiString, and reads the error from slot 2 and the array
     * from slot 3.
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
      ret.error = cmd.getParameter(2).getValue().GetAsString();
      ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

        /**
         * Holder for GetDocumentosVentaDeCobrosJSON's error and array.
         */
        public static class GetDocumentosVentaDeCobrosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Login, a facturas AnsiString, the error at 2 and an array return at 3.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("facturas", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.GetDocumentosVentaDeCobrosJSON
         */
        public GetDocumentosVentaDeCobrosJSONReturns GetDocumentosVentaDeCobrosJSON(TJSONObject JSONLogin, String facturas, String error) throws DBXException {
            // Sends JSONLogin and the facturas text. Whatever list format that string uses is
            // passed through unchanged, and the array comes back from slot 3.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetDocumentosVentaDeCobrosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(facturas);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetDocumentosVentaDeCobrosJSONReturns ret = new GetDocumentosVentaDeCobrosJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Holder for SaveFacturaJSON; its Integer return maps to an int.
         */
        public static class SaveFacturaJSONReturns {
            public String error;
            public int returnValue;
        }
        
        /**
         * One JSONFactura object input, the error at 1 and an Integer return at 2.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONFactura", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            }
            return TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.SaveFacturaJSON
         */
        public SaveFacturaJSONReturns SaveFacturaJSON(TJSONObject JSONFactura, String error) throws DBXException {
            // Sends the JSONFactura object and returns the Integer from slot 2 with the error from
            // slot 1.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveFacturaJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONFactura);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveFacturaJSONReturns ret = new SaveFacturaJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        /**
         * Holder for SaveParteInventarioJSON's error and int.
         */
        public static class SaveParteInventarioJSONReturns {
            public String error;
            public int returnValue;
        }
        
        /**
         * One JSONInventario object input, the error and an Integer return.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONInventario", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            }
            return TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.SaveParteInventarioJSON
         */
        public SaveParteInventarioJSONReturns SaveParteInventarioJSON(TJSONObject JSONInventario, String error) throws DBXException {
            // Same single-object save flow, with JSONInventario in slot 0 and the Integer read
            // from slot 2.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveParteInventarioJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONInventario);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveParteInventarioJSONReturns ret = new SaveParteInventarioJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        /**
         * Holder for SaveParteTransferenciaJSON.
         */
        public static class SaveParteTransferenciaJSONReturns {
            public String error;
            public int returnValue;
        }
        
        /**
         * One JSONTransferencia object input, the error and an Integer return.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONTransferencia", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            }
            return TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.SaveParteTransferenciaJSON
         */
        public SaveParteTransferenciaJSONReturns SaveParteTransferenciaJSON(TJSONObject JSONTransferencia, String error) throws DBXException {
            // Sends JSONTransferencia and returns the Integer from slot 2 with the error text from
            // slot 1.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveParteTransferenciaJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONTransferencia);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveParteTransferenciaJSONReturns ret = new SaveParteTransferenciaJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        /**
         * Holder for GetAnticiposExportadosJSON's error and array.
         */
        public static class GetAnticiposExportadosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Login, then three Integers (tipo, serie, documento) at 1 to 3, the error at 4 and an
         * array return at 5.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetAnticiposExportadosJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetAnticiposExportadosJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetAnticiposExportadosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("tipo", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("serie", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("documento", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetAnticiposExportadosJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.GetAnticiposExportadosJSON
         */
        public GetAnticiposExportadosJSONReturns GetAnticiposExportadosJSON(TJSONObject JSONLogin, int tipo, int serie, int documento, String error) throws DBXException {
            // Sends three int arguments in the order tipo, serie, documento. Because all three
            // share a type, the compiler cannot catch a swap, so callers must keep this order. The
            // array comes from slot 5.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetAnticiposExportadosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetAnticiposExportadosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsInt32(tipo);
            cmd.getParameter(2).getValue().SetAsInt32(serie);
            cmd.getParameter(3).getValue().SetAsInt32(documento);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetAnticiposExportadosJSONReturns ret = new GetAnticiposExportadosJSONReturns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            ret.returnValue = (TJSONArray)cmd.getParameter(5).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Holder for GetValPropLinSalJSONDatos's results.
         */
        public static class GetValPropLinSalJSONDatosReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Two JSON inputs, the error at 2 and an array return at 3.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetValPropLinSalJSONDatos_Metadata() {
            if (TGesLanERPMobileServerMethods_GetValPropLinSalJSONDatos_Metadata == null) {
                TGesLanERPMobileServerMethods_GetValPropLinSalJSONDatos_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetValPropLinSalJSONDatos_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.GetValPropLinSalJSONDatos
         */
        public GetValPropLinSalJSONDatosReturns GetValPropLinSalJSONDatos(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException {
            // Sends login and JSONDatos and returns the array from slot 3 with the error from slot
            // 2.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetValPropLinSalJSONDatos");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetValPropLinSalJSONDatos_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetValPropLinSalJSONDatosReturns ret = new GetValPropLinSalJSONDatosReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Holder for GetCodigosBarrasAlmacenJSON_V2.
         */
        public static class GetCodigosBarrasAlmacenJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Same eight-entry layout as GetStockArticulosAlmacenJSON_V2's: login, four AnsiString
         * filters, iIteracion, the error at 6 and an array at 7.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata() {
            if (TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata == null) {
                TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("art_ini", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("art_fin", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("familia", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("almacenes", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("iIteracion", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.GetCodigosBarrasAlmacenJSON_V2
         */
        public GetCodigosBarrasAlmacenJSON_V2Returns GetCodigosBarrasAlmacenJSON_V2(TJSONObject JSONLogin, String art_ini, String art_fin, String familia, String almacenes, int iIteracion, String error) throws DBXException {
            // Same argument list and slot numbers as GetStockArticulosAlmacenJSON_V2, aimed at a
            // different remote name. The error comes from 6 and the array from 7.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetCodigosBarrasAlmacenJSON_V2");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(art_ini);
            cmd.getParameter(2).getValue().SetAsAnsiString(art_fin);
            cmd.getParameter(3).getValue().SetAsAnsiString(familia);
            cmd.getParameter(4).getValue().SetAsAnsiString(almacenes);
            cmd.getParameter(5).getValue().SetAsInt32(iIteracion);
            cmd.getParameter(6).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetCodigosBarrasAlmacenJSON_V2Returns ret = new GetCodigosBarrasAlmacenJSON_V2Returns();
            ret.error = cmd.getParameter(6).getValue().GetAsString();
            ret.returnValue = (TJSONArray)cmd.getParameter(7).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Holder for GetClientesConContratosJSON.
         */
        public static class GetClientesConContratosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Login, solo_activos as AnsiString at 1, then cli_ini and cli_fin, rutas, vendedores, the
         * error at 6 and an array at 7.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetClientesConContratosJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetClientesConContratosJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetClientesConContratosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("solo_activos", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("cli_ini", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("cli_fin", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("rutas", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetClientesConContratosJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.GetClientesConContratosJSON
         */
        public GetClientesConContratosJSONReturns GetClientesConContratosJSON(TJSONObject JSONLogin, String solo_activos, int cli_ini, int cli_fin, String rutas, String vendedores, String error) throws DBXException {
            // The text flag solo_activos comes before the range here, unlike GetClientesJSON_V2,
            // where the range directly follows the login. Returns the array from slot 7.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetClientesConContratosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetClientesConContratosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(solo_activos);
            cmd.getParameter(2).getValue().SetAsInt32(cli_ini);
            cmd.getParameter(3).getValue().SetAsInt32(cli_fin);
            cmd.getParameter(4).getValue().SetAsAnsiString(rutas);
            cmd.getParameter(5).getValue().SetAsAnsiString(vendedores);
            cmd.getParameter(6).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetClientesConContratosJSONReturns ret = new GetClientesConContratosJSONReturns();
            ret.error = cmd.getParameter(6).getValue().GetAsString();
            ret.returnValue = (TJSONArray)cmd.getParameter(7).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Holder for GetContratosJSON's error and array.
         */
        public static class GetContratosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Login, the Integer cliente_, solo_activos as AnsiString, the error at 3 and an array
         * return at 4.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetContratosJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetContratosJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetContratosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("cliente_", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("solo_activos", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetContratosJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.GetContratosJSON
         */
        public GetContratosJSONReturns GetContratosJSON(TJSONObject JSONLogin, int cliente_, String solo_activos, String error) throws DBXException {
            // Sends one id and the solo_activos flag as text, then reads the error from slot 3 and
            // the array from slot 4.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetContratosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetContratosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsInt32(cliente_);
            cmd.getParameter(2).getValue().SetAsAnsiString(solo_activos);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetContratosJSONReturns ret = new GetContratosJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (TJSONArray)cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }
        
        /**
         * Nine entries: login, solo_activas, fecha_desde at 2, cli_ini, cli_fin, rutas,
         * vendedores, the error at 7 and an array at 8.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("solo_activas", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
                    new DSRESTParameterMetaData("cli_ini", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("cli_fin", 1, 6, "Integer"),
                    new DSRESTParameterMetaData("rutas", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata;
        }

    /**
     * Holder for GetClientesConAccionesJSON, filled from the in/out and return slots.
     */
    public static class  GetClientesConAccionesJSONReturns{
        public java.lang.String error;/** index 7 ***/
        public com.lanronia.javaandroid.TJSONArray returnValue;/** index 8 ***/
    }
/** Returns the proxy-result (from remote method call) as GetClientesConAccionesJSONReturns.
* Calls the remote method : 'GetClientesConAccionesJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  JSONLogin as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  solo_activas as java.lang.String  IN-PARAMETER.   *
* @param  fecha_desde as java.util.Date  IN-PARAMETER.   *
* @param  cli_ini as int  IN-PARAMETER.   *
* @param  cli_fin as int  IN-PARAMETER.   *
* @param  rutas as java.lang.String  IN-PARAMETER.   *
* @param  vendedores as java.lang.String  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetClientesConAccionesJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetClientesConAccionesJSONReturns GetClientesConAccionesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin, java.lang.String solo_activas, java.util.Date fecha_desde, int cli_ini, int cli_fin, java.lang.String rutas, java.lang.String vendedores, java.lang.String error) throws DBXException {
        // The date goes to slot 2 here, before the range, while GetMovimientosCarteraJSON_V2 puts
        // it after rutas. Each method's setters follow its own metadata order.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetClientesConAccionesJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsAnsiString(solo_activas);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);/**IN as java.util.Date**/
        cmd.getParameter(3).getValue().SetAsInt32(cli_ini);/**IN as int**/
        cmd.getParameter(4).getValue().SetAsInt32(cli_fin);/**IN as int**/
        cmd.getParameter(5).getValue().SetAsAnsiString(rutas);/**IN as java.lang.String**/
        cmd.getParameter(6).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        cmd.getParameter(7).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetClientesConAccionesJSONReturns ret = new GetClientesConAccionesJSONReturns();
        ret.error = cmd.getParameter(7).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(8).getValue().GetAsJSONValue();
        return ret;
    }

    /**
     * Six entries: login, solo_activas, fecha_desde at 2, vendedores, the error at 4 and an array
     * at 5. There is no range or rutas.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
           new DSRESTParameterMetaData("solo_activas", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
           new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata ; 
    }

    /**
     * Holder for GetPosiblesClientesConAccionesJSON.
     */
    public static class  GetPosiblesClientesConAccionesJSONReturns{
        public java.lang.String error;/** index 4 ***/
        public com.lanronia.javaandroid.TJSONArray returnValue;/** index 5 ***/
    }
/** Returns the proxy-result (from remote method call) as GetPosiblesClientesConAccionesJSONReturns.
* Calls the remote method : 'GetPosiblesClientesConAccionesJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  JSONLogin as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  solo_activas as java.lang.String  IN-PARAMETER.   *
* @param  fecha_desde as java.util.Date  IN-PARAMETER.   *
* @param  vendedores as java.lang.String  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetPosiblesClientesConAccionesJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetPosiblesClientesConAccionesJSONReturns GetPosiblesClientesConAccionesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin, java.lang.String solo_activas, java.util.Date fecha_desde, java.lang.String vendedores, java.lang.String error) throws DBXException {
        // A shorter form of GetClientesConAccionesJSON without the range or rutas, so the error
        // moves to slot 4 and the array to slot 5.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetPosiblesClientesConAccionesJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsAnsiString(solo_activas);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);/**IN as java.util.Date**/
        cmd.getParameter(3).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        cmd.getParameter(4).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetPosiblesClientesConAccionesJSONReturns ret = new GetPosiblesClientesConAccionesJSONReturns();
        ret.error = cmd.getParameter(4).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(5).getValue().GetAsJSONValue();
        return ret;
    }
    /**
     * Eight entries: login, cliente_, solo_activas, vendedores, fecha_desde at 4,
     * es_posible_cliente, the error at 6 and an array at 7.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
           new DSRESTParameterMetaData("cliente_", 1, 6, "Integer"),
           new DSRESTParameterMetaData("solo_activas", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
           new DSRESTParameterMetaData("es_posible_cliente", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata ; 
    }

    /**
     * Holder for GetAccionesJSON.
     */
    public static class  GetAccionesJSONReturns{
        public java.lang.String error;/** index 6 ***/
        public com.lanronia.javaandroid.TJSONArray returnValue;/** index 7 ***/
    }
/** Returns the proxy-result (from remote method call) as GetAccionesJSONReturns.
* Calls the remote method : 'GetAccionesJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  JSONLogin as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  cliente_ as int  IN-PARAMETER.   *
* @param  solo_activas as java.lang.String  IN-PARAMETER.   *
* @param  vendedores as java.lang.String  IN-PARAMETER.   *
* @param  fecha_desde as java.util.Date  IN-PARAMETER.   *
* @param  es_posible_cliente as java.lang.String  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetAccionesJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetAccionesJSONReturns GetAccionesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin, int cliente_, java.lang.String solo_activas, java.lang.String vendedores, java.util.Date fecha_desde, java.lang.String es_posible_cliente, java.lang.String error) throws DBXException {
        // Sends one Integer id and several text flags, with the date at slot 4 after vendedores, a
        // third date position among these methods. es_posible_cliente is sent as AnsiString text,
        // not as a Boolean.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetAccionesJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsInt32(cliente_);/**IN as int**/
        cmd.getParameter(2).getValue().SetAsAnsiString(solo_activas);/**IN as java.lang.String**/
        cmd.getParameter(3).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        cmd.getParameter(4).getValue().SetAsDateTime(fecha_desde);/**IN as java.util.Date**/
        cmd.getParameter(5).getValue().SetAsAnsiString(es_posible_cliente);/**IN as java.lang.String**/
        cmd.getParameter(6).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetAccionesJSONReturns ret = new GetAccionesJSONReturns();
        ret.error = cmd.getParameter(6).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(7).getValue().GetAsJSONValue();
        return ret;
    }
    /**
     * Login, accion_ as Integer, the error at 2 and a TJSONObject return at 3.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetAccionJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetAccionJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetAccionJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
           new DSRESTParameterMetaData("accion_", 1, 6, "Integer"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetAccionJSON_Metadata ; 
    }

    /**
     * Holder for GetAccionJSON; its returnValue is a single object rather than an array.
     */
    public static class  GetAccionJSONReturns{
        public java.lang.String error;/** index 2 ***/
        public com.lanronia.javaandroid.TJSONObject returnValue;/** index 3 ***/
    }
/** Returns the proxy-result (from remote method call) as GetAccionJSONReturns.
* Calls the remote method : 'GetAccionJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  JSONLogin as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  accion_ as int  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetAccionJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetAccionJSONReturns GetAccionJSON( com.lanronia.javaandroid.TJSONObject JSONLogin, int accion_, java.lang.String error) throws DBXException {
        // Fetches one record by accion_ and returns the TJSONObject from slot 3 and the error from
        // slot 2.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetAccionJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetAccionJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsInt32(accion_);/**IN as int**/
        cmd.getParameter(2).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetAccionJSONReturns ret = new GetAccionJSONReturns();
        ret.error = cmd.getParameter(2).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();
        return ret;
    }
    /**
     * No login object: accion_ as Integer at 0, bd as a String entry at 1, the error at 2 and a
     * TJSONObject return at 3.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("accion_", 1, 6, "Integer"),
           new DSRESTParameterMetaData("bd", 1, 26, "String"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata ; 
    }

    /**
     * Holder for GetAccionBDJSON's error and object.
     */
    public static class  GetAccionBDJSONReturns{
        public java.lang.String error;/** index 2 ***/
        public com.lanronia.javaandroid.TJSONObject returnValue;/** index 3 ***/
    }
/** Returns the proxy-result (from remote method call) as GetAccionBDJSONReturns.
* Calls the remote method : 'GetAccionBDJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  accion_ as int  IN-PARAMETER.   *
* @param  bd as java.lang.String  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetAccionBDJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetAccionBDJSONReturns GetAccionBDJSON( int accion_, java.lang.String bd, java.lang.String error) throws DBXException {
        // Sends only scalar values, which is why it uses GET. bd is set with SetAsString to match
        // its String entry.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.GET);
        cmd.setText("TGesLanERPMobileServerMethods.GetAccionBDJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsInt32(accion_);/**IN as int**/
        cmd.getParameter(1).getValue().SetAsString(bd);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetAccionBDJSONReturns ret = new GetAccionBDJSONReturns();
        ret.error = cmd.getParameter(2).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();
        return ret;
    }
    /**
     * Ten entries with no login object: ids and bd as String, cli_ini, cli_fin, rutas, vendedores,
     * solo_activas, fecha_desde at 7, the error at 8 and an array at 9.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("ids", 1, 26, "String"),
           new DSRESTParameterMetaData("bd", 1, 26, "String"),
           new DSRESTParameterMetaData("cli_ini", 1, 6, "Integer"),
           new DSRESTParameterMetaData("cli_fin", 1, 6, "Integer"),
           new DSRESTParameterMetaData("rutas", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("vendedores", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("solo_activas", 1, 1, "AnsiString"),
           new DSRESTParameterMetaData("fecha_desde", 1, 11, "TDateTime"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata ; 
    }

    /**
     * Holder for GetAccionesPorIdsJSON.
     */
    public static class  GetAccionesPorIdsJSONReturns{
        public java.lang.String error;/** index 8 ***/
        public com.lanronia.javaandroid.TJSONArray returnValue;/** index 9 ***/
    }
/** Returns the proxy-result (from remote method call) as GetAccionesPorIdsJSONReturns.
* Calls the remote method : 'GetAccionesPorIdsJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  ids as java.lang.String  IN-PARAMETER.   *
* @param  bd as java.lang.String  IN-PARAMETER.   *
* @param  cli_ini as int  IN-PARAMETER.   *
* @param  cli_fin as int  IN-PARAMETER.   *
* @param  rutas as java.lang.String  IN-PARAMETER.   *
* @param  vendedores as java.lang.String  IN-PARAMETER.   *
* @param  solo_activas as java.lang.String  IN-PARAMETER.   *
* @param  fecha_desde as java.util.Date  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetAccionesPorIdsJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetAccionesPorIdsJSONReturns GetAccionesPorIdsJSON( java.lang.String ids, java.lang.String bd, int cli_ini, int cli_fin, java.lang.String rutas, java.lang.String vendedores, java.lang.String solo_activas, java.util.Date fecha_desde, java.lang.String error) throws DBXException {
        // A GET call carrying nine scalar inputs. ids and bd use SetAsString (String entries)
        // while the other text values use SetAsAnsiString, matching their declared kinds. The
        // array is read from slot 9, the last entry.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.GET);
        cmd.setText("TGesLanERPMobileServerMethods.GetAccionesPorIdsJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsString(ids);/**IN as java.lang.String**/
        cmd.getParameter(1).getValue().SetAsString(bd);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsInt32(cli_ini);/**IN as int**/
        cmd.getParameter(3).getValue().SetAsInt32(cli_fin);/**IN as int**/
        cmd.getParameter(4).getValue().SetAsAnsiString(rutas);/**IN as java.lang.String**/
        cmd.getParameter(5).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        cmd.getParameter(6).getValue().SetAsAnsiString(solo_activas);/**IN as java.lang.String**/
        cmd.getParameter(7).getValue().SetAsDateTime(fecha_desde);/**IN as java.util.Date**/
        cmd.getParameter(8).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetAccionesPorIdsJSONReturns ret = new GetAccionesPorIdsJSONReturns();
        ret.error = cmd.getParameter(8).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(9).getValue().GetAsJSONValue();
        return ret;
    }
    /**
     * Login-only three-entry layout.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetCanalesCRMJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetCanalesCRMJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetCanalesCRMJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetCanalesCRMJSON_Metadata ; 
    }

    /**
     * Holder for GetCanalesCRMJSON.
     */
    public static class  GetCanalesCRMJSONReturns{
        public java.lang.String error;/** index 1 ***/
        public com.lanronia.javaandroid.TJSONArray returnValue;/** index 2 ***/
    }
/** Returns the proxy-result (from remote method call) as GetCanalesCRMJSONReturns.
* Calls the remote method : 'GetCanalesCRMJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  JSONLogin as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetCanalesCRMJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetCanalesCRMJSONReturns GetCanalesCRMJSON( com.lanronia.javaandroid.TJSONObject JSONLogin, java.lang.String error) throws DBXException {
        // Sends only JSONLogin and returns the list from slot 2 with the error from slot 1.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetCanalesCRMJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetCanalesCRMJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetCanalesCRMJSONReturns ret = new GetCanalesCRMJSONReturns();
        ret.error = cmd.getParameter(1).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(2).getValue().GetAsJSONValue();
        return ret;
    }
    /**
     * Login-only three-entry layout, in its own cache field.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetEstadosCRMJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetEstadosCRMJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetEstadosCRMJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetEstadosCRMJSON_Metadata ; 
    }

    /**
     * Holder for GetEstadosCRMJSON.
     */
    public static class  GetEstadosCRMJSONReturns{
        public java.lang.String error;/** index 1 ***/
        public com.lanronia.javaandroid.TJSONArray returnValue;/** index 2 ***/
    }
/** Returns the proxy-result (from remote method call) as GetEstadosCRMJSONReturns.
* Calls the remote method : 'GetEstadosCRMJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  JSONLogin as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  GetEstadosCRMJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public GetEstadosCRMJSONReturns GetEstadosCRMJSON( com.lanronia.javaandroid.TJSONObject JSONLogin, java.lang.String error) throws DBXException {
        // Same login-only flow, aimed at GetEstadosCRMJSON.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetEstadosCRMJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetEstadosCRMJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetEstadosCRMJSONReturns ret = new GetEstadosCRMJSONReturns();
        ret.error = cmd.getParameter(1).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(2).getValue().GetAsJSONValue();
        return ret;
    }
    /**
     * accion_ as Integer, the JSONAccion object, modo_sync as Integer, the error at 3 and an
     * Integer return at 4.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("accion_", 1, 6, "Integer"),
           new DSRESTParameterMetaData("JSONAccion", 1, 37, "TJSONObject"),
           new DSRESTParameterMetaData("modo_sync", 1, 6, "Integer"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 6, "Integer")
        };  
        } 
        return TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata ; 
    }

    /**
     * Holder for UpdateAccionJSON. Its returnValue is an int, while several other Update methods
     * return a Boolean.
     */
    public static class  UpdateAccionJSONReturns{
        public java.lang.String error;/** index 3 ***/
        public int returnValue;/** index 4 ***/
    }
/** Returns the proxy-result (from remote method call) as UpdateAccionJSONReturns.
* Calls the remote method : 'UpdateAccionJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  accion_ as int  IN-PARAMETER.   *
* @param  JSONAccion as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  modo_sync as int  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  UpdateAccionJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public UpdateAccionJSONReturns UpdateAccionJSON( int accion_, com.lanronia.javaandroid.TJSONObject JSONAccion, int modo_sync, java.lang.String error) throws DBXException {
        // Sends the id, the JSONAccion object and the Integer modo_sync, which the proxy passes
        // through without checking. Returns the Integer from slot 4 and the error from slot 3.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.UpdateAccionJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsInt32(accion_);/**IN as int**/
        cmd.getParameter(1).getValue().SetAsJSONValue(JSONAccion);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(2).getValue().SetAsInt32(modo_sync);/**IN as int**/
        cmd.getParameter(3).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        UpdateAccionJSONReturns ret = new UpdateAccionJSONReturns();
        ret.error = cmd.getParameter(3).getValue().GetAsString();
        ret.returnValue = cmd.getParameter(4).getValue().GetAsInt32();
        return ret;
    }
    /**
     * One JSONAccion object input, the error and an Integer return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("JSONAccion", 1, 37, "TJSONObject"),
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 6, "Integer")
        };  
        } 
        return TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata ; 
    }

    /**
     * Holder for SaveAccionJSON.
     */
    public static class  SaveAccionJSONReturns{
        public java.lang.String error;/** index 1 ***/
        public int returnValue;/** index 2 ***/
    }
/** Returns the proxy-result (from remote method call) as SaveAccionJSONReturns.
* Calls the remote method : 'SaveAccionJSON' and returns a record containing return-value and any of the VAR or OUT parameters.  *
* @param  JSONAccion as com.lanronia.javaandroid.TJSONObject  IN-PARAMETER.   *
* @param  error as java.lang.String  OUT-PARAMETER.   *
* @return  SaveAccionJSONReturns values ( error as java.lang.String , ) *
*/  

    
    public SaveAccionJSONReturns SaveAccionJSON( com.lanronia.javaandroid.TJSONObject JSONAccion, java.lang.String error) throws DBXException {
        // Single-object save: JSONAccion goes in slot 0, and the Integer is read from slot 2.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.SaveAccionJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONAccion);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        SaveAccionJSONReturns ret = new SaveAccionJSONReturns();
        ret.error = cmd.getParameter(1).getValue().GetAsString();
        ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
        return ret;
    }
    /**
     * Only two entries: the error in/out slot at 0 and a TJSONObject return at 1, with no inputs
     * at all.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata == null) { 
        TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata = new DSRESTParameterMetaData[]{
           new DSRESTParameterMetaData("error", 3, 26, "String"),
           new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
        };  
        } 
        return TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata ; 
    }
	    
	    
	    
	    
	    /**
	     * Holder for GetVersionServicioJSON's error and object.
	     */
	    public static class GetVersionServicioJSONReturns {
	      public String error;	
	      public TJSONObject returnValue;	
	    }
	    
	    
	    /**
	     * A GET call whose only parameter is the error text. Since error is the first entry, it
	     * uses index 0 and the return uses index 1.
	     */
	    public GetVersionServicioJSONReturns GetVersionServicioJSON(String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.GET);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetVersionServicioJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata());
	      
	      
	        // Index 0 holds the error here, not an input, because this layout has no input entries
	        // before it.
	        cmd.getParameter(0).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetVersionServicioJSONReturns
	        ret = new GetVersionServicioJSONReturns();
	        
	        ret.error = cmd.getParameter(0).getValue().GetAsString();
	        
	        // Slot 1 is the last entry; its value is cast to TJSONObject.
	        ret.returnValue = (TJSONObject)cmd.getParameter(1).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    /**
	     * Two entries: pathImagen as AnsiString at 0 and an unnamed TStream return at 1. There is
	     * no error slot.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetImagen_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetImagen_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetImagen_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("pathImagen", 1, 1, "AnsiString"),
	              
	              new DSRESTParameterMetaData("", 4, 33, "TStream")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetImagen_Metadata;
	    }
	    
	    
	    /**
	     * Sends a path on a GET request and returns the stream read from slot 1 directly, without
	     * a result holder, since there is no error output.
	     */
	    public TStream GetImagen(String pathImagen) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.GET);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetImagen");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetImagen_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsAnsiString(pathImagen);
	        
	      getConnection().execute(cmd);
	      
	      // GetAsStream matches the TStream return entry. The caller receives that object as
	      // returned.
	      TStream ret = cmd.getParameter(1).getValue().GetAsStream();
	      
	      return ret;
	    }
	    
	    
	    /**
	     * Holder for GetImagenJSON; its returnValue is a TJSONObject rather than a stream.
	     */
	    public static class GetImagenJSONReturns {
	      public String error;	
	      public TJSONObject returnValue;	
	    }
	    /**
	     * asImagePath as AnsiString, dModif as TDateTime, the error at 2 and a TJSONObject return
	     * at 3.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetImagenJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetImagenJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetImagenJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("asImagePath", 1, 1, "AnsiString"),
	              
	              new DSRESTParameterMetaData("dModif", 1, 11, "TDateTime"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetImagenJSON_Metadata;
	    }
	    
	    
	    /**
	     * Sends the path and a Date on GET and returns a JSON object instead of the raw stream
	     * that GetImagen returns.
	     */
	    public GetImagenJSONReturns GetImagenJSON(String asImagePath, Date dModif, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.GET);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetImagenJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetImagenJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsAnsiString(asImagePath);
	        
	        // The Date goes into the TDateTime entry at index 1 via SetAsDateTime.
	        cmd.getParameter(1).getValue().SetAsDateTime(dModif);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetImagenJSONReturns
	        ret = new GetImagenJSONReturns();
	        
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        ret.returnValue = (TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    /**
	     * Holder for GetFechasPresupuestosVentaJSON.
	     */
	    public static class GetFechasPresupuestosVentaJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    /**
	     * Two JSON inputs, the error at 2 and an array return at 3.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata;
	    }
	    
	    
	    /**
	     * Sends login and JSONDatos, and reads the error from slot 2 and the array from slot 3.
	     */
	    public GetFechasPresupuestosVentaJSONReturns GetFechasPresupuestosVentaJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetFechasPresupuestosVentaJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
	        
	        cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetFechasPresupuestosVentaJSONReturns
	        ret = new GetFechasPresupuestosVentaJSONReturns();
	        
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    
	    /**
	     * Holder for GetPresupuestosVentaJSON's results.
	     */
	    public static class GetPresupuestosVentaJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    /**
	     * Same two-JSON-input layout as the matching dates query.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPresupuestosVentaJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetPresupuestosVentaJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetPresupuestosVentaJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetPresupuestosVentaJSON_Metadata;
	    }
	    
	    
	    /**
	     * Same call shape as GetFechasPresupuestosVentaJSON, aimed at GetPresupuestosVentaJSON.
	     */
	    public GetPresupuestosVentaJSONReturns GetPresupuestosVentaJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetPresupuestosVentaJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetPresupuestosVentaJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
	        
	        cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetPresupuestosVentaJSONReturns
	        ret = new GetPresupuestosVentaJSONReturns();
	        
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    
	    /**
	     * Holder for SavePresupuestoJSON; the int field matches its Integer return.
	     */
	    public static class SavePresupuestoJSONReturns {
	      public String error;	
	      public int returnValue;	
	    }
	    /**
	     * One JSONPresupuesto object input, the error and an Integer return.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SavePresupuestoJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_SavePresupuestoJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_SavePresupuestoJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONPresupuesto", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 6, "Integer")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_SavePresupuestoJSON_Metadata;
	    }
	    
	    
	    /**
	     * Sends the JSONPresupuesto object and returns the Integer from slot 2 with the error from
	     * slot 1.
	     */
	    public SavePresupuestoJSONReturns SavePresupuestoJSON(TJSONObject JSONPresupuesto, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.SavePresupuestoJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_SavePresupuestoJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONPresupuesto);
	        
	        cmd.getParameter(1).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      SavePresupuestoJSONReturns
	        ret = new SavePresupuestoJSONReturns();
	        
	        ret.error = cmd.getParameter(1).getValue().GetAsString();
	        
	        ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
	        
	      return ret;
	    }
	    
	    
	    
	    
	    /**
	     * Holder for GetReferenciasSalidaJSON.
	     */
	    public static class GetReferenciasSalidaJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    /**
	     * Two JSON inputs, the error and an array return.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetReferenciasSalidaJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetReferenciasSalidaJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetReferenciasSalidaJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetReferenciasSalidaJSON_Metadata;
	    }
	    
	    
	    /**
	     * Sends login and JSONDatos and returns the array from slot 3 with the error from slot 2.
	     */
	    public GetReferenciasSalidaJSONReturns GetReferenciasSalidaJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetReferenciasSalidaJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetReferenciasSalidaJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
	        
	        cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetReferenciasSalidaJSONReturns
	        ret = new GetReferenciasSalidaJSONReturns();
	        
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    
	    
	    /**
	     * Holder for GetSubcuentasClienteJSON.
	     */
	    public static class GetSubcuentasClienteJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    /**
	     * Login, cliente_ as Integer, the error at 2 and an array at 3.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetSubcuentasClienteJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetSubcuentasClienteJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetSubcuentasClienteJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("cliente_", 1, 6, "Integer"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetSubcuentasClienteJSON_Metadata;
	    }
	    
	    
	    /**
	     * Sends one Integer id with the login object and reads the list from slot 3.
	     */
	    public GetSubcuentasClienteJSONReturns GetSubcuentasClienteJSON(TJSONObject JSONLogin, int cliente_, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetSubcuentasClienteJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetSubcuentasClienteJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
	        
	        cmd.getParameter(1).getValue().SetAsInt32(cliente_);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetSubcuentasClienteJSONReturns
	        ret = new GetSubcuentasClienteJSONReturns();
	        
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    
	    /**
	     * Holder for SaveSubcuentaJSON.
	     */
	    public static class SaveSubcuentaJSONReturns {
	      public String error;	
	      public int returnValue;	
	    }
	    /**
	     * One JSONSubcuenta object input, the error and an Integer return.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveSubcuentaJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_SaveSubcuentaJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_SaveSubcuentaJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONSubcuenta", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 6, "Integer")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_SaveSubcuentaJSON_Metadata;
	    }
	    
	    
	    /**
	     * Single-object save returning the Integer from slot 2 and the error from slot 1.
	     */
	    public SaveSubcuentaJSONReturns SaveSubcuentaJSON(TJSONObject JSONSubcuenta, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.SaveSubcuentaJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_SaveSubcuentaJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONSubcuenta);
	        
	        cmd.getParameter(1).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      SaveSubcuentaJSONReturns
	        ret = new SaveSubcuentaJSONReturns();
	        
	        ret.error = cmd.getParameter(1).getValue().GetAsString();
	        
	        ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
	        
	      return ret;
	    }
	    
	    
	    
	    /**
	     * Holder for UpdateSubcuentaJSON; its returnValue is a boolean, matching the Boolean
	     * return entry.
	     */
	    public static class UpdateSubcuentaJSONReturns {
	      public String error;	
	      public boolean returnValue;	
	    }
	    /**
	     * Two Integers, cliente_ and subcuenta_, then JSONSubcuenta, the error at 3 and a Boolean
	     * return at 4.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateSubcuentaJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_UpdateSubcuentaJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_UpdateSubcuentaJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("cliente_", 1, 6, "Integer"),
	              
	              new DSRESTParameterMetaData("subcuenta_", 1, 6, "Integer"),
	              
	              new DSRESTParameterMetaData("JSONSubcuenta", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 4, "Boolean")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_UpdateSubcuentaJSON_Metadata;
	    }
	    
	    
	    /**
	     * Identifies the target by two ints in the order cliente_, subcuenta_. A swap would
	     * compile, so callers must keep this order. The Boolean comes from slot 4.
	     */
	    public UpdateSubcuentaJSONReturns UpdateSubcuentaJSON(int cliente_, int subcuenta_, TJSONObject JSONSubcuenta, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.UpdateSubcuentaJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateSubcuentaJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsInt32(cliente_);
	        
	        cmd.getParameter(1).getValue().SetAsInt32(subcuenta_);
	        
	        cmd.getParameter(2).getValue().SetAsJSONValue(JSONSubcuenta);
	        
	        cmd.getParameter(3).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      UpdateSubcuentaJSONReturns
	        ret = new UpdateSubcuentaJSONReturns();
	        
	        ret.error = cmd.getParameter(3).getValue().GetAsString();
	        
	        ret.returnValue = cmd.getParameter(4).getValue().GetAsBoolean();
	        
	      return ret;
	    }
	    
	    
	    
	    
	    /**
	     * Holder for GetContactosClienteJSON.
	     */
	    public static class GetContactosClienteJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    /**
	     * Login, cliente_ as Integer, the error and an array return.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetContactosClienteJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetContactosClienteJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetContactosClienteJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("cliente_", 1, 6, "Integer"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetContactosClienteJSON_Metadata;
	    }
	    
	    
	    /**
	     * Sends one id and returns the array from slot 3 with the error from slot 2.
	     */
	    public GetContactosClienteJSONReturns GetContactosClienteJSON(TJSONObject JSONLogin, int cliente_, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetContactosClienteJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetContactosClienteJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
	        
	        cmd.getParameter(1).getValue().SetAsInt32(cliente_);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetContactosClienteJSONReturns
	        ret = new GetContactosClienteJSONReturns();
	        
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    
	    /**
	     * Holder for SaveContactoJSON.
	     */
	    public static class SaveContactoJSONReturns {
	      public String error;	
	      public int returnValue;	
	    }
	    /**
	     * One JSONContacto object input, the error and an Integer return.
	     */
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveContactoJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_SaveContactoJSON_Metadata == null) {
	            TGesLanERPMobileServerMethods_SaveContactoJSON_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("JSONContacto", 1, 37, "TJSONObject"),
	              
	              new DSRESTParameterMetaData("error", 3, 26, "String"),
	              
	              new DSRESTParameterMetaData("", 4, 6, "Integer")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_SaveContactoJSON_Metadata;
	    }
	    
	    
	    /**
	     * Sends the JSONContacto object and returns the Integer from slot 2 with the error text
	     * from slot 1.
	     */
	    public SaveContactoJSONReturns SaveContactoJSON(TJSONObject JSONContacto, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.SaveContactoJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_SaveContactoJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONContacto);
	        
	        cmd.getParameter(1).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      SaveContactoJSONReturns
	        ret = new SaveContactoJSONReturns();
	        
	        ret.error = cmd.getParameter(1).getValue().GetAsString();
	        
	        ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
	        
	      return ret;
	    }

        /**
         * Holders for the next group of methods. Each returnValue type follows its method's return
         * entry: boolean for a Boolean, int for an Integer, String for an AnsiString, and an array
         * for a TJSONArray.
         */
        public static class UpdateContactoJSONReturns {
            public String error;
            public boolean returnValue;
        }

        public static class GetObjetosReparacionClienteJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        /**
         * returnValue is a String because SaveObjetoReparacionJSON declares an AnsiString return,
         * not an Integer as most Save methods do.
         */
        public static class SaveObjetoReparacionJSONReturns {
            public String error;
            public String returnValue;
        }

        /**
         * Also a String, for the same AnsiString return on UpdateObjetoReparacionJSON.
         */
        public static class UpdateObjetoReparacionJSONReturns {
            public String error;
            public String returnValue;
        }

        public static class GetTrabajosReparacionJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetMaquinasItemsVariosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetEstadosReparacionJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFechasOrdenesReparacionJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetOrdenesReparacionJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        /**
         * The save and update holders for repair orders both use int, matching their Integer
         * return entries.
         */
        public static class SaveOrdenReparacionJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class UpdateOrdenReparacionJSONReturns {
            public String error;
            public int returnValue;
        }
        /**
         * Two Integers, cliente_ and contacto_, then JSONContacto, the error at 3 and a Boolean
         * return at 4.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("cliente_", 1, 6, "Integer" ),
                        new DSRESTParameterMetaData("contacto_", 1, 6, "Integer" ),
                        new DSRESTParameterMetaData("JSONContacto", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 4, "Boolean" )
                };
            }
            return TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata;
        }
        /**
         * Same argument shape as UpdateSubcuentaJSON, with contacto_ as the second id. Returns the
         * Boolean from slot 4 and the error from slot 3.
         */
        public UpdateContactoJSONReturns UpdateContactoJSON(int cliente_, int contacto_, TJSONObject JSONContacto, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.UpdateContactoJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(cliente_);
            cmd.getParameter(1).getValue().SetAsInt32(contacto_);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONContacto);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            UpdateContactoJSONReturns ret = new UpdateContactoJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(4).getValue().GetAsBoolean();
            return ret;
        }
        /**
         * Login, cliente_ as Integer, the error and an array return.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetObjetosReparacionClienteJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetObjetosReparacionClienteJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetObjetosReparacionClienteJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("cliente_", 1, 6, "Integer" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONArray" )
                };
            }
            return TGesLanERPMobileServerMethods_GetObjetosReparacionClienteJSON_Metadata;
        }
        /**
         * Sends one id with the login object and returns the array from slot 3.
         */
        public GetObjetosReparacionClienteJSONReturns GetObjetosReparacionClienteJSON(TJSONObject JSONLogin, int cliente_, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetObjetosReparacionClienteJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetObjetosReparacionClienteJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsInt32(cliente_);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetObjetosReparacionClienteJSONReturns ret = new GetObjetosReparacionClienteJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }
        /**
         * One JSONObjetoReparacion object input, the error and an AnsiString return.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveObjetoReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_SaveObjetoReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_SaveObjetoReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONObjetoReparacion", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 1, "AnsiString" )
                };
            }
            return TGesLanERPMobileServerMethods_SaveObjetoReparacionJSON_Metadata;
        }
        /**
         * Saves one object and returns a text value rather than an int, read with GetAsAnsiString
         * from slot 2.
         */
        public SaveObjetoReparacionJSONReturns SaveObjetoReparacionJSON(TJSONObject JSONObjetoReparacion, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveObjetoReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveObjetoReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONObjetoReparacion);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveObjetoReparacionJSONReturns ret = new SaveObjetoReparacionJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            // GetAsAnsiString matches the AnsiString return entry; using GetAsInt32 here would not
            // match the declared kind.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsAnsiString();
            return ret;
        }
        /**
         * The same layout as the save above: one object input, the error and an AnsiString return.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateObjetoReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_UpdateObjetoReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_UpdateObjetoReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONObjetoReparacion", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 1, "AnsiString" )
                };
            }
            return TGesLanERPMobileServerMethods_UpdateObjetoReparacionJSON_Metadata;
        }
        /**
         * There is no id argument; the target is whatever the JSONObjetoReparacion object
         * identifies. The text result comes from slot 2.
         */
        public UpdateObjetoReparacionJSONReturns UpdateObjetoReparacionJSON(TJSONObject JSONObjetoReparacion, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.UpdateObjetoReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateObjetoReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONObjetoReparacion);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            UpdateObjetoReparacionJSONReturns ret = new UpdateObjetoReparacionJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsAnsiString();
            return ret;
        }
        /**
         * Login-only three-entry layout.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetTrabajosReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetTrabajosReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetTrabajosReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONArray" )
                };
            }
            return TGesLanERPMobileServerMethods_GetTrabajosReparacionJSON_Metadata;
        }
        /**
         * Sends only JSONLogin and returns the array from slot 2 with the error from slot 1.
         */
        public GetTrabajosReparacionJSONReturns GetTrabajosReparacionJSON(TJSONObject JSONLogin, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetTrabajosReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetTrabajosReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetTrabajosReparacionJSONReturns ret = new GetTrabajosReparacionJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }
        /**
         * Login-only three-entry layout, in its own cache field.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMaquinasItemsVariosJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetMaquinasItemsVariosJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetMaquinasItemsVariosJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONArray" )
                };
            }
            return TGesLanERPMobileServerMethods_GetMaquinasItemsVariosJSON_Metadata;
        }
        /**
         * Same login-only flow, aimed at GetMaquinasItemsVariosJSON.
         */
        public GetMaquinasItemsVariosJSONReturns GetMaquinasItemsVariosJSON(TJSONObject JSONLogin, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetMaquinasItemsVariosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetMaquinasItemsVariosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetMaquinasItemsVariosJSONReturns ret = new GetMaquinasItemsVariosJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }
        /**
         * Login-only three-entry layout.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetEstadosReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetEstadosReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetEstadosReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONArray" )
                };
            }
            return TGesLanERPMobileServerMethods_GetEstadosReparacionJSON_Metadata;
        }
        /**
         * Same login-only flow, aimed at GetEstadosReparacionJSON.
         */
        public GetEstadosReparacionJSONReturns GetEstadosReparacionJSON(TJSONObject JSONLogin, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetEstadosReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetEstadosReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetEstadosReparacionJSONReturns ret = new GetEstadosReparacionJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }
        /**
         * Two JSON inputs, the error at 2 and an array at 3.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFechasOrdenesReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetFechasOrdenesReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetFechasOrdenesReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONArray" )
                };
            }
            return TGesLanERPMobileServerMethods_GetFechasOrdenesReparacionJSON_Metadata;
        }
        /**
         * Sends login and JSONDatos and returns the array from slot 3 with the error from slot 2.
         */
        public GetFechasOrdenesReparacionJSONReturns GetFechasOrdenesReparacionJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetFechasOrdenesReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetFechasOrdenesReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetFechasOrdenesReparacionJSONReturns ret = new GetFechasOrdenesReparacionJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }
        /**
         * Same two-JSON-input layout as the repair-order dates query.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetOrdenesReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_GetOrdenesReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_GetOrdenesReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONArray" )
                };
            }
            return TGesLanERPMobileServerMethods_GetOrdenesReparacionJSON_Metadata;
        }
        /**
         * Same call shape as GetFechasOrdenesReparacionJSON, aimed at GetOrdenesReparacionJSON.
         */
        public GetOrdenesReparacionJSONReturns GetOrdenesReparacionJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetOrdenesReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetOrdenesReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetOrdenesReparacionJSONReturns ret = new GetOrdenesReparacionJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }
        /**
         * One JSONOrdenReparacion object input, the error and an Integer return.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveOrdenReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_SaveOrdenReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_SaveOrdenReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONOrdenReparacion", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 6, "Integer" )
                };
            }
            return TGesLanERPMobileServerMethods_SaveOrdenReparacionJSON_Metadata;
        }
        /**
         * Sends the object and returns the Integer from slot 2 with the error from slot 1.
         */
        public SaveOrdenReparacionJSONReturns SaveOrdenReparacionJSON(TJSONObject JSONOrdenReparacion, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveOrdenReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveOrdenReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONOrdenReparacion);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveOrdenReparacionJSONReturns ret = new SaveOrdenReparacionJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }
        /**
         * JSONOrdenReparacion, modo_sync as Integer at 1, the error at 2 and an Integer return at
         * 3.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateOrdenReparacionJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_UpdateOrdenReparacionJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_UpdateOrdenReparacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONOrdenReparacion", 1, 37, "TJSONObject" ),
                        new DSRESTParameterMetaData("modo_sync", 1, 6, "Integer" ),
                        new DSRESTParameterMetaData("error", 3, 26, "String" ),
                        new DSRESTParameterMetaData("", 4, 6, "Integer" )
                };
            }
            return TGesLanERPMobileServerMethods_UpdateOrdenReparacionJSON_Metadata;
        }
        /**
         * Unlike UpdateAccionJSON, there is no separate id: the object comes first and modo_sync
         * second. The Integer comes back from slot 3.
         */
        public UpdateOrdenReparacionJSONReturns UpdateOrdenReparacionJSON(TJSONObject JSONOrdenReparacion, int modo_sync, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.UpdateOrdenReparacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateOrdenReparacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONOrdenReparacion);
            cmd.getParameter(1).getValue().SetAsInt32(modo_sync);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            UpdateOrdenReparacionJSONReturns ret = new UpdateOrdenReparacionJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(3).getValue().GetAsInt32();
            return ret;
        }
    /**
     * Holders for the signature, document, offer, rate and manufacturing methods that follow; each
     * field type follows its method's return entry.
     */
    public static class SaveFirmaJSONReturns {
      public String error;
      public int returnValue;
    }
    /**
     * returnValue is a single TJSONObject because GetDocumentoSAJSON declares an object return.
     */
    public static class GetDocumentoSAJSONReturns {
      public String error;
      public com.lanronia.javaandroid.TJSONObject returnValue;
    }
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
      // One JSONDocumento object input, the error at 1 and an Integer return at 2.
      if (TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata == null) {
        TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata = new DSRESTParameterMetaData[] {
        		new DSRESTParameterMetaData("JSONDocumento", 1, 37, "TJSONObject"),
        		new DSRESTParameterMetaData("error", 3, 26, "String"),
        		new DSRESTParameterMetaData("", 4, 6, "Integer")
        };
      }
      return TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata;
    }
    /**
     * Sends the JSONDocumento object and returns the Integer from slot 2 with the error from slot
     * 1.
     */
    public SaveFirmaJSONReturns SaveFirmaJSON(com.lanronia.javaandroid.TJSONObject JSONDocumento, String error) throws DBXException {
      DSRESTCommand cmd=getConnection().CreateCommand();
      cmd.setRequestType(DSHTTPRequestType.POST);
      cmd.setText("TGesLanERPMobileServerMethods.SaveFirmaJSON");
      cmd.prepare(get_TGesLanERPMobileServerMethods_SaveFirmaJSON_Metadata());
      cmd.getParameter(0).getValue().SetAsJSONValue(JSONDocumento);
      cmd.getParameter(1).getValue().SetAsString(error);
      getConnection().execute(cmd);
      SaveFirmaJSONReturns ret = new SaveFirmaJSONReturns();
      ret.error=cmd.getParameter(1).getValue().GetAsString();
      ret.returnValue=cmd.getParameter(2).getValue().GetAsInt32();
      return ret;
    }

    /**
     * Login, three Integers (iTipo, iSerie, iDocumento) at 1 to 3, the error at 4 and a
     * TJSONObject return at 5.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDocumentoSAJSON_Metadata() {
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
     * Sends three int values in the order iTipo, iSerie, iDocumento, the same order as
     * GetAnticiposExportadosJSON uses for its three Integers. Returns a single object from slot 5.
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
      ret.returnValue=(com.lanronia.javaandroid.TJSONObject)cmd.getParameter(5).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Login, iIteracion as Integer, the error at 2 and an array at 3.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetOfertasJSON_Metadata() {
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
     * Sends the login object and one Integer, and returns the array from slot 3.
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
      ret.returnValue=(com.lanronia.javaandroid.TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
      return ret;
    }

    /**
     * Login, iOferta and iIteracion as Integers at 1 and 2, the error at 3 and an array at 4.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDetallesOfertaJSON_Metadata() {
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
     * Sends the two ints in the order iOferta, iIteracion. Both are int, so the compiler cannot
     * catch a swap. The list comes back from slot 4.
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

    /**
     * Login, iIteracion, the error and an array return, the same shape as GetOfertasJSON's
     * metadata.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetTarifasArticulosJSON_Metadata() {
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
     * Same call shape as GetOfertasJSON, aimed at GetTarifasArticulosJSON.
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

    /**
     * Two JSON inputs, the error at 2 and an array at 3.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetDetallesTarifasArticulosJSON_V2_Metadata() {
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
     * Sends login and JSONDatos and reads the error from slot 2 and the array from slot 3.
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

    /**
     * Two JSON inputs, the error and an array return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetProcesosFabricacionJSON_Metadata() {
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
     * Same two-object call shape, aimed at GetProcesosFabricacionJSON.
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

    /**
     * Two JSON inputs, the error and an array return.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFormulasFabricacionJSON_Metadata() {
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
     * Same two-object call shape, aimed at GetFormulasFabricacionJSON.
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

    /**
     * Two JSON inputs, the error at 2 and an array at 3.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFechasPartesFabricacionJSON_Metadata() {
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
     * Sends login and JSONDatos and returns the array from slot 3 with the error text from slot 2.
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

    /**
     * Same layout as the manufacturing dates query.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetPartesFabricacionJSON_Metadata() {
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
     * Same call shape as GetFechasPartesFabricacionJSON, aimed at GetPartesFabricacionJSON.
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

    /**
     * Two JSON inputs, the error and an array return. The method that uses it follows the holder
     * declarations below.
     */
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata() {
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

        /**
         * Holders used by the customer, movement and manufacturing methods defined earlier and
         * just below. Java lets a nested class be used before its declaration inside the same
         * enclosing class.
         */
        public static class GetClienteJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetClientesJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        /**
         * boolean, matching UpdateClienteJSON's Boolean return entry.
         */
        public static class UpdateClienteJSONReturns {
            public String error;
            public boolean returnValue;
        }

        /**
         * int, matching SaveClienteJSON's Integer return entry.
         */
        public static class SaveClienteJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetPosibleClienteJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetPosiblesClientesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class UpdatePosibleClienteJSONReturns {
            public String error;
            public boolean returnValue;
        }

        public static class SavePosibleClienteJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetConceptosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetMovimientosCarteraJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetValPropLinFabricacionReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SaveParteFabricacionJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class UpdateParteFabricacionJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetListaFicherosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFicheroJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class SaveFicheroJSONReturns {
            public String error;
            public int returnValue;
        }

        /**
         * Sends login and JSONDatos and returns the array from slot 3. The remote name has no JSON
         * suffix, but the call still uses the JSON parameter layout and POST.
         */
        public GetValPropLinFabricacionReturns GetValPropLinFabricacion(TJSONObject JSONLogin, TJSONObject JSONDatos, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetValPropLinFabricacion");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetValPropLinFabricacionReturns ret = new GetValPropLinFabricacionReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata() {
            // This if has no braces, so only the next statement is conditional. A second statement
            // added under it would run on every call unless braces are added.
            if (TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata == null)
                TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONParteFabricacion", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("error", 3, 26, "String"),
                        new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            return TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata;
        }

        /**
         * Sends the JSONParteFabricacion object and returns the Integer from slot 2 with the error
         * from slot 1.
         */
        public SaveParteFabricacionJSONReturns SaveParteFabricacionJSON(TJSONObject JSONParteFabricacion, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveParteFabricacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONParteFabricacion);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveParteFabricacionJSONReturns ret = new SaveParteFabricacionJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata() {
            // Also a brace-less if: only the single assignment that follows depends on the null
            // check.
            if (TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata == null)
                TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONParteFabricacion", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("modo_sync", 1, 6, "Integer"),
                        new DSRESTParameterMetaData("error", 3, 26, "String"),
                        new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            return TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata;
        }

        /**
         * Sends the object and then modo_sync, the same order as UpdateOrdenReparacionJSON, and
         * returns the Integer from slot 3.
         */
        public UpdateParteFabricacionJSONReturns UpdateParteFabricacionJSON(TJSONObject JSONParteFabricacion, int modo_sync, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.UpdateParteFabricacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONParteFabricacion);
            cmd.getParameter(1).getValue().SetAsInt32(modo_sync);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            UpdateParteFabricacionJSONReturns ret = new UpdateParteFabricacionJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(3).getValue().GetAsInt32();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata() {
            // Brace-less if around the cache assignment; the return below runs whether or not the
            // branch was taken.
            if (TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata == null)
                TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("error", 3, 26, "String"),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            return TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata;
        }

        /**
         * Sends login and JSONDatos and returns the list from slot 3 with the error from slot 2.
         */
        public GetListaFicherosJSONReturns GetListaFicherosJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetListaFicherosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetListaFicherosJSONReturns ret = new GetListaFicherosJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata() {
            // Brace-less if. The array built here has a TJSONObject return entry, not an array.
            if (TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata == null)
                TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("error", 3, 26, "String"),
                        new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            return TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata;
        }

        /**
         * Returns a single TJSONObject from slot 3, so the cast is to the object type, unlike the
         * list method above.
         */
        public GetFicheroJSONReturns GetFicheroJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetFicheroJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetFicheroJSONReturns ret = new GetFicheroJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata() {
            // Brace-less if. The layout is one JSONDatos input, the error and an Integer return,
            // with no separate login object.
            if (TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata == null)
                TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("error", 3, 26, "String"),
                        new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            return TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata;
        }

        /**
         * Sends one JSONDatos object with no JSONLogin and returns the Integer from slot 2 with
         * the error text from slot 1.
         */
        public SaveFicheroJSONReturns SaveFicheroJSON(TJSONObject JSONDatos, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveFicheroJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveFicheroJSONReturns ret = new SaveFicheroJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

  }

}

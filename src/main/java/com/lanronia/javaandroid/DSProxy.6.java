package com.lanronia.javaandroid;

/**
 * Each nested proxy turns a remote method into a command whose parameter slots are positional.
 * Names in the metadata are for matching only, so index order is what ties the Java arguments to
 * the remote ones.
 */
public class DSProxy {


   /** Proxy for the remote server class TGesLanERPMobileServerMethods. */

  public static class TGesLanERPMobileServerMethods extends DSAdmin {

    /**
     * error and returnValue are filled from slots 7 and 8, the two entries after the seven input
     * arguments.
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
        // Each call gets a fresh command from the shared connection, so the command's parameter
        // values never carry over between calls.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetClientesConAccionesJSON");
        // prepare fixes the number and order of slots from the metadata, so each getParameter
        // index below must match the position of the same name in that list.
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsAnsiString(solo_activas);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);/**IN as java.util.Date**/
        cmd.getParameter(3).getValue().SetAsInt32(cli_ini);/**IN as int**/
        cmd.getParameter(4).getValue().SetAsInt32(cli_fin);/**IN as int**/
        cmd.getParameter(5).getValue().SetAsAnsiString(rutas);/**IN as java.lang.String**/
        cmd.getParameter(6).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        cmd.getParameter(7).getValue().SetAsString(error);/**OT as java.lang.String**/
        // The command is sent and answered here, so every parameter must be set before this call
        // and every result must be read only after it.
        getConnection().execute(cmd);
        GetClientesConAccionesJSONReturns ret = new GetClientesConAccionesJSONReturns();
        // The error text is read back from the same slot 7 it was written to. The caller's own
        // error argument only seeds that slot, so the caller must use ret.error, not its argument,
        // to see what came back.
        ret.error = cmd.getParameter(7).getValue().GetAsString();
        // Slot 8 is the entry after the last argument and holds the return value. The cast assumes
        // the prepared metadata declares it as a TJSONArray.
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(8).getValue().GetAsJSONValue();
        return ret;
    }
    
    /**
     * This is built on first use and then kept for the life of this proxy, so every later
     * GetPosiblesClientesConAccionesJSON call reuses the same array.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata = null ;/**GetPosiblesClientesConAccionesJSON **/

    /**
     * The order of these entries sets the slot numbers used in GetPosiblesClientesConAccionesJSON.
     * Here vendedores is slot 3, error is slot 4 and the unnamed return entry is slot 5. Inserting
     * or moving an entry shifts every later index.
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
     * Indices 4 and 5 follow the four input entries in the metadata list.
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
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetPosiblesClientesConAccionesJSON");
        // prepare must run before any getParameter call, because the slots exist only once the
        // metadata is applied.
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetPosiblesClientesConAccionesJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsAnsiString(solo_activas);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsDateTime(fecha_desde);/**IN as java.util.Date**/
        cmd.getParameter(3).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        // error is declared as an out-parameter, yet its current value is still written into slot
        // 4 before sending.
        cmd.getParameter(4).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetPosiblesClientesConAccionesJSONReturns ret = new GetPosiblesClientesConAccionesJSONReturns();
        ret.error = cmd.getParameter(4).getValue().GetAsString();
        // The return slot is one past the error slot, here 5, and it is cast to the type named in
        // the last metadata entry.
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(5).getValue().GetAsJSONValue();
        return ret;
    }
    
    /**
     * This is lazily built and cached per proxy instance, as with the other metadata fields.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata = null ;/**GetAccionesJSON **/
    /**
     * Unlike GetClientesConAccionesJSON, this list puts vendedores before fecha_desde, so the
     * setters in GetAccionesJSON use slot 3 for vendedores and slot 4 for the date. Copying the
     * order from another method would send the values to the wrong slots.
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
     * Six inputs come first, so error sits at 6 and the result at 7.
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
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.GetAccionesJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetAccionesJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);/**IN as com.lanronia.javaandroid.TJSONObject**/
        // The client id is sent as a 32-bit integer, matching the Integer entry at position 1 in
        // the metadata.
        cmd.getParameter(1).getValue().SetAsInt32(cliente_);/**IN as int**/
        cmd.getParameter(2).getValue().SetAsAnsiString(solo_activas);/**IN as java.lang.String**/
        cmd.getParameter(3).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        // The date goes into slot 4 here, not slot 2 as in the two methods above, because this
        // list puts fecha_desde in a different position.
        cmd.getParameter(4).getValue().SetAsDateTime(fecha_desde);/**IN as java.util.Date**/
        cmd.getParameter(5).getValue().SetAsAnsiString(es_posible_cliente);/**IN as java.lang.String**/
        cmd.getParameter(6).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetAccionesJSONReturns ret = new GetAccionesJSONReturns();
        ret.error = cmd.getParameter(6).getValue().GetAsString();
        // Slot 7 is the unnamed last entry, which is declared as a TJSONArray.
        ret.returnValue = ( com.lanronia.javaandroid.TJSONArray)cmd.getParameter(7).getValue().GetAsJSONValue();
        return ret;
    }
    
    /**
     * This is cached after first use, like the other metadata arrays.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionJSON_Metadata = null ;/**GetAccionJSON **/
    /**
     * GetAccionJSON has a single id input, so its result is a TJSONObject rather than an array.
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
     * Indices 2 and 3 follow the two inputs, JSONLogin and accion_.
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
        // The cast is to TJSONObject, matching the last metadata entry. Using TJSONArray here, as
        // the list methods do, would fail at runtime.
        ret.returnValue = ( com.lanronia.javaandroid.TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();
        return ret;
    }
    
    /**
     * This is cached after first use.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata = null ;/**GetAccionBDJSON **/
    /**
     * This takes bd in place of JSONLogin, so no login object goes into this command.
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
        DSRESTCommand cmd = getConnection().CreateCommand();
        // This method uses GET, while the methods that carry a login or action object use POST.
        // The request type is set before prepare, and each method must keep its own setting.
        cmd.setRequestType(DSHTTPRequestType.GET);
        cmd.setText("TGesLanERPMobileServerMethods.GetAccionBDJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetAccionBDJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsInt32(accion_);/**IN as int**/
        // bd is a String entry in the metadata, so it is written with SetAsString, not
        // SetAsAnsiString.
        cmd.getParameter(1).getValue().SetAsString(bd);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        GetAccionBDJSONReturns ret = new GetAccionBDJSONReturns();
        ret.error = cmd.getParameter(2).getValue().GetAsString();
        ret.returnValue = ( com.lanronia.javaandroid.TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();
        return ret;
    }
    
    /**
     * This is cached after first use.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata = null ;/**GetAccionesPorIdsJSON **/
    /**
     * There are ten entries: eight inputs, then error at slot 8 and the result at slot 9. The
     * cli_ini/cli_fin pair and the text filters come in a different order than in
     * GetClientesConAccionesJSON.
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
     * Indices 8 and 9 must match the error and unnamed entries of the list above.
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
        DSRESTCommand cmd = getConnection().CreateCommand();
        // This is also sent as GET with no login object, like GetAccionBDJSON.
        cmd.setRequestType(DSHTTPRequestType.GET);
        cmd.setText("TGesLanERPMobileServerMethods.GetAccionesPorIdsJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_GetAccionesPorIdsJSON_Metadata());
        // ids is passed as a single string, so any list of ids has to be joined into one value by
        // the caller.
        cmd.getParameter(0).getValue().SetAsString(ids);/**IN as java.lang.String**/
        cmd.getParameter(1).getValue().SetAsString(bd);/**IN as java.lang.String**/
        cmd.getParameter(2).getValue().SetAsInt32(cli_ini);/**IN as int**/
        cmd.getParameter(3).getValue().SetAsInt32(cli_fin);/**IN as int**/
        cmd.getParameter(4).getValue().SetAsAnsiString(rutas);/**IN as java.lang.String**/
        cmd.getParameter(5).getValue().SetAsAnsiString(vendedores);/**IN as java.lang.String**/
        // solo_activas is slot 6 here, after rutas and vendedores, not slot 1 as in the
        // login-based methods.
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
     * This is cached after first use.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetCanalesCRMJSON_Metadata = null ;/**GetCanalesCRMJSON **/
    /**
     * The list has only the login input, the error and the result, so the error is slot 1 and the
     * result is slot 2.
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
     * With one input, error and returnValue fall at indices 1 and 2.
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
     * This is cached after first use.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetEstadosCRMJSON_Metadata = null ;/**GetEstadosCRMJSON **/
    /**
     * This has the same shape as GetCanalesCRMJSON. The two differ only in the remote method name
     * set on the command.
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
     * Indices 1 and 2, as in GetCanalesCRMJSONReturns.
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
     * This is cached after first use.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata = null ;/**UpdateAccionJSON **/
    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata(){
        if (TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata == null) { 
        // The last entry is an Integer, not JSON, so the result is read with GetAsInt32 instead of
        // being cast.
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
     * returnValue is a primitive int, so it cannot be null. If the call throws, no result object
     * is returned at all.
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
        // UpdateAccionJSON takes no login object. The action id, the JSON body and modo_sync are
        // the only inputs.
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.UpdateAccionJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateAccionJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsInt32(accion_);/**IN as int**/
        cmd.getParameter(1).getValue().SetAsJSONValue(JSONAccion);/**IN as com.lanronia.javaandroid.TJSONObject**/
        // modo_sync is sent as a plain 32-bit integer. Its meaning is decided by the remote
        // method.
        cmd.getParameter(2).getValue().SetAsInt32(modo_sync);/**IN as int**/
        cmd.getParameter(3).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        UpdateAccionJSONReturns ret = new UpdateAccionJSONReturns();
        ret.error = cmd.getParameter(3).getValue().GetAsString();
        // The integer return sits in slot 4, right after the error slot 3.
        ret.returnValue = cmd.getParameter(4).getValue().GetAsInt32();
        return ret;
    }
    
    /**
     * This is cached after first use.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata = null ;/**SaveAccionJSON **/
    /**
     * SaveAccionJSON takes only the action object and returns an Integer in slot 2.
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
        DSRESTCommand cmd = getConnection().CreateCommand();
        cmd.setRequestType(DSHTTPRequestType.POST);
        cmd.setText("TGesLanERPMobileServerMethods.SaveAccionJSON");
        cmd.prepare(get_TGesLanERPMobileServerMethods_SaveAccionJSON_Metadata());
        cmd.getParameter(0).getValue().SetAsJSONValue(JSONAccion);/**IN as com.lanronia.javaandroid.TJSONObject**/
        cmd.getParameter(1).getValue().SetAsString(error);/**OT as java.lang.String**/
        getConnection().execute(cmd);
        SaveAccionJSONReturns ret = new SaveAccionJSONReturns();
        ret.error = cmd.getParameter(1).getValue().GetAsString();
        // The integer result is read after execute, from the slot after error.
        ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
        return ret;
    }
    
    /**
     * This is cached after first use.
     */
    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata = null ;/**GetVersionServicioJSON **/
    /**
     * This list has no input entries, so error is slot 0 and the result is slot 1.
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
  }

}

package com.lanronia.javaandroid;

import java.util.Date;

public class DSProxy {

	  /**
	   * Each remote method has three parts here: a class holding its outputs, a lazily built
	   * parameter metadata array, and a call that prepares the command, fills the inputs by index,
	   * executes it, and reads the outputs by index.
	   */
	  public static class TGesLanERPMobileServerMethods extends DSAdmin {
	    
	    
	    
	    
	    /**
	     * Holds the error text read back after the call together with the returned JSON object. A
	     * new instance is created on every call.
	     */
	    public static class GetVersionServicioJSONReturns {
	      public String error;	
	      public TJSONObject returnValue;	
	    }
	    
	    
	    /**
	     * This method reads slot 0 back as error and slot 1 as the return value. Its metadata must
	     * therefore list exactly those two entries, in that order.
	     */
	    public GetVersionServicioJSONReturns GetVersionServicioJSON(String error) throws DBXException {
	      // A new command is created for each call, so parameter values never carry over from one
	      // call to the next.
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.GET);
	      
	      // The command text must match the server class and method name exactly, since it selects
	      // the remote method.
	      cmd.setText("TGesLanERPMobileServerMethods.GetVersionServicioJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetVersionServicioJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsString(error);
	        
	      // Outputs may only be read after execute has returned. Before that, the in-out and
	      // return slots hold only what was written or nothing.
	      getConnection().execute(cmd);
	      
	      GetVersionServicioJSONReturns
	        ret = new GetVersionServicioJSONReturns();
	        
	        ret.error = cmd.getParameter(0).getValue().GetAsString();
	        
	        ret.returnValue = (TJSONObject)cmd.getParameter(1).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    
	    
	    
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetImagen_Metadata;
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetImagen_Metadata() {
	        // The array is built on the first call and then reused for every later call on this
	        // instance. The check and the assignment are not synchronized, so concurrent first
	        // calls may each build an array before one of them is kept.
	        if (TGesLanERPMobileServerMethods_GetImagen_Metadata == null) {
	            TGesLanERPMobileServerMethods_GetImagen_Metadata = new DSRESTParameterMetaData[] {
	            
	              new DSRESTParameterMetaData("pathImagen", 1, 1, "AnsiString"),
	              
	              new DSRESTParameterMetaData("", 4, 33, "TStream")
	              
	            };
	        }
	        return TGesLanERPMobileServerMethods_GetImagen_Metadata;
	    }
	    
	    
	    /**
	     * Slot 0 carries the path as an AnsiString, and slot 1 holds the stream returned by the
	     * server. The only exceptions this method declares come from preparing or executing the
	     * command.
	     */
	    public TStream GetImagen(String pathImagen) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.GET);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetImagen");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetImagen_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsAnsiString(pathImagen);
	        
	      getConnection().execute(cmd);
	      
	      // The result is read from index 1 because the metadata has one input before the return
	      // entry.
	      TStream ret = cmd.getParameter(1).getValue().GetAsStream();
	      
	      return ret;
	    }
	    
	    
	    public static class GetImagenJSONReturns {
	      public String error;	
	      public TJSONObject returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetImagenJSON_Metadata;
	    private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetImagenJSON_Metadata() {
	        if (TGesLanERPMobileServerMethods_GetImagenJSON_Metadata == null) {
	            // The second constructor argument marks direction. Entries with 1 are only written
	            // before execute, the entry with 3 is written before and read back after, and the
	            // entry with 4 is only read after. The third argument is the wire type code that
	            // matches the type name in the last argument.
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
	     * The parameter indices used here must follow the order of the metadata array: 0
	     * asImagePath, 1 dModif, 2 error, 3 the return value. Adding or reordering an entry in the
	     * metadata shifts every index below it, so both places must change together.
	     */
	    public GetImagenJSONReturns GetImagenJSON(String asImagePath, Date dModif, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.GET);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetImagenJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetImagenJSON_Metadata());
	      
	      
	        cmd.getParameter(0).getValue().SetAsAnsiString(asImagePath);
	        
	        // dModif is passed as a TDateTime in slot 1.
	        cmd.getParameter(1).getValue().SetAsDateTime(dModif);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetImagenJSONReturns
	        ret = new GetImagenJSONReturns();
	        
	        // The error argument is sent to the server and then read back from the same slot after
	        // execute. The caller has to use ret.error rather than its own argument to see what
	        // the server set.
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        // The cast assumes the server returns a JSON object in this slot. Any other JSON value
	        // type makes the cast throw a ClassCastException after the call has already been
	        // executed.
	        ret.returnValue = (TJSONObject)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    public static class GetFechasPresupuestosVentaJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata;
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
	     * This call is sent as POST, like every method here that takes TJSONObject inputs. Only
	     * the GET methods carry plain string or date inputs.
	     */
	    public GetFechasPresupuestosVentaJSONReturns GetFechasPresupuestosVentaJSON(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException {
	      DSRESTCommand cmd = getConnection().CreateCommand();
	      cmd.setRequestType(DSHTTPRequestType.POST);
	      
	      cmd.setText("TGesLanERPMobileServerMethods.GetFechasPresupuestosVentaJSON");
	      
	      cmd.prepare(get_TGesLanERPMobileServerMethods_GetFechasPresupuestosVentaJSON_Metadata());
	      
	      
	        // JSONLogin and JSONDatos fill slots 0 and 1, with error in slot 2 and the resulting
	        // array in slot 3. The same layout is used by GetPresupuestosVentaJSON and
	        // GetReferenciasSalidaJSON.
	        cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
	        
	        cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
	        
	        cmd.getParameter(2).getValue().SetAsString(error);
	        
	      getConnection().execute(cmd);
	      
	      GetFechasPresupuestosVentaJSONReturns
	        ret = new GetFechasPresupuestosVentaJSONReturns();
	        
	        ret.error = cmd.getParameter(2).getValue().GetAsString();
	        
	        // The cast to TJSONArray fails if the server sends a JSON object instead of an array.
	        ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
	        
	      return ret;
	    }
	    
	    
	    
	    public static class GetPresupuestosVentaJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetPresupuestosVentaJSON_Metadata;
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
	    
	    
	    
	    public static class SavePresupuestoJSONReturns {
	      public String error;	
	      public int returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SavePresupuestoJSON_Metadata;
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
	     * The integer result comes from slot 2, since there is one JSON input and one in-out error
	     * before it.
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
	        
	        // GetAsInt32 matches the Integer return entry with type code 6. Changing the server
	        // type means changing both this getter and the field type in
	        // SavePresupuestoJSONReturns.
	        ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
	        
	      return ret;
	    }
	    
	    
	    
	    
	    public static class GetReferenciasSalidaJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetReferenciasSalidaJSON_Metadata;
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
	    
	    
	    
	    
	    public static class GetSubcuentasClienteJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetSubcuentasClienteJSON_Metadata;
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
	     * cliente_ is sent as an Integer in slot 1, between the login object and error.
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
	    
	    
	    
	    public static class SaveSubcuentaJSONReturns {
	      public String error;	
	      public int returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveSubcuentaJSON_Metadata;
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
	     * The JSON input goes in slot 0, error in slot 1, and the integer result is read from slot
	     * 2.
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
	    
	    
	    
	    public static class UpdateSubcuentaJSONReturns {
	      public String error;	
	      public boolean returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateSubcuentaJSON_Metadata;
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
	     * The two integers come first, then the JSON body, then error in slot 3 and the Boolean
	     * result in slot 4.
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
	        
	        // GetAsBoolean matches the return entry declared with type code 4 and type name
	        // "Boolean".
	        ret.returnValue = cmd.getParameter(4).getValue().GetAsBoolean();
	        
	      return ret;
	    }
	    
	    
	    
	    
	    public static class GetContactosClienteJSONReturns {
	      public String error;	
	      public TJSONArray returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetContactosClienteJSON_Metadata;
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
	     * This call has the same layout as GetSubcuentasClienteJSON, with only the command text
	     * and metadata differing.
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
	    
	    
	    
	    public static class SaveContactoJSONReturns {
	      public String error;	
	      public int returnValue;	
	    }
	    
	  
	    private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveContactoJSON_Metadata;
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
	     * This call has the same layout as SaveSubcuentaJSON: the JSON input in slot 0, error in
	     * slot 1, and the integer result in slot 2.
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
	    
	    
	    
	  }

}

/*
 * Client-side proxy that turns Java method calls into named remote commands, each sent as a GET
 * request over a shared connection and answered with typed values. Every remote method has a
 * lazily built metadata array describing its parameter rows, which prepares a fresh command. The
 * method then fills the input rows by position, executes, and reads the result from the last row.
 * Methods whose metadata has an error row also read that row back after execution and return it
 * alongside the JSON result in a small holder class. The only state kept between calls is the
 * cached metadata arrays.
 */
package com.lanronia.javaandroid;

/**
 * Serves only as an outer container; all behaviour lives in the nested TSARA class.
 */
public class DSSARAProxy {

    //
    // This class implements the client side proxy for the server class TSARA
    //
  public static class TSARA extends  DSAdmin 
  {
  
        /**
         * The connection is handed to the superclass and read back through getConnection() by
         * every call, so it must be usable before any remote method runs.
         */
        public TSARA(DSRESTConnection Connection) {
          super(Connection);
        }
  
        
        
        /**
         * Cached per instance and null until the first GetActualizaciones call, then reused by
         * later calls.
         */
        private DSRESTParameterMetaData[] TSARA_GetActualizaciones_Metadata;
  
        /**
         * Builds the array on first use and returns the same instance afterwards. Row order
         * matters: the calling method addresses rows by index, so the input row must stay at index
         * 0 and the unnamed result row at index 1.
         */
        private DSRESTParameterMetaData[] get_TSARA_GetActualizaciones_Metadata() 
        {
          if (TSARA_GetActualizaciones_Metadata == null) 
          {
            // Throughout this class, rows marked 1 are only written by the caller, rows marked 3
            // are written and read back, and the trailing unnamed row marked 4 is only read after
            // execution.
            TSARA_GetActualizaciones_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_GetActualizaciones_Metadata;
        }
        
        /**
         * Sends the APP string and returns the string the server puts in the result row.
         */
        public  String  GetActualizaciones ( String APP )
	  throws DBXException {
	  
            // A new command is created on every call, so no parameter values carry over from one
            // call to the next.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetActualizaciones");
            // prepare must run before any getParameter call, because it creates the rows that the
            // following lines index into.
            cmd.prepare(get_TSARA_GetActualizaciones_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            // Runs only after every input row is filled; the result row is read afterwards.
            getConnection().execute(cmd);

            // Index 1 is the unnamed result row that follows the single input.
            return cmd.getParameter(1).getValue().GetAsString();
        }
        
        
        /**
         * Lazily filled cache for GetActualizaciones2; it has two input rows and then the result
         * row.
         */
        private DSRESTParameterMetaData[] TSARA_GetActualizaciones2_Metadata;
        /**
         * Same lazy pattern as the other getters; the array is created once per TSARA instance.
         */
        private DSRESTParameterMetaData[] get_TSARA_GetActualizaciones2_Metadata() 
        {
          if (TSARA_GetActualizaciones2_Metadata == null) 
          {
            TSARA_GetActualizaciones2_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_GetActualizaciones2_Metadata;
        }
        
        /**
         * Same as GetActualizaciones, but it also sends the Cliente number. For example, ("X", 7)
         * writes "X" to row 0 and 7 to row 1, then reads the string in row 2.
         */
        public  String  GetActualizaciones2 ( String APP ,  int Cliente )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetActualizaciones2");
            cmd.prepare(get_TSARA_GetActualizaciones2_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            // The Integer row is filled with SetAsInt32, which matches its declared "Integer" type
            // name.
            cmd.getParameter(1).getValue().SetAsInt32(Cliente);
            getConnection().execute(cmd);

            // The result sits after both inputs, at index 2.
            return cmd.getParameter(2).getValue().GetAsString();
        }
        
        
        /**
         * Cache for GetDatosAPP; it has the same two-row layout as GetActualizaciones.
         */
        private DSRESTParameterMetaData[] TSARA_GetDatosAPP_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetDatosAPP_Metadata() 
        {
          if (TSARA_GetDatosAPP_Metadata == null) 
          {
            TSARA_GetDatosAPP_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_GetDatosAPP_Metadata;
        }
        
        /**
         * Sends APP and returns the string result. The call sequence matches GetActualizaciones;
         * only the command text differs.
         */
        public  String  GetDatosAPP ( String APP )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetDatosAPP");
            cmd.prepare(get_TSARA_GetDatosAPP_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            getConnection().execute(cmd);

            return cmd.getParameter(1).getValue().GetAsString();
        }
        
        /**
         * Cache for GetContratoVigor, whose result row is declared "Boolean" instead of "String".
         */
        private DSRESTParameterMetaData[] TSARA_GetContratoVigor_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetContratoVigor_Metadata() 
        {
          if (TSARA_GetContratoVigor_Metadata == null) 
          {
            TSARA_GetContratoVigor_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("", 4, 4, "Boolean")
            };
          }
          return TSARA_GetContratoVigor_Metadata;
        }
        
        /**
         * Sends APP and Cliente and returns the server's boolean answer.
         */
        public  boolean  GetContratoVigor ( String APP ,  int Cliente )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetContratoVigor");
            cmd.prepare(get_TSARA_GetContratoVigor_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsInt32(Cliente);
            getConnection().execute(cmd);

            // The result is read with GetAsBoolean to match the "Boolean" type name of the last
            // metadata row.
            return cmd.getParameter(2).getValue().GetAsBoolean();
        }
        
        
        /**
         * Cache for RegistrarAPP, which has eight input rows followed by the string result row.
         */
        private DSRESTParameterMetaData[] TSARA_RegistrarAPP_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_RegistrarAPP_Metadata() 
        {
          if (TSARA_RegistrarAPP_Metadata == null) 
          {
            TSARA_RegistrarAPP_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("VersionAPP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("DetContrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("xmlCompuInfo", 1, 26, "String")
                , new DSRESTParameterMetaData("MachineFingerPrint", 1, 26, "String")
                , new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_RegistrarAPP_Metadata;
        }
        
        /**
         * Fills rows 0 to 7 in the same order as the Java parameters and reads the string result
         * from row 8. The four int arguments go out as Int32 values.
         */
        public  String  RegistrarAPP ( String APP ,  String VersionAPP ,  int Cliente ,  int Contrato ,  int Bundle ,  int DetContrato ,  String xmlCompuInfo ,  String MachineFingerPrint )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.RegistrarAPP");
            cmd.prepare(get_TSARA_RegistrarAPP_Metadata());
            // Each index written here must match the row order in the metadata getter; moving a
            // row there without changing these indices would send values under the wrong names.
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsString(VersionAPP);
            cmd.getParameter(2).getValue().SetAsInt32(Cliente);
            cmd.getParameter(3).getValue().SetAsInt32(Contrato);
            cmd.getParameter(4).getValue().SetAsInt32(Bundle);
            cmd.getParameter(5).getValue().SetAsInt32(DetContrato);
            cmd.getParameter(6).getValue().SetAsString(xmlCompuInfo);
            cmd.getParameter(7).getValue().SetAsString(MachineFingerPrint);
            getConnection().execute(cmd);

            // With eight inputs at indices 0 to 7, the result is at index 8.
            return cmd.getParameter(8).getValue().GetAsString();
        }
        
        
        
        /**
         * Holds the same row layout as RegistrarAPP, so both commands take identical arguments.
         */
        private DSRESTParameterMetaData[] TSARA_RegistrarAPPTemporal_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_RegistrarAPPTemporal_Metadata() 
        {
          if (TSARA_RegistrarAPPTemporal_Metadata == null) 
          {
            TSARA_RegistrarAPPTemporal_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("VersionAPP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("DetContrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("xmlCompuInfo", 1, 26, "String")
                , new DSRESTParameterMetaData("MachineFingerPrint", 1, 26, "String")
                , new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_RegistrarAPPTemporal_Metadata;
        }
        
        
        
        /**
         * Differs from RegistrarAPP only in the command text sent, "TSARA.RegistrarAPPTemporal".
         * Argument order, types and result index are the same.
         */
        public  String  RegistrarAPPTemporal ( String APP ,  String VersionAPP ,  int Cliente ,  int Contrato ,  int Bundle ,  int DetContrato ,  String xmlCompuInfo ,  String MachineFingerPrint )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.RegistrarAPPTemporal");
            cmd.prepare(get_TSARA_RegistrarAPPTemporal_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsString(VersionAPP);
            cmd.getParameter(2).getValue().SetAsInt32(Cliente);
            cmd.getParameter(3).getValue().SetAsInt32(Contrato);
            cmd.getParameter(4).getValue().SetAsInt32(Bundle);
            cmd.getParameter(5).getValue().SetAsInt32(DetContrato);
            cmd.getParameter(6).getValue().SetAsString(xmlCompuInfo);
            cmd.getParameter(7).getValue().SetAsString(MachineFingerPrint);
            getConnection().execute(cmd);

            return cmd.getParameter(8).getValue().GetAsString();
        }
        
        
        
        /**
         * Cache for UpdateUltVersionAPP. Here Contrato is declared as a "String" row, unlike the
         * Integer Contrato in the registration commands.
         */
        private DSRESTParameterMetaData[] TSARA_UpdateUltVersionAPP_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_UpdateUltVersionAPP_Metadata() 
        {
          if (TSARA_UpdateUltVersionAPP_Metadata == null) 
          {
            TSARA_UpdateUltVersionAPP_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("VersionAPP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 26, "String")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("DetContrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("", 4, 6, "Integer")
            };
          }
          return TSARA_UpdateUltVersionAPP_Metadata;
        }
        
        /**
         * Contrato is a String parameter here to match its metadata row. The method returns the
         * Int32 value from row 6, after the six inputs.
         */
        public  int  UpdateUltVersionAPP ( String APP ,  String VersionAPP ,  int Cliente ,  String Contrato ,  int Bundle ,  int DetContrato )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.UpdateUltVersionAPP");
            cmd.prepare(get_TSARA_UpdateUltVersionAPP_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsString(VersionAPP);
            cmd.getParameter(2).getValue().SetAsInt32(Cliente);
            // Contrato is written with SetAsString because its row is declared "String"; changing
            // one side without the other would mismatch the declared type.
            cmd.getParameter(3).getValue().SetAsString(Contrato);
            cmd.getParameter(4).getValue().SetAsInt32(Bundle);
            cmd.getParameter(5).getValue().SetAsInt32(DetContrato);
            getConnection().execute(cmd);

            // Reads the trailing "Integer" row with GetAsInt32.
            return cmd.getParameter(6).getValue().GetAsInt32();
        }
        
        
        /**
         * Cache for ProrrogarSuscripcion: four inputs with identifiers, MachineFingerPrint last,
         * then an Integer result row.
         */
        private DSRESTParameterMetaData[] TSARA_ProrrogarSuscripcion_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_ProrrogarSuscripcion_Metadata() 
        {
          if (TSARA_ProrrogarSuscripcion_Metadata == null) 
          {
            TSARA_ProrrogarSuscripcion_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("MachineFingerPrint", 1, 26, "String")
                , new DSRESTParameterMetaData("", 4, 6, "Integer")
            };
          }
          return TSARA_ProrrogarSuscripcion_Metadata;
        }
        
        /**
         * Sends APP, Cliente, Contrato, Bundle and MachineFingerPrint, and returns the Int32 value
         * from row 5.
         */
        public  int  ProrrogarSuscripcion ( String APP ,  int Cliente ,  int Contrato ,  int Bundle ,  String MachineFingerPrint )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.ProrrogarSuscripcion");
            cmd.prepare(get_TSARA_ProrrogarSuscripcion_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsInt32(Cliente);
            cmd.getParameter(2).getValue().SetAsInt32(Contrato);
            cmd.getParameter(3).getValue().SetAsInt32(Bundle);
            cmd.getParameter(4).getValue().SetAsString(MachineFingerPrint);
            getConnection().execute(cmd);

            return cmd.getParameter(5).getValue().GetAsInt32();
        }
        
        
        
        /**
         * Cache for GetMachineFingerPrint: APP followed by three Integer identifiers, then a
         * String result row.
         */
        private DSRESTParameterMetaData[] TSARA_GetMachineFingerPrint_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetMachineFingerPrint_Metadata() 
        {
          if (TSARA_GetMachineFingerPrint_Metadata == null) 
          {
            TSARA_GetMachineFingerPrint_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_GetMachineFingerPrint_Metadata;
        }
        
        /**
         * Sends APP and the three identifiers and returns the string the server puts in row 4.
         */
        public  String  GetMachineFingerPrint ( String APP ,  int Cliente ,  int Contrato ,  int Bundle )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetMachineFingerPrint");
            cmd.prepare(get_TSARA_GetMachineFingerPrint_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsInt32(Cliente);
            cmd.getParameter(2).getValue().SetAsInt32(Contrato);
            cmd.getParameter(3).getValue().SetAsInt32(Bundle);
            getConnection().execute(cmd);

            return cmd.getParameter(4).getValue().GetAsString();
        }
        
        
        
        /**
         * Cache for GetBundleRegistro. It has no APP row, and the order is Contrato, DetContrato,
         * Bundle, which differs from the Bundle-before-DetContrato order in the registration
         * commands.
         */
        private DSRESTParameterMetaData[] TSARA_GetBundleRegistro_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetBundleRegistro_Metadata() 
        {
          if (TSARA_GetBundleRegistro_Metadata == null) 
          {
            TSARA_GetBundleRegistro_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("Contrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("DetContrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_GetBundleRegistro_Metadata;
        }
        
        /**
         * The Java parameters follow the metadata order, so Bundle is the third argument here.
         * Callers used to RegistrarAPP's order should not swap it with DetContrato.
         */
        public  String  GetBundleRegistro ( int Contrato ,  int DetContrato ,  int Bundle )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetBundleRegistro");
            cmd.prepare(get_TSARA_GetBundleRegistro_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(Contrato);
            cmd.getParameter(1).getValue().SetAsInt32(DetContrato);
            cmd.getParameter(2).getValue().SetAsInt32(Bundle);
            getConnection().execute(cmd);

            // Three inputs at indices 0 to 2 put the result at index 3.
            return cmd.getParameter(3).getValue().GetAsString();
        }
        
        
        
        /**
         * Cache for IsAlive; its only row is the result, so that row is at index 0.
         */
        private DSRESTParameterMetaData[] TSARA_IsAlive_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_IsAlive_Metadata() 
        {
          if (TSARA_IsAlive_Metadata == null) 
          {
            TSARA_IsAlive_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_IsAlive_Metadata;
        }
        
        /**
         * Takes no arguments. It prepares, executes and returns the single string result.
         */
        public  String  IsAlive (  )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.IsAlive");
            cmd.prepare(get_TSARA_IsAlive_Metadata());
            getConnection().execute(cmd);

            // With no input rows, the result is the first and only row.
            return cmd.getParameter(0).getValue().GetAsString();
        }
        
        
        /**
         * Cache for GetMyIP; like IsAlive, it holds only a result row.
         */
        private DSRESTParameterMetaData[] TSARA_GetMyIP_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetMyIP_Metadata() 
        {
          if (TSARA_GetMyIP_Metadata == null) 
          {
            TSARA_GetMyIP_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("", 4, 26, "String")
            };
          }
          return TSARA_GetMyIP_Metadata;
        }
        
        /**
         * Takes no arguments and returns the string from the only row, following the same sequence
         * as IsAlive.
         */
        public  String  GetMyIP (  )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetMyIP");
            cmd.prepare(get_TSARA_GetMyIP_Metadata());
            getConnection().execute(cmd);

            return cmd.getParameter(0).getValue().GetAsString();
        }
        
        
        /**
         * Cache for InsertLOG: three String rows, one Integer row, then an Integer result.
         */
        private DSRESTParameterMetaData[] TSARA_InsertLOG_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_InsertLOG_Metadata() 
        {
          if (TSARA_InsertLOG_Metadata == null) 
          {
            TSARA_InsertLOG_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("hostname", 1, 26, "String")
                , new DSRESTParameterMetaData("osname", 1, 26, "String")
                , new DSRESTParameterMetaData("action", 1, 26, "String")
                , new DSRESTParameterMetaData("mochila", 1, 6, "Integer")
                , new DSRESTParameterMetaData("", 4, 6, "Integer")
            };
          }
          return TSARA_InsertLOG_Metadata;
        }
        
        /**
         * Sends hostname, osname, action and the mochila number, and returns the Int32 value from
         * row 4.
         */
        public  int  InsertLOG ( String hostname ,  String osname ,  String action ,  int mochila )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.InsertLOG");
            cmd.prepare(get_TSARA_InsertLOG_Metadata());
            cmd.getParameter(0).getValue().SetAsString(hostname);
            cmd.getParameter(1).getValue().SetAsString(osname);
            cmd.getParameter(2).getValue().SetAsString(action);
            cmd.getParameter(3).getValue().SetAsInt32(mochila);
            getConnection().execute(cmd);

            return cmd.getParameter(4).getValue().GetAsInt32();
        }
        
        
        /**
         * Cache for RegistrarDispositivoJSON. The "error" row is marked 3, and the result row is
         * declared "TJSONObject" rather than a scalar.
         */
        private DSRESTParameterMetaData[] TSARA_RegistrarDispositivoJSON_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_RegistrarDispositivoJSON_Metadata() 
        {
          if (TSARA_RegistrarDispositivoJSON_Metadata == null) 
          {
            // Indices 0 to 7 are inputs, 8 is the error row that travels both ways, and 9 is the
            // JSON result.
            TSARA_RegistrarDispositivoJSON_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("VersionAPP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("DetContrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("datosDispositivo", 1, 26, "String")
                , new DSRESTParameterMetaData("idDispositivo", 1, 26, "String")
                , new DSRESTParameterMetaData("error", 3, 26, "String")
                , new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
            };
          }
          return TSARA_RegistrarDispositivoJSON_Metadata;
        }
        
        
        
           /**
            * Carries two values out of one call: the JSON result and the error string as it stands
            * after execution.
            */
           public static class RegistrarDispositivoJSONReturns
           {
             public TJSONObject returnValue;
             public String error;
           }
           
        /**
         * The error argument is sent as input and its returned value is placed in the holder. The
         * caller reads the outcome from the returned object, not from the passed string.
         */
        public  RegistrarDispositivoJSONReturns  RegistrarDispositivoJSON ( String APP ,  String VersionAPP ,  int Cliente ,  int Contrato ,  int Bundle ,  int DetContrato ,  String datosDispositivo ,  String idDispositivo ,  String error )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.RegistrarDispositivoJSON");
            cmd.prepare(get_TSARA_RegistrarDispositivoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsString(VersionAPP);
            cmd.getParameter(2).getValue().SetAsInt32(Cliente);
            cmd.getParameter(3).getValue().SetAsInt32(Contrato);
            cmd.getParameter(4).getValue().SetAsInt32(Bundle);
            cmd.getParameter(5).getValue().SetAsInt32(DetContrato);
            cmd.getParameter(6).getValue().SetAsString(datosDispositivo);
            cmd.getParameter(7).getValue().SetAsString(idDispositivo);
            // The error row must be filled before execute because it is also an input row.
            cmd.getParameter(8).getValue().SetAsString(error);
            getConnection().execute(cmd);

            RegistrarDispositivoJSONReturns ret = new RegistrarDispositivoJSONReturns();
            // Reads the same row index that was written above, now holding whatever value came
            // back from execution.
            ret.error = cmd.getParameter(8).getValue().GetAsString();
            // The cast succeeds for a null or TJSONObject value; any other JSON value type makes
            // it throw ClassCastException.
            ret.returnValue = (TJSONObject) cmd.getParameter(9).getValue().GetAsJSONValue();
            return ret;   
        }
        
        
        
        /**
         * Cache for UpdateUltVersionAPPJSON. The layout matches UpdateUltVersionAPP, including the
         * String Contrato row, with an error row and a JSON result added.
         */
        private DSRESTParameterMetaData[] TSARA_UpdateUltVersionAPPJSON_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_UpdateUltVersionAPPJSON_Metadata() 
        {
          if (TSARA_UpdateUltVersionAPPJSON_Metadata == null) 
          {
            TSARA_UpdateUltVersionAPPJSON_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("VersionAPP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 26, "String")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("DetContrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("error", 3, 26, "String")
                , new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
            };
          }
          return TSARA_UpdateUltVersionAPPJSON_Metadata;
        }
        
        
        
           /**
            * Pairs the JSON result with the error string read back from the error row.
            */
           public static class UpdateUltVersionAPPJSONReturns
           {
             public TJSONObject returnValue;
             public String error;
           }
           
        /**
         * Writes six inputs and the error string at index 6, executes, then reads back the error
         * from index 6 and the JSON object from index 7.
         */
        public  UpdateUltVersionAPPJSONReturns  UpdateUltVersionAPPJSON ( String APP ,  String VersionAPP ,  int Cliente ,  String Contrato ,  int Bundle ,  int DetContrato ,  String error )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.UpdateUltVersionAPPJSON");
            cmd.prepare(get_TSARA_UpdateUltVersionAPPJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsString(VersionAPP);
            cmd.getParameter(2).getValue().SetAsInt32(Cliente);
            cmd.getParameter(3).getValue().SetAsString(Contrato);
            cmd.getParameter(4).getValue().SetAsInt32(Bundle);
            cmd.getParameter(5).getValue().SetAsInt32(DetContrato);
            cmd.getParameter(6).getValue().SetAsString(error);
            getConnection().execute(cmd);

            UpdateUltVersionAPPJSONReturns ret = new UpdateUltVersionAPPJSONReturns();
            // Index 6 is the error row, which is both written before execution and read after it.
            ret.error = cmd.getParameter(6).getValue().GetAsString();
            ret.returnValue = (TJSONObject) cmd.getParameter(7).getValue().GetAsJSONValue();
            return ret;   
        }
        
        
        
        /**
         * Cache for GetHuellaContratoJSON: five inputs, with Contrato as Integer and no
         * DetContrato, then the error row and the JSON result.
         */
        private DSRESTParameterMetaData[] TSARA_GetHuellaContratoJSON_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetHuellaContratoJSON_Metadata() 
        {
          if (TSARA_GetHuellaContratoJSON_Metadata == null) 
          {
            TSARA_GetHuellaContratoJSON_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("VersionAPP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Contrato", 1, 6, "Integer")
                , new DSRESTParameterMetaData("Bundle", 1, 6, "Integer")
                , new DSRESTParameterMetaData("error", 3, 26, "String")
                , new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
            };
          }
          return TSARA_GetHuellaContratoJSON_Metadata;
        }
        
        
        
           /**
            * Holds the JSON result and the error string returned by GetHuellaContratoJSON.
            */
           public static class GetHuellaContratoJSONReturns
           {
             public TJSONObject returnValue;
             public String error;
           }
           
        /**
         * Uses the same write-execute-read pattern as the other JSON methods, with error at index
         * 5 and the JSON result at index 6.
         */
        public  GetHuellaContratoJSONReturns  GetHuellaContratoJSON ( String APP ,  String VersionAPP ,  int Cliente ,  int Contrato ,  int Bundle ,  String error )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetHuellaContratoJSON");
            cmd.prepare(get_TSARA_GetHuellaContratoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsString(VersionAPP);
            cmd.getParameter(2).getValue().SetAsInt32(Cliente);
            cmd.getParameter(3).getValue().SetAsInt32(Contrato);
            cmd.getParameter(4).getValue().SetAsInt32(Bundle);
            cmd.getParameter(5).getValue().SetAsString(error);
            getConnection().execute(cmd);

            GetHuellaContratoJSONReturns ret = new GetHuellaContratoJSONReturns();
            ret.error = cmd.getParameter(5).getValue().GetAsString();
            ret.returnValue = (TJSONObject) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;   
        }
        
        
        
        /**
         * Cache for GetHuellaDispositivoJSON: APP and idDevice as inputs, then the error row and
         * the JSON result.
         */
        private DSRESTParameterMetaData[] TSARA_GetHuellaDispositivoJSON_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetHuellaDispositivoJSON_Metadata() 
        {
          if (TSARA_GetHuellaDispositivoJSON_Metadata == null) 
          {
            TSARA_GetHuellaDispositivoJSON_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("idDevice", 1, 26, "String")
                , new DSRESTParameterMetaData("error", 3, 26, "String")
                , new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
            };
          }
          return TSARA_GetHuellaDispositivoJSON_Metadata;
        }
        
        
        
           /**
            * Holds the JSON result and the error string returned by GetHuellaDispositivoJSON.
            */
           public static class GetHuellaDispositivoJSONReturns
           {
             public TJSONObject returnValue;
             public String error;
           }
           
        /**
         * Sends APP, idDevice and error, then returns the error read back from index 2 and the
         * JSON object from index 3.
         */
        public  GetHuellaDispositivoJSONReturns  GetHuellaDispositivoJSON ( String APP ,  String idDevice ,  String error )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetHuellaDispositivoJSON");
            cmd.prepare(get_TSARA_GetHuellaDispositivoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsString(idDevice);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);

            GetHuellaDispositivoJSONReturns ret = new GetHuellaDispositivoJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;   
        }
        
        
        /**
         * Cache for GetUltimaVersionJSON: APP, the Integer Cliente, the error row and the JSON
         * result.
         */
        private DSRESTParameterMetaData[] TSARA_GetUltimaVersionJSON_Metadata;
        private DSRESTParameterMetaData[] get_TSARA_GetUltimaVersionJSON_Metadata() 
        {
          if (TSARA_GetUltimaVersionJSON_Metadata == null) 
          {
            TSARA_GetUltimaVersionJSON_Metadata = new DSRESTParameterMetaData[] {
                 new DSRESTParameterMetaData("APP", 1, 26, "String")
                , new DSRESTParameterMetaData("Cliente", 1, 6, "Integer")
                , new DSRESTParameterMetaData("error", 3, 26, "String")
                , new DSRESTParameterMetaData("", 4, 37, "TJSONObject")
            };
          }
          return TSARA_GetUltimaVersionJSON_Metadata;
        }
        
        
        
           /**
            * Holds the JSON result and the error string returned by GetUltimaVersionJSON.
            */
           public static class GetUltimaVersionJSONReturns
           {
             public TJSONObject returnValue;
             public String error;
           }
           
        /**
         * Sends APP, Cliente and error, and returns the error read back from index 2 together with
         * the JSON object from index 3, cast as in the other JSON methods.
         */
        public  GetUltimaVersionJSONReturns  GetUltimaVersionJSON ( String APP ,  int Cliente ,  String error )
	  throws DBXException {
	  
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TSARA.GetUltimaVersionJSON");
            cmd.prepare(get_TSARA_GetUltimaVersionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsString(APP);
            cmd.getParameter(1).getValue().SetAsInt32(Cliente);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);

            GetUltimaVersionJSONReturns ret = new GetUltimaVersionJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;   
        }
        
        
  }
}

package com.lanronia.javaandroid;

/**
 * Holds one nested proxy per server class; each nested method sends one remote call over the
 * connection inherited from DSAdmin.
 */
public class DSProxy {

    /**
     * Proxy class for TGesLanERPMobileServerMethods server class
     */
    public static class TGesLanERPMobileServerMethods extends DSAdmin {
        /**
         * Each metadata field starts null and is filled on the first call to its getter. Later
         * calls reuse the same array, so the array must not be changed after it is built.
         */
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetAnticiposExportadosJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetValPropLinSalJSONDatos_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetClientesConContratosJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetContratosJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetClientesConAccionesJSON_Metadata;

        /**
         * Holds the two values the server sends back: the "error" parameter read back after the
         * call, and the method result from the last metadata slot.
         */
        public static class GetDocumentosVentaDeCobrosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * The order of the entries is the parameter order on the wire. The wrapper addresses slots
         * by position, so reordering, adding or removing an entry means changing every
         * getParameter index in GetDocumentosVentaDeCobrosJSON to match.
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
            // Entries whose second argument is 1 are only written before the call. The "error"
            // entry, marked 3, is written and then read back. The unnamed entry, marked 4, is only
            // read and holds the method result.
            return TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata;
        }
        
        /**
         * Invokes TGesLanERPMobileServerMethods.GetDocumentosVentaDeCobrosJSON
         */
        public GetDocumentosVentaDeCobrosJSONReturns GetDocumentosVentaDeCobrosJSON(TJSONObject JSONLogin, String facturas, String error) throws DBXException {
            // A new command is created on every call, so parameter values never carry over from
            // one call to the next.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetDocumentosVentaDeCobrosJSON");
            // prepare must run before any getParameter call, because it creates the parameter
            // slots from the metadata.
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetDocumentosVentaDeCobrosJSON_Metadata());
            // Index 0 matches "JSONLogin" in the metadata, and index 1 matches "facturas".
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(facturas);
            // "error" is sent as an input too, and the value the server returns in it replaces it
            // in ret.error.
            cmd.getParameter(2).getValue().SetAsString(error);
            // Any failure in the call comes out as the DBXException this method declares, and in
            // that case no Returns object is built.
            getConnection().execute(cmd);
            GetDocumentosVentaDeCobrosJSONReturns ret = new GetDocumentosVentaDeCobrosJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // Slot 3 is the unnamed result entry. The cast assumes the server sent an array; any
            // other JSON value makes the cast throw ClassCastException.
            ret.returnValue = (TJSONArray)cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * returnValue is the Integer result read with GetAsInt32. If the server declares a wider
         * type, the two no longer match.
         */
        public static class SaveFacturaJSONReturns {
            public String error;
            public int returnValue;
        }
        
        /**
         * Three slots: index 0 is the invoice object, index 1 is "error" (both written and read
         * back), and index 2 is the integer result.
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
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveFacturaJSON");
            // The indices below must stay in step with the array from the metadata getter: 0 is
            // the input, 1 is error, 2 is the result.
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveFacturaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONFactura);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveFacturaJSONReturns ret = new SaveFacturaJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        public static class SaveParteInventarioJSONReturns {
            public String error;
            public int returnValue;
        }
        
        /**
         * Same layout as SaveFacturaJSON: JSON input at 0, error at 1, Integer result at 2.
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
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveParteInventarioJSON");
            // Slot indices 0, 1 and 2 here follow the order of the metadata array above.
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveParteInventarioJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONInventario);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveParteInventarioJSONReturns ret = new SaveParteInventarioJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        public static class SaveParteTransferenciaJSONReturns {
            public String error;
            public int returnValue;
        }
        
        /**
         * Same three-slot layout as the other Save methods, so the error and result indices are 1
         * and 2.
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
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveParteTransferenciaJSON");
            // Slot indices 0, 1 and 2 here follow the order of the metadata array above.
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveParteTransferenciaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONTransferencia);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveParteTransferenciaJSONReturns ret = new SaveParteTransferenciaJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        public static class GetAnticiposExportadosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Six slots. The three Integer inputs tipo, serie and documento sit at indices 1 to 3, so
         * error lands at 4 and the result at 5.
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
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetAnticiposExportadosJSON");
            // Each SetAsInt32 writes to the slot in the same position as the matching Integer
            // entry; swapping two arguments here would not be caught at compile time.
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

        public static class GetValPropLinSalJSONDatosReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Two JSON object inputs at indices 0 and 1, so error sits at 2 and the array result at 3.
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

        public static class GetCodigosBarrasAlmacenJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * Eight slots. The four AnsiString filters and iIteracion fill indices 1 to 5, which puts
         * error at 6 and the result at 7.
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
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetCodigosBarrasAlmacenJSON_V2");
            // The setters run in metadata order. art_ini and art_fin are separate slots (1 and 2),
            // so passing them in the wrong order sends the values swapped.
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetCodigosBarrasAlmacenJSON_V2_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(art_ini);
            cmd.getParameter(2).getValue().SetAsAnsiString(art_fin);
            cmd.getParameter(3).getValue().SetAsAnsiString(familia);
            cmd.getParameter(4).getValue().SetAsAnsiString(almacenes);
            // iIteracion is sent as a plain Integer. What it stands for is decided on the server,
            // not here.
            cmd.getParameter(5).getValue().SetAsInt32(iIteracion);
            cmd.getParameter(6).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetCodigosBarrasAlmacenJSON_V2Returns ret = new GetCodigosBarrasAlmacenJSON_V2Returns();
            ret.error = cmd.getParameter(6).getValue().GetAsString();
            ret.returnValue = (TJSONArray)cmd.getParameter(7).getValue().GetAsJSONValue();
            return ret;
        }

        public static class GetClientesConContratosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * solo_activos is an AnsiString flag, not a boolean, and cli_ini and cli_fin are Integer
         * bounds at indices 2 and 3.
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
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetClientesConContratosJSON");
            // The result is read from index 7 and error from index 6; both depend on the
            // eight-entry layout of the metadata array.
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

        public static class GetContratosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }
        
        /**
         * cliente_ comes before solo_activos in this method, which is the reverse of the
         * flag-then-range order used by GetClientesConContratosJSON.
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
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetContratosJSON");
            // Indices 1 and 2 take an int and a String, in that order, to match the metadata.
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
         * Nine slots, including a TDateTime entry at index 2. Any caller must set a date value
         * there, error at index 7, and read the array result at index 8.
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
    }
}

package com.lanronia.javaandroid;

// Holds the nested proxy class for the TGesLanERPMobileServerMethods server methods: their cached
// parameter metadata and the request and response wrappers used to call each remote method over
// the connection.
public class DSProxy {
    public static class TGesLanERPMobileServerMethods extends DSAdmin {
        /**
         * Wrapper for the two values that come back from one call: the in/out error string and the
         * method's return value. Each of the following wrappers has the same shape for its own
         * method.
         */
        public static class GetMovimientosCarteraParaVencimientoJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetMovimientosCarteraParaFacturaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SaveMovimientoCarteraJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        /**
         * Unlike the other wrappers, this one holds a single JSON object, matching the TJSONObject
         * return entry in its metadata.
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
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata()
        {
            // The metadata array is built on the first call and reused by later calls on the same
            // instance. The check-then-assign has no lock, so two threads calling at once may each
            // build an array; both hold the same entries.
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
         * Calls the remote method by POST. The error argument is sent as the initial value of the
         * in/out slot; the server's value for it comes back in the result's error field.
         */
        public TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSONReturns GetMovimientosCarteraParaVencimientoJSON(TJSONObject JSONLogin, int vencimiento_, String error) throws DBXException
        {
            // Each call creates its own command, so no parameter values carry over between calls.
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSON");
            // Preparing with the metadata creates the parameter slots that getParameter reads
            // below. The index of each slot follows the array order, so setters and getters must
            // use the same order as the metadata entries.
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetMovimientosCarteraParaVencimientoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // The int parameter is written as a 32-bit integer, matching the Integer type name in
            // the metadata.
            cmd.getParameter(1).getValue().SetAsInt32(vencimiento_);
            cmd.getParameter(2).getValue().SetAsString(error);
            // Results are read from the command only after execute returns; if it throws a
            // DBXException, no return wrapper is built.
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSONReturns ret = new TGesLanERPMobileServerMethods.GetMovimientosCarteraParaVencimientoJSONReturns();
            // The error slot is declared in/out (direction 3), so the value read back after
            // execute is the server's, which may differ from the string passed in. It must be read
            // from the same index it was written to.
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // The return slot is always the last entry in the metadata, so its index equals the
            // count of arguments before it, here 3. The cast assumes the server's value is an
            // array, as the metadata's type name says; any other JSON value would fail the cast
            // with a ClassCastException.
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetMovimientosCarteraParaFacturaJSON_Metadata()
        {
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
            // Read back from index 3, the same slot written before execute.
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            // With two integer inputs before it, the error is at index 3 and the return value at
            // index 4. Adding or moving an input shifts both indices.
            ret.returnValue = (TJSONArray)(cmd.getParameter(4).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata()
        {
            if( TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata == null) {
                TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONMovimientoCartera", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_SaveMovimientoCarteraJSON_Metadata;
        }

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
            // Only one input precedes the error here, so error is index 1 and the return value
            // index 2.
            ret.returnValue = (TJSONArray)(cmd.getParameter(2).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata()
        {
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

        public TGesLanERPMobileServerMethods.GetArticuloJSONReturns GetArticuloJSON(TJSONObject JSONLogin, String articulo_, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetArticuloJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetArticuloJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(articulo_);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetArticuloJSONReturns ret = new TGesLanERPMobileServerMethods.GetArticuloJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // Cast to TJSONObject, not TJSONArray, because this method's return entry is declared
            // as an object.
            ret.returnValue = (TJSONObject)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata()
        {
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

        public TGesLanERPMobileServerMethods.GetListaArticulosJSONReturns GetListaArticulosJSON(TJSONObject JSONLogin, String art_ini, String art_fin, String familia, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetListaArticulosJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetListaArticulosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // The setter for each slot has to match its declared type name: AnsiString slots use
            // SetAsAnsiString, the String error slot uses SetAsString.
            cmd.getParameter(1).getValue().SetAsAnsiString(art_ini);
            cmd.getParameter(2).getValue().SetAsAnsiString(art_fin);
            cmd.getParameter(3).getValue().SetAsAnsiString(familia);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetListaArticulosJSONReturns ret = new TGesLanERPMobileServerMethods.GetListaArticulosJSONReturns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            // Five entries precede the return value (login, three filters, error), so it sits at
            // index 5.
            ret.returnValue = (TJSONArray)(cmd.getParameter(5).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata()
        {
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

        public TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3Returns GetArticulosAlmacenJSON_V3(TJSONObject JSONLogin, TJSONObject JSONDatos, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetArticulosAlmacenJSON_V3_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // Both inputs are JSON objects, written in metadata order: login at index 0, data at
            // index 1.
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3Returns ret = new TGesLanERPMobileServerMethods.GetArticulosAlmacenJSON_V3Returns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetStockArticulosAlmacenJSON_V2_Metadata()
        {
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
            cmd.getParameter(5).getValue().SetAsInt32(iIteracion);
            cmd.getParameter(6).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetStockArticulosAlmacenJSON_V2Returns ret = new TGesLanERPMobileServerMethods.GetStockArticulosAlmacenJSON_V2Returns();
            ret.error = cmd.getParameter(6).getValue().GetAsString();
            // Seven entries precede the return value, so it is read from index 7.
            ret.returnValue = (TJSONArray)(cmd.getParameter(7).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata()
        {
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

        public TGesLanERPMobileServerMethods.GetVendedoresJSONReturns GetVendedoresJSON(TJSONObject JSONLogin, String vendedores, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetVendedoresJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetVendedoresJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // The single filter is an AnsiString, set with the matching setter.
            cmd.getParameter(1).getValue().SetAsAnsiString(vendedores);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetVendedoresJSONReturns ret = new TGesLanERPMobileServerMethods.GetVendedoresJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetRutasJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetRutasJSON_Metadata()
        {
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

        public TGesLanERPMobileServerMethods.GetRutasJSONReturns GetRutasJSON(TJSONObject JSONLogin, String rutas, String error) throws DBXException
        {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetRutasJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetRutasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // Same layout as the vendor call: login, one AnsiString filter, error, return value.
            cmd.getParameter(1).getValue().SetAsAnsiString(rutas);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            TGesLanERPMobileServerMethods.GetRutasJSONReturns ret = new TGesLanERPMobileServerMethods.GetRutasJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(3).getValue().GetAsJSONValue());
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetIvasJSON_Metadata;

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetIvasJSON_Metadata()
        {
            if( TGesLanERPMobileServerMethods_GetIvasJSON_Metadata == null) {
                // Only the login is sent besides the error, giving the shortest layout: error at
                // index 1, return value at index 2.
                TGesLanERPMobileServerMethods_GetIvasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new DSRESTParameterMetaData("error", 3, 26, "String"),
                    new DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TGesLanERPMobileServerMethods_GetIvasJSON_Metadata;
        }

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
            // Error is read back from index 1, the slot written before execute.
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (TJSONArray)(cmd.getParameter(2).getValue().GetAsJSONValue());
            return ret;
        }
    }
}

package com.lanronia.javaandroid;

/**
 * Holds client-side wrappers for remote server methods; each wrapper sends its arguments as one
 * POST command and copies the values the server sends back into a small result object.
 */
public class DSProxy {

    // proxy class for server methods
    public static class TGesLanERPMobileServerMethods extends DSAdmin {

        /**
         * Result holders pair the server's echoed "error" text with the method's own return value;
         * callers read both from one object.
         */
        public static class UpdateContactoJSONReturns {
            public String error;
            public boolean returnValue;
        }

        public static class GetObjetosReparacionClienteJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SaveObjetoReparacionJSONReturns {
            public String error;
            public String returnValue;
        }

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

        public static class SaveOrdenReparacionJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class UpdateOrdenReparacionJSONReturns {
            public String error;
            public int returnValue;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata;
        /**
         * Built on first call and then reused, so every command for this method shares one array.
         */
        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata() {
            if (TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata == null) {
                // The order of entries fixes the parameter indices used in UpdateContactoJSON;
                // reordering or inserting an entry shifts every getParameter index there.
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
         * The error argument is sent to the server and its value read back from the same slot
         * after execution, so the caller gets the server's error text, not the value passed in.
         */
        public UpdateContactoJSONReturns UpdateContactoJSON(int cliente_, int contacto_, TJSONObject JSONContacto, String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.UpdateContactoJSON");
            // prepare must run before any getParameter call, because the parameter slots are
            // created from the metadata array.
            cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateContactoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(cliente_);
            cmd.getParameter(1).getValue().SetAsInt32(contacto_);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONContacto);
            cmd.getParameter(3).getValue().SetAsString(error);
            // execute overwrites the values in the parameter slots, so results are read only after
            // this call; a failure surfaces as DBXException and no result object is built.
            getConnection().execute(cmd);
            UpdateContactoJSONReturns ret = new UpdateContactoJSONReturns();
            // Index 3 is the error slot that was written above; the server's reply replaces the
            // caller's text.
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            // Index 4 is the last metadata entry, the unnamed one that carries the method's return
            // value.
            ret.returnValue = cmd.getParameter(4).getValue().GetAsBoolean();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetObjetosReparacionClienteJSON_Metadata;
        /**
         * Four entries: login object, client id, error text and an unnamed return slot at index 3.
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
         * Returns the array the server sends for the given client; the login object is passed
         * through unchanged.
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
            // The cast assumes the server answers with a JSON array; any other JSON value type
            // throws ClassCastException here, while a null value passes through as null.
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveObjetoReparacionJSON_Metadata;
        /**
         * The return slot is typed "AnsiString", so the matching read below must use
         * GetAsAnsiString rather than GetAsString.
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
         * Sends one object and gets back the server's string result along with its error text.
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
            // Read with the accessor matching the "AnsiString" type declared in the metadata.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsAnsiString();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateObjetoReparacionJSON_Metadata;
        /**
         * Same layout as the Save variant; only the command text differs, so the two arrays are
         * kept separate rather than shared.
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
         * Same call shape as SaveObjetoReparacionJSON, aimed at a different server method.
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
            // Read with the accessor matching the "AnsiString" type in the metadata.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsAnsiString();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetTrabajosReparacionJSON_Metadata;
        /**
         * Three entries: login object, error text and an unnamed array return slot at index 2.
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
         * Only a login object is sent; the result array comes from index 2.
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
            // The cast throws ClassCastException if the server's value is not a JSON array.
            ret.returnValue = (TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetMaquinasItemsVariosJSON_Metadata;
        /**
         * Same three-entry layout as GetTrabajosReparacionJSON; indices 0 to 2 must match the
         * reads below.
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
         * Login-only request returning an array; the error text is echoed through index 1.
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
            // The cast requires a JSON array reply.
            ret.returnValue = (TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetEstadosReparacionJSON_Metadata;
        /**
         * Same three-entry layout; the array return sits at index 2.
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
         * Login-only request returning an array.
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
            // The cast requires a JSON array reply.
            ret.returnValue = (TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFechasOrdenesReparacionJSON_Metadata;
        /**
         * Two JSON inputs come before the error slot, so error is at index 2 and the return at
         * index 3.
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
         * JSONDatos is a second input object sent after the login; its position must stay at index
         * 1.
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
            // The error slot is index 2 here, not 1, because of the extra JSONDatos input.
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // The cast requires a JSON array reply.
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetOrdenesReparacionJSON_Metadata;
        /**
         * Same layout as GetFechasOrdenesReparacionJSON: two inputs, error at 2, return at 3.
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
         * Takes login and data objects and returns an array.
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
            // The error slot is index 2 because two inputs precede it.
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // The cast requires a JSON array reply.
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveOrdenReparacionJSON_Metadata;
        /**
         * The return slot is typed "Integer", read back with GetAsInt32.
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
         * Returns the server's integer result together with its error text.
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
            // An int accessor matches the "Integer" return type; changing one without the other
            // breaks the read.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateOrdenReparacionJSON_Metadata;
        /**
         * The modo_sync integer sits between the order object and the error slot, moving error to
         * index 2 and the return to index 3.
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
         * Like SaveOrdenReparacionJSON, but with an extra modo_sync integer sent at index 1.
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
            // The error slot is index 2 because modo_sync occupies index 1.
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // Index 3 is the unnamed "Integer" return slot.
            ret.returnValue = cmd.getParameter(3).getValue().GetAsInt32();
            return ret;
        }

    } // TGesLanERPMobileServerMethods

}

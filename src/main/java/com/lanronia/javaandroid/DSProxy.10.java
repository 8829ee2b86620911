package com.lanronia.javaandroid;

public class DSProxy {
    public static class TGesLanERPMobileServerMethods extends DSAdmin {
        /**
         * Parameter metadata arrays are built lazily on first use and then reused for every later
         * call on this instance; the null check is not synchronized, so two threads may each build
         * one, which is harmless because both arrays are identical.
         */
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata;
        private DSRESTParameterMetaData[] TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata;

        /**
         * Each Returns class pairs the server's in/out error string with the method's result; a
         * call fills both fields from the command after execution, so error may be set even when
         * returnValue holds a default.
         */
        public static class LoginBDStringReturns {
            public String error;
            public boolean returnValue;
        }

        public static class LoginBDRegIdReturns {
            public String error;
            public boolean returnValue;
        }

        public static class LoginBDJSONReturns {
            public String error;
            public boolean returnValue;
        }

        public static class GetClienteJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetClientesJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class UpdateClienteJSONReturns {
            public String error;
            public boolean returnValue;
        }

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

        public static class GetMagnitudesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFamiliasJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetSubfamiliasJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetPropiedadesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetValoresPropiedadesJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetArtPropJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetDesglosesJSON_V4Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetDesglosesAlmacenJSON_V4Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetDesgPropValJSON_V4Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetSeriesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetAlmacenesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFormasPagoJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFormasEnvioJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetTarifasVentaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetTarifasVentaFamiliaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFechasPedidosVentaDatosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetPedidosVentaDatosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SavePedidoJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetFechasAlbaranesVentaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetAlbaranesVentaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SaveAlbaranJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetDocumentosVentaDeCobrosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SaveFacturaJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class SaveParteInventarioJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class SaveParteTransferenciaJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetAnticiposExportadosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetValPropLinSalJSONDatosReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetCodigosBarrasAlmacenJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetClientesConContratosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetContratosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetClientesConAccionesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetPosiblesClientesConAccionesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetAccionesJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetAccionJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetAccionBDJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetAccionesPorIdsJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetCanalesCRMJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetEstadosCRMJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class UpdateAccionJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class SaveAccionJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetVersionServicioJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetImagenJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetFechasPresupuestosVentaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetPresupuestosVentaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SavePresupuestoJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetReferenciasSalidaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetSubcuentasClienteJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SaveSubcuentaJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class UpdateSubcuentaJSONReturns {
            public String error;
            public boolean returnValue;
        }

        public static class GetContactosClienteJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class SaveContactoJSONReturns {
            public String error;
            public int returnValue;
        }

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

        public static class SaveFirmaJSONReturns {
            public String error;
            public int returnValue;
        }

        public static class GetDocumentoSAJSONReturns {
            public String error;
            public TJSONObject returnValue;
        }

        public static class GetOfertasJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetDetallesOfertaJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetTarifasArticulosJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetDetallesTarifasArticulosJSON_V2Returns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetProcesosFabricacionJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFormulasFabricacionJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetFechasPartesFabricacionJSONReturns {
            public String error;
            public TJSONArray returnValue;
        }

        public static class GetPartesFabricacionJSONReturns {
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

        public GetValPropLinFabricacionReturns GetValPropLinFabricacion(TJSONObject JSONLogin, TJSONObject JSONDatos, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.GetValPropLinFabricacion");
            // The getter for this method's metadata is not among the ones declared here; the
            // parameter indexes below must match whatever order it defines.
            cmd.prepare(get_TGesLanERPMobileServerMethods_GetValPropLinFabricacion_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetValPropLinFabricacionReturns ret = new GetValPropLinFabricacionReturns();
            // The error string is read back from the same slot it was sent in, because the
            // metadata declares it as an in/out parameter (direction 3).
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // Index 3 is the return slot, after the two inputs and the in/out error string; the
            // cast expects the server to send an array and throws ClassCastException if it sends
            // anything else.
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata() {
            // The order of entries is the wire order: inputs first, then the in/out error, then
            // the result (direction 4) last. Callers address parameters by index, so reordering
            // here silently shifts every getParameter index below.
            if (TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata == null)
                TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONParteFabricacion", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("error", 3, 26, "String"),
                        new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            return TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata;
        }

        /**
         * Sends a manufacturing part as JSON and returns the server's integer result together with
         * whatever text the server puts back into error.
         */
        public SaveParteFabricacionJSONReturns SaveParteFabricacionJSON(TJSONObject JSONParteFabricacion, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.SaveParteFabricacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_SaveParteFabricacionJSON_Metadata());
            // Indexes here follow the three-entry metadata: 0 is the part, 1 the error string, 2
            // the integer result.
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONParteFabricacion);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SaveParteFabricacionJSONReturns ret = new SaveParteFabricacionJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            // Read as a 32-bit int to match the Integer type declared for the result entry.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata() {
            // Same layout as the save method, with modo_sync inserted as a second input, which
            // pushes error to index 2 and the result to index 3.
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
         * Like SaveParteFabricacionJSON but also passes modo_sync as an int; any value is
         * forwarded as given, since no range is checked here.
         */
        public UpdateParteFabricacionJSONReturns UpdateParteFabricacionJSON(TJSONObject JSONParteFabricacion, int modo_sync, String error)
                throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TGesLanERPMobileServerMethods.UpdateParteFabricacionJSON");
            cmd.prepare(get_TGesLanERPMobileServerMethods_UpdateParteFabricacionJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONParteFabricacion);
            // modo_sync must be set as Int32 to match its Integer metadata entry at index 1.
            cmd.getParameter(1).getValue().SetAsInt32(modo_sync);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            UpdateParteFabricacionJSONReturns ret = new UpdateParteFabricacionJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = cmd.getParameter(3).getValue().GetAsInt32();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetListaFicherosJSON_Metadata() {
            // Two JSON object inputs, then error, then a JSON array result; the indexes in
            // GetListaFicherosJSON depend on exactly this order.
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
         * Returns the server's list as a TJSONArray, cast from the generic JSON value read at
         * index 3.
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
            // The cast matches the TJSONArray type declared for the result entry; a different JSON
            // kind from the server throws ClassCastException here instead of returning null.
            ret.returnValue = (TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_GetFicheroJSON_Metadata() {
            // Same inputs as the list method, but the result entry is declared as TJSONObject, so
            // GetFicheroJSON casts to an object rather than an array.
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
         * Fetches one entry as a JSON object, using JSONLogin and JSONDatos as the inputs in that
         * order.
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
            // Cast to TJSONObject to match the result metadata; it fails if the server answers
            // with an array.
            ret.returnValue = (TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        private DSRESTParameterMetaData[] get_TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata() {
            // Unlike the fetch methods there is no JSONLogin input, so error sits at index 1 and
            // the result at index 2.
            if (TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata == null)
                TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata = new DSRESTParameterMetaData[] {
                        new DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                        new DSRESTParameterMetaData("error", 3, 26, "String"),
                        new DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            return TGesLanERPMobileServerMethods_SaveFicheroJSON_Metadata;
        }

        /**
         * Uploads JSONDatos and returns the server's integer result with the echoed error string.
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
            // Index 2 is correct only because this method's metadata has a single input ahead of
            // error.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsInt32();
            return ret;
        }
    }
}

/*
 * Saves the latest sales document, warehouse slip, repair order or manufacturing slip as JSON text
 * in app preferences, on a background thread. Each constructor stores its argument in one field
 * and sets the other three to null, so one run writes at most one preference key. An object with
 * no lines, work orders or process slips is not written, and the value already under that key
 * stays. Any failure while serializing or writing is swallowed, so the caller gets no sign that
 * the backup did not happen.
 */
package com.galriren.utils;

import android.os.AsyncTask;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TParteAlmacen;
import com.galriren.clases.TParteFabricacion;
import com.galriren.erp.R;

public class BackupDocumento extends AsyncTask<Void, Void, Void> {

    private TDocumento Documento;
    private TParteAlmacen ParteAlmacen;
    private TOrdenReparacion OrdenReparacion;
    private TParteFabricacion ParteFabricacion;


    public BackupDocumento(TDocumento DocAux){
        Documento = DocAux;
        ParteAlmacen = null;
        OrdenReparacion = null;
        ParteFabricacion = null;
    }
    public BackupDocumento(TParteAlmacen ParteAux){
        Documento = null;
        ParteAlmacen = ParteAux;
        OrdenReparacion = null;
        ParteFabricacion = null;
    }
    public BackupDocumento(TOrdenReparacion OrdenAux){
        Documento = null;
        ParteAlmacen = null;
        OrdenReparacion = OrdenAux;
        ParteFabricacion = null;
    }
    public BackupDocumento(TParteFabricacion ParteFabricacionAux){
        Documento = null;
        ParteAlmacen = null;
        OrdenReparacion = null;
        ParteFabricacion = ParteFabricacionAux;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try{
            // Only a document with at least one line is saved; an empty one leaves the earlier
            // backup under this key untouched.
            if (Documento!=null && Documento.getLineas().size()>0){
                String ultimoDocumento = Documento.documentoToJSONObject().toString();
                String key = ERPMobile.context.getResources().getString(R.string.key_ultimo_documento);
                ERPMobile.setStringPref(ERPMobile.bdPrefs, key, ultimoDocumento);
            }
            // Each kind uses its own key, so saving a warehouse slip never overwrites a saved
            // document.
            if (ParteAlmacen!=null && ParteAlmacen.getLineas().size()>0){
                String ultimoParte = ParteAlmacen.parteAlmacenToJSONObject().toString();
                String key = ERPMobile.context.getResources().getString(R.string.key_ultimo_parte);
                ERPMobile.setStringPref(ERPMobile.bdPrefs, key, ultimoParte);
            }
            // For a repair order the test is on its work orders rather than on lines.
            if (OrdenReparacion!=null && OrdenReparacion.getOrdenesTrabajo().size()>0){
                String ultimaOrden = OrdenReparacion.OrdenReparacionToJSONObject().toString();
                String key = ERPMobile.context.getResources().getString(R.string.key_ultima_orden);
                ERPMobile.setStringPref(ERPMobile.bdPrefs, key, ultimaOrden);
            }
            // A manufacturing slip is saved only when it holds at least one process slip.
            if (ParteFabricacion!=null && ParteFabricacion.getPartesProceso().size()>0){
                String ultimaFab = ParteFabricacion.ParteFabricacionToJSONObject().toString();
                String key = ERPMobile.context.getResources().getString(R.string.key_ultima_fabricacion);
                ERPMobile.setStringPref(ERPMobile.bdPrefs, key, ultimaFab);
            }

        }catch(Exception e){
        }
        // AsyncTask<Void, Void, Void> still needs a return value, and null is the only Void value.
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }
}

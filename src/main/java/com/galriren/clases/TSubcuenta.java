/*
 * Holds a customer sub-account keyed by cliente_ and numero_, with contact data, nested province,
 * country and route objects, and coordinates. It converts to and from TJSONObject, and saves or
 * updates through DSSubcuenta, showing a toast on failure. setPosibleLonLat fills missing
 * coordinates by geocoding the address with Android's Geocoder and ERPMobile.context. The
 * display-code helpers treat values above 99999999 as offset by 100000000 and mark them with "-N".
 */
package com.galriren.clases;

import android.location.Address;
import android.location.Geocoder;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSSubcuenta;

import java.io.IOException;
import java.util.List;

public class TSubcuenta {
    /**
     * -1 in cliente_ and numero_ means the key has not been loaded.
     */
    int cliente_=-1;
    int numero_=-1;
    String descripcion="";
    String nif="";
    String direccion="";
    String poblacion="";
    /**
     * Province, country and route are nested objects. The JSON load sets only their codes, so
     * their names are whatever those objects already held.
     */
    TProvincia Provincia = new TProvincia();
    TPais Pais = new TPais();
    String cpostal="";
    String tlffijo="";
    String tlfmovil="";
    String email="";
    String observaciones="";
    TRuta Ruta = new TRuta();
    String referencia="";
    /**
     * A lon and lat of 0 together are what setPosibleLonLat treats as having no coordinates.
     */
    float lon=0;
    float lat=0;
    /**
     * Reset to 0 on every JSON load.
     */
    int modificado=0;


    public void subcuentaFromJSONObject(TJSONObject JSONSubcuenta) throws Exception{
        try {
            // Unlike the keys below, cliente_ and numero_ are read without a null check. If get
            // returns null for a missing key, as those checks assume, the load aborts here before
            // any other field changes. Both values are parsed as double and truncated.
            cliente_ = Double.valueOf(JSONSubcuenta.get("cliente_").value.toString()).intValue();
            numero_ = Double.valueOf(JSONSubcuenta.get("numero_").value.toString()).intValue();


            // Optional keys keep their current value when absent. Only descripcion and ruta_ are
            // trimmed. Province and country codes are parsed from double strings and truncated.
            if (JSONSubcuenta.get("descripcion")!=null) setDescripcion(JSONSubcuenta.getString("descripcion").trim());
            if (JSONSubcuenta.get("nif")!=null) setNif(JSONSubcuenta.getString("nif"));
            if (JSONSubcuenta.get("direccion")!=null) setDireccion(JSONSubcuenta.getString("direccion"));
            if (JSONSubcuenta.get("poblacion")!=null) setPoblacion(JSONSubcuenta.getString("poblacion"));
            if (JSONSubcuenta.get("provincia_")!=null) getProvincia().setProvincia_((int) Double.parseDouble(JSONSubcuenta.getString("provincia_")));
            if (JSONSubcuenta.get("pais_")!=null) getPais().setPais_((int) Double.parseDouble(JSONSubcuenta.getString("pais_")));
            if (JSONSubcuenta.get("cpostal")!=null) setCpostal(JSONSubcuenta.getString("cpostal"));
            if (JSONSubcuenta.get("tlffijo")!=null) setTlffijo(JSONSubcuenta.getString("tlffijo"));
            if (JSONSubcuenta.get("tlfmovil")!=null) setTlfmovil(JSONSubcuenta.getString("tlfmovil"));
            if (JSONSubcuenta.get("email")!=null) setEmail(JSONSubcuenta.getString("email"));
            if (JSONSubcuenta.get("observaciones")!=null) setObservaciones(JSONSubcuenta.getString("observaciones"));
            if (JSONSubcuenta.get("ruta_")!=null) getRuta().setRuta_(JSONSubcuenta.getString("ruta_").trim());
            if (JSONSubcuenta.get("referencia")!=null) setReferencia(JSONSubcuenta.getString("referencia"));
            // Coordinates are parsed with Float.valueOf, so a non-numeric string aborts the load
            // through the rethrow below.
            if (JSONSubcuenta.get("lon")!=null) setLon(Float.valueOf(JSONSubcuenta.getString("lon")));
            if (JSONSubcuenta.get("lat")!=null) setLat(Float.valueOf(JSONSubcuenta.getString("lat")));

            // Freshly loaded data is marked as unmodified.
            setModificado(0);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Writes every field except modificado. Province, country and route contribute only their
     * codes.
     */
    public TJSONObject subcuentaToJSONObject() throws Exception{
        TJSONObject JSONSubcuenta = new TJSONObject();
        try {
            JSONSubcuenta.addPairs("cliente_", getCliente_());
            JSONSubcuenta.addPairs("nif",getNif());
            JSONSubcuenta.addPairs("numero_", getNumero_());
            JSONSubcuenta.addPairs("descripcion",getDescripcion());
            JSONSubcuenta.addPairs("direccion",getDireccion());
            JSONSubcuenta.addPairs("cpostal",getCpostal());
            JSONSubcuenta.addPairs("poblacion",getPoblacion());
            JSONSubcuenta.addPairs("provincia_",getProvincia().getProvincia_());
            JSONSubcuenta.addPairs("pais_",getPais().getPais_());
            JSONSubcuenta.addPairs("email",getEmail());
            JSONSubcuenta.addPairs("tlffijo",getTlffijo());
            JSONSubcuenta.addPairs("tlfmovil",getTlfmovil());
            JSONSubcuenta.addPairs("ruta_",getRuta().getRuta_());
            JSONSubcuenta.addPairs("referencia",getReferencia());
            JSONSubcuenta.addPairs("observaciones",getObservaciones());
            JSONSubcuenta.addPairs("lon",getLon());
            JSONSubcuenta.addPairs("lat",getLat());

            return JSONSubcuenta;

        } catch (Exception e){
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns whatever DSSubcuenta reports, or false after showing a toast if it throws.
     */
    public boolean saveSubcuenta(){
        boolean guardado = false;

        try {
            DSSubcuenta dsSubcuenta = new DSSubcuenta();
            guardado = dsSubcuenta.saveSubcuenta(this);
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error guardando subcuenta: "+e.getMessage());
        }

        return guardado;
    }

    /**
     * Same pattern as saveSubcuenta, delegating to DSSubcuenta.updateSubcuenta.
     */
    public boolean updateSubcuenta(){
        boolean actualizado = false;
        try {
            DSSubcuenta dsSubcuenta = new DSSubcuenta();
            actualizado = dsSubcuenta.updateSubcuenta(this);
        } catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error actualizando subcuenta: "+e.getMessage());
        }

        return actualizado;
    }

    public int getCliente_() {
        return cliente_;
    }

    public void setCliente_(int cliente_) {
        this.cliente_ = cliente_;
    }

    public int getNumero_() {
        return numero_;
    }

    public void setNumero_(int numero_) {
        this.numero_ = numero_;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public void setProvincia(TProvincia provincia) {
        Provincia = provincia;
    }

    public TProvincia getProvincia() {
        return Provincia;
    }

    public void setPais(TPais pais) {
        Pais = pais;
    }

    public TPais getPais() {
        return Pais;
    }

    public String getCpostal() {
        return cpostal;
    }

    public void setCpostal(String cpostal) {
        this.cpostal = cpostal;
    }

    public String getTlffijo() {
        return tlffijo;
    }

    public void setTlffijo(String tlffijo) {
        this.tlffijo = tlffijo;
    }

    public String getTlfmovil() {
        return tlfmovil;
    }

    public void setTlfmovil(String tlfmovil) {
        this.tlfmovil = tlfmovil;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public TRuta getRuta() {
        return Ruta;
    }

    public void setRuta(TRuta ruta) {
        Ruta = ruta;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public int getModificado() {
        return modificado;
    }

    public void setModificado(int modificado) {
        this.modificado = modificado;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    // Geocodes the address when no coordinates are set yet
    public void setPosibleLonLat(){
        // Runs only when both coordinates are 0 and either the address or the town is non-empty.
        // The query joins address, town, postal code and province and country names, so empty
        // parts leave bare separators. It asks for at most one match and stores the first one's
        // latitude and longitude as floats. Any exception, including IOException from the
        // geocoder, is ignored and the coordinates stay 0.
        if (getLon()==0 && getLat()==0){
            if (!getDireccion().equals("") || !getPoblacion().equals("")){
                Geocoder gc = new Geocoder(ERPMobile.context);

                String direccionCompleta=getDireccion()+", "+getPoblacion()+" - "+getCpostal()+" "+getProvincia().getNombre()+", "+getPais().getNombre();

                try {
                    List<Address> lista = gc.getFromLocationName(direccionCompleta, 1);
                    if (lista.size()>0){
                        Address direccionMapa = lista.get(0);
                        setLat((float) direccionMapa.getLatitude());
                        setLon((float) direccionMapa.getLongitude());
                    }
                } catch (IOException e) {
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A cliente_ above 99999999 is shown minus 100000000 with "-N", so 100000042 gives "42-N".
     * Values from 1 to 99999999 are shown as they are, and 0 or negative values give an empty
     * string.
     */
    public String getCodSubctaMostrar(){
        String texto="";
        if (cliente_> 99999999){
            texto =String.valueOf(cliente_-100000000)+"-"+"N";
        } else if (cliente_>0){
            texto =String.valueOf(cliente_);
        }
        return texto;
    }

    /**
     * Same rule for a string, parsed as a double and truncated first, so "100000007.0" gives
     * "7-N". Input that does not parse is returned unchanged.
     */
    public static String CodSubctaMostrar(String sCliente_){
        String texto;
        try {
            int cliente_=(int) Double.parseDouble(sCliente_);
            if (cliente_> 99999999){
                texto =String.valueOf(cliente_-100000000)+"-"+"N";
            } else if (cliente_>0){
                texto =String.valueOf(cliente_);
            } else texto="";
        } catch (Exception e){
            texto=sCliente_;
        }
        return texto;
    }

    /**
     * Same rule as getCodSubctaMostrar, applied to the given int instead of the field.
     */
    public static String CodSubctaMostrar(int iCliente_){
        String texto="";
        try {
            if (iCliente_> 99999999){
                texto =String.valueOf(iCliente_-100000000)+"-"+"N";
            } else if (iCliente_>0){
                texto =String.valueOf(iCliente_);
            }
        } catch (Exception e){
        }
        return texto;
    }

    /**
     * A numero_ of 0 or less shows only the description; otherwise the text is number-description,
     * e.g. 3 and "Tienda" give "3-Tienda".
     */
    @Override
    public String toString() {
        String spinner;

        if (getNumero_()<=0) spinner = getDescripcion();
        else spinner = String.valueOf( getNumero_())+"-"+getDescripcion();

        return spinner;
    }

    /**
     * Works only on its arguments, not on this object's fields. It opens the database for writing,
     * begins a transaction, and marks the transaction successful only when DSSubcuenta returns
     * true. A false result or an exception leaves it unmarked before closeDB runs.
     */
    public boolean updateCodSubcuentaDesdeERP(int cliente_, int subcuenta_ant_, int subcuenta_nuevo_) {
        boolean guardado = true;
        ERPMobile.openDBWrite();
        ERPMobile.database.beginTransaction();
        try {
            DSSubcuenta dsSubcuenta = new DSSubcuenta();
            guardado = dsSubcuenta.updateCodSubcuenta(cliente_,subcuenta_ant_,subcuenta_nuevo_);
        } catch (Exception e) {
            guardado = false;
            ERPMobile.mostrarToastDesdeThread("Error actualizando código de cliente: "+e.getMessage());
        }

        if (guardado) ERPMobile.database.setTransactionSuccessful();

        ERPMobile.closeDB();

        return guardado;
    }

}

/*
 * Holds one object under repair (item, model, serial number, purchase and warranty dates, warranty
 * text, linked client and subaccount, and insurer contact fields) and converts it to and from
 * TJSONObject under matching keys. The three dates are parsed and formatted through the same
 * ERPMobile.datetimeFormat, so output from objetoToJSONObject can be read back by
 * objetoFromJSONObject. Persistence goes to DSObjetoReparacion, and saveObjeto and updateObjeto
 * turn any exception into a toast and a false result. The four boolean flags and modificado live
 * only in memory and never enter the JSON.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSObjetoReparacion;

import java.util.Date;

public class TObjetoReparacion {
    String objeto_="";
    String modelo="";
    String nserie="";
    /**
     * Dates start at ERPMobile.FECHA_BLANCO instead of null, so objetoToJSONObject can format them
     * even when no date was ever supplied.
     */
    Date fecha_compra=ERPMobile.FECHA_BLANCO;
    Date fecha_garantia_ini=ERPMobile.FECHA_BLANCO;
    Date fecha_garantia_fin=ERPMobile.FECHA_BLANCO;
    String texto_garantia="";
    /**
     * Both linked objects exist from the start so objetoFromJSONObject can write ids into them and
     * objetoToJSONObject can read them back; both methods dereference these fields, so setting
     * either to null makes them throw.
     */
    TCliente Cliente=new TCliente();
    TSubcuenta Subcuenta=new TSubcuenta();
    String aseg_nombre="";
    String aseg_agente="";
    String aseg_tfn="";
    String aseg_fax="";
    String aseg_email="";
    /**
     * Starts at 0 and is neither read from nor written to the JSON.
     */
    int modificado=0;

    /**
     * These flags default to false and change only through their setters; no method shown here
     * reads or serializes them.
     */
    boolean seleccionado;
    boolean actualizando;
    boolean error;
    boolean ok;

    public TObjetoReparacion(){
    }

    /**
     * Keys that are absent leave their field unchanged, so on a fresh instance the initial
     * defaults survive.
     */
    public void objetoFromJSONObject(TJSONObject JSONObjeto) throws Exception {
        try{
            // Read without a null check, so JSON lacking "objeto_" makes the call throw instead of
            // falling back to "".
            objeto_=JSONObjeto.get("objeto_").value.toString();

            if(JSONObjeto.get("modelo")!=null) modelo=JSONObjeto.getString("modelo").trim();
            if(JSONObjeto.get("nserie")!=null) nserie=JSONObjeto.getString("nserie");
            // Text that ERPMobile.datetimeFormat cannot parse throws here, and the fields assigned
            // after this point keep their previous values.
            if(JSONObjeto.get("fecha_compra")!=null) fecha_compra= ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha_compra"));
            if(JSONObjeto.get("fecha_garantia_ini")!=null) fecha_garantia_ini= ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha_garantia_ini"));
            if(JSONObjeto.get("fecha_garantia_fin")!=null) fecha_garantia_fin= ERPMobile.datetimeFormat.parse(JSONObjeto.getString("fecha_garantia_fin"));
            if(JSONObjeto.get("texto_garantia")!=null) texto_garantia=JSONObjeto.getString("texto_garantia");

            // -1 means no client / subaccount assigned
            if(JSONObjeto.get("cliente_")!=null && !"-1".equals(JSONObjeto.get("cliente_").value.toString().trim())){
                // Parsing through Double accepts numeric text such as "12.0" and truncates it to
                // 12. Only the exact trimmed text "-1" is skipped, so "-1.0" is stored as -1.
                int cliente_ = Double.valueOf(JSONObjeto.get("cliente_").value.toString()).intValue();
                Cliente.cliente_=cliente_;
            }
            if(JSONObjeto.get("subcuenta_")!=null && !"-1".equals(JSONObjeto.get("subcuenta_").value.toString().trim())){
                int subcuenta_ = Double.valueOf(JSONObjeto.get("subcuenta_").value.toString()).intValue();
                Subcuenta.numero_=subcuenta_;
            }
            if(JSONObjeto.get("aseguradora_nombre")!=null) aseg_nombre=JSONObjeto.getString("aseguradora_nombre");
            if(JSONObjeto.get("aseguradora_agente")!=null) aseg_agente=JSONObjeto.getString("aseguradora_agente");
            if(JSONObjeto.get("aseguradora_tfn")!=null) aseg_tfn=JSONObjeto.getString("aseguradora_tfn");
            if(JSONObjeto.get("aseguradora_fax")!=null) aseg_fax=JSONObjeto.getString("aseguradora_fax");
            if(JSONObjeto.get("aseguradora_email")!=null) aseg_email=JSONObjeto.getString("aseguradora_email");

        }catch(Exception e){
            // Only the message is kept, so callers always receive a plain Exception instead of the
            // original type and stack trace.
            throw new Exception(e.getMessage());
        }
    }

    public TJSONObject objetoToJSONObject() throws Exception {
        TJSONObject JSONObjeto=new TJSONObject();

        try{
            JSONObjeto.addPairs("objeto_",objeto_);
            JSONObjeto.addPairs("modelo",modelo);
            JSONObjeto.addPairs("nserie",nserie);
            JSONObjeto.addPairs("fecha_compra",ERPMobile.datetimeFormat.format(fecha_compra));
            JSONObjeto.addPairs("fecha_garantia_ini",ERPMobile.datetimeFormat.format(fecha_garantia_ini));
            JSONObjeto.addPairs("fecha_garantia_fin",ERPMobile.datetimeFormat.format(fecha_garantia_fin));
            JSONObjeto.addPairs("texto_garantia",texto_garantia);

            // Ids are written as numbers taken directly from the linked objects, whatever value
            // those currently hold.
            JSONObjeto.addPairs("cliente_",Cliente.cliente_);
            JSONObjeto.addPairs("subcuenta_",Subcuenta.numero_);
            JSONObjeto.addPairs("aseguradora_nombre",aseg_nombre);
            JSONObjeto.addPairs("aseguradora_agente",aseg_agente);
            JSONObjeto.addPairs("aseguradora_tfn",aseg_tfn);
            JSONObjeto.addPairs("aseguradora_fax",aseg_fax);
            JSONObjeto.addPairs("aseguradora_email",aseg_email);

            return JSONObjeto;

        }catch(Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    public boolean saveObjeto(){
        try{
            // A new DSObjetoReparacion is created on each call and given this instance. A failure
            // reaches the user as a toast and the caller only as false.
            DSObjetoReparacion dsObjetoReparacion=new DSObjetoReparacion();
            return dsObjetoReparacion.saveObjeto(this);
        }catch(Exception e){
            ERPMobile.mostrarToastDesdeThread("Error guardando objeto de reparación:" + e.getMessage());
            return false;
        }
    }

    public boolean updateObjeto(){
        try{
            DSObjetoReparacion dsObjetoReparacion=new DSObjetoReparacion();
            // Same handling as saveObjeto, with its own toast message.
            return dsObjetoReparacion.updateObjeto(this);
        }catch(Exception e){
            ERPMobile.mostrarToastDesdeThread("Error actualizando objeto de reparación: " + e.getMessage());
            return false;
        }
    }

    /**
     * The label is built from objeto_ and modelo. "Lavadora" with "X1" gives "Lavadora-X1", ""
     * with "X1" gives "X1", and an empty modelo gives objeto_ alone, which may itself be empty.
     */
    @Override public String toString() {
        String sSpinner=objeto_;
        if (objeto_.isEmpty() && !modelo.isEmpty()) sSpinner=modelo;
        else if (!objeto_.isEmpty() && !modelo.isEmpty()) sSpinner  = objeto_+ "-"+modelo;
        return sSpinner;
    }

    public String getObjeto_() {
        return objeto_;
    }

    public void setObjeto_(String objeto_) {
        this.objeto_ = objeto_;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getNserie() {
        return nserie;
    }

    public void setNserie(String nserie) {
        this.nserie = nserie;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it also changes this object's
     * value. The same holds for the two warranty dates.
     */
    public Date getFecha_compra() {
        return fecha_compra;
    }

    public void setFecha_compra(Date fecha_compra) {
        this.fecha_compra = fecha_compra;
    }

    public Date getFecha_garantia_ini() {
        return fecha_garantia_ini;
    }

    public void setFecha_garantia_ini(Date fecha_garantia_ini) {
        this.fecha_garantia_ini = fecha_garantia_ini;
    }

    public Date getFecha_garantia_fin() {
        return fecha_garantia_fin;
    }

    public void setFecha_garantia_fin(Date fecha_garantia_fin) {
        this.fecha_garantia_fin = fecha_garantia_fin;
    }

    public String getTexto_garantia() {
        return texto_garantia;
    }

    public void setTexto_garantia(String texto_garantia) {
        this.texto_garantia = texto_garantia;
    }

    public TCliente getCliente() {
        return Cliente;
    }

    /**
     * Replaces the linked client. Passing null breaks later JSON conversion, as noted on the
     * field.
     */
    public void setCliente(TCliente cliente) {
        Cliente = cliente;
    }

    public TSubcuenta getSubcuenta() {
        return Subcuenta;
    }

    /**
     * Same rule as setCliente for the subaccount.
     */
    public void setSubcuenta(TSubcuenta subcuenta) {
        Subcuenta = subcuenta;
    }

    public String getAseg_nombre() {
        return aseg_nombre;
    }

    public void setAseg_nombre(String aseg_nombre) {
        this.aseg_nombre = aseg_nombre;
    }

    public String getAseg_agente() {
        return aseg_agente;
    }

    public void setAseg_agente(String aseg_agente) {
        this.aseg_agente = aseg_agente;
    }

    public String getAseg_tfn() {
        return aseg_tfn;
    }

    public void setAseg_tfn(String aseg_tfn) {
        this.aseg_tfn = aseg_tfn;
    }

    public String getAseg_fax() {
        return aseg_fax;
    }

    public void setAseg_fax(String aseg_fax) {
        this.aseg_fax = aseg_fax;
    }

    public String getAseg_email() {
        return aseg_email;
    }

    public void setAseg_email(String aseg_email) {
        this.aseg_email = aseg_email;
    }

    public int getModificado() {
        return modificado;
    }

    public void setModificado(int modificado) {
        this.modificado = modificado;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public boolean isActualizando() {
        return actualizando;
    }

    public void setActualizando(boolean actualizando) {
        this.actualizando = actualizando;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

}

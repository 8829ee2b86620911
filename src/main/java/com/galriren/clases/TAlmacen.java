/*
 * Holds a warehouse's code, name and device id as strings, fills them from a TJSONObject and
 * renders them as "code-name".
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class  TAlmacen{

    String almacen_="";
    String nombre="";
    String id_dispositivo="";

    public TAlmacen(){

        this.almacen_="";
        this.nombre="";
        this.id_dispositivo="";

    }

    /**
     * Copies only the keys present in the object, so absent keys keep their current value, which
     * is "" on a new instance. Any failure is rethrown as a plain Exception carrying just the
     * message.
     */
    public void almacenFromJSONObject(TJSONObject almacen)throws Exception {

        try{

            if (almacen.get("almacen_") != null) this.setAlmacen_(almacen.getString("almacen_"));
            if (almacen.get("nombre") != null) this.setNombre(almacen.getString("nombre"));
            if (almacen.get("id_dispositivo") != null) this.setId_dispositivo(almacen.getString("id_dispositivo"));

        }catch (Exception e){

            throw new Exception(e.getMessage());

        }

    }

    /**
     * Trims the code and joins it to the name, so " 01 " and "Central" give "01-Central"; with an
     * empty code, only the name is returned.
     */
    public String toString(){

        String spinner;

        if (this.getAlmacen_().equals("")){

            spinner=this.nombre;

        }else{

            spinner=this.almacen_.trim()+"-"+this.nombre;

        }

        return spinner;

    }

    public String getAlmacen_() {
        return almacen_;
    }

    public void setAlmacen_(String almacen_) {
        this.almacen_ = almacen_;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getId_dispositivo() {
        return id_dispositivo;
    }

    public void setId_dispositivo(String id_dispositivo) {
        this.id_dispositivo = id_dispositivo;
    }

}

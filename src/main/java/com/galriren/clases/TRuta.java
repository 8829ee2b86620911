/*
 * Holds a route code and name, fills them from a TJSONObject and formats them as text for a
 * spinner.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TRuta {

    String ruta_="";
    String nombre="";

    /**
     * Both keys are optional, and a missing key keeps its current value. A failure is rethrown
     * carrying only its message.
     */
    public void rutaFromJSONObject(TJSONObject ruta) throws Exception {
        try{
            if (ruta.get("ruta_")!=null) {
                setRuta_(ruta.getString("ruta_"));
            }
            if (ruta.get("nombre")!=null) {
                setNombre(ruta.getString("nombre"));
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * An empty code shows only the name; otherwise the trimmed code comes first, e.g. " 07 " and
     * "Norte" give "07-Norte". The emptiness test runs before trimming, so a blank-only code gives
     * "-Norte".
     */
    @Override
    public String toString() {
        String spinner;

        if (getRuta_().equals("")) spinner = nombre;
        else spinner = getRuta_().trim() + "-" + nombre;

        return spinner;
    }

    public String getRuta_() {
        return ruta_;
    }

    public void setRuta_(String ruta_) {
        this.ruta_ = ruta_;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}

package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

/**
 *
 * Clase TProvincia
 * Representa a una provincia de un país
 */
public class TProvincia {

    int provincia_;
    String nombre;

    public TProvincia() {
        provincia_ = -1;
        nombre = "";
    }

    /**
     * Carga una provincia desde un TJSONObject
     * con los datos de la provincia
     *
     * @param provincia TJSONObject con los datos de la provincia
     * @throws Exception
     */
    public void provinciaFromJSONObject(TJSONObject provincia) throws Exception {
        try {
            if (provincia.get("provincia_") != null)
                setProvincia_((int) Double.parseDouble(provincia.getString("provincia_")));

            if (provincia.get("nombre") != null)
                setNombre(provincia.getString("nombre"));
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Devuelve el numero y el nombre separados por un guion,
     * o solo el nombre si está vacío o es "Seleccionar..."
     */
    @Override
    public String toString() {
        String spinner;
        // An empty name or the "Seleccionar..." placeholder is shown without a code, so that
        // spinner placeholders do not display -1.
        if (!this.getNombre().equals("") && !this.getNombre().equals("Seleccionar..."))
            spinner = String.valueOf(this.getProvincia_() + " - " + nombre);
        else
            spinner = nombre;
        return spinner;
    }


    public int getProvincia_() {
        return provincia_;
    }

    public void setProvincia_(int provincia_) {
        this.provincia_ = provincia_;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}

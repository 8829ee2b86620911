/*
 * Holds a product subfamily with its code, name and parent family. It fills these from a
 * TJSONObject, resolving the family through DSFamilia, and builds spinner text governed by a user
 * preference. isDinamica looks through the attached property list for a property with dynamic
 * values.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSFamilia;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TSubfamilia {

    String subfamilia_ = "";
    TFamilia Familia = new TFamilia();
    String nombre = "";
    /**
     * Read by isDinamica.
     */
    ArrayList<TPropiedad> Propiedades_deprecated = new ArrayList<TPropiedad>();
    boolean dinamica;

    public void subfamiliaFromJSONObject(TJSONObject subfamilia) throws Exception {
        try{
            if (subfamilia.get("subfamilia_")!=null) {
                setSubfamilia_(subfamilia.getString("subfamilia_").trim());
            }
            if (subfamilia.get("nombre")!=null) {
                setNombre(subfamilia.getString("nombre").trim());
            }

            // The family code is looked up through DSFamilia, and the returned object replaces the
            // default TFamilia, so this load needs the database. Code and name are set first and
            // stay updated if the lookup throws.
            if (subfamilia.get("familia_")!=null) {
                DSFamilia dsFamilia = new DSFamilia();
                setFamilia(dsFamilia.loadFamilia(subfamilia.getString("familia_").trim()));
            }

        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * The family is written only as its code, which subfamiliaFromJSONObject resolves back through
     * DSFamilia.
     */
    public TJSONObject subfamiliaToJSONObject() throws Exception{
        TJSONObject JSONSubfamilia = new TJSONObject();
        try {
            JSONSubfamilia.addPairs("subfamilia_",getSubfamilia_());
            JSONSubfamilia.addPairs("familia_",Familia.getFamilia_());
            JSONSubfamilia.addPairs("nombre",getNombre());

            return JSONSubfamilia;

        } catch (Exception e){
            throw new Exception(e.getMessage());
        }
    }

    /**
     * The text is code-name, e.g. "A1-Tornillos", or just the name when the code is empty. When
     * the key_ordernar_fam_por_descripcion preference is true, only the name is shown; the
     * preference is read on every call.
     */
    @Override
    public String toString() {
        String spinner;

        if (subfamilia_.isEmpty()) spinner = nombre;
        else spinner = subfamilia_ + "-" + nombre;

        if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_ordernar_fam_por_descripcion),false)) spinner = nombre;


        return spinner;
    }

    public String getSubfamilia_() {
        return subfamilia_;
    }

    public void setSubfamilia_(String subfamilia_) {
        this.subfamilia_ = subfamilia_;
    }

    public TFamilia getFamilia() {
        return Familia;
    }

    public void setFamilia(TFamilia familia) {
        Familia = familia;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public ArrayList<TPropiedad> getPropiedades_deprecated() {
        return Propiedades_deprecated;
    }

    public void setPropiedades_deprecated(ArrayList<TPropiedad> propiedades_deprecated) {
        Propiedades_deprecated = propiedades_deprecated;
    }

    /**
     * Stops at the first property whose isValoresdinamicos is true, and an empty list gives false.
     * The result lives in a local variable that shadows the field, so the field itself is not set.
     */
    public boolean isDinamica(){
        boolean dinamica=false;

        Iterator<TPropiedad> listaPropiedades = getPropiedades_deprecated().iterator();
        while (listaPropiedades.hasNext() && !dinamica){
            TPropiedad Propiedad = listaPropiedades.next();
            if (Propiedad.isValoresdinamicos()) dinamica=true;
        }

        return dinamica;
    }
}

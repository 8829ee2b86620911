/*
 * Holds the key of one document line (type, series, number, line) and the key of the line it
 * refers to, plus a marker string for each side. An instance is filled in one of three ways: from
 * two TLineaDocumento objects, from a TJSONObject whose numbers arrive as strings, or as the
 * mirror image of another reference through referenciaSalidaInversa. Every field starts at 0 or an
 * empty string, so a side that is never filled reads as zeros.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

public class TReferenciaSalida {
    /**
     * The fields without a suffix describe the originating line, and the matching _ref fields
     * describe the line it points to.
     */
    int tipo = 0;
    int serie = 0;
    int numero = 0;
    int num_lin = 0;
    int tipo_ref = 0;
    int serie_ref = 0;
    int numero_ref = 0;
    int num_lin_ref = 0;
    String es = "";
    String es_ref = "";

    public TReferenciaSalida(){
    }

    /**
     * Copies the key of LineaOrig into the plain fields and the key of LineaRef into the _ref
     * fields, then sets both markers to "S". Any exception, such as a null line or a null series,
     * is swallowed. The fields set before the failure keep their new values and the rest stay at
     * their defaults.
     */
    public TReferenciaSalida(TLineaDocumento LineaOrig, TLineaDocumento LineaRef){
        try {
            setTipo(LineaOrig.getTipo_());
            setSerie(LineaOrig.getSerie().getSerie_());
            setNumero(LineaOrig.getDocumento_());
            setNum_lin(LineaOrig.getNum_linea_());
            setTipo_ref(LineaRef.getTipo_());
            setSerie_ref(LineaRef.getSerie().getSerie_());
            setNumero_ref(LineaRef.getDocumento_());
            setNum_lin_ref(LineaRef.getNum_linea_());
            setEs("S");
            setEs_ref("S");
        } catch (Exception e) {
        }
    }

    /**
     * Each key is optional, and a missing key leaves its field unchanged. Numbers are parsed as
     * double and then truncated, so "12.0" gives 12 and "3.9" gives 3. The origin type is read
     * from "tipo_", while the other keys have no trailing underscore. A parse failure is rethrown
     * as a plain Exception carrying only the message, and fields assigned before it keep their new
     * values.
     */
    public void referenciaSalidaJSONObject(TJSONObject referenciaSalida) throws Exception{
        try {
            if (referenciaSalida.get("tipo_") != null) setTipo((int) Double.parseDouble(referenciaSalida.getString("tipo_")));
            if (referenciaSalida.get("serie") != null) setSerie((int) Double.parseDouble(referenciaSalida.getString("serie")));
            if (referenciaSalida.get("numero") != null) setNumero((int) Double.parseDouble(referenciaSalida.getString("numero")));
            if (referenciaSalida.get("num_lin") != null) setNum_lin((int) Double.parseDouble(referenciaSalida.getString("num_lin")));
            if (referenciaSalida.get("tipo_ref") != null) setTipo_ref((int) Double.parseDouble(referenciaSalida.getString("tipo_ref")));
            if (referenciaSalida.get("serie_ref") != null) setSerie_ref((int) Double.parseDouble(referenciaSalida.getString("serie_ref")));
            if (referenciaSalida.get("numero_ref") != null) setNumero_ref((int) Double.parseDouble(referenciaSalida.getString("numero_ref")));
            if (referenciaSalida.get("num_lin_ref") != null) setNum_lin_ref((int) Double.parseDouble(referenciaSalida.getString("num_lin_ref")));
            if (referenciaSalida.get("es") != null) setEs(referenciaSalida.getString("es"));
            if (referenciaSalida.get("es_ref") != null) setEs_ref(referenciaSalida.getString("es_ref"));
        } catch (Exception e){
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Fills this object as the mirror of the argument: the argument's _ref values become this
     * object's plain values and the reverse, markers included. For example, tipo=1 with tipo_ref=2
     * yields tipo=2 with tipo_ref=1.
     */
    public void referenciaSalidaInversa(TReferenciaSalida referenciaSalida) throws Exception{
        try {
            setTipo(referenciaSalida.getTipo_ref());
            setSerie(referenciaSalida.getSerie_ref());
            setNumero(referenciaSalida.getNumero_ref());
            setNum_lin(referenciaSalida.getNum_lin_ref());
            setTipo_ref(referenciaSalida.getTipo());
            setSerie_ref(referenciaSalida.getSerie());
            setNumero_ref(referenciaSalida.getNumero());
            setNum_lin_ref(referenciaSalida.getNum_lin());
            setEs(referenciaSalida.getEs_ref());
            setEs_ref(referenciaSalida.getEs());
        } catch (Exception e){
            throw new Exception(e.getMessage());
        }
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getSerie() {
        return serie;
    }

    public void setSerie(int serie) {
        this.serie = serie;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public int getNum_lin() {
        return num_lin;
    }

    public void setNum_lin(int num_lin) {
        this.num_lin = num_lin;
    }

    public int getTipo_ref() {
        return tipo_ref;
    }

    public void setTipo_ref(int tipo_ref) {
        this.tipo_ref = tipo_ref;
    }

    public int getSerie_ref() {
        return serie_ref;
    }

    public void setSerie_ref(int serie_ref) {
        this.serie_ref = serie_ref;
    }

    public int getNumero_ref() {
        return numero_ref;
    }

    public void setNumero_ref(int numero_ref) {
        this.numero_ref = numero_ref;
    }

    public int getNum_lin_ref() {
        return num_lin_ref;
    }

    public void setNum_lin_ref(int num_lin_ref) {
        this.num_lin_ref = num_lin_ref;
    }

    public String getEs() {
        return es;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public String getEs_ref() {
        return es_ref;
    }

    public void setEs_ref(String es_ref) {
        this.es_ref = es_ref;
    }
}

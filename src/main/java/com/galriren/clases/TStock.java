/*
 * Holds the stock quantity of an article in a warehouse and breakdown, with a registration date
 * and a location. It converts to and from TJSONObject, formatting and parsing the date with the
 * shared formats on ERPMobile, so both directions depend on those formats.
 */
package com.galriren.clases;

import com.lanronia.javaandroid.TJSONObject;

import java.util.Date;

public class TStock {
    String almacen_ = "";
    int desglose_ = 0;
    String articulo_ = "";
    double stock = 0;
    /**
     * Defaults to the moment the object is created when the JSON carries no fecha_alta.
     */
    Date fecha_alta = new Date();
    String sUbicacion = "";

    /**
     * Missing keys keep their defaults. desglose_ is parsed as a double and truncated, so "2.0"
     * gives 2. Failures are rethrown carrying only their message.
     */
    public void stockFromJSONObject(TJSONObject stock) throws Exception {
        try{
            if (stock.get("almacen_")!=null) {
                setAlmacen_(stock.getString("almacen_"));
            }

            if (stock.get("desglose_")!=null) {
                setDesglose_(Double.valueOf(stock.getString("desglose_")).intValue());
            }
            if (stock.get("articulo_")!=null) {
                setArticulo_(stock.getString("articulo_"));
            }
            if (stock.get("stock")!=null) {
                setStock(Double.valueOf(stock.getString("stock")));
            }
            if (stock.get("fecha_alta")!=null) {
                // The string "0:00:00" is treated as no date and mapped to the fixed date
                // 01/01/1899, parsed with dateFormat. Any other string goes through
                // datetimeFormat, and a mismatch throws, which the catch below rethrows.
                if (!stock.getString("fecha_alta").equals("0:00:00")){
                    setFecha_alta(ERPMobile.datetimeFormat.parse(stock.getString("fecha_alta")));
                } else {
                    setFecha_alta(ERPMobile.dateFormat.parse("01/01/1899"));
                }
            }

            // The JSON key is "ubicacion", while the field is sUbicacion.
            if (stock.get("ubicacion")!=null) {
                setUbicacion(stock.getString("ubicacion"));
            }


        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Writes every field, with the date formatted by datetimeFormat. A date loaded from the
     * "0:00:00" sentinel is therefore written back as a full 1899 datetime, not as "0:00:00".
     */
    public TJSONObject stockToJSONObject() throws Exception{
        TJSONObject JSONStock = new TJSONObject();

        try {
            JSONStock.addPairs("almacen_",getAlmacen_());
            JSONStock.addPairs("desglose_",getDesglose_());
            JSONStock.addPairs("articulo_",getArticulo_());
            JSONStock.addPairs("stock",getStock());
            JSONStock.addPairs("fecha_alta",ERPMobile.datetimeFormat.format(getFecha_alta()));
            JSONStock.addPairs("ubicacion",getUbicacion());

            return JSONStock;
        } catch (Exception e){
            throw new Exception(e.getMessage());
        }
    }

    public String getAlmacen_() {
        return almacen_;
    }

    public void setAlmacen_(String almacen_) {
        this.almacen_ = almacen_;
    }

    public int getDesglose_() {
        return desglose_;
    }

    public void setDesglose_(int desglose_) {
        this.desglose_ = desglose_;
    }

    public String getArticulo_() {
        return articulo_;
    }

    public void setArticulo_(String articulo_) {
        this.articulo_ = articulo_;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public Date getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(Date fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getUbicacion() {
        return sUbicacion;
    }

    public void setUbicacion(String sUbicacion) {
        this.sUbicacion = sUbicacion;
    }
}

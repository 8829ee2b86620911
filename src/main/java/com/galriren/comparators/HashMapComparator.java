/*
 * Orders rows held as string-to-string maps so that lists of documents, document lines, clients
 * and articles can be sorted. The first constructor argument picks the kind of row. Document and
 * line rows are ordered by a text key given to the first constructor, and client and article rows
 * by a numeric selector given to the second. compare parses the chosen value as a date, a number
 * or text, and flips the sign when descending. An unmatched kind or field leaves the result at 0,
 * so those rows compare equal.
 */
package com.galriren.comparators;

import com.galriren.clases.ERPMobile;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class HashMapComparator implements Comparator<HashMap<String,String>> {
    private String sTipoDato;
    private String sOrderCampo;
    private int    iOrderCampo;

    /**
     * True keeps the natural order; false negates the result of compare.
     */
    private boolean orderAscendente;

    /**
     * Use this form for KEY_DOCUMENTO and KEY_LINEADOCUMENTO, which switch on the text field;
     * iOrderCampo is set to -1, so it matches none of the numeric cases.
     */
    public HashMapComparator(String sDatosOrdenar, String orderCampo, boolean orderAscendente){
        this.sTipoDato = sDatosOrdenar;
        this.sOrderCampo = orderCampo;
        this.iOrderCampo = -1;
        this.orderAscendente = orderAscendente;
    }

    /**
     * Use this form for KEY_CLIENTE and KEY_ARTICULO, which test the number against 1, 2 or 3; the
     * text field is set to empty, so it matches no case.
     */
    public HashMapComparator(String sDatosOrdenar, int orderCampo, boolean orderAscendente){
        this.sTipoDato = sDatosOrdenar;
        this.sOrderCampo = "";
        this.iOrderCampo = orderCampo;
        this.orderAscendente = orderAscendente;
    }

    @Override
    public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {
        int result = 0;
        if (sTipoDato.equals("KEY_DOCUMENTO")){

            switch (sOrderCampo){
                case "KEY_DOCUMENTO":
                    result = compareDocumento(item1, item2);
                    break;

                case "KEY_FECHA":
                    try {
                        // The pattern of ERPMobile.dateFormat decides how fecha must be written; a
                        // parse failure or a missing date is caught below and leaves result at 0.
                        Date dt1 = ERPMobile.dateFormat.parse(item1.get("fecha"));
                        Date dt2 = ERPMobile.dateFormat.parse(item2.get("fecha"));

                        result = dt1.compareTo(dt2);
                    } catch (Exception e){
                        // Si alguna fecha no se puede interpretar, se consideran iguales
                    }
                    break;
                case "KEY_CLIENTE":
                    result = item1.get("nombreamostrar")
                            .compareToIgnoreCase(item2.get("nombreamostrar"));
                    break;
                case "KEY_BASE":
                    // Numeric fields are parsed with Double.valueOf, so a missing or non-numeric
                    // value throws out of compare instead of leaving the pair equal.
                    result = Double.compare(Double.valueOf(item1.get("base")),
                            Double.valueOf(item2.get("base")));
                    break;
                case "KEY_IVA" :
                    result = Double.compare(Double.valueOf(item1.get("iva")),
                            Double.valueOf(item2.get("iva")));
                    break;
                case "KEY_TOTAL":
                    result = Double.compare(Double.valueOf(item1.get("total")),
                            Double.valueOf(item2.get("total")));
                    break;
                case "KEY_DTO":
                    result = Double.compare(Double.valueOf(item1.get("dto")),
                            Double.valueOf(item2.get("dto")));
                    break;
            }

        } else if (sTipoDato.equals("KEY_LINEADOCUMENTO")){

            switch (sOrderCampo){

                case "KEY_ARTICULO" :
                    result = item1.get("articulo_")
                            .compareToIgnoreCase(item2.get("articulo_"));
                    break;

                case "KEY_CANTIDAD":
                    result = Double.compare(Double.valueOf(item1.get("cantidad")),
                            Double.valueOf(item2.get("cantidad")));
                    break;

                case "KEY_BASE_LINEA":
                    result = Double.compare(Double.valueOf(item1.get("base")),
                            Double.valueOf(item2.get("base")));
                    break;

                case "KEY_TOTAL_LINEA":
                    result = Double.compare(Double.valueOf(item1.get("total")),
                            Double.valueOf(item2.get("total")));
                    break;
            }

        } else if (sTipoDato.equals("KEY_CLIENTE")){
            // 1 orders by cliente_ as an integer, 2 by display name ignoring case, and 3 by route
            // and route order.
            if (iOrderCampo == 1){
                result = Integer.compare(Integer.valueOf(item1.get("cliente_")),
                        Integer.valueOf(item2.get("cliente_")));
            } else if (iOrderCampo == 2){
                result = item1.get("nombre_a_mostrar")
                        .compareToIgnoreCase(item2.get("nombre_a_mostrar"));
            } else if (iOrderCampo == 3){
                // Route and order are joined as text, so order values compare character by
                // character: with route A, order 10 gives A-10 and order 9 gives A-9, and A-10
                // sorts first because '1' comes before '9'.
                result = (item1.get("ruta_").trim().toUpperCase() + "-" + item1.get("ordenRuta").trim())
                        .compareToIgnoreCase(item2.get("ruta_").trim().toUpperCase() + "-" + item2.get("ordenRuta").trim());
            }


        } else if (sTipoDato.equals("KEY_ARTICULO")){
            if (iOrderCampo == 1){
                result = item1.get("articulo_")
                        .compareToIgnoreCase(item2.get("articulo_"));
            } else if (iOrderCampo == 2){
                result = item1.get("nombre")
                        .compareToIgnoreCase(item2.get("nombre"));
            }



        }

        // Descending order comes from negating the ascending result rather than from swapping the
        // arguments.
        return (this.orderAscendente?result:-result);
    }

    /**
     * Compares the two built keys as plain strings, so the series decides first, then the type
     * letter, then the number.
     */
    private int compareDocumento(HashMap<String, String> item1, HashMap<String, String> item2){
        String sDocA = formatDocumentKey(item1);
        String sDocB = formatDocumentKey(item2);
        return sDocA.compareTo(sDocB);
    }

    private String formatDocumentKey(HashMap<String, String> item){
        // Zero padding makes string order match numeric order for non-negative values: serie 1,
        // tipo 9 and documento 42 give 0001P0000042, which sorts before any key of serie 2.
        String sSerieDoc = String.format("%04d", Integer.valueOf( item.get("serie_")));
        String sNumeroDoc = String.format("%07d", Integer.valueOf(item.get("documento_")));
        String sTipoDoc = getDocumentType(item);
        return sSerieDoc + sTipoDoc + sNumeroDoc;

    }

    // Letra que identifica el tipo de documento dentro de la clave de ordenación
    private String getDocumentType(HashMap<String, String> item){
        String sTipoDoc = "";
        // tipo_ must parse as an integer; Boolean.valueOf gives true only for the text true in any
        // case, so a missing facturado counts as false.
        int iTipoDoc = Integer.valueOf(item.get("tipo_"));
        boolean bfacturadoDoc = Boolean.valueOf(item.get("facturado"));

        // Codes 79 or 8 map to R, 80 or 9 to P, 81 to A, and 82 or 11 to F, while 10 splits on
        // facturado. Any other code leaves the letter empty, so that key is one character shorter.
        if (iTipoDoc == 79
                || iTipoDoc == 8){
            sTipoDoc = "R";
        } else if (iTipoDoc == 80
                || iTipoDoc == 9){
            sTipoDoc = "P";
        } else if (iTipoDoc == 81
                || (iTipoDoc == 10 && bfacturadoDoc== false)){
            sTipoDoc = "A";
        } else if (iTipoDoc == 82
                || (iTipoDoc == 10 && bfacturadoDoc==true)
                || iTipoDoc == 11){
            sTipoDoc = "F";
        }

        return sTipoDoc;
    }

}

package com.galriren.impresion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * Static generator: every layout value lives in static fields, so they must all be set before
 * imprimirDatosLineas runs, and all calls share one configuration.
 */
public class GeneradorPDF {
    /**
     * Folder holding the page template and the PAGADO / PENDIENTE stamp images.
     */
    private static String templateFolder = null;
    /**
     * Folder for the three working files: destFiletmp is the one-page template, destFiletmp1 holds
     * the template repeated per page, and destFiletmp2 is the stamped result.
     */
    private static String destFolder = null;
    private static String destFiletmp;
    private static String destFiletmp1;
    private static String destFiletmp2;
    /**
     * Font used for every text run and form field below; getWidthPoint on it also drives the line
     * wrapping, so it must be loaded before printing.
     */
    private static BaseFont bf = null;
    /**
     * CONFIGURACION DE POSICCIONES
     **/
    private static float[] XYTcodigo = { -1000, -1000 };
    /**
     * Each XYT array is {x, y} in PDF points for a column of the first detail row; four-element
     * arrays are {llx, lly, urx, ury} of a text field box. -1000 is the unset value and lies off
     * the page.
     */
    private static float[] XYTalias = { -1000, -1000 };
    private static float[] XYTconcepto = { -1000, -1000, -1000, -1000 };
    private static float[] XYTcantidad = { -1000, -1000 };
    private static float[] XYTcantidad_si_no_caja = { -1000, -1000 };
    private static float[] XYTcantidad_caja_total = { -1000, -1000 };
    private static float[] XYTcantidad_caja_uds_resto = { -1000, -1000 };
    private static float[] XYTcantidad_caja_uds_total = { -1000, -1000 };
    private static float[] XYTcantidad_caja_factor_venta = { -1000, -1000 };
    private static float[] XYTprecio = { -1000, -1000 };
    private static float[] XYTdescuento = { -1000, -1000 };
    private static float[] XYTtotal = { -1000, -1000 };
    private static float[] XYTtotaliva = { -1000, -1000 };
    private static float[] XYTobservaciones = { -1000, -1000, -1000, -1000 };
    private static float[] XYTtexto_ampliado = { -1000, -1000, -1000, -1000 };
    private static float[] XYTtrabajodescripcion = { -1000, -1000 };
    private static float[] XYTtipolineaorden = { -1000, -1000 };
    /**
     * Alignment constants passed to showTextAligned / TextField.setAlignment for the matching
     * column.
     */
    private static int align_codigo= 0;
    private static int align_alias = 0;
    private static int align_concepto = 0;
    private static int align_cantidad = 0;
    private static int align_cantidad_si_no_caja = 0;
    private static int align_cantidad_caja_total = 0;
    private static int align_cantidad_caja_uds_resto = 0;
    private static int align_cantidad_caja_uds_total = 0;
    private static int align_cantidad_caja_factor_venta = 0;
    private static int align_precio = 0;
    private static int align_descuento = 0;
    private static int align_total = 0;
    private static int align_total_iva = 0;
    private static int align_observaciones = 0;
    private static int align_texto_ampliado = 0;
    private static int align_trabajo_descripcion = 0;
    private static int align_tipo_linea_orden = 0;


    /**
     * Vertical step per printed text line; each row's y is the column base y minus multiples of
     * this and the two steps below.
     */
    private static float separadorLineas = 0;
    private static float separadorTipoLineaOrden = 0;
    private static float separadorTrabajos = 0;
    private static Font f;
    private static float tamanoTextoLineas = 0;
    /**
     * Once the running line count plus job headers reaches this value, output moves to the next
     * page.
     */
    private static int lineasPorPagina = 0;
    private static float tamanoTextoTrabajos = 0;
    private static float tamanoTextoTipoLineaOrden = 0;

    private static String sImgPagado = null;
    private static String sImgPendiente = null;
    /**
     * {x, y, ...} position of the PAGADO / PENDIENTE stamp; only the first two values are read.
     */
    private static float[] XYpagado = { -1000, -1000, -1000, -1000 };

    /**
     * CONFIGURACION DE POSICCIONES COPIA
     **/
    private static float[] XYTcodigo_copia = { -1000, -1000 };
    /**
     * Same meaning as the fields above, for the copy printed on the same page.
     */
    private static float[] XYTalias_copia = { -1000, -1000 };
    private static float[] XYTconcepto_copia = { -1000, -1000, -1000, -1000 };
    private static float[] XYTcantidad_copia = { -1000, -1000 };
    private static float[] XYTcantidad_si_no_caja_copia = { -1000, -1000 };
    private static float[] XYTcantidad_caja_total_copia = { -1000, -1000 };
    private static float[] XYTcantidad_caja_uds_resto_copia = { -1000, -1000 };
    private static float[] XYTcantidad_caja_uds_total_copia = { -1000, -1000 };
    private static float[] XYTcantidad_caja_factor_venta_copia = { -1000, -1000 };
    private static float[] XYTprecio_copia = { -1000, -1000 };
    private static float[] XYTdescuento_copia = { -1000, -1000 };
    private static float[] XYTtotal_copia = { -1000, -1000 };
    private static float[] XYTtotaliva_copia = { -1000, -1000 };
    /**
     * The copy's observation and extended-text blocks are only drawn when element 0 has been moved
     * off -1000.
     */
    private static float[] XYTobservaciones_copia = { -1000, -1000,-1000, -1000 };
    private static float[] XYTtexto_ampliado_copia = { -1000, -1000,-1000, -1000 };

    /**
     * Row step and text size for the copy's columns; the copy's observation and extended-text
     * fields use separadorLineas and tamanoTextoLineas instead.
     */
    private static float separadorLineas_copia = 0;
    private static float tamanoTextoLineas_copia = 0;

    /**
     * When false, no PAGADO / PENDIENTE stamp is placed on any page.
     */
    private static boolean bMostrarPagadoPendiente=true;
    /**
     * Builds the detail pages: copies the template once per page, then stamps each document line,
     * and its copy, onto the current page, moving to the next page when lineasPorPagina is
     * reached. Errors in a single cell are swallowed so the rest of the line still prints.
     */
    private static void imprimirDatosLineas(TObjetoImpresion tObjetoImpresion) {
        String TAG = "ERPMobile";

        PdfReader reader;
        PdfCopyFields copyFields;
        PdfStamper stamper = null;

        FileOutputStream fos =null;

        PdfContentByte cb;
        FileOutputStream sal;
        File image;
        Image imagen = null;

        int numpag = 0;
        int npag=0;
        double dDatoAux=0 ;

        String tmpTexto= "";

        final String separador =" ";
        final DecimalFormat df2 = ERPMobile.doble2dec;
        final DecimalFormat df = ERPMobile.decimalformat;
        int lineas_concepto = 0;
        int lineas_observaciones = 0;
        int lineas_texto_ampliado = 0;
        int iLinea=0;
        int numero_lineas_documento=0;

        int numero_trabajos=0;

        int lineas_tipo_linea_orden=0;
        int posicionr=0;

        try {
            // The page count depends only on the number of lines; if it fails, a toast is shown
            // and no file is written.
            numpag =calcularNumeroPaginas(tObjetoImpresion.getNumLineas());
        } catch (Exception e) {
            String err = e.getMessage();
            ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + err);
            return;
        }

        try {
            // Step 1: the one-page template is appended numpag times into destFiletmp1, so every
            // page that will be needed already exists before stamping. An exception here is only
            // printed, and step 2 then fails on the missing or partial file.
            String inp = destFolder + File.separator + destFiletmp;
            reader = new PdfReader(inp);
            String out = destFolder + File.separator + destFiletmp1;
            fos = new FileOutputStream(out);

            copyFields = new PdfCopyFields(fos);

            for (int k = 0; k < numpag; k++) {
                copyFields.addDocument(reader);
            }

            copyFields.close();
            reader.close();
        } catch (Exception e) {
            System.out.println(e);
        }

        //AÑADIR PAGADO O PENDIENTE
        try {
            // Step 2 reads the multi-page file and writes the stamped result to destFiletmp2.
            String inp = destFolder + File.separator + destFiletmp1;
            reader = new PdfReader(inp);

            String out = destFolder + File.separator + destFiletmp2;
            sal = new FileOutputStream(out);

            stamper = new PdfStamper(reader, sal);
            // Pages are 1-based in PdfStamper; npag tracks the page lines are written to.
            npag = 1;
            // Under-content is drawn beneath the template's own content, so the stamp image does
            // not hide the printed template.
            cb = stamper.getUnderContent(npag);
            if (bMostrarPagadoPendiente) {
                // The first page is stamped when the rounded total is nonzero and equals the
                // advance (PAGADO), or when the total exceeds the advance (PENDIENTE). Example:
                // total 100.00, advance 100.00 gives PAGADO; total 100.00, advance 40.00 gives
                // PENDIENTE; total 0 and advance 0 give no stamp here.
                if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) != 0 && (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) ||
                        ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                    if(ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                        try {
                            String param = templateFolder + File.separator + sImgPagado;
                            image = new File(param);
                            if (image.exists()) {
                                if (image.isFile()) {
                                    try {
                                        // JPEG files are read by iText directly; any other format
                                        // is decoded by Android and re-encoded as PNG so iText
                                        // receives a format it can read.
                                        if (sImgPagado.toLowerCase().endsWith("jpg") || sImgPagado.toLowerCase().endsWith("jpeg")) {
                                            imagen = Image.getInstance(templateFolder + File.separator + sImgPagado);
                                        } else {
                                            Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            imagen = Image.getInstance(stream.toByteArray());
                                        }
                                    }
                                    catch (UnsatisfiedLinkError er){
                                    }
                                    imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                    cb.addImage(imagen);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error Añadiendo imagen de PAGADO", e);
                        }
                    }else {
                        if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                            try {
                                String param = templateFolder + File.separator + sImgPendiente;
                                image = new File(param);
                                if (image.exists()) {
                                    if (image.isFile()) {
                                        try {
                                            if (sImgPendiente.toLowerCase().endsWith("jpg") || sImgPendiente.toLowerCase().endsWith("jpeg")) {
                                                imagen = Image.getInstance(templateFolder + File.separator + sImgPendiente);
                                            } else {
                                                Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                imagen = Image.getInstance(stream.toByteArray());
                                            }
                                        }
                                        catch (UnsatisfiedLinkError er){
                                        }
                                        imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                        cb.addImage(imagen);
                                    }
                                }
                            }catch (Exception e) {
                                Log.e(TAG, "Error Añadiendo imagen de PENDIENTE", e);
                            }
                        }
                    }
                }
            }

            // One pass per document line; setLineaAImprimir selects the line that all the
            // getLin... getters then return.
            for (iLinea=0 ; iLinea < tObjetoImpresion.getNumLineas()  ; iLinea++){
                tObjetoImpresion.setLineaAImprimir(iLinea);


                // A line always takes at least one row for its concept; observations and extended
                // text add rows only when present.
                lineas_concepto  = 1;
                lineas_observaciones  = 0;
                lineas_texto_ampliado  = 0;

                // With a repair order, a new job prints its description above the line and
                // advances numero_trabajos, pushing all later rows down by separadorTrabajos.
                if(tObjetoImpresion.getOrdenReparacion()!=null) {
                    if (tObjetoImpresion.isNuevoTrabajo()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoTrabajos);
                            // Row y = base y - (separadorTrabajos * jobs + separadorTipoLineaOrden
                            // * type headers + separadorLineas * rows). Example: 20*1 + 15*2 +
                            // 10*3 = 80 points below the base y.
                            cb.showTextAligned(align_trabajo_descripcion, tObjetoImpresion.getTRJDescripcion(), XYTtrabajodescripcion[0], XYTtrabajodescripcion[1] - (separadorTrabajos * numero_trabajos + separadorTipoLineaOrden * lineas_tipo_linea_orden + separadorLineas * numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                        numero_trabajos++;
                    }
                } else {
                    // Without a repair order, no job offset is applied.
                    numero_trabajos = 0;
                }
                if(tObjetoImpresion.getOrdenReparacion()!=null) {
                    // A change of line type within a repair order prints its label and adds one
                    // separadorTipoLineaOrden step to every later row.
                    if (tObjetoImpresion.isNuevoTipoLinea()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoTipoLineaOrden);
                            cb.showTextAligned(align_tipo_linea_orden, TObjetoImpresion.getLabelTipo(tObjetoImpresion.getLinTipo_()), XYTtipolineaorden[0], XYTtipolineaorden[1] - (separadorTrabajos * numero_trabajos + separadorTipoLineaOrden * lineas_tipo_linea_orden + separadorLineas * numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                        lineas_tipo_linea_orden++;
                    }
                } else {
                    numero_trabajos = 0;
                }




                // Each cell is its own beginText/endText pair so a failure in one cell, caught
                // inside, still leaves the text block closed.
                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_codigo,tObjetoImpresion.getLinArticulo().getArticulo_(), XYTcodigo[0], XYTcodigo[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_alias, tObjetoImpresion.getLinArticulo().getAlias(), XYTalias[0], XYTalias[1]- (separadorTrabajos*numero_trabajos+separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                //PARTIR EL CONCEPTO EN LINEAS SEGUN EL ANCHO DE LA CASILLA
                tmpTexto = tObjetoImpresion.getLinConcepto();
                // Wrap rule: rows = floor(text width / box width) + 1, characters per row = length
                // * box width / text width. Example: box 200 pt, text 450 pt of 90 characters
                // gives 3 rows of about 40 characters.
                try {
                    float tamanotextocasilla = XYTconcepto[2]- XYTconcepto[0] ;
                    float tamanotexto = bf.getWidthPoint(tmpTexto, tamanoTextoLineas);
                    lineas_concepto  = ((int)(tamanotexto/tamanotextocasilla)+1);
                    tmpTexto =  tObjetoImpresion.getLinConcepto();
                    int k = 0;
                    int tamanocaracteres=(int)(tmpTexto.length() * (tamanotextocasilla/tamanotexto));
                    String textopedazo ="";
                    while (k < lineas_concepto ) {
                        textopedazo = tmpTexto;
                        // A piece is cut back to its last space so words are not split; if it has
                        // no space the hard cut stays. The remainder is given a leading space, so
                        // it never starts in the middle of a word.
                        if (textopedazo.length() > tamanocaracteres) {
                            textopedazo = tmpTexto.substring(0, tamanocaracteres);
                            if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                int index =  textopedazo.lastIndexOf(separador);
                                if(index != -1){
                                    textopedazo = textopedazo.substring(0, index);
                                }
                            }
                            tmpTexto  = tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                            if (!tmpTexto.startsWith(separador)) {
                                tmpTexto = separador+tmpTexto;
                            }
                        } else {
                            // Once the text fits, the rest is empty, so any extra counted rows get
                            // empty fields.
                            tmpTexto = "";
                        }
                        float llx = XYTconcepto[0] ;
                        // Each piece goes one separadorLineas lower than the previous one, with an
                        // extra 3 points drop.
                        float lly = XYTconcepto[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(numero_lineas_documento+k)+3);
                        float urx = XYTconcepto[2];
                        float ury = XYTconcepto[3]- (separadorTrabajos*numero_trabajos+separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(numero_lineas_documento+k)+3);
                        PdfWriter writer = stamper.getWriter();
                        Rectangle rect = new Rectangle(llx, lly, urx, ury);
                        // The name is "concepto" followed by the row number and then k as text,
                        // e.g. row 1, k 2 gives "concepto12".
                        String name = "concepto" + (numero_lineas_documento)+k;
                        TextField text = new TextField(writer, rect, name);
                        text.setText(textopedazo);
                        text.setFont(bf);
                        text.setFontSize(tamanoTextoLineas);
                        text.setAlignment(align_concepto);

                        PdfFormField field = text.getTextField();
                        // The concept is added as a form-field annotation on the current page, not
                        // as drawn text.
                        stamper.addAnnotation(field, npag);
                        k += 1;
                    }
                } catch (Exception e) {
                }

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_cantidad, df.format(tObjetoImpresion.getLinCantidad()), XYTcantidad[0], XYTcantidad[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                if(tObjetoImpresion.getLinArticulo()!=null){
                    // Units that are not sold by the box print their quantity in this column only.
                    if (!tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_si_no_caja, df.format(tObjetoImpresion.getLinCantidad()), XYTcantidad_si_no_caja[0], XYTcantidad_si_no_caja[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            // Whole boxes: the integer part of the quantity, e.g. 2.5 gives 2.
                            cb.showTextAligned(align_cantidad_caja_total, df.format(Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue()), XYTcantidad_caja_total[0], XYTcantidad_caja_total[1] - (separadorTrabajos * numero_trabajos + separadorTipoLineaOrden*lineas_tipo_linea_orden  + separadorLineas * numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            dDatoAux = tObjetoImpresion.getLinCantidad();
                            if((tObjetoImpresion.getLinArticulo())!=null) {
                                if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                                    if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                        // Loose units beyond whole boxes: quantity * factor -
                                        // whole boxes * factor. Example: 2.5 boxes of 12 gives 30
                                        // - 24 = 6. With factor 0 the plain quantity is printed.
                                        dDatoAux = ((tObjetoImpresion.getLinCantidad() * tObjetoImpresion.getLinArticulo().getFactorventa()) - (Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue() * tObjetoImpresion.getLinArticulo().getFactorventa()));
                                    }
                                }
                            }
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_caja_uds_resto, df.format(dDatoAux), XYTcantidad_caja_uds_resto[0], XYTcantidad_caja_uds_resto[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }

                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            dDatoAux = tObjetoImpresion.getLinCantidad();
                            if((tObjetoImpresion.getLinArticulo())!=null) {
                                if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                                    if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                        // Total units: quantity * factor, e.g. 2.5 * 12 = 30; with
                                        // factor 0 the plain quantity is printed.
                                        dDatoAux = tObjetoImpresion.getLinCantidad()*tObjetoImpresion.getLinArticulo().getFactorventa();
                                    }
                                }
                            }
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_caja_uds_total, df.format(dDatoAux), XYTcantidad_caja_uds_total[0], XYTcantidad_caja_uds_total[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_caja_factor_venta, df.format(tObjetoImpresion.getLinArticulo().getFactorventa()), XYTcantidad_caja_factor_venta[0], XYTcantidad_caja_factor_venta[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_precio, df.format(tObjetoImpresion.getLinPrecio()), XYTprecio[0], XYTprecio[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    // The discount is printed with the two-decimal format followed by a percent
                    // sign.
                    cb.showTextAligned(align_descuento, df2.format(tObjetoImpresion.getLinPor_dto()) + "%", XYTdescuento[0], XYTdescuento[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_total, df.format(tObjetoImpresion.getLinBase()), XYTtotal[0], XYTtotal[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_total_iva, df.format(tObjetoImpresion.getLinTotal()), XYTtotaliva[0], XYTtotaliva[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO
                try {
                    if (!tObjetoImpresion.getLinObservaciones().trim().isEmpty()) {
                        // Observation rows start after this line's concept rows, so they stack
                        // below the concept.
                        int lineaBase = numero_lineas_documento + lineas_concepto;
                        float tamanoCampo = XYTobservaciones[2] - XYTobservaciones[0];
                        // A box with no positive width is skipped; it would otherwise divide by
                        // zero in the wrap rule.
                        if (tamanoCampo > 0) {
                            float anchoTextoMM = bf.getWidthPoint(tObjetoImpresion.getLinObservaciones(), tamanoTextoLineas);
                            lineas_observaciones = ((int) (anchoTextoMM / tamanoCampo) + 1);

                            tmpTexto = tObjetoImpresion.getLinObservaciones();
                            int k = 0;
                            int tamanocaracteres = (int) (tmpTexto.length() * (tamanoCampo / anchoTextoMM));
                            String textopedazo = "";
                            while (k < lineas_observaciones ) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  = tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto = separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();
                                Rectangle rect = new Rectangle(XYTobservaciones[0], XYTobservaciones[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTobservaciones[2], XYTobservaciones[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "observaciones" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_observaciones);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO TEXTO AMPLIADO
                try {
                    if (!tObjetoImpresion.getLinTextoAmpliado().trim().isEmpty()) {
                        // Extended text stacks below both the concept and the observation rows.
                        int lineaBase = numero_lineas_documento + lineas_concepto +lineas_observaciones ;
                        float tamanoCampo = XYTtexto_ampliado[2] - XYTtexto_ampliado[0];
                        if (tamanoCampo > 0) {
                            float anchoTextoMM = bf.getWidthPoint(tObjetoImpresion.getLinTextoAmpliado(), tamanoTextoLineas);
                            lineas_texto_ampliado = ((int) (anchoTextoMM / tamanoCampo) + 1);

                            tmpTexto = tObjetoImpresion.getLinTextoAmpliado();
                            int k = 0;
                            int tamanocaracteres = (int) (tmpTexto.length() * (tamanoCampo / anchoTextoMM));
                            String textopedazo = "";
                            while (k < lineas_texto_ampliado ) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  = tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto = separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();
                                Rectangle rect = new Rectangle(XYTtexto_ampliado[0], XYTtexto_ampliado[1]- (separadorTrabajos*numero_trabajos+separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTtexto_ampliado[2], XYTtexto_ampliado[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "texto_ampliado" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_texto_ampliado);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                //AQUI EMPIEZA LAS LINEAS DE LA COPIA
                cb.beginText();
                // The copy repeats the line at the _copia positions on the same page, using the
                // same row counters as the original.
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_codigo, tObjetoImpresion.getLinArticulo().getArticulo_(), XYTcodigo_copia[0], XYTcodigo_copia[1]- ((separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento )), 0);
                } catch (Exception e) {
                }
                cb.endText();

                //AÑADIR NOMBRE ALIAS
                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_alias, tObjetoImpresion.getLinArticulo().getAlias(), XYTalias_copia[0], XYTalias_copia[1]- ((separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento)), 0);
                } catch (Exception e) {

                }
                cb.endText();

                //AÑADIR CONCEPTO CAMPO DE TEXTO
                try {
                    PdfWriter writer = stamper.getWriter();
                    // The copy's concept is one unwrapped field; its bottom edge is lowered by 3
                    // points and its top edge is not shifted by the line-type term.
                    Rectangle rect = new Rectangle(XYTconcepto_copia[0], XYTconcepto_copia[1]- ((separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento ))-3, XYTconcepto_copia[2], XYTconcepto_copia[3]- ((separadorTrabajos*numero_trabajos +separadorLineas_copia*numero_lineas_documento )));
                    String name = "concepto_copia" + (numero_lineas_documento);
                    TextField text = new TextField(writer, rect, name);
                    text.setText(tObjetoImpresion.getLinConcepto());
                    text.setFont(bf);
                    text.setFontSize(tamanoTextoLineas_copia);
                    text.setAlignment(align_concepto);

                    PdfFormField field = text.getTextField();
                    stamper.addAnnotation(field, npag);
                } catch (Exception e) {
                }

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    // Quantities in the copy use the two-decimal format.
                    cb.showTextAligned(align_cantidad, df2.format(tObjetoImpresion.getLinCantidad()), XYTcantidad_copia[0], XYTcantidad_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {

                }
                cb.endText();

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (!tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                            cb.showTextAligned(align_cantidad_si_no_caja, df2.format(tObjetoImpresion.getLinCantidad()), XYTcantidad_si_no_caja_copia[0], XYTcantidad_si_no_caja_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                        } catch (Exception e) {

                        }
                        cb.endText();
                    }
                }

                // In the copy the box columns are drawn for every article, boxed or not.
                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_cantidad_caja_total, df.format(Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue()), XYTcantidad_caja_total_copia[0], XYTcantidad_caja_total_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    dDatoAux = tObjetoImpresion.getLinCantidad();
                    if((tObjetoImpresion.getLinArticulo())!=null) {
                        if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                            if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                dDatoAux = ((tObjetoImpresion.getLinCantidad() * tObjetoImpresion.getLinArticulo().getFactorventa()) - (Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue() * tObjetoImpresion.getLinArticulo().getFactorventa()));
                            }
                        }
                    }
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_cantidad_caja_uds_resto, df.format(dDatoAux), XYTcantidad_caja_uds_resto_copia[0], XYTcantidad_caja_uds_resto_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    dDatoAux = tObjetoImpresion.getLinCantidad();
                    if((tObjetoImpresion.getLinArticulo())!=null) {
                        if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                            if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                dDatoAux = tObjetoImpresion.getLinCantidad()*tObjetoImpresion.getLinArticulo().getFactorventa();
                            }
                        }
                    }
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_cantidad_caja_uds_total, df.format(dDatoAux), XYTcantidad_caja_uds_total_copia[0], XYTcantidad_caja_uds_total_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_cantidad_caja_factor_venta, df.format(tObjetoImpresion.getLinArticulo().getFactorventa()), XYTcantidad_caja_factor_venta_copia[0], XYTcantidad_caja_factor_venta_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_precio, df.format(tObjetoImpresion.getLinPrecio()), XYTprecio_copia[0], XYTprecio_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_descuento, df2.format(tObjetoImpresion.getLinPor_dto()) + "%", XYTdescuento_copia[0], XYTdescuento_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_total, df.format(tObjetoImpresion.getLinBase()), XYTtotal_copia[0], XYTtotal_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_total_iva, df.format(tObjetoImpresion.getLinTotal()), XYTtotaliva_copia[0], XYTtotaliva_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();


                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO
                try {
                    // The copy's observations are only drawn once their position has been
                    // configured off -1000.
                    if (!tObjetoImpresion.getLinObservaciones().trim().isEmpty() && XYTobservaciones_copia[0]!= -1000) {
                        int lineaBase = numero_lineas_documento + lineas_concepto;
                        float tamanoCampo= XYTobservaciones_copia[2]-XYTobservaciones_copia[0];
                        if(tamanoCampo>0) {
                            float anchoTextoMM=bf.getWidthPoint(tObjetoImpresion.getLinObservaciones(),tamanoTextoLineas);
                            lineas_observaciones  = ((int)(anchoTextoMM/tamanoCampo)+1);

                            tmpTexto = tObjetoImpresion.getLinObservaciones();
                            int k = 0;
                            int tamanocaracteres=(int)(tmpTexto.length() * (tamanoCampo/anchoTextoMM));
                            String textopedazo ="";
                            while (k < lineas_observaciones) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  =tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto=separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();

                                Rectangle rect = new Rectangle(XYTobservaciones_copia[0], XYTobservaciones_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTobservaciones_copia[2], XYTobservaciones_copia[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "observaciones_copia" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_observaciones);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO TEXTO AMPLIADO
                try {
                    if (!tObjetoImpresion.getLinTextoAmpliado().trim().isEmpty() && XYTtexto_ampliado_copia[0]!= -1000) {
                        int lineaBase = numero_lineas_documento + lineas_concepto +lineas_observaciones ;
                        float tamanoCampo= XYTtexto_ampliado_copia[2]-XYTtexto_ampliado_copia[0];
                        if(tamanoCampo>0) {
                            float anchoTextoMM=bf.getWidthPoint(tObjetoImpresion.getLinTextoAmpliado(),tamanoTextoLineas);
                            lineas_texto_ampliado  = ((int)(anchoTextoMM/tamanoCampo)+1);

                            tmpTexto = tObjetoImpresion.getLinTextoAmpliado();
                            int k = 0;
                            int tamanocaracteres=(int)(tmpTexto.length() * (tamanoCampo/anchoTextoMM));
                            String textopedazo ="";
                            while (k < lineas_texto_ampliado) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  =tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto=separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();
                                Rectangle rect = new Rectangle(XYTtexto_ampliado_copia[0], XYTtexto_ampliado_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTtexto_ampliado_copia[2], XYTtexto_ampliado_copia[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "texto_ampliado_copia" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_texto_ampliado);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // The rows used by this line, for concept, observations and extended text, move
                // the next line down.
                numero_lineas_documento += (lineas_concepto + lineas_observaciones + lineas_texto_ampliado);
                // Fill level: rows used + job headers + 1. Example: 18 rows and 1 job with
                // lineasPorPagina 20 reaches 20 and moves on to the next page.
                posicionr = numero_lineas_documento+numero_trabajos+1;
                if (posicionr >= lineasPorPagina) {
                    npag += 1;
                    // The next page is already present from step 1 and gets the same stamp as the
                    // first page.
                    cb = stamper.getUnderContent(npag);
                    if (bMostrarPagadoPendiente) {
                        // On later pages the stamp check is total equal to or greater than the
                        // advance, with no nonzero test, so a 0 total with 0 advance stamps PAGADO
                        // here.
                        if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2) ||
                                ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                            if(ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                                try {
                                    String param = templateFolder + File.separator + sImgPagado;
                                    image = new File(param);
                                    if (image.exists()) {
                                        if (image.isFile()) {
                                            // Later pages always go through the Android decode and
                                            // PNG re-encode, whatever the file extension.
                                            Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            imagen = Image.getInstance(stream.toByteArray());
                                            imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                            cb.addImage(imagen);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error Añadiendo imagen de PAGADO", e);
                                }
                            }else{
                                if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                                    try {
                                        String param = templateFolder + File.separator + sImgPendiente;
                                        image = new File(param);
                                        if (image.exists()) {
                                            if (image.isFile()) {
                                                Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                imagen = Image.getInstance(stream.toByteArray());
                                                imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                                cb.addImage(imagen);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error Añadiendo imagen de PENDIENTE", e);
                                    }
                                }
                            }
                        }
                    }
                    // Row counting restarts on the new page, but job and line-type counts carry
                    // over and keep offsetting rows.
                    numero_lineas_documento=0;
                }
            }
            // Closing the stamper writes destFiletmp2; the output stream is closed after it.
            reader.close();
            stamper.close();
            sal.close();
        } catch (Exception e) {
            // Any failure in step 2 is only reported as a toast; the output file may be
            // incomplete.
            String err = e.getMessage();
            ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + err);
        }
    }
}

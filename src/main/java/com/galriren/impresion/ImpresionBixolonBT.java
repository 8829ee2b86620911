/*
 * Prints the data held in a shared TObjetoImpresion, set from a TDocumento, TOrdenReparacion,
 * TParteFabricacion or TMovimientoCartera, on a Bluetooth Bixolon printer. The layout comes from a
 * line-based tag template read from the formats folder. A caller creates the object, which builds
 * the printer with mHandler as its callback, then calls init to create the print data, then
 * conectar. The handler sets conectado when the printer reports a connection, and every print
 * method does nothing while it is false. Printing loads the template into plantilla, and
 * imprimirPlantilla walks it, building a text buffer and flushing it whenever style changes or at
 * a logo, signature, totals block or document end. Printer, template and print data sit in static
 * fields, so every instance shares them.
 */
package com.galriren.impresion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContacto;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TVendedor;
import com.galriren.erp.R;
import com.galriren.notifications.TNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImpresionBixolonBT {

    /**
     * Log tag for the informational and debug messages of the print path.
     */
    private static String Impresion = "Impresión Bixolon";
    /**
     * Print data shared by every instance and created only by init. Until init has run, the print
     * methods log a NullPointerException and the set methods throw it.
     */
    private static TObjetoImpresion tObjetoImpresion;
    /**
     * Printer driver shared by all instances. Each constructor call replaces it with a driver
     * bound to that instance's mHandler.
     */
    private static BixolonPrinter mBixolonPrinter;

    static final String R300 = "SPP-R3";
    static final String R400 = "SPP-R4";

    /**
     * Signature bitmap width used when an IMG_FIRMA tag has no WIDTH that parses as an integer.
     */
    private static int defaultWidth = 300;
    /**
     * Level argument passed to printBitmap for the signature image.
     */
    private static int defaultLevel = 25;
    /**
     * Alignment passed to every printDotMatrixText call. It is set from the DOCUMENTO tag and
     * stays 0 until a template sets it.
     */
    private static int defaultAlign = 0;
    /**
     * Device name from handler message 4, shown in every notification title.
     */
    private static String ConnectedDeviceName = "";

    /**
     * Request, result and work codes are counted down from Integer.MAX_VALUE, far above the small
     * what and arg1 codes that the handler switches on.
     */
    static final int REQUEST_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE;
    static final int RESULT_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE-1;

    static final int MESSAGE_START_WORK = Integer.MAX_VALUE-2;
    static final int MESSAGE_END_WORK = Integer.MAX_VALUE-3;

    /**
     * Document-wide attribute and size, read from the DOCUMENTO tag. Each LINEA and totals line
     * starts from these values.
     */
    private static int defaultAttr;
    private static int defaultSize;

    /**
     * The folder is set once in the constructor from ERPMobile.pathFormatos. Each print call sets
     * the file name just before leerPlantilla reads it.
     */
    private static String templateFile;
    private static String templateFolder;
    /**
     * Non-empty lines of the current template. Each leerPlantilla call replaces the list.
     */
    private static ArrayList<String> plantilla = new ArrayList<>();
    /**
     * Last handle obtained from TNotification.getInstance by sendNotification or
     * cancelNotification.
     */
    private TNotification Notificacion;
    /**
     * Changed only by mHandler on connection-state messages. The print paths and setNVImage test
     * it before touching the printer.
     */
    public boolean conectado = false;

    /**
     * mHandler is an instance field, so it is initialised before this body runs and the printer
     * receives a ready handler. A failure here is only logged, leaving mBixolonPrinter as it was.
     */
    public ImpresionBixolonBT() {
        try {
            BixolonPrinter.printLog(true);
            mBixolonPrinter = new BixolonPrinter(ERPMobile.context, mHandler, null);
            templateFolder = ERPMobile.pathFormatos.getPath();
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT", ex);
        }
    }

    /**
     * Must run before any print or set method, since they all dereference tObjetoImpresion.
     * Calling it again discards the document, payment, contact and signature data set earlier.
     */
    public void init() {
        try {
            tObjetoImpresion = new TObjetoImpresion();
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT", ex);
        }
    }

    /**
     * Runs the connection attempt on a new single-thread executor so the Bluetooth connect stays
     * off the calling thread. The failure Toast is posted through a main-looper Handler because a
     * Toast needs a thread with a Looper.
     */
    public void conectar() {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                threadConectar();
                // conectado is written only by mHandler, so this reads whatever connection state
                // the handler last stored.
                if (!conectado) {
                    // bMostrarMensajeBT gates a single message: whichever toast uses it also
                    // clears it, so later failures stay silent until some other code sets the flag
                    // again.
                    if (ERPMobile.bMostrarMensajeBT) {
                        ERPMobile.bMostrarMensajeBT = false;
                        mainHandler.post(() -> Toast.makeText(ERPMobile.context, "Error en la conexión con la impresora Bluetooth", Toast.LENGTH_SHORT).show());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error ImpresionBixolonBT::conectar", ex);
        }
    }

    /**
     * Reads the printer address from the shared preferences under key_impresora_bluetooth, or an
     * empty string when unset. It then connects, initialises and sets the single-byte font. A
     * failure is only logged, and nothing is returned; the connected state reaches this class only
     * through mHandler.
     */
    private void threadConectar() {
        try {
            if (ERPMobile.bMostrarMensajeBT) {
                ERPMobile.bMostrarMensajeBT = false;
                ERPMobile.mostrarToastDesdeThread("Conectando impresora Bixolon");
            }
            mBixolonPrinter.connect(ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_impresora_bluetooth), ""));
            mBixolonPrinter.initialize();
            mBixolonPrinter.setSingleByteFont(19);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::conectar", ex);
        }
    }

    /**
     * Builds the notification with the app name as both titles. An empty msg1 or msg2 leaves that
     * text unset, and the same resource is used for the small and large icon. A null message
     * throws, which is only logged.
     */
    private void sendNotification(String msg1, String msg2, int ico) {
        try {
            Notificacion = TNotification.getInstance(3);
            Notificacion.setContentTitulo(ERPMobile.context.getResources().getString(R.string.erp_mobile));
            Notificacion.setBigTitulo(ERPMobile.context.getResources().getString(R.string.erp_mobile));
            if (!msg1.isEmpty()) {
                Notificacion.setContentTexto(msg1);
                Notificacion.setBigTextoLinea1(msg1);
            }
            if (!msg2.isEmpty()) {
                Notificacion.setBigTextoLinea2(msg2);
            }
            Notificacion.setAutoCancel(true);
            Notificacion.setProgressIndeterminate(false);
            Notificacion.setSmallIcon(ico);
            Notificacion.setLargeIcon(ico);
            Notificacion.showNotification();
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::sendNotification", ex);
        }
    }

    /**
     * Uses the same getInstance argument as sendNotification, so it removes the notification that
     * sendNotification posts.
     */
    public void cancelNotification() {
        try {
            Notificacion = TNotification.getInstance(3);
            Notificacion.cancelNotification();
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::cancelNotification", ex);
        }
    }

    /**
     * Disconnects the shared printer, and with bSalir also removes the printer notification.
     * conectado is not changed here; it changes only when mHandler receives the state message.
     */
    public void desconectar(boolean bSalir) {
        try {
            mBixolonPrinter.disconnect();
            if (bSalir) {
                cancelNotification();
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::desconectar", ex);
        }
    }

    /**
     * Static, so it returns the last name reported to any instance.
     */
    public static String getNombreImpresora() {
        return ConnectedDeviceName;
    }

    public static void setNombreImpresora(String nombre) {
        ConnectedDeviceName = nombre;
    }

    /**
     * Stores an image file from the template folder in the printer under key id; a later LOGO tag
     * with that id prints it through printNvImage. It acts only when conectado is true and the
     * file exists. Otherwise it shows a long toast and logs, so it must run on a thread with a
     * Looper.
     */
    public void setNVImage(String file, int id) {
        if (conectado) {
            File fLogo = new File(templateFolder, file);
            if (fLogo.exists() && fLogo.isFile()) {
                mBixolonPrinter.defineNvImage(fLogo.getPath(), 0, 50, id);
            } else {
                Toast.makeText(ERPMobile.context, "El fichero no existe.", Toast.LENGTH_LONG).show();
                Log.e("ERPMobile", "Error en ImpresionBixolonBT::setNVImage.  El fichero no existe.");
            }

        }  else {
            Toast.makeText(ERPMobile.context, "La impresora no está conectada.", Toast.LENGTH_LONG).show();
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::setNVImage.  La impresora no está conectada.");
        }
    }

    /**
     * Stores the document in the shared print data and renders the named template. Any exception,
     * including one from a missing init, is logged and nothing is printed.
     */
    public void ImprimirDocumento(TDocumento DocumentoAux, String sFormato) {
        try {
            tObjetoImpresion.setDocumento(DocumentoAux);
            imprimir(sFormato);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::ImprimirDocumento", ex);
        }
    }

    /**
     * Same flow as ImprimirDocumento, with a repair order as the data source.
     */
    public void ImprimirOrden(TOrdenReparacion tOrdenReparacionAux, String sFormato) {
        try {
            tObjetoImpresion.setOrdenReparacion(tOrdenReparacionAux);
            imprimir(sFormato);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::ImprimirDocumento", ex);
        }
    }

    /**
     * Same flow as ImprimirDocumento, with a production report as the data source.
     */
    public void ImprimirParteFabricacion(TParteFabricacion tParteFabricacion, String sFormato) {
        try {
            tObjetoImpresion.setParteFabricacion(tParteFabricacion);
            imprimir(sFormato);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::ImprimirParteFabricacion", ex);
        }
    }

    /**
     * Sets the shared template name, reads it, and renders it, in that order. When the printer is
     * not connected, nothing is read or printed; only a debug line is logged.
     */
    private void imprimir(String sFormato) {
        if (conectado) {
            Log.i(Impresion, "Iniciando carga de plantilla");
            templateFile = sFormato;
            leerPlantilla();
            imprimirPlantilla();
            Log.i(Impresion, "Final de la impresión");
        } else {
            Log.d(Impresion, "No conectado en ImpresionBixolonBT");
        }
    }

    /**
     * Same flow as imprimir, but the template name comes from the preference
     * key_formato_recibo_movil. The payment data is stored even when the printer is not connected.
     */
    public void ImprimirCobro(TMovimientoCartera MovimientoCarteraAux) {
        try {
            tObjetoImpresion.setMovimientoCartera(MovimientoCarteraAux);
            if (conectado) {
                Log.i(Impresion, "Iniciando carga de plantilla de cobro");
                // When the preference is unset, the empty name points at the folder itself, which
                // is not a file, so leerPlantilla shows its toast and nothing prints.
                templateFile = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_recibo_movil), "");
                leerPlantilla();
                imprimirPlantilla();
                Log.i(Impresion, "Final de la impresión de cobro");
            } else {
                Log.d(Impresion, "No conectado en ImpresionBixolonBT");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::ImprimirCobro", ex);
        }

    }

    /**
     * This setter and the two below have no try, so calling them before init throws a
     * NullPointerException to the caller. Set them before ImprimirCobro, which reads the stored
     * values.
     */
    public void setVendedorCobro(TVendedor VendedorAux) {
        tObjetoImpresion.setCobrador(VendedorAux);
    }

    public void setContactoFirma(TContacto ContactoAux) {
        tObjetoImpresion.setContacto(ContactoAux);
    }

    public void setDocumentoCobro(TDocumento DocumentoAux) {
        tObjetoImpresion.setDocumento(DocumentoAux);
    }

    /**
     * Reads the template line by line into a fresh plantilla, dropping empty lines but keeping
     * lines of spaces. A missing file leaves the list empty after a long toast, so
     * imprimirPlantilla then prints nothing.
     */
    private static void leerPlantilla() {
        try {
            plantilla = new ArrayList<>();
            BufferedReader in = null;
            InputStream inputStream = null;
            try{
                // A null templateFile makes the File constructor throw; the outer catch logs it
                // and plantilla stays empty.
                File tplFile = new File(templateFolder, templateFile);
                if (tplFile.exists() && tplFile.isFile()){
                    inputStream = new FileInputStream(tplFile);
                    in = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (!line.equals("")){
                            plantilla.add(line);
                        }
                    }
                } else {
                    Toast.makeText(ERPMobile.context, "No hay formato seleccionado.", Toast.LENGTH_LONG).show();
                }
            } catch (IOException ex) {
                Log.e("Error", ex.getMessage());
            } finally{
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException ex) {
                        Log.e("Error", ex.getMessage());
                    }
                }
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("ERPMobile", ex.getMessage());
            }
        }
    }

    /**
     * Interprets plantilla top to bottom with one iterator. Block tags consume their inner lines
     * from that same iterator, so the nested loops advance the outer walk. Text accumulates in
     * documento with column placement and newline rules. documento is printed with the style of
     * the last finished LINEA (attrAux, sizeAux) whenever a new LINEA changes style or a flushing
     * tag is met. Any exception stops the rest of the template and is logged.
     */
    private static void imprimirPlantilla(){
        try {
            String linea;
            String documento = "";
            String lineaAnterior = "";
            String lineaPosicion;
            String texto;
            // flagImprimir stays false until the first LINEA block ends, so that first block never
            // triggers a style flush. sizeAux and attrAux start at -1 and then hold the style of
            // the last finished LINEA.
            boolean flagImprimir = false;
            Iterator<String> iterPlantilla = plantilla.iterator();
            int size;
            int attr;
            int sizeAux=-1;
            int attrAux=-1;
            String lineaImprimirTotal;
            String textoAnterior = "";
            while (iterPlantilla.hasNext()) {
                linea = iterPlantilla.next();
                // Attributes missing from the DOCUMENTO tag fall back to 0, not to the values left
                // by a previous template.
                if (linea.contains("<DOCUMENTO")) {
                    ImpresionBixolonBT.defaultAlign = getAlign(linea, 0);
                    ImpresionBixolonBT.defaultAttr = getAttr(linea, 0);
                    ImpresionBixolonBT.defaultSize = getSize(linea, 0);
                } else if (linea.contains("<LINEA")) {
                    size = getSize(linea, ImpresionBixolonBT.defaultSize);
                    attr = getAttr(linea, ImpresionBixolonBT.defaultAttr);
                    // Example: a LINEA with SIZE="H1" followed by a LINEA with no SIZE. The second
                    // line computes the document default size, which differs, so the buffered H1
                    // text is printed with the H1 size before the second line's text is added.
                    if (flagImprimir && (size != sizeAux || attr != attrAux)) {
                        mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                        documento = "";
                        textoAnterior = "";
                    }
                    // Consumes the element lines up to the one containing </LINEA>. That closing
                    // line also runs through the final else branch, which produces no text, and it
                    // stays in linea for the newline check at the end of the outer loop.
                    while (iterPlantilla.hasNext() && !linea.contains("</LINEA>")) {
                        // lineaAnterior ends as the last line before </LINEA>. It is the opening
                        // <LINEA line only when the block has no elements, and the closing check
                        // then emits a blank line.
                        lineaAnterior = linea;
                        texto = "";
                        linea = iterPlantilla.next();
                        lineaPosicion = linea;
                        // A GRUPO concatenates the text of all its DATO and ETIQUETA lines and
                        // places the result at the position of the GRUPO line. This branch does
                        // not update textoAnterior.
                        if (linea.contains("<GRUPO")){
                            while (iterPlantilla.hasNext() && !linea.contains("</GRUPO>")){
                                linea = iterPlantilla.next();
                                texto = generarTexto(linea, texto);
                            }
                            documento = colocarTexto(lineaPosicion, texto, documento);
                        } else if (linea.contains("<PAGADO")) {
                            int size1 = getSize(linea, ImpresionBixolonBT.defaultSize);
                            int attr1 = getAttr(linea, ImpresionBixolonBT.defaultAttr);
                            if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) != 0 &&
                                    ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                                mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                                String textoUltimaLinea = getLabel(linea);
                                lineaImprimirTotal = colocarTextoRelativo(linea, textoUltimaLinea, documento);
                                mBixolonPrinter.printDotMatrixText(lineaImprimirTotal, ImpresionBixolonBT.defaultAlign, attr1, size1, true);
                                documento = "";
                                mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                                textoAnterior = "";
                            }
                            // Copying the last LINEA's style back into size and attr means these
                            // tags never cause a style-change flush at the next LINEA.
                            size = sizeAux;
                            attr = attrAux;
                        } else if (linea.contains("<NOPAGADO")) {
                            int size1 = getSize(linea, ImpresionBixolonBT.defaultSize);
                            int attr1 = getAttr(linea, ImpresionBixolonBT.defaultAttr);
                            if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                                mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                                String textoUltimaLinea = getLabel(linea);
                                lineaImprimirTotal = colocarTextoRelativo(linea, textoUltimaLinea, documento);
                                mBixolonPrinter.printDotMatrixText(lineaImprimirTotal, ImpresionBixolonBT.defaultAlign, attr1, size1, true);
                                documento = "";
                                mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                                textoAnterior = "";
                            }
                            size = sizeAux;
                            attr = attrAux;
                        } else {
                            // A plain element is cut at MAXCHAR, which is 1000 when absent.
                            // Example with MAXCHAR="10" and a 25-character value: 10 characters go
                            // on the current row. Without MAXLINES the other 15 are dropped. With
                            // MAXLINES="2" they follow as a row of 10 and a row of 5, each ended
                            // by a newline.
                            texto = generarTexto(linea, "");
                            int maxchar = getMaxChar(linea);
                            if (texto.length() > maxchar){
                                String textoImprimir = texto.substring(0, maxchar);
                                documento = colocarTexto(lineaPosicion, textoImprimir, documento);
                                texto = texto.substring(maxchar,texto.length());
                                if (linea.contains("MAXLINES") && texto.length() > 0) {
                                    int maxlines = getMaxLines(linea);
                                    documento = documento + "\n";
                                    // Up to maxlines extra rows follow the first, and any text
                                    // still left after them is dropped. Each row is placed from
                                    // this element's tag attributes, measured from the newline
                                    // just added.
                                    for (int lineasImpresas = 1; lineasImpresas <= maxlines; lineasImpresas++) {
                                        if (!(texto.length() > 0)) break;
                                        if (texto.length() > maxchar){
                                            textoImprimir = texto.substring(0, maxchar);
                                            documento = colocarTexto(lineaPosicion, textoImprimir, documento);
                                            documento = documento + "\n";
                                            texto = texto.substring(maxchar,texto.length());
                                        } else {
                                            textoImprimir = texto.substring(0, texto.length());
                                            documento = colocarTexto(lineaPosicion, textoImprimir, documento);
                                            documento = documento + "\n";
                                            texto = "";
                                        }
                                    }
                                }
                            } else {
                                documento = colocarTexto(lineaPosicion, texto, documento);
                            }
                            // textoAnterior records whether the current output row has content. It
                            // holds the element's remaining text, or, when that is empty, the
                            // trimmed text after the last newline in documento. A newline is added
                            // at </LINEA> only when it is non-empty, so a LINEA whose elements all
                            // came out empty, for instance hidden by a LINK condition, prints no
                            // blank row.
                            if (!linea.contains("</LINEA")) {
                                if (texto.isEmpty()) {
                                    int ultRetorno = documento.lastIndexOf("\n");
                                    int tamUltLinea = documento.length();
                                    if (ultRetorno != -1) {
                                        textoAnterior = documento.substring(ultRetorno, documento.length()).trim();
                                    } else {
                                        textoAnterior = documento;
                                    }
                                } else {
                                    textoAnterior = texto;
                                }
                            }
                        }
                    }
                    // The finished block's style becomes the style for the next flush and the next
                    // style comparison.
                    sizeAux = size;
                    attrAux = attr;
                    flagImprimir = true;
                } else if (linea.contains("<DETALLE")) {
                    String lineaDetalleCabecera = linea;
                    String lineaDetalle = lineaDetalleCabecera;
                    ArrayList<String> plantillaDetalle = new ArrayList<>();
                    plantillaDetalle.add(lineaDetalle);
                    while (iterPlantilla.hasNext() && !lineaDetalle.contains("</DETALLE>")){
                        lineaDetalle = iterPlantilla.next();
                        plantillaDetalle.add(lineaDetalle);
                    }
                    documento = imprimirDetalleDocumento(plantillaDetalle, lineaDetalleCabecera, documento);
                    textoAnterior = "";
                } else if (linea.contains("<DESGLOSE_IVA")) {
                    String lineaDesglose = linea;
                    ArrayList<String> plantillaDesglose = new ArrayList<>();
                    plantillaDesglose.add(lineaDesglose);
                    while (iterPlantilla.hasNext() && !lineaDesglose.contains("</DESGLOSE_IVA>")){
                        lineaDesglose = iterPlantilla.next();
                        plantillaDesglose.add(lineaDesglose);
                    }
                    documento = imprimirDesgloseIvaDocumento(plantillaDesglose, documento);
                    textoAnterior = "";
                } else if (linea.contains("<TOTALES")) {
                    String lineaTotales = linea;
                    ArrayList<String> plantillaTotales = new ArrayList<>();
                    plantillaTotales.add(lineaTotales);
                    while (iterPlantilla.hasNext() && !lineaTotales.contains("</TOTALES>")){
                        lineaTotales = iterPlantilla.next();
                        plantillaTotales.add(lineaTotales);
                    }
                    mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                    imprimirTotalesDocumento(plantillaTotales, documento);
                    documento = "";
                    textoAnterior = "";
                } else if (linea.contains("<LOGO")) {
                    mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                    documento = "";
                    textoAnterior = "";
                    int id = -1;
                    try {
                        id = Integer.valueOf(getLabel(linea));
                    } catch (Exception e) {
                        Log.e("ERPMobile", "Error en ImpresionBixolonBT::imprimiendo logo", e);
                    }
                    if (id >= 0)
                        mBixolonPrinter.printNvImage(id, false);
                 } else if (linea.contains("<IMG_FIRMA")) {
                    // A newline is added before the flush only when a signature exists, so the
                    // image starts on its own row. The bytes are decoded with BitmapFactory and
                    // printed using WIDTH (default 300) and ALIGN, whose default here is 1, the
                    // value getAlign gives for CENTER.
                    if (tObjetoImpresion.getFirma() != null && !documento.endsWith("\n"))
                        documento = documento + "\n";
                    mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                    documento = "";
                    textoAnterior = "";
                    if (tObjetoImpresion.getFirma() != null){
                        int iWidth = getBMPWidth(linea, ImpresionBixolonBT.defaultWidth);
                        int iAlingment = getAlign(linea, 1);
                        Bitmap bmpFirma = BitmapFactory.decodeByteArray(tObjetoImpresion.getFirma(), 0, tObjetoImpresion.getFirma().length);
                        mBixolonPrinter.printBitmap(bmpFirma, iAlingment, iWidth, ImpresionBixolonBT.defaultLevel, false, true, false);
                    }
                } else if (linea.contains("</DOCUMENTO>")){
                    // Final flush. Text buffered after this tag is printed only if a later tag
                    // flushes it again.
                    mBixolonPrinter.printDotMatrixText(documento, ImpresionBixolonBT.defaultAlign, attrAux, sizeAux, true);
                }
                // Al cerrar una línea con contenido se añade el salto
                if (linea.contains("</LINEA>")){
                    // A block with no elements still gives a blank row, because lineaAnterior is
                    // then the opening tag. Otherwise a newline follows only visible content.
                    if (lineaAnterior.contains("<LINEA") || !textoAnterior.isEmpty()){
                        documento  = documento + "\n";
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolon::imprimirPlantilla", ex);
        }
    }

    /**
     * For each of getNumLineas lines, calls setLineaAImprimir with that index before evaluating a
     * fresh pass over the detail template. posLineaOriginal marks where ordinary fields are
     * inserted. It starts at the end of documento, moves to the end of the first row of a wrapped
     * LINEA_CONCEPTO, and moves past each inserted field. This lets later fields land on the
     * concept's first row while its wrapped rows stay below. An exception abandons the remaining
     * lines, and the text built so far is returned.
     */
    private static String imprimirDetalleDocumento(ArrayList<String> detalle, String lineaDetalleCabeceraAux, String documento) {
        Iterator<String> iterDetalle;
        int iLinea;
        int maxlines;
        int maxchars;
        String texto;
        try {
            for (iLinea = 0; iLinea < tObjetoImpresion.getNumLineas(); iLinea++) {
                tObjetoImpresion.setLineaAImprimir(iLinea);
                String lineaPosicion;
                String lineaDetalle;
                String textoLinea = "";
                String textoCampo;
                int posLineaOriginal = documento.length();
                iterDetalle = detalle.iterator();
                while (iterDetalle.hasNext()) {
                    lineaDetalle = iterDetalle.next();
                    texto = "";
                    lineaPosicion = lineaDetalle;
                    // The opening tag line is skipped on every pass.
                    if (lineaDetalle.contains("<DETALLE")) {
                        continue;
                    }
                    // Comments and observations, when non-empty, start on a new row. Each
                    // CRLF-separated segment is placed at this tag's position, with newlines
                    // between segments but not after the last. Only "\r\n" splits, so a lone "\n"
                    // stays inside a segment.
                    if (lineaDetalle.contains("LINEA_COMENTARIO") || lineaDetalle.contains("LINEA_OBSERVACIONES")) {
                        String sObservaciones = getTextoAMostrar(lineaDetalle);
                        if (!sObservaciones.isEmpty()) {
                            documento = documento + "\n";
                            String[] sLineasObservaciones = sObservaciones.split("\r\n");
                            for (int iLin = 0; iLin < sLineasObservaciones.length; iLin++) {
                                documento = colocarTexto(lineaPosicion, sLineasObservaciones[iLin], documento);
                                if (iLin < sLineasObservaciones.length - 1) {
                                    documento = documento + "\n";
                                }
                            }
                        }
                    } else if (lineaDetalle.contains("LINEA_TEXTO_AMPLIADO")) {
                        String sTextoAmpliado = getTextoAMostrar(lineaDetalle);
                        if (!sTextoAmpliado.isEmpty()) {
                            documento = documento + "\n";
                            String[] sLineasAmpliado = sTextoAmpliado.split("\r\n");
                            for (int iLin = 0; iLin < sLineasAmpliado.length; iLin++) {
                                documento = colocarTexto(lineaPosicion, sLineasAmpliado[iLin], documento);
                                if (iLin < sLineasAmpliado.length - 1) {
                                    documento = documento + "\n";
                                }
                            }
                        }
                    } else if (lineaDetalle.contains("<TRABAJO")) {
                        // Cabecera de trabajo: solo se imprime al empezar un trabajo nuevo
                        lineaDetalle = iterDetalle.next();
                        // The element after <TRABAJO can be a GRUPO or a single DATO or ETIQUETA.
                        // Its text is computed on every detail line, and isNuevoTrabajo decides
                        // whether it is placed.
                        lineaPosicion = lineaDetalle;
                        if (lineaDetalle.contains("<GRUPO")) {
                            while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>")) {
                                lineaDetalle = iterDetalle.next();
                                texto = generarTexto(lineaDetalle, texto);
                            }
                            textoCampo = texto;
                            if (tObjetoImpresion.isNuevoTrabajo()) {
                                // In the GRUPO case, lineaDetalle now holds the line that ended
                                // the group, so TRABAJO_OBSERVACIONES is looked for on that line.
                                // Its segments are stacked like comments.
                                if (lineaDetalle.contains("TRABAJO_OBSERVACIONES") && !textoCampo.isEmpty()) {
                                    String[] sLineasObservaciones = textoCampo.split("\r\n");
                                    for (int iLin = 0; iLin < sLineasObservaciones.length; iLin++) {
                                        documento = colocarTexto(lineaPosicion, sLineasObservaciones[iLin], documento);
                                        if (iLin < sLineasObservaciones.length - 1) {
                                            documento = documento + "\n";
                                        }
                                    }
                                } else if (textoCampo.length() > 0){
                                    documento = colocarTexto(lineaPosicion, textoCampo, documento);
                                }
                            }
                        } else {
                            textoCampo = getTextoAMostrar(lineaDetalle);
                            if (tObjetoImpresion.isNuevoTrabajo()) {
                                if (lineaDetalle.contains("TRABAJO_OBSERVACIONES") && !textoCampo.isEmpty()) {
                                    String[] sLineasObservaciones = textoCampo.split("\r\n");
                                    for (int iLin = 0; iLin < sLineasObservaciones.length; iLin++) {
                                        documento = colocarTexto(lineaPosicion, sLineasObservaciones[iLin], documento);
                                        if (iLin < sLineasObservaciones.length - 1) {
                                            documento = documento + "\n";
                                        }
                                    }
                                } else if (textoCampo.length() > 0){
                                    documento = colocarTexto(lineaPosicion, textoCampo, documento);
                                }
                            }
                        }
                    } else if (lineaDetalle.contains("<TIPO_LINEA")) {
                        // Cabecera de tipo de línea: solo se imprime al cambiar de tipo
                        lineaDetalle = iterDetalle.next();
                        // Read the same way as the TRABAJO element, but gated by isNuevoTipoLinea
                        // and without splitting observations.
                        lineaPosicion = lineaDetalle;
                        if (lineaDetalle.contains("<GRUPO")) {
                            while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>")) {
                                lineaDetalle = iterDetalle.next();
                                texto = generarTexto(lineaDetalle, texto);
                            }
                            textoCampo = texto;
                            if (tObjetoImpresion.isNuevoTipoLinea()) {
                                documento = colocarTexto(lineaPosicion, textoCampo, documento);
                            }
                        } else {
                            textoCampo = getTextoAMostrar(lineaDetalle);
                            if (tObjetoImpresion.isNuevoTipoLinea()) {
                                documento = colocarTexto(lineaPosicion, textoCampo, documento);
                            }
                        }
                    } else if (lineaDetalle.contains("<DATO") && lineaDetalle.contains("LINEA_CONCEPTO") && lineaDetalle.contains("MAXLINES")) {
                        // Wrapped concept. Example with MAXCHAR="10", MAXLINES="3" and "PAN
                        // INTEGRAL GRANDE": "PAN INTEGR" does not end in a space, so it is cut
                        // back to "PAN". The rest, " INTEGRAL GRANDE", yields " INTEGRAL ", kept
                        // because it ends in a space, then " GRANDE", since a space is put in
                        // front of each remainder. At most maxlines rows are written; anything
                        // beyond is dropped.
                        textoCampo = getTextoAMostrar(lineaDetalle);
                        maxchars = getMaxChar(lineaDetalle);
                        int lineasImpresas = 1;
                        maxlines = getMaxLines(lineaDetalle);
                        while (maxlines >= lineasImpresas && textoCampo.length() > 0) {
                            lineasImpresas++;
                            textoLinea = textoCampo;
                            if (textoLinea.length() > maxchars) {
                                textoLinea = textoCampo.substring(0, maxchars);
                                if (textoLinea.endsWith(" ") || textoCampo.startsWith(" ")) {

                                } else {
                                    // A chunk that contains no space is kept whole, so the cut
                                    // falls inside the word.
                                    int espacio = textoLinea.lastIndexOf(" ");
                                    if (espacio != -1) {
                                        textoLinea = textoLinea.substring(0, espacio);
                                    }
                                }
                                textoCampo = textoCampo.substring(textoLinea.length(), textoCampo.length());
                                if (!textoCampo.startsWith(" ")) {
                                    textoCampo = " " + textoCampo;
                                }
                            } else {
                                textoCampo = "";
                            }
                            documento = colocarTexto(lineaDetalle, textoLinea, documento);
                            // After the first row, posLineaOriginal moves to its end so later
                            // fields are inserted on the concept's first row.
                            if (lineasImpresas == 2) {
                                posLineaOriginal = documento.length();
                            }
                            if (maxlines >= lineasImpresas && textoCampo.length() > 0) {
                                documento = documento + "\n";
                            }
                        }
                    } else if (lineaDetalle.contains("</DETALLE>")) {
                        // Every detail line ends with a newline.
                        documento = documento + "\n";
                    } else if (lineaDetalle.contains("</TRABAJO>")) {
                        // A closing job tag adds a newline only on a new job, and only when the
                        // text is not already at the start of a row.
                        if (tObjetoImpresion.isNuevoTrabajo()) {
                            if (!documento.endsWith("\n")) {
                                documento = documento + "\n";
                            }
                        }
                    } else if (lineaDetalle.contains("</TIPO_LINEA>")) {
                        // A closing line-type tag adds a newline on each change of line type.
                        if (tObjetoImpresion.isNuevoTipoLinea()) {
                            documento = documento + "\n";
                        }
                    } else if (lineaDetalle.contains("<GRUPO")) {
                        // A detail GRUPO is inserted at posLineaOriginal. The text after that
                        // point is cut off, the group is placed relative to the last newline
                        // before the point, and the cut text is put back after it.
                        while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>")) {
                            lineaDetalle = iterDetalle.next();
                            texto = generarTexto(lineaDetalle, texto);
                        }
                        String restoDocumento = documento.substring(posLineaOriginal, documento.length());
                        documento = documento.substring(0, posLineaOriginal);
                        documento = colocarTexto(lineaPosicion, texto, documento);
                        posLineaOriginal = documento.length();
                        documento = documento + restoDocumento;
                    } else {
                        String restoDocumento;
                        // Plain fields use the same insertion, and empty values are skipped so
                        // posLineaOriginal does not move. Example: after the wrapped concept
                        // above, a price at X="15" goes after "PAN" on the first row, while "
                        // INTEGRAL " and " GRANDE" stay on the rows below.
                        textoCampo = getTextoAMostrar(lineaDetalle);
                        if (textoCampo.length() > 0) {
                            restoDocumento = documento.substring(posLineaOriginal, documento.length());
                            documento = documento.substring(0, posLineaOriginal);
                            documento = colocarTexto(lineaDetalle, textoCampo, documento);
                            posLineaOriginal = documento.length();
                            documento = documento + restoDocumento;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("ERPMobile", ex.getMessage());
            }
        }
        return documento;
    }

    /**
     * For each breakdown map from getDocDesgloseIvas, replays the block template and places each
     * field with colocarTexto. A newline separates entries, with none after the last, and an empty
     * list adds nothing. The opening tag line is ignored.
     */
    private static String imprimirDesgloseIvaDocumento(ArrayList<String> plantillaDesglose, String documento) {
        try {
            Iterator<HashMap<String, Double>> IterDesgloseIvas = tObjetoImpresion.getDocDesgloseIvas().iterator();
            while (IterDesgloseIvas.hasNext()) {
                HashMap<String, Double> desgloseIva = IterDesgloseIvas.next();
                Iterator<String> iterPlantillaDesglose = plantillaDesglose.iterator();
                String lineaPlantillaDesglose;
                while (iterPlantillaDesglose.hasNext()) {
                    lineaPlantillaDesglose = iterPlantillaDesglose.next();
                    if (lineaPlantillaDesglose.contains("<DESGLOSE_IVA")) {

                    } else if (lineaPlantillaDesglose.contains("</DESGLOSE_IVA>")) {
                        if (IterDesgloseIvas.hasNext()) {
                            documento = documento + "\n";
                        }
                    } else {
                        String textoCampo = getValorDesgloseIva(lineaPlantillaDesglose, desgloseIva);
                        documento = colocarTexto(lineaPlantillaDesglose, textoCampo, documento);
                    }
                }
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("ERPMobile", ex.getMessage());
            }
        }
        return documento;
    }

    /**
     * Sends each field straight to the printer. Each field's text is padded relative to
     * lineaImprimirTotal, which holds what has already been sent on the current row, and printed
     * with that line's own size and attribute. Example: "TOTAL" at X="0", then "12.50" at X="20"
     * with ALIGN="RIGHT". The amount gets position 15, minus the 5 characters already sent, so it
     * is sent as 10 spaces and "12.50". documento is returned unchanged.
     */
    private static String imprimirTotalesDocumento(ArrayList<String> plantillaTotales, String documento) {
        String lineaImprimirCampo;
        String lineaImprimirTotal = "";
        try {
            Iterator<String> iterPlantillaTotales = plantillaTotales.iterator();
            String lineaPlantillaTotales;
            while (iterPlantillaTotales.hasNext()) {
                lineaPlantillaTotales = iterPlantillaTotales.next();
                int size = getSize(lineaPlantillaTotales, ImpresionBixolonBT.defaultSize);
                int attr = getAttr(lineaPlantillaTotales, ImpresionBixolonBT.defaultAttr);
                // Opening and closing block tags print nothing. "</LINEA>" does not contain
                // "<LINEA", so it falls through to the newline branch.
                if (lineaPlantillaTotales.contains("<LINEA") || lineaPlantillaTotales.contains("<TOTALES") || lineaPlantillaTotales.contains("/TOTALES>")) {
                    // no imprimimos nada
                } else if (lineaPlantillaTotales.contains("</LINEA>")) {
                    // salto de linea
                    mBixolonPrinter.printDotMatrixText("\n", ImpresionBixolonBT.defaultAlign, attr, size, true);
                    lineaImprimirTotal = "";
                } else {
                    // colocamos el texto adecuado en la posición correspondiente
                    String textoCampo = getTextoAMostrar(lineaPlantillaTotales);
                    lineaImprimirCampo = colocarTextoRelativo(lineaPlantillaTotales, textoCampo, lineaImprimirTotal);
                    lineaImprimirTotal = lineaImprimirTotal + lineaImprimirCampo;
                    // imprimimos la linea
                    mBixolonPrinter.printDotMatrixText(lineaImprimirCampo, ImpresionBixolonBT.defaultAlign, attr, size, true);
                }
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("ERPMobile", ex.getMessage());
            }
        }
        return documento;
    }

    /**
     * Appends texto so that it starts at its tag's absolute position on the current row of
     * documento. The row length is the whole length when there is no newline; otherwise it is the
     * characters after the last newline plus the newline itself. Example: documento "ABC" with a
     * left-aligned X="10" gets 7 spaces and then the text. A row already past the position gets no
     * padding, and empty text leaves documento unchanged.
     */
    private static String colocarTexto(String linea, String textoAux, String documentoAux) {
        int posicion;
        int ultRetorno;
        int tamUltLinea;
        int espaciosNecesarios;
        String texto = textoAux;
        String documento = documentoAux;
        try {
            if (!texto.isEmpty()) {
                posicion = getAbsXPos(linea, texto);
                ultRetorno = documento.lastIndexOf("\n");
                tamUltLinea = documento.length();
                if (ultRetorno != -1) {
                    tamUltLinea = tamUltLinea - ultRetorno;
                }
                espaciosNecesarios = posicion - (tamUltLinea);
                documento = anadirEspacios(espaciosNecesarios, documento);
                documento = documento + texto;
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error enImpresionBixolonBT::colocarTexto", ex);
        }
        return documento;
    }

    /**
     * Works like colocarTexto but returns only the padding plus texto, measured against the full
     * length of lineaImprimirTotal rather than the last row of a buffer.
     */
    private static String colocarTextoRelativo(String linea, String texto, String lineaImprimirTotal) {
        int posicion;
        String textoSalida = "";
        try {
            posicion = getAbsXPos(linea, texto);
            textoSalida = anadirEspacios(posicion - lineaImprimirTotal.length(), "");
            textoSalida = textoSalida + texto;
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::colocarTextoRelativo", ex);
        }
        return textoSalida;
    }

    /**
     * This method and the four below report whether a piece of print data is present. Each logs an
     * exception and then returns true.
     */
    private static boolean tieneSubcuenta() {
        try {
            return tObjetoImpresion.getSubcuenta() != null && tObjetoImpresion.getSubcuenta().getNumero_() > 0;
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::tieneSubcuenta", ex);
        }
        return true;
    }

    private static boolean tieneObjetoReparacion() {
        try {
            return tObjetoImpresion.getObjetoReparacion() != null && !tObjetoImpresion.getObjetoReparacion().getObjeto_().isEmpty();
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::tieneObjetoReparacion", ex);
        }
        return true;
    }

    private static boolean tieneFirma() {
        try {
            return tObjetoImpresion.getFirma() != null;
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::tieneFirma", ex);
        }
        return true;
    }

    private static boolean tieneContactoFirma() {
        try {
            return tObjetoImpresion.getContacto() != null && tObjetoImpresion.getContacto().getNumero_() > 0;
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::tieneContactoFirma", ex);
        }
        return true;
    }

    private static boolean tieneFormaPago() {
        try {
            return tObjetoImpresion.getDocFormaPago() != null && tObjetoImpresion.getDocFormaPago().getFormapago_() > 0;
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::tieneFormaPago", ex);
        }
        return true;
    }

    /**
     * For DATO and ETIQUETA lines, computes the text and appends it to textoAux. Other lines,
     * closing tags included, return textoAux unchanged, which lets the GRUPO loops pass every line
     * in. A LINK attribute names a check that can blank this element's text.
     */
    private static String generarTexto(String linea, String textoAux) {
        String texto;
        String textoGrupo = textoAux;
        try {
            String sLink;
            if (linea.contains("<DATO") || linea.contains("<ETIQUETA")) {
                texto = getTextoAMostrar(linea);
                // Condiciones por defecto
                sLink = getLink(linea);
                // SUBCTA blanks the text when there is no subaccount or its number is 0 or less.
                // OBJ_REP blanks it when there is no repair object or its object text is empty.
                if (sLink.equals("SUBCTA")) {
                    if (tObjetoImpresion.getSubcuenta() == null || tObjetoImpresion.getSubcuenta().getNumero_() <= 0) {
                        texto = "";
                    }
                } else if (sLink.equals("OBJ_REP")) {
                    if (tObjetoImpresion.getObjetoReparacion() == null || tObjetoImpresion.getObjetoReparacion().getObjeto_().isEmpty()) {
                        texto = "";
                    }
                } else if (sLink.equals("FIRMA")) {
                    if (tObjetoImpresion.getFirma() == null) {
                        texto = "";
                    }
                }  else if (sLink.equals("CTO_FIRMA")) {
                    if (tObjetoImpresion.getContacto() == null || tObjetoImpresion.getContacto().getNumero_() <= 0) {
                        texto = "";
                    } else if (tObjetoImpresion.getContacto().getNumero_() == -1) {
                        texto = "";
                    }
                } else if (sLink.equals("FORMA_PAGO")) {
                    // FORMA_PAGO blanks the text when there is no payment method or its code is 0
                    // or less. An IF list is compared case-insensitively with the code as text:
                    // IF="1,3" keeps the text for code 3 and blanks it for code 2. With no IF, any
                    // positive code shows it.
                    if (tObjetoImpresion.getDocFormaPago() == null || tObjetoImpresion.getDocFormaPago().getFormapago_() <= 0) {
                        texto = "";
                    } else {
                        try {
                            String sCondiciones = getCond(linea);
                            String sFormaPago = String.valueOf(tObjetoImpresion.getDocFormaPago().getFormapago_());
                            if (!sCondiciones.isEmpty()) {
                                boolean bCumpleCondicion = false;
                                String[] StrCondiciones = sCondiciones.split(",");
                                for (int i = 0; i<StrCondiciones.length; i++)
                                {
                                    if (sFormaPago.toUpperCase().equals(StrCondiciones[i].toUpperCase())) {
                                        bCumpleCondicion = true;
                                    }
                                }
                                if (!bCumpleCondicion) {
                                    texto = "";
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ERPMobile", "Error comprobando condición de forma de pago para imprimir", e);

                        }

                    }
                } else if (sLink.equals("CLIENTE_CP")) {
                    if (tObjetoImpresion.getDocCliente() == null) {
                        texto = "";
                    } else if (tObjetoImpresion.getDocCliente().getCpostal().isEmpty()) {
                        texto = "";
                    }
                }
                textoGrupo = textoGrupo + texto;
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "ImpresionBixolonBT::generarTexto", ex);
        }
        return textoGrupo;
    }

    /**
     * ETIQUETA returns VALUE literally, while DATO resolves it through getData and trims the
     * result. Other lines give "". An exception, such as a malformed VALUE, is logged and gives
     * "".
     */
    private static String getTextoAMostrar(String linea){
        String texto = "";
        try {
            // obtenemos el texto del campo
            if (linea.contains("<ETIQUETA")) {
                texto = getLabel(linea);
            } else if (linea.contains("<DATO")) {
                texto = getData(linea);
                texto = texto.trim();
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("ERPMobile", ex.getMessage());
            }
        }
        return texto;
    }

    /**
     * Returns 1 when MAXLINES is absent or does not parse as an integer.
     */
    private static int getMaxLines(String line) {
        int lines = 1;
        int ini;
        int fin;

        try {
            ini = line.indexOf("MAXLINES=\"") + 10;
            fin = line.indexOf("\"", ini);
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("ERPMobile", ex.getMessage());
            }
            return lines;
        }
        try {
            lines = Integer.valueOf(line.substring(ini,fin));
        } catch (Exception e) {
        }
        return lines;
    }

    /**
     * ini > 0 requires the attribute not to start the line, which holds for any tag line beginning
     * with "<". An absent or unterminated attribute gives "".
     */
    private static String getLink (String line) {
        String link = "";
        int ini = line.indexOf("LINK=\"");
        int fin = 0;
        if (ini > 0) {
            fin = line.indexOf("\"", ini+6);
            try {
                link = line.substring(ini+6,fin);
            } catch (Exception e){}
        }
        return link;
    }

    /**
     * Same extraction for the IF condition list used by FORMA_PAGO.
     */
    private static String getCond (String line) {
        String link = "";
        int ini = line.indexOf("IF=\"");
        int fin = 0;
        if (ini > 0) {
            fin = line.indexOf("\"", ini+4);
            try {
                link = line.substring(ini+4,fin);
            } catch (Exception e){}
        }
        return link;
    }

    /**
     * Same extraction for SYMBOL, the suffix added after data values.
     */
    private static String getSymbol(String line) {
        String sym = "";
        int ini = line.indexOf("SYMBOL=\"");
        int fin = 0;
        if (ini > 0) {
            fin = line.indexOf("\"", ini+8);
            try {
                sym = line.substring(ini+8,fin);
            } catch (Exception e){}
        }
        return sym;
    }

    /**
     * Takes VALUE as a field name and asks tObjetoImpresion for its text, passing DECIMAL (-1 when
     * absent) and a width of 1000, then appends SYMBOL. The VALUE substring is taken outside the
     * try, so a malformed tag throws to the caller, while a failed lookup returns "".
     */
    private static String getData (String linea) {
        String campo,dato;

        dato = "";
        int ini = linea.indexOf("VALUE=\"")+7;
        int fin = linea.indexOf("\"", ini);
        campo = linea.substring(ini,fin);
        try {
            int dec = getDecimals(linea);
            String symbol = getSymbol(linea);
            dato = getValorCampo(campo, dec, 1000, linea);
            dato = dato + symbol;
        } catch (Exception e){}

        return dato;
    }

    /**
     * Maps CENTER to 1, LEFT to 0 and RIGHT to 2, the numbers getAbsXPos switches on. Any other
     * value, or a failed parse, keeps defaultAlign.
     */
    private static int getAlign (String line, int defaultAlign) {
        int align = defaultAlign;
        int center = 1;
        int left = 0;
        int right = 2;
        int ini = line.indexOf("ALIGN=\"")+7;
        int fin = line.indexOf("\"", ini);
        try {
            String alineacion = line.substring(ini,fin);
            if (alineacion.equals("CENTER")) {
                align = center;
            } else if (alineacion.equals("LEFT")) {
                align = left;
            } else if (alineacion.equals("RIGHT")) {
                align = right;
            }
        } catch (Exception e){}

        return align;
    }

    /**
     * ORs flags onto the default, so a line can add bits but never clear those set by the
     * DOCUMENTO default. Example: default 0 with ATTR="BOLD FONT_B" gives 0x10 | 1 = 17. FONT_A
     * adds nothing.
     */
    private static int getAttr(String line, int defaultAttr) {
        int font = defaultAttr;
        int ini = line.indexOf("ATTR=\"")+6;
        int fin = line.indexOf("\"", ini);
        try{
            String attr = line.substring(ini, fin);
            if (attr.contains("BOLD")){
                font = font | 0x10;
            }
            if (attr.contains("FONT_A")){
                font = font | 0;
            }
            if (attr.contains("FONT_B")){
                font = font | 1;
            }
        } catch (Exception ex){}
        return font;
    }

    /**
     * H1, H2 and H3 map to 34, 17 and 0; any other value keeps defaultSize.
     */
    private static int getSize(String line, int defaultSize) {
        int size = defaultSize;
        int h1 = 34;
        int h2 = 17;
        int h3 = 0;
        int ini = line.indexOf("SIZE=\"")+6;
        int fin = line.indexOf("\"", ini);
        try{
            String tamano = line.substring(ini, fin);
            if (tamano.equals("H1")){
                size = h1;
            } else if (tamano.equals("H2")){
                size = h2;
            } else if (tamano.equals("H3")){
                size = h3;
            }
        } catch (Exception ex){

        }
        return size;
    }

    /**
     * Returns WIDTH as an integer, or defaultWidth when it is missing or invalid.
     */
    private static int getBMPWidth(String line, int defaultWidth){
        int iWidth;
        int ini = line.indexOf("WIDTH=\"") + 7;
        int fin = line.indexOf("\"", ini);
        try{
            String sWidth = line.substring(ini, fin);
            iWidth = Integer.valueOf(sWidth);
        } catch (Exception ex){
            iWidth = defaultWidth;
        }
        return iWidth;
    }

    /**
     * Converts a tag's X and ALIGN into a start column. Left keeps X, center subtracts half the
     * text length using integer division, and right subtracts the full length. Example X="16" with
     * "TOTAL": 16, 14 or 11. A negative result is treated by the callers as no padding.
     */
    private static int getAbsXPos (String linea, String texto) {
        int x = getXPos (linea);
        int absX = x;
        int align = getAlign(linea,0);
        switch (align){
            case 0: absX = x; break;
            case 1: absX = x - texto.length()/2; break;
            case 2: absX = x - texto.length(); break;
        }
        return absX;
    }

    /**
     * Returns 0 when X is missing or not an integer.
     */
    private static int getXPos(String line) {
        int x=0;
        int ini = line.indexOf("X=\"")+3;
        int fin = line.indexOf("\"", ini);
        try{
            x = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ex){

        }
        return x;
    }

    /**
     * Returns -1 when DECIMAL is missing or invalid. Callers pass it on unchanged.
     */
    private static int getDecimals(String line) {
        int dec=-1;
        int ini = line.indexOf("DECIMAL=\"")+9;
        int fin = line.indexOf("\"", ini);
        try{
            dec = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ex){

        }
        return dec;
    }

    /**
     * Returns 1000 when MAXCHAR is missing or invalid, so values of up to 1000 characters are not
     * cut.
     */
    private static int getMaxChar(String line) {
        int ch=1000;
        int ini = line.indexOf("MAXCHAR=\"")+9;
        int fin = line.indexOf("\"", ini);
        try{
            ch = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ex){

        }
        return ch;
    }

    /**
     * A count of zero or less returns the text unchanged.
     */
    private static String anadirEspacios(int espacios, String textoAux) {
        String texto = textoAux;
        for (int i=0; i<espacios; i++){
            texto = texto + " ";
        }
        return texto;
    }

    /**
     * There is no try here, so a missing closing quote makes substring throw to the caller. The
     * LOGO branch and getTextoAMostrar catch it.
     */
    private static String getLabel(String line) {
        int ini = line.indexOf("VALUE=\"")+7;
        int fin = line.indexOf("\"", ini);
        String etiqueta = line.substring(ini,fin);
        return etiqueta;
    }

    private static String getValorCampo(String campo, int dec, int maxchar, String linea) {
        // viene implementada en TObjetoImpresion
        return tObjetoImpresion.getValorCampo(campo, dec, maxchar, linea);
    }

    /**
     * ETIQUETA returns VALUE literally. For DATO, VALUE names one of five map keys: BASE gives
     * "base", PORIVA "por_iva", IMPIVA "imp_iva", PORREC "por_rec" and IMPREC "imp_rec". The value
     * is rounded with Redondear and formatted with a matching pattern, then SYMBOL is added. An
     * unknown VALUE yields just the symbol, and any exception yields "".
     */
    private static String getValorDesgloseIva(String lineaPlantillaDesglose, HashMap<String, Double> desgloseIva) {
        int ini;
        int fin;
        int dec;
        String dato;
        String symbol;
        String texto;
        DecimalFormat df;
        int iDigitosDecimales;
        try {
            texto = "";
            if (lineaPlantillaDesglose.contains("<ETIQUETA")) {
                texto = getLabel(lineaPlantillaDesglose);
            } else if (lineaPlantillaDesglose.contains("<DATO")) {
                ini = lineaPlantillaDesglose.indexOf("VALUE=\"") + 7;
                fin = lineaPlantillaDesglose.indexOf("\"", ini);
                dato = lineaPlantillaDesglose.substring(ini, fin);
                dec = getDecimals(lineaPlantillaDesglose);
                symbol = getSymbol(lineaPlantillaDesglose);
                // DECIMAL outside 0 to 4, including -1 when it is absent, keeps this two-decimal
                // pattern with Locale("us") symbols. For example, DECIMAL="1" selects "######0.0"
                // and rounds to one digit.
                df = new DecimalFormat("######0.00");
                df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
                iDigitosDecimales = 2;
                switch (dec){
                    case 0:
                        df = new DecimalFormat("######0");
                        iDigitosDecimales = 0;
                        break;
                    case 1:
                        df = new DecimalFormat("######0.0");
                        iDigitosDecimales = 1;
                        break;
                    case 2:
                        df = new DecimalFormat("######0.00");
                        iDigitosDecimales = 2;
                        break;
                    case 3:
                        df = new DecimalFormat("######0.000");
                        iDigitosDecimales = 3;
                        break;
                    case 4:
                        df = new DecimalFormat("######0.0000");
                        iDigitosDecimales = 4;
                        break;
                }
                if (dato.equals("DESGLOSE_IVA_BASE")) {
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("base"), iDigitosDecimales));
                } else if (dato.equals("DESGLOSE_IVA_PORIVA")) {
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("por_iva"), iDigitosDecimales));
                } else if (dato.equals("DESGLOSE_IVA_IMPIVA")) {
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("imp_iva"), iDigitosDecimales));
                } else if (dato.equals("DESGLOSE_IVA_PORREC")) {
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("por_rec"), iDigitosDecimales));
                } else if (dato.equals("DESGLOSE_IVA_IMPREC")) {
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("imp_rec"), iDigitosDecimales));
                }
                if (!symbol.equals("")){
                    texto = texto + symbol;
                }
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionBixolonBT::getDesgloseIva", ex);
            texto = "";
        }
        return texto;
    }

    /**
     * Turns printer status replies (handler what 2) into toasts and log lines, switching on arg1
     * with the status bits or value in arg2. Codes 18 and 23 are ignored, and unknown codes are
     * only logged. It runs on the handler's thread, which the Toast calls need.
     */
    private static void dispatchMessage(Message msg) {
        try {
            switch (msg.arg1) {
                case 2: // Buffer
                    if (msg.arg2 == 0) {
                        Log.w("ERPMobile Bixolon", "No error");
                        Toast.makeText(ERPMobile.context, "No error", Toast.LENGTH_SHORT).show();
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        // Bit 4 adds the cover text. Both bits of 0x60 must be set for the paper
                        // text.
                        if ((msg.arg2 & 4) == 4)
                            buffer.append("Cover is open.\n");
                        if ((msg.arg2 & 0x60) == 0x60)
                            buffer.append("Paper end sensor: paper not present.\n");
                        Log.w("ERPMobile Bixolon", buffer.toString());
                        Toast.makeText(ERPMobile.context, buffer.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                case 26:
                    Toast.makeText(ERPMobile.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    StringBuffer buffer = new StringBuffer(0);
                    // This reply uses different masks, 0x20 and 0x0C, for the same two texts.
                    if ((msg.arg2 & 0x20) == 0x20)
                        buffer.append("Cover is open.\n");
                    if ((msg.arg2 & 0x0C) == 0x0C)
                        buffer.append("Paper end sensor: no paper present.\n");
                    if (buffer.capacity() > 0)
                        Toast.makeText(ERPMobile.context, buffer.toString(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ERPMobile.context, "No error.", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    if (msg.arg2 == 4) {
                        Log.w("ERPMobile Bixolon","The status of TPH thermistor is overheating.");
                        Toast.makeText(ERPMobile.context, "The status of TPH thermistor is overheating.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 8:
                    if (msg.arg2 == 64)
                        Toast.makeText(ERPMobile.context, "SMPS mode", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ERPMobile.context, "Battery mode",Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    StringBuffer buffer1 = new StringBuffer();
                    // Shows the reply bytes in hexadecimal, up to the first zero byte.
                    byte[] response = (byte[])msg.obj;
                    for (int i=0; i<response.length; i++) {
                        if (response[i] == 0x00)
                            break;
                        buffer1.append(Integer.toHexString(response[i]) + " ");
                    }
                    Toast.makeText(ERPMobile.context, buffer1.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 14:
                    int speed = msg.arg2;
                    switch (speed) {
                        case 0:
                            Toast.makeText(ERPMobile.context, "Print speed: low", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(ERPMobile.context, "Print speed: medium",Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(ERPMobile.context, "Print speed: high",Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;

                    }
                    break;
                case 16:
                    switch (msg.arg2) {
                        case 0:
                            Toast.makeText(ERPMobile.context, "Print density: light", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(ERPMobile.context, "Print density: default",Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(ERPMobile.context, "Print density: dark",Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case 18:
                case 23:
                    break;
                case 24:
                    String text = "Power saving mode: ";
                    // A zero arg2 means the mode is off; any other value is shown as the saving
                    // time.
                    if (msg.arg2 == 0)
                        text += "false";
                    else
                        text += "true\n(Power saving time: " + msg.arg2 + ")";
                    Toast.makeText(ERPMobile.context, text, Toast.LENGTH_SHORT).show();
                    break;
                case 25:
                    if (msg.arg2 == 32)
                        Toast.makeText(ERPMobile.context, "Low voltage", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ERPMobile.context, "Normal voltage", Toast.LENGTH_SHORT).show();
                    break;
                case 31:
                    Toast.makeText(ERPMobile.context, "Size of data on receive buffer: " + msg.arg2 + " bytes", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Log.w("ERPMobile Bixolon", "POR DEFECTO");
                    break;
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("ERPMobile", ex.getMessage());
            }
        }
    }

    /**
     * Receives the printer callbacks. The no-argument Handler constructor binds it to the Looper
     * of the thread that constructs this object, so construction must happen on a thread that has
     * one. Handling connection state here is what keeps conectado up to date for the print paths.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:	// Cambio de estado de la conexión
                        // arg1 2 marks the printer connected and posts a notification; 1 and 0
                        // mark it disconnected. 0 also removes the notification, but only when
                        // ERPMobile.ImpresionBixolonBT is null.
                        switch (msg.arg1) {
                            case 2:
                                sendNotification("Impresora BT " + ConnectedDeviceName, "Impresora conectada", R.drawable.ic_actionbar_print);
                                conectado = true;
                                break;
                            case 1:
                                conectado = false;
                                break;
                            case 0:
                                if (ERPMobile.ImpresionBixolonBT == null)
                                    cancelNotification();
                                conectado = false;
                                break;
                        }
                        break;
                    case 2:
                        ImpresionBixolonBT.dispatchMessage(msg);
                        break;
                    case 4:	// Nombre del dispositivo
                        // The name is stored, then passed to setNombreImpresora, which stores the
                        // same value again.
                        ConnectedDeviceName = msg.getData().getString("device_name");

                        setNombreImpresora(ConnectedDeviceName);

                        sendNotification("Impresora BT " +ConnectedDeviceName, "", R.drawable.ic_actionbar_print);
                        break;
                    case 5:	// Toast
                        // The "toast" text is compared case-insensitively. The two listed texts
                        // become an error-icon notification, and any other text is shown as it is.
                        // A missing "toast" string throws, which the catch below logs.
                        if (msg.getData().getString("toast").equalsIgnoreCase("device connection was lost"))
                            sendNotification("Impresora BT " + ConnectedDeviceName, "No se ha podido conectar a la impresora", R.drawable.ic_actionbar_print_error);
                        else if (msg.getData().getString("toast").equalsIgnoreCase("unable to connect device"))
                            sendNotification("Impresora BT " + ConnectedDeviceName, "No se ha podido conectar a la impresora", R.drawable.ic_actionbar_print_error);
                        else
                            sendNotification("Impresora BT " + ConnectedDeviceName, msg.getData().getString("toast"), R.drawable.ic_actionbar_print);
                        break;
                    case 7:	// No paired device
                        sendNotification("Impresora BT " + ConnectedDeviceName, "No paired device", R.drawable.ic_actionbar_print_error);
                        break;
                    case 8:	// Print Complete
                        sendNotification("Impresora BT " + ConnectedDeviceName, "Impresion completa", R.drawable.ic_actionbar_print);
                        break;
                    case 10:	// No connected device
                        // Messages 10 and 13 notify only when msg.obj is null.
                        if (msg.obj == null) {
                            sendNotification("Impresora BT " + ConnectedDeviceName, "No connected device", R.drawable.ic_actionbar_print_error);
                        }
                        break;
                    case 13:	// No connected device
                        if (msg.obj == null) {
                            sendNotification("Impresora BT " + ConnectedDeviceName, "No connected device", R.drawable.ic_actionbar_print_error);
                        }
                        break;
                    case 3:
                        // arg1 11 posts MESSAGE_END_WORK back to this handler. 19 and 20 ask the
                        // printer for its stored image key codes, and 21 disconnects it.
                        switch (msg.arg1) {
                            case 11:
                                mHandler.obtainMessage(ImpresionBixolonBT.MESSAGE_END_WORK).sendToTarget();
                                int lStart = msg.arg2;
                                break;
                            case 19:
                                mBixolonPrinter.getDefinedNvImageKeyCodes();
                                break;
                            case 20:
                                mBixolonPrinter.getDefinedNvImageKeyCodes();
                                break;
                            case 21:
                                mBixolonPrinter.disconnect();
                                break;
                        }
                        break;
                }
            } catch (Exception ex) {
                Log.e("ERPMobile", "Error en ImpresionBixolonBT::Handler", ex);
            }
        }
    };
}

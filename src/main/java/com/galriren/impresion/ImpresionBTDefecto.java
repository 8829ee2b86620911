/*
 * Prints documents, repair orders and payment receipts on a Bluetooth printer by interpreting a
 * line-oriented text template read from the formats folder. The caller constructs the object,
 * which registers mHandler with the shared driver, then calls init() to create the
 * TObjetoImpresion holding the data. It then calls conectar() and waits for the handler to set
 * conectado before calling one of the Imprimir methods. Each Imprimir method stores its data and
 * sets templateFile; leerPlantilla loads the template lines, and imprimirPlantilla walks them,
 * building column-positioned text in a buffer and flushing it with alignment and size commands
 * when the size changes or an image, detail or totals block needs its own output. Most state
 * (driver, template, defaults, printer name, data object, device) is static, so every instance
 * shares it and the last values set persist between print jobs.
 */
package com.galriren.impresion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContacto;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TVendedor;
import com.galriren.erp.R;
import com.galriren.notifications.TNotification;
import com.mocoo.hang.rtprinter.driver.HsBluetoothPrintDriver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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

/**
 * Esta clase implementa la funcionalidad de imprimir (conexión y generación de documentos a partir de ficheros maquetados con formato .fmt)
 * en impresoras bluetooth con firmwares "clásicos" y cuyos drivers permitan interactuar con funcionalidad similar a la que usan los fabricantes clásicos
 * como Bixolon, Seiko, Custom, Rangta, etc
 *
 */
public class ImpresionBTDefecto {

    /**
     * Alignment codes returned by getAlign, sent as a byte to SetAlignMode and switched on in
     * getAbsXPos to shift a field's start column; a template line with no recognised ALIGN value
     * falls back to the caller's default.
     */
    private static final int ALIGNMENT_LEFT = 0;
    private static final int ALIGNMENT_CENTER = 1;
    private static final int ALIGNMENT_RIGHT = 2;

    /**
     * Font codes selected by SIZE="H1", "H2" and "H3" in getSize; imprimirPlantilla passes the
     * chosen code as a byte to both SetFontEnlarge and SetLineSpacing when it flushes text.
     */
    private static final byte TEXT_SIZE_H1=0x22;
    private static final byte TEXT_SIZE_H2=0x11;
    private static final byte TEXT_SIZE_H3=0x00;

    static final int REQUEST_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE;
    static final int RESULT_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE-1;
    static final int MESSAGE_START_WORK = Integer.MAX_VALUE-2;
    static final int MESSAGE_END_WORK = Integer.MAX_VALUE-3;

    /**
     * Driver reference obtained in the constructor; every print, alignment and font command in
     * this class goes through it, and because the field is static all instances use the same
     * reference.
     */
    public static HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;
    static final String RPP200 = "RPP200";
    static final String RPP300 = "RPP300";

    /**
     * Log tag used for the progress and not-connected messages of the Imprimir methods.
     */
    private static String Impresion = "Impresión Rongta";
    /**
     * Name of the connected printer, empty until mHandler receives a connection message and reads
     * it from device; it appears in the status notifications and decides the default receipt
     * template in cargarPlantillaCobro.
     */
    private static String ConnectedDeviceName = "";

    /**
     * Used by getBMPWidth as the signature width when the IMG_FIRMA line has no integer WIDTH; the
     * height is then scaled to keep the aspect ratio.
     */
    private static int defaultWidth = 300;  // ancho máximo para imprimir algo Bitmap
    /**
     * Alignment and size taken from the <DOCUMENTO line; every text flush re-sends defaultAlign,
     * and defaultSize is the size used by any template line without a SIZE attribute. Being
     * static, they keep the previous template's values until the next <DOCUMENTO line is read.
     */
    private static int defaultAlign = ALIGNMENT_LEFT;
    private static int defaultSize = TEXT_SIZE_H3;
    private static int defaultLevel = 25;

    /**
     * Re-fetched with identifier 4 in both sendNotification and cancelNotification, so both act on
     * the same notification instance.
     */
    private TNotification Notificacion;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set by mHandler from the driver's state messages; the Imprimir methods print only while it
     * is true, so a print requested right after conectar() is skipped if the connection message
     * has not arrived yet.
     */
    public boolean conectado = false;

    /**
     * templateFile names the .fmt file inside templateFolder; the Imprimir methods set it before
     * leerPlantilla reads it, and plantilla then holds that file's non-empty lines for
     * imprimirPlantilla.
     */
    private static String templateFile;
    private static String templateFolder;
    private static ArrayList<String> plantilla = new ArrayList<>();

    /**
     * Data source for every DATO field, the detail rows, the VAT breakdown, the totals and the
     * signature; it is created by init(), so init() must run before any Imprimir or set method,
     * whose dereference otherwise throws NullPointerException (caught and logged in the Imprimir
     * methods, not in the setters).
     */
    private static TObjetoImpresion tObjetoImpresion;
    /**
     * Device resolved in conectar(); mHandler reads its name when a connection message arrives.
     */
    private static BluetoothDevice device;

    /**
     * constructor de la clase de impresión bluetooth.
     */
    public ImpresionBTDefecto() {
        // All set-up shares one try, so a failure at any step is logged and leaves the later
        // fields unset; mHandler is already assigned at this point because field initialisers run
        // before the constructor body.
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
            // Registering the handler is what lets the driver's messages update conectado and the
            // printer name.
            BLUETOOTH_PRINTER.setHandler(mHandler);
            // Templates and the logo image are later looked up in this folder.
            templateFolder = ERPMobile.pathFormatos.getPath();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT", e);
        }
    }

    /**
     * crea el objeto que se pasará a la plantilla
     */
    public void init(){
        try {
            // A new object per call discards any document, order, collector, contact or receipt
            // data set for a previous job.
            tObjetoImpresion = new TObjetoImpresion();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT", e);
        }
    }

    /**
     * conecta con la impresora bluetooth guardada en las preferencias
     */
    public void conectar(){
        try {
            // The address comes from the Bluetooth printer preference with an empty default; with
            // no stored printer, getRemoteDevice rejects the address with
            // IllegalArgumentException, which is caught and logged, and no connection is
            // attempted.
            String sAddress = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_impresora_bluetooth), "");
            device = mBluetoothAdapter.getRemoteDevice(sAddress);
            // start() is called before connect(); the outcome is not returned here but arrives
            // later through mHandler, which is what sets conectado.
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(device);

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT::conectar", e);
        }

    }

    /**
     * muestra una notificación con el estado de la impresora
     *
     * @param msg1
     * @param msg2
     * @param ico
     */
    private void sendNotification(String msg1, String msg2, int ico) {
        try {
            // The same identifier-4 instance is written on every call; an empty msg1 or msg2
            // leaves the corresponding text untouched, and a failure is logged only when the
            // exception has a message.
            Notificacion = TNotification.getInstance(4);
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
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
    }

    /**
     * cancela el mensajito
     */
    public void cancelNotification(){
        try {
            // Fetches the same identifier-4 instance that sendNotification fills, so the
            // printer-status notification is the one removed.
            Notificacion  = TNotification.getInstance(4);
            Notificacion.cancelNotification();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT::cancelNotification", e);
        }
    }

    /**
     * Desconecta a la impresora bluetooth
     *
     * @param bSalir
     */
    public void desconectar(boolean bSalir){
        try {
            // The status notification is cancelled only when bSalir is true; otherwise only the
            // driver is stopped.
            BLUETOOTH_PRINTER.stop();
            if (bSalir){
                cancelNotification();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT::desconectar", e);
        }
    }

    /**
     * obtiene el nombre de la impresora
     *
     * @return nombre de la impresora conectada
     */
    public static String getNombreImpresora() {
        return ConnectedDeviceName;
    }

    /**
     * establece el nombre de la impresora
     *
     * @param nombre - nombre a establecer
     */
    public static void setNombreImpresora(String nombre){
        // Also called by mHandler on connection, so a name set here is replaced by the next
        // connection message.
        ConnectedDeviceName = nombre;
    }


    /**
     * Imprimie en la impresora conectada, el documento indicado
     *
     * @param DocumentoAux - documento imprimir
     */
    public void ImprimirDocumento(TDocumento DocumentoAux, String sFormato){
        try {
            // The document is stored before the connection check, so it stays in tObjetoImpresion
            // even when nothing is printed; when not connected the request is only logged at debug
            // level, with no retry and no message to the user.
            tObjetoImpresion.setDocumento(DocumentoAux);
            if (conectado) {
                Log.i(Impresion, "Iniciando carga de plantilla");
                // templateFile must be set before leerPlantilla, which reads
                // templateFolder/templateFile, and leerPlantilla must run before
                // imprimirPlantilla, which walks the freshly loaded lines.
                templateFile = sFormato;
                leerPlantilla();		// carga del formato
                imprimirPlantilla();    // realiza la maquetación
                Log.i(Impresion, "Final de la impresión");
            } else {
                Log.d(Impresion, "No conectado en ImpresionRongtaBT");
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT::ImprimirDocumento", e);
        }
    }

    /**
     * imprime en la impresora conectada el orden de reparación
     *
     * @param tOrdenReparacionAux - orden de reparación a imprimir
     */
    public void ImprimirOrden(TOrdenReparacion tOrdenReparacionAux, String sFormato){
        try {
            // Same flow as ImprimirDocumento, with the repair order as the data source and
            // sFormato as the template file name.
            tObjetoImpresion.setOrdenReparacion(tOrdenReparacionAux);
            if (conectado) {
                Log.i(Impresion, "Iniciando carga de plantilla");
                templateFile = sFormato;
                leerPlantilla();		// carga del formato
                imprimirPlantilla();    // realiza la maquetación
                Log.i(Impresion, "Final de la impresión");
            } else {
                Log.d(Impresion, "No conectado en ImpresionRongtaBT");
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT::ImprimirDocumento", e);
        }
    }

    /**
     * imprime el recibo de pago
     * @param MovimientoCarteraAux
     */
    public void ImprimirCobro(TMovimientoCartera MovimientoCarteraAux){
        try {
            // Only the payment movement is set here; any collector, contact or document stored
            // earlier through the set methods stays in tObjetoImpresion and is available to the
            // receipt template.
            tObjetoImpresion.setMovimientoCartera(MovimientoCarteraAux);
            if (conectado) {
                Log.i(Impresion, "Iniciando carga de plantilla de cobro");
                // The template name comes from the printer name and preferences rather than from
                // the caller, and must be chosen before the template is read.
                cargarPlantillaCobro();
                leerPlantilla();		// carga del formato
                imprimirPlantilla();    // realiza la maquetación
                Log.i(Impresion, "Final de la impresión de cobro");
            } else {
                Log.d(Impresion, "No conectado en ImpresionRongtaBT");
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT::ImprimirCobro", e);
        }
    }

    /**
     * fija el vendedor para impresión de forma rápida
     *
     * @param VendedorAux - objeto vendedor para impresión rápida
     */
    public void setVendedorCobro(TVendedor VendedorAux){
        // No try block here, so calling it before init() throws NullPointerException to the
        // caller.
        tObjetoImpresion.setCobrador(VendedorAux);
    }

    /**
     * fija el contacto por si es obligatoria su firma
     *
     * @param ContactoAux - objeto contacto para firma
     */
    public void setContactoFirma(TContacto ContactoAux){
        // generarTexto blanks LINK="CTO_FIRMA" fields when this contact is null or its number is
        // not positive.
        tObjetoImpresion.setContacto(ContactoAux);
    }

    /**
     * fija el documento de cara a imprimir sus líneas de cobro
     *
     * @param DocumentoAux
     */
    public void setDocumentoCobro(TDocumento DocumentoAux){
        // ImprimirDocumento overwrites this same field, while ImprimirCobro leaves it as set here.
        tObjetoImpresion.setDocumento(DocumentoAux);
    }

    /**
     * fija la plantilla por defecto para imprimir cobro
     *
     */
    private static void cargarPlantillaCobro() {
        // The default depends on the connected printer name: a name containing the text checked
        // below selects recibi_r200.fmt, and any other name, including the empty name before
        // connection, keeps recibi_r300.fmt. A receipt format stored under the preference key read
        // afterwards takes precedence, and the name-based default applies only when that key is
        // absent.
        try {
            // plantilla por defecto
            String templateAux = "recibi_r300.fmt";
            // compruebo si la impresora es 200
            if(getNombreImpresora().contains("RPP200")){
                templateAux = "recibi_r200.fmt";
            }
            // obtengo la plantilla guardada en las preferencias si existiera
            templateFile = ERPMobile.bdPrefs.getString("formato_recibo_bixolon", templateAux);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionRongtaBT::cargarPlantillaCobro", e);
        }
    }

    /**
     * lee el formato de plantilla seleccionada
     *
     */
    private static void leerPlantilla() {
        try {
            // A fresh list is created on every call, so lines from the previous template never
            // carry over; if the file is missing the list stays empty and imprimirPlantilla prints
            // nothing.
            plantilla = new ArrayList<>();
            InputStream inputStream = null;

            try {
                // Only an existing regular file is read; otherwise a toast tells the user that no
                // format is selected.
                File tplFile = new File(templateFolder, templateFile);
                if(tplFile.exists() && tplFile.isFile()){
                    inputStream = new FileInputStream(tplFile);
                    // Read with the platform default charset; lines that are exactly empty are
                    // dropped, while lines made only of spaces are kept.
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    while ((line = in.readLine()) != null) {
                        if (!line.equals("")) {
                            plantilla.add(line);
                        }
                    }
                }else{
                    Toast.makeText(ERPMobile.context, "No hay formato seleccionado.", Toast.LENGTH_LONG).show();
                }

            } catch (IOException e) {
                Log.e("Error", e.getMessage());
            } finally {
                // Closing the underlying stream in finally releases the file whether or not
                // reading failed; the reader wrapping it is not closed separately.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("Error", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
    }

    /**
     * imprime el texto donde se le indique
     *
     * @param sData
     */
    private void printRongta(String sData) {
        try {
            // Text is encoded as ISO-8859-1, one byte per character, so characters outside that
            // set are sent as '?'; any exception, including a failed write, is swallowed and the
            // text is dropped without notice.
            BLUETOOTH_PRINTER.printByteData(sData.getBytes("ISO-8859-1"));
        } catch (Exception ignored) {
        }
    }

    /**
     * imprime el documento con el formato indicado
     *
     */
    private void imprimirPlantilla() {
        try {
            // documento buffers text not yet sent, laid out by column with \n between rows;
            // sizeAux is the font size of that buffered text, and flagImprimir becomes true once a
            // first LINEA has been buffered, so the first LINEA never triggers a flush.
            String documento = "";
            float size, sizeAux = 0;
            boolean flagImprimir = false;

            // Tags are matched with contains() in this order, so a line is handled by the first
            // branch whose tag it contains; LINEA, DETALLE, DESGLOSE_IVA and TOTALES blocks are
            // consumed from this same iterator, so the outer loop resumes after their closing tag.
            Iterator<String> iterPlantilla = plantilla.iterator();
            while (iterPlantilla.hasNext()) {
                String linea = iterPlantilla.next();
                if (linea.contains("<DOCUMENTO")) {
                    // When ALIGN or SIZE is missing, getAlign and getSize fall back to 0, which is
                    // ALIGNMENT_LEFT and TEXT_SIZE_H3.
                    defaultAlign = getAlign(linea, 0);
                    defaultSize = getSize(linea, 0);
                    // ESC t: selecciona la tabla de caracteres
                    BLUETOOTH_PRINTER.BT_Write(new byte[]{0x1B, 0x74, 23});

                } else if (linea.contains("<LINEA")) {
                    // One font setting applies to a whole flushed chunk, so a row of a different
                    // size first sends the buffered rows with their own size sizeAux: a SIZE="H1"
                    // row followed by an H3 row sends the H1 text with TEXT_SIZE_H1 before the H3
                    // text is buffered. Rows of equal size keep accumulating.
                    size = getSize(linea, defaultSize);

                    // si varios sizes y ya lo he guardado
                    if (flagImprimir && size != sizeAux) {
                        // me aseguro la fuente bien
                        BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                        BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                        printRongta(documento);
                        documento = "";
                    }
                    // Consumes the row's inner lines; linea ends up holding the </LINEA> line,
                    // which falls into the plain-field branch with no text and is what makes the
                    // check after this chain add the row's line break.
                    while (iterPlantilla.hasNext() && !(linea.contains("</LINEA>"))) {
                        String texto = "";
                        String lineaPosicion = iterPlantilla.next();
                        linea = lineaPosicion;
                        // A group concatenates the texts of its DATO and ETIQUETA lines up to
                        // </GRUPO> and places the combined string once, using the <GRUPO line's X
                        // and ALIGN.
                        if (linea.contains("<GRUPO")) {
                            while (iterPlantilla.hasNext() && !linea.contains("</GRUPO>")) {
                                linea = iterPlantilla.next();
                                texto = generarTexto(linea, texto);
                            }
                            documento = colocarTexto(lineaPosicion, texto, documento);
                        } else if (linea.contains("<PAGADO")) {
                            // PAGADO text is shown only when the total is non-zero and equals the
                            // advance payment at the configured precision: total 100 with advance
                            // 100 prints it, total 0 does not. The buffer is sent at sizeAux, the
                            // label at the PAGADO line's own size, and then spacing goes back to
                            // defaultSize and enlargement to sizeAux.
                            size = getSize(linea, defaultSize);
                            if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(),2) != 0 && ERPMobile.Redondear(tObjetoImpresion.getDocTotal(),ERPMobile.iDigitosDecimales) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(),ERPMobile.iDigitosDecimales)) {
                                // cambio el tamaño de salida
                                BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                                BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                                BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                                printRongta(documento);
                                String textoCampo = getLabel(linea); // saco la etiqueta
                                // The label's padding is its absolute X minus the length of the
                                // buffered text just sent, so with a long buffer the difference is
                                // negative and no spaces are added.
                                String lineaImprimirCampo = colocarTextoRelativo(linea, textoCampo, documento);
                                // cambio el tamaño de salida
                                BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                                BLUETOOTH_PRINTER.SetLineSpacing((byte) size);
                                BLUETOOTH_PRINTER.SetFontEnlarge((byte) size);
                                printRongta(lineaImprimirCampo);
                                documento = "";
                                // cambio de nuevo el tamaño de salida
                                BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                                BLUETOOTH_PRINTER.SetLineSpacing((byte) defaultSize);
                                BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                                printRongta(documento);
                            }
                            // Restoring size keeps the PAGADO size from becoming the row size
                            // stored in sizeAux after the row.
                            size = sizeAux;
                        } else if (linea.contains("<NOPAGADO")) {
                            // NOPAGADO is the counterpart, shown when the total exceeds the
                            // advance: total 100 with advance 40 prints it, equal amounts or a
                            // zero total do not; its output sequence mirrors PAGADO, restoring
                            // sizeAux for both spacing and enlargement.
                            size = getSize(linea, defaultSize);
                            if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(),ERPMobile.iDigitosDecimales) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(),ERPMobile.iDigitosDecimales)) {
                                // cambio el tamaño de salida
                                BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                                BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                                BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                                printRongta(documento);
                                String textoCampo = getLabel(linea); // saco la etiqueta
                                String lineaImprimirCampo = colocarTextoRelativo(linea, textoCampo, documento);
                                // cambio el tamaño de salida
                                BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                                BLUETOOTH_PRINTER.SetLineSpacing((byte) size);
                                BLUETOOTH_PRINTER.SetFontEnlarge((byte) size);
                                printRongta(lineaImprimirCampo);
                                documento = "";
                                // cambio de nuevo el tamaño de salida
                                BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                                BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                                BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                                printRongta(documento);
                            }
                            size = sizeAux;
                        } else {
                            // texto starts empty for each plain line, and text longer than MAXCHAR
                            // (1000 when absent) is cut at that length. Without MAXLINES the
                            // remainder is dropped; with it, up to MAXLINES further lines of
                            // MAXCHAR characters are placed at the same column, each followed by
                            // \n. With MAXCHAR="10", MAXLINES="2" and 25 characters, the row gets
                            // 10 characters, then 10 and 5 on two extra lines.
                            texto = generarTexto(linea, texto);
                            int maxchar = getMaxChar(linea);
                            if (texto.length() > maxchar) {
                                String textoImprimir = texto.substring(0, maxchar);
                                documento = colocarTexto(lineaPosicion, textoImprimir, documento);
                                texto = texto.substring(maxchar, texto.length());
                                // reviso que no haya multimaxline
                                if (linea.contains("MAXLINES") && texto.length() > 0) {
                                    int lineasImpresas = 1;
                                    int maxlines = getMaxLines(linea);
                                    documento += "\n";
                                    // por cada linea saco maxchar caracteres
                                    while (lineasImpresas <= maxlines && texto.length() > 0) {
                                        if (texto.length() > maxchar) {
                                            String textoImprimir2 = texto.substring(0, maxchar);
                                            documento = colocarTexto(lineaPosicion, textoImprimir2, documento);
                                            documento += "\n";
                                            texto = texto.substring(maxchar, texto.length());
                                        } else {
                                            String textoImprimir2 = texto.substring(0, texto.length());
                                            documento = colocarTexto(lineaPosicion, textoImprimir2, documento);
                                            documento += "\n";
                                            texto = "";
                                        }
                                        lineasImpresas++;
                                    }
                                }
                            } else {
                                // me posiciono donde tengo que imprimir
                                documento = colocarTexto(lineaPosicion, texto, documento);
                            }
                        }
                    }
                    // From here on the buffer holds this row's text at this size, which the next
                    // size change or flush uses.
                    flagImprimir = true;
                    sizeAux = size;

                } else if (linea.contains("<DETALLE")) {
                    // A detail block is flushed separately: pending text is sent at sizeAux only
                    // if the sizes differ, and pending text of the same size stays in the buffer
                    // and prints together with the detail rows.
                    size = getSize(linea, defaultSize);
                    if (size != sizeAux) {
                        // cambio el tamaño de salida
                        BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                        BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                        BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                        printRongta(documento);
                        documento = "";
                    }
                    // The lines from <DETALLE through </DETALLE> are collected and rendered once
                    // per document line by imprimirDetalleDocumento, where the <DETALLE line
                    // itself adds nothing.
                    String LineaDetalleCabeceraAux = linea;
                    String lineaDetalle = linea;
                    ArrayList<String> PlantillaDetalle = new ArrayList<>();
                    PlantillaDetalle.add(linea);
                    while (iterPlantilla.hasNext() && !lineaDetalle.contains("</DETALLE>")) {
                        lineaDetalle = iterPlantilla.next();
                        PlantillaDetalle.add(lineaDetalle);
                    }
                    documento = imprimirDetalleDocumento(PlantillaDetalle, LineaDetalleCabeceraAux, documento);
                    // cambio el tamaño de salida
                    BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                    // The detail text is printed at the block's own size; sizeAux keeps the size
                    // of the last LINEA, so later flushes still use that.
                    BLUETOOTH_PRINTER.SetLineSpacing((byte) size);
                    BLUETOOTH_PRINTER.SetFontEnlarge((byte) size);
                    printRongta(documento);
                    documento = "";

                } else if (linea.contains("<DESGLOSE_IVA")) {
                    // The VAT breakdown is appended to the buffer without a flush, so it is
                    // printed with the next flush at sizeAux.
                    String lineaDesglose = linea;
                    ArrayList<String> PlantillaDesglose = new ArrayList<>();
                    PlantillaDesglose.add(linea);
                    while (iterPlantilla.hasNext() && !lineaDesglose.contains("</DESGLOSE_IVA>")) {
                        lineaDesglose = iterPlantilla.next();
                        PlantillaDesglose.add(lineaDesglose);
                    }
                    documento = imprimirDesgloseIvaDocumento(PlantillaDesglose, documento);

                } else if (linea.contains("<TOTALES")) {
                    String lineaTotales = linea;
                    ArrayList<String> PlantillaTotales = new ArrayList<>();
                    PlantillaTotales.add(linea);
                    while (iterPlantilla.hasNext() && !lineaTotales.contains("</TOTALES>")) {
                        lineaTotales = iterPlantilla.next();
                        PlantillaTotales.add(lineaTotales);
                    }
                    // cambio el tamaño de salida
                    BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                    // Pending text is flushed first because imprimirTotalesDocumento sends each
                    // total row straight to the printer and returns the buffer unchanged, here
                    // empty.
                    BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                    BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                    printRongta(documento);
                    documento = "";
                    documento = imprimirTotalesDocumento(PlantillaTotales, documento);
                } else if (linea.contains("<LOGO")) {
                    //
                    // imprimo el logo indicado
                    //
                    // cambio el tamaño de salida
                    BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                    BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                    BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                    printRongta(documento);
                    documento = "";
                    // The VALUE must parse as a non-negative integer for a logo to print; a
                    // missing or non-numeric value logs an error and skips the logo. Beyond that
                    // check the number does not choose the image, which is the file named by the
                    // logo preference, default logo.jpg, in the templates folder.
                    int id = -1;
                    try {
                        id = Integer.valueOf(getLabel(linea));
                    } catch (Exception e) {
                        Log.e("ERPMobile", "Error en ImpresionRongta::imprimiendo logo", e);
                    }
                    if (id >= 0) {
                        String sImgLogo = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");
                        File logoFile = new File(templateFolder + File.separator + sImgLogo);
                        if (logoFile.exists() && logoFile.isFile()) {
                            ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
                            // decodeFile returns null for an image it cannot decode, in which case
                            // the next call throws and the outer catch ends the whole job, leaving
                            // later template lines and any buffered text unprinted.
                            Bitmap bitmap = BitmapFactory.decodeFile(templateFolder + File.separator + sImgLogo);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);
                            BLUETOOTH_PRINTER.printImage(bitmap);
                        }
                    }
                } else if (linea.contains("<IMG_FIRMA")) {
                    //
                    // imprimo la firma
                    //
                    // cambio el tamaño de salida
                    BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                    BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                    BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                    printRongta(documento);
                    documento = "";

                    // Signature alignment defaults to centre when the line has no ALIGN; without
                    // signature bytes the tag prints nothing.
                    int iImgAlign = getAlign(linea, 1);
                    if (tObjetoImpresion.getFirma() != null) {
                        Bitmap bmpFirma = BitmapFactory.decodeByteArray(tObjetoImpresion.getFirma(), 0, tObjetoImpresion.getFirma().length);

                        // Creo el bitmap para el fondo blanco
                        Bitmap firmaWithBG = Bitmap.createBitmap(bmpFirma.getWidth(), bmpFirma.getHeight(), bmpFirma.getConfig());
                        // coloco el fondo blanco
                        firmaWithBG.eraseColor(Color.WHITE);
                        // relleno con original
                        Canvas canvas = new Canvas(firmaWithBG);
                        // Drawing the signature over a white-filled bitmap of the same size turns
                        // any transparent pixels white before scaling.
                        canvas.drawBitmap(bmpFirma, 0f, 0f, null);
                        // libero el bitmap de firma original
                        bmpFirma.recycle();

                        // The width comes from WIDTH or defaultWidth, and the height keeps the
                        // aspect ratio with integer division: a 600x200 signature at width 300
                        // becomes 300x100.
                        int iWidth = getBMPWidth(linea, defaultWidth);
                        int iHeight = (firmaWithBG.getHeight() * iWidth) / firmaWithBG.getWidth();
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(firmaWithBG, iWidth, iHeight, false);
                        // libero el bitmap de firma con fondo blanco
                        firmaWithBG.recycle();
                        // This image alignment stays in effect until the next flush re-sends
                        // defaultAlign.
                        BLUETOOTH_PRINTER.SetAlignMode((byte) iImgAlign);
                        BLUETOOTH_PRINTER.printImage(bitmapResized);
                    }
                } else {
                    // Text buffered since the last flush is only sent when the closing
                    // </DOCUMENTO> tag is reached; lines matching no tag are ignored.
                    if (linea.contains("</DOCUMENTO>")) {
                        // cambio el tamaño de salida
                        BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                        BLUETOOTH_PRINTER.SetLineSpacing((byte) sizeAux);
                        BLUETOOTH_PRINTER.SetFontEnlarge((byte) sizeAux);
                        printRongta(documento);
                    }
                }
                // Each row ends with a line break, added here because linea holds the closing tag
                // after the LINEA loop.
                if (linea.contains("</LINEA>")) {
                    documento += "\n";
                }
            }
        } catch (Exception e) {
            // Any exception abandons the rest of the template; output already flushed has been
            // sent, buffered text has not.
            Log.e("ERPMobile", "Error en ImpresionRongta::imprimirPlantilla", e);
        }
    }

    /**
     * imprime el detalle del documento en la impresora
     *
     * @param Detalle
     * @param LineaDetalleCabeceraAux
     * @param documento
     * @return el texto de las líneas del documento
     */
    private String imprimirDetalleDocumento(ArrayList<String> Detalle, String LineaDetalleCabeceraAux, String documento) {
        try {
            // Renders the detail template once per document line, after setLineaAImprimir selects
            // the current line in tObjetoImpresion; text is appended to documento, which is
            // returned even after an exception, holding the rows built so far.
            for (int iLinea = 0; iLinea < tObjetoImpresion.getNumLineas(); iLinea++) {
                // obtengo la linea que quiero imprimir en este momento
                tObjetoImpresion.setLineaAImprimir(iLinea);
                // guardo el tamaño de la linea antes de añadir nada (será la posición en el documento a partir de la que en caso de agrupar, se puede insertar el texto)
                int posLineaOriginal = documento.length();
                // posLineaOriginal is the insertion point: plain fields and groups are spliced in
                // there, so they land on the row's first line even after a wrapped concept has
                // added continuation lines.
                Iterator<String> iterDetalle = Detalle.iterator();
                while (iterDetalle.hasNext()) {
                    String lineaDetalle = iterDetalle.next();
                    String texto = "";
                    String lineaPosicion = lineaDetalle;
                    // The header line adds nothing.
                    if (lineaDetalle.contains("<DETALLE")) {
                    } else if (lineaDetalle.contains("<TRABAJO")) {
                        // The line after <TRABAJO is read without checking hasNext; if the block
                        // ends there, NoSuchElementException stops the remaining rows through the
                        // catch below.
                        lineaDetalle = iterDetalle.next();
                        lineaPosicion = lineaDetalle;
                        String textoCampo = "";
                        if (lineaDetalle.contains("<GRUPO")) {
                            while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>")) {
                                lineaDetalle = iterDetalle.next();
                                textoCampo = generarTexto(lineaDetalle, textoCampo);
                            }
                        } else {
                            textoCampo = getTextoAMostrar(lineaDetalle);
                        }
                        // Work text is placed only when tObjetoImpresion reports a new work for
                        // this line; observations are split on \r\n and each piece is placed at
                        // the same column, separated by line breaks with none after the last.
                        // Empty text is not placed.
                        if (tObjetoImpresion.isNuevoTrabajo()) {
                            if(lineaDetalle.contains("TRABAJO_OBSERVACIONES") && !textoCampo.isEmpty()){
                                String[] sLineasObservaciones = textoCampo.split("\r\n");
                                for(int iLin = 0; iLin<sLineasObservaciones.length;iLin++ ){
                                    documento = colocarTexto(lineaPosicion, sLineasObservaciones[iLin], documento);
                                    if (iLin<(sLineasObservaciones.length-1)){
                                        documento += "\n";
                                    }
                                }
                            }else{
                                if (!textoCampo.isEmpty()){
                                    documento = colocarTexto(lineaPosicion, textoCampo, documento);
                                }
                            }
                        }
                    } else if (lineaDetalle.contains("<TIPO_LINEA")) {
                        // Same read-ahead as TRABAJO; the line-type text is placed whenever
                        // isNuevoTipoLinea is true, even if empty.
                        lineaDetalle = iterDetalle.next();
                        lineaPosicion = lineaDetalle;
                        String textoCampo = "";
                        if (lineaDetalle.contains("<GRUPO")) {
                            while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>")) {
                                lineaDetalle = iterDetalle.next();
                                textoCampo = generarTexto(lineaDetalle, textoCampo);
                            }
                        } else {
                            textoCampo = getTextoAMostrar(lineaDetalle);
                        }
                        if (tObjetoImpresion.isNuevoTipoLinea()) {
                            documento = colocarTexto(lineaPosicion, textoCampo, documento);
                        }
                    } else if (lineaDetalle.contains("<DATO") && lineaDetalle.contains("LINEA_CONCEPTO") && lineaDetalle.contains("MAXLINES")) {
                        // imprime el concepto de línea con multimaxchar
                        String textoCampo = getTextoAMostrar(lineaDetalle);
                        // Here MAXLINES counts all lines including the first. With MAXCHAR 10 and
                        // "Tornillo de acero inox", the first cut "Tornillo d" is trimmed back to
                        // its last space, giving "Tornillo"; the rest " de acero inox" yields " de
                        // acero " and then " inox", so with MAXLINES 2 " inox" is dropped. A piece
                        // with no space is cut hard at MAXCHAR.
                        int maxChars = getMaxChar(lineaDetalle);
                        int lineasImpresas = 1;
                        while (getMaxLines(lineaDetalle) >= lineasImpresas && textoCampo.length() > 0) {
                            lineasImpresas++;
                            String textoImprimir = textoCampo;
                            if (textoImprimir.length() > maxChars) {
                                textoImprimir = textoCampo.substring(0, maxChars);
                                // corto por el último espacio para no partir palabras
                                if (!textoImprimir.endsWith(" ") &&  !textoCampo.startsWith(" ")) {
                                    int espacio = textoImprimir.lastIndexOf(" ");
                                    if (espacio != -1) {
                                        textoImprimir = textoImprimir.substring(0, espacio);
                                    }
                                }
                                textoCampo = textoCampo.substring(textoImprimir.length(), textoCampo.length());
                                if(!textoCampo.startsWith(" ")){
                                    // The remainder is given a leading space, so from the second
                                    // piece on the startsWith check above skips the trim and
                                    // pieces are cut at exactly MAXCHAR characters.
                                    textoCampo = " "+textoCampo;
                                }
                            }else{
                                textoCampo = "";
                            }
                            documento = colocarTexto(lineaDetalle, textoImprimir, documento);
                            // After the first piece the insertion point moves to the end of that
                            // first line, so fields that follow in the template are spliced before
                            // the continuation lines rather than after them.
                            if(lineasImpresas == 2){
                                posLineaOriginal = documento.length();
                            }
                            // A break is added only when another piece will follow within
                            // MAXLINES.
                            if (getMaxLines(lineaDetalle) >= lineasImpresas && textoCampo.length() > 0 ) {
                                documento += "\n";
                            }
                        }
                    } else if (lineaDetalle.contains("</DETALLE>")) {
                        // Each document line of the detail ends with a line break.
                        documento += "\n";
                    } else if (lineaDetalle.contains("</TRABAJO>")) {
                        // For a new work, a break is added only if the work text did not already
                        // end the line.
                        if (tObjetoImpresion.isNuevoTrabajo()) {
                            // añado un salto de línea si no hay
                            if (!documento.endsWith("\n")) {
                                documento += "\n";
                            }
                        }
                    } else if (lineaDetalle.contains("</TIPO_LINEA>")) {
                        if (tObjetoImpresion.isNuevoTipoLinea()) {
                            documento += "\n";
                        }
                    } else if (lineaDetalle.contains("<GRUPO")) {
                        // A group is built as in the main template and spliced at the insertion
                        // point: the text after posLineaOriginal is cut off, the group placed, the
                        // insertion point moved past it and the cut text re-appended.
                        while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>")) {
                            lineaDetalle = iterDetalle.next();
                            texto = generarTexto(lineaDetalle, texto);
                        }
                        // me posiciono donde tengo que imprimir
                        String restoDocumento = documento.substring(posLineaOriginal, documento.length());
                        documento = documento.substring(0, posLineaOriginal);
                        documento = colocarTexto(lineaPosicion, texto, documento);
                        posLineaOriginal = documento.length();
                        documento += restoDocumento;
                    } else {
                        // imprime un texto normal 
                        String textoCampo = getTextoAMostrar(lineaDetalle);
                        // An empty value is skipped so it neither pads the row nor moves the
                        // insertion point. On the first row, with "Tornillo\n de acero " and the
                        // insertion point after "Tornillo", a price at X=20 becomes "Tornillo", 12
                        // spaces and the price, followed by the re-appended "\n de acero ".
                        if( textoCampo.length() > 0) {
                            // me posiciono donde tengo que imprimir
                            String restoDocumento = documento.substring(posLineaOriginal, documento.length());
                            documento = documento.substring(0, posLineaOriginal);
                            documento = colocarTexto(lineaDetalle, textoCampo, documento);
                            posLineaOriginal = documento.length();
                            documento += restoDocumento;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
        return documento;
    }

    /**
     * imprime el desglose de iva del documento en la impresora
     *
     * @param PlantillaDesglose
     * @param documento
     * @return
     */
    private String imprimirDesgloseIvaDocumento(ArrayList<String> PlantillaDesglose, String documento) {
        try {
            // Renders the whole breakdown template once per VAT map from tObjetoImpresion,
            // appending to the buffer; an empty list leaves documento unchanged.
            Iterator<HashMap<String, Double>> IterDesgloseIvas = tObjetoImpresion.getDocDesgloseIvas().iterator();
            while (IterDesgloseIvas.hasNext()) {
                HashMap<String, Double> desgloseIva = IterDesgloseIvas.next();
                Iterator<String> iterPlantillaDesglose = PlantillaDesglose.iterator();
                while (iterPlantillaDesglose.hasNext()) {
                    String lineaPlantillaDesglose = iterPlantillaDesglose.next();
                    // The opening tag adds nothing; the closing tag adds a line break only between
                    // entries, so no break follows the last one.
                    if (lineaPlantillaDesglose.contains("<DESGLOSE_IVA")) {
                    } else if (lineaPlantillaDesglose.contains("</DESGLOSE_IVA>")) {
                        if (IterDesgloseIvas.hasNext()) {
                            documento += "\n";
                        }
                    } else {
                        // Every other line is resolved by getValorDesgloseIva and appended at its
                        // column, so one entry's fields share a row.
                        String textoCampo = getValorDesgloseIva(lineaPlantillaDesglose, desgloseIva);
                        // me posiciono donde tengo que imprimir
                        documento = colocarTexto(lineaPlantillaDesglose, textoCampo, documento);
                    }
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
        return documento;
    }

    /**
     * imprime los totales en la impresora
     *
     * @param PlantillaTotales
     * @param documento
     * @return
     */
    private String imprimirTotalesDocumento(ArrayList<String> PlantillaTotales, String documento) {
        try {
            // Builds each total row in lineaImprimirTotal and prints it directly at its </LINEA>,
            // followed by LF; documento is returned unchanged, so totals never pass through the
            // caller's buffer.
            String textoCampo, lineaImprimirCampo;
            String lineaImprimirTotal = "";
            Iterator<String> iterPlantillaTotales = PlantillaTotales.iterator();
            while (iterPlantillaTotales.hasNext()) {
                String lineaPlantillaTotales = iterPlantillaTotales.next();
                // size is re-read for each line, so at </LINEA> it comes from that closing line
                // and is defaultSize unless the closing tag itself carries SIZE.
                float size = getSize(lineaPlantillaTotales, defaultSize);
                if (lineaPlantillaTotales.contains("<LINEA") || lineaPlantillaTotales.contains("<TOTALES") || lineaPlantillaTotales.contains("/TOTALES>")) {
                } else if (lineaPlantillaTotales.contains("</LINEA>")) {
                    // cambio el tamaño de salida
                    BLUETOOTH_PRINTER.SetAlignMode((byte) defaultAlign);
                    BLUETOOTH_PRINTER.SetLineSpacing((byte) size);
                    BLUETOOTH_PRINTER.SetFontEnlarge((byte) size);
                    printRongta(lineaImprimirTotal);
                    BLUETOOTH_PRINTER.LF();
                    lineaImprimirTotal = "";
                } else {
                    // Fields are padded relative to the row built so far: label "TOTAL" at X=0,
                    // then a right-aligned "125.50" at X=20 gives absX 14, so 9 spaces separate
                    // them and the value ends at column 20. Text after the last </LINEA> is
                    // discarded.
                    textoCampo = getTextoAMostrar(lineaPlantillaTotales);
                    // me posiciono donde tengo que imprimir
                    lineaImprimirCampo = colocarTextoRelativo(lineaPlantillaTotales, textoCampo, lineaImprimirTotal);
                    lineaImprimirTotal += lineaImprimirCampo;
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
        return documento;
    }

    /**
     * coloca el texto en la posición que le corresponda dentro del documento en la impresora
     *
     * @param linea
     * @param textoAux
     * @param documentoAux
     * @return
     */
    private String colocarTexto(String linea, String textoAux, String documentoAux) {
        // Pads the buffer's last line with spaces up to the field's absolute column, then appends
        // the text; if the line is already past that column nothing is padded and the text simply
        // follows, with no overwrite.
        String texto = textoAux;
        String documento = documentoAux;
        try {
            // me posiciono donde tengo que imprimir
            int posicion = getAbsXPos(linea, texto);
            int ultRetorno = documento.lastIndexOf("\n");
            // The width is measured from the last line break inclusive, so after "abc\n" it is 1,
            // not 0: X=5 pads 5 spaces on an empty buffer but 4 after "abc\n".
            int tamUltLinea = documento.length();
            if (ultRetorno != -1) {
                tamUltLinea -= ultRetorno;
            }
            int espaciosNecesarios = posicion - tamUltLinea;
            documento = anadirEspacios(espaciosNecesarios, documento);
            // luego coloco el texto
            documento += texto;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
        return documento;
    }

    /**
     * coloca la cadena el texto en la posición relativa de todo para cosas como total
     *
     * @param linea
     * @param texto
     * @param lineaImprimirTotal
     * @return
     */
    private String colocarTextoRelativo(String linea, String texto, String lineaImprimirTotal) {
        // Returns only the padding and the text, not the combined row, and the caller appends it;
        // the padding is the absolute column minus the length of lineaImprimirTotal, so none is
        // added when that text already reaches the column.
        String textoSalida = "";
        try {
            // me posiciono donde tengo que imprimir
            int posicion = getAbsXPos(linea, texto);
            // añado los espacios en blanco
            textoSalida = anadirEspacios(posicion - lineaImprimirTotal.length(), "");
            // luego añado el texto
            textoSalida += texto;
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ImpresionSunmiV1::colocarTextoRelativo", e);
        }
        return textoSalida;
    }

    /**
     * genera el texto para el caso de los grupos
     *
     * @param linea
     * @param textoAux
     * @return
     */
    private String generarTexto(String linea, String textoAux) {
        String textoGrupo = textoAux;
        try {
            // Only DATO and ETIQUETA lines add text; closing tags and other lines leave textoGrupo
            // unchanged. The LINK attribute can blank a line's text when its data is missing, so a
            // label tied to the same LINK disappears together with the value.
            if (linea.contains("<DATO") || linea.contains("<ETIQUETA")) {
                String texto = getTextoAMostrar(linea);
                // quito las lineas que no tengan información 	
                String sLink = getLink(linea);
                // QUITO LINEAS QUE NO TIENE QUE IMPRIMIR AL NO CUMPLIR
                if (sLink.equals("SUBCTA")) {
                    // SUBCTA, CTO_FIRMA and FORMA_PAGO need a non-null object with a positive
                    // number, OBJ_REP needs a non-empty object text, FIRMA needs signature bytes
                    // and CLIENTE_CP a client with a non-empty postcode.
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
                } else if (sLink.equals("CTO_FIRMA")) {
                    if (tObjetoImpresion.getContacto() == null || tObjetoImpresion.getContacto().getNumero_() <= 0) {
                        texto = "";
                    }
                } else if (sLink.equals("FORMA_PAGO")) {
                    if (tObjetoImpresion.getDocFormaPago() == null || tObjetoImpresion.getDocFormaPago().getFormapago_() <= 0) {
                        texto = "";
                    } else {
                        try {
                            // IF restricts FORMA_PAGO text to listed payment codes, compared
                            // case-insensitively and without trimming: IF="1,3" keeps the text for
                            // payment 3 and blanks it for 2, while IF="1, 3" does not match 3
                            // because that entry is " 3". Without IF the text is kept.
                            String sCondiciones = getCond(linea);
                            String sFormaPago = String.valueOf(tObjetoImpresion.getDocFormaPago().getFormapago_());
                            if (!sCondiciones.isEmpty()) {
                                boolean bCumpleCondicion = false;
                                String[] StrCondiciones = sCondiciones.split(",");
                                for (int i = 0; i < StrCondiciones.length; i++) {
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
                // The line's text, possibly blanked, is appended to the group text.
                textoGrupo += texto;
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
        return textoGrupo;
    }

    /**
     * obtiene el texto a mostrar de la línea del formato
     *
     * @param linea
     * @return
     */
    private String getTextoAMostrar(String linea) {
        String texto = "";
        try {
            // ETIQUETA is tested first and returns the VALUE text as written; DATO resolves the
            // field through getData and trims surrounding spaces. Other lines, or any exception,
            // give an empty string.
            if (linea.contains("<ETIQUETA")) {
                texto = getLabel(linea); // saco la etiqueta
            } else if (linea.contains("<DATO")) {
                texto = getData(linea); // saco el campo
                texto = texto.trim();
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
        return texto;
    }

    /**
     * obtiene el número de máximo líneas que puede ocupar el concepto de línea
     * @param line
     * @return
     */
    private int getMaxLines(String line) {
        // cojo el número de líneas deseado
        int ini, fin;
        int lines = 1;
        try {
            // The number is read between MAXLINES=" and the next quote; a value that does not
            // parse as an integer yields the default 1.
            ini = line.indexOf("MAXLINES=\"") + 10;
            fin = line.indexOf("\"", ini);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
            return lines;
        }
        try {
            lines = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ignored) {
        }
        return lines;
    }

    /**
     * Obtiene el valor del campo LINK=""
     *
     * @param line
     * @return
     */
    private static String getLink(String line) {
        // cojo el link que quiero
        int ini = line.indexOf("LINK=\"");
        // Returns the text between LINK=" and the next quote, or an empty string when the
        // attribute is absent; a match at index 0 is also treated as absent.
        int fin = line.indexOf("\"", ini + 6);
        String link = "";
        // si hay link definido
        if (ini > 0) {
            try {
                link = line.substring(ini + 6, fin);
            } catch (Exception ignored) {
            }
        }
        return link;
    }

    /**
     * Obtiene el valor del campo IF=""
     *
     * @param line
     * @return
     */
    private static String getCond(String line) {
        // cojo la condición que quiero
        int ini = line.indexOf("IF=\"");
        // Same extraction for IF="; the comma-separated list it returns is split by generarTexto.
        int fin = line.indexOf("\"", ini + 4);
        String link = "";
        // si hay condición definida
        if (ini > 0) {
            try {
                link = line.substring(ini + 4, fin);
            } catch (Exception ignored) {
            }
        }
        return link;
    }

    /**
     * Obtiene el valor del campo SYMBOL=""
     *
     * @param line
     * @return
     */
    private static String getSymbol(String line) {
        // cojo el símbolo que quiero
        int ini = line.indexOf("SYMBOL=\"");
        // The symbol, e.g. SYMBOL="%", is appended after formatted values by getData and
        // getValorDesgloseIva.
        int fin = line.indexOf("\"", ini + 8);
        String sym = "";
        // si hay símbolo definido
        if (ini > 0) {
            try {
                sym = line.substring(ini + 8, fin);
            } catch (Exception ignored) {
            }
        }
        return sym;
    }

    /**
     * obtiene el valor del campo de la línea
     *
     * @param linea
     * @return
     */
    private static String getData(String linea) {
        // VALUE names the field, decimals come from DECIMAL (-1 when absent), and the length limit
        // passed on is fixed at 1000 regardless of MAXCHAR. The symbol is appended even to an
        // empty value; if getValorCampo throws, an empty string is returned without the symbol.
        int ini = (linea.indexOf("VALUE=\"") + 7);
        int fin = linea.indexOf("\"", ini);
        String campo = linea.substring(ini, fin);
        String dato = "";
        try {
            int dec = getDecimals(linea);
            String symbol = getSymbol(linea);
            dato = getValorCampo(campo, dec, 1000, linea);
            dato = dato + symbol;
        } catch (Exception ignored) {}
        return dato;
    }

    /**
     * obtiene la alineación deseada según el texto de la línea
     *
     * @param line
     * @return
     */
    private static int getAlign(String line, int defaultAlign) {
        // cojo la alineación deseada
        int ini = line.indexOf("ALIGN=\"") + 7;
        // Only CENTER, LEFT and RIGHT are recognised, case-sensitively; any other value keeps the
        // supplied default.
        int fin = line.indexOf("\"", ini);
        int align = defaultAlign;
        try {
            String alineacion = line.substring(ini, fin);
            if (alineacion.equals("CENTER")) {
                align = ALIGNMENT_CENTER;
            } else if (alineacion.equals("LEFT")) {
                align = ALIGNMENT_LEFT;
            } else if (alineacion.equals("RIGHT")) {
                align = ALIGNMENT_RIGHT;
            }
        } catch (Exception e) {
        }
        return align;
    }

    /**
     * obtiene el tamaño deseado según el texto de la línea
     *
     * @param line
     * @param defaultSize
     * @return
     */
    private static int getSize(String line, int defaultSize) {
        // cojo el tamaño deseado
        int ini = line.indexOf("SIZE=\"") + 6;
        // Only H1, H2 and H3 map to size codes; any other value keeps the supplied default.
        int fin = line.indexOf("\"", ini);
        int size = defaultSize;
        try {
            String tamano = line.substring(ini, fin);
            if (tamano.equals("H1")) {
                size = TEXT_SIZE_H1;
            } else if (tamano.equals("H2")) {
                size = TEXT_SIZE_H2;
            } else if (tamano.equals("H3")) {
                size = TEXT_SIZE_H3;
            }
        } catch (Exception ignored) {
        }
        return size;
    }

    /**
     * obtiene el ancho a imprimir de la imagen a imprimir, si este no está indicado coge el por defecto
     *
     * @param line
     * @param defaultWidth
     * @return
     */
    private static int getBMPWidth(String line, int defaultWidth) {
        // cojo el tamaño deseado
        int ini = line.indexOf("WIDTH=\"") + 7;
        // A WIDTH that does not parse as an integer gives the supplied default.
        int fin = line.indexOf("\"", ini);
        int iWidth;
        try {
            String sWidth = line.substring(ini, fin);
            iWidth = Integer.valueOf(sWidth);
        } catch (Exception e) {
            iWidth = defaultWidth;
        }
        return iWidth;
    }

    /**
     * obtiene la posición absoluta X dentro de la linea
     *
     * @param linea
     * @param texto
     * @return
     */
    private static int getAbsXPos(String linea, String texto) {
        // Converts the X anchor into a start column: left starts at X, centre at X minus half the
        // length, right at X minus the length. For X=20 and "ABCDE": left 20, centre 18 (5/2
        // truncates to 2), right 15. A negative result makes colocarTexto add no padding.
        int x   = getXPos(linea);
        int absX = x;
        int align = getAlign(linea, 0);
        switch (align) {
            case ALIGNMENT_LEFT:
                absX = x;
                break;
            case ALIGNMENT_CENTER:
                absX = x - (texto.length() / 2);
                break;
            case ALIGNMENT_RIGHT:
                absX = x - (texto.length());
                break;
            default:
                break;
        }
        return absX;
    }

    /**
     * obtiene el número de la posición X
     *
     * @param line
     * @return
     */
    private static int getXPos(String line) {
        // cojo la posicion x deseada
        int ini = line.indexOf("X=\"") + 3;
        // Uses the first occurrence of X=" in the line; a value that does not parse as an integer
        // gives column 0.
        int fin = line.indexOf("\"", ini);
        int x = 0;
        try {
            x = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ignored) {
        }
        return x;
    }

    /**
     * obtiene el número máximo de decimales a mostrar según el texto de la línea
     *
     * @param line
     * @return
     */
    private static int getDecimals(String line) {
        // cojo los decimales deseados
        int ini = line.indexOf("DECIMAL=\"") + 9;
        // -1 marks no usable DECIMAL; getValorDesgloseIva then keeps two decimals, and getData
        // passes -1 on to getValorCampo.
        int fin = line.indexOf("\"", ini);
        int dec = -1;
        try {
            dec = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ignored) {
        }
        return dec;
    }

    /**
     * obtiene el número máximo de caracteres a mostrar del campo
     *
     * @param line
     * @return
     */
    private static int getMaxChar(String line) {
        // cojo los caracteres máximos deseados
        int ini = line.indexOf("MAXCHAR=\"") + 9;
        // 1000 is the fallback when no integer MAXCHAR is found, so text up to 1000 characters is
        // not cut by imprimirPlantilla.
        int fin = line.indexOf("\"", ini);
        int ch = 1000;
        try {
            ch = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ignored) {
        }
        return ch;
    }

    /**
     * añade el número de espacios indicado al texto final
     *
     * @param espacios
     * @param textoAux
     * @return
     */
    private static String anadirEspacios(int espacios, String textoAux) {
        String texto = textoAux;
        // Zero or negative counts add nothing, which is how colocarTexto and colocarTextoRelativo
        // handle columns already passed.
        for (int i = 0; i < espacios; i++) {
            texto += " ";
        }
        return texto;
    }

    /**
     * obtiene el Label del campo
     *
     * @param linea
     * @return
     */
    private static String getLabel(String linea) {
        // Returns the text between VALUE=" and the next quote as written; there is no try block,
        // so when no quote follows, substring throws StringIndexOutOfBoundsException, and every
        // caller in this class calls it inside a try.
        int ini = (linea.indexOf("VALUE=\"") + 7);
        int fin = linea.indexOf("\"", ini);
        String etiqueta = linea.substring(ini, fin);
        return etiqueta;
    }

    /**
     * obtiene el valor de la etiqueta según la información del documento
     *
     * @param campo
     * @param dec
     * @param maxchar
     * @param linea
     * @return
     */
    private static String getValorCampo(String campo, int dec, int maxchar, String linea) {
        // Delegates to the shared tObjetoImpresion, so it depends on init() having run and on the
        // data set for the current job.
        return tObjetoImpresion.getValorCampo(campo, dec, maxchar, linea);
    }

    /**
     * obtiene el texto de la etiqueta del desglose de IVAs del documento
     *
     * @param lineaPlantillaDesglose
     * @param desgloseIva
     * @return
     */
    private static String getValorDesgloseIva(String  lineaPlantillaDesglose, HashMap<String, Double> desgloseIva) {
        String texto = "";
        try {
            if (lineaPlantillaDesglose.contains("<ETIQUETA")) {
                texto = getLabel(lineaPlantillaDesglose);
            } else if (lineaPlantillaDesglose.contains("<DATO")) {
                int ini = (lineaPlantillaDesglose.indexOf("VALUE=\"") + 7);
                int fin = lineaPlantillaDesglose.indexOf("\"", ini);
                String dato = lineaPlantillaDesglose.substring(ini, fin);
                int dec = getDecimals(lineaPlantillaDesglose);
                String symbol = getSymbol(lineaPlantillaDesglose);
                // The first formatter uses explicitly set symbols, but for DECIMAL 0 to 4 the
                // switch replaces it with formatters built from the device locale's symbols; any
                // other value, including -1 when absent, keeps the first formatter with two
                // decimals.
                DecimalFormat df = new DecimalFormat("######0.00");
                df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
                int iDigitosDecimales = 2;
                switch (dec) {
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
                    default:
                        break;
                }
                // Each DESGLOSE_IVA_* field reads its key from the entry map (base, por_iva,
                // imp_iva, por_rec, imp_rec), rounds it with ERPMobile.Redondear to the chosen
                // digits and formats it; DECIMAL="1" formats 21 as 21.0 or 21,0 depending on the
                // locale. An unrecognised field name leaves the text empty.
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
                // The symbol is appended even when the field name was not recognised, giving the
                // symbol alone.
                if (!symbol.equals("")) {
                    texto = texto + symbol;
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("ERPMobile", e.getMessage());
            }
        }
        return texto;
    }

    /**
     * recibe los cambios de estado de la impresora bluetooth
     */
    Handler mHandler = new Handler() {

        // The handler is created with the Looper of the thread that constructs this object, so
        // that thread must have one. Flag 32 carries a state code: 16 clears conectado with the
        // not-connected notification, 17 shows the connected one and sets conectado, and 34 shows
        // it and takes the name from device without touching conectado. Flag 33 clears conectado,
        // and flag 34 sets it and records the name.
        @Override
        public void handleMessage(Message msg) {
            try {
                // A message without a flag reads 0 from the Bundle and falls into the default
                // case, doing nothing.
                Bundle bundle = msg.getData();
                switch (bundle.getInt("flag")) {
                    case 32:
                        // cambio de estado
                        int stateCode = bundle.getInt("state");
                        Log.i("ERPMobile", "MESSAGE_STATE_CHANGE: " + stateCode);
                        switch (stateCode) {
                            case 16:
                                conectado = false;
                                sendNotification("Impresora BT " + ConnectedDeviceName, "Impresora no conectada", R.drawable.ic_actionbar_print_error);
                                Log.e("ERPMobile", "Impresora Rongta NO CONECTADA");
                                break;
                            case 17:
                                sendNotification("Impresora BT " + ConnectedDeviceName, "Impresora conectada", R.drawable.ic_actionbar_print);
                                conectado = true;
                                break;
                            case 34:
                                sendNotification("Impresora BT " + ConnectedDeviceName, "Impresora conectada", R.drawable.ic_actionbar_print);
                                // device is set by conectar(); if this message arrives before
                                // that, the NullPointerException is caught and logged and the name
                                // stays unchanged.
                                ConnectedDeviceName = device.getName();
                                setNombreImpresora(ConnectedDeviceName);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 33:
                        conectado = false;
                        sendNotification("Impresora BT " + ConnectedDeviceName, "Impresora no conectada", R.drawable.ic_actionbar_print_error);
                        Log.e("ERPMobile", "Impresora Rongta NO CONECTADA");
                        break;
                    case 34:
                        conectado = true;
                        ConnectedDeviceName = device.getName();
                        setNombreImpresora(ConnectedDeviceName);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e("ERPMobile", "Error en ImpresionRongtaBT::Handler", e);
            }
        }
    };

}

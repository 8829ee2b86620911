/*
 * Prints sales documents and payment receipts on a Sunmi built-in printer through the woyou AIDL
 * service, driven by a line-based template file. conectar binds to the service, and the
 * ServiceConnection sets woyouService and the conectado flag that ImprimirDocumento and
 * ImprimirCobro check before printing. init must run before any print or setter call, because the
 * static tObjetoImpresion holds the document, payment, collector and contact whose values fill the
 * template fields. Each print reads the template from templateFolder into the static plantilla
 * list, and imprimirPlantilla then walks it. As it goes it builds a text buffer padded with spaces
 * to each field's column, and sends that buffer to the printer when the font size changes, when a
 * block needs its own output, or at </DOCUMENTO>.
 */
package com.galriren.impresion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContacto;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TVendedor;
import com.galriren.erp.R;
import com.galriren.notifications.TNotification;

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

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class ImpresionSunmiV1 {
    /**
     * Log tag for progress messages; errors are logged under "ERPMobile" instead.
     */
    private static String Impresion = "Impresión SunMi V1";

    private TNotification Notificacion;

    /**
     * Width in pixels used for the signature bitmap when an <IMG_FIRMA> line has no WIDTH
     * attribute.
     */
    private static int defaultWidth = 300;
    private static int defaultLevel = 25;

    /**
     * Font size used when the <DOCUMENTO> tag has no SIZE attribute.
     */
    private static float TEXT_SIZE = 24;
    /**
     * Set from the <DOCUMENTO> tag and used as the fallback SIZE for lines, detail and totals;
     * being static, it keeps its last value between prints and across instances.
     */
    private static float defaultSize;
    /**
     * Codes sent to setAlignment; getAbsXPos switches on the same values as literals 0, 1 and 2,
     * so they must stay in step.
     */
    private static int ALIGNMENT_LEFT = 0;
    private static int ALIGNMENT_CENTER = 1;
    private static int ALIGNMENT_RIGHT = 2;
    /**
     * Printer-level alignment taken from the <DOCUMENTO> tag and re-sent before every printText;
     * field ALIGN attributes only move text inside the buffer.
     */
    private static int defaultAlign;

    /**
     * File name resolved against templateFolder; set either from the format passed to
     * ImprimirDocumento or from preferences by cargarPlantillaCobro.
     */
    private static String templateFile; // Archivo de formato de la plantilla
    private static String templateFolder; // Carpeta en la que se encuentra la plantilla

    /**
     * Non-empty raw lines of the last template read; leerPlantilla replaces the list on every
     * print, so an unreadable file leaves it empty and nothing is printed.
     */
    private static ArrayList<String> plantilla = new ArrayList<String>();

    /**
     * Source of every field value; it is null until init runs, and the setters and print methods
     * all dereference it.
     */
    private static TObjetoImpresion tObjetoImpresion;


    /**
     * Null until onServiceConnected runs and again after a disconnect, so any printer call made
     * outside a connection throws and lands in the caller's catch.
     */
    private IWoyouService woyouService;

    /**
     * Shared callback for every printer call; it only logs results and errors and never feeds back
     * into the printing flow.
     */
    private ICallback callback = null;

    /**
     * Public connection flag, kept in step with woyouService by connService and read by the two
     * print entry points.
     */
    public boolean conectado = false;


    /**
     * Binding is asynchronous: after conectar returns, conectado stays false until the system
     * calls onServiceConnected.
     */
    private ServiceConnection connService = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
            conectado = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the generated AIDL proxy, so later calls go
            // across the process boundary to the printer service.
            woyouService = IWoyouService.Stub.asInterface(service);
            conectado = true;
        }
    };


    /**
     * Builds the logging callback and records the template folder; it neither connects nor creates
     * the print object, so conectar and init must still be called.
     */
    public ImpresionSunmiV1 ()
    {
        try {
            callback = new ICallback.Stub() {
                @Override
                public void onRunResult(boolean success) throws RemoteException {
                }

                @Override
                public void onReturnString(String result) throws RemoteException {
                    // printText results are reported through this method; they are only logged.
                    Log.i("ERPMobile", "printlength:" + result + "\n");
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                    Log.i("ERPMobile", "onRaiseException: " + msg);
                }
            };

            // Static, so every instance shares the folder captured by the last constructor call;
            // an exception here leaves it null and template lookups then resolve against the
            // current directory.
            templateFolder = ERPMobile.pathFormatos.getPath();
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }
    }

    /**
     * Creates a fresh print object, dropping any document, payment, collector or contact set
     * earlier.
     */
    public void init()
    {
        try {
            tObjetoImpresion = new TObjetoImpresion();
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionSunmiV1:init", ex);
        }
    }

    /**
     * startService followed by bindService with BIND_AUTO_CREATE keeps the service running even if
     * this binding later goes away; the result arrives in connService, not in this method.
     */
    public void conectar() {
        try {
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            ERPMobile.context.startService(intent);
            ERPMobile.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionSunmiV1::conectar", ex);
        }

    }


    /**
     * Diagnostic print: a 40-digit ruler at every even font size from 12 to 50, so it can be seen
     * how many characters fit per line at each size. A fixed raw byte sequence goes to the printer
     * after the first line. If the service is not bound, the first call throws and the exception
     * is only logged.
     */
    public void test()
    {
        try {
            String documento = "1234567890123456789012345678901234567890";

            woyouService.setFontSize(12, callback);
            woyouService.printText(documento, callback);
            byte[] cutter = new byte[]{0x1d, 0x56, 0x42, 0x00};
            byte[] sendData = null;
            sendData = cutter;
            woyouService.sendRAWData(sendData, null);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(14, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(16, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(18, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(20, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(22, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(24, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(26, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(28, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(30, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(32, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(34, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(36, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(38, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(40, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(42, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(44, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(46, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(48, callback);
            woyouService.printText(documento, callback);
            woyouService.lineWrap(1, callback); // Avanza una línea

            woyouService.setFontSize(50, callback);
            woyouService.printText(documento, callback);

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ImpresionSunmiV1::conectar", ex);
        }
    }

    /**
     * Entry point for documents: sFormato is a file name inside templateFolder. The document is
     * stored in the print object even when the printer is not connected, so later setters and
     * prints see it.
     */
    public void ImprimirDocumento(TDocumento DocumentoAux, String sFormato)
    {
        try
        {
            tObjetoImpresion.setDocumento(DocumentoAux);


            if (conectado==true)
            {
                Log.i(Impresion, "Iniciando carga de plantilla");

                // Written to the shared static before reading, so a later receipt print overwrites
                // it through cargarPlantillaCobro.
                templateFile = sFormato;

                leerPlantilla();

                imprimirPlantilla();

                Log.i(Impresion, "Final de la impresión");
            }
            else
                Log.d(Impresion, "No conectado en ImpresionSunmiV1");
        }
        catch (Exception ex)
        {
            Log.e("ERPMobile", "Error en ImpresionSunmiV1::ImprimirDocumento", ex);
        }
    }

    /**
     * Entry point for payment receipts; fill the collector, signing contact and related document
     * through the setters below before calling, since the template reads them from the same print
     * object.
     */
    public void ImprimirCobro(TMovimientoCartera MovimientoCarteraAux)
    {
        try
        {
            tObjetoImpresion.setMovimientoCartera(MovimientoCarteraAux);


            if (conectado==true)
            {
                Log.i(Impresion, "Iniciando carga de plantilla de cobro");

                cargarPlantillaCobro();

                leerPlantilla();

                imprimirPlantilla();

                Log.i(Impresion, "Final de la impresión de cobro");
            }
            else
                Log.d(Impresion, "No conectado en ImpresionSunmiV1");
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }
    }

    /**
     * These setters have no try block and tObjetoImpresion is null until init, so calling them
     * before init throws to the caller.
     */
    public void setVendedorCobro(TVendedor VendedorAux)
    {
        tObjetoImpresion.setCobrador(VendedorAux);
    }

    public void setContactoFirma(TContacto ContactoAux)
    {
        tObjetoImpresion.setContacto(ContactoAux);
    }

    public void setDocumentoCobro(TDocumento DocumentoAux)
    {
        tObjetoImpresion.setDocumento(DocumentoAux);
    }

    /**
     * The receipt template name comes from the "formato_recibo_bixolon" preference, falling back
     * to "recibi_sunmi.fmt" when that key is unset.
     */
    private static void cargarPlantillaCobro() {
        try {
            String templateAux = "recibi_sunmi.fmt";

            templateFile = ERPMobile.bdPrefs.getString("formato_recibo_bixolon", templateAux);
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }
    }

    /**
     * Reads the template line by line into a new plantilla list, dropping only lines that are
     * exactly empty; whitespace-only lines and indentation are kept, which is harmless because
     * every tag test uses contains.
     */
    private static void leerPlantilla()
    {
        try
        {
            plantilla = new ArrayList<String>();

            InputStream inputStream = null;

            try {
               // Abre y recorre el archivo
                File tplFile = new File(templateFolder, templateFile);

                // A missing file shows a toast and leaves plantilla empty, so imprimirPlantilla
                // prints nothing.
                if (tplFile.exists() && tplFile.isFile())
                {
                    inputStream = new FileInputStream(tplFile);

                    // Decodes with the platform default charset, so the template's accented labels
                    // must be saved in that encoding.
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    // Lee el archivo
                    while ((line = in.readLine()) != null)
                    {
                        if (!line.equals(""))
                             plantilla.add(line); // Añade la línea cruda
                    }
                }
                else
                    Toast.makeText(ERPMobile.context, "No hay formato seleccionado.", Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                Log.e("Error",e.getMessage());
            } finally {
                // Closing the FileInputStream also releases the file held by the reader wrapped
                // around it.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("Error",e.getMessage());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }
    }

    /**
     * Interprets plantilla in one pass. Text goes into documento, which is sent with setAlignment,
     * setFontSize and printText whenever the size changes between <LINEA> blocks, before blocks
     * printed on their own (totals, logo, signature, PAGADO/NOPAGADO) and at </DOCUMENTO>. Block
     * tags read their own inner lines from the same iterator, so the outer loop resumes after each
     * closing tag. Any exception stops the rest of the template.
     */
    private void imprimirPlantilla()
    {
        try
        {
            Iterator<String> iterPlantilla = plantilla.iterator();

            String documento = "";
            String texto = "";
            float size = 0;
            // Size of the text currently buffered; -1 means nothing has been buffered yet.
            float sizeAux = -1; // Auxiliar para agrupar diferentes lineas impresas con una llamada

            boolean flagImprimir = false; // Flag para imprimir el asunto una vez pasado un objeto <DOCUMENTO>. Sirve para que el primer objeto <LINEA> no imprima antes de tiempo el asunto

            while (iterPlantilla.hasNext()) {
                String linea = iterPlantilla.next();
                String lineaPosicion = "";

                // Matches only the opening tag, because "</DOCUMENTO>" has a slash after the "<";
                // this sets the printer alignment and default size for the rest of the print.
                if (linea.contains("<DOCUMENTO")) {
                    defaultAlign = getAlign(linea, ALIGNMENT_LEFT); // Captura la alineación
                    defaultSize = getSize(linea, TEXT_SIZE); // Captura el tamaño
                } else if (linea.contains("<LINEA")) // Se trata de una línea de impresión
                {
                    // A line without SIZE takes defaultSize, so consecutive default lines are
                    // grouped into one printText call.
                    size = getSize(linea, defaultSize);

                    // Example: two lines with SIZE 24 followed by one with SIZE 32; the 24 text
                    // stays buffered until the 32 line opens and is then sent at 24. flagImprimir
                    // skips this on the first line, when sizeAux is still -1.
                    if (flagImprimir==true && size != sizeAux) { // Si el tamaño ha cambiado se imprime con el tamaño anterior
                        woyouService.setAlignment(defaultAlign, callback);
                        woyouService.setFontSize(sizeAux, callback);
                        woyouService.printText(documento, callback);
                        documento = "";
                    }

                    // Consumes the block up to and including "</LINEA>", leaving linea on that
                    // closing line so the check at the end of the outer loop adds the newline; a
                    // one-line block that already holds "</LINEA>" skips this loop.
                    while (iterPlantilla.hasNext() && !linea.contains("</LINEA>")) {
                        texto = "";
                        linea = iterPlantilla.next();
                        lineaPosicion = linea;

                        // All DATO/ETIQUETA values up to </GRUPO> are concatenated and placed as
                        // one string at the X and ALIGN of the <GRUPO> line itself.
                        if (linea.contains("<GRUPO")) {
                            while (iterPlantilla.hasNext() && !linea.contains("</GRUPO>")) {
                                linea = iterPlantilla.next();

                                texto = generarTexto(linea, texto);
                            }

                            documento = colocarTexto(lineaPosicion, texto, documento);
                        } else if (linea.contains("<PAGADO")) { // Imprime el valor del campo para la etiqueta si está totalmente anticipado
                            // This tag's SIZE applies only to its own label; size is set back to
                            // sizeAux after the branch so the label does not count as a size
                            // change for the next line.
                            size = getSize(linea, defaultSize);

                            // The label prints only when the document total, rounded to 2 digits,
                            // is not zero and total and advance are equal when rounded to
                            // iDigitosDecimales. Example: total 50.00 with 50.00 advanced prints
                            // it; a total of 0 never does.
                            if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(),2)!=0 && ERPMobile.Redondear(tObjetoImpresion.getDocTotal(),ERPMobile.iDigitosDecimales) ==
                                ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(),ERPMobile.iDigitosDecimales)) {
                                // Imprime la línea existente antes de cambiar el tamaño
                                woyouService.setAlignment(defaultAlign, callback);
                                // Flushes the buffer at the running size, prints the label at its
                                // own size with padding counted against the whole length of
                                // documento, then sends an empty string at sizeAux to put the font
                                // back for the text that follows.
                                woyouService.setFontSize(sizeAux, callback);
                                woyouService.printText(documento, callback);

                                String textoCampo = getLabel(linea);
                                String lineaImprimirCampo = colocarTextoRelativo(linea, textoCampo, documento);

                                woyouService.setAlignment(defaultAlign, callback);
                                woyouService.setFontSize(size, callback);
                                woyouService.printText(lineaImprimirCampo, callback);
                                documento = "";

                                woyouService.setAlignment(defaultAlign, callback);
                                woyouService.setFontSize(sizeAux, callback);
                                woyouService.printText(documento, callback);
                            }

                            size = sizeAux;
                        } else if (linea.contains("<NOPAGADO")) { // Imprime el valor del campo para la etiqueta si no está totalmente anticipado
                            // Same sequence as PAGADO, chosen when the rounded total exceeds the
                            // rounded advance, i.e. part of the document is still owed.
                            size = getSize(linea, defaultSize);

                            if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), ERPMobile.iDigitosDecimales) >
                                ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), ERPMobile.iDigitosDecimales)) {
                                // Imprime la línea existente antes de cambiar de tamaño
                                woyouService.setAlignment(defaultAlign, callback);
                                woyouService.setFontSize(sizeAux, callback);
                                woyouService.printText(documento, callback);

                                String textoCampo = getLabel(linea);
                                String lineaImprimirCampo = colocarTextoRelativo(linea, textoCampo, documento);

                                woyouService.setAlignment(defaultAlign, callback);
                                woyouService.setFontSize(size, callback);
                                woyouService.printText(lineaImprimirCampo, callback);
                                documento = "";

                                woyouService.setAlignment(defaultAlign, callback);
                                woyouService.setFontSize(sizeAux, callback);
                                woyouService.printText(documento, callback);
                            }

                            size = sizeAux;
                        } else {
                            // texto was reset for this field, so it holds only this DATO or
                            // ETIQUETA value, blank if its LINK condition fails.
                            texto = generarTexto(linea, texto);

                            // getMaxChar returns 1000 when MAXCHAR is absent, so fields wrap only
                            // when the template limits them.
                            int maxchar = getMaxChar(linea); // Número máximo de caracteres por línea

                            // Without MAXLINES only the first maxchar characters are printed and
                            // the rest is dropped. With it, each further chunk starts a new line
                            // at the same column, for up to MAXLINES extra lines. Example: MAXCHAR
                            // 10, MAXLINES 2 and 35 characters print 10 + 10 + 10 and drop the
                            // last 5.
                            if (texto.length() > maxchar) {
                                String textoImprimir = texto.substring(0, maxchar);
                                documento = colocarTexto(lineaPosicion, textoImprimir, documento);

                                texto = texto.substring(maxchar, texto.length());

                                if (linea.contains("MAXLINES") && texto.length() > 0) {
                                    int maxlines = getMaxLines(linea);
                                    int lineasImpresas = 1;

                                    documento = documento + "\n";

                                    while (lineasImpresas <= maxlines && texto.length() > 0) {
                                        if (texto.length() > maxchar) {
                                            textoImprimir = texto.substring(0, maxchar);

                                            documento = colocarTexto(lineaPosicion, textoImprimir, documento);

                                            documento = documento + "\n";

                                            texto = texto.substring(maxchar, texto.length());
                                        } else {
                                            textoImprimir = texto.substring(0, texto.length());
                                            documento = colocarTexto(lineaPosicion, textoImprimir, documento);
                                            documento = documento + "\n";

                                            texto = "";
                                        }

                                        lineasImpresas++;
                                    }
                                }
                            } else
                                documento = colocarTexto(lineaPosicion, texto, documento);
                        }
                    }

                    // Guarda el tamaño de la línea para compararlo con el de la siguiente
                    sizeAux = size;
                    // From here on a size change between <LINEA> blocks triggers a flush.
                    flagImprimir = true;

                } else if (linea.contains("<DETALLE"))
                // Detalle del documento
                {
                    // The detail block prints at its own SIZE; buffered text of a different size
                    // is sent first at sizeAux.
                    size = getSize(linea, defaultSize);

                    // Si el tamaño ha cambiado
                    if (size != sizeAux) {
                        // Imprime el documento existente y cambia el tamaño para el siguiente
                        woyouService.setAlignment(defaultAlign, callback);
                        woyouService.setFontSize(sizeAux, callback);
                        woyouService.printText(documento, callback);
                        documento = "";
                    }

                    // Both copies start at the opening tag; lineaDetalle advances until the
                    // closing tag while the header copy is passed on unchanged.
                    String lineaDetalleCabecera = linea;
                    String lineaDetalle = linea;
                    ArrayList<String> plantillaDetalle = new ArrayList<String>();

                    // The block is copied, opening and closing tags included, because
                    // imprimirDetalleDocumento replays it once for every document line.
                    plantillaDetalle.add(linea);
                    // Añade el vector a un array específico para el detalle
                    while (iterPlantilla.hasNext() && !lineaDetalle.contains("</DETALLE>")) {
                        lineaDetalle = iterPlantilla.next();
                        plantillaDetalle.add(lineaDetalle);
                    }
                    // The detail text is appended to whatever is still buffered, so same-size text
                    // written before <DETALLE> prints in the same call at the detail size.
                    documento = imprimirDetalleDocumento(plantillaDetalle, lineaDetalleCabecera, documento);

                    // Imprime el documento con los datos del detalle
                    woyouService.setAlignment(defaultAlign, callback);
                    woyouService.setFontSize(size, callback);
                    woyouService.printText(documento, callback);
                    documento = "";


                } else if (linea.contains("<DESGLOSE_IVA"))
                // Desglose de IVAs del documento
                {
                    // The VAT breakdown only adds text to the buffer and prints nothing itself; it
                    // goes out at the next flush with whatever size that flush uses.
                    String lineaDesglose = linea;
                    ArrayList<String> plantillaDesglose = new ArrayList<String>();

                    plantillaDesglose.add(linea);
                    // Añade el vector a un array específico para el desglose de IVAs
                    while (iterPlantilla.hasNext() && !lineaDesglose.contains("</DESGLOSE_IVA>")) {
                        lineaDesglose = iterPlantilla.next();
                        plantillaDesglose.add(lineaDesglose);
                    }
                    documento = imprimirDesgloseIvaDocumento(plantillaDesglose, documento);

                } else if (linea.contains("<TOTALES"))
                // Totales del documento
                {
                    // The block is collected first because imprimirTotalesDocumento prints field
                    // by field straight to the printer, and the buffer is flushed before it
                    // starts.
                    String lineaTotales = linea;
                    ArrayList<String> plantillaTotales = new ArrayList<String>();

                    plantillaTotales.add(linea);
                    // Añade el vector a un array específico para los totales
                    while (iterPlantilla.hasNext() && !lineaTotales.contains("</TOTALES>")) {
                        lineaTotales = iterPlantilla.next();
                        plantillaTotales.add(lineaTotales);
                    }

                    // Imprime el documento existente antes de empezar a recorrer la plantilla para los totales
                    woyouService.setAlignment(defaultAlign, callback);
                    woyouService.setFontSize(sizeAux, callback);
                    woyouService.printText(documento, callback);

                    // Imprime los totales
                    documento = imprimirTotalesDocumento(plantillaTotales, documento);
                    // Totals bypass the buffer and the method returns documento unchanged, so the
                    // already-printed buffer is cleared here to avoid printing it twice.
                    documento = "";
                }
                else if (linea.contains("<LOGO")) {
                    // Imprime el documento existente para poder imprimir el logotipo
                    woyouService.setAlignment(defaultAlign, callback);
                    // Flushing first keeps the order of text and image on paper, since printBitmap
                    // does not go through the buffer.
                    woyouService.setFontSize(sizeAux, callback);
                    woyouService.printText(documento, callback);
                    documento = "";

                    // The logo tag's VALUE must be a non-negative integer; a missing or
                    // non-numeric VALUE leaves -1 and skips the logo.
                    int id = -1;
                    try {
                        id = Integer.valueOf(getLabel(linea));
                    } catch (Exception ex) {
                        Log.e("ERPMobile", "Error en ImpresionSunmiV1::imprimiendo logo", ex);
                    }

                    if (id >= 0) {
                        // The logo file name comes from a preference (default "logo.jpg") and is
                        // looked up in the same folder as the templates.
                        String sImgLogo = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");

                        File logoFile = new File(templateFolder + File.separator + sImgLogo);
                        if (logoFile.exists() && logoFile.isFile()) {
                            ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();

                            // BitmapFactory returns null for a file it cannot decode; the next
                            // line then throws, and the outer catch ends the whole template.
                            Bitmap bitmap = BitmapFactory.decodeFile(templateFolder + File.separator + sImgLogo);

                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamLogo);

                            woyouService.printBitmap(bitmap, callback);
                        }
                    }
                } else if (linea.contains("<IMG_FIRMA")) {
                    // Imprime el documento existente para poder imprimir la firma
                    woyouService.setAlignment(defaultAlign, callback);
                    // Flushing first keeps the text written so far above the signature.
                    woyouService.setFontSize(sizeAux, callback);
                    woyouService.printText(documento, callback);
                    documento = "";

                    // The signature bytes are decoded and drawn over a white bitmap of the same
                    // size and config, so transparent pixels print as white instead of black.
                    if (tObjetoImpresion.getFirma() != null) {
                        Bitmap bmpFirma = BitmapFactory.decodeByteArray(tObjetoImpresion.getFirma(), 0, tObjetoImpresion.getFirma().length);

                        Bitmap firmaWithBG = Bitmap.createBitmap(bmpFirma.getWidth(), bmpFirma.getHeight(), bmpFirma.getConfig()); // Creamos un mapa de bits modificable
                        firmaWithBG.eraseColor(Color.WHITE); // Colocamos el color de pintura blanco

                        Canvas canvas = new Canvas(firmaWithBG); // Creamos un lienzo sobre el mapa de bits
                        canvas.drawBitmap(bmpFirma, 0f, 0f, null);

                        bmpFirma.recycle();

                        // Scales to the tag's WIDTH (or 300) keeping the aspect ratio; a 600x200
                        // signature at width 300 gives 200 * 300 / 600 = 100 pixels high, with the
                        // multiplication done first to avoid integer truncation.
                        int iWidth = getBMPWidth(linea, defaultWidth);
                        int iHeight = firmaWithBG.getHeight() * iWidth / firmaWithBG.getWidth();
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(firmaWithBG, iWidth, iHeight, false);


                        firmaWithBG.recycle();

                        woyouService.printBitmap(bitmapResized, callback);
                    }
                } else if (linea.contains("</DOCUMENTO>")) {
                    woyouService.setAlignment(defaultAlign, callback);
                    woyouService.setFontSize(sizeAux, callback);

                    woyouService.printText(documento, callback);
                }

                // Every </LINEA>, including the one each <LINEA> branch stops on, ends the
                // buffered line with a newline.
                if (linea.contains("</LINEA>"))
                    documento = documento + "\n";
            }
        }
        catch (Exception ex)
        {
            Log.e("ERPMobile", "Error en ImpresionSunmi::imprimirPlantilla", ex);
        }
    }

    /**
     * For each document line, selects it with setLineaAImprimir and replays the detail template.
     * posLineaOriginal is the insertion point on the item's first printed line: when a concept
     * wraps over several lines, later columns are spliced in before the continuation lines so
     * quantity and price stay on the first line. Work and line-type headers print only when
     * isNuevoTrabajo or isNuevoTipoLinea report a change. An exception stops the remaining items
     * but the text built so far is still returned.
     */
    private String imprimirDetalleDocumento(ArrayList<String> detalle, String lineaDetalleCabeceraAux, String documento) {
        String texto = "";
        String lineaPosicion = "";

        int iLinea = 0;

        int posLineaOriginal = 0;

        try {
            // Recorre el detalle del documento, línea a línea del mismo
            for (iLinea = 0; iLinea < tObjetoImpresion.getNumLineas(); iLinea++) {
                // Indica cuál es la línea a imprimir
                tObjetoImpresion.setLineaAImprimir(iLinea);

                // Starts the insertion point at the end of the buffer for each new item.
                posLineaOriginal = documento.length();

                Iterator<String> iterDetalle = detalle.iterator();

                while (iterDetalle.hasNext()) {
                    String lineaDetalle = iterDetalle.next();
                    texto = "";
                    lineaPosicion = lineaDetalle;

                    // The opening tag only marks the block; the real template lines follow it.
                    if (lineaDetalle.contains("<DETALLE")) {
                        // no procesa esta línea
                    } else if (lineaDetalle.contains("<TRABAJO")) {
                        // The line after <TRABAJO is read without a hasNext check, so the block
                        // must contain a field or <GRUPO> line before </TRABAJO>.
                        lineaDetalle = iterDetalle.next();
                        lineaPosicion = lineaDetalle;

                        String textoCampo = "";

                        // Obtiene el texto del trabajo, agrupado o simple
                        if (lineaDetalle.contains("<GRUPO")) {
                            while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>")) {
                                lineaDetalle = iterDetalle.next();

                                textoCampo = generarTexto(lineaDetalle, textoCampo);
                            }
                        } else {
                            textoCampo = getTextoAMostrar(lineaDetalle);
                        }

                        // Si hay que cambiar de trabajo se imprime el campo correspondiente al trabajo
                        if (tObjetoImpresion.isNuevoTrabajo()) {
                            // Work remarks keep their own line breaks: the text is split on "\r\n"
                            // and each piece is placed at the same column, with a newline between
                            // pieces but none after the last.
                            if (lineaDetalle.contains("TRABAJO_OBSERVACIONES") && !textoCampo.isEmpty()) {
                                // Las observaciones se imprimen en varias líneas
                                String[] sLineasObservaciones = textoCampo.split("\r\n");

                                for (int iLin = 0; iLin < sLineasObservaciones.length; iLin++) {
                                    documento = colocarTexto(lineaPosicion, sLineasObservaciones[iLin], documento);

                                    if (iLin < sLineasObservaciones.length - 1)
                                        // Añade el retorno de carro despues de cada fin de línea, salvo en el último
                                        documento = documento + "\n";
                                }
                            }
                            else if (!textoCampo.isEmpty()) { // Si no está vacío se imprime
                                documento = colocarTexto(lineaPosicion, textoCampo, documento);
                            }
                        }
                    } else if (lineaDetalle.contains("<TIPO_LINEA")) // Si hay que cambiar de tipo de línea se imprime su texto
                    {
                        // Same pattern as the work block: the next line gives the text, which is
                        // written only when the line type differs from the previous item's.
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
                        String lineaImprimir = "";

                        // solo imprime con MAXLINES y sus restricciones si es el concepto
                        String textoCampo = getTextoAMostrar(lineaDetalle);
                        int lineasImpresas = 1; // Por defecto 1 línea
                        int maxChars = getMaxChar(lineaDetalle);

                        lineasImpresas = 1;

                        // lineasImpresas is incremented before printing, so the loop runs at most
                        // MAXLINES times.
                        while (getMaxLines(lineaDetalle) >= lineasImpresas && textoCampo.length() > 0) {
                            lineasImpresas++;

                            lineaImprimir = textoCampo;
                            if (lineaImprimir.length() > maxChars) // si el concepto aún es mayor que el espacio reservado, lo recorta
                            {
                                lineaImprimir = textoCampo.substring(0, maxChars);

                                if (!lineaImprimir.endsWith(" ") && !textoCampo.startsWith(" ")) {
                                    int espacio = lineaImprimir.lastIndexOf(" ");

                                    if (espacio != -1)
                                        lineaImprimir = lineaImprimir.substring(0, espacio);
                                }

                                textoCampo = textoCampo.substring(lineaImprimir.length(), textoCampo.length());

                                // Si no comienza el siguiente texto por espacio, lo añade
                                if (!textoCampo.startsWith(" ")) {
                                    textoCampo = " " + textoCampo;
                                }
                            } else {
                                textoCampo = "";
                            }

                            documento = colocarTexto(lineaDetalle, lineaImprimir, documento);

                            // After the first concept line the insertion point moves to the end of
                            // that line, so fields that come later in the template land beside it
                            // rather than after the continuation lines.
                            if (lineasImpresas == 2)
                                posLineaOriginal = documento.length();

                            // A newline is added only when another concept line will follow, so
                            // the last line is left open for the fields that follow.
                            if (getMaxLines(lineaDetalle) >= lineasImpresas && textoCampo.length() > 0) {
                                documento = documento + "\n";
                            }
                        }
                    } else if (lineaDetalle.contains("</DETALLE>")) {
                        // Ends each item with a newline; since the whole block is replayed per
                        // item, this separates the items.
                        documento = documento + "\n";
                    }
                    else if (lineaDetalle.contains("</TRABAJO>"))
                    {
                        // Closes the work header with a newline only if one was printed and it did
                        // not already end with one, as a multi-line remark might.
                        if (tObjetoImpresion.isNuevoTrabajo() && !documento.endsWith("\n"))
                            documento = documento + "\n";
                    }
                    else if (lineaDetalle.contains("</TIPO_LINEA>"))
                    {
                        if (tObjetoImpresion.isNuevoTipoLinea())
                            documento = documento + "\n";
                    }
                    else if (lineaDetalle.contains("<GRUPO"))
                    {
                        // Combines the group's fields into one string and splices it in at the
                        // insertion point, keeping any concept continuation lines after it.
                        while (iterDetalle.hasNext() && !lineaDetalle.contains("</GRUPO>"))
                        {
                            lineaDetalle = iterDetalle.next();

                            texto = generarTexto(lineaDetalle, texto);
                        }

                        // Split, insert and rejoin: colocarTexto measures the column from the last
                        // newline of the truncated buffer, so the field is aligned on the item's
                        // first line.
                        String restoDocumento = documento.substring(posLineaOriginal, documento.length());
                        documento = documento.substring(0, posLineaOriginal);


                        documento = colocarTexto(lineaPosicion, texto, documento);

                        posLineaOriginal = documento.length();

                        documento = documento + restoDocumento;
                    }
                    else // Se trata de una línea normal de detalle
                    {
                        // Empty values are skipped entirely, so they neither pad the line nor move
                        // the insertion point.
                        String textoCampo = getTextoAMostrar(lineaDetalle);

                        if (textoCampo.length() > 0) {
                            String restoDocumento = documento.substring(posLineaOriginal, documento.length());
                            documento = documento.substring(0, posLineaOriginal);

                            documento = colocarTexto(lineaDetalle, textoCampo, documento);

                            posLineaOriginal = documento.length();

                            documento = documento + restoDocumento;
                        }
                    }
                }
            }

        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }


        return documento;
    }


    private String imprimirDesgloseIvaDocumento(ArrayList<String> plantillaDesglose, String documento) {
        try {
            // Each element of the list is one VAT rate, read through the keys "base", "por_iva",
            // "imp_iva", "por_rec" and "imp_rec"; the block is replayed once per rate.
            Iterator<HashMap<String,Double>> iterDesgloseIvas = tObjetoImpresion.getDocDesgloseIvas().iterator();

            // Recorre la collección de desgloses de IVA para el documento
            while (iterDesgloseIvas.hasNext())
            {
                HashMap<String,Double> desgloseIva = iterDesgloseIvas.next();

                Iterator<String> iterPlantillaDesglose = plantillaDesglose.iterator();

                while (iterPlantillaDesglose.hasNext()) {
                    String lineaPlantillaDesglose = iterPlantillaDesglose.next();

                    // Si es la etiqueta de cierre, comprueba si hay más elementos en el objeto de impresión. Si es el caso, imprime un salto de línea
                    if (lineaPlantillaDesglose.contains("<DESGLOSE_IVA")) {
                        // no procesa esta línea
                    } else if (lineaPlantillaDesglose.contains("</DESGLOSE_IVA>")) {
                        // A newline is added between rates but not after the last, leaving the
                        // final row open for the template's closing </LINEA>.
                        if (iterDesgloseIvas.hasNext()) {
                            documento = documento + "\n";
                        }

                    } else {
                        // An ETIQUETA returns its literal text and a DATO returns the formatted
                        // amount for this rate; each is placed at its X.
                        String textoCampo = getValorDesgloseIva(lineaPlantillaDesglose, desgloseIva);

                        documento = colocarTexto(lineaPlantillaDesglose, textoCampo, documento);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }

        return documento;
    }

    /**
     * Prints totals straight to the printer, one field at a time, so each field can have its own
     * SIZE. lineaImprimirTotal records what has already been sent on the current line, so each
     * field is padded relative to it. The documento argument is returned untouched.
     */
    private String imprimirTotalesDocumento(ArrayList<String> plantillaTotales, String documento)
    {
        float size;
        String lineaImprimirCampo;

        // Characters already sent on the current total line, reset at each </LINEA>.
        String lineaImprimirTotal = "";


        try
        {
            Iterator<String> iterPlantillaTotales = plantillaTotales.iterator();

            while (iterPlantillaTotales.hasNext()) {
                String lineaPlantillaTotales = iterPlantillaTotales.next();

                // Lines without SIZE use defaultSize, including the closing </LINEA> whose newline
                // is sent at that size.
                size = getSize(lineaPlantillaTotales, defaultSize);

                // Comprueba la etiqueta de apertura de LINEA
                if (lineaPlantillaTotales.contains("<LINEA")) {
                    // ningún proceso hasta encontrar la etiqueta de cierre
                } else if (lineaPlantillaTotales.contains("<TOTALES")) {
                    // no procesa esta línea
                } else if (lineaPlantillaTotales.contains("/TOTALES>")) {
                    // no procesa esta línea
                } else if (lineaPlantillaTotales.contains("</LINEA>"))
                {
                    // Imprime el salto de línea al cerrar cada línea
                    woyouService.setAlignment(defaultAlign, callback);
                    // Each </LINEA> sends a newline and resets the column count for the next total
                    // line.
                    woyouService.setFontSize(size, callback);
                    woyouService.printText("\n", callback);
                    lineaImprimirTotal = "";
                }
                else
                {
                    String textoCampo = getTextoAMostrar(lineaPlantillaTotales);

                    // Example: a field at X 20, right-aligned, with text "12.50" starts at column
                    // 15; if 8 characters are already on the line, 7 spaces are sent before it.
                    lineaImprimirCampo = colocarTextoRelativo(lineaPlantillaTotales, textoCampo, lineaImprimirTotal);

                    lineaImprimirTotal = lineaImprimirTotal + lineaImprimirCampo;

                    woyouService.setAlignment(defaultAlign, callback);
                    woyouService.setFontSize(size, callback);
                    woyouService.printText(lineaImprimirCampo, callback);
                }
            }
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }

        return documento;
    }

    /**
     * Appends textoAux to the buffer so it starts at the field's computed column on the buffer's
     * last line. If that column is already passed, no padding is added and the text follows
     * directly, so overlapping fields run together.
     */
    private String colocarTexto(String linea, String textoAux, String documentoAux)
    {
        String texto = textoAux;
        String documento = documentoAux;

        try {
            int posicion = getAbsXPos(linea, texto);

            int ultRetorno = documento.lastIndexOf("\n");

            // With no newline the whole buffer is the last line. With one, the count includes the
            // newline itself: for "AB\nCD" it is 5 - 2 = 3, so a field at X 10 gets 7 spaces.
            int tamUltLinea = documento.length();

            if (ultRetorno != -1)
                tamUltLinea = tamUltLinea - ultRetorno;

            int espaciosNecesarios = posicion - tamUltLinea;

            // Añade los espacios que hagan falta
            documento = anadirEspacios(espaciosNecesarios, documento);

            //Añadir el valor
            documento = documento + texto;
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }
        return documento;
    }

    /**
     * Returns only the padding plus the text, not the line; callers append or print it themselves.
     * Padding is measured against the full length of the string passed in, not against its last
     * line.
     */
    private String colocarTextoRelativo(String linea, String texto, String lineaImprimirTotal) {
        String textoSalida = "";

        try
        {
            // Posición del campo en el subtotal, donde se coloca en relación al resto de la línea del pie
            int posicion = getAbsXPos(linea, texto);

            // Añade los espacios necesarios hasta alcanzar la posición deseada
            textoSalida = anadirEspacios(posicion - lineaImprimirTotal.length(), "");

            //Añadir el valor
            textoSalida = textoSalida + texto;
        }
        catch (Exception ex)
        {
            Log.e("ERPMobile", "Error en ImpresionSunmiV1::colocarTextoRelativo", ex);
        }

        return textoSalida;
    }

        /**
         * Appends a DATO or ETIQUETA value to textoAux, or appends nothing when the line's LINK
         * condition is not met; other lines, such as group tags, leave textoAux unchanged. This
         * lets a group print its label only when the linked data exists.
         */
        private String generarTexto(String linea, String textoAux)
    {
        String texto;
        String textoGrupo = textoAux;
        String sLink;

        try {
            if (linea.contains("<DATO") || linea.contains("<ETIQUETA")) {
                texto = getTextoAMostrar(linea);

                sLink = getLink(linea);

                // Each LINK names the data whose absence blanks the text: a subaccount number
                // above zero, a non-empty repair object, a signature, a signing contact, a payment
                // method or a client postcode.
                if (sLink.equals("SUBCTA")) {
                    if (tObjetoImpresion.getSubcuenta() == null || tObjetoImpresion.getSubcuenta().getNumero_() <= 0)
                        texto = "";
                }
                else if (sLink.equals("OBJ_REP")) {
                    if (tObjetoImpresion.getObjetoReparacion() == null || tObjetoImpresion.getObjetoReparacion().getObjeto_().isEmpty())
                        texto = "";
                }
                else if (sLink.equals("FIRMA")) {
                    if (tObjetoImpresion.getFirma() == null)
                        texto = "";
                }
                else if (sLink.equals("CTO_FIRMA")) {
                    if (tObjetoImpresion.getContacto() == null || tObjetoImpresion.getContacto().getNumero_() <= 0)
                        texto = "";
                }
                else if (sLink.equals("FORMA_PAGO")) { // Sólo imprime el campo si cumple condiciones, si se incluyen
                    // A payment method must exist and be positive; an IF attribute can then narrow
                    // the match further.
                    if (tObjetoImpresion.getDocFormaPago() == null || tObjetoImpresion.getDocFormaPago().getFormapago_()<=0)
                        texto = "";
                    else {
                        try {
                            String sCondiciones = getCond(linea);
                            String sFormaPago = String.valueOf(tObjetoImpresion.getDocFormaPago().getFormapago_());

                            if (!sCondiciones.isEmpty()) {
                                boolean bCumpleCondicion = false;

                                // IF holds a comma-separated list compared without regard to case
                                // against the payment method number: IF="1,3" prints only for
                                // methods 1 and 3, and any spaces around the commas prevent a
                                // match.
                                String[] condiciones = sCondiciones.split(",");

                                for (int i = 0; i < condiciones.length; i++) {
                                    if (sFormaPago.toUpperCase().equals(condiciones[i].toUpperCase()))
                                        bCumpleCondicion = true;
                                }

                                if (!bCumpleCondicion)
                                    texto = "";
                            }
                        } catch (Exception ex) {
                            Log.e("ERPMobile", "Error comprobando condición de forma de pago para imprimir", ex);
                        }
                    }
                }
                else if (sLink.equals("CLIENTE_CP")) // Sólo imprime la línea/campo del código postal si lo tiene
                {
                    if (tObjetoImpresion.getDocCliente()==null)
                        texto = "";
                    else if (tObjetoImpresion.getDocCliente().getCpostal().isEmpty())
                        texto = "";
                }

                // Blanked fields still add nothing, so a group whose fields all fail yields
                // whatever text it already had.
                textoGrupo = textoGrupo + texto;
            }
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }
        return textoGrupo;
    }

    private String getTextoAMostrar(String linea)
    {
        String texto = "";

        try {
            // Labels print verbatim; data values are looked up, formatted and trimmed, so padding
            // from the data source does not shift the column.
            if (linea.contains("<ETIQUETA"))
                texto = getLabel(linea);
            else if (linea.contains("<DATO")) {
                texto = getData(linea);
                texto = texto.trim();
            }
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }

        return texto;
    }

    // Obtiene el número máximo de líneas de impresión del campo <DATO>
    private int getMaxLines(String line) {
        // Default of one line; an absent or non-numeric MAXLINES attribute leaves it at 1.
        int iLines = 1;
        int ini;
        int fin;

        try {
            // Extrae los caracteres de ese valor
            ini = line.indexOf("MAXLINES=\"") + "MAXLINES=\"".length();
            fin = line.indexOf("\"", ini);
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());

            return iLines;
        }

        try {
            iLines = Integer.valueOf(line.substring(ini, fin));
        }
        catch (Exception ex)
        {}

        return iLines; // por defecto una línea
    }

    // Obtiene el atributo LINK de un bloque <ETIQUETA> o <DATO>
    private static String getLink(String line) {
        // The check ini > 0 returns "" when there is no LINK attribute; attributes never start a
        // line, because the tag comes first.
        String link = "";
        int ini = line.indexOf("LINK=\"");
        int fin = line.indexOf("\"", ini + 6);

        if(ini > 0)
            try {
                link = line.substring(ini + 6, fin);
            } catch (Exception ex) {
            }

        return link;
    }

    // Obtiene el atributo IF de un bloque <ETIQUETA> o <DATO>
    private static String getCond(String line) {
        // Same extraction as getLink for the IF attribute used by the payment-method condition.
        String link = "";
        int ini = line.indexOf("IF=\"");
        int fin = line.indexOf("\"", ini + 4);

        if(ini > 0)
            try {
                link = line.substring(ini + 4, fin);
            } catch (Exception ex) {
            }

        return link;
    }

    // Obtiene el atributo del símbolo de un bloque <DATO>
    private static String getSymbol(String line) {
        // The symbol, for example a currency sign, is appended directly after the formatted value
        // with no space.
        String sym = "";
        int ini = line.indexOf("SYMBOL=\"");
        int fin = line.indexOf("\"", ini + 8);

        if(ini > 0)
            try {
                sym = line.substring(ini + 8, fin);
            } catch (Exception ex) {
            }

        return sym;
    }

    // Obtiene el campo y el valor a imprimir
    private static String getData(String linea) {
        // VALUE names the field; DECIMAL and SYMBOL shape its text and the limit of 1000
        // characters passes it uncut, since wrapping is done by the callers. A line without VALUE
        // throws before the try, and getTextoAMostrar catches it.
        String dato = "";
        int ini = linea.indexOf("VALUE=\"") + "VALUE=\"".length(); // Posición inicial
        int fin = linea.indexOf("\"", ini); // Posición final
        String campo = linea.substring(ini, fin); // Extrae los caracteres de esos valores
        int dec;
        String symbol;

        try {
            dec = getDecimals(linea);
            symbol = getSymbol(linea);

            dato = getValorCampo(campo, dec, 1000, linea);

            dato = dato + symbol;
        } catch (Exception ex) {
        }

        return dato;
    }

    // Obtiene la alineación del campo seleccionado del tipo correspondiente
    private static int getAlign(String line, int defaultAlign) {
        // Attributes are found by plain text search, so the first occurrence of ALIGN=" wins; a
        // missing attribute or any value other than CENTER, LEFT or RIGHT keeps the given default.
        int align = defaultAlign;

        int ini = line.indexOf("ALIGN=\"") + "ALIGN=\"".length();
        int fin = line.indexOf("\"", ini);

        try {
            String alineacion = line.substring(ini, fin);

            if (alineacion.equals("CENTER"))
                align = ALIGNMENT_CENTER;
            else if (alineacion.equals("LEFT"))
                align = ALIGNMENT_LEFT;
            else if (alineacion.equals("RIGHT"))
                align = ALIGNMENT_RIGHT;
        } catch (Exception ex) {

        }

        return align;
    }

    // Obtiene el tamaño del campo seleccionado del tipo correspondiente
    private static float getSize(String line, float defaultSize) {
        // When SIZE is absent, indexOf gives -1 and the substring starts at a small fixed offset;
        // the parse then fails and the default is kept. Decimal sizes such as "24.5" are accepted.
        float size = defaultSize;

        int ini = line.indexOf("SIZE=\"") + "SIZE=\"".length();
        int fin = line.indexOf("\"", ini);

        try {
            String tamano = line.substring(ini, fin);

            size = Double.valueOf(tamano).floatValue();
        } catch (Exception ex)
        {
        }

        return size;
    }

    // Obtiene la anchura del bitmap del campo seleccionado del tipo correspondiente
    private static int getBMPWidth(String line, int defaultWidth)
    {
        // Any parse failure, including a missing attribute, falls back to the given width.
        int iWidth;

        int ini = line.indexOf("WIDTH=\"") + "WIDTH=\"".length();
        int fin = line.indexOf("\"", ini);

        try {
            String sWidth = line.substring(ini, fin);

            iWidth = Integer.valueOf(sWidth);
        } catch (Exception ex)
        {
            iWidth = defaultWidth;
        }

        return iWidth;
    }

    // Obtiene la posición X en la que se imprimirá el primer carácter del campo
    private static int getAbsXPos(String linea, String texto) {
        // Converts a field's X into its first character's column using the field's own ALIGN, with
        // left as default. Centred: X 20 and "TOTAL" give 20 - 5/2 = 18. Right: X 40 and "123.45"
        // give 34, so the text ends just before column 40. The result can be negative, in which
        // case colocarTexto adds no padding.
        int x = getXPos(linea); // Obtiene el valor de la X relativa
        int absX = x;

        int align = getAlign(linea, ALIGNMENT_LEFT);

        switch (align) {
            case 0:
                absX = x;
                break;
            case 1:
                absX = x - (texto.length() / 2);
                break;
            case 2:
                absX = x - texto.length();
        }

        return absX;
    }

    /**
     * A missing or non-numeric X gives column 0.
     */
    private static int getXPos(String line) {
        int ini = line.indexOf("X=\"") + "X=\"".length();
        int fin = line.indexOf("\"", ini);
        int x = 0;

        try {
            x = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ex) {
        }

        return x;
    }

    // Obtiene la cantidad de decimales para un campo de tipo dato
    private static int getDecimals(String line) {
        // -1 means no DECIMAL attribute; getValorDesgloseIva then falls to its two-decimal format.
        int dec = -1; // Por defecto ningúno

        int ini = line.indexOf("DECIMAL=\"") + "DECIMAL=\"".length();
        int fin = line.indexOf("\"", ini);

        try {
            dec = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ex) { // Tiene algún problema por lo que deja el valor por defecto
        }

        return dec;
    }

    // Obtiene el número máximo de caracteres a imprimir del campo <DATO>
    private static int getMaxChar(String line) {
        // 1000 acts as "no limit" for the wrapping code in imprimirPlantilla.
        int ch = 1000; // Por defecto todos los caracteres

        int ini = line.indexOf("MAXCHAR=\"") + "MAXCHAR=\"".length();
        int fin = line.indexOf("\"", ini);

        try {
            // Extrae los caracteres de ese valor
            ch = Integer.valueOf(line.substring(ini, fin));
        } catch (Exception ex) {
        }

        return ch;
    }

    // Añade los espacios necesarios
    private static String anadirEspacios(int espacios, String textoAux) {
        // Zero or negative counts return the text unchanged.
        String texto = textoAux;

        int icont = 0;
        while (icont < espacios) {
            texto = texto + " ";
            icont++;
        }

        return texto;
    }

    // Obtiene el texto del campo correspondiente al mostrado en la plantilla
    private static String getLabel(String line) {
        // Extrae el valor del parámetro VALUE
        int ini = line.indexOf("VALUE=\"") + "VALUE=\"".length(); // Posición inicial
        // There is no guard: a line without VALUE or without its closing quote throws, and each
        // caller's catch handles it.
        int fin = line.indexOf("\"", ini); // Posición final
        String etiqueta = line.substring(ini, fin); // Extrae los caracteres de esos valores

        return etiqueta;
    }

    // Obtiene el valor del campo seleccionado
    private static String getValorCampo(String campo, int dec, int maxchar, String linea)
    {
        // Every field lookup goes through the shared print object, so it reflects the document and
        // detail line selected at the time of the call.
        return tObjetoImpresion.getValorCampo(campo, dec, maxchar, linea);
    }

    /**
     * Formats one amount from a VAT-rate map according to the DATO's VALUE and DECIMAL. DECIMAL 0
     * to 4 picks a pattern with that many decimals, built without the "us" symbols, so the device
     * locale's separator applies. Any other value, including a missing attribute, keeps the
     * two-decimal "us" format. The value is rounded with ERPMobile.Redondear to the same digits
     * before formatting.
     */
    private static String getValorDesgloseIva(String lineaPlantillaDesglose, HashMap<String, Double> desgloseIva)
    {
        String texto = "";

        try
        {
            if (lineaPlantillaDesglose.contains("<ETIQUETA"))
                texto = getLabel(lineaPlantillaDesglose);
            else if (lineaPlantillaDesglose.contains("<DATO"))
            {
                // Extrae el valor del parámetro VALUE
                int ini = lineaPlantillaDesglose.indexOf("VALUE=\"") + "VALUE=\"".length(); // Posición inicial
                int fin = lineaPlantillaDesglose.indexOf("\"", ini); // Posición final
                String dato = lineaPlantillaDesglose.substring(ini, fin); // Extrae los caracteres de esos valores
                String symbol = getSymbol(lineaPlantillaDesglose);

                int dec = getDecimals(lineaPlantillaDesglose);
                DecimalFormat df = new DecimalFormat("######0.00");
                df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us"))); // para escribir en formato decimal 0.00
                int iDigitosDecimales = 2; // 2 por defecto

                // Define el formato del campo en función de la cantidad de decimales a imprimir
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
                }

                // An unknown VALUE leaves texto empty, so only the symbol, if any, is returned; a
                // missing map key throws and the catch returns "".
                if (dato.equals("DESGLOSE_IVA_BASE"))
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("base").doubleValue(), iDigitosDecimales));
                else if (dato.equals("DESGLOSE_IVA_PORIVA"))
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("por_iva").doubleValue(), iDigitosDecimales));
                else if (dato.equals("DESGLOSE_IVA_IMPIVA"))
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("imp_iva").doubleValue(), iDigitosDecimales));
                else if (dato.equals("DESGLOSE_IVA_PORREC"))
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("por_rec").doubleValue(), iDigitosDecimales));
                else if (dato.equals("DESGLOSE_IVA_IMPREC"))
                    texto = df.format(ERPMobile.Redondear(desgloseIva.get("imp_rec").doubleValue(), iDigitosDecimales));

                if (!symbol.equals("")) texto = texto + symbol;
            }
        }
        catch (Exception ex)
        {
            if (ex.getMessage() != null) Log.e("ERPMobile", ex.getMessage());
        }

        return texto;
    }
}

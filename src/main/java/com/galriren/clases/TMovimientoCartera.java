/*
 * Models one customer portfolio movement, which is an advance (A), a pending amount (P) or a
 * collection (C), and carries it between JSON, the local database and receipt outputs. Two static
 * factories build advances and pending entries from a document's type code, series and number.
 * movimientocarteraFromJSONObject fills an instance from synced data, and
 * movimientocarteraToJSONObject writes the fields sent back. generarCobro turns a pending movement
 * into a collection inside one database transaction, adjusting the pending amount and the client's
 * saldo, and eliminarCobro undoes that through the numero_cobrado_ link. The PDF, mail and print
 * methods need a movement that already holds its serie, documento, cliente and vendedor.
 */
package com.galriren.clases;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;
import com.galriren.impresion.GeneradorPDF;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

// vencimiento: -1 tipo pendiente

public class TMovimientoCartera {

    // Campos base de datos
    int 		vencimiento_;
    /**
     * Sequence number within vencimiento_; generarCobro asks DSMovimientoCartera for the next free
     * one when it creates a cobro.
     */
    int 		numero_;
    /**
     * For a cobro, the numero_ of the movement it pays; eliminarCobro uses it with vencimiento_ to
     * reload that parent, and JSON sends it as "numero_acobrar".
     */
    int		    numero_cobrado_;
    int 		cliente_;
    String      vendedor_;
    Date 		fecha;
    String		tipo; 	// A: Anticipo / P: Pendiente / C: Cobro
    /**
     * Refines tipo with the source document, e.g. ANTICIPO_PEDIDO_MOBILE; cobros created by
     * generarCobro leave it empty.
     */
    String		subtipo;
    int 		concepto_;
    String 		descripcion;
    double 		debe;
    double 		haber;
    double      pendiente; // Solo para pendiente
    boolean     cobrado; // true cuando no queda importe pendiente
    /**
     * Series and number formatted as "SSSS/NNNNNNN", e.g. serie 3 and documento 125 give
     * "0003/0000125"; when loaded from JSON it comes from the "factura" key.
     */
    String      TextoDocumento;
    int         documento_;
    int         serie_;
    /**
     * Numeric source-document type; both factories branch on it to pick subtipo and descripcion.
     */
    int         tipoDoc_;

    // Campos auxiliares
    TCliente    Cliente;
    String      NombreConceptoCartera; //Concepto_
    /**
     * seleccionado, actualizando, error and ok are only read and written through their accessors
     * here and are not part of the JSON exchange.
     */
    boolean	    seleccionado;
    boolean     actualizando;
    boolean     error;
    boolean     ok;
    /**
     * Marks rows changed on the device: set by generarCobro and by several anticipo branches, and
     * cleared when a row is loaded from JSON.
     */
    boolean     modificado;
    TVendedor Vendedor;

    /**
     * Starts with no pending amount and unmodified; every other field keeps its Java default until
     * a factory, the JSON reader or the setters fill it.
     */
    public TMovimientoCartera() {
        this.vencimiento_ = 0;
        this.numero_ = 0;
        this.numero_cobrado_ = 0;
        pendiente   = 0;
        modificado   = false;
    }

    /**
     * Positions the movement by vencimiento_ and numero_ for callers that already know them;
     * numero_cobrado_ keeps its default 0.
     */
    public TMovimientoCartera(int iVenc_, int iNum_) {
        this.vencimiento_ = iVenc_;
        this.numero_ = iNum_;
        pendiente   = 0;
        modificado   = false;
    }

    /**
     * Builds an advance linked to a source document, with iCCart stored as concepto_. If anything
     * in the body throws, such as a resource lookup through ERPMobile.context, it logs the error
     * and returns null. bFacturado only matters for type 10, where it chooses between the
     * delivery-note and invoice branches.
     */
    public static TMovimientoCartera MovimientoCarteraAnticipo(int iVenc_, int iNum_, Date dtFecha, int iCliente_, double dDebe, double dHaber, int iTipoDoc, int iSerie_, int iDocumento_, String sVendedor_, boolean bCobrado, boolean bFacturado, int iCCart) {
        TMovimientoCartera Anticipo = new TMovimientoCartera();
        Exception e1 = null;

        //Obtenemos el número documento
        String sSerieDoc = String.format("%04d", iSerie_);
        // Zero-pads the series to 4 digits and the number to 7, so serie 3 and documento 125 give
        // "0003/0000125".
        String sNumeroDoc = String.format("%07d", iDocumento_);
        String sNumDocumento = sSerieDoc + "/" + sNumeroDoc;

        try {
            Anticipo.vencimiento_ = iVenc_;
            Anticipo.numero_ = iNum_;
            Anticipo.cliente_ = iCliente_;
            Anticipo.tipo = "A";	// ANTICIPO
            Anticipo.subtipo = "ANTICIPO";
            Anticipo.fecha = dtFecha;
            Anticipo.TextoDocumento = sNumDocumento; //Obtenemos el número documento
            Anticipo.tipoDoc_ = iTipoDoc;
            Anticipo.serie_ = iSerie_;
            Anticipo.documento_ = iDocumento_;
            Anticipo.vendedor_ = sVendedor_;
            Anticipo.concepto_ = iCCart;

            // desde un pedido un albarán o una factura
            if (iTipoDoc == 9) {
                // Type 9 is tested apart from the chain below; the chain then leaves it untouched,
                // since none of its codes is 9.
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.ped_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_PEDIDO_ERP";
            }

            // The MOBILE codes 80, 81, 82 and 74, and the ORDEN_ERP codes 24 and 73, mark the
            // advance modificado, while 9, 10 and 11 leave it false. A code that matches no branch
            // keeps subtipo "ANTICIPO" and a null descripcion.
            if (iTipoDoc == 80) {
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.ped_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_PEDIDO_MOBILE";
                Anticipo.modificado = true;
            } else if (iTipoDoc == 10 && !bFacturado) {
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.alb_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_ALBARAN_ERP";
            } else if (iTipoDoc == 81) {
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.alb_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_ALBARAN_MOBILE";
                Anticipo.modificado = true;
            } else if (iTipoDoc == 11 || (iTipoDoc == 10 && bFacturado)) {
                // Type 11, or a type 10 document that is already invoiced, is described as an
                // invoice advance.
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.fra_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_FACTURA_ERP";
            } else if (iTipoDoc == 82) {
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.fra_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_FACTURA_MOBILE";
                Anticipo.modificado = true;
            } else  if (iTipoDoc == 24 || iTipoDoc == 73) {
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.ord_rep_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_ORDEN_ERP";
                Anticipo.modificado = true;
            } else if (iTipoDoc == 74) {
                Anticipo.descripcion = ERPMobile.context.getResources().getString(R.string.anticipo_doc, ERPMobile.context.getResources().getString(R.string.ord_rep_), sNumDocumento);
                Anticipo.subtipo = "ANTICIPO_ORDEN_MOBILE";
                Anticipo.modificado = true;
            }

            // Amounts and cobrado are taken as given; unlike the pending factory, pendiente is not
            // derived here and stays 0.
            Anticipo.debe = dDebe;
            Anticipo.haber = dHaber;
            Anticipo.cobrado = bCobrado;

            return Anticipo;

        } catch (Exception e) {
            e1 = e;
        }

        Log.e("ERPMobile", "Error en TMovimientoCartera::MovimientoCarteraAnticipo", e1);
        return null;
    }

    /**
     * Builds a pending movement for a document not yet fully paid; vencimiento_ is always -1 and
     * numero_ 0, matching the note above the class. On failure it logs and returns null.
     */
    public static TMovimientoCartera MovimientoCarteraPendiente(Date dtFecha, int iCliente_, double dDebe, double dHaber, int iTipoDoc, int iSerie_, int iDocumento_, int iSerieFac_, int iDocumentoFac_, String sVendedor_, boolean bCobrado, boolean bFacturado) {

        //Obtenemos el número documento
        String sSerieDoc = String.format("%04d", iSerie_);
        String sNumeroDoc = String.format("%07d", iDocumento_);
        // For type 82 the displayed number uses the invoice series and number, while serie_ and
        // documento_ below still store iSerie_ and iDocumento_.
        if (iTipoDoc == 82) { //Es una factura
            sSerieDoc = String.format("%04d", iSerieFac_);
            sNumeroDoc = String.format("%07d", iDocumentoFac_);
        }
        String sNumDocumento = sSerieDoc + "/" + sNumeroDoc;

        TMovimientoCartera Pendiente = new TMovimientoCartera();

        try {
            Pendiente.cliente_ = iCliente_;
            Pendiente.tipo = "P";	// PENDIENTE
            Pendiente.fecha = dtFecha;
            Pendiente.tipoDoc_ = iTipoDoc;
            Pendiente.serie_ = iSerie_;
            Pendiente.documento_ = iDocumento_;
            Pendiente.TextoDocumento = sNumDocumento;
            Pendiente.vencimiento_ = -1; // las pendientes son vencimiento -1
            Pendiente.numero_ = 0;
            Pendiente.vendedor_ = sVendedor_;

            // Every branch leaves modificado false; a code other than 82, 10, 81, 9 or 80 leaves
            // subtipo and descripcion null.
            if (iTipoDoc == 82) {
                Pendiente.descripcion = "Fra. pte. " + sNumDocumento;
                Pendiente.subtipo = "PENDIENTE_FACTURA_MOBILE";
                Pendiente.modificado = false;
            } else  if (iTipoDoc == 10) {
                Pendiente.descripcion = "Alb. pte. " + sNumDocumento;
                Pendiente.subtipo = "PENDIENTE_ALBARAN_ERP";
                Pendiente.modificado = false;
            } else if (iTipoDoc == 81) {
                Pendiente.descripcion = "Alb. pte. " + sNumDocumento;
                Pendiente.subtipo = "PENDIENTE_ALBARAN_MOBILE";
                Pendiente.modificado = false;
            } else  if (iTipoDoc == 9) {
                Pendiente.descripcion = "Ped. pte. " + sNumDocumento;
                Pendiente.subtipo = "PENDIENTE_PEDIDO_ERP";
                Pendiente.modificado = false;
            } else if (iTipoDoc == 80) {
                Pendiente.descripcion = "Ped. pte. " + sNumDocumento;
                Pendiente.subtipo = "PENDIENTE_PEDIDO_MOBILE";
                Pendiente.modificado = false;
            }

            Pendiente.debe = dDebe;
            Pendiente.haber = dHaber;
            Pendiente.cobrado = bCobrado;
            // Outstanding amount is debe minus haber, e.g. 100 owed with 30 paid gives 70;
            // generarCobro later subtracts collections from it.
            Pendiente.pendiente = dDebe - dHaber;

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en DSMovimientoCartera::crearCobroPendienteDesdeAlbaran", e);
            Pendiente = null;
        }

        return Pendiente;
    }


    /**
     * Copies only the keys that are present, so absent keys keep their current values. Numeric
     * fields parse as double and then truncate to int, so "12.0" and "12.9" both give 12. Any
     * failure is rethrown as a plain Exception that carries only the message.
     */
    public void movimientocarteraFromJSONObject(TJSONObject movimientocartera) throws Exception {

        try {

            //Propiedades de cabecera
            if (movimientocartera.has("vencimiento_")) {
                this.vencimiento_ = (int) Double.parseDouble(movimientocartera.get("vencimiento_").value.toString());
            };
            if (movimientocartera.has("numero_")) {
                this.numero_ = (int) Double.parseDouble(movimientocartera.get("numero_").value.toString());
            };
            if (movimientocartera.has("cliente_")) {
                this.cliente_ = (int) Double.parseDouble(movimientocartera.get("cliente_").value.toString());
            };
            if (movimientocartera.has("vendedor_")) {
                this.vendedor_ = movimientocartera.get("vendedor_").value.toString();
            };
            // A "0:00:00" value is treated as no date and leaves fecha unchanged; any other value
            // must match ERPMobile.dateFormat, or the parse throws.
            if (movimientocartera.has("fecha") && !movimientocartera.get("fecha").value.toString().equals("0:00:00")) {
                this.fecha = ERPMobile.dateFormat.parse(movimientocartera.get("fecha").value.toString());
            };
            if (movimientocartera.has("tipo")) {
                this.tipo = movimientocartera.get("tipo").value.toString();
            };
            if (movimientocartera.has("subtipo")) {
                this.subtipo = movimientocartera.get("subtipo").value.toString();
            };
            // An empty concepto_ is skipped instead of being passed to parseDouble, which would
            // throw on it.
            if (movimientocartera.has("concepto_") &&  !movimientocartera.get("concepto_").value.toString().equals("")) {
                this.concepto_ = (int) Double.parseDouble(movimientocartera.get("concepto_").value.toString());
            };
            if (movimientocartera.has("descripcion")) {
                this.descripcion = movimientocartera.get("descripcion").value.toString();
            };
            if (movimientocartera.has("debe")) {
                this.debe = Double.parseDouble(movimientocartera.get("debe").value.toString());
            };
            if (movimientocartera.has("haber")) {
                this.haber = Double.parseDouble(movimientocartera.get("haber").value.toString());
            };
            if (movimientocartera.has("cobrado")) {
                // Only the exact string "S" counts as cobrado; any other value sets it false.
                this.cobrado = movimientocartera.get("cobrado").value.toString().equals("S");
            };
            if (movimientocartera.has("factura"))
            {
                this.TextoDocumento = movimientocartera.get("factura").value.toString();
            }
            if (movimientocartera.has("tipo_doc"))
            {
                this.tipoDoc_ = (int) Double.parseDouble(movimientocartera.get("tipo_doc").value.toString());
            }


            if (movimientocartera.has("serie_"))
            {
                this.serie_ = (int) Double.parseDouble(movimientocartera.get("serie_").value.toString());
            }

            if (movimientocartera.has("documento_"))
            {
                this.documento_ = (int) Double.parseDouble(movimientocartera.get("documento_").value.toString());
            }

            // A row just loaded from synced data is treated as unchanged locally.
            this.modificado = false;

         }
        catch (Exception e)
        {
              throw new Exception(e.getMessage());
        }
    }

    /**
     * Writes the fields that are sent back. numero_cobrado_ goes under "numero_acobrar" and tipo
     * under "tipo_", which are different keys from the ones read above, and numero_, debe,
     * pendiente, cobrado and TextoDocumento are not written. fecha is formatted with
     * ERPMobile.datetimeFormat, not the dateFormat used for reading.
     */
    public TJSONObject movimientocarteraToJSONObject() throws Exception {

        //Inicializamos el movimiento
        TJSONObject JSONMovimientoCartera = new TJSONObject();

        try {
            JSONMovimientoCartera.addPairs("vencimiento_", this.vencimiento_);
            JSONMovimientoCartera.addPairs("numero_acobrar", this.numero_cobrado_);
            JSONMovimientoCartera.addPairs("cliente_", this.cliente_);
            JSONMovimientoCartera.addPairs("vendedor_", this.vendedor_);
            JSONMovimientoCartera.addPairs("fecha", ERPMobile.datetimeFormat.format(this.fecha));
            JSONMovimientoCartera.addPairs("concepto_", this.concepto_);
            JSONMovimientoCartera.addPairs("descripcion", this.descripcion);
            JSONMovimientoCartera.addPairs("haber", this.haber);
            JSONMovimientoCartera.addPairs("tipo_", this.tipo);
            JSONMovimientoCartera.addPairs("subtipo", this.subtipo);
            JSONMovimientoCartera.addPairs("tipo_doc", this.tipoDoc_);
            JSONMovimientoCartera.addPairs("serie_", this.serie_);
            JSONMovimientoCartera.addPairs("documento_", this.documento_);

            return JSONMovimientoCartera;
        }
        catch (Exception e)
        {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Turns this pending movement into a collection of cant_cobrada and records it, returning true
     * only if both the cobro row and the client's saldo save. The object is changed in place, so
     * afterwards it represents the cobro, not the pending entry. Example: pendiente 70 with 50
     * collected leaves the parent at 20, not cobrado, and creates a cobro with haber 50.
     */
    public boolean generarCobro(int concepto_, String descripcion, double cant_cobrada) {

        ERPMobile.openDBWrite();

        // Every write below shares this one transaction, which is marked successful only when ok
        // still holds at the end.
        ERPMobile.database.beginTransaction();

        DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();

        // Captured before numero_ is overwritten, so that the cobro can point back to the pending
        // row.
        int numero_cobrado = this.getNumero_();

        // A payment equal to or above the pending amount marks it cobrado, e.g. 70 collected on 70
        // leaves 0.
        this.setPendiente(this.getPendiente() - cant_cobrada);

        if (this.getPendiente() <= 0)
            this.setCobrado(true);
        else
            this.setCobrado(false);

        // actualizar cobro en pedido pendiente origen
        dsMovimientoCartera.updateCobradoVtoCompleto(this);

        // el propio movimiento pasa a ser el cobro del pendiente original
        new TMovimientoCartera();

        // From here the fields are rewritten as the cobro, so the parent's new pending state has
        // to be written first, as done above, because this same object is reused.
        this.setVencimiento_(this.getVencimiento_());
        // The new numero_ is the next free one within the same vencimiento_, so the cobro sits
        // beside the row it pays.
        this.setNumero_(dsMovimientoCartera.siguienteNumMovimiento(this.getVencimiento_()));
        this.setNumero_cobrado_(numero_cobrado);
        this.setCliente_(this.getCliente_());
        // The collecting seller is the session's vendedor, not the one stored on the pending row.
        this.setVendedor_(ERPMobile.vendedor.getVendedor_());
        this.setFecha(new Date());
        this.setTipo("C");
        this.setSubtipo("");

        this.setConcepto_(concepto_);
        this.setDescripcion(descripcion);
        this.setDebe(0.0);
        // The cobro carries the collected amount as haber, with debe 0 and no pending amount of
        // its own.
        this.setHaber(cant_cobrada);
        this.setPendiente(0.0);
        this.setTextoDocumento(this.getTextoDocumento());
        this.setModificado(true);

        boolean ok = dsMovimientoCartera.saveMovimientoCartera(this);

        if (ok) {

            //actualizar saldo cliente
            DSCliente dsCliente = new DSCliente();
            // The saldo change goes to cliente_, which is unchanged from the pending row.
            TCliente Cliente = dsCliente.loadCliente(cliente_);

            Cliente.updateSaldo(cant_cobrada);

            //guardar saldo...
            ok = dsCliente.updateCliente(Cliente);
        }


        // The transaction is marked successful only when both the cobro save and the client update
        // have succeeded.
        if (ok)
            ERPMobile.database.setTransactionSuccessful();

        ERPMobile.closeDB();

        return ok;
    }

    /**
     * Reverses generarCobro for this cobro. It returns the cobro's haber to the parent row found
     * through vencimiento_ and numero_cobrado_, deletes the cobro and subtracts the amount from
     * the client's saldo, all in one transaction. Only deleteCobro and updateCliente decide
     * whether that transaction is marked successful.
     */
    public void eliminarCobro() {

        ERPMobile.openDBWrite();

        ERPMobile.database.beginTransaction();

        boolean ok;

        DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();

        double devuelto = this.getHaber();

        // se devuelve el haber a pendiente y se borra el cobrado
        // actualizar cobro en pedido pendiente origen
        TMovimientoCartera movimientoPadre = dsMovimientoCartera.loadMovimientoCartera(this.getVencimiento_(), this.getNumero_cobrado_());

        // Example: a parent left at 20 that gets back a 50 cobro returns to 70 and becomes not
        // cobrado again.
        movimientoPadre.setPendiente(movimientoPadre.getPendiente() + devuelto);

        if (movimientoPadre.getPendiente() <= 0) {
            movimientoPadre.setCobrado(true);
        } else {
            movimientoPadre.setCobrado(false);
        }

        dsMovimientoCartera.updateCobradoVtoCompleto(movimientoPadre);


        // borrar cobro vto -1 origen pedido pendiente original
        ok = dsMovimientoCartera.deleteCobro(this);

        if (ok)
        {
            //actualizar saldo cliente
            DSCliente dsCliente = new DSCliente();
            TCliente Cliente = dsCliente.loadCliente(cliente_);

            // The negated amount reverses the saldo change that generarCobro applied with the
            // positive amount.
            Cliente.updateSaldo( -1 * devuelto);

            //guardar saldo...
            ok = dsCliente.updateCliente(Cliente);
        }

        if (ok)
            ERPMobile.database.setTransactionSuccessful();

        ERPMobile.closeDB();
    }

    /**
     * Asks GeneradorPDF to produce the receipt and returns that file under ERPMobile.pathDocs, or
     * null when no such file exists.
     */
    private File generarPDF() {
        File movimiento = null;

        //Generamos el recibo
        GeneradorPDF.getInstance();
        // The returned name is relative to the docs folder and is joined with it below.
        String fileString = GeneradorPDF.generarReciboPDF(this);

        String destFolder = ERPMobile.pathDocs.getPath();
        File file = new File(destFolder + "/" + fileString);

        if (file.exists())
            movimiento = file;

        return movimiento;
    }

    /**
     * Generates the receipt and opens it in an external PDF viewer; failures, including a file
     * that could not be produced, are reported with a Toast instead of being thrown.
     */
    public void verPDF() {

        File file;
        Uri path;

        try {
            //Generamos el PDF del recibo
            file = generarPDF();

            //visualizamos el archivo.pdf
            if(file.exists()) {

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                    path = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", file);

                } else {
                    path = Uri.fromFile(file);
                }

                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(path, "application/pdf");
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK lets startActivity run from a context that is not an Activity, and the
                // read grant lets the viewer open the content URI.
                pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    ERPMobile.context.startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app handles the PDF view intent.
                    Toast.makeText(ERPMobile.context, "No hay aplicaciones disponibles para ver formatos PDF."
                            + "  Descargue la aplicación Acrobat Reader desde Google Play.", Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(ERPMobile.context, "No se ha podido generar el documento en PDF.", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(ERPMobile.context, "No se ha podido generar el documento en PDF.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the receipt PDF and starts a send intent addressed to the client's email, with the
     * file attached. Cliente must have been set through setCliente beforehand, because the email
     * is read from it.
     */
    public void adjuntarPDFMail() {
        File file = generarPDF();

        if (file != null && file.exists()) {

            //Asunto del mail
            String email = getCliente().getEmail();
            String serie = String.valueOf(getSerie_());
            String numero = String.valueOf(getDocumento_());
            // Example: serie 3 and documento 125 give "recibo referente al documento 3/0000125";
            // the series is not padded here as it is in TextoDocumento.
            String subject = "recibo referente al documento " + serie + "/" + String.format("%07d", Integer.valueOf(numero));
            String content = "Adjunto se remite " + subject;
            // subject is used for the body text before the "Remitimos" prefix is added to it.
            subject = "Remitimos " + subject;

            //Mandar Correo electronico
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);

            // SEND_MULTIPLE takes a list of URIs in EXTRA_STREAM, which here holds just the one
            // receipt.
            ArrayList<Uri> uris = new ArrayList<>();

            Uri u;
            // Same URI choice as verPDF: a content URI from N onwards, otherwise a file URI.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                u = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                u = Uri.fromFile(file);
            }
            uris.add(u);

            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);

            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ERPMobile.context.startActivity(emailIntent);
        } else {
            Toast.makeText(ERPMobile.context, "No se ha podido generar el recibo en PDF.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prints the receipt on the device's printers. The vendedor, cliente and serie are loaded
     * while the database is open for reading, and it is closed before printing starts. Any
     * exception ends the method without a message.
     */
    public void impresionReciboMovil() {
        try {

            //Cargar los datos del vendedor
            ERPMobile.openDBRead();

            DSVendedor dsVendedor = new DSVendedor();
            // These local Vendedor and Cliente objects are used only for printing and are not
            // stored in this object's auxiliary fields.
            TVendedor Vendedor = dsVendedor.loadVendedor(getVendedor_());

            //Obtenemos el cliente
            DSCliente dsCliente = new DSCliente();

            TCliente Cliente = dsCliente.loadCliente(getCliente_());

            DSSerie dsSerie = new DSSerie();
		    TSerie Serie = dsSerie.loadSerie(getSerie_());

            ERPMobile.closeDB();

            //Objeto temporal de documento para imprimir el cobro
            TDocumento Documento = new TDocumento();
            // A temporary document holding only serie and cliente gives the printer classes the
            // header data they take for a cobro.
            Documento.setSerie(Serie);
            Documento.setCliente(Cliente);

            //Imprimir bluetooth propio
            if (ERPMobile.ImpresionBixolonBT!= null && ERPMobile.ImpresionBixolonBT.conectado) {
                // The three Bluetooth printers are tried in order and only the first connected one
                // prints. Each printer gets init, then the document and seller, then
                // ImprimirCobro(this).
                ERPMobile.ImpresionBixolonBT.init();
                ERPMobile.ImpresionBixolonBT.setDocumentoCobro(Documento);
                ERPMobile.ImpresionBixolonBT.setVendedorCobro(Vendedor);
                ERPMobile.ImpresionBixolonBT.ImprimirCobro(this);
            }
            else if (ERPMobile.ImpresionBixolonBT_V2 != null && ERPMobile.ImpresionBixolonBT_V2.conectado) {
                ERPMobile.ImpresionBixolonBT_V2.init();
                ERPMobile.ImpresionBixolonBT_V2.setDocumentoCobro(Documento);
                ERPMobile.ImpresionBixolonBT_V2.setVendedorCobro(Vendedor);
                ERPMobile.ImpresionBixolonBT_V2.ImprimirCobro(this);
            }
            else if (ERPMobile.ImpresionBTDefecto != null && ERPMobile.ImpresionBTDefecto.conectado) {
                ERPMobile.ImpresionBTDefecto.init();
                ERPMobile.ImpresionBTDefecto.setDocumentoCobro(Documento);
                ERPMobile.ImpresionBTDefecto.setVendedorCobro(Vendedor);
                ERPMobile.ImpresionBTDefecto.ImprimirCobro(this);
            }

            //Si es un dispositivo Sunmi de impresión interna
            if (ERPMobile.ImpresionSunmiV1 != null) {
                // The Sunmi printer is checked independently of the Bluetooth chain, so when both
                // are available the receipt is printed twice.
                ERPMobile.ImpresionSunmiV1.init();
                ERPMobile.ImpresionSunmiV1.setDocumentoCobro(Documento);
                ERPMobile.ImpresionSunmiV1.setVendedorCobro(Vendedor);
                ERPMobile.ImpresionSunmiV1.ImprimirCobro(this);
            }
        } catch (Exception e) {
        }
    }

    //GETTERS/SETTERS

    public int getVencimiento_() {
        return vencimiento_;
    }

    public void setVencimiento_(int vencimiento_) {
        this.vencimiento_ = vencimiento_;
    }

    public int getNumero_() {
        return numero_;
    }

    public void setNumero_(int numero_) {
        this.numero_ = numero_;
    }

    /**
     * Links a cobro to the numero_ of the movement it paid, within the same vencimiento_.
     */
    public int getNumero_cobrado_() {
        return numero_cobrado_;
    }

    public void setNumero_cobrado_(int numero_cobrado_) {
        this.numero_cobrado_ = numero_cobrado_;
    }
    public int getCliente_() {
        return cliente_;
    }

    public void setCliente_(int cliente_) {
        this.cliente_ = cliente_;
    }

    /**
     * Stays null until setCliente is called, since this class never loads it; adjuntarPDFMail
     * reads it.
     */
    public TCliente getCliente() {
        return Cliente;
    }

    public void setCliente(TCliente cliente) {
        Cliente = cliente;
    }

    public String getVendedor_() {
        return vendedor_;
    }

    public void setVendedor_(String vendedor_) {
        this.vendedor_ = vendedor_;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getSubtipo() {
        return subtipo;
    }

    public void setSubtipo(String subtipo) {
        this.subtipo = subtipo;
    }

    public int getConcepto_() {
        return concepto_;
    }

    public void setConcepto_(int concepto_) {
        this.concepto_ = concepto_;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public double getDebe() {
        return debe;
    }

    public void setDebe(double debe) {
        this.debe = debe;
    }

    public double getHaber() {
        return haber;
    }

    public void setHaber(double haber) {
        this.haber = haber;
    }

    /**
     * Outstanding amount on pending rows. The JSON reader does not set it, so it keeps the
     * constructor's 0 unless a factory or setter changes it.
     */
    public double getPendiente() {
        return pendiente;
    }

    public void setPendiente(double pendiente) {
        this.pendiente = pendiente;
    }

    /**
     * True once pendiente reaches 0 or below in generarCobro or eliminarCobro, or when JSON
     * carries "S".
     */
    public boolean isCobrado()
    {
        return cobrado;
    }

    public void setCobrado(boolean cobrado) {
        this.cobrado = cobrado;
    }

    public String getTextoDocumento() {
        return TextoDocumento;
    }

    public void setTextoDocumento(String textoDocumento) {
        TextoDocumento = textoDocumento;
    }

    public int getDocumento_() {
        return documento_;
    }

    public void setDocumento_(int documento_) {
        this.documento_ = documento_;
    }

    public int getSerie_() {
        return serie_;
    }

    public void setSerie_(int serie_) {
        this.serie_ = serie_;
    }

    /**
     * Read by callers to tell locally changed rows apart from rows loaded from synced data.
     */
    public boolean isModificado() {
        return modificado;
    }

    public void setModificado(boolean modificado) {
        this.modificado = modificado;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public boolean isActualizando() {
        return actualizando;
    }

    public void setActualizando(boolean actualizando) {
        this.actualizando = actualizando;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getTipoDoc_() {
        return tipoDoc_;
    }

    public void setTipoDoc_(int tipoDoc_) {
        this.tipoDoc_ = tipoDoc_;
    }

    public String getNombreConceptoCartera() {
        return NombreConceptoCartera;
    }

    public void setNombreConceptoCartera(String nombreConceptoCartera) {
        this.NombreConceptoCartera = nombreConceptoCartera;
    }

    /**
     * Not filled by this class; impresionReciboMovil loads its own seller instead.
     */
    public TVendedor getVendedor() {
        return Vendedor;
    }

    public void setVendedor(TVendedor vendedor) {
        Vendedor = vendedor;
    }
}

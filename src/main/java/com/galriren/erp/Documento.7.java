package com.galriren.erp;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TSubcuenta;
import com.galriren.datasources.DSSubcuenta;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.dialogs.SpinnerDialog;
import com.galriren.fragments.documentos.DocumentoCobrosFragment;
import com.galriren.fragments.documentos.DocumentoLineasFragment;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.SpinnerUtils;
import com.galriren.viewpageradapters.DocumentoViewPagerAdapter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener , ViewPager.OnPageChangeListener {

    public TDocumento Documento;

    private DecimalFormat df2;

    private TextView tv_serie;
    private TextView tv_cod_cli;
    private TextView tv_cif_cli;
    private TextView tv_cliente;
    private TextView tv_saldo;
    private TextView tv_almacen;

    private TextView tv_subtotal;
    private TextView tv_iva;
    private TextView tv_rec_eq;
    private TextView tv_tasas;
    private TextView tv_impdto;
    private TextView tv_pordto;
    private TextView tv_total;
    private TextView tv_anticipo;
    private TextView tv_pendiente;

    private boolean bEsPosibleCliente;

    private ConstraintLayout clCabecera;

    private ArrayList<SpinnerUtils> slFormatosDisponibles;
    private String sKeyFormato;
    private TDocumento DocumentoImpresion;
    private boolean mostrarComoAlbaran;

    private ArrayList<String> slTabsDocumento;
    private DocumentoViewPagerAdapter pagerAdapter_documento;

    boolean bCerrar;
    boolean bEntrarImprimir;
    public boolean editado;
    boolean enviarPDF;
    boolean imprimir;
    boolean imprimirPDF;
    public boolean permisoEdicion = false;


    /**
     * Refreshes the header and totals from Documento. Any failure here is only logged, so a partly
     * filled header is possible.
     */
    private void updateDocumentoInterface() {
        try {
            String sSaldo = "";

            if (!bEsPosibleCliente) {
                tv_cod_cli.setText(this.Documento.getCliente().getCodCliMostrar());
                tv_cif_cli.setText(this.Documento.getCliente().getNif());
                tv_cliente.setText(this.Documento.getCliente().getNombreAMostrar());

                // Rounds the balance to two decimals before formatting. The ternary turns a value
                // that rounds to zero into plain 0.0, which avoids showing a negative zero.
                sSaldo = df2.format((ERPMobile.Redondear(this.Documento.getCliente().getSaldo(), 2) != 0 ? ERPMobile.Redondear(this.Documento.getCliente().getSaldo(), 2) : 0.0));
                tv_saldo.setText(sSaldo);
            } else {
                tv_cod_cli.setText(TPosibleCliente.CodCliMostrar(this.Documento.getPosibleCliente().getPosibleCliente_()));
                tv_cif_cli.setText(this.Documento.getPosibleCliente().getNif());
                tv_cliente.setText(this.Documento.getPosibleCliente().getNombreAMostrar());
                tv_saldo.setText("-");
            }

            tv_serie.setText(String.valueOf(this.Documento.getSerie().getSerie_()));
            tv_almacen.setText(this.Documento.getAlmacen().getAlmacen_());
            tv_subtotal.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getSubtotal(), 2))));
            tv_iva.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_iva(), 2))));
            // The equivalence surcharge is rounded to four decimals, unlike the other amounts,
            // before df2 formats it.
            tv_rec_eq.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_rec(), 4))));
            tv_tasas.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_tasas(), 2))));
            tv_impdto.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_dto(), 2))));
            tv_pordto.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getPor_dto(),2))));
            tv_total.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getTotal(),2))));
            // Bit 3 (value 8) of the seller's pvencimientos flags turns on advance payments.
            // Pending equals total minus advance, each rounded first; for example, 100.00 - 30.00
            // = 70.00.
            if ((ERPMobile.vendedor.getPvencimientos() & 8) == 8) {
                tv_anticipo.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getAnticipo(),2))));
                tv_anticipo.setEnabled(true);

                tv_pendiente.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getTotal(),2) - ERPMobile.Redondear(this.Documento.getAnticipo(),2))));
            } else {
                tv_anticipo.setText("-");
                tv_anticipo.setEnabled(false);

                tv_pendiente.setText("-");
            }


            // Deshabilitar el poder editar los descuentos y/o total.
            if (!permisoEdicion) {
                tv_pordto.setClickable(false);
                tv_impdto.setClickable(false);
            }
            if (!ERPMobile.bdPrefs.getBoolean("editar_descuentos_venta", false)) {
                tv_pordto.setClickable(false);
                tv_impdto.setClickable(false);
            }


            // Tabs are looked up by their title. If a title is missing, indexOf returns -1 and
            // getItem receives that value.
            DocumentoLineasFragment lDocumentoLineasFragment = (DocumentoLineasFragment) pagerAdapter_documento.getItem(this.slTabsDocumento.indexOf("Líneas"));
            if (lDocumentoLineasFragment != null) {
                lDocumentoLineasFragment.notifyAdapterChanges();
                lDocumentoLineasFragment.scrollEnd();
            }
            DocumentoCobrosFragment lDocumentoCobrosFragment = (DocumentoCobrosFragment) pagerAdapter_documento.getItem(this.slTabsDocumento.indexOf("Cobros"));
            if (lDocumentoCobrosFragment != null) {
                lDocumentoCobrosFragment.notifyAdapterChanges();
                lDocumentoCobrosFragment.mAnticiposAdapter.notifyDataSetChanged();
                lDocumentoCobrosFragment.scrollEnd();
            }

            // Invalidating and requesting a new layout lets the header resize to the new text
            // lengths.
            clCabecera.invalidate();
            clCabecera.requestLayout();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::documentoToInterface", e);
        }
    }

    public void iniciarImpresionMovil() {


        try {
            if (permisoImpresion()) {

                pedirFormato(114);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::iniciarImpresionMovil", e);
        }
    }

    public void iniciarImpresionPDF() {



        try {
            if (permisoImpresion()) {
                pedirFormato(115);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::iniciarImpresionPDF", e);
        }
    }

    public void iniciarEnvioMailPDF() {

        try {
            if (permisoImpresion()) {
                pedirFormato(116);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::iniciarEnvioMailPDF", e);
        }
    }

    /**
     * Relies on DocumentoImpresion already being prepared by pedirFormato. The copy count comes
     * from a string preference, so a non-numeric value throws and is logged, with nothing printed.
     */
    public void imprimirMovil(String sFormato) {
        imprimir = false;
        try {
            DocumentoImpresion.cargarDesglosesIvas(mostrarComoAlbaran);

            // Usando los datos del formulario
            int copiasDocumento = Integer.valueOf(ERPMobile.bdPrefs.getString("copias_impresion", "1"));
            for (int i = 0; i < copiasDocumento; i++) {
                DocumentoImpresion.impresionMovil(sFormato);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::imprimirMovil", e);
        }
    }

    public void verPDF(String sFormato) {
        imprimirPDF = false;
        try {
            // Usando los datos del formulario
            Documento.cargarDesglosesIvas(mostrarComoAlbaran);

            DocumentoImpresion = Documento.clone();

            estandarizarParaImprimir();

            // Output mode for generarPDF: 1 shows the PDF, and 3 does the same when the screen is
            // closing.
            if (bCerrar) {
                generarPDF(DocumentoImpresion, sFormato, 3);
            } else {
                generarPDF(DocumentoImpresion, sFormato, 1);
            }


        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::verPDF", e);
        }
    }

    public void adjuntarPDFMail(String sFormato) {
        try {
            if (permisoImpresion()) {
                enviarPDF = false;

                // Usando los datos del formulario
                Documento.cargarDesglosesIvas(mostrarComoAlbaran);

                DocumentoImpresion = Documento.clone();

                estandarizarParaImprimir();

                // Output mode for generarPDF: 2 attaches the PDF to a mail, and 4 does the same
                // when the screen is closing. Unlike verPDF, this checks the print permission
                // again.
                if (bCerrar) {
                    generarPDF(DocumentoImpresion, sFormato, 4);
                } else {
                    generarPDF(DocumentoImpresion, sFormato, 2);
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::adjuntarPDFMail", e);
        }
    }

    public void estandarizarParaImprimir() {
        TSubcuenta Subcuenta = null;

        try {

            // Branch order matters. A type 10 document that is invoiced prints as a delivery note
            // only by clearing the invoiced flag on the copy. A type 82 document shown as a
            // delivery note becomes type 81 on the copy. Otherwise the invoice series and number
            // replace the document's own, so the copy resolves to the invoice record. Only
            // DocumentoImpresion is changed; Documento keeps its values.
            if (Documento.getTipo_() == 10 && Documento.isFacturado() && mostrarComoAlbaran) {
                // Si el documento está marcado como facturado pero queremos imprimirlo como albarán
                DocumentoImpresion.setFacturado(false);
            } else if (Documento.getTipo_() == 82 && mostrarComoAlbaran) {
                // Si queremos imprimir una factura como albarán
                DocumentoImpresion.setTipo_(81);
            } else if (Documento.getTipo_() == 82 && !mostrarComoAlbaran) {
                // Cambiar el numero de documento para que se cargue desde la BBDD
                DocumentoImpresion.setSerie(Documento.getSerieFac());
                DocumentoImpresion.setDocumento_(Documento.getDocumento_fac());
            } else if (Documento.getTipo_() == 10 && Documento.isFacturado() && !mostrarComoAlbaran) {
                // Cambiar el numero de documento para que se cargue desde la BBDD
                DocumentoImpresion.setSerie(Documento.getSerieFac());
                DocumentoImpresion.setDocumento_(Documento.getDocumento_fac());
            }


            // The subaccount is only looked up for a positive number. Zero or below keeps whatever
            // subaccount the clone already carries.
            if (Documento.getSubcuenta().getNumero_() > 0) {

                // The database is opened only around this lookup. If loadSubcuenta throws, closeDB
                // is skipped and the exception is only logged.
                ERPMobile.openDBRead();

                DSSubcuenta dsSubcuenta = new DSSubcuenta();
                Subcuenta = dsSubcuenta.loadSubcuenta(Documento.getCliente().getCliente_(), Documento.getSubcuenta().getNumero_());

                if ((Subcuenta != null) && (Documento.getSubcuenta().getNumero_() > 0)) {
                    DocumentoImpresion.setSubcuenta(Subcuenta);
                }

                ERPMobile.closeDB();
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::estandarizarParaImprimir", e);
        }
    }

    /**
     * Shared entry point for printing (114), viewing a PDF (115) and sending a PDF by mail (116).
     * It prepares a standardised clone, works out which formats are allowed, and then either asks
     * the user, runs the action directly, or warns that there are no formats.
     */
    public void pedirFormato(int iRequest) {
        try {

            // The format choice depends on the standardised copy's type and invoiced flag, not on
            // the edited document. So the clone and its standardisation must come before the
            // switch below.
            DocumentoImpresion = Documento.clone();
            estandarizarParaImprimir();

            Set<String> sFormatosDisponibles = new HashSet<>();
            sKeyFormato = ERPMobile.context.getResources().getString(R.string.key_ultimo_formato_);
            // Types outside the listed cases leave the set empty and end in the "no formats"
            // notice. The key prefix is still built from the copy's type, so an invoice printed as
            // a delivery note (81) uses the delivery-note keys.
            switch (DocumentoImpresion.getTipo_()) {
                case 8:
                case 79:
                    sKeyFormato += "PRESUPUESTO_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_presupuesto_movil_multi), new HashSet<String>());

                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_presupuesto_pdf_multi), new HashSet<String>());

                            break;
                    }

                    break;
                case 9:
                case 80:
                    sKeyFormato += "PEDIDO_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_pedido_movil_multi), new HashSet<String>());
                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_pedido_pdf_multi), new HashSet<String>());

                            break;
                    }

                    break;
                case 10:
                case 81:
                    sKeyFormato += "ALBARAN_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            // A delivery note that is still marked as invoiced after
                            // standardisation prints with the invoice formats.
                            if (DocumentoImpresion.isFacturado()) {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_movil_multi), new HashSet<String>());
                            } else {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_albaran_movil_multi), new HashSet<String>());
                            }
                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            if (DocumentoImpresion.isFacturado()) {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_pdf_multi), new HashSet<String>());
                            } else {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_albaran_pdf_multi), new HashSet<String>());
                            }
                            break;
                    }
                    break;
                case 11:
                case 82:
                    sKeyFormato += "FACTURA_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_movil_multi), new HashSet<String>());
                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_pdf_multi), new HashSet<String>());
                            break;
                    }
                    break;
            }
            // When more than one format is configured, the last format used for this document
            // kind, output type and series replaces the set. The key then reads like
            // "<prefix>ALBARAN_PDF_" plus the series. An empty stored value keeps the full set, so
            // the chooser is shown.
            if (sFormatosDisponibles.size() > 1) {
                // Hay más de un formato, buscar el último usado para la serie
                sKeyFormato += String.valueOf(Documento.getSerie().getSerie_());
                String sFormato = ERPMobile.bdPrefs.getString(sKeyFormato, "");


                if (!sFormato.isEmpty()) {
                    sFormatosDisponibles = new HashSet<>();
                    sFormatosDisponibles.add(sFormato);
                }
            }
            // Reached with more than one entry only if no remembered format exists. The request
            // code goes with the dialog so its answer can be sent back to the matching action.
            if (sFormatosDisponibles.size() > 1) {
                // Hay más de un formato y se quiere que se pida el formato
                slFormatosDisponibles = new ArrayList<SpinnerUtils>();
                for (String value : sFormatosDisponibles) {
                    slFormatosDisponibles.add(new SpinnerUtils("", value));
                }

                ArrayAdapter<SpinnerUtils> FormatosDisponiblesAdapter = new ArrayAdapter<SpinnerUtils>(Documento.this, R.layout.spinner_item, slFormatosDisponibles);
                FormatosDisponiblesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                String sTexto = getResources().getString(R.string.seleccionar_formato);

                SpinnerDialog dialogFragment = SpinnerDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setAdapter(FormatosDisponiblesAdapter);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

            } else if (sFormatosDisponibles.size() == 1) {

                // Un único formato disponible

                String sFormato = sFormatosDisponibles.toString().replace("[", "").replace("]", "");

                switch (iRequest) {
                    case 114: // regImprimir:
                        imprimirMovil(sFormato);
                        // After a mobile print the screen always closes. It uses finish when it
                        // was opened to print, and the back action otherwise.
                        if (bEntrarImprimir) {
                            finish();
                        } else {
                            onBackPressed();
                        }
                        break;
                    case 115: // regVerPDF
                        verPDF(sFormato);
                        break;
                    case 116: // regEnviarPDF
                        adjuntarPDFMail(sFormato);
                        break;
                }
            } else {
                // No hay formatos
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                String sTexto = getResources().getString(R.string.no_formatos_texto);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarImprimir", ex);
        }

    }

    /**
     * Asks for confirmation to save before printing. The answer comes back under request 34; 35
     * and 36 below play the same role for viewing and sending the PDF.
     */
    public void guardarImprimir() {
        final int REG_imprimir = 34;

        try {
            String sTitulo = getResources().getString(R.string.imprimir_bixolon);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);

            AvisoDialog dialogFragment = AvisoDialog.newInstance(REG_imprimir, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarImprimir", ex);
        }
    }

    public void guardarImprimirPDF() {
        final int REG_verPDF = 35;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);

            AvisoDialog dialogFragment = AvisoDialog.newInstance(REG_verPDF, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarImprimirPDF", ex);
        }
    }

    public void guardarEnviarPDF() {
        final int REG_envPDF = 36;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);

            AvisoDialog dialogFragment = AvisoDialog.newInstance(REG_envPDF, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarEnviarPDF", ex);
        }
    }

    /**
     * With unsaved edits, the caller's request code is sent back through the warning dialog
     * instead of opening the picker. Codes other than 129 (gallery) and 130 (camera) do nothing.
     */
    public void adjuntarFichero(int requestCode) {
        final int REG_adjuntarFichero = 129;    // Galería
        final int REG_adjuntarCamara = 130;     // Cámara
        try {
            if (editado) {

                String sTitulo = getResources().getString(R.string.anadir_fichero);
                String sTexto = getResources().getString(R.string.guardar_antes_anadir);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(requestCode, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

            } else {
                // abrir el fileChooser o la cámara
                if (requestCode == REG_adjuntarFichero) {
                    abrirFileChooser();
                } else if (requestCode == REG_adjuntarCamara) {
                    abrirCamara();
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::AdjuntarFichero", e);
        }
    }

    public void pedirPorcentajeDescuento() {
        final int regPedirDescuento = 82;

        try {
            String sTitulo = getResources().getString(R.string.popup_dto_tit);
            String sTexto = getResources().getString(R.string.popup_dto_txt);

            // The dialog starts filled with the current discount percentage to two decimals. Its
            // answer returns under request 82.
            EditTextDialog dialogFragment = EditTextDialog.newInstance(regPedirDescuento, sTitulo, sTexto, ERPMobile.doble2dec.format(Documento.getPor_dto()));
            dialogFragment.isNumber(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::pedirPorcentajeDescuento", e);
        }
    }

    public void pedirTotalDescuento() {
        final int regPedirDescuento = 83;

        try {
            String sTitulo = getResources().getString(R.string.popup_dto_tit);
            // The subtotal is shown in the prompt text. The starting value is still the
            // percentage, and the answer returns under 83.
            String sTexto = getResources().getString(R.string.popup_imp_txt, String.valueOf(Documento.getSubtotal()));

            EditTextDialog dialogFragment = EditTextDialog.newInstance(regPedirDescuento, sTitulo, sTexto, ERPMobile.doble2dec.format(Documento.getPor_dto()));
            dialogFragment.isNumber(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::pedirTotalDescuento", e);
        }
    }

    /**
     * Both overloads pass false as the second argument; the one-argument form also passes the
     * movement.
     */
    public void clickAnticipo() {
        clickAnticipo(null, false);
    }

    public void clickAnticipo(TMovimientoCartera pMovimientoCartera) {
        clickAnticipo(pMovimientoCartera, false);
    }

}

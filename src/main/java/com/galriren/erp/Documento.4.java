package com.galriren.erp;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TReferenciaSalida;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSReferenciaSalida;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Documento extends ExecutorsActivity
        implements ERPMobileDialogInterface,
        View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {

    private TDocumento DocumentoOriginal;
    public TDocumento Documento;
    private boolean facturado;
    private boolean mostrarComoAlbaran;
    private String repartidor_;
    private String almacen_;
    private String formaenvio_;
    private int tipo_;
    private int serie_;
    private int documento_;
    private int serie_fac;
    private int documento_fac;
    private int cliente_;
    private int posible_cliente_;
    private double totalOriginal;
    private boolean bPermitirDtoImporte = false;
    private boolean bMostrarVentanaSaldo = false;
    private boolean bStockDesvalidado;
    private boolean bReferenciasEliminadas;
    private ArrayList<TReferenciaSalida> ListaRefsEliminadas;
    private boolean bEsPosibleCliente;
    private boolean bPedirAnticipo;
    private boolean bPedirGuardar;
    private boolean bDesdeReferencia;
    private boolean bEntrarFirmar;
    private boolean bDuplicar;
    private int iTipoOriginal_;
    private int iSerieOriginal_;
    private DecimalFormat df2;
    int iAdjuntarFichero;
    boolean bEntrarImprimir;
    boolean bEntrarImprimirPDF;
    boolean bEntrarEnviarPDF;
    boolean guardado;
    public boolean editado;
    boolean nuevo_documento;
    boolean editadoAnticipo;
    boolean imprimir;
    boolean imprimirPDF;
    boolean enviarPDF;
    boolean bCerrar;
    private boolean bModoSeleccionDesgloseManual;
    public boolean bFragFirmado;

    public void volverADocumentoCabecera() {
        try {
            // Stock released during editing is validated again against the original document
            // before leaving, so leaving without saving does not lose those stock movements.
            if (bStockDesvalidado) {
                ERPMobile.openDBWrite();
                DocumentoOriginal.validarAStock();
                ERPMobile.closeDB();
            }
            // Output references deleted while editing are written back only when the screen was
            // opened with KEY_PEDIR_GUARDAR; the list is then cleared so a second call cannot
            // insert them twice.
            if (bPedirGuardar && bReferenciasEliminadas) {
                ERPMobile.openDBWrite();
                DSReferenciaSalida dsRefs = new DSReferenciaSalida();
                dsRefs.insertarReferenciasSalida(ListaRefsEliminadas);
                ERPMobile.closeDB();
                ListaRefsEliminadas = new ArrayList<>();
            }
            boolean bActivityReturn = false, bActivityReturnToClient = false;
            int accion_ = 0;
            // The last opened document, parte, orden and fabricación are cleared, so none of them
            // is reopened as pending after leaving this screen.
            String keyDoc = ERPMobile.context.getResources().getString(R.string.key_ultimo_documento);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyDoc, "");
            String keyParte = ERPMobile.context.getResources().getString(R.string.key_ultimo_parte);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyParte, "");
            String KeyOrden = ERPMobile.context.getResources().getString(R.string.key_ultima_orden);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, KeyOrden, "");
            String KeyFab = ERPMobile.context.getResources().getString(R.string.key_ultima_fabricacion);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, KeyFab, "");
            // Any failure reading the extras leaves the defaults (false, 0), which falls through
            // to the document list.
            try {
                bActivityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN", false);
                accion_ = getIntent().getIntExtra("KEY_ACCION", 0);
                bActivityReturnToClient = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN_TO_CLIENT", false);
            } catch (Exception e) {
            }
            // Returning to an action needs both the return flag and a non-zero action id.
            if (bActivityReturn && accion_ != 0) {
                Intent abrirAccion = new Intent(Documento.this, Accion.class);
                abrirAccion.putExtra("KEY_ACCION", accion_);
                abrirAccion.putExtra("KEY_TAB_DEFECTO", "Documentos");
                startActivity(abrirAccion);
            } else if (bActivityReturnToClient) {
                if (bEsPosibleCliente) {
                    Intent abrirPosibleCliente = new Intent(this, PosibleCliente.class);
                    abrirPosibleCliente.putExtra("KEY_POSIBLE_CLIENTE", posible_cliente_);
                    startActivity(abrirPosibleCliente);
                } else if (!bEsPosibleCliente && nuevo_documento) {
                    Intent abrirCliente = new Intent(this, Cliente.class);
                    abrirCliente.putExtra("KEY_CLIENTE", cliente_);
                    abrirCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                    startActivity(abrirCliente);
                } else if (!bEsPosibleCliente && !nuevo_documento) {
                    //mostrar al cliente en la sección de documentos de venta
                    Intent abrirCliente = new Intent(this, Cliente.class);
                    abrirCliente.putExtra("KEY_CLIENTE", cliente_);
                    abrirCliente.putExtra("KEY_TAB_DEFECTO", "Ventas");
                    startActivity(abrirCliente);
                }
            } else if (!bActivityReturn) {
                //Intent que dependendiendo de la llave mostrará el filtro de DocumentoCabecera o no
                String keySuprimirFiltroInicial = getResources().getString(R.string.key_suprimir_filtro_documentos);
                if (ERPMobile.bdPrefs.getBoolean(keySuprimirFiltroInicial, false)) {
                    Intent mostrarDocumentos = new Intent(Documento.this, Documentos.class);
                    // A type 10 document that is already invoiced is shown in the list for type
                    // 11. This changes the document's own type before it is passed on.
                    if (Documento.getTipo_() == 10 && Documento.isFacturado())
                        Documento.setTipo_(11);
                    mostrarDocumentos.putExtra("KEY_TIPO", Documento.getTipo_());
                    startActivity(mostrarDocumentos);
                } else {
                    Intent mostrarDocumentoCabecera = new Intent(Documento.this, DocumentoCabecera.class);
                    if (Documento.getTipo_() == 10 && Documento.isFacturado())
                        Documento.setTipo_(11);
                    mostrarDocumentoCabecera.putExtra("KEY_TIPO", Documento.getTipo_());
                    startActivity(mostrarDocumentoCabecera);
                }
            }
        } catch (Exception e) {
        } finally {
            finish();
        }
    }

    /**
     * Checks run in a fixed order and only the first failing or matching case acts, so a later
     * rule is never reached while an earlier one applies. Returns true only when this call saved
     * directly; when a dialog or signature request is shown, the save is left to that flow and
     * false is returned.
     */
    public boolean guardarDocumento() {
        boolean bTieneFechaPrevista;

        guardado = false;
        try {

            //Si la fecha de vigencia es posterior a la fecha en blanco, consideramos que tiene fecha prevista
            if (Documento.getFecha_vigencia().compareTo(ERPMobile.FECHA_BLANCO) > 0)
                bTieneFechaPrevista = true;
            else
                bTieneFechaPrevista = false;

            String key_fecha_prevista = getResources().getString(R.string.key_fecha_prev_obligatoria);
            boolean bFechaPrevistaObligatoria = ERPMobile.bdPrefs.getBoolean(key_fecha_prevista, false);
            String key_pedir_firma = getResources().getString(R.string.key_pedir_firma);
            boolean bFirmarAlSalir = ERPMobile.bdPrefs.getBoolean(key_pedir_firma, true);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            //El documento debe tener, necesariamente líneas
            if (Documento.getLineas().size() == 0) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_guardar_doc_sin_lineas);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si el total del doc es positivo,el anticipo no puede superar el total
            else if (ERPMobile.Redondear(Documento.getTotal(), 2) > 0.00 &&
                    ERPMobile.Redondear(Documento.getTotal(), 2) < ERPMobile.Redondear(Documento.getAnticipo(), 2)) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.anticipo_mayor_total_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si el total del doc es negativo, el anticipo no puede ser mayor en valor absoluto
            else if (ERPMobile.Redondear(Documento.getTotal(), 2) < 0.00 &&
                    ERPMobile.Redondear((Documento.getTotal() * (-1)), 2) < ERPMobile.Redondear((Documento.getAnticipo() * (-1)), 2)) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.anticipo_mayor_total_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si el documento tiene fecha prevista, esta debe ser mayor o igual a la del documento
            else if (bTieneFechaPrevista && sdf.format(Documento.getFecha_vigencia()).compareTo(sdf.format(Documento.getFecha())) < 0) {
                int Request = 94;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.fecha_prevista_anterior_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Con tipo 80 y fecha prevista obligatoria, el documento debe tenerla
            else if (Documento.getTipo_() == 80 && bFechaPrevistaObligatoria
                    && !bTieneFechaPrevista) {
                int Request = 94;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_guardar_pedido_fecha_prevista);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si no se ha editado el documento ni su anticipo, y no se pide anticipo ni firma
            else if (!editado && !editadoAnticipo && !bPedirAnticipo && !bEntrarFirmar) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.documento_no_modificado);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si es nuevo doc, y esta optiva activada, pero no se ha firmado, se pide firma
            else if (nuevo_documento && bFirmarAlSalir && !bFragFirmado) {
                pedirFirma();
            }
            //Si el documento es nuevo, se guarda y se asocia a la acción, si la hay
            else if (nuevo_documento) {
                guardado = Documento.saveDocumento();

                // After a successful save or update there is no pending stock to revalidate and no
                // deleted references to restore on leaving.
                bStockDesvalidado = false;
                bPedirGuardar = false;

                int accion_ = getIntent().getIntExtra("KEY_ACCION", 0);
                if (accion_ != 0) {
                    int serie = Documento.getSerie().getSerie_();
                    int documento = Documento.getDocumento_();
                    // Type 82 is linked to the action by its invoice serie and number instead of
                    // its own.
                    if (Documento.getTipo_() == 82) {
                        serie = Documento.getSerieFac().getSerie_();
                        documento = Documento.getDocumento_fac();
                    }
                    ERPMobile.openDBWrite();
                    DSAccion dsAccion = new DSAccion();
                    dsAccion.saveDocAsociado(accion_, Documento.getTipo_(), serie, documento);
                    TAccion Accion = dsAccion.loadAccion(accion_);
                    // The action is marked as 2 unless it is already at 1, so an existing 1 is
                    // never overwritten.
                    if (Accion.getModificada() != 1) {
                        dsAccion.updateModificada(accion_, 2);
                    }
                    ERPMobile.closeDB();
                }
                if (guardado) {
                    confirmarImpresionAutomatica();
                }
            }
            //Si el documento NO es nuevo y se pide anticipo, se actualiza el documento
            else if (!nuevo_documento && bPedirAnticipo) {
                guardado = Documento.updateDocumento();

                bStockDesvalidado = false;
                bPedirGuardar = false;

                // The anticipo flow closes at once and never offers automatic printing.
                if (guardado) cerrarDocumento();
            } else if (!nuevo_documento && editado && bFirmarAlSalir && !bFragFirmado) {
                // A document with an existing signature asks before overwriting it; dialog 93
                // decides whether to sign again.
                if (Documento.getTipo_firma() != 0) {
                    int Request = 93;
                    String sTitulo = getResources().getString(R.string.guardar_documento);
                    String sTexto = getResources().getString(R.string.sobreescribir_documento_firma);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.setNegTxt(getResources().getString(R.string.no));
                    dialogFragment.setPosTxt(getResources().getString(R.string.si));
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else pedirFirma();
            } else if (!nuevo_documento && editado && bFirmarAlSalir && bFragFirmado) {
                guardado = Documento.updateDocumento(bStockDesvalidado);

                bStockDesvalidado = false;
                bPedirGuardar = false;

                if (guardado) confirmarImpresionAutomatica();
            } else if (!nuevo_documento && bEntrarFirmar && bFragFirmado) {
                guardado = Documento.updateDocumento(bStockDesvalidado);

                bStockDesvalidado = false;
                bPedirGuardar = false;

                if (guardado) confirmarImpresionAutomatica();
            } else if (!nuevo_documento && !editado && editadoAnticipo) {
                guardado = Documento.updateDocumento(bStockDesvalidado);

                bStockDesvalidado = false;
                bPedirGuardar = false;

                if (guardado) confirmarImpresionAutomatica();
            }
            //En el resto de los casos, debemos de pedir confirmar la sobreescritura del documento
            else if (!nuevo_documento) {
                int Request = 15;
                String sTitulo = getResources().getString(R.string.guardar_documento);
                String sTexto = getResources().getString(R.string.sobreescribir_documento);

                // Confirming the overwrite of a signed document drops its signature: the date goes
                // blank, the contact to -1 and the image to null. bFragFirmado is set so this
                // reset runs only once.
                if (Documento.getTipo_firma() != 0 && !bFragFirmado) {
                    bFragFirmado = true;
                    Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);
                    Documento.setContacto_firma(-1);
                    Documento.setFirma(null);
                    sTexto = getResources().getString(R.string.sobreescribir_documento_firma);
                }

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.setPosTxt(getResources().getString(R.string.si));
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("ERPMobile", "Error en Documento::guardarDocumento", e);
        }

        return guardado;
    }

    /**
     * Clears the edit flags before leaving, so onBackPressed does not treat the document as
     * unsaved.
     */
    private void cerrarDocumento() {

        try {
            editado = false;
            editadoAnticipo = false;

            String serie = String.valueOf(Documento.getSerie().getSerie_());
            // Numbers are padded to five digits; e.g. 42 is shown as 00042.
            String documento = String.format("%05d", Documento.getDocumento_());

            if (Documento.getTipo_() == 82) {
                serie = String.valueOf(Documento.getSerieFac().getSerie_());
                documento = String.format("%05d", Documento.getDocumento_fac());
            }

            Toast.makeText(this, "Documento "
                            + serie + "/"
                            + documento
                            + " guardado correctamente.",
                    Toast.LENGTH_LONG).show();

            // A pending attachment request (129 or 130) takes priority over printing or leaving
            // and is reset to -1 first so it runs only once.
            if (iAdjuntarFichero == 129) {
                iAdjuntarFichero = -1;
                adjuntarFichero(129);
            } else if (iAdjuntarFichero == 130) {
                iAdjuntarFichero = -1;
                adjuntarFichero(130);
            } else
                //Si estamos guardando y tenemos imprimir a true debemos imprimir el documento
                if (imprimir) {
                    iniciarImpresionMovil();
                } else if (imprimirPDF) {
                    bCerrar = true;
                    iniciarImpresionPDF();
                } else if (enviarPDF) {
                    bCerrar = true;
                    iniciarEnvioMailPDF();
                } else {
                    onBackPressed();
                }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::cerrarDocumento()", e);
        }

    }

    /**
     * Preference value "2" prints straight away, "3" asks with dialog 46, and anything else,
     * including the default "1", just closes. Without a mobile printer, or when printing is
     * already requested, it always just closes.
     */
    private void confirmarImpresionAutomatica() {
        try {
            String keyPrintDoc = getResources().getString(R.string.key_impresion_docs);
            String imprimirDocumento = ERPMobile.bdPrefs.getString(keyPrintDoc, "1");

            if (!imprimir && ERPMobile.hayImpresoraMovil()) {
                //Se imprime directamente
                if (imprimirDocumento.equals("2")) {
                    imprimir = true;
                    cerrarDocumento();
                }
                //Se pide confirmación
                else if (imprimirDocumento.equals("3")) {
                    String sTitulo = getResources().getString(R.string.imprimir_bixolon);
                    String sTexto = getResources().getString(R.string.imprimir_documento_preguntar);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(46, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                }
                //No se imprime
                else cerrarDocumento();
            } else cerrarDocumento();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean comprobarRiesgoyGuardar(){
        double totalRiesgo, excesoRiesgo;

        guardado = false;
        try {
            // Risk counts only what is still owed: total less the anticipo.
            totalRiesgo = Documento.getTotal() - Documento.getAnticipo();

            // Types 79 and 80 skip the risk check and go straight to guardarDocumento.
            if(Documento.getTipo_() == 79 || Documento.getTipo_() == 80) {
                guardado = guardarDocumento();
                return guardado;
            }

            // An edited document already counts its old total in the client's risk, so only the
            // change is checked; e.g. original 300, new total 500 with anticipo 50 gives 500 - 50
            // - 300 = 150 of added risk.
            if(!nuevo_documento)
                totalRiesgo += -totalOriginal;

            excesoRiesgo = Documento.getCliente().excedeRiesgo(totalRiesgo);

            if(excesoRiesgo > 0.00){
                // With the preference on, the excess only shows an error and nothing is saved;
                // otherwise dialog 47 asks the user, and saving depends on that dialog's answer,
                // so guardado stays false here.
                if (ERPMobile.bdPrefs.getBoolean("bloquear_excesoriesgo", true)) {

                    String sTitulo = getResources().getString(R.string.guardar_documento);
                    String sTexto = getResources().getString(R.string.excedido_riesgo_documento, df2.format(excesoRiesgo));

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(14, sTitulo, sTexto);
                    dialogFragment.setPosTxt(getResources().getString(R.string.cerrar));
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                } else {

                    String sTitulo = getResources().getString(R.string.guardar_documento);
                    String sTexto = getResources().getString(R.string.sobrepasado_riesgo_documento);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(47, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                }
            }
            else guardado = guardarDocumento();

        }catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::comprobarRiesgoyGuardar()", e);
        }
        return guardado;
    }

    private void initParams() {
        editado = false;
        editadoAnticipo = false;
        imprimir = false;
        imprimirPDF = false;
        enviarPDF = false;
        bCerrar = false;

        //Saberemos si el usuario permite los descuentos por importe
        String keyDtoImp = ERPMobile.context.getResources().getString(R.string.key_dto_importe);
        bPermitirDtoImporte = ERPMobile.bdPrefs.getBoolean(keyDtoImp, false);
        String keyMostrarVentanaSaldo = ERPMobile.context.getResources().getString(R.string.key_mostrar_ventana_saldo_cliente);
        bMostrarVentanaSaldo = ERPMobile.bdPrefs.getBoolean(keyMostrarVentanaSaldo, false);
        String keyModoSeleccionDesglose =
                ERPMobile.context.getResources().getString(R.string.key_metodo_salida_stock);
        bModoSeleccionDesgloseManual =
                ERPMobile.bdPrefs.getString(keyModoSeleccionDesglose, "1").equals("1") ? true : false;


        bPedirAnticipo = getIntent().getBooleanExtra("KEY_PEDIR_ANTICIPO", false);
        bEntrarFirmar = getIntent().getBooleanExtra("KEY_PEDIR_FIRMAR", false);

        try {
            // Missing numeric extras become -1 and missing string extras null.
            tipo_ = getIntent().getIntExtra("KEY_TIPO", -1);
            serie_ = getIntent().getIntExtra("KEY_SERIE", -1);
            documento_ = getIntent().getIntExtra("KEY_DOCUMENTO", -1);
            serie_fac = getIntent().getIntExtra("KEY_SERIE_FAC", -1);
            documento_fac = getIntent().getIntExtra("KEY_DOCUMENTO_FAC", -1);
            cliente_ = getIntent().getIntExtra("KEY_CLIENTE", -1);
            posible_cliente_ = getIntent().getIntExtra("KEY_POSIBLE_CLIENTE", -1);
            almacen_ = getIntent().getStringExtra("KEY_ALMACEN");
            formaenvio_ = getIntent().getStringExtra("KEY_FORMAENVIO");
            repartidor_ = getIntent().getStringExtra("KEY_REPARTIDOR");
            facturado = getIntent().getBooleanExtra("KEY_FACTURADO", false);
            mostrarComoAlbaran = getIntent().getBooleanExtra("KEY_MOSTRAR_COMO_ALBARAN", false);
            bPedirGuardar = getIntent().getBooleanExtra("KEY_PEDIR_GUARDAR", false);
            bDesdeReferencia = getIntent().getBooleanExtra("KEY_DESDE_REFERENCIA", false);
            bDuplicar = getIntent().getBooleanExtra("KEY_DUPLICAR", false);
            iTipoOriginal_ = getIntent().getIntExtra("KEY_TIPO_ORIGINAL", -1);
            iSerieOriginal_ = getIntent().getIntExtra("KEY_SERIE_ORIGINAL", -1);

        } catch (Exception e) {
        }
        bEntrarImprimir = getIntent().getBooleanExtra("imprimir", false);
        bEntrarImprimirPDF = getIntent().getBooleanExtra("imprimirPDF", false);
        bEntrarEnviarPDF = getIntent().getBooleanExtra("enviarPDF", false);
    }

}

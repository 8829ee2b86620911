package com.galriren.erp;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TSubcuenta;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.fragments.documentos.DocumentoOtrosDatosFragment;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.BackupDocumento;
import com.galriren.utils.CustomViewPager;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.SpinnerUtils;
import com.galriren.viewpageradapters.DocumentoViewPagerAdapter;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface,
        View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {
    public TDocumento Documento_2;
    private TDocumento DocumentoOriginal;
    public TMovimientoCartera MovCarteraSeleccionado;
    boolean bCerrar;
    boolean bEntrarImprimir;
    private int documento_;
    public boolean editado;
    boolean enviarPDF;
    boolean guardado;
    public int iLineaSeleccionada;
    boolean imprimir;
    boolean imprimirPDF;
    private TCliente mClienteNuevo;
    private CustomViewPager mViewPager;
    private boolean mostrarComoAlbaran;
    private DocumentoViewPagerAdapter pagerAdapter_documento;
    private String sKeyFormato;
    private int serie_;
    private ArrayList<SpinnerUtils> slFormatosDisponibles;
    private boolean bStockDesvalidado;
    private boolean bReferenciasEliminadas;
    private boolean bPedirAnticipo;
    private boolean bPedirGuardar;
    private DecimalFormat df2;
    private ArrayList<String> slTabsDocumento;
    int iAdjuntarFichero;
    public boolean bFragFirmado;

    /**
     * Opens this document in a fresh instance of the activity and finishes the current one, so
     * only one document screen stays on the stack.
     */
    public void abrirNuevoDocumento(int tipo_, int serie_, int documento_, int serie_fac, int documento_fac, boolean facturado,
                                    boolean mostrarComoAlbaran, boolean activityReturn, boolean pedirGuardarAlSalir) {
        try {
            // The loader is shown before the new activity starts so that the wait while the
            // document loads is visible.
            ERPMobile.mostrarLoader(this, R.string.cargando_documento);
            Intent abrirDocumento = new Intent(this, Documento.class);
            abrirDocumento.putExtra("KEY_TIPO", tipo_);
            abrirDocumento.putExtra("KEY_SERIE", serie_);
            abrirDocumento.putExtra("KEY_DOCUMENTO", documento_);
            abrirDocumento.putExtra("KEY_SERIE_FAC", serie_fac);
            abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", documento_fac);
            abrirDocumento.putExtra("KEY_FACTURADO", facturado);
            abrirDocumento.putExtra("KEY_MOSTRAR_COMO_ALBARAN", mostrarComoAlbaran);
            abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", activityReturn);
            abrirDocumento.putExtra("KEY_PEDIR_GUARDAR", pedirGuardarAlSalir);
            startActivity(abrirDocumento);
            finish();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::abrirNuevoDocumento", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        try {
            if (RequestCode == 12){
                if(ResultCode!=Activity.RESULT_OK) return;
                volverADocumentoCabecera();
                return;
            }
            if(RequestCode==15){
                if(ResultCode!=Activity.RESULT_OK) return;
                // The document is written back. The stock and save-prompt flags are cleared
                // whatever the result, and automatic printing is offered only if the save
                // succeeded.
                guardado = Documento_2.updateDocumento();
                bStockDesvalidado=false;
                bPedirGuardar=false;
                if(guardado)       confirmarImpresionAutomatica();
                return;
            }
            if(RequestCode==92){
                if(ResultCode==Activity.RESULT_OK){
                    int iContacto = data.getIntExtra("KEY_CONTACTO",-1);
                    // The same timestamp is used for the document and the invoice signature so
                    // that both match.
                    Date dFecha = new Date();
                    byte[] btFirma = data.getByteArrayExtra("KEY_FIRMA");
                    // This flag is set on every outcome of the signature dialog before leaving or
                    // saving, so the rest of the activity can tell the dialog has been dealt with.
                    bFragFirmado=true;
                    Documento_2.setFecha_firma(dFecha);
                    Documento_2.setContacto_firma(iContacto);
                    Documento_2.setFirma(btFirma);
                    // Type 82 also keeps the signature for its invoice, so date, contact and image
                    // are copied to the invoice fields as well.
                    if(Documento_2.getTipo_()==82){
                        Documento_2.setFecha_firma_fac(dFecha);
                        Documento_2.setContacto_firma_fac(iContacto);
                        Documento_2.setFirma_fac(btFirma);
                    }
                    // For types 8 to 11, a document that already had signature type 1 or 3 keeps
                    // or gets type 3. Every other signed document becomes type 2.
                    if((Documento_2.getTipo_()==8
                            ||Documento_2.getTipo_()==9
                            ||Documento_2.getTipo_()==10
                            ||Documento_2.getTipo_()==11)
                            &&(Documento_2.getTipo_firma()==1
                                ||Documento_2.getTipo_firma()==3))
                        Documento_2.setTipo_firma(3);
                    else
                        Documento_2.setTipo_firma(2);
                    guardarDocumento();
                    return;
                }
                else if(ResultCode==1){
                    // Types 2 and 0 are reset fully: blank date, contact -1, no image and type 0.
                    if(Documento_2.getTipo_firma()==2 ||
                            Documento_2.getTipo_firma()==0){
                        bFragFirmado=true;
                        Documento_2.setFecha_firma(ERPMobile.FECHA_BLANCO);
                        Documento_2.setContacto_firma(-1);
                        Documento_2.setFirma(null);
                        Documento_2.setTipo_firma(0);
                        if(Documento_2.getTipo_()==82) {
                            Documento_2.setFecha_firma_fac(ERPMobile.FECHA_BLANCO);
                            Documento_2.setContacto_firma_fac(-1);
                            Documento_2.setFirma_fac(null);
                        }
                        guardarDocumento();
                        return;
                    }
                    else if(Documento_2.getTipo_firma()==3){
                        bFragFirmado=true;
                        Documento_2.setFecha_firma(ERPMobile.FECHA_BLANCO);
                        Documento_2.setContacto_firma(-1);
                        //Se guarda la imagen de firma por defecto
                        Bitmap bm_firma = BitmapFactory.decodeResource(ERPMobile.context.getResources(), R.drawable.ic_firma);
                        ByteArrayOutputStream stFirma = new ByteArrayOutputStream();
                        bm_firma.compress(Bitmap.CompressFormat.PNG, 100, stFirma);
                        byte[] byteFirma = stFirma.toByteArray();
                        Documento_2.setFirma(byteFirma);
                        Documento_2.setTipo_firma(1);
                        guardarDocumento();
                        return;
                    }
                    else {
                        bFragFirmado=true;
                        onBackPressed();
                        return;
                    }
                }
                else if (Documento_2.getTipo_() == 8
                        || Documento_2.getTipo_() == 9
                        || Documento_2.getTipo_() == 10
                        || Documento_2.getTipo_() == 11) {
                    bFragFirmado=true;
                    onBackPressed();
                    return;
                }
                else {
                    bFragFirmado=true;
                    Documento_2.setFecha_firma(ERPMobile.FECHA_BLANCO);
                    Documento_2.setContacto_firma(-1);
                    Documento_2.setFirma(null);
                    Documento_2.setTipo_firma(0);
                    guardarDocumento();
                    return;
                }
            }

            if(RequestCode==93){
                if(ResultCode==Activity.RESULT_OK) pedirFirma();
                return;
            }
            if(RequestCode==96){
                // Cancel leaves the document. Any other result carries on with start-up check 3.
                if(ResultCode==Activity.RESULT_CANCELED){
                    bFragFirmado=true;
                    onBackPressed();
                }
                else hacerComprobacionesInicio(3);
                return;
            }

            if(RequestCode==34){
                if(ResultCode==Activity.RESULT_OK){
                    // The print, PDF and send flags only record the wanted action.
                    // comprobarRiesgoyGuardar runs the risk check and the save, which must come
                    // first.
                    imprimir= true;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==35){
                if(ResultCode==Activity.RESULT_OK){
                    imprimirPDF=true;
                    comprobarRiesgoyGuardar();
                }
                return;
            }
            if(RequestCode==36){
                if(ResultCode==Activity.RESULT_OK){
                    enviarPDF=true;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==47) {
                if (ResultCode != Activity.RESULT_OK) return;
                else
                    guardado = guardarDocumento();
                return;
            }

            if(RequestCode==38){
                // Cancel opens the customer's balance first. Start-up check 1 runs in both cases.
                if(ResultCode==Activity.RESULT_CANCELED){
                    mostrarSaldoCliente();
                }
                hacerComprobacionesInicio(1);
                return;
            }

            if(RequestCode==14) {
                getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
                return;
            }
            if(RequestCode==45){
                // The selected movement is deleted on OK and forgotten otherwise, so a later
                // dialog never acts on a stale selection.
                if (ResultCode == Activity.RESULT_OK) deleteAnticipo(MovCarteraSeleccionado, false);
                else MovCarteraSeleccionado = null;
                return;
            }
            if(RequestCode==48) {
                if (ResultCode == Activity.RESULT_OK) deleteCobro(MovCarteraSeleccionado, false);
                else MovCarteraSeleccionado = null;
                return;
            }
            if(RequestCode==46){
                if(ResultCode==Activity.RESULT_OK) imprimir = true;
                cerrarDocumento();

                return;
            }

            if(RequestCode==16){
                if(ResultCode==Activity.RESULT_OK) imprimirAnticipo();
                else{
                    MovCarteraSeleccionado = null;
                    //Comprobar si hay que guardar el documento o no
                    if (bPedirAnticipo == true) guardarDocumento();
                }
                return;
            }

            if(RequestCode==22){
                if(ResultCode==Activity.RESULT_OK) volverADocumentoCabecera();
                return;
            }

            //Borrar el documento
            if(RequestCode==77) {
                if (ResultCode == Activity.RESULT_OK) {
                    // The original document is deleted, not the working copy, so the stored record
                    // is the one removed.
                    DocumentoOriginal.eliminarDocumento();
                    volverADocumentoCabecera();
                }
                return;
            }

            if(RequestCode==78){
                if(ResultCode==Activity.RESULT_OK) comprobarRiesgoyGuardar();
                return;
            }

            //Preguntar si quiere borrar la linea
            if(RequestCode==79){
                if(ResultCode == Activity.RESULT_OK){
                    // The counter only grows for lines that are kept, so it always equals the next
                    // free line number.
                    int nuevoNumLinea=0;
                    // Removal goes through the iterator so the list can be changed while it is
                    // being walked without a concurrent-modification error.
                    Iterator<TLineaDocumento> iter = Documento_2.getLineas().iterator();
                    editado=true;
                    while (iter.hasNext()){
                        TLineaDocumento linea = iter.next();
                        //Se ha seleccionado linea
                        if(linea.getNum_linea_()==iLineaSeleccionada){
                            iter.remove();
                            Documento_2.getLineas().remove(linea);
                            //Borran referencias
                            bReferenciasEliminadas=true;
                            deleteReferencias(linea, true);

                        }
                        //No se ha selcionado la linea y se va bajando el numero de linea conforme se recorre el arraylist
                        else{
                            // Every kept line is renumbered consecutively from 0 in list order, so
                            // numbering has no gap where the deleted line was. Its old number is
                            // passed on so that its references can be moved to the new one.
                            // Example: deleting line 1 of 0,1,2 leaves 0,1, and the old line 2
                            // becomes 1.
                            int iLineaAux = linea.getNum_linea_();
                            linea.setNum_linea_(nuevoNumLinea);
                            updateNumLineaReferencias(linea, iLineaAux);
                            nuevoNumLinea++;
                        }
                    }//fin while

                    // Totals are recalculated only after all lines are removed and renumbered. A
                    // backup is then started and the screen refreshed, so both reflect the final
                    // state.
                    Documento_2.recalcularDocumento();
                    //Lanzamos la copia de seguridad
                    LanzarCopiaSeguridad();
                    //Actualizamos la interfaz
                    updateDocumentoInterface();
                }
                return;
            }
            //Porcentaje de descuento
            if(RequestCode==82){
                if(ResultCode==Activity.RESULT_OK){
                    try {
                        String sPorDto = data.getStringExtra("KEY_DATO");
                        double pordto = 0.0;
                        try {
                            // An empty or unparsable entry leaves the discount at 0. Above 100 %
                            // it is refused with a notice instead of being applied.
                            if (!sPorDto.isEmpty()) pordto = df2.parse(sPorDto).doubleValue();
                        } catch (Exception e1) {}
                        if (pordto > 100.0) {
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.no_dto_mas_cien);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            Documento_2.setPor_dto(pordto);
                            Documento_2.recalcularDocumento();
                            updateDocumentoInterface();
                            editado = true;
                        }
                    } catch (Exception e1) {
                        Log.e("ERPMobile", "Error en Documento::pedirPorcentajeDescuento", e1);
                    }
                }
                ERPMobile.hideKeyboard(this);
                return;
            }
            //Importe de descuento, se convierte en porcentaje sobre el subtotal
            if(RequestCode==83){
                if(ResultCode==Activity.RESULT_OK){
                    try {
                        String sImpDto = data.getStringExtra("KEY_DATO");
                        double impdto = 0.0;
                        try {
                            // Amounts are parsed with the application's general decimal format,
                            // while percentages use df2.
                            if (!sImpDto.isEmpty()) impdto = ERPMobile.decimalformat.parse(sImpDto).doubleValue();
                        } catch (Exception e1) {}
                        double total = Documento_2.getSubtotal();
                        // Both sides are rounded to the configured decimal digits so that an
                        // amount equal to the displayed subtotal is not rejected by floating-point
                        // noise.
                        if (ERPMobile.Redondear(impdto, ERPMobile.iDigitosDecimales) > ERPMobile.Redondear(total, ERPMobile.iDigitosDecimales)) {
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.no_dto_imp_mas_total, String.valueOf(total));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            // The amount is turned into a percentage of the subtotal, since the
                            // document stores only a discount rate. Example: subtotal 200 and
                            // amount 50 give (1 - 150/200) * 100 = 25 %.
                            double pordto = (1.0 - (total - impdto) / total) * 100.0;
                            Documento_2.setPor_dto(pordto);
                            Documento_2.recalcularDocumento();
                            updateDocumentoInterface();
                            editado = true;
                        }
                    } catch (Exception e1) {
                        Log.e("ERPMobile", "Error en documento:onFinishfragmnentdialog::pedirTotalDescuento", e1);
                    }
                }
                ERPMobile.hideKeyboard(this);
                return;
            }
            if(RequestCode==94){
                try {
                    // The "Datos" tab is shown before its fragment is asked for a date, so that
                    // the fragment's views exist.
                    mViewPager.setCurrentItem(slTabsDocumento.indexOf("Datos"), true);
                    DocumentoOtrosDatosFragment otrosDatosFragment = (DocumentoOtrosDatosFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Datos"));
                    if(otrosDatosFragment!=null) otrosDatosFragment.pedirFecha1();
                } catch (Exception e1) {
                    Log.e("ERPMobile", "Error en documento:onFinishfragmnentdialog::REQUEST_CODE_PEDIR_FECHA_PREVISTA", e1);
                }
                return;
            }
            if(RequestCode==114){
                if(ResultCode==Activity.RESULT_OK){
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    // A negative position means no format was chosen. The chosen format is saved
                    // as the series default only when the "remember last format" preference is on.
                    if(iPosSpinner>=0){
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)){
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        }
                        imprimirMovil(spFormatoSeleccionado.getValue());
                    }
                }
                // The activity is always left after this dialog. It finishes directly if it was
                // opened only to print, and goes back otherwise.
                if(bEntrarImprimir) finish();
                else onBackPressed();
                return;
            }
            if(RequestCode==115){
                if(ResultCode==Activity.RESULT_OK){
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if(iPosSpinner>=0){
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)){
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        }
                        verPDF(spFormatoSeleccionado.getValue());
                    }
                    else if(bCerrar) finish();
                }

                return;
            }
            if(RequestCode==116){
                if(ResultCode==Activity.RESULT_OK){
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if(iPosSpinner>=0){
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)){
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        }
                        adjuntarPDFMail(spFormatoSeleccionado.getValue());
                    }
                    else if(bCerrar) finish();
                }
                return;
            }
            if(RequestCode==43){
                if(ResultCode==Activity.RESULT_OK){
                    Documento_2.setCliente(mClienteNuevo);
                    updateDocumentoInterface();
                }
                return;
            }
            if(RequestCode==129){
                if(ResultCode==Activity.RESULT_OK){
                    // The request code itself is stored to say which kind of attachment to make
                    // after the save.
                    iAdjuntarFichero=129;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==130){
                if(ResultCode==Activity.RESULT_OK){
                    iAdjuntarFichero=130;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==148)
            {
                hacerComprobacionesInicio(2);
                return;
            }
            if(RequestCode==95)
            {
                hacerComprobacionesInicio(3);
                return;
            }
            if(RequestCode==149)
            {
                if(ResultCode==Activity.RESULT_OK){
                    int iSubcuentaSeleccionada=data.getIntExtra("KEY_SPINNER", -1);
                    // A negative position means nothing was chosen and the current subaccount
                    // stays. Start-up check 4 runs after any result.
                    if(iSubcuentaSeleccionada>=0)   Documento_2.setSubcuenta((TSubcuenta) Documento_2.getCliente().getSubcuentas().get(iSubcuentaSeleccionada));
                    DocumentoOtrosDatosFragment otrosDatosFragment = (DocumentoOtrosDatosFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Datos"));
                    if(otrosDatosFragment!=null) otrosDatosFragment.otrosdatosToInterface();
                }
                hacerComprobacionesInicio(4);
                return;
            }
            if(RequestCode==150)
            {
                if(ResultCode==Activity.RESULT_OK){
                    // The returned text is split on "/". The series is the last four characters of
                    // the first part, and the number is characters 1 to 6 of the second part.
                    // Example: "AB0012/X000345" gives series 12 and number 345. A shorter part
                    // throws, and the outer catch only logs it.
                    String[] sAlbaranSplit = data.getStringExtra("KEY_DATO").split("/");
                    int iSerie = Integer.valueOf(sAlbaranSplit[0].substring(sAlbaranSplit[0].length()-4));
                    int iAlbaran = Integer.valueOf(sAlbaranSplit[1].substring(1, 7));
                    abrirNuevoDocumento(10, iSerie, iAlbaran, Documento_2.getSerieFac().getSerie_(),
                            Documento_2.getDocumento_fac(), true, true);
                }
                return;
            }
            if(RequestCode==154)
            {
                // Series and number both -1 mean a new document, which returns to the header
                // screen. An existing document is reshown as a delivery note.
                if(serie_==-1 && documento_==-1) volverADocumentoCabecera(); //Creando nuevo
                else{
                    mostrarComoAlbaran = true;
                    mostrarDocumento();
                }
                return;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::onFinishFragmentDialog", e);
        }
    }
    /**
     * Opens the customer on the Cartera tab with a flag to return here, and leaves this screen
     * open beneath it.
     */
    private void mostrarSaldoCliente(){
        try {
            Intent mostrarCliente= new Intent(this, Cliente.class);
            mostrarCliente.putExtra("KEY_CLIENTE", Documento_2.getCliente().getCliente_());
            mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Cartera");
            mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarCliente);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::mostrarSaldoCliente",e);
        }
    }

    /**
     * The backup runs as a background task on the current working document. A failure to start it
     * is only logged.
     */
    private void LanzarCopiaSeguridad(){
        try {
            BackupDocumento EjecutarCopia = new BackupDocumento(Documento_2);
            EjecutarCopia.execute();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::LanzarCopiaSeguridad",e);
        }
    }

}

package com.galriren.erp;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TOferta;
import com.galriren.clases.TReferenciaSalida;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSOferta;
import com.galriren.datasources.DSReferenciaSalida;
import com.galriren.datasources.DSSerie;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.FirmaDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.StrUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Activity that shows and edits one TDocumento: lines, advance payments (anticipos), collections,
 * signature and attached files. Dialog answers arrive through ERPMobileDialogInterface keyed by
 * the request codes used here (14, 16, 45, 48, 92).
 */
public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnClickListener, View.OnLongClickListener,
        TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {

    public TDocumento Documento;
    public TLineaDocumento LineaSeleccionada;
    public boolean editado;
    boolean editadoAnticipo;
    public TMovimientoCartera MovCarteraSeleccionado;
    private int tipo_, serie_;
    private boolean bPermitirDtoImporte = false;
    private ArrayList<TReferenciaSalida> ListaRefsEliminadas;
    private TextView tv_num_documento, tv_pordto, tv_impdto, tv_anticipo, tv_cliente, tv_saldo;
    private LinearLayout layout_anticipo;
    private LinearLayout ll_focus_totales_row, ll_footer;
    private boolean bEsPosibleCliente, bPedirAnticipo, bReloadCobros;
    private File fDocFolder;
    private ArrayList<String> slTabsDocumento;

    private void pasarAPedido() {
        try {
            if (Documento.isPresupuestoPendienteDePedir()) {
                boolean bGuardado;

                // Unsaved line or advance-payment edits are stored first, so the conversion works
                // on what the database holds. If saving fails, no order is created.
                if (editado || editadoAnticipo)
                    bGuardado = guardarDocumento();
                else
                    bGuardado = true;

                if (bGuardado) {
                    ERPMobile.openDBWrite();
                    DSDocumento dsDocumento = new DSDocumento();
                    // The conversion runs inside the write connection opened above. If it throws,
                    // closeDB is skipped and the error is only logged.
                    TDocumento Pedido = dsDocumento.pasarAPedido(Documento);

                    ERPMobile.closeDB();

                    // The new order opens in its own screen. The trailing flags are passed as
                    // literals and are not derived from this document.
                    abrirNuevoDocumento(Pedido.getTipo_(), Pedido.getSerie().getSerie_(), Pedido.getDocumento_(), 0, 0, false, false,
                            true, true);
                }
            } else {
                String sTitulo;
                String sTexto;
                int Request = 14;

                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.presupuesto_ya_pedido);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::pasarAPedido", ex);
        }

    }


    private boolean permisoImpresion() {
        boolean permisoImpresion = false;

        try {

            boolean imprimirNoDefinitivos = ERPMobile.bdPrefs.getBoolean("imprimir_no_definitivos", false);

            TSerie Serie = null;

            ERPMobile.openDBRead();

            DSSerie dsSerie = new DSSerie();
            Serie = dsSerie.loadSerie(this.serie_);
            boolean serieDefinitiva = Serie.isSerieBloqueada();

            ERPMobile.closeDB();

            if (Documento.getTipo_() == 11 || Documento.getTipo_() == 10 || Documento.getTipo_() == 9 || Documento
                    .getTipo_() == 8) {
                permisoImpresion = true;
            } else if (Documento.getTipo_() == 82 || Documento.getTipo_() == 81) {
                if (!serieDefinitiva && !imprimirNoDefinitivos) {
                    String sTitulo;
                    String sTexto;
                    int Request = 14;

                    sTitulo = getResources().getString(R.string.imprimir_documento);
                    sTexto = getResources().getString(R.string.no_numero_definitivo);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else {
                    permisoImpresion = true;
                }
            } else if (Documento.getTipo_() == 80 || Documento.getTipo_() == 79) {
                permisoImpresion = true;
            }

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documentos::consultarPermisoImpresion", ex);
            Toast.makeText(this, "Error consultando permiso de impresión: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return permisoImpresion;
    }

    private boolean updateReferencias(TLineaDocumento LineaPedido) {
        DSReferenciaSalida dsReferencia;
        DSLineaDocumento dsLineaDocumento;
        DSDocumento dsDocumento;
        ArrayList<TReferenciaSalida> ListaReferencias;
        TLineaDocumento LineaPresupuesto;
        TDocumento Presupuesto;

        boolean updated = false;

        try {
            if (this.tipo_ == 80) {
                ListaReferencias = new ArrayList<TReferenciaSalida>();

                ERPMobile.openDBWrite();
                dsReferencia = new DSReferenciaSalida();
                ListaReferencias = dsReferencia.loadReferenciasSalida(LineaPedido.getTipo_(), LineaPedido.getSerie().getSerie_(), LineaPedido
                        .getDocumento_(), LineaPedido.getNum_linea_(), 95);
                dsLineaDocumento = new DSLineaDocumento();
                dsDocumento = new DSDocumento();
                if (ListaReferencias != null) {
                    Iterator<TReferenciaSalida> iterRef = ListaReferencias.iterator();

                    while (iterRef.hasNext()) {
                        TReferenciaSalida Ref = iterRef.next();

                        // Each exit reference of type 95 points back to a quote line. The order
                        // line's quantity is added to that line's cantidad_aux, then the quote's
                        // state is recomputed and stored.
                        LineaPresupuesto = dsLineaDocumento
                                .loadLineaDocumento(Ref.getTipo_ref(), Ref.getSerie_ref(), Ref.getNumero_ref(), Ref.getNum_lin_ref());
                        // Example: a quote line with cantidad_aux 3, referenced by an order line
                        // of quantity 2, is left with 5.
                        double dCantAux = LineaPresupuesto.getCantidad_aux() + LineaPedido.getCantidad();
                        LineaPresupuesto.setCantidad_aux(dCantAux);
                        dsLineaDocumento.updateLineaDocumento(LineaPresupuesto);
                        Presupuesto = dsDocumento.loadDocumento(LineaPresupuesto.getTipo_(), LineaPresupuesto.getSerie().getSerie_(), LineaPresupuesto
                                .getDocumento_());
                        Presupuesto.actualizarEstadoPresupuesto();
                        dsDocumento.updateEstadoPresupuesto(Presupuesto);

                    }
                }
                ERPMobile.closeDB();
            }
            // Also set to true when tipo_ is not 80, where nothing is touched. False only means an
            // exception was thrown, and then the write connection opened above is not closed.
            updated = true;
        } catch (

                Exception ex)

        {
            Log.e("ERPMobile", "Error en Documento::updateReferencias", ex);
        }

        return updated;

    }

    private boolean deleteReferencias(TLineaDocumento LineaPedido, boolean borrarReferencia) {
        DSReferenciaSalida dsReferencia;
        DSLineaDocumento dsLineaDocumento;
        DSDocumento dsDocumento;
        ArrayList<TReferenciaSalida> ListaReferencias;
        TLineaDocumento LineaPresupuesto;
        TDocumento Presupuesto;

        boolean delete = false;

        try {
            if (this.tipo_ == 80) {
                ListaReferencias = new ArrayList<TReferenciaSalida>();

                ERPMobile.openDBWrite();
                dsReferencia = new DSReferenciaSalida();
                ListaReferencias = dsReferencia.loadReferenciasSalida(LineaPedido.getTipo_(), LineaPedido.getSerie().getSerie_(), LineaPedido
                        .getDocumento_(), LineaPedido.getNum_linea_(), 95);
                dsLineaDocumento = new DSLineaDocumento();
                dsDocumento = new DSDocumento();
                if (ListaReferencias != null) {
                    Iterator<TReferenciaSalida> iterRef = ListaReferencias.iterator();

                    while (iterRef.hasNext()) {
                        TReferenciaSalida Ref = iterRef.next();

                        LineaPresupuesto = dsLineaDocumento
                                .loadLineaDocumento(Ref.getTipo_ref(), Ref.getSerie_ref(), Ref.getNumero_ref(), Ref.getNum_lin_ref());
                        // This is the reverse of updateReferencias. Example: cantidad_aux 5 minus
                        // an order quantity of 2 leaves 3. The subtraction must use the same
                        // quantity that was added earlier, or the quote's state drifts.
                        double dCantAux = LineaPresupuesto.getCantidad_aux() - LineaPedido.getCantidad();
                        LineaPresupuesto.setCantidad_aux(dCantAux);
                        dsLineaDocumento.updateLineaDocumento(LineaPresupuesto);
                        Presupuesto = dsDocumento.loadDocumento(LineaPresupuesto.getTipo_(), LineaPresupuesto.getSerie().getSerie_(), LineaPresupuesto
                                .getDocumento_());
                        Presupuesto.actualizarEstadoPresupuesto();
                        dsDocumento.updateEstadoPresupuesto(Presupuesto);

                        // Both directions of the link are deleted: order to quote, and the inverse
                        // quote to order built from the two lines. Each removed reference is kept
                        // in ListaRefsEliminadas, so that list must be created before this runs.
                        if (borrarReferencia) {
                            dsReferencia.deleteReferenciaSalida(Ref);
                            ListaRefsEliminadas.add(Ref);

                            TReferenciaSalida RefInv = new TReferenciaSalida(LineaPresupuesto, LineaPedido);
                            dsReferencia.deleteReferenciaSalida(RefInv);
                            ListaRefsEliminadas.add(RefInv);
                        }
                    }
                }
                ERPMobile.closeDB();
            }
            delete = true;
        } catch (

                Exception ex)

        {
            Log.e("ERPMobile", "Error en Documento::updateReferencias", ex);
        }

        return delete;

    }


    /**
     * After an order line is renumbered, its type 95 references are looked up under the old line
     * number and moved to the new one. Call this with the line already holding its new number.
     */
    private void updateNumLineaReferencias(TLineaDocumento LineaPedido, int iNumLinAnterior) {
        DSReferenciaSalida dsReferencia;
        DSLineaDocumento dsLineaDocumento;
        ArrayList<TReferenciaSalida> ListaReferencias;


        try {
            if (this.tipo_ == 80) {
                ListaReferencias = new ArrayList<TReferenciaSalida>();

                ERPMobile.openDBWrite();
                dsReferencia = new DSReferenciaSalida();
                ListaReferencias = dsReferencia.loadReferenciasSalida(LineaPedido.getTipo_(), LineaPedido.getSerie().getSerie_(), LineaPedido
                        .getDocumento_(), iNumLinAnterior, 95);
                dsLineaDocumento = new DSLineaDocumento();

                if (ListaReferencias != null) {
                    Iterator<TReferenciaSalida> iterRef = ListaReferencias.iterator();

                    while (iterRef.hasNext()) {
                        TReferenciaSalida Ref = iterRef.next();
                        Ref.setNum_lin(LineaPedido.getNum_linea_());
                        // The old number is passed so the stored row can be found, because Ref
                        // already carries the new number.
                        dsReferencia.updateNumLinReferenciaSalida(Ref, iNumLinAnterior);
                    }
                }
                ERPMobile.closeDB();
            }

        } catch (

                Exception ex)

        {
            Log.e("ERPMobile", "Error en Documento::updateNumLineaReferencias", ex);
        }

    }

    public void deleteAnticipo(TMovimientoCartera AnticipoEliminar, boolean bConfirmar) {
        try {
            if (bConfirmar) {
                MovCarteraSeleccionado = AnticipoEliminar;
                String sTitulo;
                String sTexto;

                sTitulo = getResources().getString(R.string.eliminar_anticipo);
                sTexto = getResources().getString(R.string.eliminar_anticipo_txt);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(45, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");

            } else {
                Iterator<TMovimientoCartera> IterAnticipos = Documento.getAnticipos().iterator();
                boolean bEncontrado = false;

                while (IterAnticipos.hasNext() && !bEncontrado) {
                    TMovimientoCartera Anticipo = IterAnticipos.next();

                    // Only the first match is removed, because the loop stops once bEncontrado is
                    // set. Removal happens on the list being iterated, and that is why the loop
                    // must not continue after it.
                    if (Anticipo.equals(AnticipoEliminar)) {
                        Documento.getAnticipos().remove(AnticipoEliminar);
                        bEncontrado = true;
                        editadoAnticipo = true;
                        // For types 9 and 10 the deletion is written to the database at once and
                        // the stored advance total is updated, so the edited flag is cleared
                        // again. For other types the change stays pending until the document is
                        // saved.
                        if (tipo_ == 9 || tipo_ == 10) {

                            ERPMobile.openDBWrite();

                            DSMovimientoCartera dsMovimientoCarteraAux = new DSMovimientoCartera();
                            dsMovimientoCarteraAux.deleteCobro(AnticipoEliminar);

                            Documento.recalcularDocumento();

                            DSDocumento dsDocumento = new DSDocumento();
                            dsDocumento.updateAnticipoTotal(Documento);

                            ERPMobile.closeDB();
                            editadoAnticipo = false;
                        }
                    }
                }

                // The totals are recomputed for every type, because the in-memory list changed
                // even when nothing was written.
                Documento.recalcularDocumento();

                updateDocumentoInterface();

                if (bPedirAnticipo)
                    guardarDocumento();

                MovCarteraSeleccionado = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void imprimirAnticipo() {
        try {
            if (MovCarteraSeleccionado != null) {
                MovCarteraSeleccionado.impresionReciboMovil();

                if (bPedirAnticipo)
                    guardarDocumento();
            }

            // The selection is cleared even when nothing was printed, so a later dialog answer
            // cannot act on a stale movement.
            MovCarteraSeleccionado = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void comprobarImpresionAutomaticaAnticipo() {
        try {

            String sTitulo;
            String sTexto;

            String keyRecibos = getResources().getString(R.string.key_impresion_recibos);
            String imprimirCobro = ERPMobile.bdPrefs.getString(keyRecibos, "1");

            // Preference "1" (the default) never prints, "2" prints immediately, and "3" asks
            // through dialog 16. Every path that does not print clears the selection and saves if
            // bPedirAnticipo is set.
            if (ERPMobile.hayImpresoraMovil()) {
                if (imprimirCobro.equals("2")) {
                    imprimirAnticipo();
                } else if (imprimirCobro.equals("3")) {
                    sTitulo = getResources().getString(R.string.imprimir_recibo);
                    sTexto = getResources().getString(R.string.imprimir_recibo_preguntar);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(16, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                } else {
                    MovCarteraSeleccionado = null;
                    if (bPedirAnticipo)
                        guardarDocumento();
                }
            } else {
                MovCarteraSeleccionado = null;
                if (bPedirAnticipo)
                    guardarDocumento();
            }

        } catch (Exception e) {
            MovCarteraSeleccionado = null;
            e.printStackTrace();
        }

    }

    /**
     * This hands off to the Cobros screen. bReloadCobros marks that the collections must be
     * reloaded when this screen shows again.
     */
    public void realizarCobro(TMovimientoCartera VtoACobrar) {
        try {
            Intent abrirCobros = new Intent(this, Cobros.class);
            abrirCobros.putExtra("KEY_VENCIMIENTO", VtoACobrar.getVencimiento_());
            abrirCobros.putExtra("KEY_NUMERO_VENCIMIENTO", VtoACobrar.getNumero_());
            abrirCobros.putExtra("KEY_COBRAR", true);
            abrirCobros.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(abrirCobros);

            // This is set only after startActivity returns without throwing.
            bReloadCobros = true;
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::realizarCobro", e);
        }
    }

    public void deleteCobro(TMovimientoCartera CobroEliminar, boolean bConfirmar) {
        try {
            // The first call only records the movement and asks through dialog 48. The confirmed
            // call then works on MovCarteraSeleccionado, not on the argument.
            if (bConfirmar) {
                MovCarteraSeleccionado = CobroEliminar;
                String sTitulo;
                String sTexto;

                sTitulo = getResources().getString(R.string.eliminar_cobro);
                sTexto = getResources().getString(R.string.eliminar_cobro_txt, ERPMobile.doble2dec.format(MovCarteraSeleccionado.getHaber()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(48, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");

            } else {

                // The movement is removed locally and deleted through eliminarCobro. Then the
                // invoice's due dates are reloaded from the database so the screen reflects what
                // remains.
                Documento.getAnticipos().remove(MovCarteraSeleccionado);
                MovCarteraSeleccionado.eliminarCobro();

                ERPMobile.openDBRead();
                DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
                dsMovimientoCartera.reloadVencimientosFacturaERP(Documento);
                ERPMobile.closeDB();

                updateDocumentoInterface();
                if (bPedirAnticipo)
                    guardarDocumento();
                MovCarteraSeleccionado = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void pedirFirma() {
        FirmaDialog firmaDialog;
        int iRequest = 92;

        try {
            // The last argument tells the dialog whether a signature already exists.
            firmaDialog = FirmaDialog.newInstance(iRequest, this.Documento.getCliente().getCliente_(), this.Documento.getFirma() != null);
            firmaDialog.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::pedirFirma", e);
        }

    }

    private void anadirFragmentFirma() {
        try {
            // The signature tab appears only for documents whose tipo_firma is non-zero.
            if (this.Documento.getTipo_firma() != 0)
                slTabsDocumento.add("Firma");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::anadirFragmentFirma", e);
        }
    }

    private void anadirFragmentFicheros() {
        boolean bMostrar = true;
        try {
            // For types 8 to 11, the files tab appears only if the document's folder exists and
            // can be listed. An existing but empty folder still shows the tab. Other types always
            // show it.
            if (Documento.getTipo_() == 8 || Documento.getTipo_() == 9 || Documento.getTipo_() == 10
                    || Documento.getTipo_() == 11) {
                String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(this.Documento.getTipo_(), this.Documento.getSerie().getSerie_(), this.Documento.getDocumento_());

                // This local variable shadows the fDocFolder field, which stays untouched.
                File fDocFolder = new File(sCarpetaDocumento);

                if (!fDocFolder.exists()) {
                    bMostrar = false;
                } else {
                    File list[] = fDocFolder.listFiles();

                    if (list == null)
                        bMostrar = false;
                }
            }

            if (bMostrar)
                slTabsDocumento.add("Ficheros");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::anadirFragmentFicheros", e);
        }
    }

    public void generarPDF(TDocumento DocumentoImprimir, String sFormato, int iAccionPosterior) {
        new GenerarPDF(this, DocumentoImprimir, sFormato, iAccionPosterior).execute();
    }


    @Override
    public void onClick(View v) {
        // IDs are compared one by one with the view fields, so every listener registered here must
        // belong to one of these views or the click is ignored.
        final int iViewId = v.getId();


        if (iViewId == tv_cliente.getId()) {
            if (bEsPosibleCliente) {
                Intent mostrarPosibleCliente = new Intent(this, PosibleCliente.class);
                mostrarPosibleCliente.putExtra("KEY_POSIBLE_CLIENTE", Documento.getPosibleCliente().getPosibleCliente_());
                mostrarPosibleCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                mostrarPosibleCliente.putExtra("KEY_ACTIVITY_RETURN", true);
                startActivity(mostrarPosibleCliente);
            } else {
                Intent mostrarCliente = new Intent(this, Cliente.class);
                mostrarCliente.putExtra("KEY_CLIENTE", Documento.getCliente().getCliente_());
                mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
                startActivity(mostrarCliente);
            }

        } else if (iViewId == tv_saldo.getId()) {
            mostrarSaldoCliente();
        } else if (iViewId == tv_impdto.getId()) {
            // The amount discount opens only when bPermitirDtoImporte is set, while the percentage
            // discount is always editable.
            if (bPermitirDtoImporte)
                pedirTotalDescuento();
        } else if (iViewId == tv_pordto.getId()) {
            pedirPorcentajeDescuento();
        } else if (iViewId == layout_anticipo.getId() || iViewId == tv_anticipo.getId()) {
            clickAnticipo();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int iViewId = v.getId();

        if (iViewId == tv_cliente.getId()) {
            pedirNuevoCliente();
            // Only the client long-click reports the event as consumed. The document-number
            // long-click returns false even though it acts.
            return true;
        } else if (iViewId == tv_num_documento.getId()) {
            cambiarNumeroDocumento();
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final int iViewId = v.getId();

        if (iViewId == tv_impdto.getId()) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Moving focus away from the discount field on Done leaves the field, which is
                // presumably where the value is taken up. Returning false lets the default IME
                // handling run too.
                ll_focus_totales_row.requestFocusFromTouch();
            }
        } else if (iViewId == tv_pordto.getId()) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ll_focus_totales_row.requestFocusFromTouch();
            }
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int iPosNuevaTab) {
        // On the "Datos" tab the footer is pinned to the bottom. addRule only adds rules, so the
        // bottom rule stays set after leaving the tab, because the else branch does not remove it.
        if (iPosNuevaTab == slTabsDocumento.indexOf("Datos")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_footer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ll_footer.setLayoutParams(params);
        } else {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_footer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            ll_footer.setLayoutParams(params);
        }


    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    public void mostrarToolTip() {
        try {
            if (LineaSeleccionada != null) {
                ERPMobile.openDBRead();
                DSOferta dsOferta = new DSOferta();
                TOferta tOferta = dsOferta.loadOferta(LineaSeleccionada.getCodigo_oferta());

                CharSequence sTextoOferta = tOferta.getTextoToolTip();
                ERPMobile.closeDB();

                // This compares references, not contents, so it is true for any tooltip string
                // that is not the same object as the literal "".
                if (sTextoOferta != "") {
                    String sTitulo;
                    int Request = 14;

                    sTitulo = getResources().getString(R.string.oferta);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTextoOferta);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }

            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Articulos::mostrarToolTip", ex);
        }

    }
}

package com.galriren.erp;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.clases.TValorPropiedad;
import com.galriren.cursoradapters.ClientesAutoCompleteCursorAdapter;
import com.galriren.datasources.DSCliente;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Documento extends ExecutorsActivity implements
        ERPMobileDialogInterface, View.OnClickListener, View.OnLongClickListener,
        TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {
    public boolean editado;
    public TDocumento Documento_2;

    // Variables para controlar la edición del documento.
    public boolean permisoEdicion = false;
    private int cod_cliente;
    private InputMethodManager imm;

    private TCliente mClienteNuevo; // para administrar dialog de cliente con
    // bloqueo

    private String codigoBarras_;
    private boolean bEsPosibleCliente;

    private boolean anadirLineaConLotes(TLineaDocumento LineaDocumento,
                                        boolean bDuplicando) {

        boolean bCompletoOk = true;
        try {
            // Calculamos la cantidad que hay que sacar del conjunto de los
            // lotes.
            double cantidadRestante = LineaDocumento.getCantidad();
            if (LineaDocumento.getArticulo().getMagnitud().isPorCajas()
                    && LineaDocumento.getArticulo().getFactorventa() != 0) {
                cantidadRestante = LineaDocumento.getCantidad()
                        * LineaDocumento.getArticulo().getFactorventa();
            }
            double dCantidadStockSeleccionado

                    = 0.0;
            // Obtenemos una lista de desgloses posibles.
            ArrayList<TDesglose> desglosesPosibles = LineaDocumento.getArticulo()
                    .getDesglosesPosibles();
            TArticulo ArticuloAux = LineaDocumento.getArticulo();
            Iterator<TDesglose> iterDesglosesPosibles;
            TDesglose DesgloseAux;
            TStock StockAux;
            TLineaDocumento LineaConLote;
            boolean hayStock = true;

            // Each pass picks one lot with positive stock and adds a line for as much of the
            // remaining quantity as that lot can cover. A lot that is used up is removed from
            // desglosesPosibles, so later passes skip it. A lot that covers the rest sets
            // cantidadRestante to 0 and ends the loop.
            while (cantidadRestante > 0 && hayStock) {

                iterDesglosesPosibles = desglosesPosibles.iterator();
                TDesglose DesgloseASeleccionar = null;
                TStock StockASeleccionar = null;
                hayStock = false;

                while (iterDesglosesPosibles.hasNext()) {

                    DesgloseAux = iterDesglosesPosibles.next();
                    // The article's selected breakdown is overwritten on each pass, so
                    // loadStockEnAlmacen and restarStockDocumento read the lot being checked.
                    // After the loop, the article keeps the last lot it checked.
                    ArticuloAux.setDesgloseSeleccionado(DesgloseAux);

                    // Mirar su stock en el almacen.
                    StockAux = ArticuloAux.loadStockEnAlmacen(Documento_2
                            .getAlmacen().getAlmacen_());
                    // Verificar las lineas de documento ya introducidas para
                    // este mismo artículo.
                    StockAux = restarStockDocumento(LineaDocumento, StockAux);

                    // Si el stock es positivo...
                    if (StockAux != null && StockAux.getStock() > 0) {
                        hayStock = true;
                        // Si no hay desglose seleccionado todavía, seleccionamos
                        // éste.
                        if (DesgloseASeleccionar == null) {
                            DesgloseASeleccionar = DesgloseAux;
                            StockASeleccionar = StockAux;
                        } else {
                            // Si ya hay uno seleccionado miramos las fechas de
                            // caducidad
                            // o alta según el método de salida seleccionado.
                            String tipo_salida = ERPMobile.bdPrefs.getString(
                                    "metodo_salida_stock", "1");
                            // Si el método de salida no es "1"...
                            if (!tipo_salida.equals("1")
                                    // Y sólo tiene una propiedad
                                    && LineaDocumento.getArticulo()
                                    .getPropiedades().size() == 1
                                    // que es fecha de caducidad...
                                    && ((TPropiedad) LineaDocumento.getArticulo()
                                    .getPropiedades().get(0))
                                    .isValoresfechacaducidad()) {
                                // Entonces miramos la fecha de caducidad.
                                Date fechaCadAux = DesgloseAux
                                        .getFecha_caducidad();
                                Date fechaCadSeleccionada = DesgloseASeleccionar
                                        .getFecha_caducidad();
                                if (tipo_salida.equals("2")
                                        && fechaCadAux
                                        .before(fechaCadSeleccionada)) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                } else if (tipo_salida.equals("3")
                                        && fechaCadAux
                                        .after(fechaCadSeleccionada)) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                }
                            } else { // En otro caso, miramos la fecha de alta.
                                if (tipo_salida.equals("2")
                                        && StockAux
                                        .getFecha_alta()
                                        .before(StockASeleccionar
                                                .getFecha_alta())) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                } else if (tipo_salida.equals("3")
                                        && StockAux
                                        .getFecha_alta()
                                        .after(StockASeleccionar
                                                .getFecha_alta())) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                }
                            }
                        }
                    }
                }
                if (DesgloseASeleccionar != null) {
                    // Creamos una nueva línea de documento
                    LineaConLote = new TLineaDocumento(LineaDocumento);

                    // Seleccionamos el desglose en la línea de documento.
                    TDesglose DesgloseAnadido = new TDesglose(DesgloseASeleccionar);
                    LineaConLote.getArticulo().setDesgloseSeleccionado(DesgloseAnadido);

                    // Actualizamos las cantidades y el concepto.
                    if (cantidadRestante > StockASeleccionar.getStock()) {
                        dCantidadStockSeleccionado = StockASeleccionar.getStock();
                        if (LineaConLote.getArticulo().getMagnitud().isPorCajas()
                                && LineaConLote.getArticulo().getFactorventa() != 0) {
                            // Si hay que vender en múltiplos de cajas.
                            dCantidadStockSeleccionado = dCantidadStockSeleccionado
                                    / LineaConLote.getArticulo().getFactorventa();
                        }
                        LineaConLote.setCantidad(dCantidadStockSeleccionado);
                        // The lot is removed only when its stock is fully used, so the next pass
                        // cannot pick it again.
                        desglosesPosibles.remove(DesgloseASeleccionar);
                        cantidadRestante = cantidadRestante
                                - StockASeleccionar.getStock();
                    } else {
                        dCantidadStockSeleccionado = cantidadRestante;
                        if (LineaConLote.getArticulo().getMagnitud().isPorCajas()
                                && LineaConLote.getArticulo().getFactorventa() != 0) {
                            // Si hay que vender en múltiplos de cajas.
                            dCantidadStockSeleccionado = cantidadRestante
                                    / LineaConLote.getArticulo().getFactorventa();
                        }
                        LineaConLote.setCantidad(dCantidadStockSeleccionado);
                        cantidadRestante = 0;
                    }
                    String sBaseConcepto = LineaConLote.getConcepto();
                    // When duplicating, the concept is rebuilt from the article name, so the lot
                    // text is not added twice onto a concept that already carries it.
                    if (bDuplicando) {
                        sBaseConcepto = LineaConLote.getArticulo().getNombre();
                    }
                    // This reads property 0 and property value 0. It assumes the article has at
                    // least one property and the lot has at least one value; otherwise the
                    // exception ends the method in the outer catch.
                    String concepto = sBaseConcepto
                            + "; "
                            + ((TPropiedad) LineaConLote.getArticulo().getPropiedades()
                            .get(0)).getNombre()
                            + ": "
                            + ((TValorPropiedad) LineaConLote.getArticulo()
                            .getDesgloseSeleccionado()
                            .getValoresPropiedades().get(0)).getValor();

                    if (((TPropiedad) LineaConLote.getArticulo().getPropiedades().get(0))
                            .isValoresfechacaducidad()) {
                        // A lot whose expiry is not later than FECHA_BLANCO has no real date, so
                        // "-" is written instead of the formatted date.
                        if (LineaConLote.getArticulo().getDesgloseSeleccionado()
                                .getFecha_caducidad()
                                .compareTo(ERPMobile.FECHA_BLANCO) > 0) {
                            concepto = concepto
                                    + " "
                                    + ERPMobile.dateFormatCaducidad
                                    .format(LineaConLote.getArticulo()
                                            .getDesgloseSeleccionado()
                                            .getFecha_caducidad());
                        } else {
                            concepto = concepto + " -";
                        }
                    }
                    LineaConLote.setConcepto(concepto);
                    LineaConLote.recalcularTotalesLinea();

                    // Numeramos las líneas.
                    LineaDocumento.setNum_linea_(Documento_2.getLineas().size());
                    LineaConLote.setNum_linea_(Documento_2.getLineas().size());

                    // Añadimos la línea al documento
                    Documento_2.getLineas().add(LineaConLote);
                    // Cogemos la cantidad y comprobamos si hay que volver a
                    // ejecutar el bucle.
                } else {
                    if (bDuplicando) {
                        bCompletoOk = false;
                    } else {
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = "No se pudo actualizar el documento: Error seleccionando desglose.";
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialogFragment, "Aviso dialogo");
                        ft.commitAllowingStateLoss();
                    }
                }
            }
            // This runs after all lines are added, so the totals, backup and screen reflect every
            // lot line at once.
            Documento_2.recalcularDocumento();

            // Guardamos cambios...
            LanzarCopiaSeguridad();
            updateDocumentoInterface();
        } catch (Exception e) {
            int Request = 14;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = "No se pudo actualizar el documento (anadirLineaConLotes): "
                    + e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialogFragment, "Aviso dialogo");
            ft.commitAllowingStateLoss();
        }
        return bCompletoOk;
    }

    /**
     * This changes StockActual in place and returns that same object. Lines count toward the total
     * only if they match the article code and the selected lot number, where a line with no lot
     * counts as lot 0. Errors are logged, and the stock subtracted up to that point is kept.
     */
    private TStock restarStockDocumento(TLineaDocumento LineaAnadir,
                                        TStock StockActual) // devuelve el stock de un artículo restando los
    // documentos
    {
        TStock StockAux = StockActual;
        try {
            // Recorremos el documento para restar la cantidad pendiente de
            // documentos.
            if (Documento_2.getLineas().size() > 0) {
                Iterator<TLineaDocumento> iterLineas = Documento_2.getLineas()
                        .iterator();
                TLineaDocumento Linea;
                double cantidadARestar;
                int desglose_linea;

                while (iterLineas.hasNext()) {
                    Linea = iterLineas.next();
                    desglose_linea = 0;
                    if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
                        desglose_linea = Linea.getArticulo()
                                .getDesgloseSeleccionado().getDesglose_();
                    }
                    if (LineaAnadir.getArticulo().getArticulo_().equals(Linea
                            .getArticulo().getArticulo_())
                            && LineaAnadir.getArticulo()
                            .getDesgloseSeleccionado().getDesglose_() == desglose_linea) {
                        cantidadARestar = Linea.getCantidad();
                        // The box check uses the article of the line being added, while the factor
                        // comes from each existing line's article. For matching lines these are
                        // the same article code.
                        if (LineaAnadir.getArticulo().getMagnitud().isPorCajas()
                                && LineaAnadir.getArticulo().getFactorventa() != 0) {
                            // Si hay que vender en múltiplos de cajas.
                            cantidadARestar = Linea.getCantidad()
                                    * Linea.getArticulo().getFactorventa();
                        }
                        StockActual.setStock(StockActual.getStock()
                                - cantidadARestar);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::restarStockDocumento", e);
        }
        return StockAux;
    }

    public void nuevaLineaDocumento() {
        nuevaLineaDocumento("");
    }

    /**
     * An empty code only changes the loader text and leaves out KEY_CODIGO_BARRAS. A null code
     * would throw before the try block.
     */
    private void nuevaLineaDocumento( String codigoBarras ){
        if( !codigoBarras.isBlank() )
            ERPMobile.mostrarLoader( this, R.string.buscando_articulo);
        else
            ERPMobile.mostrarLoader( this, R.string.cargando_articulos );
        try {
            Intent nuevaLinea = new Intent(this, LineaDocumento.class);
            nuevaLinea.putExtra("KEY_ALMACEN", Documento_2.getAlmacen()
                    .getAlmacen_());
            nuevaLinea
                    .putExtra("KEY_SERIE", Documento_2.getSerie().getSerie_());
            nuevaLinea.putExtra("KEY_TIPO", Documento_2.getTipo_());
            // A prospective-client document sends the prospect code instead of the discount table
            // and the client, because it has no TCliente for those.
            if (bEsPosibleCliente) {
                nuevaLinea.putExtra("KEY_POSIBLE_CLIENTE", Documento_2
                        .getPosibleCliente().getPosibleCliente_());
            } else {
                nuevaLinea.putExtra("KEY_TABLA_DTOS", Documento_2.getCliente()
                        .getTabladtos_());
                nuevaLinea.putExtra("KEY_CLIENTE", Documento_2.getCliente()
                        .getCliente_());
            }
            nuevaLinea.putExtra("KEY_DOCUMENTO", Documento_2.getDocumento_());
            if (!codigoBarras.isBlank()) {
                nuevaLinea.putExtra("KEY_CODIGO_BARRAS", codigoBarras);
                // The stored barcode is cleared once it has been passed on, so later requests for
                // a new line do not search for it again.
                this.codigoBarras_ = "";
            }

            // The shared field ends up pointing to the document's own line list, not to a copy, so
            // LineaDocumento checks against the live lines. The first assignment is replaced right
            // away.
            ERPMobile.LineasDocumentoParaComprobacion = new ArrayList<TLineaDocumento>();
            ERPMobile.LineasDocumentoParaComprobacion = Documento_2.getLineas();

            // Request code 21 identifies this result when LineaDocumento returns.
            startActivityForResult(nuevaLinea, 21);
        } catch (Exception e) {
            int Request = 14;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = "No se pudo crear la línea de documento: "
                    + e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    public void eliminarLineaDocumento() {
        try {
            // Without edit permission, only a warning is shown. With permission, request 79 asks
            // for confirmation, and the deletion is carried out when the dialog answers.
            if (!permisoEdicion) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error_seguridad);
                String sTexto = getResources().getString(R.string.no_permiso_eliminar_linea);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                int Request = 79;// Eliminar linea doc.
                String sTitulo = getResources().getString(R.string.eliminar_linea);
                String sTexto = getResources().getString(R.string.eliminar_linea_texto);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.setPosTxt(getResources().getString(R.string.si));

                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("ERPMobile", "Error Documento::EliminarLineaDocumento", e);
        }
    }

    /**
     * This opens a client picker that cannot be cancelled by tapping outside it. cod_cliente holds
     * the chosen client, and -1 means no valid choice.
     */
    private void pedirNuevoCliente() {
        editado = true;

        try {
            // Nos aseguramos que si vuelve a pedir el cliente, el cod_cliente
            // es el actual.
            cod_cliente = Documento_2.getCliente().getCliente_();
        } catch (Exception e) {
        }

        final Dialog nuevoClienteDialog = new Dialog(this);
        nuevoClienteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nuevoClienteDialog.setContentView(R.layout.popup_autocompletetextview);
        nuevoClienteDialog.setCancelable(false);

        final TextView tv_header = (TextView) nuevoClienteDialog
                .findViewById(R.id.popup_tv_titulo);

        final TextView tv_titulo = (TextView) nuevoClienteDialog
                .findViewById(R.id.popup_tv_texto);
        final AutoCompleteTextView et_cliente = (AutoCompleteTextView) nuevoClienteDialog
                .findViewById(R.id.popup_et_dato);
        tv_header.setText(R.string.cambio_cliente);
        tv_titulo.setText(R.string.escriba_nombre_cliente);
        et_cliente.setText(Documento_2.getCliente().getNombreAMostrar());
        ClientesAutoCompleteCursorAdapter clientesAutoCompleteCursorAdapter = new ClientesAutoCompleteCursorAdapter(
                this, CursorAdapter.FLAG_AUTO_REQUERY);
        et_cliente.setAdapter(clientesAutoCompleteCursorAdapter);
        et_cliente.requestFocusFromTouch();
        et_cliente.selectAll();

        imm.showSoftInput(et_cliente, 0);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        et_cliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Cursor c = (Cursor) arg0.getItemAtPosition(arg2);
                // Picking a suggestion sets cod_cliente after the text changes. The watcher below
                // has already reset it to -1 by then, so only a selection made after the last edit
                // counts.
                cod_cliente = c.getInt(c.getColumnIndex("cliente_"));

                imm.hideSoftInputFromWindow(et_cliente.getWindowToken(), 0);
                getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // tv_header ganará el foco, para que ésta pierda la suya.
                tv_header.requestFocusFromTouch();
            }

        });
        et_cliente.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any typing makes the code invalid, so free text can never be accepted as a
                // client.
                if (cod_cliente != -1) {
                    cod_cliente = -1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        Button aceptarButton = (Button) nuevoClienteDialog
                .findViewById(R.id.popup_bt_aceptar);
        aceptarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cod_cliente != -1) {
                    ERPMobile.openDBWrite();
                    DSCliente dsCliente = new DSCliente();
                    TCliente ClienteNuevo;
                    try {
                        ClienteNuevo = dsCliente.loadCliente(cod_cliente);

                        TCliente ClienteAntiguo = Documento_2.getCliente();
                        // Choosing the same client does nothing. "N" (inactive) is rejected, and
                        // "P" (partially blocked) is kept in mClienteNuevo until the request 43
                        // warning is answered. Any other state is applied right away.
                        if (!ClienteAntiguo.equals(ClienteNuevo)) {
                            // Verificamos si ClienteNuevo está activo.
                            if (ClienteNuevo.getActivo()
                                    .equalsIgnoreCase("N")) {
                                int Request = 14;
                                String sTitulo = getResources().getString(R.string.error);
                                String sTexto = getResources().getString(R.string.no_documentos_cliente_inactivo);
                                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                                dialogFragment.show(getSupportFragmentManager(),"Aviso dialogo");
                            } else if (ClienteNuevo.getActivo()
                                    .equalsIgnoreCase("P")) {
                                mClienteNuevo = ClienteNuevo;
                                int Request = 43;
                                Resources res = getResources();
                                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, res.getString(R.string.aviso),res.getString(R.string.cliente_bloqueo_parcial,ClienteNuevo.getObs_estado()));
                                dialogFragment.setNegBt(true);
                                dialogFragment.show(getSupportFragmentManager(),"Aviso dialogo");
                            } else {
                                Documento_2.setCliente(ClienteNuevo);
                                updateDocumentoInterface();
                            }
                        }
                    } catch (Exception e) {
                    }

                    ERPMobile.closeDB();
                    imm.hideSoftInputFromWindow(et_cliente.getWindowToken(), 0);
                    getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    nuevoClienteDialog.dismiss();
                } else {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.cliente_incorrecto);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                    dialogFragment.show(getSupportFragmentManager(),"Aviso dialogo");
                }
            }
        });

        Button cancelarButton = (Button) nuevoClienteDialog
                .findViewById(R.id.popup_bt_cancelar);
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(et_cliente.getWindowToken(), 0);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                nuevoClienteDialog.dismiss();
            }
        });
        nuevoClienteDialog.show();
    }
}

package com.galriren.erp;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import com.tooltip.OnClickListener;
import com.tooltip.Tooltip;

import java.text.DecimalFormat;

/**
 * Screen for editing one document line. The text watchers write each edited field back into
 * lineaDocumento, recalculate its totals and repaint the other fields, so every watcher sets
 * editado to mark the line as changed.
 */
public class LineaDocumento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnFocusChangeListener {
    private LinearLayout layout_cabecera_articulo,layout_icono_oferta,layout_header,layout_codigo_articulo,layout_datos_articulo,layout_ultimasventas_header,layout_ultimasventas_subheader,layout_cantidad_cajas,layout_cantidad_uds,layout_texto_ampliado,layout_observaciones;
    private EditText et_articulo,et_cantidad,et_pvp,et_cantidad_cajas, et_cantidad_uds, et_pordto,et_impdto,et_observaciones,et_bultos,et_texto_ampliado;
    private Spinner spinner_iva;
    private View sep_observaciones,sep_texto_ampliado;
    private TextView tv_stock,tv_articulo,tv_articulo_,tv_nuevalinea,tv_factor,tv_pvp,tv_poriva,tv_impiva,tv_porrec,tv_imprec,tv_total,tv_tasas,tv_base,tv_titulo_impiva,tv_precio_aplicado, tv_dto_aplicado;
    private DecimalFormat df2;
    private TLineaDocumento lineaDocumento;
    private boolean editado=false;
    private boolean bUsarPrecioBruto,almacenStockable,bOcultarStock, bModoSeleccionDesgloseManual;
    private TStock Stock;
    private TextWatcher textWatcher_cantidad, textWatcher_cantidad_cajas, textWatcher_cantidad_uds, textWatcher_precio, textWatcher_pordto, textWatcher_impdto;
    private View.OnLongClickListener longclick_precio, longclick_titulo_precio;
    private LinearLayout ll_referencias_container;
    private LinearLayout ll_referencias_lista;
    private Tooltip mTooltip;
    private boolean bPrecioEditado=false;
    private ImageView iv_referencias_expan, iv_icono_oferta;

    /**
     * Looks up every view, fills the numeric fields with the preload text and attaches the
     * listeners. The line itself is loaded only later, just before the first draw.
     */
    private void initInterface(){

        tv_nuevalinea = (TextView) findViewById(R.id.linea_documento_tv_lineaalmacen);

        layout_cabecera_articulo = (LinearLayout) findViewById(R.id.linea_documento_layout_articulo);
        layout_datos_articulo = (LinearLayout) findViewById(R.id.linea_documento_layout_datos);
        layout_ultimasventas_header = (LinearLayout) findViewById(R.id.linea_documento_ultimas_ventas_header);
        layout_ultimasventas_subheader = (LinearLayout) findViewById(R.id.linea_documento_ultimas_ventas_subheader);
        layout_cantidad_cajas =  (LinearLayout) findViewById(R.id.linea_documento_layout_cajas);
        layout_cantidad_uds = (LinearLayout) findViewById(R.id.linea_documento_layout_cantidad);
        layout_texto_ampliado = (LinearLayout)  findViewById(R.id.linea_documento_ll_texto_ampliado);
        sep_texto_ampliado = findViewById(R.id.linea_documento_sep_texto_ampliado);
        layout_observaciones = (LinearLayout)  findViewById(R.id.linea_documento_ll_observaciones);
        sep_observaciones = findViewById(R.id.linea_documento_sep_observaciones);

        layout_header = (LinearLayout) findViewById(R.id.linea_documento_header_articulo);
        // The header starts not clickable, so showing the other data only works after something
        // else enables it.
        layout_header.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CambiarVisibleOtrosDatos();
                    }
        });

        layout_header.setClickable(false);

        layout_icono_oferta = (LinearLayout)  findViewById(R.id.linea_documento_layout_icono);
        iv_icono_oferta = (ImageView)findViewById(R.id.linea_documento_imageview_icono);
        layout_icono_oferta.setVisibility(View.GONE);
        layout_icono_oferta.setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Any tooltip already shown is closed first, so only one tooltip stays on
                    // screen. Returning false lets the long click go on to other handlers.
                    if(mTooltip!=null) {
                        mTooltip.dismiss();
                        mTooltip=null;
                    }
                    if(lineaDocumento.getArticulo()!=null) {
                        mostrarToolTip(layout_icono_oferta, lineaDocumento.getArticulo().getArticulo_());
                    }
                    return false;
                }
            }
        );

        tv_articulo = (TextView) findViewById(R.id.linea_documento_tv_articulo_titulo);
        tv_articulo_ = (TextView) findViewById(R.id.linea_documento_tv_articulo_codigo);
        et_articulo = (EditText) findViewById(R.id.linea_documento_et_articulo);

        tv_articulo_.setText(getString(R.string.texto_vacio_precarga));
        et_articulo.setText(getString(R.string.texto_vacio_precarga));

        View.OnClickListener clCodigoArticulo=new View.OnClickListener() {
            public void onClick(View v) {
                // The article card opens only when a code is shown.
                if(tv_articulo_.getText().length()>0){
                    abrirFichaArticulo(tv_articulo_.getText().toString());
                }
            }
        };
        tv_articulo.setOnClickListener(clCodigoArticulo);
        tv_articulo_.setOnClickListener(clCodigoArticulo);

        tv_factor = (TextView) findViewById(R.id.linea_documento_tv_factor);
        et_cantidad = (EditText) findViewById(R.id.linea_documento_et_cantidad);
        et_cantidad_cajas = (EditText) findViewById(R.id.linea_documento_et_cantidad_cajas); // et para el modo de solo cajas
        et_cantidad_uds = (EditText) findViewById(R.id.linea_documento_et_cantidad_uds); // et para el modo de solo cajas
        et_pvp = (EditText) findViewById(R.id.linea_documento_et_pvp);
        tv_pvp = (TextView) findViewById(R.id.linea_documento_tv_pvp_titulo);
        et_pordto = (EditText) findViewById(R.id.linea_documento_et_pordto);
        et_impdto = (EditText) findViewById(R.id.linea_documento_et_impdto);

        et_cantidad.setText(getString(R.string.texto_vacio_precarga));
        et_cantidad_cajas.setText(getString(R.string.texto_vacio_precarga));
        et_cantidad_uds.setText(getString(R.string.texto_vacio_precarga));
        et_pvp.setText(getString(R.string.texto_vacio_precarga));
        et_pordto.setText(getString(R.string.texto_vacio_precarga));
        et_impdto.setText(getString(R.string.texto_vacio_precarga));

        spinner_iva = (Spinner) findViewById(R.id.linea_documento_spinner_iva);
        tv_poriva = (TextView) findViewById(R.id.linea_documento_tv_poriva);
        tv_impiva = (TextView) findViewById(R.id.linea_documento_tv_impiva);
        tv_titulo_impiva = (TextView) findViewById(R.id.linea_documento_tv_impiva_titulo);

        tv_poriva.setText(getString(R.string.texto_vacio_precarga));
        tv_impiva.setText(getString(R.string.texto_vacio_precarga));

        tv_porrec = (TextView) findViewById(R.id.linea_documento_tv_porrec);
        tv_imprec = (TextView) findViewById(R.id.linea_documento_tv_imprec);

        tv_porrec.setText(getString(R.string.texto_vacio_precarga));
        tv_imprec.setText(getString(R.string.texto_vacio_precarga));

        tv_total = (TextView) findViewById(R.id.linea_documento_tv_total);
        tv_tasas = (TextView) findViewById(R.id.linea_documento_tv_totaltasas);
        tv_base = (TextView) findViewById(R.id.linea_documento_tv_totalbase);

        tv_total.setText(getString(R.string.texto_vacio_precarga));
        tv_tasas.setText(getString(R.string.texto_vacio_precarga));
        tv_base.setText(getString(R.string.texto_vacio_precarga));

        et_observaciones = (EditText) findViewById(R.id.linea_documento_et_observaciones);
        et_texto_ampliado = (EditText) findViewById(R.id.linea_documento_et_texto_ampliado);

        et_bultos = (EditText) findViewById(R.id.linea_documento_et_bultos);
        et_bultos.setText(getString(R.string.texto_vacio_precarga));

        tv_precio_aplicado = (TextView) findViewById(R.id.linea_documento_tv_precio_aplicado);
        tv_dto_aplicado = (TextView) findViewById(R.id.linea_documento_tv_dto_aplicado);

        layout_codigo_articulo = (LinearLayout) findViewById(R.id.linea_documento_layout_articulo_l1);
        tv_stock = (TextView) findViewById(R.id.linea_documento_tv_stock_actual);
        if(bOcultarStock){
            tv_stock.setVisibility(View.GONE);
        }
        ll_referencias_container = (LinearLayout) findViewById(R.id.linea_documento_referencias_container);
        ll_referencias_container.setVisibility(View.GONE);
        ll_referencias_lista = (LinearLayout) findViewById(R.id.linea_documento_layout_referencias);
        iv_referencias_expan = (ImageView) findViewById(R.id.linea_documento_iv_referencias);

        View.OnClickListener expanDocs=new View.OnClickListener() {
            public void onClick(View v) {
                // The toggle depends on the current visibility of the reference container, which
                // starts hidden.
                if(ll_referencias_container.getVisibility()==View.GONE){
                    mostrarreferencias();
                }
                else{
                    ocultarreferencias();
                }
            }
        };
        iv_referencias_expan.setOnClickListener(expanDocs);

        textWatcher_cantidad = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editado=true;
                try {
                    if(!TextUtils.isEmpty(s)) {
                        // A comma is replaced by a dot before parsing, so "2,5" and "2.5" are read
                        // the same way.
                        CharSequence text = s.toString().replace(",",".");
                        double d = df2.parse(text.toString()).doubleValue();
                        // En modo cajas, para comprobar el stock se multiplica la cantidad por el factor de venta
                        double d_for_stock = df2.parse(text.toString()).doubleValue();
                        if(lineaDocumento.getArticulo().getMagnitud().isPorCajas() && lineaDocumento.getArticulo().getFactorventa()!=0) {
                            d_for_stock = d_for_stock * lineaDocumento.getArticulo().getFactorventa();
                        }
                        String keyPermitirVentaNegativaPropDinVar = ERPMobile.context.getResources().getString(R.string.key_permitir_venta_negativa_prop_din_var);
                        boolean bPermitirVentaNegativaPropDinVar = ERPMobile.bdPrefs.getBoolean(keyPermitirVentaNegativaPropDinVar, false);
                        // The stock warning is skipped when the article has exactly one property
                        // with dynamic values, the screen is in manual breakdown selection mode
                        // and the preference allows negative sales. It is also skipped when the
                        // article has exactly one property with variable values and the preference
                        // allows negative sales. Otherwise it shows only when the article affects
                        // stock, the warehouse is stockable, the quantity is above zero and the
                        // quantity exceeds the stock.
                        if (((lineaDocumento.getArticulo().getPropiedades().size() != 1
                                || !lineaDocumento.getArticulo().getPropiedades().get(0).isValoresdinamicos() || !bModoSeleccionDesgloseManual || !bPermitirVentaNegativaPropDinVar)
                                && (lineaDocumento.getArticulo().getPropiedades().size() != 1 || !lineaDocumento.getArticulo().getPropiedades().get(0).isValoresvariables() || !bPermitirVentaNegativaPropDinVar))
                                && (lineaDocumento.getArticulo().isAfecta_stock() && (almacenStockable && d > 0))
                                && d_for_stock > Stock.getStock()) {
                            // Request code 80 is the code that AvisoDialog reports back for this
                            // stock warning through ERPMobileDialogInterface.
                            int iRequest = 80;
                            String sTitulo = getResources().getString(R.string.stock_superado_titulo);
                            String sTexto = getResources().getString(R.string.stock_superado, String.valueOf(Stock.getStock()));
                            AvisoDialog dialogFragment =
                                    AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                            dialogFragment.setNegBt(true);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                        // The dialog only warns. The quantity is stored and the line recalculated
                        // whether or not the stock is exceeded.
                        lineaDocumento.setCantidad(d);
                        lineaDocumento.recalcularTotalesLinea();
                        lineaDocumentoToInterface(1);
                    }
                    else{
                        lineaDocumento.recalcularTotalesLinea();
                        lineaDocumentoToInterface(1);
                    }
                }
                catch (Exception e){
                    Log.e("ERPMobile","Error en LineaDocumento::tw_cantidad::onTextChanged",e);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        };


        /*
         *  poner las cantidades en cajas , uds
         */
        textWatcher_cantidad_cajas = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editado=true;
                try {
                    if(!TextUtils.isEmpty(s)) {
                        double d_cajas = 0.0;
                        double d_uds = 0.0;
                        CharSequence text = s.toString().replace(",",".");
                        d_cajas = df2.parse(text.toString()).doubleValue();
                        // Boxes are turned into units with the sales factor. Example: 2 boxes with
                        // a factor of 6 puts 12.0 in the units field.
                        d_uds = lineaDocumento.getArticulo().getFactorventa() * d_cajas;
                        et_cantidad_uds.setText(String.valueOf(d_uds));

                        // Dividing the units by the factor gives back the box count, so the main
                        // quantity field gets the number of boxes. Any exception, including one
                        // from parsing, is silently ignored here.
                        double d = d_uds/lineaDocumento.getArticulo().getFactorventa();
                        et_cantidad.setText(String.valueOf(d));
                    }
                }
                catch (Exception e){}
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        };

        textWatcher_cantidad_uds = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editado=true;
                try {
                    if(!TextUtils.isEmpty(s)) {
                        double d_cajas = 0.0;
                        double d_uds = 0.0;
                        double d_uds_for_stock = 0.0;
                        CharSequence text = s.toString().replace(",",".");
                        d_uds = df2.parse(text.toString()).doubleValue();
                        // Units are turned into boxes rounded to 4 decimals. Example: 10 units
                        // with a factor of 3 gives 3.3333. The box field and the main quantity
                        // both get this value.
                        d_cajas = ERPMobile.Redondear(d_uds/lineaDocumento.getArticulo().getFactorventa(),4);
                        et_cantidad_cajas.setText(String.valueOf(d_cajas));
                        et_cantidad.setText(String.valueOf(d_cajas));
                        // For articles sold by boxes, the main quantity is written again with 8
                        // decimals (3.33333333 in the example above), so less precision is lost
                        // than in the 4-decimal box field.
                        if(lineaDocumento.getArticulo().getMagnitud().isPorCajas() && lineaDocumento.getArticulo().getFactorventa()!=0) {
                            d_uds_for_stock = ERPMobile.Redondear(d_uds/lineaDocumento.getArticulo().getFactorventa(),8);
                            et_cantidad.setText(String.valueOf(d_uds_for_stock));
                        }
                    }
                }
                catch (Exception e){}
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        };


        textWatcher_precio = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editado=true;
                bPrecioEditado=true;
                try {
                    // Limpiar tarifa aplicada
                    tv_precio_aplicado.setText("");
                    lineaDocumento.setTarifa_("");
                    if(!TextUtils.isEmpty(s)) {
                        // In gross-price mode the typed price includes VAT, and the net price is
                        // stored. Example: 121 with a VAT of 21 percent stores 121 / 1.21 = 100.
                        // The rate is rounded to 2 decimals as a fraction before it is used.
                        if(bUsarPrecioBruto){
                            double d = df2.parse(s.toString()).doubleValue();
                            double d2 = d/(ERPMobile.Redondear(lineaDocumento.getPor_iva()/100,2)+1);
                            lineaDocumento.setPrecio(d2);
                        }
                        else {
                            lineaDocumento.setPrecio(df2.parse(s.toString()).doubleValue());
                        }
                    }
                    // The totals are recalculated even when the field is empty, so clearing the
                    // price keeps the stored price and still repaints the line.
                    lineaDocumento.recalcularTotalesLinea();
                    lineaDocumentoToInterface(2);
                }
                catch (Exception e){
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        };

        et_pvp.addTextChangedListener(textWatcher_precio);

        longclick_precio= new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialogSeleccionarTarifaVenta();
                // Returning true uses up the long click on the price or the base, so it does not
                // also start text selection in the price field.
                return true;
            }
        };
        et_pvp.setOnLongClickListener(longclick_precio);
        tv_base.setOnLongClickListener(longclick_precio);
        longclick_titulo_precio=new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialogSeleccionarPrecioBruto();
                return false;
            }
        };
        tv_pvp.setOnLongClickListener(longclick_titulo_precio);

        textWatcher_pordto = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editado=true;
                try {
                    // Limpiar descuento aplicado
                    tv_dto_aplicado.setText("");
                    // The discount amount is price × quantity × percent / 100, read from the
                    // fields as shown. Example: 10 × 3 × 5 percent gives 1.5. Any empty field
                    // counts as 0.
                    if(!TextUtils.isEmpty(s)) {
                        double dPrecio = 0;
                        if(!et_pvp.getText().toString().isEmpty()){
                            dPrecio = df2.parse(et_pvp.getText().toString()).doubleValue();
                        }
                        double dCantidad = 0;
                        if(!et_cantidad.getText().toString().isEmpty()){
                            dCantidad = df2.parse(et_cantidad.getText().toString()).doubleValue();
                        }
                        double dPorDto = 0;
                        if(!et_pordto.getText().toString().isEmpty()){
                            dPorDto = df2.parse(et_pordto.getText().toString()).doubleValue();
                        }
                        double dImpDto = dPrecio*dCantidad*dPorDto/100;
                        lineaDocumento.setPor_dto(dPorDto);
                        lineaDocumento.setImp_dto(dImpDto);
                    }
                    lineaDocumento.recalcularTotalesLinea();
                    lineaDocumentoToInterface(3);
                }
                catch (Exception e){
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        };

        et_pordto.addTextChangedListener(textWatcher_pordto);

        textWatcher_impdto = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editado=true;
                try {
                    // Limpiar descuento aplicado
                    tv_dto_aplicado.setText("");
                    if(!TextUtils.isEmpty(s)) {
                        // Reverse calculation: the typed discount amount is turned back into a
                        // percentage. In gross-price mode the price is first grossed up with VAT
                        // and rounded to 2 decimals.
                        double dPrecio = df2.parse(et_pvp.getText().toString()).doubleValue();
                        if(bUsarPrecioBruto){
                            dPrecio = ERPMobile.Redondear(dPrecio*(ERPMobile.Redondear(lineaDocumento.getPor_iva()/100,2)+1),2);
                        }
                        double dCantidad = df2.parse(et_cantidad.getText().toString()).doubleValue();
                        double dImpDto = df2.parse(et_impdto.getText().toString()).doubleValue();

                        double dPorDto = 0;
                        double precio_total = dPrecio*dCantidad;

                        // A zero gross total would mean dividing by zero, so in that case the
                        // discount amount is forced to 0 and the percentage stays 0.
                        if (precio_total != 0) {
                            // Example: price 10, quantity 4 and amount 8 gives (1 - 32 / 40) × 100
                            // = 20 percent.
                            dPorDto = (1 - ((dPrecio * dCantidad - dImpDto) / (dPrecio * dCantidad))) * 100;
                            // En modo cajas el porcentaje se calcula sobre las unidades (cajas * factor de venta)
                            if(lineaDocumento.getArticulo().getMagnitud().isPorCajas()) {
                                double dCantidad_Cajas = df2.parse(et_cantidad_cajas.getText().toString()).doubleValue();
                                double dCantidad_uds = lineaDocumento.getArticulo().getFactorventa() * dCantidad_Cajas;
                                // For articles sold by boxes, the percentage is based on boxes ×
                                // sales factor instead of the main quantity.
                                dPorDto = (1 - ((dPrecio * dCantidad_uds - dImpDto) / (dPrecio * dCantidad_uds))) * 100;
                            }
                        }
                        else{
                            dImpDto = 0;
                        }
                        lineaDocumento.setPor_dto(dPorDto);
                        lineaDocumento.setImp_dto(dImpDto);
                    }
                    lineaDocumento.recalcularTotalesLinea();
                    lineaDocumentoToInterface(4);
                }
                catch (Exception e){
                }
            }
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        };

        et_impdto.addTextChangedListener(textWatcher_impdto);

        final View rootView = findViewById(android.R.id.content);
        // cargarLinea runs once, just before the first frame. By then every view and listener set
        // up above is in place, so the line data lands in finished views.
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so later redraws never reload the
                        // line and overwrite what the user typed.
                        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                        cargarLinea();
                        return true;
                    }
                }
        );
    }

}

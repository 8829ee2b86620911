package com.galriren.erp;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TOferta;
import com.galriren.datasources.DSOferta;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import com.tooltip.OnClickListener;
import com.tooltip.OnDismissListener;
import com.tooltip.Tooltip;
import java.util.ArrayList;
import java.util.Date;

public class LineaDocumento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnFocusChangeListener{

    private String cb;

    private int tablaDtos;

    private TextView tv_articulo_;

    //Atributos
    private String articuloSeleccionado_;
    private String almacen_;
    private int cliente_,posible_cliente_;
    private String keyTipoPrecioUsar;
    private boolean bUsarPrecioBruto, bGuardarTrasCantidadLector, bModoSeleccionDesgloseManual,
            bTecladoNumerico, bOcultarTeclado, bOcultarTecladoAnadirLinea, bNuevoDocumento,
            soloConStock,soloDesglosesConStock,soloVendidos,almacenStockable;
    private boolean bOcultarStock;

    private String sTarifaMostrar;

    //Atributos de control de descuentos y precios
    boolean bEditarDescuentosVenta;
    boolean bEditarPreciosVenta;

    //Atributos de configuración

    boolean bOcultarTextoAmpliado;
    boolean bOcultarObservaciones;
    boolean bColorearCabecera;

    //tooltip
    private Tooltip mTooltip;

    /**
     * Shows a tooltip over the view with the active offers for the article; with no offers nothing
     * is shown.
     */
    private void mostrarToolTip(View vista, String sArticulo_)
    {
        try
        {
            ERPMobile.openDBRead();
            DSOferta dsOferta=new DSOferta();
            // Only offers valid at the current date and time are loaded; an empty list shows no
            // tooltip at all.
            ArrayList<TOferta> alOfertasAplicables= dsOferta.getOfertasArticulo(sArticulo_, new Date());
            // The database is closed before any UI work, but an exception in the query skips this
            // close and goes straight to the log.
            ERPMobile.closeDB();

            if(alOfertasAplicables.size()>0)
            {
                // 0: una sola oferta, 1: varias ofertas (al pulsar abre la ficha del artículo)
                int iTipoTooltip = 0;

                CharSequence sTextoTooltip;

                if(alOfertasAplicables.size() == 1)
                {
                    TOferta tOferta = alOfertasAplicables.get(0);
                    sTextoTooltip = tOferta.getTextoToolTip();
                }
                else
                {
                    sTextoTooltip = TOferta.getTextoMultiplesOfertasToolTip();
                    iTipoTooltip = 1;
                }

                Tooltip.Builder builder = new Tooltip.Builder(vista, R.style.TooltipOferta)
                        .setCancelable(true)
                        .setDismissOnClick(true)
                        .setText(sTextoTooltip);

                mTooltip = builder.show();
                // The type is stored on the tooltip itself so the click listener can read it back
                // from the tooltip it receives.
                mTooltip.setTipo(iTipoTooltip);

                mTooltip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(Tooltip tooltip) {

                        // Type 1 means several offers were found; tapping opens the article's
                        // "Ofertas" tab using the typed article code, or the selected article when
                        // the field is empty.
                        if (tooltip.getTipo() == 1) {

                            if(!tv_articulo_.getText().toString().isEmpty())
                                abrirFichaArticulo(tv_articulo_.getText().toString(), "Ofertas");
                            else
                                abrirFichaArticulo(articuloSeleccionado_, "Ofertas");
                        }
                        else
                            mTooltip=null;
                    }
                });

                mTooltip.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        // Clears the reference so a closed tooltip is not reused; the dismiss
                        // listener runs for click, cancel and programmatic hides alike.
                        if(mTooltip!=null)
                            mTooltip=null;

                    }
                });
            }
        }catch(Exception ex)
        {
            Log.e("ERPMobile","Error en LineaDocumento::mostrarToolTip",ex);
        }
    }


    /**
     * Shows the loader before launching the article search; the filters passed here mirror this
     * screen's preferences.
     */
    private void abrirBusquedaArticulo()
    {
        ERPMobile.mostrarLoader(this, R.string.cargando_articulos);
        Intent intentBusquedaArticulo = new Intent(this, Articulos.class);
        intentBusquedaArticulo.putExtra("KEY_TARIFA_MOSTRAR", sTarifaMostrar);
        intentBusquedaArticulo.putExtra("KEY_CLIENTE",cliente_);
        intentBusquedaArticulo.putExtra("KEY_ALMACEN",almacen_);
        intentBusquedaArticulo.putExtra("KEY_TECLADO_NUMERICO", bTecladoNumerico);
        intentBusquedaArticulo.putExtra("KEY_OCULTAR_TECLADO", bOcultarTeclado);
        intentBusquedaArticulo.putExtra("KEY_TARIFA_MOSTRAR", sTarifaMostrar);
        intentBusquedaArticulo.putExtra("KEY_SOLO_VENDIDOS", soloVendidos);
        intentBusquedaArticulo.putExtra("KEY_SOLO_STOCK", soloConStock);
        intentBusquedaArticulo.putExtra("KEY_ALMACEN_STOCKABLE", almacenStockable);
        // Asks the article search to return the chosen article as a result instead of opening it.
        intentBusquedaArticulo.putExtra("KEY_ACTIVITY_RETURN", true);
        // Request code 151 must match the one checked when the search result comes back to this
        // activity.
        startActivityForResult(intentBusquedaArticulo, 151);
    }

    /**
     * Reads intent extras and preferences into fields; it must run before any method that uses
     * these flags.
     */
    private void initParams()
    {
        tablaDtos=0;
        // -1 marks that no customer or prospective customer is set yet.
        cliente_=-1;
        posible_cliente_ =-1;

        //Recuperamos código de barra
        cb=getIntent().getStringExtra("KEY_CODIGO_BARRAS");

        keyTipoPrecioUsar=ERPMobile.context.getResources().getString(R.string.key_precio_a_usar);
        bUsarPrecioBruto=ERPMobile.bdPrefs.getBoolean(keyTipoPrecioUsar,false);

        String keyOcultarTextoAmpliado = ERPMobile.context.getResources().getString(R.string.key_ocultar_texto_ampliado_linea_documento);
        bOcultarTextoAmpliado =ERPMobile.bdPrefs.getBoolean(keyOcultarTextoAmpliado,false);

        String keyOcultarObservaciones = ERPMobile.context.getResources().getString(R.string.key_ocultar_observaciones_linea_documento);
        bOcultarObservaciones=ERPMobile.bdPrefs.getBoolean(keyOcultarObservaciones,false);

        bTecladoNumerico=ERPMobile.bdPrefs.getBoolean(getString(R.string.key_teclado_articulos_numerico),false);
        bOcultarTeclado=ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_teclado_articulos),true);
        // This preference is read by its literal key, not a string resource, so renaming it in the
        // settings screen must keep this text.
        bOcultarTecladoAnadirLinea =ERPMobile.bdPrefs.getBoolean("ocultar_teclado_lineaventa", false);
        // A missing extra is treated as a new document.
        bNuevoDocumento = getIntent().getBooleanExtra("KEY_NUEVODOCUMENTO",true);
        // Hiding articles or breakdowns without stock is on by default.
        soloConStock = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_ocultar_articulos_sin_stock),true);
        soloDesglosesConStock = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_ocultar_desgloses_sin_stock),true);
        soloVendidos = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_mostrar_solo_articulos_vendidos),false);
        bOcultarStock = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.ocultar_stock_articulo),false);

        String keyGuardar=getResources().getString(R.string.key_guardar_linea_tras_cantidad_lector);
        bGuardarTrasCantidadLector=ERPMobile.bdPrefs.getBoolean(keyGuardar,true);

        // Stock-out method "1" (the default when the preference is unset) turns on manual
        // selection of the breakdown.
        bModoSeleccionDesgloseManual= ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_metodo_salida_stock),"1").equals("1") ?
                true : false;

        String keyColorearCabecera=getResources().getString(R.string.key_colorear_cabeceras_documentos);
        bColorearCabecera=ERPMobile.bdPrefs.getBoolean(keyColorearCabecera,false);

        // Price and discount editing are allowed unless the preference explicitly turns them off;
        // both keys are literal strings.
        bEditarPreciosVenta =ERPMobile.bdPrefs.getBoolean("editar_precios_venta", true);
        bEditarDescuentosVenta=ERPMobile.bdPrefs.getBoolean("editar_descuentos_venta", true);
    }

}

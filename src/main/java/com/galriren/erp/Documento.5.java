package com.galriren.erp;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.LineaDocumentoAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.CustomViewPager;
import com.galriren.utils.ExecutorsActivity;
import com.ortiz.touch.ExtendedViewPager;
import java.util.ArrayList;

/**
 * This is the document screen. It binds the header, totals and gallery views, loads the document
 * off the main thread once the view is about to draw, and opens a line for editing when it is
 * tapped.
 */
public class Documento extends ExecutorsActivity implements
        ERPMobileDialogInterface,
        View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener,
        ViewPager.OnPageChangeListener {

    public AdapterView.OnItemClickListener lineadocumentoClickListener;

    //Variables asociadas a la galería de imágenes
    private TabLayout tabLayout;
    private ExtendedViewPager evp_galeria_fullscreen;
    private CustomViewPager mViewPager;
    private ArrayList<String> alImagenes;

    //Serializados para recibir
    private int serie_;
    private int documento_;

    //Parte común del layout de Documento
    private ConstraintLayout clCabecera;
    private RelativeLayout layout_pantalla;
    private int iAtionBarHeight;

    //Los TextViews de la cabecera lo usamos para mostrar información básica del documento
    private TextView tv_documento;
    private TextView tv_num_documento;
    private TextView tv_doc_asociado;
    private TextView tv_doc_titulo_asociado;
    private TextView tv_fecha;
    private TextView tv_cod_cli;
    private TextView tv_cif_cli;
    private TextView tv_cliente;
    private TextView tv_saldo;
    private TextView tv_serie;
    private TextView tv_almacen;

    private TextView tv_subtotal;
    private TextView tv_iva;
    private TextView tv_rec_eq;
    private TextView tv_tasas;
    private TextView tv_impdto;
    private TextView tv_pordto;
    private ImageView iv_firma;
    private LinearLayout ll_firma;
    private TextView tv_total;
    private TextView tv_anticipo;
    private LinearLayout layout_anticipo;
    private LinearLayout layout_pendiente;
    private TextView tv_pendiente;

    private LinearLayout ll_focus_totales_row;
    private LinearLayout ll_footer;
    private LinearLayout ll_totales;

    //Documento y modo albarán
    boolean nuevo_documento;
    private boolean mostrarComoAlbaran;
    public TDocumento Documento_2;

    public boolean permisoEdicion = false;  //Si se puede editar el pedido o no
    private boolean bEsPosibleCliente;

    //Asociamos las variables a los elementos que estan en el layout
    private void initInterface() {
        try {
            // Inicializamos la galería
            alImagenes = new ArrayList<>();
            evp_galeria_fullscreen = findViewById(R.id.documento_evp_fullscreen_images);
            mViewPager = findViewById(R.id.documento_viewpager);
            tabLayout = findViewById(R.id.documento_tabpageindicator);

            tv_documento = findViewById(R.id.documento_tv_cabecera_doc_titulo);
            tv_num_documento = findViewById(R.id.documento_tv_cabecera_doc);
            // Each header and total field starts with the preload placeholder until
            // initDocumentoToInterface fills it.
            tv_num_documento.setText(getString(R.string.texto_vacio_precarga));
            tv_doc_asociado = findViewById(R.id.documento_tv_cabecera_doc_asociado);
            tv_doc_asociado.setText(getString(R.string.texto_vacio_precarga));
            tv_doc_titulo_asociado = findViewById(R.id.documento_tv_cabecera_doc_titulo_asociado);
            tv_doc_titulo_asociado.setText(getString(R.string.texto_vacio_precarga));
            tv_fecha = findViewById(R.id.documento_tv_cabecera_fecha);
            tv_fecha.setText(getString(R.string.texto_vacio_precarga));
            tv_cod_cli = findViewById(R.id.documento_tv_cliente_id);
            tv_cod_cli.setText(getString(R.string.texto_vacio_precarga));
            tv_cif_cli = findViewById(R.id.documento_tv_cliente_cif);
            tv_cif_cli.setText(getString(R.string.texto_vacio_precarga));
            tv_cliente = findViewById(R.id.documento_tv_cliente);
            tv_cliente.setText(getString(R.string.texto_vacio_precarga));
            tv_saldo = findViewById(R.id.documento_tv_saldo);
            tv_saldo.setText(getString(R.string.texto_vacio_precarga));
            tv_serie = findViewById(R.id.documento_tv_serie);
            tv_serie.setText(getString(R.string.texto_vacio_precarga));
            tv_almacen = findViewById(R.id.documento_tv_almacen);
            tv_almacen.setText(getString(R.string.texto_vacio_precarga));

            tv_subtotal = findViewById(R.id.documento_tv_subtotal);
            tv_subtotal.setText(getString(R.string.texto_vacio_precarga));
            tv_iva = findViewById(R.id.documento_tv_iva);
            tv_iva.setText(getString(R.string.texto_vacio_precarga));
            tv_rec_eq = findViewById(R.id.documento_tv_rec_eq);
            tv_rec_eq.setText(getString(R.string.texto_vacio_precarga));
            tv_tasas = findViewById(R.id.documento_tv_imptasas);
            tv_tasas.setText(getString(R.string.texto_vacio_precarga));

            tv_impdto = findViewById(R.id.documento_tv_impdto);
            tv_impdto.setText(getString(R.string.texto_vacio_precarga));
            tv_pordto = findViewById(R.id.documento_tv_pordto);
            tv_pordto.setText(getString(R.string.texto_vacio_precarga));
            tv_total = findViewById(R.id.documento_tv_total);
            tv_total.setText(getString(R.string.texto_vacio_precarga));
            iv_firma = findViewById(R.id.documento_iv_firma);
            ll_firma = findViewById(R.id.documento_ll_firma);
            // The signature block stays hidden until the document is loaded.
            ll_firma.setVisibility(View.GONE);

            tv_anticipo = findViewById(R.id.documento_tv_impcobrado);
            tv_anticipo.setText(getString(R.string.texto_vacio_precarga));
            layout_anticipo = findViewById(R.id.documento_ll_cobros);

            layout_pendiente = findViewById(R.id.documento_ll_pendiente);
            tv_pendiente = findViewById(R.id.documento_tv_imp_pte);
            tv_pendiente.setText(getString(R.string.texto_vacio_precarga));

            ll_focus_totales_row = findViewById(R.id.documento_layout_focusable_totales);
            ll_footer = findViewById(R.id.documento_footer);
            ll_totales = findViewById(R.id.documento_layout_totales);

            //Calcular AtionBarSize, se utilizará para comprobar la posición.
            TypedValue tv = new TypedValue();
            // If the theme does not resolve actionBarSize, iAtionBarHeight stays 0. The keyboard
            // check then counts the action bar as part of the difference, which makes it more
            // likely to hide the totals.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                iAtionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            // Comprobación altura teclado. En el caso de mostrar el teclado, ocultar los totales
            layout_pantalla = (RelativeLayout) findViewById(R.id.documento_layout_full_activity);
            layout_pantalla.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The root view height minus this layout's height minus the action bar height
                    // estimates how much screen the soft keyboard covers. For example, 1920 - 1200
                    // - 168 = 552, which is above 250, so the totals are hidden. With no keyboard
                    // the difference stays near zero and the totals are shown.
                    int heightDiff = layout_pantalla.getRootView().getHeight() - layout_pantalla.getHeight() - iAtionBarHeight;
                    if (heightDiff > 250) { // if more than 250, means keyboard is opened
                        ll_totales.setVisibility(View.GONE);
                    } else {
                        ll_totales.setVisibility(View.VISIBLE);
                    }
                }
            });

            clCabecera = findViewById(R.id.documento_layout_cabecera_documento);

            //Asociamos eventos a los textView
            layout_anticipo.setOnClickListener(this);
            tv_anticipo.setOnClickListener(this);
            tv_impdto.setOnEditorActionListener(this);
            tv_impdto.setOnClickListener(this);
            tv_pordto.setOnEditorActionListener(this);
            tv_pordto.setOnClickListener(this);
            tv_cliente.setOnClickListener(this);
            tv_saldo.setOnClickListener(this);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::initInterface()", e);
        }

        //Abrir la línea al hacer click en ella
        lineadocumentoClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter,
                                    View view, int position, long id) {
                // The loader shown here is hidden in the catch below. On a normal launch this
                // method never hides it.
                ERPMobile.mostrarLoader(Documento.this, R.string.cargando_linea);
                TLineaDocumento linea = ((LineaDocumentoAdapter) adapter.getAdapter()).getLineaDocumento(position);

                try {
                    // The soft keyboard is hidden before the line screen opens.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    Intent abrirLinea = new Intent(Documento.this, LineaDocumento.class);
                    abrirLinea.putExtra("KEY_ALMACEN", Documento_2.getAlmacen().getAlmacen_());
                    abrirLinea.putExtra("KEY_LINEADOCUMENTO", linea.lineaDocumentoToJSONObject().toString());
                    abrirLinea.putExtra("KEY_NUEVODOCUMENTO", nuevo_documento);

                    if (!bEsPosibleCliente) {
                        abrirLinea.putExtra("KEY_CLIENTE", Documento_2.getCliente().getCliente_());
                        abrirLinea.putExtra("KEY_TABLA_DTOS", Documento_2.getCliente().getTabladtos_());
                    } else {
                        abrirLinea.putExtra("KEY_POSIBLE_CLIENTE", Documento_2.getPosibleCliente().getPosibleCliente_());
                    }
                    // In albarán mode the line opens with editing turned off. Otherwise no
                    // KEY_PERMISO_EDICION extra is sent.
                    if (mostrarComoAlbaran) {
                        abrirLinea.putExtra("KEY_PERMISO_EDICION", false);  //Se deshabilitan los permisos de edición
                    }
                    // The tapped line is taken out of the document's line list and its references
                    // are dropped before LineaDocumento opens, so the edited copy it returns with
                    // request code 22 can be added back without leaving a duplicate. If the launch
                    // fails, the catch only hides the loader and shows a toast, so the line stays
                    // removed.
                    Documento_2.getLineas().remove(linea);
                    deleteReferencias(linea, false);
                    ERPMobile.LineasDocumentoParaComprobacion = new ArrayList<>();
                    // This stores a reference to the document's live line list rather than a copy,
                    // so later changes to Documento_2's lines show up here too. The empty list
                    // created just above is replaced at once.
                    ERPMobile.LineasDocumentoParaComprobacion = Documento_2.getLineas();
                    startActivityForResult(abrirLinea, 22);
                } catch (Exception e) {
                    ERPMobile.ocultarLoader(Documento.this);
                    Toast.makeText(Documento.this,
                            "No se pudo recuperar la línea de albarán: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        //Una vez que la vista se va a dibujar por primera vez se cargan los datos del documento
        View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so mostrarDocumento runs only
                // once even though pre-draw fires before every frame. Returning true lets that
                // first frame draw with the placeholder texts.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                mostrarDocumento();
                return true;
            }
        });
    }

    //Carga el documento en segundo plano y después lo muestra en la interfaz.
    private void mostrarDocumento() {
        // The loader stays up until the main-thread post hides it after loading finishes.
        ERPMobile.mostrarLoader(Documento.this, R.string.cargando_documento);
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                cargarDocumento();
                // cargarDocumento, consultarPermisos and the posible cliente check all run on the
                // executor thread. Documento_2 and bEsPosibleCliente are therefore set before the
                // main-thread post reads them.
                permisoEdicion = consultarPermisos();

                if (Documento_2.getPosibleCliente() != null &&
                        Documento_2.getPosibleCliente().getPosibleCliente_() != -1) {
                    // This flag is only ever set to true here, never back to false. When it is
                    // true, opening a line sends KEY_POSIBLE_CLIENTE instead of the client code
                    // and discount table. A posible cliente id of -1 counts as none.
                    bEsPosibleCliente = true;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ERPMobile.ocultarLoader(Documento.this);
                        //Si es una factura incompleta (tipo 10) se avisa con un diálogo; si no, se muestra el documento.
                        if (Documento_2.getTipo_() == 10 && Documento_2.isFacturado() && !mostrarComoAlbaran
                                && Documento_2.getNum_docs() < 0) {
                            int Request = 154;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.factura_incompleta_albaran);
                            // When both serie_ and documento_ are -1, the warning text changes to
                            // the closing variant instead of the albarán one.
                            if (serie_ == -1 && documento_ == -1) {
                                sTexto = getResources().getString(R.string.factura_incompleta_cerrar);
                            }
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            initDocumentoToInterface();
                        }
                    }
                });
            }
        });
    }

}

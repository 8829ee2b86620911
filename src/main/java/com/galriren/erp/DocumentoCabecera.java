/*
 * Lets the user choose the header values of a document (serie, almacen, forma de envío,
 * repartidor, ruta) and a client. From there the user either opens the list of existing documents
 * or, after a chain of checks, opens the screen that creates a new one. onCreate builds the
 * TDocumento held in Documento from preferences and Intent extras, then five background loaders
 * fill the spinner lists; once all of them have counted down the shared latch, the selections are
 * pushed back into the widgets. The client list is a paged RecyclerView fed from DSCliente. It is
 * refreshed by a delayed text watcher, the route spinner and the sort menu, and once its last page
 * is loaded it is filtered in memory. The current choices are saved as last-used preferences
 * before the screen is left.
 */
package com.galriren.erp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.galriren.adapters.AlmacenesAdapter;
import com.galriren.adapters.ClientesAdapter;
import com.galriren.adapters.FormasEnvioAdapter;
import com.galriren.adapters.LoadingAdapter;
import com.galriren.adapters.RutasAdapter;
import com.galriren.adapters.SeriesAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TFormaEnvio;
import com.galriren.clases.TRuta;
import com.galriren.clases.TSerie;
import com.galriren.clases.TVendedor;
import com.galriren.comparators.HashMapComparator;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSFormaEnvio;
import com.galriren.datasources.DSRuta;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.listeners.EndlessRecyclerViewScrollListener;
import com.galriren.utils.ExecutorsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Receives dialog results through onFinishFragmentDialog, the end of an adapter filter pass
 * through onFinFiltro, and client row taps through onItemClick. awaitExecutor, executorService,
 * mainHandler and latch are used here but come from ExecutorsActivity.
 */
public class DocumentoCabecera extends ExecutorsActivity implements ERPMobileDialogInterface, FinFiltroInterface, ClientesAdapter.OnItemClickListener {

    private static final Log log = LogFactory.getLog(DocumentoCabecera.class);
    /**
     * tipo_ starts as the KEY_TIPO extra and onCreate folds it to 95, 90, 91, 92 or 100.
     * documento_, cliente_ and accion_ come from extras, with defaults of -1, -1 and 0.
     */
    private int tipo_, documento_, cliente_, accion_;
    /**
     * Defaults read from preferences: an explicit *_defecto setting wins, otherwise the value last
     * saved by guardarUltimos is used. In onCreate, Intent extras take priority over both.
     */
    int serie_def;
    String almacen_def, ruta_def, formaenvio_def, repartidor_def;
    /**
     * Route code passed to DSCliente.getClientesLigero. It starts from KEY_RUTA or ruta_def and
     * then follows the route spinner. It is also what mostrarListaDocumentos sends as KEY_RUTA.
     */
    private String sRuta_ = "";
    private String repartidor_;
    private AppBarLayout mAppBarLayout;
    private RecyclerView rvTerceros;
    private RutasAdapter rutaAdapter;
    private AlmacenesAdapter almacenesAdapter;
    private SeriesAdapter seriesAdapter;
    private FormasEnvioAdapter formaenvioAdapter;
    private VendedoresAdapter repartidorAdapter;
    private LoadingAdapter loadingAdapter;
    private ClientesAdapter clientesAdapter;
    /**
     * Each listener is created and attached only after its list has been loaded, inside the
     * runnable that the matching cargar method posts to the UI thread.
     */
    AdapterView.OnItemSelectedListener rutasSpinnerListener,
            almacenSpinnerListener,
            seriesSpinnerListener,
            formaenvioSpinnerListener,
            repartidorSpinnerListener;
    private EndlessRecyclerViewScrollListener scrollListener;
    private TextView tv_cabecera, header_nombre, header_lista, header_ruta, header_vendedor, tvLoading;
    private EditText et_tercero, et_tercero_codigo;
    private Spinner spinner_serie, spinner_formaenvio, spinner_repartidor, spinner_ruta, spinner_almacen;
    private LinearLayout barra_estado, ll_ruta, ll_forma_envio, ll_repartidor, llFiltro_1, llFiltro_2, llLoading;
    private ProgressBar pbLoading;
    /**
     * Document being composed. Spinner callbacks, onItemClick and interfaceToDocumento write into
     * it, onCreateOptionsMenu reads it to pick the nuevo icon, and nuevoDocumento checks it.
     */
    private TDocumento Documento;
    /**
     * Backing lists that initAdapters hands to the spinner adapters. The cargar methods clear and
     * refill them on a background thread, then notify the adapters on the UI thread.
     */
    private ArrayList<TAlmacen> almacenesParaSpinner = new ArrayList<TAlmacen>();
    private ArrayList<TSerie> seriesParaSpinner = new ArrayList<TSerie>();
    private ArrayList<TRuta> rutasParaSpinner = new ArrayList<TRuta>();
    private ArrayList<TFormaEnvio> formaenvioParaSpinner = new ArrayList<TFormaEnvio>();
    private ArrayList<TVendedor> repartidoresParaSpinner = new ArrayList<TVendedor>();
    private TextWatcher tw_tercero;
    private Menu menuActionBar;
    private LinearLayoutManager layoutManager;
    /**
     * Paging state read by the EndlessRecyclerViewScrollListener. isLoading blocks overlapping
     * page requests, and isLastPage stops further requests and lets the watcher filter in memory.
     * currentPage is the 1-based page passed to DSCliente and is reset to 1 by changeFilters.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = 1;
    private boolean initAlmacen = true; //indica si el spinner de almacen esta siendo cargado para que no entre en su onItemSelected
    private boolean initSerie = true; //indica si el spinner de serie esta siendo cargado para que no entre en su onItemSelected
    private boolean initFormaEnvio = true; //indica si el spinner de forma de envio esta siendo cargado para que no entre en su onItemSelected
    private boolean initRepartidor = true; //indica si el spinner de repartidores esta siendo cargado para que no entre en su onItemSelected
    private boolean initRuta = true; //indica si el spinner de rutas esta siendo cargado para que no entre en su onItemSelected
    /**
     * Route that matches the starting sRuta_. cargarRutas loads it, and documentoToInterface uses
     * it only to select the route spinner.
     */
    private TRuta Ruta = new TRuta();
    /**
     * iUltimoOrden picks the sort key and orderASC the direction. Key 1 goes with the codigo menu
     * item, 2 with nombre and 3 with ruta. Both values are restored in onCreate and saved by
     * guardarUltimos.
     */
    private boolean orderASC = true;
    private int iUltimoOrden = 1;
    /**
     * Rows of the client list, created in initInterface and passed to ClientesAdapter.
     * cargarClientes appends each page to it and ordenarClientes sorts it in place.
     */
    private ArrayList<HashMap<String, String>> listaClientes;
    /**
     * Text last sent to the database query. The watcher compares new text against it to choose
     * between filtering in memory and running a fresh query.
     */
    private String sTextoFiltrar = "";
    /**
     * From the KEY_ACTIVITY_RETURN_TO_CLIENT extra. It makes back navigation open the client
     * screen, and it is forwarded to a newly created document.
     */
    private boolean bVolverACliente = false;
    /**
     * Set when the user confirms the partial-block dialog (request 43). nuevoDocumento clears it
     * at the end of every run, so one confirmation covers a single attempt.
     */
    boolean bClienteDesbloqueado = false;
    /**
     * True from the start of a delayed search until cargarClientes posts its page or the adapter
     * reports the end of a filter through onFinFiltro. While it is true, new text is parked in
     * sBusquedaPendiente.
     */
    public boolean isSearching = false;
    private String sBusquedaPendiente = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to the app-wide orientation. onConfigurationChanged applies it again.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The flags are set before any loader runs, so the first selection callback each spinner
        // sends after its listener is attached is swallowed instead of overwriting Documento.
        initSerie = true;
        initAlmacen = true;
        initFormaEnvio = true;
        initRepartidor = true;
        initRuta = true;

        try {
            setContentView(R.layout.documento_cabecera);

            mAppBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
            // Replaces the app bar behaviour with one whose drag callback always returns false, so
            // the bar can't be dragged by touching it. Code can still expand it, as onItemClick
            // does.
            if(mAppBarLayout != null && mAppBarLayout.getLayoutParams() != null) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();

                AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
                appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                layoutParams.setBehavior(appBarLayoutBehaviour);
            }

            //si esta activado, conecto con la impresora movil
            ERPMobile.conectarImpresoraMovil();

            barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            //valores por defecto para esta actividad
            serie_def = Integer.valueOf(ERPMobile.bdPrefs.getString("serie_defecto","-1"));
            if(serie_def == -1)
                serie_def = ERPMobile.bdPrefs.getInt(getResources().getString(R.string.key_serie_ult_doc_cab),-1);

            almacen_def = ERPMobile.bdPrefs.getString("almacen_defecto","");
            if(almacen_def.equals(""))
                almacen_def = ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_almacen_ult_doc_cab),"");

            // Route codes are trimmed, so a value made only of spaces counts as empty and falls
            // through to the last-used route.
            ruta_def = ERPMobile.bdPrefs.getString("ruta_defecto","").trim();
            if(ruta_def.equals(""))
                ruta_def = ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_ruta_ult_doc_cab),"").trim();

            formaenvio_def = ERPMobile.bdPrefs.getString("formaenvio_defecto","");
            if(formaenvio_def.equals(""))
                formaenvio_def = ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_formaenvio_ult_doc_cab),"");

            repartidor_def = ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_repartidor_defecto),"");
            if(repartidor_def.equals(""))
                repartidor_def = ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_repartidor_ult_doc_cab),"");

            // An Intent extra wins when present. A missing or empty one falls back to the default.
            // Example: if KEY_ALMACEN is absent and almacen_defecto is empty, the last-used
            // almacen is used.
            int serie_ = getIntent().getIntExtra("KEY_SERIE",-1);
            if(serie_ == -1) serie_ = serie_def;

            String almacen_ = getIntent().getStringExtra("KEY_ALMACEN");
            if(almacen_ == null || almacen_.equals("")) almacen_ = almacen_def;

            String formaenvio_ = getIntent().getStringExtra("KEY_FORMAENVIO");
            if(formaenvio_ == null || formaenvio_.equals("")) formaenvio_ = formaenvio_def;

            sRuta_ = getIntent().getStringExtra("KEY_RUTA");
            if(sRuta_ == null || sRuta_.equals("")) sRuta_ = ruta_def;

            repartidor_ = getIntent().getStringExtra("KEY_REPARTIDOR");
            if(repartidor_ == null || repartidor_.equals("")) repartidor_ = repartidor_def;

            // When true, back navigation and the document created from here return to the client's
            // screen.
            bVolverACliente = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN_TO_CLIENT");

            documento_ = getIntent().getIntExtra("KEY_DOCUMENTO",-1);
            tipo_ = getIntent().getIntExtra("KEY_TIPO",-1);
            cliente_ = getIntent().getIntExtra("KEY_CLIENTE",-1);
            // A non-zero accion_ makes back navigation and new documents return to the Accion
            // screen.
            accion_ = getIntent().getIntExtra("KEY_ACCION",0);

            tv_cabecera = (TextView) findViewById(R.id.documento_tv_documento);
            ll_ruta = (LinearLayout) findViewById(R.id.documento_ll_ruta);
            ll_forma_envio = (LinearLayout) findViewById(R.id.documento_ll_formaenvio);
            ll_repartidor = (LinearLayout) findViewById(R.id.documento_ll_repartidor);
            et_tercero = (EditText) findViewById(R.id.documento_et_cliente);
            et_tercero_codigo = (EditText) findViewById(R.id.documento_et_cliente_codigo);
            spinner_almacen = (Spinner) findViewById(R.id.documento_spinner_almacen);
            spinner_serie = (Spinner) findViewById(R.id.documento_spinner_serie);
            spinner_formaenvio = (Spinner) findViewById(R.id.documento_spinner_formaenvio);
            spinner_ruta = (Spinner) findViewById(R.id.documento_spinner_ruta);
            spinner_repartidor = (Spinner) findViewById(R.id.documento_spinner_repartidor);
            header_lista = (TextView) findViewById(R.id.documento_tv_itemcliente_lista);
            header_nombre = (TextView) findViewById(R.id.documento_tv_itemcliente_nombre);
            header_ruta = (TextView) findViewById(R.id.documento_tv_itemcliente_ruta);
            header_vendedor = (TextView) findViewById(R.id.documento_tv_itemcliente_vendedor);

            //creamos el objeto TDocumento asociado a esta clase
            Documento = new TDocumento();
            Documento.setTipo_(tipo_);

            llFiltro_1 = (LinearLayout)findViewById(R.id.documento_layout_filtro_1);
            llFiltro_2 = (LinearLayout)findViewById(R.id.documento_layout_filtro_2);

            String keyColorearCabecera = getResources().getString(R.string.key_colorear_cabeceras_documentos);
            boolean bColorearCabecera = ERPMobile.bdPrefs.getBoolean(keyColorearCabecera, false);

            ERPMobile.openDBRead();
            // Each group of three codes folds into one list code, and the case sets the title and,
            // if enabled, the header colour. Example: 8, 79 and 95 all become 95; any code not
            // listed becomes 100.
            switch(tipo_) {
                case 8:
                case 79:
                case 95:
                    tv_cabecera.setText(R.string.busqueda_presupuestos);
                    tipo_ = 95;
                    if(bColorearCabecera) {
                        llFiltro_1.setBackgroundColor(getResources().getColor(R.color.presupuesto));
                        llFiltro_2.setBackgroundColor(getResources().getColor(R.color.presupuesto));
                    }
                    break;
                case 9:
                case 80:
                case 90:
                    tv_cabecera.setText(R.string.busqueda_pedidos);
                    tipo_ = 90;
                    if(bColorearCabecera) {
                        llFiltro_1.setBackgroundColor(getResources().getColor(R.color.pedido));
                        llFiltro_2.setBackgroundColor(getResources().getColor(R.color.pedido));
                    }
                    break;
                case 10:
                case 81:
                case 91:
                    tv_cabecera.setText(R.string.busqueda_albaranes);
                    tipo_ = 91;
                    if(bColorearCabecera) {
                        llFiltro_1.setBackgroundColor(getResources().getColor(R.color.albaran));
                        llFiltro_2.setBackgroundColor(getResources().getColor(R.color.albaran));
                    }
                    break;
                case 11:
                case 82:
                case 92:
                    tv_cabecera.setText(R.string.busqueda_facturas);
                    tipo_ = 92;
                    if(bColorearCabecera) {
                        llFiltro_1.setBackgroundColor(getResources().getColor(R.color.factura));
                        llFiltro_2.setBackgroundColor(getResources().getColor(R.color.factura));
                    }
                    break;
                default:
                    tv_cabecera.setText(R.string.busqueda_documentos);
                    tipo_ = 100;
                    if(bColorearCabecera) {
                        llFiltro_1.setBackgroundColor(getResources().getColor(R.color.blanco));
                        llFiltro_2.setBackgroundColor(getResources().getColor(R.color.blanco));
                    }
                    break;
            }

            // A header value is loaded only when it is known; otherwise Documento keeps what a new
            // TDocumento holds. These reads run on the UI thread between openDBRead and closeDB.
            if(!almacen_.equals("")) {
                DSAlmacen dsAlmacen = new DSAlmacen();
                Documento.setAlmacen(dsAlmacen.loadAlmacen(almacen_));
            }

            if(serie_ != -1) {
                DSSerie dsSerie = new DSSerie();
                Documento.setSerie(dsSerie.loadSerie(serie_));
            }

            if(cliente_ != -1) {
                DSCliente dsCliente = new DSCliente();
                Documento.setCliente(dsCliente.loadCliente(cliente_));
            }

            if(!formaenvio_.equals("")) {
                DSFormaEnvio dsFormaEnvio = new DSFormaEnvio();
                Documento.setFormaEnvio(dsFormaEnvio.loadFormaEnvio(formaenvio_));
            }

            if(!repartidor_.equals("")) {
                DSVendedor dsRepartidor = new DSVendedor();
                Documento.setRepartidor(dsRepartidor.loadVendedor(repartidor_));
            }
            ERPMobile.closeDB();

            //----------------------------------------------
            tw_tercero = new TextWatcher()
            {
                private Activity mActivity = DocumentoCabecera.this;
                private Timer timerSearch;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit drops the chosen client by putting a fresh TCliente in its place.
                    // The menu is rebuilt so the nuevo icon shows the change.
                    if(menuActionBar != null) invalidateOptionsMenu();

                    Documento.setCliente(new TCliente());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {}

                @Override
                public void afterTextChanged(final Editable s) {
                    try {
                        // Each change cancels the pending timer and starts a new one, so the
                        // search runs only after 1000 ms with no edits. Typing a, b and c quickly
                        // gives a single search for abc.
                        if(timerSearch != null) {
                            timerSearch.cancel();
                        }

                        timerSearch = new Timer();
                        timerSearch.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // This runs on the Timer thread. If a search is still running, the
                                // text is kept for onFinFiltro to replay, and no second search
                                // starts.
                                if(!isSearching) {
                                    isSearching = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Once every page is loaded, text that contains the
                                            // last queried text can only narrow the rows, so the
                                            // adapter filters them in memory. Example: after a
                                            // query for "a" has loaded all pages, typing "ab"
                                            // filters locally, while clearing the field fails the
                                            // contains test and starts a new query.
                                            if (isLastPage && s.toString().contains(sTextoFiltrar) && clientesAdapter != null) {
                                                if (TextUtils.isEmpty(s.toString())) {
                                                    clientesAdapter.getFilter().filter("");
                                                } else {
                                                    clientesAdapter.getFilter().filter(s.toString());
                                                }
                                            } else {
                                                // Otherwise the in-memory filter is cleared and the
                                                // text becomes the new query. changeFilters resets
                                                // paging, and mostrarClientes loads page 1 from the
                                                // database.
                                                clientesAdapter.getFilter().filter("");
                                                sTextoFiltrar = s.toString();
                                                changeFilters();
                                                mostrarClientes();
                                            }
                                        }
                                    });
                                } else {
                                    sBusquedaPendiente = s.toString();
                                }
                            }
                        }, 1000);
                    } catch(Exception e) {
                        android.util.Log.e("ERPMobile", "Error en DocumentoCabecera::textWatcherSearch::afterTextChanged", e);
                    }
                }
            };

            String keyNombreAMostrar = getResources().getString(R.string.key_clientes_nombre_a_mostrar);
            // Column title follows the stored choice: 1 gives nombre_comercial, 2 nombre_fiscal,
            // and any other number the plain nombre.
            switch(Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar,"1"))) {
                case 1: header_nombre.setText(R.string.nombre_comercial);
                    break;
                case 2: header_nombre.setText(R.string.nombre_fiscal);
                    break;
                default: header_nombre.setText(R.string.nombre);
                    break;
            }

            // A long press swaps the stored choice between 1 and 2 and renames the column; any
            // other stored value is left as it is. The list is then cleared and reloaded from page
            // 1.
            header_nombre.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    try {
                        String keyNombreAMostrar = getResources().getString(R.string.key_clientes_nombre_a_mostrar);
                        switch (Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"))) {
                            case 1:
                                ERPMobile.setStringPref(ERPMobile.bdPrefs, keyNombreAMostrar, "2");
                                header_nombre.setText(R.string.nombre_fiscal);
                                break;
                            case 2:
                                ERPMobile.setStringPref(ERPMobile.bdPrefs, keyNombreAMostrar, "1");
                                header_nombre.setText(R.string.nombre_comercial);
                                break;
                            default:
                                break;
                        }

                        actualizarAdapterTercero();
                    } catch (Exception e) {
                        android.util.Log.e("ERPMobile", "Documentos::tv_tercero_titulo.setOnLongClickListener", e);
                    }
                    return true;
                }
            });

            // Tapping any column header opens the sort submenu as if its menu item had been
            // chosen. Nothing happens until the menu has been created.
            View.OnClickListener click_header = new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (menuActionBar != null) menuActionBar.performIdentifierAction(R.id.documento_cabecera_menu_orden, 0);
                    } catch (Exception e) {
                        android.util.Log.e("ERPMobile", "Documentos::click_header", e);
                    }
                }
            };

            header_nombre.setOnClickListener(click_header);
            header_lista.setOnClickListener(click_header);
            header_ruta.setOnClickListener(click_header);
            header_vendedor.setOnClickListener(click_header);
            et_tercero.addTextChangedListener(tw_tercero);
            et_tercero_codigo.addTextChangedListener(tw_tercero);

            // The sort state saved on an earlier visit is restored before the first client page is
            // requested, so that page comes back in the same order.
            iUltimoOrden = ERPMobile.bdPrefs.getInt(getResources().getString(R.string.key_tipo_orden_documento_cabecera),1);
            orderASC = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_asc_orden_documento_cabecera),true);

            // The argument matches the five cargar tasks started next. Each task counts latch down
            // once, in a finally block, so mostrarDatos can wait for all of them.
            initializeAwaitExecutor(5);
            // The adapters must exist before the loaders start, because the runnables the loaders
            // post call notifyDataSetChanged on them.
            initAdapters();
            cargarAlmacenes(Documento.getAlmacen());
            cargarSeries(Documento.getSerie());
            cargarFormasEnvio(Documento.getFormaEnvio());
            cargarRepartidores(Documento.getRepartidor());
            cargarRutas(sRuta_);
            // Builds the client list and arranges for mostrarDatos to run on the first draw.
            initInterface();

        }catch(Exception e) {
            // Any failure while building the screen sends the user back to Principal.
            android.util.Log.e("ERPMobile", "DocumentoCabecera::onCreate", e);
            volverAPrincipal();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Row taps are turned off while the activity is not in the foreground; onResume turns them
        // back on.
        if(clientesAdapter != null) clientesAdapter.setClickEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the loader that mostrarListaDocumentos may have shown and keeps the soft keyboard
        // closed.
        ERPMobile.ocultarLoader(this);
        if(clientesAdapter != null) {
            clientesAdapter.setClickEnabled(true);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onBackPressed () {
        boolean activityReturn = false;
        // If the extras are missing, this throws inside the try and leaves activityReturn false,
        // with accion_ unchanged.
        try{activityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
            accion_ = getIntent().getIntExtra("KEY_ACCION",0);} catch(Exception e){}

        // Order of precedence: Accion on its Documentos tab, then the client's Datos tab, then
        // Principal when no return was asked for. If KEY_ACTIVITY_RETURN is true but no branch
        // applies, the activity just finishes.
        if(activityReturn && accion_ != 0) {
            Intent abrirAccion = new Intent(this, Accion.class);
            abrirAccion.putExtra("KEY_ACCION", accion_);
            abrirAccion.putExtra("KEY_TAB_DEFECTO", "Documentos");
            startActivity(abrirAccion);
        } else if(bVolverACliente && cliente_ != 0) {
            Intent abrirCliente = new Intent(this, Cliente.class);
            abrirCliente.putExtra("KEY_CLIENTE", cliente_);
            abrirCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
            startActivity(abrirCliente);
        } else if(!activityReturn) {
            //vuelve a la pantalla principal
            volverAPrincipal();
        }

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.documento_cabecera_menu, menu);

            // Kept so the header click listener and the watcher can tell whether the menu exists
            // yet.
            menuActionBar = menu;

            MenuItem item_buscar = menu.findItem(R.id.documento_cabecera_menu_buscar);
            MenuItem item_nuevo = menu.findItem(R.id.documento_cabecera_menu_nuevo);

            boolean hayCliente;
            // A client counts as chosen only if it is non-null and its id is not -1.
            if (Documento.getCliente() != null && Documento.getCliente().getCliente_() != -1) {
                hayCliente = true;
            } else {
                hayCliente = false;
            }

            // The enabled icon needs a client, an almacen and a serie. Otherwise only the icon
            // changes, and nuevoDocumento runs these checks again and says what is missing.
            if (hayCliente && !Documento.getAlmacen().getAlmacen_().equals("") && Documento.getSerie().getSerie_() != -1) {
                item_nuevo.setIcon(R.drawable.ic_actionbar_new);
                item_nuevo.setEnabled(true);
            } else {
                item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
            }

            item_buscar.setIcon(R.drawable.ic_actionbar_search);
            item_buscar.setEnabled(true);

            MenuItem item_orden = menu.findItem(R.id.documento_cabecera_orden_titulo);
            MenuItem item_orden_codigo = menu.findItem(R.id.documento_cabecera_orden_codigo);
            MenuItem item_orden_nombre = menu.findItem(R.id.documento_cabecera_orden_nombre);
            MenuItem item_orden_ruta = menu.findItem(R.id.documento_cabecera_orden_ruta);
            item_orden.setEnabled(false);

            SpannableString sOrden = new SpannableString(item_orden.getTitle());
            item_orden.setTitle(sOrden);

            // Only the current sort key gets an icon. Two spaces are put in front of its title,
            // and an ImageSpan over the first space draws the asc or desc arrow.
            // invalidateOptionsMenu inflates the menu again, so the other items go back to plain
            // titles.
            switch(iUltimoOrden) {

                case 1: {
                    if (orderASC) {
                        SpannableString s1 = new SpannableString("  " + item_orden_codigo.getTitle());
                        Drawable d1 = ContextCompat.getDrawable(this, R.drawable.baseline_sort_black_asc_24);
                        // The drawable needs bounds before ImageSpan can size it; these use its
                        // own intrinsic width and height.
                        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                        ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BOTTOM);
                        s1.setSpan(span1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        item_orden_codigo.setTitle(s1);
                    } else {
                        SpannableString s1 = new SpannableString("  " + item_orden_codigo.getTitle());
                        Drawable d1 = ContextCompat.getDrawable(this, R.drawable.baseline_sort_black_desc_24);
                        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                        ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BOTTOM);
                        s1.setSpan(span1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        item_orden_codigo.setTitle(s1);
                    }
                } break;

                case 2: {
                    if (orderASC) {
                        SpannableString s1 = new SpannableString("  " + item_orden_nombre.getTitle());
                        Drawable d1 = ContextCompat.getDrawable(this, R.drawable.baseline_sort_black_asc_24);
                        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                        ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);
                        s1.setSpan(span1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        item_orden_nombre.setTitle(s1);
                    } else {
                        SpannableString s1 = new SpannableString("  " + item_orden_nombre.getTitle());
                        Drawable d1 = ContextCompat.getDrawable(this, R.drawable.baseline_sort_black_desc_24);
                        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                        ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);
                        s1.setSpan(span1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        item_orden_nombre.setTitle(s1);
                    }
                } break;

                case 3: {
                    if (orderASC) {
                        SpannableString s1 = new SpannableString("  " + item_orden_ruta.getTitle());
                        Drawable d1 = ContextCompat.getDrawable(this, R.drawable.baseline_sort_black_asc_24);
                        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                        ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);
                        s1.setSpan(span1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        item_orden_ruta.setTitle(s1);
                    } else {
                        SpannableString s1 = new SpannableString("  " + item_orden_ruta.getTitle());
                        Drawable d1 = ContextCompat.getDrawable(this, R.drawable.baseline_sort_black_desc_24);
                        d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                        ImageSpan span1 = new ImageSpan(d1, ImageSpan.ALIGN_BASELINE);
                        s1.setSpan(span1, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        item_orden_ruta.setTitle(s1);
                    }
                } break;

                default: {
                } break;
            }
        } catch (Exception e) {e.printStackTrace();}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            final int itemId = item.getItemId();
            if (itemId == R.id.documento_cabecera_menu_buscar) {
                mostrarListaDocumentos();
                return true;
            } else if (itemId == R.id.documento_cabecera_menu_nuevo) {
                // The spinner positions are copied into Documento first, because nuevoDocumento
                // reads only Documento.
                interfaceToDocumento();
                nuevoDocumento();
                return true;
            } else if (itemId == R.id.documento_cabecera_orden_codigo) {
                // Tapping the current key flips the direction; tapping another key switches to it
                // and keeps the direction. Example: with key 2 ascending, tapping nombre gives
                // descending, and then tapping codigo gives key 1, still descending.
                if(iUltimoOrden == 1)
                    orderASC = (orderASC)?false:true;
                else
                    iUltimoOrden = 1;

                ordenarClientes();

                return true;
            } else if (itemId == R.id.documento_cabecera_orden_nombre) {
                if(iUltimoOrden == 2)
                    orderASC = (orderASC)?false:true;
                else
                    iUltimoOrden = 2;

                ordenarClientes();

                return true;
            } else if (itemId == R.id.documento_cabecera_orden_ruta) {
                if(iUltimoOrden == 3)
                    orderASC = (orderASC)?false:true;
                else
                    iUltimoOrden = 3;

                ordenarClientes();

                return true;
            } else if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
        catch(Exception e) {
            e.printStackTrace();
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    /**
     * Saves the current choices, then opens Documentos with Documento's header values, the client
     * and sRuta_, and closes this screen. Failures are only logged, and the screen stays open.
     */
    private void mostrarListaDocumentos() {
        try {
            ERPMobile.mostrarLoader(DocumentoCabecera.this);
            guardarUltimos();

            //muestro la siguiente actividad Documentos
            Intent mostrarListaDocumentos = new Intent(this, Documentos.class);
            mostrarListaDocumentos.putExtra("KEY_TIPO", Documento.getTipo_());
            mostrarListaDocumentos.putExtra("KEY_SERIE", Documento.getSerie().getSerie_());
            mostrarListaDocumentos.putExtra("KEY_ALMACEN", Documento.getAlmacen().getAlmacen_());
            // The client name sent comes from getNomcomercial, which onItemClick overwrites with
            // the name shown in the list.
            mostrarListaDocumentos.putExtra("KEY_CLIENTE", Documento.getCliente().getCliente_());
            mostrarListaDocumentos.putExtra("KEY_CLIENTE_NOMBRE", Documento.getCliente().getNomcomercial());
            mostrarListaDocumentos.putExtra("KEY_RUTA", sRuta_);
            mostrarListaDocumentos.putExtra("KEY_FORMAENVIO", Documento.getFormaEnvio().getFormaenvio_());
            mostrarListaDocumentos.putExtra("KEY_REPARTIDOR", Documento.getRepartidor().getVendedor_());

            startActivity(mostrarListaDocumentos);
            finish(); //cerramos esta activity
        }catch(Exception e) {
            android.util.Log.e("ERPMobile", "Error DocumentoCabecera::mostrarListaDocumentos", e);
        }
    }

    /**
     * The last-used values are saved before leaving, so the next visit starts from them.
     */
    private void volverAPrincipal() {
        try {
            guardarUltimos();

            Intent mostrarPrincipal = new Intent(this, Principal.class);
            startActivity(mostrarPrincipal);
            finish(); //cerramos esta activity
        }catch(Exception e) {e.printStackTrace();}
    }

    private void cargarAlmacenes(TAlmacen Almacen) {
        awaitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ERPMobile.openDBRead();
                    ArrayList<TAlmacen> listaAlmacenes = new DSAlmacen().getAlmacenesParaSpinner("Todos");
                    almacenesParaSpinner.clear();
                    almacenesParaSpinner.addAll(listaAlmacenes);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            almacenesAdapter.notifyDataSetChanged();
                            almacenSpinnerListener = new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    // The first callback only clears initAlmacen. Later ones copy
                                    // the chosen almacen into Documento and rebuild the menu so
                                    // the nuevo icon updates.
                                    if(initAlmacen)
                                        initAlmacen = false;
                                    else {
                                        TAlmacen Almacen = almacenesParaSpinner.get(pos);
                                        Documento.setAlmacen(Almacen);
                                        invalidateOptionsMenu();
                                    }
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                            };
                            spinner_almacen.setOnItemSelectedListener(almacenSpinnerListener);
                        }
                    });
                }catch(Exception e) {
                    android.util.Log.e("ERPMobile", "Error DocumentoCabecera::cargarAlmacenes", e);
                }
                finally {
                    // The countDown is in finally, so a failed load still releases the task in
                    // mostrarDatos, which would otherwise go on waiting on latch.
                    latch.countDown();
                }
            }
        });
    }

    private void cargarSeries(TSerie Serie) {
        // Same pattern as cargarAlmacenes, for the serie list, with "Todas" passed to the data
        // source.
        awaitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ERPMobile.openDBRead();
                    ArrayList<TSerie> listaSeries = new DSSerie().getSeriesParaSpinner("Todas");
                    seriesParaSpinner.clear();
                    seriesParaSpinner.addAll(listaSeries);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            seriesAdapter.notifyDataSetChanged();
                            seriesSpinnerListener = new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    if(initSerie)
                                        initSerie = false;
                                    else {
                                        TSerie Serie = seriesParaSpinner.get(pos);
                                        Documento.setSerie(Serie);
                                        invalidateOptionsMenu();
                                    }
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                            };
                            spinner_serie.setOnItemSelectedListener(seriesSpinnerListener);
                        }
                    });
                }catch(Exception e) {
                    android.util.Log.e("ERPMobile", "Error DocumentoCabecera::cargarSeries", e);
                }
                finally {
                    latch.countDown();
                }
            }
        });
    }

    private void cargarFormasEnvio(TFormaEnvio FormaEnvio) {
        awaitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String keyMostrarFiltroFormaEnvio = getResources().getString(R.string.key_mostrar_filtro_forma_envio);
                    // The list is loaded and its row made visible only when the forma de envío
                    // filter preference is on, which is the default. When it is off, Documento
                    // simply keeps the value passed in, and initAdapters has already hidden the
                    // row.
                    if(ERPMobile.bdPrefs.getBoolean(keyMostrarFiltroFormaEnvio,true)) {
                        ERPMobile.openDBRead();
                        ArrayList<TFormaEnvio> listaFormasEnvio = new DSFormaEnvio().getFormasEnvioParaSpinner("Todas");
                        formaenvioParaSpinner.clear();
                        formaenvioParaSpinner.addAll(listaFormasEnvio);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                formaenvioAdapter.notifyDataSetChanged();
                                ll_forma_envio.setVisibility(View.VISIBLE);
                                formaenvioSpinnerListener = new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        if (initFormaEnvio)
                                            initFormaEnvio = false;
                                        else {
                                            TFormaEnvio FormaEnvio = formaenvioParaSpinner.get(pos);
                                            Documento.setFormaEnvio(FormaEnvio);
                                            invalidateOptionsMenu();
                                        }
                                    }

                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                };
                                spinner_formaenvio.setOnItemSelectedListener(formaenvioSpinnerListener);
                            }
                        });
                    } else {
                        Documento.setFormaEnvio(FormaEnvio);
                    }
                }catch(Exception e) {
                    android.util.Log.e("ERPMobile", "Error DocumentoCabecera::cargarFormasEnvio", e);
                }
                finally {
                    latch.countDown();
                }
            }
        });
    }

    private void cargarRutas(String ruta_) {
        // Besides the spinner list, this loads Ruta for the starting code so documentoToInterface
        // can select it.
        awaitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ERPMobile.openDBRead();
                    DSRuta dsRuta = new DSRuta();
                    ArrayList<TRuta> listaRutas = dsRuta.getRutasParaSpinner("Todas");
                    Ruta = dsRuta.loadRuta(ruta_);
                    rutasParaSpinner.clear();
                    rutasParaSpinner.addAll(listaRutas);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rutaAdapter.notifyDataSetChanged();
                            rutasSpinnerListener = new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    // A later route change restarts the list: paging is reset,
                                    // sRuta_ takes the selected route and cargarClientes queries
                                    // page 1 for it.
                                    if(initRuta)
                                        initRuta = false;
                                    else {
                                        changeFilters();
                                        TRuta ruta = rutasParaSpinner.get(spinner_ruta.getSelectedItemPosition());
                                        sRuta_ = ruta.getRuta_();
                                        cargarClientes();
                                    }
                                }
                                public void onNothingSelected(AdapterView<?> arg0) {}
                            };
                            spinner_ruta.setOnItemSelectedListener(rutasSpinnerListener);
                        }
                    });
                }catch(Exception e) {
                    android.util.Log.e("ERPMobile", "Error DocumentoCabecera::cargarRutas", e);
                }
                finally {
                    latch.countDown();
                }
            }
        });
    }

    private void cargarRepartidores(TVendedor Repartidor) {
        // The repartidor filter is off by default. When it is on, the list is put into the adapter
        // with clear and addAll on the UI thread and its row is shown. When it is off, Documento
        // keeps the repartidor passed in.
        awaitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String keyMostrarFiltroRepartidores = getResources().getString(R.string.key_mostrar_filtro_repartidor);
                    if(ERPMobile.bdPrefs.getBoolean(keyMostrarFiltroRepartidores,false)) {
                        ERPMobile.openDBRead();
                        ArrayList<TVendedor> listaRepartidores = new DSVendedor().getRepartidoresParaSpinner("Todos");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                repartidorAdapter.clear();
                                repartidorAdapter.addAll(listaRepartidores);
                                repartidorAdapter.notifyDataSetChanged();
                                ll_repartidor.setVisibility(View.VISIBLE);
                                repartidorSpinnerListener = new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        if (initRepartidor) {
                                            initRepartidor = false;
                                        } else {
                                            // The choice is read from repartidoresParaSpinner, the
                                            // list the adapter was built on in initAdapters.
                                            TVendedor Repartidor = repartidoresParaSpinner.get(pos);
                                            Documento.setRepartidor(Repartidor);
                                            invalidateOptionsMenu();
                                        }
                                    }

                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                };
                                spinner_repartidor.setOnItemSelectedListener(repartidorSpinnerListener);
                            }
                        });
                    } else {
                        Documento.setRepartidor(Repartidor);
                    }
                } catch(Exception e) {
                    android.util.Log.e("ERPMobile", "Error DocumentoCabecera::cargarRepartidores", e);
                }
                finally {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * The first client page starts at once, while a separate task waits on latch for all five
     * loaders and then posts documentoToInterface. The loaders post their adapter refreshes to
     * mainHandler before counting down, so those run first and the spinners already hold their
     * items when they are selected.
     */
    private void mostrarDatos() {
        mostrarClientes();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            documentoToInterface();
                        }
                    });
                } catch (InterruptedException e) {
                    android.util.Log.e("ERPMobile", "DocumentoCabecera::latch.await()", e);
                }
            }
        });
    }

    /**
     * Marks a load as in progress so the scroll listener asks for no further page, then runs the
     * query on executorService.
     */
    private void mostrarClientes() {
        //muestro la lista de clientes
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                isLoading = true;
                cargarClientes();
            }
        });
    }

    /**
     * Queries one page of light client maps for the current filter text, route, page and sort,
     * then appends it on the UI thread. mostrarClientes calls it through executorService; the
     * route spinner listener calls it directly.
     */
    private void cargarClientes() {
        ERPMobile.openDBRead();

        ArrayList<HashMap<String,String>> listaClientesAux = null;
        try {
            ERPMobile.openDBRead();
            DSCliente dsCliente = new DSCliente();
            listaClientesAux = dsCliente.getClientesLigero(sTextoFiltrar, sRuta_, currentPage, iUltimoOrden, orderASC);
        } catch(Exception e) {}

        ArrayList<HashMap<String,String>> finalListaClientesAux = listaClientesAux;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // After changeFilters the loading placeholder adapter is shown. The first page to
                // arrive puts clientesAdapter back.
                if(rvTerceros.getAdapter() == loadingAdapter) rvTerceros.setAdapter(clientesAdapter);

                clientesAdapter.removeLoadingFooter();
                if(finalListaClientesAux != null) {
                    // A short page means there are no more rows. Example: with a page size of 20,
                    // a third page of 7 rows sets isLastPage and no footer is added back; a full
                    // page of 20 keeps the footer so the scroll listener can ask for page 4.
                    if(finalListaClientesAux.size() < ERPMobile.iPageSizeItems) isLastPage = true;
                    listaClientes.addAll(finalListaClientesAux);
                } else {
                    isLastPage = true;
                }

                clientesAdapter.setData();

                if(!isLastPage) clientesAdapter.addLoadingFooter();

                // Both flags are cleared here, which ends a search started by the watcher.
                isLoading = false;
                isSearching = false;
            }
        });
    }

    @Override
    public void onFinFiltro() {
        isSearching = false;

        if(!sBusquedaPendiente.isEmpty()) {
            et_tercero.setText(sBusquedaPendiente);
            et_tercero.setSelection(sBusquedaPendiente.length());
            sBusquedaPendiente = "";
        }
    }

    /**
     * Resets the list to an empty page 1. The placeholder adapter is shown, old rows are cleared
     * and a loading footer is added. Both paging flags are reset so the next result decides again
     * whether more pages exist. Callers follow it with a load.
     */
    private void changeFilters() {
        rvTerceros.setAdapter(loadingAdapter);

        clientesAdapter.removeLoadingFooter();
        clientesAdapter.clearData();
        clientesAdapter.addLoadingFooter();
        currentPage = 1;

        isLoading = false;
        isLastPage = false;
    }

    @Override
    public void onItemClick(HashMap<String, String> item) {
        if(mAppBarLayout != null) mAppBarLayout.setExpanded(true);
        // A cliente_ value that is not numeric makes parseInt throw here.
        int iCliente = Integer.parseInt(item.get("cliente_").toString());

        ERPMobile.openDBRead();
        DSCliente dsCliente = new DSCliente();
        TCliente Cliente = dsCliente.loadCliente(iCliente);
        ERPMobile.closeDB();

        String nombre = item.get("nombre_a_mostrar").toString().trim();
        et_tercero.removeTextChangedListener(tw_tercero);
        et_tercero_codigo.removeTextChangedListener(tw_tercero);

        et_tercero_codigo.setText(Cliente.getCodCliMostrar());
        et_tercero.setText(nombre);
        et_tercero.setSelection(et_tercero.getText().length());

        et_tercero.addTextChangedListener(tw_tercero);
        et_tercero_codigo.addTextChangedListener(tw_tercero);

        // The name shown in the row replaces nomcomercial, and mostrarListaDocumentos later sends
        // it as KEY_CLIENTE_NOMBRE.
        Documento.setPosibleCliente(null);
        Documento.setCliente(Cliente);
        Documento.getCliente().setNomcomercial(nombre);

        if (menuActionBar != null) {
            invalidateOptionsMenu();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Checks Documento through an ordered chain: the first rule that fails shows an AvisoDialog
     * and stops. The Documento activity opens only when every rule passes. Request 43 (partial
     * block) has a negative button and returns through onFinishFragmentDialog; the other dialogs
     * use request 14, which that method ignores.
     */
    public void nuevoDocumento() {
        try {
            guardarUltimos();

            // Turns the list code into the code for a new document: 8, 79 and 95 give 79; 9, 80
            // and 90 give 80; 10, 81 and 91 give 81; 11, 82 and 92 give 82. Any other code leaves
            // Documento's type unchanged.
            switch(tipo_) {
                case 79:
                case 8:
                case 95:
                    Documento.setTipo_(79); break;
                case 81:
                case 10:
                case 91:
                    Documento.setTipo_(81); break;
                case 82:
                case 11:
                case 92:
                    Documento.setTipo_(82); break;
                case 80:
                case 9:
                case 90:
                    Documento.setTipo_(80); break;
                default: break;
            }

            ERPMobile.openDBRead();
            DSSerie dsSerie = new DSSerie();
            boolean bAlmacenStockable = false;
            boolean bAlmacenStockableEnOtroDispositivo = false;
            ArrayList<TSerie> SeriesBloqueadas = dsSerie.getSeriesBloqueadas();
            // The serie is reloaded so that isSerieBloqueada, isSerieAsociadaOtroDispositivo,
            // isRectificativa and isActiva below come from the database. The two almacen flags are
            // read in the same session.
            Documento.setSerie(dsSerie.loadSerie(Documento.getSerie().getSerie_()));
            DSAlmacen dsAlmacen = new DSAlmacen();
            bAlmacenStockable = dsAlmacen.esAlmacenStockable(Documento.getAlmacen().getAlmacen_());
            bAlmacenStockableEnOtroDispositivo = dsAlmacen.esAlmacenStockableOtroDispositivo(Documento.getAlmacen().getAlmacen_());
            ERPMobile.closeDB();

            // Types 79 and 80 are refused in a blocked serie or a stockable almacen. Any type is
            // refused in an almacen or serie tied to another device.
            if(Documento.getTipo_() == 80 && Documento.getSerie().isSerieBloqueada()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_pedidos_en_serie_definitiva, String.valueOf(Documento.getSerie().getSerie_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getTipo_() == 79 && Documento.getSerie().isSerieBloqueada()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_presupuestos_en_serie_definitiva, String.valueOf(Documento.getSerie().getSerie_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getTipo_() == 80 && bAlmacenStockable) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_pedidos_en_almacen_stockable, String.valueOf(Documento.getAlmacen().getAlmacen_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getTipo_() == 79 && bAlmacenStockable) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_presupuestos_en_almacen_stockable, String.valueOf(Documento.getAlmacen().getAlmacen_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(bAlmacenStockableEnOtroDispositivo) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_documentos_almacen_stockable_otro_dispositivo, String.valueOf(Documento.getAlmacen().getAlmacen_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getSerie().isSerieAsociadaOtroDispositivo()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_documentos_serie_otro_dispositivo, String.valueOf(Documento.getSerie().getSerie_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if((Documento.getTipo_() == 81 || Documento.getTipo_() == 82) && SeriesBloqueadas.size() > 0 && !Documento.getSerie().isSerieBloqueada()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTextoSeries = "";
                for(TSerie Serie : SeriesBloqueadas)
                    sTextoSeries = sTextoSeries + String.valueOf(Serie.getSerie_() + ", ");
                String sTexto = getResources().getString(R.string.no_albaranes_facturas_en_serie_no_definitiva, sTextoSeries.substring(0, sTextoSeries.length() - 2));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getTipo_() == 82 && !Documento.getSerie().isSerieBloqueada()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_facturas_si_no_hay_serie_definitiva);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (Documento.getCliente() != null && Documento.getCliente().getActivo().equalsIgnoreCase("N")) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_documentos_cliente_inactivo);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (Documento.getCliente() != null && Documento.getCliente().getActivo().equalsIgnoreCase("P") && !bClienteDesbloqueado) {
                int Request = 43;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.cliente_bloqueo_parcial, Documento.getCliente().getObs_estado());
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getCliente() != null && Documento.getCliente().getCliente_() == -1) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.seleccione_cliente_crear_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getAlmacen().getAlmacen_().equals("")) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.seleccione_almacen_crear_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getSerie().getSerie_() == -1) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.seleccione_serie_crear_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if((Documento.getTipo_() == 79) && (ERPMobile.vendedor.getPpresupuesto() & 4) != 4) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._crear_), getString(R.string._presupuestos_));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if((Documento.getTipo_() == 80) && (ERPMobile.vendedor.getPpedido() & 4) != 4) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._crear_), getString(R.string._pedidos_));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if((Documento.getTipo_() == 81) && (ERPMobile.vendedor.getPalbaran() & 4) != 4) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._crear_), getString(R.string._albaranes_));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if((Documento.getTipo_() == 82) && (ERPMobile.vendedor.getPfactura() & 4) != 4) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._crear_), getString(R.string._facturas_));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(Documento.getSerie().isRectificativa()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_docs_serie_rectificativa, String.valueOf(Documento.getSerie().getSerie_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(ERPMobile.vendedor.getSerie_() > 0 && ERPMobile.vendedor.getSerie_() != Documento.getSerie().getSerie_()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.vendedor_serie_asociada, ERPMobile.vendedor.getLogin(), String.valueOf(ERPMobile.vendedor.getSerie_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(!ERPMobile.vendedor.getAlmacen_().isEmpty() && !ERPMobile.vendedor.getAlmacen_().equals(Documento.getAlmacen().getAlmacen_())) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.vendedor_almacen_asociado, ERPMobile.vendedor.getLogin(), ERPMobile.vendedor.getAlmacen_());
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if(!Documento.getSerie().isActiva()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_docs_serie_inactiva, String.valueOf(Documento.getSerie().getSerie_()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                //muestro la siguiente actividad Documento
                Intent nuevoDocumento = new Intent(this, Documento.class);
                nuevoDocumento.putExtra("KEY_TIPO", Documento.getTipo_());
                nuevoDocumento.putExtra("KEY_ALMACEN", Documento.getAlmacen().getAlmacen_());
                nuevoDocumento.putExtra("KEY_SERIE", Documento.getSerie().getSerie_());
                nuevoDocumento.putExtra("KEY_FORMAENVIO", Documento.getFormaEnvio().getFormaenvio_());
                nuevoDocumento.putExtra("KEY_REPARTIDOR", Documento.getRepartidor().getVendedor_());
                nuevoDocumento.putExtra("KEY_DOCUMENTO", Documento.getDocumento_());
                nuevoDocumento.putExtra("KEY_CLIENTE", Documento.getCliente().getCliente_());
                // The return targets are passed on, so the new document can go back to Accion or
                // to the client just as this screen would.
                if (accion_ != 0) {
                    nuevoDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
                    nuevoDocumento.putExtra("KEY_ACCION", accion_);
                }

                if (bVolverACliente) nuevoDocumento.putExtra("KEY_ACTIVITY_RETURN_TO_CLIENT", true);

                startActivity(nuevoDocumento);
                // Row taps are turned off as this screen hands over to the new activity and
                // finishes.
                clientesAdapter.setClickEnabled(false);

                finish(); //cerramos esta activity
            }
            // Cleared after every run, pass or fail. The retry from onFinishFragmentDialog sets it
            // again just before calling in.
            bClienteDesbloqueado = false;
        }catch(Exception ex) {
            // Any exception in the chain, such as a null serie or almacen, is shown as a short
            // toast with its message instead of propagating.
            Toast.makeText(this, "No se pudo crear el documento: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the spinner selections into Documento. A position of -1 on an empty list throws, and
     * the exception is only logged.
     */
    private void interfaceToDocumento() {
        try {
            TSerie Serie = seriesParaSpinner.get(spinner_serie.getSelectedItemPosition());
            Documento.setSerie(Serie);

            TAlmacen Almacen = almacenesParaSpinner.get(spinner_almacen.getSelectedItemPosition());
            Documento.setAlmacen(Almacen);

            // Position 0 is not copied, so Documento keeps the forma de envío it already had.
            if(spinner_formaenvio.getSelectedItemPosition() > 0) {
                TFormaEnvio FormaEnvio = formaenvioParaSpinner.get(spinner_formaenvio.getSelectedItemPosition());
                Documento.setFormaEnvio(FormaEnvio);
            }
        } catch (Exception e) {
            android.util.Log.e("ERPMobile", "Error DocumentoCabecera::interfaceToDocumento", e);
        }
    }

    /**
     * Puts Documento's values into the spinners and text fields. The watcher is removed meanwhile,
     * so the text set here neither clears the client nor starts a search.
     */
    private void documentoToInterface() {
        try {
            et_tercero.removeTextChangedListener(tw_tercero);
            et_tercero_codigo.removeTextChangedListener(tw_tercero);

            // Each position comes from the adapter's getPosition for the object held in Documento,
            // so a match depends on how those classes compare.
            spinner_serie.setSelection(seriesAdapter.getPosition(Documento.getSerie()));
            spinner_almacen.setSelection(almacenesAdapter.getPosition(Documento.getAlmacen()));
            spinner_formaenvio.setSelection(formaenvioAdapter.getPosition(Documento.getFormaEnvio()));
            spinner_repartidor.setSelection(repartidorAdapter.getPosition(Documento.getRepartidor()));
            spinner_ruta.setSelection(rutaAdapter.getPosition(Ruta));
            if (Documento.getCliente() != null) {
                et_tercero_codigo.setText(Documento.getCliente().getCodCliMostrar());
                et_tercero.setText(Documento.getCliente().getNombreAMostrar());
            }

            et_tercero.addTextChangedListener(tw_tercero);
            et_tercero_codigo.addTextChangedListener(tw_tercero);
        } catch (Exception e) {
            android.util.Log.e("ERPMobile", "Error DocumentoCabecera::documentoToInterface", e);
        }
    }

    /**
     * Stores the current spinner selections as last-used values, which onCreate falls back to when
     * no explicit default is set, plus the sort key and direction. A spinner is skipped when its
     * adapter is empty or nothing is selected.
     */
    private void guardarUltimos() {
        try {
            if (seriesAdapter.getCount() > 0 && spinner_serie.getSelectedItemPosition() >= 0) {
                TSerie Serie = seriesAdapter.getItem(spinner_serie.getSelectedItemPosition());
                ERPMobile.setIntPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_serie_ult_doc_cab), Serie.getSerie_());
            }

            if (almacenesAdapter.getCount() > 0 && spinner_almacen.getSelectedItemPosition() >= 0) {
                TAlmacen Almacen = almacenesAdapter.getItem(spinner_almacen.getSelectedItemPosition());
                ERPMobile.setStringPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_almacen_ult_doc_cab), Almacen.getAlmacen_());
            }

            if (rutaAdapter.getCount() > 0 && spinner_ruta.getSelectedItemPosition() >= 0) {
                TRuta Ruta = rutaAdapter.getItem(spinner_ruta.getSelectedItemPosition());
                ERPMobile.setStringPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_ruta_ult_doc_cab), Ruta.getRuta_());
            }

            if (formaenvioAdapter.getCount() > 0 && spinner_formaenvio.getSelectedItemPosition() >= 0) {
                TFormaEnvio FormaEnvio = formaenvioAdapter.getItem(spinner_formaenvio.getSelectedItemPosition());
                ERPMobile.setStringPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_formaenvio_ult_doc_cab), FormaEnvio.getFormaenvio_());
            }

            // This one also checks the upper bound, because this adapter's contents are replaced
            // with clear and addAll after the spinner may already hold a position.
            if (repartidorAdapter.getCount() > 0 && spinner_repartidor.getSelectedItemPosition() >= 0 && spinner_repartidor.getSelectedItemPosition() < repartidorAdapter.getCount()) {
                TVendedor Repartidor = repartidorAdapter.getItem(spinner_repartidor.getSelectedItemPosition());
                ERPMobile.setStringPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_repartidor_ult_doc_cab), Repartidor.getVendedor_());
            }

            ERPMobile.setIntPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_tipo_orden_documento_cabecera), iUltimoOrden);
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_asc_orden_documento_cabecera), orderASC);
        } catch (Exception e) {
            android.util.Log.e("ERPMobile", "Error DocumentoCabecera::guardarUltimos", e);
        }
    }

    /**
     * Clears both fields without firing the watcher, shows the route column, resets the in-memory
     * filter and the query text, and reloads page 1.
     */
    private void actualizarAdapterTercero() {
        try {
            et_tercero.removeTextChangedListener(tw_tercero);
            et_tercero_codigo.removeTextChangedListener(tw_tercero);

            et_tercero.setText("");
            et_tercero_codigo.setText("");

            ll_ruta.setVisibility(View.VISIBLE);
            header_ruta.setVisibility(View.VISIBLE);

            clientesAdapter.getFilter().filter("");
            sTextoFiltrar = "";
            changeFilters();
            mostrarClientes();

            et_tercero.addTextChangedListener(tw_tercero);
            et_tercero_codigo.addTextChangedListener(tw_tercero);
        } catch(Exception e) {
            android.util.Log.e("ERPMobile", "DocumentoCabecera::actualizarAdapterTercero", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        // Only a confirmed partial-block warning retries, with the block waived for that one
        // attempt. Every other request or result is ignored.
        if(RequestCode == 43 && result == RESULT_OK) {
            try {
                bClienteDesbloqueado = true;
                nuevoDocumento();
            } catch(Exception e) {
                android.util.Log.e("ERPMobile", "Error en DocumentoCabecera::onFinishFragmentDialog",e);
            }
        }
    }

    /**
     * The sort choice is saved first so it persists. While pages are still unread, sorting only
     * the loaded rows would miss the rest, so the list is reloaded from page 1 in the new order.
     * Once everything is loaded, listaClientes is sorted in memory on executorService.
     */
    private void ordenarClientes() {
        guardarUltimos();

        if(!isLastPage) {
            changeFilters();
            mostrarClientes();
        } else {
            // The adapter is marked as sorting while the list is reordered in the background, and
            // the mark is cleared once the sort ends.
            clientesAdapter.setSorting(true);
            clientesAdapter.setData();

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Collections.sort(listaClientes, new HashMapComparator("KEY_CLIENTE", iUltimoOrden, orderASC));

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                clientesAdapter.setSorting(false);
                                clientesAdapter.setData();
                                // Rebuilding the menu moves the sort icon to the new key or
                                // direction.
                                invalidateOptionsMenu();
                            }
                        });
                    } catch (Exception e) {
                        // This runs on the executor thread, so the sorting mark is cleared there
                        // when the sort throws.
                        clientesAdapter.setSorting(false);
                        android.util.Log.e("ERPMobile", "Clientes::OrdenarListaDocumentos", e);
                    }
                }
            });
        }
    }

    /**
     * Builds the client list. The RecyclerView starts on clientesAdapter, showing only a loading
     * footer. The scroll listener asks for the next page, and a one-time pre-draw hook starts the
     * first load.
     */
    private void initInterface() {
        listaClientes = new ArrayList<>();
        loadingAdapter = new LoadingAdapter();
        clientesAdapter = new ClientesAdapter(this, listaClientes);
        clientesAdapter.setItemClickListener(this);
        clientesAdapter.setFinFiltroInterface(this);
        clientesAdapter.addLoadingFooter(); //para mostrar un loadingFooter

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setInitialPrefetchItemCount(5);

        rvTerceros = (RecyclerView)findViewById(R.id.clientes_lv_listaclientes);
        rvTerceros.setHasFixedSize(true); //optimizacion, todos los holder van a tener el mismo tamaño
        rvTerceros.setLayoutManager(layoutManager);
        rvTerceros.setItemAnimator(new DefaultItemAnimator());
        rvTerceros.setAdapter(clientesAdapter);

        // The listener calls loadMoreItems only while isLoading and isLastPage are false. That
        // moves to the next page and appends it through mostrarClientes.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void loadMoreItems() {
                currentPage++;
                mostrarClientes();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public int getPageSize() {
                return ERPMobile.iPageSizeItems;
            }

            @Override
            public void setActualPos(int iActualPos) {}
        };
        rvTerceros.addOnScrollListener(scrollListener);

        final View rootView = findViewById(android.R.id.content);
        // Runs mostrarDatos once, at the first draw, and then removes itself; returning true lets
        // that draw go ahead.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                mostrarDatos();
                return true;
            }
        });
    }

    /**
     * Binds each spinner to the list its cargar method fills later. Rows for disabled filters are
     * hidden at once, and the loaders show them again when the preference is on.
     */
    private void initAdapters() {
        almacenesAdapter = new AlmacenesAdapter(this, R.layout.spinner_item_small, almacenesParaSpinner);
        almacenesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_almacen.setAdapter(almacenesAdapter);

        seriesAdapter = new SeriesAdapter(this, R.layout.spinner_item_small, seriesParaSpinner);
        seriesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_serie.setAdapter(seriesAdapter);

        formaenvioAdapter = new FormasEnvioAdapter(this, R.layout.spinner_item_small, formaenvioParaSpinner);
        formaenvioAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_formaenvio.setAdapter(formaenvioAdapter);

        String keyMostrarFiltroFormaEnvio = getResources().getString(R.string.key_mostrar_filtro_forma_envio);
        if(!ERPMobile.bdPrefs.getBoolean(keyMostrarFiltroFormaEnvio,true)) ll_forma_envio.setVisibility(View.GONE);

        rutaAdapter = new RutasAdapter(this, R.layout.spinner_item_small, rutasParaSpinner);
        rutaAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_ruta.setAdapter(rutaAdapter);

        repartidorAdapter = new VendedoresAdapter(this, R.layout.spinner_item_small, repartidoresParaSpinner);
        repartidorAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_repartidor.setAdapter(repartidorAdapter);

        String keyMostrarFiltroRepartidores = getResources().getString(R.string.key_mostrar_filtro_repartidor);
        if(!ERPMobile.bdPrefs.getBoolean(keyMostrarFiltroRepartidores,false)) ll_repartidor.setVisibility(View.GONE);
    }
}

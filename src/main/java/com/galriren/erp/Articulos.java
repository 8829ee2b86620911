/*
 * Shows the article catalogue from the local SQLite database as a list, a grid of modules or a
 * full-screen pager, filtered by family, subfamily, rate, offers, typed text or a scanned barcode.
 * At start-up, initParams reads the intent extras and preferences, and initInterface wires the
 * views. Two awaitExecutor tasks then fill the family and subfamily spinners and each counts down
 * the shared latch. mostrarDatos waits on that latch before it selects the saved spinner positions
 * and loads the first page. cargarArticulos queries on executorService and posts each page to the
 * main thread, where it is appended to listaArticulos, the list both article adapters wrap;
 * currentPage, isLoading and isLastPage drive endless scrolling, and resetAdapters rewinds them. A
 * tapped article is returned as the activity result when launched with KEY_ACTIVITY_RETURN, opens
 * the Articulo card otherwise, or opens an image gallery in catalogue mode.
 */
package com.galriren.erp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.CaptureActivity;
import com.galriren.adapters.ArticulosAdapter;
import com.galriren.adapters.ArticulosFullScreenAdapter;
import com.galriren.adapters.FamiliasAdapter;
import com.galriren.adapters.GaleriaAdapter;
import com.galriren.adapters.LoadingAdapter;
import com.galriren.adapters.LoadingPagerAdapter;
import com.galriren.adapters.SubfamiliasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.ERPMobileSQLiteHelper;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TFamilia;
import com.galriren.clases.TOferta;
import com.galriren.clases.TSubfamilia;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.comparators.HashMapComparator;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSFamilia;
import com.galriren.datasources.DSOferta;
import com.galriren.datasources.DSSubfamilia;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.PedirPassDialog;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.listeners.EndlessPagerScrollListener;
import com.galriren.listeners.EndlessRecyclerViewScrollListener;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.Paginador;
import com.galriren.utils.Permisos;
import com.ortiz.touch.ExtendedViewPager;
import com.tooltip.OnClickListener;
import com.tooltip.OnDismissListener;
import com.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own callback target for dialog results, full-screen adapter clicks, view
 * clicks, list item clicks and long clicks, and the end of an adapter filter pass, so all of those
 * entry points share the fields below.
 */
public class Articulos extends ExecutorsActivity
        implements ERPMobileDialogInterface, ClickAdapterInterface,
        View.OnClickListener, ArticulosAdapter.OnItemClickListener,
        ArticulosAdapter.OnItemLongClickListener, FinFiltroInterface {

    /**
     * Backing list for whichever article adapter is current, since both adapter constructors
     * receive this same instance. cargarArticulos appends each page to it, and actualizarVista
     * clears it. Each row is a map whose "articulo_" key holds the article code read on click.
     */
    private ArrayList<HashMap<String, String>> listaArticulos = new ArrayList<HashMap<String, String>>();
    /**
     * isLoading is true from the start of cargarArticulos until its results are posted, and the
     * scroll listeners read it to avoid asking for a page twice.
     */
    private boolean isLoading = false;
    /**
     * Copied from mPaginador.esUltimaPagina after each query, or forced to true when the query
     * failed. While it is true, the scroll listeners stop loading, and text and sort changes are
     * handled in memory.
     */
    private boolean isLastPage = false;
    /**
     * Page number handed to the article queries; scroll listeners increment it, and resetAdapters
     * puts it back to 1.
     */
    private int currentPage = 1;
    /**
     * Set by the search timer when a text search starts, and cleared when cargarArticulos posts
     * its results or when onFinFiltro runs. While it is set, new text is parked in
     * sBusquedaPendiente instead of starting another search.
     */
    public boolean isSearching = false;
    /**
     * sBusquedaPendiente holds text typed during a running search and is replayed by onFinFiltro.
     * sTextoFiltrar is the text sent to the database query; the watcher compares it with new text
     * to decide between an in-memory filter and a reload.
     */
    private String sBusquedaPendiente = "", sTextoFiltrar = "";
    /**
     * One paginator instance is passed to every article query, and its esUltimaPagina flag is read
     * right after each page arrives.
     */
    private Paginador mPaginador = new Paginador(false);

    private RecyclerView rvArticulos;
    private ArticulosAdapter articulosAdapter;
    private ArticulosFullScreenAdapter articulosFullScreenAdapter;
    private ExtendedViewPager viewpager_articulos;
    /**
     * Pager that shows the catalogue-mode image gallery over the list; volverAPrincipal hides it
     * again.
     */
    ExtendedViewPager evp_galeria_fullscreen;
    private TextView tv_articulo, tv_tipo_articulos;
    private Spinner spinner_familia, spinner_subfamilia;
    private ArrayList<TFamilia> familiasParaSpinner = new ArrayList<TFamilia>();
    private ArrayList<TSubfamilia> subfamiliasParaSpinner = new ArrayList<TSubfamilia>();
    private FamiliasAdapter familiasAdapter;
    private SubfamiliasAdapter subfamiliasAdapter;
    private ImageView ivTarifa, ivTipoVista, ivSoloOfertas;
    private LoadingAdapter loadingAdapter;
    private LoadingPagerAdapter loadingPagerAdapter;
    private GridLayoutManager lLayout;
    /**
     * At most one offer tooltip is open at a time. It is dismissed and nulled on scroll, on the
     * next item tap or long click, and by its own dismiss listener.
     */
    private Tooltip mTooltip;

    /**
     * sTarifaMostrar is the rate code as a string, and "0" stands for the "none" choice in the
     * rate dialog. keyTarifa and keyTipoVista are the preference keys for the rate and the view
     * type. sFamilia and sSubfamilia are the codes used to filter queries and to position the
     * spinners.
     */
    private String sTarifaMostrar = "1", keyTarifa, sFamilia, sSubfamilia, keyTipoVista;
    // 1 = lista, 2 = módulo, 3 = pantalla completa
    private int iTipoVista = 1;
    /**
     * bInitFamilias and bInitSubfamilias swallow the first onItemSelected callback of each
     * spinner, so the initial selection does not reset filters or reload; mostrarDatos makes the
     * first load instead.
     */
    private boolean bSoloOfertas = false, bInitFamilias = true, bInitSubfamilias = true;
    /**
     * Catalogue mode comes from the KEY_MODO_CATALOGO extra. Leaving it asks for a password, and a
     * tap shows images instead of opening or returning an article.
     */
    private boolean bModoCatalogo = false;

    private LinearLayout barra_estado, layout_busqueda_cb, layout_busqueda_texto;

    /**
     * Digits from hardware key events are accumulated here by dispatchKeyEvent until Enter submits
     * them as a barcode.
     */
    private String codigoBarras_ = "";
    /**
     * The sort direction and field are overwritten in initParams from preferences, which default
     * to field 1 ascending, and guardarUltimos saves them back.
     */
    private boolean orderASC = false;
    // 1 = código, 2 = nombre
    private int iOrdenCampo = 2;

    private EditText et_articulo;
    /**
     * When bTecladoNumerico is true, the search field starts with numeric input and the
     * keyboard-toggle menu item is shown.
     */
    private boolean bTecladoNumerico = false, bOcultarTeclado = true;
    private TextWatcher textWatcherSearch;
    /**
     * These filters are only filled from the intent in return mode, and together they pick the
     * query branch in cargarArticulos.
     */
    private boolean bSoloVendidos = false, bSoloConStock = false, bAlmacenStockable = false;
    /**
     * Anchor view of the last long-clicked item, used to place the tooltip when the "offer"
     * context-menu entry is chosen.
     */
    private View mViewArticuloSeleccionado;
    /**
     * Label written on the loader thread in cargarArticulos and copied to tv_tipo_articulos when
     * the page is posted.
     */
    private String sTipoArticulo = "";
    /**
     * Customer passed to the queries that look up articles sold to a customer; it stays at -1
     * unless the intent sets it in return mode.
     */
    private int iCliente_ = -1;
    private String sAlmacen_ = "";
    /**
     * Adapter position restored by updateVistaArticulos; -1 means there is no position to restore.
     * It is kept current by the scroll listeners and by the view-type switch.
     */
    public int iPosArticulo = -1;

    /**
     * bMostrarFotos false forces the list view and hides the view-type button in initInterface.
     */
    private boolean bMostrarFotos, bMostrarIcono,bMostrarTarifasEsp;

    File fArtFolder;
    GaleriaAdapter imagesfsAdapter;
    private String articuloSeleccionado_;
    /**
     * Paths collected by mostrarGaleriaMultimedia: the article's main image, one image per
     * subfolder, then optional multimedia files.
     */
    ArrayList<String> alImagenes = new ArrayList<String>();
    private boolean bMostrarFicherosModoCatalogo = false;
    /**
     * bMostrandoGaleria makes back close the gallery before anything else. activityReturn is true
     * when the caller expects an article code back as the result.
     */
    private boolean bMostrandoGaleria = false, activityReturn = false;
    // 1 = búsqueda por texto, 2 = búsqueda por código de barras
    private int modo_busqueda = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in a fixed order: setContentView before any findViewById,
        // initializeAwaitExecutor before the spinner loaders that use awaitExecutor and latch, and
        // initInterface before registerForContextMenu, which needs rvArticulos assigned. Any
        // exception stops the remaining steps and is only logged.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.articulos);
            barra_estado = findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            // Called with 2 here, and cargarFamilias and cargarSubfamilias each count the latch
            // down once, which releases mostrarDatos.
            initializeAwaitExecutor(2);

            // DATOS DEL INTENT
            initParams();

            // INTERFAZ
            initInterface();

            // MENÚ CONTEXTUAL
            registerForContextMenu(rvArticulos);
            // Records the first visible adapter position for later restores, and closes an open
            // offer tooltip once the list has actually moved, since a zero delta only reports a
            // layout pass.
            rvArticulos.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    iPosArticulo = rvArticulos.getChildAdapterPosition(rvArticulos.getChildAt(0));
                    // Si se mueve el recyclerview, se ocultan offer tooltips
                    if ((dx != 0 || dy != 0) && mTooltip != null) {
                        mTooltip.dismiss();
                        mTooltip = null;
                    }
                }
            });

            // BUSQUEDA POR TEXTO
            textWatcherSearch = new TextWatcher() {
                // timerSearch debounces typing, and bTouchText tells afterTextChanged whether the
                // last change looked like typing.
                private Timer timerSearch;
                private boolean bTouchText = true;
                private Activity mActivity = Articulos.this;

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        // Only the text from the change start onward is checked for a newline, and
                        // the code is the whole text up to the first newline. For example, with
                        // "8412\n" in the field, "8412" is looked up.
                        if (s.toString().substring(start).contains("\n")) {
                            bTouchText = false;
                            // With an integrated reader the broadcast receiver already delivers
                            // the code, so the newline text only suppresses the search here.
                            if (!ERPMobile.bIsLectorIntegrado) {
                                codigoBarrasEncontrado(s.toString().substring(0, s.toString().indexOf("\n")));
                            }
                        } else if (s.toString().substring(start).contains("\\n")) {
                            bTouchText = false;
                            if (!ERPMobile.bIsLectorIntegrado) {
                                codigoBarrasEncontrado(s.toString().substring(0, s.toString().indexOf("\\n")));
                            }
                        } else if (ERPMobile.MARCA.equals("SEYPOS_SCANMAX_22D") && count > 10 && before == 0) {
                            bTouchText = false;
                            if (!ERPMobile.bIsLectorIntegrado) {
                                codigoBarrasEncontrado(s.toString());
                            }
                        } else {
                            // A typing change cancels the pending search, and afterTextChanged
                            // schedules a new one.
                            bTouchText = true;
                            if (timerSearch != null)
                                timerSearch.cancel();
                        }
                    } catch (Exception e) {
                        Log.e("ERPMobile", "Error en Articulos::textWatcherSearch::onTextChanged", e);
                    }
                }

                // Each typed change cancels and reschedules a one-second timer, so only the last
                // keystroke in any second-long pause starts a search. The timer runs on its own
                // thread, which is why the UI work is posted with runOnUiThread.
                public void afterTextChanged(Editable s) {
                    if (bTouchText) {
                        try {
                            if (timerSearch != null)
                                timerSearch.cancel();
                            timerSearch = new Timer();
                            timerSearch.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // If a search is still running, the newest text is parked in
                                    // sBusquedaPendiente, and onFinFiltro replays it once
                                    // filtering finishes.
                                    if (!isSearching) {
                                        isSearching = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // When every page is already loaded, sold-only is
                                                // off and the new text contains the text of the last
                                                // query, the adapter filters in memory. Example:
                                                // after loading everything for "tor", typing "torn"
                                                // filters locally, while typing "mesa" falls to the
                                                // reload branch.
                                                if (isLastPage && !bSoloVendidos && s.toString().contains(sTextoFiltrar)
                                                        && articulosAdapter != null) {
                                                    if (TextUtils.isEmpty(s.toString())) {
                                                        articulosAdapter.getFilter().filter("");
                                                    } else {
                                                        articulosAdapter.getFilter().filter(s.toString());
                                                    }
                                                } else {
                                                    // A text search drops the sold-only restriction,
                                                    // clears any in-memory filter and records the text
                                                    // as the new query filter before restarting from
                                                    // page 1.
                                                    bSoloVendidos = false;
                                                    if (articulosAdapter != null) {
                                                        articulosAdapter.getFilter().filter("");
                                                    }
                                                    sTextoFiltrar = s.toString();
                                                    resetAdapters();
                                                    cargarArticulos();
                                                }
                                            }
                                        });
                                    } else {
                                        sBusquedaPendiente = s.toString();
                                    }
                                }
                            }, 1000);
                        } catch (Exception e) {
                            Log.e("ERPMobile", "Error en Articulos::textWatcherSearch::afterTextChanged", e);
                        }
                    }
                }
            };
            // The watcher is attached only after it is built. resetFilters and
            // codigoBarrasEncontrado remove and re-add it so that their own text changes do not
            // start a search.
            et_articulo.addTextChangedListener(textWatcherSearch);
            // Builds the article adapter before the spinner loaders post back, because
            // mostrarDatos and cargarArticulos use it.
            actualizarVista();

            // FAMILIAS
            cargarFamilias();

            // SUBFAMILIAS
            cargarSubfamilias();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en articulos::onCreate", e);
        }
    }

    /**
     * Looks up the offers valid for the article at the current moment and shows them in a tooltip
     * anchored to the given view. With no offers, nothing is shown, but any previous tooltip is
     * still closed. The database is opened for reading and left open.
     */
    private void mostrarToolTip(View vista, String sArticulo_) {
        try {
            if (mTooltip != null) {
                mTooltip.dismiss();
                mTooltip = null;
            }
            // Buscar ofertas de ese artículo
            ERPMobile.openDBRead();
            DSOferta dsOferta = new DSOferta();
            ArrayList<TOferta> alOfertasAplicables = dsOferta.getOfertasArticulo(sArticulo_, new Date());
            // Tooltip type 1 means that tapping it opens this article's card on the "Ofertas" tab.
            // This applies to several offers, or one offer with time slots. Type 0 only clears the
            // reference.
            int iTipoTooltip = 0;
            CharSequence sTextoTooltip;
            // One offer shows its own text; several offers show a shared text and always get type
            // 1.
            if (alOfertasAplicables.size() > 0) {
                // Hay ofertas para ese artículo
                if (alOfertasAplicables.size() == 1) {
                    // Sólo existe una oferta
                    TOferta tOferta = alOfertasAplicables.get(0);
                    sTextoTooltip = tOferta.getTextoToolTip();
                    if (tOferta.isTiene_franjas_horarias()) {
                        // Si tiene franjas horarias
                        iTipoTooltip = 1;
                    }
                } else {
                    // Existen varias ofertas para ese artículo
                    sTextoTooltip = TOferta.getTextoMultiplesOfertasToolTip();
                    iTipoTooltip = 1;
                }
                // The tooltip closes on an outside touch and on a tap on itself, so the click
                // listener below runs just before it closes.
                Tooltip.Builder builder = new Tooltip.Builder(this, vista, R.style.TooltipOferta)
                        .setCancelable(true)
                        .setDismissOnClick(true)
                        .setText(sTextoTooltip);
                mTooltip = builder.show();
                mTooltip.setTipo(iTipoTooltip);
                mTooltip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(Tooltip tooltip) {
                        // Type 1 opens the article card on its "Ofertas" tab, passing the position
                        // of whichever adapter is active: the pager in view 3, the list otherwise.
                        if (tooltip.getTipo() == 1) {
                            // Varias ofertas o una oferta con franjas horarias:
                            // saltar a la pestaña de ofertas
                            if (iTipoVista == 3)
                                abrirFichaArticulo(sArticulo_, articulosFullScreenAdapter.getPosition(), "Ofertas");
                            else
                                abrirFichaArticulo(sArticulo_, articulosAdapter.getPosition(), "Ofertas");
                        } else {
                            mTooltip = null;
                        }
                    }
                });
                // Clearing the field on dismiss keeps later code from dismissing a tooltip that is
                // already gone.
                mTooltip.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (mTooltip != null) {
                            mTooltip = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::mostrarToolTip", e);
        }
    }

    /**
     * Runs again after every invalidateOptionsMenu, so the items are re-shown or hidden from the
     * current catalogue flag, sort state, search mode and camera permission each time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.articulos_menu, menu);
            // Entering catalogue mode is offered only when browsing outside catalogue mode.
            if (bModoCatalogo || activityReturn) {
                MenuItem item_modo_catalogo = menu.findItem(R.id.articulos_menu_modo_catalogo);
                item_modo_catalogo.setVisible(false);
            }
            if (bTecladoNumerico) {
                MenuItem item_alternar_teclado = menu.findItem(R.id.articulos_menu_alternar_teclado);
                item_alternar_teclado.setVisible(true);
            }
            MenuItem item_orden = menu.findItem(R.id.articulos_orden_titulo);
            MenuItem item_orden_codigo = menu.findItem(R.id.articulos_orden_codigo);
            MenuItem item_orden_nombre = menu.findItem(R.id.articulos_orden_nombre);
            item_orden.setEnabled(false);
            // The disabled header gets its title back as a SpannableString of itself, keeping it
            // as a non-selectable label above the two sort entries.
            SpannableString sOrden = new SpannableString(item_orden.getTitle());
            item_orden.setTitle(sOrden);
            // Only the active sort field gets the direction arrow, and any other iOrdenCampo value
            // leaves both entries without one.
            switch (iOrdenCampo) {
                case 1:
                    updateMenuItemTitle(item_orden_codigo, orderASC, R.drawable.baseline_sort_black_asc_24, R.drawable.baseline_sort_black_desc_24);
                    break;
                case 2:
                    updateMenuItemTitle(item_orden_nombre, orderASC, R.drawable.baseline_sort_black_asc_24, R.drawable.baseline_sort_black_desc_24);
                    break;
                default:
                    break;
            }
            MenuItem item_codigobarras = menu.findItem(R.id.articulos_menu_buscar_codigobarras);
            MenuItem item_cambio_camara = menu.findItem(R.id.articulos_menu_cambio_camara);
            MenuItem item_texto = menu.findItem(R.id.articulos_menu_buscar_texto);
            MenuItem item_teclado = menu.findItem(R.id.articulos_menu_alternar_teclado);
            int numCameras = 0;
            // If the camera query throws, numCameras stays 0 and the switch-camera item remains
            // hidden.
            try {
                // Obtiene el número de cámaras disponibles
                numCameras = Camera.getNumberOfCameras();
            } catch (Exception ex) {

            }
            // Text mode offers switching to barcode. Barcode mode offers switching back, shows the
            // camera switch only with more than one camera and hides the soft keyboard.
            switch (modo_busqueda) {
                case 1:
                    item_codigobarras.setVisible(true);
                    item_texto.setVisible(false);
                    item_cambio_camara.setVisible(false);
                    if (bTecladoNumerico) {
                        item_teclado.setVisible(true);
                    }
                    break;
                case 2:
                    item_codigobarras.setVisible(false);
                    item_texto.setVisible(true);
                    if (numCameras > 1) {
                        item_cambio_camara.setVisible(true);
                    } else {
                        item_cambio_camara.setVisible(false);
                    }
                    item_teclado.setVisible(false);
                    ERPMobile.hideKeyboard(this);
                    break;
                default:
                    item_codigobarras.setVisible(false);
                    item_texto.setVisible(false);
                    item_cambio_camara.setVisible(false);
                    item_teclado.setVisible(false);
                    break;
            }

            // Permiso CAMERA
            if (!Permisos.checkPermission(this, android.Manifest.permission.CAMERA)) {
                item_codigobarras.setVisible(false);
                item_cambio_camara.setVisible(false);
                Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_camara), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en articulos::onCreateOptionsMenu", e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.articulos_menu_modo_catalogo) {
                activarModoCatalogo();
                return true;
            } else if (itemId == R.id.articulos_menu_alternar_teclado) {
                // Flips the search field between numeric and text input, starting from whichever
                // is current.
                if (et_articulo.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                    et_articulo.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    et_articulo.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                return true;
            } else if (itemId == R.id.articulos_menu_buscar_codigobarras) {
                // Changes the search mode, then rebuilds the menu so the matching search items
                // swap.
                mostrarBusquedaPorCB();
                invalidateOptionsMenu();
                return true;
            } else if (itemId == R.id.articulos_menu_cambio_camara) {
                cambioCamara();
                return true;
            } else if (itemId == R.id.articulos_menu_buscar_texto) {
                mostrarBusquedaPorTexto();
                invalidateOptionsMenu();
                return true;
            } else if (itemId == R.id.articulos_orden_codigo) {
                // Tapping the field already in use flips the direction, and tapping the other
                // field switches to it without changing the direction. Example: sorted by name
                // descending, tapping "code" gives code descending, and tapping it again gives
                // code ascending.
                if (iOrdenCampo == 1) {
                    /** Al estar seleccionado el orden por código el click en menú invierte el sentido del orden.*/
                    orderASC = (!orderASC ? true : false);
                } else {
                    /**Si hasta el momento no estaba seleccionado el orden por código, se activa.*/
                    iOrdenCampo = 1;
                }
                OrdenarListaArticulos();
                return true;
            } else if (itemId == R.id.articulos_orden_nombre) {
                if (iOrdenCampo == 2) {
                    /** Al estar seleccionado el orden por nombre el click en menú invierte el sentido del orden.*/
                    orderASC = (!orderASC ? true : false);
                } else {
                    /**Si hasta el momento no estaba seleccionado el orden por nombre, se activa.*/
                    iOrdenCampo = 2;
                }
                OrdenarListaArticulos();
                return true;
            } else if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documentos::onOptionsItemSelected", e);
            // An exception is logged and the item is still reported as handled.
            return true;
        }
    }

    /**
     * The title is rebuilt from a freshly inflated item on every menu build, so the two leading
     * spaces do not accumulate. The first space is replaced by the ascending or descending icon,
     * and without a drawable only the padded title remains.
     */
    private void updateMenuItemTitle(MenuItem item, boolean orderASC, int ascDrawableResId, int descDrawableResId) {
        SpannableString spannableString = new SpannableString("  " + item.getTitle()); // Add space for the icon

        Drawable drawable = ContextCompat.getDrawable(this, orderASC ? ascDrawableResId : descDrawableResId);
        if (drawable != null) {
            // An ImageSpan needs drawable bounds to take up space, so they are set to the
            // drawable's intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        item.setTitle(spannableString);
    }

    /**
     * Context-menu items exist only in return mode; in other modes long clicks show the offer
     * tooltip instead.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (activityReturn) {
                View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
                TextView titulo = headerView.findViewById(R.id.context_menu_titulo);
                titulo.setText(R.string.menu_articulos);

                menu.setHeaderView(headerView);

                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.linea_documento_articulo_menu_context, menu);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::onCreateContextMenu", e);
        }
    }

    /**
     * Acts on the article stored by the last long click. Both entries reset it to an empty string
     * afterwards, and the null check only guards the case where no long click has happened yet.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (articuloSeleccionado_ != null) {
                if (itemId == R.id.linea_documento_articulo_menu_ver) {
                    // The card is opened with position 0 because a context-menu selection carries
                    // no list position.
                    abrirFichaArticulo(articuloSeleccionado_, 0);
                    articuloSeleccionado_ = "";
                    return true;
                } else if (itemId == R.id.linea_documento_articulo_menu_oferta) {
                    mostrarToolTip(mViewArticuloSeleccionado, articuloSeleccionado_);
                    articuloSeleccionado_ = "";
                    mViewArticuloSeleccionado = null;
                    return true;
                }
            }
            return super.onContextItemSelected(item);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::onContextItemSelected", e);
            return true;
        }
    }

    /**
     * Reads preferences first, then lets the return-mode extras override the rate, keyboard and
     * filters, so the order of these blocks matters.
     */
    private void initParams() {
        Intent intent = getIntent();

        activityReturn = intent.getBooleanExtra("KEY_ACTIVITY_RETURN", false);
        bMostrarFicherosModoCatalogo = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_mostrar_ficheros_en_catalogo), false);

        // KEY_POSITION lets the caller restore a previous scroll position, and -1 means none.
        iPosArticulo = intent.getIntExtra("KEY_POSITION", -1);
        iOrdenCampo = ERPMobile.bdPrefs.getInt(getResources().getString(R.string.key_tipo_orden_articulos), 1);
        orderASC = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_asc_orden_articulos), true);

        // TARIFA A USAR - Últimos valores
        try {
            keyTarifa = getResources().getString(R.string.key_tarifa_catalogo);
            sTarifaMostrar = ERPMobile.bdPrefs.getString(keyTarifa, "1");
        } catch (Exception ex) {
            int iTarifa = ERPMobile.bdPrefs.getInt(keyTarifa, 1);
            sTarifaMostrar = String.valueOf(iTarifa);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyTarifa, sTarifaMostrar);
        }

        try {
            keyTipoVista = getResources().getString(R.string.key_tipo_vista_catalogo);
            // The view type is stored as a string, and an unreadable value leaves the default list
            // view, 1.
            iTipoVista = Integer.valueOf(ERPMobile.bdPrefs.getString(keyTipoVista, "1"));
        } catch (Exception ex) {
        }

        // MOSTRAR IMÁGENES DE LOS ARTÍCULOS
        String keyMostrarFoto = ERPMobile.context.getResources().getString(R.string.key_mostrar_imagenes_articulos);
        bMostrarFotos = ERPMobile.bdPrefs.getBoolean(keyMostrarFoto, true);
        String keyMostrarIcono = ERPMobile.context.getResources().getString(R.string.key_mostrar_icono_articulos);
        bMostrarIcono = ERPMobile.bdPrefs.getBoolean(keyMostrarIcono, true);

        String keyMostrarTarifasEsp = getResources().getString(R.string.key_mostrar_tarifas_especiales);
        bMostrarTarifasEsp = ERPMobile.bdPrefs.getBoolean(keyMostrarTarifasEsp, true);

        // TECLADO NUMERICO
        bTecladoNumerico = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_teclado_articulos_numerico), false);

        // Cargar última familia y subfamilia seleccionadas en el catálogo
        sFamilia = ERPMobile.bdPrefs.getString("KEY_ULTIMA_FAMILIA", "");
        // Restores the last family and subfamily, which guardarUltimos saves from the spinner
        // selections.
        sSubfamilia = ERPMobile.bdPrefs.getString("KEY_ULTIMA_SUBFAMILIA", "");

        // MODO CATÁLOGO
        bModoCatalogo = intent.getBooleanExtra("KEY_MODO_CATALOGO", false);
        // In return mode the caller chooses the customer, warehouse, rate and filters. Sold-only
        // clears the family and subfamily so the sold list is not narrowed further.
        if (activityReturn) {
            iCliente_ = intent.getIntExtra("KEY_CLIENTE", -1);
            sAlmacen_ = intent.getStringExtra("KEY_ALMACEN");
            sTarifaMostrar = intent.getStringExtra("KEY_TARIFA_MOSTRAR");
            bTecladoNumerico = intent.getBooleanExtra("KEY_TECLADO_NUMERICO", false);
            bSoloVendidos = intent.getBooleanExtra("KEY_SOLO_VENDIDOS", false);
            if (bSoloVendidos) {
                sFamilia = "";
                sSubfamilia = "";
            }
            bSoloConStock = intent.getBooleanExtra("KEY_SOLO_STOCK", false);
            bAlmacenStockable = intent.getBooleanExtra("KEY_ALMACEN_STOCKABLE", false);
        }
    }

    private void initInterface() {
        // REFERENCIAS DE COMPONENTES
        rvArticulos = findViewById(R.id.articulos_lv_articulos);
        viewpager_articulos = findViewById(R.id.articulos_vp_articulos);
        evp_galeria_fullscreen = findViewById(R.id.articulos_evp_fullscreen_images);
        tv_articulo = findViewById(R.id.articulos_tv_itemarticulo_nombre);
        tv_tipo_articulos = findViewById(R.id.articulos_tv_tipo_articulos);
        spinner_familia = findViewById(R.id.articulos_spinner_familia);
        spinner_subfamilia = findViewById(R.id.articulos_spinner_subfamilia);
        ivTarifa = findViewById(R.id.articulos_iv_tarifa);
        ivTipoVista = findViewById(R.id.articulos_iv_tipo_vista);
        ivSoloOfertas = findViewById(R.id.articulos_iv_solo_ofertas);
        et_articulo = findViewById(R.id.articulos_et_articulo_nombre);
        // Numeric input is applied before the field is first shown; the menu item can toggle it
        // later.
        if (bTecladoNumerico) {
            et_articulo.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        loadingAdapter = new LoadingAdapter();
        loadingPagerAdapter = new LoadingPagerAdapter();
        familiasAdapter = new FamiliasAdapter(this, R.layout.spinner_item_small, familiasParaSpinner);
        familiasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_familia.setAdapter(familiasAdapter);
        subfamiliasAdapter = new SubfamiliasAdapter(this, R.layout.spinner_item_small, subfamiliasParaSpinner);
        subfamiliasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_subfamilia.setAdapter(subfamiliasAdapter);

        // Without images only the list view is used; the view-type button is hidden, and the rate
        // icon moves to the right edge to fill its place.
        if (!bMostrarFotos) {
            iTipoVista = 1;
            ivTipoVista.setVisibility(View.GONE); // Sin imágenes se oculta la opción de cambio de vista
            // ALINEACIÓN DERECHA
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivTarifa.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivTarifa.setLayoutParams(params);
        } else {
            ivTipoVista.setOnClickListener(this);
        }
        ivSoloOfertas.setOnClickListener(this);
        ivTarifa.setOnClickListener(this);

        // After the first callback, a family change clears the search, empties the adapters,
        // clears the subfamily and reloads the subfamilies. That reload, in turn, loads the
        // articles.
        spinner_familia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (bInitFamilias) {
                    bInitFamilias = false;
                } else {
                    resetFilters();
                    resetAdapters();
                    // pos indexes familiasParaSpinner directly because familiasAdapter wraps that
                    // same list.
                    TFamilia Familia = familiasParaSpinner.get(pos);
                    sFamilia = Familia.getFamilia_();
                    sSubfamilia = "";
                    cargarSubfamilias();
                    invalidateOptionsMenu();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinner_subfamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (bInitSubfamilias) {
                    bInitSubfamilias = false;
                } else {
                    resetFilters();
                    resetAdapters();
                    // Position 0 clears the subfamily filter, and any other position takes that
                    // entry's code.
                    if (pos > 0) {
                        TSubfamilia Subfamilia = subfamiliasParaSpinner.get(pos);
                        sSubfamilia = Subfamilia.getSubfamilia_();
                    } else {
                        sSubfamilia = "";
                    }
                    // resetFilters has just emptied the search field, so the text filter below
                    // only applies if the field gets text again before this line.
                    cargarArticulos();
                    String sArticulo = et_articulo.getText().toString();
                    if (!sArticulo.isEmpty()) {
                        articulosAdapter.getFilter().filter(sArticulo);
                    }
                    invalidateOptionsMenu();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // CAMPOS DE BUSQUEDA POR CODIGO DE BARRAS O POR TEXTO
        if (activityReturn) {
            // Al añadir un artículo a un documento no se muestra el botón de sólo ofertas
            ivSoloOfertas.setVisibility(View.GONE);
        }
        layout_busqueda_cb = findViewById(R.id.articulos_layout_busqueda_cb);
        layout_busqueda_texto = findViewById(R.id.articulos_layout_busqueda_texto);
        // The "lector_cb" preference starts in barcode mode with the camera capture shown;
        // otherwise text search is used.
        if (ERPMobile.bdPrefs.getBoolean("lector_cb", false)) {
            modo_busqueda = 2;
            mostrarBusquedaPorCB();
        } else {
            modo_busqueda = 1;
            mostrarBusquedaPorTexto();
        }

        // The first load waits for the first layout pass. The listener removes itself on that
        // first call, so mostrarDatos runs once.
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Garantizar que se llama una sola vez
                        rootView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Ahora el layout ya está dibujado
                        mostrarDatos();

                        // Return true para que el dibujado continue
                        return true;
                    }
                });
    }

    /**
     * Waits off the main thread for both spinner loaders to count down the latch, then selects the
     * saved family and subfamily and loads page 1 on the main thread. An interrupted wait is
     * logged and nothing is loaded.
     */
    private void mostrarDatos() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            spinner_familia.setSelection(familiasAdapter.getPosition(sFamilia));
                            spinner_subfamilia.setSelection(subfamiliasAdapter.getPosition(sSubfamilia));
                            cargarArticulos();
                        }
                    });
                } catch (InterruptedException e) {
                    Log.e("ERPMobile", "Artículos::latch.await()", e);
                }
            }
        });
    }

    /**
     * Hides any loader left by abrirFichaArticulo. When an integrated reader is in use, it
     * registers the scanner receiver for two broadcast actions, and onPause unregisters it.
     */
    @Override
    protected void onResume() {
        try {
            ERPMobile.ocultarLoader(this);
            super.onResume();
            // bOcultarTeclado chooses whether focus goes to the read-only name view or to the
            // search field.
            if (bOcultarTeclado) {
                tv_articulo.requestFocus();
            } else {
                et_articulo.requestFocus();
            }
            if (ERPMobile.bIsLectorIntegrado) {
                IntentFilter filterScanner = new IntentFilter();
                filterScanner.addCategory(Intent.CATEGORY_DEFAULT);
                filterScanner.addAction("erpmobile.action.SCANNER");
                filterScanner.addAction("shmaker.android.intent.action.SCANER_DECODE_DATA");
                registerReceiver(mScannerDataReceiver, filterScanner);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::onResume", e);
        }
    }

    /**
     * En esta función se desactiva el receiver registrado en el onResume del Activity.
     */
    @Override
    protected void onPause() {
        try {
            if (ERPMobile.bIsLectorIntegrado)
                unregisterReceiver(mScannerDataReceiver);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos:onPause", e);
        }
        super.onPause();
    }

    /**
     * In browse mode, back goes through volverAPrincipal, with its gallery and password steps; in
     * return mode, it ends with a cancelled result.
     */
    @Override
    public void onBackPressed() {
        if (!activityReturn) {
            volverAPrincipal();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change requests portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Back handling happens in three steps. An open gallery is closed first. In catalogue mode a
     * password dialog with request 19 is shown, and its answer arrives in onFinishFragmentDialog.
     * Otherwise the main screen is started and this activity finishes.
     */
    private void volverAPrincipal() {
        try {
            if (bMostrandoGaleria) {
                bMostrandoGaleria = false;
                evp_galeria_fullscreen.setVisibility(View.GONE);
                imagesfsAdapter.clear();
                evp_galeria_fullscreen.getAdapter().notifyDataSetChanged();
                invalidateOptionsMenu();
            } else {
                if (bModoCatalogo) {
                    int Request = 19;
                    PedirPassDialog pedirPassFragment = PedirPassDialog.newInstance(Request);
                    String sTexto = getResources().getString(R.string.contrasena_usuario_user, ERPMobile.vendedor.getNombre());
                    // The prompt names ERPMobile.vendedor, and bPassAdmin is set to false for this
                    // dialog.
                    pedirPassFragment.bPassAdmin = false;
                    pedirPassFragment.setTexto(sTexto);
                    pedirPassFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else {
                    Intent mostrarPrincipal = new Intent(this, Principal.class);
                    startActivity(mostrarPrincipal);
                    finish();
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::volverAPrincipal", e);
        }
    }

    /**
     * Hides both containers, then sets up the one for iTipoVista. A new adapter is built on the
     * cleared listaArticulos and kept behind a loading adapter until cargarArticulos posts the
     * first page. A new endless-scroll listener is added on every call.
     */
    private void actualizarVista() {
        try {
            rvArticulos.setVisibility(View.GONE);
            viewpager_articulos.setVisibility(View.GONE);

            switch (iTipoVista) {
                case 1:
                    // The old adapter's text filter is cleared before a new adapter replaces it.
                    if (articulosAdapter != null) {
                        articulosAdapter.getFilter().filter("");
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ivTipoVista.setImageDrawable(getResources().getDrawable(R.drawable.ic_actionbar_module, null));
                    } else {
                        ivTipoVista.setImageDrawable(getResources().getDrawable(R.drawable.ic_actionbar_module));
                    }

                    // In landscape the list uses two columns, and rows of view type 100 or 103
                    // span both columns; in portrait there is one column.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        lLayout = new GridLayoutManager(this, 2);
                        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int viewType = articulosAdapter.getItemViewType(position);
                                switch (viewType) {
                                    case 100:
                                    case 103: {
                                        return 2;
                                    } default:{
                                        return 1;
                                    }

                                }
                            }
                        });
                    } else {
                        lLayout = new GridLayoutManager(this, 1);
                    }
                    lLayout.setInitialPrefetchItemCount(5);
                    rvArticulos.setLayoutManager(lLayout);
                    rvArticulos.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (articulosAdapter != null) {
                        articulosAdapter.getFilter().filter("");
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ivTipoVista.setImageDrawable(getResources().getDrawable(R.drawable.ic_actionbar_carousel, null));
                    } else {
                        ivTipoVista.setImageDrawable(getResources().getDrawable(R.drawable.ic_actionbar_carousel));
                    }

                    // Module view uses 5 columns in landscape and 3 in portrait, with view types
                    // 100 and 103 spanning the full row. Example: in portrait a type-100 row takes
                    // 3 spans.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        lLayout = new GridLayoutManager(this, 5);
                        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int viewType = articulosAdapter.getItemViewType(position);
                                switch (viewType) {
                                    case 100:
                                    case 103:
                                        return 5;
                                    default:
                                        return 1;
                                }
                            }
                        });
                    } else {
                        lLayout = new GridLayoutManager(this, 3);
                        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int viewType = articulosAdapter.getItemViewType(position);
                                switch (viewType) {
                                    case 100:
                                    case 103:
                                        return 3;
                                    default:
                                        return 1;
                                }
                            }
                        });
                    }
                    lLayout.setInitialPrefetchItemCount(5);
                    rvArticulos.setLayoutManager(lLayout);
                    rvArticulos.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ivTipoVista.setImageDrawable(getResources().getDrawable(R.drawable.ic_actionbar_list, null));
                    } else {
                        ivTipoVista.setImageDrawable(getResources().getDrawable(R.drawable.ic_actionbar_list));
                    }
                    viewpager_articulos.setVisibility(View.VISIBLE);
                    break;
                // An unknown view type only shows the recycler, without setting a layout manager.
                default:
                    rvArticulos.setVisibility(View.VISIBLE);
                    break;
            }

            if (iTipoVista == 1 || iTipoVista == 2) {
                rvArticulos.setAdapter(loadingAdapter);
                listaArticulos.clear();
                articulosAdapter = new ArticulosAdapter(this, listaArticulos, iTipoVista);
                articulosAdapter.setItemClickListener(this);
                articulosAdapter.setItemLongClickListener(this);
                articulosAdapter.setFinFiltroInterface(this);
                // A loading footer row stays visible until cargarArticulos removes it, and it is
                // added back while more pages remain.
                articulosAdapter.addLoadingFooter();
                rvArticulos.setHasFixedSize(true);    // Mejora el rendimiento
                // Asks for the next page when the listener decides the end is near, and it does
                // not ask while isLoading or isLastPage is true. The page size is
                // ERPMobile.iPageSizeItems, and the position it reports is kept for later
                // restores.
                EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(lLayout) {

                    @Override
                    public void loadMoreItems() {
                        currentPage++;
                        cargarArticulos();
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
                    public void setActualPos(int iActualPos) {
                        iPosArticulo = iActualPos;
                    }
                };
                rvArticulos.addOnScrollListener(scrollListener);
            } else {    // Fullscreen
                viewpager_articulos.setAdapter(loadingPagerAdapter);
                listaArticulos.clear();
                articulosFullScreenAdapter = new ArticulosFullScreenAdapter(this, listaArticulos);
                articulosFullScreenAdapter.setFinFiltroInterface(this);
                // The pager listener sets isLoading itself before loading. Its total is the
                // full-screen adapter's count, which is the number of articles loaded so far.
                EndlessPagerScrollListener endlessPagerScrollListener = new EndlessPagerScrollListener() {

                    @Override
                    public void loadMoreItems() {
                        isLoading = true;
                        currentPage++;
                        cargarArticulos();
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
                    public int getTotalPageCount() {
                        return articulosFullScreenAdapter.getCount();
                    }

                    @Override
                    public void setActualPos(int iActualPos) {
                        iPosArticulo = iActualPos;
                    }

                };
                viewpager_articulos.addOnPageChangeListener(endlessPagerScrollListener);
            }

            // Modo catálogo
            if (bModoCatalogo) {
                ivTarifa.setVisibility(View.GONE);
                if (!sFamilia.isEmpty()) {
                    spinner_familia.setEnabled(false);
                }
                if (!sSubfamilia.isEmpty()) {
                    spinner_familia.setEnabled(false);
                    spinner_subfamilia.setEnabled(false);
                }
            } else {
                ivTarifa.setVisibility(View.VISIBLE);
                spinner_familia.setEnabled(true);
                spinner_subfamilia.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::actualizarVista", e);
        }
    }

    /**
     * Restores the saved position and hands the loaded rows to the active adapter, re-enabling
     * clicks in the list views. The loader is hidden in every case, including after an exception.
     */
    private void updateVistaArticulos() {
        try {
            switch (iTipoVista) {
                case 1:
                    if (iPosArticulo != -1) {
                        rvArticulos.scrollToPosition(iPosArticulo);
                    }
                    articulosAdapter.bClickEnabled = true;
                    articulosAdapter.setData();
                    break;
                case 2:
                    if (iPosArticulo != -1) {
                        rvArticulos.scrollToPosition(iPosArticulo);
                    }
                    articulosAdapter.bClickEnabled = true;
                    articulosAdapter.setData();
                    break;
                case 3:
                    if (iPosArticulo != -1)
                        viewpager_articulos.setCurrentItem(iPosArticulo);
                    articulosFullScreenAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::mostrarArticulos", e);
        } finally {
            ERPMobile.ocultarLoader(this);
        }
    }

    /**
     * Loads the families together with a "Todas" entry on awaitExecutor, refreshes the spinner on
     * the main thread and selects sFamilia. The countDown in finally runs even when loading fails,
     * so mostrarDatos is not left waiting.
     */
    private void cargarFamilias() {
        awaitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ERPMobile.openDBRead();
                    DSFamilia dsFamilia = new DSFamilia();
                    // Obtener familias para el spinner
                    ArrayList<TFamilia> listaFamilias = dsFamilia.getFamiliasParaSpinner("Todas");
                    // The adapter's list is emptied and refilled in place because familiasAdapter
                    // holds this same instance.
                    familiasParaSpinner.clear();
                    familiasParaSpinner.addAll(listaFamilias);
                    // Ejecutar en el UI thread para actualizar el spinner
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            familiasAdapter.notifyDataSetChanged();
                            spinner_familia.setSelection(familiasAdapter.getPosition(sFamilia));
                        }
                    });
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error en Articulos::cargarFamilias", e);
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Loads the subfamilies of the current sFamilia, with a "Todas" entry, and counts down the
     * latch in finally. It runs at start-up and again after every family change.
     */
    private void cargarSubfamilias() {
        awaitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ERPMobile.openDBRead();
                    DSSubfamilia dsSubfamilia = new DSSubfamilia();
                    ArrayList<TSubfamilia> listaSubfamilias = dsSubfamilia.getSubfamiliasParaSpinner(sFamilia, "Todas");
                    subfamiliasParaSpinner.clear();
                    subfamiliasParaSpinner.addAll(listaSubfamilias);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subfamiliasAdapter.notifyDataSetChanged();
                            // During start-up, mostrarDatos loads the articles, so nothing is
                            // loaded here. Afterwards, if the subfamily spinner is already on
                            // sSubfamilia, the articles are reloaded directly; otherwise moving it
                            // there reloads them through its listener.
                            if (!bInitSubfamilias) {
                                int currentSelection = spinner_subfamilia.getSelectedItemPosition();
                                int newSelection = subfamiliasAdapter.getPosition(sSubfamilia);
                                if (newSelection == currentSelection) {
                                    cargarArticulos();
                                } else {
                                    spinner_subfamilia.setSelection(newSelection);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error en Articulos::cargarSubfamililias", e);
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Entry point from the rate button; any failure building the dialog is logged.
     */
    private void cambiarTarifa() {
        try {
            dialogSeleccionarTarifa();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::cambiarTarifa", e);
        }
    }

    /**
     * Lists the rates from DSTarifaArticulo as radio buttons tagged with their codes and
     * preselects the one equal to sTarifaMostrar, or "none" for "0". The customer-rate, last-price
     * and price sections are hidden. On accept, the choice is saved and the list reloads from page
     * 1.
     */
    private void dialogSeleccionarTarifa() {
        try {
            AlertDialog.Builder confirmar = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            // Not cancelable, so the dialog closes only through its two buttons.
            confirmar.setCancelable(false);
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.popup_seleccionar_tarifa, null);
            ERPMobile.openDBRead();
            DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
            ArrayList<TTarifaArticulo> listaTarifas = dsTarifaArticulo.loadTarifas();
            ERPMobile.closeDB();
            TextView tv_cabecera = ((TextView) view.findViewById(R.id.popup_tarifa_tv_cabecera));
            tv_cabecera.setText(R.string.seleccionar_tarifa_mostrar);
            ((TextView) view.findViewById(R.id.popup_tarifa_tv_articulo_titulo)).setVisibility(View.GONE);
            TextView tv_texto = ((TextView) view.findViewById(R.id.popup_tarifa_tv_articulo_texto));
            tv_texto.setVisibility(View.GONE);
            RadioButton rb_ninguna = ((RadioButton) view.findViewById(R.id.popup_tarifa_rb_none));
            if (sTarifaMostrar.equals("0")){
                rb_ninguna.setChecked(true);
            }
            RadioButton rb_tarifa_cliente = ((RadioButton) view.findViewById(R.id.popup_tarifa_rb_tarifa_cliente));
            rb_tarifa_cliente.setVisibility(View.GONE);
            RadioButton rb_ultimo_precio = ((RadioButton) view.findViewById(R.id.popup_tarifa_rb_ultimo_precio));
            rb_ultimo_precio.setVisibility(View.GONE);
            LinearLayout llPrecios = (LinearLayout) view.findViewById(R.id.popup_tarifas_ll_precios);
            llPrecios.setVisibility(View.GONE);
            final RadioGroup rgTarifas = ((RadioGroup) view.findViewById(R.id.popup_tarifa_rg_tarifas));
            for (final TTarifaArticulo tTarifaArticulo : listaTarifas) {
                RadioButton rbTar = new RadioButton(new ContextThemeWrapper(this, R.style.ERP_Popup_RadioButton), null, 0);
                // The rate code is kept in the button's tag under tag_radiogroup_tarifa, and the
                // accept handler reads it back from there.
                rbTar.setTag(R.string.tag_radiogroup_tarifa, tTarifaArticulo.getsTarifaArticulo_());
                rbTar.setText(tTarifaArticulo.getsDescripcionTarifa());
                rbTar.setButtonDrawable(R.drawable.selector_btn_radio);
                rbTar.setClickable(true);
                rgTarifas.addView(rbTar);
                if (tTarifaArticulo.getsTarifaArticulo_().equals(sTarifaMostrar)) {
                    rbTar.setChecked(true);
                }
            }
            confirmar.setPositiveButton(getResources().getString(R.string.aceptar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (rb_ninguna.isChecked()) {
                                sTarifaMostrar = "0";
                            } else {
                                RadioButton rbTarifaSelected = (RadioButton) rgTarifas.findViewById(rgTarifas.getCheckedRadioButtonId());
                                // When no rate is checked, the lookup yields null and
                                // sTarifaMostrar keeps its previous value, which is still saved
                                // and reloaded.
                                if (rbTarifaSelected != null)
                                    sTarifaMostrar = rbTarifaSelected.getTag(R.string.tag_radiogroup_tarifa).toString();
                            }
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyTarifa, sTarifaMostrar);
                            resetFilters();
                            resetAdapters();
                            cargarArticulos();
                        }
                    });
            confirmar.setNegativeButton(getResources().getString(R.string.cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            confirmar.setView(view);
            confirmar.show();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en articulos::dialogSeleccionarTarifa", e);
        }
    }

    /**
     * Saves the sort, then the family and subfamily currently shown by the spinners. It runs on
     * the loader thread at the start of each cargarArticulos. An exception stops the remaining
     * writes and is only logged.
     */
    private void guardarUltimos() {
        try {
            ERPMobile.setIntPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_tipo_orden_articulos), iOrdenCampo);
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_asc_orden_articulos), orderASC);
            TFamilia Familia = familiasAdapter.getItem(spinner_familia.getSelectedItemPosition());
            ERPMobile.setStringPref(ERPMobile.bdPrefs, "KEY_ULTIMA_FAMILIA", Familia.getFamilia_());
            TSubfamilia Subfamilia = subfamiliasAdapter.getItem(spinner_subfamilia.getSelectedItemPosition());
            ERPMobile.setStringPref(ERPMobile.bdPrefs, "KEY_ULTIMA_SUBFAMILIA", Subfamilia.getSubfamilia_());
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en articulos::guardarUltimos", e);
        }
    }

    /**
     * Click from the full-screen adapter. Outside catalogue mode it opens the card or returns the
     * article, then finishes. In catalogue mode it shows the article's gallery.
     */
    @Override
    public void onClick(Intent data) {
        try {
            String sArticulo_ = data.getStringExtra("KEY_ARTICULO");
            if (!bModoCatalogo) {
                if (!activityReturn) {
                    abrirFichaArticulo(sArticulo_, articulosFullScreenAdapter.getPosition());
                } else {
                    devolverArticuloSeleccionado(sArticulo_);
                }
                finish();
            } else {
                articuloSeleccionado_ = sArticulo_;
                mostrarGaleriaMultimedia();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en articulos::onClick", e);
        }
    }

    /**
     * In return mode a long click opens the context menu on the pager; otherwise it shows the
     * offer tooltip for the article.
     */
    @Override
    public void onLongClick(Intent data, View mView) {
        try {
            articuloSeleccionado_ = data.getStringExtra("KEY_ARTICULO");
            mViewArticuloSeleccionado = mView;
            if (activityReturn) {
                viewpager_articulos.showContextMenu();
            } else {
                mostrarToolTip(mView, articuloSeleccionado_);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en articulos::onClick", e);
        }
    }

    /**
     * Opens the card on its "Datos" tab.
     */
    public void abrirFichaArticulo(String sArticulo, int iPos) {
        abrirFichaArticulo(sArticulo, iPos, "Datos");
    }

    /**
     * Shows a loader, which onResume hides, and starts the article card with the position, code,
     * return flag and starting tab. Outside return mode this activity finishes, so back from the
     * card does not come here.
     */
    public void abrirFichaArticulo(String sArticulo, int iPos, String defaultTab) {
        try {
            ERPMobile.mostrarLoader(this, R.string.cargando_articulo);
            Intent mostrarArticulo = new Intent(this, Articulo.class);
            mostrarArticulo.putExtra("KEY_POSITION", iPos);
            mostrarArticulo.putExtra("KEY_ARTICULO", sArticulo);
            mostrarArticulo.putExtra("KEY_ACTIVITY_RETURN", activityReturn);
            mostrarArticulo.putExtra("KEY_TAB_DEFECTO", defaultTab);
            startActivity(mostrarArticulo);
            if (!activityReturn) {
                finish();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en articulos::abrirFichaArticulo", e);
        }
    }

    /**
     * Sets RESULT_OK with the article code under KEY_ARTICULO; the caller of this method finishes
     * the activity.
     */
    private void devolverArticuloSeleccionado(String sArticulo_) {
        try {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("KEY_ARTICULO", sArticulo_);
            setResult(RESULT_OK, returnIntent);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::devolverArticuloSeleccionado", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        try {
            // Request 19 is the exit password. RESULT_FIRST_USER means a wrong password, so the
            // user stays in catalogue mode. Request 42 confirms entering catalogue mode. Request 12
            // leaves only on OK.
            switch (RequestCode) {
                case 19:
                    if (ResultCode == RESULT_OK) {
                        // The catalogue flag is switched by restarting this activity with its own
                        // intent and the extra flipped, so initParams reads the new mode.
                        Intent intent = getIntent();
                        intent.putExtra("KEY_MODO_CATALOGO", false);
                        finish();
                        startActivity(intent);
                        Toast.makeText(this, getResources().getString(R.string.modo_catalogo_desactivado), Toast.LENGTH_LONG).show();
                        volverAPrincipal();
                    } else if (ResultCode == RESULT_FIRST_USER) {
                        Toast.makeText(this, getResources().getString(R.string.pass_error_no_salir_modo_catalogo), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 42:
                    if (ResultCode == RESULT_OK) {
                        Intent intent = getIntent();
                        intent.putExtra("KEY_MODO_CATALOGO", true);
                        finish();
                        startActivity(intent);
                    }
                    break;

                case 12:
                    if (ResultCode != RESULT_OK) {
                        return;
                    }
                    volverAPrincipal();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::onFinishFragmentDialog", e);
        }
    }

    /**
     * Asks for confirmation with a warning dialog that has a cancel button; request 42 enters
     * catalogue mode in onFinishFragmentDialog.
     */
    private void activarModoCatalogo() {
        try {
            int Request = 42;
            String sTitulo = getResources().getString(R.string.modo_catalogo);
            String sTexto = getResources().getString(R.string.modo_catalogo_tip);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::onFinishFragmentDialog", e);
        }
    }

    /**
     * Looks up the article by barcode with the search watcher detached. A match opens the card or
     * returns the code, then finishes. With no match, an error dialog is shown, and in camera mode
     * the capture fragment is replaced with a new one so another code can be scanned.
     */
    public void codigoBarrasEncontrado(String codigoBarras_) {
        try {
            et_articulo.removeTextChangedListener(textWatcherSearch);

            ERPMobile.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            TArticulo Articulo = dsArticulo.buscarArticuloPorCB(codigoBarras_);

            if (Articulo != null) {
                articuloSeleccionado_ = Articulo.getArticulo_();
                if (!activityReturn) {
                    abrirFichaArticulo(articuloSeleccionado_, 0);
                } else {
                    devolverArticuloSeleccionado(articuloSeleccionado_);
                }
                finish();
            } else {
                int Request = 13;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = "No existe ningún artículo con ese código de barras (" + codigoBarras_ + ")";
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                if (modo_busqueda == 2) {
                    deshabilitarBusquedaPorCB();
                    habilitarBusquedaPorCB();
                }
            }
            // The watcher is re-attached only on the normal path, after the lookup and either
            // outcome.
            et_articulo.addTextChangedListener(textWatcherSearch);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulos::codigoBarrasEncontrado", e);
        }
    }

    /**
     * Collects digit keys from real input devices on key-up and submits them on Enter. Example:
     * key-ups for 7, 5 and Enter look up "75". Every event still reaches super, so the focused
     * field also receives the keys.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getDeviceId() != -1) { // Se exige un ID del dispositivo. ID por defecto = -1
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && codigoBarras_ != "") {
                        // Búsqueda por código de barras
                        codigoBarrasEncontrado(codigoBarras_);
                        codigoBarras_ = "";
                    } else if (event.getNumber() != 0) {
                        codigoBarras_ += event.getNumber();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::dispatchKeyEvent", e);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the gallery from the article's main image, then one image per subfolder of its image
     * folder. When the preference allows it, multimedia files from its file folder are added,
     * sorted by name. The gallery opens only if at least one path was found.
     */
    private void mostrarGaleriaMultimedia() {
        try {
            String sImagen = "";
            if (!articuloSeleccionado_.equals(".") && !articuloSeleccionado_.equals("..")) {
                sImagen = ERPMobile.buscarImagenArticulo(articuloSeleccionado_, 3);
            }
            if (!sImagen.isEmpty()) {
                alImagenes.add(sImagen);
            }

            File fArtImgFolder = new File(ERPMobile.pathImagesArts + "/" + articuloSeleccionado_);
            // listFiles returns null when the folder does not exist, so the null check covers
            // articles without a folder.
            File[] folderDesgloses = fArtImgFolder.listFiles();
            if (folderDesgloses != null) {
                for (File fFolder : folderDesgloses) {
                    if (fFolder.isDirectory()) {
                        if (!fFolder.getName().equals(".") && !fFolder.getName().equals("..")) {
                            sImagen = ERPMobile.buscarImagenArticulo(articuloSeleccionado_, fFolder.getName(), 3);
                            if (!sImagen.isEmpty()) {
                                alImagenes.add(sImagen);
                            }
                        }
                    }
                }
            }

            if (bMostrarFicherosModoCatalogo) {
                fArtFolder = new File(ERPMobile.pathFilesArts + File.separator + articuloSeleccionado_);
                File[] list = fArtFolder.listFiles();
                if (list != null) {
                    Arrays.sort(list);
                    for (int i = 0; i < list.length; i++) {
                        if (ERPMobile.esMultimedia(list[i].getName(), 1)) {
                            alImagenes.add(ERPMobile.pathFilesArts + File.separator + articuloSeleccionado_ + File.separator + list[i].getName());
                        }
                    }
                }
            }

            if (alImagenes.size() > 0) {
                imagesfsAdapter = new GaleriaAdapter(this, alImagenes);
                evp_galeria_fullscreen.setAdapter(imagesfsAdapter);
                evp_galeria_fullscreen.setVisibility(View.VISIBLE);
                bMostrandoGaleria = true;
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Articulo::mostrarGaleriaMultimedia", e);
        }
    }

    /**
     * Before the last page has arrived, a new sort reloads from page 1 because the query applies
     * the order. Once everything is loaded, the rows are sorted in memory off the main thread
     * while the loading adapter is shown, then the real adapter comes back.
     */
    private void OrdenarListaArticulos() {
        try {
            invalidateOptionsMenu();
            if (!isLastPage) {
                resetAdapters();
                cargarArticulos();
            } else {
                // The in-memory branch saves the new order here, while the reload branch saves it
                // through cargarArticulos.
                guardarUltimos();
                rvArticulos.setAdapter(loadingAdapter);
                articulosAdapter.setSorting(true);
                articulosAdapter.setData();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Collections.sort(listaArticulos, new HashMapComparator("KEY_ARTICULO", iOrdenCampo, orderASC));
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rvArticulos.setAdapter(articulosAdapter);
                                    articulosAdapter.setSorting(false);
                                    articulosAdapter.setData();
                                    invalidateOptionsMenu();
                                }
                            });
                        } catch (Exception e) {
                            articulosAdapter.setSorting(false);
                            Log.e("ERPMobile", "Documentos::OrdenarListaDocumentos", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Documentos::OrdenarListaDocumentos", e);
        }
    }

    /**
     * Handles the offers-only, rate and view-type buttons. The two buttons that reload clear the
     * search and restart paging first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ivSoloOfertas.getId()) {
            resetFilters();
            resetAdapters();
            // Toggles offers-only, appends or removes its label on tv_tipo_articulos and tints the
            // icon before reloading.
            bSoloOfertas = !bSoloOfertas;        // toggle
            if (bSoloOfertas) {
                tv_tipo_articulos.setText(tv_tipo_articulos.getText().toString() + getResources().getText(R.string.solo_ofertas));
                ivSoloOfertas.setColorFilter(ERPMobile.context.getResources().getColor(R.color.amarillo_warning));
            } else {
                tv_tipo_articulos.setText(tv_tipo_articulos.getText().toString().replace(getResources().getText(R.string.solo_ofertas), ""));
                ivSoloOfertas.setColorFilter(ERPMobile.context.getResources().getColor(R.color.blanco));
            }
            cargarArticulos();
        } else if (id == ivTarifa.getId()) {
            cambiarTarifa();
        } else if (id == ivTipoVista.getId()) {
            resetFilters();
            resetAdapters();
            // Cycles the view list to modules to full screen and back to list, keeping the current
            // first item so the new view opens there. Example: at item 12 in the list, the module
            // view scrolls to 12.
            switch (iTipoVista) {
                case 1:
                    iPosArticulo = rvArticulos.getChildAdapterPosition(rvArticulos.getChildAt(0));
                    iTipoVista = 2;
                    break;
                case 2:
                    iPosArticulo = rvArticulos.getChildAdapterPosition(rvArticulos.getChildAt(0));
                    iTipoVista = 3;
                    break;
                case 3:
                    iPosArticulo = viewpager_articulos.getCurrentItem();
                    iTipoVista = 1;
                    break;
                default:
                    iTipoVista = 1;
                    break;
            }

            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyTipoVista, String.valueOf(iTipoVista));
            actualizarVista();
            cargarArticulos();
        }
    }

    /**
     * Marks loading on the main thread, then queries one page on executorService through a
     * separate database helper that is closed in finally. The result is posted back and appended
     * to listaArticulos. A failed query leaves null, which marks the last page and adds nothing.
     */
    private void cargarArticulos() {
        isLoading = true;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                guardarUltimos();

                ArrayList<HashMap<String, String>> alListaArticulos = new ArrayList<HashMap<String, String>>();
                ERPMobileSQLiteHelper DBHelper = new ERPMobileSQLiteHelper(ERPMobile.context, ERPMobile.bd, null, 99);
                try {
                    SQLiteDatabase dbAux = DBHelper.getReadableDatabase();
                    DSArticulo dsArticulo = new DSArticulo();
                    dsArticulo.setDatabase(dbAux);
                    // Query precedence: sold-with-stock when all three flags hold, then sold-only,
                    // then stock-only with a stockable warehouse, then the general query with the
                    // family, subfamily, rate, offers and text filters.
                    if (bSoloVendidos && bSoloConStock && bAlmacenStockable) {
                        sTipoArticulo = getResources().getString(R.string.solo_ventas_stock);
                        alListaArticulos = dsArticulo.getArticulosConStockVendidosACliente(iCliente_, sAlmacen_, sFamilia, sSubfamilia, sTarifaMostrar, currentPage, iOrdenCampo, orderASC, mPaginador, sTextoFiltrar);
                        // When no sold articles have stock, the stock query runs without the sold
                        // condition, and the sold-and-stock label is kept.
                        if (alListaArticulos == null || alListaArticulos.size() == 0) {
                            // Si no hay artículos vendidos al cliente,
                            // se muestran artículos con stock ignorando
                            // la opción de mostrar sólo artículos vendidos
                            alListaArticulos = dsArticulo.getArticulosConStock(iCliente_, sAlmacen_, sFamilia, sSubfamilia, sTarifaMostrar, currentPage, iOrdenCampo, orderASC, mPaginador, sTextoFiltrar);
                        }
                    } else if (bSoloVendidos) {
                        sTipoArticulo = getResources().getString(R.string.solo_ventas);
                        alListaArticulos = dsArticulo.getArticulosVendidosACliente(iCliente_, sFamilia, sSubfamilia, sTarifaMostrar, currentPage, iOrdenCampo, orderASC, mPaginador, sTextoFiltrar);
                        // With no sold articles, the general customer query runs with false in the
                        // offers position, and the label is set to the vacio string.
                        if (alListaArticulos == null || alListaArticulos.size() == 0) {
                            // Si no hay artículos vendidos al cliente,
                            // se muestran todos los artículos ignorando
                            // la opción de mostrar sólo artículos vendidos
                            sTipoArticulo = getResources().getString(R.string.vacio);
                            alListaArticulos = dsArticulo.getArticulos(iCliente_, sFamilia, sSubfamilia, sTarifaMostrar, false, currentPage, iOrdenCampo, orderASC, mPaginador, sTextoFiltrar);
                        }
                    } else if (bSoloConStock && bAlmacenStockable) {
                        sTipoArticulo = getResources().getString(R.string.solo_stock);
                        alListaArticulos = dsArticulo.getArticulosConStock(iCliente_, sAlmacen_, sFamilia, sSubfamilia, sTarifaMostrar, currentPage, iOrdenCampo, orderASC, mPaginador, sTextoFiltrar);
                    } else {
                        sTipoArticulo = "";
                        if (bSoloOfertas) {
                            sTipoArticulo = getResources().getString(R.string.solo_ofertas);
                        }
                        alListaArticulos = dsArticulo.getArticulos(sFamilia, sSubfamilia, sTarifaMostrar, bSoloOfertas, currentPage, iOrdenCampo, orderASC, mPaginador, sTextoFiltrar);
                    }
                } catch (Exception e) {
                    alListaArticulos = null;
                } finally {
                    DBHelper.close();
                }
                ArrayList<HashMap<String, String>> finalListaArticulos = alListaArticulos;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tv_tipo_articulos.setText(sTipoArticulo);
                            if (articulosAdapter != null) {
                                articulosAdapter.getFilter().filter("");
                            }
                            // Full-screen view swaps in the real pager adapter and refreshes on
                            // every page. The list views swap the adapter, rebuild the footer, and
                            // restore position only on page 1, so later pages do not jump the
                            // scroll.
                            if (iTipoVista == 3) {
                                if (viewpager_articulos.getAdapter() == loadingPagerAdapter) {
                                    viewpager_articulos.setAdapter(articulosFullScreenAdapter);
                                }
                                if (finalListaArticulos != null) {
                                    isLastPage = mPaginador.esUltimaPagina;
                                    listaArticulos.addAll(finalListaArticulos);
                                } else {
                                    isLastPage = true;
                                }
                                updateVistaArticulos();
                            } else {
                                if (rvArticulos.getAdapter() == loadingAdapter) {
                                    rvArticulos.setAdapter(articulosAdapter);
                                }
                                articulosAdapter.removeLoadingFooter();
                                if (finalListaArticulos != null) {
                                    isLastPage = mPaginador.esUltimaPagina;
                                    listaArticulos.addAll(finalListaArticulos);
                                } else {
                                    isLastPage = true;
                                }
                                if (!isLastPage) {
                                    articulosAdapter.addLoadingFooter();
                                }
                                if (currentPage == 1) {
                                    updateVistaArticulos();
                                }
                            }
                            isLoading = false;
                            isSearching = false;
                        } catch (Exception e) {
                            Log.e("ERPMobile", "Articulos::cargarArticulos::run", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the loading placeholder, empties the active adapter and restarts paging at page 1, not
     * loading and not last. It is called before every fresh query.
     */
    private void resetAdapters() {
        if (iTipoVista == 1 || iTipoVista == 2) {
            rvArticulos.setAdapter(loadingAdapter);
            articulosAdapter.removeLoadingFooter();
            articulosAdapter.clearData();
            articulosAdapter.addLoadingFooter();
        } else if (iTipoVista == 3) {
            viewpager_articulos.setAdapter(loadingPagerAdapter);
            articulosFullScreenAdapter.clearData();
        }
        currentPage = 1;
        isLoading = false;
        isLastPage = false;
    }

    /**
     * Clears the adapter filter and the query text, and empties the search field with the watcher
     * detached so the change does not start a search.
     */
    private void resetFilters() {
        if (articulosAdapter != null) {
            articulosAdapter.getFilter().filter("");
        }
        sTextoFiltrar = "";
        et_articulo.removeTextChangedListener(textWatcherSearch);
        et_articulo.setText("");
        et_articulo.addTextChangedListener(textWatcherSearch);
    }

    /**
     * While a tooltip is open, a tap only closes it. Otherwise the tap opens or returns the
     * article and finishes, or shows its gallery in catalogue mode.
     */
    @Override
    public void onItemClick(HashMap<String, String> item) {
        if (mTooltip != null) {
            mTooltip.dismiss();
            mTooltip = null;
        } else {
            articuloSeleccionado_ = item.get("articulo_").toString();
            if (!bModoCatalogo) {
                if (!activityReturn) {
                    abrirFichaArticulo(articuloSeleccionado_, articulosAdapter.getPosition());
                } else {
                    devolverArticuloSeleccionado(articuloSeleccionado_);
                }
                finish();
            } else {
                mostrarGaleriaMultimedia();
            }
        }
    }

    /**
     * Stores the article and its view for the context menu. Return mode opens the context menu on
     * the list; other modes show the offer tooltip.
     */
    @Override
    public void onLongItemClick(HashMap<String, String> item, View mView) {
        articuloSeleccionado_ = item.get("articulo_").toString();
        mViewArticuloSeleccionado = mView;
        if (activityReturn) {
            rvArticulos.showContextMenu();
        } else {
            mostrarToolTip(mView, articuloSeleccionado_);
        }
    }

    /**
     * Runs when the adapter finishes filtering. Setting the parked text with the watcher attached
     * starts a new debounced search, and the cursor goes to the end of the text.
     */
    @Override
    public void onFinFiltro() {
        isSearching = false;
        if (!sBusquedaPendiente.isEmpty()) {
            et_articulo.setText(sBusquedaPendiente);
            et_articulo.setSelection(sBusquedaPendiente.length());
            sBusquedaPendiente = "";
        }
    }

    /**
     * Receives codes from integrated readers for the two actions registered in onResume. For the
     * generic action, the first extra found in the order checked below supplies the code, and both
     * actions end in the same barcode lookup.
     */
    private BroadcastReceiver mScannerDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sAction = intent.getAction();
            String sCodigoLeido;
            try {
                if (sAction.equals("shmaker.android.intent.action.SCANER_DECODE_DATA")) {
                    sCodigoLeido = intent.getExtras().getString("extra_decode_data");
                    codigoBarrasEncontrado(sCodigoLeido);
                } else if (sAction.equals("erpmobile.action.SCANNER")) {
                    if (intent.getExtras().containsKey("com.motorolasolutions.emdk.datawedge.data_string")) {
                        sCodigoLeido = intent.getExtras().getString("com.motorolasolutions.emdk.datawedge.data_string");
                    } else if (intent.getExtras().containsKey("EXTRA_EVENT_DECODE_STRING_VALUE")) {
                        sCodigoLeido = intent.getExtras().getString("EXTRA_EVENT_DECODE_STRING_VALUE");
                    } else {
                        sCodigoLeido = intent.getExtras().getString("erpmobile_data");
                    }
                    codigoBarrasEncontrado(sCodigoLeido);
                }
            } catch (Exception ex) {
                Log.e("ERPMobile", "Error en ScannerBroadcastReceiver::onReceive", ex);
            }
        }
    };

    /**
     * Flips the stored "ultima_camara" value between 1 and 0 (default 1) while the capture
     * fragment is detached, then attaches a new capture fragment.
     */
    public void cambioCamara(){
        try {
            deshabilitarBusquedaPorCB();
            int camara = ERPMobile.bdPrefs.getInt("ultima_camara", 1);
            if(camara == 1){
                ERPMobile.setIntPref(ERPMobile.bdPrefs, "ultima_camara", 0);
            } else {
                ERPMobile.setIntPref(ERPMobile.bdPrefs, "ultima_camara", 1);
            }
            habilitarBusquedaPorCB();
        }catch (Exception e){
            Log.e("ERPMobile", "Error LineaDocumento::cambioCamara", e);
        }
    }

    /**
     * Replaces the barcode container with a new capture fragment under a fixed tag, which
     * deshabilitarBusquedaPorCB uses to find it, and adds the change to the back stack.
     */
    public void habilitarBusquedaPorCB() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CaptureActivity captureFrag = new CaptureActivity();
        ft.replace(R.id.articulos_layout_busqueda_cb, captureFrag, "Captura de código de barras");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Detaches the tagged capture fragment if it exists; the transaction is committed and added to
     * the back stack even when none is found.
     */
    public void deshabilitarBusquedaPorCB() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CaptureActivity captureFrag = (CaptureActivity) fm.findFragmentByTag("Captura de código de barras");
        if (captureFrag != null)
            ft.detach(captureFrag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Stops the camera capture and shows the text search row; callers rebuild the menu afterwards.
     */
    public void mostrarBusquedaPorTexto() {
        try {
            deshabilitarBusquedaPorCB();
            modo_busqueda = 1;
            layout_busqueda_cb.setVisibility(View.GONE);
            layout_busqueda_texto.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::mostrarBusquedaPorTexto", e);
        }
    }

    /**
     * Starts the camera capture and shows the barcode row in place of the text search row.
     */
    public void mostrarBusquedaPorCB() {
        try {
            habilitarBusquedaPorCB();
            modo_busqueda = 2;
            layout_busqueda_cb.setVisibility(View.VISIBLE);
            layout_busqueda_texto.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::mostrarBusquedaPorCB", e);
        }
    }
}

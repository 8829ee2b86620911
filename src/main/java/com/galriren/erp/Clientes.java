/*
 * Lists customers in a paged RecyclerView, filtered by a route spinner and by a search box with a
 * one-second delay, and sorted by code, name or route from the options menu. Each page is read by
 * DSCliente on executorService and appended to listaClientes on the main thread through
 * mainHandler. changeFilters resets paging before every fresh query. Once the last page is in
 * memory, narrower searches and new sort orders run on the loaded rows instead of the database. A
 * long press on a row opens a context menu for new documents, calls, the map, refreshing from the
 * ERP, deleting or marking as exported; dialog results come back by request code to
 * onFinishFragmentDialog.
 */
package com.galriren.erp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbedor.dialog.SpotsDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.galriren.adapters.ClientesAdapter;
import com.galriren.adapters.LoadingAdapter;
import com.galriren.adapters.RutasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TRuta;
import com.galriren.comparators.HashMapComparator;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSRuta;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.dialogs.PedirPassDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.listeners.EndlessRecyclerViewScrollListener;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.Permisos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives dialog results through ERPMobileDialogInterface, the end of an adapter filter through
 * FinFiltroInterface, and row taps through ClientesAdapter.OnItemClickListener.
 */
public class Clientes extends ExecutorsActivity implements ERPMobileDialogInterface, FinFiltroInterface, ClientesAdapter.OnItemClickListener {

    //Filtros
    private EditText et_cliente;
    /**
     * Delays searches so that only the last edit within one second starts a filter or a query.
     */
    private TextWatcher textWatcher;
    private RecyclerView rvClientes;
    private Spinner spinner_ruta;

    //Menú
    private Menu menuActionBar;

    // objetos seleccionados
    private TCliente ClienteSeleccionado;
    // datos que no se visualizan
    private int iClienteSeleccionado;

    /**
     * Shown in place of clientesAdapter while a fresh query or an in-memory sort is running.
     */
    private LoadingAdapter loadingAdapter;
    /**
     * Displays listaClientes and owns the loading footer, the text filter, the sorting state and
     * the position of the last touched row.
     */
    private ClientesAdapter clientesAdapter;
    // Header de la lista
    private TextView header_nombre;
    private TextView header_nombre_tipo;
    private TextView header_ruta;
    private TextView header_vendedor;

    /**
     * Shared by the adapter and this activity: pages are appended here on the main thread, and
     * ordenarClientes sorts it in place on a worker thread.
     */
    private ArrayList<HashMap<String, String>> listaClientes;

    //Paging
    private boolean isLoading = false;
    /**
     * Set once a page returns fewer than ERPMobile.iPageSizeItems rows or the query fails; while
     * true, searching and sorting use the loaded rows only.
     */
    private boolean isLastPage = false;
    /**
     * Page number sent to getClientesLigero, starting at 1; changeFilters resets it and the scroll
     * listener increments it.
     */
    private int currentPage = 1;

    /**
     * Replaced on the worker thread in cargarRutas; its indexes match the spinner positions
     * because the spinner adapter is built from this same list.
     */
    private ArrayList<TRuta> rutasParaSpinner = new ArrayList<TRuta>();
    /**
     * Consumes the selection event the spinner sends after its adapter is set, so opening the
     * screen does not reload the list a second time.
     */
    private boolean initRuta = true;
    /**
     * True from the moment a delayed search starts until the list load or the adapter filter ends;
     * while true, further text is parked in sBusquedaPendiente.
     */
    public boolean isSearching = false;
    /**
     * Last text typed while a search was running; onFinFiltro writes it back into the search box
     * and then clears it.
     */
    private String sBusquedaPendiente = "";

    /**
     * Text that was last sent to the database query; later searches compare the new text against
     * it.
     */
    private String sTextoFiltrar = "";
    private boolean orderASC = true;
    /**
     * Sort type: 1 is code, 2 is name, 3 is route, matching the menu items handled in
     * onOptionsItemSelected.
     */
    private int iUltimoOrden = 1;
    /**
     * Route key passed to the customer query and used to preselect the spinner.
     */
    private String sRuta_ = "";

    /**
     * Row to scroll to after loading, taken from the KEY_POSITION extra; -1 means no scroll.
     */
    private int iPosCliente;

    //Update cliente
    public ActualizarCliente thActualizarThread;

    private LinearLayout barra_estado;

    /**
     * Builds the screen, restores the route, the display name type and the sort order from
     * preferences, installs the search watcher and starts loading routes and the list. Any
     * exception here sends the user back to Principal.
     */
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.clientes);

            rvClientes = (RecyclerView) findViewById(R.id.clientes_lv_listaclientes);

            barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            sRuta_= ERPMobile.bdPrefs.getString("ruta_defecto", "").trim();
            // The default route takes priority; when it is empty, the route last chosen on this
            // screen is used instead.
            if (sRuta_ != null) {
                if (sRuta_.equals("")) sRuta_= ERPMobile.bdPrefs.getString("ultima_ruta_clientes", "").trim();
            }

            //---Filtros
            spinner_ruta = (Spinner) findViewById(R.id.clientes_spinner_ruta);

            //Anclas de columna orden
            header_nombre = this.findViewById(R.id.clientes_tv_itemcliente_nombre);
            header_nombre_tipo = this.findViewById(R.id.clientes_tv_itemcliente_tipo_nombre);
            header_ruta = this.findViewById(R.id.clientes_tv_itemcliente_ruta);
            header_vendedor = this.findViewById(R.id.clientes_tv_itemcliente_vendedor);

            String keyNombreAMostrar = getResources().getString(R.string.key_clientes_nombre_a_mostrar);
            // The preference holds "1" for the commercial name or "2" for the fiscal name; any
            // other number leaves the header empty, and a non-numeric value throws into the outer
            // catch, which returns to Principal.
            switch(Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"))){
                case 1:
                    header_nombre_tipo.setText(R.string.par_nombre_comercial);
                    break;
                case 2:
                    header_nombre_tipo.setText(R.string.par_nombre_fiscal);
                    break;
                default:
                    header_nombre_tipo.setText(R.string.vacio);
                    break;
            }

            // A tap on any of the four column headers opens the sort submenu. Before
            // onCreateOptionsMenu has run there is no menu, and the tap does nothing.
            View.OnClickListener click_header = (v) -> {
                try {
                    if (menuActionBar != null) {
                        menuActionBar.performIdentifierAction(R.id.clientes_menu_orden, 0);
                    }
                } catch (Exception ex) {
                    Log.e("ERPMobile", "Clientes::click_header", ex);
                }
            };
            header_nombre.setOnClickListener(click_header);
            header_nombre_tipo.setOnClickListener(click_header);
            header_ruta.setOnClickListener(click_header);
            header_vendedor.setOnClickListener(click_header);

            // A long press on the name header switches the stored name type between 1 and 2 and
            // updates the header label. The list is then reloaded from page 1, even when the
            // stored value is neither 1 nor 2 and is left unchanged.
            header_nombre.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        String keyNombreAMostrar = getResources().getString(R.string.key_clientes_nombre_a_mostrar);
                        switch(Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"))){
                            case 1:
                                ERPMobile.setStringPref(ERPMobile.bdPrefs, keyNombreAMostrar, "2");
                                header_nombre_tipo.setText(R.string.par_nombre_fiscal);
                                break;
                            case 2:
                                ERPMobile.setStringPref(ERPMobile.bdPrefs, keyNombreAMostrar, "1");
                                header_nombre_tipo.setText(R.string.par_nombre_comercial);
                                break;
                            default:
                                break;
                        }
                        changeFilters();
                        cargarClientes();
                    } catch (Exception e) {
                        Log.e("ERPMobile", "Clientes::header_nombre.setOnLongClickListener", e);
                    }
                    return true;
                }
            });

            et_cliente = (EditText) findViewById(R.id.clientes_et_cliente_nombre);
            // Each edit cancels the pending Timer and schedules a new one for 1000 ms later, so
            // typing "abc" quickly produces one search for "abc". The TimerTask runs on a timer
            // thread, so the actual work is moved back with runOnUiThread.
            textWatcher = new TextWatcher() {
                private Timer timerSearch;
                private Activity mActivity = Clientes.this;

                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {
                    try {
                        if (timerSearch != null){
                            timerSearch.cancel();
                        }
                        timerSearch = new Timer();
                        timerSearch.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Only one search runs at a time; text typed during a search is
                                // saved and replayed by onFinFiltro once the adapter filter ends.
                                if (!isSearching){
                                    isSearching = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The filter stays in memory only when every row is
                                            // loaded and the new text contains the last queried
                                            // text. With sTextoFiltrar "gar", typing "garc"
                                            // filters the adapter, while deleting back to "ga"
                                            // queries the database again. Because sTextoFiltrar
                                            // starts as "", a first load that fits in one page
                                            // makes later searches filter in memory.
                                            if (isLastPage && s.toString().contains(sTextoFiltrar) && (clientesAdapter != null)){
                                                //Filtramos en el adaptador
                                                if ( TextUtils.isEmpty(s.toString())){
                                                    clientesAdapter.getFilter().filter("");
                                                }else{
                                                    clientesAdapter.getFilter().filter(s.toString());
                                                }
                                            }else{
                                                //Modificamos el filtro para buscar en la base de datos
                                                clientesAdapter.getFilter().filter("");
                                                sTextoFiltrar = s.toString();
                                                changeFilters();
                                                cargarClientes();
                                            }
                                        }
                                    });
                                }else{
                                    sBusquedaPendiente = s.toString();
                                }
                            }
                        },1000);
                    } catch (Exception e) {
                        Log.e("ERPMobile","Error en Clientes::textWatcherSearch::afterTextChanged",e);
                    }
                }
            };
            et_cliente.addTextChangedListener(textWatcher);

            // Restores the sort type and direction saved by guardarUltimos; both are passed to the
            // first query.
            iUltimoOrden = ERPMobile.bdPrefs.getInt(getResources().getString(R.string.key_tipo_orden_clientes),1);
            orderASC = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_asc_orden_clientes),true);

            // KEY_POSITION is the row position sent to Cliente by mostrarCliente; -1 means no
            // scroll.
            iPosCliente=  getIntent().getIntExtra("KEY_POSITION",-1);

            //Cargamos las rutas
            cargarRutas(sRuta_);

            // Recycler view
            initRecyclerView();

            // The context menu reads its row from clientesAdapter.getPosition(), not from the menu
            // info.
            registerForContextMenu(rvClientes);

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error Clientes::onCreate", ex);
            // Any failure while building the screen returns to the main screen instead of leaving
            // a half-built list.
            volverAPrincipal();
        }
    }

    /**
     * Keeps the menu so the header taps can open the sort submenu. It marks the active sort option
     * with a direction arrow. ordenarClientes calls invalidateOptionsMenu, so this method runs
     * again after every sort change and redraws the arrow.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.clientes_menu, menu);
            menuActionBar = menu;

            MenuItem item_nuevo = menu.findItem(R.id.clientes_menu_nuevo);

            // Bit 0x4 of the customer permissions allows creating customers; without it only the
            // icon changes, and nuevoCliente shows the error when the item is tapped.
            if ((ERPMobile.vendedor.getPclientes() & 0x4) != 0x4) item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);

            MenuItem item_orden = menu.findItem(R.id.clientes_orden_titulo);
            MenuItem item_orden_codigo = menu.findItem(R.id.clientes_orden_codigo);
            MenuItem item_orden_nombre = menu.findItem(R.id.clientes_orden_nombre);
            MenuItem item_orden_ruta = menu.findItem(R.id.clientes_orden_ruta);

            //Utilizamos un item del menú como header
            item_orden.setEnabled(false);
            SpannableString sOrden = new SpannableString(item_orden.getTitle());
            item_orden.setTitle(sOrden);

            //Mostramos el orden con el drawable que indica el sentido del orden
            switch (iUltimoOrden){
                // Only the item matching iUltimoOrden gets the arrow; a value outside 1 to 3
                // leaves every sort item without an arrow.
                case 1:
                    updateMenuItemTitle(item_orden_codigo, orderASC,  R.drawable.baseline_sort_black_asc_24, R.drawable.baseline_sort_black_desc_24);
                    break;
                case 2:
                    updateMenuItemTitle(item_orden_nombre, orderASC, R.drawable.baseline_sort_black_asc_24, R.drawable.baseline_sort_black_desc_24);
                    break;
                case 3:
                    updateMenuItemTitle(item_orden_ruta, orderASC, R.drawable.baseline_sort_black_asc_24, R.drawable.baseline_sort_black_desc_24);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error Clientes::onCreateOptionsMenu", ex);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the fixed orientation again after a configuration change.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    /**
     * Choosing the active sort type reverses the direction; choosing another type switches to it
     * and keeps the current direction. From code ascending, tapping name gives name ascending, and
     * tapping name again gives name descending.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.clientes_menu_nuevo) {
            nuevoCliente();
            return true;
        } else if (id == R.id.clientes_menu_ayuda) {
            // Opens the help screen with topic 3 in KEY_AYUDA.
            Intent mostrarAyuda = new Intent(this, AyudaDialog.class);
            mostrarAyuda.putExtra("KEY_AYUDA", 3);
            startActivityForResult(mostrarAyuda, 0);
            return true;
        } else if (id == R.id.clientes_orden_codigo) {
            //Si se selecciona el mismo orden se cambia el sentido,si no se cambia el tipo
            if (iUltimoOrden == 1) {
                orderASC = !orderASC;
            }else{
                iUltimoOrden = 1;
            }
            ordenarClientes();
            return true;
        }
        else if (id == R.id.clientes_orden_nombre) {
            if (iUltimoOrden == 2) {
                orderASC = !orderASC;
            }else{
                iUltimoOrden = 2;
            }
            ordenarClientes();
            return true;
        }
        else if (id == R.id.clientes_orden_ruta) {
            if (iUltimoOrden == 3) {
                orderASC = !orderASC;
            }else{
                iUltimoOrden = 3;
            }
            ordenarClientes();
            return true;
        }
        else if (id == android.R.id.home) {
            // The action bar's up arrow behaves like back and returns to Principal.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is prefixed with two spaces. The ImageSpan replaces the first space with the arrow
     * icon, and the second space separates the icon from the text. If the drawable cannot be
     * loaded, only the two spaces are added. The orderASC parameter hides the field of the same
     * name.
     */
    private void updateMenuItemTitle(MenuItem item, boolean orderASC, int ascDrawableResId, int descDrawableResId) {
        // Create a SpannableString with space and title
        SpannableString spannableString = new SpannableString("  " + item.getTitle());

        // Get the appropriate drawable based on the sort order
        Drawable drawable = ContextCompat.getDrawable(this, orderASC ? ascDrawableResId : descDrawableResId);

        // The span needs explicit bounds; without them the drawable has zero size and the icon is
        // not drawn.
        if (drawable != null) {
            // Set bounds to the drawable's intrinsic width and height
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Create an ImageSpan with the drawable
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // Set the ImageSpan at the beginning of the SpannableString
            spannableString.setSpan(imageSpan, 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Set the SpannableString as the title of the menu item
        item.setTitle(spannableString);
    }

    /**
     * Hides the loader that mostrarCliente shows before opening a customer, so it is gone when the
     * user comes back to this screen.
     */
    protected void onResume() {
        try {
            ERPMobile.ocultarLoader(this);
            super.onResume();
            header_nombre.requestFocus();
            Handler handler = new Handler();
            handler.post(new Runnable() {

                public void run() {

                    new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            return null;
                        }
                    };
                }
            });
        } catch (Exception ex) {
            Log.e("ERPMobile", "Clientes:onResume", ex);
        }
    }

    /**
     * Request 14 is a plain notice; onFinishFragmentDialog has no branch for it, so closing it
     * does nothing. On success the editor opens and this activity finishes, so back from the
     * editor does not return to this list.
     */
    private void nuevoCliente() {
        try {
            if ((ERPMobile.vendedor.getPclientes() & 0x4) != 0x4) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_permisos_crear_cliente);
                // Muestra el mensaje de error
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                Intent nuevoCliente = new Intent(this, ClienteEdit.class);
                startActivity(nuevoCliente);
                finish();
            }
        } catch (Exception ex) {
           Log.e("ERPMobile", "Clientes:nuevoCliente", ex);
        }
    }

    public void onBackPressed() {
        volverAPrincipal();
    }

    /**
     * Back, the up arrow and a failure in onCreate all start Principal and finish this activity
     * rather than popping the back stack.
     */
    private void volverAPrincipal(){
        Intent mostrarPrincipal = new Intent(Clientes.this, Principal.class);
        startActivity(mostrarPrincipal);
        finish();
    }

    // mostramos el menu al mantener un item
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the row menu and stores ClienteSeleccionado and its id, which
        // onContextItemSelected and the dialog results depend on. Each document or action item is
        // hidden when its permission lacks bit 0x4. Any exception is swallowed, and the menu is
        // shown with whatever was configured up to that point.
        try {
            // Inflar la vista personalizada como título del menú
            View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);

            // Buscar el TextView en la vista personalizada
            TextView titulo = headerView.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_clientes);

            menu.setHeaderView(headerView);

            // The row is the one the adapter last recorded as touched; menuInfo is not used.
            ClienteSeleccionado = (TCliente) clientesAdapter.getItem(clientesAdapter.getPosition());
            iClienteSeleccionado = ClienteSeleccionado.getCliente_();

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.clientes_menu_context, menu);

            // Acciones
            MenuItem item_nueva_accion = menu.findItem(R.id.cliente_menu_nueva_accion);
            MenuItem item_llamar_fijo = menu.findItem(R.id.cliente_menu_llamar_fijo);
            MenuItem item_llamar_movil = menu.findItem(R.id.cliente_menu_llamar_movil);
            MenuItem item_localizar_mapa = menu.findItem(R.id.cliente_menu_localizar_mapa);
            MenuItem item_nuevo_presupuesto = menu.findItem(R.id.cliente_menu_nuevo_presupuesto);
            MenuItem item_nuevo_pedido = menu.findItem(R.id.cliente_menu_nuevo_pedido);
            MenuItem item_nuevo_albaran = menu.findItem(R.id.cliente_menu_nuevo_albaran);
            MenuItem item_nueva_factura = menu.findItem(R.id.cliente_menu_nueva_factura);
            MenuItem item_eliminar = menu.findItem(R.id.cliente_menu_eliminar);
            MenuItem item_marcar_exportado = menu.findItem(R.id.cliente_menu_marcar_exportado);

            if ((ERPMobile.vendedor.getPpresupuesto() & 0x4) != 0x4) {
                item_nuevo_presupuesto.setVisible(false);
                item_nuevo_presupuesto.setEnabled(false);
            }
            if ((ERPMobile.vendedor.getPpedido() & 0x4) != 0x4) {
                item_nuevo_pedido.setVisible(false);
                item_nuevo_pedido.setEnabled(false);
            }
            if ((ERPMobile.vendedor.getPalbaran() & 0x4) != 0x4) {
                item_nuevo_albaran.setVisible(false);
                item_nuevo_albaran.setEnabled(false);
            }
            if ((ERPMobile.vendedor.getPfactura() & 0x4) != 0x4) {
                item_nueva_factura.setVisible(false);
                item_nueva_factura.setEnabled(false);
            }
            if ((ERPMobile.vendedor.getPacc() & 0x4) != 0x4) {
                item_nueva_accion.setVisible(false);
                item_nueva_accion.setEnabled(false);
            }

            // Call items are offered only when the device reports a non-empty line number and both
            // the READ_PHONE_STATE and CALL_PHONE permissions are granted; otherwise a toast may
            // appear and podemosLlamar stays false. A SecurityException leaves it false as well.
            boolean podemosLlamar = false;
            try {                // Comprobamos si tenemos número de teléfono
                if ((((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number() != null) &&
                        (!((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number().isEmpty())) {
                    if (!Permisos.checkPermission(this, "android.permission.READ_PHONE_STATE")) {
                        Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                    } else if (!Permisos.checkPermission(this, "android.permission.CALL_PHONE")) {
                        Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                    } else {
                        podemosLlamar = true;
                    }
                }
            } catch (SecurityException ignored) {
            }

            // Each number gets its own item, with the number shown in the title; an empty number
            // hides its item.
            if ((!ClienteSeleccionado.getTlffijo().isEmpty()) && (podemosLlamar)) {
                item_llamar_fijo.setTitle(getString(R.string.menu_llamar) + " " + ClienteSeleccionado.getTlffijo());
            } else {
                item_llamar_fijo.setVisible(false);
                item_llamar_fijo.setEnabled(false);
            }
            if ((!ClienteSeleccionado.getTlfmovil().isEmpty()) && (podemosLlamar)) {
                item_llamar_movil.setTitle(getString(R.string.menu_llamar) + " " + ClienteSeleccionado.getTlfmovil());
            } else {
                item_llamar_movil.setVisible(false);
                item_llamar_movil.setEnabled(false);
            }

            // Coordinates are computed first; a latitude or longitude of exactly 0 hides the map
            // item.
            ClienteSeleccionado.setPosibleLonLat();
            if ((ClienteSeleccionado.getLat() == 0) || (ClienteSeleccionado.getLon() == 0)) {
                item_localizar_mapa.setVisible(false);
                item_localizar_mapa.setEnabled(false);
            }

            // Delete needs modificado equal to 1, while mark as exported needs any non-zero value.
            // With modificado 2 the customer can be marked as exported but not deleted, and with 0
            // both items are hidden.
            if (ClienteSeleccionado.getModificado()!=1) {
                item_eliminar.setVisible(false);
                item_eliminar.setEnabled(false);
            }

            if (ClienteSeleccionado.getModificado()==0) {
                item_marcar_exportado.setVisible(false);
                item_marcar_exportado.setEnabled(false);
            }
        } catch (Exception ignored) {
        }
        // Calls the superclass after the items are configured, even when the block above failed.
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Builds the document intent up front for every item, but only the four new-document items
     * start it. The other items use ClienteSeleccionado and iClienteSeleccionado from
     * onCreateContextMenu.
     */
    public boolean onContextItemSelected(MenuItem item) {
        try {
            String almacenDefecto = ERPMobile.bdPrefs.getString("AlmacenDefecto", "");
            // A missing series is stored as "-1", so -1 means no default series below; a
            // non-numeric value throws and is swallowed by the outer catch.
            int serieDefecto = Integer.valueOf(ERPMobile.bdPrefs.getString("SerieDefecto", "-1"));
            Intent mostrarDocumento = new Intent();

            // With a store and a series set, Documento opens directly; otherwise
            // DocumentoCabecera is opened first to choose them.
            if ((!almacenDefecto.equals("")) && (serieDefecto != -1)) {
                mostrarDocumento = new Intent(Clientes.this, Documento.class);
                // KEY_TIPO is chosen from the selected menu item. Types 79, 80, 81 and 82 are
                // budget, order, delivery note and invoice, the same codes used in the delete query.
                if (item.getItemId() == R.id.cliente_menu_nuevo_pedido)
                    mostrarDocumento.putExtra("KEY_TIPO", 80);
                else if (item.getItemId() == R.id.cliente_menu_nuevo_albaran)
                    mostrarDocumento.putExtra("KEY_TIPO", 81);
                else if (item.getItemId() == R.id.cliente_menu_nueva_factura)
                    mostrarDocumento.putExtra("KEY_TIPO", 82);
                else if (item.getItemId() == R.id.cliente_menu_nuevo_presupuesto)
                    mostrarDocumento.putExtra("KEY_TIPO", 79);
            } else {
                // Mostramos la cabecera
                mostrarDocumento = new Intent(this, DocumentoCabecera.class);
                // Same type mapping as the Documento branch; any other item leaves KEY_TIPO unset,
                // which is harmless because that intent is not started.
                if (item.getItemId() == R.id.cliente_menu_nuevo_pedido)
                    mostrarDocumento.putExtra("KEY_TIPO", 80);
                else if (item.getItemId() == R.id.cliente_menu_nuevo_albaran)
                    mostrarDocumento.putExtra("KEY_TIPO", 81);
                else if (item.getItemId() == R.id.cliente_menu_nueva_factura)
                    mostrarDocumento.putExtra("KEY_TIPO", 82);
                else if (item.getItemId() == R.id.cliente_menu_nuevo_presupuesto)
                    mostrarDocumento.putExtra("KEY_TIPO", 79);
            }

            // The store and series are sent in both branches, including an empty store or a series
            // of -1 when DocumentoCabecera is opened.
            mostrarDocumento.putExtra("KEY_ALMACEN", almacenDefecto);
            mostrarDocumento.putExtra("KEY_SERIE", serieDefecto);
            mostrarDocumento.putExtra("KEY_DOCUMENTO", -1);

            // El documento se crea para el cliente seleccionado
            mostrarDocumento.putExtra("KEY_CLIENTE", iClienteSeleccionado);

            int id = item.getItemId();
            // A new action is opened for the selected customer with empty origin, destination,
            // channel and state.
            if (id == R.id.cliente_menu_nueva_accion) {
                Intent nuevaAccion = new Intent(Clientes.this, AccionEditar.class);
                nuevaAccion.putExtra("KEY_CLIENTE", iClienteSeleccionado);
                nuevaAccion.putExtra("KEY_EMP_ORIGEN", "");
                nuevaAccion.putExtra("KEY_EMP_DESTINO", "");
                nuevaAccion.putExtra("KEY_CANAL", "");
                nuevaAccion.putExtra("KEY_ESTADO", "");
                startActivity(nuevaAccion);
                return true;
            } else if (id == R.id.cliente_menu_nueva_factura) {
                startActivity(mostrarDocumento);
                return true;
            } else if (id == R.id.cliente_menu_nuevo_pedido) {
                startActivity(mostrarDocumento);
                return true;
            } else if (id == R.id.cliente_menu_nuevo_albaran) {
                startActivity(mostrarDocumento);
                return true;
            } else if (id == R.id.cliente_menu_nuevo_presupuesto) {
                startActivity(mostrarDocumento);
                return true;
            } else if (id == R.id.cliente_menu_llamar_fijo) {
                try {
                    // ACTION_CALL dials at once, without the dialer asking for confirmation; any
                    // failure to start it is ignored.
                    Intent intentLlamarFijo = new Intent(Intent.ACTION_CALL);
                    intentLlamarFijo.setData(Uri.parse("tel:" + ClienteSeleccionado.getTlffijo()));
                    startActivity(intentLlamarFijo);
                } catch (Exception ignored) {
                }
                return true;
            } else if (id == R.id.cliente_menu_llamar_movil) {
                try {
                    Intent intentLlamarMovil = new Intent(Intent.ACTION_CALL);
                    intentLlamarMovil.setData(Uri.parse("tel:" + ClienteSeleccionado.getTlfmovil()));
                    startActivity(intentLlamarMovil);
                } catch (Exception ignored) {
                }
                return true;
            } else if (id == R.id.cliente_menu_localizar_mapa) {
                // Locale.ENGLISH keeps '.' as the decimal separator. Latitude 40.5 and longitude
                // -3.7 give "geo:40.500000,-3.700000?z=7&q=40.500000,-3.700000 (name)", with zoom
                // 7.
                int mIntZoom = 7;
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)", ClienteSeleccionado.getLat(), ClienteSeleccionado.getLon(), mIntZoom, ClienteSeleccionado.getLat(), ClienteSeleccionado.getLon(), ClienteSeleccionado.getNombreAMostrar());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
                return true;
            } else if (id == R.id.cliente_menu_actualizar) {
                // Request 65 asks for confirmation; a positive answer starts ActualizarCliente in
                // onFinishFragmentDialog.
                int Request = 65;
                String sTitulo = getResources().getString(R.string.actualizar_cliente);
                String sTexto = getResources().getString(R.string.confirmar_actualizar_cliente);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                return true;
            } else if (id == R.id.cliente_menu_eliminar) {
                // Only asks for confirmation; the delete itself runs under request 28 in
                // onFinishFragmentDialog.
                eliminarCliente();
                return true;
            } else if (id == R.id.cliente_menu_marcar_exportado) {
                // Request 86 asks for the seller's password, not the administrator password;
                // onFinishFragmentDialog clears modificado on a positive result.
                int Request = 86;
                String sTitulo = getResources().getString(R.string.marcar_exportado);
                String sTexto = getResources().getString(R.string.marcar_cliente_exportado_tip, ERPMobile.vendedor.getNombre());
                PedirPassDialog pedirPassFragment = PedirPassDialog.newInstance(Request);
                pedirPassFragment.bPassAdmin=false;
                pedirPassFragment.setTexto(sTexto);
                pedirPassFragment.setTitulo(sTitulo);
                pedirPassFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                return true;
            }
        } catch (Exception ex) {
        }
        // Returns true even when an exception was swallowed, so the selection is reported as
        // handled.
        return true;
    }

    /**
     * Reads one page for the current text, route, page and order on executorService and publishes
     * it through mainHandler. Every reload except scrolling calls changeFilters first; without
     * that, the page would be appended to the rows already shown.
     */
    private void cargarClientes() {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                isLoading = true;
                ArrayList<HashMap<String, String>> listaClientesAux = null;
                try {
                    ERPMobile.openDBRead();
                    DSCliente dsCliente = new DSCliente();
                    // Any failure leaves the result null, which is treated below as the last page.
                    listaClientesAux = dsCliente.getClientesLigero(sTextoFiltrar, sRuta_, currentPage, iUltimoOrden, orderASC);
                } catch (Exception ignored) {
                }
                final ArrayList<HashMap<String, String>> finalListaClientesAux = listaClientesAux;

                //Publicamos en el hilo principal
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After changeFilters the loading adapter is on screen; the list adapter
                        // is put back before data is added.
                        if (rvClientes.getAdapter() == loadingAdapter) rvClientes.setAdapter(clientesAdapter);
                        // The footer is removed before adding rows and added back only when more
                        // pages may follow.
                        clientesAdapter.removeLoadingFooter();
                        //Comprobamos si tenemos más de los que toca que son pageSize
                        if (finalListaClientesAux != null){
                            // With a page size of 50, a page of 37 rows ends paging. A page of
                            // exactly 50 allows one more request; if that returns 0 rows, paging
                            // ends there.
                            if (finalListaClientesAux.size() < ERPMobile.iPageSizeItems){
                                //Si hemos obtenido menos de pagesize estamos en la última página
                                isLastPage = true;
                            }
                            listaClientes.addAll(finalListaClientesAux);
                        }else{
                            isLastPage = true;
                        }
                        clientesAdapter.setData();
                        if (!isLastPage){
                            clientesAdapter.addLoadingFooter();
                        }
                        //Vemos si tenemos que mover a una posición concreta
                        if (iPosCliente != -1) {
                            // With position 120 and pages of 50, the position stays set after 50
                            // and 100 rows and is cleared once 150 rows are loaded or paging ends.
                            rvClientes.smoothScrollToPosition(iPosCliente);
                            // Kept until its page has loaded, so a row past the first page is still reached
                            if (iPosCliente < listaClientes.size() || isLastPage) iPosCliente = -1;
                        }

                        // Both flags are released only after the rows are published, so scrolling
                        // and searching cannot overlap this load.
                        isLoading = false;
                        isSearching = false;
                    }
                });
            }
        });
    }

    /**
     * Called by the adapter when a filter ends. A parked search is written back with setText,
     * which fires the watcher again and starts a new one-second delay; the cursor is placed at the
     * end.
     */
    public void onFinFiltro() {
        isSearching = false;
        if (!sBusquedaPendiente.isEmpty()){
            et_cliente.setText(sBusquedaPendiente);
            et_cliente.setSelection(sBusquedaPendiente.length());
            sBusquedaPendiente = "";
        }
    }

    /**
     * Shows the loading adapter, empties the adapter data, and sets paging back to page 1 with no
     * last page, so the next cargarClientes starts a fresh result.
     */
    private void changeFilters(){
        rvClientes.setAdapter(loadingAdapter);
        clientesAdapter.removeLoadingFooter();
        clientesAdapter.clearData();
        clientesAdapter.addLoadingFooter();
        currentPage = 1;
        isLoading = false;
        isLastPage = false;
    }

    @Override
    public void onItemClick(HashMap<String, String> item) {
        // The row's "cliente_" value must be an integer string; the adapter's last touched
        // position goes along so Cliente can send it back.
        int iCliente_ = Integer.parseInt(item.get("cliente_").toString());
        mostrarCliente(iCliente_, clientesAdapter.getPosition());
    }

    /**
     * Loads the route list, with a "Todas" entry, and the route matching ruta_ on a worker thread,
     * then sets up the spinner on the main thread. The listener is attached after the selection is
     * set. The try only covers scheduling the task, not errors inside it.
     */
    private void cargarRutas(final String ruta_) {
        try {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    ERPMobile.openDBRead();
                    // Cargamos las rutas
                    DSRuta dsRuta = new DSRuta();
                    rutasParaSpinner = dsRuta.getRutasParaSpinner("Todas");
                    TRuta Ruta = dsRuta.loadRuta(ruta_);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            ArrayAdapter<TRuta> adapter = new RutasAdapter(Clientes.this, R.layout.spinner_item_small, rutasParaSpinner);
                            adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                            spinner_ruta.setAdapter(adapter);

                            // seleccionamos la ruta pasada
                            spinner_ruta.setSelection(adapter.getPosition(Ruta));
                            spinner_ruta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    // The first event after the adapter is set is skipped. Later
                                    // choices reset paging, filter by the chosen route's key,
                                    // reload the list and save the key as ultima_ruta_clientes,
                                    // which onCreate uses when there is no default route.
                                    if (initRuta) {
                                        //Para que no aplique el filtro al iniciar el formulario
                                        initRuta = false;
                                    } else {
                                        changeFilters();
                                        TRuta ruta = rutasParaSpinner.get(spinner_ruta.getSelectedItemPosition());
                                        sRuta_ = ruta.getRuta_();
                                        cargarClientes();
                                        ERPMobile.setStringPref(ERPMobile.bdPrefs, "ultima_ruta_clientes", ruta.getRuta_());
                                    }
                                }
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception ex) {
            Toast.makeText(this, "Error cargando las rutas : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The loader shown here is hidden in onResume when the user comes back. This activity stays on
     * the stack, so back from Cliente returns to this list.
     */
    private void mostrarCliente(int cliente_, int iPosition) {
        try {
            ERPMobile.mostrarLoader(this);
            Intent mostrarCliente = new Intent(this, Cliente.class);
            mostrarCliente.putExtra("KEY_CLIENTE", cliente_);
            mostrarCliente.putExtra("KEY_POSITION", iPosition);
            mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarCliente);
        } catch (Resources.NotFoundException ex) {
            Log.e("ERPMobile", "Error en Clientes::mostrarCliente",ex);
        }
    }

    /**
     * Request 28 with a negative button; the customer is deleted only after a positive answer in
     * onFinishFragmentDialog.
     */
    private void eliminarCliente(){
        int Request = 28;
        try {
            String sTitulo = getResources().getString(R.string.eliminar);
            String sTexto = getResources().getString(R.string.eliminar_cliente);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception ex) {
            Log.e("ERPMobile", "Clientes::eliminarCliente", ex);
        }
    }

    /**
     * Dispatches by request code: 28 deletes, 86 marks as exported, 65 refreshes from the ERP.
     * Other codes, such as the notices sent with 14, are ignored.
     */
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        try {
            if (RequestCode == 28) {
                if (result == AlertDialog.BUTTON_POSITIVE) {
                    ERPMobile.openDBWrite();
                    DSCliente dsCliente = new DSCliente();
                    // The database is opened for writing before the check and closed after either
                    // branch. A customer that cannot be deleted gets an error notice instead.
                    if (dsCliente.puedeEliminarse(ClienteSeleccionado.getCliente_())){
                        dsCliente.deleteCliente(ClienteSeleccionado);
                        changeFilters();
                        cargarClientes();
                    }else{
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = getResources().getString(R.string.no_eliminar_cliente);
                        // Muestra el mensaje de error
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                    ERPMobile.closeDB();
                    clientesAdapter.notifyDataSetChanged();
                }
            }else if (RequestCode == 86) {
                if (result == AlertDialog.BUTTON_POSITIVE) {
                    // Sets modificado to 0 in memory and then saves it, which hides both the
                    // delete and the mark as exported items the next time the menu opens. A result
                    // of RESULT_FIRST_USER from the password dialog only shows the "not updated"
                    // message.
                    ClienteSeleccionado.setModificado(0);
                    ERPMobile.openDBWrite();
                    DSCliente dsCliente = new DSCliente();
                    dsCliente.updateModificado(ClienteSeleccionado);
                    ERPMobile.closeDB();
                    clientesAdapter.notifyDataSetChanged();
                } else if (result == RESULT_FIRST_USER) {
                    Toast.makeText(this, getResources().getString(R.string.pass_error_no_actualizado), Toast.LENGTH_LONG).show();
                }
            } else if (RequestCode == 65) {
                if (result == AlertDialog.BUTTON_POSITIVE) {
                    // A new task is created on each confirmation; the field keeps it so the
                    // progress dialog's cancel listener can reach it.
                    thActualizarThread = new ActualizarCliente();
                    thActualizarThread.execute();
                }
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "PClientes::onFinishFragmentDialog", ex);
        }
    }

    /**
     * Saves the sort type and direction that onCreate reads back on the next launch.
     */
    private void guardarUltimos() {
        try {
            ERPMobile.setIntPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_tipo_orden_clientes),iUltimoOrden);
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, getResources().getString(R.string.key_asc_orden_clientes),orderASC);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error Clientes::guardarUltimos",ex);
        }
    }

    /**
     * Redraws the sort arrows and saves the order. If rows are still missing, the list is reloaded
     * from the database with the new order. If every row is loaded, listaClientes is sorted on a
     * worker thread while the loading adapter is shown, and the adapter is put back on the main
     * thread.
     */
    private void ordenarClientes(){

        //Forzamos a actualizar el titulo de las opciones del menú
        invalidateOptionsMenu();

        //Guardamos el orden en las preferencias
        guardarUltimos();

        //Si el adaptador no contiene todos los registros forzamos que se vuelvan a cargar
        if (!isLastPage){
            changeFilters();
            //CAmbiamos el filtro y volvemos a obtener los originales
            cargarClientes();
        }else{
            //Si lo contiene ordenamos directamente la lista del adaptador
            rvClientes.setAdapter(loadingAdapter);
            clientesAdapter.setSorting(true);
            clientesAdapter.setData();

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The comparator gets iUltimoOrden and orderASC as they are when the sort
                        // runs.
                        Collections.sort(listaClientes, new HashMapComparator("KEY_CLIENTE", iUltimoOrden, orderASC));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                rvClientes.setAdapter(clientesAdapter);
                                clientesAdapter.setSorting(false);
                                clientesAdapter.setData();
                                invalidateOptionsMenu();
                            }
                        });
                    } catch(Exception ex){
                        clientesAdapter.setSorting(false);
                        Log.e("ERPMobile", "Clientes::OrdenarListaDocumentos", ex);
                    }
                }
            });
        }
    }

    /****************************************************************************************/
    // Actualiza los datos del cliente con ERPMobile
    public class ActualizarCliente extends AsyncTask<Void, String, Integer> {
        /**
         * The message and dialog are created when the task is constructed, on the main thread in
         * onFinishFragmentDialog.
         */
        String mensaje = getResources().getString(R.string.actualizando_cliente);
        AlertDialog dialog = new SpotsDialog(Clientes.this, mensaje, R.style.ERP_SpotsDialog);

        @Override
        protected void onPreExecute() {
            // Cancelling the progress dialog cancels this task through thActualizarThread; under
            // AsyncTask rules a cancelled task does not call onPostExecute, so the list is not
            // reloaded.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    thActualizarThread.cancel(true);
                }
            });
            dialog.show();
            super.onPreExecute();
        }

        /**
         * Runs only when ComprobarConexionERP(true) passes. It removes the local data for this
         * customer and then imports it again with getClienteFromERP. Without a connection, or on
         * any exception, the result stays 0.
         */
        protected Integer doInBackground(Void... params) {
            int iRes = 0;
            try {
                if (ERPMobile.ComprobarConexionERP(true)) {
                    ERPMobile.openDBWrite();
                    DSCliente dsCliente = new DSCliente();
                    // Borramos los datos del cliente que no tengan cambios pendientes
                    ERPMobile.database.execSQL("DELETE FROM CLIENTE WHERE  CLIENTE_ = "+String.valueOf(iClienteSeleccionado)+" AND CLIENTE_  NOT IN (SELECT CLIENTE_ FROM DOCUMENTO WHERE  TIPO_=79 OR TIPO_=80 OR TIPO_=81 OR TIPO_=82 UNION SELECT CLIENTE_ FROM MOVIMIENTOCARTERA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CONTACTO WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM SUBCUENTA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CLIENTE WHERE MODIFICADO != 0);");
                    ERPMobile.database.execSQL("DELETE FROM SUBCUENTA WHERE  CLIENTE_ = "+String.valueOf(iClienteSeleccionado)+" AND CLIENTE_  NOT IN (SELECT CLIENTE_ FROM DOCUMENTO WHERE  TIPO_=79 OR TIPO_=80 OR TIPO_=81 OR TIPO_=82 UNION SELECT CLIENTE_ FROM MOVIMIENTOCARTERA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CONTACTO WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM SUBCUENTA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CLIENTE WHERE MODIFICADO != 0);");
                    ERPMobile.database.execSQL("DELETE FROM CONTACTO WHERE  CLIENTE_ = "+String.valueOf(iClienteSeleccionado)+" AND CLIENTE_  NOT IN (SELECT CLIENTE_ FROM DOCUMENTO WHERE  TIPO_=79 OR TIPO_=80 OR TIPO_=81 OR TIPO_=82 UNION SELECT CLIENTE_ FROM MOVIMIENTOCARTERA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CONTACTO WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM SUBCUENTA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CLIENTE WHERE MODIFICADO != 0);");
                    ERPMobile.database.execSQL("DELETE FROM REP_OBJETO WHERE  CLIENTE_ = "+String.valueOf(iClienteSeleccionado)+" AND CLIENTE_  NOT IN (SELECT CLIENTE_ FROM DOCUMENTO WHERE  TIPO_=79 OR TIPO_=80 OR TIPO_=81 OR TIPO_=82 UNION SELECT CLIENTE_ FROM MOVIMIENTOCARTERA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CONTACTO WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM SUBCUENTA WHERE MODIFICADO != 0 UNION SELECT CLIENTE_ FROM CLIENTE WHERE MODIFICADO != 0);");

                    iRes = dsCliente.getClienteFromERP(iClienteSeleccionado);
                }
            } catch (Exception ex) {
            }
            return iRes;
        }

        protected void onProgressUpdate(String... progreso) {
            super.onProgressUpdate(progreso);
            dialog.setMessage("Importando cliente " + progreso[0]);
        }

        /**
         * A result of 0 shows the connection error text instead of the success text; in both cases
         * the list is reloaded from page 1 and the progress dialog is closed.
         */
        protected void onPostExecute(Integer iRes) {
            super.onPostExecute(iRes);
            int Request = 14;
            try {
                String sTitulo = getResources().getString(R.string.actualizar_cliente);
                String sTexto = getResources().getString(R.string.cliente_actualizado_correctamente);
                if (iRes==0) sTexto = getResources().getString(R.string.error_conectando_erpmobile_tip);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                // Ahora actualizamos los datos en la lista
                changeFilters();
                cargarClientes();
                if (dialog.isShowing()) dialog.cancel();
            } catch (Exception ex) {
                Log.e("ERPMobile", "Clientes::ActualizarCliente::onPostExecute", ex);
            }
        }
    }

    /****************************************************************************************/

    private void initRecyclerView(){
        // Creates the shared list and both adapters. The footer shows until the first page
        // arrives. The scroll listener pages through this activity's flags, and the first load
        // waits for the first pre-draw.
        listaClientes = new ArrayList<HashMap<String, String>>();
        loadingAdapter = new LoadingAdapter();
        clientesAdapter = new ClientesAdapter(this, listaClientes);
        clientesAdapter.setItemClickListener(this);
        clientesAdapter.setFinFiltroInterface(this);
        clientesAdapter.addLoadingFooter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Builds the first five rows ahead of time.
        layoutManager.setInitialPrefetchItemCount(5);

        rvClientes = (RecyclerView) findViewById(R.id.clientes_lv_listaclientes);
        rvClientes.setHasFixedSize(true);
        rvClientes.setLayoutManager(layoutManager);
        rvClientes.setItemAnimator(new DefaultItemAnimator());
        rvClientes.setAdapter(clientesAdapter);

        // Handling loading more scroll
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            // Moves to the next page and loads it; the listener reads isLoading and isLastPage
            // through the overrides below.
            @Override
            public void loadMoreItems() {
                Clientes.this.currentPage++;
                cargarClientes();
            }
            @Override
            public boolean isLoading() {
                return Clientes.this.isLoading;
            }
            @Override
            public boolean isLastPage() {
                return Clientes.this.isLastPage;
            }
            @Override
            public int getPageSize() {
                return ERPMobile.iPageSizeItems;
            }

            @Override
            public void setActualPos(int iActualPos) {
            }
        };
        // Listener para cargar más clientes al hacer scroll
        rvClientes.addOnScrollListener(scrollListener);

        // Cargamos los clientes antes del primer dibujado de la activity
        final View rootView = findViewById(android.R.id.content);
        // Removes itself before loading, so the list loads once, and returns true so the frame is
        // still drawn.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Solo se necesita la primera vez
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                //cargamos los clientes
                cargarClientes();
                return true;
            }
        });

    }
}

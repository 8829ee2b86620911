/*
 * Shows a filterable list of fabrication parts (TParteFabricacion records) and lets the user open,
 * create, delete, print, mark as exported or refresh them from the ERP. Filters are origin
 * warehouse, destination warehouse, series, a date range and a validation state. Every filter
 * change calls mostrarPartesFabricacion, which starts a CargarPartesFabricacion task; that task
 * loads the rows off the UI thread and then sorts them in memory by whichever column header was
 * tapped last. Confirmation and password dialogs report back through onFinishFragmentDialog, keyed
 * by request code (28 delete, 125 mark exported, 65 refresh), using the part key stored in
 * iTipo/iSerie/iDocumento or hmParteFabricacionActualizar before the dialog was shown.
 * guardarUltimos writes filters and sort order to preferences, and cargarUltimos restores them.
 */
package com.galriren.erp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelbedor.dialog.SpotsDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.galriren.adapters.AlmacenesAdapter;
import com.galriren.adapters.PartesFabricacionAdapter;
import com.galriren.adapters.SeriesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSSerie;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.dialogs.PedirPassDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.SpinnerUtils;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mirko.android.datetimepicker.date.DatePickerDialog;

public class PartesFabricacion extends AppCompatActivity implements ERPMobileDialogInterface {
    private InputMethodManager imm;

    private TextView tv_cabecera_titulo;
    private CoordinatorLayout layout_estandar;
    private LinearLayout barra_estado;
    private AppBarLayout mAppBarLayout;

    private ListView lvPartesFabricacion;
    private RelativeLayout layoutHeader;
    private TextView tv_header_documento, tv_header_fecha,
            tv_header_alm_origen, tv_header_alm_destino;
    /**
     * Sort direction. Every header tap flips it, even when the tap switches to a different column.
     * If the list is ascending by document and the user taps the date header, it becomes
     * descending by date.
     */
    private boolean orderAscendente = false;
    /**
     * Active sort column: one of "KEY_DOCUMENTO", "KEY_FECHA", "KEY_ALMACEN_ORIGEN" or
     * "KEY_ALMACEN_DESTINO". Any other stored value leaves the rows unsorted and puts no arrow on
     * any header.
     */
    private String orderCampo = "";
    /**
     * Row maps from the last load, keyed by FIELD_FABRICACION_* names.
     * CargarPartesFabricacion.onPostExecute replaces the whole list, and
     * OrdenarListaPartesFabricacion sorts it in place and then notifies the adapter built from it.
     */
    private ArrayList<HashMap<String, String>> listaPartesFabricacion =  new ArrayList<HashMap <String, String>>();
    private PartesFabricacionAdapter mPartesFabricacionAdapter;
    /**
     * Built once in onCreate and attached to the ListView again after each non-empty load.
     */
    private OnItemClickListener itemClickListener;

    private ArrayList<TAlmacen> almacenesOrigenParaSpinner = new ArrayList<TAlmacen>();
    private AlmacenesAdapter almacenesOrigenAdapter;
    private Spinner spinnerAlmacenOrigen;
    /**
     * True until the first onItemSelected callback. The Spinner delivers that callback after it is
     * first laid out, and swallowing it keeps spinner setup from starting a reload; every later
     * selection updates sAlmacenOrigen and reloads.
     */
    private boolean almacen_origen_init = true;
    private ArrayList<TAlmacen> almacenesDestinoParaSpinner = new ArrayList<TAlmacen>();
    private AlmacenesAdapter almacenesDestinoAdapter;
    private Spinner spinnerAlmacenDestino;
    /**
     * Same one-shot guard as almacen_origen_init, for the destination warehouse spinner.
     */
    private boolean almacen_destino_init = true;
    private ArrayList<TSerie> seriesParaSpinner = new ArrayList<TSerie>();
    private SeriesAdapter seriesAdapter;
    /**
     * Same one-shot guard, for the series spinner.
     */
    private boolean series_init = true;
    private Spinner spinnerSerie;
    private ArrayList<SpinnerUtils> listaEstados;
    private ArrayAdapter<SpinnerUtils> adapterEstado;
    private Spinner spinnerEstado;
    /**
     * Same one-shot guard, for the state spinner.
     */
    private boolean initEstado = true;

    private TextView spinnerFechaIni, spinnerFechaFin;
    /**
     * Calendars that seed the two date pickers. cargarUltimos creates them, so the picker dialogs
     * need cargarUltimos to have run first.
     */
    private Calendar fecha_ini, fecha_fin;
    
    /**
     * Warehouse code used as the origin filter. It starts empty and is changed by the spinner
     * listener or by cargarUltimos. An empty value is also what onCreateOptionsMenu and
     * nuevoParteFabricacion treat as "no warehouse chosen".
     */
    private String sAlmacenOrigen = "";
    private String sAlmacenDestino = "";
    /**
     * Series number used as the filter. It is -1 until a series is picked or restored from the
     * preference, whose default is also -1.
     */
    private int iSerieSpinner = -1;
    
    /**
     * Copies of the date texts exactly as shown (day/month/year or empty), refreshed in
     * mostrarPartesFabricacion. The loader receives the text, not the Calendars.
     */
    private String sFechaIni = "";
    private String sFechaFin = "";
    private String sEstado = "";
    
    /**
     * Row under the currently open context menu. onCreateContextMenu sets it and
     * onContextMenuClosed sets it back to null. Any action that must outlive the menu copies what
     * it needs out of it first.
     */
    private TParteFabricacion hmParteFabricacionSeleccionado;
	/**
	 * Separate reference to the row being refreshed from the ERP. It stays valid after the context
	 * menu closes and clears hmParteFabricacionSeleccionado, and is still read by the background
	 * task. ActualizarParteFabricacion.onPostExecute sets it to null.
	 */
	private TParteFabricacion hmParteFabricacionActualizar;
    
    private int iModif = 0;

    boolean bDocumentoAsc = true;
    boolean bForzarExpandir = false;
   
    /**
     * Holds the running refresh task so that the cancel listener on the task's own progress dialog
     * can call cancel(true) on it.
     */
    public ActualizarParteFabricacion thActualizarThread;

    /**
     * Key of the part a pending dialog will act on. It is filled before the delete confirmation
     * (request 28) or the password prompt (request 125) and read in onFinishFragmentDialog. It is
     * reset to -1 after a refused delete or a completed export mark.
     */
    private int iTipo = -1;
    private int iSerie = -1;
    private int iDocumento = -1;

    //*****************************************************************
    @Override
     public void onCreate(Bundle savedInstanceState)
    {
        // Order matters here. Views are looked up before the cargar* methods fill the spinners,
        // and cargarUltimos runs last because it selects saved entries in the adapters those
        // methods create and also creates fecha_ini/fecha_fin. Any exception during setup sends
        // the user back to Principal.
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.partes_fabricacion);

            mAppBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
            // Replaces the app bar's behavior with one whose drag callback always refuses, so the
            // bar cannot be dragged by touching it directly. The cast assumes the bar's parent is
            // a CoordinatorLayout.
            if(mAppBarLayout != null)
                if(mAppBarLayout.getLayoutParams() != null) {
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
                    AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
                    appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            return false;
                        }
                    });
                    layoutParams.setBehavior(appBarLayoutBehaviour);
                }

            barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            layout_estandar = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);

            tv_cabecera_titulo = (TextView) findViewById(R.id.partes_fabricacion_tv_cabecera_titulo);

            spinnerAlmacenDestino = (Spinner) findViewById(R.id.partes_fabricacion_spinner_almacen_destino);
            spinnerAlmacenOrigen = (Spinner) findViewById(R.id.partes_fabricacion_spinner_almacen_origen);
            spinnerSerie = (Spinner) findViewById(R.id.partes_fabricacion_spinner_serie);
            spinnerEstado = (Spinner) findViewById(R.id.partes_fabricacion_spinner_estado);
            spinnerFechaIni = (TextView) findViewById(R.id.partes_fabricacion_spinner_fecha_ini);
            spinnerFechaFin = (TextView) findViewById(R.id.partes_fabricacion_spinner_fecha_fin);

            layoutHeader = (RelativeLayout) findViewById(R.id.partes_fabricacion_layout_cabecera);
            tv_header_documento = (TextView) findViewById(R.id.partes_fabricacion_tv_header_documento);
            tv_header_fecha = (TextView) findViewById(R.id.partes_fabricacion_tv_header_fecha);
            tv_header_alm_origen = (TextView) findViewById(R.id.partes_fabricacion_tv_header_alm_origen);
            tv_header_alm_destino = (TextView) findViewById(R.id.partes_fabricacion_tv_header_alm_destino);

            // Both date fields are plain TextViews that open a picker when tapped. They cannot be
            // typed into.
            spinnerFechaIni.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogFechaIni();
                }
            });

            spinnerFechaFin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogFechaFin();
                }
            });

            // At this point sAlmacenOrigen, sAlmacenDestino and iSerieSpinner still hold their
            // defaults, so the initial selections point at those. The saved choices are applied
            // afterwards by cargarUltimos.
            cargarAlmacenesOrigen();
            cargarAlmacenesDestino();
            cargarSeries();
            cargarEstados();

            lvPartesFabricacion = (ListView) findViewById(R.id.lv_partes_fabricacion_lista_partes);
            lvPartesFabricacion.setTextFilterEnabled(true);

            LayoutInflater inflater = getLayoutInflater();
            // The empty view is added to the ListView's parent so it can be shown in place of the
            // list when there are no rows. onPostExecute later casts getEmptyView() back to
            // TextView, which relies on item_empty being a single TextView as cast just below.
            final View emptyView = inflater.inflate(R.layout.item_empty, null);
            TextView tv_empty_item = (TextView)emptyView;
            tv_empty_item.setText(getResources().getString(R.string.nofabricacion));

            ((ViewGroup) lvPartesFabricacion.getParent()).addView(emptyView);
            lvPartesFabricacion.setEmptyView(emptyView);

            // A tap opens the part in ParteFabricacion using the lightweight row's tipo, serie and
            // documento. A null row or any exception only shows a toast.
            itemClickListener = new OnItemClickListener() {
                public void onItemClick(AdapterView<?> listAdapter, View view, int position, long id) {
                    PartesFabricacionAdapter mPartesFabricacionAdapter = (PartesFabricacionAdapter) listAdapter.getAdapter();
                    final TParteFabricacion ParteFabricacion = mPartesFabricacionAdapter.getItemLigero(position);

                    try {
                        if (ParteFabricacion != null)
                            abrirParteFabricacion(ParteFabricacion.getTipo_(),
                                    ParteFabricacion.getSerie().getSerie_(),
                                    ParteFabricacion.getDocumento_());
                        else {
                            Toast.makeText(PartesFabricacion.this, "No se pudo recuperar el parte.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(PartesFabricacion.this, "No se pudo recuperar el parte: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Default sort is descending by document. When the remember-sort preference is on, the
            // direction and column saved by guardarUltimos replace the default.
            String keyRecordarOrdenacion  = getResources().getString(R.string.key_recordar_ordenacion_docs);
            boolean bRecordarOrdenacion = ERPMobile.bdPrefs.getBoolean(keyRecordarOrdenacion, false);

            orderAscendente = false;
            orderCampo = "KEY_DOCUMENTO";

            if (bRecordarOrdenacion) {
                String keyOrderAsc = getResources().getString(R.string.key_order_asc_fab);
                orderAscendente = ERPMobile.bdPrefs.getBoolean(keyOrderAsc, false);

                String keyOrderCampo = getResources().getString(R.string.key_order_campo_fab);
                orderCampo = ERPMobile.bdPrefs.getString(keyOrderCampo, "KEY_DOCUMENTO");
            }

            // Each header sets its column and flips the direction before re-sorting. Tapping the
            // same header twice returns to the original order.
            tv_header_documento.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        orderAscendente = !orderAscendente;
                        orderCampo = "KEY_DOCUMENTO";

                        OrdenarListaPartesFabricacion();
                    }catch (Exception ex)
                    {
                        Log.e("ERPMobile", ex.getMessage());
                    }
                }
            });

            tv_header_fecha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        orderAscendente = !orderAscendente;
                        orderCampo = "KEY_FECHA";

                        OrdenarListaPartesFabricacion();
                    }catch (Exception ex)
                    {
                        Log.e("ERPMobile", ex.getMessage());
                    }
                }
            });

            tv_header_alm_origen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        orderAscendente = !orderAscendente;
                        orderCampo = "KEY_ALMACEN_ORIGEN";

                        OrdenarListaPartesFabricacion();
                    }catch (Exception ex)
                    {
                        Log.e("ERPMobile", ex.getMessage());
                    }
                }
            });

            tv_header_alm_destino.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        orderAscendente = !orderAscendente;
                        orderCampo = "KEY_ALMACEN_DESTINO";

                        OrdenarListaPartesFabricacion();
                    }catch (Exception ex)
                    {
                        Log.e("ERPMobile", ex.getMessage());
                    }
                }
            });

            // Enables the long-press menu built in onCreateContextMenu for the list rows.
            registerForContextMenu(lvPartesFabricacion);

            // Restores the saved filters. The list itself is first loaded in onResume, because the
            // spinner callbacks triggered by these selections are swallowed by the init flags.
            cargarUltimos();
        }
        catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::Create", e);
            volverAPrincipal();
        }
    }

    //*****************************************************************
    @Override
    protected void onResume()
    {
        super.onResume();

        try {
            layoutHeader.requestFocus();

            // Reloads on every return to the foreground, including the first start. This makes
            // changes made in ParteFabricacion appear here without any result callback.
            mostrarPartesFabricacion();
        }catch (Exception e)
        {
            Log.e("ERPMobile", "PartesFabricacion::onResume", e);

            volverAPrincipal();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Principal through volverAPrincipal, which saves the filters, starts
        // Principal explicitly and finishes this activity.
        volverAPrincipal();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app-wide orientation so a configuration change cannot override it.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    //*****************************************************************
    private void volverAPrincipal()
    {
        // Filters are saved before leaving so cargarUltimos can restore them the next time this
        // screen opens.
        guardarUltimos();

        Intent mostrarPrincipal = new Intent(this, Principal.class);
        startActivity(mostrarPrincipal);

        finish();
    }

    //****************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try {

            getMenuInflater().inflate(R.menu.partesfabricacion_menu, menu);

            MenuItem item_nuevo = menu.findItem(R.id.partes_fabricacion_menu_nuevo);

            //Comprobar si hay almacenes de origen y destino seleccionados
            TAlmacen tAlmacenOrigen = new TAlmacen();

            // getSelectedItemPosition returns -1 when nothing is selected, which makes get throw.
            // The empty catch then keeps the freshly created TAlmacen instead.
            try {
                tAlmacenOrigen = almacenesOrigenParaSpinner.get(spinnerAlmacenOrigen.getSelectedItemPosition());
            } catch (Exception ex) {
            }

            TAlmacen tAlmacenDestino = new TAlmacen();

            try {
                tAlmacenDestino = almacenesDestinoParaSpinner.get(spinnerAlmacenDestino.getSelectedItemPosition());
            } catch (Exception ex) {
            }

            // The "new" icon is greyed when either warehouse code is empty or bit value 4 is
            // missing from the vendor's fabrication permissions. For example, 5 & 4 = 4 keeps it
            // enabled and 3 & 4 = 0 greys it. Only the icon changes: the item still fires, and
            // nuevoParteFabricacion repeats these checks. invalidateOptionsMenu in
            // mostrarPartesFabricacion rebuilds the menu after each filter change so the icon
            // follows the filters.
            if (tAlmacenOrigen.getAlmacen_().equals("") ||
            tAlmacenDestino.getAlmacen_().equals("")    ||
                (ERPMobile.vendedor.getPfabricacion() & 4)
                            !=
                        4)
            {
                item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
            }
        } catch (Exception e)
        {
            Log.e("ERPMobile","PartesFabricaci\u00f3n::onCreateOptionsMenu", e);
        }

        return true;
    }

    //****************************************************************
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        try {
            MenuItem item_nuevo = menu.findItem(R.id.partes_fabricacion_menu_nuevo);
            MenuItem item_ayuda = menu.findItem(R.id.partes_fabricacion_menu_ayuda);

        } catch (Exception e)
        {
            Log.e("ERPMobile","PartesFabricaci\u00f3n::onCreateOptionsMenu", e);
            return true;
        }

        try {
            int numCamaras = Camera.getNumberOfCameras();
        }catch(Exception ex)    {}

        return true;
    }

    //****************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            int itemId = item.getItemId();

            // Help opens AyudaDialog with a fixed KEY_AYUDA value. The toolbar home arrow is
            // routed through onBackPressed, so it too goes to Principal.
            if (itemId == R.id.partes_fabricacion_menu_ayuda) {
                Intent intent = new Intent(this, AyudaDialog.class);
                intent.putExtra("KEY_AYUDA", 6);
                startActivityForResult(intent, 0);
                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_nuevo) {
                nuevoParteFabricacion();
                return true;
            } else if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception e)
        {
            Log.e("ERPMobile","PartesFabricaci\u00f3n::onOptionsItemSelected", e);
            return super.onOptionsItemSelected(item);
        }
    }

    //**************************************************
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            //Cabecera custom, para poder ver todo el titulo
            View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
            TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_partes_fabricacion);
            menu.setHeaderView(headerView);

            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.partes_fabricacion_menu_context, menu);

            MenuItem item_marcar_exportado = menu.findItem(R.id.partes_fabricacion_menu_marcar_exportado);

            AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
            // info.position is the long-pressed row's index in the adapter. The row is kept in a
            // field because onContextItemSelected needs it after this method returns.
            hmParteFabricacionSeleccionado =
                    mPartesFabricacionAdapter.getItemLigero(info.position);

            int iTipo_ = hmParteFabricacionSeleccionado.getTipo_();
            boolean bValidado = hmParteFabricacionSeleccionado.isValidado();

            MenuItem item_imprimir = menu.findItem(R.id.partes_fabricacion_menu_imprimir_bixolon);
            MenuItem item_actualizar = menu.findItem(R.id.partes_fabricacion_menu_actualizar);

            // Parts of type 93 get no refresh-from-ERP entry. borrarParteFabricacionSeleccionada,
            // in turn, only lets type 93 be deleted.
            if (iTipo_ == 93) {
                item_actualizar.setVisible(false);
                item_actualizar.setEnabled(false);
            }

            // The print entry is shown only when a mobile printer is configured.
            if (ERPMobile.hayImpresoraMovil()) {
                item_imprimir.setVisible(true);
                item_imprimir.setEnabled(true);
            } else {
                item_imprimir.setVisible(false);
                item_imprimir.setEnabled(false);
            }

            // The mark-as-exported entry is forced visible for every type except 22. For type 22
            // the visibility declared in the menu resource applies.
            if (iTipo_ != 22) {
                item_marcar_exportado.setVisible(true);
            }
        }catch(Exception ex)
        {
            Log.e("ERPMobile", "PartesFabricaci\u00f3n::onCreateContextMenu", ex);
        }
    }

    //*****************************************************************
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            String sTitulo = "";
            String sTexto = "";
            int Request = 0;

            final String PREF_SIZE = getResources().getString(R.string.titulo);
            final String PREF_ROWS = getResources().getString(R.string.texto);

            int itemId = item.getItemId();

            if (itemId == R.id.partes_fabricacion_menu_context_abrir) {
                abrirParteFabricacionSeleccionado("");
                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_context_eliminar) {
                borrarParteFabricacionSeleccionada();
                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_marcar_exportado) {
                // The part key is copied into iTipo/iSerie/iDocumento because the selection field
                // is cleared when the menu closes. The password dialog reports under request 125,
                // where onFinishFragmentDialog performs the update.
                Request = 125;

                sTitulo = getResources().getString(R.string.marcar_exportado);
                sTexto = getResources().getString(R.string.marcar_parte_exportado_tip, ERPMobile.vendedor.getNombre());

                iTipo = hmParteFabricacionSeleccionado.getTipo_();
                iSerie = hmParteFabricacionSeleccionado.getSerie().getSerie_();
                iDocumento = hmParteFabricacionSeleccionado.getDocumento_();

                PedirPassDialog pedirPassFragment = PedirPassDialog.newInstance(Request);
                pedirPassFragment.bPassAdmin = false;

                pedirPassFragment.setTexto(sTexto);
                pedirPassFragment.setTitulo(sTitulo);

                pedirPassFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_imprimir_bixolon) {
                // Print, PDF view and mail all open the same detail screen, each with a different
                // boolean extra naming the action to perform.
                abrirParteFabricacionSeleccionado("KEY_IMPRIMIR");
                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_ver_pdf) {
                abrirParteFabricacionSeleccionado("KEY_IMPRIMIR_PDF");
                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_enviar_mail) {
                abrirParteFabricacionSeleccionado("KEY_ENVIAR_PDF");
                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_actualizar) {
                // Keeps the row in its own field, then asks for confirmation with a Cancel button.
                // An OK under request 65 starts ActualizarParteFabricacion.
                hmParteFabricacionActualizar =  hmParteFabricacionSeleccionado;

                Request = 65;
                sTitulo = getResources().getString(R.string.actualizar_documento);
                sTexto = getResources().getString(R.string.confirmar_actualizar_documento);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                return true;
            } else if (itemId == R.id.partes_fabricacion_menu_context_cancelar) {
            } else
                return super.onContextItemSelected(item);

            return true;
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error PartesFabricacion::onContextItemSelected", ex);
            return super.onContextItemSelected(item);
        }
    }
    //****************************************************************
    @Override
    public void onContextMenuClosed (Menu menu)
    {
        // Runs whenever the menu closes. After this point, actions must use the copies made in
        // onContextItemSelected.
        hmParteFabricacionSeleccionado = null;

        super.onContextMenuClosed(menu);
    }
    
    public void showDialogFechaIni() {
    	// The picker opens on fecha_ini's current date. Year 1900, January 1 is treated as no date
    	// and blanks the field. Any other date is shown as zero-padded day/month/year; Calendar
    	// months are 0-based, so picker month 2, day 5 displays as "05/03/" plus the year. The
    	// list then reloads, reading the text back as the filter.
    	mirko.android.datetimepicker.date.DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                		fecha_ini.set(year, month, day);

                        if (year == 1900 && month == Calendar.JANUARY && day == 1) {
                            spinnerFechaIni.setText("");
                        } else {
                            spinnerFechaIni.setText(String.format("%td", fecha_ini) + "/" + String.format("%tm", fecha_ini) + "/" + String.format("%tY", fecha_ini));
                        } 
                        mostrarPartesFabricacion();
                    }
                }, fecha_ini.get(Calendar.YEAR), fecha_ini.get(Calendar.MONTH), fecha_ini.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    public void showDialogFechaFin() {
    	// Same flow as the start-date picker, writing to fecha_fin and the end-date field.
    	mirko.android.datetimepicker.date.DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                		fecha_fin.set(year, month, day);

                        if (year == 1900 && month == Calendar.JANUARY && day == 1) {
                            spinnerFechaFin.setText("");
                        } else {
                            spinnerFechaFin.setText(String.format("%td", fecha_fin) + "/" + String.format("%tm", fecha_fin) + "/" + String.format("%tY", fecha_fin));
                        }

                        mostrarPartesFabricacion();
                    }
                }, fecha_fin.get(Calendar.YEAR), fecha_fin.get(Calendar.MONTH), fecha_fin.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    //*******************************************************
    private void cargarAlmacenesOrigen() {
        try {
            ERPMobile.openDBRead();
            DSAlmacen dsAlmacenes = new DSAlmacen();
            almacenesOrigenParaSpinner = dsAlmacenes.getAlmacenesParaSpinner("Todos");
            ERPMobile.closeDB();

            int spinner_item_small = R.layout.spinner_item_small;

            almacenesOrigenAdapter = new AlmacenesAdapter(this, spinner_item_small, almacenesOrigenParaSpinner);
            almacenesOrigenAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerAlmacenOrigen.setAdapter(almacenesOrigenAdapter);
            spinnerAlmacenOrigen.setSelection(almacenesOrigenAdapter.getPosition(sAlmacenOrigen));

            spinnerAlmacenOrigen.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The first callback, caused by setAdapter/setSelection and the first layout,
                    // is ignored. Later picks take the code at pos from the backing list, store it
                    // as the filter and reload.
                    if (almacen_origen_init) {
                        almacen_origen_init = false;
                    } else {
                        TAlmacen Almacen = almacenesOrigenParaSpinner.get(pos);
                        sAlmacenOrigen = Almacen.getAlmacen_();
                        mostrarPartesFabricacion();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::cargarAlmacenesOrigen", e);
        }
    }


    //*******************************************************
    private void cargarAlmacenesDestino() {
        try {
            // Same pattern as the origin spinner, feeding sAlmacenDestino.
            ERPMobile.openDBRead();
            DSAlmacen dsAlmacenes = new DSAlmacen();
            almacenesDestinoParaSpinner = dsAlmacenes.getAlmacenesParaSpinner("Todos");
            ERPMobile.closeDB();

            int spinner_item_small = R.layout.spinner_item_small;

            almacenesDestinoAdapter = new AlmacenesAdapter(this, spinner_item_small, almacenesDestinoParaSpinner);
            almacenesDestinoAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerAlmacenDestino.setAdapter(almacenesDestinoAdapter);
            spinnerAlmacenDestino.setSelection(almacenesDestinoAdapter.getPosition(sAlmacenDestino));

            spinnerAlmacenDestino.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (almacen_destino_init) {
                        almacen_destino_init = false;
                    } else {
                        TAlmacen Almacen = almacenesDestinoParaSpinner.get(pos);
                        sAlmacenDestino = Almacen.getAlmacen_();
                        mostrarPartesFabricacion();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::cargarAlmacenesDestino", e);
        }
    }

    private void cargarSeries() {
        try {
            // Series are loaded with a "Todas" entry label and selected by iSerieSpinner, which is
            // still -1 when this runs from onCreate.
            ERPMobile.openDBRead();

            DSSerie dsSeries = new DSSerie();
            seriesParaSpinner = dsSeries.getSeriesParaSpinner("Todas");

            ERPMobile.closeDB();

            int spinner_item_small = R.layout.spinner_item_small;

            seriesAdapter = new SeriesAdapter(this, spinner_item_small, seriesParaSpinner);
            seriesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerSerie.setAdapter(seriesAdapter);
            spinnerSerie.setSelection(seriesAdapter.getPosition(iSerieSpinner));

            spinnerSerie.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The first callback is ignored. Later picks store the series number, not the
                    // position, and reload.
                    if (series_init) {
                        series_init = false;
                    } else {
                        TSerie Serie = seriesParaSpinner.get(pos);
                        iSerieSpinner = Serie.getSerie_();

                        mostrarPartesFabricacion();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documentos::cargarSeries", e);
        }
    }

    private void cargarEstados() {
        try {

            listaEstados = new ArrayList<SpinnerUtils>();

            // Key "" means no state filter. Selection starts on that entry, and cargarUltimos may
            // move it to a saved key.
            listaEstados.add(new SpinnerUtils("", "Todos"));
            listaEstados.add(new SpinnerUtils("VALIDADO", getResources().getString(R.string.validados)));
            listaEstados.add(new SpinnerUtils("NO_VALIDADO", getResources().getString(R.string.no_validados)));

            int spinner_item_small = R.layout.spinner_item_small;

            adapterEstado = new ArrayAdapter<SpinnerUtils>(this, spinner_item_small, listaEstados);
            adapterEstado.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerEstado.setAdapter(adapterEstado);
            spinnerEstado.setSelection(0);

            spinnerEstado.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Unlike the other spinners, no field is updated here.
                    // mostrarPartesFabricacion reads the selected state directly from the spinner.
                    if (initEstado) {
                        initEstado = false;
                    } else {
                        mostrarPartesFabricacion();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarEstados", e);
        }
    }

    //*******************************************************
    private void mostrarPartesFabricacion() {
        try {
            // Dates come from the field texts and state from the spinner, while warehouses and
            // series come from the fields the spinner listeners keep updated.
            sFechaIni = spinnerFechaIni.getText().toString();
            sFechaFin = spinnerFechaFin.getText().toString();

            SpinnerUtils estadoSel = (SpinnerUtils) spinnerEstado.getSelectedItem();
            sEstado = estadoSel.getKey();

            // A new task is created on every call because an AsyncTask instance can be executed
            // only once.
            new CargarPartesFabricacion(sAlmacenOrigen, sAlmacenDestino, sFechaIni, sFechaFin, iSerieSpinner, sEstado).execute();

        } catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::mostrarPartesFabricacion", e);
        }

        // Saving and menu invalidation run right after the task starts, not when it finishes, and
        // still run if starting it threw. The saved filters and the "new" icon therefore follow
        // the controls immediately.
        guardarUltimos();
        invalidateOptionsMenu();
    }

    /**
     * Loads the filtered rows on a background thread behind a non-cancelable progress dialog, then
     * installs them in the list on the UI thread. The filter values are copied into the task when
     * it is constructed, so later filter changes do not affect a load already in progress.
     */
    public class CargarPartesFabricacion extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        String mensaje = getResources().getString(R.string.cargando_partes_fabricacion);
        /**
         * The progress dialog is created in the field initializer, so it is built on the UI thread
         * when the task is constructed in mostrarPartesFabricacion.
         */
        AlertDialog dialog = new SpotsDialog(PartesFabricacion.this, mensaje, R.style.ERP_SpotsDialog);
        String sAlmacenOrigen_;
        String sAlmacenDestino_;
        String sFecha_ini_;
        String sFecha_fin_;
        int iSerie_;
        String sEstado;

        public CargarPartesFabricacion(String almacenOrigenAux_, String almacenDestinoAux_, String fecha_iniAux, String fecha_finAux,
                                       int iSerieAux, String sEstadoAux) {
            sAlmacenOrigen_ = almacenOrigenAux_;
            sAlmacenDestino_ = almacenDestinoAux_;
            sFecha_ini_ = fecha_iniAux;
            sFecha_fin_ = fecha_finAux;
            iSerie_ = iSerieAux;
            sEstado = sEstadoAux;
        }

        @Override
        protected void onPreExecute() {
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            // Any exception leaves the result null, which onPostExecute handles like an empty
            // result.
            ArrayList<HashMap<String, String>> listaPartesFabricacion = null;

            try {
                ERPMobile.openDBRead();
                DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                listaPartesFabricacion = dsParteFabricacion.loadPartesFabricacionLigero(sAlmacenOrigen_, sAlmacenDestino_, sFecha_ini_, sFecha_fin_,
                        iSerie_, sEstado);
            } catch (Exception e) {
            }

            return listaPartesFabricacion;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> listaPartesFabricacionAux) {
            super.onPostExecute(listaPartesFabricacionAux);
            try {

                // The activity's list field is replaced even when the result is null. Sorting and
                // the adapter then work on this new list.
                listaPartesFabricacion = listaPartesFabricacionAux;

                // On a non-empty result, a new adapter is built, the click listener and
                // single-choice mode are attached, and the rows are sorted by the current column
                // so the saved sort order is applied to every load.
                if (listaPartesFabricacion != null &&
                        listaPartesFabricacion.size() > 0) {

                    mPartesFabricacionAdapter = new PartesFabricacionAdapter(PartesFabricacion.this,
                            listaPartesFabricacion);

                    lvPartesFabricacion.setOnItemClickListener(itemClickListener);
                    lvPartesFabricacion.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    lvPartesFabricacion.setAdapter(mPartesFabricacionAdapter);
                    mPartesFabricacionAdapter.notifyDataSetChanged();

                    OrdenarListaPartesFabricacion();
                } else if(mPartesFabricacionAdapter != null){
                    mPartesFabricacionAdapter = new PartesFabricacionAdapter(PartesFabricacion.this,
                            new ArrayList<HashMap<String, String>>());
                    lvPartesFabricacion.setAdapter(mPartesFabricacionAdapter);
                    TextView tv_empty_item = (TextView) lvPartesFabricacion.getEmptyView();
                    tv_empty_item.setText(ERPMobile.context.getString(R.string.nofabricacion));
                }

                // The progress dialog is closed only after the result has been applied.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            } catch (Exception ex) {
                Log.e("ERPMobile", "PartesFabricacion::CargarPartesFabricacion::onPostExecute", ex);
            }
        }
    }

    //*******************************************************
    private void abrirParteFabricacion(int iTipo_, int iSerie_, int iDocumento_) {
        try {
            // Filters are saved first. This activity is not finished, so returning from the detail
            // screen passes through onResume and reloads the list.
            guardarUltimos();

            Intent abrirParteFabricacion = new Intent(this, ParteFabricacion.class);

            abrirParteFabricacion.putExtra("KEY_TIPO", iTipo_);
            abrirParteFabricacion.putExtra("KEY_SERIE", iSerie_);
            abrirParteFabricacion.putExtra("KEY_DOCUMENTO", iDocumento_);

            abrirParteFabricacion.putExtra("KEY_ACTIVITY_RETURN", true);

            startActivity(abrirParteFabricacion);

        } catch (Exception e) {
            Log.e("ERPMobile", "Error PartesFabricacion::abrirParteFabricacion", e);
        }
    }

    /**
     * key names the action extra to set to true on the detail screen. An empty key opens the part
     * with no action.
     */
    private void abrirParteFabricacionSeleccionado(String key) {
        try {
            guardarUltimos();

            if (hmParteFabricacionSeleccionado != null) {
                Intent abrirParte = new Intent(this, ParteFabricacion.class);

                int iTipo_ = hmParteFabricacionSeleccionado.getTipo_();
                int iSerie_ = hmParteFabricacionSeleccionado.getSerie().getSerie_();
                int iDocumento_ = hmParteFabricacionSeleccionado.getDocumento_();

                abrirParte.putExtra("KEY_TIPO", iTipo_);
                abrirParte.putExtra("KEY_SERIE", iSerie_);
                abrirParte.putExtra("KEY_DOCUMENTO", iDocumento_);

                abrirParte.putExtra("KEY_ACTIVITY_RETURN", true);

                if (!key.isEmpty()) {
                    abrirParte.putExtra(key, true);
                }

                startActivity(abrirParte);
            } else {
                // When no row is selected, an error dialog is shown under request 14.
                // onFinishFragmentDialog takes no action for that code.
                String sTitulo = "";
                String sTexto = "";
                int Request = 14;

                Resources resources = getResources();

                sTitulo = resources.getString(R.string.error);
                sTexto = resources.getString(R.string.parte_fabricacion_no_encontrado);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error PartesFabricacion::abrirParteFabricacionSeleccionado", e);
        }
    }

    //*******************************************************
    private void borrarParteFabricacionSeleccionada() {
        try {
            if (hmParteFabricacionSeleccionado != null) {
                iTipo = hmParteFabricacionSeleccionado.getTipo_();
                iSerie = hmParteFabricacionSeleccionado.getSerie().getSerie_();
                iDocumento = hmParteFabricacionSeleccionado.getDocumento_();

                // Deleting needs bit value 1 in the vendor's fabrication permissions. For example,
                // 6 & 1 = 0 shows the no-permission notice, while 7 & 1 = 1 passes on to the type
                // check.
                if ((ERPMobile.vendedor.getPfabricacion() & 1)
                        !=
                        1) {
                    String sTitulo = "";
                    String sTexto = "";
                    int Request = 14;

                    sTitulo = getResources().getString(R.string.eliminar);
                    sTexto = getResources().getString(R.string.usuario_sin_permiso,
                            ERPMobile.vendedor.getLogin(),
                            getString(R.string._eliminar_partes_fabricacion));

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                    this.iTipo = -1;
                    this.iSerie = -1;
                    this.iDocumento = -1;
                } else if (iTipo != 93) {
                    String sTitulo = "";
                    String sTexto = "";
                    int Request = 14;

                    sTitulo = getResources().getString(R.string.eliminar);
                    sTexto = getResources().getString(R.string.no_eliminar_partes_fabricacion_erp);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                    this.iTipo = -1;
                    this.iSerie = -1;
                    this.iDocumento = -1;

                } else {
                    String sTitulo = "";
                    String sTexto = "";
                    // Request 28 with a Cancel button. On OK, onFinishFragmentDialog deletes the
                    // part identified by the key stored above.
                    int Request = 28;

                    sTitulo = getResources().getString(R.string.eliminar);
                    sTexto = getResources().getString(R.string.eliminar_parte_fabricacion);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::borrarParteFabricacionSeleccionada", e);
        }
    }

    //*******************************************************
    private void cargarUltimos() {
        try {
            // The date texts are restored first and then parsed into the Calendars. An empty or
            // unparsable text leaves that Calendar at the current date, which is where its picker
            // then opens.
            spinnerFechaIni.setText(ERPMobile.bdPrefs.getString("PREF_FABRICACION_ULTIMO_FECHA_INI", ""));
            spinnerFechaFin.setText(ERPMobile.bdPrefs.getString("PREF_FABRICACION_ULTIMO_FECHA_FIN", ""));
        	
            fecha_ini = Calendar.getInstance();
	    	fecha_fin = Calendar.getInstance();
	
	    	Date datos_dia_ini;
	        try {
	            datos_dia_ini = ERPMobile.dateFormat.parse(spinnerFechaIni.getText().toString());
	            fecha_ini.setTime(datos_dia_ini);
	        } catch (Exception ex) {}
	
	        Date datos_dia_fin;
	        try {
	            datos_dia_fin = ERPMobile.dateFormat.parse(spinnerFechaFin.getText().toString());
	            fecha_fin.setTime(datos_dia_fin);
	        } catch (Exception ex) {}
	  
            // The filter field is assigned directly here because the spinner callback this
            // selection triggers is swallowed by the init flag. The field, not the listener, is
            // what makes the restored filter take effect on the first load.
            sAlmacenOrigen = ERPMobile.bdPrefs.getString("PREF_FABRICACION_ULTIMO_ALMACEN_ORIGEN", "");

            if (!sAlmacenOrigen.equals("")) {
                ERPMobile.openDBRead();
                DSAlmacen dsAlmacen = new DSAlmacen();
                TAlmacen tAlmacen = dsAlmacen.loadAlmacen(sAlmacenOrigen);
                // The saved code is turned into a TAlmacen through the database so the adapter can
                // find its position.
                spinnerAlmacenOrigen.setSelection(almacenesOrigenAdapter.getPosition(tAlmacen));
            }

            sAlmacenDestino = ERPMobile.bdPrefs.getString("PREF_FABRICACION_ULTIMO_ALMACEN_DESTINO", "");

            if (!sAlmacenDestino.equals("")) {
                ERPMobile.openDBRead();
                DSAlmacen dsAlmacen = new DSAlmacen();
                TAlmacen tAlmacen = dsAlmacen.loadAlmacen(sAlmacenDestino);
                spinnerAlmacenDestino.setSelection(almacenesDestinoAdapter.getPosition(tAlmacen));
            }

            // -1 means no series was saved. Otherwise the series is loaded and its position
            // selected, the same way as the warehouses.
            iSerieSpinner = ERPMobile.bdPrefs.getInt("PREF_FABRICACION_ULTIMO_SERIE", -1);

            if (iSerieSpinner != -1) {
                ERPMobile.openDBRead();
                DSSerie dsSerie = new DSSerie();
                TSerie tSerie = dsSerie.loadSerie(iSerieSpinner);
                spinnerSerie.setSelection(seriesAdapter.getPosition(tSerie));
            }

            String estado = ERPMobile.bdPrefs.getString("PREF_FABRICACION_ULTIMO_ESTADO", "");

            if (!estado.equals("")) {
                // The saved state key is mapped back to its index in listaEstados.
                spinnerEstado.setSelection(StrUtils.getIdSpinnerUtilsKey(listaEstados, estado));
            }
            
        } catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::cargarUltimos", e);
        }
    }

    //****************************************************************
    private void guardarUltimos() {
        try {
            // Values are read from the spinners' selected items rather than from the filter
            // fields. They are written in this order, and an exception on one, such as a spinner
            // with no selection, skips everything after it.
            ERPMobile.setIntPref(ERPMobile.bdPrefs, "PREF_FABRICACION_ULTIMO_SERIE",
                    ((TSerie) spinnerSerie.getSelectedItem()).getSerie_());
            ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_FABRICACION_ULTIMO_ALMACEN_ORIGEN",
                    ((TAlmacen) spinnerAlmacenOrigen.getSelectedItem()).getAlmacen_());
            ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_FABRICACION_ULTIMO_ALMACEN_DESTINO",
                    ((TAlmacen) spinnerAlmacenDestino.getSelectedItem()).getAlmacen_());
            ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_FABRICACION_ULTIMO_FECHA_INI",
                    spinnerFechaIni.getText().toString());
            ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_FABRICACION_ULTIMO_FECHA_FIN",
                    spinnerFechaFin.getText().toString());
            ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_FABRICACION_ULTIMO_ESTADO",
                    ((SpinnerUtils) spinnerEstado.getSelectedItem()).getKey());

            // The sort is always saved, but onCreate reads it back only when the remember-sort
            // preference is enabled.
            final String PREF_KEY_ORDER_ASC = getResources().getString(R.string.key_order_asc_fab);
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, PREF_KEY_ORDER_ASC, orderAscendente);

            final String PREF_KEY_ORDER_CAMPO = getResources().getString(R.string.key_order_campo_fab);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, PREF_KEY_ORDER_CAMPO, orderCampo);
        } catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::guardarUltimos", e);
        }
    }

    //****************************************************************
    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        try {
            // Delete confirmed: the full part is loaded by the stored key, then deleted. A toast
            // shows serie/documento, for example "3/125", and the list reloads.
            if ((RequestCode == 28) &&
                    (result == AppCompatActivity.RESULT_OK)) {
                ERPMobile.openDBWrite();
                DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                TParteFabricacion tParteFabricacion = new TParteFabricacion();

                tParteFabricacion = dsParteFabricacion.loadParteFabricacion(iTipo,
                        iSerie, iDocumento);
                dsParteFabricacion.deleteParteFabricacion(tParteFabricacion);

                ERPMobile.closeDB();

                Toast.makeText(this, "Parte de fabricaci\u00f3n " +
                        iSerie + "/" + iDocumento + " eliminado correctamente.",
                        Toast.LENGTH_LONG).show();

                mostrarPartesFabricacion();
            } else if (RequestCode == 125) {
                if (result == AppCompatActivity.RESULT_OK) {
                    ERPMobile.openDBWrite();
                    DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                    dsParteFabricacion.updateParteExportado(iTipo,
                            iSerie,
                            iDocumento,
                            ERPMobile.FECHA_BLANCO, "");

                    ERPMobile.closeDB();

                    this.iTipo = -1;
                    this.iSerie = -1;
                    this.iDocumento = -1;

                    mostrarPartesFabricacion();
                } else if (result == RESULT_FIRST_USER) {
                    Toast.makeText(this, getResources().getString(R.string.pass_error_no_actualizado),
                            Toast.LENGTH_LONG).show();
                }
            } else if (RequestCode == 65 &&
                    result == AppCompatActivity.RESULT_OK) {

                thActualizarThread = new ActualizarParteFabricacion();
                thActualizarThread.execute();
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "PartesFabricacion::onFinishFragmentDialog", ex);
        }
    }

    //*******************************************************
    private void nuevoParteFabricacion() {
        try {
            TAlmacen tAlmacenOrigen = almacenesOrigenParaSpinner.get(spinnerAlmacenOrigen.getSelectedItemPosition());
            TAlmacen tAlmacenDestino = almacenesOrigenParaSpinner.get(spinnerAlmacenDestino.getSelectedItemPosition());

            // Every condition below is checked again here, whatever the toolbar icon showed.
            TSerie tSerie = seriesParaSpinner.get(spinnerSerie.getSelectedItemPosition());

            ERPMobile.openDBRead();
            DSSerie dsSeries = new DSSerie();
            dsSeries.getSeriesBloqueadas();
            ERPMobile.closeDB();

            guardarUltimos();

            int Request = 14;
            String sTitulo = "";
            String sTexto = "";

            // Checks run in this order: both warehouses chosen, then a series above 0, then that
            // series being blocked, then bit value 4 in the fabrication permissions. The first
            // failure shows its own notice. The permission notice uses request 11 and the others
            // request 14, and onFinishFragmentDialog acts on neither.
            if (!tAlmacenOrigen.getAlmacen_().equals("")
                    &&
                    !tAlmacenDestino.getAlmacen_().equals("")
                    ) {
                if (tSerie != null &&
                        tSerie.getSerie_() > 0) {
                    if (!tSerie.isSerieBloqueada()) {
                        sTitulo = getResources().getString(R.string.error);
                        sTexto = getResources().getString(R.string.no_ordenes_en_serie_no_bloqueada);

                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    } else if ((ERPMobile.vendedor.getPfabricacion() & 4)
                            !=
                            4) {
                        Request = 11;
                        sTitulo = getResources().getString(R.string.nuevo_parte_fabricacion);
                        sTexto = getResources().getString(R.string.no_permisos_crear_partes_fabricacion);

                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    } else {
                        // The new part starts from the chosen series and the warehouse filter
                        // fields. This list then finishes, so no onResume reload happens here.
                        Intent nuevoParte = new Intent(this, ParteFabricacion.class);

                        nuevoParte.putExtra("KEY_SERIE", tSerie.getSerie_());
                        nuevoParte.putExtra("KEY_ALMACEN_ORIGEN", sAlmacenOrigen);
                        nuevoParte.putExtra("KEY_ALMACEN_DESTINO", sAlmacenDestino);

                        startActivity(nuevoParte);

                        finish();
                    }
                } else {
                    sTitulo = getResources().getString(R.string.error);
                    sTexto = getResources().getString(R.string.seleccione_serie_crear_documento);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else {
                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.seleccione_almacen_origen_destino);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "PartesFabricacion::nuevoParteFabricacion", e);
        }
    }

    private void OrdenarListaPartesFabricacion() {
        try {
            // All four headers are reset to their plain titles first, so only the active column
            // ends up with an arrow.
            tv_header_documento.setText(getResources().getString(R.string.doc));
            tv_header_fecha.setText(getResources().getString(R.string.fecha));
            tv_header_alm_origen.setText(getResources().getString(R.string.origen));
            tv_header_alm_destino.setText(getResources().getString(R.string.destino));

            if (orderCampo.equals("KEY_DOCUMENTO")) {
                Collections.sort(listaPartesFabricacion, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
                        // The document key is the series padded to 4 digits followed by the number
                        // padded to 7, compared as text. Series 2 doc 15 gives "00020000015" and
                        // series 10 doc 3 gives "00100000003", so series decides first and number
                        // second. A non-numeric value makes Integer.valueOf throw out of the sort
                        // into the catch below.
                        String sSerieDocA = String.format(Locale.getDefault(), "%04d", Integer.valueOf(i1.get("FIELD_FABRICACION_SERIE").toString()));
                        String sNumeroDocA = String.format(Locale.getDefault(), "%07d", Integer.valueOf(i1.get("FIELD_FABRICACION_DOCUMENTO").toString()));
                        String sSerieDocB = String.format(Locale.getDefault(), "%04d", Integer.valueOf(i2.get("FIELD_FABRICACION_SERIE").toString()));
                        String sNumeroDocB = String.format(Locale.getDefault(), "%07d", Integer.valueOf(i2.get("FIELD_FABRICACION_DOCUMENTO").toString()));

                        String sDocA = sSerieDocA + sNumeroDocA;
                        String sDocB = sSerieDocB + sNumeroDocB;

                        if (orderAscendente) return sDocA.compareTo(sDocB);
                        else return sDocB.compareTo(sDocA);
                    }
                });
            } else if (orderCampo.equals("KEY_FECHA")) {
                Collections.sort(listaPartesFabricacion, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
                        try {
                            // Dates are parsed with ERPMobile.dateFormat. If either date fails to
                            // parse, the comparator returns 0 and the pair is treated as equal.
                            Date dt1 = ERPMobile.dateFormat.parse(i1.get("FIELD_FABRICACION_FECHA"));
                            Date dt2 = ERPMobile.dateFormat.parse(i2.get("FIELD_FABRICACION_FECHA"));

                            if (orderAscendente) return dt1.compareTo(dt2);
                            else return dt2.compareTo(dt1);
                        } catch (Exception ex) {
                            return 0;
                        }
                    }
                });
            } else if (orderCampo.equals("KEY_ALMACEN_ORIGEN")) {
                Collections.sort(listaPartesFabricacion, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
                        // Warehouse codes are compared ignoring case. Descending order is obtained
                        // by swapping the operands.
                        String sAlm1 = i1.get("FIELD_FABRICACION_ALMACEN_ORIGEN").toString();
                        String sAlm2 = i2.get("FIELD_FABRICACION_ALMACEN_ORIGEN").toString();

                        if (orderAscendente) return sAlm1.compareToIgnoreCase(sAlm2);
                        else return sAlm2.compareToIgnoreCase(sAlm1);
                    }
                });
            } else if (orderCampo.equals("KEY_ALMACEN_DESTINO")) {
                Collections.sort(listaPartesFabricacion, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> i1, HashMap<String, String> i2) {
                        String sAlm1 = i1.get("FIELD_FABRICACION_ALMACEN_DESTINO").toString();
                        String sAlm2 = i2.get("FIELD_FABRICACION_ALMACEN_DESTINO").toString();

                        if (orderAscendente) return sAlm1.compareToIgnoreCase(sAlm2);
                        else return sAlm2.compareToIgnoreCase(sAlm1);
                    }
                });
            }

            // An up arrow marks ascending and a down arrow marks descending, appended to the
            // active column's title.
            if (orderAscendente) {
                if (orderCampo.equals("KEY_DOCUMENTO"))
                    tv_header_documento.setText(tv_header_documento.getText() + getResources().getString(R.string.flecha_arriba));
                else if (orderCampo.equals("KEY_FECHA"))
                    tv_header_fecha.setText(tv_header_fecha.getText() + getResources().getString(R.string.flecha_arriba));
                else if (orderCampo.equals("KEY_ALMACEN_ORIGEN"))
                    tv_header_alm_origen.setText(tv_header_alm_origen.getText() + getResources().getString(R.string.flecha_arriba));
                else if (orderCampo.equals("KEY_ALMACEN_DESTINO"))
                    tv_header_alm_destino.setText(tv_header_alm_destino.getText() + getResources().getString(R.string.flecha_arriba));
            } else {
                if (orderCampo.equals("KEY_DOCUMENTO"))
                    tv_header_documento.setText(tv_header_documento.getText() + getResources().getString(R.string.flecha_abajo));
                else if (orderCampo.equals("KEY_FECHA"))
                    tv_header_fecha.setText(tv_header_fecha.getText() + getResources().getString(R.string.flecha_abajo));
                else if (orderCampo.equals("KEY_ALMACEN_ORIGEN"))
                    tv_header_alm_origen.setText(tv_header_alm_origen.getText() + getResources().getString(R.string.flecha_abajo));
                else if (orderCampo.equals("KEY_ALMACEN_DESTINO"))
                    tv_header_alm_destino.setText(tv_header_alm_destino.getText() + getResources().getString(R.string.flecha_abajo));
            }

            // Refreshes the rows shown by the adapter after the in-place sort.
            mPartesFabricacionAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            Log.e("ERPMobile", "Documentos::OrdenarListaPartesFabricacion::onPostExecute", ex);
        }
    }

    /**
     * Re-imports the part in hmParteFabricacionActualizar from the ERP on a background thread,
     * then reports success or failure in a notice and reloads the list. Unlike the loading task,
     * its progress dialog can be cancelled.
     */
    public class ActualizarParteFabricacion extends AsyncTask<Void, String, Boolean> {
        String mensaje = getResources().getString(R.string.actualizando_documento);
        AlertDialog dialog = new SpotsDialog(PartesFabricacion.this, mensaje, R.style.ERP_SpotsDialog);

        @Override
        protected void onPreExecute() {
            // Cancelling the dialog cancels the task with interruption and reloads the list. A
            // cancelled AsyncTask skips onPostExecute, so in that case no result notice is shown
            // and hmParteFabricacionActualizar is not cleared.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    thActualizarThread.cancel(true);
                    mostrarPartesFabricacion();
                }
            });

            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean bRes = false;

            try {
                // The ERP connection is checked first. If it fails, nothing is fetched and the
                // result stays false.
                boolean bComprobarConexion = ERPMobile.ComprobarConexionERP(true);

                if (bComprobarConexion) {
                    ERPMobile.openDBWrite();
                    DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();

                    int iTipo_ = hmParteFabricacionActualizar.getTipo_();
                    int iSerie_ = hmParteFabricacionActualizar.getSerie().getSerie_();
                    int iDocumento_ = hmParteFabricacionActualizar.getDocumento_();

                    // The result is whatever getParteFabricacionFromERP reports for the part's
                    // tipo, serie and documento. Any exception turns it into false.
                    bRes = dsParteFabricacion.getParteFabricacionFromERP(iTipo_, iSerie_, iDocumento_);
                }
            } catch (Exception e) {
                bRes = false;
            }

            return bRes;
        }

        @Override
        protected void onProgressUpdate(String... progreso) {
            super.onProgressUpdate(progreso);
            dialog.setMessage("Importando orden " + progreso[0]);
        }

        @Override
        protected void onPostExecute(Boolean bRes) {
            super.onPostExecute(bRes);
            // The refresh target is cleared before reporting, whatever the outcome.
            hmParteFabricacionActualizar = null;

            String sTitulo = "";
            String sTexto = "";
            int Request = 14;

            try {
                sTitulo = getResources().getString(R.string.actualizar_documento);
                sTexto = getResources().getString(R.string.documento_actualizado_correctamente);

                // Any non-true result replaces the success text with the ERP connection error tip.
                if (bRes != true) {
                    sTexto = getResources().getString(R.string.error_conectando_erpmobile_tip);
                }

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                // The list is reloaded before the progress dialog closes, so refreshed data is
                // requested as soon as the notice appears.
                mostrarPartesFabricacion();

                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            } catch (Exception ex) {
                Log.e("ERPMobile", "Documentos::ActualizarDocumento::onPostExecute", ex);
            }
        }
    }
}

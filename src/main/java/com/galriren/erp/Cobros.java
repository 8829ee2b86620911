/*
 * Lists receivable movements for the logged-in seller, filtered by client, type, state, date range
 * and seller, and lets the user record, delete, print or re-date a payment and open its source
 * document. Each filter change is saved to bdPrefs and calls cargarCobros, which runs CargarCobros
 * off the UI thread; its onPostExecute installs a new CobrosAdapter and the totals. Every action
 * works on the static movimientoSeleccionado, set when a row's context menu opens, and dialog
 * answers come back through onFinishFragmentDialog by request code. Started with KEY_COBRAR,
 * onResume loads one movement from the intent, goes straight to realizarCobro and returns to the
 * caller afterwards.
 */
package com.galriren.erp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelbedor.dialog.SpotsDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.galriren.adapters.CobrosAdapter;
import com.galriren.adapters.ConceptosCarteraAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TConceptoCartera;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TVendedor;
import com.galriren.cursoradapters.ClientesAutoCompleteCursorAdapter;
import com.galriren.datasources.DSConceptoCartera;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mirko.android.datetimepicker.date.DatePickerDialog;

/**
 * The request codes handled in onFinishFragmentDialog (12, 14, 48 and 16) are the ones this class
 * passes to AvisoDialog.newInstance, so the code chosen when a notice is shown decides what
 * happens after the user answers it.
 */
public class Cobros extends AppCompatActivity implements ERPMobileDialogInterface {
    /**
     * Movement that every action acts on. It is static, so it is shared rather than held per
     * instance. It is set from the tapped row in onCreateContextMenu or from the intent extras in
     * onResume. It is set to null by cargarCobros, by a failed payment and by a cancelled payment
     * popup, so code that reaches it after those points sees null.
     */
    public static TMovimientoCartera movimientoSeleccionado = new TMovimientoCartera();
    private VendedoresAdapter adapterEmpleados;
    /**
     * Read once in onCreate from the preference. When true, the totals row stays gone and
     * onPostExecute skips writing the three totals.
     */
    private boolean bOcultarLayoutTotales;
    private LinearLayout barra_estado;
    /**
     * The date pickers open on these calendars. They start at the current moment and move to the
     * last saved filter dates only when cargarUltimasFechas can parse them.
     */
    private Calendar calFechaFin;
    private Calendar calFechaIni;
    /**
     * Shown by the list whenever it has no adapter. cargarCobros switches its text between the
     * no-movements message and the no-permission message.
     */
    private View emptyViewAdapter;
    ArrayAdapter<String> estadosAdapter;
    private AutoCompleteTextView et_nombre_cliente;
    private LinearLayout focusHeader;
    private TextView header_cliente;
    private TextView header_debe;
    private TextView header_documento;
    private TextView header_fecha;
    private TextView header_haber;
    private InputMethodManager imm;
    /**
     * Preference keys read from string resources. Each pairs with the s* field of the same filter,
     * and that field is written under its key whenever the user changes the filter.
     */
    private String keyEstados;
    private String keyTipos;
    private String keyUltimaFechaFin;
    private String keyUltimaFechaIni;
    private String keyVendedor;
    private CobrosAdapter lineasCobrosAdapter;
    /**
     * The rows last delivered by CargarCobros. It is null before the first load and after a failed
     * one. The header sorts reorder it in place.
     */
    private ArrayList<TMovimientoCartera> listaCobros;
    private ListView listview_cobros;
    private LinearLayout ll_totales;
    private AppBarLayout mAppBarLayout;
    /**
     * Current filter values: the selected label of the type spinner and of the state spinner, and
     * the selected seller's id. Each is passed unchanged to loadCobros.
     */
    private String sEstados;
    private String sTipos;
    private String sVendedor;
    private Spinner sp_estados;
    private Spinner sp_tipos;
    private Spinner spinnerEmpleados;
    private TextView spinner_fecha_fin;
    private TextView spinner_fecha_ini;
    ArrayAdapter<String> tiposAdapter;
    private TextView tv_debe_total;
    private TextView tv_haber_total;
    private TextView tv_total_total;
    /**
     * True until each spinner's first onItemSelected call, which Android fires for the preset
     * selection. The listener uses that call up, so restoring a saved filter neither saves it
     * again nor reloads the list. initEmpleados below does the same for the seller spinner.
     */
    private boolean bTipos = true;
    private boolean bEstados = true;
    private ArrayList<TVendedor> alEmpleados = new ArrayList();
    private boolean initEmpleados = true;
    /**
     * One direction flag shared by all five header sorts. It starts false, so the first header tap
     * sorts descending. Every sort that succeeds flips it, so tapping a different column continues
     * the alternation instead of starting over.
     */
    private boolean orderASC = false;
    /**
     * Client id filter. -1 means no client, and any edit of the client field sets it back to -1.
     */
    private int iCliente_ = -1;
    /**
     * Set from the KEY_COBRAR extra. The activity was opened to collect one movement and goes back
     * to its caller afterwards instead of staying on the list.
     */
    private boolean bCobroExterno = false;
    /**
     * Makes sure only the first onResume opens the external payment, and that later resumes do not
     * open it again.
     */
    private boolean bCobroExternoIniciado = false;
    /**
     * Set when pedirAnticipoEnDocumento starts Documento. In external mode the next onResume then
     * leaves the activity.
     */
    private boolean bDocumentoAbierto = false;

    /**
     * Wires the views and filters in dependency order. Each s* filter is read from prefs before
     * its spinner is built, because the spinner preselects that value. The date keys are set
     * before cargarUltimasFechas reads them. The list itself is loaded by onResume, not here.
     * Every step sits in one try whose catch is empty, so a failure silently skips the remaining
     * setup and nothing is logged.
     */
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            setContentView(R.layout.cobros);
            this.mAppBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
            // The app bar is laid out by a CoordinatorLayout. Its behavior is replaced with one
            // whose drag callback always refuses, so the bar cannot be dragged. This step is
            // skipped when the view or its layout params are missing.
            if (!(this.mAppBarLayout == null || this.mAppBarLayout.getLayoutParams() == null)) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.mAppBarLayout.getLayoutParams();
                AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();
                appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                layoutParams.setBehavior(appBarLayoutBehaviour);
            }
            // The printer connection is started here. The context menu and the auto-print step
            // later only test hayImpresoraMovil.
            ERPMobile.conectarImpresoraMovil();
            this.barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(this.barra_estado);
            this.focusHeader = (LinearLayout) findViewById(R.id.cobros_layout_cabecera);
            this.bCobroExterno = getIntent().getBooleanExtra("KEY_COBRAR", false);
            this.et_nombre_cliente = (AutoCompleteTextView) findViewById(R.id.cobros_et_cliente_nombre);
            this.et_nombre_cliente.setAdapter(new ClientesAutoCompleteCursorAdapter(this, 6));
            // Picking a suggestion reads the cliente_ column from the suggestion's cursor row and
            // reloads with that client. It then hides the keyboard and moves focus to the header
            // so the field does not keep it.
            this.et_nombre_cliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Cursor c = (Cursor) parent.getItemAtPosition(position);
                    Cobros.this.iCliente_ = c.getInt(c.getColumnIndex("cliente_"));
                    Cobros.this.cargarCobros();
                    Cobros.this.imm.hideSoftInputFromWindow(Cobros.this.et_nombre_cliente.getWindowToken(), 0);
                    Cobros.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    Cobros.this.focusHeader.requestFocusFromTouch();
                }
            });
            this.et_nombre_cliente.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Any edit drops the client filter back to -1, but the list reloads only when the
                // field becomes empty. While a partial name is typed the old rows stay on screen
                // until a suggestion is picked, the text is cleared or another filter triggers a
                // reload, which then ignores the client.
                public void afterTextChanged(Editable s) {
                    if (Cobros.this.iCliente_ != -1) {
                        Cobros.this.iCliente_ = -1;
                    }
                    if (s.length() == 0) {
                        Cobros.this.cargarCobros();
                    }
                }
            });
            this.listview_cobros = (ListView) findViewById(R.id.cobros_lv_movimientos_cartera);
            this.ll_totales = (LinearLayout) findViewById(R.id.cobros_totales);
            this.bOcultarLayoutTotales = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_ocultar_totales_listas_cobros), false);
            if (this.bOcultarLayoutTotales) {
                this.ll_totales.setVisibility(View.GONE);
            }
            this.tv_debe_total = (TextView) findViewById(R.id.cobros_tv_debe_total);
            this.tv_haber_total = (TextView) findViewById(R.id.cobros_tv_haber_total);
            this.tv_total_total = (TextView) findViewById(R.id.cobros_tv_total_total);
            this.header_cliente = (TextView) findViewById(R.id.cobros_tv_cliente);
            this.header_fecha = (TextView) findViewById(R.id.cobros_tv_fecha);
            this.header_documento = (TextView) findViewById(R.id.cobros_tv_documento);
            this.header_debe = (TextView) findViewById(R.id.cobros_tv_debe);
            this.header_haber = (TextView) findViewById(R.id.cobros_tv_haber);
            this.sp_tipos = (Spinner) findViewById(R.id.cobros_sp_tipos);
            this.keyTipos = getResources().getString(R.string.key_tipo_cobro);
            this.sTipos = ERPMobile.bdPrefs.getString(this.keyTipos, getResources().getString(R.string.todos));
            // Must come after sTipos is read, because cargarSpinnerTipos preselects that label.
            // The state spinner below has the same order.
            cargarSpinnerTipos();
            this.sp_estados = (Spinner) findViewById(R.id.cobros_sp_estados);
            this.keyEstados = getResources().getString(R.string.key_estado_cobro);
            this.sEstados = ERPMobile.bdPrefs.getString(this.keyEstados, getResources().getString(R.string.todos));
            cargarSpinnerEstados();
            this.spinner_fecha_ini = (TextView) findViewById(R.id.cobros_spinner_fecha_ini);
            this.spinner_fecha_fin = (TextView) findViewById(R.id.cobros_spinner_fecha_fin);
            this.spinner_fecha_ini.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Cobros.this.showDialogFechaIni();
                }
            });
            this.spinner_fecha_fin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Cobros.this.showDialogFechaFin();
                }
            });
            // Both calendars start at the current moment. cargarUltimasFechas may move them when
            // the remember-dates preference is on.
            this.calFechaIni = Calendar.getInstance();
            this.calFechaFin = Calendar.getInstance();
            this.keyUltimaFechaIni = getResources().getString(R.string.key_ultima_fecha_ini_cobros);
            this.keyUltimaFechaFin = getResources().getString(R.string.key_ultima_fecha_fin_cobros);
            // Saved dates are restored only when the remember-filters preference is on; it
            // defaults to off.
            if (ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_recordar_filtros_fechas), false)) {
                cargarUltimasFechas();
            }
            this.spinnerEmpleados = (Spinner) findViewById(R.id.cobros_spinner_vendedor);
            // The DSVendedor query below needs the read connection opened on this line.
            ERPMobile.openDBRead();
            this.alEmpleados = new DSVendedor().getVendedoresParaSpinner("Todos");
            this.keyVendedor = getResources().getString(R.string.key_vendedor_cobro);
            this.sVendedor = ERPMobile.bdPrefs.getString(this.keyVendedor, getResources().getString(R.string.todos));
            // Needs alEmpleados and sVendedor set first, because the adapter is built on that list
            // and the saved seller is preselected from it.
            cargarEmpleados();
            // Each header tap sorts listaCobros in place by that column and notifies the adapter.
            // Before any successful load listaCobros is null, so Collections.sort throws. The
            // empty catch swallows that, and orderASC is not flipped.
            this.header_cliente.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Integer compare of client ids. With orderASC true, client 3 comes before
                        // client 7; otherwise 7 comes before 3.
                        Collections.sort(Cobros.this.listaCobros, new Comparator<TMovimientoCartera>() {
                            public int compare(TMovimientoCartera i1, TMovimientoCartera i2) {
                                if (Cobros.this.orderASC) {
                                    return Integer.valueOf(i1.getCliente_()).compareTo(Integer.valueOf(i2.getCliente_()));
                                }
                                return Integer.valueOf(i2.getCliente_()).compareTo(Integer.valueOf(i1.getCliente_()));
                            }
                        });
                        Cobros.this.orderASC = !Cobros.this.orderASC;
                        Cobros.this.lineasCobrosAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
            this.header_fecha.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Compares by getFecha. A null date throws inside compare, which aborts
                        // the whole sort through the catch and leaves the list order as it was.
                        Collections.sort(Cobros.this.listaCobros, new Comparator<TMovimientoCartera>() {
                            public int compare(TMovimientoCartera i1, TMovimientoCartera i2) {
                                if (Cobros.this.orderASC) {
                                    return i1.getFecha().compareTo(i2.getFecha());
                                }
                                return i2.getFecha().compareTo(i1.getFecha());
                            }
                        });
                        Cobros.this.orderASC = !Cobros.this.orderASC;
                        Cobros.this.lineasCobrosAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
            this.header_documento.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Plain String compare, so the order is lexical and case sensitive: a
                        // document text ending in 10 sorts before one ending in 9 when the
                        // prefixes match.
                        Collections.sort(Cobros.this.listaCobros, new Comparator<TMovimientoCartera>() {
                            public int compare(TMovimientoCartera i1, TMovimientoCartera i2) {
                                if (Cobros.this.orderASC) {
                                    return i1.getTextoDocumento().compareTo(i2.getTextoDocumento());
                                }
                                return i2.getTextoDocumento().compareTo(i1.getTextoDocumento());
                            }
                        });
                        Cobros.this.orderASC = !Cobros.this.orderASC;
                        Cobros.this.lineasCobrosAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
            this.header_debe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Debe is compared numerically through Double.compareTo, so 100.5 comes
                        // after 20.0 in ascending order.
                        Collections.sort(Cobros.this.listaCobros, new Comparator<TMovimientoCartera>() {
                            public int compare(TMovimientoCartera i1, TMovimientoCartera i2) {
                                if (Cobros.this.orderASC) {
                                    return Double.valueOf(i1.getDebe()).compareTo(Double.valueOf(i2.getDebe()));
                                }
                                return Double.valueOf(i2.getDebe()).compareTo(Double.valueOf(i1.getDebe()));
                            }
                        });
                        Cobros.this.orderASC = !Cobros.this.orderASC;
                        Cobros.this.lineasCobrosAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
            // Same numeric comparison as the debe column, applied to haber.
            this.header_haber.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Collections.sort(Cobros.this.listaCobros, new Comparator<TMovimientoCartera>() {
                            public int compare(TMovimientoCartera i1, TMovimientoCartera i2) {
                                if (Cobros.this.orderASC) {
                                    return Double.valueOf(i1.getHaber()).compareTo(Double.valueOf(i2.getHaber()));
                                }
                                return Double.valueOf(i2.getHaber()).compareTo(Double.valueOf(i1.getHaber()));
                            }
                        });
                        Cobros.this.orderASC = !Cobros.this.orderASC;
                        Cobros.this.lineasCobrosAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
            // A plain tap opens the same context menu as a long press. So every row action goes
            // through onCreateContextMenu, and movimientoSeleccionado is always set before the
            // action runs.
            this.listview_cobros.setClickable(true);
            this.listview_cobros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Cobros.this.listview_cobros.showContextMenuForChild(view);
                }
            });
            // The empty view is inflated, added to the list's parent and registered with
            // setEmptyView. The list shows it whenever its adapter is null or empty, which is how
            // cargarCobros and onPostExecute display the empty and no-permission states.
            this.emptyViewAdapter = getLayoutInflater().inflate(R.layout.item_empty, null);
            ((TextView) this.emptyViewAdapter).setText(getResources().getString(R.string.no_movimientos_defecto));
            ((ViewGroup) this.listview_cobros.getParent()).addView(this.emptyViewAdapter);
            this.listview_cobros.setEmptyView(this.emptyViewAdapter);
            registerForContextMenu(this.listview_cobros);
        } catch (Exception e) {
        }
    }

    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume. The external payment starts only once, and returning from its
            // document goes back to the caller. Otherwise the list is reloaded.
            if (this.bCobroExterno && this.bDocumentoAbierto) {
                onBackPressed();
            } else if (this.bCobroExterno && !this.bCobroExternoIniciado) {
                this.bCobroExternoIniciado = true;
                // Missing extras default to -1. When loadMovimientoCartera returns null, the
                // request-12 notice is shown, and answering it always sends the activity back.
                int iVto_ = getIntent().getIntExtra("KEY_VENCIMIENTO", -1);
                int iNum_ = getIntent().getIntExtra("KEY_NUMERO_VENCIMIENTO", -1);
                ERPMobile.openDBRead();
                movimientoSeleccionado = new DSMovimientoCartera().loadMovimientoCartera(iVto_, iNum_);
                if (movimientoSeleccionado != null) {
                    realizarCobro();
                } else {
                    AvisoDialog.newInstance(12, getResources().getString(R.string.gestion_cobros), getResources().getString(R.string.error_cargando_cobro)).show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else if (!this.bCobroExterno && ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_cargar_cobros_por_defecto), true)) {
                // Runs only in list mode and only with the load-by-default preference, which
                // defaults to on. With it off, the list stays as it was until a filter changes.
                cargarCobros();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::onResume ", e);
        }
        // Runs even when the try above failed. It moves focus off the client field so the keyboard
        // does not open for that field.
        this.focusHeader.requestFocusFromTouch();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.cobros_menu, menu);
            // The generate item is always hidden. Its branch in onOptionsItemSelected only
            // consumes the tap.
            menu.findItem(R.id.cobros_menu_generar_cobro).setVisible(false);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::onCreateOptionsMenu", e);
        }
        return true;
    }

    /**
     * Returns true for the items handled here and also when handling throws. So a failure is
     * logged but the item is never passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.cobros_menu_ayuda) {
                Intent ayuda = new Intent(this, AyudaDialog.class);
                ayuda.putExtra("KEY_AYUDA", 4);
                startActivityForResult(ayuda, 0);
                return true;
            } else if (id == R.id.cobros_menu_generar_cobro) {
                return true;
            } else {
                if (id == android.R.id.home) {
                    // Up navigation goes through onBackPressed, so it follows the same
                    // KEY_ACTIVITY_RETURN rule as the back key.
                    onBackPressed();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::onOptionsItemSelected", e);
            return true;
        }
    }

    /**
     * Builds the row menu and records the row as movimientoSeleccionado. Visibility depends on the
     * type. An A with a MOBILE subtipo offers edit, and a P offers generate. Any other type shows
     * collect or delete depending on modificado and cobrado. An A without MOBILE shows neither.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
            ((TextView) headerView.findViewById(R.id.context_menu_titulo)).setText(R.string.menu_cobros);
            menu.setHeaderView(headerView);
            getMenuInflater().inflate(R.menu.cobros_menu_context, menu);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            movimientoSeleccionado = new TMovimientoCartera();
            // info.position indexes the adapter built by the last load, so the selection is the
            // movement drawn on that row.
            movimientoSeleccionado = this.lineasCobrosAdapter.getItem(info.position);
            MenuItem item_cobrar = menu.findItem(R.id.cliente_cartera_menu_cobrar);
            MenuItem item_eliminar = menu.findItem(R.id.cliente_cartera_menu_eliminar);
            MenuItem item_imprimir = menu.findItem(R.id.cliente_cartera_menu_imprimir);
            MenuItem item_cambiar_fecha = menu.findItem(R.id.cliente_cartera_menu_cambiar_fecha);
            if (movimientoSeleccionado.getTipo().equals("A") && movimientoSeleccionado.getSubtipo().contains("MOBILE")) {
                item_cobrar.setTitle(getResources().getString(R.string.editar_cobro));
                item_cobrar.setVisible(true);
                item_eliminar.setVisible(false);
            } else if (movimientoSeleccionado.getTipo().equals("P")) {
                item_cobrar.setTitle(getResources().getString(R.string.generar_cobro));
                item_cobrar.setVisible(true);
                item_eliminar.setVisible(false);
            } else if (!(movimientoSeleccionado.getTipo().equals("A") || movimientoSeleccionado.getTipo().equals("P")) || movimientoSeleccionado.getSubtipo().contains("MOBILE")) {
                // Reached only for types other than A and P. The earlier branches take every P and
                // every A with MOBILE, and an A without MOBILE fails both sides of this test. A
                // movement modified on the device can only be deleted. An unmodified one can be
                // collected until it is cobrado, after which it offers neither.
                if (movimientoSeleccionado.isModificado()) {
                    item_cobrar.setVisible(false);
                    item_eliminar.setVisible(true);
                } else if (!movimientoSeleccionado.isModificado() && !movimientoSeleccionado.isCobrado()) {
                    item_cobrar.setVisible(true);
                    item_eliminar.setVisible(false);
                } else if (!movimientoSeleccionado.isModificado() && movimientoSeleccionado.isCobrado()) {
                    item_cobrar.setVisible(false);
                    item_eliminar.setVisible(false);
                }
            } else {
                // An A whose subtipo lacks MOBILE gets neither collect nor delete.
                item_cobrar.setVisible(false);
                item_eliminar.setVisible(false);
            }
            if (!ERPMobile.hayImpresoraMovil()) {
                item_imprimir.setVisible(false);
                item_imprimir.setEnabled(false);
            }
            // The date-change item stays as the menu resource defines it unless the preference
            // allows changes; the preference defaults to off. The early return skips only this
            // final step, because the other items are already set.
            if (!ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_permitir_cambio_fecha_cobros), false)) {
                return;
            }
            // Example: a C movement modified on the device qualifies, and so does any A, P or C
            // whose subtipo contains MOBILE. An unmodified C without MOBILE does not.
            if ((movimientoSeleccionado.getTipo().equals("A") || movimientoSeleccionado.getTipo().equals("P") || movimientoSeleccionado.getTipo().equals("C")) && (movimientoSeleccionado.getSubtipo().contains("MOBILE") || movimientoSeleccionado.isModificado())) {
                item_cambiar_fecha.setVisible(true);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::onCreateContextMenu", e);
        }
    }

    /**
     * Dispatches the row menu items against movimientoSeleccionado. Printing, mailing the PDF and
     * viewing the PDF are delegated to the movement object itself. Unknown items return false.
     */
    public boolean onContextItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.cliente_cartera_menu_cobrar) {
                realizarCobro();
                return true;
            } else if (id == R.id.cliente_cartera_menu_eliminar) {
                eliminarCobro();
                return true;
            } else if (id == R.id.cliente_cartera_menu_ver_documento) {
                abrirDocumento();
                return true;
            } else if (id == R.id.cliente_cartera_menu_imprimir) {
                movimientoSeleccionado.impresionReciboMovil();
                return true;
            } else if (id == R.id.cliente_cartera_menu_adjuntar_mail_pdf) {
                movimientoSeleccionado.adjuntarPDFMail();
                return true;
            } else if (id == R.id.cliente_cartera_menu_ver_pdf) {
                movimientoSeleccionado.verPDF();
                return true;
            } else if (id == R.id.cliente_cartera_menu_cambiar_fecha) {
                // The picker opens on the movement's current date. Nothing is saved when a date is
                // picked. A confirmation with request code 14 appears first, and only its positive
                // callback writes the new date with openDBWrite and updateMovimientoCartera and
                // then redraws the list.
                final Calendar fechaCobro = Calendar.getInstance();
                fechaCobro.setTime(movimientoSeleccionado.getFecha());
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        fechaCobro.set(year, monthOfYear, dayOfMonth);
                        // Year 1900 is treated as no date chosen, and the movement is left as it
                        // was. The picker's delete button is relabelled as cancel below.
                        if (year != 1900) {
                            final AvisoDialog dialogFragment = AvisoDialog.newInstance(14, Cobros.this.getResources().getString(R.string.actualizar_cobro), Cobros.this.getResources().getString(R.string.cambiar_fecha_cobro));
                            dialogFragment.setNegBt(true);
                            dialogFragment.setCallbackClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // fechaCobro was already set from the pick, so the confirmed
                                    // value is the chosen day. The time of day carries over from
                                    // the old date, because Calendar.set(year, month, day) leaves
                                    // the other fields as they were.
                                    Cobros.movimientoSeleccionado.setFecha(fechaCobro.getTime());
                                    ERPMobile.openDBWrite();
                                    new DSMovimientoCartera().updateMovimientoCartera(Cobros.movimientoSeleccionado);
                                    Cobros.this.lineasCobrosAdapter.notifyDataSetChanged();
                                    dialogFragment.dismiss();
                                }
                            });
                            dialogFragment.show(Cobros.this.getSupportFragmentManager(), "Aviso dialogo");
                        }
                    }
                }, fechaCobro.get(Calendar.YEAR), fechaCobro.get(Calendar.MONTH), fechaCobro.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setDeleteButtonText(getResources().getString(R.string.cancelar));
                datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
            } else if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::onContextItemSelected", e);
            return false;
        }
    }

    /**
     * Back and Up both end in volverAPrincipal.
     */
    public void onBackPressed() {
        volverAPrincipal();
    }

    /**
     * With KEY_ACTIVITY_RETURN the activity just finishes and the caller's screen shows again.
     * Otherwise it starts Principal before finishing, so the user lands on that screen.
     */
    private void volverAPrincipal() {
        try {
            if (getIntent().getBooleanExtra("KEY_ACTIVITY_RETURN", false)) {
                finish();
                return;
            }
            startActivity(new Intent(this, Principal.class));
            finish();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Cobros::volverAPrincipal", e);
        }
    }

    /**
     * Checks the selected movement. An A or P movement is sent to its document to record an
     * advance; any other movement gets the payment popup. This needs bit 4 of the seller's
     * vencimientos permissions. Without it an error with request code 14 is shown, which in
     * external mode also sends the activity back.
     */
    private void realizarCobro() {
        int concepto_cobro;
        try {
            if ((ERPMobile.vendedor.getPvencimientos() & 4) != 4) {
                AvisoDialog.newInstance(14, getResources().getString(R.string.error), getResources().getString(R.string.usuario_sin_permiso, new Object[]{ERPMobile.vendedor.getLogin(), getString(R.string.crear_vencimientos)})).show(getSupportFragmentManager(), "Aviso dialogo");
                return;
            }
            // Preferred concept id, stored as text. A missing or non-numeric value leaves -1,
            // meaning no preferred concept.
            concepto_cobro = -1;
            try {
                concepto_cobro = Integer.valueOf(ERPMobile.bdPrefs.getString("conceptocartera_defecto", "-1")).intValue();
            } catch (Exception e) {
            }
            // Checks run in this order. A non-A movement that is already cobrado, or a C that is
            // already modificado, gets the already-collected error. Otherwise, a movement that is
            // not A, not modified and has debe 0 gets the empty-payment error. Example: a P that
            // is not cobrado, not modified and has debe 0 gets the empty error; a cobrado C gets
            // the already-collected error.
            if (movimientoSeleccionado.getTipo().equals("A") || !movimientoSeleccionado.isCobrado()) {
                if (!movimientoSeleccionado.getTipo().equals("C") || !movimientoSeleccionado.isModificado()) {
                    if (movimientoSeleccionado.getTipo().equals("A") || movimientoSeleccionado.isModificado() || movimientoSeleccionado.getDebe() != 0.0d) {
                        // Uses contains, not equals: any type text holding A or P goes to the
                        // document, so only the remaining types reach the concept popup.
                        if (movimientoSeleccionado.getTipo().contains("A") || movimientoSeleccionado.getTipo().contains("P")) {
                            pedirAnticipoEnDocumento();
                            return;
                        }
                        ERPMobile.openDBRead();
                        DSConceptoCartera dsConcepto = new DSConceptoCartera();
                        final ArrayList<TConceptoCartera> conceptosParaSpinner = dsConcepto.getConceptosParaSpinner("Seleccionar...");
                        TConceptoCartera conceptoCartera = null;
                        if (concepto_cobro != -1) {
                            conceptoCartera = dsConcepto.loadConcepto(concepto_cobro);
                        }
                        // The popup opens only when the concept list has more than one entry.
                        // Otherwise the method returns without showing anything.
                        if (conceptosParaSpinner.size() > 1) {
                            final Dialog cobroDialog = new Dialog(this);
                            cobroDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            cobroDialog.setContentView(R.layout.popup_cobro);
                            // The popup is not cancelable, so it closes only through its save or
                            // cancel button. Both buttons hide the keyboard and return focus to
                            // the header.
                            cobroDialog.setCancelable(false);
                            ((TextView) cobroDialog.findViewById(R.id.cobro_tv_fecha)).setText(ERPMobile.dateFormat.format(new Date()));
                            ((TextView) cobroDialog.findViewById(R.id.cobro_tv_vendedor)).setText(ERPMobile.vendedor.getNombre());
                            final EditText et_cantidad = (EditText) cobroDialog.findViewById(R.id.cobro_et_cantidad);
                            et_cantidad.setSelectAllOnFocus(true);
                            et_cantidad.setGravity(Gravity.RIGHT);
                            et_cantidad.setMaxLines(1);
                            // Negative and fractional amounts are accepted.
                            et_cantidad.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                            // The amount starts at the pending amount and is fully selected, so
                            // typing replaces it. The window is set to keep the keyboard visible
                            // while the popup is open.
                            et_cantidad.setText(ERPMobile.doble2dec.format(movimientoSeleccionado.getPendiente()));
                            et_cantidad.requestFocusFromTouch();
                            et_cantidad.selectAll();
                            this.imm.showSoftInput(et_cantidad, 0);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            final EditText et_descripcion = (EditText) cobroDialog.findViewById(R.id.cobro_et_descripcion);
                            final Spinner spinner_conceptos = (Spinner) cobroDialog.findViewById(R.id.cobro_spinner_concepto);
                            ConceptosCarteraAdapter conceptosAdapter = new ConceptosCarteraAdapter(this, R.layout.spinner_item_small, conceptosParaSpinner);
                            conceptosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                            spinner_conceptos.setAdapter(conceptosAdapter);
                            // Preselects the preferred concept and copies its name into the
                            // description. The block below reads the same preference again and
                            // reselects it. The spinner listener then copies the selected
                            // concept's name into the description, so a typed description is
                            // replaced whenever the concept selection changes.
                            if (conceptoCartera != null) {
                                spinner_conceptos.setSelection(conceptosAdapter.getPosition(conceptoCartera));
                                et_descripcion.setText(conceptoCartera.getNombre());
                            }
                            try {
                                concepto_cobro = Integer.valueOf(ERPMobile.bdPrefs.getString("conceptocartera_defecto", "-1")).intValue();
                                if (concepto_cobro != -1) {
                                    ERPMobile.openDBRead();
                                    TConceptoCartera conceptoDefecto = new DSConceptoCartera().loadConcepto(concepto_cobro);
                                    ERPMobile.closeDB();
                                    spinner_conceptos.setSelection(conceptosAdapter.getPosition(conceptoDefecto));
                                }
                            } catch (Exception e2) {
                            }
                            spinner_conceptos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                    et_descripcion.setText(conceptosParaSpinner.get(pos).getNombre());
                                }

                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            ((Button) cobroDialog.findViewById(R.id.cobro_bt_guardar)).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // A selection at position 0 is refused with a request-14
                                    // notice, which in external mode also sends the activity back.
                                    // Any later position records the payment.
                                    if (spinner_conceptos.getSelectedItemPosition() > 0) {
                                        try {
                                            // The amount is parsed with doble2dec, the same format
                                            // used to fill it in. Text it cannot parse throws and
                                            // goes to the catch below, which handles it like a
                                            // failed payment: it reloads or leaves, and clears
                                            // movimientoSeleccionado.
                                            double cantidad = ERPMobile.doble2dec.parse(et_cantidad.getText().toString()).doubleValue();
                                            // generarCobro receives the concept id, the
                                            // description and the amount. A true result goes on to
                                            // the print check; false closes the same way as a
                                            // failure.
                                            boolean cobrado = Cobros.movimientoSeleccionado.generarCobro(((TConceptoCartera) spinner_conceptos.getSelectedItem()).getConcepto_(), et_descripcion.getText().toString(), cantidad);
                                            if (cobrado) {
                                                Cobros.this.comprobarImprimirAuto();
                                            } else {
                                                Cobros.this.cerrarCobros();
                                                Cobros.movimientoSeleccionado = null;
                                            }
                                        } catch (Exception e) {
                                            Cobros.this.cerrarCobros();
                                            Cobros.movimientoSeleccionado = null;
                                        }
                                        Cobros.this.imm.hideSoftInputFromWindow(et_cantidad.getWindowToken(), 0);
                                        Cobros.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                        Cobros.this.focusHeader.requestFocusFromTouch();
                                        cobroDialog.dismiss();
                                        return;
                                    }
                                    AvisoDialog.newInstance(14, Cobros.this.getResources().getString(R.string.gestion_cobros), Cobros.this.getResources().getString(R.string.error_cobro_sin_concepto)).show(Cobros.this.getSupportFragmentManager(), "Aviso dialogo");
                                }
                            });
                            ((Button) cobroDialog.findViewById(R.id.cobro_bt_cancelar)).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Cobros.this.imm.hideSoftInputFromWindow(et_cantidad.getWindowToken(), 0);
                                    Cobros.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    Cobros.this.focusHeader.requestFocusFromTouch();
                                    cobroDialog.dismiss();
                                    // Cancel clears the client filter and the selection without
                                    // reloading. In external mode no list is in use, so the
                                    // activity goes back.
                                    Cobros.this.iCliente_ = -1;
                                    Cobros.movimientoSeleccionado = null;
                                    if (Cobros.this.bCobroExterno) {
                                        Cobros.this.onBackPressed();
                                    }
                                }
                            });
                            cobroDialog.show();
                            return;
                        }
                        return;
                    }
                    AvisoDialog.newInstance(14, getResources().getString(R.string.gestion_cobros), getResources().getString(R.string.error_cobro_vacio)).show(getSupportFragmentManager(), "Aviso dialogo");
                    return;
                }
            }
            AvisoDialog.newInstance(14, getResources().getString(R.string.gestion_cobros), getResources().getString(R.string.error_cobro_ya_cobrado)).show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e3) {
            Log.e("ERPMobile", "Error Cobros::realizarCobro", e3);
        }
    }

    /**
     * Deleting needs bit 1 of the vencimientos permissions and applies only to movements modified
     * on the device. The confirmation uses request code 48 and shows the haber amount. The
     * deletion itself happens in onFinishFragmentDialog.
     */
    private void eliminarCobro() {
        try {
            if ((ERPMobile.vendedor.getPvencimientos() & 1) != 1) {
                AvisoDialog.newInstance(14, getResources().getString(R.string.error), getResources().getString(R.string.usuario_sin_permiso, new Object[]{ERPMobile.vendedor.getLogin(), getString(R.string.eliminar_vencimientos)})).show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (movimientoSeleccionado.isModificado()) {
                AvisoDialog dialogFragment = AvisoDialog.newInstance(48, getResources().getString(R.string.eliminar_cobro), getResources().getString(R.string.eliminar_cobro_txt, new Object[]{ERPMobile.doble2dec.format(movimientoSeleccionado.getHaber())}));
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                AvisoDialog.newInstance(14, getResources().getString(R.string.gestion_cobros), getResources().getString(R.string.error_cobro_eliminar_erp)).show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Cobros::eliminarCobro", e);
        }
    }

    /**
     * Print preference values: 2 prints the receipt and then closes. 3 asks first with request
     * code 16, and onFinishFragmentDialog then prints or not and closes. Any other value,
     * including the default 1, just closes. With no mobile printer it always just closes.
     */
    private void comprobarImprimirAuto() {
        try {
            String imprimirCobro = ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_impresion_recibos), "1");
            if (ERPMobile.hayImpresoraMovil()) {
                if (imprimirCobro.equals("2")) {
                    movimientoSeleccionado.impresionReciboMovil();
                    cerrarCobros();
                } else if (imprimirCobro.equals("3")) {
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(16, getResources().getString(R.string.imprimir_recibo), getResources().getString(R.string.imprimir_recibo_preguntar));
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else {
                    cerrarCobros();
                }
            } else {
                cerrarCobros();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Cobros::comprobarImprimirAuto", e);
        }
    }

    /**
     * Common exit after a payment action. An external payment returns to the caller; in list mode
     * the list reloads with the current filters.
     */
    private void cerrarCobros() {
        try {
            if (this.bCobroExterno) {
                onBackPressed();
            } else {
                cargarCobros();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Cobros::cerrarCobros", e);
        }
    }

    /**
     * Needs bit 8 of the vencimientos permissions. With it, the selection is cleared and a
     * CargarCobros task starts with the current filters, using the date texts exactly as shown.
     * Without it, the adapter is removed so the empty view appears with the no-permission message.
     */
    private void cargarCobros() {
        try {
            ((TextView) this.emptyViewAdapter).setText(getResources().getString(R.string.nomovimientos));
            if ((ERPMobile.vendedor.getPvencimientos() & 8) == 8) {
                // Cleared before reloading because the rows it came from are about to be replaced.
                movimientoSeleccionado = null;
                new CargarCobros(this.iCliente_, this.sTipos, this.sEstados, this.spinner_fecha_ini.getText().toString(), this.spinner_fecha_fin.getText().toString(), this.sVendedor).execute(new Void[0]);
                return;
            }
            this.listview_cobros.setAdapter(null);
            ((TextView) this.listview_cobros.getEmptyView()).setText(getResources().getString(R.string.usuario_sin_permiso, new Object[]{ERPMobile.vendedor.getLogin(), getString(R.string.consultar_vencimientos)}));
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Cobros::cargarCobros", e);
        }
    }

    /**
     * Opens Documento for the movement's document with KEY_PEDIR_ANTICIPO set, so the advance is
     * entered there. bDocumentoAbierto is set after startActivity, so an external payment leaves
     * once the user comes back from the document.
     */
    private void pedirAnticipoEnDocumento() {
        try {
            // The document must exist locally. If it does not, an error with request code 14 is
            // shown instead.
            boolean existe = ExisteDocumentoDeMovimiento(movimientoSeleccionado);
            int tipoDoc = movimientoSeleccionado.getTipoDoc_();
            int serie = movimientoSeleccionado.getSerie_();
            int documento = movimientoSeleccionado.getDocumento_();
            if (existe) {
                Intent abrirDocumento = new Intent(this, Documento.class);
                abrirDocumento.putExtra("KEY_TIPO", tipoDoc);
                abrirDocumento.putExtra("KEY_SERIE", serie);
                abrirDocumento.putExtra("KEY_DOCUMENTO", documento);
                abrirDocumento.putExtra("KEY_SERIE_FAC", -1);
                abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", -1);
                abrirDocumento.putExtra("KEY_ALMACEN", -1);
                abrirDocumento.putExtra("KEY_FORMAENVIO", -1);
                abrirDocumento.putExtra("KEY_FACTURADO", false);
                abrirDocumento.putExtra("KEY_MOSTRAR_COMO_ALBARAN", false);
                // A PENDIENTE subtipo sends -1 for both due-date extras. Any other subtipo passes
                // the movement's own vencimiento and numero.
                if (movimientoSeleccionado.getSubtipo().contains("PENDIENTE")) {
                    abrirDocumento.putExtra("KEY_VENCIMIENTO", -1);
                    abrirDocumento.putExtra("KEY_NUMERO_VENCIMIENTO", -1);
                } else {
                    abrirDocumento.putExtra("KEY_VENCIMIENTO", movimientoSeleccionado.getVencimiento_());
                    abrirDocumento.putExtra("KEY_NUMERO_VENCIMIENTO", movimientoSeleccionado.getNumero_());
                }
                abrirDocumento.putExtra("KEY_PEDIR_ANTICIPO", true);
                // This is the same extra that volverAPrincipal reads in this class.
                abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
                startActivity(abrirDocumento);
                this.bDocumentoAbierto = true;
                return;
            }
            AvisoDialog.newInstance(14, getResources().getString(R.string.error), getResources().getString(R.string.documento_no_cargado)).show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::pedirAnticipoEnDocumento", e);
        }
    }

    /**
     * Document types 79, 80, 81 and 82 need bit 8 of the presupuesto, pedido, albaran and factura
     * permissions respectively. Any other type skips the permission check. A document with no
     * local copy shows a short toast.
     */
    private void abrirDocumento() {
        try {
            int tipoDoc = movimientoSeleccionado.getTipoDoc_();
            if (tipoDoc == 79 && (ERPMobile.vendedor.getPpresupuesto() & 8) != 8) {
                AvisoDialog.newInstance(14, getResources().getString(R.string.error), getResources().getString(R.string.usuario_sin_permiso_v2, new Object[]{ERPMobile.vendedor.getLogin(), getString(R.string._consultar_), getString(R.string._presupuestos_)})).show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (tipoDoc != 80 || (ERPMobile.vendedor.getPpedido() & 8) == 8) {
                if (tipoDoc == 81 && (ERPMobile.vendedor.getPalbaran() & 8) != 8) {
                    AvisoDialog.newInstance(14, getResources().getString(R.string.error), getResources().getString(R.string.usuario_sin_permiso_v2, new Object[]{ERPMobile.vendedor.getLogin(), getString(R.string._consultar_), getString(R.string._albaranes_)})).show(getSupportFragmentManager(), "Aviso dialogo");
                    return;
                } else if (tipoDoc != 82 || (ERPMobile.vendedor.getPfactura() & 8) == 8) {
                    // The permission check uses getTipoDoc_, while ExisteDocumentoDeMovimiento may
                    // look the document up under a type derived from the subtipo. The intent
                    // carries getTipoDoc_.
                    boolean existe = ExisteDocumentoDeMovimiento(movimientoSeleccionado);
                    int serie = movimientoSeleccionado.getSerie_();
                    int documento = movimientoSeleccionado.getDocumento_();
                    if (existe) {
                        Intent abrirDocumento = new Intent(this, Documento.class);
                        abrirDocumento.putExtra("KEY_TIPO", tipoDoc);
                        abrirDocumento.putExtra("KEY_SERIE", serie);
                        abrirDocumento.putExtra("KEY_DOCUMENTO", documento);
                        abrirDocumento.putExtra("KEY_SERIE_FAC", -1);
                        abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", -1);
                        abrirDocumento.putExtra("KEY_ALMACEN", -1);
                        abrirDocumento.putExtra("KEY_FORMAENVIO", -1);
                        abrirDocumento.putExtra("KEY_FACTURADO", false);
                        abrirDocumento.putExtra("KEY_MOSTRAR_COMO_ALBARAN", false);
                        abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
                        startActivity(abrirDocumento);
                        return;
                    }
                    Toast.makeText(ERPMobile.context, "El documento no está cargado en el dispositivo. No se puede mostrar.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    AvisoDialog.newInstance(14, getResources().getString(R.string.error), getResources().getString(R.string.usuario_sin_permiso_v2, new Object[]{ERPMobile.vendedor.getLogin(), getString(R.string._consultar_), getString(R.string._facturas_)})).show(getSupportFragmentManager(), "Aviso dialogo");
                    return;
                }
            } else {
                AvisoDialog.newInstance(14, getResources().getString(R.string.error), getResources().getString(R.string.usuario_sin_permiso_v2, new Object[]{ERPMobile.vendedor.getLogin(), getString(R.string._consultar_), getString(R.string._pedidos_)})).show(getSupportFragmentManager(), "Aviso dialogo");
                return;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::abrirDocumento", e);
        }
    }

    /**
     * The labels are literal text. The same text is the saved preference value and the filter
     * passed to loadCobros.
     */
    private void cargarSpinnerTipos() {
        try {
            List<String> tipos = new ArrayList();
            tipos.add("Todos");
            tipos.add("Vencimientos");
            tipos.add("Anticipos");
            this.tiposAdapter = new ArrayAdapter(this, R.layout.spinner_item_small, tipos);
            this.tiposAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            this.sp_tipos.setAdapter(this.tiposAdapter);
            // getPosition finds the saved label by its text.
            this.sp_tipos.setSelection(this.tiposAdapter.getPosition(this.sTipos));
            this.sp_tipos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The first callback comes from the initial selection, not from the user
                    if (Cobros.this.bTipos) {
                        Cobros.this.bTipos = false;
                        return;
                    }
                    // Only user changes reach this point. The label is stored, persisted under
                    // keyTipos and the list reloads.
                    Cobros.this.sTipos = Cobros.this.tiposAdapter.getItem(pos);
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, Cobros.this.keyTipos, Cobros.this.sTipos);
                    Cobros.this.cargarCobros();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::cargarSpinnerCobrosAMostrar", e);
        }
    }

    /**
     * Same pattern as cargarSpinnerTipos, applied to the state filter, with bEstados skipping the
     * preset callback.
     */
    private void cargarSpinnerEstados() {
        try {
            List<String> estados = new ArrayList();
            estados.add("Todos");
            estados.add("Pendientes");
            estados.add("Cobrados");
            this.estadosAdapter = new ArrayAdapter(this, R.layout.spinner_item_small, estados);
            this.estadosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            this.sp_estados.setAdapter(this.estadosAdapter);
            this.sp_estados.setSelection(this.estadosAdapter.getPosition(this.sEstados));
            this.sp_estados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (Cobros.this.bEstados) {
                        Cobros.this.bEstados = false;
                        return;
                    }
                    Cobros.this.sEstados = Cobros.this.estadosAdapter.getItem(pos);
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, Cobros.this.keyEstados, Cobros.this.sEstados);
                    Cobros.this.cargarCobros();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Cobros::cargarSpinnerCobrosAMostrar", e);
        }
    }

    private void cargarEmpleados() {
        try {
            this.adapterEmpleados = new VendedoresAdapter(this, R.layout.spinner_item_small, this.alEmpleados);
            this.adapterEmpleados.setDropDownViewResource(R.layout.spinner_drowdown_item);
            this.spinnerEmpleados.setAdapter(this.adapterEmpleados);
            // The saved seller id is looked up through a probe TVendedor that carries only that
            // id.
            TVendedor vendedorGuardado = new TVendedor();
            vendedorGuardado.setVendedor_(this.sVendedor);
            this.spinnerEmpleados.setSelection(this.adapterEmpleados.getPosition(vendedorGuardado));
            this.spinnerEmpleados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The first callback comes from the saved seller being preselected, not from the user.
                    if (Cobros.this.initEmpleados) {
                        Cobros.this.initEmpleados = false;
                        return;
                    }
                    // The filter keeps the seller id rather than the position, and the same id is
                    // what gets persisted.
                    Cobros.this.sVendedor = Cobros.this.adapterEmpleados.getItem(pos).getVendedor_();
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, Cobros.this.keyVendedor, Cobros.this.sVendedor);
                    Cobros.this.cargarCobros();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Cobros::cargarEmpleados", e);
        }
    }

    /**
     * Routes dialog answers by request code. 12, the failed external load, always goes back. 14,
     * the plain notices, goes back only in external mode. 48, delete confirmation, acts only on
     * OK. 16, the print question, prints on OK and closes either way. Other codes are ignored, and
     * failures only print a stack trace.
     */
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        try {
            if (RequestCode == 12) {
                onBackPressed();
            } else if (RequestCode == 14) {
                if (this.bCobroExterno) {
                    onBackPressed();
                }
            } else if (RequestCode == 48) {
                if (result == RESULT_OK) {
                    // An A movement is sent to its document through pedirAnticipoEnDocumento
                    // instead of being deleted directly.
                    if (movimientoSeleccionado.getTipo().equals("A")) {
                        pedirAnticipoEnDocumento();
                    } else {
                        movimientoSeleccionado.eliminarCobro();
                    }
                    // Also runs right after pedirAnticipoEnDocumento. In external mode that means
                    // onBackPressed follows the startActivity call.
                    cerrarCobros();
                }
            } else if (RequestCode == 16) {
                if (result == RESULT_OK) {
                    movimientoSeleccionado.impresionReciboMovil();
                }
                cerrarCobros();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the start date, writes it as dd/mm/yyyy, reloads and saves the text. Year 1900, month
     * index 0, day 1 clears the field instead, and that empty text is then what gets saved and
     * passed to the next load.
     */
    public void showDialogFechaIni() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                Cobros.this.calFechaIni.set(year, monthOfYear, dayOfMonth);
                if (year == 1900 && monthOfYear == 0 && dayOfMonth == 1) {
                    Cobros.this.spinner_fecha_ini.setText("");
                } else {
                    // monthOfYear is zero-based as Calendar expects, and %tm prints it one-based.
                    // So day 5 with month index 2 prints 05/03 followed by the four-digit year.
                    Cobros.this.spinner_fecha_ini.setText(String.format("%td", new Object[]{Cobros.this.calFechaIni}) + "/" + String.format("%tm", new Object[]{Cobros.this.calFechaIni}) + "/" + String.format("%tY", new Object[]{Cobros.this.calFechaIni}));
                }
                // The reload reads the field text, so it must come after the setText above.
                Cobros.this.cargarCobros();
                ERPMobile.setStringPref(ERPMobile.bdPrefs, Cobros.this.keyUltimaFechaIni, Cobros.this.spinner_fecha_ini.getText().toString());
            }
        }, this.calFechaIni.get(Calendar.YEAR), this.calFechaIni.get(Calendar.MONTH), this.calFechaIni.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Same as showDialogFechaIni, applied to the end date and its key.
     */
    public void showDialogFechaFin() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                Cobros.this.calFechaFin.set(year, monthOfYear, dayOfMonth);
                if (year == 1900 && monthOfYear == 0 && dayOfMonth == 1) {
                    Cobros.this.spinner_fecha_fin.setText("");
                } else {
                    Cobros.this.spinner_fecha_fin.setText(String.format("%td", new Object[]{Cobros.this.calFechaFin}) + "/" + String.format("%tm", new Object[]{Cobros.this.calFechaFin}) + "/" + String.format("%tY", new Object[]{Cobros.this.calFechaFin}));
                }
                Cobros.this.cargarCobros();
                ERPMobile.setStringPref(ERPMobile.bdPrefs, Cobros.this.keyUltimaFechaFin, Cobros.this.spinner_fecha_fin.getText().toString());
            }
        }, this.calFechaFin.get(Calendar.YEAR), this.calFechaFin.get(Calendar.MONTH), this.calFechaFin.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Restores both text fields as saved, then moves each calendar to its date so the picker opens
     * there. An empty or unparsable text leaves that calendar at the current moment.
     */
    private void cargarUltimasFechas() {
        this.spinner_fecha_ini.setText(ERPMobile.bdPrefs.getString(this.keyUltimaFechaIni, ""));
        this.spinner_fecha_fin.setText(ERPMobile.bdPrefs.getString(this.keyUltimaFechaFin, ""));
        try {
            this.calFechaIni.setTime(ERPMobile.dateFormat.parse(this.spinner_fecha_ini.getText().toString()));
        } catch (Exception e) {
        }
        try {
            this.calFechaFin.setTime(ERPMobile.dateFormat.parse(this.spinner_fecha_fin.getText().toString()));
        } catch (Exception e2) {
        }
    }

    /**
     * Reports whether the movement's document exists locally. The five listed PENDIENTE and
     * ANTICIPO subtipo pairs fix the type to search (80, 9, 81, 10, 82) regardless of getTipoDoc_.
     * Otherwise a C with type 11 is checked with existeFactura, other C and P movements with
     * existeDocumento, and any other type reports false.
     */
    public static boolean ExisteDocumentoDeMovimiento(TMovimientoCartera Mov) {
        boolean bExiste = false;
        int tipoDoc = Mov.getTipoDoc_();
        int serie = Mov.getSerie_();
        int documento = Mov.getDocumento_();
        // Opens its own read connection and closes it before returning.
        ERPMobile.openDBRead();
        DSDocumento dsDocumento = new DSDocumento();
        if (Mov.getSubtipo().equals("PENDIENTE_PEDIDO_MOBILE") || Mov.getSubtipo().equals("ANTICIPO_PEDIDO_MOBILE")) {
            tipoDoc = 80;
            bExiste = dsDocumento.existeDocumento(80, serie, documento);
        } else if (Mov.getSubtipo().equals("PENDIENTE_PEDIDO_ERP") || Mov.getSubtipo().equals("ANTICIPO_PEDIDO_ERP")) {
            tipoDoc = 9;
            bExiste = dsDocumento.existeDocumento(9, serie, documento);
        } else if (Mov.getSubtipo().equals("PENDIENTE_ALBARAN_MOBILE") || Mov.getSubtipo().equals("ANTICIPO_ALBARAN_MOBILE")) {
            tipoDoc = 81;
            bExiste = dsDocumento.existeDocumento(81, serie, documento);
        } else if (Mov.getSubtipo().equals("PENDIENTE_ALBARAN_ERP") || Mov.getSubtipo().equals("ANTICIPO_ALBARAN_ERP")) {
            tipoDoc = 10;
            bExiste = dsDocumento.existeDocumento(10, serie, documento);
        } else if (Mov.getSubtipo().equals("PENDIENTE_FACTURA_MOBILE") || Mov.getSubtipo().equals("ANTICIPO_FACTURA_MOBILE")) {
            tipoDoc = 82;
            bExiste = dsDocumento.existeDocumento(82, serie, documento);
        } else if (Mov.getTipo().equals("C")) {
            if (Mov.getTipoDoc_() == 11) {
                bExiste = dsDocumento.existeFactura(tipoDoc, serie, documento);
            } else {
                bExiste = dsDocumento.existeDocumento(tipoDoc, serie, documento);
            }
        } else if (Mov.getTipo().equals("P")) {
            bExiste = dsDocumento.existeDocumento(tipoDoc, serie, documento);
        }
        ERPMobile.closeDB();
        return bExiste;
    }

    /**
     * Loads movements off the UI thread under a blocking progress dialog. The filter values are
     * copied in the constructor, so later filter changes do not affect a load that is already
     * running; each change starts a new task.
     */
    public class CargarCobros extends AsyncTask<Void, Void, ArrayList<TMovimientoCartera>> {
        AlertDialog dialog = new SpotsDialog(Cobros.this, Cobros.this.getResources().getString(R.string.cargando_cobros), R.style.ERP_SpotsDialog);
        String mensaje = Cobros.this.getResources().getString(R.string.cargando_cobros);
        int iCliente;
        String sEstados;
        String sFechaFin;
        String sFechaIni;
        String sTipos;
        String sVendedor;

        public CargarCobros(int cliente_, String sTipo, String sEstado, String fecha_ini, String fecha_fin, String sEmpleado) {
            this.iCliente = cliente_;
            this.sTipos = sTipo;
            this.sEstados = sEstado;
            this.sFechaIni = fecha_ini;
            this.sFechaFin = fecha_fin;
            this.sVendedor = sEmpleado;
        }

        /**
         * The progress dialog cannot be dismissed by the user; onPostExecute closes it.
         */
        protected void onPreExecute() {
            this.dialog.setCancelable(false);
            this.dialog.show();
            super.onPreExecute();
        }

        /**
         * Any failure yields null, which onPostExecute handles like an empty result.
         */
        protected ArrayList<TMovimientoCartera> doInBackground(Void... params) {
            ArrayList<TMovimientoCartera> listaMovimientos = new ArrayList();
            try {
                ERPMobile.openDBRead();
                listaMovimientos = new ArrayList();
                // Filters by the iCliente captured in the constructor, like the other filters.
                listaMovimientos = new DSMovimientoCartera().loadCobros(this.iCliente, this.sTipos, this.sEstados, this.sFechaIni, this.sFechaFin, this.sVendedor);
                if (listaMovimientos != null && listaMovimientos.size() > 0) {
                    // Order by client, document, due date number and date
                    Collections.sort(listaMovimientos, new Comparator<TMovimientoCartera>() {
                        public int compare(TMovimientoCartera i1, TMovimientoCartera i2) {
                            try {
                                // Builds a fixed-width key for each movement and compares the
                                // strings. Example: client 12, type 82, series 1, document 345,
                                // due date -1 and number 2 give
                                // 0012||82||0001||0000345||99999||00002 followed by the date. The
                                // zero padding makes text order match numeric order only while
                                // values fit the widths.
                                String sI1 = String.format("%04d", new Object[]{Integer.valueOf(i1.getCliente_())}) + "||" + String.format("%02d", new Object[]{Integer.valueOf(i1.getTipoDoc_())}) + "||" + String.format("%04d", new Object[]{Integer.valueOf(i1.getSerie_())}) + "||" + String.format("%07d", new Object[]{Integer.valueOf(i1.getDocumento_())}) + "||";
                                // -1 means no due date. It is keyed as 99999, so those rows come
                                // after the numbered due dates of the same document.
                                if (i1.getVencimiento_() == -1) {
                                    sI1 = sI1 + String.format("%05d", new Object[]{Integer.valueOf(99999)}) + "||" + String.format("%05d", new Object[]{Integer.valueOf(i1.getNumero_())});
                                } else {
                                    sI1 = sI1 + String.format("%05d", new Object[]{Integer.valueOf(i1.getVencimiento_())}) + "||" + String.format("%05d", new Object[]{Integer.valueOf(i1.getNumero_())});
                                }
                                // The date enters the key as ERPMobile.dateFormat renders it, so
                                // it orders rows only as far as that text sorts.
                                sI1 = sI1 + "||" + ERPMobile.dateFormat.format(i1.getFecha());
                                String sI2 = String.format("%04d", new Object[]{Integer.valueOf(i2.getCliente_())}) + "||" + String.format("%02d", new Object[]{Integer.valueOf(i2.getTipoDoc_())}) + "||" + String.format("%04d", new Object[]{Integer.valueOf(i2.getSerie_())}) + "||" + String.format("%07d", new Object[]{Integer.valueOf(i2.getDocumento_())}) + "||";
                                if (i2.getVencimiento_() == -1) {
                                    sI2 = sI2 + String.format("%05d", new Object[]{Integer.valueOf(99999)}) + "||" + String.format("%05d", new Object[]{Integer.valueOf(i2.getNumero_())});
                                } else {
                                    sI2 = sI2 + String.format("%05d", new Object[]{Integer.valueOf(i2.getVencimiento_())}) + "||" + String.format("%05d", new Object[]{Integer.valueOf(i2.getNumero_())});
                                }
                                sI2 = sI2 + "||" + ERPMobile.dateFormat.format(i2.getFecha());
                                return sI1.compareTo(sI2);
                            } catch (Exception e) {
                                // A movement whose key cannot be built, such as one with a null
                                // date, compares equal to everything.
                                return 0;
                            }
                        }
                    });
                }
            } catch (Exception e2) {
                listaMovimientos = null;
            }
            return listaMovimientos;
        }

        protected void onPostExecute(ArrayList<TMovimientoCartera> listaMovimientosAux) {
            super.onPostExecute(listaMovimientosAux);
            try {
                Cobros.this.listaCobros = listaMovimientosAux;
                // With no rows the list is cleared, and the totals too when their layout is visible.
                if (Cobros.this.listaCobros == null || Cobros.this.listaCobros.size() <= 0) {
                    Cobros.this.listview_cobros.setAdapter(null);
                    if (!Cobros.this.bOcultarLayoutTotales) {
                        Cobros.this.tv_debe_total.setText(ERPMobile.doble2dec.format(0L));
                        Cobros.this.tv_haber_total.setText(ERPMobile.doble2dec.format(0L));
                        Cobros.this.tv_total_total.setText(ERPMobile.doble2dec.format(0L));
                    }
                } else {
                    // Each non-empty load builds a new adapter over the new list. Single choice
                    // mode lets one row be checked at a time.
                    Cobros.this.lineasCobrosAdapter = new CobrosAdapter(Cobros.this, Cobros.this.listaCobros);
                    Cobros.this.listview_cobros.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    Cobros.this.listview_cobros.setAdapter(Cobros.this.lineasCobrosAdapter);
                    Cobros.this.lineasCobrosAdapter.notifyDataSetChanged();
                    if (!Cobros.this.bOcultarLayoutTotales) {
                        // Totals come from the adapter under the keys debe, haber and cantidad. A
                        // missing key makes format throw inside the inner catch, which leaves that
                        // total and the ones after it as they were.
                        HashMap<String, Double> totales = Cobros.this.lineasCobrosAdapter.getTotales();
                        try {
                            Cobros.this.tv_debe_total.setText(ERPMobile.doble2dec.format(totales.get("debe")));
                            Cobros.this.tv_haber_total.setText(ERPMobile.doble2dec.format(totales.get("haber")));
                            Cobros.this.tv_total_total.setText(ERPMobile.doble2dec.format(totales.get("cantidad")));
                        } catch (Exception e) {
                        }
                    }
                }
                // The progress dialog is closed last, also after an empty or failed load. An
                // exception earlier in this block skips this step.
                if (this.dialog.isShowing()) {
                    this.dialog.cancel();
                }
            } catch (Exception e2) {
                Log.e("ERPMobile", "Cobros::CargarCobros::onPostExecute", e2);
            }
        }
    }
}

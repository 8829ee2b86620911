package com.galriren.erp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.pelbedor.dialog.SpotsDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.galriren.adapters.AccionesExpandableAdapter;
import com.galriren.adapters.RutasAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TCliente;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TRuta;
import com.galriren.clases.TVendedor;
import com.galriren.cursoradapters.ClientesAutoCompleteCursorAdapter;
import com.galriren.cursoradapters.PosiblesClientesAutoCompleteCursorAdapter;
import com.galriren.cursoradapters.ProveedoresAutoCompleteCursorAdapter;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSRuta;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.Permisos;
import com.galriren.utils.SpinnerUtils;
import com.galriren.utils.SpinnerValueUtils;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import mirko.android.datetimepicker.date.DatePickerDialog;

public class Acciones extends AppCompatActivity implements ERPMobileDialogInterface {

    private LinearLayout barra_estado;

    /**
     * cb_expandir drives expand/collapse of every group. The three third-party checkboxes are kept
     * mutually exclusive by cb_terceros_onCheckedChangeListener, so at most one is checked at a
     * time.
     */
    private CheckBox cb_expandir, cb_clientes, cb_posibles_clientes, cb_proveedores;
    private Spinner spinnerRuta, spinnerEstado, spinnerCanal, spinnerEmpOrigen, spinnerEmpDestino, spinnerModif;
    public AutoCompleteTextView etNombreTercero;
    private TextView
            tv_header_tercero, tv_header_tercero_tiponombre, tv_header_ruta,
            spinnerFechaIni, spinnerFechaFin, tv_titulo;

    private LinearLayout layoutHeader;
    private AppBarLayout mAppBarLayout;
    private ExpandableListView lvAcciones;

    private ArrayList<SpinnerUtils> listaCanales;
    private ArrayList<SpinnerUtils> listaEstados;
    private ArrayList<TRuta> listaRutas;

    /**
     * Group data for the expandable list: entry i describes a third party as string keys
     * (HM_TIPO_TERCERO, HM_COD_TERCERO, HM_NOMBRE_TERCERO and others) and matches the child list
     * at the same index in listaExpandableAcciones.
     */
    private ArrayList<HashMap<String, String>> listaTerceros = new ArrayList<>();
    /**
     * Child lists, parallel to listaTerceros: index i holds the actions of third party i, in the
     * order the query returned them.
     */
    private ArrayList<ArrayList<TAccion>> listaExpandableAcciones = new ArrayList<>();
    /**
     * Flat result of the last query, replaced in CargarAcciones.onPostExecute; the header click
     * handlers sort it in place.
     */
    private ArrayList<TAccion> listaAcciones = new ArrayList<>();

    private ArrayAdapter<SpinnerUtils> adapterCanal, adapterEstado;
    private ArrayAdapter<TRuta> adapterRutas;
    private VendedoresAdapter adapterEmpOrigen, adapterEmpDestino;
    private ArrayAdapter<SpinnerValueUtils> adapterModif;
    private AccionesExpandableAdapter adapterAcciones;

    /**
     * Calendars behind the two date pickers. They are only created in cargarUltimos, so
     * showDialogFechaIni/Fin rely on onCreate having run that method first.
     */
    private Calendar fecha_ini, fecha_fin;

    private ArrayList<SpinnerValueUtils> listaModif;
    private ArrayList<TVendedor> alEmpleados = new ArrayList<>();
    /**
     * Each flag swallows the first onItemSelected callback of its spinner, which Android delivers
     * when the spinner is first laid out, so loading the screen does not start an extra query per
     * spinner; later selections refresh the list.
     */
    private boolean initCanal = true, initEstado = true, initEmpOrigen = true, initEmpDestino = true, initRuta = true, initModif = true;

    /**
     * Third party or action picked by the last long-click or context menu. The context-menu
     * handlers and onFinishFragmentDialog read these fields instead of receiving them as
     * arguments, so they must still be set when the menu item or dialog result arrives.
     */
    TCliente ClienteSeleccionado;
    TPosibleCliente PosibleClienteSeleccionado;
    HashMap<String, String> TerceroSeleccionado;
    TAccion AccionSeleccionada;
    /**
     * Third-party filter codes: -1 means no specific third party. mostrarAcciones turns -1 into -2
     * when the matching checkbox is checked, and positive values are real codes. iClienteDefecto
     * comes from preferences and is only used to create new actions.
     */
    private int iCliente = -1, iPosibleCliente = -1, iProveedor = -1, iClienteDefecto = -1;

    /**
     * Last filter values read from the widgets by mostrarAcciones; the crearAccion*Nueva methods
     * pass them on as defaults for the new action.
     */
    String sCanal = "", sEstado = "", sEmpOrigen = "", sEmpDestino = "", sFechaIni = "", sFechaFin = "", sRuta = "";
    int iModif = 0;
    /**
     * True when the caller started this screen to pick a parent action: a child tap then returns
     * the action instead of opening it, and Back returns RESULT_CANCELED.
     */
    private boolean bSeleccionarAccion = false;
    /**
     * Sort direction for the next click on the route or third-party header; each click sorts and
     * then flips its flag, so consecutive clicks alternate ascending and descending.
     */
    boolean bRutaAsc = true;
    boolean bTerceroAsc = true;
    /**
     * Forces every group to expand after each load regardless of cb_expandir. It starts from the
     * KEY_EXPAN extra, is toggled by clickAccion and is forwarded to AccionEditar.
     */
    boolean bForzarExpandir = false;

    /**
     * Listeners kept in fields so they can be detached and reattached around programmatic changes
     * (setText, setChecked) that must not trigger their side effects.
     */
    private TextWatcher tw_etNombreTercero;
    private CompoundButton.OnCheckedChangeListener cb_expandir_onCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener cb_terceros_onCheckedChangeListener;

    /**
     * Setup order matters: views and listeners first, then the spinner lists, the employee list
     * and the expandable list, and finally cargarUltimos followed by actualizarChecksFiltro. That
     * last call performs the first query once all filters hold their restored values. Without an
     * open database (ERPMobile.bd null) the user is sent to Login; any exception sends them back
     * to Principal.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.acciones);

            mAppBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);

            //Evitamos el Scroll del layout
            if (mAppBarLayout != null && mAppBarLayout.getLayoutParams() != null) {
                // Replaces the app bar behaviour with one whose drag callback always refuses, so
                // the header cannot be dragged away while the list scrolls.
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

            String keyClienteDefecto = ERPMobile.context.getResources().getString(R.string.key_cliente_crm);
            // Default client code stored in preferences, -1 when absent. It lets the New Action
            // menu item work even when no third party is selected in the filter.
            iClienteDefecto = Integer.valueOf(ERPMobile.bdPrefs.getInt(keyClienteDefecto, -1));

            if (ERPMobile.bd != null) {
                barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
                ERPMobile.actualizarBarraEstado(barra_estado);

                // Intent extras: the selection-mode flag, an optional preselected client, supplier
                // or prospective client (each -1 when absent), and the force-expand flag.
                bSeleccionarAccion = getIntent().getBooleanExtra("KEY_SELECCIONAR_ACCION", false);

                cb_expandir = (CheckBox) findViewById(R.id.acciones_cb_expandir);
                spinnerRuta = (Spinner) findViewById(R.id.acciones_spinner_ruta);
                spinnerCanal = (Spinner) findViewById(R.id.acciones_spinner_canal);
                spinnerEstado = (Spinner) findViewById(R.id.acciones_spinner_estado);
                spinnerEmpOrigen = (Spinner) findViewById(R.id.acciones_spinner_emp_origen);
                spinnerEmpDestino = (Spinner) findViewById(R.id.acciones_spinner_emp_destino);
                cb_clientes = (CheckBox) findViewById(R.id.acciones_cb_clientes);
                cb_posibles_clientes = (CheckBox) findViewById(R.id.acciones_cb_posibles_clientes);
                cb_proveedores = (CheckBox) findViewById(R.id.acciones_cb_proveedores);

                iCliente = getIntent().getIntExtra("KEY_CLIENTE", -1);
                iProveedor = getIntent().getIntExtra("KEY_PROVEEDOR", -1);
                iPosibleCliente = getIntent().getIntExtra("KEY_POSIBLE_CLIENTE", -1);
                bForzarExpandir = getIntent().getBooleanExtra("KEY_EXPAN", false);

                etNombreTercero = (AutoCompleteTextView) findViewById(R.id.acciones_et_tercero);
                spinnerFechaIni = (TextView) findViewById(R.id.acciones_spinner_fecha_ini);
                spinnerFechaFin = (TextView) findViewById(R.id.acciones_spinner_fecha_fin);
                spinnerModif = (Spinner) findViewById(R.id.acciones_spinner_modif);

                layoutHeader = (LinearLayout) findViewById(R.id.acciones_layout_cabecera);
                tv_titulo = (TextView) findViewById(R.id.acciones_tv_cabecera_titulo);
                tv_header_tercero = (TextView) findViewById(R.id.acciones_tv_tercero);
                tv_header_tercero_tiponombre = (TextView) findViewById(R.id.acciones_tv_tercero_tipo);
                tv_header_ruta = (TextView) findViewById(R.id.acciones_tv_ruta);

                if (bSeleccionarAccion) {
                    tv_titulo.setText(R.string.seleccionar_accion_padre);
                }

                // Picking a suggestion reads the code from the cursor row behind it. The column
                // name depends on which checkbox is checked (cliente_, proveedor_ or
                // posible_cliente_), and the other two codes are reset to -1, so only one
                // third-party filter is ever positive.
                etNombreTercero.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        try {
                            iCliente = -1;
                            iProveedor = -1;
                            iPosibleCliente = -1;

                            Cursor c;
                            if (cb_clientes.isChecked()) {
                                c = (Cursor) arg0.getItemAtPosition(arg2);
                                iCliente = c.getInt(c.getColumnIndex("cliente_"));
                            } else if (cb_proveedores.isChecked()) {
                                c = (Cursor) arg0.getItemAtPosition(arg2);
                                iProveedor = c.getInt(c.getColumnIndex("proveedor_"));
                            } else if (cb_posibles_clientes.isChecked()) {
                                c = (Cursor) arg0.getItemAtPosition(arg2);
                                iPosibleCliente = c.getInt(c.getColumnIndex("posible_cliente_"));
                            }

                            // The menu is rebuilt because the New Action icon depends on whether a
                            // third party is selected; the list is then reloaded for that third
                            // party before the keyboard is hidden.
                            invalidateOptionsMenu();
                            mostrarAcciones();

                            //Cerrar el Teclado
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard and then moves focus to the header with
                            // requestFocusFromTouch, so the text field stops being edited after a
                            // pick.
                            imm.hideSoftInputFromWindow(etNombreTercero.getWindowToken(), 0);

                            //Forzar a perder el foco
                            layoutHeader.requestFocusFromTouch();

                        } catch (Exception ex) {
                            Log.e("ERPMobile", "Acciones::etNombreTercero.setOnItemClickListener", ex);
                        }
                    }
                });

                tw_etNombreTercero = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    // Editing the name after a pick drops that pick: any positive code goes back
                    // to -1 and the list is reloaded. Codes of -1 or -2 are left alone, so plain
                    // typing without a prior pick causes no reload.
                    @Override
                    public void afterTextChanged(Editable s) {
                        //Si se modifica el texto del nombre del tercero despues de seleccionar uno
                        //debemos poner a -1 el cod. del cliente seleccionado
                        if (iCliente > 0) {
                            iCliente = -1;
                            mostrarAcciones();
                        }
                        if (iPosibleCliente > 0) {
                            iPosibleCliente = -1;
                            mostrarAcciones();
                        }
                        if (iProveedor > 0) {
                            iProveedor = -1;
                            mostrarAcciones();
                        }
                    }
                };
                etNombreTercero.addTextChangedListener(tw_etNombreTercero);

                spinnerFechaIni.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDialogFechaIni();
                    }
                });

                spinnerFechaFin.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDialogFechaFin();
                    }
                });

                // Expands or collapses every group. When collapsing it also re-expands the app
                // bar, and it stores the new checkbox state through guardarUltimos.
                cb_expandir_onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        expandAll(isChecked);
                        if (isChecked == false) {
                            if (mAppBarLayout != null) {
                                mAppBarLayout.setExpanded(true);
                            }
                        }
                        guardarUltimos();
                    }
                };
                cb_expandir.setOnCheckedChangeListener(cb_expandir_onCheckedChangeListener);

                // Keeps the three third-party checkboxes mutually exclusive. It detaches itself,
                // unchecks all three, re-applies the tapped box's new state and reattaches itself;
                // without the detach the setChecked calls would re-enter this listener. Example:
                // with Clientes checked, tapping Proveedores leaves only Proveedores checked,
                // while unchecking Clientes leaves none checked and actualizarChecksFiltro then
                // disables the name field.
                cb_terceros_onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Any change of filter type discards the previously picked third party,
                        // since its code belongs to the old type.
                        iCliente = -1;
                        iProveedor = -1;
                        iPosibleCliente = -1;
                        cb_clientes.setOnCheckedChangeListener(null);
                        cb_posibles_clientes.setOnCheckedChangeListener(null);
                        cb_proveedores.setOnCheckedChangeListener(null);
                        cb_clientes.setChecked(false);
                        cb_posibles_clientes.setChecked(false);
                        cb_proveedores.setChecked(false);
                        buttonView.setChecked(isChecked);
                        if (isChecked == true) {
                            etNombreTercero.setEnabled(true);
                        }
                        cb_clientes.setOnCheckedChangeListener(this);
                        cb_posibles_clientes.setOnCheckedChangeListener(this);
                        cb_proveedores.setOnCheckedChangeListener(this);
                        // Rebuilds the autocomplete adapter for the newly checked type and reloads
                        // the list.
                        actualizarChecksFiltro();
                    }
                };
                cb_clientes.setOnCheckedChangeListener(cb_terceros_onCheckedChangeListener);
                cb_posibles_clientes.setOnCheckedChangeListener(cb_terceros_onCheckedChangeListener);
                cb_proveedores.setOnCheckedChangeListener(cb_terceros_onCheckedChangeListener);

                cargarRutas();
                cargarCanales();
                cargarEstados();

                //Cargar Empleados
                ERPMobile.openDBRead();
                // alEmpleados backs both employee spinners, and mostrarAcciones indexes it by
                // spinner position, so both adapters must keep this same list and order.
                alEmpleados = new DSVendedor().getVendedoresParaSpinner("Todos");
                ERPMobile.closeDB();
                cargarEmpOrigen();
                cargarEmpDestino();
                //Modif
                cargarModif();

                //Lista de acciones
                lvAcciones = (ExpandableListView) findViewById(R.id.lv_acciones_listaacciones);

                // Cambiamos TextView del Empty View
                View emptyView = getLayoutInflater().inflate(R.layout.item_empty, null);
                ((TextView) emptyView).setText(getResources().getString(R.string.noacciones));
                ((ViewGroup) lvAcciones.getParent()).addView(emptyView);
                // The inflated empty view is added to the list's parent so it can be shown in
                // place of the list when the adapter has no groups.
                lvAcciones.setEmptyView(emptyView);

                // Tapping an action either returns it to the caller (KEY_ACCION code and
                // KEY_ASUNTO subject, with RESULT_OK) in selection mode, or opens it in the Accion
                // screen.
                lvAcciones.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                        AccionSeleccionada = (TAccion) adapterAcciones.getChild(i, i1);

                        if (AccionSeleccionada != null) {
                            if (bSeleccionarAccion) {
                                Intent intentAccionSeleccionada = new Intent();
                                intentAccionSeleccionada.putExtra("KEY_ACCION", AccionSeleccionada.getAccion_());
                                intentAccionSeleccionada.putExtra("KEY_ASUNTO", AccionSeleccionada.getAsunto());

                                setResult(RESULT_OK, intentAccionSeleccionada);
                                finish();
                            } else {
                                abrirAccion(AccionSeleccionada);
                            }
                        }
                        return false;
                    }
                });

                // A long-press only records what was pressed and returns false, so the context
                // menu registered on lvAcciones still opens. onCreateContextMenu then picks its
                // menu from which of AccionSeleccionada and TerceroSeleccionado is non-null; each
                // branch here clears the other one.
                lvAcciones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Check if it is an item or group
                        long packedPos = lvAcciones.getExpandableListPosition(i);
                        // Flat list positions are converted to a packed position to tell group
                        // rows (third parties) from child rows (actions) and to get their indexes.
                        int itemType = ExpandableListView.getPackedPositionType(packedPos);
                        int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
                        int childPos = ExpandableListView.getPackedPositionChild(packedPos);

                        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                            TerceroSeleccionado = null;
                            AccionSeleccionada = (TAccion) adapterAcciones.getChild(groupPos, childPos);
                            return false;
                        } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                            AccionSeleccionada = null;
                            TerceroSeleccionado = (HashMap<String, String>) adapterAcciones.getGroup(groupPos);
                            return false;
                        }
                        return false;
                    }
                });

                // Long-pressing the third-party header switches the name-display preference
                // between "1" (commercial name) and "2" (fiscal name); any other stored value is
                // left as it is. The filter is then rebuilt so the header label and the field text
                // follow the new preference.
                tv_header_tercero.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            String keyNombreAMostrar = getResources().getString(R.string.key_clientes_nombre_a_mostrar);
                            // Integer.valueOf throws on a non-numeric preference value; the catch
                            // below only logs it.
                            switch (Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"))) {
                                case 1:
                                    ERPMobile.setStringPref(ERPMobile.bdPrefs, keyNombreAMostrar, "2");
                                    break;
                                case 2:
                                    ERPMobile.setStringPref(ERPMobile.bdPrefs, keyNombreAMostrar, "1");
                                    break;
                                default:
                                    break;
                            }
                            actualizarChecksFiltro();
                        } catch (Exception ex) {
                            Log.e("ERPMobile", "Acciones::tv_header_tercero.setOnLongClickListener", ex);
                        }
                        return true;
                    }
                });


                // Sorts listaAcciones by each action's third-party string, in the direction of
                // bTerceroAsc, then flips the flag so the next click reverses the order, and
                // notifies the adapter.
                tv_header_tercero.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            Collections.sort(listaAcciones, new Comparator<TAccion>() {
                                @Override
                                public int compare(TAccion Acc1, TAccion Acc2) {
                                    String sTercero1 = Acc1.getStringTercero();
                                    String sTercero2 = Acc2.getStringTercero();

                                    if (bTerceroAsc) {
                                        return sTercero1.compareTo(sTercero2);
                                    } else {
                                        return sTercero2.compareTo(sTercero1);
                                    }
                                }
                            });
                            bTerceroAsc = !bTerceroAsc;
                            adapterAcciones.notifyDataSetChanged();

                        } catch (Exception ex) {
                            Log.e("ERPMobile", "Acciones::tv_header_tercero.setOnClickListener", ex);
                        }
                    }
                });

                // Sorts listaAcciones by the client's route code followed by its route order,
                // case-insensitively, alternating direction on each click through bRutaAsc.
                tv_header_ruta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Collections.sort(listaAcciones, new Comparator<TAccion>() {
                                @Override
                                public int compare(TAccion Acc1, TAccion Acc2) {

                                    String ruta1 = "";
                                    String ruta2 = "";
                                    String ordenRuta1 = "";
                                    String ordenRuta2 = "";

                                    try {
                                        // Leading zeros are stripped from the route order, but the
                                        // lookahead keeps one zero when the value is all zeros:
                                        // "007" becomes "7" and "000" becomes "0". A missing
                                        // client or route makes the getter throw, and the empty
                                        // default is then kept.
                                        ordenRuta1 = Acc1.getCliente().getOrdenruta().replaceFirst("^0+(?!$)", "");
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        ordenRuta2 = Acc2.getCliente().getOrdenruta().replaceFirst("^0+(?!$)", "");
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        ruta1 = Acc1.getCliente().getRuta().getRuta_();
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        ruta2 = Acc2.getCliente().getRuta().getRuta_();
                                    } catch (Exception ex) {
                                    }

                                    // Route and order are joined into one string key: route "R1"
                                    // with order "012" gives "R112". The comparison is
                                    // lexicographic, so "R19" sorts after "R112".
                                    String rutaCompleta1 = ruta1 + ordenRuta1;
                                    String rutaCompleta2 = ruta2 + ordenRuta2;

                                    if (bRutaAsc) {
                                        return rutaCompleta1.compareToIgnoreCase(rutaCompleta2);
                                    } else {
                                        return rutaCompleta2.compareToIgnoreCase(rutaCompleta1);
                                    }
                                }
                            });
                            bRutaAsc = !bRutaAsc;
                            adapterAcciones.notifyDataSetChanged();

                        } catch (Exception ex) {
                            Log.e("ERPMobile", "Acciones::tv_header_ruta.setOnClickListener", ex);
                        }
                    }
                });

                // Enables the long-press context menu on the action list; its contents are built
                // in onCreateContextMenu.
                registerForContextMenu(lvAcciones);

                // Restores the saved filters with checkbox listeners detached, then
                // actualizarChecksFiltro sets up the name field for the restored type and runs the
                // first query.
                cargarUltimos();
                actualizarChecksFiltro();

            } else {
                volverALogin();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::Create", e);
            volverAPrincipal();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the header each time the screen returns to the foreground.
        layoutHeader.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // In selection mode Back returns RESULT_CANCELED to the caller; otherwise it goes to
        // Principal and closes this screen.
        if (bSeleccionarAccion) {
            Intent intentAccionSeleccionada = new Intent();
            setResult(RESULT_CANCELED, intentAccionSeleccionada);
            finish();
        } else {
            volverAPrincipal();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is re-applied after configuration changes so the app-wide
        // ERPMobile.SCREEN_ORIENTATION stays in force.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    private void volverAPrincipal() {
        Intent mostrarPrincipal = new Intent(this, Principal.class);
        startActivity(mostrarPrincipal);
        finish();
    }

    private void volverALogin() {
        Intent login = new Intent(this, Login.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Login in the task and clears the activities
        // above it.
        login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login);
        finish();
    }


    /**
     * ****************
     * METODOS PARA EL MENÚ
     * *****************
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.acciones_menu, menu1);

        MenuItem item_nueva = menu1.findItem(R.id.acciones_menu_nueva);
        // The item is only given a disabled-looking icon and stays clickable;
        // onOptionsItemSelected repeats the checks and shows a message instead.
        boolean permisoGuardar = permisoGuardar();

        // The icon is greyed when no third party or default client is selected (every code below
        // 0, including -2) or when the user lacks create permission.
        if (((iCliente < 0) && (iPosibleCliente < 0) && (iProveedor < 0) && (iClienteDefecto < 0)) || !permisoGuardar) {
            item_nueva.setIcon(R.drawable.ic_actionbar_new_disabled);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.acciones_menu_ayuda) {
            // Abrir activity ayuda
            Intent intent = new Intent(this, AyudaDialog.class);
            intent.putExtra("KEY_AYUDA", 2);
            startActivityForResult(intent, 0);
            return true;
        } else if (itemId == R.id.acciones_menu_nueva) {
            //Si hay un tercero seleccionado lo usamos en la nueva acción
            //Si hay un Cliente pre-seleccionado en las opciones, mostrar el Cliente pre-seleccionado
            if (iCliente > 0) {
                // Priority order: picked client, then prospective client, then supplier, then the
                // default client from preferences. Only positive codes count, so -2 (type checked
                // but nothing picked) falls through to the message dialog.
                crearAccionClienteNueva(iCliente);
            } else if (iPosibleCliente > 0) {
                crearAccionPosibleClienteNueva(iPosibleCliente);
            } else if (iProveedor > 0) {
                crearAccionProveedorNueva(iProveedor);
            } else if (iClienteDefecto > 0) {
                crearAccionClienteNueva(iClienteDefecto);
            } else {
                //Poner un mensaje para seleccionar cliente
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.seleccione_tercero_crear_accion);

                // Request code 14 is not handled in onFinishFragmentDialog, so this dialog only
                // informs the user.
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            return true;
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ****************
     * METODOS PARA EL CONTEXT MENÚ
     * *****************
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu1, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            // The cast assumes the menu comes from lvAcciones, the only view registered for a
            // context menu.
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

            final LayoutInflater mInflater = getLayoutInflater();
            final View headerView = mInflater.inflate(R.layout.header_context_menu, null);

            TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);

            // The client and prospective client selections are cleared first so menu actions never
            // reuse a record loaded for an earlier long-press.
            ClienteSeleccionado = null;
            PosibleClienteSeleccionado = null;
            // A group long-press sets only TerceroSeleccionado and a child long-press sets only
            // AccionSeleccionada; no menu is added for other states. Suppliers match neither
            // tercero branch, so they get no menu either.
            if ((TerceroSeleccionado != null) && (AccionSeleccionada == null)) {
                String sTipoTercero = TerceroSeleccionado.get("HM_TIPO_TERCERO");

                if (sTipoTercero.equals("KEY_CLIENTE")) {
                    // The code is stored as String.valueOf(int) in onPostExecute; it is parsed
                    // through Double before being cast to int.
                    int iCliente_ = (int) Double.parseDouble(TerceroSeleccionado.get("HM_COD_TERCERO"));

                    ERPMobile.openDBRead();
                    DSCliente dsCliente = new DSCliente();
                    TCliente Cliente = dsCliente.loadCliente(iCliente_);
                    ERPMobile.closeDB();
                    ClienteSeleccionado = Cliente;
                    // The menu is only filled when the client exists in the local database.
                    if (Cliente != null) {

                        titulo.setText(R.string.menu_clientes);
                        menu1.setHeaderView(headerView);
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.acciones_cliente_menu_context, menu1);

                        // Call items are offered only when the device reports a non-empty line
                        // number and both READ_PHONE_STATE and CALL_PHONE are granted. A missing
                        // permission shows a toast, and a SecurityException while reading the
                        // number leaves calling off.
                        boolean podemosLlamar = false;
                        try {
                            if ((((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number() != null) &&
                                    (!((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number().isEmpty())) {
                                // Si el teléfono está ok, activamos los botones
                                if (!Permisos.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                                    Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                                } else if (!Permisos.checkPermission(this, Manifest.permission.CALL_PHONE)) {
                                    Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                                } else {
                                    podemosLlamar = true;
                                }
                            }
                        } catch (SecurityException ex) {
                        }

                        MenuItem item_nueva_accion = menu1.findItem(R.id.acciones_cliente_menu_nueva_accion);
                        MenuItem item_llamar_fijo = menu1.findItem(R.id.acciones_cliente_menu_llamar_fijo);
                        MenuItem item_llamar_movil = menu1.findItem(R.id.acciones_cliente_menu_llamar_movil);
                        MenuItem item_localizar_mapa = menu1.findItem(R.id.acciones_cliente_menu_localizar_mapa);

                        // Menu items are hidden and disabled rather than removed: New Action when
                        // the user lacks create permission, each call item when its number is
                        // empty or calling is unavailable. Otherwise the call item title gets the
                        // number appended.
                        boolean permisoGuardar = permisoGuardar();

                        // Desactivar nueva acción
                        if (!permisoGuardar) {
                            item_nueva_accion.setVisible(false);
                            item_nueva_accion.setEnabled(false);
                        }

                        // desactivar o no el botón de llamar
                        if (Cliente.getTlffijo().isEmpty() || (!podemosLlamar)) {
                            item_llamar_fijo.setVisible(false);
                            item_llamar_fijo.setEnabled(false);
                        } else {
                            // Mostrar el teléfono en el Titulo
                            item_llamar_fijo.setTitle(getString(R.string.menu_llamar) + Cliente.getTlffijo());
                        }

                        if (Cliente.getTlfmovil().isEmpty() || (!podemosLlamar)) {
                            item_llamar_movil.setVisible(false);
                            item_llamar_movil.setEnabled(false);
                        } else {
                            // Mostrar el teléfono en el Titulo
                            item_llamar_movil.setTitle(getString(R.string.menu_llamar) + Cliente.getTlfmovil());
                        }

                        // Obtenemos la posición si no la tenemos
                        Cliente.setPosibleLonLat();
                        // Desactivar Localizar en el mapa
                        if (Cliente.getLat() == 0 || Cliente.getLon() == 0) {
                            // setPosibleLonLat runs first to fill in coordinates if the client
                            // lacks them; a latitude or longitude of exactly 0 then hides the map
                            // item.
                            item_localizar_mapa.setVisible(false);
                            item_localizar_mapa.setEnabled(false);
                        }
                    }
                } else if (sTipoTercero.equals("KEY_POSIBLE_CLIENTE")) {

                    // Same steps as the client branch for a prospective client, without a map
                    // item. The menu is inflated before the record is loaded.
                    int iPosibleCliente_ = (int) Double.parseDouble(TerceroSeleccionado.get("HM_COD_TERCERO"));
                    titulo.setText(R.string.menu_posibles_clientes);

                    // Cargamos el menú correspondiente
                    menu1.setHeaderView(headerView);
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.acciones_posible_cliente_menu_context, menu1);

                    // Cargamos posible cliente
                    ERPMobile.openDBRead();
                    DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
                    TPosibleCliente PosibleCliente = dsPosibleCliente.loadPosibleCliente(iPosibleCliente_);
                    ERPMobile.closeDB();
                    PosibleClienteSeleccionado = PosibleCliente;

                    boolean podemosLlamar = false;
                    try {

                        if ((((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number() != null) &&
                                (!((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number().isEmpty())) {

                            // Si el teléfono está ok, activamos los botones
                            if (!Permisos.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                                Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                            } else if (!Permisos.checkPermission(this, Manifest.permission.CALL_PHONE)) {
                                Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                            } else {
                                podemosLlamar = true;
                            }
                        }
                    } catch (SecurityException ex) {
                    }

                    MenuItem item_nueva_accion = menu1.findItem(R.id.acciones_posible_cliente_menu_nueva_accion);
                    MenuItem item_llamar_fijo = menu1.findItem(R.id.acciones_posible_cliente_menu_llamar_fijo);
                    MenuItem item_llamar_movil = menu1.findItem(R.id.acciones_posible_cliente_menu_llamar_movil);

                    boolean permisoGuardar = permisoGuardar();

                    // Desactivar nueva acción
                    if (!permisoGuardar) {
                        item_nueva_accion.setVisible(false);
                        item_nueva_accion.setEnabled(false);
                    }

                    // desactivar o no el botón de llamar
                    if (PosibleCliente.getTlffijo().isEmpty() || (!podemosLlamar)) {
                        item_llamar_fijo.setVisible(false);
                        item_llamar_fijo.setEnabled(false);
                    } else {
                        // Mostrar el teléfono en el Titulo
                        item_llamar_fijo.setTitle(getString(R.string.menu_llamar) + PosibleCliente.getTlffijo());
                    }

                    if (PosibleCliente.getTlfmovil().isEmpty() || (!podemosLlamar)) {
                        item_llamar_movil.setVisible(false);
                        item_llamar_movil.setEnabled(false);
                    } else {
                        // Mostrar el teléfono en el Titulo
                        item_llamar_movil.setTitle(getString(R.string.menu_llamar) + PosibleCliente.getTlfmovil());
                    }
                }
            } else if ((TerceroSeleccionado == null) && (AccionSeleccionada != null)) {
                // Action menu: Delete and Edit are hidden and disabled unless permisoBorrar or
                // permisoEditar grants them for this action's destination employee.
                titulo.setText(R.string.menu_acciones);

                // Cargamos el menú correspondiente
                menu1.setHeaderView(headerView);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.acciones_menu_context, menu1);

                boolean permisoBorrar = permisoBorrar(AccionSeleccionada);
                boolean permisoEditar = permisoEditar(AccionSeleccionada);

                MenuItem item_eliminar = menu1.findItem(R.id.acciones_menu_context_eliminar);
                if (!permisoBorrar) {
                    item_eliminar.setVisible(false);
                    item_eliminar.setEnabled(false);
                }

                MenuItem item_editar = menu1.findItem(R.id.acciones_menu_context_editar);
                if (!permisoEditar) {
                    item_editar.setVisible(false);
                    item_editar.setEnabled(false);
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::onCreateContextMenu", e);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            //obtenemos el id del elemento seleccionado en el menú
            int itemId = item.getItemId();

            // Each item acts on the record stored by the long-press and the menu build; the cancel
            // items just close the menu. Any exception is logged and the event is passed to the
            // superclass.
            if (itemId == R.id.acciones_menu_context_abrir) {
                abrirAccion(AccionSeleccionada);
                return true;
            } else if (itemId == R.id.acciones_menu_context_eliminar) {
                borrarAccion(AccionSeleccionada);
                return true;
            } else if (itemId == R.id.acciones_menu_context_editar) {
                editarAccion(AccionSeleccionada);
                return true;
            } else if (itemId == R.id.acciones_menu_context_cancelar) {
                return true;
            } else if (itemId == R.id.acciones_cliente_menu_nueva_accion) {
                // Creates an action for the client, or prospective client below, that was loaded
                // when the menu opened.
                crearAccionClienteNueva(ClienteSeleccionado.getCliente_());
                return true;
            } else if (itemId == R.id.acciones_posible_cliente_menu_nueva_accion) {
                crearAccionPosibleClienteNueva(PosibleClienteSeleccionado.getPosibleCliente_());
                return true;
            } else if (itemId == R.id.acciones_cliente_menu_ficha_cliente) {
                abrirCliente(ClienteSeleccionado);
                return true;
            } else if (itemId == R.id.acciones_posible_cliente_menu_ficha_posible_cliente) {
                abrirPosibleCliente(PosibleClienteSeleccionado);
                return true;
            } else if (itemId == R.id.acciones_cliente_menu_ver_cartera) {
                abrirClienteCartera(ClienteSeleccionado);
                return true;
            } else if (itemId == R.id.acciones_cliente_menu_llamar_fijo) {
                // TFIJO
                llamarTelefonoCliente(ClienteSeleccionado, 1);
                return true;
            } else if (itemId == R.id.acciones_posible_cliente_menu_llamar_fijo) {
                // TFIJO
                llamarTelefonoPosibleCliente(PosibleClienteSeleccionado, 1);
                return true;
            } else if (itemId == R.id.acciones_cliente_menu_llamar_movil) {
                // TMOVIL
                llamarTelefonoCliente(ClienteSeleccionado, 2);
                return true;
            } else if (itemId == R.id.acciones_posible_cliente_menu_llamar_movil) {
                // TMOVIL
                llamarTelefonoPosibleCliente(PosibleClienteSeleccionado, 2);
                return true;
            } else if (itemId == R.id.acciones_cliente_menu_localizar_mapa) {
                // MAPA
                abrirMapa(ClienteSeleccionado);
                return true;
            } else if (itemId == R.id.acciones_cliente_menu_cancelar) {
                return true;
            } else if (itemId == R.id.acciones_posible_cliente_menu_cancelar) {
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error Acciones::onContextItemSelected", ex);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * ******************
     * METODOS INTERFACES
     * *******************
     */

    public void showDialogFechaIni() {

        // Opens the date picker at fecha_ini's current day. The chosen date is written back into
        // fecha_ini and shown as dd/mm/yyyy, and the list is reloaded.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        fecha_ini.set(year, month, day);

                        // Picking the first day of 1900 (month index 0) clears the text field,
                        // which removes the start-date filter because mostrarAcciones passes the
                        // field's text.
                        if ((year == 1900) && (month == 0) && (day == 1)) {
                            spinnerFechaIni.setText("");
                        } else {
                            // %td, %tm and %tY give the two-digit day, two-digit month and
                            // four-digit year: day 5 of month index 2 becomes "05/03/" followed by
                            // the year.
                            spinnerFechaIni.setText(
                                    String.format("%td", fecha_ini) + "/" + String.format("%tm", fecha_ini) + "/" + String.format("%tY", fecha_ini)
                            );
                        }

                        mostrarAcciones();
                    }
                }, fecha_ini.get(Calendar.YEAR), fecha_ini.get(Calendar.MONTH), fecha_ini.get(Calendar.DAY_OF_MONTH)
        );
        // The picker is a framework DialogFragment, so it is shown with getFragmentManager and not
        // the support manager used by AvisoDialog.
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    public void showDialogFechaFin() {

        // Mirror of showDialogFechaIni for the end date: same 1900 clearing rule and dd/mm/yyyy
        // text, written to fecha_fin and spinnerFechaFin.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        fecha_fin.set(year, month, day);

                        if ((year == 1900) && (month == 0) && (day == 1)) {
                            spinnerFechaFin.setText("");
                        } else {
                            spinnerFechaFin.setText(
                                    String.format("%td", fecha_fin) + "/" + String.format("%tm", fecha_fin) + "/" + String.format("%tY", fecha_fin)
                            );
                        }

                        mostrarAcciones();
                    }
                }, fecha_fin.get(Calendar.YEAR), fecha_fin.get(Calendar.MONTH), fecha_fin.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    /**
     * ****************************
     * METODOS AUXILIARES GENÉRICOS
     * ****************************
     */


    private void cargarRutas() {
        try {
            ERPMobile.openDBRead();
            listaRutas = new DSRuta().getRutasParaSpinner("Todas");
            ERPMobile.closeDB();

            adapterRutas = new RutasAdapter(this, R.layout.spinner_item_small, listaRutas);
            adapterRutas.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerRuta.setAdapter(adapterRutas);
            // Position 0 is the "Todas" entry added by getRutasParaSpinner; cargarUltimos may
            // change the selection afterwards.
            spinnerRuta.setSelection(0);

            spinnerRuta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The first callback comes from the initial layout and only clears initRuta;
                    // later selections reload the list.
                    if (initRuta == true) {
                        initRuta = false;
                    } else {
                        mostrarAcciones();
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarRutas", e);
        }
    }

    /**
     * Resets the name field for the checked third-party type and reloads the list. The text
     * watcher is detached first so clearing or filling the text does not reset the selected code,
     * and it is attached again at the end.
     */
    private void actualizarChecksFiltro() {
        try {
            etNombreTercero.removeTextChangedListener(tw_etNombreTercero);
            etNombreTercero.setAdapter(null);
            etNombreTercero.setEnabled(true);
            etNombreTercero.setText("");

            //Cambiamos la cabecera del tipo de nombre
            String keyNombreAMostrar = getResources().getString(R.string.key_clientes_nombre_a_mostrar);
            // Name-display preference: 1 shows the commercial name, 2 the fiscal name, any other
            // value blanks the header label.
            int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));

            switch (iTipoNombre) {
                case 1:
                    tv_header_tercero_tiponombre.setText(R.string.par_nombre_comercial);
                    break;
                case 2:
                    tv_header_tercero_tiponombre.setText(R.string.par_nombre_fiscal);
                    break;
                default:
                    tv_header_tercero_tiponombre.setText(R.string.vacio);
                    break;
            }

            if (cb_clientes.isChecked()) {
                ClientesAutoCompleteCursorAdapter clientesAutoCompleteCursorAdapter
                        = new ClientesAutoCompleteCursorAdapter(this, 3);
                etNombreTercero.setAdapter(clientesAutoCompleteCursorAdapter);

                // When a client code is already set (from the intent or a previous pick), its name
                // is loaded and shown in the field using the current name preference.
                if (iCliente != -1) {
                    ERPMobile.openDBRead();
                    DSCliente dsCliente = new DSCliente();
                    TCliente Cliente = dsCliente.loadClienteLigero(iCliente);
                    ERPMobile.closeDB();
                    if (iTipoNombre == 1) {
                        etNombreTercero.setText(Cliente.getNomcomercial());
                    } else {
                        etNombreTercero.setText(Cliente.getNombre());
                    }
                }
            } else if (cb_proveedores.isChecked()) {
                ProveedoresAutoCompleteCursorAdapter proveedoresAutoCompleteCursorAdapter
                        = new ProveedoresAutoCompleteCursorAdapter(this);
                etNombreTercero.setAdapter(proveedoresAutoCompleteCursorAdapter);
            } else if (cb_posibles_clientes.isChecked()) {
                PosiblesClientesAutoCompleteCursorAdapter posiblesclientesAutoCompleteCursorAdapter
                        = new PosiblesClientesAutoCompleteCursorAdapter(this);
                etNombreTercero.setAdapter(posiblesclientesAutoCompleteCursorAdapter);

                if (iPosibleCliente != -1) {
                    ERPMobile.openDBRead();
                    DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
                    TPosibleCliente PosibleCliente = dsPosibleCliente.loadPosibleClienteLigero(iPosibleCliente);
                    ERPMobile.closeDB();
                    if (iTipoNombre == 1) {
                        etNombreTercero.setText(PosibleCliente.getNomcomercial());
                    } else {
                        etNombreTercero.setText(PosibleCliente.getNombre());
                    }
                }
            } else {
                // With no type checked, the field stays empty and disabled, since a typed name
                // would have no type to search.
                etNombreTercero.setEnabled(false);
            }

            // The query runs before the watcher is reattached, and it turns a -1 code into -2 when
            // a type is checked.
            mostrarAcciones();
            etNombreTercero.addTextChangedListener(tw_etNombreTercero);

        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::actualizarChecksFiltro", e);
        }
    }

    private void cargarCanales() {
        try {
            //Cargamos los canales
            ERPMobile.openDBRead();
            listaCanales = new DSAccion().loadCanalesAccion("Todos");
            ERPMobile.closeDB();

            adapterCanal = new ArrayAdapter<>(this, R.layout.spinner_item_small, listaCanales);
            adapterCanal.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerCanal.setAdapter(adapterCanal);
            spinnerCanal.setSelection(0);

            spinnerCanal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (initCanal == true) {
                        initCanal = false;
                    } else {
                        mostrarAcciones();
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarCanales", e);
        }
    }

    private void cargarEstados() {
        try {
            //Cargamos los estados
            ERPMobile.openDBRead();
            listaEstados = new DSAccion().loadEstadosAccion("Todos");
            ERPMobile.closeDB();

            adapterEstado = new ArrayAdapter<>(this, R.layout.spinner_item_small, listaEstados);
            adapterEstado.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerEstado.setAdapter(adapterEstado);
            spinnerEstado.setSelection(0);

            spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (initEstado == true) {
                        initEstado = false;
                    } else {
                        mostrarAcciones();
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarEstados", e);
        }
    }

    private void cargarEmpOrigen() {
        try {
            // No initial setSelection here; cargarUltimos selects the saved employee by locating
            // the loaded TVendedor in the adapter.
            adapterEmpOrigen = new VendedoresAdapter(this, R.layout.spinner_item_small, alEmpleados);
            adapterEmpOrigen.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerEmpOrigen.setAdapter(adapterEmpOrigen);

            spinnerEmpOrigen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (initEmpOrigen == true) {
                        initEmpOrigen = false;
                    } else {
                        mostrarAcciones();
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarEmpOrigen", e);
        }
    }

    private void cargarEmpDestino() {
        try {
            adapterEmpDestino = new VendedoresAdapter(this, R.layout.spinner_item_small, alEmpleados);
            adapterEmpDestino.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerEmpDestino.setAdapter(adapterEmpDestino);

            spinnerEmpDestino.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (initEmpDestino == true) {
                        initEmpDestino = false;
                    } else {
                        mostrarAcciones();
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarEmpDestino", e);
        }
    }

    private void cargarModif() {
        try {
            // Keys are added in the order 0, 2, 1, 3, so list position and key differ;
            // cargarUltimos and mostrarAcciones therefore go through the key and never use the
            // position as the value.
            listaModif = new ArrayList<>();
            listaModif.add(new SpinnerValueUtils(String.valueOf(0), getString(R.string.todas)));
            listaModif.add(new SpinnerValueUtils(String.valueOf(2), getString(R.string.solo_modif)));
            listaModif.add(new SpinnerValueUtils(String.valueOf(1), getString(R.string.solo_nuevas)));
            listaModif.add(new SpinnerValueUtils(String.valueOf(3), getString(R.string.nuevas_modif)));

            adapterModif = new ArrayAdapter<>(this, R.layout.spinner_item_small, listaModif);
            adapterModif.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerModif.setAdapter(adapterModif);
            spinnerModif.setSelection(0);

            spinnerModif.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (initModif == true) {
                        initModif = false;
                    } else {
                        mostrarAcciones();
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarModif", e);
        }
    }

    /**
     * Cargar las acciones según los parámetros de configuración, ruta, filtro tercero, fecha, etc.
     */
    private void mostrarAcciones() {
        // Builds the query from the current widgets: the key of each selected spinner item, the
        // employee code at the spinner position in alEmpleados, the dates as displayed text (empty
        // means no limit) and the modif key as an int. It then starts one CargarAcciones task with
        // those values.
        try {
            TRuta rutaSel = (TRuta) spinnerRuta.getSelectedItem();
            sRuta = rutaSel.getRuta_();

            SpinnerUtils canalSel = (SpinnerUtils) spinnerCanal.getSelectedItem();
            sCanal = canalSel.getKey();

            SpinnerUtils estadoSel = (SpinnerUtils) spinnerEstado.getSelectedItem();
            sEstado = estadoSel.getKey();

            // An employee spinner with no selection keeps the previous sEmpOrigen or sEmpDestino
            // value.
            if (spinnerEmpOrigen.getSelectedItem() != null) {
                TVendedor EmpOrigen = alEmpleados.get(spinnerEmpOrigen.getSelectedItemPosition());
                sEmpOrigen = EmpOrigen.getVendedor_();
            }

            if (spinnerEmpDestino.getSelectedItem() != null) {
                TVendedor EmpDestino = alEmpleados.get(spinnerEmpDestino.getSelectedItemPosition());
                sEmpDestino = EmpDestino.getVendedor_();
            }

            sFechaIni = spinnerFechaIni.getText().toString();
            sFechaFin = spinnerFechaFin.getText().toString();

            SpinnerValueUtils modifSel = (SpinnerValueUtils) spinnerModif.getSelectedItem();
            iModif = Integer.valueOf(modifSel.getKey());

            // -2 marks "type checked but no third party picked", a state distinct from -1 (no
            // third-party filter). Positive codes are left unchanged.
            if ((iCliente == -1) && cb_clientes.isChecked()) {
                iCliente = -2;
            }
            if ((iPosibleCliente == -1) && cb_posibles_clientes.isChecked()) {
                iPosibleCliente = -2;
            }
            if ((iProveedor == -1) && cb_proveedores.isChecked()) {
                iProveedor = -2;
            }

            // The task works on copies of the values, so filters changed while it runs do not
            // affect it; each call starts a new task.
            new CargarAcciones(iCliente,
                    iPosibleCliente,
                    iProveedor,
                    sCanal,
                    sEstado,
                    sEmpOrigen,
                    sEmpDestino,
                    sFechaIni,
                    sFechaFin,
                    sRuta,
                    iModif
            ).execute();

        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::mostrarAcciones", e);
        }

        // Saving the filters and rebuilding the menu happen even when reading the widgets throws.
        guardarUltimos();
        invalidateOptionsMenu();
    }

    private void abrirAccion(TAccion AccionAux) {
        try {
            // KEY_ACTIVITY_RETURN is passed to the opened screen; this activity is not finished,
            // unlike editarAccion.
            Intent abrirAccion = new Intent(this, Accion.class);
            abrirAccion.putExtra("KEY_ACCION", AccionAux.getAccion_());
            abrirAccion.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(abrirAccion);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error Acciones::abrirAccion", ex);
        }
    }

    private void borrarAccion(TAccion AccionAux) {
        try {
            // Deletion needs the permission bits and also a non-zero getModificada(); an action
            // with 0 is never offered for confirmation, and nothing is shown in that case.
            boolean permisoBorrado = permisoBorrar(AccionAux);

            if (AccionAux.getModificada() == 0) {
                permisoBorrado = false;
            }

            if (permisoBorrado) {
                //Mostramos Dialogo de Confirmación de Borrar
                int Request = 28;
                String sTitulo = getResources().getString(R.string.eliminar);
                String sTexto = getResources().getString(R.string.eliminar_accion);

                // Request code 28 with a negative button; the delete itself runs in
                // onFinishFragmentDialog on RESULT_OK and uses AccionSeleccionada, not AccionAux.
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::borrarAccion", ex);
        }
    }

    private void editarAccion(TAccion AccionAux) {
        try {
            Intent editarAccion = new Intent(this, AccionEditar.class);
            editarAccion.putExtra("KEY_ACCION", AccionAux.getAccion_());
            startActivity(editarAccion);
            // This screen is finished when the editor opens, so returning from it does not come
            // back to this list.
            finish();

        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::editarAccion", ex);
        }
    }

    private void abrirCliente(TCliente Cliente) {
        try {
            Intent mostrarCliente = new Intent(this, Cliente.class);
            mostrarCliente.putExtra("KEY_CLIENTE", Cliente.getCliente_());
            mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarCliente);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::abrirCliente", ex);
        }
    }

    private void abrirClienteCartera(TCliente Cliente) {
        try {
            Intent mostrarCliente = new Intent(this, Cliente.class);
            mostrarCliente.putExtra("KEY_CLIENTE", Cliente.getCliente_());
            // Same as abrirCliente, plus KEY_TAB_DEFECTO "Cartera" passed to the Cliente screen.
            mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Cartera");
            mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarCliente);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::abrirClienteCartera", ex);
        }
    }

    private void llamarTelefonoCliente(TCliente Cliente, int tlf) {
        try {
            // tlf 2 selects the mobile number; any other value uses the landline.
            String telefono = Cliente.getTlffijo();

            if (tlf == 2) {
                telefono = Cliente.getTlfmovil();
            }
            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse("tel:" + telefono));
            // Comprobar los permisos
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Sin permiso de llamada no hacemos nada
                return;
            }
            // The call starts only when CALL_PHONE is granted; otherwise the method returns
            // silently.
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::llamarTelefonoCliente", ex);
        }
    }

    private void abrirMapa(TCliente Cliente) {
        try {
            // Obtenemos la posición si no la tenemos
            Cliente.setPosibleLonLat();
            // Locale.ENGLISH keeps a dot as the decimal separator in the geo URI, and %f prints
            // six decimals: lat 40.5, lon -3.7 gives
            // "geo:40.500000,-3.700000?z=7&q=40.500000,-3.700000 (name)". The zoom level is fixed
            // at 7.
            String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)", Cliente.getLat(), Cliente.getLon(), 7, Cliente.getLat(), Cliente.getLon(), Cliente.getNombreAMostrar());
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::abrirMapa", ex);
        }
    }

    private void crearAccionClienteNueva(int iCliente) {
        try {
            // Three outcomes: no create permission (bit 4 of getPacc) shows a message; a positive
            // code opens AccionEditar; anything else asks the user to select a third party. Both
            // dialogs use request code 11, which onFinishFragmentDialog ignores.
            boolean permisoGuardar = permisoGuardar();
            if (!permisoGuardar) {
                //No tiene permiso
                int Request = 11;
                String sTitulo = getResources().getString(R.string.nueva_accion);
                String sTexto = getResources().getString(R.string.no_permisos_crear_acciones);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (iCliente > 0) {
                // The current channel, state, employees and force-expand flag are passed as
                // defaults for the new action, and this screen finishes.
                Intent editarAccion = new Intent(this, AccionEditar.class);
                editarAccion.putExtra("KEY_CLIENTE", iCliente);
                editarAccion.putExtra("KEY_EMP_ORIGEN", sEmpOrigen);
                editarAccion.putExtra("KEY_EMP_DESTINO", sEmpDestino);
                editarAccion.putExtra("KEY_CANAL", sCanal);
                editarAccion.putExtra("KEY_ESTADO", sEstado);
                editarAccion.putExtra("KEY_EXPAN", bForzarExpandir);
                startActivity(editarAccion);
                finish();
            } else {
                //Poner un mensaje para seleccionar Cliente
                int Request = 11;
                String sTitulo = getResources().getString(R.string.nueva_accion);
                String sTexto = getResources().getString(R.string.seleccione_tercero_crear_accion);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::crearAccionClienteNueva", ex);
        }
    }

    private void crearAccionPosibleClienteNueva(int iPosibleCliente) {
        try {
            // Same flow as crearAccionClienteNueva, passing KEY_POSIBLE_CLIENTE;
            // crearAccionProveedorNueva below does the same with KEY_PROVEEDOR.
            boolean permisoGuardar = permisoGuardar();
            if (!permisoGuardar) {
                //No tiene permiso
                int Request = 11;
                String sTitulo = getResources().getString(R.string.nueva_accion);
                String sTexto = getResources().getString(R.string.no_permisos_crear_acciones);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (iPosibleCliente > 0) {
                Intent editarAccion = new Intent(this, AccionEditar.class);
                editarAccion.putExtra("KEY_POSIBLE_CLIENTE", iPosibleCliente);
                editarAccion.putExtra("KEY_EMP_ORIGEN", sEmpOrigen);
                editarAccion.putExtra("KEY_EMP_DESTINO", sEmpDestino);
                editarAccion.putExtra("KEY_CANAL", sCanal);
                editarAccion.putExtra("KEY_ESTADO", sEstado);
                editarAccion.putExtra("KEY_EXPAN", bForzarExpandir);
                startActivity(editarAccion);
                finish();
            } else {
                //Poner un mensaje para seleccionar Cliente
                int Request = 11;
                String sTitulo = getResources().getString(R.string.nueva_accion);
                String sTexto = getResources().getString(R.string.seleccione_tercero_crear_accion);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::crearAccionPosibleClienteNueva", ex);
        }
    }

    private void crearAccionProveedorNueva(int iProveedor) {
        try {
            boolean permisoGuardar = permisoGuardar();
            if (!permisoGuardar) {
                //No tiene permiso
                int Request = 11;
                String sTitulo = getResources().getString(R.string.nueva_accion);
                String sTexto = getResources().getString(R.string.no_permisos_crear_acciones);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (iProveedor > 0) {
                Intent editarAccion = new Intent(this, AccionEditar.class);
                editarAccion.putExtra("KEY_PROVEEDOR", iProveedor);
                editarAccion.putExtra("KEY_EMP_ORIGEN", sEmpOrigen);
                editarAccion.putExtra("KEY_EMP_DESTINO", sEmpDestino);
                editarAccion.putExtra("KEY_CANAL", sCanal);
                editarAccion.putExtra("KEY_ESTADO", sEstado);
                editarAccion.putExtra("KEY_EXPAN", bForzarExpandir);
                startActivity(editarAccion);
                finish();
            } else {
                //Poner un mensaje para seleccionar Cliente
                int Request = 11;
                String sTitulo = getResources().getString(R.string.nueva_accion);
                String sTexto = getResources().getString(R.string.seleccione_tercero_crear_accion);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::crearAccionProveedorNueva", ex);
        }
    }

    private void abrirPosibleCliente(TPosibleCliente PosibleCliente) {
        try {
            // Opens the prospective client record with KEY_ACTIVITY_RETURN set, leaving this
            // screen open.
            Intent mostrarPosibleCliente = new Intent(this, PosibleCliente.class);
            mostrarPosibleCliente.putExtra("KEY_POSIBLE_CLIENTE", PosibleCliente.getPosibleCliente_());
            mostrarPosibleCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarPosibleCliente);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::abrirPosibleCliente", ex);
        }
    }

    private void llamarTelefonoPosibleCliente(TPosibleCliente PosibleCliente, int tlf) {
        try {
            // tlf 2 picks the mobile number and any other value the landline, as in
            // llamarTelefonoCliente.
            String telefono = PosibleCliente.getTlffijo();

            if (tlf == 2) {
                telefono = PosibleCliente.getTlfmovil();
            }

            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse("tel:" + telefono));
            startActivity(intent);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::llamarTelefonoPosibleCliente", ex);
        }
    }

    /**
     * ****************************
     * METODOS AUXILIARES DE CARGAR PREFERENCIAS
     * ****************************
     */

    private void cargarUltimos() {
        try {
            //Empleado Origen Ultimo Seleccionado
            String empOrigen = ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMO_EMP_ORIGEN", "");
            // Saved employees are stored by code; the record is loaded and then located in the
            // adapter with getPosition, so the spinner selection follows the order of alEmpleados.
            ERPMobile.openDBRead();
            if (!empOrigen.equals("")) {
                DSVendedor dsVendedor = new DSVendedor();
                TVendedor EmpOrigen = dsVendedor.loadVendedor(empOrigen);
                spinnerEmpOrigen.setSelection(adapterEmpOrigen.getPosition(EmpOrigen));
            }

            //Empleado Destino Ultimo Seleccionado
            String empDestino = ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMO_EMP_DESTINO", "");
            ERPMobile.openDBRead();
            if (!empDestino.equals("")) {
                DSVendedor dsVendedor = new DSVendedor();
                TVendedor EmpDestino = dsVendedor.loadVendedor(empDestino);
                spinnerEmpDestino.setSelection(adapterEmpDestino.getPosition(EmpDestino));
            }
            ERPMobile.closeDB();

            //Ruta Ultima Seleccionada
            String ruta = ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMA_RUTA", "");
            ERPMobile.openDBRead();
            if (!ruta.equals("")) {
                DSRuta dsRuta = new DSRuta();
                TRuta Ruta = dsRuta.loadRuta(ruta);
                // Same lookup for the saved route, located in adapterRutas.
                spinnerRuta.setSelection(adapterRutas.getPosition(Ruta));
            }
            ERPMobile.closeDB();

            //Canal Ultimo Seleccionado
            String canal = ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMO_CANAL", "");
            if (!canal.equals("")) {
                // Channel, state and modif are restored by key through StrUtils helpers over the
                // lists that back the spinners.
                spinnerCanal.setSelection(StrUtils.getIdSpinnerUtilsKey(listaCanales, canal));
            }
            //Estado Ultimo Seleccionado
            String estado = ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMO_ESTADO", "");
            if (!estado.equals("")) {
                spinnerEstado.setSelection(StrUtils.getIdSpinnerUtilsKey(listaEstados, estado));
            }
            //Modif. Ultimo Seleccionado
            String modif = ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMA_MODIF", "");
            if (!modif.equals("")) {
                spinnerModif.setSelection(StrUtils.getIdSpinnerValueUtilsKey(listaModif, modif));
            }

            //Cargar fecha ini última
            spinnerFechaIni.setText(
                    ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMO_FECHA_INI", "")
            );
            //Cargar fecha fin última
            spinnerFechaFin.setText(
                    ERPMobile.bdPrefs.getString("PREF_ACCIONES_ULTIMO_FECHA_FIN", "")
            );
            // Both calendars default to now. They take the saved dates only when the saved text
            // parses with ERPMobile.dateFormat; empty or unparsable text leaves the current date.
            fecha_ini = Calendar.getInstance();
            fecha_fin = Calendar.getInstance();
            Date datos_dia_ini, datos_dia_fin;
            try {
                datos_dia_ini = ERPMobile.dateFormat.parse(spinnerFechaIni.getText().toString());
                fecha_ini.setTime(datos_dia_ini);
            } catch (Exception ex) {
            }
            try {
                datos_dia_fin = ERPMobile.dateFormat.parse(spinnerFechaFin.getText().toString());
                fecha_fin.setTime(datos_dia_fin);
            } catch (Exception ex) {
            }

            //Cargar último filtro Clientes
            //Desactivamos los listeners
            cb_clientes.setOnCheckedChangeListener(null);
            cb_posibles_clientes.setOnCheckedChangeListener(null);
            cb_proveedores.setOnCheckedChangeListener(null);
            // Listeners are detached so restoring the saved checks does not reset codes or start
            // queries; the saved flags are applied after clearing all three.
            cb_clientes.setChecked(false);
            cb_posibles_clientes.setChecked(false);
            cb_proveedores.setChecked(false);
            cb_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_ACCIONES_ULTIMO_CHECK_CLIENTE", false));
            cb_posibles_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_ACCIONES_ULTIMO_CHECK_POSIBLE_CLIENTE", false));
            cb_proveedores.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_ACCIONES_ULTIMO_CHECK_PROVEEDOR", false));

            //Solo un filtro Activo
            if (iCliente != -1) {
                cb_clientes.setChecked(true);
                cb_posibles_clientes.setChecked(false);
                cb_proveedores.setChecked(false);
            } else if (iProveedor != -1) {
                cb_clientes.setChecked(false);
                cb_posibles_clientes.setChecked(false);
                cb_proveedores.setChecked(true);
            }
            // A prospective client passed in the intent is checked last, so it wins even over a
            // client or supplier extra; a client extra wins over a supplier extra.
            if (iPosibleCliente != -1) {
                cb_clientes.setChecked(false);
                cb_posibles_clientes.setChecked(true);
                cb_proveedores.setChecked(false);
            }

            //Activamos los listeners
            cb_clientes.setOnCheckedChangeListener(cb_terceros_onCheckedChangeListener);
            cb_posibles_clientes.setOnCheckedChangeListener(cb_terceros_onCheckedChangeListener);
            cb_proveedores.setOnCheckedChangeListener(cb_terceros_onCheckedChangeListener);

            //Cargar ultimo expandir
            cb_expandir.setOnCheckedChangeListener(null);
            // The expand checkbox is restored with its listener detached, so groups are not
            // expanded and preferences are not rewritten during restore.
            cb_expandir.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_ACCIONES_EXPANDIR", false));
            cb_expandir.setOnCheckedChangeListener(cb_expandir_onCheckedChangeListener);

        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::cargarUltimos", e);
        }
    }

    private void guardarUltimos() {
        try {
            // Stores every filter under its PREF_ACCIONES_* key, which cargarUltimos reads on the
            // next start. Employees and route are stored by code, channel, state and modif by key,
            // dates as displayed text, and the checkboxes as booleans.
            TVendedor EmpOrigen = adapterEmpOrigen.getItem(spinnerEmpOrigen.getSelectedItemPosition());
            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_EMP_ORIGEN", EmpOrigen.getVendedor_()
            );

            TVendedor EmpDestino = adapterEmpDestino.getItem(spinnerEmpDestino.getSelectedItemPosition());
            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_EMP_DESTINO", EmpDestino.getVendedor_()
            );

            TRuta Ruta = adapterRutas.getItem(spinnerRuta.getSelectedItemPosition());
            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMA_RUTA", Ruta.getRuta_()
            );

            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_CANAL", ((SpinnerUtils) spinnerCanal.getSelectedItem()).getKey()
            );

            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_ESTADO", ((SpinnerUtils) spinnerEstado.getSelectedItem()).getKey()
            );

            // Fechas en el formato a mostrar
            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_FECHA_INI", spinnerFechaIni.getText().toString()
            );

            // Fechas en el formato a mostrar
            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_FECHA_FIN", spinnerFechaFin.getText().toString()
            );

            // The modif key ("0" to "3") is stored, not its position, matching how cargarUltimos
            // restores it.
            ERPMobile.setStringPref(
                    ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMA_MODIF", ((SpinnerValueUtils) spinnerModif.getSelectedItem()).getKey()
            );

            // Guardar último expandir
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_ACCIONES_EXPANDIR", cb_expandir.isChecked());
            // Últimos checks filtro terceros
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_CHECK_CLIENTE", cb_clientes.isChecked());
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_CHECK_POSIBLE_CLIENTE", cb_posibles_clientes.isChecked());
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_ACCIONES_ULTIMO_CHECK_PROVEEDOR", cb_proveedores.isChecked());

        } catch (Exception e) {
            Log.e("ERPMobile", "Acciones::guardarUltimos", e);
        }
    }


    /**
     * ************************************
     * MÉTODOS AUXILIARES PARA EL DIALOG
     * ************************************
     */

    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        // Only request 28 (delete confirmation) with RESULT_OK acts: it deletes AccionSeleccionada
        // through a writable connection and reloads the list. The codes 11 and 14 are ignored.
        if ((RequestCode == 28) && (result == RESULT_OK)) {
            try {
                ERPMobile.openDBWrite();

                DSAccion dsAccion = new DSAccion();
                dsAccion.deleteAccion(AccionSeleccionada.getAccion_());

                ERPMobile.closeDB();

                mostrarAcciones();
            } catch (Exception ex) {
                Log.e("ERPMobile", "Acciones::onFinishFragmentDialog", ex);
            }
        }
    }


    /**
     * ************************************
     * MÉTODOS AUXILIARES PARA LOS PERMISOS
     * ************************************
     */

    private boolean permisoBorrar(TAccion Accion) {
        // Delete permission is granted by any one of three checks on bit 1: pacc_all; pacc_dpto
        // when the action's destination employee is in the user's department; pacc when that
        // employee is the user. Example: pacc_all 0, pacc_dpto 3, same department gives true. An
        // exception keeps whatever was granted before it.
        boolean permiso = false;

        try {
            //Verificamos si es el Administrador
            if ((ERPMobile.vendedor.getPacc_all() & 1) == 1) {
                //Lo Dejamos todo a TRUE
                permiso = true;
            }

            //Verificamos se solo tiene permiso para el Departamento
            if (Accion.getEmpleadoDestino().getDepartamento().equals(ERPMobile.vendedor.getDepartamento())) {
                //Si tenemos permiso para el Departamento
                if ((ERPMobile.vendedor.getPacc_dpto() & 1) == 1) {
                    permiso = true;
                }
            }

            //Verificamos se solo tiene permiso propias
            if (Accion.getEmpleadoDestino().getVendedor_().equals(ERPMobile.vendedor.getVendedor_())) {
                //Si tenemos permiso para las Propias
                if ((ERPMobile.vendedor.getPacc() & 1) == 1) {
                    permiso = true;
                }
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::permisoBorrar", ex);
        }

        return permiso;
    }

    private boolean permisoEditar(TAccion Accion) {
        // Same three checks as permisoBorrar but on bit 2 (value 2): pacc 6 on the user's own
        // action grants editing, pacc 1 does not.
        boolean permiso = false;

        try {
            //Verificamos si es el Administrador
            if ((ERPMobile.vendedor.getPacc_all() & 2) == 2) {
                //Lo Dejamos todo a TRUE
                permiso = true;
            }
            //Verificamos se solo tiene permiso para el Departamento
            if (Accion.getEmpleadoDestino().getDepartamento().equals(ERPMobile.vendedor.getDepartamento())) {
                //Si tenemos permiso para el Departamento
                if ((ERPMobile.vendedor.getPacc_dpto() & 2) == 2) {
                    permiso = true;
                }
            }

            //Verificamos se solo tiene permiso propias
            if (Accion.getEmpleadoDestino().getVendedor_().equals(ERPMobile.vendedor.getVendedor_())) {
                //Si tenemos permiso para las Propias
                if ((ERPMobile.vendedor.getPacc() & 2) == 2) {
                    permiso = true;
                }
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::permisoEditar", ex);
        }

        return permiso;
    }

    private boolean permisoGuardar() {
        // Creating actions depends only on bit 4 of getPacc; with no logged-in vendor the
        // exception is logged and the result is false.
        boolean permiso = false;

        // Si tiene permiso de acciones propias
        try {
            if ((ERPMobile.vendedor.getPacc() & 4) == 4) {
                permiso = true;
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Acciones::permisoGuardar", ex);
        }


        return permiso;
    }

    /**
     * Loads actions off the UI thread and groups them by third party. A modal progress dialog is
     * shown for the whole run.
     */
    public class CargarAcciones extends AsyncTask<Void, Void, ArrayList<TAccion>> {

        /**
         * The message and dialog are built as fields when the task is constructed, which happens
         * on the UI thread in mostrarAcciones.
         */
        String mensaje = getResources().getString(R.string.cargando_acciones);
        AlertDialog dialog = new SpotsDialog(Acciones.this, mensaje, R.style.ERP_SpotsDialog);

        /**
         * Snapshot of the filter values taken by the constructor; doInBackground only reads these
         * copies.
         */
        int iCliente_, iPosibleCliente_, iProveedor_;
        String sCanal_, sEstado_, sEmp_origen_, sEmp_destino_, sFecha_ini_, sFecha_fin_, sRuta_;
        int iModif_;

        public CargarAcciones(int clienteAux_, int posibleclienteAux_, int proveedoresAux_, String canalAux_, String estadoAux_, String empleado_origenAux_, String empleado_destinoAux_
                , String fecha_iniAux, String fecha_finAux, String ruta_aux, int modif_aux
        ) {
            this.iCliente_ = clienteAux_;
            this.iPosibleCliente_ = posibleclienteAux_;
            this.iProveedor_ = proveedoresAux_;
            this.sCanal_ = canalAux_;
            this.sEstado_ = estadoAux_;
            this.sEmp_origen_ = empleado_origenAux_;
            this.sEmp_destino_ = empleado_destinoAux_;
            this.sFecha_ini_ = fecha_iniAux;
            this.sFecha_fin_ = fecha_finAux;
            this.sRuta_ = ruta_aux;
            this.iModif_ = modif_aux;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by the user; onPostExecute closes it once the list is
            // rebuilt.
            dialog.setCancelable(false);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TAccion> doInBackground(Void... params) {
            // Any exception in the query is swallowed, and null is returned; onPostExecute treats
            // null like an empty result.
            ArrayList<TAccion> listaAcciones = null;
            try {
                ERPMobile.openDBRead();
                DSAccion dsAccion = new DSAccion();
                listaAcciones = dsAccion.loadAccionesLigero(iCliente_, iPosibleCliente_, iProveedor_, sCanal_, sEstado_, sEmp_origen_, sEmp_destino_, sFecha_ini_, sFecha_fin_, sRuta_, iModif_);
            } catch (Exception ex) {
            }
            return listaAcciones;
        }

        @Override
        protected void onPostExecute(ArrayList<TAccion> listaAccionesAux) {
            super.onPostExecute(listaAccionesAux);
            try {
                // The shared lists are replaced and cleared on the UI thread only, before they are
                // rebuilt.
                listaAcciones = listaAccionesAux;
                //Limpiamos todo
                listaExpandableAcciones.clear();
                listaTerceros.clear();

                // With no results the old adapter is kept over the now-empty lists, so
                // notifyDataSetChanged below empties the view and the empty view can show.
                if ((listaAcciones != null) && (listaAcciones.size() > 0)) {
                    //Sacamos los apartados
                    ArrayList<TAccion> alAccionesTercero;
                    HashMap<String, String> Tercero;
                    TAccion Accion;

                    Iterator<TAccion> iterAccion = listaAcciones.iterator();
                    boolean bFin = false;

                    // Grouping walks the results once and starts a new group each time the type or
                    // code changes, so it relies on the query returning each third party's actions
                    // next to each other. Example: A(c1), B(c1), C(c2) gives groups [A, B] and
                    // [C].
                    Accion = iterAccion.next();
                    while (!bFin) {
                        alAccionesTercero = new ArrayList<>();
                        Tercero = null;

                        boolean bFinTercero = false;
                        // Trace of the example: A opens group c1 and is added, B is added, C
                        // differs so bFinTercero closes the group; the outer loop reopens with C,
                        // adds it, finds no next element, sets bFin and stores [C].
                        while ((!bFin) && (!bFinTercero)) {
                            //Si aún no tenemos el HashMap para el Tercero lo metemos
                            if (Tercero == null) {
                                // Inicializar el HashMap para el Tercero
                                Tercero = new HashMap<>();
                                // Group metadata comes from the first action of each run; the cod
                                // is stored as text and parsed back through Double for the
                                // comparison below.
                                Tercero.put("HM_TIPO_TERCERO", Accion.getsTipoTercero());
                                Tercero.put("HM_COD_TERCERO", String.valueOf(Accion.getiCodTercero()));
                                Tercero.put("HM_NOMBRE_TERCERO", Accion.getsNombreTercero());
                                Tercero.put("HM_NOMBRE_SEC_TERCERO", Accion.getsNombreTerceroSec());
                                Tercero.put("HM_RUTA_MOSTRAR", Accion.getsRutaTercero());
                                Tercero.put("HM_ESTADO_TERCERO", String.valueOf(Accion.getiEstadoTercero()));
                            }
                            //Verificamos si la siguiente acción es del Mismo Tercero
                            if ((Accion.getsTipoTercero() == Tercero.get("HM_TIPO_TERCERO")) && (Accion.getiCodTercero() == (int) Double.parseDouble(Tercero.get("HM_COD_TERCERO")))) {
                                //Al mismo cliente añadimos la acción
                                alAccionesTercero.add(Accion);

                                // The iterator advances only after the current action has been
                                // added; when no element is left, bFin ends both loops after this
                                // last group is stored.
                                if (iterAccion.hasNext()) {
                                    if (!bFinTercero) {
                                        //Cogemos la siguiente si no hemos llegado al final del Tercero
                                        Accion = iterAccion.next();
                                    }
                                } else {
                                    //Cuando ya ha recorrido todos salimos
                                    bFin = true;
                                }
                            } else {
                                //El siguiente es de un Tercero distinto
                                bFinTercero = true;
                            }
                        }
                        //Metemos las acciones del Tercero en la lista expandible
                        listaExpandableAcciones.add(alAccionesTercero);
                        //Metemos el Tercero en el la Lista A Mostrar
                        listaTerceros.add(Tercero);
                    }

                    // A new adapter is created on every non-empty load, so expandAll and the
                    // long-press handlers always see the latest groups.
                    adapterAcciones = new AccionesExpandableAdapter(Acciones.this, listaTerceros, listaExpandableAcciones);
                    lvAcciones.setAdapter(adapterAcciones);
                }

                if (adapterAcciones != null) {
                    adapterAcciones.notifyDataSetChanged();
                }

                //Si está marcado Expandir
                if ((cb_expandir.isChecked()) || bForzarExpandir) {
                    // Groups are expanded after every load when the checkbox or bForzarExpandir is
                    // set; otherwise they stay as the new adapter creates them.
                    expandAll(true);
                }
                // The progress dialog is only cancelled when no exception occurs before this
                // point.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            } catch (Exception ex) {
                Log.e("ERPMobile", "Acciones::CargarOrdenesReparacion::onPostExecute", ex);
            }
        }
    }

    /*********************************************
     *************CLICK ABRIR ACCION **************
     *******************************************/

    public void clickAccion(String tipo_, int tercero_, String nombre) {
        // Filters the list to one third party from outside the header flow. It toggles
        // bForzarExpandir, shows the name with the text watcher detached so the new code is not
        // reset, and sets the code matching tipo_ ("KEY_CLIENTE", "KEY_PROVEEDOR" or
        // "KEY_POSIBLE_CLIENTE").
        try {
            bForzarExpandir = !bForzarExpandir;

            etNombreTercero.removeTextChangedListener(tw_etNombreTercero);
            etNombreTercero.setText(nombre);
            etNombreTercero.addTextChangedListener(tw_etNombreTercero);

            // An unrecognised tipo_ sets no code but still reloads with the current filters.
            if (tipo_.equals("KEY_CLIENTE")) {
                iCliente = tercero_;
            } else if (tipo_.equals("KEY_PROVEEDOR")) {
                iProveedor = tercero_;
            } else if (tipo_.equals("KEY_POSIBLE_CLIENTE")) {
                iPosibleCliente = tercero_;
            }

            // The reload also saves the filters and rebuilds the menu, so New Action can use this
            // third party.
            mostrarAcciones();

        } catch (
                Exception ex)

        {
            Log.e("ERPMobile", "Error Acciones::clickAccion", ex);
        }
    }

    /**
     * *******************************
     * METODOS PARA EXPANDABLE
     * ********************************
     */

    private void expandAll(boolean bExpandir) {
        // Expands or collapses each group index from 0 to listaTerceros.size() - 1; does nothing
        // until a first non-empty load has created the adapter.
        try {
            if (adapterAcciones != null) {
                for (int i = 0; i < listaTerceros.size(); i++) {
                    if (bExpandir) {
                        lvAcciones.expandGroup(i);
                    } else {
                        lvAcciones.collapseGroup(i);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Acciones::expandAll", e);
        }
    }
}

/*
 * Shows repair orders from the local database as an expandable list grouped by client. The list
 * can be filtered by client, repair object, state, warehouse, series, responsible person and a
 * date range, and the last filter values are kept in preferences. Every filter change ends in
 * mostrarOrdenesReparacion, which copies the filters into a CargarOrdenesReparacion task; its rows
 * are regrouped into parallel client and order lists for the adapter. Long-pressing a row stores
 * either a client or an order as the selection, and the context menu and dialog callbacks act on
 * it; confirmed actions keep the order keys in fields until onFinishFragmentDialog gets the result
 * code. A barcode mode swaps the list for a capture fragment, hardware keystrokes are buffered as
 * a scanned code, and new orders are validated off the main thread before the order screen opens.
 */
package com.galriren.erp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelbedor.dialog.SpotsDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.client.android.CaptureActivity;
import com.galriren.adapters.AlmacenesAdapter;
import com.galriren.adapters.EstadosReparacionAdapter;
import com.galriren.adapters.LoadingExpandableListAdapter;
import com.galriren.adapters.OrdenesReparacionExpandableAdapter;
import com.galriren.adapters.SeriesAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TCliente;
import com.galriren.clases.TEstadoReparacion;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TSerie;
import com.galriren.clases.TVendedor;
import com.galriren.cursoradapters.ClientesAutoCompleteCursorAdapter;
import com.galriren.cursoradapters.ObjetosAutoCompleteCursorAdapter;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSFichero;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.dialogs.PedirPassDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.Permisos;
import com.galriren.utils.StrUtils;
import com.galriren.utils.UtilsClasses;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import mirko.android.datetimepicker.date.DatePickerDialog;

/**
 * Dialog results from AvisoDialog and PedirPassDialog come back through onFinishFragmentDialog,
 * keyed by request code. The two date fields use this class as their click listener.
 * executorService and mainHandler, which nuevaOrdenReparacion uses, are not declared here, so they
 * come from ExecutorsActivity.
 */
public class OrdenesReparacion extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnClickListener {

	private LinearLayout barra_estado;
	private LinearLayout layout_busqueda_cb;
	private CoordinatorLayout layout_estandar;
	/**
	 * Read by onPrepareOptionsMenu: 1 is the standard list view and 2 is the barcode capture view.
	 * mostrarBusquedaPorTexto and mostrarBusquedaPorCB switch it.
	 */
	private int iModoBusqueda;
	private TextView tv_cabecera_titulo;
	private TextView tv_expandir;
	private CheckBox cb_expandir;
    private LinearLayout layout_filtro_estado;
	private Spinner spinnerEstado;
    private LinearLayout layout_filtro_almacen;
	private Spinner spinnerAlmacen;
    private LinearLayout layout_filtro_serie;
    private Spinner spinnerSerie;
    private LinearLayout layout_filtro_responsable;
    private Spinner spinnerResponsable;
	private RelativeLayout layoutHeader;
	public AutoCompleteTextView etNombreCliente;
	public AutoCompleteTextView etObjeto;
	/**
	 * Held in a field so the cancel listener of the task's own progress dialog can cancel it.
	 */
	public ActualizarOrden thActualizarThread;
    private TextView spinnerFechaIni;
    private TextView spinnerFechaFin;
	/**
	 * These Calendars back the two date fields. They are only created in cargarUltimos, so the
	 * date pickers depend on onCreate having reached that call.
	 */
	private Calendar fecha_ini;
	private Calendar fecha_fin;
    /**
     * Kept in a field so cargarUltimos can detach it while restoring the saved checkbox state, and
     * then attach it again.
     */
    private CompoundButton.OnCheckedChangeListener  cb_expandir_onCheckedChangeListener;
	private ArrayAdapter<TEstadoReparacion> adapterEstado;
	private AlmacenesAdapter almacenesAdapter;
    private SeriesAdapter seriesAdapter;
    private VendedoresAdapter responsablesAdapter;

	private TextView tv_header_documento;
	private TextView tv_header_fecha;
	private TextView tv_header_base;
	private TextView tv_header_iva;
	private TextView tv_header_dto;

    private AppBarLayout mAppBarLayout;
	private LoadingExpandableListAdapter loadingAdapter;
	private ExpandableListView mReparacionesExpandableListView;
	private OrdenesReparacionExpandableAdapter mOrdenesReparacionExpandableAdapter;

	/**
	 * listaTerceros and listaExpandableOrdenes are parallel lists: adapter group i is the client
	 * map listaTerceros.get(i), and its orders are listaExpandableOrdenes.get(i). listaOrdenes
	 * holds the flat rows as loaded.
	 */
	private ArrayList<HashMap<String, String>> listaTerceros = new ArrayList<HashMap<String, String>>();
	private ArrayList<ArrayList<HashMap<String, String>>> listaExpandableOrdenes = new ArrayList<ArrayList<HashMap<String, String>>>();
	private ArrayList<HashMap<String, String>> listaOrdenes = new ArrayList<HashMap<String, String>>();
	private ArrayList<TEstadoReparacion> listaEstados;
	/**
	 * Each of these init flags swallows the first selection callback of its spinner. That first
	 * callback comes from the initial setup, not from the user, so building a spinner does not
	 * start a reload.
	 */
	private boolean initEstado = true;

	private ArrayList<TAlmacen> almacenesParaSpinner = new ArrayList<TAlmacen>();
	private boolean almacen_init = true;
	private ArrayList<TSerie> seriesParaSpinner = new ArrayList<TSerie>();
	private boolean series_init = true;
    private ArrayList<TVendedor> responsablesParaSpinner = new ArrayList<TVendedor>();
    private boolean responsables_init = true;

	private ClientesAutoCompleteCursorAdapter clientesAutoCompleteCursorAdapter;
	private ObjetosAutoCompleteCursorAdapter objetosAutoCompleteCursorAdapter;
	private TextWatcher tw_etNombreCliente;
	private TextWatcher tw_etObjeto;
    private InputMethodManager imm;

	/**
	 * These filter values are passed to loadOrdenesReparacionLigero. iCliente is -1 and sObjeto is
	 * empty when nothing has been chosen, and the text watchers and listeners test for exactly
	 * those values.
	 */
	private int iCliente = -1;
	private String sObjeto = "";
	private String sEstado = "";
	private String sAlmacen = "";
    /**
     * This is not the series filter (that is iSerie_). It holds the series of the order waiting
     * for a dialog result, set together with iTipo and iDocumento.
     */
    private int iSerie = -1;
    private String sResponsable = "";

    private int iModif = 0;
    boolean bDocumentoAsc = true;
    boolean bClienteAsc = true;
    boolean bObjetoAsc = true;
	boolean bForzarExpandir = false;

    /**
     * Keys of the order waiting for a delete (request 28) or mark-exported (request 109) dialog
     * result. They are reset to -1 when the action is refused or done.
     */
    private int iTipo = -1;
    private int iSerie_ = -1;
    private int iDocumento = -1;
    private int iTipoFirma = -1;
    /**
     * Set only after the user accepts the partial-block warning (request 43). It is reset at the
     * end of the next validation, so the warning is skipped once.
     */
    private boolean bClienteDesbloqueado = false;
    /**
     * Characters typed on a hardware input device since the last Enter key. dispatchKeyEvent
     * builds and consumes this buffer.
     */
    private String sCodigoBarras = "";
    /**
     * The long-click listener sets these two maps before the context menu opens, and clears the
     * other one, so at most one is non-null. onCreateContextMenu picks the menu by which one is
     * set.
     */
    private HashMap<String, String> hmTerceroSeleccionado;
    private HashMap<String, String> hmOrdenReparacionSeleccionada;
    /**
     * Copied from the selection when a refresh is requested. ActualizarOrden reads it in the
     * background, and its onPostExecute clears it.
     */
    private HashMap<String, String> hmOrdenReparacionActualizar;

    private boolean bOcultarEstado = false;
    private boolean bOcultarResponsable = false;
    private boolean bOcultarBase = false;
    private boolean bOcultarIVA = false;
    private boolean bOcultarDto = false;
    private boolean bOrdenFechaPrevista = false;
    /**
     * Comma-separated numbers of the series returned by getSeriesBloqueadas, built once in
     * cargarSeries. Whether it is empty decides which series error nuevaOrdenReparacion shows.
     */
    private String sTextoSeriesBloqueadas = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure during setup sends the user back to the main screen through
		// volverAPrincipal.
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
			ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.ordenes_reparacion);

            mAppBarLayout = findViewById(R.id.appbarlayout);
            // Gives the app bar a behaviour whose drag callback refuses every drag, so the bar
            // cannot be pulled by touching it. It is still expanded from code, for example when
            // the expand checkbox is unchecked.
            if (mAppBarLayout != null && mAppBarLayout.getLayoutParams() != null) {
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

            barra_estado = findViewById(R.id.barra_estado);
			ERPMobile.actualizarBarraEstado(barra_estado);

			// Starts in the standard list mode; onPrepareOptionsMenu builds the visible menu items
			// from this value.
			iModoBusqueda = 1;

			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            // initParams must run first: initInterface, cargarEstados and cargarResponsables hide
            // or skip parts of the screen based on the flags it reads. initInterface also reads
            // the client and the forced-expand flag from the intent.
            initParams();
            initInterface();

			etNombreCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { try {
					iCliente = -1;
					Cursor c = (Cursor) arg0.getItemAtPosition(arg2);
					// The client id comes from the cursor's cliente_ column, and object
					// suggestions are then limited to that client.
					iCliente = c.getInt(c.getColumnIndex("cliente_"));
					objetosAutoCompleteCursorAdapter.setCliente(iCliente);

					try {
						// If an object was already chosen and belongs to another client, it is
						// cleared. The watcher is removed around setText so that clearing the text
						// does not start a second reload. Failures here, such as the object not
						// loading, are ignored, and the client choice still applies.
						if (!sObjeto.isEmpty()) {
							ERPMobile.openDBRead();
							DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
							TObjetoReparacion tObjeto = dsObjetoReparacion.loadObjeto(sObjeto);
							ERPMobile.closeDB();

							if (tObjeto.getCliente().getCliente_() !=iCliente) {
								sObjeto = "";
								etObjeto.removeTextChangedListener(tw_etObjeto);
								etObjeto.setText("");
								etObjeto.addTextChangedListener(tw_etObjeto);
							}
						}
					} catch (Exception e) {}

					// The menu is rebuilt because the new-order icon depends on a client being
					// chosen. Then the list reloads, the keyboard is hidden, and focus moves to
					// the header so the field gives it up.
					invalidateOptionsMenu();
					mostrarOrdenesReparacion();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etNombreCliente.getWindowToken(), 0);
					layoutHeader.requestFocusFromTouch();
				} catch (Exception ex) { Log.e("ERPMobile", "Acciones::etNombreCliente.setOnItemClickListener", ex); }}
			});
			
			tw_etNombreCliente= new TextWatcher() { 
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
				public void afterTextChanged(Editable s) {
					// Only emptying the field after a client was picked resets the filter. Editing
					// the text to something else leaves iCliente as it was.
					if (iCliente > 0 && s.toString().isEmpty()) {
						iCliente = -1;
						objetosAutoCompleteCursorAdapter.setCliente(iCliente);
						mostrarOrdenesReparacion();
					}
				}
			}; 
			etNombreCliente.addTextChangedListener(tw_etNombreCliente);
			// The drop-down is three quarters of the screen width; on a 1080-pixel-wide screen
			// that is 810 pixels.
			etNombreCliente.setDropDownWidth((int) ((float)(getResources().getDisplayMetrics().widthPixels) * 0.75f));

			etObjeto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { try {
                    sObjeto = "";
					Cursor c = (Cursor) arg0.getItemAtPosition(arg2);
					// The object code comes from the cursor's objeto_ column. The object's owner
					// then becomes the client filter, and the owner's name is written with the
					// watcher detached, so setText is not treated as the user clearing the field.
					sObjeto = c.getString(c.getColumnIndex("objeto_"));

					try {
						if (!sObjeto.isEmpty()) {
							ERPMobile.openDBRead();
							DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
							TObjetoReparacion tObjeto = dsObjetoReparacion.loadObjeto(sObjeto);
							ERPMobile.closeDB();

							if (tObjeto.getCliente().getCliente_() !=iCliente) {
                                iCliente = tObjeto.getCliente().getCliente_();
                                etNombreCliente.removeTextChangedListener(tw_etNombreCliente);
                                etNombreCliente.setText(tObjeto.getCliente().getNombreAMostrar());
                                etNombreCliente.addTextChangedListener(tw_etNombreCliente);
							}
						}
					} catch (Exception e) {}

					invalidateOptionsMenu();
					// actualizarFiltros rebuilds both fields from iCliente and sObjeto and reloads
					// the list itself, so no separate reload is needed here.
					actualizarFiltros();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etObjeto.getWindowToken(), 0);
                    layoutHeader.requestFocusFromTouch();

				} catch (Exception ex) { Log.e("ERPMobile", "OrdenesReparacion::etObjeto.setOnItemClickListener", ex); }}
			});
			
			tw_etObjeto = new TextWatcher() { 
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {
					// Same rule as the client field: the object filter is cleared only when a
					// field that held a chosen object is emptied.
					if (!sObjeto.isEmpty() && s.toString().isEmpty()) {
						sObjeto = "";
						mostrarOrdenesReparacion();
					}
				}
			};
			etObjeto.addTextChangedListener(tw_etObjeto);
			etObjeto.setDropDownWidth((int) ((float)(getResources().getDisplayMetrics().widthPixels) * 0.75f));
			
			spinnerFechaIni.setOnClickListener(this);
			spinnerFechaFin.setOnClickListener(this);
			
			// The spinners are filled here, before cargarUltimos, because cargarUltimos selects
			// the saved entries through these adapters.
			cargarEstados();
			cargarAlmacenes();
            cargarSeries();
            cargarResponsables();

            cb_expandir_onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking the box also expands the app bar, and the new checkbox state is
                    // saved at once through guardarUltimos.
                    expandAll(isChecked);
                    if (mAppBarLayout != null && !isChecked) {
                        mAppBarLayout.setExpanded(true);
                    }
                    guardarUltimos();
                }
            };
            cb_expandir.setOnCheckedChangeListener(cb_expandir_onCheckedChangeListener);

            mReparacionesExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                    // A tap on a child row opens that order, using the type, series and document
                    // number parsed from the row map.
                    hmOrdenReparacionSeleccionada = (HashMap<String, String>) mOrdenesReparacionExpandableAdapter.getChild(i,i1);
                    if (hmOrdenReparacionSeleccionada != null) {
                        int iTipo_ = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO").toString());
                        int iSerie_ = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_SERIE").toString());
                        int iDocumento_ = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_DOCUMENTO").toString());
                        abrirOrdenReparacion(iTipo_, iSerie_, iDocumento_);
                    }

                    return false;
                }
            });

            mReparacionesExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // The flat list position is converted to a packed position to tell a group row
                    // (type 0) from a child row (type 1). Returning false lets the long-press go
                    // on to open the context menu registered below.
                    long packedPosition = mReparacionesExpandableListView.getExpandableListPosition(position);
                    int itemType = ExpandableListView.getPackedPositionType(packedPosition);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

                    // child long-click
                    if (itemType == 1) {
                        // Setting one selection and clearing the other keeps the two mutually
                        // exclusive, which onCreateContextMenu relies on.
                        hmTerceroSeleccionado = null;
                        hmOrdenReparacionSeleccionada = (HashMap<String, String>) mOrdenesReparacionExpandableAdapter.getChild(groupPosition, childPosition);
                        return false;
                    }
                    // group long-click
                    else if (itemType == 0) {
                        hmOrdenReparacionSeleccionada = null;
                        hmTerceroSeleccionado = (HashMap<String, String>) mOrdenesReparacionExpandableAdapter.getGroup(groupPosition);
                        return false;
                    }
                    return false;
                }
            });

            // Context Menu
            registerForContextMenu(mReparacionesExpandableListView);

			// Saved filters are restored last, after every adapter and listener exists. The list
			// itself is first loaded by onResume through actualizarFiltros.
			cargarUltimos();
		} catch(Exception e) {
			Log.e("ERPMobile","OrdenesReparacion::Create",e);
			volverAPrincipal();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the loader that abrirOrdenReparacion, abrirOrdenReparacionSeleccionada and
		// nuevaOrdenReparacion show before starting another screen.
		ERPMobile.ocultarLoader(this);
		try {
			layoutHeader.requestFocus();
			// Every return to this screen rebuilds the filter fields and reloads the list, so
			// changes made in the order screen appear here.
			actualizarFiltros();
		} catch(Exception e) {
			Log.e("ERPMobile","OrdenesReparacion::onResume",e);
			volverAPrincipal();
		}
	}

	/**
	 * Back always starts the main screen and finishes this activity; it does not return to the
	 * previous activity on the stack.
	 */
	@Override
	public void onBackPressed() {
		volverAPrincipal();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    // Reapplies the app-wide orientation setting after each configuration change.
	    setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	 }
	
	/**
	 * Also used as the fallback when onCreate or onResume fails.
	 */
	private void volverAPrincipal() {
		Intent mostrarPrincipal = new Intent(this,Principal.class);
		startActivity(mostrarPrincipal);
		finish();	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { try {
		getMenuInflater().inflate(R.menu.ordenes_reparacion_menu, menu);
		MenuItem item_nueva = menu.findItem(R.id.ordenes_reparacion_menu_nueva);

		// The warehouse comes from the spinner position. If that lookup throws, a freshly created
		// TAlmacen is used instead.
		TAlmacen tAlmacen = new TAlmacen();
		try {
            tAlmacen = almacenesParaSpinner.get(spinnerAlmacen.getSelectedItemPosition());
        } catch (Exception e) {}

        // The new-order icon is swapped for the disabled one when no client is chosen, the
        // selected warehouse code is empty, or bit 4 of the seller's prep_orden value is off. For
        // example, 5 (binary 101) keeps the icon and 3 (binary 011) disables it. The item still
        // responds to taps, and the client, warehouse and permission checks are applied when a new
        // order is attempted.
        if (iCliente < 0 || tAlmacen.getAlmacen_().equals("") || ((ERPMobile.vendedor.getPrep_orden() & 4) != 4)) {
            item_nueva.setIcon(R.drawable.ic_actionbar_new_disabled);
        }
		} catch(Exception e) { Log.e("ERPMobile","OrdenesReparación::onCreateOptionsMenu",e); }
		return true;
	}
 
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { try {
		// Runs after each invalidateOptionsMenu call. It switches the title, the expand controls
		// and the menu items between barcode mode (2) and list mode (1).
		MenuItem item_nueva       = menu.findItem(R.id.ordenes_reparacion_menu_nueva);
		MenuItem item_ayuda        = menu.findItem(R.id.ordenes_reparacion_menu_ayuda);
		MenuItem item_codigobarras = menu.findItem(R.id.ordenes_reparacion_menu_buscar_codigobarras);
		MenuItem item_cambio_camara= menu.findItem(R.id.ordenes_reparacion_menu_cambio_camara);
		MenuItem item_texto        = menu.findItem(R.id.ordenes_reparacion_menu_buscar_texto);

		int numCameras = 0;
		// If counting the cameras fails, the count stays 0 and the camera switch stays hidden.
		try { numCameras = Camera.getNumberOfCameras(); } catch(Exception e) {}

		switch(iModoBusqueda) {
		case 2: // busqueda por codigo de barras
            tv_cabecera_titulo.setText(R.string.busqueda_objetos_reparacion);
			tv_expandir.setVisibility(View.GONE);
			cb_expandir.setVisibility(View.GONE);
			item_nueva.setVisible(false);
			item_ayuda.setVisible(false);
			item_codigobarras.setVisible(false);
			item_texto.setVisible(true);
			// The camera switch is offered only when the device reports more than one camera.
			if (numCameras > 1)	item_cambio_camara.setVisible(true);
			else           		item_cambio_camara.setVisible(false);
			// In barcode mode, focus moves to the object field and the soft keyboard is hidden so
			// it does not cover the capture view.
			ocultarTeclado(etObjeto);
			break;
		case 1: // vista estandar
            tv_cabecera_titulo.setText(R.string.listado_ordenes_reparacion);
			tv_expandir.setVisibility(View.VISIBLE);
			cb_expandir.setVisibility(View.VISIBLE);
			item_nueva.setVisible(true);
			item_ayuda.setVisible(true);
			item_codigobarras.setVisible(true);
			item_texto.setVisible(false);
			item_cambio_camara.setVisible(false);
			break;
		default:
			item_codigobarras.setVisible(false);
			item_texto.setVisible(false);
			item_cambio_camara.setVisible(false);
			break;
		}	

		// Without camera permission, both camera items are hidden in every mode, and the toast
		// appears each time the menu is prepared.
		if (!Permisos.checkPermission(this, Manifest.permission.CAMERA)) {
    		item_codigobarras.setVisible(false);
    		item_cambio_camara.setVisible(false);
	        Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_camara), Toast.LENGTH_SHORT).show();
		}
		
		} catch(Exception e) { Log.e("ERPMobile","OrdenesReparación::onCreateOptionsMenu",e); } 
		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    try {
	    	int itemId = item.getItemId();
	    	if (itemId == R.id.ordenes_reparacion_menu_ayuda) {
	            Intent intent = new Intent(this, AyudaDialog.class);
	            // The help screen is opened with the help key 5.
	            intent.putExtra("KEY_AYUDA", 5);
	            startActivityForResult(intent, 0);
	            return true;
	    	}
	    	if (itemId == R.id.ordenes_reparacion_menu_nueva) {
                // A new order needs a chosen client (iCliente above 0). Otherwise an error dialog
                // with request 14 explains that a client must be selected.
                if (iCliente > 0) {
					nuevaOrdenReparacion();
                } else {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto =getResources().getString(R.string.seleccione_cliente_crear_orden_reparacion);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
                return true;
	    	}
	    	if (itemId == R.id.ordenes_reparacion_menu_buscar_codigobarras) {
	            // Changing mode is followed by invalidateOptionsMenu, so onPrepareOptionsMenu
	            // swaps the visible items.
	            mostrarBusquedaPorCB();
	            invalidateOptionsMenu();
	            return true;
	    	}
	    	if (itemId == R.id.ordenes_reparacion_menu_cambio_camara) {
	            cambioCamara();
	            return true;
	    	}
	    	if (itemId == R.id.ordenes_reparacion_menu_buscar_texto) {
	            mostrarBusquedaPorTexto();
	            invalidateOptionsMenu();
	            return true;
	    	}
	    	if (itemId == android.R.id.home) {
	        	onBackPressed();
	            return true;
	    	}
	    	return super.onOptionsItemSelected(item);
		} catch(Exception e) {
			Log.e("ERPMobile","OrdenesReparación::onOptionsItemSelected",e); 
        	return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  try {
		  ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

          View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
          TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);

		  // Items de Selección de Terceros
		  if (hmTerceroSeleccionado != null && hmOrdenReparacionSeleccionada == null) {
			  // The client code is parsed as a double and truncated, so a stored value such as
			  // "123.0" gives 123.
			  int iCliente_= (int) Double.parseDouble(hmTerceroSeleccionado.get("HM_COD_TERCERO"));
              ERPMobile.openDBRead();
              DSCliente dsCliente = new DSCliente();
              TCliente Cliente = dsCliente.loadCliente(iCliente_);
              ERPMobile.closeDB();

			  if (Cliente != null) {
                  titulo.setText(R.string.menu_clientes);
                  menu.setHeaderView(headerView);

                  MenuInflater inflater = getMenuInflater();
                  inflater.inflate(R.menu.ordenes_reparacion_cliente_menu_context, menu);

                  boolean podemosLlamar = false;
                  try {
                      // Calling is offered only when the device reports a non-empty line number
                      // and both READ_PHONE_STATE and CALL_PHONE are granted. A SecurityException
                      // while reading the number leaves calling off.
                      if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number() != null && !((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number().isEmpty()) {
                          if (!Permisos.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                              Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                          } else if (!Permisos.checkPermission(this, Manifest.permission.CALL_PHONE)) {
                              Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_telefono), Toast.LENGTH_SHORT).show();
                          } else {
                              podemosLlamar = true;
                          }
                      }
                  } catch (SecurityException se) {
                  }

                  menu.findItem(R.id.ordenes_reparacion_cliente_menu_nueva_orden);
                  MenuItem item_llamar_fijo = menu.findItem(R.id.ordenes_reparacion_cliente_menu_llamar_fijo);
                  MenuItem item_llamar_movil = menu.findItem(R.id.ordenes_reparacion_cliente_menu_llamar_movil);
                  MenuItem item_localizar_mapa = menu.findItem(R.id.ordenes_reparacion_cliente_menu_localizar_mapa);

                  // Each phone item shows its number in the title. It is hidden and disabled when
                  // that number is empty or calling is not possible.
                  if (!Cliente.getTlffijo().isEmpty() && podemosLlamar) {
                      item_llamar_fijo.setTitle(getString(R.string.menu_llamar) + " " + Cliente.getTlffijo());
                  } else {
                      item_llamar_fijo.setVisible(false);
                      item_llamar_fijo.setEnabled(false);
                  }

                  if (!Cliente.getTlfmovil().isEmpty() && podemosLlamar) {
                      item_llamar_movil.setTitle(getString(R.string.menu_llamar) + " " + Cliente.getTlfmovil());
                  } else {
                      item_llamar_movil.setVisible(false);
                      item_llamar_movil.setEnabled(false);
                  }

                  // The map item is hidden when latitude or longitude is exactly 0 after
                  // setPosibleLonLat.
                  Cliente.setPosibleLonLat();
                  if (Cliente.getLat() == 0 || Cliente.getLon() == 0) {
                      item_localizar_mapa.setVisible(false);
                      item_localizar_mapa.setEnabled(false);
                  }
              }
		  }
		  // Items de Selección de Ordenes de Reparación
		  else if (hmTerceroSeleccionado == null && hmOrdenReparacionSeleccionada != null){
			  titulo.setText(R.string.menu_orden_reparacion);
              menu.setHeaderView(headerView);

              MenuInflater inflater = getMenuInflater();
              inflater.inflate(R.menu.ordenes_reparacion_menu_context, menu);

              MenuItem item_marcar_exportado = menu.findItem(R.id.ordenes_reparacion_menu_marcar_exportado);
              MenuItem item_firmar = menu.findItem(R.id.ordenes_reparacion_menu_firmar);

              // Flags in the row map are strings; a flag counts as true only when its value is
              // "1".
              int iTipo_ = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO").toString());
              int iTipoFirma_ = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO_FIRMA").toString());
              hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_FINALIZADA").toString().equals("1");
              boolean bFacturada = hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_FACTURADA").toString().equals("1");
              boolean bValidada = hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_VALIDADA").toString().equals("1");

              // Editing validated orders is allowed unless this preference has been set to false.
              boolean bEditarValidadas = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_editar_ordenes_validadas),true);

              // Desactivar imprimir sino hay impresora vinculada
              MenuItem item_imprimir = menu.findItem(R.id.ordenes_reparacion_menu_imprimir_bixolon);
              MenuItem item_actualizar = menu.findItem(R.id.ordenes_reparacion_menu_actualizar);

              // Orders of type 74 have the refresh-from-ERP item hidden and disabled.
              if (iTipo_ == 74) {
                  item_actualizar.setVisible(false);
                  item_actualizar.setEnabled(false);
              }

              if (ERPMobile.hayImpresoraMovil()) {
                  item_imprimir.setVisible(true);
                  item_imprimir.setEnabled(true);
              } else {
                  item_imprimir.setVisible(false);
                  item_imprimir.setEnabled(false);
              }

              // The mark-exported item is made visible unless the order is type 24 with signature
              // type 0 or 1. In that case it keeps the visibility given by the menu resource.
              if (iTipo_ != 24 || (iTipoFirma_ != 1 && iTipoFirma_ != 0)) {
                  item_marcar_exportado.setVisible(true);
              }

              // The sign item is hidden when bit 2 of prep_orden is off; for example, 4 (binary
              // 100) hides it and 6 (binary 110) keeps it. The next two checks also hide it for
              // invoiced orders, and for validated orders when editing them is disallowed.
              if ((ERPMobile.vendedor.getPrep_orden() & 2) != 2) {
                  item_firmar.setVisible(false);
                  item_firmar.setEnabled(false);
              }

              if (bFacturada) {
                  item_firmar.setVisible(false);
                  item_firmar.setEnabled(false);
              }

              if (bValidada && !bEditarValidadas) {
                  item_firmar.setVisible(false);
                  item_firmar.setEnabled(false);
              }

              // For any non-zero signature type, the sign item uses the sign-again title.
              if (iTipoFirma_ != 0) {
                  item_firmar.setTitle(getResources().getString(R.string.volver_firmar_documento));
              }
		  }
		} catch(Exception e) { Log.e("ERPMobile","OrdenesReparación::onCreateContextMenu",e); } 
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { try {
        // The context menu is closed first so the dialogs and screens opened below appear over the
        // list.
        closeContextMenu();
		String sTitulo = getResources().getString(R.string.titulo);
		String sTexto =getResources().getString(R.string.texto);
		
		int Request;
		int iItemId = item.getItemId();
		if (iItemId == R.id.ordenes_reparacion_menu_context_abrir) {
			// Open, sign, print, PDF and mail all open the order screen. The key passed in becomes
			// a boolean extra that tells that screen what to do.
			abrirOrdenReparacionSeleccionada("");
			return true;
		}
		else if (iItemId == R.id.ordenes_reparacion_menu_firmar) {
			abrirOrdenReparacionSeleccionada("KEY_PEDIR_FIRMAR");
			return true;
		}
		else if (iItemId == R.id.ordenes_reparacion_menu_context_eliminar) {
			borrarOrdenReparacionSeleccionada();
			return true;
		}
		else if (iItemId == R.id.ordenes_reparacion_menu_marcar_exportado) {
			Request = 109;
			sTitulo = getResources().getString(R.string.marcar_exportado);
			sTexto  = getResources().getString(R.string.marcar_orden_exportada_tip,ERPMobile.vendedor.getNombre());
			// The keys are copied into fields because the password result arrives later in
			// onFinishFragmentDialog with request 109, by which time the selection may have
			// changed.
			iTipo = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO").toString());
			iSerie = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_SERIE").toString());
			iDocumento = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_DOCUMENTO").toString());
			iTipoFirma = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO_FIRMA").toString());
	        PedirPassDialog pedirPassFragment = PedirPassDialog.newInstance(Request);
	        pedirPassFragment.bPassAdmin = false;
	        pedirPassFragment.setTexto(sTexto);
	        pedirPassFragment.setTitulo(sTitulo);
            pedirPassFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			return true;
		}
		else if (iItemId == R.id.ordenes_reparacion_menu_imprimir_bixolon) {
            abrirOrdenReparacionSeleccionada("KEY_IMPRIMIR");
			return true;
		}
        else if (iItemId == R.id.ordenes_reparacion_menu_ver_pdf) {
            abrirOrdenReparacionSeleccionada("KEY_IMPRIMIR_PDF");
            return true;
        }
        else if (iItemId == R.id.ordenes_reparacion_menu_enviar_mail) {
            abrirOrdenReparacionSeleccionada("KEY_ENVIAR_PDF");
            return true;
        }
        else if (iItemId == R.id.ordenes_reparacion_menu_actualizar) {
            // The order is copied into hmOrdenReparacionActualizar so the update still knows which
            // order to refresh after confirmation with request 65, even if the selection changes.
            hmOrdenReparacionActualizar = hmOrdenReparacionSeleccionada;
			Request = 65;
			sTitulo = getResources().getString(R.string.actualizar_documento);
			sTexto  = getResources().getString(R.string.confirmar_actualizar_documento);			
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			return true;
		}
		else if (iItemId == R.id.ordenes_reparacion_menu_context_cancelar) return true; // Nada
		else if (iItemId == R.id.ordenes_reparacion_cliente_menu_nueva_orden) { nuevaOrdenReparacion(); return true; }
		else if (iItemId == R.id.ordenes_reparacion_cliente_menu_ficha_cliente) { abrirClienteSeleccionado(); return true; }
        else if (iItemId == R.id.ordenes_reparacion_cliente_menu_ver_cartera) {	abrirClienteCarteraSeleccionado(); return true; }
		else if (iItemId == R.id.ordenes_reparacion_cliente_menu_llamar_fijo) { llamarTelefonoClienteSeleccionado(1); return true; }
        else if (iItemId == R.id.ordenes_reparacion_cliente_menu_llamar_movil) { llamarTelefonoClienteSeleccionado(2); return true; }
        else if (iItemId == R.id.ordenes_reparacion_cliente_menu_localizar_mapa) { abrirMapaClienteSeleccionado(); return true; }
        else if (iItemId == R.id.acciones_cliente_menu_cancelar) return true; // Nada

		// Only items not handled above reach this point; handled items keep the current selection.
		resetSelectedData();
		return super.onContextItemSelected(item);
	} catch(Exception e) { Log.e("ERPMobile", "Error OrdenesReparacion::onContextItemSelected", e); return super.onContextItemSelected(item);}}
	
	@Override
	public void onContextMenuClosed(Menu menu) {  
		super.onContextMenuClosed(menu);
	}
	
	private void resetSelectedData() {
        this.hmTerceroSeleccionado = null;
        this.hmOrdenReparacionSeleccionada = null;
	}
	
	public void showDialogFechaIni() {
	    // The picker opens at fecha_ini's date, with the year passed through convertYear4Digits. A
	    // picked date updates fecha_ini and reloads the list.
	    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
	            new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                    	fecha_ini.set(year,month,day);
                        // Picking year 1900, month index 0, day 1 clears the text, and
                        // mostrarOrdenesReparacion then sends no start date. Any other date is
                        // shown as two-digit day/month/year; for example, day 5 of month index 2
                        // shows as 05/03/ followed by the last two digits of the year.
                        if (year == 1900 && month == 0 && day == 1) spinnerFechaIni.setText("");
                        else                                        spinnerFechaIni.setText(String.format("%td",fecha_ini)+"/"+String.format("%tm",fecha_ini)+"/"+String.format("%ty",fecha_ini));
                        mostrarOrdenesReparacion();
                    }
	            },
	            UtilsClasses.convertYear4Digits(fecha_ini.get(Calendar.YEAR)),
	            fecha_ini.get(Calendar.MONTH),
	            fecha_ini.get(Calendar.DAY_OF_MONTH)
	    );
	    datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}
	
	public void showDialogFechaFin() {
	    // Same flow as the start date, but for fecha_fin and the end field.
	    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
	            new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                    	fecha_fin.set(year, month, day);
                        // The same year 1900, month index 0, day 1 choice clears the end field and
                        // removes the end limit from the query.
                        if (year == 1900 && month == 0 && day == 1) spinnerFechaFin.setText("");
                        else                                        spinnerFechaFin.setText(String.format("%td",fecha_fin)+"/"+String.format("%tm",fecha_fin)+"/"+String.format("%ty",fecha_fin));
                        mostrarOrdenesReparacion();
                    }   
	           },
	           UtilsClasses.convertYear4Digits(fecha_fin.get(Calendar.YEAR)),
	           fecha_fin.get(Calendar.MONTH),
	           fecha_fin.get(Calendar.DAY_OF_MONTH)
	    );
	    datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
	}
	
	private void actualizarFiltros() {
		// Rebuilds both auto-complete fields from iCliente and sObjeto and reloads the list.
		// Watchers are removed first and added back at the end, so clearing and refilling the text
		// neither resets the filters nor starts extra reloads.
		try {
            etNombreCliente.removeTextChangedListener(tw_etNombreCliente);
            etNombreCliente.setAdapter(null);
            etNombreCliente.setEnabled(true);
            etNombreCliente.setText("");
            etObjeto.removeTextChangedListener(tw_etObjeto);
            etObjeto.setAdapter(null);
            etObjeto.setEnabled(true);
            etObjeto.setText("");

            String keyNombreAMostrar = getResources().getString(R.string.key_clientes_nombre_a_mostrar);
            // The name preference selects which client name is shown: 1 shows the commercial name,
            // and any other value shows nombre.
            int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));

            clientesAutoCompleteCursorAdapter = new ClientesAutoCompleteCursorAdapter(this,7);
            etNombreCliente.setAdapter(clientesAutoCompleteCursorAdapter);
            if (iCliente != -1) {
                ERPMobile.openDBRead();
                DSCliente dsCliente = new DSCliente();
                TCliente Cliente = dsCliente.loadClienteLigero(iCliente);
                ERPMobile.closeDB();
                if (iTipoNombre == 1) {
                    etNombreCliente.setText(Cliente.getNomcomercial());
                } else {
                    etNombreCliente.setText(Cliente.getNombre());
                }
            }
            objetosAutoCompleteCursorAdapter = new ObjetosAutoCompleteCursorAdapter(this);
            etObjeto.setAdapter(objetosAutoCompleteCursorAdapter);
            if (!sObjeto.isEmpty()) {
                ERPMobile.openDBRead();
                DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
                TObjetoReparacion Objeto = dsObjetoReparacion.loadObjeto(sObjeto);
                ERPMobile.closeDB();
                // A chosen object is shown as its code and model joined by a hyphen.
                etObjeto.setText(Objeto.getObjeto_() + "-" + Objeto.getModelo());
            }

            mostrarOrdenesReparacion();

            etNombreCliente.addTextChangedListener(tw_etNombreCliente);
            etObjeto.addTextChangedListener(tw_etObjeto);
		} catch(Exception e) { Log.e("ERPMobile","OrdenesReparacion::actualizarFiltros",e); }
	}
	
	private void cargarEstados() {
		try {
            // The state spinner is built only when the state filter is shown. Choosing an entry
            // stores its code in sEstado and reloads the list.
            if (!bOcultarEstado) {
                ERPMobile.openDBRead();
                listaEstados = new DSOrdenReparacion().loadEstadosReparacionParaSpinner("Todos");
                ERPMobile.closeDB();

                adapterEstado = new EstadosReparacionAdapter(this, R.layout.spinner_item_small, listaEstados);
                adapterEstado.setDropDownViewResource(R.layout.spinner_drowdown_item_header);
                spinnerEstado.setAdapter(adapterEstado);

                spinnerEstado.setSelection(0);
                spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // The first callback is swallowed; sEstado is restored from preferences by
                        // cargarUltimos, not here.
                        if (initEstado) {
                            initEstado = false;
                        } else {
                            TEstadoReparacion EstadoSel = (TEstadoReparacion) spinnerEstado.getSelectedItem();
                            sEstado = EstadoSel.getEstado_();
                            mostrarOrdenesReparacion();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
		} catch (Exception e) { Log.e("ERPMobile","OrdenesReparacion::cargarEstados",e); }
	}

	private void cargarAlmacenes() {
		// Choosing a warehouse stores the code of the entry at that position in sAlmacen and
		// reloads the list.
		try {
			ERPMobile.openDBRead();
			DSAlmacen dsAlmacen = new DSAlmacen();
			almacenesParaSpinner = dsAlmacen.getAlmacenesParaSpinner("Todos");
			ERPMobile.closeDB();
	
			almacenesAdapter = new AlmacenesAdapter(this,R.layout.spinner_item_small,almacenesParaSpinner);
			almacenesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinnerAlmacen.setAdapter(almacenesAdapter);

			spinnerAlmacen.setSelection(almacenesAdapter.getPosition(sAlmacen));
			spinnerAlmacen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					if(almacen_init){ almacen_init = false; }
					else {
						TAlmacen Almacen = almacenesParaSpinner.get(pos);
                        sAlmacen = Almacen.getAlmacen_();
						mostrarOrdenesReparacion();
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
		} catch (Exception e) { Log.e("ERPMobile","OrdenesReparacion::cargarAlmacenes",e); }
	}

    private void cargarSeries() {
        // Besides filling the series spinner, this builds sTextoSeriesBloqueadas from
        // getSeriesBloqueadas; for example, series 3 and 7 give "3, 7".
        try {
            ERPMobile.openDBRead();
            DSSerie dsSerie = new DSSerie();
            seriesParaSpinner = dsSerie.getSeriesParaSpinner("Todas");
            ArrayList<TSerie> SeriesBloqueadas = dsSerie.getSeriesBloqueadas();
            // This local counter adds the separator before every element after the first.
            int iSerie = 1;
            for(TSerie Serie:SeriesBloqueadas) {
                if(iSerie>1) sTextoSeriesBloqueadas = sTextoSeriesBloqueadas + ", ";
                sTextoSeriesBloqueadas = sTextoSeriesBloqueadas + String.valueOf(Serie.getSerie_());
                iSerie++;
            }
            ERPMobile.closeDB();

            seriesAdapter = new SeriesAdapter(this, R.layout.spinner_item_small, seriesParaSpinner);
            seriesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinnerSerie.setAdapter(seriesAdapter);

            // Choosing a series stores its number in the filter iSerie_ and reloads. The saved
            // series is selected later by cargarUltimos.
            spinnerSerie.setSelection(seriesAdapter.getPosition(iSerie_));
            spinnerSerie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (series_init) {
                        series_init = false;
                    } else {
                        TSerie Serie = seriesParaSpinner.get(pos);
                        iSerie_ = Serie.getSerie_();
                        mostrarOrdenesReparacion();
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documentos::cargarSeries", e);
        }
    }

    private void cargarResponsables() {
        // Built only when the responsible filter is shown. In onCreate sResponsable is still empty
        // here, so the selection uses a new TVendedor, and cargarUltimos sets the saved person
        // later.
        try {
            if (!bOcultarResponsable) {

                ERPMobile.openDBRead();
                DSVendedor dsVendedor = new DSVendedor();
                responsablesParaSpinner = dsVendedor.getVendedoresParaSpinner("Todos");
                TVendedor Responsable = new TVendedor();
                if (!sResponsable.equals("")) {
                    Responsable = dsVendedor.loadVendedor(sResponsable);
                }

                responsablesAdapter = new VendedoresAdapter(this, R.layout.spinner_item_small, responsablesParaSpinner);
                responsablesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                spinnerResponsable.setAdapter(responsablesAdapter);

                spinnerResponsable.setSelection(responsablesAdapter.getPosition(Responsable));
                spinnerResponsable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        if (responsables_init) {
                            responsables_init = false;
                        } else {
                            TVendedor Vendedor = responsablesParaSpinner.get(pos);
                            // Choosing a person stores the seller code in sResponsable and reloads
                            // the list.
                            sResponsable = Vendedor.getVendedor_();
                            mostrarOrdenesReparacion();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenesReparación::cargarResponsables", e);
        }
    }

	private void mostrarOrdenesReparacion() {
		try {
            String sFechaFin = "";
            String sFechaIni = "";
            // Dates are sent only when their field has text. They are formatted as
            // day/month/four-digit year without padding, and the month is shifted from Calendar's
            // 0-based index; day 5 of month index 2 becomes "5/3/" plus the year.
            if (!spinnerFechaIni.getText().toString().isEmpty()) sFechaIni = fecha_ini.get(Calendar.DAY_OF_MONTH) + "/" + (fecha_ini.get(Calendar.MONTH) + 1) + "/" + UtilsClasses.convertYear4Digits(fecha_ini.get(Calendar.YEAR));
            if (!spinnerFechaFin.getText().toString().isEmpty()) sFechaFin = fecha_fin.get(Calendar.DAY_OF_MONTH) + "/" + (fecha_fin.get(Calendar.MONTH) + 1) + "/" + UtilsClasses.convertYear4Digits(fecha_fin.get(Calendar.YEAR));

            // The task receives copies of the current filter values, so a later filter change does
            // not alter a query already running.
            CargarOrdenesReparacion cargarOrdenesReparacion = new CargarOrdenesReparacion(iCliente, sObjeto, sAlmacen, sEstado, sFechaIni, sFechaFin, iSerie_, sResponsable);
            cargarOrdenesReparacion.execute();

		} catch (Exception e) { Log.e("ERPMobile", "OrdenesReparacion::mostrarOrdenesReparacion", e); }

        // This runs even if starting the load failed. It saves the current spinner, date and
        // checkbox state and refreshes the menu, whose new-order icon depends on the filters.
        guardarUltimos();
		invalidateOptionsMenu();
	}

	/**
	 * Loads the order rows on a background thread, then regroups them by client on the main thread
	 * for the expandable adapter.
	 */
	public class CargarOrdenesReparacion extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		String mensaje = getResources().getString(R.string.cargando_ordenes_reparacion);
		AlertDialog dialog = new SpotsDialog(OrdenesReparacion.this, mensaje, R.style.ERP_SpotsDialog);
		
		int iCliente_;
		String sObjeto_;
		String sEstado_;
        String sAlmacen_;
		String sFecha_ini_;
		String sFecha_fin_;
		int iSerie_;
        String sResponsable_;

		public CargarOrdenesReparacion(int clienteAux_, String objeto_aux, String almacenAux_, String estadoAux_, String fecha_iniAux, String fecha_finAux, int iSerieAux, String sResponsableAux) {
			iCliente_ = clienteAux_;
			sObjeto_  = objeto_aux;
			sEstado_  = estadoAux_;
            sAlmacen_ = almacenAux_;
			sFecha_ini_ = fecha_iniAux;
			sFecha_fin_ = fecha_finAux;
			iSerie_ = iSerieAux;
            sResponsable_ = sResponsableAux;
		}

		protected void onPreExecute() {
            // Shows the shared loader; onPostExecute hides it at the end, and onResume hides it as
            // well.
            ERPMobile.mostrarLoader(OrdenesReparacion.this, R.string.cargando_ordenes_reparacion);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			ArrayList<HashMap<String, String>> listaOrdenesReparacion = new ArrayList<>();
			try {
				ERPMobile.openDBRead();
				DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
				// Any exception while loading turns the result into null, which onPostExecute
				// treats as an empty list.
				listaOrdenesReparacion = dsOrdenReparacion.loadOrdenesReparacionLigero(iCliente_, sObjeto_, sAlmacen_, sEstado_, sFecha_ini_, sFecha_fin_, iSerie_, sResponsable_);
			} catch (Exception e) {
				listaOrdenesReparacion = null;
			}
			return listaOrdenesReparacion;
		}

		protected void onPostExecute(ArrayList<HashMap<String, String>> listaOrdenesReparacionAux) {
			super.onPostExecute(listaOrdenesReparacionAux);
			try {
                OrdenesReparacion.this.listaOrdenes = listaOrdenesReparacionAux;

                // Both grouped lists are cleared and refilled in place, since any existing adapter
                // was created over these same list objects.
                OrdenesReparacion.this.listaExpandableOrdenes.clear();
                OrdenesReparacion.this.listaTerceros.clear();

                // obtenemos listaExpandableOrdenes y listaTerceros
                if (OrdenesReparacion.this.listaOrdenes != null && OrdenesReparacion.this.listaOrdenes.size() > 0) {
                    Iterator<HashMap<String, String>> iterHMOrdenReparacion = OrdenesReparacion.this.listaOrdenes.iterator();
                    boolean bFin = false;
                    HashMap<String, String> hmOrdenReparacion = iterHMOrdenReparacion.next();
                    while (!bFin) {
                        ArrayList<HashMap<String, String>> alOrdenesTercero = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> Tercero = null;
                        boolean bFinTercero = false;
                        while (!bFin && !bFinTercero) {
                            if (Tercero == null) {
                                Tercero = new HashMap<String, String>();
                                Tercero.put("HM_COD_TERCERO", hmOrdenReparacion.get("FIELD_REPARACION_CLIENTE"));
                                Tercero.put("HM_NOMBRE_TERCERO", hmOrdenReparacion.get("FIELD_REPARACION_CLI_NOMBRE"));
                                Tercero.put("HM_NOMBRE_SEC_TERCERO", hmOrdenReparacion.get("FIELD_REPARACION_CLI_NOMBRE_SEC"));
                                Tercero.put("HM_RUTA_MOSTRAR", hmOrdenReparacion.get("FIELD_REPARACION_CLI_RUTA"));
                                Tercero.put("HM_ESTADO_TERCERO", hmOrdenReparacion.get("FIELD_REPARACION_CLI_ESTADO"));
                            }
                            // A row from a different client ends the current group without being
                            // consumed. The next outer pass builds the new client's header from
                            // that same row and adds it first.
                            if (!hmOrdenReparacion.get("FIELD_REPARACION_CLIENTE").equals(Tercero.get("HM_COD_TERCERO"))) {
                                bFinTercero = true;
                            } else {
                                alOrdenesTercero.add(hmOrdenReparacion);
                                if (iterHMOrdenReparacion.hasNext()) {
                                    hmOrdenReparacion = iterHMOrdenReparacion.next();
                                } else bFin = true;
                            }
                        }
                        OrdenesReparacion.this.listaExpandableOrdenes.add(alOrdenesTercero);
                        OrdenesReparacion.this.listaTerceros.add(Tercero);
                    }

                    // A new adapter is set whenever rows exist; the first time, this replaces the
                    // loading adapter from initInterface.
                    OrdenesReparacion.this.mOrdenesReparacionExpandableAdapter = new OrdenesReparacionExpandableAdapter(OrdenesReparacion.this, listaTerceros, listaExpandableOrdenes);
                    OrdenesReparacion.this.mReparacionesExpandableListView.setAdapter(mOrdenesReparacionExpandableAdapter);
                }

                // When nothing was found, the existing adapter is told that the lists are now
                // empty. If the first load returned nothing, an adapter is created over the empty
                // lists.
                if (mOrdenesReparacionExpandableAdapter != null) {
                    mOrdenesReparacionExpandableAdapter.notifyDataSetChanged();
                } else {
                    mOrdenesReparacionExpandableAdapter = new OrdenesReparacionExpandableAdapter(OrdenesReparacion.this, listaTerceros, listaExpandableOrdenes);
                    mReparacionesExpandableListView.setAdapter(mOrdenesReparacionExpandableAdapter);
                }
                // Groups are expanded when the checkbox is checked or the intent asked for forced
                // expansion through KEY_EXPAN.
                if (cb_expandir.isChecked() || bForzarExpandir) expandAll(true);
                ERPMobile.ocultarLoader(OrdenesReparacion.this);
			} catch (Exception e) { Log.e("ERPMobile", "OrdenesReparacion::CargarOrdenesReparacion::onPostExecute", e); }
		}
	}
	/**
	 * Re-downloads the order held in hmOrdenReparacionActualizar, together with its files, from
	 * the ERP behind a cancelable progress dialog.
	 */
	public class ActualizarOrden extends AsyncTask<Void, String, Boolean> {
		String mensaje = getResources().getString(R.string.actualizando_documento);
		AlertDialog dialog = new SpotsDialog(OrdenesReparacion.this, mensaje, R.style.ERP_SpotsDialog);
		public ActualizarOrden() {}

		protected void onPreExecute() {
			dialog.setCancelable(true);
			// Cancelling the dialog cancels the task through thActualizarThread and reloads the
			// list.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					thActualizarThread.cancel(true);
					mostrarOrdenesReparacion();
				}
			});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean bRes = false;
			try {
				// If ComprobarConexionERP fails, nothing is downloaded, bRes stays false, and the
				// connection error text is shown.
				if (ERPMobile.ComprobarConexionERP(true)) {
					ERPMobile.openDBWrite();
					DSOrdenReparacion dsOrden = new DSOrdenReparacion();
                    int iTipo_  = Integer.parseInt(hmOrdenReparacionActualizar.get("FIELD_REPARACION_TIPO").toString());
                    int iSerie_ = Integer.parseInt(hmOrdenReparacionActualizar.get("FIELD_REPARACION_SERIE").toString());
                    int iDocumento_ = Integer.parseInt(hmOrdenReparacionActualizar.get("FIELD_REPARACION_DOCUMENTO").toString());

					// The reported result is the one from getOrdenSAFromERP. The file steps after
					// it do not change bRes unless they throw, which sets it to false.
					bRes = dsOrden.getOrdenSAFromERP(iTipo_,iSerie_,iDocumento_);

					// Borramos la carpeta local de ficheros
					try {
						// The local folder path is the document files root plus
						// carpetaFicherosDocumento for the order's type, series and document
						// number. A failure here is only logged.
						String sCarpetaOrigen = ERPMobile.pathFilesDocs.getPath()+"/"+StrUtils.carpetaFicherosDocumento(iTipo_,iSerie_,iDocumento_);
						File fFolderOrigen = new File(sCarpetaOrigen);
						fFolderOrigen.delete();
					} catch (Exception e) { Log.e("ERPMobile","OrdenesReparacion::ActualizarOrden",e);	}

					// ficheros del documento
					DSFichero dsFichero = new DSFichero();
					// Each file the ERP lists for the order is downloaded; a null list skips this
					// step.
					ArrayList<String> listaFicheros = dsFichero.getListaFicherosDeDocumentoFromERP(iTipo_, iSerie_, iDocumento_);
					if (listaFicheros != null) {
						for (String sPathFichero : listaFicheros) {
							dsFichero.getFicheroDocumentoFromERP(sPathFichero,iTipo_, iSerie_, iDocumento_);
						}
					}
				}
			} catch (Exception e) { bRes = false;	}

			return bRes;
		}

		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
			// The dialog message shows the first progress value after the import text.
			dialog.setMessage("Importando orden "+progreso[0]);
		}

		@Override
		protected void onPostExecute(Boolean bRes) {
			super.onPostExecute(bRes);
			OrdenesReparacion.this.hmOrdenReparacionActualizar = null;
			int Request = 14;
			try {
				String sTitulo = getResources().getString(R.string.actualizar_documento);
				String sTexto  = getResources().getString(R.string.documento_actualizado_correctamente);
				// The success text is replaced by the connection error text whenever bRes is
				// false.
				if (!bRes)	sTexto = getResources().getString(R.string.error_conectando_erpmobile_tip);
		    	AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
		    	dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
	    		mostrarOrdenesReparacion();
	    		if (dialog.isShowing() ) { dialog.cancel(); }
			} catch(Exception e) {
				Log.e("ERPMobile","Documentos::ActualizarDocumento::onPostExecute",e);
			}
		}
	}
	
	private void abrirOrdenReparacion(int tipo_, int serie_, int documento_) {
		// The loader shown here is hidden by onResume when the user comes back.
		// KEY_ACTIVITY_RETURN is set so the order screen knows it was opened from a list.
		try { 
			ERPMobile.mostrarLoader(this, R.string.cargando_orden);
			Intent abrirOrdenReparacion = new Intent(this,OrdenReparacion.class);
			abrirOrdenReparacion.putExtra("KEY_TIPO",        tipo_);
			abrirOrdenReparacion.putExtra("KEY_SERIE",      serie_);
			abrirOrdenReparacion.putExtra("KEY_DOCUMENTO",documento_);
			abrirOrdenReparacion.putExtra("KEY_ACTIVITY_RETURN", true);
			startActivity(abrirOrdenReparacion);
		} catch(Exception e) { Log.e("ERPMobile","Error OrdenesReparacion::abrirOrdenReparacion",e);	}		
	}
	
	private void abrirOrdenReparacionSeleccionada(String key) {
		// Opens the order from the context-menu selection. A non-empty key is added as a boolean
		// extra, so "KEY_IMPRIMIR" adds KEY_IMPRIMIR=true, and an empty key opens the order
		// plainly.
		try {
			if (hmOrdenReparacionSeleccionada != null) {
				ERPMobile.mostrarLoader(this, R.string.cargando_orden);
				Intent abrirOrden = new Intent(this,OrdenReparacion.class);
				int iTipo_      = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO").toString());
				int iSerie_     = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_SERIE").toString());
				int iDocumento_ = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_DOCUMENTO").toString());
				abrirOrden.putExtra("KEY_TIPO",        iTipo_);
				abrirOrden.putExtra("KEY_SERIE",      iSerie_);
				abrirOrden.putExtra("KEY_DOCUMENTO",iDocumento_);
	            abrirOrden.putExtra("KEY_ACTIVITY_RETURN", true);
				if(!key.isEmpty()) abrirOrden.putExtra(key, true);
				startActivity(abrirOrden);
			} else {
				int Request = 14;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto  = getResources().getString(R.string.orden_reparacion_no_encontrada);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			}
		} catch(Exception e) { Log.e("ERPMobile","Error OrdenesReparacion::abrirOrdenReparacion",e);	}		
	}
	
	private void borrarOrdenReparacionSeleccionada() {
		// Only orders of type 74 can be deleted, and only when bit 1 of prep_orden is set. For
		// example, 6 (binary 110) is refused and 7 is allowed. In both refusal cases the stored
		// keys go back to -1.
		try {
			if (hmOrdenReparacionSeleccionada != null) {
                iTipo = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO").toString());
                iSerie = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_SERIE").toString());
                iDocumento = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_DOCUMENTO").toString());
                iTipoFirma = Integer.parseInt(hmOrdenReparacionSeleccionada.get("FIELD_REPARACION_TIPO_FIRMA").toString());
                if ((ERPMobile.vendedor.getPrep_orden() & 1) != 1) {
                    // Vendedor sin permisos de Eliminar
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.eliminar);
                    String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string._eliminar_ordenes_reparacion));
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                    iTipo = -1;
                    iSerie = -1;
                    iDocumento = -1;
                    iTipoFirma = -1;
                } else if (iTipo != 74) {
                    // Orden de ERP
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.eliminar);
                    String sTexto = getResources().getString(R.string.no_eliminar_ordenes_erp);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                    iTipo = -1;
                    iSerie = -1;
                    iDocumento = -1;
                    iTipoFirma = -1;
                } else {
                    // Pedimos confirmacion para eliminar la orden
                    int Request = 28;
                    String sTitulo = getResources().getString(R.string.eliminar);
                    String sTexto = getResources().getString(R.string.eliminar_orden);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
			}
		} catch(Exception e) { Log.e("ERPMobile","OrdenesReparacion::borrarOrdenReparacion",e);	}		
	}
		
	private void editarOrdenReparacion(TOrdenReparacion OrdenAux) {}

	private void abrirClienteSeleccionado() {
		// Opens the client screen for the long-pressed group, with the code truncated from its
		// double form.
		try {
			if (hmTerceroSeleccionado != null) {
				int iCliente_= (int) Double.parseDouble(hmTerceroSeleccionado.get("HM_COD_TERCERO"));

				Intent mostrarCliente = new Intent(this, Cliente.class);
				mostrarCliente.putExtra("KEY_CLIENTE", iCliente_);
                mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
				startActivity(mostrarCliente);
			}
		} catch (Exception e) { Log.e("ERPMobile", "OrdenesReparacion::abrirClienteSeleccionado", e); }
	}

    private void abrirClienteCarteraSeleccionado() {
        // Same as abrirClienteSeleccionado, but the client screen opens on the Cartera tab through
        // KEY_TAB_DEFECTO.
        try {
            if (hmTerceroSeleccionado != null) {
                int iCliente_= (int) Double.parseDouble(hmTerceroSeleccionado.get("HM_COD_TERCERO"));

                Intent mostrarCliente = new Intent(this, Cliente.class);
                mostrarCliente.putExtra("KEY_CLIENTE", iCliente_);
                mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Cartera");
                mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
                startActivity(mostrarCliente);
            }
        } catch (Exception e) { Log.e("ERPMobile", "OrdenesReparacion::abrirClienteCarteraSeleccionado", e);}
    }

	private void llamarTelefonoClienteSeleccionado(int tlf) {
		// tlf 2 dials the mobile number and any other value dials the landline. Without CALL_PHONE
		// permission the method returns without dialing.
		try {
			if (hmTerceroSeleccionado != null) {
				int iCliente_= (int) Double.parseDouble(hmTerceroSeleccionado.get("HM_COD_TERCERO"));
	            ERPMobile.openDBRead();
	            DSCliente dsCliente = new DSCliente();
				TCliente Cliente = dsCliente.loadCliente(iCliente_);
	            ERPMobile.closeDB();

				String telefono = Cliente.getTlffijo();
				if (tlf == 2) telefono = Cliente.getTlfmovil();

			    Intent intent = new Intent(Intent.ACTION_CALL);
			    intent.setData(Uri.parse("tel:" + telefono));

                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
			}
		} catch (Exception e) { Log.e("ERPMobile", "OrdenesReparacion::llamarTelefonoCliente", e); }
	}

	private void abrirMapaClienteSeleccionado() {
		// Builds a geo URI centred on the client with zoom 7 and a labelled query.
		try {
			if (hmTerceroSeleccionado != null) {
				int iCliente_ = (int) Double.parseDouble(hmTerceroSeleccionado.get("HM_COD_TERCERO"));
	            ERPMobile.openDBRead();
				DSCliente dsCliente = new DSCliente();
				TCliente Cliente = dsCliente.loadCliente(iCliente_);
	            ERPMobile.closeDB();

				Cliente.setPosibleLonLat();
				// Locale.ENGLISH keeps a dot as the decimal separator. For example, latitude 1.5
				// and longitude 2.25 give geo:1.500000,2.250000?z=7&q=1.500000,2.250000 followed
				// by the name in brackets.
				String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)", Cliente.getLat(), Cliente.getLon(), 7, Cliente.getLat(), Cliente.getLon(), Cliente.getNombreAMostrar());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
			}
		} catch (Exception e) { Log.e("ERPMobile", "OrdenesReparacion::abrirMapaClienteSeleccionado", e);}
	}

	private void nuevaOrdenReparacion() {
		// Reads the client, series and object on executorService, then runs every check on the
		// main thread through mainHandler. Only when all checks pass does it open the order
		// screen.
		try {
			ERPMobile.mostrarLoader(this, R.string.cargando_orden);
			closeContextMenu();

			class OrdenarListaLineas implements Runnable { OrdenarListaLineas() {}
				public void run() {
					try {
           		        // Warehouse and series are read from the current spinner positions on the
           		        // background thread.
           		        TAlmacen tAlmacen = almacenesParaSpinner.get(spinnerAlmacen.getSelectedItemPosition());

						TObjetoReparacion tObjeto = new TObjetoReparacion();
						ERPMobile.openDBRead();
                        DSCliente dsCliente = new DSCliente();
						TCliente tCliente;
						// When the new order comes from a long-pressed client group, that client
						// is used; otherwise the client filter iCliente is used.
						if (hmTerceroSeleccionado == null) {
                            tCliente = dsCliente.loadCliente(iCliente);
                        } else {
                            int iCliente_ = (int) Double.parseDouble(hmTerceroSeleccionado.get("HM_COD_TERCERO"));
                            tCliente = dsCliente.loadCliente(iCliente_);
                        }
                        DSSerie dsSerie = new DSSerie();
						TSerie tSerie = dsSerie.loadSerie(seriesParaSpinner.get(spinnerSerie.getSelectedItemPosition()).getSerie_());
						DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
						if (sObjeto != null && !sObjeto.isEmpty()) {
							tObjeto = dsObjetoReparacion.loadObjeto(sObjeto);
						}
						ERPMobile.closeDB();

                        // The filters are saved before this screen may be finished.
                        guardarUltimos();

                        // A 250 ms pause comes before the results are posted to the main thread.
                        Thread.sleep(250);
                        final TObjetoReparacion finalTObjeto = tObjeto;
                        final TCliente cliente = tCliente;
                        mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// Checks run in this order, and the first failing one shows its
								// error. First an inactive client ("N"), then a partially blocked
								// client ("P") unless already confirmed, then an object belonging
								// to another client. Then a chosen client, warehouse and series,
								// and finally the series and seller rules.
								if (cliente != null && cliente.getActivo().equalsIgnoreCase("N")) {
									int Request = 14;
									String sTitulo = getResources().getString(R.string.error);
									String sTexto = getResources().getString(R.string.no_documentos_cliente_inactivo);
									AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
									dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

									ERPMobile.ocultarLoader(OrdenesReparacion.this);
								} else if (cliente != null && cliente.getActivo().equalsIgnoreCase("P") && !bClienteDesbloqueado) {
									// Request 43 asks for confirmation; accepting it sets
									// bClienteDesbloqueado in onFinishFragmentDialog and runs this
									// method again.
									int Request = 43;
									String sTitulo = getResources().getString(R.string.error);
									String sTexto = getResources().getString(R.string.cliente_bloqueo_parcial,cliente.getObs_estado());
									AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
									dialogFragment.setNegBt(true);
    								dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
									ERPMobile.ocultarLoader(OrdenesReparacion.this);
								} else if (!finalTObjeto.getObjeto_().isEmpty() && finalTObjeto.getCliente().getCliente_() != cliente.getCliente_()) {
									int Request = 14;
									String sTitulo = getResources().getString(R.string.error);
									String sTexto = getResources().getString(R.string.objeto_no_corresponde_cliente);
									AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
									dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
									ERPMobile.ocultarLoader(OrdenesReparacion.this);
								} else if (cliente != null && cliente.getCliente_() > 0) {

									if (tAlmacen.getAlmacen_().equals("")) {
										int Request = 14;
										String sTitulo = getResources().getString(R.string.error);
										String sTexto = getResources().getString(R.string.seleccione_almacen_crear_documento);
										AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
										dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
										ERPMobile.ocultarLoader(OrdenesReparacion.this);
									} else if(tSerie != null && tSerie.getSerie_() > 0) {


                                        // Only series flagged by isSerieBloqueada can take new
                                        // orders. With no such series at all the first error
                                        // shows; otherwise the second error lists them, for
                                        // example "3, 7".
                                        if (!tSerie.isSerieBloqueada() && sTextoSeriesBloqueadas.isEmpty()) {
                                            int Request = 14;
                                            String sTitulo = getResources().getString(R.string.error);
                                            String sTexto = getResources().getString(R.string.no_ordenes_sin_serie_definitiva);
                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                            ERPMobile.ocultarLoader(OrdenesReparacion.this);
                                        } else if (!tSerie.isSerieBloqueada()) {
                                            int Request = 14;
                                            String sTitulo = getResources().getString(R.string.error);
                                            String sTexto = getResources().getString(R.string.no_ordenes_en_serie_no_bloqueada, sTextoSeriesBloqueadas);
                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                            ERPMobile.ocultarLoader(OrdenesReparacion.this);
                                        } else if (!tSerie.isActiva()) {
                                            int Request = 14;
                                            String sTitulo = getResources().getString(R.string.error);
                                            String sTexto = getResources().getString(R.string.no_docs_serie_inactiva, String.valueOf(tSerie.getSerie_()));
                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                        } else if ((ERPMobile.vendedor.getPrep_orden() & 4) != 4) {
											// Vendedor sin permisos de Crear
											int Request = 11;
											String sTitulo = getResources().getString(R.string.nueva_orden_reparacion);
											String sTexto = getResources().getString(R.string.no_permisos_crear_ordenes_reparacion);
											AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
											dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
											ERPMobile.ocultarLoader(OrdenesReparacion.this);
                                        } else if (ERPMobile.vendedor.getSerie_() > 0 && ERPMobile.vendedor.getSerie_() != tSerie.getSerie_()){
                                            // Vendedor con serie asociada diferente a la de la seleccion
                                            int Request = 14;
                                            String sTitulo = getResources().getString(R.string.error);
                                            String sTexto  = getResources().getString(R.string.vendedor_serie_asociada,ERPMobile.vendedor.getLogin(),String.valueOf(ERPMobile.vendedor.getSerie_()));
                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                        } else if (!ERPMobile.vendedor.getAlmacen_().isEmpty() && !ERPMobile.vendedor.getAlmacen_().equals(tAlmacen.getAlmacen_())) {
                                            // Vendedor con almacen asociado diferente a la seleccion
                                            int Request = 14;
                                            String sTitulo = getResources().getString(R.string.error);
                                            String sTexto  = getResources().getString(R.string.vendedor_almacen_asociado,ERPMobile.vendedor.getLogin(),ERPMobile.vendedor.getAlmacen_());
                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                        } else if (!tSerie.isActiva()) {
                                            // Serie inactiva
                                            int Request = 14;
                                            String sTitulo = getResources().getString(R.string.error);
                                            String sTexto = getResources().getString(R.string.no_docs_serie_inactiva, String.valueOf(tSerie.getSerie_()));
                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                        } else {
											// The order screen gets the series, client and current
											// filters, and this screen finishes.
											Intent nuevaOrden = new Intent(OrdenesReparacion.this, OrdenReparacion.class);
											nuevaOrden.putExtra("KEY_SERIE", tSerie.getSerie_());
											nuevaOrden.putExtra("KEY_CLIENTE", cliente.getCliente_());
											nuevaOrden.putExtra("KEY_ALMACEN",sAlmacen);
											nuevaOrden.putExtra("KEY_OBJETO_REPARACION", sObjeto);
											nuevaOrden.putExtra("KEY_ESTADO", sEstado);
											nuevaOrden.putExtra("KEY_EXPAN", bForzarExpandir);
											startActivity(nuevaOrden);
											OrdenesReparacion.this.finish();
										}
									} else {
										int Request = 14;
										String sTitulo = getResources().getString(R.string.error);
										String sTexto = getResources().getString(R.string.seleccione_serie_crear_documento);
										AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
										dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
										ERPMobile.ocultarLoader(OrdenesReparacion.this);
									}
								} else {
									int Request = 14;
									String sTitulo = getResources().getString(R.string.error);
									String sTexto = getResources().getString(R.string.seleccione_cliente_crear_documento);
									AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
									dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
									ERPMobile.ocultarLoader(OrdenesReparacion.this);
								}
								// Reset after every outcome, so a partial-block confirmation
								// covers only the attempt that follows it.
								bClienteDesbloqueado = false;
							}
						});
					} catch (Exception e) {
						Log.e("ERPMobile", "Documentos::OrdenarListaLineas", e);
					}
				}
			}
		    // The database work runs on the executor so the main thread stays free while the
		    // loader is shown.
		    executorService.execute(new OrdenarListaLineas());
		} catch(Exception e) {
			Log.e("ERPMobile","OrdenesReparacion::nuevaOrdenReparacion",e);
		}
	}

    private void cargarUltimos() {
        // Restores the filters saved by guardarUltimos. Each saved value is applied only when it
        // is non-empty, and for state and responsible only when that filter is shown; otherwise
        // the value is reset.
        try{
            // cargar ultimo estado
            sEstado = ERPMobile.bdPrefs.getString("PREF_REPARACIONES_ULTIMO_ESTADO", "");
            if (!sEstado.equals("") && !bOcultarEstado) {
                ERPMobile.openDBRead();
                DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                TEstadoReparacion EstadoRep = dsOrdenReparacion.loadEstadoReparacion(sEstado);
                spinnerEstado.setSelection(adapterEstado.getPosition(EstadoRep));
            } else {
                sEstado = "";
            }

            // cargar ultimas fechas de inicio y fin
            spinnerFechaIni.setText(ERPMobile.bdPrefs.getString("PREF_REPARACIONES_ULTIMO_FECHA_INI", ""));
            spinnerFechaFin.setText(ERPMobile.bdPrefs.getString("PREF_REPARACIONES_ULTIMO_FECHA_FIN", ""));
            // Both Calendars start at the current time and keep it if the saved text does not
            // parse with ERPMobile.dateFormat.
            fecha_ini = Calendar.getInstance();
            fecha_fin = Calendar.getInstance();
            try {
                Date datos_dia_ini = ERPMobile.dateFormat.parse(spinnerFechaIni.getText().toString());
                fecha_ini.setTime(datos_dia_ini);
            } catch(Exception e) {}
            try {
                Date datos_dia_fin = ERPMobile.dateFormat.parse(spinnerFechaFin.getText().toString());
                fecha_fin.setTime(datos_dia_fin);
            } catch(Exception e) {}

            // cargar ultimo almacen
            sAlmacen = ERPMobile.bdPrefs.getString("PREF_REPARACIONES_ULTIMO_ALMACEN", "");
            if (!sAlmacen.equals("")) {
                ERPMobile.openDBRead();
                DSAlmacen dsAlmacen = new DSAlmacen();
                TAlmacen tAlmacen = dsAlmacen.loadAlmacen(sAlmacen);
                spinnerAlmacen.setSelection(almacenesAdapter.getPosition(tAlmacen));
            } else {
                sAlmacen = "";
            }

            // cargar ultima serie
            iSerie_ = ERPMobile.bdPrefs.getInt("PREF_REPARACIONES_ULTIMO_SERIE", -1);
            if (iSerie_ != -1) {
                ERPMobile.openDBRead();
                DSSerie dsSerie = new DSSerie();
                TSerie tSerie = dsSerie.loadSerie(iSerie_);
                spinnerSerie.setSelection(seriesAdapter.getPosition(tSerie));
            } else {
                iSerie_ = -1;
            }

            // cargar ultimo responsable
            sResponsable = ERPMobile.bdPrefs.getString("PREF_REPARACIONES_ULTIMO_RESPONSABLE", "");
            if (!sResponsable.equals("") && !bOcultarResponsable) {
                ERPMobile.openDBRead();
                DSVendedor dsVendedor = new DSVendedor();
                TVendedor tVendedor = dsVendedor.loadVendedor(sResponsable);
                spinnerResponsable.setSelection(responsablesAdapter.getPosition(tVendedor));
            } else {
                sResponsable = "";
            }

            // expandir
            cb_expandir.setOnCheckedChangeListener(null);
            cb_expandir.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_REPARACIONES_EXPANDIR", false));
            cb_expandir.setOnCheckedChangeListener(cb_expandir_onCheckedChangeListener);
        } catch (Exception e) {
            Log.e("ERPMobile", "OrdenesReparacion::cargarUltimos", e);
        }
	}

    private void guardarUltimos() {
        // Saves what the spinners currently show, not the filter fields. The dates are saved as
        // their displayed text, which cargarUltimos later parses.
        try {
            if (spinnerEstado.getSelectedItem()  != null) ERPMobile.setStringPref(ERPMobile.bdPrefs,"PREF_REPARACIONES_ULTIMO_ESTADO", ((TEstadoReparacion) spinnerEstado.getSelectedItem()).getEstado_());
            if (spinnerSerie.getSelectedItem()   != null) ERPMobile.setIntPref(ERPMobile.bdPrefs,"PREF_REPARACIONES_ULTIMO_SERIE", ((TSerie) spinnerSerie.getSelectedItem()).getSerie_());
		    if (spinnerAlmacen.getSelectedItem() != null) ERPMobile.setStringPref(ERPMobile.bdPrefs,"PREF_REPARACIONES_ULTIMO_ALMACEN", ((TAlmacen) spinnerAlmacen.getSelectedItem()).getAlmacen_());
            if (spinnerResponsable.getSelectedItem() != null) ERPMobile.setStringPref(ERPMobile.bdPrefs,"PREF_REPARACIONES_ULTIMO_RESPONSABLE", ((TVendedor) spinnerResponsable.getSelectedItem()).getVendedor_());
            ERPMobile.setStringPref(ERPMobile.bdPrefs,"PREF_REPARACIONES_ULTIMO_FECHA_INI", spinnerFechaIni.getText().toString());
            ERPMobile.setStringPref(ERPMobile.bdPrefs,"PREF_REPARACIONES_ULTIMO_FECHA_FIN", spinnerFechaFin.getText().toString());
            ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_REPARACIONES_EXPANDIR", cb_expandir.isChecked());
		} catch(Exception e) {
			Log.e("ERPMobile","OrdenesReparacion::guardarUltimos",e);
		}
	}	

	public void onClick(View v) {
		// Routes taps on the two date fields to their pickers.
		int iItemId = v.getId();
		if (iItemId == spinnerFechaIni.getId()) {
			showDialogFechaIni();
		} 
		else if (iItemId == spinnerFechaFin.getId()) {
			showDialogFechaFin();
		}
	}

    /*Recive los datos del dialogo, cada dialogo puede devolver un resultado de exito o cancelación, el cual debe ser aqui capturado */
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		try {
            // The loader is hidden for every dialog result before the request code is examined.
            ERPMobile.ocultarLoader(this);

            // Request 43 is the partial-block warning; accepting it retries creation once with the
            // warning skipped.
            if (RequestCode == 43) {
                if (result == Activity.RESULT_OK) {
                    bClienteDesbloqueado = true;
                    nuevaOrdenReparacion();
                }
            }
            else if (RequestCode == 28) {
                // Accion Eliminar Orden
                if (result == Activity.RESULT_OK) // Si se ha confirmado la eliminacion, eliminamos
                {
                    // Deletes using the keys stored by borrarOrdenReparacionSeleccionada. The
                    // toast shows series/document, for example "Orden 3/120 eliminada
                    // correctamente."
                    ERPMobile.openDBWrite();
                    DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                    TOrdenReparacion tOrdenReparacion = new TOrdenReparacion();
                    tOrdenReparacion = dsOrdenReparacion.loadOrdenReparacion(iTipo,iSerie,iDocumento);
                    dsOrdenReparacion.deleteOrdenReparacion(tOrdenReparacion);
                    ERPMobile.closeDB();

                    Toast toast = Toast.makeText(this, "Orden " + iSerie + "/" + iDocumento + " eliminada correctamente.", Toast.LENGTH_LONG);
                    toast.show();

                    mostrarOrdenesReparacion();
                }
            }
            else if (RequestCode == 109) {
                // Accion Marcar como exportado Orden
                if (result == Activity.RESULT_OK) // Si se nos ha devuelto un valor OK sera que se ha validado bien el pass y marcamos la orden
                {
                    // Marcamos la orden como exportada
                    ERPMobile.openDBWrite();
                    DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                    // Marks the order exported with the value 1, ERPMobile.FECHA_BLANCO and an
                    // empty string, then resets the stored keys.
                    dsOrdenReparacion.updateOrdenExportada(iTipo,iSerie,iDocumento,iTipoFirma,1,ERPMobile.FECHA_BLANCO,"");
                    ERPMobile.closeDB();

                    iTipo = -1;
                    iSerie = -1;
                    iDocumento = -1;
                    iTipoFirma = -1;

                    mostrarOrdenesReparacion();
                } else if (result == RESULT_FIRST_USER) {
                    Toast.makeText(this, getResources().getString(R.string.pass_error_no_actualizado), Toast.LENGTH_LONG).show();
                }
            }

            else if (RequestCode == 65) {
                // Request 65 starts the ERP refresh once the user confirms it.
                if (result == Activity.RESULT_OK) {
                    thActualizarThread = new ActualizarOrden();
                    thActualizarThread.execute();
                }
            }
        } catch(Exception e) { Log.e("ERPMobile","OrdenesReparacion::onFinishFragmentDialog",e); }
	}

    private void expandAll(boolean bExpandir) {
        // Expands or collapses every group, one per entry in listaTerceros. It does nothing until
        // an adapter over real data exists.
        try {
            if (mOrdenesReparacionExpandableAdapter != null) {
                for (int i = 0; i < listaTerceros.size(); i++) {
                    if (bExpandir) mReparacionesExpandableListView.expandGroup(i);
                    else mReparacionesExpandableListView.collapseGroup(i);
                }
            }
        } catch(Exception e) {Log.e("ERPMobile","Error en Reapracioens::expandAll",e);}
    }
	
	public void codigoBarrasEncontrado(String codigoBarras_) {
        // búsqueda de Objetos por número de Serie
        try {
            if (!codigoBarras_.isEmpty()) {
                ERPMobile.openDBRead();
                DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
                TObjetoReparacion tObjeto = dsObjetoReparacion.loadObjetoPorNumSerie(codigoBarras_);
                ERPMobile.closeDB();


                if (tObjeto != null && !tObjeto.getObjeto_().isEmpty()) {
                    sObjeto = tObjeto.getObjeto_();
                    // The client filter follows the owner of the scanned object.
                    if(tObjeto.getCliente().getCliente_()!=iCliente) {
                        iCliente = tObjeto.getCliente().getCliente_();
                    }
                } else {
                    sObjeto = "";
                    iCliente = -1;

                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto  = getResources().getString(R.string.objeto_no_encontrado, codigoBarras_);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            }
        } catch(Exception e) { }

        try {
            // The fields and list are refreshed even for an empty code, and the screen then
            // returns to list mode.
            invalidateOptionsMenu();
            actualizarFiltros();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etObjeto.getWindowToken(), 0);
            layoutHeader.requestFocusFromTouch();
            mostrarBusquedaPorTexto();

        } catch (Exception e) {
            try {
                Log.e("ERPMobile", "OrdenesReparacion::etObjeto.setOnItemClickListener", e);
            } catch(Exception ex) {Log.e("ERPMobile","Error en OrdenesReparacion::codigobarrasencontrado",ex);}
        }
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// Device id -1 is the virtual keyboard, so only events from physical input devices,
			// such as a scanner acting as a keyboard, are buffered.
			if (event.getDeviceId() != -1) {
				int action = event.getAction();
				if (action == KeyEvent.ACTION_UP) {
					// On key-up, Enter with a non-empty buffer searches the buffered code and then
					// clears the buffer.
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && sCodigoBarras != "") {
						codigoBarrasEncontrado(sCodigoBarras);
						sCodigoBarras = "";
					} else {
						// getUnicodeChar adds the character for the key and its meta state, so for
						// example "1","2","3" then Enter gives "123". Keys with no character are
						// skipped. The event still goes on to the focused view.
						int iChar = event.getUnicodeChar();
						if (iChar != 0) sCodigoBarras += (char) iChar;
					}
				}
			}
		} catch(Exception e) {
			Log.e("ERPMobile","Error en OrdenesReparacion::dispatchKeyEvent",e);
		}
		// Every key event still goes to the default handling.
		return super.dispatchKeyEvent(event);
	}
	
	public void habilitarBusquedaPorCB() {
        // Puts a new capture fragment into the barcode container under a fixed tag, which
        // deshabilitarBusquedaPorCB uses to find it later. The change is added to the back stack.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

		CaptureActivity captureFrag = new CaptureActivity();
        ft.replace(R.id.reparaciones_layout_busqueda_cb, captureFrag,"Captura de código de barras");
        ft.addToBackStack(null);
        ft.commit();
	}
	
	public void deshabilitarBusquedaPorCB() {
		// Detaches the tagged capture fragment if it exists; the transaction is committed and
		// added to the back stack either way.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		CaptureActivity captureFrag = (CaptureActivity) fm.findFragmentByTag("Captura de código de barras");
        if (captureFrag != null) ft.detach(captureFrag);
        ft.addToBackStack(null);
        ft.commit();
	}
	
	public void mostrarBusquedaPorTexto() {
		// Stops capture and shows the list layout again in mode 1.
		try {
			deshabilitarBusquedaPorCB();
			iModoBusqueda = 1;
            layout_busqueda_cb.setVisibility(View.GONE);
            layout_estandar.setVisibility(View.VISIBLE);
	    } catch(Exception e) { Log.e("ERPMobile","Error en OrdenesReparación::mostrarBusquedaPorTexto", e); }		
	}
	
	public void mostrarBusquedaPorCB() {
		// Starts capture and shows the barcode layout in mode 2.
		try {
            habilitarBusquedaPorCB();
            iModoBusqueda = 2;
            layout_busqueda_cb.setVisibility(View.VISIBLE);
            layout_estandar.setVisibility(View.GONE);
	    } catch(Exception e) {Log.e("ERPMobile","Error en OrdenesReparación::mostrarBusquedaPorCB", e); }
	}
	
	public void cambioCamara() {
		// Flips the ultima_camara preference between a disable and a fresh enable, so a new
		// capture fragment is created after the value changes. A stored 1 (also the default)
		// becomes 0, and any other value becomes 1.
		try {
			deshabilitarBusquedaPorCB();
			int camara = ERPMobile.bdPrefs.getInt("ultima_camara", 1);
			if (camara == 1) ERPMobile.setIntPref(ERPMobile.bdPrefs,"ultima_camara", 0);
			else             ERPMobile.setIntPref(ERPMobile.bdPrefs,"ultima_camara", 1);
			habilitarBusquedaPorCB();
		} catch(Exception e) { Log.e("ERPMobile","Error OrdenesReparación::cambioCamara",e); }
	}
	
	public void ocultarTeclado(AutoCompleteTextView et_foco) {
		// Gives the field focus and selects its text when it is enabled. It then hides the soft
		// keyboard and sets the window to keep it hidden, panning instead of resizing.
		try {  
			et_foco.requestFocusFromTouch();
			et_foco.requestFocus();
			if (et_foco.isEnabled()) et_foco.selectAll();

			imm.hideSoftInputFromWindow(et_foco.getWindowToken(), 0);
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		    
		} catch(Exception e) { Log.e("ERPMobile","Error en OrdenesReparación::ocultarTeclado",e); }
	}

    private void initParams() {
        // Reads the preferences that hide the state and responsible filters and the base, IVA and
        // discount columns, and the one that switches the date column to the expected date.
        String keyOcultarFiltroEstado = ERPMobile.context.getResources().getString(R.string.key_ocultar_filtro_estado_ordenes);
        bOcultarEstado = ERPMobile.bdPrefs.getBoolean(keyOcultarFiltroEstado,false);

        String keyOcultarFiltroResponsable = ERPMobile.context.getResources().getString(R.string.key_ocultar_filtro_responsable_ordenes);
        bOcultarResponsable = ERPMobile.bdPrefs.getBoolean(keyOcultarFiltroResponsable,false);

        String keyOcultarBase	= ERPMobile.context.getString(R.string.key_ocultar_base_lista_ordenes);
        String keyOcultarIVA	= ERPMobile.context.getString(R.string.key_ocultar_iva_lista_ordenes);
        String keyOcultarDto	= ERPMobile.context.getString(R.string.key_ocultar_dto_lista_ordenes);
        String keyOrdenFechaPrevista = ERPMobile.context.getString(R.string.key_ordenar_reparaciones_fecha_prevista);

        bOcultarBase = ERPMobile.bdPrefs.getBoolean(keyOcultarBase,false);
        bOcultarIVA = ERPMobile.bdPrefs.getBoolean(keyOcultarIVA, false);
        bOcultarDto = ERPMobile.bdPrefs.getBoolean(keyOcultarDto, false);
        bOrdenFechaPrevista =  ERPMobile.bdPrefs.getBoolean(keyOrdenFechaPrevista, false);
    }

    private void initInterface() {
        // The empty-state view is added to the list's parent and registered as the list's empty
        // view. The loading adapter fills the list until the first load replaces it.
        loadingAdapter = new LoadingExpandableListAdapter();

        mReparacionesExpandableListView = (ExpandableListView)findViewById(R.id.explv_reparaciones_lista_ordenes);
        View emptyView = getLayoutInflater().inflate(R.layout.item_empty, null);
        ((TextView)emptyView).setText(getResources().getString(R.string.noreparaciones));
        ((ViewGroup)mReparacionesExpandableListView.getParent()).addView(emptyView);
        mReparacionesExpandableListView.setEmptyView(emptyView);

        mReparacionesExpandableListView.setAdapter(loadingAdapter);

        layout_busqueda_cb = (LinearLayout)findViewById(R.id.reparaciones_layout_busqueda_cb);
        layout_estandar = (CoordinatorLayout)findViewById(R.id.coordinatorlayout);

        // Titulo
        tv_cabecera_titulo = (TextView)findViewById(R.id.reparaciones_tv_cabecera_titulo);
        tv_expandir = (TextView)findViewById(R.id.reparaciones_tv_expandir);
        cb_expandir = (CheckBox)findViewById(R.id.reparaciones_cb_expandir);

        // Estado
        layout_filtro_estado = (LinearLayout)findViewById(R.id.reparaciones_ll_filtro_estado);
        spinnerEstado = (Spinner)findViewById(R.id.reparaciones_spinner_estado);

        // Almacen
        layout_filtro_almacen = (LinearLayout)findViewById(R.id.reparaciones_ll_filtro_almacen);
        spinnerAlmacen = (Spinner)findViewById(R.id.reparaciones_spinner_almacen);

        // Serie
        layout_filtro_serie = (LinearLayout)findViewById(R.id.reparaciones_ll_filtro_serie);
        spinnerSerie = (Spinner)findViewById(R.id.reparaciones_spinner_serie);

        // Responsable
        layout_filtro_responsable = (LinearLayout)findViewById(R.id.reparaciones_ll_filtro_responsable);
        spinnerResponsable = (Spinner)findViewById(R.id.reparaciones_spinner_responsable);

        // Cliente
        iCliente = getIntent().getIntExtra("KEY_CLIENTE",-1);
        bForzarExpandir = getIntent().getBooleanExtra("KEY_EXPAN",false);
        etNombreCliente = (AutoCompleteTextView)findViewById(R.id.reparaciones_et_cliente);
        etObjeto = (AutoCompleteTextView)findViewById(R.id.reparaciones_et_objeto);
        spinnerFechaIni = (TextView)findViewById(R.id.reparaciones_spinner_fecha_ini);
        spinnerFechaFin = (TextView)findViewById(R.id.reparaciones_spinner_fecha_fin);

        layoutHeader = (RelativeLayout)findViewById(R.id.reparaciones_layout_cabecera);
        tv_header_documento = (TextView)findViewById(R.id.reparaciones_tv_header_documento);
        tv_header_fecha = (TextView)findViewById(R.id.reparaciones_tv_header_fecha);
        tv_header_base = (TextView)findViewById(R.id.reparaciones_tv_header_base);
        tv_header_iva = (TextView)findViewById(R.id.reparaciones_tv_header_iva);
        tv_header_dto = (TextView)findViewById(R.id.reparaciones_tv_header_dto);

        if (bOcultarBase)  tv_header_base.setVisibility(View.GONE);
        if (bOcultarIVA) tv_header_iva.setVisibility(View.GONE);
        if (bOcultarDto) tv_header_dto.setVisibility(View.GONE);

        if (bOrdenFechaPrevista) {
            tv_header_fecha.setText(R.string.fecha_prev);
        }

        // Hiding a filter's layout matches cargarEstados and cargarResponsables, which skip
        // building those spinners.
        if (bOcultarEstado) layout_filtro_estado.setVisibility(View.GONE);
        if (bOcultarResponsable) layout_filtro_responsable.setVisibility(View.GONE);
    }
}

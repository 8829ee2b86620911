/*
 * Creates, edits, saves and outputs one manufacturing part held in tParteFabricacion, whose
 * finished-product lines and process lines are shown in pager tabs. onCreate fills that object in
 * one of three ways: from a backup JSON in the intent, from the database for a stored part
 * (loading a second copy into tParteFabricacionOriginal), or as a new type 93 part with the next
 * free number. partefabricacionToInterface then pushes the header, costs and fragment lists to the
 * views. Child activities report through onActivityResult and AvisoDialog or SpinnerDialog answers
 * through onFinishFragmentDialog, each keyed by a request code; line changes set editado and start
 * a BackupDocumento task. A save followed by an optional print, PDF or mail step is chained
 * through the flags bImprimir, bImprimirPDF, bEnviarPDF and bCerrar, and normal leaving goes
 * through volverADocumentoCabecera, which revalidates stock that was desvalidated at load time.
 */
package com.galriren.erp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.pelbedor.dialog.SpotsDialog;
import com.lanronia.javaandroid.TJSONObject;
import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.LineaProdTerminadoAdapter;
import com.galriren.adapters.ValorPropiedadAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TFormulaFabricacion;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TLineaParteProceso;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TParteProceso;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSStock;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.CambiarNDocDialog;
import com.galriren.dialogs.SpinnerDialog;
import com.galriren.fragments.partesfabricacion.ParteFabricacionProcesosFragment;
import com.galriren.fragments.partesfabricacion.ParteFabricacionProdTerminadosFragment;
import com.galriren.fragments.partesfabricacion.ParteProcesoLineasFragment;
import com.galriren.impresion.GeneradorPDF;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.BackupDocumento;
import com.galriren.utils.SpinnerUtils;
import com.galriren.viewpageradapters.ParteFabricacionViewPagerAdapter;
import com.galriren.viewpageradapters.PartesProcesoViewPagerAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.json.JSONObject;

/**
 * Implements ERPMobileDialogInterface, so each AvisoDialog and SpinnerDialog shown here reports
 * its answer through onFinishFragmentDialog with the request code it was created with. Activity
 * results use a separate code space in onActivityResult (27, 28 and CAMBIAR_NUMERO_PARTE), so the
 * same number can mean different things depending on which callback receives it.
 */
@SuppressWarnings("deprecation")
public class ParteFabricacion extends AppCompatActivity implements ERPMobileDialogInterface{
    /**
     * Built in onCreate from slTabsPartesFabricacion. Fragments are fetched from it either by the
     * index of a tab title (getItem(indexOf(...))) or, after a cast to
     * ParteFabricacionViewPagerAdapter, by the title string itself.
     */
    public FragmentStatePagerAdapter mAdapterParteFabricacion;
    private ViewPager mViewPager;
    /**
     * onCreate first creates an empty instance and then, for a stored or new part, replaces it
     * with a loaded or constructed one, so references to it should be taken only after onCreate.
     * Every later change (lines, formulas, desgloses) mutates this object before it is saved.
     */
    public TParteFabricacion tParteFabricacion;
    /**
     * Second load of the same stored part, taken only when the part already exists in the
     * database. Its type is passed to updateParteFabricacion on overwrite, and validarAStock is
     * called on it in volverADocumentoCabecera. It stays null for a new part;
     * volverADocumentoCabecera touches it only when bStockDesvalidado is true, which onCreate sets
     * only for a stored part.
     */
    private TParteFabricacion tParteFabricacionOriginal;
    private boolean facturado;
    /**
     * Line whose article sheet abrirFichaArticulo opens; it is cleared right after that activity
     * starts, so each selection opens at most one sheet.
     */
    public TLineaDocumento LineaProdTerminadoSeleccionada;
    /**
     * Line number (getNum_linea_) of the finished-product line to delete. The request-126 handler
     * removes the line whose number equals it and renumbers the others.
     */
    public int iLineaProdTerminadoSeleccionada;
    /**
     * Built in onCreate. Tapping a line removes it from the part's list before LineaProdTerminado
     * is started with request 28, and the result handler appends the returned line again.
     */
    public AdapterView.OnItemClickListener lineaProdTerminadoClickListener;
    /**
     * True when the part is not stored yet, whether created here or restored from a backup of an
     * unsaved part. It chooses between saveParteFabricacion and the overwrite question, between
     * save and modify permissions in esEditable, and which client tab opens on exit.
     */
    public boolean bNuevoParte;
    /**
     * Filled from intent extras in onCreate when no backup is given; an absent int extra becomes
     * -1. Type, series and number must all be present to open a stored part; otherwise a new one
     * is built from series, client and warehouses.
     */
    private int iTipo_;
    private int iSerie_;
    private int iDocumento_;
    private int iCliente_;
    /**
     * Whether the origin and destination warehouses keep stock, per DSAlmacen.esAlmacenStockable;
     * both are recomputed in partefabricacionToInterface. Origin stockability decides whether
     * material desgloses are limited by stock and whether a material quantity above the available
     * stock is split into a duplicate line.
     */
    private boolean almacenOrigenStockable = false;
    private boolean almacenDestinoStockable = false;
    private boolean soloConStock = true;
    private boolean soloDesglosesConStock = true;
    /**
     * Origin warehouse code, refreshed from the part in partefabricacionToInterface and used as
     * the warehouse for desglose and stock lookups in anadirLineaConLotes and pedirDesglose.
     */
    private String sAlmacenOrigen_;
    private String sAlmacenDestino_;
    private String nombre_documento;
    /**
     * Activity request code for CambiarNDocDialog; onActivityResult checks it first.
     */
    private final int CAMBIAR_NUMERO_PARTE = 10;
    /**
     * Set by any change to lines or desgloses and by restoring a backup; cleared once a save
     * succeeds or the part is renumbered. While it is true, leaving asks before discarding changes
     * (dialog 22), and the print, PDF and mail menu items ask to save first.
     */
    public boolean editado;
    /**
     * bImprimir, bImprimirPDF and bEnviarPDF record which output should follow a save.
     * cerrarParteFabricacion reads them after the save, and imprimirMovil, verPDF and
     * adjuntarPDFMail each reset their own flag when they run.
     */
    private boolean bEnviarPDF;
    private boolean bImprimir;
    private boolean bImprimirPDF;
    /**
     * Set only when a print follows a save, so that after the format is chosen and the part
     * printed, the screen leaves through onBackPressed.
     */
    private boolean bVolverTrasImprimir = false;
    /**
     * When true, the next onResume leaves the screen. The PDF and mail flows set it after a save.
     * On the first resume of a screen opened only to show or mail a PDF, it is set as well, so
     * returning from the viewer or mail app closes the screen. verPDF and adjuntarPDFMail also
     * pick their after-action code from it.
     */
    boolean bCerrar;
    boolean guardado;
    /**
     * Intent flags asking to print, show or mail the part as soon as it opens; onCreate starts at
     * most one of them and onResume reads the two PDF ones.
     */
    boolean bEntrarImprimir;
    boolean bEntrarImprimirPDF;
    boolean bEntrarEnviarPDF;
    /**
     * Granted by bit value 8 of the seller's cost mask when the part is not albaranado; see
     * consultarPermisos.
     */
    public boolean permisoCostes = false;
    private ImageView iv_validado;
    private TextView tv_cliente;
    private TextView tv_cliente_cod;
    private TextView tv_cliente_cod_tit;
    private TextView tv_cliente_cif;
    private TextView tv_cliente_cif_tit;
    private TextView tv_num_documento;
    private TextView tv_doc_asociado;
    private TextView tv_fecha;
    private TextView tv_total;
    private TextView tv_serie;
    private TextView tv_almacen_origen;
    private TextView tv_almacen_destino;
    public TextView tv_parte_coste_materiales;
    public TextView tv_parte_coste_mano_obra;
    public TextView tv_parte_coste_maquinaria;
    public TextView tv_parte_coste_otros;
    /**
     * Totals of the process held in tParteProceso, shown only while the Procesos tab is selected;
     * while it is not, they show the guion string.
     */
    public TextView tv_proceso_coste_materiales;
    public TextView tv_proceso_coste_mano_obra;
    public TextView tv_proceso_coste_maquinaria;
    public TextView tv_proceso_coste_otros;
    public TextView tv_proceso_coste_total;
    private TabLayout tabLayout;
    /**
     * Process whose totals fill the process cost views and whose lines the request-105 handler
     * deletes from.
     */
    public TParteProceso tParteProceso;
    /**
     * Process line awaiting confirmation of deletion; set in eliminarLineaParteProceso and cleared
     * after the request-105 handler finishes.
     */
    private TLineaParteProceso tLineaParteProcesoSeleccionado;
    /**
     * Formats offered in the SpinnerDialog. The dialog returns a position (KEY_SPINNER) into this
     * list, so the list must not change between pedirFormato and the request 114, 115 or 116
     * result.
     */
    private ArrayList<SpinnerUtils> slFormatosDisponibles;
    /**
     * Preference key under which a chosen format is remembered; pedirFormato builds it and the
     * format dialog handlers write to it.
     */
    private String sKeyFormato;
    /**
     * True while the loaded part's stock is desvalidated, which onCreate does when both warehouses
     * are stockable. The flag is passed to updateParteFabricacion on overwrite and cleared by any
     * save; if it is still true on exit, the original copy is revalidated.
     */
    private boolean bStockDesvalidado = false;
    private boolean bPedirGuardar = false;
    private boolean bDesdeReferencia = false;
    private LinearLayout barra_estado;
    private LinearLayout ll_focus_totales_row;
    private LinearLayout ll_totales_proceso;
    private View v_separador_cliente;
    private InputMethodManager imm;

    /**
     * Static title lists, rebuilt on every onCreate. slTabsPartesFabricacion points at one of
     * them, and its order fixes the pager order, so fragments are found by the index of their
     * title rather than by a fixed position.
     */
    private static ArrayList<String> slTabsPartesFabricacionProdTerminadosPrimero = new ArrayList<>();
    private static ArrayList<String> slTabsPartesFabricacionProcesosPrimero = new ArrayList<>();
    private ArrayList<String> slTabsPartesFabricacion = new ArrayList<>();
    /**
     * Tracks whether the Procesos tab is selected; TabProcesoSelected and TabProcesoUnselected
     * keep it up to date.
     */
    public boolean bTabProcesosVisible = false;

    /**
     * Shared formatter. Every cost is first rounded with ERPMobile.Redondear(x, 2) and then
     * formatted with it.
     */
    private final DecimalFormat df2 = ERPMobile.doble2dec;

    public ParteFabricacion() {

    }

    /**
     * Obtains the part in one of three ways, in this order: a KEY_BACKUP JSON, an intent naming
     * type, series and number of a stored part, or a new part. Views are bound only after the part
     * is loaded, because partefabricacionToInterface at the end reads both. Any exception escaping
     * the body is logged, and the screen leaves through volverADocumentoCabecera, which also
     * finishes it.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Orientation is locked to the app-wide setting here and again in
            // onConfigurationChanged.
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.parte_fabricacion);

            ERPMobile.conectarImpresoraMovil();
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            tParteFabricacion = new TParteFabricacion();
            slTabsPartesFabricacionProdTerminadosPrimero = new ArrayList<String>(Arrays.asList("Prod. Term.","Procesos","Datos"));
            slTabsPartesFabricacionProcesosPrimero = new ArrayList<String>(Arrays.asList("Procesos","Prod. Term.","Datos"));
            editado = false;
            bCerrar = false;
            bEntrarImprimir = getIntent().getBooleanExtra("KEY_IMPRIMIR", false);
            bEntrarImprimirPDF = getIntent().getBooleanExtra("KEY_IMPRIMIR_PDF", false);
            bEntrarEnviarPDF = getIntent().getBooleanExtra("KEY_ENVIAR_PDF", false);
            // getStringExtra returns null for an absent extra; null becomes the empty string so
            // the equals test below takes the non-backup path.
            String JSONBackup = "";
            try {
                JSONBackup = getIntent().getStringExtra("KEY_BACKUP");
                if (JSONBackup == null) {JSONBackup = "";}
            } catch (Exception e) {}

            if(!JSONBackup.equals("")) {
                // restauro el parte desde la copia de seguridad
                TJSONObject JSONUltimoParte = new TJSONObject(new JSONObject(JSONBackup));
                // Restores the part from the backup JSON. Whether it counts as new is then decided
                // by looking up the same type, series and number in the database, not by anything
                // in the JSON.
                tParteFabricacion.ParteFabricacionFromJSONObject(JSONUltimoParte);
                ERPMobile.openDBRead();
                DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                boolean bExisteParte = dsParteFabricacion.existeParteFabricacion(tParteFabricacion.getTipo_(), tParteFabricacion.getSerie().getSerie_(), tParteFabricacion.getDocumento_());
                if (bExisteParte) {
                    bNuevoParte = false;
                    // For a backup of a stored part, the stored copy becomes the original, so an
                    // overwrite still sends the stored type.
                    tParteFabricacionOriginal = dsParteFabricacion.loadParteFabricacion(tParteFabricacion.getTipo_(), tParteFabricacion.getSerie().getSerie_(), tParteFabricacion.getDocumento_());
                }else{
                    bNuevoParte = true;
                }
                // A fresh backup is written at once, and editado is set so that leaving asks
                // before discarding the restored changes.
                LanzarCopiaSeguridad();
                ERPMobile.closeDB();
                editado = true;
            }else{
                try {
                    // Each absent int extra defaults to -1; those values decide below between
                    // opening a stored part and creating a new one.
                    iTipo_ = getIntent().getIntExtra("KEY_TIPO", -1);
                    iSerie_ = getIntent().getIntExtra("KEY_SERIE", -1);
                    iDocumento_ = getIntent().getIntExtra("KEY_DOCUMENTO", -1);
                    iCliente_ = getIntent().getIntExtra("KEY_CLIENTE", -1);
                    sAlmacenOrigen_ = getIntent().getStringExtra("KEY_ALMACEN_ORIGEN");
                    sAlmacenDestino_ = getIntent().getStringExtra("KEY_ALMACEN_DESTINO");
                }catch (Exception e){

                }

                tParteFabricacion.setTipo_(iTipo_);
                soloConStock = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_ocultar_articulos_sin_stock), true);
                soloDesglosesConStock = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_ocultar_desgloses_sin_stock), true);

                // All three keys are needed to open a stored part. For example, type 93, series 1,
                // number 15 loads that part, while a number of -1 creates a new part in series 1.
                if (iTipo_ != -1 && iSerie_ != -1 && iDocumento_ != -1) {
                    // ABRO PARTE EXISTENTE
                    bNuevoParte = false;
                    try{
                        if(bPedirGuardar){
                            editado = true;
                        }
                        DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                        ERPMobile.openDBRead();
                        // Loaded twice: the first result is edited, and the second becomes
                        // tParteFabricacionOriginal for the overwrite and for stock revalidation
                        // on exit.
                        tParteFabricacion = dsParteFabricacion.loadParteFabricacion(iTipo_, iSerie_, iDocumento_);
                        tParteFabricacionOriginal = new TParteFabricacion();
                        tParteFabricacionOriginal = dsParteFabricacion.loadParteFabricacion(iTipo_, iSerie_, iDocumento_);
                        DSAlmacen dsAlmacen = new DSAlmacen();
                        almacenOrigenStockable = dsAlmacen.esAlmacenStockable(tParteFabricacion.getAlmacenOrigen().getAlmacen_());
                        almacenDestinoStockable = dsAlmacen.esAlmacenStockable(tParteFabricacion.getAlmacenDestino().getAlmacen_());

                        // With both warehouses stockable, the stored part's stock is desvalidated
                        // while editing. bStockDesvalidado records this, so that either a save
                        // (which passes the flag to the update) or leaving without saving (which
                        // revalidates the original) settles it.
                        if (almacenOrigenStockable && almacenDestinoStockable) {
                            tParteFabricacion.desvalidarAStock();
                            bStockDesvalidado = true;
                        }

                        ERPMobile.closeDB();
                    } catch (Exception e) {
                        // A load failure shows request 12; OK on that dialog returns to the list
                        // through volverADocumentoCabecera.
                        int Request = 12;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = "Error cargando la parte de fabricación: " + e.getMessage();
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                } else {
                    // PARTE NUEVO
                    bNuevoParte = true;
                    // New parts are created with type 93; KEY_TIPO only set the type of the empty
                    // object that is replaced here. The number is the next free one in the series,
                    // read with the database open for reading.
                    tParteFabricacion = new TParteFabricacion(93, iSerie_, iCliente_, sAlmacenOrigen_, sAlmacenDestino_);
                    ERPMobile.openDBRead();
                    DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                    tParteFabricacion.setDocumento_(dsParteFabricacion.siguienteNumDocumento(iSerie_));
                    tParteFabricacion.setId_terminal(ERPMobile.DeviceId);
                    ERPMobile.closeDB();
                }
            }

            barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);
            // objetos cabecera
            ll_totales_proceso = (LinearLayout) findViewById(R.id.parte_fabricacion_layout_totales_proceso);
            tv_proceso_coste_materiales = (TextView) findViewById(R.id.parte_fabricacion_totales_proceso_tv_materiales);
            tv_proceso_coste_mano_obra = (TextView) findViewById(R.id.parte_fabricacion_totales_proceso_tv_mano_obra);
            tv_proceso_coste_maquinaria = (TextView) findViewById(R.id.parte_fabricacion_totales_proceso_tv_maquinaria);
            tv_proceso_coste_otros = (TextView) findViewById(R.id.parte_fabricacion_totales_proceso_tv_otros);
            tv_proceso_coste_total = (TextView) findViewById(R.id.parte_fabricacion_totales_proceso_tv_coste_total);
            iv_validado = (ImageView) findViewById(R.id.parte_fabricacion_iv_cabecera_doc_validado);
            tv_num_documento = (TextView) findViewById(R.id.parte_fabricacion_tv_cabecera_doc);
            // A long press on the number starts renumbering; cambiarNumeroDocumento ignores it for
            // new parts and for types other than 93. Returning false leaves the event unconsumed.
            tv_num_documento.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    cambiarNumeroDocumento();
                    return false;
                }
            });
            tv_doc_asociado = (TextView) findViewById(R.id.parte_fabricacion_tv_cabecera_doc_asociado);
            tv_fecha = (TextView) findViewById(R.id.parte_fabricacion_tv_cabecera_fecha);
            v_separador_cliente = findViewById(R.id.parte_fabricacion_lineaseparador_cliente_header);
            tv_cliente = (TextView) findViewById(R.id.parte_fabricacion_tv_cliente);
            tv_cliente_cod = (TextView) findViewById(R.id.parte_fabricacion_tv_cliente_id);
            tv_cliente_cif = (TextView) findViewById(R.id.parte_fabricacion_tv_cliente_cif);
            tv_cliente_cod_tit = (TextView) findViewById(R.id.parte_fabricacion_tv_cliente_id_titulo);
            tv_cliente_cif_tit = (TextView) findViewById(R.id.parte_fabricacion_tv_cliente_cif_titulo);
            tv_serie = (TextView) findViewById(R.id.parte_fabricacion_tv_serie);
            tv_almacen_origen = (TextView) findViewById(R.id.parte_fabricacion_tv_almacen_origen);
            tv_almacen_destino = (TextView) findViewById(R.id.parte_fabricacion_tv_almacen_destino);
            tv_parte_coste_materiales = (TextView) findViewById(R.id.parte_fabricacion_totales_parte_tv_materiales);
            tv_parte_coste_mano_obra = (TextView) findViewById(R.id.parte_fabricacion_totales_parte_tv_mano_obra);
            tv_parte_coste_maquinaria = (TextView) findViewById(R.id.parte_fabricacion_totales_parte_tv_maquinaria);
            tv_parte_coste_otros = (TextView) findViewById(R.id.parte_fabricacion_totales_parte_tv_otros);
            tv_total = (TextView) findViewById(R.id.parte_fabricacion_tv_coste_total);

            ll_focus_totales_row = (LinearLayout) findViewById(R.id.parte_fabricacion_layout_subtotales);

            /* ini tabs */
            String keyMostrarProdTerminadosPrimero = getResources().getString(R.string.key_mostrar_prod_terminados_inicio);
            // The preference defaults to true, which puts finished products first. The process
            // totals panel is hidden or shown to match whichever tab is selected at start.
            if (ERPMobile.bdPrefs.getBoolean(keyMostrarProdTerminadosPrimero, true)){
                slTabsPartesFabricacion = slTabsPartesFabricacionProdTerminadosPrimero;
                TabProcesoUnselected();
            }else {
                slTabsPartesFabricacion = slTabsPartesFabricacionProcesosPrimero;
                TabProcesoSelected();
            }
            mAdapterParteFabricacion = new ParteFabricacionViewPagerAdapter(getSupportFragmentManager(), slTabsPartesFabricacion);
            mViewPager = (ViewPager) findViewById(R.id.parte_fabricacion_viewpager);
            // Keeps every page alive besides the visible one: with three tabs the limit is 2.
            mViewPager.setOffscreenPageLimit(slTabsPartesFabricacion.size() - 1);
            mViewPager.setAdapter(mAdapterParteFabricacion);
            mViewPager.setPageMargin(2);
            mViewPager.setPageMarginDrawable(R.drawable.background_tab);
            mViewPager.getAdapter().notifyDataSetChanged();
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout = (TabLayout) findViewById(R.id.parte_fabricacion_tabpageindicator);
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setSmoothScrollingEnabled(true);
            // lanza el manejador de onTabSelected y onTabUnselected para que comprueba si sea "Procesos", y altera la visibilidad del layout con el resúmen de los totales
            tabLayout.addOnTabSelectedListener(
                    new TabLayout.ViewPagerOnTabSelectedListener(mViewPager){
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            super.onTabSelected(tab);
                            // Both sides are upper-cased, so the match is case-insensitive and
                            // reacts only to the Procesos title, wherever it sits in the chosen
                            // order.
                            if(tab.getText().toString().toUpperCase().equals("Procesos".toUpperCase())){
                                TabProcesoSelected();
                            }
                        }
                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            super.onTabUnselected(tab);
                            if(tab.getText().toString().toUpperCase().equals("Procesos".toUpperCase())){
                                TabProcesoUnselected();
                            }
                        }
                    }
            );
            /* fin tabs */

            consultarPermisos();

            // A long press on the client name opens that client's sheet on the Datos tab, flagged
            // with KEY_ACTIVITY_RETURN; this screen stays open underneath.
            tv_cliente.setOnLongClickListener(new View.OnLongClickListener(){
                public boolean onLongClick(View v){
                    Intent mostrarCliente = new Intent(ParteFabricacion.this, Cliente.class);
                    mostrarCliente.putExtra("KEY_CLIENTE", tParteFabricacion.getCliente().getCliente_());
                    mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                    mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
                    startActivity(mostrarCliente);
                    return false;
                }
            });

            lineaProdTerminadoClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {

                    // The line is resolved by the LineaProdTerminadoAdapter of the tapped list,
                    // not by indexing the part's list.
                    TLineaDocumento linea = ((LineaProdTerminadoAdapter) adapter.getAdapter()).getLineaDocumento(position);

                    try {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        Intent abrirLinea = new Intent(ParteFabricacion.this, LineaProdTerminado.class);
                        abrirLinea.putExtra("KEY_ALMACEN", tParteFabricacion.getAlmacenDestino().getAlmacen_());
                        abrirLinea.putExtra("KEY_LINEADOCUMENTO", linea.lineaProductoTerminadoToJSONObject().toString());
                        abrirLinea.putExtra("KEY_COSTE", tParteFabricacion.getCoste());
                        abrirLinea.putExtra("KEY_ALBARANADO", tParteFabricacion.isAlbaranado());
                        abrirLinea.putExtra("KEY_VALIDADA", tParteFabricacion.isValidado());
                        // The line is taken out of the part before editing, so
                        // LineasDocumentoParaComprobacion, which is set to the part's own list,
                        // holds only the other lines. The request-28 handler appends the returned
                        // line again with either result code.
                        tParteFabricacion.getLineasProductosTerminados().remove(linea);
                        ERPMobile.LineasDocumentoParaComprobacion = new ArrayList<>();
                        ERPMobile.LineasDocumentoParaComprobacion = tParteFabricacion.getLineasProductosTerminados();
                        startActivityForResult(abrirLinea, 28);
                    } catch (Exception e) {
                        Toast.makeText(ParteFabricacion.this, "No se pudo recuperar la línea de producto terminado: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // After the views are filled, at most one entry flag starts its output directly,
            // checked in the order print, PDF, mail.
            partefabricacionToInterface();
            if (bEntrarImprimir) {
                bImprimir = false;
                iniciarImpresionMovil();
            } else if (bEntrarImprimirPDF) {
                bImprimirPDF = false;
                iniciarImpresionPDF();
            } else if (bEntrarEnviarPDF) {
                bEnviarPDF = false;
                iniciarEnvioMailPDF();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Documento::onCreate", e);
            volverADocumentoCabecera();
        }
    }

    /**
     * On every resume, moves focus to the totals row and hides the keyboard. If bCerrar is set,
     * the screen leaves. Otherwise, for a screen opened only to show or mail a PDF, bCerrar is set
     * now, so returning from the viewer or mail app closes it.
     */
    @Override
    protected void onResume(){
        try {
            super.onResume();
            ll_focus_totales_row.requestFocus();
            imm.hideSoftInputFromWindow(ll_focus_totales_row.getWindowToken(),0);
            if (bCerrar ) {
                onBackPressed();
            } else if(bEntrarImprimirPDF || bEntrarEnviarPDF){
                bCerrar = true;
            }

        } catch (Exception e) {
            Log.e("ERPMobile","Error en Documento::onResume",e);
        }
    }

    /**
     * Menu state follows esEditable: when the part may not be edited, the new-line and save items
     * are disabled and given greyed icons. The print item is visible only while a mobile printer
     * is available. Returning true shows the menu even when building it throws.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.partefabricacion_menu, menu);
            MenuItem item_nuevalinea = menu.findItem(R.id.partefabricacion_menu_nuevoitem);
            MenuItem item_guardar = menu.findItem(R.id.partefabricacion_menu_guardar);
            MenuItem item_imprimir = menu.findItem(R.id.partefabricacion_menu_imprimir);

            // ¿es EDITABLE? ¿hay PERMISOS?
            item_nuevalinea.setVisible(true);
            item_nuevalinea.setEnabled(true);
            item_nuevalinea.setIcon(R.drawable.ic_actionbar_new);
            if (!esEditable()) {
                item_nuevalinea.setEnabled(false);
                item_nuevalinea.setIcon(R.drawable.ic_actionbar_new_disabled);
                item_guardar.setEnabled(false);
                item_guardar.setIcon(R.drawable.ic_actionbar_save_disabled);
            }

            // hay impresora_movil
            if (ERPMobile.hayImpresoraMovil()) {
                item_imprimir.setVisible(true);
                item_imprimir.setEnabled(true);
            }else{
                item_imprimir.setVisible(false);
                item_imprimir.setEnabled(false);
            }

        }catch (Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::onCreateOptionsMenu", e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Acts on the selected tab's title: it adds a finished-product line, or a process line for
        // the current process subtab. On the Datos tab it does nothing but still consumes the
        // click.
        if (id == R.id.partefabricacion_menu_nuevoitem) {
            if (slTabsPartesFabricacion.get(tabLayout.getSelectedTabPosition()).equals("Prod. Term.")) {
                nuevaLineaProductoTerminado();
            } else if (slTabsPartesFabricacion.get(tabLayout.getSelectedTabPosition()).equals("Procesos")) {
                nuevaLineaParteProceso("");
            }
            return true;
        }

        if (id == R.id.partefabricacion_menu_guardar) {
            guardarParteFabricacion();
            return true;
        }

        if (id == R.id.partefabricacion_menu_cancelar) {
            onBackPressed();
            return true;
        }

        // An unedited part prints at once; an edited one first asks to save (request 34), and the
        // print follows the save through bImprimir.
        if (id == R.id.partefabricacion_menu_imprimir) {
            if (!editado) {
                iniciarImpresionMovil();
            } else {
                guardarImprimir();
            }
            return true;
        }

        if (id == R.id.partefabricacion_menu_ver_pdf) {
            if (!editado) {
                // bCerrar is cleared so the screen stays open after viewing. Only the save-first
                // path (request 35, then cerrarParteFabricacion) sets it and closes the screen
                // afterwards.
                bCerrar = false;
                iniciarImpresionPDF();
            } else {
                guardarImprimirPDF();
            }
            return true;
        }

        if (id == R.id.partefabricacion_menu_enviar_mail) {
            if (!editado) {
                bCerrar = false;
                iniciarEnvioMailPDF();
            } else {
                guardarEnviarPDF();
            }
            return true;
        }

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reapplies the fixed orientation after any configuration change the activity handles itself.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    /**
     * With unsaved edits, asks whether to discard them (request 22; OK leaves through
     * volverADocumentoCabecera); otherwise leaves at once. Successful saves also call it, but
     * editado has just been cleared then, so it leaves without asking.
     */
    @Override
    public void onBackPressed(){
        try{

            if(editado){
                int Request = 22;
                String sTitulo = getResources().getString(R.string.cancelar_documento);
                String sTexto = getResources().getString(R.string.perder_cambios_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setPosTxt(getResources().getString(R.string.si));
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                volverADocumentoCabecera();
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::onBackPressed", e);
        }
    }

    /**
     * With getPfabricacion() = 6 (bits 2 and 4), a new part is editable through bit 4, and a
     * stored part through bit 2 unless it is albaranado or validated. With 4 alone, only new parts
     * are editable.
     */
    public boolean esEditable() {
        boolean bEditable = false;
        if(bNuevoParte && permisoGuardarParte()){
            bEditable = true;
        }
        if (!bNuevoParte && permisoModificarParte()){
            bEditable = true;
        }
        return bEditable;
    }

    // parte
    public boolean permisoModificarParte(){
        // Bit value 2 grants modification, but never for an albaranado part, and the validated
        // check comes after the bit test so it overrides it.
        boolean permisoModificar = false;
        if (!tParteFabricacion.isAlbaranado()) {
            if ((ERPMobile.vendedor.getPfabricacion() & 2) == 2) {
                permisoModificar = true;
            }
            if (tParteFabricacion.isValidado()) {
                permisoModificar = false;
            }
        }
        return permisoModificar;
    }

    /**
     * Bit value 4 of the fabrication mask grants saving, with no check of the part's state.
     */
    public boolean permisoGuardarParte(){
        boolean permisoGuardar = false;
        if ((ERPMobile.vendedor.getPfabricacion() & 4) == 4){
            permisoGuardar = true;
        }
        return permisoGuardar;
    }

    // procesos
    public boolean permisoModificarProceso(){
        // Process permissions use the separate getPproceso() mask: bit 2 modify, bit 1 delete, bit
        // 4 save. Modify and delete are refused for albaranado parts.
        boolean permisoModificar = false;
        if (!tParteFabricacion.isAlbaranado()) {
            if ((ERPMobile.vendedor.getPproceso() & 2) == 2) {
                permisoModificar = true;
            }
        }
        return permisoModificar;
    }

    public boolean permisoBorrarProceso(){
        // Bit value 1 of the process mask; for example, a mask of 3 grants both delete and modify.
        boolean permisoBorrar = false;
        if (!tParteFabricacion.isAlbaranado()) {
            if ((ERPMobile.vendedor.getPproceso() & 1) == 1) {
                permisoBorrar = true;
            }
        }
        return permisoBorrar;
    }

    public boolean permisoBorrarParte(){
        // Same bit-1 rule as permisoBorrarProceso, but on the fabrication mask; an albaranado part
        // cannot be deleted.
        boolean permisoBorrar = false;
        if (!tParteFabricacion.isAlbaranado()) {
            if ((ERPMobile.vendedor.getPfabricacion() & 1) == 1) {
                permisoBorrar = true;
            }
        }
        return permisoBorrar;
    }

    /**
     * Bit value 4 of the process mask; like permisoGuardarParte, it ignores the part's state.
     */
    public boolean permisoGuardarProceso(){
        boolean permisoGuardar = false;
        if ((ERPMobile.vendedor.getPproceso() & 4) == 4){
            permisoGuardar = true;
        }
        return permisoGuardar;
    }

    // costes
    private void consultarPermisos(){

        // Recomputes permisoCostes from bit value 8 of the cost mask. It reads the part's
        // albaranado state, so it must run after the part is loaded, as onCreate does.
        try {
            permisoCostes = false;
            if (!tParteFabricacion.isAlbaranado()) {
                if ((ERPMobile.vendedor.getPcostes() & 8) == 8) {
                    permisoCostes = true;
                }
            }
        }catch (Exception e) {
            Log.e("ERPMobile", "Error ParteFabricacion::consultarPermisos", e);
        }
    }

    /**
     * Exit point for normal leaving. It revalidates desvalidated stock, empties the last-document,
     * last-part and last-fabrication preferences, opens the next screen chosen from the intent
     * extras, and finishes this activity even when a step in between throws.
     */
    private void volverADocumentoCabecera(){
        try{

            // Undoes the desvalidation from onCreate on the original copy, with the database open
            // for writing. After a successful save the flag is already false, so the saved stock
            // state is left alone.
            if (bStockDesvalidado ) {
                ERPMobile.openDBWrite();
                tParteFabricacionOriginal.validarAStock();
                ERPMobile.closeDB();
            }
            boolean activityReturn = false;
            int accion_ = 0;
            boolean activityReturnToClient = false;

            String keyDoc = ERPMobile.context.getResources().getString(R.string.key_ultimo_documento);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyDoc, "");

            String keyParte = ERPMobile.context.getResources().getString(R.string.key_ultimo_parte);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyParte, "");

            String KeyFab = ERPMobile.context.getResources().getString(R.string.key_ultima_fabricacion);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, KeyFab, "");

            // When the intent has no extras, getExtras() returns null and the exception is
            // swallowed. The defaults false and 0 remain, which route to the parts list.
            try {
                activityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
                accion_ =  getIntent().getIntExtra("KEY_ACCION", 0);
                activityReturnToClient = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN_TO_CLIENT");
            } catch (Exception e) {
            }

            // ABRIR ACCION
            if (activityReturn && accion_ != 0) {
                // An action return takes priority: with KEY_ACTIVITY_RETURN and a non-zero
                // KEY_ACCION, that action opens on its Documentos tab.
                Intent abrirAccion = new Intent(this, Accion.class);
                abrirAccion.putExtra("KEY_ACCION", accion_);
                abrirAccion.putExtra("KEY_TAB_DEFECTO", "Documentos");
                startActivity(abrirAccion);
            } else {
                // A return to the client opens its Datos tab for a new part and its Ventas tab for
                // a stored one, using iCliente_ as read from the intent.
                if (activityReturnToClient) {
                    if (bNuevoParte) {
                        Intent abrirCliente = new Intent(this, Cliente.class);
                        abrirCliente.putExtra("KEY_CLIENTE", iCliente_);
                        abrirCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                        startActivity(abrirCliente);
                    } else if (!bNuevoParte) {
                        Intent abrirCliente = new Intent(this, Cliente.class);
                        abrirCliente.putExtra("KEY_CLIENTE", iCliente_);
                        abrirCliente.putExtra("KEY_TAB_DEFECTO", "Ventas");
                        startActivity(abrirCliente);
                    }
                }else{
                    // With no return flag, the parts list opens for the part's type. With only
                    // KEY_ACTIVITY_RETURN, nothing is started, so finish reveals the caller.
                    if (!activityReturn) {
                        Intent mostrarDocumentoCabecera = new Intent(this, PartesFabricacion.class);
                        // A type-10 part that is albaranado is listed under type 11. The type is
                        // changed on the in-memory object just before leaving and is not saved.
                        if (tParteFabricacion.getTipo_() == 10 && tParteFabricacion.isAlbaranado()) {
                            tParteFabricacion.setTipo_(11);
                        }
                        mostrarDocumentoCabecera.putExtra("KEY_TIPO", tParteFabricacion.getTipo_());
                        startActivity(mostrarDocumentoCabecera);
                    }
                }
            }

        }catch (Exception e){
            Log.e("ERPMobile", "Error ParteFabricacion::volverADocumentoCabecera", e);
        }
        finish();

    }

    /**
     * Decides what follows a new part's save from the key_impresion_docs preference, default "1".
     * With a mobile printer, "2" prints automatically, "3" asks (request 46), and any other value
     * just closes. Without a printer, or when bImprimir is already set by a save-then-print
     * request, it closes, and cerrarParteFabricacion handles the pending output.
     */
    private void confirmarImpresionAutomatica(){
        try {
            String keyPrintDoc = getResources().getString(R.string.key_impresion_docs);
            String imprimirDocumento = ERPMobile.bdPrefs.getString(keyPrintDoc,"1");
            if (!bImprimir && ERPMobile.hayImpresoraMovil()){
                if (imprimirDocumento.equals("2")){
                    bImprimir = true;
                    cerrarParteFabricacion();
                } else if (imprimirDocumento.equals("3")){
                    String sTitulo = getResources().getString(R.string.imprimir_bixolon);
                    String sTexto = getResources().getString(R.string.imprimir_parte_preguntar);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(46, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                } else {
                    // NO LO IMPRIMO
                    cerrarParteFabricacion();
                }
            }else{
                cerrarParteFabricacion();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one finished-product line; otherwise it only shows an error (request 14). A
     * new part is written now and followed by the print decision. A stored part asks to overwrite
     * (request 15) and is written in that dialog's handler, so this method returns false for it.
     * Only missing-resource exceptions are caught here.
     */
    public boolean guardarParteFabricacion(){
        guardado = false;
        try {

            if (tParteFabricacion.getLineasProductosTerminados().size() == 0){
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.parte_sin_producto_terminado);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                if (bNuevoParte) {
                    tParteFabricacion.setTimeupdate(new Date());
                    // Both flags are cleared whatever the outcome of the write, and the print
                    // decision runs only when the write reports success.
                    guardado = tParteFabricacion.saveParteFabricacion();
                    bStockDesvalidado = false;
                    bPedirGuardar = false;
                    if (guardado) {
                        confirmarImpresionAutomatica();
                    }
                } else if(!bNuevoParte) {
                    int Request = 15;
                    String sTitulo = getResources().getString(R.string.guardar_parte);
                    String sTexto = getResources().getString(R.string.sobreescribir_parte);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.setNegTxt(getResources().getString(R.string.no));
                    dialogFragment.setPosTxt(getResources().getString(R.string.si));
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            }

        } catch (Resources.NotFoundException e) {
            Log.e("ERPMobile", "Error en ParteFabricacion::guardarParteFabricacion", e);
        }
        return guardado;
    }

    /**
     * Runs after a successful save. It clears editado and shows the series and the number padded
     * to five digits (42 shows as 00042), then starts the pending output or leaves. Since editado
     * is already false, the final onBackPressed leaves without the discard question.
     */
    private void cerrarParteFabricacion(){
        try {
            editado = false;
            String serie = String.valueOf(tParteFabricacion.getSerie().getSerie_());
            String documento  = String.format("%05d", tParteFabricacion.getDocumento_());
            Toast.makeText(this, "Parte Fabricación " + serie + "/" + documento + " guardada correctamente.", Toast.LENGTH_LONG).show();
        // After saving, printing goes back once the format is chosen, while the PDF flows set
        // bCerrar so the screen closes when the user returns.
        if (bImprimir) {
            bVolverTrasImprimir = true;
            iniciarImpresionMovil();
        } else if (bImprimirPDF) {
            bCerrar = true;
            iniciarImpresionPDF();
        } else if(bEnviarPDF){
            bCerrar = true;
            iniciarEnvioMailPDF();
        }else {
            onBackPressed();
        }
        } catch (Exception e){
            Log.e("ERPMobile","Error en ParteFabricacion::cerrarParteFabricacion()",e);
        }
    }

    /**
     * Pushes the part to the header, cost totals and fragments, and is called after every line
     * change. It also refreshes the stockable flags and sAlmacenOrigen_, and calls
     * recalcularDocumento before reading costs so the totals match the current lines.
     */
    public void partefabricacionToInterface(){
        try {
            // Series padded to four digits and number to seven: series 3, number 125 shows as
            // 0003/0000125.
            String serie_ = String.format("%04d", tParteFabricacion.getSerie().getSerie_());
            String documento_ = String.format("%07d", tParteFabricacion.getDocumento_());
            // cabecera
            if (!bNuevoParte) {
                tv_num_documento.setText(serie_ + "/" + documento_);
                tv_doc_asociado.setText("");
                tv_doc_asociado.setOnClickListener(null);
                // ALBARÁN ASOCIADO
                if (tParteFabricacion.isAlbaranado()) {
                    // An albaranado part shows its delivery note in the same padded form. Tapping
                    // it opens that document as type 10 shown as an albarán, and
                    // abrirNuevoDocumento finishes this screen without the unsaved-changes
                    // question.
                    String serie_fac_ = String.format("%04d", tParteFabricacion.getSerieDoc().getSerie_());
                    String documento_fac_ = String.format("%07d", tParteFabricacion.getiNumeroDoc());
                    tv_doc_asociado.setText(" (Alb: " + serie_fac_ + "/" + documento_fac_ + ")");
                    tv_doc_asociado.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            abrirNuevoDocumento(10, -1, -1, tParteFabricacion.getSerieDoc().getSerie_(), tParteFabricacion.getiNumeroDoc(), true, true, false, false);
                        }
                    });
                }
            }else{
                tv_num_documento.setText(serie_ + "/" + documento_);
                tv_doc_asociado.setText("");
                tv_doc_asociado.setOnClickListener(null);
            }
            // This method only ever makes the validated icon visible and never hides it.
            if (tParteFabricacion.isValidado()){
                iv_validado.setVisibility(View.VISIBLE);
            }
            tv_fecha.setText(ERPMobile.dateFormat.format(tParteFabricacion.getFecha()));

            // CLIENTE
            if (tParteFabricacion.getCliente() != null && tParteFabricacion.getCliente().getCliente_() > 0) {
                // The client name, code, NIF, their titles and the separator appear only for a
                // client whose code is above 0; a null client, or a code of 0 or less, hides them
                // all.
                tv_cliente.setVisibility(View.VISIBLE);
                tv_cliente_cod.setVisibility(View.VISIBLE);
                tv_cliente_cif.setVisibility(View.VISIBLE);
                tv_cliente_cod_tit.setVisibility(View.VISIBLE);
                tv_cliente_cif_tit.setVisibility(View.VISIBLE);
                v_separador_cliente.setVisibility(View.VISIBLE);
                tv_cliente.setText(tParteFabricacion.getCliente().getNombreAMostrar());
                tv_cliente_cod.setText(TCliente.CodCliMostrar(tParteFabricacion.getCliente().getCliente_()));
                tv_cliente_cif.setText(TCliente.CodCliMostrar(tParteFabricacion.getCliente().getNif()));
            }else{
                tv_cliente.setVisibility(View.GONE);
                tv_cliente_cod.setVisibility(View.GONE);
                tv_cliente_cif.setVisibility(View.GONE);
                tv_cliente_cod_tit.setVisibility(View.GONE);
                tv_cliente_cif_tit.setVisibility(View.GONE);
                v_separador_cliente.setVisibility(View.GONE);
            }
            tv_serie.setText(String.valueOf(tParteFabricacion.getSerie().getSerie_()));
            tv_almacen_origen.setText(tParteFabricacion.getAlmacenOrigen().getAlmacen_());
            sAlmacenOrigen_ = tParteFabricacion.getAlmacenOrigen().getAlmacen_();
            tv_almacen_destino.setText(tParteFabricacion.getAlmacenDestino().getAlmacen_());

            // The database is opened for reading so that stockability can be looked up for both
            // warehouses before the costs are recalculated.
            ERPMobile.openDBRead();
            DSAlmacen dsAlmacen = new DSAlmacen();
            almacenOrigenStockable = dsAlmacen.esAlmacenStockable(tParteFabricacion.getAlmacenOrigen().getAlmacen_());
            almacenDestinoStockable = dsAlmacen.esAlmacenStockable(tParteFabricacion.getAlmacenDestino().getAlmacen_());
            tParteFabricacion.recalcularDocumento();
            tv_parte_coste_materiales.setText(df2.format(ERPMobile.Redondear(tParteFabricacion.getCoste_materiales(),2)));
            tv_parte_coste_mano_obra.setText(df2.format(ERPMobile.Redondear(tParteFabricacion.getCoste_mano_obra(),2)));
            tv_parte_coste_maquinaria.setText(df2.format(ERPMobile.Redondear(tParteFabricacion.getCoste_maquinaria(),2)));
            tv_parte_coste_otros.setText(df2.format(ERPMobile.Redondear(tParteFabricacion.getCoste_otros_items(),2)));
            tv_total.setText(df2.format(ERPMobile.Redondear(tParteFabricacion.getCoste(),2)));

            // fragmento de productos terminados
            ParteFabricacionProdTerminadosFragment lineasFragment = (ParteFabricacionProdTerminadosFragment) mAdapterParteFabricacion.getItem(slTabsPartesFabricacion.indexOf("Prod. Term."));
            // The finished-product fragment is found by the index of its title in the current tab
            // order; its list is then refreshed and scrolled to the last line.
            if (lineasFragment != null) {
                lineasFragment.notifyAdapterChanges();
                lineasFragment.scrollEnd();
            }
            // totales procesos
            if(tParteProceso != null){
                // Process totals show the current process when one is set, and zero otherwise.
                tv_proceso_coste_materiales.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_materiales(),2)));
                tv_proceso_coste_mano_obra.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_mano_obra(),2)));
                tv_proceso_coste_maquinaria.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_maquinaria(),2)));
                tv_proceso_coste_otros.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_otros_items(),2)));
                tv_proceso_coste_total.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste(),2)));
            }else {
                tv_proceso_coste_materiales.setText(df2.format(0));
                tv_proceso_coste_mano_obra.setText(df2.format(0));
                tv_proceso_coste_maquinaria.setText(df2.format(0));
                tv_proceso_coste_otros.setText(df2.format(0));
                tv_proceso_coste_total.setText(df2.format(0));
            }

            // fragmento de procesos
            if(!slTabsPartesFabricacion.get(tabLayout.getSelectedTabPosition()).equals("Procesos")) {
                // The processes fragment reloads its parts only when its own tab is not the
                // selected one.
                ParteFabricacionProcesosFragment procesosFragment = (ParteFabricacionProcesosFragment) mAdapterParteFabricacion.getItem(slTabsPartesFabricacion.indexOf("Procesos"));
                if (procesosFragment != null) {
                    procesosFragment.recargarPartesProceso();
                }
            }

        }catch (Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::ParteFabricacionToInterface", e);
        }
    }

    /**
     * Opens another document and finishes this screen at once, skipping the unsaved-changes
     * question and the stock revalidation in volverADocumentoCabecera. Each argument goes into the
     * intent under its matching key.
     */
    public void abrirNuevoDocumento(int tipo_, int serie_, int documento_, int serie_fac, int documento_fac, boolean facturado, boolean mostrarComoAlbaran, boolean activityReturn, boolean pedirGuardarAlSalir){
        try{
            Intent abrirDocumento = new Intent(this, Documento.class);
            abrirDocumento.putExtra("KEY_TIPO", tipo_);
            abrirDocumento.putExtra("KEY_SERIE", serie_);
            abrirDocumento.putExtra("KEY_DOCUMENTO", documento_);
            abrirDocumento.putExtra("KEY_SERIE_FAC", serie_fac);
            abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", documento_fac);
            abrirDocumento.putExtra("KEY_FACTURADO", facturado);
            abrirDocumento.putExtra("KEY_MOSTRAR_COMO_ALBARAN", mostrarComoAlbaran);
            abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", activityReturn);
            abrirDocumento.putExtra("KEY_PEDIR_GUARDAR", pedirGuardarAlSalir);
            startActivity(abrirDocumento);
            finish();
        }catch (Exception e){
            Log.e("ERPMobile", "Error en Documento::abrirNuevoDocumento", e);
        }
    }

    // Dialog Listeners
    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {

        // Dispatches dialog answers by request code; codes with no case here, such as 14, are
        // ignored.
        try{
            switch (RequestCode){
                case 12:
                    if (ResultCode == RESULT_OK) {
                        volverADocumentoCabecera();
                    }
                    break;
                // Overwrite confirmed: writes through updateParteFabricacion with the original's
                // type and the desvalidation flag, then clears both flags. cerrarParteFabricacion
                // runs only if the write reports success.
                case 15:
                    if (ResultCode == RESULT_OK) {
                        tParteFabricacion.setTimeupdate(new Date());
                        guardado = tParteFabricacion.updateParteFabricacion(tParteFabricacionOriginal.getTipo_(), true,bStockDesvalidado);
                        bStockDesvalidado = false;
                        bPedirGuardar = false;
                        if (guardado) {
                            cerrarParteFabricacion();
                        }
                    }
                    break;
                // Discard confirmed from onBackPressed.
                case 22:
                    if (ResultCode == RESULT_OK) {
                        volverADocumentoCabecera();
                    }
                    break;
                // Save-before-output answers (34 print, 35 PDF, 36 mail): OK sets the output flag
                // and saves. For a stored part the save asks again (request 15), and the flag
                // waits until that write succeeds.
                case 34:
                    if (ResultCode == RESULT_OK) {
                        bImprimir = true;
                        guardarParteFabricacion();
                    }
                    break;
                case 35:
                    if (ResultCode == RESULT_OK) {
                        bImprimirPDF = true;
                        guardarParteFabricacion();
                    }
                    break;
                case 36:
                    if (ResultCode == RESULT_OK) {
                        bEnviarPDF = true;
                        guardarParteFabricacion();
                    }
                    break;
                // Answer to the automatic print question: OK sets bImprimir, and either answer
                // closes through cerrarParteFabricacion, which prints only when the flag is set.
                case 46:
                    if (ResultCode == RESULT_OK) {
                        bImprimir = true;
                    }
                    cerrarParteFabricacion();
                    break;
                // Deletes tLineaParteProcesoSeleccionado from the list for its line type in
                // tParteProceso, matched by line number, and renumbers the remaining lines in
                // order.
                case 105:
                    if(ResultCode == RESULT_OK) {
                        int nuevoNumLinea = 0;
                        editado = true;
                        ParteFabricacionProcesosFragment mFragProcesos = (ParteFabricacionProcesosFragment) ((ParteFabricacionViewPagerAdapter) mAdapterParteFabricacion).getItem("Procesos");
                        PartesProcesoViewPagerAdapter mPartesProcesoVPAdapter = ((PartesProcesoViewPagerAdapter) mFragProcesos.mAdapter_partesproceso);
                        ParteProcesoLineasFragment  mLineasFrag = null;
                        switch (tLineaParteProcesoSeleccionado.getTipo_linea_()) {
                            case 1:
                                Iterator<TLineaParteProceso> iterMat = tParteProceso.getLineasMateriales().iterator();
                                nuevoNumLinea = tParteProceso.getProceso().getProceso_() * 1000;
                                while (iterMat.hasNext()) {
                                    TLineaParteProceso linea = iterMat.next();
                                    if ( linea.getNum_linea_() == tLineaParteProcesoSeleccionado.getNum_linea_() ) {
                                        iterMat.remove();
                                        tParteProceso.getLineasMateriales().remove(linea);
                                    }else{
                                        linea.setNum_linea_(nuevoNumLinea);
                                        nuevoNumLinea++;
                                    }
                                }
                                mLineasFrag = (ParteProcesoLineasFragment) mPartesProcesoVPAdapter.getItem("Materiales");
                                break;
                            case 2:
                                Iterator<TLineaParteProceso> iterMO = tParteProceso.getLineasManoObra().iterator();
                                while (iterMO.hasNext()) {
                                    TLineaParteProceso linea = iterMO.next();
                                    if ( linea.getNum_linea_() == tLineaParteProcesoSeleccionado.getNum_linea_() ) {
                                        iterMO.remove();
                                        tParteProceso.getLineasMateriales().remove(linea);;
                                    }else{
                                        linea.setNum_linea_(nuevoNumLinea);
                                        nuevoNumLinea++;
                                    }
                                }
                                mLineasFrag = (ParteProcesoLineasFragment) mPartesProcesoVPAdapter.getItem("Mano de obra");
                                break;
                            case 3:
                                Iterator<TLineaParteProceso> iterMaq = tParteProceso.getLineasMaquinaria().iterator();
                                while (iterMaq.hasNext()) {
                                    TLineaParteProceso linea = iterMaq.next();
                                    if ( linea.getNum_linea_() == tLineaParteProcesoSeleccionado.getNum_linea_() ) {
                                        iterMaq.remove();
                                        tParteProceso.getLineasMateriales().remove(linea);;
                                    }else{
                                        linea.setNum_linea_(nuevoNumLinea);
                                        nuevoNumLinea++;
                                    }
                                }
                                mLineasFrag = (ParteProcesoLineasFragment) mPartesProcesoVPAdapter.getItem("Maquinaria");
                                break;
                            case 4:
                                Iterator<TLineaParteProceso> iterItem = tParteProceso.getLineasOtrosItems().iterator();
                                while (iterItem.hasNext()) {
                                    TLineaParteProceso linea = iterItem.next();
                                    if ( linea.getNum_linea_() == tLineaParteProcesoSeleccionado.getNum_linea_() ) {
                                        iterItem.remove();
                                        tParteProceso.getLineasMateriales().remove(linea);;
                                    }else{
                                        linea.setNum_linea_(nuevoNumLinea);
                                        nuevoNumLinea++;
                                    }
                                }
                                mLineasFrag = (ParteProcesoLineasFragment) mPartesProcesoVPAdapter.getItem("Items");
                                break;
                        }
                        // The part is redisplayed and backed up before the subtab fragment, looked
                        // up by the title for the deleted line's type, updates its own view.
                        partefabricacionToInterface();
                        LanzarCopiaSeguridad();

                        mLineasFrag.updateInterface();
                        tLineaParteProcesoSeleccionado = null;
                    }
                    break;
                case 114:
                    if(ResultCode == RESULT_OK) {
                        // KEY_SPINNER is the chosen position in slFormatosDisponibles, or -1 when
                        // absent. With the remember-format preference on, the choice is stored
                        // under sKeyFormato, which ends with the series in this case because the
                        // spinner is shown only when several formats exist.
                        int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                        if (iPosSpinner >= 0) {
                            SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                            if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)) {
                                ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                            }
                            imprimirMovil(spFormatoSeleccionado.getValue());
                        }
                    }
                    // Whatever the answer, a screen opened only to print finishes, and a print
                    // that followed a save leaves through onBackPressed.
                    if (bEntrarImprimir){
                        finish();
                    } else if (bVolverTrasImprimir) {
                        onBackPressed();
                    }
                    break;
                // PDF view (115) and PDF mail (116) are handled the same way. Neither leaves from
                // here, because closing after these outputs is left to bCerrar in onResume.
                case 115:
                    if(ResultCode == RESULT_OK) {
                        int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                        if (iPosSpinner >= 0) {
                            SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                            if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)) {
                                ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                            }
                            verPDF(spFormatoSeleccionado.getValue());
                        }
                    }
                    break;
                case 116:
                    if(ResultCode == RESULT_OK) {
                        int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                        if (iPosSpinner >= 0) {
                            SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                            if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)) {
                                ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                            }
                            adjuntarPDFMail(spFormatoSeleccionado.getValue());
                        }
                    }
                    break;
                case 126:
                    if (ResultCode == RESULT_OK) {
                        Iterator<TLineaDocumento> iter = tParteFabricacion.getLineasProductosTerminados().iterator();
                        int nuevoNumLinea = 0;
                        editado = true;

                        while (iter.hasNext()) {
                            TLineaDocumento linea = iter.next();
                            if ( linea.getNum_linea_() == iLineaProdTerminadoSeleccionada ) {
                                iter.remove();
                                tParteFabricacion.getLineasProductosTerminados().remove(linea);
                            }else{
                                linea.setNum_linea_(nuevoNumLinea);
                                nuevoNumLinea++;
                            }
                        }

                        partefabricacionToInterface();
                        LanzarCopiaSeguridad();
                    }
                    break;
                case 135:
                    // he cancelado el pedir lotes en los productos terminados del parte
                    tParteFabricacion.getLineasProductosTerminados().clear();
                    // Processes are cleared along with the lines, leaving an empty part;
                    // nuevaLineaProductoTerminado offers a formula only when both lists are empty,
                    // so a formula can be chosen again.
                    tParteFabricacion.getPartesProceso().clear();
                    tParteFabricacion.recalcularDocumento();
                    partefabricacionToInterface();
                    LanzarCopiaSeguridad();
                    break;
            }

        }catch (Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::onFinishFragmentDialog", e);
        }
    }

    // Procesos
    public void TabProcesoSelected() {
        // Shows the process totals panel. It first sets all five fields to zero and then fills
        // them from tParteProceso if one is set, so with no process they show 0 rather than the
        // guion left by TabProcesoUnselected.
        try {
            bTabProcesosVisible = true;
            ll_totales_proceso.setVisibility(View.VISIBLE);
            // recalcular coste proceso
            tv_proceso_coste_materiales.setText(df2.format(0));
            tv_proceso_coste_mano_obra.setText(df2.format(0));
            tv_proceso_coste_maquinaria.setText(df2.format(0));
            tv_proceso_coste_otros.setText(df2.format(0));
            tv_proceso_coste_total.setText(df2.format(0));

            if(tParteProceso != null){
                // recalcular coste proceso
                tv_proceso_coste_materiales.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_materiales(),2)));
                tv_proceso_coste_mano_obra.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_mano_obra(),2)));
                tv_proceso_coste_maquinaria.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_maquinaria(),2)));
                tv_proceso_coste_otros.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste_otros_items(),2)));
                tv_proceso_coste_total.setText(df2.format(ERPMobile.Redondear(tParteProceso.getCoste(),2)));
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error TabProcesoSelected", e);
        }
    }

    /**
     * Hides the panel and puts the guion string in the five process totals, which
     * partefabricacionToInterface and TabProcesoSelected overwrite later.
     */
    public void TabProcesoUnselected() {
        try {
            bTabProcesosVisible = false;
            ll_totales_proceso.setVisibility(View.GONE);

            tv_proceso_coste_materiales.setText(getResources().getString(R.string.guion));
            tv_proceso_coste_mano_obra.setText(getResources().getString(R.string.guion));
            tv_proceso_coste_maquinaria.setText(getResources().getString(R.string.guion));
            tv_proceso_coste_otros.setText(getResources().getString(R.string.guion));
            tv_proceso_coste_total.setText(getResources().getString(R.string.guion));

        } catch (Exception e) {
            Log.e("ERPMobile", "Error TabTrabajoUnselected", e);
        }
    }

    /**
     * Starts a BackupDocumento AsyncTask on the current part. It runs after each line change and
     * once after restoring from KEY_BACKUP; failures to start it are only logged.
     */
    public void LanzarCopiaSeguridad(){
        try{
            BackupDocumento backupTask = new BackupDocumento(tParteFabricacion);
            backupTask.execute();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::LanzarCopiaSeguridad", e);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data){

        try {
            // Renumbering result: a cancel changes nothing. Otherwise the part is renumbered in
            // the database with the returned series and number (falling back to the current ones),
            // editado is cleared, and the screen leaves without asking.
            if (requestCode == CAMBIAR_NUMERO_PARTE) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                int serie = data.getIntExtra("KEY_SERIE", tParteFabricacion.getSerie().getSerie_());
                int numero = data.getIntExtra("KEY_DOCUMENTO", tParteFabricacion.getDocumento_());

                ERPMobile.openDBWrite();
                DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                dsParteFabricacion.updateNumeroParteFabricacion(tParteFabricacion, serie, numero);
                ERPMobile.closeDB();
                editado = false;
                onBackPressed();
            } else if (requestCode == 27) {
                if (resultCode != RESULT_OK) {
                    return;
                }
                try {
                    // New finished-product line (request 27); a cancel returns before anything is
                    // read.
                    TLineaDocumento LineaProductoTerminado = new TLineaDocumento(tParteFabricacion.getTipo_(), tParteFabricacion.getSerie().getSerie_());
                    TJSONObject JSONLineaProdTerminado = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEADOCUMENTO")));
                    LineaProductoTerminado.lineaProductoTerminadoFromJSONObject(JSONLineaProdTerminado);
                    // Formula
                    String sFormulaSeleccionada = data.getStringExtra("KEY_FORMULA");
                    // KEY_FORMULA holds series and number joined by a hyphen; for example, 2-17
                    // loads formula series 2, number 17. The formula is applied to the part, and
                    // pedirLotesFormulaParteFabricacion then asks for the desgloses its lines
                    // need, marking the part edited only when nothing is pending.
                    if (!sFormulaSeleccionada.isEmpty()) {
                        ERPMobile.openDBRead();
                        DSParteFabricacion dsParteFabricacion1 = new DSParteFabricacion();

                        int iSerie = Integer.valueOf(sFormulaSeleccionada.split("-")[0]);
                        int iDocumento = Integer.valueOf(sFormulaSeleccionada.split("-")[1]);

                        TFormulaFabricacion tFormulaFabricacion = dsParteFabricacion1.loadFormulaFabricacion(iSerie, iDocumento);
                        ERPMobile.closeDB();
                        tParteFabricacion.aplicarFormulaFabricacion(LineaProductoTerminado, tFormulaFabricacion);
                        pedirLotesFormulaParteFabricacion();
                    } else {
                        // No es Formula
                        ERPMobile.openDBRead();
                        DSArticulo dsArticulo = new DSArticulo();
                        TArticulo ArticuloAux = dsArticulo.loadArticulo(LineaProductoTerminado.getArticulo().getArticulo_(), true);
                        LineaProductoTerminado.getArticulo().setPropiedades(ArticuloAux.getPropiedades());
                        LineaProductoTerminado.getArticulo().setSubfamilia(ArticuloAux.getSubfamilia());
                        ERPMobile.closeDB();

                        LineaProductoTerminado.setNum_linea_(tParteFabricacion.getLineasProductosTerminados().size());
                        tParteFabricacion.getLineasProductosTerminados().add(LineaProductoTerminado);
                        LanzarCopiaSeguridad();
                        partefabricacionToInterface();
                        editado = true;
                    }
                } catch (Exception e) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.error_txt, getResources().getString(R.string.no_pudo_actualizar_documento), e.getMessage());
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit can
                    // throw when onActivityResult runs before the activity has resumed.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, "Aviso dialogo");
                    ft.commitAllowingStateLoss();
                }

            } else if (requestCode == 28) {
                // Edited line (request 28): the returned line is appended with either result code,
                // at the end of the list and keeping its own line number; only OK marks the part
                // edited.
                try {
                    TLineaDocumento LineaProductoTerminado1 = new TLineaDocumento(tParteFabricacion.getTipo_(), tParteFabricacion.getSerie().getSerie_());
                    TJSONObject JSONLineaProdTerminado1 = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEADOCUMENTO")));
                    LineaProductoTerminado1.lineaProductoTerminadoFromJSONObject(JSONLineaProdTerminado1);
                    tParteFabricacion.getLineasProductosTerminados().add(LineaProductoTerminado1);
                    LanzarCopiaSeguridad();
                    partefabricacionToInterface();
                    if (resultCode == RESULT_OK) {
                        editado = true;
                    }
                } catch (Exception e) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = "No se pudo actualizar el parte de fabricación (onActivityResult): " + e.getMessage();
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, "Aviso dialogo");
                    ft.commitAllowingStateLoss();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        } catch(Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::onActivityResult", e);

        }

    }

    // procesos
    public void eliminarLineaParteProceso(TLineaParteProceso LineaParteProceso){
        try {
            // A stored part needs process-modify permission to delete a process line, while a new
            // part skips the check. The line is kept in tLineaParteProcesoSeleccionado until the
            // request-105 confirmation runs.
            if (!bNuevoParte && !permisoModificarProceso()){
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error_seguridad);
                String sTexto = getResources().getString(R.string.no_permiso_eliminar_linea_proceso);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                tLineaParteProcesoSeleccionado = LineaParteProceso;
                int Request = 105;
                String sTitulo = getResources().getString(R.string.eliminar_linea);
                String sTexto = getResources().getString(R.string.eliminar_linea_proceso_texto);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.setPosTxt(getResources().getString(R.string.si));
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

        } catch(Exception e) {
            Log.e("ERPMobile", "Error ParteFabricacion::eliminarLineaParteProceso", e);
        }
    }

    // Impresión
    public void pedirFormato(int iRequest){
        // Chooses the output format for request 114 (mobile print), 115 (PDF view) or 116 (PDF
        // mail). Formats come from the mobile or PDF string-set preference, and when several
        // exist, a format remembered for the series replaces them. One format is then used
        // directly, several are offered in a SpinnerDialog answered through
        // onFinishFragmentDialog, and none shows an error.
        try {
            Set<String> sFormatosDisponibles = new HashSet<>();
            int Request = iRequest;
            // The remember key is the resource prefix plus PARTE_, then FMT_ or PDF_, then the
            // series; a PDF for series 4 uses the prefix followed by PARTE_PDF_4. The series is
            // appended only when several formats exist.
            sKeyFormato = ERPMobile.context.getResources().getString(R.string.key_ultimo_formato_);
            sKeyFormato = sKeyFormato + "PARTE_";

            switch (iRequest){
                case 114:
                    // IMPRESIÓN MÓVIL
                    sKeyFormato = sKeyFormato + "FMT_";
                    sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_parte_movil_multi), new HashSet<String>());
                    break;
                case 115:
                    // VER PDF
                    sKeyFormato = sKeyFormato + "PDF_";
                    sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_parte_pdf_multi), new HashSet<String>());
                    break;
                case 116:
                    // ENVIAR MAIL
                    sKeyFormato = sKeyFormato + "PDF_";
                    sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_parte_pdf_multi), new HashSet<String>());
                    break;
            }

            // With several formats configured, a non-empty format stored under the series key
            // narrows the set to that one, so the dialog is skipped.
            if (sFormatosDisponibles.size() > 1) {
                // si hay un formato recordado para la serie, uso sólo ese
                sKeyFormato = sKeyFormato + String.valueOf(tParteFabricacion.getSerie().getSerie_());
                String sFormato = ERPMobile.bdPrefs.getString(sKeyFormato, "");
                if (!sFormato.isEmpty()){
                    sFormatosDisponibles = new HashSet<>();
                    sFormatosDisponibles.add(sFormato);
                }
            }

            if (sFormatosDisponibles.size() > 1) {
                // preguntamos el formato a usar de entre los formatos disponibles
                slFormatosDisponibles = new ArrayList<>();
                for( String sFormato : sFormatosDisponibles) {
                    slFormatosDisponibles.add(new SpinnerUtils("", sFormato));
                }

                ArrayAdapter<SpinnerUtils> FormatosDisponiblesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, slFormatosDisponibles);
                FormatosDisponiblesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                String sTexto = getResources().getString(R.string.seleccionar_formato);
                SpinnerDialog dialogFragment = SpinnerDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setAdapter(FormatosDisponiblesAdapter);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (sFormatosDisponibles.size()==1){
                // es el unico formato disponible, lo imprimo directamente
                String sFormato = sFormatosDisponibles.toString().replace("[","").replace("]","");
                // A one-element set prints as its element in brackets, such as [A], so stripping
                // the brackets leaves the format name. It is used just as the format dialog's
                // handler would use it, including leaving after a print.
                switch (iRequest){
                    case 114:
                        // IMPRESIÓN MÓVIL
                        imprimirMovil(sFormato);
                        if (bEntrarImprimir) {
                            finish();
                        } else if (bVolverTrasImprimir) {
                            onBackPressed();
                        }
                        break;
                    case 115:
                        // VER PDF
                        verPDF(sFormato);
                        break;
                    case 116:
                        // ENVIAR MAIL
                        adjuntarPDFMail(sFormato);
                        break;
                }
            } else {
                // no existen formatos, lanzo el mensaje de error.
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                // With no format configured, only an error dialog is shown, under the same request
                // code.
                String sTexto = getResources().getString(R.string.no_formatos_texto);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error ParteFabricacion::guardarImprimir", e);
        }
    }

    /**
     * The three start methods differ only in the request code they pass to pedirFormato.
     */
    public void iniciarImpresionMovil(){
        try{
            pedirFormato(114);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteFabricacion::iniciarImpresionMovil", e);
        }
    }

    public void iniciarImpresionPDF(){
        try{
            pedirFormato(115);
        }catch (Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::iniciarImpresionPDF", e);
        }
    }

    public void iniciarEnvioMailPDF(){
        try{
            pedirFormato(116);
        }catch (Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::iniciarEnvioMailPDF", e);
        }
    }

    /**
     * Prints the part once per copy. copias_impresion is a string preference with default "1", so
     * "3" prints three times, and a non-numeric value throws before any print and is only logged.
     */
    public void imprimirMovil(String sFormato){
        try {
            bImprimir = false;
            int copiasDocumento = Integer.valueOf(ERPMobile.bdPrefs.getString("copias_impresion","1"));
            for(int i=0;i<copiasDocumento;i++){
                tParteFabricacion.impresionMovil(sFormato);
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::imprimir", e);
        }
    }

    /**
     * The three save-first prompts differ only in title and request code (34 print, 35 PDF, 36
     * mail).
     */
    public void guardarImprimir(){
        int Request = 34;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_bixolon);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteFabricacion::guardarImprimir", e);
        }
    }

    public void guardarImprimirPDF(){
        int Request = 35;
        try{
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteFabricacion::guardarImprimirPDF", e);
        }
    }

    public void guardarEnviarPDF(){
        int Request = 36;
        try{
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteFabricacion::guardarEnviarPDF", e);
        }
    }

    /**
     * When bCerrar is set, after-action 3 is used instead of 1 (and 4 instead of 2 for mail).
     * GenerarPDF.onPostExecute treats each pair alike, and the closing itself comes from onResume.
     */
    public void verPDF(String sFormato) {
        try {
            bImprimirPDF = false;
            if(bCerrar) {
                generarPDF(tParteFabricacion, sFormato,3);
            }else{
                generarPDF(tParteFabricacion,sFormato,1);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteFabricacion::verPDF", e);
        }

    }

    public void adjuntarPDFMail(String sFormato) {
        try {
            bEnviarPDF = false;
            if(bCerrar){
                generarPDF(tParteFabricacion,sFormato,4);
            }else{
                generarPDF(tParteFabricacion,sFormato,2);
            }
        }catch (Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::adjuntarPDFMail", e);
        }
    }

    /**
     * Runs GenerarPDF on the given part; its progress dialog blocks the screen until the file is
     * ready.
     */
    public void generarPDF(TParteFabricacion tParteFabricacion, String sFormato, int iAccionPosterior){
        new GenerarPDF(this,tParteFabricacion,sFormato,iAccionPosterior).execute();
    }

    /**
     * Generates the PDF off the UI thread and hands the result to the viewer or to a mail intent.
     * The file is looked up under ERPMobile.pathDocs by the name GeneradorPDF returns; if it is
     * not there, the result is null and null is passed on.
     */
    private class GenerarPDF extends AsyncTask<Void, Void, File> {
        private AlertDialog pdGenerandoPDF;
        private Context mContext;
        private TParteFabricacion tParte;
        private int iAccionPosterior;
        private String sFormato;

        public GenerarPDF(Context context, TParteFabricacion tParteAux, String sFormato, int iAccionPosterior) {
            mContext = context;
            this.iAccionPosterior = iAccionPosterior;
            tParte = tParteAux;
            this.sFormato = sFormato;
        }

        /**
         * Shows a non-cancelable progress dialog with the PDF icon before the background work
         * starts; onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            String mensaje = ParteFabricacion.this.getApplicationContext().getResources().getString(R.string.generando_pdf);
            pdGenerandoPDF = new SpotsDialog(ParteFabricacion.this, mensaje, R.style.ERP_SpotsDialog);
            pdGenerandoPDF.setCancelable(false);
            pdGenerandoPDF.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pdf, null));
            pdGenerandoPDF.show();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params) {
            File fDoc = null;
            String fileString;
            // getInstance is called before the static generarDocumentoPDF, which builds the file
            // from tParte in the chosen format and returns its file name.
            GeneradorPDF.getInstance();
            fileString = GeneradorPDF.generarDocumentoPDF(tParte, sFormato);
            String destFolder = ERPMobile.pathDocs.getPath();
            File file = new File(destFolder + File.separator + fileString);
            if (file.exists()) {
                fDoc= file;
            }
            return fDoc;
        }

        @Override
        protected void onPostExecute(File file) {
            pdGenerandoPDF.dismiss();
            // Codes 1 and 3 open the file; 2 and 4 open a mail with it, addressed to the part's
            // client email. Any other code does nothing beyond dismissing the progress dialog.
            switch (iAccionPosterior){
                case 1:
                    ERPMobile.abrirFicheroPDF(file);
                    break;
                case 2:
                    ERPMobile.abrirMailConPDF(file, tParte.getCliente().getEmail(),tParte.getTipo_(), tParte.getSerie().getSerie_(), tParte.getDocumento_(), 0, false);
                    break;
                case 3:
                    ERPMobile.abrirFicheroPDF(file);
                    break;
                case 4:
                    ERPMobile.abrirMailConPDF(file, tParte.getCliente().getEmail(),tParte.getTipo_(), tParte.getSerie().getSerie_(), tParte.getDocumento_(), 0, false);
                    break;
            }
        }
    }

    /**
     * Renumbering is offered only for stored parts of type 93; the result comes back in
     * onActivityResult under CAMBIAR_NUMERO_PARTE.
     */
    public void cambiarNumeroDocumento(){
        try {
            if (!bNuevoParte && tParteFabricacion.getTipo_() == 93) {

                Intent intent = new Intent(this, CambiarNDocDialog.class);
                intent.putExtra("KEY_SERIE", tParteFabricacion.getSerie().getSerie_());
                intent.putExtra("KEY_DOCUMENTO", tParteFabricacion.getDocumento_());
                startActivityForResult(intent, CAMBIAR_NUMERO_PARTE);
            }

        } catch(Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::cambiarNumeroDocumento", e);
        }
    }

    /* listo las pulsaciones de teclas y formo el código de barras */
    private String codigoBarras_ = "";

    /**
     * Builds a barcode from hardware key presses while the Procesos tab is selected. Events with
     * device id -1, the id Android uses for the virtual keyboard, are skipped, and only key-up
     * events count. Every event still goes on to super, so focused views receive the keys too.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (slTabsPartesFabricacion
                    .get(tabLayout.getSelectedTabPosition())
                    .equals("Procesos")){
                if (event.getDeviceId() != -1){
                    // Each key-up whose getNumber() is not 0 appends that character, so the keys
                    // 4, 2 and 7 followed by ENTER create a material line for the code 427.
                    if (event.getAction() == KeyEvent.ACTION_UP ){
                        // ENTER ends a scan and creates a material line from the digits gathered.
                        if ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER && codigoBarras_ != ""){
                            // nueva linea material | mano obra | maquinaria
                            nuevaLineaParteProceso(codigoBarras_);
                            // The buffer is emptied after each scan, so the next code starts from
                            // nothing.
                            codigoBarras_ = "";
                        } else if (event.getNumber() != 0) {
                            // rellena el código de barras
                            codigoBarras_ += event.getNumber();
                        }
                    }
                }
            }
        } catch (Exception e){
            Log.e("ERPMobile", "Error en ParteFabricacion::dispatchKeyEvent", e);
        }
        return super.dispatchKeyEvent(event);
    }

    // Productos Terminados
    public void nuevaLineaProductoTerminado(){
        // Opens LineaProdTerminado for a new line (request 27) with the destination warehouse, the
        // part's keys and its cost. A formula can be chosen only while the part has neither
        // processes nor finished lines. The shared check list is set to the part's own line list.
        try {
            Intent nuevaLinea = new Intent(ParteFabricacion.this, LineaProdTerminado.class);
            nuevaLinea.putExtra("KEY_ALMACEN",tParteFabricacion.getAlmacenDestino().getAlmacen_());
            nuevaLinea.putExtra("KEY_SERIE", tParteFabricacion.getSerie().getSerie_());
            nuevaLinea.putExtra("KEY_TIPO", tParteFabricacion.getTipo_());
            nuevaLinea.putExtra("KEY_DOCUMENTO", tParteFabricacion.getDocumento_());
            nuevaLinea.putExtra("KEY_COSTE", tParteFabricacion.getCoste());
            if(tParteFabricacion.getPartesProceso().size() == 0 && tParteFabricacion.getLineasProductosTerminados().size() == 0){
                nuevaLinea.putExtra("KEY_SELECCIONAR_FORMULA", true);
            }
            nuevaLinea.putExtra("KEY_ALBARANADO", tParteFabricacion.isAlbaranado());
            nuevaLinea.putExtra("KEY_VALIDADA", tParteFabricacion.isValidado());
            ERPMobile.LineasDocumentoParaComprobacion = new ArrayList<>();
            ERPMobile.LineasDocumentoParaComprobacion = tParteFabricacion.getLineasProductosTerminados();
            startActivityForResult(nuevaLinea, 27);
        } catch (Exception e) {
            int Request = 14;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = "No se pudo crear la línea de producto terminado: " + e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }

    }

    public void eliminarLineaProductoTerminado(){
        try {
            // Unlike process lines, a new part gets no exemption here: permisoModificarParte must
            // hold. The request-126 handler later identifies the line to delete by
            // iLineaProdTerminadoSeleccionada.
            if (!permisoModificarParte()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error_seguridad);
                String sTexto = getResources().getString(R.string.no_permiso_eliminar_linea);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                int Request = 126;
                String sTitulo = getResources().getString(R.string.eliminar_linea);
                String sTexto = getResources().getString(R.string.eliminar_linea_texto);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.setPosTxt(getResources().getString(R.string.si));
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

        } catch (Resources.NotFoundException e) {
            Log.e("ERPMobile", "Error Documento::EliminarLineaDocumento", e);
        }
    }

    /**
     * Opens the article sheet of the selected line and clears the selection; with no selection it
     * does nothing.
     */
    public void abrirFichaArticulo(){
        try{
            if (LineaProdTerminadoSeleccionada != null) {
                Intent abrirArticulo = new Intent(this, Articulo.class);
                abrirArticulo.putExtra("KEY_ARTICULO", LineaProdTerminadoSeleccionada.getArticulo().getArticulo_());
                abrirArticulo.putExtra("KEY_ACTIVITY_RETURN", true);
                startActivity(abrirArticulo);
                LineaProdTerminadoSeleccionada = null;
            }

        }catch (Exception e) {
            Log.e("ERPMobile", "Error ParteFabricacion::abrirFichaArticulo", e);
        }
    }

    // creo nueva linea material | mano obra | maquinaria
    private void nuevaLineaParteProceso(String sCodBarras){
        // Routes a new process line to a subtab fragment. Without a barcode it goes to whichever
        // subtab is selected in the processes fragment; with a barcode it always goes to
        // Materiales, which receives the code.
        try {
            ParteFabricacionProcesosFragment mFragProcesos = (ParteFabricacionProcesosFragment) ((ParteFabricacionViewPagerAdapter) mAdapterParteFabricacion).getItem("Procesos");
            PartesProcesoViewPagerAdapter mPartesProcesoVPAdapter = ((PartesProcesoViewPagerAdapter) mFragProcesos.mAdapter_partesproceso);

            if (sCodBarras.isEmpty()) {
                ParteProcesoLineasFragment mLineasFrag = (ParteProcesoLineasFragment) mPartesProcesoVPAdapter.getItem(mFragProcesos.getTabSelected());
                mLineasFrag.nuevaLineaParteProceso("");
            } else {
                ParteProcesoLineasFragment mLineasFrag = (ParteProcesoLineasFragment) mPartesProcesoVPAdapter.getItem("Materiales");
                mLineasFrag.nuevaLineaParteProceso(sCodBarras);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ParteFabricacion::nuevaLineaParteProceso", e);
        }
    }

    /**
     * Splits a material line across lots (desgloses) of its article in the origin warehouse until
     * its quantity is covered, and returns true when it is. If a pass finds no lot with stock, it
     * shows a request-135 error and returns false; any exception also returns false, without a
     * dialog.
     */
    private boolean anadirLineaConLotes(TLineaParteProceso tLineaParteProceso) {
        try {
            // Quantity still to place; each pass takes one lot and lowers it.
            double cantidadRestante = tLineaParteProceso.getCantidad();
            TArticulo ArticuloAux = new TArticulo(tLineaParteProceso.getArticulo());
            // This local tParteProceso is the line's own process, and it hides the field of the
            // same name.
            TParteProceso tParteProceso = tLineaParteProceso.getParteProceso();

            ERPMobile.openDBRead();
            DSDesglose dsDesglose = new DSDesglose();
            ArrayList<TDesglose> desglosesPosibles = dsDesglose.loadDesglosesArticulo(sAlmacenOrigen_, ArticuloAux.getArticulo_());
            ERPMobile.closeDB();

            boolean hayStock = true;
            // Each pass scans the remaining candidate lots, computes each lot's stock minus what
            // every process of the part already uses, and picks one with positive stock.
            while (cantidadRestante > 0 && hayStock) {
                Iterator<TDesglose> iterDesglosesPosibles = desglosesPosibles.iterator();
                TDesglose DesgloseASeleccionar = null;
                TStock StockASeleccionar = null;
                hayStock = false;
                while (iterDesglosesPosibles.hasNext()) {
                    TDesglose DesgloseAux = iterDesglosesPosibles.next();
                    ArticuloAux.setDesgloseSeleccionado(DesgloseAux);
                    TStock StockAux = ArticuloAux.loadStockEnAlmacen(sAlmacenOrigen_);
                    for (TParteProceso tParteProcesoAux : tParteFabricacion.getPartesProceso()) {
                        StockAux = tParteProcesoAux.restarStockProceso(tLineaParteProceso, StockAux);
                    }
                    if (StockAux != null && StockAux.getStock() > 0) {
                        hayStock = true;
                        if (DesgloseASeleccionar == null) {
                            DesgloseASeleccionar = DesgloseAux;
                            StockASeleccionar = StockAux;
                        } else {
                            // metodo_salida_stock chooses among lots with stock. "1" keeps the
                            // first lot found; "2" prefers the earlier date and "3" the later. The
                            // date compared is the lot's expiry date when the article has exactly
                            // one property and that property has expiry dates; otherwise it is the
                            // stock entry date.
                            String tipo_salida = ERPMobile.bdPrefs.getString("metodo_salida_stock", "1");
                            if (!tipo_salida.equals("1") && tLineaParteProceso.getArticulo().getPropiedades().size() == 1 && tLineaParteProceso.getArticulo().getPropiedades().get(0).isValoresfechacaducidad()) {
                                Date fechaCadAux = DesgloseAux.getFecha_caducidad();
                                Date fechaCadSeleccionada = DesgloseASeleccionar.getFecha_caducidad();
                                if (tipo_salida.equals("2") && fechaCadAux.before(fechaCadSeleccionada)) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                } else if (tipo_salida.equals("3") && fechaCadAux.after(fechaCadSeleccionada)) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                }
                            } else {
                                if (tipo_salida.equals("2") && StockAux.getFecha_alta().before(StockASeleccionar.getFecha_alta())) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                } else if (tipo_salida.equals("3") && StockAux.getFecha_alta().after(StockASeleccionar.getFecha_alta())) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                }
                            }
                        }
                    }
                }
                if (DesgloseASeleccionar != null) {

                    TLineaParteProceso LineaConLote = new TLineaParteProceso(tLineaParteProceso);
                    TDesglose DesgloseAnadido = new TDesglose(DesgloseASeleccionar);
                    LineaConLote.getArticulo().setDesgloseSeleccionado(DesgloseAnadido);
                    // Example: 10 are needed, lot A has 4 and lot B has 8, with method 2 and A
                    // earlier. Pass one takes 4 from A and drops A from the candidates (10 > 4),
                    // leaving 6. Pass two takes 6 from B, leaving 0 and ending the loop; B stays a
                    // candidate because its stock was not used up.
                    if (cantidadRestante > StockASeleccionar.getStock()) {
                        LineaConLote.setCantidad(StockASeleccionar.getStock());
                        desglosesPosibles.remove(DesgloseASeleccionar);
                    } else {
                        LineaConLote.setCantidad(cantidadRestante);
                    }
                    cantidadRestante -= LineaConLote.getCantidad();
                    // The concept gets the first property's name and the lot value after a
                    // semicolon. For expiry properties it also gets the date, or a dash when the
                    // date is not after FECHA_BLANCO.
                    String concepto = LineaConLote.getConcepto() + "; " + LineaConLote.getArticulo().getPropiedades().get(0).getNombre() + ": " + LineaConLote.getArticulo().getDesgloseSeleccionado().getValoresPropiedades().get(0).getValor();
                    // Fecha caducidad
                    if (LineaConLote.getArticulo().getPropiedades().get(0).isValoresfechacaducidad()) {
                        if (LineaConLote.getArticulo().getDesgloseSeleccionado().getFecha_caducidad().compareTo(ERPMobile.FECHA_BLANCO) > 0) {
                            concepto += " " + ERPMobile.dateFormatCaducidad.format(LineaConLote.getArticulo().getDesgloseSeleccionado().getFecha_caducidad());
                        } else {
                            concepto += " -";
                        }
                    }
                    LineaConLote.setConcepto(concepto);
                    LineaConLote.calcular();
                    // The original line is removed from the materials on the first pass, and each
                    // lot copy is added. The original's quantity is lowered to what is still
                    // unplaced, so it serves as the template for later copies.
                    if (tParteProceso.getLineasMateriales().contains(tLineaParteProceso)) {
                        tParteProceso.getLineasMateriales().remove(tLineaParteProceso);
                    }
                    tParteProceso.getLineasMateriales().add(LineaConLote);
                    tLineaParteProceso.setCantidad(cantidadRestante);
                } else {
                    // A pass in which no lot has stock raises a request-135 error; that handler
                    // clears the whole part.
                    int Request = 135;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.no_desgloses_seleccionables_formula, String.valueOf(ArticuloAux.getArticulo_() + "-" + ArticuloAux.getNombre()));
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    return false;
                }
            }
            if (cantidadRestante > 0) {
                int Request = 135;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_cantidad_necesaria_desgloses_formula, String.valueOf(ArticuloAux.getArticulo_() + "-" + ArticuloAux.getNombre()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                return false;
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Walks the part for the next line that still needs a desglose: finished products with
     * properties first, then materials. It stops at the first line that needs a dialog, and that
     * dialog's OK handler calls this method again, so lines are handled one dialog at a time. Only
     * when nothing is pending is the part backed up, redisplayed and marked edited.
     */
    private void pedirLotesFormulaParteFabricacion(){
        // Recorre los productos terminados y los materiales sin desglose seleccionado
        // y pide el desglose de cada uno (o lo reparte por lotes automáticamente)
        boolean bPidiendoDesglose = false;
        boolean bErrorMetodoAutomatico = false;

        try {
            Iterator<TLineaDocumento> iterProductosTerminados = tParteFabricacion.getLineasProductosTerminados().iterator();
            while (iterProductosTerminados.hasNext() && !bPidiendoDesglose) {
                TLineaDocumento tLineaProductoTerminado = iterProductosTerminados.next();
                ERPMobile.openDBRead();
                DSArticulo dsArticulo = new DSArticulo();
                TArticulo tArticuloConPropiedades = dsArticulo.loadArticulo(tLineaProductoTerminado.getArticulo().getArticulo_(), false);
                ERPMobile.closeDB();
                // A finished product whose article has properties and no desglose always goes to
                // pedirDesglose; there is no automatic choice for finished products.
                if (tArticuloConPropiedades.getPropiedades().size() > 0 && tLineaProductoTerminado.getArticulo().getDesgloseSeleccionado() == null) {
                    pedirDesglose(tArticuloConPropiedades, tLineaProductoTerminado);
                    bPidiendoDesglose = true;
                }
            }

            Iterator<TLineaParteProceso> iterLineasMateriales = tParteFabricacion.getTodasLineasMateriales().iterator();
            while (iterLineasMateriales.hasNext() && !bPidiendoDesglose && !bErrorMetodoAutomatico) {
                TLineaParteProceso tLineaParteProceso = iterLineasMateriales.next();
                ERPMobile.openDBRead();
                DSArticulo dsArticulo = new DSArticulo();
                TArticulo tArticuloConPropiedades = dsArticulo.loadArticulo(tLineaParteProceso.getArticulo().getArticulo_(), false);
                // The material line's article is given its properties from the database, which
                // pedirDesglose and anadirLineaConLotes then read.
                tLineaParteProceso.getArticulo().setPropiedades(tArticuloConPropiedades.getPropiedades());
                ERPMobile.closeDB();

                if (tArticuloConPropiedades.getPropiedades().size() > 0 && tLineaParteProceso.getArticulo().getDesgloseSeleccionado() == null) {
                    // Automatic lot splitting applies when the article has a single dynamic-valued
                    // property, the stock method is not "1" and the origin warehouse is stockable.
                    // A failed split stops the walk.
                    if (tArticuloConPropiedades.getPropiedades().size() == 1 && tArticuloConPropiedades.getPropiedades().get(0).isValoresdinamicos() && !ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_metodo_salida_stock), "1").equals("1") && almacenOrigenStockable) {
                        // Método SELECCIONAR LOTES y Almacén origen STOCKABLE
                        bErrorMetodoAutomatico = !anadirLineaConLotes(tLineaParteProceso);
                    }else{
                        // A single dynamic property with key_pedir_desgloses_en_fabricacion off
                        // leaves the material without a desglose and moves on; every other case
                        // asks for it.
                        if (tArticuloConPropiedades.getPropiedades().size() == 1 && tArticuloConPropiedades.getPropiedades().get(0).isValoresdinamicos() && !ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_pedir_desgloses_en_fabricacion), true)){
                            // no hacemos nada ya que comprobamos pedir desgloses en Parte_fabricacion
                        }else{
                            bPidiendoDesglose = true;
                            pedirDesglose(tArticuloConPropiedades, tLineaParteProceso);
                        }
                    }
                }
            }
            // Runs only once no line is pending and no automatic split has failed.
            if (!bPidiendoDesglose && !bErrorMetodoAutomatico) {
                LanzarCopiaSeguridad();
                partefabricacionToInterface();
                editado = true;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ParteFabricacion::pedirLotesFormulaParteFabricacion", e);
        }
    }

    /**
     * The two overloads pass the line they have and null for the other; pedirDesglose uses which
     * one is null to tell finished products from materials.
     */
    private void pedirDesglose(TArticulo tArticulo, TLineaDocumento tLineaProdTerminado){
        pedirDesglose(tArticulo, tLineaProdTerminado, null);
    }

    private void pedirDesglose(TArticulo tArticulo, TLineaParteProceso tLineaParteProceso){
        pedirDesglose(tArticulo, null, tLineaParteProceso);
    }

    /**
     * Builds a non-cancelable popup to pick the desglose for one line. A finished product with one
     * property gets a text or date field suited to that property, and a material line with one
     * property gets a spinner of existing desgloses. Any other case shows a request-135 error
     * instead of the popup. OK writes the chosen desglose and concept into the line and calls
     * pedirLotesFormulaParteFabricacion to continue.
     */
    private void pedirDesglose(final TArticulo tArticulo, final TLineaDocumento tLineaProdTerminado, final TLineaParteProceso tLineaParteProceso) {
        try {
            // creo el popup y definimos layouts
            ArrayList<String> nombrePropiedad = new ArrayList<>();
            ArrayList<String> valorPropiedad = new ArrayList<>();
            boolean bMostrarDialogo = true;

            AlertDialog.Builder dialogPropiedades = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            dialogPropiedades.setCancelable(false);

            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // relleno la vista con el layout del Popup
            LinearLayout PopupLayout = (LinearLayout) layoutInflater.inflate(R.layout.popup_propiedades, null);
            TextView tv_header = (TextView) PopupLayout.findViewById(R.id.popup_tv_titulo);
            String sTextoHeader = getResources().getString(R.string.desgloses_materiales);
            // Header text: the finished-product text, or the materials text with the quantity
            // appended, so 12.5 units gives " (12.5 uds.)".
            if (tLineaProdTerminado != null) {
                sTextoHeader = getResources().getString(R.string.desgloses_producto_terminado);
            } else if (tLineaParteProceso != null) {
                sTextoHeader += " (" + String.valueOf(ERPMobile.Redondear(tLineaParteProceso.getCantidad(), 2) + " uds.)");
            }
            tv_header.setText(sTextoHeader);
            RelativeLayout rl_subheader = (RelativeLayout) PopupLayout.findViewById(R.id.popup_tv_rl_subheader);
            rl_subheader.setVisibility(View.VISIBLE);
            TextView tv_subheader = (TextView) PopupLayout.findViewById(R.id.popup_tv_subheader);
            String sSubHeader = tArticulo.getArticulo_() + "-" + tArticulo.getNombre();
            tv_subheader.setText(sSubHeader);
            // Material lines also show the article's stock in the origin warehouse of the line's
            // part, rounded to two decimals, when a stock record exists.
            if (tLineaParteProceso != null) {
                TextView tv_subheader_right = (TextView) PopupLayout.findViewById(R.id.popup_tv_subheader_right);
                ERPMobile.openDBRead();
                DSStock dsStock = new DSStock();
                TStock tStock = dsStock.loadStock(tLineaParteProceso.getParteProceso().getParteFabricacion().getAlmacenOrigen().getAlmacen_(), tLineaParteProceso.getArticulo().getArticulo_());
                ERPMobile.closeDB();
                if (tStock != null) {
                    tv_subheader_right.setVisibility(View.VISIBLE);
                    String sSubHeader_right = "Stock "+ String.valueOf(ERPMobile.Redondear(tStock.getStock(),2));
                    tv_subheader_right.setText(sSubHeader_right);
                }
            }
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Finished products with exactly one property: the field layout depends on the
            // property type, checked in the order variable numeric, variable date, expiry, then
            // anything else.
            if (tArticulo.getPropiedades().size() == 1 && tLineaProdTerminado != null) {
                TPropiedad Propiedad = tArticulo.getPropiedades().get(0);
                LinearLayout prop = new LinearLayout(this);
                EditText et_valor = new EditText(this);

                if (tArticulo.getPropiedades().get(0).isValoresvariables() && Propiedad.isValoresnumericos()) {
                    // propiedad númerica
                    prop = (LinearLayout) layoutInflater.inflate(R.layout.item_prop_edittext_numero, null);
                    TextView tv_titulo = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);

                    // The property name is shown with its first letter upper case and the rest
                    // lower case, so LOTE becomes Lote.
                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo.setText(upperString + ":  ");
                    et_valor = (EditText) prop.findViewById(R.id.popup_et_prop);
                    // The field is tagged with the property id, which is how the OK handler finds
                    // it again with findViewWithTag.
                    et_valor.setTag(Propiedad.getPropiedad_());

                } else if (tArticulo.getPropiedades().get(0).isValoresvariables() && Propiedad.isValoresfechas()) {
                    // propiedad tipo fecha
                    prop = (LinearLayout) layoutInflater.inflate(R.layout.item_prop_edittext_fecha, null);
                    TextView tv_titulo = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);

                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo.setText(upperString + ":  ");
                    final EditText et_fecha = (EditText) prop.findViewById(R.id.popup_et_prop);
                    et_fecha.setTag(Propiedad.getPropiedad_());
                    // Eventos
                    showDialogFecha(et_fecha);
                    // The date picker opens once when the popup is built and again on each touch.
                    // Returning true consumes the touch so it does not reach the field itself.
                    et_fecha.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            editado = true;
                            int eventaction = event.getAction();

                            switch (eventaction) {
                                case MotionEvent.ACTION_DOWN:
                                    // pop-up
                                    showDialogFecha(et_fecha);
                                case MotionEvent.ACTION_UP:
                                default:
                            }
                            return true;
                        }
                    });
                } else if (tArticulo.getPropiedades().get(0).isValoresfechacaducidad()) {
                    // propiedad fecha de caducidad
                    prop = (LinearLayout) layoutInflater.inflate(R.layout.item_prop_edittext_fecha_cad, null);
                    TextView tv_titulo_texto = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);

                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo_texto.setText(upperString + ":  ");

                    et_valor = (EditText) prop.findViewById(R.id.popup_et_prop_fecha_cad);
                    et_valor.setTag(Propiedad.getPropiedad_());

                    // A dynamic property with a mask is prefilled with a generated value, which
                    // the user can still edit.
                    if (tArticulo.getPropiedades().get(0).isValoresdinamicos() && !tArticulo.getPropiedades().get(0).getMascara().isEmpty()) {
                        // AutoGenerador SSCC
                        et_valor.setText(tArticulo.getPropiedades().get(0).generarValorMascara());
                    }

                    // The expiry field is tagged with the property id plus _cad, defaults to today
                    // in the caducidad format, and cannot take focus, so it changes only through
                    // the date picker.
                    final EditText et_fecha = (EditText) prop.findViewById(R.id.popup_et_prop_fecha_fecha_cad);
                    et_fecha.setTag(Propiedad.getPropiedad_() + "_cad");
                    et_fecha.setText(ERPMobile.dateFormatCaducidad.format(new java.util.Date()));
                    et_fecha.setFocusable(false);
                    // Manejadores
                    et_fecha.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            editado = true;
                            int eventaction = event.getAction();

                            switch (eventaction) {
                                case MotionEvent.ACTION_DOWN:
                                    // pop-up
                                    showDialogFecha(et_fecha);
                                default:
                            }
                            return true;
                        }
                    });

                } else {
                    // resto propiedades
                    prop = (LinearLayout) layoutInflater.inflate(R.layout.item_prop_edittext, null);
                    TextView tv_titulo = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);

                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo.setText(upperString + ":  ");
                    et_valor = (EditText) prop.findViewById(R.id.popup_et_prop);
                    et_valor.setTag(Propiedad.getPropiedad_());

                    if (tArticulo.getPropiedades().get(0).isValoresdinamicos() && !tArticulo.getPropiedades().get(0).getMascara().isEmpty()) {
                        // AutoGenerador SSCC
                        et_valor.setText(tArticulo.getPropiedades().get(0).generarValorMascara());
                    }
                }
                // The value field is single-line, with a GO action key, and gets the keyboard
                // right away.
                et_valor.setLines(1);
                et_valor.setSingleLine(true);
                et_valor.setImeOptions(EditorInfo.IME_ACTION_GO);
                mostrarTeclado(et_valor);

                PopupLayout.addView(prop, LP);

            } else if (tArticulo.getPropiedades().size() == 1 && tLineaParteProceso != null) {
                // hay 1 y sólo 1 propiedad
                // SPINNER con los valores
                final TPropiedad Propiedad = tArticulo.getPropiedades().get(0);
                // Materials with one property get a spinner of existing desgloses' values, tagged
                // with the property id.
                LinearLayout prop = (LinearLayout) layoutInflater.inflate(R.layout.item_prop_spinner, null);
                TextView tv_titulo = (TextView) prop.findViewById(R.id.popup_tv_prop_spinner);

                String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                tv_titulo.setText(upperString + ":  ");
                Spinner sp_valor = (Spinner) prop.findViewById(R.id.popup_spinner_prop);

                ERPMobile.openDBRead();
                DSDesglose dsDesglose = new DSDesglose();

                // With a stockable origin, the stock-aware query is used, and it also receives all
                // material lines of the part; otherwise every desglose of the article in that
                // warehouse is loaded.
                if (almacenOrigenStockable && tLineaParteProceso != null) {
                    tArticulo.setDesglosesPosibles(dsDesglose.loadDesglosesConStockParteProceso(sAlmacenOrigen_, tArticulo.getArticulo_(), tParteFabricacion.getTodasLineasMateriales()));
                } else {
                    tArticulo.setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(sAlmacenOrigen_, tArticulo.getArticulo_()));
                }
                ERPMobile.closeDB();

                if (tArticulo.getDesglosesPosibles().size() > 0) {
                    Iterator<TDesglose> desglosesPosibles = tArticulo.getDesglosesPosibles().iterator();
                    ArrayList<TValorPropiedad> valoresParaSpinner = new ArrayList<>();

                    while (desglosesPosibles.hasNext()) {
                        TDesglose Desglose = desglosesPosibles.next();
                        TValorPropiedad ValorPropiedad = Desglose.getValoresPropiedades().get(0);
                        // Each value is added once, as judged by contains. Each kept value records
                        // its desglose number, which the OK handler uses to load the full
                        // desglose.
                        if (!valoresParaSpinner.contains(ValorPropiedad)) {
                            ValorPropiedad.setDesglose_(Desglose.getDesglose_());
                            valoresParaSpinner.add(ValorPropiedad);
                        }
                    }

                    ValorPropiedadAdapter valorPropiedadAdapter = new ValorPropiedadAdapter(this, R.layout.spinner_item, valoresParaSpinner);
                    valorPropiedadAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                    sp_valor.setAdapter(valorPropiedadAdapter);
                    sp_valor.setTag(Propiedad.getPropiedad_());
                    PopupLayout.addView(prop, LP);
                } else {
                    // No selectable desglose: a request-135 error and no popup.
                    int Request = 135;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.no_desgloses_seleccionables_formula, String.valueOf(tArticulo.getArticulo_() + "-" + tArticulo.getNombre()));
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    bMostrarDialogo = false;
                }
            } else {
                // Reached for articles that do not have exactly one property, or when both lines
                // are null; the outcome is the same request-135 error.
                int Request = 135;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.dos_propiedades_formulas);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                bMostrarDialogo = false;
            }

            // The popup closes before this runs. An empty text value only shows a toast and sets
            // nothing, so the call to pedirLotesFormulaParteFabricacion at the end asks for the
            // same line again.
            dialogPropiedades.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // asignamos las propiedades seleccionadas y recalculo
                    TLineaParteProceso tLineaParteProcesoDuplicada = new TLineaParteProceso();
                    // The duplicate is copied from the line before its desglose is set, so a
                    // duplicate created below still has none, and the next walk asks for it.
                    if (tLineaParteProceso != null){
                        tLineaParteProcesoDuplicada = new TLineaParteProceso(tLineaParteProceso);
                    }
                    TDesglose Desglose = new TDesglose();
                    if (tArticulo.getPropiedades().size() == 1) {
                        TPropiedad Propiedad = tArticulo.getPropiedades().get(0);
                        AlertDialog popup = (AlertDialog) dialog;
                        LinearLayout layout_popup = (LinearLayout) popup.findViewById(R.id.popup_propiedades_popup);

                        // The editor is found by its tag and identified by its class name:
                        // EditText for typed values, Spinner for existing desgloses.
                        View comp_valor = layout_popup.findViewWithTag(Propiedad.getPropiedad_());
                        TValorPropiedad ValorPropiedad = new TValorPropiedad();

                        if (comp_valor.getClass().toString().contains("EditText")) {
                            EditText et_valor = (EditText) comp_valor;
                            ValorPropiedad.setPropiedad(Propiedad);
                            ValorPropiedad.setPropiedad_(Propiedad.getPropiedad_());
                            ValorPropiedad.setValor(et_valor.getText().toString());
                            ValorPropiedad.setDescripcion(et_valor.getText().toString());
                            if (ValorPropiedad.getValor().isEmpty()) {
                                et_valor.requestFocus();
                                Toast.makeText(ParteFabricacion.this, "Debe añadir un valor", Toast.LENGTH_SHORT).show();
                            } else {
                                // Desglose
                                Desglose.setArticulo_(tArticulo.getArticulo_());
                                // For a dynamic property, a new desglose holding the typed value
                                // is written to the database; otherwise no desglose record is
                                // written.
                                if (tArticulo.getPropiedades().get(0).isValoresdinamicos()) {
                                    // genera un nuevo desglose, solo si es propiedad dinamica
                                    ERPMobile.openDBWrite();
                                    DSDesglose dsDesglose = new DSDesglose();
                                    Desglose.setDesglose_(dsDesglose.altaValorDesglose(Desglose, ValorPropiedad));
                                    dsDesglose.saveValorDesglose(Desglose, ValorPropiedad);
                                    ERPMobile.closeDB();
                                }
                                Desglose.getValoresPropiedades().add(ValorPropiedad);
                                if (tArticulo.getPropiedades().get(0).isValoresfechacaducidad()) {
                                    // fecha caducidad
                                    View comp_fecha = layout_popup.findViewWithTag(Propiedad.getPropiedad_() + "_cad");
                                    // The expiry date is parsed from the _cad field; a parse
                                    // failure only shows its message and does not set the date.
                                    EditText et_fecha = (EditText) comp_fecha;
                                    try{
                                        Desglose.setFecha_caducidad(ERPMobile.dateFormatCaducidad.parse(et_fecha.getText().toString()));
                                    } catch (Exception e){
                                        Toast.makeText(ParteFabricacion.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                tArticulo.setDesgloseSeleccionado(Desglose);
                                if (tLineaProdTerminado != null) {
                                    tLineaProdTerminado.getArticulo().setDesgloseSeleccionado(Desglose);
                                } else {
                                    if (tLineaParteProceso != null) {
                                        tLineaParteProceso.getArticulo().setDesgloseSeleccionado(Desglose);
                                    }
                                }
                            }
                        } else if (comp_valor.getClass().toString().contains("Spinner")) {
                            Spinner sp_valor = (Spinner) comp_valor;
                            ValorPropiedad = (TValorPropiedad) sp_valor.getSelectedItem();
                            ERPMobile.openDBRead();
                            DSDesglose dsDesglose = new DSDesglose();
                            // The spinner value carries the desglose number set when the spinner
                            // was filled. The full desglose is loaded with it, and its first value
                            // gets the property, which the concept text below reads.
                            Desglose = dsDesglose.loadDesglose(ValorPropiedad.getDesglose_(), tArticulo.getArticulo_());
                            Desglose.getValoresPropiedades().get(0).setPropiedad(Propiedad);
                            ERPMobile.closeDB();
                            tArticulo.setDesgloseSeleccionado(Desglose);
                            if (tLineaProdTerminado != null) {
                                tLineaProdTerminado.getArticulo().setDesgloseSeleccionado(Desglose);
                            } else {
                                if (tLineaParteProceso != null) {
                                    tLineaParteProceso.getArticulo().setDesgloseSeleccionado(Desglose);
                                }
                            }
                        }
                    }

                    // The concept becomes the article name followed by each property as name:
                    // description; for example, name Article with property Lot valued A1 gives
                    // "Article; Lot: A1; ". For expiry properties, the date is appended unless it
                    // equals FECHA_BLANCO.
                    String textoProps = "";
                    if (tArticulo.getDesgloseSeleccionado() != null) {
                        Iterator<TValorPropiedad> ValoresPropiedad = tArticulo.getDesgloseSeleccionado().getValoresPropiedades().iterator();
                        while (ValoresPropiedad.hasNext()) {
                            TValorPropiedad ValorPropiedad = ValoresPropiedad.next();
                            String nombre = ValorPropiedad.getPropiedad().getNombre();
                            String descripcion = ValorPropiedad.getDescripcion();
                            // Caducidad
                            if(ValorPropiedad.getPropiedad().isValoresfechacaducidad()){
                                if (!tArticulo.getDesgloseSeleccionado().getFecha_caducidad().equals(ERPMobile.FECHA_BLANCO)) {
                                    descripcion = descripcion + " " + ERPMobile.dateFormatCaducidad.format(tArticulo.getDesgloseSeleccionado().getFecha_caducidad());
                                }
                            }
                            textoProps = textoProps + nombre + ": " + descripcion + "; ";
                        }
                        if (tLineaProdTerminado != null){
                            tLineaProdTerminado.setConcepto(tArticulo.getNombre() + "; " + textoProps);
                        } else if (tLineaParteProceso != null) {
                            tLineaParteProceso.setConcepto(tArticulo.getNombre() + "; " + textoProps);
                        }
                    }

                    // Almacén origen STOCKABLE: lo que exceda del stock pasa a una línea duplicada
                    if (almacenOrigenStockable && tLineaParteProceso != null){
                        // With a stockable origin, the material line is cut to the stock left
                        // after every process's use, and the excess moves to the duplicate: 10
                        // needed with 7 left keeps 7 and adds a duplicate of 3.
                        TStock Stock = tArticulo.loadStockEnAlmacen(sAlmacenOrigen_);
                        for (TParteProceso tParteProcesoAux : tParteFabricacion.getPartesProceso()) {
                            Stock = tParteProcesoAux.restarStockProceso(tLineaParteProceso, Stock);
                        }

                        if (tLineaParteProceso.getCantidad() > Stock.getStock()) {
                            tLineaParteProcesoDuplicada.setCantidad(tLineaParteProceso.getCantidad() - Stock.getStock());
                            // The duplicate's number is the process number times 1000 plus the
                            // current count of material lines, so process 3 with 2 lines gives
                            // 3002.
                            int iMultiplicadorLinea = (tLineaParteProceso.getParteProceso().getProceso().getProceso_() * 1000);
                            tLineaParteProcesoDuplicada.setNum_linea_(tLineaParteProceso.getParteProceso().getLineasMateriales().size() + iMultiplicadorLinea);
                            tLineaParteProceso.setCantidad(Stock.getStock());
                            tLineaParteProceso.getParteProceso().getLineasMateriales().add(tLineaParteProcesoDuplicada);
                        }
                    }
                    // Continues the walk, so the next pending line, possibly the duplicate just
                    // added, gets its own popup.
                    ocultarTeclado();
                    pedirLotesFormulaParteFabricacion();
                }
            });
            // There is no negative button and the builder is not cancelable, so OK is the only way
            // out of the popup.
            dialogPropiedades.setNegativeButton(null, null);

            if (bMostrarDialogo) {
                dialogPropiedades.setView(PopupLayout);
                dialogPropiedades.show();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteFabricacion::pedirDesglose", e);
        }
    }

    /**
     * Opens a date picker starting at today. Choosing a year of 1900 or earlier clears the field;
     * any other date is written as a four-digit year, two-digit month and two-digit day separated
     * by slashes.
     */
    public void showDialogFecha(final EditText et_fecha){
        final Calendar calendar_fecha = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // The chosen date is stored into the same Calendar the picker started
                        // from, so the %t conversions format the selected day.
                        calendar_fecha.set(year, month, day);
                        if(year <= 1900){
                            et_fecha.setText("");
                        } else {
                            et_fecha.setText(String.format("%tY", calendar_fecha) + "/" + String.format("%tm", calendar_fecha) + "/" + String.format("%td", calendar_fecha));
                        }
                    }
                },
                calendar_fecha.get(Calendar.YEAR),
                calendar_fecha.get(Calendar.MONTH),
                calendar_fecha.get(Calendar.DATE));
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Focuses the field, selects its text when the field is enabled, shows the keyboard, and sets
     * the window to keep the keyboard visible.
     */
    public void mostrarTeclado(EditText et_foco){
        try{
            et_foco.requestFocusFromTouch();
            et_foco.requestFocus();
            if(et_foco.isEnabled()){
                et_foco.selectAll();
            }
            imm.showSoftInput(et_foco, 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en tLineaParteProceso::mostrarTeclado", e);
        }
    }

    /**
     * Hides the keyboard through the header date view's window token, then sets the window to keep
     * the keyboard hidden and to pan rather than resize.
     */
    public void ocultarTeclado(){
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tv_fecha.getWindowToken(),0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        } catch (Exception e){
            Log.e("ERPMobile", "Error en tLineaParteProceso::ocultarTeclado", e);
        }
    }

}

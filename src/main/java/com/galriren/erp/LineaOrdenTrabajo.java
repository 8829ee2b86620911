/*
 * Builds a new work order line or edits an existing one, then returns it to the caller as JSON in
 * the activity result. onCreate first loads the line from the intent extras, then reads the edit
 * permission and builds the views. A new line starts in the selection list; an edited line starts
 * in its data panel. Each selection, text watcher and spinner changes the shared
 * lineaOrdenTrabajo, calls calcular and repaints through lineaOrdenTrabajoToInterface. The editado
 * flag records user changes so that cancelling can ask for confirmation, and saving validates the
 * fields before finishing with RESULT_OK.
 */
package com.galriren.erp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.CaptureActivity;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.adapters.AlmacenesAdapter;
import com.galriren.adapters.ArticulosAdapter;
import com.galriren.adapters.EntidadesTrabajoAdapter;
import com.galriren.adapters.FamiliasAdapter;
import com.galriren.adapters.IvasAdapter;
import com.galriren.adapters.SubfamiliasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TFamilia;
import com.galriren.clases.TIva;
import com.galriren.clases.TLineaOrdenTrabajo;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.clases.TStock;
import com.galriren.clases.TSubfamilia;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.clases.TValorPropiedad;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSFamilia;
import com.galriren.datasources.DSItemMaquina;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSSubfamilia;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.datasources.DSTrabajoReparacion;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.SpinnerDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.Permisos;
import com.galriren.utils.SpinnerUtils;
import com.galriren.utils.StrUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import mirko.android.datetimepicker.date.DatePickerDialog;
import mirko.android.datetimepicker.time.RadialPickerLayout;
import mirko.android.datetimepicker.time.TimePickerDialog;

import org.json.JSONObject;

/**
 * Alta y edición de una línea de orden de trabajo. OrdenTrabajoLineasFragment la abre con la
 * petición 23 (línea nueva de tipo KEY_TIPO_LINEA: 1 materiales, 2 mano de obra, 3 maquinaria,
 * 4 otros items) o 24 (KEY_LINEA_ORDEN_TRABAJO, línea que se edita) y recibe la línea en JSON bajo
 * KEY_LINEA_ORDEN_TRABAJO: con RESULT_OK la guardada y, al cancelar una edición, la original.
 * La línea nueva empieza en la lista de artículos, operarios, maquinaria o items; al elegir uno se
 * muestran sus datos (cantidad, precio, descuento, IVA...).
 */
public class LineaOrdenTrabajo extends AppCompatActivity implements ERPMobileDialogInterface
{
    //Tipos de línea
    private static final int MATERIALES = 1, MANO_OBRA = 2, MAQUINARIA = 3, OTROS_ITEMS = 4;

    //Modos de la pantalla: datos de la línea, lista de selección, lector de códigos de barras
    private static final int DATOS = 0, LISTA = 1, LECTOR_CB = 2;

    //Campo que se está editando al repintar la interfaz
    private static final int NINGUNO = 0, CANTIDAD = 1, PRECIO = 2, POR_DTO = 3, IMP_DTO = 4;

    //Peticiones de los diálogos
    private static final int REQUEST_AVISO = 14, REQUEST_CANCELAR = 22, REQUEST_DESGLOSE = 160;

    /**
     * Tag of the barcode capture fragment. habilitarBusquedaPorCB adds the fragment under this tag
     * and deshabilitarBusquedaPorCB finds it by the same tag to remove it, so both must use one
     * value.
     */
    private static final String TAG_LECTOR = "Captura de código de barras";

    //Interfaz
    private LinearLayout barra_estado, layout_busqueda_texto, layout_busqueda_cb, layout_lista_articulos,
            layout_datos, layout_familia, layout_subfamilia, layout_codigo, layout_almacen, layout_tarifa,
            layout_hora_alta, layout_hora_baja, ll_comentario, ll_texto_ampliado;
    private TextView tv_titulo, tv_codigo, tv_lista_articulos, tv_tipo_articulos, tv_stock_actual, tv_fecha_consumo,
            tv_fecha_inicio, tv_fecha_fin, tv_poriva, tv_impiva, tv_porrec, tv_imprec, tv_total;
    private EditText et_concepto, et_cantidad, et_pvp, et_pordto, et_impdto, et_comentario, et_texto_ampliado;
    private Spinner spinner_familia, spinner_subfamilia, spinner_almacen, spinner_tarifa, spinner_iva;
    private CheckBox cb_facturable;
    private RecyclerView lv_articulos_lista;
    /**
     * The watchers are kept in fields so that lineaOrdenTrabajoToInterface can detach them while
     * it writes the fields and attach them again afterwards. If they stayed attached, each
     * programmatic setText would fire them, set editado and re-enter the repaint.
     */
    private TextWatcher tw_concepto, tw_cantidad, tw_pvp, tw_pordto, tw_impdto;

    //Listas y adaptadores
    private ArticulosAdapter articulosAdapter;
    /**
     * Only one of the two list adapters is created for a screen. Materials use articulosAdapter
     * and every other line type uses entidadesAdapter, so the other one stays null and
     * filtrarLista skips it.
     */
    private EntidadesTrabajoAdapter entidadesAdapter;
    /**
     * Rows of the selection list as string maps. Article rows are read through "articulo_" and
     * "nombre", and other rows through "KEY_ID" and "KEY_TXT". The list is replaced on every
     * cargarEntidades.
     */
    private ArrayList<HashMap<String, String>> listaEntidades = new ArrayList<>();
    private ArrayList<TFamilia> familiasParaSpinner = new ArrayList<>();
    private ArrayList<TSubfamilia> subfamiliasParaSpinner = new ArrayList<>();
    private ArrayList<TAlmacen> almacenesParaSpinner = new ArrayList<>();
    private ArrayList<TIva> ivasParaSpinner = new ArrayList<>();
    /**
     * Kept aligned with the tariff spinner entries built in cargarTarifas. The spinner listener
     * reads tarifasArticulo.get(pos), so both loads must return the same tariffs in the same
     * order.
     */
    private ArrayList<TTarifaArticulo> tarifasArticulo = new ArrayList<>();
    /**
     * Desgloses offered in the last desglose dialog. The position that the dialog returns indexes
     * this list in onFinishFragmentDialog.
     */
    private ArrayList<TDesglose> desglosesArticulo = new ArrayList<>();
    private IvasAdapter ivasAdapter;
    private AlmacenesAdapter almacenesAdapter;
    /**
     * The first onItemSelected call after a family or subfamily adapter is set counts as the
     * screen's own selection and is skipped. Setting the flag back to true before rebuilding the
     * subfamily spinner makes its next first call be skipped too.
     */
    private boolean bInitFamilias = true, bInitSubfamilias = true;
    //Posición que la pantalla puso en almacén, tarifa e IVA: otra es un cambio del usuario
    private int iPosAlmacen = 0, iPosTarifa = 0, iPosIva = 0;

    //Datos
    private TLineaOrdenTrabajo lineaOrdenTrabajo;
    /**
     * Keeps the JSON exactly as it arrived, so that cancelling an edit can hand it back unchanged.
     * It stays empty for a new line.
     */
    private String sLineaOriginal = "";
    /**
     * Never null after cargarLinea because a missing client is replaced by an empty TCliente.
     * Tariff, increment and tarifa_rep reads therefore need no null check.
     */
    private TCliente Cliente;
    /**
     * Stock of the article in almacen_ after cargarStock has subtracted the other lines. It stays
     * null until loaded or when the load finds none, and then the stock label is cleared.
     */
    private TStock Stock;
    /**
     * The article waiting for the desglose dialog. It is set by pedirDesglose and cleared when the
     * dialog's result arrives.
     */
    private TArticulo ArticuloConDesgloses;
    private int iTipoLinea;
    /**
     * Current screen mode. It decides whether typing in et_concepto filters the list, which menu
     * items show, whether key events are collected as a barcode, and what the back button does.
     */
    private int modo_busqueda = LISTA;
    /**
     * Code of the line's warehouse, or "" when the caller sent none. Stock and desglose queries
     * read it, and the warehouse spinner updates it.
     */
    private String almacen_ = "";
    private String sFamilia = "", sSubfamilia = "";
    /**
     * codigoBarras_ collects the digits that an external reader types until Enter arrives. cb
     * holds a barcode passed by the caller, which onResume handles once.
     */
    private String codigoBarras_ = "", cb = null;
    /**
     * editado becomes true on any user change and drives the cancel confirmation. bPermisoEdicion
     * stays false until consultarPermisos grants it.
     */
    private boolean bNuevaLinea = true, bPermisoEdicion = false, editado = false;
    /**
     * The same two-decimal format both shows and parses amounts, so a number the screen displays
     * can be parsed back in the same locale form.
     */
    private final DecimalFormat df2 = ERPMobile.doble2dec;

    /**
     * Acciones por defecto al arrancar
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The orientation comes from a shared setting and is applied again in
            // onConfigurationChanged.
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.linea_orden_trabajo);
            barra_estado = findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            // Every later step needs lineaOrdenTrabajo. If loading fails, the screen shows the
            // error and finishes as cancelled instead of building the views.
            try
            {
                cargarLinea();
            }
            catch (Exception error)
            {
                Toast.makeText(this, "No se pudo crear/cargar la línea de la orden de trabajo: " + error.getMessage(), Toast.LENGTH_LONG).show();
                volverAOrdenTrabajo();
                return;
            }
            // Permission must be known before the first repaint, which disables the inputs when
            // editing is not allowed. initInterface must run before cargarEntidades because the
            // list adapter is set on the RecyclerView found there.
            consultarPermisos();
            initInterface();

            if (bNuevaLinea)
            {
                // A new line starts with the list of selectable entities. A barcode sent by the
                // caller is only stored here and is searched in onResume, once the views are
                // ready.
                cargarEntidades();
                mostrarBusquedaPorTexto();
                this.cb = getIntent().getStringExtra("KEY_CODIGO_BARRAS");
            }
            else
            {
                // An edited line loads its tariff spinner and stock first, then shows the data
                // panel and paints every field (NINGUNO).
                cargarDatosArticulo();
                mostrarDatosLinea();
                lineaOrdenTrabajoToInterface(NINGUNO);
            }
        }
        catch (Exception error)
        {
            // Errors after cargarLinea are only logged, so the screen may stay partly built.
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::onCreate", error);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Un código de barras leído en la orden se busca al mostrarse la pantalla, una sola vez
        if (this.cb != null)
        {
            String codigo = this.cb;
            this.cb = null;
            codigoBarrasEncontrado(codigo);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    /*===========================================================================================
                                        Carga de la línea
    ===========================================================================================*/

    /**
     * Crea la línea nueva de la orden de trabajo indicada o carga la que se edita, con la serie y
     * el cliente de la orden, que calcular necesita (tasas, exención de IVA, recargo).
     */
    private void cargarLinea() throws Exception
    {
        Intent intent = getIntent();
        // The type defaults to MATERIALES. For an edited line it is replaced below by the type
        // stored in the line itself.
        iTipoLinea = intent.getIntExtra("KEY_TIPO_LINEA", MATERIALES);
        int iCliente = intent.getIntExtra("KEY_CLIENTE", -1);

        // The presence of the line JSON alone decides between editing and creating.
        if (intent.getStringExtra("KEY_LINEA_ORDEN_TRABAJO") != null)
        {
            bNuevaLinea = false;
            sLineaOriginal = intent.getStringExtra("KEY_LINEA_ORDEN_TRABAJO");
            lineaOrdenTrabajo = new TLineaOrdenTrabajo();
            lineaOrdenTrabajo.lineaOrdenTrabajoFromJSONObject(new TJSONObject(new JSONObject(sLineaOriginal)));
            iTipoLinea = lineaOrdenTrabajo.getTipo_linea_();

            ERPMobile.openDBRead();
            // La línea en JSON solo trae los códigos: se cargan el artículo (con su desglose) y el item
            if (iTipoLinea == MATERIALES)
            {
                // The desglose chosen in the JSON is saved before the full article is reloaded and
                // then set on it again, because the reloaded article would otherwise lose it. If
                // the article no longer loads, the one from the JSON stays on the line.
                TDesglose Desglose = lineaOrdenTrabajo.getArticulo().getDesgloseSeleccionado();
                TArticulo Articulo = new DSArticulo().loadArticulo(lineaOrdenTrabajo.getArticulo().getArticulo_(), true);
                if (Articulo != null)
                {
                    Articulo.setDesgloseSeleccionado(Desglose);
                    lineaOrdenTrabajo.setArticulo(Articulo);
                }
                // The warehouse code from the line becomes almacen_, so that stock and desglose
                // lookups use the same warehouse the line was saved with.
                almacen_ = lineaOrdenTrabajo.getAlmacen().getAlmacen_();
                lineaOrdenTrabajo.setAlmacen(new DSAlmacen().loadAlmacen(almacen_));
            }
            else if (iTipoLinea == MAQUINARIA || iTipoLinea == OTROS_ITEMS)
            {
                lineaOrdenTrabajo.setItemMaquina(new DSItemMaquina().loadItemMaquina(lineaOrdenTrabajo.getItemMaquina().getId_(), iTipoLinea));
            }
        }
        else
        {
            bNuevaLinea = true;
            // The order is built from KEY_ORDEN_TRABAJO_COMPLETA when present and is empty
            // otherwise. The type, document and job extras then override it, each falling back to
            // the value already in the order.
            TOrdenTrabajo OrdenTrabajo = new TOrdenTrabajo();
            if (intent.getStringExtra("KEY_ORDEN_TRABAJO_COMPLETA") != null)
                OrdenTrabajo.OrdenTrabajoFromJSONObject(new TJSONObject(new JSONObject(intent.getStringExtra("KEY_ORDEN_TRABAJO_COMPLETA"))));
            ERPMobile.openDBRead();
            OrdenTrabajo.getOrdenReparacion().setTipo_(intent.getIntExtra("KEY_TIPO", OrdenTrabajo.getOrdenReparacion().getTipo_()));
            OrdenTrabajo.getOrdenReparacion().setDocumento_(intent.getIntExtra("KEY_ORDEN_REPARACION", OrdenTrabajo.getOrdenReparacion().getDocumento_()));
            OrdenTrabajo.setTrabajo(new DSTrabajoReparacion().loadTrabajoReparacion(intent.getIntExtra("KEY_ORDEN_TRABAJO", OrdenTrabajo.getTrabajo().getTrabajo_())));
            lineaOrdenTrabajo = new TLineaOrdenTrabajo(OrdenTrabajo, iTipoLinea);
            // Default values for a new line: quantity 1, the discount sent by the caller (0 if
            // none) and today as consumption date.
            lineaOrdenTrabajo.setCantidad(1);
            lineaOrdenTrabajo.setPor_dto(intent.getDoubleExtra("KEY_POR_DTO", 0));
            lineaOrdenTrabajo.setFecha_consumo(new Date());
            // Only material lines carry a warehouse; the other types leave almacen_ empty.
            if (iTipoLinea == MATERIALES && intent.getStringExtra("KEY_ALMACEN") != null)
            {
                almacen_ = intent.getStringExtra("KEY_ALMACEN");
                lineaOrdenTrabajo.setAlmacen(new DSAlmacen().loadAlmacen(almacen_));
            }
        }

        ERPMobile.openDBRead();
        // Both branches end here, so an edited line also takes its series and client from the
        // intent extras rather than from its JSON. The series falls back to the one already in the
        // order.
        int iSerie = intent.getIntExtra("KEY_SERIE", lineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_());
        lineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().setSerie(new DSSerie().loadSerie(iSerie));
        Cliente = new DSCliente().loadCliente(iCliente);
        if (Cliente == null) Cliente = new TCliente();
        lineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().setCliente(Cliente);
        ERPMobile.closeDB();
    }

    /**
     * Consultar permisos para modificar la línea: la orden no puede estar facturada ni finalizada
     * (ni validada si no se editan las validadas) y el vendedor necesita modificar trabajos (bit 2)
     */
    private void consultarPermisos()
    {
        try
        {
            bPermisoEdicion = false;
            boolean bFacturada = getIntent().getBooleanExtra("KEY_FACTURADA", false);
            boolean bFinalizada = getIntent().getBooleanExtra("KEY_FINALIZADA", false);
            boolean bValidada = getIntent().getBooleanExtra("KEY_VALIDADA", false);
            // Validated orders stay editable unless this preference is turned off, since its
            // default is true.
            boolean bEditarValidadas = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_editar_ordenes_validadas), true);
            if (!bFacturada && !bFinalizada && (!bValidada || bEditarValidadas))
            {
                // Bit test on the seller's work permission mask: 6 (binary 110) & 2 = 2 grants
                // editing, while 5 (binary 101) & 2 = 0 leaves the line read-only.
                if ((ERPMobile.vendedor.getPrep_trabajo() & 2) == 2)
                    bPermisoEdicion = true;
            }
        }
        catch (Exception error)
        {
            // Any failure while reading the flags, preferences or seller leaves the line
            // read-only.
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::consultarPermisos", error);
            bPermisoEdicion = false;
        }
    }

    /*===========================================================================================
                                        Interfaz
    ===========================================================================================*/

    private void initInterface()
    {
        tv_titulo = findViewById(R.id.linea_orden_trabajo_tv_titulo);
        layout_busqueda_texto = findViewById(R.id.linea_orden_trabajo_layout_busqueda_texto);
        layout_busqueda_cb = findViewById(R.id.linea_orden_trabajo_layout_busqueda_cb);
        layout_lista_articulos = findViewById(R.id.linea_orden_trabajo_layout_lista_articulos);
        layout_datos = findViewById(R.id.linea_orden_trabajo_layout_datos);
        layout_familia = findViewById(R.id.linea_orden_trabajo_layout_familia);
        layout_subfamilia = findViewById(R.id.linea_orden_trabajo_layout_subfamilia);
        layout_codigo = findViewById(R.id.linea_orden_trabajo_layout_codigo);
        layout_almacen = findViewById(R.id.linea_orden_trabajo_layout_almacen);
        layout_tarifa = findViewById(R.id.linea_orden_trabajo_layout_tarifa);
        layout_hora_alta = findViewById(R.id.linea_orden_trabajo_layout_hora_alta);
        layout_hora_baja = findViewById(R.id.linea_orden_trabajo_layout_hora_baja);
        ll_comentario = findViewById(R.id.linea_orden_trabajo_ll_comentario);
        ll_texto_ampliado = findViewById(R.id.linea_orden_trabajo_ll_texto_ampliado);
        tv_codigo = findViewById(R.id.linea_orden_trabajo_tv_codigo);
        tv_lista_articulos = findViewById(R.id.linea_orden_trabajo_tv_lista_articulos);
        tv_tipo_articulos = findViewById(R.id.linea_orden_trabajo_tv_tipo_articulos);
        tv_stock_actual = findViewById(R.id.linea_orden_trabajo_tv_stock_actual);
        tv_fecha_consumo = findViewById(R.id.linea_orden_trabajo_tv_fecha_consumo);
        tv_fecha_inicio = findViewById(R.id.linea_orden_trabajo_tv_fecha_inicio);
        tv_fecha_fin = findViewById(R.id.linea_orden_trabajo_tv_fecha_fin);
        tv_poriva = findViewById(R.id.linea_orden_trabajo_tv_poriva);
        tv_impiva = findViewById(R.id.linea_orden_trabajo_tv_impiva);
        tv_porrec = findViewById(R.id.linea_orden_trabajo_tv_porrec);
        tv_imprec = findViewById(R.id.linea_orden_trabajo_tv_imprec);
        tv_total = findViewById(R.id.linea_orden_trabajo_tv_total);
        et_concepto = findViewById(R.id.linea_orden_trabajo_et_concepto);
        et_cantidad = findViewById(R.id.linea_orden_trabajo_et_cantidad);
        et_pvp = findViewById(R.id.linea_orden_trabajo_et_pvp);
        et_pordto = findViewById(R.id.linea_orden_trabajo_et_pordto);
        et_impdto = findViewById(R.id.linea_orden_trabajo_et_impdto);
        et_comentario = findViewById(R.id.linea_orden_trabajo_et_comentario);
        et_texto_ampliado = findViewById(R.id.linea_orden_trabajo_et_texto_ampliado);
        spinner_familia = findViewById(R.id.linea_orden_trabajo_spinner_familia);
        spinner_subfamilia = findViewById(R.id.linea_orden_trabajo_spinner_subfamilia);
        spinner_almacen = findViewById(R.id.linea_orden_trabajo_spinner_almacen);
        spinner_tarifa = findViewById(R.id.linea_orden_trabajo_spinner_tarifa);
        spinner_iva = findViewById(R.id.linea_orden_trabajo_spinner_iva);
        cb_facturable = findViewById(R.id.linea_orden_trabajo_cb_facturable);
        lv_articulos_lista = findViewById(R.id.linea_orden_trabajo_lv_articulos_lista);
        // The RecyclerView needs a layout manager before any adapter can show rows.
        lv_articulos_lista.setLayoutManager(new LinearLayoutManager(this));

        //Título: "Nueva línea de materiales", "Edición de línea de mano de obra"...
        String sTipo = getResources().getString(iTipoLinea == MANO_OBRA ? R.string.mano_obra
                : iTipoLinea == MAQUINARIA ? R.string.maquinaria : iTipoLinea == OTROS_ITEMS ? R.string.otros : R.string.materiales);
        tv_titulo.setText(getResources().getString(bNuevaLinea ? R.string.nueva_linea_de_ : R.string.edicion_linea_de_) + " " + sTipo);
        tv_lista_articulos.setText(iTipoLinea == MATERIALES ? getResources().getString(R.string.lista_articulos) : sTipo.toUpperCase());

        //Apartados de cada tipo de línea
        layout_almacen.setVisibility(iTipoLinea == MATERIALES ? View.VISIBLE : View.GONE);
        layout_tarifa.setVisibility(iTipoLinea == MATERIALES || iTipoLinea == MANO_OBRA ? View.VISIBLE : View.GONE);
        layout_hora_alta.setVisibility(iTipoLinea == MANO_OBRA || iTipoLinea == MAQUINARIA ? View.VISIBLE : View.GONE);
        layout_hora_baja.setVisibility(iTipoLinea == MANO_OBRA || iTipoLinea == MAQUINARIA ? View.VISIBLE : View.GONE);

        //Ficha del artículo desde su código
        tv_codigo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The article screen opens only for a materials line that already has an article.
                if (iTipoLinea == MATERIALES && !lineaOrdenTrabajo.getArticulo().getArticulo_().isEmpty())
                    abrirFichaArticulo(lineaOrdenTrabajo.getArticulo().getArticulo_());
            }
        });

        //Ordenar la lista por código o nombre
        tv_lista_articulos.setOnClickListener(new View.OnClickListener()
        {
            // The sort order belongs to this listener and flips on each tap: the first tap sorts
            // by code, the next by name, and so on.
            boolean bOrdenCod = true;
            @Override
            public void onClick(View v)
            {
                final String campo = iTipoLinea == MATERIALES ? (bOrdenCod ? "articulo_" : "nombre") : (bOrdenCod ? "KEY_ID" : "KEY_TXT");
                java.util.Collections.sort(listaEntidades, new java.util.Comparator<HashMap<String, String>>()
                {
                    public int compare(HashMap<String, String> item1, HashMap<String, String> item2)
                    {
                        // Missing values sort as "". The comparison is plain String ordering, so
                        // codes compare by characters: "10" sorts before "9".
                        return StrUtils.toString(item1.get(campo), "").compareTo(StrUtils.toString(item2.get(campo), ""));
                    }
                });
                bOrdenCod = !bOrdenCod;
                // The list is sorted in place, and the current adapter is then told to redraw its
                // rows.
                lv_articulos_lista.getAdapter().notifyDataSetChanged();
            }
        });

        //Búsqueda en la lista y concepto de la línea
        tw_concepto = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // et_concepto is the search box in LISTA mode and the line's concept in DATOS
                // mode. Typing marks editado in both modes, but filters only in LISTA.
                editado = true;
                if (modo_busqueda == LISTA) filtrarLista(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        };
        et_concepto.addTextChangedListener(tw_concepto);

        // Each numeric field gets its own watcher tagged with its field code. The code is passed
        // to the repaint so that the field being typed is left alone.
        tw_cantidad = new TextWatcherImporte(CANTIDAD);
        tw_pvp = new TextWatcherImporte(PRECIO);
        tw_pordto = new TextWatcherImporte(POR_DTO);
        tw_impdto = new TextWatcherImporte(IMP_DTO);
        et_cantidad.addTextChangedListener(tw_cantidad);
        et_pvp.addTextChangedListener(tw_pvp);
        et_pordto.addTextChangedListener(tw_pordto);
        et_impdto.addTextChangedListener(tw_impdto);

        cb_facturable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                editado = true;
                // A change of the invoiceable flag is recalculated and repainted at once.
                lineaOrdenTrabajo.setFacturable(isChecked);
                lineaOrdenTrabajo.calcular();
                lineaOrdenTrabajoToInterface(NINGUNO);
            }
        });

        tv_fecha_consumo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Repaint does not disable the date and hour labels, so the permission is checked
                // here, when they are tapped.
                if (bPermisoEdicion) pedirFechaConsumo();
            }
        });
        tv_fecha_inicio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (bPermisoEdicion) pedirHora(true);
            }
        });
        tv_fecha_fin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (bPermisoEdicion) pedirHora(false);
            }
        });

        // The IVA list is loaded for every line type. Materials also start from the last family
        // and subfamily saved by recargarArticulos, which must be read before the spinners and the
        // article list are filtered by them.
        cargarIvas();
        if (iTipoLinea == MATERIALES)
        {
            sFamilia = ERPMobile.bdPrefs.getString("KEY_ULTIMA_FAMILIA", "");
            sSubfamilia = ERPMobile.bdPrefs.getString("KEY_ULTIMA_SUBFAMILIA", "");
            cargarFamilias();
            cargarSubfamilias();
            cargarAlmacenes();
        }
        else
        {
            layout_familia.setVisibility(View.GONE);
            layout_subfamilia.setVisibility(View.GONE);
        }
    }

    /**
     * Repinta la línea. El campo que se está escribiendo (editando) no se reescribe, para no
     * cambiar el texto bajo el cursor.
     */
    public void lineaOrdenTrabajoToInterface(int editando)
    {
        try
        {
            // The watchers are removed while the fields are written. Otherwise each setText would
            // set editado and call this method again.
            et_concepto.removeTextChangedListener(tw_concepto);
            et_cantidad.removeTextChangedListener(tw_cantidad);
            et_pvp.removeTextChangedListener(tw_pvp);
            et_pordto.removeTextChangedListener(tw_pordto);
            et_impdto.removeTextChangedListener(tw_impdto);

            // NINGUNO repaints the code, texts, dates, flag and IVA as well. A call from a typing
            // watcher refreshes only the numbers and totals.
            if (editando == NINGUNO)
            {
                tv_codigo.setText(codigoEntidad());
                et_concepto.setText(lineaOrdenTrabajo.getConcepto());
                et_comentario.setText(lineaOrdenTrabajo.getComentario());
                et_texto_ampliado.setText(lineaOrdenTrabajo.getObservaciones());
                cb_facturable.setChecked(lineaOrdenTrabajo.isFacturable());
                tv_fecha_consumo.setText(StrUtils.dateToString(lineaOrdenTrabajo.getFecha_consumo(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
                tv_fecha_inicio.setText(StrUtils.dateToString(lineaOrdenTrabajo.getFecha_ini(), ERPMobile.timeNoSecsFormat, ERPMobile.FECHA_BLANCO));
                tv_fecha_fin.setText(StrUtils.dateToString(lineaOrdenTrabajo.getFecha_fin(), ERPMobile.timeNoSecsFormat, ERPMobile.FECHA_BLANCO));
                if (ivasAdapter != null)
                {
                    // iPosIva is updated before setSelection, so the IVA listener sees pos ==
                    // iPosIva and does not treat this as a user change.
                    iPosIva = ivasAdapter.getPosition(lineaOrdenTrabajo.getIva());
                    spinner_iva.setSelection(iPosIva);
                }
            }
            // When the quantity is typed, say "3", et_cantidad is skipped while price, discount
            // percent and discount amount are rewritten. When the discount amount is typed, the
            // percent field is rewritten from it.
            if (editando != CANTIDAD) et_cantidad.setText(ERPMobile.decimalformat.format(lineaOrdenTrabajo.getCantidad()));
            if (editando != PRECIO) et_pvp.setText(df2.format(lineaOrdenTrabajo.getVenta_ud()));
            if (editando != POR_DTO) et_pordto.setText(df2.format(lineaOrdenTrabajo.getPor_dto()));
            if (editando != IMP_DTO) et_impdto.setText(df2.format(importeDescuento()));

            tv_poriva.setText(df2.format(lineaOrdenTrabajo.getPor_iva()));
            // The IVA amount, surcharge amount and total are rounded to two decimals only for
            // display. The line keeps the values that calcular produced.
            tv_impiva.setText(df2.format(ERPMobile.Redondear(lineaOrdenTrabajo.getImp_iva(), 2)));
            tv_porrec.setText(df2.format(lineaOrdenTrabajo.getPor_rec()));
            tv_imprec.setText(df2.format(ERPMobile.Redondear(lineaOrdenTrabajo.getImp_rec(), 2)));
            tv_total.setText(df2.format(ERPMobile.Redondear(lineaOrdenTrabajo.getVenta_total(), 2)));

            if (iTipoLinea == MATERIALES)
            {
                // Stock is shown only when it was loaded and the article affects stock; otherwise
                // the label is cleared.
                if (Stock != null && lineaOrdenTrabajo.getArticulo().isAfecta_stock())
                    tv_stock_actual.setText("(" + getResources().getString(R.string.stock_) + df2.format(Stock.getStock()) + ")");
                else
                    tv_stock_actual.setText(R.string.vacio);
            }

            et_concepto.addTextChangedListener(tw_concepto);
            et_cantidad.addTextChangedListener(tw_cantidad);
            et_pvp.addTextChangedListener(tw_pvp);
            et_pordto.addTextChangedListener(tw_pordto);
            et_impdto.addTextChangedListener(tw_impdto);

            // Nothing here enables the inputs again. Permission is fixed once in
            // consultarPermisos, so a read-only line stays read-only.
            if (!bPermisoEdicion)
            {
                et_concepto.setEnabled(false);
                et_cantidad.setEnabled(false);
                et_pvp.setEnabled(false);
                et_pordto.setEnabled(false);
                et_impdto.setEnabled(false);
                et_comentario.setEnabled(false);
                et_texto_ampliado.setEnabled(false);
                cb_facturable.setEnabled(false);
                spinner_almacen.setEnabled(false);
                spinner_tarifa.setEnabled(false);
                spinner_iva.setEnabled(false);
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::lineaOrdenTrabajoToInterface", error);
        }
    }

    /**
     * Pasa a la línea lo escrito en la interfaz y la valida
     */
    public boolean interfaceToLineaOrdenTrabajo()
    {
        try
        {
            // Checks run in order: something chosen, quantity not blank, discount at most 100. The
            // first failure is shown in an AvisoDialog and the method returns false, leaving the
            // screen open.
            if (codigoEntidad().isEmpty())
                throw new Exception(getResources().getString(iTipoLinea == MATERIALES ? R.string.noarticulos
                        : iTipoLinea == MANO_OBRA ? R.string.nooperarios : iTipoLinea == MAQUINARIA ? R.string.nomaquinaria : R.string.noitems));
            if (et_cantidad.getText().toString().trim().isEmpty())
                throw new Exception(getResources().getString(R.string.cantidad_no_vacio));
            // A blank price or discount reads as 0 through leerImporte. Quantity is checked for
            // blank first, so that it cannot silently become 0.
            lineaOrdenTrabajo.setCantidad(leerImporte(et_cantidad));
            lineaOrdenTrabajo.setVenta_ud(leerImporte(et_pvp));
            lineaOrdenTrabajo.setPor_dto(leerImporte(et_pordto));
            // Only discounts above 100 are refused; a negative discount passes.
            if (lineaOrdenTrabajo.getPor_dto() > 100)
                throw new Exception(getResources().getString(R.string.no_dto_mas_cien));
            lineaOrdenTrabajo.setConcepto(et_concepto.getText().toString());
            lineaOrdenTrabajo.setComentario(et_comentario.getText().toString());
            lineaOrdenTrabajo.setObservaciones(et_texto_ampliado.getText().toString());
            lineaOrdenTrabajo.setFacturable(cb_facturable.isChecked());
            // calcular runs first so that the discount amount and the total use the values just
            // read. The total copies venta_total after the calculation.
            lineaOrdenTrabajo.calcular();
            lineaOrdenTrabajo.setImp_dto(importeDescuento());
            lineaOrdenTrabajo.setTotal(lineaOrdenTrabajo.getVenta_total());
            return true;
        }
        catch (Exception error)
        {
            String sTexto = error.getMessage();
            // A parse failure from df2 has no useful message, so a generic "enter a correct
            // amount" text replaces it.
            if (error instanceof java.text.ParseException) sTexto = getResources().getString(R.string.introduzca_cantidad_correcta);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(REQUEST_AVISO, getResources().getString(R.string.error), sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            return false;
        }
    }

    /**
     * Blank input means 0. DecimalFormat.parse reads the leading number and ignores what follows
     * it, so "12,5x" gives 12.5 in a comma locale. Text with no leading number throws
     * ParseException.
     */
    private double leerImporte(EditText et) throws java.text.ParseException
    {
        String s = et.getText().toString().trim();
        if (s.isEmpty()) return 0;
        return df2.parse(s).doubleValue();
    }

    /** Importe del descuento: cantidad por precio por el porcentaje */
    private double importeDescuento()
    {
        // For example, 3 units × 20.00 × 10% / 100 = 6.00, rounded to two decimals.
        return ERPMobile.Redondear(lineaOrdenTrabajo.getCantidad() * lineaOrdenTrabajo.getVenta_ud() * lineaOrdenTrabajo.getPor_dto() / 100, 2);
    }

    /** Código del artículo, operario, máquina o item de la línea */
    private String codigoEntidad()
    {
        // MAQUINARIA and OTROS_ITEMS both read the item id. A null code becomes "", and callers
        // use an empty result to mean that nothing is chosen yet, which hides save and fails
        // validation.
        String s;
        switch (iTipoLinea)
        {
            case MATERIALES: s = lineaOrdenTrabajo.getArticulo().getArticulo_(); break;
            case MANO_OBRA: s = lineaOrdenTrabajo.getVendedor().getVendedor_(); break;
            default: s = lineaOrdenTrabajo.getItemMaquina().getId_(); break;
        }
        return s == null ? "" : s;
    }

    /**
     * Recalcula la línea con lo que se escribe en cantidad, precio, % o importe de descuento
     */
    private class TextWatcherImporte implements TextWatcher
    {
        /**
         * Which field this watcher updates; it is also passed to the repaint as the field being
         * typed.
         */
        private final int iCampo;

        TextWatcherImporte(int iCampo)
        {
            this.iCampo = iCampo;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // editado is set even when the text is blank or cannot be parsed.
            editado = true;
            try
            {
                // While a field is blank the line keeps its previous value and nothing is
                // recalculated. A blank quantity is only refused when saving.
                if (TextUtils.isEmpty(s)) return;
                // Text that does not parse, such as "-" alone, is logged at debug level and leaves
                // the line unchanged.
                double dValor = df2.parse(s.toString()).doubleValue();
                switch (iCampo)
                {
                    case CANTIDAD: lineaOrdenTrabajo.setCantidad(dValor); break;
                    case PRECIO: lineaOrdenTrabajo.setVenta_ud(dValor); break;
                    case POR_DTO: lineaOrdenTrabajo.setPor_dto(dValor); break;
                    case IMP_DTO:
                        // El importe de descuento se guarda como porcentaje del bruto de la línea
                        double dBruto = lineaOrdenTrabajo.getCantidad() * lineaOrdenTrabajo.getVenta_ud();
                        lineaOrdenTrabajo.setPor_dto(dBruto != 0 ? dValor / dBruto * 100 : 0);
                        break;
                }
                lineaOrdenTrabajo.calcular();
                // Repaints every number except the field being typed, so the cursor stays in
                // place.
                lineaOrdenTrabajoToInterface(iCampo);
            }
            catch (Exception error)
            {
                Log.d("ERPMobile", "LineaOrdenTrabajo: importe no válido " + s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) { }
    }

    /*===========================================================================================
                                        Listas de selección
    ===========================================================================================*/

    /**
     * Carga la lista de lo que se puede poner en la línea: artículos de la familia y subfamilia
     * elegidas, operarios, maquinaria u otros items
     */
    private void cargarEntidades()
    {
        try
        {
            ERPMobile.openDBRead();
            switch (iTipoLinea)
            {
                case MATERIALES:
                    // Articles are filtered by the current sFamilia and sSubfamilia; machinery and
                    // other items by the line type.
                    listaEntidades = new DSArticulo().getArticulos(-1, sFamilia, sSubfamilia, "0");
                    break;
                case MANO_OBRA:
                    listaEntidades = new DSVendedor().getOperariosTrabajo();
                    break;
                default:
                    listaEntidades = new DSItemMaquina().getItemsMaquinas(iTipoLinea);
                    break;
            }
            ERPMobile.closeDB();
            // A null load becomes an empty list, so the adapters and the count below still work.
            if (listaEntidades == null) listaEntidades = new ArrayList<>();

            if (iTipoLinea == MATERIALES)
            {
                articulosAdapter = new ArticulosAdapter(this, listaEntidades, 1);
                articulosAdapter.setItemClickListener(new ArticulosAdapter.OnItemClickListener()
                {
                    public void onItemClick(HashMap<String, String> item)
                    {
                        try
                        {
                            ERPMobile.openDBRead();
                            // List rows hold only the code, so the full article with its
                            // properties and desgloses is loaded on click. articuloClick then
                            // checks it.
                            TArticulo Articulo = new DSArticulo().loadArticulo(item.get("articulo_"), true);
                            ERPMobile.closeDB();
                            articuloClick(Articulo);
                        }
                        catch (Exception error)
                        {
                            Toast.makeText(LineaOrdenTrabajo.this, "Error haciendo click en lista de articulos: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                lv_articulos_lista.setAdapter(articulosAdapter);
            }
            else
            {
                // For non-material lines the row's KEY_ID is what seleccionarEntidad loads.
                entidadesAdapter = new EntidadesTrabajoAdapter(this, listaEntidades, iTipoLinea, new EntidadesTrabajoAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(HashMap<String, String> EntidadTrabajo)
                    {
                        seleccionarEntidad(EntidadTrabajo.get("KEY_ID"));
                    }
                });
                lv_articulos_lista.setAdapter(entidadesAdapter);
            }
            // Shows the number of rows, or nothing when the list is empty.
            tv_tipo_articulos.setText(listaEntidades.isEmpty() ? "" : String.valueOf(listaEntidades.size()));
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::cargarEntidades", error);
        }
    }

    private void filtrarLista(String sTexto)
    {
        // The line type does not change on this screen, so only one of the two adapters is
        // non-null.
        if (articulosAdapter != null) articulosAdapter.getFilter().filter(sTexto);
        if (entidadesAdapter != null) entidadesAdapter.getFilter().filter(sTexto);
    }

    private void cargarFamilias()
    {
        try
        {
            ERPMobile.openDBRead();
            // The family list is built with "Todas" passed as its first entry's text, and the
            // spinner then opens on the saved family.
            familiasParaSpinner = new DSFamilia().getFamiliasParaSpinner("Todas");
            ERPMobile.closeDB();
            FamiliasAdapter familiasAdapter = new FamiliasAdapter(this, R.layout.spinner_item_small, familiasParaSpinner);
            familiasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_familia.setAdapter(familiasAdapter);
            spinner_familia.setSelection(familiasAdapter.getPosition(sFamilia));
            spinner_familia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    //Si es el primer valor de inicialización no se ejecuta
                    if (bInitFamilias) bInitFamilias = false;
                    else
                    {
                        // bInitSubfamilias is set back to true so that the rebuilt subfamily
                        // spinner's first callback is not taken as a user choice.
                        sFamilia = familiasParaSpinner.get(pos).getFamilia_();
                        sSubfamilia = "";
                        bInitSubfamilias = true;
                        cargarSubfamilias();
                        recargarArticulos();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaOrdenTrabajo::cargarFamilias", error); }
    }

    private void cargarSubfamilias()
    {
        try
        {
            ERPMobile.openDBRead();
            // The subfamilies depend on sFamilia, so this must run after sFamilia is set.
            subfamiliasParaSpinner = new DSSubfamilia().getSubfamiliasParaSpinner(sFamilia, "Todas");
            ERPMobile.closeDB();
            SubfamiliasAdapter subfamiliasAdapter = new SubfamiliasAdapter(this, R.layout.spinner_item_small, subfamiliasParaSpinner);
            subfamiliasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_subfamilia.setAdapter(subfamiliasAdapter);
            spinner_subfamilia.setSelection(subfamiliasAdapter.getPosition(sSubfamilia));
            spinner_subfamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    if (bInitSubfamilias) bInitSubfamilias = false;
                    else
                    {
                        //Si pos == 0 no hay subfamilia seleccionada
                        sSubfamilia = pos > 0 ? subfamiliasParaSpinner.get(pos).getSubfamilia_() : "";
                        recargarArticulos();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaOrdenTrabajo::cargarSubfamilias", error); }
    }

    /** Recarga los artículos al cambiar de familia o subfamilia y guarda las elegidas */
    private void recargarArticulos()
    {
        // The family and subfamily are saved as preferences, so the next new material line opens
        // on them.
        ERPMobile.setStringPref(ERPMobile.bdPrefs, "KEY_ULTIMA_FAMILIA", sFamilia);
        ERPMobile.setStringPref(ERPMobile.bdPrefs, "KEY_ULTIMA_SUBFAMILIA", sSubfamilia);
        cargarEntidades();
        // The new adapter starts unfiltered, so text already typed in the search box is applied
        // again.
        if (!et_concepto.getText().toString().isEmpty()) filtrarLista(et_concepto.getText().toString());
    }

    private void cargarAlmacenes()
    {
        try
        {
            ERPMobile.openDBRead();
            almacenesParaSpinner = new DSAlmacen().getAlmacenesParaSpinner("");
            ERPMobile.closeDB();
            almacenesAdapter = new AlmacenesAdapter(this, R.layout.spinner_item_small, almacenesParaSpinner);
            almacenesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_almacen.setAdapter(almacenesAdapter);
            // The warehouse that the screen sets is recorded in iPosAlmacen. The listener only
            // reacts to a position different from it, so the initial selection is not treated as
            // an edit.
            iPosAlmacen = almacenesAdapter.getPosition(almacen_);
            spinner_almacen.setSelection(iPosAlmacen);
            spinner_almacen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    if (pos != iPosAlmacen)
                    {
                        iPosAlmacen = pos;
                        editado = true;
                        // A warehouse change updates the line and almacen_ and then reloads stock
                        // for the new warehouse. Prices are not recalculated.
                        lineaOrdenTrabajo.setAlmacen(almacenesParaSpinner.get(pos));
                        almacen_ = lineaOrdenTrabajo.getAlmacen().getAlmacen_();
                        cargarStock();
                        lineaOrdenTrabajoToInterface(NINGUNO);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaOrdenTrabajo::cargarAlmacenes", error); }
    }

    private void cargarIvas()
    {
        try
        {
            ERPMobile.openDBRead();
            ivasParaSpinner = new DSIva().getIvasParaSpinner("");
            ERPMobile.closeDB();
            ivasAdapter = new IvasAdapter(this, R.layout.spinner_item_small, ivasParaSpinner);
            ivasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_iva.setAdapter(ivasAdapter);
            // No selection is set here. The first repaint selects the line's IVA and records
            // iPosIva, and until then position 0 matches the initial iPosIva, so it is ignored.
            spinner_iva.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    if (pos != iPosIva)
                    {
                        iPosIva = pos;
                        editado = true;
                        // A user change copies the new IVA's percentages to the line and
                        // recalculates.
                        asignarIva(ivasParaSpinner.get(pos));
                        lineaOrdenTrabajo.calcular();
                        lineaOrdenTrabajoToInterface(NINGUNO);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaOrdenTrabajo::cargarIvas", error); }
    }

    /**
     * Tarifas de la línea: las del artículo para materiales y las dos tarifas del operario para la
     * mano de obra (la magnitud de la línea dice cuál se aplica)
     */
    private void cargarTarifas()
    {
        try
        {
            ArrayList<SpinnerUtils> slTarifas = new ArrayList<>();
            int iPos = 0;
            if (iTipoLinea == MATERIALES)
            {
                ERPMobile.openDBRead();
                DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
                tarifasArticulo = dsTarifaArticulo.loadTarifasArticulo(lineaOrdenTrabajo.getArticulo());
                slTarifas = dsTarifaArticulo.loadTarifasArticuloParaSpinner("", lineaOrdenTrabajo.getArticulo());
                ERPMobile.closeDB();
                // Preselects the client's tariff; iPos stays 0 if none matches. The loop does not
                // stop at a match, so the last matching entry wins.
                for (int i = 0; i < tarifasArticulo.size(); i++)
                    if (tarifasArticulo.get(i).getsTarifaArticulo_().equals(Cliente.getTarifa_articulo_())) iPos = i;
            }
            else if (iTipoLinea == MANO_OBRA)
            {
                TVendedor Operario = lineaOrdenTrabajo.getVendedor();
                // Labour offers the operator's two rates, keyed "1" and "2" and shown as
                // "magnitude name: amount €".
                slTarifas.add(new SpinnerUtils("1", Operario.getMagnitud_1().getNombre() + ": " + df2.format(Operario.getTarifa_1()) + " \u20ac"));
                slTarifas.add(new SpinnerUtils("2", Operario.getMagnitud_2().getNombre() + ": " + df2.format(Operario.getTarifa_2()) + " \u20ac"));
                // Magnitude 2 maps to position 1 and any other magnitude to position 0.
                iPos = lineaOrdenTrabajo.getMagnitud_() == 2 ? 1 : 0;
            }
            ArrayAdapter<SpinnerUtils> tarifasAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_small, slTarifas);
            tarifasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_tarifa.setAdapter(tarifasAdapter);
            // An empty tariff list, or a position beyond it, falls back to 0. Preselecting an
            // entry does not change the line's price.
            iPosTarifa = slTarifas.size() > iPos ? iPos : 0;
            spinner_tarifa.setSelection(iPosTarifa);
            spinner_tarifa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    if (pos != iPosTarifa)
                    {
                        iPosTarifa = pos;
                        editado = true;
                        // For materials the chosen tariff's base price is used as it is; the
                        // client's increment is applied only in seleccionarArticulo.
                        if (iTipoLinea == MATERIALES)
                            lineaOrdenTrabajo.setVenta_ud(tarifasArticulo.get(pos).getdBaseTarifa());
                        else
                            asignarTarifaOperario(pos + 1);
                        lineaOrdenTrabajo.calcular();
                        lineaOrdenTrabajoToInterface(NINGUNO);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaOrdenTrabajo::cargarTarifas", error); }
    }

    /*===========================================================================================
                                        Selección
    ===========================================================================================*/

    /**
     * Comprueba el artículo elegido: dado de baja, inexistente o con más de una propiedad no se
     * puede usar. Con propiedades de valores fijos se pide el desglose; con una sola propiedad de
     * valores dinámicos el lote lo asigna la orden al guardar la línea.
     */
    public void articuloClick(TArticulo Articulo)
    {
        String sTexto = null;
        if (Articulo == null || !Articulo.isExiste())
            sTexto = getResources().getString(R.string.aviso_articulo_no_existe_no_vender);
        else if (Articulo.isBaja())
            sTexto = getResources().getString(R.string.aviso_articulo_dado_baja);
        else if (Articulo.getPropiedades().size() >= 2)
            sTexto = getResources().getString(R.string.aviso_error_propiedades);
        // When a check fails only the warning is shown and nothing is put on the line.
        if (sTexto != null)
        {
            AvisoDialog dialogFragment = AvisoDialog.newInstance(REQUEST_AVISO, getResources().getString(R.string.error), sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
        else if (Articulo.getPropiedades().size() == 1 && !Articulo.getPropiedades().get(0).isValoresdinamicos())
            pedirDesglose(Articulo);
        else
            seleccionarArticulo(Articulo);
    }

    /** Lista de desgloses del artículo para elegir uno (petición REQUEST_DESGLOSE) */
    private void pedirDesglose(TArticulo Articulo)
    {
        ERPMobile.openDBRead();
        // Desgloses are loaded for the current warehouse. If there are none, the article is
        // selected without a desglose instead of showing an empty dialog.
        desglosesArticulo = new DSDesglose().loadDesglosesArticulo(almacen_, Articulo.getArticulo_());
        ERPMobile.closeDB();
        if (desglosesArticulo == null || desglosesArticulo.isEmpty())
        {
            seleccionarArticulo(Articulo);
            return;
        }
        // The article is kept so that onFinishFragmentDialog can finish the selection once the
        // user picks an entry.
        ArticuloConDesgloses = Articulo;
        ArrayList<SpinnerUtils> slDesgloses = new ArrayList<>();
        for (TDesglose Desglose : desglosesArticulo)
            slDesgloses.add(new SpinnerUtils(String.valueOf(Desglose.getDesglose_()), textoDesglose(Desglose)));
        ArrayAdapter<SpinnerUtils> desglosesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, slDesgloses);
        desglosesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        SpinnerDialog dialogFragment = SpinnerDialog.newInstance(REQUEST_DESGLOSE, Articulo.getNombre(), getResources().getString(R.string.desgloses_articulo));
        dialogFragment.setAdapter(desglosesAdapter);
        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
    }

    /** "Talla: M; Color: Rojo; " */
    private String textoDesglose(TDesglose Desglose)
    {
        String sTexto = "";
        for (TValorPropiedad ValorPropiedad : Desglose.getValoresPropiedades())
        {
            // A missing property gives an empty name. A non-empty description is preferred over
            // the raw value. An empty desglose gives "".
            String sNombre = ValorPropiedad.getPropiedad() != null ? ValorPropiedad.getPropiedad().getNombre() : "";
            String sValor = ValorPropiedad.getDescripcion() != null && !ValorPropiedad.getDescripcion().isEmpty() ? ValorPropiedad.getDescripcion() : ValorPropiedad.getValor();
            sTexto = sTexto + sNombre + ": " + sValor + "; ";
        }
        return sTexto;
    }

    /**
     * Pone el artículo en la línea con su IVA, su coste y el precio de la tarifa del cliente
     * (con su incremento), y muestra sus datos
     */
    public void seleccionarArticulo(TArticulo Articulo)
    {
        try
        {
            editado = true;
            lineaOrdenTrabajo.setArticulo(Articulo);
            // The concept is the article name, followed by "; " and the desglose text when a
            // desglose is chosen.
            String sConcepto = Articulo.getNombre();
            if (Articulo.getDesgloseSeleccionado() != null)
                sConcepto = sConcepto + "; " + textoDesglose(Articulo.getDesgloseSeleccionado());
            lineaOrdenTrabajo.setConcepto(sConcepto);
            asignarIva(Articulo.getIva());
            lineaOrdenTrabajo.setCoste_ud(Articulo.getCoste());

            ERPMobile.openDBRead();
            int iDesglose = Articulo.getDesgloseSeleccionado() != null ? Articulo.getDesgloseSeleccionado().getDesglose_() : 0;
            // The tariff to apply depends on the article, the desglose (0 when none) and the
            // client's tariff. With no tariff found the price is 0.
            TTarifaArticulo Tarifa = new DSTarifaArticulo().loadTarifaAplicar(Articulo.getArticulo_(), iDesglose, Cliente.getTarifa_articulo_());
            ERPMobile.closeDB();
            double dPrecio = Tarifa != null ? Tarifa.getdBaseTarifa() : 0;
            // Only a positive increment, rounded to two decimals, raises the price: base 10.00
            // with increment 5 gives 10.50.
            if (ERPMobile.Redondear(Cliente.getIncremento(), 2) > 0)
                dPrecio = dPrecio * (1 + ERPMobile.Redondear(Cliente.getIncremento(), 2) / 100);
            lineaOrdenTrabajo.setVenta_ud(dPrecio);
            // Tasa por unidad: importe fijo del artículo o porcentaje del precio
            double dTasa = Articulo.getPortasa() != 0 ? dPrecio * Articulo.getPortasa() / 100 : 0;
            if (Articulo.getImptasa() != 0) dTasa = Articulo.getImptasa();
            lineaOrdenTrabajo.setTasa_ud(dTasa);

            // The tariff spinner and stock are loaded before the line is calculated and the data
            // panel is shown, and the repaint comes last so it sees the final values.
            cargarDatosArticulo();
            lineaOrdenTrabajo.calcular();
            mostrarDatosLinea();
            lineaOrdenTrabajoToInterface(NINGUNO);
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::seleccionarArticulo", error);
            Toast.makeText(this, "Error seleccionando artículo: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pone en la línea el operario (mano de obra), la máquina o el item elegido con su tarifa y su
     * coste. El IVA es el de reparaciones.
     */
    public void seleccionarEntidad(String id_)
    {
        try
        {
            editado = true;
            ERPMobile.openDBRead();
            if (iTipoLinea == MANO_OBRA)
            {
                // The database is closed in each branch right after its load.
                TVendedor Operario = new DSVendedor().loadVendedor(id_);
                ERPMobile.closeDB();
                lineaOrdenTrabajo.setVendedor(Operario);
                lineaOrdenTrabajo.setConcepto(Operario.getNombre());
                // The client's tarifa_rep picks the operator's second rate when it is 2, and the
                // first rate otherwise.
                asignarTarifaOperario(Cliente.getTarifa_rep() == 2 ? 2 : 1);
            }
            else
            {
                lineaOrdenTrabajo.setItemMaquina(new DSItemMaquina().loadItemMaquina(id_, iTipoLinea));
                ERPMobile.closeDB();
                lineaOrdenTrabajo.setConcepto(lineaOrdenTrabajo.getItemMaquina().getDescripcion());
                lineaOrdenTrabajo.setVenta_ud(lineaOrdenTrabajo.getItemMaquina().getTarifa());
                lineaOrdenTrabajo.setCoste_ud(lineaOrdenTrabajo.getItemMaquina().getCoste());
            }
            asignarIva(new TArticulo("^REP").getIva());
            // For labour this fills the two-rate spinner. Machinery and other items get an empty
            // tariff spinner and no stock.
            cargarDatosArticulo();
            lineaOrdenTrabajo.calcular();
            mostrarDatosLinea();
            lineaOrdenTrabajoToInterface(NINGUNO);
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::seleccionarEntidad", error);
        }
    }

    /** Tarifa y coste 1 o 2 del operario, según la magnitud */
    private void asignarTarifaOperario(int iMagnitud)
    {
        TVendedor Operario = lineaOrdenTrabajo.getVendedor();
        // The magnitude is stored on the line, so cargarTarifas preselects the matching rate
        // entry.
        lineaOrdenTrabajo.setMagnitud_(iMagnitud);
        lineaOrdenTrabajo.setVenta_ud(iMagnitud == 2 ? Operario.getTarifa_2() : Operario.getTarifa_1());
        lineaOrdenTrabajo.setCoste_ud(iMagnitud == 2 ? Operario.getCoste_2() : Operario.getCoste_1());
    }

    private void asignarIva(TIva Iva)
    {
        // A null IVA becomes an empty TIva. Its percentages are copied into the line's own IVA and
        // surcharge fields.
        if (Iva == null) Iva = new TIva();
        lineaOrdenTrabajo.setIva(Iva);
        lineaOrdenTrabajo.setPor_iva(Iva.getIva());
        lineaOrdenTrabajo.setPor_rec(Iva.getRec());
    }

    /** Tarifas y stock de lo que lleva la línea */
    private void cargarDatosArticulo()
    {
        cargarTarifas();
        if (iTipoLinea == MATERIALES) cargarStock();
    }

    /**
     * Stock del artículo en el almacén, menos lo que ya llevan las otras líneas de materiales de
     * la orden de trabajo con el mismo artículo y desglose
     */
    private void cargarStock()
    {
        try
        {
            ERPMobile.openDBRead();
            // Stock is read for the current almacen_; a missing stock record leaves Stock null and
            // the label empty.
            Stock = lineaOrdenTrabajo.getArticulo().loadStockEnAlmacen(almacen_);
            ERPMobile.closeDB();
            if (Stock == null) return;
            int iDesglose = lineaOrdenTrabajo.getArticulo().getDesgloseSeleccionado() != null ? lineaOrdenTrabajo.getArticulo().getDesgloseSeleccionado().getDesglose_() : 0;
            // Other material lines of the order with the same article and desglose are subtracted,
            // matching "no desglose" as 0. For example, stock 10 with other lines of 3 and 2 shows
            // 5. The identity check skips this line object, so its own quantity is not subtracted.
            for (TLineaOrdenTrabajo Linea : ERPMobile.LineasOrdenParaComprobacion)
            {
                int iDesgloseLinea = Linea.getArticulo().getDesgloseSeleccionado() != null ? Linea.getArticulo().getDesgloseSeleccionado().getDesglose_() : 0;
                if (Linea != lineaOrdenTrabajo && lineaOrdenTrabajo.getArticulo().getArticulo_().equals(Linea.getArticulo().getArticulo_()) && iDesglose == iDesgloseLinea)
                    Stock.setStock(Stock.getStock() - Linea.getCantidad());
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::cargarStock", error);
        }
    }

    /** Si se encuentra el código de barras de un artículo se pone en la línea */
    public void codigoBarrasEncontrado(String codigoBarras_)
    {
        try
        {
            // Barcodes only find articles, so other line types ignore them.
            if (iTipoLinea != MATERIALES) return;
            ERPMobile.openDBRead();
            TArticulo Articulo = new DSArticulo().buscarArticuloPorCB(codigoBarras_);
            ERPMobile.closeDB();
            // Leaves camera mode whether or not the code is found.
            if (modo_busqueda == LECTOR_CB) mostrarBusquedaPorTexto();
            if (Articulo != null)
            {
                ERPMobile.openDBRead();
                // A barcode can point to a specific desglose. It is kept across the full reload,
                // and the article is then selected directly. Without a desglose the article goes
                // through articuloClick's checks and desglose request.
                TDesglose Desglose = Articulo.getDesgloseSeleccionado();
                Articulo = new DSArticulo().loadArticulo(Articulo.getArticulo_(), true);
                ERPMobile.closeDB();
                if (Desglose != null)
                {
                    Articulo.setDesgloseSeleccionado(Desglose);
                    seleccionarArticulo(Articulo);
                }
                else
                    articuloClick(Articulo);
            }
            else
            {
                // The warning includes the code that was read.
                String sTexto = "No existe ningún artículo con ese código de barras (" + codigoBarras_ + ")";
                AvisoDialog dialogFragment = AvisoDialog.newInstance(REQUEST_AVISO, getResources().getString(R.string.error), sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::codigoBarrasEncontrado", error);
        }
    }

    /*===========================================================================================
                                        Fechas
    ===========================================================================================*/

    public void pedirFechaConsumo()
    {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the line's date, or on today when the date is blank.
        if (!lineaOrdenTrabajo.getFecha_consumo().equals(ERPMobile.FECHA_BLANCO)) calendar.setTime(lineaOrdenTrabajo.getFecha_consumo());
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
            {
                editado = true;
                calendar.set(year, monthOfYear, dayOfMonth);
                // A year of 1900 or earlier is stored as the blank date. Only the label is
                // refreshed, and no recalculation follows.
                lineaOrdenTrabajo.setFecha_consumo(year <= 1900 ? ERPMobile.FECHA_BLANCO : calendar.getTime());
                tv_fecha_consumo.setText(StrUtils.dateToString(lineaOrdenTrabajo.getFecha_consumo(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Hora de inicio o de fin del trabajo. Con las dos, la cantidad pasa a ser las horas entre
     * ellas (de 9:00 a 10:30, 1,5).
     */
    public void pedirHora(final boolean bInicio)
    {
        // The picker opens on the current time, not on the line's stored hour.
        final Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute)
            {
                try
                {
                    editado = true;
                    // Both hours are parsed with the same hour-and-minute format, so their
                    // difference is the time of day between them.
                    Date dHora = ERPMobile.timeNoSecsFormat.parse(String.format("%02d:%02d", hourOfDay, minute));
                    if (bInicio) lineaOrdenTrabajo.setFecha_ini(dHora);
                    else lineaOrdenTrabajo.setFecha_fin(dHora);
                    // The quantity changes only when both hours are set and the end is after the
                    // start. An end before the start, for example 22:00 to 02:00, leaves the
                    // quantity as it was.
                    if (!lineaOrdenTrabajo.getFecha_ini().equals(ERPMobile.FECHA_BLANCO) && !lineaOrdenTrabajo.getFecha_fin().equals(ERPMobile.FECHA_BLANCO)
                            && lineaOrdenTrabajo.getFecha_fin().after(lineaOrdenTrabajo.getFecha_ini()))
                    {
                        // From 9:00 to 9:20 the difference is 1,200,000 ms / 3,600,000 = 0.333…,
                        // which rounds to 0.33 hours.
                        double dHoras = (lineaOrdenTrabajo.getFecha_fin().getTime() - lineaOrdenTrabajo.getFecha_ini().getTime()) / 3600000.0;
                        lineaOrdenTrabajo.setCantidad(ERPMobile.Redondear(dHoras, 2));
                        lineaOrdenTrabajo.calcular();
                    }
                    lineaOrdenTrabajoToInterface(NINGUNO);
                }
                catch (Exception error)
                {
                    Log.e("ERPMobile", "Error en LineaOrdenTrabajo::pedirHora", error);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show(getFragmentManager(), "TimeDialogFragment");
    }

    /*===========================================================================================
                                        Modos de la pantalla
    ===========================================================================================*/

    public void mostrarBusquedaPorTexto()
    {
        // Leaving camera mode removes the capture fragment. In list mode the code row is hidden,
        // and invalidateOptionsMenu makes onPrepareOptionsMenu recompute the items for the new
        // mode.
        deshabilitarBusquedaPorCB();
        modo_busqueda = LISTA;
        layout_busqueda_cb.setVisibility(View.GONE);
        layout_busqueda_texto.setVisibility(View.VISIBLE);
        layout_lista_articulos.setVisibility(View.VISIBLE);
        layout_datos.setVisibility(View.GONE);
        layout_codigo.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    public void mostrarBusquedaPorCB()
    {
        // The capture fragment is placed inside the barcode layout, which is the only panel left
        // visible in this mode.
        habilitarBusquedaPorCB();
        modo_busqueda = LECTOR_CB;
        layout_busqueda_cb.setVisibility(View.VISIBLE);
        layout_busqueda_texto.setVisibility(View.GONE);
        layout_lista_articulos.setVisibility(View.GONE);
        layout_datos.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    public void mostrarDatosLinea()
    {
        deshabilitarBusquedaPorCB();
        modo_busqueda = DATOS;
        layout_busqueda_cb.setVisibility(View.GONE);
        layout_busqueda_texto.setVisibility(View.VISIBLE);
        layout_lista_articulos.setVisibility(View.GONE);
        layout_datos.setVisibility(View.VISIBLE);
        layout_codigo.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    public void habilitarBusquedaPorCB()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out any fragment already in the container, and the tag lets
        // deshabilitarBusquedaPorCB find it later.
        ft.replace(R.id.linea_orden_trabajo_layout_busqueda_cb, new CaptureActivity(), TAG_LECTOR);
        ft.commit();
    }

    public void deshabilitarBusquedaPorCB()
    {
        FragmentManager fm = getSupportFragmentManager();
        CaptureActivity captureFrag = (CaptureActivity) fm.findFragmentByTag(TAG_LECTOR);
        if (captureFrag != null) fm.beginTransaction().remove(captureFrag).commit();
    }

    public void cambioCamara()
    {
        deshabilitarBusquedaPorCB();
        // Switches the stored camera value between 1 and 0, then removes and adds the capture
        // fragment again. A missing value counts as 1, so the first switch stores 0.
        int ultimacamara = ERPMobile.bdPrefs.getInt("ultima_camara", 1);
        ERPMobile.setIntPref(ERPMobile.bdPrefs, "ultima_camara", ultimacamara == 1 ? 0 : 1);
        habilitarBusquedaPorCB();
    }

    /*===========================================================================================
                                        Menú
    ===========================================================================================*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.linea_orden_trabajo_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item_guardar = menu.findItem(R.id.linea_orden_trabajo_menu_guardar);
        MenuItem item_codigobarras = menu.findItem(R.id.linea_orden_trabajo_menu_buscar_codigobarras);
        MenuItem item_cambio_camara = menu.findItem(R.id.linea_orden_trabajo_menu_cambio_camara);
        MenuItem item_texto = menu.findItem(R.id.linea_orden_trabajo_menu_buscar_texto);
        MenuItem item_teclado = menu.findItem(R.id.linea_orden_trabajo_menu_alternar_teclado);

        //Guardar solo con permiso y con algo elegido en la línea
        if (!bPermisoEdicion)
        {
            // Without permission editado is reset here, so cancelling then leaves without asking
            // for confirmation.
            editado = false;
            item_guardar.setVisible(false);
        }
        else
            item_guardar.setVisible(!codigoEntidad().isEmpty());

        int NumeroCamaras = 0;
        // If the camera count cannot be read it stays 0, and the camera switch is hidden.
        try { NumeroCamaras = Camera.getNumberOfCameras(); } catch (Exception error) { }

        //El lector de códigos de barras solo busca artículos
        boolean bLector = iTipoLinea == MATERIALES && Permisos.checkPermission(this, Manifest.permission.CAMERA);
        item_codigobarras.setVisible(bLector && modo_busqueda == LISTA);
        item_texto.setVisible(modo_busqueda == LECTOR_CB);
        item_cambio_camara.setVisible(modo_busqueda == LECTOR_CB && NumeroCamaras > 1);
        item_teclado.setVisible(modo_busqueda == LISTA);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.linea_orden_trabajo_menu_guardar) {
            lineaAOrdenTrabajo();
            return true;
        } else if (itemId == R.id.linea_orden_trabajo_menu_buscar_codigobarras) {
            mostrarBusquedaPorCB();
            return true;
        } else if (itemId == R.id.linea_orden_trabajo_menu_cambio_camara) {
            cambioCamara();
            return true;
        } else if (itemId == R.id.linea_orden_trabajo_menu_buscar_texto) {
            mostrarBusquedaPorTexto();
            return true;
        } else if (itemId == R.id.linea_orden_trabajo_menu_alternar_teclado) {
            // Switches the search box keyboard between numeric and text, so codes can be typed
            // with the numeric keyboard.
            if (et_concepto.getInputType() == InputType.TYPE_CLASS_NUMBER)
                et_concepto.setInputType(InputType.TYPE_CLASS_TEXT);
            else
                et_concepto.setInputType(InputType.TYPE_CLASS_NUMBER);
            return true;
        } else if (itemId == R.id.linea_orden_trabajo_menu_cancelar || itemId == android.R.id.home) {
            cancelar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Un lector externo escribe el código y un Enter sobre la búsqueda de artículos
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try
        {
            // Device id -1 is KeyCharacterMap.VIRTUAL_KEYBOARD, so keys from the on-screen
            // keyboard are skipped. Only key-up events from a physical device count, on a
            // materials line in list mode with the search box focused.
            if (event.getDeviceId() != -1 && iTipoLinea == MATERIALES && modo_busqueda == LISTA
                    && event.getAction() == KeyEvent.ACTION_UP && et_concepto.hasFocus())
            {
                // Keys 8, 4, 1 and then Enter search for "841". The buffer is emptied before the
                // search, and keys whose getNumber is 0 are not added.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && !codigoBarras_.isEmpty())
                {
                    String codigo = codigoBarras_;
                    codigoBarras_ = "";
                    codigoBarrasEncontrado(codigo);
                }
                else if (event.getNumber() != 0)
                    codigoBarras_ += event.getNumber();
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::dispatchKeyEvent", error);
        }
        // The event still reaches the view, so the typed characters also appear in et_concepto and
        // filter the list.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        // In camera mode back returns to the list instead of cancelling the line.
        if (modo_busqueda == LECTOR_CB)
            mostrarBusquedaPorTexto();
        else
            cancelar();
    }

    private void abrirFichaArticulo(String articulo_)
    {
        // The article screen is opened without a result. Returning from it runs onResume again,
        // and cb is already null by then.
        Intent abrirArticulo = new Intent(this, Articulo.class);
        abrirArticulo.putExtra("KEY_ARTICULO", articulo_);
        abrirArticulo.putExtra("KEY_TAB_DEFECTO", "Datos");
        abrirArticulo.putExtra("KEY_ACTIVITY_RETURN", true);
        startActivity(abrirArticulo);
    }

    /*===========================================================================================
                                        Salida
    ===========================================================================================*/

    /**
     * Devuelve la línea a la orden de trabajo (RESULT_OK) si los datos son correctos
     */
    private void lineaAOrdenTrabajo()
    {
        // Without permission, or when validation fails, the screen stays open; the validation has
        // already shown its warning.
        if (!bPermisoEdicion || !interfaceToLineaOrdenTrabajo()) return;
        try
        {
            Intent guardarLinea = new Intent();
            // The whole line is serialized into KEY_LINEA_ORDEN_TRABAJO, and the keyboard is
            // hidden before finishing.
            guardarLinea.putExtra("KEY_LINEA_ORDEN_TRABAJO", lineaOrdenTrabajo.lineaOrdenTrabajoToJSONObject().toString());
            setResult(Activity.RESULT_OK, guardarLinea);
            ERPMobile.hideKeyboard(this);
            finish();
        }
        catch (Exception error)
        {
            Toast.makeText(this, "Error enviando línea a la orden de trabajo: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pide confirmación si hay cambios
     */
    private void cancelar()
    {
        if (editado)
        {
            // The dialog has a negative button, and its answer arrives in onFinishFragmentDialog
            // as REQUEST_CANCELAR.
            AvisoDialog dialogFragment = AvisoDialog.newInstance(REQUEST_CANCELAR, getResources().getString(R.string.cancelar_linea), getResources().getString(R.string.texto_cancelar_linea));
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
        else
            volverAOrdenTrabajo();
    }

    /**
     * Cancela: una línea editada vuelve tal como llegó, para que la orden la recupere
     */
    private void volverAOrdenTrabajo()
    {
        Intent cancelarLinea = new Intent();
        // A new line is cancelled without any extra, while an edited line returns its original
        // JSON.
        if (!bNuevaLinea) cancelarLinea.putExtra("KEY_LINEA_ORDEN_TRABAJO", sLineaOriginal);
        setResult(Activity.RESULT_CANCELED, cancelarLinea);
        finish();
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data)
    {
        try
        {
            if (RequestCode == REQUEST_CANCELAR)
            {
                // Only a positive answer leaves; otherwise the user keeps editing.
                if (ResultCode == RESULT_OK) volverAOrdenTrabajo();
            }
            else if (RequestCode == REQUEST_DESGLOSE)
            {
                if (ResultCode == RESULT_OK && ArticuloConDesgloses != null)
                {
                    // A position of -1 leaves the article without a desglose, but it is still
                    // selected.
                    int iPos = data.getIntExtra("KEY_SPINNER", -1);
                    if (iPos >= 0) ArticuloConDesgloses.setDesgloseSeleccionado(desglosesArticulo.get(iPos));
                    seleccionarArticulo(ArticuloConDesgloses);
                }
                // The pending article is cleared whatever the answer, so a later dialog cannot
                // reuse it. REQUEST_AVISO results need no action.
                ArticuloConDesgloses = null;
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaOrdenTrabajo::onFinishFragmentDialog", error);
        }
    }
}

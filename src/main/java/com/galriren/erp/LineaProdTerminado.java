/*
 * Edits one finished-product line of a manufacturing document and returns it to the caller as
 * JSON. An existing line from the intent opens in article-data view; a series and type start a new
 * line whose article is picked from a family-filtered list or by barcode (typed, scanned, or
 * passed in the intent), with a camera capture fragment also available. List clicks and looked-up
 * codes go through articuloClick, an optional property dialog and seleccionarArticulo, which fills
 * lineaProductoTerminado and refreshes the fields. The modo_busqueda field (0 data, 1 list, 2
 * barcode) drives layouts, menu items and filtering, and editado decides whether leaving asks
 * first. Saving runs interfaceToLineaDocumento then lineaADocumento.
 */
package com.galriren.erp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbedor.dialog.SpotsDialog;
import com.lanronia.javaandroid.TJSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.galriren.adapters.ArticulosAdapter;
import com.galriren.adapters.FamiliasAdapter;
import com.galriren.adapters.SubfamiliasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.ERPMobileSQLiteHelper;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TFamilia;
import com.galriren.clases.TFormulaFabricacion;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.clases.TSubfamilia;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSFamilia;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSSubfamilia;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.Permisos;
import com.galriren.utils.SpinnerUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import mirko.android.datetimepicker.date.DatePickerDialog;

import org.json.JSONObject;

/**
 * The AvisoDialog request codes used below are 11, 12, 13, 14, 22, 131 and 134.
 * onFinishFragmentDialog has a branch for 12, 13, 22, 131 and 134 only, so the answers to 11
 * (validation errors) and 14 (article and quantity warnings) trigger no further action in this
 * class.
 */
public class LineaProdTerminado extends AppCompatActivity implements ERPMobileDialogInterface
{

    //Interfaz de la aplicación
    private Calendar calendar_fecha = Calendar.getInstance();
    /**
     * Formula the user agreed to apply through dialog 131; null until then. While it is null and
     * formulas are selectable, interfaceToLineaDocumento asks again. lineaADocumento sends its key
     * as KEY_FORMULA, or an empty string when it is null.
     */
    private SpinnerUtils spuFormulaSeleccionada = null;

        //txts de la interfaz
        private TextView
                tv_articulo,
                tv_articulo_,
                tv_nuevalinea,
                tv_lista_articulos,
                tv_tipo_articulos;
        /**
         * Shows the stock held in Stock for articles that affect stock, a fixed 'Art. No
         * Stockable' text otherwise, and an empty text when the lookup throws, as when Stock was
         * never loaded, which is the case on the edit path until an article is selected.
         */
        private TextView 	tv_stock;
        /**
         * Both cost labels are written by lineaProductoTerminadoToInterface and, on save, parsed
         * back with df2 into the line's coste and total. The text they show is therefore what gets
         * stored, not a fresh calculation.
         */
        private TextView 	tv_coste_ud, tv_coste_total;

        //Campos y textos
        private EditText 	et_articulo,
                et_cantidad,
                et_imputacion,
                et_fecha,
                et_valor,
                et_observaciones;
        /**
         * These panels are switched between the list, barcode and article-data views by
         * mostrarBusquedaPorTexto, mostrarBusquedaPorCB and mostrarDatosArticulo. Each of those
         * three sets the visibility of the same eight views, so the resulting layout does not
         * depend on which view was shown before.
         */
        private LinearLayout
                layout_busqueda_cb,
                layout_busqueda_texto,
                layout_lista_articulos,
                layout_datos_articulo,
                layout_cabecera_articulo,
                barra_estado,
                layout_observaciones,
                layout_formula,
                layout_header,
                layout_codigo_articulo;
        /**
         * Each separator is hidden together with its section: sep_formula with the formula row in
         * cargarFormulas, and sep_observaciones with the notes when the hide-notes preference is
         * on.
         */
        private View sep_formula, sep_observaciones;
        private LinearLayout layout_filtro_familia, layout_filtro_subfamilia;
        private TextView tv_lista_articulo_titulo;

        //Listeners de los campos
        private TextWatcher tw_articulo, textWatcher_cantidad, textWatcher_imputacion;
        /**
         * When cantidad or imputación loses focus the cost is recalculated and every field is
         * rewritten from the line with NINGUNO, including the one just left, so its text is
         * reformatted with ERPMobile.decimalformat.
         */
        private View.OnFocusChangeListener focusChange_cantidad, focusChange_imputacion;
        private View.OnLongClickListener longclick_precio, longclick_titulo_precio;

        //Combos de Familia y Subfamilia
        private Spinner spinner_familia, spinner_subfamilia;
        /**
         * Holds the formula choices. It is enabled only in the selectable mode of cargarFormulas,
         * and disabled both for a fixed formula and when editing is not permitted.
         */
        private Spinner spinner_formula;
        /**
         * Filled by cargarFormulas, either from DSArticulo.listaFormulas for the line's article or
         * as a single entry built from the formula already stored on the line.
         */
        private ArrayList<SpinnerUtils> listaFormulas;
        private ArrayAdapter<SpinnerUtils> adapterFormulas;

        //ListView articulos
        private RecyclerView listview_articulos;
        private ArticulosAdapter articulosAdapter;
        private GridLayoutManager glManager;
        /**
         * Each row is a map read by key: 'articulo_' for the code and 'nombre' for the name. The
         * header sort and both click listeners depend on those keys. The whole list is replaced by
         * CargarArticulos and by the reload in beforeTextChanged.
         */
        private ArrayList<HashMap<String, String>> listaArticulos;
        private ArticulosAdapter.OnItemClickListener click_ListaArticulos;
        private ArticulosAdapter.OnItemLongClickListener longclick_ListaArticulos;
        private View mViewArticuloSeleccionado;

        //Data Sources
        private TLineaDocumento lineaProductoTerminado, lineaProductoTerminadoOriginal;
        /**
         * Stock of the selected article in almacen_, loaded only in seleccionarArticulo and read
         * by lineaProductoTerminadoToInterface.
         */
        private TStock Stock;
        private boolean sp_AValor_ini;
        /**
         * Code of the row last long-pressed, set just before its context menu opens.
         */
        private String articuloSeleccionado_;

        //Variables auxiliares
        private boolean	
	        ordenCod,	
            bPermisoEdicion,
            bPrecioEditado 	= false,
            editado			= false,
            bNuevaLinea		= true,
            bInformarFormulaAplicada = false,
            init_iva		= false;
        private InputMethodManager imm;
        /**
         * Current view: 0 shows the article data, 1 the article list with text search, 2 the
         * barcode capture. The article text watcher filters only when it is not 0, and
         * onPrepareOptionsMenu chooses the menu items from it.
         */
        private int modo_busqueda;
        
        //Control activity
        private final int 
	        NINGUNO 		= 0,
            CANTIDAD 		= 1,
            IMPUTACION 		= 2;
        
        //Control almacén
        private String almacen_ = "";
        /**
         * True when the intent's KEY_ALMACEN names a stockable warehouse. Only then does
         * beforeTextChanged reload the article list; it stays false when no warehouse is given.
         */
        private boolean almacenStockable = false;
        
        //Control artículos parte de fabricación
        private boolean recargadoListadoArticulos = false;
        
        //Control lector cb
        private String cantidad_lector_ = "", codigoBarras_ = "", cb = null;
        /**
         * Read from preferences, defaulting to true. When set, a quantity entered by scanner,
         * whether by key events or by broadcast, saves the line immediately through
         * lineaADocumento.
         */
        private boolean bGuardarTrasCantidadLector = true;
        /**
         * Field that had focus when the scanner key went down, KEY_CANTIDAD or KEY_ARTICULO. It is
         * read and then cleared on the matching key-up broadcast.
         */
        private String sFocoLector = "";
        private final String
            KEY_CANTIDAD    = "KEY_CANTIDAD",
            KEY_ARTICULO    = "KEY_ARTICULO";

        // Control desgloses articulos
        private TArticulo ArticuloConProps, ArticuloSeleccionado;

        //Control familias y subfamilias
        private String sFamilia = "", sSubfamilia = "";
        /**
         * Each spinner listener ignores its first onItemSelected call and clears its flag, so only
         * later selections change sFamilia or sSubfamilia and reload data.
         */
        private boolean
                bInitFamilias = true,
                bInitSubfamilias = true;
        /**
         * Rows behind spinner_familia, indexed by spinner position in its listener, so this list
         * and the adapter must keep the same order.
         */
        private ArrayList<TFamilia> familiasParaSpinner = new ArrayList<TFamilia>();
        private FamiliasAdapter familiasAdapter;
        private ArrayList<TSubfamilia> subfamiliasParaSpinner = new ArrayList<TSubfamilia>();
        private SubfamiliasAdapter subfamiliasAdapter;

        //Formato de cifras doble decimal
        private DecimalFormat df2 = ERPMobile.doble2dec;

        //Teclado
        private boolean bTecladoNumerico = false;
        /**
         * From preferences: when true the notes section starts hidden and the article header
         * becomes a toggle for it.
         */
        boolean bOcultarObservaciones = false;
        boolean bKeyboardPressed = false;
        /**
         * Read from the intent. A document marked bAlbaranado or bValidado blocks editing in
         * consultarPermisos. bSeleccionarFormula makes cargarFormulas offer a list to choose from
         * instead of showing the line's fixed formula.
         */
        private boolean bAlbaranado = false, bValidado = false, bSeleccionarFormula = false;

    /**
     * Acciones por defecto al arrancar
     */
    @Override
    public void onCreate(Bundle bSavedInstanceState)
    {
        // Everything below runs inside one try. Any exception not caught by an inner block shows
        // dialog 12, whose answer closes the activity through volverADocumento.
        try
        {
            super.onCreate(bSavedInstanceState);
            // Orientation is fixed from ERPMobile here and applied again in
            // onConfigurationChanged.
            this.setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.linea_producto_terminado);
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            tv_nuevalinea = (TextView) LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_tv_lineaalmacen);
            // A barcode read before this screen opened. onResume looks it up after a short delay
            // and then clears it, so it is processed once.
            this.cb = getIntent().getStringExtra("KEY_CODIGO_BARRAS");

            //Leer opción de mostrar/ocultar Otros Datos
            String keyOcultarObservaciones = ERPMobile.context.getResources().getString(R.string.key_ocultar_observaciones_linea_documento);
            this.bOcultarObservaciones = ERPMobile.bdPrefs.getBoolean(keyOcultarObservaciones, false);

            this.layout_cabecera_articulo = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_layout_articulo);
            
            // The inner try covers only building the line. A failure shows a toast and calls
            // cancelar, which, with editado still false, goes straight to volverADocumento and
            // finishes.
            try
            {
                //Si se recibe una LíneaParteFabricación se carga y se habilita la edición
                this.lineaProductoTerminado = new TLineaDocumento();
                if(getIntent().getStringExtra("KEY_LINEADOCUMENTO") != null)
                {
                    //Cargar línea desde JSONObject
                    TJSONObject JSONLineaAlmacen = new TJSONObject(new JSONObject(getIntent().getStringExtra("KEY_LINEADOCUMENTO")));
                    // The incoming JSON carries the line's data, including the article code used
                    // just below.
                    this.lineaProductoTerminado.lineaProductoTerminadoFromJSONObject(JSONLineaAlmacen);
                    // Snapshot taken before the article is reloaded, so a cancelled edit returns
                    // exactly the line that came in.
                    this.lineaProductoTerminadoOriginal = new TLineaDocumento(lineaProductoTerminado);

                    //Cargar desgloses en el artículo de la línea
                    String articulo_ = lineaProductoTerminado.getArticulo().getArticulo_();
                    ERPMobile.openDBRead();

                        DSArticulo dsArticulo = new DSArticulo();
                        // The article is reloaded from the database by its code, then the selected
                        // desglose from the snapshot and the line's sales factor are copied onto
                        // the reloaded article.
                        this.lineaProductoTerminado.setArticulo(dsArticulo.loadArticulo(articulo_, false));
                        this.lineaProductoTerminado.getArticulo().setDesgloseSeleccionado(this.lineaProductoTerminadoOriginal.getArticulo().getDesgloseSeleccionado());
                        this.lineaProductoTerminado.getArticulo().setFactorventa(this.lineaProductoTerminado.getFactorventa());
                    ERPMobile.closeDB();
                    this.tv_nuevalinea.setText(R.string.edicion_linea_de_);
                    // Marks an edit: consultarPermisos checks the modify bit, and the screen opens
                    // on the article data instead of the list.
                    this.bNuevaLinea = false;
                }
                //Si se recibe una serie y un tipo se crea una nueva línea
                else if (getIntent().getIntExtra("KEY_SERIE", -1) != -1 && getIntent().getIntExtra("KEY_TIPO", -1) != -1)
                {
                    //Crea la línea
                    this.lineaProductoTerminado = new TLineaDocumento(getIntent().getIntExtra("KEY_TIPO", -1), getIntent().getIntExtra("KEY_SERIE", -1));
                    // New line: reached only when neither KEY_SERIE nor KEY_TIPO is -1, which is
                    // also their value when the extra is absent.
                    this.tv_nuevalinea.setText(R.string.nueva_linea_de_);

                    //Actualiza el campo de imputación
                    double imputacion = 0.0;
                    // The default imputation is the share of cost the other lines leave free. With
                    // other lines at 30 and 45, the new line starts at 100 - 75 = 25.
                    for(TLineaDocumento lineaProductoTerminado : ERPMobile.LineasDocumentoParaComprobacion)
                        imputacion += lineaProductoTerminado.getImputacion_coste();
                    this.lineaProductoTerminado.setImputacion_coste(100.0 - imputacion);
                }

                // Registrar si el documento al que pertenece la línea está albaranado o validado
                bAlbaranado = getIntent().getBooleanExtra("KEY_ALBARANADO", false);
                // These flags are read before consultarPermisos runs below, which needs them
                // together with bNuevaLinea.
                bValidado = getIntent().getBooleanExtra("KEY_VALIDADA", false);
                bSeleccionarFormula = getIntent().getBooleanExtra("KEY_SELECCIONAR_FORMULA", false);

                //Se añade el nombre del documento al texto del título
                this.tv_nuevalinea.setText(this.tv_nuevalinea.getText()+getResources().getString(R.string._parte_fabricacion));

                //Comprobar si el almacén es stockable
                if(getIntent().getStringExtra("KEY_ALMACEN") != null)
                {
                    // Kept for the stock lookup in seleccionarArticulo and for the stockable check
                    // just after.
                    this.almacen_ = getIntent().getStringExtra("KEY_ALMACEN");
                    ERPMobile.openDBRead();

                        DSAlmacen dsAlmacen = new DSAlmacen();
                        this.almacenStockable = dsAlmacen.esAlmacenStockable(almacen_);

                    ERPMobile.closeDB();
                }
            }
            catch (Exception error)
            {
                Toast.makeText(this, "No se pudo crear/cargar la línea de parte de fabricación: "+error.getMessage(), Toast.LENGTH_LONG).show();
                this.cancelar();
            }

            //Comprobar los permisos del operario
            this.consultarPermisos();

            //Inicializar Layouts
            this.layout_lista_articulos      = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_layout_lista_articulos);
            this.layout_datos_articulo       = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_layout_datos);
            this.layout_busqueda_cb          = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_layout_busqueda_cb);
            this.layout_busqueda_texto       = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_layout_busqueda_texto);
            this.layout_observaciones        = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_ll_observaciones);
            this.sep_observaciones           = LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_sep_observaciones);
            this.layout_formula              = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_ll_formula);
            this.sep_formula                 = LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_sep_formula);
            this.spinner_formula             = (Spinner)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_spinner_formula);

            //Eventos del header del artículo
            this.layout_header = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_header_articulo);
            // Tapping the article header toggles the notes. The header is made clickable only in
            // lineaProductoTerminadoToInterface, and only when the hide-notes preference is on.
            this.layout_header.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    CambiarVisibleOtrosDatos();
                }
            });
            this.layout_header.setClickable(false);

            this.tv_articulo                 = (TextView)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_tv_articulo_titulo);
            this.tv_articulo_                = (TextView)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_tv_articulo_codigo);
            this.et_articulo                 = (EditText)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_et_articulo);
            // Tapping either the article title or its code opens the article card, but only once a
            // code is being shown.
            View.OnClickListener clCodigoArticulo = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(tv_articulo_.getText().length() > 0)
                        abrirFichaArticulo(tv_articulo_.getText().toString());
                }
            };
            this.tv_articulo.setOnClickListener(clCodigoArticulo);
            this.tv_articulo_.setOnClickListener(clCodigoArticulo);
            this.et_cantidad                 = (EditText)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_et_cantidad);
            this.et_imputacion               = (EditText)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_et_imputacion);
            this.tv_coste_ud                 = (TextView)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_tv_coste);
            this.tv_coste_total              = (TextView)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_tv_total_coste);
            this.et_observaciones            = (EditText)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_et_observaciones);

            this.layout_codigo_articulo      = (LinearLayout)findViewById(R.id.linea_prod_terminado_layout_articulo_l1);
            this.layout_filtro_familia       = (LinearLayout)findViewById(R.id.linea_prod_terminado_layout_familia);
            this.layout_filtro_subfamilia    = (LinearLayout)findViewById(R.id.linea_prod_terminado_layout_subfamilia);
            this.tv_lista_articulo_titulo    = (TextView)findViewById(R.id.linea_prod_terminado_tv_articulo_titulo_filtro_fam_subf);
            this.spinner_familia                 = (Spinner)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_spinner_familia);
            this.spinner_subfamilia              = (Spinner)LineaProdTerminado.this.findViewById(R.id.linea_prod_terminado_spinner_subfamilia);
            this.tv_stock                    = (TextView)findViewById(R.id.linea_prod_terminado_tv_stock_actual);
            this.barra_estado                = (LinearLayout)LineaProdTerminado.this.findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);
            ERPMobile.openDBRead();
            try
            {
                // Only a line with no document number (0) takes KEY_DOCUMENTO, so an edited line
                // keeps its own number. A missing extra yields 0, leaving a 0 unchanged.
                int iNumeroParteFabricacion = getIntent().getIntExtra("KEY_DOCUMENTO", 0);
                if(this.lineaProductoTerminado.getDocumento_() == 0)
                    this.lineaProductoTerminado.setDocumento_(iNumeroParteFabricacion);
            }
            catch(Exception error) { }
            ERPMobile.closeDB();

            //PREFERENCIAS
            String keyGuardar = this.getResources().getString(R.string.key_guardar_linea_tras_cantidad_lector);
            // Defaults to true when the preference was never set.
            this.bGuardarTrasCantidadLector = ERPMobile.bdPrefs.getBoolean(keyGuardar, true);
            
            //Cargar Listview de articulos
            this.tv_tipo_articulos           = (TextView)findViewById(R.id.linea_prod_terminado_tv_tipo_articulos);
            // Sort toggle for the list header: true means the next tap sorts by code.
            ordenCod = true;
            this.tv_lista_articulos          = (TextView)findViewById(R.id.linea_prod_terminado_tv_lista_articulos);
            this.tv_lista_articulos.setText(R.string.lista_articulos);
            this.tv_lista_articulos.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sorts the rows in place and flips the order key, so taps alternate: first by
                    // 'articulo_', then by 'nombre', then by code again. Both are plain string
                    // comparisons, so codes sort lexically, with '10' before '9'.
                    Collections.sort(listaArticulos, new Comparator<HashMap<String, String>>()
                    {
                        public int compare(HashMap<String, String> item1, HashMap<String, String> item2)
                        {
                            if(ordenCod)
                                return item1.get("articulo_").toString().compareTo(item2.get("articulo_").toString());
                            else
                                return item1.get("nombre").toString().compareTo(item2.get("nombre").toString());
                        }
                    });
                    ordenCod = !ordenCod;
                    articulosAdapter.notifyDataSetChanged();
                }
            });
            
            //Inicializar listener de los editText
            
            //Text Watchers
            
                //TextWatcher del nombre del articulo
                tw_articulo = new TextWatcher()
                {
                    // Any change marks the line as edited. In list or barcode mode the adapter
                    // filter follows the text, and an empty text resets the filter to show every
                    // row.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        try
                        {
                            editado = true;
                            if(modo_busqueda != 0)
                            {
                                if(TextUtils.isEmpty(s))
                                {
                                    articulosAdapter.getFilter().filter("");
                                }
                                else
                                    articulosAdapter.getFilter().filter(s.toString());
                                // A scanned code that is typed into the field ends with Enter, so
                                // a newline, or the literal two characters backslash and n, in the
                                // changed part means a complete code. The text before it is looked
                                // up with modo_busqueda at 2 during the call and set to 1
                                // afterwards. Skipped with an integrated scanner, whose reads
                                // arrive as broadcasts instead. Example: text '8410\n' looks up
                                // '8410'.
                                if(s.toString().substring(start).contains("\n"))
                                {
                                    if(!ERPMobile.bIsLectorIntegrado)
                                    {
                                        modo_busqueda = 2;
                                        codigoBarrasEncontrado(s.toString().substring(0, s.toString().indexOf("\n")));
                                        modo_busqueda = 1;
                                    }
                                }
                                else if(s.toString().substring(start).contains("\\n"))
                                {
                                    if(!ERPMobile.bIsLectorIntegrado)
                                    {
                                        modo_busqueda = 2;
                                        codigoBarrasEncontrado(s.toString().substring(0, s.toString().indexOf("\\n")));
                                        modo_busqueda = 1;
                                    }
                                }
                            }
                        }
                        catch(Exception error)
                        {
                            Log.e("ERPMobile", "Error en LineaProdTerminado::tw_articulo::onTextChanged", error);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                        try
                        {
                            // Before an edit in list or barcode mode, and only for a stockable
                            // warehouse, the full list for the current family and subfamily is
                            // fetched synchronously and a new adapter installed. afterTextChanged
                            // then sets recargadoListadoArticulos and nothing in the class clears
                            // it, so this reload happens at most once per screen.
                            if (modo_busqueda != 0 && almacenStockable && !recargadoListadoArticulos)
                            {
                                ERPMobile.openDBRead();

                                    DSArticulo dsArticulo = new DSArticulo();
                                    listaArticulos = dsArticulo.getArticulos(-1, sFamilia, sSubfamilia, "0");

                                ERPMobile.closeDB();

                                articulosAdapter = new ArticulosAdapter(LineaProdTerminado.this, listaArticulos, 1);
                                articulosAdapter.setItemClickListener(click_ListaArticulos);
                                articulosAdapter.setItemLongClickListener(longclick_ListaArticulos);

                                // Orientation value 2 (the platform's landscape) lays the list out
                                // in two columns, any other in one; CargarArticulos applies the
                                // same rule.
                                if (getResources().getConfiguration().orientation == 2)
                                    glManager = new GridLayoutManager(LineaProdTerminado.this, 2);
                                else
                                    glManager = new GridLayoutManager(LineaProdTerminado.this, 1);
                                listview_articulos.setHasFixedSize(true);
                                listview_articulos.setLayoutManager(glManager);
                                listview_articulos.setAdapter(articulosAdapter);

                                // The article-type label is emptied, as CargarArticulos also does.
                                tv_tipo_articulos.setText(R.string.vacio);
                            }
                        }
                        catch(Exception error)
                        {
                            Log.e("ERPMobile", "Error en LineaProdTerminado::tw_articulo::beforeTextChanged", error);
                        }
                    }  	
                    
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        if(modo_busqueda != 0)
                            recargadoListadoArticulos = true;
                    }
                };
                et_articulo.addTextChangedListener(tw_articulo);

                //TextWatcher de la cantidad
                this.focusChange_cantidad = new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if(!hasFocus)
                        {
                            lineaProductoTerminado.recalcularCosteProdTerminado();
                            lineaProductoTerminadoToInterface(NINGUNO);
                        }
                    }
                };
                this.textWatcher_cantidad = new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        editado = true;
                        try
                        {
                            // An empty field leaves the previous cantidad on the line and only
                            // recalculates the cost. A negative value raises dialog 14 but is
                            // still stored here; interfaceToLineaDocumento rejects it when saving.
                            if(!TextUtils.isEmpty(s))
                            {
                                // df2 reads a comma as the decimal separator, as on saving.
                                String scantidad = s.toString();
                                double dCantidad = df2.parse(scantidad.toString()).doubleValue();
                                df2.parse(scantidad.toString()).doubleValue();
                                if(dCantidad < 0)
                                {
                                    int iRequest = 14;
                                    String sTitulo = getResources().getString(R.string.error);
                                    String sTexto = getResources().getString(R.string.aviso_lineas_negativas_prod_terminados);

                                    AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                }
                                lineaProductoTerminado.setCantidad(dCantidad);
                                lineaProductoTerminado.recalcularCosteProdTerminado();
                                // CANTIDAD leaves et_cantidad untouched, so the refresh does not
                                // overwrite the text being typed, while imputación, unit cost and
                                // total cost are rewritten.
                                lineaProductoTerminadoToInterface(CANTIDAD);
                            }
                            else
                            {
                                lineaProductoTerminado.recalcularCosteProdTerminado();
                                lineaProductoTerminadoToInterface(CANTIDAD);
                            }
                        }
                        catch (Exception error)
                        {
                            Log.e("ERPMobile", "Error en LineaProdTerminado::tw_cantidad::onTextChanged", error);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                };
                et_cantidad.addTextChangedListener(this.textWatcher_cantidad);
                et_cantidad.setOnFocusChangeListener(this.focusChange_cantidad);

                //TextWatcher de la imputación
                this.focusChange_imputacion = new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if(!hasFocus)
                        {
                            lineaProductoTerminado.recalcularCosteProdTerminado();
                            lineaProductoTerminadoToInterface(NINGUNO);
                        }
                    }
                };
                this.textWatcher_imputacion = new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        editado = true;
                        try
                        {
                            // A parse failure lands in the empty catch, so the line keeps its
                            // previous imputación. The cost is recalculated even when the field is
                            // empty.
                            if(!TextUtils.isEmpty(s))
                            {
                                double dImputacion = df2.parse(et_imputacion.getText().toString()).doubleValue();
                                lineaProductoTerminado.setImputacion_coste(dImputacion);
                            }
                            lineaProductoTerminado.recalcularCosteProdTerminado();
                            // IMPUTACION leaves et_imputacion as typed and refreshes the quantity
                            // and both cost labels.
                            lineaProductoTerminadoToInterface(IMPUTACION);
                        }
                        catch (Exception error) { }
                    }

                    @Override
                    public void afterTextChanged(Editable s) { }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                };
                et_imputacion.addTextChangedListener(this.textWatcher_imputacion);
                et_imputacion.setOnFocusChangeListener(this.focusChange_imputacion);

            //Listener click en artículo
            this.click_ListaArticulos = new ArticulosAdapter.OnItemClickListener()
             {
                 public void onItemClick(HashMap<String, String> item)
                 {
                     try
                     {
                         editado = true;
                         // The row gives only the code; the full article is loaded by that code
                         // before the checks in articuloClick.
                         String codigo_articulo = item.get("articulo_").toString();
                         ERPMobile.openDBRead();

                             DSArticulo dsArticulo = new DSArticulo();
                             TArticulo Articulo = dsArticulo.loadArticulo(codigo_articulo, false);

                         ERPMobile.closeDB();
                         articuloClick(Articulo);
                     }
                     catch (Exception error)
                     {
                         Toast.makeText(LineaProdTerminado.this, "Error haciendo click en lista de articulos: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                     }
                 }
             };

            //Longlistener de la lista de artículos
            this.longclick_ListaArticulos = new ArticulosAdapter.OnItemLongClickListener()
            {
                @Override
                public void onLongItemClick(HashMap<String, String> item, View mView)
                {
                    // Only the code and the row view are stored here; onContextItemSelected takes
                    // the position from the adapter instead.
                    articuloSeleccionado_ = item.get("articulo_").toString();
                    mViewArticuloSeleccionado = mView;
                    mView.showContextMenu();
                }
            };

            //Initializar familias
            listview_articulos    = (RecyclerView)findViewById(R.id.linea_prod_terminado_lv_articulos_lista);
            // New line: starts in list mode with the last used family and subfamily, loads the
            // list in the background, and sets quantity 1, total cost from KEY_COSTE (0 when
            // absent) and tarifa '0'.
            if(bNuevaLinea)
            {
                modo_busqueda = 1;
                this.sFamilia = ERPMobile.bdPrefs.getString("KEY_ULTIMA_FAMILIA", "");
                this.sSubfamilia = ERPMobile.bdPrefs.getString("KEY_ULTIMA_SUBFAMILIA", "");
                this.cargarFamilias();
                this.cargarSubfamilias();
                // Besides loading the list, CargarArticulos switches the layout to barcode or text
                // search in onPreExecute, according to the lector_cb preference.
                new CargarArticulos(this.sFamilia, this.sSubfamilia).execute();

                // Información del movimiento de producto terminado
                this.lineaProductoTerminado.setCantidad(1.0);
                double dCosteTotal = getIntent().getDoubleExtra("KEY_COSTE", 0.0);
                this.lineaProductoTerminado.setTotal_coste(dCosteTotal);

                // Comprobar teclado desplegado
                this.lineaProductoTerminado.setTarifa_("0");
                // The article field receives focus in both branches; the preferences decide only
                // whether the keyboard shows and whether it opens numeric.
                if(ERPMobile.bdPrefs.getBoolean("ocultar_teclado_listaarticulos", true))
                    ocultarTeclado(et_articulo);
                else
                    mostrarTeclado(et_articulo);
                bTecladoNumerico = ERPMobile.bdPrefs.getBoolean((getString(R.string.key_teclado_articulos_numerico)), false);
                if(bTecladoNumerico)
                    et_articulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else
            {
            	// Edit: starts on the article data with the formulas loaded and every field
            	// filled. The keyboard opens on the quantity only when editing is allowed.
            	modo_busqueda = 0;
            	this.mostrarDatosArticulo();
                this.cargarFormulas();
                this.lineaProductoTerminadoToInterface(NINGUNO);

                // Comprobar teclado desplegado
                if(this.bPermisoEdicion)
                    mostrarTeclado(et_cantidad);
                else
                    ocultarTeclado(et_cantidad);
                // Comprobación de propiedades y desgloses
                if(lineaProductoTerminado.getArticulo().getPropiedades().size() > 0 && bPermisoEdicion)
                {
                    // The property dialog is skipped only when the article has exactly one
                    // property, that property has dynamic values and a desglose is already
                    // selected. Any other article with properties gets the dialog again, and only
                    // with edit permission.
                    ERPMobile.openDBRead();

                    // Si la línea tiene un artículo con propiedad con valores dinámicos sin seleccionar un desglose, se pide su valor
                    if(lineaProductoTerminado.getArticulo().getDesgloseSeleccionado() == null || lineaProductoTerminado.getArticulo().getPropiedades().size() != 1 || !lineaProductoTerminado.getArticulo().getPropiedades().get(0).isValoresdinamicos())
                        PedirPropiedadesyDesglose(lineaProductoTerminado.getArticulo());
                }
            }

            //Menu contextual
            registerForContextMenu(listview_articulos);
        }
        catch(Exception error)
        {
            // Dialog 12 closes the activity through volverADocumento once it is answered.
            int Request = 12;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = "Error mostrando linea de documento:"+error.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    @Override
    protected void onPause()
    {
        try
        {
        	super.onPause();
        	// Row clicks are blocked while paused and enabled again in onResume; lineaADocumento
        	// and volverADocumento also block them before finishing.
        	if(articulosAdapter != null)
        		articulosAdapter.bClickEnabled = false;
            // Unregisters the scanner receiver that onResume registers under the same
            // bIsLectorIntegrado condition, keeping the two calls paired.
            if(ERPMobile.bIsLectorIntegrado)
                unregisterReceiver(mScannerDataReceiver);
        }
        catch(Exception error)
        {
        	Log.e("ERPMobile", "Error en LineaProdTerminado::onPause", error);
        }
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {

            if(articulosAdapter != null)
        		articulosAdapter.bClickEnabled = true;
            // The barcode from the intent is looked up 100 ms after resuming, on the main thread
            // and in barcode mode. Clearing cb afterwards keeps later resumes from repeating the
            // lookup.
            if(this.cb != null)
            {
                //Código de barras leído en activity anterior
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                modo_busqueda = 2;
                                codigoBarrasEncontrado(cb);
                                cb = null;
                            }
                        });
                    }
                }, 100);
            }

            // Listens for the app's own scan action and for several scanner key and data actions;
            // onReceive routes each by its action string.
            if(ERPMobile.bIsLectorIntegrado)
            {
                IntentFilter filterScanner = new IntentFilter();
                filterScanner.addCategory(Intent.CATEGORY_DEFAULT);
                filterScanner.addAction("erpmobile.action.SCANNER");
                filterScanner.addAction("shmaker.android.intent.action.SCANER_SCANNING");
                filterScanner.addAction("shmaker.android.intent.action.SCANER_KEYEVENT_LONG");
                filterScanner.addAction("shmaker.android.intent.action.SCANER_KEYEVENT_UP");
                filterScanner.addAction("shmaker.android.intent.action.SCANER_KEYEVENT_DOWN");
                filterScanner.addAction("shmaker.android.intent.action.SCANER_DECODE_DATA");
                registerReceiver(mScannerDataReceiver, filterScanner);
            }
        }
        catch(Exception error)
        {
        	Log.e("ERPMobile", "Error en LineaProdTerminado::onResume", error);
        }
    }
    
    /**
     * Inicia el Menú de la Activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.linea_prod_terminado_parte_fabricacion_menu, menu);
        return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Applied again after a configuration change so the fixed orientation holds.
        this.setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs again after every invalidateOptionsMenu, so the visible items follow modo_busqueda,
        // the permission flag and whether an article is on the line.
        MenuItem item_guardar = menu.findItem(R.id.linea_prod_terminado_parte_fabricacion_menu_guardar);
        MenuItem item_codigobarras = menu.findItem(R.id.linea_prod_terminado_parte_fabricacion_menu_buscar_codigobarras);
        MenuItem item_cambio_camara = menu.findItem(R.id.linea_prod_terminado_parte_fabricacion_menu_cambio_camara);
        MenuItem item_texto = menu.findItem(R.id.linea_prod_terminado_parte_fabricacion_menu_buscar_texto);
        MenuItem item_teclado       = menu.findItem(R.id.linea_prod_terminado_parte_fabricacion_menu_alternar_teclado);

        //Mostrar menú guardar si hay un artículo seleccionado en el dialogo
        if(!bPermisoEdicion)
        {
            // Without edit permission nothing can be saved, and clearing editado lets cancelar
            // leave without the confirmation dialog.
            editado = false;
            item_guardar.setVisible(false);
        }
        else if(lineaProductoTerminado.getArticulo().getArticulo_() != null && !lineaProductoTerminado.getArticulo().getArticulo_().equals(""))
        {
            // Save is offered only once the line has a non-empty article code.
            item_guardar.setVisible(true);
        }
        else
        {
            item_guardar.setVisible(false);
        }
        
        //Comprobar el número de cámaras que hay en el dispositivo
        int NumeroCamaras = 0;
        // Any failure while counting cameras leaves the count at 0, which hides the camera switch.
        try { NumeroCamaras = Camera.getNumberOfCameras(); } catch (Exception error) { }
        
        // Habilitar o deshabilitar los items según el fragment mostrado
        switch(this.modo_busqueda)
        {
	        // Article data view: no search items are offered.
	        case 0: //Se muestra los datos del artículo
	            item_codigobarras.setVisible(false);
	            item_texto.setVisible(false);
	            item_cambio_camara.setVisible(false);
                item_teclado.setVisible(false);
	        break;
	        
	        // List mode offers the switch to barcode search, plus the numeric/text keyboard toggle
	        // when the numeric-keyboard preference is on.
	        case 1: //Se muestra la lista de artículos
	            item_codigobarras.setVisible(true);
	            item_texto.setVisible(false);
	            item_cambio_camara.setVisible(false);
                if(bTecladoNumerico)
                    item_teclado.setVisible(true);
	        break;
	        
	        // Barcode mode offers the return to text search and, only with more than one camera,
	        // the camera switch; the keyboard for the article field is hidden.
	        case 2: //Se muestra la vista de búsqueda por código de barras
	            item_codigobarras.setVisible(false);
	            item_texto.setVisible(true);
	            if(NumeroCamaras > 1)
	            	item_cambio_camara.setVisible(true);
	            else
	            	item_cambio_camara.setVisible(false);
                item_teclado.setVisible(false);
                ocultarTeclado(et_articulo);
	        break;
	        
	        default: //Por defecto se ocultan todos los items de búsqueda
	        	item_codigobarras.setVisible(false);
	            item_texto.setVisible(false);
	            item_cambio_camara.setVisible(false);
                item_teclado.setVisible(false);
	        break;
        }

        // Without camera permission both camera items are hidden whatever the mode, and a toast
        // says so each time the menu is prepared.
        if(!Permisos.checkPermission(this, Manifest.permission.CAMERA))
        {
            item_codigobarras.setVisible(false);
            item_cambio_camara.setVisible(false);

            Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_camara), Toast.LENGTH_SHORT).show();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Define las acciones para el menú de opciones
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Saving goes through lineaADocumento, which validates first and may open a formula or
        // error dialog instead of closing.
        if (itemId == R.id.linea_prod_terminado_parte_fabricacion_menu_guardar) {
            this.lineaADocumento();
            return true;
        } else if (itemId == R.id.linea_prod_terminado_parte_fabricacion_menu_buscar_codigobarras) {
            // Switching views is followed by invalidateOptionsMenu so the items match the new
            // modo_busqueda.
            this.mostrarBusquedaPorCB();
            invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.linea_prod_terminado_parte_fabricacion_menu_cambio_camara) {
            this.cambioCamara();
            return true;
        } else if (itemId == R.id.linea_prod_terminado_parte_fabricacion_menu_buscar_texto) {
            this.mostrarBusquedaPorTexto();
            invalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.linea_prod_terminado_parte_fabricacion_menu_cancelar) {
            this.cancelar();
            return true;
        } else if (itemId == R.id.linea_prod_terminado_parte_fabricacion_menu_alternar_teclado) {
            // Flips the article field between numeric and text input; the item is offered only in
            // list mode.
            if(et_articulo.getInputType() == InputType.TYPE_CLASS_NUMBER)
                et_articulo.setInputType(InputType.TYPE_CLASS_TEXT);
            else
                et_articulo.setInputType(InputType.TYPE_CLASS_NUMBER);
            return true;
        } else if (itemId == android.R.id.home) {
            // The up arrow behaves like back and ends in cancelar.
            onBackPressed();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /*===========================================================================================
           Métodos para gestionar las acciones del menú contextual de artículos
    ===========================================================================================*/
    
    //Crea el menú contextual de la lista de artículos
    @Override
    public void onCreateContextMenu(ContextMenu menu ,View view, ContextMenu.ContextMenuInfo menuInfo)
    {
    	try
    	{
            //Poner título al menú
            View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
            TextView titulo = (TextView)headerView.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_articulos);
            menu.setHeaderView(headerView);
            
            //Cargar menu
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.linea_documento_articulo_menu_context, menu);
	        
	        //Ocultar los items que no nos interesa
	        MenuItem item_oferta 	= menu.findItem(R.id.linea_documento_articulo_menu_oferta);
	        // The shared article context menu is reused here, with its offer item hidden.
	        item_oferta.setVisible(false);
    	}
    	catch(Exception error)
    	{
    		Log.e("ERPMobile", "Error en LineaProdTerminado::onCreateContextMenu", error);
    	}
    }
    
    // Se ejecuta la acción seleccionada para el artículo seleccionado
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        try
        {
            // Cleared first so a failed lookup leaves no article from an earlier menu.
            this.ArticuloSeleccionado = null;

            int position;
            try
            {
                // The position comes from the adapter; if reading it throws, the item falls to the
                // default handling.
                position = articulosAdapter.getPosition();
            }
            catch (Exception error)
            {
                Log.d("ERPMobile", "Error en LineaProdTerminado::onContextItemSelected", error);
                return super.onContextItemSelected(item);
            }
            
            this.ArticuloSeleccionado = (TArticulo) articulosAdapter.getItem(position);
        	int itemId = item.getItemId();
            // Only the view-card item is handled; any other item goes to the default handling.
            if (itemId == R.id.linea_documento_articulo_menu_ver) {
                if (this.ArticuloSeleccionado != null) {
                    this.abrirFichaArticulo(this.ArticuloSeleccionado.getArticulo_());
                    this.ArticuloSeleccionado = null;
                }

                return true;
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::onContextItemSelected", error);
            return true;
        }

        return super.onContextItemSelected(item);
    }
    
    /**
     * Opens the article card on its 'Datos' tab.
     */
    private void abrirFichaArticulo(String ArticuloSeleccionado_) {this.abrirFichaArticulo(ArticuloSeleccionado_,"Datos");}

    private void abrirFichaArticulo(String ArticuloSeleccionado_, String defaultTab)
    {
    	try
    	{
            Intent abrirArticulo = new Intent(this, Articulo.class);
            abrirArticulo.putExtra("KEY_ARTICULO", ArticuloSeleccionado_);
            abrirArticulo.putExtra("KEY_TAB_DEFECTO", defaultTab);
            // Started with startActivity, so nothing comes back to onActivityResult from the card.
            abrirArticulo.putExtra("KEY_ACTIVITY_RETURN", true);
            this.startActivity(abrirArticulo);
    	}
    	catch (Exception error)
    	{
    		Log.e("ERPMobile", "Error en LineaProdTerminado::abrirFichaArticulo", error);
    	}
    }

    //Permite capturar la señal del lector externo antes de que se propague para poder utilizarla
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try
        {
            // Only events whose device id is not -1 are buffered as scanner input. Every event
            // still reaches super at the end, so the characters also land in the focused field.
            if(event.getDeviceId() != -1)
            {
                //Evento lector externo cb
                if( (event.getAction() == KeyEvent.ACTION_UP) && (et_articulo.hasFocus()) )
                {
                    // Characters gathered on key up are looked up as one barcode when Enter
                    // arrives, and the buffer is then emptied.
                    if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && codigoBarras_ != "")
                    {
                        // Example: keys 8, 4, 1, 0 and then Enter look up '8410'.
                        codigoBarrasEncontrado(codigoBarras_ );
                        codigoBarras_ = "";
                    }
                    else if (event.getNumber() != 0)
                        codigoBarras_ += event.getNumber();
                }
                //Evento lector cb activado, esta seleccionado bGuardarLinea y se ha leido algo en el et de la cantidad
                if(bGuardarTrasCantidadLector && (et_cantidad.hasFocus()) && (event.getAction() == KeyEvent.ACTION_UP) )
                {
                    // Same buffering for the quantity when saving after a scanned quantity is on:
                    // keys 1 and 2 then Enter write '12' into et_cantidad, save the line and empty
                    // the buffer. Keys whose getNumber is 0 are not added.
                    if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && cantidad_lector_ != "")
                    {
                        et_cantidad.setText(cantidad_lector_);
                        lineaADocumento();
                        cantidad_lector_ = "";
                    }
                    else if (event.getNumber() != 0)
                        cantidad_lector_ += event.getNumber();
                }
            }
            else
            {
            	//Evento teclado
                if(ERPMobile.bIsLectorIntegrado)
                {
                    if( et_cantidad.hasFocus() )
                    {

                    }
                }
            }
        }
        catch(Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::dispatchKeyEvent", error);
            // Any error resets the quantity field to 1 and drops the buffered quantity.
            et_cantidad.setText("1");
            cantidad_lector_ ="";
        }
        return super.dispatchKeyEvent(event);
    }

    //Sobrecarga el metodo pulsado del botón atrás
    @Override
    public void onBackPressed()
    {
        // Back never closes directly; it goes through cancelar, which asks for confirmation when
        // something was edited.
        cancelar();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 99 closes this screen the same way as a cancel.
        if(requestCode == 99)
            this.volverADocumento();

    }

    /**
     * Consultar permisos para modificar las líneas según el tipo de línea
     */
    private void consultarPermisos()
    {
    	// Editing needs a document that is neither bAlbaranado nor bValidado, plus bit 2 of the
    	// operator's pfabricacion for an existing line or bit 4 for a new one. Example:
    	// pfabricacion 6 allows both, 4 only new lines, 2 only edits, 0 neither. Must run after
    	// bNuevaLinea and both document flags are set; any error denies editing.
    	try
    	{
    		//Partimos del supuesto de que en principio no se pueden modificar los artículos
    		this.bPermisoEdicion = false;

    		//Si el documento no está albaranado o validado
    		if (!this.bAlbaranado && !this.bValidado)
    		{
                //Permisos para modificar (2) o insertar (4) líneas según el tipo de línea
                if((!this.bNuevaLinea && ((ERPMobile.vendedor.getPfabricacion() & 2) == 2))
                        ||(this.bNuevaLinea && ((ERPMobile.vendedor.getPfabricacion() & 4) == 4)))
                    this.bPermisoEdicion = true;
            }
    	}
        catch(Exception error)
        {
        	Log.e("ERPMobile", "Error en LineaProdTerminado::consultarPermisos", error);
            this.bPermisoEdicion = false;
        }
    }
    
    //Si se encuentra un codigoBarras válido se añade al documento
    public void codigoBarrasEncontrado(String codigoBarras_)
    {
        try
        {
            ERPMobile.openDBRead();

                DSArticulo dsArticulo = new DSArticulo();
                TArticulo Articulo = dsArticulo.buscarArticuloPorCB(codigoBarras_);

            ERPMobile.closeDB();

            // A match goes through the same checks as a list click. No match shows dialog 13,
            // whose answer clears the article field and closes the activity.
            if(Articulo != null)
            {
                articuloClick(Articulo);
            }
            else
            {
                int Request = 13;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = "No existe ningún artículo con ese código de barras ("+codigoBarras_+")";


                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::codigoBarrasEncontrado", error);
        }
    }

    //Crear una línea para añadir el producto seleccionado al documento
    public void articuloClick(TArticulo Articulo)
    {
        // Checks run in order and the first failing one stops: withdrawn article, article that
        // does not exist, two or more properties, all three reported with dialog 14. One property
        // with dynamic values opens the property dialog; no properties, or one without dynamic
        // values, select the article directly.
        try
        {
            Calendar fecha_hoy = Calendar.getInstance();
            //Comprobar que el artículo no esta dado de baja
            if(Articulo.isBaja())
            {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.aviso_articulo_dado_baja);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Comprobar que el artículo existe
            else if(!Articulo.isExiste())
            {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.aviso_articulo_no_existe_no_vender);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

            //Comprobar las propiedades del artículo
            else if (Articulo.getPropiedades().size()>=2)
            {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.aviso_error_propiedades);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            else if (Articulo.getPropiedades().size()==1 && Articulo.getPropiedades().get(0).isValoresdinamicos())
            {
                PedirPropiedadesyDesglose(Articulo);
            }
            else
                seleccionarArticulo(Articulo);
        }
        catch(Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::articuloClick", error);
        }
    }
    
    /**
     * Crea una línea desde los datos de la interfaz y se devuelve a la activity documentos (método usado por otros botones).
     * Se usa para entregar la información de la línea creada y el artículo seleccionado. La activity anterior no sabe nada de las
     * líneas y se encarga de entregar la información de la línea a la interfaz además, de ejecutar los cálculos que sean necesarios.
     */
    private void lineaADocumento()
    {
        try
        {
            // Validation failures and the formula questions make this return false. The formula
            // dialogs call lineaADocumento again once answered.
            if(!interfaceToLineaDocumento())
                return;
            // Hides the keyboard only after validation has passed, before the result is built.
            ocultarTeclado(et_articulo);

            try
            {
                Intent guardarLinea = new Intent();
                // The result carries the whole line as JSON plus the chosen formula key, which is
                // empty when no formula was applied.
                guardarLinea.putExtra("KEY_LINEADOCUMENTO", lineaProductoTerminado.lineaProductoTerminadoToJSONObject().toString());

                if (spuFormulaSeleccionada != null)
                    guardarLinea.putExtra("KEY_FORMULA", spuFormulaSeleccionada.getKey());
                else
                    guardarLinea.putExtra("KEY_FORMULA", "");

                setResult(Activity.RESULT_OK, guardarLinea);
            }
            catch (Exception error)
            {
                // Even when building the result fails, the activity still closes below.
                Toast.makeText(this, "Error enviando línea almacen a documento: "+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
            
            //Cerrar
            if(articulosAdapter != null)
                articulosAdapter.bClickEnabled = false;
            finish();
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::lineaADocumento", error);
        }
    }

    /**
     * Mostrar diálogo de confirmación de cancelar
     */
    private void cancelar()
    {
        try
        {
            // Unsaved changes raise dialog 22 with a cancel button. Its positive answer reaches
            // volverADocumento through onFinishFragmentDialog; any other answer keeps the screen
            // open.
            if(editado)
            {
                int Request = 22;
                String sTitulo = getResources().getString(R.string.cancelar_linea);
                String sTexto = getResources().getString(R.string.texto_cancelar_linea);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            else
            {
                volverADocumento();
            }

            //Ocultar teclado
            ocultarTeclado(et_cantidad);
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::cancelar", error);
        }
    }

    /**
     * Cancela la alta/edicion de la linea y devuelve la activity de documentos a su estado anterior
     */
    private void volverADocumento()
    {
        try
        {
            // RESULT_CANCELED is returned in every case. For an edit the intent carries the
            // original line so the caller can restore it. For a new line whose first property is
            // dynamic with a mask, the mask counter advanced by generarValorMascara in the
            // property dialog is stepped back.
            Intent cancelarLinea = new Intent();

            //Si era una edición de línea se devuelve la línea con los datos iniciales
            if(!this.bNuevaLinea)
            {
                try
                {
                    cancelarLinea.putExtra("KEY_LINEADOCUMENTO", this.lineaProductoTerminadoOriginal.lineaProductoTerminadoToJSONObject().toString());
                }
                catch (Exception error)
                {
                    // A failure here still returns RESULT_CANCELED, only without the original
                    // line.
                    Toast.makeText(this, "Error cancelando edición de línea: "+error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else if (this.ArticuloConProps != null && this.ArticuloConProps.getPropiedades() != null && this.ArticuloConProps.getPropiedades().get(0).isValoresdinamicos() && !this.ArticuloConProps.getPropiedades().get(0).getMascara().isEmpty())
                this.ArticuloConProps.getPropiedades().get(0).retrocederValorContadorMascara();

            this.ocultarTeclado(et_cantidad);

            //Se devuelve el intent desde el que se invocó la activity
            setResult(Activity.RESULT_CANCELED, cancelarLinea);
            
            //Deshabilitar clicks en la lista y cerrar
            if(articulosAdapter != null)
            	articulosAdapter.bClickEnabled = false;
        }
        catch(Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::volverADocumento ", error);
        }
        // finish sits outside the try, so the activity closes even when building the result fails.
        finish();
    }

    /*===========================================================================================
                                        Métodos de la activity
       ===========================================================================================*/
    /**
     * Informa la interfaz con los datos de la línea de documento mostrada
     * Si el artículo lo permite muestra todos los datos
     */
    public void lineaProductoTerminadoToInterface(int editando)
    {
        //Stock en el almacen
        try
        {
            // A non-stockable article shows a fixed text; a null Stock or any other failure shows
            // the empty string.
            if(lineaProductoTerminado.getArticulo().isAfecta_stock())
                tv_stock.setText("(" + getResources().getString(R.string.stock_) + String.valueOf(Stock.getStock())+")");
            else
                tv_stock.setText( "Art. No Stockable");
        }
        catch (Exception error)
        {
            tv_stock.setText(getResources().getString(R.string.vacio));
        }

        //Cargar la línea si el artículo existe o se ha seleccionado uno distinto
        try
        {
            // The three watchers are detached while fields are written and attached again after,
            // so the setText calls here neither rerun the cost recalculation nor mark the line as
            // edited.
            et_articulo.removeTextChangedListener(tw_articulo);
            et_cantidad.removeTextChangedListener(textWatcher_cantidad);
            et_imputacion.removeTextChangedListener(textWatcher_imputacion);

            // editando names the field the user is typing in, which is left alone. NINGUNO
            // rewrites everything, including the article code, concepto and notes; CANTIDAD skips
            // et_cantidad; IMPUTACION skips et_imputacion. Both cost labels are rewritten in every
            // case.
            if(editando == NINGUNO)
            {
                tv_articulo_.setText(lineaProductoTerminado.getArticulo().getArticulo_());
                et_articulo.setText(lineaProductoTerminado.getConcepto());
                et_observaciones.setText(lineaProductoTerminado.getObservaciones());
            }
            if(editando != CANTIDAD)
                et_cantidad.setText(ERPMobile.decimalformat.format(lineaProductoTerminado.getCantidad()));
            if(editando != IMPUTACION)
                et_imputacion.setText(ERPMobile.decimalformat.format(lineaProductoTerminado.getImputacion_coste()));

            tv_coste_ud.setText(ERPMobile.decimalformat.format(lineaProductoTerminado.getCoste()));
            tv_coste_total.setText(ERPMobile.decimalformat.format(lineaProductoTerminado.getTotal_coste()));

            et_articulo.addTextChangedListener(tw_articulo);
            et_cantidad.addTextChangedListener(this.textWatcher_cantidad);
            et_imputacion.addTextChangedListener(this.textWatcher_imputacion);

            // Without permission every input and the formula spinner are disabled and made
            // unfocusable; nothing in the class enables them again.
            if(!bPermisoEdicion)
            {
                et_articulo.setEnabled(false);
                et_cantidad.setEnabled(false);
                et_imputacion.setEnabled(false);
                et_observaciones.setEnabled(false);

                spinner_formula.setEnabled(false);

                et_articulo.setFocusable(false);
                et_cantidad.setFocusable(false);
                et_imputacion.setFocusable(false);
                et_observaciones.setFocusable(false);
            }

            //Ocultar observaciones
            if(this.bOcultarObservaciones)
            {
                // Hidden notes stay hidden until the header, made clickable here, toggles them.
                this.sep_observaciones.setVisibility(View.GONE);
                this.layout_observaciones.setVisibility(View.GONE);
                this.layout_header.setClickable(true);
            }
        }
        catch (Exception error) { Log.e("ERPMobile", "Error LineaDocumentoToInterface", error); }
    }

    /**
     * Informa la línea de documento con los datos mostrados en la interfaz.
     * @return		boolean
     */
    public boolean interfaceToLineaDocumento()
    {
        // Returns true only after the line is fully written. Each failed check throws, and the
        // catch shows the message in dialog 11 and returns false.
        boolean boolean_linea_ok = false;
        try
        {
            //Se informa la interfaz con los datos del artículo/línea
            SpinnerUtils formulaSeleccionada = (SpinnerUtils) spinner_formula.getSelectedItem();

            //Si no se ha cargado una fórmula (para informarla en la línea) pueden ocurrir varias cosas
            if (this.bSeleccionarFormula && this.spuFormulaSeleccionada == null && formulaSeleccionada != null && formulaSeleccionada.getKey() != "")
            {
                //Si se ha seleccionado una fórmula pero aún no se ha abierto ningún diálogo pedir aplicarla.
                //El resultado del diálogo se trata en onFinishFragmentDialog
                int Request = 131;
                // Reached when formulas are selectable, none has been accepted yet and the spinner
                // shows an item with a key. The question goes out as dialog 131 and nothing is
                // saved now; onFinishFragmentDialog stores or clears the formula and calls
                // lineaADocumento again.
                String sTitulo = getResources().getString(R.string.formula);
                String sTexto = getResources().getString(R.string.aplicar_formula);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            else if (!this.bNuevaLinea && !this.bInformarFormulaAplicada && formulaSeleccionada != null && formulaSeleccionada.getKey() != "")
            {
                //Si es una edición de línea con una fórmula seleccionada y aún no se ha abierto el diálogo informativo pedir aceptar
                //En el diálogo se notifica bInformarFormulaAplicada si el usuario acepta
                int Request = 134;
                // When editing a line with a formula shown, dialog 134 must be accepted first.
                // Acceptance sets bInformarFormulaAplicada and saves again; refusal keeps the
                // screen open.
                String sTitulo = getResources().getString(R.string.formula);
                String sTexto = getResources().getString(R.string.formula_aplicada);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            else
            {
                //Informar nombre y cantidad
                lineaProductoTerminado.setConcepto(et_articulo.getText().toString());

                // Validar y guardar la cantidad
                if (et_cantidad.getText().toString().isEmpty())
                    throw new Exception(this.getResources().getString(R.string.cantidad_no_vacio));
                else
                    lineaProductoTerminado.setCantidad(df2.parse(et_cantidad.getText().toString()).doubleValue());

                // Validar y guardar la imputación de coste
                if (et_imputacion.getText().toString().isEmpty())
                    throw new Exception(this.getResources().getString(R.string.imputacion_no_vacio));
                else
                    lineaProductoTerminado.setImputacion_coste(df2.parse(et_imputacion.getText().toString()).doubleValue());

                //No esta permitido introducir cantidades negativas
                if(lineaProductoTerminado.getCantidad() < 0.0)
                    throw new Exception(this.getResources().getString(R.string.aviso_lineas_negativas_prod_terminados));
                else
                {
                    // La imputación de costes no puede superar el 100% del coste
                    double imputacion = 0.0;
                    // The other lines' imputations plus this one may not exceed 100. Example:
                    // others totalling 70 and this line at 40 give 110, so the error reports the
                    // 30.0 still free.
                    for(TLineaDocumento lineaProductoTerminado : ERPMobile.LineasDocumentoParaComprobacion)
                        imputacion += lineaProductoTerminado.getImputacion_coste();

                    // Se validan las imputaciones para verificar que no superen el 100%
                    if(lineaProductoTerminado.getImputacion_coste() + imputacion > 100.0)
                    {
                        String sTexto = this.getResources().getString(R.string.imputacion_mayor_100, String.valueOf(100.0 - imputacion));
                        throw new Exception(sTexto);
                    }

                    // Guardar la información en la línea
                    lineaProductoTerminado.setCoste(df2.parse(tv_coste_ud.getText().toString()).doubleValue());
                    lineaProductoTerminado.setTotal(df2.parse(tv_coste_total.getText().toString()).doubleValue());
                    lineaProductoTerminado.setObservaciones(et_observaciones.getText().toString());
                    boolean_linea_ok = true;
                }
            }
        }
        catch (Exception error)
        {
            int Request = 11;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = error.getMessage();
            
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
        return boolean_linea_ok;
    }

    /**
     * Recibe un tarticulo y actualiza los datos de esa linea
     */
    public void articuloToLineaDocumento(TArticulo articulo)
    {
        try
        {
            final double nDecimales = ERPMobile.nDecimales;
            this.lineaProductoTerminado.setArticulo(articulo);

            // Variable auxiliar para cargar las propiedades seleccionadas en el desgloses
            String textoProps = "";

            //Si hay un desglose seleccionado se añaden sus propiedades al concepto
            if(articulo.getDesgloseSeleccionado() != null)
            {
                // With a desglose, the concepto becomes the name followed by each property as
                // 'name: description; '. Example: article 'Queso' with property Lote valued L12
                // gives 'Queso; Lote: L12; '.
                for (TValorPropiedad ValorPropiedad : articulo.getDesgloseSeleccionado().getValoresPropiedades())
                {
                    //Añadir todos los pares nombre_propiedad, descripción_propiedad a una cadena separados por un carácter especial
                    String nombre = ValorPropiedad.getPropiedad().getNombre();
                    // An expiry date is appended to the description only for expiry-type
                    // properties whose desglose date is not FECHA_BLANCO.
                    String descripcion = ValorPropiedad.getDescripcion();

                    //Se añade la fecha de caducidad SOLAMENTE si la tiene.
                    if (ValorPropiedad.getPropiedad().isValoresfechacaducidad() && !(articulo.getDesgloseSeleccionado().getFecha_caducidad().equals(ERPMobile.FECHA_BLANCO)))
                        descripcion = descripcion + " " + ERPMobile.dateFormatCaducidad.format(articulo.getDesgloseSeleccionado().getFecha_caducidad());
                    textoProps = textoProps + nombre + ": " + descripcion + "; ";
                }
                this.lineaProductoTerminado.setConcepto(articulo.getNombre() +"; "+ textoProps);
            }
            else
            {
                //Si no hay desgloses se deja el nombre simple del artículo
                this.lineaProductoTerminado.setConcepto(articulo.getNombre());
            }

            String codigo_propiedad = "";
            if(articulo.getDesgloseSeleccionado() != null)
                codigo_propiedad = String.valueOf(articulo.getDesgloseSeleccionado().getDesglose_());

            //Recalcular el coste de la línea
            this.lineaProductoTerminado.recalcularCosteProdTerminado();
            // Notes are emptied whenever an article is put on the line, including when the
            // property dialog of an edited line is accepted.
            this.lineaProductoTerminado.setObservaciones("");
        } catch (Exception error) {
            Log.e("ERPMobile", "Error en LineaProdTerminado::articuloToLineaDocumento", error);
            Toast.makeText(this, "Error Añadiendo artículo a línea: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Muestra el fragment lectorcb y lo habilita
     */
    public void habilitarBusquedaPorCB()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A new capture fragment replaces the container's content each time, under the tag that
        // deshabilitarBusquedaPorCB searches for.
        CaptureActivity captureFrag = new CaptureActivity();

        ft.replace(R.id.linea_prod_terminado_layout_busqueda_cb, captureFrag, "Captura de código de barras");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Oculta el fragment lectorcb
     */
    public void deshabilitarBusquedaPorCB()
    {
    	FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Buscar el fragment de captura que ya exista
        CaptureActivity captureFrag = (CaptureActivity) fm.findFragmentByTag("Captura de código de barras");

        // Si existe se quita de vista
        if(captureFrag != null)
        	ft.detach(captureFrag);
        
        // Each call adds a back-stack entry, even when no capture fragment was found to detach.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Muestra la busqueda de artículos por texto
     */
    public void mostrarBusquedaPorTexto()
    {
        try
        {
            // Detaches the camera fragment before showing the list, the search text and the family
            // filters.
            this.deshabilitarBusquedaPorCB();
            this.modo_busqueda = 1;

            //Visibilidad de layouts
            this.layout_busqueda_cb.setVisibility(LinearLayout.GONE);
            this.layout_busqueda_texto.setVisibility(LinearLayout.VISIBLE);
            this.layout_lista_articulos.setVisibility(LinearLayout.VISIBLE);
            this.layout_datos_articulo.setVisibility(LinearLayout.GONE);
            this.tv_lista_articulo_titulo.setVisibility(LinearLayout.VISIBLE);
            this.layout_filtro_familia.setVisibility(LinearLayout.VISIBLE);
            this.layout_filtro_subfamilia.setVisibility(LinearLayout.VISIBLE);
            this.layout_codigo_articulo.setVisibility(LinearLayout.GONE);
        }
        catch(Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::mostrarBusquedaPorTexto", error); }
    }

    /**
     * Muestra la busqueda de artículos por código de barras
     */
    public void mostrarBusquedaPorCB()
    {
        try
        {
            // Attaches a new capture fragment and shows only the capture area and the article code
            // row.
            this.habilitarBusquedaPorCB();
            this.modo_busqueda = 2;

            //Visibilidad de layouts
            this.layout_busqueda_cb.setVisibility(LinearLayout.VISIBLE);
            this.layout_busqueda_texto.setVisibility(LinearLayout.GONE);
            this.layout_lista_articulos.setVisibility(LinearLayout.GONE);
            this.layout_datos_articulo.setVisibility(LinearLayout.GONE);
            this.tv_lista_articulo_titulo.setVisibility(LinearLayout.GONE);
            this.layout_filtro_familia.setVisibility(LinearLayout.GONE);
            this.layout_filtro_subfamilia.setVisibility(LinearLayout.GONE);
            this.layout_codigo_articulo.setVisibility(LinearLayout.VISIBLE);
        }
        catch(Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::mostrarBusquedaPorCB", error); }
    }
    
    /**
     * Muestra los datos del artículo seleccionado
     */
    public void mostrarDatosArticulo()
    {
        try
        {
            // The article data view keeps the search text and code rows visible and hides the
            // list, the filters and the camera.
            this.deshabilitarBusquedaPorCB();
            this.modo_busqueda = 0;

            //Visibilidad de layouts
            this.layout_busqueda_cb.setVisibility(LinearLayout.GONE);
            this.layout_busqueda_texto.setVisibility(LinearLayout.VISIBLE);
            this.layout_lista_articulos.setVisibility(LinearLayout.GONE);
            this.layout_datos_articulo.setVisibility(LinearLayout.VISIBLE);
            this.tv_lista_articulo_titulo.setVisibility(LinearLayout.GONE);
            this.layout_filtro_familia.setVisibility(LinearLayout.GONE);
            this.layout_filtro_subfamilia.setVisibility(LinearLayout.GONE);
            this.layout_codigo_articulo.setVisibility(LinearLayout.VISIBLE);
        }
        catch(Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::mostrarDatosArticulo", error); }
    }
    
    /**
     * Alterna la cámara activa entre las dos disponibles
     */
    public void cambioCamara()
    {
        try
        {
            this.deshabilitarBusquedaPorCB();
            // Flips the stored camera index between 0 and 1; when unset it reads as 1, so the
            // first switch stores 0. The capture fragment is detached before and a new one
            // attached after the change.
            int ultimacamara = ERPMobile.bdPrefs.getInt("ultima_camara",1);

            if(ultimacamara == 1)
                ERPMobile.setIntPref(ERPMobile.bdPrefs,"ultima_camara",0);
            else
                ERPMobile.setIntPref(ERPMobile.bdPrefs,"ultima_camara",1);
            this.habilitarBusquedaPorCB();
        }
        catch (Exception error) { Log.e("ERPMobile", "Error LineaProdTerminado::cambioCamara", error); }
    }

    /**
     * Carga el artículo seleccionado en la línea y muestra sus datos
     */
    public void seleccionarArticulo(TArticulo Articulo)
    {
        try
        {
            // Order matters: stock before the interface reads it, the article on the line before
            // cargarFormulas looks formulas up by its code, and the data view before the fields
            // are filled. modo_busqueda is set to 0 at the end and the menu refreshed to match.
            this.Stock = Articulo.loadStockEnAlmacen(this.almacen_);
            this.articuloToLineaDocumento(Articulo);
            this.cargarFormulas();
            this.mostrarDatosArticulo();
            this.lineaProductoTerminadoToInterface(NINGUNO);
            // Here an unset preference shows the keyboard, whereas the property dialog reads the
            // same key with a default that hides it.
            if(ERPMobile.bdPrefs.getBoolean("ocultar_teclado_lineaventa", false))
                this.ocultarTeclado(et_cantidad);
            else
                this.mostrarTeclado(et_cantidad);
            this.modo_busqueda = 0;
            this.invalidateOptionsMenu();
        }
        catch(Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::SeleccionarArticulo", error);
            Toast.makeText(this, "Error seleccionando artículo: "+error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pedir propiedades y listado de desgloses del artículo seleccionado
     */
    public TArticulo PedirPropiedadesyDesglose(final TArticulo Articulo)
    {
        // Stored so the dialog buttons and volverADocumento can reach the article after this
        // method has returned.
        this.ArticuloConProps = Articulo;

        try
        {
            ArrayList<TPropiedad> Propiedades 				= new ArrayList<TPropiedad>();
            ArrayList<ArrayList<TValorPropiedad>> ListaValores	= new ArrayList<ArrayList<TValorPropiedad>>();

            sp_AValor_ini									= true;
            boolean mostrar_dialogo 						= true;

            //Variables para el popup
            LinearLayout.LayoutParams 	LP			= null;
            TextWatcher					tw_valor	= null;  
            
            //Preparar las listas y dialogos para mostrar las propiedades. AlertDialog.THEME_HOLO_LIGHT = 3
            android.app.AlertDialog.Builder dialogPropiedades = new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
            // Not cancelable: the user must accept, which selects the article, or cancel, which
            // closes the whole activity.
            dialogPropiedades.setCancelable(false);

            //Cargar las propiedades y sus valores
            LayoutInflater LI = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout PopupLayout = (LinearLayout) LI.inflate(R.layout.popup_propiedades, null);
            TextView tv_header = (TextView) PopupLayout.findViewById(R.id.popup_tv_titulo);
            tv_header.setText(getResources().getString(R.string.desgloses_articulo)+" "+ArticuloConProps.getArticulo_());
            LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Only single-property articles get an editor. With any other count a toast is shown
            // and the dialog still opens with just its header, and accepting it does nothing.
            if (ArticuloConProps.getPropiedades().size()==1)
            {
                // Objetos utilizados para una propiedad de valores
                LinearLayout 		prop    = null;
                LinearLayout.LayoutParams 	LP2     = null;
                TextView 			tv_titulo_texto	= null;
                final TPropiedad    Propiedad       = ArticuloConProps.getPropiedades().get(0);

                // Objetos de interfaz necesarios para propiedad números
                LinearLayout LL1        = new LinearLayout(this);

                // Plain editors are created first so et_valor and et_fecha are never null; the
                // branch below then swaps in the inflated field or fields it uses.
                this.et_valor    = new EditText(this);

                // Objetos de interfaz para propiedad fechas
                this.et_fecha = new EditText(this);

                // The layout depends on the property type, checked in order: numeric variable
                // values, date variable values, expiry date, and plain text for everything else.
                // Each editor is tagged with the property code, which the accept button uses to
                // find it again.
                if (ArticuloConProps.getPropiedades().get(0).isValoresvariables() && Propiedad.isValoresnumericos())
                {
                    // Tipo propiedad valores números
                    prop = (LinearLayout)LI.inflate( R.layout.item_prop_edittext_numero, null);
                    TextView tv_titulo = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);
                    // Capitalises only the first letter, so 'LOTE' becomes 'Lote'. An empty name
                    // would throw here and the dialog would not open.
                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo.setText(upperString+":  ");

                    // Asignar el valor del EditText
                    this.et_valor = (EditText) prop.findViewById(R.id.popup_et_prop);
                    this.et_valor.setTag(Propiedad.getPropiedad_());
                }
                else if(ArticuloConProps.getPropiedades().get(0).isValoresvariables() && Propiedad.isValoresfechas())
                {
                    // Tipo propiedad valores fechas
                    prop = (LinearLayout)LI.inflate(R.layout.item_prop_edittext_fecha, null);
                    TextView tv_titulo = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);
                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo.setText(upperString+":  ");

                    //Asignar las propiedades de los EditText
                    this.et_fecha = (EditText) prop.findViewById(R.id.popup_et_prop);
                    this.et_fecha.setTag(Propiedad.getPropiedad_());
                    // For date properties the picker opens straight away, and each later touch on
                    // the field opens it again.
                    this.showDialogFecha();
                    this.et_fecha.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            editado = true;
                            int eventaction = event.getAction();
                            switch (eventaction)
                            {
                                case MotionEvent.ACTION_DOWN:
                                    showDialogFecha();
                                    break;

                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                }
                else if(ArticuloConProps.getPropiedades().get(0).isValoresfechacaducidad())
                {
                    // Tipo propiedad valores fechas caducidad
                    prop = (LinearLayout)LI.inflate(R.layout.item_prop_edittext_fecha_cad, null);

                    // Asignar el tag de la propiedad al campo de texto
                    tv_titulo_texto = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);
                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo_texto.setText(upperString + ":  ");

                    //Asignar las propiedades de los EditText
                    this.et_valor = (EditText) prop.findViewById(R.id.popup_et_prop_fecha_cad);
                    this.et_valor.setTag(Propiedad.getPropiedad_());
                    // With dynamic values and a mask the value is prefilled from the mask;
                    // volverADocumento steps the counter back if the line is then abandoned.
                    if(ArticuloConProps.getPropiedades().get(0).isValoresdinamicos() && !ArticuloConProps.getPropiedades().get(0).getMascara().isEmpty())
                        this.et_valor.setText(ArticuloConProps.getPropiedades().get(0).generarValorMascara());

                    //Asignar fecha hoy, un tag para saber que es el editText fecha y desactivar el focus para que muestre el datetimepicker
                    this.et_fecha = (EditText) prop.findViewById(R.id.popup_et_prop_fecha_fecha_cad);
                    this.et_fecha.setText(ERPMobile.dateFormatCaducidad.format(new Date()));
                    // The '_cad' suffix tells the date field apart from the value field, which
                    // carries the bare property code.
                    this.et_fecha.setTag(Propiedad.getPropiedad_() + "_cad");
                    // Unfocusable, so a touch opens the picker instead of the keyboard.
                    this.et_fecha.setFocusable(false);
                    this.et_fecha.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            editado = true;
                            int eventaction = event.getAction();
                            switch (eventaction)
                            {
                                case MotionEvent.ACTION_DOWN:
                                    showDialogFecha();
                                    break;

                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                }
                else
                {
                    prop = (LinearLayout)LI.inflate(R.layout.item_prop_edittext, null);
                    TextView tv_titulo = (TextView) prop.findViewById(R.id.popup_tv_prop_edittext);
                    String upperString = Propiedad.getNombre().substring(0, 1).toUpperCase() + Propiedad.getNombre().substring(1).toLowerCase();
                    tv_titulo.setText(upperString+":  ");

                    //Asignar las propiedades del EditText
                    this.et_valor = (EditText) prop.findViewById(R.id.popup_et_prop);
                    this.et_valor.setTag(Propiedad.getPropiedad_());
                    if(ArticuloConProps.getPropiedades().get(0).isValoresdinamicos() && !ArticuloConProps.getPropiedades().get(0).getMascara().isEmpty())
                        this.et_valor.setText(ArticuloConProps.getPropiedades().get(0).generarValorMascara());
                }

                //Si el articulo tiene un desglose seleccionado mostrar los datos en el popup
                if(ArticuloConProps.getDesgloseSeleccionado() != null)
                {
                    //Nombre,
                    et_valor.setText(ArticuloConProps.getDesgloseSeleccionado().getValoresPropiedades().get(0).getValor());

                    //Fecha caducidad (en caso de que tenga)
                    if(ArticuloConProps.getDesgloseSeleccionado().getFecha_caducidad() != ERPMobile.FECHA_BLANCO)
                        et_fecha.setText(ERPMobile.dateFormatCaducidad.format(ArticuloConProps.getDesgloseSeleccionado().getFecha_caducidad()));
                }

                // If the article already had a desglose, its first value and any expiry date other
                // than FECHA_BLANCO were loaded into the editors just above. Typing in or touching
                // the value field only marks the line as edited.
                tw_valor = new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        editado = true;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void afterTextChanged(Editable s) { }
                };
                et_valor.addTextChangedListener(tw_valor);
                et_valor.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        editado = true;
                        return false;
                    }
                });
                et_valor.setLines(1);
                et_valor.setSingleLine(Boolean.TRUE);
                // Single-line with a Go action, and the keyboard opens on the value straight away.
                et_valor.setImeOptions(EditorInfo.IME_ACTION_GO);
                mostrarTeclado(et_valor);
                //si tiene solo una propiedad
                PopupLayout.addView(prop, LP);
            }
            else
            {
                Toast.makeText(this, "No se soportan artículos con más de dos propiedades.", Toast.LENGTH_SHORT).show();
            }

            dialogPropiedades.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Only the single-property case builds a desglose. An empty value shows a
                    // toast and selects nothing.
                    TDesglose Desglose = new TDesglose();
                    if (ArticuloConProps.getPropiedades().size()==1)
                    {
                        // Propiedad utilizada
                        TPropiedad Propiedad = ArticuloConProps.getPropiedades().get(0);

                        //obtenemos la interfaz y cargamos los datos nuevos
                        AlertDialog popup = (AlertDialog) dialog;
                        LinearLayout layout_popup = (LinearLayout) popup.findViewById(R.id.popup_propiedades_popup);

                        //Cargar los valores
                        View comp_valor = layout_popup.findViewWithTag(Propiedad.getPropiedad_());

                        //Cargar datos nuevos
                        TValorPropiedad ValorPropiedad = new TValorPropiedad();
                        // Compared by class name, so any view class whose name contains EditText
                        // also matches.
                        if(comp_valor.getClass().toString().contains("EditText"))
                        {
                            EditText et_valor = (EditText) comp_valor;
                            ValorPropiedad.setPropiedad(Propiedad);
                            ValorPropiedad.setPropiedad_(Propiedad.getPropiedad_());
                            ValorPropiedad.setValor(et_valor.getText().toString());
                            ValorPropiedad.setDescripcion(et_valor.getText().toString());

                            //Comprobar que los datos no esten vacíos
                            if(ValorPropiedad.getValor().isEmpty())
                            {
                                et_valor.requestFocus();
                                Toast.makeText(LineaProdTerminado.this, "Debe añadir un valor", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                //Añadir la propiedad con valor al artículo y asignar el artículo con valor a la línea
                                Desglose.setArticulo_(ArticuloConProps.getArticulo_());
                                // A dynamic value gets a new desglose each time: it is created in
                                // the database to obtain its number, then the value is saved under
                                // it, and the line counts as edited.
                                if(ArticuloConProps.getPropiedades().get(0).isValoresdinamicos())
                                {
                                    ERPMobile.openDBWrite();
                                    DSDesglose dsDesglose = new DSDesglose();
                                    Desglose.setDesglose_(dsDesglose.altaValorDesglose(Desglose, ValorPropiedad));
                                    dsDesglose.saveValorDesglose(Desglose, ValorPropiedad);
                                    ERPMobile.closeDB();
                                    editado = true;
                                }
                                // The value is added to the desglose whether or not it was written
                                // to the database.
                                Desglose.getValoresPropiedades().add(ValorPropiedad);

                                // For expiry properties the date field is found by its '_cad' tag
                                // and parsed with dateFormatCaducidad; a parse failure only shows
                                // a toast and leaves the desglose without that date.
                                if(ArticuloConProps.getPropiedades().get(0).isValoresfechacaducidad())
                                {
                                    //Comprobar que tiene fechas
                                    View comp_fecha = layout_popup.findViewWithTag(Propiedad.getPropiedad_()+"_cad");
                                    EditText et_fecha = (EditText) comp_fecha;
                                    try {Desglose.setFecha_caducidad(ERPMobile.dateFormatCaducidad.parse(et_fecha.getText().toString()));}
                                    catch(Exception error)
                                    {
                                        Toast.makeText(LineaProdTerminado.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                //Se añade el desglose al artículo y el artículo a la línea
                                ArticuloConProps.setDesgloseSeleccionado(Desglose);

                                // The article reaches the line only when editado is set: by any
                                // edit, touch or date pick in the dialog, by a dynamic value, or
                                // by an earlier change on the screen.
                                if(editado)
                                    seleccionarArticulo(ArticuloConProps);
                            }
                        }
                    }

                }
            });

            dialogPropiedades.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Cancelling the properties closes the whole activity, not only the dialog.
                    volverADocumento();
                }
            });

            //TECLADO
            boolean ocultarTeclado = ERPMobile.bdPrefs.getBoolean("ocultar_teclado_lineaventa", true);

            if(mostrar_dialogo)
            {
                if(ocultarTeclado)
                    ocultarTeclado(et_cantidad);
                else
                    mostrarTeclado(et_cantidad);
                // The popup is shown without blocking, so the value returned below is the article
                // passed in; selection happens later, in the accept button.
                dialogPropiedades.setView(PopupLayout);
                dialogPropiedades.show();
            }
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::PedirPropiedadesyDesglose", error); }

        //Actualizar el artículo con las propiedades
        return Articulo;
    }

    /**
     * Mostrar teclado en un EditText que recibe el foco
     */
    public void mostrarTeclado(EditText et_foco)
    {
        try
        {
            //Poner el foco en el cuadro recibido
            et_foco.requestFocusFromTouch();
            et_foco.requestFocus();
            // Selecting all lets the next keystroke replace the existing value.
            if(et_foco.isEnabled())
                et_foco.selectAll();

            //Mostar teclado virtual
            imm.showSoftInput(et_foco, 0);

            //Colocar la vista cuando aparezca el teclado
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
        }
        catch(Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::mostrarTeclado", error); }
    }

    /**
     * Hides the keyboard but, like mostrarTeclado, also moves focus to the field and selects its
     * text, then keeps the window's keyboard hidden with pan adjustment.
     */
    public void ocultarTeclado(EditText et_foco)
    {
        try
        {
            et_foco.requestFocusFromTouch();
            et_foco.requestFocus();

            if(et_foco.isEnabled())
                et_foco.selectAll();
            imm.hideSoftInputFromWindow(et_foco.getWindowToken(), 0);
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
        }
        catch(Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::ocultarTeclado", error); }
    }
    
    /**
     * Muestra un dialogo con el calendario para seleccionar la fecha de caducidad de una propiedad
     */
    public void showDialogFecha()
    {
        //Mostrar el calendario
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new mirko.android.datetimepicker.date.DatePickerDialog.OnDateSetListener()
        {
			// calendar_fecha is shared between calls, so the picker reopens on the last chosen
			// date.
			@Override
			public void onDateSet(mirko.android.datetimepicker.date.DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
			{
				//Guardar la fecha y mostrarla en el cuadro correspondiente
				calendar_fecha.set(year, monthOfYear, dayOfMonth);

                // A year of 1900 or earlier clears the field; otherwise it gets a four-digit year,
                // a two-digit month and a two-digit day separated by slashes. The text goes to
                // whichever et_fecha the property dialog last assigned, and focus then moves to
                // the value field.
                if(year <= 1900)
                    et_fecha.setText("");
                else
                    et_fecha.setText(String.format("%tY", calendar_fecha) +"/"+ String.format("%tm", calendar_fecha) +"/"+ String.format("%td", calendar_fecha));

                //Una vez se elige la fecha el focus se pone en el cuadro del valor
                et_valor.requestFocus();
			}
        }, calendar_fecha.get(Calendar.YEAR), calendar_fecha.get(Calendar.MONTH), calendar_fecha.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getFragmentManager(), "DateDialogFragment");
    }

    /**
     * Obtener el resultado de los diálogos
     */
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent Data)
    {
        // Codes 11 and 14 also reach this method but match no branch.
        try
        {
            // Dialog 12, raised by a startup error, always closes the activity, whatever the
            // answer.
            if(RequestCode == 12)
            {
                this.volverADocumento();
            }
            else if(RequestCode == 13)
            {
                // Dialog 13, raised by an unknown barcode, clears the article field and closes the
                // activity.
                this.et_articulo.setText("");
                this.volverADocumento();
            }
            else if (RequestCode == 22)
            {
                // The positive button.
                if(ResultCode == Activity.RESULT_OK)
                    this.volverADocumento();
            }
            else if(RequestCode == 131)
            {
                // Dialog 131: accepting stores the spinner's formula; refusing clears it and moves
                // the spinner to position 0. Either way lineaADocumento runs again.
                if(ResultCode == Activity.RESULT_OK) //Aplicar formula
                {
                    this.spuFormulaSeleccionada = (SpinnerUtils)spinner_formula.getSelectedItem();
                    lineaADocumento();
                }
                else
                {
                    this.spuFormulaSeleccionada = null;
                    spinner_formula.setSelection(0);
                    lineaADocumento();
                }
            }
            else if(RequestCode == 134)
            {
                // Dialog 134: acceptance sets bInformarFormulaAplicada, so the next save skips the
                // question, and saves; refusal keeps the screen open.
                if(ResultCode == Activity.RESULT_OK) //si se aplicó una fórmula
                {
                    this.bInformarFormulaAplicada = true;
                    lineaADocumento();
                }
                else
                    this.bInformarFormulaAplicada = false;
            }
        }
        catch(Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::onFinishFragmentDialog", error); }
    }

    /**
     * Cargar las familias en el Spinner
     */
    private void cargarFamilias()
    {
        try
        {
            ERPMobile.openDBRead();
            familiasParaSpinner = new DSFamilia().getFamiliasParaSpinner("Todas");
            ERPMobile.closeDB();

            //Cargar adapter y listener
            familiasAdapter = new FamiliasAdapter(this, R.layout.spinner_item_small, familiasParaSpinner);
            familiasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_familia.setAdapter(familiasAdapter);
            // A family change clears the subfamily and rebuilds the subfamily spinner; the article
            // list is reloaded from the subfamily listener, not here.
            spinner_familia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    //Si es el primer valor de inicialización no se ejecuta
                    if(bInitFamilias)
                        bInitFamilias = false;
                    else
                    {
                        TFamilia Familia = familiasParaSpinner.get(pos);
                        sFamilia = Familia.getFamilia_();
                        sSubfamilia = "";
                        cargarSubfamilias();
                        invalidateOptionsMenu();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });

            //Colocar la familia seleccionada en el combo
            spinner_familia.setSelection(familiasAdapter.getPosition(sFamilia));
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::cargarFamilias", error); }
    }

    /**
     * Cargar las subfamilias de la familia seleccionada en el Spinner
     */
    private void cargarSubfamilias()
    {
        try
        {
            ERPMobile.openDBRead();

                DSSubfamilia dsSubfamilia = new DSSubfamilia();
                // Only subfamilies of sFamilia are listed; an empty sFamilia is passed on as it
                // is.
                subfamiliasParaSpinner = dsSubfamilia.getSubfamiliasParaSpinner(sFamilia , "Todas");

            ERPMobile.closeDB();

            //Cargar adapter y listener
            subfamiliasAdapter = new SubfamiliasAdapter(this, R.layout.spinner_item_small, subfamiliasParaSpinner);
            subfamiliasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_subfamilia.setAdapter(subfamiliasAdapter);
            spinner_subfamilia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    //Si es el primer valor de inicialización no se ejecuta
                    if(bInitSubfamilias)
                        bInitSubfamilias = false;
                    else
                    {
                        //Si pos == 0 no hay subfamilia seleccionada
                        if(pos > 0)
                        {
                            // Position 0 means no subfamily; any other position takes that
                            // subfamily's code.
                            TSubfamilia Subfamilia = subfamiliasParaSpinner.get(pos);
                            sSubfamilia  = Subfamilia.getSubfamilia_();
                        }
                        else
                            sSubfamilia = "";
                        // The list reloads in the background, then the current search text, when
                        // there is one, is applied as a filter.
                        new CargarArticulos(sFamilia, sSubfamilia).execute();

                        String sArticulo = et_articulo.getText().toString();
                        if(!sArticulo.isEmpty())
                            articulosAdapter.getFilter().filter(sArticulo);
                        invalidateOptionsMenu();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });
            try
            {
                //Colocar la subfamilia seleccionada en el combo
                spinner_subfamilia.setSelection(subfamiliasAdapter.getPosition(sSubfamilia));
            }
            catch (Exception error)
            {
                // A saved subfamily that cannot be placed in the spinner is forgotten.
                this.sSubfamilia = "";
            }
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::cargarSubfamililias", error); }
    }

    /**
     * Cargar el listado de las fórmulas
     */
    private void cargarFormulas()
    {
        try
        {
            // Two modes. With bSeleccionarFormula the article's formulas are listed for choice and
            // the row hides when there are none; otherwise the row shows only the formula stored
            // on the line, read-only, and hides when its series or number is not positive.
            if(bSeleccionarFormula)
            {
                ERPMobile.openDBRead();

                    DSArticulo dsArticulo = new DSArticulo();
                    // Looked up by the code of the article now on the line, so this must run after
                    // the article is set.
                    listaFormulas = dsArticulo.listaFormulas(lineaProductoTerminado.getArticulo().getArticulo_());

                ERPMobile.closeDB();

                // A null or empty list hides the row, its separator and the spinner.
                if (listaFormulas == null || listaFormulas.size() <= 0)
                {
                    layout_formula.setVisibility(View.GONE);
                    spinner_formula.setVisibility(View.GONE);
                    sep_formula.setVisibility(View.GONE);
                }
                else
                {
                    layout_formula.setVisibility(View.VISIBLE);
                    spinner_formula.setVisibility(View.VISIBLE);
                    sep_formula.setVisibility(View.VISIBLE);
                    spinner_formula.setEnabled(true);

                    adapterFormulas = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item, listaFormulas);
                    adapterFormulas.setDropDownViewResource(R.layout.spinner_drowdown_item);
                    // Position 1 is preselected; the refusal branch of dialog 131 returns the
                    // spinner to position 0.
                    spinner_formula.setAdapter(adapterFormulas);

                    //Por defecto se selecciona el índice 1
                    spinner_formula.setSelection(1);
                }
            }
            else
            {
                if(lineaProductoTerminado.getSerie_formula() <= 0 || lineaProductoTerminado.getNumero_formula() <= 0)
                {
                    layout_formula.setVisibility(View.GONE);
                    spinner_formula.setVisibility(View.GONE);
                    sep_formula.setVisibility(View.GONE);
                }
                else
                {
                    layout_formula.setVisibility(View.VISIBLE);
                    spinner_formula.setVisibility(View.VISIBLE);
                    sep_formula.setVisibility(View.VISIBLE);

                    ERPMobile.openDBRead();

                        DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                        // The stored formula is loaded by the line's series and number to get its
                        // document code and reference.
                        TFormulaFabricacion tFormulaFabricacion = dsParteFabricacion.loadFormulaFabricacion(lineaProductoTerminado.getSerie_formula(), lineaProductoTerminado.getNumero_formula());

                    ERPMobile.closeDB();

                    this.listaFormulas = new ArrayList<>();
                    // The key joins series and document number with a dash, so series 3 and
                    // document 120 give '3-120'; the reference is the text shown.
                    String key = tFormulaFabricacion.getSerie().getSerie_() + "-" + tFormulaFabricacion.getDocumento_();
                    String value = tFormulaFabricacion.getReferencia();
                    this.listaFormulas.add(new SpinnerUtils(key, value));

                    this.adapterFormulas = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item, this.listaFormulas);
                    adapterFormulas.setDropDownViewResource(R.layout.spinner_drowdown_item);
                    spinner_formula.setAdapter(this.adapterFormulas);
                    spinner_formula.setSelection(0);

                    // Disabled: a stored formula is shown for information and cannot be changed
                    // here.
                    spinner_formula.setEnabled(false);
                }
            }
        }
        catch (Exception error) { Log.e("ERPMobile", "Error en LineaProdTerminado::cargarFormulas", error); }
    }

    /**
     * Toggles the notes and their separator, but only when the hide-notes preference is on;
     * otherwise the header click does nothing.
     */
    private void CambiarVisibleOtrosDatos()
    {
        try
        {
            if(this.bOcultarObservaciones)
            {
                if(layout_observaciones.getVisibility() == View.VISIBLE)
                {
                    // Hay que ocultarlos
                    this.sep_observaciones.setVisibility(View.GONE);
                    this.layout_observaciones.setVisibility(View.GONE);
                }
                else
                {
                    // Hay que mostrarlos
                    this.sep_observaciones.setVisibility(View.VISIBLE);
                    this.layout_observaciones.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaDocumentos::CambiarVisibleOtrosDatos", error);
        }
    }
    
    //Guardar últimas seleccionados familia y subfamilia
    private void guardarUltimos()
    {
        // Stores the filter shown in both spinners so the next new line opens with it; called at
        // the start of every background list load.
        try
        {
        	// Se guardan los datos de la familia y subfamilia seleccionada
            TFamilia Familia = familiasAdapter.getItem(spinner_familia.getSelectedItemPosition());
        	ERPMobile.setStringPref(ERPMobile.bdPrefs, "KEY_ULTIMA_FAMILIA", Familia.getFamilia_());
			
        	TSubfamilia Subfamilia = subfamiliasAdapter.getItem(spinner_subfamilia.getSelectedItemPosition());
			ERPMobile.setStringPref(ERPMobile.bdPrefs, "KEY_ULTIMA_SUBFAMILIA", Subfamilia.getSubfamilia_());
        }
        catch (Exception error)
        {
            Log.e("ERPMobile", "Error en LineaProdTerminado::guardarUltimos", error);
        }
    }

    /**
     * AsyncTask de carga de artículos
     */
    private class CargarArticulos extends AsyncTask<Void, Void, ArrayList<HashMap<String,String>>>
	{
        String mensaje = getResources().getString(R.string.cargando_articulos);
        /**
         * The progress dialog is created with the task, shown in onPreExecute and closed in
         * onPostExecute.
         */
        AlertDialog dialog = new SpotsDialog(LineaProdTerminado.this, mensaje, R.style.ERP_SpotsDialog);
        String sFamilia;
        String sSubfamilia;
        String sTipoArticulo;

        /**
         * Family and subfamily are copied at creation, so later spinner changes do not affect a
         * task already started.
         */
        public CargarArticulos(String sFamilia, String sSubfamilia)
		{
            this.sFamilia = sFamilia;
            this.sSubfamilia = sSubfamilia;
            this.sTipoArticulo = getResources().getString(R.string.vacio);
        }
        @Override
        protected void onPreExecute()
        {
            dialog.setCancelable(false);
            dialog.show();

            // Each load sets the view to barcode or text search according to the lector_cb
            // preference, whatever view was showing.
            if(ERPMobile.bdPrefs.getBoolean("lector_cb", false))
                mostrarBusquedaPorCB();
            else
                mostrarBusquedaPorTexto();

            super.onPreExecute();
        }
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0)
        {
        	guardarUltimos();
            ArrayList<HashMap<String,String>> alListaArticulos = new ArrayList<HashMap<String,String>>();

            ERPMobileSQLiteHelper DBHelper;
            SQLiteDatabase dbAux;

            try
            {
				// Uses its own helper and readable handle, handed to DSArticulo with setDatabase,
				// rather than the connection opened by ERPMobile.openDBRead elsewhere in the
				// class.
				DBHelper = new ERPMobileSQLiteHelper(ERPMobile.context, ERPMobile.bd, null, 99);
                dbAux = DBHelper.getReadableDatabase();

                    DSArticulo dsArticulo = new DSArticulo();
                    dsArticulo.setDatabase(dbAux);

                    sTipoArticulo = getResources().getString(R.string.vacio);

	                // Same arguments as the reload in beforeTextChanged: -1, the family, the
	                // subfamily and '0'.
	                alListaArticulos = dsArticulo.getArticulos(-1, this.sFamilia, this.sSubfamilia, "0");

                ERPMobile.closeDB(dbAux);
			}
            catch (Exception error)
			{
                Log.e("ERPMobile", "LineaProdTerminado::CargarArticulos::doInBackground", error);
                // Any failure returns null instead of a list.
                alListaArticulos = null;
            }
            return alListaArticulos;
        }
        
        @Override
		protected void onPostExecute( ArrayList<HashMap<String, String>> alListaArticulos)
		{
            super.onPostExecute(alListaArticulos);

			try
			{
				listaArticulos = alListaArticulos;
                tv_tipo_articulos.setText(this.sTipoArticulo);

				// The loaded rows replace listaArticulos and get a fresh adapter with both click
				// listeners attached again.
				articulosAdapter = new ArticulosAdapter(LineaProdTerminado.this, listaArticulos, 1);
	            articulosAdapter.setItemClickListener(click_ListaArticulos);
	            articulosAdapter.setItemLongClickListener(longclick_ListaArticulos);

                if(getResources().getConfiguration().orientation == 2)
                    glManager = new GridLayoutManager(LineaProdTerminado.this,2);
                else
                    glManager = new GridLayoutManager(LineaProdTerminado.this,1);
                listview_articulos.setHasFixedSize(true);
                listview_articulos.setLayoutManager(glManager);
	            listview_articulos.setAdapter(articulosAdapter);

	            //Cerrar el dialogo
	            if(dialog.isShowing()) dialog.cancel();
            }
            catch(Exception error) { Log.e("ERPMobile", "LineaProdTerminado::CargarArticulos::onPostExecute", error); }
        }
	}
        
    //Control del lector de código de barras
    private BroadcastReceiver mScannerDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            try
            {
                // Decoded-data broadcasts are ignored. Key-down records which field has focus;
                // key-up saves the line when that field was the quantity and saving after a
                // scanned quantity is on.
                if (action.equals( "shmaker.android.intent.action.SCANER_DECODE_DATA" ))
                {
                }
                else if (action.equals( "shmaker.android.intent.action.SCANER_KEYEVENT_DOWN"))
                {
                    if( et_cantidad.hasFocus() )
                        sFocoLector = KEY_CANTIDAD;
                    else if( et_articulo.hasFocus() )
                        sFocoLector = KEY_ARTICULO;
                }
                else if( action.equals( "shmaker.android.intent.action.SCANER_KEYEVENT_UP" ))
                {
                    if(sFocoLector.equals(KEY_CANTIDAD))
                    {
                        if(bGuardarTrasCantidadLector)
                            lineaADocumento();
                    }
                    else if (sFocoLector.equals(KEY_ARTICULO))
                    {

                    }
                    // Cleared after every key-up, so a key-up with no key-down before it does
                    // nothing.
                    sFocoLector = "";
                }
                else if (action.equals("erpmobile.action.SCANNER"))
                {
                    // The app's own scan action: the text comes from a vendor extra key when
                    // present, otherwise from 'erpmobile_data'. With the article field focused it
                    // is looked up in barcode mode; with the quantity field focused it becomes the
                    // quantity and may save the line.
                    if (et_articulo.hasFocus())
                    {
                        String codigoBarrasLeido = "";
                        if(intent.getExtras().containsKey("com.motorolasolutions.emdk.datawedge.data_string"))
                            codigoBarrasLeido = intent.getExtras().getString("com.motorolasolutions.emdk.datawedge.data_string");
                        else
                            codigoBarrasLeido = intent.getExtras().getString("erpmobile_data");
                        modo_busqueda = 2;
                        codigoBarrasEncontrado(codigoBarrasLeido);
                    }
                    else if(et_cantidad.hasFocus())
                    {
                        String cantidadLeida = "";
                        if(intent.getExtras().containsKey("com.motorolasolutions.emdk.datawedge.data_string"))
                            cantidadLeida = intent.getExtras().getString("com.motorolasolutions.emdk.datawedge.data_string");
                        else
                            cantidadLeida = intent.getExtras().getString("erpmobile_data");

                        et_cantidad.setText(cantidadLeida);

                        if(bGuardarTrasCantidadLector)
                            lineaADocumento();
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("ERPMobile", "Error en ScannerBroadcastReceiver::onReceive", e);
            }
        }
    };
}

/*
 * Drives the screen that loads, edits, saves, prints and shares one sales document (presupuesto,
 * pedido, albarán or factura), held in the public Documento field. onCreate reads the intent
 * extras in initParams and binds the views in initInterface. On the first pre-draw,
 * mostrarDocumento loads the document on the executor thread, from a JSON backup, a new number
 * proposal, a duplicate or the database, and computes permissions; on the main thread it then
 * builds the tabs and starts the chained start-up checks. Edits arrive from the line editor
 * through onActivityResult, from dialogs through onFinishFragmentDialog keyed by integer request
 * codes, and from the scanner receiver and hardware keys; each one recalculates totals, starts a
 * backup and refreshes the views. Saving runs comprobarRiesgoyGuardar, then guardarDocumento, then
 * cerrarDocumento, and the flags imprimir, imprimirPDF, enviarPDF and iAdjuntarFichero decide what
 * happens after the save.
 */
package com.galriren.erp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.GaleriaAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TReferenciaSalida;
import com.galriren.clases.TSubcuenta;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.SpinnerDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.CustomViewPager;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.SpinnerUtils;
import com.galriren.viewpageradapters.DocumentoViewPagerAdapter;
import com.ortiz.touch.ExtendedViewPager;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import android.content.res.Configuration;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import androidx.fragment.app.FragmentTransaction;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSDocumento;
import com.galriren.fragments.documentos.DocumentoFilesFragment;
import com.galriren.utils.StrUtils;
import java.util.Iterator;
import org.json.JSONObject;
import android.app.Dialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TStock;
import com.galriren.cursoradapters.ClientesAutoCompleteCursorAdapter;
import com.galriren.datasources.DSCliente;
import java.util.Date;
import android.widget.Toast;
import com.galriren.clases.TAccion;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSReferenciaSalida;
import java.text.SimpleDateFormat;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import com.galriren.adapters.LineaDocumentoAdapter;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.dialogs.ListViewDialog;
import java.util.Arrays;
import com.galriren.clases.TPosibleCliente;
import com.galriren.datasources.DSSubcuenta;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.fragments.documentos.DocumentoCobrosFragment;
import com.galriren.fragments.documentos.DocumentoLineasFragment;
import java.util.HashSet;
import java.util.Set;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Spinner;
import com.galriren.adapters.ConceptosCarteraAdapter;
import com.galriren.clases.TConceptoCartera;
import com.galriren.datasources.DSConceptoCartera;
import com.galriren.dialogs.CambiarNDocDialog;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.galriren.fragments.documentos.DocumentoOtrosDatosFragment;
import com.galriren.utils.BackupDocumento;
import java.io.ByteArrayOutputStream;
import android.view.inputmethod.EditorInfo;
import com.galriren.clases.TOferta;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.datasources.DSOferta;
import com.galriren.datasources.DSSerie;
import com.galriren.dialogs.FirmaDialog;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.provider.MediaStore;
import androidx.core.content.res.ResourcesCompat;
import com.pelbedor.dialog.SpotsDialog;
import com.galriren.impresion.GeneradorPDF;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * This is the document screen. It binds the header, totals and gallery views, loads the document
 * off the main thread once the view is about to draw, and opens a line for editing when it is
 * tapped.
 * Activity that shows and edits one TDocumento: lines, advance payments (anticipos), collections,
 * signature and attached files. Dialog answers arrive through ERPMobileDialogInterface keyed by
 * the request codes used here (14, 16, 45, 48, 92).
 */
public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, ViewPager.OnPageChangeListener{
    /**
     * Client id from the KEY_CLIENTE extra, or -1 when the intent has none. cargarDocumento builds
     * a new document with it, and volverADocumentoCabecera passes it back when it returns to the
     * client screen.
     */
    private int cliente_;
    /**
     * Warehouse code from KEY_ALMACEN. It seeds a new TDocumento and, when duplicating, is the
     * warehouse whose stock the copied lines are checked against.
     */
    private String almacen_;
    /**
     * Shipping method and, on the next line, delivery person from the intent; both are only handed
     * to the TDocumento constructor when a document is created.
     */
    private String formaenvio_;
    private String repartidor_;
    /**
     * Series from KEY_SERIE, -1 when absent. With documento_ it decides in cargarDocumento whether
     * a document is loaded or created, and permisoImpresion loads the TSerie by this value rather
     * than by the loaded document's series.
     */
    private int serie_;
    /**
     * Document type from KEY_TIPO. It is not refreshed from the loaded document, so the checks
     * that compare it with 9, 10 or 80 (direct advance-payment writes, presupuesto references) use
     * the type the screen was opened with.
     */
    private int tipo_;
    /**
     * Preference key for the remembered print format. pedirFormato builds it, and the handlers for
     * the 114, 115 and 116 answers reuse it so the chosen format is stored under the same key.
     */
    private String sKeyFormato;
    /**
     * Document number from KEY_DOCUMENTO, -1 when absent; used with serie_ to load an existing
     * document or to locate the source of a duplicate.
     */
    private int documento_;
    /**
     * Invoice series and, next, invoice number from KEY_SERIE_FAC and KEY_DOCUMENTO_FAC, both -1
     * unless an invoice is opened; cargarDocumento prefers this pair over serie_/documento_ when
     * both parts are set.
     */
    private int serie_fac;
    private int documento_fac;
    /**
     * Possible-client id from KEY_POSIBLE_CLIENTE; passed to a new document and used to return to
     * that possible client when leaving.
     */
    private int posible_cliente_;
    /**
     * Total of an existing document as it was loaded. comprobarRiesgoyGuardar subtracts it so that
     * only the growth of the total counts against the client's risk limit.
     */
    private double totalOriginal;
    /**
     * Label chosen in initDocumentoToInterface from the document type (presupuesto, pedido,
     * albarán or factura), shown in the header and used as the activity title.
     */
    private String nombre_documento;

    /**
     * Set from the "imprimir" extra when the screen is opened only to print. Step 0 of the
     * start-up checks starts printing at once, and the print paths then call finish instead of
     * onBackPressed.
     */
    boolean bEntrarImprimir;
    /**
     * Print-after-save flag. The 34 and 46 answers and the automatic-print preference set it,
     * cerrarDocumento reads it after a save, and imprimirMovil clears it.
     */
    boolean imprimir;

    /**
     * Entry flag for opening the screen to view a PDF. Besides starting the PDF at start-up,
     * onResume turns it into bCerrar so the screen closes when the viewer returns.
     */
    boolean bEntrarImprimirPDF;
    /**
     * View-PDF-after-save flag, set by the 35 answer and cleared in verPDF.
     */
    boolean imprimirPDF;

    /**
     * Entry flag for opening the screen to email the PDF, handled in the same way as
     * bEntrarImprimirPDF.
     */
    boolean bEntrarEnviarPDF;
    /**
     * Email-PDF-after-save flag, set by the 36 answer and cleared in adjuntarPDFMail.
     */
    boolean enviarPDF;

    /**
     * True while the document has not been stored yet. It selects saveDocumento over
     * updateDocumento, the creation permission bits in consultarPermisos and the return target in
     * volverADocumentoCabecera.
     */
    boolean nuevo_documento;
    /**
     * When true, an invoiced delivery note or a type 82 invoice is shown and printed as its
     * albarán; consultarPermisos then makes the screen read-only.
     */
    private boolean mostrarComoAlbaran;

    /**
     * Folder of the current document's attached files, assigned each time mostrarGaleriaMultimedia
     * runs.
     */
    private File fDocFolder;
    /** Los cuatro TDocumento de esta actividad */
    private TDocumento DocumentoOriginal;
    /**
     * Source document loaded from iTipoOriginal_ and iSerieOriginal_ when KEY_DUPLICAR is set. Its
     * lines are re-pointed to the new document and copied into Documento.
     */
    private TDocumento DocumentoADuplicar;
    /**
     * Copy of Documento made with clone() before printing or building a PDF.
     * estandarizarParaImprimir changes its type, numbering or subcuenta, so the document under
     * edit keeps its own values.
     */
    private TDocumento DocumentoImpresion;

    /**
     * The document on screen. cargarDocumento replaces this object, so a reference taken before
     * the load finishes points to the empty placeholder made in onCreate.
     */
    public TDocumento Documento;
    /**
     * Partially blocked client picked in pedirNuevoCliente. It is held here until the 43 warning
     * is accepted and only then set on the document.
     */
    private TCliente mClienteNuevo;

    // Indicador de que el documento está siendo editado
    public boolean editado;
    /**
     * Marks advance payments that were added, edited or removed in memory but not stored. For
     * tipo_ 9 and 10 the change is written at once and the flag is cleared again.
     */
    boolean editadoAnticipo;
    // Indicador de que hay que salir del documento al volver a la actividad
    boolean bCerrar;
    // Indice de la línea del documento
    public int iLineaSeleccionada;
    // Línea del documento seleccionada
    public TLineaDocumento LineaSeleccionada;

    // Línea de movimiento de cartera para editar en el evento seleccionado en la lista
    public TMovimientoCartera MovCarteraSeleccionado;

    // Indicador del guardado del documento
    boolean guardado;

    // Indicador de que el documento está facturado
    private boolean facturado;

    /**
     * Absolute paths of the media files found by mostrarGaleriaMultimedia, in sorted order; the
     * full-screen gallery adapter is built on this list.
     */
    private ArrayList<String> alImagenes;

    /**
     * Keyboard service used to hide or show the soft keyboard around dialogs, popups and returned
     * results.
     */
    private InputMethodManager imm;

    /**
     * Row listener for the lines list, created in initInterface. A tap opens the line in the line
     * editor under request 22.
     */
    public AdapterView.OnItemClickListener lineadocumentoClickListener;

    // Interfaz

    /** Layout de la pantalla */
    private RelativeLayout layout_pantalla;
    /** Layout superior (info del cliente) */
    private ConstraintLayout clCabecera;
    /** LinearLayout para la firma */
    private LinearLayout ll_firma;
    /** LinearLayout del pie */
    private LinearLayout ll_footer;

    /** Imagen de firma */
    private ImageView iv_firma;
    /** Botón de crear anticipo */
    private LinearLayout layout_anticipo;
    /** Etiqueta del anticipo */
    private TextView tv_anticipo;
    /** Etiqueta superior con el código de cliente */
    private TextView tv_cod_cli;
    /** Etiqueta superior con el nombre del cliente */
    private TextView tv_cliente;
    /** Etiqueta superior con el CIF/NIF del cliente */
    private TextView tv_cif_cli;
    /** Etiqueta del documento */
    private TextView tv_documento;
    /**
     * Caption and value of the linked document (the albarán of an invoice or the invoice of an
     * albarán). initDocumentoToInterface gives the value view a click listener that opens that
     * document.
     */
    private TextView tv_doc_titulo_asociado;
    private TextView tv_doc_asociado;

    /**
     * Number shown as series/number. initDocumentoToInterface attaches a long-press listener that
     * calls cambiarNumeroDocumento.
     */
    private TextView tv_num_documento;
    /** Etiqueta superior con la fecha del documento */
    private TextView tv_fecha;
    /** Etiqueta superior con el almacén del documento */
    private TextView tv_almacen;
    /** LinearLayout con la doble etiqueta del saldo del cliente */
    private LinearLayout layout_pendiente;
    /** Etiqueta superior con el saldo del cliente */
    private TextView tv_pendiente;
    /**
     * Client balance rounded to two decimals, or "-" for a possible client; a tap opens the
     * client's portfolio through mostrarSaldoCliente.
     */
    private TextView tv_saldo;

    /** LinearLayout de los totales (footer) */
    private LinearLayout ll_totales;
    /** LinearLayout del foco (footer) */
    private LinearLayout ll_focus_totales_row;
    /** TextView de total descuento por porcentaje (footer)*/
    private TextView tv_pordto;
    /** Etiqueta del total descuento por importe (footer) */
    private TextView tv_impdto;
    /** Etiqueta del total de la base imponible (footer) */
    private TextView tv_subtotal;
    /** Etiqueta del total de IVA (footer) */
    private TextView tv_iva;
    /** Etiqueta del total de recargo de equivalencia (footer) */
    private TextView tv_rec_eq;
    /** Etiqueta del total de tasas (footer) */
    private TextView tv_tasas;
    /** Etiqueta del total del documento (footer) */
    private TextView tv_total;

    /** Barra de estado */
    private LinearLayout barra_estado;

    /**
     * Series number shown in the header, without padding.
     */
    private TextView tv_serie;

    /** El adaptador de páginas de documento, que contiene los fragmentos de las líneas de documento, cobros y ficheros */
    private DocumentoViewPagerAdapter pagerAdapter_documento;
    /** El control del viewpager */
    private CustomViewPager mViewPager;
    /** El control de pestañas */
    private TabLayout tabLayout;

    // Indicador de si el teclado virtual está abierto
    private boolean bIsKeyboardShown = false;
    // Altura de la action bar
    private int iAtionBarHeight;

    // Indica si el permser del vendedor permite editar
    public boolean permisoEdicion = false;
    /**
     * Whether advance payments may be added or edited. It starts true, consultarPermisos clears it
     * for read-only, invoiced or unloaded-client cases, and clickAnticipo checks it.
     */
    public boolean permisoAnticipo = true;

    /**
     * Shows the pass-to-order menu item. consultarPermisos sets it for a presupuesto that the
     * seller may modify and that has not been passed yet.
     */
    public boolean permisoPasarAPedido = false;

    /**
     * From the key_dto_importe preference; only when true does a tap on the discount amount open
     * the amount prompt.
     */
    private boolean bPermitirDtoImporte = false;

    // Indicador de si hay que mostrar el saldo del cliente al entrar
    private boolean bMostrarVentanaSaldo = false;
    // Indicador de si el cliente tiene factura-albarán única
    private boolean facturaAlbaranUnico = false;

    // Códigos de cambio de número de documento
    private final int CAMBIAR_NUMERO_FACTURA = 10;
    /**
     * Request code for renumbering an albarán. Together with 10 for invoices it routes
     * CambiarNDocDialog results to the numbering updates in onActivityResult.
     */
    private final int CAMBIAR_NUMERO_ALBARAN = 11;

    // Indica si la cantidad de una línea desbordó el stock y pasó a ser atendido parcialmente
    private boolean bStockDesvalidado = false;
    // Indica si hay referencias eliminadas por el borrado de una línea o la modificación de referencias
    // de una línea con acción +/-
    private boolean bReferenciasEliminadas = false;
    // Las refs eliminadas
    private ArrayList<TReferenciaSalida> ListaRefsEliminadas = new ArrayList<TReferenciaSalida>();

    /**
     * Spinner entries for the format dialog, built in pedirFormato. The position returned as
     * KEY_SPINNER for 114–116 indexes this list, so it must still hold the same entries when the
     * answer arrives.
     */
    private ArrayList<SpinnerUtils> slFormatosDisponibles;

    /**
     * Client chosen in the change-client popup. -1 means no suggestion is selected, and accepting
     * then shows the cliente_incorrecto error.
     */
    private int cod_cliente = -1;
    /**
     * Characters collected from hardware key releases in dispatchKeyEvent. ENTER hands them to
     * nuevaLineaDocumento, and they are emptied there.
     */
    private String codigoBarras_ = "";

    // Indicador de si estamos editando un posible cliente
    private boolean bEsPosibleCliente = false;
    // Indicador de si sabemos que hay que pedir el tipo de anticipo
    private boolean bPedirAnticipo = false;
    // Indicador de que hay que hacer alguna llamada de guardar al abrir la ventana (guardar, imprimir, pdf, etc)
    private boolean bPedirGuardar = false;
    // Indicador de que estamos entrando en el documento desde una referencia
    private boolean bDesdeReferencia = false;
    // Indicador de que el documento está firmado y pulsamos el botón de volver a firmar
    private boolean bEntrarFirmar = false;

    // BANDERAS EN CREANDO
    private boolean bDuplicar = false;
    /**
     * Type and, next, series of the document being duplicated, from KEY_TIPO_ORIGINAL and
     * KEY_SERIE_ORIGINAL; -1 when not duplicating.
     */
    private int iTipoOriginal_ = -1;
    private int iSerieOriginal_ = -1;

    // Un formateador de valores con dos decimales
    private DecimalFormat df2 = ERPMobile.doble2dec;

    /**
     * Set by realizarCobro before it opens the collections screen. The next onResume reloads the
     * due dates and clears it, so the reload happens once per collection.
     */
    private boolean bReloadCobros = false;

    // Listas con las etiquetas de cada pestaña según se activen o no las de vencimientos
    private static ArrayList<String> slTabsPresupuesto = new ArrayList<String>();

    private static ArrayList<String> slTabsResto = new ArrayList<String>();

    // Array con las etiqueta de las pestañas según el tipo de documento y los permisos del usuario
    private ArrayList<String> slTabsDocumento = new ArrayList<String>();

    /**
     * True when the metodo_salida_stock preference is "1". When false, a line for an article with
     * a single dynamic property in a stock-keeping warehouse is split across lots by
     * anadirLineaConLotes.
     */
    private boolean bModoSeleccionDesgloseManual = true;

    /**
     * Whether the document's warehouse keeps stock. It enables the lot split, the stock limit on
     * duplicated lines and the stock release done when an existing albarán or invoice is loaded.
     */
    private boolean bAlmacenStockable = false;

    // Booleano para registrar el estado de la galería (true -> mostramos la galería)
    public boolean bMostrandoGaleria = false;
    /*
     * El adaptador para el gridview de las imágenes cuando se muestran en la galería
     */
    private GaleriaAdapter imagesfsAdapter;
    /*
     * View pager del galería fullscreen
     */
    private ExtendedViewPager evp_galeria_fullscreen;

    /*
     * Tipo de fichero que se está adjuntando (-1 estado inicial)
     */
    int iAdjuntarFichero = -1;

    /**
     * Records that the signature step has been handled for the current save. guardarDocumento asks
     * for a signature while it is false and the sign-on-save preference is on, and every branch
     * answering request 92 sets it.
     */
    public boolean bFragFirmado = false;

    // Receptor de los códigos leídos por el lector de código de barras integrado
    private BroadcastReceiver mScannerDataReceiver = new BroadcastReceiver() {
        // Both accepted actions end in nuevaLineaDocumento with the decoded text, which opens the
        // line editor with that code. An intent without an action makes equals throw, and the
        // catch only logs it.
        @Override
        public void onReceive(Context context, Intent intent) {
            String sAction = intent.getAction();
            try {
                if (sAction.equals("shmaker.android.intent.action.SCANER_DECODE_DATA")) {
                    String sCodigoLeido = intent.getExtras().getString("extra_decode_data");
                    Documento.this.nuevaLineaDocumento(sCodigoLeido);
                } else if (sAction.equals("erpmobile.action.SCANNER")) {
                    String sCodigoLeido;
                    // The DataWedge-style extra is used when present; otherwise the erpmobile_data
                    // extra is read.
                    if (intent.getExtras().containsKey("com.motorolasolutions.emdk.datawedge.data_string")) {
                        sCodigoLeido = intent.getExtras().getString("com.motorolasolutions.emdk.datawedge.data_string");
                    } else {
                        sCodigoLeido = intent.getExtras().getString("erpmobile_data");
                    }
                    Documento.this.nuevaLineaDocumento(sCodigoLeido);
                }
            } catch (Exception e) {
                Log.e("ERPMobile", "Error en ScannerBroadcastReceiver::onReceive", e);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState){
        try {
            super.onCreate(savedInstanceState);

            // Orientation is forced from the app-wide setting; onConfigurationChanged applies it
            // again.
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            // Activar el botón Up
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.documento);

            // Conectarse a la impresora móvil para imprimir el documento
            ERPMobile.conectarImpresoraMovil();

            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // A blank TDocumento is set first, so code that reads Documento before the background
            // load finishes has an object to read; cargarDocumento replaces it later.
            Documento = new TDocumento();

            // initParams reads every intent extra and preference flag that mostrarDocumento and
            // cargarDocumento use, so it runs before initInterface registers the pre-draw listener
            // that starts loading.
            initParams();

            barra_estado = (LinearLayout) findViewById(R.id.barra_estado);

            // Mostrar la información de estado de la aplicacion
            ERPMobile.actualizarBarraEstado(barra_estado);

            // Instanciar todas las interfaces necesarias de la actividad
            initInterface();

        }catch(Exception e){
            Log.e("ERPMobile", "Documento::onCreate" , e);
            // Any failure while building the screen leaves through volverADocumentoCabecera, which
            // always ends in finish.
            volverADocumentoCabecera();
        }
    }

    @Override
    protected void onResume(){
        try {
            super.onResume();
            // Poner el foco en el control linearlayout del footer de la vista y ocultar el teclado
            ll_focus_totales_row.requestFocus();
            imm.hideSoftInputFromWindow(ll_focus_totales_row.getWindowToken(), 0);

            // Recargar los vencimientos del documento si se ha pedido
            if (bReloadCobros) {
                // Due dates are reloaded from the database into the document after returning from
                // the collections screen opened by realizarCobro.
                ERPMobile.openDBRead();
                DSMovimientoCartera Movs = new DSMovimientoCartera();
                Movs.reloadVencimientosFacturaERP(Documento);
                ERPMobile.closeDB();

                // Actualizar la interfaz con los vencimientos recargados
                updateDocumentoInterface();

                // Pasar a false la booleana para el siguiente onResume
                bReloadCobros = false;
            }

            if(bCerrar){
                // With bCerrar set, the screen leaves at once and the scanner receiver is not
                // registered.
                onBackPressed();
            }else{
                // On the first resume of a screen opened to view or mail a PDF, bCerrar is armed,
                // so the resume after the viewer or mail app returns closes the screen.
                if(bEntrarImprimirPDF || bEntrarEnviarPDF) bCerrar = true;

                // Si hay lector integrado, registrar este receiver para el lector de código de barras
                if (ERPMobile.bIsLectorIntegrado) {
                    // The receiver is registered on every resume and unregistered in onPause under
                    // the same condition, so scans only arrive while the screen is in the
                    // foreground.
                    IntentFilter filterScanner = new IntentFilter();
                    filterScanner.addCategory(Intent.CATEGORY_DEFAULT);
                    filterScanner.addAction("erpmobile.action.SCANNER");
                    filterScanner.addAction("shmaker.android.intent.action.SCANER_DECODE_DATA");

                    // Filtro el broadcastreceiver con el intent action de los distintos lectores
                    registerReceiver(mScannerDataReceiver, filterScanner);
                }
            }
        }catch(Exception e){
            Log.e("ERPMobile", "Error en Documento::onResume", e);
        }
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver that onResume registered under the same bIsLectorIntegrado
        // condition.
        try {
            // Desregistrar el Receiver del intent del lector
            if (ERPMobile.bIsLectorIntegrado) unregisterReceiver(mScannerDataReceiver);
        }catch(Exception e){
            Log.e("ERPMobile", "Error en ParteAlmacen:onPause", e);
        }
        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try{
            getMenuInflater().inflate(R.menu.documento_menu, menu);

            MenuItem item_nuevalinea = menu.findItem(R.id.documento_menu_nuevoitem);
            MenuItem item_guardar = menu.findItem(R.id.documento_menu_guardar);
            MenuItem item_cancelar = menu.findItem(R.id.documento_menu_cancelar);
            MenuItem item_imprimir = menu.findItem(R.id.documento_menu_imprimir);
            MenuItem item_ver_pdf = menu.findItem(R.id.documento_menu_ver_pdf);
            MenuItem item_enviar_email = menu.findItem(R.id.documento_menu_enviar_mail);
            MenuItem item_pasar_a_pedido = menu.findItem(R.id.documento_menu_pasar_a_pedido);

            // Without edit permission, the new-line and save items stay visible but are disabled
            // and show greyed icons.
            if (!permisoEdicion) {
                // Desactivar nueva línea y guardar cuando el documento es de solo consulta.
                item_nuevalinea.setEnabled(false);
                item_nuevalinea.setIcon(R.drawable.ic_actionbar_new_disabled);

                item_guardar.setEnabled(false);
                item_guardar.setIcon(R.drawable.ic_actionbar_save_disabled);
            }

            // Print only appears when a mobile printer is configured.
            if (ERPMobile.hayImpresoraMovil()) {
                item_imprimir.setVisible(true);
                item_imprimir.setEnabled(true);
            } else{
                item_imprimir.setVisible(false);
                item_imprimir.setEnabled(false);
            }

            // The pass-to-order item is hidden first and shown only when consultarPermisos allowed
            // it.
            item_pasar_a_pedido.setVisible(false);
            item_pasar_a_pedido.setEnabled(false);
            if (permisoPasarAPedido) {
                item_pasar_a_pedido.setVisible(true);
                item_pasar_a_pedido.setEnabled(true);
            }


            // While the full-screen gallery is open, every document action is hidden.
            if(bMostrandoGaleria) {
                item_nuevalinea.setVisible(false);
                item_guardar.setVisible(false);
                item_cancelar.setVisible(false);
                item_imprimir.setVisible(false);
                item_ver_pdf.setVisible(false);
                item_enviar_email.setVisible(false);

                item_pasar_a_pedido.setVisible(false);
            }

            // En la pestaña de ficheros no se muestra el botón de nueva línea
            if (tabLayout.getSelectedTabPosition() > -1) {
                // getSelectedTabPosition is -1 before initDocumentoToInterface sets up the tabs,
                // hence the guard above. On the Ficheros tab the new-line item is hidden.
                if (slTabsDocumento.get(tabLayout.getSelectedTabPosition()).equals("Ficheros")) {
                    item_nuevalinea.setVisible(false);
                }
            }

        }
        catch (Exception e)
        {
            Log.e("ERPMobile", "Error en Documento::onCreateOptionsMenu", e);
        }
        finally
        {
            // Returning from finally makes the menu show even when a step above throws.
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        try{
            int itemId = item.getItemId();
            if (itemId == R.id.documento_menu_nuevoitem) {
                if (slTabsDocumento.get(tabLayout.getSelectedTabPosition()).equals("L\u00edneas")) {
                    nuevaLineaDocumento();
                }else if (slTabsDocumento.get(tabLayout.getSelectedTabPosition()).equals("Cobros")) {
                    clickAnticipo();
                }
                return true;
            }
            if (itemId == R.id.documento_files_menu_nuevo_almacen) {
                // Bit 2 of the seller's file permission gates attaching from storage (129) or from
                // the camera (130), and only on the Ficheros tab.
                if (slTabsDocumento.get(tabLayout.getSelectedTabPosition()).equals("Ficheros") && ((ERPMobile.vendedor.getPfichero()&2) == 2)) adjuntarFichero(129);
                return true;
            }
            if (itemId == R.id.documento_files_menu_nuevo_camara) {
                if (slTabsDocumento.get(tabLayout.getSelectedTabPosition()).equals("Ficheros") && (ERPMobile.vendedor.getPfichero()&2) == 2) adjuntarFichero(130);
                return true;
            }
            if (itemId == R.id.documento_menu_guardar) {
                comprobarRiesgoyGuardar();
                return true;
            }
            if (itemId == R.id.documento_menu_cancelar) {
                onBackPressed();
                return true;
            }
            if (itemId == R.id.documento_menu_imprimir) {
                // When nothing is pending, printing starts at once. Otherwise guardarImprimir asks
                // to save first under request 34, and the save then prints.
                if(!editado && !editadoAnticipo) iniciarImpresionMovil();
                else guardarImprimir();

                return true;
            }
            if (itemId == R.id.documento_menu_ver_pdf) {
                if(!editado && !editadoAnticipo){
                    // bCerrar is cleared so that returning from the PDF viewer keeps the document
                    // open.
                    bCerrar = false;
                    iniciarImpresionPDF();
                }else guardarImprimirPDF();

                return true;
            }
            if (itemId == R.id.documento_menu_enviar_mail) {
                if(!editado && !editadoAnticipo) {
                    bCerrar = false;
                    iniciarEnvioMailPDF();
                } else guardarEnviarPDF();

                return true;
            }
            if (itemId == R.id.documento_menu_pasar_a_pedido) {
                pasarAPedido();
                return true;
            }
            if (itemId == R.id.documento_files_menu_share) {
                // Shares the image currently shown in the full-screen gallery through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                String sImagenActual = ((GaleriaAdapter) evp_galeria_fullscreen.getAdapter()).getItem(evp_galeria_fullscreen.getCurrentItem());
                File requestFile = new File(sImagenActual);

                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) uri = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", requestFile);
                else uri = Uri.fromFile(requestFile);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share File Using!"));

                return true;
            }
            if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
        catch (Exception e)
        {
            Log.e("ERPMobile", "Error en Documento::onOptionsItemSelected", e);
            return true;
        }
    }

    /**
     * Realiza las comprobaciones iniciales al entrar en el documento, encadenadas en orden
     * @param iUltimaPeticion Entero que indica la última comprobación realizada,
     *                        para responder a la misma en el orden establecido
     */
    public void hacerComprobacionesInicio(int iUltimaPeticion){
        // The checks form a chain. 0 runs the entry action or the balance window (38), 1 the
        // signature warnings (95 or 96), 3 the subcuenta choice (149) and 4 the advance-payment
        // prompt. Each dialog answer in onFinishFragmentDialog calls back with the next step, so
        // only one dialog is open at a time. A value that matches no case, such as 2, runs
        // nothing.
        switch(iUltimaPeticion){
            case 0:
                if(bEntrarImprimir) {
                    imprimir = false;
                    iniciarImpresionMovil();
                }
                else if(bEntrarImprimirPDF) {
                    imprimirPDF = false;
                    iniciarImpresionPDF();
                }
                else if(bEntrarEnviarPDF) {
                    enviarPDF = false;
                    iniciarEnvioMailPDF();
                }
                else if(bEntrarFirmar){
                    bFragFirmado = false;
                    pedirFirma();
                }else mostrarVentanaSaldo();
                break;
            case 1:
                mostrarAvisoFirma();
                break;
            case 3:
                pedirSubcuenta();
                break;
            case 4:
                pedirAnticipos();
                break;
        }
    }

    public void mostrarVentanaSaldo() {
        // Si estamos creando un nuevo documento, está activada la ventana de saldo
        // y el saldo no es 0, entonces mostramos la ventana con el saldo
        try {
            // Shown only for a new document of a real client with the preference on. Rounding to
            // two decimals means a balance such as 0.004 counts as zero.
            if (!bEsPosibleCliente && nuevo_documento && bMostrarVentanaSaldo && ERPMobile.Redondear(Documento.getCliente().getSaldo(), 2) != 0) {
                // Aviso con el saldo del cliente y un botón para ver su cartera
                int Request = 38;
                String sTitulo = getResources().getString(R.string.saldo);

                String sSaldo = df2.format(ERPMobile.Redondear(Documento.getCliente().getSaldo(),2));


                String sTexto = getResources().getString(R.string.saldo_cliente, Documento.getCliente().getNombreAMostrar(), sSaldo);

                // The positive button continues. The negative "ver cartera" button returns
                // RESULT_CANCELED, and the 38 handler then opens the client's portfolio before
                // step 1 runs.
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.ver_cartera));
                dialogFragment.setPosTxt(getResources().getString(R.string.continuar));

                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

            } else hacerComprobacionesInicio(1);
        }catch(Exception e){
            Log.e("ERPMobile", "Error Documento::mostrarVentanaSaldo", e);
        }

    }

    public void mostrarAvisoFirma() {
        try {
            // Avisar de que el documento firmado perderá la firma
            if (!bPedirAnticipo && Documento.getTipo_firma() != 0 && (Documento.getTipo_() == 79 || Documento.getTipo_() == 80 || Documento.getTipo_() == 81 || Documento.getTipo_() == 82) && !bEntrarImprimir && !bEntrarImprimirPDF && !bEntrarEnviarPDF && !bEntrarFirmar) {
                // A signed presupuesto, pedido, albarán or invoice opened for normal editing gets
                // a warning that changes drop the signature; the 95 answer continues with step 3.
                int Request = 95;
                String sTitulo = getResources().getString(R.string.firma);
                String sTexto = getResources().getString(R.string.documento_firmado_perder_firma);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }else if (Documento.getTipo_firma() != 0 && bEntrarFirmar){
                // Opened to sign again: cancelling the 96 warning leaves the screen, and accepting
                // continues with step 3.
                int Request = 96;
                String sTitulo = getResources().getString(R.string.firma);
                String sTexto = getResources().getString(R.string.documento_firmado_volver_firmar);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);

                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else hacerComprobacionesInicio(3);
        }catch(Exception e){
            Log.e("ERPMobile", "Error Documento::mostrarAvisoFirma", e);
        }
    }

    public void pedirSubcuenta() {
        // Si estamos creando un nuevo documento y preferencias está marcado el checkbox
        // correspondiente, entonces pintamos un dialogo para escoger subcuenta
        try {
            // The preference is read with a false default, so without the setting no subcuenta is
            // asked for.
            String keyPedirSubcuenta = ERPMobile.context.getResources().getString(R.string.key_pedir_subcuenta_crear_documento);

            boolean bPedirSubcuenta = ERPMobile.bdPrefs.getBoolean(keyPedirSubcuenta, false);

            if (nuevo_documento && bPedirSubcuenta) {
                // Si el cliente no tiene subcuentas, no pintamos
                if (Documento.getCliente().getSubcuentas().size() == 0) hacerComprobacionesInicio(4);
                else {
                    // Pintar el combo con las subcuentas disponibles
                    ArrayList<SpinnerUtils> slSubcuentas = new ArrayList<SpinnerUtils>();
                    // Spinner positions match indexes in getSubcuentas; the 149 handler uses the
                    // returned position to pick the subcuenta.
                    for (TSubcuenta sSubcuenta : Documento.getCliente().getSubcuentas()) {
                        slSubcuentas.add(new SpinnerUtils("", sSubcuenta.getDescripcion()));
                    }

                    ArrayAdapter<SpinnerUtils> SubcuentasDisponiblesAdapter = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item, slSubcuentas);
                    SubcuentasDisponiblesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);

                    String sTitulo = getResources().getString(R.string.subcuenta_documento);
                    String sTexto = getResources().getString(R.string.seleccionar_subcuenta);

                    SpinnerDialog dialogFragment = SpinnerDialog.newInstance(149, sTitulo, sTexto);
                    dialogFragment.setAdapter(SubcuentasDisponiblesAdapter);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else hacerComprobacionesInicio(4);
        }catch(Exception e){
            Log.e("ERPMobile", "Error Documento::pedirSubcuenta", e);
        }

    }


    private void pedirAnticipos (){
    	try{
    		if (bPedirAnticipo) {
				// Both extras at -1 mean a new advance payment. Otherwise the payment with the
				// same vencimiento and número is looked up and opened for editing.
				int iVenc_=getIntent().getIntExtra("KEY_VENCIMIENTO", -1);
				int iNum_ =getIntent().getIntExtra("KEY_NUMERO_VENCIMIENTO",-1);

				if (iVenc_==-1 && iNum_==-1){				
						clickAnticipo();				
				}else{
					TMovimientoCartera Anticipo = new TMovimientoCartera();  

					// Linear search that stops at the first match; bEncontrado alone says whether
					// the last value of Anticipo is a match.
					Iterator<TMovimientoCartera> IterAnticipos = Documento.getAnticipos().iterator();		
					boolean bEncontrado =false;
					while  (IterAnticipos.hasNext() && !bEncontrado) {
						Anticipo = IterAnticipos.next();
						if (Anticipo.getVencimiento_()==iVenc_ && Anticipo.getNumero_()==iNum_  ) {
							bEncontrado = true;
						}
					}
					if (bEncontrado){
						clickAnticipo(Anticipo);
					}else{
						// Not found: an error is shown under 148.
						int Request=148;				
						String sTitulo= getResources().getString(R.string.error);
						String sTexto = getResources().getString(R.string.anticipo_no_encontrado);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");					
					}
				}

			}
		}catch (Exception e){
    		Log.e("ERPMobile","Error Documento::pedirAnticipos",e);
    	}
    }
   
	
	public void abrirFichaArticulo(){
		try{
			// The article id of the selected line is passed. LineaSeleccionada is cleared after
			// launching, so a later call needs a new selection.
			if (LineaSeleccionada!=null){		
				Intent abrirArticulo=new Intent(this, Articulo.class);
				abrirArticulo.putExtra("KEY_ARTICULO", LineaSeleccionada.getArticulo().getArticulo_());
				abrirArticulo.putExtra("KEY_ACTIVITY_RETURN", true);
							
				startActivity(abrirArticulo);
							
				LineaSeleccionada=null;
				
			}
		}catch (Exception e){
			Log.e("ERPMobile", "Error Documento::abrirFichaArticulo", e);
		}
		
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	    
	    super.onConfigurationChanged(newConfig);
	    // Reapplies the forced orientation after a configuration change.
	    setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

	}

	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
        	// Hides the loader shown by nuevaLineaDocumento or by the line row listener before any
        	// result is handled.
        	ERPMobile.ocultarLoader(this);
            switch (requestCode) {
            // Document picker result: the chosen URI is turned into a file path and copied into
            // the document folder.
            case 129:                             //Nuevo Fichero desde carpeta

                if (resultCode == RESULT_OK) {                	

                    Uri uri = data.getData();
                    String uriPath = StrUtils.getURIPath(this, uri);
                    
                    guardarFicheroCarpeta(uriPath);
                }
                break;
            case 22:
                try {
                    // Line editor returning an existing line. The row listener removed the line
                    // before launching, so it is added back here for every result code; only
                    // RESULT_OK recalculates and marks the document edited. The line is appended
                    // at the end of the list with the number it carries in the JSON.
                    TLineaDocumento LineaDocumento = new TLineaDocumento();
                    TJSONObject JSONLinea = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEADOCUMENTO")));
                    LineaDocumento.lineaDocumentoFromJSONObject(JSONLinea);
                    Documento.getLineas().add(LineaDocumento);
                    if (resultCode == RESULT_OK) {
                        Documento.recalcularDocumento();
                        if (permisoEdicion) {
                            editado = true;
                        }
                    }
                    // Adds the line's quantity back to the linked presupuesto lines, undoing the
                    // subtraction deleteReferencias made when the line was opened. A backup and a
                    // refresh follow.
                    updateReferencias(LineaDocumento);
                    LanzarCopiaSeguridad();
                    updateDocumentoInterface();
                } catch (Exception e1) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = "No se pudo actualizar el documento (onActivityResult): " + e1.getMessage();
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, "Aviso dialogo");
                    ft.commitAllowingStateLoss();
                }
                break;

            // New line from the line editor, taken only on RESULT_OK.
            case 21:
                if (resultCode == RESULT_OK) {    
                    try {
                        // The line is built with the screen's tipo_ and the document's series, and
                        // then the JSON fills it.
                        TLineaDocumento LineaDocumento = new TLineaDocumento(tipo_, Documento.getSerie().getSerie_());
                        TJSONObject JSONLinea = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEADOCUMENTO")));
                        LineaDocumento.lineaDocumentoFromJSONObject(JSONLinea);

                        // Possible lots, properties, subfamily and brand of the article are
                        // reloaded, because the lot decision below reads them.
                        ERPMobile.openDBRead();
                        DSDesglose dsDesglose = new DSDesglose();
                        LineaDocumento.getArticulo().setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(LineaDocumento.getArticulo().getArticulo_()));
                        ERPMobile.closeDB();

                        ERPMobile.openDBRead();
                        DSArticulo dsArticulo = new DSArticulo();
                        TArticulo ArticuloAux = dsArticulo.loadArticulo(LineaDocumento.getArticulo().getArticulo_(), true);
                        LineaDocumento.getArticulo().setPropiedades(ArticuloAux.getPropiedades());
                        LineaDocumento.getArticulo().setSubfamilia(ArticuloAux.getSubfamilia());
                        LineaDocumento.getArticulo().setMarca_(ArticuloAux.getMarca_());
                        DSAlmacen dsAlmacen = new DSAlmacen();
                        bAlmacenStockable = dsAlmacen.esAlmacenStockable(Documento.getAlmacen().getAlmacen_());
                        ERPMobile.closeDB();

                        //Articulo con lotes en un almacen stockable -> se añade por lotes
                        if (LineaDocumento.getCantidad() > 0.0
                            && LineaDocumento.getArticulo().getPropiedades().size() == 1
                            && LineaDocumento.getArticulo().getPropiedades().get(0).isValoresdinamicos()
                            && !bModoSeleccionDesgloseManual
                            && bAlmacenStockable
                            && Documento.getTipo_() != 80
                            && Documento.getTipo_() != 79 ){
                            // The lot split runs only for a positive quantity of an article with
                            // exactly one dynamic property, with automatic lot choice, a
                            // stock-keeping warehouse and a type other than 79 or 80. Any other
                            // line is appended as a single line.
                            anadirLineaConLotes(LineaDocumento);
                        }else{
                            // Line numbers are zero-based positions: with three lines already
                            // present, the new one gets 3.
                            LineaDocumento.setNum_linea_(Documento.getLineas().size());
                            Documento.getLineas().add(LineaDocumento);
                            Documento.recalcularDocumento();
                            LanzarCopiaSeguridad();
                            updateDocumentoInterface();
                        }
                        editado = true;
                    } catch (Exception e1) {
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = getResources().getString(R.string.error_txt,
                                getResources().getString(R.string.no_pudo_actualizar_documento), e1.getMessage());
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialogFragment, "Aviso dialogo");
                        ft.commitAllowingStateLoss();
                    }
                }
                break;
            // Invoice renumbering accepted. The current invoice series and number are the defaults
            // if the extras are missing.
            case CAMBIAR_NUMERO_FACTURA:                             //Nueva Factura
                if (resultCode == RESULT_OK) {                	
                    int serie = data.getIntExtra("KEY_SERIE", Documento.getSerieFac().getSerie_());
                    int numero = data.getIntExtra("KEY_DOCUMENTO", Documento.getDocumento_fac());
                    
                	// The new number is written to the database directly, and the screen then
                	// leaves without the discard prompt.
                	ERPMobile.openDBWrite();
		        	DSDocumento dsDocumento = new DSDocumento();
		        	dsDocumento.updateNumeroFactura(Documento,serie,numero);
		        	ERPMobile.closeDB();
                    

                    editado = false;                          //Para no mostrar el mensaje de cancelar al salir
                    onBackPressed();

                }
                break;

            case CAMBIAR_NUMERO_ALBARAN:                                     //Confirmar Albaran
                if (resultCode == RESULT_OK) {                	

                    // Same as the invoice case, for the albarán numbering; the type is passed to
                    // the update as well.
                    int serie = data.getIntExtra("KEY_SERIE", Documento.getSerie().getSerie_());
                    int numero = data.getIntExtra("KEY_DOCUMENTO", Documento.getDocumento_());

                	ERPMobile.openDBWrite();
		        	DSDocumento dsDocumento = new DSDocumento();
		        	dsDocumento.updateNumeroAlbaran(Documento,serie,numero, Documento.getTipo_());
		        	ERPMobile.closeDB();


                    editado = false;                          //Para no mostrar el mensaje de cancelar al salir
                    onBackPressed();


                }
                break;

            // Camera result. The photo was written to the file handed to the camera, so only the
            // files tab is refreshed.
            case 130:                            //Nuevo Fichero
                if (resultCode == RESULT_OK) {            
                    //FICHEROS VIEWPAGER
                    DocumentoFilesFragment mDocumentoFilesFragment = (DocumentoFilesFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Ficheros"));
                    if (mDocumentoFilesFragment != null) 
                        mDocumentoFilesFragment.filesToInterface();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            
        } catch (final Exception e) {
            Log.e("ERPMobile", "Error en Documento::onActivityResult", e);
            // Returning here skips the focus reset below.
            return;
        }



        //Para quitar el modo edicion y el lector de codigo de barras
        try{
            ll_focus_totales_row.requestFocus();
            imm.hideSoftInputFromWindow(ll_focus_totales_row.getWindowToken(), 0);
        } catch (Exception e){
            Log.e("ERPMobile", "Error en Documento::onActivityResult", e);
        }
    }

    @Override
	public void onBackPressed() {
    	try{
    		// With the gallery open, back only closes the gallery.
    		if (!bMostrandoGaleria){
    		    	// Unsaved edits on a screen not opened with KEY_PEDIR_GUARDAR ask to discard
    		    	// them under 22; yes returns to the list.
    		    	if (editado && !bPedirGuardar ) {    		    		
		        	int Request = 22;
			        String sTitulo = getResources().getString(R.string.cancelar_documento);
			        String sTexto = getResources().getString(R.string.perder_cambios_documento);
			        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
			        dialogFragment.setNegBt(true);
			        dialogFragment.setPosTxt(getResources().getString(R.string.si));
			        dialogFragment.setNegTxt(getResources().getString(R.string.no));
			        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			    }else{    		    		
	    		      // A document opened with KEY_PEDIR_GUARDAR that the seller cannot edit is
	    		      // left without asking.
	    		      if (editado && bPedirGuardar && !permisoEdicion){
	    		    	  volverADocumentoCabecera();
	    		      }else if (editado && bPedirGuardar){
	    			    // Opened with KEY_PEDIR_GUARDAR and edited: answering yes to 77 deletes
	    			    // the document as it was loaded (DocumentoOriginal) and leaves.
	    			    int Request = 77;
	    			    String sTitulo= getResources().getString(R.string.cancelar_documento); 
	    			    String sTexto = getResources().getString(R.string.documento_no_guardado); 		                    	                                    		                    		
	    			    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
	    			    dialogFragment.setNegBt(true);
	    			    dialogFragment.setPosTxt(getResources().getString(R.string.si));
	    			    dialogFragment.setNegTxt(getResources().getString(R.string.no));
	    			    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			    	  }else if (editadoAnticipo){
			            int Request = 78;
		                String sTitulo= getResources().getString(R.string.anticipos_modificados); 
		                String sTexto = getResources().getString(R.string.guardar_anticipos);
		                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
		                dialogFragment.setNegBt(true);
		                dialogFragment.setNegTxt(getResources().getString(R.string.salir));
		                dialogFragment.setPosTxt(getResources().getString(R.string.guardar));
		                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo"); 			            
		                
			          }else{
			    		  // Nothing pending: go straight back.
			    		  volverADocumentoCabecera();
			    	  }
			    }
    		}else{
    			try{

    				// Hides the gallery, empties its adapter and rebuilds the menu so that the
    				// document actions return.
    				bMostrandoGaleria = false;
    				evp_galeria_fullscreen.setVisibility(View.GONE);
    				imagesfsAdapter.clear();    				    				
    				evp_galeria_fullscreen.getAdapter().notifyDataSetChanged(); 
    				invalidateOptionsMenu();
    			}catch (Exception e){}
    		}
    	}catch (Exception e){
    		Log.e("ERPMobile", "Error en Documento::onBackPressed", e);
    	}

    }    

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {       

   //Comprobaciones necesarias para evitar que el KeypadControl haga lo mismo que el lector de código de barras
   boolean bIsLectorIntegrado = false;
        try {
        	// Only keys from a physical device are collected, so typing on the soft keyboard does
        	// not feed the barcode buffer.
        	if (event.getDeviceId()!=KeyCharacterMap.VIRTUAL_KEYBOARD){

        			// Keys are read on release. ENTER sends the buffer, and any other key whose
        			// getNumber is not 0 adds one character. Releasing 8, 4, 1 and then ENTER
        			// sends "841".
        			if (event.getAction()==KeyEvent.ACTION_UP){
						if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
							
							if (!codigoBarras_.isEmpty()) {
								nuevaLineaDocumento(codigoBarras_);
								codigoBarras_="";
							}
						}else if (event.getNumber()!=0){
							
							// getNumber() returns the digit or symbol printed on the key, so each
							// released key that has one adds one character to the code.
							codigoBarras_ = codigoBarras_ + event.getNumber();
						}
					}
        	}else {
                    bIsLectorIntegrado = ERPMobile.bIsLectorIntegrado;                
        	}
        } catch (Exception e) {

        	Log.e("ERPMobile", "Error en Documento::dispatchKeyEvent", e);
        }

        // The event always reaches the normal handling, so collecting a code does not consume
        // keys.
        return super.dispatchKeyEvent(event);
    }

    private boolean consultarPermisos (){

        boolean permiso = true;
        
        // Permissions are bit masks on the seller's per-type values. Bit 2 allows modifying an
        // existing document and bit 4 allows creating one. A value of 6 allows both; 4 allows
        // creating but not editing stored documents.
        try {
            //#region Proteger
        
            //Documentos de solo lectura
            if (Documento.getTipo_() == 11 || Documento.getTipo_() == 10 || Documento.getTipo_() == 9 || Documento.getTipo_() == 8)
                permiso = false;
            
            //Deshabilitamos los anticipos
            if (Documento.getTipo_() == 8 || Documento.getTipo_() == 79){
            	// Types 8 and 79 are presupuestos and never take advance payments.
            	permisoAnticipo=false;
            }

            //Si es un documento existente -> Permiso de modificacion
            if (!nuevo_documento && ((Documento.getTipo_() == 79 && (ERPMobile.vendedor.getPpresupuesto() & 2) != 2) || 			                
                                     (Documento.getTipo_() == 80 && (ERPMobile.vendedor.getPpedido() & 2) != 2) ||
                                     (Documento.getTipo_() == 81 && (ERPMobile.vendedor.getPalbaran() & 2) != 2)
                                    )
              ){
                    // An existing presupuesto, pedido or albarán without the modify bit is
                    // read-only and takes no advance payments.
                    permiso = false;
                    permisoAnticipo=false;
            }
            
            //Si es un documento mostrado como albarán -> Leer(mostrarComoAlbaran)            
            if ((Documento.getTipo_() == 11 || Documento.getTipo_() == 82)&& mostrarComoAlbaran){
            	// An invoice shown as its albarán is read-only. Advance payments stay allowed only
            	// when the screen was opened to take one.
            	permiso = false;            	
            	if (!bPedirAnticipo){
            		permisoAnticipo = false;            		
            	}
            }



            //Si es un documento nuevo -> Permiso de creacion
            if (nuevo_documento){
            	// A new document needs bit 4 for its type.
            	if (Documento.getTipo_() == 79 && (ERPMobile.vendedor.getPpresupuesto()& 4) != 4){
            		permiso = false;
            	}else if (Documento.getTipo_() == 80 && (ERPMobile.vendedor.getPpedido() & 4) != 4){
            		permiso = false;                		
            	}else if (Documento.getTipo_() == 81 && (ERPMobile.vendedor.getPalbaran() & 4) != 4){
            		permiso = false;                		
            	}else if (Documento.getTipo_() == 82 && (ERPMobile.vendedor.getPfactura() & 4) != 4){
            		permiso = false;                		
            	}   
            
            }



            //Documento ya facturado
            if (Documento.getTipo_() == 10 && Documento.isFacturado()){
            	// An invoiced delivery note takes no advance payments.
            	permisoAnticipo=false;            
            }
            
            
            //Si es un presupuesto
            if ((Documento.getTipo_() == 8 || Documento.getTipo_() == 79) && (ERPMobile.vendedor.getPpresupuesto() & 2) == 2 && Documento.getEstadoPresupuestoPedido() != 1){
            	// Offered when the seller may modify presupuestos and the presupuesto's pedido
            	// estado is not 1.
            	permisoPasarAPedido = true;
            }
            
            //Si se ha pasado a pedido al presupuesto
            if (Documento.getTipo_() == 79 && Documento.getEstadoPresupuestoPedido() != 0){
            	// A presupuesto whose pedido estado is anything other than 0 can no longer be
            	// edited.
            	permiso = false;
            }
            
            
            // Opened from a reference: read-only, and passing to order is hidden.
            if (bDesdeReferencia){
            	permiso = false;
            	permisoPasarAPedido = false;
            }
            
            // These placeholder names, trailing space included, mark a client or possible client
            // whose record did not load. Editing, advance payments and passing to order are all
            // blocked.
            if (Documento.getCliente().getNombre().equals("(CLIENTE NO CARGADO) ") || Documento.getPosibleCliente().getNombre().equals("(POSIBLE CLIENTE NO CARGADO) ")) 
            {
            	permiso = false;
            	permisoAnticipo = false;
            	permisoPasarAPedido = false;
            }
            //#endregion Proteger
        } catch (Exception e) {}
        
        // Any exception above is swallowed and the result built so far is returned.
        // permisoAnticipo and permisoPasarAPedido are set as side effects.
        return permiso;
    }

    private void anadirLineaConLotes(final TLineaDocumento LineaDocumento) {
		// Normal add: errors are shown as dialogs, and the boolean result is dropped.
		anadirLineaConLotes(LineaDocumento, false);
	}


    private boolean anadirLineaConLotes(TLineaDocumento LineaDocumento,
                                        boolean bDuplicando) {

        // Splits one requested line into one line per lot. Each pass of the outer loop picks one
        // lot with stock by the exit method, takes as much as that lot allows and removes a lot it
        // empties. Example: 10 units wanted, lot A holds 6 and lot B holds 8, oldest first with A
        // older. Pass 1 makes a line of 6 from A and leaves 4; pass 2 makes a line of 4 from B and
        // the loop ends.
        boolean bCompletoOk = true;
        try {
            // Calculamos la cantidad que hay que sacar del conjunto de los
            // lotes.
            double cantidadRestante = LineaDocumento.getCantidad();
            // For a per-box magnitude the line quantity is in boxes; it is turned into units so it
            // can be compared with stock. 2 boxes with factor 12 give 24 units.
            if (LineaDocumento.getArticulo().getMagnitud().isPorCajas()
                    && LineaDocumento.getArticulo().getFactorventa() != 0) {
                cantidadRestante = LineaDocumento.getCantidad()
                        * LineaDocumento.getArticulo().getFactorventa();
            }
            double dCantidadStockSeleccionado

                    = 0.0;
            // Obtenemos una lista de desgloses posibles.
            ArrayList<TDesglose> desglosesPosibles = LineaDocumento.getArticulo()
                    .getDesglosesPosibles();
            // Same object as the line's article, so selecting a lot on it also changes the lot
            // that restarStockDocumento sees for LineaDocumento.
            TArticulo ArticuloAux = LineaDocumento.getArticulo();
            Iterator<TDesglose> iterDesglosesPosibles;
            TDesglose DesgloseAux;
            TStock StockAux;
            TLineaDocumento LineaConLote;
            // Reset to false at the start of every pass and set true only when some lot has stock,
            // which ends the loop once no lot is left, even if quantity remains.
            boolean hayStock = true;

            while (cantidadRestante > 0 && hayStock) {

                iterDesglosesPosibles = desglosesPosibles.iterator();
                TDesglose DesgloseASeleccionar = null;
                TStock StockASeleccionar = null;
                hayStock = false;

                while (iterDesglosesPosibles.hasNext()) {

                    DesgloseAux = iterDesglosesPosibles.next();
                    // Each candidate lot is selected on the shared article before its stock is
                    // read, because restarStockDocumento compares document lines against the lot
                    // selected on LineaDocumento's article.
                    ArticuloAux.setDesgloseSeleccionado(DesgloseAux);

                    // Mirar su stock en el almacen.
                    StockAux = ArticuloAux.loadStockEnAlmacen(Documento
                            .getAlmacen().getAlmacen_());
                    // Verificar las lineas de documento ya introducidas para
                    // este mismo artículo.
                    StockAux = restarStockDocumento(LineaDocumento, StockAux);

                    // Si el stock es positivo...
                    if (StockAux != null && StockAux.getStock() > 0) {
                        // The stock here has already been reduced by the document's lines for this
                        // lot, including lines added in earlier passes. The first lot with
                        // positive stock becomes the candidate.
                        hayStock = true;
                        // Si no hay desglose seleccionado todavía, seleccionamos
                        // éste.
                        if (DesgloseASeleccionar == null) {
                            DesgloseASeleccionar = DesgloseAux;
                            StockASeleccionar = StockAux;
                        } else {
                            // Si ya hay uno seleccionado miramos las fechas de
                            // caducidad
                            // o alta según el método de salida seleccionado.
                            String tipo_salida = ERPMobile.bdPrefs.getString(
                                    "metodo_salida_stock", "1");
                            // Si el método de salida no es "1"...
                            if (!tipo_salida.equals("1")
                                    // Y sólo tiene una propiedad
                                    && LineaDocumento.getArticulo()
                                    .getPropiedades().size() == 1
                                    // que es fecha de caducidad...
                                    && LineaDocumento.getArticulo()
                                    .getPropiedades().get(0)
                                    .isValoresfechacaducidad()) {
                                // Entonces miramos la fecha de caducidad.
                                Date fechaCadAux = DesgloseAux
                                        .getFecha_caducidad();
                                // With a method other than "1" and a single expiry-date property,
                                // "2" keeps the lot that expires first and "3" the one that
                                // expires last. Other articles compare the stock entry dates in
                                // the same way. With method "1" the first lot with stock stays
                                // chosen.
                                Date fechaCadSeleccionada = DesgloseASeleccionar
                                        .getFecha_caducidad();
                                if (tipo_salida.equals("2")
                                        && fechaCadAux
                                        .before(fechaCadSeleccionada)) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                } else if (tipo_salida.equals("3")
                                        && fechaCadAux
                                        .after(fechaCadSeleccionada)) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                }
                            } else { // En otro caso, miramos la fecha de alta.
                                if (tipo_salida.equals("2")
                                        && StockAux
                                        .getFecha_alta()
                                        .before(StockASeleccionar
                                                .getFecha_alta())) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                } else if (tipo_salida.equals("3")
                                        && StockAux
                                        .getFecha_alta()
                                        .after(StockASeleccionar
                                                .getFecha_alta())) {
                                    DesgloseASeleccionar = DesgloseAux;
                                    StockASeleccionar = StockAux;
                                }
                            }
                        }
                    }
                }
                // A null choice only happens when no lot had stock, so hayStock is also false and
                // this is the last pass.
                if (DesgloseASeleccionar != null) {
                    // Creamos una nueva línea de documento
                    LineaConLote = new TLineaDocumento(LineaDocumento);

                    // Seleccionamos el desglose en la línea de documento.
                    TDesglose DesgloseAnadido = new TDesglose(DesgloseASeleccionar);
                    // The lot is set on the new line through a fresh TDesglose built from the
                    // chosen one.
                    LineaConLote.getArticulo().setDesgloseSeleccionado(DesgloseAnadido);

                    // Actualizamos las cantidades y el concepto.
                    if (cantidadRestante > StockASeleccionar.getStock()) {
                        // The quantity is bounded by the lot's stock. For a per-box article the
                        // stock is divided by the factor: 30 units at 12 per box give 2.5 boxes.
                        dCantidadStockSeleccionado = StockASeleccionar.getStock();
                        if (LineaConLote.getArticulo().getMagnitud().isPorCajas()
                                && LineaConLote.getArticulo().getFactorventa() != 0) {
                            // Si hay que vender en múltiplos de cajas.
                            dCantidadStockSeleccionado = dCantidadStockSeleccionado
                                    / LineaConLote.getArticulo().getFactorventa();
                        }
                        LineaConLote.setCantidad(dCantidadStockSeleccionado);
                        // The lot is used up, so it leaves the candidate list for later passes.
                        desglosesPosibles.remove(DesgloseASeleccionar);
                        // The remaining quantity is tracked in units throughout the loop.
                        cantidadRestante = cantidadRestante
                                - StockASeleccionar.getStock();
                    } else {
                        // The lot covers the rest: the line takes the remainder, and the loop
                        // ends.
                        dCantidadStockSeleccionado = cantidadRestante;
                        if (LineaConLote.getArticulo().getMagnitud().isPorCajas()
                                && LineaConLote.getArticulo().getFactorventa() != 0) {
                            // Si hay que vender en múltiplos de cajas.
                            dCantidadStockSeleccionado = cantidadRestante
                                    / LineaConLote.getArticulo().getFactorventa();
                        }
                        LineaConLote.setCantidad(dCantidadStockSeleccionado);
                        cantidadRestante = 0;
                    }
                    String sBaseConcepto = LineaConLote.getConcepto();
                    // When duplicating, the concept restarts from the article name instead of the
                    // copied line's concept.
                    if (bDuplicando) {
                        sBaseConcepto = LineaConLote.getArticulo().getNombre();
                    }
                    // The concept becomes "<base>; <property name>: <lot value>". For an
                    // expiry-date property the formatted date is appended, or " -" when the lot
                    // holds the blank date.
                    String concepto = sBaseConcepto
                            + "; "
                            + LineaConLote.getArticulo().getPropiedades()
                            .get(0).getNombre()
                            + ": "
                            + LineaConLote.getArticulo()
                            .getDesgloseSeleccionado()
                            .getValoresPropiedades().get(0).getValor();

                    if (LineaConLote.getArticulo().getPropiedades().get(0)
                            .isValoresfechacaducidad()) {
                        if (LineaConLote.getArticulo().getDesgloseSeleccionado()
                                .getFecha_caducidad()
                                .compareTo(ERPMobile.FECHA_BLANCO) > 0) {
                            concepto = concepto
                                    + " "
                                    + ERPMobile.dateFormatCaducidad
                                    .format(LineaConLote.getArticulo()
                                            .getDesgloseSeleccionado()
                                            .getFecha_caducidad());
                        } else {
                            concepto = concepto + " -";
                        }
                    }
                    LineaConLote.setConcepto(concepto);
                    // Line totals are recomputed for the new quantity before the line joins the
                    // document.
                    LineaConLote.recalcularTotalesLinea();

                    // Numeramos las líneas.
                    LineaDocumento.setNum_linea_(Documento.getLineas().size());
                    // The source line and the new line both get the current list size, so each
                    // pass numbers its line after the ones already added.
                    LineaConLote.setNum_linea_(Documento.getLineas().size());

                    // Añadimos la línea al documento
                    Documento.getLineas().add(LineaConLote);
                    // Cogemos la cantidad y comprobamos si hay que volver a
                    // ejecutar el bucle.
                } else {
                    // When duplicating, a missing lot is reported through the return value;
                    // otherwise an error dialog is shown.
                    if (bDuplicando) {
                        bCompletoOk = false;
                    } else {
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = "No se pudo actualizar el documento: Error seleccionando desglose.";
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialogFragment, "Aviso dialogo");
                        ft.commitAllowingStateLoss();
                    }
                }
            }
            // Totals are recalculated once, after all lot lines are in. A backup and a refresh
            // follow.
            Documento.recalcularDocumento();

            // Guardamos cambios...
            LanzarCopiaSeguridad();
            updateDocumentoInterface();
        } catch (Exception e) {
            int Request = 14;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = "No se pudo actualizar el documento (anadirLineaConLotes): "
                    + e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialogFragment, "Aviso dialogo");
            ft.commitAllowingStateLoss();
        }
        return bCompletoOk;
    }

    private TStock restarStockDocumento(TLineaDocumento LineaAnadir,
                                        TStock StockActual) // devuelve el stock de un artículo restando los
    // documentos
    {
        // StockAux is the same object as StockActual, so the subtraction below changes the
        // caller's stock object, and that object is returned.
        TStock StockAux = StockActual;
        try {
            // Recorremos el documento para restar la cantidad pendiente de
            // documentos.
            if (Documento.getLineas().size() > 0) {
                // Every document line with the same article and the same selected lot lowers the
                // stock. Stock 10 with lines of 3 and 2 for that lot leaves 5.
                Iterator<TLineaDocumento> iterLineas = Documento.getLineas()
                        .iterator();
                TLineaDocumento Linea;
                double cantidadARestar;
                int desglose_linea;

                while (iterLineas.hasNext()) {
                    Linea = iterLineas.next();
                    // Lines without a selected lot count as lot 0.
                    desglose_linea = 0;
                    if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
                        desglose_linea = Linea.getArticulo()
                                .getDesgloseSeleccionado().getDesglose_();
                    }
                    // The line being added must have a selected lot. If it has none, the
                    // comparison throws, the catch logs it, and the stock is returned with
                    // whatever was subtracted up to then.
                    if (LineaAnadir.getArticulo().getArticulo_().equals(Linea
                            .getArticulo().getArticulo_())
                            && LineaAnadir.getArticulo()
                            .getDesgloseSeleccionado().getDesglose_() == desglose_linea) {
                        cantidadARestar = Linea.getCantidad();
                        // For a per-box article the quantity is converted to units with the
                        // document line's factor.
                        if (LineaAnadir.getArticulo().getMagnitud().isPorCajas()
                                && LineaAnadir.getArticulo().getFactorventa() != 0) {
                            // Si hay que vender en múltiplos de cajas.
                            cantidadARestar = Linea.getCantidad()
                                    * Linea.getArticulo().getFactorventa();
                        }
                        StockActual.setStock(StockActual.getStock()
                                - cantidadARestar);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::restarStockDocumento", e);
        }
        return StockAux;
    }

    public void nuevaLineaDocumento() {
        // Without a code the line editor opens for a manual choice of article.
        nuevaLineaDocumento("");
    }

    private void nuevaLineaDocumento( String codigoBarras ){
        // The loader text depends on whether a code is being looked up.
        if( !codigoBarras.isBlank() )
            ERPMobile.mostrarLoader( this, R.string.buscando_articulo);
        else
            ERPMobile.mostrarLoader( this, R.string.cargando_articulos );
        try {
            Intent nuevaLinea = new Intent(this, LineaDocumento.class);
            nuevaLinea.putExtra("KEY_ALMACEN", Documento.getAlmacen()
                    .getAlmacen_());
            nuevaLinea
                    .putExtra("KEY_SERIE", Documento.getSerie().getSerie_());
            nuevaLinea.putExtra("KEY_TIPO", Documento.getTipo_());
            // A possible client sends only its id; a client also sends its discount table.
            if (bEsPosibleCliente) {
                nuevaLinea.putExtra("KEY_POSIBLE_CLIENTE", Documento
                        .getPosibleCliente().getPosibleCliente_());
            } else {
                nuevaLinea.putExtra("KEY_TABLA_DTOS", Documento.getCliente()
                        .getTabladtos_());
                nuevaLinea.putExtra("KEY_CLIENTE", Documento.getCliente()
                        .getCliente_());
            }
            nuevaLinea.putExtra("KEY_DOCUMENTO", Documento.getDocumento_());
            if (!codigoBarras.isBlank()) {
                nuevaLinea.putExtra("KEY_CODIGO_BARRAS", codigoBarras);
                // The hardware-key buffer is emptied once its code has been handed over.
                this.codigoBarras_ = "";
            }

            // The line editor can compare new lines with the document's lines through this static
            // field, which ends up holding the document's own list.
            ERPMobile.LineasDocumentoParaComprobacion = new ArrayList<TLineaDocumento>();
            ERPMobile.LineasDocumentoParaComprobacion = Documento.getLineas();

            // The answer comes back as request 21 in onActivityResult.
            startActivityForResult(nuevaLinea, 21);
        } catch (Exception e) {
            int Request = 14;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = "No se pudo crear la línea de documento: "
                    + e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    public void eliminarLineaDocumento() {
        try {
            // Without edit permission an error is shown instead of the confirmation.
            if (!permisoEdicion) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error_seguridad);
                String sTexto = getResources().getString(R.string.no_permiso_eliminar_linea);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                // Answering yes to 79 removes the line whose number equals iLineaSeleccionada, so
                // that field must be set before this call.
                int Request = 79;// Eliminar linea doc.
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

    private void pedirNuevoCliente() {
        // The document counts as edited as soon as the popup opens, even if the popup is
        // cancelled.
        editado = true;

        // cod_cliente starts as the current client, so accepting the unchanged name keeps it. The
        // text watcher is attached after the name is filled in, so filling the field does not
        // reset the selection.
        try {
            // Nos aseguramos que si vuelve a pedir el cliente, el cod_cliente
            // es el actual.
            cod_cliente = Documento.getCliente().getCliente_();
        } catch (Exception e) {
        }

        final Dialog nuevoClienteDialog = new Dialog(this);
        nuevoClienteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nuevoClienteDialog.setContentView(R.layout.popup_autocompletetextview);
        nuevoClienteDialog.setCancelable(false);

        final TextView tv_header = (TextView) nuevoClienteDialog
                .findViewById(R.id.popup_tv_titulo);

        final TextView tv_titulo = (TextView) nuevoClienteDialog
                .findViewById(R.id.popup_tv_texto);
        final AutoCompleteTextView et_cliente = (AutoCompleteTextView) nuevoClienteDialog
                .findViewById(R.id.popup_et_dato);
        tv_header.setText(R.string.cambio_cliente);
        tv_titulo.setText(R.string.escriba_nombre_cliente);
        et_cliente.setText(Documento.getCliente().getNombreAMostrar());
        // Suggestions come from a cursor adapter over clients; picking one stores its cliente_
        // column.
        ClientesAutoCompleteCursorAdapter clientesAutoCompleteCursorAdapter = new ClientesAutoCompleteCursorAdapter(
                this, CursorAdapter.FLAG_AUTO_REQUERY);
        et_cliente.setAdapter(clientesAutoCompleteCursorAdapter);
        et_cliente.requestFocusFromTouch();
        et_cliente.selectAll();

        imm.showSoftInput(et_cliente, 0);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Picking a suggestion stores its id, hides the keyboard and moves focus to the header.
        et_cliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Cursor c = (Cursor) arg0.getItemAtPosition(arg2);
                cod_cliente = c.getInt(c.getColumnIndex("cliente_"));

                imm.hideSoftInputFromWindow(et_cliente.getWindowToken(), 0);
                getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // tv_header ganará el foco, para que ésta pierda la suya.
                tv_header.requestFocusFromTouch();
            }

        });
        et_cliente.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any text change after a pick clears it, so text edited without a new pick is
                // rejected on accept.
                if (cod_cliente != -1) {
                    cod_cliente = -1;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        Button aceptarButton = (Button) nuevoClienteDialog
                .findViewById(R.id.popup_bt_aceptar);
        aceptarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cod_cliente != -1) {
                    ERPMobile.openDBWrite();
                    DSCliente dsCliente = new DSCliente();
                    TCliente ClienteNuevo;
                    try {
                        // The chosen client is loaded with the database open for writing. Errors
                        // are swallowed, and the popup still closes.
                        ClienteNuevo = dsCliente.loadCliente(cod_cliente);

                        TCliente ClienteAntiguo = Documento.getCliente();
                        // Choosing the same client changes nothing.
                        if (!ClienteAntiguo.equals(ClienteNuevo)) {
                            // Verificamos si ClienteNuevo está activo.
                            if (ClienteNuevo.getActivo()
                                    .equalsIgnoreCase("N")) {
                                // Activo "N": an inactive client cannot get documents.
                                int Request = 14;
                                String sTitulo = getResources().getString(R.string.error);
                                String sTexto = getResources().getString(R.string.no_documentos_cliente_inactivo);
                                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                                dialogFragment.show(getSupportFragmentManager(),"Aviso dialogo");
                            } else if (ClienteNuevo.getActivo()
                                    .equalsIgnoreCase("P")) {
                                // Activo "P": a partially blocked client is kept aside and applied
                                // only if the 43 warning is accepted.
                                mClienteNuevo = ClienteNuevo;
                                int Request = 43;
                                Resources res = getResources();
                                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, res.getString(R.string.aviso),res.getString(R.string.cliente_bloqueo_parcial,ClienteNuevo.getObs_estado()));
                                dialogFragment.setNegBt(true);
                                dialogFragment.show(getSupportFragmentManager(),"Aviso dialogo");
                            } else {
                                // Any other value replaces the client at once.
                                Documento.setCliente(ClienteNuevo);
                                updateDocumentoInterface();
                            }
                        }
                    } catch (Exception e) {
                    }

                    ERPMobile.closeDB();
                    imm.hideSoftInputFromWindow(et_cliente.getWindowToken(), 0);
                    getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    nuevoClienteDialog.dismiss();
                } else {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.cliente_incorrecto);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                    dialogFragment.show(getSupportFragmentManager(),"Aviso dialogo");
                }
            }
        });

        Button cancelarButton = (Button) nuevoClienteDialog
                .findViewById(R.id.popup_bt_cancelar);
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(et_cliente.getWindowToken(), 0);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                nuevoClienteDialog.dismiss();
            }
        });
        nuevoClienteDialog.show();
    }

    public void volverADocumentoCabecera() {
        try {
            // Loading an albarán or invoice in a stock-keeping warehouse released its quantities
            // from stock. Leaving without saving puts the quantities of the document as loaded
            // back.
            if (bStockDesvalidado) {
                ERPMobile.openDBWrite();
                DocumentoOriginal.validarAStock();
                ERPMobile.closeDB();
            }
            // References removed while editing a document opened with KEY_PEDIR_GUARDAR are
            // inserted again; bPedirGuardar is still set, so the document was not saved.
            if (bPedirGuardar && bReferenciasEliminadas) {
                ERPMobile.openDBWrite();
                DSReferenciaSalida dsRefs = new DSReferenciaSalida();
                dsRefs.insertarReferenciasSalida(ListaRefsEliminadas);
                ERPMobile.closeDB();
                ListaRefsEliminadas = new ArrayList<>();
            }
            boolean bActivityReturn = false, bActivityReturnToClient = false;
            int accion_ = 0;
            // Blanks the four preference keys for the last document, parte, orden and fabricación.
            String keyDoc = ERPMobile.context.getResources().getString(R.string.key_ultimo_documento);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyDoc, "");
            String keyParte = ERPMobile.context.getResources().getString(R.string.key_ultimo_parte);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyParte, "");
            String KeyOrden = ERPMobile.context.getResources().getString(R.string.key_ultima_orden);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, KeyOrden, "");
            String KeyFab = ERPMobile.context.getResources().getString(R.string.key_ultima_fabricacion);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, KeyFab, "");
            // If the extras are missing, the defaults false and 0 stay.
            try {
                bActivityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN", false);
                accion_ = getIntent().getIntExtra("KEY_ACCION", 0);
                bActivityReturnToClient = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN_TO_CLIENT", false);
            } catch (Exception e) {
            }
            // Return target: the action screen when opened from an action, the client or possible
            // client when asked for, and otherwise the document list.
            if (bActivityReturn && accion_ != 0) {
                Intent abrirAccion = new Intent(Documento.this, Accion.class);
                abrirAccion.putExtra("KEY_ACCION", accion_);
                abrirAccion.putExtra("KEY_TAB_DEFECTO", "Documentos");
                startActivity(abrirAccion);
            } else if (bActivityReturnToClient) {
                // A possible client is reopened directly. A client opens on its data tab after a
                // creation and on its sales tab after an edit.
                if (bEsPosibleCliente) {
                    Intent abrirPosibleCliente = new Intent(this, PosibleCliente.class);
                    abrirPosibleCliente.putExtra("KEY_POSIBLE_CLIENTE", posible_cliente_);
                    startActivity(abrirPosibleCliente);
                } else if (!bEsPosibleCliente && nuevo_documento) {
                    Intent abrirCliente = new Intent(this, Cliente.class);
                    abrirCliente.putExtra("KEY_CLIENTE", cliente_);
                    abrirCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                    startActivity(abrirCliente);
                } else if (!bEsPosibleCliente && !nuevo_documento) {
                    //mostrar al cliente en la sección de documentos de venta
                    Intent abrirCliente = new Intent(this, Cliente.class);
                    abrirCliente.putExtra("KEY_CLIENTE", cliente_);
                    abrirCliente.putExtra("KEY_TAB_DEFECTO", "Ventas");
                    startActivity(abrirCliente);
                }
            } else if (!bActivityReturn) {
                //Intent que dependendiendo de la llave mostrará el filtro de DocumentoCabecera o no
                String keySuprimirFiltroInicial = getResources().getString(R.string.key_suprimir_filtro_documentos);
                // The preference chooses between the plain documents list and the header filter
                // screen.
                if (ERPMobile.bdPrefs.getBoolean(keySuprimirFiltroInicial, false)) {
                    // An invoiced delivery note is listed under type 11, so the type is changed
                    // before it is passed.
                    Intent mostrarDocumentos = new Intent(Documento.this, Documentos.class);
                    if (Documento.getTipo_() == 10 && Documento.isFacturado())
                        Documento.setTipo_(11);
                    mostrarDocumentos.putExtra("KEY_TIPO", Documento.getTipo_());
                    startActivity(mostrarDocumentos);
                } else {
                    Intent mostrarDocumentoCabecera = new Intent(Documento.this, DocumentoCabecera.class);
                    if (Documento.getTipo_() == 10 && Documento.isFacturado())
                        Documento.setTipo_(11);
                    mostrarDocumentoCabecera.putExtra("KEY_TIPO", Documento.getTipo_());
                    startActivity(mostrarDocumentoCabecera);
                }
            }
        } catch (Exception e) {
        } finally {
            // finish runs whatever happened above.
            finish();
        }
    }

    public boolean guardarDocumento() {
        boolean bTieneFechaPrevista;

        // guardado stays false unless a saving branch succeeds. Branches that show a dialog or ask
        // for a signature return false, and the save continues from the dialog answer.
        guardado = false;
        // The conditions below are checked in order, and only the first match acts.
        try {

            //Si la fecha de vigencia es posterior a la fecha en blanco, consideramos que tiene fecha prevista
            if (Documento.getFecha_vigencia().compareTo(ERPMobile.FECHA_BLANCO) > 0)
                bTieneFechaPrevista = true;
            else
                bTieneFechaPrevista = false;

            String key_fecha_prevista = getResources().getString(R.string.key_fecha_prev_obligatoria);
            boolean bFechaPrevistaObligatoria = ERPMobile.bdPrefs.getBoolean(key_fecha_prevista, false);
            String key_pedir_firma = getResources().getString(R.string.key_pedir_firma);
            // Sign-on-save preference; its default is true.
            boolean bFirmarAlSalir = ERPMobile.bdPrefs.getBoolean(key_pedir_firma, true);

            // Both dates are formatted as yyyyMMdd and compared as text, which orders them by day
            // and ignores the time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            //El documento debe tener, necesariamente líneas
            if (Documento.getLineas().size() == 0) {
                // A document must have lines to be saved.
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_guardar_doc_sin_lineas);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si el total del doc es positivo,el anticipo no puede superar el total
            else if (ERPMobile.Redondear(Documento.getTotal(), 2) > 0.00 &&
                    ERPMobile.Redondear(Documento.getTotal(), 2) < ERPMobile.Redondear(Documento.getAnticipo(), 2)) {
                // With a positive total, the advance payment may not exceed it: a total of 100.00
                // with 120.00 collected is rejected.
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.anticipo_mayor_total_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si el total del doc es negativo, el anticipo no puede ser mayor en valor absoluto
            else if (ERPMobile.Redondear(Documento.getTotal(), 2) < 0.00 &&
                    ERPMobile.Redondear((Documento.getTotal() * (-1)), 2) < ERPMobile.Redondear((Documento.getAnticipo() * (-1)), 2)) {
                // With a negative total, both values change sign before comparing: a total of
                // -100.00 with -120.00 collected is rejected.
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.anticipo_mayor_total_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si el documento tiene fecha prevista, esta debe ser mayor o igual a la del documento
            else if (bTieneFechaPrevista && sdf.format(Documento.getFecha_vigencia()).compareTo(sdf.format(Documento.getFecha())) < 0) {
                // The 94 answer opens the Datos tab and its date prompt.
                int Request = 94;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.fecha_prevista_anterior_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Con tipo 80 y fecha prevista obligatoria, el documento debe tenerla
            else if (Documento.getTipo_() == 80 && bFechaPrevistaObligatoria
                    && !bTieneFechaPrevista) {
                // Also answered by 94.
                int Request = 94;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_guardar_pedido_fecha_prevista);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si no se ha editado el documento ni su anticipo, y no se pide anticipo ni firma
            else if (!editado && !editadoAnticipo && !bPedirAnticipo && !bEntrarFirmar) {
                // Nothing changed, and no advance-payment or signature entry is pending.
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.documento_no_modificado);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Si es nuevo doc, y esta optiva activada, pero no se ha firmado, se pide firma
            else if (nuevo_documento && bFirmarAlSalir && !bFragFirmado) {
                // New document without a signature yet. The signature dialog (92) is shown, and
                // its answer sets bFragFirmado and calls this method again.
                pedirFirma();
            }
            //Si el documento es nuevo, se guarda y se asocia a la acción, si la hay
            else if (nuevo_documento) {
                // First save of the document. The stock and KEY_PEDIR_GUARDAR flags are cleared
                // because the stored document now holds the changes.
                guardado = Documento.saveDocumento();

                bStockDesvalidado = false;
                bPedirGuardar = false;

                // When opened from an action, the saved document is linked to it, using the
                // invoice numbering for type 82. The action is marked modified with 2 unless it
                // already holds 1.
                int accion_ = getIntent().getIntExtra("KEY_ACCION", 0);
                if (accion_ != 0) {
                    int serie = Documento.getSerie().getSerie_();
                    int documento = Documento.getDocumento_();
                    if (Documento.getTipo_() == 82) {
                        serie = Documento.getSerieFac().getSerie_();
                        documento = Documento.getDocumento_fac();
                    }
                    ERPMobile.openDBWrite();
                    DSAccion dsAccion = new DSAccion();
                    dsAccion.saveDocAsociado(accion_, Documento.getTipo_(), serie, documento);
                    TAccion Accion = dsAccion.loadAccion(accion_);
                    if (Accion.getModificada() != 1) {
                        dsAccion.updateModificada(accion_, 2);
                    }
                    ERPMobile.closeDB();
                }
                // After a successful save, printing may be offered before leaving.
                if (guardado) {
                    confirmarImpresionAutomatica();
                }
            }
            //Si el documento NO es nuevo y se pide anticipo, se actualiza el documento
            else if (!nuevo_documento && bPedirAnticipo) {
                // Existing document opened only to take an advance payment: it is updated and
                // closed without the print question.
                guardado = Documento.updateDocumento();

                bStockDesvalidado = false;
                bPedirGuardar = false;

                if (guardado) cerrarDocumento();
            } else if (!nuevo_documento && editado && bFirmarAlSalir && !bFragFirmado) {
                // Already signed: request 93 asks to overwrite the signature, and its yes opens
                // the signature dialog. Unsigned documents go straight to the signature dialog.
                if (Documento.getTipo_firma() != 0) {
                    int Request = 93;
                    String sTitulo = getResources().getString(R.string.guardar_documento);
                    String sTexto = getResources().getString(R.string.sobreescribir_documento_firma);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.setNegTxt(getResources().getString(R.string.no));
                    dialogFragment.setPosTxt(getResources().getString(R.string.si));
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else pedirFirma();
            } else if (!nuevo_documento && editado && bFirmarAlSalir && bFragFirmado) {
                // Signed in this session: the changes are stored, passing whether stock was
                // released at load, and the print question may follow.
                guardado = Documento.updateDocumento(bStockDesvalidado);

                bStockDesvalidado = false;
                bPedirGuardar = false;

                if (guardado) confirmarImpresionAutomatica();
            } else if (!nuevo_documento && bEntrarFirmar && bFragFirmado) {
                // Opened to sign again and now signed: stored in the same way.
                guardado = Documento.updateDocumento(bStockDesvalidado);

                bStockDesvalidado = false;
                bPedirGuardar = false;

                if (guardado) confirmarImpresionAutomatica();
            } else if (!nuevo_documento && !editado && editadoAnticipo) {
                // Only advance payments changed: stored in the same way.
                guardado = Documento.updateDocumento(bStockDesvalidado);

                bStockDesvalidado = false;
                bPedirGuardar = false;

                if (guardado) confirmarImpresionAutomatica();
            }
            //En el resto de los casos, debemos de pedir confirmar la sobreescritura del documento
            else if (!nuevo_documento) {
                // The remaining existing-document cases ask to overwrite under 15, and its yes
                // stores the document.
                int Request = 15;
                String sTitulo = getResources().getString(R.string.guardar_documento);
                String sTexto = getResources().getString(R.string.sobreescribir_documento);

                // A signed document whose signature was not redone loses it in memory before the
                // question. bFragFirmado is set so the next save does not ask for a signature.
                if (Documento.getTipo_firma() != 0 && !bFragFirmado) {
                    bFragFirmado = true;
                    Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);
                    Documento.setContacto_firma(-1);
                    Documento.setFirma(null);
                    sTexto = getResources().getString(R.string.sobreescribir_documento_firma);
                }

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.setPosTxt(getResources().getString(R.string.si));
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("ERPMobile", "Error en Documento::guardarDocumento", e);
        }

        // Only Resources.NotFoundException is caught here; other exceptions reach the caller.
        return guardado;
    }

    private void cerrarDocumento() {

        try {
            // Both flags are cleared so that the onBackPressed below leaves without asking.
            editado = false;
            editadoAnticipo = false;

            String serie = String.valueOf(Documento.getSerie().getSerie_());
            // The number is padded to five digits: series 2 and number 42 show "2/00042". Type 82
            // shows the invoice pair.
            String documento = String.format("%05d", Documento.getDocumento_());

            if (Documento.getTipo_() == 82) {
                serie = String.valueOf(Documento.getSerieFac().getSerie_());
                documento = String.format("%05d", Documento.getDocumento_fac());
            }

            Toast.makeText(this, "Documento "
                            + serie + "/"
                            + documento
                            + " guardado correctamente.",
                    Toast.LENGTH_LONG).show();

            // An attachment that waited for the save starts now. editado is false, so it no longer
            // asks to save first.
            if (iAdjuntarFichero == 129) {
                iAdjuntarFichero = -1;
                adjuntarFichero(129);
            } else if (iAdjuntarFichero == 130) {
                iAdjuntarFichero = -1;
                adjuntarFichero(130);
            } else
                //Si estamos guardando y tenemos imprimir a true debemos imprimir el documento
                if (imprimir) {
                    // Printing comes first, and the print path then leaves the screen itself.
                    iniciarImpresionMovil();
                } else if (imprimirPDF) {
                    // bCerrar is set so that returning from the PDF viewer or mail app closes the
                    // screen.
                    bCerrar = true;
                    iniciarImpresionPDF();
                } else if (enviarPDF) {
                    bCerrar = true;
                    iniciarEnvioMailPDF();
                } else {
                    // Nothing else is pending, so the screen leaves.
                    onBackPressed();
                }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::cerrarDocumento()", e);
        }

    }

    private void confirmarImpresionAutomatica() {
        try {
            String keyPrintDoc = getResources().getString(R.string.key_impresion_docs);
            // Preference values: "1" never prints, "2" prints at once, and "3" asks under request
            // 46. The default is "1".
            String imprimirDocumento = ERPMobile.bdPrefs.getString(keyPrintDoc, "1");

            // When printing was already requested (imprimir true) or there is no printer, no
            // question is asked and cerrarDocumento handles the rest.
            if (!imprimir && ERPMobile.hayImpresoraMovil()) {
                //Se imprime directamente
                if (imprimirDocumento.equals("2")) {
                    imprimir = true;
                    cerrarDocumento();
                }
                //Se pide confirmación
                else if (imprimirDocumento.equals("3")) {
                    String sTitulo = getResources().getString(R.string.imprimir_bixolon);
                    String sTexto = getResources().getString(R.string.imprimir_documento_preguntar);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(46, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                }
                //No se imprime
                else cerrarDocumento();
            } else cerrarDocumento();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean comprobarRiesgoyGuardar(){
        double totalRiesgo, excesoRiesgo;

        guardado = false;
        try {
            // The risk counted is the amount not yet collected.
            totalRiesgo = Documento.getTotal() - Documento.getAnticipo();

            // Presupuestos and pedidos are saved without a risk check.
            if(Documento.getTipo_() == 79 || Documento.getTipo_() == 80) {
                guardado = guardarDocumento();
                return guardado;
            }

            // For an existing document only the increase counts: total 500, advance 100 and
            // original total 300 give 100.
            if(!nuevo_documento)
                totalRiesgo += -totalOriginal;

            excesoRiesgo = Documento.getCliente().excedeRiesgo(totalRiesgo);

            if(excesoRiesgo > 0.00){
                // Preference default true: exceeding the limit blocks the save and shows the
                // excess. Otherwise request 47 asks, and its yes saves anyway.
                if (ERPMobile.bdPrefs.getBoolean("bloquear_excesoriesgo", true)) {

                    String sTitulo = getResources().getString(R.string.guardar_documento);
                    String sTexto = getResources().getString(R.string.excedido_riesgo_documento, df2.format(excesoRiesgo));

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(14, sTitulo, sTexto);
                    dialogFragment.setPosTxt(getResources().getString(R.string.cerrar));
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                } else {

                    String sTitulo = getResources().getString(R.string.guardar_documento);
                    String sTexto = getResources().getString(R.string.sobrepasado_riesgo_documento);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(47, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                }
            }
            else guardado = guardarDocumento();

        }catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::comprobarRiesgoyGuardar()", e);
        }
        // Returns true only when the save completed inside this call, not when it is waiting on a
        // dialog.
        return guardado;
    }

    private void initParams() {
        // Every post-save and close flag starts cleared.
        editado = false;
        editadoAnticipo = false;
        imprimir = false;
        imprimirPDF = false;
        enviarPDF = false;
        bCerrar = false;

        //Saberemos si el usuario permite los descuentos por importe
        String keyDtoImp = ERPMobile.context.getResources().getString(R.string.key_dto_importe);
        bPermitirDtoImporte = ERPMobile.bdPrefs.getBoolean(keyDtoImp, false);
        String keyMostrarVentanaSaldo = ERPMobile.context.getResources().getString(R.string.key_mostrar_ventana_saldo_cliente);
        bMostrarVentanaSaldo = ERPMobile.bdPrefs.getBoolean(keyMostrarVentanaSaldo, false);
        String keyModoSeleccionDesglose =
                ERPMobile.context.getResources().getString(R.string.key_metodo_salida_stock);
        // "1" means manual lot choice; any other value turns on automatic lot splitting.
        bModoSeleccionDesgloseManual =
                ERPMobile.bdPrefs.getString(keyModoSeleccionDesglose, "1").equals("1") ? true : false;


        // Entry flags for screens opened to take an advance payment or to sign again.
        bPedirAnticipo = getIntent().getBooleanExtra("KEY_PEDIR_ANTICIPO", false);
        bEntrarFirmar = getIntent().getBooleanExtra("KEY_PEDIR_FIRMAR", false);

        try {
            // Missing int extras default to -1, which cargarDocumento reads as "not given".
            tipo_ = getIntent().getIntExtra("KEY_TIPO", -1);
            serie_ = getIntent().getIntExtra("KEY_SERIE", -1);
            documento_ = getIntent().getIntExtra("KEY_DOCUMENTO", -1);
            serie_fac = getIntent().getIntExtra("KEY_SERIE_FAC", -1);
            documento_fac = getIntent().getIntExtra("KEY_DOCUMENTO_FAC", -1);
            cliente_ = getIntent().getIntExtra("KEY_CLIENTE", -1);
            posible_cliente_ = getIntent().getIntExtra("KEY_POSIBLE_CLIENTE", -1);
            almacen_ = getIntent().getStringExtra("KEY_ALMACEN");
            formaenvio_ = getIntent().getStringExtra("KEY_FORMAENVIO");
            repartidor_ = getIntent().getStringExtra("KEY_REPARTIDOR");
            facturado = getIntent().getBooleanExtra("KEY_FACTURADO", false);
            mostrarComoAlbaran = getIntent().getBooleanExtra("KEY_MOSTRAR_COMO_ALBARAN", false);
            bPedirGuardar = getIntent().getBooleanExtra("KEY_PEDIR_GUARDAR", false);
            bDesdeReferencia = getIntent().getBooleanExtra("KEY_DESDE_REFERENCIA", false);
            bDuplicar = getIntent().getBooleanExtra("KEY_DUPLICAR", false);
            iTipoOriginal_ = getIntent().getIntExtra("KEY_TIPO_ORIGINAL", -1);
            iSerieOriginal_ = getIntent().getIntExtra("KEY_SERIE_ORIGINAL", -1);

        } catch (Exception e) {
        }
        // Entry actions. The two PDF ones also close the screen after the viewer or mail app
        // returns.
        bEntrarImprimir = getIntent().getBooleanExtra("imprimir", false);
        bEntrarImprimirPDF = getIntent().getBooleanExtra("imprimirPDF", false);
        bEntrarEnviarPDF = getIntent().getBooleanExtra("enviarPDF", false);
    }


    //Asociamos las variables a los elementos que estan en el layout
    private void initInterface() {
        try {
            // Inicializamos la galería
            alImagenes = new ArrayList<>();
            // Views are found once here. Header and total fields show a placeholder text until the
            // document is loaded.
            evp_galeria_fullscreen = findViewById(R.id.documento_evp_fullscreen_images);
            mViewPager = findViewById(R.id.documento_viewpager);
            tabLayout = findViewById(R.id.documento_tabpageindicator);

            tv_documento = findViewById(R.id.documento_tv_cabecera_doc_titulo);
            tv_num_documento = findViewById(R.id.documento_tv_cabecera_doc);
            tv_num_documento.setText(getString(R.string.texto_vacio_precarga));
            tv_doc_asociado = findViewById(R.id.documento_tv_cabecera_doc_asociado);
            tv_doc_asociado.setText(getString(R.string.texto_vacio_precarga));
            tv_doc_titulo_asociado = findViewById(R.id.documento_tv_cabecera_doc_titulo_asociado);
            tv_doc_titulo_asociado.setText(getString(R.string.texto_vacio_precarga));
            tv_fecha = findViewById(R.id.documento_tv_cabecera_fecha);
            tv_fecha.setText(getString(R.string.texto_vacio_precarga));
            tv_cod_cli = findViewById(R.id.documento_tv_cliente_id);
            tv_cod_cli.setText(getString(R.string.texto_vacio_precarga));
            tv_cif_cli = findViewById(R.id.documento_tv_cliente_cif);
            tv_cif_cli.setText(getString(R.string.texto_vacio_precarga));
            tv_cliente = findViewById(R.id.documento_tv_cliente);
            tv_cliente.setText(getString(R.string.texto_vacio_precarga));
            tv_saldo = findViewById(R.id.documento_tv_saldo);
            tv_saldo.setText(getString(R.string.texto_vacio_precarga));
            tv_serie = findViewById(R.id.documento_tv_serie);
            tv_serie.setText(getString(R.string.texto_vacio_precarga));
            tv_almacen = findViewById(R.id.documento_tv_almacen);
            tv_almacen.setText(getString(R.string.texto_vacio_precarga));

            tv_subtotal = findViewById(R.id.documento_tv_subtotal);
            tv_subtotal.setText(getString(R.string.texto_vacio_precarga));
            tv_iva = findViewById(R.id.documento_tv_iva);
            tv_iva.setText(getString(R.string.texto_vacio_precarga));
            tv_rec_eq = findViewById(R.id.documento_tv_rec_eq);
            tv_rec_eq.setText(getString(R.string.texto_vacio_precarga));
            tv_tasas = findViewById(R.id.documento_tv_imptasas);
            tv_tasas.setText(getString(R.string.texto_vacio_precarga));

            tv_impdto = findViewById(R.id.documento_tv_impdto);
            tv_impdto.setText(getString(R.string.texto_vacio_precarga));
            tv_pordto = findViewById(R.id.documento_tv_pordto);
            tv_pordto.setText(getString(R.string.texto_vacio_precarga));
            tv_total = findViewById(R.id.documento_tv_total);
            tv_total.setText(getString(R.string.texto_vacio_precarga));
            iv_firma = findViewById(R.id.documento_iv_firma);
            ll_firma = findViewById(R.id.documento_ll_firma);
            ll_firma.setVisibility(View.GONE);

            tv_anticipo = findViewById(R.id.documento_tv_impcobrado);
            tv_anticipo.setText(getString(R.string.texto_vacio_precarga));
            layout_anticipo = findViewById(R.id.documento_ll_cobros);

            layout_pendiente = findViewById(R.id.documento_ll_pendiente);
            tv_pendiente = findViewById(R.id.documento_tv_imp_pte);
            tv_pendiente.setText(getString(R.string.texto_vacio_precarga));

            ll_focus_totales_row = findViewById(R.id.documento_layout_focusable_totales);
            ll_footer = findViewById(R.id.documento_footer);
            ll_totales = findViewById(R.id.documento_layout_totales);

            //Calcular AtionBarSize, se utilizará para comprobar la posición.
            TypedValue tv = new TypedValue();
            // Action bar height in pixels, subtracted below so that the bar is not mistaken for
            // the keyboard.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                iAtionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }

            // Comprobación altura teclado. En el caso de mostrar el teclado, ocultar los totales
            layout_pantalla = (RelativeLayout) findViewById(R.id.documento_layout_full_activity);
            layout_pantalla.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: a root of 1920 px, a layout of 1000 px and an action bar of 168 px
                    // give 752 px, above 250, so the totals are hidden while the keyboard is up.
                    int heightDiff = layout_pantalla.getRootView().getHeight() - layout_pantalla.getHeight() - iAtionBarHeight;
                    if (heightDiff > 250) { // if more than 250, means keyboard is opened
                        ll_totales.setVisibility(View.GONE);
                    } else {
                        ll_totales.setVisibility(View.VISIBLE);
                    }
                }
            });

            clCabecera = findViewById(R.id.documento_layout_cabecera_documento);

            //Asociamos eventos a los textView
            layout_anticipo.setOnClickListener(this);
            // The activity itself handles clicks on the advance-payment, discount, client and
            // balance fields, and editor actions on the two discount fields.
            tv_anticipo.setOnClickListener(this);
            tv_impdto.setOnEditorActionListener(this);
            tv_impdto.setOnClickListener(this);
            tv_pordto.setOnEditorActionListener(this);
            tv_pordto.setOnClickListener(this);
            tv_cliente.setOnClickListener(this);
            tv_saldo.setOnClickListener(this);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::initInterface()", e);
        }

        //Abrir la línea al hacer click en ella
        lineadocumentoClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter,
                                    View view, int position, long id) {
                // The loader shown on a row tap stays until onActivityResult hides it.
                ERPMobile.mostrarLoader(Documento.this, R.string.cargando_linea);
                TLineaDocumento linea = ((LineaDocumentoAdapter) adapter.getAdapter()).getLineaDocumento(position);

                try {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    Intent abrirLinea = new Intent(Documento.this, LineaDocumento.class);
                    abrirLinea.putExtra("KEY_ALMACEN", Documento.getAlmacen().getAlmacen_());
                    abrirLinea.putExtra("KEY_LINEADOCUMENTO", linea.lineaDocumentoToJSONObject().toString());
                    // The line goes as JSON, together with the warehouse, the client data and
                    // whether the document is new.
                    abrirLinea.putExtra("KEY_NUEVODOCUMENTO", nuevo_documento);

                    if (!bEsPosibleCliente) {
                        abrirLinea.putExtra("KEY_CLIENTE", Documento.getCliente().getCliente_());
                        abrirLinea.putExtra("KEY_TABLA_DTOS", Documento.getCliente().getTabladtos_());
                    } else {
                        abrirLinea.putExtra("KEY_POSIBLE_CLIENTE", Documento.getPosibleCliente().getPosibleCliente_());
                    }
                    // A document shown as albarán opens its lines without edit rights.
                    if (mostrarComoAlbaran) {
                        abrirLinea.putExtra("KEY_PERMISO_EDICION", false);  //Se deshabilitan los permisos de edición
                    }
                    // The line leaves the document while it is being edited, and request 22 adds
                    // the returned line back. deleteReferencias with false only lowers the linked
                    // presupuesto quantities and keeps the references.
                    Documento.getLineas().remove(linea);
                    deleteReferencias(linea, false);
                    ERPMobile.LineasDocumentoParaComprobacion = new ArrayList<>();
                    // This stores a reference to the document's live line list rather than a copy,
                    // so later changes to Documento's lines show up here too. The empty list
                    // created just above is replaced at once.
                    ERPMobile.LineasDocumentoParaComprobacion = Documento.getLineas();
                    startActivityForResult(abrirLinea, 22);
                } catch (Exception e) {
                    // If preparing the editor fails, the loader is hidden and a short message is
                    // shown.
                    ERPMobile.ocultarLoader(Documento.this);
                    Toast.makeText(Documento.this,
                            "No se pudo recuperar la línea de albarán: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        //Una vez que la vista se va a dibujar por primera vez se cargan los datos del documento
        View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the document loads a single time, on the first pass before
                // drawing.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                mostrarDocumento();
                return true;
            }
        });
    }

    //Carga el documento en segundo plano y después lo muestra en la interfaz.
    private void mostrarDocumento() {
        // The 154 handler also calls this to reload the document as albarán.
        ERPMobile.mostrarLoader(Documento.this, R.string.cargando_documento);
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // Loading and the permission check run on the executor; only the UI part below is
                // posted to the main thread.
                cargarDocumento();
                // cargarDocumento, consultarPermisos and the posible cliente check all run on the
                // executor thread. Documento and bEsPosibleCliente are therefore set before the
                // main-thread post reads them.
                permisoEdicion = consultarPermisos();

                // A possible-client id other than -1 puts the screen in possible-client mode.
                if (Documento.getPosibleCliente() != null &&
                        Documento.getPosibleCliente().getPosibleCliente_() != -1) {
                    bEsPosibleCliente = true;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ERPMobile.ocultarLoader(Documento.this);
                        //Si es una factura incompleta (tipo 10) se avisa con un diálogo; si no, se muestra el documento.
                        if (Documento.getTipo_() == 10 && Documento.isFacturado() && !mostrarComoAlbaran
                                && Documento.getNum_docs() < 0) {
                            // Invoiced delivery note with a negative document count, not shown as
                            // albarán: the 154 answer either closes a screen opened for a new
                            // document or reloads it as albarán.
                            int Request = 154;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.factura_incompleta_albaran);
                            // Both numbers at -1 mean no albarán was given, so the text offers to
                            // close instead.
                            if (serie_ == -1 && documento_ == -1) {
                                sTexto = getResources().getString(R.string.factura_incompleta_cerrar);
                            }
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            // Otherwise the tabs, header and totals are built and the start-up
                            // checks begin.
                            initDocumentoToInterface();
                        }
                    }
                });
            }
        });
    }


	private void cargarDocumento()
	{
		// Runs on the executor thread, called from mostrarDocumento.
		String JSONBackup = "";
		try
		{
			// A JSON backup passed as KEY_BACKUP takes priority over every other source.
			JSONBackup = getIntent().getStringExtra("KEY_BACKUP");
			if (JSONBackup == null)
			{
				JSONBackup = "";
			}
		}catch (Exception e)
		{
		}
	
		if (!comprobarBackupDocumento(JSONBackup))
		{
			// The type is set on the placeholder before the branch; both branches replace
			// Documento.
			Documento.setTipo_(tipo_);
			
			// A document is created when the type is missing, when neither the albarán pair nor
			// the invoice pair is complete, or when duplicating. Series 2 with number -1 and no
			// invoice pair creates a new one.
			if ((tipo_ == -1) || ((serie_ == -1 || documento_ == -1) && (serie_fac == -1 || documento_fac == -1)) || bDuplicar)
			{
				nuevo_documento = true;
				editado = true;
				Documento = new TDocumento(tipo_, serie_, documento_, cliente_, posible_cliente_, ERPMobile.vendedor.getVendedor_(), repartidor_, almacen_, formaenvio_);

				// The database is opened for reading, and every lookup for the new document
				// happens before it closes.
				ERPMobile.openDBRead();
				DSDocumento dsDocumento = new DSDocumento();

                if (bDuplicar)
                {
					DocumentoADuplicar = new TDocumento();
                    // A duplicated invoice is looked up with the invoice number but with the
                    // original series from KEY_SERIE_ORIGINAL.
                    if((iTipoOriginal_ == 82) && (serie_fac != -1 && documento_fac != -1))
                    {
                        DocumentoADuplicar = dsDocumento.loadDocumento(iTipoOriginal_, iSerieOriginal_, documento_fac);
                    }
                    else
                    {
                        DocumentoADuplicar = dsDocumento.loadDocumento(iTipoOriginal_, iSerieOriginal_, documento_);
                    }

					// Stock-keeping flag for the warehouse, read by the duplicate loop below.
					DSAlmacen dsAlmacen = new DSAlmacen();
					bAlmacenStockable = dsAlmacen.esAlmacenStockable(Documento.getAlmacen().getAlmacen_());
                }


				// Next number for the type and series. For type 82 it is also checked for higher
				// invoice numbers that already exist.
				int propuesta = dsDocumento.propuestaSiguienteNumDocumento(tipo_, serie_);
				boolean bHayDocSuperior = false;

				if (Documento.getTipo_() == 82)
				{
					bHayDocSuperior = dsDocumento.hayFacturasNumeroMayor(serie_, propuesta);
				}
				
				ERPMobile.closeDB();
				
				// The proposal becomes the document number, and for invoices also the invoice
				// number, with the same series.
				Documento.getSerie().setSerie_(serie_);
				Documento.setDocumento_(propuesta);
				
				if (Documento.getTipo_() == 82)
				{
					Documento.getSerieFac().setSerie_(serie_);
					Documento.setDocumento_fac(propuesta);
				}

                Documento.setId_terminal(ERPMobile.DeviceId);
				
				// A higher invoice number already exists, so the user is warned.
				if (bHayDocSuperior)
				{
					int Request = 14;
					String sTitulo = getResources().getString(R.string.aviso);
					String sTexto = getResources().getString(R.string.hay_numero_documento_mayor);

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				}


				if (bDuplicar)
                {
                    boolean bDuplicadoOk = true;
                    for (TLineaDocumento nuevaLinea : DocumentoADuplicar.getLineas())
                    {
                        // Copied lines take the new type and series, lose their links to the
                        // source and start with cantidad_aux 0.
                        nuevaLinea.setTipo_(Documento.getTipo_());
                        nuevaLinea.setSerie(Documento.getSerie());
                        nuevaLinea.setTipo_ref(0);
                        nuevaLinea.setSerie_ref(0);
                        nuevaLinea.setDocumento_ref(0);
                        nuevaLinea.setNum_linea_ref(-1);

                        nuevaLinea.setCantidad_aux(0);

						ERPMobile.openDBRead();
						// Stock of the article in the new document's warehouse, less what the
						// lines already copied take.
						TStock StockActual = nuevaLinea.getArticulo().loadStockEnAlmacen(almacen_);

						TStock StockDoc = restarStockDocumento(nuevaLinea, StockActual);
                        double dCantidad = nuevaLinea.getCantidad();

                        // Only albaranes and facturas in a stock-keeping warehouse are limited by
                        // stock.
                        if((Documento.getTipo_() == 81 || Documento.getTipo_() == 82) && bAlmacenStockable)
						{
							String keyPermitirVentaNegativaPropDinVar = ERPMobile.context.getResources().getString(R.string.key_permitir_venta_negativa_prop_din_var);
							boolean bPermitirVentaNegativaPropDinVar = ERPMobile.bdPrefs.getBoolean(keyPermitirVentaNegativaPropDinVar, false);



							DSArticulo dsArticulo = new DSArticulo();
							TArticulo ArticuloConProps = dsArticulo.loadArticulo(nuevaLinea.getArticulo().getArticulo_(), false);
							// Articles with one dynamic property and automatic lot choice are
							// split across lots; a failed split marks the duplicate as incomplete.
							if (ArticuloConProps.getPropiedades().size() == 1 && ((ArticuloConProps.getPropiedades().get(0).isValoresdinamicos()) && !bModoSeleccionDesgloseManual))
							{
								DSDesglose dsDesglose = new DSDesglose();
								nuevaLinea.getArticulo().setPropiedades(ArticuloConProps.getPropiedades());
								nuevaLinea.getArticulo().setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(almacen_, nuevaLinea.getArticulo().getArticulo_()));

								bDuplicadoOk = bDuplicadoOk && anadirLineaConLotes(nuevaLinea, true);
							}
							else if ((dCantidad > 0) && (dCantidad > StockDoc.getStock()))
							{
								// A quantity above the available stock is cut to the stock when
								// some is left, and the line is dropped when none is; the warning
								// follows either way. 10 requested with 4 available gives a line
								// of 4.
								bDuplicadoOk = false;
								if (StockDoc.getStock() > 0)
								{
									nuevaLinea.setCantidad(StockDoc.getStock());
									nuevaLinea.recalcularTotalesLinea();
									Documento.getLineas().add(nuevaLinea);
								}
							}
							else
							{
								Documento.getLineas().add(nuevaLinea);
							}
						}
						else
						{
							Documento.getLineas().add(nuevaLinea);
						}
                    }
                    // Totals are recalculated once, after all copied lines.
                    Documento.recalcularDocumento();


                    // Request 80 warns that the copy is incomplete.
                    if (!bDuplicadoOk)
					{
						int iRequest = 80;
						String sTitulo = getResources().getString(R.string.error_duplicando_documento);
						String sTexto = getResources().getString(R.string.error_duplicando_documento_txt);

						AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
						dialogFragment.setNegBt(false);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					}
                }
			}
			else
			{
				// Existing document.
				nuevo_documento = false;
				try
				{
					// Opened with KEY_PEDIR_GUARDAR: it counts as edited, so leaving asks about
					// it.
					if (bPedirGuardar)
					{
						editado = true;
					}

					ERPMobile.openDBRead();
					DSDocumento dsDocumento = new DSDocumento();

					// Invoices (type 11, or an invoiced type 10 not shown as albarán) load by the
					// invoice pair when it is given and by the albarán pair otherwise. The code
					// also records whether the invoice has a single albarán.
					if ((tipo_ == 10 && facturado && !mostrarComoAlbaran) || tipo_ == 11)
					{
						if (serie_fac != -1 && documento_fac != -1)
						{
							Documento = dsDocumento.loadFacturaERP(serie_fac, documento_fac);
							facturaAlbaranUnico = dsDocumento.esFacturaDirecta(serie_fac, documento_fac);
						}
						else
						{
							Documento = dsDocumento.loadFacturaERP(serie_, documento_);
							facturaAlbaranUnico = dsDocumento.esFacturaDirecta(serie_, documento_);
						}
					}
					else if (tipo_ == 82 && !mostrarComoAlbaran && serie_fac != -1 && documento_fac != -1)
					{
                        // Type 82 by its invoice numbers. DocumentoOriginal is a second, separate
                        // load of the same record, so edits made on Documento do not reach it.
                        Documento = dsDocumento.loadDocumento(tipo_, serie_fac, documento_fac);
                        DocumentoOriginal = new TDocumento();
                        DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_fac, documento_fac);
					}
                    else if (tipo_ == 82 && serie_fac == -1 && documento_fac == -1)
					{
                        // Type 82 by its albarán numbers, loaded as albarán.
                        Documento = dsDocumento.loadDocumento(tipo_, serie_, documento_, true);
                        DocumentoOriginal = new TDocumento();
                        DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_, documento_, true);
					}
					else if (tipo_ == 10 && serie_fac == -1 && documento_fac == -1)
					{
						//Albaran solo
					    mostrarComoAlbaran = true;
						// A type 10 document without invoice numbers is always shown as an
						// albarán.
						Documento = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
						DocumentoOriginal = new TDocumento();
						DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
					}
					else
					{
						Documento = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
						DocumentoOriginal = new TDocumento();
                        DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
					}

					// Kept for the risk check when saving.
					totalOriginal = Documento.getTotal();

					DSAlmacen dsAlmacen = new DSAlmacen();
					// Stock-keeping flag for this warehouse.
					bAlmacenStockable = dsAlmacen.esAlmacenStockable(Documento.getAlmacen().getAlmacen_());

					if ((Documento.getTipo_() == 81 || Documento.getTipo_() == 82) && bAlmacenStockable)
					{
						// QUITAR EL STOCK DEL DOCUMENTO A LAS TSTOCK DE LA EMPRESA
						Documento.desvalidarAStock();
						// Albaranes and facturas in a stock-keeping warehouse have their
						// quantities released from stock while they are edited. The flag tells the
						// save and exit paths to account for this or to restore them.
						bStockDesvalidado = true;
					}
    		
					ERPMobile.closeDB();
				} 
				catch (Exception e)
				{
					// Request 12 leaves the screen when accepted.
					int Request = 12;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = "Error cargando el documento: " + e.getMessage();

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				}
	
			}
		}
	}

	private boolean comprobarBackupDocumento (String JSONBackup)
	{
		boolean bBackupOk = false;
		try
		{
			// An empty string means no backup, and the method returns false so that
			// cargarDocumento loads normally.
			if (!JSONBackup.equals(""))
			{
				TJSONObject JSONUltimoDoc = new TJSONObject(new JSONObject(JSONBackup));


				// Fills the placeholder Documento from the JSON, then replaces the client and
				// possible client with fresh records from the database.
				Documento.documentoFromJSONObject(JSONUltimoDoc);
				//Conseguimos el cliente
				ERPMobile.openDBRead();
				DSCliente dsCliente = new DSCliente();
				Documento.setCliente(dsCliente.loadCliente(Documento.getCliente().getCliente_()));

				DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
				Documento.setPosibleCliente(dsPosibleCliente.loadPosibleCliente(Documento.getPosibleCliente().getPosibleCliente_()));

				DSDocumento dsDocumento = new DSDocumento();

				boolean bExisteDoc = dsDocumento.existeDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
				boolean bExisteFac = dsDocumento.existeFactura(Documento.getTipo_(), Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac());

				// If the document or its invoice is already stored, the backup counts as an edit
				// of it; otherwise it counts as a new document.
				if (bExisteDoc || bExisteFac)
				{
					nuevo_documento = false;
				}
				else
				{
					nuevo_documento = true;
				}

				ERPMobile.closeDB();

				// A new backup is started from the restored document, and the document is marked
				// edited so that leaving asks about the unsaved changes.
				LanzarCopiaSeguridad();

				editado = true;
				bBackupOk = true;
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en Documento::comprobarBackupDocumento()", e);
		}

		return bBackupOk;
	}

	private void initDocumentoToInterface()
	{
		try
		{
			//Creo las tabs segun las partes del documento que quiero mostrar
			if (Documento.getTipo_() != 79 && Documento.getTipo_() != 8)
			{
				// Tab labels in order. Presupuestos get no Cobros tab; Ficheros and Firma are
				// appended only when they apply. These strings are looked up by name throughout
				// the class, so a change here must match every lookup.
				slTabsDocumento =  new ArrayList<>(Arrays.asList("L\u00edneas",
																"Cobros",
																"Datos"));

					anadirFragmentFicheros();
					anadirFragmentFirma();
			}
			else
			{
				slTabsDocumento =  new ArrayList<>(Arrays.asList("L\u00edneas",
															"Datos"));
				anadirFragmentFicheros();
				anadirFragmentFirma();
			}

			// Long press on the client changes it only when editing is allowed and the document
			// belongs to a real client.
			if (permisoEdicion && !bEsPosibleCliente)
            {
				tv_cliente.setOnLongClickListener(this);
				tv_cliente.setBackgroundResource(R.drawable.selector_listview_row);
			}
			
			tv_num_documento.setOnLongClickListener(this);
			
			//Configuro el view pager con su adapter
			pagerAdapter_documento = new DocumentoViewPagerAdapter(getSupportFragmentManager(), slTabsDocumento);
			
			// An offscreen limit of the tab count minus one keeps every page's fragment alive, so
			// lookups by tab index work for all tabs.
			mViewPager.setOffscreenPageLimit(slTabsDocumento.size()-1);
			mViewPager.setAdapter(pagerAdapter_documento);
			mViewPager.setPageMargin(2);
			mViewPager.setPageMarginDrawable(R.drawable.background_tab);
			mViewPager.getAdapter().notifyDataSetChanged();
			mViewPager.addOnPageChangeListener(this);
		
			// Asocio el TabLayout al ViewPager
			tabLayout.setupWithViewPager(mViewPager);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


			String keyColorearCabecera = getResources().getString(R.string.key_colorear_cabeceras_documentos);
			boolean bColorearCabecera = ERPMobile.bdPrefs.getBoolean(keyColorearCabecera, false);

			
			// Groups the type codes by kind to pick the label and header color; an albarán that is
			// already invoiced gets the factura label and color.
			switch (Documento.getTipo_())
			{
				case 8: case 79: case 95:
					nombre_documento = getResources().getString(R.string.presupuesto);

					Documento.getEstadoPresupuesto();
					Documento.getEstadoPresupuestoPedido();

					layout_anticipo.setVisibility(View.INVISIBLE);
					layout_pendiente.setVisibility(View.INVISIBLE);
									
					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.presupuesto));
					}
					break;
				case 9: case 80: case 90:
					nombre_documento = getResources().getString(R.string.pedido);

					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.pedido));
					}

					break;

				case 10: case 81: case 91:
						nombre_documento = getResources().getString(R.string.albaran);

					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.albaran));
					}

					if (Documento.isFacturado())
					{
						nombre_documento = getResources().getString(R.string.factura);

						if (bColorearCabecera)
						{
							clCabecera.setBackgroundColor(getResources().getColor(R.color.factura));
						}
					}
					break;

				case 11: case 82: case 92:
					nombre_documento = getResources().getString(R.string.factura);

					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.factura));
					}
					break;
			}
			tv_documento.setText(nombre_documento);
			setTitle(nombre_documento);
			
			// Series padded to four digits and number to seven: series 3 and number 125 give
			// "0003/0000125".
			String serie_ = String.format("%04d", Documento.getSerie().getSerie_());
			String documento_ = String.format("%07d", Documento.getDocumento_());
			String serie_fac = String.format("%04d", Documento.getSerieFac().getSerie_());
			String documento_fac = String.format("%07d", Documento.getDocumento_fac());
			
			
			// Stored documents show their linked document, if any; new ones show only their own
			// number.
			if (!nuevo_documento)
			{
				tv_num_documento.setText(serie_ + "/" + documento_);
				tv_doc_asociado.setText("");
				tv_doc_asociado.setOnClickListener(null);
				tv_doc_titulo_asociado.setText("");
				
				//Segun que documento sea mostrare la información de otra manera
				if(Documento.getTipo_() == 82)
				{
					// An invoice shows its invoice number with a link to its albarán. When it is
					// shown as albarán, the two numbers swap places.
					tv_num_documento.setText(serie_fac + "/" + documento_fac);
					tv_doc_titulo_asociado.setText(" Albarán:");
					tv_doc_asociado.setText(" " + serie_ + "/" + documento_);
					tv_doc_asociado.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							abrirNuevoDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), -1, -1, Documento.isFacturado(), true);
						}
					});
	
					
					if (mostrarComoAlbaran)
					{
						tv_documento.setText(getResources().getString(R.string.albaran));
						tv_num_documento.setText(serie_ + "/" + documento_);
						tv_doc_titulo_asociado.setText(" Factura:");
						tv_doc_asociado.setText(" " + serie_fac + "/" + documento_fac);
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								abrirNuevoDocumento(Documento.getTipo_(), -1, -1, Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac(), Documento.isFacturado(), false);
							}
						});
					}
				}
				else if(Documento.getTipo_() == 11 || (Documento.getTipo_() == 10 && Documento.isFacturado()))
				{
					// ERP invoice: with a single albarán the link opens it directly; otherwise the
					// link reads "Varios" and opens a list under request 150.
					tv_num_documento.setText(serie_fac + "/" + documento_fac);
					tv_doc_titulo_asociado.setText(" Albarán:");

					
					if (facturaAlbaranUnico)
					{
						tv_doc_asociado.setText(" " + serie_ + "/" + documento_);
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								abrirNuevoDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), -1, -1, Documento.isFacturado(), true);
							}
						});
					}
					else
					{
						tv_doc_asociado.setText(" Varios");
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								ERPMobile.openDBRead();
								DSDocumento dsDocumento = new DSDocumento();
								// Albaranes of this invoice, as text entries for the list dialog.
								ArrayList<String> listaAlbaranes = dsDocumento.getAlbaranesDeFactura(Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac());
								ERPMobile.closeDB();

								String sTitulo = getResources().getString(R.string.albaranes_factura);
								String sTexto = getResources().getString(R.string.vacio);

								ListViewDialog dialogFragment = ListViewDialog.newInstance(150, sTitulo, listaAlbaranes, sTexto);
								dialogFragment.setNegBt(true);
								dialogFragment.setNegTxt("Cerrar");
								dialogFragment.setPosTxt("Abrir documento");
								dialogFragment.setActivity(Documento.this);
								dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
							}
						});
					}
					
					if (mostrarComoAlbaran)
					{
						tv_documento.setText(getResources().getString(R.string.albaran));
						tv_num_documento.setText(serie_ + "/" + documento_);
						tv_doc_titulo_asociado.setText(" Factura:");
						tv_doc_asociado.setText(" " + serie_fac + "/" + documento_fac);
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								abrirNuevoDocumento(Documento.getTipo_(), -1, -1, Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac(), Documento.isFacturado(), false);
							}
						});
					}
				}
			}
			else
			{
				tv_num_documento.setText(serie_ + "/" + documento_);
				tv_doc_titulo_asociado.setText("");
				tv_doc_asociado.setText("");
				tv_doc_asociado.setOnClickListener(null);
			}
			
			tv_fecha.setText(ERPMobile.dateFormat.format(Documento.getFecha()));
			
			// Fills the client, totals and fragments before the start-up checks begin.
			updateDocumentoInterface();

			clCabecera.invalidate();
			clCabecera.requestLayout();
			
			// Step 0 of the start-up chain.
			hacerComprobacionesInicio(0);
		} 
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en Documento::documentoToInterface", e);
		}
	}



    private void updateDocumentoInterface() {
        try {
            String sSaldo = "";

            // A real client shows code, tax id, name and balance; a possible client shows "-" as
            // balance.
            if (!bEsPosibleCliente) {
                tv_cod_cli.setText(this.Documento.getCliente().getCodCliMostrar());
                tv_cif_cli.setText(this.Documento.getCliente().getNif());
                tv_cliente.setText(this.Documento.getCliente().getNombreAMostrar());

                // Any balance that rounds to zero is shown as 0.0, so a rounded -0.0 does not
                // print a minus sign.
                sSaldo = df2.format((ERPMobile.Redondear(this.Documento.getCliente().getSaldo(), 2) != 0 ? ERPMobile.Redondear(this.Documento.getCliente().getSaldo(), 2) : 0.0));
                tv_saldo.setText(sSaldo);
            } else {
                tv_cod_cli.setText(TPosibleCliente.CodCliMostrar(this.Documento.getPosibleCliente().getPosibleCliente_()));
                tv_cif_cli.setText(this.Documento.getPosibleCliente().getNif());
                tv_cliente.setText(this.Documento.getPosibleCliente().getNombreAMostrar());
                tv_saldo.setText("-");
            }

            tv_serie.setText(String.valueOf(this.Documento.getSerie().getSerie_()));
            tv_almacen.setText(this.Documento.getAlmacen().getAlmacen_());
            tv_subtotal.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getSubtotal(), 2))));
            tv_iva.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_iva(), 2))));
            // Recargo is rounded to four places but still printed with the two decimals of df2.
            tv_rec_eq.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_rec(), 4))));
            tv_tasas.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_tasas(), 2))));
            tv_impdto.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getImp_dto(), 2))));
            tv_pordto.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getPor_dto(),2))));
            tv_total.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getTotal(),2))));
            // Bit 8 of the seller's vencimientos permission shows the collected and pending
            // amounts; without it both show "-".
            if ((ERPMobile.vendedor.getPvencimientos() & 8) == 8) {
                tv_anticipo.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getAnticipo(),2))));
                tv_anticipo.setEnabled(true);

                // Pending is the rounded total minus the rounded advance: 120.50 and 50.00 give
                // 70.50.
                tv_pendiente.setText(String.valueOf(df2.format(ERPMobile.Redondear(this.Documento.getTotal(),2) - ERPMobile.Redondear(this.Documento.getAnticipo(),2))));
            } else {
                tv_anticipo.setText("-");
                tv_anticipo.setEnabled(false);

                tv_pendiente.setText("-");
            }


            // Deshabilitar el poder editar los descuentos y/o total.
            if (!permisoEdicion) {
                // The discount fields stop reacting to taps without edit permission or without the
                // editar_descuentos_venta preference; nothing here makes them clickable again.
                tv_pordto.setClickable(false);
                tv_impdto.setClickable(false);
            }
            if (!ERPMobile.bdPrefs.getBoolean("editar_descuentos_venta", false)) {
                tv_pordto.setClickable(false);
                tv_impdto.setClickable(false);
            }


            // The lines and cobros fragments refresh their lists and scroll to the last entry.
            DocumentoLineasFragment lDocumentoLineasFragment = (DocumentoLineasFragment) pagerAdapter_documento.getItem(this.slTabsDocumento.indexOf("Líneas"));
            if (lDocumentoLineasFragment != null) {
                lDocumentoLineasFragment.notifyAdapterChanges();
                lDocumentoLineasFragment.scrollEnd();
            }
            DocumentoCobrosFragment lDocumentoCobrosFragment = (DocumentoCobrosFragment) pagerAdapter_documento.getItem(this.slTabsDocumento.indexOf("Cobros"));
            if (lDocumentoCobrosFragment != null) {
                lDocumentoCobrosFragment.notifyAdapterChanges();
                lDocumentoCobrosFragment.mAnticiposAdapter.notifyDataSetChanged();
                lDocumentoCobrosFragment.scrollEnd();
            }

            clCabecera.invalidate();
            clCabecera.requestLayout();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::documentoToInterface", e);
        }
    }

    public void iniciarImpresionMovil() {


        try {
            // Each entry point checks printing permission and then asks for a format under its own
            // request code: 114 for the printer, 115 for viewing a PDF and 116 for emailing it.
            if (permisoImpresion()) {

                pedirFormato(114);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::iniciarImpresionMovil", e);
        }
    }

    public void iniciarImpresionPDF() {



        try {
            if (permisoImpresion()) {
                pedirFormato(115);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::iniciarImpresionPDF", e);
        }
    }

    public void iniciarEnvioMailPDF() {

        try {
            if (permisoImpresion()) {
                pedirFormato(116);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::iniciarEnvioMailPDF", e);
        }
    }

    public void imprimirMovil(String sFormato) {
        // The print-after-save flag is cleared first.
        imprimir = false;
        try {
            // Prints DocumentoImpresion as prepared by pedirFormato; tax breakdowns load according
            // to the albarán view.
            DocumentoImpresion.cargarDesglosesIvas(mostrarComoAlbaran);

            // Usando los datos del formulario
            int copiasDocumento = Integer.valueOf(ERPMobile.bdPrefs.getString("copias_impresion", "1"));
            // Printed as many times as the copias_impresion preference says, default "1"; a value
            // of "2" prints two copies.
            for (int i = 0; i < copiasDocumento; i++) {
                DocumentoImpresion.impresionMovil(sFormato);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::imprimirMovil", e);
        }
    }

    public void verPDF(String sFormato) {
        // The flag is cleared first, and the print copy is rebuilt here from the current
        // Documento.
        imprimirPDF = false;
        try {
            // Usando los datos del formulario
            Documento.cargarDesglosesIvas(mostrarComoAlbaran);

            DocumentoImpresion = Documento.clone();

            estandarizarParaImprimir();

            // Action 3 when the screen closes after the viewer, and 1 otherwise; GenerarPDF opens
            // the PDF in both cases.
            if (bCerrar) {
                generarPDF(DocumentoImpresion, sFormato, 3);
            } else {
                generarPDF(DocumentoImpresion, sFormato, 1);
            }


        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::verPDF", e);
        }
    }

    public void adjuntarPDFMail(String sFormato) {
        try {
            // Like verPDF, but the PDF is mailed; actions 4 and 2 both open the mail app.
            if (permisoImpresion()) {
                enviarPDF = false;

                // Usando los datos del formulario
                Documento.cargarDesglosesIvas(mostrarComoAlbaran);

                DocumentoImpresion = Documento.clone();

                estandarizarParaImprimir();

                if (bCerrar) {
                    generarPDF(DocumentoImpresion, sFormato, 4);
                } else {
                    generarPDF(DocumentoImpresion, sFormato, 2);
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::adjuntarPDFMail", e);
        }
    }

    public void estandarizarParaImprimir() {
        TSubcuenta Subcuenta = null;

        try {

            // Only the print copy changes. An invoiced albarán shown as albarán prints
            // unfacturado, a type 82 shown as albarán prints as type 81, and other invoices print
            // with their invoice series and number.
            if (Documento.getTipo_() == 10 && Documento.isFacturado() && mostrarComoAlbaran) {
                // Si el documento está marcado como facturado pero queremos imprimirlo como albarán
                DocumentoImpresion.setFacturado(false);
            } else if (Documento.getTipo_() == 82 && mostrarComoAlbaran) {
                // Si queremos imprimir una factura como albarán
                DocumentoImpresion.setTipo_(81);
            } else if (Documento.getTipo_() == 82 && !mostrarComoAlbaran) {
                // Cambiar el numero de documento para que se cargue desde la BBDD
                DocumentoImpresion.setSerie(Documento.getSerieFac());
                DocumentoImpresion.setDocumento_(Documento.getDocumento_fac());
            } else if (Documento.getTipo_() == 10 && Documento.isFacturado() && !mostrarComoAlbaran) {
                // Cambiar el numero de documento para que se cargue desde la BBDD
                DocumentoImpresion.setSerie(Documento.getSerieFac());
                DocumentoImpresion.setDocumento_(Documento.getDocumento_fac());
            }


            // When the document has a subcuenta number, the client's full subcuenta is loaded into
            // the print copy.
            if (Documento.getSubcuenta().getNumero_() > 0) {

                ERPMobile.openDBRead();

                DSSubcuenta dsSubcuenta = new DSSubcuenta();
                Subcuenta = dsSubcuenta.loadSubcuenta(Documento.getCliente().getCliente_(), Documento.getSubcuenta().getNumero_());

                if ((Subcuenta != null) && (Documento.getSubcuenta().getNumero_() > 0)) {
                    DocumentoImpresion.setSubcuenta(Subcuenta);
                }

                ERPMobile.closeDB();
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::estandarizarParaImprimir", e);
        }
    }

    public void pedirFormato(int iRequest) {
        try {

            // The print copy is prepared before the format is chosen, because the format list
            // depends on its type.
            DocumentoImpresion = Documento.clone();
            estandarizarParaImprimir();

            Set<String> sFormatosDisponibles = new HashSet<>();
            // The key is built as prefix, then kind, then FMT_ or PDF_, then series. For a pedido
            // PDF in series 3 it ends in "PEDIDO_PDF_3".
            sKeyFormato = ERPMobile.context.getResources().getString(R.string.key_ultimo_formato_);
            // Format sets come from the multi-select preference for the kind and output; an
            // invoiced albarán uses the invoice sets.
            switch (DocumentoImpresion.getTipo_()) {
                case 8:
                case 79:
                    sKeyFormato += "PRESUPUESTO_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_presupuesto_movil_multi), new HashSet<String>());

                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_presupuesto_pdf_multi), new HashSet<String>());

                            break;
                    }

                    break;
                case 9:
                case 80:
                    sKeyFormato += "PEDIDO_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_pedido_movil_multi), new HashSet<String>());
                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_pedido_pdf_multi), new HashSet<String>());

                            break;
                    }

                    break;
                case 10:
                case 81:
                    sKeyFormato += "ALBARAN_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            if (DocumentoImpresion.isFacturado()) {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_movil_multi), new HashSet<String>());
                            } else {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_albaran_movil_multi), new HashSet<String>());
                            }
                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            if (DocumentoImpresion.isFacturado()) {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_pdf_multi), new HashSet<String>());
                            } else {
                                sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_albaran_pdf_multi), new HashSet<String>());
                            }
                            break;
                    }
                    break;
                case 11:
                case 82:
                    sKeyFormato += "FACTURA_";
                    switch (iRequest) {
                        case 114: // regImprimir:
                            sKeyFormato += "FMT_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_movil_multi), new HashSet<String>());
                            break;
                        case 115: // regVerPDF
                        case 116: // regEnviarPDF
                            sKeyFormato += "PDF_";
                            sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_factura_pdf_multi), new HashSet<String>());
                            break;
                    }
                    break;
            }
            // With several formats, a format remembered for this series replaces the choice.
            if (sFormatosDisponibles.size() > 1) {
                // Hay más de un formato, buscar el último usado para la serie
                sKeyFormato += String.valueOf(Documento.getSerie().getSerie_());
                String sFormato = ERPMobile.bdPrefs.getString(sKeyFormato, "");


                if (!sFormato.isEmpty()) {
                    sFormatosDisponibles = new HashSet<>();
                    sFormatosDisponibles.add(sFormato);
                }
            }
            if (sFormatosDisponibles.size() > 1) {
                // Hay más de un formato y se quiere que se pida el formato
                slFormatosDisponibles = new ArrayList<SpinnerUtils>();
                // Spinner entries follow the set's iteration order.
                for (String value : sFormatosDisponibles) {
                    slFormatosDisponibles.add(new SpinnerUtils("", value));
                }

                ArrayAdapter<SpinnerUtils> FormatosDisponiblesAdapter = new ArrayAdapter<SpinnerUtils>(Documento.this, R.layout.spinner_item, slFormatosDisponibles);
                FormatosDisponiblesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                String sTexto = getResources().getString(R.string.seleccionar_formato);

                SpinnerDialog dialogFragment = SpinnerDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setAdapter(FormatosDisponiblesAdapter);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

            } else if (sFormatosDisponibles.size() == 1) {

                // Un único formato disponible

                String sFormato = sFormatosDisponibles.toString().replace("[", "").replace("]", "");

                // The single format is read from the set's string form: a set printing as "[FMT1]"
                // gives "FMT1". For 114 it prints and then leaves, calling finish directly when
                // the screen was opened to print.
                switch (iRequest) {
                    case 114: // regImprimir:
                        imprimirMovil(sFormato);
                        if (bEntrarImprimir) {
                            finish();
                        } else {
                            onBackPressed();
                        }
                        break;
                    case 115: // regVerPDF
                        verPDF(sFormato);
                        break;
                    case 116: // regEnviarPDF
                        adjuntarPDFMail(sFormato);
                        break;
                }
            } else {
                // No hay formatos
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                String sTexto = getResources().getString(R.string.no_formatos_texto);

                // No formats: a notice under the same request code, so closing it reaches the
                // 114–116 handlers.
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarImprimir", ex);
        }

    }

    public void guardarImprimir() {
        // Each of these three prompts asks to save first. Yes sets the matching post-save flag and
        // saves through the risk check.
        final int REG_imprimir = 34;

        try {
            String sTitulo = getResources().getString(R.string.imprimir_bixolon);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);

            AvisoDialog dialogFragment = AvisoDialog.newInstance(REG_imprimir, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarImprimir", ex);
        }
    }

    public void guardarImprimirPDF() {
        final int REG_verPDF = 35;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);

            AvisoDialog dialogFragment = AvisoDialog.newInstance(REG_verPDF, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarImprimirPDF", ex);
        }
    }

    public void guardarEnviarPDF() {
        final int REG_envPDF = 36;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);

            AvisoDialog dialogFragment = AvisoDialog.newInstance(REG_envPDF, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::guardarEnviarPDF", ex);
        }
    }

    public void adjuntarFichero(int requestCode) {
        final int REG_adjuntarFichero = 129;    // Galería
        final int REG_adjuntarCamara = 130;     // Cámara
        try {
            // With unsaved edits the user is asked to save first. Yes (129 or 130) stores the kind
            // in iAdjuntarFichero, and cerrarDocumento calls back here after the save.
            if (editado) {

                String sTitulo = getResources().getString(R.string.anadir_fichero);
                String sTexto = getResources().getString(R.string.guardar_antes_anadir);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(requestCode, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

            } else {
                // abrir el fileChooser o la cámara
                if (requestCode == REG_adjuntarFichero) {
                    abrirFileChooser();
                } else if (requestCode == REG_adjuntarCamara) {
                    abrirCamara();
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::AdjuntarFichero", e);
        }
    }

    public void pedirPorcentajeDescuento() {
        final int regPedirDescuento = 82;

        try {
            String sTitulo = getResources().getString(R.string.popup_dto_tit);
            String sTexto = getResources().getString(R.string.popup_dto_txt);

            // Prefilled with the current discount percentage, with numeric input; the answer comes
            // back under 82.
            EditTextDialog dialogFragment = EditTextDialog.newInstance(regPedirDescuento, sTitulo, sTexto, ERPMobile.doble2dec.format(Documento.getPor_dto()));
            dialogFragment.isNumber(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::pedirPorcentajeDescuento", e);
        }
    }

    public void pedirTotalDescuento() {
        final int regPedirDescuento = 83;

        try {
            String sTitulo = getResources().getString(R.string.popup_dto_tit);
            // The subtotal is shown in the prompt text. The starting value is the current
            // discount amount, and the answer returns under 83.
            String sTexto = getResources().getString(R.string.popup_imp_txt, String.valueOf(Documento.getSubtotal()));

            EditTextDialog dialogFragment = EditTextDialog.newInstance(regPedirDescuento, sTitulo, sTexto, ERPMobile.doble2dec.format(Documento.getImp_dto()));
            dialogFragment.isNumber(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::pedirTotalDescuento", e);
        }
    }

    public void clickAnticipo() {
        // Both short overloads show their errors (bMostrandoPanel false).
        clickAnticipo(null, false);
    }

    public void clickAnticipo(TMovimientoCartera pMovimientoCartera) {
        clickAnticipo(pMovimientoCartera, false);
    }

    
    
    /**
     * Realiza los controles necesarios y pide la información para el nuevo anticipo,
     * o para editar el anticipo indicado.
     * Si bMostrandoPanel es true no se muestran los avisos de error.
     * 
     * @param pMovimientoCartera anticipo a editar, o null para uno nuevo
     * @param bMostrandoPanel
     */
    public void clickAnticipo(final TMovimientoCartera pMovimientoCartera, boolean bMostrandoPanel)
    {
    	final TMovimientoCartera MovimientoCartera= pMovimientoCartera;
    	// A non-null movement means editing it.
    	boolean bEditando = MovimientoCartera != null;
		
		try
		{
			
			// Switches to the Cobros tab first.
			for (int i=0; i<slTabsDocumento.size(); i++)
        	{
	        	if(slTabsDocumento.get(i).equals("Cobros"))
	        	{
	        		mViewPager.setCurrentItem(i, true);
	        	}
        	}
			boolean bPedidoConReferencias=false;
			
			// For type 9, checks whether the pedido already has albarán references, which blocks
			// advance payments.
			if(Documento.getTipo_() == 9)
			{
				ERPMobile.openDBRead();
				DSReferenciaSalida dsReferenciaSalida = new DSReferenciaSalida();
				bPedidoConReferencias=dsReferenciaSalida.pedidoTieneReferenciasDeAlbaran(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
				ERPMobile.closeDB();
			}
			
				
        	// Refused only when the document is an invoice (type 11 or an invoiced type 10), a
        	// movement is being edited and its type is "A".
        	if (Documento.getTipo_() != 11 && (Documento.getTipo_() != 10 || !Documento.isFacturado())
        			|| !bEditando || !MovimientoCartera.getTipo().equals("A"))
        	{
        		if (!bEsPosibleCliente)
        		{
        			// There is something to collect when the total is not zero and either differs
        			// from the collected amount or a movement is being edited.
        			if (ERPMobile.Redondear(Documento.getTotal(), 2)!=0 &&
        					(ERPMobile.Redondear(Documento.getTotal(), 2)!=ERPMobile.Redondear(Documento.getAnticipo(), 2) ||
        					 bEditando))
        			{
        				// Bit 2 of the seller's vencimientos permission.
        				if ((ERPMobile.vendedor.getPvencimientos() & 2)==2)
        				{
        					// An "A" movement not marked as modified is rejected here; the next
        					// check rejects editing one that belongs to another seller.
        					if (bEditando && MovimientoCartera.getTipo().equals("A") && !MovimientoCartera.isModificado())
        					{
        						if (!bMostrandoPanel)
        						{
        							final int Request=14;
        							String sTitulo = getResources().getString(R.string.error);
        							String sTexto = getResources().getString(R.string.editar_anticipo_erp);
        							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        						}
        					}
        					else if (bEditando && MovimientoCartera.getTipo().equals("A") && !ERPMobile.vendedor.getVendedor_().equals(MovimientoCartera.getVendedor_()))
        					{
        						if (!bMostrandoPanel)
        						{
        							final int Request=14;
        							String sTitulo = getResources().getString(R.string.error);
        							String sTexto = getResources().getString(R.string.editar_anticipo_otro_vendedor);
        							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        						}
        					}
        					else
        					{
        						// Read-only albarán view without advance-payment rights: error,
        						// and the method stops.
        						if (!permisoAnticipo && mostrarComoAlbaran)
        						{
        							if (!bMostrandoPanel)
        							{
        								final int Request=14;
            							String sTitulo = getResources().getString(R.string.error);
            							String sTexto = getResources().getString(R.string.no_editar_albaran_facturado);
            							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        							}
        							
        							return;
        						}
        						else if (permisoAnticipo==false)
                                {
        							if (!bMostrandoPanel)
        							{
        								final int Request=14;
            							String sTitulo = getResources().getString(R.string.error);
            							String sTexto = getResources().getString(R.string.no_permiso_modificar_documentos);
            							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        							}
                                }
                                else if(Documento.getTipo_() == 9 && bPedidoConReferencias)
                                {
                                	if (!bMostrandoPanel)
        							{
        								final int Request=14;
            							String sTitulo = getResources().getString(R.string.error);
            							String sTexto = getResources().getString(R.string.editar_anticipo_pedido_servido);
            							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        							}
                                }
        						else
        						{
    								// Connects the mobile printer for a possible receipt.
    								ERPMobile.conectarImpresoraMovil();
	        						
	        						ERPMobile.openDBRead();
	        						DSConceptoCartera dsConcepto = new DSConceptoCartera();
	        						// The first concept entry is the "Seleccionar..." placeholder,
	        						// so more than one entry means at least one real concept.
	        						final ArrayList<TConceptoCartera> conceptosParaSpinner = dsConcepto.getConceptosParaSpinner("Seleccionar...");
	        						ERPMobile.closeDB();
		        						
		        					if (conceptosParaSpinner.size() > 1)
		        					{
		        						final Dialog anticipoDialog = new Dialog(this);
				    					anticipoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				    					anticipoDialog.setContentView(R.layout.popup_anticipo);
				    					anticipoDialog.setCancelable(false);
			    						TextView tv_fecha =(TextView)anticipoDialog.findViewById(R.id.anticipo_tv_fecha);
			    						final TextView tv_vendedor = (TextView)anticipoDialog.findViewById(R.id.anticipo_tv_vendedor);
			    						tv_vendedor.setText(ERPMobile.vendedor.getNombre());
			    						final Spinner spinner_conceptos = (Spinner)anticipoDialog.findViewById(R.id.anticipo_spinner_concepto);
			    						tv_fecha.setText(ERPMobile.dateFormat.format(new Date()));
			    						final EditText et_cobrado = (EditText)anticipoDialog.findViewById(R.id.anticipo_et_cantidad);
			    						
			    						final ConceptosCarteraAdapter conceptosAdapter = new ConceptosCarteraAdapter(this, R.layout.spinner_item_small, conceptosParaSpinner);
			    						conceptosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			    						spinner_conceptos.setAdapter(conceptosAdapter);
			    						
			    						//Concepto por defecto
	    								try{
	    									// The default-concept preference applies only to new
	    									// payments; editing preselects the movement's own
	    									// concept. Errors here leave the placeholder selected.
	    									int conceptoDefecto=Integer.valueOf(ERPMobile.bdPrefs.getString("conceptocartera_defecto", "-1"));
	    									//Si nuevo y hay defecto asignamos el del ajuste
	    									if (MovimientoCartera == null && conceptoDefecto!=-1){
	    										ERPMobile.openDBRead();
	    										DSConceptoCartera dsConceptoDefecto = new DSConceptoCartera();
	    									    TConceptoCartera Concepto = dsConceptoDefecto.loadConcepto(conceptoDefecto);
	    									    ERPMobile.closeDB();
			    								spinner_conceptos.setSelection(conceptosAdapter.getPosition(Concepto)); 
			    							}else if (MovimientoCartera!=null){
	    										ERPMobile.openDBRead();
	    										DSConceptoCartera dsConceptoDefecto = new DSConceptoCartera();
	    									    TConceptoCartera Concepto = dsConceptoDefecto.loadConcepto(MovimientoCartera.getConcepto_());
	    									    ERPMobile.closeDB();
			    								spinner_conceptos.setSelection(conceptosAdapter.getPosition(Concepto)); 
			    								
			    							}
	    								}catch (Exception e) {}
			    						
	    								if (MovimientoCartera == null)
	    								{
	    									// A new payment proposes the pending amount: a total
	    									// of 150.00 with 50.00 collected proposes 100.00.
	    									et_cobrado.setText(df2.format(ERPMobile.Redondear(Documento.getTotal() - 
	    	        						Documento.getAnticipo(), 2)));
	    								}
			    						else et_cobrado.setText(df2.format(ERPMobile.Redondear(MovimientoCartera.getHaber(), 2)));
			    						et_cobrado.setSelectAllOnFocus(true);
			    						
			    				        et_cobrado.setGravity(Gravity.RIGHT);
			    				        et_cobrado.setMaxLines(1);
			    				        // Numeric input that accepts decimals.
			    				        et_cobrado.setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL);
			    				        
			    				        et_cobrado.requestFocusFromTouch();
			    				        et_cobrado.selectAll();
			    				        final EditText et_cobrado2 = et_cobrado;
					    				Button aceptarButton = (Button)anticipoDialog.findViewById(R.id.anticipo_bt_aceptar);
					    				
					    				final Spinner spinner_conceptos1 = spinner_conceptos;
					    				aceptarButton.setOnClickListener(
					    	    				new View.OnClickListener(){
					    	    					@Override
						        				public void onClick(View v){
					    	    						try
					    	    						{
					    	    								// Empty or unparsable text counts as 0, and a zero
					    	    								// payment is then rejected.
					    	    								double dImporteActual = 0;
					    	    								double total2dec = ERPMobile.Redondear(Documento.getTotal(), 2);
                                                
					    	    								try{
    					    	    								if (!et_cobrado.getText().toString().isEmpty())
    					    	    									dImporteActual = df2.parse(et_cobrado.getText().toString()).doubleValue();
					    	    								}catch (Exception e) {}
					    	    								
                                                
					    	    								double dTotalCobrado;
					    	    								
					    	    								// Si es edicion, excluir el anticipo modificado del anticipo original
					    	    								if (bEditando)
					    	    								{
					    	    									// Editing replaces the movement's old amount: 100
					    	    									// collected, with the movement going from 40 to 60,
					    	    									// gives 120.
					    	    									dTotalCobrado = Documento.getAnticipo() + dImporteActual -  MovimientoCartera.getHaber();
					    	    								}
					    	    								else
					    	    								{
					    	    									dTotalCobrado = Documento.getAnticipo() + dImporteActual;
					    	    								}

					    	    								dTotalCobrado = ERPMobile.Redondear(dTotalCobrado, 2);
                                                
                                                
					    	    								// Compared in absolute value so negative documents
					    	    								// work too; against a total of 110.00, 120.00 is
					    	    								// rejected.
					    	    								if (Math.abs(dTotalCobrado)>Math.abs(total2dec))
					    	    								{
					    	    									final int Request=14;
					    	    			        				String sTitulo = getResources().getString(R.string.error);
					    	    			        				String sTexto = getResources().getString(R.string.no_cobrar_mas_total);
					    	    			        				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					    	    			        				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    								}
					    	    								else if (spinner_conceptos1.getSelectedItemPosition()==0)
					    	    								{
					    	    									// Position 0 is the placeholder concept.
					    	    									final int Request=14;
					    	    			        				String sTitulo = getResources().getString(R.string.error);
					    	    			        				String sTexto = getResources().getString(R.string.debe_seleccionar_concepto);
					    	    			        				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					    	    			        				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    								}
                                                
					    	    								else if (dImporteActual==0)
					    	    								{
					    	    									final int Request=14;
					    	    			        				String sTitulo = getResources().getString(R.string.error);
					    	    			        				String sTexto = getResources().getString(R.string.anticipo_cero);
						        									AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						        									dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    								}else
					    	    								{	
					    	    									TConceptoCartera ConceptoAnticipo = (TConceptoCartera) spinner_conceptos1.getSelectedItem();
                                                   
					    	    									//Si estamos editando
					    	    									if(bEditando)
					    	    									{
					    	    										// Documento's anticipo is replaced by the
					    	    										// recomputed total, not increased by it. The edited
					    	    										// movement's old haber was already taken out above.
					    	    										Documento.setAnticipo(dTotalCobrado);
					    	    										// The document's collected total is replaced first,
					    	    										// and then the movement takes its new amount and
					    	    										// concept.
					    	    										MovimientoCartera.setHaber(dImporteActual);
					    	    										MovimientoCartera.setConcepto_(ConceptoAnticipo.getConcepto_());
                                          
					    	    										editadoAnticipo = true;
					    	    										
					    	    										//En los tipos 9 y 10 el cambio se guarda directamente en la base de datos
					    	    										if (tipo_==9 || tipo_==10)
					    	    										{
					    	    											// For tipo_ 9 and 10 the movement and the document
					    	    											// total are written at once, and the pending flag is
					    	    											// cleared.
					    	    											ERPMobile.openDBWrite();
					    	    											DSMovimientoCartera dsMovimientoCarteraAux= new DSMovimientoCartera();
					    	    											dsMovimientoCarteraAux.updateMovimientoCartera(MovimientoCartera);
					    	    											DSDocumento dsDocumento = new DSDocumento();
					    	    											dsDocumento.updateAnticipoTotal(Documento);
					    	    											ERPMobile.closeDB();
					    	    											editadoAnticipo = false;
					    	    										}
					    	    										// Kept so that the receipt print and its 16 answer
					    	    										// can find the movement.
					    	    										MovCarteraSeleccionado = MovimientoCartera;
					    	    										
					    	    									//Si estamos añadiendo un anticipo
					    	    									} else 
					    	    									{
                                                                    int iVenc_ = -1;
                                                                    
			    	    											// Vencimiento -1 and the next free movement number
			    	    											// for it.
			    	    											int iNum_ = Documento.siguienteNumMovimiento(iVenc_);
			    	    											int iTipoDoc = Documento.getTipo_();
			    	    											int iSerie = Documento.getSerie().getSerie_();
			    	    											int iNumero = Documento.getDocumento_();
				        									
			    	    											// New advance movement for the document's client,
			    	    											// type, series and number, tagged with the current
			    	    											// seller and concept.
			    	    											TMovimientoCartera Anticipo = TMovimientoCartera.MovimientoCarteraAnticipo(-1, iNum_, new Date(), Documento.getCliente().getCliente_(), 0, dImporteActual, iTipoDoc, iSerie, iNumero, ERPMobile.vendedor.getVendedor_(), true, false, ConceptoAnticipo.getConcepto_());
				        											Anticipo.setVendedor(ERPMobile.vendedor);
				        											Anticipo.setCliente(Documento.getCliente());
			    	    											Anticipo.setModificado(true);
			    	    											Anticipo.setNombreConceptoCartera(ConceptoAnticipo.getNombre());
			    	    											// The document total is set before the movement is
			    	    											// saved, because updateAnticipoTotal persists the
			    	    											// value held by Documento for tipos 9 and 10.
			    	    											Documento.setAnticipo(dTotalCobrado);
			    	    											Documento.getAnticipos().add(Anticipo);
                                                   
			    	    											//En los tipos 9 y 10 el anticipo se guarda directamente en la base de datos
			    	    											editadoAnticipo = true;
			    	    											// Same immediate write for tipo_ 9 and 10.
			    	    											if (tipo_==9 || tipo_==10)
			    	    											{
				    	    											ERPMobile.openDBWrite();
				    	    											DSMovimientoCartera dsMovimientoCarteraAux= new DSMovimientoCartera();
				    	    											dsMovimientoCarteraAux.saveMovimientoCartera(Anticipo);
				    	    											DSDocumento dsDocumento = new DSDocumento();
				    	    											dsDocumento.updateAnticipoTotal(Documento);
				    	    											ERPMobile.closeDB();
				    	    											editadoAnticipo = false;
			    	    											}
			    	    											MovCarteraSeleccionado = Anticipo;
			    	    										}
                                
			    	    										Documento.recalcularDocumento();
			    	    										updateDocumentoInterface();
                                                
			    	    										imm.hideSoftInputFromWindow(et_cobrado.getWindowToken(), 0);
			    	    										Documento.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                                
			    	    										anticipoDialog.dismiss();
			    	    										// Then decides on printing the receipt; in the
			    	    										// advance-payment entry mode this also saves the
			    	    										// document.
			    	    										comprobarImpresionAutomaticaAnticipo();
					    	    								}
					    	    						}
					    	    						catch (Exception e)
					    	    						{
					    	    							final int Request=14;
					    	    		        			String sTitulo = getResources().getString(R.string.error);
					    	    		        			String sTexto = getResources().getString(R.string.introduzca_cantidad_correcta);
					    	    		        			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					    	    		        			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    						}
					    	    	    				}//onClick aceptar
					    	    	    		});
					    				Button cancelarButton = (Button)anticipoDialog.findViewById(R.id.anticipo_bt_cancelar);
					    				cancelarButton.setOnClickListener(
					    	    				new View.OnClickListener(){
					    	    					@Override
						        				public void onClick(View v){
						        					imm.hideSoftInputFromWindow(et_cobrado2.getWindowToken(), 0);
						        					Documento.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						        					// Cancelling when the screen was opened to take a
						        					// payment also leaves the document.
						        					anticipoDialog.dismiss();
						        					
						        					//Si se estaba pidiendo el anticipo, cancelar también sale del documento
						        					if (bPedirAnticipo)
						        						Documento.this.onBackPressed();
					    	    				}//onClick cancelar
					    	    		});
					    				
					    				// The keyboard shows when the popup opens, and the window
					    				// is not resized.
					    				anticipoDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
					    				anticipoDialog.show();
		        					}
		        					else
		        					{
		        						final int Request=14;
	    			        			String sTitulo = getResources().getString(R.string.error);
	    			        			String sTexto = getResources().getString(R.string.no_conceptos_cartera);
	    			        			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
	    			        			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
		        					}
        						}
        					}
        				}
        				else
        				{
        					if (!bMostrandoPanel)
							{
								final int Request=14;
								String sTitulo = getResources().getString(R.string.error);
								String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.modificar_vencimientos));
								AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
								dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
							}
        				}
        			}
        			else if (!bMostrandoPanel)
        			{
        				final int Request=14;
						String sTitulo = getResources().getString(R.string.error);
						String sTexto = getResources().getString(R.string.nada_cobrar);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        			}
        		}
        		else
        		{
        			if (!bMostrandoPanel)
					{
						final int Request=14;
						String sTitulo = getResources().getString(R.string.error);
						String sTexto = getResources().getString(R.string.no_anticipos_posible_cliente);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					}
        		}
        	}
			else if (!bMostrandoPanel)
			{
				final int Request=14;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto = getResources().getString(R.string.no_anticipos_facturas);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			}
			
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en Documento::pedirAnticipo", e);
			return;
		}
		
    }
    
    
    public void cambiarNumeroDocumento()
    {

        try
        {

            if (!nuevo_documento)
            {
            	// Only stored documents. Type 81, or 82 shown as albarán, changes the albarán
            	// number; type 82 changes the invoice number; other types are ignored.
            	if (Documento.getTipo_()==81 || (Documento.getTipo_()==82 && mostrarComoAlbaran))
	        	{
            		Intent intent = new Intent(Documento.this, CambiarNDocDialog.class);
	            	intent.putExtra("KEY_SERIE", Documento.getSerie().getSerie_());
	        		intent.putExtra("KEY_DOCUMENTO", Documento.getDocumento_());
	        		startActivityForResult(intent, CAMBIAR_NUMERO_ALBARAN);
	        	}
            	else if(Documento.getTipo_()==82)
	        	{
            		Intent intent = new Intent(Documento.this, CambiarNDocDialog.class);
	            	intent.putExtra("KEY_SERIE", Documento.getSerieFac().getSerie_());
	        		intent.putExtra("KEY_DOCUMENTO", Documento.getDocumento_fac());
	        		startActivityForResult(intent, CAMBIAR_NUMERO_FACTURA);
	        	}

            }
        }
        catch(Exception e)
        {
            Log.e("ERPMobile", "Error en Documento::cambiarNumeroDocumento",e);
        }
    }

    // Sobrecargas con valores por defecto para activityReturn y pedirGuardarAlSalir
    public void abrirNuevoDocumento(int tipo_, int serie_, int documento_, int serie_fac, int documento_fac, boolean facturado, boolean mostrarComoAlbaran)
    {
        // Defaults: return to the calling chain, and no save prompt on exit.
        abrirNuevoDocumento(tipo_,serie_,documento_,serie_fac,documento_fac,facturado,mostrarComoAlbaran,true, false);
    }
    public void abrirNuevoDocumento(int tipo_, int serie_, int documento_, int serie_fac, int documento_fac, boolean facturado, boolean mostrarComoAlbaran,boolean activityReturn)
    {
        abrirNuevoDocumento(tipo_,serie_,documento_,serie_fac,documento_fac,facturado,mostrarComoAlbaran,activityReturn, false);
    }


    public void abrirNuevoDocumento(int tipo_, int serie_, int documento_, int serie_fac, int documento_fac, boolean facturado,
                                    boolean mostrarComoAlbaran, boolean activityReturn, boolean pedirGuardarAlSalir) {
        try {
            ERPMobile.mostrarLoader(this, R.string.cargando_documento);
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
            // This screen finishes, so only the newly opened document stays.
            finish();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::abrirNuevoDocumento", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        try {
            if (RequestCode == 12){
                // Load error accepted: leave.
                if(ResultCode!=Activity.RESULT_OK) return;
                volverADocumentoCabecera();
                return;
            }
            if(RequestCode==15){
                if(ResultCode!=Activity.RESULT_OK) return;
                // Overwrite accepted: store, then the print question.
                guardado = Documento.updateDocumento();
                bStockDesvalidado=false;
                bPedirGuardar=false;
                if(guardado)       confirmarImpresionAutomatica();
                return;
            }
            if(RequestCode==92){
                if(ResultCode==Activity.RESULT_OK){
                    // Signature given: the contact, image and current time are set, and for
                    // invoices also the invoice signature fields.
                    int iContacto = data.getIntExtra("KEY_CONTACTO",-1);
                    Date dFecha = new Date();
                    byte[] btFirma = data.getByteArrayExtra("KEY_FIRMA");
                    bFragFirmado=true;
                    Documento.setFecha_firma(dFecha);
                    Documento.setContacto_firma(iContacto);
                    Documento.setFirma(btFirma);
                    if(Documento.getTipo_()==82){
                        Documento.setFecha_firma_fac(dFecha);
                        Documento.setContacto_firma_fac(iContacto);
                        Documento.setFirma_fac(btFirma);
                    }
                    // Types 8–11 already signed (tipo_firma 1 or 3) become 3; others become 2. A
                    // type 10 with 1 gives 3; a type 81 gives 2.
                    if((Documento.getTipo_()==8
                            ||Documento.getTipo_()==9
                            ||Documento.getTipo_()==10
                            ||Documento.getTipo_()==11)
                            &&(Documento.getTipo_firma()==1
                                ||Documento.getTipo_firma()==3))
                        Documento.setTipo_firma(3);
                    else
                        Documento.setTipo_firma(2);
                    // Saves again; bFragFirmado keeps the save from asking for a signature once
                    // more.
                    guardarDocumento();
                    return;
                }
                else if(ResultCode==1){
                    // Result code 1 with tipo_firma 2 or 0 clears the signature and saves.
                    if(Documento.getTipo_firma()==2 ||
                            Documento.getTipo_firma()==0){
                        bFragFirmado=true;
                        Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);
                        Documento.setContacto_firma(-1);
                        Documento.setFirma(null);
                        Documento.setTipo_firma(0);
                        if(Documento.getTipo_()==82) {
                            Documento.setFecha_firma_fac(ERPMobile.FECHA_BLANCO);
                            Documento.setContacto_firma_fac(-1);
                            Documento.setFirma_fac(null);
                        }
                        guardarDocumento();
                        return;
                    }
                    else if(Documento.getTipo_firma()==3){
                        // With tipo_firma 3, a default image is stored instead and tipo_firma
                        // becomes 1.
                        bFragFirmado=true;
                        Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);
                        Documento.setContacto_firma(-1);
                        //Se guarda la imagen de firma por defecto
                        Bitmap bm_firma = BitmapFactory.decodeResource(ERPMobile.context.getResources(), R.drawable.ic_firma);
                        ByteArrayOutputStream stFirma = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 is ignored.
                        bm_firma.compress(Bitmap.CompressFormat.PNG, 100, stFirma);
                        byte[] byteFirma = stFirma.toByteArray();
                        Documento.setFirma(byteFirma);
                        Documento.setTipo_firma(1);
                        guardarDocumento();
                        return;
                    }
                    else {
                        // Any other tipo_firma leaves without saving.
                        bFragFirmado=true;
                        onBackPressed();
                        return;
                    }
                }
                else if (Documento.getTipo_() == 8
                        || Documento.getTipo_() == 9
                        || Documento.getTipo_() == 10
                        || Documento.getTipo_() == 11) {
                    // Any other answer leaves for types 8–11; for the rest, the signature is
                    // cleared and the document saved.
                    bFragFirmado=true;
                    onBackPressed();
                    return;
                }
                else {
                    bFragFirmado=true;
                    Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);
                    Documento.setContacto_firma(-1);
                    Documento.setFirma(null);
                    Documento.setTipo_firma(0);
                    guardarDocumento();
                    return;
                }
            }

            if(RequestCode==93){
                // Yes to overwriting the signature opens the signature dialog.
                if(ResultCode==Activity.RESULT_OK) pedirFirma();
                return;
            }
            if(RequestCode==96){
                // Cancel leaves; accept continues with step 3.
                if(ResultCode==Activity.RESULT_CANCELED){
                    bFragFirmado=true;
                    onBackPressed();
                }
                else hacerComprobacionesInicio(3);
                return;
            }

            if(RequestCode==34){
                // 34, 35 and 36 set the matching post-save action and save through the risk check.
                if(ResultCode==Activity.RESULT_OK){
                    imprimir= true;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==35){
                if(ResultCode==Activity.RESULT_OK){
                    imprimirPDF=true;
                    comprobarRiesgoyGuardar();
                }
                return;
            }
            if(RequestCode==36){
                if(ResultCode==Activity.RESULT_OK){
                    enviarPDF=true;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==47) {
                // Excess risk accepted: save.
                if (ResultCode != Activity.RESULT_OK) return;
                else
                    guardado = guardarDocumento();
                return;
            }

            if(RequestCode==38){
                if(ResultCode==Activity.RESULT_CANCELED){
                    // "Ver cartera" opens the portfolio; the chain continues to step 1 in both
                    // cases.
                    mostrarSaldoCliente();
                }
                hacerComprobacionesInicio(1);
                return;
            }

            if(RequestCode==14) {
                getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
                return;
            }
            if(RequestCode==45){
                // Confirmed deletions use the movement stored in MovCarteraSeleccionado when
                // asking; a refusal clears it.
                if (ResultCode == Activity.RESULT_OK) deleteAnticipo(MovCarteraSeleccionado, false);
                else MovCarteraSeleccionado = null;
                return;
            }
            if(RequestCode==48) {
                if (ResultCode == Activity.RESULT_OK) deleteCobro(MovCarteraSeleccionado, false);
                else MovCarteraSeleccionado = null;
                return;
            }
            if(RequestCode==46){
                // Print question answered: yes prints, and the screen closes either way.
                if(ResultCode==Activity.RESULT_OK) imprimir = true;
                cerrarDocumento();

                return;
            }

            if(RequestCode==16){
                // Receipt question: yes prints, and in the advance-payment entry mode then saves;
                // no clears the selection and saves in that mode.
                if(ResultCode==Activity.RESULT_OK) imprimirAnticipo();
                else{
                    MovCarteraSeleccionado = null;
                    //Comprobar si hay que guardar el documento o no
                    if (bPedirAnticipo == true) guardarDocumento();
                }
                return;
            }

            if(RequestCode==22){
                // Discard accepted.
                if(ResultCode==Activity.RESULT_OK) volverADocumentoCabecera();
                return;
            }

            //Borrar el documento
            if(RequestCode==77) {
                // Deletes the document as loaded and leaves.
                if (ResultCode == Activity.RESULT_OK) {
                    DocumentoOriginal.eliminarDocumento();
                    volverADocumentoCabecera();
                }
                return;
            }

            if(RequestCode==78){
                // Yes stores the changed advance payments.
                if(ResultCode==Activity.RESULT_OK) comprobarRiesgoyGuardar();
                return;
            }

            //Preguntar si quiere borrar la linea
            if(RequestCode==79){
                if(ResultCode == Activity.RESULT_OK){
                    int nuevoNumLinea=0;
                    Iterator<TLineaDocumento> iter = Documento.getLineas().iterator();
                    editado=true;
                    while (iter.hasNext()){
                        TLineaDocumento linea = iter.next();
                        //Se ha seleccionado linea
                        if(linea.getNum_linea_()==iLineaSeleccionada){
                            iter.remove();
                            Documento.getLineas().remove(linea);
                            //Borran referencias
                            bReferenciasEliminadas=true;
                            // References of the removed line are deleted and recorded, so a
                            // discard can insert them again.
                            deleteReferencias(linea, true);

                        }
                        //No se ha selcionado la linea y se va bajando el numero de linea conforme se recorre el arraylist
                        else{
                            int iLineaAux = linea.getNum_linea_();
                            linea.setNum_linea_(nuevoNumLinea);
                            // Moves the line's references from its old number to the new one.
                            updateNumLineaReferencias(linea, iLineaAux);
                            nuevoNumLinea++;
                        }
                    }//fin while

                    Documento.recalcularDocumento();
                    //Lanzamos la copia de seguridad
                    LanzarCopiaSeguridad();
                    //Actualizamos la interfaz
                    updateDocumentoInterface();
                }
                return;
            }
            //Porcentaje de descuento
            if(RequestCode==82){
                // Percentage answer: empty text gives 0, and a value above 100 is rejected.
                if(ResultCode==Activity.RESULT_OK){
                    try {
                        String sPorDto = data.getStringExtra("KEY_DATO");
                        double pordto = 0.0;
                        try {
                            if (!sPorDto.isEmpty()) pordto = df2.parse(sPorDto).doubleValue();
                        } catch (Exception e1) {}
                        if (pordto > 100.0) {
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.no_dto_mas_cien);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            Documento.setPor_dto(pordto);
                            Documento.recalcularDocumento();
                            updateDocumentoInterface();
                            editado = true;
                        }
                    } catch (Exception e1) {
                        Log.e("ERPMobile", "Error en Documento::pedirPorcentajeDescuento", e1);
                    }
                }
                ERPMobile.hideKeyboard(this);
                return;
            }
            //Importe de descuento, se convierte en porcentaje sobre el subtotal
            if(RequestCode==83){
                if(ResultCode==Activity.RESULT_OK){
                    try {
                        String sImpDto = data.getStringExtra("KEY_DATO");
                        double impdto = 0.0;
                        try {
                            if (!sImpDto.isEmpty()) impdto = ERPMobile.decimalformat.parse(sImpDto).doubleValue();
                        } catch (Exception e1) {}
                        double total = Documento.getSubtotal();
                        // The amount is compared with the subtotal after rounding both to
                        // iDigitosDecimales places.
                        if (ERPMobile.Redondear(impdto, ERPMobile.iDigitosDecimales) > ERPMobile.Redondear(total, ERPMobile.iDigitosDecimales)) {
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.no_dto_imp_mas_total, String.valueOf(total));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            // The amount becomes a percentage of the subtotal: 50 off 200 gives (1
                            // - 150/200) × 100 = 25.
                            double pordto = (1.0 - (total - impdto) / total) * 100.0;
                            Documento.setPor_dto(pordto);
                            Documento.recalcularDocumento();
                            updateDocumentoInterface();
                            editado = true;
                        }
                    } catch (Exception e1) {
                        Log.e("ERPMobile", "Error en documento:onFinishfragmnentdialog::pedirTotalDescuento", e1);
                    }
                }
                ERPMobile.hideKeyboard(this);
                return;
            }
            if(RequestCode==94){
                try {
                    // Date errors from the save jump to the Datos tab and open its date prompt.
                    mViewPager.setCurrentItem(slTabsDocumento.indexOf("Datos"), true);
                    DocumentoOtrosDatosFragment otrosDatosFragment = (DocumentoOtrosDatosFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Datos"));
                    if(otrosDatosFragment!=null) otrosDatosFragment.pedirFecha1();
                } catch (Exception e1) {
                    Log.e("ERPMobile", "Error en documento:onFinishfragmnentdialog::REQUEST_CODE_PEDIR_FECHA_PREVISTA", e1);
                }
                return;
            }
            if(RequestCode==114){
                if(ResultCode==Activity.RESULT_OK){
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if(iPosSpinner>=0){
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        // When the remember preference is on, the chosen format is stored under
                        // sKeyFormato.
                        if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)){
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        }
                        imprimirMovil(spFormatoSeleccionado.getValue());
                    }
                }
                // Leaves after either answer, calling finish directly when the screen was opened
                // to print.
                if(bEntrarImprimir) finish();
                else onBackPressed();
                return;
            }
            if(RequestCode==115){
                // A chosen position opens the PDF; an OK answer without a position closes the
                // screen when bCerrar is set.
                if(ResultCode==Activity.RESULT_OK){
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if(iPosSpinner>=0){
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)){
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        }
                        verPDF(spFormatoSeleccionado.getValue());
                    }
                    else if(bCerrar) finish();
                }

                return;
            }
            if(RequestCode==116){
                // Same as 115, for emailing the PDF.
                if(ResultCode==Activity.RESULT_OK){
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if(iPosSpinner>=0){
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if(ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false)){
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        }
                        adjuntarPDFMail(spFormatoSeleccionado.getValue());
                    }
                    else if(bCerrar) finish();
                }
                return;
            }
            if(RequestCode==43){
                // Partially blocked client accepted.
                if(ResultCode==Activity.RESULT_OK){
                    Documento.setCliente(mClienteNuevo);
                    updateDocumentoInterface();
                }
                return;
            }
            if(RequestCode==129){
                // Attachment accepted: remember the kind and save, and cerrarDocumento starts the
                // attachment afterwards.
                if(ResultCode==Activity.RESULT_OK){
                    iAdjuntarFichero=129;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==130){
                if(ResultCode==Activity.RESULT_OK){
                    iAdjuntarFichero=130;
                    comprobarRiesgoyGuardar();
                }
                return;
            }

            if(RequestCode==148)
            {
                hacerComprobacionesInicio(2);
                return;
            }
            if(RequestCode==95)
            {
                hacerComprobacionesInicio(3);
                return;
            }
            if(RequestCode==149)
            {
                if(ResultCode==Activity.RESULT_OK){
                    int iSubcuentaSeleccionada=data.getIntExtra("KEY_SPINNER", -1);
                    // The subcuenta is picked by spinner position, the Datos tab is refreshed, and
                    // the chain continues with step 4.
                    if(iSubcuentaSeleccionada>=0)   Documento.setSubcuenta(Documento.getCliente().getSubcuentas().get(iSubcuentaSeleccionada));
                    DocumentoOtrosDatosFragment otrosDatosFragment = (DocumentoOtrosDatosFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Datos"));
                    if(otrosDatosFragment!=null) otrosDatosFragment.otrosdatosToInterface();
                }
                hacerComprobacionesInicio(4);
                return;
            }
            if(RequestCode==150)
            {
                if(ResultCode==Activity.RESULT_OK){
                    // The chosen entry is split on "/". The series is read from the last four
                    // characters of the first part and the albarán number from characters 1 to 6
                    // of the second part, and that invoiced albarán opens with this invoice's
                    // numbers.
                    String[] sAlbaranSplit = data.getStringExtra("KEY_DATO").split("/");
                    int iSerie = Integer.valueOf(sAlbaranSplit[0].substring(sAlbaranSplit[0].length()-4));
                    int iAlbaran = Integer.valueOf(sAlbaranSplit[1].substring(1, 7));
                    abrirNuevoDocumento(10, iSerie, iAlbaran, Documento.getSerieFac().getSerie_(),
                            Documento.getDocumento_fac(), true, true);
                }
                return;
            }
            if(RequestCode==154)
            {
                // 154 answered: a screen opened for a new document leaves; an existing one reloads
                // as albarán.
                if(serie_==-1 && documento_==-1) volverADocumentoCabecera(); //Creando nuevo
                else{
                    mostrarComoAlbaran = true;
                    mostrarDocumento();
                }
                return;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::onFinishFragmentDialog", e);
        }
    }
    private void mostrarSaldoCliente(){
        try {
            // Opens the client on its Cartera tab with the return flag.
            Intent mostrarCliente= new Intent(this, Cliente.class);
            mostrarCliente.putExtra("KEY_CLIENTE", Documento.getCliente().getCliente_());
            mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Cartera");
            mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarCliente);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::mostrarSaldoCliente",e);
        }
    }

    private void LanzarCopiaSeguridad(){
        try {
            // A backup of the current document is started after each change to it.
            BackupDocumento EjecutarCopia = new BackupDocumento(Documento);
            EjecutarCopia.execute();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::LanzarCopiaSeguridad",e);
        }
    }


    private void pasarAPedido() {
        try {
            // Only pending presupuestos pass. An edited one is saved first; if guardarDocumento
            // shows a dialog it returns false and nothing more happens here.
            if (Documento.isPresupuestoPendienteDePedir()) {
                boolean bGuardado;

                if (editado || editadoAnticipo)
                    bGuardado = guardarDocumento();
                else
                    bGuardado = true;

                if (bGuardado) {
                    ERPMobile.openDBWrite();
                    DSDocumento dsDocumento = new DSDocumento();
                    // Creates the pedido from the presupuesto and opens it with
                    // pedirGuardarAlSalir true, so leaving that screen asks about it.
                    TDocumento Pedido = dsDocumento.pasarAPedido(Documento);

                    ERPMobile.closeDB();

                    abrirNuevoDocumento(Pedido.getTipo_(), Pedido.getSerie().getSerie_(), Pedido.getDocumento_(), 0, 0, false, false,
                            true, true);
                }
            } else {
                String sTitulo;
                String sTexto;
                int Request = 14;

                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.presupuesto_ya_pedido);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documento::pasarAPedido", ex);
        }

    }


    private boolean permisoImpresion() {
        boolean permisoImpresion = false;

        try {

            // The imprimir_no_definitivos preference defaults to false.
            boolean imprimirNoDefinitivos = ERPMobile.bdPrefs.getBoolean("imprimir_no_definitivos", false);

            TSerie Serie = null;

            ERPMobile.openDBRead();

            DSSerie dsSerie = new DSSerie();
            // The series is loaded by the serie_ field from the intent.
            Serie = dsSerie.loadSerie(this.serie_);
            boolean serieDefinitiva = Serie.isSerieBloqueada();

            ERPMobile.closeDB();

            // Types 8–11, 79 and 80 may always be printed. 81 and 82 need a blocked (definitive)
            // series or the preference, and other types return false.
            if (Documento.getTipo_() == 11 || Documento.getTipo_() == 10 || Documento.getTipo_() == 9 || Documento
                    .getTipo_() == 8) {
                permisoImpresion = true;
            } else if (Documento.getTipo_() == 82 || Documento.getTipo_() == 81) {
                if (!serieDefinitiva && !imprimirNoDefinitivos) {
                    String sTitulo;
                    String sTexto;
                    int Request = 14;

                    sTitulo = getResources().getString(R.string.imprimir_documento);
                    sTexto = getResources().getString(R.string.no_numero_definitivo);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else {
                    permisoImpresion = true;
                }
            } else if (Documento.getTipo_() == 80 || Documento.getTipo_() == 79) {
                permisoImpresion = true;
            }

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Documentos::consultarPermisoImpresion", ex);
            Toast.makeText(this, "Error consultando permiso de impresión: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return permisoImpresion;
    }

    private boolean updateReferencias(TLineaDocumento LineaPedido) {
        DSReferenciaSalida dsReferencia;
        DSLineaDocumento dsLineaDocumento;
        DSDocumento dsDocumento;
        ArrayList<TReferenciaSalida> ListaReferencias;
        TLineaDocumento LineaPresupuesto;
        TDocumento Presupuesto;

        boolean updated = false;

        try {
            // Only when tipo_ is 80. For every reference from this pedido line to a type 95 line,
            // the line quantity is added to that presupuesto line's cantidad_aux and the
            // presupuesto estado is recomputed: 3 plus 5 gives 8.
            if (this.tipo_ == 80) {
                ListaReferencias = new ArrayList<TReferenciaSalida>();

                ERPMobile.openDBWrite();
                dsReferencia = new DSReferenciaSalida();
                ListaReferencias = dsReferencia.loadReferenciasSalida(LineaPedido.getTipo_(), LineaPedido.getSerie().getSerie_(), LineaPedido
                        .getDocumento_(), LineaPedido.getNum_linea_(), 95);
                dsLineaDocumento = new DSLineaDocumento();
                dsDocumento = new DSDocumento();
                if (ListaReferencias != null) {
                    Iterator<TReferenciaSalida> iterRef = ListaReferencias.iterator();

                    while (iterRef.hasNext()) {
                        TReferenciaSalida Ref = iterRef.next();

                        LineaPresupuesto = dsLineaDocumento
                                .loadLineaDocumento(Ref.getTipo_ref(), Ref.getSerie_ref(), Ref.getNumero_ref(), Ref.getNum_lin_ref());
                        double dCantAux = LineaPresupuesto.getCantidad_aux() + LineaPedido.getCantidad();
                        LineaPresupuesto.setCantidad_aux(dCantAux);
                        dsLineaDocumento.updateLineaDocumento(LineaPresupuesto);
                        Presupuesto = dsDocumento.loadDocumento(LineaPresupuesto.getTipo_(), LineaPresupuesto.getSerie().getSerie_(), LineaPresupuesto
                                .getDocumento_());
                        Presupuesto.actualizarEstadoPresupuesto();
                        dsDocumento.updateEstadoPresupuesto(Presupuesto);

                    }
                }
                ERPMobile.closeDB();
            }
            updated = true;
        } catch (

                Exception ex)

        {
            Log.e("ERPMobile", "Error en Documento::updateReferencias", ex);
        }

        return updated;

    }

    private boolean deleteReferencias(TLineaDocumento LineaPedido, boolean borrarReferencia) {
        DSReferenciaSalida dsReferencia;
        DSLineaDocumento dsLineaDocumento;
        DSDocumento dsDocumento;
        ArrayList<TReferenciaSalida> ListaReferencias;
        TLineaDocumento LineaPresupuesto;
        TDocumento Presupuesto;

        boolean delete = false;

        try {
            // Mirror of updateReferencias that subtracts. With borrarReferencia true, it also
            // deletes each reference and its reverse and records both in ListaRefsEliminadas.
            if (this.tipo_ == 80) {
                ListaReferencias = new ArrayList<TReferenciaSalida>();

                ERPMobile.openDBWrite();
                dsReferencia = new DSReferenciaSalida();
                ListaReferencias = dsReferencia.loadReferenciasSalida(LineaPedido.getTipo_(), LineaPedido.getSerie().getSerie_(), LineaPedido
                        .getDocumento_(), LineaPedido.getNum_linea_(), 95);
                dsLineaDocumento = new DSLineaDocumento();
                dsDocumento = new DSDocumento();
                if (ListaReferencias != null) {
                    Iterator<TReferenciaSalida> iterRef = ListaReferencias.iterator();

                    while (iterRef.hasNext()) {
                        TReferenciaSalida Ref = iterRef.next();

                        LineaPresupuesto = dsLineaDocumento
                                .loadLineaDocumento(Ref.getTipo_ref(), Ref.getSerie_ref(), Ref.getNumero_ref(), Ref.getNum_lin_ref());
                        double dCantAux = LineaPresupuesto.getCantidad_aux() - LineaPedido.getCantidad();
                        LineaPresupuesto.setCantidad_aux(dCantAux);
                        dsLineaDocumento.updateLineaDocumento(LineaPresupuesto);
                        Presupuesto = dsDocumento.loadDocumento(LineaPresupuesto.getTipo_(), LineaPresupuesto.getSerie().getSerie_(), LineaPresupuesto
                                .getDocumento_());
                        Presupuesto.actualizarEstadoPresupuesto();
                        dsDocumento.updateEstadoPresupuesto(Presupuesto);

                        if (borrarReferencia) {
                            dsReferencia.deleteReferenciaSalida(Ref);
                            ListaRefsEliminadas.add(Ref);

                            TReferenciaSalida RefInv = new TReferenciaSalida(LineaPresupuesto, LineaPedido);
                            dsReferencia.deleteReferenciaSalida(RefInv);
                            ListaRefsEliminadas.add(RefInv);
                        }
                    }
                }
                ERPMobile.closeDB();
            }
            delete = true;
        } catch (

                Exception ex)

        {
            Log.e("ERPMobile", "Error en Documento::updateReferencias", ex);
        }

        return delete;

    }


    private void updateNumLineaReferencias(TLineaDocumento LineaPedido, int iNumLinAnterior) {
        DSReferenciaSalida dsReferencia;
        DSLineaDocumento dsLineaDocumento;
        ArrayList<TReferenciaSalida> ListaReferencias;


        try {
            if (this.tipo_ == 80) {
                ListaReferencias = new ArrayList<TReferenciaSalida>();

                ERPMobile.openDBWrite();
                dsReferencia = new DSReferenciaSalida();
                // References are found under the old line number and rewritten with the new one.
                ListaReferencias = dsReferencia.loadReferenciasSalida(LineaPedido.getTipo_(), LineaPedido.getSerie().getSerie_(), LineaPedido
                        .getDocumento_(), iNumLinAnterior, 95);
                dsLineaDocumento = new DSLineaDocumento();

                if (ListaReferencias != null) {
                    Iterator<TReferenciaSalida> iterRef = ListaReferencias.iterator();

                    while (iterRef.hasNext()) {
                        TReferenciaSalida Ref = iterRef.next();
                        Ref.setNum_lin(LineaPedido.getNum_linea_());
                        dsReferencia.updateNumLinReferenciaSalida(Ref, iNumLinAnterior);
                    }
                }
                ERPMobile.closeDB();
            }

        } catch (

                Exception ex)

        {
            Log.e("ERPMobile", "Error en Documento::updateNumLineaReferencias", ex);
        }

    }

    public void deleteAnticipo(TMovimientoCartera AnticipoEliminar, boolean bConfirmar) {
        try {
            // With confirmation, the movement is stored and the question is asked under 45.
            if (bConfirmar) {
                MovCarteraSeleccionado = AnticipoEliminar;
                String sTitulo;
                String sTexto;

                sTitulo = getResources().getString(R.string.eliminar_anticipo);
                sTexto = getResources().getString(R.string.eliminar_anticipo_txt);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(45, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");

            } else {
                Iterator<TMovimientoCartera> IterAnticipos = Documento.getAnticipos().iterator();
                boolean bEncontrado = false;

                while (IterAnticipos.hasNext() && !bEncontrado) {
                    TMovimientoCartera Anticipo = IterAnticipos.next();

                    // The first movement equal to the one given is removed.
                    if (Anticipo.equals(AnticipoEliminar)) {
                        Documento.getAnticipos().remove(AnticipoEliminar);
                        bEncontrado = true;
                        editadoAnticipo = true;
                        // For tipo_ 9 and 10 the movement is deleted in the database and the
                        // document total updated there.
                        if (tipo_ == 9 || tipo_ == 10) {

                            ERPMobile.openDBWrite();

                            DSMovimientoCartera dsMovimientoCarteraAux = new DSMovimientoCartera();
                            dsMovimientoCarteraAux.deleteCobro(AnticipoEliminar);

                            Documento.recalcularDocumento();

                            DSDocumento dsDocumento = new DSDocumento();
                            dsDocumento.updateAnticipoTotal(Documento);

                            ERPMobile.closeDB();
                            editadoAnticipo = false;
                        }
                    }
                }

                Documento.recalcularDocumento();

                updateDocumentoInterface();

                // Opened to take a payment: the document is saved after the deletion.
                if (bPedirAnticipo)
                    guardarDocumento();

                MovCarteraSeleccionado = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void imprimirAnticipo() {
        try {
            // Prints the receipt of the selected movement; the selection is cleared afterwards
            // either way.
            if (MovCarteraSeleccionado != null) {
                MovCarteraSeleccionado.impresionReciboMovil();

                if (bPedirAnticipo)
                    guardarDocumento();
            }

            MovCarteraSeleccionado = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void comprobarImpresionAutomaticaAnticipo() {
        try {

            String sTitulo;
            String sTexto;

            String keyRecibos = getResources().getString(R.string.key_impresion_recibos);
            // Receipt preference: "2" prints at once, "3" asks under 16, and anything else skips
            // printing.
            String imprimirCobro = ERPMobile.bdPrefs.getString(keyRecibos, "1");

            if (ERPMobile.hayImpresoraMovil()) {
                if (imprimirCobro.equals("2")) {
                    imprimirAnticipo();
                } else if (imprimirCobro.equals("3")) {
                    sTitulo = getResources().getString(R.string.imprimir_recibo);
                    sTexto = getResources().getString(R.string.imprimir_recibo_preguntar);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(16, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                } else {
                    MovCarteraSeleccionado = null;
                    if (bPedirAnticipo)
                        guardarDocumento();
                }
            } else {
                MovCarteraSeleccionado = null;
                if (bPedirAnticipo)
                    guardarDocumento();
            }

        } catch (Exception e) {
            MovCarteraSeleccionado = null;
            e.printStackTrace();
        }

    }

    public void realizarCobro(TMovimientoCartera VtoACobrar) {
        try {
            // Opens the collections screen for this due date, and the due dates reload on return.
            Intent abrirCobros = new Intent(this, Cobros.class);
            abrirCobros.putExtra("KEY_VENCIMIENTO", VtoACobrar.getVencimiento_());
            abrirCobros.putExtra("KEY_NUMERO_VENCIMIENTO", VtoACobrar.getNumero_());
            abrirCobros.putExtra("KEY_COBRAR", true);
            abrirCobros.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(abrirCobros);

            bReloadCobros = true;
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::realizarCobro", e);
        }
    }

    public void deleteCobro(TMovimientoCartera CobroEliminar, boolean bConfirmar) {
        try {
            if (bConfirmar) {
                MovCarteraSeleccionado = CobroEliminar;
                String sTitulo;
                String sTexto;

                sTitulo = getResources().getString(R.string.eliminar_cobro);
                sTexto = getResources().getString(R.string.eliminar_cobro_txt, ERPMobile.doble2dec.format(MovCarteraSeleccionado.getHaber()));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(48, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");

            } else {

                // The path without confirmation removes MovCarteraSeleccionado, not the parameter,
                // and then reloads the due dates from the database.
                Documento.getAnticipos().remove(MovCarteraSeleccionado);
                MovCarteraSeleccionado.eliminarCobro();

                ERPMobile.openDBRead();
                DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
                dsMovimientoCartera.reloadVencimientosFacturaERP(Documento);
                ERPMobile.closeDB();

                updateDocumentoInterface();
                if (bPedirAnticipo)
                    guardarDocumento();
                MovCarteraSeleccionado = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void pedirFirma() {
        FirmaDialog firmaDialog;
        int iRequest = 92;

        try {
            // Passes the client id and whether a signature already exists.
            firmaDialog = FirmaDialog.newInstance(iRequest, this.Documento.getCliente().getCliente_(), this.Documento.getFirma() != null);
            firmaDialog.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::pedirFirma", e);
        }

    }

    private void anadirFragmentFirma() {
        try {
            // The Firma tab exists only for documents with a tipo_firma other than 0.
            if (this.Documento.getTipo_firma() != 0)
                slTabsDocumento.add("Firma");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::anadirFragmentFirma", e);
        }
    }

    private void anadirFragmentFicheros() {
        boolean bMostrar = true;
        try {
            // For types 8–11 the Ficheros tab needs an existing, listable folder; every other type
            // always gets it.
            if (Documento.getTipo_() == 8 || Documento.getTipo_() == 9 || Documento.getTipo_() == 10
                    || Documento.getTipo_() == 11) {
                String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(this.Documento.getTipo_(), this.Documento.getSerie().getSerie_(), this.Documento.getDocumento_());

                File fDocFolder = new File(sCarpetaDocumento);

                if (!fDocFolder.exists()) {
                    bMostrar = false;
                } else {
                    File list[] = fDocFolder.listFiles();

                    if (list == null)
                        bMostrar = false;
                }
            }

            if (bMostrar)
                slTabsDocumento.add("Ficheros");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::anadirFragmentFicheros", e);
        }
    }

    public void generarPDF(TDocumento DocumentoImprimir, String sFormato, int iAccionPosterior) {
        // Runs GenerarPDF on the given copy.
        new GenerarPDF(this, DocumentoImprimir, sFormato, iAccionPosterior).execute();
    }


    @Override
    public void onClick(View v) {
        final int iViewId = v.getId();


        // Routes taps on the client, balance, discount and advance-payment views.
        if (iViewId == tv_cliente.getId()) {
            if (bEsPosibleCliente) {
                Intent mostrarPosibleCliente = new Intent(this, PosibleCliente.class);
                mostrarPosibleCliente.putExtra("KEY_POSIBLE_CLIENTE", Documento.getPosibleCliente().getPosibleCliente_());
                mostrarPosibleCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                mostrarPosibleCliente.putExtra("KEY_ACTIVITY_RETURN", true);
                startActivity(mostrarPosibleCliente);
            } else {
                Intent mostrarCliente = new Intent(this, Cliente.class);
                mostrarCliente.putExtra("KEY_CLIENTE", Documento.getCliente().getCliente_());
                mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
                mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
                startActivity(mostrarCliente);
            }

        } else if (iViewId == tv_saldo.getId()) {
            mostrarSaldoCliente();
        } else if (iViewId == tv_impdto.getId()) {
            // The amount discount prompt opens only with its preference.
            if (bPermitirDtoImporte)
                pedirTotalDescuento();
        } else if (iViewId == tv_pordto.getId()) {
            pedirPorcentajeDescuento();
        } else if (iViewId == layout_anticipo.getId() || iViewId == tv_anticipo.getId()) {
            clickAnticipo();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int iViewId = v.getId();

        // A long press on the client opens the change popup and consumes the event; on the number
        // it opens renumbering but returns false.
        if (iViewId == tv_cliente.getId()) {
            pedirNuevoCliente();
            return true;
        } else if (iViewId == tv_num_documento.getId()) {
            cambiarNumeroDocumento();
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final int iViewId = v.getId();

        // IME done on either discount field moves focus to the footer row.
        if (iViewId == tv_impdto.getId()) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ll_focus_totales_row.requestFocusFromTouch();
            }
        } else if (iViewId == tv_pordto.getId()) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ll_focus_totales_row.requestFocusFromTouch();
            }
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int iPosNuevaTab) {
        // On the Datos page the footer is pinned to the bottom. The other branch adds no bottom
        // rule and removes none either, so after Datos has been shown the footer keeps
        // ALIGN_PARENT_BOTTOM.
        if (iPosNuevaTab == slTabsDocumento.indexOf("Datos")) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_footer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ll_footer.setLayoutParams(params);
        } else {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_footer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            ll_footer.setLayoutParams(params);
        }


    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    public void mostrarToolTip() {
        try {
            // Shows the offer text of the selected line's offer code.
            if (LineaSeleccionada != null) {
                ERPMobile.openDBRead();
                DSOferta dsOferta = new DSOferta();
                TOferta tOferta = dsOferta.loadOferta(LineaSeleccionada.getCodigo_oferta());

                CharSequence sTextoOferta = tOferta.getTextoToolTip();
                ERPMobile.closeDB();

                if (sTextoOferta != "") {
                    String sTitulo;
                    int Request = 14;

                    sTitulo = getResources().getString(R.string.oferta);

                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTextoOferta);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }

            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Articulos::mostrarToolTip", ex);
        }

    }


    public void mostrarGaleriaMultimedia(String sNameIndex)
    {
        try
        {
            // Rebuilds the image list each time the gallery opens.
            alImagenes.clear();
            int iImages = 0;
            int iIndex = 0;
            
            String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
            // 	cargar los ficheros multimedia de la carpeta del documento
            fDocFolder = new File(sCarpetaDocumento);
            File[] list = fDocFolder.listFiles();
            if (list != null)
            {
                // Ordenar por ruta
                Arrays.sort(list);

                // Recorrer los ficheros comprobando si son multimedia,
                // si lo son, añadirlos a la galeria
                int j = 0;
                // Only media files are listed, and the start index counts media files alone. With
                // a.pdf, b.jpg and c.jpg, choosing c.jpg starts at 1.
                for (int i = 0; i < list.length; i++)
                {
                    if (ERPMobile.esMultimedia(list[i].getName(), 1))
                    {
                        alImagenes.add(sCarpetaDocumento + "/" + list[i].getName());

                        if (sNameIndex.equals(list[i].getName()))
                            iIndex = j + iImages;

                        j++;
                    }
                }
            }

            // Opens the gallery when any media exists; otherwise a toast is shown.
            if (alImagenes.size() > 0)
            {
                imagesfsAdapter = new GaleriaAdapter(this, alImagenes);
                evp_galeria_fullscreen.setAdapter(imagesfsAdapter);
                evp_galeria_fullscreen.setCurrentItem(iIndex);
                evp_galeria_fullscreen.setVisibility(View.VISIBLE);
                bMostrandoGaleria = true;
                invalidateOptionsMenu();
            }
            else
                Toast.makeText(ERPMobile.context, "No hay archivos multimedia que mostrar", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Log.e("ERPMobile","Error en Documento::mostrarGaleriaMultimedia",e);
        }
    }

    private void abrirFileChooser()
    {
        String sTitulo,sTexto;
        int Request;

        // Create the Intent for Handing file
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any openable file type may be picked; the result returns as request 129.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try
        {
            sTitulo = getResources().getString(R.string.selecciona_fichero);
            startActivityForResult(Intent.createChooser(intent, sTitulo),129);
        }
        catch (ActivityNotFoundException e)
        {
            Request = 14;
            sTitulo = getResources().getString(R.string.error);
            sTexto = getResources().getString(R.string.falta_gestor_ficheros);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    private void abrirCamara()
    {
        String sTitulo,sTexto;
        int Request;

        try
        {
            Intent takePictureIntent;
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is started only when an app can take the picture; otherwise nothing
            // happens.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                File photoFile = null;

                try
                {
                    // An IOException leaves photoFile null, so no camera is launched.
                    photoFile = createImageFile();
                } catch (IOException ex)
                {
                    // el error lo gestiona luego el if
                }

                if (photoFile != null)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        // From API 24 the camera gets a FileProvider content URI, and before that
                        // a plain file URI.
                        Uri photoURI = FileProvider.getUriForFile(ERPMobile.context,
                            ERPMobile.context.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, 130);
                    }
                    else
                    {
                        Uri photoURI = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, 130);
                    }

                }

            }
        } catch (Exception e)
        {
            Request = 14;
            sTitulo = getResources().getString(R.string.error);
            sTexto = getResources().getString(R.string.falta_gestor_ficheros);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }

    }

    private void guardarFicheroCarpeta(String uriPath)
    {
        String sTitulo,sTexto;
        int Request;

        File fFicheroAdjuntar = new File(uriPath);

        try
        {
            // An empty path throws, and the catch shows the error dialog.
            if (!uriPath.isEmpty())
            {
                String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
                // The copy keeps the source file's name in the document folder.
                File fFicheroDestino = new File(sCarpetaDocumento,fFicheroAdjuntar.getName());

                // Check if target dir exists, create it if it doesn't
                File sdFolder = new File(sCarpetaDocumento);
                // mkdirs is followed by an exists check, since it also returns false when the
                // folder is already there.
                sdFolder.mkdirs();
                if (!sdFolder.exists())
                {
                    Request = 14;
                    sTitulo = getResources().getString(R.string.adjuntar_fichero);
                    sTexto = getResources().getString(R.string.adjuntar_fichero_carpeta_no_existe);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
                else
                {
                    // A file with the same name is not overwritten.
                    if (fFicheroDestino.exists())
                    {
                        Request = 14;
                        sTitulo = getResources().getString(R.string.adjuntar_fichero);
                        sTexto = getResources().getString(R.string.adjuntar_fichero_ya_existe);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                    else
                    {
                        // Set the 2 files for the copy
                        FileChannel src = new FileInputStream(fFicheroAdjuntar).getChannel();
                        FileChannel dst = new FileOutputStream(fFicheroDestino).getChannel();
                        // Copies the whole source through file channels.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();

                        Request = 14;
                        sTitulo = getResources().getString(R.string.adjuntar_fichero);
                        sTexto = "El fichero " + fFicheroDestino.getName() + " se ha subido correctamente a la carpeta del documento";
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                        // Refreshes the files tab after the copy.
                        DocumentoFilesFragment mDocumentoFilesFragment = (DocumentoFilesFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Ficheros"));
                        if (mDocumentoFilesFragment != null)
                            mDocumentoFilesFragment.filesToInterface();
                    }
                }
            } else
                throw new Exception("Error desconocido, el fichero no se ha encontrado");
        } catch (Exception e)
        {
            Request = 14;
            sTitulo = getResources().getString(R.string.importar_bd);

            sTexto = getResources().getString(R.string.adjuntar_fichero_error);
            sTexto += e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Name prefix is JPEG_ plus a yyyyMMdd_HHmmss stamp and "_"; createTempFile adds a unique
        // part and .jpg.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image;

        String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
        File fCarpetaDestino = new File(sCarpetaDocumento);
        // Creates the document folder if needed; a missing folder ends with an IOException.
        fCarpetaDestino.mkdirs();

        if (!fCarpetaDestino.exists())
        {
            String sTexto = getResources().getString(R.string.adjuntar_fichero_carpeta_no_existe);
            throw new IOException(sTexto);

        }
        image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            fCarpetaDestino /* directory */
        );

        return image;
    }

    private class GenerarPDF extends AsyncTask<Void, Void, File>
    {
        private Context mContext;
        private AlertDialog pdGenerandoPDF;
        private String sFormato;
        /**
         * This field hides the outer Documento. Inside this class Documento means the copy passed
         * in, while Documento.this means the activity.
         */
        private TDocumento Documento;

        private int iAccionPosterior;

        public GenerarPDF(Context context, TDocumento TDocumento, String sFormato, int iAccionPosterior)
        {
            mContext = context;
            this.iAccionPosterior = iAccionPosterior;
            this.Documento = TDocumento;
            this.sFormato = sFormato;
        }

        @Override
        protected void onPreExecute()
        {
            String mensaje;
            mensaje = getApplicationContext().getResources().getString(R.string.generando_pdf);
            // A non-cancelable progress dialog with the PDF icon, shown while the file is
            // generated.
            pdGenerandoPDF = new SpotsDialog(Documento.this, mensaje, R.style.ERP_SpotsDialog);
            pdGenerandoPDF.setCancelable(false);
            pdGenerandoPDF.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pdf, null));
            pdGenerandoPDF.show();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params)
        {
            File fDoc = null;
            String destFolder;
            String fileString;
            GeneradorPDF generadorPDF;

            generadorPDF = GeneradorPDF.getInstance();
            // Generates the PDF in the background; the returned name is looked up in pathDocs.
            fileString = generadorPDF.generarDocumentoPDF(Documento, sFormato);

            destFolder = ERPMobile.pathDocs.getPath();

            File file = new File(destFolder + "/" + fileString);
            // Stays null when the expected file does not exist.
            if (file.exists())
                fDoc = file;

            return fDoc;
        }

        @Override
        protected void onPostExecute(File file)
        {
            // dismiss the progress dialog
            pdGenerandoPDF.dismiss();

            // Actions 1 and 3 open the PDF; 2 and 4 open mail to the client's email with the
            // document numbering.
            switch (iAccionPosterior)
            {
                case 1:
                    ERPMobile.abrirFicheroPDF(file);
                    break;

                case 2:
                    ERPMobile.abrirMailConPDF(file, Documento.getCliente().getEmail(), Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), Documento.getDocumento_fac(), Documento.isFacturado());
                    break;

                case 3:
                    ERPMobile.abrirFicheroPDF(file);
                    break;

                case 4:
                    ERPMobile.abrirMailConPDF(file, Documento.getCliente().getEmail(), Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), Documento.getDocumento_fac(), Documento.isFacturado());
                    break;
            }
        }
    }
}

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

public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, ViewPager.OnPageChangeListener{
    private int cliente_;
    private String almacen_;
    private String formaenvio_;
    private String repartidor_;
    private int serie_;
    private int tipo_;
    private String sKeyFormato;
    private int documento_;
    private int serie_fac;
    private int documento_fac;
    private int posible_cliente_;
    private double totalOriginal;
    private String nombre_documento;

    boolean bEntrarImprimir;
    boolean imprimir;

    boolean bEntrarImprimirPDF;
    boolean imprimirPDF;

    boolean bEntrarEnviarPDF;
    boolean enviarPDF;

    boolean nuevo_documento;
    private boolean mostrarComoAlbaran;

    private File fDocFolder;
    /** Los cuatro TDocumento de esta actividad */
    private TDocumento DocumentoOriginal;
    private TDocumento DocumentoADuplicar;
    private TDocumento DocumentoImpresion;

    public TDocumento Documento_2;
    private TCliente mClienteNuevo;

    // Indicador de que el documento está siendo editado
    public boolean editado;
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

    private ArrayList<String> alImagenes;

    private InputMethodManager imm;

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
    private TextView tv_doc_titulo_asociado;
    private TextView tv_doc_asociado;

    private TextView tv_num_documento;
    /** Etiqueta superior con la fecha del documento */
    private TextView tv_fecha;
    /** Etiqueta superior con el almacén del documento */
    private TextView tv_almacen;
    /** LinearLayout con la doble etiqueta del saldo del cliente */
    private LinearLayout layout_pendiente;
    /** Etiqueta superior con el saldo del cliente */
    private TextView tv_pendiente;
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
    public boolean permisoAnticipo = true;

    public boolean permisoPasarAPedido = false;

    private boolean bPermitirDtoImporte = false;

    // Indicador de si hay que mostrar el saldo del cliente al entrar
    private boolean bMostrarVentanaSaldo = false;
    // Indicador de si el cliente tiene factura-albarán única
    private boolean facturaAlbaranUnico = false;

    // Códigos de cambio de número de documento
    private final int CAMBIAR_NUMERO_FACTURA = 10;
    private final int CAMBIAR_NUMERO_ALBARAN = 11;

    // Indica si la cantidad de una línea desbordó el stock y pasó a ser atendido parcialmente
    private boolean bStockDesvalidado = false;
    // Indica si hay referencias eliminadas por el borrado de una línea o la modificación de referencias
    // de una línea con acción +/-
    private boolean bReferenciasEliminadas = false;
    // Las refs eliminadas
    private ArrayList<TReferenciaSalida> ListaRefsEliminadas = new ArrayList<TReferenciaSalida>();

    private ArrayList<SpinnerUtils> slFormatosDisponibles;

    private int cod_cliente = -1;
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
    private int iTipoOriginal_ = -1;
    private int iSerieOriginal_ = -1;

    // Un formateador de valores con dos decimales
    private DecimalFormat df2 = ERPMobile.doble2dec;

    private boolean bReloadCobros = false;

    // Listas con las etiquetas de cada pestaña según se activen o no las de vencimientos
    private static ArrayList<String> slTabsPresupuesto = new ArrayList<String>();

    private static ArrayList<String> slTabsResto = new ArrayList<String>();

    // Array con las etiqueta de las pestañas según el tipo de documento y los permisos del usuario
    private ArrayList<String> slTabsDocumento = new ArrayList<String>();

    private boolean bModoSeleccionDesgloseManual = true;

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

    public boolean bFragFirmado = false;

    // Receptor de los códigos leídos por el lector de código de barras integrado
    private BroadcastReceiver mScannerDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sAction = intent.getAction();
            try {
                if (sAction.equals("shmaker.android.intent.action.SCANER_DECODE_DATA")) {
                    String sCodigoLeido = intent.getExtras().getString("extra_decode_data");
                    Documento.this.nuevaLineaDocumento(sCodigoLeido);
                } else if (sAction.equals("erpmobile.action.SCANNER")) {
                    String sCodigoLeido;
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

            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            // Activar el botón Up
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.documento);

            // Conectarse a la impresora móvil para imprimir el documento
            ERPMobile.conectarImpresoraMovil();

            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            Documento_2 = new TDocumento();

            initParams();

            barra_estado = (LinearLayout) findViewById(R.id.barra_estado);

            // Mostrar la información de estado de la aplicacion
            ERPMobile.actualizarBarraEstado(barra_estado);

            // Instanciar todas las interfaces necesarias de la actividad
            initInterface();

        }catch(Exception e){
            Log.e("ERPMobile", "Documento::onCreate" , e);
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
                ERPMobile.openDBRead();
                DSMovimientoCartera Movs = new DSMovimientoCartera();
                Movs.reloadVencimientosFacturaERP(Documento_2);
                ERPMobile.closeDB();

                // Actualizar la interfaz con los vencimientos recargados
                updateDocumentoInterface();

                // Pasar a false la booleana para el siguiente onResume
                bReloadCobros = false;
            }

            if(bCerrar){
                onBackPressed();
            }else{
                if(bEntrarImprimirPDF || bEntrarEnviarPDF) bCerrar = true;

                // Si hay lector integrado, registrar este receiver para el lector de código de barras
                if (ERPMobile.bIsLectorIntegrado) {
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

            if (!permisoEdicion) {
                // Desactivar nueva línea y guardar cuando el documento es de solo consulta.
                item_nuevalinea.setEnabled(false);
                item_nuevalinea.setIcon(R.drawable.ic_actionbar_new_disabled);

                item_guardar.setEnabled(false);
                item_guardar.setIcon(R.drawable.ic_actionbar_save_disabled);
            }

            if (ERPMobile.hayImpresoraMovil()) {
                item_imprimir.setVisible(true);
                item_imprimir.setEnabled(true);
            } else{
                item_imprimir.setVisible(false);
                item_imprimir.setEnabled(false);
            }

            item_pasar_a_pedido.setVisible(false);
            item_pasar_a_pedido.setEnabled(false);
            if (permisoPasarAPedido) {
                item_pasar_a_pedido.setVisible(true);
                item_pasar_a_pedido.setEnabled(true);
            }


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
                if(!editado && !editadoAnticipo) iniciarImpresionMovil();
                else guardarImprimir();

                return true;
            }
            if (itemId == R.id.documento_menu_ver_pdf) {
                if(!editado && !editadoAnticipo){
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
            if (!bEsPosibleCliente && nuevo_documento && bMostrarVentanaSaldo && ERPMobile.Redondear(Documento_2.getCliente().getSaldo(), 2) != 0) {
                // Aviso con el saldo del cliente y un botón para ver su cartera
                int Request = 38;
                String sTitulo = getResources().getString(R.string.saldo);

                String sSaldo = df2.format(ERPMobile.Redondear(Documento_2.getCliente().getSaldo(),2));


                String sTexto = getResources().getString(R.string.saldo_cliente, Documento_2.getCliente().getNombreAMostrar(), sSaldo);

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
            if (!bPedirAnticipo && Documento_2.getTipo_firma() != 0 && (Documento_2.getTipo_() == 79 || Documento_2.getTipo_() == 80 || Documento_2.getTipo_() == 81 || Documento_2.getTipo_() == 82) && !bEntrarImprimir && !bEntrarImprimirPDF && !bEntrarEnviarPDF && !bEntrarFirmar) {
                int Request = 95;
                String sTitulo = getResources().getString(R.string.firma);
                String sTexto = getResources().getString(R.string.documento_firmado_perder_firma);

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);

                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }else if (Documento_2.getTipo_firma() != 0 && bEntrarFirmar){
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
            String keyPedirSubcuenta = ERPMobile.context.getResources().getString(R.string.key_pedir_subcuenta_crear_documento);

            boolean bPedirSubcuenta = ERPMobile.bdPrefs.getBoolean(keyPedirSubcuenta, false);

            if (nuevo_documento && bPedirSubcuenta) {
                // Si el cliente no tiene subcuentas, no pintamos
                if (Documento_2.getCliente().getSubcuentas().size() == 0) hacerComprobacionesInicio(4);
                else {
                    // Pintar el combo con las subcuentas disponibles
                    ArrayList<SpinnerUtils> slSubcuentas = new ArrayList<SpinnerUtils>();
                    for (TSubcuenta sSubcuenta : Documento_2.getCliente().getSubcuentas()) {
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

}
